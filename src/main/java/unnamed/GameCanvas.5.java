package unnamed;

import game.Main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static Font defaultFont = Font.getFont(0, 0, 8);
    public static Font font = GameCanvas.defaultFont;
    public static final int charWidth = GameCanvas.font.charWidth('中');
    public static final int lineHeight;
    public static Main game;
    public static boolean running;
    public static boolean paused;
    public static boolean fading;
    public static boolean soundOn;
    public static int gameState;
    public static int previousState;
    public static int nextState;
    public static int stateTimer;
    public static int[] stateParams;
    public static int frameCount;
    public static final short[] expTable;
    public static int x;
    public static int y;
    public static short[][][] mapLayers;
    public static short[] mapData;
    public static boolean mapLoaded;
    public static boolean scrolling;
    public static int mapWidth;
    public static int mapHeight;
    public static boolean busy;
    public int frameStep = 1;
    public static boolean menuOpen;
    public static boolean dialogOpen;
    public static int scrollX;
    public static int scrollY;
    public static int scrollSpeed;
    public static int tileWidth;
    public static int panelX;
    public static int count;
    public static byte[][][] byteGrid;
    public static Image[] animImages;
    public static Animation2[] animations;
    public static final Object[] emptyLock;
    public static Unit[] allActors;
    public static Unit[] shopItems;
    public static int drawCount;
    public static int allCount;
    public static int screenBottom;
    public static int poolTop;
    public static int pooledCount;
    public static byte[] byteData;
    public static int entryCount;
    public static int keysHeld;
    public static int keysPressed;
    public static int keysReleased;
    public static int keysDoubleTapped;
    public static int lastTapKeys;
    public static int tapTimer;
    public static int currentKeys;
    public static int[] keyState;
    public static int queueTail;
    public static int queueHead;
    public static int repeatDelay;
    public static int pushX;
    public static int pushY;
    public static int centerX;
    public static int centerY;
    public static int overlayFrames;
    public static boolean fadeActive;
    public static int fadeIndex;
    public static int fadeCycle;
    public static int fadeCycles;
    public static int[] fadeColors;
    public static final int bottomHeight;
    public static final int bottomY;
    public static boolean cutscene;
    private static String pageText;
    private static int popupX;
    private static int popupY;
    private static int pageStart;
    private static int linesPerPage;
    private static int firstLine;
    public static String promptTitle;
    public static int iconId;
    public static boolean promptClosed;

    private static void loadAnimImage(int i, boolean flag) {
        if (animImages == null) {
            animImages = new Image[Resources.imageNames.length];
        }
        Animation2 anim;
        if (((anim = animations[i]).flags & 1) == 0) {
            for (int j = 0; j < anim.frameIds.length; j++) {
                int k;
                if (animImages[k = anim.frameIds[j]] != null) {
                    continue;
                }
                if (flag) {
                    DataInputStream stream = null;
                    int l;
                    try {
                        byte[] data = new byte[l = (stream = openAnimStream("/ai.bin", k)).readUnsignedShort()];
                        stream.read(data);
                        animImages[k] = Image.createImage(data, 0, l);
                    } catch (Exception ignored) {
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                                byteData = null;
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else {
                    try {
                        animImages[k] = Image.createImage("/" + Resources.imageNames[k]);
                    } catch (Exception e) {
                        logError("   error animation image");
                    }
                }
            }
            for (int j = 0; j < allCount; j++) {
                if (allActors[j] == null || allActors[j].animation == null || allActors[j].type != i) {
                    continue;
                }
                allActors[j].animImages = new Image[anim.frameIds.length];
                for (int k = 0; k < anim.frameIds.length; k++) {
                    allActors[j].animImages[k] = animImages[anim.frameIds[k]];
                }
            }
        }
    }

    public static Image getImage(int j) {
        if (emptyLock[j] == null) {
            if (Config.debug && !busy) {
                System.err.println("Image should be load in loading: " + ResourcePaths.paths[j]);
            }
            try {
                emptyLock[j] = Image.createImage(ResourcePaths.paths[j]);
            } catch (IOException e) {
                logError("!!! " + ResourcePaths.paths[j]);
            }
        }
        return (Image) emptyLock[j];
    }

    public static void releaseImage(int i) {
        emptyLock[i] = null;
    }

    private static void resetActors() {
        drawCount = 0;
        allCount = 0;
        for (int i = 0; i < screenBottom; i++) {
            allActors[i].reset2();
            allActors[i].animImages = null;
            allActors[i].unitIndex = -1;
        }
    }

    private static void initActors() {
        drawCount = 0;
        allCount = 0;
        allActors = new Unit[screenBottom];
        shopItems = new Unit[screenBottom];
        for (int i = 0; i < screenBottom; i++) {
            allActors[i] = new Unit();
            allActors[i].unitIndex = -1;
        }
        poolTop = screenBottom;
        pooledCount = 0;
    }

    private static Unit allocActor(int i, int j, boolean flag) {
        getAnimation(i);
        loadAnimImage(i, true);
        Unit unit;
        if (flag) {
            if (allCount + pooledCount >= screenBottom - 2) {
                return null;
            }
            poolTop--;
            (unit = allActors[poolTop].spawn(poolTop, i, j)).initType();
            pooledCount++;
        } else {
            (unit = new Unit()).spawn(poolTop, i, j);
        }
        return unit;
    }

    public static Unit createActor(int i, int j) {
        return allocActor(i, j, true);
    }

    private static void swapActors(Unit[] units, int i, int j) {
        Unit temp;
        temp = units[j];
        units[j] = units[i];
        units[i] = temp;
    }

    public static Unit getActor(int i) {
        return findActor(i);
    }

    public static Unit findActor(int i) {
        for (int j = 0; j < allActors.length; j++) {
            if (i == allActors[j].teamId) {
                return allActors[j];
            }
        }
        return null;
    }

    private static void removeActor(int i) {
        if (i < count) {
            int j = i;
            allActors[i].reset2();
            allActors[i].unitIndex = j;
            allActors[i].setFlag(28, true);
            return;
        }
        for (int j = i; j < allCount && i < allCount; j++) {
            if (allActors[j].unitIndex <= -1) {
                continue;
            }
            allActors[j + 1].unitIndex--;
            allActors[j].unitIndex = -1;
            allActors[j].reset2();
            Unit temp = allActors[j + 1];
            allActors[j + 1] = allActors[j];
            allActors[j] = temp;
        }
        allCount--;
    }

    private static void collectActor(int i) {
        Unit unit;
        if ((unit = allActors[i]).unitIndex <= -1
                || unit.hasFlag(80) || unit.animation == null
                || (unit.animation.flags & 1) != 0) {
            return;
        }
        shopItems[drawCount] = unit;
        drawCount++;
    }

    private static void logError(String s) {
        System.out.println(s);
    }

    public static final DataInputStream openResource(String s) {
        return new DataInputStream(s.getClass().getResourceAsStream(s));
    }

    // The file starts with a table of 6-byte entries: a 4-byte end offset and a 2-byte alias index.
    private static DataInputStream openAnimStream(String s, int i) throws Exception {
        DataInputStream stream;
        entryCount = (stream = new DataInputStream(s.getClass().getResourceAsStream(s))).readUnsignedShort();
        byteData = new byte[entryCount * 6];
        stream.readFully(byteData, 0, entryCount * 6);
        int offset;
        short alias;
        if ((alias = (short) readInt(byteData, i * 6 + 4, 2)) == -1) {
            offset = i > 0 ? readInt(byteData, (i - 1) * 6, 4) : 0;
            for (int k = i - 1; offset == -1; offset = readInt(byteData, k * 6, 4)) {
                k--;
            }
        } else {
            offset = alias > 0 ? readInt(byteData, (alias - 1) * 6, 4) : 0;
            for (int j = alias - 1; offset == -1; offset = readInt(byteData, j * 6, 4)) {
                j--;
            }
        }
        stream.skip(offset);
        return stream;
    }

    private static int getEntrySize(int i) {
        int j = 0;
        if (i > 0) {
            j = readInt(byteData, (i - 1) * 6, 4);
        }
        return readInt(byteData, i * 6, 4) - j;
    }

    public static final int readInt(byte[] data, int i, int j) {
        int k = 0;
        for (int l = 0; l < j; l++) {
            k = k << 8 | data[i + l] & 0xFF;
        }
        return k;
    }

    public static short readShort(byte[] data, int i) {
        return (short) ((data[i] << 8) + (data[i + 1] & 0xFF));
    }

    public static byte readByte(byte[] data, int i) {
        return data[i];
    }

    private static byte[] copyBytes(byte[] src, int offset, byte[] dst) {
        System.arraycopy(src, offset, dst, 0, dst.length);
        return dst;
    }

    public static void clearInput() {
        keysReleased |= keysPressed;
        lastTapKeys = 0;
        keysDoubleTapped = 0;
        keysPressed = 0;
        keysHeld = 0;
        tapTimer = 0;
        currentKeys = 0;

        for (int i = 0; i < 32; i++) {
            keyState[i] = 0;
        }

        queueHead = 0;
        queueTail = 0;
    }

    // Ring buffer of 32 key states
    private static boolean queueKey(int key) {
        if ((queueTail + 1) % 32 == queueHead) return false;

        keyState[queueTail] = key;
        queueTail = (queueTail + 1) % 32;
        return true;
    }

    private static int popKey() {
        if (queueTail == queueHead) return currentKeys;

        int key = keyState[queueHead];
        queueHead = (queueHead + 1) % 32;
        return key;
    }

    private static void updateInput() {
        if (repeatDelay <= 0) {
            repeatDelay = 2;
        } else if (repeatDelay > 0) {
            repeatDelay--;
        }

        int keys = popKey();
        keysPressed = ~keysHeld & keys;
        keysReleased = keysHeld & ~keys;
        keysHeld = keys;

        tapTimer++;
        if (keysPressed != 0) {
            if (lastTapKeys != 0 && tapTimer < 4 && lastTapKeys == keysPressed) {
                keysDoubleTapped = keysPressed;
                lastTapKeys = 0;
            } else {
                tapTimer = 0;
                keysDoubleTapped = 0;
                lastTapKeys = keysPressed;
            }
        } else if (keysDoubleTapped != 0) {
            keysDoubleTapped = 0;
        }
    }

    private static boolean isRepeating(int i) {
        return (keysHeld & i) != 0 && repeatDelay <= 0;
    }

    public static boolean isHeld(int i) {
        return (keysHeld & i) != 0;
    }

    public static boolean isAnyPressed() {
        return keysPressed != 0;
    }

    public static boolean isPressed(int i) {
        return (keysPressed & i) != 0;
    }

    public final void keyPressed(int key) {
        repeatDelay = 10;
        pressKey(mapKeyCode(key));
    }

    public final void keyReleased(int key) {
        releaseKey(mapKeyCode(key));
    }

    private static void pressKey(int key) {
        currentKeys |= key;
        queueKey(currentKeys);
    }

    private static void releaseKey(int key) {
        currentKeys &= ~key;
        queueKey(currentKeys);
    }

    private int mapKeyCode(int key) {
        switch (key) {
            case 48:
                return 65536;
            case 49:
                return 4096;
            case 51:
                return 8192;
            case 55:
                return 16384;
            case 57:
                return 32768;
            case 42:
                return 524288;
            case 35:
                return 1048576;
            default:
                try {
                    switch (getGameAction(key)) {
                        case UP -> {
                            return 4;
                        }
                        case DOWN -> {
                            return 8;
                        }
                        case LEFT -> {
                            return 1;
                        }
                        case RIGHT -> {
                            return 2;
                        }
                        case FIRE -> {
                            return 16;
                        }
                    }
                } catch (Exception ignored) {
                }
                return switch (Math.abs(key)) {
                    case 5, 20 -> 16;
                    case 6, 22 -> 32;
                    case 7, 21 -> 64;
                    default -> 0;
                };
        }
    }

    public static void drawImageRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        int offset = transformFlags(anchor, transform, width, height);
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x - ((short) (offset >> 16) & 65535), y - (short) (offset & 65535), 20);
    }

    private static void drawTileFrame(Graphics graphics, int frame, Image image, int x, int y, int transform, int anchor, int frameWidth, int frameHeight) {
        if (frame == -1) {
            return;
        }
        int columns = image.getWidth() / frameWidth;
        drawImageRegion(graphics, image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }

    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 360, 360);
    }

    // Returns the anchor offset packed as (x << 16 | y)
    private static int transformFlags(int i, int j, int k, int l) {
        int i1 = 0;
        int j1 = 0;
        if ((j & 4) != 0) {
            int k1 = k;
            k = l;
            l = k1;
        }
        if ((i & 64) != 0) {
            throw new IllegalArgumentException();
        }
        if ((i & 1) != 0) {
            i1 = k >> 1;
        } else if ((i & 8) != 0) {
            i1 = k;
        }
        if ((i & 2) != 0) {
            j1 = l >> 1;
        } else if ((i & 32) != 0) {
            j1 = l;
        }
        return i1 << 16 | j1;
    }

    private static void drawRightSoftKey(Graphics graphics) {
        drawTileFrame(graphics, 1, getImage(28), 342, 342, 0, 20, 18, 18);
    }

    private static void drawLeftSoftKey(Graphics graphics) {
        drawTileFrame(graphics, 0, getImage(28), 0, 342, 0, 20, 18, 18);
    }

    private static void drawLeftSoftKeyAlt(Graphics graphics) {
        drawTileFrame(graphics, 3, getImage(28), 0, 342, 0, 20, 18, 18);
    }

    private static void drawRightSoftKeyAlt(Graphics graphics) {
        drawTileFrame(graphics, 2, getImage(28), 342, 342, 0, 20, 18, 18);
    }

    private static void drawRightSoftKeyExtra(Graphics graphics) {
        drawTileFrame(graphics, 4, getImage(28), 342, 342, 0, 20, 18, 18);
    }

    private static void drawSoundPrompt(Graphics graphics) {
        GraphicsUtil.drawOutlinedString(graphics, "是否开启声音？", 180, 180, 33, 16777215, 0);
        graphics.setColor(16711680);
        graphics.drawString("（关闭声音游戏运行会更流畅）", 180, 180 + graphics.getFont().getHeight() + 1, 33);
    }

    public static int relativeX(int i) {
        return i - getCameraX();
    }

    public static int relativeY(int i) {
        return i - getCameraY();
    }

    public static int relativeYAlt(int i) {
        return i - getCameraY();
    }

    public static int scanEdge(int fixed, int start, int end, int step, Unit tracker) {
        int maxDistance = -1;

        if (fixed == end) {
            if (start > step) {
                int temp = start;
                start = step;
                step = temp;
            }

            for (int pos = start; ; pos += panelX) {
                int atEnd = 0;
                if (pos >= step) {
                    atEnd = 1;
                    pos = step;
                }

                int distance = Unit.scaledDistance(fixed, pos);
                if (distance > maxDistance) {
                    maxDistance = distance;
                }

                if (atEnd != 0) {
                    if (tracker != null) {
                        if (!Unit.isZero(Unit.scaledDistance(fixed, start))) {
                            if (Unit.isZero(distance = Unit.scaledDistance(fixed, start + 15))) {
                                pushX = 0;
                                pushY = 3;
                            }
                        } else if (!Unit.isZero(Unit.scaledDistance(fixed, step))) {
                            if (Unit.isZero(distance = Unit.scaledDistance(fixed, step - 15))) {
                                pushX = 0;
                                pushY = -3;
                            }
                        } else {
                            pushX = 0;
                            pushY = 0;
                        }
                    }

                    return maxDistance;
                }
            }
        } else {
            if (fixed > end) {
                int temp = fixed;
                fixed = end;
                end = temp;
            }

            for (int pos = fixed; ; pos += tileWidth) {
                int atEnd = 0;
                if (pos >= end) {
                    atEnd = 1;
                    pos = end;
                }

                int distance = Unit.scaledDistance(pos, start);
                if (distance > maxDistance) {
                    maxDistance = distance;
                }

                if (atEnd != 0) {
                    if (tracker != null) {
                        if (!Unit.isZero(Unit.scaledDistance(fixed, start))) {
                            if (Unit.isZero(distance = Unit.scaledDistance(fixed + 15, start))) {
                                pushX = 3;
                                pushY = 0;
                            }
                        } else if (!Unit.isZero(Unit.scaledDistance(end, start))) {
                            if (Unit.isZero(distance = Unit.scaledDistance(end - 15, start))) {
                                pushX = -3;
                                pushY = 0;
                            }
                        } else {
                            pushX = 0;
                            pushY = 0;
                        }
                    }

                    return maxDistance;
                }
            }
        }
    }

    private static void sortByX(Unit[] units, int low, int high) {
        int i = low;
        int j = high;
        int pivotValue = units[(low + high) / 2].x + units[(low + high) / 2].width;

        while (i <= j) {
            while (units[i].x + units[i].width < pivotValue && i < high) {
                i++;
            }
            while (units[j].x + units[j].width > pivotValue && j > low) {
                j--;
            }
            if (i <= j) {
                Unit temp = units[i];
                units[i] = units[j];
                units[j] = temp;
                i++;
                j--;
            }
        }

        if (low < j) {
            sortByX(units, low, j);
        }
        if (high > i) {
            sortByX(units, i, high);
        }
    }

    public static void computeCenter(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        int maxLeft = (left2 > left1) ? left2 : left1;
        int maxTop = (top2 > top1) ? top2 : top1;
        int minRight = (right2 < right1) ? right2 : right1;
        int minBottom = (bottom2 < bottom1) ? bottom2 : bottom1;
        centerX = maxLeft + ((minRight - maxLeft) >> 1);
        centerY = maxTop + ((minBottom - maxTop) >> 1);
    }

    private static void drawFadeOverlay(Graphics graphics) {
        if (overlayFrames > 0) {
            Image image = getImage(26);
            graphics.drawImage(image, 0, 0, 20);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 2, 360, 0, 24);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 1, 0, 360, 36);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 3, 360, 360, 40);
            overlayFrames--;
        }
    }

    public static void startFade(int cycles, int[] colors) {
        fadeCycle = 0;
        fadeCycles = cycles;
        fadeIndex = -1;
        fadeActive = true;
        fadeColors = colors;
    }

    private static void drawPaletteColor(Graphics graphics) {
        int color;
        // 0xFF00FF marks a transparent step
        if ((color = fadeColors[fadeIndex]) != 16711935) {
            graphics.setColor(color);
            graphics.fillRect(0, 0, 360, 360);
        }
    }

    private static void advanceFade() {
        if (fadeCycle > fadeCycles) {
            fadeActive = false;
            return;
        }
        fadeIndex++;
        if (fadeIndex >= fadeColors.length) {
            fadeIndex = 0;
            fadeCycle++;
        }
    }

    private static void drawFadeLayer(Graphics graphics) {
        if (fadeActive) {
            drawPaletteColor(graphics);
        }
        drawFadeOverlay(graphics);
    }

    private static void updateFade() {
        if (fadeActive) {
            advanceFade();
        }
    }

    private static void showPrompt(String str, String str1, int i1) {
        openPrompt(str, str1, i1, 11, GameCanvas.bottomY + 5, 338, GameCanvas.bottomHeight - 10);
    }

    private static void openPrompt(String title, String text, int icon, int x, int y, int width, int height) {
        GameCanvas.popupX = x;
        GameCanvas.popupY = y;
        cutscene = true;
        promptClosed = false;
        promptTitle = title;
        pageText = text;
        pageStart = 0;
        linesPerPage = height / (font.getHeight() + 1);
        GameCanvas.iconId = icon;
        firstLine = 0;
        layoutText(width);
    }
}
