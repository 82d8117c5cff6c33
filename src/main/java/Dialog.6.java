import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class Dialog implements CommandListener {
    static int selectedIndex;

    private static int scrollOffset;
    private static boolean active;
    private static long elapsedTime;
    private static int mode;

    private static int[][] buttonBounds = { {50, 172, 190, 206}, {50, 210, 190, 242}, {50, 246, 190, 280}};
    private static int avatarX;

    static Image backgroundImage;
    private static Image iconFrame;
    static int rowHeight = 19;
    static int cachedHeroId = -1;
    static int cachedLayoutId = -1;
    static boolean exitPending;
    static int exitCode;

    private static String[] itemNames;
    // Column of each item's icon in the icon sheet
    private static int[] iconRows;
    private static int[] itemColors;
    private static int gridOriginX;
    private static int gridOriginY;
    private static int cellWidth;
    private static int cellHeight;
    private static int columns2;
    private static int actionX;
    private static int actionY;
    private static int actionWidth;
    private static int actionHeight;
    private static Image[] heroImages;
    private static String[] achievementNames;
    private static int[] achievementTargets;
    private static int[] achievementRewards;
    private static int[] achievementGems;
    private static int listTop;
    private static String[] achievementNames2;
    private static int[] achievementGems2;
    private static TextBox nameBox;
    private static Command okCommand;
    private static Command cancelCommand;
    private static int inputMode;

    /**
     * Lines and colours are kept as parallel lists, with one colour per line. Empty text still
     * adds one blank line, so the spacing between paragraphs is kept.
     */
    private static void addWrappedLines(Vector lines, Vector lineColors, String text, int maxW, int color) {
        if (text.length() == 0) {
            lines.addElement("");
            lineColors.addElement(new Integer(color));
            return;
        }
        String[] parts = MainCanvas.wrapText(MainCanvas.prepareText(text), maxW);
        for (int i = 0; i < parts.length; i++) {
            lines.addElement(parts[i]);
            lineColors.addElement(new Integer(color));
        }
    }

    // Hero detail page: back, scroll the page, browse heroes, set the main hero or upgrade.
    private static void handleKey(int keyCode, int gameAction) {
        if (keyCode == 7) {
            exitPending = false;
            Sound.play(0);
            return;
        }
        // exitCode works as the page scroll here. It never drops below 0 on this path and is reset
        // to 0 whenever the hero changes.
        if (keyCode == 1) {
            if (exitCode > 0)
                exitCode--;
            return;
        }
        if (keyCode == 2) {
            exitCode++;
            return;
        }
        if (keyCode != 3 && keyCode != 4) {
            // The main hero can only be set to a hero the player owns.
            if (gameAction == 1 && Profile.ownsHero(selectedIndex)) {
                Profile.mainHero = selectedIndex;
                Profile.save();
                MainCanvas.showMessage("Tướng chính: " + HeroData.names[selectedIndex]);
                return;
            }
            if (keyCode == 5 || keyCode == 6) {
                upgradeChampion();
            }
            return;
        }
        // Step through the 50 heroes, wrapping around
        selectedIndex = (selectedIndex + (keyCode == 4 ? 1 : 49)) % 50;
        exitCode = 0;
        Sound.play(0);
    }


    private static void upgradeChampion() {
        int hero = selectedIndex;
        if (!Profile.ownsHero(hero)) {
            // An unowned hero goes to the purchase confirmation only while active is set;
            // otherwise just a message is shown.
            if (active) {
                exitPending = false;
                confirmPurchase();
            } else MainCanvas.showMessage("Cần sở hữu tướng trước");
            return;
        }
        byte lvl = Profile.heroLevels[hero];
        // Level 10 is the cap. Levels stored in the byte array stay in the range 0 to 10.
        if (lvl >= 10) {
            MainCanvas.showMessage("Đã đạt cấp tối đa");
            return;
        }
        // The cost rises by 10 gems per level: level 0 to 1 costs 10, and level 9 to 10 costs 100.
        int cost = 10 + lvl * 10;
        if (Profile.gems < cost) {
            MainCanvas.showMessageBox(0, "Không đủ ngọc! Cần " + cost + " ngọc, bạn có " + Profile.gems + ". Nhận ngọc từ nhiệm vụ, thành tích và lên cấp tài khoản.");
            return;
        }
        // Gems are spent and the level is raised before a single save, so both changes are stored
        // together.
        Profile.gems -= cost;
        Profile.heroLevels[hero] = (byte)(lvl + 1);
        Profile.save();
        Sound.play(8);
        MainCanvas.showMessage(HeroData.names[hero] + " lên cấp " + (lvl + 1) + "!");
    }

    static String describeStats(int heroIdx) {
        StringBuffer sb = new StringBuffer();
        // Stats 2 to 16 are listed except index 13, and zero values are skipped. The result looks
        // like "+5 name, +3 name", and it is empty when every listed stat is zero.
        for (int i = 2; i < 17; i++) {
            if (i == 13) continue;
            if (HeroData.stats[heroIdx][i] == 0) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append('+').append(HeroData.stats[heroIdx][i]).append(' ').append(HeroData.statNames[i]);
        }
        return sb.toString();
    }

    private static void sellItem() {
        // This clears the last occupied slot, scanning from 5 down to 0, and marks it empty with
        // -1. If every slot is already empty, nothing is saved or shown.
        for (int i = 5; i >= 0; i--) {
            if (Profile.inventory[i] >= 0) {
                Profile.inventory[i] = -1;
                Profile.save();
                MainCanvas.showMessage("Đã bỏ 1 món");
                return;
            }
        }
    }

    private static void drawShop(Graphics g) {
        int header = drawHeader(g, "TÚI ĐỒ");
        if (iconFrame == null) iconFrame = MainCanvas.loadImage("/lb_ic.png");
        int sw = MainCanvas.width;
        int sh = MainCanvas.height;
        int count = 7;
        int cols = MainCanvas.wideScreen ? 4 : 3;
        columns2 = cols;
        cellWidth = (sw - 12) / cols;
        cellHeight = MainCanvas.wideScreen ? 62 : 70;
        // This centres the few pixels lost to integer division. With sw = 176 and 3 columns,
        // cellWidth is 54, the grid is 162 wide, and the origin moves from 6 to 7.
        gridOriginX = 6 + (sw - 12 - cols * cellWidth) / 2;
        gridOriginY = header + 2;
        MainCanvas.setFont(MainCanvas.smallFont);
        for (int i = 0; i < count; i++) {
            int col = i % cols;
            int row = i / cols;
            int cx = gridOriginX + col * cellWidth;
            int cy = gridOriginY + row * cellHeight;
            int cw = cellWidth - 4;
            int ch = cellHeight - 4;
            boolean sel = i == selectedIndex;
            MainCanvas.fillGradient(g, cx, cy, cw, ch, itemColors[i], 1053740);
            g.setColor(sel ? 16769120 : 5923472);
            g.drawRect(cx, cy, cw - 1, ch - 1);
            Image icon = heroImages[i];
            if (icon == null && iconFrame != null) {
                int[] src = new int[400];
                int[] dst = new int[1600];
                // Icons sit side by side in 20-pixel steps along the top row of the sheet, so the
                // source x is iconRows[i] * 20; for example, column 3 is read from x = 60.
                iconFrame.getRGB(src, 0, 20, iconRows[i] * 20, 0, 20, 20);
                // Scale the 20x20 icon up to 40x40
                for (int y = 0; y < 40; y++)
                    for (int x = 0; x < 40; x++)
                        dst[y * 40 + x] = src[(y >> 1) * 20 + (x >> 1)];
                // Alpha is kept so transparent icon pixels stay transparent, and the result is
                // cached in heroImages, so the scaling runs only on the first draw of each cell.
                icon = Image.createRGBImage(dst, 40, 40, true);
                heroImages[i] = icon;
            }
            if (icon != null) g.drawImage(icon, cx + (cw / 2), cy + 2, Graphics.HCENTER | Graphics.TOP);
            String badge;
            switch (i) {
                case 0: badge = "x" + Profile.doubleGoldItems; break;
                case 1: badge = "x" + Profile.chests; break;
                case 2: badge = "10→600"; break;
                case 3: badge = countOwnedHeroes() + "/50"; break;
                case 4: badge = MainCanvas.formatNumber(Profile.gems); break;
                case 5: badge = countUnlockedUpgrades() + ""; break;
                default: badge = MainCanvas.formatGold(Profile.gold); break;
            }

            int tagW = MainCanvas.smallFont.stringWidth(MainCanvas.prepareText(badge)) + 6;
            g.setColor(658978);
            g.fillRect(cx + cw - tagW - 1, cy + 1, tagW, MainCanvas.lineHeight + 1);
            MainCanvas.drawText(g, badge, cx + cw - 4, cy + 1, Graphics.RIGHT | Graphics.TOP, 16769152);
            // The clip keeps a long item name inside its own cell. It is reset to the full screen
            // right after, so later drawing is not clipped.
            g.setClip(cx + 1, cy, cw - 2, ch);
            MainCanvas.drawText(g, itemNames[i], cx + cw / 2, cy + ch - MainCanvas.lineHeight - 2, Graphics.HCENTER | Graphics.TOP, 16777215);
            g.setClip(0, 0, sw, sh);
            // The marker appears only on the consumable items, and only when the player holds at
            // least one of them.
            if ((i == 0 && Profile.doubleGoldItems > 0) || (i == 1 && Profile.chests > 0)) drawBadge(g, cx + 4, cy + 4);
            if (sel) MainCanvas.drawHighlight(g, cx, cy, cw, ch);
        }

        // Ceiling division gives 7 items in 3 rows with 3 columns, or 2 rows with 4 columns.
        int rows = (count + cols - 1) / cols;
        int infoY1 = gridOriginY + rows * cellHeight + 2;
        int infoH = sh - MainCanvas.lineHeight - 6 - infoY1;
        // The description panel and the action button are drawn only when more than two text lines
        // of height remain below the grid.
        if (infoH > MainCanvas.lineHeight << 1) {
            g.setColor(1054254);
            g.fillRect(6, infoY1, sw - 12, infoH);
            g.setColor(4872864);
            g.drawRect(6, infoY1, sw - 13, infoH - 1);

            MainCanvas.setFont(MainCanvas.boldFont);
            MainCanvas.drawText(g, itemNames[selectedIndex], 12, infoY1 + 3, Graphics.TOP | Graphics.LEFT, 16769152);

            MainCanvas.setFont(MainCanvas.smallFont);
            int act = selectedIndex;
            // Items 0, 1, 2, 3 and 5 get a button label; items 4 and 6 get none, so their text
            // uses the full width and actionWidth becomes 0.
            String actLabel = act == 0 ? "Dùng"
                    : act == 1 ? "Mở"
                      : act == 2 ? "Đổi"
                        : act != 3 && act != 5 ? null : "Xem";

            String desc;
            switch (selectedIndex) {
                case 0: desc = "Nhân đôi vàng thưởng 3 trận tới." + (Profile.doubleGoldMatches > 0 ? " Đang dùng: còn " + Profile.doubleGoldMatches + " trận." : ""); break;
                case 1: desc = "Mở để nhận 300 - 1.500 vàng."; break;
                case 2: desc = "Đổi 10 ngọc lấy 600 vàng. Bạn có " + Profile.gems + " ngọc."; break;
                case 3: desc = "Tướng đã sở hữu. Mở danh sách tướng."; break;
                case 4: desc = "Nhận từ nhiệm vụ, thành tích, sự kiện, lên cấp."; break;
                case 5: desc = "Trang phục đã sở hữu. Đổi trong Tướng của tôi."; break;
                default: desc = "Vàng: mua tướng, rương trong Sự kiện."; break;
            }

            // 60 pixels are reserved for the 54-pixel button and its gap, and only when a button
            // is drawn.
            int textW = sw - 24 - (actLabel != null ? 60 : 0);
            String[] lines = MainCanvas.wrapText(MainCanvas.prepareText(desc), textW);
            // Lines stop once the next line's bottom would reach the panel's bottom edge, so a
            // long description is cut rather than overflowing.
            for (int i = 0; i < lines.length && infoY1 + 3 + MainCanvas.boldLineHeight + (i + 1) * MainCanvas.lineHeight < infoY1 + infoH; i++) MainCanvas.drawText(g, lines[i], 12, infoY1 + 3 + MainCanvas.boldLineHeight + i * MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 13685992);

            if (actLabel != null) {
                int bw = 54, bh = MainCanvas.boldLineHeight + 8;
                actionWidth = bw; actionHeight = bh;
                actionX = sw - 12 - bw;
                actionY = infoY1 + (infoH - bh) / 2;
                MainCanvas.fillGradient(g, actionX, actionY, bw, bh, 14725200, 10119712);
                g.setColor(16769184);
                g.drawRect(actionX, actionY, bw - 1, bh - 1);
                MainCanvas.setFont(MainCanvas.boldFont);
                MainCanvas.drawText(g, actLabel, actionX + bw / 2, actionY + 4, Graphics.HCENTER | Graphics.TOP, 16777215);
                MainCanvas.setFont(MainCanvas.smallFont);
            } else {
                actionWidth = 0;
            }
        }

        drawFooter(g, "Chọn", "Quay lại");
    }

    private static boolean isGoalReached(int i) {
        if (Profile.dailyProgress[i] >= achievementTargets[i]) return true;
        return false;
    }

    private static void drawDailyMissions(Graphics g) {
        int y = drawHeader(g, "NHIỆM VỤ NGÀY");
        MainCanvas.setFont(MainCanvas.smallFont);
        MainCanvas.drawText(g, "Làm mới mỗi ngày lúc 0 giờ", 6, y,
                Graphics.TOP | Graphics.LEFT, 10133696);
        listTop = y + MainCanvas.lineHeight + 2;
        int rowY = listTop;
        int rowH = (MainCanvas.lineHeight << 1) + 6;
        for (int i = 0; i < 5; i++) {
            int py = rowY + 2 + i * rowH;
            boolean sel = i == selectedIndex;
            boolean reached = isGoalReached(i);
            // Bit i of dailyClaimed marks daily mission i as claimed.
            boolean claimed = (Profile.dailyClaimed & (1 << i)) != 0;
            g.setColor(sel ? 2767480 : 1317428);
            g.fillRect(6, py, MainCanvas.width - 12, rowH - 2);
            g.setColor(sel ? 16769120 : 3818608);
            g.drawRect(6, py, MainCanvas.width - 13, rowH - 3);
            // Gold is shown when the gold reward is positive; otherwise the gem reward plus one
            // chest is shown.
            String rewardStr = achievementRewards[i] > 0 ? "+" + achievementRewards[i] + " vàng" : "+" + achievementGems[i] + " ngọc +1 rương";
            MainCanvas.drawText(g, MainCanvas.clipText(achievementNames[i], MainCanvas.width - 30 - MainCanvas.smallFont.stringWidth(rewardStr)), 12, py + 2, Graphics.TOP|Graphics.LEFT, 16777215);
            MainCanvas.drawText(g, rewardStr, MainCanvas.width - 10, py + 2, Graphics.RIGHT | Graphics.TOP, 16769152);
            // Progress is clamped to the target, so both the bar and the counter stop at full, for
            // example 5/5 rather than 7/5.
            MainCanvas.drawBar(g, 12, py + MainCanvas.lineHeight + 5, MainCanvas.width / 2, 4, Math.min(Profile.dailyProgress[i], achievementTargets[i]), achievementTargets[i], 4243552, 2107448);
            MainCanvas.drawText(g, Math.min(Profile.dailyProgress[i], achievementTargets[i]) + "/" + achievementTargets[i], MainCanvas.width / 2 + 18, py + MainCanvas.lineHeight + 1, Graphics.TOP | Graphics.LEFT, 12632272);
            MainCanvas.drawText(g, claimed ? "ĐÃ NHẬN" : (reached ? "NHẬN" : ""), MainCanvas.width - 10, py + MainCanvas.lineHeight + 1, Graphics.RIGHT | Graphics.TOP, claimed ? 8421504 : 6356832);
        }
        drawFooter(g, "Nhận thưởng", "Quay lại");
    }

    private static boolean isAchievementDone(int id) {
        int owned = 0;
        for (int i = 0; i < 50; i++) if (Profile.ownsHero(i)) owned++;
        switch (id) {
            case 0: return Profile.wins > 0;
            case 1: return Profile.wins >= 10;
            case 2: return Profile.kills >= 50;
            case 3: return Profile.towers >= 20;
            case 4: return owned >= 7;
            case 5: return owned >= 50;
            case 6: return Profile.level >= 5;
            case 7: return Profile.mvpCount >= 5;
            case 8: return Profile.bestStreak >= 10;
            default: return false;
        }
    }

    private static void drawAchievements(Graphics g) {
        int y = drawHeader(g, "THÀNH TÍCH");
        MainCanvas.setFont(MainCanvas.smallFont);
        // A zero match count shows 0%. Integer division rounds down, so 7 wins in 9 matches shows
        // 77%.
        int winRate = Profile.matches > 0 ? Profile.wins * 100 / Profile.matches : 0;
        MainCanvas.drawText(g, Profile.name + " • Lv " + Profile.level + " • Trận "
                + Profile.matches + " • Thắng " + winRate + "%",
                6, y, Graphics.TOP | Graphics.LEFT, 16777215);
        MainCanvas.drawText(g, "K/D/A tổng: " + Profile.kills + "/" + Profile.deaths + "/" + Profile.assists + " • Trụ " + Profile.towers + " • MVP " + Profile.mvpCount,
                6, y + MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 12634336);
        MainCanvas.drawBar(g, 6, y + 2 * MainCanvas.lineHeight + 2, MainCanvas.width - 12, 4, Profile.xp, Profile.xpToNextLevel(), 4235519, 2107448);
        listTop = y + 2 * MainCanvas.lineHeight + 8;
        int rowH = (MainCanvas.lineHeight << 1) + 6;
        int visible = (MainCanvas.height - listTop - MainCanvas.lineHeight - 6) / rowH;
        // These two checks move the window just enough to keep the selected row among the visible
        // rows.
        if (selectedIndex < scrollOffset) scrollOffset = selectedIndex;
        if (selectedIndex >= scrollOffset + visible) scrollOffset = selectedIndex - visible + 1;
        for (int i = scrollOffset; i < 9 && i < scrollOffset + visible; i++) {
            int py = listTop + 2 + (i - scrollOffset) * rowH;
            boolean sel = i == selectedIndex;
            boolean done = isAchievementDone(i);
            // Bit i of achievementsClaimed marks achievement i as claimed.
            boolean claimed = (Profile.achievementsClaimed & (1 << i)) != 0;
            g.setColor(sel ? 2767480 : 1317428);
            g.fillRect(6, py, MainCanvas.width - 12, rowH - 2);
            g.setColor(sel ? 16769120 : 3818608);
            g.drawRect(6, py, MainCanvas.width - 13, rowH - 3);
            MainCanvas.drawIcon(g, done ? 6 : 13, 10, py + (rowH - 16) / 2);
            MainCanvas.drawText(g, achievementNames2[i], 30, py + 2, Graphics.TOP | Graphics.LEFT, done ? 16777215 : 9474208);
            MainCanvas.drawText(g, "+" + achievementGems2[i] + " ngọc", 30, py + 2 + MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT, 16751312);
            MainCanvas.drawText(g, claimed ? "ĐÃ NHẬN" : (done ? "NHẬN" : "Chưa đạt"), MainCanvas.width - 10, py + 2 + MainCanvas.lineHeight / 2, Graphics.RIGHT | Graphics.TOP, claimed ? 8421504 : done ? 6356832 : 7368832);
        }
        drawFooter(g, "Nhận thưởng", "Quay lại");
    }

    static void showTextInput(String title, String initial) {
        inputMode = 1;
        try {
            // The box takes up to 14 characters, matching the length check for team names in
            // commandAction.
            nameBox = new TextBox(MainCanvas.prepareText(title), initial, 14, TextField.ANY);
            okCommand = new Command("OK", Command.OK, 1);
            cancelCommand = new Command(MainCanvas.prepareText("Hủy"), Command.BACK, 2);
            nameBox.addCommand(okCommand);
            nameBox.addCommand(cancelCommand);
            // A fresh instance works as the listener because all the state it reads is static.
            nameBox.setCommandListener(new Dialog());
            Display.getDisplay(MainCanvas.midlet).setCurrent(nameBox);
        } catch (Throwable ex) {
            MainCanvas.showMessage("Máy không hỗ trợ nhập chữ");
        }
    }

    static void showNameInput() {
        inputMode = 0;
        try {
            // The limit of 12 characters matches the check for player names in commandAction.
            nameBox = new TextBox(MainCanvas.prepareText("Tên người chơi"), Profile.name, 12, TextField.ANY);
            okCommand = new Command("OK", Command.OK, 1);
            cancelCommand = new Command(MainCanvas.prepareText("Hủy"), Command.BACK, 2);
            nameBox.addCommand(okCommand);
            nameBox.addCommand(cancelCommand);
            nameBox.setCommandListener(new Dialog());
            Display.getDisplay(MainCanvas.midlet).setCurrent(nameBox);
        } catch (Throwable ex) {
            MainCanvas.showMessage("Máy không hỗ trợ nhập tên");
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand && nameBox != null) {
            // The input is trimmed before checking, so text that is empty or only spaces is
            // ignored and the previous name is kept.
            String value = nameBox.getString().trim();
            if (inputMode == 1) {
                if (value.length() > 0 && value.length() <= 14) {
                    TeamInfo.playerTeamName = value;
                    Profile.save();
                }
            } else if (value.length() > 0 && value.length() <= 12) {
                Profile.name = value;
                Profile.save();
            }
        }
        // Both OK and cancel return to the main canvas. Clearing nameBox afterwards stops a late
        // command from applying the text again.
        Display.getDisplay(MainCanvas.midlet).setCurrent(MainCanvas.instance);
        nameBox = null;
    }
}
