package unnamed;

import game.Main;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static Font font = GameCanvas.smallFont;
   public static final int chineseCharWidth = GameCanvas.font.charWidth('\u4e2d');
   public static final int tileSize;
   public static Main game;
   public static boolean paused;
   public static boolean active;
   public static boolean dirty2;
   public static int currentScene;
   public static int mode2;
   public static int x;
   public static int y;
   public static short[][][] mapTiles;
   public static short[] collisionData;
   public static boolean animating;
   public static byte animRepeat;
   public static final byte[] animSeqB;
   public static Item[] itemTemplates;
   public static short[] shortBuffer;
   public static int cameraX2;
   public static int cameraY2;
   public static int indexD;
   public static int indexE;
   public static boolean battleStarted;
   public static Image[] images;
   public static byte[] byteArray;
   public static boolean fadeIn;
   public static boolean fadeOut;
   public static int countF;
   public static short[] attackBonus;
   public static short[] colCounts;
   public static byte[] byteA;
   public static MenuItem currentTask;
   public static boolean highlightEnabled;
   public static int panelWidth;
   public static int panelHeight;
   public static int panelX;
   public static int panelY;
   public static BitmapFont buttonOne;
   public static BitmapFont buttonTwo;
   public static int bar1Value;
   public static int bar1Max;
   public static int coins;
   public static int attackStat;
   public static int hpCurrent;
   public static int hpMax;
   public static int lastViewCol;
   public static int lastViewRow;
   public static int lastCoins;
   public static int defenseStat;
   public static int speedStat;
   public static int luckStat;
   public static int staminaStat;
   public static int wisdomStat;
   public static String attackText;
   public static String hpText;
   public static String textC;
   public static String coinsText;
   public static String defenseText;
   public static String speedText;
   public static String luckText;
   public static String staminaText;
   public static String textI;
   public static int cellWidth;
   public static Bag inventory;
   public static Effect effectCache;
   public static int dialogCount;
   public static Item[] slots;
   public static int[][] slotGrid;
   public static int cursorSlot;
   public static boolean actionDone;
   private static int lastKey;
   private static BitmapFont numberFont;
   public static Cursor cursor;
   public static Bag shopPanel;
   public static Stack dialogStack;
   public static boolean dialogOpen;
   public static boolean showTip;
   public static boolean enhanceMode;
   public static int actionType;
   public static SkillInfo[] monsters;
   public static int[] levels;
   public static int[] exps;

   private static void drawStatPanel(Graphics g) {
      int rx = panelX + 18;
      int ry = panelY + 33 + 3;
      int itemW = panelWidth - 15 - 15;
      // Cached texts are rebuilt only when the underlying values change.
      if (attackStat != Unit.player.level) {
         attackStat = Unit.player.level;
         attackText = new StringBuffer().append("").append(attackStat).toString();
      }

      if (hpCurrent != Unit.player.hp || hpMax != Unit.player.maxHp) {
         hpCurrent = Unit.player.hp;
         hpMax = Unit.player.maxHp;
         hpText = new StringBuffer().append("").append(hpCurrent).append("/").append(hpMax).toString();
      }

      if (lastViewCol != bar1Value || lastViewRow != bar1Max) {
         lastViewCol = bar1Value;
         lastViewRow = bar1Max;
         textC = new StringBuffer().append("").append(lastViewCol).append("/").append(lastViewRow).toString();
      }

      int ex;
      if (defenseStat != Unit.player.getDamage()) {
         defenseStat = Unit.player.getDamage();
         defenseText = new StringBuffer().append("").append(defenseStat).toString();
      }

      if (speedStat != Unit.player.getDefense()) {
         speedStat = Unit.player.getDefense();
         speedText = new StringBuffer().append("").append(speedStat).toString();
      }

      if (luckStat != Unit.player.weaponStat) {
         luckStat = Unit.player.weaponStat;
         luckText = new StringBuffer().append("").append(luckStat).toString();
      }

      if (staminaStat != Unit.player.capStat) {
         staminaStat = Unit.player.capStat;
         staminaText = new StringBuffer().append("").append(staminaStat).toString();
      }

      if (wisdomStat != Unit.player.armorStat) {
         wisdomStat = Unit.player.armorStat;
         textI = new StringBuffer().append("").append(wisdomStat).toString();
      }

      if (lastCoins != coins) {
         lastCoins = coins;
         coinsText = new StringBuffer().append("").append(lastCoins).toString();
      }

      Image coinIcon;
      ex = 0;
      if ((coinIcon = getImage(45)) != null) {
         ex = coinIcon.getWidth();
         g.drawImage(coinIcon, rx, ry, 20);
      }

      int itemH = getImage(48).getHeight() + 3;
      drawStatRow(g, rx + ex + 4, ry, itemW - (ex + 4), 0, attackText, 9473334);
      drawStatRow(g, rx + ex + 4, ry + 1 + itemH, itemW - (ex + 4), 1, hpText, 9473334);
      drawStatRow(g, rx + ex + 4, ry + (1 + itemH) * 2, itemW - (ex + 4), 2, textC, 9473334);
      drawCoinRow(g, rx + itemW - 55, ry + (1 + itemH) * 3, coinsText);
      drawStatRow(g, rx, ry + (1 + itemH) * 4, itemW, 3, defenseText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 5, itemW, 4, speedText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 6, itemW, 5, luckText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 7, itemW, 6, staminaText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 8, itemW, 7, textI, 10975288);
   }

   private static void drawTile(Graphics g, int index, int x, int y, int anchor) {
      Image img = getImage(48);
      if (cellWidth == 0) {
         cellWidth = img.getWidth() / 8;
      }

      drawRegion(g, img, 0 + index * cellWidth, 0, cellWidth, img.getHeight(), 0, x, y, anchor);
   }

   private static void drawStatRow(Graphics g, int x, int y, int w, int index, String value, int bgColor) {
      int h = getImage(48).getHeight();
      g.setColor(bgColor);
      g.fillRect(x, y, w, h + 3);
      drawTile(g, index, x + 3, y + 1, 20);
      buttonOne.drawString(g, value, x + w - 3, y + 1, 0, 24);
   }

   private static void drawCoinRow(Graphics g, int x, int y, String value) {
      g.drawImage(getImage(37), x, y, 20);
      buttonTwo.drawString(g, value, x + 5 + 27, y + 5, 0, 3);
   }

   private static void initEquipMenu() {
      Image itemImg = getImage(44);
      inventory = new Bag();
      inventory.init(0, 48, 8, 4, itemImg.getWidth() / 19, itemImg.getHeight());
      inventory.actionCode = 1;
      effectCache = new Effect();
   }

   private static void openEquipMenu() {
      inventory.focused = true;
      dialogCount = -1;
   }

   private static void closeEquipMenu() {
      inventory.focused = false;
   }

   private static void drawMessage(String text) {
      effectCache.setText(text, panelX + 27, panelY + panelHeight - 45, -37 + panelWidth, 36, font);
   }

   private static void showItemInfo(Item item) {
      StringBuffer sb = new StringBuffer();
      if (item != null && item.id != -1) {
         sb.append(item.name);
         switch (item.type) {
            case 4 :
               sb.append(new StringBuffer().append(" +").append(item.level).append("攻击力 ").append(item.baseValue).append(" +（").append(item.bonusValue).append("）").toString());
               break;
            case 5 :
            case 6 :
               sb.append(new StringBuffer().append(" +").append(item.level).append("防御力 ").append(item.baseValue).append(" +（").append(item.bonusValue).append("）").toString());
               break;
            default :
               sb.append('^');
               sb.append(item.description);
         }
      } else {
         sb.append("");
      }

      effectCache.setText(sb.toString(), panelX + 27, panelY + panelHeight - 45, -37 + panelWidth, 36, font);
   }

   private static void drawEquipScreen(Graphics g) {
      int bagX = panelX + (panelWidth - inventory.width >> 1);
      int bagY = panelY + 54 + 28;
      inventory.draw(g, bagX, bagY);
      int slotX = panelX + (panelWidth - 99 >> 1);
      int slotY = panelY + 42;
      effectCache.draw(g);
      Image slotImg = getImage(36);
      g.setClip(0, 0, 360, 360);
      GraphicsUtil.drawFrame(g, panelX + (panelWidth - 25 >> 1), panelY + 27, 20, slotImg, 0, 2, 1, false);
      GraphicsUtil.drawFrame(g, panelX + (panelWidth - 25 >> 1), panelY + 27 + 40, 20, slotImg, 1, 2, 1, false);
      drawSlotRow(g, slotX, slotY, 99, 23);
   }

   private static void updateEquipMenu() {
      if (inventory.focused) {
         inventory.update();
         switch (inventory.result) {
            case 1 :
               closeEquipMenu();
               focusSlot();
         }

         inventory.result = -1;
         if (dialogCount != inventory.selectedIndex) {
            dialogCount = inventory.selectedIndex;
            showItemInfo(inventory.items[dialogCount]);
         }
      } else if (actionDone) {
         updateSlotInput();
      }

      if (isKeyPressed(64)) {
         closeEquipMenu();
         unfocusSlot();
         resetMenuItem();
      }

      effectCache.update();
   }

   private static void setEquipSlot(int index, Item newItem) {
      slots[index] = newItem;
      if (Unit.player != null) {
         Unit.player.refreshLabels();
      }

   }

   private static Item swapEquipItem(Item newItem) {
      Item oldItem = null;
      switch (newItem.type) {
         case 4 :
            oldItem = slots[0];
            setEquipSlot(0, newItem.copy());
            Unit.player.setWeaponImage(slots[0].imageId);
            break;
         case 5 :
            oldItem = slots[1];
            setEquipSlot(1, newItem.copy());
            break;
         case 6 :
            oldItem = slots[2];
            setEquipSlot(2, newItem.copy());
      }

      inventory.add(oldItem);
      return oldItem;
   }

   private static void focusSlot() {
      actionDone = true;
      showItemInfo(slots[cursorSlot]);
   }

   private static void unfocusSlot() {
      actionDone = false;
   }

   private static void drawSlotRow(Graphics g, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
      g.setColor(10975288);
      g.fillRect(x, y, width, height);
      slotGrid[0][0] = x + 3;
      slotGrid[0][1] = y + (height - Item.getIconHeight() >> 1);
      slotGrid[1][0] = x + (width - Item.getIconWidth() >> 1);
      slotGrid[1][1] = y + (height - Item.getIconHeight() >> 1);
      slotGrid[2][0] = x + width - Item.getIconWidth() - 3;
      slotGrid[2][1] = y + (height - Item.getIconHeight() >> 1);
      Image cursorImg = getImage(51);

      for (int i = 0; i < slots.length; ++i) {
         slots[i].draw(g, slotGrid[i][0], slotGrid[i][1], true, false);
         if (actionDone && cursorSlot == i) {
            g.drawImage(cursorImg, slotGrid[i][0] + (Item.getIconWidth() >> 1), slotGrid[i][1] + (Item.getIconHeight() >> 1), 3);
         }
      }

   }

   private static void updateSlotInput() {
      if (isKeyPressed(1)) {
         cursorSlot += 2;
         cursorSlot %= 3;
         cursorSlot = Math.abs(cursorSlot);
         showItemInfo(slots[cursorSlot]);
      } else if (isKeyPressed(2)) {
         ++cursorSlot;
         cursorSlot %= 3;
         cursorSlot = Math.abs(cursorSlot);
         showItemInfo(slots[cursorSlot]);
      } else if (isKeyPressed(8)) {
         openEquipMenu();
         unfocusSlot();
      } else if (isKeyPressed(4)) {
         unfocusSlot();
         resetMenuItem();
      } else if ((isKeyPressed(16) || isKeyPressed(32)) && slots[cursorSlot] != null && slots[cursorSlot].id != -1) {
         openUpgradeDialog();
      }

   }

   private static void initSkillMenu() {
      effectCache = new Effect();
      numberFont = new BitmapFont(50, BitmapFont.charsets[1]);
   }

   private static void showSkillInfo() {
      lastKey = 0;
      effectCache.setText(new StringBuffer().append(monsters[lastKey].description).append("^").append("经验：").append(exps[lastKey]).append("/").append(levels[lastKey] * 10 + 10).append("^").append(monsters[lastKey].icon).toString(), panelX + 27, panelY + panelHeight - 45, -37 + panelWidth, 36, font);
   }

   private static void drawSkillScreen(Graphics g) {
      int startX = panelX + (panelWidth - 143 >> 1);
      int startY = panelY + (panelHeight - 122 >> 1) - 10;
      g.setColor(10975288);
      g.fillRect(startX, startY, 143, 122);
      int itemH = 29;
      int baseY = startY + 2;

      for (int i = 0; i < 4; ++i) {
         drawSkillRow(g, startX + 3, baseY + i * itemH, i, levels[i], exps[i], i == lastKey);
      }

      effectCache.draw(g);
   }

   private static void drawSkillRow(Graphics g, int x, int y, int index, int level, int exp, boolean selected) {
      int itemH = 29;
      int itemW = 136;
      if (highlightEnabled && selected) {
         g.setColor(5061168);
         g.fillRect(x, y, itemW, itemH);
      }

      GraphicsUtil.drawFrame(g, x + 10, y + 6, 20, getImage(49), index, 4, 0, false);
      Image textImg = getImage(57);
      g.drawImage(textImg, x + 10 + 16 + 4, y + itemH - 5, 36);
      numberFont.drawString(g, new StringBuffer().append("").append(level).toString(), x + 46, y + 10, 0, 20);
      int maxExp = levels[index] * 10 + 10;
      int barX = x + 32;
      int barY = y + 19;
      g.setColor(16777215);
      g.fillRect(barX, barY, exp * 90 / maxExp, 3);
      g.setColor(12238520);
      g.fillRect(barX, barY + 3, exp * 90 / maxExp, 1);
      drawIconByType(g, index, x + 90 + 32, y + 18, 40);
   }

   private static void drawIconByType(Graphics g, int type, int x, int y, int size) {
      Image img = getImage(24);
      switch (type) {
         case 0 :
            GraphicsUtil.drawFrame(g, x, y, size, img, 0, 4, 1, false);
            break;
         case 1 :
            GraphicsUtil.drawFrame(g, x, y, size, img, 1, 4, 1, false);
            break;
         case 2 :
            GraphicsUtil.drawFrame(g, x, y, size, img, 3, 4, 1, false);
            break;
         case 3 :
            GraphicsUtil.drawFrame(g, x, y, size, img, 2, 4, 1, false);
      }

   }

   private static void updateSkillMenu() {
      effectCache.update();
      if (isKeyPressed(4)) {
         --lastKey;
         if (lastKey < 0) {
            lastKey = 3;
            resetMenuItem();
         } else {
            effectCache.setText(new StringBuffer().append(monsters[lastKey].description).append("^").append("经验：").append(exps[lastKey]).append("/").append(levels[lastKey] * 10 + 10).append("^").append(monsters[lastKey].icon).toString(), panelX + 27, panelY + panelHeight - 45, -37 + panelWidth, 36, font);
         }
      } else if (isKeyPressed(8)) {
         ++lastKey;
         if (lastKey > 3) {
            lastKey = 0;
         }

         effectCache.setText(new StringBuffer().append(monsters[lastKey].description).append("^").append("经验：").append(exps[lastKey]).append("/").append(levels[lastKey] * 10 + 10).append("^").append(monsters[lastKey].icon).toString(), panelX + 27, panelY + panelHeight - 45, -37 + panelWidth, 36, font);
      } else if (isKeyPressed(64)) {
         resetMenuItem();
      }

   }

   private static void showTaskInfo() {
      if (currentTask != null && currentTask.text != null) {
         cursor.setText(currentTask.text, panelX + 11, panelY + 66, panelWidth - 22, 100, font);
      } else {
         cursor.setText("", panelX + 11, panelY + 66, panelWidth - 22, 100, font);
      }

   }

   private static void drawTaskHeader(Graphics g) {
      String title;
      if (currentTask == null) {
         title = "无任务";
      } else {
         title = currentTask.title;
      }

      g.setColor(5061168);
      int hx = cursor.x;
      int hy = panelY + 26;
      int hw = cursor.width;
      int hh = 37;
      g.fillRect(hx, hy, hw, hh);
      g.setColor(16777215);
      g.drawString(title, hx + (hw >> 1), hy + (hh - font.getHeight() >> 1), 17);
      cursor.draw(g);
   }

   private static void updateTaskPanel() {
      cursor.update();
   }

   private static void initWashMenu() {
      Image itemImg = getImage(44);
      shopPanel = new Bag();
      shopPanel.init(1, 48, 8, 6, itemImg.getWidth() / 19, itemImg.getHeight());
      shopPanel.showBorder = false;
      shopPanel.actionCode = 2;
      effectCache = new Effect();

      for (int i = 0; i < itemTemplates.length; ++i) {
         if (itemTemplates[i] != null && itemTemplates[i].category == 0) {
            shopPanel.add(itemTemplates[i]);
         }
      }

   }

   private static void openWashMenu() {
      shopPanel.focused = true;
      dialogCount = -1;
   }

   private static void closeWashMenu() {
      shopPanel.focused = false;
   }

   private static void drawWashScreen(Graphics g) {
      int bagX = panelX + (panelWidth - shopPanel.width >> 1);
      int bagY = panelY + 25 + 10;
      shopPanel.draw(g, bagX, bagY);
      effectCache.draw(g);
      if (lastCoins != coins) {
         lastCoins = coins;
         coinsText = new StringBuffer().append("").append(lastCoins).toString();
      }

      g.setClip(0, 0, 360, 360);
      drawCoinRow(g, panelX + panelWidth - 55 - 6, panelY + 7 + 15, coinsText);
   }

   private static void updateWashMenu() {
      if (shopPanel.focused) {
         shopPanel.update();
         switch (shopPanel.result) {
            case 2 :
               closeWashMenu();
               resetMenuItem();
         }

         shopPanel.result = -1;
         if (dialogCount != shopPanel.selectedIndex) {
            dialogCount = shopPanel.selectedIndex;
            showItemInfo(shopPanel.items[dialogCount]);
         }

         if (isKeyPressed(64)) {
            closeWashMenu();
            resetMenuItem();
         }
      }

      effectCache.update();
   }

   private static boolean drawDialogs(Graphics g) {
      if (dialogStack.isEmpty()) {
         return false;
      } else {
         for (int i = 0; i < dialogStack.size(); ++i) {
            Panel panel;
            (panel = (Panel)dialogStack.elementAt(i)).draw(g);
         }

         return true;
      }
   }

   private static boolean updateTopDialog() {
      if (dialogStack.isEmpty()) {
         return false;
      } else {
         Panel panel;
         (panel = (Panel)dialogStack.peek()).update();
         return true;
      }
   }

   private static void setDialogOpen(boolean open) {
      dialogOpen = open;
   }

   public static void openItemMenuDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      boolean smallLayout = inventory.getSelected().status == 0;
      menuPanel.setup("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      menuPanel.addOption(0);
      if (smallLayout) {
         menuPanel.addOption(8);
      }

      menuPanel.addOption(1);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   public static void openRepairDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      boolean smallLayout = inventory.getSelected().status == 0;
      menuPanel.setup("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      menuPanel.addOption(3);
      if (smallLayout) {
         menuPanel.addOption(8);
      }

      menuPanel.addOption(1);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   public static void openSocketDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      boolean smallLayout = inventory.getSelected().status == 0;
      menuPanel.setup("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      menuPanel.addOption(6);
      if (smallLayout) {
         menuPanel.addOption(8);
      }

      menuPanel.addOption(1);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   public static void openSmithDialog() {
      showTip = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.setup("", 0, 5, 1, 5);
      menuPanel.addOption(7);
      menuPanel.addOption(4);
      menuPanel.addOption(5);
      menuPanel.addOption(8);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   private static void openUpgradeDialog() {
      showTip = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.setup("", 0, 3, 1, 3);
      menuPanel.addOption(4);
      menuPanel.addOption(5);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   private static void openEnhanceEquipDialog() {
      enhanceMode = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.setup("请选择要强化的装备", 1, 3, 1, 3);
      menuPanel.addOption(9);
      menuPanel.addOption(10);
      menuPanel.addOption(11);
      dialogStack.push(menuPanel);
   }

   private static void openEnhanceStoneDialog() {
      enhanceMode = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.setup("请选择强化石", 1, 10, 1, 4);
      menuPanel.addOption(27);
      menuPanel.addOption(18);
      menuPanel.addOption(19);
      menuPanel.addOption(20);
      menuPanel.addOption(21);
      menuPanel.addOption(22);
      menuPanel.addOption(23);
      menuPanel.addOption(24);
      menuPanel.addOption(25);
      menuPanel.addOption(26);
      dialogStack.push(menuPanel);
   }

   private static void openEnhanceConfirmDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      actionType = 1;
      menuPanel.setup("是否继续强化?", 2, 1, 2);
      menuPanel.addOption(12);
      menuPanel.addOption(13);
      dialogStack.push(menuPanel);
   }

   private static void openWashEquipDialog() {
      enhanceMode = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.setup("请选择要洗点的装备", 1, 3, 1, 3);
      menuPanel.addOption(9);
      menuPanel.addOption(10);
      menuPanel.addOption(11);
      dialogStack.push(menuPanel);
   }

   private static void openWashStoneDialog() {
      enhanceMode = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.setup("请选择洗点石", 1, 4, 1, 4);
      menuPanel.addOption(37);
      menuPanel.addOption(38);
      menuPanel.addOption(39);
      menuPanel.addOption(40);
      dialogStack.push(menuPanel);
   }

   private static void openWashConfirmDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      actionType = 2;
      menuPanel.setup("是否继续洗点?", 2, 1, 2);
      menuPanel.addOption(12);
      menuPanel.addOption(13);
      dialogStack.push(menuPanel);
   }

   private static void openConfirmDialog(String message, int actionId) {
      actionType = actionId;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.setup(message, 0, 2, 1, 2);
      menuPanel.addOption(12);
      menuPanel.addOption(13);
      dialogStack.push(menuPanel);
   }
}
