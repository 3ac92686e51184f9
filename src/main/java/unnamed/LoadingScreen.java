/*
 * Runs the battle setup on its own thread while paint draws a bar that creeps toward a target
 * raised after each setup step. paint grows the bar by 5 per call and, once it has reached the
 * target with loading done, moves the select screen to state 2 and releases its images.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Runnable {

    private SelectScreen selectScreen = null;
    private BattleScene board = null;
    private Font font = Font.getDefaultFont();
    private short targetProgress;
    private boolean loaded;
    private short progress;

    public LoadingScreen(GameScene scene) {
		selectScreen = scene.selectScreen;
		board = scene.board;
    }

    public final void run() {
		// The bar starts at 10 and the target at 50, so the bar animates before any setup work has
		// run.
		targetProgress = (short) 50;
		progress = 10;
		loaded = false;
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		targetProgress += 10;
		board.resetRound();
		targetProgress += 10;
		board.loadStage();
		targetProgress += 10;
		board.resetEffects();
		board.startBattle();
		targetProgress = 100;
		loaded = true;
		try {
			Thread.sleep(300L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
    }

    public final void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString("\u52a0\u8f7d\u4e2d...", 60, (GameCanvas.screenHeight - 55), 0);
		g.drawRect((GameCanvas.screenWidth - 104) / 2, GameCanvas.screenHeight - 34, 104, 7);
		g.setColor(0xFF691E);
		// progress is the fill width in pixels inside the 104 px frame, e.g. from 10 it reaches
		// the first target of 50 after 8 paint calls.
		g.fillRect((GameCanvas.screenWidth - 100) / 2, GameCanvas.screenHeight - 32, progress, 4);
		if (progress < targetProgress) {
			progress = (short) (progress + 5);
			return;
		}
		// The select screen is advanced on every call after this point, so the owner must stop
		// painting this screen once state 2 takes over.
		if (progress >= targetProgress && loaded) {
			selectScreen.state = 2;
			selectScreen.enterState();
			selectScreen.unloadImages();
		}
    }
}
