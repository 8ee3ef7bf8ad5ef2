package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameCanvas steps initResources until it returns true, then calls update
 * once a frame and paint after it, and hands it the keys.
 */
public abstract class Screen
{
    /**
     * The hero roster, shared by every screen, so MainMenuScreen.heroes and GameWorld.heroes are
     * this one array.
     * Static, so it outlives this screen. Old heroes are disposed before a new set is built.
     */
    public static Hero[] heroes = null;

    public GameCanvas canvas = null;
    public int loadStep = 0;

    /** One loading step; true once loading is done. */
    public abstract boolean initResources();

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void keyPressed(int key);

    public void keyReleased(int key)
    {
    }

    public abstract void release();
}
