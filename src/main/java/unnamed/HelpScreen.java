/*
 * Shows the fixed help text in a scrolling panel over a background image, with a second image
 * centred near the top; both images are loaded on show and released on close. updateHelp reads the
 * canvas keyState: one pair of bits scrolls back 10 px, another pair scrolls forward 10 px, and a
 * further bit closes the panel. It runs from GameCanvas.handleGameKey and again from every
 * paintHelp call, so a held key keeps scrolling for as long as its bit stays set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Panel {

    public Image backImage = null;
    public Image helpImage;

    public  GameCanvas game;

    public static String helpText = "地狱猎手们通过炼狱格斗来选出地狱之王：圣殿角斗士，黎明之鬼，巨臂红魔，英之烈鸟，雷厉战神，乐之死神众多超强怪物展开致命格斗，除了普通攻击和跳跃攻击，每个怪物都身怀3种必杀技。乐之死神不能进行跳跃攻击。\n" +
            "敌方攻击己方时按后键可以防御，无法防御必杀技。\n" +
            "气槽为蓝色时可以用必杀技1。\n" +
            "气槽为粉红色时可以用必杀技2。\n" +
            "气槽为红色时可以用必杀技3。\n" +
            "按键说明：\n" +
            "左键或键4：人物左移、音乐或游戏难度选择\n" +
            "右键或键6：人物右移、音乐或游戏难度选择\n" +
            "上键或键2：人物原地向上跳跃攻击或菜单选项上移\n" +
            "下键或键8：菜单选项下移\n" +
            "键1：人物向左跳跃攻击\n" +
            "键3：人物向右跳跃攻击\n" +
            "键7：必杀技1\n" +
            "键8：必杀技2\n" +
            "键9：必杀技3\n" +
            "确定或键5：攻击和确定\n" +
            "连续按确定或键5：连续攻击\n" +
            "右软键：菜单或确定\n" +
            "左软键：返回";
    public HelpScreen(GameCanvas game) {
        // At 176 x 204 the text view is 146 x 144 px, placed at (88, 112).
        super(helpText, null, GameCanvas.screenWidth -30, GameCanvas.screenHeight -60);

        this.setAnchor(3);
        this.setPosition(GameCanvas.screenWidth/2, GameCanvas.screenHeight/2+10);
        textColor = 0xffffff;
        this.game = game;
        visible = false;
    }

    public final void show() {
        visible = true;
        // Loads only when backImage is null. hide nulls both images, so each reopen loads them
        // again.
        if(backImage ==null){
            backImage = ImageLoader.loadImage("/tBAA/back.png");
            helpImage = ImageLoader.loadImage("/tBAA/bangzhu.png");

        }

    }

    private void hide() {
        visible = false;
        ImageLoader.releaseImage("/tBAA/back.png");
        ImageLoader.releaseImage("/tBAA/bangzhu.png");
        backImage=null;
        helpImage=null;
    }

    public final void paintHelp(Graphics g, int ms) {
        if(visible) {
            g.drawImage(backImage,0,0, 0);
            g.drawImage(helpImage,(GameCanvas.screenWidth-helpImage.getWidth())/2, 5, 0);
            g.setColor(0xffffff);
            super.paint(g, ms);
            // Runs after drawing, so if it closes the panel the released images are not drawn in
            // this call. Later calls skip because visible is false.
            updateHelp();
        }
    }

    public final void updateHelp() {
        if(!visible) return;
        if((game.keyState & 0x2) != 0 || (game.keyState & 0x100000) != 0) {
            // The return gives these bits priority, so a forward bit set at the same time does not
            // scroll.
            if(0 < scrollOffset) {
                super.scroll(-10);
            }
            return;
        }
        if((game.keyState & 0x40) != 0 || (game.keyState & 0x4000000) != 0) {
            // Scrolling down stops once the 144 px view reaches contentHeight. Scrolling up stops
            // once scrollOffset is no longer positive.
            if((scrollOffset + GameCanvas.screenHeight -60) < contentHeight) {
                super.scroll(10);
            }
            return;
        }

        if((game.keyState & 0x4000) != 0) {
            hide();
            // Returns to mainMenu only while the canvas is in state 3.
            if(game.state == 3) {
                game.mainMenu.show();
            }
        }
    }
}
