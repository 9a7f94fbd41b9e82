package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void newGameLoadsSceneZeroWithPlayerAndEnemies() throws Exception {
		Play play = Play.start();
		try {
			assertTrue("splash", play.waitState(1, 20));
			assertTrue("sound prompt", play.waitState(2, 20));
			play.key(Play.LSK);
			assertTrue("intro", play.waitState(50, 20));
			for (int i = 0; i < 40 && play.state() == 50; i++) play.key(Play.FIRE);
			assertTrue("home menu", play.waitState(45, 20));
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			play.key(Play.FIRE);
			assertTrue("in game", play.waitState(10, 20));
			assertEquals("scene 0", 0, play.getInt("unnamed.GameCanvas", "mapId"));
			Object player = play.get("unnamed.Unit", "player");
			assertNotNull("player", player);
			Object[] actors = (Object[]) play.get("unnamed.GameCanvas", "allActors");
			int enemies = 0;
			for (int i = 0; i < play.getInt("unnamed.GameCanvas", "sceneActorCount"); i++) {
				int type = ((Number) play.get(actors[i], "type")).intValue();
				if (type == 7 || type == 8) enemies++;
			}
			assertTrue("enemies", enemies >= 2);
			int x = ((Number) play.get(player, "offsetX")).intValue();
			play.hold(Play.RIGHT, 10);
			assertTrue("player walks", ((Number) play.get(player, "offsetX")).intValue() > x);
		} finally {
			play.stop();
		}
	}
}
