import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The event screen 11: the 7-day login and the event rewards of the "Đặc sắc" tab (EventScreen),
 * the daily sign-in, missions and shop of the "Hằng ngày" and "Cửa hàng" tabs (DailyCheckIn).
 */
public class EventsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.toMainMenu();
    }

    /** Opens screen 11 on tab t with its first row selected (each 3 key moves one tab on and selects row 0). */
    private static void openTab(int t) throws InterruptedException {
        Lobby.open(11);
        int i = 0;
        // Each press moves one tab and also selects row 0. At most three presses reach any of tabs
        // 0..2.
        do {
            Lobby.key('3');
        } while (EventScreen.tabIndex != t && ++i < 3);
    }

    /** Selects row r of the "Đặc sắc" tab with the down key. */
    private static void row(int r) throws InterruptedException {
        // Pressing stops at the wanted row, with at most 6 presses.
        for (int i = 0; i < 6 && Lobby.getInt(EventScreen.class, "selectedIndex") != r; i++) Lobby.key(Lobby.DOWN);
    }

    @Test
    public void dailyCheckInPaysOncePerDay() throws Exception {
        // a new day
        GameProgress.missionDay = 0;
        GameProgress.signInDay = 0;
        openTab(1);
        int gold = GameProgress.gold;
        Lobby.key(Lobby.FIRE);
        assertEquals(gold + 300, GameProgress.gold);
        Lobby.key(Lobby.FIRE); // OK on "Nhận 300 vàng!"
        Lobby.key(Lobby.FIRE);
        assertEquals("Đã nhận rồi", Lobby.toast());
        assertEquals(gold + 300, GameProgress.gold);

        // the 7-day login: day 1 of the week pays 200 gold, once a day
        GameProgress.signInCount = 0;
        openTab(0);
        row(0);
        Lobby.key(Lobby.FIRE);
        // 300 from the check-in plus 200 from day 1 of the login.
        assertEquals(gold + 500, GameProgress.gold);
        assertEquals(1, GameProgress.signInCount);
        Lobby.key(Lobby.FIRE);
        assertEquals("Hôm nay đã nhận, quay lại ngày mai!", Lobby.toast());
        assertEquals(gold + 500, GameProgress.gold);
    }

    @Test
    public void theSeventhLoginPaysGemsAndAChest() throws Exception {
        GameProgress.signInDay = 0;
        // Six days are done, so this claim is the seventh.
        GameProgress.signInCount = 6;
        int gold = GameProgress.gold, gems = GameProgress.gems, chests = GameProgress.chests;
        openTab(0);
        row(0);
        Lobby.key(Lobby.FIRE);
        assertEquals(gems + 50, GameProgress.gems);
        assertEquals(chests + 1, GameProgress.chests);
        // The seventh day pays no gold.
        assertEquals(gold, GameProgress.gold);
        assertEquals(GameProgress.currentDay(), GameProgress.signInDay);
    }

    @Test
    public void eventRewardIsPaidOnceItsGoalIsMet() throws Exception {
        // "Thắng 3 trận": a skin of grade S or S+ of a chosen owned hero
        openTab(0);
        row(3);
        // Earlier tests may already have met the goal. The refusal is checked only while it is
        // unmet.
        if (GameProgress.eventWins < 3) {
            Lobby.key(Lobby.FIRE);
            assertTrue(Lobby.toast().startsWith("Chưa đủ điều kiện"));
        }
        while (GameProgress.eventWins < 3) Lobby.finish(Lobby.record(0, true));
        openTab(0);
        row(3);
        int skins = skinCount();
        Lobby.key(Lobby.FIRE); // the pick popup
        Lobby.key(Lobby.FIRE); // "Nhận trang phục ...?"
        assertNotNull(GameCanvas.dialogMessage);
        Lobby.key(Lobby.LEFT_SOFT); // yes
        assertEquals(skins + 1, skinCount());
        // Bit 4 marks this event as claimed. The lucky box below uses bit 8.
        assertTrue((GameProgress.claimedEvents & 4) != 0);
        Lobby.key(Lobby.FIRE); // OK
        Lobby.key(Lobby.FIRE);
        assertEquals("Đã nhận quà sự kiện này", Lobby.toast());
        assertEquals(skins + 1, skinCount());
    }

    @Test
    public void theLuckyBoxOpensAfterFiveMatches() throws Exception {
        openTab(0);
        row(4);
        if (GameProgress.eventMatches < 5) {
            Lobby.key(Lobby.FIRE);
            assertTrue(Lobby.toast().startsWith("Chưa đủ điều kiện"));
        }
        while (GameProgress.eventMatches < 5) Lobby.finish(Lobby.record(0, false));
        openTab(0);
        row(4);
        long heroes = GameProgress.unlockFlags;
        int skins = skinCount();
        Lobby.key(Lobby.FIRE); // "Mở Hộp May Mắn?"
        Lobby.key(Lobby.LEFT_SOFT); // yes: a hero not owned yet and one of its skins
        // Exactly one hero bit is new.
        assertEquals(1, Long.bitCount(GameProgress.unlockFlags & ~heroes));
        assertEquals(skins + 1, skinCount());
        assertTrue((GameProgress.claimedEvents & 8) != 0);
    }

    @Test
    public void practiceMatchesDoNotCountAndSurrendersScoreNoPoints() throws Exception {
        int played = GameProgress.eventMatches, won = GameProgress.eventWins, daily = GameProgress.missionProgress[0];
        EntityPool practice = Lobby.record(0, true);
        practice.practice = true;
        Lobby.finish(practice);
        assertEquals(played, GameProgress.eventMatches);
        assertEquals(won, GameProgress.eventWins);
        assertEquals(daily, GameProgress.missionProgress[0]);

        // missionProgress[15] holds the points. A surrender still counts as a day's match but adds
        // none.
        int points = GameProgress.missionProgress[15];
        EntityPool surrender = Lobby.record(0, false);
        surrender.surrendered = true;
        Lobby.finish(surrender);
        assertEquals(daily + 1, GameProgress.missionProgress[0]);
        assertEquals(points, GameProgress.missionProgress[15]);
    }

    @Test
    public void missionRewardsArePaidOnceTheirGoalsAreMet() throws Exception {
        // A won match first, so at least one mission can be claimed.
        Lobby.finish(Lobby.record(0, true));
        openTab(1);
        int claimable = DailyCheckIn.countClaimable();
        assertTrue(claimable > 0);
        int claimed = Integer.bitCount(GameProgress.claimedMissions);
        boolean refused = false;
        // Each of 30 rows gets one FIRE, so every claimable mission is claimed once.
        for (int slot = 0; slot < 30; slot++) {
            int mask = GameProgress.claimedMissions;
            Lobby.key(Lobby.FIRE);
            if (GameCanvas.dialogMessage != null) Lobby.key(Lobby.FIRE); // OK on "Nhận ...!"
            else if (Lobby.toast() != null && Lobby.toast().startsWith("Chưa đủ:")) {
                refused = true;
                assertEquals(mask, GameProgress.claimedMissions);
            }
            Lobby.key(Lobby.DOWN);
        }
        assertEquals(claimed + claimable, Integer.bitCount(GameProgress.claimedMissions));
        assertEquals(0, DailyCheckIn.countClaimable());
        // some of the day's 29 missions need more than one 5v5 match
        assertTrue(refused);
    }

    @Test
    public void goldMissionsCountTheMatchGoldInHundreds() throws Exception {
        int before = GameProgress.missionProgress[10];
        EntityPool r = Lobby.record(0, true);
        r.myGoldEarned = 2999;
        Lobby.finish(r);
        // 2999 gold counts as 29: the remainder under 100 is dropped.
        assertEquals(before + 29, GameProgress.missionProgress[10]);
    }

    @Test
    public void shopPackagesSellOncePerDayAndARefusedBuyCostsNothing() throws Exception {
        GameProgress.missionDay = 0; // a new day
        openTab(2);
        // From row 0, up wraps to the last package.
        Lobby.key(Lobby.UP); // the last package: 2.000 gold for 30 gems
        GameProgress.gems = 100;
        int gold = GameProgress.gold;
        Lobby.key(Lobby.FIRE);
        // 100 - 30 = 70 gems.
        assertEquals(70, GameProgress.gems);
        assertEquals(gold + 2000, GameProgress.gold);
        Lobby.key(Lobby.FIRE); // OK
        Lobby.key(Lobby.FIRE);
        assertEquals("Hôm nay đã mua rồi", Lobby.toast());
        assertEquals(70, GameProgress.gems);

        Lobby.key(Lobby.UP); // 3 double-gold cards for 40 gems
        // 10 gems is short of the 40 asked.
        GameProgress.gems = 10;
        int cards = GameProgress.goldCards;
        Lobby.key(Lobby.FIRE);
        assertEquals("Không đủ ngọc", Lobby.toast());
        assertEquals(10, GameProgress.gems);
        assertEquals(cards, GameProgress.goldCards);
    }

    private static int skinCount() {
        int n = 0;
        // Only the low 8 bits of each hero's mask are counted as skins.
        for (int h = 0; h < 50; h++) n += Integer.bitCount(GameProgress.ownedSkins[h] & 0xff);
        return n;
    }
}
