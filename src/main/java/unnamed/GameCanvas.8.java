package unnamed;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static Font defaultFont = Font.getFont(0, 0, 8);
    public static Font font = GameCanvas.defaultFont;
    public static final int charWidth = GameCanvas.font.charWidth('\u4e2d');
    public static final int charHeight;
    public static boolean paused;
    public static boolean running;
    public static boolean soundOn;
    public static int pressedKeys;
    public static int heldKeys;
    public static int[] keyCodes;
    public static int frameCounter;
    public static Unit[] units;
    public static boolean fadeIn;
    public static boolean fadeOut;
    public static int penDx;
    public static int penDy;
    public static Unit focusUnit;
    public static Unit targetUnit;
    public static Vector entityList;
    public int selectedIndex;
    public static int screenState;
    public static int prevScreen;
    public static boolean dirty;
    public static int cameraX;
    public static int cameraY;
    public static Item[] itemTemplates;
    public static short[] shortBuffer;
    public static Image[] images;
    public static boolean commandPending;
    public static boolean animating;
    public static int loadStep;
    public static short[] groundTiles;
    public static short[] objectTiles;
    public static byte[] tileFlags;
    public static byte[] tileTypes;
    public static byte[] tileEvents;
    public static Image buffer;
    public static Graphics bufferGraphics;
    public static int mapWidth;
    public static int mapHeight;
    public static int mapCols;
    public static int mapRows;
    public static int counter;
    public static Unit partner;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelX2;
    public static int panelY;
    public static int bar1Value;
    public static int bar1Max;
    public static int bar2Value;
    public static int bar2Max;
    public static Bag inventory;
    public static Effect effectCache;
    public static int dialogCount;
    public static Item[] slots;
    public static int cursorY;
    public static Stack dialogStack;
    public static final String[] labels;
    public static final int[] gemIdsA;
    public static final int[] gemIdsB;
    public static boolean showTip;
    public static boolean enhanceMode;
    public static int actionType;
    public static int tier;
    public static int predicted;
    public static int[] choices;
    public static boolean inBattle;
    public static boolean inShop;
    public static Bag altBag;
    public static Bag activeBag;
    public static final String[] buttonLabels;
    public static String[] itemNames;
    public static Unit[] itemSprites;
    public int lastValue;
    public String pendingText;
    public static Unit pet;
    public Unit enemy;
    public static final int[] slotMap;
    public static short[] gauges;
    public static MonsterInfo[] monsters;
    public static int[] levels;
    public static int[] exps;
    public static int[] hurtOffsets;
    public static Unit[] monsterSprites;
    public static boolean[] hitFlags;
    public static Bank bank;

    public static void drawText(Graphics graphics, int i, int x, int y, boolean z, int c) {
        switch (c) {
            case 0:
                graphics.setColor(0);
                break;
            case 1:
                if (z) graphics.setColor(16711680);
                else graphics.setColor(0);
                break;
            case 2:
                if (z) graphics.setColor(16711680);
                else graphics.setColor(0);
                break;
            default:
                break;
        }

        String text;

        switch (i) {
            case 0:
                text = labels[0];
                break;
            case 1:
                text = labels[1];
                break;
            case 2:
                text = labels[2];
                break;
            case 3:
                text = labels[3];
                break;

            case 4:
                text = labels[3];
                break;
            case 5:
                text = labels[4];
                break;
            case 6:
                text = labels[4];
                break;
            case 7:
                text = labels[5];
                break;
            case 8:
                text = labels[6];
                break;
            case 9:
            case 10:
            case 11:
                text = slots[i - 9].name;
                break;
            case 27:
                text = itemTemplates[12].name;
                break;
            case 12:
                text = labels[7];
                break;
            case 13:
                text = labels[8];
                break;
            case 14:
            case 15:
            case 16:
            case 17:
                text = itemNames[i - 14];
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                text = itemTemplates[gemIdsA[i - 18]].name;
                break;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
                text = itemTemplates[gemIdsB[i - 37]].name;
                break;
            case 49:
            case 50:
            case 51:
                text = labels[i - 49 + 9];
                break;
            case 52:
                text = Catalog.entries[10].name;
                break;
            case 53:
                text = Catalog.entries[2].name;
                break;
            case 54:
                text = Catalog.entries[3].name;
                break;
            case 55:
                text = Catalog.entries[4].name;
                break;
            case 56:
                text = Catalog.entries[5].name;
                break;
            case 57:
                text = Catalog.entries[11].name;
                break;
            case 58:
                text = Catalog.entries[12].name;
                break;
            case 59:
                text = Catalog.entries[13].name;
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                text = menuLabel(i);
                break;
            case 106:
                text = "是";
                break;
            case 107:
                text = "否";
                break;
            case 108:
            case 110:
                text = "是";
                break;
            case 109:
            case 111:
                text = "否";
                break;
            default:
                text = "";
                break;
        }

        graphics.setClip(0, 0, 360, 360);
        graphics.drawString(text, x, y, 17);
    }

    public static void nextTempInt(int delta) {
        switch (delta) {
            case 0: {
                // use the selected item: the amount is raised by the player's bonus percentage
                Item item = inventory.current();
                Unit.player.heal(item.healAmount * (100 + Unit.player.healBonus()) / 100);
                inventory.removeSelected();
                dialogStack.pop();
                return;
            }
            case 1: {
                openConfirmDialog("确定要丢弃？", 0);
                return;
            }
            case 2: {
                dialogStack.pop();
                return;
            }
            case 3: {
                openEnhanceEquipDialog();
                return;
            }
            case 4: {
                openEnhanceStoneDialog();
                return;
            }
            case 5: {
                openWashStoneDialog();
                return;
            }
            case 6: {
                openWashEquipDialog();
                return;
            }
            case 7: {
                swapEquipItem(inventory.takeSelected());
                dialogStack.pop();
                return;
            }
            case 8: {
                if (inventory.current().count == 0) {
                    openConfirmDialog("确定要卖出？", 3);
                    return;
                }
                dialogStack.push(new Message("无法卖出"));
                return;
            }
            case 9:
            case 10:
            case 11: {
                Item item;
                if ((item = slots[delta - 9]) != null) {
                    if (item.id == -1) {
                        return;
                    }
                    if (enhanceMode) {
                        if (item.level >= 10) {
                            dialogStack.pop();
                            dialogStack.push(new Message("已强化至满级，洗点后可继续强化"));
                            return;
                        }
                        EquipUpgradePanel.showEnhancePreview(item, inventory.current());
                        openEnhanceConfirmDialog();
                        return;
                    }
                    EquipUpgradePanel.showWashPreview(slots[delta - 9], inventory.current());
                    openWashConfirmDialog();
                    return;
                }
                break;
            }

            case 12: {
                switch (actionType) {
                    case 0: {
                        inventory.removeSelected();
                        dialogStack.pop();
                        dialogStack.pop();
                        return;
                    }
                    case 1: {
                        dialogStack.pop();
                        dialogStack.pop();
                        dialogStack.pop();
                        if (GraphicsUtil.randomInt(0, 99) < EquipUpgradePanel.targetItem.level) {
                            dialogStack.push(new Message("恭喜您强化成功"));
                            EquipUpgradePanel.sourceItem.enhance(EquipUpgradePanel.targetItem);
                            Unit.player.refreshLabels();
                        } else {
                            dialogStack.push(new Message("强化失败"));
                            EquipUpgradePanel.sourceItem.fail(EquipUpgradePanel.targetItem);
                            Unit.player.refreshLabels();
                        }
                        if (inventory.pending && inventory.current().kind == 1) {
                            inventory.removeSelected();
                        } else {
                            inventory.selectId(EquipUpgradePanel.targetItem.id);
                        }
                        if (showTip) {
                            showItemInfo(slots[cursorY]);
                            return;
                        }
                        return;
                    }
                    case 2: {
                        dialogStack.pop();
                        dialogStack.pop();
                        dialogStack.pop();
                        dialogStack.push(new Message("恭喜您洗点成功"));
                        EquipUpgradePanel.sourceItem.wash(EquipUpgradePanel.targetItem);
                        if (inventory.pending && inventory.current().kind == 2) {
                            inventory.removeSelected();
                        } else {
                            inventory.selectId(EquipUpgradePanel.targetItem.id);
                        }
                        if (showTip) {
                            showItemInfo(slots[cursorY]);
                        }
                        Unit.player.refreshLabels();
                        return;
                    }
                    case 3: {
                        dialogStack.pop();
                        dialogStack.pop();
                        int price = inventory.current().price / 10;
                        coins += price;
                        inventory.removeSelected();
                        dialogStack.push(new Message("卖出获得" + price + "两"));
                        return;
                    }
                    case 4: {
                        dialogStack.pop();

                        String[] options = new String[4];
                        for (int i = 0; i < options.length; i++) {
                            options[i] = itemTemplates[choices[i]].name;
                        }
                        switch (tier) {
                        case 0: {
                            coins -= 500;
                            break;
                        }
                        case 1: {
                            coins -= 1000;
                            break;
                        }
                        case 2: {
                            coins -= 2000;
                            break;
                        }
                        default:
                            break;
                        }
                        dialogStack.push(new ProgressPanel("鉴定中", options, 60, 240));
                        return;
                    }
                    default:
                        return;
                }
            }
            case 13: {
                dialogStack.pop();
                return;
            }
            case 14:
            case 15:
            case 16:
            case 17: {
                Unit unit;
                if ((unit = itemSprites[delta - 14]) != null) {
                    unit.activate();
                }
                dialogStack.removeAllElements();
                screenState = 10;
                return;
            }
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27: {
                Item item;
                if (showTip) {
                    item = slots[cursorY];
                } else {
                    item = inventory.current();
                }
                int gemId = gemIdsA[delta - 18];
                if (delta == 27) {
                    gemId = 12;
                }
                if (inventory.hasItem(gemId)) {
                    if (item.level >= 10) {
                        dialogStack.pop();
                        dialogStack.push(new Message("已强化至满级，洗点后可继续强化"));
                        return;
                    }
                    EquipUpgradePanel.showEnhancePreview(item, itemTemplates[gemId].copy());
                    openEnhanceConfirmDialog();
                    return;
                }
                dialogStack.push(new Message("强化石不足，请购买"));
                return;
            }
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46: {
                Item item;
                if (showTip) {
                    item = slots[cursorY];
                } else {
                    item = inventory.current();
                }
                int gemId = gemIdsB[delta - 37];
                if (inventory.hasItem(gemId)) {
                    EquipUpgradePanel.showWashPreview(item, itemTemplates[gemId].copy());
                    openWashConfirmDialog();
                    return;
                }
                dialogStack.push(new Message("洗点石不足，请购买"));
                return;
            }

            case 49: {
                if (coins < 500) {
                    Catalog e = Catalog.entries[0];
                    if (bank.canAfford(e.id + 1, e.cost)) {
                        dialogStack.push(new ScreenSwitch(10));
                    }
                    dialogStack.push(new Message("您的银两不足！^就差一点了"));
                    return;
                }
                tier = 0;
                openGamble();
                return;
            }
            case 50: {
                if (coins < 1000) {
                    Catalog e = Catalog.entries[0];
                    if (bank.canAfford(e.id + 1, e.cost)) {
                        dialogStack.push(new ScreenSwitch(10));
                    }
                    dialogStack.push(new Message("您的银两不足！^就差一点了"));
                    return;
                }
                tier = 1;
                openGamble();
                return;
            }
            case 51: {
                if (coins < 2000) {
                    Catalog e = Catalog.entries[0];
                    if (bank.canAfford(e.id + 1, e.cost)) {
                        dialogStack.push(new ScreenSwitch(10));
                    }
                    dialogStack.push(new Message("您的银两不足！^就差一点了"));
                    return;
                }
                tier = 2;
                openGamble();
                return;
            }
            case 52:
                buyCatalogEntry(Catalog.entries[10]);
                return;
            case 53:
                buyCatalogEntry(Catalog.entries[2]);
                return;
            case 54:
                buyCatalogEntry(Catalog.entries[3]);
                return;
            case 55:
                buyCatalogEntry(Catalog.entries[4]);
                return;
            case 56:
                buyCatalogEntry(Catalog.entries[5]);
                return;
            case 57:
                buyCatalogEntry(Catalog.entries[11]);
                return;
            case 58:
                buyCatalogEntry(Catalog.entries[12]);
                return;
            case 59:
                buyCatalogEntry(Catalog.entries[13]);
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                handleMenuEntry(delta);
                return;

            case 106: {
                saveProgress(true);
                dialogStack.pop();
                dialogStack.push(new Message("保存成功。"));
                return;
            }
            case 107: {
                dialogStack.pop();
                return;
            }
            case 108: {
                dialogStack.removeAllElements();
                resetState();
                getInstance().resetCursor(0);
                return;
            }
            case 109: {
                dialogStack.pop();
                return;
            }
            case 110:
                getInstance().openRecordMenu(1);
                return;
            case 111: {
                dialogStack.pop();
                return;
            }
            default:
                break;
        }
    }

    private static void startEnhance() {
        screenState = 42;
        openGemSelect();
        actionType = 4;
    }

    private static void drawOverlay(Graphics graphics) {
        drawDialogs(graphics);
    }

    private static void returnToMain() {
        if (!updateTopDialog()) {
            screenState = 10;
        }
    }

    private static void openGemSelect() {
        EquipUpgradePanel dialog = new EquipUpgradePanel();
        dialog.initTextPanel("请选择宝玉鉴宝师", 1, 3, 1, 3);
        dialog.addItem(49);
        dialog.addItem(50);
        dialog.addItem(51);
        dialogStack.push(dialog);
    }

    private static void openGamble() {
        int roll = GraphicsUtil.randomInt(0, 3);
        int price = 0;
        switch (tier) {
            case 0: {
                choices = new int[] { 2, 3, 4, 13 };
                price = 500;
                break;
            }
            case 1: {
                choices = new int[] { 5, 6, 7, 14 };
                price = 1000;
                break;
            }
            case 2: {
                choices = new int[] { 8, 9, 10, 15 };
                price = 2000;
                break;
            }
            default: {
                choices = null;
                break;
            }
        }
        predicted = choices[roll];
        EquipUpgradePanel dialog = new EquipUpgradePanel();
        dialog.initTextPanel(
            "神秘宝玉"
            + "^鉴定后可能结果"
            + "^" + itemTemplates[choices[0]].name
            + "^" + itemTemplates[choices[1]].name
            + "^" + itemTemplates[choices[2]].name
            + "^" + itemTemplates[choices[3]].name
            + "^消耗神秘宝玉X1"
            + "^消耗金钱：" + price
            + "^是否继续鉴定"

            , 1, 2, 1, 2);
        dialog.addItem(12);
        dialog.addItem(13);
        dialogStack.push(dialog);
    }

    private static void drawSlotPanel(Graphics graphics) {
        drawPanel(graphics, panelX2, panelY, panelWidth, panelHeight);
        int cx = panelX2 + (panelWidth - inventory.width >> 1);
        int cy = panelY + 82;
        if (inShop) {
            altBag.draw(graphics, cx, cy);
        } else {
            inventory.draw(graphics, cx, cy);
        }
        graphics.setColor(10909495);
        int h = graphics.getFont().getHeight() + 6;
        int bx = panelX2 + (panelWidth - 100 >> 1);
        int by = panelY + 40;
        graphics.fillRoundRect(bx, by, 100, h, 4, 4);
        if (inBattle) {
            drawPanel(graphics, bx, by, 100, h);
        }
        if (inShop) {
            GraphicsUtil.drawBorderedString(graphics, buttonLabels[0], bx + 50, by + (h - graphics.getFont().getHeight() >> 1), 17, 4995375, 16777215);
        } else {
            GraphicsUtil.drawBorderedString(graphics, buttonLabels[1], bx + 50, by + (h - graphics.getFont().getHeight() >> 1), 17, 4995375, 16777215);
        }
        effectCache.draw(graphics);
    }

    private static void updateSlots() {
        if (inShop) {
            activeBag = altBag;
        } else {
            activeBag = inventory;
        }

        if (activeBag.pending) {
            activeBag.refresh();
            switch (activeBag.pendingSlot) {
                case 1: {
                    activeBag.pending = false;
                    break;
                }
                default:
                    break;
            }
            activeBag.pendingSlot = -1;
            if (dialogCount != activeBag.cursor) {
                dialogCount = activeBag.cursor;
                showItemInfo(activeBag.slots[dialogCount]);
            }
        } else if (inBattle) {
            handleSlotInput();
        }

        if (isKeyPressed(64)) {
            screenState = 10;
        }

        effectCache.update();
    }

    private static void handleSlotInput() {
        if (isKeyPressed(1)) {
            inShop = !inShop;
            return;
        }
        if (isKeyPressed(2)) {
            inShop = !inShop;
            return;
        }
        if (isKeyPressed(8)) {
            activeBag.pending = false;
            inBattle = true;
        }
    }

    public static void showChoice(String title, int count, String[] names, Unit[] units) {
        screenState = 44;
        itemNames = names;
        itemSprites = units;
        EquipUpgradePanel dialog = new EquipUpgradePanel();
        dialog.canClose = false;
        dialog.initTextPanel(title, 1, count, 1, count);
        // option ids start at 14 (id - 14 indexes itemNames)
        for (int i = 0; i < count; i++) {
            dialog.addItem(14 + i);
        }
        dialogStack.push(dialog);
    }

    private static void drawTitle(Graphics graphics) {
        drawDialogs(graphics);
    }

    private static void checkExit() {
        if (!updateTopDialog()) {
            screenState = 10;
        }
    }

    private void drawStatusBars(Graphics graphics) {
        if (Unit.player == null)
            return;
        graphics.drawImage(getImage(33), 0, 0, 20);

        if (gauges[4] > 0) {
            pet.draw(graphics, 30, 30, false, false);
            pet.update();
        }
        int hpCur = Unit.player.hp;
        int hpMax = Unit.player.maxHp;
        int bar1Cur = GameCanvas.bar1Value;
        int bar1Max_ = GameCanvas.bar1Max;
        int bar2Cur = GameCanvas.bar2Value;
        int bar2Max_ = GameCanvas.bar2Max;

        drawTwoToneBar(graphics, 56, 19, hpCur * 49 / hpMax, 3, 14883601, 12063756);
        drawTwoToneBar(graphics, 56, 26, bar1Cur * 49 / bar1Max_, 3, 4113141, 5140912);
        drawTwoToneBar(graphics, 56, 33, bar2Cur * 49 / bar2Max_, 3, 16777215, 12238520);

        drawMonsterBars(graphics);

        Image levelImg = getImage(50);
        if (lastValue != Unit.player.level) {
            lastValue = Unit.player.level;
            pendingText = "" + lastValue;
        }

        GraphicsUtil.drawIconText(graphics, 14, 33, 20, levelImg, pendingText);
    }

    private static void drawTwoToneBar(Graphics graphics, int x, int y, int width, int height, int topColor, int bottomColor) {
        graphics.setColor(topColor);
        graphics.fillRect(x, y, width, height - 1);
        graphics.setColor(bottomColor);
        graphics.fillRect(x, y + height - 1, width, 1);
    }

    private void drawMonsterBars(Graphics graphics) {
        Image born;
        int frameW = (born = getImage(23)).getWidth() / 10;
        int totalW = (born.getWidth() / 10 + 5) * 4 - 5;
        int startX = 360 - totalW >> 1;
        int index = 0;
        for (int i = 0; i < 5; i++) {
            if (i == 2) {
                continue;
            }

            int offsetY = 0;
            if (i == 2) {
                offsetY = -2;
            }

            short range = i == 2 ? (short) 100 : monsters[slotMap[i]].range;
            if (range == 0) {
                drawBar(graphics, i, startX + (frameW + 5) * index, 330 + offsetY, 100, 100);
            } else {
                drawBar(graphics, i, startX + (frameW + 5) * index, 330 + offsetY, range - hurtOffsets[slotMap[i]],
                        range);
            }
            index++;
        }
    }

    private static void drawBar(Graphics graphics, int slot, int x, int y, int current, int max) {
        Image bars = getImage(23);
        int frameW = bars.getWidth() / 10;
        int frameH = bars.getHeight();

        GraphicsUtil.drawImageRegion(graphics, x, y, 20, bars, slot, 10, 0, false);

        int fillH = (frameH - 5) * current / max;
        GraphicsUtil.drawImageClip(graphics, x, y + 2 + fillH, 0, 2 + fillH, frameW, frameH - fillH - 5,
                20, bars, slot + 5, 10, 0, false);

        if (hitFlags[slotMap[slot]]) {
            monsterSprites[slotMap[slot]].draw(graphics, x + (frameW >> 1), y + frameH, false, false);
            monsterSprites[slotMap[slot]].update();
            if (monsterSprites[slotMap[slot]].finished) {
                hitFlags[slotMap[slot]] = false;
            }
        }
    }

    private void drawEnemyBar(Graphics graphics) {
        if (enemy == null || enemy.hasFlag(64) || enemy.hp == 0) {
            return;
        }

        Image enemyImg = getImage(34);
        int imgX = 360 - enemyImg.getWidth() - 10;
        graphics.drawImage(enemyImg, imgX, 20, 20);

        int barX = imgX + 11;
        int barY = 23;
        int hpHeight = 3;

        int width = enemy.hp * 50 / enemy.maxHp;
        drawTwoToneBar(graphics, barX, barY, width, hpHeight, 14883601, 12063756);

        byte level = enemy.level;
        GraphicsUtil.drawIconText(graphics, imgX + 3, barY, 20, getImage(16), "" + level);
    }

    private void drawPartnerBar(Graphics graphics) {
        if (counter != 2) {
            return;
        }
        int hp = partner.hp;
        int maxHp = partner.maxHp;
        if (hp <= 0) {
            return;
        }

        Image barImg = getImage(35);
        int imgW = barImg.getWidth();
        int x = 360 - imgW >> 1;
        int y = 320;
        graphics.drawImage(barImg, x, y, 20);

        int barX = x + 21;
        int barY = y + 3;
        int hpHeight = 3;
        int width = hp * 147 / maxHp;

        drawTwoToneBar(graphics, barX, barY, width, hpHeight, 14883601, 12063756);
    }

    private static void resetMonsters() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = 1;
            exps[i] = 0;
            hurtOffsets[i] = 0;
            hitFlags[i] = false;
            monsterSprites[i] = createUnit(16, 6, false);
        }
    }

    public static int getScaledStat(int base) {
        int cost = monsters[base].cost;
        return Unit.player.getAttack() * cost / 100;
    }
}
