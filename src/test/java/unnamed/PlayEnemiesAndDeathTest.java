package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.PlayJobsTest.GC;
import static unnamed.PlayJobsTest.newGame;
import static unnamed.PlayJobsTest.num;
import static unnamed.PlayJobsTest.unit;
import static unnamed.PlayJobsTest.waitFor;
import static unnamed.StoryTest.flag;
import static unnamed.StoryTest.walkTo;

import org.junit.Test;

/** Enemy AI across both maps, and the player's death (each in a game of its own). */
public class PlayEnemiesAndDeathTest {
	/** 保存 from the system menu, 是: the game saves (no boss fight stands in the way). */
	private static void assertSaves(Play p) throws Exception {
		for (int k : new int[] {Play.RSK, Play.DOWN, Play.DOWN, Play.FIRE, Play.FIRE}) p.key(k);
		assertEquals("保存成功。", ((String[]) p.get(((java.util.Stack) p.get(GC, "dialogStack")).peek(), "lines"))[0]);
	}

	@Test
	public void enemiesMoveAndAttackByTypeWithLevelStatsFromEnemyBin() throws Exception {
		Play p = newGame();
		try {
			Object hero = p.get("unnamed.Unit", "player");
			Object melee = unit(p, 7);
			p.set(hero, "offsetX", Integer.valueOf(num(p, melee, "offsetX") - 60));
			p.set(hero, "offsetY", Integer.valueOf(num(p, melee, "offsetY")));
			assertTrue("melee chases and attacks", waitFor(p, () -> num(p, melee, "mode") == 3, 100));
			Object archer = unit(p, 8);
			p.set(hero, "offsetX", Integer.valueOf(num(p, archer, "offsetX") - 60));
			p.set(hero, "offsetY", Integer.valueOf(num(p, archer, "offsetY")));
			assertTrue("archer shoots", waitFor(p, () -> unit(p, 50) != null || unit(p, 48) != null, 150));
			p.set(hero, "offsetX", Integer.valueOf(590));
			p.set(hero, "offsetY", Integer.valueOf(336));
			assertTrue("next map", waitFor(p, () -> p.getInt(GC, "mapId") == 1, 100));
			assertTrue(p.waitState(10, 20));
			Object hero1 = p.get("unnamed.Unit", "player");
			Object spread = unit(p, 9);
			assertEquals("level = linkIds[1] + stage offset", 2, num(p, spread, "level"));
			assertEquals("HP from 50+Lv*10", 70, num(p, spread, "maxHp"));
			Object caster = unit(p, 12);
			p.set(hero1, "offsetX", Integer.valueOf(num(p, caster, "offsetX")));
			p.set(hero1, "offsetY", Integer.valueOf(num(p, caster, "offsetY") - 150));
			assertTrue("caster calls lightning", waitFor(p, () -> unit(p, 49) != null, 150));
			int sx = num(p, spread, "offsetX"), sy = num(p, spread, "offsetY");
			assertTrue("spread enemy moves or attacks", waitFor(p, () -> num(p, spread, "offsetX") != sx || num(p, spread, "offsetY") != sy || num(p, spread, "mode") == 3, 200));
			Object bandit = unit(p, 7);
			p.set(hero1, "offsetX", Integer.valueOf(200));	// the bandits' post (160,160) well on screen: off screen they stop updating
			p.set(hero1, "offsetY", Integer.valueOf(240));
			// a kill counts when the death blink ends; a kill that the bandit's own update overrides (this thread is not the
			// game's) is tried again, and every kill needs the next wave
			for (int k = 0; k < 30 && ((int[]) p.get(GC, "skillLevels"))[0] < 2; k++) {
				p.set(hero1, "hp", p.get(hero1, "maxHp"));
				p.set(bandit, "hp", Integer.valueOf(0));
				p.call(bandit, "onDefeated");
				waitFor(p, () -> num(p, bandit, "mode") != 4 && unit(p, 7) == bandit, 40);
			}
			assertEquals("20 kills of the waves: skill level 2", 2, ((int[]) p.get(GC, "skillLevels"))[0]);
			Object tower = unit(p, 11);
			p.set(hero1, "offsetX", Integer.valueOf(num(p, tower, "offsetX") + 40));
			p.set(hero1, "offsetY", Integer.valueOf(num(p, tower, "offsetY") - 90));
			assertTrue("tower shoots arrows", waitFor(p, () -> unit(p, 48) != null, 150));
			Object boss = unit(p, 26);
			p.set(hero1, "offsetX", Integer.valueOf(430));
			p.set(hero1, "offsetY", Integer.valueOf(320));
			for (int k = 0; k < 20 && (p.getInt(GC, "battleMode") != 2 || flag(p, "scriptRunning")); k++) p.key(Play.FIRE);	// to the script's end
			assertEquals("boss mode", 2, p.getInt(GC, "battleMode"));
			assertNotNull("task arrow target", p.get(GC, "taskPointer"));
			int bx = num(p, boss, "offsetX");
			assertTrue("boss dashes or casts spikes", waitFor(p, () -> unit(p, 51) != null || num(p, boss, "offsetX") != bx, 200));
			assertEquals("the second boss waits", null, unit(p, 27));
			p.set(boss, "hp", Integer.valueOf(0));
			p.call(boss, "onDefeated");
			assertTrue("its death activates the linked unit", waitFor(p, () -> unit(p, 27) != null, 40));
			Object second = unit(p, 27);
			assertEquals("boss mode on the second boss", second, p.get(GC, "bossUnit"));
			assertEquals("level and HP from Enemy.bin row 7", 500 + 40 * 3, num(p, second, "maxHp"));
			assertTrue("its farthest teleport point (x+100) lies inside the right wall", p.getInt("unnamed.Unit", "rallyX") + 100 < 39 * 16);
			int cx = num(p, second, "offsetX"), cy = num(p, second, "offsetY"), cm = num(p, second, "mode");
			assertTrue("the second boss moves or attacks", waitFor(p, () -> num(p, second, "offsetX") != cx || num(p, second, "offsetY") != cy || num(p, second, "mode") != cm, 200));
			for (int k = 0; k < 5 && p.getInt(GC, "battleMode") != 0; k++) {	// a kill its own update overrides is tried again
				p.set(second, "hp", Integer.valueOf(0));
				p.call(second, "onDefeated");
				waitFor(p, () -> p.getInt(GC, "battleMode") == 0, 60);
			}
			assertEquals("the won fight ends boss mode", 0, p.getInt(GC, "battleMode"));
			assertSaves(p);
		} finally {
			p.stop();
		}
	}

