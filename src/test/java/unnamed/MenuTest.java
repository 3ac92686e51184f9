/*
 * Goes through the menu screens in one emulator, each test starting where the last one stopped.
 * The tests cover the title to the menu, cursor wrapping, the settings rows for music and AI
 * level, and the help and about panels scrolled to both ends. Then come pause and resume with
 * music on, and last the exit item, which destroys the MIDlet. Fields are read right after each
 * press, because press has already run both key calls on the event thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import game.DXMIDlet;

/**
 * The start, the title and the seven-item menu with the screens it opens, pause and exit, in
 * this order in one emulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    @Test
    public void test01StartLoadsThenShowsTitle() throws Exception {
        waitFor("the title screen shows", () -> game.state == 2 && game.titleScreen.visible);
        assertEquals("loading ran to the end", 100, game.loader.timer);
        assertNotNull(game.signImage);
        // The logo is gone once loading ends; a repaint of the loading screen still draws.
        assertNull(game.loader.logo);
        // Paints the loader onto an off-screen 176 by 204 image to check that painting works with
        // logo null.
        onEventThread(() -> game.loader.paint(Image.createImage(176, 204).getGraphics(), 0));
    }

    @Test
    public void test02AnyKeyOpensMenuThatWraps() throws Exception {
        // Digit 0 is used as the "any key" that leaves the title screen.
        press('0');
        assertEquals(3, game.state);
        assertTrue(game.mainMenu.visible);
        assertFalse(game.titleScreen.visible);
        assertEquals(0, game.mainMenu.selectedItem);
        // UP from item 0 wraps to 6, the last of seven items, and DOWN wraps back to 0.
        press(UP);
        assertEquals(6, game.mainMenu.selectedItem);
        press(DOWN);
        assertEquals(0, game.mainMenu.selectedItem);
        // Digits 8 and 2 move the cursor like DOWN and UP: two 8s go from 0 to 2, and one 2 goes
        // back to 1.
        press('8', '8');
        assertEquals(2, game.mainMenu.selectedItem);
        press('2');
        assertEquals(1, game.mainMenu.selectedItem);
    }

    @Test
    public void test03SettingsMusicAndAiLevel() throws Exception {
        chooseMenuItem(3);
        assertTrue(game.titleMenu.visible);
        assertFalse(game.mainMenu.visible);
        // Row 0 starts on "off" while the music is off; Left moves it to "on".
        press(LEFT, FIRE);
        assertTrue(game.mainMenu.visible);
        assertTrue(game.musicOn);
        assertEquals(Player.STARTED, game.bgmPlayer.getState());

        chooseMenuItem(3);
        // RIGHT puts row 0 back to off, and the right soft key leaves. Music is then off and
        // bgmPlayer is null.
        press(RIGHT, RIGHT_SOFT);
        assertFalse(game.musicOn);
        assertNull(game.bgmPlayer);

        // Row 1, the AI level, wraps within 0..2 both ways.
        chooseMenuItem(3);
        // DOWN selects row 1. From 0, two RIGHTs reach 2, a third wraps to 0, LEFT wraps back to
        // 2, and FIRE keeps 2.
        press(DOWN, RIGHT, RIGHT);
        assertEquals(2, game.aiLevel);
        press(RIGHT);
        assertEquals(0, game.aiLevel);
        press(LEFT);
        assertEquals(2, game.aiLevel);
        press(FIRE);
        assertEquals(2, game.aiLevel);

        // A cancel keeps the confirmed level.
        chooseMenuItem(3);
        press(DOWN, RIGHT);
        // The level changes while the row is edited (0 here), yet the left soft key brings back
        // the confirmed 2.
        assertEquals(0, game.aiLevel);
        press(LEFT_SOFT);
        assertTrue(game.mainMenu.visible);
        assertEquals(2, game.aiLevel);
        assertFalse(game.musicOn);
    }

    @Test
    public void test04HelpScrollsToTheEndAndBack() throws Exception {
        readPanel(4, game.helpScreen);
        assertNull(game.helpScreen.backImage);
    }

    @Test
    public void test05AboutScrollsToTheEndAndBack() throws Exception {
        readPanel(5, game.aboutScreen);
        assertNull(game.aboutScreen.backImage);
    }

    /** Opens the menu item's text, scrolls it to the end and back, and closes it. */
    private static void readPanel(int item, Panel panel) throws Exception {
        chooseMenuItem(item);
        assertTrue(panel.visible);
        scrollToBothEnds(panel);
        press(LEFT_SOFT);
        assertFalse(panel.visible);
        assertTrue(game.mainMenu.visible);
    }

    private static void scrollToBothEnds(Panel panel) throws Exception {
        // The box is taken as the screen height less 60 pixels. The text must be taller than that
        // for the scroll checks to mean anything.
        int view = GameCanvas.screenHeight - 60;
        assertTrue("the text is longer than the box", panel.contentHeight > view);
        int last = -1;
        // DOWN is pressed until scrollOffset stops changing, at most 100 times. It must stop at
        // the content's end or less than 10 pixels past it, and one UP must then go back exactly
        // 10.
        for (int i = 0; i < 100 && panel.scrollOffset != last; i++) {
            last = panel.scrollOffset;
            press(DOWN);
        }
        assertTrue(panel.scrollOffset + view >= panel.contentHeight);
        assertTrue(panel.scrollOffset + view < panel.contentHeight + 10);
        press(UP);
        assertEquals(last - 10, panel.scrollOffset);
        // Digit 2 scrolls up as well. At 0, one more UP must leave the offset at 0.
        for (int i = 0; i < 100 && panel.scrollOffset > 0; i++) {
            press('2');
        }
        press(UP);
        assertEquals(0, panel.scrollOffset);
    }

    @Test
    public void test06PauseDropsMusicAndResumeStartsIt() throws Exception {
        chooseMenuItem(3);
        press(LEFT, FIRE);
        assertTrue(game.musicOn);
        // pauseApp and startApp are called through the emulator's MIDletAccess, the way the host
        // calls them. Pause drops the player but keeps musicOn, and resume makes a new player and
        // starts it.
        onEventThread(() -> MIDletBridge.getMIDletAccess(midlet).pauseApp());
        assertNull(game.bgmPlayer);
        assertTrue(game.musicOn);
        onEventThread(() -> MIDletBridge.getMIDletAccess(midlet).startApp());
        assertNotNull(game.bgmPlayer);
        assertEquals(Player.STARTED, game.bgmPlayer.getState());
        assertTrue(game.mainMenu.visible);
    }

    @Test
    public void test07ExitDestroysTheMidlet() throws Exception {
        // selectMenuItem only moves the cursor to item 6, the exit. The loop then waits up to 20 s
        // for the current MIDlet to stop being DXMIDlet.
        selectMenuItem(6);
        // The key is not released: the MIDlet is gone by then.
        hold(FIRE);
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() instanceof DXMIDlet) {
            assertTrue("the MIDlet was not destroyed", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
