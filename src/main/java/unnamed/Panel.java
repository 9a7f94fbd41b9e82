/*
 * Two-call contract for stacked screens: draw renders, update advances state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Panel {
    void draw(Graphics g);

    void update();
}
