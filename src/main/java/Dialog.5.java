import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Dialog implements CommandListener {
	
    static int selectedIndex;
    private static int scrollOffset;
    private static boolean showEnergyBars;
    private static int state;
    private static int[] panelBounds = new int[]{
        90,
        204,
        229,
        211
    };
    static boolean enabled;
    private static long animTimer;
    static Image[] animSheet;
    private static String[] rankNames;
    private static int currentRole;
    private static int modeCursor;
    private static int modeScroll;
    private static int[] filteredModes;
    private static int filteredCount;
    private static int modeListX, modeListY, modeCardW, modeCardH;
    private static int[] filterTabX, filterTabY;
    private static int filterTabW, filterTabH;
    private static int startBtnX, startBtnY, startBtnW, startBtnH;
    private static int shopScroll;
    private static int gridCols, gridCellSize, gridX, gridY, gridVisibleRows;
    private static int focusPanel;

    private static void drawModeSelect(Graphics g) {
		int sw = Ui.screenWidth, sh = Ui.screenHeight;
		boolean landscape = Ui.landscape;
		Ui.fillGradient(g, 0, 0, sw, sh, 2763866, 1054260);
		// Header accent lines
		g.setColor(3422314);
		for (int i = 0; i < 6; i++) g.drawLine(sw*3/5 + i*18, 0, sw-40 + i*30, sh);

		int hh = Ui.mediumLineHeight + 8;
		g.setColor(15777888);
		g.fillTriangle(6, hh/2, 13, hh/2-5, 13, hh/2+5);
		g.fillRect(12, hh/2-1, 8, 3);
		String title = "Ch\u1ecdn";
		Ui.setFont(Ui.mediumFont);
		Ui.drawColoredText(g, title, 26, 4, 20, 16777215);
		Ui.setFont(Ui.smallFont);
		Ui.drawColoredText(g, new StringBuffer().append("AI: ").append(rankNames[Profile.aiLevel]).append(" [1][3]").toString(), sw-4, (hh-Ui.smallLineHeight)/2, 24, 12634367);
		// Assumes modeCursor points at a valid entry of filteredModes. The description below is
		// taken from this mode.
		int idx = filteredModes[modeCursor];
		// ── Filter tabs (PVP / giải trí) ──
		String[] tabNames = {"PVP", "Ch\u1ebf \u0111\u1ed9 gi\u1ea3i tr\u00ed"};
		int[] tabIcons = {2, 21};
		// Landscape: tabs xếp dọc bên trái; portrait: 2 tabs ngang
		int listLeft;        // x bắt đầu panel modelist
		int listRight;       // chiều rộng list
		int tabsRightX;      // x bắt đầu vùng mô tả bên phải (landscape) hoặc -1
		if (landscape) {
			filterTabW  = 58;
			filterTabH  = 50;
			for (int ti = 0; ti < 2; ti++) {
				filterTabX[ti] = 2;
				filterTabY[ti] = hh + 10 + ti * (filterTabH + 8);
				boolean isA = (ti == currentRole);
				if (isA) {
					g.setColor(3817080);
					g.fillRect(filterTabX[ti], filterTabY[ti], filterTabW, filterTabH);
					g.setColor(15777888);
					g.fillRect(filterTabX[ti], filterTabY[ti], 2, filterTabH);
				}
				drawTabIcon(g, tabIcons[ti], filterTabX[ti] + (filterTabW - 20) / 2, filterTabY[ti] + 3);
				// Clips to the tab so a long wrapped label cannot spill into the list. The clip is
				// reset right after.
				g.setClip(filterTabX[ti], filterTabY[ti], filterTabW, filterTabH);
				String[] nameLines = Ui.wrapText(Ui.localize(tabNames[ti]), filterTabW - 4);
				for (int k = 0; k < nameLines.length && k < 2; k++) {
					g.setColor(isA ? 16769168 : 10528976);
					Ui.drawText(g, nameLines[k], filterTabX[ti] + filterTabW / 2, filterTabY[ti] + 24 + k * Ui.smallLineHeight, 17);
				}
				g.setClip(0, 0, sw, sh);
				if (focusPanel == 0 && isA) Ui.drawFocus(g, filterTabX[ti], filterTabY[ti], filterTabW, filterTabH);
			}

			listLeft   = 64;
			listRight  = sw * 52 / 100 - 4;
			// The description column starts 6 px right of the list, e.g. sw 320: listRight =
			// 320*52/100 - 4 = 162, so tabsRightX = 64 + 162 + 6 = 232.
			tabsRightX = listLeft + listRight + 6;
		} else {
			// The two tabs split the width. Each is drawn 2 px narrower to leave a gap between
			// them.
			filterTabW  = (sw - 8) / 2;
			filterTabH  = Ui.smallLineHeight + 10;
			for (int ti = 0; ti < 2; ti++) {
				filterTabX[ti] = 4 + ti * filterTabW;
				filterTabY[ti] = hh + 2;
				boolean isA = (ti == currentRole);
				g.setColor(isA ? 3817080 : 1843272);
				g.fillRect(filterTabX[ti], filterTabY[ti], filterTabW - 2, filterTabH);
				if (isA) { g.setColor(15777888); g.fillRect(filterTabX[ti], filterTabY[ti] + filterTabH - 2, filterTabW - 2, 2); }
				Ui.drawColoredText(g, Ui.truncateText(tabNames[ti], filterTabW - 6), filterTabX[ti] + filterTabW/2, filterTabY[ti] + 5, 17, isA ? 16769168 : 10528976);
				if (focusPanel == 0 && isA) Ui.drawFocus(g, filterTabX[ti], filterTabY[ti], filterTabW - 2, filterTabH);
			}

			listLeft   = 6;          // list chiếm toàn bộ bên dưới
			listRight  = sw - 12;
			tabsRightX = -1;
		}

		modeListX = listLeft;
		// Landscape tabs sit in the left column, so the list starts just under the header. In
		// portrait it starts below the tab row.
		modeListY = landscape ? hh + 8 : hh + filterTabH + 8;
		modeCardW = listRight;

		modeCardH = Ui.smallLineHeight * 2 + 10;
		// In portrait, space under the list is kept for three description lines and the start
		// button row.
		int listEndY = landscape ? sh - 6 : sh - (Ui.smallLineHeight * 3 + Ui.mediumLineHeight + 26);
		// At least one card is always laid out, even when the area below the header is shorter
		// than a card.
		int visibleCount = Math.max(1, (listEndY - modeListY) / (modeCardH + 4));
		// The scroll window follows the cursor: it moves up to the cursor, or down so the cursor
		// is the last visible card.
		if (modeCursor < modeScroll) modeScroll = modeCursor;
		if (modeCursor >= modeScroll + visibleCount) modeScroll = modeCursor - visibleCount + 1;
		// Vẽ item + focus
		for (int i2 = modeScroll; i2 < filteredCount && i2 < modeScroll + visibleCount; i2++) {
			int gi = filteredModes[i2];
			int iy = modeListY + (i2 - modeScroll) * (modeCardH + 4);
			boolean sel = (i2 == modeCursor);
			// The card whose mode index equals Profile.lang gets the highlighted border and the
			// dot, independent of the cursor.
			boolean cur = (gi == Profile.lang);

			Ui.fillGradient(g, modeListX, iy, modeCardW, modeCardH, sel ? 5923504 : 3949186, sel ? 4212364 : 2895976);
			g.setColor(cur ? 15777888 : 6976192);
			g.drawRect(modeListX, iy, modeCardW - 1, modeCardH - 1);

			Ui.setFont(Ui.mediumFont);
			Ui.drawColoredText(g, Ui.truncateText(GameData.gameModes[gi], modeCardW - 12), modeListX + 8, iy + 3, 20, 16777215);
			Ui.setFont(Ui.smallFont);
			Ui.drawColoredText(g, GameData.gameModeDurations[gi], modeListX + 8, iy + 3 + Ui.mediumLineHeight, 20, 10528976);

			if (cur) {
				g.setColor(15777888);
				g.fillArc(modeListX + modeCardW - 12, iy + modeCardH/2 - 3, 6, 6, 0, 360);
			}
			if (sel && focusPanel == 1) {
				Ui.drawFocus(g, modeListX, iy, modeCardW, modeCardH);
			}
		}
		// Scroll arrows list
		if (modeScroll > 0) {
			g.setColor(15777888);
			g.fillTriangle(modeListX + modeCardW/2 - 5, modeListY - 1, modeListX + modeCardW/2 + 5, modeListY - 1, modeListX + modeCardW/2, modeListY - 6);
		}
		if (modeScroll + visibleCount < filteredCount) {
			int ay = modeListY + visibleCount * (modeCardH + 4) - 2;
			g.setColor(15777888);
			g.fillTriangle(modeListX + modeCardW/2 - 5, ay, modeListX + modeCardW/2 + 5, ay, modeListX + modeCardW/2, ay + 5);
		}
		int descX, descY, descW;
		if (landscape) {
			ensureAnimSheet();
			// The sheet may still be missing after ensureAnimSheet(), so the image is only drawn
			// when frame 0 exists.
			if (animSheet != null && animSheet[0] != null) {
				// Cycles frames 0 to 3, one every 220 ms of Ui.clock. The sheet needs at least
				// four frames.
				g.drawImage(animSheet[(int) (Ui.clock / 220L % 4L)], tabsRightX + (sw - tabsRightX) / 2, sh - Ui.mediumLineHeight - 70, 33);
			}
			descX = tabsRightX;
			descY = hh + 8;
			descW = sw - tabsRightX - 4;
		} else {
			// Portrait: mo ta nam duoi danh sach
			descX = 6;
			descY = listEndY + 4;
			descW = sw - 12;
		}
		// Draw description text with color
		String[] descLines = Ui.wrapText(Ui.localize(GameData.gameModeDescriptions[idx]), descW);
		setTextStyle(g, 0);
		// At most three lines are drawn, matching the room kept under the list in portrait.
		for (int dl = 0; dl < descLines.length && dl < 3; dl++) {
			Ui.drawColoredText(g, descLines[dl], descX, descY + dl * Ui.smallLineHeight, 20, 14738687);
		}
		{
			// In landscape the button is capped at 100 px and must fit inside the right-hand
			// column.
			int btnW = landscape ? Math.min(100, sw - tabsRightX - 8) : 110;
			startBtnW = btnW; startBtnH = Ui.mediumLineHeight + 10;
			startBtnX = sw - startBtnW - 6; startBtnY = sh - startBtnH - 6;
			g.setColor(2764368); g.fillRect(startBtnX, startBtnY, startBtnW, startBtnH);
			g.setColor(15777888); g.drawRect(startBtnX, startBtnY, startBtnW - 1, startBtnH - 1);
			Ui.setFont(Ui.mediumFont);
			Ui.drawColoredText(g, "B\u1eaft \u0111\u1ea7u", startBtnX + startBtnW / 2, startBtnY + 5, 17, 16777215);
			Ui.setFont(Ui.smallFont);
			if (!landscape) {
				Ui.drawColoredText(g, GameData.gameModes[Profile.lang], 6, startBtnY + 6, 20, 15777888);
			}
		}
	}
    private static void drawHeroShop(Graphics g) {
		int top = drawHeader(g, showEnergyBars ? "SHOP T\u01af\u1edaNG" : "T\u01af\u1edaNG C\u1ee6A T\u00d4I");
		gridCols = Ui.landscape ? 5 : 5;
		gridCellSize = Ui.landscape ? 34 : 38;
		gridX = Ui.landscape ? 4 : (Ui.screenWidth - gridCols * gridCellSize) / 2;
		gridY = top + 2;
		gridVisibleRows = Ui.landscape ? Math.max(2, (Ui.screenHeight - gridY - Ui.smallLineHeight - 6) / gridCellSize) : 4;
		// Scroll grid to keep cursor visible
		int totalRows = (50 + gridCols - 1) / gridCols;
		int cursorRow = selectedIndex / gridCols;
		// These two checks keep the cursor row inside the visible window, e.g. cursorRow 7 with 4
		// visible rows and scroll 0 gives scroll 4.
		if (cursorRow < shopScroll) shopScroll = cursorRow;
		if (cursorRow >= shopScroll + gridVisibleRows) shopScroll = cursorRow - gridVisibleRows + 1;
		// Clamps the scroll so the last page stays full. Math.max keeps it at 0 when all rows fit
		// on screen.
		if (shopScroll > totalRows - gridVisibleRows) shopScroll = Math.max(0, totalRows - gridVisibleRows);
		// Draw grid
		for (int i = shopScroll * gridCols; i < 50 && i < (shopScroll + gridVisibleRows) * gridCols; i++) {
			int cx = gridX + (i % gridCols) * gridCellSize;
			int cy = gridY + (i / gridCols - shopScroll) * gridCellSize;
			Ui.drawHeroPortrait(g, i, cx + 1, cy + 1);
			g.setColor(4872832);
			g.drawRect(cx, cy, 33, 33);
			if (!Profile.isOwned(i)) {
				g.setColor(0);
				// Darkens every other scanline of a hero that is not owned before the lock icon is
				// drawn on top.
				for (int k = 0; k < 32; k += 2) g.drawLine(cx + 1, cy + 1 + k, cx + 32, cy + 1 + k);
				Ui.drawIcon(g, 13, cx + 9, cy + 9);
			}
			// The Profile.stage marker appears only in the own-heroes view, not in the shop.
			if (!showEnergyBars && i == Profile.stage) Ui.drawIcon(g, 23, cx + 18, cy);
			Ui.setFont(Ui.smallFont);
			if (Profile.heroLevel(i) > 0)
				LevelBadge.draw(g, i, Profile.heroLevel(i), cx + 1, cy + 33 - Ui.smallLineHeight);
			if (i == selectedIndex) Ui.drawFocus(g, cx, cy, 34, 34);
		}
		Ui.setFont(Ui.smallFont);
		if (shopScroll > 0) Ui.drawColoredText(g, "\u25b2", gridX + gridCols * gridCellSize - 6, gridY - 2, 17, 16769152);
		if ((shopScroll + gridVisibleRows) * gridCols < 50) Ui.drawColoredText(g, "\u25bc", gridX + gridCols * gridCellSize - 6, gridY + gridVisibleRows * gridCellSize - Ui.smallLineHeight + 2, 17, 16769152);
		int dy, dh, dw, dx;
		if (Ui.landscape) {
			dx = gridX + gridCols * gridCellSize + 4;
			dy = top + 2;
			dw = Ui.screenWidth - dx - 3;
			dh = Ui.screenHeight - dy - Ui.smallLineHeight - 6;
		} else {
			dx = 4;
			dy = gridY + gridVisibleRows * gridCellSize + 4;
			dw = Ui.screenWidth - 8;
			dh = Ui.screenHeight - dy - Ui.smallLineHeight - 6;
		}
		Ui.fillPanel(g, dx, dy, dw, dh, 1054768);
		int idx = selectedIndex;
		int innerH = dh - 6;
		int innerW = dw - 10;
		int innerY = dy + 4;
		int innerX = dx + 5;
		// Clips the detail text to the panel interior. The clip is reset before the soft keys are
		// drawn.
		g.setClip(innerX, innerY, innerW, innerH);
		int y = innerY;
		Ui.setFont(Ui.mediumFont);
		Ui.drawColoredText(g, GameData.heroNames[idx], innerX, y, 20, 16777215);
		// The badge is placed after the name plus a 4 px gap. The width is measured on the
		// localized text.
		int nmW = Ui.mediumFont.stringWidth(Ui.localize(GameData.heroNames[idx])) + 4;
		Ui.setFont(Ui.smallFont);
		LevelBadge.draw(g, idx, Profile.heroLevel(idx), innerX + nmW, y + 1);
		y += Ui.mediumLineHeight;
		// The price comes from rankThresholds via heroRoleIndices. confirmPurchase uses the same
		// lookup, so the shown and charged prices match.
		String priceStr = Profile.isOwned(idx) ? "\u0110\u00c3 S\u1ede H\u1eeeU" : (GameData.isFree(idx) ? "MI\u1ec4N PH\u00cd" : new StringBuffer().append(Ui.formatThousands(GameData.rankThresholds[GameData.heroRoleIndices[idx]])).append(" v\u00e0ng").toString());
		Ui.drawColoredText(g, new StringBuffer().append(GameData.roleNames[GameData.heroStyleIndices[idx]]).append(" \u2022 ").append(priceStr).toString(), innerX, y, 20, Profile.isOwned(idx) ? 8454016 : 16769152);
		y += Ui.smallLineHeight + 1;
		for (int s = 0; s < 3; s++) {
			// heroStats holds three rows per hero, at hero*3 + s. st[1] is shown in seconds by
			// integer division, e.g. 2500 becomes 2s.
			int[] st = GameData.heroStats[idx * 3 + s];
			Ui.drawSkillIcon(g, GameData.itemSlots[st[0]], innerX, y);
			String key = (s == 0 ? "[1]" : (s == 1 ? "[3]" : "[7]"));
			Ui.drawColoredText(g, new StringBuffer().append(key).append(" ").append(skillName(idx * 3 + s)).append("  ").append(st[1] / 1000).append("s").toString(), innerX + 17, y + (14 - Ui.smallLineHeight) / 2 + 1, 20, s == 2 ? 16760928 : 14737648);
			y += 15;
		}
		if (HeroInfo.passiveNames[idx] != null) {
			Ui.drawColoredText(g, new StringBuffer("N\u1ed9i t\u1ea1i: ").append(HeroInfo.passiveNames[idx]).toString(), innerX, y, 20, 10539263);
			y += Ui.smallLineHeight;
		}
		Ui.drawColoredText(g, new StringBuffer("Y\u1ebfu: ").append(weaknesses(idx)).toString(), innerX, y, 20, 16748688);
		g.setClip(0, 0, Ui.screenWidth, Ui.screenHeight);

		// In the shop an owned hero has no left soft key. In the own-heroes view it offers setting
		// the main hero.
		String souLeft  = showEnergyBars ? (Profile.isOwned(selectedIndex) ? null : "Mua") : (Profile.isOwned(selectedIndex) ? "\u0110\u1eb7t t\u01b0\u1edbng ch\u00ednh" : "Mua");
		drawSoftKeys(g, souLeft, "Quay l\u1ea1i");
	}
    /**
     * Only an unowned hero in shop mode leads to a purchase prompt. Every other case resets the
     * detail state and plays sound 0.
     */
    private static void confirmPurchase() {
		if (showEnergyBars && !Profile.isOwned(selectedIndex)) {
			int cost = GameData.rankThresholds[GameData.heroRoleIndices[selectedIndex]];
			// Gold exactly equal to the cost is enough to buy.
			if (Profile.gold >= cost) {
				Ui.showConfirm(2, new StringBuffer("Mua ").append(GameData.heroNames[selectedIndex]).append(" v\u1edbi gi\u00e1 ").append(Ui.formatThousands(cost)).append(" v\u00e0ng?").toString());
			} else {
				Ui.showAlert(0, new StringBuffer("Kh\u00f4ng \u0111\u1ee7 v\u00e0ng! C\u1ea7n ").append(Ui.formatThousands(cost)).append(" v\u00e0ng, b\u1ea1n c\u00f3 ").append(Ui.formatThousands(Profile.gold)).append(".").toString());
			}
		} else {
			hasBackHint = true; showingBoss = 0;
			detailLines = null;
			Sfx.play(0);
		}
	}
    /**
     * A custom skill name is used when present. Otherwise the name falls back to itemNames at the
     * same index.
     */
    static String skillName(int skillIdx) {
        return HeroInfo.skillNames[skillIdx] != null ? HeroInfo.skillNames[skillIdx] : GameData.itemNames[skillIdx];
    }
    private static String strengths(int hero) {
		StringBuffer sb = new StringBuffer();
		boolean hasAoe = false, hasMobility = false, hasArea = false, hasHeal = false, hasShield = false, hasDps = false;
		for (int i = 0; i < 3; i++) {
			int id = GameData.heroStats[hero * 3 + i][0];
			int[] sk = GameData.heroStats[hero * 3 + i];
			if (sk[9] > 0 || sk[20] > 0 || sk[8] >= 30) hasAoe = true;
			// This mobility test must stay identical to the one in weaknesses(), or a hero could
			// be listed both with and without mobility.
			if (id == 2 || id == 11 || id == 16 || sk[29] == 1) hasMobility = true;
			if (id == 12 || id == 1 || id == 5 || id == 0) { if (sk[3] > 0 && sk[7] >= 27) hasArea = true; }
			if (id == 7 || sk[58] == 1) hasHeal = true;
			if (id == 6 || id == 17 || sk[32] > 0) hasShield = true;
			if (id == 3 || id == 4) { if (sk[6] >= 85) hasDps = true; }
		}
		int[] b = HeroInfo.heroStats[hero];
		if (hasAoe) sb.append("Kh\u1ed1ng ch\u1ebf, ");
		if (hasMobility) sb.append("C\u01a1 \u0111\u1ed9ng, ");
		if (hasArea) sb.append("S\u00e1t th\u01b0\u01a1ng di\u1ec7n r\u1ed9ng, ");
		if (hasDps) sb.append("C\u1ea5u r\u1ec9a t\u1ea7m xa, ");
		if (hasHeal) sb.append("H\u1ed3i m\u00e1u \u0111\u1ed3ng \u0111\u1ed9i, ");
		if (hasShield) sb.append("Khi\u00ean / gi\u1ea3m s\u00e1t th\u01b0\u01a1ng, ");
		if (b[0] >= 4000) sb.append("Tr\u00e2u b\u00f2, ");
		if (b[2] >= 215) sb.append("C\u00f4ng v\u1eadt l\u00fd cao, ");
		if (b[3] >= 195) sb.append("S\u1ee9c m\u1ea1nh ph\u00e9p cao, ");
		if (sb.length() == 0) sb.append("C\u00e2n b\u1eb1ng, ");
		// Drops the trailing ", " of the last entry. The fallback above ensures the buffer is
		// never empty here.
		sb.setLength(sb.length() - 2);
		return sb.toString();
	}

    private static String weaknesses(int hero) {
		int b[] = HeroInfo.heroStats[hero];
		boolean hasMobility = false;
		for (int i = 0; i < 3; i++) {
			int id = GameData.heroStats[hero * 3 + i][0];
			// Same mobility rule as in strengths(). Keep the two in sync.
			if (id == 2 || id == 11 || id == 16 || GameData.heroStats[hero * 3 + i][29] == 1)
				hasMobility = true;
		}
		StringBuffer sb = new StringBuffer();
		if (b[0] <= 3000) sb.append("M\u00e1u gi\u1ea5y, ");
		if (!hasMobility) sb.append("Thi\u1ebfu k\u1ef9 n\u0103ng di chuy\u1ec3n, ");
		// Uses the same b[8] < 40 threshold that showHeroDetails uses to label a hero melee rather
		// than ranged.
		if (b[8] < 40) sb.append("Ph\u1ea3i \u00e1p s\u00e1t m\u1edbi \u0111\u00e1nh \u0111\u01b0\u1ee3c, ");
		if ((GameData.heroStyleIndices[hero] == 3 || GameData.heroStyleIndices[hero] == 5) && b[2] < 190 && b[3] < 180)
			sb.append("S\u00e1t th\u01b0\u01a1ng th\u1ea5p, ");
		if (sb.length() == 0) sb.append("D\u1ec5 b\u1ecb kh\u1ed1ng ch\u1ebf khi lao v\u00e0o, ");
		// Drops the trailing ", ". The fallback just above ensures there is always one entry to
		// trim.
		sb.setLength(sb.length() - 2);
		return sb.toString();
	}

    static boolean hasBackHint;
    static int showingBoss;
    static String[] detailLines;
	private static int[] detailColors;
	private static int detailHeroIndex;
    private static String[] laneNames;
    private static int[] laneColors;

    /**
     * Builds two parallel lists: detailColors[i] is the color of detailLines[i]. addWrapped must
     * add one color per line it adds.
     */
    private static void showHeroDetails(int hero) {
		Vector lines = new Vector();
		Vector colors = new Vector();
		// Every line is wrapped to the screen width minus a 6 px margin on each side.
		int mw = Ui.screenWidth - 12;
		int b[] = HeroInfo.heroStats[hero];

		// Title
		if (HeroInfo.titles[hero] != null) addWrapped(lines, colors, HeroInfo.titles[hero], mw, 16769152);

		// Role + difficulty
		addWrapped(lines, colors, new StringBuffer("Vai tr\u00f2: ").append(HeroInfo.roles[hero] != null ? HeroInfo.roles[hero] : GameData.roleNames[GameData.heroStyleIndices[hero]]).append(" \u2022 \u0110\u1ed9 kh\u00f3 ").append(HeroInfo.difficulties[hero]).append("/5").toString(), mw, 12634367);

		// Lane + quick stats
		addWrapped(lines, colors, new StringBuffer("\u0110\u01b0\u1eddng ch\u1ee7 \u0111\u1ea1o: ").append(laneNames[GameData.heroCategories[hero]]).toString(), mw, laneColors[GameData.heroCategories[hero]]);
		// The melee or ranged label uses the b[8] < 40 threshold that weaknesses() also checks.
		addWrapped(lines, colors, new StringBuffer("C\u1ea5p 1: M\u00e1u ").append(b[0]).append(" \u2022 N\u0103ng l\u01b0\u1ee3ng ").append(b[1]).append(" \u2022 C\u00f4ng ").append(b[2]).append(" \u2022 Ph\u00e9p ").append(b[3]).append(" \u2022 Gi\u00e1p ").append(b[4]).append(" \u2022 Kh\u00e1ng ph\u00e9p ").append(b[5]).append(" \u2022 ").append(b[8] < 40 ? "C\u1eadn chi\u1ebfn" : "T\u1ea7m xa").toString(), mw, 13684960);

		// Power rating
		addWrapped(lines, colors, new StringBuffer("S\u1ee9c m\u1ea1nh: ").append(strengths(hero)).toString(), mw, 8454016);

		// Weakness
		addWrapped(lines, colors, new StringBuffer("\u0110i\u1ec3m y\u1ebfu: ").append(weaknesses(hero)).toString(), mw, 16748688);

		// Passive
		if (HeroInfo.passiveNames[hero] != null)
			addWrapped(lines, colors, new StringBuffer("N\u1ed9i t\u1ea1i \u2014 ").append(HeroInfo.passiveNames[hero]).append(": ").append(HeroInfo.passiveDescs[hero] != null ? HeroInfo.passiveDescs[hero] : "").toString(), mw, 10539263);

		// 3 skills with details
		String[] keys = {"[1] ", "[3] ", "[7] "};
		for (int i = 0; i < 3; i++) {
			int[] sk = GameData.heroStats[hero * 3 + i];
			// The third skill is marked as unlocking at level 4. Its line is also drawn in a
			// different color.
			addWrapped(lines, colors, new StringBuffer().append(keys[i]).append(skillName(hero * 3 + i)).append(" \u2022 ").append(sk[2]).append(" n\u0103ng l\u01b0\u1ee3ng \u2022 h\u1ed3i ").append(sk[1] / 1000).append("s").append(i == 2 ? " (m\u1edf \u1edf c\u1ea5p 4)" : "").toString(), mw, i == 2 ? 16760928 : 16777215);
			if (HeroInfo.skillDescs[hero * 3 + i] != null)
				addWrapped(lines, colors, HeroInfo.skillDescs[hero * 3 + i], mw, 13158616);
		}

		// Combo + form
		if (HeroInfo.combos[hero] != null) addWrapped(lines, colors, new StringBuffer("Combo: ").append(HeroInfo.combos[hero]).toString(), mw, 16765056);
		if (HeroInfo.looks[hero] != null) addWrapped(lines, colors, new StringBuffer("Ngo\u1ea1i h\u00ecnh: ").append(HeroInfo.looks[hero]).toString(), mw, 10526904);

		// Backstory
		addWrapped(lines, colors, "", mw, 0);
		addWrapped(lines, colors, "C\u1ed0T TRUY\u1ec6N", mw, 16769152);
		addWrapped(lines, colors, GameData.heroDescriptions[hero], mw, 13684960);

		detailLines = new String[lines.size()];
		lines.copyInto(detailLines);
		detailColors = new int[colors.size()];
		// The Vector holds Integer objects, so each color is unboxed into the int array.
		for (int i = 0; i < detailColors.length; i++) detailColors[i] = ((Integer) colors.elementAt(i)).intValue();

		detailHeroIndex = hero;
	}
}
