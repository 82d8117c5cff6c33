/*
 * Simulates the matchmaking flow before a match: a search that reveals players one by one, a ready
 * check, lane selection, a champion draft against timed bot picks, and a loading screen with
 * per-player progress bars. initMatch fills the per-slot arrays and picks the first screen.
 * enterPhase seeds random schedules for screen ids 20 to 24, and updatePhase advances bots and
 * timeouts each frame against frameTime minus lastActivityTime. handleKey and handlePointer apply
 * the human's input. paint draws the screen for GameCanvas.screenId and records the rectangles
 * that handlePointer tests, so taps follow the last painted layout.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All state is static. Slot arrays hold 20 entries but only indices below slotCount are live.
 * Slots 0..teamSize-1 form team 0 and the rest form team 1. Slot 0 is the human player.
 */
final class MatchDraft {
    /**
     * Mode passed to initMatch. Unless gameMode is 2, a value of 0 gives ten slots, 1 gives six
     * and any other value two. Value 2 also takes the single-bot early exit in initMatch (outside
     * gameModes 8 and 9), goes straight from the ready check to the draft, and clears canSuggest
     * on entering phase 24.
     */
    static int matchMode;
    /**
     * Tier passed to initMatch. Bot tiers are rolled around it, and the search screen uses it to
     * index GameData.difficultyLevels.
     */
    private static int baseTier;
    /**
     * Number of live slots: 20 when gameMode is 2, otherwise 10, 6 or 2 by matchMode. It is always
     * even, so teamSize is exactly half.
     */
    static int slotCount;
    static int teamSize;
    /**
     * Index into GameData.gameModes for the mode label on the search and ready screens.
     */
    static int modeListIndex;
    /**
     * Values read here: 2 forces 20 slots and skips lane selection, 1 derives AI level and bot
     * tiers from rank points, and 10 fills every slot with random picks and opens the loading
     * screen directly. Values 8 and 9 keep matchMode 2 from taking the single-bot early exit.
     */
    static int gameMode;
    static String[] playerNames = new String[20];
    /**
     * Index 0 is for team 0 and index 1 for team 1. A value of 3 forces tier 3 on that team's
     * bots.
     */
    static int[] teamAiLevels = new int[2];
    /**
     * Chosen in initMatch: 15, 6 or 0 from the enemy AI level, from the rank table in gameMode 1,
     * and 0 when spectating.
     */
    static int randomBuyChance;

    /**
     * Both tables are indexed by GameProgress.tierOf(rankPoints), so that call must return 0..7.
     */
    private static int[] rankTier = {0, 1, 1, 2, 2, 3, 3, 3};
    private static int[] rankRandomBuyChance = {40, 28, 18, 10, 5, 2, 0, 0};

    /**
     * Parallel per-slot arrays, all indexed by slot number.
     */
    static int[] slotTeam = new int[20];
    /**
     * Champion id 0..49, or -1 before a pick.
     */
    static int[] slotChampion = new int[20];
    /**
     * Skin level shown for the slot's champion, with 0 as the default look. For slot 0 it is
     * written back to GameProgress.equippedSkins.
     */
    static int[] slotLevel = new int[20];
    /**
     * Spell index 0..8 into GameData.spellNames.
     */
    static int[] slotSpell = new int[20];
    /**
     * Random role 0..5 for bots. It is matched against GameData.heroRoles when scoring picks, and
     * mapped through laneByRole when a bot has no champion yet.
     */
    private static int[] slotRole = new int[20];
    static int[] slotTier = new int[20];
    /**
     * Bit c set means the bot may draft champion c. Champions for which GameData.isFree holds
     * qualify without a bit.
     */
    private static long[] slotPool = new long[20];
    /**
     * initMatch sets only slot 0.
     */
    static boolean[] slotHuman = new boolean[20];

    /**
     * Set when a slot's champion is final. isChampionTaken looks only at picked slots.
     */
    private static boolean[] slotPicked = new boolean[20];
    /**
     * Millisecond offsets compared with the phase's elapsed time. Found times belong to the
     * search; connect, prepare and ready times to the ready check; pick times to the draft.
     */
    private static long[] slotFoundTimes = new long[20];
    private static long[] slotConnectTimes = new long[20];
    private static long[] slotPrepareTimes = new long[20];
    private static long[] slotReadyTimes = new long[20];
    private static long[] slotPickTimes = new long[20];
    /**
     * Reused per phase so each bot's sound plays once: the search marks found slots and the ready
     * check marks ready ones. initMatch and enterPhase(21) clear it.
     */
    private static boolean[] slotAnnounced = new boolean[20];

    /**
     * Seven progress points per slot, in thousandths, at even sixths of the ten-second load. Built
     * in enterPhase(24) and read by drawLoadingScreen.
     */
    private static int[][] slotLoadCurves = new int[20][7];

    /**
     * 0 while a phase runs and 1 once its exit has begun. phaseStartTime then holds the frame time
     * from which the exit delay counts.
     */
    private static int phaseStep;
    private static long phaseStartTime;
    /**
     * Set once by markReady. The ready check ends only with this set, the 10 s countdown over and
     * all bots ready.
     */
    private static boolean humanReady;
    /**
     * Ready-check keyboard focus: 0 is the ready button, 1 is surrender.
     */
    private static int focusedButton;

    private static int cursorChampion;
    /**
     * Champion chosen by the first select press, or -1. A second press on the same cell locks it.
     */
    private static int pendingChampion;
    /**
     * True once slot 0's champion is final. initMatch also sets it when spectating, because the
     * loading screen will not exit without it.
     */
    private static boolean localLocked;
    /**
     * Frame time at which the final flash started, or 0 while loading is still counting.
     */
    private static long introStartTime;
    /**
     * Number of CameraManager.setupPhase steps run so far, 0..6.
     */
    private static int setupStep;
    /**
     * A random index 0..8 maps through this table. Spell 0 is drawn with chance 3/9 and spells
     * 3..8 with 1/9 each; spells 1 and 2 come only from the role rules.
     */
    private static int[] spellTable = {0, 0, 0, 3, 4, 5, 6, 7, 8};

    /**
     * Grid geometry written by drawPickScreen and read by key and pointer handling. gridColumns is
     * also the step for the up and down keys.
     */
    private static int gridX;
    private static int gridY;
    private static int gridColumns;
    private static int cellSize = 30;
    private static int scrollRow;
    /**
     * Rows that fit in the grid panel, recomputed on every paint with a minimum of 2.
     */
    private static int visibleRows = 3;
    /**
     * Hit rectangles recorded during paint for handlePointer. mainButton is the cancel button on
     * the search screen and the ready button on the ready check.
     */
    private static int mainButtonX;
    private static int mainButtonY;
    private static int mainButtonWidth;
    private static int mainButtonHeight;
    private static int surrenderX;
    private static int surrenderY;
    private static int surrenderWidth;
    private static int surrenderHeight;
    private static int confirmX;
    private static int confirmY;
    private static int confirmWidth;
    private static int confirmHeight;

    /**
     * The name arrays, laneDescriptions and laneColors are all indexed by lane id 0..4.
     */
    static final String[] laneLongNames = {"\u0110\u01af\u1edcNG CAESAR", "\u0110I R\u1eeaNG", "\u0110\u01af\u1edcNG GI\u1eeeA",
            "TR\u1ee2 TH\u1ee6", "\u0110\u01af\u1edcNG R\u1ed2NG"};
    static final String[] laneShortNames = {"Top", "R\u1eebng", "Gi\u1eefa", "Tr\u1ee3 th\u1ee7", "R\u1ed3ng"};
    private static String[] laneDescriptions = {"\u0110\u01b0\u1eddng tr\u00ean, solo 1v1, ch\u1ed1ng ch\u1ecbu, d\u1eabn \u0111\u1ea7u giao tranh.",
            "\u0110i kh\u1eafp r\u1eebng, \u0103n qu\u00e1i, h\u1ed7 tr\u1ee3 c\u00e1c \u0111\u01b0\u1eddng, gi\u00e0nh r\u1ed3ng.",
            "\u0110\u01b0\u1eddng trung t\u00e2m, g\u00e2y s\u00e1t th\u01b0\u01a1ng ph\u00e9p, ki\u1ec3m so\u00e1t b\u1ea3n \u0111\u1ed3.",
            "B\u1ea3o v\u1ec7 \u0111\u1ed3ng \u0111\u1ed9i, \u0111i c\u00f9ng x\u1ea1 th\u1ee7 \u0111\u01b0\u1eddng d\u01b0\u1edbi.",
            "\u0110\u01b0\u1eddng d\u01b0\u1edbi, g\u00e2y s\u00e1t th\u01b0\u01a1ng v\u1eadt l\u00fd, m\u1ea1nh v\u1ec1 cu\u1ed1i tr\u1eadn."};
    /**
     * RGB colors per lane id, used for row borders, stripes and card text.
     */
    static final int[] laneColors = {3832575, 3190912, 10510591, 6340672, 16728128};
    static final int[] laneTypes = {0, 3, 1, 2, 2};
    /**
     * Lane id per slot, or -1 until assigned.
     */
    static int[] slotLane = new int[20];
    /**
     * Offset at which each allied bot takes a lane on the lane screen.
     */
    private static long[] slotLaneTimes = new long[20];
    /**
     * True once every slot has a lane. It enables lane bonuses in bot scoring, the suggestion key
     * and the lane marks in the grid. initMatch clears it.
     */
    static boolean canSuggest;

    /**
     * Row in laneOptions highlighted for the human, not a lane id.
     */
    private static int laneIndex;
    /**
     * 0 while lanes are open and 1 once all are assigned. lanesDoneTime marks that moment for the
     * 1.2 s delay before the draft.
     */
    private static int laneState;
    private static long lanesDoneTime;
    /**
     * Lane ids offered: all five when a team has five or more players, otherwise 0, 2 and 4.
     */
    private static int[] laneOptions;
    /**
     * Lane category per bot role, passed through mapLaneIndex when the bot has no champion.
     */
    private static int[] laneByRole = {0, 4, 2, 0, 1, 3};

    /**
     * Lane list geometry from the last drawLaneSelect. laneListX is the right edge of the rows
     * that taps may hit.
     */
    private static int laneListX;
    private static int laneListY;
    private static int laneRowHeight;

    /**
     * Highlighted cell 0..8 in the 3x3 spell popup.
     */
    private static int popupSelection;
    /**
     * Champion the skin preview is set up for. enterPhase(22) resets it to -1, and drawPickScreen
     * sets it while painting.
     */
    private static int previewChampion = -1;
    private static int previewSkin;
    private static int spellX;
    private static int spellY;
    private static int spellWidth;
    private static int spellHeight;
    private static int popupX;
    private static int popupY;
    private static int popupCellWidth;
    private static int popupCellHeight;
    /**
     * Cached draft background. mapImageLandscape records the orientation it was loaded for.
     */
    private static Image mapImage;
    private static boolean mapImageLandscape;
    private static boolean spellPopupOpen;

    private static String[] statNames = {"C\u00f4ng", "Th\u1ee7", "C\u01a1 \u0111\u1ed9ng", "Kh\u1ed1ng ch\u1ebf"};

    /**
     * Resets every live slot for a new match and chooses where it starts. Bots get distinct random
     * nicknames, a random role, a tier near the requested one and a random champion pool. Later
     * blocks override tiers for strong team AI, rank play and spectating. Spectating jumps
     * straight to loading with random picks, single-bot practice jumps to the draft, and every
     * other case hands over to Dialog.startSearch.
     */
    static void initMatch(int mode, int tier) {
        matchMode = mode;
        baseTier = tier;
        canSuggest = false;

        // Worked: gameMode 2 gives 20 slots and teams of 10. Otherwise matchMode 0 gives 10, 1
        // gives 6 and anything else 2, so teams of 5, 3 or 1.
        slotCount = (gameMode == 2 ? 20 : mode == 0 ? 10 : mode == 1 ? 6 : 2);
        teamSize = slotCount / 2;
        // Marks nicknames already handed out so bots get distinct names. With at most 19 bots, the
        // redraw loop always finds a free index among 235.
        boolean[] used = new boolean[235];

        for (int i = 0; i < slotCount; ++i) {
            slotTeam[i] = i < teamSize ? 0 : 1;
            slotHuman[i] = i == 0;
            slotChampion[i] = -1;
            slotPicked[i] = false;
            slotAnnounced[i] = false;
            slotLevel[i] = 0;
            // Slot 0 keeps the player's own name and skips the bot setup, so its role and pool
            // keep whatever the previous match left.
            if (i == 0) {
                playerNames[i] = GameProgress.playerName;
                continue;
            }
            int nick;
            do {
                nick = GameCanvas.randomInt(235);
            } while (used[nick]);
            used[nick] = true;
            playerNames[i] = GameData.playerNicknames[nick];
            slotRole[i] = GameCanvas.randomInt(6);
            int roll = GameCanvas.randomInt(10);
            // A roll of 0-1 lowers the tier by one, 8-9 raises it, and anything else keeps it, so
            // each direction has a 20% chance. The two checks clamp to 0..3; for example, tier 3
            // with roll 9 gives 4, then 3.
            slotTier[i] = tier + (roll < 2 ? -1 : (roll > 7 ? 1 : 0));
            if (slotTier[i] < 0) {
                slotTier[i] = 0;
            }
            if (slotTier[i] > 3) {
                slotTier[i] = 3;
            }
            // Seeds each bot's pool with the free champions, then adds 5..14 random bits from
            // 10..49. Repeats only set a bit already set, so the pool can hold fewer than count
            // extras.
            long poolBits = 529407L;
            int count = 5 + GameCanvas.randomInt(10);
            for (int extra = 0; extra < count; ++extra) {
                poolBits |= 1L << (10 + GameCanvas.randomInt(40));
            }
            slotPool[i] = poolBits;
        }
        // The enemy AI level also sets randomBuyChance: level 0 gives 15, level 1 gives 6, and
        // higher levels give 0.
        teamAiLevels[0] = GameProgress.allyAiStyle;
        teamAiLevels[1] = GameProgress.enemyAiStyle;
        randomBuyChance = teamAiLevels[1] == 0 ? 15 : (teamAiLevels[1] == 1 ? 6 : 0);
        // A team at AI level 3 puts all its bots on tier 3, replacing the rolled tier.
        for (int i = 1; i < slotCount; ++i) {
            if (teamAiLevels[slotTeam[i] == 0 ? 0 : 1] == 3) {
                slotTier[i] = 3;
            }
        }
        if (gameMode == 1) {
            int aiLevel;
            // The boss-kill threshold index picks the shared AI level and the bot tier. Entries
            // 6 and 7 of the rank tables are identical, so the top two indices behave alike.
            int bossIdx = GameProgress.tierOf(GameProgress.rankPoints);
            // Worked: index 4 gives AI level 2 for both teams, randomBuyChance 5, and bot tier
            // rankTier[4] = 2, raised to 3 when the roll is 8 or 9. Both team levels are replaced,
            // so the saved AI styles do not apply in this mode.
            aiLevel = bossIdx <= 1 ? 0 : (bossIdx <= 3 ? 1 : (bossIdx <= 5 ? 2 : 3));
            teamAiLevels[1] = aiLevel;
            teamAiLevels[0] = aiLevel;
            randomBuyChance = rankRandomBuyChance[bossIdx];
            for (int i = 1; i < slotCount; ++i) {
                slotTier[i] = Math.min(3, rankTier[bossIdx] + (GameCanvas.randomInt(10) > 7 ? 1 : 0));
            }
        }
        // Slot 0 gets the requested tier after all the bot overrides.
        slotTier[0] = tier;
        if (gameMode == 10) {
            teamAiLevels[0] = SpectatorMenu.blueLevel;
            teamAiLevels[1] = SpectatorMenu.redLevel;
            randomBuyChance = 0;
            // Spectating: every slot, slot 0 included, draws a distinct champion from the 50. The
            // redraw loop ends because at most 20 are needed.
            boolean[] picked = new boolean[50];
            for (int i = 0; i < slotCount; ++i) {
                int champ;
                do {
                    champ = GameCanvas.randomInt(50);
                } while (picked[champ]);
                picked[champ] = true;
                slotChampion[i] = champ;
                slotPicked[i] = true;
                // Half the time the default skin 0 is used, otherwise a level from 1 to maxLevels
                // - 1.
                slotLevel[i] = GameCanvas.randomInt(2) == 0 ? 0 : 1 + GameCanvas.randomInt(HeroSkins.maxLevels[champ] - 1);
                int style = GameData.heroRoles[champ];
                // Role 4 always takes spell 2 and role 5 spell 1. Any other role draws from
                // spellTable.
                slotSpell[i] = (style == 4 ? 2 : (style == 5 ? 1 : spellTable[GameCanvas.randomInt(9)]));
                slotTier[i] = slotTeam[i] == 0 ? SpectatorMenu.blueDifficulty : SpectatorMenu.redDifficulty;
                if (teamAiLevels[slotTeam[i]] == 3) {
                    slotTier[i] = 3;
                }
            }
            // No human plays, so slot 0 gets a random nickname and is marked locked. The loading
            // screen will not leave until localLocked is true.
            playerNames[0] = GameData.playerNicknames[GameCanvas.randomInt(235)];
            canSuggest = false;
            localLocked = true;
            GameCanvas.setScreen(24);
            return;
        }
        // Single-bot play outside gameModes 8 and 9 skips search and ready. Slot 1 gets a fixed
        // pool mask and the player's tier, then the draft screen opens.
        if (mode == 2 && gameMode != 8 && gameMode != 9) {
            playerNames[1] = "Bot Luy\u1ec7n T\u1eadp";
            slotPool[1] = 1125899906842623L;
            slotTier[1] = tier;
            Dialog.clearCache();
            GameCanvas.setScreen(22);
            return;
        }
        Dialog.startSearch();
    }

