/*
 * Plays whole matches to their result screen and back to the menu, using GameHarness for keys,
 * waits and round endings. The first versus match is won two rounds to one, with the middle round
 * a tie on life that the clock settles. A second is lost by two knockouts from AI level 2. A
 * limit-mode match checks that nothing runs on its own before it is won with two grabs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Versus (menu item 1, gameMode 2) won, then lost, then limit mode (item 2, gameMode 3), in
 * this order in one emulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest extends GameHarness {

    @Test
    public void test01VersusEndsAfterTwoRoundWins() throws Exception {
        chooseMenuItem(1);
        waitFor("the select screen shows", () -> game.sceneMode == 3 && game.selectScreen.state == 0);
        // The left soft key on the select screen is tried before the real start, to show it goes
        // back.
        press(LEFT_SOFT);
        assertEquals("the left soft key goes back to the menu", 3, game.state);
        assertTrue(game.mainMenu.visible);
        startFight(1);
        assertEquals(2, game.gameMode);
        winRoundByClock(true);
        press(RIGHT_SOFT);
        waitForFight();
        // At 0 on the clock a tie in life goes to player two.
        final Enemy two = playerTwo();
        // With the clock at 1, tickRound is called directly, so the round ends inside this call.
        // That lets the result state be asserted with no wait.
        onEventThread(() -> {
            game.board.playerOne.life = 40;
            two.life = 40;
            game.board.roundTime = 1;
            game.board.tickRound();
        });
        assertEquals(3, game.selectScreen.state);
        assertFalse(game.board.p1WonLastRound);
        assertEquals(1, game.board.p1Wins);
        assertEquals(1, game.board.p2Wins);
        press(RIGHT_SOFT);
        // At one win each, the right soft key leads to another round (select state 2). At two wins
        // it ends the match instead (state 5).
        assertEquals("one win each: a third round", 2, game.selectScreen.state);
        waitForFight();
        assertEquals(3, game.board.roundNumber);
        winRoundByClock(true);
        press(RIGHT_SOFT);
        assertEquals(5, game.state);
        assertTrue(game.isWin);
        // The right soft key returns to the menu only once phase reaches 1.
        waitFor("the curtain closes", () -> game.phase == 1);
        press(RIGHT_SOFT);
        assertEquals(3, game.state);
    }

    @Test
    public void test02VersusLostByKnockouts() throws Exception {
        startFight(1);
        // Level 2 makes player two attack by itself, so these knockouts need no keys from the
        // test.
        onEventThread(() -> game.aiLevel = 2);
        knockPlayerOneOut();
        assertEquals(1, game.board.p2Wins);
        press(RIGHT_SOFT);
        waitForFight();
        knockPlayerOneOut();
        assertEquals(2, game.board.p2Wins);
        press(RIGHT_SOFT);
        assertEquals(5, game.state);
        assertFalse(game.isWin);
        waitFor("the curtain closes", () -> game.phase == 1);
        press(RIGHT_SOFT);
        assertEquals(3, game.state);
    }

    /** Player two, on AI level 2, attacks until player one's last life is gone. */
    private static void knockPlayerOneOut() throws Exception {
        // Life 1 means one hit ends the round. roundTime above 0 afterwards rules out the clock.
        onEventThread(() -> game.board.playerOne.life = 1);
        waitFor("the round result shows", () -> game.sceneMode == 3 && game.selectScreen.state == 3);
        assertTrue("a knockout, not the clock", game.board.roundTime > 0);
        assertEquals(0, game.board.playerOne.life);
        assertFalse(game.board.p1WonLastRound);
    }

    @Test
    public void test03LimitModeHasNoClockNoAiAndEnds() throws Exception {
        startFight(2);
        assertEquals(3, game.gameMode);
        final Enemy one = game.board.playerOne;
        final Enemy two = playerTwo();
        int startX = two.posX;
        // After 1.3 s in limit mode, the clock still reads 60 and player two has not moved.
        // finished is still true and no inputs are pending.
        Thread.sleep(1300);
        assertEquals("no round clock", 60, game.board.roundTime);
        assertEquals("no AI plan", startX, two.posX);
        assertTrue(two.finished);
        assertEquals(0, game.board.pendingInputs);

        // Player two's cooldown of 15 turns special 1's 12 damage into 3 life gained, and life
        // stays at 69 at most.
        onEventThread(() -> {
            two.life = 67;
            one.meter = 25;
            // Places player one 2 pixels left of player two before special 1 is pressed.
            one.posX = two.posX - one.creature.width - 2;
        });
        press('7');
        waitFor("player two is knocked down", () -> two.triggered);
        // 67 plus the 3 gained would be 70, which is capped to 69.
        assertEquals(69, two.life);
        waitFor("player two stands up", () -> !two.triggered && !one.attacking);

        grabPlayerTwoOut();
        press(RIGHT_SOFT);
        waitForFight();
        grabPlayerTwoOut();
        // Two grabs give player one the two round wins that end the match as a win.
        assertEquals(2, game.board.p1Wins);
        press(RIGHT_SOFT);
        assertEquals(5, game.state);
        assertTrue(game.isWin);
    }

    /** Special 3, a grab worth 20 less the cooldown of 15, takes player two's last 3 life. */
    private static void grabPlayerTwoOut() throws Exception {
        final Enemy one = game.board.playerOne;
        final Enemy two = playerTwo();
        onEventThread(() -> {
            two.life = 3;
            one.meter = 46;
            // The grab takes 20 less 15, which is 5. Against 3 life that would be -2, so 0 shows
            // the floor.
            one.posX = two.posX - one.creature.width - 2;
        });
        press('9');
        waitFor("the round result shows", () -> game.sceneMode == 3 && game.selectScreen.state == 3);
        assertEquals("life stays at 0 at least", 0, two.life);
        assertTrue(game.board.p1WonLastRound);
    }
}
