/*
 * Tests sprite overlap with boxes stored as rows of {dx, dy, w, h}, placed at the sprite position
 * plus this element's offset. The coarse test uses only row 0 of each side. The exact test runs
 * the coarse one first and then compares every row of cachedBox, or of box when no cache is set,
 * pair by pair.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CollisionBox extends Element {

    public Sprite sprite;
    public int[][] box;
    public int[][] cachedBox;

    public CollisionBox() {
    }

    /**
     * The single default row covers the whole frame, e.g. a 24 by 32 frame gives {0, 0, 24, 32}.
     */
    public CollisionBox(Sprite sprite) {
		this.sprite = sprite;
		width = this.sprite.frameWidth;
		height = this.sprite.frameHeight;
		box = new int[1][];
		box[0] = new int[]{0, 0, width, height};
    }

    public final boolean collidesWith(CollisionBox other, boolean exact) {
		int x1 = offsetX + sprite.posX;
		int y1 = offsetY + sprite.posY;
		if (exact) {
			if (!collidesWith(other, false)) {
				return false;
			}
			int[][] boxA = cachedBox != null ? cachedBox : box;
			int[][] boxB = other.cachedBox != null ? other.cachedBox : other.box;
			int x2 = other.offsetX + other.sprite.posX;
			int y2 = other.offsetY + other.sprite.posY;
			return boxesOverlap(x1, y1, boxA, x2, y2, boxB);
		}
		return ImageLoader.rectOverlap(x1 + box[0][0], y1 + box[0][1], box[0][2], box[0][3],
										other.offsetX + other.sprite.posX + other.box[0][0],
										other.offsetY + other.sprite.posY + other.box[0][1],
										other.box[0][2], other.box[0][3]);
    }

    /**
     * Only row 0 changes, which is the row both the coarse test and paint read.
     */
    public final void setBox(int dx, int dy, int w, int h) {
		box[0][0] = dx;
		box[0][1] = dy;
		box[0][2] = w;
		box[0][3] = h;
    }

    public final void setAnchor(int anchorFlags) {
		sprite.setAnchor(anchorFlags);
    }

    public final void paint(Graphics g, int tick) {
		g.setColor(0x000000);
		// Outlines row 0 at the element offset alone, without the sprite position the tests add.
		g.drawRect(offsetX + box[0][0], offsetY + box[0][1], box[0][2], box[0][3]);
    }

    /**
     * Returns at the first overlapping pair, so it makes at most boxesA.length times boxesB.length
     * overlap checks.
     */
    private static final boolean boxesOverlap(int ox1, int oy1, int[][] boxesA, int ox2, int oy2, int[][] boxesB) {
		for (int a = boxesA.length; --a >= 0;) {
			for (int b = boxesB.length; --b >= 0;) {
				if (ImageLoader.rectOverlap(ox1 + boxesA[a][0], oy1 + boxesA[a][1], boxesA[a][2], boxesA[a][3],
											ox2 + boxesB[b][0], oy2 + boxesB[b][1], boxesB[b][2], boxesB[b][3])) {
					return true;
				}
			}
		}
		return false;
    }
}
