/*
 * Edits the music and difficulty options over titleImage. Left and right change game.aiLevel
 * directly, while musicChoice is applied through setMusicEnabled only on confirm. lastSelected
 * holds the last confirmed aiLevel, which activate and cancelMenu copy back, so unconfirmed
 * difficulty changes are dropped. loadAssets must run before paint; GameCanvas calls it on
 * entering state 3 and calls releaseAssets on entering state 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two-row menu: row 0 toggles music (0 on, 1 off), row 1 picks game.aiLevel in 0..2.
 */
public final class TitleMenu extends Element {
    private int inputEnabled = 1;

    private GameCanvas game = null;
    private Sprite menuSprite = null;
    public Image titleImage = null;

    private int cursorRow = 0;
    private int musicChoice = 1;
    private int rowCount = 2;
    public int lastSelected = 0;

    public TitleMenu(GameCanvas game) {
        this.game = game;
        visible = false;
        cursorRow = 0;
        musicChoice = 1;
        offsetX = 20;
        offsetY = 75;
    }

    private void deactivate() {
        visible = false;
    }

    public final void activate() {
        visible = true;
        cursorRow = 0;
         game.aiLevel = lastSelected;
        musicChoice   = (game.musicOn ? 0 : 1);

        // Clearing keyState keeps the key that opened the menu from being acted on by the next
        // updateMenu.
        game.keyState = 0;
    }

    public final void loadAssets() {
        if(menuSprite == null) {
            Image img = ImageLoader.loadImage("/tBAA/m2.png");
            menuSprite = new Sprite(img, 1, 10);
            ImageLoader.releaseImage("/tBAA/m2.png");
            titleImage=ImageLoader.loadImage("/tBAA/title.png");
        }
    }

    /**
     * loadAssets already released m2.png once the sprite was built, so only title.png is released
     * here.
     */
    public final void releaseAssets() {
        menuSprite = null;
        ImageLoader.releaseImage("/tBAA/title.png");
        titleImage=null;
    }

    public final void paint(Graphics g, int ms) {
        if(visible) {
            g.drawImage(titleImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            // The cursor row adds 5 to its frame: music uses frames 0-1 or 5-6, difficulty 2-4 or
            // 7-9. For example, aiLevel 2 on row 1 draws frame 9.
            if(cursorRow == 0) {
                menuSprite.paintFrame(g, musicChoice +5, offsetX, offsetY + 0);
                menuSprite.paintFrame(g, game.aiLevel + 2, offsetX, offsetY + 16);
            } else if(cursorRow == 1) {
                menuSprite.paintFrame(g, musicChoice, offsetX, offsetY + 0);
                menuSprite.paintFrame(g, game.aiLevel + 2+5, offsetX, offsetY + 16);
            }

            g.drawImage(game.signImage, offsetX - 17,offsetY + cursorRow * 16 -2, Graphics.TOP|Graphics.LEFT);
        }
    }

    public final void updateMenu() {
        if(!visible) return;
        int keys = game.keyState;
        if(inputEnabled == 1) {
            if((keys & 0x2) != 0 || (keys & 0x100000) != 0) {
                cursorRow = (cursorRow > 0 ? cursorRow - 1 : rowCount - 1);
            } else if((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                cursorRow = (cursorRow + 1) % rowCount;
            }

            // Checked after the cursor move, so left or right in the same keyState edits the row
            // just moved to.
            if(cursorRow == 0) {
                if((keys & 0x4) != 0 || (keys & 0x400000) != 0) {
                    musicChoice = (musicChoice > 0 ? musicChoice - 1 : 1);
                } else if((keys & 0x20) != 0 || (keys & 0x1000000) != 0) {
                    musicChoice = (musicChoice + 1) % 2;
                }
            } else if(cursorRow == 1) {
                if((keys & 0x4) != 0 || (keys & 0x400000) != 0) {
                    // Wraps from 0 to 2 going left and from 2 to 0 going right.
                    game.aiLevel = (game.aiLevel > 0 ? game.aiLevel - 1 : 2);
                } else if((keys & 0x20) != 0 || (keys & 0x1000000) != 0) {
                    game.aiLevel = (game.aiLevel + 1) % 3;
                }
            }

            // Confirm is checked after the edits, so a change and a confirm in the same keyState
            // both apply.
            if((keys & 0x800100) != 0 || (keys & 0x2000) != 0) {
                confirmSelection();
                // Only a confirm saves the option. A cancel restores the last confirmed value.
                lastSelected = game.aiLevel;

            } else if((keys & 0x4000) != 0) {
                cancelMenu();
            }
        }
    }

    private void confirmSelection() {


        // musicChoice is only 0 or 1, so exactly one branch runs. Both close the menu and show
        // mainMenu.
        if(musicChoice == 0) {
            //选择MUSICON 启动音乐
            game.setMusicEnabled(true);
            deactivate();
            game.mainMenu.show();

        }

        if(musicChoice == 1) {
            //选择MUSICOFF 关闭音乐
            game.setMusicEnabled(false);
            deactivate();
            game.mainMenu.show();
        }

        }

    private void cancelMenu() {
        // Restores aiLevel only; the next activate recomputes musicChoice from musicOn.
        game.aiLevel = lastSelected;
        deactivate();
        game.mainMenu.show();
    }
}
