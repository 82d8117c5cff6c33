/*
 * Plays whole matches through the Arena helpers. The matches cover a fast mode left to run to its
 * end, a surrender from the pause menu, walking by keys and by the touch joystick, buying through
 * the prompt and the shop overlay, and a win that lands while the app is hidden. Each test starts
 * its own match with Arena.start. It then checks the result screen 26, CameraManager.lastRecord
 * and the GameProgress totals against values read beforehand. The game thread is restarted after
 * every test, and the touch tests switch touchButtons off again at their end.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** A match started from the mode list, played by keys and taps, to the result screen. */
public class MatchTest {
    @After
    public void restartGameThread() {
        Phone.startLoop();
    }

    @Test
    public void aMatchRunsToAWinnerAndTheResultPaysAndRecordsOnce() throws Exception {
        Arena.start(9); // 5v5 "Chớp nhoáng": faster waves, weaker towers
        int gold = GameProgress.gold, played = GameProgress.matchesPlayed, history = GameProgress.historyCount;
        // Frames run in batches of 240 while screen 25 is shown, for at most 60 batches, and the
        // loop stops as soon as the match ends and the screen changes.
        for (int i = 0; i < 60 && GameCanvas.screenId == 25; i++) Arena.frames(240);
        assertTrue(CameraManager.winningTeam >= 0);
        assertEquals(26, GameCanvas.screenId);
        EntityPool r = CameraManager.lastRecord;
        assertFalse(r.surrendered);
        // The record's won flag must agree with winningTeam. The low two bits of the first history
        // flags then hold 1 for a win and 0 for a loss.
        assertEquals(CameraManager.winningTeam == CameraManager.localPlayer.team, r.won);
        assertTrue(GameProgress.gold > gold);
        assertEquals(played + 1, GameProgress.matchesPlayed);
        // The history keeps at most 15 entries, so the count rises by one only until it reaches
        // 15.
        assertEquals(Math.min(15, history + 1), GameProgress.historyCount);
        assertEquals(r.won ? 1 : 0, GameProgress.histFlags[0] & 3);
        // Coming back to the result screen (after a replay) pays nothing again.
        gold = GameProgress.gold;
        Phone.onUi(new Runnable() {
            public void run() {
                GameCanvas.setScreen(26);
            }
        });
        Phone.paint();
        assertEquals(gold, GameProgress.gold);
        assertEquals(played + 1, GameProgress.matchesPlayed);
        // The hero never fought, so the highlights button is greyed and starts nothing.
        assertEquals(0, Replay.highlightCount);
        // The test waits 150 ms after screen 26 appears before pressing keys, the same pause
        // Lobby.finish uses.
        Thread.sleep(150);
        // Neither key may start a replay or leave the result screen while highlightCount is 0.
        Arena.key(Canvas.KEY_NUM5);
        Arena.key(Canvas.KEY_NUM3);
        assertFalse(Replay.replaying);
        assertEquals(26, GameCanvas.screenId);
    }

    @Test
    public void surrenderFromThePauseMenuCountsAsALoss() throws Exception {
        Arena.start(0);
        Arena.frames(8);
        int gold = GameProgress.gold;
        Arena.key(-6); // left soft key
        // Overlay mode 1 is the pause menu the left soft key opens.
        assertEquals(1, CameraManager.overlayMode);
        // gameTime must not advance during 4 frames while paused.
        int steps = CameraManager.gameTime;
        Arena.frames(4);
        assertEquals("paused", steps, CameraManager.gameTime);
        // Three KEY_NUM8 presses move down to the surrender entry before KEY_NUM5 picks it.
        for (int i = 0; i < 3; i++) Arena.key(Canvas.KEY_NUM8);
        Arena.key(Canvas.KEY_NUM5); // "Đầu hàng"
        assertNotNull(GameCanvas.dialogMessage);
        Arena.press(-6); // yes
        assertEquals(26, GameCanvas.screenId);
        EntityPool r = CameraManager.lastRecord;
        assertTrue(r.surrendered);
        assertFalse(r.won);
        assertEquals(2, GameProgress.histFlags[0] & 3);
        // The test accepts a surrender pay of 40 or its double, 80.
        assertTrue(GameProgress.gold - gold == 40 || GameProgress.gold - gold == 80);
    }

