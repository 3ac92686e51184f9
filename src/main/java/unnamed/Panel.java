/*
 * Splits the text into lines once, in the constructor, and paints those lines inside a box of
 * width by height. Lines break at '\n' and also before any character that would make the line
 * wider than the box, even in the middle of a word. contentHeight is the line count times the font
 * height. scrollOffset moves every line up by that many pixels, and paint puts the caller's clip
 * back when it is done.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of text that scrolls. The text breaks at '\n' and wraps to the width; the box sits at the
 * position given to setPosition, moved by the alignment that setAnchor computes.
 */
public class Panel extends Element {

    private Font font = null;
    public int textColor;
    public int scrollOffset;
    public int contentHeight;
    private Vector lines = null;

    public Panel(String text, Font font, int width, int height) {
        this.font = font != null ? font : Font.getDefaultFont();
        this.width = width;
        this.height = height;
        lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (this.font.substringWidth(text, start, i - start + 1) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // The rest of the text always becomes the last line, so an empty text, or one ending in
        // '\n', still adds an empty line.
        lines.addElement(text.substring(start));
        contentHeight = lines.size() * this.font.getHeight();
    }

    public final void setPosition(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final void scroll(int dy) {
        scrollOffset += dy;
    }

    public void paint(Graphics g, int tick) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int x = offsetX + alignX;
        int y = offsetY + alignY;
        // clipRect intersects the box with the caller's clip, and setClip below restores the saved
        // clip.
        g.clipRect(x, y, width, height);
        g.setFont(font);
        g.setColor(textColor);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y - scrollOffset + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
