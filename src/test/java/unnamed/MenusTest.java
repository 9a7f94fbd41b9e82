package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Stack;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The character menu, bag, smith, shops, appraisal, system menu and save, played from one new game. */
public class MenusTest {
	static final String GC = "unnamed.GameCanvas";
	static Play play;

	@BeforeClass
	public static void newGame() throws Exception {
		play = Play.start();
		assertTrue("sound prompt", play.waitState(2, 20));
		play.key(Play.LSK);
		assertTrue("intro", play.waitState(50, 20));
		for (int i = 0; i < 40 && play.state() == 50; i++) play.key(Play.FIRE);
		assertTrue("home menu", play.waitState(45, 20));
		play.key(Play.FIRE);
		play.key(Play.FIRE);
		play.key(Play.FIRE);
		assertTrue("in game", play.waitState(10, 20));
	}

	@AfterClass
	public static void stop() throws Exception {
		play.stop();
	}

	/** Each test starts in play with no panel open, an empty bag and no equipment. */
	@Before
	public void inPlay() throws Exception {
		play.set(GC, "screenState", Integer.valueOf(10));
		stack().removeAllElements();
		for (Object item : items()) play.call(item, "clear");
		play.set(bag(), "cursor", Integer.valueOf(0));
		play.set(bag(), "focused", Boolean.FALSE);
		for (Object item : (Object[]) play.get(GC, "slots")) play.call(item, "clear");
		play.set(GC, "menuTab", Integer.valueOf(0));
		play.frames(2);
	}

	static Stack stack() throws Exception { return (Stack) play.get(GC, "dialogStack"); }
	static Object bag() throws Exception { return play.get(GC, "playerBag"); }
	static Object[] items() throws Exception { return (Object[]) play.get(bag(), "items"); }
	static Object template(int id) throws Exception { return ((Object[]) play.get(GC, "itemTemplates"))[id]; }
	static int coins() throws Exception { return play.getInt(GC, "coins"); }
	static void give(int id) throws Exception { play.call(bag(), "addFails", Integer.valueOf(id)); }
	static int num(Object o, String field) throws Exception { return ((Number) play.get(o, field)).intValue(); }
	static Object player() throws Exception { return play.get("unnamed.Unit", "player"); }
	static void keys(int... codes) throws Exception { for (int c : codes) play.key(c); }

	/** The text of the panel on top of the dialog stack. */
	static String top() throws Exception {
		if (stack().isEmpty()) return "";
		Object panel = stack().peek();
		String[] lines;
		try { lines = (String[]) play.get(panel, "lines"); } catch (NoSuchFieldException e) { lines = (String[]) play.get(panel, "wrappedLines"); }
		StringBuffer sb = new StringBuffer();
		for (String l : lines) sb.append(l);
		return sb.toString();
	}

	/** LSK opens the menu on the status tab; into the bag (tab 1) with DOWN. */
	static void openBag() throws Exception {
		play.key(Play.LSK);
		assertEquals("character menu", 41, play.state());
		keys(Play.RIGHT, Play.DOWN);
	}

	@Test
	public void characterMenuChangesTabsAndReturnsToPlay() throws Exception {
		play.key(Play.LSK);
		assertEquals(41, play.state());
		play.key(Play.RIGHT);
		assertEquals(1, play.getInt(GC, "menuTab"));
		keys(Play.LEFT, Play.LEFT);
		assertEquals("wraps to the shop tab", 4, play.getInt(GC, "menuTab"));
		play.key(Play.RSK);
		assertEquals(10, play.state());
	}

	@Test
	public void statusTabShowsThePlayersValues() throws Exception {
		play.set(GC, "coins", Integer.valueOf(1234));
		play.set(slot(0), "level", Short.valueOf((short) 2));	// weapon enhanced twice
		play.set(slot(2), "level", Short.valueOf((short) 3));	// accessory enhanced thrice
		play.key(Play.LSK);
		play.frames(2);
		Object p = player();
		assertEquals(String.valueOf(num(p, "level")), play.get(GC, "statLevelText"));
		assertEquals(num(p, "hp") + "/" + num(p, "maxHp"), play.get(GC, "statHpText"));
		assertEquals(play.getInt(GC, "rage") + "/" + play.getInt(GC, "maxRage"), play.get(GC, "statRageText"));
		assertEquals("1234", play.get(GC, "coinsText"));
		assertEquals(String.valueOf(play.call(p, "getDamage")), play.get(GC, "attackText"));
		assertEquals(String.valueOf(play.call(p, "getDefense")), play.get(GC, "defenseText"));
		assertEquals("hit 95+WeaponLv*2", "99", play.get(GC, "weaponStatText"));
		assertEquals("crit 5+WeaponLv*2", "9", play.get(GC, "capStatText"));
		assertEquals("dodge 5+ArrmoLv", "8", play.get(GC, "armorStatText"));
	}

