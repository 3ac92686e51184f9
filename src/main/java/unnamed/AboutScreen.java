/*
 * Shows the about text in a scrolling Panel over a background and a header image. show loads both
 * images and paint draws them, lets Panel draw the text, then calls updateScroll. updateScroll
 * scrolls by 10 on owner.keyState bits, and bit 16384 closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends Panel {
    public static String aboutText = "名称：地狱猎手之格斗篇\n版本号：V1.0\n发行商：\n示例游戏工作室\n客服电话：\n000-00000000\n客服邮箱：\nservice@publisher.example\n网址：\nhttp://www.publisher.example";

    public GameCanvas owner;
    public Image backImage = null;
    public Image aboutImage;

    public AboutScreen(GameCanvas owner) {
        // The text box is 30 pixels narrower and 60 shorter than the screen; updateScroll uses the
        // same 60 as the visible height.
        super(aboutText, null, GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 60);
        // Anchor 3 is HCENTER | VCENTER, so the position set next is the box centre, 10 pixels
        // below the screen centre.
        setAnchor(3);
        setPosition(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 10);
        textColor = 16777215;
        this.owner = owner;
        visible = false;
    }

    public final void show() {
        visible = true;
        // backImage marks both images as loaded, so repeated show calls load nothing until
        // releaseImages clears it.
        if (backImage == null) {
            backImage = ImageLoader.loadImage("/tBAA/back.png");
            aboutImage = ImageLoader.loadImage("/tBAA/guanyu.png");
        }
    }

    private void releaseImages() {
        visible = false;
        ImageLoader.releaseImage("/tBAA/back.png");
        ImageLoader.releaseImage("/tBAA/guanyu.png");
        backImage = null;
        aboutImage = null;
    }

    public final void paint(Graphics graphics, int tick) {
        if (visible) {
            graphics.drawImage(backImage, 0, 0, 0);
            graphics.drawImage(aboutImage, (GameCanvas.screenWidth - aboutImage.getWidth()) / 2, 5, 0);
            graphics.setColor(16777215);
            super.paint(graphics, tick);
            updateScroll();
        }
    }

    public final void updateScroll() {
        if (!visible) {
            return;
        }

        if ((owner.keyState & 2) == 0 && (owner.keyState & 1048576) == 0) {
            if ((owner.keyState & 64) == 0 && (owner.keyState & 67108864) == 0) {
                if ((owner.keyState & 16384) != 0) {
                    releaseImages();
                    if (owner.state == 3) {
                        owner.mainMenu.show();
                    }
                }
            } else if (scrollOffset + GameCanvas.screenHeight - 60 < contentHeight) {
                super.scroll(10);
            }
        } else if (scrollOffset > 0) {
            super.scroll(-10);
        }
    }
}
