package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Start-up and the home menu, driven by keys as a player does. */
public class HomeMenuTest {
	private static final String GC = "unnamed.GameCanvas";

	/** Starts the MIDlet and goes to the home menu the short way (the start-up itself is tested on its own). */
	private static Play home(boolean sound) throws Exception {
		Play play = Play.start();
		assertTrue("splash", play.waitState(1, 20));
		play.set(GC, "soundEnabled", Boolean.valueOf(sound));
		play.call(play.canvas, "enterHomeMenu", Integer.valueOf(0));
		assertTrue("home menu", play.waitState(45, 20));
		return play;
	}

	private static Object current(Play play) {
		return Display.getDisplay(play.midlet).getCurrent();
	}

	private static boolean waitCurrent(Play play, String simpleName) throws Exception {
		for (int i = 0; i < 500; i++) {
			Object c = current(play);
			if (c != null && c.getClass().getSimpleName().equals(simpleName)) return true;
			Thread.sleep(20);
		}
		return false;
	}

	private static int top(Play play) throws Exception {
		return ((java.util.Stack) play.get(GC, "dialogStack")).size();
	}

	@Test
	public void startShowsSplashSoundPromptAndIntroThenHomeMenu() throws Exception {
		Play play = Play.start();
		try {
			assertTrue("preload then splash", play.waitState(1, 20));
			assertTrue("sound prompt", play.waitState(2, 20));
			play.key(Play.RSK);
			assertFalse("RSK = no sound", ((Boolean) play.get(GC, "soundEnabled")).booleanValue());
			assertTrue("intro", play.waitState(50, 20));
			play.frames(3);
			assertEquals("intro still running", 50, play.state());
			play.key(Play.FIRE);
			assertTrue("a key skips to the home menu", play.waitState(45, 5));
		} finally {
			play.stop();
		}
	}

	@Test
	public void homeMenuCyclesSixEntriesOkSelectsRskOpensPromo() throws Exception {
		Play play = home(false);
		try {
			play.key(Play.UP);
			assertEquals("UP from the first wraps to the last", 5, play.get(play.canvas, "menuCursor"));
			play.key(Play.DOWN);
			play.key(Play.DOWN);
			assertEquals("DOWN from the last wraps to the first", 1, play.get(play.canvas, "menuCursor"));
			play.key(Play.UP);
			play.key(Play.FIRE);
			assertEquals("OK on 开始游戏 opens the save slots", 1, top(play));
			play.key(Play.RSK);
			assertEquals("RSK closes the slots", 0, top(play));
			play.key(Play.RSK);
			assertTrue("promo page", play.waitState(99, 10));
			assertTrue("promo dialog shown", waitCurrent(play, "PromoDialog"));
		} finally {
			play.stop();
		}
	}

	@Test
	public void continueRestoresTheSavedSlot() throws Exception {
		Play play = home(false);
		try {
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			assertTrue("new game", play.waitState(10, 20));
			Object player = play.get("unnamed.Unit", "player");
			assertEquals("new player level 1", 1, ((Number) play.get(player, "level")).intValue());
			play.set(player, "level", Byte.valueOf((byte) 7));
			play.set(GC, "coins", Integer.valueOf(1234));
			Object[] bagItems = (Object[]) play.get(GC, "itemTemplates");
			((Object[]) play.get(play.get(GC, "playerBag"), "items"))[0] = play.call(bagItems[0], "copy");
			play.call(GC, "setEquipSlot", Integer.valueOf(1), play.call(bagItems[3], "copy"));
			Object[] tasks = (Object[]) play.get(GC, "tasks");
			play.set(GC, "currentTask", play.call(tasks[0], "copy"));
			((short[]) play.get(GC, "scriptVariables"))[42] = 99;
			play.set(GC, "mapId", Integer.valueOf(1));
			play.call(GC, "writeSaveData", Boolean.TRUE);
			play.call(play.canvas, "enterHomeMenu", Integer.valueOf(0));
			assertTrue("home menu", play.waitState(45, 20));
			play.set(GC, "coins", Integer.valueOf(0));
			((short[]) play.get(GC, "scriptVariables"))[42] = 0;
			play.key(Play.FIRE);
			assertEquals("slot label", "等级7", play.call(GC, "getMenuText", Integer.valueOf(104)));
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			assertTrue("continued game", play.waitState(10, 20));
			assertEquals("scene", 1, play.getInt(GC, "mapId"));
			player = play.get("unnamed.Unit", "player");
			assertEquals("level", 7, ((Number) play.get(player, "level")).intValue());
			assertEquals("money", 1234, play.getInt(GC, "coins"));
			assertTrue("bag", ((Boolean) play.call(play.get(GC, "playerBag"), "hasItem", Integer.valueOf(0))).booleanValue());
			assertEquals("equipment", 3, ((Number) play.get(((Object[]) play.get(GC, "slots"))[1], "id")).intValue());
			assertEquals("task", ((Number) play.get(tasks[0], "code")).intValue(),
					((Number) play.get(play.get(GC, "currentTask"), "code")).intValue());
			assertEquals("script variable", 99, ((short[]) play.get(GC, "scriptVariables"))[42]);
		} finally {
			play.stop();
		}
	}

