import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** The training mode (mode entry 3): its pause menu, the training dummy, and leaving it. */
public class TrainingTest {
    /**
     * Runs after every test, even a failing one, so the next test starts with the game loop
     * running again.
     */
    @After
    public void restartGameThread() {
        Phone.startLoop();
    }

    @Test
    public void theDummyMeasuresAttacksAndSkillsAndLeavingPaysNothing() throws Exception {
        Arena.start(3);
        assertTrue(CameraManager.botMode);
        // Snapshot of progress, so leaving training can be shown to change none of it.
        int gold = GameProgress.gold, gems = GameProgress.gems, played = GameProgress.matchesPlayed;
        int history = GameProgress.historyCount;
        Unit me = CameraManager.localPlayer;
        // Out of the base, where mana comes back fast.
        Arena.press(me.team == 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        Arena.frames(16);
        Arena.release(me.team == 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);

        Arena.key(-6);
        Arena.key(Canvas.KEY_NUM8);
        Arena.key(Canvas.KEY_NUM5); // "Đặt bù nhìn"
        Unit dummy = CameraManager.dummyUnit;
        assertNotNull(dummy);
        assertEquals(0, CameraManager.overlayMode);

        Arena.key(Canvas.KEY_NUM5); // attack the nearest enemy: the dummy
        assertSame(dummy, me.target);
        Arena.frames(8);
        assertTrue(CameraManager.dummyHitCount > 0);
        assertTrue(CameraManager.totalDamage >= CameraManager.lastDamage && CameraManager.lastDamage > 0);
        // The hits are counted and summed, yet the dummy stays at full health.
        assertEquals(dummy.maxHp, dummy.hp);

        // Skill 1 costs its energy and goes on cooldown (the mana tick adds at most 5).
        int mana = me.mana, cost = GameData.skillRows[me.classIndex * 3][2];
        Arena.key(Canvas.KEY_NUM1);
        assertTrue(me.skillCooldowns[0] > 0);
        assertEquals(mana - cost, me.mana, 5);

        // The dummy armor steps 0, 100, 200.
        Arena.key(-6);
        Arena.key(Canvas.KEY_NUM8);
        // Two steps down from the top of the menu; each selection of this item raises the armor by
        // one step.
        Arena.key(Canvas.KEY_NUM8);
        Arena.key(Canvas.KEY_NUM5); // "Giáp bù nhìn": 100
        assertEquals(100, dummy.armor);

        // From the armor item, three steps down reach the last item.
        for (int i = 0; i < 3; i++) Arena.key(Canvas.KEY_NUM8);
        Arena.key(Canvas.KEY_NUM5); // "Thoát"
        Arena.press(-6); // yes
        assertEquals(26, GameCanvas.screenId);
        assertTrue(CameraManager.lastRecord.practice);
        assertEquals(gold, GameProgress.gold);
        assertEquals(gems, GameProgress.gems);
        assertEquals(played, GameProgress.matchesPlayed);
        assertEquals(history, GameProgress.historyCount);
    }
}
