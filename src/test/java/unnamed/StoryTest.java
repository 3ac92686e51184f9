/*
 * Plays story mode end to end in one emulator, with tests in name order, each starting where the
 * previous one left the game. test01 wins five matches, test02 closes the ending that test01
 * reaches, and test03 starts a new story fight and loses it. Each match is two rounds decided on
 * the clock, and the right soft key moves on after every round.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Story mode (menu item 0, gameMode 1) won through every opponent, the ending, then a story
 * lost, in this order in one emulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameHarness {

    @Test
    public void test01StoryGoesThroughEveryOpponentToAWin() throws Exception {
        chooseMenuItem(0);
        waitFor("the select screen shows", () -> game.sceneMode == 3 && game.selectScreen.state == 0);
        assertEquals(1, game.gameMode);
        // RIGHT then FIRE picks type 1, which each match then checks as p1Move.
        press(RIGHT, FIRE);
        waitFor("loading starts", () -> game.selectScreen.state == 1);
        waitFor("the round intro shows", () -> game.selectScreen.state == 2);
        // Player one is type 1: the five other types come one a match, then the ending.
        boolean[] fought = new boolean[6];
        // Five matches must cover the other five types exactly once each, tracked in fought.
        for (int match = 1; match <= 5; match++) {
            waitForFight();
            assertEquals(1, game.board.p1Move);
            int opponent = game.board.p2Move;
            assertNotEquals("never player one's own type", 1, opponent);
            assertFalse("type " + opponent + " again", fought[opponent]);
            fought[opponent] = true;
            // Player one's round wins start again at 0 for each match.
            assertEquals("a new match", 0, game.board.p1Wins);
            winRoundByClock(true);
            press(RIGHT_SOFT);
            waitForFight();
            winRoundByClock(true);
            press(RIGHT_SOFT);
            // Before the last match state stays 4 and the select screen loads the next opponent,
            // while after the fifth the ending comes as state 5.
            if (match < 5) {
                assertEquals("the next opponent loads", 1, game.selectScreen.state);
                assertEquals("no ending before the last opponent", 4, game.state);
            }
        }
        assertEquals(5, game.state);
        assertTrue(game.isWin);
    }

    @Test
    public void test02EndingClosesAndGoesBackToTheMenu() throws Exception {
        assertEquals(5, game.state);
        // The soft key is only pressed once phase reaches 1.
        waitFor("the curtain closes", () -> game.phase == 1);
        press(RIGHT_SOFT);
        assertEquals(3, game.state);
        assertTrue(game.mainMenu.visible);
        assertEquals(0, game.mainMenu.selectedItem);
        // Going back to the menu also clears the board's stage.
        assertNull(game.board.stage);
    }

    @Test
    public void test03StoryLostEndsLost() throws Exception {
        startFight(0);
        // Player one is type 0 here, so the opponent can never be type 0.
        assertNotEquals(0, game.board.p2Move);
        winRoundByClock(false);
        press(RIGHT_SOFT);
        waitForFight();
        winRoundByClock(false);
        // Two rounds lost on the clock give player two 2 wins, which ends the story as a loss:
        // state 5 with isWin false.
        assertEquals(2, game.board.p2Wins);
        press(RIGHT_SOFT);
        assertEquals(5, game.state);
        assertFalse(game.isWin);
    }
}
