package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** In-game jobs of state 10 (walk, combo, skills, damage, enemy AI, death of enemies, EXP, HUD, player death). */
public class PlayJobsTest {
	static final String GC = "unnamed.GameCanvas";
	static Play play;
	static Object player;

	/** A new game on an empty slot (the home menu's new-game entry), without waiting through splash and intro. */
	static Play newGame() throws Exception {
		Play p = Play.start();
		assertTrue("preload done", p.waitState(1, 20));
		p.set(GC, "slotNames", new String[2]);
		p.call(GC, "onMenuSelect", Integer.valueOf(100));
		assertTrue("in game", p.waitState(10, 20));
		return p;
	}

	@BeforeClass
	public static void start() throws Exception {
		play = newGame();
		player = play.get("unnamed.Unit", "player");
	}

	@AfterClass
	public static void stop() throws Exception {
		play.stop();
	}

	static int num(Play p, Object o, String f) throws Exception { return ((Number) p.get(o, f)).intValue(); }
	static int x() throws Exception { return num(play, player, "offsetX"); }
	static int y() throws Exception { return num(play, player, "offsetY"); }
	static void place(Object unit, int x, int y) throws Exception {
		play.set(unit, "offsetX", Integer.valueOf(x));
		play.set(unit, "offsetY", Integer.valueOf(y));
	}

	/** The first live unit of the type. */
	static Object unit(Play p, int type) throws Exception {
		Object[] all = (Object[]) p.get(GC, "allActors");
		for (int k = 0; k < all.length && all[k] != null; k++) {
			if (num(p, all[k], "type") == type && (num(p, all[k], "flags") & 24) == 0) return all[k];
		}
		return null;
	}

	/** Waits at most the given frames for the condition, then lets the frame that met it run to its end (the game's thread keeps running). */
	static boolean waitFor(Play p, java.util.concurrent.Callable<Boolean> cond, int frames) throws Exception {
		for (int k = 0; k < frames; k++) {
			if (cond.call().booleanValue()) { p.frames(1); return true; }
			p.frames(1);
		}
		return cond.call().booleanValue();
	}

	static void idle() throws Exception {
		assertTrue("player idle", waitFor(play, () -> num(play, player, "mode") == 0, 40));
	}

	static void addToBag(Object item) throws Exception {
		Object bag = play.get(GC, "playerBag");
		Method add = bag.getClass().getMethod("addFails", item.getClass());
		add.invoke(bag, item);
	}

	@Test
	public void walkEightWaysBlockedByWallsAndUnitsCameraFollowsDepthSorted() throws Exception {
		place(player, 300, 300);
		play.frames(2);
		int x0 = x(), y0 = y();
		play.call(play.canvas, "keyPressed", Integer.valueOf(Play.UP));
		play.call(play.canvas, "keyPressed", Integer.valueOf(Play.LEFT));
		play.frames(3);
		assertEquals("diagonal up-left", -4, num(play, player, "velocityX"));
		assertEquals("diagonal up-left", -4, num(play, player, "velocityY"));
		play.call(play.canvas, "keyReleased", Integer.valueOf(Play.LEFT));
		play.call(play.canvas, "keyReleased", Integer.valueOf(Play.UP));
		play.frames(2);
		assertTrue("moved", x() < x0 && y() < y0);
		play.hold(Play.LEFT, 80);
		assertTrue("left wall (tile column 0) stops the player", x() >= 16 && x() < 40);
		assertTrue("camera stops at the left edge", play.getInt(GC, "cameraLeft") - 20 <= 1);
		play.hold(Play.RIGHT, 10);
		assertTrue("camera follows", play.getInt(GC, "cameraLeft") > 20);
		Object npc = unit(play, 30);
		place(player, num(play, npc, "offsetX"), num(play, npc, "offsetY") + 60);
		play.hold(Play.UP, 20);
		assertTrue("the solid NPC blocks the way", y() > num(play, npc, "offsetY"));
		Object[] visible = (Object[]) play.get(GC, "visibleActors");
		int n = play.getInt(GC, "visibleCount");
		for (int k = 1; k < n; k++) {
			assertTrue("drawn in depth order", num(play, visible[k - 1], "offsetY") + num(play, visible[k - 1], "heightOffset")
					<= num(play, visible[k], "offsetY") + num(play, visible[k], "heightOffset"));
		}
	}

