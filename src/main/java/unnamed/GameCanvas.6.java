package unnamed;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static Font smallFont = Font.getFont(0, 0, 8);
	public static Font font = GameCanvas.smallFont;
	public static final int chineseCharWidth = GameCanvas.font.charWidth('\u4e2d');
	public static boolean paused;
	public static int currentScene;
	public static Unit[] sprites;
	public static int actorCount;
	public static final short[] expTable;
	public static int viewX;
	public static int viewY;
	public static short[][][] mapLayers;
	public static short[] mapData;
	public static boolean animating;
	public static int frame;
	public static Unit currentSprite;
	public static Unit activeActor;
	public static int screenState;
	public static boolean dialogPending;
	public static boolean dialogVisible;
	public static int cursorIndex;
	public static byte animRepeat;
	public static boolean animDone;
	public static int animDx;
	public static final byte[] animSeqA;
	public static Task[] taskList;
	public static short[] shortBuffer;
	public static int rangeStart;
	public static int rangeEnd;
	public static boolean battleStarted;
	public static Image[] images;
	public static final int bottomHeight;
	public static final int bottomY;
	private static String[] textLines;
	public static boolean textBoxActive;
	private static String fullText;
	private static int textX;
	private static int textY;
	private static int lineWidth;
	private static int textPos;
	private static int linesPerPage;
	private static int lineCount;
	private static int pageStart;
	public static Vector lineBuffer;
	public static String speakerName;
	public static int portraitId;
	public static int revealLimit;
	public static int revealWidth;
	public static StringBuffer lineBuilder;
	public static Vector highlightBuffer;
	public static int highlightLine;
	public static int highlightPixel;
	public static int highlightStart;
	public static int highlightEnd;
	public static boolean inHighlight;
	public static boolean highlightWrapped;
	public static int[][] highlights;
	public static int[][] charColors;
	public static int noticeHeight;
	public static int lineSpacing;
	public static int noticeY;
	public static int noticeMode;
	public static String[] noticeLines;
	public static int noticeTimer;
	public static boolean noticeActive;
	public static int noticeTick;
	public static Task currentTask;
	public static boolean tipActive;
	public static int tipMode;
	public static int tipAlign;
	public static int tipTimer;
	public static boolean tipCentered;
	public static short tipDuration;
	public static int menuTab;
	public static boolean menuTabFocused;
	public static int menuWidth;
	public static int menuHeight;
	public static int menuX;
	public static int menuY;
	public static final String[] menuTabTitles;
	public static int tabBarX;
	public static int tabBarY;
	public static int levelUpTimer;
	public static int gold;
	public static int experience;
	public static int nextLevelExp;
	public static Effect menuEffect;
	public static Stack menuStack;
	public static boolean doubleExp;

	// Splits the pending text into lines of the given pixel width; '\u2227' and '\u2228' mark a
	// highlighted span and '^' forces a line break. Returns true once the whole text has been laid out.
	private static boolean layoutText(int width) {
		if (fullText == null) {
			return true;
		}
		boolean finished = false;
		GameCanvas.lineWidth = width;
		lineBuffer.removeAllElements();
		highlightBuffer.removeAllElements();
		inHighlight = false;
		highlightWrapped = false;
		lineBuilder.delete(0, lineBuilder.length());
		if (GameCanvas.textPos >= fullText.length() - 1) {
			finished = true;
		}
		int pos = GameCanvas.textPos;
		while (pos < fullText.length()) {
			char ch;
			if ((ch = fullText.charAt(pos)) == '\u2227' && !inHighlight) {
				inHighlight = true;
				highlightLine = lineBuffer.size();
				highlightPixel = font.stringWidth(lineBuilder.toString());
				highlightStart = lineBuilder.length();
			} else if (ch == '\u2228' && inHighlight) {
				inHighlight = false;
				if (highlightWrapped) {}
				highlightEnd = lineBuilder.length();
				highlightBuffer.addElement(new int[]{highlightLine, highlightPixel, highlightStart, highlightEnd});
				if (pos >= fullText.length() - 1
						&& (lineBuilder.length() * chineseCharWidth > width - font.charWidth('\u6c49') || pos == fullText.length() - 1 || ch == '^')) {
					lineBuffer.addElement(lineBuilder.toString());
					if (inHighlight) {
						highlightWrapped = true;
						highlightEnd = lineBuilder.length();
						highlightBuffer.addElement(new int[]{highlightLine, highlightPixel, highlightStart, highlightEnd});
						highlightLine = lineBuffer.size();
						highlightPixel = 0;
						highlightStart = 0;
					}
					lineBuilder.delete(0, lineBuilder.length());
				}
			} else {
				if (ch != '^') {
					lineBuilder.append(ch);
				}
				if (lineBuilder.length() * chineseCharWidth > width - font.charWidth('\u6c49') || pos == fullText.length() - 1 || ch == '^') {
					lineBuffer.addElement(lineBuilder.toString());
					if (inHighlight) {
						highlightWrapped = true;
						highlightEnd = lineBuilder.length();
						highlightBuffer.addElement(new int[]{highlightLine, highlightPixel, highlightStart, highlightEnd});
						highlightLine = lineBuffer.size();
						highlightPixel = 0;
						highlightStart = 0;
					}
					lineBuilder.delete(0, lineBuilder.length());
				}
			}
			pos++;
			GameCanvas.textPos++;
		}
		GameCanvas.textPos++;
		textLines = null;
		textLines = new String[lineBuffer.size()];
		for (int i = 0; i < textLines.length; i++) {
			textLines[i] = (String) lineBuffer.elementAt(i);
		}
		highlights = (int[][]) null;
		highlights = new int[highlightBuffer.size()][];
		for (int i = 0; i < highlights.length; i++) {
			highlights[i] = (int[]) highlightBuffer.elementAt(i);
		}
		lineCount = textLines.length;
		revealWidth = -20;
		revealLimit = lineBuffer.size() * GameCanvas.lineWidth;
		charColors = new int[textLines.length][];
		for (int i = 0; i < charColors.length; i++) {
			charColors[i] = new int[textLines[i].length()];
		}
		for (int i = 0; i < highlights.length; i++) {
			int start = highlights[i][2];
			int end = highlights[i][3];
			for (int j = start; j < end; j++) {
				charColors[highlights[i][0]][j] = 16711680;
			}
		}
		return finished;
	}

	private static void drawDialog(Graphics graphics) {
		int x = GameCanvas.textX;
		int y = GameCanvas.textY;
		if (revealWidth <= revealLimit) {
			revealWidth += 20;
		}
		if (portraitId != -1) {
			graphics.drawImage(getImage(portraitId), 360, 320, 40);
		}
		drawFrame(graphics, 0, bottomY, 360, bottomHeight);
		int stringWidth = font.stringWidth(speakerName);
		drawFrame(graphics, 0, bottomY - font.getHeight() - 10, stringWidth + 26, font.getHeight() + 10);
		graphics.setColor(0);
		graphics.drawString(speakerName, 0 + (stringWidth + 26) / 2, bottomY - font.getHeight() - 5, 17);
		for (int line = GameCanvas.pageStart; line < GameCanvas.pageStart + linesPerPage; line++) {
			if (line >= textLines.length) {
				return;
			}
			graphics.setClip(x, y + line % linesPerPage * (font.getHeight() + 1), revealWidth - line * lineWidth, font.getHeight() + 1);
			drawColoredLine(graphics, textLines[line], charColors[line], x, y + line % linesPerPage * (font.getHeight() + 1));
		}
	}

	private static void drawColoredLine(Graphics graphics, String text, int[] colors, int x, int y) {
		int color = -1;
		for (int i = 0; i < text.length(); i++) {
			if (color != colors[i]) {
				color = colors[i];
				graphics.setColor(color);
			}
			graphics.drawChar(text.charAt(i), x + i * chineseCharWidth, y, 20);
		}
	}

	private static void updateDialog() {
		if (isKeyPressed(16)) {
			advanceDialog();
		}
	}

	// First press reveals the whole page, the next one turns to the following page.
	private static void advanceDialog() {
		if (revealWidth <= revealLimit) {
			revealWidth = revealLimit + 1;
			return;
		}
		pageStart += linesPerPage;
		if (pageStart >= lineCount) {
			textBoxActive = false;
		}
	}

	private static String[] wrapText(Font font, String text, int width) {
		Object previous = null;
		lineBuffer.removeAllElements();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			line = new StringBuffer().append(line).append(text.substring(i, i + 1)).toString();
			if (text.charAt(i) == '^' || text.charAt(i) == '\n' || font.stringWidth(line) > width - font.charWidth('\u6c49')
					|| i == text.length() - 1) {
				if (text.charAt(i) == '\n' || text.charAt(i) == '^') {
					line = line.substring(0, line.length() - 1);
				}
				lineBuffer.addElement(line);
				line = "";
			}
		}
		String[] lines = new String[lineBuffer.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = (String) lineBuffer.elementAt(i);
		}
		noticeHeight = (font.getHeight() + lineSpacing) * lines.length - lineSpacing;
		return lines;
	}

	private static void drawNoticeLines(Graphics graphics, int x, int y) {
		for (int i = 0; i < noticeLines.length; i++) {
			graphics.drawString(noticeLines[i], x, y + i * (font.getHeight() + lineSpacing), 20);
		}
	}

	private static void showNotice(int mode, String text) {
		noticeActive = true;
		noticeTick = 0;
		noticeLines = wrapText(font, text, 340);
		GameCanvas.noticeMode = mode;
		noticeTimer = 0;
		switch (mode) {
			case 0:
				noticeY = 360 - noticeHeight >> 1;
				return;
			case 1:
				noticeY = font.getHeight() + 360;
				break;
			default:
				break;
		}
	}

	private static void drawNotice(Graphics graphics) {
		drawDimmedBackground(graphics);
		graphics.setColor(8273245);
		drawNoticeLines(graphics, 10, noticeY);
	}

	private static void updateNotice() {
		switch (noticeMode) {
			case 0:
				if (noticeTimer++ > 30) {
					noticeActive = false;
					return;
				}
				break;
			case 1:
				// scrolls up from below the screen to the centre, then waits
				if (noticeY > 360 - noticeHeight >> 1) {
					noticeY -= 10;
					return;
				}
				noticeY = 360 - noticeHeight >> 1;
				if (noticeTimer++ > 30) {
					noticeActive = false;
				}
				break;
			default:
				break;
		}
	}

	private static void startTask(int index) {
		System.err.println(new StringBuffer().append("\u5f00\u542f\u4efb\u52a1\uff1a").append(index).toString());
		currentTask = taskList[index].copy();
		currentTask.active = true;
	}

	private static void finishTask() {
		if (currentTask == null) {
			return;
		}
		currentTask.finished = true;
		currentTask.active = false;
	}

	public static void showTip(String text, int width, int mode, int align, boolean centered) {
		GameCanvas.tipCentered = centered;
		textX = 20;
		GameCanvas.tipMode = mode;
		if (mode != 2) {
			tipActive = true;
		}
		GameCanvas.tipAlign = align;
		GameCanvas.fullText = text;
		textPos = 0;
		tipTimer = 0;
		layoutText(320);
		tipDuration = 0;
		for (int i = 0; i < textLines.length; i++) {
			for (int j = 0; j < textLines[i].length(); j++) {
				tipDuration++;
			}
		}
		tipDuration = (short) (tipDuration * 8 / 5);
		if (tipDuration < 24) {
			tipDuration = 24;
		}
	}

	public static void drawTip(Graphics graphics) {
		int x = GameCanvas.textX;
		int top = 50;
		int height = textLines.length * (font.getHeight() + 1);
		switch (tipAlign) {
			case 0:
				top = 360 - height >> 1;
				break;
			case 1:
				top = 40;
				break;
			case 2:
				top = 320 - height;
				break;
			default:
				break;
		}
		if (revealWidth <= revealLimit) {
			revealWidth += 20;
		}
		drawFrame(graphics, GameCanvas.textX - 11, top - 5, lineWidth + 22, height + 10);
		for (int i = 0; i < textLines.length; i++) {
			if (textLines.length == 1 || tipCentered) {
				x = 360 - chineseCharWidth * textLines[i].length() >> 1;
			}
			graphics.setClip(x, top + i * (font.getHeight() + 1), revealWidth - i * lineWidth, font.getHeight() + 1);
			drawColoredLine(graphics, textLines[i], charColors[i], x, top + i * (font.getHeight() + 1));
		}
	}

	private static void updateTip() {
		tipTimer++;
		switch (tipMode) {
			case 0:
				if (tipTimer > tipDuration) {
					tipActive = false;
					return;
				}
				break;
			case 1:
				if (tipTimer > tipDuration) {
					tipActive = false;
				}
				break;
			default:
				break;
		}
		revealWidth = revealLimit + 1;
	}

	private static void drawFancyFrame(Graphics graphics, int x, int y, int w, int h) {
		graphics.setClip(0, 0, 360, 360);
		Image image;
		int width = (image = getImage(40)).getWidth();
		int height = image.getHeight();
		int cornerWidth = width >> 2;
		if (h < image.getHeight() * 2) {
			return;
		}
		int outerColor = 5061168;
		int middleColor = 11040823;
		int innerColor = 16773046;
		graphics.setColor(16767884);
		graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
		graphics.setColor(outerColor);
		graphics.fillRect(x + cornerWidth, y, w - cornerWidth * 2, 3);
		graphics.fillRect(x + cornerWidth, y + h - 3, w - cornerWidth * 2, 3);
		graphics.fillRect(x, y + height, 3, h - height * 2);
		graphics.fillRect(x + w - 3, y + height, 3, h - height * 2);
		graphics.setColor(middleColor);
		graphics.fillRect(x + cornerWidth, y + 3, w - cornerWidth * 2, 2);
		graphics.fillRect(x + cornerWidth, y + h - 2 - 3, w - cornerWidth * 2, 2);
		graphics.fillRect(x + 3, y + height, 2, h - height * 2);
		graphics.fillRect(x + w - 2 - 3, y + height, 2, h - height * 2);
		graphics.setColor(innerColor);
		graphics.fillRect(x + cornerWidth, y + 5, w - cornerWidth * 2, 2);
		graphics.fillRect(x + cornerWidth, y + h - 2 - 5, w - cornerWidth * 2, 2);
		graphics.fillRect(x + 5, y + height, 2, h - height * 2);
		graphics.fillRect(x + w - 2 - 5, y + height, 2, h - height * 2);
		drawImageRegion(graphics, image, 0, 0, cornerWidth, height, 0, x, y, 20);
		drawImageRegion(graphics, image, 0 + cornerWidth, 0, cornerWidth, height, 0, x + w, y, 24);
		drawImageRegion(graphics, image, 0 + cornerWidth * 2, 0, cornerWidth, height, 0, x, y + h, 36);
		drawImageRegion(graphics, image, 0 + cornerWidth * 3, 0, cornerWidth, height, 0, x + w, y + h, 40);
	}

	public static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
		graphics.setClip(0, 0, 360, 360);
		Image image = getImage(38);
		graphics.setColor(16767884);
		graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
		drawImageRegion(graphics, image, 0, 0, 10, 11, 0, x, y, 20);
		drawImageRegion(graphics, image, 0, 0, 10, 11, 2, x + w, y, 24);
		drawImageRegion(graphics, image, 0, 0, 10, 11, 1, x, y + h, 36);
		drawImageRegion(graphics, image, 0, 0, 10, 11, 3, x + w, y + h, 40);
		graphics.setColor(0);
		graphics.drawLine(x + 10, y, x + w - 10, y);
		graphics.drawLine(x + 10, y + 2, x + w - 10, y + 2);
		graphics.drawLine(x + 10, y + h - 1, x + w - 10, y + h - 1);
		graphics.drawLine(x + 10, y + h - 1 - 2, x + w - 10, y + h - 1 - 2);
		graphics.drawLine(x, y + 11, x, y + h - 11);
		graphics.drawLine(x + 3, y + 11, x + 3, y + h - 11);
		graphics.drawLine(x + w - 1, y + 11, x + w - 1, y + h - 11);
		graphics.drawLine(x + w - 1 - 3, y + 11, x + w - 1 - 3, y + h - 11);
		graphics.setColor(16445705);
		graphics.fillRect(x + 10, y + 1, w - 20, 1);
		graphics.fillRect(x + 10, y + h - 2, w - 20, 1);
		graphics.fillRect(x + 1, y + 11, 2, h - 22);
		graphics.fillRect(x - 2 - 1 + w, y + 11, 2, h - 22);
	}

	private static void refreshMenu() {
		setTitle(menuTabTitles[menuTab]);
		menuTabFocused = false;
	}

	private static void openMenu() {
		screenState = 41;
		menuTabFocused = false;
		refreshHeroStats();
		resetQuestTab();
		resetSystemTab();
		resetItemTab();
		menuStack.removeAllElements();
		if (menuEffect == null) {
			menuEffect = new Effect();
		}
		setTitle(menuTabTitles[menuTab]);
	}

	private static void drawMenu(Graphics graphics) {
		drawFancyFrame(graphics, menuX, menuY, menuWidth, menuHeight);
		drawTabBar(graphics, tabBarX, tabBarY);
		switch (menuTab) {
			case 0:
				drawStatusTab(graphics);
				break;
			case 1:
				drawEquipTab(graphics);
				break;
			case 2:
				drawItemTab(graphics);
				break;
			case 3:
				drawQuestTab(graphics);
				break;
			case 4:
				drawSystemTab(graphics);
				break;
			default:
				break;
		}
		drawPopup(graphics);
	}

	private static void updateMenu() {
		if (updatePopup()) {
			return;
		}
		switch (menuTab) {
			case 3:
				updateQuestTab();
				break;
			default:
				break;
		}
		if (!menuTabFocused) {
			if (!isKeyPressed(1) && !isKeyRepeated(1)) {
				if (!isKeyPressed(2) && !isKeyRepeated(2)) {
					if (isKeyPressed(8)) {
						switch (menuTab) {
							case 1:
								menuTabFocused = true;
								enterEquipTab();
								break;
							case 2:
								menuTabFocused = true;
								enterItemTab();
								break;
							case 4:
								menuTabFocused = true;
								enterSystemTab();
								break;
							default:
								break;
						}
					} else if (isKeyPressed(64)) {
						screenState = 10;
					}
				} else {
					menuTab++;
					if (menuTab > 4) {
						menuTab = 0;
					}
					setTitle(menuTabTitles[menuTab]);
				}
			} else {
				menuTab--;
				if (menuTab < 0) {
					menuTab = 4;
				}
				setTitle(menuTabTitles[menuTab]);
			}
			menuEffect.update();
			return;
		}
		switch (menuTab) {
			case 0:
				return;
			case 1:
				updateEquipTab();
				return;
			case 2:
				updateItemTab();
				return;
			case 3:
				updateQuestTab();
				return;
			case 4:
				updateSystemTab();
				break;
			default:
				break;
		}
	}

	// The selected tab is drawn last so that it overlaps its neighbours.
	private static void drawTabBar(Graphics graphics, int x, int y) {
		Image image;
		int iconWidth = (image = getImage(52)).getWidth() / 10;
		graphics.setColor(10975288);
		graphics.fillRect(x, y, menuWidth - 6, image.getHeight());
		for (int tab = 0; tab < 5; tab++) {
			if (tab != GameCanvas.menuTab) {
				drawTabIcon(graphics, x + (iconWidth - 5) * tab, y, image, tab, tab == GameCanvas.menuTab);
			}
		}
		int selected = GameCanvas.menuTab;
		drawTabIcon(graphics, x + (iconWidth - 5) * selected, y, image, selected, selected == GameCanvas.menuTab);
	}

	private static void drawTabIcon(Graphics graphics, int x, int y, Image image, int tab, boolean selected) {
		Util.drawFrame(graphics, x, y, 20, image, tab + (selected ? 5 : 0), 10, 0, false);
	}

	private static void refreshHeroStats() {
		Unit.hero.recalculate();
	}

	private static void updateNextLevelExp() {
		String formula;
		nextLevelExp = Expression.evaluate(formula = Util.replace("Lv", new StringBuffer().append("").append(Unit.hero.level).toString(), "5*Lv*(Lv+3)/2"));
	}

	private static void addGold(int amount) {
		gold += amount;
		if (gold > 99999999) {
			gold = 99999999;
		}
	}

	public static boolean addExperience(int amount) {
		if (doubleExp) {
			amount *= 2;
		}
		if (Unit.hero.level >= 99) {
			return false;
		}
		experience += amount;
		if (experience >= nextLevelExp) {
			experience = 0;
			Unit.hero.level++;
			Unit.hero.recalculate();
			updateNextLevelExp();
			Unit.hero.hp = Unit.hero.maxHp;
			levelUpTimer = 100;
			Unit.spawnEffect(5, Unit.hero.x, Unit.hero.y);
			showTip("\u7b49\u7ea7\u63d0\u5347", 330, 1, 2, false);
			return true;
		}
		return false;
	}
}
