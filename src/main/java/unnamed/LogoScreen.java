/*
 * Runs the startup sequence: a logo image on orange for the first 30 frames, an animation on white
 * for the next 30, and then a prompt asking whether to turn music on. update advances a frame
 * counter that both paint and keyPressed use to choose the phase. Once a yes or no key is pressed
 * after the prompt appears, the choice is stored in Screen2.soundOn and the canvas moves to screen
 * 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// logo and animation at start
public final class LogoScreen extends Screen
{
    /**
     * Frame count advanced once per update. It selects the phase in paint and gates key input.
     */
    private int timer = 0;

    private Image[] logoImages = null;
    private Animation animation = null;

    private boolean playing = true;

    public LogoScreen(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * Called repeatedly until it returns true. Resources load only on the step where loadStep is
     * 0, and when counting starts at 0 the 17th call reports done.
     */
    public final boolean initResources()
    {
        if (loadStep == 0)
        {
            timer = 0;
            logoImages = new Image[2];
            logoImages[0] = Utils.loadImage("/logo/logo0.png");
            logoImages[1] = Utils.loadImage("/logo/logo1.png");
            animation = new Animation("/animationFile/logo", 0);
            animation.setState(0);
        }
        else if (loadStep == 16)
        {
            return true;
        }
        loadStep++;
        return false;
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, Screen2.width, Screen2.height);

        // Under 30 frames shows the logo, under 60 the animation, and from 60 on the music prompt.
        if (timer < 30)
        {
            g.setColor(0xff9000);
            g.fillRect(0, 0, Screen2.width, Screen2.height);
            // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen.
            g.drawImage(logoImages[0], Screen2.centerX, Screen2.centerY, 3);
        }
        else if (timer < 60)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, Screen2.width, Screen2.height);
            g.setColor(0x000000);
            animation.draw(g, Screen2.centerX, Screen2.centerY);
        }
        else
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, Screen2.width, Screen2.height);
            g.setColor(0xffffff);
            g.setFont(Utils.font);
            g.drawString("是否开启音乐", Screen2.centerX, Screen2.centerY, 17);
            // Anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) put the yes and no answers in the
            // bottom corners.
            g.drawString("是", 0, Screen2.height, 36);
            g.drawString("否", Screen2.width, Screen2.height, 40);
        }
    }

    public final void update()
    {
        timer++;

        // Frames advance only after the first phase. Once tick returns true, playing stays
        // false and the animation is not stepped again.
        if (timer > 30 && playing)
        {
            if (animation.tick())
            {
                playing = false;
            }
        }
    }

    /**
     * Ignores keys until the prompt is showing. A mapped key of -6 turns sound on, -7 turns it
     * off, and any other key leaves the screen waiting.
     */
    public final void keyPressed(int key)
    {
        if (timer > 60)
        {
            boolean musicOn;

            switch (KeyMapper.mapKey(key))
            {
                case -6:
                    musicOn = true;
                    break;
                case -7:
                    musicOn = false;
                    break;
                default:
                    return;
            }

            Screen2.soundOn = musicOn;
            canvas.changeScreen(3);
            timer = 1;
        }
    }

    public final void keyReleased(int key)
    {
    }

    /**
     * Drops the logo images and the animation so they can be reclaimed, then asks for a
     * collection.
     */
    public final void release()
    {
        for (int i = 0; i < logoImages.length; i++)
        {
            logoImages[i] = null;
        }

        logoImages = null;
        animation.dispose();
        System.gc();
    }
}
