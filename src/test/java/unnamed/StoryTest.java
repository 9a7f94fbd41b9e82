package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Triggers and talk, scripts, cutscene, choice menu, tasks, map change, story gate. */
public class StoryTest {
	private static final String GC = "unnamed.GameCanvas";

	/** New game on slot 1, through the menus as a player goes. */
	private static Play inGame() throws Exception {
		Play play = Play.start();
		assertTrue("splash", play.waitState(1, 20));
		play.set(GC, "tick", Integer.valueOf(60));     // the splash is not under test
		assertTrue("sound prompt", play.waitState(2, 20));
		play.key(Play.LSK);
		assertTrue("intro", play.waitState(50, 20));
		for (int i = 0; i < 40 && play.state() == 50; i++) play.key(Play.FIRE);
		return enterSlot(play);
	}

	/** Home menu → slot 1 → 进入游戏 (a new game on an empty slot, else the saved one). */
	private static Play enterSlot(Play play) throws Exception {
		assertTrue("home menu", play.waitState(45, 20));
		play.key(Play.FIRE);
		play.key(Play.FIRE);
		play.key(Play.FIRE);
		assertTrue("in game", play.waitState(10, 20));
		return play;
	}

	private static Object player(Play play) throws Exception {
		return play.get("unnamed.Unit", "player");
	}

	private static Object unit(Play play, int team) throws Exception {
		return play.call(GC, "findActor", Integer.valueOf(team));
	}

	private static int num(Play play, Object target, String field) throws Exception {
		return ((Number) play.get(target, field)).intValue();
	}

	static boolean flag(Play play, String field) throws Exception {
		return ((Boolean) play.get(GC, field)).booleanValue();
	}

	private static short var(Play play, int i) throws Exception {
		return ((short[]) play.get(GC, "scriptVariables"))[i];
	}

	/** Puts the player at (x, y), as if he had walked there. */
	static void walkTo(Play play, int x, int y) throws Exception {
		play.set(player(play), "offsetX", Integer.valueOf(x));
		play.set(player(play), "offsetY", Integer.valueOf(y));
		play.frames(2);
	}

	private static boolean waitFor(Play play, String field, boolean value, int frames) throws Exception {
		return PlayJobsTest.waitFor(play, () -> flag(play, field) == value, frames);
	}

	/** Presses OK until the running script has ended (talk pages, CG pages). */
	private static void okUntilScriptEnds(Play play, int presses) throws Exception {
		for (int i = 0; i < presses && flag(play, "scriptRunning"); i++) play.key(Play.FIRE);
		assertFalse("script ran to its end", flag(play, "scriptRunning"));
	}

	@Test
	public void okNextToTheElderShowsHisTalkPageByPage() throws Exception {
		Play play = inGame();
		try {
			walkTo(play, 160, 130);
			play.key(Play.FIRE);
			assertTrue("talk box", waitFor(play, "messageVisible", true, 20));
			assertEquals("speaker", "老者", play.get(GC, "speakerName"));
			assertEquals("portrait t_zuo_n", 39, play.getInt(GC, "portraitImage"));
			String[] lines = (String[]) play.get(GC, "messageLines");
			assertEquals("^ breaks the line", "杀敌后回来找我。", lines[1]);
			int[] colours = ((int[][]) play.get(GC, "lineColors"))[0];
			int red = lines[0].indexOf("贼兵");
			assertEquals("∧贼兵∨ in red", 0xFF0000, colours[red]);
			assertEquals(0xFF0000, colours[red + 1]);
			assertEquals("the rest plain", 0, colours[red + 2]);
			play.key(Play.FIRE);
			assertTrue("first OK shows the whole page", flag(play, "messageVisible")
					&& play.getInt(GC, "revealWidth") > play.getInt(GC, "revealEnd"));
			play.key(Play.FIRE);
			assertTrue("second OK turns past the last page", waitFor(play, "messageVisible", false, 5));
			assertFalse("script ended", flag(play, "scriptRunning"));
		} finally {
			play.stop();
		}
	}

	@Test
	public void errandScriptRunsEveryCommandToItsEnd() throws Exception {
		Play play = inGame();
		try {
			play.call(unit(play, 105), "onActivate");
			okUntilScriptEnds(play, 60);
			assertEquals("v10 += 5", 5, var(play, 10));
			assertEquals("then-branch and goto skip the else lines", 0, var(play, 11));
			assertEquals("op 4 activated script 106", 1, var(play, 12));
			Object bag = play.get(GC, "playerBag");
			assertEquals("given 3 大还丹", Integer.valueOf(3), play.call(bag, "countOf", Integer.valueOf(1)));
			assertEquals("小还丹 taken", Integer.valueOf(0), play.call(bag, "countOf", Integer.valueOf(0)));
			Object villager = unit(play, 21);
			assertEquals("teleported", 300, num(play, villager, "offsetX"));
			assertEquals("hidden by op 8", 16, num(play, villager, "flags"));
			assertEquals("equipped 青釭剑", 18, num(play, ((Object[]) play.get(GC, "slots"))[0], "id"));
		} finally {
			play.stop();
		}
	}

