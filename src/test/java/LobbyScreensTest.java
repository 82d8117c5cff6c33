/*
 * Drives the leaderboard, mailbox, profile and help screens through the Lobby and Phone helpers,
 * pressing keys as the phone does and reading private screen state by reflection. The class setup
 * brings the program to the main menu once, and each test then opens its own screen with
 * Lobby.open. All four tests share the one running program's static state, so a match finished in
 * the leaderboard test raises the score that screen later lists. Expected values are read from
 * GameProgress before an action and compared after it, so changes left by earlier tests do not
 * upset them.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The leaderboard (15), the help (10), the mailbox (12) and the profile (13). */
public class LobbyScreensTest {
    @BeforeClass
    public static void start() throws Exception {
        // Screen 1 is the main screen that BACK from the leaderboard and the help is expected to
        // return to.
        Phone.toMainMenu();
    }

    @Test
    public void leaderboardPlacesThePlayerByTheirPoints() throws Exception {
        // a ranked MVP win scores (30 + 10) * 1.5 points
        int points = GameProgress.missionProgress[15];
        // missionProgress[15] holds the player's own leaderboard score. It is read before the
        // result screen applies the ranked MVP win, so the gain of exactly 60 can be checked.
        Lobby.finish(Lobby.record(1, true));
        assertEquals(points + 60, GameProgress.missionProgress[15]);

        // the simulated scores grow each minute: not across a minute's end
        while (System.currentTimeMillis() % 60000 > 57000) Thread.sleep(200);
        Lobby.open(15);
        Lobby.key('0'); // to the player's row
        // The test treats indices 0..99 as the simulated players and index 100 as the player,
        // which is why values[100] must equal the points just earned.
        int[] values = (int[]) Lobby.get(LeaderboardScreen.class, "todayScores");
        assertEquals(points + 60, values[100]);
        // ties rank the simulated player first
        int above = 0;
        // Because ties place the player below simulated rows, the count of simulated scores at or
        // above the player's score is the player's row. For example, if 7 such scores exist, the
        // cursor must be on row 7 and sorted[7] must be 100.
        for (int i = 0; i < 100; i++) if (values[i] >= values[100]) above++;
        assertEquals(above, Lobby.getInt(LeaderboardScreen.class, "selected"));
        assertEquals(100, ((int[]) Lobby.get(LeaderboardScreen.class, "sorted"))[above]);

        // BACK (-7) leaves the leaderboard for the main screen.
        Lobby.key(Lobby.BACK);
        assertEquals(1, GameCanvas.screenId);
    }

    @Test
    public void theFriendsTabListsThreeFriendsAndThePlayer() throws Exception {
        Lobby.open(15);
        // Key '3' switches to the friends tab, where the cursor runs over four rows.
        Lobby.key('3');
        for (int i = 0; i < 3; i++) Lobby.key(Lobby.DOWN);
        assertEquals(3, Lobby.getInt(LeaderboardScreen.class, "selected"));
        Lobby.key(Lobby.DOWN); // 4 rows: back to the first
        assertEquals(0, Lobby.getInt(LeaderboardScreen.class, "selected"));
        // UP moves the cursor before 0 is pressed, so the final check shows that 0 puts the cursor
        // at the top on this tab.
        Lobby.key(Lobby.UP);
        Lobby.key('0'); // no place of the player to go to here: the top
        assertEquals(0, Lobby.getInt(LeaderboardScreen.class, "selected"));
    }

    @Test
    public void theMailGiftIsPaidOnce() throws Exception {
        // The reset makes every mail start unclaimed, whatever earlier runs did. The test expects
        // 3 here once all three mails have been handled.
        GameProgress.mailClaimed = 0;
        Lobby.open(12);
        int gold = GameProgress.gold;
        Lobby.key(Lobby.FIRE); // "Chào mừng tân thủ!": 2.000 gold
        assertEquals(gold + 2000, GameProgress.gold);
        // A second FIRE on the same mail must only show the toast and leave gold unchanged.
        Lobby.key(Lobby.FIRE);
        assertEquals("Đã nhận rồi", Lobby.toast());
        assertEquals(gold + 2000, GameProgress.gold);
        int cards = GameProgress.goldCards, chests = GameProgress.chests;
        Lobby.key(Lobby.DOWN); // 1 double-gold card and 1 chest
        Lobby.key(Lobby.FIRE);
        assertEquals(cards + 1, GameProgress.goldCards);
        assertEquals(chests + 1, GameProgress.chests);
        Lobby.key(Lobby.DOWN); // a tip: nothing to claim
        Lobby.key(Lobby.FIRE);
        assertEquals(3, GameProgress.mailClaimed);
    }

    @Test
    public void theProfileRenamesThePlayer() throws Exception {
        Lobby.open(13);
        Lobby.key('1'); // "[1] Đổi tên"
        final Display display = Display.getDisplay(GameCanvas.midlet);
        // The rename box appears on the display asynchronously, so the test polls for up to 40 ×
        // 50 ms = 2 s before casting it.
        for (int i = 0; i < 40 && !(display.getCurrent() instanceof TextBox); i++) Thread.sleep(50);
        final TextBox box = (TextBox) display.getCurrent();
        // The OK command is taken from Dialog by reflection, and commandAction runs on the event
        // thread with a padded name. The assertion then expects the surrounding spaces trimmed.
        final Command ok = (Command) Lobby.get(Dialog.class, "okCommand");
        Phone.onUi(() -> {
            box.setString(" Kiện Tướng ");
            new Dialog().commandAction(ok, box);
        });
        assertEquals("Kiện Tướng", GameProgress.playerName);
        for (int i = 0; i < 40 && display.getCurrent() != GameCanvas.instance; i++) Thread.sleep(50);
        assertSame(GameCanvas.instance, display.getCurrent());
        // Reloading from storage shows the new name was saved, not only set in memory.
        GameProgress.loadGame();
        assertEquals("Kiện Tướng", GameProgress.playerName);
    }

    @Test
    public void theHelpScrollsLineByLine() throws Exception {
        Lobby.open(10);
        Lobby.key(Lobby.DOWN);
        Lobby.key(Lobby.DOWN);
        // Dialog.selectedIndex follows the help's scroll line: two DOWN presses reach 2, and one
        // UP goes back to 1.
        assertEquals(2, Lobby.getInt(Dialog.class, "selectedIndex"));
        Lobby.key(Lobby.UP);
        assertEquals(1, Lobby.getInt(Dialog.class, "selectedIndex"));
        Lobby.key(Lobby.BACK);
        assertEquals(1, GameCanvas.screenId);
    }
}
