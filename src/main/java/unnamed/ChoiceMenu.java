/*
 * Draws a centred box listing a script's options, with the 确定 and 返回 labels in the bottom corners;
 * it only holds the option strings and handles no keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A box listing a script's options (opcode 52), with 确定 and 返回 under it. */
public final class ChoiceMenu
{
    private String[] options;

    public ChoiceMenu(String[] options)
    {
        this.options = options;
    }

    public void paint(Graphics g)
    {
        // One text line per option plus 16 pixels of padding, e.g. three options at a lineHeight
        // of 20 give a box 76 pixels high.
        int height = options.length * Utils.lineHeight + 16;
        // The 170-pixel-wide box is centred on the screen centre.
        int x = Screen2.centerX - 85;
        int y = Screen2.centerY - height / 2;
        g.setClip(0, 0, Screen2.width, Screen2.height);
        Utils.drawPanel(g, x, y, 170, height, 14914);
        g.setFont(Utils.font);
        g.setColor(12832398);
        for (int i = 0; i < options.length; i++)
        {
            g.drawString(options[i], Screen2.centerX, y + 8 + i * Utils.lineHeight, 17);
        }
        g.setColor(0xffffff);
        g.drawString("确定", 0, Screen2.height, 36);
        g.drawString("返回", Screen2.width, Screen2.height, 40);
    }
}
