package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Images, text and drawing helpers, and the byte readers of the scene scripts. */
public final class Utils
{
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Width of one full-width character. */
    public static int charWidth = font.charWidth('我');
    public static int lineHeight = font.getHeight();

    private static Random random = new Random();

    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            System.out.println("image not found: " + path);
            return null;
        }
    }

    /** Splits text into lines no wider than width pixels; the first line is indent pixels shorter. */
    public static void wrapText(Vector lines, String text, int width, int indent)
    {
        int start = 0;
        int used = indent;
        for (int i = 0; i < text.length(); i++)
        {
            int w = font.charWidth(text.charAt(i));
            if (used + w > width && i > start)
            {
                lines.addElement(text.substring(start, i));
                start = i;
                used = 0;
            }
            used += w;
        }
        lines.addElement(text.substring(start));
    }

    public static int randomInt(int bound)
    {
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    public static int readInt(byte b0, byte b1, byte b2, byte b3)
    {
        return (b0 & 255) << 24 | (b1 & 255) << 16 | (b2 & 255) << 8 | b3 & 255;
    }

    public static short readShort(byte b0, byte b1)
    {
        return (short) ((b0 & 255) << 8 | b1 & 255);
    }

    public static boolean hasEnough(int amount)
    {
        return PlayerStats.gold >= amount;
    }

    /** Each text as the scripts store it: two bytes a character, high byte first. */
    public static byte[][] encodeScript(String[] texts)
    {
        byte[][] data = new byte[texts.length][];
        for (int i = 0; i < texts.length; i++)
        {
            data[i] = new byte[texts[i].length() * 2];
            for (int c = 0; c < texts[i].length(); c++)
            {
                data[i][c * 2] = (byte) (texts[i].charAt(c) >> 8);
                data[i][c * 2 + 1] = (byte) texts[i].charAt(c);
            }
        }
        return data;
    }

    /** Draws frame index of a strip whose frames run left to right, row by row. */
    public static void drawFrame(Graphics g, Image image, int index, int x, int y, int w, int h)
    {
        if (image == null)
        {
            return;
        }
        int columns = Math.max(1, image.getWidth() / w);
        int sx = index % columns * w;
        int sy = index / columns * h;
        if (sy + h <= image.getHeight())
        {
            g.drawRegion(image, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Repeats the image over the rectangle. */
    public static void drawTiled(Graphics g, int x, int y, int w, int h, Image image)
    {
        if (image == null)
        {
            return;
        }
        for (int ty = y; ty < y + h; ty += image.getHeight())
        {
            for (int tx = x; tx < x + w; tx += image.getWidth())
            {
                g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static int toDigits(int value)
    {
        return String.valueOf(Math.abs(value)).length();
    }

    /** Draws value with the digit glyphs 0-9 of a w x h strip, from x to the right. */
    public static void drawNumber(Graphics g, Image digits, int x, int y, int w, int h, int count, int value)
    {
        String text = String.valueOf(Math.abs(value));
        for (int i = 0; i < count && i < text.length(); i++)
        {
            drawFrame(g, digits, text.charAt(i) - '0', x + i * w, y, w, h);
        }
    }

    /** A vertical bar of the given height with a thumb at the share offset of total that shows. */
    public static void drawScrollBar(Graphics g, int x, int y, int total, int height, int offset, int shown, Image thumb)
    {
        g.setColor(0x303030);
        g.fillRect(x, y, 4, height);
        int span = Math.max(1, total - shown);
        int thumbY = y + (offset > span ? span : offset) * (height - 8) / span;
        if (thumb != null)
        {
            g.drawImage(thumb, x + 2, thumbY, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            g.setColor(0xffffff);
            g.fillRect(x, thumbY, 4, 8);
        }
    }

    /** A horizontal slider of the given width with positions places; the knob marks value. */
    public static void drawBar(Graphics g, int x, int y, int positions, int width, int value, int color, Image knob)
    {
        g.setColor(color);
        g.fillRect(x, y, width, 4);
        int knobX = x + (positions > 1 ? value * width / (positions - 1) : 0);
        if (knob != null)
        {
            g.drawImage(knob, knobX, y + 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /** A filled panel with a light and a dark border. */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(0xc3ce8e);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }
}
