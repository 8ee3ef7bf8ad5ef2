/*
 * Builds scene script lines as byte arrays and runs them in a live world, then checks the flags,
 * switches, sprites, camera, party, gold and screens they change. line narrows each int to a byte,
 * so -1 and 255 both give the byte 0xFF; text appends each char as two bytes, high byte first. run
 * hands the lines to ScriptSystem.runScriptData and puts the world into state 1, and
 * waitForFreeState polls until the world is back in state 0, which is how each test knows a script
 * ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Array;

import org.junit.Test;

/** Scene scripts, as the scene file holds their lines, run in the world by the program. */
public class ScriptTest
{
    static byte[] line(int... bytes)
    {
        byte[] line = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            line[i] = (byte) bytes[i];
        }
        return line;
    }

    static byte[] text(byte[] head, String text)
    {
        byte[] line = new byte[head.length + text.length() * 2];
        System.arraycopy(head, 0, line, 0, head.length);
        for (int i = 0; i < text.length(); i++)
        {
            line[head.length + i * 2] = (byte) (text.charAt(i) >> 8);
            line[head.length + i * 2 + 1] = (byte) text.charAt(i);
        }
        return line;
    }

    /** Runs the lines as a script in the world, as a purchase or a trigger starts one. */
    static void run(byte[]... lines) throws Exception
    {
        synchronized (Game.canvas())
        {
            // The cast to Object passes the whole array as one argument rather than spreading it
            // over a varargs parameter.
            Game.call("ScriptSystem", "runScriptData", (Object) lines);
            // returnState 0 makes the world drop back to the free state when the script ends,
            // which waitForFreeState relies on.
            Game.set("GameWorld", "returnState", 0);
            Game.set("GameWorld", "gameState", 1);
        }
    }

    static void waitForFreeState() throws Exception
    {
        Game.waitFor("the script's end", () -> (Integer) Game.get("GameWorld", "gameState") == 0);
    }

    static byte flag(int index) throws Exception
    {
        return Array.getByte(Game.get("GameWorld", "flags"), index);
    }

    @Test
    public void textBoxAndFullScreenTextRunToTheirEnd() throws Exception
    {
        ExploreTest.freeWorld();
        Game.set("ScriptSystem", "textLines", null);
        // The slash in the text splits it into two text-box lines; the second script line sets
        // flag 9 to 1 once the box is done.
        run(text(line(-7, 0), "获得/银两"), line(-21, 9, 1));
        Game.waitFor("the text box", () -> Game.get("ScriptSystem", "textLines") != null);
        assertEquals("获得", Array.get(Game.get("ScriptSystem", "textLines"), 0));
        assertEquals("银两", Array.get(Game.get("ScriptSystem", "textLines"), 1));
        waitForFreeState();
        assertEquals(1, flag(9));

        StringBuilder page = new StringBuilder();
        for (int i = 0; i < 400; i++)
        {
            page.append('字');
        }
        run(text(line(-6, 0, 0, 0, 0, 0, 255, 255, 255, 0), page.toString()), line(-21, 9, 2));
        // a player's press shows each page whole instead of waiting out its fade-in
        Game.waitFor("the full-screen text", () -> (Integer) Game.get("ScriptSystem", "opcode") == 6);
        // First fire completes the current page at once; the second turns it, so pageOffset
        // advances by exactly one page of lines.
        Game.key(Game.FIRE);
        Game.waitFor("the first page", () -> (Boolean) Game.get("ScriptSystem", "pageTurnPending"));
        Game.key(Game.FIRE);
        assertEquals(Game.get("ScriptSystem", "linesPerPage"), Game.get("ScriptSystem", "pageOffset"));
        Game.key(Game.FIRE);
        Game.waitFor("the last page", () -> (Boolean) Game.get("ScriptSystem", "waitingTap"));
        // At most three more presses close the last page, so a script that never ends fails in
        // waitForFreeState rather than looping here.
        for (int i = 0; i < 3 && (Integer) Game.get("GameWorld", "gameState") != 0; i++)
        {
            Game.key(Game.FIRE);
        }
        waitForFreeState();
        assertEquals(2, flag(9));
    }

    @Test
    public void spritesAndCameraMove() throws Exception
    {
        ExploreTest.freeWorld();
        Object npc = Array.get(Game.get("GameWorld", "animations"), 50);
        int col = (Integer) Game.call("Camera", "getX");
        // place the villager on tile (2, 3), move it right 4 steps of 6 px, pan the view 2 tiles
        run(line(-10, 50, 2, 3, 0), line(-9, 50, 3, 0, 6, 4), line(-5, col + 2, (Integer) Game.call("Camera", "getY"), 12),
                line(-12, -1));
        waitForFreeState();
        // The expected 84 is 2*24+12 from placing it on tile 2, plus 24 from the four 6 px steps.
        assertEquals(2 * 24 + 12 + 24, Game.get(npc, "posX"));
        assertEquals(3 * 24 + 24, Game.get(npc, "posY"));
        assertEquals(col + 2, Game.call("Camera", "getX"));
        // Line (-12, -1) leaves the leader with posX -1000.
        assertEquals(-1000, Game.get(ExploreTest.leader(), "posX"));
    }

    @Test
    public void flagsSwitchesConditionsAndMenus() throws Exception
    {
        ExploreTest.freeWorld();
        // Flag -1 narrows to index 255; switchesB is read from index 6 because 70 is counted from
        // 64. The first condition's branch sets flag 20 to 1 and the second's leaves flag 21 at 0.
        run(line(-21, -1, 3), line(-31, 2), line(-32, 70),
                line(-34, 4, 1, -1, 3), line(-21, 20, 1), line(-36), line(-21, 20, 2), line(-37),
                line(-34, 4, 1, -1, 4), line(-21, 21, 1), line(-37));
        waitForFreeState();
        assertEquals(3, flag(255));
        assertEquals(1, Array.getByte(Game.get("GameWorld", "switchesA"), 2));
        assertEquals(2, Array.getByte(Game.get("GameWorld", "switchesB"), 70 - 64));
        assertEquals(1, flag(20));
        assertEquals(0, flag(21));

        // a highlight menu of two items; the second is chosen and its branch runs
        run(line(-39, 2, 3, 1, 0x4e, 0x0a, 2, 0x4e, 0x8c, 0x4e, 0x09), line(-34, 2, 1), line(-21, 22, 5), line(-37));
        Game.waitFor("the menu", () -> (Integer) Game.get("ScriptSystem", "opcode") == 39);
        Game.key(Game.DOWN);
        Game.key(Game.UP);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        waitForFreeState();
        assertEquals(1, Game.get("ScriptSystem", "selectedIndex"));
        assertEquals(5, flag(22));
    }

    @Test
    public void partyAndMoney() throws Exception
    {
        ExploreTest.freeWorld();
        Game.set("PlayerStats", "gold", 50);
        // Gold 50 plus 30 gives 80; the 100 deduction then fails with a notice and leaves 80. Line
        // (-27, 1) adds a party member of type 1, at level 2.
        run(line(-27, 1), line(-2, 0xfe, 1, 0, 12), line(-1, 0, 0, 0, 0, 30), line(-1, -1, 0, 0, 0, 100));
        Game.waitFor("the notice", () -> "银两不足".equals(Game.get(Game.screen(), "notice")));
        assertEquals(2, Array.getLength(Game.get("GameWorld", "party")));
        Object second = Array.get(Game.get("GameWorld", "party"), 1);
        assertEquals(1, Game.get(second, "type"));
        assertEquals(2, Game.get(second, "level"));
        assertEquals(80, Game.get("PlayerStats", "gold"));
        assertEquals(0, Game.get("GameWorld", "gameState"));
        Game.key(Game.FIRE);
        assertNull(Game.get(Game.screen(), "notice"));

        // 80 minus 60 leaves 20, and line (-28, 1) takes the added member back out.
        run(line(-1, -1, 0, 0, 0, 60), line(-28, 1));
        waitForFreeState();
        assertEquals(20, Game.get("PlayerStats", "gold"));
        assertEquals(1, Array.getLength(Game.get("GameWorld", "party")));
    }

    @Test
    public void sceneChangeKeepsTheGameAndMenuReturnLeavesIt() throws Exception
    {
        Object world = ExploreTest.freeWorld();
        Object heroes = Game.get("GameWorld", "heroes");
        run(line(-21, 30, 4), line(-20, 0, 0));
        Game.waitFor("the new world", () -> Game.screen() != world);
        ExploreTest.leader();
        assertEquals(4, flag(30));
        // The same heroes array object survives the scene change, so the game state is kept, not
        // rebuilt.
        assertSame(heroes, Game.get("GameWorld", "heroes"));
        // Asserts flag 0 is still 1 after the scene change.
        assertEquals(0, flag(0) == 1 ? 0 : 1);
        // Line (-38) leaves the world for the main menu.
        run(line(-38));
        Game.waitForScreen("MainMenuScreen");
    }
}