	@Test
	public void conditionTakesItsElseJump() throws Exception {
		Play play = inGame();
		try {
			((short[]) play.get(GC, "scriptVariables"))[10] = 1;
			play.call(unit(play, 105), "onActivate");
			okUntilScriptEnds(play, 60);
			assertEquals("else line ran", 77, var(play, 11));
			assertEquals("then line skipped", Integer.valueOf(0), play.call(play.get(GC, "playerBag"), "countOf", Integer.valueOf(1)));
		} finally {
			play.stop();
		}
	}

	@Test
	public void cutsceneFreezesOthersRskSkipsItAndTheErrandBringsTheCameraBack() throws Exception {
		Play play = inGame();
		try {
			Object enemy = unit(play, 2), villager = unit(play, 21);
			walkTo(play, 400, 420);
			assertTrue("cutscene plays", waitFor(play, "autoPlay", true, 20));
			int ex = num(play, enemy, "offsetX"), ey = num(play, enemy, "offsetY");
			play.frames(5);
			int x = num(play, villager, "offsetX");
			assertTrue("villager walks on his keyframes", x < 560 && x > 440);
			assertEquals("enemy frozen", ex, num(play, enemy, "offsetX"));
			assertEquals("enemy frozen", ey, num(play, enemy, "offsetY"));
			play.call(play.canvas, "keyPressed", Integer.valueOf(Play.RSK));
			play.call(play.canvas, "keyReleased", Integer.valueOf(Play.RSK));
			assertTrue("RSK skips", waitFor(play, "autoPlay", false, 5));
			assertEquals("at the last keyframe", 440, num(play, villager, "offsetX"));
			assertEquals("back to play", 10, play.state());
			assertTrue("the cutscene goes on to the errand", waitFor(play, "scriptRunning", true, 5));
			okUntilScriptEnds(play, 60);
			assertEquals("the errand ran to its end", 1, var(play, 12));
			assertSame("the camera follows the player again", player(play), play.get(GC, "focusUnit"));
		} finally {
			play.stop();
		}
	}

	@Test
	public void merchantChoiceActivatesTheChosenOption() throws Exception {
		Play play = inGame();
		try {
			walkTo(play, 260, 130);
			play.key(Play.FIRE);
			assertEquals("choice menu", 44, play.state());
			String[] labels = (String[]) play.get(GC, "choiceLabels");
			assertEquals("买卖东西", labels[0]);
			assertEquals("鉴宝", labels[1]);
			play.key(Play.FIRE);
			assertEquals("option 1 opens the shop at once", 43, play.state());
			assertFalse("its script has ended: no OK is asked for while it runs", flag(play, "scriptRunning"));
		} finally {
			play.stop();
		}
	}

	/** At the merchant: OK (a used trigger re-arms on the first), then 交任务; OK twice while its message shows. */
	private static void handIn(Play play) throws Exception {
		walkTo(play, 260, 130);
		for (int i = 0; i < 3 && play.state() != 44; i++) play.key(Play.FIRE);
		play.key(Play.DOWN);
		play.key(Play.DOWN);
		play.key(Play.FIRE);
		play.key(Play.FIRE);
		play.key(Play.FIRE);
	}

