import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** Spectating (mode entry 11): bots only, a free camera, speed keys, and the highlights after. */
public class SpectatorTest {
    @After
    public void restartGameThread() {
        Phone.startLoop();
    }

    @Test
    public void botsPlayWhileTheViewerMovesTheCameraAndChangesTheSpeed() throws Exception {
        Arena.start(11); // the spectator menu, then START
        assertTrue(CameraManager.spectating);
        for (int i = 0; i < CameraManager.heroCount; i++) assertFalse(CameraManager.heroes[i].isHuman);
        // Spectating must neither pay gold nor count a played match. Both are checked once the
        // match ends.
        int gold = GameProgress.gold, played = GameProgress.matchesPlayed;

        Arena.key(Canvas.KEY_NUM9); // 2x
        int t = CameraManager.gameTime;
        Arena.frames(4);
        // Four frames at 2x add 2000 ms of game time, so one frame is 250 ms at 1x (4 × 250 × 2).
        assertEquals(t + 2000, CameraManager.gameTime);

        Arena.key(Canvas.KEY_NUM0); // free camera
        assertTrue(SpectatorMenu.freeCamera);
        int x = CameraManager.cameraCenterX;
        Arena.press(Canvas.KEY_NUM6);
        Arena.frames(4);
        Arena.release(Canvas.KEY_NUM6);
        assertTrue(CameraManager.cameraCenterX > x);

        Arena.key(Canvas.KEY_NUM5); // pause
        t = CameraManager.gameTime;
        Arena.frames(4);
        // While paused, frames advance no game time.
        assertEquals(t, CameraManager.gameTime);
        Arena.key(Canvas.KEY_NUM5);

        // At 4x until the end; once a hero has a kill the camera follows it (3: next hero), so
        // the followed hero's kills become highlights.
        Arena.key(Canvas.KEY_NUM9);
        boolean followed = false;
        for (int i = 0; i < 400 && GameCanvas.screenId == 25; i++) {
            Arena.frames(10);
            // Only once someone has scored does this step with key 3 through at most heroCount
            // heroes. It stops at one with a kill, and followed then stays true.
            for (int k = 0; !followed && k < CameraManager.heroCount && CameraManager.scores[0] + CameraManager.scores[1] > 0; k++) {
                followed = CameraManager.localPlayer.kills > 0;
                if (!followed) Arena.key(Canvas.KEY_NUM3);
            }
        }
        assertEquals(26, GameCanvas.screenId);
        // A spectated match is recorded as mode 10, though the entry was 11.
        assertTrue(CameraManager.lastRecord.mode == 10 && !CameraManager.lastRecord.surrendered);
        assertEquals(gold, GameProgress.gold);
        assertEquals(played, GameProgress.matchesPlayed);

        // The highlights: fast forward unseen, show each kill, then back to the result.
        assertTrue(Replay.available && Replay.highlightCount > 0);
        // Waits past the 120 ms key debounce on the result screen.
        Thread.sleep(150);
        Arena.key(Canvas.KEY_NUM5);
        Arena.key(Canvas.KEY_NUM3);
        assertTrue(Replay.replaying);
        Arena.draft();
        Arena.frames(1);
        // After one frame the replay is fast-forwarding, with only the overlay shown.
        assertTrue(Replay.overlayOnly);
        for (int i = 0; i < 400 && GameCanvas.screenId == 25; i++) Arena.frames(5);
        assertEquals(26, GameCanvas.screenId);
        assertFalse(Replay.replaying);
        assertEquals(gold, GameProgress.gold);
    }
}
