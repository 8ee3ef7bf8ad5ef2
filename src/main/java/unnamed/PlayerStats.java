package unnamed;

/** The party's counters: gold, silver and gems, the experience gained, and where a game starts. */
public final class PlayerStats
{
    public static int gold = 0;
    public static int silver = 0;
    public static int gems = 0;
    public static int totalExp = 0;
    public static int posX = 0;
    public static int posY = 0;

    /** Quality colours of the upgrade panel, indexed by statTable column 6. */
    public static int[] colors = {0xffffff, 0x00ff00, 0x00a0ff, 0xc060ff, 0xff9000, 0xffff00, 0xff4040, 0x80ffff};

    /** Adds amount to counter 0 gold, 1 silver or 2 gems. */
    public static void applyBonus(int stat, int amount)
    {
        switch (stat)
        {
            case 0:
                gold += amount;
                break;
            case 1:
                silver += amount;
                break;
            case 2:
                gems += amount;
                break;
        }
    }

    /** Sets counter 0 gold, 1 silver or 2 gems to value. */
    public static void setStat(int stat, int value)
    {
        applyBonus(stat, value - (stat == 0 ? gold : stat == 1 ? silver : stat == 2 ? gems : 0));
    }

    public static void reset()
    {
        gold = 0;
        silver = 0;
        gems = 0;
        totalExp = 0;
    }

    public static void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }
}
