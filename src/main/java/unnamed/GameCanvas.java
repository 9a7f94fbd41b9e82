package unnamed;

import game.Main;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable{
	public static Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);	//默认字体
	public static Font font=GameCanvas.smallFont;	//默认字体
	public static final int chineseCharWidth=GameCanvas.font.charWidth('中');	//默认中文字宽度
	public static final int engCharHeight;	//默认字高度
	public static Main game;
	public boolean flagU;
	public static boolean exitRequested;
	public static boolean paused;
	public static boolean fading;
	public static boolean active;
	public static boolean dirty2;
	public static int currentScene;
	public static int mode2;
	public static int count2;
	public static int frameCount;
	public static int indexV;
	public static int[] indexW;
	public static int[] indexList;
	public static int frameCounter;
	public static NumberParser taskRef;
	public static Unit[] sprites;
	public static int actorCount;
	public static final short[] expTable;
	public static int cursorX2;
	public static int cameraY3;
	public static int cellIndex;
	public static short mapTiles[][][];
	public static short collisionData[];
	public static boolean animating;
	public static boolean commandPending;
	public static int indexL;
	public static int frame;
	public static Unit currentSprite;
	public static Unit activeActor;
	public static Vector actors;
	public int stateCounter;
	public static int stateFrame;
	private int lastState;
	private int nextState;
	public static int tick;
	public int menuIndex;
	public boolean menuOpen;
	public static boolean repaintAll;
	public boolean inputLocked;
	public int selectRow=0;
	public int selectStep=1;
	public static boolean keyHeld;
	public static boolean showHud;
	public static int pressedKey;
	public static int keyRepeat;
	public static int keyDelay;
	public static boolean touchDown;
	public static boolean touchMoved;
	public static int touchX;
	public static byte shakeType;
	public static byte shakeIndex;
	public static byte shakeOffset;
	public static boolean shaking;
	public static int shakeX;
	public static int shakeY;
	public static final byte[] shakeOffsetsLarge;
	public static final byte[] shakeOffsetsSmall;
	public static Item[] bagItems;
	public static Effect[] effectList;
	public static boolean hasMapBounds;
	public static short[] boundsRect;
	public static int mapWidth;
	public static int mapHeight;
	public static int mapCols;
	public static int mapRows;
	public static int tileSize;
	public static Unit focusUnit;
	public static boolean cameraLocked;
	public static int cameraX;
	public static int cameraY;
	public static boolean cameraFollow;
	public static short[][][] layerTiles;
	public static Image[] tileImages;
	public static byte[] tileFlags;
	public static boolean scrolling;
	public static boolean mapLoaded;
	public static int tileCount;
	public static short[] tileXs;
	public static short[] tileYs;
	public static byte[] tileTypes;
	public static byte[] tileAttrs;
	public static byte[] tileFrames;
	public static Image bufferImage;
	public static Graphics bufferGraphics;
	public static int bufferX;
	public static int bufferY;
	public static int bufferWidth;
	public static int bufferHeight;
	public static int bufferCols;
	public static int bufferRows;
	public static int viewLeft;
	public static int viewTop;
	public static int viewRight;
	public static int viewBottom;
	public static int viewCol;
	public static int viewRow;
	public static int lastViewCol;
	public static int lastViewRow;
	public static int scrollDx;
	public static int scrollDy;
	public static int drawStartX;
	public static int drawStartY;
	public static int drawEndX;
	public static String[] sceneNames;
	public static byte[] sceneData;
	public static int sceneDataPos;
	public static byte[] entryData;
	public static int count;
	public static int entryOffset;
	public static short[] paletteIndex;
	public static int[] intArrayA;
	public static int[] intArrayB;
	public static int[] actorFlags;
	public static short[] spawnXs;
	public static short[] spawnYs;
	public static int spawnCount;
	public static short[] npcIds;
	public static short[] npcStates;
	public static short[][] pathData;
	public static byte[][][] frameData;
	public static int frameIndex;
	public static int frameTotal;
	public static boolean autoPlay;
	public static boolean sceneReady;
	public static boolean sceneChanged;
	public static Image[] spriteImages;
	public static Animation[] animations;
	public static int animationCount;
	public static int[] animationIds;
	public static short[] animFrameOrder;
	public static final Object[] imageCache;
	public static Unit[] allActors;
	public static Unit[] visibleActors;
	public static int indexH;
	public static int allCount;
	public static int panelWidth;
	public static int panelX;
	public static int panelY;
	public static byte[] panelData;
	public static int panelState;
	public static boolean panelVisible;
	public static int hudX;
	public static int hudY;
	public static int hudWidth;
	public static int hudHeight;
	public static int hpBarWidth;
	public static int mpBarWidth;
	public static int expBarWidth;
	public static int[] keyStates;
	public static int angle;
	public static int radius;
	public static int orbitX;
	public static int orbitY;
	public static int orbitSpeed;
	public static int orbitStep;
	public static int orbitFrame;
	public static int orbitTimer;
	public static boolean orbiting;
	public static int messageX;
	public static int messageY;
	public static int messageTimer;
	public static int[] messageColors;
	public static final int bottomBarHeight;
	public static final int bottomBarY;
	private static String[] messageLines;
	public static boolean messageVisible;
	private static String tipText;
	private static int tipX;
	private static int tipY;
	private static int tipWidth;
	private static int tipHeight;
	private static int tipScroll;
	private static int tipTimer;
	private static int tipLine;
	public static Vector messageQueue;
	public static String currentMessage;
	public static int messageLine;
	public static int messageTick;
	public static int messageDelay;
	public static boolean typing;
	public static StringBuffer inputBuffer;
	public static Vector chatLog;
	public static int logScroll;
	public static int logTop;
	public static int logHeight;
	public static int logCount;
	public static boolean logVisible;
	public static boolean logDirty;
	public static int[][] slotRects;
	public static int[][] iconRects;
	public static int pageIndex;
	public static int pageCount;
	public static int pageSize;
	public static int pageOffset;
	public static String[] optionLabels;
	public static int optionIndex;
	public static boolean optionsVisible;
	public static int optionCount;
	public static Effect selectedEffect;
	public static boolean effectActive;
	public static int effectX;
	public static int effectY;
	public static int effectTimer;
	public static boolean targeting;
	public static short targetSkill;
	public static int targetRange;
	public static Unit targetUnit;
	public static int targetIndex;
	public static boolean targetValid;
	public static int menuWidth;
	public static int menuHeight;
	public static int menuX;
	public static int menuY;
	public static final String[] menuTips;
	public static int menuContentX;
	public static int menuContentY;
	public static BitmapFont buttonOne;
	public static BitmapFont buttonTwo;
	public static int bar1Value;
	public static int bar1Max;
	public static int coins;
	public static int storyStep;
	public static int bar2Value;
	public static int bar2Max;
	public static int selectedSlot;
	public static int selectedItem;
	public static int selectedSkill;
	public static int selectedOption;
	public static int selectedPage;
	public static int selectedRow;
	public static int selectedCol;
	public static int selectedShopItem;
	public static int selectedTab;
	public static int selectedTarget;
	public static int selectedSave;
	public static String titleText;
	public static String descText;
	public static String priceText;
	public static String levelText;
	public static String attackText;
	public static String defenseText;
	public static String hpText;
	public static String mpText;
	public static String hintText;
	public static int detailLines;
	public static Panel infoPanel;
	public static Controller controller;
	public static int equipIndex;
	public static Item[] slots;
	public static int[][] slotPositions;
	public static int slotCursor;
	public static boolean slotSelected;
	private static int dragIndex;
	private static BitmapFont titleFont;
	public static MenuState menuState;
	public static Panel popupPanel;
	public static Stack dialogStack;
	public static boolean stackChanged;
	public static final String[] actionLabels;
	public static final int[] itemActionIds;
	public static final int[] skillActionIds;
	public static boolean confirmOpen;
	public static boolean confirmResult;
	public static int confirmX;
	public static int confirmY;
	public static int confirmIndex;
	public static int[] statValues;
	public static boolean shopOpen;
	public static boolean shopSelling;
	public static Panel buyPanel;
	public static Panel sellPanel;
	public static final String[] shopTabs;
	public static String[] shopLabels;
	public static Unit[] shopUnits;
	public int pendingIndex;
	public String pendingText;
	public static Unit pet;
	public Unit enemy;
	public static int experience;
	public static final int[] buffOrder;
	public static short[] GauageA;
	public static SkillInfo[] buffSkills;
	public static int[] levels;
	public static int[] buffValues;
	public static int[] buffDurations;
	public static Unit[] monsterSprites;
	public static boolean[] buffActive;
	public static Effect buffEffect;
	public static Unit lastAttacker;
	public static Unit lastTarget;
	public int currentScreen;
	public int[] screenArgs;
	public int screenX;
	public int screenY;
	private String[] screenLines;
	public Dialog animator;
	public String[] dialogLines;
	public int dialogPage;
	public static int[] recordIds;
	public static int recordMax;
	public static SaveData saveData;
	public static int purchasedFlag;
	public static String[] nameList;
	public static int nameIndex;
	public static final String[] saveMenuLabels;
	public int saveMenuIndex;
	public static int loadingStep;
	public static int loadingTotal;
	public static int loadingTimer;
	public static boolean loadingDone;
	private static String[] loadingTips;
	private static int loadingTipIndex;
	public static Vector loadQueue;
	private static String statusText;
	private static int statusX;
	private static int statusY;
	private static int statusWidth;
	private static int statusTimer;
	private static int statusColor;
	public static int rewardType;
	public static int rewardValue;
	public static String rewardText;
	public static int rewardTimer;
	public static EffectPlayer effects;
	public static Bank bank;
	public static boolean promoShown;
	public static boolean promoDone;
	public static Item[] promoItems;
	public static int promoIndex;
	private Image[] promoImages=new Image[4];
	private String[] promoTitles;
	private String[] promoDescs=new String[4];
	private String[] promoLabels;
	private int[] promoIds;
	private int promoSelected;
	public static final String[] promoGames;
	public static final int[] promoImageIds;

	static{
		font.charWidth('A');
		engCharHeight=font.getHeight();
		active=true;
		count2=-1;
		frameCount=-1;
		indexV=-1;
		taskRef=new NumberParser();
		sprites=new Unit[300];
		expTable=new short[200];
		cameraY3=-1;
		cellIndex=-1;
		animating=false;
		actors=new Vector();
		showHud=true;
		pressedKey=-1;
		shakeIndex=-1;
		shakeOffset=0;
		//画面震动的偏移序列
		shakeOffsetsLarge=new byte[]{10,-8,5,-5,2,-2};
		shakeOffsetsSmall=new byte[]{4,-3,2,-1};
		hasMapBounds=false;
		boundsRect=new short[4];
		cameraFollow=true;
		imageCache=new Object[ImageNames.names.length];
		panelWidth=240;
		keyStates=new int[32];
		//0到90度的正弦表，4096表示1.0
		int[] sineTable={0,71,142,214,285,357,428,499,570,641,711,781,851,921,990,1060,1128,1197,1265,
				1333,1400,1468,1534,1600,1665,1730,1795,1859,1922,1985,2048,2109,2170,2230,2290,2349,
				2407,2464,2521,2577,2632,2686,2740,2793,2845,2896,2946,2995,3043,3091,3137,3183,3227,
				3271,3313,3355,3395,3434,3473,3510,3547,3582,3616,3649,3681,3712,3741,3770,3797,3823,
				3849,3872,3895,3917,3937,3956,3974,3991,4006,4020,4033,4045,4056,4065,4073,4080,4086,
				4090,4093,4095,4096};
		bottomBarHeight=(font.getHeight()+1)*2+10;
		bottomBarY=360-bottomBarHeight;
		messageQueue=new Vector();
		inputBuffer=new StringBuffer();
		chatLog=new Vector();
		pageCount=1;
		menuWidth=250;
		menuHeight=198;
		menuX=360-menuWidth>>1;
		menuY=360-menuHeight>>1;
		menuTips=new String[]{"","可整理装备和物品。","可查看技能详细信息。","","随身商店可购买物品。"};
		menuContentX=menuX+3;
		menuContentY=menuY+3;
		bar1Value=100;
		bar1Max=100;
		coins=0;
		selectedSlot=-1;
		selectedItem=-1;
		selectedSkill=-1;
		selectedOption=-1;
		selectedPage=-1;
		selectedRow=-1;
		selectedCol=-1;
		selectedShopItem=-1;
		selectedTab=-1;
		selectedTarget=-1;
		selectedSave=-1;
		slots=new Item[3];
		slots[0]=new Item();
		slots[1]=new Item();
		slots[2]=new Item();
		slotPositions=new int[3][2];
		menuState=new MenuState();
		dialogStack=new Stack();
		actionLabels=new String[]{"使用","丢弃","取消","强化","洗点","装备","卖出","是","否",
				"初级(500金)","中级(1000金)","高级(2000金)"};
		itemActionIds=new int[]{2,3,4,5,6,7,8,9,10,11,12};
		skillActionIds=new int[]{13,14,15,16};
		statValues=new int[4];
		shopTabs=new String[]{"购买","卖出"};
		buffOrder=new int[]{0,1,4,2,3};
		GauageA=new short[5];
		buffSkills=new SkillInfo[5];
		levels=new int[5];
		buffValues=new int[5];
		buffDurations=new int[5];
		monsterSprites=new Unit[5];
		buffActive=new boolean[5];
		recordMax=22;
		saveMenuLabels=new String[]{"进入游戏","删除存档","是","否"};
		loadQueue=new Vector();
		effects=new EffectPlayer();
		promoGames=new String[]{"开心MM聚会台球","反恐24小时","征途-天子传奇","反恐精英-装甲核心"};
		String[] blanks={"","",""};
		promoImageIds=new int[]{19,17,18,21};
	}
	private static boolean drawOverlay0(Graphics g){
		if(dirty2){
			drawBackground(g);
			g.setColor(0x7E3D5D);
			g.drawString("游戏结束",180,180,Graphics.BOTTOM|Graphics.HCENTER);
			if(currentScene++>40){
				dirty2=false;
				dialogStack.removeAllElements();
				resetState();
				getInstance().setScreen(0);
			}
			return true;
		}
		return false;
	}
	public static GameCanvas getInstance(){
		return Main.canvas;
	}
	public GameCanvas(Main main){
		game=main;
		enterState(49,7,null);
		this.setFullScreenMode(true);
		GameCanvas.resetFlags();
		bank=new Bank(main,this,"ARPGSMS",360,360);
		new Thread(this).start();
	}
	private static void resetFlags(){
		expTable[0]=1;
		expTable[1]=1;
		expTable[2]=0;
		for(int i=3;i<expTable.length;++i){
			expTable[i]=0;
		}
	}
	private void handleEvent(int eventData){
		switch(eventData){
			case 1:
				loadImage(22);
				loadImage(3);
				return;
			case 5:
				dialogLines = TextLoader.loadTexts();
				dialogLines = new String[]{"","游戏名称：三国奇侠之赵云传\r\n发行商：星河工作室\r\n客服电话：000-12345678\r\n客服信箱：service@publisher.example"};
				this.animator = new Dialog();
				this.animator.setup(8, 20, 344, 315 / (font.getHeight() + 2) * (font.getHeight() + 2) + 4, font, dialogLines[1], 0x7E3D5D, true, true);
				break;
			case 6:
				dialogLines = TextLoader.loadTexts();
				this.animator= new Dialog();
				this.animator.setup(8,20,344,315/(font.getHeight()+2)*(font.getHeight()+2)+4,font,dialogLines[0],0x7E3D5D,true,true);
				return;
			case 10:
				initGame();
				return;
			case 13:
				return;
			case 14:
				return;
			case 25:
				return;
			case 45:
				resetMenu();
				refreshMenu();
				loadImage(58);
				return;
			case 47:
				refreshMenu();
				return;
			case 49:
				loadImage(60);
				loadImage(61);
				loadImage(38);
				buttonOne=new BitmapFont(41,BitmapFont.charsets[0]);
				buttonTwo=new BitmapFont(43,BitmapFont.charsets[1]);
				if(Settings.musicOn){
					GameCanvas.loadEffects();
					GameCanvas.loadAllAnimations();
					GameCanvas.prepareAnimations(animations);
					return;
				}
				break;
			case 50:
				GameCanvas.effects.load();
				refreshMenu();
				return;
			case 99:
				initPromoData();
				return;
			default:
				break;
		}
	}
	private void finishEvent(int eventData){
		switch(eventData){
			case 1:
				releaseImage(22);
				releaseImage(3);
				return;
			case 10:
				resetState();
				break;
			case 13:
				return;
			case 14:
				return;
			case 45:
				closeMenu();
				EffectPlayer.stopAll();
				return;
			default:
				break;
		}
	}
	private void initGame(){//开始游戏
		initTables();
		initGraphics();
		initPanels();
		initStrings();
		GameCanvas.setEquipSlot(0,new Item());
		GameCanvas.setEquipSlot(1,new Item());
		GameCanvas.setEquipSlot(2,new Item());
		UnitInfo.load("/Enemy.bin");//加载怪物信息
		SkillInfo.load("/Skill.bin");
		Catalog.load("/Fee.bin");
		Catalog entry=Catalog.entries[11];
		if(bank.isPurchased(entry.index+1,entry.price)){
			this.setDialogOpen(true);
		}

		dirty2=false;
		GameCanvas.resetFlags();
		for(int i=0;i<GauageA.length;++i){
			GauageA[i]=0;
		}
		
		if(active){
			storyStep=1;
			mode2=0;
			count2=-1;
			frameCount=-1;
			storyStep=0;
			bar2Value=0;
			bar2Max=0;
			experience=0;
			purchasedFlag=0;
			coins=0;
			GameCanvas.bar1Value=100;
			for(int i=0;i<GauageA.length;++i){
				GauageA[i]=0;
			}
			initTasks();
		}else{			
			initTasks();
			int[] data=GameCanvas.saveData.toIntArray();
			mode2=data[16];
		}
		//读取存档
		if(GameCanvas.paused){
			if(fading){
				GameCanvas.saveData.load();
			}
			int[] data=GameCanvas.saveData.toIntArray();
			experience=data[17];
		}
		clearImageCache();
		loadScene(mode2);
		int state=parseScene();
		loadTileData(parseEntries(state));

		if(!Settings.musicOn){
			for(int i=0;i<paletteIndex.length;++i){
				getAnimation(paletteIndex[i]);
			}
			buildAnimFrames(paletteIndex);
			loadAnimImages(animFrameOrder);
		}
		loadMap(0,mode2);
		initMapLayout();
		indexH=0;
		allCount=0;
		intArrayA=new int[count];
		intArrayB=new int[count];
		for(int i=0;i<count;++i){
			intArrayA[i]=-1;
			intArrayB[i]=0;
		}
		for(int i=0;i<count;++i){
			allActors[i].load(i);
			allActors[i].initType();
			if(intArrayA[i]!=-1&&allActors[i].type!=2){
				allActors[i].flags=intArrayA[i];
				allActors[i].x=indexW[i];
				allActors[i].y=indexList[i];
				allActors[i].z=0;
			}
			placeActor(i);
			allCount++;
		}
		if(count2!=-1&&frameCount!=-1){
			Unit.player.x=count2;
			Unit.player.y=frameCount;
			Unit.player.z=0;
		}
		GameCanvas.setFollowTarget(Unit.player,true);
		if(paused){
			restoreProgress(fading,true);
		}
	
		if(active){
			Unit.player.level=1;
			Unit.player.refreshLabels();
			applyLevels(levels);
			updateExpNeeded();
			Unit.resetTurnState();
			for(int i=0;i<GauageA.length;++i){
				GauageA[i]=0;
			}
		}else{
			Unit.player.refreshLabels();
			applyLevels(levels);
			updateExpNeeded();
		}
		Unit.player.setWeaponImage(slots[0].id!=-1?(int)slots[0].iconIndex:17);
	
		if(!Settings.musicOn){
			GameCanvas.loadEffects();
			GameCanvas.loadDefaultItems();
		}
		pet=createUnit(16,8,false);
	
		boolean isFaint=GauageA[4]>0;
		boolean isInvincible=GauageA[3]>0;
		Unit pet;
		if(isInvincible&&Unit.player.childSlots[1]==null){
			pet=findUnit(20,0);
			if(pet!=null){
				pet.initType();
				Unit.player.attachChild(pet,1);
			}
		}
		if(isFaint&&Unit.player.childSlots[0]==null){
			pet=findUnit(6,0);
			if(pet!=null){
				pet.initType();
				Unit.player.attachChild(pet,0);
			}
		}
		this.pendingIndex=-1;
		this.pendingText=null;

		active=false;
		paused=false;
	}
	private static void loadDefaultItems(){
		GameCanvas.createUnit(44,0,false);
		GameCanvas.createUnit(47,0,false);
		GameCanvas.createUnit(65,0,false);
		GameCanvas.createUnit(64,0,false);
		GameCanvas.createUnit(45,0,false);
		GameCanvas.createUnit(17,0,false);
		GameCanvas.createUnit(18,0,false);
		GameCanvas.createUnit(19,0,false);
		GameCanvas.createUnit(20,0,false);
		GameCanvas.createUnit(24,0,false);
		GameCanvas.createUnit(6,0,false);
		GameCanvas.createUnit(5,0,false);
		GameCanvas.createUnit(48,0,false);
		GameCanvas.createUnit(49,0,false);
	}
	private static void loadEffects(){
		GameCanvas.loadImage(33);
		GameCanvas.loadImage(26);
		GameCanvas.loadImage(6);
		GameCanvas.loadImage(23);
		GameCanvas.loadImage(0);
		GameCanvas.loadImage(2);
		GameCanvas.loadImage(27);
		GameCanvas.loadImage(29);
		GameCanvas.loadImage(30);
		GameCanvas.loadImage(31);
		GameCanvas.loadImage(32);
		GameCanvas.loadImage(39);
		GameCanvas.loadImage(8);
		GameCanvas.loadImage(7);
		GameCanvas.loadImage(34);
		GameCanvas.loadImage(16);
		GameCanvas.loadImage(5);
		GameCanvas.loadImage(4);
		GameCanvas.loadImage(25);
		GameCanvas.loadImage(40);
		GameCanvas.loadImage(50);
		GameCanvas.loadImage(52);
		GameCanvas.loadImage(48);
		GameCanvas.loadImage(37);
		GameCanvas.loadImage(46);
		GameCanvas.loadImage(47);
		GameCanvas.loadImage(53);
		GameCanvas.loadImage(36);
		GameCanvas.loadImage(51);
		GameCanvas.loadImage(49);
		GameCanvas.loadImage(57);
		GameCanvas.loadImage(24);
		GameCanvas.loadImage(42);
		GameCanvas.loadImage(45);
		GameCanvas.loadImage(28);
		GameCanvas.loadImage(35);
	}
	public static void releaseMagic(){
		GameCanvas.releaseImage(27);
		GameCanvas.releaseImage(29);
		GameCanvas.releaseImage(30);
		GameCanvas.releaseImage(31);
		GameCanvas.releaseImage(32);
		GameCanvas.releaseImage(39);
	}
	public static void resetMagic(){
		GameCanvas.loadImage(27);
		GameCanvas.loadImage(29);
		GameCanvas.loadImage(30);
		GameCanvas.loadImage(31);
		GameCanvas.loadImage(32);
		GameCanvas.loadImage(39);
	}
	private static void resetState(){
		autoPlay=false;
		pet=null;
		GameCanvas.getInstance().enemy=null;
		GameCanvas.resetCamera();
		GameCanvas.clearScene();
		GameCanvas.clearEntries();
		if(!Settings.musicOn){
			GameCanvas.clearAnimations();
		}
		GameCanvas.clearEffects();
		GameCanvas.clearMapData();
		GameCanvas.releaseMap();
		GameCanvas.clearInput();
		hasMapBounds=false;
		nameList=null;
		for(int i=0;i<monsterSprites.length;++i){
			monsterSprites[i]=null;
		}
	}
}
