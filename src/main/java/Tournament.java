/*
 * Runs a season-long tournament of 15 teams: a draw puts the teams into three groups, each group
 * plays a single round robin, the top two of each group go to a six-team final round robin, and
 * the final ranking pays out gold and gems. The player's team is always team 0. Its matches are
 * played on a separate fight screen and reported back through onMatchFinished, while every other
 * match is simulated by simulateMatch from team strength and a seeded generator. The int stage
 * moves from locked to setup, group, knockout and done: activate and the team menu drive the
 * transitions, and advanceRound ends each round. All state is static and shared by the painter,
 * the key and pointer handlers, and saveState/loadState, which must read fields in exactly the
 * order they were written.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Purely static: every field below is shared tournament state that lives for the whole game
 * session and is persisted through saveState/loadState.
 */
final class Tournament {
    // --- Dữ liệu giải đấu ---
    private static String[] teamNames = {"Hắc Long", "Bạch Hổ", "Thiên Lôi", "Hỏa Long", "Hắc Báo", "Phá Quân", "Lôi Đình", "Huyết Ảnh", "Cuồng Phong", "Băng Hỏa", "Vô Ảnh", "Vô Song", "Thiên Mệnh", "Bất Khuất", "Diệt Thần", "Long Hồn", "Thần Sấm", "Huyết Long", "Thiên Kiếm", "Đại Bàng Đen", "Sói Cô Độc", "Quỷ Vương", "Hắc Dạ", "Long Kỵ Sĩ", "Thần Tốc", "Bão Táp", "Lưỡi Kiếm Đen", "Bá Vương", "Phượng Hoàng", "Kỳ Lân"};
    /**
     * Prize per final rank, indexed by finalRank - 1, so ranks 5 and 6 both pay the last two equal
     * entries. The same amount is added to both gold and gems.
     */
    private static int[] prizes = {100000, 50000, 10000, 5000, 1000, 1000};
    /**
     * Three groups of five make the 15 teams, and five rounds suit both stages: a five-team group
     * with one bye each round, and a six-team final round robin where each finalist plays five
     * times.
     */
    private static final int GROUP_SIZE = 5, GROUP_COUNT = 3, KNOCKOUT_SIZE = 6, ROUNDS = 5;
    private static final int STAGE_LOCKED = 0, STAGE_SETUP = 1, STAGE_GROUP = 2, STAGE_KNOCKOUT = 3, STAGE_DONE = 4;
    /**
     * Valid values run from STAGE_LOCKED to STAGE_DONE; loadState resets anything outside that
     * range to STAGE_LOCKED. Stages are compared with < and <=, so their numeric order matters.
     */
    static int stage = STAGE_LOCKED;
    /**
     * seed is fixed when groups are drawn; advanceRound and the opponent roster draw in activate
     * derive rngState from it, so simulated results depend on seed, round and stage rather than on
     * the time the round is played.
     */
    private static int season = 1, round, seed;
    /**
     * teamNameIndex, strength and teamIcon are indexed by team id (0 is the player). slots is
     * indexed by draw position: group g owns positions g*5 to g*5+4, and slots[pos] is the team id
     * placed there.
     */
    private static int[] teamNameIndex = new int[15], strength = new int[15], teamIcon = new int[15], slots = new int[15];
    /**
     * Group-stage totals, indexed by team id rather than by draw position.
     */
    private static int[] groupPoints = new int[15], groupWins = new int[15], groupLosses = new int[15];
    /**
     * Indexed by finalist position 0..5, filled in group order A1, A2, B1, B2, C1, C2.
     * knockoutTeams holds team ids and is -1 before qualification, so no entry equals the player's
     * id 0 until the groups finish.
     */
    private static int[] knockoutTeams = new int[KNOCKOUT_SIZE], knockoutPoints = new int[KNOCKOUT_SIZE], knockoutWins = new int[KNOCKOUT_SIZE], knockoutLosses = new int[KNOCKOUT_SIZE];
    /**
     * Set once the final prize is paid, so a season ending a second time cannot pay twice. It is
     * cleared only when a new draw is made.
     */
    private static boolean prizeAwarded;
    /**
     * 1-based final position of team 0, or 0 when the player's team is not among the finalists.
     */
    private static int finalRank;
    // --- Thể thức giải & đội của người chơi ---
    private static final int FORMAT_COUNT = 3;
    /**
     * 0 = 1v1, 1 = 3v3, 2 = 5v5. It selects the match setup in activate and the number of member
     * rows in menuRowCount. It can only be changed while stage <= STAGE_SETUP.
     */
    private static int format = 2;
    private static String[] formatNames = {"Chơi đơn 1v1", "Đội 3 (3v3)", "Đội 5 (5v5)"};
    // --- News feed ---
    private static String[] newsLog = new String[12];
    /**
     * Number of valid entries in newsLog, oldest first; addNews keeps it at most newsLog.length.
     */
    private static int newsCount;
    // --- Player team identity ---
    static String playerTeamName;        // tên đội (persisted)
    /**
     * -1 means unset; pickPlayerMembers and the draw fall back to GameProgress.mainHero.
     */
    private static int playerIcon = -1;        // 0..49 player-team icon
    /**
     * Indices into GameData.playerNicknames for the up to four support members; -1 marks an empty
     * choice that pickPlayerMembers fills.
     */
    private static int[] memberIndices = {-1, -1, -1, -1};        // support members
    /**
     * Shared generator state for nextRandom. Each caller reseeds it first, either from the clock
     * for cosmetic picks or from seed for reproducible tournament results.
     */
    private static int rngState;
    private static int lastPointsDelta;        // points gained in the last played match
    static String lastMatchMessage;
    /**
     * Team id of the opponent whose match is being played on the fight screen; onMatchFinished
     * ignores results while it is -1 and resets it after recording.
     */
    private static int pendingMatch = -1;        // opponent slot for in-game match
    /**
     * 0 overview, 1 to 3 groups A to C, 4 finals, 5 rules, 6 player team; these indices match
     * tabTitles.
     */
    private static int selectedTab;
    private static Image tourImage;
    private static String[] tabTitles = {"Tổng quan", "Bảng A", "Bảng B", "Bảng C", "Chung kết", "Thể thức", "Đội bạn"};
    /**
     * rulesScroll is a first visible line index; keyPressed and pointerPressed only keep it at or
     * above 0, and paintRules clamps the upper end once the wrapped line count is known.
     */
    private static int teamMenuCursor, rulesScroll;
    /**
     * Hit-test geometry written by the painters and read by pointerPressed, so taps are matched
     * against the most recently painted layout. A width of 0 marks a button that is not currently
     * shown.
     */
    private static int formatButtonX, formatButtonY, formatButtonWidth, formatButtonHeight, actionButtonX, buttonsY, buttonWidth, buttonHeight, viewButtonX, viewButtonWidth, tabWidth, tabHeight, tabsTop, teamMenuTop, teamMenuRowHeight;
    /**
     * Highlight colours for the top three rows of the finals table.
     */
    private static int[] rankColors = {0xFFD040, 0xD0D8E8, 0xE08A40};

    /**
     * Team 0 always shows the player's chosen name; any other id is labelled from the shared name
     * list through teamNameIndex.
     */
    private static String teamName(int slot) {
        if (slot == 0) return currentPlayerTeamName();
        return "Đội " + teamNames[teamNameIndex[slot]];
    }

    /**
     * Uses the custom team name when one is set and non-empty; otherwise it builds a default from
     * the player's profile name.
     */
    private static String currentPlayerTeamName() {
        if (playerTeamName != null && playerTeamName.length() > 0) return playerTeamName;
        return "Đội " + GameProgress.playerName;
    }

    /** Sets a default icon and replaces missing, invalid or duplicate support members with random unique ones. */
    private static void pickPlayerMembers() {
        // Sets the icon only when none has been chosen.
        if (playerIcon < 0) playerIcon = GameProgress.mainHero;
        // Seeds from the low 16 bits of the clock because these picks are cosmetic and need not be
        // reproducible.
        rngState = (int) (System.currentTimeMillis() & 0xffff);
        for (int slot = 0; slot < 4; slot++) {
            // A member is redrawn when its index is unset, past the nickname list, or already used
            // by another slot; valid distinct choices are kept.
            if (memberIndices[slot] < 0 || memberIndices[slot] >= GameData.playerNicknames.length || isMemberUsed(memberIndices[slot], slot)) {
                int pick;
                // Repeats until the pick differs from the other three slots. This needs at least
                // four nicknames to end.
                do {
                    pick = nextRandom(GameData.playerNicknames.length);
                } while (isMemberUsed(pick, slot));
                memberIndices[slot] = pick;
            }
        }
    }