	@Test
	public void okChainsComboHitsAddRageAndTheCounterFades() throws Exception {
		Object enemy = unit(play, 8);
		play.set(enemy, "hp", Integer.valueOf(9999));
		play.set(enemy, "maxHp", Integer.valueOf(9999));
		place(player, 200, 300);
		place(enemy, 230, 300);
		play.set(GC, "rage", Integer.valueOf(50));
		int maxMode = 0, firstBlow = -1;
		play.call(play.canvas, "keyPressed", Integer.valueOf(Play.FIRE));
		for (int k = 0; k < 60; k++) {
			play.frames(1);
			place(enemy, x() + 30, y());
			int mode = num(play, player, "mode");
			if (mode == 2 && maxMode <= 2) firstBlow = play.getInt(GC, "rage") - 50;	// rage: the player's own hits only
			maxMode = Math.max(maxMode, mode);
		}
		play.call(play.canvas, "keyReleased", Integer.valueOf(Play.FIRE));
		assertEquals("the first blow hits the enemy once, not again in the next frames", 1, firstBlow);
		assertEquals("fifth chained hit", 6, maxMode);
		int combo = play.getInt(GC, "comboCount");
		assertTrue("combo counter " + combo, combo >= 5);
		int rage = play.getInt(GC, "rage");
		assertTrue("rage +1 per hit", rage > 50 && rage <= 100);
		play.set(GC, "comboTimer", Integer.valueOf(3));
		play.frames(6);
		assertEquals("the counter fades", 0, play.getInt(GC, "comboCount"));
	}

	@Test
	public void skillKeysCostRageAndCoolDown() throws Exception {
		place(player, 100, 420);
		play.frames(2);
		Object[] skills = (Object[]) play.get(GC, "skills");
		int[] cooldown = (int[]) play.get(GC, "skillCooldowns");
		short[] gauges = (short[]) play.get(GC, "skillGauges");
		for (int k = 0; k < 5; k++) cooldown[k] = 0;
		play.set(GC, "rage", Integer.valueOf(100));
		idle();
		play.key(55);
		assertEquals("7: rage cost", 100 - num(play, skills[0], "rageCost"), play.getInt(GC, "rage"));
		assertTrue("7: cooldown", cooldown[0] > 0 && cooldown[0] <= num(play, skills[0], "cooldown"));
		assertNotNull("7: wave", unit(play, 17));
		idle();
		play.key(55);
		assertEquals("技能冷却中", play.get(GC, "tipText"));
		idle();
		play.key(35);
		assertEquals("#: shield", ((int[]) play.get(GC, "skillLevels"))[3] * 400, gauges[3]);
		idle();
		play.key(48);
		assertTrue("0: spirit", gauges[4] > 0 && cooldown[4] == 100 && unit(play, 6) != null);
		idle();
		play.key(57);
		assertTrue("9: binding spirits", cooldown[1] > 0);
		idle();
		play.hold(42, 3);
		assertTrue("*: dash", cooldown[2] > 0);
		play.set(GC, "rage", Integer.valueOf(0));
		for (int k = 0; k < 4; k++) cooldown[k] = 0;
		idle();
		play.key(55);
		assertEquals("怒气不足", play.get(GC, "tipText"));
		assertEquals("no rage, no cooldown", 0, cooldown[0]);
		gauges[3] = 0;
		gauges[4] = 0;
	}