	@Test
	public void bagUsesEquipsSellsAndDiscards() throws Exception {
		give(0);	// 小还丹 (heals 50)
		give(18);	// 青釭剑 (weapon)
		give(21);	// 皮甲 (armour, price 800)
		give(19);
		play.set(items()[3], "count", Short.valueOf((short) 1));	// 龙胆枪 as a script gives it (count 1): not for sale
		give(1);
		give(1);	// two 大还丹 in one cell
		Object p = player();
		play.set(p, "hp", Integer.valueOf(10));
		play.set(GC, "coins", Integer.valueOf(0));
		openBag();
		play.key(Play.FIRE);	// the potion: 使用
		assertEquals("item panel", 1, stack().size());
		play.key(Play.FIRE);
		assertTrue("healed", num(p, "hp") > 10);
		assertEquals(-1, num(items()[0], "id"));
		keys(Play.RIGHT, Play.FIRE, Play.FIRE);	// the sword: 装备
		assertEquals(18, num(((Object[]) play.get(GC, "slots"))[0], "id"));
		assertEquals(-1, num(items()[1], "id"));
		keys(Play.RIGHT, Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);	// the armour: 卖出
		assertEquals("确定要卖出？", top());
		play.key(Play.FIRE);	// 是
		assertEquals(80, coins());
		assertEquals(-1, num(items()[2], "id"));
		play.key(Play.FIRE);	// the message
		keys(Play.RIGHT, Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		assertEquals("无法卖出", top());
		keys(Play.FIRE, Play.RSK, Play.RIGHT, Play.FIRE, Play.DOWN, Play.FIRE);	// the potions: 丢弃
		assertEquals("确定要丢弃？", top());
		play.key(Play.FIRE);
		assertEquals("one potion left", 1, num(items()[4], "count"));
		assertTrue(stack().isEmpty());
	}

	static Object slot(int i) throws Exception { return ((Object[]) play.get(GC, "slots"))[i]; }

	/** The text of the menu's tip box (GameCanvas.menuTextBox). */
	static String tip() throws Exception {
		StringBuffer sb = new StringBuffer();
		for (String l : (String[]) play.get(play.get(GC, "menuTextBox"), "lines")) sb.append(l);
		return sb.toString();
	}

	@Test
	public void enhanceUsesUpTheStoneUpToTheCap() throws Exception {
		give(18);	// 青釭剑
		give(12);	// 强化石 (adds 5)
		Object stone = template(12);
		short rate = ((Short) play.get(stone, "level")).shortValue();
		try {
			play.set(stone, "level", Short.valueOf((short) 100));	// success rate 100%
			openBag();
			keys(Play.FIRE, Play.DOWN, Play.FIRE);	// the sword: 强化 -> 请选择强化石
			assertEquals("请选择强化石", top());
			play.key(Play.FIRE);	// 强化石
			assertEquals("preview and rate", "成功率:100%", play.get("unnamed.EquipUpgradePanel", "successRateText"));
			play.key(Play.FIRE);	// 是
			assertEquals("恭喜您强化成功", top());
			assertEquals(1, num(items()[0], "level"));
			assertEquals(5, num(items()[0], "bonus"));
			assertEquals("stone used up", -1, num(items()[1], "id"));
			keys(Play.FIRE, Play.FIRE, Play.DOWN, Play.FIRE, Play.FIRE);
			assertEquals("强化石不足，请购买", top());
			keys(Play.FIRE, Play.RSK, Play.RSK);
			give(12);
			play.set(stone, "level", Short.valueOf((short) 0));	// success rate 0%
			keys(Play.FIRE, Play.DOWN, Play.FIRE, Play.FIRE, Play.FIRE);
			assertEquals("强化失败", top());
			assertEquals(0, num(items()[0], "level"));
			assertEquals(-1, num(items()[1], "id"));
			play.key(Play.FIRE);
			give(12);
			play.set(items()[0], "level", Short.valueOf((short) 10));
			keys(Play.FIRE, Play.DOWN, Play.FIRE, Play.FIRE);
			assertEquals("已强化至满级，洗点后可继续强化", top());
			inPlay();	// from a stone in the bag, with the armour and accessory slots empty: the slot list, then the weapon
			Object[] slots = (Object[]) play.get(GC, "slots");
			slots[0] = play.call(template(18), "copy");
			play.set(stone, "level", Short.valueOf((short) 100));
			give(12);	// its success rate is the copy's
			openBag();
			keys(Play.FIRE, Play.FIRE);	// the stone: 强化
			assertEquals("请选择要强化的装备", top());
			Object image = play.call("javax.microedition.lcdui.Image", "createImage", Integer.valueOf(360), Integer.valueOf(360));
			play.call(stack().peek(), "draw", play.call(image, "getGraphics"));	// the empty slots' rows draw too
			keys(Play.FIRE, Play.FIRE);	// the weapon, 是
			assertEquals("恭喜您强化成功", top());
			assertEquals(1, num(slots[0], "level"));
		} finally {
			play.set(stone, "level", Short.valueOf(rate));
		}
	}

	@Test
	public void washResetsTheEnhancementWithAWashStone() throws Exception {
		give(18);
		play.set(items()[0], "level", Short.valueOf((short) 3));
		play.set(items()[0], "bonus", Short.valueOf((short) 15));
		openBag();
		keys(Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE);	// 洗点 -> 请选择洗点石
		assertEquals("请选择洗点石", top());
		keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);	// 洗点石, not in the bag
		assertEquals("洗点石不足，请购买", top());
		keys(Play.FIRE, Play.RSK, Play.RSK);
		give(16);	// 洗点石
		keys(Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE, Play.FIRE);
		assertEquals("恭喜您洗点成功", top());
		assertEquals(0, num(items()[0], "level"));
		assertEquals(0, num(items()[0], "bonus"));
		assertEquals("stone used up", -1, num(items()[1], "id"));
	}