    /**
     * Returns true when value sits in any slot other than skip, so the caller's own current entry
     * does not count as a duplicate.
     */
    private static boolean isMemberUsed(int value, int skip) {
        for (int i = 0; i < 4; i++) {
            if (i != skip && memberIndices[i] == value) return true;
        }
        return false;
    }

    /**
     * Fixed binary layout: header, 15 team records, six finalist records, news, then format and
     * the player team. loadState reads the same order and gates the last fields on version. Bytes
     * suit values such as team ids, strengths and icons, which stay below 128; point totals are
     * written as shorts.
     */
    static void saveState(DataOutputStream out) throws IOException {
        out.writeByte(stage);
        out.writeShort(season);
        out.writeByte(round);
        out.writeInt(seed);
        out.writeBoolean(prizeAwarded);
        out.writeByte(finalRank);
        for (int i = 0; i < 15; i++) {
            out.writeByte(teamNameIndex[i]);
            out.writeByte(strength[i]);
            out.writeByte(teamIcon[i]);
            out.writeByte(slots[i]);
            out.writeShort(groupPoints[i]);
            out.writeByte(groupWins[i]);
            out.writeByte(groupLosses[i]);
        }
        for (int i = 0; i < KNOCKOUT_SIZE; i++) {
            // A -1 team id is written as byte 0xFF and comes back as -1, because readByte is
            // signed.
            out.writeByte(knockoutTeams[i]);
            out.writeShort(knockoutPoints[i]);
            out.writeByte(knockoutWins[i]);
            out.writeByte(knockoutLosses[i]);
        }
        // Only the valid news entries are written, each as a modified-UTF-8 string.
        out.writeByte(newsCount);
        for (int i = 0; i < newsCount; i++) out.writeUTF(newsLog[i]);
        out.writeByte(format);
        // writeUTF cannot take null, so an unset team name is stored as an empty string;
        // currentPlayerTeamName treats an empty name like an unset one.
        out.writeUTF(playerTeamName == null ? "" : playerTeamName);
        out.writeShort(playerIcon);
        for (int i = 0; i < 4; i++) out.writeShort(memberIndices[i]);
    }

    /**
     * version is the save-format number: saves older than 18 have no format byte and get the 5v5
     * default, and saves older than 19 leave the player team name, icon and members as they are in
     * memory. The checks at the end bound values that are later used as array indices or substring
     * lengths.
     */
    static void loadState(DataInputStream in, int version) throws IOException {
        stage = in.readByte();
        season = in.readShort();
        round = in.readByte();
        seed = in.readInt();
        prizeAwarded = in.readBoolean();
        finalRank = in.readByte();
        for (int i = 0; i < 15; i++) {
            teamNameIndex[i] = in.readByte();
            strength[i] = in.readByte();
            teamIcon[i] = in.readByte();
            slots[i] = in.readByte();
            groupPoints[i] = in.readShort();
            groupWins[i] = in.readByte();
            groupLosses[i] = in.readByte();
        }
        for (int i = 0; i < KNOCKOUT_SIZE; i++) {
            knockoutTeams[i] = in.readByte();
            knockoutPoints[i] = in.readShort();
            knockoutWins[i] = in.readByte();
            knockoutLosses[i] = in.readByte();
        }
        newsCount = in.readByte();
        // Entries are read in place, oldest first, matching the order saveState wrote.
        for (int i = 0; i < newsCount; i++) newsLog[i] = in.readUTF();
        format = version >= 18 ? in.readByte() : 2;
        if (format < 0 || format > 2) format = 2;
        if (version >= 19) {
            playerTeamName = in.readUTF();
            playerIcon = in.readShort();
            for (int i = 0; i < 4; i++) memberIndices[i] = in.readShort();
        }
        // An out-of-range icon becomes unset rather than clamped, so the main hero is used again
        // later.
        if (playerIcon >= 50) playerIcon = -1;
        for (int i = 0; i < 4; i++)
            if (memberIndices[i] >= GameData.playerNicknames.length) memberIndices[i] = -1;
        if (stage < STAGE_LOCKED || stage > STAGE_DONE) stage = STAGE_LOCKED;
        for (int i = 0; i < 15; i++) {
            if (teamNameIndex[i] < 0 || teamNameIndex[i] >= teamNames.length) teamNameIndex[i] = 0;
            if (teamIcon[i] < 0 || teamIcon[i] >= 50) teamIcon[i] = 0;
            // Strength must stay 0..3, because paintGroupTable draws strength+1 stars and
            // simulateMatch scales win chance by it; bad values fall back to 1.
            if (strength[i] < 0 || strength[i] > 3) strength[i] = 1;
        }
    }

    /**
     * Linear congruential step with the widely used 1103515245/12345 constants. The result is bits
     * 16..30 of the state, 0..32767, reduced modulo bound. A bound of 0 or less is treated as 1,
     * so it returns 0. Example: bound 100 gives 0..99, slightly biased toward low values because
     * 32768 is not a multiple of 100.
     */
    private static int nextRandom(int bound) {
        rngState = rngState * 1103515245 + 12345;
        return ((rngState >>> 16) & 0x7fff) % Math.max(1, bound);
    }

    /**
     * Keeps the newest 12 entries. When full, it shifts everything left by one, dropping the
     * oldest, and writes the new text at the end. Example: with 12 entries, index 0 is lost, the
     * others move down, and the new item lands at index 11.
     */
    private static void addNews(String text) {
        if (newsCount == newsLog.length) {
            System.arraycopy(newsLog, 1, newsLog, 0, newsLog.length - 1);
            newsCount--;
        }
        newsLog[newsCount++] = text;
    }

    // ---- Bracket pairing ----

    private static int[] matchPair(int s, int k) {
        // Circle-method round-robin schedule over six positions: position 0 stays fixed and
        // positions 1..5 rotate by s. Round s has pairs (p[0],p[5]), (p[1],p[4]), (p[2],p[3]).
        // Example: s=0 gives 0-5, 1-4, 2-3; s=1 rotates to [0,2,3,4,5,1], giving 0-1, 2-5, 3-4.
        // Across s=0..4 every pair of positions meets exactly once. In groups, position 5 has no
        // team and marks a bye.
        final int[] pairs = new int[6];
        pairs[0] = 0;
        for (int i = 1; i < 6; i++) pairs[i] = 1 + ((i - 1 + s) % 5);
        return new int[]{pairs[k], pairs[5 - k]};
    }

    private static int playerGroup() {
        for (int i = 0; i < 15; i++) {
            // Finds the draw position holding team 0 and converts it to a group number 0..2; 0 is
            // returned if the player has not been placed.
            if (slots[i] == 0) return i / GROUP_SIZE;
        }
        return 0;
    }

    /** Slot of the player's opponent in the current round, or -1 if bye/eliminated/off-tournament. */
    static int findPlayerOpponent() {
        // In the group stage the pairing positions are offsets inside the player's group; a pair
        // involving position 5 is that round's bye.
        if (stage == STAGE_GROUP) {
            int group = playerGroup();
            for (int k = 0; k < 3; k++) {
                int[] pair = matchPair(round, k);
                if (pair[0] == GROUP_SIZE || pair[1] == GROUP_SIZE) continue;
                int a = slots[group * GROUP_SIZE + pair[0]];
                int b = slots[group * GROUP_SIZE + pair[1]];
                // a and b are team ids taken through the slots permutation; the first pairing
                // containing team 0 gives its opponent.
                if (a == 0) return b;
                if (b == 0) return a;
            }
            // No pairing contained team 0, so the player has the bye this round.
            return -1;
        }
        if (stage == STAGE_KNOCKOUT) {
            // In the final all six positions are filled, so there is no bye. An eliminated player
            // never appears and this falls through to -1.
            for (int k = 0; k < 3; k++) {
                int[] pair = matchPair(round, k);
                int a = knockoutTeams[pair[0]];
                int b = knockoutTeams[pair[1]];
                if (a == 0) return b;
                if (b == 0) return a;
            }
        }
        return -1;
    }

    // ---- Match simulation ----

