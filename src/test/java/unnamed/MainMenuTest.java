/*
 * Drives the logo screen and the main menu with keys, reading MainMenuScreen's screenState and
 * menuCursor by reflection. screenState is 8 on the menu list and takes a page's number while that
 * page is open. The first test restarts the MIDlet to see the logo; the others get a fresh menu
 * from Game.menu, and the last one ends the MIDlet. Number keys act as directions: '2' moves up,
 * '8' moves down and '5' works as fire.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start screen and the main menu, driven by keys. */
public class MainMenuTest
{
    @Test
    public void logoAsksForMusicThenOpensMenu() throws Exception
    {
        // restart ends the running MIDlet, so the logo screen comes back.
        Game.restart();
        Object logo = Game.screen();
        assertEquals("unnamed.LogoScreen", logo.getClass().getName());
        // A key pressed before the prompt appears is ignored, and the logo screen stays.
        Game.key(Game.SOFT_LEFT);
        assertEquals(logo, Game.screen());
        // The prompt shows once timer passes 60. The left soft key then turns sound on and starts
        // 1.mid.
        Game.waitFor("the music prompt", () -> (Integer) Game.get(Game.screen(), "timer") > 60);
        Game.key(Game.SOFT_LEFT);
        Game.waitForScreen("MainMenuScreen");
        assertTrue((Boolean) Game.get("Screen2", "soundOn"));
        assertEquals("1.mid", Game.get(Game.get("Screen2", "music"), "fileName"));
        assertEquals(8, Game.get(Game.screen(), "screenState"));
    }

    @Test
    public void cursorMovesAndWrapsAround() throws Exception
    {
        Object menu = Game.menu();
        // The cursor wraps both ways over entries 0 to 6: up from 0 goes to 6, and two downs from
        // 5 go to 0.
        Game.key(Game.UP);
        assertEquals(6, Game.get(menu, "menuCursor"));
        Game.key('2');
        assertEquals(5, Game.get(menu, "menuCursor"));
        Game.keys('8', 2);
        assertEquals(0, Game.get(menu, "menuCursor"));
        Game.key(Game.DOWN);
        assertEquals(1, Game.get(menu, "menuCursor"));
    }

    @Test
    public void settingsToggleSound() throws Exception
    {
        Object menu = Game.menu();
        // Entry 3 opens the settings page. Fire toggles sound, and the left soft key toggles it
        // back.
        Game.keys(Game.DOWN, 3);
        Game.key(Game.FIRE);
        assertEquals(3, Game.get(menu, "screenState"));
        boolean before = (Boolean) Game.get("Screen2", "soundOn");
        Game.key(Game.FIRE);
        assertEquals(!before, Game.get("Screen2", "soundOn"));
        Game.key(Game.SOFT_LEFT);
        assertEquals(before, Game.get("Screen2", "soundOn"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(8, Game.get(menu, "screenState"));
    }

    @Test
    public void helpPagesTurnWithinBounds() throws Exception
    {
        Object menu = Game.menu();
        Game.keys(Game.DOWN, 4);
        Game.key(Game.FIRE);
        assertEquals(4, Game.get(menu, "screenState"));
        int pages = (Integer) Game.get(menu, "pageCount");
        int lines = (Integer) Game.call(Game.get(menu, "helpLines"), "size");
        // Seven lines per page, rounded up: 15 lines give (15 + 6) / 7 = 3 pages.
        assertEquals((lines + 6) / 7, pages);
        assertTrue(pages > 1);
        // pageIndex counts from 1 and stops at both ends: left on page 1 stays there, and pages +
        // 2 presses of right stop on the last page.
        Game.key(Game.LEFT);
        assertEquals(1, Game.get(menu, "pageIndex"));
        Game.keys(Game.RIGHT, pages + 2);
        assertEquals(pages, Game.get(menu, "pageIndex"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(8, Game.get(menu, "screenState"));
    }

    @Test
    public void aboutWrapsToOnePage() throws Exception
    {
        Object menu = Game.menu();
        Game.keys(Game.DOWN, 5);
        Game.key('5');
        assertEquals(5, Game.get(menu, "screenState"));
        assertEquals(1, Game.get(menu, "pageIndex"));
        assertEquals(1, Game.get(menu, "pageCount"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(8, Game.get(menu, "screenState"));
    }

    @Test
    public void recommendedGamesOpensAndCloses() throws Exception
    {
        Object menu = Game.menu();
        Game.key(Game.SOFT_RIGHT);
        // The right soft key on the menu list opens page 888 and also closes it.
        assertEquals(888, Game.get(menu, "screenState"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(8, Game.get(menu, "screenState"));
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception
    {
        Object menu = Game.menu();
        // Up from entry 0 wraps to entry 6, exit. The right soft key cancels the question, while
        // the left soft key confirms it and stops the canvas.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(6, Game.get(menu, "screenState"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(8, Game.get(menu, "screenState"));
        Game.key(Game.FIRE);
        Object canvas = Game.canvas();
        Game.key(Game.SOFT_LEFT);
        assertFalse((Boolean) Game.get(canvas, "running"));
    }
}