	@Test
	public void skillsTabShowsEachSkill() throws Exception {
		keys(Play.LSK, Play.RIGHT, Play.RIGHT, Play.DOWN);
		Object[] skills = (Object[]) play.get(GC, "skills");
		assertTrue(tip().startsWith((String) play.get(skills[0], "description")));
		play.key(Play.DOWN);
		assertEquals(1, play.getInt(GC, "skillCursor"));
		assertTrue(tip().startsWith((String) play.get(skills[1], "description")));
		assertTrue(tip().indexOf("经验：0/20") > 0);
	}

	@Test
	public void portableShopSellsForMoney() throws Exception {
		play.set(GC, "coins", Integer.valueOf(50));
		keys(Play.LSK, Play.LEFT, Play.DOWN, Play.FIRE);	// 小还丹, 100
		assertEquals("您的银两不足！", top());
		assertEquals(-1, num(items()[0], "id"));
		play.key(Play.FIRE);
		play.set(GC, "coins", Integer.valueOf(150));
		play.key(Play.FIRE);
		assertEquals("获得：小还丹x1", top());
		assertEquals(50, coins());
		assertEquals(0, num(items()[0], "id"));
	}

	/** Walks up to the merchant, OK, and picks his choice (0 买卖东西, 1 鉴宝). */
	static void merchant(int choice) throws Exception {
		Object p = player();
		play.set(p, "offsetX", Integer.valueOf(260));
		play.set(p, "offsetY", Integer.valueOf(110));
		for (int i = 0; i < 3 && play.state() != 44; i++) play.key(Play.FIRE);	// a used trigger re-arms on the first OK
		assertEquals("choice", 44, play.state());
		for (int i = 0; i < choice; i++) play.key(Play.DOWN);
		play.key(Play.FIRE);
		play.set(p, "offsetY", Integer.valueOf(200));	// out of his trigger, so that later OK presses in play do not ask him
	}

	@Test
	public void npcShopBuysAndSells() throws Exception {
		play.set(GC, "coins", Integer.valueOf(150));
		merchant(0);
		assertEquals("shop", 43, play.state());
		keys(Play.LEFT, Play.DOWN, Play.FIRE);	// 购买: 小还丹, 100
		assertEquals("获得：小还丹x1", top());
		assertEquals(50, coins());
		assertEquals(0, num(items()[0], "id"));
		keys(Play.FIRE, Play.UP, Play.RIGHT, Play.DOWN, Play.FIRE, Play.DOWN, Play.FIRE);	// 卖出: the potion
		assertEquals("确定要卖出？", top());
		play.key(Play.FIRE);
		assertEquals(60, coins());
		assertEquals(-1, num(items()[0], "id"));
		keys(Play.FIRE, Play.RSK);
		assertEquals(10, play.state());
	}

