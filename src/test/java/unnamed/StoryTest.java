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
 * Story mode (menu item 0, difficulty 1) won to the end, the ending, then a story lost, in this
 * order in one emulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameHarness {

    @Test
    public void test01StoryGoesThroughTheOpponentsToAWin() throws Exception {
        chooseMenuItem(0);
        waitFor("the select screen shows", () -> game.reserved == 3 && game.turnManager.state == 0);
        assertEquals(1, game.difficulty);
        press(RIGHT, FIRE);
        waitFor("loading starts", () -> game.turnManager.state == 1);
        waitFor("the round intro shows", () -> game.turnManager.state == 2);
        waitForFight();
        assertEquals(1, game.board.p1Move);
        int first = game.board.p2Move;
        assertTrue(first > 1);

        winRoundByClock(true);
        press(RIGHT_SOFT);
        waitForFight();
        winRoundByClock(true);
        assertEquals(2, game.board.p1Wins);
        press(RIGHT_SOFT);
        assertEquals("the next opponent loads", 1, game.turnManager.state);
        waitForFight();
        assertEquals("the first type not fought yet", 0, game.board.p2Move);
        assertEquals("a new match", 0, game.board.p1Wins);

        // The rest count as beaten, so this match is the last.
        onEventThread(() -> {
            for (int i = 0; i < game.board.keysHeld.length; i++) {
                game.board.keysHeld[i] = true;
            }
        });
        winRoundByClock(true);
        press(RIGHT_SOFT);
        waitForFight();
        winRoundByClock(true);
        press(RIGHT_SOFT);
        assertEquals(5, game.state);
        assertTrue(game.isWin);
    }

    @Test
    public void test02EndingClosesAndGoesBackToTheMenu() throws Exception {
        assertEquals(5, game.state);
        waitFor("the curtain closes", () -> game.phase == 1);
        press(RIGHT_SOFT);
        assertEquals(3, game.state);
        assertTrue(game.battleView.visible);
        assertEquals(0, game.battleView.selected2);
        assertNull(game.board.stage);
    }

    @Test
    public void test03StoryLostEndsLost() throws Exception {
        startFight(0);
        assertNotEquals(0, game.board.p2Move);
        winRoundByClock(false);
        press(RIGHT_SOFT);
        waitForFight();
        winRoundByClock(false);
        assertEquals(2, game.board.p2Wins);
        press(RIGHT_SOFT);
        assertEquals(5, game.state);
        assertFalse(game.isWin);
    }
}
