import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Dialog implements CommandListener {
    static int selectedIndex;

    private static boolean busy;
    private static int focusMode;
    private static int[] barRect = {26, 272, 211, 281};
    private static int[][] menuButtonRects = {{50, 172, 190, 206}, {50, 210, 190, 242}, {50, 246, 190, 280}};
    static Image backgroundImage;
    static Image[] frameImages;
    static final int[] milestones = {3, 12, 27};
    private static int tick;
    private static int listTop;
    private static String[] buttonTitles;
    private static String[] buttonDescriptions;
    private static int[] newCounts;
    private static int[] eventCounts;
    private static int[] enabledFlags;
    private static int connectState;
    private static int pendingExp;
    private static boolean doubleReward;
    private static String playerName;
    private static int pendingGems;
    private static int currentTeam;
    private static int bestRankIndex;
    private static int[] cardRatings;
    static Image cachedCardImage;
    private static int cachedCardIndex;
    private static int buttonX;
    private static int buttonY;
    private static int brightness;
    private static int buttonHeight2;
    private static int activeTeam;
    private static int difficultyLevel;
    private static int lastSaveSlot;
    private static int saveCount;
    private static int autoSaveTimer;
    private static int[] rewardSlots;
    private static String[] helpOptions;


    private static void drawRankList(Graphics g) {
        int top = drawHeader(g, "HƯỚNG DẪN CHƠI");
        String[] lines = getHelpLines();
        // visible is how many small lines fit between the header and the footer. selectedIndex is
        // the first line shown here, clamped so the last page stays full.
        int visible = (GameCanvas.screenHeight - top - GameCanvas.smallLineHeight - 6) / GameCanvas.smallLineHeight;
        int maxScroll = Math.max(0, lines.length - visible);
        if (selectedIndex > maxScroll) selectedIndex = maxScroll;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        for (int i = selectedIndex; i < lines.length && i < selectedIndex + visible; i++) {
            // Lines starting with the square mark are drawn in gold as section headings.
            boolean isHeader = lines[i].startsWith("\u25A0");
            g.setColor(isHeader ? 0xFFE080 : 0xE0E0F0);
            GameCanvas.drawText(g, lines[i], 8, top + (i - selectedIndex) * GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP);
        }
        drawFooter(g, "\u25B2\u25BC cu\u1ED9n", "Quay l\u1EA1i");
    }

    static void claimDailyReward() {
        // dailyCoins holds the day of the last claim, so a second claim on the same day only shows
        // a toast.
        if (PlayerData.dailyCoins == PlayerData.currentDay()) {
            GameCanvas.showToast("H\u00F4m nay \u0111\u00E3 nh\u1EADn, quay l\u1EA1i ng\u00E0y mai!");
            return;
        }
        // The reward repeats every seven claims. Claims 1 to 6 give 200 + cycle*100 gold, from 200
        // up to 700. The seventh gives 50 gems and one more mpCap.
        int cycle = PlayerData.dailyBonus % 7;
        if (cycle == 6) {
            PlayerData.gems += 50;
            PlayerData.mpCap += 1;
        } else {
            PlayerData.gold += 200 + cycle * 100;
        }
        PlayerData.dailyBonus++;
        PlayerData.dailyCoins = PlayerData.currentDay();
        // Saving happens before the sound and toast, so the claim is stored even if feedback
        // fails.
        PlayerData.save();
        Sound.playSound(5);
        GameCanvas.showToast("\u0110\u00E3 nh\u1EADn qu\u00E0 ng\u00E0y " + (cycle + 1) + "!");
        // selectedIndex is set to the day just claimed, 0 to 6.
        selectedIndex = cycle;
    }

    private static void drawRewardSlots(Graphics g) {
        listTop = drawHeader(g, "H\u1ED8P TH\u01AF");
        int y = listTop;
        int countValue = GameCanvas.smallLineHeight * 2 + 6;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        for (int i = 0; i < 3; i++) {
            int slotY = y + 2 + i * countValue;
            boolean selected = (i == selectedIndex);
            // A slot shows icon 7 only if it has any count above zero and its bit in claimedMail
            // is still clear.
            boolean hasNew = (newCounts[i] + eventCounts[i] + enabledFlags[i]) > 0;
            boolean opened = (PlayerData.claimedMail & (1 << i)) != 0;
            g.setColor(selected ? 0x2A3A78 : 0x141A34);
            g.fillRect(6, slotY, GameCanvas.screenWidth - 12, countValue - 2);
            g.setColor(selected ? 0xFFE060 : 0x3A4470);
            g.drawRect(6, slotY, GameCanvas.screenWidth - 13, countValue - 3);
            int icon = (hasNew && !opened) ? 7 : 4;
            GameCanvas.drawIcon16(g, icon, 10, slotY + (countValue - 16) / 2);
            GameCanvas.drawShadowText(g, buttonTitles[i], 30, slotY + 2, Graphics.LEFT | Graphics.TOP, 0xFFFFFF);
            // The description is clipped to its slot, and the full-screen clip is restored before
            // the next slot.
            g.setClip(30, slotY, GameCanvas.screenWidth - 40, countValue);
            GameCanvas.drawShadowText(g, buttonDescriptions[i], 30, slotY + 2 + GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP, 0x9AA0C0);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        int infoY = y + 2 + 3 * countValue + 2;
        // selectedIndex indexes the three slot arrays here, so it must stay within 0 to 2.
        String[] detail = GameCanvas.wrapText(GameCanvas.localize(buttonDescriptions[selectedIndex]), GameCanvas.screenWidth - 20);
        for (int i = 0; i < detail.length; i++) {
            g.setColor(0xE0E0F0);
            GameCanvas.drawText(g, detail[i], 10, infoY + i * GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP);
        }
        boolean hasMail = (eventCounts[selectedIndex] + newCounts[selectedIndex] + enabledFlags[selectedIndex]) > 0;
        boolean opened = (PlayerData.claimedMail & (1 << selectedIndex)) != 0;
        drawFooter(g, hasMail && !opened ? "Nh\u1EADn qu\u00E0" : null, "Quay l\u1EA1i");
    }

    // Top five of a team by rating, best in the middle and the rest alternating left and right.
    private static int[] pickTopCards(EntityPool pool, int team) {
        int[] temp = new int[20];
        int count = 0;
        for (int s = 0; s < pool.height; s++) {
            if (pool.xs[s] == team) temp[count++] = s;
        }
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (cardRatings[temp[j]] > cardRatings[temp[i]]) {
                    int t = temp[i];
                    temp[i] = temp[j];
                    temp[j] = t;
                }
            }
        }
        int shown = count > 5 ? 5 : count;
        int[] result = new int[shown];
        int mid = shown / 2;
        for (int k = 0; k < shown; k++) {
            // Offsets run 0, -1, +1, -2, +2. With five cards and mid 2, the ranks land at
            // positions 2, 1, 3, 0, 4. With four cards and mid 2, they land at 2, 1, 3, 0.
            int offset = (k + 1) / 2 * (k % 2 == 1 ? -1 : 1);
            result[mid + offset] = temp[k];
        }
        return result;
    }

    private static void drawResultScreen(Graphics g) {
        EntityPool pool = CameraManager.lastRecord;
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        GameCanvas.fillGradient(g, 0, 0, w, h, 0x1A2A50, 0x060914);
        g.setColor(0x24365E);
        for (int i = -3; i <= 3; i++) {
            g.drawLine(w / 2, h / 3, w / 2 + i * w / 5, h);
        }
        // A win or loss is shown only once the pool is no longer active. It depends on whether the
        // shown team equals bestRankIndex, matched against flipped.
        boolean win = !pool.active && (currentTeam == bestRankIndex) == pool.flipped;
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        GameCanvas.drawOutlinedText(g, "MVP", w / 2, 2, Graphics.HCENTER | Graphics.TOP, 0xFFD040);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        String subtitle = (currentTeam == 0 ? "\u0110\u1ED8I XANH" : "\u0110\u1ED8I \u0110\u1ECE") + (pool.active ? "" : (win ? " \u2022 TH\u1EAENG" : " \u2022 THUA")) + " \u2022 " + GameCanvas.formatTime(pool.timer);
        GameCanvas.drawShadowText(g, subtitle, w / 2, 4 + GameCanvas.largeLineHeight, Graphics.HCENTER | Graphics.TOP,
                currentTeam == 0 ? 0x80B0FF : 0xFF9090);
        int[] shown = pickTopCards(pool, currentTeam);
        int count = shown.length;
        // With no entries for the shown team, the cards and the continue button are not drawn.
        if (count == 0) return;
        int topY = 8 + GameCanvas.largeLineHeight + GameCanvas.smallLineHeight;
        int bottomY = h - GameCanvas.mediumLineHeight - 14;
        int cardH = bottomY - topY - 4;
        int areaW = w - 8;
        int inner = areaW - (count - 1) * 3;
        // The MVP card is about 1.4 times as wide as the others, and bigW also takes the rounding
        // remainder. For w=240 and five cards, inner is 220, normalW is 2200/54 = 40 and bigW is
        // 220 - 160 = 60.
        int normalW = (count > 1) ? inner * 10 / (count * 10 + 4) : inner;
        int bigW = inner - (count - 1) * normalW;
        // This matches the middle position used by pickTopCards, so the top-rated card is the one
        // drawn large.
        int mid = count / 2;
        int x = 4;
        for (int k = 0; k < count; k++) {
            int slot = shown[k];
            boolean isMvp = (k == mid);
            int cardW = isMvp ? bigW : normalW;
            int cy = isMvp ? topY : topY + 8;
            int ch = isMvp ? cardH : cardH - 8;
            drawCard(g, pool, slot, x, cy, cardW, ch, isMvp);
            x += cardW + 3;
        }
        buttonHeight2 = GameCanvas.mediumLineHeight + 8;
        brightness = 100;
        buttonX = (w - brightness) / 2;
        buttonY = bottomY + 2;
        GameCanvas.drawButton(g, buttonX, buttonY, brightness, buttonHeight2, "Tiếp tục", true, 0xA07020);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        if (GameCanvas.landscape) GameCanvas.drawShadowText(g, "Trái/Phải: đội kia", 4, bottomY + 6, Graphics.LEFT | Graphics.TOP, 0x8090B0);
    }

    private static void drawCard(Graphics g, EntityPool pool, int slot, int x, int y, int w, int h, boolean hero) {
        boolean blue = pool.xs[slot] == 0;
        GameCanvas.fillGradient(g, x, y, w, h, hero ? 0x6A5020 : (blue ? 0x2A4A8A : 0x7A2A3A),
                hero ? 0x2A1A08 : (blue ? 0x0E1A38 : 0x2A0E14));
        g.setColor(hero ? 0xFFD860 : 0x6A7AB0);
        g.drawRect(x, y, w - 1, h - 1);
        if (hero) {
            g.setColor(0xFFF0A0);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
        }
        if (pool.flags[slot]) {
            g.setColor(0xFFFF60);
            g.drawRect(x - 1, y - 1, w + 1, h + 1);
        }

        int hero_ = pool.ys[slot];
        int clvl = pool.ws[slot];
        Image img = hero_ >= 0 ? CameraManager.icons[hero_] : null;
        int imgY = y + 4 + (hero ? GameCanvas.smallLineHeight + 2 : 0);
        int imgH = hero ? 92 : 46;
        if (img != null) {
            if (hero) {
                // Only one upscaled portrait is cached, keyed by hero index. Switching between two
                // MVP heroes rebuilds it each time the hero changes.
                if (cachedCardImage == null || cachedCardIndex != hero_) {
                    // Scale the 44x46 portrait up 2x into an 88x92 image.
                    int[] src = new int[44 * 46];
                    int[] dst = new int[88 * 92];
                    img.getRGB(src, 0, 44, 0, 0, 44, 46);
                    for (int py = 0; py < 46; py++) {
                        for (int px = 0; px < 44; px++) {
                            int c = src[py * 44 + px];
                            int dy2 = py << 2;
                            int dx2 = px << 1;
                            dst[dy2 * 44 + dx2] = c;
                            dst[dy2 * 44 + dx2 + 1] = c;
                            dst[dy2 * 44 + dx2 + 88] = c;
                            dst[dy2 * 44 + dx2 + 88 + 1] = c;
                        }
                    }
                    cachedCardImage = Image.createRGBImage(dst, 88, 92, true);
                    cachedCardIndex = hero_;
                }
                g.setClip(x + 2, y + 2, w - 4, h - 4);
                g.drawImage(cachedCardImage, x + w / 2, imgY, Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            } else {
                g.setClip(x + 1, y + 1, w - 2, h - 2);
                g.drawRegion(img, 0, 0, 44, 46, 0, x + (w - 44) / 2, imgY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        } else if (hero_ >= 0) {
            HeroSkins.drawIcon(g, hero_, clvl, x + (w - 28) / 2, imgY, 28);
        }
        if (clvl > 0 && hero_ >= 0) {
            HeroSkins.drawLabel(g, hero_, clvl, x + 2, y + 2);
        }

        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        if (hero) {
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawOutlinedText(g, "MVP", x + w / 2, y + 2, Graphics.HCENTER | Graphics.TOP, 0xFFE060);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
        } else {
            GameCanvas.drawShadowText(g, "#" + rankOf(pool, slot), x + w - 3, y + 2,
                    Graphics.RIGHT | Graphics.TOP, 0xC0C8E0);
        }

        int textY = imgY + imgH + 2;
        g.setClip(x + 1, y, w - 2, h);
        String heroName = hero_ >= 0 ? HeroData.HERO_NAMES[hero_] : "?";
        GameCanvas.drawShadowText(g, GameCanvas.truncateText(heroName, w - 4), x + w / 2, textY,
                Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
        textY += GameCanvas.smallLineHeight;
        // A flagged entry shows a fixed label in yellow instead of its name.
        GameCanvas.drawShadowText(g, GameCanvas.truncateText(pool.flags[slot] ? "B\u1EA0N" : pool.names[slot], w - 4),
                x + w / 2, textY, Graphics.HCENTER | Graphics.TOP,
                pool.flags[slot] ? 0xFFFF80 : (blue ? 0x9AC0FF : 0xFFA0A0));
        textY += GameCanvas.smallLineHeight + 2;
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        int rating = cardRatings[slot];
        // Ratings are in tenths, so 87 prints as 8.7. At 100 or more, a non-MVP card turns orange.
        GameCanvas.drawOutlinedText(g, (rating / 10) + "." + (rating % 10), x + w / 2, textY, Graphics.HCENTER | Graphics.TOP,
                hero ? 0xFFE060 : (rating >= 100 ? 0xFF9A40 : 0xE0E8FF));
        textY += GameCanvas.mediumLineHeight;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, pool.states[slot] + "/" + pool.hitCounts[slot] + "/" + pool.cooldowns[slot],
                x + w / 2, textY, Graphics.HCENTER | Graphics.TOP, 0xD0D0E0);
        textY += GameCanvas.smallLineHeight;
        // The last line is drawn only if it fits inside the card height.
        if (textY + GameCanvas.smallLineHeight < y + h) {
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameCanvas.formatCompact(pool.damages[slot]) + " v\u00E0ng", w - 4),
                    x + w / 2, textY, Graphics.HCENTER | Graphics.TOP, 0xFFD060);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private static int rankOf(EntityPool pool, int slot) {
        int rank = 1;
        for (int i = 0; i < pool.height; i++) {
            // The rank is 1 plus the number of same-team entries rated higher. Ties go to the
            // lower slot index, so no two entries of a team share a rank. For ratings 90, 85, 90
            // in slots 0, 1, 2, slot 2 gets rank 2.
            if (pool.xs[i] != pool.xs[slot] || i == slot) continue;
            if (cardRatings[i] > cardRatings[slot] || cardRatings[i] == cardRatings[slot] && i < slot) rank++;
        }
        return rank;
    }

    private static void drawBattleSummary(Graphics g) {
        EntityPool pool = CameraManager.lastRecord;
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        boolean lands = GameCanvas.landscape;
        GameCanvas.fillGradient(g, 0, 0, w, h, 0x2A3466, 0x121838);
        int team0Count = 0;
        int team1Count = 0;
        // Each side's header total is the sum of states over that team's entries.
        for (int s = 0; s < pool.height; s++) {
            if (pool.xs[s] == 0) team0Count += pool.states[s];
            else team1Count += pool.states[s];
        }
        int headerBottom = GameCanvas.largeLineHeight + 4;
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        String result = pool.width == 10
                ? (pool.dead ? "D\u1EEANG XEM" : (pool.flipped ? "XANH TH\u1EAENG" : "\u0110\u1ECE TH\u1EAENG"))
                : (pool.active ? "LUY\u1EC6N T\u1EACP" : (pool.dead ? "\u0110\u1EA6U H\u00C0NG" : (pool.flipped ? "VICTORY" : "DEFEAT")));
        GameCanvas.drawOutlinedText(g, result, w / 2, 1, Graphics.HCENTER | Graphics.TOP,
                pool.flipped ? 0xFFD040 : 0xFF6060);
        GameCanvas.drawOutlinedText(g, String.valueOf(team0Count), w / 2 - (lands ? 80 : 70), 1, Graphics.HCENTER | Graphics.TOP, 0x60A0FF);
        GameCanvas.drawOutlinedText(g, String.valueOf(team1Count), w / 2 + (lands ? 80 : 70), 1, Graphics.HCENTER | Graphics.TOP, 0xFF6060);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, GameCanvas.formatTime(pool.timer), w - 3, 2, Graphics.RIGHT | Graphics.TOP, 0xA0A8D0);
        int listY = headerBottom + 2;
        autoSaveTimer = GameCanvas.mediumLineHeight + 6;
        // lastSaveSlot holds the top of the button row. The lists stop 3 pixels above it.
        int listBottom = (lastSaveSlot = h - autoSaveTimer - 3) - 3;
        if (lands) {
            int col = (w - 6) / 2;
            for (int side = 0; side < 2; side++) {
                drawCardList(g, pool, side, 2 + side * (col + 2), listY, col, listBottom - listY);
            }
        } else {
            g.setColor(activeTeam == 0 ? 0x2A50A0 : 0x8A2A2A);
            g.fillRect(2, listY, w - 4, GameCanvas.smallLineHeight + 2);
            GameCanvas.drawShadowText(g, "< " + (activeTeam == 0 ? "\u0110\u1ED8I XANH" : "\u0110\u1ED8I \u0110\u1ECE") + " >", w / 2, listY + 1,
                    Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            drawCardList(g, pool, activeTeam, 2, listY + GameCanvas.smallLineHeight + 4, w - 4,
                    listBottom - listY - GameCanvas.smallLineHeight - 4);
        }
        // The button width, each button's x, its top y and its height are kept in fields, so they
        // outlive this draw. For w=240, each is 74 wide at x 4, 82 and 160, with the last ending
        // at 234.
        int slotW = (saveCount = (w - 16) / 3);
        for (int i = 0; i < 3; i++) {
            int slotX = 4 + i * (slotW + 4);
            rewardSlots[i] = slotX;
            // Buttons 0 and 1 are greyed whenever Flags.locked is false. Button 1 is also greyed
            // when unlockCount is 0. Button 2 is never greyed.
            boolean locked = i < 2 && (!Flags.locked || (i == 1 && Flags.unlockCount == 0));
            GameCanvas.fillGradient(g, slotX, lastSaveSlot, slotW, autoSaveTimer,
                    locked ? 0x3A3A4A : (i == 2 ? 0xE0B050 : 0x4A6AD0),
                    locked ? 0x22222A : (i == 2 ? 0x9A6A20 : 0x24347A));
            g.setColor(difficultyLevel == i ? 0xFFFFFF : 0x8090C0);
            g.drawRect(slotX, lastSaveSlot, slotW - 1, autoSaveTimer - 1);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            String label = helpOptions[i] + (i == 1 && Flags.unlockCount > 0 ? " " + Flags.unlockCount : "");
            GameCanvas.drawShadowText(g, label, slotX + slotW / 2, lastSaveSlot + 3, Graphics.HCENTER | Graphics.TOP,
                    locked ? 0x808080 : 0xFFFFFF);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            if (difficultyLevel == i) {
                GameCanvas.drawSelectionGlow(g, slotX, lastSaveSlot, slotW, autoSaveTimer);
            }
        }
    }

    private static void drawCardList(Graphics g, EntityPool pool, int team, int x, int y, int w, int h) {
        g.setColor(team == 0 ? 0x2050B0 : 0xB02A2A);
        g.fillRect(x, y, w, 2);
        y += 3;
        h -= 3;
        int[] temp = new int[20];
        int count = 0;
        for (int s = 0; s < pool.height; s++) {
            if (pool.xs[s] == team) temp[count++] = s;
        }
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (cardRatings[temp[j]] > cardRatings[temp[i]]) {
                    int t = temp[i];
                    temp[i] = temp[j];
                    temp[j] = t;
                }
            }
        }
        int shown = count > 5 ? 5 : count;
        // Math.max keeps the division valid for a team with no entries. Rows never grow past 42
        // pixels.
        int rowH = h / Math.max(1, shown);
        if (rowH > 42) rowH = 42;
        // Keep the player's own entry visible even when it ranks below the top five.
        if (count > 5) {
            boolean hasFlag = false;
            for (int k = 0; k < 5; k++) {
                if (pool.flags[temp[k]]) hasFlag = true;
            }
            if (!hasFlag) {
                for (int k = 5; k < count; k++) {
                    // The last flagged entry past the top five replaces the fifth-best. This
                    // happens only when none of the top five is flagged.
                    if (pool.flags[temp[k]]) temp[4] = temp[k];
                }
            }
        }
        // After picking the top five, they are re-sorted by slot index, so rows appear in slot
        // order, not rating order. The MVP label marks the best entry.
        for (int i = 0; i < shown; i++) {
            for (int j = i + 1; j < shown; j++) {
                if (temp[j] < temp[i]) {
                    int t = temp[i];
                    temp[i] = temp[j];
                    temp[j] = t;
                }
            }
        }
        for (int row = 0; row < shown; row++) {
            int slot = temp[row];
            int dy = y + row * rowH;
            g.setColor(pool.flags[slot] ? 0x4A4A20 : ((row & 1) == 0 ? 0x1E2652 : 0x182046));
            g.fillRect(x, dy, w, rowH - 2);
            int slotH = rowH - 6;
            // The portrait never exceeds 26 pixels, even in tall rows.
            if (slotH > 26) slotH = 26;
            GameCanvas.drawIconScaled(g, pool.ys[slot], x + 3, dy + 2, slotH);
            g.setColor(team == 0 ? 0x4080FF : 0xFF5050);
            g.drawRect(x + 2, dy + 1, slotH + 1, slotH + 1);
            g.setColor(0x000000);
            g.fillRect(x + 2, dy + slotH - 6, 10, 8);
            GameCanvas.drawShadowText(g, "" + pool.levels[slot], x + 7, dy + slotH - 7,
                    Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            int rankW = 28;
            int rankX = x + w - rankW - 2;
            boolean isMvp = !pool.active && rankOf(pool, slot) == 1;
            g.setColor(pool.selectedSlot == slot ? 0x8A6A10 : 0x2A3266);
            g.fillRect(rankX, dy + 2, rankW, rowH - 6);
            g.setColor(pool.selectedSlot == slot ? 0xFFD040 : 0x5A64A0);
            g.drawRect(rankX, dy + 2, rankW - 1, rowH - 7);
            int rating = cardRatings[slot];
            if (isMvp) {
                GameCanvas.drawShadowText(g, "MVP", rankX + rankW / 2, dy + 2, Graphics.HCENTER | Graphics.TOP, 0xFFE080);
            }
            GameCanvas.drawShadowText(g, (rating / 10) + "." + (rating % 10), rankX + rankW / 2,
                    dy + rowH - GameCanvas.smallLineHeight - 4, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            int x2 = x + slotH + 7;
            int x3 = rankX - x2 - 2;
            g.setClip(x2, dy, x3, rowH);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(pool.names[slot], x3 - 40), x2, dy + 1,
                    Graphics.LEFT | Graphics.TOP, pool.flags[slot] ? 0xFFFF80 : 0xFFFFFF);
            GameCanvas.drawShadowText(g, pool.states[slot] + "/" + pool.hitCounts[slot] + "/" + pool.cooldowns[slot],
                    x2 + x3 - 1, dy + 1, Graphics.RIGHT | Graphics.TOP, 0xD0D8F0);
            int statY = dy + GameCanvas.smallLineHeight + 2;
            int pitch = x3 / 7;
            if (pitch > 17) pitch = 17;
            // At most seven icons are drawn, bounded by links. Negative entries leave a gap, and
            // the spacing never exceeds 17 pixels.
            for (int e = 0; e < 7 && e < pool.links[slot]; e++) {
                if (pool.hitBoxes[slot][e] >= 0) {
                    GameCanvas.drawIconByIndex(g, pool.hitBoxes[slot][e], x2 + e * pitch, statY);
                }
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    private static void showRewardToast() {
        EntityPool pool = CameraManager.lastRecord;
        // Pools with width 9 return to screen 16, and everything else returns to screen 1.
        GameCanvas.setScreen(pool != null && pool.width == 9 ? 16 : 1);
        if (pool != null && pool.width == 9 && Tournament.lastMatchMessage != null) {
            GameCanvas.showToast(Tournament.lastMatchMessage);
            // The message is cleared after one showing, and the reward toast is skipped for it.
            Tournament.lastMatchMessage = null;
            return;
        }
        // The reward toast appears only for a finished pool whose width is not 10.
        if (pool != null && !pool.active && pool.width != 10) {
            GameCanvas.showToast("+" + GameCanvas.formatThousands(connectState) + " v\u00E0ng"
                    + (doubleReward ? " (x2)" : "")
                    + (pendingGems > 0 ? "  +" + pendingGems + " ng\u1ECDc" : "")
                    + "  +" + pendingExp + " KN"
                    + (playerName != null ? "  " + playerName : ""));
        }
    }

}
