/*
 * Plays one sprite action from a shared AnimationData: setAction picks and rewinds an action,
 * update advances it once per tick, and draw renders the current frame or a pinned override.
 * Playback state lives in the four-slot playState array that AnimationData reads and updates. Slot
 * 0 of that array drives drawing and the hit boxes, which are frame-relative values shifted by
 * offsetX and offsetY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
    public int offsetX;
    public int heightOffset;
    public int offsetY;
    public AnimationData animationData;
    private int overrideFrame = -1;
    /**
     * Slot 0 is the frame to draw, slot 1 the action id, and slot 2 the index passed with the
     * action to getFrame. Slot 3 is another counter that setAction and reset zero; advance
     * receives the whole array.
     */
    private int[] playState = new int[4];
    public boolean hidden;
    public boolean finished;
    public Image[] slotImages;
    public boolean intangible;
    public boolean looping = true;
    /**
     * Reused output buffers: each getAttackBox or getBodyBox call overwrites and returns the same
     * array, so callers must copy any values they keep.
     */
    private short[] attackBox = new short[4];
    private short[] bodyBox = new short[4];
    private boolean justReset;
    public short tick;

    /**
     * A request for the action already running is ignored unless force is set, so calling this
     * every tick does not restart the animation.
     */
    public final void setAction(int actionId, boolean force, boolean loop) {
        boolean changed = actionId != this.playState[1];
        if (force | changed) {
            this.playState[1] = actionId;
            this.playState[2] = 0;
            this.playState[3] = 0;
            this.playState[0] = this.animationData.getFrame(this.playState[1], this.playState[2]);
            this.finished = false;
            this.overrideFrame = -1;
            this.looping = loop;
            // Makes the next update skip advance, so the freshly chosen first frame is shown for
            // one full tick before moving on.
            this.justReset = true;
            this.tick = 0;
        }
    }

    public final void update() {
        this.tick++;
        if (this.justReset) {
            this.justReset = false;
        } else {
            this.finished = this.animationData.advance(this.playState, this.looping);
        }
    }

    public final void draw(Graphics g, int x, int y, boolean flipH, boolean flipV) {
        if (!this.hidden) {
            int frame = this.overrideFrame != -1 ? this.overrideFrame : this.playState[0];
            drawFrame(g, x, y, frame, flipH, flipV);
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int frame, boolean flipH, boolean flipV) {
        if (!this.hidden) {
            this.animationData.drawFrames(g, this.slotImages, x, y, frame, flipH, flipV);
        }
    }

    public final int getAction() {
        return this.playState[1];
    }

    public final short[] getAttackBox(boolean flip) {
        int frame = this.playState[0];
        this.attackBox[0] = (short) (this.offsetX + this.animationData.getAttackBoxValue(frame, 0, flip));
        this.attackBox[1] = (short) (this.offsetY + this.animationData.getAttackBoxValue(frame, 1, flip));
        this.attackBox[2] = (short) (this.offsetX + this.animationData.getAttackBoxValue(frame, 2, flip));
        this.attackBox[3] = (short) (this.offsetY + this.animationData.getAttackBoxValue(frame, 3, flip));
        return this.attackBox;
    }

    public final short[] getBodyBox(boolean flip) {
        int frame = this.playState[0];
        this.bodyBox[0] = (short) (this.offsetX + this.animationData.getBodyBoxValue(frame, 0, flip));
        this.bodyBox[1] = (short) (this.offsetY + this.animationData.getBodyBoxValue(frame, 1, flip));
        this.bodyBox[2] = (short) (this.offsetX + this.animationData.getBodyBoxValue(frame, 2, flip));
        this.bodyBox[3] = (short) (this.offsetY + this.animationData.getBodyBoxValue(frame, 3, flip));
        return this.bodyBox;
    }

    /**
     * Edges that only touch do not count: a=(0,0,10,10) and b=(10,0,20,10) fail bx1 < ax2, since
     * 10 < 10 is false. A rectangle whose two corners coincide never overlaps.
     */
    public final boolean overlaps(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        if (this.intangible || this.hidden) {
            return false;
        }
        if ((ax1 == ax2 && ay1 == ay2) || (bx1 == bx2 && by1 == by2)) {
            return false;
        }
        return bx1 < ax2 && by1 < ay2 && bx2 > ax1 && by2 > ay1;
    }

    /**
     * Zeroes the slots directly without asking AnimationData, so action 0 becomes current and a
     * later setAction(0, false, ...) is ignored. finished, looping and tick keep their values.
     */
    public final void reset() {
        this.playState[0] = 0;
        this.playState[1] = 0;
        this.playState[2] = 0;
        this.playState[3] = 0;
        this.justReset = false;
    }
}
