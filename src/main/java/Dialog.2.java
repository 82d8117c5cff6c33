import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Dialog implements CommandListener {

    private static int[][] buttonBounds = {{50, 172, 190, 206}, {50, 210, 190, 242}, {50, 246, 190, 280}};
    private static int[][] buttonRectsB = {{18, 181, 102, 202}, {116, 181, 203, 201}, {219, 180, 303, 200}};
    private static int[] closeButtonRect = {88, 193, 232, 212};
    private static int[] infoBarRect = {90, 204, 229, 211};
    private static int[] actionBarRect = {26, 272, 211, 281};

    private static int closeX;
    private static int closeY;
    private static int closeWidth;
    private static int closeHeight;
    private static int accountLevel;
    private static boolean active;
    static int selectedIndex;

    private static int currentFilter;
    private static int cursorIndex;
    private static int scrollIndex;
    private static int focusMode;
    private static int[] filteredIds;
    static boolean hasCloseButton;
    private static int mode;

    private static String playerName;
    private static boolean inTextEdit;
    static boolean isFullscreen;
    private static long lastActionTime;
    private static long elapsedTime;
    private static long animClock;
    private static int animTicks;

    private static int[] scratchBuffer;
    private static int scrollOffset;
    private static int extraValueA;
    private static int activeTeam;
    private static int bestRankIndex;
    private static int summaryTeam;
    private static int contentY;

    private static int tipIndex;
    private static int menuCounter;
    private static Image backgroundImage;
    static Image bannerImage;
    private static Image iconFrame;
    static int rowLimit = 19;
    static boolean exitPending;
    static int detailScroll;
    static String[] detailLines;
    private static int[] detailColors;
    private static int detailHeroIndex;
    private static int detailVisibleLines;
    private static int rewardGold;
    private static int rewardExp;
    private static boolean doubledReward;
    private static int rewardGems;
    private static int[] cardRatings;
    static Image cachedCardImage;
    private static int cachedCardIndex;


    static void onStateChanged(int stateId) {
        selectedIndex = 0;
        scrollOffset = 0;

        if (stateId == 1) {
            Profile.updateProgress();
            loadAssets();
            layoutRegions();
            animTicks = 15;
        }
        if (stateId == 4 && active) {
            HeroStore.open();
        }
        if (stateId == 11) {
            EventScreen.open();
        }
        if (stateId == 9) {
            StatsScreen.open();
        }
        if (stateId == 3) {
            currentFilter = GameData.heroGroups[Profile.currentHero];
            rebuildFilteredList();
            cursorIndex = 0;
            // Only the first mode entries of filteredIds are scanned. The cursor lands on the last
            // entry equal to the current hero, or stays at 0.
            for (int i = 0; i < mode; i++) {
                if (filteredIds[i] == Profile.currentHero) {
                    cursorIndex = i;
                }
            }
            focusMode = 1;
            scrollIndex = 0;
            if (iconFrame == null) {
                iconFrame = Engine.loadImage("/lb_ic.png");
            }
        }
        if (stateId == 5) {
            SettingsScreen.open();
        }
        if (stateId == 15) {
            ClanScreen.open();
        }
        if (stateId == 17) {
            ShopMenu.open();
        }
        if (stateId == 16) {
            TournamentScreen.open();
            loadAssets();
        }
        // State 4 was also handled above to open HeroStore; this part only sets the initial
        // selection.
        if (stateId == 4) {
            if (active) {
                // First hero not yet owned, or 0 when all are owned
                int i = 0;
                // Only hero ids 0..49 are scanned, so selectedIndex stays 0 when all of them are
                // owned.
                while (i < 50) {
                    if (!Profile.isUnlocked(i)) {
                        selectedIndex = i;
                        break;
                    }
                    i++;
                }
            } else {
                selectedIndex = Profile.stage;
            }
            exitPending = false;
        }
        if (stateId == 26) {
            // accountLevel selects the result view: 0 is the result screen, 1 is the battle
            // summary, 2 (no record) is paintMatchResult.
            accountLevel = 0;
            cachedCardImage = null;
            cachedCardIndex = -1;
            EntityPool lastRecord = Battle.lastRecord;
            if (lastRecord == null) {
                accountLevel = 2;
            } else {
                bestRankIndex = 0;
                // bestRankIndex ends as the team of the last local entry, or 0 when no entry is
                // local.
                for (int i = 0; i < lastRecord.count; i++) {
                    if (lastRecord.isLocal[i]) {
                        bestRankIndex = lastRecord.teams[i];
                    }
                }
                // Performance rating per player, clamped to 30..150
                for (int i = 0; i < lastRecord.count; i++) {
                    // Java compares left to right, so this is (same team as the local player) ==
                    // flipped. It is true for a player on the local team when flipped is set, or
                    // on the other team when it is clear. It is never true while active or dead is
                    // set.
                    boolean onWinningTeam = !lastRecord.active && !lastRecord.dead && lastRecord.teams[i] == bestRankIndex == lastRecord.flipped;
                    // The shifts weight kills by 8 and assists by 4. For example, 2 kills, 3
                    // assists, 4 deaths, 0 towers, 3000 damage, 200 gold and not winning gives
                    // 30+16+12-24+0+6+25 = 65. The result is clamped to 30..150.
                    cardRatings[i] = Math.max(30, Math.min(150, 30 + (lastRecord.kills[i] << 3) + (lastRecord.assists[i] << 2) - lastRecord.deaths[i] * 6 + lastRecord.towers[i] * 5 + lastRecord.damage[i] / 500 + lastRecord.goldEarned[i] / 8 + (onWinningTeam ? 8 : 0)));
                }
                activeTeam = bestRankIndex;
            }
            lastRecord = Battle.lastRecord;
            // Rewards and statistics are applied once per match id, so re-entering this state for
            // the same record pays nothing again.
            if (lastRecord != null && Profile.lastMatchId != lastRecord.id) {
                Profile.lastMatchId = lastRecord.id;
                // Mode 10 pays nothing and records no history, but still stores the match id and
                // saves so it is not revisited.
                if (lastRecord.mode == 10) {
                    rewardGold = 0;
                    rewardGems = 0;
                    rewardExp = 0;
                    doubledReward = false;
                    playerName = null;
                    Profile.save();
                } else {
                    int minutes = (int) (lastRecord.durationMs / 60000L);
                    // For example, flipped, 25 minutes (capped at 20), 6 kills, 4 assists and 2
                    // towers gives 250+240+90+24+50 = 654. When active is set the score is a flat
                    // 50.
                    int score = (lastRecord.active ? 50 : ((lastRecord.flipped ? 250 : 120) + Math.min(20, minutes) * 12 + lastRecord.killCount * 15 + lastRecord.assistCount * 6 + lastRecord.towerCount * 25));
                    if (lastRecord.dead) {
                        // dead overrides the score computed above: 0 if active, otherwise 40.
                        score = (lastRecord.active ? 0 : 40);
                    }
                    doubledReward = false;
                    // One doubling charge is spent only when active is clear, and it also doubles
                    // the 40 of the dead case.
                    if (Profile.doubleRewards > 0 && !lastRecord.active) {
                        score <<= 1;
                        Profile.doubleRewards--;
                        doubledReward = true;
                    }
                    rewardGold = score;
                    rewardExp = (lastRecord.active ? 10 : (lastRecord.flipped ? 80 : 45));
                    // The addition sits inside the else branch, so gems are 0 when active or dead,
                    // otherwise 8 or 4 plus 4 for mvp.
                    rewardGems = (lastRecord.active || lastRecord.dead ? 0 : (lastRecord.flipped ? 8 : 4) + (lastRecord.mvp ? 4 : 0));
                    Profile.gold += score;
                    Profile.gems += rewardGems;
                    Profile.addExp(rewardExp);
                    if (!lastRecord.active) {
                        int best = 0;
                        // Takes the last local entry, or index 0 if none is local.
                        for (int i = 0; i < lastRecord.count; i++) {
                            if (lastRecord.isLocal[i]) {
                                best = i;
                            }
                        }
                        // Bit 2 is dead, otherwise bit 1 is flipped, and bit 4 is mvp. dead and
                        // flipped never appear together.
                        int resultFlags = ((lastRecord.dead ? 2 : (lastRecord.flipped ? 1 : 0)) | (lastRecord.mvp ? 4 : 0));
                        Profile.addHistory(lastRecord.mapId, lastRecord.heroIds[best], resultFlags, lastRecord.killCount, lastRecord.deathCount, lastRecord.assistCount, cardRatings[best]);
                        if (lastRecord.mode == 1 && !lastRecord.dead) {
                            int oldRank = Profile.rankOf(Profile.rankPoints);
                            // Only mode 1 matches that were not dead change rank points: +20 (+25
                            // with mvp) or -15, never below 0.
                            Profile.rankPoints = Math.max(0, Profile.rankPoints + (lastRecord.flipped ? 20 + (lastRecord.mvp ? 5 : 0) : -15));
                            if (Profile.rankPoints > Profile.bestRankPoints) {
                                Profile.bestRankPoints = Profile.rankPoints;
                            }
                            // playerName carries the rank-change line shown on the result screen
                            // and is null when there is none.
                            playerName = "" + (lastRecord.flipped ? "+" + (20 + (lastRecord.mvp ? 5 : 0)) : "-15") + " điểm rank";
                            int newRank;
                            if ((newRank = Profile.rankOf(Profile.rankPoints)) != oldRank) {
                                playerName += (newRank > oldRank ? " • LÊN " + Profile.rankNames[newRank].toUpperCase() + "!" : " • xuống " + Profile.rankNames[newRank]);
                            }
                        } else {
                            playerName = null;
                        }
                        Profile.matchesPlayed++;
                        if (lastRecord.flipped) {
                            Profile.matchesWon++;
                        }
                        Profile.totalMatches++;
                        if (lastRecord.flipped) {
                            Profile.totalWins++;
                        }
                        EventScreen.recordMatch(lastRecord);
                        if (lastRecord.mode == 9) {
                            TournamentScreen.recordMatch(lastRecord);
                        }
                        Profile.totalKills += lastRecord.killCount;
                        Profile.totalDeaths += lastRecord.deathCount;
                        Profile.totalAssists += lastRecord.assistCount;
                        Profile.totalTowers += lastRecord.towerCount;
                        if (lastRecord.mvp) {
                            Profile.mvpCount++;
                        }
                        if (lastRecord.killCount > Profile.bestKills) {
                            Profile.bestKills = lastRecord.killCount;
                        }
                        Profile.totalMinions += lastRecord.minionCount;
                        Profile.updateProgress();
                        Profile.missionProgress[0]++;
                        if (lastRecord.flipped) {
                            Profile.missionProgress[1]++;
                        }
                        Profile.missionProgress[2] += lastRecord.killCount;
                        Profile.missionProgress[3] += lastRecord.towerCount;
                        Profile.missionProgress[4] += lastRecord.minionCount;
                        // Mission counters are capped at 30000 after every increment.
                        for (int i = 0; i < 5; i++) {
                            if (Profile.missionProgress[i] > 30000) {
                                Profile.missionProgress[i] = 30000;
                            }
                        }
                    }
                    Profile.save();
                    Sound.play(lastRecord.flipped ? 6 : 7);
                }
            }
            // When isFullscreen was set, the summary view is chosen instead. The flag is then
            // cleared, so this happens once.
            if (isFullscreen && Battle.lastRecord != null) {
                accountLevel = 1;
            }
            isFullscreen = false;
            summaryTeam = bestRankIndex;
        }
        if (stateId == 13) {
            inTextEdit = false;
            extraValueA = 0;
            loadAssets();
        }
    }

    static void updateSearch() {
        // A new tip index is picked at most every 3.5 s, and only on screen 1.
        if (Engine.screen == 1 && Engine.now - elapsedTime > 3500L) {
            elapsedTime = Engine.now;
            String[] tips = GameData.searchTips;
            tipIndex = Engine.random(500);
        }
        // The search ends once the random delay has passed, but waits while a popup is open.
        if (hasCloseButton && Engine.now - lastActionTime >= animClock && Engine.popup == null) {
            hasCloseButton = false;
            clearCache();
            Engine.setScreen(21);
        }
    }

    static void startSearch() {
        hasCloseButton = true;
        lastActionTime = Engine.now;
        // The delay is 3000 ms plus Engine.random(5001), set fresh on each search.
        animClock = 3000 + Engine.random(5000 + 1);
        if (Engine.screen != 1) {
            Engine.setScreen(1);
        }
        animTicks = 15;
    }

    private static void cancelSearch() {
        hasCloseButton = false;
        Sound.play(0);
        Engine.showToast("Đã hủy tìm trận");
    }

    static void drawSearching(Graphics g) {
        Engine.setFont(Engine.smallFont);
        long elapsedSeconds = (Engine.now - lastActionTime) / 1000L;
        // Elapsed time shown as zero-padded mm:ss, for example 75 s gives "01:15". Past 99 minutes
        // the minutes take three digits.
        String timeLabel = "Đang tìm trận " + (elapsedSeconds / 60L < 10L ? "0" : "") + elapsedSeconds / 60L + ":" + (elapsedSeconds % 60L < 10L ? "0" : "") + elapsedSeconds % 60L;
        // The extra 50 px holds the spinner at the left (label starts at +24) and the close mark
        // at the right (16 px from the edge).
        closeWidth = Engine.smallFont.stringWidth(Engine.prepareText(timeLabel)) + 50;
        closeHeight = 22;
        closeX = (Engine.width - closeWidth) / 2;
        closeY = (Engine.screen == 1 ? contentY + 2 : 2);
        g.setColor(395804);
        g.fillRoundRect(closeX, closeY, closeWidth, closeHeight, 12, 12);
        g.setColor(14725184);
        g.drawRoundRect(closeX, closeY, closeWidth - 1, closeHeight - 1, 12, 12);
        int spinnerCX = closeX + 12;
        int spinnerCY = closeY + 11;
        // One degree per 4 ms, so the arc turns once every 1440 ms.
        int rotation = (int) (Engine.now / 4L % 360L);
        g.setColor(2771610);
        g.drawArc(spinnerCX - 8, spinnerCY - 8, 16, 16, 0, 360);
        g.setColor(8442111);
        g.fillArc(spinnerCX - 8, spinnerCY - 8, 16, 16, rotation, 70);
        g.setColor(395804);
        // Filling the centre with the background colour leaves only a ring of the spinning arc.
        g.fillArc(spinnerCX - 6, spinnerCY - 6, 12, 12, 0, 360);
        g.setColor(10150143);
        g.fillTriangle(spinnerCX, spinnerCY - 5, spinnerCX - 3, spinnerCY, spinnerCX + 3, spinnerCY);
        g.setColor(3838176);
        g.fillTriangle(spinnerCX - 3, spinnerCY, spinnerCX + 3, spinnerCY, spinnerCX, spinnerCY + 5);
        Engine.drawText(g, timeLabel, closeX + 24, closeY + (closeHeight - Engine.lineHeight) / 2 + 1, 20, 16769152);
        int btnX = closeX + closeWidth - 16;
        int btnY = closeY + 5;
        g.setColor(9054762);
        g.fillArc(btnX - 1, btnY - 1, 13, 13, 0, 360);
        g.setColor(16777215);
        g.drawLine(btnX + 3, btnY + 3, btnX + 8, btnY + 8);
        g.drawLine(btnX + 8, btnY + 3, btnX + 3, btnY + 8);
    }

    static void paintScreen(Graphics g) {
        switch (Engine.screen) {
            case 1:
                drawMainScreen(g);
                return;
            case 2: {
                String[] menuItems = mainMenuLabels;
                String menuTitle = "MENU CHÍNH";
                int startY = drawHeader(g, menuTitle);
                int itemHeight = Engine.lineHeight + 6;
                // The rows that fit between the header and the footer line. The two checks below
                // scroll just enough to keep selectedIndex inside that window.
                int visibleCount = (Engine.height - startY - Engine.lineHeight - 6) / itemHeight;
                if (selectedIndex < scrollOffset) {
                    scrollOffset = selectedIndex;
                }
                if (selectedIndex >= scrollOffset + visibleCount) {
                    scrollOffset = selectedIndex - visibleCount + 1;
                }
                int barWidth = Engine.width - 16;
                Engine.setFont(Engine.smallFont);
                for (int i = scrollOffset; i < menuItems.length && i < scrollOffset + visibleCount; i++) {
                    int itemY = startY + 2 + (i - scrollOffset) * itemHeight;
                    boolean isSelected = i == selectedIndex;
                    g.setColor(isSelected ? 2767480 : 1317428);
                    g.fillRect(8, itemY, barWidth, itemHeight - 2);
                    g.setColor(isSelected ? 16769120 : 3818608);
                    g.drawRect(8, itemY, barWidth - 1, itemHeight - 3);
                    Engine.drawText(g, menuItems[i], 16, itemY + 2, 20, isSelected ? 16777215 : 13685992);
                }
                if (scrollOffset > 0) {
                    g.setColor(14725184);
                    g.fillTriangle(Engine.width / 2 - 5, startY + 1, Engine.width / 2 + 5, startY + 1, Engine.width / 2, startY - 4);
                }
                if (scrollOffset + visibleCount < menuItems.length) {
                    int arrowY = startY + visibleCount * itemHeight + 2;
                    g.setColor(14725184);
                    g.fillTriangle(Engine.width / 2 - 5, arrowY, Engine.width / 2 + 5, arrowY, Engine.width / 2, arrowY + 5);
                }
                drawFooter(g, "Chọn", "Quay lại");
                return;
            }
            case 3:
                drawModeSelect(g);
                return;
            case 4:
                if (exitPending) {
                    int heroIdx = selectedIndex;
                    // Detail lines are rebuilt only when the shown hero changes.
                    if (detailLines == null || detailHeroIndex != heroIdx) {
                        showHeroDetails(heroIdx);
                    }
                    int headerBottom = drawHeader(g, "THÔNG TIN TƯỚNG");
                    Engine.setFont(Engine.smallFont);
                    Engine.drawIcon16(g, 1, 4, (headerBottom - 18) / 2);
                    Engine.drawText(g, Integer.toString(Profile.gems), 21, (headerBottom - 2 - Engine.lineHeight) / 2, 20, 16748720);
                    int infoY = headerBottom + 2;
                    HeroIcons.drawIcon(g, heroIdx, Profile.getStageLevel(heroIdx), 6, infoY, 32);
                    Engine.drawFrame(g, 5, infoY - 1, 34, 34, 9071136);
                    // The sprite is loaded on first use and cached in Battle.heroSprites. If
                    // loading yields null, drawing is skipped and loading is tried again next
                    // frame.
                    if (Battle.heroSprites[heroIdx] == null) {
                        Battle.heroSprites[heroIdx] = Engine.loadImage("/h" + heroIdx + ".png");
                    }
                    if (Battle.heroSprites[heroIdx] != null) {
                        // Cycles frames 4..11 of a strip of 44-px-wide frames, advancing every 90
                        // ms.
                        int animFrame = (int) (4 + Engine.now / 90L % 8L);
                        g.drawRegion(Battle.heroSprites[heroIdx], animFrame * 44, 0, 44, 46, 0, 38, infoY - 6, 20);
                    }
                    Engine.setFont(Engine.boldFont);
                    Engine.drawText(g, GameData.heroNames[heroIdx], 88, infoY, 20, 16777215);
                    int nameWidth = Engine.boldFont.stringWidth(Engine.prepareText(GameData.heroNames[heroIdx]));
                    Engine.setFont(Engine.smallFont);
                    HeroIcons.drawLabel(g, heroIdx, Profile.getStageLevel(heroIdx), nameWidth + 4 + 88, infoY + 1);
                    infoY += Engine.titleHeight;
                    boolean owned = Profile.isUnlocked(heroIdx);
                    Engine.drawText(g, "" + GameData.classNames[GameData.heroClasses[heroIdx]] + (owned ? heroIdx == Profile.stage ? " • Tướng chính" : "" : " • Chưa sở hữu"), 88, infoY, 20, owned ? 10535167 : 16748688);
                    infoY += Engine.lineHeight;
                    byte heroLevel = Profile.heroLevels[heroIdx];
                    for (int i = 0; i < 10; i++) {
                        g.setColor(i < heroLevel ? 16764992 : 3160136);
                        g.fillRect(88 + (i << 3), infoY + 2, 6, 6);
                    }
                    Engine.drawText(g, "Cấp " + heroLevel + "/10", 172, infoY - 2, 20, 16769152);
                    infoY += Engine.lineHeight - 2;
                    // Each level adds 2%, so level 3 shows +6%.
                    String statusText = heroLevel > 0 ? ("Máu & sát thương +" + (heroLevel << 1) + "%") : "Nâng cấp: +2% máu & sát thương/cấp";
                    Engine.drawText(g, statusText, 88, infoY, 20, 8454016);
                    // The list starts at least 40 px below the header so it clears the 32-px icon
                    // and its frame.
                    infoY = Math.max(infoY + Engine.lineHeight + 2, headerBottom + 40);
                    g.setColor(12623936);
                    g.drawLine(4, infoY - 1, Engine.width - 5, infoY - 1);
                    int listY = infoY;
                    int listBottom = Engine.height - Engine.lineHeight - 4;
                    // At least one line is always visible. The scroll is then clamped so the last
                    // page stays full, and never goes below 0.
                    detailVisibleLines = Math.max(1, (listBottom - listY) / Engine.lineHeight);
                    if (detailScroll > detailLines.length - detailVisibleLines) {
                        detailScroll = Math.max(0, detailLines.length - detailVisibleLines);
                    }
                    for (int i = 0; i < detailVisibleLines && detailScroll + i < detailLines.length; i++) {
                        Engine.drawText(g, detailLines[detailScroll + i], 6, listY + i * Engine.lineHeight, 20, detailColors[detailScroll + i]);
                    }
                    if (detailScroll > 0) {
                        Engine.drawText(g, "▲", Engine.width - 8, listY, 17, 16769152);
                    }
                    if (detailScroll + detailVisibleLines < detailLines.length) {
                        Engine.drawText(g, "▼", Engine.width - 8, listBottom - Engine.lineHeight, 17, 16769152);
                    }
                    // The upgrade cost is 10 + 10 per level, for example 40 gems at level 3. There
                    // is no left button at level 10, or for an unowned hero when active is clear.
                    String leftBtn = !owned ? (active ? "Mua" : null) : (heroLevel >= 10 ? null : "Nâng cấp (" + (10 + heroLevel * 10) + " ngọc)");
                    drawFooter(g, leftBtn, "Quay lại");
                    return;
                } else if (active) {
                    HeroStore.paint(g);
                    return;
                }
                drawHeroShop(g);
                return;
            case 5:
                SettingsScreen.paint(g);
                return;
            case 6:
                drawShop(g);
                return;
            case 7:
                drawDailyMissions(g);
                return;
            case 8:
                drawAchievements(g);
                return;
            case 9:
                StatsScreen.paint(g);
                return;
            case 10:
                drawRankList(g);
                return;
            case 11:
                EventScreen.drawEventScreen(g);
                return;
            case 12:
                drawRewardSlots(g);
                return;
            case 13:
                paintPlayerScreen(g);
                return;
            case 14:
                HelpScreen.paint(g);
                return;
            case 15:
                ClanScreen.paint(g);
                return;
            case 16:
                TournamentScreen.paint(g);
                return;
            case 17:
                ShopMenu.paintMenu(g);
                return;
            case 26:
                // With no battle record, both views fall through to paintMatchResult.
                if (accountLevel == 0 && Battle.lastRecord != null) {
                    drawResultScreen(g);
                    return;
                } else if (accountLevel == 1 && Battle.lastRecord != null) {
                    drawBattleSummary(g);
                    return;
                } else {
                    paintMatchResult(g);
                    return;
                }
            default:
                break;
        }
    }

    static void drawBackground(Graphics g) {
        Engine.fillGradient(g, 0, 0, Engine.width, Engine.height, 1712976, 461082);
        g.setColor(2766192);
        for (int i = 0; i < 18; i++) {
            // Star positions come from the index alone, so they stay fixed from frame to frame.
            g.fillRect((i * 73 + 11) % Engine.width, (i * 41 + 7) % Engine.height, 1 + (i % 2), 1 + (i % 2));
        }
    }

    static int drawHeader(Graphics g, String title) {
        drawBackground(g);
        int headerH = Engine.titleHeight + 8;
        Engine.fillGradient(g, 0, 0, Engine.width, headerH, 3811848, 1708548);
        g.setColor(14725184);
        g.drawLine(0, headerH, Engine.width, headerH);
        Engine.setFont(Engine.boldFont);
        Engine.drawText(g, title, Engine.width / 2, 4, 17, 16769152);
        Engine.setFont(Engine.smallFont);
        Engine.drawIcon16(g, 0, Engine.width - 64, (headerH - 16) / 2);
        Engine.drawText(g, Engine.formatCompact(Profile.gold), Engine.width - 46, (headerH - Engine.lineHeight) / 2, 20, 16769152);
        // Returns the first y below the header's bottom line, leaving a 2-px gap.
        return headerH + 2;
    }

    static void drawFooter(Graphics g, String leftLabel, String rightLabel) {
        Engine.setFont(Engine.smallFont);
        // The footer is one text line tall and anchored to the bottom edge. A null label leaves
        // that side empty.
        int footerY = Engine.height - Engine.lineHeight - 2;
        g.setColor(657940);
        g.fillRect(0, footerY - 1, Engine.width, Engine.lineHeight + 3);
        if (leftLabel != null) {
            Engine.drawText(g, leftLabel, 3, footerY, 20, 16769152);
        }
        if (rightLabel != null) {
            Engine.drawText(g, rightLabel, Engine.width - 3, footerY, 24, 16769152);
        }
    }

}
