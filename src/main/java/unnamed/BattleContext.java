package unnamed;

/**
 * The state of a fight: the party's Fighters (units), the enemies, whose turn it is (mode 0 the
 * player's, 1 won, 2 lost), what a script asked for (opcode 23: slots, flags and values; opcode
 * 25: pendingArgs) and the id of the last fight or battle event (currentId, script condition 3).
 */
public final class BattleContext
{
    /** Told when a unit is hit. */
    public interface Listener
    {
        void onHit(Unit unit, int amount);
    }

    public static Unit[] units = new Unit[0];
    public static Unit[] enemies = new Unit[0];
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
    /** False while a scripted fight is due. */
    public static boolean ready = true;

    public Listener listener = null;

    /** The fight is over and lost: back to the main menu. */
    public static void reset()
    {
        units = new Unit[0];
        enemies = new Unit[0];
        mode = 0;
        slots = null;
        GameWorld.gameState = 0;
        game.canvas.changeScreen(3);
    }

    public static void setMode(int newMode)
    {
        mode = newMode;
    }

    /** A battle event: 43 (千钧破) defeats every enemy. */
    public static void runEvent(int id, GameWorld world)
    {
        currentId = id;
        if (id == 43)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                enemies[i].hp = 0;
                enemies[i].alive = false;
            }
        }
    }
}