    @Test
    public void theHeroWalksByKeysAndByTheTouchJoystick() throws Exception {
        Arena.start(0);
        Arena.frames(2);
        Unit me = CameraManager.localPlayer;
        int x = me.pixelX;
        // Holding KEY_NUM6 for 12 frames moves the hero right and out of its base area. After
        // release, one frame settles the movement and later frames leave pixelX unchanged.
        Arena.press(Canvas.KEY_NUM6);
        Arena.frames(12);
        assertTrue(me.pixelX > x);
        assertFalse(CameraManager.isNearOwnBase(me));
        Arena.release(Canvas.KEY_NUM6);
        Arena.frames(1);
        x = me.pixelX;
        Arena.frames(2);
        assertEquals(x, me.pixelX);
        // 0 calls the hero home after 4 s standing still; * shows the scoreboard.
        Arena.key(Canvas.KEY_NUM0);
        assertTrue(me.recallTimer > 0);
        Arena.key(Canvas.KEY_STAR);
        assertEquals(3, CameraManager.overlayMode);
        Arena.frames(16);
        // At 250 per frame, 16 frames cover the 4 s recall. The match keeps running under the
        // scoreboard overlay, and KEY_NUM5 then closes it.
        assertTrue(CameraManager.isNearOwnBase(me));
        Arena.key(Canvas.KEY_NUM5);
        assertEquals(0, CameraManager.overlayMode);

        // With the touch buttons on, the joystick is drawn and steers while held.
        GameProgress.touchButtons = true;
        // A paint with both flags on lays out the touch controls before the first touch aims at
        // joystickX and joystickY.
        GameCanvas.pointerSupported = true;
        Phone.paint();
        int y = me.pixelY;
        // A press 20 pixels above the joystick centre steers up (pixelY falls) while held. The
        // last argument true releases it, after which the hero stands still.
        Arena.touch(CameraManager.joystickX, CameraManager.joystickY - 20, false);
        Arena.frames(4);
        assertTrue(me.pixelY < y);
        Arena.touch(CameraManager.joystickX, CameraManager.joystickY - 20, true);
        Arena.frames(1);
        y = me.pixelY;
        Arena.frames(2);
        assertEquals(y, me.pixelY);
        GameProgress.touchButtons = false;
    }

    @Test
    public void theBuyPromptAndTheShopBuyTheNextItemOfTheBuild() throws Exception {
        Arena.start(0);
        Unit me = CameraManager.localPlayer;
        // itemStats[next][1] is the price of the item the build wants next, and the hero gets
        // enough gold for two of it plus 10.
        int next = CameraManager.nextBuildItem(me), price = GameData.itemStats[next][1];
        me.gold = price * 2 + 10;
        GameProgress.touchButtons = true;
        GameCanvas.pointerSupported = true;
        Arena.frames(1);
        // A press and release on the buy prompt buys exactly one item, into slot 0.
        Arena.touch(GameRenderer.buyPromptSlot + 10, GameRenderer.buyPromptY + 10, false);
        Arena.touch(GameRenderer.buyPromptSlot + 10, GameRenderer.buyPromptY + 10, true);
        Arena.frames(1);
        assertEquals(1, me.itemCount);
        assertEquals(next, me.items[0]);
        GameProgress.touchButtons = false;

        // '#' opens the equipment screen on the item the build wants next, 5 buys it.
        next = CameraManager.nextBuildItem(me);
        me.gold = GameData.itemStats[next][1] + 500;
        int gold = me.gold;
        Arena.key(Canvas.KEY_POUND);
        assertEquals(2, CameraManager.overlayMode);
        Arena.key(Canvas.KEY_NUM5);
        assertEquals(2, me.itemCount);
        assertEquals(next, me.items[1]);
        assertEquals(gold - GameData.itemStats[next][1], me.gold, 3); // 3 gold a second keeps coming
        // A tap on the seventh of the seven equipment slots selects it.
        int x = layout("slotStartX"), y = layout("slotY") + 2;
        // This recomputes the slot width the paint uses: seven slots after slotStartX, each at
        // most 24 pixels with a 2-pixel gap. For example, on a 240-wide screen with slotStartX 40,
        // (240 - 40 - 4) / 7 - 2 = 26, which is capped to 24.
        int slotW = Math.min(24, (GameCanvas.screenWidth - x - 4) / 7 - 2);
        // x + 6 * (slotW + 2) + slotW / 2 is the centre of slot index 6, the seventh slot.
        Arena.touch(x + 6 * (slotW + 2) + slotW / 2, y, false);
        Arena.touch(x + 6 * (slotW + 2) + slotW / 2, y, true);
        Arena.frames(1);
        assertEquals(2, CameraManager.shopFocus);
        assertEquals(6, CameraManager.equippedCursor);
        // '#' closes the equipment overlay again, back to mode 0.
        Arena.key(Canvas.KEY_POUND);
        assertEquals(0, CameraManager.overlayMode);
    }

    // Where the equipment screen's last paint put a part of its layout.
    private static int layout(String name) throws Exception {
        // Reads a static int the renderer stored during its last paint. A name with no matching
        // declared field makes the test fail with NoSuchFieldException.
        Field f = GameRenderer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void aSystemPauseDuringTheVictoryStillLeadsToTheResult() throws Exception {
        Arena.start(0);
        Arena.frames(4);
        // The base of the other side falls.
        Unit base = CameraManager.mainBases[1 - CameraManager.localPlayer.team];
        // Destroying the enemy base with a null attacker still sets winningTeam to the local
        // player's team.
        CameraManager.applyDamage(null, base, base.hp + 1, false, true, false);
        assertEquals(CameraManager.localPlayer.team, CameraManager.winningTeam);
        // hideNotify takes the display away while the victory is pending. Twenty frames later, the
        // result screen must still have been reached and the record marked won.
        Phone.onUi(new Runnable() {
            public void run() {
                GameCanvas.instance.hideNotify();
            }
        });
        Arena.frames(20);
        assertEquals(26, GameCanvas.screenId);
        assertTrue(CameraManager.lastRecord.won);
    }
}
