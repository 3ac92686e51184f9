/*
 * Draws a non-negative integer with a 10-frame digit sprite, whose frame index is the digit value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreDisplay {
    private Sprite digits = null;
    private byte[] digitValues;
    private int digitCount;

    public ScoreDisplay() {
        if (digits == null) {
            Image image = ImageLoader.loadImage("/other/figure.png");
            digits = new Sprite(image, 10, 1);
            ImageLoader.releaseImage("/other/figure.png");
            // Ten slots fit every non-negative int, whose largest value has 10 digits.
            digitValues = new byte[10];
            setValue(0);
        }
    }

    // stores the digits least significant first; digitCount is the index of the highest digit
    public final void setValue(int value) {
        // Negative values show a single 0.
        if (value < 0) {
            digitCount = 0;
            digitValues[0] = 0;
            return;
        }

        digitCount = 0;
        // For 407 this stores 7, 0, 4 with digitCount 2; zero stores one 0 with digitCount 0.
        while (value / 10 != 0) {
            digitValues[digitCount] = (byte) (value % 10);
            value /= 10;
            digitCount++;
        }

        digitValues[digitCount] = (byte) value;
    }

    public final void draw(Graphics graphics, int x, int y) {
		int remaining = digitCount;
        int slot = 0;
        // Reads from the highest index down, so the most significant digit sits at slot 0 and each
        // slot moves right by one digit width, plus 1 pixel.
        while (remaining >= 0) {
            digits.paintFrame(graphics, digitValues[remaining], x + digits.width * slot + 1, y);
            remaining--;
            slot++;
        }
    }
}
