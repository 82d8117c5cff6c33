/*
 * Keeps a daily leaderboard in static arrays: a roster of simulated players seeded from the day
 * number, each score scaled by the minute of the day, and the player added as an extra entry. Each
 * paint first regenerates the roster when the day changes, then recomputes and re-sorts the scores
 * at most every two seconds, then draws the tabs, a scrolling list and a fixed row for the player.
 * Paint records the layout in static fields, and the key and pointer handlers read it back. Only
 * the selection, the scroll row and the tab change from input.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Daily leaderboard: simulated players whose scores grow over the day,
 * ranked together with the player's best score.
 */
final class LeaderboardScreen {
    /**
     * Index PLAYERS itself is the player's slot, so the arrays sized PLAYERS + 1 hold 101 entries.
     */
    private static final int PLAYERS = 100;

    private static final int[] nicknameIds = new int[PLAYERS];
    private static final int[] finalScores = new int[PLAYERS];
    private static final int[] growthRates = new int[PLAYERS];
    private static final int[] playerIcons = new int[PLAYERS];
    private static final int[] playerLevels = new int[PLAYERS];
    /**
     * Holds entry indices ordered best first. After the first ranking pass it is a permutation of
     * 0..PLAYERS.
     */
    private static final int[] sorted = new int[PLAYERS + 1];
    private static final int[] todayScores = new int[PLAYERS + 1];
    /**
     * Zero means no ranking has run yet. updateRanking then recomputes right away instead of
     * waiting out its two-second throttle.
     */
    private static long lastUpdate;
    /**
     * State of the linear congruential generator in rnd. It is reseeded from the day number, so a
     * given day always yields the same roster.
     */
    private static int seed;
    private static int day = -1;
    // Layout (configured during paint, reused for touch/scroll).
    private static int listX, listY, listW, rowH, rowsVisible, firstRow;
    private static int tabW, closeX, closeY;

    /**
     * Indexed by rank - 1, and used only for ranks 1 to 3.
     */
    private static final int[] RANK_COLORS = { 0xFFD040, 0xD0D8E8, 0xE08A40 };

    /**
     * Keeps bits 16 to 30 of the new seed, a value from 0 to 32767, reduced modulo bound. A bound
     * of 0 or less is treated as 1, so the result is 0.
     */
    private static int rnd(int bound) {
        seed = seed * 1103515245 + 12345;
        int v = (seed >>> 16) & 0x7FFF;
        return v % Math.max(1, bound);
    }

    /** Generates a roster of 100 simulated players once per day. */
    private static void generatePlayers() {
        int today = GameProgress.currentDay();
        // The roster only changes when the day changes, so calling this from every paint is cheap.
        if (day == today) return;
        day = today;
        seed = today * 7331 + 101;
        int nicknameCount = 235;
        boolean[] used = new boolean[nicknameCount];
        for (int i = 0; i < PLAYERS; i++) {
            int idx;
            // Rejection sampling for distinct nicknames; it only ends because PLAYERS (100) does
            // not exceed the nicknameCount (235) indices, so raising PLAYERS past nicknameCount would loop forever.
            do {
                idx = rnd(nicknameCount);
            } while (used[idx]);
            used[idx] = true;
            nicknameIds[i] = idx;
            playerIcons[i] = rnd(50);
            playerLevels[i] = 12 + rnd(19);
            int base = rnd(1000);
            // Squaring the draw skews most scores low and leaves a few high. For example, base 500
            // gives 250000 / 1300 = 192, so the score is 232 to 291. The largest is 40 + 767 + 59
            // = 866.
            finalScores[i] = 40 + (base * base) / 1300 + rnd(60);
            // Rate (percent) at which the score grows over the day.
            growthRates[i] = 70 + rnd(130);
        }
        // The first 3 players take the preset friend names and icons.
        for (int i = 0; i < 3; i++) {
            // There is no break, so the last matching index wins, and a preset name that is not
            // found leaves the random nickname in place. A player who had drawn the matched index
            // takes this player's drawn one, so names stay distinct.
            for (int k = 0; k < nicknameCount; k++) {
                if (GameData.playerNicknames[k].equals(Dialog.friendNames[i])) {
                    for (int j = 0; j < PLAYERS; j++) if (j != i && nicknameIds[j] == k) nicknameIds[j] = nicknameIds[i];
                    nicknameIds[i] = k;
                    playerIcons[i] = Dialog.friendHeroIds[i];
                }
            }
        }
        // Forces updateRanking to recompute on its next call, so a new roster never shows the
        // previous day's scores.
        lastUpdate = 0;
    }

