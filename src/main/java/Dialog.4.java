import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Dialog implements CommandListener {

    static int selectedIndex;
    private static int animTicks;
    private static boolean active;

    private static int nextRandomDelay;
    private static long elapsedTime;

    // UI state
    private static int mode;
    private static Image alternateBackground;
    private static int[] offscreenBuffer;

    private static int[] actionBarRect = {26, 272, 211, 281};
    private static int[][] buttonBounds = {
            {50, 172, 190, 206},
            {50, 210, 190, 242},
            {50, 246, 190, 280}
    };
    private static int[][] buttonRectsB = {
            {18, 181, 102, 202}, {116, 181, 203, 201}, {219, 180, 303, 200}
    };
    static boolean hasCloseButton;

    private static long lastActionTime;

    // Layout rectangles of the screen slots
    private static int[] bubbleX = new int[32];
    private static int[] bubbleY = new int[32];
    private static int[] bubbleWidth = new int[32];
    private static int[] bubbleHeight = new int[32];

    private static int avatarX, avatarY;
    private static int barY, barX, barWidth;
    private static int centerX, bottomY, contentY, bottomRowY;

    static Image backgroundImage;
    private static Image iconFrame, badgeImage, arrowImage;

    private static boolean isDirty;
    static Image[] animFrames;
    static int rowHeight = 19; // current hero ID

    static int cachedLayoutId = -1;
    private static long lastAnimTime;

    // Team slot icon IDs
    static final int[] iconIds = {3, 12, 27};

    static final String[] creditLabels = {"mèo mướp", "SoiXam7", "GióBiển"};

    // --- State ---
    private static int currentFilter;
    private static int cursorIndex;    // index trong filteredIds
    private static int[] filteredIds;   // mode indices matching currentFilter
    private static int coinCount;       // number of entries in filteredIds

    private static void drawMainScreen(Graphics g) {
        int sw = GameCanvas.screenWidth;
        int sh = GameCanvas.screenHeight;
        boolean ls = GameCanvas.landscape;

        // Assets reload when an image is missing or when isDirty no longer matches the current
        // orientation flag.
        if (iconFrame == null || backgroundImage == null || isDirty != GameCanvas.landscape) {
            loadAssets();
        }

        g.setColor(0x0E1228);
        g.fillRect(0, 0, sw, sh);

        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, 20);
        }

        // Pulsing pedestal under the hero
        long t = GameCanvas.frameTime;
        // phase steps 0..7 every 120 ms and bob follows it as 0,1,2,3,4,3,2,1, so the outer ring
        // widens from 52 to 60 px and back over 960 ms.
        int phase = (int) (t / 120L % 8L);
        int bob = phase < 4 ? phase : 8 - phase;
        g.setColor(0x3070D0);
        g.drawArc(centerX - 26 - bob, bottomY - 6, 52 + (bob << 1), 12, 0, 360);
        g.setColor(0x60B0FF);
        g.drawArc(centerX - 20, bottomY - 4, 40, 8, 0, 360);

        if (animFrames != null) {
            // The animation repeats every 6000 ms. For the last 900 ms (cyc 5101..5999) it plays
            // frames 4, 5 and 6 at 300 ms each, and Math.min caps the index at 6. Before that it
            // ping-pongs 0,1,2,3,2,1 at 250 ms per frame, so animFrames needs at least seven
            // entries.
            int cyc = (int) (t % 6000L);
            int frame;
            if (cyc > 5100) {
                frame = 4 + (int) Math.min(2L, (cyc - 5100) / 300L);
            } else {
                frame = new int[]{0, 1, 2, 3, 2, 1}[(int) (t / 250L % 6L)];
            }
            if (animFrames[frame] != null) {
                g.drawImage(animFrames[frame], avatarX, avatarY, 20);
            }
        }

        // Previous/next hero arrows, bobbing with the pedestal
        drawIcon(g, 24, bubbleX[24] - 3, bubbleY[24] + 1 + (bob > 2 ? -1 : 0));
        drawIcon(g, 25, bubbleX[25] - 3, bubbleY[25] + 1 + (bob > 2 ? -1 : 0));

        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        int ny = bottomY + 3;
        String name = GameData.heroNames[rowHeight];
        // The pill is 8 px wider than the localized name on each side.
        int nw = GameCanvas.mediumFont.stringWidth(GameCanvas.localize(name)) + 16;
        g.setColor(0x0C1028);
        g.fillRoundRect(centerX - nw / 2, ny, nw, GameCanvas.mediumLineHeight + 1, 6, 6);
        GameCanvas.drawOutlinedText(g, name, centerX, ny, 17, 0xFFD860);

        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // The subtitle is drawn only when it fits above the chat bar.
        if (ny + GameCanvas.mediumLineHeight + GameCanvas.smallLineHeight < barY) {
            GameCanvas.drawShadowText(g, PlayerData.isUnlocked(rowHeight) ? "Tướng nổi bật" : "Chưa sở hữu", centerX, ny + GameCanvas.mediumLineHeight, 17,
                    0xD0D8FF);
        }

        GameCanvas.fillGradient(g, 0, 0, sw, contentY, 0x161C40, 0x0C1028);
        g.setColor(0xB08848);
        g.drawLine(0, contentY - 1, sw, contentY - 1);

        int bs = bubbleWidth[0];
        GameCanvas.drawIconScaled(g, PlayerData.stage, 3, 2, bs - 2);
        GameCanvas.drawFrame(g, 2, 1, bs, bs, 0xE0B040);

        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        int tx = bs + 6;
        GameCanvas.drawShadowText(g, PlayerData.playerName, tx, ls ? 0 : 1, 20, 0xFFFFFF);

        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        int ly = ls ? 12 : 15;
        GameCanvas.drawShadowText(g, new StringBuffer().append("Lv ").append(PlayerData.level).toString(), tx, ly, 20, 0xFFE080);

        // The exp bar starts 4 px right of the "Lv" text, so its position follows the width of the
        // level number.
        int lw = tx + GameCanvas.smallFont.stringWidth(new StringBuffer().append("Lv ").append(PlayerData.level).toString()) + 4;
        int bw = ls ? 26 : 40;
        g.setColor(0x0A0E22);
        g.fillRect(lw, ly + GameCanvas.smallLineHeight / 2 - 1, bw, 4);
        // max is at least 1, so the division below cannot be by zero. exp is clamped to 0..max, so
        // the fill stays within bw. For example, bw 40, exp 30 and max 120 fill 10 px.
        int max = Math.max(1, PlayerData.expForNextLevel());
        g.setColor(0xE0B040);
        g.fillRect(lw, ly + GameCanvas.smallLineHeight / 2 - 1, bw * Math.min(max, Math.max(0, PlayerData.exp)) / max, 4);
        if (!ls) {
            drawIcon(g, 27, lw + bw + 4, 2);
        }

        int bx = ls ? 84 : 36;
        int by = ls ? 4 : 26;
        drawTabButton(g, bx, by, 64, 17, GameCanvas.formatThousands(PlayerData.gold), 0xFFE080);
        String nstr = GameCanvas.formatThousands(PlayerData.energy);
        int nw2 = 50;
        drawTabButton(g, bx + 66, by, nw2, 18, nstr, 0xFF9AD0);

        g.setColor(0x1A3A90);
        g.fillRect(bubbleX[1], bubbleY[1] + 1, 16, 16);
        drawIcon(g, 20, bubbleX[1] - 2, bubbleY[1] - 1);
        if (hasNewUnlock()) {
            drawBadge(g, bubbleX[1] + 15, bubbleY[1] + 2);
        }

        drawIcon(g, 13, bubbleX[5] - 1, bubbleY[5] - 1);
        drawIcon(g, 14, bubbleX[2] - 1, bubbleY[2] - 1);

        if (hasNewEvent()) {
            drawBadge(g, bubbleX[2] + 15, bubbleY[2] + 2);
        }

        drawIcon(g, 15, bubbleX[4] - 1, bubbleY[4] - 1);
        drawIcon(g, 16, bubbleX[4] + 18, bubbleY[4] - 1);

        // Team slots (landscape only)
        if (ls && bubbleWidth[18] > 0) {
            int ty2 = bubbleY[18] - 3;
            // The panel spans from 3 px above slot 18 to 3 px below slot 21, covering all four
            // team slots.
            drawPanel(g, 0, ty2, 28, bubbleY[21] + bubbleHeight[21] + 3 - ty2, 0x161E44, 0x0C1028);
            for (int i = 0; i < 4; i++) {
                int si = i + 18;
                // Slots 18..20 show the iconIds heroes with a green dot, and slot 21 is an empty
                // slot with a plus-style icon.
                if (i < 3) {
                    GameCanvas.drawIconScaled(g, iconIds[i], bubbleX[si], bubbleY[si], 22);
                    g.setColor(0x6A5A2A);
                    g.drawRect(bubbleX[si] - 1, bubbleY[si] - 1, 23, 23);
                    g.setColor(0x30D040);
                    g.fillArc(bubbleX[si] + 16, bubbleY[si] + 16, 6, 6, 0, 360);
                } else {
                    g.setColor(0x1A2450);
                    g.fillRect(bubbleX[si], bubbleY[si], 22, 22);
                    g.setColor(0x5A6AA8);
                    g.drawRect(bubbleX[si], bubbleY[si], 21, 21);
                    drawIcon(g, 13, bubbleX[si] + 1, bubbleY[si] + 1);
                }
            }
        }

        // Event bar (slot 6)
        drawPanel(g, bubbleX[6], bubbleY[6], bubbleWidth[6], bubbleHeight[6], 0x2A3A8A, 0x141C48);
        if (badgeImage != null) {
            g.drawImage(badgeImage, bubbleX[6] + 2, bubbleY[6] + (bubbleHeight[6] - badgeImage.getHeight()) / 2, 20);
        }
        GameCanvas.drawShadowText(g, "Sự kiện", bubbleX[6] + bubbleWidth[6] - 10, bubbleY[6] + bubbleHeight[6] - GameCanvas.smallLineHeight - 3, 24,
                0xFFFFFF);
        drawCross(g, bubbleX[6] + bubbleWidth[6] - 8, bubbleY[6] + bubbleHeight[6] / 2, 0xFFFFFF);
        if (hasNewUnlock()) {
            drawBadge(g, bubbleX[6] + bubbleWidth[6] - 4, bubbleY[6] + 3);
        }

        // Quest cards (slots 7 and 8)
        String[] questTitles = {"Trận đấu mỗi ngày", "Sổ sứ mệnh"};
        int[] questIcons = {21, 22};
        for (int qi = 0; qi < 2; qi++) {
            int si = qi + 7;
            drawPanel(g, bubbleX[si], bubbleY[si], bubbleWidth[si], bubbleHeight[si], 0x2A2236, 0x161424);
            drawIcon(g, questIcons[qi], bubbleX[si] + 1, bubbleY[si] + (bubbleHeight[si] - 20) / 2);
            // The clip stops 9 px short of the right edge to keep the title off the cross. The
            // title is also truncated to the width minus 31, which covers the 22 px icon offset
            // and those 9 px.
            g.setClip(bubbleX[si], bubbleY[si], bubbleWidth[si] - 9, bubbleHeight[si]);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(questTitles[qi], bubbleWidth[si] - 31), bubbleX[si] + 22, bubbleY[si] +
                    (bubbleHeight[si] - GameCanvas.smallLineHeight) / 2, 20, 0xFFFFFF);
            g.setClip(0, 0, sw, sh);
            drawCross(g, bubbleX[si] + bubbleWidth[si] - 8, bubbleY[si] + bubbleHeight[si] / 2, 0xE0C080);
            boolean nb = qi == 0 ? hasDailyQuest() : hasNewHero();
            if (nb) {
                drawBadge(g, bubbleX[si] + bubbleWidth[si] - 4, bubbleY[si] + 3);
            }
        }

        drawTabs(g);

        // Chat bar
        g.setColor(0x0A0E22);
        g.fillRect(barX, barY, barWidth, GameCanvas.smallLineHeight + 3);
        g.setColor(0x2A3466);
        g.drawRect(barX, barY, barWidth - 1, GameCanvas.smallLineHeight + 2);
        // This centres the 20 px icon in the bar, which is smallLineHeight + 3 tall.
        drawIcon(g, 26, barX - 2, barY + (GameCanvas.smallLineHeight + 3 - 20) / 2);
        g.setClip(barX + 16, barY, barWidth - 18, GameCanvas.smallLineHeight + 3);
        // For 2500 ms after lastAnimTime the bar shows the highlighted entry's label, and after
        // that a chat line. The player-name and message indices stay within 0..234 and 0..9.
        if (GameCanvas.frameTime - lastAnimTime < 2500) {
            GameCanvas.drawShadowText(g, new StringBuffer().append("▶ ").append(menuItemLabels[animTicks]).toString(), barX + 17, barY + 2, 20, 0xFFFFA0);
        } else {
            GameCanvas.drawShadowText(g, new StringBuffer().append(GameData.playerNicknames[nextRandomDelay / 7 % 235]).append(": ")
                    .append(GameData.chatMessages[nextRandomDelay % 10]).toString(), barX + 17, barY + 2, 20, 0x80C8FF);
        }
        g.setClip(0, 0, sw, sh);

        // Bottom nav bar (5 slots: Shop, Bag, Heroes, Gear, Quests)
        int navW = ls ? bubbleX[14] + bubbleWidth[14] : sw;
        GameCanvas.fillGradient(g, 0, bottomRowY, navW, sh - bottomRowY, 0x161C40, 0x080A18);
        g.setColor(0xB08848);
        g.drawLine(0, bottomRowY, navW, bottomRowY);

        int[] navSlots = {10, 11, 12, 13, 14};
        int[] navIcons = {6, 7, 8, 9, 11};
        String[] navLabels = ls ? new String[]{"Shop", "Túi", "Tướng", "Đồ", "N.vụ"}
                : new String[]{"Shop", "Túi đồ", "Tướng", "Trang bị", "Nhiệm vụ"};
        for (int ni = 0; ni < 5; ni++) {
            int si = navSlots[ni];
            // Separators are drawn only between slots, so none appears left of the first one.
            if (ni > 0) {
                g.setColor(0x2A3060);
                g.drawLine(bubbleX[si], bottomRowY + 6, bubbleX[si], sh - 6);
            }
            drawIcon(g, navIcons[ni], bubbleX[si] + (bubbleWidth[si] - 20) / 2, bottomRowY + 1);
            g.setClip(bubbleX[si], bottomRowY, bubbleWidth[si], sh - bottomRowY);
            GameCanvas.drawShadowText(g, navLabels[ni], bubbleX[si] + bubbleWidth[si] / 2, sh - GameCanvas.smallLineHeight - 2, 17, 0xF0F0FF);
            g.setClip(0, 0, sw, sh);
            if (si == 14 && hasDailyQuest()) {
                drawBadge(g, bubbleX[si] + bubbleWidth[si] / 2 + 9, bottomRowY + 4);
            }
        }

        // START button
        int sx = bubbleX[15];
        int sy = bubbleY[15];
        // Without the arrow image, a gradient box with the START text is drawn instead.
        if (arrowImage != null) {
            g.setColor(0x12162C);
            g.fillRect(sx + 34, sy + 33, 32, 8);
            g.drawImage(arrowImage, sx, sy, 20);
        } else {
            GameCanvas.fillGradient(g, sx, sy, 100, 40, 0xFFD890, 0xC07020);
            GameCanvas.setCurrentFont(GameCanvas.largeFont);
            GameCanvas.drawOutlinedText(g, "START", sx + 50, sy + 8, 17, 0xFFFFFF);
        }
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // While searching, the label under START shows the cancel text instead of the mode name.
        GameCanvas.drawShadowText(g, hasCloseButton ? "Hủy tìm" : GameData.gameModeShortNames[PlayerData.lang], sx + 50, sy + 32, 17, 0xFFFFFF);

        // Modes/Guide buttons (slots 16, 17)
        drawIconLabel(g, 16, 27, "Chế độ");
        drawIconLabel(g, 17, 4, "H.dẫn");

        // animTicks doubles as the highlighted slot index, so it must stay within the 32 layout
        // slots.
        GameCanvas.drawSelectionGlow(g, bubbleX[animTicks], bubbleY[animTicks], bubbleWidth[animTicks], bubbleHeight[animTicks]);
    }

    private static void drawIconLabel(Graphics g, int si, int iconId, String label) {
        int x = bubbleX[si];
        int y = bubbleY[si];
        int bs = bubbleWidth[si];
        g.setColor(0x0A0E22);
        g.fillArc(x - 1, y - 1, bs + 2, bs + 2, 0, 360);
        GameCanvas.fillGradient(g, x + 3, y + 3, bs - 6, bs - 6, 0x3A4A9A, 0x161C48);
        g.setColor(0xD0A850);
        g.drawArc(x, y, bs - 1, bs - 1, 0, 360);
        g.drawArc(x + 1, y + 1, bs - 3, bs - 3, 0, 360);
        drawIcon(g, iconId, x + (bs - 20) / 2, y + (bs - 20) / 2);
        GameCanvas.drawOutlinedText(g, label, x + bs / 2, y + bs - 2, 17, 0xFFFFFF);
    }

    /**
     * Returns the lowest hero index in 10..49 that is not unlocked and whose role's rank threshold
     * the current gold meets, or -1 if there is none. Heroes 0..9 are never returned.
     */
    private static int findAffordableItem() {
        for (int i = 10; i < 50; i++) {
            if (!PlayerData.isUnlocked(i) && PlayerData.gold >= GameData.rankThresholds[GameData.heroRoleIndices[i]]) {
                return i;
            }
        }
        return -1;
    }

    private static void handleCommand(int cmd) {
        switch (cmd) {
            case 0:
                GameCanvas.setScreen(13);
                break;

            case 1:
            case 3:
            case 6:
                GameCanvas.setScreen(11);
                break;

            case 2:
                GameCanvas.setScreen(12);
                break;

            case 4:
                GameCanvas.setScreen(9);
                break;

            case 5:
                GameCanvas.showToast("Game offline: chưa có bạn bè");
                break;

            case 7:
            case 14:
                GameCanvas.setScreen(7);
                break;

            case 8:
            case 27:
                GameCanvas.setScreen(8);
                break;

            case 9:
            case 10:
                active = true;
                GameCanvas.setScreen(4);
                int idx = findAffordableItem();
                // Both entries open screen 4 in the same state. Only command 9 preselects the
                // affordable hero, and only when one exists.
                if (idx >= 0 && cmd == 9) {
                    selectedIndex = idx;
                }
                break;

            case 11:
                GameCanvas.setScreen(6);
                break;

            case 12:
                active = false;
                GameCanvas.setScreen(4);
                break;

            case 13:
                GameCanvas.setScreen(5);
                break;

            case 15:
                selectMenuEntry();
                break;

            case 16:
                GameCanvas.setScreen(3);
                break;

            case 17:
                GameCanvas.setScreen(10);
                break;

            case 18:
            case 19:
            case 20:
                // cmd is 18..20 here, so cmd - 18 indexes creditLabels at 0..2.
                GameCanvas.showToast(new StringBuffer().append(creditLabels[cmd - 18]).append(" đang online — mời vào đội khi bấm START")
                        .toString());
                break;
            case 21:
                GameCanvas.showToast("Mời bạn: game offline, đồng đội là máy");
                break;
            case 24:
                // Adding 50 - 1 before the modulo keeps the result non-negative, so hero 0 wraps
                // to 49 instead of -1. Both arrow cases keep rowHeight in 0..49.
                rowHeight = (rowHeight + 50 - 1) % 50;
                // The cached layout id is reset before the frames are rebuilt for the new hero.
                cachedLayoutId = -1;
                buildHeroFrames();
                SoundPlayer.playSound(0);
                break;
            case 25:
                rowHeight = (rowHeight + 1) % 50;
                cachedLayoutId = -1;
                buildHeroFrames();
                SoundPlayer.playSound(0);
                break;
            case 26:
                // Screen 4 opens in the not-owned state exactly when the shown hero is locked.
                active = !PlayerData.isUnlocked(rowHeight);
                GameCanvas.setScreen(4);
                selectedIndex = rowHeight;
                break;
            case 28:
                GameCanvas.showToast("Bang hội: sắp ra mắt");
                break;
            case 29:
                GameCanvas.showConfirmDialog(0, "TRỢ THỦ\n\nSắp ra mắt! Trợ thủ đi cùng tướng, tự động hỗ trợ trong trận.");
                break;
            case 30:
                GameCanvas.setScreen(15);
                break;
            case 31:
                GameCanvas.setScreen(16);
                break;
            default:
                break;
        }
    }

    private static void rebuildFilteredList() {
        int count = 0;
        // Matches are collected in ascending mode order, and filteredIds needs room for all 12.
        // With no match, coinCount is 0 and cursorIndex ends at -1.
        for (int i = 0; i < 12; i++) {
            if (GameData.modeFlags[i] == currentFilter) {
                filteredIds[count++] = i;
            }
        }
        coinCount = count;
        if (cursorIndex >= coinCount) {
            cursorIndex = coinCount - 1;
        }
    }

    private static void selectMenuEntry() {
        SoundPlayer.playSound(0);
        // While a search is running, START cancels it instead of starting a match.
        if (hasCloseButton) {
            cancelSearch();
            return;
        }
        // A lang outside 0..11 falls back to entry 0, because it indexes modeOrder and modeRanks.
        int s = PlayerData.lang >= 0 && PlayerData.lang < 12 ? PlayerData.lang : 0;
        Match.roleIndex = s;
        int mode = GameData.modeOrder[s];
        Match.gameMode = mode;
        // Mode 7 clears the cache before its own start, and mode 10 opens a separate screen. Every
        // other mode goes straight into initMatch.
        if (mode == 7) {
            clearCache();
            SpecialMode.start(PlayerData.lives);
            return;
        }
        if (Match.gameMode == 10) {
            GameCanvas.setScreen(17);
            return;
        }
        Match.initMatch(GameData.modeRanks[s], PlayerData.lives);
    }
}
