package unnamed;

/**
 * The game's shared state: screen size, music, save summaries, where the world starts and the
 * purchase screen's flags.
 */
public final class Screen2
{
    public static int width = 240;
    public static int height = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    /** Where UpgradePanel and ShopMenu put their message boxes. */
    public static int topY = 160;
    public static int bottomY = 262;

    public static boolean soundOn = false;
    public static Music music = new Music();

    /** Per save slot: title ("无记录" when empty), unused, second line. */
    public static String[][] saveInfo = {{"无记录", "", ""}, {"无记录", "", ""}, {"无记录", "", ""}};

    /** 0 a new game, 2 to 4 loading save slot 0 to 2. */
    public static int startMode = 0;
    public static int startChapter = 0;
    public static int startScene = 0;
    public static int sceneId = 0;
    public static int entryIndex = 0;

    /** The purchase screen is open, a message is being sent, it ended, and how. */
    public static boolean active = false;
    public static boolean sending = false;
    public static boolean sendDone = false;
    public static boolean sendSuccess = false;

    public static void setSize(int w, int h)
    {
        width = w;
        height = h;
        centerX = w / 2;
        centerY = h / 2;
        topY = centerY;
        bottomY = (h + 204) / 2;
    }
}