    /** Current minute of the day at GMT+7. */
    private static int currentMinuteOfDay() {
        long minutes = (System.currentTimeMillis() + 7 * 3_600_000L) / 60_000L;
        return (int) (minutes % 1440L);
    }

    /** Re-calculate today's score of every player and the player, update every 2 seconds. */
    private static void updateRanking() {
        // Skips the work unless two seconds of frame time have passed.
        if (GameCanvas.frameTime - lastUpdate < 2000 && lastUpdate != 0) return;
        lastUpdate = GameCanvas.frameTime;
        DailyCheckIn.refreshDaily();
        int minute = currentMinuteOfDay();
        for (int i = 0; i < PLAYERS; i++) {
            // A rate above 100 reaches the full score before midnight. For example, rate 199 at
            // minute 724 gives 1440 after the cap. Rate 70 at minute 720 gives 504, which is 35%
            // of the final score.
            int effective = Math.min(1440, minute * growthRates[i] / 100);
            long score = (long) finalScores[i] * effective / 1440L;
            todayScores[i] = (int) score;
        }
        // The player is represented by index PLAYERS (100).
        todayScores[PLAYERS] = GameProgress.missionProgress[15];

        // Sort descending (insertion sort).
        for (int i = 0; i <= PLAYERS; i++) sorted[i] = i;
        for (int i = 1; i <= PLAYERS; i++) {
            int who = sorted[i];
            int j = i - 1;
            // Higher scores go first. On equal scores the lower index goes first, so a simulated
            // player with the same score always ranks above the player.
            while (j >= 0 && (todayScores[sorted[j]] < todayScores[who] || (todayScores[sorted[j]] == todayScores[who] && sorted[j] > who))) {
                sorted[j + 1] = sorted[j];
                j--;
            }
            sorted[j + 1] = who;
        }
    }

    /**
     * Returns the player's 1-based position in the last sort.
     */
    private static int playerRank() {
        for (int i = 0; i <= PLAYERS; i++) {
            if (sorted[i] == PLAYERS) return i + 1;
        }
        return PLAYERS + 1;
    }

    /**
     * The roster must exist before updateRanking reads it. Resetting the tab and scroll state
     * opens the screen on the first row of the first tab.
     */
    static void reset() {
        generatePlayers();
        updateRanking();
        selected = 0;
        firstRow = 0;
        tab = 0;
    }

    private static int tab; // 0 = today's highs, 1 = friends
    private static int selected;

