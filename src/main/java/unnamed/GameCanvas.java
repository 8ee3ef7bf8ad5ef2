package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and main loop. It runs the current screen about 20 times a second and
 * hands it the keys; while the purchase screen is open (Screen2.active) that screen is painted over
 * the game and gets the keys. Screen 3 is the main menu, 4 the game world; the logo comes first.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static SmsPurchaseScreen smsScreen = null;

    public Screen screen = null;
    private GameMIDlet midlet;
    private int nextScreen = -1;
    private boolean running = true;

    public GameCanvas(GameMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        Screen2.setSize(getWidth(), getHeight());
        smsScreen = new SmsPurchaseScreen();
        readPurchases();
        GameWorld.readSaveInfo();
        screen = new LogoScreen(this);
        while (!screen.initResources())
        {
        }
        new Thread(this).start();
    }

    /** Reads the purchase and send counts that SmsPurchaseScreen writes to record 3. */
    private static void readPurchases()
    {
        byte[] data = DataStore.read(3);
        for (int i = 0; i * 2 + 1 < data.length && i < SmsPurchaseScreen.purchaseCounts.length; i++)
        {
            SmsPurchaseScreen.purchaseCounts[i] = data[i * 2];
            SmsPurchaseScreen.sentCounts[i] = data[i * 2 + 1];
        }
    }

    /** Switches screens before the next frame: the old one is released, the new one loaded. */
    public synchronized void changeScreen(int id)
    {
        nextScreen = id;
    }

    private void switchScreen()
    {
        int id = nextScreen;
        nextScreen = -1;
        screen.release();
        switch (id)
        {
            case 3:
                screen = new MainMenuScreen(this);
                break;
            case 4:
                screen = new GameWorld(this);
                break;
            default:
                screen = new LogoScreen(this);
                break;
        }
        while (!screen.initResources())
        {
        }
    }

    public void run()
    {
        while (running)
        {
            long start = System.currentTimeMillis();
            synchronized (this)
            {
                if (nextScreen >= 0)
                {
                    switchScreen();
                }
                screen.update();
            }
            repaint();
            serviceRepaints();
            long rest = 50 - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(rest > 5 ? rest : 5);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    protected synchronized void paint(Graphics g)
    {
        screen.paint(g);
        if (Screen2.active)
        {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            smsScreen.paint(g);
        }
    }

    protected synchronized void keyPressed(int key)
    {
        if (Screen2.active)
        {
            smsScreen.handleKey(key);
        }
        else
        {
            screen.keyPressed(key);
        }
    }

    protected synchronized void keyReleased(int key)
    {
        screen.keyReleased(key);
    }

    /** Opens the game site the menu names. */
    public void showMoreGames(int page)
    {
        try
        {
            midlet.platformRequest("http://wap.games.example");
        }
        catch (Exception e)
        {
            System.out.println("cannot open the site: " + e);
        }
    }

    public void exit()
    {
        running = false;
        midlet.notifyDestroyed();
    }
}
