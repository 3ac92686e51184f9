package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the images under /res and keeps each one by its path until it is released, so a path
 * asked for again while held gives the same Image.
 */
public final class ImageLoader {

    private static Hashtable images = new Hashtable();

    public static Image loadImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage("/res" + path);
                images.put(path, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    public static void releaseImage(String path) {
        images.remove(path);
    }

    public static boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
