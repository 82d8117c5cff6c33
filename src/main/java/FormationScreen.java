import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FormationScreen {
    // Equipment screen: the selected hero's summary on top (portrait, loadout slots, mode button),
    // a category rail on the left, the chosen category's item list beside it and a detail panel
    // for the highlighted item. Picking an item adds it to the hero's "Tự xếp" loadout.
    // heroIndex = shown hero; the hero's mode = GameProgress.buildChoices[heroIndex], cycling 0→1→2→3→0
    // (3 "Tự xếp" = the player's own picks in GameProgress.customBuild; 0..2 = preset rows).
    // catIndex selects the item category.
    private static int catIndex, itemCursor, listScroll;
    private static int focusColumn = 1;
    private static int heroIndex;
    private static int[] catItems = new int[40];
    private static int catCount;

    // layout
    private static int listX, listY, listW;                     // item list area
    private static int itemColW, itemRowH, itemCols, itemGridRows; // item list grid
    private static int catListY, railW, catButtonH;                    // category rail
    private static int modeBtnX, modeBtnY, modeBtnW, modeBtnH;   // mode button
    private static int avatarX, avatarY, avatarW, avatarH;       // hero portrait

    private static int titleEndX; // right edge of the "Trang bị" title (back hit zone)
    private static Image itemIconCache; // 32x32 doubled item icon for the preview
    private static int itemIconId = -1; // row of the cached icon (-1 = none)

    static void init() {
        // The hero on this screen starts from GameProgress.mainHero.
        heroIndex = GameProgress.mainHero;
        catIndex = 0;
        itemCursor = 0;
        listScroll = 0;
        focusColumn = 1;
        rebuildCat();
        if (GameCanvas.itImage == null) GameCanvas.itImage = GameCanvas.loadImage("/it.png");
    }

    private static void rebuildCat() {
        catCount = 0;
        // Only 98 item rows are scanned, and at most catItems.length (40) of them are kept per
        // category.
        for (int i = 0; i < 98 && catCount < catItems.length; i++) {
            // Field 13 of an item's stats holds its category.
            if (GameData.itemStats[i][13] == catIndex) catItems[catCount++] = i;
        }
        // A short category can leave itemCursor past its end, so it is clamped. An empty
        // category ends at 0.
        if (itemCursor >= catCount) itemCursor = catCount - 1;
        if (itemCursor < 0) itemCursor = 0;
    }

    private static int modeOf() { return GameProgress.buildChoices[heroIndex]; } // 0..3
    private static int[] loadoutItems() {
        // "Tự xếp": the filled slots of GameProgress.customBuild; otherwise the preset row.
        if (GameProgress.buildChoices[heroIndex] == 3) {
            int n = 0;
            while (n < 6 && GameProgress.customBuild[n] >= 0) n++;
            int[] v = new int[n];
            for (int i = 0; i < n; i++) v[i] = GameProgress.customBuild[i];
            return v;
        }
        return GameData.getHeroBuild(heroIndex, GameProgress.buildChoices[heroIndex], false);
    }

    private static String modeName() {
        if (GameProgress.buildChoices[heroIndex] == 3) return "Tự xếp";
        return GameData.presetNames[GameData.heroRoles[heroIndex]][GameProgress.buildChoices[heroIndex]];
    }

    // Short tag for an item, derived from its stats.
    private static String tagOf(int id) {
        int[] s = GameData.itemStats[id];
        if (s[17] > 0 && s[13] == 5) return "Phụ trợ";
        if (s[11] > 0) return "Hút máu";
        if (s[9] > 0) return "Chí mạng";
        if (s[14] > 0) return "Xuyên giáp";
        if (s[8] >= 20) return "Tốc đánh";
        if (s[13] == 4) return "Đi rừng";
        if (s[12] > 0 && s[4] == 0 && s[5] == 0) return "Hồi chiêu";
        if (s[5] > 0) return "Phép";
        if (s[4] > 0) return "Công";
        if (s[6] > 0 && s[7] > 0) return "Giáp, giáp phép";
        if (s[6] > 0) return "Giáp";
        if (s[7] > 0) return "Giáp phép";
        if (s[2] > 0) return "Máu";
        if (s[10] > 0) return "Tốc chạy";
        if (s[3] > 0) return "Năng lượng";
        return "";
    }

    // 32×32 doubled icon of item row `idx` (item sprite sheet is 16px tiles).
    private static Image loadItemIcon(int idx) {
        // The cache holds one icon only. Moving the highlight to another item builds a new image,
        // and staying on the same row reuses it.
        if (itemIconId == idx && itemIconCache != null) return itemIconCache;
        itemIconCache = null;
        // The key is set before the null check, so a missing sheet gives null for this row until
        // the row changes.
        itemIconId = idx;
        if (GameCanvas.itImage == null) return null;
        int[] src = new int[256], dst = new int[1024];
        // Field 0 of the item's stats is its column on the sheet; the tile starts at x = field0 *
        // 16, for example column 3 reads x 48..63.
        GameCanvas.itImage.getRGB(src, 0, 16, GameData.itemStats[idx][0] << 4, 0, 16, 16);
        // Doubles each source pixel into a 2x2 block: dst (x,y) reads src (x/2, y/2), so dst row 5
        // col 9 takes src row 2 col 4 (index 2*16+4 = 36).
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) dst[(y << 5) + x] = src[((y >> 1) << 4) + (x >> 1)];
        itemIconCache = Image.createRGBImage(dst, 32, 32, true);
        return itemIconCache;
    }

    // Square icon slot frame.
    private static void drawSlotBox(Graphics g, int x, int y, int s, int borderColor) {
        g.setColor(0x0A0E22);
        g.fillRect(x, y, s, s);
        g.setColor(borderColor);
        g.drawRect(x - 1, y - 1, s + 1, s + 1);
    }

    static void drawScreen(Graphics g) {
        int sw = GameCanvas.screenWidth, sh = GameCanvas.screenHeight;
        boolean land = GameCanvas.landscape;
        // backdrop
        GameCanvas.fillGradient(g, 0, 0, sw, sh, 0x2C3A6E, 0x141A3C);
        g.setColor(0x3A4A86);
        for (int i = 0; i < 5; i++) g.drawLine(sw * 2 / 3 + i * 22, 0, sw - 30 + i * 34, sh);

        // --- header ---
        int hdrH = GameCanvas.mediumLineHeight + 6;
        g.setColor(0x10162E);
        g.fillRect(0, 0, sw, hdrH);
        // Back arrow at the far left, then the title immediately after it.
        g.setColor(0xF0C060);
        g.fillTriangle(5, hdrH / 2, 12, hdrH / 2 - 5, 12, hdrH / 2 + 5);
        g.fillRect(11, hdrH / 2 - 1, 8, 3);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, "Trang bị", 24, 3, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        // The width is measured on the localized string, because that is what drawShadowText
        // renders.
        titleEndX = 24 + GameCanvas.mediumFont.stringWidth(GameCanvas.localize("Trang bị"));
        // Gold counter with its icon.
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawIcon16(g, 0, sw - 58, (hdrH - 16) / 2);
        GameCanvas.drawShadowText(g, GameCanvas.formatCompact(GameProgress.gold), sw - 40, (hdrH - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.LEFT, 0xFFE080);
        int bodyY = hdrH + 2;

        // --- top strip: selected hero summary ---
        int stripH = land ? 34 : 54;
        g.setColor(0x1C2652);
        g.fillRect(0, bodyY, sw, stripH);
        g.setColor(0x4A5AA0);
        g.drawLine(0, bodyY + stripH, sw, bodyY + stripH);
        int avatarSize = 28;
        avatarX = 3;
        avatarY = bodyY + 3;
        avatarW = avatarSize;
        avatarH = avatarSize;
        GameCanvas.drawIconScaled(g, heroIndex, avatarX, avatarY, avatarSize);
        g.setColor(0xE0C070);
        g.drawArc(avatarX - 1, avatarY - 1, avatarSize + 1, avatarSize + 1, 0, 360);
        g.drawArc(avatarX - 2, avatarY - 2, avatarSize + 3, avatarSize + 3, 0, 360);
        int nameX = avatarX + avatarSize + 5;
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameData.heroNames[heroIndex], land ? 60 : 90), nameX, bodyY + 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, GameData.roleNames[GameData.heroRoles[heroIndex]] + " [1][3]", nameX, bodyY + 2 + GameCanvas.mediumLineHeight, Graphics.TOP | Graphics.LEFT, 0xA0B0E0);
        // Loadout slots: in the wide layout they sit inline to the right of the hero name.
        int[] loadout = loadoutItems();
        int slotsX = land ? nameX + 64 : 4, slotsY = land ? bodyY + 7 : bodyY + 33, slotSize = 18;
        for (int i = 0; i < 6; i++) {
            int bx = slotsX + i * (slotSize + 3);
            drawSlotBox(g, bx, slotsY, slotSize, i < loadout.length ? 0xB08848 : 0x3A4470);
            if (i < loadout.length) GameCanvas.drawItemIcon(g, loadout[i], bx + 1, slotsY + 1);
        }
        // Mode button: shows the current mode; tapping it or [7] cycles it.
        modeBtnW = land ? sw - (slotsX + 6 * (slotSize + 3)) - 6 : sw - (slotsX + 6 * (slotSize + 3)) - 4;
        modeBtnH = land ? 26 : 20; modeBtnX = sw - modeBtnW - 4;
        modeBtnY = land ? bodyY + 4 : slotsY - 1;
        GameCanvas.fillGradient(g, modeBtnX, modeBtnY, modeBtnW, modeBtnH, 0xD0A060, 0x8A6020);
        g.setColor(0xFFE0A0);
        g.drawRect(modeBtnX, modeBtnY, modeBtnW - 1, modeBtnH - 1);
        // Long mode names are clipped to the button, and the clip is reset right after the text.
        g.setClip(modeBtnX + 2, modeBtnY, modeBtnW - 4, modeBtnH); // never overflow the frame
        if (land) {
            GameCanvas.drawShadowText(g, "Đề xuất [7]", modeBtnX + modeBtnW / 2, modeBtnY + 1, Graphics.TOP | Graphics.HCENTER, 0x2A1800);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(modeName(), modeBtnW - 4), modeBtnX + modeBtnW / 2, modeBtnY + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        } else {
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(modeName() + " [7]", modeBtnW - 4), modeBtnX + modeBtnW / 2, modeBtnY + (modeBtnH - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        }
        g.setClip(0, 0, sw, sh);
        if (!land) GameCanvas.drawShadowText(g, (modeOf() + 1) + "/4", sw - 4, bodyY + 2, Graphics.TOP | Graphics.RIGHT, 0xA0B0E0);

        // --- left rail: category buttons ---
        int railTop = bodyY + stripH + 2;
        railW = land ? 54 : 44;
        // Each category button is capped in height so all 6 fit between the strip and the screen
        // bottom.
        catButtonH = Math.min(land ? 30 : 34, (sh - railTop - 2) / 6);
        catListY = railTop;
        for (int i = 0; i < 6; i++) {
            int cy = catListY + i * catButtonH;
            boolean sel = (i == catIndex);
            if (sel) {
                g.setColor(0x3A4A96);
                g.fillRect(0, cy, railW, catButtonH);
                g.setColor(0xF0C060);
                g.fillRect(0 + railW - 2, cy, 2, catButtonH);
            }
            g.setClip(0, cy, railW - 2, catButtonH);
            GameCanvas.drawShadowText(g, GameData.equipmentCategories[i], 0 + (railW - 2) / 2, cy + (catButtonH - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.HCENTER, sel ? 0xFFFFFF : 0x9AA4D0);
            g.setClip(0, 0, sw, sh);
            if (focusColumn == 0 && sel) GameCanvas.drawSelectionGlow(g, 0, cy, railW - 2, catButtonH);
        }

        // --- item detail panel (right side in landscape, bottom otherwise) and the item list ---
        int dpW, dpX, dpY, dpH;
        if (land) { dpW = 88; dpX = sw - dpW - 2; dpY = bodyY + stripH + 2; dpH = sh - dpY - 2; }
        else { dpW = sw - railW - 4; dpX = railW + 2; dpH = 74; dpY = sh - dpH - 2; }
        listX = railW + 4;
        listY = railTop;
        // In landscape the list stops 4px left of the detail panel; otherwise it spans to the
        // right edge.
        listW = (land ? dpX - 4 : sw - 2) - listX;

        // Two-column item list with a price + tag sub-line per item; items already in the
        // loadout get a gold frame.
        itemCols = 2;
        itemColW = listW / itemCols;
        itemRowH = 28;
        // The list runs down to the screen bottom in landscape and down to the detail panel
        // otherwise. At least one row is always kept, so the loop and the hit tests never use zero
        // rows.
        itemGridRows = Math.max(1, ((land ? sh - 2 : dpY - 2) - listY) / itemRowH);
        // selRow is the grid row of the highlighted item. The rows round up, so 5 items in 2 columns
        // make 3 rows.
        int selRow = itemCursor / itemCols, totalRows = (catCount + itemCols - 1) / itemCols;
        // The scroll moves only far enough to keep the highlighted row visible, then is clamped so
        // the last page is never partly empty. For example, 7 rows with 4 visible allows at most
        // scroll 3.
        if (selRow < listScroll) listScroll = selRow;
        if (selRow >= listScroll + itemGridRows) listScroll = selRow - itemGridRows + 1;
        if (listScroll > Math.max(0, totalRows - itemGridRows)) listScroll = Math.max(0, totalRows - itemGridRows);
        // This range must stay the same as the one in handlePointer, so that taps land on the
        // cells that were drawn.
        for (int i = listScroll * itemCols; i < catCount && i < (listScroll + itemGridRows) * itemCols; i++) {
            int cellX = listX + (i % itemCols) * itemColW, cellY = listY + (i / itemCols - listScroll) * itemRowH, itemId = catItems[i];
            boolean sel = (i == itemCursor);
            if (sel) { g.setColor(0x34428A); g.fillRect(cellX, cellY, itemColW - 2, itemRowH - 2); }
            boolean inLoadout = false;
            for (int k = 0; k < loadout.length; k++) if (loadout[k] == itemId) inLoadout = true;
            drawSlotBox(g, cellX + 2, cellY + 3, 20, inLoadout ? 0xFFD040 : 0x6A72A8);
            GameCanvas.drawItemIcon(g, itemId, cellX + 4, cellY + 5);
            // Two text lines: name over price + tag.
            g.setClip(cellX + 25, cellY, itemColW - 28, itemRowH);
            GameCanvas.drawShadowText(g, GameData.equipmentNames[itemId], cellX + 26, cellY + 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
            String price = GameCanvas.formatThousands(GameData.itemStats[itemId][1]);
            GameCanvas.drawShadowText(g, price, cellX + 26, cellY + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0xFFE080);
            GameCanvas.drawShadowText(g, tagOf(itemId), cellX + 30 + GameCanvas.smallFont.stringWidth(price), cellY + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0x9AA4D0);
            g.setClip(0, 0, sw, sh);
            if (sel && focusColumn == 1) GameCanvas.drawSelectionGlow(g, cellX, cellY, itemColW - 2, itemRowH - 2);
        }
        if (listScroll > 0) { // scroll cues
            g.setColor(0xF0C060);
            g.fillTriangle(listX + listW / 2 - 5, listY + 3, listX + listW / 2 + 5, listY + 3, listX + listW / 2, listY - 2);
        }
        if (listScroll + itemGridRows < totalRows) {
            int arrowY = listY + itemGridRows * itemRowH - 1;
            g.setColor(0xF0C060);
            g.fillTriangle(listX + listW / 2 - 5, arrowY, listX + listW / 2 + 5, arrowY, listX + listW / 2, arrowY + 5);
        }

        // --- selected-item detail panel: 32px icon + stats + description ---
        g.setColor(0x10162E);
        g.fillRect(dpX, dpY, dpW, dpH);
        g.setColor(0x4A5AA0);
        g.drawRect(dpX, dpY, dpW - 1, dpH - 1);
        if (catCount > 0) {
            // Math.min guards against an itemCursor that was not yet clamped to this category.
            int itemId = catItems[Math.min(itemCursor, catCount - 1)];
            // Large icon: the 16px item tile upscaled to 32x32.
            Image icon = loadItemIcon(itemId);
            int tx = dpX + 4, ty = dpY + 4;
            if (icon != null) {
                g.setColor(0xB08848);
                g.drawRect(tx - 1, ty - 1, 33, 33);
                g.drawImage(icon, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(dpX + 2, dpY, dpW - 4, dpH);
            if (land) { // stacked text under the 32px icon (icon column is 32+4 wide)
                GameCanvas.drawShadowText(g, GameData.equipmentNames[itemId], dpX + 4, ty + 35, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
                GameCanvas.drawIcon16(g, 0, dpX + 38, ty + 2);
                GameCanvas.drawShadowText(g, GameCanvas.formatThousands(GameData.itemStats[itemId][1]), dpX + 38 + 18, ty + 2 + 2, Graphics.TOP | Graphics.LEFT, 0xFFE080);
                GameCanvas.drawShadowText(g, GameData.equipmentCategories[GameData.itemStats[itemId][13]], dpX + 38, ty + 2 + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0x9AA4D0);
                ty += 35 + GameCanvas.smallLineHeight + 2;
            } else { // name + price beside the icon
                GameCanvas.drawShadowText(g, GameData.equipmentNames[itemId], tx + 38, ty, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
                GameCanvas.drawIcon16(g, 0, tx + 38, ty + GameCanvas.smallLineHeight);
                GameCanvas.drawShadowText(g, GameCanvas.formatThousands(GameData.itemStats[itemId][1]) + "  " + GameData.equipmentCategories[GameData.itemStats[itemId][13]], tx + 38 + 18, ty + GameCanvas.smallLineHeight + 2, Graphics.TOP | Graphics.LEFT, 0xFFE080);
                ty += 34;
            }
            // Field 17 indexes the item's passive effect.
            String desc = Dialog.describeStats(itemId).replace(',', '\n');
            int passiveIdx = GameData.itemStats[itemId][17];
            // Only passive indices 1..24 have text; 0 means no passive.
            if (passiveIdx > 0 && passiveIdx < 25) {
                desc += "\nNội tại: " + GameData.passiveNames[passiveIdx];
            }
            String[] descLines = GameCanvas.wrapText(GameCanvas.localize(desc), dpW - 8);
            // This many lines fit above the footer hint, which takes one line plus 2px at the
            // panel bottom.
            int maxLines = (dpY + dpH - ty - GameCanvas.smallLineHeight - 2) / GameCanvas.smallLineHeight;
            for (int i = 0; i < descLines.length && i < maxLines; i++) {
                GameCanvas.drawShadowText(g, descLines[i].trim(), dpX + 4, ty + i * GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT,
                    i < descLines.length && descLines[i].startsWith("Nội") ? 0xFFD080 : 0x9AD0A0);
            }
            // "5" adds the selected item to the loadout.
            GameCanvas.drawShadowText(g, land ? "5: Tự xếp" : "5: thêm vào Tự xếp", dpX + dpW / 2, dpY + dpH - GameCanvas.smallLineHeight - 1, Graphics.TOP | Graphics.HCENTER, 0x80C0FF);
            g.setClip(0, 0, sw, sh);
        }
    }

    // action: 1-4 = up/down/left/right, 5/6 = select, 7 = back.
    // digit: number key (1/3 = previous/next hero, 7 = mode, 0 = remove last pick, 9 = clear picks).
    static void handleKey(int action, int digit) {
        if (action == 7) { SoundManager.playSound(0); Dialog.goBack(); return; }
        // Hero indices wrap over 50 heroes. Adding 49 steps back by one without producing a
        // negative modulo.
        if (digit == 3) { heroIndex = (heroIndex + 1) % 50; SoundManager.playSound(0); return; }
        if (digit == 1) { heroIndex = (heroIndex + 49) % 50; SoundManager.playSound(0); return; }
        if (digit == 7) { cycleMode(); return; }
        if (digit == 0) { // remove the most recently added item
            // This scans from the end, so the last filled slot of the prefix is freed first, and
            // the list is restored in the reverse order it was built.
            for (int i = 5; i >= 0; i--) {
                if (GameProgress.customBuild[i] >= 0) {
                    GameProgress.customBuild[i] = -1;
                    GameProgress.saveGame();
                    GameCanvas.showToast("Đã bỏ 1 món");
                    return;
                }
            }
            GameCanvas.showToast("Danh sách Tự xếp đang trống");
            return;
        }
        if (digit == 9) { // clear the whole loadout
            for (int i = 0; i < 6; i++) GameProgress.customBuild[i] = -1;
            // A hero left in mode 3 with no picks would show an empty loadout, so clearing the
            // list drops it back to the first preset row.
            if (GameProgress.buildChoices[heroIndex] == 3) GameProgress.buildChoices[heroIndex] = 0;
            GameProgress.saveGame();
            GameCanvas.showToast("Đã xóa danh sách Tự xếp");
            return;
        }
        if (focusColumn == 0) {
            if (action == 1) { catIndex = (catIndex + 5) % 6; itemCursor = 0; listScroll = 0; rebuildCat(); }
            else if (action == 2) { catIndex = (catIndex + 1) % 6; itemCursor = 0; listScroll = 0; rebuildCat(); }
            else if (action == 4 || action == 5 || action == 6) focusColumn = 1;
            else return;
        } else {
            if (action == 3) {
                // Left from the first column moves focus to the category rail instead of wrapping
                // to the row above.
                if (itemCursor % itemCols == 0) focusColumn = 0; else itemCursor--;
            } else if (action == 4) {
                if (itemCursor + 1 < catCount && (itemCursor + 1) % itemCols != 0) itemCursor++;
            } else if (action == 1) { if (itemCursor >= itemCols) itemCursor -= itemCols; }
            else if (action == 2) { if (itemCursor + itemCols < catCount) itemCursor += itemCols; else if (itemCursor / itemCols < (catCount - 1) / itemCols) itemCursor = catCount - 1; }
            else if (action == 5 || action == 6) { addItemToSlots(catItems[itemCursor]); return; }
            else return;
        }
        SoundManager.playSound(0);
    }

    // Mode button: cycles the hero's mode and reports it.
    private static void cycleMode() {
        // The mode cycles 0→1→2→3→0, where 3 is Tự xếp; it is stored as a byte.
        GameProgress.buildChoices[heroIndex] = (byte) ((GameProgress.buildChoices[heroIndex] + 1) % 4);
        GameProgress.saveGame();
        SoundManager.playSound(0);
        GameCanvas.showToast(GameData.heroNames[heroIndex] + ": " + modeName()
            + (GameProgress.buildChoices[heroIndex] == 3 && GameProgress.customBuild[0] < 0 ? " (trống: chọn món rồi nhấn 5)" : ""));
    }

    // Adds item id to the first free Tự xếp slot (== the select action on the item list).
    private static void addItemToSlots(int itemId) {
        // Picking an item always moves the hero to mode 3, even when all six slots are full and
        // nothing gets added.
        if (GameProgress.buildChoices[heroIndex] != 3) GameProgress.buildChoices[heroIndex] = 3; // auto-switch to Tự xếp
        for (int i = 0; i < 6; i++) {
            if (GameProgress.customBuild[i] < 0) {
                // Slots are stored as bytes, so item ids must fit in a byte. The ids come from
                // rows 0..97, which always fit.
                GameProgress.customBuild[i] = (byte) itemId;
                GameProgress.saveGame();
                SoundManager.playSound(0);
                GameCanvas.showToast("Tự xếp: thêm " + GameData.equipmentNames[itemId]);
                return;
            }
        }
        GameCanvas.showToast("Tự xếp đã đủ 6 món (0: bỏ món cuối)");
    }

    static void handlePointer(int px, int py) {
        // The back hit zone is the header band left of the title's measured end plus 6px of slack.
        // titleEndX is only set after the first drawScreen.
        if (py < GameCanvas.mediumLineHeight + 6 && px < titleEndX + 6) { Dialog.goBack(); return; }
        if (GameCanvas.isInside(px, py, modeBtnX, modeBtnY, modeBtnW, modeBtnH)) { cycleMode(); return; }
        // Tapping the portrait reuses the key path for the next hero (digit 3).
        if (GameCanvas.isInside(px, py, avatarX, avatarY, avatarW, avatarH)) { handleKey(0, 3); return; } // next hero
        for (int i = 0; i < 6; i++) {
            if (GameCanvas.isInside(px, py, 0, catListY + i * catButtonH, railW, catButtonH)) {
                // Changing the category resets the highlight and scroll and rebuilds the list.
                // Tapping the current category only moves the focus.
                if (catIndex != i) { catIndex = i; itemCursor = 0; listScroll = 0; rebuildCat(); }
                focusColumn = 0; SoundManager.playSound(0); return;
            }
        }
        for (int i = listScroll * itemCols; i < catCount && i < (listScroll + itemGridRows) * itemCols; i++) {
            if (GameCanvas.isInside(px, py, listX + (i % itemCols) * itemColW, listY + (i / itemCols - listScroll) * itemRowH, itemColW, itemRowH)) {
                // Two-step tap: select the item first, a second tap adds it to the loadout.
                focusColumn = 1;
                // A second tap on the already highlighted cell adds that item; the first tap only
                // highlights it.
                if (itemCursor == i) { addItemToSlots(catItems[i]); return; }
                itemCursor = i; SoundManager.playSound(0); return;
            }
        }
    }
}
