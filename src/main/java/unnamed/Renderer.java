/*
 * Draws a battle unit at its own position unless it is both dead and hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Draws battle units. */
public final class Renderer
{
    public static void draw(Unit unit, Graphics g)
    {
        if (unit.alive || unit.visible)
        {
            unit.draw(g, unit.x, unit.y);
        }
    }
}