    private static void recordResult(int winnerSlot, int loserSlot, int winnerPoints, int loserPoints) {
        // Points and wins go to the winner, the loser's optional consolation points and the loss
        // to the loser. In the group stage the arrays are indexed by team id; otherwise team ids
        // are mapped to finalist positions first.
        if (stage == STAGE_GROUP) {
            groupPoints[winnerSlot] += winnerPoints;
            groupPoints[loserSlot] += loserPoints;
            groupWins[winnerSlot]++;
            groupLosses[loserSlot]++;
        } else {
            int winnerIndex = knockoutIndexOf(winnerSlot);
            int loserIndex = knockoutIndexOf(loserSlot);
            knockoutPoints[winnerIndex] += winnerPoints;
            knockoutPoints[loserIndex] += loserPoints;
            knockoutWins[winnerIndex]++;
            knockoutLosses[loserIndex]++;
        }
    }

    /**
     * Maps a team id to its finalist position. Callers pass finalists only: paired teams,
     * knockoutStandings entries and the pending opponent. An absent id falls back to position 0.
     */
    private static int knockoutIndexOf(int slot) {
        for (int i = 0; i < KNOCKOUT_SIZE; i++) if (knockoutTeams[i] == slot) return i;
        return 0;
    }

    private static void simulateMatch(int slotA, int slotB) {
        // Percent chance that A wins: 50, plus 12 per strength point of difference, plus a swing
        // of -10..+10. Example: strength 3 against 0 gives 50 + 36 + (-10..10) = 76..96. The value
        // can go past 0 or 100; the next comparison then makes the outcome certain.
        int aChance = 50 + (strength[slotA] - strength[slotB]) * 12 + nextRandom(21) - 10;
        boolean aWins = nextRandom(100) < aChance;
        int winner = aWins ? slotA : slotB;
        int loser = aWins ? slotB : slotA;
        // Winner earns 2 points, plus 1 with 55% chance and 1 more with 35% chance, so 2..4. Those
        // stand in for the tower and speed bonuses of a played match.
        int points = 2 + (nextRandom(100) < 55 ? 1 : 0) + (nextRandom(100) < 35 ? 1 : 0);
        // The loser gets a consolation point in 10% of simulated matches.
        recordResult(winner, loser, points, nextRandom(100) < 10 ? 1 : 0);
        addNews(teamName(winner) + " thắng " + teamName(loser) + " (+" + points + ")");
    }

    private static void advanceRound() {
        // Reseeding from seed, round and stage makes a round's simulated results reproducible for
        // a given draw. Example: seed 1000, round 2, group stage gives 1000 + 1954 + 62 = 3016.
        rngState = seed + round * 977 + stage * 31;
        if (stage == STAGE_GROUP) {
            for (int group = 0; group < GROUP_COUNT; group++) {
                for (int k = 0; k < 3; k++) {
                    int[] pair = matchPair(round, k);
                    if (pair[0] == GROUP_SIZE || pair[1] == GROUP_SIZE) continue;
                    int a = slots[group * GROUP_SIZE + pair[0]];
                    int b = slots[group * GROUP_SIZE + pair[1]];
                    // A pairing with team 0 is skipped because the player's match is played on the
                    // fight screen and recorded by onMatchFinished before this method runs. In
                    // both stages byes are skipped by the position-5 check.
                    if (a != 0 && b != 0) simulateMatch(a, b);
                }
            }
        } else if (stage == STAGE_KNOCKOUT) {
            for (int k = 0; k < 3; k++) {
                int[] pair = matchPair(round, k);
                int a = knockoutTeams[pair[0]];
                int b = knockoutTeams[pair[1]];
                if (a != 0 && b != 0) simulateMatch(a, b);
            }
        }
        // round counts rounds already played in the current stage; when it reaches ROUNDS the
        // stage ends and the same call performs the transition.
        round++;
        if (round >= ROUNDS) {
            if (stage == STAGE_GROUP) {
                int qualified = 0;
                for (int group = 0; group < GROUP_COUNT; group++) {
                    // groupStandings returns the group's team ids best first, so entries 0 and 1
                    // are the qualifiers; six finalists come from three groups.
                    int[] standings = groupStandings(group);
                    knockoutTeams[qualified++] = standings[0];
                    knockoutTeams[qualified++] = standings[1];
                    addNews("Bảng " + (char) ('A' + group) + ": " + teamName(standings[0]) + ", " + teamName(standings[1]) + " vào chung kết");
                }
                stage = STAGE_KNOCKOUT;
                round = 0;
                boolean qualifiedTeam = false;
                // Scans the finalist list for team 0 to choose which message to show.
                for (int i = 0; i < KNOCKOUT_SIZE; i++) {
                    if (knockoutTeams[i] == 0) qualifiedTeam = true;
                }
                GameCanvas.showMessageDialog(0, qualifiedTeam ? "Đội bạn vào VÒNG CHUNG KẾT 6 đội!" : "Đội bạn dừng bước ở vòng bảng. Vòng chung kết vẫn diễn ra, bạn có thể xem kết quả.");
            } else if (stage == STAGE_KNOCKOUT) {
                // Final positions come from the six finalists' knockout totals only; group results
                // do not carry over.
                int[] finish = knockoutStandings();
                stage = STAGE_DONE;
                finalRank = 0;
                for (int i = 0; i < KNOCKOUT_SIZE; i++) {
                    // finalRank stays 0 when team 0 is not a finalist, which selects the
                    // champion-only message and pays nothing.
                    if (finish[i] == 0) finalRank = i + 1;
                }
                addNews(teamName(finish[0]) + " VÔ ĐỊCH mùa " + season + "!");
                if (finalRank > 0 && !prizeAwarded) {
                    prizeAwarded = true;
                    // Example: finishing second gives finalRank 2, so award is prizes[1] and the
                    // same amount is added to gold and to gems.
                    int award = prizes[finalRank - 1];
                    GameProgress.gold += award;
                    GameProgress.gems += award;
                    GameCanvas.showMessageDialog(0, "Kết thúc giải! Đội bạn hạng " + finalRank + ": +" + GameCanvas.formatThousands(award) + " vàng, +" + GameCanvas.formatThousands(award) + " ngọc.");
                } else {
                    GameCanvas.showMessageDialog(0, "Kết thúc giải! Vô địch: " + teamName(finish[0]) + ".");
                }
            }
        }
        // Saves after every round, including the stage changes made above.
        GameProgress.saveGame();
    }

    // ---- Standings ----

    private static int[] groupStandings(int group) {
        // Copies the group's five team ids from their draw positions, then sorts them best first.
        // The nested loops swap whenever a later team ranks above the current one, so after each
        // outer pass position i holds the best remaining team.
        int[] teams = new int[GROUP_SIZE];
        for (int i = 0; i < GROUP_SIZE; i++) teams[i] = slots[group * GROUP_SIZE + i];
        for (int i = 0; i < GROUP_SIZE; i++) {
            for (int j = i + 1; j < GROUP_SIZE; j++) {
                if (ranksAbove(teams[j], teams[i], groupPoints, groupWins, false)) {
                    int temp = teams[i];
                    teams[i] = teams[j];
                    teams[j] = temp;
                }
            }
        }
        return teams;
    }

    /**
     * Same exchange sort as groupStandings, run over the finalist ids and their knockout totals.
     */
    private static int[] knockoutStandings() {
        int[] teams = new int[KNOCKOUT_SIZE];
        System.arraycopy(knockoutTeams, 0, teams, 0, KNOCKOUT_SIZE);
        for (int i = 0; i < KNOCKOUT_SIZE; i++) {
            for (int j = i + 1; j < KNOCKOUT_SIZE; j++) {
                if (ranksAbove(teams[j], teams[i], knockoutPoints, knockoutWins, true)) {
                    int temp = teams[i];
                    teams[i] = teams[j];
                    teams[j] = temp;
                }
            }
        }
        return teams;
    }

    /**
     * Strict order: more points first, then more wins, then the lower team id, so no two distinct
     * teams tie and both sorts are deterministic. In knockoutMode the ids are converted to
     * finalist positions before the arrays are indexed.
     */
    private static boolean ranksAbove(int a, int b, int[] points, int[] wins, boolean knockoutMode) {
        int pointsA = knockoutMode ? points[knockoutIndexOf(a)] : points[a];
        int pointsB = knockoutMode ? points[knockoutIndexOf(b)] : points[b];
        int winsA = knockoutMode ? wins[knockoutIndexOf(a)] : wins[a];
        int winsB = knockoutMode ? wins[knockoutIndexOf(b)] : wins[b];
        if (pointsA != pointsB) return pointsA > pointsB;
        if (winsA != winsB) return winsA > winsB;
        return a < b;
    }

    // ---- Match result returned from the fight screen ----

