package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame sheet cut from one or more images (parts). Frames are numbered on across the parts in
 * the order they were added. frameIndex gives a frame's part, and offsets[part][frame] its {x, y,
 * w, h} in that part's image. fullTile marks a part whose image is one whole frame.
 */
public final class Sprite extends Element {

    public Image[] images = new Image[0];
    public byte[] frameIndex = new byte[0];
    public boolean[] fullTile = new boolean[0];
    public short[][][] offsets = new short[0][][];
    public int frameWidth;
    public int frameHeight;
    public int posX;
    public int posY;

    public Sprite(Image image, int cols, int rows) {
        addPart(image, cols, rows);
    }

    public Sprite(Image image, short[][] rects) {
        addPart(image, rects);
    }

    /**
     * Equal frames in a grid, numbered across then down.
     */
    public final void addPart(Image image, int cols, int rows) {
        int w = image.getWidth() / cols;
        int h = image.getHeight() / rows;
        short[][] rects = new short[cols * rows][];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new short[]{(short) (i % cols * w), (short) (i / cols * h), (short) w, (short) h};
        }
        addPart(image, rects);
        fullTile[images.length - 1] = cols == 1 && rows == 1;
    }

    public final void addPart(Image image, short[][] rects) {
        int part = images.length;
        int first = frameIndex.length;
        Image[] newImages = new Image[part + 1];
        boolean[] newFullTile = new boolean[part + 1];
        short[][][] newOffsets = new short[part + 1][][];
        byte[] newFrameIndex = new byte[first + rects.length];
        System.arraycopy(images, 0, newImages, 0, part);
        System.arraycopy(fullTile, 0, newFullTile, 0, part);
        System.arraycopy(offsets, 0, newOffsets, 0, part);
        System.arraycopy(frameIndex, 0, newFrameIndex, 0, first);
        newImages[part] = image;
        newOffsets[part] = new short[first + rects.length][];
        for (int i = 0; i < rects.length; i++) {
            newFrameIndex[first + i] = (byte) part;
            newOffsets[part][first + i] = rects[i];
        }
        images = newImages;
        fullTile = newFullTile;
        offsets = newOffsets;
        frameIndex = newFrameIndex;
        if (part == 0) {
            frameWidth = rects[0][2];
            frameHeight = rects[0][3];
            width = frameWidth;
            height = frameHeight;
        }
    }

    /**
     * Draws the frame with its top-left at x, y.
     */
    public final void paintFrame(Graphics g, int frame, int x, int y) {
        drawRegion(g, frame, x, y, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
    }

    /**
     * Draws the frame mirrored left to right, in the same place.
     */
    public final void drawMirrored(Graphics g, int frame, int x, int y) {
        drawRegion(g, frame, x, y, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
    }

    private void drawRegion(Graphics g, int frame, int x, int y, int transform) {
        int part = frameIndex[frame];
        short[] rect = offsets[part][frame];
        g.drawRegion(images[part], rect[0], rect[1], rect[2], rect[3], transform, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
