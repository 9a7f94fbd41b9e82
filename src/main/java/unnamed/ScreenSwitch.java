/*
 * A one-shot panel: its first update starts a purchase for Catalog.entries[index] and then pops
 * whatever is on top of the dialog stack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenSwitch implements Panel {
    private int index;

    public ScreenSwitch(int index) {
        this.index = index;
    }

    @Override // unnamed.Panel
    public final void draw(Graphics g) {
    }

    @Override // unnamed.Panel
    public final void update() {
        GameCanvas.startPurchase(Catalog.entries[this.index]);
        GameCanvas.dialogStack.pop();
    }
}
