import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The tournament screen 16: register a team, draw the groups, play the rounds, the final and its prize. */
public class TournamentTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the class. The tests share the MIDlet and the Tournament statics, so each
        // test resets the stage itself.
        Phone.toMainMenu();
    }

    /** A new season: registers the team on its tab and draws the 15 teams into 3 groups. */
    private static void newDraw() throws InterruptedException {
        // Stage 0 makes screen 16 open on registration, whatever an earlier test left.
        Tournament.stage = 0;
        Lobby.open(16);
        Lobby.key(Lobby.FIRE); // "Lập đội": the team tab
        Lobby.key(Lobby.UP); // its last row, "Tham gia giải với đội này"
        Lobby.key(Lobby.FIRE);
        assertEquals(1, Tournament.stage);
        Lobby.key(Lobby.FIRE); // "Tạo giải"
        assertEquals(2, Tournament.stage);
        Lobby.key(Lobby.FIRE); // back from the group table to the overview
    }

    /** Presses "Lượt tiếp" through the player's byes, then "Thi đấu": the match search starts. */
    private static int startMatch() throws InterruptedException {
        // Byes: up to 4 FIRE presses advance rounds until the player has an opponent. The opponent
        // is never 0, since index 0 is the player's team in the group arrays.
        for (int i = 0; i < 4 && Tournament.findPlayerOpponent() < 0; i++) Lobby.key(Lobby.FIRE);
        int opponent = Tournament.findPlayerOpponent();
        assertTrue(opponent > 0);
        Lobby.key(Lobby.FIRE);
        assertTrue(Dialog.searching);
        // Tournament matches run as game mode 9.
        assertEquals(9, MatchDraft.gameMode);
        return opponent;
    }

    /** Plays the started match: its draft, then the match until the base falls to the player's team. */
    private static void winMatch() throws InterruptedException {
        // With the game thread stopped, only the loop below advances frameTime and the phases. The
        // finally block restarts it even when an assert fails.
        Phone.stopLoop();
        try {
            for (int i = 0; i < 1000 && GameCanvas.screenId != 25; i++) {
                Phone.onUi(() -> {
                    int s = GameCanvas.screenId;
                    // Each pass is one 250 ms step of a synthetic clock.
                    GameCanvas.frameTime += 250;
                    if (s < 20) {
                        Dialog.updateSearch();
                    } else {
                        if (s == 21 || s == 22) MatchDraft.handleKey(6, -1);
                        MatchDraft.updatePhase();
                    }
                });
            }
            assertEquals(25, GameCanvas.screenId);
            Phone.onUi(() -> {
                // Setting winningTeam ends the match for the player's team. Forty ticks allow 10 s
                // of synthetic clock to reach screen 26.
                CameraManager.winningTeam = CameraManager.localPlayer.team;
                for (int i = 0; i < 40 && GameCanvas.screenId == 25; i++) {
                    GameCanvas.frameTime += 250;
                    CameraManager.tickFrame();
                }
            });
            assertEquals(26, GameCanvas.screenId);
        } finally {
            Phone.startLoop();
        }
        // Keys within 120 ms of a screen change are ignored.
        Thread.sleep(150);
        Phone.paint();
        assertNull(GameCanvas.errorMessage);
    }

    /** Starts the round's match, leaves its search and ends it with the record r. */
    private static void playRecord(EntityPool r) throws InterruptedException {
        startMatch();
        // The round then ends with r instead of a played match.
        Lobby.key(Lobby.BACK); // cancels the search
        Lobby.finish(r);
    }

    private static int[] ints(String name) {
        return (int[]) Lobby.get(Tournament.class, name);
    }

    @Test
    public void tournamentAdvancesAfterAWonMatch() throws Exception {
        newDraw();
        startMatch();
        int round = Lobby.getInt(Tournament.class, "round");
        winMatch();
        assertTrue(CameraManager.lastRecord.won);
        assertEquals(round + 1, Lobby.getInt(Tournament.class, "round"));
        assertEquals(1, ints("groupWins")[0]);
        assertTrue(ints("groupPoints")[0] >= 2);
        assertTrue(Tournament.lastMatchMessage.startsWith("Thắng "));
        // the result screen leads back to the tournament
        Lobby.key(Lobby.BACK);
        Lobby.key(Lobby.BACK);
        assertEquals(16, GameCanvas.screenId);
    }

    @Test
    public void matchPointsFollowTheRules() throws Exception {
        newDraw();
        // a win before 10 minutes with every enemy tower down: 2 + 1 + 1
        EntityPool r = Lobby.record(9, true);
        r.durationMs = 9 * 60000L;
        r.enemyTowersDown[0] = true;
        playRecord(r);
        assertEquals(4, ints("groupPoints")[0]);
        // a loss with every enemy tower down: 1 for the player, 2 for the winner
        Lobby.open(16);
        int opponent = startMatch();
        Lobby.key(Lobby.BACK);
        // The opponent's points are read before the loss, so the winner's +2 can be measured. The
        // player goes from 4 to 5.
        int before = ints("groupPoints")[opponent];
        r = Lobby.record(9, false);
        r.enemyTowersDown[0] = true;
        Lobby.finish(r);
        assertEquals(5, ints("groupPoints")[0]);
        assertEquals(before + 2, ints("groupPoints")[opponent]);
        // a surrender scores nothing, towers or not
        Lobby.open(16);
        r = Lobby.record(9, false);
        r.surrendered = true;
        r.enemyTowersDown[0] = true;
        playRecord(r);
        // Still 5, because a surrender adds nothing. The loss and the surrender make two group
        // losses.
        assertEquals(5, ints("groupPoints")[0]);
        assertEquals(2, ints("groupLosses")[0]);
    }

    @Test
    public void theChampionIsPaidOnceAndANewSeasonFollows() throws Exception {
        newDraw();
        int season = Lobby.getInt(Tournament.class, "season");
        int matches = 0;
        for (int i = 0; i < 20 && Tournament.stage != 4; i++) {
            Lobby.open(16);
            if (Tournament.findPlayerOpponent() < 0 && Tournament.stage == 3) fail("the group winner is a finalist");
            EntityPool r = Lobby.record(9, true);
            r.durationMs = 9 * 60000L;
            r.enemyTowersDown[0] = true;
            playRecord(r);
            matches++;
            if (matches == 4) {
                // 4 group matches and a bye, then the 6 finalists: 2 of each group
                if (Tournament.stage == 2) {
                    Lobby.open(16);
                    Lobby.key(Lobby.FIRE); // the last round is the player's bye
                }
                assertEquals(3, Tournament.stage);
                int[] finalists = ints("knockoutTeams");
                // The six finalists must be six different teams.
                for (int a = 0; a < 6; a++) for (int b = a + 1; b < 6; b++) assertTrue(finalists[a] != finalists[b]);
            }
        }
        // 4 group and 5 final matches, all won with 4 points: first place
        assertEquals(9, matches);
        assertEquals(1, Lobby.getInt(Tournament.class, "finalRank"));
        assertEquals("Kết thúc giải! Đội bạn hạng 1: +100.000 vàng, +100.000 ngọc.", GameCanvas.dialogMessage);
        int gold = GameProgress.gold;
        Lobby.open(16);
        Lobby.key(Lobby.FIRE); // "Giải mới"
        assertEquals(0, Tournament.stage);
        assertEquals(season + 1, Lobby.getInt(Tournament.class, "season"));
        // Gold is unchanged: opening the new season does not pay the prize again.
        assertEquals(gold, GameProgress.gold);
    }

    @Test
    public void theDrawIsSavedAndTheFormatLockedWithIt() throws Exception {
        Tournament.stage = 0;
        Lobby.open(16);
        int format = Lobby.getInt(Tournament.class, "format");
        // Before the draw, '7' steps the format modulo 3.
        Lobby.key('7'); // the format changes before the draw
        assertEquals((format + 1) % 3, Lobby.getInt(Tournament.class, "format"));
        newDraw();
        format = Lobby.getInt(Tournament.class, "format");
        Lobby.key('7');
        // After the draw, the same key leaves the format as it was.
        assertEquals(format, Lobby.getInt(Tournament.class, "format"));

        // Cloned, because the array is overwritten below. The copy keeps the saved values.
        int[] slots = ints("slots").clone();
        GameProgress.saveGame();
        // Stage and a slot are spoiled after the save, so the asserts pass only if loadGame
        // restores both from the record.
        Tournament.stage = 0;
        ints("slots")[0] = -1;
        GameProgress.loadGame();
        assertEquals(2, Tournament.stage);
        assertArrayEquals(slots, ints("slots"));
    }
}
