import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The autochess mode (BattleScreen, screen 14, mode entry 4) as the player drives it: keys and
 * taps on the real screen; the game thread is stopped and frames are painted with a synthetic
 * clock, since the fights run from paint.
 */
public class AutochessTest {
    /**
     * The loop stays stopped for the whole class. Fights advance only when the test paints.
     */
    @BeforeClass
    public static void toMenu() throws Exception {
        Phone.toMainMenu();
        Phone.stopLoop();
    }

    @AfterClass
    public static void restartLoop() {
        // Later test classes expect a running game thread.
        Phone.startLoop();
    }

    @Test
    public void aGameFromTheModeListRunsToItsEndIsRecordedAndReturnsToTheMenu() throws Exception {
        int played = GameProgress.matchesPlayed;
        GameProgress.modeEntry = 4;
        openModeListAndStart();
        assertEquals(14, GameCanvas.screenId);
        Phone.press(Phone.FIRE); // buys the offer under the cursor
        assertEquals(1, get("armySize"));
        // A game gets at most 40 fights before the assert below fails.
        for (int i = 0; i < 40 && !is("battleDone"); i++) fight();
        assertTrue(is("battleDone"));
        assertEquals(4, GameProgress.histMode[0]);
        assertEquals(is("battleWon") ? 1 : 0, GameProgress.histFlags[0]);
        // For this mode the history's kill column holds the round reached.
        assertEquals(get("round"), GameProgress.histKills[0]);
        assertEquals(played + 1, GameProgress.matchesPlayed);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.screenId);
        // A new game starts on an empty board, not on the last fight of the one before.
        openModeListAndStart();
        assertEquals(0, get("unitCount"));
        assertNull(GameCanvas.errorMessage);
    }

    @Test
    public void threeCopiesMergeIntoOneSlotWithAStar() throws Exception {
        newGame();
        set("gold", 20);
        // Offer slots 0..2 hold the same hero. Key 6 moves the cursor to the next slot after each
        // buy.
        offer(new int[] {3, 3, 3, 8, 9});
        for (int i = 0; i < 3; i++) { Phone.press(Phone.FIRE); Phone.press(Canvas.KEY_NUM6); }
        assertEquals(1, get("armySize"));
        // The merged slot has 2 stars and one copy.
        assertEquals(2, ((int[]) field("unitStars").get(null))[0]);
        assertEquals(1, ((int[]) field("unitCounts").get(null))[0]);
        // Each copy costs 1 + price tier / 2, and three were bought.
        assertEquals(20 - 3 * (1 + GameData.heroPriceTiers[3] / 2), get("gold"));
    }

    @Test
    public void buyingSpendsGoldAndIsRefusedWhenShortAsIsARefresh() throws Exception {
        newGame();
        int cost = 1 + GameData.heroPriceTiers[19] / 2; // tier 4: 3 gold
        offer(new int[] {0, 19, 19, 0, 0});
        set("gold", cost);
        // A tap moves the cursor to a shop slot; a second tap on it buys.
        int x = get("shopX") + get("shopItemW") * 3 / 2, y = get("shopY") + 10;
        tap(x, y);
        assertEquals(0, get("armySize"));
        tap(x, y);
        assertEquals(1, get("armySize"));
        assertEquals(0, get("gold"));
        Phone.press(Canvas.KEY_NUM6);
        // The cursor is on slot 2, and the gold is spent, so the buy is refused.
        Phone.press(Phone.FIRE);
        assertEquals(1, get("armySize"));
        // The refused buy leaves the hero in the offer.
        assertEquals(19, ((int[]) field("offer").get(null))[2]);
        set("gold", 1);
        // Key 7 is the refresh. It costs 2 gold, so it is refused with 1 and spends all of 2.
        Phone.press(Canvas.KEY_NUM7);
        assertEquals(1, get("gold"));
        set("gold", 2);
        Phone.press(Canvas.KEY_NUM7);
        assertEquals(0, get("gold"));
    }

    @Test
    public void aLostRoundCostsLivesAndTheGameEndsAtZeroOrAfterTheLastRound() throws Exception {
        newGame();
        Phone.press(Phone.FIRE);
        set("round", 3);
        fightTo(1);
        // Three enemies in round 3: 2 + 3 * 2 + 3 / 3 lives, and the next round follows.
        assertEquals(100 - 9, get("hp"));
        assertEquals(4, get("round"));
        assertFalse(is("battleDone"));

        int wins = GameProgress.matchesWon;
        set("round", 15);
        fightTo(0);
        assertTrue(is("battleDone"));
        assertTrue(is("battleWon"));
        assertEquals(1, GameProgress.histFlags[0]);
        assertEquals(wins + 1, GameProgress.matchesWon);

        newGame();
        Phone.press(Phone.FIRE);
        set("hp", 1);
        fightTo(1);
        assertTrue(is("battleDone"));
        assertFalse(is("battleWon"));
        assertEquals(0, GameProgress.histFlags[0]);
        assertEquals(1, get("round"));
    }

    // --- helpers ---

    private static void openModeListAndStart() throws Exception {
        Phone.onUi(new Runnable() {
            public void run() {
                GameCanvas.setScreen(3);
            }
        });
        Thread.sleep(150);
        Phone.press(Phone.FIRE);
    }

    private static void newGame() throws Exception {
        Phone.onUi(new Runnable() {
            public void run() {
                BattleScreen.start(0);
            }
        });
        Thread.sleep(150);
        Phone.paint();
    }

    /** Presses 0 and paints 100 ms frames until the fight is over. */
    private static void fight() throws Exception {
        Phone.press(Canvas.KEY_NUM0);
        while (is("battleOn")) frame();
    }

    /** Starts a fight and lets the given side win it at once (the other side's units fall). */
    private static void fightTo(int winner) throws Exception {
        Phone.press(Canvas.KEY_NUM0);
        int[] side = (int[]) field("uSide").get(null), hp = (int[]) field("uHp").get(null);
        // Only the losing side is zeroed, so the next frame ends the fight with the given winner.
        for (int i = 0; i < get("unitCount"); i++) if (side[i] != winner) hp[i] = 0;
        frame();
        assertFalse(is("battleOn"));
    }

    private static void frame() throws Exception {
        GameCanvas.frameTime += 100;
        Phone.paint();
    }

    private static void tap(final int x, final int y) throws Exception {
        Phone.onUi(new Runnable() {
            public void run() {
                GameCanvas.instance.pointerPressed(x, y);
                GameCanvas.instance.pointerReleased(x, y);
            }
        });
    }

    private static void offer(int[] heroes) throws Exception {
        // This overwrites the first five entries of the live offer array in place.
        System.arraycopy(heroes, 0, (int[]) field("offer").get(null), 0, 5);
    }

    private static Field field(String name) throws Exception {
        // These are BattleScreen's static fields, read by name. A rename fails only at run time.
        Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int get(String name) throws Exception {
        return field(name).getInt(null);
    }

    private static boolean is(String name) throws Exception {
        return field(name).getBoolean(null);
    }

    private static void set(String name, int value) throws Exception {
        field(name).setInt(null, value);
    }
}
