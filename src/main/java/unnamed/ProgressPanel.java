/*
 * A progress screen whose constructor wraps the text, sizes the panel and centers it vertically.
 * draw renders the text, a bar filled to progress percent and a rotating hint line; update raises
 * progress by 5 per call. At 100, update clears the dialog stack and tries to put the
 * itemTemplates entry at GameCanvas.appraisalResult into the player's bag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressPanel implements Panel {
    public int frame;
    /**
     * Static, so every instance shares the value that the latest constructor computed from the
     * font height.
     */
    public static int barHeight;
    private int x;
    private int y;
    private int width;
    private int height;
    private String[] lines;
    private String[] hints;
    private int progress;

    public ProgressPanel(String text, String[] hintLines, int offsetX, int panelWidth) {
        this.x = offsetX;
        this.width = panelWidth;
        this.lines = GraphicsUtil.wrapText(GameCanvas.font, text, panelWidth - 16);
        this.hints = hintLines;
        barHeight = GameCanvas.font.getHeight() + 4;
        // Top pad 5, then one row per wrapped line plus one, then the bar and the hint area. With
        // font height 12 and 2 lines this gives 5+13*3-1+5+20+16 = 84.
        this.height = 5 + (GameCanvas.font.getHeight() + 1) * (this.lines.length + 1) - 1 + 5 + 20 + barHeight;
        this.y = (360 - this.height) >> 1;
    }

    @Override
    public final void draw(Graphics g) {
        this.frame++;
        GameCanvas.drawFrame(g, this.x, this.y, this.width, this.height);
        int cy = this.y + 5;
        for (int i = 0; i < this.lines.length; i++) {
            GraphicsUtil.drawOutlinedString(g, this.lines[i], this.x + (this.width / 2), cy + ((GameCanvas.font.getHeight() + 1) * i), Graphics.TOP | Graphics.HCENTER, 7426864, 16777215);
        }
        int barY = 5 + cy + (this.lines.length * (GameCanvas.font.getHeight() + 1));
        int barWidth = this.width - 10;
        g.setColor(10975288);
        g.fillRect(this.x + 5, barY, barWidth, barHeight);
        g.setColor(14135397);
        // The inner fill scales with progress: a barWidth of 190 at 50 gives 188*50/100 = 94
        // pixels.
        g.fillRect(this.x + 5 + 1, barY + 1, ((barWidth - 2) * this.progress) / 100, barHeight - 2);
        int hy = barY + barHeight + 5 + 5;
        g.setColor(5061168);
        g.fillRect(this.x + 11, hy - 3, this.width - 22, GameCanvas.font.getHeight() + this.hints.length - 1 + 6);
        g.setColor(14858345);
        // The hint changes on every draw call, since frame advances once per draw.
        g.drawString(this.hints[this.frame % this.hints.length], this.x + (this.width / 2), hy, Graphics.TOP | Graphics.HCENTER);
    }

    @Override
    public final void update() {
        if (this.progress == 100) {
            GameCanvas.dialogStack.removeAllElements();
            if (!GameCanvas.playerBag.addFails(GameCanvas.itemTemplates[GameCanvas.appraisalResult].id)) {
                // addFails returning false means the item went in; item 11 is then removed and a
                // completion message naming the item is pushed.
                GameCanvas.playerBag.removeItem(11);
                GameCanvas.dialogStack.push(new Message(new StringBuffer().append("鉴定完成，获得").append(GameCanvas.itemTemplates[GameCanvas.appraisalResult].name).toString()));
                return;
            }
            // Inventory-full notice; execution then falls through to the progress increment.
            GameCanvas.dialogStack.push(new Message("物品栏已满。"));
        }
        this.progress += 5;
    }
}
