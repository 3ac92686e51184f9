/*
 * Shows a seven-row title menu drawn from a fourteen-frame icon sheet, where frames 0 to 6 are the
 * plain rows and frames 7 to 13 their highlighted forms. update reads the canvas key bits, moves
 * the selection with wraparound or hands the selected index to the canvas, and then clears the
 * keys. paint and update do nothing until show is called, and loadAssets must run before paint
 * because paint uses both the background and the icon sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Element {

    private GameCanvas game = null;
    private Sprite iconSheet = null;
    public Image background = null;
    /**
     * itemCount is also the distance from a row's plain frame to its highlighted frame.
     */
    private int itemCount = 7;
    public int selectedItem = 0;

    public MainMenu(GameCanvas game) {
		this.game = game;
		visible = false;
		offsetX = 20;
		offsetY = 35;
    }

    public final void show() {
		visible = true;
    }

    public final void hide() {
		visible = false;
    }

    /**
     * The background doubles as the loaded flag, so repeat calls do nothing until unloadAssets
     * clears it.
     */
    public final void loadAssets() {
		if (background == null) {
			Image img = ImageLoader.loadImage("/tBAA/m0.png");
			iconSheet = new Sprite(img, 1, 14);
			ImageLoader.releaseImage("/tBAA/m0.png");
			background = ImageLoader.loadImage("/tBAA/title.png");
		}
    }

    /**
     * Only title.png goes through releaseImage here because m0.png was already released once its
     * Sprite was built.
     */
    public final void unloadAssets() {
		iconSheet = null;
		ImageLoader.releaseImage("/tBAA/title.png");
		background = null;
    }

    public final void update() {
		if (!visible) {
			return;
		}
		// Only one action is taken per update, checked in the order previous, next, then confirm.
		int keys = game.keys;
		// Example: from selectedItem 0 the previous keys wrap to 6, and from 6 the next keys wrap
		// to 0.
		if ((keys & 0x100002) != 0) {
			// previous item
			selectedItem = selectedItem > 0 ? selectedItem - 1 : itemCount - 1;
		} else if ((keys & 0x4000040) != 0) {
			// next item
			selectedItem = (selectedItem + 1) % itemCount;
		} else if ((keys & 0x800100) != 0 || (keys & 0x2000) != 0) {
			// The canvas decides what each index means; this class only ever passes values 0 to 6.
			game.handleMenuAction(selectedItem);
		}
		// Clearing the keys consumes them, so a press counts once until the canvas sets the bits
		// again.
		game.keys = 0;
    }

    public final void paint(Graphics g, int tick) {
		int menuX = offsetX;
		int menuY = offsetY;
		if (!visible) {
			return;
		}
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		// The pointer sits 16 px left of the items and 1 px above the row. Example: selectedItem 3
		// gives y = 35-1+42 = 76.
		g.drawImage(game.signImage, menuX - 16, (menuY - 1) + 14 * selectedItem, Graphics.LEFT | Graphics.TOP);
		// Each branch draws all seven rows and swaps in the highlighted frame for the selected
		// one. Example: selectedItem 2 draws frame 9 at y offset 28.
		if (selectedItem == 0) {
			// Rows sit 14 px apart from offsetY 35, so the last row is drawn at y 119.
			iconSheet.paintFrame(g, 0 + itemCount, menuX, menuY + 0);
			iconSheet.paintFrame(g, 1, menuX, menuY + 14);
			iconSheet.paintFrame(g, 2, menuX, menuY + 28);
			iconSheet.paintFrame(g, 3, menuX, menuY + 42);
			iconSheet.paintFrame(g, 4, menuX, menuY + 56);
			iconSheet.paintFrame(g, 5, menuX, menuY + 70);
			iconSheet.paintFrame(g, 6, menuX, menuY + 84);
		} else if (selectedItem == 1) {
			iconSheet.paintFrame(g, 0, menuX, menuY + 0);
			iconSheet.paintFrame(g, 1 + itemCount, menuX, menuY + 14);
			iconSheet.paintFrame(g, 2, menuX, menuY + 28);
			iconSheet.paintFrame(g, 3, menuX, menuY + 42);
			iconSheet.paintFrame(g, 4, menuX, menuY + 56);
			iconSheet.paintFrame(g, 5, menuX, menuY + 70);
			iconSheet.paintFrame(g, 6, menuX, menuY + 84);
		} else if (selectedItem == 2) {
			iconSheet.paintFrame(g, 0, menuX, menuY + 0);
			iconSheet.paintFrame(g, 1, menuX, menuY + 14);
			iconSheet.paintFrame(g, 2 + itemCount, menuX, menuY + 28);
			iconSheet.paintFrame(g, 3, menuX, menuY + 42);
			iconSheet.paintFrame(g, 4, menuX, menuY + 56);
			iconSheet.paintFrame(g, 5, menuX, menuY + 70);
			iconSheet.paintFrame(g, 6, menuX, menuY + 84);
		} else if (selectedItem == 3) {
			iconSheet.paintFrame(g, 0, menuX, menuY + 0);
			iconSheet.paintFrame(g, 1, menuX, menuY + 14);
			iconSheet.paintFrame(g, 2, menuX, menuY + 28);
			iconSheet.paintFrame(g, 3 + itemCount, menuX, menuY + 42);
			iconSheet.paintFrame(g, 4, menuX, menuY + 56);
			iconSheet.paintFrame(g, 5, menuX, menuY + 70);
			iconSheet.paintFrame(g, 6, menuX, menuY + 84);
		} else if (selectedItem == 4) {
			iconSheet.paintFrame(g, 0, menuX, menuY + 0);
			iconSheet.paintFrame(g, 1, menuX, menuY + 14);
			iconSheet.paintFrame(g, 2, menuX, menuY + 28);
			iconSheet.paintFrame(g, 3, menuX, menuY + 42);
			iconSheet.paintFrame(g, 4 + itemCount, menuX, menuY + 56);
			iconSheet.paintFrame(g, 5, menuX, menuY + 70);
			iconSheet.paintFrame(g, 6, menuX, menuY + 84);
		} else if (selectedItem == 5) {
			iconSheet.paintFrame(g, 0, menuX, menuY + 0);
			iconSheet.paintFrame(g, 1, menuX, menuY + 14);
			iconSheet.paintFrame(g, 2, menuX, menuY + 28);
			iconSheet.paintFrame(g, 3, menuX, menuY + 42);
			iconSheet.paintFrame(g, 4, menuX, menuY + 56);
			iconSheet.paintFrame(g, 5 + itemCount, menuX, menuY + 70);
			iconSheet.paintFrame(g, 6, menuX, menuY + 84);
		} else if (selectedItem == 6) {
			iconSheet.paintFrame(g, 0, menuX, menuY + 0);
			iconSheet.paintFrame(g, 1, menuX, menuY + 14);
			iconSheet.paintFrame(g, 2, menuX, menuY + 28);
			iconSheet.paintFrame(g, 3, menuX, menuY + 42);
			iconSheet.paintFrame(g, 4, menuX, menuY + 56);
			iconSheet.paintFrame(g, 5, menuX, menuY + 70);
			iconSheet.paintFrame(g, 6 + itemCount, menuX, menuY + 84);
		}
    }
}
