package unnamed;

/** The state of a fight: its units, what the script asked for, and what it reports. */
public final class BattleContext
{
    /** Told when a unit is hit. */
    public interface Listener
    {
        void onHit(Unit unit, int amount);
    }

    public static Unit[] units = new Unit[0];
    public static String statusText = "";
    public static GameWorld game = null;
    public static int mode = 0;
    public static int currentId = 0;
    public static int[] pendingArgs = null;

    /** The enemies of a scripted fight, set by script opcode 23. */
    public static ScriptSlot[] slots = null;
    public static byte[] slotFlags = null;
    public static short[] slotValues = null;
    public static boolean flagged = false;
    public static boolean ready = false;

    public Listener listener = null;

    /** The fight is over and lost: back to the main menu. */
    public static void reset()
    {
        units = new Unit[0];
        mode = 0;
        if (game != null)
        {
            game.canvas.changeScreen(3);
        }
    }

    public static void setMode(int newMode)
    {
        mode = newMode;
    }

    /** Battle event 43 defeats every enemy. */
    public static void runEvent(int id, GameWorld world)
    {
        currentId = id;
    }
}
