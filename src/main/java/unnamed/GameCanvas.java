/*
 * Runs the whole game on one full-screen MIDP canvas. A worker thread loops in run(): each pass
 * reads queued key states, then either completes a pending screen load or repaints and waits about
 * 50 ms. paint() switches on the numeric screenState to draw and update the splash, home menu,
 * world, in-game menus, shop, dialogs and pause screens. Nearly all state is static and shared by
 * these paths: scene bytes, tile map, unit pool, camera, script interpreter, text boxes, inventory
 * and save record. Screen changes go through enterState, which sets loading so the loop calls
 * finishLoad to release the old screen and prepare the new one, optionally behind a progress bar
 * driven by a second thread. Scene scripts run one command at a time through runCommand and
 * executeCommand; waiting commands start their effect while commandPending is set and are polled
 * each frame until they call advanceScript.
 */
package unnamed;

import game.Main;
import java.util.Stack;
import javax.microedition.lcdui.Display;
import java.io.InputStream;
import java.io.IOException;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One instance exists; getInstance returns it through Main.canvas. It is also the Runnable for the
 * main loop thread started in the constructor.
 */
public final class GameCanvas extends Canvas implements Runnable{
	/**
	 * Fixed logical screen size. Layout coordinates throughout (180 as centre, 342 for the right
	 * soft key, 320 for the lower text line) assume this 360x360 area.
	 */
	private static final int width = 360;
	private static final int height = 360;
	public static Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);	//默认字体
	/**
	 * Text layout in layoutText, drawColoredLine and drawTip treats every character as this width,
	 * so lines are measured as character count times this value rather than with stringWidth.
	 */
	public static final int chineseCharWidth=GameCanvas.font.charWidth('中');	//默认中文字宽度
	public static final int engCharHeight;	//默认字高度
	public static Main game;
	public boolean pauseScreenShown;
	/**
	 * Set by other code to end the run loop, which then calls game.quit().
	 */
	public static boolean exitRequested;
	/**
	 * restoreProgress makes initGame read the save record; reloadSaveRecord also reloads it from
	 * storage first; newGame resets level, coins, map and skills. initGame clears newGame and
	 * restoreProgress when it ends.
	 */
	public static boolean restoreProgress;
	public static boolean reloadSaveRecord;
	public static boolean newGame;
	public static boolean gameOver;
	/**
	 * Counted up on each game-over frame; once its value before the increment exceeds 40, the game
	 * returns to the home menu.
	 */
	public static int gameOverFrames;
	public static int mapId;
	/**
	 * Player position and facing for the next scene load. -1 in spawnX or spawnY leaves the player
	 * where the scene data puts it. Map-change command 22 sets these.
	 */
	public static int spawnX;
	public static int spawnY;
	public static int spawnFacing;
	public static int[] savedActorXs;
	public static int[] savedActorYs;
	public static int frameCounter;
	/**
	 * Shared parser instance, created once in the static block.
	 */
	public static NumberParser taskRef;
	/**
	 * Filled again on each updateWorld with every unit that was processed that frame, 300 entries
	 * at most; collectVisibleActors filters it into visibleActors.
	 */
	public static Unit[] updatedActors;
	public static int updatedActorCount;
	/**
	 * 200 script variables read and written by script opcodes 0 and 1 and kept in the save record.
	 * resetScriptVariables starts entries 0 and 1 at 1 and the rest at 0.
	 */
	public static final short[] scriptVariables;
	public static int scriptCount;
	/**
	 * Position of the running script and its current command; both are -1 when no script runs.
	 */
	public static int scriptIndex;
	public static int commandIndex;
	/**
	 * Scripts of the current scene as [script][command][word]; word 0 is the opcode and the rest
	 * are its arguments, as read by loadScripts.
	 */
	public static short scripts[][][];
	public static short scriptIds[];
	public static boolean scriptRunning;
	/**
	 * True on the first execution of a command. Waiting commands start their effect, clear this
	 * flag, and are polled on later frames until done; advanceScript sets it again for the next
	 * command.
	 */
	public static boolean commandPending;
	/**
	 * For script command 23: the acting unit must report finished on more than animDoneLimit
	 * frames before the script continues.
	 */
	public static int animDoneLimit;
	public static int animDoneCount;
	public static Unit currentSprite;
	public static Unit activeActor;
	/**
	 * Emptied whenever loadScripts runs.
	 */
	public static Vector pendingScripts;
	public int pausedState;
	/**
	 * Numeric screen code dispatched in paint: 1 splash, 2 sound prompt, 5 and 6 info pages, 10
	 * world, 41 in-game menu, 42 appraisal, 43 shop, 44 choice dialog, 45 home menu, 46 sound
	 * setting, 47 save list, 48 pause menu, 49 first screen, 50 intro, 51 system pause, 52 text
	 * list.
	 */
	public static int screenState;
	private int lastState;
	private int nextState;
	public static int tick;
	/**
	 * Bit 1 shows the loading bar, bit 2 runs cleanUpState on the screen being left, bit 4 runs
	 * prepareState on the one being entered; for example 7 does all three and 4 only prepares.
	 */
	public int loadFlags;
	/**
	 * Written by the loop thread in finishLoad and read by the progress thread, hence volatile.
	 */
	public volatile boolean loadFinished;
	public static boolean loading;
	public boolean showLoadingBar;
	/**
	 * Loading bar position from 0 to 265, where 265 is 100 percent.
	 */
	public volatile int loadProgress=0;
	public int loadProgressStep=1;
	public static boolean transitionRunning;
	public static boolean transitionDone;
	/**
	 * -1 none; 0 and 1 use the grid of black cells (1 grows them to cover the screen, 0 shrinks
	 * them away); 2 and 3 use black side curtains (2 opens from 180 px wide, 3 closes toward 180).
	 */
	public static int transitionMode;
	public static int transitionProgress;
	public static int curtainWidth;
	/**
	 * Fills the screen black while no transition mode is set.
	 */
	public static boolean holdBlack;
	public static boolean flashing;
	public static int flashCounter;
	public static byte shakeStep;
	/**
	 * Selects the offset sequence used by updateShake; shakeRepeats counts remaining passes, -1
	 * repeats without end, and shakeDone turns true when the count reaches zero.
	 */
	public static byte shakeMode;
	public static byte shakeRepeats;
	public static boolean shakeDone;
	public static int shakeX;
	public static int shakeY;
	public static final byte[] shakeOffsetsLarge;
	/**
	 * Offsets are applied to x and y alike, one entry per frame, and decay toward zero so the
	 * shake dies out.
	 */
	public static final byte[] shakeOffsetsSmall;
	public static Item[] itemTemplates;
	public static MenuItem[] tasks;
	public static boolean hasMapBounds;
	/**
	 * Camera limits as minimum left, minimum top, maximum left and maximum top, used by
	 * updateCamera instead of the map edges when hasMapBounds is set.
	 */
	public static short[] boundsRect;
	public static int cameraLeft;
	public static int cameraTop;
	/**
	 * World point the camera centres on; updateCamera overwrites it from focusUnit when one is
	 * set.
	 */
	public static int cameraTargetX;
	public static int cameraTargetY;
	/**
	 * While positive, updateCamera nudges cameraTop by 4 px up or down on alternate frames.
	 */
	public static int cameraShakeFrames;
	public static Unit focusUnit;
	public static boolean cameraArrived;
	/**
	 * Ground tile size as a power of two used in shifts: 4 means 16 px, 3 means 8 px.
	 * initMapLayout picks them from the last layer's style.
	 */
	public static int tileShiftX;
	public static int tileShiftY;
	public static boolean useMapBuffer;
	/**
	 * Map cells as [layer][row][col]. On layer 0 the low 12 bits hold tile number plus one (0 is
	 * empty) and the top 4 bits a drawRegion transform; layer 1 is read by getTile for collision.
	 */
	public static short[][][] layerTiles;
	public static Image[] tileImages;
	public static byte[] tilesPerRow;
	/**
	 * Forces drawMap to repaint every visible tile into the buffer on its next call instead of
	 * only newly exposed rows and columns.
	 */
	public static boolean redrawBuffer;
	public static boolean mapLoaded;
	public static int layerCount;
	public static short[] layerRows;
	public static short[] layerCols;
	public static byte[] tileWidths;
	public static byte[] tileHeights;
	public static byte[] layerStyles;
	/**
	 * Tile cache one tile larger than the screen in each direction; drawMap writes into it with
	 * wrap-around positions and copies it to the screen in up to four pieces.
	 */
	public static Image bufferImage;
	public static Graphics bufferGraphics;
	public static int bufferImageWidth;
	public static int bufferImageHeight;
	public static int groundRows;
	public static int groundCols;
	public static int groundTileWidth;
	public static int groundTileHeight;
	public static int mapPixelWidth;
	public static int mapPixelHeight;
	public static int bufferTileRows;
	public static int bufferTileCols;
	/**
	 * Tile range currently held in bufferImage; drawMap compares it with the visible range to find
	 * which edge needs new tiles.
	 */
	public static int bufferedLeft;
	public static int bufferedRight;
	public static int bufferedTop;
	public static int bufferedBottom;
	public static int collisionRows;
	public static int collisionCols;
	public static int collisionTileWidth;
	public static int collisionTileHeight;
	public static int drawEndX;
	public static String[] stringTable;
	/**
	 * Raw bytes of the current scene, read from /c.bin by loadScene and parsed in sections by
	 * parseScene, parseEntries and loadScripts.
	 */
	public static byte[] sceneData;
	public static int sceneHeaderLength;
	public static byte[] sceneHeader;
	public static int sceneActorCount;
	public static int usedAnimationCount;
	public static short[] usedAnimationIds;
	public static int[] savedActorFlags;
	public static int[] intArrayB;
	/**
	 * Byte offset in sceneData where each scene actor's record starts, used when actors load
	 * themselves.
	 */
	public static int[] actorDataOffsets;
	/**
	 * Four shorts per scene actor in each array, copied from each actor record.
	 */
	public static short[] hitBoxOffsets;
	public static short[] hitBoxOffsetsY;
	public static int cutsceneCount;
	public static short[] cutsceneLengths;
	public static short[] cutsceneActorCounts;
	/**
	 * Per cutscene group: the actor ids it moves and one keyframe byte block per actor, 10 bytes
	 * per keyframe.
	 */
	public static short[][] cutsceneActorIds;
	public static byte[][][] cutsceneKeyframes;
	public static int cutsceneIndex;
	public static int cutsceneFrame;
	public static boolean autoPlay;
	public static boolean cutscenePaused;
	public static boolean cutsceneSkipping;
	public static Image[] spriteImages;
	public static AnimationData[] animations;
	public static int animationCount;
	public static int[] animationFlags;
	public static short[] usedImageIds;
	/**
	 * Lazily loaded images indexed by ResourcePaths id; same length as ResourcePaths.paths, so any
	 * id valid there can be passed to getImage.
	 */
	public static final Object[] imageCache;
	/**
	 * Unit pool of actorPoolSize entries. Slots below allCount are live, with scene actors first;
	 * new units are taken downward from poolTop and moved into the live range by updateWorld.
	 */
	public static Unit[] allActors;
	public static Unit[] visibleActors;
	public static int visibleCount;
	public static int allCount;
	public static int actorPoolSize;
	public static int poolTop;
	public static int pendingSpawnCount;
	/**
	 * Six-byte entries from the index of the last pack file opened; getEntrySize reads it, and
	 * several loaders set it to null after closing.
	 */
	public static byte[] packIndex;
	public static int packEntryCount;
	public static boolean soundEnabled;
	/**
	 * Key bit masks from mapKeyCode: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 and 64 the soft
	 * keys, higher bits for digits, star and hash. Held, pressed and released are derived each
	 * frame in updateInput.
	 */
	public static int keysHeld;
	public static int keysPressed;
	public static int keysReleased;
	public static int keysDoubleTapped;
	public static int lastTapKeys;
	public static int tapFrames;
	/**
	 * Key bits as changed by the latest keyPressed or keyReleased on the UI thread.
	 */
	public static int rawKeys;
	/**
	 * Ring buffer of 32 rawKeys snapshots so a press and release between two frames are both seen,
	 * one per frame.
	 */
	public static int[] keyQueue;
	public static int keyQueueTail;
	public static int keyQueueHead;
	/**
	 * Frames left before a held key counts as repeating; keyPressed sets 10, and then it repeats
	 * every third frame.
	 */
	public static int repeatDelay;
	/**
	 * Small push, set by scanEdge, that slides a unit around a blocked corner.
	 */
	public static int pushX;
	public static int pushY;
	/**
	 * Centre of the overlap of two rectangles, written by computeCenter.
	 */
	public static int hitCenterX;
	public static int hitCenterY;
	public static int speedLineFrames;
	/**
	 * Full-screen colour cycle started by startFade: one colour per frame from colorCycleColors,
	 * stopping after colorCycleRounds passes.
	 */
	public static boolean colorCycleActive;
	public static int colorCycleIndex;
	public static int colorCycleRound;
	public static int colorCycleRounds;
	public static int[] colorCycleColors;
	/**
	 * Dialog bar height: two text lines of font height plus one pixel each, plus 10 px padding;
	 * with a 16 px font that is (17)*2+10 = 44, so bottomBarY is 316.
	 */
	public static final int bottomBarHeight;
	public static final int bottomBarY;
	private static String[] messageLines;
	public static boolean messageVisible;
	private static String tipText;
	private static int tipX;
	private static int tipY;
	private static int tipWidth;
	private static int layoutPos;
	/**
	 * Dialog lines shown per page, derived from the text box height in openPrompt.
	 */
	private static int linesPerPage;
	private static int lineCount;
	private static int tipLine;
	public static Vector lineBuffer;
	public static String speakerName;
	public static int portraitImage;
	/**
	 * Typewriter reveal: revealWidth grows by 20 px per frame over the lines laid end to end, and
	 * revealEnd is the total length (lines times tipWidth).
	 */
	public static int revealEnd;
	public static int revealWidth;
	public static boolean emoteOnly;
	public static StringBuffer lineBuilder;
	public static Vector highlightBuffer;
	public static int highlightLine;
	public static int highlightX;
	/**
	 * Working state for the highlighted span being built in layoutText: line, pixel x, first and
	 * end character.
	 */
	public static int highlightStart;
	public static int highlightEnd;
	public static boolean inHighlight;
	public static boolean highlightWrapped;
	/**
	 * Finished highlight spans, each as {line, x, start, end}, turned into red entries in
	 * lineColors.
	 */
	public static int[][] highlightSpans;
	/**
	 * One colour per character of each laid-out line: 0 for normal text, 0xFF0000 for highlighted
	 * characters.
	 */
	public static int[][] lineColors;
	public static int wrappedHeight;
	/**
	 * Extra pixels between wrapped lines; wrappedHeight counts it between lines only.
	 */
	public static int lineSpacing;
	public static int noticeY;
	/**
	 * 0 keeps the notice centred for a fixed time; 1 scrolls it up from below the screen first.
	 */
	public static int noticeMode;
	public static String[] noticeLines;
	public static int noticeTimer;
	public static boolean textPanelVisible;
	/**
	 * Text panel type drawn in drawForeground: 0 notice, 1 narration with optional image.
	 */
	public static int textPanelKind;
	public static MenuItem currentTask;
	public static boolean tipVisible;
	public static int tipMode;
	public static int tipAlign;
	public static int tipFrames;
	public static boolean tipCentered;
	public static short tipDuration;
	/**
	 * Set by script command 15. Value 2 is a boss fight: every unit updates each frame, the boss
	 * bar shows and saving from the pause menu is refused.
	 */
	public static int battleMode;
	public static Unit bossUnit;
	/**
	 * Selected menu tab 0 to 4; menuTips gives the hint for each.
	 */
	public static int menuTab;
	public static boolean tabEntered;
	public static int menuWidth;
	public static int menuHeight;
	/**
	 * Centred menu origin: (360-250)>>1 = 55 across and (360-198)>>1 = 81 down.
	 */
	public static int menuX;
	public static int menuY;
	public static final String[] menuTips;
	public static int menuContentX;
	public static int menuContentY;
	public static BitmapFont numberFont;
	public static BitmapFont goldNumberFont;
	/**
	 * Rage value and its limit shown as the second HUD bar; restored to 100 on level-up.
	 */
	public static int rage;
	public static int maxRage;
	public static int coins;
	public static int playerStartLevel;
	public static int currentExp;
	public static int nextLevelExp;
	public static int shownLevel;
	/**
	 * Last values turned into text on the status panel; -1 forces the first rebuild so strings are
	 * only rebuilt when a value changes.
	 */
	public static int shownHp;
	public static int shownMaxHp;
	public static int shownRage;
	public static int shownMaxRage;
	public static int shownCoins;
	public static int shownAttack;
	public static int shownDefense;
	public static int shownWeaponStat;
	public static int shownCapStat;
	public static int shownArmorStat;
	public static String statLevelText;
	public static String statHpText;
	public static String statRageText;
	public static String coinsText;
	public static String attackText;
	public static String defenseText;
	public static String weaponStatText;
	public static String capStatText;
	public static String armorStatText;
	public static int statIconWidth;
	public static Bag playerBag;
	public static Effect menuTextBox;
	public static int shownItemIndex;
	/**
	 * Equipment slots: 0 weapon (item type 4), 1 and 2 for types 5 and 6. An Item with id -1 marks
	 * an empty slot.
	 */
	public static Item[] slots;
	/**
	 * Icon position of each slot, written by drawSlotRow as it draws.
	 */
	public static int[][] slotPositions;
	public static int slotCursor;
	public static boolean slotSelected;
	private static int skillCursor;
	private static BitmapFont skillNumberFont;
	public static Effect taskTextBox;
	public static Bag portableShopBag;
	/**
	 * Stack of Panel dialogs. All are drawn bottom to top, only the top one receives input, and
	 * handlers pop as many levels as the flow opened.
	 */
	public static Stack dialogStack;
	/**
	 * Set by setDialogOpen; while true, addExperience doubles every experience gain and purchase
	 * 11 is refused.
	 */
	public static boolean stackChanged;
	public static final String[] actionLabels;
	/**
	 * Item template ids of enhance stones; option ids 18 to 26 index it from 0.
	 */
	public static final int[] enhanceStoneIds;
	public static final int[] washStoneIds;
	public static boolean upgradeFromSlot;
	public static boolean enhancing;
	/**
	 * Which confirmation option 12 performs: 0 discard, 1 enhance, 2 wash, 3 sell, 4 appraisal.
	 */
	public static int confirmAction;
	/**
	 * Appraisal tier 0 to 2, the rolled result and the four possible item template ids for that
	 * tier.
	 */
	public static int appraisalTier;
	public static int appraisalResult;
	public static int[] appraisalItems;
	public static boolean shopOpen;
	public static boolean buyTabSelected;
	public static Bag shopStock;
	public static Bag focusedShopBag;
	public static final String[] shopTabs;
	/**
	 * Labels and units behind choice options 14 to 17 opened by showChoice.
	 */
	public static String[] choiceLabels;
	public static Unit[] choiceUnits;
	public int hudLevel;
	public String hudLevelText;
	public static Unit spiritIcon;
	public Unit enemy;
	public static int stageLevel;
	/**
	 * Skill index shown in each HUD slot; slot 2 is skipped by drawCooldownIcons.
	 */
	public static final int[] skillBarOrder;
	/**
	 * Per skill gauge; values above 0 on entries 3 and 4 make initGame attach the companion units
	 * and drawStatusBars show the spirit icon.
	 */
	public static short[] skillGauges;
	/**
	 * SkillInfo matching each skill's current level, refreshed by updateSkills.
	 */
	public static SkillInfo[] skills;
	public static int[] skillLevels;
	public static int[] skillExp;
	public static int[] skillCooldowns;
	public static Unit[] skillReadySprites;
	public static boolean[] skillReadyFlash;
	public static MenuItem trackedTask;
	public static Unit taskTargetUnit;
	public static Unit taskPointer;
	public int menuCursor;
	public int[] menuEntries;
	public int homeFadeAlpha;
	public int homeShakeFrames;
	private String[] screenLines;
	public Dialog infoDialog;
	public String[] dialogLines;
	public int returnState;
	/**
	 * Integer save layout: 22 header fields, then 3 slots of 4 ints, then 4 ints per bag item,
	 * then the script variables.
	 */
	public static int[] saveRecord;
	public static int saveHeaderSize;
	public static PersistentData saveData;
	/**
	 * Set to 1 after purchase 5 succeeds; checkPurchase refuses that purchase again while it is 1.
	 */
	public static int purchasedFlag;
	public static String[] slotNames;
	public static int slotIndex;
	public static final String[] saveMenuLabels;
	public int pauseMenuHeight;
	/**
	 * Requested track and loop count; updateMusic applies them when musicChanged is set.
	 * stageMusicId is the world track set by script command 16.
	 */
	public static int musicId;
	public static int musicLoopCount;
	public static int stageMusicId;
	public static boolean musicChanged;
	/**
	 * Narration panel state: text, read position, pixel width, page line counts and how many lines
	 * of the page are revealed so far.
	 */
	private static String[] cgLines;
	private static int cgTextPos;
	public static Vector cgLineBuffer;
	private static String cgText;
	private static int cgTextWidth;
	private static int cgLinesLeft;
	private static int cgLinesPerPage;
	private static int cgRevealedLines;
	private static int cgRevealTicks;
	public static int cgType;
	/**
	 * Hit counter shown while above 1; comboTimer counts down 100 frames and resets the count when
	 * it runs out.
	 */
	public static int comboCount;
	public static String comboText;
	public static int comboTimer;
	public static IntroScene introScene;
	/**
	 * Purchase service object, created in the constructor with this canvas as listener.
	 */
	public static Bank bank;
	/**
	 * Result of the last script purchase: promoDone marks it finished and promoShown whether it
	 * succeeded. Script command 33 polls them.
	 */
	public static boolean promoShown;
	public static boolean promoDone;
	public static Item[] promoItems;
	/**
	 * Coin amount granted by purchase 10; checkPurchase sets it to 20000.
	 */
	public static int promoIndex;
	private Image[] promoImages=new Image[4];
	private String[] promoTexts;
	private String[] promoUrls=new String[4];
	private int[] firstPagePromos;
	private int promoPage;
	public static final String[] promoGames;
	public static final int[] promoImageIds;

	static{
		// Font-derived sizes must be set here because the final fields below depend on the font
		// created in the field initialiser.
		engCharHeight=font.getHeight();
		newGame=true;
		spawnX=-1;
		spawnY=-1;
		spawnFacing=-1;
		taskRef=new NumberParser();
		// Capacity for the per-frame list of processed units; updateWorld writes one entry per
		// processed unit without a bound check.
		updatedActors=new Unit[300];
		scriptVariables=new short[200];
		// -1 script and command indexes mean no script is running.
		scriptIndex=-1;
		commandIndex=-1;
		scriptRunning=false;
		pendingScripts=new Vector();
		// transitionDone starts true so a script's first transition wait does not block before any
		// transition starts.
		transitionDone=true;
		transitionMode=-1;
		shakeMode=-1;
		shakeRepeats=0;
		//画面震动的偏移序列
		shakeOffsetsLarge=new byte[]{10,-8,5,-5,2,-2};
		shakeOffsetsSmall=new byte[]{4,-3,2,-1};
		hasMapBounds=false;
		boundsRect=new short[4];
		useMapBuffer=true;
		// Sized from ResourcePaths.paths, so getImage and releaseImage accept exactly the ids
		// defined there.
		imageCache=new Object[ResourcePaths.paths.length];
		// The unit pool holds 240 units; allocActor refuses pooled spawns two short of that.
		actorPoolSize=240;
		keyQueue=new int[32];
		// Two text lines plus padding; bottomBarY places the bar flush with the bottom of the 360
		// px screen.
		bottomBarHeight=(font.getHeight()+1)*2+10;
		bottomBarY=height-bottomBarHeight;
		lineBuffer=new Vector();
		lineBuilder=new StringBuffer();
		highlightBuffer=new Vector();
		lineSpacing=1;
		menuWidth=250;
		menuHeight=198;
		// Arithmetic binds before the shift, so this is (360-250)>>1 = 55.
		menuX=width-menuWidth>>1;
		menuY=height-menuHeight>>1;
		menuTips=new String[]{"","可整理装备和物品。","可查看技能详细信息。","","随身商店可购买物品。"};
		menuContentX=menuX+3;
		menuContentY=menuY+3;
		rage=100;
		maxRage=100;
		coins=0;
		shownLevel=-1;
		shownHp=-1;
		shownMaxHp=-1;
		shownRage=-1;
		shownMaxRage=-1;
		shownCoins=-1;
		shownAttack=-1;
		shownDefense=-1;
		shownWeaponStat=-1;
		shownCapStat=-1;
		shownArmorStat=-1;
		// Three empty equipment items so slot code never meets null before the first game starts.
		slots=new Item[3];
		slots[0]=new Item();
		slots[1]=new Item();
		slots[2]=new Item();
		slotPositions=new int[3][2];
		taskTextBox=new Effect();
		dialogStack=new Stack();
		actionLabels=new String[]{"使用","丢弃","取消","强化","洗点","装备","卖出","是","否",
				"初级(500金)","中级(1000金)","高级(2000金)"};
		enhanceStoneIds=new int[]{2,3,4,5,6,7,8,9,10,11,12};
		washStoneIds=new int[]{13,14,15,16};
		appraisalItems=new int[4];
		shopTabs=new String[]{"购买","卖出"};
		skillBarOrder=new int[]{0,1,4,2,3};
		skillGauges=new short[5];
		skills=new SkillInfo[5];
		skillLevels=new int[5];
		skillExp=new int[5];
		skillCooldowns=new int[5];
		skillReadySprites=new Unit[5];
		skillReadyFlash=new boolean[5];
		// Number of header ints before the equipment block in the save record.
		saveHeaderSize=22;
		saveMenuLabels=new String[]{"进入游戏","删除存档","是","否"};
		cgLineBuffer=new Vector();
		introScene=new IntroScene();
		promoGames=new String[]{"开心MM聚会台球","反恐24小时","征途-天子传奇","反恐精英-装甲核心"};
		promoImageIds=new int[]{19,17,18,21};
	}
	private static boolean drawGameOver(Graphics g){
		// Returns true while the game-over screen is showing so paint skips the normal frame.
		if(gameOver){
			drawBackground(g);
			g.setColor(0x7E3D5D);
			g.drawString("游戏结束",180,180,Graphics.BOTTOM|Graphics.HCENTER);
			// After a bit over 40 frames, leaves the scene: dialogs are cleared and resetState
			// releases map, units and scripts before the home menu loads.
			if(gameOverFrames++>40){
				gameOver=false;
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
	/**
	 * Starts a load into state 49 with flags 7. Since screenState is still 0, cleanUpState finds
	 * nothing to do. The main loop thread starts last, after the purchase service exists.
	 */
	public GameCanvas(Main main){
		game=main;
		enterState(49,7,null);
		this.setFullScreenMode(true);
		GameCanvas.resetScriptVariables();
		// The canvas is passed as listener so purchase results arrive in onStateChanged.
		bank=new Bank(main,this,"ARPGSMS",width,height);
		new Thread(this).start();
	}
	private static void resetScriptVariables(){
		scriptVariables[0]=1;
		scriptVariables[1]=1;
		scriptVariables[2]=0;
		for(int i=3;i<scriptVariables.length;++i){
			scriptVariables[i]=0;
		}
	}
	/**
	 * Runs on the loop thread while the loading screen shows, for the state being entered, so
	 * resources are loaded before that state's first paint.
	 */
	private void prepareState(int state){
		switch(state){
			case 1:
				getImage(22);
				getImage(3);
				return;
			case 5:
				dialogLines = new String[]{"","游戏名称：三国奇侠之赵云传\r\n发行商：星河工作室\r\n客服电话：000-12345678\r\n客服信箱：service@publisher.example"};
				this.infoDialog = new Dialog();
				// The height rounds the 315 px area down to whole lines of font height plus 2,
				// plus 4 px; with a 16 px font, 315/18 = 17 lines, 17*18+4 = 310.
				this.infoDialog.setup(8, 20, 344, 315 / (font.getHeight() + 2) * (font.getHeight() + 2) + 4, font, dialogLines[1], 0x7E3D5D, true, true);
				break;
			case 6:
				// Info page 6 shows the first text from TextLoader.loadTexts.
				dialogLines = TextLoader.loadTexts();
				this.infoDialog= new Dialog();
				this.infoDialog.setup(8,20,344,315/(font.getHeight()+2)*(font.getHeight()+2)+4,font,dialogLines[0],0x7E3D5D,true,true);
				return;
			case 10:
				// Entering the world runs the full scene setup in initGame.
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
				// These images and both number fonts are loaded once at startup and used across
				// screens.
				getImage(38);
				numberFont=new BitmapFont(41,BitmapFont.charsets[0]);
				goldNumberFont=new BitmapFont(43,BitmapFont.charsets[1]);
				// With preloadAnimations every animation and its images load here once; otherwise
				// initGame loads only what each scene lists.
				if(Settings.preloadAnimations){
					GameCanvas.preloadImages();
					GameCanvas.loadAllAnimations();
					GameCanvas.prepareAnimations(animations);
					return;
				}
				break;
			case 50:
				GameCanvas.introScene.load();
				loadSaveNames();
				return;
			case 99:
				initPromoData();
				return;
			default:
				break;
		}
	}
	/**
	 * Runs during loading, before prepareState, for the state being left, when flag 2 is set.
	 */
	private void cleanUpState(int state){
		switch(state){
			case 1:
				releaseImage(22);
				releaseImage(3);
				return;
			case 10:
				// Leaving the world releases scene, map, units and scripts.
				resetState();
				break;
			case 13:
				return;
			case 14:
				return;
			case 45:
				freeHomeImages();
				// Leaving the home menu also stops its music.
				AudioManager.stopMusic();
				return;
			default:
				break;
		}
	}
	private void initGame(){//开始游戏
		// Tables, unit pool, bag and strings must exist first: later steps copy item templates,
		// fill the pool from scene data and look up task entries.
		initTables();
		initActors();//角色池
		initEquipMenu();//背包面板
		initStrings();
		GameCanvas.setEquipSlot(0,new Item());
		GameCanvas.setEquipSlot(1,new Item());
		GameCanvas.setEquipSlot(2,new Item());
		UnitInfo.load("/Enemy.bin");//加载怪物信息
		SkillInfo.load("/Skill.bin");
		Catalog.load("/Fee.bin");
		Catalog entry=Catalog.entries[11];
		// Catalog entry 11 already bought turns on the doubled-experience flag again for this
		// session.
		if(bank.isPurchased(entry.index+1,entry.msgCount)){
			this.setDialogOpen(true);
		}

		gameOver=false;
		GameCanvas.resetScriptVariables();
		for(int i=0;i<skillGauges.length;++i){
			skillGauges[i]=0;
		}
		
		// A new game starts on map 0 at level 0 with no coins; a continued game takes its map from
		// save field 16 in saveData.
		if(newGame){
			mapId=0;
			spawnX=-1;
			spawnY=-1;
			playerStartLevel=0;
			currentExp=0;
			nextLevelExp=0;
			stageLevel=0;
			purchasedFlag=0;
			coins=0;
			GameCanvas.rage=100;
			resetSkillsAndTask();
		}else{			
			resetSkillsAndTask();
			mapId=GameCanvas.saveData.toIntArray()[16];
		}
		//读取存档
		if(GameCanvas.restoreProgress){
			if(reloadSaveRecord){
				GameCanvas.saveData.load();
				spawnX=-1;
				spawnY=-1;
			}
			// When restoring, the stage value comes from save field 17.
			stageLevel=GameCanvas.saveData.toIntArray()[17];
		}
		// All cached images are dropped so the new scene reloads only what it uses.
		clearImageCache();
		loadScene(mapId);
		// Scene data holds its sections in order: actors (parseScene), cutscenes (parseEntries),
		// then scripts, each parser returning the offset where the next starts.
		loadScripts(parseEntries(parseScene()));

		if(!Settings.preloadAnimations){
			// Without preloading, each animation listed by the scene loads now, followed by all
			// images those animations use in one pass over /ai.bin.
			for(int i=0;i<usedAnimationIds.length;++i){
				getAnimation(usedAnimationIds[i]);
			}
			collectAnimImageIds(usedAnimationIds);
			loadAnimImages(usedImageIds);
		}
		// Map entry mapId of /p0.bin, then derived sizes, buffer and tiles.
		loadMap(0,mapId);
		initMapLayout();
		visibleCount=0;
		allCount=0;
		// Per scene actor override slots, all reset to -1 before the actors load.
		savedActorFlags=new int[sceneActorCount];
		intArrayB=new int[sceneActorCount];
		for(int i=0;i<sceneActorCount;++i){
			savedActorFlags[i]=-1;
			intArrayB[i]=0;
		}
		// Each scene actor loads its own record; visible ones go straight into visibleActors so
		// the first frame can draw before any update.
		for(int i=0;i<sceneActorCount;++i){
			allActors[i].load(i);
			allActors[i].initType();
			if(savedActorFlags[i]!=-1&&allActors[i].type!=2){
				allActors[i].flags=savedActorFlags[i];
				allActors[i].offsetX=savedActorXs[i];
				allActors[i].offsetY=savedActorYs[i];
				allActors[i].heightOffset=0;
			}
			collectActor(i);
			allCount++;
		}
		// A spawn point from a map change overrides the player's scene position.
		if(spawnX!=-1&&spawnY!=-1){
			Unit.player.offsetX=spawnX;
			Unit.player.offsetY=spawnY;
			Unit.player.heightOffset=0;
		}
		// Snaps the camera to the player so the first frame needs no scrolling.
		GameCanvas.setFollowTarget(Unit.player,true);
		if(restoreProgress){
			// Restoring overwrites player stats, inventory, task and script variables from the
			// record; with reloadSaveRecord it is read from storage, otherwise the in-memory
			// record written at the map change is used.
			readSaveData(reloadSaveRecord,true);
		}
	
		if(newGame){
			// New games start at level 1 with level-1 skills and cleared gauges.
			Unit.player.level=1;
			Unit.player.refreshStats();
			updateSkills(skillLevels);
			updateNextLevelExp();
			Unit.resetPlayer();
			for(int i=0;i<skillGauges.length;++i){
				skillGauges[i]=0;
			}
		}else{
			Unit.player.refreshStats();
			updateSkills(skillLevels);
			updateNextLevelExp();
		}
		// The weapon image follows slot 0, with image 17 when the slot is empty (id -1).
		Unit.player.setWeaponImage(slots[0].id!=-1?slots[0].iconIndex:17);
	
		if(!Settings.preloadAnimations){
			GameCanvas.preloadImages();
			GameCanvas.preloadEffectAnimations();
		}
		// Unpooled unit used only to draw the HUD spirit icon.
		spiritIcon=allocActor(16,8,false);
	
		boolean hasSpirit=skillGauges[4]>0;
		boolean hasShield=skillGauges[3]>0;
		Unit pet;
		// Companions come back from the gauges: gauge 3 attaches a type-20 unit at child slot 1,
		// gauge 4 a type-6 unit at child slot 0, each only when that child slot is empty.
		if(hasShield&&Unit.player.childSlots[1]==null){
			pet=createActor(20,0);
			if(pet!=null){
				pet.initType();
				Unit.player.attachChild(pet,1);
			}
		}
		if(hasSpirit&&Unit.player.childSlots[0]==null){
			pet=createActor(6,0);
			if(pet!=null){
				pet.initType();
				Unit.player.attachChild(pet,0);
			}
		}
		this.hudLevel=-1;
		this.hudLevelText=null;

		// Both flags are consumed so later screen loads do not restore again.
		newGame=false;
		restoreProgress=false;
	}
	private static void preloadEffectAnimations(){
		// Allocating throwaway unpooled units forces each type's animation and images into memory
		// now, so later spawns of these effects do not load from storage during play.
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
	private static void preloadImages(){
		// Loads HUD, effect and menu images during loading; getImage logs a debug message for
		// images first used outside loading.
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
	public static void releasePortraits(){
		GameCanvas.releaseImage(27);
		GameCanvas.releaseImage(29);
		GameCanvas.releaseImage(30);
		GameCanvas.releaseImage(31);
		GameCanvas.releaseImage(32);
		GameCanvas.releaseImage(39);
	}
	public static void loadPortraits(){
		GameCanvas.getImage(27);
		GameCanvas.getImage(29);
		GameCanvas.getImage(30);
		GameCanvas.getImage(31);
		GameCanvas.getImage(32);
		GameCanvas.getImage(39);
	}
	private static void resetState(){
		// Clears everything tied to the current scene; dialogs and the game-over flag are handled
		// by callers.
		autoPlay=false;
		spiritIcon=null;
		GameCanvas.getInstance().enemy=null;
		GameCanvas.resetCamera();
		GameCanvas.clearScene();
		GameCanvas.clearEntries();
		// With preloading the animation set is kept for the whole session.
		if(!Settings.preloadAnimations){
			GameCanvas.clearAnimations();
		}
		GameCanvas.resetActors();
		GameCanvas.clearMapData();
		GameCanvas.releaseMap();
		GameCanvas.clearInput();
		hasMapBounds=false;
		slotNames=null;
		battleMode=0;
		bossUnit=null;
		trackedTask=null;
		taskTargetUnit=null;
		taskPointer=null;
		stopScript();
		messageVisible=false;
		Unit.allPaused=false;
		for(int i=0;i<skillReadySprites.length;++i){
			skillReadySprites[i]=null;
		}
	}
	private static void initTables(){//物品与任务表
		loadGoods();
		loadTasks();
	}
	private static void initStrings(){//读取全部文本
		stringTable=null;
		// /s.bin holds an unsigned short count followed by that many UTF strings. On a read error
		// stringTable stays null and loadString falls back to reading the file per lookup.
		DataInputStream dis=openResource("/s.bin");
		try{
			String[] strings=new String[dis.readUnsignedShort()];
			for(int i=0;i<strings.length;++i){
				strings[i]=dis.readUTF();
			}
			stringTable=strings;
		}catch(Exception e){
			logError("s");
		}finally{
			try{
				dis.close();
			}catch(IOException e){
			}
		}
	}
	private static void resetSkillsAndTask(){//技能与任务重置
		resetSkills();
		currentTask=null;
	}
	private static void clearImageCache(){
		// Entries set to null are reloaded on the next getImage call.
		for(int i=0;i<imageCache.length;++i){
			imageCache[i]=null;
		}
	}
	public static void finishLoading(){
		// Lets other code mark the current load as done.
		getInstance().loadFinished=true;
	}
    public final void paint(Graphics g) {
        // Only portrait screens up to 360 pixels wide (except 320) are supported
        if (getWidth() > width || getWidth() == 320) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            g.drawString("本游戏不支持横屏操作", getWidth() >> 1, getHeight() >> 1, 33);
            return;
        }

        // Music and the frame counter update on every paint, including while loading or paused.
        updateMusic();
        // frameCounter drives blinking effects such as the combo label, the loading icon bob and
        // the task pointer.
        frameCounter++;
        g.setFont(font);

        // While a load is pending only the loading bar is drawn; the loop thread finishes the
        // load.
        if (loading) {
            drawLoadingBar(g);
            return;
        }

        if (pauseScreenShown) {
            fillScreen(g, 0);
            g.setColor(16777215);
            g.drawString("暂停", width - g.getFont().stringWidth("暂停") >> 1, 180, 20);
            drawRightSoftKey(g);
            return;
        }

        // Each case both draws and handles input for its screen, so a state's input only counts
        // when its frame is painted.
        switch (screenState) {
            case 1:
                drawSplash(g);
                break;
            case 2:
                fillScreen(g, 0);
                drawSoundPrompt(g);
                drawLeftSoftKey(g);
                drawRightSoftKey(g);
                // Left soft key (32) turns sound on, right (64) off; both continue to the intro.
                if (isHeld(32)) {
                    startIntro();
                    soundEnabled = true;
                    break;
                }
                if (isHeld(64)) {
                    startIntro();
                    soundEnabled = false;
                    break;
                }
                break;
            case 5:
                drawInfoPage(g);
                // The info dialog is drawn before its update, so input shows on the following
                // frame.
                infoDialog.update();
                break;
            case 6:
                drawInfoPage(g);
                infoDialog.update();
                break;
            case 10:
                if (drawGameOver(g)) return;
                // The top dialog takes the frame's input; while one is open the world, units and
                // combo timer freeze but are still drawn.
                if (!updateTopDialog()) {
                    updateWorld();
                    decrementCombo();
                }
                drawWorld(g);
                drawStatusBars(g);
                drawEnemyBar(g);
                drawBossBar(g);
                drawCombo(g);
                drawTargetPointer(g);
                drawLeftSoftKeyAlt(g);
                drawRightSoftKeyAlt(g);
                // The soft keys open the menu or pause only when no cutscene or dialog is running
                // and the player lacks unit flag 8.
                if (!autoPlay && !messageVisible) {
                    if (isPressed(32)) {
                        if (!Unit.player.hasFlag(8)) openMenu();
                    } else if (isPressed(64) && !Unit.player.hasFlag(8)) {
                        enterPauseMenu(0);
                    }
                }
                drawForeground(g);
                drawDialogs(g);
                break;
            case 13: break;
            case 14: break;
            case 41:
                if (drawGameOver(g)) return;
                drawWorld(g);
                // The world is drawn frozen behind the menu; only the menu updates.
                updateMenu();
                drawMenu(g);
                // Panels change the clip, so it is reset before the soft keys.
                g.setClip(0, 0, width, height);
                drawLeftSoftKey(g);
                drawRightSoftKey(g);
                drawForeground(g);
                break;
            case 42:
                if (drawGameOver(g)) return;
                drawWorld(g);
                drawDialogs(g);
                // Appraisal runs entirely in dialogs; once the stack is empty, play returns to the
                // world.
                returnToMain();
                g.setClip(0, 0, width, height);
                drawLeftSoftKey(g);
                drawRightSoftKey(g);
                drawForeground(g);
                break;
            case 43:
                if (drawGameOver(g)) return;
                drawWorld(g);
                drawShopScreen(g);
                updateShopScreen();
                drawForeground(g);
                break;
            case 44:
                if (drawGameOver(g)) return;
                drawWorld(g);
                drawDialogs(g);
                returnToMain();
                drawForeground(g);
                break;
            case 45:
                drawHomeMenu(g);
                g.drawImage(getImage(58), width, height, 40);
                drawDialogLayer(g);
                // Home menu input is taken only when no dialog is open.
                if (!updateTopDialog()) { updateHomeMenu(); return; }
                break;
            case 46:
                drawSoundSetting(g);
                updateSoundSetting();
                break;
            case 47:
                drawDialogLayer(g);
                updateTopDialog();
                break;
            case 48:
                drawWorld(g);
                drawPauseMenu(g);
                drawDialogLayer(g);
                if (!updateTopDialog()) updatePauseMenu();
                g.setClip(0, 0, width, height);
                drawLeftSoftKey(g);
                drawRightSoftKey(g);
                drawForeground(g);
                break;
            case 49:
                // Initial state: loads the splash with flags 6 (no bar) right after the startup
                // load.
                enterState(1, 6, null);
                break;
            case 50:
                introScene.render(g);
                introScene.tryFinish();
                break;
            case 51:
                drawPause(g);
                // System pause: waits for the right soft key to return to the saved state.
                resumeFromPause();
                break;
            case 52:
                drawLabels(g);
                updateLabels();
                break;
            default:
                break;
        }
    }

    private void drawForeground(Graphics g) {
        // Drawn after world and menus so transitions, tips, dialogs and flashes cover them.
        if (transitionRunning) updateTransition();
        drawTransition(g);

        // Only one text overlay shows at a time, in this order: tip, then dialog, then text panel.
        if (tipVisible) {
            drawTip(g);
            updateTip();
        } else if (messageVisible) {
            // An emote-only dialog keeps messageVisible set but draws and updates no text box.
            if (!emoteOnly) {
                drawDialog(g);
                updateDialog();
            }
        } else if (textPanelVisible) {
            switch (textPanelKind) {
                case 0:
                    updateNotice(); drawNotice(g); break;
                case 1:
                    drawNarration(g); updateTextScroll(); break;
                default:
                    break;
            }
        }

        if (flashing) drawFlash(g);
    }

    private static void collectVisibleActors() {
        // Same filter as collectActor: skips free slots, units for which hasFlag(80) holds, units
        // without animation and animations with flag bit 1.
        visibleCount = 0;
        for (int i = 0; i < updatedActorCount; ++i) {
            Unit unit = updatedActors[i];
            if (unit.unitIndex <= -1 || unit.hasFlag(80) || unit.animationData == null
                    || (unit.animationData.flags & 1) != 0)
                continue;
            visibleActors[visibleCount++] = unit;
        }
    }

    private static void updateWorld() {
        // The per-frame update list is rebuilt from scratch.
        updatedActorCount = 0;
        // Move newly spawned units into the live part of the unit table
        if (pendingSpawnCount > 0) {
            // Pending units sit at [poolTop, poolTop+pendingSpawnCount). Each is swapped into slot
            // allCount+i and the displaced free unit reset at the top; e.g. allCount 10, poolTop
            // 238: slots 238 and 239 move to 10 and 11 and poolTop returns to 240.
            for (int i = 0; i < pendingSpawnCount; ++i) {
                int slot = i + allCount;
                swapActors(allActors, slot, poolTop);
                allActors[slot].unitIndex = slot;
                allActors[poolTop].reset();
                ++poolTop;
            }
            allCount += pendingSpawnCount;
            pendingSpawnCount = 0;
        }
        // In a boss fight every unit updates even when off screen.
        boolean updateAll = battleMode == 2;
        for (int i = 0; i < allCount; ++i) {
            Unit unit = allActors[i];
            // A unit updates when it is active, on screen or a logic unit. Children act only
            // through their parent, so they move after it in the same frame.
            if (updateAll || unit.active || !unit.isOffScreen() || unit.isLogicUnit()) {
                if (unit.canAct()) {
                    if (unit.parentUnit == null) unit.act();
                    if (unit.childCount > 0) {
                        for (int j = 0; j < unit.childSlots.length; ++j) {
                            if (unit.childSlots[j] != null) {
                                unit.childSlots[j].act();
                            }
                        }
                    }
                }
                // Units are listed even when canAct fails, so they can still be drawn.
                updatedActors[updatedActorCount++] = unit;
            }
        }
        // Units flagged 64 are removed after the update pass, not during it, so the loop above
        // never sees slots shift.
        for (int i = 0; i < allCount; ++i) {
            Unit unit = allActors[i];
            if (unit.hasFlag(64)) {
                removeActor(unit.unitIndex);
            }
        }
        collectVisibleActors();
        if (visibleCount > 0) {
            // Back-to-front order for drawing.
            sortByDepth(visibleActors, 0, visibleCount - 1);
        }
        // The camera follows after units move so it tracks this frame's positions; shake and fade
        // then advance for the coming draw.
        updateCamera(false);
        updateShake();
        updateFade();
    }

    private static void drawWorld(Graphics g) {
        drawMap(g);
        // Units draw in depth order, lowest y plus height offset first.
        for (int i = 0; i < visibleCount; ++i) {
            visibleActors[i].paint(g);
        }
        // Image 6 overlays the whole world view at the top-left.
        g.drawImage(getImage(6), 0, 0, 20);
        drawFadeLayer(g);
    }

    private void drawSplash(Graphics g) {
        // tick is reset by enterState; 60 frames at about 50 ms each is roughly 3 seconds before
        // moving to the sound prompt.
        ++tick;
        if (tick > 60) {
            enterState(2, 6, null);
            return;
        }
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        // First half shows image 22 on a coloured fill, second half image 3 on white, both centred
        // (anchor 3).
        if (tick < 30) {
            fillScreen(g, 16748800);
            g.fillRect(0, 0, width, height);
            g.drawImage(getImage(22), 180, 180, 3);
        } else {
            fillScreen(g, 16777215);
            g.drawImage(getImage(3), 180, 180, 3);
        }
    }

    public final void run() {
        // While loading, finishLoad is called again at once without repainting or waiting;
        // otherwise each pass repaints, waits for the paint to finish and pauses 50 ms.
        while (!exitRequested) {
            updateInput();
            if (loading) {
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
        // Spins with Thread.yield until the time has passed instead of sleeping.
        long start = System.currentTimeMillis();
        while (true) {
            Thread.yield();
            if (System.currentTimeMillis() - start >= millis) return;
        }
    }

    // Runs one script command; cmd[0] is the opcode, the rest are its arguments
    private static void executeCommand(short[] cmd) {
        // Most waiting commands follow one pattern: with commandPending set they start their
        // effect and clear it, and on later calls they return until their condition holds, then
        // break to the advanceScript at the end.
        switch (cmd[0]) {
            case 5:
                // Dialog: cmd[1] speaker name string, cmd[2] text string, cmd[3] portrait choice,
                // cmd[4] emote or -1, cmd[5] speaker actor id, cmd[6] 0 for emote only. All units
                // pause until the dialog closes.
                if (commandPending) {
                    comboCount = 0;
                    Unit.pauseAll();
                    commandPending = false;
                    emoteOnly = false;
                    int portrait = -1;
                    // Portrait codes 1 to 6 map to images 32, 29, 27, 39, 31 and 30, all loaded by
                    // loadPortraits; other codes show no portrait.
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
                            emoteOnly = true;
                        } else {
                            emoteOnly = false;
                        }
                        // Any previous balloon of the speaker is ended before a new type-44 unit
                        // is placed 45 px above the speaker.
                        Unit speaker = findActor(cmd[5]);
                        if (speaker.emote != null) {
                            speaker.emote.die();
                        }
                        speaker.emote = createActor(44, 0);
                        if (speaker.emote != null) {
                            speaker.emote.setFlag(16, false);
                            speaker.emote.reset();
                            speaker.emote.offsetX = speaker.offsetX;
                            speaker.emote.offsetY = speaker.offsetY - 45;
                            // Emote code 0 selects balloon state 10 and codes 1 to 10 select
                            // states 0 to 9.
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
                    // Emote only: messageVisible is set with no text, so nothing is laid out.
                    if (emoteOnly) {
                        messageVisible = true;
                        return;
                    }
                    showPrompt(loadString(cmd[1]), loadString(cmd[2]), portrait);
                    return;
                }
                // Later calls wait for the dialog to close, then resume the script and unpause all
                // units.
                if (!messageVisible) {
                    advanceScript();
                    Unit.allPaused = false;
                    return;
                }
                return;
            case 6:
                if (commandPending) {
                    commandPending = false;
                    // Tip at alignment cmd[2]; the script waits until the tip hides itself.
                    showTip(loadString(cmd[1]), 330, 0, cmd[2], false);
                    return;
                }
                if (!tipVisible) {
                    break;
                }
                return;
            case 7:
                if (commandPending) {
                    commandPending = false;
                    comboCount = 0;
                    // With an image code (not 0 or -1) the text shows as narration under that
                    // image, with the text height reduced by the image height; otherwise it is a
                    // notice in mode cmd[3].
                    if (cmd[1] != 0 && cmd[1] != -1) {
                        Image image = getCgImage(cmd[1]);
                        showMessageText(loadString(cmd[2]), 310, 290 - (image == null ? 0 : image.getHeight()), cmd[1]);
                        return;
                    }
                    showNotice(cmd[3], loadString(cmd[2]));
                    return;
                }
                if (!textPanelVisible) {
                    break;
                }
                return;
            case 8:
                {
                    Unit unit = findActor(cmd[1]);
                    // Argument value 0 sets flags 8 and 16; value 1 sets flag 128. The command
                    // continues at once.
                    unit.setFlag(8, cmd[2] == 0);
                    unit.setFlag(16, cmd[3] == 0);
                    unit.setFlag(128, cmd[4] == 1);
                    break;
                }
            case 9:
                if (commandPending) {
                    // Starts transition mode cmd[1] and waits until it reports done.
                    startTransition(cmd[1]);
                    commandPending = false;
                    return;
                }
                if (transitionDone) {
                    break;
                }
                return;
            case 10:
                // cmd[1] 0 starts shake type 0 with cmd[2] repeats and waits for shakeDone; 1
                // cycles white and a skipped step for cmd[2] rounds and waits until the cycle
                // ends.
                switch (cmd[1]) {
                    case 0:
                        if (commandPending) {
                            startShake(0, cmd[2], true);
                            commandPending = false;
                            return;
                        }
                        if (shakeDone) {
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
                        if (!colorCycleActive) {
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
                    // Starts task cmd[1] and continues on the same call.
                    startTask(cmd[1]);
                    break;
                }
                return;
            case 12:
                finishTask();
                break;
            case 13:
                {
                    // Points the task arrow at actor cmd[2] when task cmd[1] is the current task;
                    // the arrow unit exists only while that task is in progress and tracked.
                    MenuItem task = tasks[cmd[1]];
                    if (currentTask != null && task.code == currentTask.code) {
                        trackedTask = task;
                        taskTargetUnit = findActor(cmd[2]);
                    }
                    if (trackedTask != null && currentTask != null && trackedTask.code == currentTask.code
                            && currentTask.inProgress && taskTargetUnit != null) {
                        taskPointer = allocActor(47, 0, false);
                    } else {
                        taskPointer = null;
                    }
                    advanceScript();
                    return;
                }
            case 15:
                // Battle mode 2 also records actor cmd[2] as the boss whose bar is drawn.
                switch (cmd[1]) {
                    case 0:
                        battleMode = 0;
                        break;
                    case 1:
                        battleMode = 1;
                        break;
                    case 2:
                        battleMode = 2;
                        bossUnit = findActor(cmd[2]);
                        break;
                    case 3:
                        battleMode = 3;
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
                    // cmd[1] becomes the stage track when cmd[2] is 0; otherwise the music just
                    // stops. updateMusic applies the change on the next paint.
                    if (cmd[2] == 0) {
                        musicId = music;
                        musicLoopCount = -1;
                        stageMusicId = music;
                        musicChanged = true;
                    }
                    advanceScript();
                    return;
                }
            case 19:
                {
                    short itemId = cmd[1];
                    // cmd[2] 0 does nothing, 1 gives cmd[3] of template cmd[1] with a tip and
                    // waits for the tip, 2 removes that template from the bag.
                    switch (cmd[2]) {
                        case 0:
                            advanceScript();
                            return;
                        case 1:
                            if (commandPending) {
                                commandPending = false;
                                Item item = itemTemplates[itemId].copy();
                                // Item 35 is money and goes straight to the purse
                                if (item.id == 35) {
                                    // Money is added straight to coins and never enters the bag.
                                    coins += cmd[3];
                                    showTip("获得:金钱x" + cmd[3], 330, 0, 2, true);
                                    return;
                                }
                                item.count = cmd[3];
                                // Template 17 is only given while the bag holds fewer than 9;
                                // otherwise nothing happens, no tip shows, and the next call
                                // advances because no tip is visible.
                                if (item.id == 17) {
                                    if (playerBag.countOf(17) < 9) {
                                        if (playerBag.addFails(item)) {
                                            showTip("物品栏已满。", 330, 0, 2, true);
                                            return;
                                        }
                                        showTip("获得：" + item.name + "x" + cmd[3], 330, 0, 2, true);
                                        return;
                                    }
                                    return;
                                }
                                if (playerBag.addFails(item)) {
                                    showTip("物品栏已满。", 330, 0, 2, true);
                                    return;
                                }
                                showTip("获得：" + item.name + "x" + cmd[3], 330, 0, 2, true);
                                return;
                            }
                            if (!tipVisible) {
                                advanceScript();
                                return;
                            }
                            return;
                        case 2:
                            {
                                playerBag.removeItem(itemId);
                                advanceScript();
                                return;
                            }
                        default:
                            return;
                    }
                }
            case 20:
                // Adds cmd[1] to the stage value that is saved in field 17.
                stageLevel += cmd[1];
                break;
            case 21:
                {
                    Unit unit = findActor(cmd[1]);
                    // Moves actor cmd[1] to (cmd[2], cmd[3]) and places its children at the same
                    // point.
                    unit.offsetX = cmd[2];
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
                // Map change: the state goes into the in-memory save record without storage write,
                // the script stops, and the world reloads with restoreProgress so initGame
                // restores from that record at spawn point (cmd[2], cmd[3]).
                mapId = cmd[1];
                writeSaveData(false);
                stopScript();
                newGame = false;
                restoreProgress = true;
                reloadSaveRecord = false;
                spawnX = cmd[2];
                spawnY = cmd[3];
                spawnFacing = cmd[4];
                getInstance().enterState(10, 7, null);
                return;
            case 23:
                if (commandPending) {
                    // Plays state cmd[2] on actor cmd[1]; listed unit types also turn via turnTo.
                    // The script continues once the actor has reported finished on more than
                    // cmd[3] frames.
                    activeActor = findActor(cmd[1]);
                    animDoneLimit = cmd[3];
                    animDoneCount = 0;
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
                            activeActor.turnTo(Unit.actionDirection(activeActor.facing, 4));
                            break;
                        default:
                            break;
                    }
                    commandPending = false;
                    return;
                }
                if (activeActor != null) {
                    if (animDoneCount > animDoneLimit) {
                        break;
                    }
                    if (activeActor.finished) {
                        animDoneCount++;
                        return;
                    }
                    return;
                }
                advanceScript();
                return;
            case 24:
                {
                    Unit target;
                    // Camera move: actor id -1 moves to the fixed point (cmd[2], cmd[3]),
                    // otherwise follows the actor; cmd[4] non-zero snaps at once. The script waits
                    // until cameraArrived.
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
                    if (cameraArrived) {
                        break;
                    }
                    return;
                }
            case 25:
                startAppraisal();
                break;
            case 26:
                // Opens a shop stocking templates cmd[1] onward and switches straight to screen 43
                // without loading; the script continues at once.
                shopStock = new Bag();
                shopStock.init(1, 48, 8, 4, getImage(44).getWidth() / 19, getImage(44).getHeight());
                shopStock.topExitCode = 1;
                for (int i = 1; i < cmd.length; i++) {
                    shopStock.addFails(cmd[i]);
                }
                shopOpen = true;
                screenState = 43;
                break;
            case 28:
                {
                    short itemId = cmd[1];
                    // Sets level and bonus of the first equipped slot holding template cmd[1].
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
                    // cmd[2] 0 equips template cmd[3] into slot cmd[1], returning the old item to
                    // the bag; otherwise the slot's item goes back to the bag and the slot is
                    // cleared with the default weapon image.
                    if (cmd[2] == 0) {
                        Item item = itemTemplates[cmd[3]].copy();
                        if (slots[cmd[1]].id != -1) {
                            playerBag.addFails(slots[cmd[1]]);
                        }
                        setEquipSlot(cmd[1], item);
                        Unit.player.setWeaponImage(slots[0].iconIndex);
                    } else {
                        playerBag.addFails(slots[cmd[1]]);
                        slots[cmd[1]].clear();
                        Unit.player.setWeaponImage(17);
                    }
                    advanceScript();
                    return;
                }
            case 33:
                {
                    short page = cmd[1];
                    // Starts one of the script purchases; the waiting call continues when it
                    // succeeded and stops the script when it failed or was cancelled.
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
        // Reached by commands that finished on this call.
        advanceScript();
    }

    // Reads the script table: a count byte, then per script an id, a command count and the commands
    private static int loadScripts(int offset) {
        // Pending script requests belong to the previous scene.
        pendingScripts.removeAllElements();
        if (offset == 0) {
            return offset + 1;
        }
        // Per command: opcode byte, argument count byte, then that many big-endian shorts; e.g.
        // bytes 05 06 followed by six shorts become a 7-element array with 5 at index 0.
        scriptCount = readByte(sceneData, offset);
        offset++;
        scripts = new short[scriptCount][][];
        scriptIds = new short[scriptCount];
        for (int i = 0; i < scripts.length; i++) {
            scriptIds[i] = readShort(sceneData, offset);
            offset += 2;
            short commandCount = readShort(sceneData, offset);
            offset += 2;
            scripts[i] = new short[commandCount][];
            for (int j = 0; j < commandCount; j++) {
                byte opcode = readByte(sceneData, offset);
                offset++;
                int length = readByte(sceneData, offset) + 1;
                offset++;
                scripts[i][j] = new short[length];
                scripts[i][j][0] = opcode;
                for (int k = 1; k < length; k++) {
                    scripts[i][j][k] = readShort(sceneData, offset);
                    offset += 2;
                }
            }
        }
        // Offset just past the script section.
        return offset;
    }

    public static void startScript(int index, int unused) {
        // Only sets the position; the first command runs when runCurrentCommand is next called.
        // The second argument is not read.
        scriptRunning = true;
        scriptIndex = index;
        commandIndex = 0;
        commandPending = true;
    }

    private static void stopScript() {
        // Idle markers; a stopped script cannot advance until startScript runs again.
        scriptRunning = false;
        commandIndex = -1;
        scriptIndex = -1;
        commandPending = false;
    }

    public static void runCurrentCommand() {
        // Re-enters the current command each frame so waiting commands can poll; with no running
        // script it does nothing.
        if (!scriptRunning) {
            return;
        }
        runCommand(scripts[scriptIndex][commandIndex]);
    }

    private static void runCommand(short[] params) {
        // Opcodes -1 to 4 are control flow and variables; all others go to executeCommand.
        switch (params[0]) {
            case -1:
//                结束这一行剧情
                advanceScript();
                // Terminator opcode: continues, which ends the script when it is the last entry.
                return;
            case 0:
//                计算（加减乘除）
                short current = scriptVariables[params[1]],ret=current;
                // params[1] is the target variable, params[2] the operator, params[3] selects
                // constant params[4] (0) or variable params[5] (1) as operand.
                switch (params[3]) {
                    case 0:
                        ret = calc(current,params[2],params[4]);
                        break;
                    case 1:
                        ret = calc(current,params[2],scriptVariables[params[5]]);
                        break;
                }
                scriptVariables[params[1]] = ret;
                advanceScript();
                return;
            case 1:
//                判断
                boolean conditionMet = false;
                // Variables 4, 5 and 65 are refreshed from player y, coins and the bag count of
                // template 11 before they are compared.
                switch (params[1]) {
                    case 4:
                        scriptVariables[params[1]] = (short) Unit.player.offsetY;
                        break;
                    case 5:
                        scriptVariables[params[1]] = (short) coins;
                        break;
                    case 65:
                        scriptVariables[params[1]] = (short) playerBag.countOf(11);
                        break;
                }
                switch (params[3]) {
                    case 0:
//                        跟常量比
                        conditionMet = compare(scriptVariables[params[1]],params[2],params[4]);
                        break;
                    case 1:
//                        跟另一个数据比较
                        conditionMet = compare(scriptVariables[params[1]],params[2],scriptVariables[params[5]]);
                        break;
                }
                // On false the command index becomes the last argument and advanceScript adds one,
                // so the next command run is target+1; e.g. a last argument of 7 continues at
                // command 8.
                if (conditionMet) {
                    advanceScript();
                } else {
                    commandIndex = params[params.length - 1];
                    advanceScript();
                }
                return;
            case 2:
//                跳到指定行
                commandIndex = params[1];
                // advanceScript increments after this assignment, so execution resumes at
                // params[1]+1.
                advanceScript();
                return;
            case 3:
                advanceScript();
                return;
            case 4:
//                激活人物
                stopScript();
                // Hands control to another actor: the script stops and the previously active unit
                // is deactivated before actor params[1] is activated.
                if (currentSprite != null) {
                    currentSprite.deactivate();
                    activeActor = null;
                }
                Unit actor = findActor(params[1]);
                actor.initType();
                actor.onActivate();
                return;
            default:
                executeCommand(params);
                break;
        }
    }

    private static void advanceScript() {
        // Commands that finish at once chain recursively into the next within the same frame, so a
        // long run of them deepens the call stack.
        commandPending = true;
        commandIndex++;
        // The final command of a script is not executed by this path; reaching it stops the
        // script.
        if (commandIndex < scripts[scriptIndex].length - 1) {
            runCommand(scripts[scriptIndex][commandIndex]);
        } else {
            stopScript();
        }
    }

    private static boolean compare(int a, int operator, int b) {
        // Operators 0 to 5 are <, <=, >, >=, == and !=; any other code yields false.
        switch (operator) {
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

    private static short calc(int value, int operator, int operand) {
        // Operators: 0 assign, 1 and 6 add, 2 subtract, 3 multiply, 4 divide, 5 remainder, 7
        // absolute operand, 8 to 10 and/or/xor, 11 bitwise not of operand, 12 and 13 shifts;
        // unknown codes keep the value.
        int ret = value;
        switch (operator){
            case 0:
                ret = operand;
                break;
            case 1:
                ret = value + operand;
                break;
            case 2:
                ret = value - operand;
                break;
            case 3:
                ret = value * operand;
                break;
            case 4:
                ret = value / operand;
                break;
            case 5:
                ret = value % operand;
                break;
            case 6:
                ret = value + operand;
                break;
            case 7:
                ret = Math.abs(operand);
                break;
            case 8:
                ret = value & operand;
                break;
            case 9:
                ret = value | operand;
                break;
            case 10:
                ret = value ^ operand;
                break;
            case 11:
                ret = ~operand;
                break;
            case 12:
                ret = value << operand;
                break;
            case 13:
                ret = value >> operand;
                break;
        }
        // Results above 32767 throw NumberFormatException; division or remainder by a zero operand
        // throws ArithmeticException. The result is narrowed to short.
        if (ret > 32767) {
            throw new NumberFormatException("数据溢出");
        }
        return (short) ret;
    }

    public final void hideNotify() {
        // Called when the canvas is hidden, for example by an incoming call: music pauses and the
        // game switches to the pause screen.
        AudioManager.pauseMusic();
        enterPause();
    }

    public final void showNotify() {
        // On return music is re-chosen and keys held during the interruption are dropped.
        musicChanged = true;
        clearInput();
    }

    private void enterPause() {
        // Pausing again from pause or the pause menu would overwrite pausedState, so those states
        // are left alone.
        if (screenState == 51 || screenState == 48) {
            return;
        }
        pausedState = screenState;
        screenState = 51;
    }

    private void drawPause(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        GraphicsUtil.drawOutlinedString(g, "暂停", width/2, height/2, 33, 16777215, 0);
        drawRightSoftKeyExtra(g);
    }

    private void resumeFromPause() {
        // Only the right soft key (64) resumes; music restarts through musicChanged.
        if (!isPressed(64)) {
            return;
        }
        screenState = pausedState;
        pausedState = -1;
        musicChanged = true;
    }

    public final void enterState(int nextState, int flags, Object[] args) {
        // Only records the target; the switch itself happens in finishLoad on the loop thread.
        // tick restarts at 0 for the new state, and the third argument is not read.
        clearInput();
        this.loadFlags = flags;
        tick = 0;
        this.nextState = nextState;
        this.lastState = screenState;
        this.showLoadingBar = (flags & 1) != 0;
        AudioManager.pauseMusic();
        startLoadThread();
    }

    private void startLoadThread() {
        // Resets the loader handshake before the bar thread starts so it does not see the previous
        // load as finished.
        loadFinished = false;
        loading = true;
        loadProgress = 0;
        loadProgressStep = 1;
        if (showLoadingBar) {
            new Thread() {
                public final void run() {
                    // Adds loadProgressStep every 30 ms; step and clamp make 265 reachable
                    // exactly.
                    while (loadProgress != 265) {
                        int progressPercent =
                                (loadProgress += loadProgressStep)
                                        * 100
                                        / 265;
                        // Once loading is done the step becomes 10, e.g. 1 becomes 11 and is
                        // clamped to 10, so the bar runs out quickly.
                        if (loadFinished) {
                            if (!showLoadingBar) {
                                loadProgress = 265;
                            } else if ((loadProgressStep += 10) > 10) {
                                loadProgressStep = 10;
                            }
                        }
                        // hold at 80% until loading has finished
                        while (progressPercent > 80 && !loadFinished) {
                            // Holds while the shown percent is above 80, from progress 215
                            // (215*100/265 = 81), until loading finishes.
                            Thread.yield();
                        }
                        // Clamped so the loop's exit test, progress equal to 265, is met; e.g. 258
                        // plus 10 becomes 265.
                        if (loadProgress > 265) {
                            loadProgress = 265;
                        }
                        repaint();
                        serviceRepaints();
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
        // First call does the work synchronously: cleanup of the old state, a collection,
        // preparation of the new one.
        if (!loadFinished) {
            if ((loadFlags & 2) != 0) {
                cleanUpState(lastState);
            }
            System.gc();
            if ((loadFlags & 4) != 0) {
                prepareState(nextState);
            }
            if (!showLoadingBar) {
                // Without a bar, progress is set near full so the switch happens on this same
                // call.
                loadProgress = 263;
            }
            loadFinished = true;
        }
        // With a bar, waits on later calls until the bar thread reaches 265.
        if ((!loadFinished || loadProgress < 265) && showLoadingBar) {
            return;
        }
        loading = false;
        clearInput();
        // The new screen becomes current; music is re-chosen by updateMusic and any transition is
        // cleared.
        screenState = nextState;
        musicId = -1;
        musicLoopCount = -1;
        musicChanged = true;
        loadProgress = 265;
        resetTransition();
    }

    private static void drawBackground(Graphics g) {
        Image bg = getImage(60);
        g.setColor(13807543);
        g.fillRect(0, 0, width, height);
        // One extra tile covers the remainder when 360 is not a multiple of the image width.
        int count = width / bg.getWidth() + 1;
        for (int i = 0; i < count; i++) {
            g.drawImage(bg, bg.getWidth() * i, 0, Graphics.TOP | Graphics.LEFT);
            // The bottom row is the image mirrored and rotated 180 degrees, anchored at y 360 with
            // a bottom anchor; width stands for the bottom edge because the screen is square.
            drawImageRegion(g, bg, 0, 0, bg.getWidth(), bg.getHeight(), Sprite.TRANS_MIRROR_ROT180, bg.getWidth() * i, width, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.drawImage(getImage(61), width, height, 40);
    }

    private void drawLoadingBar(Graphics g) {

        if (showLoadingBar) {
            fillScreen(g, 0);
            int panelHeight = g.getFont().getHeight() * 2 + 28;
            Image icon = getImage(45);
            // Bar spans the panel minus icon and margins; e.g. a 40 px icon gives 306-40-25 = 241
            // px.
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
            // Fill is the inner width times loadProgress/265; at 132 of 265 it is about half.
            g.fillRect(barX + 1, barY + 1, (barWidth - 2) * loadProgress / 265, barHeight - 2);

            String s = "" + (100 * loadProgress / 265) + "%";
            g.setColor(16777215);
            g.drawString(s, barX + barWidth / 2, barY + 2, 17);
            GraphicsUtil.drawOutlinedString(g, "读取中...", width /2, barY + barHeight + 5, 17, 7426864, 16777215);
        }
    }

    private static void resetTransition() {
        // Mode -1 with running set makes updateTransition return at once and drawTransition draw
        // nothing.
        transitionMode = -1;
        transitionProgress = 0;
        transitionRunning = true;
        transitionDone = false;
        holdBlack = false;
    }

    public static void startTransition(int mode) {
        // Default setup is the revealing direction: progress 10 for mode 0 and curtains at 180 px
        // for mode 2. Modes 1 and 3 start empty and close to black.
        transitionMode = mode;
        transitionProgress = 10;
        holdBlack = true;
        transitionRunning = true;
        transitionDone = false;
        switch (transitionMode) {
            default:
                return;
            case 1:
                transitionProgress = 0;
                holdBlack = false;
                return;
            case 2:
                curtainWidth = 180;
                return;
            case 3:
                transitionProgress = 0;
                curtainWidth = 0;
                holdBlack = false;
                break;
        }
    }

    private static void updateTransition() {

        if (!transitionRunning) {
            return;
        }
        switch (transitionMode) {
            default:
                return;

            case 0:
            case 1:
                // Odd mode counts up to 10 (covering); even mode counts down below 0 (revealing),
                // then both stop with transitionDone set.
                if (transitionMode % 2 == 1){
                    transitionProgress++;
                    if (transitionProgress >= 10) {
                        transitionDone = true;
                        transitionRunning = false;
                        transitionProgress = 10;
                    }
                } else{
                    transitionProgress--;
                    if (transitionProgress < 0)
                    {
                        transitionDone = true;
                        transitionRunning = false;
                        transitionProgress = 0;
                    }
                }
                return;

            case 2:
                // Curtains shrink 10 px per frame; 180 to 0 takes 18 frames.
                if ((curtainWidth -= 10) <= 0)
                {
                    transitionDone = true;
                    transitionRunning = false;
                    transitionProgress = 10;
                }
                return;

            case 3:
                break;
        }
        // only mode 3 gets here
        if ((curtainWidth += 10) >= 180)
        {
            transitionDone = true;
            transitionRunning = false;
            transitionProgress = 0;
        }
    }

    private static void drawTransition(Graphics g) {
        // Black only when no mode is set.
        if (holdBlack && transitionMode == -1) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
        }
        if (transitionMode == -1) {
            return;
        }
        switch (transitionMode) {
            case 0:
            case 1: {
                g.setColor(0);
                // Progress as a 16.16 fraction; 5 of 10 gives 32768, half size.
                int progress = Math.min(transitionProgress * 65536 / 10, 65536);
                if (!transitionDone) {
                    for (int y = 0; y < 22; y++) {
                        for (int x = 0; x < 22; x++) {
                            int left = x * width / 22;
                            int top = y * height / 22;
                            int right = (x + 1) * width / 22;
                            int bottom = (y + 1) * height / 22;
                            int cellWidth = right - left;
                            int cellHeight = bottom - top;
                            // Cells further right and down grow faster with x*y; at half progress
                            // cell (4,4) is 32768+2*32768*16/64 = 49152, three quarters of about
                            // 16 px, capped at full size.
                            int scale = Math.min(progress + 2 * progress * (y * x) / 64, 65536);
                            g.fillRect(left, top, cellWidth * scale / 65536, cellHeight * scale / 65536);
                        }

                    }

                } else if (transitionMode % 2 == 1) {
                    g.fillRect(0, 0, width, height);
                }
                break;
            }
            case 2:
            case 3: {
                g.setColor(0);
                // Bars of curtainWidth on both sides; 180 each covers the whole 360 px width.
                g.fillRect(0, 0, curtainWidth, height);
                g.fillRect(width - curtainWidth, 0, curtainWidth, height);
                break;
            }
        }
    }

    private static void drawFlash(Graphics g) {
        // Alternates black and white every frame while flashing is set.
        if (flashCounter % 2 == 0) {
            g.setColor(0);
        } else {
            g.setColor(0xffffff);
        }
        g.fillRect(0, 0, width, height);
        flashCounter ++;
    }

    public static void startShake(int type, int repeatCount, boolean override) {
        // Counts below -1 are ignored; -1 means endless.
        if (repeatCount < -1)
            return;
        // A new shake replaces the current one only when the last finished or when override is
        // given and the current mode is not 0.
        if (shakeDone || override && shakeMode != 0) {
            shakeMode = (byte) type;
            shakeRepeats = (byte) repeatCount;
            shakeStep = 0;
            shakeDone = false;
        }
    }

    private static void updateShake() {
        // Zero repeats means idle; offsets keep their last values.
        if (shakeRepeats == 0) {
            return;
        }
        byte dx = 0, dy = 0;
        byte seq[] = null;
        switch (shakeMode) {
            case 0:
                seq = shakeOffsetsLarge;
                dx = shakeOffsetsLarge[shakeStep];
                dy = shakeOffsetsLarge[shakeStep];
                break;

            case 1:
                seq = shakeOffsetsSmall;
                dx = shakeOffsetsSmall[shakeStep];
                dy = shakeOffsetsSmall[shakeStep];
                break;

            case 3:
                seq = new byte[]{1, -1, -1, 0, 0, 0};
                dx = seq[shakeStep];
                dy = seq[shakeStep];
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
        // At the end of the sequence offsets return to 0 and a pass is counted; the last pass sets
        // shakeDone, which script command 10 waits for.
        if (shakeStep++ > seq.length - 2) {
            shakeStep = 0;
            if (shakeRepeats == -1) {
                shakeDone = false;
            } else {
                shakeRepeats--;
                shakeDone = false;
                if (shakeRepeats == 0) {
                    shakeDone = true;
                }
            }
            shakeX = 0;
            shakeY = 0;
        }
    }

    private static void loadGoods() {
        // goods.bin: a length byte and that many skipped header bytes, an unsigned short count,
        // then per item name and description as UTF and fixed fields. The item id is its position.
        DataInputStream dis = openResource("/goods.bin");
        try {
            int a, b;
            // skip the header bytes
            a = dis.readUnsignedByte();
            for (b = 0; b < a; b++) {
                dis.readByte();
            }
            a = dis.readUnsignedShort();
            itemTemplates = new Item[a];
            for (b = 0; b < a; b++) {
                Item item = new Item();
                item.id = (short) b;
                item.name = dis.readUTF();
                item.description = dis.readUTF();
                item.price = dis.readShort();
                item.type = dis.readByte();
                item.kind = dis.readByte();
                item.level = dis.readByte();
                item.category = dis.readByte();
                item.iconIndex = dis.readByte();
                item.base = dis.readShort();
                item.bonus = dis.readShort();
                item.effectValue = dis.readShort();
                itemTemplates[b] = item;
            }
            return;
        } catch (Exception e) {
            // On a read error the templates read so far stay and the remaining entries are null.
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
        // task.bin uses the same header skip and count; each task has a title and text, and its
        // code is its position, which the save record stores.
        DataInputStream dis = openResource("/task.bin");
        try {
            int a, b;
            // skip the header bytes
            a = dis.readUnsignedByte();
            for (b = 0; b < a; b++) {
                dis.readByte();
            }
            a = dis.readUnsignedShort();
            tasks = new MenuItem[a];
            for (b = 0; b < a; b++) {
                MenuItem task = new MenuItem();
                task.title = dis.readUTF();
                task.text = dis.readUTF();
                task.code = (short) b;

                tasks[b] = task;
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
        // World-to-screen offset including shake.
        return cameraLeft + shakeX;
    }

    public static int getCameraY() {
        return cameraTop + shakeY;
    }

    private static void resetCamera() {
        cameraLeft = 0;
        cameraTop = 0;
        focusUnit = null;
    }

    public static void setFollowTarget(Unit target, boolean snap) {
        // Snapping positions the camera at once and also forces a full redraw of the tile buffer,
        // since the whole view may change.
        focusUnit = target;
        redrawBuffer = snap;
        cameraArrived = snap;
        updateCamera(snap);
    }

    private static void setCameraPos(int x, int y, boolean snap) {
        // Fixed point target; focusUnit cleared so updateCamera does not replace it.
        focusUnit = null;
        cameraTargetX = x;
        cameraTargetY = y;
        redrawBuffer = snap;
        cameraArrived = snap;
        updateCamera(snap);
    }

    private static void updateCamera(boolean force) {
        if (focusUnit != null) {
            cameraTargetX = focusUnit.offsetX;
            cameraTargetY = focusUnit.offsetY;
        }
        // Camera left edge that centres the target, clamped to the bounds or to the map with a 20
        // px margin; the maximum is exclusive, so at most maxX-1.
        int targetX = cameraTargetX - width / 2;

        int minX = hasMapBounds ? boundsRect[0] : 20;
        int maxX = hasMapBounds ? boundsRect[2] : mapPixelWidth - width - 20;

        if (targetX < minX) {
            targetX = minX;
        } else if (targetX >= maxX) {
            targetX = maxX - 1;
        }

        int targetY = cameraTargetY - height / 2;

        int minY = hasMapBounds ? boundsRect[1] : 20;
        int maxY = hasMapBounds ? boundsRect[3] : mapPixelHeight - height - 20;

        if (targetY < minY) {
            targetY = minY;
        } else if (targetY >= maxY) {
            targetY = maxY - 1;
        }

        if (cameraShakeFrames > 0) {
            // Shake jolt on cameraTop, alternating +4 and -4 by frame parity.
            cameraTop += cameraShakeFrames % 2 == 1 ? 4 : -4;
            cameraShakeFrames--;
        }
        // Snap moves all the way and rewrites the target to the clamped centre.
        if (force) {
            cameraLeft = targetX;
            cameraTop = targetY;
            cameraTargetX = targetX + width / 2;
            cameraTargetY = targetY + height / 2;
        } else {
            int deltaX = targetX - cameraLeft;
            int deltaY = targetY - cameraTop;
            int adx = Math.abs(deltaX);
            int ady = Math.abs(deltaY);
            int max = 30;
            // The larger axis step is capped at 30 px and the other axis scaled by the slope in
            // 8.8 fixed point; e.g. delta (100,20) gives slope 51, steps (30,5), then half of
            // each, 15 and 2, is applied.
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
            cameraLeft += deltaX / 2;
            cameraTop += deltaY / 2;
        }
        // Counted as arrived within 1 px on both axes; script command 24 waits for this.
        cameraArrived = Math.abs(targetX - cameraLeft) <= 1 && Math.abs(targetY - cameraTop) <= 1;
    }

    private static void clearMapData() {
        tilesPerRow = null;
        layerRows = null;
        layerCols = null;
        tileWidths = null;
        tileHeights = null;
        layerTiles = null;
    }

    private static void loadMap(int fileNumber, int mapIndex) {
        DataInputStream dis = null;
        try
        {
            // Map data is entry mapIndex of /p<fileNumber>.bin: a layer count byte, then per layer
            // style, column and row counts, tile size and rows*cols cells.
            dis = openPackedEntry("/p" + fileNumber + ".bin", mapIndex);
            layerCount = dis.readUnsignedByte();
            layerStyles = new byte[layerCount];
            layerRows = new short[layerCount];
            layerCols = new short[layerCount];
            tileWidths = new byte[layerCount];
            tileHeights = new byte[layerCount];
            layerTiles = new short[layerCount][][];
            for (int i = 0; i < layerCount; i++)
            {
                layerStyles[i] = dis.readByte();
                layerCols[i] = dis.readShort();
                layerRows[i] = dis.readShort();
                tileWidths[i] = dis.readByte();
                tileHeights[i] = dis.readByte();
                layerTiles[i] = new short[layerRows[i]][layerCols[i]];
                // the last layer is stored as bytes, the others as shorts
                if (i + 1 == layerCount)
                {
                    // The last layer's cells are single signed bytes, earlier layers' are shorts.
                    for (int row = 0; row < layerRows[i]; row++)
                    {
                        for (int col = 0; col < layerCols[i]; col++)
                        {
                            layerTiles[i][row][col] = dis.readByte();
                        }

                    }

                } else
                {
                    for (int row = 0; row < layerRows[i]; row++)
                    {
                        for (int col = 0; col < layerCols[i]; col++)
                        {
                            layerTiles[i][row][col] = dis.readShort();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // On a read error the layers read so far stay allocated.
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
    private static void loadTileImages(boolean packed) {
        // Built once per map; releaseMap sets tileImages to null so the next map loads its own.
        if (tileImages == null) {
            tileImages = new Image[Resources.tileTypes[mapId].length];
            tilesPerRow = new byte[tileImages.length];
            for (int i = 0; i < tileImages.length; i++) {
                try {
                    int type = Resources.tileTypes[mapId][i];
                    // Consecutive entries of the same type share one image object.
                    if (i > 0 && Resources.tileTypes[mapId][i - 1] == type) {
                        tileImages[i] = tileImages[i - 1];
                    } else if (packed) {
                        DataInputStream stream = null;
                        try {
                            stream = openPackedEntry("/bi.bin", type);
                            int length = stream.readUnsignedShort();
                            byte[] data = new byte[length];
                            // Packed image entry: an unsigned short length followed by the encoded
                            // image bytes.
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
                    logError("!!! /" + Resources.tileNames[Resources.tileTypes[mapId][i]]);
                }
                // Tile columns per row of image i, dividing by layer i's tile width.
                tilesPerRow[i] = (byte) (tileImages[i].getWidth() / tileWidths[i]);
            }
        }
    }

    private static void initMapLayout() {
        // Last layer style 1 selects 8 px tall ground tiles (shift 3); otherwise 16x16 (shift 4).
        mapLoaded = layerStyles[layerCount - 1] == 1;
        // Layer 0 gives the ground grid and map pixel size; layer 1 the collision grid.
        groundRows = layerRows[0];
        groundCols = layerCols[0];
        groundTileWidth = tileWidths[0];
        groundTileHeight = tileHeights[0];
        mapPixelWidth = groundCols * groundTileWidth;
        mapPixelHeight = groundRows * groundTileHeight;
        collisionRows = layerRows[1];
        collisionCols = layerCols[1];
        collisionTileWidth = tileWidths[1];
        collisionTileHeight = tileHeights[1];
        drawEndX = collisionRows * collisionTileWidth;
        // Buffer width rounds the screen up to whole tiles plus one spare tile; 16 px tiles give
        // (360+8)/16*16+16 = 384, 24 columns.
        bufferImageWidth = (width + width % groundTileWidth) / groundTileWidth * groundTileWidth + groundTileWidth;
        bufferImageHeight = (height + height % groundTileHeight) / groundTileHeight * groundTileHeight + groundTileHeight;
        bufferTileRows = bufferImageHeight / groundTileHeight;
        bufferTileCols = bufferImageWidth / groundTileWidth;
        // With the buffer off, drawMap draws visible tiles straight to the screen each frame.
        if (useMapBuffer) {
            bufferImage = Image.createImage(bufferImageWidth, bufferImageHeight);
            bufferGraphics = bufferImage.getGraphics();
        }
        loadTileImages(false);
        if (mapLoaded) {
            tileShiftX = 4;
            tileShiftY = 3;
        } else {
            tileShiftX = 4;
            tileShiftY = 4;
        }
        // First drawMap fills the whole buffer.
        redrawBuffer = true;
    }

    private static void releaseMap() {
        layerTiles = null;
        tileImages = null;
        layerRows = null;
        layerCols = null;
        tileWidths = null;
        tileHeights = null;
        bufferImage = null;
        bufferGraphics = null;
    }

    private static void drawMap(Graphics graphics) {
        if (tileImages == null) {
            return;
        }
        // Clip is saved and restored so panels drawn later keep their clip.
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int camX = getCameraX();
        int camY = getCameraY();
        // Visible tile range: columns by shift, rows by division for the top and shift for the
        // bottom, clamped to the grid.
        int left = camX >> tileShiftX;
        int right = camX + width >> tileShiftX;
        int top = camY / groundTileHeight;
        int bottom = camY + height >> tileShiftY;
        if (top < 0) {
            top = 0;
        }
        if (bottom >= groundRows) {
            bottom = groundRows - 1;
        }
        if (left < 0) {
            left = 0;
        }
        if (right >= groundCols) {
            right = groundCols - 1;
        }
        if (useMapBuffer) {
            // Only the rows and columns that scrolled into view are redrawn into the buffer
            if (redrawBuffer) {
                bufferedLeft = left;
                bufferedRight = right;
                bufferedTop = top;
                bufferedBottom = bottom;
                drawTiles(bufferGraphics, bufferedLeft, bufferedTop, bufferedRight, bufferedBottom, true, 0, 0);
                redrawBuffer = false;
            } else {
                // Only the columns, then rows, newly in view are drawn into the buffer; wrapped
                // positions make new tiles overwrite the ones that just left view.
                if (left != bufferedLeft || right != bufferedRight) {
                    if (right > bufferedRight) {
                        drawTiles(bufferGraphics, bufferedRight + 1, top, right, bottom, true, 0, 0);
                    } else {
                        drawTiles(bufferGraphics, left, top, bufferedLeft - 1, bottom, true, 0, 0);
                    }
                    bufferedLeft = left;
                    bufferedRight = right;
                }
                if (top != bufferedTop || bottom != bufferedBottom) {
                    if (bottom > bufferedBottom) {
                        drawTiles(bufferGraphics, left, bufferedBottom + 1, right, bottom, true, 0, 0);
                    } else {
                        drawTiles(bufferGraphics, left, top, right, bufferedTop - 1, true, 0, 0);
                    }
                    bufferedTop = top;
                    bufferedBottom = bottom;
                }
            }
            // The buffer wraps around, so the visible area may be split into up to four regions
            int startX = camX % bufferImageWidth;
            // Source region starts at the camera position modulo buffer size. If the view crosses
            // the wrap it is copied in pieces: e.g. width 384, camX 300: columns 300 to 383 go to
            // screen x 0 and columns 0 to 275 to x 84.
            int startY = camY % bufferImageHeight;
            int endX = (camX + width) % bufferImageWidth;
            int endY = (camY + height) % bufferImageHeight;
            if (endX > startX) {
                if (endY > startY) {
                    graphics.drawRegion(bufferImage, startX, startY, width, height, 0, 0, 0, 0);
                } else {
                    graphics.drawRegion(bufferImage, startX, startY, width, height - endY, 0, 0, 0, 0);
                    graphics.drawRegion(bufferImage, startX, 0, width, endY, 0, 0, height - endY, 0);
                }
            } else if (endY > startY) {
                graphics.drawRegion(bufferImage, startX, startY, width - endX, height, 0, 0, 0, 0);
                graphics.drawRegion(bufferImage, 0, startY, endX, height, 0, width - endX, 0, 0);
            } else {
                graphics.drawRegion(bufferImage, startX, startY, width - endX, height - endY, 0, 0, 0, 0);
                graphics.drawRegion(bufferImage, startX, 0, width - endX, endY, 0, 0, height - endY, 0);
                graphics.drawRegion(bufferImage, 0, startY, endX, height - endY, 0, width - endX, 0, 0);
                graphics.drawRegion(bufferImage, 0, 0, endX, endY, 0, width - endX, height - endY, 0);
            }
        } else {
            // Unbuffered path positions tiles relative to the camera directly.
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
                    // Low 12 bits hold tile number plus one (0 empty), high 4 bits the transform.
                    short cell = layerTiles[0][row][col];
                    int tile = (cell & 0xfff) - 1;
                    int transform = (cell & 0xf000) >> 12;
                    // Buffered tiles go to column and row modulo buffer size, matching the modulo
                    // used when the buffer is copied.
                    int destX = col % bufferTileCols << tileShiftX;
                    int destY = row % bufferTileRows << tileShiftY;
                    // Tileset position from the tile number; with 8 tiles per row, tile 19 is
                    // column 3, row 2, at (48,32) for 16 px tiles.
                    int srcX = tile % tilesPerRow[0] << tileShiftX;
                    int srcY = tile / tilesPerRow[0] << tileShiftY;
                    if (tile >= 0) {
                        drawImageRegion(graphics, tileImages[0], srcX, srcY, groundTileWidth, groundTileHeight, transform, destX, destY, 0);
                    }
                }
            }
        } else {
            for (int row = top; row <= bottom; row++) {
                for (int col = left; col <= right; col++) {
                    short cell = layerTiles[0][row][col];
                    int tile = (cell & 0xfff) - 1;
                    int transform = (cell & 0xf000) >> 12;
                    int destX = col * groundTileWidth - offsetX;
                    int destY = row * groundTileHeight - offsetY;
                    int srcX = tile % tilesPerRow[0] << tileShiftX;
                    int srcY = tile / tilesPerRow[0] << tileShiftY;
                    if (tile >= 0) {
                        drawImageRegion(graphics, tileImages[0], srcX, srcY, groundTileWidth, groundTileHeight, transform, destX, destY, 0);
                    }
                }
            }
        }
    }

    // Picks the diamond-shaped cell of layer 1 under a point; column in the high 16 bits, row in the low ones
    private static int isoCellAt(int x, int y) {
        // Points within the diamond centred on their rectangle cell get an even row; others belong
        // to the diamond offset by half a tile. E.g. 32x16 tiles: (16,8) is column 0 row 0,
        // (32,16) is column 0 row 1.
        int centerX = x / collisionTileWidth * collisionTileWidth + collisionTileWidth / 2;
        int centerY = y / collisionTileHeight * collisionTileHeight + collisionTileHeight / 2;
        int dx = (x - centerX) * collisionTileHeight / 2;
        int dy = (y - centerY) * collisionTileWidth / 2;
        int col;
        int row;
        if (Math.abs(dx) + Math.abs(dy) <= collisionTileWidth * collisionTileHeight / 4) {
            col = x / collisionTileWidth;
            row = y / collisionTileHeight * 2;
        } else {
            int shiftedX = x - collisionTileWidth / 2;
            int shiftedY = y - collisionTileHeight / 2;
            col = shiftedX / collisionTileWidth;
            row = shiftedY / collisionTileHeight * 2 + 1;
        }
        return col << 16 | row;
    }

    private static int gridCellAt(int x, int y) {
        // Column in the high 16 bits and row in the low 16, as getTile unpacks.
        return x / groundTileWidth << 16 | y / groundTileHeight;
    }

    public static int getTile(int x, int y, int layer, boolean isometric, boolean byCell) {
        // By-cell lookup checks against the ground grid size. Both modes return the stored value
        // minus one, so an empty cell and an outside point both give -1.
        if (byCell) {
            if (x >= 0 && y >= 0 && x < groundCols && y < groundRows) {
                return layerTiles[layer][y][x] - 1;
            }
            return -1;
        }
        // Pixel lookups accept the far map edge itself before the cell bound test rejects
        // out-of-range cells.
        if (x >= 0 && y >= 0 && x <= mapPixelWidth && y <= mapPixelHeight) {
            // Layer 1 uses the collision grid and may use diamond cells; other layers use ground
            // cells.
            if (layer == 1) {
                int cell = gridCellAt(x, y);
                if (isometric) {
                    cell = isoCellAt(x, y);
                }
                int col = (cell & ~0xffff) >> 16;
                int row = cell & 0xffff;
                if (col >= 0 && row >= 0 && col < collisionCols && row < collisionRows) {
                    return layerTiles[layer][row][col] - 1;
                }
                return -1;
            }
            int cell = gridCellAt(x, y);
            int col = (cell & ~0xffff) >> 16;
            int row = cell & 0xffff;
            if (col >= 0 && row >= 0 && col < groundCols && row < groundRows) {
                return layerTiles[layer][row][col] - 1;
            }
            return -1;
        }
        return -1;
    }

    public static String loadString(int index) {
        // Uses the preloaded table when present; otherwise reads /s.bin and skips index strings
        // each call, which costs more for later indexes.
        if (stringTable != null) {
            return stringTable[index];
        }
        String str = "";
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/s.bin"));
        try {
            stream.readUnsignedShort();
            for (int skipped = 0; skipped < index; skipped++) {
                stream.readUTF();
            }
            str = stream.readUTF();
        } catch (Exception e) {
            logError("s");
        } finally {
            try {
                stream.close();
                packIndex = null;
            } catch (IOException e) {
            }
        }
        return str;
    }

    private static void loadScene(int index) {
        DataInputStream stream = null;
        try {
            stream = openPackedEntry("/c.bin", index);
            // Entry size comes from packIndex as left by openPackedEntry, so it must be read
            // before the finally block clears it.
            int length = getEntrySize(index);
            sceneData = new byte[length];
            stream.readFully(sceneData, 0, length);
        } catch (Exception e) {
            logError("scene");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    packIndex = null;
                } catch (IOException e) {
                }
            }
        }
    }

    private static int parseScene() {
        int offset = 0;
        // Scene starts with a length-prefixed header, then an unsigned short count of animation
        // ids and the ids.
        sceneHeaderLength = readByte(sceneData, 0);
        offset++;
        sceneHeader = new byte[sceneHeaderLength];
        for (int i = 0; i < sceneHeaderLength; i++) {
            sceneHeader[i] = readByte(sceneData, offset);
            offset++;
        }
        usedAnimationCount = readInt(sceneData, offset, 2);
        offset += 2;
        usedAnimationIds = new short[usedAnimationCount];
        int i = 0;
        while (i < usedAnimationCount) {
            usedAnimationIds[i] = (short) readInt(sceneData, offset, 2);
            i++;
            offset += 2;
        }
        sceneActorCount = readInt(sceneData, offset, 2);
        offset += 2;
        actorDataOffsets = new int[sceneActorCount];
        hitBoxOffsets = new short[sceneActorCount * 4];
        hitBoxOffsetsY = new short[sceneActorCount * 4];
        // Each actor record begins with a 2-byte length and occupies 16 bytes plus that length;
        // eight shorts at record offsets 16 to 30 are copied into the two hit box arrays.
        for (int entry = 0; entry < sceneActorCount; entry++) {
            actorDataOffsets[entry] = offset;
            hitBoxOffsets[entry * 4] = (short) readInt(sceneData, offset + 12 + 3 + 1, 2);
            hitBoxOffsets[entry * 4 + 1] = (short) readInt(sceneData, offset + 14 + 3 + 1, 2);
            hitBoxOffsets[entry * 4 + 2] = (short) readInt(sceneData, offset + 16 + 3 + 1, 2);
            hitBoxOffsets[entry * 4 + 3] = (short) readInt(sceneData, offset + 18 + 3 + 1, 2);
            hitBoxOffsetsY[entry * 4] = (short) readInt(sceneData, offset + 20 + 3 + 1, 2);
            hitBoxOffsetsY[entry * 4 + 1] = (short) readInt(sceneData, offset + 22 + 3 + 1, 2);
            hitBoxOffsetsY[entry * 4 + 2] = (short) readInt(sceneData, offset + 24 + 3 + 1, 2);
            hitBoxOffsetsY[entry * 4 + 3] = (short) readInt(sceneData, offset + 26 + 3 + 1, 2);
            offset += 16 + readInt(sceneData, offset, 2);
        }
        // Scene actors fill the first slots of the pool.
        allCount = sceneActorCount;
        return offset;
    }

    private static void clearScene() {
        sceneHeaderLength = 0;
        sceneHeader = null;
        sceneActorCount = 0;
        usedAnimationCount = 0;
        usedAnimationIds = null;
        actorDataOffsets = null;
        hitBoxOffsets = null;
    }

    private static void clearEntries() {
        cutsceneCount = 0;
        cutsceneLengths = null;
        cutsceneActorCounts = null;
        cutsceneActorIds = null;
        cutsceneKeyframes = null;
    }

    private static int parseEntries(int offset) {
        // Cutscene section: group count byte, then per group a length short, actor count byte and
        // per actor an id short, keyframe count byte and 10 bytes per keyframe; e.g. 3 keyframes
        // take 30 bytes.
        cutsceneCount = readByte(sceneData, offset);
        if (cutsceneCount == 0) {
            return offset + 1;
        }
        offset++;
        cutsceneLengths = new short[cutsceneCount];
        cutsceneActorCounts = new short[cutsceneCount];
        cutsceneActorIds = new short[cutsceneCount][];
        cutsceneKeyframes = new byte[cutsceneCount][][];
        for (int group = 0; group < cutsceneCount; group++) {
            cutsceneLengths[group] = readShort(sceneData, offset);
            offset += 2;
            byte size = readByte(sceneData, offset);
            offset++;
            cutsceneActorCounts[group] = size;
            cutsceneActorIds[group] = new short[size];
            cutsceneKeyframes[group] = new byte[size][];
            for (int entry = 0; entry < size; entry++) {
                cutsceneActorIds[group][entry] = readShort(sceneData, offset);
                offset += 2;
                byte length = readByte(sceneData, offset);
                offset++;
                cutsceneKeyframes[group][entry] = new byte[length * 10];
                copyBytes(sceneData, offset, cutsceneKeyframes[group][entry]);
                offset += cutsceneKeyframes[group][entry].length;
            }
        }
        return offset;
    }

    private static void clearAnimations() {
        spriteImages = null;
        animations = null;
        animationCount = 0;
        animationFlags = null;
    }

    private static void loadAllAnimations() {
        DataInputStream stream = null;
        // Reads the animation count from the pack header once; later calls reuse the arrays.
        if (animations == null) {
            try {
                stream = openResource("/a.bin");
                animationCount = stream.readShort();
                animations = new AnimationData[animationCount];
                animationFlags = new int[animationCount];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        packIndex = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
        try {
            // Entry 0 is the start of the pack, and every animation is read in sequence, each
            // after a skipped unsigned short.
            stream = openPackedEntry("/a.bin", 0);
            for (int i = 0; i < animationCount; i++) {
                stream.readUnsignedShort();
                AnimationData animation = new AnimationData();
                animation.load(stream);
                animations[i] = animation;
                animationFlags[i] = animation.flags;
            }
        } catch (Exception e) {
            logError("all anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    packIndex = null;
                } catch (IOException e) {
                }
            }
        }
    }

    private static AnimationData getAnimation(int index) {
        DataInputStream stream = null;
        // Arrays are sized from the pack header on first use, so any index can be loaded later.
        if (animations == null) {
            try {
                stream = openResource("/a.bin");
                animationCount = stream.readShort();
                animations = new AnimationData[animationCount];
                animationFlags = new int[animationCount];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        packIndex = null;
                    } catch (IOException e) {
                    }
                }
            }
        }
        try {
            // Loads one animation on first request; in debug builds a load outside the loading
            // screen is reported.
            if (animations[index] == null) {
                if (Config.debug && !loading) {
                    System.err.println("anim should be load in loading: " + index);
                }
                stream = openPackedEntry("/a.bin", index);
                stream.readUnsignedShort();
                AnimationData animation = new AnimationData();
                animation.load(stream);
                animations[index] = animation;
                animationFlags[index] = animation.flags;
            }
        } catch (Exception e) {
            logError("anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    packIndex = null;
                } catch (IOException e) {
                }
            }
        }
        return animations[index];
    }

    private static void prepareAnimations(AnimationData[] list) {
        // Marks every animation as used so all their images load.
        usedAnimationIds = new short[list.length];
        for (int i = 0; i < list.length; i++) {
            usedAnimationIds[i] = (short) i;
        }
        collectAnimImageIds(usedAnimationIds);
        loadAnimImages(usedImageIds);
    }

    private static void collectAnimImageIds(short[] ids) {
        // Concatenates the image ids of every used animation without flag bit 1; ids may repeat,
        // and loadAnimImages handles duplicates.
        int dataLength = 0;
        for (int i = 0; i < ids.length; i++) {
            AnimationData animation = animations[ids[i]];
            if ((animation.flags & 1) == 0) {
                dataLength += animation.imageIds.length;
            }
        }
        usedImageIds = new short[dataLength];
        int ind = -1;
        for (int i = 0; i < ids.length; i++) {
            AnimationData animation = animations[ids[i]];
            if ((animation.flags & 1) == 0) {
                for (int k = 0; k < animation.imageIds.length; k++) {
                    ind++;
                    usedImageIds[ind] = animation.imageIds[k];
                }
            }
        }
    }

    private static void loadAnimImages(short[] imageIds) {
        if (spriteImages == null) {
            spriteImages = new Image[Resources.imageNames.length];
        }

        // Sorts the ids ascending in place, changing the caller's array, so /ai.bin can be read in
        // one forward pass.
        for (int i = imageIds.length - 1, j = 0; j < imageIds.length - 1; j++) {
            for (int k = 0; k < i - j; k++) {
                if (imageIds[k] > imageIds[k + 1]) {
                    short t = imageIds[k];
                    imageIds[k] = imageIds[k + 1];
                    imageIds[k + 1] = t;
                }
            }
        }
        // Number of images to skip in the file before each wanted one
        int[] gaps = new int[imageIds.length];
        // Gaps give images to skip before each wanted one; e.g. ids [2,2,5] give gaps [2,-1,2]:
        // skip two then read 2, pass over the duplicate, skip 3 and 4 then read 5.
        gaps[0] = imageIds[0];
        for (int m = 0; m < gaps.length - 1; m++) {
            gaps[m + 1] = imageIds[m + 1] - imageIds[m] - 1;
        }
        try {
            DataInputStream stream;
            stream = openResource("/ai.bin");
            // The index table is read only to move the stream past it; images follow in order,
            // each as a length short and bytes.
            packEntryCount = stream.readUnsignedShort();
            packIndex = new byte[packEntryCount * 6];
            stream.readFully(packIndex, 0, packEntryCount * 6);
            for (int j = 0; j < gaps.length; j++) {
                // Gap 0 reads the next image unless it is already loaded, in which case its bytes
                // are skipped.
                if (gaps[j] == 0) {
                    if (spriteImages[imageIds[j]] == null) {
                        int length = stream.readUnsignedShort();
                        byte[] bytes = new byte[length];
                        stream.read(bytes);
                        spriteImages[imageIds[j]] = Image.createImage(bytes, 0, length);
                    } else {
                        stream.skip(stream.readUnsignedShort());
                    }
                } else if (gaps[j] > 0) {
                    for (int k = 0; k < gaps[j]; k++) {
                        stream.skip(stream.readUnsignedShort());
                    }
                    int length = stream.readUnsignedShort();
                    byte[] bytes = new byte[length];
                    stream.read(bytes);
                    spriteImages[imageIds[j]] = Image.createImage(bytes, 0, length);
                }
            }
            stream.close();
        } catch (Exception e) {
            logError("   error animation image");
        }
    }
    private static void loadAnimImage(int type, boolean packed) {
        if (spriteImages == null) {
            spriteImages = new Image[Resources.imageNames.length];
        }
        AnimationData anim = animations[type];
        // Animations with flag bit 1 have no images to load.
        if ((anim.flags & 1) == 0) {
            for (int j = 0; j < anim.imageIds.length; j++) {
                int imageId = anim.imageIds[j];
                if (spriteImages[imageId] != null) {
                    continue;
                }
                if (packed) {
                    DataInputStream stream = null;
                    try {
                        stream = openPackedEntry("/ai.bin", imageId);
                        int length = stream.readUnsignedShort();
                        byte[] data = new byte[length];
                        stream.read(data);
                        spriteImages[imageId] = Image.createImage(data, 0, length);
                    } catch (Exception ignored) {
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                                packIndex = null;
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else {
                    try {
                        spriteImages[imageId] = Image.createImage("/" + Resources.imageNames[imageId]);
                    } catch (Exception e) {
                        logError("   error animation image");
                    }
                }
            }
            // Live units of this type get their image slots refreshed so they draw the newly
            // loaded images.
            for (int j = 0; j < allCount; j++) {
                if (allActors[j] == null || allActors[j].animationData == null || allActors[j].type != type) {
                    continue;
                }
                allActors[j].slotImages = new Image[anim.imageIds.length];
                for (int imageId = 0; imageId < anim.imageIds.length; imageId++) {
                    allActors[j].slotImages[imageId] = spriteImages[anim.imageIds[imageId]];
                }
            }
        }
    }

    public static Image getImage(int id) {
        // Loaded on first use; in debug builds loads outside the loading screen are reported. A
        // failed load is logged and null is returned.
        if (imageCache[id] == null) {
            if (Config.debug && !loading) {
                System.err.println("Image should be load in loading: " + ResourcePaths.paths[id]);
            }
            try {
                imageCache[id] = Image.createImage(ResourcePaths.paths[id]);
            } catch (IOException e) {
                logError("!!! " + ResourcePaths.paths[id]);
            }
        }
        return (Image) imageCache[id];
    }

    public static void releaseImage(int id) {
        // The image loads again on its next getImage call.
        imageCache[id] = null;
    }

    private static void resetActors() {
        visibleCount = 0;
        allCount = 0;
        // Every slot returns to the free state, including ones past allCount.
        for (int i = 0; i < actorPoolSize; i++) {
            allActors[i].clear();
            allActors[i].slotImages = null;
            allActors[i].unitIndex = -1;
        }
    }

    private static void initActors() {
        visibleCount = 0;
        allCount = 0;
        allActors = new Unit[actorPoolSize];
        visibleActors = new Unit[actorPoolSize];
        // All units are created once; poolTop at the array end means no unit is taken from the
        // top.
        for (int i = 0; i < actorPoolSize; i++) {
            allActors[i] = new Unit();
            allActors[i].unitIndex = -1;
        }
        poolTop = actorPoolSize;
        pendingSpawnCount = 0;
    }

    private static Unit allocActor(int type, int action, boolean pooled) {
        // Animation and images are loaded first, possibly from storage in the middle of a frame.
        getAnimation(type);
        loadAnimImage(type, true);
        Unit unit;
        if (pooled) {
            // Pooled spawns stop two short of the pool size, e.g. at 238 live and pending of 240,
            // and return null, which callers check.
            if (allCount + pendingSpawnCount >= actorPoolSize - 2) {
                return null;
            }
            // Takes the next unit down from the top; it joins the live range at the next
            // updateWorld.
            poolTop--;
            unit = allActors[poolTop].spawn(poolTop, type, action);
            unit.initType();
            pendingSpawnCount++;
        } else {
            // Unpooled units are not tracked by the pool; the caller updates and draws them.
            unit = new Unit();
            unit.spawn(poolTop, type, action);
        }
        return unit;
    }

    public static Unit createActor(int type, int action) {
        return allocActor(type, action, true);
    }

    private static void swapActors(Unit[] units, int i, int j) {
        Unit temp = units[j];
        units[j] = units[i];
        units[i] = temp;
    }

    public static Unit findActor(int teamId) {
        // Linear search over the whole pool, free slots included; returns the first matching
        // actorId or null.
        for (int j = 0; j < allActors.length; j++) {
            if (teamId == allActors[j].actorId) {
                return allActors[j];
            }
        }
        return null;
    }

    private static void removeActor(int index) {
        // Scene actors keep their slot so their index still matches their data offsets; they are
        // cleared and marked with flag 28 instead of being moved.
        if (index < sceneActorCount) {
            allActors[index].clear();
            allActors[index].unitIndex = index;
            allActors[index].setFlag(28, true);
            return;
        }
        // A spawned unit's cleared slot is swapped toward the end of the live range and allCount
        // drops by one.
        for (int j = index; j < allCount && index < allCount; j++) {
            if (allActors[j].unitIndex <= -1) {
                continue;
            }
            allActors[j + 1].unitIndex--;
            allActors[j].unitIndex = -1;
            allActors[j].clear();
            Unit temp = allActors[j + 1];
            allActors[j + 1] = allActors[j];
            allActors[j] = temp;
        }
        allCount--;
    }

    private static void collectActor(int index) {
        Unit unit = allActors[index];
        // Same visibility filter as collectVisibleActors, for one slot.
        if (unit.unitIndex <= -1
                || unit.hasFlag(80) || unit.animationData == null
                || (unit.animationData.flags & 1) != 0) {
            return;
        }
        visibleActors[visibleCount] = unit;
        visibleCount++;
    }

    private static void logError(String s) {
        System.out.println(s);
    }

    public static final DataInputStream openResource(String path) {
        // Resource path is absolute within the application archive.
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    // The file starts with a table of 6-byte entries: a 4-byte end offset and a 2-byte alias index.
    private static DataInputStream openPackedEntry(String path, int index) throws Exception {
        // Data offsets count from the end of the table. Alias -1 starts at the previous entry's
        // end offset; otherwise the aliased entry's data is used. -1 end offsets are skipped back
        // to an earlier entry; e.g. ends [100,250,...] put entry 2 at byte 100.
        DataInputStream stream;
        stream = openResource(path);
        packEntryCount = stream.readUnsignedShort();
        packIndex = new byte[packEntryCount * 6];
        stream.readFully(packIndex, 0, packEntryCount * 6);
        int offset;
        short alias = (short) readInt(packIndex, index * 6 + 4, 2);
        if (alias == -1) {
            offset = index > 0 ? readInt(packIndex, (index - 1) * 6, 4) : 0;
            for (int k = index - 1; offset == -1; offset = readInt(packIndex, k * 6, 4)) {
                k--;
            }
        } else {
            offset = alias > 0 ? readInt(packIndex, (alias - 1) * 6, 4) : 0;
            for (int j = alias - 1; offset == -1; offset = readInt(packIndex, j * 6, 4)) {
                j--;
            }
        }
        // Stream is left at the entry start; packIndex stays filled for getEntrySize.
        stream.skip(offset);
        return stream;
    }

    private static int getEntrySize(int index) {
        // Size is the entry's end minus the previous entry's end, read from packIndex of the last
        // opened pack.
        int start = 0;
        if (index > 0) {
            start = readInt(packIndex, (index - 1) * 6, 4);
        }
        return readInt(packIndex, index * 6, 4) - start;
    }

    public static final int readInt(byte[] data, int offset, int byteCount) {
        // Big-endian and unsigned: bytes FF FE give 65534, which callers cast to short to get -2.
        int value = 0;
        for (int l = 0; l < byteCount; l++) {
            value = value << 8 | data[offset + l] & 0xFF;
        }
        return value;
    }

    public static short readShort(byte[] data, int offset) {
        // Signed big-endian short: the high byte keeps its sign.
        return (short) ((data[offset] << 8) + (data[offset + 1] & 0xFF));
    }

    public static byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    private static byte[] copyBytes(byte[] src, int offset, byte[] dst) {
        System.arraycopy(src, offset, dst, 0, dst.length);
        return dst;
    }

    public static void clearInput() {
        // Bits pressed this frame count as released so nothing acts on them after the clear.
        keysReleased |= keysPressed;
        lastTapKeys = 0;
        keysDoubleTapped = 0;
        keysPressed = 0;
        keysHeld = 0;
        tapFrames = 0;
        rawKeys = 0;

        // Queued snapshots are discarded so old presses do not replay on the new screen.
        for (int i = 0; i < 32; i++) {
            keyQueue[i] = 0;
        }

        keyQueueHead = 0;
        keyQueueTail = 0;
    }

    // Ring buffer of 32 key states
    private static boolean queueKey(int key) {
        // One slot stays empty to tell full from empty, so 31 snapshots fit; further ones are
        // dropped.
        if ((keyQueueTail + 1) % 32 == keyQueueHead) return false;

        keyQueue[keyQueueTail] = key;
        keyQueueTail = (keyQueueTail + 1) % 32;
        return true;
    }

    private static int popKey() {
        // With nothing queued the current raw state is returned, so held keys stay held.
        if (keyQueueTail == keyQueueHead) return rawKeys;

        int key = keyQueue[keyQueueHead];
        keyQueueHead = (keyQueueHead + 1) % 32;
        return key;
    }

    private static void updateInput() {
        // Repeat countdown: after the 10-frame initial delay set in keyPressed, it reaches 0 every
        // third frame while a key is held.
        if (repeatDelay <= 0) {
            repeatDelay = 2;
        } else if (repeatDelay > 0) {
            repeatDelay--;
        }

        int keys = popKey();
        // Edges from the previous frame's held keys: pressed means newly down, released newly up.
        keysPressed = ~keysHeld & keys;
        keysReleased = keysHeld & ~keys;
        keysHeld = keys;

        tapFrames++;
        if (keysPressed != 0) {
            // Same key pressed again with the frame counter below 4 counts as a double tap; e.g.
            // presses three frames apart qualify.
            if (lastTapKeys != 0 && tapFrames < 4 && lastTapKeys == keysPressed) {
                keysDoubleTapped = keysPressed;
                lastTapKeys = 0;
            } else {
                tapFrames = 0;
                keysDoubleTapped = 0;
                lastTapKeys = keysPressed;
            }
        } else if (keysDoubleTapped != 0) {
            keysDoubleTapped = 0;
        }
    }

    private static boolean isRepeating(int mask) {
        // True for a held key on the frames where the repeat countdown has run out.
        return (keysHeld & mask) != 0 && repeatDelay <= 0;
    }

    public static boolean isHeld(int mask) {
        return (keysHeld & mask) != 0;
    }

    public static boolean isAnyPressed() {
        return keysPressed != 0;
    }

    public static boolean isPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    public final void keyPressed(int key) {
        // UI thread: restarts the repeat delay and queues the new key state for the loop thread.
        repeatDelay = 10;
        pressKey(mapKeyCode(key));
    }

    public final void keyReleased(int key) {
        releaseKey(mapKeyCode(key));
    }

    private static void pressKey(int key) {
        // Each change queues the whole key state, not just the changed bit.
        rawKeys |= key;
        queueKey(rawKeys);
    }

    private static void releaseKey(int key) {
        rawKeys &= ~key;
        queueKey(rawKeys);
    }

    private int mapKeyCode(int key) {
        // Digits 0, 1, 3, 7, 9 and star and hash get their own bits. Other keys go through game
        // actions for directions and fire, then soft keys by absolute code (5/20 fire, 6/22 bit
        // 32, 7/21 bit 64), else 0.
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
        // drawRegion is called with TOP|LEFT, and the requested anchor is applied by subtracting
        // the offset from anchorOffset.
        int offset = anchorOffset(anchor, transform, width, height);
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x - ((short) (offset >> 16) & 65535), y - (short) (offset & 65535), 20);
    }

    private static void drawTileFrame(Graphics graphics, int frame, Image image, int x, int y, int transform, int anchor, int frameWidth, int frameHeight) {
        // Frame -1 draws nothing.
        if (frame == -1) {
            return;
        }
        int columns = image.getWidth() / frameWidth;
        // Frame index counts across a grid of fixed cells; with 90 px wide art and 18 px cells
        // there are 5 columns, so frame 3 is at (54,0).
        drawImageRegion(graphics, image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }

    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
    }

    // Returns the anchor offset packed as (x << 16 | y)
    private static int anchorOffset(int anchor, int transform, int regionWidth, int regionHeight) {
        // Graphics anchor bits: HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32; BASELINE 64 is rejected.
        int offsetX = 0;
        int offsetY = 0;
        // Sprite transforms with bit 4 set turn the region by 90 degrees, so its width and height
        // swap before the offset is computed.
        if ((transform & 4) != 0) {
            int swap = regionWidth;
            regionWidth = regionHeight;
            regionHeight = swap;
        }
        if ((anchor & 64) != 0) {
            throw new IllegalArgumentException();
        }
        if ((anchor & 1) != 0) {
            offsetX = regionWidth >> 1;
        } else if ((anchor & 8) != 0) {
            offsetX = regionWidth;
        }
        if ((anchor & 2) != 0) {
            offsetY = regionHeight >> 1;
        } else if ((anchor & 32) != 0) {
            offsetY = regionHeight;
        }
        return offsetX << 16 | offsetY;
    }

    private static void drawRightSoftKey(Graphics graphics) {
        // Soft key icons are 18x18 cells of image 28, at the bottom corners (342 = 360-18); right
        // cells 1, 2, 4 and left cells 0, 3.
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

    public static int relativeX(int worldX) {
        return worldX - getCameraX();
    }

    public static int relativeY(int worldY) {
        return worldY - getCameraY();
    }

    public static int scanEdge(int startX, int startY, int endX, int endY, Unit tracker) {
        // Samples collision every tile along a vertical or horizontal segment, always including
        // its far end, and returns the largest value.
        int maxTile = -1;

        if (startX == endX) {
            if (startY > endY) {
                int temp = startY;
                startY = endY;
                endY = temp;
            }

            for (int pos = startY; ; pos += groundTileHeight) {
                int atEnd = 0;
                if (pos >= endY) {
                    atEnd = 1;
                    pos = endY;
                }

                int tile = Unit.collisionTileAt(startX, pos);
                if (tile > maxTile) {
                    maxTile = tile;
                }

                if (atEnd != 0) {
                    // With a tracker, a blocked end whose point 15 px inward is free sets a 3 px
                    // push toward the free side; with both ends free the push clears.
                    if (tracker != null) {
                        if (!Unit.isZero(Unit.collisionTileAt(startX, startY))) {
                            if (Unit.isZero(Unit.collisionTileAt(startX, startY + 15))) {
                                pushX = 0;
                                pushY = 3;
                            }
                        } else if (!Unit.isZero(Unit.collisionTileAt(startX, endY))) {
                            if (Unit.isZero(Unit.collisionTileAt(startX, endY - 15))) {
                                pushX = 0;
                                pushY = -3;
                            }
                        } else {
                            pushX = 0;
                            pushY = 0;
                        }
                    }

                    return maxTile;
                }
            }
        } else {
            if (startX > endX) {
                int temp = startX;
                startX = endX;
                endX = temp;
            }

            for (int pos = startX; ; pos += groundTileWidth) {
                int atEnd = 0;
                if (pos >= endX) {
                    atEnd = 1;
                    pos = endX;
                }

                int tile = Unit.collisionTileAt(pos, startY);
                if (tile > maxTile) {
                    maxTile = tile;
                }

                if (atEnd != 0) {
                    if (tracker != null) {
                        if (!Unit.isZero(Unit.collisionTileAt(startX, startY))) {
                            if (Unit.isZero(Unit.collisionTileAt(startX + 15, startY))) {
                                pushX = 3;
                                pushY = 0;
                            }
                        } else if (!Unit.isZero(Unit.collisionTileAt(endX, startY))) {
                            if (Unit.isZero(Unit.collisionTileAt(endX - 15, startY))) {
                                pushX = -3;
                                pushY = 0;
                            }
                        } else {
                            pushX = 0;
                            pushY = 0;
                        }
                    }

                    return maxTile;
                }
            }
        }
    }

    private static void sortByDepth(Unit[] units, int low, int high) {
        // Quicksort by y plus height offset, ascending; units nearer the bottom draw later and
        // appear in front. Equal depths may reorder between frames.
        int i = low;
        int j = high;
        int pivotValue = units[(low + high) / 2].offsetY + units[(low + high) / 2].heightOffset;

        while (i <= j) {
            while (units[i].offsetY + units[i].heightOffset < pivotValue && i < high) {
                i++;
            }
            while (units[j].offsetY + units[j].heightOffset > pivotValue && j > low) {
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
            sortByDepth(units, low, j);
        }
        if (high > i) {
            sortByDepth(units, i, high);
        }
    }

    public static void computeCenter(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        // Centre of the overlap of two rectangles; e.g. (0,0,10,10) and (6,4,20,20) overlap in
        // 6..10 by 4..10, giving (8,7).
        int maxLeft = (left2 > left1) ? left2 : left1;
        int maxTop = (top2 > top1) ? top2 : top1;
        int minRight = (right2 < right1) ? right2 : right1;
        int minBottom = (bottom2 < bottom1) ? bottom2 : bottom1;
        hitCenterX = maxLeft + ((minRight - maxLeft) >> 1);
        hitCenterY = maxTop + ((minBottom - maxTop) >> 1);
    }

    private static void drawSpeedLines(Graphics graphics) {
        // Image 26 placed in all four corners with mirror and rotation transforms, for
        // speedLineFrames frames.
        if (speedLineFrames > 0) {
            Image image = getImage(26);
            graphics.drawImage(image, 0, 0, 20);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 2, width, 0, 24);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 1, 0, height, 36);
            drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 3, width, height, 40);
            speedLineFrames--;
        }
    }

    public static void startFade(int cycles, int[] colors) {
        // Starts with index -1 so the first advance shows colour 0. Each round walks the whole
        // list, one colour per frame, until the round counter passes cycles.
        colorCycleRound = 0;
        colorCycleRounds = cycles;
        colorCycleIndex = -1;
        colorCycleActive = true;
        colorCycleColors = colors;
    }

    private static void drawPaletteColor(Graphics graphics) {
        int color;
        // 0xFF00FF marks a transparent step
        if ((color = colorCycleColors[colorCycleIndex]) != 16711935) {
            graphics.setColor(color);
            graphics.fillRect(0, 0, width, height);
        }
    }

    private static void advanceFade() {
        // Turns the cycle off once the rounds are used up, so drawing stops.
        if (colorCycleRound > colorCycleRounds) {
            colorCycleActive = false;
            return;
        }
        colorCycleIndex++;
        if (colorCycleIndex >= colorCycleColors.length) {
            colorCycleIndex = 0;
            colorCycleRound++;
        }
    }

    private static void drawFadeLayer(Graphics graphics) {
        if (colorCycleActive) {
            drawPaletteColor(graphics);
        }
        drawSpeedLines(graphics);
    }

    private static void updateFade() {
        if (colorCycleActive) {
            advanceFade();
        }
    }

    private static void showPrompt(String title, String text, int icon) {
        // Text box inside the bottom bar: 11 px in, 5 px below its top, 338 px wide and 10 px
        // shorter than the bar.
        openPrompt(title, text, icon, 11, GameCanvas.bottomBarY + 5, 338, GameCanvas.bottomBarHeight - 10);
    }

    private static void openPrompt(String title, String text, int icon, int x, int y, int width, int height) {
        GameCanvas.tipX = x;
        GameCanvas.tipY = y;
        messageVisible = true;
        emoteOnly = false;
        speakerName = title;
        tipText = text;
        layoutPos = 0;
        // Whole lines of font height plus one pixel that fit; a 34 px box with a 16 px font holds
        // 2.
        linesPerPage = height / (font.getHeight() + 1);
        GameCanvas.portraitImage = icon;
        tipLine = 0;
        layoutText(width);
    }
	// Splits the pending text into lines of the given pixel width; '\u2227' and '\u2228' mark a
	// highlighted span and '^' forces a line break. Returns true once the whole text has been laid out.
	private static boolean layoutText(int width) {
		// Break rule: a line ends when characters times chineseCharWidth exceed width less one
		// wide character; with 12 px characters and width 338 that is after 28 characters.
		if (tipText == null) {
			return true;
		}
		boolean finished = false;
		GameCanvas.tipWidth = width;
		lineBuffer.removeAllElements();
		highlightBuffer.removeAllElements();
		inHighlight = false;
		highlightWrapped = false;
		lineBuilder.delete(0, lineBuilder.length());
		if (GameCanvas.layoutPos >= tipText.length() - 1) {
			finished = true;
		}
		int pos = GameCanvas.layoutPos;
		while (pos < tipText.length()) {
			char ch = tipText.charAt(pos);
			if (ch == '\u2227' && !inHighlight) {
				inHighlight = true;
				highlightLine = lineBuffer.size();
				highlightX = font.stringWidth(lineBuilder.toString());
				highlightStart = lineBuilder.length();
			} else if (ch == '\u2228' && inHighlight) {
				inHighlight = false;
				highlightEnd = lineBuilder.length();
				highlightBuffer.addElement(new int[]{highlightLine, highlightX, highlightStart, highlightEnd});
				if (pos >= tipText.length() - 1
						&& (lineBuilder.length() * chineseCharWidth > width - font.charWidth('\u6c49') || pos == tipText.length() - 1 || ch == '^')) {
					lineBuffer.addElement(lineBuilder.toString());
					if (inHighlight) {
						highlightWrapped = true;
						highlightEnd = lineBuilder.length();
						highlightBuffer.addElement(new int[]{highlightLine, highlightX, highlightStart, highlightEnd});
						highlightLine = lineBuffer.size();
						highlightX = 0;
						highlightStart = 0;
					}
					lineBuilder.delete(0, lineBuilder.length());
				}
			} else {
				if (ch != '^') {
					lineBuilder.append(ch);
				}
				if (lineBuilder.length() * chineseCharWidth > width - font.charWidth('\u6c49') || pos == tipText.length() - 1 || ch == '^') {
					lineBuffer.addElement(lineBuilder.toString());
					// A highlight crossing a line break is closed on the old line and reopened at
					// column 0 of the new one.
					if (inHighlight) {
						highlightWrapped = true;
						highlightEnd = lineBuilder.length();
						highlightBuffer.addElement(new int[]{highlightLine, highlightX, highlightStart, highlightEnd});
						highlightLine = lineBuffer.size();
						highlightX = 0;
						highlightStart = 0;
					}
					lineBuilder.delete(0, lineBuilder.length());
				}
			}
			pos++;
			GameCanvas.layoutPos++;
		}
		GameCanvas.layoutPos++;
		messageLines = new String[lineBuffer.size()];
		for (int i = 0; i < messageLines.length; i++) {
			messageLines[i] = (String) lineBuffer.elementAt(i);
		}
		highlightSpans = new int[highlightBuffer.size()][];
		for (int i = 0; i < highlightSpans.length; i++) {
			highlightSpans[i] = (int[]) highlightBuffer.elementAt(i);
		}
		lineCount = messageLines.length;
		// Starts at -20 so the first frame's +20 shows nothing yet.
		revealWidth = -20;
		revealEnd = lineBuffer.size() * GameCanvas.tipWidth;
		lineColors = new int[messageLines.length][];
		for (int i = 0; i < lineColors.length; i++) {
			lineColors[i] = new int[messageLines[i].length()];
		}
		// Highlight spans become red entries in the per-character colours.
		for (int i = 0; i < highlightSpans.length; i++) {
			int start = highlightSpans[i][2];
			int end = highlightSpans[i][3];
			for (int j = start; j < end; j++) {
				lineColors[highlightSpans[i][0]][j] = 16711680;
			}
		}
		return finished;
	}

	private static void drawDialog(Graphics graphics) {
		int x = GameCanvas.tipX;
		int y = GameCanvas.tipY;
		// Reveal grows 20 px per frame until it passes the full text length.
		if (revealWidth <= revealEnd) {
			revealWidth += 20;
		}
		if (portraitImage != -1) {
			// Portrait anchored bottom-right (40) with its bottom at y 320.
			graphics.drawImage(getImage(portraitImage), width, 320, 40);
		}
		drawFrame(graphics, 0, bottomBarY, width, bottomBarHeight);
		int stringWidth = font.stringWidth(speakerName);
		// Name tab above the bar, sized to the name plus 26 px.
		drawFrame(graphics, 0, bottomBarY - font.getHeight() - 10, stringWidth + 26, font.getHeight() + 10);
		graphics.setColor(0);
		graphics.drawString(speakerName, 0 + (stringWidth + 26) / 2, bottomBarY - font.getHeight() - 5, 17);
		for (int line = GameCanvas.tipLine; line < GameCanvas.tipLine + linesPerPage; line++) {
			if (line >= messageLines.length) {
				return;
			}
			graphics.setClip(x, y + line % linesPerPage * (font.getHeight() + 1), revealWidth - line * tipWidth, font.getHeight() + 1);
			drawColoredLine(graphics, messageLines[line], lineColors[line], x, y + line % linesPerPage * (font.getHeight() + 1));
		}
	}

	private static void drawColoredLine(Graphics graphics, String text, int[] colors, int x, int y) {
		int color = -1;
		for (int i = 0; i < text.length(); i++) {
			// setColor runs only when the colour changes between characters.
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
		if (revealWidth <= revealEnd) {
			// Closing after the last page clears messageVisible, which lets a waiting dialog
			// command continue.
			revealWidth = revealEnd + 1;
			return;
		}
		tipLine += linesPerPage;
		if (tipLine >= lineCount) {
			messageVisible = false;
		}
	}

	public static String[] wrapText(Font font, String text, int width) {
		// Unlike layoutText this measures with stringWidth; '^' and newline force a break and are
		// dropped. It reuses lineBuffer, so it must not run during a layoutText call.
		lineBuffer.removeAllElements();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			line = line + text.substring(i, i + 1);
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
		// Total height without trailing spacing; 3 lines of 16 px with spacing 1 give 50.
		wrappedHeight = (font.getHeight() + lineSpacing) * lines.length - lineSpacing;
		return lines;
	}

	private static void drawNoticeLines(Graphics graphics, int x, int y) {
		for (int i = 0; i < noticeLines.length; i++) {
			graphics.drawString(noticeLines[i], x, y + i * (font.getHeight() + lineSpacing), 20);
		}
	}

	private static void showNotice(int mode, String text) {
		textPanelVisible = true;
		textPanelKind = 0;
		noticeLines = wrapText(font, text, 340);
		GameCanvas.noticeMode = mode;
		noticeTimer = 0;
		switch (mode) {
			case 0:
				// Mode 0 centres vertically at once; e.g. 50 px of text sits at (360-50)>>1 = 155.
				noticeY = height - wrappedHeight >> 1;
				return;
			case 1:
				// Mode 1 starts just below the screen and scrolls in.
				noticeY = font.getHeight() + height;
				break;
			default:
				break;
		}
	}

	private static void drawNotice(Graphics graphics) {
		drawBackground(graphics);
		graphics.setColor(8273245);
		drawNoticeLines(graphics, 10, noticeY);
	}

	private static void updateNotice() {
		switch (noticeMode) {
			case 0:
				// Shown for about 31 frames, then hidden; a waiting script command 7 then
				// continues.
				if (noticeTimer++ > 30) {
					textPanelVisible = false;
					return;
				}
				break;
			case 1:
				// scrolls up from below the screen to the centre, then waits
				if (noticeY > height - wrappedHeight >> 1) {
					// Rises 10 px per frame until centred, then waits the same 31 frames.
					noticeY -= 10;
					return;
				}
				noticeY = height - wrappedHeight >> 1;
				if (noticeTimer++ > 30) {
					textPanelVisible = false;
				}
				break;
			default:
				break;
		}
	}

	private static void startTask(int index) {
		System.err.println("\u5f00\u542f\u4efb\u52a1\uff1a" + index);
		// The task entry is copied so marking progress does not change the table.
		currentTask = tasks[index].copy();
		currentTask.inProgress = true;
	}

	private static void finishTask() {
		// With no current task this does nothing.
		if (currentTask == null) {
			return;
		}
		currentTask.completed = true;
		currentTask.inProgress = false;
	}

	public static void showTip(String text, int width, int mode, int align, boolean centered) {
		// Lays the text out at 320 px. Mode 2 lays out without making the tip visible; modes 0 and
		// 1 hide it after tipDuration frames.
		GameCanvas.tipCentered = centered;
		tipX = 20;
		GameCanvas.tipMode = mode;
		if (mode != 2) {
			tipVisible = true;
		}
		GameCanvas.tipAlign = align;
		GameCanvas.tipText = text;
		layoutPos = 0;
		tipFrames = 0;
		layoutText(320);
		tipDuration = 0;
		for (int i = 0; i < messageLines.length; i++) {
			for (int j = 0; j < messageLines[i].length(); j++) {
				tipDuration++;
			}
		}
		// 1.6 frames per character with a minimum of 24; 10 characters give 24, 30 characters give
		// 48.
		tipDuration = (short) (tipDuration * 8 / 5);
		if (tipDuration < 24) {
			tipDuration = 24;
		}
	}

	public static void drawTip(Graphics graphics) {
		int x = GameCanvas.tipX;
		int top = 50;
		int textHeight = messageLines.length * (font.getHeight() + 1);
		// Vertical placement: 0 centred, 1 at y 40, 2 ending at y 320.
		switch (tipAlign) {
			case 0:
				top = height - textHeight >> 1;
				break;
			case 1:
				top = 40;
				break;
			case 2:
				top = 320 - textHeight;
				break;
			default:
				break;
		}
		if (revealWidth <= revealEnd) {
			revealWidth += 20;
		}
		drawFrame(graphics, GameCanvas.tipX - 11, top - 5, tipWidth + 22, textHeight + 10);
		for (int i = 0; i < messageLines.length; i++) {
			// A single line, or any tip when tipCentered is set, is centred using the fixed
			// character width; 10 characters of 12 px start at x 120.
			if (messageLines.length == 1 || tipCentered) {
				x = width - chineseCharWidth * messageLines[i].length() >> 1;
			}
			graphics.setClip(x, top + i * (font.getHeight() + 1), revealWidth - i * tipWidth, font.getHeight() + 1);
			drawColoredLine(graphics, messageLines[i], lineColors[i], x, top + i * (font.getHeight() + 1));
		}
	}

	private static void updateTip() {
		tipFrames++;
		switch (tipMode) {
			case 0:
				if (tipFrames > tipDuration) {
					tipVisible = false;
					return;
				}
				break;
			case 1:
				if (tipFrames > tipDuration) {
					tipVisible = false;
				}
				break;
			default:
				break;
		}
		// After the first drawn frame the whole text is revealed.
		revealWidth = revealEnd + 1;
	}

	private static void drawFancyFrame(Graphics graphics, int x, int y, int w, int h) {
		graphics.setClip(0, 0, width, height);
		Image image = getImage(40);
		// Image 40 holds four corner pieces side by side, each a quarter of its width.
		int stripWidth = image.getWidth();
		int cornerHeight = image.getHeight();
		int cornerWidth = stripWidth >> 2;
		// Frames shorter than two corner heights are not drawn.
		if (h < image.getHeight() * 2) {
			return;
		}
		int outerColor = 5061168;
		int middleColor = 11040823;
		int innerColor = 16773046;
		graphics.setColor(16767884);
		// Background fill, then three border strips of 3, 2 and 2 px in darker to lighter colours,
		// then the corner pieces over the ends.
		graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
		graphics.setColor(outerColor);
		graphics.fillRect(x + cornerWidth, y, w - cornerWidth * 2, 3);
		graphics.fillRect(x + cornerWidth, y + h - 3, w - cornerWidth * 2, 3);
		graphics.fillRect(x, y + cornerHeight, 3, h - cornerHeight * 2);
		graphics.fillRect(x + w - 3, y + cornerHeight, 3, h - cornerHeight * 2);
		graphics.setColor(middleColor);
		graphics.fillRect(x + cornerWidth, y + 3, w - cornerWidth * 2, 2);
		graphics.fillRect(x + cornerWidth, y + h - 2 - 3, w - cornerWidth * 2, 2);
		graphics.fillRect(x + 3, y + cornerHeight, 2, h - cornerHeight * 2);
		graphics.fillRect(x + w - 2 - 3, y + cornerHeight, 2, h - cornerHeight * 2);
		graphics.setColor(innerColor);
		graphics.fillRect(x + cornerWidth, y + 5, w - cornerWidth * 2, 2);
		graphics.fillRect(x + cornerWidth, y + h - 2 - 5, w - cornerWidth * 2, 2);
		graphics.fillRect(x + 5, y + cornerHeight, 2, h - cornerHeight * 2);
		graphics.fillRect(x + w - 2 - 5, y + cornerHeight, 2, h - cornerHeight * 2);
		drawImageRegion(graphics, image, 0, 0, cornerWidth, cornerHeight, 0, x, y, 20);
		drawImageRegion(graphics, image, 0 + cornerWidth, 0, cornerWidth, cornerHeight, 0, x + w, y, 24);
		drawImageRegion(graphics, image, 0 + cornerWidth * 2, 0, cornerWidth, cornerHeight, 0, x, y + h, 36);
		drawImageRegion(graphics, image, 0 + cornerWidth * 3, 0, cornerWidth, cornerHeight, 0, x + w, y + h, 40);
	}

	public static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
		graphics.setClip(0, 0, width, height);
		Image image = getImage(38);
		graphics.setColor(16767884);
		graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
		// One 10x11 corner from image 38 is reused for all four corners through mirror and rotate
		// transforms.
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
		// Returns focus from tab content to the tab bar and restores the tab hint.
		setMenuTip(menuTips[menuTab]);
		tabEntered = false;
	}

	private static void openMenu() {
		// The menu opens directly, without a loading screen, over the frozen world.
		screenState = 41;
		tabEntered = false;
		Unit.player.refreshStats();
		showTaskInfo();
		initPortableShopMenu();
		initSkillMenu();
		dialogStack.removeAllElements();
		if (menuTextBox == null) {
			menuTextBox = new Effect();
		}
		setMenuTip(menuTips[menuTab]);
	}

	private static void drawMenu(Graphics graphics) {
		// The frame and tab bar are drawn first, then the content of the selected tab and any open
		// dialogs.
		drawFancyFrame(graphics, menuX, menuY, menuWidth, menuHeight);
		drawTabBar(graphics, menuContentX, menuContentY);
		switch (menuTab) {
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
				drawPortableShopScreen(graphics);
				break;
			default:
				break;
		}
		drawDialogs(graphics);
	}

	private static void updateMenu() {
		// An open dialog takes all input.
		if (updateTopDialog()) {
			return;
		}
		switch (menuTab) {
			case 3:
				updateTaskPanel();
				break;
			default:
				break;
		}
		if (!tabEntered) {
			// On the tab bar, left and right (with repeat) move between tabs 0 to 4 with wrap;
			// down enters tabs 1, 2 and 4; the right soft key returns to the world.
			if (!isPressed(1) && !isRepeating(1)) {
				if (!isPressed(2) && !isRepeating(2)) {
					if (isPressed(8)) {
						switch (menuTab) {
							case 1:
								tabEntered = true;
								openEquipMenu();
								break;
							case 2:
								tabEntered = true;
								showSkillInfo();
								break;
							case 4:
								tabEntered = true;
								openPortableShopMenu();
								break;
							default:
								break;
						}
					} else if (isPressed(64)) {
						screenState = 10;
					}
				} else {
					menuTab++;
					if (menuTab > 4) {
						menuTab = 0;
					}
					setMenuTip(menuTips[menuTab]);
				}
			} else {
				menuTab--;
				if (menuTab < 0) {
					menuTab = 4;
				}
				setMenuTip(menuTips[menuTab]);
			}
			menuTextBox.update();
			return;
		}
		switch (menuTab) {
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
				updatePortableShopMenu();
				break;
			default:
				break;
		}
	}

	// The selected tab is drawn last so that it overlaps its neighbours.
	private static void drawTabBar(Graphics graphics, int x, int y) {
		// Tabs overlap by 5 px. Image 52 holds 10 cells: 0 to 4 normal and 5 to 9 selected.
		Image image = getImage(52);
		int iconWidth = image.getWidth() / 10;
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
		GraphicsUtil.drawCell(graphics, x, y, 20, image, tab + (selected ? 5 : 0), 10, 0, false);
	}

	private static void updateNextLevelExp() {
		// Formula evaluated by substituting the level into the expression text; level 1 needs
		// 5*1*4/2 = 10, level 10 needs 5*10*13/2 = 325.
		nextLevelExp = NumberParser.evaluate(GraphicsUtil.replaceAll("Lv", "" + Unit.player.level, "5*Lv*(Lv+3)/2"));
	}

	private static void addGold(int amount) {
		coins += amount;
		// Coins are capped at 99,999,999 on this path.
		if (coins > 99999999) {
			coins = 99999999;
		}
	}

	public static boolean addExperience(int amount) {
		// Gains are doubled while stackChanged is set; no gain at level 99.
		if (stackChanged) {
			amount *= 2;
		}
		if (Unit.player.level >= 99) {
			return false;
		}
		currentExp += amount;
		if (currentExp >= nextLevelExp) {
			// Overflow beyond the threshold is dropped; e.g. 8 of 10 plus 5 levels up with 0, not
			// 3.
			currentExp = 0;
			Unit.player.level++;
			Unit.player.refreshStats();
			updateNextLevelExp();
			Unit.player.hp = Unit.player.maxHp;
			rage = 100;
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
      if (shownLevel != Unit.player.level) {
         // Each text is rebuilt only when its value changed, avoiding string building every frame.
         shownLevel = Unit.player.level;
         statLevelText = "" + shownLevel;
      }

      if (shownHp != Unit.player.hp || shownMaxHp != Unit.player.maxHp) {
         shownHp = Unit.player.hp;
         shownMaxHp = Unit.player.maxHp;
         statHpText = shownHp + "/" + shownMaxHp;
      }

      if (shownRage != rage || shownMaxRage != maxRage) {
         shownRage = rage;
         shownMaxRage = maxRage;
         statRageText = shownRage + "/" + shownMaxRage;
      }

      int headWidth;
      if (shownAttack != Unit.player.getDamage()) {
         shownAttack = Unit.player.getDamage();
         attackText = "" + shownAttack;
      }

      if (shownDefense != Unit.player.getDefense()) {
         shownDefense = Unit.player.getDefense();
         defenseText = "" + shownDefense;
      }

      if (shownWeaponStat != Unit.player.hitChance) {
         shownWeaponStat = Unit.player.hitChance;
         weaponStatText = "" + shownWeaponStat;
      }

      if (shownCapStat != Unit.player.critChance) {
         shownCapStat = Unit.player.critChance;
         capStatText = "" + shownCapStat;
      }

      if (shownArmorStat != Unit.player.dodgeChance) {
         shownArmorStat = Unit.player.dodgeChance;
         armorStatText = "" + shownArmorStat;
      }

      if (shownCoins != coins) {
         shownCoins = coins;
         coinsText = "" + shownCoins;
      }

      Image headImage = getImage(45);
      headWidth = 0;
      if (headImage != null) {
         headWidth = headImage.getWidth();
         g.drawImage(headImage, rx, ry, 20);
      }

      // Rows are the label height plus 3, spaced one extra pixel; the first three sit beside the
      // portrait image 45, the attribute rows span the full width.
      int itemH = getImage(48).getHeight() + 3;
      drawStatRow(g, rx + headWidth + 4, ry, itemW - (headWidth + 4), 0, statLevelText, 9473334);
      drawStatRow(g, rx + headWidth + 4, ry + 1 + itemH, itemW - (headWidth + 4), 1, statHpText, 9473334);
      drawStatRow(g, rx + headWidth + 4, ry + (1 + itemH) * 2, itemW - (headWidth + 4), 2, statRageText, 9473334);
      drawCoinRow(g, rx + itemW - 55, ry + (1 + itemH) * 3, coinsText);
      drawStatRow(g, rx, ry + (1 + itemH) * 4, itemW, 3, attackText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 5, itemW, 4, defenseText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 6, itemW, 5, weaponStatText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 7, itemW, 6, capStatText, 10975288);
      drawStatRow(g, rx, ry + (1 + itemH) * 8, itemW, 7, armorStatText, 10975288);
   }

   private static void drawStatLabel(Graphics g, int index, int x, int y, int anchor) {
      Image img = getImage(48);
      // Image 48 holds 8 labels; the cell width is computed once.
      if (statIconWidth == 0) {
         statIconWidth = img.getWidth() / 8;
      }

      drawImageRegion(g, img, 0 + index * statIconWidth, 0, statIconWidth, img.getHeight(), 0, x, y, anchor);
   }

   private static void drawStatRow(Graphics g, int x, int y, int w, int index, String value, int bgColor) {
      int h = getImage(48).getHeight();
      g.setColor(bgColor);
      g.fillRect(x, y, w, h + 3);
      drawStatLabel(g, index, x + 3, y + 1, 20);
      // Value right-aligned (anchor 24) 3 px from the row end.
      numberFont.drawString(g, value, x + w - 3, y + 1, 0, 24);
   }

   private static void drawCoinRow(Graphics g, int x, int y, String value) {
      g.drawImage(getImage(37), x, y, 20);
      goldNumberFont.drawString(g, value, x + 5 + 27, y + 5, 0, 3);
   }

   private static void initEquipMenu() {
      Image itemImg = getImage(44);
      playerBag = new Bag();
      // Icons of image 44 are 19 across. Bag exit code 1 makes updateEquipMenu move focus to the
      // equipment slots.
      playerBag.init(0, 48, 8, 4, itemImg.getWidth() / 19, itemImg.getHeight());
      playerBag.topExitCode = 1;
      menuTextBox = new Effect();
   }

   private static void openEquipMenu() {
      playerBag.focused = true;
      shownItemIndex = -1;
   }

   private static void closeEquipMenu() {
      playerBag.focused = false;
   }

   private static void setMenuTip(String text) {
      // Hint box at the menu bottom: 27 px in, 45 px above the bottom, 213 px wide, 36 px tall.
      menuTextBox.setText(text, menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
   }

   private static void showItemInfo(Item item) {
      StringBuffer sb = new StringBuffer();
      // Empty or missing items clear the box. Type 4 shows attack, types 5 and 6 defence, others
      // the description after a '^' line break.
      if (item != null && item.id != -1) {
         sb.append(item.name);
         switch (item.type) {
            case 4 :
               sb.append(" +").append(item.level).append("攻击力 ").append(item.base).append(" +（").append(item.bonus).append("）");
               break;
            case 5 :
            case 6 :
               sb.append(" +").append(item.level).append("防御力 ").append(item.base).append(" +（").append(item.bonus).append("）");
               break;
            default :
               sb.append('^');
               sb.append(item.description);
         }
      }

      menuTextBox.setText(sb.toString(), menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
   }

   private static void drawEquipScreen(Graphics g) {
      // Bag centred below the slot row; image 36 cells mark the slot area.
      int bagX = menuX + (menuWidth - playerBag.width >> 1);
      int bagY = menuY + 54 + 28;
      playerBag.draw(g, bagX, bagY);
      int slotX = menuX + (menuWidth - 99 >> 1);
      int slotY = menuY + 42;
      menuTextBox.draw(g);
      Image slotImg = getImage(36);
      g.setClip(0, 0, width, height);
      GraphicsUtil.drawCell(g, menuX + (menuWidth - 25 >> 1), menuY + 27, 20, slotImg, 0, 2, 1, false);
      GraphicsUtil.drawCell(g, menuX + (menuWidth - 25 >> 1), menuY + 27 + 40, 20, slotImg, 1, 2, 1, false);
      drawSlotRow(g, slotX, slotY, 99, 23);
   }

   private static void updateEquipMenu() {
      if (playerBag.focused) {
         // The bag reports one exit code per update; it is reset each frame so a code acts only
         // once.
         playerBag.update();
         switch (playerBag.exitCode) {
            case 1 :
               closeEquipMenu();
               focusSlot();
         }

         playerBag.exitCode = -1;
         // Description refreshes only when the cursor moves.
         if (shownItemIndex != playerBag.cursor) {
            shownItemIndex = playerBag.cursor;
            showItemInfo(playerBag.items[shownItemIndex]);
         }
      } else if (slotSelected) {
         updateSlotInput();
      }

      // The right soft key leaves the tab from either focus.
      if (isPressed(64)) {
         closeEquipMenu();
         unfocusSlot();
         refreshMenu();
      }

      menuTextBox.update();
   }

   private static void setEquipSlot(int index, Item newItem) {
      slots[index] = newItem;
      // Stats follow the equipment; the player may not exist yet during initGame.
      if (Unit.player != null) {
         Unit.player.refreshStats();
      }

   }

   private static Item swapEquipItem(Item newItem) {
      Item oldItem = null;
      // Type 4 goes to slot 0 with a new weapon image, 5 to slot 1, 6 to slot 2. The previous item
      // is put into the bag and returned.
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

      playerBag.addFails(oldItem);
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
      // Left, centre and right icon positions inside the row, vertically centred.
      slotPositions[0][1] = y + (height - Item.getIconHeight() >> 1);
      slotPositions[1][0] = x + (width - Item.getIconWidth() >> 1);
      slotPositions[1][1] = y + (height - Item.getIconHeight() >> 1);
      slotPositions[2][0] = x + width - Item.getIconWidth() - 3;
      slotPositions[2][1] = y + (height - Item.getIconHeight() >> 1);
      Image cursorImg = getImage(51);

      for (int i = 0; i < slots.length; ++i) {
         slots[i].draw(g, slotPositions[i][0], slotPositions[i][1], true, false);
         if (slotSelected && slotCursor == i) {
            // Cursor image 51 centred on the selected slot while slots have focus.
            g.drawImage(cursorImg, slotPositions[i][0] + (Item.getIconWidth() >> 1), slotPositions[i][1] + (Item.getIconHeight() >> 1), 3);
         }
      }

   }

   private static void updateSlotInput() {
      if (isPressed(1)) {
         // Left adds 2 modulo 3, stepping back with wrap (0 becomes 2); right adds 1.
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
         openEquippedMenuDialog();
      }

   }

   private static void initSkillMenu() {
      menuTextBox = new Effect();
      skillNumberFont = new BitmapFont(50, BitmapFont.charsets[1]);
   }

   private static void showSkillInfo() {
      skillCursor = 0;
      // Shows description, experience against level*10+10 (40 at level 3) and usage hint,
      // separated by '^' line breaks.
      menuTextBox.setText(skills[skillCursor].description + "^经验：" + skillExp[skillCursor] + "/" + (skillLevels[skillCursor] * 10 + 10) + "^" + skills[skillCursor].usageHint, menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
   }

   private static void drawSkillScreen(Graphics g) {
      // Panel of 143x122 px holding four 29 px rows.
      int startX = menuX + (menuWidth - 143 >> 1);
      int startY = menuY + (menuHeight - 122 >> 1) - 10;
      g.setColor(10975288);
      g.fillRect(startX, startY, 143, 122);
      int itemH = 29;
      int baseY = startY + 2;

      for (int i = 0; i < 4; ++i) {
         drawSkillRow(g, startX + 3, baseY + i * itemH, i, skillLevels[i], skillExp[i], i == skillCursor);
      }

      menuTextBox.draw(g);
   }

   private static void drawSkillRow(Graphics g, int x, int y, int index, int level, int exp, boolean selected) {
      int itemH = 29;
      int itemW = 136;
      if (tabEntered && selected) {
         g.setColor(5061168);
         g.fillRect(x, y, itemW, itemH);
      }

      GraphicsUtil.drawCell(g, x + 10, y + 6, 20, getImage(49), index, 4, 0, false);
      Image textImg = getImage(57);
      g.drawImage(textImg, x + 10 + 16 + 4, y + itemH - 5, 36);
      skillNumberFont.drawString(g, "" + level, x + 46, y + 10, 0, 20);
      // Experience bar up to 90 px; 20 of 40 fills 45.
      int maxExp = skillLevels[index] * 10 + 10;
      int barX = x + 32;
      int barY = y + 19;
      g.setColor(16777215);
      g.fillRect(barX, barY, exp * 90 / maxExp, 3);
      g.setColor(12238520);
      g.fillRect(barX, barY + 3, exp * 90 / maxExp, 1);
      drawSkillName(g, index, x + 90 + 32, y + 18, 40);
   }

   private static void drawSkillName(Graphics g, int skillIndex, int x, int y, int anchor) {
      Image img = getImage(24);
      // Skills 2 and 3 use cells 3 and 2 of image 24.
      switch (skillIndex) {
         case 0 :
            GraphicsUtil.drawCell(g, x, y, anchor, img, 0, 4, 1, false);
            break;
         case 1 :
            GraphicsUtil.drawCell(g, x, y, anchor, img, 1, 4, 1, false);
            break;
         case 2 :
            GraphicsUtil.drawCell(g, x, y, anchor, img, 3, 4, 1, false);
            break;
         case 3 :
            GraphicsUtil.drawCell(g, x, y, anchor, img, 2, 4, 1, false);
      }

   }

   private static void updateSkillMenu() {
      menuTextBox.update();
      if (isPressed(4)) {
         // Moving up past the first skill leaves the list, resetting the cursor to the last row.
         --skillCursor;
         if (skillCursor < 0) {
            skillCursor = 3;
            refreshMenu();
         } else {
            menuTextBox.setText(skills[skillCursor].description + "^经验：" + skillExp[skillCursor] + "/" + (skillLevels[skillCursor] * 10 + 10) + "^" + skills[skillCursor].usageHint, menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
         }
      } else if (isPressed(8)) {
         ++skillCursor;
         if (skillCursor > 3) {
            skillCursor = 0;
         }

         menuTextBox.setText(skills[skillCursor].description + "^经验：" + skillExp[skillCursor] + "/" + (skillLevels[skillCursor] * 10 + 10) + "^" + skills[skillCursor].usageHint, menuX + 27, menuY + menuHeight - 45, -37 + menuWidth, 36, font);
      } else if (isPressed(64)) {
         refreshMenu();
      }

   }

   private static void showTaskInfo() {
      // Without a task the text box is emptied.
      if (currentTask != null && currentTask.text != null) {
         taskTextBox.setText(currentTask.text, menuX + 11, menuY + 66, menuWidth - 22, 100, font);
      } else {
         taskTextBox.setText("", menuX + 11, menuY + 66, menuWidth - 22, 100, font);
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
      // Header aligned with the task text box and 37 px tall, title centred.
      int hx = taskTextBox.x;
      int hy = menuY + 26;
      int hw = taskTextBox.width;
      int hh = 37;
      g.fillRect(hx, hy, hw, hh);
      g.setColor(16777215);
      g.drawString(title, hx + (hw >> 1), hy + (hh - font.getHeight() >> 1), 17);
      taskTextBox.draw(g);
   }

   private static void updateTaskPanel() {
      taskTextBox.update();
   }

   private static void initPortableShopMenu() {
      Image itemImg = getImage(44);
      portableShopBag = new Bag();
      // Portable shop stocks every template with category 0; exit code 2 returns focus to the tab
      // bar.
      portableShopBag.init(1, 48, 8, 6, itemImg.getWidth() / 19, itemImg.getHeight());
      portableShopBag.showBorder = false;
      portableShopBag.topExitCode = 2;
      menuTextBox = new Effect();

      for (int i = 0; i < itemTemplates.length; ++i) {
         if (itemTemplates[i] != null && itemTemplates[i].category == 0) {
            portableShopBag.addFails(itemTemplates[i]);
         }
      }

   }

   private static void openPortableShopMenu() {
      portableShopBag.focused = true;
      shownItemIndex = -1;
   }

   private static void closePortableShopMenu() {
      portableShopBag.focused = false;
   }

   private static void drawPortableShopScreen(Graphics g) {
      int bagX = menuX + (menuWidth - portableShopBag.width >> 1);
      int bagY = menuY + 25 + 10;
      portableShopBag.draw(g, bagX, bagY);
      menuTextBox.draw(g);
      if (shownCoins != coins) {
         shownCoins = coins;
         coinsText = "" + shownCoins;
      }

      g.setClip(0, 0, width, height);
      drawCoinRow(g, menuX + menuWidth - 55 - 6, menuY + 7 + 15, coinsText);
   }

   private static void updatePortableShopMenu() {
      if (portableShopBag.focused) {
         portableShopBag.update();
         switch (portableShopBag.exitCode) {
            case 2 :
               closePortableShopMenu();
               refreshMenu();
         }

         portableShopBag.exitCode = -1;
         if (shownItemIndex != portableShopBag.cursor) {
            shownItemIndex = portableShopBag.cursor;
            showItemInfo(portableShopBag.items[shownItemIndex]);
         }

         if (isPressed(64)) {
            closePortableShopMenu();
            refreshMenu();
         }
      }

      menuTextBox.update();
   }

   private static boolean drawDialogs(Graphics g) {
      // Returns whether any dialog exists so callers know something covers the screen.
      if (dialogStack.isEmpty()) {
         return false;
      } else {
         for (int i = 0; i < dialogStack.size(); ++i) {
            ((Panel) dialogStack.elementAt(i)).draw(g);
         }

         return true;
      }
   }

   private static boolean updateTopDialog() {
      // Returns true when a dialog consumed this frame's input.
      if (dialogStack.isEmpty()) {
         return false;
      } else {
         ((Panel) dialogStack.peek()).update();
         return true;
      }
   }

   private static void setDialogOpen(boolean open) {
      // Turns the doubled-experience flag on or off.
      stackChanged = open;
   }

   public static void openItemMenuDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      // Items with count 0 get the sell option, and the panel grows from 3 to 4 rows. Options:
      // use, sell, discard, cancel.
      boolean smallLayout = playerBag.getSelected().count == 0;
      menuPanel.initTextPanel("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      menuPanel.addOption(0);
      if (smallLayout) {
         menuPanel.addOption(8);
      }

      menuPanel.addOption(1);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   public static void openEnhanceStoneMenuDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      boolean smallLayout = playerBag.getSelected().count == 0;
      menuPanel.initTextPanel("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      // Same layout with enhance first.
      menuPanel.addOption(3);
      if (smallLayout) {
         menuPanel.addOption(8);
      }

      menuPanel.addOption(1);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   public static void openWashStoneMenuDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      boolean smallLayout = playerBag.getSelected().count == 0;
      menuPanel.initTextPanel("", 0, smallLayout ? 4 : 3, 1, smallLayout ? 4 : 3);
      // Same layout with wash first.
      menuPanel.addOption(6);
      if (smallLayout) {
         menuPanel.addOption(8);
      }

      menuPanel.addOption(1);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   public static void openEquipmentMenuDialog() {
      // Bag equipment: equip, enhance, wash, sell, cancel. Upgrades take the item from the bag.
      upgradeFromSlot = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("", 0, 5, 1, 5);
      menuPanel.addOption(7);
      menuPanel.addOption(4);
      menuPanel.addOption(5);
      menuPanel.addOption(8);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   private static void openEquippedMenuDialog() {
      // Equipped items: enhance, wash, cancel. Upgrades take the item from the selected slot.
      upgradeFromSlot = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("", 0, 3, 1, 3);
      menuPanel.addOption(4);
      menuPanel.addOption(5);
      menuPanel.addOption(2);
      dialogStack.push(menuPanel);
   }

   private static void openEnhanceEquipDialog() {
      enhancing = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("请选择要强化的装备", 1, 3, 1, 3);
      // Options 9 to 11 list the three equipment slots by name.
      menuPanel.addOption(9);
      menuPanel.addOption(10);
      menuPanel.addOption(11);
      dialogStack.push(menuPanel);
   }

   private static void openEnhanceStoneDialog() {
      enhancing = true;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("请选择强化石", 1, 10, 1, 4);
      // Option 27 is template 12 and options 18 to 26 the enhance stones.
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
      // Yes/no confirmation; yes performs enhance (confirmAction 1).
      confirmAction = 1;
      menuPanel.initMessagePanel("是否继续强化?", 2, 1, 2);
      menuPanel.addOption(12);
      menuPanel.addOption(13);
      dialogStack.push(menuPanel);
   }

   private static void openWashEquipDialog() {
      enhancing = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("请选择要洗点的装备", 1, 3, 1, 3);
      menuPanel.addOption(9);
      menuPanel.addOption(10);
      menuPanel.addOption(11);
      dialogStack.push(menuPanel);
   }

   private static void openWashStoneDialog() {
      enhancing = false;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel("请选择洗点石", 1, 4, 1, 4);
      // Options 37 to 40 are the four wash stones.
      menuPanel.addOption(37);
      menuPanel.addOption(38);
      menuPanel.addOption(39);
      menuPanel.addOption(40);
      dialogStack.push(menuPanel);
   }

   private static void openWashConfirmDialog() {
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      // Yes/no confirmation; yes performs wash (confirmAction 2).
      confirmAction = 2;
      menuPanel.initMessagePanel("是否继续洗点?", 2, 1, 2);
      menuPanel.addOption(12);
      menuPanel.addOption(13);
      dialogStack.push(menuPanel);
   }

   private static void openConfirmDialog(String message, int actionId) {
      // Yes/no confirmation for the given confirmAction code.
      confirmAction = actionId;
      EquipUpgradePanel menuPanel = new EquipUpgradePanel();
      menuPanel.initTextPanel(message, 0, 2, 1, 2);
      menuPanel.addOption(12);
      menuPanel.addOption(13);
      dialogStack.push(menuPanel);
   }
    public static void drawOptionLabel(Graphics graphics, int optionId, int x, int y, boolean selected, int colorMode) {
        // Colour mode 0 is always black; modes 1 and 2 show the selected option in red.
        switch (colorMode) {
            case 0:
                graphics.setColor(0);
                break;
            case 1:
                if (selected) graphics.setColor(16711680);
                else graphics.setColor(0);
                break;
            case 2:
                if (selected) graphics.setColor(16711680);
                else graphics.setColor(0);
                break;
            default:
                break;
        }

        String text;

        // Option ids map to labels: 0 to 8 actions, 9 to 11 slot names, 12 and 13 yes/no, 14 to 17
        // choice labels, 18 to 27 and 37 onward stone names, 49 to 51 appraisal tiers, 52 to 59
        // catalog titles, 100 to 105 save menu texts, 106 to 111 yes/no.
        switch (optionId) {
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
                text = slots[optionId - 9].name;
                break;
            case 27:
                text = itemTemplates[12].name;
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
                text = choiceLabels[optionId - 14];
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
                text = itemTemplates[enhanceStoneIds[optionId - 18]].name;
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
                text = itemTemplates[washStoneIds[optionId - 37]].name;
                break;
            case 49:
            case 50:
            case 51:
                text = actionLabels[optionId - 49 + 9];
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
                text = getMenuText(optionId);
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

        // Panels may narrow the clip, so the full screen is restored before drawing.
        graphics.setClip(0, 0, width, height);
        graphics.drawString(text, x, y, 17);
    }

    public static void handleOption(int optionId) {
        switch (optionId) {
            case 0: {
                // use the selected item: the amount is raised by the player's bonus percentage
                Item item = playerBag.getSelected();
                // Heal amount is base scaled by 100 plus armour level percent; base 200 with level
                // 10 heals 220.
                Unit.player.heal(item.base * (100 + Unit.player.getArmorLevel()) / 100);
                playerBag.removeSelected();
                // Each handler pops exactly the levels its flow pushed, so the dialog that opened
                // the flow returns when appropriate.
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
                swapEquipItem(playerBag.takeSelected());
                dialogStack.pop();
                return;
            }
            case 8: {
                // Only items with count 0 can be sold; others get a refusal message.
                if (playerBag.getSelected().count == 0) {
                    openConfirmDialog("确定要卖出？", 3);
                    return;
                }
                dialogStack.push(new Message("无法卖出"));
                return;
            }
            case 9:
            case 10:
            case 11: {
                Item item = slots[optionId - 9];
                if (item != null) {
                    if (item.id == -1) {
                        return;
                    }
                    // Slot choice for enhancement checks the level 10 cap and previews with the
                    // selected bag stone; for washing it previews directly.
                    if (enhancing) {
                        if (item.level >= 10) {
                            dialogStack.pop();
                            dialogStack.push(new Message("已强化至满级，洗点后可继续强化"));
                            return;
                        }
                        EquipUpgradePanel.showEnhancePreview(item, playerBag.getSelected());
                        openEnhanceConfirmDialog();
                        return;
                    }
                    EquipUpgradePanel.showWashPreview(slots[optionId - 9], playerBag.getSelected());
                    openWashConfirmDialog();
                    return;
                }
                break;
            }

            case 12: {
                switch (confirmAction) {
                    case 0: {
                        playerBag.removeSelected();
                        dialogStack.pop();
                        // Discard pops the confirmation and the item menu.
                        dialogStack.pop();
                        return;
                    }
                    case 1: {
                        dialogStack.pop();
                        dialogStack.pop();
                        dialogStack.pop();
                        // Three levels are closed: confirmation, stone or slot list, and action
                        // menu. Success when randomInt(0, 99) is below the target item's level.
                        // The stone used is removed either way.
                        if (GraphicsUtil.randomInt(0, 99) < EquipUpgradePanel.targetItem.level) {
                            dialogStack.push(new Message("恭喜您强化成功"));
                            EquipUpgradePanel.sourceItem.enhance(EquipUpgradePanel.targetItem);
                            Unit.player.refreshStats();
                        } else {
                            dialogStack.push(new Message("强化失败"));
                            EquipUpgradePanel.sourceItem.fail(EquipUpgradePanel.targetItem);
                            Unit.player.refreshStats();
                        }
                        if (playerBag.focused && playerBag.getSelected().kind == 1) {
                            playerBag.removeSelected();
                        } else {
                            playerBag.removeItem(EquipUpgradePanel.targetItem.id);
                        }
                        if (upgradeFromSlot) {
                            showItemInfo(slots[slotCursor]);
                        }
                        return;
                    }
                    case 2: {
                        dialogStack.pop();
                        dialogStack.pop();
                        dialogStack.pop();
                        dialogStack.push(new Message("恭喜您洗点成功"));
                        EquipUpgradePanel.sourceItem.wash(EquipUpgradePanel.targetItem);
                        if (playerBag.focused && playerBag.getSelected().kind == 2) {
                            playerBag.removeSelected();
                        } else {
                            playerBag.removeItem(EquipUpgradePanel.targetItem.id);
                        }
                        if (upgradeFromSlot) {
                            showItemInfo(slots[slotCursor]);
                        }
                        Unit.player.refreshStats();
                        return;
                    }
                    case 3: {
                        dialogStack.pop();
                        dialogStack.pop();
                        // Sale pays a tenth of the price; 300 gives 30.
                        int price = playerBag.getSelected().price / 10;
                        coins += price;
                        playerBag.removeSelected();
                        dialogStack.push(new Message("卖出获得" + price + "两"));
                        return;
                    }
                    case 4: {
                        dialogStack.pop();

                        String[] options = new String[4];
                        for (int i = 0; i < options.length; i++) {
                            options[i] = itemTemplates[appraisalItems[i]].name;
                        }
                        // Appraisal cost by tier, deducted here, then the progress panel shows the
                        // four possible results.
                        switch (appraisalTier) {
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
                // The chosen unit is activated and play returns to the world with all dialogs
                // closed.
                Unit unit = choiceUnits[optionId - 14];
                if (unit != null) {
                    unit.onActivate();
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
                // Source item is the selected slot when the menu came from equipment, otherwise
                // the selected bag item. Option 27 uses stone template 12.
                if (upgradeFromSlot) {
                    item = slots[slotCursor];
                } else {
                    item = playerBag.getSelected();
                }
                int gemId = enhanceStoneIds[optionId - 18];
                if (optionId == 27) {
                    gemId = 12;
                }
                // The stone must be in the bag; the preview uses its template copy, and removal
                // happens on confirmation.
                if (playerBag.hasItem(gemId)) {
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
                if (upgradeFromSlot) {
                    item = slots[slotCursor];
                } else {
                    item = playerBag.getSelected();
                }
                int gemId = washStoneIds[optionId - 37];
                if (playerBag.hasItem(gemId)) {
                    EquipUpgradePanel.showWashPreview(item, itemTemplates[gemId].copy());
                    openWashConfirmDialog();
                    return;
                }
                dialogStack.push(new Message("洗点石不足，请购买"));
                return;
            }

            case 49: {
                // Too few coins: a message is pushed, with a ScreenSwitch below it when the bank
                // reports the coin purchase is possible.
                if (coins < 500) {
                    Catalog e = Catalog.entries[0];
                    if (bank.canAfford(e.index + 1, e.msgCount)) {
                        dialogStack.push(new ScreenSwitch(10));
                    }
                    dialogStack.push(new Message("您的银两不足！^就差一点了"));
                    return;
                }
                appraisalTier = 0;
                openAppraisalDialog();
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
                appraisalTier = 1;
                openAppraisalDialog();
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
                appraisalTier = 2;
                openAppraisalDialog();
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
                onMenuSelect(optionId);
                return;

            case 106: {
                // Saving commits the record to storage.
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
                // Return to the home menu releases the scene first, as game over does.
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
                getInstance().showPromoPage(1);
                return;
            case 111: {
                dialogStack.pop();
                return;
            }
            default:
                break;
        }
    }

    private static void startAppraisal() {
        // Appraisal runs in state 42, where returnToMain resumes play once the dialogs close;
        // confirmAction 4 makes the final yes pay and appraise.
        screenState = 42;
        openAppraiserSelect();
        confirmAction = 4;
    }

    private static void returnToMain() {
        // Leaves the dialog-only screen once every dialog has closed.
        if (!updateTopDialog()) {
            screenState = 10;
        }
    }

    private static void openAppraiserSelect() {
        EquipUpgradePanel dialog = new EquipUpgradePanel();
        dialog.initTextPanel("请选择宝玉鉴宝师", 1, 3, 1, 3);
        dialog.addOption(49);
        dialog.addOption(50);
        dialog.addOption(51);
        dialogStack.push(dialog);
    }

    private static void openAppraisalDialog() {
        // One of the tier's four candidates is rolled before the confirmation opens.
        int roll = GraphicsUtil.randomInt(0, 3);
        int price = 0;
        switch (appraisalTier) {
            case 0: {
                appraisalItems = new int[] { 2, 3, 4, 13 };
                price = 500;
                break;
            }
            case 1: {
                appraisalItems = new int[] { 5, 6, 7, 14 };
                price = 1000;
                break;
            }
            case 2: {
                appraisalItems = new int[] { 8, 9, 10, 15 };
                price = 2000;
                break;
            }
            default: {
                appraisalItems = null;
                break;
            }
        }
        // With a tier outside 0 to 2 appraisalItems is null and this index throws.
        appraisalResult = appraisalItems[roll];
        EquipUpgradePanel dialog = new EquipUpgradePanel();
        dialog.initTextPanel(
            "神秘宝玉"
            + "^鉴定后可能结果"
            + "^" + itemTemplates[appraisalItems[0]].name
            + "^" + itemTemplates[appraisalItems[1]].name
            + "^" + itemTemplates[appraisalItems[2]].name
            + "^" + itemTemplates[appraisalItems[3]].name
            + "^消耗神秘宝玉X1"
            + "^消耗金钱：" + price
            + "^是否继续鉴定"

            , 1, 2, 1, 2);
        dialog.addOption(12);
        dialog.addOption(13);
        dialogStack.push(dialog);
    }

    private static void drawShopScreen(Graphics graphics) {
        drawFancyFrame(graphics, menuX, menuY, menuWidth, menuHeight);
        // Both bags are centred using playerBag's width.
        int cx = menuX + (menuWidth - playerBag.width >> 1);
        int cy = menuY + 82;
        // Buy tab shows the shop stock, sell tab the player's bag.
        if (buyTabSelected) {
            shopStock.draw(graphics, cx, cy);
        } else {
            playerBag.draw(graphics, cx, cy);
        }
        graphics.setColor(10909495);
        int h = graphics.getFont().getHeight() + 6;
        int bx = menuX + (menuWidth - 100 >> 1);
        int by = menuY + 40;
        graphics.fillRoundRect(bx, by, 100, h, 4, 4);
        if (shopOpen) {
            drawFancyFrame(graphics, bx, by, 100, h);
        }
        if (buyTabSelected) {
            GraphicsUtil.drawOutlinedString(graphics, shopTabs[0], bx + 50, by + (h - graphics.getFont().getHeight() >> 1), 17, 4995375, 16777215);
        } else {
            GraphicsUtil.drawOutlinedString(graphics, shopTabs[1], bx + 50, by + (h - graphics.getFont().getHeight() >> 1), 17, 4995375, 16777215);
        }
        menuTextBox.draw(graphics);
        drawDialogs(graphics);
    }

    private static void updateShopScreen() {
        if (updateTopDialog()) {
            return;
        }
        if (buyTabSelected) {
            // Input goes to the bag of the selected tab; exit code 1 returns to tab selection.
            focusedShopBag = shopStock;
        } else {
            focusedShopBag = playerBag;
        }

        if (focusedShopBag.focused) {
            focusedShopBag.update();
            switch (focusedShopBag.exitCode) {
                case 1: {
                    focusedShopBag.focused = false;
                    break;
                }
                default:
                    break;
            }
            focusedShopBag.exitCode = -1;
            if (shownItemIndex != focusedShopBag.cursor) {
                shownItemIndex = focusedShopBag.cursor;
                showItemInfo(focusedShopBag.items[shownItemIndex]);
            }
        } else if (shopOpen) {
            updateShopTabs();
        }

        // The right soft key leaves the shop from any focus.
        if (isPressed(64)) {
            screenState = 10;
        }

        menuTextBox.update();
    }

    private static void updateShopTabs() {
        // Left or right toggles buy and sell; down enters the bag of that tab.
        if (isPressed(1)) {
            buyTabSelected = !buyTabSelected;
            return;
        }
        if (isPressed(2)) {
            buyTabSelected = !buyTabSelected;
            return;
        }
        if (isPressed(8)) {
            focusedShopBag.focused = true;
            shopOpen = true;
        }
    }

    public static void showChoice(String title, int count, String[] names, Unit[] units) {
        // Choice screen 44 returns to the world once the dialog closes; canClose false keeps it
        // open until an option is chosen.
        screenState = 44;
        choiceLabels = names;
        choiceUnits = units;
        EquipUpgradePanel dialog = new EquipUpgradePanel();
        dialog.canClose = false;
        dialog.initTextPanel(title, 1, count, 1, count);
        // option ids start at 14 (id - 14 indexes itemNames)
        for (int i = 0; i < count; i++) {
            dialog.addOption(14 + i);
        }
        dialogStack.push(dialog);
    }

    private void drawStatusBars(Graphics graphics) {
        if (Unit.player == null)
            return;
        // HUD frame image 33 at the top-left.
        graphics.drawImage(getImage(33), 0, 0, 20);

        if (skillGauges[4] > 0) {
            spiritIcon.draw(graphics, 30, 30, false, false);
            spiritIcon.update();
        }
        int hpCur = Unit.player.hp;
        int hpMax = Unit.player.maxHp;

        // Bars are 49 px at full value; hp 30 of 120 gives 12 px.
        drawTwoToneBar(graphics, 56, 19, hpCur * 49 / hpMax, 3, 14883601, 12063756);
        drawTwoToneBar(graphics, 56, 26, rage * 49 / maxRage, 3, 4113141, 5140912);
        drawTwoToneBar(graphics, 56, 33, currentExp * 49 / nextLevelExp, 3, 16777215, 12238520);

        drawCooldownIcons(graphics);

        Image levelImg = getImage(50);
        // Level text rebuilt only when the level changes.
        if (hudLevel != Unit.player.level) {
            hudLevel = Unit.player.level;
            hudLevelText = "" + hudLevel;
        }

        GraphicsUtil.drawIconText(graphics, 14, 33, 20, levelImg, hudLevelText);
    }

    private static void drawTwoToneBar(Graphics graphics, int x, int y, int width, int height, int topColor, int bottomColor) {
        graphics.setColor(topColor);
        // Bar body in the top colour with a one-pixel bottom line in the darker colour.
        graphics.fillRect(x, y, width, height - 1);
        graphics.setColor(bottomColor);
        graphics.fillRect(x, y + height - 1, width, 1);
    }

    private void drawCooldownIcons(Graphics graphics) {
        Image icons = getImage(23);
        int frameW = icons.getWidth() / 10;
        // Four icons 5 px apart centred on screen; 24 px cells give 29*4-5 = 111 px starting at x
        // 124.
        int totalW = (icons.getWidth() / 10 + 5) * 4 - 5;
        int startX = width - totalW >> 1;
        int index = 0;
        for (int i = 0; i < 5; i++) {
            if (i == 2) {
                continue;
            }

            short range = skills[skillBarOrder[i]].cooldown;
            // Skills without cooldown show as fully ready.
            if (range == 0) {
                drawCooldownIcon(graphics, i, startX + (frameW + 5) * index, 330, 100, 100);
            } else {
                drawCooldownIcon(graphics, i, startX + (frameW + 5) * index, 330, range - skillCooldowns[skillBarOrder[i]],
                        range);
            }
            index++;
        }
    }

    private static void drawCooldownIcon(Graphics graphics, int slot, int x, int y, int current, int max) {
        Image bars = getImage(23);
        int frameW = bars.getWidth() / 10;
        int frameH = bars.getHeight();

        // Image 23 has 10 cells: the base icon for each slot, and at slot+5 an overlay drawn only
        // in the lower part.
        GraphicsUtil.drawCell(graphics, x, y, 20, bars, slot, 10, 0, false);

        // Overlay starts fillH px down; when ready (current equals max) it has no height, and with
        // current 0 it covers the icon.
        int fillH = (frameH - 5) * current / max;
        GraphicsUtil.drawImageClip(graphics, x, y + 2 + fillH, 0, 2 + fillH, frameW, frameH - fillH - 5,
                20, bars, slot + 5, 10, 0, false);

        // Ready flash plays once under the icon and clears itself when its unit finishes.
        if (skillReadyFlash[skillBarOrder[slot]]) {
            skillReadySprites[skillBarOrder[slot]].draw(graphics, x + (frameW >> 1), y + frameH, false, false);
            skillReadySprites[skillBarOrder[slot]].update();
            if (skillReadySprites[skillBarOrder[slot]].finished) {
                skillReadyFlash[skillBarOrder[slot]] = false;
            }
        }
    }

    private void drawEnemyBar(Graphics graphics) {
        // Last enemy bar, hidden once the enemy is removed or at 0 hp.
        if (enemy == null || enemy.hasFlag(64) || enemy.hp == 0) {
            return;
        }

        Image enemyImg = getImage(34);
        int imgX = width - enemyImg.getWidth() - 10;
        graphics.drawImage(enemyImg, imgX, 20, 20);

        int barX = imgX + 11;
        int barY = 23;
        int hpHeight = 3;

        // Enemy bar is 50 px at full hp.
        int hpWidth = enemy.hp * 50 / enemy.maxHp;
        drawTwoToneBar(graphics, barX, barY, hpWidth, hpHeight, 14883601, 12063756);

        byte level = enemy.level;
        GraphicsUtil.drawIconText(graphics, imgX + 3, barY, 20, getImage(16), "" + level);
    }

    private void drawBossBar(Graphics graphics) {
        // Boss bar shows only in battle mode 2 while the boss has hp; 147 px at full.
        if (battleMode != 2) {
            return;
        }
        int hp = bossUnit.hp;
        int maxHp = bossUnit.maxHp;
        if (hp <= 0) {
            return;
        }

        Image barImg = getImage(35);
        int imgW = barImg.getWidth();
        int x = width - imgW >> 1;
        int y = 320;
        graphics.drawImage(barImg, x, y, 20);

        int barX = x + 21;
        int barY = y + 3;
        int hpHeight = 3;
        int hpWidth = hp * 147 / maxHp;

        drawTwoToneBar(graphics, barX, barY, hpWidth, hpHeight, 14883601, 12063756);
    }

    private static void resetSkills() {
        for (int i = 0; i < skillLevels.length; i++) {
            // Each skill restarts at level 1 with a new ready-flash unit.
            skillLevels[i] = 1;
            skillExp[i] = 0;
            skillCooldowns[i] = 0;
            skillReadyFlash[i] = false;
            skillReadySprites[i] = allocActor(16, 6, false);
        }
    }

    public static int getScaledStat(int slot) {
        // Skill damage is the player's attack scaled by the skill percent; attack 80 at 150 gives
        // 120.
        int cost = skills[slot].attackPercent;
        return Unit.player.getAttack() * cost / 100;
    }
	public static void onEnemyKilled(int type) {
		boolean levelUp = false;
		// Enemy type decides which of the first four skills gains experience.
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
			updateSkills(skillLevels);
		}
	}

	private static boolean addSkillExp(int index) {
		boolean levelUp = false;
		skillExp[index]++;
		// Threshold is level*10+10. Below level 9 the skill levels up and resets its experience;
		// at 9 experience stays at the threshold.
		if (skillExp[index] >= (skillLevels[index] * 10 + 10)) {
			if (skillLevels[index] < 9) {
				skillLevels[index]++;
				skillExp[index] = 0;
				levelUp = true;

				// Tip shows the first two characters of the skill name.
				showTip(skills[index].name.substring(0, 2) + "等级提升", 330, 1, 2,
						false);
			} // end if
			else {
				skillExp[index] = (skillLevels[index] * 10 + 10);
			} // end else
		}
		return levelUp;
	}

	/**
	 * Only the first four skills change; e.g. skill 2 at level 3 uses entry 2*9+2 = 20.
	 */
	private static void updateSkills(int[] levels) {
		// 每个技能有9级,按等级取对应的技能数据
		for (int i = 0; i < 4; i++)
			skills[i] = SkillInfo.all[i * 9 + levels[i] - 1];
	}

	private static void drawTargetPointer(Graphics g) {

		if (taskPointer == null)
			return;

		// No arrow without a task pointer unit.
		int targetX = taskTargetUnit.offsetX;
		int targetY = taskTargetUnit.offsetY;
		// The arrow's state tracks the target's direction to the player.
		int directionToPlayer = calculateOrientation(targetX, targetY, Unit.player.offsetX, Unit.player.offsetY);

		int ratio = 0;
		int screenCenterX, screenCenterY, directionFromCenter;

		boolean onScreen = false;

		// Screen centre in world coordinates, assuming the 360 px view.
		screenCenterX = Math.abs(cameraLeft + 180);
		screenCenterY = Math.abs(cameraTop + 180);

		if (taskPointer.getAction() != directionToPlayer) {
			taskPointer.setState(directionToPlayer, true);
		}

		// 目标相对镜头中心的方位
		directionFromCenter = calculateOrientation(targetX, targetY, screenCenterX, screenCenterY);

		// 目标在屏幕内时直接在其头顶显示
		if (relativeX(targetX) > 10 && relativeX(targetX) < 350 && relativeY(targetY) > 15 && relativeY(targetY) < 350) {
			// On screen the arrow bobs 35 px above the target instead of sitting at an edge.
			onScreen = true;
			directionFromCenter = 1;
		}// end if

		// Cases 0 to 3 place the arrow on the top, bottom, left or right edge, shifted from the
		// middle by the target's slope and clamped to 180 px either way.
		switch (directionFromCenter) {
		case 0:
			if ((targetX - screenCenterX) != 0) {
				ratio = 180 * (targetX - screenCenterX) / (screenCenterY - targetY);
			}
			if (ratio < -180)
				ratio = -180;
			if (ratio > 180)
				ratio = 180;
			taskPointer.draw(g, 180 + ratio, 15, false, false);
			break;
		case 1:
			if (onScreen) {
				taskPointer.setState(1, true);
				taskPointer.draw(g, relativeX(targetX), relativeY(targetY) - 35
				      + (((frameCounter % 4 < 2) ? 1 : -1)), false, false);
				break;
			}
			if ((targetX - screenCenterX) != 0) {
				ratio = -180 * (targetX - screenCenterX) / (screenCenterY - targetY);
			}
			if (ratio < -180)
				ratio = -180;
			if (ratio > 180)
				ratio = 180;
			taskPointer.draw(g, 180 + ratio, 345, false, false);
			break;
		case 2:
			if ((targetX - screenCenterX) != 0)
				ratio = -180 * (screenCenterY - targetY) / (targetX - screenCenterX);
			if (ratio > 180)
				ratio = 180;
			if (ratio < -180)
				ratio = -180;
			taskPointer.draw(g, 15, 180 - ratio, false, false);
			break;
		case 3:
			if ((targetX - screenCenterX) != 0) {
				ratio = 180 * (screenCenterY - targetY) / (targetX - screenCenterX);
			}
			if (ratio > 180)
				ratio = 180;
			if (ratio < -180)
				ratio = -180;
			taskPointer.draw(g, 345, 180 - ratio, false, false);
			break;
		}
	}

	private static int calculateOrientation(int x, int y, int originX, int originY) {
		// Picks a direction by quadrant, then by the diagonal inside it; a point on an axis falls
		// into the first matching quadrant tested.
		int direction = -1;
		if (y >= originY && x >= originX) {// 集中于右下
			if (y - originY > x - originX) {// 点在斜边之下
				direction = Unit.DIR_RIGHT;
			} else {// 点在斜边之上
				direction = Unit.DIR_DOWN;
			}// end else
		}// end if
		else if (y <= originY && x <= originX) {// 集中于左上
			if (originY - y > originX - x) {// 点在斜边之上
				direction = Unit.DIR_LEFT;
			} else {// 点在斜边之下
				direction = Unit.DIR_UP;
			}// end else
		}// end elseif
		else if (y <= originY && x >= originX) {// 集中于右上
			if (originY - y > x - originX) {// 点在斜边之上
				direction = Unit.DIR_LEFT;
			} else {// 点在斜边之下
				direction = Unit.DIR_DOWN;
			}// end else
		}// end elseif
		else if (y >= originY && x <= originX) {// 集中于左下
			if (y - originY > originX - x) {// 点在斜边之下
				direction = Unit.DIR_RIGHT;
			} else {// 点在斜边之上
				direction = Unit.DIR_UP;
			}// end else
		} // end elseif
		return direction;
	}

	/** 进入主菜单 */
	private void enterHomeMenu(int hovered) {
		// Goes through a full load with flags 7, so leaving the world releases the scene.
		menuEntries = new int[]{0, 1, 2, 3, 4, 5};
		homeFadeAlpha = -1;
		homeShakeFrames = 0;
		this.menuCursor = hovered;
		enterState(45, 7, null);
	}

	/** 以淡入方式显示主菜单 */
	public final void showHomeMenu(int hovered) {
		// Direct switch without loading; a white overlay fades from alpha 255 by 30 per frame,
		// about 9 frames.
		menuEntries = new int[]{0, 1, 2, 3, 4, 5};
		homeFadeAlpha = 255;
		homeShakeFrames = 0;
		this.menuCursor = hovered;
		screenState = 45;
		musicChanged = true;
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
		// After the fade, shakes the view by 2 px on alternating frames while homeShakeFrames
		// stays positive after its decrement.
		if (homeFadeAlpha <= 0) {// 淡入结束后的震动
			homeShakeFrames--;
			if (homeShakeFrames > 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, width, height);
				if (homeShakeFrames % 2 == 0)
					graphics.translate(2, -2);
				else
					graphics.translate(-2, 2);
			}
		}

		// Only the selected entry's label is drawn, from image 12.
		graphics.drawImage(GameCanvas.getImage(63), 0, 0, Graphics.LEFT | Graphics.TOP);
		drawHomeItem(graphics, menuEntries[menuCursor], 180, 304);

		if (homeFadeAlpha > 0)
			GraphicsUtil.fillAlphaRect(graphics, 0, 0, width, height, (homeFadeAlpha << 24) | (0xffffff & 0xffffff));
	}

	private static void drawHomeItem(Graphics g, int entry, int anchorX, int anchorY) {
		Image image = getImage(12);
		int index = entry;
		// Entries 1, 2 and 3 use cells 3, 1 and 2 of image 12.
		switch (entry) {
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
		// Fade advances only on frames where the menu takes input.
		if (homeFadeAlpha > 0) {
			homeFadeAlpha -= 30;
		}
		// Up or left moves to the previous entry with wrap, down or right to the next.
		if (isPressed(4) || isPressed(1)) {
			if (menuCursor >= 1) {
				menuCursor--;
				return;
			}
			menuCursor = menuEntries.length - 1;
			return;
		}
		if (isPressed(8) || isPressed(2)) {
			if (menuCursor <= menuEntries.length - 2) {
				menuCursor++;
				return;
			}
			menuCursor = 0;
			return;
		}
		// Entry 0 opens save slots, 1 sound, 2 and 3 info pages, 4 quit confirmation, 5 a platform
		// link.
		if (isPressed(16) || isPressed(32) || isPressed(128)) {
			switch (menuEntries[menuCursor]) {

			case 0:
				showSlotMenu();
				break;
			case 1:
				openSoundSetting();
				break;
			case 2:
				openInfoPage(0, screenState);
				break;
			case 3:
				openInfoPage(1, screenState);
				break;
			case 4:
				showQuitConfirm();
				break;
			case 5:
				// platformRequest may block, so it runs on its own thread; when it reports the app
				// must exit first, the app ends.
				new Thread() {
					public final void run() {
						try {
							// 打开应用属性"GameCenterUrl"指定的地址,成功后退出游戏
							if (game.platformRequest(game.getAppProperty("GameCenterUrl"))) {
								game.notifyDestroyed();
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

		// The right soft key opens the first promo page.
		if (isPressed(64)) {
			showPromoPage(0);
		}
	}

	private void drawLabels(Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.setColor(0xffffff);
		// Lines centred on x 180 from y 50, one font height apart.
		for (int i = 0; i < screenLines.length; i++) {
			graphics.drawString(screenLines[i],
			      180 - (font.stringWidth(screenLines[i]) >> 1),
			      50 + i * font.getHeight(), 0);
		}
		drawRightSoftKey(graphics);
	}

	/** 返回键回到上一界面 */
	private void updateLabels() {
		// Returns to the state saved in pausedState.
		if (isPressed(64)) {
			screenState = pausedState;
		}
	}

	private void openInfoPage(int type, int last) {
		// Flags 4: no bar and no cleanup, so the current screen's resources stay. Type 0 loads
		// TextLoader text, otherwise the fixed information page.
		clearInput();
		returnState = last;
		if (type == 0) {
			enterState(6, 4, null);
		} else {
			enterState(5, 4, null);
		}
	}

	private void drawInfoPage(Graphics graphics) {
		drawBackground(graphics);
		graphics.setClip(0, 0, width, height);
		infoDialog.paint(graphics);
		graphics.setClip(0, 0, width, height);
		graphics.setColor(0xffffff);
		drawRightSoftKey(graphics);// 底部状态栏
	}

	private void openSoundSetting() {
		// Sound settings switch directly and return to the saved state.
		returnState = screenState;
		screenState = 46;
	}

	private void drawSoundSetting(Graphics graphics) {
		drawBackground(graphics);
		GraphicsUtil.drawOutlinedString(graphics, "声音:", 160, 180, 40, 0, 0xffffff);
		GraphicsUtil.drawOutlinedString(graphics, soundEnabled ? "开" : "关", 200, 180, 36, 0, 0xffffff);

		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);// 底部状态栏
	}

	private void updateSoundSetting() {
		// Fire, left soft or a direction toggles sound; turning it on requests music, off stops
		// it.
		if (isPressed(32) || isPressed(16) || isPressed(4)
		      || isPressed(2) || isPressed(8)) {
			soundEnabled = !soundEnabled;
			if (soundEnabled) {
				musicChanged = true;
			} else {
				AudioManager.stopMusic();
			}
			clearInput();
		}
		if (isPressed(64)) {
			screenState = returnState;
			clearInput();
		}
	}

	private static void writeSaveData(boolean commit) {
		// Record written here; with commit false only the in-memory record changes, as used for
		// map changes.
		saveRecord = new int[saveHeaderSize - 1 + 12 + playerBag.items.length * 4 + scriptVariables.length + 3
		      * 17];

		// 装填存档数据
		saveRecord[0] = Unit.player.level;
		saveRecord[1] = currentExp;
		saveRecord[2] = skillLevels[0];
		saveRecord[3] = skillExp[0];
		saveRecord[4] = skillLevels[1];
		saveRecord[5] = skillExp[1];
		saveRecord[6] = skillLevels[2];
		saveRecord[7] = skillExp[2];
		saveRecord[8] = skillLevels[3];
		saveRecord[9] = skillExp[3];
		saveRecord[10] = skillLevels[4];
		saveRecord[11] = skillExp[4];
		saveRecord[12] = coins;
		saveRecord[13] = Unit.player.hp;
		saveRecord[14] = rage;
		saveRecord[15] = skillCooldowns[4];
		saveRecord[16] = mapId;
		saveRecord[17] = stageLevel;
		saveRecord[21] = purchasedFlag;
		if (currentTask == null) {
			saveRecord[18] = -1;
		} else {
			saveRecord[18] = currentTask.code;
			saveRecord[19] = (currentTask.inProgress ? 1 : 0);
			saveRecord[20] = (currentTask.completed ? 1 : 0);
		}
		// Slots take four ints each from field 22; empty slots store -1 with count 0.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				saveRecord[saveHeaderSize + 0 + i * 4] = -1;
				saveRecord[saveHeaderSize + 1 + i * 4] = -1;
				saveRecord[saveHeaderSize + 2 + i * 4] = -1;
				saveRecord[saveHeaderSize + 3 + i * 4] = 0;
			} else {
				saveRecord[saveHeaderSize + 0 + i * 4] = slots[i].id;
				saveRecord[saveHeaderSize + 1 + i * 4] = slots[i].level;
				saveRecord[saveHeaderSize + 2 + i * 4] = slots[i].bonus;
				saveRecord[saveHeaderSize + 3 + i * 4] = slots[i].count;
			}
		} // end for

		// Bag items follow from field 34, four ints each; missing items store -1 in all four.
		for (int i = 0; i < playerBag.items.length; i++) {
			if (playerBag.items[i] != null) {
				saveRecord[saveHeaderSize + 6 * 2 + 0 + i * 4] = playerBag.items[i].id;
				saveRecord[saveHeaderSize + 6 * 2 + 1 + i * 4] = playerBag.items[i].level;
				saveRecord[saveHeaderSize + 6 * 2 + 2 + i * 4] = playerBag.items[i].bonus;
				saveRecord[saveHeaderSize + 6 * 2 + 3 + i * 4] = playerBag.items[i].count;
			} else {
				saveRecord[saveHeaderSize + 6 * 2 + 0 + i * 4] = -1;
				saveRecord[saveHeaderSize + 6 * 2 + 1 + i * 4] = -1;
				saveRecord[saveHeaderSize + 6 * 2 + 2 + i * 4] = -1;
				saveRecord[saveHeaderSize + 6 * 2 + 3 + i * 4] = -1;
			} // end else
		} // end for

		// Script variables come after the bag entries.
		for (int i = 0; i < scriptVariables.length; i++) {
			saveRecord[i + saveHeaderSize + 6 * 2 + playerBag.items.length * 4] = scriptVariables[i];
		}// end for

		saveData.fromIntArray(saveRecord);

		if (commit) {
			saveData.save();
		}
	}

	private static void readSaveData(boolean load, boolean apply) {
		readSaveData(saveData, load, apply);
	}

	private static void readSaveData(PersistentData data, boolean load, boolean apply) {

		// Reads from storage only when asked; otherwise the record in memory, such as one written
		// at a map change, is used.
		if (load) {
			data.load();
		}
		saveRecord = data.toIntArray();
		// Without apply the record is only loaded into saveRecord, as done for slot labels.
		if (!apply) {
			return;
		}
		Unit.player.level = (byte) saveRecord[0];
		currentExp = saveRecord[1];
		skillLevels[0] = saveRecord[2];
		skillExp[0] = saveRecord[3];
		skillLevels[1] = saveRecord[4];
		skillExp[1] = saveRecord[5];
		skillLevels[2] = saveRecord[6];
		skillExp[2] = saveRecord[7];
		skillLevels[3] = saveRecord[8];
		skillExp[3] = saveRecord[9];
		skillLevels[4] = saveRecord[10];
		skillExp[4] = saveRecord[11];
		coins = saveRecord[12];
		Unit.player.hp = saveRecord[13];
		rage = saveRecord[14];
		skillCooldowns[4] = saveRecord[15];
		mapId = saveRecord[16];
		stageLevel = saveRecord[17];
		purchasedFlag = saveRecord[21];
		int code = saveRecord[18];
		// A saved task is restored from the table with its progress flags.
		if (code != -1) {
			currentTask = tasks[code].copy();
			currentTask.inProgress = saveRecord[19] == 1;
			currentTask.completed = saveRecord[20] == 1;
		}
		for (int i = 0; i < slots.length; i++) {
			// Slots with a saved id are rebuilt from templates and their saved level, bonus and
			// count.
			if (saveRecord[saveHeaderSize + i * 4] != -1) {
				int itemId = saveRecord[saveHeaderSize + i * 4];
				setEquipSlot(i, itemTemplates[itemId].copy());
				slots[i].level = (short) saveRecord[saveHeaderSize + 1 + i * 4];
				slots[i].bonus = (short) saveRecord[saveHeaderSize + 2 + i * 4];
				slots[i].count = (short) saveRecord[saveHeaderSize + 3 + i * 4];
			}
		}// end for

		for (int i = 0; i < playerBag.items.length; i++) {
			// Only bag positions that already hold an object are restored; a saved -1 becomes an
			// empty Item.
			if (playerBag.items[i] != null) {
				int itemId = saveRecord[saveHeaderSize + 6 * 2 + i * 4];
				if (itemId == -1) {
					playerBag.items[i] = new Item();// 空道具
				} else {
					playerBag.items[i] = itemTemplates[itemId].copy();
				}
				playerBag.items[i].level = (short) saveRecord[saveHeaderSize + 6 * 2 + 1 + i * 4];
				playerBag.items[i].bonus = (short) saveRecord[saveHeaderSize + 6 * 2 + 2 + i * 4];
				playerBag.items[i].count = (short) saveRecord[saveHeaderSize + 6 * 2 + 3 + i * 4];
			}
		}// end for

		for (int i = 0; i < scriptVariables.length; i++) {
			scriptVariables[i] = (short) saveRecord[i + saveHeaderSize + 6 * 2 + playerBag.items.length * 4];
		}// end for
	}

	private static void loadSaveNames() {
		// Labels show each save's level, or stay null for an empty record. saveData is left
		// pointing at the second record.
		slotNames = new String[2];

		saveData = new PersistentData("ARPG1");
		readSaveData(true, false);
		if (saveRecord != null) {
			slotNames[0] = "等级" + saveRecord[0];
		}

		saveRecord = null;
		saveData = new PersistentData("ARPG2");
		readSaveData(true, false);
		if (saveRecord != null) {
			slotNames[1] = "等级" + saveRecord[0];
		}
	}

	private static void showSlotMenu() {
		EquipUpgradePanel panel = new EquipUpgradePanel();
		// Two slot entries, each labelled by getMenuText.
		panel.initTextPanel("", Graphics.HCENTER, 2, Graphics.HCENTER, 2);
		panel.addOption(104);
		panel.addOption(105);
		dialogStack.push(panel);
	}

	private static void showSlotActions() {
		EquipUpgradePanel panel = new EquipUpgradePanel();
		panel.initTextPanel("", Graphics.HCENTER, 2, Graphics.HCENTER, 2);
		// Options 100 (enter) and 101 (delete) act on slotIndex.
		panel.addOption(100);
		panel.addOption(101);
		dialogStack.push(panel);
	}

	private static void showDeleteConfirm() {
		EquipUpgradePanel panel = new EquipUpgradePanel();
		panel.initTextPanel("是否确认删除存档", Graphics.HCENTER, 2, Graphics.HCENTER, 2);
		panel.addOption(102);
		panel.addOption(103);
		dialogStack.push(panel);
	}

	private static boolean drawDialogLayer(Graphics g) {
		if (!dialogStack.isEmpty()) {
			// Dims the screen under any open dialog.
			GraphicsUtil.fillAlphaRect(g, 0, 0, width, height, 0x88000000);
		}

		return drawDialogs(g);
	}

	private static String getMenuText(int id) {
		// Ids 104 and 105 show the slot's level label, or the empty mark when that slot has no
		// save.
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
			if (slotNames[0] != null)
				return slotNames[0];
			return "空";
		case 105:
			if (slotNames[1] != null)
				return slotNames[1];
			return "空";
		}
		return null;
	}

	private static void onMenuSelect(int id) {
		switch (id) {
		case 100:
			// An existing save loads from storage and the world starts restoring it; an empty slot
			// starts a new game bound to that record.
			if (slotNames[slotIndex] != null) {
				GameCanvas.newGame = false;
				GameCanvas.restoreProgress = true;
				GameCanvas.reloadSaveRecord = true;

				switch (slotIndex) {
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
				GameCanvas.newGame = true;
				GameCanvas.restoreProgress = false;
				GameCanvas.reloadSaveRecord = false;

				switch (slotIndex) {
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
			// Deletion refreshes the labels and reopens the slot menu from scratch.
			switch (slotIndex) {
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
			slotIndex = 0;
			showSlotActions();
			break;
		case 105:
			slotIndex = 1;
			showSlotActions();
			break;
		}
	}

	private void enterPauseMenu(int hovered) {
		// Pause menu opens directly with entry 5 (resume) first; its height is six cells plus 5 px
		// gaps.
		this.menuCursor = hovered;
		dialogStack.removeAllElements();
		menuEntries = new int[]{5, 0, 1, 2, 3, 4};
		Image image = getImage(25);
		this.pauseMenuHeight = menuEntries.length * (image.getHeight() + 5) - 5;
		screenState = 48;
	}

	private void drawPauseMenu(Graphics g) {
		Image image = getImage(25);
		int y = (height - pauseMenuHeight) >> 1;
		// Frame at x 120 and 120 px wide around the list.
		drawFancyFrame(g, 120, y - 10, 120, pauseMenuHeight + 20);
		for (int i = 0; i < menuEntries.length; i++) {
			if (i == menuCursor) { // 焦点框
				// Focus frame 20 px wider than a cell, centred.
				drawFrame(g, ((width - image.getWidth() / 12) - 20) >> 1,
						y + i * (image.getHeight() + 5) - 3, image.getWidth() / 12 + 20,
						image.getHeight() + 6);
			}
			drawPauseItem(g, menuEntries[i], 180, y + i * (image.getHeight() + 5), (i == menuCursor));
		}
	}

	private void updatePauseMenu() {
		// Up and down stop at the ends instead of wrapping.
		if (isPressed(4)) {
			if (menuCursor >= 1) {
				menuCursor--;
			}
		} else if (isPressed(8)) {
			if (menuCursor <= menuEntries.length - 2) {
				menuCursor++;
			}
		} else if (isPressed(16) || isPressed(32) || isPressed(128)) {
			// Entries: 5 resume, 3 info text, 2 sound, 4 return to home, 1 save (refused in battle
			// mode 2), 0 item shop.
			if (menuEntries[menuCursor] == 5) {
				screenState = 10;
			} else if (menuEntries[menuCursor] == 3) {
				openInfoPage(0, screenState);
			} else if (menuEntries[menuCursor] == 2) {
				openSoundSetting();
			} else if (menuEntries[menuCursor] == 4) {
				showReturnMenuConfirm();
			} else if (menuEntries[menuCursor] == 1) {
				if (battleMode == 2) {
					dialogStack.push(new Message("本战斗无法保存。"));
				} else {
					showSaveGameConfirm();
				}
			} else if (menuEntries[menuCursor] == 0) {
				openItemShop();
			}
			// Input cleared so the key that picked the entry does not act on the next screen.
			clearInput();
			return;
		} else {
			if (isPressed(64)) {
				screenState = 10;
			}
		}
	}

	private static void drawPauseItem(Graphics g, int entry, int xPos, int yPos, boolean isHovered) {
		int index = 0;
		switch (entry) {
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

		// Cells are image width/12, and the x offset of half a cell centres the label on xPos.
		Image image = getImage(25);
		// 选中时使用后6帧
		GraphicsUtil.drawCell(g, xPos - (image.getWidth() / 24), yPos, 20, image,
		      (isHovered) ? (index + 6) : index, 12, 0, false);
	}
    private static void showSaveGameConfirm()
    {
        // Options 106 and 107: yes saves, no closes.
        EquipUpgradePanel upgradepanel = new EquipUpgradePanel();
        upgradepanel.initTextPanel("\u662f\u5426\u786E\u8BA4\u4FDD\u5B58\u6E38\u620F", 1, 2, 1, 2);
        upgradepanel.addOption(106);
        upgradepanel.addOption(107);
        dialogStack.push(upgradepanel);
    }

    private static void showReturnMenuConfirm()
    {
        // Options 108 and 109: yes returns to the home menu.
        EquipUpgradePanel upgradepanel = new EquipUpgradePanel();
        upgradepanel.initTextPanel("\u662f\u5426\u786E\u8BA4\u8FD4\u56DE\u4E3B\u83DC\u5355", 1, 2, 1, 2);
        upgradepanel.addOption(108);
        upgradepanel.addOption(109);
        dialogStack.push(upgradepanel);
    }

    private static void showQuitConfirm()
    {
        // Options 110 and 111: yes opens the second promo page.
        EquipUpgradePanel upgradepanel = new EquipUpgradePanel();
        upgradepanel.initTextPanel("\u662f\u5426\u786E\u8BA4\u9000\u51FA\u6E38\u620F", 1, 2, 1, 2);
        upgradepanel.addOption(110);
        upgradepanel.addOption(111);
        dialogStack.push(upgradepanel);
    }

    private static void updateMusic()
    {
        // Muted audio skips all music handling.
        if(AudioManager.muted)
            return;
        if(musicChanged)
        {
            musicChanged = false;
            // States 5, 6 and 46 keep the previous choice; world and in-game screens play the
            // stage track; home and intro have fixed tracks; others stop.
            switch(screenState)
            {
            default:
                musicId = -1;
                musicLoopCount = -1;
                break;

            case 5:
            case 6:
            case 46:
                break;

            case 10:
            case 41:
            case 42:
            case 48:
                musicId = stageMusicId;
                musicLoopCount = -1;
                break;

            case 45:
                musicId = 2;
                musicLoopCount = -1;
                break;

            case 50:
                musicId = 1;
                musicLoopCount = -1;
                break;
            }
            if(soundEnabled)
            {
                if(musicId != -1)
                    AudioManager.playMusic(musicId, musicLoopCount);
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

    private static Image getCgImage(int cg)
    {
        // Image codes 1, 2 and 3 map to images 0, 2 and 1; other codes have no image.
        switch(cg)
        {
        default:
            return null;

        case 1:
            return getImage(0);

        case 2:
            return getImage(2);

        case 3:
            return getImage(1);
        }
    }

    private static void showMessageText(String text, int maxWidth, int maxHeight, int cg)
    {
        textPanelVisible = true;
        textPanelKind = 1;
        cgTextPos = 0;
        cgText = text;
        cgTextWidth = maxWidth;
        // Page size in whole lines of font height plus one pixel.
        cgLinesLeft = maxHeight / (font.getHeight() + 1);
        cgLinesPerPage = cgLinesLeft;
        cgType = cg;
        layoutNextPage();
    }

    private static boolean layoutNextPage()
    {
        if(cgText == null)
            return true;
        boolean finished = false;
        cgLineBuffer.removeAllElements();
        String line = "";
        int pos;
        // Returns true when the text was already used up, which closes the panel on the next
        // press.
        if(cgTextPos >= cgText.length() - 1)
            finished = true;
        cgLinesLeft = cgLinesPerPage;
        for(pos = cgTextPos; pos < cgText.length() && cgLinesLeft > 0;)
        {
            line = line + cgText.substring(pos, pos + 1);
            // A line ends at '^', newline, the width limit less one wide character, or the last
            // character; the break character is dropped.
            if(cgText.charAt(pos) != '^' && cgText.charAt(pos) != '\n' && font.stringWidth(line) <= cgTextWidth - font.charWidth('\u6C49') && pos != cgText.length() - 1)
            {
                pos++;
                cgTextPos++;
            } else
            {
                if(cgText.charAt(pos) == '\n' || cgText.charAt(pos) == '^')
                    line = line.substring(0, line.length() - 1);
                cgLineBuffer.addElement(line);
                line = "";
                cgLinesLeft--;
                if(cgLinesLeft == 0)
                    break;
                pos++;
                cgTextPos++;
            }
        }

        cgTextPos++;
        cgLines = new String[cgLineBuffer.size()];
        for(int l = 0; l < cgLines.length; l++)
            cgLines[l] = (String)cgLineBuffer.elementAt(l);

        cgRevealedLines = -1;
        cgRevealTicks = 0;
        return finished;
    }

    private static void drawNarrationLines(Graphics g, int x, int y)
    {
        g.setColor(0xffffff);
        for(int k = 0; k < cgLines.length; k++)
        {
            // Unrevealed lines get an empty clip, so they are skipped without changing the loop.
            if(cgRevealedLines >= k)
                g.setClip(x, y + k * (font.getHeight() + 1), cgTextWidth, g.getFont().getHeight() + 1);
            else
                g.setClip(0, 0, 0, 0);
            g.setColor(0x7e3d5d);
            g.drawString(cgLines[k], x, y + k * (font.getHeight() + 1), 20);
        }

    }

    private static void drawNarration(Graphics g)
    {
        Image image = getCgImage(cgType);
        int top = 34;
        drawBackground(g);
        if(image != null)
            g.drawImage(image, 180, top, 17);
        // Text starts 10 px below the image, or below y 34 without one.
        drawNarrationLines(g, 25, top + (image == null ? 0 : image.getHeight()) + 10);
    }

    private static void updateTextScroll()
    {
        // One more line is revealed every 6 frames.
        if(cgRevealedLines < cgLinesPerPage - 1)
        {
            cgRevealTicks++;
            if(cgRevealTicks == 6)
            {
                cgRevealedLines++;
                cgRevealTicks = 0;
            }
        }
        // Fire reveals the whole page first, then turns to the next; held fire pages on as soon as
        // a page is complete.
        if(isPressed(16) || isHeld(16))
            if(cgRevealedLines == cgLinesPerPage - 1)
            {
                if(layoutNextPage())
                    textPanelVisible = false;
            } else
            {
                cgRevealedLines = cgLinesPerPage - 1;
            }
    }

    public static void incrementCombo()
    {
        // Each hit restarts the 100-frame display timer.
        comboCount++;
        comboText = "" + comboCount;
        comboTimer = 100;
    }

    private static void drawCombo(Graphics g)
    {
        if(comboCount > 1)
        {
            // Shown only from 2 hits; in the last 40 frames it blinks, hidden on two of every four
            // frames.
            if(comboTimer < 40 && frameCounter % 4 < 2)
                return;
            Image hitLabel = getImage(5);
            Image hitDigits = getImage(4);
            g.drawImage(hitLabel, 350, 35, 24);
            GraphicsUtil.drawIconText(g, 350, 74, 24, hitDigits, comboText);
        }
    }

    private static void decrementCombo()
    {
        // When the timer runs out the count resets.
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

    private static void startIntro()
    {
        // Intro loads with a bar and cleanup.
        introScene.reset();
        getInstance().enterState(50, 7, null);
    }

    private static void openItemShop()
    {
        Catalog productinfo = Catalog.entries[0];
        // Shop opens only when the bank reports catalog entry 0 available; otherwise a message.
        if(!bank.isAvailable(productinfo.index + 1, productinfo.msgCount))
        {
            dialogStack.push(new Message("\u8D85\u7EA7\u5546\u5E97\u6682\u672A\u5F00\u653E\uFF0C\u656C\u8BF7\u671F\u5F85\u3002"));
            return;
        }
        EquipUpgradePanel upgradepanel = new EquipUpgradePanel();
        // Rows limited by screen height, at most 8; a 16 px font allows 360/20-2 = 16, so 8.
        int visibleRows = height / (font.getHeight() + 4) - 2;
        if(visibleRows > 8)
            visibleRows = 8;
        upgradepanel.initTextPanel("\u9053\u5177\u5546\u5E97", 1, 8, 1, visibleRows);
        upgradepanel.addOption(52);
        upgradepanel.addOption(53);
        upgradepanel.addOption(54);
        upgradepanel.addOption(55);
        upgradepanel.addOption(56);
        upgradepanel.addOption(57);
        upgradepanel.addOption(58);
        upgradepanel.addOption(59);
        dialogStack.push(upgradepanel);
    }

    private static String checkPurchase(int i)
    {
        // Returns null when the purchase may proceed, otherwise the message to show; it also
        // prepares promoItems or promoIndex for the grant.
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
            item.count = 5;
            promoItems = (new Item[] {
                item
            });
            if(!playerBag.hasRoom(item))
                return s;
            break;
        }

        case 3: // '\003'
        {
            Item item = itemTemplates[16].copy();
            item.count = 3;
            promoItems = (new Item[] {
                item
            });
            if(!playerBag.hasRoom(item))
                return s;
            break;
        }

        case 4: // '\004'
        {
            // Refused when the bag already holds 4 or more of template 17.
            int j = playerBag.countOf(17);
            if(j >= 4)
                return "\u60A8\u5DF2\u7ECF\u8D2D\u4E70\u8FC75\u5F20\u6298\u6263\u5361\uFF0C\u795D\u6E38\u620F\u6109\u5FEB\u3002";
            Item item = itemTemplates[17].copy();
            item.count = 5;
            promoItems = (new Item[] {
                item
            });
            if(!playerBag.hasRoom(item))
                return s;
            break;
        }

        case 5: // '\005'
            if(purchasedFlag == 1)
                return "\u60A8\u5DF2\u8D2D\u4E70\u8FC7\uFF0C\u795D\u60A8\u6E38\u620F\u6109\u5FEB\u3002";
            Item item = itemTemplates[27].copy();
            Item item1 = itemTemplates[31].copy();
            promoItems = (new Item[] {
                item, item1
            });
            if(!playerBag.hasRoom(item) || !playerBag.hasRoom(item1))
                return s;
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            Item item2 = itemTemplates[20].copy();
            if(!playerBag.hasRoom(item2))
            {
                setPurchaseResult(false);
                return s;
            }
            break;

        case 10: // '\n'
            // Coins stay at most 999,999,999 after adding 20000.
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
        // A refusal message shows instead of ordering.
        if((s = checkPurchase(productinfo.index)) == null)
        {
            // purchases that continue the script when the order is not sent
            boolean flag = false;
            // Products 0 and 6 to 9 belong to a waiting script, which must continue if no order is
            // sent.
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
            // Two extra order parameters chosen per product, from separate tables depending on
            // Channel.getType().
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
            // Price text with the total as message count times unit price; 2 messages at 2 each
            // give 4.
            String s1 = (new StringBuffer()).append(productinfo.title).append("\u53EA\u9700\u652F\u4ED8\u4FE1\u606F\u8D39").append(productinfo.msgCount * productinfo.unitPrice).append("\u5143\uFF0C\u9700\u53D1\u9001").append(productinfo.msgCount).append("\u6761\u77ED\u4FE1\uFF0C").append(productinfo.unitPrice).append("\u5143/\u6761(\u4E0D\u542B\u901A\u4FE1\u8D39)\u3002").toString();
            // A sent order clears input and hands control to the bank; the result arrives in
            // onStateChanged.
            if(bank.orderSms(productinfo.index + 1, s1, productinfo.msgCount, 0, -1, productinfo.subscription == 1, !flag, i, k))
            {
                clearInput();
                bank.dispatch(bank);
                return;
            }
            // No order sent: a waiting script continues as if the step ended.
            if(flag)
                advanceScript();
        } else
        {
            dialogStack.push(new Message(s));
        }
    }

    public final void onStateChanged(Bank bank1)
    {
        // Cancelled: script purchases report failure; cancelling product 1 ends the game.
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
                gameOver = true;
                break;
            }
            return;
        }
        // Activation counts as success for the script purchases.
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
        // Success always shows the product's success text and then grants the product.
        dialogStack.push(new Message(Catalog.entries[bank1.productIndex - 1].successText));
        switch(bank1.productIndex - 1)
        {
        case 0: // '\0'
            setPurchaseResult(true);
            break;

        case 1: // '\001'
            // Product 1 refills hp, gives 20 of template 0 and 80 frames of invulnerability.
            Unit.player.hp = Unit.player.maxHp;
            Unit.player.setStateMode(0);
            for(int i = 0; i < 20; i++)
                playerBag.addFails(itemTemplates[0].copy());

            Unit.invulnerableTimer = 80;
            break;

        case 2: // '\002'
            // Products 2 to 5 add the items prepared by checkPurchase; 5 also sets the one-time
            // purchase flag.
            for(int j = 0; j < promoItems.length; j++)
                playerBag.addFails(promoItems[j]);

            break;

        case 3: // '\003'
            for(int k = 0; k < promoItems.length; k++)
                playerBag.addFails(promoItems[k]);

            break;

        case 4: // '\004'
            for(int l = 0; l < promoItems.length; l++)
                playerBag.addFails(promoItems[l]);

            break;

        case 5: // '\005'
            for(int i1 = 0; i1 < promoItems.length; i1++)
                playerBag.addFails(promoItems[i1]);

            purchasedFlag = 1;
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            setPurchaseResult(true);
            // Products 6 to 9 report success to the script and confirm all four of these orders.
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
                addExperience(nextLevelExp);

            dialogStack.pop();
            dialogStack.push(new Message(Catalog.entries[bank1.productIndex - 1].successText));
            break;

        case 13: // '\r'
            // Hits every visible unit of the other side with attribute 8, defeating those whose
            // takeHit returns true, then adds 4000 coins.
            for(int k1 = visibleCount - 1; k1 >= 0; k1--)
            {
                Unit actor = visibleActors[k1];
                if(actor == Unit.player)
                    continue;
                if(Unit.player.hasAttr(4) == actor.hasAttr(4))
                    continue;
                if(!actor.hasAttr(8))
                    continue;
                if(actor.takeHit(Unit.player, true))
                    actor.onDefeated();
            }

            addGold(4000);
            break;
        }
    }

    private static void confirmSmsOrders()
    {
        // Confirms catalog entries 6, 7, 9 and 8 in that order.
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
        // Images and texts for the four promos; the first page shows promos 0 to 2.
        for(int i = 0; i < promoImages.length; i++)
            promoImages[i] = getImage(promoImageIds[i]);

        promoTexts = (new String[] {
            "\u70ED\u5E26\u6BD4\u57FA\u5C3C\u7F8E\u5973\u5E26\u9886\u4F60\u4F53\u9A8C\u6FC0\u60C5\u56DB\u5C04\u7684\u78B0\u649E- DC\u8D85\u534E\u4E3D3D\u53F0\u7403\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "24\u5C0F\u65F6\u5168\u5929\u5019\u53CD\u6050\u4F5C\u6218\uFF0C\u591A\u79CD\u9AD8\u7834\u574F\u529B\u6B66\u5668\u7C89\u58A8\u7B49\u573A\u3002\u6697\u6740\u3001\u7A81\u51FB\u3001\u516C\u8DEF\u8FFD\u6740\u3001\u5BC6\u7801\u7834\u8BD1\u3001\u70B8\u5F39\u62C6\u9664\u7B49\u7CFB\u5217\u884C\u52A8\u7D27\u6025\u5C55\u5F00\uFF01\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "\u5E74\u5EA6\u9AD8\u7AEF\u5DE8\u4F5C,\u5F81\u9014\u5E26\u4F60\u8D70\u5165\u795E\u7684\u5883\u754C\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09", "\u5E74\u5EA6\u53CD\u6050\u6218\u4E89\u706B\u7206\u5927\u620F\uFF0C\u9876\u7EA7\u6295\u8D44\u5E26\u6765\u9707\u64BC\u4EAB\u53D7\uFF0C\u5728\u4E30\u5BCC\u66F2\u6298\u7684\u5267\u60C5\u4E2D\uFF0C\u63E1\u8D77\u624B\u4E2D\u7684\u64CD\u4F5C\u6746\uFF0C\u5F00\u706B\u51FB\u7834\u654C\u519B\u5427\u3002\uFF08\u514D\u8D39\u4E0B\u8F7D\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09"
        });
        promoUrls[0] = buildDownloadUrl(0);
        promoUrls[1] = buildDownloadUrl(1);
        promoUrls[2] = buildDownloadUrl(2);
        promoUrls[3] = buildDownloadUrl(3);
        firstPagePromos = (new int[] {
            0, 1, 2
        });
        openPromoDialog(promoPage);
    }

    public final void releaseResources()
    {
        // Drops promo images, texts and links and releases their cached images.
        for(int i = 0; i < promoImages.length; i++)
            promoImages[i] = null;

        for(int j = 0; j < promoTexts.length; j++)
            promoTexts[j] = null;

        for(int k = 0; k < promoUrls.length; k++)
            promoUrls[k] = null;

        for(int l = 0; l < promoImageIds.length; l++)
            releaseImage(promoImageIds[l]);

    }

    private static String buildDownloadUrl(int promo)
    {
        // Builds the link from a fixed prefix, a per-promo resource id and the device series read
        // from the Term application property.
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("http://games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=");
        switch(promo)
        {
        case 0:
            stringbuffer.append("MA2009123000039");
            break;

        case 1:
            stringbuffer.append("MA2010042600094");
            break;

        case 2:
            stringbuffer.append("MA2010092900007");
            break;

        case 3:
            stringbuffer.append("MA2010010700020");
            break;
        }
        stringbuffer.append("&chargeMethod=S&feeType=F&brand=");
        stringbuffer.append("Nokia");
        stringbuffer.append("&series=").append(game.getAppProperty("Term"));
        return stringbuffer.toString();
    }

    private void openPromoDialog(int page)
    {
        // Page 0 shows the three first-page promos, otherwise promo 3. Images are used when the
        // first is loaded, names otherwise.
        if(page == 0)
        {
            String texts[] = new String[firstPagePromos.length];
            String urls[] = new String[firstPagePromos.length];
            Image images[] = new Image[firstPagePromos.length];
            String names[] = new String[firstPagePromos.length];
            for(int k = 0; k < firstPagePromos.length; k++)
            {
                texts[k] = promoTexts[firstPagePromos[k]];
                urls[k] = promoUrls[firstPagePromos[k]];
                images[k] = promoImages[firstPagePromos[k]];
                names[k] = promoGames[firstPagePromos[k]];
            }

            PromoDialog.setTexts(texts);
            PromoDialog.setDescs(urls);
            if(images[0] != null)
                PromoDialog.setImages(images);
            else
                PromoDialog.setNames(names);
        } else
        {
            PromoDialog.setTexts(new String[] {
                promoTexts[3]
            });
            PromoDialog.setDescs(new String[] {
                promoUrls[3]
            });
            if(promoImages == null || promoImages[3] == null)
            {
                PromoDialog.setNames(new String[] {
                    promoGames[3]
                });
            } else
            {
                Image aimage1[] = {
                    promoImages[3]
                };
                PromoDialog.setImages(aimage1);
            }
        }
        // The dialog takes over the display; ArClosure receives its result for this page.
        new PromoDialog(Display.getDisplay(game), this, width, height, page, false, false, new ArClosure(this, page));
    }

    private void showPromoPage(int page)
    {
        promoPage = page;
        // Flags 5: a bar and prepareState, which builds the promo data and opens the page, without
        // cleanup of the current screen.
        enterState(99, 5, null);
        clearInput();
    }

    public static String[] getPromoUrls(GameCanvas canvas)
    {
        // Links for the promo dialog's callers.
        return canvas.promoUrls;
    }
}