    static void paint(Graphics g) {
        generatePlayers();
        updateRanking();
        int sw = GameCanvas.screenWidth;
        int sh = GameCanvas.screenHeight;
        boolean wide = GameCanvas.landscape;

        GameCanvas.fillGradient(g, 0, 0, sw, sh, 0x2A3466, 0x10142E);

        // Header - title + live countdown.
        int hdrH = GameCanvas.mediumLineHeight + 8;
        g.setColor(0x161C40);
        g.fillRect(0, 0, sw, hdrH);
        g.setColor(0x4A5AA0);
        g.drawLine(0, hdrH, sw, hdrH);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, "BẢNG XẾP HẠNG", sw / 2, 4, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        // Close button.
        closeX = sw - 18;
        closeY = 3;
        g.setColor(0xE0E0F0);
        g.drawLine(closeX + 2, closeY + 2, closeX + 12, closeY + 12);
        g.drawLine(closeX + 12, closeY + 2, closeX + 2, closeY + 12);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // Minutes left until midnight at the same offset. For example, 125 becomes "2h05", with
        // the zero padding added when the minutes are under 10.
        int leftToday = 1440 - currentMinuteOfDay();
        GameCanvas.drawShadowText(g, "Làm mới sau " + (leftToday / 60) + "h"
                + (leftToday % 60 < 10 ? "0" : "") + (leftToday % 60), 4,
                (hdrH - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.LEFT, 0x9AA4D0);

        // Tabs: landscape on the left, portrait below the header.
        tabW = wide ? 62 : 0;
        int listTop = hdrH + 2;
        String[] tabNames = { "Đỉnh cao hôm nay", "Bạn bè" };
        if (wide) {
            for (int i = 0; i < 2; i++) {
                int ty = listTop + 4 + i * 34;
                boolean sel = i == tab;
                if (sel) GameCanvas.fillGradient(g, 0, ty, tabW, 30, 0xF0C060, 0xB08030);
                // Clips the wrapped tab label to its 30-pixel slot. The full-screen clip is
                // restored at once so later drawing is not cut off.
                g.setClip(0, ty, tabW, 30);
                String[] lines = GameCanvas.wrapText(GameCanvas.localize(tabNames[i]), tabW - 6);
                for (int l = 0; l < lines.length && l < 2; l++) {
                    g.setColor(sel ? 0x2A1800 : 0xB0B8E0);
                    GameCanvas.drawText(g, lines[l], tabW / 2, ty + 3 + l * GameCanvas.smallLineHeight, Graphics.TOP | Graphics.HCENTER);
                }
                g.setClip(0, 0, sw, sh);
            }
        } else {
            int tabSlotW = (sw - 8) / 2;
            for (int i = 0; i < 2; i++) {
                boolean sel = i == tab;
                if (sel) GameCanvas.fillGradient(g, 4 + i * tabSlotW, listTop, tabSlotW - 2, GameCanvas.smallLineHeight + 4, 0xF0C060, 0xB08030);
                else {
                    g.setColor(0x1C2450);
                    g.fillRect(4 + i * tabSlotW, listTop, tabSlotW - 2, GameCanvas.smallLineHeight + 4);
                }
                GameCanvas.drawShadowText(g, GameCanvas.truncateText(tabNames[i], tabSlotW - 6), 4 + i * tabSlotW + tabSlotW / 2,
                        listTop + 2, Graphics.TOP | Graphics.HCENTER, sel ? 0x2A1800 : 0xB0B8E0);
            }
            // In portrait the tab strip sits above the list, so the list moves down by the strip's
            // height.
            listTop += GameCanvas.smallLineHeight + 6;
        }

        // The list of players.
        listX = tabW + 4;
        listY = listTop + 2;
        listW = sw - listX - 4;
        rowH = wide ? 34 : 38;
        int[] order = listedPlayers();
        int count = order.length;
        int selfRowH = rowH + 2;
        // Leaves room at the bottom for the player's own row, and always allows at least one row.
        rowsVisible = Math.max(1, (sh - listY - selfRowH - 4) / rowH);
        // Scrolls just enough to keep the selection visible. For example, with 5 visible rows and
        // selected 7, firstRow becomes 3, showing rows 3 to 7.
        if (selected < firstRow) firstRow = selected;
        if (selected >= firstRow + rowsVisible) firstRow = selected - rowsVisible + 1;
        for (int i = firstRow; i < count && i < firstRow + rowsVisible; i++) {
            drawRow(g, order[i], rankOf(order[i]), listX, listY + (i - firstRow) * rowH, listW, rowH - 3, i == selected);
        }
        if (firstRow > 0) {
            g.setColor(0xF0C060);
            g.fillTriangle(listX + listW / 2 - 5, listY + 2, listX + listW / 2 + 5, listY + 2, listX + listW / 2, listY - 3);
        }
        if (firstRow + rowsVisible < count) {
            int ay = listY + rowsVisible * rowH - 3;
            g.setColor(0xF0C060);
            g.fillTriangle(listX + listW / 2 - 5, ay, listX + listW / 2 + 5, ay, listX + listW / 2, ay + 5);
        }

        // The player's own row at the bottom.
        int selfRowY = sh - selfRowH - 1;
        g.setColor(0x0A0E22);
        g.fillRect(listX - 2, selfRowY - 2, listW + 4, selfRowH + 2);
        g.setColor(0xE0B040);
        g.drawLine(listX - 2, selfRowY - 2, listX + listW + 2, selfRowY - 2);
        // A score of 0 passes rank 0, which drawRow shows as unranked instead of a position.
        drawRow(g, PLAYERS, todayScores[PLAYERS] > 0 ? playerRank() : 0, listX, selfRowY, listW, rowH - 3, false);
    }

    /**
     * Returns 0 if the index is not in the sort, and drawRow treats 0 as unranked.
     */
    private static int rankOf(int player) {
        for (int i = 0; i <= PLAYERS; i++) {
            if (sorted[i] == player) return i + 1;
        }
        return 0;
    }

    private static int[] listedPlayers() {
        if (tab == 0) {
            int[] c = new int[PLAYERS + 1];
            // Returns a copy, so callers may hold or reorder it without changing the ranking.
            System.arraycopy(sorted, 0, c, 0, c.length);
            return c;
        }
        // The "friends" tab: the three friends and the player, sorted by value.
        int[] c = { 0, 1, 2, PLAYERS };
        // A swap-based selection sort by descending score over four entries. The order of equal
        // scores is not kept stable.
        for (int i = 0; i < c.length; i++) {
            for (int j = i + 1; j < c.length; j++) {
                if (todayScores[c[j]] > todayScores[c[i]]) {
                    int t = c[i];
                    c[i] = c[j];
                    c[j] = t;
                }
            }
        }
        return c;
    }

    private static void drawRow(Graphics g, int player, int rank, int x, int y, int w, int h, boolean sel) {
        boolean me = (player == PLAYERS);
        GameCanvas.fillGradient(g, x, y, w, h, me ? 0x4A4A20 : 0x2A3470, me ? 0x2A2A10 : 0x1A2250);
        g.setColor(sel ? 0xFFE060 : 0x3A4688);
        g.drawRect(x, y, w - 1, h - 1);

        // Rank - highlighted colour if in the top 3.
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        // Any rank of 0 or less gets the unranked label in the small font. Otherwise the number is
        // drawn outlined in the large font.
        String rankText = rank <= 0 ? "-" : Integer.toString(rank);
        int rankColor = rank > 0 && rank <= 3 ? RANK_COLORS[rank - 1] : 0xC0C8E8;
        if (rank <= 0) {
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            GameCanvas.drawShadowText(g, "Vô hạng", x + 22, y + (h - GameCanvas.smallLineHeight) / 2,
                    Graphics.TOP | Graphics.HCENTER, 0xC0C8E8);
        }
        else GameCanvas.drawOutlinedText(g, rankText, x + 22, y + (h - GameCanvas.largeLineHeight) / 2,
                Graphics.TOP | Graphics.HCENTER, rankColor);

        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // Avatar and level box.
        int iconSize = h - 6;
        int iconX = x + 44;
        GameCanvas.drawIconScaled(g, me ? GameProgress.mainHero : playerIcons[player], iconX, y + 3, iconSize);
        g.setColor(rank > 0 && rank <= 3 ? rankColor : 0x6A72A8);
        g.drawRect(iconX - 1, y + 2, iconSize + 1, iconSize + 1);
        g.setColor(0x000000);
        // The black box overlays the lower-left corner of the avatar so the level text stays
        // readable.
        g.fillRect(iconX, y + iconSize - 5, 20, 8);
        GameCanvas.drawShadowText(g, "Lv" + (me ? GameProgress.level : playerLevels[player]), iconX + 1, y + iconSize - 6,
                Graphics.TOP | Graphics.LEFT, 0xFFFFFF);

        int tx = iconX + iconSize + 6;
        // Clips the name and score to the row's right edge so long nicknames do not spill over.
        // The clip is reset to the full screen at the end.
        g.setClip(tx, y, w - (tx - x) - 6, h);
        String name = me ? GameProgress.playerName : GameData.playerNicknames[nicknameIds[player]];
        String label = name + (me ? " (bạn)" : "");
        GameCanvas.drawShadowText(g, label, tx, y + 2, Graphics.TOP | Graphics.LEFT, me ? 0xFFFF80 : 0xFFFFFF);
        GameCanvas.drawShadowText(g, "Điểm đỉnh cao: " + todayScores[player], tx,
                y + 3 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0xFFD060);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    static void handleKey(int action, int digit) {
        // The row count depends on the current tab, so up and down wrap within 101 rows or 4 rows.
        int count = listedPlayers().length;
        if (action == 7) {
            SoundManager.playSound(0);
            GameCanvas.setScreen(1);
            return;
        }
        if (action == 1) {
            // Adding count before subtracting keeps the value non-negative, so moving up from row
            // 0 wraps to the last row.
            selected = (selected + count - 1) % count;
        } else if (action == 2) {
            selected = (selected + 1) % count;
        } else if (action == 3 || action == 4 || digit == 1 || digit == 3) {
            tab = 1 - tab;
            selected = 0;
            firstRow = 0;
        } else if (digit == 0) {
            // In the first tab this jumps to the player's row. The friends tab always resets to
            // its first row.
            selected = Math.max(0, playerRank() - 1);
            if (tab != 0) selected = 0;
        } else {
            // Unhandled input returns before the click sound, so only actions that change state
            // make a sound.
            return;
        }
        SoundManager.playSound(0);
    }

    static void handlePointer(int px, int py) {
        int hdrH = GameCanvas.mediumLineHeight + 8;
        // The hit area is the header's last 30 pixels, wider than the drawn cross at sw - 18 to sw
        // - 6, which makes the close button easier to tap.
        if (py < hdrH && px > GameCanvas.screenWidth - 30) {
            GameCanvas.setScreen(1);
            return;
        }
        int tabsTop = hdrH + 2;
        if (GameCanvas.landscape && px < tabW) {
            // Tabs repeat every 34 pixels, with 30 drawn. A tap in the 4-pixel gap counts as the
            // tab above. The lower-bound check on the next line is needed because integer division
            // rounds toward zero. For example, a tap 10 pixels above the first tab would otherwise
            // give index 0.
            int idx = (py - tabsTop - 4) / 34;
            if (py >= tabsTop + 4 && idx < 2 && idx != tab) {
                tab = idx;
                selected = 0;
                firstRow = 0;
                SoundManager.playSound(0);
            }
            return;
        }
        if (!GameCanvas.landscape && py >= tabsTop && py < tabsTop + GameCanvas.smallLineHeight + 4) {
            // Splits at the screen's middle rather than at the tab slots' exact edges.
            int idx = px < GameCanvas.screenWidth / 2 ? 0 : 1;
            if (idx != tab) {
                tab = idx;
                selected = 0;
                firstRow = 0;
                SoundManager.playSound(0);
            }
            return;
        }
        // Uses the row layout from the last paint. A tap only moves the selection and never
        // switches screens.
        if (py >= listY && py < listY + rowsVisible * rowH) {
            int i = firstRow + (py - listY) / rowH;
            if (i < listedPlayers().length) selected = i;
        }
    }
}
