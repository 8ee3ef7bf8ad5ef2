package unnamed;

/** The places of the world map, in three rows; a new game opens three of them. */
public final class MapData
{
    public static MapData[][] entries = new MapData[3][17];

    static
    {
        for (int row = 0; row < entries.length; row++)
        {
            for (int col = 0; col < entries[row].length; col++)
            {
                entries[row][col] = new MapData();
            }
        }
    }

    public boolean enabled = false;
}