    static void onMatchFinished(EntityPool board) {
        // Results only count while a match is pending and the tournament is in group or knockout
        // play; otherwise they are dropped.
        if (pendingMatch < 0 || stage < STAGE_GROUP || stage > STAGE_KNOCKOUT) return;
        int playerSide = 0;
        for (int i = 0; i < board.playerCount; i++) {
            // The last local entry gives the player's side. If none is local, side 0 is taken as
            // the player's.
            if (board.isLocal[i]) playerSide = board.teams[i];
        }
        // Tower counts are read from the board's per-side flags; 1 - playerSide assumes exactly
        // two sides numbered 0 and 1.
        boolean allTowersDown = board.enemyTowersDown[playerSide];
        // Ten minutes in milliseconds.
        boolean underTenMinutes = board.durationMs < 600000L;
        int points;
        // won marks a player win here. The points follow the rules text: 2 for the win, +1 for
        // destroying all towers (allTowersDown), and +1 for finishing under 10 minutes.
        if (board.won) {
            // Example: a win with all enemy towers down in 8 minutes gives 2 + 1 + 1 = 4 points;
            // the opponent receives 1 only if it also destroyed all of the player's towers.
            points = 2 + (allTowersDown ? 1 : 0) + (underTenMinutes ? 1 : 0);
            recordResult(0, pendingMatch, points, board.enemyTowersDown[1 - playerSide] ? 1 : 0);
            lastPointsDelta = points;
        } else {
            // On a loss the opponent gets 2 points, plus 1 if the other side also destroyed all
            // towers. The player gets 1 only if the towers were destroyed and the player did not
            // surrender.
            points = 2 + (board.enemyTowersDown[1 - playerSide] ? 1 : 0);
            // A surrender cancels the player's tower point, so a team that destroyed every tower
            // but gave up gets nothing.
            int relief = (allTowersDown && !board.surrendered) ? 1 : 0;
            recordResult(pendingMatch, 0, points, relief);
            lastPointsDelta = relief;
        }
        // Result lines start with the win or loss word, which paintTourCard uses to highlight the
        // player's own results in the news list.
        addNews(lastMatchMessage = (board.won ? "Thắng " : "Thua ") + teamName(pendingMatch) + ": +" + lastPointsDelta + " điểm giải");
        // Cleared before advanceRound so a repeated callback for the same match returns early
        // instead of recording the result twice. advanceRound then simulates the round's other
        // matches and moves the round on.
        pendingMatch = -1;
        advanceRound();
    }

    // ---- Screen ----

    static void loadTour() {
        // Loads the banner lazily once; paint repeats the check, so entering this screen through
        // another path still has the image.
        if (tourImage == null) tourImage = GameCanvas.loadImage("/tour.png");
        selectedTab = 0;
    }

    private static String stageLabel() {
        switch (stage) {
            case STAGE_SETUP:
                return "Tạo giải";
            case STAGE_GROUP:
            case STAGE_KNOCKOUT:
                // The same stage shows "play" when the player has an opponent this round and "next
                // round" on a bye or after elimination; activate makes the same distinction.
                return findPlayerOpponent() >= 0 ? "Thi đấu" : "Lượt tiếp";
            case STAGE_LOCKED:
                return "Lập đội";
        }
        return "Giải mới";
    }

    /** Main button: advance tournament. Auto-plays matches not involving the player. */
    private static void activate() {
        // Behaviour depends on stage. Locked opens the team menu after filling members, setup
        // makes the draw, group and knockout either start the player's match or advance a round,
        // and done starts a new season.
        SoundManager.playSound(0);
        switch (stage) {
            case STAGE_LOCKED:
                pickPlayerMembers();
                selectedTab = 6;
                teamMenuCursor = 0;
                break;
            case STAGE_SETUP:
                // The clock-derived, non-negative seed drives the whole draw and, through
                // advanceRound and the opponent roster draw, the season's simulated results.
                seed = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
                rngState = seed;
                boolean[] used = new boolean[teamNames.length];
                for (int i = 0; i < 15; i++) {
                    if (i > 0) {
                        int index;
                        // Each computer team gets a distinct name from the list; the list is
                        // larger than 14, so the loop ends.
                        do {
                            index = nextRandom(teamNames.length);
                        } while (used[index]);
                        used[index] = true;
                        teamNameIndex[i] = index;
                        // Strength 0..3 and icon 0..49, the ranges loadState also enforces.
                        strength[i] = nextRandom(4);
                        teamIcon[i] = nextRandom(50);
                    } else {
                        // Team 0's name index is never shown because teamName uses the player's
                        // own name; its strength is fixed at 2.
                        teamNameIndex[0] = 0;
                        strength[0] = 2;
                        teamIcon[0] = playerIcon >= 0 ? playerIcon : GameProgress.mainHero;
                    }
                    // Chained assignment zeroes all three group counters for every team, including
                    // team 0.
                    groupPoints[i] = groupWins[i] = groupLosses[i] = 0;
                }
                for (int i = 0; i < 15; i++) slots[i] = i;
                // Fisher-Yates shuffle of the identity permutation, so every team id lands in
                // exactly one draw position and each ordering is equally likely under the
                // generator.
                for (int i = 14; i > 0; i--) {
                    int j = nextRandom(i + 1);
                    int t = slots[i];
                    slots[i] = slots[j];
                    slots[j] = t;
                }
                for (int i = 0; i < KNOCKOUT_SIZE; i++) {
                    // -1 marks an empty finalist place, so playerInKnockout and findPlayerOpponent
                    // do not see team 0 there before qualification.
                    knockoutTeams[i] = -1;
                    knockoutPoints[i] = knockoutWins[i] = knockoutLosses[i] = 0;
                }
                stage = STAGE_GROUP;
                round = 0;
                prizeAwarded = false;
                finalRank = 0;
                newsCount = 0;
                addNews("Bốc thăm xong: 3 bảng, mỗi bảng 5 đội.");
                GameProgress.saveGame();
                // Opens the tab of the group that now contains the player's team.
                selectedTab = 1 + playerGroup();
                break;
            case STAGE_GROUP:
            case STAGE_KNOCKOUT:
                // findPlayerOpponent is deterministic for unchanged state, so the second call
                // returns the same opponent as the first.
                if (findPlayerOpponent() >= 0) {
                    int opponent = findPlayerOpponent();
                    if (opponent < 0) break;
                    pendingMatch = opponent;
                    Dialog.clearCache();
                    // Each format maps to a match setup: 1v1 uses role 10 and mode 2, 3v3 role 2
                    // and mode 1, and 5v5 role 0 and mode 0.
                    MatchDraft.modeListIndex = format == 0 ? 10 : (format == 1 ? 2 : 0);
                    // The setup below uses the opponent's strength for the match; seats 1 and up
                    // get nicknames, filled from the player's chosen members while within the team
                    // size and from seeded random picks otherwise.
                    MatchDraft.gameMode = 9;
                    MatchDraft.initMatch(format == 0 ? 2 : (format == 1 ? 1 : 0), strength[opponent]);
                    // Tracks names already seated so no nickname appears twice in one match.
                    boolean[] nameUsed = new boolean[GameData.playerNicknames.length];
                    for (int i = 1; i < MatchDraft.slotCount; i++) {
                        // Only the player's own side, seats below teamSize, takes chosen members,
                        // in menu order; i - 1 < 4 bounds the index into memberIndices. A
                        // duplicate or unset member falls through to a random name.
                        if (i < MatchDraft.teamSize && i - 1 < 4 && memberIndices[i - 1] >= 0 && !nameUsed[memberIndices[i - 1]]) {
                            nameUsed[memberIndices[i - 1]] = true;
                            MatchDraft.playerNames[i] = GameData.playerNicknames[memberIndices[i - 1]];
                        } else {
                            // Reseeding from seed, opponent and seat makes the first candidate
                            // draw the same for the same draw, opponent and seat; the loop then
                            // skips names already taken.
                            rngState = seed + opponent * 131 + i * 17;
                            int index;
                            do {
                                index = nextRandom(GameData.playerNicknames.length);
                            } while (nameUsed[index]);
                            nameUsed[index] = true;
                            MatchDraft.playerNames[i] = GameData.playerNicknames[index];
                        }
                    }
                } else {
                    // On a bye or after elimination the round is simulated without the player.
                    advanceRound();
                }
                break;
            default:
                // A finished season moves to the next number and back to locked, keeping the
                // player's team identity and format for re-registration.
                season++;
                stage = STAGE_LOCKED;
                GameProgress.saveGame();
                GameCanvas.showToast("Mùa " + season + ": chọn thể thức rồi Tham gia");
        }
    }

    // ---- Rendering ----

