package unnamed;

import game.Main;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font font = GameCanvas.smallFont;
	public static final int chineseCharWidth = GameCanvas.font.charWidth('中');
	public static final int fontHeight;
	public static Main game;
	public static boolean paused;
	public static boolean fading;
	public static boolean active;
	public static boolean busy;
	public static int mode2;
	public static int count2;
	public static int dialogType;
	public static int frameCounter;
	public static final short[] expTable;
	public static boolean dirty;
	public static Vector actors;
	public int cursorX;
	public static int screenState;
	public static int gameState;
	public int cursor;
	public boolean repainting;
	public static boolean loadAnim;
	public boolean topItem;
	public int colorFlashIndex = 0;
	public static boolean showPause;
	public static boolean pointerEnabled;
	public static int variable;
	public static Item[] itemTemplates;
	public static Task[] taskList;
	public static short[] layer1;
	public static int cameraX2;
	public static int cameraY2;
	public static Image[] imageCache;
	public static int viewLeft;
	public static int viewTop;
	public static int viewRight;
	public static int viewBottom;
	public static int tileCols;
	public static int tileRows;
	public static int rowOffset;
	public static int colOffset;
	public static int panelX;
	public static int kWidthTiles;
	public static int kHeightTiles;
	public static int kHeightPixels;
	public static int tileWidth;
	public static int cTileW;
	public static int cTileH;
	public static boolean actionPressed;
	public static Task currentTask;
	public static int counter;
	public static int bar1Value;
	public static int coins;
	public static int bar2Value;
	/** 道具信息列表 */
	public static Bag inventory;
	public static Item[] slots;
	public static Stack dialogStack;
	public static int experience;
	public static SkillInfo[] monsters;
	public static int[] levels;
	public static int[] exps;
	public static int[] hurtOffsets;
	public static Unit selectedTarget;
	public static Unit hoveredActor;
	public int hoverIndex;
	public int[] hoverCells;
	public int scrollX;
	public int scrollY;
	private String[] labelCache;
	public Dialog animator;
	public int rowCursor;
	public static int[] sceneCounts;
	public static int tableSize;
	public static PersistentData saveData;
	public static int purchasedFlag;
	public static String[] nameList;
	public static int nameIndex;
	public static final String[] titleTexts;
	public int focusIndex;
	public static boolean cameraFollow;

	public static void onSkillUsed(int type) {
		boolean levelUp = false;
		switch (type) {
		case 7:
		case 10:
		case 13:
			levelUp = addSkillExp(0);
			break;
		case 8:
		case 15:
			levelUp = addSkillExp(1);
			break;
		case 9:
		case 14:
			levelUp = addSkillExp(2);
			break;
		case 11:
		case 12:
			levelUp = addSkillExp(3);
			break;
		}
		if (levelUp) {
			updateSkills(levels);
		}
	}

	private static boolean addSkillExp(int index) {
		boolean levelUp = false;
		exps[index]++;
		if (exps[index] >= (levels[index] * 10 + 10)) {
			if (levels[index] < 9) {
				levels[index]++;
				exps[index] = 0;
				levelUp = true;

				showMessage(monsters[index].name.substring(0, 2) + "等级提升", 330, 1, 2,
						false);
			} // end if
			else {
				exps[index] = (levels[index] * 10 + 10);
			} // end else
		}
		return levelUp;
	}

	private static void updateSkills(int[] levels) {
		// 每个技能有9级,按等级取对应的技能数据
		for (int i = 0; i < 4; i++)
			monsters[i] = SkillInfo.all[i * 9 + levels[i] - 1];
	}

	private static void drawTargetPointer(Graphics g) {

		if (hoveredActor == null)
			return;

		int a = selectedTarget.x;
		int c = selectedTarget.y;
		int watcherOrientation = CalculateOrientation(a, c, Unit.player.x, Unit.player.y);

		int ratio = 0;
		int cameraFocusX, cameraFocusY, focusOrientation;

		boolean buddyHit = false;

		cameraFocusX = Math.abs(cameraX2 + 180);
		cameraFocusY = Math.abs(cameraY2 + 180);

		if (hoveredActor.getDirection() != watcherOrientation) {
			hoveredActor.setDirection(watcherOrientation, true);
		}

		// 目标相对镜头中心的方位
		focusOrientation = CalculateOrientation(a, c, cameraFocusX, cameraFocusY);

		// 目标在屏幕内时直接在其头顶显示
		if (screenX(a) > 10 && screenX(a) < 350 && screenY(c) > 15 && screenY(c) < 350) {
			buddyHit = true;
			focusOrientation = 1;
		}// end if

		switch (focusOrientation) {
		case 0:
			if ((a - cameraFocusX) != 0) {
				ratio = 180 * (a - cameraFocusX) / (cameraFocusY - c);
			}
			if (ratio < -180)
				ratio = -180;
			if (ratio > 180)
				ratio = 180;
			hoveredActor.paint(g, 180 + ratio, 15, false, false);
			break;
		case 1:
			if (buddyHit) {
				hoveredActor.setDirection(1, true);
				hoveredActor.paint(g, screenX(a), screenY(c) - 35
				      + (((frameCounter % 4 < 2) ? 1 : -1)), false, false);
				break;
			}
			if ((a - cameraFocusX) != 0) {
				ratio = -180 * (a - cameraFocusX) / (cameraFocusY - c);
			}
			if (ratio < -180)
				ratio = -180;
			if (ratio > 180)
				ratio = 180;
			hoveredActor.paint(g, 180 + ratio, 345, false, false);
			break;
		case 2:
			if ((a - cameraFocusX) != 0)
				ratio = -180 * (cameraFocusY - c) / (a - cameraFocusX);
			if (ratio > 180)
				ratio = 180;
			if (ratio < -180)
				ratio = -180;
			hoveredActor.paint(g, 15, 180 - ratio, false, false);
			break;
		case 3:
			if ((a - cameraFocusX) != 0) {
				ratio = 180 * (cameraFocusY - c) / (a - cameraFocusX);
			}
			if (ratio > 180)
				ratio = 180;
			if (ratio < -180)
				ratio = -180;
			hoveredActor.paint(g, 345, 180 - ratio, false, false);
			break;
		}
	}

	private static int CalculateOrientation(int a, int c, int endX, int endY) {
		int gridRelativeStr = -1;
		if (c >= endY && a >= endX) {// 集中于右下
			if (c - endY > a - endX) {// 点在斜边之下
				gridRelativeStr = Unit.DIR_RIGHT;
			} else {// 点在斜边之上
				gridRelativeStr = Unit.DIR_DOWN;
			}// end else
		}// end if
		else if (c <= endY && a <= endX) {// 集中于左上
			if (endY - c > endX - a) {// 点在斜边之上
				gridRelativeStr = Unit.DIR_LEFT;
			} else {// 点在斜边之下
				gridRelativeStr = Unit.DIR_UP;
			}// end else
		}// end elseif
		else if (c <= endY && a >= endX) {// 集中于右上
			if (endY - c > a - endX) {// 点在斜边之上
				gridRelativeStr = Unit.DIR_LEFT;
			} else {// 点在斜边之下
				gridRelativeStr = Unit.DIR_DOWN;
			}// end else
		}// end elseif
		else if (c >= endY && a <= endX) {// 集中于左下
			if (c - endY > endX - a) {// 点在斜边之下
				gridRelativeStr = Unit.DIR_RIGHT;
			} else {// 点在斜边之上
				gridRelativeStr = Unit.DIR_UP;
			}// end else
		} // end elseif
		return gridRelativeStr;
	}

	/** 进入主菜单 */
	private void enterHomeMenu(int hovered) {
		hoverCells = new int[]{0, 1, 2, 3, 4, 5};
		scrollX = -1;
		scrollY = 0;
		this.hoverIndex = hovered;
		enterState(45, 7, null);
	}

	/** 以淡入方式显示主菜单 */
	public final void showHomeMenu(int hovered) {
		hoverCells = new int[]{0, 1, 2, 3, 4, 5};
		scrollX = 255;
		scrollY = 0;
		this.hoverIndex = hovered;
		screenState = 45;
		cameraFollow = true;
	}

	public static void loadHomeImages() {
		loadImage(63);
		loadImage(12);
		loadImage(58);
	}

	private static void freeHomeImages() {
		freeImage(63);
		freeImage(12);
		freeImage(58);
	}

	private void drawHomeMenu(Graphics graphics) {
		if (scrollX <= 0) {// 淡入结束后的震动
			scrollY--;
			if (scrollY > 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 360, 360);
				if (scrollY % 2 == 0)
					graphics.translate(2, -2);
				else
					graphics.translate(-2, 2);
			}
		}

		graphics.drawImage(GameCanvas.loadImage(63), 0, 0, Graphics.LEFT | Graphics.TOP);
		drawHomeItem(graphics, hoverCells[hoverIndex], 180, 304);

		if (scrollX > 0)
			GraphicsUtil.fillAlphaRect(graphics, 0, 0, 360, 360, (scrollX << 24) | (0xffffff & 0xffffff));
	}

	private static void drawHomeItem(Graphics g, int frameIndex, int anchorX, int anchorY) {
		Image image = loadImage(12);
		int index = frameIndex;
		switch (frameIndex) {
		case 0:
			index = 0;
			break;
		case 1:
			index = 3;
			break;
		case 2:
			index = 1;
			break;
		case 3:
			index = 2;
			break;
		case 4:
			index = 4;
			break;
		case 5:
			index = 5;
			break;
		}
		GraphicsUtil.drawFrame(g, anchorX + (image.getWidth() / 2), anchorY, 24, image, index, 6, 1, false);
	}

	private void updateHomeMenu() {
		if (scrollX > 0) {
			scrollX -= 30;
		}
		if (isKeyPressed(4) || isKeyPressed(1)) {
			if (hoverIndex >= 1) {
				hoverIndex--;
				return;
			}
			hoverIndex = hoverCells.length - 1;
			return;
		}
		if (isKeyPressed(8) || isKeyPressed(2)) {
			if (hoverIndex <= hoverCells.length - 2) {
				hoverIndex++;
				return;
			}
			hoverIndex = 0;
			return;
		}
		if (isKeyPressed(16) || isKeyPressed(32) || isKeyPressed(128)) {
			switch (hoverCells[hoverIndex]) {

			case 0:
				showSlotMenu();
				break;
			case 1:
				openSoundSetting();
				break;
			case 2:
				openInfoPage(0, screenState);
				break;
			case 3:
				openInfoPage(1, screenState);
				break;
			case 4:
				showQuitConfirm();
				break;
			case 5:
				new Thread() {
					public final void run() {
						try {
							// 打开应用属性"GameCenterUrl"指定的地址,成功后退出游戏
							if (((MIDlet) game).platformRequest(((MIDlet) game).getAppProperty("GameCenterUrl"))) {
								((MIDlet) game).notifyDestroyed();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			}
			return;
		}

		if (isKeyPressed(64)) {
			showDialogPage(0);
		}
	}

	private void drawLabels(Graphics graphics) {
		drawScreenBackground(graphics, 0);
		graphics.setColor(0xffffff);
		for (int i = 0; i < labelCache.length; i++) {
			graphics.drawString(labelCache[i],
			      180 - (font.stringWidth(labelCache[i]) >> 1),
			      50 + i * font.getHeight(), 0);
		}
		drawBottomBar(graphics);
	}

	/** 返回键回到上一界面 */
	private void updateLabels() {
		if (isKeyPressed(64)) {
			screenState = cursorX;
		}
	}

	private void openInfoPage(int type, int last) {
		resetKeys();
		rowCursor = last;
		if (type == 0) {
			enterState(6, 4, null);
		} else {
			enterState(5, 4, null);
		}
	}

	private void drawAnimator(Graphics graphics) {
		drawBackground(graphics);
		graphics.setClip(0, 0, 360, 360);
		animator.paint(graphics);
		graphics.setClip(0, 0, 360, 360);
		graphics.setColor(0xffffff);
		drawBottomBar(graphics);// 底部状态栏
	}

	private void openSoundSetting() {
		rowCursor = screenState;
		screenState = 46;
	}

	private void drawSoundSetting(Graphics graphics) {
		drawBackground(graphics);
		GraphicsUtil.drawText(graphics, "声音:", 160, 180, 40, 0, 0xffffff);
		GraphicsUtil.drawText(graphics, actionPressed ? "开" : "关", 200, 180, 36, 0, 0xffffff);

		drawTitleBar(graphics);
		drawBottomBar(graphics);// 底部状态栏
	}

	private void updateSoundSetting() {
		if (isKeyPressed(32) || isKeyPressed(16) || isKeyPressed(4)
		      || isKeyPressed(2) || isKeyPressed(8)) {
			actionPressed = !actionPressed;
			if (actionPressed) {
				cameraFollow = true;
			} else {
				AudioManager.stopMusic();
			}
			resetKeys();
		}
		if (isKeyPressed(64)) {
			screenState = rowCursor;
			resetKeys();
		}
	}

	private static void writeSaveData(boolean option) {
		sceneCounts = null;
		sceneCounts = new int[tableSize - 1 + 12 + inventory.items.length * 4 + expTable.length + 3
		      * 17];

		// 装填存档数据
		sceneCounts[0] = Unit.player.level;
		sceneCounts[1] = bar2Value;
		sceneCounts[2] = levels[0];
		sceneCounts[3] = exps[0];
		sceneCounts[4] = levels[1];
		sceneCounts[5] = exps[1];
		sceneCounts[6] = levels[2];
		sceneCounts[7] = exps[2];
		sceneCounts[8] = levels[3];
		sceneCounts[9] = exps[3];
		sceneCounts[10] = levels[4];
		sceneCounts[11] = exps[4];
		sceneCounts[12] = coins;
		sceneCounts[13] = Unit.player.hp;
		sceneCounts[14] = bar1Value;
		sceneCounts[15] = hurtOffsets[4];
		sceneCounts[16] = mode2;
		sceneCounts[17] = experience;
		sceneCounts[21] = purchasedFlag;
		if (currentTask == null) {
			sceneCounts[18] = -1;
		} else {
			sceneCounts[18] = currentTask.code;
			sceneCounts[19] = (currentTask.hidden ? 1 : 0);
			sceneCounts[20] = (currentTask.selected ? 1 : 0);
		}
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				sceneCounts[tableSize + 0 + i * 4] = -1;
				sceneCounts[tableSize + 1 + i * 4] = -1;
				sceneCounts[tableSize + 2 + i * 4] = -1;
				sceneCounts[tableSize + 3 + i * 4] = 0;
			} else {
				sceneCounts[tableSize + 0 + i * 4] = slots[i].id;
				sceneCounts[tableSize + 1 + i * 4] = slots[i].level;
				sceneCounts[tableSize + 2 + i * 4] = slots[i].bonus;
				sceneCounts[tableSize + 3 + i * 4] = slots[i].count;
			}
		} // end for

		for (int i = 0; i < inventory.items.length; i++) {
			if (inventory.items[i] != null) {
				sceneCounts[tableSize + 6 * 2 + 0 + i * 4] = inventory.items[i].id;
				sceneCounts[tableSize + 6 * 2 + 1 + i * 4] = inventory.items[i].level;
				sceneCounts[tableSize + 6 * 2 + 2 + i * 4] = inventory.items[i].bonus;
				sceneCounts[tableSize + 6 * 2 + 3 + i * 4] = inventory.items[i].count;
			} else {
				sceneCounts[tableSize + 6 * 2 + 0 + i * 4] = -1;
				sceneCounts[tableSize + 6 * 2 + 1 + i * 4] = -1;
				sceneCounts[tableSize + 6 * 2 + 2 + i * 4] = -1;
				sceneCounts[tableSize + 6 * 2 + 3 + i * 4] = -1;
			} // end else
		} // end for

		for (int i = 0; i < expTable.length; i++) {
			sceneCounts[i + tableSize + 6 * 2 + inventory.items.length * 4] = expTable[i];
		}// end for

		saveData.fromIntArray(sceneCounts);

		if (option) {
			saveData.save();
		}
	}

	private static void readSaveData(boolean load, boolean apply) {
		readSaveData(saveData, load, apply);
	}

	private static void readSaveData(PersistentData data, boolean load, boolean apply) {

		if (load) {
			data.load();
		}
		sceneCounts = data.toIntArray();
		if (!apply) {
			return;
		}
		Unit.player.level = (byte) sceneCounts[0];
		bar2Value = sceneCounts[1];
		levels[0] = sceneCounts[2];
		exps[0] = sceneCounts[3];
		levels[1] = sceneCounts[4];
		exps[1] = sceneCounts[5];
		levels[2] = sceneCounts[6];
		exps[2] = sceneCounts[7];
		levels[3] = sceneCounts[8];
		exps[3] = sceneCounts[9];
		levels[4] = sceneCounts[10];
		exps[4] = sceneCounts[11];
		coins = sceneCounts[12];
		Unit.player.hp = sceneCounts[13];
		bar1Value = sceneCounts[14];
		hurtOffsets[4] = sceneCounts[15];
		mode2 = sceneCounts[16];
		experience = sceneCounts[17];
		purchasedFlag = sceneCounts[21];
		int code;
		if ((code = sceneCounts[18]) != -1) {
			currentTask = taskList[code].copy();
			currentTask.hidden = sceneCounts[19] == 1;
			currentTask.selected = sceneCounts[20] == 1;
		}
		for (int i = 0; i < slots.length; i++) {
			if ((sceneCounts[tableSize + 0 + i * 4]) != -1) {
				int indexNum = sceneCounts[tableSize + 0 + i * 4];
				setEquipSlot(i, itemTemplates[indexNum].copy());
				slots[i].level = (short) sceneCounts[tableSize + 1 + i * 4];
				slots[i].bonus = (short) sceneCounts[tableSize + 2 + i * 4];
				slots[i].count = (short) sceneCounts[tableSize + 3 + i * 4];
			}
		}// end for

		for (int i = 0; i < inventory.items.length; i++) {
			if (inventory.items[i] != null) {
				int indexNum = -1;
				if ((indexNum = sceneCounts[tableSize + 6 * 2 + 0 + i * 4]) == -1) {
					inventory.items[i] = new Item();// 空道具
				} else {
					inventory.items[i] = itemTemplates[indexNum].copy();
				}
				inventory.items[i].level = (short) sceneCounts[tableSize + 6 * 2 + 1 + i * 4];
				inventory.items[i].bonus = (short) sceneCounts[tableSize + 6 * 2 + 2 + i * 4];
				inventory.items[i].count = (short) sceneCounts[tableSize + 6 * 2 + 3 + i * 4];
			}
		}// end for

		for (int i = 0; i < expTable.length; i++) {
			expTable[i] = (short) sceneCounts[i + tableSize + 6 * 2 + inventory.items.length * 4];
		}// end for
	}

	private static void loadSaveNames() {
		nameList = new String[2];

		saveData = new PersistentData("ARPG1");
		readSaveData(true, false);
		if (sceneCounts != null) {
			nameList[0] = "等级" + sceneCounts[0];
		}

		sceneCounts = null;
		saveData = new PersistentData("ARPG2");
		readSaveData(true, false);
		if (sceneCounts != null) {
			nameList[1] = "等级" + sceneCounts[0];
		}
	}

	private static void showSlotMenu() {
		EquipUpgradePanel message = new EquipUpgradePanel();
		message.initTextPanel("", Graphics.HCENTER, 2, Graphics.HCENTER, 2);
		message.addItem(104);
		message.addItem(105);
		dialogStack.push(message);
	}

	private static void showSlotActions() {
		EquipUpgradePanel message = new EquipUpgradePanel();
		message.initTextPanel("", Graphics.HCENTER, 2, Graphics.HCENTER, 2);
		message.addItem(100);
		message.addItem(101);
		dialogStack.push(message);
	}

	private static void showDeleteConfirm() {
		EquipUpgradePanel message = new EquipUpgradePanel();
		message.initTextPanel("是否确认删除存档", Graphics.HCENTER, 2, Graphics.HCENTER, 2);
		message.addItem(102);
		message.addItem(103);
		dialogStack.push(message);
	}

	private static boolean drawDialogLayer(Graphics g) {
		if (!dialogStack.isEmpty()) {
			GraphicsUtil.fillAlphaRect(g, 0, 0, 360, 360, 0x88000000);
		}

		if (drawDialogs(g)) {
			return true;
		}

		return false;
	}

	private static boolean updateDialogLayer() {
		return updateTopDialog();
	}

	private static String getMenuText(int id) {
		switch (id) {
		case 100:
			return titleTexts[0];
		case 101:
			return titleTexts[1];
		case 102:
			return titleTexts[2];
		case 103:
			return titleTexts[3];
		case 104:
			if (nameList[0] != null)
				return nameList[0];
			return "空";
		case 105:
			if (nameList[1] != null)
				return nameList[1];
			return "空";
		}
		return null;
	}

	private static void onMenuSelect(int id) {
		switch (id) {
		case 100:
			if (nameList[nameIndex] != null) {
				GameCanvas.active = false;
				GameCanvas.paused = true;
				GameCanvas.fading = true;

				switch (nameIndex) {
				case 0:
					saveData = new PersistentData("ARPG1");
					saveData.load();
					break;
				case 1:
					saveData = new PersistentData("ARPG2");
					saveData.load();
					break;
				}
				dialogStack.removeAllElements();
				GameCanvas.getInstance().enterState(10, 7, null);
			} else {
				GameCanvas.active = true;
				GameCanvas.paused = false;
				GameCanvas.fading = false;

				switch (nameIndex) {
				case 0:
					saveData = new PersistentData("ARPG1");
					break;
				case 1:
					saveData = new PersistentData("ARPG2");
					break;
				}

				dialogStack.removeAllElements();
				GameCanvas.getInstance().enterState(10, 7, null);
			}
			break;
		case 101:
			showDeleteConfirm();
			break;
		case 102:
			switch (nameIndex) {
			case 0:
				saveData = new PersistentData("ARPG1");
				saveData.delete();
				break;
			case 1:
				saveData = new PersistentData("ARPG2");
				saveData.delete();
				break;
			}
			dialogStack.removeAllElements();
			loadSaveNames();
			showSlotMenu();
			break;
		case 103:
			dialogStack.pop();
			break;
		case 104:
			nameIndex = 0;
			showSlotActions();
			break;
		case 105:
			nameIndex = 1;
			showSlotActions();
			break;
		}
	}

	private void enterPauseMenu(int hovered) {
		this.hoverIndex = hovered;
		dialogStack.removeAllElements();
		hoverCells = new int[]{5, 0, 1, 2, 3, 4};
		Image image = loadImage(25);
		this.focusIndex = hoverCells.length * (image.getHeight() + 5) - 5;
		screenState = 48;
	}

	private void drawPauseMenu(Graphics g) {
		Image image = loadImage(25);
		int y = (360 - focusIndex) >> 1;
		drawPanel(g, 120, y - 10, 120, focusIndex + 20);
		for (int i = 0; i < hoverCells.length; i++) {
			if (i == hoverIndex) { // 焦点框
				drawFocusFrame(g, ((360 - image.getWidth() / 12) - 20) >> 1,
						y + i * (image.getHeight() + 5) - 3, image.getWidth() / 12 + 20,
						image.getHeight() + 6);
			}
			drawPauseItem(g, hoverCells[i], 180, y + i * (image.getHeight() + 5), (i == hoverIndex));
		}
	}

	private void updatePauseMenu() {
		if (isKeyPressed(4)) {
			if (hoverIndex >= 1) {
				hoverIndex--;
			}
		} else if (isKeyPressed(8)) {
			if (hoverIndex <= hoverCells.length - 2) {
				hoverIndex++;
			}
		} else if (isKeyPressed(16) || isKeyPressed(32) || isKeyPressed(128)) {
			if (hoverCells[hoverIndex] == 5) {
				screenState = 10;
			} else if (hoverCells[hoverIndex] == 3) {
				openInfoPage(0, screenState);
			} else if (hoverCells[hoverIndex] == 2) {
				openSoundSetting();
			} else if (hoverCells[hoverIndex] == 4) {
				showReturnMenuConfirm();
			} else if (hoverCells[hoverIndex] == 1) {
				if (counter == 2) {
					dialogStack.push(new Message("本战斗无法保存。"));
				} else {
					showSaveGameConfirm();
				}
			} else if (hoverCells[hoverIndex] == 0) {
				openItemShop();
			}
			resetKeys();
			return;
		} else {
			if (isKeyPressed(64)) {
				screenState = 10;
			}
		}
	}

	private static void drawPauseItem(Graphics g, int frameIndex, int xPos, int yPos, boolean isHovered) {
		int index = 0;
		switch (frameIndex) {
		case 0:
			index = 0;
			break;
		case 1:
			index = 1;
			break;
		case 2:
			index = 2;
			break;
		case 3:
			index = 3;
			break;
		case 4:
			index = 4;
			break;
		case 5:
			index = 5;
			break;
		}

		Image image = loadImage(25);
		// 选中时使用后6帧
		GraphicsUtil.drawFrame(g, xPos - (image.getWidth() / 24), yPos, 20, image,
		      (isHovered) ? (index + 6) : index, 12, 0, false);
	}
}
