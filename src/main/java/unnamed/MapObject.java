/*
 * A map entity whose visibility and script triggers depend on shared game flags. Its triggers
 * array is read in triples: a flag index, the value that flag must hold, and the script id to run.
 * checkTrigger picks the first matching triple, and in mode 10 paint uses the first triple's flag
 * to choose the state to show.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapObject extends Animation
{
    public byte kind = 0;
    /**
     * Must be set before checkTrigger or a mode 10 paint, and its length must be a multiple of
     * three.
     */
    public int[] triggers = null;

    public MapObject(String name, int type)
    {
        super(name, type);
    }

    /**
     * Stops at the first triple whose flag matches, sets ScriptSystem.scriptId from it and returns
     * this object's type. Returns -1 when none match, leaving scriptId unchanged.
     */
    public final int checkTrigger()
    {
        for (int i = 0; i < triggers.length; i += 3)
        {
            if (GameWorld.flags[triggers[i]] == triggers[i + 1])
            {
                ScriptSystem.scriptId = triggers[i + 2];
                System.out.println(ScriptSystem.scriptId);
                return type;
            }
        }
        return -1;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public final boolean checkOnScreen()
    {
        if (visible)
        {
            x = posX + Camera.offsetX - Camera.startCol * 24;
            y = posY + Camera.offsetY - Camera.startRow * 24;
            // A 32-pixel margin here, wider than the 2 used for heroes, so larger map objects
            // count as visible while partly off screen.
            if (x > -32 && x < Screen2.width + 32 && y > -32 && y < Screen2.height + 32)
            {
                onScreen = true;
                return true;
            }
        }
        onScreen = false;
        return false;
    }

    public final void move(int direction, int distance)
    {
        switch (direction)
        {
            case 0:
                posY -= distance;
                break;
            case 1:
                posY += distance;
                break;
            case 2:
                posX -= distance;
                break;
            case 3:
                posX += distance;
                break;
        }
    }

    public final void paint(Graphics g)
    {
        // In mode 10 the state is chosen before drawing: state 0 while the first trigger's flag is
        // 0, and state 2 otherwise unless the object is already in state 1.
        if (mode == 10)
        {
            if (GameWorld.flags[triggers[0]] == 0)
            {
                if (state != 0)
                {
                    setState(0);
                }
            }
            else if (state != 1)
            {
                setState(2);
            }
        }
        super.paint(g);
    }
}
