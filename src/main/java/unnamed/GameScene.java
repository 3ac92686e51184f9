/*
 * Runs the battle screen on top of GameCanvas. onInit loads the bar image, options menu,
 * BattleScene and SelectScreen. updateScene restarts at the select screen and schedules events 5
 * to 13. onOtherEvent runs BattleScene or SelectScreen steps for each event, gated on sceneMode,
 * and keys route by sceneMode to the select screen, fight or options menu. startEnding cancels the
 * fight events and switches to state 5, where paintOverlay closes a curtain over the result and
 * updateEnding returns to the main menu.
 */
package unnamed;

import game.DXMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen. sceneMode selects the mode: 3 is the select screen, 1 is the fight, and 2 is the
 * options menu, which bit 8192 opens during a fight.
 */
public final class GameScene extends GameCanvas {
    /**
     * Tiled behind the options menu.
     */
    private Image barImage = null;

    public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public OptionsMenu optionsMenu = null;
    public SelectScreen selectScreen = null;
    public BattleScene board = null;

    public byte stageNumber;
    /**
     * Input gate: select-screen and fight keys act only at 1, set-up and the curtain run at 2, and
     * updateEnding needs 1.
     */
    public int phase;
    /**
     * Chooses between the win and loss text in paintOverlay.
     */
    public boolean isWin;
    /**
     * Bottom edge of the top black band and top edge of the bottom band, each moved 8 pixels per
     * overlay frame.
     */
    private int curtainTop;
    private int curtainBottom;

    public GameScene(DXMIDlet dlet) {
        super(dlet);
    }

    public final void onInit() {
        barImage = ImageLoader.loadImage("/tBAA/bar.png");
        optionsMenu = new OptionsMenu(this);
        board = new BattleScene(this);
        board.loadAssets();
        selectScreen = new SelectScreen(this);
        selectScreen.loadImages();
    }

    public final void updateScene() {
        // Input is blocked during set-up, and keyState is cleared so keys held from before do not
        // carry into the select screen.
        phase = 2;
        keyState = 0;
        sceneMode = 3;
        selectScreen.state = 0;
        selectScreen.enterState();
        board.clearTypesUsed();
        selectScreen.loadImages();
        // Schedules events 5 to 13, which onOtherEvent dispatches by id.
        schedule(null, 5, 150);
        schedule(null, 6, 100);
        schedule(null, 7, 300);
        schedule(null, 8, 300);
        schedule(null, 9, 70);
        schedule(null, 10, 200);
        schedule(null, 11, 700);
        schedule(null, 12, 1000);
        schedule(null, 13, 700);
        phase = 1;
    }

    /**
     * Each case acts only in the matching sceneMode (3 for event 11, otherwise 1) and does nothing
     * in other modes.
     */
    public final void onOtherEvent(int event, int value) {
        switch (event) {
            case 5:
                if (sceneMode == 1) {
                    board.updateSpecials(value);
                    return;
                }
                break;
            case 6:
                // The AI picks its action before specials and impacts are advanced, and hit flags
                // are cleared after tickImpacts in the same event.
                if (sceneMode == 1) {
                    board.chooseAiAction(aiLevel);
                    board.updateSpecials(value);
                    board.tickImpacts();
                    board.clearAllHitFlags();
                    return;
                }
                break;
            case 7:
                if (sceneMode == 1) {
                    board.disposeFighters();
                    return;
                }
                break;
            case 8:
                if (sceneMode == 1) {
                    board.cancelCombo();
                    return;
                }
                break;
            case 9:
                // Main fight step: player walking, then a pending attack, strikes, knockdowns,
                // projectiles and specials, in that order.
                if (sceneMode == 1) {
                    board.handleP1Walk();
                    board.tryPendingAttack();
                    board.updateStrikes();
                    board.updateKnockdowns();
                    board.updateProjectiles();
                    board.updateSpecials(value);
                    return;
                }
                break;
            case 10:
                if (sceneMode == 1) {
                    board.updateHitReactions();
                    board.updateSpecials(value);
                    return;
                }
                break;
            case 11:
                if (sceneMode == 3) {
                    selectScreen.advanceSubState();
                    return;
                }
                break;
            case 12:
                if (sceneMode == 1) {
                    board.tickRound();
                }
			default:
                break;
        }
    }

    public final void paintScene(Graphics graphics, int tick) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The fight is drawn in every mode except the select screen while selectScreen.state is
        // below 2.
        if (sceneMode != 3 || (sceneMode == 3 && selectScreen.state >= 2)) {
            board.drawScene(graphics, tick);
            // HUD frame 2 sits in the bottom-right corner only during the fight.
            if (sceneMode == 1) {
                hudSprite.paintFrame(graphics, 2, screenWidth - hudSprite.width, screenHeight - hudSprite.height);
            }
        }

