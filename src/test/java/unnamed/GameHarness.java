package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.DXMIDlet;

/**
 * Starts the game the way the phone does: MicroEmulator's headless host in this JVM starts
 * game.DXMIDlet, and keys reach the canvas on the emulator's event thread.
 */
public abstract class GameHarness {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static DXMIDlet midlet;
    static GameScene game;
    private static Thread eventThread;

    interface Condition {
        boolean holds() throws Exception;
    }

    interface Action {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startGame() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "game.DXMIDlet"});
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current instanceof DXMIDlet && Display.getDisplay(current).getCurrent() instanceof GameScene) {
                midlet = (DXMIDlet) current;
                game = (GameScene) midlet.canvas;
                return;
            }
            assertTrue("the game did not start", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the action on the emulator's event thread, between keys, paints and timed events. */
    static void onEventThread(final Action action) throws Exception {
        if (Thread.currentThread() == eventThread) {
            action.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        Display.getDisplay(midlet).callSerially(() -> {
            eventThread = Thread.currentThread();
            try {
                action.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        assertTrue("the event thread did not answer", done.await(20, TimeUnit.SECONDS));
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Waits, checking on the event thread, until the condition holds. */
    static void waitFor(String what, final Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        final boolean[] holds = new boolean[1];
        while (true) {
            onEventThread(() -> holds[0] = condition.holds());
            if (holds[0]) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Presses and releases each key in one event-thread call, so that no paint comes between. */
    static void press(int... codes) throws Exception {
        for (final int code : codes) {
            onEventThread(() -> {
                game.keyPressed(code);
                game.keyReleased(code);
            });
        }
    }

    static void hold(final int code) throws Exception {
        onEventThread(() -> game.keyPressed(code));
    }

    static void release(final int code) throws Exception {
        onEventThread(() -> game.keyReleased(code));
    }

    static Enemy playerTwo() throws Exception {
        Field field = BattleScene.class.getDeclaredField("playerTwo");
        field.setAccessible(true);
        return (Enemy) field.get(game.board);
    }

    /** From the title screen or the menu, confirms the menu item. */
    static void chooseMenuItem(int item) throws Exception {
        selectMenuItem(item);
        press(FIRE);
    }

    /** From the title screen or the menu, moves the menu's cursor to the item. */
    static void selectMenuItem(int item) throws Exception {
        waitFor("the title or the menu shows", () -> game.titleScreen.visible || game.state == 3);
        if (game.state == 2) {
            press(FIRE);
        }
        waitFor("the menu shows", () -> game.state == 3 && game.mainMenu.visible);
        long end = System.currentTimeMillis() + 20000;
        while (game.mainMenu.selectedItem != item) {
            assertTrue("the cursor did not reach item " + item, System.currentTimeMillis() < end);
            press(DOWN);
        }
    }

    /** Starts a game from the menu (item 0, 1 or 2) with the fighter in the first slot. */
    static void startFight(int item) throws Exception {
        chooseMenuItem(item);
        waitFor("the select screen shows", () -> game.sceneMode == 3 && game.selectScreen.state == 0);
        press(FIRE);
        waitForFight();
    }

    static void waitForFight() throws Exception {
        waitFor("the fight starts", () -> game.state == 4 && game.sceneMode == 1);
    }

    /**
     * Lets the round clock end the round with the given side ahead on life. Each side's life is
     * set so that no hit in the last second can turn the result.
     */
    static void winRoundByClock(final boolean playerOneWins) throws Exception {
        final Enemy two = playerTwo();
        onEventThread(() -> {
            game.board.playerOne.life = (byte) (playerOneWins ? 60 : 20);
            two.life = (byte) (playerOneWins ? 20 : 60);
            game.board.roundTime = 1;
        });
        waitFor("the round result shows", () -> game.sceneMode == 3 && game.selectScreen.state == 3);
    }
}
