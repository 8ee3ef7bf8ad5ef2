package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background music: plays the file fileName from the resources. A file that is missing or
 * cannot be played leaves the game silent; it never stops it.
 */
public final class Music
{
    public String fileName = "";
    private String loaded = null;
    private Player player = null;
    private int loopCount = 1;

    /** Opens fileName, closing the track before it. */
    public void load()
    {
        stop();
        close();
        loaded = fileName;
        try
        {
            InputStream in = getClass().getResourceAsStream("/" + fileName);
            player = Manager.createPlayer(in, fileName.endsWith(".mp3") ? "audio/mpeg" : "audio/midi");
            player.realize();
        }
        catch (Throwable e)
        {
            System.out.println("music not playable: " + fileName);
            player = null;
        }
    }

    public void setLoopCount(int count)
    {
        loopCount = count;
    }

    public void play()
    {
        if (!fileName.equals(loaded))
        {
            load();
        }
        try
        {
            if (player != null)
            {
                player.setLoopCount(loopCount);
                player.start();
            }
        }
        catch (Throwable e)
        {
            System.out.println("music not playable: " + fileName);
        }
    }

    public void stop()
    {
        try
        {
            if (player != null)
            {
                player.stop();
            }
        }
        catch (Throwable e)
        {
        }
    }

    private void close()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }
}
