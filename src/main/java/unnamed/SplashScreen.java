/*
 * Shows a centred logo on white while run calls the canvas setup steps in a fixed order and raises
 * timer by 10 after most of them. It then releases the logo and calls setState(2).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Element implements Runnable {

    public GameCanvas game;
    public Image logo;
    public int logoX;
    public int logoY;
    public int timer;

    public SplashScreen(GameCanvas game) {
		this.game = game;
		logo = ImageLoader.loadImage("/tBAA/yd.png");
		logoX = (GameCanvas.screenWidth - logo.getWidth()) / 2;
		logoY = (GameCanvas.screenHeight - logo.getHeight()) / 2;
    }

    private void releaseLogo() {
		ImageLoader.releaseImage("/tBAA/yd.png");
		logo = null;
    }

	public final void run() {
		game.createTitleScreen();
		timer += 10;
		game.loadHud();
		game.initScenes();
		timer += 10;
		game.initHelp();
		timer += 10;
		game.initAbout();
		timer += 10;
		game.startMusic();
		timer += 10;
		game.onInit();
		// timer climbs from 0 to 50 during the steps and is set to 100 only after onInit.
		timer = 100;
		releaseLogo();
		game.setState(2);
	}

    public final void paint(Graphics g, int scrollX) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// The null check is needed because releaseLogo clears the logo at the end of run, which
		// paint can still follow.
		if (logo != null) {
			g.drawImage(logo, logoX, logoY, Graphics.LEFT | Graphics.TOP);
		}
    }
}
