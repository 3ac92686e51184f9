/*
 * Runs a MIDP canvas through numbered screen states: setState calls each state's entry method,
 * keyPressed routes keys by state, and paintState chooses what to draw. HelpScreen and TitleMenu
 * read the canvas keyState and read or write fields such as aiLevel and musicOn. In state 3,
 * paintState calls paint on all four menu screens, and handleMenuAction moves between them by
 * hiding one and showing another. The scene and the ending are left to subclass methods.
 * Background music is one MIDI Player that is built on demand and closed when music is switched
 * off.
 */
package unnamed;

import game.DXMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Screen state machine: 1 loader, 2 title screen, 3 menu screens (mainMenu, titleMenu, help,
 * settings), 4 scene drawn by the subclass, 5 ending. Change state only through setState so each
 * state's entry steps run.
 */
public abstract class GameCanvas extends InputCanvas {
    /**
     * The constructor writes 176 here and 204 into screenHeight. HelpScreen and SettingsMenu read
     * both values in their constructors, so a GameCanvas has to exist before those screens are
     * built.
     */
    public static int screenWidth;

    public static int screenHeight;
    public DXMIDlet midlet = null;

    public SplashScreen loader = null;
    // —— 场景 ——
    public MainMenu2 titleScreen  = null;
    public MainMenu    mainMenu    = null;
    public HelpScreen  helpScreen   = null;
    public AboutScreen aboutScreen  = null;
    public TitleMenu  titleMenu  = null;

    public Player   bgmPlayer;
    /**
     * Holds the last value passed to setMusicEnabled; TitleMenu.activate reads it to preset its
     * music row.
     */
    public boolean  musicOn     = false;
    /**
     * Set to 1, 2 or 3 by handleMenuAction just before updateScene is called.
     */
    public  byte gameMode;
    /**
     * TitleMenu keeps this in 0..2, wrapping at both ends, and restores its last confirmed value
     * on cancel.
     */
    public int aiLevel = 0;
    // —— 状态 ——
    public int state = 0;

    public int sceneMode;

    public Image signImage = null;

    /**
     * Built once by loadHud. paintState draws its frames 0 and 1 whenever a menu screen is visible
     * in state 3, so loadHud must run before that.
     */
    public Sprite hudSprite = null;
    public GameCanvas(DXMIDlet midlet) {
        super(midlet);
        this.midlet = midlet;
        screenWidth = 176;
        screenHeight = 204;

        // Starts the loader thread first, so state 1 paints the loader until another setState
        // call.
        setState(1);
        cancelEvent(null, 0);
        schedule(null, 0, 50);

    }
    public final void createTitleScreen() {
         titleScreen = new MainMenu2(this);
    }

    public final void loadHud() {
        // The null check makes repeat calls do nothing. m3.png is released as soon as the sprite
        // wraps it, while sign.png stays loaded.
        if(hudSprite == null) {
            Image img = ImageLoader.loadImage("/tBAA/m3.png");
            hudSprite = new Sprite(img, 3, 1);
            ImageLoader.releaseImage("/tBAA/m3.png");
            signImage = ImageLoader.loadImage("/tBAA/sign.png");
        }
    }
    public final void initScenes() {

        new LogoScreen("hellwrestle");
        mainMenu = new MainMenu(this);
        titleMenu   = new TitleMenu(this);
    }

    public final void initHelp() {
        helpScreen = new HelpScreen(this);
    }

    public final void initAbout() {
        aboutScreen = new AboutScreen(this);
    }

    public abstract void onInit();

    public final void startMusic() {
        try {
            InputStream is = getClass().getResourceAsStream("/res/tBAA/bgwave.mid");
            bgmPlayer = Manager.createPlayer(is, "audio/midi");
            // A loop count of -1 repeats the MIDI indefinitely. If createPlayer throws, bgmPlayer
            // stays null and setMusicEnabled skips starting it.
            bgmPlayer.setLoopCount(-1);
            bgmPlayer.prefetch();
            bgmPlayer.realize();
            is.close();
        }  catch (Exception e) { e.printStackTrace(); }
    }