    static void paint(Graphics g) {
        // Redraws the whole screen and stores tab, button and menu geometry in the shared fields
        // that pointerPressed reads.
        if (tourImage == null) tourImage = GameCanvas.loadImage("/tour.png");
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        boolean landscape = GameCanvas.landscape;
        GameCanvas.fillGradient(g, 0, 0, width, height, 0x2A3466, 0x10142E);
        int headerHeight = GameCanvas.mediumLineHeight + 8;
        g.setColor(0x161C40);
        g.fillRect(0, 0, width, headerHeight);
        g.setColor(0x4A5AA0);
        g.drawLine(0, headerHeight, width, headerHeight);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, "GIẢI ĐẤU MÙA " + season, width / 2, 4, Graphics.TOP | Graphics.HCENTER, 0xFFE080);
        g.setColor(0xE0E0F0);
        // The two crossed lines draw a close mark in the header's top-right corner; pointerPressed
        // treats taps there as leaving the screen.
        g.drawLine(width - 16, 5, width - 6, 15);
        g.drawLine(width - 6, 5, width - 16, 15);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        tabsTop = headerHeight + 2;
        if (landscape) {
            tabWidth = 58;
            // In landscape the tabs form a left column 58 wide; each tab is at most 30 tall and
            // shrinks so all seven fit.
            tabHeight = Math.min(30, (height - tabsTop - 4) / tabTitles.length);
            for (int i = 0; i < tabTitles.length; i++) {
                int y = tabsTop + i * tabHeight;
                boolean active = i == selectedTab;
                if (active) GameCanvas.fillGradient(g, 0, y, tabWidth, tabHeight - 2, 0xF0C060, 0xB08030);
                // Clipping keeps a long title inside its tab; the clip is then reset to the full
                // screen for later drawing.
                g.setClip(0, y, tabWidth, tabHeight);
                GameCanvas.drawShadowText(g, tabTitles[i], tabWidth / 2, y + (tabHeight - 2 - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.HCENTER, active ? 0x2A1800 : 0xB0B8E0);
                g.setClip(0, 0, width, height);
            }
        } else {
            // In portrait the tabs form a row across the top, and tabWidth 0 shifts the body to
            // the left edge and disables the landscape tab hit test.
            tabWidth = 0;
            tabHeight = GameCanvas.smallLineHeight + 6;
            int cell = width / tabTitles.length;
            for (int i = 0; i < tabTitles.length; i++) {
                boolean active = i == selectedTab;
                if (active) GameCanvas.fillGradient(g, i * cell, tabsTop, cell - 1, tabHeight, 0xF0C060, 0xB08030);
                else {
                    g.setColor(0x1C2450);
                    g.fillRect(i * cell, tabsTop, cell - 1, tabHeight);
                }
                // Portrait uses short labels; the three group tabs drop their first five
                // characters to leave the group letter.
                String label = i == 0 ? "Chung" : (i == 4 ? "C.kết" : (i == 5 ? "Luật" : (i == 6 ? "Đội" : tabTitles[i].substring(5))));
                GameCanvas.drawShadowText(g, GameCanvas.truncateText(label, cell - 2), i * cell + cell / 2, tabsTop + 3, Graphics.TOP | Graphics.HCENTER, active ? 0x2A1800 : 0xB0B8E0);
            }
        }
        int bodyLeft = tabWidth + 4;
        int bodyTop = landscape ? tabsTop : tabsTop + tabHeight + 4;
        int bodyWidth = width - bodyLeft - 4;
        // Both button widths are reset each frame and set again only by paintTourCard, so taps on
        // the overview buttons register only while the overview tab is drawn.
        buttonWidth = 0;
        viewButtonWidth = 0;
        if (selectedTab == 0) {
            paintTourCard(g, bodyLeft, bodyTop, bodyWidth);
        } else if (selectedTab == 5) {
            paintRules(g, bodyLeft, bodyTop, bodyWidth, height - bodyTop - 2);
        } else if (selectedTab == 6) {
            paintTeamMenu(g, bodyLeft, bodyTop, bodyWidth, height - bodyTop - 2);
        } else {
            // Tabs 1 to 4 share one table painter: 1 to 3 are groups and 4 is the final.
            paintGroupTable(g, selectedTab, bodyLeft, bodyTop, bodyWidth, height - bodyTop - 2);
        }
    }