    /**
     * Resets phaseStep and phaseStartTime, then seeds the random schedule for the given phase id,
     * using the same ids as GameCanvas.screenId in updatePhase. All times are millisecond offsets
     * that updatePhase compares with frameTime minus lastActivityTime. Ids without a block only
     * get the reset.
     */
    static void enterPhase(int phase) {
        long now = GameCanvas.frameTime;
        phaseStep = 0;
        phaseStartTime = now;
        if (phase == 20) {
            // Search: bot found times grow by 250..699 ms each from a 500 ms start. In a ten-slot
            // match the last bot therefore appears between 2750 and 6791 ms. Slot 0 is found at 0.
            long time = 500L;
            slotFoundTimes[0] = 0L;
            for (int i = 1; i < slotCount; ++i) {
                time += 250 + GameCanvas.randomInt(450);
                slotFoundTimes[i] = time;
            }
            return;
        }
        if (phase == 21) {
            humanReady = false;
            focusedButton = 0;
            slotFoundTimes[0] = 0L;
            // lateSlot lies in 1..slotCount-1, so it is always a bot slot; slotCount is at least 2.
            int lateSlot = 1 + GameCanvas.randomInt(slotCount - 1);
            for (int i = 1; i < slotCount; ++i) {
                // Connect is 0..1499, prepare 500..2999 later, and ready 300..6299 after that, so
                // an uncapped ready time can reach 10797 ms. The cap moves such times into
                // 9601..9900. One random bot is forced late, ready between 8800 and 9899 ms.
                slotConnectTimes[i] = GameCanvas.randomInt(1500);
                slotPrepareTimes[i] = slotConnectTimes[i] + 500L + GameCanvas.randomInt(2500);
                slotReadyTimes[i] = slotPrepareTimes[i] + 300L + GameCanvas.randomInt(6000);
                if (i == lateSlot) {
                    slotReadyTimes[i] = 8800 + GameCanvas.randomInt(1100);
                }
                if (slotReadyTimes[i] > 9900L) {
                    slotReadyTimes[i] = 9900L - GameCanvas.randomInt(300);
                }
                // Keeps connect < prepare < ready after the caps; if the chain collapses, connect is
                // pushed back but never below 0.
                if (slotPrepareTimes[i] >= slotReadyTimes[i]) {
                    slotPrepareTimes[i] = slotReadyTimes[i] - 200L;
                }
                if (slotConnectTimes[i] >= slotPrepareTimes[i]) {
                    slotConnectTimes[i] = Math.max(0L, slotPrepareTimes[i] - 300L);
                }
                slotAnnounced[i] = false;
            }
            return;
        }
        if (phase == 22) {
            localLocked = false;
            pendingChampion = -1;
            // The cursor starts on the saved main hero when owned, else on champion 0. With lane
            // suggestions on and that hero off lane, it jumps to the first owned, untaken champion
            // for slot 0's lane, scanning from index 0.
            cursorChampion = GameProgress.isUnlocked(GameProgress.mainHero) ? GameProgress.mainHero : 0;
            if (canSuggest && !isChampionInLane(cursorChampion, slotLane[0])) {
                int candidate = findNextChampion(-1);
                if (candidate >= 0) {
                    cursorChampion = candidate;
                }
            }
            // Saved spell values of 9 or more fall back to spell 0.
            slotSpell[0] = GameProgress.spell < 9 ? GameProgress.spell : 0;
            spellPopupOpen = false;
            // Clears every pick, slot 0 included, so picks from spectating or earlier rounds do
            // not carry over.
            for (int i = 0; i < slotCount; ++i) {
                slotPicked[i] = false;
                slotChampion[i] = -1;
                slotLevel[i] = 0;
            }
            previewChampion = -1;
            for (int i = 1; i < slotCount; ++i) {
                // Each bot picks at a random moment 5000..10000 ms into the draft.
                slotPickTimes[i] = 5000 + GameCanvas.randomInt(5001);
            }
            return;
        }
        if (phase == 23) {
            // Enemy slots get lanes at once. Allied bots are scheduled in slot order, 900 ms apart
            // from 5 s plus 0..399 ms each. For example, with four allied bots the last one picks
            // between 7700 and 8099 ms.
            laneOptions = teamSize >= 5 ? new int[]{0, 1, 2, 3, 4} : new int[]{0, 2, 4};
            for (int i = 0; i < slotCount; ++i) {
                slotLane[i] = -1;
            }
            laneState = 0;
            lanesDoneTime = 0L;
            for (int i = 0; i < slotCount; ++i) {
                if (slotTeam[i] == slotTeam[0]) continue;
                assignLane(i);
            }
            int order = 0;
            for (int i = 0; i < slotCount; ++i) {
                if (slotTeam[i] != slotTeam[0] || slotHuman[i]) continue;
                slotLaneTimes[i] = 5000L + order++ * 900 + GameCanvas.randomInt(400);
            }
            laneIndex = 0;
            // The highlighted row starts on the lane of the main hero (or champion 0 when not
            // owned), mapped to the offered lanes. Options hold distinct ids, so at most one row
            // matches.
            int preferred = mapLaneIndex(GameData.heroLanes[GameProgress.isUnlocked(GameProgress.mainHero) ? GameProgress.mainHero : 0]);
            for (int i = 0; i < laneOptions.length; ++i) {
                if (laneOptions[i] != preferred) continue;
                laneIndex = i;
            }
            return;
        }
        if (phase == 24) {
            // Clears mapImage, GameCanvas.sp28Image and Dialog.animFrames, and resets
            // Dialog.cachedHeroId, before loading starts.
            mapImage = null;
            GameCanvas.sp28Image = null;
            Dialog.animFrames = null;
            Dialog.cachedHeroId = -1;
            spellPopupOpen = false;
            if (matchMode == 2) {
                canSuggest = false;
            }
            // Each slot gets a random loading curve: 7 points rising from 0 to 1000.
            for (int i = 0; i < slotCount; ++i) {
                int[] curve = slotLoadCurves[i];
                int total = 0;
                int[] raw = new int[5];
                for (int j = 0; j < 5; ++j) {
                    // Each of five increments has a 25% chance of being 0..5, a near stall, and is
                    // otherwise 10..99. The total is zero only when all five draw 0, which the
                    // next check turns into a single step.
                    int v = GameCanvas.randomInt(100) < 25 ? GameCanvas.randomInt(6) : 10 + GameCanvas.randomInt(90);
                    raw[j] = v;
                    total += v;
                }
                if (total == 0) {
                    raw[0] = 1;
                    total = 1;
                }
                // A scale of 820..970 keeps curve[5] below 1000, so the last segment finishes the
                // bar. Worked: raw 50, 0, 30, 20, 0 with total 100 and scale 900 gives 0, 450,
                // 450, 720, 900, 900, 1000.
                int scale = 820 + GameCanvas.randomInt(151);
                curve[0] = 0;
                int running = 0;
                for (int k = 0; k < 5; ++k) {
                    running += raw[k];
                    curve[k + 1] = running * scale / total;
                }
                curve[6] = 1000;
            }
            // Setup restarts at step 0 with the flash not yet started. updatePhase runs the steps
            // during loading.
            setupStep = 0;
            introStartTime = 0L;
            CameraManager.imageCache = null;
            // The camera RNG is reseeded from CameraManager.randomSeed after the refresh, so camera
            // setup follows that seed.
            Replay.refreshSeed();
            CameraManager.random = new Random(CameraManager.randomSeed);
            CameraManager.resetBeforeSetup();
        }
    }

    /**
     * Advances the current screen by one frame. It reveals or readies bots whose times have
     * passed, makes bot picks, applies the human's timeouts and switches screens once each phase's
     * exit delay has run. Schedules use elapsed, taken once per call; exit delays use frameTime
     * minus phaseStartTime.
     */
    static void updatePhase() {
        long elapsed = GameCanvas.frameTime - GameCanvas.lastActivityTime;
        switch (GameCanvas.screenId) {
            case 20: {
                if (phaseStep == 0) {
                    for (int i = 1; i < slotCount; ++i) {
                        if (slotAnnounced[i] || elapsed < slotFoundTimes[i]) continue;
                        slotAnnounced[i] = true;
                        SoundManager.playSound(0);
                    }
                    // Found times rise with the slot index, so the last slot's time is the latest.
                    // Half a second after it the screen moves to step 1, and 1200 ms later to the
                    // ready check.
                    if (elapsed >= slotFoundTimes[slotCount - 1] + 500L) {
                        phaseStep = 1;
                        phaseStartTime = GameCanvas.frameTime;
                        SoundManager.playSound(3);
                        return;
                    }
                    break;
                }
                if (GameCanvas.frameTime - phaseStartTime > 1200L) {
                    GameCanvas.setScreen(21);
                    return;
                }
                break;
            }
            case 21: {
                for (int i = 1; i < slotCount; ++i) {
                    if (slotAnnounced[i] || elapsed < slotReadyTimes[i]) continue;
                    slotAnnounced[i] = true;
                    SoundManager.playSound(8);
                }
                // Leaves the ready phase only when the human is ready, the 10 s countdown is over
                // and every bot's ready time has passed.
                if (phaseStep == 0 && humanReady && elapsed >= 10000L) {
                    allBotsReady : {
                        for (int idx = 1; idx < slotCount; ++idx) {
                            if (elapsed >= slotReadyTimes[idx]) continue;
                            break allBotsReady;
                        }
                        phaseStep = 1;
                        phaseStartTime = GameCanvas.frameTime;
                    }
                }
                // After 600 ms, practice (matchMode 2) and 20-slot games go straight to the draft;
                // others go to lane selection.
                if (phaseStep == 1 && GameCanvas.frameTime - phaseStartTime > 600L) {
                    GameCanvas.setScreen(matchMode != 2 && gameMode != 2 ? 23 : 22);
                    return;
                }
                break;
            }
            case 22: {
                // Each unpicked bot whose pick time has passed chooses now. Several bots can pick
                // in one frame, in slot order, and later bots see earlier picks as taken.
                for (int i = 1; i < slotCount; ++i) {
                    int slot;
                    if (slotPicked[i] || elapsed < slotPickTimes[slot = i]) continue;
                    int best = -1;
                    int bestScore = -1073741824;
                    for (int champ = 0; champ < 50; ++champ) {
                        int n;
                        // A candidate must be in the slot's pool or be free for everyone, must
                        // not be taken, and, while the human is still choosing, must not be the
                        // human's cursor or pending champion.
                        if ((slotPool[slot] & 1L << champ) == 0L && !GameData.isFree(champ) || isChampionTaken(champ, slot) || !localLocked && (champ == cursorChampion || champ == pendingChampion)) continue;
                        // The score is random 0..29, +60 when no picked ally shares the role, +40
                        // when the role matches the bot's own, +90 for a lane match while
                        // suggestions are on, and +4 per price tier. It is -35 for a
                        // player-unlocked champion on team 0 while the human is choosing. Ties
                        // keep the lower id. Worked: role match, no same-role ally, no lane bonus
                        // and price tier 2 give r + 108.
                        int score = GameCanvas.randomInt(30);
                        int style = GameData.heroRoles[champ];
                        int sameStyle = 0;
                        for (n = 0; n < slotCount; ++n) {
                            if (n == slot || !slotPicked[n] || slotTeam[n] != slotTeam[slot] || GameData.heroRoles[slotChampion[n]] != style) continue;
                            sameStyle = 1;
                        }
                        if (sameStyle == 0) {
                            score += 60;
                        }
                        if (style == slotRole[slot]) {
                            score += 40;
                        }
                        if (canSuggest && isChampionInLane(champ, slotLane[slot])) {
                            score += 90;
                        }
                        if (!localLocked && GameProgress.isUnlocked(champ) && slotTeam[slot] == 0) {
                            score -= 35;
                        }
                        if ((score += GameData.heroPriceTiers[champ] << 2) <= bestScore) continue;
                        bestScore = score;
                        best = champ;
                    }
                    // The fallback ignores pools but still skips taken champions and the human's
                    // cursor and pending pick. If even that finds none, champion 0 is used
                    // regardless.
                    if (best < 0) {
                        for (int champ = 0; champ < 50 && best < 0; ++champ) {
                            if (isChampionTaken(champ, slot) || !localLocked && (champ == cursorChampion || champ == pendingChampion)) continue;
                            best = champ;
                        }
                        if (best < 0) {
                            best = 0;
                        }
                    }
                    slotChampion[slot] = best;
                    slotPicked[slot] = true;
                    slotLevel[slot] = GameCanvas.randomInt(2) == 0 ? 0 : 1 + GameCanvas.randomInt(HeroSkins.maxLevels[best] - 1);
                    int bestStyle = GameData.heroRoles[best];
                    // Role 4 takes spell 2, and role 0 takes it one time in three, otherwise
                    // drawing from spellTable. Role 5 takes spell 1 or 8 with equal chance. Other
                    // roles draw from spellTable.
                    slotSpell[slot] = bestStyle == 4 || bestStyle == 0 && GameCanvas.randomInt(3) == 0 ? 2 : (bestStyle == 5 ? (GameCanvas.randomInt(2) == 0 ? 1 : 8) : spellTable[GameCanvas.randomInt(9)]);
                    SoundManager.playSound(9);
                }
                // After 30 s the human is locked in on the pending pick if owned and free, else
                // the cursor, else the lowest owned free champion, else 0. Unlike lockChampion,
                // this writes neither equippedSkins nor the spell to saved progress.
                if (!localLocked && elapsed >= 30000L) {
                    int pick = -1;
                    if (pendingChampion >= 0 && isChampionAvailable(pendingChampion)) {
                        pick = pendingChampion;
                    } else if (isChampionAvailable(cursorChampion)) {
                        pick = cursorChampion;
                    } else {
                        for (int i = 0; i < 50 && pick < 0; ++i) {
                            if (!isChampionAvailable(i)) continue;
                            pick = i;
                        }
                    }
                    if (pick < 0) {
                        pick = 0;
                    }
                    slotChampion[0] = pick;
                    slotPicked[0] = true;
                    localLocked = true;
                    slotLevel[0] = pick == previewChampion ? previewSkin : GameProgress.getEquippedSkin(pick);
                    GameCanvas.showToast(new StringBuffer().append("H\u1ebft gi\u1edd: t\u1ef1 ch\u1ecdn ").append(GameData.heroNames[pick]).toString());
                }
                // The draft ends once slot 0 is locked and allSlotsPicked holds. 900 ms later the
                // loading screen opens.
                if (phaseStep == 0 && localLocked && allSlotsPicked()) {
                    phaseStep = 1;
                    phaseStartTime = GameCanvas.frameTime;
                }
                if (phaseStep == 1 && GameCanvas.frameTime - phaseStartTime > 900L) {
                    GameCanvas.setScreen(24);
                    return;
                }
                break;
            }
            case 23: {
                updateLanePicks(elapsed);
                return;
            }
            case 24: {
                // Runs one match setup step every 400 ms from 200 ms; at 10 s the remaining steps
                // run at once and the intro flash starts.
                if (setupStep < 6 && elapsed > 200 + setupStep * 400) {
                    // Step s becomes due once elapsed passes 200 + 400 * s ms, so the last step is
                    // due at 2200 ms. At most one step runs per frame here, so late frames catch
                    // up one step at a time.
                    CameraManager.setupPhase(setupStep);
                    ++setupStep;
                }
                if (elapsed >= 10000L && introStartTime == 0L) {
                    while (setupStep < 6) {
                        CameraManager.setupPhase(setupStep);
                        ++setupStep;
                    }
                    introStartTime = GameCanvas.frameTime;
                    SoundManager.playSound(3);
                }
                // Leaves for screen 25 only 450 ms after the flash began and only with slot 0
                // locked. The flash itself needs ten seconds of loading.
                if (introStartTime == 0L || GameCanvas.frameTime - introStartTime <= 450L || !localLocked) break;
                GameCanvas.setScreen(25);
            }
        }
    }

