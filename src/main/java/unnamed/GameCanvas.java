package unnamed;

import game.Main;
import java.util.Stack;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Display;
import java.io.InputStream;
import java.io.IOException;
import java.io.DataInputStream;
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
	public volatile boolean menuOpen;
	public static boolean repaintAll;
	public boolean inputLocked;
	public volatile int selectRow=0;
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
	public static MenuItem[] effectList;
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
	public static AnimationData[] animations;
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
	public static MenuItem selectedEffect;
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
	public static Bag infoPanel;
	public static Effect controller;
	public static int equipIndex;
	public static Item[] slots;
	public static int[][] slotPositions;
	public static int slotCursor;
	public static boolean slotSelected;
	private static int dragIndex;
	private static BitmapFont titleFont;
	public static Effect menuState;
	public static Bag popupPanel;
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
	public static Bag buyPanel;
	public static Bag sellPanel;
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
	public static MenuItem buffEffect;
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
	public static PersistentData saveData;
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
	public static IntroScene effects;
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
		imageCache=new Object[ResourcePaths.paths.length];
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
		menuState=new Effect();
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
		effects=new IntroScene();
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
				getInstance().enterHomeMenu(0);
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
				getImage(22);
				getImage(3);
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
				loadHomeImages();
				loadSaveNames();
				getImage(58);
				return;
			case 47:
				loadSaveNames();
				return;
			case 49:
				getImage(60);
				getImage(61);
				getImage(38);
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
				loadSaveNames();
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
				freeHomeImages();
				AudioManager.stopMusic();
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
		if(bank.isPurchased(entry.index+1,entry.msgCount)){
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
				count2=-1;
				frameCount=-1;
			}
			int[] data=GameCanvas.saveData.toIntArray();
			experience=data[17];
		}
		clearImageCache();
		loadScene(mode2);
		int state=parseScene();
		loadScripts(parseEntries(state));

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
				allActors[i].offsetX=indexW[i];
				allActors[i].offsetY=indexList[i];
				allActors[i].posX=0;
			}
			collectActor(i);
			allCount++;
		}
		if(count2!=-1&&frameCount!=-1){
			Unit.player.offsetX=count2;
			Unit.player.offsetY=frameCount;
			Unit.player.posX=0;
		}
		GameCanvas.setFollowTarget(Unit.player,true);
		if(paused){
			readSaveData(fading,true);
		}
	
		if(active){
			Unit.player.level=1;
			Unit.player.refreshLabels();
			updateSkills(levels);
			updateNextLevelExp();
			Unit.resetTurnState();
			for(int i=0;i<GauageA.length;++i){
				GauageA[i]=0;
			}
		}else{
			Unit.player.refreshLabels();
			updateSkills(levels);
			updateNextLevelExp();
		}
		Unit.player.setWeaponImage(slots[0].id!=-1?(int)slots[0].iconIndex:17);
	
		if(!Settings.musicOn){
			GameCanvas.loadEffects();
			GameCanvas.loadDefaultItems();
		}
		pet=allocActor(16,8,false);
	
		boolean isFaint=GauageA[4]>0;
		boolean isInvincible=GauageA[3]>0;
		Unit pet;
		if(isInvincible&&Unit.player.childSlots[1]==null){
			pet=createActor(20,0);
			if(pet!=null){
				pet.initType();
				Unit.player.attachChild(pet,1);
			}
		}
		if(isFaint&&Unit.player.childSlots[0]==null){
			pet=createActor(6,0);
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
		GameCanvas.allocActor(44,0,false);
		GameCanvas.allocActor(47,0,false);
		GameCanvas.allocActor(65,0,false);
		GameCanvas.allocActor(64,0,false);
		GameCanvas.allocActor(45,0,false);
		GameCanvas.allocActor(17,0,false);
		GameCanvas.allocActor(18,0,false);
		GameCanvas.allocActor(19,0,false);
		GameCanvas.allocActor(20,0,false);
		GameCanvas.allocActor(24,0,false);
		GameCanvas.allocActor(6,0,false);
		GameCanvas.allocActor(5,0,false);
		GameCanvas.allocActor(48,0,false);
		GameCanvas.allocActor(49,0,false);
	}
	private static void loadEffects(){
		GameCanvas.getImage(33);
		GameCanvas.getImage(26);
		GameCanvas.getImage(6);
		GameCanvas.getImage(23);
		GameCanvas.getImage(0);
		GameCanvas.getImage(2);
		GameCanvas.getImage(27);
		GameCanvas.getImage(29);
		GameCanvas.getImage(30);
		GameCanvas.getImage(31);
		GameCanvas.getImage(32);
		GameCanvas.getImage(39);
		GameCanvas.getImage(8);
		GameCanvas.getImage(7);
		GameCanvas.getImage(34);
		GameCanvas.getImage(16);
		GameCanvas.getImage(5);
		GameCanvas.getImage(4);
		GameCanvas.getImage(25);
		GameCanvas.getImage(40);
		GameCanvas.getImage(50);
		GameCanvas.getImage(52);
		GameCanvas.getImage(48);
		GameCanvas.getImage(37);
		GameCanvas.getImage(46);
		GameCanvas.getImage(47);
		GameCanvas.getImage(53);
		GameCanvas.getImage(36);
		GameCanvas.getImage(51);
		GameCanvas.getImage(49);
		GameCanvas.getImage(57);
		GameCanvas.getImage(24);
		GameCanvas.getImage(42);
		GameCanvas.getImage(45);
		GameCanvas.getImage(28);
		GameCanvas.getImage(35);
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
		GameCanvas.getImage(27);
		GameCanvas.getImage(29);
		GameCanvas.getImage(30);
		GameCanvas.getImage(31);
		GameCanvas.getImage(32);
		GameCanvas.getImage(39);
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
		GameCanvas.resetActors();
		GameCanvas.clearMapData();
		GameCanvas.releaseMap();
		GameCanvas.clearInput();
		hasMapBounds=false;
		nameList=null;
		targetRange=0;
		targetUnit=null;
		buffEffect=null;
		lastAttacker=null;
		lastTarget=null;
		stopScript();
		messageVisible=false;
		Unit.allPaused=false;
		for(int i=0;i<monsterSprites.length;++i){
			monsterSprites[i]=null;
		}
	}
	private static void initTables(){//物品与任务表
		loadGoods();
		loadTasks();
	}
	private static void initGraphics(){//角色池
		initActors();
	}
	private static void initPanels(){//背包面板
		initEquipMenu();
	}
	private static void initStrings(){//读取全部文本
		sceneNames=null;
		DataInputStream dis=openResource("/s.bin");
		try{
			String[] strings=new String[dis.readUnsignedShort()];
			for(int i=0;i<strings.length;++i){
				strings[i]=dis.readUTF();
			}
			sceneNames=strings;
		}catch(Exception e){
			logError("s");
		}finally{
			try{
				dis.close();
			}catch(IOException e){
			}
		}
	}
	private static void initTasks(){//技能与任务重置
		resetMonsters();
		selectedEffect=null;
	}
	private static void clearImageCache(){
		for(int i=0;i<imageCache.length;++i){
			imageCache[i]=null;
		}
	}
	public static void finishLoading(){
		getInstance().menuOpen=true;
	}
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
        frameCounter++;
        g1.setFont(font);

        if (repaintAll) {
            drawLoadingBar(g1);
            return;
        }

        if (flagU) {
            fillScreen(g1, 0);
            g1.setColor(16777215);
            g1.drawString("暂停", 360 - g1.getFont().stringWidth("暂停") >> 1, 180, 20);
            drawRightSoftKey(g1);
            return;
        }

        switch (stateFrame) {
            case 1:
                drawIntroFade(g1);
                break;
            case 2:
                fillScreen(g1, 0);
                drawSoundPrompt(g1);
                drawLeftSoftKey(g1);
                drawRightSoftKey(g1);
                if (isHeld(32)) {
                    openMainMenu();
                    panelVisible = true;
                    break;
                }
                if (isHeld(64)) {
                    openMainMenu();
                    panelVisible = false;
                    break;
                }
                break;
            case 5:
                drawAnimator(g1);
                animator.update();
                break;
            case 6:
                drawAnimator(g1);
                animator.update();
                break;
            case 10:
                if (drawOverlay0(g1)) return;
                if (!updateTopDialog()) {
                    rebuildActorList();
                    decrementCombo();
                }
                drawActors(g1);
                drawStatusBars(g1);
                drawEnemyBar(g1);
                drawPartnerBar(g1);
                drawCombo(g1);
                drawTargetPointer(g1);
                drawLeftSoftKeyAlt(g1);
                drawRightSoftKeyAlt(g1);
                if (!autoPlay && !messageVisible) {
                    if (isPressed(32)) {
                        if (!Unit.player.hasFlag(8)) openMenu();
                    } else if (isPressed(64) && !Unit.player.hasFlag(8)) {
                        enterPauseMenu(0);
                    }
                }
                drawSceneLayers(g1);
                drawDialogs(g1);
                break;
            case 13: break;
            case 14: break;
            case 41:
                if (drawOverlay0(g1)) return;
                drawActors(g1);
                updateMenu();
                drawMenu(g1);
                g1.setClip(0, 0, 360, 360);
                drawLeftSoftKey(g1);
                drawRightSoftKey(g1);
                drawSceneLayers(g1);
                break;
            case 42:
                if (drawOverlay0(g1)) return;
                drawActors(g1);
                drawOverlay(g1);
                returnToMain();
                g1.setClip(0, 0, 360, 360);
                drawLeftSoftKey(g1);
                drawRightSoftKey(g1);
                drawSceneLayers(g1);
                break;
            case 43:
                if (drawOverlay0(g1)) return;
                drawActors(g1);
                drawSlotPanel(g1);
                updateSlots();
                drawSceneLayers(g1);
                break;
            case 44:
                if (drawOverlay0(g1)) return;
                drawActors(g1);
                drawTitle(g1);
                checkExit();
                drawSceneLayers(g1);
                break;
            case 45:
                drawHomeMenu(g1);
                g1.drawImage(getImage(58), 360, 360, 40);
                drawDialogLayer(g1);
                if (!updateDialogLayer()) { updateHomeMenu(); return; }
                break;
            case 46:
                drawSoundSetting(g1);
                updateSoundSetting();
                break;
            case 47:
                drawDialogLayer(g1);
                updateDialogLayer();
                break;
            case 48:
                drawActors(g1);
                drawPauseMenu(g1);
                drawDialogLayer(g1);
                if (!updateDialogLayer()) updatePauseMenu();
                g1.setClip(0, 0, 360, 360);
                drawLeftSoftKey(g1);
                drawRightSoftKey(g1);
                drawSceneLayers(g1);
                break;
            case 49:
                enterState(1, 6, null);
                break;
            case 50:
                effects.render(g1);
                effects.tryFinish();
                break;
            case 51:
                drawPause(g1);
                resumeFromPause();
                break;
            case 52:
                drawLabels(g1);
                updateLabels();
                break;
            default:
                break;
        }
    }

    private void drawSceneLayers(Graphics g1) {
        if (keyHeld) updateTransition();
        drawTransition(g1);

        if (effectActive) {
            drawTip(g1);
            updateTip();
        } else if (messageVisible) {
            if (!typing) {
                drawDialog(g1);
                updateDialog();
            }
        } else if (optionsVisible) {
            switch (optionCount) {
                case 0:
                    updateNotice(); drawNotice(g1); break;
                case 1:
                    drawSelectedItem(g1); updateTextScroll(); break;
                default:
                    break;
            }
        }

        if (touchMoved) drawFlash(g1);
    }

    private static void collectVisibleActors() {
        indexH = 0;
        for (int i = 0; i < actorCount; ++i) {
            Unit unit;
            if ((unit = sprites[i]).unitIndex <= -1 || unit.hasFlag(80) || unit.owner == null
                    || (unit.owner.flags & 1) != 0)
                continue;
            visibleActors[indexH++] = unit;
        }
    }

    private static void rebuildActorList() {
        actorCount = 0;
        // Move newly spawned units into the live part of the unit table
        if (panelY > 0) {
            for (int i = 0; i < panelY; ++i) {
                int slot = i + allCount;
                swapActors(allActors, slot, panelX);
                allActors[slot].unitIndex = slot;
                allActors[panelX].reset();
                ++panelX;
            }
            allCount += panelY;
            panelY = 0;
        }
        boolean updateAll = targetRange == 2;
        for (int i = 0; i < allCount; ++i) {
            Unit unit = allActors[i];
            if (updateAll || unit.active || !unit.isOffScreen() || unit.isPlayerUnit()) {
                if (unit.canAct()) {
                    if (unit.parentUnit == null) unit.update2();
                    if (unit.childCount > 0) {
                        for (int j = 0; j < unit.childSlots.length; ++j) {
                            if (unit.childSlots[j] != null) {
                                unit.childSlots[j].update2();
                            }
                        }
                    }
                }
                sprites[actorCount++] = unit;
            }
        }
        for (int i = 0; i < allCount; ++i) {
            Unit unit;
            if ((unit = allActors[i]).hasFlag(64)) {
                removeActor(unit.unitIndex);
            }
        }
        collectVisibleActors();
        if (indexH > 0) {
            sortByX(visibleActors, 0, indexH - 1);
        }
        updateCamera(false);
        stepAnimation();
        updateFade();
    }

    private static void drawActors(Graphics g) {
        drawMap(g);
        for (int i = 0; i < indexH; ++i) {
            visibleActors[i].paint(g);
        }
        g.drawImage(getImage(6), 0, 0, 20);
        drawFadeLayer(g);
    }

    private void drawIntroFade(Graphics g) {
        ++tick;
        if (tick > 60) {
            enterState(2, 6, null);
            return;
        }
        g.setColor(16777215);
        g.fillRect(0, 0, 360, 360);
        if (tick < 30) {
            fillScreen(g, 16748800);
            g.fillRect(0, 0, 360, 360);
            g.drawImage(getImage(22), 180, 180, 3);
        } else {
            fillScreen(g, 16777215);
            g.drawImage(getImage(3), 180, 180, 3);
        }
    }

    public final void run() {
        while (!exitRequested) {
            updateInput();
            System.currentTimeMillis();
            if (repaintAll) {
                finishLoad();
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
                if (commandPending) {
                    rewardValue = 0;
                    Unit.wakeAll();
                    commandPending = false;
                    typing = false;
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
                            typing = true;
                        } else {
                            typing = false;
                        }
                        Unit speaker;
                        if ((speaker = findActor(cmd[5])).emote != null) {
                            speaker.emote.die();
                        }
                        speaker.emote = createActor(44, 0);
                        if (speaker.emote != null) {
                            speaker.emote.setFlag(16, false);
                            speaker.emote.reset();
                            speaker.emote.offsetX = speaker.offsetX;
                            speaker.emote.offsetY = speaker.offsetY - 45;
                            switch (cmd[4]) {
                                case 0:
                                    speaker.emote.setState(10, true);
                                    break;
                                case 1:
                                    speaker.emote.setState(0, true);
                                    break;
                                case 2:
                                    speaker.emote.setState(1, true);
                                    break;
                                case 3:
                                    speaker.emote.setState(2, true);
                                    break;
                                case 4:
                                    speaker.emote.setState(3, true);
                                    break;
                                case 5:
                                    speaker.emote.setState(4, true);
                                    break;
                                case 6:
                                    speaker.emote.setState(5, true);
                                    break;
                                case 7:
                                    speaker.emote.setState(6, true);
                                    break;
                                case 8:
                                    speaker.emote.setState(7, true);
                                    break;
                                case 9:
                                    speaker.emote.setState(8, true);
                                    break;
                                case 10:
                                    speaker.emote.setState(9, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (typing) {
                        messageVisible = true;
                        return;
                    }
                    showPrompt(loadString(cmd[1]), loadString(cmd[2]), portrait);
                    return;
                }
                if (!messageVisible) {
                    advanceScript();
                    Unit.allPaused = false;
                    return;
                }
                return;
            case 6:
                if (commandPending) {
                    commandPending = false;
                    String text = loadString(cmd[1]);
                    showTip(text, 330, 0, cmd[2], false);
                    return;
                }
                if (!effectActive) {
                    break;
                }
                return;
            case 7:
                if (commandPending) {
                    commandPending = false;
                    rewardValue = 0;
                    if (cmd[1] != 0 && cmd[1] != -1) {
                        Image image = getTypeIcon(cmd[1]);
                        showMessageText(loadString(cmd[2]), 310, 290 - (image == null ? 0 : image.getHeight()), cmd[1]);
                        return;
                    }
                    showNotice(cmd[3], loadString(cmd[2]));
                    return;
                }
                if (!optionsVisible) {
                    break;
                }
                return;
            case 8:
                {
                    Unit unit;
                    (unit = findActor(cmd[1])).setFlag(8, cmd[2] == 0);
                    unit.setFlag(16, cmd[3] == 0);
                    unit.setFlag(128, cmd[4] == 1);
                    break;
                }
            case 9:
                if (commandPending) {
                    startTransition(cmd[1]);
                    commandPending = false;
                    return;
                }
                if (showHud) {
                    break;
                }
                return;
            case 10:
                switch (cmd[1]) {
                    case 0:
                        if (commandPending) {
                            setAnimation(0, cmd[2], true);
                            commandPending = false;
                            return;
                        }
                        if (shaking) {
                            advanceScript();
                            return;
                        }
                        break;
                    case 1:
                        if (commandPending) {
                            startFade(cmd[2], new int[]{16777215, 16711935});
                            commandPending = false;
                            return;
                        }
                        if (!orbiting) {
                            advanceScript();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 11:
                if (commandPending) {
                    commandPending = false;
                    startTask(cmd[1]);
                    break;
                }
                return;
            case 12:
                finishTask();
                break;
            case 13:
                {
                    MenuItem task = effectList[cmd[1]];
                    if (selectedEffect != null && task.code == selectedEffect.code) {
                        buffEffect = task;
                        lastAttacker = findActor(cmd[2]);
                    }
                    if (buffEffect != null && selectedEffect != null && buffEffect.code == selectedEffect.code
                            && selectedEffect.hidden && lastAttacker != null) {
                        lastTarget = allocActor(47, 0, false);
                    } else {
                        lastTarget = null;
                    }
                    advanceScript();
                    return;
                }
            case 15:
                switch (cmd[1]) {
                    case 0:
                        targetRange = 0;
                        break;
                    case 1:
                        targetRange = 1;
                        break;
                    case 2:
                        targetRange = 2;
                        targetUnit = findActor(cmd[2]);
                        break;
                    case 3:
                        targetRange = 3;
                        break;
                    default:
                        break;
                }
                advanceScript();
                return;
            case 16:
                {
                    AudioManager.stopMusic();
                    short music = cmd[1];
                    if (cmd[2] == 0) {
                        loadingStep = music;
                        loadingTotal = -1;
                        loadingTimer = music;
                        loadingDone = true;
                    }
                    advanceScript();
                    return;
                }
            case 19:
                {
                    short itemId = cmd[1];
                    switch (cmd[2]) {
                        case 0:
                            advanceScript();
                            return;
                        case 1:
                            if (commandPending) {
                                commandPending = false;
                                Item item;
                                // Item 35 is money and goes straight to the purse
                                if ((item = bagItems[itemId].copy()).id == 35) {
                                    coins += cmd[3];
                                    showTip("获得:金钱x" + cmd[3], 330, 0, 2, true);
                                    return;
                                }
                                item.count = cmd[3];
                                if (item.id == 17) {
                                    if (infoPanel.countOf(17) < 9) {
                                        if (infoPanel.addFails(item)) {
                                            showTip("物品栏已满。", 330, 0, 2, true);
                                            return;
                                        }
                                        showTip("获得：" + item.name + "x" + cmd[3], 330, 0, 2, true);
                                        return;
                                    }
                                    return;
                                }
                                if (infoPanel.addFails(item)) {
                                    showTip("物品栏已满。", 330, 0, 2, true);
                                    return;
                                }
                                showTip("获得：" + item.name + "x" + cmd[3], 330, 0, 2, true);
                                return;
                            }
                            if (!effectActive) {
                                advanceScript();
                                return;
                            }
                            return;
                        case 2:
                            {
                                infoPanel.removeItem(itemId);
                                advanceScript();
                                return;
                            }
                        default:
                            return;
                    }
                }
            case 20:
                experience += cmd[1];
                break;
            case 21:
                {
                    Unit unit;
                    (unit = getActor(cmd[1])).offsetX = cmd[2];
                    unit.offsetY = cmd[3];
                    for (int i = 0; i < unit.childSlots.length; i++) {
                        if (unit.childSlots[i] != null) {
                            unit.childSlots[i].offsetX = unit.offsetX;
                            unit.childSlots[i].offsetY = unit.offsetY;
                        }
                    }
                    advanceScript();
                    return;
                }
            case 22:
                mode2 = cmd[1];
                writeSaveData(false);
                stopScript();
                active = false;
                paused = true;
                fading = false;
                count2 = cmd[2];
                frameCount = cmd[3];
                indexV = cmd[4];
                getInstance().enterState(10, 7, null);
                return;
            case 23:
                if (commandPending) {
                    activeActor = getActor(cmd[1]);
                    indexL = cmd[3];
                    frame = 0;
                    activeActor.setState(cmd[2], true);
                    switch (activeActor.type) {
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
                            activeActor.setWeapon(Unit.getDirFrame(activeActor.facing, 4));
                            break;
                        default:
                            break;
                    }
                    commandPending = false;
                    return;
                }
                if (activeActor != null) {
                    if (frame > indexL) {
                        break;
                    }
                    if (activeActor.finished) {
                        frame++;
                        return;
                    }
                    return;
                }
                advanceScript();
                return;
            case 24:
                {
                    Unit target;
                    if (cmd[1] == -1) {
                        target = null;
                    } else {
                        target = findActor(cmd[1]);
                    }
                    short targetX = cmd[2];
                    short targetY = cmd[3];
                    if (commandPending) {
                        if (target != null) {
                            setFollowTarget(target, cmd[4] != 0);
                        } else {
                            setCameraPos(targetX, targetY, cmd[4] != 0);
                        }
                        commandPending = false;
                        return;
                    }
                    if (cameraLocked) {
                        break;
                    }
                    return;
                }
            case 25:
                startEnhance();
                break;
            case 26:
                buyPanel = new Bag();
                buyPanel.init(1, 48, 8, 4, getImage(44).getWidth() / 19, getImage(44).getHeight());
                buyPanel.total = 1;
                for (int i = 1; i < cmd.length; i++) {
                    buyPanel.addFails(cmd[i]);
                }
                shopOpen = true;
                stateFrame = 43;
                break;
            case 28:
                {
                    short itemId = cmd[1];
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i].id == itemId) {
                            slots[i].level = cmd[2];
                            slots[i].bonus = cmd[3];
                            break;
                        }
                    }
                    advanceScript();
                    return;
                }
            case 29:
                return;
            case 30:
                {
                    short mode;
                    if ((mode = cmd[2]) == 0) {
                        Item item = bagItems[cmd[3]].copy();
                        if (slots[cmd[1]].id != -1) {
                            infoPanel.addFails(slots[cmd[1]]);
                        }
                        setEquipSlot(cmd[1], item);
                        Unit.player.setWeaponImage(slots[0].iconIndex);
                    } else {
                        infoPanel.addFails(slots[cmd[1]]);
                        slots[cmd[1]].clear();
                        Unit.player.setWeaponImage(17);
                    }
                    advanceScript();
                    return;
                }
            case 33:
                {
                    short page = cmd[1];
                    if (commandPending) {
                        commandPending = false;
                        promoDone = false;
                        switch (page) {
                            case 0:
                                startPurchase(Catalog.entries[0]);
                                return;
                            case 6:
                                startPurchase(Catalog.entries[6]);
                                return;
                            case 7:
                                startPurchase(Catalog.entries[7]);
                                return;
                            case 8:
                                startPurchase(Catalog.entries[8]);
                                return;
                            case 9:
                                startPurchase(Catalog.entries[9]);
                                return;
                            default:
                                return;
                        }
                    }
                    if (promoDone) {
                        if (promoShown) {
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
        advanceScript();
    }

    // Reads the script table: a count byte, then per script an id, a command count and the commands
    private static int loadScripts(int offset) {
        actors.removeAllElements();
        if (offset == 0) {
            return offset + 1;
        }
        cursorX2 = readByte(sceneData, offset);
        offset++;
        mapTiles = new short[cursorX2][][];
        collisionData = new short[cursorX2];
        for (int i = 0; i < mapTiles.length; i++) {
            collisionData[i] = readShort(sceneData, offset);
            offset += 2;
            short commandCount = readShort(sceneData, offset);
            offset += 2;
            mapTiles[i] = new short[commandCount][];
            for (int j = 0; j < commandCount; j++) {
                byte opcode = readByte(sceneData, offset);
                offset++;
                int length = readByte(sceneData, offset) + 1;
                offset++;
                mapTiles[i][j] = new short[length];
                mapTiles[i][j][0] = (short) opcode;
                for (int k = 1; k < length; k++) {
                    mapTiles[i][j][k] = readShort(sceneData, offset);
                    offset += 2;
                }
            }
        }
        return offset;
    }

    public static void startScript(int index, int unused) {
        animating = true;
        cameraY3 = index;
        cellIndex = 0;
        commandPending = true;
    }

    private static void stopScript() {
        animating = false;
        cellIndex = -1;
        cameraY3 = -1;
        commandPending = false;
    }

    public static void runCurrentCommand() {
        if (!animating) {
            return;
        }
        runCommand(mapTiles[cameraY3][cellIndex]);
    }
    // ===== GameCanvas.3.java (renamed) — NEW fields (GameCanvas.java has no slot for them)
    private static final int width = 360;
    private static final int height = 360;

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
                        (expTable[params[1]]) = (short) (Unit.player.offsetY);
                        break;
                    case 5:
                        (expTable[params[1]]) = (short) (coins);
                        break;
                    case 65:
                        expTable[params[1]] = (short) infoPanel.countOf(11);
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
                stopScript();
                if (currentSprite != null) {
                    currentSprite.requestRemove();
                    activeActor = null;
                }
                Unit spr = getActor(params[1]);
                spr.initType();
                spr.onActivate();
                return;
            default:
                executeCommand(params);
                break;
        }
    }

    private static void advanceScript() {
        commandPending = true;
        cellIndex++;
        if (cellIndex < mapTiles[cameraY3].length - 1) {
            runCommand(mapTiles[cameraY3][cellIndex]);
        } else {
            stopScript();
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
        AudioManager.pauseMusic();
        enterPause();
    }

    public final void showNotify() {
        loadingDone = true;
        clearInput();
    }

    private void enterPause() {
        if (stateFrame == 51 || stateFrame == 48) {
            return;
        }
        stateCounter = stateFrame;
        stateFrame = 51;
    }

    private void drawPause(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        GraphicsUtil.drawOutlinedString(g, "暂停", width/2, height/2, 33, 16777215, 0);
        drawRightSoftKeyExtra(g);
    }

    private void resumeFromPause() {
        if (!isPressed(64)) {
            return;
        }
        stateFrame = stateCounter;
        stateCounter = -1;
        loadingDone = true;
    }

    public final void enterState(int nextState, int flags, Object[] args) {
        clearInput();
        this.menuIndex = flags;
        tick = 0;
        this.nextState = nextState;
        this.lastState = stateFrame;
        this.inputLocked = (flags & 1) != 0;
        AudioManager.pauseMusic();
        startLoadThread();
    }

    private void startLoadThread() {
        menuOpen = false;
        repaintAll = true;
        selectRow = 0;
        selectStep = 1;
        if (inputLocked) {
            new Thread() {
                private final GameCanvas canvas;

                {
                    canvas = GameCanvas.this;
                }

                public final void run() {
                    while (canvas.selectRow != 265) {
                        int progressPercent =
                                (canvas.selectRow += canvas.selectStep)
                                        * 100
                                        / 265;
                        if (canvas.menuOpen) {
                            if (!canvas.inputLocked) {
                                canvas.selectRow = 265;
                            } else if ((canvas.selectStep += 10) > 10) {
                                canvas.selectStep = 10;
                            }
                        }
                        // hold at 80% until loading has finished
                        while (progressPercent > 80 && !canvas.menuOpen) {
                            Thread.yield();
                        }
                        if (canvas.selectRow > 265) {
                            canvas.selectRow = 265;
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
        if (!menuOpen) {
            if ((menuIndex & 2) != 0) {
                finishEvent(lastState);
            }
            System.gc();
            if ((menuIndex & 4) != 0) {
                handleEvent(nextState);
            }
            if (!inputLocked) {
                selectRow = 263;
            }
            menuOpen = true;
        }
        if ((!menuOpen || selectRow < 265) && inputLocked) {
            return;
        }
        repaintAll = false;
        clearInput();
        stateFrame = nextState;
        loadingStep = -1;
        loadingTotal = -1;
        loadingDone = true;
        selectRow = 265;
        resetTransition();
    }

    private static void drawBackground(Graphics g) {
        Image bg = getImage(60);
        g.setColor(13807543);
        g.fillRect(0, 0, width, height);
        int i = 0,count = width / bg.getWidth() + 1;
        for (i = 0; i < count; i++) {
            g.drawImage(bg, 0 + bg.getWidth() * i, 0, 20);
            drawImageRegion(g, bg, 0, 0, bg.getWidth(), bg.getHeight(), 1, 0 + bg.getWidth() * i, width, 36);
        }
        g.drawImage(getImage(61), width, height, 40);
    }

    private void drawLoadingBar(Graphics g) {

        if (inputLocked) {
            fillScreen(g, 0);
            int panelHeight = g.getFont().getHeight() * 2 + 28;
            Image icon = getImage(45);
            int barWidth = 306 - (icon != null ? icon.getWidth() : 0) - 20 - 5;
            int barHeight = g.getFont().getHeight() + 4;
            int barX = 27 + (icon != null ? icon.getWidth() : 0) + 10;
            int barY = 225 + panelHeight / 2 - barHeight;

            drawFancyFrame(g, 27, 225, 306, panelHeight);
            if (icon != null)
                g.drawImage(icon, 32, 232 + (frameCounter % 4 > 2 ? 2 : 0), 20);
            g.setColor(10975288);
            g.fillRect(barX, barY, barWidth, barHeight);
            g.setColor(14135397);
            g.fillRect(barX + 1, barY + 1, (barWidth - 2) * selectRow / 265, barHeight - 2);

            String s = "" + (100 * selectRow / 265) + "%";
            g.setColor(16777215);
            g.drawString(s, barX + barWidth / 2, barY + 2, 17);
            GraphicsUtil.drawOutlinedString(g, "读取中...", width /2, barY + barHeight + 5, 17, 7426864, 16777215);
        }
    }

    private static void resetTransition() {
        pressedKey = -1;
        keyRepeat = 0;
        keyHeld = true;
        showHud = false;
        touchDown = false;
    }

    public static void startTransition(int mode) {
        pressedKey = mode;
        keyRepeat = 10;
        touchDown = true;
        keyHeld = true;
        showHud = false;
        switch (pressedKey) {
            default:
                return;
            case 1:
                keyRepeat = 0;
                touchDown = false;
                return;
            case 2:
                keyDelay = 180;
                return;
            case 3:
                keyRepeat = 0;
                keyDelay = 0;
                touchDown = false;
                break;
        }
    }

    private static void updateTransition() {

        if (!keyHeld) {
            return;
        }
        switch (pressedKey) {
            default:
                return;

            case 0:
            case 1:
                if (pressedKey % 2 == 1){
                    keyRepeat++;
                    if (keyRepeat >= 10) {
                        showHud = true;
                        keyHeld = false;
                        keyRepeat = 10;
                    }
                } else{
                    keyRepeat--;
                    if (keyRepeat < 0)
                    {
                        showHud = true;
                        keyHeld = false;
                        keyRepeat = 0;
                    }
                }
                return;

            case 2:
                if ((keyDelay -= 10) <= 0)
                {
                    showHud = true;
                    keyHeld = false;
                    keyRepeat = 10;
                }
                return;

            case 3:
                break;
        }
        // only mode 3 gets here
        if ((keyDelay += 10) >= 180)
        {
            showHud = true;
            keyHeld = false;
            keyRepeat = 0;
        }
    }

    private static void drawTransition(Graphics g) {
        if (touchDown && pressedKey == -1) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
        }
        if (pressedKey == -1) {
            return;
        }
        switch (pressedKey) {
            case 0:
            case 1: {
                g.setColor(0);
                int distort = Math.min(keyRepeat * 65536 / 10, 65536);
                if (!showHud) {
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

                } else if (pressedKey % 2 == 1) {
                    g.fillRect(0, 0, width, height);
                }
                break;
            }
            case 2:
            case 3: {
                g.setColor(0);
                g.fillRect(0, 0, keyDelay, height);
                g.fillRect(width - keyDelay, 0, keyDelay, height);
                break;
            }
        }
    }

    private static void drawFlash(Graphics g) {
        if (touchX % 2 == 0) {
            g.setColor(0);
        } else {
            g.setColor(0xffffff);
        }
        g.fillRect(0, 0, 360, 360);
        touchX ++;
    }

    public static void setAnimation(int type, int repeatCount, boolean override) {
        if (repeatCount < -1)
            return;
        if (shaking || override && shakeIndex != 0) {
            shakeIndex = (byte) type;
            shakeOffset = (byte) repeatCount;
            shakeType = 0;
            shaking = false;
        }
    }

    public static void startAnimation() {
        setAnimation(0, 1, true);
    }

    private static void stepAnimation() {
        if (shakeOffset == 0) {
            return;
        }
        byte dx = 0, dy = 0;
        byte seq[] = null;
        switch (shakeIndex) {
            case 0:
                seq = shakeOffsetsLarge;
                dx = shakeOffsetsLarge[shakeType];
                dy = shakeOffsetsLarge[shakeType];
                break;

            case 1:
                seq = shakeOffsetsSmall;
                dx = shakeOffsetsSmall[shakeType];
                dy = shakeOffsetsSmall[shakeType];
                break;

            case 3:
                seq = new byte[]{1, -1, -1, 0, 0, 0};
                dx = seq[shakeType];
                dy = seq[shakeType];
                break;

            case 4:
                seq = new byte[]{1, -1};
                break;

            case 5:
                seq = new byte[]{1, 0};
                break;
        }
        shakeX = dx;
        shakeY = dy;
        if (shakeType++ > seq.length - 2) {
            shakeType = 0;
            if (shakeOffset == -1) {
                shaking = false;
            } else {
                shakeOffset--;
                shaking = false;
                if (shakeOffset == 0) {
                    shakeOffset = 0;
                    shaking = true;
                }
            }
            shakeX = 0;
            shakeY = 0;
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
            bagItems = new Item[a];
            for (b = 0; b < a; b++) {
                Item amem = new Item();
                amem.id = (short) b;
                amem.name = dis.readUTF();
                amem.description = dis.readUTF();
                amem.price = dis.readShort();
                amem.type = dis.readByte();
                amem.kind = dis.readByte();
                amem.level = dis.readByte();
                amem.category = dis.readByte();
                amem.iconIndex = dis.readByte();
                amem.base = dis.readShort();
                amem.bonus = dis.readShort();
                amem.effectValue = dis.readShort();
                bagItems[b] = amem;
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
            effectList = new MenuItem[a];
            for (b = 0; b < a; b++) {
                MenuItem task;
                (task = new MenuItem()).title = dis.readUTF();
                task.text = dis.readUTF();
                task.code = (short) b;

                effectList[b] = task;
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
        return mapWidth + shakeX;
    }

    public static int getCameraY() {
        return mapHeight + shakeY;
    }

    private static void resetCamera() {
        mapWidth = 0;
        mapHeight = 0;
        focusUnit = null;
    }

    public static void setFollowTarget(Unit target, boolean bSmooth) {
        focusUnit = target;
        scrolling = bSmooth;
        cameraLocked = bSmooth;
        updateCamera(bSmooth);
    }

    private static void setCameraPos(int x, int y, boolean b) {
        if (focusUnit != null) {
            focusUnit = null;
        }
        mapCols = x;
        mapRows = y;
        scrolling = b;
        cameraLocked = b;
        updateCamera(b);
    }

    private static void updateCamera(boolean force) {
        if (focusUnit != null) {
            mapCols = focusUnit.offsetX;
            mapRows = focusUnit.offsetY;
        }
        int targetX = mapCols - width / 2;

        int minX = hasMapBounds ? boundsRect[0] : 20;
        int maxX = hasMapBounds ? boundsRect[2] : viewLeft - width - 20;

        if (targetX < minX) {
            targetX = minX;
        } else if (targetX >= maxX) {
            targetX = maxX - 1;
        }

        int targetY = mapRows - height / 2;

        int minY = hasMapBounds ? boundsRect[1] : 20;
        int maxY = hasMapBounds ? boundsRect[3] : viewTop - height - 20;

        if (targetY < minY) {
            targetY = minY;
        } else if (targetY >= maxY) {
            targetY = maxY - 1;
        }

        if (tileSize > 0) {
            mapHeight += tileSize % 2 == 1 ? 4 : -4;
            tileSize--;
        }
        if (force) {
            mapWidth = targetX;
            mapHeight = targetY;
            mapCols = targetX + width / 2;
            mapRows = targetY + height / 2;
        } else {
            int deltaX = targetX - mapWidth;
            int deltaY = targetY - mapHeight;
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
            mapWidth += deltaX / 2;
            mapHeight += deltaY / 2;
        }
        cameraLocked = Math.abs(targetX - mapWidth) <= 1 && Math.abs(targetY - mapHeight) <= 1;
    }

    private static void clearMapData() {
        tileFlags = null;
        tileXs = null;
        tileYs = null;
        tileTypes = null;
        tileAttrs = null;
        layerTiles = (short[][][]) null;
    }

    private static void loadMap(int MapID, int something) {
        DataInputStream dis = null;
        try
        {
            dis = openAnimStream((new StringBuffer()).append("/p").append(MapID).append(".bin").toString(), something);
            tileCount = dis.readUnsignedByte();
            tileFrames = new byte[tileCount];
            tileXs = new short[tileCount];
            tileYs = new short[tileCount];
            tileTypes = new byte[tileCount];
            tileAttrs = new byte[tileCount];
            layerTiles = new short[tileCount][][];
            for (int i = 0; i < tileCount; i++)
            {
                tileFrames[i] = dis.readByte();
                tileYs[i] = dis.readShort();
                tileXs[i] = dis.readShort();
                tileTypes[i] = dis.readByte();
                tileAttrs[i] = dis.readByte();
                layerTiles[i] = new short[tileXs[i]][tileYs[i]];
                // the last layer is stored as bytes, the others as shorts
                if (i + 1 == tileCount)
                {
                    for (int f = 0; f < tileXs[i]; f++)
                    {
                        for (int k = 0; k < tileYs[i]; k++)
                        {
                            layerTiles[i][f][k] = (short)dis.readByte();
                        }

                    }

                } else
                {
                    for (int d = 0; d < tileXs[i]; d++)
                    {
                        for (int g = 0; g < tileYs[i]; g++)
                        {
                            layerTiles[i][d][g] = dis.readShort();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            logError("plfd");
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
    // ===== GameCanvas.4.java (renamed)
    private static void loadImages(boolean packed) {
        if (tileImages == null) {
            tileImages = new Image[Resources.tileTypes[mode2].length];
            tileFlags = new byte[tileImages.length];
            for (int i = 0; i < tileImages.length; i++) {
                try {
                    int type = Resources.tileTypes[mode2][i];
                    if (i > 0 && Resources.tileTypes[mode2][i - 1] == type) {
                        tileImages[i] = tileImages[i - 1];
                    } else if (packed) {
                        DataInputStream stream = null;
                        try {
                            int length;
                            byte[] data = new byte[length = (stream = openAnimStream("/bi.bin", type)).readUnsignedShort()];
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
                    logError("!!! /" + Resources.tileNames[Resources.tileTypes[mode2][i]]);
                }
                tileFlags[i] = (byte) (tileImages[i].getWidth() / tileTypes[i]);
            }
        }
    }

    private static void initMapLayout() {
        mapLoaded = tileFrames[tileCount - 1] == 1;
        bufferWidth = tileXs[0];
        bufferHeight = tileYs[0];
        bufferCols = tileTypes[0];
        bufferRows = tileAttrs[0];
        viewLeft = bufferHeight * bufferCols;
        viewTop = bufferWidth * bufferRows;
        scrollDx = tileXs[1];
        scrollDy = tileYs[1];
        drawStartX = tileTypes[1];
        drawStartY = tileAttrs[1];
        drawEndX = scrollDx * drawStartX;
        bufferX = (360 + 360 % bufferCols) / bufferCols * bufferCols + bufferCols;
        bufferY = (360 + 360 % bufferRows) / bufferRows * bufferRows + bufferRows;
        viewRight = bufferY / bufferRows;
        viewBottom = bufferX / bufferCols;
        if (cameraFollow) {
            bufferImage = Image.createImage(bufferX, bufferY);
            bufferGraphics = bufferImage.getGraphics();
        }
        loadImages(false);
        if (mapLoaded) {
            cameraX = 4;
            cameraY = 3;
        } else {
            cameraX = 4;
            cameraY = 4;
        }
        scrolling = true;
    }

    private static void releaseMap() {
        layerTiles = (short[][][]) null;
        tileImages = null;
        tileXs = null;
        tileYs = null;
        tileTypes = null;
        tileAttrs = null;
        bufferImage = null;
        bufferGraphics = null;
    }

    private static void drawMap(Graphics graphics) {
        if (tileImages == null) {
            return;
        }
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int camX = getCameraX();
        int camY = getCameraY();
        int left = camX >> cameraX;
        int right = camX + 360 >> cameraX;
        int top = camY / bufferRows;
        int bottom = camY + 360 >> cameraY;
        if (top < 0) {
            top = 0;
        }
        if (bottom >= bufferWidth) {
            bottom = bufferWidth - 1;
        }
        if (left < 0) {
            left = 0;
        }
        if (right >= bufferHeight) {
            right = bufferHeight - 1;
        }
        if (cameraFollow) {
            // Only the rows and columns that scrolled into view are redrawn into the buffer
            if (scrolling) {
                viewCol = left;
                viewRow = right;
                lastViewCol = top;
                lastViewRow = bottom;
                drawTiles(bufferGraphics, viewCol, lastViewCol, viewRow, lastViewRow, true, 0, 0);
                scrolling = false;
            } else {
                if (left != viewCol || right != viewRow) {
                    if (right > viewRow) {
                        drawTiles(bufferGraphics, viewRow + 1, top, right, bottom, true, 0, 0);
                    } else {
                        drawTiles(bufferGraphics, left, top, viewCol - 1, bottom, true, 0, 0);
                    }
                    viewCol = left;
                    viewRow = right;
                }
                if (top != lastViewCol || bottom != lastViewRow) {
                    if (bottom > lastViewRow) {
                        drawTiles(bufferGraphics, left, lastViewRow + 1, right, bottom, true, 0, 0);
                    } else {
                        drawTiles(bufferGraphics, left, top, right, lastViewCol - 1, true, 0, 0);
                    }
                    lastViewCol = top;
                    lastViewRow = bottom;
                }
            }
            // The buffer wraps around, so the visible area may be split into up to four regions
            int startX = camX % bufferX;
            int startY = camY % bufferY;
            int endX = (camX + 360) % bufferX;
            int endY = (camY + 360) % bufferY;
            if (endX > startX) {
                if (endY > startY) {
                    graphics.drawRegion(bufferImage, startX, startY, 360, 360, 0, 0, 0, 0);
                } else {
                    graphics.drawRegion(bufferImage, startX, startY, 360, 360 - endY, 0, 0, 0, 0);
                    graphics.drawRegion(bufferImage, startX, 0, 360, endY, 0, 0, 360 - endY, 0);
                }
            } else if (endY > startY) {
                graphics.drawRegion(bufferImage, startX, startY, 360 - endX, 360, 0, 0, 0, 0);
                graphics.drawRegion(bufferImage, 0, startY, endX, 360, 0, 360 - endX, 0, 0);
            } else {
                graphics.drawRegion(bufferImage, startX, startY, 360 - endX, 360 - endY, 0, 0, 0, 0);
                graphics.drawRegion(bufferImage, startX, 0, 360 - endX, endY, 0, 0, 360 - endY, 0);
                graphics.drawRegion(bufferImage, 0, startY, endX, 360 - endY, 0, 360 - endX, 0, 0);
                graphics.drawRegion(bufferImage, 0, 0, endX, endY, 0, 360 - endX, 360 - endY, 0);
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
                    int tile = ((cell = layerTiles[0][row][col]) & 0xfff) - 1;
                    int transform = (cell & 0xf000) >> 12;
                    int destX = col % viewBottom << cameraX;
                    int destY = row % viewRight << cameraY;
                    int srcX = tile % tileFlags[0] << cameraX;
                    int srcY = tile / tileFlags[0] << cameraY;
                    if (tile >= 0) {
                        drawImageRegion(graphics, tileImages[0], srcX, srcY, bufferCols, bufferRows, transform, destX, destY, 0);
                    }
                }
            }
        } else {
            for (int row = top; row <= bottom; row++) {
                for (int col = left; col <= right; col++) {
                    short cell;
                    int tile = ((cell = layerTiles[0][row][col]) & 0xfff) - 1;
                    int transform = (cell & 0xf000) >> 12;
                    int destX = col * bufferCols - offsetX;
                    int destY = row * bufferRows - offsetY;
                    int srcX = tile % tileFlags[0] << cameraX;
                    int srcY = tile / tileFlags[0] << cameraY;
                    if (tile >= 0) {
                        drawImageRegion(graphics, tileImages[0], srcX, srcY, bufferCols, bufferRows, transform, destX, destY, 0);
                    }
                }
            }
        }
    }

    // Picks the diamond-shaped cell of layer 1 under a point; column in the high 16 bits, row in the low ones
    private static int isoCellAt(int x, int y) {
        int resultX = 0;
        int resultY = 0;
        int centerX = x / drawStartX * drawStartX + drawStartX / 2;
        int centerY = y / drawStartY * drawStartY + drawStartY / 2;
        int dx = (x - centerX) * drawStartY / 2;
        int dy = (y - centerY) * drawStartX / 2;
        int col;
        int row;
        if (Math.abs(dx) + Math.abs(dy) <= drawStartX * drawStartY / 4) {
            col = x / drawStartX;
            row = y / drawStartY * 2;
        } else {
            int shiftedX = x - drawStartX / 2;
            int shiftedY = y - drawStartY / 2;
            col = shiftedX / drawStartX;
            row = shiftedY / drawStartY * 2 + 1;
        }
        return col << 16 | row;
    }

    private static int gridCellAt(int x, int y) {
        return x / bufferCols << 16 | y / bufferRows;
    }

    public static int getTile(int x, int y, int layer, boolean isometric, boolean byCell) {
        if (byCell) {
            if (x >= 0 && y >= 0 && x < bufferHeight && y < bufferWidth) {
                return layerTiles[layer][y][x] - 1;
            }
            return -1;
        }
        if (x >= 0 && y >= 0 && x <= viewLeft && y <= viewTop) {
            if (layer == 1) {
                int cell = gridCellAt(x, y);
                if (isometric) {
                    cell = isoCellAt(x, y);
                }
                int col = (cell & ~0xffff) >> 16;
                int row = cell & 0xffff;
                if (col >= 0 && row >= 0 && col < scrollDy && row < scrollDx) {
                    return layerTiles[layer][row][col] - 1;
                }
                return -1;
            }
            int cell;
            int col = ((cell = gridCellAt(x, y)) & ~0xffff) >> 16;
            int row = cell & 0xffff;
            if (col >= 0 && row >= 0 && col < bufferHeight && row < bufferWidth) {
                return layerTiles[layer][row][col] - 1;
            }
            return -1;
        }
        return -1;
    }

    public static String loadString(int index) {
        if (sceneNames != null) {
            return sceneNames[index];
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
            logError("s");
        } finally {
            try {
                stream.close();
                panelData = null;
            } catch (IOException e) {
            }
        }
        return str;
    }

    private static void loadScene(int index) {
        DataInputStream stream = null;
        try {
            stream = openAnimStream("/c.bin", index);
            int length;
            sceneData = new byte[length = getEntrySize(index)];
            stream.readFully(sceneData, 0, length);
        } catch (Exception e) {
            logError("scene");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    panelData = null;
                } catch (IOException e) {
                }
            }
        }
    }

    private static int parseScene() {
        int offset = 0;
        sceneDataPos = readByte(sceneData, 0);
        offset++;
        entryData = new byte[sceneDataPos];
        for (int i = 0; i < sceneDataPos; i++) {
            entryData[i] = readByte(sceneData, offset);
            offset++;
        }
        entryOffset = readInt(sceneData, offset, 2);
        offset += 2;
        paletteIndex = new short[entryOffset];
        int i = 0;
        while (i < entryOffset) {
            paletteIndex[i] = (short) readInt(sceneData, offset, 2);
            i++;
            offset += 2;
        }
        count = readInt(sceneData, offset, 2);
        offset += 2;
        actorFlags = new int[count];
        spawnXs = new short[count * 4];
        spawnYs = new short[count * 4];
        for (int entry = 0; entry < count; entry++) {
            actorFlags[entry] = offset;
            spawnXs[entry * 4] = (short) readInt(sceneData, offset + 12 + 3 + 1, 2);
            spawnXs[entry * 4 + 1] = (short) readInt(sceneData, offset + 14 + 3 + 1, 2);
            spawnXs[entry * 4 + 2] = (short) readInt(sceneData, offset + 16 + 3 + 1, 2);
            spawnXs[entry * 4 + 3] = (short) readInt(sceneData, offset + 18 + 3 + 1, 2);
            spawnYs[entry * 4] = (short) readInt(sceneData, offset + 20 + 3 + 1, 2);
            spawnYs[entry * 4 + 1] = (short) readInt(sceneData, offset + 22 + 3 + 1, 2);
            spawnYs[entry * 4 + 2] = (short) readInt(sceneData, offset + 24 + 3 + 1, 2);
            spawnYs[entry * 4 + 3] = (short) readInt(sceneData, offset + 26 + 3 + 1, 2);
            offset += 16 + readInt(sceneData, offset, 2);
        }
        allCount = count;
        return offset;
    }

    private static void clearScene() {
        sceneDataPos = 0;
        entryData = null;
        count = 0;
        entryOffset = 0;
        paletteIndex = null;
        actorFlags = null;
        spawnXs = null;
    }

    private static void clearEntries() {
        spawnCount = 0;
        npcIds = null;
        npcStates = null;
        pathData = (short[][]) null;
        frameData = (byte[][][]) null;
    }

    private static int parseEntries(int offset) {
        spawnCount = readByte(sceneData, offset);
        if (spawnCount == 0) {
            return offset + 1;
        }
        offset++;
        npcIds = new short[spawnCount];
        npcStates = new short[spawnCount];
        pathData = new short[spawnCount][];
        frameData = new byte[spawnCount][][];
        for (int group = 0; group < spawnCount; group++) {
            npcIds[group] = readShort(sceneData, offset);
            offset += 2;
            byte size = readByte(sceneData, offset);
            offset++;
            npcStates[group] = (short) size;
            pathData[group] = new short[size];
            frameData[group] = new byte[size][];
            for (int entry = 0; entry < size; entry++) {
                pathData[group][entry] = readShort(sceneData, offset);
                offset += 2;
                byte length = readByte(sceneData, offset);
                offset++;
                frameData[group][entry] = new byte[length * 10];
                copyBytes(sceneData, offset, frameData[group][entry]);
                offset += frameData[group][entry].length;
            }
        }
        return offset;
    }

    private static void clearAnimations() {
        spriteImages = null;
        animations = null;
        animationCount = 0;
        animationIds = null;
    }

    private static void loadAllAnimations() {
        DataInputStream stream = null;
        if (animations == null) {
            try {
                animationCount = (stream = openResource("/a.bin")).readShort();
                animations = new AnimationData[animationCount];
                animationIds = new int[animationCount];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        panelData = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
        try {
            stream = openAnimStream("/a.bin", 0);
            for (int i = 0; i < animationCount; i++) {
                stream.readUnsignedShort();
                AnimationData animation = new AnimationData();
                animation.load(stream);
                animations[i] = animation;
                animationIds[i] = animation.flags;
            }
        } catch (Exception e) {
            logError("all anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    panelData = null;
                } catch (IOException e) {
                }
            }
        }
    }

    private static AnimationData getAnimation(int index) {
        DataInputStream stream = null;
        if (animations == null) {
            try {
                animationCount = (stream = openResource("/a.bin")).readShort();
                animations = new AnimationData[animationCount];
                animationIds = new int[animationCount];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        panelData = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
        try {
            if (animations[index] == null) {
                if (Config.debug && !repaintAll) {
                    System.err.println("anim should be load in loading: " + index);
                }
                (stream = openAnimStream("/a.bin", index)).readUnsignedShort();
                AnimationData animation = new AnimationData();
                animation.load(stream);
                animations[index] = animation;
                animationIds[index] = animation.flags;
            }
        } catch (Exception e) {
            logError("anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    panelData = null;
                } catch (IOException e) {
                }
            }
        }
        return animations[index];
    }

    private static void prepareAnimations(AnimationData[] list) {
        paletteIndex = new short[list.length];
        for (int i = 0; i < list.length; i++) {
            paletteIndex[i] = (short) i;
        }
        buildAnimFrames(paletteIndex);
        loadAnimImages(animFrameOrder);
    }

    private static void buildAnimFrames(short[] ids) {
        int dataLength = 0;
        for (int i = 0; i < ids.length; i++) {
            AnimationData frame = animations[ids[i]];
            if ((frame.flags & 1) == 0) {
                dataLength += frame.frameIndices.length;
            }
        }
        animFrameOrder = new short[dataLength];
        int ind = -1;
        for (int i = 0; i < ids.length; i++) {
            AnimationData frame = animations[ids[i]];
            if ((frame.flags & 1) == 0) {
                for (int k = 0; k < frame.frameIndices.length; k++) {
                    ind++;
                    animFrameOrder[ind] = (short) frame.frameIndices[k];
                }
            }
        }
    }

    private static void loadAnimImages(short[] data) {
        if (spriteImages == null) {
            spriteImages = new Image[Resources.imageNames.length];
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
            panelState = (stream = openResource("/ai.bin")).readUnsignedShort();
            panelData = new byte[panelState * 6];
            stream.readFully(panelData, 0, panelState * 6);
            for (int j = 0; j < gaps.length; j++) {
                if (gaps[j] == 0) {
                    if (spriteImages[data[j]] == null) {
                        int length;
                        byte[] bytes = new byte[length = stream.readUnsignedShort()];
                        stream.read(bytes);
                        spriteImages[data[j]] = Image.createImage(bytes, 0, length);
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
                    spriteImages[data[j]] = Image.createImage(bytes, 0, length);
                }
            }
            stream.close();
            return;
        } catch (Exception e) {
            logError("   error animation image");
            return;
        }
    }
    private static void loadAnimImage(int i, boolean flag) {
        if (spriteImages == null) {
            spriteImages = new Image[Resources.imageNames.length];
        }
        AnimationData anim;
        if (((anim = animations[i]).flags & 1) == 0) {
            for (int j = 0; j < anim.frameIndices.length; j++) {
                int k;
                if (spriteImages[k = anim.frameIndices[j]] != null) {
                    continue;
                }
                if (flag) {
                    DataInputStream stream = null;
                    int l;
                    try {
                        byte[] data = new byte[l = (stream = openAnimStream("/ai.bin", k)).readUnsignedShort()];
                        stream.read(data);
                        spriteImages[k] = Image.createImage(data, 0, l);
                    } catch (Exception ignored) {
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                                panelData = null;
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else {
                    try {
                        spriteImages[k] = Image.createImage("/" + Resources.imageNames[k]);
                    } catch (Exception e) {
                        logError("   error animation image");
                    }
                }
            }
            for (int j = 0; j < allCount; j++) {
                if (allActors[j] == null || allActors[j].owner == null || allActors[j].type != i) {
                    continue;
                }
                allActors[j].frames = new Image[anim.frameIndices.length];
                for (int k = 0; k < anim.frameIndices.length; k++) {
                    allActors[j].frames[k] = spriteImages[anim.frameIndices[k]];
                }
            }
        }
    }

    public static Image getImage(int j) {
        if (imageCache[j] == null) {
            if (Config.debug && !repaintAll) {
                System.err.println("Image should be load in loading: " + ResourcePaths.paths[j]);
            }
            try {
                imageCache[j] = Image.createImage(ResourcePaths.paths[j]);
            } catch (IOException e) {
                logError("!!! " + ResourcePaths.paths[j]);
            }
        }
        return (Image) imageCache[j];
    }

    public static void releaseImage(int i) {
        imageCache[i] = null;
    }

    private static void resetActors() {
        indexH = 0;
        allCount = 0;
        for (int i = 0; i < panelWidth; i++) {
            allActors[i].reset2();
            allActors[i].frames = null;
            allActors[i].unitIndex = -1;
        }
    }

    private static void initActors() {
        indexH = 0;
        allCount = 0;
        allActors = new Unit[panelWidth];
        visibleActors = new Unit[panelWidth];
        for (int i = 0; i < panelWidth; i++) {
            allActors[i] = new Unit();
            allActors[i].unitIndex = -1;
        }
        panelX = panelWidth;
        panelY = 0;
    }

    private static Unit allocActor(int i, int j, boolean flag) {
        getAnimation(i);
        loadAnimImage(i, true);
        Unit unit;
        if (flag) {
            if (allCount + panelY >= panelWidth - 2) {
                return null;
            }
            panelX--;
            (unit = allActors[panelX].spawn(panelX, i, j)).initType();
            panelY++;
        } else {
            (unit = new Unit()).spawn(panelX, i, j);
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
                || unit.hasFlag(80) || unit.owner == null
                || (unit.owner.flags & 1) != 0) {
            return;
        }
        visibleActors[indexH] = unit;
        indexH++;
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
        panelState = (stream = new DataInputStream(s.getClass().getResourceAsStream(s))).readUnsignedShort();
        panelData = new byte[panelState * 6];
        stream.readFully(panelData, 0, panelState * 6);
        int offset;
        short alias;
        if ((alias = (short) readInt(panelData, i * 6 + 4, 2)) == -1) {
            offset = i > 0 ? readInt(panelData, (i - 1) * 6, 4) : 0;
            for (int k = i - 1; offset == -1; offset = readInt(panelData, k * 6, 4)) {
                k--;
            }
        } else {
            offset = alias > 0 ? readInt(panelData, (alias - 1) * 6, 4) : 0;
            for (int j = alias - 1; offset == -1; offset = readInt(panelData, j * 6, 4)) {
                j--;
            }
        }
        stream.skip(offset);
        return stream;
    }

    private static int getEntrySize(int i) {
        int j = 0;
        if (i > 0) {
            j = readInt(panelData, (i - 1) * 6, 4);
        }
        return readInt(panelData, i * 6, 4) - j;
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
        hudWidth |= hudY;
        hpBarWidth = 0;
        hudHeight = 0;
        hudY = 0;
        hudX = 0;
        mpBarWidth = 0;
        expBarWidth = 0;

        for (int i = 0; i < 32; i++) {
            keyStates[i] = 0;
        }

        radius = 0;
        angle = 0;
    }

    // Ring buffer of 32 key states
    private static boolean queueKey(int key) {
        if ((angle + 1) % 32 == radius) return false;

        keyStates[angle] = key;
        angle = (angle + 1) % 32;
        return true;
    }

    private static int popKey() {
        if (angle == radius) return expBarWidth;

        int key = keyStates[radius];
        radius = (radius + 1) % 32;
        return key;
    }

    private static void updateInput() {
        if (orbitX <= 0) {
            orbitX = 2;
        } else if (orbitX > 0) {
            orbitX--;
        }

        int keys = popKey();
        hudY = ~hudX & keys;
        hudWidth = hudX & ~keys;
        hudX = keys;

        mpBarWidth++;
        if (hudY != 0) {
            if (hpBarWidth != 0 && mpBarWidth < 4 && hpBarWidth == hudY) {
                hudHeight = hudY;
                hpBarWidth = 0;
            } else {
                mpBarWidth = 0;
                hudHeight = 0;
                hpBarWidth = hudY;
            }
        } else if (hudHeight != 0) {
            hudHeight = 0;
        }
    }

    private static boolean isRepeating(int i) {
        return (hudX & i) != 0 && orbitX <= 0;
    }

    public static boolean isHeld(int i) {
        return (hudX & i) != 0;
    }

    public static boolean isAnyPressed() {
        return hudY != 0;
    }

    public static boolean isPressed(int i) {
        return (hudY & i) != 0;
    }

    public final void keyPressed(int key) {
        orbitX = 10;
        pressKey(mapKeyCode(key));
    }

    public final void keyReleased(int key) {
        releaseKey(mapKeyCode(key));
    }

    private static void pressKey(int key) {
        expBarWidth |= key;
        queueKey(expBarWidth);
    }

    private static void releaseKey(int key) {
        expBarWidth &= ~key;
        queueKey(expBarWidth);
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
                        case UP:
                            return 4;
                        case DOWN:
                            return 8;
                        case LEFT:
                            return 1;
                        case RIGHT:
                            return 2;
                        case FIRE:
                            return 16;
                    }
                } catch (Exception ignored) {
                }
                switch (Math.abs(key)) {
                    case 5:
                    case 20:
                        return 16;
                    case 6:
                    case 22:
                        return 32;
                    case 7:
                    case 21:
                        return 64;
                    default:
                        return 0;
                }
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

            for (int pos = start; ; pos += bufferRows) {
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
                                orbitY = 0;
                                orbitSpeed = 3;
                            }
                        } else if (!Unit.isZero(Unit.scaledDistance(fixed, step))) {
                            if (Unit.isZero(distance = Unit.scaledDistance(fixed, step - 15))) {
                                orbitY = 0;
                                orbitSpeed = -3;
                            }
                        } else {
                            orbitY = 0;
                            orbitSpeed = 0;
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

            for (int pos = fixed; ; pos += bufferCols) {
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
                                orbitY = 3;
                                orbitSpeed = 0;
                            }
                        } else if (!Unit.isZero(Unit.scaledDistance(end, start))) {
                            if (Unit.isZero(distance = Unit.scaledDistance(end - 15, start))) {
                                orbitY = -3;
                                orbitSpeed = 0;
                            }
                        } else {
                            orbitY = 0;
                            orbitSpeed = 0;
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
        int pivotValue = units[(low + high) / 2].offsetY + units[(low + high) / 2].posX;

        while (i <= j) {
            while (units[i].offsetY + units[i].posX < pivotValue && i < high) {
                i++;
            }
            while (units[j].offsetY + units[j].posX > pivotValue && j > low) {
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
        orbitStep = maxLeft + ((minRight - maxLeft) >> 1);
        orbitFrame = maxTop + ((minBottom - maxTop) >> 1);
    }

    private static void drawFadeOverlay(Graphics graphics) {
        if (orbitTimer > 0) {
            Image image = getImage(26);
            graphics.drawImage(image, 0, 0, 20);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 2, 360, 0, 24);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 1, 0, 360, 36);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 3, 360, 360, 40);
            orbitTimer--;
        }
    }

    public static void startFade(int cycles, int[] colors) {
        messageY = 0;
        messageTimer = cycles;
        messageX = -1;
        orbiting = true;
        messageColors = colors;
    }

    private static void drawPaletteColor(Graphics graphics) {
        int color;
        // 0xFF00FF marks a transparent step
        if ((color = messageColors[messageX]) != 16711935) {
            graphics.setColor(color);
            graphics.fillRect(0, 0, 360, 360);
        }
    }

    private static void advanceFade() {
        if (messageY > messageTimer) {
            orbiting = false;
            return;
        }
        messageX++;
        if (messageX >= messageColors.length) {
            messageX = 0;
            messageY++;
        }
    }

    private static void drawFadeLayer(Graphics graphics) {
        if (orbiting) {
            drawPaletteColor(graphics);
        }
        drawFadeOverlay(graphics);
    }

    private static void updateFade() {
        if (orbiting) {
            advanceFade();
        }
    }

    private static void showPrompt(String str, String str1, int i1) {
        openPrompt(str, str1, i1, 11, GameCanvas.bottomBarY + 5, 338, GameCanvas.bottomBarHeight - 10);
    }

    private static void openPrompt(String title, String text, int icon, int x, int y, int width, int height) {
        GameCanvas.tipX = x;
        GameCanvas.tipY = y;
        messageVisible = true;
        typing = false;
        currentMessage = title;
        tipText = text;
        tipHeight = 0;
        tipScroll = height / (font.getHeight() + 1);
        GameCanvas.messageLine = icon;
        tipLine = 0;
        layoutText(width);
    }
	// Splits the pending text into lines of the given pixel width; '\u2227' and '\u2228' mark a
	// highlighted span and '^' forces a line break. Returns true once the whole text has been laid out.
	private static boolean layoutText(int width) {
		if (tipText == null) {
			return true;
		}
		boolean finished = false;
		GameCanvas.tipWidth = width;
		messageQueue.removeAllElements();
		chatLog.removeAllElements();
		logVisible = false;
		logDirty = false;
		inputBuffer.delete(0, inputBuffer.length());
		if (GameCanvas.tipHeight >= tipText.length() - 1) {
			finished = true;
		}
		int pos = GameCanvas.tipHeight;
		while (pos < tipText.length()) {
			char ch;
			if ((ch = tipText.charAt(pos)) == '\u2227' && !logVisible) {
				logVisible = true;
				logScroll = messageQueue.size();
				logTop = font.stringWidth(inputBuffer.toString());
				logHeight = inputBuffer.length();
			} else if (ch == '\u2228' && logVisible) {
				logVisible = false;
				if (logDirty) {}
				logCount = inputBuffer.length();
				chatLog.addElement(new int[]{logScroll, logTop, logHeight, logCount});
				if (pos >= tipText.length() - 1
						&& (inputBuffer.length() * chineseCharWidth > width - font.charWidth('\u6c49') || pos == tipText.length() - 1 || ch == '^')) {
					messageQueue.addElement(inputBuffer.toString());
					if (logVisible) {
						logDirty = true;
						logCount = inputBuffer.length();
						chatLog.addElement(new int[]{logScroll, logTop, logHeight, logCount});
						logScroll = messageQueue.size();
						logTop = 0;
						logHeight = 0;
					}
					inputBuffer.delete(0, inputBuffer.length());
				}
			} else {
				if (ch != '^') {
					inputBuffer.append(ch);
				}
				if (inputBuffer.length() * chineseCharWidth > width - font.charWidth('\u6c49') || pos == tipText.length() - 1 || ch == '^') {
					messageQueue.addElement(inputBuffer.toString());
					if (logVisible) {
						logDirty = true;
						logCount = inputBuffer.length();
						chatLog.addElement(new int[]{logScroll, logTop, logHeight, logCount});
						logScroll = messageQueue.size();
						logTop = 0;
						logHeight = 0;
					}
					inputBuffer.delete(0, inputBuffer.length());
				}
			}
			pos++;
			GameCanvas.tipHeight++;
		}
		GameCanvas.tipHeight++;
		messageLines = null;
		messageLines = new String[messageQueue.size()];
		for (int i = 0; i < messageLines.length; i++) {
			messageLines[i] = (String) messageQueue.elementAt(i);
		}
		slotRects = (int[][]) null;
		slotRects = new int[chatLog.size()][];
		for (int i = 0; i < slotRects.length; i++) {
			slotRects[i] = (int[]) chatLog.elementAt(i);
		}
		tipTimer = messageLines.length;
		messageDelay = -20;
		messageTick = messageQueue.size() * GameCanvas.tipWidth;
		iconRects = new int[messageLines.length][];
		for (int i = 0; i < iconRects.length; i++) {
			iconRects[i] = new int[messageLines[i].length()];
		}
		for (int i = 0; i < slotRects.length; i++) {
			int start = slotRects[i][2];
			int end = slotRects[i][3];
			for (int j = start; j < end; j++) {
				iconRects[slotRects[i][0]][j] = 16711680;
			}
		}
		return finished;
	}

	private static void drawDialog(Graphics graphics) {
		int x = GameCanvas.tipX;
		int y = GameCanvas.tipY;
		if (messageDelay <= messageTick) {
			messageDelay += 20;
		}
		if (messageLine != -1) {
			graphics.drawImage(getImage(messageLine), 360, 320, 40);
		}
		drawFrame(graphics, 0, bottomBarY, 360, bottomBarHeight);
		int stringWidth = font.stringWidth(currentMessage);
		drawFrame(graphics, 0, bottomBarY - font.getHeight() - 10, stringWidth + 26, font.getHeight() + 10);
		graphics.setColor(0);
		graphics.drawString(currentMessage, 0 + (stringWidth + 26) / 2, bottomBarY - font.getHeight() - 5, 17);
		for (int line = GameCanvas.tipLine; line < GameCanvas.tipLine + tipScroll; line++) {
			if (line >= messageLines.length) {
				return;
			}
			graphics.setClip(x, y + line % tipScroll * (font.getHeight() + 1), messageDelay - line * tipWidth, font.getHeight() + 1);
			drawColoredLine(graphics, messageLines[line], iconRects[line], x, y + line % tipScroll * (font.getHeight() + 1));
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
		if (isPressed(16)) {
			advanceDialog();
		}
	}

	// First press reveals the whole page, the next one turns to the following page.
	private static void advanceDialog() {
		if (messageDelay <= messageTick) {
			messageDelay = messageTick + 1;
			return;
		}
		tipLine += tipScroll;
		if (tipLine >= tipTimer) {
			messageVisible = false;
		}
	}

	public static String[] wrapText(Font font, String text, int width) {
		Object previous = null;
		messageQueue.removeAllElements();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			line = new StringBuffer().append(line).append(text.substring(i, i + 1)).toString();
			if (text.charAt(i) == '^' || text.charAt(i) == '\n' || font.stringWidth(line) > width - font.charWidth('\u6c49')
					|| i == text.length() - 1) {
				if (text.charAt(i) == '\n' || text.charAt(i) == '^') {
					line = line.substring(0, line.length() - 1);
				}
				messageQueue.addElement(line);
				line = "";
			}
		}
		String[] lines = new String[messageQueue.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = (String) messageQueue.elementAt(i);
		}
		pageIndex = (font.getHeight() + pageCount) * lines.length - pageCount;
		return lines;
	}

	private static void drawNoticeLines(Graphics graphics, int x, int y) {
		for (int i = 0; i < optionLabels.length; i++) {
			graphics.drawString(optionLabels[i], x, y + i * (font.getHeight() + pageCount), 20);
		}
	}

	private static void showNotice(int mode, String text) {
		optionsVisible = true;
		optionCount = 0;
		optionLabels = wrapText(font, text, 340);
		GameCanvas.pageOffset = mode;
		optionIndex = 0;
		switch (mode) {
			case 0:
				pageSize = 360 - pageIndex >> 1;
				return;
			case 1:
				pageSize = font.getHeight() + 360;
				break;
			default:
				break;
		}
	}

	private static void drawNotice(Graphics graphics) {
		drawBackground(graphics);
		graphics.setColor(8273245);
		drawNoticeLines(graphics, 10, pageSize);
	}

	private static void updateNotice() {
		switch (pageOffset) {
			case 0:
				if (optionIndex++ > 30) {
					optionsVisible = false;
					return;
				}
				break;
			case 1:
				// scrolls up from below the screen to the centre, then waits
				if (pageSize > 360 - pageIndex >> 1) {
					pageSize -= 10;
					return;
				}
				pageSize = 360 - pageIndex >> 1;
				if (optionIndex++ > 30) {
					optionsVisible = false;
				}
				break;
			default:
				break;
		}
	}

	private static void startTask(int index) {
		System.err.println(new StringBuffer().append("\u5f00\u542f\u4efb\u52a1\uff1a").append(index).toString());
		selectedEffect = effectList[index].copy();
		selectedEffect.hidden = true;
	}

	private static void finishTask() {
		if (selectedEffect == null) {
			return;
		}
		selectedEffect.selected = true;
		selectedEffect.hidden = false;
	}

	public static void showTip(String text, int width, int mode, int align, boolean centered) {
		GameCanvas.targeting = centered;
		tipX = 20;
		GameCanvas.effectX = mode;
		if (mode != 2) {
			effectActive = true;
		}
		GameCanvas.effectY = align;
		GameCanvas.tipText = text;
		tipHeight = 0;
		effectTimer = 0;
		layoutText(320);
		targetSkill = 0;
		for (int i = 0; i < messageLines.length; i++) {
			for (int j = 0; j < messageLines[i].length(); j++) {
				targetSkill++;
			}
		}
		targetSkill = (short) (targetSkill * 8 / 5);
		if (targetSkill < 24) {
			targetSkill = 24;
		}
	}

	public static void drawTip(Graphics graphics) {
		int x = GameCanvas.tipX;
		int top = 50;
		int height = messageLines.length * (font.getHeight() + 1);
		switch (effectY) {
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
		if (messageDelay <= messageTick) {
			messageDelay += 20;
		}
		drawFrame(graphics, GameCanvas.tipX - 11, top - 5, tipWidth + 22, height + 10);
		for (int i = 0; i < messageLines.length; i++) {
			if (messageLines.length == 1 || targeting) {
				x = 360 - chineseCharWidth * messageLines[i].length() >> 1;
			}
			graphics.setClip(x, top + i * (font.getHeight() + 1), messageDelay - i * tipWidth, font.getHeight() + 1);
			drawColoredLine(graphics, messageLines[i], iconRects[i], x, top + i * (font.getHeight() + 1));
		}
	}

	private static void updateTip() {
		effectTimer++;
		switch (effectX) {
			case 0:
				if (effectTimer > targetSkill) {
					effectActive = false;
					return;
				}
				break;
			case 1:
				if (effectTimer > targetSkill) {
					effectActive = false;
				}
				break;
			default:
				break;
		}
		messageDelay = messageTick + 1;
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
		drawMessage(menuTips[targetIndex]);
		targetValid = false;
	}

	private static void openMenu() {
		stateFrame = 41;
		targetValid = false;
		refreshHeroStats();
		showTaskInfo();
		initWashMenu();
		initSkillMenu();
		dialogStack.removeAllElements();
		if (controller == null) {
			controller = new Effect();
		}
		drawMessage(menuTips[targetIndex]);
	}

	private static void drawMenu(Graphics graphics) {
		drawFancyFrame(graphics, menuX, menuY, menuWidth, menuHeight);
		drawTabBar(graphics, menuContentX, menuContentY);
		switch (targetIndex) {
			case 0:
				drawStatPanel(graphics);
				break;
			case 1:
				drawEquipScreen(graphics);
				break;
			case 2:
				drawSkillScreen(graphics);
				break;
			case 3:
				drawTaskHeader(graphics);
				break;
			case 4:
				drawWashScreen(graphics);
				break;
			default:
				break;
		}
		drawDialogs(graphics);
	}

	private static void updateMenu() {
		if (updateTopDialog()) {
			return;
		}
		switch (targetIndex) {
			case 3:
				updateTaskPanel();
				break;
			default:
				break;
		}
		if (!targetValid) {
			if (!isPressed(1) && !isRepeating(1)) {
				if (!isPressed(2) && !isRepeating(2)) {
					if (isPressed(8)) {
						switch (targetIndex) {
							case 1:
								targetValid = true;
								openEquipMenu();
								break;
							case 2:
								targetValid = true;
								showSkillInfo();
								break;
							case 4:
								targetValid = true;
								openWashMenu();
								break;
							default:
								break;
						}
					} else if (isPressed(64)) {
						stateFrame = 10;
					}
				} else {
					targetIndex++;
					if (targetIndex > 4) {
						targetIndex = 0;
					}
					drawMessage(menuTips[targetIndex]);
				}
			} else {
				targetIndex--;
				if (targetIndex < 0) {
					targetIndex = 4;
				}
				drawMessage(menuTips[targetIndex]);
			}
			controller.update();
			return;
		}
		switch (targetIndex) {
			case 0:
				return;
			case 1:
				updateEquipMenu();
				return;
			case 2:
				updateSkillMenu();
				return;
			case 3:
				updateTaskPanel();
				return;
			case 4:
				updateWashMenu();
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
			if (tab != GameCanvas.targetIndex) {
				drawTabIcon(graphics, x + (iconWidth - 5) * tab, y, image, tab, tab == GameCanvas.targetIndex);
			}
		}
		int selected = GameCanvas.targetIndex;
		drawTabIcon(graphics, x + (iconWidth - 5) * selected, y, image, selected, selected == GameCanvas.targetIndex);
	}

	private static void drawTabIcon(Graphics graphics, int x, int y, Image image, int tab, boolean selected) {
		GraphicsUtil.drawCell(graphics, x, y, 20, image, tab + (selected ? 5 : 0), 10, 0, false);
	}

	private static void refreshHeroStats() {
		Unit.player.refreshLabels();
	}

	private static void updateNextLevelExp() {
		String formula;
		bar2Max = NumberParser.parseInt(formula = GraphicsUtil.composeLabel("Lv", new StringBuffer().append("").append(Unit.player.level).toString(), "5*Lv*(Lv+3)/2"));
	}

	private static void addGold(int amount) {
		coins += amount;
		if (coins > 99999999) {
			coins = 99999999;
		}
	}

	public static boolean addExperience(int amount) {
		if (stackChanged) {
			amount *= 2;
		}
		if (Unit.player.level >= 99) {
			return false;
		}
		bar2Value += amount;
		if (bar2Value >= bar2Max) {
			bar2Value = 0;
			Unit.player.level++;
			Unit.player.refreshLabels();
			updateNextLevelExp();
			Unit.player.hp = Unit.player.maxHp;
			bar1Value = 100;
			Unit.spawnEffect(5, Unit.player.offsetX, Unit.player.offsetY);
			showTip("\u7b49\u7ea7\u63d0\u5347", 330, 1, 2, false);
			return true;
		}
		return false;
	}
   private static void drawStatPanel(Graphics g) {
      int rx = menuX + 18;
      int ry = menuY + 33 + 3;
      int itemW = menuWidth - 15 - 15;
      // Cached texts are rebuilt only when the underlying values change.
      if (selectedSlot != Unit.player.level) {
         selectedSlot = Unit.player.level;
         titleText = new StringBuffer().append("").append(selectedSlot).toString();
      }

      if (selectedItem != Unit.player.hp || selectedSkill != Unit.player.maxHp) {
         selectedItem = Unit.player.hp;
         selectedSkill = Unit.player.maxHp;
         descText = new StringBuffer().append("").append(selectedItem).append("/").append(selectedSkill).toString();
      }

      if (selectedOption != bar1Value || selectedPage != bar1Max) {
         selectedOption = bar1Value;
         selectedPage = bar1Max;
         priceText = new StringBuffer().append("").append(selectedOption).append("/").append(selectedPage).toString();
      }

      int ex;
      if (selectedCol != Unit.player.getDamage()) {
         selectedCol = Unit.player.getDamage();
         attackText = new StringBuffer().append("").append(selectedCol).toString();
      }

      if (selectedShopItem != Unit.player.getDefense()) {
         selectedShopItem = Unit.player.getDefense();
         defenseText = new StringBuffer().append("").append(selectedShopItem).toString();
      }

      if (selectedTab != Unit.player.weaponStat) {
         selectedTab = Unit.player.weaponStat;
         hpText = new StringBuffer().append("").append(selectedTab).toString();
      }

      if (selectedTarget != Unit.player.capStat) {
         selectedTarget = Unit.player.capStat;
         mpText = new StringBuffer().append("").append(selectedTarget).toString();
      }

      if (selectedSave != Unit.player.armorStat) {
         selectedSave = Unit.player.armorStat;
         hintText = new StringBuffer().append("").append(selectedSave).toString();
      }

      if (selectedRow != coins) {
         selectedRow = coins;
         levelText = new StringBuffer().append("").append(selectedRow).toString();
      }

      Image coinIcon;
      ex = 0;
      if ((coinIcon = getImage(45)) != null) {
         ex = coinIcon.getWidth();
         g.drawImage(coinIcon, rx, ry, 20);
      }

      int itemH = getImage(48).getHeight() + 3;
      drawStatRow(g, rx + ex + 4, ry, itemW - (ex + 4), 0, titleText, 9473334);
      drawStatRow(g, rx + ex + 4, ry + 1 + itemH, itemW - (ex + 4), 1, descText, 9473334);
      drawStatRow(g, rx + ex + 4, ry + (1 + itemH) * 2, itemW - (ex + 4), 2, priceText, 9473334);
      drawCoinRow(g, rx + itemW - 55, ry + (1 + itemH) * 3, levelText);
      drawStatRow(g, rx, ry + (1 + itemH) * 4, itemW, 3, attackText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 5, itemW, 4, defenseText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 6, itemW, 5, hpText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 7, itemW, 6, mpText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 8, itemW, 7, hintText, 10975288);
   }

   private static void drawTile(Graphics g, int index, int x, int y, int anchor) {
      Image img = getImage(48);
      if (detailLines == 0) {
         detailLines = img.getWidth() / 8;
      }

      drawImageRegion(g, img, 0 + index * detailLines, 0, detailLines, img.getHeight(), 0, x, y, anchor);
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
      infoPanel = new Bag();
      infoPanel.init(0, 48, 8, 4, itemImg.getWidth() / 19, itemImg.getHeight());
      infoPanel.total = 1;
      controller = new Effect();
   }

   private static void openEquipMenu() {
      infoPanel.focused = true;
      equipIndex = -1;
   }

   private static void closeEquipMenu() {
      infoPanel.focused = false;
   }

   private static void drawMessage(String text) {
      controller.setText(text, menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
   }

   private static void showItemInfo(Item item) {
      StringBuffer sb = new StringBuffer();
      if (item != null && item.id != -1) {
         sb.append(item.name);
         switch (item.type) {
            case 4 :
               sb.append(new StringBuffer().append(" +").append(item.level).append("攻击力 ").append(item.base).append(" +（").append(item.bonus).append("）").toString());
               break;
            case 5 :
            case 6 :
               sb.append(new StringBuffer().append(" +").append(item.level).append("防御力 ").append(item.base).append(" +（").append(item.bonus).append("）").toString());
               break;
            default :
               sb.append('^');
               sb.append(item.description);
         }
      } else {
         sb.append("");
      }

      controller.setText(sb.toString(), menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
   }

   private static void drawEquipScreen(Graphics g) {
      int bagX = menuX + (menuWidth - infoPanel.width >> 1);
      int bagY = menuY + 54 + 28;
      infoPanel.draw(g, bagX, bagY);
      int slotX = menuX + (menuWidth - 99 >> 1);
      int slotY = menuY + 42;
      controller.draw(g);
      Image slotImg = getImage(36);
      g.setClip(0, 0, 360, 360);
      GraphicsUtil.drawCell(g, menuX + (menuWidth - 25 >> 1), menuY + 27, 20, slotImg, 0, 2, 1, false);
      GraphicsUtil.drawCell(g, menuX + (menuWidth - 25 >> 1), menuY + 27 + 40, 20, slotImg, 1, 2, 1, false);
      drawSlotRow(g, slotX, slotY, 99, 23);
   }

   private static void updateEquipMenu() {
      if (infoPanel.focused) {
         infoPanel.update();
         switch (infoPanel.wrapIndex) {
            case 1 :
               closeEquipMenu();
               focusSlot();
         }

         infoPanel.wrapIndex = -1;
         if (equipIndex != infoPanel.cursor) {
            equipIndex = infoPanel.cursor;
            showItemInfo(infoPanel.items[equipIndex]);
         }
      } else if (slotSelected) {
         updateSlotInput();
      }

      if (isPressed(64)) {
         closeEquipMenu();
         unfocusSlot();
         refreshMenu();
      }

      controller.update();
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
            Unit.player.setWeaponImage(slots[0].iconIndex);
            break;
         case 5 :
            oldItem = slots[1];
            setEquipSlot(1, newItem.copy());
            break;
         case 6 :
            oldItem = slots[2];
            setEquipSlot(2, newItem.copy());
      }

      infoPanel.addFails(oldItem);
      return oldItem;
   }

   private static void focusSlot() {
      slotSelected = true;
      showItemInfo(slots[slotCursor]);
   }

   private static void unfocusSlot() {
      slotSelected = false;
   }

   private static void drawSlotRow(Graphics g, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
      g.setColor(10975288);
      g.fillRect(x, y, width, height);
      slotPositions[0][0] = x + 3;
      slotPositions[0][1] = y + (height - Item.getIconHeight() >> 1);
      slotPositions[1][0] = x + (width - Item.getIconWidth() >> 1);
      slotPositions[1][1] = y + (height - Item.getIconHeight() >> 1);
      slotPositions[2][0] = x + width - Item.getIconWidth() - 3;
      slotPositions[2][1] = y + (height - Item.getIconHeight() >> 1);
      Image cursorImg = getImage(51);

      for (int i = 0; i < slots.length; ++i) {
         slots[i].draw(g, slotPositions[i][0], slotPositions[i][1], true, false);
         if (slotSelected && slotCursor == i) {
            g.drawImage(cursorImg, slotPositions[i][0] + (Item.getIconWidth() >> 1), slotPositions[i][1] + (Item.getIconHeight() >> 1), 3);
         }
      }

   }

   private static void updateSlotInput() {
      if (isPressed(1)) {
         slotCursor += 2;
         slotCursor %= 3;
         slotCursor = Math.abs(slotCursor);
         showItemInfo(slots[slotCursor]);
      } else if (isPressed(2)) {
         ++slotCursor;
         slotCursor %= 3;
         slotCursor = Math.abs(slotCursor);
         showItemInfo(slots[slotCursor]);
      } else if (isPressed(8)) {
         openEquipMenu();
         unfocusSlot();
      } else if (isPressed(4)) {
         unfocusSlot();
         refreshMenu();
      } else if ((isPressed(16) || isPressed(32)) && slots[slotCursor] != null && slots[slotCursor].id != -1) {
         openUpgradeDialog();
      }

   }

   private static void initSkillMenu() {
      controller = new Effect();
      titleFont = new BitmapFont(50, BitmapFont.charsets[1]);
   }

   private static void showSkillInfo() {
      dragIndex = 0;
      controller.setText(new StringBuffer().append(buffSkills[dragIndex].description).append("^").append("经验：").append(buffValues[dragIndex]).append("/").append(levels[dragIndex] * 10 + 10).append("^").append(buffSkills[dragIndex].icon).toString(), menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
   }

   private static void drawSkillScreen(Graphics g) {
      int startX = menuX + (menuWidth - 143 >> 1);
      int startY = menuY + (menuHeight - 122 >> 1) - 10;
      g.setColor(10975288);
      g.fillRect(startX, startY, 143, 122);
      int itemH = 29;
      int baseY = startY + 2;

      for (int i = 0; i < 4; ++i) {
         drawSkillRow(g, startX + 3, baseY + i * itemH, i, levels[i], buffValues[i], i == dragIndex);
      }

      controller.draw(g);
   }

   private static void drawSkillRow(Graphics g, int x, int y, int index, int level, int exp, boolean selected) {
      int itemH = 29;
      int itemW = 136;
      if (targetValid && selected) {
         g.setColor(5061168);
         g.fillRect(x, y, itemW, itemH);
      }

      GraphicsUtil.drawCell(g, x + 10, y + 6, 20, getImage(49), index, 4, 0, false);
      Image textImg = getImage(57);
      g.drawImage(textImg, x + 10 + 16 + 4, y + itemH - 5, 36);
      titleFont.drawString(g, new StringBuffer().append("").append(level).toString(), x + 46, y + 10, 0, 20);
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
            GraphicsUtil.drawCell(g, x, y, size, img, 0, 4, 1, false);
            break;
         case 1 :
            GraphicsUtil.drawCell(g, x, y, size, img, 1, 4, 1, false);
            break;
         case 2 :
            GraphicsUtil.drawCell(g, x, y, size, img, 3, 4, 1, false);
            break;
         case 3 :
            GraphicsUtil.drawCell(g, x, y, size, img, 2, 4, 1, false);
      }

   }

   private static void updateSkillMenu() {
      controller.update();
      if (isPressed(4)) {
         --dragIndex;
         if (dragIndex < 0) {
            dragIndex = 3;
            refreshMenu();
         } else {
            controller.setText(new StringBuffer().append(buffSkills[dragIndex].description).append("^").append("经验：").append(buffValues[dragIndex]).append("/").append(levels[dragIndex] * 10 + 10).append("^").append(buffSkills[dragIndex].icon).toString(), menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
         }
      } else if (isPressed(8)) {
         ++dragIndex;
         if (dragIndex > 3) {
            dragIndex = 0;
         }

         controller.setText(new StringBuffer().append(buffSkills[dragIndex].description).append("^").append("经验：").append(buffValues[dragIndex]).append("/").append(levels[dragIndex] * 10 + 10).append("^").append(buffSkills[dragIndex].icon).toString(), menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
      } else if (isPressed(64)) {
         refreshMenu();
      }

   }

   private static void showTaskInfo() {
      if (selectedEffect != null && selectedEffect.text != null) {
         menuState.setText(selectedEffect.text, menuX + 11, menuY + 66, menuWidth - 22, 100, font);
      } else {
         menuState.setText("", menuX + 11, menuY + 66, menuWidth - 22, 100, font);
      }

   }

   private static void drawTaskHeader(Graphics g) {
      String title;
      if (selectedEffect == null) {
         title = "无任务";
      } else {
         title = selectedEffect.title;
      }

      g.setColor(5061168);
      int hx = menuState.x;
      int hy = menuY + 26;
      int hw = menuState.width;
      int hh = 37;
      g.fillRect(hx, hy, hw, hh);
      g.setColor(16777215);
      g.drawString(title, hx + (hw >> 1), hy + (hh - font.getHeight() >> 1), 17);
      menuState.draw(g);
   }

   private static void updateTaskPanel() {
      menuState.update();
   }

   private static void initWashMenu() {
      Image itemImg = getImage(44);
      popupPanel = new Bag();
      popupPanel.init(1, 48, 8, 6, itemImg.getWidth() / 19, itemImg.getHeight());
      popupPanel.showBorder = false;
      popupPanel.total = 2;
      controller = new Effect();

      for (int i = 0; i < bagItems.length; ++i) {
         if (bagItems[i] != null && bagItems[i].category == 0) {
            popupPanel.addFails(bagItems[i]);
         }
      }

   }

   private static void openWashMenu() {
      popupPanel.focused = true;
      equipIndex = -1;
   }

   private static void closeWashMenu() {
      popupPanel.focused = false;
   }

   private static void drawWashScreen(Graphics g) {
      int bagX = menuX + (menuWidth - popupPanel.width >> 1);
      int bagY = menuY + 25 + 10;
      popupPanel.draw(g, bagX, bagY);
      controller.draw(g);
      if (selectedRow != coins) {
         selectedRow = coins;
         levelText = new StringBuffer().append("").append(selectedRow).toString();
      }

      g.setClip(0, 0, 360, 360);
      drawCoinRow(g, menuX + menuWidth - 55 - 6, menuY + 7 + 15, levelText);
   }

   private static void updateWashMenu() {
      if (popupPanel.focused) {
         popupPanel.update();
         switch (popupPanel.wrapIndex) {
            case 2 :
               closeWashMenu();
               refreshMenu();
         }

         popupPanel.wrapIndex = -1;
         if (equipIndex != popupPanel.cursor) {
            equipIndex = popupPanel.cursor;
            showItemInfo(popupPanel.items[equipIndex]);
         }

         if (isPressed(64)) {
            closeWashMenu();
            refreshMenu();
         }
      }

      controller.update();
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
      stackChanged = open;
   }

   public static void openItemMenuDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      boolean smallLayout = infoPanel.getSelected().count == 0;
      menuPanel.initTextPanel("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      menuPanel.addItem(0);
      if (smallLayout) {
         menuPanel.addItem(8);
      }

      menuPanel.addItem(1);
      menuPanel.addItem(2);
      dialogStack.push(menuPanel);
   }

   public static void openRepairDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      boolean smallLayout = infoPanel.getSelected().count == 0;
      menuPanel.initTextPanel("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      menuPanel.addItem(3);
      if (smallLayout) {
         menuPanel.addItem(8);
      }

      menuPanel.addItem(1);
      menuPanel.addItem(2);
      dialogStack.push(menuPanel);
   }

   public static void openSocketDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      boolean smallLayout = infoPanel.getSelected().count == 0;
      menuPanel.initTextPanel("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      menuPanel.addItem(6);
      if (smallLayout) {
         menuPanel.addItem(8);
      }

      menuPanel.addItem(1);
      menuPanel.addItem(2);
      dialogStack.push(menuPanel);
   }

   public static void openSmithDialog() {
      confirmOpen = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("", 0, 5, 1, 5);
      menuPanel.addItem(7);
      menuPanel.addItem(4);
      menuPanel.addItem(5);
      menuPanel.addItem(8);
      menuPanel.addItem(2);
      dialogStack.push(menuPanel);
   }

   private static void openUpgradeDialog() {
      confirmOpen = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("", 0, 3, 1, 3);
      menuPanel.addItem(4);
      menuPanel.addItem(5);
      menuPanel.addItem(2);
      dialogStack.push(menuPanel);
   }

   private static void openEnhanceEquipDialog() {
      confirmResult = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("请选择要强化的装备", 1, 3, 1, 3);
      menuPanel.addItem(9);
      menuPanel.addItem(10);
      menuPanel.addItem(11);
      dialogStack.push(menuPanel);
   }

   private static void openEnhanceStoneDialog() {
      confirmResult = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("请选择强化石", 1, 10, 1, 4);
      menuPanel.addItem(27);
      menuPanel.addItem(18);
      menuPanel.addItem(19);
      menuPanel.addItem(20);
      menuPanel.addItem(21);
      menuPanel.addItem(22);
      menuPanel.addItem(23);
      menuPanel.addItem(24);
      menuPanel.addItem(25);
      menuPanel.addItem(26);
      dialogStack.push(menuPanel);
   }

   private static void openEnhanceConfirmDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      confirmX = 1;
      menuPanel.initMessagePanel("是否继续强化?", 2, 1, 2);
      menuPanel.addItem(12);
      menuPanel.addItem(13);
      dialogStack.push(menuPanel);
   }

   private static void openWashEquipDialog() {
      confirmResult = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("请选择要洗点的装备", 1, 3, 1, 3);
      menuPanel.addItem(9);
      menuPanel.addItem(10);
      menuPanel.addItem(11);
      dialogStack.push(menuPanel);
   }

   private static void openWashStoneDialog() {
      confirmResult = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("请选择洗点石", 1, 4, 1, 4);
      menuPanel.addItem(37);
      menuPanel.addItem(38);
      menuPanel.addItem(39);
      menuPanel.addItem(40);
      dialogStack.push(menuPanel);
   }

   private static void openWashConfirmDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      confirmX = 2;
      menuPanel.initMessagePanel("是否继续洗点?", 2, 1, 2);
      menuPanel.addItem(12);
      menuPanel.addItem(13);
      dialogStack.push(menuPanel);
   }

   private static void openConfirmDialog(String message, int actionId) {
      confirmX = actionId;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel(message, 0, 2, 1, 2);
      menuPanel.addItem(12);
      menuPanel.addItem(13);
      dialogStack.push(menuPanel);
   }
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
                text = actionLabels[0];
                break;
            case 1:
                text = actionLabels[1];
                break;
            case 2:
                text = actionLabels[2];
                break;
            case 3:
                text = actionLabels[3];
                break;

            case 4:
                text = actionLabels[3];
                break;
            case 5:
                text = actionLabels[4];
                break;
            case 6:
                text = actionLabels[4];
                break;
            case 7:
                text = actionLabels[5];
                break;
            case 8:
                text = actionLabels[6];
                break;
            case 9:
            case 10:
            case 11:
                text = slots[i - 9].name;
                break;
            case 27:
                text = bagItems[12].name;
                break;
            case 12:
                text = actionLabels[7];
                break;
            case 13:
                text = actionLabels[8];
                break;
            case 14:
            case 15:
            case 16:
            case 17:
                text = shopLabels[i - 14];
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
                text = bagItems[itemActionIds[i - 18]].name;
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
                text = bagItems[skillActionIds[i - 37]].name;
                break;
            case 49:
            case 50:
            case 51:
                text = actionLabels[i - 49 + 9];
                break;
            case 52:
                text = Catalog.entries[10].title;
                break;
            case 53:
                text = Catalog.entries[2].title;
                break;
            case 54:
                text = Catalog.entries[3].title;
                break;
            case 55:
                text = Catalog.entries[4].title;
                break;
            case 56:
                text = Catalog.entries[5].title;
                break;
            case 57:
                text = Catalog.entries[11].title;
                break;
            case 58:
                text = Catalog.entries[12].title;
                break;
            case 59:
                text = Catalog.entries[13].title;
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                text = getMenuText(i);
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
                Item item = infoPanel.getSelected();
                Unit.player.heal(item.base * (100 + Unit.player.getArmorLevel()) / 100);
                infoPanel.removeSelected();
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
                swapEquipItem(infoPanel.takeSelected());
                dialogStack.pop();
                return;
            }
            case 8: {
                if (infoPanel.getSelected().count == 0) {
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
                    if (confirmResult) {
                        if (item.level >= 10) {
                            dialogStack.pop();
                            dialogStack.push(new Message("已强化至满级，洗点后可继续强化"));
                            return;
                        }
                        EquipUpgradePanel.showEnhancePreview(item, infoPanel.getSelected());
                        openEnhanceConfirmDialog();
                        return;
                    }
                    EquipUpgradePanel.showWashPreview(slots[delta - 9], infoPanel.getSelected());
                    openWashConfirmDialog();
                    return;
                }
                break;
            }

            case 12: {
                switch (confirmX) {
                    case 0: {
                        infoPanel.removeSelected();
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
                        if (infoPanel.focused && infoPanel.getSelected().kind == 1) {
                            infoPanel.removeSelected();
                        } else {
                            infoPanel.removeItem(EquipUpgradePanel.targetItem.id);
                        }
                        if (confirmOpen) {
                            showItemInfo(slots[slotCursor]);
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
                        if (infoPanel.focused && infoPanel.getSelected().kind == 2) {
                            infoPanel.removeSelected();
                        } else {
                            infoPanel.removeItem(EquipUpgradePanel.targetItem.id);
                        }
                        if (confirmOpen) {
                            showItemInfo(slots[slotCursor]);
                        }
                        Unit.player.refreshLabels();
                        return;
                    }
                    case 3: {
                        dialogStack.pop();
                        dialogStack.pop();
                        int price = infoPanel.getSelected().price / 10;
                        coins += price;
                        infoPanel.removeSelected();
                        dialogStack.push(new Message("卖出获得" + price + "两"));
                        return;
                    }
                    case 4: {
                        dialogStack.pop();

                        String[] options = new String[4];
                        for (int i = 0; i < options.length; i++) {
                            options[i] = bagItems[statValues[i]].name;
                        }
                        switch (confirmY) {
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
                if ((unit = shopUnits[delta - 14]) != null) {
                    unit.onActivate();
                }
                dialogStack.removeAllElements();
                stateFrame = 10;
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
                if (confirmOpen) {
                    item = slots[slotCursor];
                } else {
                    item = infoPanel.getSelected();
                }
                int gemId = itemActionIds[delta - 18];
                if (delta == 27) {
                    gemId = 12;
                }
                if (infoPanel.hasItem(gemId)) {
                    if (item.level >= 10) {
                        dialogStack.pop();
                        dialogStack.push(new Message("已强化至满级，洗点后可继续强化"));
                        return;
                    }
                    EquipUpgradePanel.showEnhancePreview(item, bagItems[gemId].copy());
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
                if (confirmOpen) {
                    item = slots[slotCursor];
                } else {
                    item = infoPanel.getSelected();
                }
                int gemId = skillActionIds[delta - 37];
                if (infoPanel.hasItem(gemId)) {
                    EquipUpgradePanel.showWashPreview(item, bagItems[gemId].copy());
                    openWashConfirmDialog();
                    return;
                }
                dialogStack.push(new Message("洗点石不足，请购买"));
                return;
            }

            case 49: {
                if (coins < 500) {
                    Catalog e = Catalog.entries[0];
                    if (bank.canAfford(e.index + 1, e.msgCount)) {
                        dialogStack.push(new ScreenSwitch(10));
                    }
                    dialogStack.push(new Message("您的银两不足！^就差一点了"));
                    return;
                }
                confirmY = 0;
                openGamble();
                return;
            }
            case 50: {
                if (coins < 1000) {
                    Catalog e = Catalog.entries[0];
                    if (bank.canAfford(e.index + 1, e.msgCount)) {
                        dialogStack.push(new ScreenSwitch(10));
                    }
                    dialogStack.push(new Message("您的银两不足！^就差一点了"));
                    return;
                }
                confirmY = 1;
                openGamble();
                return;
            }
            case 51: {
                if (coins < 2000) {
                    Catalog e = Catalog.entries[0];
                    if (bank.canAfford(e.index + 1, e.msgCount)) {
                        dialogStack.push(new ScreenSwitch(10));
                    }
                    dialogStack.push(new Message("您的银两不足！^就差一点了"));
                    return;
                }
                confirmY = 2;
                openGamble();
                return;
            }
            case 52:
                startPurchase(Catalog.entries[10]);
                return;
            case 53:
                startPurchase(Catalog.entries[2]);
                return;
            case 54:
                startPurchase(Catalog.entries[3]);
                return;
            case 55:
                startPurchase(Catalog.entries[4]);
                return;
            case 56:
                startPurchase(Catalog.entries[5]);
                return;
            case 57:
                startPurchase(Catalog.entries[11]);
                return;
            case 58:
                startPurchase(Catalog.entries[12]);
                return;
            case 59:
                startPurchase(Catalog.entries[13]);
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                onMenuSelect(delta);
                return;

            case 106: {
                writeSaveData(true);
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
                getInstance().enterHomeMenu(0);
                return;
            }
            case 109: {
                dialogStack.pop();
                return;
            }
            case 110:
                getInstance().showDialogPage(1);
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
        stateFrame = 42;
        openGemSelect();
        confirmX = 4;
    }

    private static void drawOverlay(Graphics graphics) {
        drawDialogs(graphics);
    }

    private static void returnToMain() {
        if (!updateTopDialog()) {
            stateFrame = 10;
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
        switch (confirmY) {
            case 0: {
                statValues = new int[] { 2, 3, 4, 13 };
                price = 500;
                break;
            }
            case 1: {
                statValues = new int[] { 5, 6, 7, 14 };
                price = 1000;
                break;
            }
            case 2: {
                statValues = new int[] { 8, 9, 10, 15 };
                price = 2000;
                break;
            }
            default: {
                statValues = null;
                break;
            }
        }
        confirmIndex = statValues[roll];
        EquipUpgradePanel dialog = new EquipUpgradePanel();
        dialog.initTextPanel(
            "神秘宝玉"
            + "^鉴定后可能结果"
            + "^" + bagItems[statValues[0]].name
            + "^" + bagItems[statValues[1]].name
            + "^" + bagItems[statValues[2]].name
            + "^" + bagItems[statValues[3]].name
            + "^消耗神秘宝玉X1"
            + "^消耗金钱：" + price
            + "^是否继续鉴定"

            , 1, 2, 1, 2);
        dialog.addItem(12);
        dialog.addItem(13);
        dialogStack.push(dialog);
    }

    private static void drawSlotPanel(Graphics graphics) {
        drawFancyFrame(graphics, menuX, menuY, menuWidth, menuHeight);
        int cx = menuX + (menuWidth - infoPanel.width >> 1);
        int cy = menuY + 82;
        if (shopSelling) {
            buyPanel.draw(graphics, cx, cy);
        } else {
            infoPanel.draw(graphics, cx, cy);
        }
        graphics.setColor(10909495);
        int h = graphics.getFont().getHeight() + 6;
        int bx = menuX + (menuWidth - 100 >> 1);
        int by = menuY + 40;
        graphics.fillRoundRect(bx, by, 100, h, 4, 4);
        if (shopOpen) {
            drawFancyFrame(graphics, bx, by, 100, h);
        }
        if (shopSelling) {
            GraphicsUtil.drawOutlinedString(graphics, shopTabs[0], bx + 50, by + (h - graphics.getFont().getHeight() >> 1), 17, 4995375, 16777215);
        } else {
            GraphicsUtil.drawOutlinedString(graphics, shopTabs[1], bx + 50, by + (h - graphics.getFont().getHeight() >> 1), 17, 4995375, 16777215);
        }
        controller.draw(graphics);
        drawDialogs(graphics);
    }

    private static void updateSlots() {
        if (updateTopDialog()) {
            return;
        }
        if (shopSelling) {
            sellPanel = buyPanel;
        } else {
            sellPanel = infoPanel;
        }

        if (sellPanel.focused) {
            sellPanel.update();
            switch (sellPanel.wrapIndex) {
                case 1: {
                    sellPanel.focused = false;
                    break;
                }
                default:
                    break;
            }
            sellPanel.wrapIndex = -1;
            if (equipIndex != sellPanel.cursor) {
                equipIndex = sellPanel.cursor;
                showItemInfo(sellPanel.items[equipIndex]);
            }
        } else if (shopOpen) {
            handleSlotInput();
        }

        if (isPressed(64)) {
            stateFrame = 10;
        }

        controller.update();
    }

    private static void handleSlotInput() {
        if (isPressed(1)) {
            shopSelling = !shopSelling;
            return;
        }
        if (isPressed(2)) {
            shopSelling = !shopSelling;
            return;
        }
        if (isPressed(8)) {
            sellPanel.focused = true;
            shopOpen = true;
        }
    }

    public static void showChoice(String title, int count, String[] names, Unit[] units) {
        stateFrame = 44;
        shopLabels = names;
        shopUnits = units;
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
            stateFrame = 10;
        }
    }

    private void drawStatusBars(Graphics graphics) {
        if (Unit.player == null)
            return;
        graphics.drawImage(getImage(33), 0, 0, 20);

        if (GauageA[4] > 0) {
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
        if (pendingIndex != Unit.player.level) {
            pendingIndex = Unit.player.level;
            pendingText = "" + pendingIndex;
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

            short range = i == 2 ? (short) 100 : buffSkills[buffOrder[i]].range;
            if (range == 0) {
                drawBar(graphics, i, startX + (frameW + 5) * index, 330 + offsetY, 100, 100);
            } else {
                drawBar(graphics, i, startX + (frameW + 5) * index, 330 + offsetY, range - buffDurations[buffOrder[i]],
                        range);
            }
            index++;
        }
    }

    private static void drawBar(Graphics graphics, int slot, int x, int y, int current, int max) {
        Image bars = getImage(23);
        int frameW = bars.getWidth() / 10;
        int frameH = bars.getHeight();

        GraphicsUtil.drawCell(graphics, x, y, 20, bars, slot, 10, 0, false);

        int fillH = (frameH - 5) * current / max;
        GraphicsUtil.drawImageClip(graphics, x, y + 2 + fillH, 0, 2 + fillH, frameW, frameH - fillH - 5,
                20, bars, slot + 5, 10, 0, false);

        if (buffActive[buffOrder[slot]]) {
            monsterSprites[buffOrder[slot]].draw(graphics, x + (frameW >> 1), y + frameH, false, false);
            monsterSprites[buffOrder[slot]].update();
            if (monsterSprites[buffOrder[slot]].finished) {
                buffActive[buffOrder[slot]] = false;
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
        if (targetRange != 2) {
            return;
        }
        int hp = targetUnit.hp;
        int maxHp = targetUnit.maxHp;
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
            buffValues[i] = 0;
            buffDurations[i] = 0;
            buffActive[i] = false;
            monsterSprites[i] = allocActor(16, 6, false);
        }
    }

    public static int getScaledStat(int base) {
        int cost = buffSkills[base].cost;
        return Unit.player.getAttack() * cost / 100;
    }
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
		buffValues[index]++;
		if (buffValues[index] >= (levels[index] * 10 + 10)) {
			if (levels[index] < 9) {
				levels[index]++;
				buffValues[index] = 0;
				levelUp = true;

				showTip(buffSkills[index].name.substring(0, 2) + "等级提升", 330, 1, 2,
						false);
			} // end if
			else {
				buffValues[index] = (levels[index] * 10 + 10);
			} // end else
		}
		return levelUp;
	}

	private static void updateSkills(int[] levels) {
		// 每个技能有9级,按等级取对应的技能数据
		for (int i = 0; i < 4; i++)
			buffSkills[i] = SkillInfo.all[i * 9 + levels[i] - 1];
	}

	private static void drawTargetPointer(Graphics g) {

		if (lastTarget == null)
			return;

		int a = lastAttacker.offsetX;
		int c = lastAttacker.offsetY;
		int watcherOrientation = CalculateOrientation(a, c, Unit.player.offsetX, Unit.player.offsetY);

		int ratio = 0;
		int cameraFocusX, cameraFocusY, focusOrientation;

		boolean buddyHit = false;

		cameraFocusX = Math.abs(mapWidth + 180);
		cameraFocusY = Math.abs(mapHeight + 180);

		if (lastTarget.getAction() != watcherOrientation) {
			lastTarget.setState(watcherOrientation, true);
		}

		// 目标相对镜头中心的方位
		focusOrientation = CalculateOrientation(a, c, cameraFocusX, cameraFocusY);

		// 目标在屏幕内时直接在其头顶显示
		if (relativeX(a) > 10 && relativeX(a) < 350 && relativeY(c) > 15 && relativeY(c) < 350) {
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
			lastTarget.draw(g, 180 + ratio, 15, false, false);
			break;
		case 1:
			if (buddyHit) {
				lastTarget.setState(1, true);
				lastTarget.draw(g, relativeX(a), relativeY(c) - 35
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
			lastTarget.draw(g, 180 + ratio, 345, false, false);
			break;
		case 2:
			if ((a - cameraFocusX) != 0)
				ratio = -180 * (cameraFocusY - c) / (a - cameraFocusX);
			if (ratio > 180)
				ratio = 180;
			if (ratio < -180)
				ratio = -180;
			lastTarget.draw(g, 15, 180 - ratio, false, false);
			break;
		case 3:
			if ((a - cameraFocusX) != 0) {
				ratio = 180 * (cameraFocusY - c) / (a - cameraFocusX);
			}
			if (ratio > 180)
				ratio = 180;
			if (ratio < -180)
				ratio = -180;
			lastTarget.draw(g, 345, 180 - ratio, false, false);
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
		screenArgs = new int[]{0, 1, 2, 3, 4, 5};
		screenX = -1;
		screenY = 0;
		this.currentScreen = hovered;
		enterState(45, 7, null);
	}

	/** 以淡入方式显示主菜单 */
	public final void showHomeMenu(int hovered) {
		screenArgs = new int[]{0, 1, 2, 3, 4, 5};
		screenX = 255;
		screenY = 0;
		this.currentScreen = hovered;
		stateFrame = 45;
		loadingDone = true;
	}

	public static void loadHomeImages() {
		getImage(63);
		getImage(12);
		getImage(58);
	}

	private static void freeHomeImages() {
		releaseImage(63);
		releaseImage(12);
		releaseImage(58);
	}

	private void drawHomeMenu(Graphics graphics) {
		if (screenX <= 0) {// 淡入结束后的震动
			screenY--;
			if (screenY > 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 360, 360);
				if (screenY % 2 == 0)
					graphics.translate(2, -2);
				else
					graphics.translate(-2, 2);
			}
		}

		graphics.drawImage(GameCanvas.getImage(63), 0, 0, Graphics.LEFT | Graphics.TOP);
		drawHomeItem(graphics, screenArgs[currentScreen], 180, 304);

		if (screenX > 0)
			GraphicsUtil.fillAlphaRect(graphics, 0, 0, 360, 360, (screenX << 24) | (0xffffff & 0xffffff));
	}

	private static void drawHomeItem(Graphics g, int frameIndex, int anchorX, int anchorY) {
		Image image = getImage(12);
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
		GraphicsUtil.drawCell(g, anchorX + (image.getWidth() / 2), anchorY, 24, image, index, 6, 1, false);
	}

	private void updateHomeMenu() {
		if (screenX > 0) {
			screenX -= 30;
		}
		if (isPressed(4) || isPressed(1)) {
			if (currentScreen >= 1) {
				currentScreen--;
				return;
			}
			currentScreen = screenArgs.length - 1;
			return;
		}
		if (isPressed(8) || isPressed(2)) {
			if (currentScreen <= screenArgs.length - 2) {
				currentScreen++;
				return;
			}
			currentScreen = 0;
			return;
		}
		if (isPressed(16) || isPressed(32) || isPressed(128)) {
			switch (screenArgs[currentScreen]) {

			case 0:
				showSlotMenu();
				break;
			case 1:
				openSoundSetting();
				break;
			case 2:
				openInfoPage(0, stateFrame);
				break;
			case 3:
				openInfoPage(1, stateFrame);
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

		if (isPressed(64)) {
			showDialogPage(0);
		}
	}

	private void drawLabels(Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.setColor(0xffffff);
		for (int i = 0; i < screenLines.length; i++) {
			graphics.drawString(screenLines[i],
			      180 - (font.stringWidth(screenLines[i]) >> 1),
			      50 + i * font.getHeight(), 0);
		}
		drawRightSoftKey(graphics);
	}

	/** 返回键回到上一界面 */
	private void updateLabels() {
		if (isPressed(64)) {
			stateFrame = stateCounter;
		}
	}

	private void openInfoPage(int type, int last) {
		clearInput();
		dialogPage = last;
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
		drawRightSoftKey(graphics);// 底部状态栏
	}

	private void openSoundSetting() {
		dialogPage = stateFrame;
		stateFrame = 46;
	}

	private void drawSoundSetting(Graphics graphics) {
		drawBackground(graphics);
		GraphicsUtil.drawOutlinedString(graphics, "声音:", 160, 180, 40, 0, 0xffffff);
		GraphicsUtil.drawOutlinedString(graphics, panelVisible ? "开" : "关", 200, 180, 36, 0, 0xffffff);

		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);// 底部状态栏
	}

	private void updateSoundSetting() {
		if (isPressed(32) || isPressed(16) || isPressed(4)
		      || isPressed(2) || isPressed(8)) {
			panelVisible = !panelVisible;
			if (panelVisible) {
				loadingDone = true;
			} else {
				AudioManager.stopMusic();
			}
			clearInput();
		}
		if (isPressed(64)) {
			stateFrame = dialogPage;
			clearInput();
		}
	}

	private static void writeSaveData(boolean option) {
		recordIds = null;
		recordIds = new int[recordMax - 1 + 12 + infoPanel.items.length * 4 + expTable.length + 3
		      * 17];

		// 装填存档数据
		recordIds[0] = Unit.player.level;
		recordIds[1] = bar2Value;
		recordIds[2] = levels[0];
		recordIds[3] = buffValues[0];
		recordIds[4] = levels[1];
		recordIds[5] = buffValues[1];
		recordIds[6] = levels[2];
		recordIds[7] = buffValues[2];
		recordIds[8] = levels[3];
		recordIds[9] = buffValues[3];
		recordIds[10] = levels[4];
		recordIds[11] = buffValues[4];
		recordIds[12] = coins;
		recordIds[13] = Unit.player.hp;
		recordIds[14] = bar1Value;
		recordIds[15] = buffDurations[4];
		recordIds[16] = mode2;
		recordIds[17] = experience;
		recordIds[21] = purchasedFlag;
		if (selectedEffect == null) {
			recordIds[18] = -1;
		} else {
			recordIds[18] = selectedEffect.code;
			recordIds[19] = (selectedEffect.hidden ? 1 : 0);
			recordIds[20] = (selectedEffect.selected ? 1 : 0);
		}
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				recordIds[recordMax + 0 + i * 4] = -1;
				recordIds[recordMax + 1 + i * 4] = -1;
				recordIds[recordMax + 2 + i * 4] = -1;
				recordIds[recordMax + 3 + i * 4] = 0;
			} else {
				recordIds[recordMax + 0 + i * 4] = slots[i].id;
				recordIds[recordMax + 1 + i * 4] = slots[i].level;
				recordIds[recordMax + 2 + i * 4] = slots[i].bonus;
				recordIds[recordMax + 3 + i * 4] = slots[i].count;
			}
		} // end for

		for (int i = 0; i < infoPanel.items.length; i++) {
			if (infoPanel.items[i] != null) {
				recordIds[recordMax + 6 * 2 + 0 + i * 4] = infoPanel.items[i].id;
				recordIds[recordMax + 6 * 2 + 1 + i * 4] = infoPanel.items[i].level;
				recordIds[recordMax + 6 * 2 + 2 + i * 4] = infoPanel.items[i].bonus;
				recordIds[recordMax + 6 * 2 + 3 + i * 4] = infoPanel.items[i].count;
			} else {
				recordIds[recordMax + 6 * 2 + 0 + i * 4] = -1;
				recordIds[recordMax + 6 * 2 + 1 + i * 4] = -1;
				recordIds[recordMax + 6 * 2 + 2 + i * 4] = -1;
				recordIds[recordMax + 6 * 2 + 3 + i * 4] = -1;
			} // end else
		} // end for

		for (int i = 0; i < expTable.length; i++) {
			recordIds[i + recordMax + 6 * 2 + infoPanel.items.length * 4] = expTable[i];
		}// end for

		saveData.fromIntArray(recordIds);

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
		recordIds = data.toIntArray();
		if (!apply) {
			return;
		}
		Unit.player.level = (byte) recordIds[0];
		bar2Value = recordIds[1];
		levels[0] = recordIds[2];
		buffValues[0] = recordIds[3];
		levels[1] = recordIds[4];
		buffValues[1] = recordIds[5];
		levels[2] = recordIds[6];
		buffValues[2] = recordIds[7];
		levels[3] = recordIds[8];
		buffValues[3] = recordIds[9];
		levels[4] = recordIds[10];
		buffValues[4] = recordIds[11];
		coins = recordIds[12];
		Unit.player.hp = recordIds[13];
		bar1Value = recordIds[14];
		buffDurations[4] = recordIds[15];
		mode2 = recordIds[16];
		experience = recordIds[17];
		purchasedFlag = recordIds[21];
		int code;
		if ((code = recordIds[18]) != -1) {
			selectedEffect = effectList[code].copy();
			selectedEffect.hidden = recordIds[19] == 1;
			selectedEffect.selected = recordIds[20] == 1;
		}
		for (int i = 0; i < slots.length; i++) {
			if ((recordIds[recordMax + 0 + i * 4]) != -1) {
				int indexNum = recordIds[recordMax + 0 + i * 4];
				setEquipSlot(i, bagItems[indexNum].copy());
				slots[i].level = (short) recordIds[recordMax + 1 + i * 4];
				slots[i].bonus = (short) recordIds[recordMax + 2 + i * 4];
				slots[i].count = (short) recordIds[recordMax + 3 + i * 4];
			}
		}// end for

		for (int i = 0; i < infoPanel.items.length; i++) {
			if (infoPanel.items[i] != null) {
				int indexNum = -1;
				if ((indexNum = recordIds[recordMax + 6 * 2 + 0 + i * 4]) == -1) {
					infoPanel.items[i] = new Item();// 空道具
				} else {
					infoPanel.items[i] = bagItems[indexNum].copy();
				}
				infoPanel.items[i].level = (short) recordIds[recordMax + 6 * 2 + 1 + i * 4];
				infoPanel.items[i].bonus = (short) recordIds[recordMax + 6 * 2 + 2 + i * 4];
				infoPanel.items[i].count = (short) recordIds[recordMax + 6 * 2 + 3 + i * 4];
			}
		}// end for

		for (int i = 0; i < expTable.length; i++) {
			expTable[i] = (short) recordIds[i + recordMax + 6 * 2 + infoPanel.items.length * 4];
		}// end for
	}

	private static void loadSaveNames() {
		nameList = new String[2];

		saveData = new PersistentData("ARPG1");
		readSaveData(true, false);
		if (recordIds != null) {
			nameList[0] = "等级" + recordIds[0];
		}

		recordIds = null;
		saveData = new PersistentData("ARPG2");
		readSaveData(true, false);
		if (recordIds != null) {
			nameList[1] = "等级" + recordIds[0];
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
			return saveMenuLabels[0];
		case 101:
			return saveMenuLabels[1];
		case 102:
			return saveMenuLabels[2];
		case 103:
			return saveMenuLabels[3];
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
		this.currentScreen = hovered;
		dialogStack.removeAllElements();
		screenArgs = new int[]{5, 0, 1, 2, 3, 4};
		Image image = getImage(25);
		this.saveMenuIndex = screenArgs.length * (image.getHeight() + 5) - 5;
		stateFrame = 48;
	}

	private void drawPauseMenu(Graphics g) {
		Image image = getImage(25);
		int y = (360 - saveMenuIndex) >> 1;
		drawFancyFrame(g, 120, y - 10, 120, saveMenuIndex + 20);
		for (int i = 0; i < screenArgs.length; i++) {
			if (i == currentScreen) { // 焦点框
				drawFrame(g, ((360 - image.getWidth() / 12) - 20) >> 1,
						y + i * (image.getHeight() + 5) - 3, image.getWidth() / 12 + 20,
						image.getHeight() + 6);
			}
			drawPauseItem(g, screenArgs[i], 180, y + i * (image.getHeight() + 5), (i == currentScreen));
		}
	}

	private void updatePauseMenu() {
		if (isPressed(4)) {
			if (currentScreen >= 1) {
				currentScreen--;
			}
		} else if (isPressed(8)) {
			if (currentScreen <= screenArgs.length - 2) {
				currentScreen++;
			}
		} else if (isPressed(16) || isPressed(32) || isPressed(128)) {
			if (screenArgs[currentScreen] == 5) {
				stateFrame = 10;
			} else if (screenArgs[currentScreen] == 3) {
				openInfoPage(0, stateFrame);
			} else if (screenArgs[currentScreen] == 2) {
				openSoundSetting();
			} else if (screenArgs[currentScreen] == 4) {
				showReturnMenuConfirm();
			} else if (screenArgs[currentScreen] == 1) {
				if (targetRange == 2) {
					dialogStack.push(new Message("本战斗无法保存。"));
				} else {
					showSaveGameConfirm();
				}
			} else if (screenArgs[currentScreen] == 0) {
				openItemShop();
			}
			clearInput();
			return;
		} else {
			if (isPressed(64)) {
				stateFrame = 10;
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

		Image image = getImage(25);
		// 选中时使用后6帧
		GraphicsUtil.drawCell(g, xPos - (image.getWidth() / 24), yPos, 20, image,
		      (isHovered) ? (index + 6) : index, 12, 0, false);
	}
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
        if(loadingDone)
        {
            loadingDone = false;
            switch(stateFrame)
            {
            default:
                loadingStep = -1;
                loadingTotal = -1;
                break;

            case 5: // '\005'
            case 6: // '\006'
            case 46: // '.'
                break;

            case 10: // '\n'
            case 41: // ')'
            case 42: // '*'
            case 48: // '0'
                loadingStep = loadingTimer;
                loadingTotal = -1;
                break;

            case 45: // '-'
                loadingStep = 2;
                loadingTotal = -1;
                break;

            case 50: // '2'
                loadingStep = 1;
                loadingTotal = -1;
                break;
            }
            if(panelVisible)
            {
                if(loadingStep != -1)
                    AudioManager.enterScene(loadingStep, loadingTotal);
                else
                    AudioManager.stopMusic();
                return;
            } else
            {
                AudioManager.stopMusic();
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
            return getImage(0);

        case 2: // '\002'
            return getImage(2);

        case 3: // '\003'
            return getImage(1);
        }
    }

    private static void showMessageText(String s, int maxWidth, int maxHeight, int i)
    {
        optionsVisible = true;
        optionCount = 1;
        loadingTipIndex = 0;
        statusText = s;
        statusX = maxWidth;
        statusY = maxHeight / (font.getHeight() + 1);
        statusWidth = statusY;
        rewardType = i;
        layoutNextPage();
    }

    private static boolean layoutNextPage()
    {
        if(statusText == null)
            return true;
        boolean flag = false;
        loadQueue.removeAllElements();
        String s = "";
        int k;
        if(loadingTipIndex >= statusText.length() - 1)
            flag = true;
        statusY = statusWidth;
        for(k = loadingTipIndex; k < statusText.length() && statusY > 0;)
        {
            s = (new StringBuffer()).append(s).append(statusText.substring(k, k + 1)).toString();
            if(statusText.charAt(k) != '^' && statusText.charAt(k) != '\n' && font.stringWidth(s) <= statusX - font.charWidth('\u6C49') && k != statusText.length() - 1)
            {
                k++;
                loadingTipIndex++;
            } else
            {
                if(statusText.charAt(k) == '\n' || statusText.charAt(k) == '^')
                    s = s.substring(0, s.length() - 1);
                loadQueue.addElement(s);
                s = "";
                statusY--;
                if(statusY == 0)
                    break;
                k++;
                loadingTipIndex++;
            }
        }

        loadingTipIndex++;
        loadingTips = null;
        loadingTips = new String[loadQueue.size()];
        for(int l = 0; l < loadingTips.length; l++)
            loadingTips[l] = (String)loadQueue.elementAt(l);

        statusTimer = -1;
        statusColor = 0;
        return flag;
    }

    private static void drawTextLines2(Graphics g, int i, int j)
    {
        g.setColor(0xffffff);
        for(int k = 0; k < loadingTips.length; k++)
        {
            if(statusTimer >= k)
                g.setClip(i, j + k * (font.getHeight() + 1), statusX, g.getFont().getHeight() + 1);
            else
                g.setClip(0, 0, 0, 0);
            g.setColor(0x7e3d5d);
            g.drawString(loadingTips[k], i, j + k * (font.getHeight() + 1), 20);
        }

    }

    private static void drawSelectedItem(Graphics g)
    {
        Image image = getTypeIcon(rewardType);
        int i = 34;
        drawBackground(g);
        if(image != null)
            g.drawImage(image, 180, i, 17);
        drawTextLines2(g, 25, i + (image == null ? 0 : image.getHeight()) + 10);
    }

    private static void updateTextScroll()
    {
        if(statusTimer < statusWidth - 1)
        {
            statusColor++;
            if(statusColor == 6)
            {
                statusTimer++;
                statusColor = 0;
            }
        }
        if(isPressed(16) || isHeld(16))
            if(statusTimer == statusWidth - 1)
            {
                if(layoutNextPage())
                    optionsVisible = false;
            } else
            {
                statusTimer = statusWidth - 1;
            }
    }

    private static void resetCombo()
    {
        rewardValue = 0;
    }

    public static void incrementCombo()
    {
        rewardValue++;
        rewardText = (new StringBuffer()).append("").append(rewardValue).toString();
        rewardTimer = 100;
    }

    private static void drawCombo(Graphics g)
    {
        if(rewardValue > 1)
        {
            if(rewardTimer < 40 && frameCounter % 4 < 2)
                return;
            Image image = getImage(5);
            Image image1 = getImage(4);
            g.drawImage(image, 350, 35, 24);
            GraphicsUtil.drawIconText(g, 350, 74, 24, image1, rewardText);
        }
    }

    private static void decrementCombo()
    {
        if(rewardTimer > 0)
        {
            rewardTimer--;
            return;
        } else
        {
            rewardValue = 0;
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
        if(!bank.isAvailable(productinfo.index + 1, productinfo.msgCount))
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
            Item item = bagItems[12].copy();
            item.count = 5;
            promoItems = (new Item[] {
                item
            });
            if(!infoPanel.hasRoom(item))
                return s;
            break;
        }

        case 3: // '\003'
        {
            Item item = bagItems[16].copy();
            item.count = 3;
            promoItems = (new Item[] {
                item
            });
            if(!infoPanel.hasRoom(item))
                return s;
            break;
        }

        case 4: // '\004'
        {
            int j = infoPanel.countOf(17);
            if(j >= 4)
                return "\u60A8\u5DF2\u7ECF\u8D2D\u4E70\u8FC75\u5F20\u6298\u6263\u5361\uFF0C\u795D\u6E38\u620F\u6109\u5FEB\u3002";
            Item item = bagItems[17].copy();
            item.count = 5;
            promoItems = (new Item[] {
                item
            });
            if(!infoPanel.hasRoom(item))
                return s;
            break;
        }

        case 5: // '\005'
            if(purchasedFlag == 1)
                return "\u60A8\u5DF2\u8D2D\u4E70\u8FC7\uFF0C\u795D\u60A8\u6E38\u620F\u6109\u5FEB\u3002";
            Item item = bagItems[27].copy();
            Item item1 = bagItems[31].copy();
            promoItems = (new Item[] {
                item, item1
            });
            if(!infoPanel.hasRoom(item) || !infoPanel.hasRoom(item1))
                return s;
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            Item item2 = bagItems[20].copy();
            if(!infoPanel.hasRoom(item2))
            {
                setPurchaseResult(false);
                return s;
            }
            break;

        case 10: // '\n'
            if(coins <= 999979999)
                promoIndex = 20000;
            else
                return "\u91D1\u94B1\u5DF2\u8FBE\u4E0A\u9650\u3002";
            break;

        case 11: // '\013'
            if(stackChanged)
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
        promoShown = flag;
        promoDone = true;
    }

    public static void startPurchase(Catalog productinfo)
    {
        String s;
        if((s = checkPurchase(productinfo.index)) == null)
        {
            // purchases that continue the script when the order is not sent
            boolean flag = false;
            int i;
            int k;
            switch(productinfo.index)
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
                switch(productinfo.index)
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
                switch(productinfo.index)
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
            if(bank.orderSms(productinfo.index + 1, s1, productinfo.msgCount, 0, -1, productinfo.subscription == 1, !flag, i, k))
            {
                clearInput();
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
                infoPanel.addFails(bagItems[0].copy());

            Unit.skillTimer = 80;
            break;

        case 2: // '\002'
            for(int j = 0; j < promoItems.length; j++)
                infoPanel.addFails(promoItems[j]);

            break;

        case 3: // '\003'
            for(int k = 0; k < promoItems.length; k++)
                infoPanel.addFails(promoItems[k]);

            break;

        case 4: // '\004'
            for(int l = 0; l < promoItems.length; l++)
                infoPanel.addFails(promoItems[l]);

            break;

        case 5: // '\005'
            for(int i1 = 0; i1 < promoItems.length; i1++)
                infoPanel.addFails(promoItems[i1]);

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
            coins += promoIndex;
            break;

        case 11: // '\013'
            setDialogOpen(true);
            break;

        case 12: // '\f'
            for(int j1 = 0; j1 < 5; j1++)
                addExperience(bar2Max);

            dialogStack.pop();
            dialogStack.push(new Message(Catalog.entries[bank1.productIndex - 1].successText));
            break;

        case 13: // '\r'
            for(int k1 = indexH - 1; k1 >= 0; k1--)
            {
                Unit actor = visibleActors[k1];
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
        bank.confirmOrder(Catalog.entries[i].index + 1, Catalog.entries[i].msgCount);
    }

    private void initPromoData()
    {
        for(int i = 0; i < promoImages.length; i++)
            promoImages[i] = getImage(promoImageIds[i]);

        promoTitles = (new String[] {
            "\u70ED\u5E26\u6BD4\u57FA\u5C3C\u7F8E\u5973\u5E26\u9886\u4F60\u4F53\u9A8C\u6FC0\u60C5\u56DB\u5C04\u7684\u78B0\u649E- DC\u8D85\u534E\u4E3D3D\u53F0\u7403\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "24\u5C0F\u65F6\u5168\u5929\u5019\u53CD\u6050\u4F5C\u6218\uFF0C\u591A\u79CD\u9AD8\u7834\u574F\u529B\u6B66\u5668\u7C89\u58A8\u7B49\u573A\u3002\u6697\u6740\u3001\u7A81\u51FB\u3001\u516C\u8DEF\u8FFD\u6740\u3001\u5BC6\u7801\u7834\u8BD1\u3001\u70B8\u5F39\u62C6\u9664\u7B49\u7CFB\u5217\u884C\u52A8\u7D27\u6025\u5C55\u5F00\uFF01\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "\u5E74\u5EA6\u9AD8\u7AEF\u5DE8\u4F5C,\u5F81\u9014\u5E26\u4F60\u8D70\u5165\u795E\u7684\u5883\u754C\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "\u5E74\u5EA6\u53CD\u6050\u6218\u4E89\u706B\u7206\u5927\u620F\uFF0C\u9876\u7EA7\u6295\u8D44\u5E26\u6765\u9707\u64BC\u4EAB\u53D7\uFF0C\u5728\u4E30\u5BCC\u66F2\u6298\u7684\u5267\u60C5\u4E2D\uFF0C\u63E1\u8D77\u624B\u4E2D\u7684\u64CD\u4F5C\u6746\uFF0C\u5F00\u706B\u51FB\u7834\u654C\u519B\u5427\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09"
        });
        promoDescs[0] = buildDownloadUrl(0);
        promoDescs[1] = buildDownloadUrl(1);
        promoDescs[2] = buildDownloadUrl(2);
        promoDescs[3] = buildDownloadUrl(3);
        promoLabels = promoGames;
        promoIds = (new int[] {
            0, 1, 2
        });
        openPromoDialog(promoSelected);
    }

    public final void releaseResources()
    {
        for(int i = 0; i < promoImages.length; i++)
            promoImages[i] = null;

        for(int j = 0; j < promoTitles.length; j++)
            promoTitles[j] = null;

        for(int k = 0; k < promoDescs.length; k++)
            promoDescs[k] = null;

        for(int l = 0; l < promoImageIds.length; l++)
            releaseImage(promoImageIds[l]);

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
            String as[] = new String[promoIds.length];
            String as1[] = new String[promoIds.length];
            Image aimage[] = new Image[promoIds.length];
            String as4[] = new String[promoIds.length];
            for(int k = 0; k < promoIds.length; k++)
            {
                as[k] = promoTitles[promoIds[k]];
                as1[k] = promoDescs[promoIds[k]];
                aimage[k] = promoImages[promoIds[k]];
                as4[k] = promoLabels[promoIds[k]];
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
                promoTitles[3]
            });
            PromoDialog.setDescs(new String[] {
                promoDescs[3]
            });
            if(promoImages == null || promoImages[3] == null)
            {
                PromoDialog.setNames(new String[] {
                    promoLabels[3]
                });
            } else
            {
                Image aimage1[] = {
                    promoImages[3]
                };
                PromoDialog.setImages(aimage1);
            }
        }
        new PromoDialog(Display.getDisplay(game), this, 360, 360, i, false, false, new ArClosure(this, i));
    }

    private void showDialogPage(int i)
    {
        promoSelected = i;
        enterState(99, 5, null);
        clearInput();
    }

    public static String[] getPromoDescs(GameCanvas gamecanvas)
    {
        return gamecanvas.promoDescs;
    }
}
