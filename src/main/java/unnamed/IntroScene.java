/*
 * Plays a scripted intro that advances only inside render: each call draws one frame of the
 * current stage and then moves positions and counters, so the animation runs at whatever rate
 * render is called. Stage 0 scrolls the wrapped text upward. Stages 1 to 3 slide pairs of
 * portraits and their name images for 16 frames each. Stage 4 fades in a white mask and then hands
 * over to the home menu. load must run before render, because render reads lines and totalHeight,
 * and tryFinish lets any key press skip straight to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 剧情场景类: 字幕上滚, 三段人物滑动, 最后渐变为白色
public final class IntroScene {
	/**
	 * Wrapped text lines, filled by load and drawn only in stage 0.
	 */
	private String[] lines;

	/**
	 * Anchor points {x, y} for the two portraits and their name images; stage changes rewrite all
	 * four, but during a stage only the portrait points move, so the names stay at the stage's
	 * starting spot.
	 */
	private int[] firstPortraitPos = new int[2];
	private int[] secondPortraitPos = new int[2];
	private int[] firstNamePos = new int[2];
	private int[] secondNamePos = new int[2];
	/**
	 * Current stage, 0 to 4; only render advances it.
	 */
	private int stage;
	/**
	 * Y of the first text line; drops 5 pixels per frame while stage 0 scrolls.
	 */
	private int scrollY;
	private int totalHeight;
	/**
	 * Frames spent in the current stage; stages 1 to 3 end on the frame that lifts it above 15,
	 * which is their 16th frame.
	 */
	private int frameCounter;
	/**
	 * Opacity of the white mask in stage 4, from 0 up to 255.
	 */
	private int alpha;

	public final void reset() {
		// Starts the text one line height below the bottom edge of the 360-pixel screen, so it
		// scrolls in from off screen.
		this.scrollY = 360 + GameCanvas.font.getHeight();
		this.stage = 0;
		this.frameCounter = 0;
	}

	public final void load() {
		GameCanvas.loadPortraits();
		// These numbers are the positions of the name_* images in ResourcePaths.paths (10, 11, 13,
		// 14, 15, 20), the same images the stages draw.
		GameCanvas.getImage(11);
		GameCanvas.getImage(13);
		GameCanvas.getImage(10);
		GameCanvas.getImage(14);
		GameCanvas.getImage(20);
		GameCanvas.getImage(15);
		// Wraps to 336 pixels because lines are drawn at x = 12, which leaves a 12-pixel margin on
		// each side of 360.
		this.lines = GraphicsUtil.wrapText(GameCanvas.font,
				"\u4e09\u56fd\u4e71\u4e16", 336);
		// Each line takes the font height plus a 1-pixel gap, minus the trailing gap; for example,
		// 5 lines at height 16 give 5*17-1 = 84.
		this.totalHeight = this.lines.length
				* (GameCanvas.font.getHeight() + 1) - 1;
		GameCanvas.finishLoading();
	}

	/**
	 * Releases the same image set that load fetched; it is static, so it leaves lines and the
	 * stage state untouched.
	 */
	public static void unload() {
		GameCanvas.releasePortraits();
		GameCanvas.releaseImage(11);
		GameCanvas.releaseImage(13);
		GameCanvas.releaseImage(10);
		GameCanvas.releaseImage(14);
		GameCanvas.releaseImage(20);
		GameCanvas.releaseImage(15);
	}

	public final void render(Graphics graphics) {
		switch (this.stage) {
		case 0:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 360, 360);
			graphics.setColor(0xFFFFFF);

			for (int i = 0; i < this.lines.length; i++) {
				graphics.drawString(this.lines[i], 12, this.scrollY
						+ i * (GameCanvas.font.getHeight() + 1),
						Graphics.TOP | Graphics.LEFT);
			}

			// Scrolling stops once the bottom of the text is above y = 270 (with 84 pixels of
			// text, when scrollY < 186); the held frame then shows until the post-increment test
			// first passes, on the 17th frame.
			if (this.scrollY + this.totalHeight < 270) {
				if (this.frameCounter++ > 15) {
					graphics.setColor(0xFFFFFF);
					// The full white fill on a transition frame paints over what was just drawn,
					// giving a one-frame flash; every stage change does the same.
					graphics.fillRect(0, 0, 360, 360);
					this.firstPortraitPos[0] = 210;
					this.firstPortraitPos[1] = 168;
					this.secondPortraitPos[0] = 150;
					this.secondPortraitPos[1] = 335;
					this.firstNamePos[0] = this.firstPortraitPos[0];
					this.firstNamePos[1] = this.firstPortraitPos[1];
					this.secondNamePos[0] = this.secondPortraitPos[0];
					this.secondNamePos[1] = this.secondPortraitPos[1];
					this.frameCounter = 0;
					this.stage = 1;
				}
			} else {
				this.scrollY -= 5;
			}
			break;

		case 1:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 360, 360);
			graphics.setColor(0xFFFFFF);
			// Two 30-pixel white bands; names are drawn bottom-anchored at y - 10, so the start
			// heights 168 and 335 put them on the band bottoms 158 and 325.
			graphics.fillRect(0, 128, 360, 30);
			graphics.fillRect(0, 295, 360, 30);

			Image diaoPortrait = GameCanvas.getImage(29);
			Image liuPortrait = GameCanvas.getImage(30);
			Image diaoName = GameCanvas.getImage(11);
			Image liuName = GameCanvas.getImage(13);

			graphics.drawImage(diaoName, this.firstNamePos[0],
					this.firstNamePos[1] - 10, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(liuName, this.secondNamePos[0], this.secondNamePos[1] - 10,
					Graphics.BOTTOM | Graphics.RIGHT);
			// The first portrait hangs left of its x by its bottom-right corner, while the second
			// extends right of its x, so the pair faces outward from the 150..210 gap.
			GameCanvas.drawImageRegion(graphics, diaoPortrait, 0, 0, diaoPortrait.getWidth(),
					diaoPortrait.getHeight(), 2, this.firstPortraitPos[0], this.firstPortraitPos[1],
					Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawImage(liuPortrait, this.secondPortraitPos[0], this.secondPortraitPos[1],
					Graphics.BOTTOM | Graphics.LEFT);

			// The portraits drift apart by 2 pixels per frame, 32 pixels over the stage's 16
			// frames.
			this.firstPortraitPos[0] -= 2;
			this.secondPortraitPos[0] += 2;

			this.frameCounter++;
			if (this.frameCounter > 15) {
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, 360, 360);
				// Stage 2 swaps the x values, so the first portrait now grows rightward from 150
				// and the second leftward from 210.
				this.firstPortraitPos[0] = 150;
				this.firstPortraitPos[1] = 168;
				this.secondPortraitPos[0] = 210;
				this.secondPortraitPos[1] = 335;
				this.firstNamePos[0] = this.firstPortraitPos[0];
				this.firstNamePos[1] = this.firstPortraitPos[1];
				this.secondNamePos[0] = this.secondPortraitPos[0];
				this.secondNamePos[1] = this.secondPortraitPos[1];
				this.frameCounter = 0;
				this.stage = 2;
			}
			break;

		case 2:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 360, 360);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 128, 360, 30);
			graphics.fillRect(0, 295, 360, 30);

			Image zuoPortrait = GameCanvas.getImage(39);
			Image lvPortrait = GameCanvas.getImage(31);
			Image zuoName = GameCanvas.getImage(15);
			Image lvName = GameCanvas.getImage(14);

			graphics.drawImage(zuoName, this.firstNamePos[0],
					this.firstNamePos[1] - 10, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawImage(lvName, this.secondNamePos[0],
					this.secondNamePos[1] - 10, Graphics.BOTTOM | Graphics.LEFT);

			graphics.drawImage(zuoPortrait, this.firstPortraitPos[0], this.firstPortraitPos[1],
					Graphics.BOTTOM | Graphics.LEFT);
			GameCanvas.drawImageRegion(graphics, lvPortrait, 0, 0,
					lvPortrait.getWidth(), lvPortrait.getHeight(), 2,
					this.secondPortraitPos[0], this.secondPortraitPos[1],
					Graphics.BOTTOM | Graphics.RIGHT);

			// This time the pair closes in, 2 pixels per frame.
			this.firstPortraitPos[0] += 2;
			this.secondPortraitPos[0] -= 2;

			this.frameCounter++;
			if (this.frameCounter > 15) {
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, 360, 360);
				// Stage 3 start heights of 188 and 315 pull the pair 20 pixels toward the middle;
				// this stage moves them vertically instead of horizontally.
				this.firstPortraitPos[0] = 210;
				this.firstPortraitPos[1] = 188;
				this.secondPortraitPos[0] = 150;
				this.secondPortraitPos[1] = 315;
				this.firstNamePos[0] = this.firstPortraitPos[0];
				this.firstNamePos[1] = this.firstPortraitPos[1];
				this.secondNamePos[0] = this.secondPortraitPos[0];
				this.secondNamePos[1] = this.secondPortraitPos[1];
				this.frameCounter = 0;
				this.stage = 3;
			}
			break;

		case 3: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 360, 360);
			graphics.setColor(0xFFFFFF);
			// The vertical bands stay fixed because stage 3 changes only y: with x = 210 and 150
			// they span 130..160 and 190..220.
			graphics.fillRect(this.firstPortraitPos[0] - 80, 0, 30, 360);
			graphics.fillRect(this.secondPortraitPos[0] + 40, 0, 30, 360);

			Image caoPortrait = GameCanvas.getImage(27);
			Image zhaoPortrait = GameCanvas.getImage(32);
			Image caoName = GameCanvas.getImage(10);
			Image zhaoName = GameCanvas.getImage(20);

			graphics.drawImage(caoName, this.firstNamePos[0],
					this.firstNamePos[1] - 10, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(zhaoName, this.secondNamePos[0],
					this.secondNamePos[1] - 10, Graphics.BOTTOM | Graphics.RIGHT);

			GameCanvas.drawImageRegion(graphics, caoPortrait, 0, 0,
					caoPortrait.getWidth(), caoPortrait.getHeight(), 2,
					this.firstPortraitPos[0] , this.firstPortraitPos[1],
					Graphics.BOTTOM | Graphics.RIGHT);

			graphics.drawImage(zhaoPortrait, this.secondPortraitPos[0], this.secondPortraitPos[1],
					Graphics.BOTTOM | Graphics.LEFT);

			// The first portrait rises and the second sinks by 2 pixels per frame.
			this.firstPortraitPos[1] -= 2;
			this.secondPortraitPos[1] += 2;

			this.frameCounter++;
			if (this.frameCounter > 15) {
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, 360, 360);
				this.frameCounter = 0;
				// Stage 4's fade counts up from this 0.
				this.alpha = 0;
				this.stage = 4;
			}
			break;
		}

		// Redraws stage 3's final pose, without bands or motion, beneath a growing white mask.
		case 4: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 360, 360);

			Image caoPortrait = GameCanvas.getImage(27);
			Image zhaoPortrait = GameCanvas.getImage(32);
			Image caoName = GameCanvas.getImage(10);
			Image zhaoName = GameCanvas.getImage(20);

			graphics.drawImage(caoName, this.firstNamePos[0],
					this.firstNamePos[1] - 10, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(zhaoName, this.secondNamePos[0],
					this.secondNamePos[1] - 10, Graphics.BOTTOM | Graphics.RIGHT);

			GameCanvas.drawImageRegion(graphics, caoPortrait, 0, 0,
					caoPortrait.getWidth(), caoPortrait.getHeight(), 2,
					this.firstPortraitPos[0], this.firstPortraitPos[1],
					Graphics.BOTTOM | Graphics.RIGHT);

			graphics.drawImage(zhaoPortrait, this.secondPortraitPos[0], this.secondPortraitPos[1],
					Graphics.BOTTOM | Graphics.LEFT);

			// 白色遮罩, 透明度逐帧增加
			GraphicsUtil.fillAlphaRect(graphics, 0, 0, 360, 360, 0xFFFFFF
					| (this.alpha << 24));
			// Alpha steps 0, 30, ..., 240, then 270 is clamped to 255; so the ninth frame draws at
			// 240 and then reaches the menu, and the clamp is what makes the equality test below
			// reachable.
			this.alpha += 30;
			if (this.alpha > 255) {
				this.alpha = 255;
			}
			// Counted here but not tested in this stage.
			frameCounter++;

			if (this.alpha == 255) {
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, 360, 360);
				this.frameCounter = 0;
				// stage is left at 4, so every further render repeats this fill and call until the
				// menu takes over.
				GameCanvas.getInstance().showHomeMenu(0);
			}
		}
		}
	}

	/**
	 * Skip check that jumps to the home menu from whatever stage is showing.
	 */
	public final void tryFinish() {
		if (GameCanvas.isAnyPressed()) {
			GameCanvas.getInstance().showHomeMenu(0);
		}
	}
}