    private static void paintTourCard(Graphics g, int left, int top, int width) {
        if (tourImage != null) {
            int imageX = left + (width - tourImage.getWidth()) / 2;
            // Clips to the body width so a banner wider than the area is cropped; it is centred
            // horizontally.
            g.setClip(left, top, width, tourImage.getHeight());
            g.drawImage(tourImage, imageX, top, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawOutlinedText(g, "LIÊN QUÂN MÙA " + season, left + width / 2, top + tourImage.getHeight() - GameCanvas.mediumLineHeight - 6, Graphics.TOP | Graphics.HCENTER, 0xFFF0C0);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            top += tourImage.getHeight() + 2;
        }
        String headline;
        switch (stage) {
            case STAGE_LOCKED:
                headline = "15 đội • 3 bảng • 6 đội vào chung kết. Chọn thể thức rồi Lập đội (tên, biểu tượng, đồng đội) để tham gia.";
                break;
            case STAGE_SETUP:
                headline = "Đã đăng ký (" + formatNames[format] + "). Nhấn Tạo giải để bốc thăm 15 đội vào 3 bảng.";
                break;
            case STAGE_GROUP:
            case STAGE_KNOCKOUT:
                int opponent = findPlayerOpponent();
                // The headline gives the stage, the 1-based round out of five and the opponent, or
                // states that the player sits out or is not in the final.
                headline = (stage == STAGE_GROUP ? "Vòng bảng" : "Chung kết") + " • lượt " + (round + 1) + "/" + ROUNDS + " • " + (opponent >= 0 ? "đối thủ: " + teamName(opponent) : (stage == STAGE_KNOCKOUT && !playerInKnockout() ? "đội bạn không vào chung kết" : "đội bạn nghỉ lượt này"));
                break;
            default:
                headline = finalRank > 0 ? "Đã kết thúc. Đội bạn hạng " + finalRank + " (+" + GameCanvas.formatThousands(prizes[finalRank - 1]) + " vàng, ngọc)." : "Đã kết thúc. Vô địch: " + teamName(knockoutStandings()[0]) + ".";
                break;
        }
        String[] lines = GameCanvas.wrapText(GameCanvas.localize(headline), width - 4);
        // At most two wrapped lines are drawn so the controls below stay in place.
        for (int i = 0; i < lines.length && i < 2; i++)
            GameCanvas.drawShadowText(g, lines[i], left + 2, top + i * GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0xffffff);
        int y = top + Math.min(2, lines.length) * GameCanvas.smallLineHeight + 3;
        // Format buttons are only shown, and only tappable, before the draw; once the tournament
        // is under way the format is shown as text.
        formatButtonWidth = 0;
        if (stage <= STAGE_SETUP) {
            formatButtonHeight = GameCanvas.smallLineHeight + 6;
            formatButtonWidth = (width - 8) / FORMAT_COUNT;
            formatButtonY = y;
            formatButtonX = left + 2;
            for (int i = 0; i < FORMAT_COUNT; i++) {
                // Buttons are spaced by their width plus a 2-pixel gap, the same stride
                // pointerPressed divides by.
                int x = formatButtonX + i * (formatButtonWidth + 2);
                boolean active = i == format;
                if (active) GameCanvas.fillGradient(g, x, y, formatButtonWidth, formatButtonHeight, 0x60A0FF, 0x2A4AA0);
                else {
                    g.setColor(0x1C2450);
                    g.fillRect(x, y, formatButtonWidth, formatButtonHeight);
                }
                g.setColor(active ? 0xffffff : 0x4A5AA0);
                g.drawRect(x, y, formatButtonWidth - 1, formatButtonHeight - 1);
                GameCanvas.drawShadowText(g, GameCanvas.truncateText(formatNames[i], formatButtonWidth - 4), x + formatButtonWidth / 2, y + 3, Graphics.TOP | Graphics.HCENTER, active ? 0xffffff : 0xA0A8D0);
            }
            y += formatButtonHeight + 3;
        } else {
            GameCanvas.drawShadowText(g, "Thể thức: " + formatNames[format], left + 2, y, Graphics.TOP | Graphics.LEFT, 0x80C0FF);
            y += GameCanvas.smallLineHeight + 2;
        }
        buttonHeight = GameCanvas.mediumLineHeight + 8;
        buttonWidth = Math.min(110, width / 2 - 4);
        // The action and view buttons sit side by side around the body's centre with a 4-pixel
        // gap.
        actionButtonX = left + width / 2 - buttonWidth - 2;
        buttonsY = y;
        GameCanvas.fillGradient(g, actionButtonX, buttonsY, buttonWidth, buttonHeight, 0xF0C060, 0xA07020);
        g.setColor(0xFFF0C0);
        g.drawRect(actionButtonX, buttonsY, buttonWidth - 1, buttonHeight - 1);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, stageLabel() + " [5]", actionButtonX + buttonWidth / 2, buttonsY + 4, Graphics.TOP | Graphics.HCENTER, 0x2A1800);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        viewButtonX = left + width / 2 + 2;
        viewButtonWidth = buttonWidth;
        GameCanvas.fillGradient(g, viewButtonX, buttonsY, viewButtonWidth, buttonHeight, 0x4A6AD0, 0x24347A);
        g.setColor(0xB0C0FF);
        g.drawRect(viewButtonX, buttonsY, viewButtonWidth - 1, buttonHeight - 1);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, "Xem bảng", viewButtonX + viewButtonWidth / 2, buttonsY + 4, Graphics.TOP | Graphics.HCENTER, 0xffffff);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        y += buttonHeight + 4;
        // The scoring and prize summary shows before play starts, or while the news list is empty;
        // once the groups are running with news, the newest news is listed instead.
        String[] footer = stage >= STAGE_GROUP && newsCount > 0 ? null : new String[]{"Thắng 2 điểm • Phá hết trụ +1 • Thắng trước 10 phút +1", "Thua nhưng phá hết trụ +1", "Thưởng: Nhất 100k vàng + 100k ngọc • Nhì 50k • Ba 10k • Tư 5k • Hạng 5–6: 1k"};
        int screenBottom = GameCanvas.screenHeight - 2;
        if (footer != null) {
            for (int block = 0; block < footer.length; block++) {
                String[] wrapped = GameCanvas.wrapText(GameCanvas.localize(footer[block]), width - 4);
                // Lines stop being drawn when the next one would pass the bottom of the screen.
                for (int line = 0; line < wrapped.length && y + GameCanvas.smallLineHeight <= screenBottom; line++) {
                    GameCanvas.drawShadowText(g, wrapped[line], left + 2, y, Graphics.TOP | Graphics.LEFT, block == 2 ? 0xFFD060 : 0xA0B0D8);
                    y += GameCanvas.smallLineHeight;
                }
            }
        } else {
            // Walks the news from newest to oldest, one truncated line each, until the screen runs
            // out.
            for (int line = newsCount - 1; line >= 0 && y + GameCanvas.smallLineHeight <= screenBottom; y += GameCanvas.smallLineHeight, line--) {
                GameCanvas.drawShadowText(g, GameCanvas.truncateText("• " + newsLog[line], width - 4), left + 2, y, Graphics.TOP | Graphics.LEFT, newsLog[line].startsWith("Thắng") || newsLog[line].startsWith("Thua") ? 0xffff80 : 0xA0B0D8);
            }
        }
    }

    private static void paintRules(Graphics g, int left, int top, int width, int height) {
        // The rules text is wrapped to the body width on every paint, and scrolling works on the
        // resulting line list.
        String[] lines = GameCanvas.wrapText(GameCanvas.localize("■ THỂ THỨC\n" + "3 kiểu giải: Chơi đơn 1v1 (đấu 1 đối 1 ở đường giữa bản đồ nhỏ), Đội 3 (3 đấu 3), Đội 5 (5 đấu 5). Chọn ở Tổng quan trước khi Tham gia (phím 7 hoặc chạm).\n" + "\n" + "■ CÁCH BẮT ĐẦU\n" + "Lập đội (mục Đội của bạn): đặt tên đội, chọn biểu tượng và đồng đội (Đội 3: 2 người, Đội 5: 4 người). Đội này đồng hành với bạn suốt mùa giải, khóa lại khi đã bốc thăm. Các đội máy cũng giữ nguyên đội hình cả mùa.\n" + "Tham gia → Tạo giải: bốc thăm 15 đội (đội bạn + 14 đội máy) vào 3 bảng A, B, C, mỗi bảng 5 đội.\n" + "\n" + "■ VÒNG BẢNG\n" + "Mỗi bảng đá vòng tròn 1 lượt: 5 lượt, mỗi đội đá 4 trận và nghỉ 1 lượt. 2 đội đầu mỗi bảng (viền xanh) vào chung kết.\n" + "\n" + "■ VÒNG CHUNG KẾT\n" + "6 đội đá vòng tròn 1 lượt nữa (mỗi đội 5 trận). Đội nhiều điểm nhất vô địch.\n" + "\n" + "■ TÍNH ĐIỂM MỖI TRẬN\n" + "Thắng: 2 điểm.\n" + "Phá hết trụ đối thủ: +1.\n" + "Thắng trước phút 10: +1.\n" + "Thua nhưng phá hết trụ đối thủ: +1.\n" + "Đầu hàng: thua, không có điểm phá trụ.\n" + "Xếp hạng theo điểm, bằng điểm thì xét số trận thắng.\n" + "\n" + "■ TRẬN CỦA BẠN\n" + "Nhấn Thi đấu ở Tổng quan: trận thật với đội đối thủ của lượt đó. Đội càng nhiều sao (1–4) máy chơi càng giỏi. Các trận khác trong lượt được tính tự động theo sức mạnh hai đội. Lượt bạn nghỉ hoặc khi đã bị loại: nhấn Lượt tiếp. Tắt game giữa trận giải: trận không được tính, lượt vẫn chờ bạn.\n" + "\n" + "■ PHẦN THƯỞNG (theo hạng chung kết)\n" + "Hạng 1: 100.000 vàng + 100.000 ngọc.\n" + "Hạng 2: 50.000 vàng + 50.000 ngọc.\n" + "Hạng 3: 10.000 vàng + 10.000 ngọc.\n" + "Hạng 4: 5.000 vàng + 5.000 ngọc.\n" + "Hạng 5–6: 1.000 vàng + 1.000 ngọc (khuyến khích).\n" + "\n" + "■ HẾT GIẢI\n" + "Nhấn Giải mới để chọn thể thức và đăng ký mùa tiếp theo."), width - 6);
        // Number of whole lines that fit.
        int maxVisible = height / GameCanvas.smallLineHeight;
        // Clamps the scroll so the last page stays full; the input handlers only clamp it from
        // below.
        if (rulesScroll > Math.max(0, lines.length - maxVisible)) rulesScroll = Math.max(0, lines.length - maxVisible);
        for (int i = rulesScroll; i < lines.length && i < rulesScroll + maxVisible; i++)
            GameCanvas.drawShadowText(g, lines[i], left + 3, top + (i - rulesScroll) * GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, lines[i].startsWith("■") ? 0xFFE080 : 0xD8DCF0);
        if (rulesScroll + maxVisible < lines.length) {
            g.setColor(0xF0C060);
            // Down arrow while more lines follow; the up arrow below shows when lines are hidden
            // above.
            g.fillTriangle(left + width / 2 - 5, top + height - 6, left + width / 2 + 5, top + height - 6, left + width / 2, top + height - 1);
        }
        if (rulesScroll > 0) {
            g.setColor(0xF0C060);
            g.fillTriangle(left + width / 2 - 5, top + 5, left + width / 2 + 5, top + 5, left + width / 2, top);
        }
    }

    private static void paintGroupTable(Graphics g, int tab, int left, int top, int width, int height) {
        // Nothing is shown until the draw is made, and the finals tab stays empty until the
        // knockout stage begins.
        if (stage < STAGE_GROUP || (tab == 4 && stage < STAGE_KNOCKOUT)) {
            GameCanvas.drawShadowText(g, stage < STAGE_GROUP ? "Chưa bốc thăm. Vào Tổng quan → Tạo giải." : "Vòng chung kết chưa bắt đầu.", left + width / 2, top + 20, Graphics.TOP | Graphics.HCENTER, 0xA0B0D8);
            return;
        }
        boolean knockout = tab == 4;
        int[] standings = knockout ? knockoutStandings() : groupStandings(tab - 1);
        int rowCount = standings.length;
        // Rows share the height below the header line, capped at 36 pixels; a group has five rows
        // and the final six.
        int rowHeight = Math.min(36, (height - GameCanvas.smallLineHeight - 4) / rowCount);
        GameCanvas.drawShadowText(g, knockout ? "VÒNG CHUNG KẾT • 6 đội" : "BẢNG " + (char) ('A' + tab - 1) + " • 2 đội đầu vào chung kết", left + 2, top, Graphics.TOP | Graphics.LEFT, 0xFFE080);
        GameCanvas.drawShadowText(g, "T-B  Điểm", left + width - 4, top, Graphics.TOP | Graphics.RIGHT, 0x9AA4D0);
        int rowTop = top + GameCanvas.smallLineHeight + 2;
        for (int i = 0; i < rowCount; i++) {
            int team = standings[i];
            int y = rowTop + i * rowHeight;
            int h = rowHeight - 3;
            boolean playerRow = team == 0;
            // In group tables the first two rows get a green border because they qualify; the
            // finals table instead colours the top three rank numbers.
            boolean qualified = !knockout && i < 2;
            GameCanvas.fillGradient(g, left, y, width, h, playerRow ? 0x4A4A20 : 0x2A3470, playerRow ? 0x2A2A10 : 0x1A2250);
            g.setColor(qualified ? 0x60C060 : 0x3A4688);
            g.drawRect(left, y, width - 1, h - 1);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            int rankColor = i < 3 && knockout ? rankColors[i] : 0xC0C8E8;
            GameCanvas.drawOutlinedText(g, Integer.toString(i + 1), left + 12, y + (h - GameCanvas.mediumLineHeight) / 2, Graphics.TOP | Graphics.HCENTER, rankColor);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            int size = Math.min(h - 4, 26);
            GameCanvas.drawIconScaled(g, teamIcon[team], left + 24, y + (h - size) / 2, size);
            g.setColor(playerRow ? 0xFFE060 : 0x6A72A8);
            g.drawRect(left + 23, y + (h - size) / 2 - 1, size + 1, size + 1);
            int textX = left + 30 + size;
            // Clips the name area so a long name stops before the 70 pixels reserved for the
            // win-loss and points columns.
            g.setClip(textX, y, width - (textX - left) - 70, h);
            GameCanvas.drawShadowText(g, teamName(team), textX, y + 2, Graphics.TOP | Graphics.LEFT, playerRow ? 0xffff80 : 0xffffff);
            // The strength line is drawn only when the row is tall enough for two text lines;
            // strength 0..3 maps to 1..4 stars.
            if (h >= GameCanvas.smallLineHeight << 1) {
                GameCanvas.drawShadowText(g, "Sức mạnh " + "★★★★".substring(0, strength[team] + 1), textX, y + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0x9AA4D0);
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Group stats are indexed by team id and final stats by finalist position, hence the
            // lookup through knockoutIndexOf.
            int gameWins = knockout ? knockoutWins[knockoutIndexOf(team)] : groupWins[team];
            int gameLosses = knockout ? knockoutLosses[knockoutIndexOf(team)] : groupLosses[team];
            int gamePoints = knockout ? knockoutPoints[knockoutIndexOf(team)] : groupPoints[team];
            GameCanvas.drawShadowText(g, gameWins + "-" + gameLosses, left + width - 44, y + (h - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.RIGHT, 0xD0D8F0);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawShadowText(g, Integer.toString(gamePoints), left + width - 6, y + (h - GameCanvas.mediumLineHeight) / 2, Graphics.TOP | Graphics.RIGHT, 0xFFD060);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
        }
    }

    // ---- Team / member selection (mục Đội của bạn) ----

    private static int menuRowCount() {
        // Example: 1v1 gives 2 + 1 + 1 = 4 rows (icon, name, player, register), 3v3 gives 6 with
        // two member rows, and 5v5 gives 8 with four.
        return 2 + (format == 0 ? 1 : (format == 1 ? 3 : 5)) + 1;        // icon+name+members+play
    }

    /**
     * The team is locked only during group and knockout play; it can be edited again once the
     * season is done.
     */
    private static boolean isLocked() {
        return stage >= STAGE_GROUP && stage <= STAGE_KNOCKOUT;
    }

    /** Rows: 0 icon, 1 name, 2.. members, last "Tham gia"/"Đã đăng ký". */
    private static void paintTeamMenu(Graphics g, int left, int top, int width, int height) {
        // Refills missing or duplicate members before the member names are looked up, so
        // memberIndices is valid wherever it is used below. It reseeds rngState, but every
        // reproducible use reseeds it again first.
        pickPlayerMembers();
        teamMenuTop = top;
        // Row height is at least one text line plus 8 and at most 30, within the space left for
        // the hint line.
        teamMenuRowHeight = Math.max(GameCanvas.smallLineHeight + 8, Math.min(30, (height - GameCanvas.smallLineHeight - 4) / menuRowCount()));
        int rows = menuRowCount();
        for (int i = 0; i < rows; i++) {
            int y = top + i * teamMenuRowHeight;
            boolean active = i == teamMenuCursor;
            GameCanvas.fillGradient(g, left, y, width, teamMenuRowHeight - 2, active ? 0x3A4A96 : 0x222A5A, active ? 0x2A3470 : 0x182046);
            g.setColor(active ? 0xFFE060 : 0x3A4688);
            g.drawRect(left, y, width - 1, teamMenuRowHeight - 3);
            int labelY = y + (teamMenuRowHeight - 2 - GameCanvas.smallLineHeight) / 2;
            if (i == 0) {
                GameCanvas.drawShadowText(g, "Biểu tượng", left + 4, labelY, Graphics.TOP | Graphics.LEFT, 0xA0B0D8);
                int size = teamMenuRowHeight - 6;
                GameCanvas.drawIconScaled(g, playerIcon, left + width / 2 - size / 2, y + 2, size);
                g.setColor(0xFFE060);
                g.drawRect(left + width / 2 - size / 2 - 1, y + 1, size + 1, size + 1);
                if (!isLocked()) {
                    GameCanvas.drawShadowText(g, "<", left + width / 2 - size / 2 - 10, labelY, Graphics.TOP | Graphics.LEFT, 0xFFE080);
                    GameCanvas.drawShadowText(g, ">", left + width / 2 + size / 2 + 5, labelY, Graphics.TOP | Graphics.LEFT, 0xFFE080);
                }
            } else if (i == 1) {
                GameCanvas.drawShadowText(g, "Tên đội", left + 4, labelY, Graphics.TOP | Graphics.LEFT, 0xA0B0D8);
                GameCanvas.setCurrentFont(GameCanvas.mediumFont);
                GameCanvas.drawShadowText(g, GameCanvas.truncateText(currentPlayerTeamName(), width - 90), left + 70, labelY - 1, Graphics.TOP | Graphics.LEFT, 0xffff80);
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
                if (!isLocked()) GameCanvas.drawShadowText(g, "5: sửa", left + width - 4, labelY, Graphics.TOP | Graphics.RIGHT, 0x80C0FF);
            } else if (i < rows - 1) {
                int member = i - 2;
                GameCanvas.drawShadowText(g, "Thành viên " + (member + 1), left + 4, labelY, Graphics.TOP | Graphics.LEFT, 0xA0B0D8);
                // Member row 0 is the player as captain; row k > 0 shows memberIndices[k - 1]. In
                // 1v1 no support member is listed.
                String name = member == 0 ? GameProgress.playerName + " (bạn, đội trưởng)" : GameData.playerNicknames[memberIndices[member - 1]];
                GameCanvas.drawShadowText(g, GameCanvas.truncateText(name, width - 110), left + 80, labelY, Graphics.TOP | Graphics.LEFT, member == 0 ? 0xffff80 : 0xffffff);
                if (member > 0 && !isLocked())
                    GameCanvas.drawShadowText(g, "< >", left + width - 4, labelY, Graphics.TOP | Graphics.RIGHT, 0xFFE080);
            } else {
                // The last row registers the team while locked, reports the lock during play, and
                // otherwise confirms registration.
                String action = stage == STAGE_LOCKED ? "Tham gia giải với đội này [5]" : (isLocked() ? "Đội đã khóa tới hết mùa" : "Đã đăng ký • sửa xong nhấn 5");
                GameCanvas.drawShadowText(g, action, left + width / 2, labelY, Graphics.TOP | Graphics.HCENTER, stage == STAGE_LOCKED ? 0x80FF80 : 0xC0C8E0);
            }
        }
        GameCanvas.drawShadowText(g, isLocked() ? "Đội đồng hành suốt mùa giải" : "↑↓ chọn • ←→ đổi • 5 sửa / ngẫu nhiên", left + width / 2, top + rows * teamMenuRowHeight + 2, Graphics.TOP | Graphics.HCENTER, 0x8090C0);
    }

    /**
     * keyCode 1 to 4 are up, down, left and right, and 5 selects; digit is the pressed number key.
     * A true return means the key was used, and false lets keyPressed handle it.
     */
    private static boolean handleTeamMenuKey(int keyCode, int digit) {
        int rows = menuRowCount();
        if (keyCode == 1) {
            // Adding rows - 1 before the modulo wraps upward moves without going negative.
            // Example: 6 rows, cursor 0, gives cursor 5.
            teamMenuCursor = (teamMenuCursor + rows - 1) % rows;
            SoundManager.playSound(0);
            return true;
        }
        if (keyCode == 2) {
            teamMenuCursor = (teamMenuCursor + 1) % rows;
            SoundManager.playSound(0);
            return true;
        }
        // While locked, only navigation acts; left and right are still reported as handled, so
        // they do not switch tabs.
        if (isLocked()) return keyCode == 3 || keyCode == 4;
        if (keyCode == 3 || keyCode == 4) {
            int direction = keyCode == 3 ? -1 : 1;
            // Icons cycle through 0..49; adding 50 keeps the value non-negative. An unset -1
            // stepping left becomes 48.
            if (teamMenuCursor == 0) playerIcon = (playerIcon + direction + 50) % 50;
            else if (teamMenuCursor < 3 || teamMenuCursor >= rows - 1) return true;
            else {
                // row 3 onward holds the support members; row 2 is the player
                int member = teamMenuCursor - 3;
                int pick = memberIndices[member];
                do {
                    // Steps through the nickname list in the chosen direction, wrapping at both
                    // ends and skipping names held by the other members.
                    pick = (pick + direction + GameData.playerNicknames.length) % GameData.playerNicknames.length;
                } while (isMemberUsed(pick, member));
                memberIndices[member] = pick;
            }
            // Every team edit is saved at once.
            GameProgress.saveGame();
            SoundManager.playSound(0);
            return true;
        }
        if (keyCode == 5 || digit == 5) {
            // Opens a text input prefilled with the current name; storing the entered name into
            // playerTeamName happens outside this method.
            if (teamMenuCursor == 1) Dialog.showTextInput("Tên đội", currentPlayerTeamName());
            else if (teamMenuCursor >= 3 && teamMenuCursor < rows - 1) {
                int member = teamMenuCursor - 3;
                // Select on a member row draws a random unused nickname; the clock seed makes it
                // vary between presses.
                rngState = (int) (System.currentTimeMillis() & 0xffff);
                int pick;
                do {
                    pick = nextRandom(GameData.playerNicknames.length);
                } while (isMemberUsed(pick, member));
                memberIndices[member] = pick;
                GameProgress.saveGame();
                SoundManager.playSound(0);
            } else if (teamMenuCursor == rows - 1) {
                // Registration moves locked to setup; in later stages this row just returns to the
                // overview.
                if (stage == STAGE_LOCKED) {
                    stage = STAGE_SETUP;
                    GameProgress.saveGame();
                    GameCanvas.showToast(teamName(0) + " đã đăng ký giải mùa " + season + " • " + formatNames[format]);
                }
                selectedTab = 0;
                SoundManager.playSound(0);
            } else return true;
            return true;
        }
        return false;
    }

    /** True when the player's team (slot 0) is among the finalists. */
    private static boolean playerInKnockout() {
        // Team 0 is in the finalist list only after the groups have qualified it, because the list
        // is cleared to -1 at each draw.
        for (int i = 0; i < KNOCKOUT_SIZE; i++) {
            if (knockoutTeams[i] == 0) return true;
        }
        return false;
    }

    // ---- Input ----

    static void keyPressed(int keyCode, int digit) {
        // Key handling is an ordered chain, and the first matching branch wins: back, team menu
        // keys, rules scrolling, format change, tab switching, select, leaderboard.
        if (keyCode == 7) {
            SoundManager.playSound(0);
            GameCanvas.setScreen(1);
        } else if (selectedTab == 6 && handleTeamMenuKey(keyCode, digit)) {
            // consumed by the team menu
        } else if (selectedTab == 5 && (keyCode == 1 || keyCode == 2)) {
            // Scrolls three lines per press; paintRules clamps the upper bound.
            rulesScroll = Math.max(0, rulesScroll + (keyCode == 1 ? -3 : 3));
        } else if (digit == 7 && stage <= STAGE_SETUP) {
            // Digit 7 cycles the format 0, 1, 2, 0 and is only accepted before the draw.
            format = (format + 1) % FORMAT_COUNT;
            GameProgress.saveGame();
            SoundManager.playSound(0);
        } else if (keyCode == 3 || digit == 1 || (GameCanvas.landscape && keyCode == 1)) {
            selectedTab = (selectedTab + tabTitles.length - 1) % tabTitles.length;
            SoundManager.playSound(0);
        } else if (keyCode == 4 || digit == 3 || (GameCanvas.landscape && keyCode == 2)) {
            selectedTab = (selectedTab + 1) % tabTitles.length;
            SoundManager.playSound(0);
        } else if (keyCode == 5 || digit == 5 || keyCode == 6) {
            // Select on any other tab returns to the overview; on the overview it runs the stage's
            // main action.
            if (selectedTab != 0) {
                selectedTab = 0;
                SoundManager.playSound(0);
            } else activate();
        } else if (digit == 0) {
            SoundManager.playSound(0);
            LeaderboardScreen.reset();
            GameCanvas.setScreen(15);
        }
    }

    /**
     * Taps are tested in priority order against the geometry stored by the last paint: close mark,
     * tabs, format buttons, team menu rows, rules scrolling, then the two overview buttons.
     */
    static void pointerPressed(int x, int y) {
        if (y < GameCanvas.mediumLineHeight + 8 && x > GameCanvas.screenWidth - 24) {
            GameCanvas.setScreen(1);
        } else if (GameCanvas.landscape && x < tabWidth && y >= tabsTop) {
            // Landscape tabs are tabHeight tall from tabsTop; the range check drops taps below the
            // last tab.
            int index = (y - tabsTop) / tabHeight;
            if (index >= 0 && index < tabTitles.length) {
                selectedTab = index;
                SoundManager.playSound(0);
            }
        } else if (!GameCanvas.landscape && y >= tabsTop && y < tabsTop + tabHeight) {
            // Portrait tabs split the screen width evenly, matching the cell width used when
            // painting.
            int index = x / (GameCanvas.screenWidth / tabTitles.length);
            if (index >= 0 && index < tabTitles.length) {
                selectedTab = index;
                SoundManager.playSound(0);
            }
        } else if (selectedTab == 0 && formatButtonWidth > 0 && y >= formatButtonY && y < formatButtonY + formatButtonHeight && x >= formatButtonX) {
            // Dividing by width plus gap finds the button. A tap in the 2-pixel gap counts as the
            // button to its left, and one past the last button is ignored.
            int index = (x - formatButtonX) / (formatButtonWidth + 2);
            if (index >= 0 && index < FORMAT_COUNT) {
                format = index;
                GameProgress.saveGame();
                SoundManager.playSound(0);
            }
        } else if (selectedTab == 6) {
            for (int row = 0; row < menuRowCount(); row++) {
                // The first tap selects a row; tapping the selected row acts on it. The name and
                // register rows send select, while the icon and member rows send right to step
                // forward.
                if (y >= teamMenuTop + row * teamMenuRowHeight && y < teamMenuTop + (row + 1) * teamMenuRowHeight) {
                    if (teamMenuCursor == row)
                        handleTeamMenuKey(row != 0 && (row < 2 || row >= menuRowCount() - 1) ? 5 : 4, -1);
                    else teamMenuCursor = row;
                    SoundManager.playSound(0);
                    return;
                }
            }
        } else if (selectedTab == 5) {
            // Taps in the lower half scroll down four lines and taps in the upper half scroll up.
            rulesScroll = Math.max(0, rulesScroll + (y > GameCanvas.screenHeight / 2 ? 4 : -4));
        } else if (selectedTab == 0 && buttonWidth > 0 && GameCanvas.isInside(x, y, actionButtonX, buttonsY, buttonWidth, buttonHeight)) {
            activate();
        } else if (selectedTab == 0 && viewButtonWidth > 0 && GameCanvas.isInside(x, y, viewButtonX, buttonsY, viewButtonWidth, buttonHeight)) {
            // Before the draw the view button opens group A; afterwards it opens the player's own
            // group.
            selectedTab = 1 + (stage >= STAGE_GROUP ? playerGroup() : 0);
            SoundManager.playSound(0);
        }
    }
}
