package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/** A new game: the roster and party are built, the start scene loads and its opening plays. */
public class NewGameTest
{
    /** Starts a new game from the main menu and waits for the world. */
    static Object newGame() throws Exception
    {
        Game.menu();
        Game.key(Game.FIRE);
        Game.waitForScreen("GameWorld");
        return Game.screen();
    }

    static Object speaker() throws Exception
    {
        return Game.get("ScriptSystem", "speakerName");
    }

    @Test
    public void openingDialogPlaysToTheFreeState() throws Exception
    {
        newGame();
        assertEquals(3, Array.getLength(Game.get("GameWorld", "heroes")));
        assertEquals(1, Array.getLength(Game.get("GameWorld", "party")));
        assertEquals(0, Game.get("Screen2", "sceneId"));
        Game.waitFor("the first line", () -> "主角一".equals(speaker()));
        assertEquals(1, Game.get("GameWorld", "gameState"));
        assertEquals("这是哪里？", new String((char[]) Game.get("ScriptSystem", "textChars")));
        Game.keys(Game.FIRE, 2);
        Game.waitFor("the second line", () -> "先四处看看吧。".equals(new String((char[]) Game.get("ScriptSystem", "textChars"))));
        Game.keys(Game.FIRE, 2);
        Game.waitFor("the free state", () -> (Integer) Game.get("GameWorld", "gameState") == 0);
        assertEquals((byte) 1, Array.getByte(Game.get("GameWorld", "flags"), 0));
        assertTrue((Boolean) Game.get("ScriptSystem", "finished"));
    }
}
