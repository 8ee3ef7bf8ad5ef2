package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: actions made of frames, read from the text file NAME, with its frames in NAME.png. The
 * file holds the frame width and height, then per action three numbers: frame count, how often it
 * plays before holding its last frame (0 loops for ever) and the action that follows it (-1 none).
 * Frame f of action a is the cell at column f, row a of the image. A sprite is drawn with its
 * bottom centre on its point.
 */
public class Animation
{
    public int type = 0;
    public int mode = 0;
    public int counter = 0;
    public int spriteId = 0;
    public int facing = 0;
    public int layer = 0;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean active = true;
    public boolean paused = false;
    public boolean solid = false;
    public boolean onScreen = false;
    public boolean inView = false;
    public boolean needsRedraw = false;

    /** World position; x and y are the screen position. */
    public int posX = 0;
    public int posY = 0;
    public int x = 0;
    public int y = 0;

    public int action = 0;
    public int frame = 0;
    public int state = 0;
    public int substate = 0;
    /** How often the current action plays before it holds (0: it loops). */
    public int repeatCount = 0;
    private int plays = 0;

    private Image image = null;
    private int frameWidth = 1;
    private int frameHeight = 1;
    private int[] actions = {1, 0, -1};

    public Animation(String name, int type)
    {
        this.type = type;
        try
        {
            InputStream in = getClass().getResourceAsStream(name);
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) != -1)
            {
                text.append((char) c);
            }
            in.close();
            int[] numbers = parseNumbers(text.toString());
            frameWidth = numbers[0];
            frameHeight = numbers[1];
            actions = new int[numbers.length - 2];
            System.arraycopy(numbers, 2, actions, 0, actions.length);
        }
        catch (Exception e)
        {
            System.out.println("animation not found: " + name);
        }
        image = Utils.loadImage(name + ".png");
        setAction(0);
    }

    private static int[] parseNumbers(String text)
    {
        int[] numbers = new int[text.length()];
        int count = 0;
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            if (c == '#')
            {
                while (i < text.length() && text.charAt(i) != '\n')
                {
                    i++;
                }
            }
            else if (c == '-' || (c >= '0' && c <= '9'))
            {
                int start = i++;
                while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9')
                {
                    i++;
                }
                numbers[count++] = Integer.parseInt(text.substring(start, i));
            }
            else
            {
                i++;
            }
        }
        int[] result = new int[count];
        System.arraycopy(numbers, 0, result, 0, count);
        return result;
    }

    public void setAction(int action)
    {
        if (action * 3 >= actions.length || action < 0)
        {
            action = 0;
        }
        this.action = action;
        frame = 0;
        plays = 0;
        repeatCount = actions[action * 3 + 1];
    }

    public void setFrame(int frame)
    {
        this.frame = frame % getFrameCount();
    }

    public int getFrameCount()
    {
        return actions[action * 3];
    }

    /** Starts the action of the same number; when it hands on to another, the state follows. */
    public void setState(int state)
    {
        this.state = state;
        setAction(state);
    }

    public void setSubstate(int substate)
    {
        this.substate = substate;
    }

    /** Advances one frame; true when the action has played through. */
    public boolean tick()
    {
        if (paused)
        {
            return false;
        }
        if (++frame < getFrameCount())
        {
            return false;
        }
        int next = actions[action * 3 + 2];
        if (next >= 0)
        {
            if (state == action)
            {
                state = next;
            }
            setAction(next);
        }
        else if (repeatCount != 0 && ++plays >= repeatCount)
        {
            frame = getFrameCount() - 1;
        }
        else
        {
            frame = 0;
        }
        return true;
    }

    public void draw(Graphics g, int x, int y)
    {
        if (image != null)
        {
            Utils.drawFrame(g, image, action * (image.getWidth() / frameWidth) + frame,
                    x - frameWidth / 2, y - frameHeight, frameWidth, frameHeight);
        }
    }

    public void paint(Graphics g)
    {
        if (visible)
        {
            draw(g, x, y);
        }
    }

    public boolean checkOnScreen()
    {
        onScreen = visible;
        return onScreen;
    }

    /** Brings the screen position up to date with the world position. */
    public void refresh()
    {
        checkOnScreen();
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public void move(int direction, int distance)
    {
        switch (direction)
        {
            case 0:
                posY -= distance;
                break;
            case 1:
                posY += distance;
                break;
            case 2:
                posX -= distance;
                break;
            case 3:
                posX += distance;
                break;
        }
    }

    public void dispose()
    {
        image = null;
    }
}
