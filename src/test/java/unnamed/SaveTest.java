/*
 * Saves to the second slot from the in-game menu after changing the leader's place and maxHealth,
 * the gold and a map flag, then loads that slot from the main menu and checks each value came
 * back. The key presses walk fixed menu positions, so each assertion in between confirms the menu
 * reached the expected state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;

import org.junit.Test;

/** Saving to a slot from the in-game menu and loading it from the main menu. */
public class SaveTest
{
    @Test
    public void saveThenLoadRestoresPlaceStatsMoneyAndBoxes() throws Exception
    {
        ExploreTest.freeWorld();
        Game.keys(Game.RIGHT, 3);
        Object hero = ExploreTest.leader();
        int x = (Integer) Game.get(hero, "posX");
        Game.set(hero, "maxHealth", 777);
        Game.set("PlayerStats", "gold", 1234);
        // Setting box 0's map flag makes box 0 load with action 2, checked at the end.
        Array.setByte(Game.get("GameWorld", "mapFlags"), 0, (byte) 1);
        // Left soft key opens the menu; four steps down and fire choose save, then down and fire
        // choose the second slot; two right soft keys back out to the world.
        Game.key(Game.SOFT_LEFT);
        Game.keys(Game.DOWN, 4);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, Game.get("GameWorld", "gameState"));
        // One entry per slot, the first string being its summary; only the second slot now holds a
        // save.
        Object[] info = (Object[]) Game.get("Screen2", "saveInfo");
        assertEquals("无记录", ((String[]) info[0])[0]);
        assertEquals("开场 99级", ((String[]) info[1])[0]);
        assertEquals("无记录", ((String[]) info[2])[0]);

        Object menu = Game.menu();
        // Gold is cleared so that 1234 after loading can only come from the save.
        Game.set("PlayerStats", "gold", 0);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        // Down and fire on the main menu enter the load list, screen state 7.
        assertEquals(7, Game.get(menu, "screenState"));
        Game.key(Game.FIRE);
        // Fire on the first, empty slot brings up no load prompt.
        assertEquals(0, Game.get(menu, "loadPromptShown"));
        // Down to the second slot, fire shows the prompt and the next fire confirms it.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitForScreen("GameWorld");
        // A few frames pass so the loaded world has placed its party before the leader is read.
        Game.frames(3);
        hero = ExploreTest.leader();
        assertEquals(x, Game.get(hero, "posX"));
        assertEquals(777, Game.get(hero, "maxHealth"));
        assertEquals(1234, Game.get("PlayerStats", "gold"));
        assertEquals(0, Game.get("GameWorld", "gameState"));
        assertEquals(2, Game.get(Array.get(Game.get("GameWorld", "boxes"), 0), "action"));
    }
}
