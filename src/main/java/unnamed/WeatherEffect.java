package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Weather over the scene (script opcode 51): id 0 rain, any other id snow. It falls for 60 frames
 * and then counts as finished; a key other than the right soft key ends it at once.
 */
public final class WeatherEffect
{
    private static final int FRAMES = 60;
    private int id;
    private int frames = 0;
    private int[] dropX = new int[40];
    private int[] dropY = new int[40];

    public WeatherEffect(int id)
    {
        this.id = id;
        for (int i = 0; i < dropX.length; i++)
        {
            dropX[i] = Utils.randomInt(Screen2.width);
            dropY[i] = Utils.randomInt(Screen2.height);
        }
    }

    public void update()
    {
        frames++;
        for (int i = 0; i < dropX.length; i++)
        {
            dropY[i] = (dropY[i] + (id == 0 ? 12 : 3)) % Screen2.height;
            if (id != 0)
            {
                dropX[i] = (dropX[i] + Utils.randomInt(3) - 1 + Screen2.width) % Screen2.width;
            }
        }
    }

    public void paint(Graphics g)
    {
        g.setClip(0, 0, Screen2.width, Screen2.height);
        g.setColor(id == 0 ? 0x8080ff : 0xffffff);
        for (int i = 0; i < dropX.length; i++)
        {
            if (id == 0)
            {
                g.drawLine(dropX[i], dropY[i], dropX[i] - 2, dropY[i] + 8);
            }
            else
            {
                g.fillRect(dropX[i], dropY[i], 2, 2);
            }
        }
    }

    public void handleKey(int key)
    {
        frames = FRAMES;
    }

    public boolean isFinished()
    {
        return frames >= FRAMES;
    }
}
