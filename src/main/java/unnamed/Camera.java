package unnamed;

/**
 * The view over the map: the tile at its top-left corner (startCol, startRow) and a pixel offset
 * within it. A world point p shows at p + offset - tile * 24.
 */
public final class Camera
{
    public static int startCol = 0;
    public static int startRow = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int visibleCols = 10;
    public static int visibleRows = 13;
    public static final int defaultSpeed = 4;
    public static int moveSpeed = defaultSpeed;

    public static int getX()
    {
        return startCol;
    }

    public static int getY()
    {
        return startRow;
    }

    /** Puts the view's top-left corner on a tile. */
    public static void setTile(int col, int row)
    {
        startCol = col;
        startRow = row;
        offsetX = 0;
        offsetY = 0;
        visibleCols = Screen2.width / 24;
        visibleRows = Screen2.height / 24;
    }

    /** Moves the view moveSpeed pixels: 0 up, 1 down, 2 left, 3 right. */
    public static void pan(int direction)
    {
        switch (direction)
        {
            case 0:
                offsetY += moveSpeed;
                break;
            case 1:
                offsetY -= moveSpeed;
                break;
            case 2:
                offsetX += moveSpeed;
                break;
            case 3:
                offsetX -= moveSpeed;
                break;
        }
        while (offsetX <= -24)
        {
            offsetX += 24;
            startCol++;
        }
        while (offsetX > 0)
        {
            offsetX -= 24;
            startCol--;
        }
        while (offsetY <= -24)
        {
            offsetY += 24;
            startRow++;
        }
        while (offsetY > 0)
        {
            offsetY -= 24;
            startRow--;
        }
    }
}
