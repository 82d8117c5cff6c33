import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts VNAMidlet once per test run in MicroEmulator's headless host (RMS in memory,
 * 240x320 device, the test's own class loader so tests see the game's statics), and drives the
 * game canvas by keys while painting frames into an off-screen image. Keys and paints go through
 * the display's event thread, as on the phone, so they never overlap the game's own paint.
 */
final class Phone {
    static final int FIRE = Canvas.KEY_NUM5;

    private static Display display;
    private static Image frame;

    static synchronized Display start() throws InterruptedException {
        // Headless.main runs only once per test run. Later calls reuse the MIDlet the first call
        // created, since GameCanvas.midlet stays set.
        if (GameCanvas.midlet == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--device",
                    "org/microemu/device/large/device.xml", "VNAMidlet"});
        }
        display = Display.getDisplay(GameCanvas.midlet);
        // The host shows the first screen on its own thread.
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) Thread.sleep(50);
        return display;
    }

    /** Starts the MIDlet and walks the start as a player does: Intro, splash, main menu. */
    static void toMainMenu() throws InterruptedException {
        start();
        // Intro ignores keys in its first 700 ms, so the fire key below is sent after that window.
        Thread.sleep(800);
        final Intro intro = (Intro) display.getCurrent();
        onUi(new Runnable() {
            public void run() {
                intro.keyPressed(FIRE);
            }
        });
        // Each press takes about 250 ms plus a paint. This gives the splash up to 80 presses to
        // reach screen 1, and returns without failing if it never does.
        for (int i = 0; i < 80 && GameCanvas.screenId != 1; i++) press(FIRE);
    }

    /** Stops the game thread, so a test can run frames itself with a synthetic clock. */
    static void stopLoop() throws InterruptedException {
        if (GameCanvas.instance.running) {
            GameCanvas.instance.running = false;
            // Gives the game thread time to see running false and stop before a test drives frames
            // itself.
            Thread.sleep(300);
        }
    }

    /** Starts the game thread again after stopLoop. */
    static void startLoop() {
        // A new thread is started only when stopped, so two game threads never run frames at once.
        if (!GameCanvas.instance.running) {
            GameCanvas.instance.running = true;
            new Thread(GameCanvas.instance).start();
        }
    }

    /** Opens a menu screen as the program does, then waits out the 120 ms key debounce. */
    static void open(final int screen) throws InterruptedException {
        onUi(new Runnable() {
            public void run() {
                GameCanvas.setScreen(screen);
            }
        });
        // 150 ms outlasts the 120 ms debounce, so the next key is not dropped.
        Thread.sleep(150);
        paint();
    }

    /** Runs r on the display's event thread and waits for it. */
    static void onUi(final Runnable r) throws InterruptedException {
        // A one-element array lets the inner Runnable set the flag. It is also the lock the caller
        // waits on.
        final boolean[] done = new boolean[1];
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        // Each wait wakes at least every 5 s to recheck the flag. The loop still waits until r has
        // run.
        synchronized (done) {
            while (!done[0]) done.wait(5000);
        }
    }

    /** Paints one frame the way the phone would, so a paint fault sets the error strip. */
    static void paint() throws InterruptedException {
        onUi(new Runnable() {
            public void run() {
                // The off-screen image is made once, at the size read on the first paint, and then
                // reused.
                if (frame == null) frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.instance.paint(frame.getGraphics());
            }
        });
    }

    /** Presses and releases a key on the game canvas, lets the frame loop run, then paints. */
    static void press(final int key) throws InterruptedException {
        onUi(new Runnable() {
            public void run() {
                GameCanvas.instance.keyPressed(key);
                GameCanvas.instance.keyReleased(key);
            }
        });
        // Lets the running game thread handle the key before the frame is painted.
        Thread.sleep(250);
        paint();
    }
}
