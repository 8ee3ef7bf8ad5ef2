/*
 * Drives fights in the running emulator by reflection: helpers start a fight from a one-line
 * script or by meeting the chaser, then press fire until BattleContext.mode leaves 0 and leave the
 * fight. The tests read gameState, which is 3 while fighting and 0 when free, and mode, which is 0
 * while fighting, 1 when won and 2 when lost. Lost fights go through the revive offer on Screen2,
 * whose send succeeds only while Connection.paid is true. The last test calls Fighter.recordAction
 * directly to pin its damage, pose, shield and log rules.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Fights: against a chaser, lost, scripted; and the rules of a Fighter. */
public class BattleTest
{
    /**
     * The emulator and its statics outlive each test, so the paid flag and a purchase screen left
     * open must be reset here, or they carry into the next test.
     */
    @After
    public void unpaid() throws Exception
    {
        Connection.paid = false;
        Game.set("Screen2", "active", false);
    }

    static int state() throws Exception
    {
        return (Integer) Game.get("GameWorld", "gameState");
    }

    static int mode() throws Exception
    {
        return (Integer) Game.get("BattleContext", "mode");
    }

    /** Waits for a fight, attacks until it is won and leaves it. */
    static void winFight() throws Exception
    {
        Game.waitFor("the fight", () -> state() == 3);
        // At most 40 presses, one attack each. The loop stops as soon as mode leaves 0, and the
        // assert then catches a fight that was lost or is still going.
        for (int i = 0; i < 40 && mode() == 0; i++)
        {
            Game.key(Game.FIRE);
        }
        assertEquals(1, mode());
        // Fire on the won screen leaves the fight. key has already waited for the display and two
        // frames, so gameState must have left 3.
        Game.key(Game.FIRE);
        assertTrue(state() != 3);
    }

    /** A fight a script asks for (opcode 25): count enemies of a level. */
    static void fight(int level, int count) throws Exception
    {
        // Opcode 25 with a 0 argument, then the enemies' level and count.
        ScriptTest.run(ScriptTest.line(-25, 0, level, count));
        Game.waitFor("the fight", () -> state() == 3);
    }

    @Test
    public void wonFightGivesExperienceAndLevels() throws Exception
    {
        ExploreTest.freeWorld();
        Object hero = ExploreTest.leader();
        Game.set(hero, "level", 1);
        Game.set(hero, "exp", 0);
        Game.set(hero, "expNeeded", 12);
        // Two level-3 enemies. Starting from level 1 with 0 of 12 experience, the win lifts the
        // leader two levels, and the status text reports level 3.
        fight(3, 2);
        assertEquals(2, Array.getLength(Game.get("BattleContext", "enemies")));
        winFight();
        assertEquals(0, state());
        assertEquals(3, Game.get(hero, "level"));
        assertEquals("主角一升到3级", Game.get("BattleContext", "statusText"));
    }

    @Test
    public void lostFightOffersReviveAndCancelEndsTheGame() throws Exception
    {
        ExploreTest.freeWorld();
        // At 1 health against a level-9 enemy the fight is lost, and fire then brings up the
        // revive offer.
        Game.set(ExploreTest.leader(), "health", 1);
        fight(9, 1);
        Game.key(Game.FIRE);
        Game.waitFor("the revive offer", () -> (Boolean) Game.get("Screen2", "active"));
        assertEquals(2, mode());
        // The purchase screen opens on item 5 for a revive, and on item 6 when opened from a
        // running fight, as the next test shows.
        assertEquals(5, Game.get("SmsPurchaseScreen", "selectedIndex"));
        Game.key(Game.SOFT_LEFT);
        // paid is false, so the send ends without success. Declining with the right soft key then
        // ends the game at the main menu.
        Game.waitFor("the send's end", () -> (Boolean) Game.get("Screen2", "sendDone"));
        assertFalse((Boolean) Game.get("Screen2", "sendSuccess"));
        Game.key(Game.SOFT_RIGHT);
        Game.waitForScreen("MainMenuScreen");
    }

