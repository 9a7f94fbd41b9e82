package unnamed;

import game.Main;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font = smallFont;
    public static final int chineseCharWidth = font.charWidth('中');
    public static final int tileSize;
    public static Main game;
    public static boolean paused;
    public static boolean dirty2;
    public static int currentScene;
    public static int frameCount;
    public static int frameCounter;
    public static int actorCount;
    public static int cameraY3;
    public static Unit activeActor;
    public static int screenState;
    public boolean animating2;
    public static boolean busy;
    public boolean dirty;
    public int dialogType = 0;
    public int startIndex = 1;
    public static boolean dialogShown;
    public static Item[] itemTemplates;
    public static short[] shortBuffer;
    public static int auxCols;
    public static int auxTileWidth;
    public static int auxTileHeight;
    public static int auxPixelHeight;
    public static String[] stringBuffer;
    public static byte[] byteBuffer;
    public static int blockCount;
    public static byte[] blocks;
    public static int count;
    public static int index;
    public static short[] paletteIndex;
    public static int[] intArrayA;
    public static Unit[] shopItems;
    public static int indexH;
    public static boolean actionPressed;
    public static boolean fightFlag;
    public static int mode;
    public static int coins;
    public static int bar2Max;
    public static Bag inventory;
    public static Stack dialogStack;
    public static boolean dialogOpen;
    public static int purchasedFlag;
    public static int cameraTarget;
    public static int cameraPrev;
    public static int cameraNext;
    public static boolean cameraFollow;
    private static String[] textLines;
    private static int textOffset;
    public static Vector pendingList;
    private static String textContent;
    private static int textWidth;
    private static int linesLeft;
    private static int linesPerPage2;
    private static int lineScroll;
    private static int scrollTimer;
    public static int selectedIndex;
    public static int comboCount;
    public static String comboText;
    public static int comboTimer;
    public static IntroScene effects;
    public static Bank bank;
    public static boolean dialogOpen2;
    public static boolean dialogLocked;
    public static Item[] pendingItems;
    public static int coinReward;
    private Image[] imageCache = new Image[4];
    private String[] promoTexts;
    private String[] promoDescs = new String[4];
    private String[] promoIcons;
    private int[] promoOrder;
    private int pendingPage;
    public static final String[] promoNames;
    public static final int[] promoIds;

    private static void showSaveGameConfirm()
    {
        EquipUpgradePanel upgradepanel = new EquipUpgradePanel();
        upgradepanel.initTextPanel("\u662f\u5426\u786E\u8BA4\u4FDD\u5B58\u6E38\u620F", 1, 2, 1, 2);
        upgradepanel.addItem(106);
        upgradepanel.addItem(107);
        dialogStack.push(upgradepanel);
    }

    private static void showReturnMenuConfirm()
    {
        EquipUpgradePanel upgradepanel = new EquipUpgradePanel();
        upgradepanel.initTextPanel("\u662f\u5426\u786E\u8BA4\u8FD4\u56DE\u4E3B\u83DC\u5355", 1, 2, 1, 2);
        upgradepanel.addItem(108);
        upgradepanel.addItem(109);
        dialogStack.push(upgradepanel);
    }

    private static void showQuitConfirm()
    {
        EquipUpgradePanel upgradepanel = new EquipUpgradePanel();
        upgradepanel.initTextPanel("\u662f\u5426\u786E\u8BA4\u9000\u51FA\u6E38\u620F", 1, 2, 1, 2);
        upgradepanel.addItem(110);
        upgradepanel.addItem(111);
        dialogStack.push(upgradepanel);
    }

    private static void handleConfirmKey()
    {
        if(AudioManager.muted)
            return;
        if(cameraFollow)
        {
            cameraFollow = false;
            switch(screenState)
            {
            default:
                cameraTarget = -1;
                cameraPrev = -1;
                break;

            case 5: // '\005'
            case 6: // '\006'
            case 46: // '.'
                break;

            case 10: // '\n'
            case 41: // ')'
            case 42: // '*'
            case 48: // '0'
                cameraTarget = cameraNext;
                cameraPrev = -1;
                break;

            case 45: // '-'
                cameraTarget = 2;
                cameraPrev = -1;
                break;

            case 50: // '2'
                cameraTarget = 1;
                cameraPrev = -1;
                break;
            }
            if(actionPressed)
            {
                if(cameraTarget != -1)
                    AudioManager.enterScene(cameraTarget, cameraPrev);
                else
                    AudioManager.exitScene();
                return;
            } else
            {
                AudioManager.exitScene();
                return;
            }
        }
    }

    private static Image getTypeIcon(int itemType)
    {
        switch(itemType)
        {
        default:
            return null;

        case 1: // '\001'
            return loadImage(0);

        case 2: // '\002'
            return loadImage(2);

        case 3: // '\003'
            return loadImage(1);
        }
    }

    private static void showMessageText(String s, int maxWidth, int maxHeight, int i)
    {
        fightFlag = true;
        mode = 1;
        textOffset = 0;
        textContent = s;
        textWidth = maxWidth;
        linesLeft = maxHeight / (font.getHeight() + 1);
        linesPerPage2 = linesLeft;
        selectedIndex = i;
        layoutNextPage();
    }

    private static boolean layoutNextPage()
    {
        if(textContent == null)
            return true;
        boolean flag = false;
        pendingList.removeAllElements();
        String s = "";
        int k;
        if(textOffset >= textContent.length() - 1)
            flag = true;
        linesLeft = linesPerPage2;
        for(k = textOffset; k < textContent.length() && linesLeft > 0;)
        {
            s = (new StringBuffer()).append(s).append(textContent.substring(k, k + 1)).toString();
            if(textContent.charAt(k) != '^' && textContent.charAt(k) != '\n' && font.stringWidth(s) <= textWidth - font.charWidth('\u6C49') && k != textContent.length() - 1)
            {
                k++;
                textOffset++;
            } else
            {
                if(textContent.charAt(k) == '\n' || textContent.charAt(k) == '^')
                    s = s.substring(0, s.length() - 1);
                pendingList.addElement(s);
                s = "";
                linesLeft--;
                if(linesLeft == 0)
                    break;
                k++;
                textOffset++;
            }
        }

        textOffset++;
        textLines = null;
        textLines = new String[pendingList.size()];
        for(int l = 0; l < textLines.length; l++)
            textLines[l] = (String)pendingList.elementAt(l);

        lineScroll = -1;
        scrollTimer = 0;
        return flag;
    }

    private static void drawTextLines2(Graphics g, int i, int j)
    {
        g.setColor(0xffffff);
        for(int k = 0; k < textLines.length; k++)
        {
            if(lineScroll >= k)
                g.setClip(i, j + k * (font.getHeight() + 1), textWidth, g.getFont().getHeight() + 1);
            else
                g.setClip(0, 0, 0, 0);
            g.setColor(0x7e3d5d);
            g.drawString(textLines[k], i, j + k * (font.getHeight() + 1), 20);
        }

    }

    private static void drawSelectedItem(Graphics g)
    {
        Image image = getTypeIcon(selectedIndex);
        int i = 34;
        drawBackground(g);
        if(image != null)
            g.drawImage(image, 180, i, 17);
        drawTextLines2(g, 25, i + (image == null ? 0 : image.getHeight()) + 10);
    }

    private static void updateTextScroll()
    {
        if(lineScroll < linesPerPage2 - 1)
        {
            scrollTimer++;
            if(scrollTimer == 6)
            {
                lineScroll++;
                scrollTimer = 0;
            }
        }
        if(isKeyPressed(16) || isKeyHeld(16))
            if(lineScroll == linesPerPage2 - 1)
            {
                if(layoutNextPage())
                    fightFlag = false;
            } else
            {
                lineScroll = linesPerPage2 - 1;
            }
    }

    private static void resetCombo()
    {
        comboCount = 0;
    }

    public static void incrementCombo()
    {
        comboCount++;
        comboText = (new StringBuffer()).append("").append(comboCount).toString();
        comboTimer = 100;
    }

    private static void drawCombo(Graphics g)
    {
        if(comboCount > 1)
        {
            if(comboTimer < 40 && frameCounter % 4 < 2)
                return;
            Image image = loadImage(5);
            Image image1 = loadImage(4);
            g.drawImage(image, 350, 35, 24);
            TextRenderer.drawTaggedText(g, 350, 74, 24, image1, comboText);
        }
    }

    private static void decrementCombo()
    {
        if(comboTimer > 0)
        {
            comboTimer--;
            return;
        } else
        {
            comboCount = 0;
            return;
        }
    }

    private static void openMainMenu()
    {
        effects.reset();
        getInstance().enterState(50, 7, null);
    }

    private static void openItemShop()
    {
        Catalog productinfo = Catalog.entries[0];
        if(!bank.isAvailable(productinfo.kind + 1, productinfo.msgCount))
        {
            dialogStack.push(new Message("\u8D85\u7EA7\u5546\u5E97\u6682\u672A\u5F00\u653E\uFF0C\u656C\u8BF7\u671F\u5F85\u3002"));
            return;
        }
        EquipUpgradePanel upgradepanel = new EquipUpgradePanel();
        int i = 360 / (font.getHeight() + 4) - 2;
        if(i > 8)
            i = 8;
        upgradepanel.initTextPanel("\u9053\u5177\u5546\u5E97", 1, 8, 1, i);
        upgradepanel.addItem(52);
        upgradepanel.addItem(53);
        upgradepanel.addItem(54);
        upgradepanel.addItem(55);
        upgradepanel.addItem(56);
        upgradepanel.addItem(57);
        upgradepanel.addItem(58);
        upgradepanel.addItem(59);
        dialogStack.push(upgradepanel);
    }

    private static String checkPurchase(int i)
    {
        String s = "\u7269\u54C1\u680F\u5DF2\u6EE1\u3002";
        switch(i)
        {
        case 1: // '\001'
        default:
            return null;

        case 0: // '\0'
            break;

        case 2: // '\002'
        {
            Item item = itemTemplates[12].copy();
            item.quantity = 5;
            pendingItems = (new Item[] {
                item
            });
            if(!inventory.add(item))
                return s;
            break;
        }

        case 3: // '\003'
        {
            Item item = itemTemplates[16].copy();
            item.quantity = 3;
            pendingItems = (new Item[] {
                item
            });
            if(!inventory.add(item))
                return s;
            break;
        }

        case 4: // '\004'
        {
            int j = inventory.countOf(17);
            if(j >= 4)
                return "\u60A8\u5DF2\u7ECF\u8D2D\u4E70\u8FC75\u5F20\u6298\u6263\u5361\uFF0C\u795D\u6E38\u620F\u6109\u5FEB\u3002";
            Item item = itemTemplates[17].copy();
            item.quantity = 5;
            pendingItems = (new Item[] {
                item
            });
            if(!inventory.add(item))
                return s;
            break;
        }

        case 5: // '\005'
            if(purchasedFlag == 1)
                return "\u60A8\u5DF2\u8D2D\u4E70\u8FC7\uFF0C\u795D\u60A8\u6E38\u620F\u6109\u5FEB\u3002";
            Item item = itemTemplates[27].copy();
            Item item1 = itemTemplates[31].copy();
            pendingItems = (new Item[] {
                item, item1
            });
            if(!inventory.add(item) || !inventory.add(item1))
                return s;
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            Item item2 = itemTemplates[20].copy();
            if(!inventory.add(item2))
            {
                setPurchaseResult(false);
                return s;
            }
            break;

        case 10: // '\n'
            if(coins <= 999979999)
                coinReward = 20000;
            else
                return "\u91D1\u94B1\u5DF2\u8FBE\u4E0A\u9650\u3002";
            break;

        case 11: // '\013'
            if(dialogOpen)
                return "\u529F\u80FD\u5DF2\u5F00\u542F\u3002";
            break;

        case 12: // '\f'
            if(Unit.player.level < 99)
                break;
            return "\u7B49\u7EA7\u5DF2\u8FBE\u4E0A\u9650\u3002";

        case 13: // '\r'
            break;
        }
        return null;
    }

    private static void setPurchaseResult(boolean flag)
    {
        dialogOpen2 = flag;
        dialogLocked = true;
    }

    public static void startPurchase(Catalog productinfo)
    {
        String s;
        if((s = checkPurchase(productinfo.kind)) == null)
        {
            // purchases that continue the script when the order is not sent
            boolean flag = false;
            int i;
            int k;
            switch(productinfo.kind)
            {
            case 0: // '\0'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
                flag = true;
                break;
            }
            if(Channel.getType() == 0)
            {
                switch(productinfo.kind)
                {
                case 0: // '\0'
                    i = 1;
                    k = 1;
                    break;

                case 1: // '\001'
                    i = 2;
                    k = 3;
                    break;

                case 2: // '\002'
                    i = 3;
                    k = 10;
                    break;

                case 3: // '\003'
                    i = 3;
                    k = 11;
                    break;

                case 4: // '\004'
                    i = 3;
                    k = 5;
                    break;

                case 5: // '\005'
                    i = 4;
                    k = 6;
                    break;

                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                    i = 4;
                    k = 7;
                    break;

                case 10: // '\n'
                    i = 6;
                    k = 2;
                    break;

                case 11: // '\013'
                    i = 13;
                    k = 4;
                    break;

                case 12: // '\f'
                    i = 15;
                    k = 9;
                    break;

                case 13: // '\r'
                    i = 16;
                    k = 8;
                    break;

                default:
                    i = -1;
                    k = -1;
                    break;
                }
            } else
            {
                switch(productinfo.kind)
                {
                case 0: // '\0'
                    i = 1;
                    k = 1;
                    break;

                case 1: // '\001'
                    i = 2;
                    k = 3;
                    break;

                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                    i = 3;
                    k = 3;
                    break;

                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                    i = 4;
                    k = 3;
                    break;

                case 10: // '\n'
                    i = 6;
                    k = 4;
                    break;

                case 11: // '\013'
                    i = 13;
                    k = 2;
                    break;

                case 12: // '\f'
                    i = 15;
                    k = 2;
                    break;

                case 13: // '\r'
                    i = 16;
                    k = 3;
                    break;

                default:
                    i = -1;
                    k = -1;
                    break;
                }
            }
            String s1 = (new StringBuffer()).append(productinfo.title).append("\u53EA\u9700\u652F\u4ED8\u4FE1\u606F\u8D39").append(productinfo.msgCount * productinfo.unitPrice).append("\u5143\uFF0C\u9700\u53D1\u9001").append(productinfo.msgCount).append("\u6761\u77ED\u4FE1\uFF0C").append(productinfo.unitPrice).append("\u5143/\u6761(\u4E0D\u542B\u901A\u4FE1\u8D39)\u3002").toString();
            if(bank.orderSms(productinfo.kind + 1, s1, productinfo.msgCount, 0, -1, productinfo.subscription == 1, !flag, i, k))
            {
                refreshScreen();
                bank.dispatch(bank);
                return;
            }
            if(flag)
                advanceScript();
        } else
        {
            dialogStack.push(new Message(s));
        }
    }

    public final void onStateChanged(Bank bank1)
    {
        if(bank1.state == 4)
        {
            System.err.println("STATE_CANCEL");
            switch(bank1.productIndex - 1)
            {
            case 0: // '\0'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
                setPurchaseResult(false);
                return;

            case 1: // '\001'
                dirty2 = true;
                break;
            }
            return;
        }
        if(bank1.state == 5)
        {
            System.err.println("STATE_ACTIVATION");
            switch(bank1.productIndex - 1)
            {
            case 0: // '\0'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
                setPurchaseResult(true);
                break;
            }
            return;
        }
        if(bank1.state != 3)
            return;
        System.err.println("STATE_SUCCESS");
        dialogStack.push(new Message(Catalog.entries[bank1.productIndex - 1].successText));
        switch(bank1.productIndex - 1)
        {
        case 0: // '\0'
            setPurchaseResult(true);
            break;

        case 1: // '\001'
            Unit.player.hp = Unit.player.maxHp;
            Unit.player.setStateMode(0);
            for(int i = 0; i < 20; i++)
                inventory.store(itemTemplates[0].copy());

            Unit.skillTimer = 80;
            break;

        case 2: // '\002'
            for(int j = 0; j < pendingItems.length; j++)
                inventory.store(pendingItems[j]);

            break;

        case 3: // '\003'
            for(int k = 0; k < pendingItems.length; k++)
                inventory.store(pendingItems[k]);

            break;

        case 4: // '\004'
            for(int l = 0; l < pendingItems.length; l++)
                inventory.store(pendingItems[l]);

            break;

        case 5: // '\005'
            for(int i1 = 0; i1 < pendingItems.length; i1++)
                inventory.store(pendingItems[i1]);

            purchasedFlag = 1;
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            setPurchaseResult(true);
            confirmSmsOrders();
            break;

        case 10: // '\n'
            coins += coinReward;
            break;

        case 11: // '\013'
            setDialogOpen(true);
            break;

        case 12: // '\f'
            for(int j1 = 0; j1 < 5; j1++)
                addExp(bar2Max);

            dialogStack.pop();
            dialogStack.push(new Message(Catalog.entries[bank1.productIndex - 1].successText));
            break;

        case 13: // '\r'
            for(int k1 = indexH - 1; k1 >= 0; k1--)
            {
                Unit actor = shopItems[k1];
                if(actor == Unit.player)
                    continue;
                if(Unit.player.hasAttr(4) == actor.hasAttr(4))
                    continue;
                if(!actor.hasAttr(8))
                    continue;
                if(actor.attackTarget(Unit.player, true))
                    actor.onDefeated();
            }

            addGold(4000);
            break;
        }
    }

    private static void confirmSmsOrders()
    {
        confirmSmsOrder(6);
        confirmSmsOrder(7);
        confirmSmsOrder(9);
        confirmSmsOrder(8);
    }

    private static void confirmSmsOrder(int i)
    {
        bank.confirmOrder(Catalog.entries[i].kind + 1, Catalog.entries[i].msgCount);
    }

    private void initPromoData()
    {
        for(int i = 0; i < imageCache.length; i++)
            imageCache[i] = loadImage(promoIds[i]);

        promoTexts = (new String[] {
            "\u70ED\u5E26\u6BD4\u57FA\u5C3C\u7F8E\u5973\u5E26\u9886\u4F60\u4F53\u9A8C\u6FC0\u60C5\u56DB\u5C04\u7684\u78B0\u649E- DC\u8D85\u534E\u4E3D3D\u53F0\u7403\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "24\u5C0F\u65F6\u5168\u5929\u5019\u53CD\u6050\u4F5C\u6218\uFF0C\u591A\u79CD\u9AD8\u7834\u574F\u529B\u6B66\u5668\u7C89\u58A8\u7B49\u573A\u3002\u6697\u6740\u3001\u7A81\u51FB\u3001\u516C\u8DEF\u8FFD\u6740\u3001\u5BC6\u7801\u7834\u8BD1\u3001\u70B8\u5F39\u62C6\u9664\u7B49\u7CFB\u5217\u884C\u52A8\u7D27\u6025\u5C55\u5F00\uFF01\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "\u5E74\u5EA6\u9AD8\u7AEF\u5DE8\u4F5C,\u5F81\u9014\u5E26\u4F60\u8D70\u5165\u795E\u7684\u5883\u754C\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "\u5E74\u5EA6\u53CD\u6050\u6218\u4E89\u706B\u7206\u5927\u620F\uFF0C\u9876\u7EA7\u6295\u8D44\u5E26\u6765\u9707\u64BC\u4EAB\u53D7\uFF0C\u5728\u4E30\u5BCC\u66F2\u6298\u7684\u5267\u60C5\u4E2D\uFF0C\u63E1\u8D77\u624B\u4E2D\u7684\u64CD\u4F5C\u6746\uFF0C\u5F00\u706B\u51FB\u7834\u654C\u519B\u5427\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09"
        });
        promoDescs[0] = buildDownloadUrl(0);
        promoDescs[1] = buildDownloadUrl(1);
        promoDescs[2] = buildDownloadUrl(2);
        promoDescs[3] = buildDownloadUrl(3);
        promoIcons = promoNames;
        promoOrder = (new int[] {
            0, 1, 2
        });
        openPromoDialog(pendingPage);
    }

    public final void releaseResources()
    {
        for(int i = 0; i < imageCache.length; i++)
            imageCache[i] = null;

        for(int j = 0; j < promoTexts.length; j++)
            promoTexts[j] = null;

        for(int k = 0; k < promoDescs.length; k++)
            promoDescs[k] = null;

        for(int l = 0; l < promoIds.length; l++)
            releaseImage(promoIds[l]);

    }

    private static String buildDownloadUrl(int i)
    {
        StringBuffer stringbuffer = new StringBuffer();
        Object obj = null;
        String s = "Nokia";
        stringbuffer.append("http://games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=");
        switch(i)
        {
        case 0: // '\0'
            stringbuffer.append("MA2009123000039");
            break;

        case 1: // '\001'
            stringbuffer.append("MA2010042600094");
            break;

        case 2: // '\002'
            stringbuffer.append("MA2010092900007");
            break;

        case 3: // '\003'
            stringbuffer.append("MA2010010700020");
            break;
        }
        stringbuffer.append("&chargeMethod=S&feeType=F&brand=");
        stringbuffer.append(s);
        stringbuffer.append((new StringBuffer()).append("&series=").append(((MIDlet)game).getAppProperty("Term")).toString());
        String s1;
        return (s1 = stringbuffer.toString());
    }

    private void openPromoDialog(int i)
    {
        if(i == 0)
        {
            String as[] = new String[promoOrder.length];
            String as1[] = new String[promoOrder.length];
            Image aimage[] = new Image[promoOrder.length];
            String as4[] = new String[promoOrder.length];
            for(int k = 0; k < promoOrder.length; k++)
            {
                as[k] = promoTexts[promoOrder[k]];
                as1[k] = promoDescs[promoOrder[k]];
                aimage[k] = imageCache[promoOrder[k]];
                as4[k] = promoIcons[promoOrder[k]];
            }

            PromoDialog.setTexts(as);
            PromoDialog.setDescs(as1);
            if(aimage[0] != null)
                PromoDialog.setImages(aimage);
            else
                PromoDialog.setNames(as4);
        } else
        {
            PromoDialog.setTexts(new String[] {
                promoTexts[3]
            });
            PromoDialog.setDescs(new String[] {
                promoDescs[3]
            });
            if(imageCache == null || imageCache[3] == null)
            {
                PromoDialog.setNames(new String[] {
                    promoIcons[3]
                });
            } else
            {
                Image aimage1[] = {
                    imageCache[3]
                };
                PromoDialog.setImages(aimage1);
            }
        }
        new PromoDialog(Display.getDisplay(game), this, 360, 360, i, false, false, new ArClosure(this, i));
    }

    private void showDialogPage(int i)
    {
        pendingPage = i;
        enterState(99, 5, null);
        refreshScreen();
    }

    public static String[] getPromoDescs(GameCanvas gamecanvas)
    {
        return gamecanvas.promoDescs;
    }

}
