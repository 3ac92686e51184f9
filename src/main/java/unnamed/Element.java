/*
 * Base for screen widgets, holding position, size, anchor alignment, visibility, a selected index
 * and a growable table of three-int rows, with empty onClick and paint hooks for subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Element {
    public int[][] rows = null;
    public int selected = 0;
    public boolean visible = true;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int alignX;
    public int alignY;
    public int anchor = Graphics.LEFT | Graphics.TOP;

    public Element() {
        this(4);
    }

    public Element(int rowCount) {
        // Each row holds three ints; the no-argument constructor starts with 4 rows.
        rows = new int[rowCount][3];
    }

    public void onClick(int x, int y) {
    }

    public void paint(Graphics graphics, int tick) {
    }

    /**
     * Offsets are computed from the current width and height, so set the size first. Example:
     * width 50 gives alignX -25 with HCENTER and -50 with RIGHT.
     */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
        alignX = 0;
        alignY = 0;
        if ((anchor & Graphics.HCENTER) != 0) {
            alignX = -(width >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            alignX = -width;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            alignY = -(height >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
			alignY = -height;
		}
    }

    /**
     * Doubles the row count and keeps the existing row arrays while adding zeroed ones, so 4 rows
     * become 8; a table with zero rows stays empty.
     */
    public final void growRows() {
        int[][] grown = new int[rows.length * 2][3];
        System.arraycopy(rows, 0, grown, 0, rows.length);
        rows = grown;
    }
}
