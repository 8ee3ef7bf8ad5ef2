/*
 * Checks paid purchases by driving the running game through reflection with the sms connection's
 * paid flag switched on, and checks the gold, gems, stats, scripts and stored counts that each
 * item gives. Sending goes through send, which prepares the purchase screen for an item, presses
 * the left soft key and reports sendSuccess; buy wraps it to close the screen and measure the gold
 * gained. The per-item counters and record 3 persist between tests, so the After method clears
 * them along with the paid flag and any open purchase screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Purchases with the billing set to paid, by the test-only sms connection. */
public class PurchaseTest
{
    @After
    public void unpaid() throws Exception
    {
        // Put billing back to unpaid so the next test starts with purchases failing.
        Connection.paid = false;
        // Close any purchase screen a test left open, so the next test starts in the world.
        Game.set("Screen2", "active", false);
        int[] bought = (int[]) Game.get("SmsPurchaseScreen", "purchaseCounts");
        int[] sent = (int[]) Game.get("SmsPurchaseScreen", "sentCounts");
        for (int i = 0; i < bought.length; i++)
        {
            bought[i] = 0;
            sent[i] = 0;
        }
        // Record 3 holds two bytes per item, as the counts check below reads it, so 16 zero bytes
        // reset all 8 items.
        Game.call("DataStore", "write", 3, new byte[16]);
    }

    static int gold() throws Exception
    {
        return (Integer) Game.get("PlayerStats", "gold");
    }

    /** Opens item's purchase screen and sends; true when the send went through. */
    static boolean send(int item) throws Exception
    {
        // Holds the canvas's monitor while preparing the screen, so this runs between the game's
        // own blocks synchronized on the canvas.
        synchronized (Game.canvas())
        {
            Game.call(Game.get("GameCanvas", "smsScreen"), "prepareSms", item);
        }
        Game.key(Game.SOFT_LEFT);
        // Stops waiting when sending has ended or sendDone is set; the result is then read from
        // sendSuccess, so a failed send returns false rather than hanging.
        Game.waitFor("the send", () -> !(Boolean) Game.get("Screen2", "sending") || (Boolean) Game.get("Screen2", "sendDone"));
        return (Boolean) Game.get("Screen2", "sendSuccess");
    }

    /** Buys item and closes the screen; returns the gold it gave. */
    static int buy(int item) throws Exception
    {
        int before = gold();
        assertTrue(send(item));
        // The right soft key closes the purchase screen, which the next line checks.
        Game.key(Game.SOFT_RIGHT);
        assertFalse((Boolean) Game.get("Screen2", "active"));
        return gold() - before;
    }

    @Test
    public void shopItemBoughtThroughTheMenu() throws Exception
    {
        // Keeps the world screen so that returning to it after the purchase can be compared by
        // identity.
        Object world = MenuTest.open(3);
        Connection.paid = true;
        Game.set("PlayerStats", "gold", 0);
        // Two steps down and fire pick the shop entry, then the left soft key sends it.
        Game.keys(Game.DOWN, 2);
        Game.key(Game.FIRE);
        Game.key(Game.SOFT_LEFT);
        Game.waitFor("the send", () -> (Boolean) Game.get("Screen2", "sendSuccess"));
        // Gold starts at 0 here, so the whole 4000 comes from this item.
        assertEquals(4000, gold());
        assertTrue(Connection.sent.lastElement().startsWith("sms://"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(world, Game.screen());
        Game.key(Game.FIRE);
        assertEquals("已购买", Game.get(Game.get(world, "dialog"), "message"));
    }

    /**
     * Buys all 8 items once and traces each reward: item 0 gives 15 gems and no gold, 1 gives
     * 10000, 2 gives 4000, 5, 6 and 7 give 3000 each, 3 gives 5000, and 4 gives 10000 over two
     * sends.
     */
    @Test
    public void everyItemsRewardAndTheCountsInRecordThree() throws Exception
    {
        ExploreTest.freeWorld();
        Connection.paid = true;
        Object hero = MenuTest.hero();
        int gems = (Integer) Game.get("PlayerStats", "gems");
        assertEquals(0, buy(0));
        assertEquals(gems + 15, Game.get("PlayerStats", "gems"));
        assertEquals(10000, buy(1));
        assertEquals(4000, buy(2));
        // Dropping health to 1 makes item 5's refill to maxHealth visible.
        Game.set(hero, "health", 1);
        assertEquals(3000, buy(5));
        assertEquals(Game.get(hero, "maxHealth"), Game.get(hero, "health"));
        assertEquals(3000, buy(6));
        int maxRage = (Integer) Game.get(hero, "maxRage");
        assertEquals(3000, buy(7));
        assertEquals(maxRage + 100, Game.get(hero, "maxRage"));

        // item 3's script runs once its screen is closed
        Game.set("ScriptSystem", "textLines", null);
        assertEquals(5000, buy(3));
        Game.waitFor("the item's text", () -> Game.get("ScriptSystem", "textLines") != null);
        assertEquals("按1号键开启", Array.get(Game.get("ScriptSystem", "textLines"), 0));
        ScriptTest.waitForFreeState();

        // item 4 takes two sends; then it unlocks script 5
        int before = gold();
        send(4);
        // After the first of item 4's two sends only sentCounts moves; the purchase count stays 0
        // and the screen stays open.
        Game.waitFor("the first send", () -> Array.getInt(Game.get("SmsPurchaseScreen", "sentCounts"), 4) == 1);
        assertEquals(0, Array.getInt(Game.get("SmsPurchaseScreen", "purchaseCounts"), 4));
        assertTrue((Boolean) Game.get("Screen2", "active"));
        buy(4);
        // Measured from before the first send, so both sends together give the 10000.
        assertEquals(before + 10000, gold());
        ScriptTest.waitForFreeState();
        assertEquals(1, ScriptTest.flag(5));

        // Each item's count of 1 appears as a first byte of 1 and a second of 0; item 4, for
        // example, is at bytes 8 and 9.
        byte[] record = (byte[]) Game.call("DataStore", "read", 3);
        int[] bought = (int[]) Game.get("SmsPurchaseScreen", "purchaseCounts");
        for (int i = 0; i < 8; i++)
        {
            assertEquals(1, bought[i]);
            assertEquals(1, record[i * 2]);
            assertEquals(0, record[i * 2 + 1]);
        }
    }

    /**
     * The script line (-50, 0) offers item 4 while it is unbought, and declining leaves flag 5 at
     * 0; once its count is 1 the same line skips the screen and sets flag 5.
     */
    @Test
    public void unlockOffersItemFourUntilBoughtThenRunsScriptFive() throws Exception
    {
        ExploreTest.freeWorld();
        ScriptTest.run(ScriptTest.line(-50, 0));
        Game.waitFor("the offer", () -> (Boolean) Game.get("Screen2", "active"));
        assertEquals(4, Game.get("SmsPurchaseScreen", "selectedIndex"));
        Game.key(Game.SOFT_RIGHT);
        ScriptTest.waitForFreeState();
        assertEquals(0, ScriptTest.flag(5));

        Array.setInt(Game.get("SmsPurchaseScreen", "purchaseCounts"), 4, 1);
        ScriptTest.run(ScriptTest.line(-50, 0));
        ScriptTest.waitForFreeState();
        assertFalse((Boolean) Game.get("Screen2", "active"));
        assertEquals(1, ScriptTest.flag(5));
    }
}
