import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** The replay of screen 26 plays the recorded match back to the same end. */
public class ReplayTest {
    @After
    public void restartGameThread() {
        // Runs after a failed test too, so the next test finds the game thread running.
        Phone.startLoop();
    }

    @Test
    public void aReplayReachesTheSameEndStateAsTheMatch() throws Exception {
        Arena.start(9);
        GameProgress.touchButtons = true;
        GameCanvas.pointerSupported = true;
        Arena.frames(480); // two minutes of gold
        // Walk, and let go of the key while the pause menu is open.
        Arena.press(Canvas.KEY_NUM6);
        Arena.frames(6);
        Arena.key(-6);
        Arena.release(Canvas.KEY_NUM6);
        Arena.key(Canvas.KEY_NUM5); // "Tiếp tục"
        Arena.frames(6);
        // Shop by keys and by taps on a scrolled item list, then close it.
        Arena.key(Canvas.KEY_POUND);
        for (int i = 0; i < 12; i++) Arena.key(Canvas.KEY_NUM8);
        for (int i = 0; i < 2; i++) {
            Arena.touch(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, false);
            Arena.touch(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, true);
            Arena.frames(1);
        }
        assertTrue(CameraManager.itemScrollRow > 0);
        Arena.key(Canvas.KEY_POUND);
        // Joystick, attack and a skill.
        Arena.touch(CameraManager.joystickX + 20, CameraManager.joystickY, false);
        Arena.frames(8);
        Arena.touch(CameraManager.joystickX + 20, CameraManager.joystickY, true);
        Arena.key(Canvas.KEY_NUM5);
        Arena.key(Canvas.KEY_NUM1);
        GameProgress.touchButtons = false;
        // At most 60 × 240 frames. Leaves early once the match moves from screen 25 to the result
        // screen 26.
        for (int i = 0; i < 60 && GameCanvas.screenId == 25; i++) Arena.frames(240);
        assertEquals(26, GameCanvas.screenId);
        // The replay must reproduce the end time, the state summary and gold exactly. Equal gold
        // also means the replay pays nothing.
        int end = CameraManager.gameTime, gold = GameProgress.gold;
        String state = CameraManager.getStateSummary();

        // Waits past the 120 ms key debounce that follows the switch to screen 26.
        Thread.sleep(150);
        Arena.key(Canvas.KEY_NUM5);
        Arena.key(Canvas.KEY_NUM1); // "Xem lại"
        assertTrue(Replay.replaying);
        Arena.draft();
        for (int i = 0; i < 60 && GameCanvas.screenId == 25; i++) Arena.frames(240);
        assertEquals(26, GameCanvas.screenId);
        assertEquals(end, CameraManager.gameTime);
        assertEquals(state, CameraManager.getStateSummary());
        assertEquals(gold, GameProgress.gold);
    }
}
