/*
 * Walks the menu screens 1..9 by key presses and taps through Phone, then checks GameProgress. For
 * settings that are stored, it calls loadGame to show the change was saved. menuEntry reaches a
 * screen through the main list, while Phone.open jumps straight to it. After every test a paint is
 * made, any error text or leftover dialog is cleared, and the error is then asserted null. Tests
 * set the GameProgress fields they depend on first, because the whole class shares one running
 * program.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.*;

/** The menu screens 1..9 used by keys and taps as on the phone: each job the screen offers. */
public class MenuTest {
    /**
     * These are arrow and soft-key codes as passed to keyPressed; the Lobby helper uses the digit
     * keys '2', '8' and '5' instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSOFT = -6, RSOFT = -7;

    @BeforeClass
    public static void toMenu() throws Exception {
        Phone.toMainMenu();
    }

    @After
    public void noErrorStrip() throws Exception {
        Phone.paint();
        // The error is read and both fields cleared before asserting, because a failing assertion
        // would skip the clearing and leave the message for later tests.
        String error = GameCanvas.errorMessage;
        GameCanvas.errorMessage = null;
        GameCanvas.dialogMessage = null;
        assertNull(error);
    }

    /**
     * Press and release happen at the same point on the event thread, then a paint lets the screen
     * reflect the tap before the test checks it.
     */
    static void tap(final int x, final int y) throws InterruptedException {
        Phone.onUi(new Runnable() {
            public void run() {
                GameCanvas.instance.pointerPressed(x, y);
                GameCanvas.instance.pointerReleased(x, y);
            }
        });
        Phone.paint();
    }

