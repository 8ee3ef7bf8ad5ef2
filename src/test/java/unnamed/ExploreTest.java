/*
 * Walks the start scene of a new game with key presses and checks positions, scripts and chasers
 * by reflection. freeWorld starts a new game, presses fire through the opening dialog until
 * gameState is 0, and returns the world. The battle and menu tests use it as their starting point.
 * leader and tile read the party's first member and its grid cell. Where a test calls game methods
 * itself, it holds the canvas lock, because the game changes the same objects from its own loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

/** Walking the start scene, its object, box and chaser. */
public class ExploreTest
{
    /** A new game past its opening dialog, in the free state. */
    static Object freeWorld() throws Exception
    {
        Object world = NewGameTest.newGame();
        // Wait until the opening's first speaker is on screen, so the fire presses below go to the
        // dialog and not to a scene still loading.
        Game.waitFor("the opening", () -> "主角一".equals(NewGameTest.speaker()));
        // At most 8 presses, stopping once the dialog hands back control. The waitFor after the
        // loop covers an effect of the last press that is still pending.
        for (int i = 0; i < 8 && (Integer) Game.get("GameWorld", "gameState") != 0; i++)
        {
            Game.key(Game.FIRE);
        }
        Game.waitFor("the free state", () -> (Integer) Game.get("GameWorld", "gameState") == 0);
        return world;
    }

    static Object leader() throws Exception
    {
        return Array.get(Game.get("GameWorld", "party"), 0);
    }

    static int[] tile(Object sprite) throws Exception
    {
        return (int[]) Game.call("GameWorld", "tileOf", sprite);
    }

    @Test
    public void leaderWalksFourWaysAndTheViewFollows() throws Exception
    {
        freeWorld();
        Object hero = leader();
        int x = (Integer) Game.get(hero, "posX");
        int y = (Integer) Game.get(hero, "posY");
        int screenX = (Integer) Game.get(hero, "x");
        // Each press moves 8 px and sets the facing state: 3 after right, 2 after left and 0 after
        // up. The leader's screen x stays the same, so the view scrolls instead of the sprite.
        Game.key(Game.RIGHT);
        assertEquals(x + 8, Game.get(hero, "posX"));
        assertEquals(3, Game.get(hero, "state"));
        assertEquals(screenX, Game.get(hero, "x"));
        // The number key '4' walks left, just like the left key.
        Game.key('4');
        assertEquals(x, Game.get(hero, "posX"));
        assertEquals(2, Game.get(hero, "state"));
        Game.key(Game.DOWN);
        assertEquals(y + 8, Game.get(hero, "posY"));
        Game.key(Game.UP);
        assertEquals(y, Game.get(hero, "posY"));
        assertEquals(0, Game.get(hero, "state"));
        assertEquals(screenX, Game.get(hero, "x"));
        assertEquals(0, Game.get("GameWorld", "gameState"));
    }

    @Test
    public void objectScriptRunsAndOpenedBoxStaysOpen() throws Exception
    {
        freeWorld();
        Object hero = leader();
        // The villager stands at (7, 4): walk to (7, 5), facing up.
        Game.keys(Game.RIGHT, 6);
        Game.keys(Game.UP, 3);
        assertEquals(7, tile(hero)[0]);
        assertEquals(5, tile(hero)[1]);
        // Facing up from row 5, the tile in front is row 4, the villager's row.
        assertEquals(4, ((int[]) Game.call("GameWorld", "tileInFront"))[1]);
        // The villager blocks the way, so up turns the leader but keeps it on row 5.
        Game.key(Game.UP);
        assertEquals(5, tile(hero)[1]);
        Game.key(Game.FIRE);
        Game.waitFor("the villager", () -> "老者".equals(NewGameTest.speaker()));
        Game.keys(Game.FIRE, 2);
        Game.waitFor("the free state", () -> (Integer) Game.get("GameWorld", "gameState") == 0);
        // The villager's script sets flag 1.
        assertEquals((byte) 1, Array.getByte(Game.get("GameWorld", "flags"), 1));

        // The box at (3, 8): walk to (3, 7), facing down.
        Game.keys(Game.LEFT, 12);
        Game.keys(Game.DOWN, 6);
        assertEquals(3, tile(hero)[0]);
        assertEquals(7, tile(hero)[1]);
        int silver = (Integer) Game.get("PlayerStats", "silver");
        Game.key(Game.FIRE);
        Object box = Array.get(Game.get("GameWorld", "boxes"), 0);
        // Fire sets the box's action to 2 at once, before its script pays 100 silver.
        assertEquals(2, Game.get(box, "action"));
        Game.waitFor("the box's script", () -> (Integer) Game.get("PlayerStats", "silver") == silver + 100);
        Game.waitFor("the free state", () -> (Integer) Game.get("GameWorld", "gameState") == 0);
        // Fire on a box that is already open gives nothing, so silver stays 100 up.
        Game.key(Game.FIRE);
        assertEquals(silver + 100, Game.get("PlayerStats", "silver"));

        Object canvas = Game.canvas();
        // Screen 4 loads the scene again. The new box object must start in action 2 and flag 0
        // must stay set, so the box is not opened twice.
        Game.call(canvas, "changeScreen", 4);
        // The switch and the scene load run whole under the canvas lock.
        Game.waitFor("the scene loaded again", () -> {
            synchronized (canvas)
            {
                // A nextScreen below 0 means no switch is pending.
                return (Integer) Game.get(canvas, "nextScreen") < 0 && Array.get(Game.get("GameWorld", "boxes"), 0) != box;
            }
        });
        assertEquals(2, Game.get(Array.get(Game.get("GameWorld", "boxes"), 0), "action"));
        assertEquals((byte) 1, Array.getByte(Game.get("GameWorld", "flags"), 0));
    }

