package unnamed;

import game.Main;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private static final int width = 360;
    private static final int height = 360;
    public static Font smallFont;
    public static Font font;
    public static final int chineseCharWidth;
    public static Main game;
    public static boolean paused;
    public static boolean fading;
    public static boolean active;
    public static int[] indexList;
    public static int frameCounter;
    public static Actor[] sprites;
    public static final short[] expTable;
    public static int cursorX2;
    public static int cameraY3;
    public static int cellIndex;
    public static short[][][] mapTiles;
    public static short[] collisionData;
    public static boolean animating;
    public static boolean commandPending;
    public static int indexL;
    public static int frame;
    public static Actor currentSprite;
    public static Actor activeActor;
    public static Vector actors;
    public int cursorX;
    public static int screenState;
    private int prevState;
    private int nextState;
    public static int indexO;
    public int dirtyFlags;
    public boolean animating2;
    public static boolean busy;
    public boolean dirty;
    public int dialogType;
    public int progressStep = 1;
    public static boolean dialogShown;
    public static boolean flagQ;
    public static int cameraY;
    public static int hover;
    public static int cameraX;
    public static boolean drawOverlay;
    public static int cursorIndex;
    public static byte animIndex;
    public static byte animType;
    public static byte animRepeat;
    public static boolean animDone;
    public static int animDx;
    public static int animDy;
    public static final byte[] animSeqA;
    public static final byte[] animSeqB;
    public static Goods[] itemTemplates;
    public static Task[] taskList;
    public static boolean hasMapBounds;
    public static short[] shortBuffer;
    public static int cameraX2;
    public static int cameraY2;
    public static int indexC;
    public static int indexD;
    public static int indexE;
    public static Actor followTarget;
    public static boolean battleStarted;
    public static short[][][] mapData;
    public static byte[] byteArray;
    public static boolean fadeIn;
    public static int countF;
    public static short[] attackBonus;
    public static short[] colCounts;
    public static byte[] byteA;
    public static byte[] byteB;
    public static byte[] byteC;
    public static int canvasWidth;
    public static int canvasHeight;
    public static byte[][][] byteGrid;
    public static int coins;
    public static Inventory inventory;
    public static int cameraTarget;
    public static int cameraPrev;
    public static boolean cameraFollow;

    private static void runCommand(short[] params) {
        switch (params[0]) {
            case -1:
//                结束这一行剧情
                advanceScript();
                return;
            case 0:
//                计算（加减乘除）
                short set = expTable[params[1]],ret=set;
                switch (params[3]) {
                    case 0:
                        ret = calc(set,params[2],params[4]);
                        break;
                    case 1:
                        ret = calc(set,params[2],expTable[params[5]]);
                        break;
                }
                expTable[params[1]] = ret;
                advanceScript();
                return;
            case 1:
//                判断
                boolean ret3 = false;
                switch (params[1]) {
                    case 4:
                        (expTable[params[1]]) = (short) (Actor.player.tileY);
                        break;
                    case 5:
                        (expTable[params[1]]) = (short) (coins);
                        break;
                    case 65:
                        expTable[params[1]] = (short) inventory.getFlag(11);
                        break;
                }
                switch (params[3]) {
                    case 0:
//                        跟常量比
                        ret3 = compare(expTable[params[1]],params[2],params[4]);
                        break;
                    case 1:
//                        跟另一个数据比较
                        ret3 = compare(expTable[params[1]],params[2],expTable[params[5]]);
                        break;
                }
                if (ret3) {
                    advanceScript();
                } else {
                    cellIndex = params[params.length - 1];
                    advanceScript();
                }
                return;
            case 2:
//                跳到指定行
                cellIndex = params[1];
                advanceScript();
                return;
            case 3:
                advanceScript();
                return;
            case 4:
//                激活人物
                endLayer();
                if (currentSprite != null) {
                    currentSprite.requestRemove();
                    activeActor = null;
                }
                Actor spr = getActor(params[1]);
                spr.initType();
                spr.onActivate();
                return;
            default:
                runScriptCommand(params);
                break;
        }
    }

    private static void advanceScript() {
        commandPending = true;
        cellIndex++;
        if (cellIndex < mapTiles[cameraY3].length - 1) {
            runCommand(mapTiles[cameraY3][cellIndex]);
        } else {
            endLayer();
        }
    }

    private static boolean compare(int a, int type, int b) {
        switch (type) {
            case 0:
                if (a<b)
                    return true;
                return false;
            case 1:
                if (a<=b)
                    return true;
                return false;
            case 2:
                if (a>b)
                    return true;
                return false;
            case 3:
                if (a>=b)
                    return true;
                return false;
            case 4:
                if (a==b)
                    return true;
                return false;
            case 5:
                if (a!=b)
                    return true;
                return false;
        }
        return false;
    }

    private static short calc(int s, int operator, int s1) {
        int ret;
        ret = s;
        switch (operator){
            case 0:
                ret = s1;
                break;
            case 1:
                ret = s + s1;
                break;
            case 2:
                ret = s - s1;
                break;
            case 3:
                ret = s * s1;
                break;
            case 4:
                ret = s / s1;
                break;
            case 5:
                ret = s % s1;
                break;
            case 6:
                ret = s + s1;
                break;
            case 7:
                ret = Math.abs(s1);
                break;
            case 8:
                ret = s & s1;
                break;
            case 9:
                ret = s | s1;
                break;
            case 10:
                ret = s ^ s1;
                break;
            case 11:
                ret = ~s1;
                break;
            case 12:
                ret = s << s1;
                break;
            case 13:
                ret = s >> s1;
                break;
        }
        if (ret > 32767) {
            throw new NumberFormatException("数据溢出");
        }
        return (short) ret;
    }

    public final void hideNotify() {
        SoundPlayer.stop();
        enterPause();
    }

    public final void showNotify() {
        cameraFollow = true;
        resetKeys();
    }

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font = smallFont;
        chineseCharWidth = font.charWidth('中');
    }

    private void enterPause() {
        if (screenState == 51 || screenState == 48) {
            return;
        }
        cursorX = screenState;
        screenState = 51;
    }

    private void drawPause(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        TextUtil.drawBorderedString(g, "暂停", width/2, height/2, 33, 16777215, 0);
        drawSoftKeys(g);
    }

    private void resumeFromPause() {
        if (!isKeyPressed(64)) {
            return;
        }
        screenState = cursorX;
        cursorX = -1;
        cameraFollow = true;
    }

    public final void enterState(int nextState, int flags, Object[] args) {
        resetKeys();
        this.dirtyFlags = flags;
        indexO = 0;
        this.nextState = nextState;
        this.prevState = screenState;
        this.dirty = (flags & 1) != 0;
        SoundPlayer.stop();
        startLoadThread();
    }

    private void startLoadThread() {
        animating2 = false;
        busy = true;
        dialogType = 0;
        progressStep = 1;
        if (dirty) {
            new Thread() {
                private final GameCanvas canvas;

                {
                    canvas = GameCanvas.this;
                }

                public final void run() {
                    while (canvas.dialogType != 265) {
                        int progressPercent =
                                (canvas.dialogType += canvas.progressStep)
                                        * 100
                                        / 265;
                        if (canvas.animating2) {
                            if (!canvas.dirty) {
                                canvas.dialogType = 265;
                            } else if ((canvas.progressStep += 10) > 10) {
                                canvas.progressStep = 10;
                            }
                        }
                        // hold at 80% until loading has finished
                        while (progressPercent > 80 && !canvas.animating2) {
                            Thread.yield();
                        }
                        if (canvas.dialogType > 265) {
                            canvas.dialogType = 265;
                        }
                        canvas.repaint();
                        canvas.serviceRepaints();
                        try {
                            Thread.sleep(30L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            Thread.yield();
        }
    }

    private void finishLoad() {
        if (!animating2) {
            if ((dirtyFlags & 2) != 0) {
                handleCommand(prevState);
            }
            System.gc();
            if ((dirtyFlags & 4) != 0) {
                handleEvent(nextState);
            }
            if (!dirty) {
                dialogType = 263;
            }
            animating2 = true;
        }
        if ((!animating2 || dialogType < 265) && dirty) {
            return;
        }
        busy = false;
        resetKeys();
        screenState = nextState;
        cameraTarget = -1;
        cameraPrev = -1;
        cameraFollow = true;
        dialogType = 265;
        resetTransition();
    }

    private static void drawBackground(Graphics g) {
        Image bg = getImage(60);
        g.setColor(13807543);
        g.fillRect(0, 0, width, height);
        int i = 0,count = width / bg.getWidth() + 1;
        for (i = 0; i < count; i++) {
            g.drawImage(bg, 0 + bg.getWidth() * i, 0, 20);
            drawRegion(g, bg, 0, 0, bg.getWidth(), bg.getHeight(), 1, 0 + bg.getWidth() * i, width, 36);
        }
        g.drawImage(getImage(61), width, height, 40);
    }

    private void drawLoadingBar(Graphics g) {

        if (dirty) {
            clearScreen(g, 0);
            int panelHeight = g.getFont().getHeight() * 2 + 28;
            Image icon = getImage(45);
            int barWidth = 306 - (icon != null ? icon.getWidth() : 0) - 20 - 5;
            int barHeight = g.getFont().getHeight() + 4;
            int barX = 27 + (icon != null ? icon.getWidth() : 0) + 10;
            int barY = 225 + panelHeight / 2 - barHeight;

            drawPanel(g, 27, 225, 306, panelHeight);
            if (icon != null)
                g.drawImage(icon, 32, 232 + (frameCounter % 4 > 2 ? 2 : 0), 20);
            g.setColor(10975288);
            g.fillRect(barX, barY, barWidth, barHeight);
            g.setColor(14135397);
            g.fillRect(barX + 1, barY + 1, (barWidth - 2) * dialogType / 265, barHeight - 2);

            String s = "" + (100 * dialogType / 265) + "%";
            g.setColor(16777215);
            g.drawString(s, barX + barWidth / 2, barY + 2, 17);
            TextUtil.drawBorderedString(g, "读取中...", width /2, barY + barHeight + 5, 17, 7426864, 16777215);
        }
    }

    private static void resetTransition() {
        cameraY = -1;
        hover = 0;
        dialogShown = true;
        flagQ = false;
        drawOverlay = false;
    }

    public static void startTransition(int mode) {
        cameraY = mode;
        hover = 10;
        drawOverlay = true;
        dialogShown = true;
        flagQ = false;
        switch (cameraY) {
            default:
                return;
            case 1:
                hover = 0;
                drawOverlay = false;
                return;
            case 2:
                cameraX = 180;
                return;
            case 3:
                hover = 0;
                cameraX = 0;
                drawOverlay = false;
                break;
        }
    }

    private static void updateTransition() {

        if (!dialogShown) {
            return;
        }
        switch (cameraY) {
            default:
                return;

            case 0:
            case 1:
                if (cameraY % 2 == 1){
                    hover++;
                    if (hover >= 10) {
                        flagQ = true;
                        dialogShown = false;
                        hover = 10;
                    }
                } else{
                    hover--;
                    if (hover < 0)
                    {
                        flagQ = true;
                        dialogShown = false;
                        hover = 0;
                    }
                }
                return;

            case 2:
                if ((cameraX -= 10) <= 0)
                {
                    flagQ = true;
                    dialogShown = false;
                    hover = 10;
                }
                return;

            case 3:
                break;
        }
        // only mode 3 gets here
        if ((cameraX += 10) >= 180)
        {
            flagQ = true;
            dialogShown = false;
            hover = 0;
        }
    }

    private static void drawTransition(Graphics g) {
        if (!drawOverlay && cameraY == -1) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
        }
        if (cameraY == -1) {
            return;
        }
        switch (cameraY) {
            case 0:
            case 1: {
                g.setColor(0);
                int distort = Math.min(hover * 65536 / 10, 65536);
                if (!flagQ) {
                    for (int y = 0; y < 22; y++) {
                        for (int x = 0; x < 22; x++) {
                            int a = x * width / 22;
                            int n = y * height / 22;
                            int redY = (x + 1) * width / 22;
                            int g1 = (y + 1) * height / 22;
                            int f = redY - a;
                            int c = g1 - n;
                            int d1 = Math.min(distort + 2 * distort * (y * x) / 64, 65536);
                            g.fillRect(a + 0, n + 0, f * d1 / 65536, c * d1 / 65536);
                        }

                    }

                } else if (cameraY % 2 == 1) {
                    g.fillRect(0, 0, width, height);
                }
                break;
            }
            case 2:
            case 3: {
                g.setColor(0);
                g.fillRect(0, 0, cameraX, height);
                g.fillRect(width - cameraX, 0, cameraX, height);
                break;
            }
        }
    }

    private static void drawFlash(Graphics g) {
        if (cursorIndex % 2 == 0) {
            g.setColor(0);
        } else {
            g.setColor(0xffffff);
        }
        g.fillRect(0, 0, 360, 360);
        cursorIndex ++;
    }

    public static void setAnimation(int type, int repeatCount, boolean override) {
        if (repeatCount < -1)
            return;
        if (animDone || override && animType != 0) {
            animType = (byte) type;
            animRepeat = (byte) repeatCount;
            animIndex = 0;
            animDone = false;
        }
    }

    public static void startAnimation() {
        setAnimation(0, 1, true);
    }

    private static void stepAnimation() {
        if (animRepeat == 0) {
            return;
        }
        byte dx = 0, dy = 0;
        byte seq[] = null;
        switch (animType) {
            case 0:
                seq = animSeqA;
                dx = animSeqA[animIndex];
                dy = animSeqA[animIndex];
                break;

            case 1:
                seq = animSeqB;
                dx = animSeqB[animIndex];
                dy = animSeqB[animIndex];
                break;

            case 3:
                seq = new byte[]{1, -1, -1, 0, 0, 0};
                dx = seq[animIndex];
                dy = seq[animIndex];
                break;

            case 4:
                seq = new byte[]{1, -1};
                break;

            case 5:
                seq = new byte[]{1, 0};
                break;
        }
        animDx = dx;
        animDy = dy;
        if (animIndex++ > seq.length - 2) {
            animIndex = 0;
            if (animRepeat == -1) {
                animDone = false;
            } else {
                animRepeat--;
                animDone = false;
                if (animRepeat == 0) {
                    animRepeat = 0;
                    animDone = true;
                }
            }
            animDx = 0;
            animDy = 0;
        }
    }

    private static void loadGoods() {
        DataInputStream dis = openResource("/goods.bin");
        try {
            int a, b;
            // skip the header bytes
            a = dis.readUnsignedByte();
            for (b = 0; b < a; b++) {
                dis.readByte();
            }
            a = dis.readUnsignedShort();
            itemTemplates = new Goods[a];
            for (b = 0; b < a; b++) {
                Goods amem = new Goods();
                amem.id = (short) b;
                amem.name = dis.readUTF();
                amem.description = dis.readUTF();
                amem.price = dis.readShort();
                amem.kind = dis.readByte();
                amem.slot = dis.readByte();
                amem.level = dis.readByte();
                amem.rarity = dis.readByte();
                amem.effect = dis.readByte();
                amem.attack = dis.readShort();
                amem.defense = dis.readShort();
                amem.effectValue = dis.readShort();
                itemTemplates[b] = amem;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (dis != null) {
                try {
                    dis.close();

                } catch (IOException ignored) {

                }
            }
        }

    }

    private static void loadTasks() {
        DataInputStream dis = openResource("/task.bin");
        try {
            int a, b;
            // skip the header bytes
            a = dis.readUnsignedByte();
            for (b = 0; b < a; b++) {
                dis.readByte();
            }
            a = dis.readUnsignedShort();
            taskList = new Task[a];
            for (b = 0; b < a; b++) {
                Task task;
                (task = new Task()).title = dis.readUTF();
                task.description = dis.readUTF();
                task.id = (short) b;

                taskList[b] = task;
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            if (dis != null) {
                try {
                    dis.close();

                } catch (IOException ignored) {

                }
            }
        }
    }

    public static int getCameraX() {
        return cameraX2 + animDx;
    }

    public static int getCameraY() {
        return cameraY2 + animDy;
    }

    private static void resetCamera() {
        cameraX2 = 0;
        cameraY2 = 0;
        followTarget = null;
    }

    public static void setFollowTarget(Actor target, boolean bSmooth) {
        followTarget = target;
        fadeIn = bSmooth;
        battleStarted = bSmooth;
        updateCamera(bSmooth);
    }

    private static void setCameraPos(int x, int y, boolean b) {
        if (followTarget != null) {
            followTarget = null;
        }
        indexC = x;
        indexD = y;
        fadeIn = b;
        battleStarted = b;
        updateCamera(b);
    }

    private static void updateCamera(boolean force) {
        if (followTarget != null) {
            indexC = followTarget.x;
            indexD = followTarget.y;
        }
        int targetX = indexC - width / 2;

        int minX = hasMapBounds ? shortBuffer[0] : 20;
        int maxX = hasMapBounds ? shortBuffer[2] : canvasWidth - width - 20;

        if (targetX < minX) {
            targetX = minX;
        } else if (targetX >= maxX) {
            targetX = maxX - 1;
        }

        int targetY = indexD - height / 2;

        int minY = hasMapBounds ? shortBuffer[1] : 20;
        int maxY = hasMapBounds ? shortBuffer[3] : canvasHeight - height - 20;

        if (targetY < minY) {
            targetY = minY;
        } else if (targetY >= maxY) {
            targetY = maxY - 1;
        }

        if (indexE > 0) {
            cameraY2 += indexE % 2 == 1 ? 4 : -4;
            indexE--;
        }
        if (force) {
            cameraX2 = targetX;
            cameraY2 = targetY;
            indexC = targetX + width / 2;
            indexD = targetY + height / 2;
        } else {
            int deltaX = targetX - cameraX2;
            int deltaY = targetY - cameraY2;
            int adx = Math.abs(deltaX);
            int ady = Math.abs(deltaY);
            int max = 30;
            if (adx > ady) {
                if (adx > max) {
                    int slope = (deltaY << 8) / deltaX;
                    deltaX = deltaX > 0 ? max : -max;
                    deltaY = deltaX * slope >> 8;
                }
            } else if (adx < ady) {
                if (ady > max) {
                    int slope = (deltaX << 8) / deltaY;
                    deltaY = deltaY > 0 ? max : -max;
                    deltaX = deltaY * slope >> 8;
                }
            }
            cameraX2 += deltaX / 2;
            cameraY2 += deltaY / 2;
        }
        battleStarted = Math.abs(targetX - cameraX2) <= 1 && Math.abs(targetY - cameraY2) <= 1;
    }

    private static void clearMapData() {
        byteArray = null;
        attackBonus = null;
        colCounts = null;
        byteA = null;
        byteB = null;
        mapData = (short[][][]) null;
    }

    private static void loadMap(int MapID, int something) {
        DataInputStream dis = null;
        try
        {
            dis = openIndexedResource((new StringBuffer()).append("/p").append(MapID).append(".bin").toString(), something);
            countF = dis.readUnsignedByte();
            byteC = new byte[countF];
            attackBonus = new short[countF];
            colCounts = new short[countF];
            byteA = new byte[countF];
            byteB = new byte[countF];
            mapData = new short[countF][][];
            for (int i = 0; i < countF; i++)
            {
                byteC[i] = dis.readByte();
                colCounts[i] = dis.readShort();
                attackBonus[i] = dis.readShort();
                byteA[i] = dis.readByte();
                byteB[i] = dis.readByte();
                mapData[i] = new short[attackBonus[i]][colCounts[i]];
                // the last layer is stored as bytes, the others as shorts
                if (i + 1 == countF)
                {
                    for (int f = 0; f < attackBonus[i]; f++)
                    {
                        for (int k = 0; k < colCounts[i]; k++)
                        {
                            mapData[i][f][k] = (short)dis.readByte();
                        }

                    }

                } else
                {
                    for (int d = 0; d < attackBonus[i]; d++)
                    {
                        for (int g = 0; g < colCounts[i]; g++)
                        {
                            mapData[i][d][g] = dis.readShort();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            reportError("plfd");
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();

                }
                catch (IOException ignored){
                }
            }
        }
    }
}