	@Test
	public void deleteSaveAsksAndEmptiesTheSlotOnYesOnly() throws Exception {
		Play play = home(false);
		try {
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			assertTrue("new game", play.waitState(10, 20));
			play.call(GC, "writeSaveData", Boolean.TRUE);
			play.call(play.canvas, "enterHomeMenu", Integer.valueOf(0));
			assertTrue("home menu", play.waitState(45, 20));
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			play.key(Play.DOWN);
			play.key(Play.FIRE);
			assertEquals("confirm shown", 3, top(play));
			play.key(Play.DOWN);
			play.key(Play.FIRE);
			assertEquals("否 closes the confirm", 2, top(play));
			assertEquals("否 keeps the slot", "等级1", play.call(GC, "getMenuText", Integer.valueOf(104)));
			play.key(Play.FIRE);
			play.key(Play.UP);
			play.key(Play.FIRE);
			assertEquals("是 empties the slot", "空", play.call(GC, "getMenuText", Integer.valueOf(104)));
			assertEquals("back to the slot menu", 1, top(play));
		} finally {
			play.stop();
		}
	}

	@Test
	public void soundSettingTogglesStopsMusicAndReturns() throws Exception {
		Play play = home(true);
		try {
			play.key(Play.DOWN);
			play.key(Play.FIRE);
			assertEquals("sound setting", 46, play.state());
			play.key(Play.FIRE);
			assertFalse("toggled off", ((Boolean) play.get(GC, "soundEnabled")).booleanValue());
			assertNull("music stopped", play.get("unnamed.AudioManager", "player"));
			play.key(Play.LSK);
			assertTrue("toggled on", ((Boolean) play.get(GC, "soundEnabled")).booleanValue());
			play.key(Play.RSK);
			assertEquals("RSK returns to the home menu", 45, play.state());
		} finally {
			play.stop();
		}
	}

	@Test
	public void helpAndAboutPagesScrollAndReturn() throws Exception {
		Play play = home(false);
		try {
			play.key(Play.DOWN);
			play.key(Play.DOWN);
			play.key(Play.FIRE);
			assertTrue("help page", play.waitState(6, 10));
			Object page = play.get(play.canvas, "infoDialog");
			assertTrue("help text", ((String[]) play.get(page, "lines"))[0].indexOf("按键说明") >= 0);
			play.key(Play.DOWN);
			assertEquals("scrolls", 1, play.get(page, "topLine"));
			play.key(Play.RSK);
			assertEquals("back to the home menu", 45, play.state());
			play.key(Play.DOWN);
			play.key(Play.FIRE);
			assertTrue("about page", play.waitState(5, 10));
			page = play.get(play.canvas, "infoDialog");
			assertTrue("about text", ((String[]) play.get(page, "lines"))[0].indexOf("三国奇侠之赵云传") >= 0);
			play.key(Play.RSK);
			assertEquals("back to the home menu", 45, play.state());
		} finally {
			play.stop();
		}
	}

	@Test
	public void exitAsksThenShowsPromoAndEndsTheMidlet() throws Exception {
		Play play = home(false);
		try {
			play.key(Play.UP);
			play.key(Play.UP);
			play.key(Play.FIRE);
			assertEquals("exit confirm", 1, top(play));
			play.key(Play.DOWN);
			play.key(Play.FIRE);
			assertEquals("否 stays", 0, top(play));
			assertEquals("否 stays", 45, play.state());
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			assertTrue("promo page", play.waitState(99, 10));
			assertTrue("promo dialog shown", waitCurrent(play, "PromoDialog"));
			String[] texts = (String[]) play.get("unnamed.PromoDialog", "texts");
			assertEquals("one game", 1, texts.length);
			assertTrue("promo 3", texts[0].indexOf("反恐") >= 0);
			play.call(current(play), "keyPressed", Integer.valueOf(Play.RSK));
			assertTrue("game loop ends", ((Boolean) play.get(GC, "exitRequested")).booleanValue());
		} finally {
			play.stop();
		}
	}

