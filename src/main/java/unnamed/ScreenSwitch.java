package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenSwitch implements Panel {
    private int index;

    public ScreenSwitch(int index) {
        this.index = index;
    }

    @Override
    public final void draw(Graphics g) {
    }

    @Override
    public final void update() {
        GameCanvas.startPurchase(Catalog.entries[this.index]);
        GameCanvas.dialogStack.pop();
    }
}
