package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The public tables are constant animation and hit data indexed by fighter type (0 to 5) or by
 * row; the instance fields hold one match's state and are reset in pieces by resetRound,
 * startBattle and resetEffects.
 */
public final class BattleScene {

    /**
     * The scene whose keyState, phase, sceneMode, gameMode, stageNumber and selectScreen this
     * class reads and writes; phase and finished are how a finished move hands control back, and
     * sceneMode 3 is how a round ends.
     */
    private GameScene host = null;
    /**
     * Each entry holds four values, the same shape as impactFrames, which addPart takes with an
     * image.
     */
    public static final short[][] stanceBoxes = {{0, 0, 22, 21}, {22, 0, 19, 21}, {41, 0, 22, 21}, {63, 0, 31, 21}, {95, 0, 33, 23}, {0, 22, 34, 21}, {34, 22, 24, 21}, {59, 22, 26, 21}, {86, 23, 34, 31}, {0, 44, 80, 24}, {0, 69, 80, 31}, {81, 55, 41, 34}, {0, 102, 31, 27}, {32, 101, 25, 28}, {58, 102, 31, 27}, {90, 101, 24, 27}, {115, 101, 13, 22}, {0, 130, 28, 27}, {29, 130, 23, 23}, {53, 130, 30, 21}, {84, 129, 17, 25}, {102, 129, 21, 21}, {0, 158, 20, 15}, {21, 157, 22, 17}, {44, 155, 77, 13}};
    /**
     * Four values per entry, laid out like stanceBoxes and impactFrames.
     */
    public static final short[][] moveBoxes = {{0, 0, 27, 25}, {28, 0, 32, 11}, {28, 11, 38, 16}, {72, 0, 53, 30}, {0, 30, 30, 56}, {31, 30, 19, 56}, {51, 30, 25, 55}, {77, 34, 45, 27}, {77, 66, 57, 41}, {0, 87, 76, 15}};
    /**
     * Row k lists 1-based part numbers and ends in 0, the stop value drawScene's loop over
     * animFrames rows uses. Row k of moveOffsets holds three values per part, so {5, 17, 26, 0},
     * with three parts, pairs with the nine values of moveOffsets[4].
     */
    public static final byte[][] comboSeqs = {{1, 13, 0}, {2, 14, 0}, {3, 15, 0}, {4, 16, 0}, {5, 17, 26, 0}, {6, 18, 0}, {7, 19, 35, 0}, {7, 19, 34, 0}, {8, 20, 0}, {9, 23, 0}, {11, 22, 0}, {10, 21, 0}, {12, 24, 33, 0}, {12, 24, 0}, {12, 24, 27, 0}, {12, 24, 29, 0}, {12, 24, 28, 0}, {12, 24, 30, 31, 0}, {9, 23, 32, 0}, {32, 0}, {25, 0}};
    /**
     * Values come in triples per part, read the way drawScene and tryHit read animOffsets: x when
     * facing right, x when facing left, then y. Row lengths are 3, 6, 9 or 12, one triple per part
     * of the comboSeqs row with the same index.
     */
    public static final byte[][] moveOffsets = {{0, 0, 0, -10, 0, 21}, {3, 0, 0, -12, 7, 21}, {1, -1, 0, -11, 1, 21}, {0, -9, 0, -2, 9, 21}, {3, -14, 3, 6, 13, 23, 24, -18, 17}, {-7, -5, 1, -1, 7, 21}, {-6, 4, 4, 3, -2, 21, 24, -76, 1}, {-6, 4, 4, 3, -2, 21, 24, -57, -12}, {-18, 14, 7, 8, -12, 21}, {-2, -11, 2, 2, 13, 31}, {-23, -35, -4, 22, 37, 31}, {-8, -51, -1, 11, 52, 24}, {-13, -7, -3, 14, 6, 34, 30, -39, -3}, {-13, -7, -3, 14, 6, 34}, {-13, -7, -3, 14, 6, 34, 33, -24, 14}, {-13, -7, -3, 14, 6, 34, 31, -52, 1}, {-13, -7, -3, 14, 6, 34, 31, -33, 9}, {-13, -7, -3, 14, 6, 34, 33, -22, -6, 64, -42, -6}, {-2, -12, 2, 2, 14, 31, 29, -21, -9}, {-2, 0, -6}, {-40, -15, 35}};
    /**
     * Four values per entry, like stanceBoxes.
     */
    public static final short[][] projectileBoxes = {{0, 0, 30, 46}, {32, 0, 30, 46}, {76, 0, 25, 53}, {0, 47, 24, 45}, {25, 47, 51, 37}, {77, 54, 37, 48}, {0, 93, 38, 44}, {40, 84, 19, 44}, {60, 103, 47, 37}, {0, 138, 54, 67}, {55, 141, 58, 43}, {0, 205, 64, 11}, {64, 185, 20, 15}, {64, 201, 20, 15}, {85, 187, 20, 29}};
    /**
     * Part lists ending in 0, paired by index with frameOffsets: {6, 15, 0} has two parts and
     * frameOffsets[5] has six values.
     */
    public static final byte[][] frameSeqs = {{1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 15, 0}, {7, 0}, {8, 0}, {9, 0}, {10, 0}, {11, 0}, {12, 0}, {13, 0}, {14, 0}};
    /**
     * Right-facing x, left-facing x and y for each part of the frameSeqs row with the same index.
     */
    public static final byte[][] frameOffsets = {{-8, 0, -7}, {-7, -1, -9}, {-3, 0, -12}, {-2, 0, -4}, {-8, -20, 3}, {-7, -9, -2, 30, -9, 0}, {-8, -7, -3}, {1, 2, -3}, {-11, -14, 2}, {-32, 0, -19}, {-10, -25, -2}, {-26, -17, 37}, {0, 0, 0}, {0, 0, 0}};
    /**
     * Read as 16 x,y pairs added to posX and posY in state 6 of type 1's special 2, which spawns
     * one projectile per pair, so one burst can take 16 of the 20 slots.
     */
    private static final short[] spawnOffsets = {-11, 19, -7, -21, 54, -31, 41, -11, -30, 0, -8, -3, 7, 9, 24, 7, 64, -25, -48, -4, -27, -5, 35, -17, 0, 12, 19, 25, 50, 23, 61, 3};
    /**
     * Four values per entry, like stanceBoxes.
     */
    public static final short[][] specialBoxes = {{0, 0, 41, 58}, {42, 0, 40, 59}, {83, 0, 41, 59}, {127, 0, 61, 41}, {125, 41, 71, 21}, {0, 59, 48, 32}, {48, 59, 33, 59}, {82, 62, 62, 34}, {149, 62, 30, 57}, {0, 91, 42, 55}, {44, 121, 43, 57}, {88, 97, 34, 67}, {139, 119, 57, 60}, {97, 166, 40, 10}};
    /**
     * Four values per entry, like stanceBoxes.
     */
    public static final short[][] blockBoxes = {{0, 0, 56, 68}, {56, 0, 37, 16}, {94, 0, 42, 47}, {56, 17, 31, 55}, {94, 48, 20, 24}};
    /**
     * Part lists ending in 0, paired by index with walkSeqs: {4, 17, 0} pairs with the six values
     * of walkSeqs[3].
     */
    public static final byte[][] idleSeqs = {{1, 0}, {2, 0}, {3, 0}, {4, 17, 0}, {5, 0}, {6, 15, 0}, {7, 0}, {8, 0}, {9, 0}, {10, 14, 0}, {11, 0}, {12, 18, 0}, {12, 19, 0}, {13, 0}, {16, 0}};
    /**
     * Right-facing x, left-facing x and y for each part of the idleSeqs row with the same index.
     */
    public static final byte[][] walkSeqs = {{-13, -6, -10}, {-13, -5, -11}, {-13, -6, -11}, {0, -39, 7, 33, -12, -22}, {-32, -17, 27}, {-1, -25, 16, 7, -16, -31}, {2, -9, -12}, {-11, -29, -12}, {-3, -5, -9}, {-15, -5, -7, 15, -13, 10}, {-17, -4, -9}, {-2, -10, -19, 19, -16, 0}, {-2, -10, -19, 19, -5, 0}, {-22, -13, -12}, {0, 0, 6}};
    /**
     * Four values per entry, like stanceBoxes.
     */
    public static final short[][] crouchBoxes = {{0, 0, 39, 48}, {41, 0, 40, 48}, {84, 0, 37, 50}, {0, 49, 59, 27}, {60, 51, 60, 42}, {0, 76, 47, 31}, {0, 107, 43, 51}, {44, 107, 38, 47}, {81, 94, 34, 44}, {0, 159, 86, 19}, {87, 138, 34, 24}, {86, 163, 35, 27}, {0, 179, 66, 52}, {67, 190, 45, 25}, {78, 215, 43, 25}, {0, 231, 78, 25}, {0, 257, 54, 25}, {54, 257, 66, 19}};
    /**
     * Four values per entry, like stanceBoxes.
     */
    public static final short[][] jumpBoxes = {{0, 0, 45, 67}, {45, 0, 38, 34}, {83, 0, 38, 34}, {46, 36, 54, 34}};
    /**
     * Part lists ending in 0, paired by index with stunSeqs: {13, 22, 20, 0} has three parts and
     * stunSeqs[11] nine values.
     */
    public static final byte[][] kickSeqs = {{1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 12, 0}, {7, 0}, {8, 0}, {9, 19, 0}, {10, 15, 0}, {13, 21, 0}, {13, 22, 20, 0}, {14, 11, 21, 0}, {16, 17, 0}, {18, 0}, {13, 0}, {13, 22, 0}};
    /**
     * Right-facing x, left-facing x and y for each part of the kickSeqs row with the same index.
     */
    public static final byte[][] stunSeqs = {{-11, -8, 2}, {-11, -10, 2}, {-11, -4, 0}, {-20, -17, 23}, {-20, -17, 7}, {-19, -6, -10, 16, -4, 31}, {-18, -3, -1}, {-13, -3, 3}, {-12, 0, 0, 12, -23, -22}, {-10, -54, 7, -4, 47, 19}, {-21, -23, -4, 45, -17, 16}, {-21, -23, -4, -14, 26, 12, 44, -16, -5}, {-3, -21, 0, -8, 20, 25, 21, -14, -9}, {-28, -28, 0, 12, 12, 25}, {-28, -15, 32}, {-21, -23, -4}, {-21, -23, -4, -14, 26, 12}};
    /**
     * Four values per entry, like stanceBoxes.
     */
    public static final short[][] airBoxes = {{0, 0, 41, 54}, {42, 0, 40, 53}, {83, 0, 72, 62}, {0, 55, 39, 60}, {40, 54, 45, 49}, {86, 62, 66, 49}, {0, 116, 46, 49}, {47, 111, 69, 47}, {116, 112, 55, 43}, {0, 166, 58, 25}, {59, 161, 59, 30}, {119, 158, 48, 21}};
    /**
     * Four values per entry, like stanceBoxes.
     */
    public static final short[][] guardBoxes = {{0, 0, 28, 50}, {29, 0, 9, 48}, {38, 0, 46, 22}, {0, 51, 66, 37}, {67, 23, 8, 64}, {0, 88, 84, 31}};
    /**
     * Part lists ending in 0, paired by index with throwSeqs: {6, 18, 0} pairs with the six values
     * of throwSeqs[5].
     */
    public static final byte[][] runSeqs = {{1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 18, 0}, {7, 0}, {8, 0}, {9, 11, 0}, {10, 0}, {5, 17, 0}, {12, 0}, {13, 0}, {16, 0}, {16, 14, 0}, {16, 15, 0}};
    /**
     * Right-facing x, left-facing x and y for each part of the runSeqs row with the same index.
     */
    public static final byte[][] throwSeqs = {{-12, -7, -6}, {-13, -5, -5}, {-23, -27, -24}, {-8, -9, -12}, {-8, -15, -1}, {-7, -38, -1, -16, -2, -11}, {-21, -3, -1}, {-7, -40, 1}, {-2, -31, 5, 5, -12, 2}, {-24, -12, 23}, {-8, -9, -1, 45, -8, -12}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0, 13, 44, -5}, {0, 0, 0, -13, 33, 7}};
    /**
     * Four values per entry, like stanceBoxes.
     */
    public static final short[][] tiltBoxes = {{0, 0, 46, 49}, {47, 0, 45, 49}, {93, 0, 45, 49}, {0, 50, 35, 53}, {36, 50, 39, 51}, {76, 50, 35, 36}, {0, 104, 55, 46}, {56, 102, 43, 50}, {111, 50, 32, 46}, {0, 151, 66, 16}, {84, 161, 50, 24}, {84, 186, 56, 20}, {0, 168, 84, 49}, {99, 97, 24, 10}, {124, 97, 15, 11}, {100, 109, 26, 22}, {100, 109, 40, 23}};
    /**
     * Part lists ending in 0, paired by index with attackSeqs: {3, 15, 0} pairs with the six
     * values of attackSeqs[3].
     */
    public static final byte[][] hurtSeqs = {{1, 0}, {2, 0}, {3, 0}, {3, 15, 0}, {3, 14, 0}, {4, 0}, {5, 0}, {12, 6, 0}, {11, 6, 0}, {7, 0}, {8, 0}, {9, 17, 0}, {10, 0}, {13, 0}};
    /**
     * Right-facing x, left-facing x and y for each part of the hurtSeqs row with the same index.
     */
    public static final byte[][] attackSeqs = {{-16, -8, -1}, {-16, -7, -1}, {-16, -7, -1}, {-16, -7, -1, 18, 11, 1}, {-16, -7, -1, 14, 6, 2}, {-2, -11, -5}, {-14, -3, -3}, {14, -46, -5, -19, 38, 17}, {11, -39, -9, -16, 31, 21}, {-17, -16, 2}, {-19, -1, -2}, {2, -12, 2, 9, -17, 6}, {-25, -19, 32}, {-18, -44, -1}};
    /**
     * Two frames per fighter type at monsterType * 2: updateKnockdown shows the first while rising
     * and the second while falling, and type 3's grab forces the second on its target. Type 2
     * reads indexes 4 and 5, giving 10 and 4.
     */
    public static final byte[] speedTable = {8, 20, 8, 11, 10, 4, 6, 14, 6, 9, 6, 12};
    /**
     * Rows end in -1, the stop value advanceMove checks in attackFrames; a row such as {10, 1, 11,
     * 9, 12, -1} used there shows five frames in states 0 to 4, and at state 4 the -1 at index 5
     * sends waitTicks to 9.
     */
    public static final byte[][] hitSeqs = {{10, 1, 11, 9, 12, -1}, {10, 1, 5, 7, 5, -1}, {3, 1, 3, 13, 5, -1}, {12, 1, 9, 7, 10, -1}, {8, 1, 7, 6, 5, -1}, {11, 1, 13, 10, 7, -1}};
    /**
     * Six values per fighter type, read by startMove as three pairs at monsterType * 6 + hit * 2:
     * the x shift used only when facing left, then the box width. Type 1's first hit reads indexes
     * 6 and 7, a shift of 0 and a width of 57; the box height is 30.
     */
    public static final byte[] gapTable = {0, 74, 0, 64, -23, 71, 0, 57, -12, 50, -12, 50, -12, 74, -12, 74, -15, 63, -13, 64, 0, 85, -17, 80, -9, 64, 0, 69, -2, 68, -17, 49, 0, 84, 0, 75};
    /**
     * Three values per type at monsterType * 3 for updateStrike's falling hit box: the x shift
     * used when facing left, the y shift and the width, with a height of 20. Type 1 reads 0, 47
     * and 53.
     */
    public static final byte[] stunTable = {-18, 30, 50, 0, 47, 53, 0, 14, 62, -20, 45, 56, 0, 42, 72};
    /**
     * Two frames per type at monsterType * 2: updateStrike shows the first while rising and the
     * second, whose offsets also place the hit box, while falling. Type 1 uses 3 and 9.
     */
    public static final byte[] comboTable = {3, 4, 3, 9, 6, 7, 5, 8, 3, 2};
    /**
     * Six rows, each ending in -1, the same terminator as hitSeqs.
     */
    public static final byte[][] rollSeqs = {{0, 1, -1}, {0, 1, -1}, {1, 2, -1}, {1, 2, -1}, {0, 1, -1}, {0, 1, -1}};
    public static final byte[][] rollTable = {{0, 2, -1}, {0, 1, -1}, {0, 1, -1}, {0, 1, -1}, {0, 1, -1}, {0, 1, -1}};
    /**
     * One frame per fighter type; resetAttack puts a grabbed fighter on knockTable[monsterType],
     * for example 10 for type 2.
     */
    public static final byte[] knockTable = {8, 8, 10, 6, 6, 6};
    /**
     * One guard frame per fighter type, set when guarding starts: tryHit reads it by the
     * defender's monsterType and chooseAiAction by p2Move.
     */
    public static final byte[] airTable = {19, 7, 8, 7, 10, 5};
    /**
     * Created in loadAssets and driven from host.keyState; null until then.
     */
    public Enemy playerOne = null;
    /**
     * Player one's fighter type, 0 to 5: setType takes it, it marks typesUsed, picks the bar icon
     * frame and decides the shadow frame.
     */
    public byte p1Move;
    /**
     * Rounds won by player one; drawScene draws one mark per win.
     */
    public byte p1Wins;
    /**
     * Set by whichever of updateKnockdown or tickRound ends the round, true when player one took
     * it.
     */
    public boolean p1WonLastRound;
    /**
     * Shadow frame for the fighter about to be drawn, 0 or 1; one field serves both fighters, so a
     * value left from one carries over to the other.
     */
    public int depthFlag;
    /**
     * Player two, moved by pendingInputs and the planner in chooseAiAction rather than by keys.
     */
    private Enemy playerTwo = null;
    /**
     * Rounds won by player two; drawScene draws one mark per win.
     */
    public byte p2Wins;
    /**
     * Player two's fighter type, used like p1Move and also to pick the planner's guard frame.
     */
    public byte p2Move;
    /**
     * Walk bits for player two in the same masks as keyState; chooseAiAction sets one,
     * tryPendingAttack reads it, and a hit, grab or special that interrupts a non-mirrored fighter
     * sets it back to 0.
     */
    public int pendingInputs;
    /**
     * 0 charges, 1 calls stun with aiSubMove, 2 starts special aiSubRoll, acted on once
     * isWithinStrikeRange finds player one close enough.
     */
    private byte aiChoice;
    /**
     * 1 means the planner attacks this turn; any other value ends chooseAiAction without a move.
     */
    private byte aiPlan;
    /**
     * Edge-to-edge gap in pixels at or under which isWithinStrikeRange acts; copied from one of
     * the three distances below.
     */
    private short aiRange;
    /**
     * Gap for a charge, 20 after resetRound; the next two are 50 and 60, so stun moves and
     * specials start from further away.
     */
    private short lightDelay;
    private short mediumDelay;
    private short heavyDelay;
    /**
     * One generator shared by every random pick in the planner.
     */
    private Random rng = null;
    /**
     * HUD frame drawn over the life pips and meters.
     */
    private Image barImage = null;
    /**
     * Fighter icons, painted with the fighter type as frame index; also passed to the shared
     * projectile CollisionBox.
     */
    private Sprite barSprite = null;
    /**
     * Meter pips use frame barLevel and every life pip uses frame 3, so a full meter shares the
     * life pip's frame.
     */
    private Sprite bloodSprite = null;
    /**
     * Set by drawMeter before each meter is drawn, 0 to 3.
     */
    private int barLevel;
    /**
     * Two shadow frames chosen by depthFlag.
     */
    private Sprite shadowSprite = null;
    /**
     * Drawn in the timer's place in game mode 3; loadAssets also treats it being non-null as the
     * sign that the rest was loaded.
     */
    private Image limitImage = null;
    /**
     * This and the next eleven arrays form 20 projectile slots indexed together; a slot is live
     * while slotActive is true.
     */
    private boolean[] slotActive = null;
    /**
     * Whether the slot tests collision with its target; updateProjectiles clears it after a
     * knockdown, so a piercing shot hits only once.
     */
    private boolean[] slotMultiHit = null;
    /**
     * Set for shots that pass through on a hit and that end the owner's special when they leave
     * the screen, even without colliding.
     */
    private boolean[] slotLinked = null;
    /**
     * World x, moved 15 per updateProjectiles call.
     */
    private short[] slotX = null;
    /**
     * slotX minus stage.scrollX, refreshed each update and used for drawing, collision and the
     * off-screen test.
     */
    private short[] slotScreenX = null;
    /**
     * Used directly as a screen y in drawing and collision.
     */
    private short[] slotY = null;
    /**
     * Row of the owner's animFrames and animOffsets the shot shows.
     */
    private byte[] slotFrame = null;
    /**
     * Shot width, used to shift a left-facing shot and for the left off-screen test.
     */
    private byte[] slotWidth = null;
    /**
     * Damage before the target's cooldown is subtracted.
     */
    private byte[] slotDamage = null;
    /**
     * Two entries per slot, width then height of the hit box: slot 3 uses indexes 6 and 7.
     */
    private byte[] slotBox = null;
    /**
     * Fighter whose special fired the shot; its attacking and defeated flags are cleared when the
     * shot ends that special.
     */
    private Enemy[] slotOwner = null;
    /**
     * The fighter the shot is tested against, the owner's opponent at spawn.
     */
    private Enemy[] slotTarget = null;
    /**
     * One collision box shared by all slots, re-placed for each slot just before its test.
     */
    private CollisionBox projectile = null;
    private boolean flashing;
    /**
     * Counts drawScene calls while flashing; the flash stops at 2.
     */
    private byte flashFrames;
    /**
     * Direction of the next 4-pixel scrollY step.
     */
    private boolean shakeUp;
    private boolean shaking;
    /**
     * Steps taken in the current shake; the shake stops after the sixth.
     */
    private byte shakeCount;
    /**
     * Scratch screen position for the shadow being drawn.
     */
    private int iconX;
    private int iconY;
    /**
     * Starts at 1 and goes up by one each time a round ends.
     */
    public byte roundNumber;
    /**
     * Marks fighter types already met; findUnusedType scans it and clearTypesUsed resets it.
     */
    public boolean[] typesUsed = null;
    /**
     * Shows roundTime; rebuilt on every loadAssets call.
     */
    public ScoreDisplay timer = null;
    /**
     * Starts at 60 and drops by one per tickRound call.
     */
    public byte roundTime;
    /**
     * First coordinate passed to timer.draw: 82, then 85 once roundTime reaches 9.
     */
    private byte timerY;
    /**
     * Two-cell background whose scrollX and scrollY act as the camera; null after unloadStage or a
     * successful findUnusedType until loadStage runs again.
     */
    public TileLayer stage = null;
    /**
     * Backdrop drawn under the stage only on stage 3.
     */
    private Image arenaImage = null;
    /**
     * Half the screen width; updateCamera keeps centring while half the fighters' span fits within
     * it.
     */
    private static short closeRange;
    private Sprite impactSprite = null;
    /**
     * Three boxes of four values each, added to impactSprite from the second impact sheet.
     */
    private static final short[][] impactFrames = {{0, 0, 7, 7}, {0, 7, 10, 21}, {10, 0, 19, 33}};
    /**
     * Ten impact slots indexed together; impactLife holds the frame at which tickImpacts frees the
     * slot.
     */
    private short[] impactXs = null;
    private short[] impactYs = null;
    private byte[] impactFrame = null;
    private boolean[] impactActive = null;
    private byte[] impactLife = null;
    /**
     * Screen point on a grabbed fighter's front edge, saved when a grab lands and reused for the
     * sparks of later states.
     */
    private short comboX;
    private short comboY;
    /**
     * Argument for stun when aiChoice is 1, 0 to 2.
     */
    private byte aiSubMove;
    /**
     * Special index when aiChoice is 2, limited by player two's meter.
     */
    private int aiSubRoll;

    /**
     * typesUsed has one flag per fighter type, six in all.
     */
    public BattleScene(GameScene scene) {
        this.host = scene;
        this.rng = new Random();
        // Static and read from GameCanvas.screenWidth at construction, so every instance shares
        // the value from the latest construction and a later width change is not seen.
        closeRange = (short) (GameCanvas.screenWidth / 2);
        // Ten impact slots; resetEffects, drawScene, spawnImpact and tickImpacts all loop to a
        // literal 10, so these sizes must change together with them.
        this.impactXs = new short[10];
        this.impactYs = new short[10];
        this.impactFrame = new byte[10];
        this.impactActive = new boolean[10];
        this.impactLife = new byte[10];
        this.typesUsed = new boolean[6];
    }

    public final void loadAssets() {
        // Rebuilt on every call; the block below runs only while limitImage is null, so later
        // calls keep both fighters, their loaded state and all slot arrays.
        this.timer = new ScoreDisplay();
        if (this.limitImage == null) {
            this.limitImage = ImageLoader.loadImage("/other/limit.png");
            // Impacts combine two sheets: the first is cut with arguments 3 and 1, and addPart
            // adds the three impactFrames boxes from the second. spawnImpact starts normal hits at
            // frame 0 and guarded hits at frame 3, each running three frames.
            Image impactA = ImageLoader.loadImage("/other/impacta.png");
            this.impactSprite = new Sprite(impactA, 3, 1);
            // Each image is released by path right after its Sprite is built from it, the same
            // pattern for every sheet below.
            ImageLoader.releaseImage("/other/impacta.png");
            Image impactB = ImageLoader.loadImage("/other/impactb.png");
            this.impactSprite.addPart(impactB, impactFrames);
            ImageLoader.releaseImage("/other/impactb.png");
            this.barImage = ImageLoader.loadImage("/other/bar.png");
            Image barHead = ImageLoader.loadImage("/other/barhead.png");
            this.barSprite = new Sprite(barHead, 3, 2);
            ImageLoader.releaseImage("/other/barhead.png");
            Image blood = ImageLoader.loadImage("/other/blood.png");
            this.bloodSprite = new Sprite(blood, 4, 1);
            ImageLoader.releaseImage("/other/blood.png");
            Image shadow = ImageLoader.loadImage("/other/shadow.png");
            this.shadowSprite = new Sprite(shadow, 1, 2);
            ImageLoader.releaseImage("/other/shadow.png");
            // Both fighters are created here and nowhere else, which is why resetRound and
            // startBattle must follow loadAssets.
            this.playerOne = new Enemy(this.host, true);
            this.playerTwo = new Enemy(this.host, false);
            // Twenty projectile slots; slotBox holds two values per slot, hence 40.
            this.slotActive = new boolean[20];
            this.slotMultiHit = new boolean[20];
            this.slotLinked = new boolean[20];
            this.slotX = new short[20];
            this.slotScreenX = new short[20];
            this.slotY = new short[20];
            this.slotFrame = new byte[20];
            this.slotWidth = new byte[20];
            this.slotDamage = new byte[20];
            this.slotBox = new byte[40];
            this.slotOwner = new Enemy[20];
            this.slotTarget = new Enemy[20];
            this.projectile = new CollisionBox(this.barSprite);
        }
    }

    /**
     * Prepares a match: sets fighter types, loading player one only if its sprites are not yet
     * loaded, and marks both types in typesUsed. It also empties both meters and resets wins and
     * the round count.
     */
    public final void resetRound() {
        if (this.playerOne.sprites == null) {
            this.playerOne.setType(this.p1Move);
        }
        this.playerTwo.setType(this.p2Move);
        this.typesUsed[this.p1Move] = true;
        this.typesUsed[this.p2Move] = true;
        this.playerOne.meter = 0;
        this.playerTwo.meter = 0;
        // Game mode 3 gives player two a cooldown of 15, which is subtracted from each hit's
        // damage taken: a 20-damage grab then removes 5 life.
        if (this.host.gameMode == 3) {
            this.playerTwo.cooldown = 15;
        }
        // Distances in pixels that isWithinStrikeRange compares with the gap between the fighters,
        // for choices 0, 1 and 2.
        this.lightDelay = 20;
        this.mediumDelay = 50;
        this.heavyDelay = 60;
        this.p1Wins = 0;
        this.p2Wins = 0;
        this.p1WonLastRound = false;
        this.roundNumber = 1;
    }

    public final void loadStage() {
        // Both cells of the 2-by-1 layer get tile 1, so the stage image repeats once across its
        // width; the image path carries the stage number.
        this.stage = new TileLayer(new Sprite(ImageLoader.loadImage("/other/b_" + this.host.stageNumber + ".png"), 1, 1), 2, 1);
        ImageLoader.releaseImage("/other/b_" + this.host.stageNumber + ".png");
        this.stage.setTile(0, 0, 1);
        this.stage.setTile(1, 0, 1);
        // Stage 3 also gets a backdrop that drawScene paints under the layer and unloadStage
        // releases.
        if (this.host.stageNumber == 3) {
            this.arenaImage = ImageLoader.loadImage("/other/b_3a.png");
        }
    }

    public final void unloadStage() {
        // Drops the layer and the stage 3 backdrop and calls release on both fighters; loadStage
        // must run again before drawScene or startBattle.
        this.stage = null;
        if (this.host.stageNumber == 3) {
            ImageLoader.releaseImage("/other/b_3a.png");
            this.arenaImage = null;
        }
        this.playerOne.release();
        this.playerTwo.release();
    }

    public final void clearTypesUsed() {
        // Lets findUnusedType start over from type 0.
        for (int i = 0; i < this.typesUsed.length; i++) {
            this.typesUsed[i] = false;
        }
    }

    public final void resetEffects() {
        // Stops flash and shake and frees all ten impacts; with shakeUp false the next shake
        // begins with a -4 step.
        this.flashing = false;
        this.shaking = false;
        this.shakeUp = false;
        this.shakeCount = 0;
        for (int i = 0; i < 10; i++) {
            this.impactActive[i] = false;
        }
    }

    public final void startBattle() {
        // Puts both fighters back to their starting state, then clears the planner's walk bits,
        // the timer and all projectile slots before the first tick.
        this.playerOne.reset();
        this.playerTwo.reset();
        this.pendingInputs = 0;
        // chooseAiAction plans only while player two is active and finished, so this lets it plan
        // on its first call.
        this.playerTwo.finished = true;
        this.roundTime = 60;
        // tickRound moves timerY to 85 at 9, so each round puts it back at 82.
        this.timerY = 82;
        this.timer.setValue(this.roundTime);
        for (int i = 0; i < this.slotActive.length; i++) {
            this.slotActive[i] = false;
        }
        // Frames the fighters at their new positions; the stage must already be loaded.
        updateCamera(this.playerOne, this.playerTwo);
    }

    /**
     * Returns the first fighter type not marked in typesUsed, or -1 once all six are. Finding one
     * also releases player two and drops the stage.
     */
    public final int findUnusedType() {
        for (int i = 0; i < this.typesUsed.length; i++) {
            if (!this.typesUsed[i]) {
                this.playerTwo.release();
                this.stage = null;
                return i;
            }
        }
        return -1;
    }

    /**
     * Draw order is backdrop, stage, flash, shadows, fighters, sparks, one impact, life pips,
     * meters, bar, projectiles, win marks, then timer or limit image, and each layer covers the
     * ones before it.
     */
    public final void drawScene(Graphics g, int i) {
        // The shake moves scrollY before anything is drawn, so the stage, shadows and fighters
        // shake together.
        updateShake();
        if (this.host.stageNumber == 3) {
            g.drawImage(this.arenaImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (this.host.stageNumber == 3) {
            // Stage 3 shifts the vertical scroll by screenHeight minus stageHeight for drawing
            // only: with a screen of 208 and a stage of 160, 48 is taken off scrollY.
            this.stage.draw(g, this.stage.scrollX, this.stage.scrollY - (GameCanvas.screenHeight - this.stage.stageHeight));
        } else {
            this.stage.draw(g, this.stage.scrollX, this.stage.scrollY);
        }
        // The fill comes after the stage and before the fighters, so it blanks the background
        // only; flashFrames counts two drawScene calls before it stops.
        if (this.flashing) {
            g.setColor(16777215);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.flashFrames = (byte) (this.flashFrames + 1);
            if (this.flashFrames >= 2) {
                this.flashing = false;
            }
        }
        // shadow size depends on the character; other values keep the previous one
        if (this.p1Move != 0 && this.p1Move != 1 && this.p1Move != 5) {
            if (this.p1Move == 2 || this.p1Move == 3 || this.p1Move == 4) {
                this.depthFlag = 1;
            }
        } else {
            this.depthFlag = 0;
        }
        drawShadow(g, this.playerOne, this.depthFlag);
        if (this.p2Move != 0 && this.p2Move != 1 && this.p2Move != 5) {
            if (this.p2Move == 2 || this.p2Move == 3 || this.p2Move == 4) {
                this.depthFlag = 1;
            }
        } else {
            this.depthFlag = 0;
        }
        drawShadow(g, this.playerTwo, this.depthFlag);
        // Player two is drawn first, so player one is on top where they overlap.
        this.playerTwo.draw(g, this.stage.scrollX, this.stage.scrollY);
        this.playerOne.draw(g, this.stage.scrollX, this.stage.scrollY);
        // Tried in both directions, since either fighter may be type 5.
        drawSpark(g, this.playerOne, this.playerTwo);
        drawSpark(g, this.playerTwo, this.playerOne);
        // The break draws only the lowest-numbered active impact each frame; the others keep aging
        // in tickImpacts without being shown.
        for (int j = 0; j < 10; j++) {
            if (this.impactActive[j]) {
                this.impactSprite.paintFrame(g, this.impactFrame[j], this.impactXs[j], this.impactYs[j]);
                break;
            }
        }
        // This colour also applies to the win marks drawn with drawString further down.
        g.setColor(16711680);
        // One pip per 7 life, up to 9: 69 life lights all 9 and 20 life lights 2, since 20 / 7 is
        // 2. Pips run rightward from x 23 in steps of 6.
        for (int i2 = 0; i2 < 9; i2++) {
            if (this.playerOne.life / 7 > i2) {
                this.bloodSprite.paintFrame(g, 3, 23 + (i2 * 6), 11);
            }
        }
        // Life 1 to 6 divides to 0 pips, so one pip is forced on to keep a fighter still standing
        // from showing an empty bar.
        if (this.playerOne.life > 0 && this.playerOne.life <= 6) {
            this.bloodSprite.paintFrame(g, 3, 23, 11);
        }
        drawMeter(g, this.playerOne);
        drawMeter(g, this.playerTwo);
        // Sets the font used by the win marks below.
        g.setFont(this.host.smallFont);
        // Player two's pips mirror player one's from the right: pip i sits at screenWidth - 29 - 6
        // * i, which is 147 for the first pip on a 176-wide screen.
        for (int i3 = 0; i3 < 9; i3++) {
            if (this.playerTwo.life / 7 > i3) {
                this.bloodSprite.paintFrame(g, 3, GameCanvas.screenWidth - 23 - 6 - (6 * i3), 11);
            }
        }
        if (this.playerTwo.life > 0 && this.playerTwo.life <= 6) {
            this.bloodSprite.paintFrame(g, 3, GameCanvas.screenWidth - 23 - 6, 11);
        }
        // The bar frame is drawn after the pips and meters, so it lies over them.
        g.drawImage(this.barImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Icon frame is the fighter type; player two's icon sits 18 pixels in from the right edge.
        this.barSprite.paintFrame(g, this.p1Move, 3, 2);
        this.barSprite.paintFrame(g, this.p2Move, (GameCanvas.screenWidth - 15) - 3, 2);
        // Projectiles are drawn from their owner's animation: attackIds is a 0-terminated list of
        // 1-based parts, hence the - 1, and currentOffsets gives three values per part.
        for (int i4 = 0; i4 < this.slotActive.length; i4++) {
            if (this.slotActive[i4]) {
                byte[] attackIds = this.slotOwner[i4].animFrames[this.slotFrame[i4]];
                byte[] currentOffsets = this.slotOwner[i4].animOffsets[this.slotFrame[i4]];
                // slotScreenX was refreshed in the last updateProjectiles call, so the drawing
                // follows that call's camera.
                int drawX = this.slotScreenX[i4];
                int drawY = this.slotY[i4];
                // x and y accumulate across parts: each part after the first adds its own x
                // (column 0 facing right, column 1 facing left) plus both the row's first y and
                // its own y. With a first y of -7 and a second-part y of 3, part 0 lands at slotY
                // - 7 and part 1 at slotY - 11.
                for (byte b = 0; attackIds[b] != 0; b = (byte) (b + 1)) {
                    if (this.slotOwner[i4].facingRight) {
                        if (b > 0) {
                            drawX += currentOffsets[b * 3];
                            drawY += currentOffsets[2] + currentOffsets[(b * 3) + 2];
                        } else {
                            drawY += currentOffsets[2];
                        }
                        // Right-facing owners draw their parts mirrored, left-facing ones plain.
                        this.slotOwner[i4].sprites.drawMirrored(g, attackIds[b] - 1, drawX, drawY);
                    } else {
                        if (b > 0) {
                            drawX += currentOffsets[(b * 3) + 1];
                            drawY += currentOffsets[2] + currentOffsets[(b * 3) + 2];
                        } else {
                            drawY += currentOffsets[2];
                        }
                        this.slotOwner[i4].sprites.paintFrame(g, attackIds[b] - 1, drawX, drawY);
                    }
                }
            }
        }
        // One mark per win, player one's running left from x 31 and player two's running right
        // from x 140, 10 pixels apart.
        for (int i5 = 0; i5 < this.p1Wins; i5++) {
            g.drawString("v", 31 - (i5 * 10), -7, Graphics.LEFT | Graphics.TOP);
        }
        for (int i6 = 0; i6 < this.p2Wins; i6++) {
            g.drawString("v", 140 + (i6 * 10), -7, Graphics.LEFT | Graphics.TOP);
        }
        // In game mode 3 the round has no timer, and limitImage is shown in its place.
        if (this.host.gameMode != 3) {
            // The return keeps limitImage from being drawn outside game mode 3.
            this.timer.draw(g, this.timerY, 11);
            return;
        }
        g.drawImage(this.limitImage, 82, 12, Graphics.LEFT | Graphics.TOP);
    }

    private final void drawMeter(Graphics g, Enemy e) {
        // barLevel is also the pip frame. The bands match the special costs, so the level counts
        // how many specials the fighter can afford: meter 40 gives level 2 and 8 pips (40 / 5).
        if (e.meter < 25) {
            this.barLevel = 0;
        } else if (e.meter >= 25 && e.meter < 35) {
            this.barLevel = 1;
        } else if (e.meter >= 35 && e.meter < 46) {
            this.barLevel = 2;
        } else if (e.meter >= 46) {
            this.barLevel = 3;
        }
        // A mirrored fighter's meter grows rightward from x 9; the other's grows leftward from
        // screenWidth - 15.
        if (e.mirrored) {
            int i = 0;
            while (i < 9) {
                if (e.meter / 5 > i) {
                    this.bloodSprite.paintFrame(g, this.barLevel, 9 + (i * 6), 19);
                }
                i++;
            }
            // Only a full meter of 46 reaches level 3. 46 / 5 lights pips 0 to 8 and these two
            // extra pips make 11, so a full bar is visibly longer than a meter of 45, which shows
            // 9.
            if (this.barLevel == 3) {
                for (int i2 = 9; i2 < 11; i2++) {
                    this.bloodSprite.paintFrame(g, this.barLevel, 9 + (i2 * 6), 19);
                }
                return;
            }
            return;
        }
        for (int i3 = 0; i3 < 9; i3++) {
            if (e.meter / 5 > i3) {
                this.bloodSprite.paintFrame(g, this.barLevel, (GameCanvas.screenWidth - 9) - (6 * 1) - (6 * i3), 19);
            }
        }
        if (this.barLevel == 3) {
            for (int i4 = 9; i4 < 11; i4++) {
                this.bloodSprite.paintFrame(g, this.barLevel, (GameCanvas.screenWidth - 9) - (6 * 1) - (6 * i4), 19);
            }
        }
    }

    private static void drawSpark(Graphics g, Enemy e, Enemy e2) {
        // While a type 5 fighter holds the other in its special 1, which clears ready on the held
        // fighter, frame 17 of the holder's sprites is drawn at the held fighter's last collision
        // offset. Type 0's grab also clears ready, but only a type 5 holder draws this.
        if (e.monsterType == 5 && !e2.ready) {
            e.sprites.drawMirrored(g, 17, e2.creature.offsetX, e2.creature.offsetY);
        }
    }

    private final void drawShadow(Graphics g, Enemy e, int i) {
        // Uses groundY rather than posY, so the shadow stays on the floor while the fighter is in
        // the air; it is placed 10 pixels left of posX and 5 above the bottom of the creature box.
        this.iconX = (e.posX - this.stage.scrollX) - 10;
        this.iconY = ((e.groundY - this.stage.scrollY) + e.creature.height) - 5;
        this.shadowSprite.paintFrame(g, i, this.iconX, this.iconY);
    }

    /**
     * Reads player one's key bits each tick. Left and right are tested separately, so both can
     * apply in one tick. Pressing away from the facing sets surging, which tryHit turns into a
     * guard. Walking is skipped while attacking or guarding.
     */
    public final void handleP1Input() {
        // A snapshot: clearing host.keyState below does not stop the later checks in this call,
        // which still test keys.
        int keys = this.host.keyState;
        // This mask moves left; holding it while facing right means holding away.
        if ((keys & 0x400004) != 0) {
            if (this.playerOne.facingRight) {
                this.playerOne.surging = true;
            }
            // The camera is updated before the push, so an opponent shoved by pushOpponent is not
            // reframed until the next updateCamera.
            if (!this.playerOne.attacking && !this.playerOne.guarding) {
                moveFighter(this.playerOne, this.playerTwo, 0, this.playerOne.stepSize, true);
                updateCamera(this.playerOne, this.playerTwo);
                pushOpponent(this.playerOne, this.playerTwo);
            }
        }
        // Tested after left without an else, so holding both moves left then right in one tick.
        if ((keys & 0x1000020) != 0) {
            if (!this.playerOne.facingRight) {
                this.playerOne.surging = true;
            }
            if (!this.playerOne.attacking && !this.playerOne.guarding) {
                moveFighter(this.playerOne, this.playerTwo, 1, this.playerOne.stepSize, true);
                updateCamera(this.playerOne, this.playerTwo);
                pushOpponent(this.playerOne, this.playerTwo);
            }
        }
        // A guard is dropped and host.keyState cleared before charging, so the direction bits
        // behind the guard are gone before the next read.
        if ((keys & 0x800100) != 0) {
            if (this.playerOne.guarding) {
                this.playerOne.walking = false;
                this.playerOne.surging = false;
                this.playerOne.guarding = false;
                this.host.keyState = 0;
            }
            this.playerOne.startCharge();
            this.host.switchTo(null, 8);
        }
        // The three stun variants (1, 2 and 0) share one rule: not while attacking and never for
        // type 5; each sets host.phase to 2.
        if ((keys & 0x80000) != 0 && !this.playerOne.attacking && this.playerOne.monsterType != 5) {
            this.playerOne.stun(1);
            this.host.phase = 2;
        }
        if ((keys & 0x200000) != 0 && !this.playerOne.attacking && this.playerOne.monsterType != 5) {
            this.playerOne.stun(2);
            this.host.phase = 2;
        }
        if ((keys & 0x100002) != 0 && !this.playerOne.attacking && this.playerOne.monsterType != 5) {
            this.playerOne.stun(0);
            this.host.phase = 2;
        }
        // Each special needs its full cost in meter. Once one starts, attacking is set, so a
        // second special key in the same tick is refused: meter 50 with the second and third keys
        // held starts only special 1 and leaves 15.
        if ((keys & 0x2000000) != 0 && this.playerOne.meter >= 25 && !this.playerOne.attacking) {
            triggerSpecial(this.playerOne, 0);
        }
        if ((keys & 0x4000000) != 0 && this.playerOne.meter >= 35 && !this.playerOne.attacking) {
            triggerSpecial(this.playerOne, 1);
        }
        if ((keys & 0x8000000) != 0 && this.playerOne.meter >= 46 && !this.playerOne.attacking) {
            triggerSpecial(this.playerOne, 2);
        }
    }

    private static void clampLife(Enemy e) {
        // Keeps life in 0 to 69; 69 / 7 is 9, the number of pips drawScene shows.
        if (e.life < 0) {
            e.life = 0;
        } else if (e.life > 69) {
            e.life = 69;
        }
    }

    /**
     * Spends the meter cost of special i (25, 35 or 46) and starts it. Callers check the meter
     * first, so 50 minus 46 leaves 4. Some types also set partHealth[i] to 70, which picks the
     * updateSpecials argument that drives the move. A mirrored fighter gets host.phase 2. The other
     * is marked unfinished and its queued walk inputs are dropped.
     */
    private final void triggerSpecial(Enemy e, int i) {
        switch (i) {
            case 0:
                e.meter -= 25;
                break;
            case 1:
                e.meter -= 35;
                // Types 1 and 3 start special 1 on the 70 key; a grab that lands later re-keys it
                // to 200, and the next trigger puts it back to 70.
                if (e.monsterType == 1 || e.monsterType == 3) {
                    e.partHealth[1] = 70;
                }
                break;
            case 2:
                e.meter -= 46;
                // Types 1, 3 and 5 start special 2 on the 70 key; other types keep partHealth[2]
                // as it is.
                if (e.monsterType == 1 || e.monsterType == 3 || e.monsterType == 5) {
                    e.partHealth[2] = 70;
                }
                break;
            default:
                break;
        }
        // attacking plus defeated is the pair updateSpecial requires; flipped starts false so type
        // 0's grab only holds after its own hit, and waitTicks and tick put each machine at its
        // first state.
        e.attacking = true;
        e.defeated = true;
        e.flipped = false;
        e.direction = (byte) i;
        e.waitTicks = 0;
        e.tick = 0;
        // A mirrored fighter returns here, so finished and pendingInputs are left as they are for
        // it.
        if (e.mirrored) {
            this.host.phase = 2;
            return;
        }
        e.finished = false;
        this.pendingInputs = 0;
    }

    /**
     * Same walking as handleP1Input, but only while sceneMode is 1 and host.phase is 1, and left
     * takes priority over right.
     */
    public final void handleP1Walk() {
        if (this.host.sceneMode == 1 && this.host.phase == 1) {
            int keyState = this.host.keyState;
            if ((keyState & 0x400004) != 0) {
                if (this.playerOne.facingRight) {
                    this.playerOne.surging = true;
                }
                if (!this.playerOne.attacking && !this.playerOne.guarding) {
                    moveFighter(this.playerOne, this.playerTwo, 0, this.playerOne.stepSize, true);
                    updateCamera(this.playerOne, this.playerTwo);
                    pushOpponent(this.playerOne, this.playerTwo);
                }
            } else if ((keyState & 0x1000020) != 0) {
                if (!this.playerOne.facingRight) {
                    this.playerOne.surging = true;
                }
                if (!this.playerOne.attacking && !this.playerOne.guarding) {
                    moveFighter(this.playerOne, this.playerTwo, 1, this.playerOne.stepSize, true);
                    updateCamera(this.playerOne, this.playerTwo);
                    pushOpponent(this.playerOne, this.playerTwo);
                }
            }
        }
    }

    /**
     * Shoves e2 by e's stepSize when e walks into it; a knocked-down (triggered) e2 is not pushed.
     * With widths 40, e at 100 and e2 at 130 overlap because 30 is within 40, so e2 moves right,
     * and its walking is set false since the move is not its own.
     */
    private void pushOpponent(Enemy e, Enemy e2) {
        if (!e2.triggered) {
            if (e.posX >= e2.posX || e2.posX - e.posX > e.creature.width) {
                if (e.posX > e2.posX && e.posX - e2.posX <= e2.creature.width) {
                    moveFighter(e2, e, 0, e.stepSize, false);
                }
            } else {
                moveFighter(e2, e, 1, e.stepSize, false);
            }
        }
    }

    /**
     * Moves e left (i 0) or right (i 1) by i2, sets walking from z, keeps e on the stage and
     * rechecks facing. A right-facing fighter stays between 0 and stageWidth minus both widths,
     * leaving room for the opponent on its right. A left-facing one stays between the opponent's
     * width and stageWidth minus its own. With stageWidth 240 and both widths 40, the ranges are 0
     * to 160 and 40 to 200. An i2 of 0 only re-applies the limits.
     */
    private void moveFighter(Enemy e, Enemy e2, int i, int i2, boolean z) {
        // walking follows z even when i2 is 0, so the zero-step calls that only re-apply limits
        // also clear the walk flag.
        e.walking = z;
        switch (i) {
            case 0:
                e.posX -= i2;
                break;
            case 1:
                e.posX += i2;
                break;
        }
        if (e.facingRight) {
            if (e.posX < 0) {
                e.posX = 0;
            } else if (e.posX > this.stage.stageWidth - e2.creature.width - e.creature.width) {
                e.posX = (this.stage.stageWidth - e2.creature.width) - e.creature.width;
            }
        } else if (e.posX > this.stage.stageWidth - e.creature.width) {
            e.posX = this.stage.stageWidth - e.creature.width;
        } else if (e.posX < e2.creature.width) {
            e.posX = e2.creature.width;
        }
        // Facing is checked after the clamp, so a turn uses the final position.
        flipFacing(e, e2);
    }

    /**
     * Frames both fighters: dist is half the span from the left fighter's posX to the right
     * fighter's far edge, and sum is its midpoint. With e facing right at 50, e2 at 150 and widths
     * 40, dist is (190 - 50) / 2 = 70 and sum 120; on a 176-wide screen scrollX becomes 120 - 88 =
     * 32 before the stage clamp.
     */
    private final void updateCamera(Enemy e, Enemy e2) {
        int sum = 0;
        int dist = 0;
        if (e.facingRight) {
            dist = ((e2.posX + e2.creature.width) - e.posX) / 2;
            sum = dist + e.posX;
        } else {
            dist = ((e.posX + e.creature.width) - e2.posX) / 2;
            sum = dist + e2.posX;
        }
        if (dist <= closeRange) {
            this.stage.scrollX = sum - (GameCanvas.screenWidth / 2);
            if (this.stage.scrollX < 0) {
                this.stage.scrollX = 0;
            } else if (this.stage.scrollX > this.stage.stageWidth - GameCanvas.screenWidth) {
                this.stage.scrollX = this.stage.stageWidth - GameCanvas.screenWidth;
            }
        } else if (e.facingRight) {
            e.posX = this.stage.scrollX;
        } else {
            e.posX = (this.stage.scrollX + GameCanvas.screenWidth) - e.creature.width;
        }
    }

    /**
     * Both fighters turn together once one is a full width past the other: e turns right when e2
     * is at least e's width to its right. A stunned or defeated fighter keeps its facing. Turning
     * drops any guard, since guarding came from holding away, and for the mirrored fighter also
     * clears host.keyState. An overlap under a width changes nothing.
     */
    private void flipFacing(Enemy e, Enemy e2) {
        if (e2.posX - e.posX >= e.creature.width) {
            if (!e.facingRight) {
                if (!e.stunned && !e.defeated) {
                    e.facingRight = true;
                    if (e.guarding) {
                        e.walking = false;
                        e.surging = false;
                        e.guarding = false;
                        if (e.mirrored) {
                            this.host.keyState = 0;
                        }
                    }
                }
                if (!e2.stunned && !e2.defeated) {
                    e2.facingRight = false;
                    if (e2.guarding) {
                        e2.walking = false;
                        e2.surging = false;
                        e2.guarding = false;
                        if (e2.mirrored) {
                            this.host.keyState = 0;
                        }
                    }
                }
            }
        } else if (e.posX - e2.posX >= e2.creature.width && e.facingRight) {
            if (!e.stunned && !e.defeated) {
                e.facingRight = false;
                if (e.guarding) {
                    e.walking = false;
                    e.surging = false;
                    e.guarding = false;
                    if (e.mirrored) {
                        this.host.keyState = 0;
                    }
                }
            }
            if (!e2.stunned && !e2.defeated) {
                e2.facingRight = true;
                if (e2.guarding) {
                    e2.walking = false;
                    e2.surging = false;
                    e2.guarding = false;
                    if (e2.mirrored) {
                        this.host.keyState = 0;
                    }
                }
            }
        }
    }

    public final void cancelCombo() {
        // Stops player one's plain attack in progress; updateHitReaction needs both attacking and
        // preparing, so clearing them ends it at once.
        if (this.playerOne.preparing) {
            this.playerOne.preparing = false;
            this.playerOne.attacking = false;
            this.playerOne.waitTicks = 0;
            this.playerOne.tick = 0;
        }
    }

    private void updateKnockdown(Enemy e, Enemy e2) {
        // Knockdown arc on waitTicks while triggered. State 0 lifts 15 per tick for 3 ticks while
        // sliding 5 away from the facing direction; state 1 drops 10 per tick until groundY. From
        // groundY 100 the fighter rises to 55, then falls through 65, 75, 85 and 95 to 105,
        // clamped to 100 on the fifth falling tick.
        if (e.triggered) {
            int index = e.monsterType * 2;
            switch (e.waitTicks) {
                case 0:
                    e.frame = speedTable[index];
                    if (e.facingRight) {
                        moveFighter(e, e2, 0, 5, false);
                    } else {
                        moveFighter(e, e2, 1, 5, false);
                    }
                    e.posY -= 15;
                    updateCamera(e, e2);
                    e.tick = (byte) (e.tick + 1);
                    if (e.tick >= 3) {
                        e.tick = 0;
                        e.waitTicks = 1;
                        return;
                    }
                    return;
                case 1:
                    e.frame = speedTable[index + 1];
                    if (e.facingRight) {
                        moveFighter(e, e2, 0, 5, false);
                    } else {
                        moveFighter(e, e2, 1, 5, false);
                    }
                    e.posY += 10;
                    updateCamera(e, e2);
                    if (e.posY >= e.groundY) {
                        e.posY = e.groundY;
                        e.waitTicks = 2;
                        return;
                    }
                    return;
                // A small bounce on landing: up 5, then down 5, with a screen shake started on the
                // way up; the third tick moves on.
                case 2:
                    e.tick = (byte) (e.tick + 1);
                    if (e.tick == 1) {
                        e.posY -= 5;
                        if (!this.shaking) {
                            this.shaking = true;
                            this.shakeCount = 0;
                            return;
                        }
                        return;
                    } else if (e.tick == 2) {
                        e.posY += 5;
                        return;
                    } else {
                        e.waitTicks = 3;
                        e.tick = 0;
                        return;
                    }
                case 3:
                    // Zero life ends the round here. A mirrored loser adds to p2Wins and any other
                    // loser to p1Wins. sceneMode 3 with state 3 starts the result shown between
                    // rounds.
                    if (e.life <= 0) {
                        if (!e.mirrored) {
                            this.p1Wins = (byte) (this.p1Wins + 1);
                            this.p1WonLastRound = true;
                        } else {
                            this.p2Wins = (byte) (this.p2Wins + 1);
                            this.p1WonLastRound = false;
                        }
                        this.roundNumber = (byte) (this.roundNumber + 1);
                        this.host.sceneMode = 3;
                        this.host.selectScreen.state = 3;
                        this.host.selectScreen.enterState();
                        return;
                    }
                    // Recovery clears the knockdown flags; dead back to false is what lets
                    // startMove, launchAttack and tryApproachHit strike this fighter again.
                    e.windup = false;
                    e.triggered = false;
                    e.dead = false;
                    e.waitTicks = 0;
                    e.frame = 0;
                    if (e.mirrored) {
                        this.host.phase = 1;
                    } else {
                        e.finished = true;
                    }
                    // After the fighter gets up, the opponent is pushed out of any overlap, both
                    // facings are rechecked, and moveFighter with a step of 0 re-applies the
                    // opponent's stage limits.
                    pushOpponent(e2, e);
                    flipFacing(e2, e);
                    moveFighter(e2, e, 0, 0, false);
                    updateCamera(e, e2);
                    return;
                default:
                    return;
            }
        }
    }

    private void updateStrike(Enemy e, Enemy e2) {
        // Jumping attack on waitTicks while attacking and stunned. State 0 rises 15 per tick for 5
        // ticks and state 1 falls 15 per tick, so the fighter climbs 75 and lands after 5 falling
        // ticks exactly on groundY. pendingStep 1 drifts 10 left and 2 drifts 10 right per falling
        // tick.
        if (e.attacking && e.stunned) {
            int index = e.monsterType * 2;
            switch (e.waitTicks) {
                case 0:
                    e.frame = comboTable[index];
                    e.posY -= 15;
                    e.tick = (byte) (e.tick + 1);
                    if (e.tick >= 5) {
                        e.tick = 0;
                        e.waitTicks = 1;
                        return;
                    }
                    return;
                case 1:
                    e.frame = comboTable[index + 1];
                    e.currentOffsets = e.animOffsets[e.frame];
                    e.posY += 15;
                    switch (e.pendingStep) {
                        case 1:
                            e.posX -= 10;
                            if (e.posX < 0) {
                                e.posX = 0;
                                break;
                            }
                            break;
                        case 2:
                            e.posX += 10;
                            int maxRight = this.stage.stageWidth - e.creature.width;
                            if (e.posX > maxRight) {
                                e.posX = maxRight;
                                break;
                            }
                            break;
                    }
                    flipFacing(e, e2);
                    updateCamera(e, e2);
                    // One hit test per falling tick until waitingHit is set; an opponent already
                    // knocked down (dead) is skipped.
                    if (!e.waitingHit && !e2.dead) {
                        int hitX;
                        // The box starts at the frame's right-facing x, or at the left-facing x
                        // plus the stunTable shift, and is stunTable's width by 20.
                        if (e.facingRight) {
                            hitX = e.currentOffsets[0];
                        } else {
                            hitX = e.currentOffsets[1] + stunTable[e.monsterType * 3];
                        }
                        int hitY = e.currentOffsets[2] + stunTable[(e.monsterType * 3) + 1];
                        e.creature.setBox(hitX, hitY, stunTable[(e.monsterType * 3) + 2], 20);
                        if (tryHit(e, e2, false)) {
                            e.waitingHit = true;
                            // Trade: if the opponent is falling in its own jump too, this fighter
                            // is knocked down as well, taking the opponent's attackRange less its
                            // own cooldown. attacking and stunned are cleared, so updateKnockdown
                            // runs it from the next tick.
                            if (e2.stunned && e2.waitTicks == 1) {
                                e.windup = true;
                                e.triggered = true;
                                e.attacking = false;
                                e.stunned = false;
                                e.dead = true;
                                e.waitTicks = 0;
                                e.tick = 0;
                                e.life -= e2.attackRange - e.cooldown;
                                clampLife(e);
                            }
                            // A guarded jump hit only chips 1 life and knocks down only if that
                            // empties the bar.
                            if (e2.guarding) {
                                e2.life--;
                                if (e2.life <= 0) {
                                    e2.life = 0;
                                    e2.windup = true;
                                    e2.triggered = true;
                                    e2.guarding = false;
                                    e2.waitTicks = 0;
                                    e2.tick = 0;
                                    e2.dead = true;
                                    if (e2.mirrored) {
                                        this.host.phase = 2;
                                    } else {
                                        e2.finished = false;
                                        this.pendingInputs = 0;
                                    }
                                }
                            } else {
                                // An unguarded jump hit always knocks down and removes attackRange
                                // less the target's cooldown: 12 against a cooldown of 0 takes 12.
                                e2.windup = true;
                                e2.preparedAttack = false;
                                e2.walking = false;
                                e2.waitTicks = 0;
                                e2.tick = 0;
                                e2.attacking = false;
                                e2.preparing = false;
                                e2.stunned = false;
                                e2.defeated = false;
                                e2.triggered = true;
                                e2.dead = true;
                                e2.life -= e.attackRange - e2.cooldown;
                                clampLife(e2);
                                if (e2.mirrored) {
                                    this.host.phase = 2;
                                } else {
                                    e2.finished = false;
                                    this.pendingInputs = 0;
                                }
                            }
                        }
                    }
                    // Landing re-applies the stage limits through a zero step before the last
                    // state.
                    if (e.posY >= e.groundY) {
                        e.posY = e.groundY;
                        moveFighter(e, e2, 0, 0, false);
                        e.waitTicks = 2;
                        return;
                    }
                    return;
                case 2:
                    // Ends the jump and hands control back; with attacking and stunned both false
                    // this machine stops running.
                    e.frame = 0;
                    e.stunned = false;
                    e.attacking = false;
                    e.waitTicks = 0;
                    if (e.mirrored) {
                        this.host.phase = 1;
                    } else {
                        e.finished = true;
                    }
                    flipFacing(e, e2);
                    return;
                default:
                    return;
            }
        }
    }

    private void updateHitReaction(Enemy e, Enemy e2) {
        // Plain attack on waitTicks while active, attacking and preparing. States 0 to 5 show
        // attackFrames[0] to [5]; states 0, 2 and 4 also test a hit, and only the third test
        // knocks down outright. advanceMove jumps to 9 when the next frame is -1, and 9 finishes;
        // states 6 to 8 do nothing.
        if (e.active) {
            if (e.attacking && e.preparing) {
                // Cleared each tick, so offsets are only set by a hit test made this tick.
                e.currentOffsets = null;
                switch (e.waitTicks) {
                    case 0:
                        e.frame = e.attackFrames[0];
                        startMove(e, e2, 0, false);
                        advanceMove(e, 0);
                        return;
                    case 1:
                        e.frame = e.attackFrames[1];
                        advanceMove(e, 1);
                        return;
                    case 2:
                        e.frame = e.attackFrames[2];
                        startMove(e, e2, 1, false);
                        advanceMove(e, 2);
                        return;
                    case 3:
                        e.frame = e.attackFrames[3];
                        advanceMove(e, 3);
                        return;
                    case 4:
                        e.frame = e.attackFrames[4];
                        startMove(e, e2, 2, true);
                        advanceMove(e, 4);
                        return;
                    case 5:
                        e.frame = e.attackFrames[5];
                        advanceMove(e, 5);
                        return;
                    case 6:
                    case 7:
                    case 8:
                    default:
                        return;
                    case 9:
                        e.waitTicks = 0;
                        e.preparing = false;
                        e.attacking = false;
                        if (e.mirrored) {
                            this.host.phase = 1;
                        } else {
                            e.finished = true;
                        }
                        return;
                }
            }
        }
    }

    private static void advanceMove(Enemy e, int i) {
        // -1 ends the sequence; state 9 finishes the move
        if (e.attackFrames[i + 1] == -1) {
            e.waitTicks = 9;
        } else {
            e.waitTicks = (byte) (e.waitTicks + 1);
        }
    }

    private final void startMove(Enemy e, Enemy e2, int i, boolean z) {
        // Hit i (0, 1 or 2) of a plain attack. The box height is 30, and its width and left-facing
        // shift come from gapTable: type 1's first hit uses indexes 6 and 7, no shift and width
        // 57.
        if (!e2.dead) {
            e.currentOffsets = e.animOffsets[e.frame];
            int hurtIndex = (e.monsterType * 6) + (i * 2);
            if (e.facingRight) {
                e.drawX = e.currentOffsets[0];
            } else {
                e.drawX = e.currentOffsets[1] + gapTable[hurtIndex];
            }
            e.drawY = e.currentOffsets[2];
            e.creature.setBox(e.drawX, e.drawY, gapTable[hurtIndex + 1], 30);
            if (tryHit(e, e2, false)) {
                // A guarded hit chips one life; only when that empties the bar is the defender
                // knocked down.
                if (e2.guarding) {
                    e2.life--;
                    if (e2.life <= 0) {
                        e2.life = 0;
                        e2.windup = true;
                        e2.triggered = true;
                        e2.guarding = false;
                        e2.waitTicks = 0;
                        e2.tick = 0;
                        e2.dead = true;
                        if (e2.mirrored) {
                            this.host.phase = 2;
                            return;
                        }
                        e2.finished = false;
                        this.pendingInputs = 0;
                        return;
                    }
                    return;
                }
                // An unguarded hit puts the defender in hit stun and removes attackRange less its
                // cooldown.
                e2.windup = true;
                e2.preparedAttack = false;
                e2.walking = false;
                e2.waitTicks = 0;
                e2.tick = 0;
                e2.attacking = false;
                e2.preparing = false;
                e2.defeated = false;
                e2.life -= e.attackRange - e2.cooldown;
                clampLife(e2);
                // Only the final hit (z) or a hit on a jumping defender (stunned) knocks down;
                // earlier hits knock down only at zero life.
                if (!z && !e2.stunned) {
                    if (e2.life <= 0) {
                        e2.life = 0;
                        e2.triggered = true;
                        e2.dead = true;
                    }
                } else {
                    e2.stunned = false;
                    e2.triggered = true;
                    e2.dead = true;
                }
                if (e2.mirrored) {
                    this.host.phase = 2;
                    return;
                }
                e2.finished = false;
                this.pendingInputs = 0;
            }
        }
    }

    private final boolean tryHit(Enemy e, Enemy e2, boolean z) {
        // Puts both creature boxes in screen space, sets the defender's hurt box from its current
        // frame and tests overlap; the caller must already have placed e's box with setBox. z
        // true, passed by specials and lunges, shows the normal impact even on a guarding
        // defender.
        e.creature.offsetX = e.posX - this.stage.scrollX;
        e.creature.offsetY = e.posY - this.stage.scrollY;
        e2.creature.offsetX = e2.posX - this.stage.scrollX;
        e2.creature.offsetY = e2.posY - this.stage.scrollY;
        byte hurtX;
        int sparkX;
        // sparkX is the defender's front edge: its right side when facing right, its left side
        // otherwise.
        if (e2.facingRight) {
            hurtX = e2.animOffsets[e2.frame][0];
            sparkX = e2.creature.offsetX + hurtX + e2.creature.width;
        } else {
            hurtX = e2.animOffsets[e2.frame][1];
            sparkX = e2.creature.offsetX + hurtX;
        }
        byte hurtY = e2.animOffsets[e2.frame][2];
        e2.creature.setBox(hurtX, hurtY, e2.creature.width, e2.creature.height);
        if (e.creature.collidesWith(e2.creature, false)) {
            // a landed hit fills the special meter, capped at 46
            if (e.meter <= 41) {
                // From 41 this reaches 46; from 42 up the else sets 46 directly, the cost of the
                // third special.
                e.meter += 5;
            } else {
                e.meter = 46;
            }
            // A defender holding away (surging) starts guarding on contact. This does not happen
            // while it is in hit stun (windup) or while the attacker is in a special. guarding is
            // set before the impact choice below, so the very hit that starts a guard already
            // shows the guard impact.
            if (!e.defeated && e2.surging && !e2.windup) {
                e2.frame = airTable[e2.monsterType];
                e2.guarding = true;
                e2.walking = false;
            }
            if (z || !e2.guarding) {
                spawnImpact(sparkX, e2.creature.offsetY + hurtY, false);
            } else {
                spawnImpact(sparkX, e2.creature.offsetY + hurtY, true);
            }
            return true;
        }
        return false;
    }

    private final void resetAttack(Enemy e) {
        // Puts a grabbed fighter on its knockTable frame and clears its action flags. active false
        // keeps updateHitReaction off it, and for player two also the planner and
        // tryPendingAttack, until the grabbing special sets active again on release.
        e.frame = knockTable[e.monsterType];
        if (e.guarding) {
            e.surging = false;
            e.guarding = false;
            e.walking = false;
            if (e.mirrored) {
                this.host.keyState = 0;
            }
        }
        e.walking = false;
        e.attacking = false;
        e.preparing = false;
        e.stunned = false;
        e.defeated = false;
        e.active = false;
        if (e.mirrored) {
            this.host.phase = 2;
            return;
        }
        e.finished = false;
        this.pendingInputs = 0;
    }

    private final boolean tryApproachHit(Enemy e, Enemy e2, int i, int i2, int i3, int i4, int i5) {
        // Lunge step: moves e 10 toward its facing, clamped to the stage, then tests a box of i4
        // by i5 at the frame's x plus i (facing right) or i2 (facing left) and y plus i3. It
        // returns false without testing when the target is knocked down or more than 10 above its
        // groundY.
        int origPosX;
        if (e.facingRight) {
            e.posX += 10;
            // origPosX is the spot just beside the target on e's side; a landed grab snaps e
            // there.
            origPosX = e2.posX - e.creature.width;
            int maxRight = this.stage.stageWidth - e.creature.width;
            if (e.posX > maxRight) {
                e.posX = maxRight;
            }
        } else {
            e.posX -= 10;
            origPosX = e2.posX + e2.creature.width;
            if (e.posX < 0) {
                e.posX = 0;
            }
        }
        updateCamera(e, e2);
        // A knocked-down or jumping target cannot be grabbed; the 10-pixel lunge has still moved
        // e.
        if (e2.dead || e2.groundY - e2.posY > 10) {
            return false;
        }
        e.currentOffsets = e.animOffsets[e.frame];
        if (e.facingRight) {
            e.drawX = e.currentOffsets[0] + i;
        } else {
            e.drawX = e.currentOffsets[1] + i2;
        }
        e.drawY = e.currentOffsets[2] + i3;
        e.creature.setBox(e.drawX, e.drawY, i4, i5);
        if (!tryHit(e, e2, true)) {
            return false;
        }
        // A hit pulls the target to the ground, snaps e beside it and saves the target's
        // front-edge point in comboX and comboY for later sparks.
        e2.posY = e2.groundY;
        e.posX = origPosX;
        updateCamera(e, e2);
        if (e2.facingRight) {
            this.comboX = (short) (e2.animOffsets[e2.frame][0] + e2.creature.offsetX + e2.creature.width);
        } else {
            this.comboX = (short) (e2.animOffsets[e2.frame][1] + e2.creature.offsetX);
        }
        this.comboY = (short) (e2.animOffsets[e2.frame][2] + e2.creature.offsetY);
        return true;
    }

    private final void launchAttack(Enemy e, Enemy e2, int i, int i2, int i3, int i4, int i5, int i6, boolean z) {
        // Special hit with box offsets i, i2 and i3, size i4 by i5 and damage i6. A landed hit
        // cancels any guard and deals full damage, so specials go through guarding; with z true,
        // as every call passes, each landed hit knocks down, and since that sets dead, later calls
        // in the same special miss until the target gets up.
        if (!e2.dead) {
            e.currentOffsets = e.animOffsets[e.frame];
            if (e.facingRight) {
                e.drawX = e.currentOffsets[0] + i;
            } else {
                e.drawX = e.currentOffsets[1] + i2;
            }
            e.drawY = e.currentOffsets[2] + i3;
            e.creature.setBox(e.drawX, e.drawY, i4, i5);
            if (tryHit(e, e2, true)) {
                if (e2.guarding) {
                    e2.surging = false;
                    e2.guarding = false;
                    e2.walking = false;
                    if (e2.mirrored) {
                        this.host.keyState = 0;
                    }
                }
                e2.windup = true;
                e2.preparedAttack = false;
                e2.walking = false;
                e2.attacking = false;
                e2.preparing = false;
                e2.defeated = false;
                e2.waitTicks = 0;
                e2.tick = 0;
                // Type 0's first special deals 12: 69 life against a cooldown of 0 becomes 57.
                e2.life -= i6 - e2.cooldown;
                clampLife(e2);
                if (!z && !e2.stunned) {
                    if (e2.life <= 0) {
                        e2.life = 0;
                        e2.triggered = true;
                        e2.dead = true;
                    }
                } else {
                    e2.stunned = false;
                    e2.triggered = true;
                    e2.dead = true;
                }
                if (e2.mirrored) {
                    this.host.phase = 2;
                    return;
                }
                e2.finished = false;
                this.pendingInputs = 0;
            }
        }
    }

    private final void spawnImpact(int i, int i2, boolean z) {
        // Takes the first free of 10 slots; with all busy no spark is added, but flash and shake
        // still start. A flash or shake already running is not restarted.
        int slot = 0;
        while (slot < 10) {
            if (this.impactActive[slot]) {
                slot++;
                continue;
            }
            this.impactActive[slot] = true;
            // Normal impacts play frames 0 to 2 and are centred on the point; guarded ones play
            // frames 3 to 5 and are placed by their top-left corner.
            if (!z) {
                this.impactFrame[slot] = 0;
                this.impactLife[slot] = 3;
                i -= this.impactSprite.frameWidth / 2;
                i2 -= this.impactSprite.frameHeight / 2;
            } else {
                this.impactFrame[slot] = 3;
                this.impactLife[slot] = 6;
            }
            this.impactXs[slot] = (short) i;
            this.impactYs[slot] = (short) i2;
            break;
        }
        if (!this.flashing) {
            this.flashing = true;
            this.flashFrames = 0;
        }
        if (!this.shaking) {
            this.shaking = true;
            this.shakeCount = 0;
        }
    }

    /**
     * Plans player two's next action while it is active and finished, and does nothing at
     * game mode 3. With i 0, a random plan from 0 to 3 is drawn; if player one is attacking and
     * the plan is not 1, player two guards. With i 1, player two guards whenever player one
     * attacks and otherwise attacks. With i 2, it always attacks.
     */
    public final void chooseAiAction(int i) {
        if (this.host.gameMode == 3) {
            return;
        }
        if (this.playerTwo.active && this.playerTwo.finished) {
            // Walk bits from the last plan are dropped before a new one.
            this.pendingInputs = 0;
            switch (i) {
                case 0:
                    this.aiPlan = (byte) randomInt(4);
                    // Plans 0, 2 and 3 with player one idle do nothing, and since finished stays
                    // true the planner tries again on the next call; plan 1 comes up about one
                    // call in four.
                    if (this.aiPlan != 1 && this.playerOne.attacking) {
                        this.aiPlan = 0;
                        this.playerTwo.frame = airTable[this.p2Move];
                        this.playerTwo.walking = false;
                        this.playerTwo.guarding = true;
                    }
                    break;
                case 1:
                    if (this.playerOne.attacking) {
                        this.aiPlan = 0;
                        this.playerTwo.frame = airTable[this.p2Move];
                        this.playerTwo.walking = false;
                        this.playerTwo.guarding = true;
                        break;
                    }
                    this.aiPlan = 1;
                    break;
                case 2:
                    this.aiPlan = 1;
                    break;
            }
            if (this.aiPlan != 1) {
                return;
            }
            // Attacking ends any guard set above or on an earlier call.
            if (this.playerTwo.guarding) {
                this.playerTwo.guarding = false;
                this.playerTwo.surging = false;
            }
            if (this.playerTwo.meter >= 25) {
                // abs of a remainder by 3 gives 0 to 2. At i 0 a special pick (2) survives only
                // when randomInt(4) is 1 and otherwise becomes a charge, so specials fall to about
                // one pick in twelve.
                this.aiChoice = (byte) Math.abs(this.rng.nextInt() % 3);
                if (i == 0 && this.aiChoice == 2) {
                    this.aiChoice = (byte) (randomInt(4) == 1 ? 2 : 0);
                }
            } else {
                // Below 25 meter no special is affordable, so only 0 or 1.
                this.aiChoice = (byte) Math.abs(this.rng.nextInt() % 2);
            }
            // Type 5 has no stun moves, matching handleP1Input's rule, so its choice 1 falls back
            // to a charge.
            if (this.aiChoice == 1 && this.p2Move == 5) {
                this.aiChoice = 0;
            }
            switch (this.aiChoice) {
                case 0:
                    this.aiRange = this.lightDelay;
                    break;
                case 1:
                    switch (i) {
                        case 0:
                        case 1:
                            // At i 2 the sub-move follows facing: 1 when facing left, 2 when
                            // facing right.
                            this.aiSubMove = (byte) randomInt(3);
                            break;
                        case 2:
                            if (!this.playerTwo.facingRight) {
                                this.aiSubMove = 1;
                                break;
                            } else {
                                this.aiSubMove = 2;
                                break;
                            }
                    }
                    this.aiRange = this.mediumDelay;
                    break;
                case 2:
                    this.aiRange = this.heavyDelay;
                    // The roll is capped by the meter bands, so it never picks a special player
                    // two cannot pay for: 40 meter allows 0 or 1.
                    if (this.playerTwo.meter >= 25 && this.playerTwo.meter < 35) {
                        this.aiSubRoll = 0;
                    } else if (this.playerTwo.meter >= 35 && this.playerTwo.meter < 46) {
                        this.aiSubRoll = (byte) randomInt(2);
                    } else if (this.playerTwo.meter >= 46) {
                        this.aiSubRoll = (byte) randomInt(3);
                    }
                    // Direction 0 of types 1, 2 and 4 fires a projectile, so it starts from any
                    // distance; type 5 starts any special at once. Other picks walk in first and
                    // fire from isWithinStrikeRange.
                    switch (this.playerTwo.monsterType) {
                        case 1:
                        case 2:
                        case 4:
                            if (this.aiSubRoll == 0) {
                                triggerSpecial(this.playerTwo, 0);
                                return;
                            }
                            break;
                        case 5:
                            triggerSpecial(this.playerTwo, this.aiSubRoll);
                            return;
                    }
                    break;
            }
            // Walks toward player one, using the same bits as keyState.
            if (this.playerTwo.facingRight) {
                this.pendingInputs |= 0x1000020;
            } else {
                this.pendingInputs |= 0x400004;
            }
            // Acts at once if already in range, which also clears the walk bits; the result is not
            // needed because finished is cleared either way.
            isWithinStrikeRange();
            this.playerTwo.finished = false;
        }
    }

    /**
     * Steps both fighters' specials. period is compared with partHealth[direction] in
     * updateSpecial, so only specials keyed to this value advance.
     */
    public final void updateSpecials(int period) {
        updateSpecial(this.playerOne, this.playerTwo, period);
        updateSpecial(this.playerTwo, this.playerOne, period);
    }

    /**
     * Runs one step of a fighter's special while attacking and defeated are both set, as
     * triggerSpecial leaves them. A step happens only on the updateSpecials call whose argument
     * equals partHealth[direction]. A move that rewrites partHealth therefore changes which call
     * drives it from then on. Each special is a state machine on waitTicks. Its last state clears
     * attacking and defeated, then hands control back through host.phase 1 for a mirrored fighter
     * or through finished for the other.
     */
    private void updateSpecial(Enemy e, Enemy t, int period) {
        if (e.attacking && e.defeated && e.partHealth[e.direction] == period) {
            switch (e.monsterType) {
                case 0:
                    switch (e.direction) {
                        // Type 0, special 0: after a frame-13 windup, frames 6 and 7 alternate
                        // with a hit on each; tick counts passes, so the states run 1, 2, 1, 2
                        // then 3, four tests of 12 damage.
                        case 0:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 13;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 6;
                                    e.waitTicks = 2;
                                    launchAttack(e, t, 24, -69, 0, 69, 15, 12, true);
                                    return;
                                case 2:
                                    e.frame = 7;
                                    launchAttack(e, t, 30, -51, -7, 50, 41, 12, true);
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 1) {
                                        e.waitTicks = 3;
                                        return;
                                    } else {
                                        e.waitTicks = 1;
                                        return;
                                    }
                                case 3:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        // Type 0, special 1: three hits of 15 on frames 14, 15 and 16, one per
                        // tick.
                        case 1:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 9;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 14;
                                    e.waitTicks = 2;
                                    launchAttack(e, t, 44, -24, 12, 31, 14, 15, true);
                                    return;
                                case 2:
                                    e.frame = 15;
                                    e.waitTicks = 3;
                                    launchAttack(e, t, 37, -48, 1, 53, 30, 15, true);
                                    return;
                                case 3:
                                    e.frame = 16;
                                    e.waitTicks = 4;
                                    launchAttack(e, t, 37, -30, 7, 38, 16, 15, true);
                                    return;
                                case 4:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        // Type 0, special 2, a grab with a 50 by 56 box. On contact flipped is
                        // set, the target is frozen by resetAttack and placed right beside e, on
                        // e's left if it faces right and on e's right otherwise.
                        case 2:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 17;
                                    e.waitTicks = 1;
                                    if (!t.dead) {
                                        e.currentOffsets = e.animOffsets[e.frame];
                                        if (e.facingRight) {
                                            e.drawX = e.currentOffsets[0] + 33;
                                        } else {
                                            e.drawX = e.currentOffsets[1] - 42;
                                        }
                                        e.drawY = e.currentOffsets[2] - 6;
                                        e.creature.setBox(e.drawX, e.drawY, 50, 56);
                                        if (tryHit(e, t, true)) {
                                            e.flipped = true;
                                            resetAttack(t);
                                            if (t.facingRight) {
                                                t.posX = e.posX - t.creature.width;
                                                return;
                                            } else {
                                                t.posX = e.posX + e.creature.width;
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                case 1:
                                    // A held target stays on ready false for three ticks, then is
                                    // released with a 20-damage knockdown; a grab that did not
                                    // land (flipped false) goes straight to the end.
                                    e.frame = 18;
                                    if (e.flipped) {
                                        t.ready = false;
                                        e.tick = (byte) (e.tick + 1);
                                        if (e.tick >= 3) {
                                            e.waitTicks = 2;
                                            t.ready = true;
                                            t.active = true;
                                            t.windup = true;
                                            t.triggered = true;
                                            t.dead = true;
                                            t.waitTicks = 0;
                                            t.tick = 0;
                                            t.life -= 20 - t.cooldown;
                                            clampLife(t);
                                            if (t.mirrored) {
                                                this.host.phase = 2;
                                                return;
                                            }
                                            t.finished = false;
                                            this.pendingInputs = 0;
                                            return;
                                        }
                                        e.waitTicks = 1;
                                        return;
                                    }
                                    e.waitTicks = 2;
                                    return;
                                case 2:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 1:
                    switch (e.direction) {
                        // Type 1, special 0 fires one projectile from e's front edge. It never
                        // leaves waitTicks 0; tick stops a second shot, and updateProjectiles ends
                        // the special when the shot hits or leaves the screen.
                        case 0:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 2;
                                    if (e.tick != 0) {
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    int x0;
                                    if (e.facingRight) {
                                        x0 = e.posX + e.creature.width;
                                    } else {
                                        x0 = e.posX;
                                    }
                                    spawnProjectile(e, t, (short) x0, (short) e.creature.offsetY, true, false);
                                    return;
                                default:
                                    return;
                            }
                        // Type 1, special 1, keyed 70: up to four lunges with a 20 by 40 box; when
                        // none lands, the special ends at state 3.
                        case 1:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 7;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 4;
                                    if (tryApproachHit(e, t, 31, 0, 0, 20, 40)) {
                                        resetAttack(t);
                                        if (e.facingRight) {
                                            e.posX += 20;
                                        } else {
                                            e.posX -= 20;
                                        }
                                        updateCamera(e, t);
                                        // After the grab the special is re-keyed to 200, so its
                                        // later states run only on updateSpecials(200).
                                        e.partHealth[1] = 200;
                                        e.tick = 0;
                                        e.waitTicks = 2;
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 3) {
                                        e.tick = 0;
                                        e.waitTicks = 3;
                                        return;
                                    }
                                    return;
                                case 2:
                                    // The hold lasts seven ticks, until tick passes 6, then the
                                    // target takes a 12-damage knockdown.
                                    e.frame = 6;
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 6) {
                                        e.waitTicks = 3;
                                        t.active = true;
                                        t.windup = true;
                                        t.triggered = true;
                                        t.dead = true;
                                        t.waitTicks = 0;
                                        t.tick = 0;
                                        t.life -= 12 - t.cooldown;
                                        clampLife(t);
                                        return;
                                    }
                                    return;
                                case 3:
                                    e.attacking = false;
                                    e.defeated = false;
                                    flipFacing(e, t);
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        // Type 1, special 2: up to five lunges, then a flurry in which states 2 to
                        // 4 run twice with sparks, and state 6 lifts the target 10 per tick for
                        // four ticks before a 15-damage knockdown.
                        case 2:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 7;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 4;
                                    if (tryApproachHit(e, t, 31, 0, 0, 20, 40)) {
                                        resetAttack(t);
                                        e.partHealth[2] = 200;
                                        e.tick = 0;
                                        e.waitTicks = 2;
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 4) {
                                        e.tick = 0;
                                        e.waitTicks = 7;
                                        return;
                                    }
                                    return;
                                case 2:
                                    e.frame = 5;
                                    e.waitTicks = 3;
                                    // The spark uses the point tryApproachHit saved, since the
                                    // grabbed target stays in place.
                                    spawnImpact(this.comboX, this.comboY, false);
                                    return;
                                case 3:
                                    e.frame = 1;
                                    e.waitTicks = 4;
                                    return;
                                case 4:
                                    e.frame = 10;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick < 2) {
                                        e.waitTicks = 5;
                                        return;
                                    } else {
                                        e.tick = 0;
                                        e.waitTicks = 6;
                                        return;
                                    }
                                case 5:
                                    e.frame = 1;
                                    e.waitTicks = 2;
                                    return;
                                case 6:
                                    e.frame = 2;
                                    if (e.tick == 0) {
                                        // On its first tick state 6 fires one shot per
                                        // spawnOffsets pair around e; these shots do no collision
                                        // and, not being linked, do not end the special when they
                                        // leave.
                                        for (int i = 0; i < spawnOffsets.length / 2; i++) {
                                            spawnProjectile(e, t, e.posX + spawnOffsets[i * 2], e.posY + spawnOffsets[(i * 2) + 1], false, false);
                                        }
                                    }
                                    spawnImpact(this.comboX, this.comboY, false);
                                    // Raising the target here means its knockdown arc in
                                    // updateKnockdown starts from above the ground.
                                    t.posY -= 10;
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 3) {
                                        e.waitTicks = 7;
                                        t.active = true;
                                        t.windup = true;
                                        t.triggered = true;
                                        t.dead = true;
                                        t.waitTicks = 0;
                                        t.tick = 0;
                                        t.life -= 15 - t.cooldown;
                                        clampLife(t);
                                        return;
                                    }
                                    return;
                                case 7:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 2:
                    switch (e.direction) {
                        // Type 2, special 0: one projectile, as for type 1.
                        case 0:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 9;
                                    if (e.tick != 0) {
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    int x02;
                                    if (e.facingRight) {
                                        x02 = e.posX + e.creature.width;
                                    } else {
                                        x02 = e.posX;
                                    }
                                    spawnProjectile(e, t, (short) x02, (short) e.creature.offsetY, true, false);
                                    return;
                                default:
                                    return;
                            }
                        // Type 2, special 1: two dashing hits of 15, stepping 10 forward each;
                        // state 1 repeats once more while climbing 10 per tick, 20 in all, and
                        // state 2 drops 10 per tick back to groundY.
                        case 1:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 11;
                                    e.waitTicks = 1;
                                    if (e.facingRight) {
                                        e.posX += 10;
                                        int maxRight2 = this.stage.stageWidth - e.creature.width;
                                        if (e.posX > maxRight2) {
                                            e.posX = maxRight2;
                                        }
                                    } else {
                                        e.posX -= 10;
                                        if (e.posX < 0) {
                                            e.posX = 0;
                                        }
                                    }
                                    flipFacing(e, t);
                                    updateCamera(e, t);
                                    launchAttack(e, t, 16, -14, 0, 30, 46, 15, true);
                                    return;
                                case 1:
                                    e.frame = 12;
                                    if (e.facingRight) {
                                        e.posX += 10;
                                        int maxRight3 = this.stage.stageWidth - e.creature.width;
                                        if (e.posX > maxRight3) {
                                            e.posX = maxRight3;
                                        }
                                    } else {
                                        e.posX -= 10;
                                        if (e.posX < 0) {
                                            e.posX = 0;
                                        }
                                    }
                                    e.posY -= 10;
                                    flipFacing(e, t);
                                    updateCamera(e, t);
                                    launchAttack(e, t, 18, 0, 0, 20, 46, 15, true);
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 1) {
                                        e.tick = 0;
                                        e.waitTicks = 2;
                                        return;
                                    }
                                    return;
                                case 2:
                                    e.posY += 10;
                                    if (e.posY >= e.groundY) {
                                        e.posY = e.groundY;
                                        e.waitTicks = 3;
                                        return;
                                    }
                                    return;
                                case 3:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        // Type 2, special 2: a grab with a 32 by 43 box that saves the spark point
                        // itself; if it does not land, the special ends at state 7. On contact
                        // states 2 and 3 run twice with a spark, then states 5 and 6 add sparks
                        // and 6 lands a 20-damage knockdown.
                        case 2:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 13;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 5;
                                    e.waitTicks = 2;
                                    if (!t.dead) {
                                        e.currentOffsets = e.animOffsets[e.frame];
                                        if (e.facingRight) {
                                            e.drawX = e.currentOffsets[0] + 30;
                                        } else {
                                            e.drawX = e.currentOffsets[1] - 15;
                                        }
                                        e.drawY = e.currentOffsets[2] - 20;
                                        e.creature.setBox(e.drawX, e.drawY, 32, 43);
                                        if (tryHit(e, t, true)) {
                                            resetAttack(t);
                                            if (t.facingRight) {
                                                this.comboX = (short) (t.animOffsets[t.frame][0] + t.creature.offsetX + t.creature.width);
                                            } else {
                                                this.comboX = (short) (t.animOffsets[t.frame][1] + t.creature.offsetX);
                                            }
                                            this.comboY = (short) (t.animOffsets[t.frame][2] + t.creature.offsetY);
                                            return;
                                        }
                                        e.waitTicks = 7;
                                        return;
                                    }
                                    return;
                                case 2:
                                    e.frame = 1;
                                    e.waitTicks = 3;
                                    return;
                                case 3:
                                    e.frame = 3;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick <= 1) {
                                        e.waitTicks = 2;
                                        return;
                                    } else {
                                        e.waitTicks = 4;
                                        return;
                                    }
                                case 4:
                                    e.frame = 1;
                                    e.waitTicks = 5;
                                    return;
                                case 5:
                                    e.frame = 11;
                                    e.waitTicks = 6;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    return;
                                case 6:
                                    e.frame = 12;
                                    e.waitTicks = 7;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    t.active = true;
                                    t.windup = true;
                                    t.triggered = true;
                                    t.dead = true;
                                    t.waitTicks = 0;
                                    t.tick = 0;
                                    t.life -= 20 - t.cooldown;
                                    clampLife(t);
                                    return;
                                case 7:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                    } else {
                                        e.finished = true;
                                    }
                                    flipFacing(e, t);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 3:
                    switch (e.direction) {
                        // Type 3, special 0: a rush of alternating 80- and 83-wide hits of 12,
                        // each state stepping 10 forward; three passes move e up to 60.
                        case 0:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 10;
                                    e.waitTicks = 1;
                                    if (e.facingRight) {
                                        e.posX += 10;
                                        int maxRight4 = this.stage.stageWidth - e.creature.width;
                                        if (e.posX > maxRight4) {
                                            e.posX = maxRight4;
                                        }
                                    } else {
                                        e.posX -= 10;
                                        if (e.posX < 0) {
                                            e.posX = 0;
                                        }
                                    }
                                    flipFacing(e, t);
                                    updateCamera(e, t);
                                    launchAttack(e, t, 0, -17, 0, 80, 30, 12, true);
                                    return;
                                case 1:
                                    e.frame = 11;
                                    if (e.facingRight) {
                                        e.posX += 10;
                                        int maxRight5 = this.stage.stageWidth - e.creature.width;
                                        if (e.posX > maxRight5) {
                                            e.posX = maxRight5;
                                        }
                                    } else {
                                        e.posX -= 10;
                                        if (e.posX < 0) {
                                            e.posX = 0;
                                        }
                                    }
                                    flipFacing(e, t);
                                    updateCamera(e, t);
                                    launchAttack(e, t, 0, -17, 0, 83, 30, 12, true);
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 2) {
                                        e.waitTicks = 2;
                                        return;
                                    } else {
                                        e.waitTicks = 0;
                                        return;
                                    }
                                case 2:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        // Type 3, special 1: up to five lunges with a 20 by 40 box. A grab puts
                        // the target on its falling knockdown frame and e on the target's x;
                        // frames 4 and 3 then alternate three times before a 15-damage knockdown.
                        case 1:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 13;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 3;
                                    if (tryApproachHit(e, t, 39, 0, 0, 20, 40)) {
                                        resetAttack(t);
                                        // The second speedTable frame is the one updateKnockdown
                                        // shows while falling.
                                        t.frame = speedTable[(t.monsterType * 2) + 1];
                                        e.posX = t.posX;
                                        updateCamera(e, t);
                                        e.partHealth[1] = 200;
                                        e.tick = 0;
                                        e.waitTicks = 2;
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 4) {
                                        e.tick = 0;
                                        e.waitTicks = 5;
                                        return;
                                    }
                                    return;
                                case 2:
                                    e.frame = 4;
                                    e.waitTicks = 3;
                                    return;
                                case 3:
                                    e.frame = 3;
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick <= 2) {
                                        e.waitTicks = 2;
                                        return;
                                    } else {
                                        e.waitTicks = 4;
                                        return;
                                    }
                                case 4:
                                    e.frame = 4;
                                    e.waitTicks = 5;
                                    t.active = true;
                                    t.windup = true;
                                    t.triggered = true;
                                    t.dead = true;
                                    t.waitTicks = 0;
                                    t.tick = 0;
                                    t.life -= 15 - t.cooldown;
                                    clampLife(t);
                                    return;
                                case 5:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        // Type 3, special 2: frames 15 and 16 each try a 20 by 52 lunge, for up to
                        // three pairs. A hit gives three passes of states 3 to 5 with two sparks
                        // each, the last ending in a 20-damage knockdown.
                        case 2:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 7;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 15;
                                    if (tryApproachHit(e, t, 43, 0, 0, 20, 52)) {
                                        resetAttack(t);
                                        e.partHealth[2] = 200;
                                        e.tick = 0;
                                        e.waitTicks = 3;
                                        return;
                                    }
                                    e.waitTicks = 2;
                                    return;
                                case 2:
                                    e.frame = 16;
                                    if (tryApproachHit(e, t, 43, 0, 0, 20, 52)) {
                                        resetAttack(t);
                                        e.partHealth[2] = 200;
                                        e.tick = 0;
                                        e.waitTicks = 3;
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick <= 2) {
                                        e.waitTicks = 1;
                                        return;
                                    } else {
                                        e.tick = 0;
                                        e.waitTicks = 7;
                                        return;
                                    }
                                case 3:
                                    e.frame = 12;
                                    e.waitTicks = 4;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    return;
                                case 4:
                                    e.frame = 1;
                                    e.waitTicks = 5;
                                    return;
                                case 5:
                                    e.frame = 9;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick <= 2) {
                                        e.waitTicks = 6;
                                        return;
                                    }
                                    e.waitTicks = 7;
                                    t.active = true;
                                    t.windup = true;
                                    t.triggered = true;
                                    t.dead = true;
                                    t.waitTicks = 0;
                                    t.tick = 0;
                                    t.life -= 20 - t.cooldown;
                                    clampLife(t);
                                    return;
                                case 6:
                                    e.frame = 1;
                                    e.waitTicks = 3;
                                    return;
                                case 7:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 4:
                    switch (e.direction) {
                        case 0:
                            // Type 4 has only projectile specials; spawnProjectile gives them 12,
                            // 15 and 20 damage.
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 7;
                                    if (e.tick != 0) {
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    int x03;
                                    if (e.facingRight) {
                                        x03 = e.posX + e.creature.width;
                                    } else {
                                        x03 = e.posX;
                                    }
                                    spawnProjectile(e, t, (short) x03, (short) e.creature.offsetY, true, false);
                                    return;
                                default:
                                    return;
                            }
                        case 1:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 7;
                                    if (e.tick != 0) {
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    int x04;
                                    if (e.facingRight) {
                                        x04 = e.posX + e.creature.width;
                                    } else {
                                        x04 = e.posX;
                                    }
                                    // Special 1's shot is linked: it passes through on its first
                                    // hit with a knockdown and ends the special once off the
                                    // screen.
                                    spawnProjectile(e, t, (short) x04, (short) e.creature.offsetY, true, true);
                                    return;
                                default:
                                    return;
                            }
                        case 2:
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 7;
                                    if (e.tick != 0) {
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    short x05;
                                    if (e.facingRight) {
                                        x05 = (short) (e.posX + e.creature.width);
                                    } else {
                                        x05 = (short) e.posX;
                                    }
                                    short y6 = (short) e.creature.offsetY;
                                    // Special 2 adds two shots 20 above and below that only fly;
                                    // all three are linked, so whichever leaves the screen first
                                    // ends the special.
                                    spawnProjectile(e, t, x05, y6, true, true);
                                    spawnProjectile(e, t, x05, y6 - 20, false, true);
                                    spawnProjectile(e, t, x05, y6 + 20, false, true);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 5:
                    switch (e.direction) {
                        case 0:
                            // Type 5, special 0: four dashing hits of 12 with a 50 by 30 box,
                            // stepping 10 forward each tick.
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 10;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 8;
                                    if (e.facingRight) {
                                        e.posX += 10;
                                        int maxRight6 = this.stage.stageWidth - e.creature.width;
                                        if (e.posX > maxRight6) {
                                            e.posX = maxRight6;
                                        }
                                    } else {
                                        e.posX -= 10;
                                        if (e.posX < 0) {
                                            e.posX = 0;
                                        }
                                    }
                                    flipFacing(e, t);
                                    updateCamera(e, t);
                                    launchAttack(e, t, 0, 0, 0, 50, 30, 12, true);
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 3) {
                                        e.tick = 0;
                                        e.waitTicks = 2;
                                        return;
                                    }
                                    return;
                                case 2:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        case 1:
                            // Type 5, special 1 takes the target with resetAttack on the first
                            // tick of state 2 without a hit test, holds it four ticks with ready
                            // false so drawSpark draws over it, then lands a 15-damage knockdown.
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 2;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 3;
                                    e.waitTicks = 2;
                                    return;
                                case 2:
                                    e.frame = 4;
                                    if (e.tick == 0) {
                                        resetAttack(t);
                                        t.ready = false;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 3) {
                                        e.waitTicks = 3;
                                        t.ready = true;
                                        t.active = true;
                                        t.windup = true;
                                        t.triggered = true;
                                        t.dead = true;
                                        t.waitTicks = 0;
                                        t.tick = 0;
                                        t.life -= 15 - t.cooldown;
                                        clampLife(t);
                                        return;
                                    }
                                    return;
                                case 3:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        case 2:
                            // Type 5, special 2: up to five lunges; on a grab states 2 to 5 loop
                            // with sparks until tick passes 1, then states 6 and 7 finish with a
                            // 20-damage knockdown. If no lunge lands it ends at state 8.
                            switch (e.waitTicks) {
                                case 0:
                                    e.frame = 10;
                                    e.waitTicks = 1;
                                    return;
                                case 1:
                                    e.frame = 9;
                                    if (tryApproachHit(e, t, 35, 0, 0, 20, 40)) {
                                        resetAttack(t);
                                        e.partHealth[2] = 200;
                                        e.tick = 0;
                                        e.waitTicks = 2;
                                        return;
                                    }
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick > 4) {
                                        e.tick = 0;
                                        e.waitTicks = 8;
                                        return;
                                    }
                                    return;
                                case 2:
                                    e.frame = 11;
                                    e.waitTicks = 3;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    return;
                                case 3:
                                    e.frame = 1;
                                    e.waitTicks = 4;
                                    return;
                                case 4:
                                    e.frame = 13;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    e.tick = (byte) (e.tick + 1);
                                    if (e.tick <= 1) {
                                        e.waitTicks = 5;
                                        return;
                                    } else {
                                        e.waitTicks = 6;
                                        return;
                                    }
                                case 5:
                                    e.frame = 1;
                                    e.waitTicks = 2;
                                    return;
                                case 6:
                                    e.frame = 10;
                                    e.waitTicks = 7;
                                    return;
                                case 7:
                                    e.frame = 7;
                                    e.waitTicks = 8;
                                    spawnImpact(this.comboX, this.comboY, false);
                                    t.active = true;
                                    t.windup = true;
                                    t.triggered = true;
                                    t.dead = true;
                                    t.waitTicks = 0;
                                    t.tick = 0;
                                    t.life -= 20 - t.cooldown;
                                    clampLife(t);
                                    return;
                                case 8:
                                    e.attacking = false;
                                    e.defeated = false;
                                    if (e.mirrored) {
                                        this.host.phase = 1;
                                        return;
                                    } else {
                                        e.finished = true;
                                        return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
            }
        }
    }

    private final void spawnProjectile(Enemy e, Enemy t, int x, int y, boolean linked, boolean expireLinked) {
        // Fills the first free of 20 slots; with none free, no shot is made. The owner's type and
        // current special set the frame, width, damage and box; linked becomes slotMultiHit and
        // expireLinked becomes slotLinked.
        for (int slot = 0; slot < this.slotActive.length; slot++) {
            if (!this.slotActive[slot]) {
                this.slotActive[slot] = true;
                this.slotMultiHit[slot] = linked;
                this.slotLinked[slot] = expireLinked;
                this.slotOwner[slot] = e;
                this.slotTarget[slot] = t;
                switch (e.monsterType) {
                    case 1:
                        this.slotFrame[slot] = 12;
                        this.slotWidth[slot] = 21;
                        this.slotDamage[slot] = 8;
                        this.slotBox[slot * 2] = 21;
                        this.slotBox[(slot * 2) + 1] = 15;
                        break;
                    case 2:
                        this.slotFrame[slot] = 14;
                        this.slotWidth[slot] = 37;
                        this.slotDamage[slot] = 8;
                        this.slotBox[slot * 2] = 37;
                        this.slotBox[(slot * 2) + 1] = 16;
                        break;
                    case 4:
                        switch (e.direction) {
                            case 0:
                                this.slotFrame[slot] = 11;
                                this.slotWidth[slot] = 52;
                                this.slotDamage[slot] = 12;
                                break;
                            case 1:
                                this.slotFrame[slot] = 13;
                                this.slotWidth[slot] = 66;
                                this.slotDamage[slot] = 15;
                                break;
                            case 2:
                                this.slotFrame[slot] = 13;
                                this.slotWidth[slot] = 66;
                                this.slotDamage[slot] = 20;
                                break;
                        }
                        this.slotBox[slot * 2] = this.slotWidth[slot];
                        this.slotBox[(slot * 2) + 1] = 20;
                        break;
                }
                // A left-facing shot is shifted by its width so it still starts at e's front edge
                // and extends away from e.
                if (!e.facingRight) {
                    x -= this.slotWidth[slot];
                }
                this.slotX[slot] = (short) x;
                // Screen x is cached now so a drawScene before the next update can place the shot.
                this.slotScreenX[slot] = (short) (this.slotX[slot] - this.stage.scrollX);
                this.slotY[slot] = (short) y;
                return;
            }
        }
    }

    /**
     * Advances every active projectile slot once per call. Slots with slotMultiHit test collision
     * against their target. A slotLinked shot passes through after its first hit, always knocks
     * down and stops colliding. An unlinked shot is freed on its hit. Freeing a shot is what ends
     * the owner's projectile special, because those updateSpecial states never leave waitTicks 0.
     */
    public final void updateProjectiles() {
        for (int slot = 0; slot < this.slotActive.length; slot++) {
            if (this.slotActive[slot]) {
                switch (this.slotOwner[slot].monsterType) {
                    case 1:
                        // Type 1 shots flicker between frames 12 and 13; type 4's special 1
                        // between 13 and 14, and special 2 steps by 2 between 13 and 15. Other
                        // shots keep their spawn frame.
                        this.slotFrame[slot] = (byte) (this.slotFrame[slot] >= 13 ? 12 : this.slotFrame[slot] + 1);
                        break;
                    case 4:
                        switch (this.slotOwner[slot].direction) {
                            case 1:
                                this.slotFrame[slot] = (byte) (this.slotFrame[slot] >= 14 ? 13 : this.slotFrame[slot] + 1);
                                break;
                            case 2:
                                this.slotFrame[slot] = (byte) (this.slotFrame[slot] >= 15 ? 13 : this.slotFrame[slot] + 2);
                                break;
                        }
                        break;
                }
                // Recomputed because the camera may have moved since the last call.
                this.slotScreenX[slot] = (short) (this.slotX[slot] - this.stage.scrollX);
                if (this.slotMultiHit[slot]) {
                    this.slotOwner[slot].currentOffsets = this.slotOwner[slot].animOffsets[this.slotFrame[slot]];
                    // The shot's box is slotBox's width by height, at the shot's screen x and at
                    // slotY plus its frame's y offset.
                    this.projectile.offsetX = this.slotScreenX[slot];
                    this.projectile.offsetY = this.slotY[slot] + this.slotOwner[slot].currentOffsets[2];
                    this.projectile.setBox(0, 0, this.slotBox[slot * 2], this.slotBox[(slot * 2) + 1]);
                    // The target's hurt box is built the same way as in tryHit.
                    this.slotTarget[slot].creature.offsetX = this.slotTarget[slot].posX - this.stage.scrollX;
                    this.slotTarget[slot].creature.offsetY = this.slotTarget[slot].posY - this.stage.scrollY;
                    this.slotTarget[slot].currentOffsets = this.slotTarget[slot].animOffsets[this.slotTarget[slot].frame];
                    byte hurtX;
                    int hitX;
                    if (this.slotTarget[slot].facingRight) {
                        hurtX = this.slotTarget[slot].currentOffsets[0];
                        hitX = this.slotTarget[slot].creature.offsetX + hurtX + this.slotTarget[slot].creature.width;
                    } else {
                        hurtX = this.slotTarget[slot].currentOffsets[1];
                        hitX = this.slotTarget[slot].creature.offsetX + hurtX;
                    }
                    byte hitY = this.slotTarget[slot].currentOffsets[2];
                    this.slotTarget[slot].creature.setBox(hurtX, hitY, this.slotTarget[slot].creature.width, this.slotTarget[slot].creature.height);
                    if (this.projectile.collidesWith(this.slotTarget[slot].creature, false)) {
                        // A projectile hit ignores guarding and adds no meter, since it does not
                        // go through tryHit; it removes slotDamage less the target's cooldown.
                        this.slotTarget[slot].windup = true;
                        this.slotTarget[slot].preparedAttack = false;
                        this.slotTarget[slot].walking = false;
                        this.slotTarget[slot].waitTicks = 0;
                        this.slotTarget[slot].tick = 0;
                        this.slotTarget[slot].attacking = false;
                        this.slotTarget[slot].preparing = false;
                        this.slotTarget[slot].defeated = false;
                        this.slotTarget[slot].life -= this.slotDamage[slot] - this.slotTarget[slot].cooldown;
                        clampLife(this.slotTarget[slot]);
                        // A linked shot, or any hit on a jumping target, knocks down and turns off
                        // further collision for the slot; otherwise the target is knocked down
                        // only at zero life.
                        if (!this.slotLinked[slot] && !this.slotTarget[slot].stunned) {
                            if (this.slotTarget[slot].life <= 0) {
                                this.slotTarget[slot].triggered = true;
                                this.slotTarget[slot].dead = true;
                            }
                        } else {
                            this.slotTarget[slot].stunned = false;
                            this.slotTarget[slot].triggered = true;
                            this.slotTarget[slot].dead = true;
                            this.slotMultiHit[slot] = false;
                        }
                        if (this.slotTarget[slot].mirrored) {
                            this.host.phase = 2;
                        } else {
                            this.slotTarget[slot].finished = false;
                            this.pendingInputs = 0;
                        }
                        spawnImpact(hitX, this.slotTarget[slot].creature.offsetY + hitY, false);
                        // Unlinked shots vanish on a hit, and the owner's special ends if it is
                        // still running.
                        if (!this.slotLinked[slot]) {
                            this.slotActive[slot] = false;
                            if (this.slotOwner[slot].defeated) {
                                this.slotOwner[slot].attacking = false;
                                this.slotOwner[slot].defeated = false;
                                if (this.slotOwner[slot].mirrored) {
                                    this.host.phase = 1;
                                } else {
                                    this.slotOwner[slot].finished = true;
                                }
                            }
                        }
                    }
                    // The shot leaves once wholly past the left edge or at the right edge: width
                    // 52 goes at screen x -52 or at screenWidth. If a hit just freed it, the
                    // owner's flags are already clear, so control is not handed back twice.
                    if (this.slotScreenX[slot] <= (-this.slotWidth[slot]) || this.slotScreenX[slot] >= GameCanvas.screenWidth) {
                        this.slotActive[slot] = false;
                        if (this.slotOwner[slot].defeated) {
                            this.slotOwner[slot].attacking = false;
                            this.slotOwner[slot].defeated = false;
                            if (this.slotOwner[slot].mirrored) {
                                this.host.phase = 1;
                            } else {
                                this.slotOwner[slot].finished = true;
                            }
                        }
                    }
                } else if (this.slotScreenX[slot] <= (-this.slotWidth[slot]) || this.slotScreenX[slot] >= GameCanvas.screenWidth) {
                    this.slotActive[slot] = false;
                    if (this.slotLinked[slot] && this.slotOwner[slot].defeated) {
                        this.slotOwner[slot].attacking = false;
                        this.slotOwner[slot].defeated = false;
                        if (this.slotOwner[slot].mirrored) {
                            this.host.phase = 1;
                        } else {
                            this.slotOwner[slot].finished = true;
                        }
                    }
                }
                // Moves 15 world pixels per call, by the owner's facing at this call.
                if (this.slotOwner[slot].facingRight) {
                    this.slotX[slot] = (short) (this.slotX[slot] + 15);
                } else {
                    this.slotX[slot] = (short) (this.slotX[slot] - 15);
                }
            }
        }
    }

    private void updateShake() {
        // Steps scrollY by 4, alternating direction: with shakeUp false the steps are -4, +4, -4,
        // +4, -4, +4 over six calls, ending where it began, and then updateCamera runs.
        if (this.shaking) {
            if (this.shakeUp) {
                this.stage.scrollY += 4;
            } else {
                this.stage.scrollY -= 4;
            }
            this.shakeUp = !this.shakeUp;
            this.shakeCount = (byte) (this.shakeCount + 1);
            if (this.shakeCount > 5) {
                updateCamera(this.playerOne, this.playerTwo);
                this.shakeCount = 0;
                this.shaking = false;
                this.shakeUp = false;
            }
        }
    }

    private boolean isWithinStrikeRange() {
        // Measures the gap between player two's front edge and player one's near edge and, when it
        // is at most aiRange, stops walking and performs aiChoice. Player two facing right at 40
        // with width 40 and player one at 100 leaves 100 - 40 - 40 = 20, which fires a charge at
        // range 20; overlapping fighters give a negative gap and always fire.
        if (this.playerTwo.facingRight) {
            if (this.playerOne.posX - this.playerTwo.posX - this.playerTwo.creature.width <= this.aiRange) {
                this.pendingInputs = 0;
                this.playerTwo.walking = false;
                switch (this.aiChoice) {
                    case 0:
                        this.playerTwo.startCharge();
                        break;
                    case 1:
                        this.playerTwo.stun(this.aiSubMove);
                        break;
                    case 2:
                        triggerSpecial(this.playerTwo, this.aiSubRoll);
                        break;
                }
                return true;
            }
        } else if (this.playerTwo.posX - this.playerOne.posX - this.playerOne.creature.width <= this.aiRange) {
            this.pendingInputs = 0;
            this.playerTwo.walking = false;
            switch (this.aiChoice) {
                case 0:
                    this.playerTwo.startCharge();
                    break;
                case 1:
                    this.playerTwo.stun(this.aiSubMove);
                    break;
                case 2:
                    triggerSpecial(this.playerTwo, this.aiSubRoll);
                    break;
            }
            return true;
        }
        return false;
    }

    public final void tryPendingAttack() {
        // Each call walks player two one step in its pending direction until isWithinStrikeRange
        // acts; nothing happens while it is inactive, attacking or in hit stun (windup).
        if (this.playerTwo.active && !this.playerTwo.attacking) {
            if (!this.playerTwo.windup) {
                if ((this.pendingInputs & 0x400004) != 0) {
                    if (!isWithinStrikeRange()) {
                        moveFighter(this.playerTwo, this.playerOne, 0, this.playerTwo.stepSize, true);
                        updateCamera(this.playerTwo, this.playerOne);
                        pushOpponent(this.playerTwo, this.playerOne);
                    }
                } else if ((this.pendingInputs & 0x1000020) != 0) {
                    if (!isWithinStrikeRange()) {
                        moveFighter(this.playerTwo, this.playerOne, 1, this.playerTwo.stepSize, true);
                        updateCamera(this.playerTwo, this.playerOne);
                        pushOpponent(this.playerTwo, this.playerOne);
                    }
                }
            }
        }
    }

    public final void tickImpacts() {
        // Ages each impact one frame per call and frees it on reaching its life: a normal impact
        // shows frames 0 to 2 and is freed at 3, a guarded one shows 3 to 5 and is freed at 6.
        for (int i = 0; i < 10; i++) {
            if (this.impactActive[i]) {
                this.impactFrame[i] = (byte) (this.impactFrame[i] + 1);
                if (this.impactFrame[i] >= this.impactLife[i]) {
                    this.impactActive[i] = false;
                }
            }
        }
    }

    /**
     * Counts the round down once per call, except in game mode 3. At 0 the fighter with more life
     * wins, and a tie goes to player two. The between-round logo then starts as on a knockout.
     * timerY moves from 82 to 85 once the time reaches 9.
     */
    public final void tickRound() {
        if (this.host.gameMode != 3) {
            this.roundTime = (byte) (this.roundTime - 1);
            this.timer.setValue((int) this.roundTime);
            if (this.roundTime == 9) {
                this.timerY = 85;
            }
            // Tested after the decrement, so from 60 the sixtieth call ends the round.
            if (this.roundTime <= 0) {
                if (this.playerOne.life > this.playerTwo.life) {
                    this.p1Wins = (byte) (this.p1Wins + 1);
                    this.p1WonLastRound = true;
                } else {
                    this.p2Wins = (byte) (this.p2Wins + 1);
                    this.p1WonLastRound = false;
                }
                this.roundNumber = (byte) (this.roundNumber + 1);
                this.host.sceneMode = 3;
                this.host.selectScreen.state = 3;
                this.host.selectScreen.enterState();
            }
        }
    }

    public final void updateHitReactions() {
        // Player one is stepped first, so when both would land on the same tick, player one's hit
        // clears player two's attacking and preparing before player two's step runs.
        updateHitReaction(this.playerOne, this.playerTwo);
        updateHitReaction(this.playerTwo, this.playerOne);
    }

    public final void clearAllHitFlags() {
        this.playerOne.cycleWalk();
        this.playerTwo.cycleWalk();
    }

    public final void disposeFighters() {
        this.playerOne.cycleIdle();
        this.playerTwo.cycleIdle();
    }

    public final void updateStrikes() {
        // Player one's jump resolves first; a trade is caught in its step when player two is also
        // falling in its own jump.
        updateStrike(this.playerOne, this.playerTwo);
        updateStrike(this.playerTwo, this.playerOne);
    }

    public final void updateKnockdowns() {
        updateKnockdown(this.playerOne, this.playerTwo);
        updateKnockdown(this.playerTwo, this.playerOne);
    }

    /**
     * Returns a value from 0 to i-1, shifting a negative remainder up: -7 % 4 = -3 becomes 1.
     * Every call draws from the one rng, so two calls in the same millisecond still differ.
     */
    private final int randomInt(int i) {
        Random r = this.rng;
        int v = r.nextInt() % i;
        if (v < 0) {
            return i + v;
        }
        return v;
    }
}