    static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) Phone.press(key);
    }

    /** Main menu list entry n (screen 2), chosen with the keys. */
    static void menuEntry(int n) throws InterruptedException {
        // This always starts from main screen 1: the left soft key opens the list (screen 2), n
        // DOWN presses move to entry n, and FIRE opens it. The entry index is not always the
        // screen id; entry 3 opens screen 4.
        Phone.open(1);
        Phone.press(LSOFT);
        assertEquals(2, GameCanvas.screenId);
        press(DOWN, n);
        Phone.press(Phone.FIRE);
    }

    static int newHero(long before) {
        // Returns the lowest hero index whose unlock bit is set now but was clear in before, or -1
        // if there is none. For example, with before = 0 and unlockFlags = 0b1000 it returns 3.
        for (int h = 0; h < 50; h++) if ((GameProgress.unlockFlags & ~before & (1L << h)) != 0) return h;
        return -1;
    }

    // ---- screens 1 and 2: the main screen and the menu list ----

    @Test
    public void mainMenuListOpensEntriesAndBackReturnsToIt() throws Exception {
        menuEntry(9);
        assertEquals(9, GameCanvas.screenId);
        Phone.press(RSOFT);
        assertEquals(2, GameCanvas.screenId);
        Phone.press(RSOFT);
        assertEquals(1, GameCanvas.screenId);
        // Key '3' on the main screen steps the shown hero forward, wrapping after 50, so 49
        // becomes 0.
        int hero = Dialog.shownHeroId;
        Phone.press('3');
        assertEquals((hero + 1) % 50, Dialog.shownHeroId);
    }

    // ---- screen 3: mode select ----

    @Test
    public void modeSelectChoosesModeAndAiLevelAndKeepsThem() throws Exception {
        // Both fields are fixed first so the result does not depend on earlier tests. DOWN and
        // FIRE pick the second mode and stay on screen 3, and '3' changes the AI level from 1 to
        // 2, which the reload shows was saved.
        GameProgress.modeEntry = 0;
        GameProgress.aiDifficulty = 1;
        Phone.open(3);
        Phone.press(DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameProgress.modeEntry);
        assertEquals(3, GameCanvas.screenId);
        Phone.press('3');
        GameProgress.loadGame();
        assertEquals(1, GameProgress.modeEntry);
        assertEquals(2, GameProgress.aiDifficulty);
    }

    // ---- screen 4: hero shop, skins, own heroes ----

    @Test
    public void shopBuysHeroWithGoldAndTheHeroStaysOwned() throws Exception {
        // A fixed unlock mask and no gems leave gold as the only way to pay, and newHero compares
        // against the same mask to find the bought hero.
        GameProgress.unlockFlags = 0x813FFL;
        GameProgress.gold = 20000;
        GameProgress.gems = 0;
        menuEntry(4);
        // The tap lands at the left end of the tab row just below the title line, where the hero
        // tab is.
        tap(30, GameCanvas.mediumLineHeight + 10);  // hero tab
        Phone.press(Phone.FIRE);
        assertNotNull(GameCanvas.dialogMessage);
        Phone.press(LSOFT);
        int h = newHero(0x813FFL);
        assertTrue(h >= 0);
        // The price is found through the hero's tier: 20000 minus tierPrices[heroPriceTiers[h]].
        assertEquals(20000 - GameData.tierPrices[GameData.heroPriceTiers[h]], GameProgress.gold);
        GameProgress.loadGame();
        assertTrue(GameProgress.isUnlocked(h));
    }

    @Test
    public void shopOffersGemsWhenGoldIsShortAndRefusesWhenBothAre() throws Exception {
        GameProgress.unlockFlags = 0x813FFL;
        GameProgress.gold = 0;
        GameProgress.gems = 0;
        menuEntry(4);
        tap(30, GameCanvas.mediumLineHeight + 10);
        Phone.press(Phone.FIRE);
        Phone.press(LSOFT);  // only an OK notice
        assertEquals(0x813FFL, GameProgress.unlockFlags);

        // With 1000 gems the same purchase goes through at the gold price divided by 40. For
        // example, a 4000-gold hero costs 100 gems.
        GameProgress.gems = 1000;
        Phone.press(Phone.FIRE);
        Phone.press(LSOFT);
        int h = newHero(0x813FFL);
        assertTrue(h >= 0);
        assertEquals(1000 - GameData.tierPrices[GameData.heroPriceTiers[h]] / 40, GameProgress.gems);
    }

    @Test
    public void boughtSkinIsEquippedAndPressingAgainTakesItOff() throws Exception {
        // Fresh arrays leave no skin owned or equipped, so any hero with a non-zero ownedSkins
        // entry afterwards holds the skin just bought.
        GameProgress.ownedSkins = new byte[50];
        GameProgress.equippedSkins = new byte[50];
        GameProgress.gold = 50000;
        menuEntry(4);
        tap(GameCanvas.screenWidth - 30, GameCanvas.mediumLineHeight + 10);  // skin tab
        Phone.press(Phone.FIRE);
        Phone.press(LSOFT);
        Phone.press(Phone.FIRE);  // closes the "bought" notice
        int hero = -1;
        for (int h = 0; h < 50; h++) if (GameProgress.ownedSkins[h] != 0) hero = h;
        assertTrue(hero >= 0);
        int skin = GameProgress.getEquippedSkin(hero);
        assertTrue(skin > 0 && GameProgress.ownsSkin(hero, skin));
        assertTrue(GameProgress.gold < 50000);
        // FIRE on the equipped skin takes it off (0 means no skin), and FIRE again puts the same
        // skin back on.
        Phone.press(Phone.FIRE);
        assertEquals(0, GameProgress.getEquippedSkin(hero));
        Phone.press(Phone.FIRE);
        assertEquals(skin, GameProgress.getEquippedSkin(hero));
    }

    @Test
    public void ownHeroDetailSetsMainHeroAndUpgradesWithGemsByKeyAndTap() throws Exception {
        GameProgress.mainHero = 0;
        GameProgress.heroUpgrades = new byte[50];
        GameProgress.gems = 100;
        menuEntry(3);
        assertEquals(4, GameCanvas.screenId);
        // RIGHT moves to hero index 1, whose detail page FIRE opens.
        Phone.press(RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue(Dialog.showingHeroDetails);
        Phone.press('1');
        assertEquals(1, GameProgress.mainHero);
        // FIRE upgrades hero 1 from level 0 to 1 for 10 gems, and the tap below takes it to 2 for
        // 20 more, so gems go 100 → 90 → 70.
        Phone.press(Phone.FIRE);
        assertEquals(1, GameProgress.heroUpgrades[1]);
        assertEquals(90, GameProgress.gems);
        // the detail page's own bar: left upgrades, right closes the page
        tap(10, GameCanvas.screenHeight - 3);
        assertEquals(2, GameProgress.heroUpgrades[1]);
        assertEquals(70, GameProgress.gems);
        tap(GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 3);
        assertFalse(Dialog.showingHeroDetails);
        assertEquals(4, GameCanvas.screenId);
        // The reload shows the main hero and the upgrade level were both saved.
        GameProgress.loadGame();
        assertEquals(1, GameProgress.mainHero);
        assertEquals(2, GameProgress.heroUpgrades[1]);
    }

    @Test
    public void upgradeWithoutGemsOrOnTheTopLevelIsRefused() throws Exception {
        GameProgress.mainHero = 0;
        GameProgress.heroUpgrades = new byte[50];
        // With only 5 gems hero 0 cannot be paid for, and hero 1 already sits at level 10, so both
        // upgrades must be refused.
        GameProgress.heroUpgrades[1] = 10;
        GameProgress.gems = 5;
        menuEntry(3);
        // The first FIRE opens hero 0's details, and the second tries the upgrade and shows a
        // notice.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameProgress.heroUpgrades[0]);
        assertEquals(5, GameProgress.gems);
        Phone.press(Phone.FIRE);  // closes the notice
        // Even with 500 gems hero 1 stays at 10 and no gems are taken, so 10 is the top level.
        GameProgress.gems = 500;
        Phone.press(RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(10, GameProgress.heroUpgrades[1]);
        assertEquals(500, GameProgress.gems);
    }

    @Test
    public void heroGridPaintsUpgradedHeroesAndEquippedSkins() throws Exception {
        // Hero 0 is upgraded, and hero 2 owns skin 3 (bit 3 of its ownedSkins byte) and has it
        // equipped, so the grid paints both cases. Any paint error is caught by the check after
        // the test.
        GameProgress.heroUpgrades[0] = 8;
        GameProgress.ownedSkins[2] = 1 << 3;
        GameProgress.equippedSkins[2] = 3;
        menuEntry(3);
        assertEquals(4, GameCanvas.screenId);
        assertFalse(Dialog.showingHeroDetails);
    }

    // ---- screen 5: equipment ----

    @Test
    public void equipmentAddsItemsToOwnListRemovesAndClears() throws Exception {
        // The six-slot custom build is emptied (-1 marks an empty slot), and the main hero's build
        // choice is set to 0.
        for (int i = 0; i < 6; i++) GameProgress.customBuild[i] = -1;
        GameProgress.buildChoices[GameProgress.mainHero] = 0;
        Phone.open(5);
        // FIRE adds the focused item 0 to the first free slot and switches the main hero's build
        // choice to 3.
        Phone.press(Phone.FIRE);
        assertEquals(0, GameProgress.customBuild[0]);
        assertEquals(3, GameProgress.buildChoices[GameProgress.mainHero]);
        Phone.press(RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameProgress.customBuild[1]);
        // '0' empties slot 1, '7' sets the build choice back to 0, and '9' clears the list; the
        // reload shows the cleared list was saved.
        Phone.press('0');
        assertEquals(-1, GameProgress.customBuild[1]);
        Phone.press('7');
        assertEquals(0, GameProgress.buildChoices[GameProgress.mainHero]);
        Phone.press('9');
        assertEquals(-1, GameProgress.customBuild[0]);
        GameProgress.loadGame();
        assertEquals(-1, GameProgress.customBuild[0]);
    }

    @Test
    public void equipmentListHoldsSixItems() throws Exception {
        // With all six slots filled with item 5, FIRE must not overwrite any of them.
        for (int i = 0; i < 6; i++) GameProgress.customBuild[i] = 5;
        Phone.open(5);
        Phone.press(Phone.FIRE);
        for (int i = 0; i < 6; i++) assertEquals(5, GameProgress.customBuild[i]);
    }

    // ---- screen 6: bag ----

    @Test
    public void bagUsesGoldCardOnlyWhenHeldAndTradesGemsForGold() throws Exception {
        // One gold card becomes 3 double-gold matches, and a second FIRE with no card left adds
        // none.
        GameProgress.goldCards = 1;
        GameProgress.doubleGoldMatches = 0;
        Phone.open(6);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameProgress.goldCards);
        assertEquals(3, GameProgress.doubleGoldMatches);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameProgress.doubleGoldMatches);

        // Two steps right reach the gem trade, where FIRE and a confirming FIRE turn 10 gems into
        // 600 gold, leaving 5 of the 15 gems.
        GameProgress.gems = 15;
        GameProgress.gold = 0;
        press(RIGHT, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(5, GameProgress.gems);
        assertEquals(600, GameProgress.gold);
    }

    // ---- screens 7 and 8: daily missions and achievements ----

    @Test
    public void missionRewardIsPaidOnceAndOnlyWhenReached() throws Exception {
        Phone.open(7);
        GameProgress.dailyClaimed = 0;
        // The first mission's count is set so that it is reached and the second's so that it is
        // not. Two FIREs on the first pay 200 gold once, FIRE on the second pays nothing, and
        // dailyClaimed ends at 1.
        GameProgress.dailyCounts[0] = 1;
        GameProgress.dailyCounts[1] = 0;
        GameProgress.gold = 0;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(200, GameProgress.gold);
        Phone.press(DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(200, GameProgress.gold);
        assertEquals(1, GameProgress.dailyClaimed);
    }

    @Test
    public void achievementGemsArePaidOnceAndOnlyWhenDone() throws Exception {
        Phone.open(8);
        GameProgress.achievementsClaimed = 0;
        // One win completes the first achievement, worth 20 gems. The repeated FIRE and the next,
        // unfinished row pay nothing more.
        GameProgress.matchesWon = 1;
        GameProgress.gems = 0;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(20, GameProgress.gems);
        Phone.press(DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(20, GameProgress.gems);
    }

    // ---- screen 9: options ----

    static int optionsTab(int t) {
        // Gives the y of tab t in the options tab column: the title line, 14 pixels, one small
        // line plus 12 per tab, and 4 pixels into the tab. For example, with medium 20 and small
        // 14, tab 2 is at 20 + 14 + 2 * 26 + 4 = 90.
        return GameCanvas.mediumLineHeight + 14 + t * (GameCanvas.smallLineHeight + 12) + 4;
    }

    @Test
    public void optionsChangeAndSurviveSaveAndLoad() throws Exception {
        GameProgress.frameRate = 2;
        GameProgress.soundOn = true;
        Phone.open(9);
        // Tab 0 holds the frame rate, which LEFT lowers from 2 to 1, and tab 4 holds the sound
        // switch that FIRE toggles.
        tap(10, optionsTab(0));
        Phone.press(LEFT);
        assertEquals(1, GameProgress.frameRate);
        tap(10, optionsTab(4));
        Phone.press(Phone.FIRE);
        assertFalse(GameProgress.soundOn);
        // On the display tab a tap below the last drawn row changes no option hidden there.
        GameProgress.accentMode = 2;
        tap(10, optionsTab(3));
        tap(70, GameCanvas.screenHeight - GameCanvas.smallLineHeight - 8);
        assertEquals(2, GameProgress.accentMode);
        // Both fields are changed in memory before loadGame, so the assertions see only the stored
        // values.
        GameProgress.frameRate = 0;
        GameProgress.soundOn = true;
        GameProgress.loadGame();
        assertEquals(1, GameProgress.frameRate);
        assertFalse(GameProgress.soundOn);
    }

    static void answerNameBox(String text, int type) throws InterruptedException {
        // The current displayable and its command list are read through the emulator's
        // DisplayAccess.
        final DisplayAccess da = MIDletBridge.getMIDletAccess(GameCanvas.midlet).getDisplayAccess();
        // The helper polls up to 2 s for the box and sets its text. It then fires each command of
        // the given type on the event thread and polls up to 2 s more for the game canvas to
        // return.
        for (int i = 0; i < 40 && !(da.getCurrent() instanceof TextBox); i++) Thread.sleep(50);
        final TextBox box = (TextBox) da.getCurrent();
        box.setString(text);
        Vector commands = da.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            final Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            // type is Command.OK or Command.BACK, so the same helper either confirms or cancels
            // the box.
            if (c.getCommandType() == type) {
                Phone.onUi(new Runnable() {
                    public void run() {
                        da.commandAction(c, box);
                    }
                });
            }
        }
        for (int i = 0; i < 40 && da.getCurrent() != GameCanvas.instance; i++) Thread.sleep(50);
    }

    @Test
    public void renameKeepsNewNameAndCancelOrBlankKeepsOld() throws Exception {
        GameProgress.playerName = "Nam";
        Phone.open(9);
        // FIRE on tab 5's first row opens the rename box.
        tap(10, optionsTab(5));
        Phone.press(Phone.FIRE);
        answerNameBox("Tester", Command.OK);
        assertSame(GameCanvas.instance, Display.getDisplay(GameCanvas.midlet).getCurrent());
        // The name is overwritten in memory before the reload, so "Tester" can only come back from
        // storage.
        GameProgress.playerName = "x";
        GameProgress.loadGame();
        assertEquals("Tester", GameProgress.playerName);

        // Cancelling with "Other" and confirming a blank name must both leave "Tester".
        Phone.press(Phone.FIRE);
        answerNameBox("Other", Command.BACK);
        Phone.press(Phone.FIRE);
        answerNameBox("   ", Command.OK);
        assertEquals("Tester", GameProgress.playerName);
    }

    @Test
    public void eraseDataAsksFirstThenResetsTheProfile() throws Exception {
        // Saving 12345 gold makes the stored profile differ from a new one.
        GameProgress.gold = 12345;
        GameProgress.saveGame();
        Phone.open(9);
        tap(10, optionsTab(5));
        // DOWN reaches the erase row. The right soft key declines and gold stays; asking again and
        // accepting with the left soft key resets gold to 3000, and the reload shows that was
        // stored.
        Phone.press(DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(RSOFT);
        assertEquals(12345, GameProgress.gold);
        Phone.press(Phone.FIRE);
        Phone.press(LSOFT);
        assertEquals(3000, GameProgress.gold);
        GameProgress.loadGame();
        assertEquals(3000, GameProgress.gold);
    }
}
