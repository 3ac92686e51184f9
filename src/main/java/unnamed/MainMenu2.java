package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title screen of canvas state 2. Any key goes on to the menu; the image is held only while
 * the screen is shown.
 */
public final class MainMenu2 extends Element {

    private Image titleImage = null;

    public MainMenu2(GameCanvas game) {
        visible = false;
    }

    public final void show() {
        titleImage = ImageLoader.loadImage("/tBAA/title.png");
        visible = true;
    }

    public final void hide() {
        visible = false;
        ImageLoader.releaseImage("/tBAA/title.png");
        titleImage = null;
    }

    public final void paint(Graphics g, int tick) {
        if (visible) {
            g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }
}
