package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void midletStartsTheCanvasAndLeavesThePreload() throws Exception {
		Play play = Play.start();
		try {
			assertTrue("GameCanvas shown", play.canvas != null);
			assertTrue("splash after preload", play.waitState(1, 20));
			assertTrue("fonts loaded in the preload", play.get("unnamed.GameCanvas", "numberFont") != null);
		} finally {
			play.stop();
		}
	}
}
