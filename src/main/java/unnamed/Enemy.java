/*
 * Holds one fighter's state and draws it from a multi-part sprite. setType loads the per-type
 * sheets and takes frame tables from BattleScene, along with box size, three part-health values,
 * range and cooldown. reset must follow, since it sets ready and a start position that uses
 * creature.width. cycleIdle or cycleWalk moves frame through a -1-terminated list, and draw uses
 * frame to index animFrames and animOffsets. startCharge and stun set attacking, which stops both
 * cyclers while it stays set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy {
    /**
     * Scene whose phase is set to 1 when the mirrored fighter finishes a windup.
     */
    private GameScene game = null;
    public CollisionBox creature = null;
    /**
     * Holds each loaded image only until it is handed to the Sprite.
     */
    private Image tempImage = null;

    public Sprite sprites = null;
    /**
     * partOffsets goes to the Sprite constructor and partRects to addPart.
     */
    public short[][] partOffsets = null;
    public short[][] partRects = null;
    /**
     * Per frame, a list of sprite part numbers plus 1, ended by 0.
     */
    public byte[][] animFrames = null;
    public byte[] currentFrames = null;
    /**
     * Per frame, base x when facing right at index 0, base x when facing left at 1, base y at 2,
     * then a triple per further part.
     */
    public byte[][] animOffsets = null;
    public byte[] currentOffsets = null;
    /**
     * Per-type frame lists ended by -1, cycled by cycleWalk and cycleIdle.
     */
    private byte[] walkFrames = null;
    private byte[] idleFrames = null;
    public byte[] attackFrames = null;
    /**
     * partIndex is draw's loop counter; hitIndex and idleIndex are the walk and idle cursors,
     * which reset leaves unchanged.
     */
    private byte partIndex;
    private byte hitIndex;
    private byte idleIndex;
    public byte stepSize;
    public byte frame;
    public byte life;
    public byte waitTicks;
    public byte tick;
    public byte pendingStep;
    /**
     * Copy of posY taken whenever setPosition runs.
     */
    public int groundY;
    public int posX;
    public int posY;
    public boolean attacking;
    public boolean preparing;
    public boolean stunned;
    public boolean defeated;
    public boolean flipped;
    public byte direction;
	
    /**
     * Three health values set per type in setType.
     */
    public short[] partHealth = null;

    public boolean triggered;
    public boolean facingRight;
    public boolean windup;
    public boolean guarding;
    public boolean surging;
    public byte monsterType;
    public byte attackRange;
    public byte cooldown;
    public byte meter;
    public boolean active;
    public boolean ready;
    public boolean waitingHit;
    public boolean dead;
    public boolean walking;
    public boolean mirrored;
    public boolean finished;
	
    public boolean preparedAttack;

    public int drawX;
    public int drawY;

    public Enemy(GameScene game, boolean mirrored) {
        this.game = game;
        this.mirrored = mirrored;
        partHealth = new short[3];
    }

    /**
     * Only types 0 to 5 load sprites and build a CollisionBox; the frame tables after the switch
     * are indexed by type for every value.
     */
    public final void setType(int type) {
        monsterType = (byte) type;
        switch (monsterType) {
            case 0:
                partOffsets = BattleScene.stanceBoxes;
                partRects = BattleScene.moveBoxes;
                animFrames = BattleScene.comboSeqs;
                animOffsets = BattleScene.moveOffsets;
                // The loader entry is released as soon as the Sprite has been built from the
                // image.
                tempImage = ImageLoader.loadImage("/other/m0_1.png");
                sprites = new Sprite(tempImage, partOffsets);
                ImageLoader.releaseImage("/other/m0_1.png");
                tempImage = ImageLoader.loadImage("/other/m0_2.png");
                sprites.addPart(tempImage, partRects);
                ImageLoader.releaseImage("/other/m0_2.png");
                tempImage = null;
                creature = new CollisionBox(sprites);
                creature.width = 22;
                creature.height = 48;
                partHealth[0] = 100;
                partHealth[1] = 150;
                partHealth[2] = 150;
                attackRange = 5;
                cooldown = 3;
                break;
            case 1:
                // Type 1 has no second sheet, so partRects keeps whatever it held before.
                partOffsets = BattleScene.projectileBoxes;
                animFrames = BattleScene.frameSeqs;
                animOffsets = BattleScene.frameOffsets;
                tempImage = ImageLoader.loadImage("/other/m1_1.png");
                sprites = new Sprite(tempImage, partOffsets);
                ImageLoader.releaseImage("/other/m1_1.png");
                tempImage = null;
                creature = new CollisionBox(sprites);
                creature.width = 30;
                creature.height = 46;
                partHealth[0] = 100;
                partHealth[1] = 70;
                partHealth[2] = 70;
                attackRange = 5;
                cooldown = 3;
                break;
            case 2:
                partOffsets = BattleScene.specialBoxes;
                partRects = BattleScene.blockBoxes;
                animFrames = BattleScene.idleSeqs;
                animOffsets = BattleScene.walkSeqs;
                tempImage = ImageLoader.loadImage("/other/m2_1.png");
                sprites = new Sprite(tempImage, partOffsets);
                ImageLoader.releaseImage("/other/m2_1.png");
                tempImage = ImageLoader.loadImage("/other/m2_2.png");
                sprites.addPart(tempImage, partRects);
                ImageLoader.releaseImage("/other/m2_2.png");
                tempImage = null;
                creature = new CollisionBox(sprites);
                creature.width = 33;
                creature.height = 45;
                partHealth[0] = 100;
                partHealth[1] = 100;
                partHealth[2] = 200;
                attackRange = 7;
                cooldown = 2;
                break;
            case 3:
                partOffsets = BattleScene.crouchBoxes;
                partRects = BattleScene.jumpBoxes;
                animFrames = BattleScene.kickSeqs;
                animOffsets = BattleScene.stunSeqs;
                tempImage = ImageLoader.loadImage("/other/m3_1.png");
                sprites = new Sprite(tempImage, partOffsets);
                ImageLoader.releaseImage("/other/m3_1.png");
                tempImage = ImageLoader.loadImage("/other/m3_2.png");
                sprites.addPart(tempImage, partRects);
                ImageLoader.releaseImage("/other/m3_2.png");
                tempImage = null;
                creature = new CollisionBox(sprites);
                creature.width = 40;
                creature.height = 48;
                partHealth[0] = 100;
                partHealth[1] = 70;
                partHealth[2] = 70;
                attackRange = 7;
                cooldown = 2;
                break;
            case 4:
                partOffsets = BattleScene.airBoxes;
                partRects = BattleScene.guardBoxes;
                animFrames = BattleScene.runSeqs;
                animOffsets = BattleScene.throwSeqs;
                tempImage = ImageLoader.loadImage("/other/m4_1.png");
                sprites = new Sprite(tempImage, partOffsets);
                ImageLoader.releaseImage("/other/m4_1.png");
                tempImage = ImageLoader.loadImage("/other/m4_2.png");
                sprites.addPart(tempImage, partRects);
                ImageLoader.releaseImage("/other/m4_2.png");
                tempImage = null;
                creature = new CollisionBox(sprites);
                creature.width = 40;
                creature.height = 46;
                partHealth[0] = 100;
                partHealth[1] = 100;
                partHealth[2] = 100;
                attackRange = 7;
                cooldown = 2;
                break;
            case 5:
                partOffsets = BattleScene.tiltBoxes;
                animFrames = BattleScene.hurtSeqs;
                animOffsets = BattleScene.attackSeqs;
                tempImage = ImageLoader.loadImage("/other/m5_1.png");
                sprites = new Sprite(tempImage, partOffsets);
                ImageLoader.releaseImage("/other/m5_1.png");
                tempImage = ImageLoader.loadImage("/other/m5_2.png");
                // Type 5 adds its second sheet through the grid form of addPart rather than a rect
                // table, and also leaves partRects unchanged.
                sprites.addPart(tempImage, 1, 1);
                ImageLoader.releaseImage("/other/m5_2.png");
				tempImage = null;
                creature = new CollisionBox(sprites);
                creature.width = 46;
                creature.height = 48;
                partHealth[0] = 150;
                partHealth[1] = 100;
                partHealth[2] = 70;
                attackRange = 5;
                cooldown = 3;
                break;
        }

        // Shared by all types: step size, starting life of 69 and the three per-type frame lists.
        stepSize = 4;
        life = 69;
        walkFrames = BattleScene.rollSeqs[monsterType];
        idleFrames = BattleScene.rollTable[monsterType];
        attackFrames = BattleScene.hitSeqs[monsterType];
    }

    /**
     * After this, setType must run again before reset or draw, since both use creature.
     */
    public final void release() {
        sprites = null;
        creature = null;
    }

    public final void reset() {
        active = true;
        ready = true;
        attacking = false;
        stunned = false;
        preparing = false;
        defeated = false;
        walking = false;
        windup = false;
        triggered = false;
        finished = false;
        dead = false;
        guarding = false;
        surging = false;
        frame = 0;
        waitTicks = 0;
        tick = 0;
        life = 69;
        meter = 0;
        // The mirrored fighter starts at x 80 facing right, the other at 80 + screenWidth - width
        // facing left, for example 234 with a 176-pixel screen and width 22; both start 80 above
        // the screen bottom.
        if (mirrored) {
            facingRight = true;
            setPosition(80, GameCanvas.screenHeight - 80);
        } else {
            facingRight = false;
            setPosition(80 + GameCanvas.screenWidth - creature.width, GameCanvas.screenHeight - 80);
        }
    }

    private void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
		groundY = this.posY;
    }

    // draws the parts of the current frame until the zero terminator
    public final void draw(Graphics graphics, int cameraX, int cameraY) {
        if (!ready) {
            return;
        }

        // The same frame number selects both the part list and its offsets.
        currentOffsets = animOffsets[frame];
        currentFrames = animFrames[frame];
        partIndex = 0;
        creature.offsetX = posX - cameraX;
        creature.offsetY = posY - cameraY;
        // Part numbers are stored plus 1 so that 0 can end the list, hence the - 1 when drawing.
        while (currentFrames[partIndex] != 0) {
            if (facingRight) {
                // Part n's offsets start at n * 3; part 0 uses only the base entries, since its
                // triple would be those same three values. For part 2 facing right, x is offsetX +
                // offsets[0] + offsets[6] and y is offsetY + offsets[2] + offsets[8].
                if (partIndex > 0) {
                    drawX = creature.offsetX + currentOffsets[0] + currentOffsets[partIndex * 3];
					drawY = creature.offsetY + currentOffsets[2] + currentOffsets[partIndex * 3 + 2];
                } else {
                    drawX = creature.offsetX + currentOffsets[0];
                    drawY = creature.offsetY + currentOffsets[2];
                }

                // Facing right draws the part mirrored, while facing left uses the sheet as
                // stored.
                sprites.drawMirrored(graphics, currentFrames[partIndex] - 1, drawX, drawY);
            } else {
                if (partIndex > 0) {
                    drawX = creature.offsetX + currentOffsets[1] + currentOffsets[partIndex * 3 + 1];
                    drawY = creature.offsetY + currentOffsets[2] + currentOffsets[partIndex * 3 + 2];
				} else {
                    drawX = creature.offsetX + currentOffsets[1];
                    drawY = creature.offsetY + currentOffsets[2];
                }

                sprites.paintFrame(graphics, currentFrames[partIndex] - 1, drawX, drawY);
            }

            partIndex++;
        }
    }

    /**
     * Ignored while an attack or charge is already running; otherwise both counters restart from
     * 0.
     */
    public final void startCharge() {
        if (!attacking && !preparing) {
            attacking = true;
			preparing = true;
            waitTicks = 0;
            tick = 0;
        }
    }

    /**
     * A stun overrides a charge in progress. preparing is dropped and attacking is set, so
     * cycleIdle and cycleWalk skip this fighter. The step is kept in pendingStep.
     */
    public final void stun(int step) {
        if (preparing) {
            preparing = false;
        }

        waitingHit = false;
        attacking = true;
        stunned = true;
        waitTicks = 0;
        tick = 0;
        pendingStep = (byte) step;
    }

    /**
     * Picks the next frame when active, not attacking and not walking. A windup takes two calls:
     * the first shows the knockTable frame, and the next ends it, sets finished and, for the
     * mirrored fighter, sets game.phase to 1.
     */
    public final void cycleIdle() {
        if (!active || attacking || walking) {
            return;
        }

        // triggered blocks the windup steps entirely.
        if (windup && !triggered) {
            if (preparedAttack) {
                // windup turns false here, so the idle step below also runs on this call unless
                // guarding.
                windup = false;
                finished = true;
                if (mirrored) {
                    game.phase = 1;
                }
            } else {
                // preparedAttack is not cleared when the windup ends, so a later windup that finds
                // it still set finishes on its first call.
                frame = BattleScene.knockTable[monsterType];
                preparedAttack = true;
            }
        }

        // guarding replaces the windup frame with the airTable frame.
        if (guarding) {
            frame = BattleScene.airTable[monsterType];
        }

        if (!windup && !guarding) {
            // The -1 check comes before the read, so the cursor wraps on the call that would read
            // it; the list {3, 4, -1} gives frames 3, 4, 3, 4.
            if (idleFrames[idleIndex] == -1) {
                idleIndex = 0;
            }

            frame = idleFrames[idleIndex];
            idleIndex++;
        }
    }

    /**
     * While walking and not attacking, this loops walkFrames with the same -1 wrap.
     */
    public final void cycleWalk() {
        if (!active || attacking || !walking) {
            return;
        }

        if (walkFrames[hitIndex] == -1) {
            hitIndex = 0;
        }

        frame = walkFrames[hitIndex];
        hitIndex++;
    }
}
