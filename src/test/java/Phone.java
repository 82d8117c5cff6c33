import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts VNAMidlet once per test run in MicroEmulator's headless host (RMS in memory,
 * 240x320 device, the test's own class loader so tests see the game's statics), and drives the
 * game canvas by keys while painting each frame into an off-screen image.
 */
final class Phone {
    private static Image frame;

    static synchronized Display start() throws InterruptedException {
        if (GameCanvas.midlet == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--device",
                    "org/microemu/device/large/device.xml", "VNAMidlet"});
        }
        Display display = Display.getDisplay(GameCanvas.midlet);
        // The host shows the first screen on its own thread.
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) Thread.sleep(50);
        return display;
    }

    /** Paints one frame the way the phone would, so a paint fault sets the error strip. */
    static void paint() {
        if (frame == null) frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.instance.paint(frame.getGraphics());
    }

    /** Presses and releases a key on the game canvas, then lets the frame loop run. */
    static void press(int key) throws InterruptedException {
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
        Thread.sleep(250);
        paint();
    }

    static final int FIRE = Canvas.KEY_NUM5;
}
