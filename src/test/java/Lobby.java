import java.lang.reflect.Field;

import static org.junit.Assert.*;

/**
 * Test helper for the menu screens 10..19: opens a screen, presses keys as the phone does, and
 * ends a match the way the program does: a record filled as CameraManager.finishMatch fills it
 * becomes CameraManager.lastRecord and the result screen 26 applies it.
 */
final class Lobby {
    /**
     * Digit keys arrive as their character codes; the soft keys arrive as negative codes.
     */
    static final int UP = '2', DOWN = '8', FIRE = '5', LEFT_SOFT = -6, BACK = -7;
    /**
     * Pre-incremented, so the first record gets 1001 and every record of a run gets a new id.
     */
    private static int matchId = 1000;

    /** Opens a screen after closing any dialog left open (a dialog takes every key). */
    static void open(final int screen) throws InterruptedException {
        // At most five FIRE presses, so a dialog that keeps reopening cannot hang the test; it
        // stops as soon as none is open.
        for (int i = 0; i < 5 && GameCanvas.dialogMessage != null; i++) key(FIRE);
        Phone.open(screen);
    }

    /** Presses and releases a key on the display's event thread, then paints a frame. */
    static void key(final int k) throws InterruptedException {
        Phone.onUi(() -> {
            GameCanvas.instance.keyPressed(k);
            GameCanvas.instance.keyReleased(k);
        });
        Phone.paint();
        // Every key press also checks that no error strip was raised while handling it or
        // painting.
        assertNull(GameCanvas.errorMessage);
    }

    static String toast() {
        return (String) get(GameCanvas.class, "toastMessage");
    }

    /** A 5v5 record; the local player is slot 0 of team 0 and MVP when won. */
    static EntityPool record(int mode, boolean won) {
        EntityPool r = new EntityPool();
        r.id = ++matchId;
        r.mode = mode;
        r.playerCount = 10;
        r.won = won;
        r.mvp = won;
        // Index 0 is the local player; 5 is the first slot of team 1.
        r.mvpIndex = won ? 0 : 5;
        r.durationMs = 12 * 60000L;
        r.killCount = 4;
        r.deathCount = 2;
        r.assistCount = 5;
        r.towerCount = 1;
        r.minionCount = 40;
        r.myGoldEarned = 6000;
        r.hero = 3;
        for (int i = 0; i < 10; i++) {
            r.teams[i] = i < 5 ? 0 : 1;
            // Slot 0 matches r.hero; the others get 11..19, so no other slot repeats hero 3.
            r.heroIds[i] = i == 0 ? 3 : 10 + i;
            r.names[i] = "p" + i;
            r.isLocal[i] = i == 0;
        }
        return r;
    }

    /** The match end: the record becomes CameraManager.lastRecord and the result screen 26 applies it. */
    static void finish(final EntityPool r) throws InterruptedException {
        Phone.onUi(() -> {
            CameraManager.lastRecord = r;
            GameCanvas.setScreen(26);
        });
        Thread.sleep(150);
        Phone.paint();
        assertNull(GameCanvas.errorMessage);
    }

    static Object get(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            // Any reflection failure fails the test instead of forcing callers to declare checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    static int getInt(Class<?> c, String name) {
        // The field must hold an int; any other type fails with a ClassCastException.
        return ((Integer) get(c, name)).intValue();
    }
}
