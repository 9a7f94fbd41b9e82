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
    public static final int chineseCharWidth = GameCanvas.font.charWidth('\u4e2d');
    public static final int lineHeight;
    public static Main midlet;
    public static boolean initialized;
    public static int mapIndex;
    public static int screenState;
    public static Actor[] actors;
    public static int actorCount;
    public static final short[] thresholds;
    public static int frameCount;
    public static int posX;
    public static int posY;
    public int menuIndex;
    public boolean repaintPending;
    public static boolean busy;
    public boolean visible;
    public int dialogType = 0;
    public static int tileShiftX;
    public static int tileShiftY;
    public static boolean useBuffer;
    public static short[][][] mapLayers;
    public static Image[] tileImages;
    public static byte[] tilesPerRow;
    public static boolean bufferDirty;
    public static boolean shortTiles;
    public static int mapStyleCount;
    public static short[] layerRows;
    public static short[] layerCols;
    public static byte[] tileWidths;
    public static byte[] tileHeights;
    public static byte[] mapStyles;
    public static Image mapBuffer;
    public static Graphics mapBufferGraphics;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int mapRows;
    public static int mapCols;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;
    public static int mapHeight;
    public static int bufferRows;
    public static int bufferCols;
    public static int viewLeft;
    public static int viewRight;
    public static int viewTop;
    public static int viewBottom;
    public static int layer1Rows;
    public static int layer1Cols;
    public static int layer1TileWidth;
    public static int layer1TileHeight;
    public static int layer1Extent;
    public static String[] cachedStrings;
    public static byte[] sceneData;
    public static int blockCount;
    public static byte[] blocks;
    public static int entryCount;
    public static int animIdCount;
    public static short[] animIds;
    public static int[] entryOffsets;
    public static short[] entryAreas;
    public static short[] entryBounds;
    public static int groupCount;
    public static short[] groupIds;
    public static short[] groupSizes;
    public static short[][] groupEntries;
    public static byte[][][] groupData;
    public static Image[] animImages;
    public static Animation[] animations;
    public static int animCount;
    public static int[] animFlags;
    public static short[] animFrameImages;
    public static int totalEntries;
    public static byte[] imageInfo;
    public static int imageInfoCount;

    private static void loadImages(boolean packed) {
        if (tileImages == null) {
            tileImages = new Image[Resources.tileTypes[mapIndex].length];
            tilesPerRow = new byte[tileImages.length];
            for (int i = 0; i < tileImages.length; i++) {
                try {
                    int type = Resources.tileTypes[mapIndex][i];
                    if (i > 0 && Resources.tileTypes[mapIndex][i - 1] == type) {
                        tileImages[i] = tileImages[i - 1];
                    } else if (packed) {
                        DataInputStream stream = null;
                        try {
                            int length;
                            byte[] data = new byte[length = (stream = openResource("/bi.bin", type)).readUnsignedShort()];
                            stream.read(data);
                            tileImages[i] = Image.createImage(data, 0, length);
                        } catch (Exception e) {
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    } else {
                        tileImages[i] = Image.createImage("/" + Resources.tileNames[type]);
                    }
                } catch (IOException e) {
                    reportError("!!! /" + Resources.tileNames[Resources.tileTypes[mapIndex][i]]);
                }
                tilesPerRow[i] = (byte) (tileImages[i].getWidth() / tileWidths[i]);
            }
        }
    }

    private static void initMapLayout() {
        shortTiles = mapStyles[mapStyleCount - 1] == 1;
        mapRows = layerRows[0];
        mapCols = layerCols[0];
        tileWidth = tileWidths[0];
        tileHeight = tileHeights[0];
        mapWidth = mapCols * tileWidth;
        mapHeight = mapRows * tileHeight;
        layer1Rows = layerRows[1];
        layer1Cols = layerCols[1];
        layer1TileWidth = tileWidths[1];
        layer1TileHeight = tileHeights[1];
        layer1Extent = layer1Rows * layer1TileWidth;
        bufferWidth = (360 + 360 % tileWidth) / tileWidth * tileWidth + tileWidth;
        bufferHeight = (360 + 360 % tileHeight) / tileHeight * tileHeight + tileHeight;
        bufferRows = bufferHeight / tileHeight;
        bufferCols = bufferWidth / tileWidth;
        if (useBuffer) {
            mapBuffer = Image.createImage(bufferWidth, bufferHeight);
            mapBufferGraphics = mapBuffer.getGraphics();
        }
        loadImages(false);
        if (shortTiles) {
            tileShiftX = 4;
            tileShiftY = 3;
        } else {
            tileShiftX = 4;
            tileShiftY = 4;
        }
        bufferDirty = true;
    }

    private static void releaseMap() {
        mapLayers = (short[][][]) null;
        tileImages = null;
        layerRows = null;
        layerCols = null;
        tileWidths = null;
        tileHeights = null;
        mapBuffer = null;
        mapBufferGraphics = null;
    }

    private static void drawMap(Graphics graphics) {
        if (tileImages == null) {
            return;
        }
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int camX = getCameraX();
        int camY = getCameraY();
        int left = camX >> tileShiftX;
        int right = camX + 360 >> tileShiftX;
        int top = camY / tileHeight;
        int bottom = camY + 360 >> tileShiftY;
        if (top < 0) {
            top = 0;
        }
        if (bottom >= mapRows) {
            bottom = mapRows - 1;
        }
        if (left < 0) {
            left = 0;
        }
        if (right >= mapCols) {
            right = mapCols - 1;
        }
        if (useBuffer) {
            // Only the rows and columns that scrolled into view are redrawn into the buffer
            if (bufferDirty) {
                viewLeft = left;
                viewRight = right;
                viewTop = top;
                viewBottom = bottom;
                drawTiles(mapBufferGraphics, viewLeft, viewTop, viewRight, viewBottom, true, 0, 0);
                bufferDirty = false;
            } else {
                if (left != viewLeft || right != viewRight) {
                    if (right > viewRight) {
                        drawTiles(mapBufferGraphics, viewRight + 1, top, right, bottom, true, 0, 0);
                    } else {
                        drawTiles(mapBufferGraphics, left, top, viewLeft - 1, bottom, true, 0, 0);
                    }
                    viewLeft = left;
                    viewRight = right;
                }
                if (top != viewTop || bottom != viewBottom) {
                    if (bottom > viewBottom) {
                        drawTiles(mapBufferGraphics, left, viewBottom + 1, right, bottom, true, 0, 0);
                    } else {
                        drawTiles(mapBufferGraphics, left, top, right, viewTop - 1, true, 0, 0);
                    }
                    viewTop = top;
                    viewBottom = bottom;
                }
            }
            // The buffer wraps around, so the visible area may be split into up to four regions
            int startX = camX % bufferWidth;
            int startY = camY % bufferHeight;
            int endX = (camX + 360) % bufferWidth;
            int endY = (camY + 360) % bufferHeight;
            if (endX > startX) {
                if (endY > startY) {
                    graphics.drawRegion(mapBuffer, startX, startY, 360, 360, 0, 0, 0, 0);
                } else {
                    graphics.drawRegion(mapBuffer, startX, startY, 360, 360 - endY, 0, 0, 0, 0);
                    graphics.drawRegion(mapBuffer, startX, 0, 360, endY, 0, 0, 360 - endY, 0);
                }
            } else if (endY > startY) {
                graphics.drawRegion(mapBuffer, startX, startY, 360 - endX, 360, 0, 0, 0, 0);
                graphics.drawRegion(mapBuffer, 0, startY, endX, 360, 0, 360 - endX, 0, 0);
            } else {
                graphics.drawRegion(mapBuffer, startX, startY, 360 - endX, 360 - endY, 0, 0, 0, 0);
                graphics.drawRegion(mapBuffer, startX, 0, 360 - endX, endY, 0, 0, 360 - endY, 0);
                graphics.drawRegion(mapBuffer, 0, startY, endX, 360 - endY, 0, 360 - endX, 0, 0);
                graphics.drawRegion(mapBuffer, 0, 0, endX, endY, 0, 360 - endX, 360 - endY, 0);
            }
        } else {
            drawTiles(graphics, left, top, right, bottom, false, camX, camY);
        }
        graphics.setClip(0, 0, clipWidth, clipHeight);
    }

    private static void drawTiles(Graphics graphics, int left, int top, int right, int bottom, boolean buffered,
                                  int offsetX, int offsetY) {
        graphics.setColor(0);
        if (buffered) {
            for (int row = top; row <= bottom; row++) {
                for (int col = left; col <= right; col++) {
                    short cell;
                    int tile = ((cell = mapLayers[0][row][col]) & 0xfff) - 1;
                    int transform = (cell & 0xf000) >> 12;
                    int destX = col % bufferCols << tileShiftX;
                    int destY = row % bufferRows << tileShiftY;
                    int srcX = tile % tilesPerRow[0] << tileShiftX;
                    int srcY = tile / tilesPerRow[0] << tileShiftY;
                    if (tile >= 0) {
                        drawTile(graphics, tileImages[0], srcX, srcY, tileWidth, tileHeight, transform, destX, destY, 0);
                    }
                }
            }
        } else {
            for (int row = top; row <= bottom; row++) {
                for (int col = left; col <= right; col++) {
                    short cell;
                    int tile = ((cell = mapLayers[0][row][col]) & 0xfff) - 1;
                    int transform = (cell & 0xf000) >> 12;
                    int destX = col * tileWidth - offsetX;
                    int destY = row * tileHeight - offsetY;
                    int srcX = tile % tilesPerRow[0] << tileShiftX;
                    int srcY = tile / tilesPerRow[0] << tileShiftY;
                    if (tile >= 0) {
                        drawTile(graphics, tileImages[0], srcX, srcY, tileWidth, tileHeight, transform, destX, destY, 0);
                    }
                }
            }
        }
    }

    // Picks the diamond-shaped cell of layer 1 under a point; column in the high 16 bits, row in the low ones
    private static int isoCellAt(int x, int y) {
        int resultX = 0;
        int resultY = 0;
        int centerX = x / layer1TileWidth * layer1TileWidth + layer1TileWidth / 2;
        int centerY = y / layer1TileHeight * layer1TileHeight + layer1TileHeight / 2;
        int dx = (x - centerX) * layer1TileHeight / 2;
        int dy = (y - centerY) * layer1TileWidth / 2;
        int col;
        int row;
        if (Math.abs(dx) + Math.abs(dy) <= layer1TileWidth * layer1TileHeight / 4) {
            col = x / layer1TileWidth;
            row = y / layer1TileHeight * 2;
        } else {
            int shiftedX = x - layer1TileWidth / 2;
            int shiftedY = y - layer1TileHeight / 2;
            col = shiftedX / layer1TileWidth;
            row = shiftedY / layer1TileHeight * 2 + 1;
        }
        return col << 16 | row;
    }

    private static int gridCellAt(int x, int y) {
        return x / tileWidth << 16 | y / tileHeight;
    }

    public static int getTile(int x, int y, int layer, boolean isometric, boolean byCell) {
        if (byCell) {
            if (x >= 0 && y >= 0 && x < mapCols && y < mapRows) {
                return mapLayers[layer][y][x] - 1;
            }
            return -1;
        }
        if (x >= 0 && y >= 0 && x <= mapWidth && y <= mapHeight) {
            if (layer == 1) {
                int cell = gridCellAt(x, y);
                if (isometric) {
                    cell = isoCellAt(x, y);
                }
                int col = (cell & ~0xffff) >> 16;
                int row = cell & 0xffff;
                if (col >= 0 && row >= 0 && col < layer1Cols && row < layer1Rows) {
                    return mapLayers[layer][row][col] - 1;
                }
                return -1;
            }
            int cell;
            int col = ((cell = gridCellAt(x, y)) & ~0xffff) >> 16;
            int row = cell & 0xffff;
            if (col >= 0 && row >= 0 && col < mapCols && row < mapRows) {
                return mapLayers[layer][row][col] - 1;
            }
            return -1;
        }
        return -1;
    }

    public static String loadString(int index) {
        if (cachedStrings != null) {
            return cachedStrings[index];
        }
        String str = "";
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/s.bin"));
        try {
            stream.readUnsignedShort();
            int i = 0;
            for (int skipped = 0; skipped < index; skipped++) {
                stream.readUTF();
            }
            str = stream.readUTF();
        } catch (Exception e) {
            reportError("s");
        } finally {
            try {
                stream.close();
                imageInfo = null;
            } catch (IOException e) {
            }
        }
        return str;
    }

    private static void loadScene(int index) {
        DataInputStream stream = null;
        try {
            stream = openResource("/c.bin", index);
            int length;
            sceneData = new byte[length = sceneSize(index)];
            stream.readFully(sceneData, 0, length);
        } catch (Exception e) {
            reportError("scene");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    imageInfo = null;
                } catch (IOException e) {
                }
            }
        }
    }

    private static int parseScene() {
        int offset = 0;
        blockCount = readByte(sceneData, 0);
        offset++;
        blocks = new byte[blockCount];
        for (int i = 0; i < blockCount; i++) {
            blocks[i] = readByte(sceneData, offset);
            offset++;
        }
        animIdCount = readNumber(sceneData, offset, 2);
        offset += 2;
        animIds = new short[animIdCount];
        int i = 0;
        while (i < animIdCount) {
            animIds[i] = (short) readNumber(sceneData, offset, 2);
            i++;
            offset += 2;
        }
        entryCount = readNumber(sceneData, offset, 2);
        offset += 2;
        entryOffsets = new int[entryCount];
        entryAreas = new short[entryCount * 4];
        entryBounds = new short[entryCount * 4];
        for (int entry = 0; entry < entryCount; entry++) {
            entryOffsets[entry] = offset;
            entryAreas[entry * 4] = (short) readNumber(sceneData, offset + 12 + 3 + 1, 2);
            entryAreas[entry * 4 + 1] = (short) readNumber(sceneData, offset + 14 + 3 + 1, 2);
            entryAreas[entry * 4 + 2] = (short) readNumber(sceneData, offset + 16 + 3 + 1, 2);
            entryAreas[entry * 4 + 3] = (short) readNumber(sceneData, offset + 18 + 3 + 1, 2);
            entryBounds[entry * 4] = (short) readNumber(sceneData, offset + 20 + 3 + 1, 2);
            entryBounds[entry * 4 + 1] = (short) readNumber(sceneData, offset + 22 + 3 + 1, 2);
            entryBounds[entry * 4 + 2] = (short) readNumber(sceneData, offset + 24 + 3 + 1, 2);
            entryBounds[entry * 4 + 3] = (short) readNumber(sceneData, offset + 26 + 3 + 1, 2);
            offset += 16 + readNumber(sceneData, offset, 2);
        }
        totalEntries = entryCount;
        return offset;
    }

    private static void clearScene() {
        blockCount = 0;
        blocks = null;
        entryCount = 0;
        animIdCount = 0;
        animIds = null;
        entryOffsets = null;
        entryAreas = null;
    }

    private static void clearEntries() {
        groupCount = 0;
        groupIds = null;
        groupSizes = null;
        groupEntries = (short[][]) null;
        groupData = (byte[][][]) null;
    }

    private static int parseEntries(int offset) {
        groupCount = readByte(sceneData, offset);
        if (groupCount == 0) {
            return offset + 1;
        }
        offset++;
        groupIds = new short[groupCount];
        groupSizes = new short[groupCount];
        groupEntries = new short[groupCount][];
        groupData = new byte[groupCount][][];
        for (int group = 0; group < groupCount; group++) {
            groupIds[group] = readShort(sceneData, offset);
            offset += 2;
            byte size = readByte(sceneData, offset);
            offset++;
            groupSizes[group] = (short) size;
            groupEntries[group] = new short[size];
            groupData[group] = new byte[size][];
            for (int entry = 0; entry < size; entry++) {
                groupEntries[group][entry] = readShort(sceneData, offset);
                offset += 2;
                byte length = readByte(sceneData, offset);
                offset++;
                groupData[group][entry] = new byte[length * 10];
                copyBytes(sceneData, offset, groupData[group][entry]);
                offset += groupData[group][entry].length;
            }
        }
        return offset;
    }

    private static void clearAnimations() {
        animImages = null;
        animations = null;
        animCount = 0;
        animFlags = null;
    }

    private static void loadAllAnimations() {
        DataInputStream stream = null;
        if (animations == null) {
            try {
                animCount = (stream = openResource("/a.bin")).readShort();
                animations = new Animation[animCount];
                animFlags = new int[animCount];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        imageInfo = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
        try {
            stream = openResource("/a.bin", 0);
            for (int i = 0; i < animCount; i++) {
                stream.readUnsignedShort();
                Animation animation = new Animation();
                animation.load(stream);
                animations[i] = animation;
                animFlags[i] = animation.flags;
            }
        } catch (Exception e) {
            reportError("all anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    imageInfo = null;
                } catch (IOException e) {
                }
            }
        }
    }

    private static Animation getAnimation(int index) {
        DataInputStream stream = null;
        if (animations == null) {
            try {
                animCount = (stream = openResource("/a.bin")).readShort();
                animations = new Animation[animCount];
                animFlags = new int[animCount];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        imageInfo = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
        try {
            if (animations[index] == null) {
                if (DebugFlags.enabled && !busy) {
                    System.err.println("anim should be load in loading: " + index);
                }
                (stream = openResource("/a.bin", index)).readUnsignedShort();
                Animation animation = new Animation();
                animation.load(stream);
                animations[index] = animation;
                animFlags[index] = animation.flags;
            }
        } catch (Exception e) {
            reportError("anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    imageInfo = null;
                } catch (IOException e) {
                }
            }
        }
        return animations[index];
    }

    private static void prepareAnimations(Animation[] list) {
        animIds = new short[list.length];
        for (int i = 0; i < list.length; i++) {
            animIds[i] = (short) i;
        }
        buildAnimFrames(animIds);
        loadAnimImages(animFrameImages);
    }

    private static void buildAnimFrames(short[] ids) {
        int dataLength = 0;
        for (int i = 0; i < ids.length; i++) {
            Animation frame = animations[ids[i]];
            if ((frame.flags & 1) == 0) {
                dataLength += frame.imageIds.length;
            }
        }
        animFrameImages = new short[dataLength];
        int ind = -1;
        for (int i = 0; i < ids.length; i++) {
            Animation frame = animations[ids[i]];
            if ((frame.flags & 1) == 0) {
                for (int k = 0; k < frame.imageIds.length; k++) {
                    ind++;
                    animFrameImages[ind] = (short) frame.imageIds[k];
                }
            }
        }
    }

    private static void loadAnimImages(short[] data) {
        if (animImages == null) {
            animImages = new Image[Resources.imageNames.length];
        }

        for (int i = data.length - 1, j = 0; j < data.length - 1; j++) {
            for (int k = 0; k < i - j; k++) {
                if (data[k] > data[k + 1]) {
                    short t = data[k];
                    data[k] = data[k + 1];
                    data[k + 1] = (short) t;
                }
            }
        }
        // Number of images to skip in the file before each wanted one
        int[] gaps = new int[data.length];
        gaps[0] = data[0];
        for (int m = 0; m < gaps.length - 1; m++) {
            gaps[m + 1] = data[m + 1] - data[m] - 1;
        }
        try {
            DataInputStream stream;
            imageInfoCount = (stream = openResource("/ai.bin")).readUnsignedShort();
            imageInfo = new byte[imageInfoCount * 6];
            stream.readFully(imageInfo, 0, imageInfoCount * 6);
            for (int j = 0; j < gaps.length; j++) {
                if (gaps[j] == 0) {
                    if (animImages[data[j]] == null) {
                        int length;
                        byte[] bytes = new byte[length = stream.readUnsignedShort()];
                        stream.read(bytes);
                        animImages[data[j]] = Image.createImage(bytes, 0, length);
                    } else {
                        stream.skip(stream.readUnsignedShort());
                    }
                } else if (gaps[j] > 0) {
                    for (int k = 0; k < gaps[j]; k++) {
                        stream.skip(stream.readUnsignedShort());
                    }
                    int length;
                    byte[] bytes = new byte[length = stream.readUnsignedShort()];
                    stream.read(bytes);
                    animImages[data[j]] = Image.createImage(bytes, 0, length);
                }
            }
            return;
        } catch (Exception e) {
            reportError("   error animation image");
            return;
        }
    }
}
