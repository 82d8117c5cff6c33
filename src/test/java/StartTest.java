import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.*;

/** The start as the phone runs it: Intro, a key into the game, the splash, the main menu. */
public class StartTest {
    @Test
    public void introLeavesOnAKeyAndTheSplashLeadsToTheMainMenu() throws Exception {
        Display display = Phone.start();
        assertTrue(display.getCurrent() instanceof Intro);
        // Intro ignores keys in its first 700 ms.
        Thread.sleep(800);
        final Intro intro = (Intro) display.getCurrent();
        Phone.onUi(new Runnable() {
            public void run() {
                intro.keyPressed(Canvas.KEY_NUM5);
            }
        });
        // Allows up to 5 s for Intro to hand the display to the game canvas.
        for (int i = 0; i < 100 && display.getCurrent() != GameCanvas.instance; i++) Thread.sleep(50);
        assertSame(GameCanvas.instance, display.getCurrent());
        assertEquals(0, GameCanvas.screenId);

        // The splash time varies, so FIRE is pressed for up to 20 s rather than a fixed count.
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.screenId != 1 && System.currentTimeMillis() < end) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(1, GameCanvas.screenId);
        Phone.paint();
        // A paint fault sets errorMessage, so null means the menu frame painted cleanly.
        assertNull(GameCanvas.errorMessage);
    }
}
