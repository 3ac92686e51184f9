/*
 * Draws a grid of byte tile codes from a tileset Sprite at a pixel scroll offset. Code 0 is empty,
 * a positive code n uses index n - 1, and a negative code -k uses tileStack[k - 1] - 1 instead.
 * draw works out the columns and rows that cover the clip, then either draws each tile's image
 * directly or cuts it out of a larger image by clipping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileLayer extends Element {

    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int rowCount;
    public byte[][] tiles;
    public int scrollX;
    public int scrollY;
    public Sprite tileset;
    public int[] tileStack;
    public int stageWidth;
    public int stageHeight;

    public TileLayer() {
    }

    public TileLayer(Sprite tileset, int columns, int rowCount) {
		this.tileset = tileset;
		this.columns = columns;
		this.rowCount = rowCount;
		init();
    }

    public final void setTile(int column, int row, int tile) {
        tiles[row][column] = (byte) tile;
    }

    private void init() {
		tileWidth = tileset.frameWidth;
		tileHeight = tileset.frameHeight;
		stageWidth = width = tileWidth * columns;
		stageHeight = height = tileHeight * rowCount;
		tiles = new byte[rowCount][columns];
		// tileStack has four entries, so only the codes -1 to -4 can index it.
		tileStack = new int[4];
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		// When the scroll is at or before the clip edge, drawing starts at index 0; otherwise it
		// starts at the tile under the scroll, e.g. scrollX 40 with 16 px tiles gives column 2.
		int startCol = scrollX <= clipX ? 0 : scrollX / tileWidth;
		int startRow = scrollY <= clipY ? 0 : scrollY / tileHeight;
		int endCol;
		int endRow;
		if (scrollX <= 0) {
			if ((clipW + scrollX) % tileWidth == 0) {
				endCol = (clipW + scrollX) / tileWidth;
			} else {
				endCol = (clipW + scrollX) / tileWidth + 1;
			}
		} else {
			// One extra column covers a partly shown tile, e.g. a clip width of 176 with 16 px
			// tiles ends 11 + 1 = 12 columns after startCol.
			endCol = startCol + (clipW % tileWidth == 0 ? clipW / tileWidth : clipW / tileWidth + 1) + 1;
		}
		if (scrollY <= 0) {
			if ((clipH + scrollY) % tileHeight == 0) {
				endRow = (clipH + scrollY) / tileHeight;
			} else {
				endRow = (clipH + scrollY) / tileHeight + 1;
			}
		} else {
			endRow = startRow + (clipH % tileHeight == 0 ? clipH / tileHeight : clipH / tileHeight + 1) + 1;
		}

		int drawX = startCol * tileWidth - scrollX;
		int drawY = startRow * tileHeight - scrollY;
		int startDrawX = drawX;

		for (int row = startRow; row < endRow; row++) {
			drawX = startDrawX;
			for (int col = startCol; col < endCol; col++) {
				int tile;
				// Cells outside the grid are skipped, which covers negative scroll and ranges that
				// run past the last row or column.
				if (row >= 0 && col >= 0 && row <= tiles.length - 1 && col <= tiles[0].length - 1
						&& (tile = tiles[row][col]) != 0) {
					short[][] offsets;
					int idx;
					// negative tiles are resolved through the tile stack
					int tileIdx = tile > 0 ? (tile - 1) : (tileStack[-tile - 1] - 1);
					idx = tileset.frameIndex[tileIdx];
					if (tileset.fullTile[idx]) {
						g.drawImage(tileset.images[idx], drawX, drawY, Graphics.LEFT | Graphics.TOP);
					} else {
						offsets = tileset.offsets[idx];
						// A packed tile is cut out by clipping to its cell and shifting the image
						// by its offset, and the caller's clip is restored right away for the
						// tiles that follow.
						g.clipRect(drawX, drawY, tileWidth, tileHeight);
						g.drawImage(tileset.images[idx],
								drawX - offsets[tileIdx][0],
								drawY - offsets[tileIdx][1],
								Graphics.LEFT | Graphics.TOP);
						g.setClip(clipX, clipY, clipW, clipH);
					}
				}
				drawX += tileWidth;
			}
			drawY += tileHeight;
		}
    }
}