	@Test
	public void damageShieldCriticalAndAutomaticPotion() throws Exception {
		Object enemy = unit(play, 8);
		short[] gauges = (short[]) play.get(GC, "skillGauges");
		play.set("unnamed.Unit", "invulnerableTimer", Integer.valueOf(0));
		play.set(player, "hp", Integer.valueOf(120));
		play.set(enemy, "hitChance", Integer.valueOf(300));
		play.set(enemy, "attackStat", Integer.valueOf(30));
		play.set(enemy, "critChance", Integer.valueOf(0));
		int def = ((Number) play.call(player, "getDefense")).intValue();
		gauges[3] = 400;
		play.call(player, "takeHit", enemy, Boolean.FALSE);
		assertEquals("the shield takes the hit", 120, num(play, player, "hp"));
		int absorbed = 400 - gauges[3];
		assertTrue("shield absorbs atk - def with spread", absorbed >= (30 - def) * 80 / 100 && absorbed <= (30 - def) * 120 / 100);
		gauges[3] = 0;
		play.set(enemy, "critChance", Integer.valueOf(100));
		play.call(player, "takeHit", enemy, Boolean.FALSE);
		int lost = 120 - num(play, player, "hp");
		assertTrue("critical x2 " + lost + " def " + def, lost >= (30 - def) * 80 / 100 * 2 && lost <= (30 - def) * 120 / 100 * 2);
		Object[] items = (Object[]) play.get(GC, "itemTemplates");
		addToBag(items[0]);
		play.set(player, "hp", Integer.valueOf(50));
		play.set(enemy, "critChance", Integer.valueOf(0));
		play.set(enemy, "attackStat", Integer.valueOf(def + 5));
		play.call(player, "takeHit", enemy, Boolean.FALSE);
		assertTrue("potion drunk below 40%", num(play, player, "hp") > 50);
		assertEquals("potion used up", 0, ((Number) play.call(play.get(GC, "playerBag"), "countOf", Integer.valueOf(0))).intValue());
		play.set(enemy, "hitChance", Integer.valueOf(0));
		play.call(player, "takeHit", enemy, Boolean.FALSE);
		play.set(player, "hp", Integer.valueOf(120));
	}

	@Test
	public void enemyDeathDropsPickupsAndExperience() throws Exception {
		Object enemy = unit(play, 7);
		assertNotNull(enemy);
		place(player, 100, 400);
		place(enemy, 300, 150);
		int exp = play.getInt(GC, "currentExp");
		int kills = ((int[]) play.get(GC, "skillExp"))[0];
		play.set(enemy, "hp", Integer.valueOf(0));
		play.call(enemy, "onDefeated");
		assertTrue("blinks then is removed", waitFor(play, () -> (num(play, enemy, "flags") & 24) == 24, 40));
		assertTrue("EXP for the kill (3+Lv)", play.getInt(GC, "currentExp") == exp + 4 || play.getInt("unnamed.Unit", "player") == 0);
		assertEquals("skill EXP for the kill", kills + 1, ((int[]) play.get(GC, "skillExp"))[0]);
		Object[] items = (Object[]) play.get(GC, "itemTemplates");
		play.set(GC, "coins", Integer.valueOf(999999990));
		play.call("unnamed.Unit", "spawnDrop", Integer.valueOf(35), Integer.valueOf(0), Integer.valueOf(x()), Integer.valueOf(y()), Integer.valueOf(50));
		assertTrue("money picked up up to the cap", waitFor(play, () -> play.getInt(GC, "coins") == 999999999, 20));
		play.call("unnamed.Unit", "spawnDrop", Integer.valueOf(35), Integer.valueOf(0), Integer.valueOf(x()), Integer.valueOf(y()), Integer.valueOf(50));
		assertTrue(waitFor(play, () -> "金钱已达上限。".equals(play.get(GC, "tipText")), 20));
		place(unit(play, 45), 20, 20);
		Object[] slots = (Object[]) play.get(play.get(GC, "playerBag"), "items");
		for (int k = 0; k < slots.length; k++) addToBag(items[18]);
		play.call("unnamed.Unit", "spawnDrop", Integer.valueOf(21), Integer.valueOf(0), Integer.valueOf(x()), Integer.valueOf(y()), Integer.valueOf(1));
		assertTrue("full bag", waitFor(play, () -> "物品栏已满。".equals(play.get(GC, "tipText")), 20));
		for (Object drop; (drop = unit(play, 45)) != null; ) { play.call(drop, "die"); play.frames(2); }
		for (int k = 0; k < slots.length; k++) play.set(slots[k], "id", Short.valueOf((short) -1));
	}