	@Test
	public void appraiserTakesGoldAndGivesAnItem() throws Exception {
		play.set(GC, "coins", Integer.valueOf(400));
		merchant(1);
		assertTrue("appraiser", play.waitState(42, 5));
		play.key(Play.FIRE);	// 初级(500金)
		assertEquals("您的银两不足！就差一点了", top());
		play.key(Play.FIRE);	// the gold product's page: the stand-in does not pay
		play.frames(3);
		assertEquals(400, coins());
		assertEquals(-1, num(items()[0], "id"));
		play.set(GC, "coins", Integer.valueOf(600));
		keys(Play.FIRE, Play.FIRE);	// 初级, 是
		assertEquals("鉴定中", ((String[]) play.get(stack().peek(), "lines"))[0]);
		for (int i = 0; i < 100 && top().indexOf("鉴定完成") < 0; i++) play.frames(1);
		int id = play.getInt(GC, "appraisalResult");
		assertEquals("鉴定完成，获得" + play.get(template(id), "name"), top());
		assertEquals(100, coins());
		assertEquals(id, num(items()[0], "id"));
		play.key(Play.FIRE);
		assertEquals(10, play.state());
	}

	@Test
	public void systemMenuItemShopSoundHelpAndBossFight() throws Exception {
		play.set(GC, "coins", Integer.valueOf(0));
		play.key(Play.RSK);
		assertEquals("system menu", 48, play.state());
		play.key(Play.FIRE);	// 返回游戏
		assertEquals(10, play.state());
		keys(Play.RSK, Play.DOWN, Play.FIRE);	// 道具商店
		assertEquals("道具商店", top());
		Object bank = play.get(GC, "bank");
		for (int i = 0; i < 8; i++) keys(Play.FIRE, Play.DOWN);	// every product's order: unpaid
		assertEquals("last product: 清屏大招", 14, num(bank, "productIndex"));
		assertEquals(0, coins());
		assertEquals(-1, num(items()[0], "id"));
		play.key(Play.RSK);
		play.set(GC, "battleMode", Integer.valueOf(2));	// boss fight
		keys(Play.DOWN, Play.FIRE);	// 保存
		assertEquals("本战斗无法保存。", top());
		play.set(GC, "battleMode", Integer.valueOf(0));
		keys(Play.FIRE, Play.DOWN, Play.FIRE);	// 声音
		assertEquals(46, play.state());
		keys(Play.RSK, Play.DOWN, Play.FIRE);	// 帮助
		assertTrue(play.waitState(6, 5));
		play.key(Play.RSK);
		assertEquals(48, play.state());
		play.key(Play.RSK);
		assertEquals(10, play.state());
	}

	@Test
	public void saveThenReturnToMainMenuDropsUnsavedProgress() throws Exception {
		play.set(player(), "level", Byte.valueOf((byte) 7));
		play.set(GC, "coins", Integer.valueOf(321));
		keys(Play.RSK, Play.DOWN, Play.DOWN, Play.FIRE);	// 保存
		assertEquals("是否确认保存游戏", top());
		play.key(Play.FIRE);
		assertEquals("保存成功。", top());
		play.set(GC, "coins", Integer.valueOf(999));	// not saved
		keys(Play.FIRE, Play.RSK);
		play.set(player(), "offsetX", Integer.valueOf(600));	// into the exit: scene 1, at its entry
		play.set(player(), "offsetY", Integer.valueOf(336));
		assertTrue(PlayJobsTest.waitFor(play, () -> play.getInt(GC, "mapId") == 1, 100) && play.waitState(10, 20));
		keys(Play.RSK, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);	// 返回主菜单
		assertEquals("是否确认返回主菜单", top());
		play.key(Play.FIRE);
		assertTrue("home menu", play.waitState(45, 20));
		play.key(Play.FIRE);
		assertEquals("等级7", play.call(GC, "getMenuText", Integer.valueOf(104)));
		keys(Play.FIRE, Play.FIRE);	// the slot: 进入游戏
		assertTrue(play.waitState(10, 20));
		assertEquals(321, coins());
		assertEquals(7, num(player(), "level"));
		assertEquals("the saved scene at its own start", 0, play.getInt(GC, "mapId"));
		assertEquals(160, num(player(), "offsetX"));
		assertEquals(200, num(player(), "offsetY"));
	}
}
