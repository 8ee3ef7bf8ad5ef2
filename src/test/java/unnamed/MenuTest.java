/*
 * Opens the in-game menu from the free state and drives its upgrade panel, gold exchange, shop and
 * SMS purchase screen with keys. Before each step the test seeds money in PlayerStats and hero
 * fields by reflection. open leaves gameState at 2 with the chosen entry opened, and panel
 * messages are read from upgradePanel.message. A refusal shows a message that one more fire
 * closes, and each right soft key backs out one level until gameState is 0 again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/** The in-game menu: its upgrade panel modes, the shop and the purchase screen. */
public class MenuTest
{
    static Object hero() throws Exception
    {
        return Array.get(Game.get("GameWorld", "heroes"), 0);
    }

    static short[] levels() throws Exception
    {
        return (short[]) Game.get(hero(), "skillLevels");
    }

    /** Opens menu entry n (cursor moves down n times) from the free state. */
    static Object open(int entry) throws Exception
    {
        Object world = ExploreTest.freeWorld();
        Game.key(Game.SOFT_LEFT);
        assertEquals(2, Game.get("GameWorld", "gameState"));
        Game.keys(Game.DOWN, entry);
        Game.key(Game.FIRE);
        return world;
    }

    static Object message(Object world) throws Exception
    {
        return Game.get(Game.get(world, "upgradePanel"), "message");
    }

    @Test
    public void equipmentUpgradeAndItsRefusals() throws Exception
    {
        Object world = open(0);
        assertEquals(1, Game.get("GameWorld", "menuState"));
        Game.set("PlayerStats", "silver", 5000);
        int maxHealth = (Integer) Game.get(hero(), "maxHealth");
        // Two fires select and confirm. 5000 silver less the cost leaves 2000, so the upgrade cost
        // 3000 and the next try fails for lack of silver.
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(2, levels()[0]);
        assertEquals(2000, Game.get("PlayerStats", "silver"));
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("银两不足", message(world));
        Game.key(Game.FIRE);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(2, levels()[0]);

        // levels() returns the hero's own array, so writing to it changes the game's state. Level
        // 5 is refused as not upgradable, and level 9 as already at the top.
        levels()[0] = 5;
        Game.key(Game.FIRE);
        assertEquals("无法升级", message(world));
        Game.key(Game.FIRE);
        levels()[0] = 9;
        Game.key(Game.FIRE);
        assertEquals("已满级", message(world));
        Game.key(Game.FIRE);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, Game.get("GameWorld", "menuState"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, Game.get("GameWorld", "gameState"));
        assertTrue((Integer) Game.get(hero(), "maxHealth") >= maxHealth);
    }

    @Test
    public void skillUpgradeAndExchange() throws Exception
    {
        Object world = open(1);
        Game.set("PlayerStats", "silver", 2500);
        int[] timers = (int[]) Game.get(hero(), "skillTimers");
        // An upgrade costs 2000 of the 2500 silver, leaving 500, which is too little for the next
        // one.
        timers[0] = 0;
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(1, timers[0]);
        assertEquals(500, Game.get("PlayerStats", "silver"));
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("银两不足", message(world));
        Game.key(Game.FIRE);
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, Game.get("GameWorld", "menuState"));

        // One gold trades for 500 silver either way. Left sells a gold (600 → 1100 silver); four
        // rights buy only two gold, because the third would need 500 silver with only 100 left.
        Game.set("PlayerStats", "gold", 2);
        Game.set("PlayerStats", "silver", 600);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.LEFT);
        assertEquals(1, Game.get("PlayerStats", "gold"));
        assertEquals(1100, Game.get("PlayerStats", "silver"));
        Game.keys(Game.RIGHT, 4);
        assertEquals(3, Game.get("PlayerStats", "gold"));
        assertEquals(100, Game.get("PlayerStats", "silver"));
        Game.key(Game.FIRE);
        assertEquals(0, Game.get("GameWorld", "menuState"));
    }

    @Test
    public void shopPurchaseFailsUnpaidAndLimitedItemShowsBought() throws Exception
    {
        Object world = open(3);
        Object shop = Game.get(world, "dialog");
        // The third shop item goes through the purchase screen. Unpaid, the send fails and the
        // item's purchase count stays 0.
        Game.keys(Game.DOWN, 2);
        Game.key(Game.FIRE);
        assertTrue((Boolean) Game.get("Screen2", "active"));
        Game.key(Game.SOFT_LEFT);
        Game.waitFor("the send's end", () -> (Boolean) Game.get("Screen2", "sendDone"));
        assertFalse((Boolean) Game.get("Screen2", "sendSuccess"));
        assertEquals(0, Array.getInt(Game.get("SmsPurchaseScreen", "purchaseCounts"), 2));
        // Closing the purchase screen returns to the same shop dialog object.
        Game.key(Game.SOFT_RIGHT);
        assertFalse((Boolean) Game.get("Screen2", "active"));
        assertEquals(shop, Game.get(world, "dialog"));

        // With a count of 1 the limited item is already bought, so fire shows a message and no
        // purchase screen. The count is reset because it is static and would carry into later
        // tests.
        Array.setInt(Game.get("SmsPurchaseScreen", "purchaseCounts"), 2, 1);
        Game.key(Game.FIRE);
        assertEquals("已购买", Game.get(shop, "message"));
        assertFalse((Boolean) Game.get("Screen2", "active"));
        Array.setInt(Game.get("SmsPurchaseScreen", "purchaseCounts"), 2, 0);
        Game.key(Game.FIRE);
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        assertNull(Game.get(world, "dialog"));
        assertEquals(0, Game.get("GameWorld", "menuState"));
    }

    @Test
    public void panelOpenedByAScriptLetsItGoOn() throws Exception
    {
        Object world = ExploreTest.freeWorld();
        // Opcode 26 opens the panel in mode 2 (gameState 7). Flag 41, set by the next line, proves
        // the script went on after fire closed the panel.
        ScriptTest.run(ScriptTest.line(-26, 2), ScriptTest.line(-21, 41, 1));
        Game.waitFor("the panel", () -> (Integer) Game.get("GameWorld", "gameState") == 7);
        assertEquals(2, Game.get(Game.get(world, "upgradePanel"), "mode"));
        Game.key(Game.FIRE);
        ScriptTest.waitForFreeState();
        assertEquals(1, ScriptTest.flag(41));
    }
}
