// Device stand-in (test scope): the phone under Robolectric, which plays Android. It gives the
// game a 1280x800 landscape screen, a no-op GPU that only names textures (onSurfaceCreated,
// onSurfaceChanged, then onDrawFrame in real time), clips of one fixed length, a local server
// for the extra config, and a finger and keys. The start: mvn -q test -Dtest=Device -Dinput=FILE (see README).
package ru.dalnoto.iapp.digits;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class Device {
    public static final String SCREEN = "w1280dp-h800dp-land-mdpi";
    public static final int CLIP_MS = 1000;

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public AndroidGraphics graphics;
    public View view;
    private long lastFrame;
    private int textureNames;

    /** Gives each texture a name of its own, so that a texture that was freed has lost it. */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
                if (method.getName().equals("glGenTextures")) {
                    IntBuffer names = (IntBuffer) args[1];
                    for (int i = 0; i < (int) args[0]; i++) names.put(names.position() + i, ++textureNames);
                }
                Class<?> r = method.getReturnType();
                if (r == String.class) return "device stand-in";
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                if (r == float.class) return 0f;
                return null;
            });

    /** Starts MainActivity; with serveConfig the extra config is served on localhost:8080 meanwhile. */
    public Device start(boolean serveConfig) throws Exception {
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
            // Robolectric's own end of a clip restarts a looping one and then its handler queues
            // the next event once more, so the events of looping music doubled each loop until the
            // start stopped answering. Here a clip that doesn't loop ends as Robolectric ends it,
            // and a looping one that still plays restarts once, from the main looper, after the
            // handler is done.
            info.events.remove(CLIP_MS);
            info.scheduleEventAtOffset(CLIP_MS, (player, shadow) -> {
                shadow.doStop();
                if (!player.isLooping()) {
                    shadow.invokeCompletionListener();
                    return;
                }
                shadow.setCurrentPosition(0);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (shadow.getState() == ShadowMediaPlayer.State.STARTED) shadow.doStart();
                });
            });
            return info;
        });
        HttpServer server = null;
        if (serveConfig) {
            byte[] body;
            try (InputStream in = Device.class.getResourceAsStream("/extra_config.json")) {
                body = in.readAllBytes();
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
            server.createContext("/extra_config.json", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            if (server != null) server.stop(0);
        }
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        view = graphics.getView();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, 1280, 800);
        lastFrame = System.currentTimeMillis();
        waitMs(500);
        return this;
    }

    public MyGdxGame game() {
        return (MyGdxGame) activity.getApplicationListener();
    }

    public Object screen() {
        return ((Game) activity.getApplicationListener()).getScreen();
    }

    public AbstractScreen current() {
        return (AbstractScreen) screen();
    }

    /** The first actor of the current screen with that name: children first, then inside groups. */
    public Actor find(String name) {
        return current().stage.getRoot().findActor(name);
    }

    /** Taps the middle of an actor on the current screen. */
    public void tap(Actor a) throws InterruptedException {
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        tap(p.x, 800 - p.y);
    }

    public void tap(String name) throws InterruptedException {
        tap(find(name));
    }

    /** Taps a button that opens a screen, then waits out the screen's fade-in overlay. */
    public Device open(String button) throws InterruptedException {
        tap(button);
        waitMs(400);
        return this;
    }

    /** How many log lines so far hold text. */
    public static int logged(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    /** A field of the game's code, read past its access modifier. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws ReflectiveOperationException {
        Class<?> c = o.getClass();
        while (true) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    /** Draws frames for ms of real time, idling the main looper in step between them. */
    public void waitMs(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            graphics.onDrawFrame(gl);
            Thread.sleep(15);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastFrame));
            lastFrame = now;
        } while (System.currentTimeMillis() < end);
    }

    private void touch(int action, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        waitMs(40);
    }

    /** Screen pixels, y down. */
    public void tap(float x, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    public void back() throws InterruptedException {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitMs(40);
    }

    /** Finishes the activity while frames go on, as the GL thread would draw them. */
    public void quit() throws InterruptedException {
        final boolean[] done = {false};
        Thread frames = new Thread(() -> {
            while (!done[0]) {
                graphics.onDrawFrame(gl);
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        frames.start();
        activity.finish();
        controller.pause().stop().destroy();
        done[0] = true;
        frames.join();
    }

    private void report() {
        System.out.println("screen: " + (screen() == null ? "none" : screen().getClass().getSimpleName()));
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + started.getAction() + " " + started.getDataString());
        }
    }

    /** The start: runs the commands of the file named by -Dinput. */
    @Test
    public void run() throws Exception {
        String input = System.getProperty("input");
        if (input == null) return;
        start(true);
        report();
        for (String line : Files.readAllLines(Paths.get(input))) {
            String[] c = line.trim().split("\\s+");
            System.out.println("> " + line.trim());
            switch (c[0]) {
                case "tap": tap(Float.parseFloat(c[1]), Float.parseFloat(c[2])); break;
                case "drag": drag(Float.parseFloat(c[1]), Float.parseFloat(c[2]),
                        Float.parseFloat(c[3]), Float.parseFloat(c[4])); break;
                case "back": back(); break;
                case "wait": waitMs(Long.parseLong(c[1])); break;
                case "quit": quit(); System.out.println("quit"); return;
                default: continue;
            }
            report();
        }
    }
}
