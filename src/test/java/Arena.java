import java.lang.reflect.Method;

import static org.junit.Assert.*;

/**
 * Test helper for the match: starts a mode entry as START does (Dialog.selectMenuEntry), then
 * plays the draft screens 20..24 and the match with a synthetic clock while the game thread is
 * stopped (each call runs on the display's event thread, like the game's own frames).
 * Keys and taps go through GameCanvas as on the phone and reach the match on the next frame.
 */
final class Arena {
    private static boolean atMenu;
    // the match clock: GameCanvas.frameTime of the last frame (a key press moves frameTime to now)
    private static long clock;

    static void stopLoop() throws InterruptedException {
        // The main menu is reached only on the first call. Later calls only stop the loop again.
        if (!atMenu) {
            Phone.toMainMenu();
            atMenu = true;
        }
        Phone.stopLoop();
    }

    /** Picks mode entry e on the menu, presses START and plays the draft up to the match. */
    static void start(final int entry) throws Exception {
        stopLoop();
        // This is called with a null receiver, so it must stay a static no-argument method. A
        // rename fails only when the test runs.
        final Method select = Dialog.class.getDeclaredMethod("selectMenuEntry");
        select.setAccessible(true);
        Phone.onUi(new Runnable() {
            public void run() {
                // The canvas is put on screen 1, the menu, as it is when START is pressed there.
                GameCanvas.setScreen(1);
                GameProgress.modeEntry = entry;
                try {
                    select.invoke(null);
                } catch (Exception e) {
                    // Run cannot throw checked exceptions, so the cause is rethrown unchecked and
                    // fails the test.
                    throw new RuntimeException(e);
                }
            }
        });
        draft();
        assertEquals(25, GameCanvas.screenId);
    }

    /** The search on the menu, the spectator menu and the draft screens, 250 ms a step; the player readies and locks at once. */
    static void draft() throws InterruptedException {
        // At most 1000 steps, 250 s of game time. If screen 25 is never reached, start fails its
        // assert.
        for (int i = 0; i < 1000 && GameCanvas.screenId != 25; i++) {
            Phone.onUi(new Runnable() {
                public void run() {
                    int s = GameCanvas.screenId;
                    // Time moves before the update, so draft timers see the 250 ms pass.
                    GameCanvas.frameTime += 250;
                    if (s == 17) {
                        SpectatorMenu.handleKey(6);
                    } else if (s < 20) {
                        Dialog.updateSearch();
                    } else {
                        if (s == 21 || s == 22) MatchDraft.handleKey(6, -1);
                        MatchDraft.updatePhase();
                    }
                }
            });
        }
        // The match clock continues from the draft's time rather than restarting.
        clock = GameCanvas.frameTime;
        assertNull(GameCanvas.errorMessage);
    }

    /** Up to n frames of 250 ms of the match (5 game steps each); stops when the match screen is left. */
    static void frames(final int n) throws InterruptedException {
        Phone.onUi(new Runnable() {
            public void run() {
                for (int i = 0; i < n && GameCanvas.screenId == 25; i++) {
                    // frameTime is overwritten from the clock each frame, so a key press that
                    // moved it to the wall time does not leak into the match.
                    clock += 250;
                    GameCanvas.frameTime = clock;
                    CameraManager.tickFrame();
                }
            }
        });
        // The screen is painted once per call, after all the frames, not once per frame.
        Phone.paint();
        assertNull(GameCanvas.errorMessage);
    }

    static void press(final int key) throws InterruptedException {
        Phone.onUi(new Runnable() {
            public void run() {
                GameCanvas.instance.keyPressed(key);
            }
        });
    }

    static void release(final int key) throws InterruptedException {
        Phone.onUi(new Runnable() {
            public void run() {
                GameCanvas.instance.keyReleased(key);
            }
        });
    }

    /** Presses and releases a key and lets one frame apply it. */
    static void key(int key) throws InterruptedException {
        // Both events land before the frame, which is the one that applies the key.
        press(key);
        release(key);
        frames(1);
    }

    static void touch(final int x, final int y, final boolean release) throws InterruptedException {
        Phone.onUi(new Runnable() {
            public void run() {
                if (release) GameCanvas.instance.pointerReleased(x, y);
                else GameCanvas.instance.pointerPressed(x, y);
            }
        });
    }
}