    /**
     * Checks bots only. Slot 0 is covered by localLocked at the caller.
     */
    private static boolean allSlotsPicked() {
        for (int i = 1; i < slotCount; ++i) {
            if (slotPicked[i]) continue;
            return false;
        }
        return true;
    }

    /**
     * True when another picked slot holds champ. The given slot is skipped so its own pick never
     * blocks it, and unpicked slots holding an old id do not count.
     */
    private static boolean isChampionTaken(int champ, int slot) {
        for (int i = 0; i < slotCount; ++i) {
            if (i == slot || !slotPicked[i] || slotChampion[i] != champ) continue;
            return true;
        }
        return false;
    }

    /**
     * Whether the human may take champ: it must be unlocked and not held by any bot.
     */
    private static boolean isChampionAvailable(int champ) {
        return GameProgress.isUnlocked(champ) && !isChampionTaken(champ, 0);
    }

    /**
     * Locks slot 0 on the pending pick, or on the cursor when nothing is pending. Unowned or taken
     * champions show a toast and leave the draft open. On success the preview skin becomes the
     * slot's skin, and that skin and the current spell are saved.
     */
    private static void lockChampion() {
        if (localLocked) return;
        int champ = pendingChampion >= 0 ? pendingChampion : cursorChampion;
        if (!GameProgress.isUnlocked(champ)) {
            GameCanvas.showToast("B\u1ea1n ch\u01b0a s\u1edf h\u1eefu t\u01b0\u1edbng n\u00e0y");
            return;
        }
        if (isChampionTaken(champ, 0)) {
            GameCanvas.showToast("T\u01b0\u1edbng \u0111\u00e3 b\u1ecb ch\u1ecdn");
            return;
        }
        slotChampion[0] = champ;
        slotPicked[0] = true;
        localLocked = true;
        slotLevel[0] = champ == previewChampion ? previewSkin : GameProgress.getEquippedSkin(champ);
        GameProgress.equippedSkins[champ] = (byte)slotLevel[0];
        GameProgress.spell = slotSpell[0];
        GameProgress.saveGame();
        SoundManager.playSound(9);
    }

    /**
     * Routes a key code on the current screen. digit carries a number key, or -1 from pointer
     * calls that need none. Keys 1 and 2 move a row up and down, 3 and 4 step left and right, 5
     * selects, 6 confirms and 7 backs out. Cases that end with break fall through to the shared
     * click sound.
     */
    static void handleKey(int key, int digit) {
        if (GameCanvas.screenId == 23) {
            handleLaneKey(key);
            return;
        }
        switch (GameCanvas.screenId) {
            case 20: {
                // Only key 7 acts here: it cancels the search, returns to screen 1 and shows a
                // toast.
                if (key != 7) return;
                SoundManager.playSound(0);
                GameCanvas.setScreen(1);
                GameCanvas.showToast("\u0110\u00e3 h\u1ee7y t\u00ecm tr\u1eadn");
                return;
            }
            case 21: {
                // Any arrow flips focus between the two buttons.
                if (key == 3 || key == 4 || key == 1 || key == 2) {
                    focusedButton = 1 - focusedButton;
                    break;
                }
                if (key == 5) {
                    if (focusedButton == 0) {
                        markReady();
                        return;
                    } else {
                        // Surrender asks first. Dialog 201 is answered in onDialogResult.
                        GameCanvas.showYesNoDialog(201, "\u0110\u1ea7u h\u00e0ng s\u1ebd h\u1ee7y tr\u1eadn v\u00e0 tr\u1edf v\u1ec1 s\u1ea3nh. X\u00e1c nh\u1eadn?");
                        return;
                    }
                }
                if (key == 6) {
                    markReady();
                    return;
                }
                if (key != 7) return;
                GameCanvas.showYesNoDialog(201, "\u0110\u1ea7u h\u00e0ng s\u1ebd h\u1ee7y tr\u1eadn v\u00e0 tr\u1edf v\u1ec1 s\u1ea3nh. X\u00e1c nh\u1eadn?");
                return;
            }
            case 22: {
                int dir;
                if (spellPopupOpen) {
                    if (key == 3) {
                        // Nine cells form a 3x3 grid. Left and right step by one, wrapping across
                        // rows; up and down step by three. For example, up from cell 1 gives (1 +
                        // 6) % 9 = 7.
                        popupSelection = (popupSelection + 9 - 1) % 9;
                    } else if (key == 4) {
                        popupSelection = (popupSelection + 1) % 9;
                    } else if (key == 1) {
                        popupSelection = (popupSelection + 9 - 3) % 9;
                    } else {
                        if (key != 2) {
                            if (key != 5 && key != 6) {
                                // Keys other than arrows, 5, 6, digit 9 or 7 leave the popup open
                                // without a sound.
                                if (digit == 9 || key == 7) {
                                    spellPopupOpen = false;
                                    SoundManager.playSound(0);
                                }
                                return;
                            }
                            selectSpell(popupSelection);
                            return;
                        }
                        popupSelection = (popupSelection + 3) % 9;
                    }
                    SoundManager.playSound(0);
                    return;
                }
                // Digit 9 opens the spell popup on the current spell, but only before the draft's
                // exit delay.
                if (digit == 9 && phaseStep == 0) {
                    spellPopupOpen = true;
                    popupSelection = slotSpell[0];
                    SoundManager.playSound(0);
                    return;
                }
                // Digits 1 and 3 cycle skins backward and forward, also only before the exit
                // delay.
                if ((digit == 1 || digit == 3) && phaseStep == 0) {
                    dir = digit == 1 ? -1 : 1;
                    int champ = localLocked ? slotChampion[0] : cursorChampion;
                    // Skin cycling works only for the champion the preview is built for, since
                    // previewChampion is set while painting.
                    if (champ != previewChampion) return;
                    // Steps through skins in direction dir and stops at the first owned one. After
                    // count steps it is back at previewSkin, which means no other skin is owned.
                    // Worked: with three skins, previewSkin 0, dir -1 and only skin 1 owned, it
                    // tries 2, then stops on 1.
                    int count = HeroSkins.maxLevels[champ];
                    int level = previewSkin;
                    for (int i = 0; i < count; ++i) {
                        level = (level + dir + count) % count;
                        if (GameProgress.ownsSkin(champ, level)) break;
                    }
                    if (level == previewSkin) {
                        GameCanvas.showToast(HeroSkins.maxLevels[champ] > 1 ? "Mua th\u00eam trang ph\u1ee5c trong Shop" : "Ch\u01b0a c\u00f3 trang ph\u1ee5c");
                        return;
                    }
                    previewSkin = level;
                    SoundManager.playSound(0);
                    // Once locked, a skin change is applied to slot 0 and saved at once. Before
                    // locking it only changes the preview.
                    if (localLocked) {
                        slotLevel[0] = level;
                        GameProgress.equippedSkins[champ] = (byte)level;
                        GameProgress.saveGame();
                    }
                    return;
                }
                // A locked human can only change skins and the spell; every other key ends here.
                if (localLocked) return;
                if (digit == 0 && canSuggest) {
                    // Moves to the next suggested champion after the cursor, wrapping. A toast
                    // appears when no owned, untaken champion fits slot 0's lane.
                    int next = findNextChampion(cursorChampion);
                    if (next >= 0) {
                        cursorChampion = next;
                        SoundManager.playSound(0);
                        return;
                    } else {
                        GameCanvas.showToast("Kh\u00f4ng c\u00f3 t\u01b0\u1edbng \u0111\u1ec1 xu\u1ea5t kh\u1ea3 d\u1ee5ng");
                        return;
                    }
                }
                if (key == 3) {
                    // Left and right wrap around 0..49, while up and down below clamp at the ends.
                    cursorChampion = (cursorChampion + 50 - 1) % 50;
                    break;
                }
                if (key == 4) {
                    cursorChampion = (cursorChampion + 1) % 50;
                    break;
                }
                if (key == 1) {
                    cursorChampion = Math.max(0, cursorChampion - gridColumns);
                    break;
                }
                if (key == 2) {
                    cursorChampion = Math.min(49, cursorChampion + gridColumns);
                    break;
                }
                if (key == 5) {
                    // A second press on the pending champion locks it. The first press only marks
                    // an owned, untaken champion as pending.
                    if (pendingChampion == cursorChampion) {
                        lockChampion();
                        return;
                    } else if (!GameProgress.isUnlocked(cursorChampion)) {
                        GameCanvas.showToast("Ch\u01b0a s\u1edf h\u1eefu - mua trong Shop t\u01b0\u1edbng");
                        return;
                    } else if (isChampionTaken(cursorChampion, 0)) {
                        GameCanvas.showToast("T\u01b0\u1edbng \u0111\u00e3 b\u1ecb ch\u1ecdn");
                        return;
                    } else {
                        pendingChampion = cursorChampion;
                        SoundManager.playSound(0);
                        return;
                    }
                }
                if (key != 6) return;
                // Confirming without a pending pick first promotes a usable cursor. With one
                // pending, lockChampion takes the pending champion even if the cursor has moved.
                if (pendingChampion < 0 && GameProgress.isUnlocked(cursorChampion) && !isChampionTaken(cursorChampion, 0)) {
                    pendingChampion = cursorChampion;
                }
                lockChampion();
                return;
            }
            default: {
                return;
            }
        }
        SoundManager.playSound(0);
    }

    /**
     * Idempotent: a second call plays no sound.
     */
    private static void markReady() {
        if (humanReady) return;
        humanReady = true;
        SoundManager.playSound(8);
    }

