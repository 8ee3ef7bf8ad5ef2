package controller;

import com.qq.sms.QQSMS;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/** The game's MIDlet: builds the canvas and the billing client and shows the canvas. */
public final class GameMIDlet extends MIDlet
{
    public static GameCanvas canvas = null;
    public static QQSMS sms = null;

    protected void startApp()
    {
        if (canvas == null)
        {
            sms = new QQSMS();
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
