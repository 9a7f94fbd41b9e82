package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 剧情场景类: 字幕上滚, 三段人物滑动, 最后渐变为白色
public final class IntroScene {
	private String[] lines;

	private int[] startPos = new int[2];
	private int[] endPos = new int[2];
	private int[] savedStart = new int[2];
	private int[] savedEnd = new int[2];
	private int stage;
	private int scrollY;
	private int totalHeight;
	private int frameCounter;
	private int alpha;

	public final void reset() {
		this.scrollY = 360 + GameCanvas.font.getHeight();
		this.stage = 0;
		this.frameCounter = 0;
	}

	public final void load() {
		GameCanvas.resetMagic();
		GameCanvas.getImage(11);
		GameCanvas.getImage(13);
		GameCanvas.getImage(10);
		GameCanvas.getImage(14);
		GameCanvas.getImage(20);
		GameCanvas.getImage(15);
		this.lines = GraphicsUtil.wrapText(GameCanvas.font,
				"\u4e09\u56fd\u4e71\u4e16", 336);
		this.totalHeight = this.lines.length
				* (GameCanvas.font.getHeight() + 1) - 1;
		GameCanvas.finishLoading();
	}

	public static void unload() {
		GameCanvas.releaseMagic();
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

			if (this.scrollY + this.totalHeight < 270) {
				if (this.frameCounter++ > 15) {
					graphics.setColor(0xFFFFFF);
					graphics.fillRect(0, 0, 360, 360);
					this.startPos[0] = 210;
					this.startPos[1] = 168;
					this.endPos[0] = 150;
					this.endPos[1] = 335;
					this.savedStart[0] = this.startPos[0];
					this.savedStart[1] = this.startPos[1];
					this.savedEnd[0] = this.endPos[0];
					this.savedEnd[1] = this.endPos[1];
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
			graphics.fillRect(0, 128, 360, 30);
			graphics.fillRect(0, 295, 360, 30);

			Image image1 = GameCanvas.getImage(29);
			Image image2 = GameCanvas.getImage(30);
			Image image3 = GameCanvas.getImage(11);
			Image image4 = GameCanvas.getImage(13);

			graphics.drawImage(image3, this.savedStart[0],
					this.savedStart[1] - 10, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(image4, this.savedEnd[0], this.savedEnd[1] - 10,
					Graphics.BOTTOM | Graphics.RIGHT);
			GameCanvas.drawImageRegion(graphics, image1, 0, 0, image1.getWidth(),
					image1.getHeight(), 2, this.startPos[0], this.startPos[1],
					Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawImage(image2, this.endPos[0], this.endPos[1],
					Graphics.BOTTOM | Graphics.LEFT);

			this.startPos[0] -= 2;
			this.endPos[0] += 2;

			this.frameCounter++;
			if (this.frameCounter > 15) {
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, 360, 360);
				this.startPos[0] = 150;
				this.startPos[1] = 168;
				this.endPos[0] = 210;
				this.endPos[1] = 335;
				this.savedStart[0] = this.startPos[0];
				this.savedStart[1] = this.startPos[1];
				this.savedEnd[0] = this.endPos[0];
				this.savedEnd[1] = this.endPos[1];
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

			Image name_zuo = GameCanvas.getImage(39);
			Image name_liu = GameCanvas.getImage(31);
			Image image_zuo = GameCanvas.getImage(15);
			Image image_liu = GameCanvas.getImage(14);

			graphics.drawImage(image_zuo, this.savedStart[0],
					this.savedStart[1] - 10, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawImage(image_liu, this.savedEnd[0],
					this.savedEnd[1] - 10, Graphics.BOTTOM | Graphics.LEFT);

			graphics.drawImage(name_zuo, this.startPos[0], this.startPos[1],
					Graphics.BOTTOM | Graphics.LEFT);
			GameCanvas.drawImageRegion(graphics, name_liu, 0, 0,
					name_liu.getWidth(), name_liu.getHeight(), 2,
					this.endPos[0], this.endPos[1],
					Graphics.BOTTOM | Graphics.RIGHT);

			this.startPos[0] += 2;
			this.endPos[0] -= 2;

			this.frameCounter++;
			if (this.frameCounter > 15) {
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, 360, 360);
				this.startPos[0] = 210;
				this.startPos[1] = 188;
				this.endPos[0] = 150;
				this.endPos[1] = 315;
				this.savedStart[0] = this.startPos[0];
				this.savedStart[1] = this.startPos[1];
				this.savedEnd[0] = this.endPos[0];
				this.savedEnd[1] = this.endPos[1];
				this.frameCounter = 0;
				this.stage = 3;
			}
			break;

		case 3:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 360, 360);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(this.startPos[0] - 80, 0, 30, 360);
			graphics.fillRect(this.endPos[0] + 40, 0, 30, 360);

			Image zhao_X = GameCanvas.getImage(27);
			Image sign_zhaoxiong = GameCanvas.getImage(32);
			Image sign_caocao = GameCanvas.getImage(10);
			Image name_caocao = GameCanvas.getImage(20);

			graphics.drawImage(sign_caocao, this.savedStart[0],
					this.savedStart[1] - 10, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(name_caocao, this.savedEnd[0],
					this.savedEnd[1] - 10, Graphics.BOTTOM | Graphics.RIGHT);

			GameCanvas.drawImageRegion(graphics, zhao_X, 0, 0,
					zhao_X.getWidth(), zhao_X.getHeight(), 2,
					this.startPos[0] , this.startPos[1],
					Graphics.BOTTOM | Graphics.RIGHT);

			graphics.drawImage(sign_zhaoxiong, this.endPos[0], this.endPos[1],
					Graphics.BOTTOM | Graphics.LEFT);

			this.startPos[1] -= 2;
			this.endPos[1] += 2;

			this.frameCounter++;
			if (this.frameCounter > 15) {
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, 360, 360);
				this.frameCounter = 0;
				this.alpha = 0;
				this.stage = 4;
			}
			break;

		case 4:
			graphics.setColor(0);
			graphics.fillRect(0, 0, 360, 360);

			Image sign_zhaoxiong2 = GameCanvas.getImage(27);
			Image zhaoxiong = GameCanvas.getImage(32);
			Image sign_caocao2 = GameCanvas.getImage(10);
			Image name_caocao2 = GameCanvas.getImage(20);

			graphics.drawImage(sign_caocao2, this.savedStart[0],
					this.savedStart[1] - 10, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(name_caocao2, this.savedEnd[0],
					this.savedEnd[1] - 10, Graphics.BOTTOM | Graphics.RIGHT);

			GameCanvas.drawImageRegion(graphics, sign_zhaoxiong2, 0, 0,
					sign_zhaoxiong2.getWidth(), sign_zhaoxiong2.getHeight(), 2,
					this.startPos[0], this.startPos[1],
					Graphics.BOTTOM | Graphics.RIGHT);

			graphics.drawImage(zhaoxiong, this.endPos[0], this.endPos[1],
					Graphics.BOTTOM | Graphics.LEFT);

			// 白色遮罩, 透明度逐帧增加
			GraphicsUtil.fillAlphaRect(graphics, 0, 0, 360, 360, 0xFFFFFF
					| (this.alpha << 24));
			this.alpha += 30;
			if (this.alpha > 255) {
				this.alpha = 255;
			}
			frameCounter++;

			if (this.alpha == 255) {
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, 360, 360);
				this.frameCounter = 0;
				GameCanvas.getInstance().showHomeMenu(0);
			}
		}
	}

	public final void tryFinish() {
		if (GameCanvas.isAnyPressed()) {
			GameCanvas.getInstance().showHomeMenu(0);
		}
	}
}