	@Test
	public void deathWithoutPaymentEndsInGameOverAndTheNextGameStartsClean() throws Exception {
		Play p = newGame();
		try {
			Object hero = p.get("unnamed.Unit", "player");
			walkTo(p, 160, 130);	// the elder gives a task with its arrow
			p.key(Play.FIRE);
			for (int k = 0; k < 10 && flag(p, "scriptRunning"); k++) p.key(Play.FIRE);
			assertNotNull("task arrow", p.get(GC, "taskPointer"));
			p.set(GC, "battleMode", Integer.valueOf(2));	// a boss fight
			p.set(GC, "bossUnit", hero);
			p.key(Play.FIRE);
			assertTrue("dies while the elder talks", waitFor(p, () -> flag(p, "messageVisible") && flag(p, "scriptRunning"), 20));
			p.set(hero, "hp", Integer.valueOf(0));
			assertTrue("dying", waitFor(p, () -> num(p, hero, "mode") == 12, 10));
			assertTrue("game over", waitFor(p, () -> flag(p, "gameOver"), 40));
			assertEquals("the revive product was offered", 2, ((Number) p.get(p.get(GC, "bank"), "productIndex")).intValue());
			assertTrue("home menu", p.waitState(45, 20));
			for (int k = 0; k < 3; k++) p.key(Play.FIRE);	// a new game
			assertTrue(p.waitState(10, 20));
			assertEquals("no boss mode", 0, p.getInt(GC, "battleMode"));
			assertNull("no task marker", p.get(GC, "taskPointer"));
			assertFalse("no script running", flag(p, "scriptRunning"));
			assertFalse("no talk open", flag(p, "messageVisible"));
			assertSaves(p);
		} finally {
			p.stop();
		}
	}

	@Test
	public void paidReviveRefillsHpGivesPotionsAndInvulnerability() throws Exception {
		Play p = newGame();
		try {
			Object hero = p.get("unnamed.Unit", "player");
			p.call(p.get(GC, "bank"), "markPaid", Integer.valueOf(2));
			p.set(hero, "hp", Integer.valueOf(0));
			assertTrue("revived", waitFor(p, () -> num(p, hero, "hp") == num(p, hero, "maxHp"), 40));
			assertEquals(0, num(p, hero, "mode"));
			assertTrue("invulnerable", p.getInt("unnamed.Unit", "invulnerableTimer") > 0);
			assertEquals("20 potions", 20, ((Number) p.call(p.get(GC, "playerBag"), "countOf", Integer.valueOf(0))).intValue());
			assertEquals(false, p.get(GC, "gameOver"));
		} finally {
			p.stop();
		}
	}
}
