/*
 * Draws strings from a single-row glyph strip: glyph i of the charset occupies cell i, and each
 * cell is the image width divided by the charset length.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private int charWidth;
    private int charHeight;
    private int charCount;
    private Image image;
    private String chars;
    public static final String[] charsets = {"0123456789/", "0123456789"};

    public BitmapFont(int imageId, String charset) {
        this.chars = charset;
        this.charCount = charset.length();
        this.image = GameCanvas.getImage(imageId);
        this.charWidth = this.image.getWidth() / this.charCount;
        this.charHeight = this.image.getHeight();
    }

    private void drawChar(Graphics g, int x, int y, int charIndex) {
        if (charIndex != -1) {
            GraphicsUtil.drawCell(g, x, y, 20, this.image, charIndex, this.charCount, 0, false);
        }
    }

    /**
     * Spaces and characters missing from the charset both give -1, which drawChar skips while the
     * pen still advances.
     */
    private int charIndex(char ch) {
        if (ch == ' ') {
            return -1;
        }
        return this.chars.indexOf(ch);
    }

    public final void drawString(Graphics g, String text, int x, int y, int spacing, int anchor) {
        int len = text.length();
        // Anchor bits follow MIDP Graphics: HCENTER (1) or RIGHT (8) shift x, and VCENTER (2) or
        // BOTTOM (32) shift y. Example: 3 chars of width 8 with spacing 1, centered, give x -= 27
        // >> 1 = 13.
        if ((anchor & 1) != 0) {
            x -= (len * (this.charWidth + spacing)) >> 1;
        } else if ((anchor & 8) != 0) {
            x -= len * (this.charWidth + spacing);
        }
        if ((anchor & 2) != 0) {
            y -= this.charHeight >> 1;
        } else if ((anchor & 32) != 0) {
            y -= this.charHeight;
        }
        for (int i = 0; i < len; i++) {
            drawChar(g, x + (i * (this.charWidth + spacing)), y, charIndex(text.charAt(i)));
        }
    }
}
