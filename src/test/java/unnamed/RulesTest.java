/*
 * Checks game rules in name order against one running game from the harness: element anchor
 * offsets, coarse then exact box collision, score digits read back from pixels, the random
 * opponent slot, and a jump and a knockdown in a fight. The first three tests build their own
 * objects and need no game screen. test05 starts a fight with startFight(2). test06 starts none
 * and fights with the fighters test05 left, so it relies on running after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules the jobs rest on. The fighters' states are read in limit mode, where player two makes
 * no plan of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends GameHarness {

    @Test
    public void test01AnchorOffsetsFromTheSize() {
        Element element = new Element();
        element.width = 50;
        element.height = 20;
        // Each case is {anchor, expected alignX, expected alignY} for a 50 by 20 element; centring
        // shifts by half a size and right or bottom by the whole size, so anchor 3 gives -25, -10
        // and anchor 40 gives -50, -20.
        int[][] cases = {{20, 0, 0}, {1, -25, 0}, {8, -50, 0}, {2, 0, -10}, {32, 0, -20}, {3, -25, -10}, {40, -50, -20}};
        for (int[] c : cases) {
            element.setAnchor(c[0]);
            assertEquals("x for anchor " + c[0], c[1], element.alignX);
            assertEquals("y for anchor " + c[0], c[2], element.alignY);
        }
    }

    @Test
    public void test02CollisionCoarseThenExact() {
        Sprite sprite = new Sprite(Image.createImage(20, 20), 1, 1);
        CollisionBox a = new CollisionBox(sprite);
        CollisionBox b = new CollisionBox(sprite);
        // Both boxes share one 20 by 20 sprite, so at offset 20 b starts exactly where a ends,
        // which must not count as a hit, while at 19 they overlap by one pixel.
        b.offsetX = 20;
        assertFalse("edges that touch", a.collidesWith(b, false));
        b.offsetX = 19;
        assertTrue(a.collidesWith(b, false));
        // The same one-pixel overlap is checked on the vertical axis, from above.
        b.offsetY = -19;
        assertTrue(a.collidesWith(b, false));
        b.offsetY = 0;

        b.offsetX = 10;
        // With b at x 10 the coarse test still hits, but the exact test expects neither cached
        // rectangle, both inside x 0 to 5, to meet b.
        a.cachedBox = new int[][] {{0, 0, 5, 5}, {0, 15, 5, 5}};
        assertTrue(a.collidesWith(b, false));
        assertFalse("no rectangle pair meets", a.collidesWith(b, true));
        // Moving one rectangle to x 15 reaches b, and a single meeting pair makes the exact test
        // true.
        a.cachedBox = new int[][] {{0, 0, 5, 5}, {15, 15, 5, 5}};
        assertTrue("one pair is enough", a.collidesWith(b, true));
        // After setBox(0, 0, 5, 5) the exact test is expected to fail, because the coarse box test
        // must pass before rectangle pairs count.
        a.setBox(0, 0, 5, 5);
        assertFalse("the exact test needs the coarse one", a.collidesWith(b, true));
    }

    @Test
    public void test03ScoreShowsTheDigitsLeftToRight() {
        Image figures = ImageLoader.loadImage("/other/figure.png");
        // The figure strip holds ten digits side by side, so one digit is a tenth of its width.
        int digitWidth = figures.getWidth() / 10;
        ScoreDisplay score = new ScoreDisplay();
        assertEquals("305", drawnDigits(score, 305, figures, digitWidth));
        assertEquals("0", drawnDigits(score, 0, figures, digitWidth));
        assertEquals("10", drawnDigits(score, 10, figures, digitWidth));
        assertEquals("a negative value shows 0", "0", drawnDigits(score, -7, figures, digitWidth));
    }

    /** Draws the value and reads back each digit slot by its placeholder colour. */
    private static String drawnDigits(ScoreDisplay score, int value, Image figures, int digitWidth) {
        // The canvas is ten slots plus one pixel, because slots are sampled one pixel right of
        // their edge. Slots the score leaves empty keep colour 0 and add no digit, as long as no
        // digit's sample pixel is also 0.
        Image canvas = Image.createImage(digitWidth * 10 + 1, figures.getHeight());
        Graphics g = canvas.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        score.setValue(value);
        score.draw(g, 0, 0);
        StringBuffer digits = new StringBuffer();
        int[] pixel = new int[1];
        int[] figure = new int[1];
        for (int slot = 0; slot < 10; slot++) {
            // Each slot is sampled at its middle column, shifted by one, and at row 5. The sample
            // is matched against the same point of every digit in the strip, so digits are
            // appended in slot order; with digitWidth 8, slot 2 reads x 21 and digit 3 reads x 28.
            canvas.getRGB(pixel, 0, 1, slot * digitWidth + 1 + digitWidth / 2, 5, 1, 1);
            for (int d = 0; d < 10; d++) {
                figures.getRGB(figure, 0, 1, d * digitWidth + digitWidth / 2, 5, 1, 1);
                if (figure[0] == pixel[0]) {
                    digits.append(d);
                }
            }
        }
        return digits.toString();
    }

    @Test
    public void test04OpponentIsNeverSlotZeroNorThePlayers() throws Exception {
        // The select screen is only used once loading has reached the title screen.
        waitFor("loading is done", () -> game.titleScreen.visible);
        Method pick = SelectScreen.class.getDeclaredMethod("pickRandomSlot", int.class);
        pick.setAccessible(true);
        // For each player slot 0 to 5, 300 draws must stay in 1 to 5 and never equal the player.
        // Every other slot must come up at least once: all five for player 0, and only 1, 2, 4 and
        // 5 for player 3.
        for (int player = 0; player < 6; player++) {
            boolean[] seen = new boolean[6];
            for (int i = 0; i < 300; i++) {
                int slot = ((Integer) pick.invoke(game.selectScreen, player)).intValue();
                assertTrue(slot >= 1 && slot <= 5);
                assertNotEquals(player, slot);
                seen[slot] = true;
            }
            for (int slot = 1; slot < 6; slot++) {
                assertEquals("slot " + slot + " for player " + player, slot != player, seen[slot]);
            }
        }
    }

    @Test
    public void test05JumpRisesFallsAndLands() throws Exception {
        startFight(2);
        final Enemy one = game.board.playerOne;
        final int ground = one.groundY;
        final int startX = one.posX;
        // The jump starts at once: the fighter is stunned and phase becomes 2, and both are undone
        // when the jump ends.
        press(UP);
        assertTrue(one.stunned);
        assertEquals(2, game.phase);
        waitFor("the jump turns to fall", () -> one.waitTicks == 1);
        // At the turn to falling the fighter is 75 above ground, five rises of 15.
        assertEquals("five rises of 15", ground - 75, one.posY);
        waitFor("the jump ends", () -> !one.attacking);
        assertEquals(ground, one.posY);
        assertEquals(startX, one.posX);
        assertFalse(one.stunned);
        assertEquals(1, game.phase);

        // Key 3 jumps to the right: 10 more for each of the five falls.
        press('3');
        waitFor("the jump ends", () -> !one.attacking);
        // Five falls of 10 each move the fighter 50 to the right.
        assertEquals(startX + 50, one.posX);
        assertEquals(ground, one.posY);
    }

    @Test
    public void test06ComboKnocksDownAndTheFighterStandsUp() throws Exception {
        final Enemy one = game.board.playerOne;
        final Enemy two = playerTwo();
        final int ground = two.groundY;
        // Player one's right edge is put 2 pixels short of player two, so fire presses land.
        onEventThread(() -> one.posX = two.posX - one.creature.width - 2);
        long end = System.currentTimeMillis() + 20000;
        // Fire is pressed every 100 ms until player two is knocked down, failing after 20 seconds.
        while (!two.triggered) {
            assertTrue("no knockdown", System.currentTimeMillis() < end);
            press(FIRE);
            Thread.sleep(100);
        }
        assertTrue(two.dead);
        waitFor("the fall begins", () -> two.waitTicks == 1);
        // The knockdown lifts player two three rises of 15, 45 above ground.
        assertEquals("three rises of 15", ground - 45, two.posY);
        waitFor("player two stands up", () -> !two.triggered);
        assertEquals(ground, two.posY);
        assertEquals(0, two.frame);
        assertFalse(two.dead);
        assertFalse(two.windup);
        assertTrue(two.finished);
        assertEquals("a stand-up with life left goes on fighting", 1, game.sceneMode);
    }
}
