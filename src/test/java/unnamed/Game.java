package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the game as the emulator runs it: starts GameMIDlet headless (once), presses keys through
 * the emulator's display and reads the game's state by reflection, since the game's classes live
 * in the MIDlet's class loader and not in the test's.
 */
final class Game
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static ClassLoader loader;

    /** Starts the game if it is not running and waits for the main menu. */
    static synchronized void start() throws Exception
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals("controller.GameMIDlet")
                || !(Boolean) get(get("controller.GameMIDlet", "canvas"), "running"))
        {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", "target/classes",
                    "controller.GameMIDlet"});
            long end = System.currentTimeMillis() + 20000;
            while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || !midlet.getClass().getName().equals("controller.GameMIDlet"))
            {
                if (System.currentTimeMillis() > end)
                {
                    throw new IllegalStateException("the game did not start");
                }
                Thread.sleep(50);
            }
        }
        loader = midlet.getClass().getClassLoader();
    }

    /** Ends the running game, if any, and starts it anew at its logo. */
    static void restart() throws Exception
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet != null && midlet.getClass().getName().equals("controller.GameMIDlet"))
        {
            call(canvas(), "exit");
            Thread.sleep(300);
        }
        start();
    }

    static Class<?> type(String name) throws Exception
    {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    private static Field field(Class<?> c, String name) throws Exception
    {
        for (; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A field: of an object, or static when target is a class name. */
    static Object get(Object target, String name) throws Exception
    {
        if (target instanceof String)
        {
            return field(type((String) target), name).get(null);
        }
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        if (target instanceof String)
        {
            field(type((String) target), name).set(null, value);
        }
        else
        {
            field(target.getClass(), name).set(target, value);
        }
    }

    /** Calls a method by name and argument count: of an object, or static on a class name. */
    static Object call(Object target, String name, Object... args) throws Exception
    {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object canvas() throws Exception
    {
        return get("controller.GameMIDlet", "canvas");
    }

    static Object screen() throws Exception
    {
        return get(canvas(), "screen");
    }

    /** Presses and releases a key through the emulator, then lets a few frames run. */
    static void key(int code) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        // runs once the display has handled the events queued before it
        final CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable()
        {
            public void run()
            {
                handled.countDown();
            }
        });
        handled.await(10, TimeUnit.SECONDS);
        frames(2);
    }

    static void keys(int code, int times) throws Exception
    {
        for (int i = 0; i < times; i++)
        {
            key(code);
        }
    }

    static void frames(int count) throws InterruptedException
    {
        Thread.sleep(count * 60L);
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(30);
        }
    }

    static void waitForScreen(final String name) throws Exception
    {
        waitFor(name, new Condition()
        {
            public boolean holds() throws Exception
            {
                return screen().getClass().getName().equals("unnamed." + name);
            }
        });
    }

    /** Starts the game if needed and opens a fresh main menu. */
    static Object menu() throws Exception
    {
        start();
        if (screen().getClass().getName().equals("unnamed.LogoScreen"))
        {
            waitFor("the music prompt", new Condition()
            {
                public boolean holds() throws Exception
                {
                    return (Integer) get(screen(), "timer") > 60;
                }
            });
            key(SOFT_RIGHT);
        }
        else
        {
            set("Screen2", "active", false);
            call(canvas(), "changeScreen", 3);
            frames(3);
        }
        waitForScreen("MainMenuScreen");
        return screen();
    }
}
