package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Unit
extends Animation {

    public static Unit player;
    public Unit target;
    public Unit spawner;
    public Unit guardTarget;
    public Unit emote;
    public static int DIR_LEFT = 0;
    public static int DIR_RIGHT = 1;
    public static int DIR_UP = 2;
    public static int DIR_DOWN = 3;
    public int type;
    public int flags = 0;
    public short[] linkIds;
    public int unitIndex;
    public int facing;
    public int speedScale = 1;
    public int triggerState = -1;
    public short[] spriteFrames = new short[4];
    public short[] frameOffsetX = new short[4];
    public short[] area = new short[4];
    public short[] hitBoxOffsetY = new short[4];
    public short[] areaBounds = new short[4];
    public int velocityX;
    public int velocityY;
    public int velocityZ;
    public int accelX;
    public int accelZ;
    public int accelerationY;
    public int actorId;
    public int mode;
    public Image baseWeaponImage;
    public int keyframeIndex = 0;
    public static int deltaX;
    public static int deltaZ;
    public static int deltaY;
    private boolean blocked;
    public int shakeX;
    public int shakeY;
    private int shakeTimer;
    private int shakeAmplitude;
    private boolean shakeHorizontal;
    public int hp;
    public int maxHp;
    public byte level;
    public int attackStat;
    public int defenseStat;
    public int hitChance;
    public int dodgeChance;
    public int critChance;
    public UnitInfo template;
    public static boolean allPaused;
    public int targetX;
    public int targetY;
    public boolean reachedTarget;
    public boolean active;
    public Unit[] childSlots = new Unit[2];
    public Unit parentUnit;
    public int childCount;
    public int attackFlags;
    public short modeTimer;
    public short attackPhase;
    public short actionCounter;
    public int stateFlags;
    public Unit[] targetList;
    public int targetCount;
    public int moveFlags;
    public static final int[] WHITE_COLOR = {16777215};
    public static int wallSnapX;
    public static int wallSnapY;
    public int collisionMode;
    public static final int[] DIR_ORDER_8 = {0, 5, 3, 7, 1, 6, 2, 4};
    public static final int[] DIR_ORDER_4 = {0, 1, 2, 3};
    public static int comboStep;
    public static int comboWindow;
    public static int invulnerableTimer;
    public static int rallyX;
    public static int rallyY;
    public static int[] aimPoint = new int[2];
    public Item item;
    public String label;
    public Image labelIcon;

    public final void load(int index) {
        this.unitIndex = index;
        byte[] data = GameCanvas.sceneData;
        int pos = GameCanvas.actorDataOffsets[index];
        pos += 2;
        this.type = data[pos++];
        this.animationData = GameCanvas.animations[this.type];
        this.slotImages = new Image[this.animationData.imageIds.length];
        for (int k = 0; k < this.animationData.imageIds.length; k++) {
            this.slotImages[k] = GameCanvas.spriteImages[this.animationData.imageIds[k]];
        }
        byte action = data[pos++];
        this.flags = GameCanvas.readInt(data, pos, 4);
        pos += 4;
        pos++;
        int linkCount = data[pos++] >> 1;
        this.offsetX = GameCanvas.readInt(data, pos, 2);
        pos += 2;
        this.offsetY = GameCanvas.readInt(data, pos, 2);
        pos += 2;
        this.actorId = GameCanvas.readInt(data, pos, 2);
        pos += 2;
        pos += 16;
        this.linkIds = new short[linkCount];
        for (int k = 0; k < linkCount; k++) {
            this.linkIds[k] = (short) GameCanvas.readInt(data, pos, 2);
            pos += 2;
        }
        System.arraycopy(GameCanvas.hitBoxOffsets, index << 2, this.area, 0, 4);
        System.arraycopy(GameCanvas.hitBoxOffsetsY, index << 2, this.hitBoxOffsetY, 0, 4);
        this.triggerState = -1;
        super.setAction(action, true, true);
        if ((this.animationData.flags & 2) != 0) {
            this.spriteFrames[0] = 0;
            this.spriteFrames[1] = 0;
            this.spriteFrames[2] = 1;
            this.spriteFrames[3] = 1;
        }
    }

    public final void setWeaponImage(int iconIndex) {
        switch (iconIndex) {
            case 15: {
                this.slotImages[2] = this.baseWeaponImage;
                return;
            }
            case 16: {
                this.slotImages[2] = GameCanvas.getImage(55);
                return;
            }
            case 17: {
                this.slotImages[2] = GameCanvas.getImage(54);
                return;
            }
            case 18: {
                this.slotImages[2] = GameCanvas.getImage(59);
                return;
            }
            default: {
                this.slotImages[2] = this.baseWeaponImage;
                return;
            }
        }
    }

    public final Unit spawn(int index, int type, int action) {
        this.active = true;
        this.unitIndex = index;
        this.type = type;
        this.animationData = GameCanvas.animations[type];
        this.slotImages = new Image[this.animationData.imageIds.length];
        for (int k = 0; k < this.animationData.imageIds.length; k++) {
            this.slotImages[k] = GameCanvas.spriteImages[this.animationData.imageIds[k]];
        }
        this.linkIds = new short[]{-1, -1, -1, -1};
        this.area = new short[]{-1, -1, -1, -1};
        this.hitBoxOffsetY = new short[]{-1, -1, -1, -1};
        this.triggerState = -1;
        super.setAction(action, true, true);
        if ((this.animationData.flags & 2) != 0) {
            this.spriteFrames[0] = 0;
            this.spriteFrames[1] = 0;
            this.spriteFrames[2] = 1;
            this.spriteFrames[3] = 1;
        }
        return this;
    }

    public final void clear() {
        this.guardTarget = null;
        this.target = null;
        this.spawner = null;
        for (int k = 0; k < this.area.length; k++) {
            this.area[k] = 0;
            this.hitBoxOffsetY[k] = 0;
            this.areaBounds[k] = 0;
            this.spriteFrames[k] = 0;
            this.frameOffsetX[k] = 0;
        }
        this.unitIndex = 0;
        this.type = 0;
        this.accelX = 0;
        this.accelZ = 0;
        this.accelerationY = 0;
        this.keyframeIndex = 0;
        this.facing = 0;
        this.flags = 0;
        this.speedScale = 1;
        this.linkIds = null;
        this.triggerState = 0;
        this.finished = false;
        super.reset();
        this.animationData = null;
        this.slotImages = null;
        this.baseWeaponImage = null;
        this.looping = true;
        this.intangible = false;
        this.setFlag(1, false);
        this.offsetX = 0;
        this.offsetY = 0;
        this.heightOffset = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.velocityZ = 0;
        this.childCount = 0;
        for (int k = 0; k < this.childSlots.length; k++) {
            this.childSlots[k] = null;
        }
        this.parentUnit = null;
        this.hidden = false;
        this.labelIcon = null;
        this.label = null;
        this.item = null;
        this.active = false;
    }

    public final boolean hasFlag(int mask) {
        if ((this.flags & mask) != 0) {
            return true;
        }
        return false;
    }

    public final void setFlag(int mask, boolean on) {
        if (on) {
            this.flags |= mask;
            return;
        }
        this.flags &= ~mask;
    }

    private void activateTrigger() {
        if (Unit.player.hasFlag(4)) {
            return;
        }
        this.checkTrigger();
    }

    private void checkTrigger() {
        switch (this.getAction()) {
            case 0: {
                Unit other;
                if ((other = this.getLinkedUnit(0)) == null) {
                    other = Unit.player;
                }
                if (this.triggerState == -1) {
                    Unit next;
                    if (this.overlaps(this.computeBounds(), other.computeBounds()) && (next = this.getLinkedUnit(1)).hasFlag(8) && this.triggerState == -1) {
                        next.onActivate();
                        this.triggerState = next.unitIndex;
                        return;
                    }
                    break;
                }
                if (this.hasFlag(32) && !this.overlaps(this.computeBounds(), other.computeBounds())) {
                    this.triggerState = -1;
                    return;
                }
                break;
            }
            case 1: {
                Unit other;
                if ((other = this.getLinkedUnit(0)) == null) {
                    other = Unit.player;
                }
                if (this.overlaps(this.computeBounds(), other.computeBounds()) && GameCanvas.isPressed(144)) {
                    Unit next;
                    if ((next = this.getLinkedUnit(1)).hasFlag(8) && this.triggerState == -1) {
                        next.onActivate();
                        this.triggerState = next.unitIndex;
                        GameCanvas.clearInput();
                    } else if (this.hasFlag(32)) {
                        this.triggerState = -1;
                    }
                    other.restartIdle();
                    return;
                }
                break;
            }
            case 2: {
                if (this.triggerState != this.getAction()) {
                    this.setFlag(8, true);
                    this.getLinkedUnit(1).onActivate();
                    this.triggerState = -1;
                    return;
                }
                break;
            }
            case 3: {
                Unit other;
                if ((other = this.getLinkedUnit(0)) != null) {
                    if (this.triggerState != this.getAction()) {
                        Unit next;
                        if ((other.flags & 1 << this.linkIds[3]) != 0 && (next = this.getLinkedUnit(1)) != null) {
                            next.onActivate();
                            this.triggerState = this.getAction();
                            return;
                        }
                        break;
                    }
                    if (this.hasFlag(32)) {
                        this.triggerState = -1;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void startCutscene() {
        this.setFlag(8, false);
        GameCanvas.autoPlay = true;
        GameCanvas.cutscenePaused = false;
        GameCanvas.cutsceneSkipping = false;
        GameCanvas.cutsceneFrame = 0;
        for (int script = 0; script < GameCanvas.cutsceneCount; script++) {
            for (int actor = 0; actor < GameCanvas.cutsceneActorCounts[script]; actor++) {
                if (GameCanvas.cutsceneActorIds[script][actor] == this.actorId && GameCanvas.cutsceneIndex != script) {
                    GameCanvas.cutsceneIndex = script;
                }
                this.accelZ = 0;
                this.velocityZ = 0;
                this.velocityY = 0;
                this.velocityX = 0;
                Unit unit = GameCanvas.findActor(GameCanvas.cutsceneActorIds[script][actor]);
                unit.keyframeIndex = 0;
                unit.accelZ = 0;
                unit.velocityZ = 0;
                unit.velocityY = 0;
                unit.velocityX = 0;
            }
        }
        Unit other;
        if ((other = this.getLinkedUnit(0)) != null) {
            GameCanvas.setFollowTarget(other, true);
        }
    }

    private void stepCutscene() {
        if (GameCanvas.cutscenePaused) {
            return;
        }
        if (GameCanvas.cutsceneSkipping) {
            while (GameCanvas.cutsceneFrame < GameCanvas.cutsceneLengths[GameCanvas.cutsceneIndex]) {
                this.applyStep(GameCanvas.cutsceneFrame);
                GameCanvas.cutsceneFrame++;
            }
            GameCanvas.setFollowTarget(this, true);
        } else {
            this.applyStep(GameCanvas.cutsceneFrame);
            GameCanvas.cutsceneFrame++;
        }
        if (GameCanvas.cutsceneFrame >= GameCanvas.cutsceneLengths[GameCanvas.cutsceneIndex]) {
            this.setFlag(8, true);
            GameCanvas.autoPlay = false;
            GameCanvas.cutsceneSkipping = false;
            this.velocityY = 0;
            this.velocityX = 0;
            Unit next;
            if ((next = this.getLinkedUnit(1)) != null) {
                next.onActivate();
                this.setFlag(8, true);
            }
        }
        if (GameCanvas.isPressed(64)) {
            GameCanvas.cutsceneSkipping = true;
        }
    }

    // Each keyframe record is 10 bytes long.
    private void applyStep(int frame) {
        for (int actor = 0; actor < GameCanvas.cutsceneActorCounts[GameCanvas.cutsceneIndex]; actor++) {
            Unit unit;
            if ((unit = GameCanvas.findActor(GameCanvas.cutsceneActorIds[GameCanvas.cutsceneIndex][actor])) != null) {
                unit.update();
                byte[] keys = GameCanvas.cutsceneKeyframes[GameCanvas.cutsceneIndex][actor];
                int keyCount = keys.length / 10;
                while (true) {
                    int base = unit.keyframeIndex * 10;
                    if (frame == GameCanvas.readShort(keys, base)) {
                        byte keyFlags = GameCanvas.readByte(keys, base + 9);
                        unit.setFlag(1, (keyFlags & 1) != 0);
                        unit.setFlag(16, (keyFlags & 2) != 0);
                        unit.setAction(GameCanvas.readShort(keys, base + 2), true, true);
                        unit.offsetX = GameCanvas.readShort(keys, base + 5);
                        unit.offsetY = GameCanvas.readShort(keys, base + 7);
                        if (unit == this && frame == 0) {
                            GameCanvas.setFollowTarget(unit, true);
                        }
                    } else if (frame <= GameCanvas.readShort(keys, keys.length - 10)
                            && (frame <= GameCanvas.readShort(keys, base) || frame >= GameCanvas.readShort(keys, base + 10))) {
                        if (frame >= GameCanvas.readShort(keys, base + 10)) {
                            unit.keyframeIndex++;
                        }
                        continue;
                    }
                    if (unit.keyframeIndex < keyCount - 1) {
                        short nextX = GameCanvas.readShort(keys, base + 5 + 10);
                        short nextY = GameCanvas.readShort(keys, base + 7 + 10);
                        int span = GameCanvas.readShort(keys, base + 10) - GameCanvas.readShort(keys, base);
                        short currentX = GameCanvas.readShort(keys, base + 5);
                        short currentY = GameCanvas.readShort(keys, base + 7);
                        int stepX = (nextX - currentX) / span;
                        int stepY = (nextY - currentY) / span;
                        unit.offsetX += stepX;
                        unit.offsetY += stepY;
                        if (unit == this) {
                            this.velocityX = stepX;
                            this.velocityY = stepY;
                        }
                    }
                    break;
                }
            }
        }
    }

    private void startOrQueueScript() {
        if (GameCanvas.scriptRunning) {
            GameCanvas.pendingScripts.addElement(new int[]{this.actorId});
            return;
        }
        GameCanvas.activeActor = this;
        this.setFlag(8, false);
        GameCanvas.scriptRunning = true;
        GameCanvas.commandIndex = 0;
        for (int k = 0; k < GameCanvas.scriptIds.length; k++) {
            if (GameCanvas.scriptIds[k] == this.actorId) {
                GameCanvas.scriptIndex = k;
                break;
            }
        }
        if (GameCanvas.scriptIndex >= 0) {
            GameCanvas.startScript(GameCanvas.scriptIndex, this.actorId);
        }
    }

    private void processQueue() {
        GameCanvas.runCurrentCommand();
        if (!GameCanvas.scriptRunning) {
            if (!GameCanvas.pendingScripts.isEmpty()) {
                int[] entry = (int[]) GameCanvas.pendingScripts.elementAt(0);
                GameCanvas.pendingScripts.removeElementAt(0);
                Unit next;
                GameCanvas.activeActor = next = GameCanvas.findActor(entry[0]);
                next.setFlag(8, false);
                GameCanvas.scriptRunning = true;
                GameCanvas.commandIndex = 0;
                for (int k = 0; k < GameCanvas.scriptIds.length; k++) {
                    if (GameCanvas.scriptIds[k] == entry[0]) {
                        GameCanvas.scriptIndex = k;
                        break;
                    }
                }
                if (GameCanvas.scriptIndex >= 0) {
                    GameCanvas.startScript(GameCanvas.scriptIndex, entry[0]);
                }
            }
            Unit other;
            if ((other = this.getLinkedUnit(0)) == null) {
                other = Unit.player;
            }
            if (other != Unit.player) {
                other.onActivate();
            }
            this.triggerState = -1;
            this.setFlag(8, true);
        }
    }

    private short[] computeBounds() {
        this.areaBounds[0] = (short) (this.area[0] + this.offsetX);
        this.areaBounds[1] = (short) (this.area[1] + this.offsetY);
        this.areaBounds[2] = (short) (this.area[2] + this.offsetX);
        this.areaBounds[3] = (short) (this.area[3] + this.offsetY);
        return this.areaBounds;
    }

    private boolean overlaps(short[] first, short[] second) {
        GameCanvas.computeCenter(first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
        return this.overlaps(first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
    }

    public static int collisionTileAt(int x, int y) {
        return GameCanvas.getTile(x, y, 1, false, false);
    }

    public final void setState(int action, boolean restart) {
        if (GameCanvas.mapLoaded) {
            if ((this.facing & DIR_RIGHT) != 0) {
                action |= 1;
            }
            super.setAction(action, restart, true);
            if (!restart && this.getAction() == action || this.facing == 0) {
                return;
            }
        } else {
            super.setAction(action, restart, true);
            if (!restart && this.getAction() == action) {
                return;
            }
        }
        this.applyMoveTable();
    }

    private void applyMoveTable() {
        byte[] table = this.animationData.moveTable;
        int base = this.getAction() * 5;
        byte mask = table[base];
        if ((mask & 1) != 0) {
            this.velocityX = table[1 + base];
            if (this.hasFlag(1)) {
                this.velocityX = -this.velocityX;
            }
        }
        if ((mask & 2) != 0) {
            this.velocityY = table[2 + base];
        }
        if ((mask & 4) != 0) {
            this.velocityZ = table[3 + base];
        }
        if ((mask & 8) != 0) {
            this.accelZ = table[4 + base];
        }
        if (!GameCanvas.mapLoaded && (this.facing & DIR_LEFT) != 0) {
            if ((mask & 2) != 0) {
                this.velocityY = -this.velocityY;
            }
            if ((mask & 8) != 0) {
                this.accelZ = -this.accelZ;
            }
        }
    }

    private Unit getLinkedUnit(int link) {
        if (this.linkIds != null && link < this.linkIds.length) {
            short id;
            if ((id = this.linkIds[link]) >= 0) {
                return GameCanvas.allActors[id];
            }
            return null;
        }
        return null;
    }

    private void move() {
        deltaX = this.velocityX;
        deltaZ = this.velocityZ;
        deltaY = this.velocityY;
        this.velocityX += this.accelX;
        this.velocityZ += this.accelZ;
        this.velocityY += this.accelerationY;
        if (this.hasMoveFlag(2)) {
            if (this.accelX != 0 && this.velocityX > 0 && this.accelX > 0 || this.velocityX < 0 && this.accelX < 0) {
                this.velocityX = 0;
                this.accelX = 0;
            } else if (this.accelZ != 0 && this.velocityZ > 0 && this.accelZ > 0 || this.velocityZ < 0 && this.accelZ < 0) {
                this.velocityZ = 0;
                this.accelZ = 0;
            } else if (this.accelerationY != 0 && this.velocityY > 0 && this.accelerationY > 0 || this.velocityY < 0 && this.accelerationY < 0) {
                this.velocityY = 0;
                this.accelerationY = 0;
            }
        }
        this.blocked = false;
        this.resolveLeft();
        this.resolveDown();
        this.resolveRight();
        this.resolveUp();
        for (int k = 0; k < GameCanvas.visibleCount; k++) {
            Unit other;
            if ((other = GameCanvas.visibleActors[k]) != this && other.unitIndex > -1 && !this.hasFlag(8) && !this.hasAttr(16) && !other.hasAttr(16) && (this.hasAttr(2) || other.hasAttr(2))
                    && other.type != 48) {
                this.clipMove(this.getBodyBox(this.hasFlag(1)), other.getBodyBox(this.hasFlag(1)));
            }
        }
        this.offsetX += deltaX;
        this.heightOffset += deltaZ;
        this.offsetY += deltaY;
    }

    private void clipMove(short[] box, short[] otherBox) {
        if (deltaX > 0 && this.overlaps(box[2] + deltaX, box[1], box[2] + deltaX, box[3], otherBox[0], otherBox[1], otherBox[2], otherBox[3])) {
            deltaX = otherBox[0] - box[2];
            this.blocked = true;
        }
        if (deltaX < 0 && this.overlaps(box[0] + deltaX, box[1], box[0] + deltaX, box[3], otherBox[0], otherBox[1], otherBox[2], otherBox[3])) {
            deltaX = otherBox[2] - box[0];
            this.blocked = true;
        }
        if (deltaY > 0 && this.overlaps(box[0] + deltaX, box[3] + deltaY, box[2] + deltaX, box[3] + deltaY, otherBox[0], otherBox[1], otherBox[2], otherBox[3])) {
            deltaY = otherBox[1] - box[3];
            this.blocked = true;
        }
        if (deltaY < 0 && this.overlaps(box[0] + deltaX, box[1] + deltaY, box[2] + deltaX, box[1] + deltaY, otherBox[0], otherBox[1], otherBox[2], otherBox[3])) {
            deltaY = otherBox[3] - box[1];
            this.blocked = true;
        }
    }

    public final void initType() {
        this.spawner = null;
        this.targetCount = 0;
        this.setFacing();
        this.collisionMode = 0;
        this.targetList = new Unit[1];
        this.level = 1;
        switch (this.type) {
            case 4: {
                Unit.player = this;
                Unit.invulnerableTimer = 0;
                this.template = UnitInfo.all[0];
                if (GameCanvas.spawnX != -1) {
                    this.offsetX = GameCanvas.spawnX;
                    this.offsetY = GameCanvas.spawnY;
                }
                if (GameCanvas.spawnFacing != -1) {
                    this.turnTo(GameCanvas.spawnFacing);
                }
                this.setStateMode(0);
                this.level = (byte) GameCanvas.playerStartLevel;
                this.baseWeaponImage = this.slotImages[2];
                this.targetList = new Unit[52];
                break;
            }
            case 5: {
                this.setSpeedTo100();
                break;
            }
            case 6: {
                this.speedScale = 2;
                break;
            }
            case 7:
            case 10:
            case 13: {
                this.template = UnitInfo.all[this.linkIds[2]];
                this.initLevel();
                this.initEnemy();
                break;
            }
            case 8:
            case 15: {
                this.template = UnitInfo.all[this.linkIds[2]];
                this.initLevel();
                this.initEnemy();
                break;
            }
            case 9:
            case 14: {
                this.template = UnitInfo.all[this.linkIds[2]];
                this.initLevel();
                this.initEnemy();
                break;
            }
            case 11: {
                this.template = UnitInfo.all[this.linkIds[2]];
                this.initLevel();
                this.enterIdle();
                break;
            }
            case 12: {
                this.template = UnitInfo.all[this.linkIds[2]];
                this.initLevel();
                this.initCaster();
                break;
            }
            case 16:
            case 25: {
                this.speedScale = 200;
                break;
            }
            case 18: {
                this.enterIdle();
                break;
            }
            case 19:
            case 66: {
                this.initBlast();
                break;
            }
            case 20: {
                this.speedScale = -2;
                break;
            }
            case 22:
            case 29: {
                this.initBreakable();
                break;
            }
            case 24: {
                this.startCooldown();
                break;
            }
            case 26: {
                this.initLevel();
                this.template = UnitInfo.all[this.linkIds[2]];
                this.initBurst();
                break;
            }
            case 27: {
                this.initLevel();
                this.setRally();
                this.template = UnitInfo.all[this.linkIds[2]];
                break;
            }
            case 44: {
                this.speedScale = 500;
                break;
            }
            case 45: {
                this.makeHarmless();
                break;
            }
            case 48: {
                this.initLevel();
                this.initArrow();
                break;
            }
            case 50: {
                this.speedScale = 50;
                this.initShot();
                break;
            }
            case 51: {
                this.speedScale = 50;
                break;
            }
            case 64: {
                this.speedScale = 50;
                this.initHitText();
                break;
            }
            case 65: {
                this.speedScale = 50;
                this.initDamageNumber();
                break;
            }
            default: {
                break;
            }
        }
        if (this.template != null) {
            this.refreshStats();
        }
        this.hp = this.maxHp;
    }

    public static void resetPlayer() {
        Unit.player.hp = Unit.player.maxHp;
        Unit.player.level = 1;
    }

    public final void onActivate() {
        this.setFlag(92, false);
        switch (this.type) {
            case 0: {
                this.startCutscene();
                return;
            }
            case 1: {
                this.startOrQueueScript();
                return;
            }
            case 2: {
                this.activateTrigger();
                return;
            }
            case 3: {
                this.openChoice();
                break;
            }
            default: {
                break;
            }
        }
    }

    public final boolean canAct() {
        if (GameCanvas.gameOver) {
            return false;
        }
        if (GameCanvas.autoPlay && this.type != 0) {
            return false;
        }
        if (this.hasFlag(80)) {
            return false;
        }
        if (!this.hasFlag(128)) {
            this.update();
        }
        if (this.hasFlag(8)) {
            return false;
        }
        return true;
    }

    public final void act() {
        switch (this.type) {
            case 0: {
                this.stepCutscene();
                return;
            }
            case 1: {
                this.processQueue();
                return;
            }
            case 2: {
                this.checkTrigger();
                return;
            }
            case 3: {
                this.updateChoice();
                break;
            }
            case 4: {
                this.move();
                this.updatePlayer();
                this.tickShake();
                return;
            }
            case 5: {
                this.updateEffect();
                return;
            }
            case 6: {
                this.updateCompanion();
                return;
            }
            case 7:
            case 10:
            case 13: {
                this.move();
                this.updateAttackLoop();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 8:
            case 15: {
                this.move();
                this.updateRangedAttack();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 9:
            case 14: {
                this.move();
                this.updateSpreadAttack();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 11: {
                this.updateGuard();
                this.tickShake();
                return;
            }
            case 12: {
                this.updateCaster();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 16:
            case 25: {
                if (this.finished) {
                    this.die();
                    return;
                }
                break;
            }
            case 17: {
                this.move();
                this.updateWave();
                return;
            }
            case 18: {
                this.updateGrab();
                return;
            }
            case 19:
            case 66: {
                this.updateBlast();
                return;
            }
            case 22:
            case 29: {
                this.updateBreakable();
                this.tickShake();
                return;
            }
            case 24: {
                this.summonMinions();
                return;
            }
            case 26: {
                this.move();
                this.updateBurst();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 27: {
                this.move();
                this.updateSpecial();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 44: {
                if (this.finished) {
                    this.die();
                    if (GameCanvas.emoteOnly) {
                        GameCanvas.messageVisible = false;
                        Unit.allPaused = false;
                        return;
                    }
                }
                break;
            }
            case 45: {
                this.checkHits();
                this.tickShake();
                return;
            }
            case 47: {
                return;
            }
            case 48: {
                this.move();
                this.updateArrow();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 49: {
                this.move();
                this.updateLightning();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 50: {
                this.move();
                this.updateShot();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 51: {
                this.updateSpike();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 52: {
                this.updateBeam();
                this.checkHits();
                this.tickShake();
                return;
            }
            case 64: {
                this.move();
                this.updateFloatingText();
                return;
            }
            case 65: {
                this.move();
                this.updateFloatingText();
                return;
            }
            default: {
                break;
            }
        }
    }

    private void startHitShake(int duration, boolean horizontal, int amplitude) {
        this.shakeTimer = duration;
        this.shakeAmplitude = amplitude;
        this.shakeHorizontal = horizontal;
    }

    private void tickShake() {
        if (this.shakeTimer-- > 0) {
            if (this.shakeHorizontal) {
                this.shakeX = GameCanvas.frameCounter % 2 == 0 ? -this.shakeAmplitude : this.shakeAmplitude;
                return;
            }
            this.shakeY = GameCanvas.frameCounter % 2 == 0 ? -this.shakeAmplitude : this.shakeAmplitude;
            return;
        }
        this.shakeX = 0;
        this.shakeY = 0;
    }

    public final void paint(Graphics graphics) {
        if (!this.hasFlag(80)) {
            int x = this.offsetX - GameCanvas.getCameraX() + this.shakeX;
            int y = this.heightOffset + this.offsetY - GameCanvas.getCameraY() + this.shakeY;
            switch (this.type) {
                case 65: {
                    GraphicsUtil.drawIconText(graphics, x, y, Graphics.TOP | Graphics.HCENTER, this.labelIcon, this.label);
                    return;
                }
                default: {
                    this.draw(graphics, x, y, this.hasFlag(1), this.hasFlag(2));
                    break;
                }
            }
        }
    }

    public final boolean hasAttr(int mask) {
        if ((this.animationData.flags & mask) != 0) {
            return true;
        }
        return false;
    }

    public final void refreshStats() {
        this.updateMaxHp();
        this.updateAttackStat();
        this.updateDefenseStat();
        this.updateHitChance();
        this.updateDodgeChance();
        this.updateCritChance();
    }

    private void updateMaxHp() {
        this.maxHp = NumberParser.evaluate(GraphicsUtil.replaceAll("Lv", new StringBuffer().append("").append(this.level).toString(), this.template.maxHpFormula));
    }

    private void updateAttackStat() {
        this.attackStat = NumberParser.evaluate(GraphicsUtil.replaceAll("Lv", new StringBuffer().append("").append(this.level).toString(), this.template.attackFormula));
    }

    private void updateDefenseStat() {
        this.defenseStat = NumberParser.evaluate(GraphicsUtil.replaceAll("Lv", new StringBuffer().append("").append(this.level).toString(), this.template.defenseFormula));
    }

    private void updateHitChance() {
        this.hitChance = NumberParser.evaluate(GraphicsUtil.replaceAll("WeaponLv", new StringBuffer().append("").append(this.getWeaponLevel()).toString(), this.template.hitRateFormula));
    }

    private void updateDodgeChance() {
        this.dodgeChance = NumberParser.evaluate(GraphicsUtil.replaceAll("CapLv", "0", GraphicsUtil.replaceAll("ArrmoLv", new StringBuffer().append("").append(this.getArmorLevel()).toString(), this.template.dodgeFormula)));
    }

    private void updateCritChance() {
        this.critChance = NumberParser.evaluate(GraphicsUtil.replaceAll("CapLv", "0", GraphicsUtil.replaceAll("WeaponLv", new StringBuffer().append("").append(this.getWeaponLevel()).toString(), this.template.critRateFormula)));
    }

    private int getHitChance() {
        if (this.spawner != null) {
            return this.spawner.hitChance;
        }
        return this.hitChance;
    }

    private int getDodgeChance() {
        if (this.spawner != null) {
            return this.spawner.dodgeChance;
        }
        return this.dodgeChance;
    }

    private int getCritChance() {
        if (this.spawner != null) {
            return this.spawner.critChance;
        }
        return this.critChance;
    }

    private static int subtractOrOne(int firstDropItem, int firstDropAction) {
        if (firstDropItem - firstDropAction > 0) {
            return firstDropItem - firstDropAction;
        }
        return 1;
    }

    private static boolean rollMiss(int hit, int dodge) {
        int threshold;
        if ((threshold = hit - dodge) < 25) {
            threshold = 25;
        }
        if (GraphicsUtil.randomInt(0, 100) >= threshold) {
            return true;
        }
        return false;
    }

    private static boolean rollChance(int percent) {
        if (GraphicsUtil.randomInt(0, 100) < percent) {
            return true;
        }
        return false;
    }

    public final int getAttack() {
        switch (this.type) {
            case 4: {
                if (this.mode == 10) {
                    return (this.attackStat + this.getWeaponBonus()) * GameCanvas.skills[2].attackPercent / 100;
                }
                return this.attackStat + this.getWeaponBonus();
            }
            case 17: {
                return GameCanvas.getScaledStat(0);
            }
            case 18: {
                return GameCanvas.getScaledStat(1);
            }
            case 52: {
                return this.parentUnit.getAttack();
            }
            default: {
                if (this.spawner != null) {
                    return this.spawner.getAttack();
                }
                return this.attackStat + this.getWeaponBonus();
            }
        }
    }

    public final int getDamage() {
        switch (this.type) {
            case 4: {
                if (this.mode == 10) {
                    return (this.attackStat + this.getWeaponBonus()) * 100 / 100 * GameCanvas.skills[2].attackPercent / 100;
                }
                return (this.attackStat + this.getWeaponBonus()) * 100 / 100;
            }
            case 17: {
                return GameCanvas.getScaledStat(0);
            }
            case 18: {
                return GameCanvas.getScaledStat(1);
            }
            default: {
                if (this.spawner != null) {
                    return this.spawner.getAttack();
                }
                return (this.attackStat + this.getWeaponBonus()) * 100 / 100;
            }
        }
    }

    public final int getDefense() {
        if (this.spawner != null) {
            return this.spawner.getDefense();
        }
        return this.defenseStat + this.getArmorBonus();
    }

    private int getWeaponBonus() {
        switch (this.type) {
            case 4: {
                if (GameCanvas.slots[0] == null) {
                    return 0;
                }
                return GameCanvas.slots[0].base + GameCanvas.slots[0].bonus;
            }
            default: {
                return 0;
            }
        }
    }

    private int getArmorBonus() {
        switch (this.type) {
            case 4: {
                int bonus = 0;
                if (GameCanvas.slots[1] != null) {
                    bonus += GameCanvas.slots[1].base + GameCanvas.slots[1].bonus;
                }
                if (GameCanvas.slots[2] != null) {
                    bonus += GameCanvas.slots[2].base + GameCanvas.slots[2].bonus;
                }
                return bonus;
            }
            default: {
                return 0;
            }
        }
    }

    private int getWeaponLevel() {
        switch (this.type) {
            case 4: {
                if (GameCanvas.slots[0] != null) {
                    return GameCanvas.slots[0].level;
                }
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    public final int getArmorLevel() {
        switch (this.type) {
            case 4: {
                return (GameCanvas.slots[1] != null ? GameCanvas.slots[1].level : 0) + (GameCanvas.slots[2] != null ? GameCanvas.slots[2].level : 0);
            }
            default: {
                return 0;
            }
        }
    }

    private void initLevel() {
        this.level = (byte) (this.linkIds[1] + GameCanvas.stageLevel);
        if (this.level > 99) {
            this.level = 99;
        }
    }

    public final void heal(int amount) {
        this.hp += amount;
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
    }

    // Item 35 is gold; its amount scales with the stage level.
    private Item dropLoot() {
        if (this.template.dropCount == 0) {
            return null;
        }
        int count = GraphicsUtil.randomInt(1, (this.template.dropCount + 1) / 2);
        if (GraphicsUtil.randomInt(0, 100) < this.template.firstDropChance) {
            int amount;
            if (this.template.firstDropItem == 35) {
                amount = GameCanvas.stageLevel * 3 * count * GraphicsUtil.randomInt(80, 120) / 100;
            } else {
                amount = count;
            }
            Unit.spawnDrop(this.template.firstDropItem, this.template.firstDropAction, this.offsetX, this.offsetY, amount);
        } else if (GraphicsUtil.randomInt(0, 100) < this.template.secondDropChance) {
            int amount;
            if (this.template.secondDropItem == 35) {
                amount = GameCanvas.stageLevel * 3 * count * GraphicsUtil.randomInt(80, 120) / 100;
            } else {
                amount = count;
            }
            Unit.spawnDrop(this.template.secondDropItem, this.template.secondDropAction, this.offsetX, this.offsetY, amount);
        } else if (GraphicsUtil.randomInt(0, 100) < this.template.thirdDropChance) {
            int amount;
            if (this.template.thirdDropItem == 35) {
                amount = GameCanvas.stageLevel * 3 * count * GraphicsUtil.randomInt(80, 120) / 100;
            } else {
                amount = count;
            }
            Unit.spawnDrop(this.template.thirdDropItem, this.template.thirdDropAction, this.offsetX, this.offsetY, amount);
        } else if (GraphicsUtil.randomInt(0, 100) < this.template.fourthDropChance) {
            int amount;
            if (this.template.fourthDropItem == 35) {
                amount = GameCanvas.stageLevel * 3 * count * GraphicsUtil.randomInt(80, 120) / 100;
            } else {
                amount = count;
            }
            Unit.spawnDrop(this.template.fourthDropItem, this.template.fourthDropAction, this.offsetX, this.offsetY, amount);
        }
        return null;
    }

    private int getExpReward() {
        return NumberParser.evaluate(GraphicsUtil.replaceAll("Lv", new StringBuffer().append("").append(this.level).toString(), this.template.expRewardFormula));
    }

    public static void pauseAll() {
        allPaused = true;
        for (int k = 0; k < GameCanvas.visibleCount; k++) {
            Unit unit;
            if (!(unit = GameCanvas.visibleActors[k]).hasFlag(8)) {
                unit.restartIdle();
            }
        }
    }

    private void restartIdle() {
        switch (this.type) {
            case 4: {
                this.setStateMode(0);
                return;
            }
            case 7:
            case 9:
            case 10:
            case 13:
            case 14: {
                this.setStateMode(0);
                break;
            }
            default: {
                break;
            }
        }
    }

    private static boolean withinRange(int x1, int y1, int x2, int y2, int cells) {
        if ((Math.abs(x1 - x2) >> 4) + (Math.abs(y1 - y2) >> 4) < cells) {
            return true;
        }
        return false;
    }

    private void pathTo(int targetX, int targetY, int speed) {
        this.reachedTarget = false;
        this.targetX = targetX;
        this.targetY = targetY;
        this.velocityX = 0;
        this.velocityY = 0;
        if (this.offsetX == targetX && this.offsetY == targetY) {
            this.reachedTarget = true;
            return;
        }
        if (this.offsetX == targetX) {
            this.velocityY = this.offsetY < targetY ? speed : -speed;
            this.velocityX = 0;
            return;
        }
        if (this.offsetY == targetY) {
            this.velocityX = this.offsetX < targetX ? speed : -speed;
            this.velocityY = 0;
            return;
        }
        int dx = this.offsetX - targetX;
        int dy = this.offsetY - targetY;
        int distance = MathUtil.sqrt(dx * dx + dy * dy);
        this.velocityX = -speed * dx / distance;
        this.velocityY = -speed * dy / distance;
    }

    private void checkArrival() {
        if (this.reachedTarget) {
            return;
        }
        if (this.blocked) {
            this.reachedTarget = true;
            return;
        }
        if (this.velocityY != 0) {
            if (Math.abs(this.offsetY - this.targetY) < Math.abs(this.velocityY)) {
                this.offsetY = this.targetY;
                this.reachedTarget = true;
                return;
            }
        } else if (this.velocityX != 0) {
            if (Math.abs(this.offsetX - this.targetX) < Math.abs(this.velocityX)) {
                this.offsetX = this.targetX;
                this.reachedTarget = true;
                return;
            }
        } else {
            this.blocked = true;
            this.reachedTarget = true;
        }
    }

    public final boolean isOffScreen() {
        switch (this.type) {
            case 21:
            case 28:
            case 32:
            case 38:
            case 60:
            case 61:
            case 62: {
                return this.isOffScreenBy(40, 90);
            }
            case 35:
            case 36:
            case 37: {
                return this.isOffScreenBy(70, 110);
            }
            default: {
                return this.isOffScreenBy(20, 30);
            }
        }
    }

    private boolean isOffScreenBy(int marginX, int marginY) {
        int screenX;
        if ((screenX = GameCanvas.relativeX(this.offsetX)) >= -marginX && screenX <= 360 + marginX) {
            int screenY;
            if ((screenY = GameCanvas.relativeY(this.offsetY)) >= -marginY && screenY <= 360 + marginY) {
                return false;
            }
            return true;
        }
        return true;
    }

    public final boolean isLogicUnit() {
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public final void attachChild(Unit child, int slot) {
        if (this.childSlots[slot] == null) {
            ++this.childCount;
        }
        this.childSlots[slot] = child;
        child.parentUnit = this;
    }

    private void detachChild(int slot) {
        if (this.childSlots[slot] == null) {
            return;
        }
        --this.childCount;
        this.childSlots[slot].die();
        this.childSlots[slot] = null;
    }

    private void setFacing() {
        this.facing = DIR_ORDER_4[this.getAction() % 4];
    }

    private boolean hasAttackFlag(int mask) {
        if ((this.attackFlags & mask) != 0) {
            return true;
        }
        return false;
    }

    private void setAttackFlag(int mask, boolean on) {
        if (on) {
            this.attackFlags |= mask;
            return;
        }
        this.attackFlags &= ~mask;
    }

    public final void die() {
        this.setFlag(68, true);
    }

    public final void deactivate() {
        this.setFlag(24, true);
    }

    private void onGrabbed() {
        this.setStateFlag(1, true);
        switch (this.type) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 26:
            case 27: {
                this.velocityY = 0;
                this.velocityX = 0;
                this.setStateMode(1);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void onDefeated() {
        switch (this.type) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 22:
            case 26:
            case 27:
            case 29: {
                this.setStateMode(4);
                break;
            }
            default: {
                break;
            }
        }
    }

    private boolean hasStateFlag(int mask) {
        if ((this.stateFlags & mask) != 0) {
            return true;
        }
        return false;
    }

    private void setStateFlag(int mask, boolean on) {
        if (on) {
            this.stateFlags |= mask;
            return;
        }
        this.stateFlags &= ~mask;
    }

    private boolean isTargetListed(Unit unit) {
        for (int k = 0; k < this.targetCount; k++) {
            if (unit == this.targetList[k]) {
                return true;
            }
        }
        if (this.targetCount < this.targetList.length) {
            return false;
        }
        return true;
    }

    private void addTarget(Unit unit) {
        if (this.targetCount < this.targetList.length) {
            this.targetList[this.targetCount] = unit;
        }
        ++this.targetCount;
    }

    private boolean hasMoveFlag(int mask) {
        if ((this.moveFlags & mask) != 0) {
            return true;
        }
        return false;
    }

    private void setMoveFlag(int mask, boolean on) {
        if (on) {
            this.moveFlags |= mask;
            return;
        }
        this.moveFlags &= ~mask;
    }

    private void checkHits() {
        if (this.hasAttr(4)) {
            Unit hero = Unit.player;
            if (this.hasAttr(4) == hero.hasAttr(4) || !hero.hasAttr(8)) {
                return;
            }
            if (this.overlaps(this.getAttackBox(this.hasFlag(1)), hero.getBodyBox(this.hasFlag(1))) && !this.isTargetListed(hero) && hero.takeHit(this, false)) {
                this.addTarget(hero);
                this.onCollide(hero);
                return;
            }
        } else {
            for (int k = GameCanvas.visibleCount - 1; k >= 0; k--) {
                Unit other;
                if ((other = GameCanvas.visibleActors[k]) != this && this.hasAttr(4) != other.hasAttr(4) && other.hasAttr(8) && this.overlaps(this.getAttackBox(this.hasFlag(1)), other.getBodyBox(this.hasFlag(1)))
                        && !this.isTargetListed(other) && other.takeHit(this, false)) {
                    this.addTarget(other);
                    this.onCollide(other);
                }
            }
        }
    }

    public final boolean takeHit(Unit attacker, boolean instantKill) {
        if (this.type == 4 && Unit.invulnerableTimer > 0) {
            return false;
        }
        int killDamage = 99999999;
        if (this.hasFlag(8)) {
            return false;
        }
        if (this.hasStateFlag(1) && attacker.type == 18) {
            return false;
        }
        switch (this.type) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 22:
            case 26:
            case 27:
            case 29:
            case 45:
            case 48: {
                if (this.mode == 4) {
                    return false;
                }
                GameCanvas.getInstance().enemy = this;
                break;
            }
            case 11: {
                if (this.mode != 4 && this.getAction() != 4 && this.getAction() != 5) {
                    GameCanvas.getInstance().enemy = this;
                    break;
                }
                return false;
            }
            default: {
                break;
            }
        }
        if (attacker.hasAttackFlag(8)) {
            GameCanvas.startFade(1, WHITE_COLOR);
        }
        switch (this.type) {
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 26:
            case 27: {
                boolean isPlayer;
                if ((isPlayer = this.type == 4) && GameCanvas.skillCooldowns[4] > 0) {
                    GameCanvas.skillCooldowns[4]--;
                }
                if (attacker.hasAttackFlag(16)) {
                    return true;
                }
                boolean missed = Unit.rollMiss(attacker.getHitChance(), this.getDodgeChance());
                boolean critical = Unit.rollChance(attacker.getCritChance());
                boolean shielded = false;
                if (isPlayer && GameCanvas.skillGauges[3] > 0) {
                    shielded = true;
                }
                int damage;
                if ((damage = Unit.subtractOrOne(attacker.getAttack(), this.getDefense()) * (100 + GraphicsUtil.randomInt(-20, 20)) / 100) <= 0) {
                    damage = 1;
                }
                if (critical && !shielded) {
                    int criticalDamage = damage * 2;
                    Unit.spawnHitText(0, this.offsetX, this.offsetY - 23);
                    Unit.spawnDamageNumber(1, instantKill ? killDamage : criticalDamage, this.offsetX, this.offsetY - 15);
                    this.hp -= instantKill ? killDamage : criticalDamage;
                    if (isPlayer) {
                        this.drinkHealing();
                    }
                    if (this.hp <= 0) {
                        this.hp = 0;
                        this.onDefeated();
                    }
                    if (attacker.type == 4) {
                        GameCanvas.speedLineFrames = 2;
                    }
                } else if (shielded) {
                    Unit.spawnHitText(2, this.offsetX, this.offsetY - 15);
                    GameCanvas.skillGauges[3] -= damage;
                } else {
                    if (missed) {
                        Unit.spawnHitText(1, this.offsetX, this.offsetY - 15);
                        return true;
                    }
                    Unit.spawnDamageNumber(0, instantKill ? killDamage : damage, this.offsetX, this.offsetY - 15);
                    this.hp -= instantKill ? killDamage : damage;
                    if (isPlayer) {
                        this.drinkHealing();
                    }
                    if (this.hp <= 0) {
                        this.hp = 0;
                        this.onDefeated();
                    }
                }
                if (attacker.hasAttackFlag(1) && !this.hasStateFlag(1)) {
                    this.setVelocityByDir(Unit.oppositeDir(this.directionTo(attacker.offsetX, attacker.offsetY, 8)), 6, 2);
                }
                Unit effect;
                if (attacker.hasAttackFlag(4) && (effect = GameCanvas.createActor(19, 0)) != null) {
                    effect.initType();
                    effect.onActivate();
                    effect.offsetX = this.offsetX;
                    effect.offsetY = this.offsetY;
                    effect.spawner = Unit.player;
                }
                if (this.velocityX != 0) {
                    this.startHitShake(6, true, 1);
                } else {
                    this.startHitShake(6, false, 1);
                }
                if (attacker.hasAttackFlag(2)) {
                    Unit.spawnEffect(25, GameCanvas.hitCenterX, GameCanvas.hitCenterY);
                } else if (critical) {
                    Unit.spawnEffect(2, GameCanvas.hitCenterX, GameCanvas.hitCenterY);
                } else {
                    Unit.spawnEffect(0, GameCanvas.hitCenterX, GameCanvas.hitCenterY);
                }
                return true;
            }
            case 22:
            case 29: {
                this.hp -= instantKill ? 100 : 1;
                if (this.hp <= 0) {
                    this.hp = 0;
                    this.onDefeated();
                }
                if (this.velocityX != 0) {
                    this.startHitShake(6, true, 1);
                } else {
                    this.startHitShake(6, false, 1);
                }
                Unit.spawnEffect(0, GameCanvas.hitCenterX, GameCanvas.hitCenterY);
                break;
            }
            case 48: {
                this.setStateMode(4);
                Unit.spawnEffect(0, GameCanvas.hitCenterX, GameCanvas.hitCenterY);
                return true;
            }
            default: {
                break;
            }
        }
        return false;
    }

    private void drinkHealing() {
        boolean done = false;
        if (this.hp < this.maxHp * 40 / 100) {
            Item potion;
            if ((potion = GameCanvas.playerBag.takeItem(0)) != null) {
                Unit.player.heal(potion.base * (100 + Unit.player.getArmorLevel()) / 100);
                Unit.spawnEffect(4, this.offsetX, this.offsetY);
            } else {
                Item largePotion;
                if ((largePotion = GameCanvas.playerBag.takeItem(1)) != null) {
                    Unit.player.heal(largePotion.base * (100 + Unit.player.getArmorLevel()) / 100);
                    Unit.spawnEffect(4, this.offsetX, this.offsetY);
                } else {
                    done = true;
                }
            }
        } else {
            done = true;
        }
        if (!done) {
            this.drinkHealing();
        }
    }

    public static void spawnEffect(int action, int x, int y) {
        Unit unit;
        if ((unit = GameCanvas.createActor(16, action)) != null) {
            unit.initType();
            unit.onActivate();
            unit.offsetX = x;
            unit.offsetY = y;
        }
    }

    private void onCollide(Unit other) {
        switch (this.type) {
            case 4: {
                if (GameCanvas.rage < 100) {
                    GameCanvas.rage++;
                }
                GameCanvas.incrementCombo();
                return;
            }
            case 19:
            case 66: {
                this.setStateMode(1);
            }
            case 5:
            case 17: {
                GameCanvas.incrementCombo();
                break;
            }
            case 18: {
                switch (other.type) {
                    case 11:
                    case 12: {
                        this.die();
                        other.setStateMode(1);
                        break;
                    }
                    case 22:
                    case 29:
                    case 48: {
                        this.die();
                        break;
                    }
                    default: {
                        this.target = other;
                        Unit grabbed = this.target;
                        grabbed.onGrabbed();
                        grabbed.target = this;
                        this.offsetX = grabbed.offsetX;
                        this.offsetY = grabbed.offsetY;
                        this.setStateMode(1);
                        GameCanvas.startShake(1, 1, true);
                        break;
                    }
                }
                GameCanvas.incrementCombo();
                return;
            }
            case 45: {
                if (this.item.id == 35) {
                    if (GameCanvas.coins < 999999999) {
                        GameCanvas.coins += this.item.count;
                        if (GameCanvas.coins > 999999999) {
                            GameCanvas.coins = 999999999;
                        }
                        GameCanvas.showTip(new StringBuffer().append("\u83b7\u5f97:\u91d1\u94b1x").append(this.item.count).toString(), 330, 1, 2, true);
                        this.die();
                        return;
                    }
                    GameCanvas.showTip("\u91d1\u94b1\u5df2\u8fbe\u4e0a\u9650\u3002", 330, 1, 2, true);
                    return;
                }
                short count = this.item.count;
                if (GameCanvas.playerBag.addFails(this.item)) {
                    GameCanvas.showTip("\u7269\u54c1\u680f\u5df2\u6ee1\u3002", 330, 1, 2, true);
                    return;
                }
                GameCanvas.showTip(new StringBuffer().append("\u83b7\u5f97\uff1a").append(this.item.name).append("x").append(count).toString(), 330, 1, 2, true);
                this.die();
                return;
            }
            case 48: {
                this.die();
                return;
            }
            case 50: {
                this.setStateMode(4);
                return;
            }
            default: {
                break;
            }
        }
    }

    private void setVelocityByDir(int dir, int speed, int brake) {
        this.setMoveFlag(2, true);
        switch (dir) {
            case 0: {
                this.velocityY = -speed;
                this.accelerationY = brake;
                return;
            }
            case 1: {
                this.velocityY = speed;
                this.accelerationY = -brake;
                return;
            }
            case 2: {
                this.velocityX = -speed;
                this.accelX = brake;
                return;
            }
            case 3: {
                this.velocityX = speed;
                this.accelX = -brake;
                return;
            }
            case 4: {
                this.velocityX = -speed * 4 / 5;
                this.accelX = brake * 4 / 5;
                this.velocityY = -speed * 4 / 5;
                this.accelerationY = brake * 4 / 5;
                return;
            }
            case 5: {
                this.velocityX = speed * 4 / 5;
                this.accelX = -brake * 4 / 5;
                this.velocityY = -speed * 4 / 5;
                this.accelerationY = brake * 4 / 5;
                return;
            }
            case 6: {
                this.velocityX = -speed * 4 / 5;
                this.accelX = brake * 4 / 5;
                this.velocityY = speed * 4 / 5;
                this.accelerationY = -brake * 4 / 5;
                return;
            }
            case 7: {
                this.velocityX = speed * 4 / 5;
                this.accelX = -brake * 4 / 5;
                this.velocityY = speed * 4 / 5;
                this.accelerationY = -brake * 4 / 5;
                break;
            }
            default: {
                break;
            }
        }
    }

    private void lunge(int dir, int speed, int brake) {
        this.setMoveFlag(2, true);
        switch (dir) {
            case 0: {
                this.velocityY = -6;
                this.accelerationY = 2;
                return;
            }
            case 1: {
                this.velocityY = 6;
                this.accelerationY = -2;
                return;
            }
            case 2: {
                this.velocityX = -6;
                this.accelX = 2;
                return;
            }
            case 3: {
                this.velocityX = 6;
                this.accelX = -2;
                break;
            }
            default: {
                break;
            }
        }
    }

    private int sideOf(int x) {
        if (x - this.offsetX > 0) {
            return 3;
        }
        return 2;
    }

    private int directionTo(int x, int y, int directions) {
        int dx = x - this.offsetX;
        int dy = y - this.offsetY;
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) - Math.abs(dy) <= Math.abs(dy) && directions != 4) {
                if (dx >= 0 && dy >= 0) {
                    return 7;
                }
                if (dx >= 0 && dy <= 0) {
                    return 5;
                }
                if (dx <= 0 && dy >= 0) {
                    return 6;
                }
                return 4;
            }
            if (dx > 0) {
                return 3;
            }
            return 2;
        }
        if (Math.abs(dy) - Math.abs(dx) <= Math.abs(dx) && directions != 4) {
            if (dx >= 0 && dy >= 0) {
                return 7;
            }
            if (dx >= 0 && dy <= 0) {
                return 5;
            }
            if (dx <= 0 && dy >= 0) {
                return 6;
            }
            return 4;
        }
        if (dy > 0) {
            return 1;
        }
        return 0;
    }

    public static boolean isZero(int value) {
        if (value == 0) {
            return true;
        }
        return false;
    }

    private void snapToWall(int tile, boolean horizontal) {
        switch (tile) {
            case -1:
            case 1: {
                switch (this.collisionMode) {
                    case 0: {
                        if (horizontal) {
                            deltaX = wallSnapX;
                        }
                        deltaZ = 0;
                        if (!horizontal) {
                            deltaY = wallSnapY;
                        }
                        this.blocked = true;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 0: {
                return;
            }
            default: {
                break;
            }
        }
    }

    private boolean resolveLeft() {
        if (deltaX >= 0) {
            return false;
        }
        short[] box;
        if ((box = this.getBodyBox(this.hasFlag(1)))[0] == box[2] && box[1] == box[3]) {
            return false;
        }
        if (this.type == 4 && GameCanvas.relativeX(box[0]) < 0) {
            deltaX = 0;
            return true;
        }
        int hit = GameCanvas.scanEdge(box[0] + deltaX, box[1], box[0] + deltaX, box[3], this.type == 4 && this.velocityY == 0 ? this : null);
        wallSnapX = -(box[0] - (box[0] + deltaX >> 4 << 4) - 16);
        wallSnapY = 0;
        this.snapToWall(hit, true);
        deltaX += GameCanvas.pushX;
        deltaY += GameCanvas.pushY;
        GameCanvas.pushX = 0;
        GameCanvas.pushY = 0;
        return false;
    }

    private boolean resolveRight() {
        if (deltaX <= 0) {
            return false;
        }
        short[] box;
        if ((box = this.getBodyBox(this.hasFlag(1)))[0] == box[2] && box[1] == box[3]) {
            return false;
        }
        if (this.type == 4 && GameCanvas.relativeX(box[2]) > 360) {
            deltaX = 0;
            return true;
        }
        int hit = GameCanvas.scanEdge(box[2] + deltaX, box[1], box[2] + deltaX, box[3], this.type == 4 && this.velocityY == 0 ? this : null);
        wallSnapX = -(box[2] - (box[2] + deltaX >> 4 << 4)) - 1;
        wallSnapY = 0;
        this.snapToWall(hit, true);
        deltaX += GameCanvas.pushX;
        deltaY += GameCanvas.pushY;
        GameCanvas.pushX = 0;
        GameCanvas.pushY = 0;
        return false;
    }

    private boolean resolveUp() {
        if (deltaY >= 0) {
            return false;
        }
        short[] box;
        if ((box = this.getBodyBox(this.hasFlag(1)))[0] == box[2] && box[1] == box[3]) {
            return false;
        }
        if (this.type == 4 && GameCanvas.relativeY(box[1]) < 0) {
            deltaY = 0;
            return true;
        }
        int hit = GameCanvas.scanEdge(box[0] + deltaX, box[1] + deltaY, box[2] + deltaX, box[1] + deltaY, this.type == 4 && this.velocityX == 0 ? this : null);
        wallSnapX = 0;
        wallSnapY = -(box[1] - (box[1] + deltaY >> 4 << 4) - 16);
        this.snapToWall(hit, false);
        deltaX += GameCanvas.pushX;
        deltaY += GameCanvas.pushY;
        GameCanvas.pushX = 0;
        GameCanvas.pushY = 0;
        return false;
    }

    private boolean resolveDown() {
        if (deltaY <= 0) {
            return false;
        }
        short[] box;
        if ((box = this.getBodyBox(this.hasFlag(1)))[0] == box[2] && box[1] == box[3]) {
            return false;
        }
        if (this.type == 4 && GameCanvas.relativeY(box[3]) > 360) {
            deltaY = 0;
            return true;
        }
        int hit = GameCanvas.scanEdge(box[0] + deltaX, box[3] + deltaY, box[2] + deltaX, box[3] + deltaY, this.type == 4 && this.velocityX == 0 ? this : null);
        wallSnapX = 0;
        wallSnapY = -(box[3] - (box[3] + deltaY >> 4 << 4)) - 1;
        this.snapToWall(hit, false);
        deltaX += GameCanvas.pushX;
        deltaY += GameCanvas.pushY;
        GameCanvas.pushX = 0;
        GameCanvas.pushY = 0;
        return false;
    }

    public final void turnTo(int dir) {
        this.facing = dir;
        switch (this.type) {
            case 12: {
                switch (dir) {
                    case 2: {
                        this.setFlag(1, true);
                        return;
                    }
                    case 3: {
                        this.setFlag(1, false);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    private static int directionAction(int dir, int base, int directions) {
        int[] order;
        if (directions == 8) {
            order = DIR_ORDER_8;
        } else {
            order = DIR_ORDER_4;
        }
        for (int k = 0; k < order.length; k++) {
            if (order[k] == dir) {
                return k + base;
            }
        }
        return 0;
    }

    public static int actionDirection(int action, int directions) {
        int[] order;
        if (directions == 8) {
            order = DIR_ORDER_8;
        } else {
            order = DIR_ORDER_4;
        }
        return order[action % 4];
    }

    private static int oppositeDir(int dir) {
        switch (dir) {
            case 0: {
                return 1;
            }
            case 1: {
                return 0;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 7;
            }
            case 5: {
                return 6;
            }
            case 6: {
                return 5;
            }
            case 7: {
                return 4;
            }
            default: {
                return -1;
            }
        }
    }

    public final void setStateMode(int newMode) {
        switch (this.type) {
            case 4: {
                this.enterPlayerMode(newMode);
                return;
            }
            case 7:
            case 10:
            case 13: {
                this.enterFollow(newMode);
                return;
            }
            case 8:
            case 15: {
                this.enterFollow(newMode);
                return;
            }
            case 9:
            case 14: {
                this.enterSpreadAttack(newMode);
                return;
            }
            case 11: {
                this.enterGuard(newMode);
                return;
            }
            case 12: {
                this.enterCaster(newMode);
                return;
            }
            case 18: {
                this.enterGrab(newMode);
                return;
            }
            case 19:
            case 66: {
                this.enterBlast(newMode);
                return;
            }
            case 22:
            case 29: {
                this.enterBreakable(newMode);
                return;
            }
            case 26: {
                this.enterBurst(newMode);
                break;
            }
            case 27: {
                this.enterSpecial(newMode);
                return;
            }
            case 48: {
                this.enterArrow(newMode);
                return;
            }
            case 49: {
                this.enterLightning(newMode);
                return;
            }
            case 50: {
                this.enterShot(newMode);
                return;
            }
            case 52: {
                this.enterBeam(newMode);
                return;
            }
            default: {
                break;
            }
        }
    }

    private final void enterPlayerMode(int newMode) {
        boolean hasSpirit = GameCanvas.skillGauges[4] > 0;
        boolean hasShield = GameCanvas.skillGauges[3] > 0;
        if (!hasSpirit) {
            this.detachChild(0);
        }
        if (!hasShield) {
            this.detachChild(1);
        }
        switch (newMode) {
            case 0: {
                this.velocityY = 0;
                this.velocityX = 0;
                this.setState(Unit.directionAction(this.facing, 0, 4), true);
                break;
            }
            case 1: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                break;
            }
            case 2: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.targetCount = 0;
                this.lunge(this.facing, 4, 2);
                this.attackFlags = 0;
                this.setAttackFlag(1, true);
                this.setState(Unit.directionAction(this.facing, 8, 4), true);
                Unit slash;
                if (hasSpirit && (slash = GameCanvas.createActor(5, Unit.directionAction(this.facing, 0, 4))) != null) {
                    slash.initType();
                    slash.offsetX = this.offsetX;
                    slash.offsetY = this.offsetY;
                    slash.spawner = this;
                }
                break;
            }
            case 3: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.targetCount = 0;
                this.lunge(this.facing, 4, 2);
                this.attackFlags = 0;
                this.setAttackFlag(1, true);
                this.setState(Unit.directionAction(this.facing, 12, 4), true);
                Unit slash;
                if (hasSpirit && (slash = GameCanvas.createActor(5, Unit.directionAction(this.facing, 4, 4))) != null) {
                    slash.initType();
                    slash.offsetX = this.offsetX;
                    slash.offsetY = this.offsetY;
                    slash.spawner = this;
                }
                break;
            }
            case 4: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.targetCount = 0;
                this.lunge(this.facing, 4, 2);
                this.attackFlags = 0;
                this.setAttackFlag(1, true);
                this.setState(Unit.directionAction(this.facing, 16, 4), true);
                Unit slash;
                if (hasSpirit && (slash = GameCanvas.createActor(5, Unit.directionAction(this.facing, 8, 4))) != null) {
                    slash.initType();
                    slash.offsetX = this.offsetX;
                    slash.offsetY = this.offsetY;
                    slash.spawner = this;
                }
                break;
            }
            case 5: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.targetCount = 0;
                this.lunge(this.facing, 4, 2);
                this.attackFlags = 0;
                this.setAttackFlag(1, true);
                this.setState(Unit.directionAction(this.facing, 20, 4), true);
                Unit slash;
                if (hasSpirit && (slash = GameCanvas.createActor(5, Unit.directionAction(this.facing, 12, 4))) != null) {
                    slash.initType();
                    slash.offsetX = this.offsetX;
                    slash.offsetY = this.offsetY;
                    slash.spawner = this;
                }
                break;
            }
            case 6: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.targetCount = 0;
                this.lunge(this.facing, 4, 2);
                this.attackFlags = 0;
                this.setAttackFlag(1, true);
                this.setState(Unit.directionAction(this.facing, 24, 4), true);
                Unit slash;
                if (hasSpirit && (slash = GameCanvas.createActor(5, Unit.directionAction(this.facing, 16, 4))) != null) {
                    slash.initType();
                    slash.offsetX = this.offsetX;
                    slash.offsetY = this.offsetY;
                    slash.spawner = this;
                }
                break;
            }
            case 8: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.setState(Unit.directionAction(this.facing, 28, 4), true);
                break;
            }
            case 9: {
                GameCanvas.skillGauges[0] = 30;
                this.velocityX = 0;
                this.velocityY = 0;
                this.setState(Unit.directionAction(this.facing, 32, 4), true);
                Unit wave;
                if ((wave = GameCanvas.createActor(17, 0)) != null) {
                    wave.initType();
                    wave.offsetX = this.offsetX;
                    wave.offsetY = this.offsetY;
                    wave.velocityX = 0;
                    wave.velocityY = 0;
                    wave.spawner = this;
                    switch (this.facing) {
                        case 0: {
                            wave.velocityY = -6;
                            wave.setState(0, true);
                            break;
                        }
                        case 1: {
                            wave.velocityY = 6;
                            wave.offsetX -= 10;
                            wave.setState(0, true);
                            break;
                        }
                        case 2: {
                            wave.velocityX = -6;
                            wave.offsetX -= 10;
                            wave.setState(1, true);
                            break;
                        }
                        case 3: {
                            wave.velocityX = 6;
                            wave.setState(1, true);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    wave.modeTimer = 0;
                }
                break;
            }
            case 10: {
                this.modeTimer = 0;
                this.attackFlags = 0;
                this.setAttackFlag(1, true);
                this.setAttackFlag(4, true);
                this.setState(Unit.directionAction(this.facing, 40, 4), true);
                switch (this.facing) {
                    case 0: {
                        this.velocityX = 0;
                        this.velocityY = -10;
                        break;
                    }
                    case 1: {
                        this.velocityY = 10;
                        this.velocityX = 0;
                        break;
                    }
                    case 2: {
                        this.velocityX = -10;
                        this.velocityY = 0;
                        break;
                    }
                    case 3: {
                        this.velocityX = 10;
                        this.velocityY = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 12: {
                this.modeTimer = 0;
                this.setState(48, true);
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updatePlayer() {
        this.updateMovement();
        this.updateTimers();
        this.checkHits();
    }

    private final void updateTimers() {
        if (invulnerableTimer > 0) {
            --invulnerableTimer;
            this.hidden = GameCanvas.frameCounter % 4 > 2;
        } else {
            this.hidden = false;
        }
        if (this.hp <= 0 && this.mode != 12) {
            this.setStateMode(12);
            return;
        }
        if (comboWindow > 0) {
            --comboWindow;
        }
        if (comboWindow == 0) {
            comboStep = 0;
        }
        for (int k = 0; k < GameCanvas.skillGauges.length; k++) {
            if (k != 3 && GameCanvas.skillGauges[k] > 0) {
                GameCanvas.skillGauges[k]--;
            }
        }
        for (int k = 0; k < GameCanvas.skillCooldowns.length; k++) {
            if (k != 4) {
                int before = GameCanvas.skillCooldowns[k];
                if (GameCanvas.skillCooldowns[k] > 0) {
                    GameCanvas.skillCooldowns[k]--;
                }
                if (GameCanvas.skillCooldowns[k] == 0 && before != GameCanvas.skillCooldowns[k]) {
                    GameCanvas.skillReadyFlash[k] = true;
                    GameCanvas.skillReadySprites[k].setState(6, false);
                }
            }
        }
        boolean hasSpirit = GameCanvas.skillGauges[4] > 0;
        boolean hasShield = GameCanvas.skillGauges[3] > 0;
        if (!hasSpirit) {
            this.detachChild(0);
        }
        if (!hasShield) {
            this.detachChild(1);
        }
        Animation spirit;
        if ((spirit = this.childSlots[0]) != null) {
            spirit.offsetX = this.offsetX;
            spirit.offsetY = this.offsetY;
        }
        Animation shield;
        if ((shield = this.childSlots[1]) != null) {
            shield.offsetX = this.offsetX;
            shield.offsetY = this.offsetY;
        }
        switch (this.mode) {
            case 2: {
                if (this.finished) {
                    comboStep = 1;
                    comboWindow = 5;
                    this.setStateMode(0);
                    this.updateMovement();
                    return;
                }
                break;
            }
            case 3: {
                if (this.finished) {
                    comboStep = 2;
                    comboWindow = 5;
                    this.setStateMode(0);
                    this.updateMovement();
                    return;
                }
                break;
            }
            case 4: {
                if (this.finished) {
                    comboStep = 3;
                    comboWindow = 5;
                    this.setStateMode(0);
                    this.updateMovement();
                    return;
                }
                break;
            }
            case 5: {
                if (this.finished) {
                    comboStep = 4;
                    comboWindow = 5;
                    this.setStateMode(0);
                    this.updateMovement();
                }
                if (this.tick % 3 == 0) {
                    this.targetCount = 0;
                    return;
                }
                break;
            }
            case 6: {
                if (this.finished) {
                    comboStep = 0;
                    comboWindow = 5;
                    this.setStateMode(0);
                    this.updateMovement();
                }
                if (this.tick == 9) {
                    GameCanvas.startShake(0, 1, true);
                    return;
                }
                break;
            }
            case 8: {
                if (this.finished && !GameCanvas.isHeld(8192)) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 9: {
                if (this.finished) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 10: {
                if (this.tick % 3 == 0) {
                    this.targetCount = 0;
                }
                if (this.modeTimer++ > 10) {
                    this.setStateMode(0);
                }
                break;
            }
            case 12: {
                if (this.modeTimer++ > 15) {
                    Catalog catalog = Catalog.entries[0];
                    if (!GameCanvas.bank.withdraw(catalog.index + 1, catalog.msgCount)) {
                        GameCanvas.gameOver = true;
                        return;
                    }
                    GameCanvas.startPurchase(Catalog.entries[1]);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private final void updateMovement() {
        if (allPaused) {
            return;
        }
        int moveX = 0;
        int moveY = 0;
        int dir = this.facing;
        if (this.mode == 1 || this.mode == 0) {
            if (GameCanvas.isHeld(4) && GameCanvas.isHeld(1)) {
                moveX = -4;
                moveY = -4;
                dir = 2;
            }
            if (GameCanvas.isHeld(4) && GameCanvas.isHeld(2)) {
                moveX = 4;
                moveY = -4;
                dir = 3;
            }
            if (GameCanvas.isHeld(8) && GameCanvas.isHeld(1)) {
                moveX = -4;
                moveY = 4;
                dir = 2;
            }
            if (GameCanvas.isHeld(8) && GameCanvas.isHeld(2)) {
                moveX = 4;
                moveY = 4;
                dir = 3;
            }
            if (moveX == 0 && moveY == 0) {
                if (GameCanvas.isHeld(1)) {
                    moveX = -6;
                    dir = 2;
                } else if (GameCanvas.isHeld(2)) {
                    moveX = 6;
                    dir = 3;
                } else if (GameCanvas.isHeld(4)) {
                    moveY = -6;
                    dir = 0;
                } else if (GameCanvas.isHeld(8)) {
                    moveY = 6;
                    dir = 1;
                }
            }
            this.velocityX = moveX;
            this.velocityY = moveY;
            if (this.facing != dir) {
                this.facing = dir;
                this.setStateMode(this.mode);
            }
        }
        if (moveX == 0 && moveY == 0) {
            if (this.mode == 1) {
                this.setStateMode(0);
            }
        } else if (this.mode == 0) {
            this.setStateMode(1);
        }
        switch (GameCanvas.battleMode) {
            case 0: {
                this.useSkills();
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.useSkills();
                return;
            }
            case 3: {
                this.useSkills();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void useSkills() {
        if (this.mode == 1 || this.mode == 0 || this.mode == 8) {
            if (this.mode != 8 && (GameCanvas.isPressed(16) || GameCanvas.isHeld(16))) {
                switch (comboStep) {
                    case 0: {
                        this.setStateMode(2);
                        break;
                    }
                    case 1: {
                        this.setStateMode(3);
                        break;
                    }
                    case 2: {
                        this.setStateMode(4);
                        break;
                    }
                    case 3: {
                        this.setStateMode(5);
                        break;
                    }
                    case 4: {
                        this.setStateMode(6);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            if (GameCanvas.isPressed(32768)) {
                if (GameCanvas.rage >= GameCanvas.skills[1].rageCost) {
                    if (GameCanvas.skillCooldowns[1] <= 0) {
                        GameCanvas.rage -= GameCanvas.skills[1].rageCost;
                        GameCanvas.skillCooldowns[1] = GameCanvas.skills[1].cooldown;
                        Unit summoner;
                        if ((summoner = GameCanvas.createActor(24, 0)) != null) {
                            summoner.initType();
                            summoner.onActivate();
                            this.setStateMode(8);
                        }
                    } else {
                        GameCanvas.showTip("\u6280\u80fd\u51b7\u5374\u4e2d", 330, 1, 2, false);
                    }
                } else {
                    GameCanvas.showTip("\u6012\u6c14\u4e0d\u8db3", 330, 1, 2, false);
                }
            }
            if (GameCanvas.isPressed(16384)) {
                if (GameCanvas.rage >= GameCanvas.skills[0].rageCost) {
                    if (GameCanvas.skillCooldowns[0] <= 0) {
                        GameCanvas.rage -= GameCanvas.skills[0].rageCost;
                        GameCanvas.skillCooldowns[0] = GameCanvas.skills[0].cooldown;
                        this.setStateMode(9);
                    } else {
                        GameCanvas.showTip("\u6280\u80fd\u51b7\u5374\u4e2d", 330, 1, 2, false);
                    }
                } else {
                    GameCanvas.showTip("\u6012\u6c14\u4e0d\u8db3", 330, 1, 2, false);
                }
            }
            if (GameCanvas.isHeld(524288)) {
                if (GameCanvas.rage >= GameCanvas.skills[2].rageCost) {
                    if (GameCanvas.skillCooldowns[2] <= 0) {
                        GameCanvas.rage -= GameCanvas.skills[2].rageCost;
                        GameCanvas.skillCooldowns[2] = GameCanvas.skills[2].cooldown;
                        if (this.mode != 10) {
                            this.setStateMode(10);
                        }
                    } else {
                        GameCanvas.showTip("\u6280\u80fd\u51b7\u5374\u4e2d", 330, 1, 2, false);
                    }
                } else {
                    GameCanvas.showTip("\u6012\u6c14\u4e0d\u8db3", 330, 1, 2, false);
                }
            }
            if (GameCanvas.isPressed(65536)) {
                if (GameCanvas.skillCooldowns[4] <= 0) {
                    GameCanvas.skillCooldowns[4] = 100;
                    GameCanvas.skillGauges[4] = 300;
                    Unit spirit;
                    if (this.childSlots[0] == null && (spirit = GameCanvas.createActor(6, 0)) != null) {
                        spirit.initType();
                        this.attachChild(spirit, 0);
                        Unit.spawnEffect(3, this.offsetX, this.offsetY);
                    }
                } else {
                    GameCanvas.showTip("\u6280\u80fd\u51b7\u5374\u4e2d", 330, 1, 2, false);
                }
            }
            if (GameCanvas.isPressed(1048576)) {
                if (GameCanvas.rage >= GameCanvas.skills[3].rageCost) {
                    if (GameCanvas.skillCooldowns[3] > 0) {
                        GameCanvas.showTip("\u6280\u80fd\u51b7\u5374\u4e2d", 330, 1, 2, false);
                        return;
                    }
                    GameCanvas.rage -= GameCanvas.skills[3].rageCost;
                    GameCanvas.skillGauges[3] = (short) (GameCanvas.skillLevels[3] * 400);
                    GameCanvas.skillCooldowns[3] = GameCanvas.skills[3].cooldown;
                    Unit shield;
                    if (this.childSlots[1] == null && (shield = GameCanvas.createActor(20, 0)) != null) {
                        shield.initType();
                        this.attachChild(shield, 1);
                        return;
                    }
                } else {
                    GameCanvas.showTip("\u6012\u6c14\u4e0d\u8db3", 330, 1, 2, false);
                }
            }
        }
    }

    private void startCooldown() {
        this.modeTimer = 0;
        GameCanvas.skillGauges[1] = 40;
    }

    private void summonMinions() {
        if (this.modeTimer++ < 40) {
            Unit minion;
            if (this.modeTimer % 1 == 0 && (minion = GameCanvas.createActor(18, 0)) != null) {
                minion.initType();
                minion.spawner = Unit.player;
                int dx = GraphicsUtil.randomInt(-60, 60);
                int dy = GraphicsUtil.randomInt(-45, 45);
                minion.offsetX = Unit.player.offsetX + dx;
                minion.offsetY = Unit.player.offsetY + dy;
                return;
            }
        } else {
            this.die();
        }
    }

    private void enterIdle() {
        this.setStateMode(0);
    }

    private void updateGrab() {
        switch (this.mode) {
            case 0: {
                this.checkHits();
                if (this.finished) {
                    GameCanvas.startShake(1, 1, true);
                    this.setStateMode(2);
                    return;
                }
                break;
            }
            case 1: {
                if (this.finished) {
                    this.setStateMode(3);
                    return;
                }
                break;
            }
            case 2: {
                if (this.finished) {
                    this.die();
                    return;
                }
                break;
            }
            case 3: {
                if (this.modeTimer++ > 100) {
                    this.setStateMode(2);
                }
                Unit grabbed;
                if ((grabbed = this.target) != null && grabbed.mode == 4) {
                    this.setStateMode(2);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void enterGrab(int newMode) {
        switch (newMode) {
            case 0: {
                this.attackFlags = 0;
                this.setState(0, true);
                break;
            }
            case 1: {
                this.setState(1, true);
                break;
            }
            case 2: {
                this.setState(2, true);
                Unit grabbed;
                if ((grabbed = this.target) != null) {
                    grabbed.setStateFlag(1, false);
                    this.hidden = false;
                    if (grabbed.mode == 1) {
                        grabbed.setStateMode(0);
                    }
                }
                break;
            }
            case 3: {
                this.modeTimer = 0;
                this.setState(3, true);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void initEnemy() {
        this.hp = 100;
        this.turnTo(Unit.actionDirection(this.getAction(), 4));
        this.setStateMode(0);
    }

    private void updateAttackLoop() {
        switch (this.mode) {
            case 0: {
                if (allPaused) {
                    return;
                }
                if (!Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 6)) {
                    int dir = GraphicsUtil.randomInt(0, 4);
                    this.turnTo(dir);
                    switch (dir) {
                        case 0: {
                            this.pathTo(this.offsetX, this.offsetY - 32, 2);
                            break;
                        }
                        case 1: {
                            this.pathTo(this.offsetX, this.offsetY + 32, 2);
                            break;
                        }
                        case 2: {
                            this.pathTo(this.offsetX - 32, this.offsetY, 2);
                            break;
                        }
                        case 3: {
                            this.pathTo(this.offsetX + 32, this.offsetY, 2);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.setStateMode(5);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.setAction(Unit.directionAction(this.facing, 0, 4), true, true);
                    if (this.modeTimer++ % 20 == 0) {
                        this.setStateMode(3);
                        return;
                    }
                    break;
                }
                this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                this.setStateMode(2);
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                }
                if (this.actionCounter++ % 20 == 0) {
                    this.setStateMode(0);
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 3: {
                if (this.finished) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 4: {
                this.modeTimer++;
                if (this.modeTimer % 2 == 0) {
                    this.hidden = true;
                } else {
                    this.hidden = false;
                }
                if (this.modeTimer > 15) {
                    this.hidden = false;
                    this.deactivate();
                    this.dropLoot();
                    GameCanvas.addExperience(this.getExpReward());
                    GameCanvas.onEnemyKilled(this.type);
                    Unit next;
                    if ((next = this.getLinkedUnit(0)) != null) {
                        next.initType();
                        next.onActivate();
                    }
                }
                break;
            }
            case 5: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                    return;
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                if (this.reachedTarget) {
                    this.setStateMode(0);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 6)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.setStateMode(2);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void enterFollow(int newMode) {
        this.setFlag(1, false);
        switch (newMode) {
            case 0: {
                this.hidden = false;
                this.setState(Unit.directionAction(this.facing, 0, 4), true);
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            }
            case 1: {
                this.hidden = true;
                break;
            }
            case 2: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                break;
            }
            case 3: {
                this.targetCount = 0;
                this.attackFlags = 0;
                this.velocityY = 0;
                this.velocityX = 0;
                this.setState(Unit.directionAction(this.facing, 8, 4), true);
                break;
            }
            case 4: {
                this.modeTimer = 0;
                this.setState(Unit.directionAction(this.facing, 0, 4), true);
                this.velocityY = 0;
                this.velocityX = 0;
                this.hidden = false;
                break;
            }
            case 5: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateWave() {
        this.checkHits();
        if (this.tick % 3 == 0) {
            this.targetCount = 0;
        }
        if (this.modeTimer++ > 40) {
            this.die();
        }
    }

    private void initBlast() {
        this.attackFlags = 0;
        this.setStateMode(0);
    }

    private void enterBlast(int newMode) {
        switch (newMode) {
            case 0: {
                this.setState(0, true);
                break;
            }
            case 1: {
                this.setState(1, true);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateBlast() {
        switch (this.mode) {
            case 0: {
                if (this.finished) {
                    this.die();
                }
                break;
            }
            case 1: {
                if (this.finished) {
                    this.die();
                }
                break;
            }
            default: {
                break;
            }
        }
        this.checkHits();
    }

    private void updateCompanion() {
        if (this.parentUnit != null) {
            if (this.parentUnit.mode == 0 || this.parentUnit.mode == 1) {
                this.hidden = false;
                return;
            }
            this.hidden = true;
        }
    }

    private void setSpeedTo100() {
        this.speedScale = 100;
    }

    private void updateEffect() {
        this.checkHits();
        if (this.finished) {
            this.die();
        }
    }

    // Turns the unit to face left or right and returns the frame for the given base.
    private int sideFrameIndex(int base) {
        switch (this.facing) {
            case 2:
            case 4:
            case 6: {
                this.turnTo(2);
                break;
            }
            case 3:
            case 5:
            case 7: {
                this.turnTo(3);
                break;
            }
            default: {
                this.turnTo(Unit.actionDirection(this.getAction(), 4));
                break;
            }
        }
        return Unit.directionAction(this.facing, base, 4);
    }

    private void enterSpreadAttack(int newMode) {
        this.setFlag(1, false);
        switch (newMode) {
            case 0: {
                this.hidden = false;
                int action;
                if ((action = this.sideFrameIndex(0)) != -1) {
                    this.setState(action, true);
                }
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            }
            case 1: {
                this.hidden = true;
                break;
            }
            case 2: {
                int action;
                if ((action = this.sideFrameIndex(4)) != -1) {
                    this.setState(action, true);
                }
                break;
            }
            case 3: {
                this.targetCount = 0;
                this.attackFlags = 0;
                this.velocityY = 0;
                this.velocityX = 0;
                this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 8);
                int action;
                if ((action = this.sideFrameIndex(0)) != -1) {
                    this.setState(action, true);
                }
                switch (action) {
                    case 0:
                    case 1:
                    case 3: {
                        this.setFlag(1, false);
                        int attackAction;
                        if ((attackAction = Unit.directionAction(this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4), 8, 4)) != -1) {
                            this.setState(attackAction, true);
                        }
                        this.mode = newMode;
                        return;
                    }
                    case 2: {
                        int side;
                        int attackAction;
                        if ((attackAction = Unit.directionAction(side = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4), 8, 4)) != -1) {
                            this.setState(attackAction, true);
                        }
                        if (side == 2) {
                            this.setFlag(1, false);
                            this.mode = newMode;
                            return;
                        }
                        this.setFlag(1, true);
                        this.mode = newMode;
                        return;
                    }
                    default: {
                        this.mode = newMode;
                        return;
                    }
                }
            }
            case 4: {
                this.modeTimer = 0;
                int action;
                if ((action = this.sideFrameIndex(0)) != -1) {
                    this.setState(action, true);
                }
                this.velocityY = 0;
                this.velocityX = 0;
                this.hidden = false;
                break;
            }
            case 5: {
                int action;
                if ((action = this.sideFrameIndex(4)) != -1) {
                    this.setState(action, true);
                }
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateSpreadAttack() {
        switch (this.mode) {
            case 0: {
                if (allPaused) {
                    return;
                }
                if (!Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 6)) {
                    int dir = GraphicsUtil.randomInt(0, 4);
                    this.turnTo(dir);
                    switch (dir) {
                        case 0: {
                            this.pathTo(this.offsetX, this.offsetY - 32, 3);
                            break;
                        }
                        case 1: {
                            this.pathTo(this.offsetX, this.offsetY + 32, 3);
                            break;
                        }
                        case 2: {
                            this.pathTo(this.offsetX - 32, this.offsetY, 3);
                            break;
                        }
                        case 3: {
                            this.pathTo(this.offsetX + 32, this.offsetY, 3);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.setStateMode(5);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 8);
                    if (this.modeTimer++ % 20 == 0) {
                        this.setStateMode(3);
                        return;
                    }
                    break;
                }
                this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 8);
                this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 5);
                this.setStateMode(2);
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                }
                if (this.actionCounter++ % 20 == 0) {
                    this.setStateMode(0);
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 3: {
                if (this.finished) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 4: {
                this.modeTimer++;
                if (this.modeTimer % 2 == 0) {
                    this.hidden = true;
                } else {
                    this.hidden = false;
                }
                if (this.modeTimer > 15) {
                    this.hidden = false;
                    this.deactivate();
                    this.dropLoot();
                    GameCanvas.addExperience(this.getExpReward());
                    GameCanvas.onEnemyKilled(this.type);
                    Unit next;
                    if ((next = this.getLinkedUnit(0)) != null) {
                        next.initType();
                        next.onActivate();
                    }
                }
                break;
            }
            case 5: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                    return;
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                if (this.reachedTarget) {
                    this.setStateMode(0);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 6)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 8);
                    this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 5);
                    this.setStateMode(2);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void updateRangedAttack() {
        switch (this.mode) {
            case 0: {
                if (allPaused) {
                    return;
                }
                if (!Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 12)) {
                    int dir = GraphicsUtil.randomInt(0, 4);
                    this.turnTo(dir);
                    switch (dir) {
                        case 0: {
                            this.pathTo(this.offsetX, this.offsetY - 32, 2);
                            break;
                        }
                        case 1: {
                            this.pathTo(this.offsetX, this.offsetY + 32, 2);
                            break;
                        }
                        case 2: {
                            this.pathTo(this.offsetX - 32, this.offsetY, 2);
                            break;
                        }
                        case 3: {
                            this.pathTo(this.offsetX + 32, this.offsetY, 2);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.setStateMode(5);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 10)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.setAction(Unit.directionAction(this.facing, 0, 4), true, true);
                    if (this.modeTimer++ % 20 == 0) {
                        this.setStateMode(3);
                        return;
                    }
                    break;
                }
                this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                this.setStateMode(2);
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                }
                if (this.actionCounter++ % 20 == 0) {
                    this.setStateMode(0);
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 3: {
                if (this.finished) {
                    this.setStateMode(0);
                    Unit.spawnArrow(this, this.offsetX, this.offsetY - 10, Unit.player.offsetX, Unit.player.offsetY);
                    return;
                }
                break;
            }
            case 4: {
                this.modeTimer++;
                if (this.modeTimer % 2 == 0) {
                    this.hidden = true;
                } else {
                    this.hidden = false;
                }
                if (this.modeTimer > 15) {
                    this.hidden = false;
                    this.deactivate();
                    this.dropLoot();
                    GameCanvas.addExperience(this.getExpReward());
                    GameCanvas.onEnemyKilled(this.type);
                    Unit next;
                    if ((next = this.getLinkedUnit(0)) != null) {
                        next.initType();
                        next.onActivate();
                    }
                }
                break;
            }
            case 5: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                    return;
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                if (this.reachedTarget) {
                    this.setStateMode(0);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 6)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.setStateMode(2);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private static void spawnArrow(Unit shooter, int x, int y, int targetX, int targetY) {
        Unit arrow;
        if ((arrow = GameCanvas.createActor(48, 0)) != null) {
            arrow.initType();
            arrow.onActivate();
            arrow.offsetX = x;
            arrow.offsetY = y;
            arrow.pathTo(targetX, targetY, 8);
            arrow.facing = arrow.directionTo(targetX, targetY, 8);
            arrow.setStateMode(2);
            arrow.spawner = shooter;
        }
    }

    private void initArrow() {
        this.modeTimer = 0;
        this.collisionMode = 2;
    }

    private void enterArrow(int newMode) {
        switch (newMode) {
            case 2: {
                switch (this.facing) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        this.setState(this.facing, true);
                        break;
                    }
                    case 4: {
                        this.setState(4, true);
                        break;
                    }
                    case 5: {
                        this.setState(6, true);
                        break;
                    }
                    case 6: {
                        this.setState(5, true);
                        break;
                    }
                    case 7: {
                        this.setState(7, true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 4: {
                this.setState(8, false);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateArrow() {
        switch (this.mode) {
            case 2: {
                if (this.modeTimer++ > 30) {
                    this.die();
                    return;
                }
                break;
            }
            case 4: {
                if (this.finished) {
                    this.die();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void enterGuard(int newMode) {
        this.setFlag(1, false);
        switch (newMode) {
            case 0: {
                this.hidden = false;
                switch (this.getAction()) {
                    case 0:
                    case 4:
                    case 5: {
                        break;
                    }
                    default: {
                        this.setState(0, true);
                        break;
                    }
                }
                this.velocityY = 0;
                this.velocityX = 0;
                this.modeTimer = 0;
                break;
            }
            case 1: {
                this.modeTimer = 0;
                this.setState(2, true);
                break;
            }
            case 3: {
                this.attackPhase = 0;
                switch (this.getAction()) {
                    case 0:
                    case 4:
                    case 5: {
                        this.mode = newMode;
                        return;
                    }
                    default: {
                        this.setState(0, true);
                        this.mode = newMode;
                        return;
                    }
                }
            }
            case 4: {
                this.setState(3, false);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateGuard() {
        switch (this.mode) {
            case 0: {
                switch (this.getAction()) {
                    case 5: {
                        this.setFlag(8, true);
                        return;
                    }
                    default: {
                        if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 10) && this.modeTimer++ > 20) {
                            this.setStateMode(3);
                            return;
                        }
                        return;
                    }
                }
            }
            case 1: {
                if (this.modeTimer++ > 100) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 3: {
                if (this.attackPhase++ % 5 == 0) {
                    Unit.spawnArrow(this, this.offsetX, this.offsetY - 30, Unit.player.offsetX, Unit.player.offsetY);
                }
                if (this.attackPhase > 10) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 4: {
                if (this.finished) {
                    this.deactivate();
                    this.dropLoot();
                    GameCanvas.addExperience(this.getExpReward());
                    GameCanvas.onEnemyKilled(this.type);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void initCaster() {
        this.hp = 200;
        this.setStateMode(0);
    }

    private void enterCaster(int newMode) {
        switch (newMode) {
            case 0: {
                this.modeTimer = 0;
                this.setState(0, true);
                break;
            }
            case 1: {
                this.modeTimer = 0;
                this.setState(3, true);
                break;
            }
            case 3: {
                this.setState(2, true);
                break;
            }
            case 4: {
                this.setState(4, true);
                break;
            }
            case 6: {
                this.setState(0, true);
                Unit bolt;
                if ((bolt = GameCanvas.createActor(49, 0)) != null) {
                    bolt.initType();
                    bolt.onActivate();
                    bolt.offsetX = Unit.player.offsetX;
                    bolt.offsetY = Unit.player.offsetY;
                    bolt.setStateMode(7);
                    bolt.modeTimer = 0;
                    bolt.spawner = this;
                }
                this.modeTimer = 0;
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateCaster() {
        switch (this.mode) {
            case 0: {
                this.turnTo(this.sideOf(Unit.player.offsetX));
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 11) && this.modeTimer++ > 30) {
                    this.setStateMode(6);
                    return;
                }
                break;
            }
            case 1: {
                if (this.modeTimer++ > 100) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 3: {
                this.turnTo(this.sideOf(Unit.player.offsetX));
                if (this.finished) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 4: {
                if (this.finished) {
                    this.deactivate();
                    this.dropLoot();
                    GameCanvas.addExperience(this.getExpReward());
                    GameCanvas.onEnemyKilled(this.type);
                }
                break;
            }
            case 6: {
                this.turnTo(this.sideOf(Unit.player.offsetX));
                this.modeTimer++;
                if (this.modeTimer > 24) {
                    this.setStateMode(3);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void enterLightning(int newMode) {
        switch (newMode) {
            case 2: {
                this.setState(1, true);
                break;
            }
            case 7: {
                this.setState(0, true);
                break;
            }
            case 8: {
                this.setState(2, true);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateLightning() {
        switch (this.mode) {
            case 2: {
                if (this.heightOffset >= 0) {
                    this.heightOffset = 0;
                    this.velocityZ = 0;
                    this.setStateMode(8);
                    return;
                }
                break;
            }
            case 7: {
                this.modeTimer++;
                Unit bolt;
                if (this.modeTimer == 24 && (bolt = GameCanvas.createActor(49, 0)) != null) {
                    bolt.initType();
                    bolt.onActivate();
                    bolt.offsetX = this.offsetX;
                    bolt.offsetY = this.offsetY;
                    bolt.heightOffset = -160;
                    bolt.velocityZ = 10;
                    bolt.setStateMode(2);
                    bolt.spawner = this.spawner;
                }
                if (this.modeTimer < 24) {
                    this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.checkArrival();
                } else {
                    this.velocityY = 0;
                    this.velocityX = 0;
                }
                if (this.modeTimer > 39) {
                    this.die();
                    return;
                }
                break;
            }
            case 8: {
                if (this.finished) {
                    this.die();
                }
                break;
            }
            case 15: {
                if (this.finished) {
                    this.die();
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void initBreakable() {
        this.hp = 10;
        this.maxHp = 10;
        this.setStateMode(0);
    }

    private void enterBreakable(int newMode) {
        switch (newMode) {
            case 0: {
                this.setState(0, true);
                break;
            }
            case 4: {
                this.setState(2, false);
                this.hidden = false;
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateBreakable() {
        switch (this.mode) {
            case 0: {
                return;
            }
            case 4: {
                if (this.finished) {
                    this.deactivate();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void setRally() {
        this.hp = 100;
        rallyX = this.offsetX;
        rallyY = this.offsetY;
    }

    private void enterSpecial(int newMode) {
        this.setFlag(1, false);
        switch (newMode) {
            case 0: {
                this.hidden = false;
                this.modeTimer = 0;
                this.setState(Unit.directionAction(this.facing, 0, 4), true);
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            }
            case 1: {
                this.hidden = true;
                break;
            }
            case 2: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                break;
            }
            case 3: {
                this.targetCount = 0;
                this.attackFlags = 0;
                this.velocityY = 0;
                this.velocityX = 0;
                this.setState(Unit.directionAction(this.facing, 8, 4), true);
                break;
            }
            case 4: {
                this.modeTimer = 0;
                this.detachChild(0);
                this.setState(18, false);
                this.velocityY = 0;
                this.velocityX = 0;
                this.hidden = false;
                break;
            }
            case 5: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                break;
            }
            case 9: {
                this.modeTimer = 0;
                Unit[] marks = new Unit[5];
                for (int k = 0; k < marks.length; k++) {
                    marks[k] = GameCanvas.createActor(49, 0);
                    if (marks[k] != null) {
                        marks[k].initType();
                        marks[k].onActivate();
                        marks[k].setStateMode(15);
                    }
                }
                aimPoint[0] = Unit.player.offsetX;
                aimPoint[1] = Unit.player.offsetY;
                if (marks[0] != null) {
                    marks[0].offsetX = aimPoint[0] - 30;
                    marks[0].offsetY = aimPoint[1];
                    marks[1].offsetX = aimPoint[0] + 30;
                    marks[1].offsetY = aimPoint[1];
                    marks[2].offsetX = aimPoint[0];
                    marks[2].offsetY = aimPoint[1] + 30;
                    marks[3].offsetX = aimPoint[0];
                    marks[3].offsetY = aimPoint[1] - 30;
                    marks[4].offsetX = aimPoint[0];
                    marks[4].offsetY = aimPoint[1];
                }
                this.setState(Unit.directionAction(this.facing, 12, 4), true);
                break;
            }
            case 10: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                Unit beam;
                if ((beam = GameCanvas.createActor(52, 0)) != null) {
                    beam.initType();
                    beam.onActivate();
                    beam.facing = this.facing;
                    this.attachChild(beam, 0);
                    beam.setStateMode(0);
                    beam.spawner = this;
                }
                break;
            }
            case 11: {
                this.modeTimer = 0;
                this.setState(Unit.directionAction(this.facing, 12, 4), true);
                break;
            }
            case 12: {
                this.modeTimer = 0;
                this.setState(Unit.directionAction(this.facing, 12, 4), true);
                break;
            }
            case 13: {
                this.setState(19, false);
                break;
            }
            case 14: {
                switch (GraphicsUtil.randomInt(0, 2)) {
                    case 0: {
                        int x = rallyX;
                        int y = rallyY;
                        if (this.offsetX == x && this.offsetY == y) {
                            break;
                        }
                        this.offsetX = x;
                        this.offsetY = y;
                        break;
                    }
                    case 1: {
                        int x = rallyX + 100;
                        int y = rallyY + 50;
                        if (this.offsetX == x && this.offsetY == y) {
                            break;
                        }
                        this.offsetX = x;
                        this.offsetY = y;
                        break;
                    }
                    case 2: {
                        int x = rallyX - 100;
                        int y = rallyY + 50;
                        if (this.offsetX == x && this.offsetY == y) {
                            break;
                        }
                        this.offsetX = x;
                        this.offsetY = y;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.setState(20, false);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateSpecial() {
        switch (this.mode) {
            case 0: {
                if (allPaused) {
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 4)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.setAction(Unit.directionAction(this.facing, 0, 4), true, true);
                    if (this.modeTimer++ % 20 == 0) {
                        this.setStateMode(3);
                        return;
                    }
                    break;
                }
                if (this.modeTimer++ > 8) {
                    int roll;
                    if ((roll = GraphicsUtil.randomInt(0, 100)) < 30) {
                        this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                        this.setStateMode(9);
                        return;
                    }
                    if (roll >= 30 && roll < 55) {
                        this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                        this.setStateMode(10);
                        return;
                    }
                    if (roll >= 55 && roll < 80) {
                        this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                        this.setStateMode(11);
                        return;
                    }
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.setStateMode(12);
                    return;
                }
                break;
            }
            case 1: {
                return;
            }
            case 2: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                }
                if (this.actionCounter++ % 20 == 0) {
                    this.setStateMode(0);
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 3: {
                if (this.finished) {
                    this.setStateMode(13);
                    return;
                }
                break;
            }
            case 4: {
                if (this.finished) {
                    this.deactivate();
                    this.dropLoot();
                    GameCanvas.addExperience(this.getExpReward());
                    GameCanvas.onEnemyKilled(this.type);
                    Unit next;
                    if ((next = this.getLinkedUnit(0)) != null) {
                        next.initType();
                        next.onActivate();
                    }
                }
                break;
            }
            case 5: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                    return;
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                if (this.reachedTarget) {
                    this.setStateMode(0);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 6)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.setStateMode(2);
                    return;
                }
                break;
            }
            case 9: {
                if (this.modeTimer++ > 13) {
                    Unit[] blasts = new Unit[5];
                    for (int k = 0; k < blasts.length; k++) {
                        blasts[k] = GameCanvas.createActor(66, 0);
                        if (blasts[k] != null) {
                            blasts[k].initType();
                            blasts[k].onActivate();
                            blasts[k].spawner = this;
                        }
                    }
                    if (blasts[0] != null) {
                        blasts[0].offsetX = aimPoint[0] - 30;
                        blasts[0].offsetY = aimPoint[1];
                        blasts[1].offsetX = aimPoint[0] + 30;
                        blasts[1].offsetY = aimPoint[1];
                        blasts[2].offsetX = aimPoint[0];
                        blasts[2].offsetY = aimPoint[1] + 30;
                        blasts[3].offsetX = aimPoint[0];
                        blasts[3].offsetY = aimPoint[1] - 30;
                        blasts[4].offsetX = aimPoint[0];
                        blasts[4].offsetY = aimPoint[1];
                    }
                    this.setStateMode(0);
                    this.modeTimer = -15;
                    return;
                }
                break;
            }
            case 10: {
                switch (this.facing) {
                    case 0:
                    case 1: {
                        int gap = Math.abs(this.offsetX - Unit.player.offsetX);
                        if (this.offsetX > Unit.player.offsetX && gap > 7) {
                            this.velocityX = -3;
                            break;
                        }
                        if (gap > 20) {
                            this.velocityX = 3;
                            break;
                        }
                        this.velocityY = 0;
                        this.velocityX = 0;
                        break;
                    }
                    case 2:
                    case 3: {
                        int gap = Math.abs(this.offsetY - Unit.player.offsetY);
                        if (this.offsetY > Unit.player.offsetY && gap > 7) {
                            this.velocityY = -3;
                            break;
                        }
                        if (gap > 20) {
                            this.velocityY = 3;
                            break;
                        }
                        this.velocityY = 0;
                        this.velocityX = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                Animation beam;
                if ((beam = this.childSlots[0]) != null) {
                    switch (this.facing) {
                        case 0: {
                            beam.offsetX = this.offsetX;
                            beam.offsetY = this.offsetY - 15 - 104;
                            return;
                        }
                        case 1: {
                            beam.offsetX = this.offsetX;
                            beam.offsetY = this.offsetY - 15 + 104;
                            return;
                        }
                        case 2: {
                            beam.offsetX = this.offsetX - 104;
                            beam.offsetY = this.offsetY - 15;
                            return;
                        }
                        case 3: {
                            beam.offsetX = this.offsetX + 104;
                            beam.offsetY = this.offsetY - 15;
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                this.setStateMode(0);
                return;
            }
            case 11: {
                if (this.modeTimer++ > 20) {
                    this.setStateMode(0);
                    return;
                }
                if (this.modeTimer % 6 == 0) {
                    Unit.spawnFan(this, this.offsetX, this.offsetY, this.facing);
                    return;
                }
                break;
            }
            case 12: {
                if (this.modeTimer++ > 30) {
                    this.setStateMode(0);
                    return;
                }
                if (this.modeTimer % 3 == 0) {
                    Unit.spawnLine(this, this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY);
                    return;
                }
                break;
            }
            case 13: {
                if (this.finished) {
                    this.setStateMode(14);
                    return;
                }
                break;
            }
            case 14: {
                if (this.finished) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void initBurst() {
        this.hp = 100;
    }

    private void enterBurst(int newMode) {
        int roll = GraphicsUtil.randomInt(0, 100);
        if (roll < 30) {
            this.attackPhase = 0;
        } else if (roll >= 30 && roll < 60) {
            this.attackPhase = 1;
        } else if (roll >= 65 && roll < 80) {
            this.attackPhase = 2;
        } else {
            this.attackPhase = 3;
        }
        this.setFlag(1, false);
        switch (newMode) {
            case 0: {
                this.hidden = false;
                this.setState(Unit.directionAction(this.facing, 0, 4), true);
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            }
            case 1: {
                this.hidden = true;
                break;
            }
            case 2: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                break;
            }
            case 3: {
                this.targetCount = 0;
                this.attackFlags = 0;
                this.velocityY = 0;
                this.velocityX = 0;
                this.setState(Unit.directionAction(this.facing, 8, 4), true);
                break;
            }
            case 4: {
                this.modeTimer = 0;
                this.setState(22, false);
                this.velocityY = 0;
                this.velocityX = 0;
                this.hidden = false;
                break;
            }
            case 5: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                break;
            }
            case 16: {
                this.modeTimer = 0;
                this.velocityY = 0;
                this.velocityX = 0;
                this.setState(Unit.directionAction(this.facing, 12, 4), false);
                aimPoint[0] = Unit.player.offsetX;
                aimPoint[1] = Unit.player.offsetY;
                break;
            }
            case 17: {
                this.modeTimer = 0;
                this.attackFlags = 0;
                this.setAttackFlag(1, true);
                this.setState(Unit.directionAction(this.facing, 16, 4), true);
                switch (this.facing) {
                    case 0: {
                        this.velocityX = 0;
                        this.velocityY = -10;
                        break;
                    }
                    case 1: {
                        this.velocityY = 10;
                        this.velocityX = 0;
                        break;
                    }
                    case 2: {
                        this.velocityX = -10;
                        this.velocityY = 0;
                        break;
                    }
                    case 3: {
                        this.velocityX = 10;
                        this.velocityY = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateBurst() {
        switch (this.mode) {
            case 0: {
                if (allPaused) {
                    return;
                }
                if (!Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 100)) {
                    int dir = GraphicsUtil.randomInt(0, 4);
                    this.turnTo(dir);
                    switch (dir) {
                        case 0: {
                            this.pathTo(this.offsetX, this.offsetY - 32, 2);
                            break;
                        }
                        case 1: {
                            this.pathTo(this.offsetX, this.offsetY + 32, 2);
                            break;
                        }
                        case 2: {
                            this.pathTo(this.offsetX - 32, this.offsetY, 2);
                            break;
                        }
                        case 3: {
                            this.pathTo(this.offsetX + 32, this.offsetY, 2);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.setStateMode(5);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 4)) {
                    switch (this.attackPhase) {
                        case 1: {
                            this.setStateMode(16);
                            return;
                        }
                        case 2: {
                            this.setStateMode(17);
                            return;
                        }
                        case 3: {
                            this.setStateMode(17);
                            return;
                        }
                        default: {
                            this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                            this.setAction(Unit.directionAction(this.facing, 0, 4), true, true);
                            if (this.modeTimer++ % 20 == 0) {
                                this.setStateMode(3);
                                return;
                            }
                            return;
                        }
                    }
                }
                this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                this.setStateMode(2);
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 10)) {
                    switch (this.attackPhase) {
                        case 1: {
                            this.setStateMode(16);
                            return;
                        }
                        case 2: {
                            this.setStateMode(17);
                            return;
                        }
                        case 3: {
                            this.setStateMode(17);
                            return;
                        }
                        default: {
                            break;
                        }
                    }
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                }
                if (this.actionCounter++ % 20 == 0) {
                    this.setStateMode(0);
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 3: {
                if (this.finished) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            case 4: {
                if (this.finished) {
                    this.deactivate();
                    this.dropLoot();
                    GameCanvas.addExperience(this.getExpReward());
                    GameCanvas.onEnemyKilled(this.type);
                    Unit next;
                    if ((next = this.getLinkedUnit(0)) != null) {
                        next.initType();
                        next.onActivate();
                    }
                }
                break;
            }
            case 5: {
                this.checkArrival();
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.setStateMode(0);
                    return;
                }
                if (this.blocked && Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 2)) {
                    this.reachedTarget = true;
                    this.setStateMode(0);
                    return;
                }
                if (this.reachedTarget) {
                    this.setStateMode(0);
                    return;
                }
                if (Unit.withinRange(this.offsetX, this.offsetY, Unit.player.offsetX, Unit.player.offsetY, 100)) {
                    this.facing = this.directionTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.pathTo(Unit.player.offsetX, Unit.player.offsetY, 4);
                    this.setStateMode(2);
                    return;
                }
                break;
            }
            case 16: {
                if (this.modeTimer++ > 24) {
                    this.setStateMode(0);
                    return;
                }
                int dx = aimPoint[0] - this.offsetX;
                int dy = aimPoint[1] - this.offsetY;
                Unit spike;
                if (this.modeTimer % 5 == 0 && (spike = GameCanvas.createActor(51, 0)) != null) {
                    spike.initType();
                    spike.onActivate();
                    int distance = MathUtil.sqrt(dx * dx + dy * dy);
                    spike.offsetX = this.offsetX + this.modeTimer / 5 * 20 * dx / distance;
                    spike.offsetY = this.offsetY + this.modeTimer / 5 * 20 * dy / distance;
                    spike.spawner = this;
                    return;
                }
                break;
            }
            case 17: {
                if (this.tick % 3 == 0) {
                    this.targetCount = 0;
                }
                this.checkArrival();
                if (this.modeTimer++ > 10) {
                    this.setStateMode(0);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void updateSpike() {
        if (this.finished) {
            this.die();
        }
    }

    private static void spawnDrop(int itemId, int action, int x, int y, int count) {
        if (count <= 0) {
            count = 1;
        }
        Unit drop;
        if ((drop = GameCanvas.createActor(45, 0)) != null) {
            drop.initType();
            drop.onActivate();
            drop.offsetX = x;
            drop.offsetY = y;
            drop.item = GameCanvas.itemTemplates[itemId].copy();
            drop.item.count = (short) count;
            drop.setState(action, true);
        }
    }

    private void makeHarmless() {
        this.setAttackFlag(16, true);
    }

    private void openChoice() {
        GameCanvas.showChoice(GameCanvas.loadString(this.linkIds[1]), this.linkIds[0],
                new String[]{GameCanvas.loadString(this.linkIds[2]), GameCanvas.loadString(this.linkIds[4]), GameCanvas.loadString(this.linkIds[6]), GameCanvas.loadString(this.linkIds[8])},
                new Unit[]{this.getLinkedUnit(3), this.getLinkedUnit(5), this.getLinkedUnit(7), this.getLinkedUnit(9)});
    }

    private void updateChoice() {
        if (GameCanvas.screenState != 44) {
            this.deactivate();
        }
    }

    private static void spawnHitText(int action, int x, int y) {
        Unit unit;
        if ((unit = GameCanvas.createActor(64, 0)) != null) {
            unit.initType();
            unit.onActivate();
            unit.offsetX = x;
            unit.offsetY = y;
            unit.setState(action, true);
        }
    }

    private void initHitText() {
        this.modeTimer = 0;
        this.velocityZ = -3;
    }

    private void updateFloatingText() {
        if (this.modeTimer++ > 10) {
            this.die();
        }
    }

    private static void spawnDamageNumber(int style, int value, int x, int y) {
        Unit unit;
        if ((unit = GameCanvas.createActor(65, 0)) != null) {
            unit.initType();
            unit.onActivate();
            unit.offsetX = x;
            unit.offsetY = y;
            switch (style) {
                case 0: {
                    unit.labelIcon = GameCanvas.getImage(8);
                    break;
                }
                case 1: {
                    unit.labelIcon = GameCanvas.getImage(7);
                    break;
                }
                default: {
                    break;
                }
            }
            unit.label = new StringBuffer().append("").append(value).toString();
        }
    }

    private void initDamageNumber() {
        this.modeTimer = 0;
        this.velocityY = -3;
    }

    private void enterBeam(int newMode) {
        switch (newMode) {
            case 0: {
                this.setState(Unit.directionAction(this.facing, 0, 4), false);
                break;
            }
            case 1: {
                this.setState(Unit.directionAction(this.facing, 4, 4), true);
                break;
            }
            case 2: {
                this.setState(Unit.directionAction(this.facing, 8, 4), false);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateBeam() {
        switch (this.mode) {
            case 0: {
                if (this.finished) {
                    this.modeTimer = 0;
                    this.setStateMode(1);
                    return;
                }
                break;
            }
            case 1: {
                if (this.tick % 3 == 0) {
                    this.targetCount = 0;
                }
                if (this.modeTimer++ > 20) {
                    this.setStateMode(2);
                    return;
                }
                break;
            }
            case 2: {
                if (this.finished) {
                    this.parentUnit.detachChild(0);
                    this.die();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private static void spawnLine(Unit shooter, int x, int y, int targetX, int targetY) {
        Unit shot;
        if ((shot = GameCanvas.createActor(50, 0)) != null) {
            shot.initType();
            shot.onActivate();
            shot.offsetX = x;
            shot.offsetY = y;
            shot.pathTo(targetX, targetY, 5);
            shot.setState(1, true);
            shot.spawner = shooter;
        }
    }

    private static void spawnFan(Unit shooter, int x, int y, int dir) {
        Unit[] shots = new Unit[5];
        for (int k = 0; k < shots.length; k++) {
            shots[k] = GameCanvas.createActor(50, 0);
            if (shots[k] != null) {
                shots[k].initType();
                shots[k].onActivate();
                shots[k].offsetX = x;
                shots[k].offsetY = y;
                shots[k].setState(0, true);
                shots[k].spawner = shooter;
            }
        }
        if (shots[0] != null) {
            switch (dir) {
                case 0: {
                    shots[0].velocityY = -5;
                    shots[0].velocityX = -2;
                    shots[1].velocityY = -5;
                    shots[1].velocityX = -1;
                    shots[2].velocityY = -5;
                    shots[2].velocityX = 0;
                    shots[3].velocityY = -5;
                    shots[3].velocityX = 1;
                    shots[4].velocityY = -5;
                    shots[4].velocityX = 2;
                    return;
                }
                case 1: {
                    shots[0].velocityY = 5;
                    shots[0].velocityX = -2;
                    shots[1].velocityY = 5;
                    shots[1].velocityX = -1;
                    shots[2].velocityY = 5;
                    shots[2].velocityX = 0;
                    shots[3].velocityY = 5;
                    shots[3].velocityX = 1;
                    shots[4].velocityY = 5;
                    shots[4].velocityX = 2;
                    break;
                }
                case 2: {
                    shots[0].velocityX = -5;
                    shots[0].velocityY = -2;
                    shots[1].velocityX = -5;
                    shots[1].velocityY = -1;
                    shots[2].velocityX = -5;
                    shots[2].velocityY = 0;
                    shots[3].velocityX = -5;
                    shots[3].velocityY = 1;
                    shots[4].velocityX = -5;
                    shots[4].velocityY = 2;
                    return;
                }
                case 3: {
                    shots[0].velocityX = 5;
                    shots[0].velocityY = -2;
                    shots[1].velocityX = 5;
                    shots[1].velocityY = -1;
                    shots[2].velocityX = 5;
                    shots[2].velocityY = 0;
                    shots[3].velocityX = 5;
                    shots[3].velocityY = 1;
                    shots[4].velocityX = 5;
                    shots[4].velocityY = 2;
                    return;
                }
                default: {
                    break;
                }
            }
        }
    }

    private void initShot() {
        this.modeTimer = 0;
        this.setStateMode(2);
    }

    private void enterShot(int newMode) {
        switch (newMode) {
            case 4: {
                this.velocityY = 0;
                this.velocityX = 0;
                this.setState(this.getAction() + 2, false);
                break;
            }
            default: {
                break;
            }
        }
        this.mode = newMode;
    }

    private void updateShot() {
        switch (this.mode) {
            case 4: {
                if (this.finished) {
                    this.die();
                    return;
                }
                break;
            }
            default: {
                if (this.modeTimer++ > 100) {
                    this.setStateMode(4);
                }
                break;
            }
        }
    }
}
