/*
 * Plays one versus fight with keys and direct field writes, and each test starts from the state
 * the one before it left. The tests cover walking, a close hit, the three specials, guarding,
 * player two's plan at each AI level and a round ended by the clock. Last comes the options menu,
 * which holds the fight, lets it go on, then quits to the menu. Every read or write of game state
 * goes through onEventThread, so it never overlaps a paint, a key or a timed event.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A versus fight played from the keys, then its options menu, in this order in one emulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends GameHarness {

    /** Holds player two's AI plan, so that only player one moves. */
    private static void holdAi() throws Exception {
        final Enemy two = playerTwo();
        // The check and the writes run in one event-thread call, so no timed event can start a new
        // attack between them.
        waitFor("player two is free", () -> {
            if (two.attacking || two.triggered || two.windup) {
                return false;
            }
            two.finished = false;
            game.board.pendingInputs = 0;
            return true;
        });
    }

    @Test
    public void test01WalkingMovesPlayerOneAndTheCamera() throws Exception {
        startFight(1);
        holdAi();
        Enemy one = game.board.playerOne;
        int startX = one.posX;
        int startScroll = game.board.stage.scrollX;
        // Holding RIGHT for about 400 ms must move player one at least 16 pixels right and scroll
        // the stage. The distance depends on timing, so only a lower bound is checked.
        hold(RIGHT);
        Thread.sleep(400);
        release(RIGHT);
        assertTrue(one.posX >= startX + 16);
        assertTrue(game.board.stage.scrollX > startScroll);
        assertTrue(one.facingRight);
    }

    @Test
    public void test02CloseAttackTakesLifeAndFillsTheMeter() throws Exception {
        final Enemy one = game.board.playerOne;
        final Enemy two = playerTwo();
        hold(RIGHT);
        // Walks until the gap between player one's right edge (posX plus creature width) and
        // player two's posX is at most 4 pixels.
        waitFor("player one reaches player two", () -> two.posX - one.posX - one.creature.width <= 4);
        release(RIGHT);
        // Starting at 43 shows the cap on the meter: 43 plus 5 would be 48, but the meter stops at
        // 46.
        onEventThread(() -> one.meter = 43);
        long end = System.currentTimeMillis() + 20000;
        // 69 is the full life each side starts a round with. FIRE is pressed every 100 ms until
        // player two loses life or 20 s pass.
        while (two.life == 69) {
            assertTrue("no hit landed", System.currentTimeMillis() < end);
            press(FIRE);
            Thread.sleep(100);
        }
        assertTrue(two.life < 69);
        assertEquals("a hit adds 5, up to 46", 46, one.meter);
    }

    @Test
    public void test03SpecialsNeedAndSpendTheirMeter() throws Exception {
        final Enemy one = game.board.playerOne;
        int[] keys = {'7', '8', '9'};
        // Keys 7, 8 and 9 start specials 1, 2 and 3, at meter costs of 25, 35 and 46. The last
        // cost equals the meter's cap.
        int[] costs = {25, 35, 46};
        for (int i = 0; i < 3; i++) {
            final int cost = costs[i];
            waitFor("player one is free", () -> !one.attacking && !one.triggered && game.phase == 1);
            onEventThread(() -> one.meter = (byte) (cost - 1));
            press(keys[i]);
            // press runs keyPressed on the event thread before it returns, so the effect of the
            // key can be asserted at once, with no wait.
            assertFalse("special " + (i + 1) + " below its level", one.attacking);
            assertEquals(cost - 1, one.meter);
            onEventThread(() -> one.meter = (byte) cost);
            press(keys[i]);
            // At its cost a special starts, sets defeated and sets direction to the special's
            // index, 0 to 2. It also empties the meter.
            assertTrue("special " + (i + 1) + " at its level", one.attacking && one.defeated);
            assertEquals(i, one.direction);
            assertEquals(0, one.meter);
            waitFor("the special ends", () -> !one.attacking);
        }
    }

    @Test
    public void test04HoldingAwayGuards() throws Exception {
        final Enemy one = game.board.playerOne;
        final Enemy two = playerTwo();
        waitFor("both are free", () -> !one.attacking && !one.triggered && !two.triggered && !two.attacking);
        hold(LEFT);
        // Life is reset to 69 so that a guarded hit's cost of 1 shows as exactly 68. Setting
        // player two's finished flag comes before waiting for player two's hit.
        onEventThread(() -> {
            one.life = 69;
            two.finished = true;
        });
        waitFor("player one guards a hit", () -> one.guarding);
        assertEquals("a guarded hit costs 1", 68, one.life);
        release(LEFT);
        // keyReleased clears guarding in the same event-thread call, so no wait is needed.
        assertFalse(one.guarding);
    }

    @Test
    public void test05AiLevelChoosesGuardOrAttack() throws Exception {
        final Enemy one = game.board.playerOne;
        final Enemy two = playerTwo();
        holdAi();
        waitFor("both are free", () -> !one.attacking && !one.triggered && two.active && !two.triggered && !two.attacking);
        // While player one attacks, level 1 always guards and level 2 always walks in. Level 0
        // draws a plan each time, so five plans in a row seldom all match either.
        onEventThread(() -> {
            // The loops call onOtherEvent directly on the event thread and reset finished and
            // guarding before each call. That way every call's outcome is read on its own, five
            // times per level.
            one.attacking = true;
            two.meter = 0;
            for (int level = 1; level <= 2; level++) {
                game.aiLevel = level;
                for (int i = 0; i < 5; i++) {
                    two.finished = true;
                    two.guarding = false;
                    game.onOtherEvent(6, 100);
                    assertEquals("level " + level + " guards", level == 1, two.guarding);
                    assertEquals("level " + level + " walks in", level == 2, !two.finished);
                }
            }
            // Puts back an idle player one and AI level 0 for the tests that follow.
            one.attacking = false;
            game.aiLevel = 0;
        });
    }

    @Test
    public void test06ClockEndsTheRoundThenTheNextStarts() throws Exception {
        final int time = game.board.roundTime;
        // Checks that the clock is running before winRoundByClock cuts it to 1 with player one
        // ahead on life.
        waitFor("the clock counts down", () -> game.board.roundTime < time);
        winRoundByClock(true);
        assertEquals(1, game.board.p1Wins);
        assertTrue(game.board.p1WonLastRound);
        assertEquals(2, game.board.roundNumber);
        // After round 1, the right soft key on the result screen moves to select state 2. The next
        // round then starts with the clock at 60 and both lives at 69.
        press(RIGHT_SOFT);
        assertEquals(2, game.selectScreen.state);
        waitForFight();
        assertEquals(60, game.board.roundTime);
        assertEquals(69, game.board.playerOne.life);
        assertEquals(69, playerTwo().life);
    }

    @Test
    public void test07OptionsHoldTheFightUntilContinueThenQuit() throws Exception {
        // The right soft key opens the options (sceneMode 2). Two snapshots 800 ms apart must
        // match, which shows that no frame, position or counter moved.
        press(RIGHT_SOFT);
        assertEquals(2, game.sceneMode);
        assertTrue(game.optionsMenu.active);
        String held = fightSnapshot();
        Thread.sleep(800);
        assertEquals("the fight is held", held, fightSnapshot());

        // Item 1 opens the music submenu on the current setting, off; its first item turns it on.
        press(DOWN, FIRE, UP, FIRE);
        assertTrue(game.musicOn);
        assertEquals(Player.STARTED, game.bgmPlayer.getState());
        assertTrue(game.optionsMenu.active);

        // UP then FIRE picks Continue, back to sceneMode 1. The test then waits for a snapshot to
        // change instead of sleeping a set time.
        press(UP, FIRE);
        assertEquals(1, game.sceneMode);
        assertFalse(game.optionsMenu.active);
        waitFor("the fight goes on", () -> !held.equals(fightSnapshot()));

        // From the options again, DOWN, DOWN, FIRE quits to the menu (state 3), with the cursor
        // back on item 0.
        press(RIGHT_SOFT, DOWN, DOWN, FIRE);
        assertEquals(3, game.state);
        assertTrue(game.mainMenu.visible);
        assertEquals(0, game.mainMenu.selectedItem);
    }

    private static String fightSnapshot() throws Exception {
        final Enemy one = game.board.playerOne;
        final Enemy two = playerTwo();
        final String[] snapshot = new String[1];
        // All eight fields are read in one event-thread call so they come from the same moment.
        // The one-element array carries the string out of the lambda.
        onEventThread(() -> snapshot[0] = one.frame + "," + one.posX + "," + one.waitTicks + "," + one.tick + ";"
                + two.frame + "," + two.posX + "," + two.waitTicks + "," + two.tick);
        return snapshot[0];
    }
}
