package unnamed;

import game.Main;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static Font defaultFont = Font.getFont(0, 0, 8);
    public static Font currentFont = GameCanvas.defaultFont;
    public static final int charWidth = GameCanvas.currentFont.charWidth('中');
    public static final int lineHeight;
    public static Main game;
    public boolean paused;
    public static boolean exitRequested;
    public static boolean stageLoading;
    public static boolean stageStarted;
    public static boolean stageReady;
    public static boolean soundOn;
    public static int selectedIndex;
    public static int stageId;
    public static int spawnX;
    public static int spawnY;
    public static int spawnDirection;
    public static int[] keyStates;
    public static int frameCount;
    public static Unit[] activeUnits;
    public static int activeUnitCount;
    public static final short[] layoutTable;
    public static int scriptCount;
    public static int scriptIndex;
    public static int commandIndex;
    public static short[][][] scripts;
    public static short[] scriptIds;
    public static boolean scriptRunning;
    public static boolean commandStarted;
    public static int animLoopLimit;
    public static int animLoopCount;
    public static Unit focusUnit;
    public static Unit animUnit;
    public static Vector eventQueue;
    public int menuIndex;
    public static int screenState;
    public static int splashTimer;
    public int menuOffset;
    public boolean menuOpen;
    public static boolean loading;
    public boolean confirmPressed;
    public int subState = 0;
    public int stepSize = 1;
    public static boolean taskEndPending;
    public static boolean eventFinished;
    public static int eventId;
    public static int eventTimer;
    public static boolean eventWaiting;
    public static boolean flashVisible;
    public static int comboCount;
    public static byte difficulty;
    public static boolean fadeFinished;
    public static int fadeLevel;
    public static final byte[] animationTable;
    public static Item[] itemTemplates;
    public static Task[] tasks;
    public static boolean cameraArrived;
    public static Image[] images;
    public static byte[] mapData;
    public static byte[] mapLayer;
    public static int mapWidth;
    public static int mapHeight;
    public static int cameraX;
    public static int cameraY;
    public static int viewWidth;
    public static int viewHeight;
    public static int scrollSpeed;
    public static int bufferPos;
    public static byte[] scriptData;
    public static byte[] textData;
    public static int textOffset;
    public static boolean cutscenePlaying;
    public static Unit[] allUnits;
    public static Unit[] visibleUnits;
    public static int visibleUnitCount;
    public static int unitCount;
    public static int freeSlot;
    public static int pendingUnitCount;
    public static boolean startMenuOpen;
    public static boolean colorCycleActive;
    public static boolean talkActive;
    public static boolean talkHidden;
    public static boolean textActive;
    public static int textKind;
    public static Task currentTask;
    public static boolean messageActive;
    public static int updateMode;
    public static Unit updateFocusUnit;
    public static int money;
    public static Bag bag;
    public static Item[] equipment;
    public static int score;
    public static Task trackedTask;
    public static Unit trackedUnit;
    public static Unit trackedMarker;
    public Dialog dialog;
    public static int musicId;
    public static int musicState;
    public static int pendingMusic;
    public static boolean musicChanged;
    public static int messageTick;
    public static IntroScene effects;
    public static boolean tutorialPassed;
    public static boolean tutorialShown;

    public final void paint(Graphics g1) {
        // Only portrait screens up to 360 pixels wide (except 320) are supported
        if (getWidth() > 360 || getWidth() == 320) {
            g1.setColor(0);
            g1.fillRect(0, 0, getWidth(), getHeight());
            g1.setColor(16777215);
            g1.drawString("本游戏不支持横屏操作", getWidth() >> 1, getHeight() >> 1, 33);
            return;
        }

        handleConfirmKey();
        frameCount++;
        g1.setFont(currentFont);

        if (loading) {
            drawLoadingScreen(g1);
            return;
        }

        if (paused) {
            paintBackground(g1, 0);
            g1.setColor(16777215);
            g1.drawString("暂停", 360 - g1.getFont().stringWidth("暂停") >> 1, 180, 20);
            drawHud(g1);
            return;
        }

        switch (screenState) {
            case 1:
                drawIntroFade(g1);
                break;
            case 2:
                paintBackground(g1, 0);
                drawField(g1);
                drawUnits(g1);
                drawHud(g1);
                if (isKeyHeld(32)) {
                    openMainMenu();
                    startMenuOpen = true;
                    break;
                }
                if (isKeyHeld(64)) {
                    openMainMenu();
                    startMenuOpen = false;
                    break;
                }
                break;
            case 5:
                drawScene(g1);
                dialog.update();
                break;
            case 6:
                drawScene(g1);
                dialog.update();
                break;
            case 10:
                if (drawBlockingScreen(g1)) return;
                if (!updateTopDialog()) {
                    rebuildActorList();
                    decrementCombo();
                }
                drawActors(g1);
                drawStatusBars(g1);
                drawEnemyBar(g1);
                drawPartnerBar(g1);
                drawCombo(g1);
                drawTopBar(g1);
                drawTextBox(g1);
                drawDialogBox(g1);
                if (!cutscenePlaying && !talkActive) {
                    if (isKeyHeld(32)) {
                        if (!Unit.player.hasFlag(8)) enterGame();
                    } else if (isKeyHeld(64) && !Unit.player.hasFlag(8)) {
                        triggerAction(0);
                    }
                }
                drawSceneLayers(g1);
                drawDialogs(g1);
                break;
            case 13: break;
            case 14: break;
            case 41:
                if (drawBlockingScreen(g1)) return;
                drawActors(g1);
                updateMenu();
                drawMenu(g1);
                g1.setClip(0, 0, 360, 360);
                drawUnits(g1);
                drawInfo(g1);
                drawSceneLayers(g1);
                break;
            case 42:
                if (drawBlockingScreen(g1)) return;
                drawActors(g1);
                drawOverlay(g1);
                returnToMain();
                g1.setClip(0, 0, 360, 360);
                drawUnits(g1);
                drawInfo(g1);
                drawSceneLayers(g1);
                break;
            case 43:
                if (drawBlockingScreen(g1)) return;
                drawActors(g1);
                drawSlotPanel(g1);
                updateSlots();
                drawSceneLayers(g1);
                break;
            case 44:
                if (drawBlockingScreen(g1)) return;
                drawActors(g1);
                drawTitle(g1);
                checkExit();
                drawSceneLayers(g1);
                break;
            case 45:
                drawTopPanel(g1);
                g1.drawImage(getImage(58), 360, 360, 40);
                drawBottomPanel(g1);
                if (!isSlotSelected()) { closeMenu(); return; }
                break;
            case 46:
                drawBackPanel(g1);
                resetBuffer();
                break;
            case 47:
                drawBottomPanel(g1);
                isSlotSelected();
                break;
            case 48:
                drawActors(g1);
                drawInfoPanel(g1);
                drawBottomPanel(g1);
                if (!isSlotSelected()) finishPanel();
                g1.setClip(0, 0, 360, 360);
                drawUnits(g1);
                drawInfo(g1);
                drawSceneLayers(g1);
                break;
            case 49:
                enterState(1, 6, null);
                break;
            case 50:
                effects.draw(g1);
                effects.tryFinish();
                break;
            case 51:
                drawPause(g1);
                resumeFromPause();
                break;
            case 52:
                drawMapView(g1);
                updateMapView();
                break;
            default:
                break;
        }
    }

    private void drawSceneLayers(Graphics g1) {
        if (taskEndPending) endTask();
        drawTransition(g1);

        if (messageActive) {
            paintMessage(g1);
            updateMessage();
        } else if (talkActive) {
            if (!talkHidden) {
                paintPage(g1);
                advancePageIfPressed();
            }
        } else if (textActive) {
            switch (textKind) {
                case 0:
                    updateText(); paintText(g1); break;
                case 1:
                    drawChoice(g1); updateTextScroll(); break;
                default:
                    break;
            }
        }

        if (flashVisible) drawFlash(g1);
    }

    private static void collectVisibleActors() {
        visibleUnitCount = 0;
        for (int i = 0; i < activeUnitCount; ++i) {
            Unit unit;
            if ((unit = activeUnits[i]).index <= -1 || unit.hasFlag(80) || unit.animation == null
                    || (unit.animation.startFrame & 1) != 0)
                continue;
            visibleUnits[visibleUnitCount++] = unit;
        }
    }

    private static void rebuildActorList() {
        activeUnitCount = 0;
        // Move newly spawned units into the live part of the unit table
        if (pendingUnitCount > 0) {
            for (int i = 0; i < pendingUnitCount; ++i) {
                int slot = i + unitCount;
                swapUnits(allUnits, slot, freeSlot);
                allUnits[slot].index = slot;
                allUnits[freeSlot].reset();
                ++freeSlot;
            }
            unitCount += pendingUnitCount;
            pendingUnitCount = 0;
        }
        boolean updateAll = updateMode == 2;
        for (int i = 0; i < unitCount; ++i) {
            Unit unit = allUnits[i];
            if (updateAll || unit.active || !unit.isOffScreen() || unit.isPlayerUnit()) {
                if (unit.needsUpdate()) {
                    if (unit.parentUnit == null) unit.update();
                    if (unit.childCount > 0) {
                        for (int j = 0; j < unit.childSlots.length; ++j) {
                            if (unit.childSlots[j] != null) {
                                unit.childSlots[j].update();
                            }
                        }
                    }
                }
                activeUnits[activeUnitCount++] = unit;
            }
        }
        for (int i = 0; i < unitCount; ++i) {
            Unit unit;
            if ((unit = allUnits[i]).hasFlag(64)) {
                removeUnit(unit.index);
            }
        }
        collectVisibleActors();
        if (visibleUnitCount > 0) {
            sortUnits(visibleUnits, 0, visibleUnitCount - 1);
        }
        setInputLocked(false);
        stepAnimation();
        updateLighting();
    }

    private static void drawActors(Graphics g) {
        drawMap(g);
        for (int i = 0; i < visibleUnitCount; ++i) {
            visibleUnits[i].draw(g);
        }
        g.drawImage(getImage(6), 0, 0, 20);
        drawTileLayer(g);
    }

    private void drawIntroFade(Graphics g) {
        ++splashTimer;
        if (splashTimer > 60) {
            enterState(2, 6, null);
            return;
        }
        g.setColor(16777215);
        g.fillRect(0, 0, 360, 360);
        if (splashTimer < 30) {
            paintBackground(g, 16748800);
            g.fillRect(0, 0, 360, 360);
            g.drawImage(getImage(22), 180, 180, 3);
        } else {
            paintBackground(g, 16777215);
            g.drawImage(getImage(3), 180, 180, 3);
        }
    }

    public final void run() {
        while (!exitRequested) {
            updateFrame();
            System.currentTimeMillis();
            if (loading) {
                loadStep();
                continue;
            }
            repaint();
            serviceRepaints();
            waitMillis(50);
        }
        game.quit();
    }

    private static void waitMillis(int millis) {
        long start = System.currentTimeMillis();
        while (true) {
            Thread.yield();
            if (System.currentTimeMillis() - start >= millis) return;
        }
    }

    // Runs one script command; cmd[0] is the opcode, the rest are its arguments
    private static void executeCommand(short[] cmd) {
        switch (cmd[0]) {
            case 5:
                if (commandStarted) {
                    messageTick = 0;
                    Unit.resetAll();
                    commandStarted = false;
                    talkHidden = false;
                    int portrait = -1;
                    switch (cmd[3]) {
                        case 1:
                            portrait = 32;
                            break;
                        case 2:
                            portrait = 29;
                            break;
                        case 3:
                            portrait = 27;
                            break;
                        case 4:
                            portrait = 39;
                            break;
                        case 5:
                            portrait = 31;
                            break;
                        case 6:
                            portrait = 30;
                            break;
                        default:
                            break;
                    }
                    if (cmd[4] != -1) {
                        if (cmd[6] == 0) {
                            talkHidden = true;
                        } else {
                            talkHidden = false;
                        }
                        Unit speaker;
                        if ((speaker = findUnit(cmd[5])).emote != null) {
                            speaker.emote.remove();
                        }
                        speaker.emote = spawnEffect(44, 0);
                        if (speaker.emote != null) {
                            speaker.emote.show();
                            speaker.emote.resetAnimation();
                            speaker.emote.x = speaker.x;
                            speaker.emote.y = speaker.y - 45;
                            switch (cmd[4]) {
                                case 0:
                                    speaker.emote.setAction(10, true);
                                    break;
                                case 1:
                                    speaker.emote.setAction(0, true);
                                    break;
                                case 2:
                                    speaker.emote.setAction(1, true);
                                    break;
                                case 3:
                                    speaker.emote.setAction(2, true);
                                    break;
                                case 4:
                                    speaker.emote.setAction(3, true);
                                    break;
                                case 5:
                                    speaker.emote.setAction(4, true);
                                    break;
                                case 6:
                                    speaker.emote.setAction(5, true);
                                    break;
                                case 7:
                                    speaker.emote.setAction(6, true);
                                    break;
                                case 8:
                                    speaker.emote.setAction(7, true);
                                    break;
                                case 9:
                                    speaker.emote.setAction(8, true);
                                    break;
                                case 10:
                                    speaker.emote.setAction(9, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (talkHidden) {
                        talkActive = true;
                        return;
                    }
                    showTalk(getText(cmd[1]), getText(cmd[2]), portrait);
                    return;
                }
                if (!talkActive) {
                    nextCommand();
                    Unit.talking = false;
                    return;
                }
                return;
            case 6:
                if (commandStarted) {
                    commandStarted = false;
                    String text = getText(cmd[1]);
                    showMessage(text, 330, 0, cmd[2], false);
                    return;
                }
                if (!messageActive) {
                    break;
                }
                return;
            case 7:
                if (commandStarted) {
                    commandStarted = false;
                    messageTick = 0;
                    if (cmd[1] != 0 && cmd[1] != -1) {
                        Image image = getPortrait(cmd[1]);
                        showPortraitText(getText(cmd[2]), 310, 290 - (image == null ? 0 : image.getHeight()), cmd[1]);
                        return;
                    }
                    showText(cmd[3], getText(cmd[2]));
                    return;
                }
                if (!textActive) {
                    break;
                }
                return;
            case 8:
                {
                    Unit unit;
                    (unit = findUnit(cmd[1])).setFlag(8, cmd[2] == 0);
                    unit.setFlag(16, cmd[3] == 0);
                    unit.setFlag(128, cmd[4] == 1);
                    break;
                }
            case 9:
                if (commandStarted) {
                    playEvent(cmd[1]);
                    commandStarted = false;
                    return;
                }
                if (eventFinished) {
                    break;
                }
                return;
            case 10:
                switch (cmd[1]) {
                    case 0:
                        if (commandStarted) {
                            startFade(0, cmd[2], true);
                            commandStarted = false;
                            return;
                        }
                        if (fadeFinished) {
                            nextCommand();
                            return;
                        }
                        break;
                    case 1:
                        if (commandStarted) {
                            startColorCycle(cmd[2], new int[]{16777215, 16711935});
                            commandStarted = false;
                            return;
                        }
                        if (!colorCycleActive) {
                            nextCommand();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 11:
                if (commandStarted) {
                    commandStarted = false;
                    triggerEffect(cmd[1]);
                    break;
                }
                return;
            case 12:
                applyStageEvent();
                break;
            case 13:
                {
                    Task task = tasks[cmd[1]];
                    if (currentTask != null && task.id == currentTask.id) {
                        trackedTask = task;
                        trackedUnit = findUnit(cmd[2]);
                    }
                    if (trackedTask != null && currentTask != null && trackedTask.id == currentTask.id
                            && currentTask.active && trackedUnit != null) {
                        trackedMarker = createMarker(47, 0, false);
                    } else {
                        trackedMarker = null;
                    }
                    nextCommand();
                    return;
                }
            case 15:
                switch (cmd[1]) {
                    case 0:
                        updateMode = 0;
                        break;
                    case 1:
                        updateMode = 1;
                        break;
                    case 2:
                        updateMode = 2;
                        updateFocusUnit = findUnit(cmd[2]);
                        break;
                    case 3:
                        updateMode = 3;
                        break;
                    default:
                        break;
                }
                nextCommand();
                return;
            case 16:
                {
                    SoundPlayer.stopAll();
                    short music = cmd[1];
                    if (cmd[2] == 0) {
                        musicId = music;
                        musicState = -1;
                        pendingMusic = music;
                        musicChanged = true;
                    }
                    nextCommand();
                    return;
                }
            case 19:
                {
                    short itemId = cmd[1];
                    switch (cmd[2]) {
                        case 0:
                            nextCommand();
                            return;
                        case 1:
                            if (commandStarted) {
                                commandStarted = false;
                                Item item;
                                // Item 35 is money and goes straight to the purse
                                if ((item = itemTemplates[itemId].copy()).id == 35) {
                                    money += cmd[3];
                                    showMessage("获得:金钱x" + cmd[3], 330, 0, 2, true);
                                    return;
                                }
                                item.count = cmd[3];
                                if (item.id == 17) {
                                    if (bag.countOf(17) < 9) {
                                        if (bag.addItem(item)) {
                                            showMessage("物品栏已满。", 330, 0, 2, true);
                                            return;
                                        }
                                        showMessage("获得：" + item.name + "x" + cmd[3], 330, 0, 2, true);
                                        return;
                                    }
                                    return;
                                }
                                if (bag.addItem(item)) {
                                    showMessage("物品栏已满。", 330, 0, 2, true);
                                    return;
                                }
                                showMessage("获得：" + item.name + "x" + cmd[3], 330, 0, 2, true);
                                return;
                            }
                            if (!messageActive) {
                                nextCommand();
                                return;
                            }
                            return;
                        case 2:
                            {
                                bag.removeItem(itemId);
                                nextCommand();
                                return;
                            }
                        default:
                            return;
                    }
                }
            case 20:
                score += cmd[1];
                break;
            case 21:
                {
                    Unit unit;
                    (unit = getUnit(cmd[1])).x = cmd[2];
                    unit.y = cmd[3];
                    for (int i = 0; i < unit.childSlots.length; i++) {
                        if (unit.childSlots[i] != null) {
                            unit.childSlots[i].x = unit.x;
                            unit.childSlots[i].y = unit.y;
                        }
                    }
                    nextCommand();
                    return;
                }
            case 22:
                stageId = cmd[1];
                resetView(false);
                clearStage();
                stageReady = false;
                stageLoading = true;
                stageStarted = false;
                spawnX = cmd[2];
                spawnY = cmd[3];
                spawnDirection = cmd[4];
                getInstance().enterState(10, 7, null);
                return;
            case 23:
                if (commandStarted) {
                    animUnit = getUnit(cmd[1]);
                    animLoopLimit = cmd[3];
                    animLoopCount = 0;
                    animUnit.setAction(cmd[2], true);
                    switch (animUnit.type) {
                        case 4:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 13:
                        case 14:
                        case 15:
                        case 22:
                        case 29:
                            animUnit.setFacing(Unit.rotateFacing(animUnit.getFacing(), 4));
                            break;
                        default:
                            break;
                    }
                    commandStarted = false;
                    return;
                }
                if (animUnit != null) {
                    if (animLoopCount > animLoopLimit) {
                        break;
                    }
                    if (animUnit.actionDone) {
                        animLoopCount++;
                        return;
                    }
                    return;
                }
                nextCommand();
                return;
            case 24:
                {
                    Unit target;
                    if (cmd[1] == -1) {
                        target = null;
                    } else {
                        target = findUnit(cmd[1]);
                    }
                    short targetX = cmd[2];
                    short targetY = cmd[3];
                    if (commandStarted) {
                        if (target != null) {
                            moveCameraToUnit(target, cmd[4] != 0);
                        } else {
                            moveCameraToPoint(targetX, targetY, cmd[4] != 0);
                        }
                        commandStarted = false;
                        return;
                    }
                    if (cameraArrived) {
                        break;
                    }
                    return;
                }
            case 25:
                refreshScene();
                break;
            case 28:
                {
                    short itemId = cmd[1];
                    for (int i = 0; i < equipment.length; i++) {
                        if (equipment[i].id == itemId) {
                            equipment[i].level = cmd[2];
                            equipment[i].bonus = cmd[3];
                            break;
                        }
                    }
                    nextCommand();
                    return;
                }
            case 29:
                return;
            case 30:
                {
                    short mode;
                    if ((mode = cmd[2]) == 0) {
                        Item item = itemTemplates[cmd[3]].copy();
                        if (equipment[cmd[1]].id != -1) {
                            bag.addItem(equipment[cmd[1]]);
                        }
                        equip(cmd[1], item);
                        Unit.player.setAppearance(equipment[0].appearance);
                    } else {
                        bag.addItem(equipment[cmd[1]]);
                        equipment[cmd[1]].clear();
                        Unit.player.setAppearance(17);
                    }
                    nextCommand();
                    return;
                }
            case 33:
                {
                    short page = cmd[1];
                    if (commandStarted) {
                        commandStarted = false;
                        tutorialShown = false;
                        switch (page) {
                            case 0:
                                showTutorial(Tutorial.pages[0]);
                                return;
                            case 6:
                                showTutorial(Tutorial.pages[6]);
                                return;
                            case 7:
                                showTutorial(Tutorial.pages[7]);
                                return;
                            case 8:
                                showTutorial(Tutorial.pages[8]);
                                return;
                            case 9:
                                showTutorial(Tutorial.pages[9]);
                                return;
                            default:
                                return;
                        }
                    }
                    if (tutorialShown) {
                        if (tutorialPassed) {
                            break;
                        }
                        stopScript();
                        return;
                    }
                    return;
                }
            default:
                break;
        }
        nextCommand();
    }

    // Reads the script table: a count byte, then per script an id, a command count and the commands
    private static int loadScripts(int offset) {
        eventQueue.removeAllElements();
        if (offset == 0) {
            return offset + 1;
        }
        scriptCount = readByte(scriptData, offset);
        offset++;
        scripts = new short[scriptCount][][];
        scriptIds = new short[scriptCount];
        for (int i = 0; i < scripts.length; i++) {
            scriptIds[i] = readShort(scriptData, offset);
            offset += 2;
            short commandCount = readShort(scriptData, offset);
            offset += 2;
            scripts[i] = new short[commandCount][];
            for (int j = 0; j < commandCount; j++) {
                byte opcode = readByte(scriptData, offset);
                offset++;
                int length = readByte(scriptData, offset) + 1;
                offset++;
                scripts[i][j] = new short[length];
                scripts[i][j][0] = (short) opcode;
                for (int k = 1; k < length; k++) {
                    scripts[i][j][k] = readShort(scriptData, offset);
                    offset += 2;
                }
            }
        }
        return offset;
    }

    public static void startScript(int index, int unused) {
        scriptRunning = true;
        scriptIndex = index;
        commandIndex = 0;
        commandStarted = true;
    }

    private static void stopScript() {
        scriptRunning = false;
        commandIndex = -1;
        scriptIndex = -1;
        commandStarted = false;
    }

    public static void runCurrentCommand() {
        if (!scriptRunning) {
            return;
        }
        processCommand(scripts[scriptIndex][commandIndex]);
    }
}
