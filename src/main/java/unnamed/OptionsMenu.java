/*
 * Runs an in-game menu of three items drawn from m1.png, which the constructor registers with the
 * scene through schedule and setActive. show and hide set active and pass the opposite flag to
 * setActive. While active, update either hands input to the settings submenu when it is visible or
 * moves the selection and acts on it, and then clears the scene keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsMenu extends Element {

    private GameScene world = null;
    private SettingsMenu submenu = null;
    private Sprite sprite = null;
    public boolean active = false;
    public int selectedItem = 0;
    public int itemCount = 3;

    public OptionsMenu(GameScene scene) {
		world = scene;
		if (sprite == null) {
			submenu = new SettingsMenu(scene);
			Image img = ImageLoader.loadImage("/tBAA/m1.png");
			sprite = new Sprite(img, 1, 3);
			offsetX = (GameCanvas.screenWidth - img.getWidth()) / 2;
			// Only half the image height is subtracted before halving, e.g. screen height 208 and
			// image height 48 give (208 - 24) / 2 = 92.
			offsetY = ((GameCanvas.screenHeight - img.getHeight() / 2) / 2);
			ImageLoader.releaseImage("/tBAA/m1.png");
		}
		scene.schedule(this, 3, 50);
		scene.setActive(this, 3, true);
    }

    public final void show() {
		active = true;
		world.setActive(this, 3, false);
    }

    private void hide() {
		active = false;
		world.setActive(this, 3, true);
    }

    public final void update(int tick) {
		if (!active) {
			return;
		}
		if (submenu.visible) {
			submenu.updateSettings();
		} else {
			int keys = world.keys;
			if ((keys & 0x100002) != 0) {
				selectedItem = selectedItem > 0 ? selectedItem - 1 : itemCount - 1;
			} else if ((keys & 0x4000040) != 0) {
				selectedItem = (selectedItem + 1) % itemCount;
			} else if ((keys & 0x800100) != 0 || (keys & 0x2000) != 0) {
				activate(selectedItem);
			} else if ((keys & 0x4000) != 0) {
				activate(0);
			}
		}
		world.keys = 0;
    }

    public final void paint(Graphics g, int tick) {
		if (!active) {
			return;
		}
		if (submenu.visible) {
			submenu.paint(g, tick);
		} else {
			for (int i = 0; i < itemCount; i++) {
				sprite.paintFrame(g, i, offsetX, offsetY + i * 16);
				if (i == selectedItem) {
					g.drawImage(world.signImage, offsetX - 17, offsetY + i * 16 + 2, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
    }

    public final void onClick(int x, int y) {
    }

    /**
     * Items 0 and 2 hide the menu and call changeState with their own index; item 1 keeps the menu
     * active and opens the submenu. Only item 0 sets sceneMode to 1 before the state change.
     */
    private void activate(int index) {
		switch (index) {
			case 0:
				hide();
				world.sceneMode = 1;
				world.changeState(index);
				break;
			case 1:
				submenu.activate();
				break;
			case 2:
				hide();
				world.changeState(index);
				break;
		}
    }
}
