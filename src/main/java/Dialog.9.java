import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Dialog implements CommandListener {
    static int menuSkin;
    private static boolean active;
    private static int menuPixBtnIdx;
    static Image ui3;
    static Image[] ui2;
    static int menuRowHFixed = 19;
    static int menuHeroHead = -1;
    static int menuHeroLayout = -1;
    private static int rewardGold;
    private static int rewardExp;
    private static boolean doubleReward;
    private static String rewardNote;
    private static int rewardGems;
    private static int[] playerRatings;
    static Image cachedFrame;
    private static int viewToggle;
    private static int selectedAction;
    private static boolean showHistory;
    private static int matchScroll;
    // Vị trí hai nút ở đáy khối thông tin
    private static int menuBtn1X;
    private static int menuBtn1Y;
    private static int menuBtn1W;
    private static int menuBoxH;
    private static int menuBtn2X;
    private static int menuBtn2Y;
    private static int menuBtn2W;
    private static int menuBtn2H;

    private static void key(int k, int kc) {
        if (k == 3 || k == 4) {
            // Xoay vòng qua ba nút: 3 lùi, 4 tiến
            selectedAction = (selectedAction + (k == 3 ? 2 : 1)) % 3;
            Sound.play(0);
            return;
        }
        if (k == 1 || k == 2) {
            // viewToggle only ever flips between 0 and 1.
            viewToggle = 1 - viewToggle;
            Sound.play(0);
            return;
        }
        // Key code 1 picks slot 0 and key code 3 picks slot 1, then both fall through to confirm
        // at once. Keys 5 and 6 confirm the current slot, key 7 goes straight back, and every
        // other key is ignored.
        if (kc == 1) {
            selectedAction = 0;
        } else if (kc == 3) {
            selectedAction = 1;
        } else if (k != 5 && k != 6) {
            if (k == 7) {
                Sound.play(0);
                backToLobby();
            }
            return;
        }
        Sound.play(0);
        // Nút 2 về sảnh, nút 0 và 1 mở bản xem lại
        if (selectedAction == 2) {
            backToLobby();
            return;
        }
        if (!Replay.available) {
            Ui.showMessage("Không có dữ liệu xem lại cho trận này");
            return;
        }
        // Drops the cached frame before the replay starts.
        cachedFrame = null;
        // Passes true only when slot 1 is confirmed.
        Replay.start(selectedAction == 1);
    }

    private static void paintResult(Graphics g) {
        MatchResult r = Battle.lastResult;
        paintBackdrop(g);
        // The backdrop is still painted when no result exists, so the screen is never left stale.
        if (r == null) {
            return;
        }
        int W = Ui.screenWidth;
        int titleColor = r.won ? 0xFFD040 : 0xFF5050;
        Ui.fillGradient(g, 0, 0, W, Ui.largeFontHeight + 10, r.won ? 0x5A4010 : 0x501010, 0x101020);
        Ui.setFont(Ui.largeFont);
        Ui.drawShadowedString(g, r.practice ? "KẾT THÚC LUYỆN TẬP" : r.won ? "CHIẾN THẮNG" : "THẤT BẠI", W / 2, 4, 17, titleColor);
        int y = Ui.largeFontHeight + 12;
        Ui.setFont(Ui.smallFont);
        Ui.drawString(g, GameData.modeNames[r.mode] + " • " + Ui.formatTime(r.duration) + (r.surrendered ? " • Đầu hàng" : ""),
                W / 2, y, 17, 0xC0C8E0);
        y += Ui.smallFontHeight + 2;
        int rowH = Ui.smallFontHeight + 1;
        for (int team = 0; team < 2; team++) {
            // Team 0 counts as the winner exactly when r.won is true. The header colours and the
            // win or loss suffix follow from this.
            boolean teamWon = (team == 0) == r.won;
            g.setColor(team == 0 ? 0x1A3060 : 0x501A1A);
            g.fillRect(4, y, W - 8, rowH);
            Ui.drawString(g, (team == 0 ? "ĐỘI XANH" : "ĐỘI ĐỎ") + (r.practice ? "" : teamWon ? " - THẮNG" : " - THUA"),
                    8, y, 20, team == 0 ? 0x80B0FF : 0xFF9090);
            Ui.drawString(g, "K/D/A   Vàng", W - 8, y, 24, 0xC0C0C0);
            y += rowH;
            int shown = 0;
            for (int i = 0; i < r.playerCount; i++) {
                // Đội quá 5 người thì chỉ hiện bản thân và vài người có điểm từ 60 trở lên
                if (r.team[i] == team && (r.playerCount / 2 <= 5 || r.mine[i] || shown < 4 && playerRatings[i] >= 60)) {
                    shown++;
                    if (r.mine[i]) {
                        g.setColor(0x4A4010);
                        g.fillRect(4, y, W - 8, rowH);
                    }
                    Ui.drawHeroIcon(g, r.heroIds[i], 6, y, Math.min(rowH, 14));
                    // Clips the name so a long one cannot run into the right-aligned K/D/A and
                    // gold column. The clip is reset to the full screen right after.
                    g.setClip(24, y, W - 110, rowH);
                    Ui.drawString(g, r.names[i] + (r.mvp == i ? " ★MVP" : ""), 24, y, 20, r.mine[i] ? 0xFFFF80 : 0xFFFFFF);
                    g.setClip(0, 0, W, Ui.screenHeight);
                    Ui.drawString(g, r.kills[i] + "/" + r.deaths[i] + "/" + r.assists[i] + "  " + Ui.formatShort(r.gold[i]),
                            W - 8, y, 24, 0xE0E0E0);
                    y += rowH;
                }
            }
            y += 2;
        }
        y += 2;
        Ui.fillPanel(g, 4, y, W - 8, Ui.screenHeight - y - Ui.smallFontHeight - 6, 0x141830);
        y += 4;
        Ui.drawString(g, "Hạ gục " + r.myKills + " • Chết " + r.myDeaths + " • Hỗ trợ " + r.myAssists + " • Trụ " + r.myTowers,
                10, y, 20, 0xFFFFFF);
        y += Ui.smallFontHeight;
        Ui.drawString(g, "Vàng trong trận: " + Ui.formatNumber(r.myGold) + " • Điểm: " + r.score, 10, y, 20, 0xC0C8E0);
        y += Ui.smallFontHeight;
        Ui.drawIcon(g, 0, 8, y);
        Ui.drawString(g, Ui.clipText("Thưởng: +" + Ui.formatNumber(rewardGold) + " vàng" + (doubleReward ? " (x2)" : "")
                + (rewardGems > 0 ? "  +" + rewardGems + " ngọc" : "") + "  +" + rewardExp + " KN", Ui.screenWidth - 30),
                26, y + 1, 20, 0xFFE080);
        if (rewardNote != null) {
            Ui.drawString(g, Ui.clipText(rewardNote, W - 20), 10, y + Ui.smallFontHeight + 2, 20, 0x80FFFF);
        }
        drawSoftKeys(g, "Về sảnh", null);
    }

    private static int countOwnedHeroes() {
        int n = 0;
        // Hero ids are assumed to run from 0 to 49.
        for (int i = 0; i < 50; i++) if (Profile.ownsHero(i)) n++;
        return n;
    }

    private static int countUnlockedUpgrades() {
        int n = 0;
        for (int h = 0; h < 50; h++)
            for (int s = 1; s < Heroes.skinCounts[h]; s++)
                if (Profile.ownsSkin(h, s)) n++;
        return n;
    }

    private static void paintComponents(Graphics g) {
        int W = Ui.screenWidth, H = Ui.screenHeight;
        boolean wide = Ui.landscape;
        if (ui3 != null) {
            g.drawImage(ui3, 0, 0, 20);
        } else {
            Ui.fillGradient(g, 0, 0, W, H, 0x2A2C5A, 0x101634);
        }
        int headerH = Ui.boldFontHeight + 8;
        fillTranslucent(g, 0, 0, W, headerH, 160);
        g.setColor(0xF0C060);
        // Nút mũi tên: vẽ hình tam giác, mũi trỏ trái
        g.fillTriangle(6, headerH / 2, 13, headerH / 2 - 5, 13, headerH / 2 + 5);
        g.fillRect(12, headerH / 2 - 1, 8, 3);
        Ui.setFont(Ui.boldFont);
        Ui.drawString(g, showHistory ? "Lịch sử trận đấu" : "Thông tin kiện tướng", 26, 4, 20, 0xFFFFFF);
        Ui.setFont(Ui.smallFont);
        // Hướng ngang: khối chiếm 60% bên trái, hero đứng ở cột phải
        int rightW = wide ? W * 60 / 100 : W - 8;
        int by = headerH + 4;
        if (wide) {
            ensureHeroFrames();
            if (ui2 != null && ui2[0] != null) {
                // Cycles frames 0 to 3, one every 220 ms. For example, 1000 ms gives 1000/220 = 4,
                // and 4%4 = 0. ui2 must hold at least four frames.
                g.drawImage(ui2[(int) (Ui.timeMillis / 220L % 4L)], rightW + 4 + (W - 4 - rightW) / 2, H - 20, 33);
            }
        }
        if (!showHistory) {
            int bh = H - by - 6;
            fillTranslucent(g, 4, by, rightW, bh, 170);
            g.setColor(0xC89A3A);
            g.drawRect(4, by, rightW - 1, bh - 1);
            int py = by + 6;
            g.setColor(0xC89A3A);
            g.fillRect(8, py - 2, 36, 36);
            Heroes.drawPortrait(g, menuRowHFixed, Profile.skinOf(menuRowHFixed), 10, py, 32);
            Ui.drawString(g, "Lv." + Profile.level, 10, py + 35, 20, 0xFFFFFF);
            Ui.drawBar(g, 10, py + 36 + Ui.smallFontHeight, 32, 3, Profile.exp, Profile.expToNext(), 0xF0C060, 0x303040);
            int rk = Profile.rankOf(Profile.rankPoints);
            int best = Profile.rankOf(Profile.bestRankPoints);
            // Huy hiệu hạng
            int ry = py - 2;
            int rankColor = Profile.rankColors[rk];
            g.setColor(0x1A1030);
            g.fillTriangle(63, ry, 52, ry + 7, 74, ry + 7);
            g.setColor(rankColor);
            g.fillRect(54, ry + 7, 18, 11);
            g.fillTriangle(54, ry + 7 + 11, 72, ry + 7 + 11, 63, ry + 22);
            g.setColor(Ui.shade(rankColor));
            g.fillTriangle(63, ry + 2, 56, ry + 7, 70, ry + 7);
            g.setColor(0x000000);
            g.drawRect(54, ry + 7, 17, 10);
            Ui.setFont(Ui.boldFont);
            // Rank indices are 0-based, so the badge shows rk + 1.
            Ui.drawShadowedString(g, Integer.toString(rk + 1), 63, ry + 7 + 1, 17, 0xFFFFFF);
            Ui.setFont(Ui.smallFont);
            Ui.setFont(Ui.boldFont);
            Ui.drawString(g, Ui.clipText(Profile.name, rightW - 48 - 34), 78, py, 20, 0xFFFFFF);
            Ui.setFont(Ui.smallFont);
            Ui.drawString(g, Profile.rankNames[rk] + " • " + Profile.rankPoints + " điểm", 78, py + Ui.boldFontHeight, 20, Profile.rankColors[rk]);
            Ui.drawString(g, "Cao nhất: " + Profile.rankNames[best], 52, py + 24, 20, 0xC0C8E0);
            // 5 ô thống kê: Trận | Tỷ lệ thắng | MVP | Tướng | Trang phục
            int cy0 = py + 48 + Ui.smallFontHeight;
            int cw = (rightW - 8) / 5;
            g.setColor(0x5A5E90);
            g.drawLine(8, cy0 - 4, rightW + 4 - 5, cy0 - 4);
            // Tỷ lệ thắng tính theo phần nghìn để in một chữ số thập phân
            int rate = Profile.matchesPlayed > 0 ? Profile.wins * 1000 / Profile.matchesPlayed : 0;
            String[] vals = { Integer.toString(Profile.matchesPlayed), (rate / 10) + "," + (rate % 10) + "%",
                              Integer.toString(Profile.mvpCount), Integer.toString(countOwnedHeroes()), Integer.toString(countUnlockedUpgrades()) };
            String[] lab1 = { "Trận", "Tỷ lệ thắng", "MVP", "Tướng", "Tr.phục" };
            for (int i = 0; i < 5; i++) {
                int cx = 8 + i * cw + cw / 2;
                Ui.setFont(Ui.boldFont);
                Ui.drawString(g, vals[i], cx, cy0, 17, 0xFFFFFF);
                Ui.setFont(Ui.smallFont);
                // Clips each label to its fifth of the row so long labels do not spill into
                // neighbouring columns.
                g.setClip(8 + i * cw, cy0, cw, 40);
                Ui.drawString(g, lab1[i], cx, cy0 + Ui.boldFontHeight, 17, 0xA0A8D0);
                g.setClip(0, 0, W, H);
            }
            int ky0 = cy0 + Ui.boldFontHeight + Ui.smallFontHeight + 6;
            Ui.drawString(g, "Hạ gục " + Profile.totalKills + " • Chết " + Profile.totalDeaths + " • Hỗ trợ " + Profile.totalAssists,
                    10, ky0, 20, 0xD0D4E8);
            Ui.drawString(g, "Phá trụ " + Profile.totalTowers + " • Nhiều mạng nhất 1 trận: " + Profile.mostKills,
                    10, ky0 + Ui.smallFontHeight, 20, 0xD0D4E8);
            // 2 nút cạnh nhau ở đáy khối
            menuBtn1W = (rightW - 18) / 2;
            menuBoxH = Ui.smallFontHeight + 10;
            menuBtn1X = 10;
            // Places the buttons 6 px above the bottom edge of the box.
            menuBtn1Y = by + bh - menuBoxH - 6;
            menuBtn2X = menuBtn1X + menuBtn1W + 6;
            menuBtn2Y = menuBtn1Y;
            menuBtn2W = menuBtn1W;
            menuBtn2H = menuBoxH;
            Ui.fillGradient(g, menuBtn1X, menuBtn1Y, menuBtn1W, menuBoxH, 0xF08A6A, 0xC04A3A);
            g.setColor(0xFFD0A0);
            g.drawRect(menuBtn1X, menuBtn1Y, menuBtn1W - 1, menuBoxH - 1);
            Ui.drawString(g, "[1] Đổi tên", menuBtn1X + menuBtn1W / 2, menuBtn1Y + 5, 17, 0xFFFFFF);
            Ui.fillGradient(g, menuBtn2X, menuBtn2Y, menuBtn2W, menuBtn2H, 0xF08A6A, 0xC04A3A);
            g.setColor(0xFFD0A0);
            g.drawRect(menuBtn2X, menuBtn2Y, menuBtn2W - 1, menuBtn2H - 1);
            Ui.drawString(g, "[3] Lịch sử trận", menuBtn2X + menuBtn2W / 2, menuBtn2Y + 5, 17, 0xFFFFFF);
            // The info view returns here, so none of the history drawing or its soft keys run.
            return;
        }
        // --- Màn Lịch sử trận ---
        int bh = H - by - Ui.smallFontHeight - 6;
        fillTranslucent(g, 4, by, rightW, bh, 170);
        g.setColor(0xC89A3A);
        g.drawRect(4, by, rightW - 1, bh - 1);
        if (Profile.historyCount == 0) {
            Ui.drawString(g, "Chưa có trận nào. Vào trận đi!", 4 + rightW / 2, by + 20, 17, 0xC0C8E0);
        }
        // Each history row is 30 px tall. At least one row is shown even when the box is very
        // small.
        int vis = Math.max(1, (bh - 4) / 30);
        // Clamps the scroll so the last page is full. When history fits in one page, the scroll
        // becomes 0.
        if (matchScroll > Math.max(0, Profile.historyCount - vis)) matchScroll = Math.max(0, Profile.historyCount - vis);
        for (int i = matchScroll; i < Profile.historyCount && i < matchScroll + vis; i++) {
            int y = by + 3 + (i - matchScroll) * 30;
            // The low two bits hold the result: 1 is a win, 2 is a surrender, anything else is a
            // loss. Bit 2 marks MVP.
            int r = Profile.historyFlags[i] & 3;
            boolean mvp = (Profile.historyFlags[i] & 4) != 0;
            g.setColor(r == 1 ? 0x1E3A6A : 0x4A1E28);
            g.fillRect(7, y, rightW - 6, 27);
            g.setColor(r == 1 ? 0x60A0FF : 0xFF6070);
            g.fillRect(7, y, 3, 27);                     // Vạch màu bên trái theo kết quả trận
            Ui.drawHeroIcon(g, Profile.historyHero[i], 13, y + 1, 24);
            Ui.drawString(g, r == 1 ? "THẮNG" : (r == 2 ? "ĐẦU HÀNG" : "THUA"), 42, y + 1, 20, r == 1 ? 0x80C0FF : 0xFF9090);
            Ui.drawString(g, Ui.clipText(GameData.modeNames[Profile.historyMode[i]] + " • " + GameData.heroNames[Profile.historyHero[i]], rightW - 120),
                    42, y + 1 + Ui.smallFontHeight, 20, 0xC0C8E0);
            byte rt = Profile.historyRating[i];
            Ui.drawString(g, Profile.historyKills[i] + "/" + Profile.historyDeaths[i] + "/" + Profile.historyAssists[i],
                    rightW + 4 - 8, y + 1, 24, 0xFFFFFF);
            // The rating is stored in tenths. For example, 87 prints as "8,7".
            Ui.drawString(g, (mvp ? "MVP " : "") + (rt / 10) + "," + (rt % 10),
                    rightW + 4 - 8, y + 1 + Ui.smallFontHeight, 24, mvp ? 0xFFD040 : 0xA0A8D0);
        }
        drawSoftKeys(g, "[3] Thông tin", "Quay lại");
    }
}