	@Test
	public void elderTaskIsTrackedShownSavedLoadedAndFinishedOnceItsBanditsAreDead() throws Exception {
		Play play = inGame();
		try {
			walkTo(play, 160, 130);
			play.key(Play.FIRE);
			okUntilScriptEnds(play, 10);
			Object task = play.get(GC, "currentTask");
			assertEquals("task started", "讨贼", play.get(task, "title"));
			assertNotNull("arrow", play.get(GC, "taskPointer"));
			assertSame("arrow on the bandit", unit(play, 2), play.get(GC, "taskTargetUnit"));
			play.key(Play.LSK);
			play.key(Play.RIGHT);
			play.key(Play.RIGHT);
			play.key(Play.RIGHT);
			assertEquals("task tab", 3, play.getInt(GC, "menuTab"));
			assertEquals("task text", "消灭村外的贼兵，回去找老者。", ((String[]) play.get(play.get(GC, "taskTextBox"), "lines"))[0]);
			play.key(Play.RSK);
			play.key(Play.RSK);
			play.key(Play.DOWN);
			play.key(Play.DOWN);
			play.key(Play.FIRE);
			play.key(Play.FIRE);                       // 是: saved
			play.key(Play.FIRE);                       // 保存成功
			play.key(Play.DOWN);
			play.key(Play.DOWN);
			play.key(Play.DOWN);
			play.key(Play.FIRE);
			play.key(Play.FIRE);                       // 是: back to the home menu
			enterSlot(play);
			task = play.get(GC, "currentTask");
			assertEquals("task loaded", "讨贼", play.get(task, "title"));
			assertTrue("still open", ((Boolean) play.get(task, "inProgress")).booleanValue());
			handIn(play);
			assertEquals("no menu over its message", 10, play.state());
			assertTrue(waitFor(play, "scriptRunning", false, 100));
			assertEquals("bandits alive: nothing paid", 0, play.getInt(GC, "coins"));
			assertEquals("what is left to do", "村外还有贼兵，除尽了再来。", play.get(GC, "tipText"));
			for (int k = 0; k < 5 && var(play, 13) < 3; k++) {	// a kill that the bandit's own update overrides is tried again
				for (int team = 2; team <= 4; team++) {
					Object bandit = unit(play, team);
					if ((num(play, bandit, "flags") & 24) != 0 || num(play, bandit, "mode") == 4) continue;
					play.set(bandit, "offsetX", Integer.valueOf(300));     // on screen, where units update
					play.set(bandit, "hp", Integer.valueOf(0));
					play.call(bandit, "onDefeated");
				}
				PlayJobsTest.waitFor(play, () -> var(play, 13) == 3, 60);
			}
			assertEquals("their deaths reach v13 through their links", 3, var(play, 13));
			handIn(play);
			assertTrue("its messages pass by themselves", waitFor(play, "scriptRunning", false, 100));
			assertTrue("finished", ((Boolean) play.get(task, "completed")).booleanValue());
			assertNull("arrow gone", play.get(GC, "taskPointer"));
			assertEquals("reward", 500, play.getInt(GC, "coins"));
			handIn(play);
			assertTrue(waitFor(play, "scriptRunning", false, 100));
			assertEquals("paid once", 500, play.getInt(GC, "coins"));
		} finally {
			play.stop();
		}
	}

	@Test
	public void exitLoadsTheNextSceneAtItsSpawnKeepingThePlayer() throws Exception {
		Play play = inGame();
		try {
			play.set(GC, "coins", Integer.valueOf(1234));
			Object old = player(play);
			play.set(old, "hp", Integer.valueOf(num(play, old, "hp") - 7));
			int hp = num(play, old, "hp");
			walkTo(play, 600, 336);
			for (int i = 0; i < 100 && play.getInt(GC, "mapId") == 0; i++) play.frames(1);
			assertTrue(play.waitState(10, 20));
			assertEquals("scene 1", 1, play.getInt(GC, "mapId"));
			Object p = player(play);
			assertEquals("spawn x", 96, num(play, p, "offsetX"));
			assertEquals("spawn y", 320, num(play, p, "offsetY"));
			assertEquals("facing right", 3, num(play, p, "facing"));
			assertEquals("money kept", 1234, play.getInt(GC, "coins"));
			assertEquals("hp kept", hp, num(play, p, "hp"));
		} finally {
			play.stop();
		}
	}

	/** Scene 1: walks into the boss trigger; its script ends with the story gate (op 33) and a message after it. */
	private static void bossScript(Play play) throws Exception {
		walkTo(play, 600, 336);
		for (int i = 0; i < 100 && play.getInt(GC, "mapId") == 0; i++) play.frames(1);
		assertTrue(play.waitState(10, 20));
		walkTo(play, 420, 320);
		assertTrue("boss script", waitFor(play, "scriptRunning", true, 10));
		okUntilScriptEnds(play, 30);
		assertEquals("boss mode", 2, play.getInt(GC, "battleMode"));
	}

	@Test
	public void unpaidStoryGateStopsTheScript() throws Exception {
		Play play = inGame();
		try {
			bossScript(play);
			assertFalse("no message after the gate", "正版已激活，剧情继续！".equals(play.get(GC, "tipText")));
		} finally {
			play.stop();
		}
	}

	@Test
	public void paidStoryGateLetsTheScriptGoOn() throws Exception {
		Play play = inGame();
		try {
			play.call(play.get(GC, "bank"), "markPaid", Integer.valueOf(1));
			bossScript(play);
			assertEquals("message after the gate", "正版已激活，剧情继续！", play.get(GC, "tipText"));
		} finally {
			play.stop();
		}
	}
}