        if (sceneMode == 3) {
            selectScreen.paint(graphics, tick);
            // Select state 0 draws HUD frames 0 and 1 in both bottom corners; state 3 draws only
            // frame 0.
            if (selectScreen.state == 0) {
                hudSprite.paintFrame(graphics, 0, screenWidth - hudSprite.width, screenHeight - hudSprite.height);
                hudSprite.paintFrame(graphics, 1, 0, screenHeight - hudSprite.height);
                return;
            }

            if (selectScreen.state == 3) {
                hudSprite.paintFrame(graphics, 0, screenWidth - hudSprite.width, screenHeight - hudSprite.height);
				return;
            }
        } else if (sceneMode == 2) {
            // Tiles the 36-pixel bar image 5 across and 6 down, covering 180 by 216 pixels.
            for (int col = 0; col < 5; col++) {
                for (int row = 0; row < 6; row++) {
                    graphics.drawImage(barImage, col * 36, row * 36, Graphics.LEFT | Graphics.TOP);
                }
            }

            optionsMenu.paint(graphics, tick);
            hudSprite.paintFrame(graphics, 0, screenWidth - hudSprite.width, screenHeight - hudSprite.height);
            hudSprite.paintFrame(graphics, 1, 0, screenHeight - hudSprite.height);
        }
    }

    public final void onGameKey(int key) {
        // Options mode sends keys to optionsMenu; select mode takes them only when phase is 1.
        if (sceneMode != 2) {
            if (sceneMode == 3 && phase == 1) {
                selectScreen.handleInput();
                return;
            }

            if (sceneMode == 1) {
                // Bit 8192 calls setActive(true) on events 5 to 10 and opens the options menu at
                // item 0.
                if ((keyState & 8192) != 0) {
                    for (int id = 5; id < 11; id++) {
                        setActive(null, id, true);
                    }

                    sceneMode = 2;
                    optionsMenu.selectedItem = 0;
                    optionsMenu.show();
                }

				// This runs after the switch to mode 2, so the key that opened the menu still
				// reaches handleP1Input when phase is 1.
				if (phase == 1) {
                    board.handleP1Input();
                }
            }
        } else if (sceneMode == 2) {
            optionsMenu.update(key);
        }
    }

    public final void onKeyReleasedGame(int key) {
        // 4194308 is bits 2 and 22, game action LEFT or digit '4'. keyState still holds the
        // released key here, since its bits are cleared further down.
        if ((keyState & 4194308) != 0) {
            board.playerOne.walking = false;
            if (board.playerOne.facingRight) {
                board.playerOne.surging = false;
                board.playerOne.guarding = false;
            }
        }

        // 16777248 is bits 5 and 24, which are game action RIGHT or digit '6'. In both blocks,
        // surging and guarding reset only when the released key points away from the facing
        // direction.
        if ((keyState & 16777248) != 0) {
            board.playerOne.walking = false;
            if (!board.playerOne.facingRight) {
                board.playerOne.surging = false;
                board.playerOne.guarding = false;
            }
        }

        // number keys '0'..'9' map to bits 18..27
        if (key >= 48 && key <= 57) {
            // For example '4' (52) clears bit 22.
            keyState &= ~(1 << key - 30);
        }

        int gameAction;
        // Game actions 1 to 12 clear their own bit, while a key with no game action leaves
        // keyState as it is.
        if ((gameAction = getGameAction(key)) >= 1 && gameAction <= 12) {
            keyState &= ~(1 << gameAction);
        }
    }

    /**
     * State 0 calls setActive(false) on events 5 to 10, and state 1 does nothing. State 2 cancels
     * events 5 to 11, resets the main menu selection, switches to state 3, unloads the stage and
     * reloads the HUD.
     */
    public final void changeState(int newState) {
        switch (newState) {
			case 0:
                for (int id = 5; id < 11; id++) {
                    setActive(null, id, false);
                }
				return;
				
            case 1:
                return;
				
            case 2:
                for (int id = 5; id < 12; id++) {
                    cancelEvent(null, id);
                }

                super.mainMenu.selectedItem = 0;
                setState(3);
                board.unloadStage();
                loadHud();
            default:
				break;
        }
    }

    public final void hideNotify() {
        super.hideNotify();
    }

    public final void startEnding() {
        cancelEvent(null, 5);
        cancelEvent(null, 6);
        cancelEvent(null, 7);
        cancelEvent(null, 8);
        cancelEvent(null, 9);
        cancelEvent(null, 10);
        // The curtain starts open: no top band, and the bottom band starts at the screen bottom.
        curtainTop = 0;
        curtainBottom = screenHeight;
        phase = 2;
        state = 5;
    }

    public final void paintOverlay(Graphics graphics) {
        // close the black curtain from top and bottom, then show the result text
        graphics.setColor(0);
        // Both bands use curtainTop as height, so the bottom band from curtainBottom matches the
        // top one.
        graphics.fillRect(0, 0, screenWidth, curtainTop);
        graphics.fillRect(0, curtainBottom, screenWidth, curtainTop);
        curtainTop += 8;
        curtainBottom -= 8;
        // With a 208-pixel screen the edges meet at 104 on the 13th call. Clamping both to the
        // middle keeps later calls drawing full halves and the text, and phase 1 then lets
        // updateEnding act.
        if (curtainTop >= screenHeight / 2) {
            curtainBottom = screenHeight / 2;
            curtainTop = screenHeight / 2;
            graphics.setColor(16777215);
            graphics.setFont(smallFont);
            if (isWin) {
                // A win in a game mode other than 1 or 2 shows only the return prompt.
                if (gameMode == 1) {
                    graphics.drawString("经过殊死搏斗", 40, 69, 0);
                    graphics.drawString("你成为地狱之王！", 24, 95, 0);
                } else if (gameMode == 2) {
                    graphics.drawString("经过殊死搏斗你胜利了！", 0, 94, 0);
                }

                graphics.drawString("按右软键回到主菜单！", 8, 116, 0);
            } else {
                graphics.drawString("你失败了！", 48, 95, 0);
                graphics.drawString("按右软键回到主菜单！", 8, 116, 0);
            }

            hudSprite.paintFrame(graphics, 0, screenWidth - hudSprite.width, screenHeight - hudSprite.height);
            phase = 1;
        }
    }

    public final void updateEnding() {
        // Bit 8192 leaves the result screen through changeState(2), once the curtain has closed.
        if (phase == 1 && (keyState & 8192) != 0) {
            changeState(2);
        }
    }
}
