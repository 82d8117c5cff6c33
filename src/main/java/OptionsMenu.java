/*
 * Draws and drives a two-panel settings screen: the left panel picks a category, and the right
 * panel lists that category's options as sliders, on/off switches or command buttons. All state is
 * static. The tab, selection and scroll position are shared by input and drawing, and paint
 * records layout values that onPointer reads back to map taps to rows. Key and tap input both end
 * in adjustOption or activateOption. adjustOption steps a slider by a delta or flips a switch,
 * writes the result into GameProgress and saves it. activateOption runs the command options and
 * sends every other option to adjustOption with +1.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

final class OptionsMenu {
    // Two-level options: left = categories, right = items of the selected category
    private static String[] tabNames = {"Chung","Máy (AI)","Điều khiển","Giao diện","Âm thanh","Tài khoản"};
    /**
     * Each row holds the option ids shown under the tabName at the same index, and six rows match
     * the literal 6 used in onKey, onPointer and paint. Ids 0 to 18 index itemNames and itemHints,
     * which both have 19 entries.
     */
    private static int[][]  tabItems = {{0,1,3,4},{17,18,2},{5},{6,7,8,9,10,11,12},{13,14},{15,16}};
    private static String[] itemNames = {
        "Tốc độ khung hình","Chất lượng hình ảnh","Độ khó máy","Hiện số khung hình","Dọn RAM",
        "Nút cảm ứng trong trận","Thông số mục tiêu","Khung camera","Mẹo tân thủ",
        "Thời gian hồi số thập phân","Hiển thị ảnh tướng tung chiêu","Chữ tiếng Việt","Cỡ chữ",
        "Âm thanh","Nhạc nền","Tên người chơi","Xóa toàn bộ dữ liệu",
        "Kiểu chơi AI đồng đội","Kiểu chơi AI đối thủ"
    };
    /**
     * Indexed by option id; an empty string means no hint is drawn, and paint calls length() on
     * the entry, so entries must not be null.
     */
    private static String[] itemHints = {
        "Thấp 15 · Vừa 24 · Cao 30 hình/giây",
        "Ultra: bản đồ vẽ, trụ và nhà chính đẹp", "",
        "Góc trên màn hình trận", "Giải phóng bộ nhớ ảnh tạm", "",
        "Máu / giáp của mục tiêu đang đánh",
        "Khung trắng trên bản đồ nhỏ", "Mũi tên chỉ đường đầu trận",
        "Hồi chiêu dưới 10 giây hiện 1 số lẻ",
        "Ảnh tướng hiện ra khi tung chiêu cuối", "", "", "", "", "",
        "Không thể hoàn tác", "", ""
    };
    private static String[] frameRateNames = {"Thấp","Vừa","Cao"};
    static final String[] aiLevelNames = {"Lo farm","Cân bằng","Cao thủ","Thách đấu"};
    private static String[] qualityNames = {"Yếu","Vừa","Ultra"};

    /**
     * tabIndex indexes tabNames and tabItems. selectedIndex and scrollOffset are positions in the
     * current tab's item list, not option ids.
     */
    private static int tabIndex, selectedIndex, scrollOffset;
    /**
     * Written on every paint and read by onPointer to turn a tap position into a tab or row.
     */
    private static int panelWidth, listTop, rowHeight, visibleRows;

    /**
     * Leaves tabIndex alone, so the menu reopens on the last category with its first row selected.
     */
    static void resetSelection() { selectedIndex = 0; scrollOffset = 0; }

    /**
     * A non-null result marks a slider option, and the array length sets how many positions the
     * slider has; ids without one become switches or command buttons.
     */
    private static String[] getOptionValues(int optionId) {
        switch (optionId) {
            case 0: return frameRateNames;
            case 1: return qualityNames;
            case 2: return GameData.difficultyLevels;
            case 11: return Dialog.accentModeLabels;
            case 12: return new String[]{"Nhỏ","Vừa","Của máy"};
            case 17: return aiLevelNames;
            case 18: return aiLevelNames;
            default: return null;
        }
    }

    /**
     * Returns the slider position, not always the stored value: quality is stored reversed, so
     * quality 0 shows at position 2 (Ultra) and quality 2 at position 0.
     */
    private static int getOptionValue(int optionId) {
        switch (optionId) {
            case 0: return GameProgress.frameRate;
            case 1: return 2 - GameProgress.quality;
            case 2: return GameProgress.aiDifficulty;
            case 11: return GameProgress.accentMode;
            case 12: return GameProgress.fontSize;
            case 17: return GameProgress.allyAiStyle;
            case 18: return GameProgress.enemyAiStyle;
            default: return 0;
        }
    }

    /**
     * Gives each flag option its own bit in GameProgress.displayFlags. A return of 0 means the option
     * is not a bit flag. Options 5, 13 and 14 are toggles kept in separate booleans instead.
     */
    private static int getOptionBit(int optionId) {
        switch (optionId) {
            case 3: return 32;  case 6: return 1;
            case 7: return 2;   case 8: return 4;
            case 9: return 8;   case 10: return 16;
            default: return 0;
        }
    }

    /**
     * True for the six bit-flag options and for 5, 13 and 14; paint draws a switch for these when
     * they have no slider values.
     */
    private static boolean hasToggle(int optionId) {
        return getOptionBit(optionId) != 0 || optionId == 5 || optionId == 13 || optionId == 14;
    }

    private static boolean isToggleOn(int optionId) {
        if (optionId == 5) return GameProgress.touchButtons;
        if (optionId == 13) return GameProgress.soundOn;
        if (optionId == 14) return GameProgress.musicOn;
        return GameProgress.isDisplayFlagOn(getOptionBit(optionId));
    }

    /**
     * Slider options move by delta clamped to the label range, e.g. frameRate 2 plus 1 stays 2 but
     * is still saved. Switch options flip whatever the sign of delta. Ids that are neither, such
     * as 4, 15 and 16, return before saving.
     */
    private static void adjustOption(int optionId, int delta) {
        String[] values = getOptionValues(optionId);
        if (values != null) {
            int next = Math.max(0, Math.min(values.length - 1, getOptionValue(optionId) + delta));
            switch (optionId) {
                case 0: GameProgress.frameRate = next; break;
                // lowDetail always follows quality and is true only when quality is 2, which is
                // slider position 0.
                case 1: GameProgress.quality = 2 - next; GameProgress.lowDetail = GameProgress.quality == 2; break;
                case 2: GameProgress.aiDifficulty = next; break;
                // A change of accent mode refreshes the font fallback so text is drawn with the
                // new setting.
                case 11: GameProgress.accentMode = next; GameCanvas.updateFontFallback(); break;
                // Fonts are rebuilt for the new size before Dialog is told, so Dialog sees the new
                // fonts.
                case 12: GameProgress.fontSize = next; GameCanvas.initFonts(); Dialog.onFontChanged(); break;
                case 17: GameProgress.allyAiStyle = next; break;
                case 18: GameProgress.enemyAiStyle = next; break;
            }
        } else if (hasToggle(optionId)) {
            boolean on = !isToggleOn(optionId);
            if (optionId == 5) GameProgress.touchButtons = on;
            else if (optionId == 13) {
                GameProgress.soundOn = on;
                // Switching sound on starts music again if musicOn is set (setMusic checks it).
                // Switching it off only stops sound and leaves musicOn unchanged.
                if (!on) SoundManager.stopSound(); else SoundManager.setMusic(true);
            }
            else if (optionId == 14) { GameProgress.musicOn = on; SoundManager.setMusic(on); }
            else GameProgress.displayFlags = on ? GameProgress.displayFlags | getOptionBit(optionId)
                                             : GameProgress.displayFlags & ~getOptionBit(optionId);
        } else return;
        // Every change that reaches here is written at once, including a clamped step that left
        // the value unchanged.
        GameProgress.saveGame();
    }

    /**
     * Only ids 4, 15 and 16 are commands. Any other id is stepped by +1, so activating a slider
     * moves it right until it stops at the last label, and activating a switch flips it.
     */
    private static void activateOption(int optionId) {
        if (optionId == 4) {
            // Dọn RAM: báo bộ nhớ trống sau khi dọn và phần tăng thêm
            long beforeFree = Runtime.getRuntime().freeMemory();
            // Dropping these references lets the next gc reclaim the cached skin, card and map
            // images; they are left null or empty here.
            HeroSkins.imageCache = new Hashtable(); Dialog.cachedCardImage = null;
            GameRenderer.soldierImage = null;  // xả ảnh lính / trụ của GameRenderer
            GameRenderer.towerImage = null;
            GameRenderer.nexusImage = null;
            GameRenderer.barracksImage = null;
            System.gc();
            long afterFree = Runtime.getRuntime().freeMemory();
            // Free memory is shown in whole KB; the gain in brackets appears only when free memory
            // actually grew.
            GameCanvas.showToast("Đã dọn RAM: trống " + (afterFree / 1024) + " KB"
                    + (afterFree > beforeFree ? " (+" + ((afterFree - beforeFree) / 1024) + ")" : ""));
        } else if (optionId == 15) {
            Dialog.showNameInput();
        } else if (optionId == 16) {
            // Only opens the yes/no dialog with id 3; this method itself deletes nothing.
            GameCanvas.showYesNoDialog(3, "Xóa toàn bộ vàng, tướng, thành tích? Không thể hoàn tác.");
        } else {
            adjustOption(optionId, 1);
        }
    }

    // action: 1/2 = up/down, 3/4 = decrease/increase value, 5/6 = activate, 7 = back;
    // digit: 1/3 = previous/next category
    static void onKey(int action, int digit) {
        int[] items = tabItems[tabIndex];

        // Back is checked first, so it works whatever digit is also passed.
        if (action == 7) { SoundManager.playSound(0); Dialog.goBack(); return; }

        if (digit == 1 || digit == 3) {
            // Adding 6 keeps the sum non-negative before the modulo: tab 0 with digit 1 gives (0 +
            // 6 - 1) % 6 = 5, wrapping to the last tab.
            tabIndex = (tabIndex + 6 + (digit == 3 ? 1 : -1)) % 6;
            // The new tab may have fewer items, so the old index could point past its list.
            selectedIndex = 0; scrollOffset = 0;
            SoundManager.playSound(0);
            return;
        }
        if (action == 1) {
            // Wraps upward: from row 0 of a 4-item tab, (0 + 4 - 1) % 4 = 3 selects the last row.
            selectedIndex = (selectedIndex + items.length - 1) % items.length;
            SoundManager.playSound(0); return;
        }
        if (action == 2) {
            selectedIndex = (selectedIndex + 1) % items.length;
            SoundManager.playSound(0); return;
        }
        // Change the value of the selected option
        if (action == 3 || action == 4) {
            SoundManager.playSound(0);
            // Right or increase (4) steps +1 and left or decrease (3) steps -1; switches flip
            // either way.
            adjustOption(items[selectedIndex], action == 4 ? 1 : -1); return;
        }
        if (action == 5 || action == 6) {
            SoundManager.playSound(0);
            activateOption(items[selectedIndex]);
        }
    }

    static void onPointer(int px, int py) {
        // Taps in the footer strip are used only on its right half, where the back label sits; the
        // left half does nothing.
        if (py > GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4) {
            if (px > GameCanvas.screenWidth / 2) Dialog.goBack();
            return;
        }
        if (px < panelWidth) { // Click left panel to pick a category
            // Tab rows are smallLineHeight + 12 pixels apart, the same spacing paint uses; with
            // smallLineHeight 14 each tab spans 26 pixels.
            int tabId = (py - listTop) / (GameCanvas.smallLineHeight + 12);
            // The py >= listTop test is needed because integer division truncates toward zero, so
            // a tap a few pixels above listTop would otherwise give tab 0.
            if (py >= listTop && tabId >= 0 && tabId < 6) {
                tabIndex = tabId; selectedIndex = 0; scrollOffset = 0;
                SoundManager.playSound(0);
            }
            return;
        }
        // Click right panel items
        int[] items = tabItems[tabIndex];
        // Uses panelWidth, listTop, rowHeight and visibleRows from the last paint call, so taps before
        // the first paint see zeros. A rowHeight of 0 would divide by zero. Only drawn rows respond.
        int row = scrollOffset + (py - listTop) / rowHeight;
        // The same above-the-list guard applies here, and rows past the list end or below the
        // drawn rows are ignored.
        if (py >= listTop && row >= 0 && row < items.length && row < scrollOffset + visibleRows) {
            SoundManager.playSound(0);
            int optionId = items[row]; selectedIndex = row;
            String[] choices = getOptionValues(optionId);
            if (choices != null) {
                // The tap track spans panelWidth + 14 to screenWidth - 14, close to the track
                // paint draws.
                int sliderLeft = panelWidth + 14, sliderRight = GameCanvas.screenWidth - 14;
                // Tap on the slider: compute value directly from finger position
                int next = ((px - sliderLeft) * (choices.length - 1) * 2
                        / Math.max(1, sliderRight - sliderLeft) + 1) / 2;
                // Rounds the tap fraction to the nearest position: on a 200-pixel track with 3
                // labels, a tap 60 pixels in gives (240 / 200 + 1) / 2 = 1. Taps outside the track
                // clamp to the first or last position.
                next = Math.max(0, Math.min(choices.length - 1, next));
                // Passing the difference from the current position makes adjustOption land exactly
                // on the tapped position. Switch and command rows respond to a tap anywhere on the
                // row.
                adjustOption(optionId, next - getOptionValue(optionId));
            } else activateOption(optionId);
        }
    }

    static void paint(Graphics g) {
        int titleBottom = Dialog.drawHeader(g, "CÀI ĐẶT");
        // Also records the list origin for onPointer; the tab list and the option list share this
        // top edge.
        listTop = titleBottom + 4;
        // bottomY keeps the panels clear of the footer strip that onPointer treats as the back
        // area.
        int screenW = GameCanvas.screenWidth, bottomY = GameCanvas.screenHeight - GameCanvas.smallLineHeight - 6;
        // The panel takes 26% of the width but at least 62 pixels: a 240-pixel screen gives 62,
        // and a 320-pixel screen gives 83.
        panelWidth = Math.max(62, screenW * 26 / 100);

        // Left panel: categories of options
        g.setColor(0x161C3C); g.fillRect(0, listTop - 4, panelWidth, bottomY - listTop + 6);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        for (int t = 0; t < 6; t++) {
            int ty = listTop + t * (GameCanvas.smallLineHeight + 12);
            boolean active = (t == tabIndex);
            if (active) { GameCanvas.fillGradient(g, 0, ty, panelWidth, GameCanvas.smallLineHeight + 10, 0x6A5A30, 0x2A2440); g.setColor(0xE8B840); g.fillRect(panelWidth - 3, ty, 3, GameCanvas.smallLineHeight + 10); }
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(tabNames[t], panelWidth - 10), 8, ty + 5, Graphics.TOP | Graphics.LEFT, active ? 0xFFFFFF : 0xA8B0D8);
        }

        // Right list: items of the chosen category with sliders
        int[] items = tabItems[tabIndex];
        // Each row fits the name line and the control line plus padding, e.g. 48 pixels when
        // smallLineHeight is 14.
        rowHeight = GameCanvas.smallLineHeight * 2 + 20;
        // At least one row is counted as visible even on very short screens.
        visibleRows = Math.max(1, (bottomY - listTop) / rowHeight);
        // Scrolls just enough to keep the selection on screen: with 3 visible rows, selecting row
        // 4 from offset 0 sets the offset to 2.
        if (selectedIndex < scrollOffset) scrollOffset = selectedIndex;
        if (selectedIndex >= scrollOffset + visibleRows) scrollOffset = selectedIndex - visibleRows + 1;
        int rowX = panelWidth + 6, rowW = screenW - rowX - 4;

        for (int i = scrollOffset; i < items.length && i < scrollOffset + visibleRows; i++) {
            int id = items[i], top = listTop + (i - scrollOffset) * rowHeight;
            boolean sel = (i == selectedIndex);
            if (sel) { g.setColor(0x26305E); g.fillRect(rowX, top, rowW, rowHeight - 3); g.setColor(0xFFE060); g.drawRect(rowX, top, rowW - 1, rowHeight - 4); }
            g.setColor(0x2C3560); g.drawLine(rowX + 4, top + rowHeight - 2, rowX + rowW - 4, top + rowHeight - 2);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(itemNames[id], rowW - 12), rowX + 6, top + 3, Graphics.TOP | Graphics.LEFT, sel ? 0xFFFFFF : 0xDDE0F0);
            int controlY = top + GameCanvas.smallLineHeight + 6;
            String[] choices = getOptionValues(id);
            if (choices != null) { // Slider: track + tick marks + labels
                int cur = getOptionValue(id), trackTop = controlY + 3, trackLeft = rowX + 10, trackRight = rowX + rowW - 12;
                // The knob sits at cur / (n - 1) of the track; Math.max guards the division if a
                // list ever had a single label.
                int knob = trackLeft + (trackRight - trackLeft) * cur / Math.max(1, choices.length - 1);
                g.setColor(0x1A2040); g.fillRect(trackLeft, trackTop - 1, trackRight - trackLeft, 3);
                g.setColor(0x6AA0FF); g.fillRect(trackLeft, trackTop - 1, knob - trackLeft, 3);
                for (int c = 0; c < choices.length; c++) {
                    int cx = trackLeft + (trackRight - trackLeft) * c / Math.max(1, choices.length - 1);
                    g.setColor(c <= cur ? 0x9AC0FF : 0x3A4470); g.fillRect(cx - 2, trackTop - 2, 5, 5);
                }
                g.setColor(0xFFFFFF); g.fillArc(knob - 5, trackTop - 5, 11, 11, 0, 360);
                g.setColor(sel ? 0xFFE060 : 0x6AA0FF); g.drawArc(knob - 5, trackTop - 5, 10, 10, 0, 360);
                for (int c = 0; c < choices.length; c++) {
                    int lx = trackLeft + (trackRight - trackLeft) * c / Math.max(1, choices.length - 1);
                    // The end labels are anchored to the track ends so they stay inside the row,
                    // and the middle labels are centred on their ticks.
                    int anchor = (c == 0) ? (Graphics.TOP | Graphics.LEFT) : (c == choices.length - 1 ? (Graphics.TOP | Graphics.RIGHT) : (Graphics.TOP | Graphics.HCENTER));
                    // Lists of up to 3 labels show every label; longer lists, such as the four AI
                    // styles, show only the current label to avoid overlap.
                    if (choices.length <= 3 || c == cur)
                        GameCanvas.drawShadowText(g, choices[c], c == 0 ? trackLeft - 4 : (c == choices.length - 1 ? trackRight + 4 : lx), trackTop + 6, anchor, c == cur ? 0xFFFFFF : 0x8890B8);
                }
            } else if (hasToggle(id)) { // Toggle switch
                boolean on = isToggleOn(id); int bx = rowX + rowW - 40;
                g.setColor(on ? 0x3A6AD8 : 0x202440); g.fillRoundRect(bx, controlY, 32, 12, 12, 12);
                g.setColor(0x5A6AA8); g.drawRoundRect(bx, controlY, 31, 11, 12, 12);
                g.setColor(on ? 0xFFFFFF : 0x606A90); g.fillArc(on ? bx + 19 : bx + 1, controlY - 1, 13, 13, 0, 360);
                // The hint is cut to leave room for the switch drawn 40 pixels from the row's
                // right edge.
                if (itemHints[id].length() > 0) GameCanvas.drawShadowText(g, GameCanvas.truncateText(itemHints[id], rowW - 56), rowX + 6, controlY, Graphics.TOP | Graphics.LEFT, 0x8890B8);
            } else { // Command button
                String label = (id == 4) ? "Xóa nhanh" : (id == 15 ? GameProgress.playerName : (id == 16 ? "Xóa" : null));
                // The button is sized from the localized label but capped to the row width.
                int bw = Math.min(rowW - 16, GameCanvas.smallFont.stringWidth(GameCanvas.localize(label)) + 16), bx = rowX + rowW - bw - 8;
                g.setColor(id == 16 ? 0x6A2020 : 0x2A3A78); g.fillRect(bx, controlY - 2, bw, GameCanvas.smallLineHeight + 4);
                g.setColor(sel ? 0xFFE060 : 0x5A6AA8); g.drawRect(bx, controlY - 2, bw - 1, GameCanvas.smallLineHeight + 3);
                GameCanvas.drawShadowText(g, label, bx + bw / 2, controlY, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
                // The hint is drawn only when more than 40 pixels remain left of the button, and
                // it is truncated to that gap.
                if (itemHints[id].length() > 0 && bx - rowX > 40) GameCanvas.drawShadowText(g, GameCanvas.truncateText(itemHints[id], bx - rowX - 10), rowX + 6, controlY, Graphics.TOP | Graphics.LEFT, 0x8890B8);
            }
        }
        // The arrows appear only when rows are hidden above or below, and they match the range the
        // loop drew.
        if (scrollOffset > 0) { g.setColor(0xE0B040); g.fillTriangle(rowX + rowW / 2 - 5, listTop, rowX + rowW / 2 + 5, listTop, rowX + rowW / 2, listTop - 5); }
        if (scrollOffset + visibleRows < items.length) { int arrowY = listTop + visibleRows * rowHeight; g.setColor(0xE0B040); g.fillTriangle(rowX + rowW / 2 - 5, arrowY, rowX + rowW / 2 + 5, arrowY, rowX + rowW / 2, arrowY + 5); }
        // The footer shows the digit keys that switch categories and the back label on the right,
        // the side onPointer treats as back.
        Dialog.drawFooter(g, "1/3: đổi mục", "Quay lại");
    }
}