    @Test
    public void paidReviveAndThunderStrikeFinishTheFight() throws Exception
    {
        ExploreTest.freeWorld();
        Object hero = ExploreTest.leader();
        Game.set(hero, "health", 1);
        fight(9, 1);
        Game.key(Game.FIRE);
        Game.waitFor("the revive offer", () -> (Boolean) Game.get("Screen2", "active"));
        // Set only after the offer is up, so this send succeeds; unpaid() clears the flag again.
        Connection.paid = true;
        Game.key(Game.SOFT_LEFT);
        Game.waitFor("the revive", () -> (Boolean) Game.get("Screen2", "sendSuccess"));
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor("the fight going on", () -> mode() == 0);
        // A paid revive restores the leader to full health.
        assertEquals(Game.get(hero, "maxHealth"), Game.get(hero, "health"));

        // The left soft key in a running fight opens the purchase screen on item 6. Sending it,
        // still paid, clears the enemies and the fight counts as won.
        Game.key(Game.SOFT_LEFT);
        assertEquals(6, Game.get("SmsPurchaseScreen", "selectedIndex"));
        Game.key(Game.SOFT_LEFT);
        Game.waitFor("the enemies gone", () -> mode() == 1);
        assertEquals(43, Game.get("BattleContext", "currentId"));
        assertFalse((Boolean) Game.get("Screen2", "active"));
        Game.key(Game.FIRE);
        assertEquals(0, state());
    }

    @Test
    public void scriptedFightResumesItsScript() throws Exception
    {
        ExploreTest.freeWorld();
        // Opcode 23 starts a fight, then opcode 21 sets flag 40 to 1. The flag is set only if the
        // script resumes after the fight is won.
        ScriptTest.run(ScriptTest.line(-23, 1, 0, 1, 0, 0), ScriptTest.line(-21, 40, 1));
        winFight();
        ScriptTest.waitForFreeState();
        assertEquals(1, ScriptTest.flag(40));
    }

    @Test
    public void fighterDamagePosesShieldAndLog() throws Exception
    {
        Object world = ExploreTest.freeWorld();
        Object[] heroes = (Object[]) Game.get("GameWorld", "heroes");
        // A separate BattleContext serves as the context passed to recordAction, with the world as
        // its listener.
        Object sim = Game.type("BattleContext").newInstance();
        Game.set(sim, "listener", world);
        // Fighters 0 and 1 act on heroes[0] and heroes[1], whose health the asserts read.
        Object first = Game.type("Fighter").getConstructor(String.class, int.class).newInstance("/animationFile/hero01", 0);
        Object second = Game.type("Fighter").getConstructor(String.class, int.class).newInstance("/animationFile/hero02", 1);
        Object effect = Game.type("Unit$Effect").newInstance();
        Object effects = Array.newInstance(Game.type("Unit$Effect"), 1);
        Array.set(effects, 0, effect);
        Game.set(first, "effects", effects);
        Game.set(heroes[0], "maxHealth", 1000);
        Game.set(heroes[0], "health", 1000);
        Game.set(heroes[1], "maxHealth", 1000);
        Game.set(heroes[1], "health", 100);

        // The pose follows the health left: 500 damage of 1000 leaves 500 and pose 1, then 250
        // more leaves 250 and pose 8.
        Game.call(first, "recordAction", 500, sim);
        assertEquals(500, Game.get(heroes[0], "health"));
        assertEquals(1, Game.get(first, "animState"));
        Game.call(first, "recordAction", 250, sim);
        assertEquals(8, Game.get(first, "animState"));

        // With an effect of 2 turns, 400 damage changes nothing: health stays 250 and the third
        // log entry is -100000.
        Game.set(effect, "turns", 2);
        Game.call(first, "recordAction", 400, sim);
        assertEquals(250, Game.get(heroes[0], "health"));
        assertEquals(-100000, ((int[][]) Game.get(first, "actionLog"))[2][0]);
        Game.set(effect, "turns", 0);

        // With the effect at 0 turns, 300 damage cuts the remaining 250 to 0, so the fighter dies
        // with pose 10. The second fighter, at 100 of 1000 health, takes 100 and shows pose 7.
        Game.call(first, "recordAction", 300, sim);
        assertFalse((Boolean) Game.get(first, "alive"));
        assertEquals(10, Game.get(first, "animState"));
        assertEquals(0, Game.get(heroes[0], "health"));
        Game.call(second, "recordAction", 100, sim);
        assertEquals(7, Game.get(second, "animState"));

        // Eleven actions in all leave logIndex at 1: the log has wrapped, and the latest 0
        // overwrote slot 0.
        for (int i = 0; i < 7; i++)
        {
            Game.call(first, "recordAction", 0, sim);
        }
        assertEquals(1, Game.get(first, "logIndex"));
        assertEquals(0, ((int[][]) Game.get(first, "actionLog"))[0][0]);

        // rest revives a dead fighter and adds regenAmount to its health: 0 + 100 = 100.
        Game.set(first, "regenAmount", 100);
        Game.call(first, "rest");
        assertTrue((Boolean) Game.get(first, "alive"));
        assertEquals(100, Game.get(heroes[0], "health"));
    }
}