    @Test
    public void chaserChasesNearItsSpawnAndVanishesOnContact() throws Exception
    {
        freeWorld();
        Object chaser = Array.get(Game.get("GameWorld", "chasers"), 0);
        // The chaser is active but does not chase until the leader comes near its spawn.
        assertTrue((Boolean) Game.get(chaser, "active"));
        assertFalse((Boolean) Game.get(chaser, "aggro"));
        // The chaser's spawn is (10, 12): wait on (10, 10), so it comes from below.
        Game.keys(Game.RIGHT, 15);
        Game.keys(Game.DOWN, 11);
        // Either state counts as contact, since the poll may come after the vanishing has already
        // ended.
        Game.waitFor("the contact", () -> (Boolean) Game.get(chaser, "vanishing") || !(Boolean) Game.get(chaser, "active"));
        BattleTest.winFight();
        Game.waitFor("the chaser gone", () -> !(Boolean) Game.get(chaser, "visible"));
        assertFalse((Boolean) Game.get(chaser, "active"));
        // It comes back after 10000 frames, drawn again.
        synchronized (Game.canvas())
        {
            // update is called directly under the canvas lock, so the game's own loop does not
            // advance the chaser between calls. The cap matches the 10000-frame delay before it
            // comes back.
            for (int i = 0; i < 10000 && !(Boolean) Game.get(chaser, "active"); i++)
            {
                Game.call(chaser, "update");
            }
            assertTrue((Boolean) Game.get(chaser, "active"));
            assertTrue((Boolean) Game.get(chaser, "visible"));
        }
    }

    @Test
    public void chaserLeftBehindJumpsOntoTheWalkingLeader() throws Exception
    {
        freeWorld();
        Object chaser = Array.get(Game.get("GameWorld", "chasers"), 0);
        Object hero = leader();
        // The leader stands on (5, 6). A chaser restarted on (7, 7) chases at once, and the leader
        // holds up: the chaser trails 20 px below until it has missed the leader for 5 frames.
        synchronized (Game.canvas())
        {
            // Both calls are in one locked block, so no frame runs between placing the chaser and
            // pressing the key.
            Game.call(chaser, "setGridPosition", 7, 7);
            // With no keyReleased until contact, up stays held and the leader walks on each frame.
            Game.call(Game.canvas(), "keyPressed", Game.UP);
        }
        Game.waitFor("the contact", () -> (Boolean) Game.get(chaser, "vanishing") || !(Boolean) Game.get(chaser, "active"));
        Game.call(Game.canvas(), "keyReleased", Game.UP);
        // The leader started on row 6 and must not have got above row 4 before the chaser caught
        // it.
        assertTrue(tile(hero)[1] >= 4);
    }

    @Test
    public void chaserKindsKeepToTheirAxes() throws Exception
    {
        // Only the running MIDlet is needed: these chasers are in no scene and move only when
        // update is called here.
        Game.start();
        // Kind 1 wanders along x only and kind 3 stays put. Both are placed at grid (400, 400),
        // far from the leader, so neither starts to chase.
        Object sideways = Game.type("Chaser").getConstructor(String.class, int.class, int.class).newInstance("/animationFile/guai", 0, 1);
        Object still = Game.type("Chaser").getConstructor(String.class, int.class, int.class).newInstance("/animationFile/guai", 0, 3);
        Game.call(sideways, "setGridPosition", 400, 400);
        Game.call(still, "setGridPosition", 400, 400);
        boolean movedSideways = false;
        for (int i = 0; i < 80; i++)
        {
            Game.call(sideways, "update");
            Game.call(still, "update");
            movedSideways |= (Integer) Game.get(sideways, "offsetX") != 0;
            assertEquals(0, Game.get(sideways, "offsetY"));
            // Sideways wandering stays within 32 px of the start.
            assertTrue(Math.abs((Integer) Game.get(sideways, "offsetX")) <= 32);
            assertEquals(0, Game.get(still, "offsetX"));
            assertEquals(0, Game.get(still, "offsetY"));
        }
        assertTrue(movedSideways);
        assertFalse((Boolean) Game.get(sideways, "aggro"));
        assertNotEquals(Game.get(sideways, "kind"), Game.get(still, "kind"));
    }
}
