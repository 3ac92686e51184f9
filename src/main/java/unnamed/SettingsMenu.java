/*
 * Shows a two-row music on/off choice with owner.signImage beside the selected row. activate
 * presets the selection from owner.musicOn. updateSettings reads owner.keyState to move the
 * selection with wraparound, apply it through owner.setMusicEnabled, or cancel. Applying and
 * cancelling both hide the menu and show owner.optionsMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsMenu extends Element {
    private GameScene owner = null;
    private Sprite iconSprite = null;        // 小图标序列（m1A.png）
    public  boolean    visible = false;
    private int   selectedIndex = 0;         // 0=ON, 1=OFF
    private int   itemCount = 2;

    public SettingsMenu(GameScene owner) {
        this.owner = owner;
        if (iconSprite == null) {
            Image img = ImageLoader.loadImage("/tBAA/m1A.png");
            iconSprite = new Sprite(img, 1, 2);
            // Uses half the image height for the vertical position. For example, a 60 x 32 image
            // on 176 x 204 gives offsetX 58 and offsetY (204 - 16) / 2 = 94.
            offsetX = (GameCanvas.screenWidth  - img.getWidth())  / 2;
            offsetY = (GameCanvas.screenHeight - img.getHeight()/2) / 2;
            ImageLoader.releaseImage("/tBAA/m1A.png");
        }
    }

    public final void activate() {
        visible = true;
        selectedIndex = owner.musicOn ? 0 : 1;
    }

    private void deactivate() {
        visible = false;
    }

    public final void updateSettings() {
        int keys = owner.keyState;
        if ((keys & 0x2) != 0 || (keys & 0x100000) != 0) {
            // Moving past either end wraps, so the index stays 0 or 1.
            selectedIndex = (selectedIndex > 0 ? selectedIndex - 1 : itemCount - 1);
        } else if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
            selectedIndex = (selectedIndex + 1) % itemCount;
        } else if ((keys & 0x800100) != 0 || (keys & 0x2000) != 0) {
            applyOption(selectedIndex);
        } else if ((keys & 0x4000) != 0) {
            // 返回主菜单
            deactivate();
            owner.optionsMenu.show();
        }
    }

    public final void paint(Graphics g, int ms) {
        if (!visible) return;
        for (int i = 0; i < itemCount; i++) {
            // 绘制每一项的小图标
            iconSprite.paintFrame(g, i, offsetX, offsetY + i * 16);
            // 当前选中项左侧画签名
            if (i == selectedIndex) {
                // Drawn 17 px left of the row and 2 px below its top; rows are 16 px apart.
                g.drawImage(owner.signImage,
                        offsetX - 17,
                        offsetY + i * 16 + 2,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void applyOption(int index) {
        // Indexes other than 0 and 1 leave music unchanged but still close the menu and show
        // optionsMenu.
        switch (index) {
            case 0:
                // MUSIC ON
                owner.setMusicEnabled(true);
                break;
            case 1:
                // MUSIC OFF
                owner.setMusicEnabled(false);
                break;
        }
        deactivate();
        // 返回主菜单界面
        owner.optionsMenu.show();
    }
}
