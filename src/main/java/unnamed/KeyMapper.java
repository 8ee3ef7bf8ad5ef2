package unnamed;

/**
 * Turns the phone's keys into the game's codes: digits 2, 8, 4, 6 and 5 act as up, down, left,
 * right and fire (-1 to -5); the soft keys (-6, -7) and every other code pass through.
 */
public final class KeyMapper
{
    /** The left soft key opens the in-game menu. */
    public static final int menuKey = -6;

    public static int mapKey(int key)
    {
        switch (key)
        {
            case '2':
                return -1;
            case '8':
                return -2;
            case '4':
                return -3;
            case '6':
                return -4;
            case '5':
                return -5;
            default:
                return key;
        }
    }
}
