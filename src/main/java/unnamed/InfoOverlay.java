package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The "精彩推荐" page of the main menu (state 888): it points at the game site; fire or the left
 * soft key opens it, the right soft key goes back to the menu list (state 8).
 */
public final class InfoOverlay
{
    public boolean finished = false;
    private GameCanvas canvas;
    private int timer = 0;

    public InfoOverlay(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    /** Draws a soft key label that blinks with timer. */
    public static void drawSoftKeyLabel(Graphics g, int timer, String label, int x, int y, int anchor)
    {
        if (timer % 20 < 14)
        {
            g.setFont(Utils.font);
            g.setColor(0xffffff);
            g.drawString(label, x, y, anchor);
        }
    }

    public void paint(Graphics g)
    {
        g.setClip(0, 0, Screen2.width, Screen2.height);
        Utils.drawPanel(g, 0, 0, Screen2.width, Screen2.height, 1068116);
        g.setFont(Utils.font);
        g.setColor(0xffffff);
        g.drawString("精彩推荐", Screen2.centerX, 10, 17);
        g.drawString("更多精彩游戏", Screen2.centerX, Screen2.centerY - Utils.lineHeight, 17);
        g.drawString("wap.games.example", Screen2.centerX, Screen2.centerY, 17);
        drawSoftKeyLabel(g, timer, "确定", 0, Screen2.height, 36);
        g.setColor(0xffffff);
        g.drawString("返回", Screen2.width, Screen2.height, 40);
    }

    public void tick()
    {
        timer++;
    }

    public void handleKey(int key)
    {
        switch (KeyMapper.mapKey(key))
        {
            case -5:
            case -6:
                canvas.showMoreGames(0);
                break;
            case -7:
                finished = true;
                break;
        }
    }

    public int getState()
    {
        return finished ? 8 : 888;
    }
}