	@Test
	public void killExperienceLevelsUpThePlayerAndTheSkill() throws Exception {
		Object enemy = unit(play, 7);
		place(player, 100, 400);
		place(enemy, 200, 300);
		int lv = num(play, player, "level");
		int[] skillLv = (int[]) play.get(GC, "skillLevels");
		int[] skillExp = (int[]) play.get(GC, "skillExp");
		int skill0 = skillLv[0];
		skillExp[0] = skill0 * 10 + 9;
		play.set(GC, "currentExp", Integer.valueOf(play.getInt(GC, "nextLevelExp") - 1));
		play.set(player, "hp", Integer.valueOf(10));
		play.set(enemy, "hp", Integer.valueOf(0));
		play.call(enemy, "onDefeated");
		assertTrue("level up", waitFor(play, () -> num(play, player, "level") == lv + 1, 40));
		assertEquals("HP refilled", num(play, player, "maxHp"), num(play, player, "hp"));
		assertEquals("new max HP (100+Lv*20)", 100 + (lv + 1) * 20, num(play, player, "maxHp"));
		assertEquals("next level EXP", 5 * (lv + 1) * (lv + 4) / 2, play.getInt(GC, "nextLevelExp"));
		assertEquals("skill level up", skill0 + 1, skillLv[0]);
		assertEquals(((Object[]) play.get("unnamed.SkillInfo", "all"))[skill0], ((Object[]) play.get(GC, "skills"))[0]);
		assertTrue("skill tip", ((String) play.get(GC, "tipText")).endsWith("等级提升"));
	}

	static int pixel(Object image, int x, int y) throws Exception {
		int[] rgb = new int[1];
		image.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
				.invoke(image, rgb, Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(1), Integer.valueOf(1));
		return rgb[0] & 0xFFFFFF;
	}

	static Object hud() throws Exception {
		Object image = play.call("javax.microedition.lcdui.Image", "createImage", Integer.valueOf(360), Integer.valueOf(360));
		Object g = play.call(image, "getGraphics");
		play.call(play.canvas, "drawStatusBars", g);
		play.call(play.canvas, "drawEnemyBar", g);
		play.call(play.canvas, "drawBossBar", g);
		return image;
	}

	@Test
	public void hudShowsBarsEnemyBarAndBossBar() throws Exception {
		final int red = 14883601;
		Object enemy = unit(play, 8);
		play.set(player, "hp", play.get(player, "maxHp"));
		play.set(GC, "rage", Integer.valueOf(100));
		play.set(GC, "currentExp", Integer.valueOf(play.getInt(GC, "nextLevelExp") - 1));
		play.call(enemy, "takeHit", player, Boolean.FALSE);
		play.set(enemy, "hp", play.get(enemy, "maxHp"));
		play.set(GC, "bossUnit", enemy);
		play.set(GC, "battleMode", Integer.valueOf(2));
		Object full = hud();
		play.set(GC, "battleMode", Integer.valueOf(0));
		assertEquals("HP bar", red, pixel(full, 100, 19));
		assertEquals("rage bar", 4113141, pixel(full, 100, 26));
		assertEquals("EXP bar", 0xFFFFFF, pixel(full, 60, 33));
		assertEquals("enemy bar of the last enemy hit", red, pixel(full, 280 + 11 + 45, 23));
		assertEquals("boss bar", red, pixel(full, 95 + 21 + 140, 323));
		play.set(player, "hp", Integer.valueOf(num(play, player, "maxHp") / 4));
		play.set(GC, "rage", Integer.valueOf(0));
		Object low = hud();
		assertTrue("HP bar shrinks", pixel(low, 100, 19) != red);
		assertTrue("rage bar empty", pixel(low, 60, 26) != 4113141);
		play.set(player, "hp", play.get(player, "maxHp"));
	}
}