    private void startLoader() {
        state      = 1;
        try {
            loader   = new SplashScreen(this);
            Thread t = new Thread(loader);
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * titleScreen starts null, so createTitleScreen must have run before setState(2).
     */
    private void enterTitleScreen() {
        state = 2;
        titleScreen.show();
    }

    /**
     * Both screens' assets are loaded before mainMenu is shown. enterPause releases the same
     * pair.
     */
    public final void enterGame() {
        state     = 3;
        mainMenu.loadAssets();
        titleMenu.loadAssets();
        mainMenu.show();

    }

    /**
     * Releases what enterGame loaded. releaseAssets nulls menuSprite, so the next enterGame loads
     * TitleMenu's sprite again.
     */
    public final void enterPause() {
        state = 4;
        mainMenu.unloadAssets();
        titleMenu.releaseAssets();


    }

    public final void enterEnding() {
        state = 5;

    }

    // ——状态处理接口——
    public final void setState(int newState) {
        // Any value outside 1..5 matches no case and leaves state unchanged.
        switch (newState) {
            case 1: startLoader();  break;
            case 2: enterTitleScreen(); break;
            case 3: enterGame();    break;
            case 4: enterPause();   break;
            case 5: enterEnding();   break;
        }
    }
    public final void handleEvent(int eventCode, int data) {
        // Code 0 repaints, codes 1 to 4 end here, and every other code goes to onOtherEvent.
        switch (eventCode) {
            case 0: repaint(); break;
            case 1:       break;
            case 2:
                if (state == 3) {
                        if (mainMenu.visible) return;
                    if (titleMenu.visible) return;
                }
                break;
            case 3:      break;
            case 4:      break;
            default:
                onOtherEvent(eventCode, data);
                break;
        }
    }
    public abstract void onOtherEvent(int eventCode, int data);
    public final void startGame() {
        // Hides the title screen before setState(3) loads both menus' assets and shows mainMenu.
        titleScreen.hide();
        setState(3);
    }

    /**
     * Every screen's update runs on each key. HelpScreen and TitleMenu do nothing unless visible.
     * initHelp and initAbout must have run first, or this fails on a null screen.
     */
    public final void handleGameKey(int key) {
        mainMenu.update();
        titleMenu.updateMenu();
        helpScreen.updateHelp();
        aboutScreen.updateScroll();
    }

    public abstract void onGameKey(int key);

    public abstract void updateEnding();
    @Override
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // State 1 ignores keys, and in state 2 any key starts the game.
        switch (state) {
            case 2: startGame();               break;
            // The key code is not passed on; the menu screens read keyState instead.
            case 3: handleGameKey(keyCode);    break;
            case 4: onGameKey(keyCode);        break;


            case 5:   updateEnding();        break;
        }
    }

    public void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        if(state != 4) {
            int keyActionIndex = getGameAction(keyCode);
            // Outside state 4, both the raw key's bit and its game action's bit are cleared. For
            // example, keyCode 53 gives keybit 23, mask 0x800000. In state 4 the bits are left for
            // onKeyReleasedGame.
            int keybit = keyCode - 30;
            super.keyState &= ~(1 << keybit);
            super.keyState &= ~(1 << keyActionIndex);
        }else{
            onKeyReleasedGame(keyCode);
        }
    }

    public abstract void onKeyReleasedGame(int keyCode);


    /**
     * Actions 0..2 switch to state 4 first, which releases mainMenu/titleMenu assets, then set
     * gameMode 1..3 before updateScene reads it. Action 6 exits the MIDlet.
     */
    public final void handleMenuAction(int action) {
        switch (action) {
            case 0:
                setState(4);
                mainMenu.hide();
                gameMode =1;
                updateScene();
                break;

            case 1:
                setState(4);
                mainMenu.hide();
                gameMode =2;
                updateScene();
                break;

            case 2:
                setState(4);
                mainMenu.hide();
                gameMode =3;
                updateScene();
                break;
            // Cases 3 to 5 stay in state 3, so the menu assets stay loaded and paintState keeps
            // drawing the menu screens.
            case 3:

                mainMenu.hide();
                titleMenu.activate();
                break;

            case 4:
                mainMenu.hide();
                helpScreen.show();
                break;

            case 5:
                mainMenu.hide();
                aboutScreen.show();
                break;

            case 6:
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                break;


        }
    }

    public final void paintState(Graphics g, int ms) {
        g.setClip(0,0, screenWidth,screenHeight);
        switch (state) {
            case 1: loader.paint(g, ms);   break;
            case 2:  titleScreen.paint(g, ms); break;
            case 3:
                mainMenu.paint(g, ms);
                helpScreen.paintHelp(g,ms);
                aboutScreen.paint(g,ms);
                titleMenu.paint(g,ms);
                // HUD frames follow the first visible screen: frame 0 at bottom right for
                // mainMenu, frame 1 at bottom left for help or about, and both for titleMenu.
                if (mainMenu.visible) {
                    hudSprite.paintFrame(g, 0, screenWidth - hudSprite.width, screenHeight - hudSprite.height);
                    break;
                } else if (helpScreen.visible || aboutScreen.visible) {
                    hudSprite.paintFrame(g, 1, 0, screenHeight - hudSprite.height);
                    break;
                } else if (titleMenu.visible) {
                    hudSprite.paintFrame(g, 0, screenWidth - hudSprite.width, screenHeight - hudSprite.height);
                    hudSprite.paintFrame(g, 1, 0, screenHeight - hudSprite.height);
                    break;
                }
                break;
            case 4: paintScene(g,ms);    break;
            case 5: paintOverlay(g);    break;
        }
    }
    public abstract void paintScene(Graphics g, int ms);

    public abstract void paintOverlay(Graphics g);

    public abstract void updateScene();

    public final void setMusicEnabled(boolean on) {
        musicOn = on;
        // Turning on builds the player only when none exists. Turning off stops, closes and drops
        // it, so the next on call builds a new one. A MediaException from start or stop is
        // ignored.
        if (on) {
            if (bgmPlayer == null) startMusic();
            if (bgmPlayer != null) {
                try { bgmPlayer.start(); }  catch (javax.microedition.media.MediaException e) {}
            }
        } else {
            if (bgmPlayer != null) {
                try { bgmPlayer.stop(); }  catch (javax.microedition.media.MediaException e) {}
                bgmPlayer.close();
                bgmPlayer = null;
            }
        }
    }
    @Override
    public void hideNotify() {
        super.hideNotify();
    }

    @Override
    public void showNotify() {
        super.showNotify();
    }
}