	@Test
	public void moreGamesRequestsTheGameCenterUrl() throws Exception {
		Play play = home(false);
		try {
			// the app properties as the README's start command gives them (--propertiesjad zhaoyun.jad)
			java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("instance");
			f.setAccessible(true);
			Object common = f.get(null);
			f = org.microemu.app.Common.class.getDeclaredField("jad");
			f.setAccessible(true);
			((java.util.jar.Manifest) f.get(common)).read(new java.io.FileInputStream("zhaoyun.jad"));
			play.key(Play.UP);
			play.key(Play.FIRE);
			for (int i = 0; i < 100 && play.platformRequests.isEmpty(); i++) Thread.sleep(20);
			assertEquals("platformRequest", "[http://localhost:8080/gamecenter]", play.platformRequests.toString());
			assertEquals("stays in the home menu when the request needs no exit", 45, play.state());
		} finally {
			play.stop();
		}
	}

	@Test
	public void promoPageShowsTheGamesAndReturnsToTheHomeMenu() throws Exception {
		Play play = home(false);
		try {
			play.key(Play.RSK);
			assertTrue("promo page", play.waitState(99, 10));
			assertTrue("promo dialog shown", waitCurrent(play, "PromoDialog"));
			String[] texts = (String[]) play.get("unnamed.PromoDialog", "texts");
			assertEquals("three games", 3, texts.length);
			assertTrue("台球", texts[0].indexOf("台球") >= 0);
			assertTrue("images", ((Object[]) play.get("unnamed.PromoDialog", "images"))[2] != null);
			play.call(play.midlet, "pauseApp");	// minimised and restored
			play.call(play.midlet, "startApp");
			assertEquals("no pause behind the page", 99, play.state());
			assertEquals("the page stays in front", "PromoDialog", current(play).getClass().getSimpleName());
			play.call(current(play), "keyPressed", Integer.valueOf(Play.RSK));
			assertTrue("game shown again", waitCurrent(play, "GameCanvas"));
			assertEquals("home menu", 45, play.state());
			assertFalse("game goes on", ((Boolean) play.get(GC, "exitRequested")).booleanValue());
		} finally {
			play.stop();
		}
	}

	@Test
	public void hideNotifyPausesAndRskResumes() throws Exception {
		Play play = home(false);
		try {
			play.call(play.canvas, "hideNotify");
			play.frames(2);
			assertEquals("pause screen", 51, play.state());
			play.key(Play.FIRE);
			assertEquals("other keys keep the pause", 51, play.state());
			play.key(Play.RSK);
			assertEquals("RSK resumes", 45, play.state());
		} finally {
			play.stop();
		}
	}

	@Test
	public void musicFollowsTheStateWhenSoundIsOn() throws Exception {
		Play play = Play.start();
		try {
			assertTrue("sound prompt", play.waitState(2, 20));
			play.key(Play.LSK);
			assertTrue("intro", play.waitState(50, 20));
			play.frames(2);
			assertEquals("intro track", 1, play.getInt(GC, "musicId"));
			assertPlaying(play, 1);
			play.key(Play.FIRE);
			assertTrue("home menu", play.waitState(45, 20));
			play.frames(2);
			assertEquals("home track", 2, play.getInt(GC, "musicId"));
			assertPlaying(play, 2);
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			assertTrue("in game", play.waitState(10, 20));
			play.frames(2);
			assertEquals("scene track", play.getInt(GC, "stageMusicId"), play.getInt(GC, "musicId"));
			assertPlaying(play, play.getInt(GC, "stageMusicId"));
			for (int k : new int[] {Play.RSK, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE}) play.key(k);
			assertTrue("help from the system menu", play.waitState(6, 10));
			play.frames(2);
			assertEquals("help is silent", -1, play.getInt(GC, "musicId"));
			play.key(Play.RSK);
			assertEquals(48, play.state());
			assertEquals("the scene track again", play.getInt(GC, "stageMusicId"), play.getInt(GC, "musicId"));
		} finally {
			play.stop();
		}
	}

	/** The track is playing when the machine has a sound device (without one, the MIDP player cannot start). */
	private static void assertPlaying(Play play, int track) throws Exception {
		if (play.get("unnamed.AudioManager", "player") != null) {
			assertEquals("track playing", track, play.getInt("unnamed.AudioManager", "currentMusic"));
		}
	}
}
