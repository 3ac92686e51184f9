/*
 * Connects the MIDlet lifecycle to one game canvas: startApp builds the scene on first start and
 * shows it, reapplying the music setting once the canvas state reaches 3, and pauseApp stops,
 * closes and drops the background player.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameScene;

public class DXMIDlet extends MIDlet {

    public Display display = null;
    public GameCanvas canvas = null;

    public void startApp() throws MIDletStateChangeException {		
		// The canvas is kept across pause and resume, so only the first start creates it.
		if (canvas == null) {
			canvas = new GameScene(this);
		}
		display = Display.getDisplay(this);
		display.setCurrent(canvas);		
		if (canvas.state >= 3) {
			canvas.setMusicEnabled(canvas.musicOn);
		}
    }

    public void pauseApp() {
		if (canvas.bgmPlayer == null) {
			return;
		}
		try {
			canvas.bgmPlayer.stop();
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
		canvas.bgmPlayer.close();
		canvas.bgmPlayer = null;
		display = null;
    }

    public void destroyApp(boolean unconditional) {

    }
}
