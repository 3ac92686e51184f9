/*
 * Drives the pre-battle flow through the state byte, which paint and handleInput both branch on.
 * Any assignment to state must be followed by enterState so that state's setup runs. State 0 is a
 * six-slot picker, state 1 shows both picks while a LoadingScreen thread prepares the battle,
 * state 2 steps through three subState screens via advanceSubState, and state 3 shows the round
 * result and decides what comes next. The picker images come from loadImages, which enterState
 * calls for state 3, and LoadingScreen releases them after moving on to state 2.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectScreen {

    private GameScene world = null;
    private BattleScene board = null;
    public LoadingScreen loadingScreen = null;
    private Thread loadThread = null;
    private Sprite headSprite = null;
    public Sprite showSprite = null;
    private Image[] slotIcons = null;
    private Sprite digitSprite = null;
    private Image cursorIcon = null;
    private Image arrowLeftRight = null;
    private Image arrowUp = null;
    private Image arrowDown = null;
    private Image smallIcon = null;
    private Image bigIcon = null;
    /**
     * A confirmed pick fills the screen white on every other paint call, and after four calls the
     * screen moves to state 1.
     */
    private boolean flashing;
    private boolean flashOn;
    private byte flashCount;
    private short firstSlotX;
    private short slotX;
    private short slotY;
    /**
     * selectedSlot is the player's pick in the range 0 to 5; chosenSlot is the opponent's, set by
     * pickRandomSlot or board.findUnusedType.
     */
    private byte selectedSlot;
    private byte chosenSlot;
    private short rightSlotX;
    private short bottomY;
    private short digitX;
    private short digitY;
    private short messageX;
    private short iconX;
    private short iconY;
    private Random random = null;
    public byte state;
    private byte subState;

    public SelectScreen(GameScene scene) {
		world = scene;
		board = scene.board;
		random = new Random();
		slotIcons = new Image[6];
		for (int i = 0; i < 6; i++) {
			slotIcons[i] = ImageLoader.loadImage("/other/s_" + String.valueOf(i) + ".png");
		}
		digitSprite = new Sprite(slotIcons[0], 5, 1);
		iconX = (short) ((GameCanvas.screenWidth - slotIcons[5].getWidth()) / 2);
		iconY = (short) (GameCanvas.screenHeight - slotIcons[5].getHeight() - 20);
		// Centres a strip three frames wide, the same three frames that paint draws in state 2.
		digitX = (short) ((GameCanvas.screenWidth - digitSprite.frameWidth * 3) / 2);
		messageX = (short) ((GameCanvas.screenWidth - slotIcons[1].getWidth()) / 2);
		digitY = (short) ((GameCanvas.screenHeight - digitSprite.frameHeight) / 2);
    }

    /**
     * headSprite doubles as the loaded flag, so loading happens once until unloadImages clears it.
     */
    public final void loadImages() {
		if (headSprite == null) {
			Image img = ImageLoader.loadImage("/other/head.png");
			headSprite = new Sprite(img, 7, 1);
			ImageLoader.releaseImage("/other/head.png");
			img = ImageLoader.loadImage("/other/show.png");
			showSprite = new Sprite(img, 3, 2);
			ImageLoader.releaseImage("/other/show.png");
			// Centres three slot frames with two 20 px gaps, e.g. screen width 176 and frame width
			// 40 give (176 - 160) / 2 = 8.
			firstSlotX = (short) ((GameCanvas.screenWidth - (showSprite.frameWidth * 3 + 40)) / 2);
			slotY = (short) 10;
			rightSlotX = (short) (GameCanvas.screenWidth - headSprite.frameWidth - 10);
			bottomY = (short) (GameCanvas.screenHeight - headSprite.frameHeight - 10);
			cursorIcon = ImageLoader.loadImage("/other/cur.png");
			arrowLeftRight = ImageLoader.loadImage("/other/leftright.png");
			arrowUp = ImageLoader.loadImage("/other/up.png");
			arrowDown = ImageLoader.loadImage("/other/down.png");
			smallIcon = ImageLoader.loadImage("/other/little.png");
			bigIcon = ImageLoader.loadImage("/other/big.png");
		}
    }

    public final void unloadImages() {
		headSprite = null;
		showSprite = null;
		ImageLoader.releaseImage("/other/cur.png");
		cursorIcon = null;
		ImageLoader.releaseImage("/other/leftright.png");
		arrowLeftRight = null;
		ImageLoader.releaseImage("/other/up.png");
		arrowUp = null;
		ImageLoader.releaseImage("/other/down.png");
		arrowDown = null;
		ImageLoader.releaseImage("/other/little.png");
		smallIcon = null;
		ImageLoader.releaseImage("/other/big.png");
		bigIcon = null;
    }

    public final void enterState() {
		if (state == 0) {
			selectedSlot = 0;
			chosenSlot = 0;
		} else if (state == 1) {
			// Picks stage 1, 2 or 3; Math.abs keeps the remainder of a negative random int at zero
			// or above.
			world.stageNumber = (byte) (Math.abs(random.nextInt() % 3) + 1);
			// The setup runs on a new thread so paint can keep drawing the bar, and every entry
			// into state 1 starts another thread.
			loadingScreen = new LoadingScreen(world);
			loadThread = new Thread(loadingScreen);
			loadThread.start();
		} else if (state == 2) {
			subState = 0;
			world.switchTo(null, 11);
		} else if (state == 3) {
			world.phase = 1;
			loadImages();
		}
    }

    /**
     * Counts subState through 0, 1 and 2; the call that takes it to 3 switches the scene to 12 and
     * clears the keys, and each later call in state 2 repeats that switch.
     */
    public final void advanceSubState() {
		if (state == 2) {
			subState++;
			if (subState > 2) {
				world.switchTo(null, 12);
				world.keys = 0;
				world.phase = 1;
				world.sceneMode = 1;
			}
		}
    }

    public final void paint(Graphics g, int tick) {
		if (state == 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(arrowUp, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(arrowDown, 0, GameCanvas.screenHeight - arrowDown.getHeight(), Graphics.LEFT | Graphics.TOP);
			g.drawImage(arrowLeftRight, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(arrowLeftRight, GameCanvas.screenWidth - arrowLeftRight.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
			if (flashing) {
				if (flashOn) {
					g.setColor(0xFFFFFF);
					g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				// With flashOn starting true, calls 1 and 3 fill white, and call 4 enters state 1
				// while the rest of this state 0 frame is still drawn.
				flashOn = !flashOn;
				flashCount++;
				if (flashCount >= 4) {
					flashing = false;
					state = 1;
					enterState();
				}
			}
			// Slots form two rows of three: slots 0 and 3 restart at firstSlotX, slot 3 also moves
			// down by frameHeight + 20, and the others step right by frameWidth + 20.
			slotX = firstSlotX;
			slotY = (short) 15;
			for (int i = 0; i < 6; i++) {
				if (i == 0) {
					slotX = firstSlotX;
				} else if (i == 3) {
					slotX = firstSlotX;
					slotY = (short) (slotY + showSprite.frameHeight + 20);
				} else {
					slotX = (short) (slotX + showSprite.frameWidth + 20);
				}
				g.drawImage(smallIcon, slotX - 3, slotY - 3, Graphics.LEFT | Graphics.TOP);
				showSprite.paintFrame(g, i, slotX, slotY);
				if (selectedSlot == i) {
					g.setColor(0xFF691E);
					g.drawRect(slotX, slotY, showSprite.frameWidth, showSprite.frameHeight);
					g.drawRect(slotX - 1, slotY - 1, showSprite.frameWidth + 2, showSprite.frameHeight + 2);
					g.drawImage(cursorIcon, slotX - 1, (slotY - cursorIcon.getHeight()) - 1, Graphics.LEFT | Graphics.TOP);
				}
			}
			g.drawImage(bigIcon, 9, bottomY - 1, Graphics.LEFT | Graphics.TOP);
			// In the picker the left head follows the player's selection, while the right one is
			// always frame 6.
			headSprite.paintFrame(g, selectedSlot, 10, bottomY);
			g.drawImage(bigIcon, rightSlotX - 1, bottomY - 1, Graphics.LEFT | Graphics.TOP);
			headSprite.paintFrame(g, 6, rightSlotX, bottomY);
			g.drawImage(slotIcons[5], iconX, iconY, Graphics.LEFT | Graphics.TOP);
		} else if (state == 1) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(arrowUp, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(arrowDown, 0, GameCanvas.screenHeight - arrowDown.getHeight(), Graphics.LEFT | Graphics.TOP);
			g.drawImage(arrowLeftRight, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(arrowLeftRight, GameCanvas.screenWidth - arrowLeftRight.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(bigIcon, 9, 49, Graphics.LEFT | Graphics.TOP);
			headSprite.paintFrame(g, selectedSlot, 10, 50);
			g.drawImage(bigIcon, rightSlotX - 1, 49, Graphics.LEFT | Graphics.TOP);
			headSprite.paintFrame(g, chosenSlot, rightSlotX, 50);
			g.drawImage(slotIcons[5], iconX, 60, Graphics.LEFT | Graphics.TOP);
			loadingScreen.paint(g);
		} else if (state == 2) {
			switch (subState) {
				case 0:
					digitSprite.paintFrame(g, 0, digitX, digitY);
					digitSprite.paintFrame(g, 1, digitX + digitSprite.frameWidth * 2, digitY);
					// The middle frame is board.roundNumber + 1, drawn between the fixed frames 0
					// and 1, e.g. roundNumber 2 draws frame 3.
					digitSprite.paintFrame(g, board.roundNumber + 1, digitX + digitSprite.frameWidth, digitY);
					break;
				case 1:
					g.drawImage(slotIcons[1], messageX, digitY, Graphics.LEFT | Graphics.TOP);
					break;
				case 2:
					g.drawImage(slotIcons[2], messageX, digitY, Graphics.LEFT | Graphics.TOP);
					break;
			}
		} else if (state == 3) {
			if (board.p1WonLastRound) {
				g.drawImage(slotIcons[3], messageX, digitY, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(slotIcons[4], messageX, digitY, Graphics.LEFT | Graphics.TOP);
			}
		}
    }

    public final void handleInput() {
		int keys;
		if (state == 0) {
			keys = world.keys;
			if ((keys & 0x100002) != 0) {
				// Both vertical keys jump three slots to the other row, e.g. slot 1 goes to 4 and
				// slot 4 back to 1.
				selectedSlot = (byte) (selectedSlot > 2 ? selectedSlot - 3 : selectedSlot + 3);
			} else if ((keys & 0x4000040) != 0) {
				selectedSlot = (byte) (selectedSlot > 2 ? selectedSlot - 3 : selectedSlot + 3);
			} else if ((keys & 0x400004) != 0) {
				// Horizontal keys wrap across all six slots, e.g. left from 0 gives 5 and right
				// from 5 gives 0.
				selectedSlot = (byte) (selectedSlot <= 0 ? 5 : selectedSlot - 1);
			} else if ((keys & 0x1000020) != 0) {
				selectedSlot = (byte) ((selectedSlot + 1) % 6);
			} else if ((keys & 0x800100) != 0 || (keys & 0x2000) != 0) {
				// Confirms are ignored while flashing, so the picks stay fixed once they are made.
				if (!flashing) {
					flashing = true;
					flashOn = true;
					flashCount = 0;
					board.p1Move = selectedSlot;
					chosenSlot = (byte) pickRandomSlot(selectedSlot);
					board.p2Move = chosenSlot;
				}
			} else if ((keys & 0x4000) != 0) {
				world.changeState(2);
			}
		} else if (state == 3) {
			keys = world.keys;
			if ((keys & 0x2000) != 0) {
				// Play continues with another round while neither side has two wins; otherwise
				// gameMode decides between a new opponent and the ending.
				if (board.p1Wins < 2 && board.p2Wins < 2) {
					board.startBattle();
					board.resetEffects();
					world.selectScreen.state = 2;
					world.selectScreen.enterState();
				} else if (world.gameMode == 1) {
					if (board.p1Wins >= 2) {
						chosenSlot = (byte) board.findUnusedType();
						if (chosenSlot >= 0) {
							board.p2Move = chosenSlot;
							state = 1;
							enterState();
						} else {
							world.isWin = true;
							world.startEnding();
						}
					} else {
						world.isWin = false;
						world.startEnding();
					}
				} else if (world.gameMode >= 2) {
					if (board.p1Wins >= 2) {
						world.isWin = true;
					} else {
						world.isWin = false;
					}
					world.startEnding();
				}
			}
		}
		// Keys are cleared in every state, including states 1 and 2, where no input is read.
		world.keys = 0;
    }

    /**
     * Draws until the slot is neither exclude nor 0, so the result is always between 1 and 5, e.g.
     * exclude 3 leaves 1, 2, 4 or 5.
     */
    private final int pickRandomSlot(int exclude) {
		int slot;
		for (slot = -1; slot == exclude || slot <= 0; slot = Math.abs(random.nextInt() % 6)) {
		}
		return slot;
    }
}