    /**
     * Hit-tests a tap against the rectangles recorded by the last paint and turns hits into the
     * same actions as keys.
     */
    static void handlePointer(int px, int py) {
        if (GameCanvas.screenId == 23) {
            int row;
            // Rows lie left of laneListX and laneRowHeight apart. Tapping the highlighted row
            // confirms it as key 5 would; tapping another row only moves the highlight.
            if (py >= laneListY && (row = (py - laneListY) / laneRowHeight) >= 0 && row < laneOptions.length && px < laneListX) {
                if (laneIndex == row) {
                    handleLaneKey(5);
                } else {
                    laneIndex = row;
                    SoundManager.playSound(0);
                }
            }
            return;
        }
        switch (GameCanvas.screenId) {
            case 20: {
                // The search screen's only target is the cancel button.
                if (!GameCanvas.isInside(px, py, mainButtonX, mainButtonY, mainButtonWidth, mainButtonHeight)) return;
                handleKey(7, -1);
                return;
            }
            case 21: {
                // On the ready screen the main button is the ready button.
                if (GameCanvas.isInside(px, py, mainButtonX, mainButtonY, mainButtonWidth, mainButtonHeight)) {
                    markReady();
                    return;
                }
                if (!GameCanvas.isInside(px, py, surrenderX, surrenderY, surrenderWidth, surrenderHeight)) return;
                handleKey(7, -1);
                return;
            }
            case 22: {
                if (spellPopupOpen) {
                    for (int i = 0; i < 9; ++i) {
                        // Cell rectangles use the same formulas as drawSpellPopup. A tap inside a
                        // cell selects that spell at once; a tap anywhere else closes the popup
                        // with no change.
                        if (!GameCanvas.isInside(px, py, popupX + 5 + i % 3 * popupCellWidth, popupY + GameCanvas.mediumLineHeight + 8 + i / 3 * popupCellHeight, popupCellWidth, popupCellHeight)) continue;
                        popupSelection = i;
                        selectSpell(i);
                        return;
                    }
                    spellPopupOpen = false;
                    return;
                }
                // The spell button acts as digit 9 and the confirm button as key 6.
                if (GameCanvas.isInside(px, py, spellX, spellY, spellWidth, spellHeight) && phaseStep == 0) {
                    handleKey(0, 9);
                    return;
                }
                if (GameCanvas.isInside(px, py, confirmX, confirmY, confirmWidth, confirmHeight)) {
                    handleKey(6, -1);
                    return;
                }
                if (localLocked) return;
                // Only visible grid rows are tested. A tap moves the cursor and acts as key 5, so
                // the first tap marks the champion pending and a second tap on the same cell locks
                // it.
                for (int i = scrollRow * gridColumns; i < 50 && i < (scrollRow + visibleRows) * gridColumns; ++i) {
                    if (!GameCanvas.isInside(px, py, gridX + i % gridColumns * cellSize, gridY + (i / gridColumns - scrollRow) * cellSize, cellSize, cellSize)) continue;
                    cursorChampion = i;
                    handleKey(5, 5);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Moves the highlighted row or confirms it, ignoring every key once slot 0 has a lane. Up and
     * left go back, down and right go forward, both wrapping. Confirm refuses a lane the human's
     * team already holds.
     */
    private static void handleLaneKey(int key) {
        if (slotLane[0] >= 0) return;
        if (key == 1 || key == 3) {
            laneIndex = (laneIndex + laneOptions.length - 1) % laneOptions.length;
            SoundManager.playSound(0);
            return;
        }
        if (key == 2 || key == 4) {
            laneIndex = (laneIndex + 1) % laneOptions.length;
            SoundManager.playSound(0);
            return;
        }
        if (key != 5 && key != 6) return;
        int pick = laneOptions[laneIndex];
        if (isLaneTaken(pick, slotTeam[0])) {
            GameCanvas.showToast("\u0110\u1ed3ng \u0111\u1ed9i \u0111\u00e3 ch\u1ecdn \u0111\u01b0\u1eddng n\u00e0y");
            return;
        }
        slotLane[0] = pick;
        SoundManager.playSound(9);
    }

    /**
     * Maps a hero lane category to an offered lane id. Teams of five or more keep the category.
     * Smaller teams have only lanes 0, 2 and 4, so categories 0-1 map to 0, 2 to 2, and 3 or more
     * to 4. Worked: category 3 gives lane 3 in 5v5 and lane 4 in 3v3.
     */
    private static int mapLaneIndex(int category) {
        if (teamSize < 5) {
            if (category <= 1) {
                return 0;
            }
            if (category == 2) {
                return 2;
            }
            return 4;
        }
        return category;
    }

    /**
     * False for an unassigned lane (-1) or for no champion (-1).
     */
    private static boolean isChampionInLane(int champ, int lane) {
        return lane >= 0 && champ >= 0 && mapLaneIndex(GameData.heroLanes[champ]) == lane;
    }

    /**
     * Scans up to 50 ids starting just after from and wrapping, so from itself is tried last; from
     * -1 starts at 0. Returns the first owned, untaken champion in slot 0's lane, else -1.
     */
    private static int findNextChampion(int from) {
        for (int step = 1; step <= 50; ++step) {
            int cand;
            if (!isChampionInLane(cand = (from + step + 50) % 50, slotLane[0]) || !GameProgress.isUnlocked(cand) || isChampionTaken(cand, 0)) continue;
            return cand;
        }
        return -1;
    }

    /**
     * Checks every slot of the team, slot 0 included.
     */
    private static boolean isLaneTaken(int lane, int team) {
        for (int i = 0; i < slotCount; ++i) {
            if (slotTeam[i] != team || slotLane[i] != lane) continue;
            return true;
        }
        return false;
    }

    /**
     * Gives a slot its preferred lane when that lane is offered and free, otherwise the first free
     * option in laneOptions order. The preference comes from the picked champion, or from the role
     * when no champion is set. When every option is held, as from the sixth player in ten-player
     * teams, the slot shares laneOptions[0].
     */
    private static void assignLane(int slot) {
        int preferredLane = mapLaneIndex(slotChampion[slot] >= 0 ? GameData.heroLanes[slotChampion[slot]] : laneByRole[slotRole[slot]]);
        int chosen = -1;
        for (int i = 0; i < laneOptions.length; ++i) {
            if (laneOptions[i] != preferredLane || isLaneTaken(preferredLane, slotTeam[slot])) continue;
            chosen = preferredLane;
        }
        for (int i = 0; i < laneOptions.length && chosen < 0; ++i) {
            if (isLaneTaken(laneOptions[i], slotTeam[slot])) continue;
            chosen = laneOptions[i];
        }
        slotLane[slot] = chosen < 0 ? laneOptions[0] : chosen;
    }

    /**
     * Runs the lane screen for one frame. Allied bots take lanes when due and the human is
     * auto-assigned at 15 s. Once every slot has a lane, suggestions are enabled and the draft
     * opens 1.2 s later.
     */
    private static void updateLanePicks(long elapsed) {
        int team = slotTeam[0];
        for (int i = 0; i < slotCount; ++i) {
            if (slotTeam[i] != team || slotHuman[i] || slotLane[i] >= 0 || elapsed < slotLaneTimes[i]) continue;
            assignLane(i);
            SoundManager.playSound(9);
        }
        if (slotLane[0] < 0 && elapsed >= 15000L) {
            int lane;
            // The timeout uses the highlighted lane, or the first free option if a teammate holds
            // it. When all are held, it keeps the highlighted one.
            lane = laneOptions[laneIndex];
            if (isLaneTaken(lane, team)) {
                for (int i = 0; i < laneOptions.length; ++i) {
                    if (isLaneTaken(laneOptions[i], team)) continue;
                    lane = laneOptions[i];
                    break;
                }
            }
            slotLane[0] = lane;
            GameCanvas.showToast(new StringBuffer().append("H\u1ebft gi\u1edd: t\u1ef1 ch\u1ecdn ").append(laneShortNames[lane]).toString());
        }
        boolean allAssigned = true;
        // Checks every slot, enemies included, although enterPhase already gave those lanes.
        for (int i = 0; i < slotCount; ++i) {
            if (slotLane[i] >= 0) continue;
            allAssigned = false;
        }
        if (allAssigned && laneState == 0) {
            laneState = 1;
            lanesDoneTime = GameCanvas.frameTime;
            canSuggest = true;
        }
        if (laneState == 1 && GameCanvas.frameTime - lanesDoneTime > 1200L) {
            GameCanvas.setScreen(22);
        }
    }

    /**
     * Only a confirmed surrender dialog (id 201) acts: it leaves the match for screen 1 with a
     * toast.
     */
    static void onDialogResult(int dialogId, boolean confirmed) {
        if (dialogId == 201 && confirmed) {
            GameCanvas.setScreen(1);
            GameCanvas.showToast("\u0110\u00e3 h\u1ee7y tr\u1eadn");
        }
    }

    /**
     * Draws the current pre-match screen. The search screen is drawn inline and records the cancel
     * button rectangle.
     */
    static void paint(Graphics graphics) {
        switch (GameCanvas.screenId) {
            case 20: {
                MatchDraft.drawBackground(graphics);
                int screenWidth = GameCanvas.screenWidth;
                int screenHeight = GameCanvas.screenHeight;
                long elapsed = GameCanvas.frameTime - GameCanvas.lastActivityTime;
                GameCanvas.setCurrentFont(GameCanvas.mediumFont);
                // The title shows success once the search reaches step 1, otherwise animated dots.
                GameCanvas.drawOutlinedText(graphics, phaseStep == 1 ? "T\u1ed4 H\u1ee2P TH\u00c0NH C\u00d4NG" : new StringBuffer().append("\u0110ANG T\u00ccM TR\u1eacN").append(MatchDraft.loadingDots()).toString(), screenWidth / 2, 6, Graphics.HCENTER | Graphics.TOP, phaseStep == 1 ? 16769120 : 10146047);
                GameCanvas.setCurrentFont(GameCanvas.largeFont);
                GameCanvas.drawOutlinedText(graphics, GameCanvas.formatTime(elapsed), screenWidth / 2, 8 + GameCanvas.mediumLineHeight, Graphics.HCENTER | Graphics.TOP, 16777215);
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
                GameCanvas.drawShadowText(graphics, new StringBuffer().append(GameData.gameModes[modeListIndex]).append(" \u2022 AI ").append(GameData.difficultyLevels[baseTier]).toString(), screenWidth / 2, 10 + GameCanvas.mediumLineHeight + GameCanvas.largeLineHeight, Graphics.HCENTER | Graphics.TOP, 16769152);
                MatchDraft.drawSlots(graphics, elapsed, 0);
                if (GameCanvas.emImage != null) {
                    // The center image bobs 0..2 px, moving one pixel every 200 ms.
                    int bobY = screenHeight / 2 - 26 + (int)(GameCanvas.frameTime / 200L % 3L);
                    graphics.drawImage(GameCanvas.emImage, screenWidth / 2, bobY, Graphics.HCENTER | Graphics.TOP);
                }
                // Counts slots whose found time has passed, slot 0 included since its time is 0.
                int revealed = 0;
                for (int i = 0; i < slotCount; ++i) {
                    if (elapsed < slotFoundTimes[i]) continue;
                    ++revealed;
                }
                GameCanvas.drawShadowText(graphics, new StringBuffer().append("\u0110\u00e3 t\u00ecm th\u1ea5y ").append(revealed).append("/").append(slotCount).append(" ng\u01b0\u1eddi ch\u01a1i").toString(), screenWidth / 2, screenHeight - 52, Graphics.HCENTER | Graphics.TOP, 12636415);
                mainButtonWidth = 100;
                mainButtonHeight = GameCanvas.mediumLineHeight + 8;
                mainButtonX = (screenWidth - mainButtonWidth) / 2;
                mainButtonY = screenHeight - 34;
                GameCanvas.drawButton(graphics, mainButtonX, mainButtonY, mainButtonWidth, mainButtonHeight, "H\u1ee6Y", false, 5909034);
                Dialog.drawFooter(graphics, null, "H\u1ee7y");
                break;
            }
            case 21: {
                drawReadyScreen(graphics);
                break;
            }
            case 22: {
                drawPickScreen(graphics);
                break;
            }
            case 23: {
                drawLaneSelect(graphics);
                break;
            }
            case 24: {
                drawLoadingScreen(graphics);
            }
        }
    }

    /**
     * Shared animated backdrop: two vertical gradients, a perspective triangle, four rotating rays
     * and ten drifting sparks, all driven by frameTime.
     */
    private static void drawBackground(Graphics graphics) {
        int screenWidth = GameCanvas.screenWidth;
        int screenHeight = GameCanvas.screenHeight;
        GameCanvas.fillGradient(graphics, 0, 0, screenWidth, screenHeight / 2, 660528, 1714768);
        GameCanvas.fillGradient(graphics, 0, screenHeight / 2, screenWidth, screenHeight - screenHeight / 2, 1714768, 329487);
        graphics.setColor(923184);
        graphics.fillTriangle(screenWidth / 2, screenHeight / 8, screenWidth / 2 - screenWidth / 2, screenHeight, screenWidth / 2 + screenWidth / 2, screenHeight);
        graphics.setColor(2373226);
        graphics.drawLine(screenWidth / 2, screenHeight / 8, 0, screenHeight);
        graphics.drawLine(screenWidth / 2, screenHeight / 8, screenWidth, screenHeight);
        long tick = GameCanvas.frameTime / 60L;
        for (int i = 0; i < 4; ++i) {
            // Rays are 90 degrees apart and turn 3 degrees per 60 ms tick. For example, tick 100
            // puts ray 0 at 300 degrees.
            int angle = (int)((tick * 3L + i * 90) % 360L);
            int rayX = screenWidth / 2 + (int)(Math.cos(Math.toRadians(angle)) * screenWidth);
            int rayY = screenHeight / 2 + (int)(Math.sin(Math.toRadians(angle)) * screenHeight / 3.0);
            graphics.setColor(i % 2 == 0 ? 2771610 : 8020000);
            graphics.drawLine(screenWidth / 2, screenHeight / 2, rayX, rayY);
        }
        for (int i = 0; i < 10; ++i) {
            // Each spark moves sideways and upward at its own speed and wraps modulo the screen
            // size.
            int sparkX = (i * 53 + (int)tick * (1 + i % 3)) % screenWidth;
            int sparkY = screenHeight - (int)((tick * (2 + i % 4) + i * 37) % screenHeight);
            graphics.setColor(i % 2 == 0 ? 6332671 : 16765024);
            graphics.fillRect(sparkX, sparkY, 2, 2);
        }
    }

    /**
     * Adds one dot every 400 ms, cycling through zero to three dots.
     */
    private static String loadingDots() {
        int phase;
        if ((phase = (int)(GameCanvas.frameTime / 400L % 4L)) == 0) {
            return "";
        }
        if (phase == 1) {
            return ".";
        }
        if (phase == 2) {
            return "..";
        }
        return "...";
    }

    /**
     * Draws the two team columns, team 0 down the left edge and team 1 down the right. Mode 0 is
     * the search screen, where a slot appears once found. Mode 1 is the ready check, where colors
     * and labels follow each bot's connect, prepare and ready times.
     */
    private static void drawSlots(Graphics graphics, long elapsed, int mode) {
        int screenWidth = GameCanvas.screenWidth;
        int screenHeight = GameCanvas.screenHeight;
        // Icon size in px: 12 for teams above five, 22 or 26 for teams of five, 26 or 30 for
        // smaller teams, with the smaller value in landscape.
        int slotSize = teamSize > 5 ? 12 : (teamSize == 5 ? (GameCanvas.landscape ? 22 : 26) : (GameCanvas.landscape ? 26 : 30));
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        for (int i = 0; i < slotCount; ++i) {
            // i % teamSize is the row within the team, because each team occupies consecutive
            // slots.
            int col = i % teamSize;
            int team = slotTeam[i];
            int pitch = teamSize > 5 ? Math.max(slotSize + 2, (screenHeight - 70) / teamSize) : (GameCanvas.landscape ? Math.max(slotSize + 4, (GameCanvas.smallLineHeight << 1) + 3) : slotSize + GameCanvas.smallLineHeight + 6);
            int tx = team == 0 ? 8 : screenWidth - 8 - slotSize;
            // Rows are centered vertically as a block of teamSize * pitch.
            int ty = (screenHeight - teamSize * pitch) / 2 + (GameCanvas.landscape ? 8 : 10) + col * pitch;
            int shown = mode == 0 && elapsed < slotFoundTimes[i] ? 0 : 1;
            int color = 6969914;
            String label = null;
            int labelColor = 16777215;
            if (mode == 1) {
                if (slotHuman[i]) {
                    color = humanReady ? 4259680 : 14725184;
                    label = humanReady ? "S\u1eb4N S\u00c0NG" : "Ch\u1edd b\u1ea1n";
                    labelColor = humanReady ? 6356832 : 16769120;
                } else if (elapsed >= slotReadyTimes[i]) {
                    color = 4259680;
                    label = "S\u1eb4N S\u00c0NG";
                    labelColor = 6356832;
                } else if (elapsed >= slotPrepareTimes[i]) {
                    color = 14725184;
                    label = "Chu\u1ea9n b\u1ecb";
                    labelColor = 16769152;
                } else if (elapsed >= slotConnectTimes[i]) {
                    color = 7372960;
                    label = "K\u1ebft n\u1ed1i";
                    labelColor = 10528960;
                } else {
                    color = 4210768;
                    label = "K\u1ebft n\u1ed1i";
                    labelColor = 7368832;
                    // Before connecting, a bot blinks on and off every 300 ms; the human stays
                    // visible.
                    shown = GameCanvas.frameTime / 300L % 2L == 0L || slotHuman[i] ? 1 : 0;
                }
            }
            // A white frame marks a slot for 300 ms after it is found.
            if (mode == 0 && shown != 0 && elapsed - slotFoundTimes[i] < 300L) {
                graphics.setColor(16777215);
                graphics.drawRect(tx - 3, ty - 3, slotSize + 5, slotSize + 5);
            }
            int fill = slotTeam[i] == 0 ? 3832552 : 14694970;
            if (shown == 0) {
                GameCanvas.drawSilhouette(graphics, tx, ty, slotSize, 3811882);
                graphics.setColor(6961680);
                graphics.drawRect(tx, ty, slotSize - 1, slotSize - 1);
            } else {
                if (slotChampion[i] >= 0) {
                    GameCanvas.drawIconScaled(graphics, slotChampion[i], tx, ty, slotSize);
                } else {
                    GameCanvas.drawSilhouette(graphics, tx, ty, slotSize, slotHuman[i] ? 14725184 : fill);
                }
                graphics.setColor(color);
                graphics.drawRect(tx, ty, slotSize - 1, slotSize - 1);
                if (slotHuman[i]) {
                    graphics.setColor(16769120);
                    graphics.drawRect(tx - 1, ty - 1, slotSize + 1, slotSize + 1);
                }
            }
            if (shown != 0) {
                int nameW = screenWidth / 2 - slotSize - 34;
                int barTop = screenHeight / 2 + 22 + GameCanvas.smallLineHeight;
                int barBottom = barTop + GameCanvas.smallLineHeight + 6;
                // Names beside the central surrender button are narrowed so they do not overlap it.
                if (mode == 1 && ty + (GameCanvas.smallLineHeight << 1) > barTop && ty < barBottom) {
                    nameW = Math.min(nameW, (screenWidth - 76) / 2 - slotSize - 14);
                }
                int nameX = team == 0 ? tx + slotSize + 4 : tx - 4;
                int nameAnchor = team == 0 ? Graphics.LEFT | Graphics.TOP : Graphics.RIGHT | Graphics.TOP;
                int textY = ty + 1;
                // Names are clipped to two lines of a box beside the icon. Team 1's box extends
                // left of nameX.
                graphics.setClip(team == 0 ? nameX : nameX - nameW, textY, nameW + 2, (GameCanvas.smallLineHeight << 1) + 2);
                int drawX = nameX;
                int drawAnchor = nameAnchor;
                // A team 1 name too wide for its box is drawn left-anchored from the box's left
                // edge, so its start stays visible.
                if (team == 1 && GameCanvas.smallFont.stringWidth(GameCanvas.localize(MatchDraft.playerNames[i])) > nameW) {
                    drawX = nameX - nameW;
                    drawAnchor = Graphics.LEFT | Graphics.TOP;
                }
                GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(MatchDraft.playerNames[i], nameW), drawX, textY, drawAnchor, slotHuman[i] ? 16777088 : 16777215);
                // Teams above five leave no room for the status line, so it becomes a small
                // colored dot beside the icon.
                if (label != null && teamSize <= 5) {
                    GameCanvas.drawShadowText(graphics, label, nameX, textY + GameCanvas.smallLineHeight, nameAnchor, labelColor);
                } else if (label != null) {
                    graphics.setColor(labelColor);
                    graphics.fillRect(team == 0 ? tx - 5 : tx + slotSize + 2, ty + slotSize / 2 - 1, 3, 3);
                }
                // Restores the full-screen clip after the name box.
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        }
    }

    /**
     * Draws the ready check: countdown, both team columns in mode 1, mode name, surrender button,
     * status line and ready button. It records both button rectangles for handlePointer.
     */
    private static void drawReadyScreen(Graphics graphics) {
        MatchDraft.drawBackground(graphics);
        int screenWidth = GameCanvas.screenWidth;
        int screenHeight = GameCanvas.screenHeight;
        long elapsed = GameCanvas.frameTime - GameCanvas.lastActivityTime;
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawOutlinedText(graphics, "T\u1ed4 H\u1ee2P TH\u00c0NH C\u00d4NG", screenWidth / 2, 4, Graphics.HCENTER | Graphics.TOP, 10146047);
        // Whole seconds left, rounded up: elapsed 7300 gives 3. Past the deadline the sum goes
        // negative (elapsed 12000 gives -1), and max holds it at 0.
        int remaining = (int)Math.max(0L, (10000L - elapsed + 999L) / 1000L);
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        GameCanvas.drawOutlinedText(graphics, Integer.toString(remaining), screenWidth / 2, 6 + GameCanvas.mediumLineHeight, Graphics.HCENTER | Graphics.TOP, remaining > 3 ? 16777215 : 16764992);
        MatchDraft.drawSlots(graphics, elapsed, 1);
        if (GameCanvas.emImage != null) {
            graphics.drawImage(GameCanvas.emImage, screenWidth / 2, screenHeight / 2 - 34, Graphics.HCENTER | Graphics.TOP);
        }
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(graphics, GameData.gameModes[modeListIndex], screenWidth / 2, screenHeight / 2 + 20, Graphics.HCENTER | Graphics.TOP, 16769152);
        surrenderWidth = 76;
        surrenderHeight = GameCanvas.smallLineHeight + 6;
        surrenderX = (screenWidth - surrenderWidth) / 2;
        // surrenderY equals barTop in drawSlots, and the width of 76 matches that method's
        // narrowing, so names stay clear of this button.
        surrenderY = screenHeight / 2 + 22 + GameCanvas.smallLineHeight;
        GameCanvas.drawButton(graphics, surrenderX, surrenderY, surrenderWidth, surrenderHeight, "\u0110\u1ea6U H\u00c0NG", focusedButton == 1, 6955040);
        // Counts the human when ready plus each bot past its ready time.
        int readyCount = humanReady ? 1 : 0;
        for (int i = 1; i < slotCount; ++i) {
            if (elapsed < slotReadyTimes[i]) continue;
            ++readyCount;
        }
        // Four messages. In step 1 everyone is ready. Before the human is ready, a reminder
        // changes at 10 s. After the human is ready, it shows the seconds still to wait or a wait
        // for others.
        String status = phaseStep == 1 ? "T\u1ea5t c\u1ea3 \u0111\u00e3 s\u1eb5n s\u00e0ng! V\u00e0o ch\u1ecdn t\u01b0\u1edbng..." : (!humanReady ? (elapsed >= 10000L ? new StringBuffer().append("\u0110ang ch\u1edd b\u1ea1n nh\u1ea5n S\u1eb4N S\u00c0NG").append(loadingDots()).toString() : "Uy t\u00edn 100 \u2022 H\u00e3y duy tr\u00ec phong \u0111\u1ed9 nh\u00e9!") : (elapsed < 10000L ? new StringBuffer().append("B\u1ea1n \u0111\u00e3 s\u1eb5n s\u00e0ng \u2022 Ch\u1edd ").append(remaining).append(" gi\u00e2y chu\u1ea9n b\u1ecb").toString() : "Ch\u1edd ng\u01b0\u1eddi ch\u01a1i kh\u00e1c..."));
        GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(new StringBuffer().append(status).append("  (").append(readyCount).append("/").append(slotCount).append(")").toString(), screenWidth - 8), screenWidth / 2, screenHeight - 50, Graphics.HCENTER | Graphics.TOP, humanReady ? 8454016 : 8454048);
        mainButtonWidth = 140;
        mainButtonHeight = GameCanvas.mediumLineHeight + 12;
        mainButtonX = (screenWidth - mainButtonWidth) / 2;
        mainButtonY = screenHeight - 34;
        if (humanReady) {
            graphics.setColor(2771498);
            graphics.fillRect(mainButtonX, mainButtonY, mainButtonWidth, mainButtonHeight);
            graphics.setColor(6340704);
            graphics.drawRect(mainButtonX, mainButtonY, mainButtonWidth - 1, mainButtonHeight - 1);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawShadowText(graphics, "\u0110\u00c3 S\u1eb4N S\u00c0NG \u2713", screenWidth / 2, mainButtonY + 6, Graphics.HCENTER | Graphics.TOP, 8454016);
        } else {
            int pulse;
            // The outline pulses 0, 1, 2, 3, 2, 1 px out, 120 ms per step, until the human is
            // ready.
            if ((pulse = (int)(GameCanvas.frameTime / 120L % 6L)) > 3) {
                pulse = 6 - pulse;
            }
            graphics.setColor(16765024);
            graphics.drawRect(mainButtonX - pulse, mainButtonY - pulse, mainButtonWidth + 2 * pulse - 1, mainButtonHeight + 2 * pulse - 1);
            GameCanvas.drawButton(graphics, mainButtonX, mainButtonY, mainButtonWidth, mainButtonHeight, "S\u1eb4N S\u00c0NG", focusedButton == 0, 12611616);
        }
        Dialog.drawFooter(graphics, humanReady ? null : "S\u1eb5n s\u00e0ng", "\u0110\u1ea7u h\u00e0ng");
    }

    /**
     * Loads the draft background once per orientation and reloads it after a rotation.
     * Dialog.backgroundImage is released before loading.
     */
    private static void loadMapImage() {
        if (mapImage == null || mapImageLandscape != GameCanvas.landscape) {
            mapImageLandscape = GameCanvas.landscape;
            mapImage = null;
            Dialog.backgroundImage = null;
            mapImage = GameCanvas.loadImage(GameCanvas.landscape ? "/pk_l.png" : "/pk_p.png");
        }
    }

    /**
     * Sets and saves the spell at once, even before the champion is locked. It then closes the
     * popup and shows the choice in a toast.
     */
    private static void selectSpell(int spell) {
        slotSpell[0] = spell;
        GameProgress.spell = spell;
        GameProgress.saveGame();
        spellPopupOpen = false;
        SoundManager.playSound(9);
        GameCanvas.showToast(new StringBuffer().append("Ph\u1ee5 tr\u1ee3: ").append(GameData.spellNames[spell]).toString());
    }

    /**
     * Turns a champion's base stats and its three skill rows into a bar value of 8..100. Stat 0
     * scales the larger of base[2] and base[3] by 100/260, and stat 1 mixes base[0] with base[4] +
     * base[5]. Stat 2 gives 20 plus 35 per mobility skill, plus 10 when base[8] is at least 40.
     * Stat 3 gives 10 plus 18 per control point. Worked: base[0] 3700 and base[4] + base[5] of 190
     * give 30 + 20 = 50 for stat 1.
     */
    private static int computeStatPercent(int champ, int stat) {
        int[] base = ChampionConfig.heroStats[champ];
        int mobilitySkills = 0;
        int controlPoints = 0;
        for (int j = 0; j < 3; ++j) {
            int[] ability = GameData.skillRows[champ * 3 + j];
            int kind = ability[0];
            // Skill kinds 2, 11, 16 and 20, or ability[29] equal to 1, count as mobility.
            if (kind == 2 || kind == 11 || kind == 16 || ability[29] == 1 || kind == 20) {
                ++mobilitySkills;
            }
            // A skill with ability[9] or ability[20] above 0 is worth two control points;
            // otherwise ability[8] of 20 or more is worth one. Three two-point skills give 10 +
            // 108, clamped to 100.
            if (ability[9] > 0 || ability[20] > 0) {
                controlPoints += 2;
                continue;
            }
            if (ability[8] < 20) continue;
            ++controlPoints;
        }
        int value = stat == 0 ? Math.max(base[2], base[3]) * 100 / 260 : (stat == 1 ? (base[0] - 2400) * 60 / 2600 + (base[4] + base[5] - 100) * 40 / 180 : (stat == 2 ? 20 + mobilitySkills * 35 + (base[8] >= 40 ? 10 : 0) : 10 + controlPoints * 18));
        // Keeps each bar between 8 and 100 percent.
        return Math.max(8, Math.min(100, value));
    }

    /**
     * Returns a short category label for a skill row. Checks run in order and the first match
     * wins, so kind 20 beats control effects, and control effects beat every other kind.
     */
    private static String abilityCategory(int[] skill) {
        int kind;
        if ((kind = skill[0]) == 20) {
            return "B\u00e1m \u0111\u1ed3ng minh";
        }
        if (skill[9] > 0 || skill[20] > 0) {
            return "Kh\u1ed1ng ch\u1ebf";
        }
        if (kind == 7 || kind == 6 || kind == 17) {
            return "H\u1ed7 tr\u1ee3";
        }
        if (kind == 2 || kind == 11 || kind == 16) {
            return "C\u01a1 \u0111\u1ed9ng";
        }
        if (kind == 9) {
            return "T\u00e0ng h\u00ecnh";
        }
        if (kind == 8 || kind == 15 || kind == 18) {
            return "C\u01b0\u1eddng h\u00f3a";
        }
        if (kind == 19) {
            return "Tri\u1ec7u h\u1ed3i";
        }
        if (kind == 12 || kind == 1 || kind == 5 || kind == 0) {
            return "ST v\u00f9ng";
        }
        if (kind == 3 || kind == 4 || kind == 13) {
            return "C\u1ea5u r\u1ec9a";
        }
        return "S\u00e1t th\u01b0\u01a1ng";
    }

    /**
     * Translucent bar with a border and lighter top and bottom edges, used for the draft's panels
     * and buttons.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int w, int h) {
        Dialog.drawColorBar(graphics, x, y, w, h, 170);
        graphics.setColor(6965780);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.setColor(13146682);
        graphics.drawLine(x + 2, y, x + w - 3, y);
        graphics.drawLine(x + 2, y + h - 1, x + w - 3, y + h - 1);
    }

    /**
     * Filled 18 px disc with a two-pixel ring in the given color.
     */
    private static void drawCircleIcon(Graphics graphics, int x, int y, int color) {
        graphics.setColor(659230);
        graphics.fillArc(x, y, 18, 18, 0, 360);
        graphics.setColor(color);
        graphics.drawArc(x, y, 17, 17, 0, 360);
        graphics.drawArc(x + 1, y + 1, 15, 15, 0, 360);
    }

    /**
     * Draws the draft screen and sets the layout fields input relies on: gridColumns, cellSize,
     * visibleRows, scrollRow, the grid origin, the spell and confirm rectangles, and
     * previewChampion with previewSkin. Landscape uses a compact layout, with the grid on the left
     * and a side panel on the right. Portrait puts the grid under the hero.
     */
    private static void drawPickScreen(Graphics graphics) {
        int screenWidth = GameCanvas.screenWidth;
        int screenHeight = GameCanvas.screenHeight;
        long elapsed = GameCanvas.frameTime - GameCanvas.lastActivityTime;
        MatchDraft.loadMapImage();
        graphics.setColor(658974);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (mapImage != null) {
            graphics.drawImage(mapImage, (screenWidth - mapImage.getWidth()) / 2, (screenHeight - mapImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        int mapX = (screenWidth - (mapImage != null ? mapImage.getWidth() : screenWidth)) / 2;
        int mapY = (screenHeight - (mapImage != null ? mapImage.getHeight() : screenHeight)) / 2;
        // The hero stands at a fixed point inside the map image, offset from the centered image's
        // corner.
        int heroX = mapX + (GameCanvas.landscape ? 160 : 120);
        int heroY = mapY + (GameCanvas.landscape ? 183 : 164);
        // Shows the locked champion once locked, otherwise the one under the cursor.
        int champ = localLocked ? slotChampion[0] : cursorChampion;
        int headerH = GameCanvas.mediumLineHeight + 4;
        Dialog.drawColorBar(graphics, 0, 0, screenWidth, headerH, 190);
        graphics.setColor(13146682);
        graphics.drawLine(0, headerH, screenWidth, headerH);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(graphics, "CH\u1eccN T\u01af\u1edaNG", 4, 2, Graphics.LEFT | Graphics.TOP, 16767088);
        // Same rounding-up countdown as the ready check, over 30 s.
        long countdown = Math.max(0L, (30000L - elapsed + 999L) / 1000L);
        String countdownText = localLocked ? "\u0110\u00c3 KH\u00d3A" : Long.toString(countdown);
        int countdownW = GameCanvas.mediumFont.stringWidth(GameCanvas.localize(countdownText)) + 10;
        graphics.setColor(2760200);
        graphics.fillTriangle(screenWidth - countdownW - 8, 0, screenWidth - countdownW, 0, screenWidth - countdownW, headerH);
        graphics.fillRect(screenWidth - countdownW, 0, countdownW, headerH);
        GameCanvas.drawShadowText(graphics, countdownText, screenWidth - 5, 2, Graphics.RIGHT | Graphics.TOP, localLocked ? 6356832 : (countdown <= 5L ? 16736352 : 16777215));
        // Finds the earliest pick time among allied bots still choosing; Long.MAX_VALUE means all
        // allies are done. Before 5 s the header counts down to it, and after that it shows
        // animated dots.
        long nextTime = Long.MAX_VALUE;
        for (int i = 1; i < slotCount; ++i) {
            if (slotPicked[i] || slotTeam[i] != slotTeam[0] || slotPickTimes[i] >= nextTime) continue;
            nextTime = slotPickTimes[i];
        }
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        String waitText = nextTime == Long.MAX_VALUE ? "\u0110\u1ed3ng \u0111\u1ed9i \u0111\u00e3 ch\u1ecdn xong" : (elapsed < 5000L ? new StringBuffer().append("NPC ch\u1ecdn sau: ").append((nextTime - elapsed + 999L) / 1000L).append("s").toString() : new StringBuffer().append("\u0110\u1ed3ng \u0111\u1ed9i \u0111ang ch\u1ecdn").append(MatchDraft.loadingDots()).toString());
        int titleW = 10 + GameCanvas.mediumFont.stringWidth(GameCanvas.localize("CH\u1eccN T\u01af\u1edaNG"));
        int waitRight = screenWidth - countdownW - 12;
        GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(waitText, waitRight - titleW), (titleW + waitRight) / 2, 2 + (GameCanvas.mediumLineHeight - GameCanvas.smallLineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 10146047);
        int panelX = 0;
        int panelY = 0;
        int panelW = 0;
        int panelH = 0;
        int sideX = 0;
        int sideY = 0;
        int sideW = 0;
        int leftX = 0;
        int nameY = 0;
        boolean compact = GameCanvas.landscape;
        // Portrait fits as many 30 px columns as the width allows, at least 5. A 240 px screen
        // gives (240 - 12) / 30 = 7 columns and a 216 px panel. Landscape uses 3 columns of 28 px.
        cellSize = compact ? 28 : 30;
        if (compact) {
            gridColumns = 3;
            panelW = 3 * cellSize + 6;
            panelX = 2;
            panelY = headerH + 2;
            panelH = screenHeight - panelY - 2;
            sideW = Math.max(92, screenWidth - heroX - 66);
            sideX = screenWidth - sideW - 2;
            sideY = headerH + 2;
            leftX = panelW + 2 + 4;
            nameY = headerH + 3;
        } else {
            gridColumns = Math.max(5, (screenWidth - 12) / cellSize);
            panelW = gridColumns * cellSize + 6;
            panelX = (screenWidth - panelW) / 2;
            panelY = heroY + 12;
            panelH = screenHeight - panelY - (GameCanvas.mediumLineHeight + 12) - GameCanvas.smallLineHeight - 4;
            sideW = Math.min(76, screenWidth - heroX - 46);
            sideX = screenWidth - sideW - 2;
            sideY = headerH + GameCanvas.mediumLineHeight + GameCanvas.smallLineHeight + 8;
            leftX = 4;
            nameY = headerH + 3;
        }
        // The preview follows the shown champion. A locked champion starts on slot 0's skin, any
        // other on its equipped skin. Skin cycling in handleKey relies on this.
        if (champ != previewChampion) {
            previewChampion = champ;
            previewSkin = localLocked ? slotLevel[0] : GameProgress.getEquippedSkin(champ);
        }
        // Hero frames are rebuilt when the champion, the skin or the cached frames change.
        // Entering the loading phase clears them.
        if (Dialog.shownHeroId != champ || Dialog.animFrames == null || Dialog.cachedSkinLevel != previewSkin) {
            Dialog.shownHeroId = champ;
            Dialog.skinOverride = previewSkin;
            Dialog.buildHeroFrames();
        }
        if (Dialog.animFrames != null) {
            Image portrait;
            // Four animation frames, 220 ms each.
            if ((portrait = Dialog.animFrames[(int)(GameCanvas.frameTime / 220L % 4L)]) != null) {
                graphics.drawImage(portrait, heroX, heroY + 4, Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else {
            GameCanvas.drawIconScaled(graphics, champ, heroX - 16, heroY - 40, 32);
        }
        int textMaxW = compact ? sideX - leftX - 4 : screenWidth - leftX - 103;
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawOutlinedText(graphics, GameCanvas.truncateText(GameData.heroNames[champ].toUpperCase(), textMaxW - 26), leftX, nameY, Graphics.LEFT | Graphics.TOP, 16767088);
        // The width of the truncated name, capped, places the skin label just after it.
        int nameW = Math.min(textMaxW - 24, GameCanvas.mediumFont.stringWidth(GameCanvas.localize(GameCanvas.truncateText(GameData.heroNames[champ].toUpperCase(), textMaxW - 26))));
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        HeroSkins.drawLabel(graphics, champ, previewSkin, leftX + nameW + 4, nameY + 1);
        int roleY = nameY + GameCanvas.mediumLineHeight;
        // A champion-specific role text takes precedence over the generic role name.
        GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(ChampionConfig.roles[champ] != null ? ChampionConfig.roles[champ] : GameData.roleNames[GameData.heroRoles[champ]], textMaxW), leftX, roleY, Graphics.LEFT | Graphics.TOP, 15261896);
        int infoY = roleY + (GameCanvas.smallLineHeight + 1);
        if (HeroSkins.maxLevels[champ] > 1) {
            GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(new StringBuffer().append(previewSkin > 0 ? new StringBuffer().append(HeroSkins.skinName(champ, previewSkin)).append(" +").append(HeroSkins.getSkinBonus(champ, previewSkin)).append("% KN").toString() : "Trang ph\u1ee5c: M\u1eb7c \u0111\u1ecbnh").append(" [1][3]").toString(), textMaxW), leftX, infoY, Graphics.LEFT | Graphics.TOP, previewSkin > 0 ? GameData.rankColors[HeroSkins.getSkinRank(champ, previewSkin)] : 10528960);
            infoY += GameCanvas.smallLineHeight + 1;
        }
        String ownership = GameProgress.isUnlocked(champ) ? (isChampionTaken(champ, 0) ? "\u0110\u00e3 b\u1ecb ch\u1ecdn" : "\u0110\u00e3 s\u1edf h\u1eefu") : "Ch\u01b0a s\u1edf h\u1eefu";
        int diffX = 0;
        int diff = 0;
        GameCanvas.drawShadowText(graphics, "\u0110\u1ed9 kh\u00f3", leftX, infoY, Graphics.LEFT | Graphics.TOP, 13680784);
        diffX = leftX + GameCanvas.smallFont.stringWidth(GameCanvas.localize("\u0110\u1ed9 kh\u00f3")) + 4;
        // Difficulty is shown as five diamonds, and values of 0 or less display as 3.
        diff = ChampionConfig.difficulties[champ] <= 0 ? 3 : ChampionConfig.difficulties[champ];
        for (int i = 0; i < 5; ++i) {
            int starX = diffX + (i << 3) + 3;
            int starY = infoY + GameCanvas.smallLineHeight / 2;
            graphics.setColor(i < diff ? 16760896 : 5263456);
            graphics.fillTriangle(starX, starY - 3, starX + 3, starY, starX, starY + 3);
            graphics.fillTriangle(starX, starY - 3, starX - 3, starY, starX, starY + 3);
        }
        if (!compact) {
            GameCanvas.drawShadowText(graphics, ownership, diffX + 44, infoY, Graphics.LEFT | Graphics.TOP, GameProgress.isUnlocked(champ) && !isChampionTaken(champ, 0) ? 8454016 : 16748688);
        }
        int rowY = infoY + (GameCanvas.smallLineHeight + 3);
        int colW = compact ? Math.min(66, (sideX - leftX - 8) / 2) : 66;
        int barW = colW - 8;
        // Four stat bars, laid out 2x2 in landscape and as a single column in portrait.
        for (int s = 0; s < 4; ++s) {
            int rx = compact ? leftX + s % 2 * (colW + 4) : leftX;
            int ry = compact ? rowY + s / 2 * (GameCanvas.smallLineHeight + 6) : rowY + s * (GameCanvas.smallLineHeight + 6);
            GameCanvas.drawShadowText(graphics, statNames[s], rx, ry, Graphics.LEFT | Graphics.TOP, 14737648);
            int statPct = MatchDraft.computeStatPercent(champ, s);
            graphics.setColor(0);
            graphics.fillRect(rx, ry + GameCanvas.smallLineHeight, barW, 4);
            graphics.setColor(2765904);
            graphics.fillRect(rx + 1, ry + GameCanvas.smallLineHeight + 1, barW - 2, 2);
            graphics.setColor(3846384);
            // The filled width scales the inner bar by the percent. A 66 px column gives barW 58,
            // so 50% fills 28 px.
            graphics.fillRect(rx + 1, ry + GameCanvas.smallLineHeight + 1, (barW - 2) * statPct / 100, 2);
        }
        if (compact) {
            GameCanvas.drawShadowText(graphics, ownership, leftX, rowY + 2 * (GameCanvas.smallLineHeight + 6), Graphics.LEFT | Graphics.TOP, GameProgress.isUnlocked(champ) && !isChampionTaken(champ, 0) ? 8454016 : 16748688);
        }
        int statRowH = (GameCanvas.smallLineHeight << 1) + 3;
        if (compact) {
            MatchDraft.drawPanel(graphics, sideX, sideY, sideW, (statRowH << 2) + 4);
        }
        // r = -1 is the passive row and 0..2 are the three skills. The last skill gets the
        // highlight ring and text color.
        for (int r = -1; r < 3; ++r) {
            int rowTop = sideY + 2 + (r + 1) * statRowH;
            int iconX = sideX + 2;
            MatchDraft.drawCircleIcon(graphics, iconX, rowTop + (statRowH - 18) / 2, r == 2 ? 16756800 : 13146682);
            if (r < 0) {
                graphics.setColor(10539263);
                graphics.fillArc(iconX + 5, rowTop + (statRowH - 18) / 2 + 5, 8, 8, 0, 360);
            } else {
                // The icon is chosen by the skill's kind, column 0 of its row.
                GameCanvas.drawIcon14(graphics, GameData.skillIcons[GameData.skillRows[champ * 3 + r][0]], iconX + 2, rowTop + (statRowH - 18) / 2 + 2);
            }
            int textX = iconX + 18 + 3;
            int textW = sideX + sideW - textX - 2;
            String skillName = r < 0 ? (ChampionConfig.passiveNames[champ] != null ? ChampionConfig.passiveNames[champ] : "N\u1ed9i t\u1ea1i") : Dialog.skillName(champ * 3 + r);
            // Column 1 holds the cooldown in ms, shown in whole seconds.
            String skillInfo = r < 0 ? "N\u1ed9i t\u1ea1i" : new StringBuffer().append(MatchDraft.abilityCategory(GameData.skillRows[champ * 3 + r])).append(" \u2022 ").append(GameData.skillRows[champ * 3 + r][1] / 1000).append("s").toString();
            if (compact) {
                GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(skillName, textW), textX, rowTop + 1, Graphics.LEFT | Graphics.TOP, r == 2 ? 16765040 : 16777215);
                GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(skillInfo, textW), textX, rowTop + GameCanvas.smallLineHeight + 1, Graphics.LEFT | Graphics.TOP, 9478336);
                continue;
            }
            Dialog.drawColorBar(graphics, textX - 1, rowTop, textW + 2, statRowH - 1, 120);
            String[] lines = GameCanvas.wrapText(GameCanvas.localize(skillName), textW);
            for (int k = 0; k < lines.length && k < 2; ++k) {
                // Shows at most two lines of the wrapped skill name. A third line is appended to
                // the second and the result truncated.
                GameCanvas.drawShadowText(graphics, k == 1 && lines.length > 2 ? GameCanvas.truncateText(new StringBuffer().append(lines[1]).append(" ").append(lines[2]).toString(), textW) : GameCanvas.truncateText(lines[k], textW), textX, rowTop + 1 + k * GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP, r == 2 ? 16765040 : 16777215);
            }
        }
        int iconSize = compact ? 15 : 18;
        int teamCount = 0;
        for (int i = 0; i < slotCount; ++i) {
            if (slotTeam[i] != slotTeam[0]) continue;
            ++teamCount;
        }
        // At most five teammates are listed, even in ten-player teams.
        if (teamCount > 5) {
            teamCount = 5;
        }
        int rowX = 0;
        int listTop = 0;
        int rowSpan = 0;
        if (compact) {
            rowX = sideX;
            listTop = sideY + (statRowH << 2) + 8;
            rowSpan = sideW;
        } else {
            rowX = screenWidth - 5 * (iconSize + 1) - 4;
            listTop = headerH + 3;
            rowSpan = 5 * (iconSize + 1);
        }
        int shownCount = 0;
        for (int i = 0; i < slotCount; ++i) {
            if (slotTeam[i] != slotTeam[0] || shownCount >= 5) continue;
            int cellX = 0;
            int cellY = 0;
            if (compact) {
                // The row step shrinks so teamCount rows fit above the bottom. max(1, ...) avoids
                // dividing by zero when the team has one member.
                int rowStep = Math.min(iconSize + 3, (screenHeight - GameCanvas.mediumLineHeight - 16 - iconSize - listTop) / Math.max(1, teamCount - 1));
                cellX = rowX + 2;
                cellY = listTop + shownCount * rowStep;
            } else {
                cellX = rowX + shownCount * (iconSize + 1);
                cellY = listTop;
            }
            // Picked slots show their champion and skin, and the human's pending choice shows with
            // the preview skin. Anyone else shows a question mark.
            int pickedChamp = slotPicked[i] ? slotChampion[i] : (slotHuman[i] && pendingChampion >= 0 ? pendingChampion : -1);
            if (pickedChamp >= 0) {
                HeroSkins.drawIcon(graphics, pickedChamp, slotPicked[i] ? slotLevel[i] : (slotHuman[i] ? previewSkin : 0), cellX, cellY, iconSize);
            } else {
                graphics.setColor(1317936);
                graphics.fillRect(cellX, cellY, iconSize, iconSize);
                GameCanvas.setCurrentFont(GameCanvas.mediumFont);
                GameCanvas.drawShadowText(graphics, "?", cellX + iconSize / 2, cellY + (iconSize - GameCanvas.mediumLineHeight) / 2 + 1, Graphics.HCENTER | Graphics.TOP, 6978202);
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
            }
            graphics.setColor(slotHuman[i] ? 16769120 : (slotPicked[i] ? 6340704 : 4872826));
            graphics.drawRect(cellX - 1, cellY - 1, iconSize + 1, iconSize + 1);
            // A lane-colored stripe appears under each icon once lanes are known.
            if (canSuggest && slotLane[i] >= 0) {
                graphics.setColor(laneColors[slotLane[i]]);
                graphics.fillRect(cellX - 1, cellY + iconSize, iconSize + 2, 2);
            }
            if (compact) {
                int nameX2 = cellX + iconSize + 4;
                int nameW2 = rowX + rowSpan - nameX2 - 2;
                Dialog.drawColorBar(graphics, nameX2 - 2, cellY, nameW2 + 2, iconSize, 120);
                String playerLabel = slotHuman[i] ? "B\u1ea0N" : playerNames[i];
                String pickLabel = pickedChamp >= 0 ? GameData.heroNames[pickedChamp] : (canSuggest && slotLane[i] >= 0 ? laneShortNames[slotLane[i]] : "\u0110ang ch\u1ecdn");
                GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(new StringBuffer().append(playerLabel).append(": ").append(pickLabel).toString(), nameW2), nameX2, cellY + (iconSize - GameCanvas.smallLineHeight) / 2, Graphics.LEFT | Graphics.TOP, slotHuman[i] ? 16777088 : (slotPicked[i] ? 12648384 : 10528960));
            }
            ++shownCount;
        }
        MatchDraft.drawPanel(graphics, panelX, panelY, panelW, panelH);
        gridX = panelX + 3;
        gridY = panelY + 3;
        // With lane suggestions on, a lane header line takes the top of the panel and pushes the
        // grid down one line.
        if (canSuggest && slotLane[0] >= 0) {
            int lane = slotLane[0];
            GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(new StringBuffer().append(laneShortNames[lane]).append(" \u2022 \u2713 h\u1ee3p \u0111\u01b0\u1eddng").toString(), panelW - 6), panelX + panelW / 2, gridY, Graphics.HCENTER | Graphics.TOP, laneColors[lane] | 0x606060);
            gridY += GameCanvas.smallLineHeight + 2;
        }
        // Rows needed for 50 champions, rounded up: 3 columns give 17 rows.
        int gridRows = (50 + gridColumns - 1) / gridColumns;
        visibleRows = Math.max(2, (panelY + panelH - gridY - 3) / cellSize);
        // Scrolls just enough to keep the cursor row visible, then clamps so the last page is
        // full. Worked: with 3 columns and 5 visible rows, cursor 49 is on row 16, so scrollRow
        // becomes 12.
        int cursorRow = cursorChampion / gridColumns;
        if (cursorRow < scrollRow) {
            scrollRow = cursorRow;
        }
        if (cursorRow >= scrollRow + visibleRows) {
            scrollRow = cursorRow - visibleRows + 1;
        }
        if (scrollRow > gridRows - visibleRows) {
            scrollRow = Math.max(0, gridRows - visibleRows);
        }
        for (int i = scrollRow * gridColumns; i < 50 && i < (scrollRow + visibleRows) * gridColumns; ++i) {
            int cx = gridX + i % gridColumns * cellSize;
            int cy = gridY + (i / gridColumns - scrollRow) * cellSize;
            GameCanvas.drawIconScaled(graphics, i, cx + 1, cy + 1, cellSize - 2);
            boolean unlocked = GameProgress.isUnlocked(i);
            boolean taken = isChampionTaken(i, 0);
            // Unowned or taken cells are dimmed with a line every 2 px. Unowned ones get a lock
            // icon and taken ones a red cross.
            if (!unlocked || taken) {
                graphics.setColor(0);
                for (int k = 0; k < cellSize - 2; k += 2) {
                    graphics.drawLine(cx + 1, cy + 1 + k, cx + cellSize - 2, cy + 1 + k);
                }
            }
            if (!unlocked) {
                GameCanvas.drawIcon16(graphics, 13, cx + (cellSize - 16) / 2, cy + (cellSize - 16) / 2);
            } else if (taken) {
                graphics.setColor(16728128);
                graphics.drawLine(cx + 3, cy + 3, cx + cellSize - 4, cy + cellSize - 4);
                graphics.drawLine(cx + cellSize - 4, cy + 3, cx + 3, cy + cellSize - 4);
            }
            graphics.setColor(i == champ ? 16764992 : 3820138);
            graphics.drawRect(cx, cy, cellSize - 1, cellSize - 1);
            // A corner tick marks champions that fit slot 0's lane.
            if (canSuggest && isChampionInLane(i, slotLane[0])) {
                graphics.setColor(2138176);
                graphics.fillTriangle(cx + cellSize - 11, cy + 1, cx + cellSize - 2, cy + 1, cx + cellSize - 2, cy + 10);
                graphics.setColor(16777215);
                graphics.drawLine(cx + cellSize - 7, cy + 4, cx + cellSize - 5, cy + 6);
                graphics.drawLine(cx + cellSize - 5, cy + 6, cx + cellSize - 3, cy + 2);
            }
            if (i == pendingChampion) {
                graphics.setColor(6356832);
                graphics.drawRect(cx + 1, cy + 1, cellSize - 3, cellSize - 3);
            }
            // The selection glow shows only while choosing and with the popup closed.
            if (i != cursorChampion || localLocked || spellPopupOpen) continue;
            GameCanvas.drawSelectionGlow(graphics, cx, cy, cellSize, cellSize);
        }
        if (scrollRow > 0) {
            GameCanvas.drawShadowText(graphics, "\u25b2", panelX + panelW - 9, panelY + 1, Graphics.LEFT | Graphics.TOP, 16769152);
        }
        // Arrows show when rows remain above or below the visible page.
        if ((scrollRow + visibleRows) * gridColumns < 50) {
            GameCanvas.drawShadowText(graphics, "\u25bc", panelX + panelW - 9, panelY + panelH - GameCanvas.smallLineHeight - 1, Graphics.LEFT | Graphics.TOP, 16769152);
        }
        int footerH = GameCanvas.mediumLineHeight + 10;
        // Landscape puts the confirm button at the bottom of the side panel and centers the spell
        // button under the hero, kept between leftX and sideX - 3. Portrait splits the bottom row
        // into two half-width buttons above the hint bar.
        if (compact) {
            confirmWidth = sideW;
            confirmHeight = footerH;
            confirmX = sideX;
            confirmY = screenHeight - footerH - 3;
            spellWidth = Math.min(118, sideX - leftX - 6);
            spellHeight = 20;
            spellX = heroX - spellWidth / 2;
            spellY = screenHeight - spellHeight - 4;
            if (spellX < leftX) {
                spellX = leftX;
            }
            if (spellX + spellWidth > sideX - 3) {
                spellX = sideX - 3 - spellWidth;
            }
        } else {
            confirmWidth = (screenWidth - 12) / 2;
            confirmHeight = footerH;
            confirmX = screenWidth - confirmWidth - 4;
            confirmY = screenHeight - GameCanvas.smallLineHeight - 4 - footerH;
            spellWidth = confirmWidth;
            spellHeight = footerH;
            spellX = 4;
            spellY = confirmY;
        }
        MatchDraft.drawPanel(graphics, spellX, spellY, spellWidth, spellHeight);
        GameCanvas.drawSpellIcon14(graphics, slotSpell[0], spellX + 3, spellY + (spellHeight - 14) / 2);
        GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(new StringBuffer().append("[9] ").append(GameData.spellNames[slotSpell[0]]).toString(), spellWidth - 22), spellX + 20, spellY + (spellHeight - GameCanvas.smallLineHeight) / 2, Graphics.LEFT | Graphics.TOP, 10543359);
        if (!localLocked) {
            // With a pending champion the confirm button brightens, and its outer frame blinks
            // every 300 ms.
            boolean focused = pendingChampion >= 0;
            GameCanvas.fillGradient(graphics, confirmX, confirmY, confirmWidth, confirmHeight, focused ? 14721072 : 6314048, focused ? 9067024 : 3814440);
            graphics.setColor(focused ? 16769152 : 9075280);
            graphics.drawRect(confirmX, confirmY, confirmWidth - 1, confirmHeight - 1);
            graphics.setColor(3810308);
            graphics.drawRect(confirmX + 2, confirmY + 2, confirmWidth - 5, confirmHeight - 5);
            if (focused && GameCanvas.frameTime / 300L % 2L == 0L) {
                graphics.setColor(16773296);
                graphics.drawRect(confirmX - 1, confirmY - 1, confirmWidth + 1, confirmHeight + 1);
            }
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawOutlinedText(graphics, pendingChampion >= 0 ? "X\u00c1C NH\u1eacN" : "CH\u1eccN T\u01af\u1edaNG", confirmX + confirmWidth / 2, confirmY + (confirmHeight - GameCanvas.mediumLineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16774352);
        } else {
            MatchDraft.drawPanel(graphics, confirmX, confirmY, confirmWidth, confirmHeight);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawShadowText(graphics, "\u0110\u00c3 KH\u00d3A \u2713", confirmX + confirmWidth / 2, confirmY + (confirmHeight - GameCanvas.mediumLineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 6356832);
        }
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // After locking, the hint shows the waiting or entering state. Before, it shows which
        // press selects or confirms, the suggestion key when available, and the spell and skin
        // keys.
        String hint = localLocked ? (phaseStep == 1 ? "Chu\u1ea9n b\u1ecb v\u00e0o tr\u1eadn..." : "Ch\u1edd \u0111\u1ed3ng \u0111\u1ed9i ch\u1ecdn t\u01b0\u1edbng...") : new StringBuffer().append(pendingChampion >= 0 ? "5 l\u1ea7n n\u1eefa: x\u00e1c nh\u1eadn" : "5: ch\u1ecdn").append(canSuggest ? " \u2022 0: \u0111\u1ec1 xu\u1ea5t" : "").append(" \u2022 9: ph\u1ee5 tr\u1ee3 \u2022 1/3: trang ph\u1ee5c").toString();
        if (compact) {
            int hintX = leftX;
            int hintW = sideX - leftX - 4;
            int hintY = spellY - GameCanvas.smallLineHeight - 2;
            Dialog.drawColorBar(graphics, hintX, hintY, hintW, GameCanvas.smallLineHeight + 1, 140);
            GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(hint, hintW - 4), hintX + hintW / 2, hintY, Graphics.HCENTER | Graphics.TOP, 16769152);
        } else {
            Dialog.drawColorBar(graphics, 0, screenHeight - GameCanvas.smallLineHeight - 2, screenWidth, GameCanvas.smallLineHeight + 2, 200);
            GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(hint, screenWidth - 6), screenWidth / 2, screenHeight - GameCanvas.smallLineHeight - 1, Graphics.HCENTER | Graphics.TOP, 16769152);
        }
        // Drawn last so it overlays the whole screen.
        if (spellPopupOpen) {
            MatchDraft.drawSpellPopup(graphics);
        }
    }

    /**
     * Draws a modal 3x3 spell grid and records popupX, popupY and the cell size for handlePointer.
     * Cells are at most 76 px wide, and the current spell's ring color differs from the others.
     * The highlighted spell's description and cooldown are wrapped into two lines below.
     */
    private static void drawSpellPopup(Graphics graphics) {
        int screenWidth = GameCanvas.screenWidth;
        int screenHeight = GameCanvas.screenHeight;
        Dialog.drawFadeOverlay(graphics, 150);
        popupCellWidth = Math.min(76, (screenWidth - 16) / 3);
        popupCellHeight = 28 + GameCanvas.smallLineHeight + 6;
        int popW = popupCellWidth * 3 + 10;
        int popH = GameCanvas.mediumLineHeight + 8 + popupCellHeight * 3 + (GameCanvas.smallLineHeight << 1) + 10;
        popupX = (screenWidth - popW) / 2;
        popupY = Math.max(2, (screenHeight - popH) / 2);
        GameCanvas.drawPanel(graphics, popupX, popupY, popW, popH, 923184);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(graphics, "PH\u00c9P B\u1ed4 TR\u1ee2", popupX + popW / 2, popupY + 4, Graphics.HCENTER | Graphics.TOP, 16767088);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        int cellsTop = popupY + GameCanvas.mediumLineHeight + 8;
        for (int i = 0; i < 9; ++i) {
            int cellX = popupX + 5 + i % 3 * popupCellWidth;
            int cellY = cellsTop + i / 3 * popupCellHeight;
            int iconX = cellX + (popupCellWidth - 28) / 2;
            if (i == popupSelection) {
                graphics.setColor(2767466);
                graphics.fillRect(cellX + 1, cellY, popupCellWidth - 2, popupCellHeight - 2);
            }
            GameCanvas.drawIcon28(graphics, i, iconX, cellY + 2);
            graphics.setColor(i == slotSpell[0] ? 6356832 : 9083584);
            graphics.drawArc(iconX - 1, cellY + 1, 29, 29, 0, 360);
            GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(GameData.spellNames[i], popupCellWidth - 2), cellX + popupCellWidth / 2, cellY + 31, Graphics.HCENTER | Graphics.TOP, i == popupSelection ? 16777215 : 12634336);
            if (i != popupSelection) continue;
            GameCanvas.drawSelectionGlow(graphics, cellX + 1, cellY, popupCellWidth - 2, popupCellHeight - 2);
        }
        String[] lines = GameCanvas.wrapText(GameCanvas.localize(new StringBuffer().append(GameData.spellDescriptions[popupSelection]).append(" H\u1ed3i ").append(GameData.spellCooldowns[popupSelection] / 1000).append("s.").toString()), popW - 10);
        int textY = cellsTop + popupCellHeight * 3 + 2;
        for (int i = 0; i < lines.length && i < 2; ++i) {
            GameCanvas.drawShadowText(graphics, lines[i], popupX + 5, textY + i * GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP, 10543359);
        }
    }

    /**
     * Draws lane selection: a header countdown, one row per offered lane, and cards showing each
     * member's lane for the human's team. Records laneListX, laneListY and laneRowHeight for
     * handlePointer.
     */
    private static void drawLaneSelect(Graphics graphics) {
        int screenWidth = GameCanvas.screenWidth;
        int screenHeight = GameCanvas.screenHeight;
        long elapsed = GameCanvas.frameTime - GameCanvas.lastActivityTime;
        GameCanvas.fillGradient(graphics, 0, 0, screenWidth, screenHeight, 923704, 329487);
        int headerH = GameCanvas.mediumLineHeight + 4;
        GameCanvas.fillGradient(graphics, 0, 0, screenWidth, headerH, 3811848, 1708548);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(graphics, "CH\u1eccN \u0110\u01af\u1edcNG", 4, 2, Graphics.LEFT | Graphics.TOP, 16769152);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // The header shows done; seconds until allied bots start at 5 s; seconds left of the
        // human's 15 s; or a wait for allies.
        String status = laneState == 1 ? "Xong!" : (elapsed < 5000L ? new StringBuffer().append("NPC ch\u1ecdn sau ").append((5000L - elapsed + 999L) / 1000L).append("s").toString() : (slotLane[0] < 0 ? new StringBuffer().append("C\u00f2n ").append(Math.max(0L, (15000L - elapsed + 999L) / 1000L)).append("s").toString() : new StringBuffer().append("Ch\u1edd \u0111\u1ed3ng \u0111\u1ed9i").append(MatchDraft.loadingDots()).toString()));
        GameCanvas.drawShadowText(graphics, status, screenWidth - 4, 2 + (GameCanvas.mediumLineHeight - GameCanvas.smallLineHeight) / 2, Graphics.RIGHT | Graphics.TOP, elapsed < 5000L ? 10146047 : 16777215);
        int team = slotTeam[0];
        // Landscape reserves 74 px on the right for team cards, and portrait 40 px at the bottom.
        int rightPad = GameCanvas.landscape ? 74 : 0;
        int bottomPad = GameCanvas.landscape ? 0 : 40;
        laneListX = screenWidth - rightPad - 2;
        laneListY = headerH + 3;
        int length = laneOptions.length;
        // Rows share the remaining height, each at most 46 px.
        laneRowHeight = Math.min(46, (screenHeight - laneListY - bottomPad - GameCanvas.smallLineHeight - 6) / length);
        for (int k = 0; k < length; ++k) {
            int lane = laneOptions[k];
            int rowTop = laneListY + k * laneRowHeight;
            int rowW = laneListX - 3;
            boolean taken = isLaneTaken(lane, team);
            boolean mine = slotLane[0] == lane;
            boolean selected = k == laneIndex && slotLane[0] < 0;
            graphics.setColor(mine ? 2767376 : (taken ? 1315872 : 1054768));
            graphics.fillRect(3, rowTop, rowW, laneRowHeight - 3);
            graphics.setColor(selected || mine ? 16764992 : laneColors[lane]);
            graphics.drawRect(3, rowTop, rowW - 1, laneRowHeight - 4);
            if (selected) {
                graphics.drawRect(4, rowTop + 1, rowW - 3, laneRowHeight - 6);
            }
            int iconSize = Math.min(40, laneRowHeight - 7);
            if (GameCanvas.lnImage != null) {
                // The lane icon strip holds one 40 px square per lane id, and a centered iconSize
                // square is cut from it.
                graphics.drawRegion(GameCanvas.lnImage, lane * 40 + (40 - iconSize) / 2, (40 - iconSize) / 2, iconSize, iconSize, Sprite.TRANS_NONE, 6, rowTop + 2, Graphics.LEFT | Graphics.TOP);
            }
            graphics.setColor(laneColors[lane]);
            graphics.drawRect(5, rowTop + 1, iconSize + 1, iconSize + 1);
            int textX = iconSize + 3 + 8;
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawShadowText(graphics, laneLongNames[lane], textX, rowTop + 1, Graphics.LEFT | Graphics.TOP, taken && !mine ? 7368832 : laneColors[lane] | 0x404040);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            String who = null;
            // Names the teammate on this lane; if several share it, the last slot wins.
            for (int j = 0; j < slotCount; ++j) {
                if (slotTeam[j] != team || slotLane[j] != lane) continue;
                who = slotHuman[j] ? "B\u1ea0N" : playerNames[j];
            }
            if (who != null) {
                GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(who, rowW - 10), rowW + 3 - 4, rowTop + 2, Graphics.RIGHT | Graphics.TOP, mine ? 16777088 : 10526896);
            }
            // The description line is skipped when the row is too short for both lines.
            if (laneRowHeight - 4 < GameCanvas.mediumLineHeight + GameCanvas.smallLineHeight) continue;
            GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(laneDescriptions[lane], rowW - (textX - 3) - 4), textX, rowTop + GameCanvas.mediumLineHeight, Graphics.LEFT | Graphics.TOP, taken && !mine ? 6316144 : 13684960);
        }
        int placed = 0;
        for (int k = 0; k < slotCount; ++k) {
            if (slotTeam[k] != team) continue;
            int cardX = 0;
            int cardY = 0;
            if (GameCanvas.landscape) {
                cardX = laneListX + 6;
                // Team cards run down the right margin in landscape and along the bottom in
                // portrait, in slot order.
                cardY = laneListY + placed * ((screenHeight - laneListY - GameCanvas.smallLineHeight - 6) / teamSize);
            } else {
                cardX = 4 + placed * ((screenWidth - 8) / teamSize);
                cardY = screenHeight - bottomPad - GameCanvas.smallLineHeight - 2;
            }
            if (slotChampion[k] >= 0) {
                GameCanvas.drawIconScaled(graphics, slotChampion[k], cardX, cardY, 24);
            } else {
                GameCanvas.drawSilhouette(graphics, cardX, cardY, 24, slotHuman[k] ? 14725184 : 3824296);
            }
            graphics.setColor(slotHuman[k] ? 16769120 : 6316144);
            graphics.drawRect(cardX - 1, cardY - 1, 25, 25);
            int cardLane = slotLane[k];
            String laneText = cardLane >= 0 ? laneShortNames[cardLane] : "...";
            if (GameCanvas.landscape) {
                GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(laneText, rightPad - 24 - 8), cardX + 24 + 3, cardY + 4, Graphics.LEFT | Graphics.TOP, cardLane >= 0 ? laneColors[cardLane] | 0x404040 : 8421520);
            } else {
                GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(laneText, (screenWidth - 8) / teamSize - 2), cardX, cardY + 24 + 1, Graphics.LEFT | Graphics.TOP, cardLane >= 0 ? laneColors[cardLane] | 0x404040 : 8421520);
            }
            ++placed;
        }
        Dialog.drawFooter(graphics, slotLane[0] < 0 ? "Ch\u1ecdn" : null, null);
    }

    /**
     * Draws the loading screen: one row of cards per team with skin, spell, name and progress bar,
     * a VS band between the rows, and the final white flash.
     */
    private static void drawLoadingScreen(Graphics graphics) {
        int screenWidth = GameCanvas.screenWidth;
        int screenHeight = GameCanvas.screenHeight;
        long elapsed = GameCanvas.frameTime - GameCanvas.lastActivityTime;
        MatchDraft.drawBackground(graphics);
        int columns = teamSize;
        // Card width fits teamSize columns, at most 58 px in landscape and 46 in portrait.
        int cellW = Math.min(GameCanvas.landscape ? 58 : 46, (screenWidth - 6) / columns - 4);
        int textBand = GameCanvas.smallLineHeight * 3;
        int cardH = textBand + 34 + 2;
        int gap = 4;
        int vsH = Math.max(22, GameCanvas.largeLineHeight + 6);
        int top = Math.max(2, (screenHeight - (2 * (cardH + gap + 4) + vsH)) / 2 - 6);
        for (int i = 0; i < 2; ++i) {
            int rowY = i == 0 ? top : top + cardH + gap + 4 + vsH;
            int startX = (screenWidth - (columns * cellW + (columns - 1 << 2))) / 2;
            for (int c = 0; c < columns; ++c) {
                // i * teamSize + c maps row i, column c to a slot, because each team holds
                // consecutive slots.
                int slot = i * teamSize + c;
                int cellX = startX + c * (cellW + 4);
                int cellY = rowY;
                graphics.setColor(i == 0 ? 1058906 : 5902360);
                graphics.fillRect(cellX, cellY, cellW, cardH);
                graphics.setColor(9068560);
                graphics.drawRect(cellX, cellY, cellW - 1, cardH - 1);
                graphics.setColor(15777856);
                graphics.drawRect(cellX + 1, cellY + 1, cellW - 3, cardH - 3);
                graphics.fillTriangle(cellX, cellY, cellX + 6, cellY, cellX, cellY + 6);
                graphics.fillTriangle(cellX + cellW - 1, cellY, cellX + cellW - 7, cellY, cellX + cellW - 1, cellY + 6);
                int iconSize = Math.min(32, cellW - 6);
                // An unset champion falls back to id 0 for both icon and name.
                HeroSkins.drawIcon(graphics, slotChampion[slot] >= 0 ? slotChampion[slot] : 0, slotLevel[slot], cellX + (cellW - iconSize) / 2, cellY + 3, iconSize);
                graphics.setClip(cellX + 2, cellY, cellW - 4, cardH);
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
                String[] lines = GameCanvas.wrapText(GameCanvas.localize(GameData.heroNames[slotChampion[slot] >= 0 ? slotChampion[slot] : 0]), cellW - 4);
                int textY = cellY + iconSize + 3;
                for (int k = 0; k < lines.length && k < 2; ++k) {
                    String line = lines[k];
                    if (k == 1 && lines.length > 2) {
                        line = new StringBuffer().append(line).append(" ").append(lines[2]).toString();
                    }
                    GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(line, cellW - 4), cellX + cellW / 2, textY, Graphics.HCENTER | Graphics.TOP, 16777215);
                    textY += GameCanvas.smallLineHeight;
                }
                // A one-line champion name leaves a blank line, so player names line up across
                // cards.
                if (lines.length < 2) {
                    textY += GameCanvas.smallLineHeight;
                }
                GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(playerNames[slot], cellW - 4), cellX + cellW / 2, textY, Graphics.HCENTER | Graphics.TOP, i == 0 ? 8433919 : 16748688);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                GameCanvas.drawSpellIcon14(graphics, slotSpell[slot], cellX + cellW - 15, cellY + 2);
                if (slotChampion[slot] >= 0) {
                    HeroSkins.drawLabel(graphics, slotChampion[slot], slotLevel[slot], cellX + 1, cellY + 1);
                }
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
                if (slotHuman[slot]) {
                    graphics.setColor(16777056);
                    graphics.drawRect(cellX - 1, cellY - 1, cellW + 1, cardH + 1);
                }
                int progress;
                // Bars reach 1000 at 10 s. In between, elapsed is scaled to 0..6000 and split into
                // a segment and a remainder. Elapsed 2500 gives segment 1 at its halfway point,
                // curve[1] + (curve[2] - curve[1]) / 2. Since elapsed stays below 10000 there, the
                // segment is at most 5, and curve[6] is the highest index read.
                if (elapsed >= 10000L) {
                    progress = 1000;
                } else if (elapsed <= 0L) {
                    progress = 0;
                } else {
                    // Interpolate between the six segments of the slot's loading curve.
                    long scaled = elapsed * 6000L / 10000L;
                    int whole = (int)(scaled / 1000L);
                    int rem = (int)(scaled % 1000L);
                    int[] curve = slotLoadCurves[slot];
                    progress = curve[whole] + (curve[whole + 1] - curve[whole]) * rem / 1000;
                }
                GameCanvas.drawProgressBar(graphics, cellX, cellY + cardH + 2, cellW, 4, progress, 1000, i == 0 ? 2783999 : 16724016, 2105376);
            }
        }
        int midY = top + cardH + gap + 4;
        graphics.setColor(8413216);
        graphics.drawLine(4, midY + vsH / 2, screenWidth / 2 - 24, midY + vsH / 2);
        graphics.drawLine(screenWidth / 2 + 24, midY + vsH / 2, screenWidth - 4, midY + vsH / 2);
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        GameCanvas.drawOutlinedText(graphics, "VS", screenWidth / 2, midY + (vsH - GameCanvas.largeLineHeight) / 2, Graphics.HCENTER | Graphics.TOP, 16764992);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        long remainingMs = Math.max(0L, 10000L - elapsed);
        // Shows the seconds left until the flash starts, then a start message.
        GameCanvas.drawShadowText(graphics, introStartTime != 0L ? "B\u1eaft \u0111\u1ea7u!" : new StringBuffer().append("\u0110ang t\u1ea3i tr\u1eadn... ").append((remainingMs + 999L) / 1000L).append("s").toString(), screenWidth / 2, screenHeight - GameCanvas.smallLineHeight - 2, Graphics.HCENTER | Graphics.TOP, 12636415);
        if (introStartTime != 0L) {
            // The white band grows from the middle to full height in 400 ms. updatePhase switches
            // screens 450 ms after it starts.
            int barH = (int)Math.min(screenHeight, (GameCanvas.frameTime - introStartTime) * screenHeight / 400L);
            graphics.setColor(16777215);
            graphics.fillRect(0, screenHeight / 2 - barH / 2, screenWidth, barH);
        }
    }

}
