/*
 * Runs one autochess match, from shopping through automatic battles to the final payout. The
 * player buys heroes from a five-slot shop with match gold, and three copies of a hero raise it a
 * star. Pressing 0 spawns both rows as units that fight on their own until one side is wiped out
 * or 30 seconds pass. All state is static, so start() must run first to reset it. paint() advances
 * the fight by passing elapsed frame time to updateBattle, while onKey and onPointer handle
 * buying, selling, rerolling and starting rounds. Losing all hp or winning round 15 calls
 * endBattle, which pays into GameProgress and saves.
 */
import javax.microedition.lcdui.Graphics;

// ====== Co Lien Quan (autochess) — mua/ghep 3 thanh sao/danh tu dong ======
final class BattleScreen {
    // --- du lieu van choi ---
    private static int round;
    private static int hp;
    private static int gold;
    private static int streak;       // thang (+) / thua (-) lien tiep
    /**
     * Parallel arrays indexed by army slot 0..armySize-1; unitCounts counts copies toward the next
     * star and restarts at 1 after each star-up.
     */
    private static int[] armyHeroes = new int[5], unitStars = new int[5], unitCounts = new int[5];
    private static int armySize;
    /**
     * Hero ids on offer; a bought slot is set to -1 until the next reroll refills all five.
     */
    private static int[] offer = new int[5];
    private static int difficulty;
    // --- noi chien ---
    private static int cursor, selectMode;      // selectMode 0=shop, 1=hang quan
    private static boolean battleOn, battleDone, battleWon;
    private static long battleStart, lastFrameTime;
    private static String msg; private static long msgTime;
    private static int unitCount;
    /**
     * Per-unit battle arrays sized 12, enough for at most 5 player and 5 enemy units; ux/uy are
     * fixed point with 4 fraction bits.
     */
    private static int[] uHero = new int[12], uSide = new int[12];
    private static int[] uHp = new int[12], uMaxHp = new int[12];
    private static int[] uAtk = new int[12], uRange = new int[12];
    private static int[] uCd = new int[12], uMaxCd = new int[12];
    private static int[] uShots = new int[12], uStars = new int[12];
    private static int[] uStun = new int[12], ux = new int[12], uy = new int[12];
    /**
     * Eight beam slots; a slot is free while its beamTime is 0 or less.
     */
    private static int[] beamFrom = new int[8], beamTo = new int[8], beamTime = new int[8];
    // layout
    private static int boardX, boardY, boardW, boardH, shopY, shopItemW, shopItemH;

    /**
     * Price grows by one gold per two price tiers, e.g. tier 4 costs 3 and tiers 0 and 1 cost 1;
     * selling refunds from the same price.
     */
    private static int cost(int hero) { return 1 + GameData.heroPriceTiers[hero] / 2; }

    // =================== BAT DAU ===================
    static void start(int level) {
        difficulty = level;
        hp = 100; round = 1; gold = 5; streak = 0; armySize = 0;
        battleDone = false; battleWon = false; battleOn = false; unitCount = 0;
        cursor = 0; selectMode = 0;
        // The opening shop is free; only key 7 charges for a reroll.
        reroll(false);
        showMsg("V\u00f2ng 1: mua t\u01b0\u1edbng r\u1ed3i nh\u1ea5n 0 \u0111\u1ec3 chi\u1ebfn \u0111\u1ea5u");
        GameCanvas.setScreen(14);
    }
    /**
     * paint shows the message only while less than 3000 ms have passed since msgTime.
     */
    private static void showMsg(String m) { msg = m; msgTime = GameCanvas.frameTime; }

    // =================== CUA HANG ===================
    private static void reroll(boolean paid) {
        // A paid reroll costs 2 gold and is refused, with the shop unchanged, when gold is below
        // 2.
        if (paid) { if (gold < 2) { showMsg("Kh\u00f4ng \u0111\u1ee7 v\u00e0ng \u0111\u1ec3 l\u00e0m m\u1edbi"); return; } gold -= 2; }
        // All five slots are redrawn, including ones emptied by a purchase.
        for (int i = 0; i < 5; i++) offer[i] = GameCanvas.randomInt(50);
        SoundManager.playSound(0);
    }
    /**
     * Army cap grows with the round: round 1 allows 2, round 2 allows 3, round 5 allows 4, and
     * round 8 on stays at 5.
     */
    private static int maxArmy() { return Math.min(5, 2 + (round + 1) / 3); }

    private static void buyUnit(int slot) {
        int hero = offer[slot];
        if (hero < 0) return;
        int price = cost(hero);
        if (gold < price) { showMsg("Kh\u00f4ng \u0111\u1ee7 v\u00e0ng (c\u1ea7n " + price + ")"); return; }
        int merge = -1;
        // Picks the last slot holding this hero below 3 stars; a merge is allowed even when the
        // army is at its cap.
        for (int i = 0; i < armySize; i++) if (armyHeroes[i] == hero && unitStars[i] < 3) merge = i;
        if (merge < 0 && armySize >= maxArmy()) {
            showMsg("\u0110\u1ed9i \u0111\u00e3 \u0111\u1ee7 " + maxArmy() + " t\u01b0\u1edbng (v\u00f2ng sau \u0111\u01b0\u1ee3c th\u00eam)"); return;
        }
        gold -= price; offer[slot] = -1;
        SoundManager.playSound(9);
        if (merge >= 0) {
            unitCounts[merge]++;
            // Since the count restarts at 1, each further star needs two more copies; a hero at 3
            // stars no longer matches above, so another copy takes a new slot.
            if (unitCounts[merge] >= 3) { unitStars[merge]++; unitCounts[merge] = 1; showMsg(GameData.heroNames[hero] + " l\u00ean " + unitStars[merge] + " sao!"); }
            else showMsg(GameData.heroNames[hero] + " " + unitCounts[merge] + "/3");
        } else {
            // A new hero is appended at the end, so slot order is purchase order.
            armyHeroes[armySize] = hero; unitStars[armySize] = 1; unitCounts[armySize] = 1; armySize++;
            showMsg("\u0110\u00e3 mua " + GameData.heroNames[hero]);
        }
    }

    // =================== TRAN DAU ===================
    /** Sinh mot don vi (type, phe, sao, x, y) — chi so nhan theo sao. */
    private static void addUnit(int type, int side, int stars, int px, int py) {
        int i = unitCount++;
        int[] stats = ChampionConfig.heroStats[type];
        // Star scaling is 100%, 180% or 320%; any stars value other than 1 or 2 gets 320%.
        int starPercent = stars == 1 ? 100 : (stars == 2 ? 180 : 320);
        uHero[i] = type; uSide[i] = side; uStars[i] = stars;
        // E.g. stats[0] of 500 at 2 stars gives 900 hp.
        uMaxHp[i] = uHp[i] = (stats[0] * starPercent) / 100;
        uAtk[i] = (Math.max(stats[2], stats[3]) * starPercent) / 100;
        // Units with stats[8] of 40 or more fight at range 60; all others must close in to 18.
        uRange[i] = stats[8] >= 40 ? 60 : 18;
        // Cooldown is at least 500 ms; the random first cooldown staggers units so they do not all
        // fire on the same frame.
        uMaxCd[i] = Math.max(500, stats[7]); uCd[i] = GameCanvas.randomInt(400);
        uShots[i] = 0; uStun[i] = 0; ux[i] = px << 4; uy[i] = py << 4;
    }

    private static void startBattle() {
        if (armySize == 0) { showMsg("H\u00e3y mua \u00edt nh\u1ea5t 1 t\u01b0\u1edbng"); return; }
        unitCount = 0;
        // Player units line up at y 150 and enemies at y 30, spaced 35 apart from x 30, on the
        // 180x180 map paint scales.
        for (int i = 0; i < armySize; i++) addUnit(armyHeroes[i], 0, unitStars[i], 30 + i * 35, 150);
        // E.g. round 1 gives 2 enemies, round 3 gives 3, and difficulty 2 or more adds one, capped
        // at 5.
        int enemyCount = Math.min(5, 1 + (round + 1) / 2 + (difficulty >= 2 ? 1 : 0));
        for (int i = 0; i < enemyCount; i++) {
            // E.g. difficulty 2 in round 10 gives 1+1+1 = 3 stars; rounds 1 and 2 are forced back
            // to 1 star.
            int stars = 1 + (round > 6 ? 1 : 0) + (round > 11 - difficulty ? 1 : 0);
            if (stars > 3) stars = 3; if (round <= 2) stars = 1;
            addUnit(GameCanvas.randomInt(50), 1, stars, 30 + i * 35, 30);
        }
        for (int i = 0; i < 8; i++) beamTime[i] = 0;
        // Setting lastFrameTime here makes the first dt in paint count from the start of this
        // fight.
        battleOn = true; battleStart = GameCanvas.frameTime; lastFrameTime = GameCanvas.frameTime;
        SoundManager.playSound(3);
    }

    private static int countAlive(int side) {
        int n = 0;
        for (int i = 0; i < unitCount; i++) if (uSide[i] == side && uHp[i] > 0) n++;
        return n;
    }

    /**
     * Units act in index order and damage lands at once, so a unit killed earlier in the loop is
     * skipped by later ones on the same frame.
     */
    private static void updateBattle(int dt) {
        for (int i = 0; i < unitCount; i++) {
            if (uHp[i] <= 0) continue;
            // Stun only counts down here; paint uses it to draw a white outline for 120 ms after a
            // unit is hit.
            if (uStun[i] > 0) uStun[i] -= dt;
            // tim muc tieu gan nhat
            int target = -1, bestDist = 0x40000000;
            // Squared distances are taken on whole positions (the low 4 fraction bits dropped),
            // and bestDist starts very high so any living enemy is picked; the result is compared with
            // range squared, e.g. range 18 means a target within 324.
            for (int j = 0; j < unitCount; j++) {
                if (uHp[j] <= 0 || uSide[j] == uSide[i]) continue;
                int dx = (ux[j] - ux[i]) >> 4, dy = (uy[j] - uy[i]) >> 4, d = dx * dx + dy * dy;
                if (d < bestDist) { bestDist = d; target = j; }
            }
            if (target < 0) continue;
            int range = uRange[i];
            // A unit out of range moves this frame and neither counts down its cooldown nor fires.
            if (bestDist > range * range) { // tien lai
                int dx = ux[target] - ux[i], dy = uy[target] - uy[i];
                int dist = Math.max(1, CameraManager.hypot(dx >> 4, dy >> 4));
                // Positions are fixed point with 4 fraction bits; dividing by dist first gives a
                // rough unit step, then dt/30 scales it per frame. The integer division makes the
                // step 0 on an axis whose gap is smaller than the distance.
                ux[i] += dx / dist * dt / 30; uy[i] += dy / dist * dt / 30;
                continue;
            }
            // The cooldown counts down only while the target is in range, and it resets to the
            // full value after each shot.
            if ((uCd[i] -= dt) <= 0) { // ban
                uCd[i] = uMaxCd[i];
                uShots[i]++;
                // Base damage is attack scaled by (80 + randomInt(40)) / 100.
                int dmg = (uAtk[i] * (80 + GameCanvas.randomInt(40))) / 100;
                // Every fourth shot doubles damage and also hits other living enemies within 24 of
                // the target for half of the doubled value.
                if (uShots[i] % 4 == 0) { // moi 4 don: x2 sat thuong + lan quanh
                    dmg <<= 1;
                    for (int j = 0; j < unitCount; j++) { // AoE quanh muc tieu
                        if (uHp[j] > 0 && uSide[j] != uSide[i] && j != target) {
                            int dx = (ux[j] - ux[target]) >> 4, dy = (uy[j] - uy[target]) >> 4;
                            if (CameraManager.hypot(dx, dy) < 24) uHp[j] -= dmg / 2;
                        }
                    }
                }
                // E.g. attack 90 with a roll of 100 deals 90/3 = 30 to the target; on a fourth
                // shot the target takes 60 and nearby enemies take 90 each.
                uHp[target] -= dmg / 3; uStun[target] = 120;
                // The beam takes the first free slot; with all eight busy, the shot still lands
                // but no beam is drawn.
                for (int b = 0; b < 8; b++) if (beamTime[b] <= 0) { beamFrom[b] = i; beamTo[b] = target; beamTime[b] = 150; break; }
            }
        }
        for (int b = 0; b < 8; b++) if (beamTime[b] > 0) beamTime[b] -= dt;
        // A fight is capped at 30 seconds of frame time from battleStart.
        boolean timeUp = GameCanvas.frameTime - battleStart > 30000L;
        if (countAlive(0) == 0 || countAlive(1) == 0 || timeUp) {
            battleOn = false;
            for (int b = 0; b < 8; b++) beamTime[b] = 0;
            int mine = countAlive(0), theirs = countAlive(1);
            // If both sides are wiped out, the round counts as a loss; at the time limit, the side
            // with the higher remaining hp percentage wins.
            boolean win = (theirs == 0 && mine > 0) || (timeUp && sideHpPercent(0) > sideHpPercent(1));
            // E.g. round 4 holding 23 gold gains 5 + 2 + 2 = 9 before the streak bonus.
            int gain = 5 + round / 2 + Math.min(5, gold / 10);
            // A win resets a losing streak to 1 and adds min(3, streak-1)+1, from +1 on the first
            // win up to +4. A loss costs 2 hp per surviving enemy, plus 2 and round/3.
            if (win) { streak = Math.max(1, streak + 1); gain += Math.min(3, streak - 1) + 1; showMsg("TH\u1eaeNG v\u00f2ng " + round + "! +" + gain + " v\u00e0ng"); SoundManager.playSound(5); }
            else { streak = Math.min(-1, streak - 1); int dmg = 2 + theirs * 2 + round / 3; hp -= dmg; showMsg("Thua v\u00f2ng " + round + ": -" + dmg + " m\u00e1u"); SoundManager.playSound(7); }
            gold += gain;
            // Running out of hp is checked before the round-15 win, so the match ends as a loss
            // even on that round.
            if (hp <= 0) { endBattle(false); return; }
            if (win && round >= 15) { endBattle(true); return; }
            // The units from this fight stay in the arrays, so paint keeps drawing the survivors
            // until the next startBattle.
            round++;
            reroll(false); // lam moi shop mien phi cho vong moi
        }
    }

    /**
     * Dead units count as 0 hp but keep their max hp in the total; a side with no units gives 0.
     */
    private static int sideHpPercent(int side) {
        int hpSum = 0, maxSum = 0;
        for (int i = 0; i < unitCount; i++) if (uSide[i] == side) { hpSum += Math.max(0, uHp[i]); maxSum += uMaxHp[i]; }
        return maxSum > 0 ? hpSum * 100 / maxSum : 0;
    }

    private static void endBattle(boolean won) {
        battleDone = true; battleWon = won;
        // E.g. winning at round 15 pays 50 + 450 + 500 = 1000 into GameProgress.
        int reward = 50 + round * 30 + (won ? 500 : 0);
        GameProgress.gold += reward;
        GameProgress.matchesPlayed++;
        if (won) GameProgress.matchesWon++;
        // ghi lich su (hero = tuong dai dien doi hinh)
        int lead = 0;
        // The representative hero is the first slot with the most stars; with an empty army, hero
        // 0 is recorded.
        for (int i = 1; i < armySize; i++) if (unitStars[i] > unitStars[lead]) lead = i;
        int hero = armySize > 0 ? armyHeroes[lead] : 0;
        GameProgress.pushHistory(4, hero, won ? 1 : 0, round, 0, 0, Math.min(150, 30 + round * 8));
        GameProgress.saveGame();
        showMsg((won ? "V\u00d4 \u0110\u1ecaCH! " : "H\u1ebft m\u00e1u \u1edf v\u00f2ng " + round + ". ") + "Th\u01b0\u1edfng " + reward + " v\u00e0ng");
    }

    // =================== VE ===================
    static void paint(Graphics g) {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
        long now = GameCanvas.frameTime;
        // dt is capped at 100 ms, so a long pause between frames cannot move units a large
        // distance at once.
        if (battleOn) { int dt = (int) Math.min(100, now - lastFrameTime); lastFrameTime = now; updateBattle(dt); }
        // nen chung
        GameCanvas.fillGradient(g, 0, 0, w, h, 0x24305A, 0x0C1024);
        int topH = GameCanvas.mediumLineHeight + 6;
        Dialog.drawColorBar(g, 0, 0, w, topH, 170);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, "C\u1edd Li\u00ean Qu\u00e2n", 4, 3, Graphics.LEFT | Graphics.TOP, 0xFFD870);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, "V\u00f2ng " + round + "/15  M\u00e1u " + Math.max(0, hp) + "  V\u00e0ng " + gold, w - 4, (topH - GameCanvas.smallLineHeight) / 2, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF);
        // The shop row holds a 28-pixel icon plus two text lines; the board takes whatever height
        // is left above the army tray.
        int shopH = 30 + GameCanvas.smallLineHeight * 2 + 6;
        shopItemH = shopH;
        shopY = h - shopH - GameCanvas.smallLineHeight - 4;
        boardX = 4; boardY = topH + 2; boardW = w - 8;
        boardH = shopY - boardY - GameCanvas.smallLineHeight * 2 - 6;
        g.setColor(0x2C5A2A); g.fillRect(boardX, boardY, boardW, boardH);
        g.setColor(0x3A6A34); // ke luoi
        for (int x = boardX; x < boardX + boardW; x += 20) g.drawLine(x, boardY, x, boardY + boardH - 1);
        for (int y = boardY; y < boardY + boardH; y += 20) g.drawLine(boardX, y, boardX + boardW - 1, y);
        g.setColor(0x8A6A20); g.drawRect(boardX, boardY, boardW - 1, boardH - 1);
        // Percent scale mapping the 180-unit map onto the board less its margins, e.g. a board 232
        // wide gives 212*100/180 = 117.
        int scaleX = (boardW - 20) * 100 / 180, scaleY = (boardH - 22) * 100 / 180; // vi tri map 180x180
        // Units are drawn during a fight and after it while the match goes on, which shows the
        // survivors between rounds.
        if (battleOn || (unitCount > 0 && !battleDone)) {
            for (int b = 0; b < 8; b++) if (beamTime[b] > 0) {
                int from = beamFrom[b], to = beamTo[b];
                g.setColor(uSide[from] == 0 ? 0x80C0FF : 0xFF8080);
                // The +10 offsets put both ends of the beam at the centres of the 20-pixel unit
                // icons.
                g.drawLine(boardX + 10 + (ux[from] >> 4) * scaleX / 100, boardY + 10 + (uy[from] >> 4) * scaleY / 100,
                           boardX + 10 + (ux[to] >> 4) * scaleX / 100, boardY + 10 + (uy[to] >> 4) * scaleY / 100);
            }
            for (int i = 0; i < unitCount; i++) {
                if (uHp[i] <= 0) continue;
                int sx = boardX + (ux[i] >> 4) * scaleX / 100;
                int sy = boardY + (uy[i] >> 4) * scaleY / 100;
                GameCanvas.drawIconScaled(g, uHero[i], sx, sy, 20);
                g.setColor(uStun[i] > 0 ? 0xFFFFFF : (uSide[i] == 0 ? 0x60A0FF : 0xFF6060));
                g.drawRect(sx - 1, sy - 1, 21, 21);
                GameCanvas.drawProgressBar(g, sx, sy - 4, 20, 2, uHp[i], uMaxHp[i], uSide[i] == 0 ? 0x40E060 : 0xFF4040, 0x200000);
                for (int st = 0; st < uStars[i]; st++) { g.setColor(0xFFD040); g.fillRect(sx + st * 5, sy + 21, 3, 3); }
            }
        }
        if (!battleOn && (unitCount == 0 || battleDone)) {
            GameCanvas.drawShadowText(g, battleDone ? (battleWon ? "V\u00d4 \u0110\u1ecaCH C\u1edc LI\u00caN QU\u00c2N!" : "K\u1ebeT TH\u00daC") : "\u0110\u1ed9i h\u00ecnh c\u1ee7a b\u1ea1n s\u1ebd t\u1ef1 chi\u1ebfn \u0111\u1ea5u", boardX + boardW / 2, boardY + boardH / 2 - GameCanvas.smallLineHeight, Graphics.HCENTER | Graphics.TOP, battleDone ? 0xFFD040 : 0xC0D0FF);
        }
        // hang quan (slot voi max_army hien tai)
        int trayY = boardY + boardH + 3;
        int slotW = (w - 8) / 5;
        for (int i = 0; i < 5; i++) {
            int sx = 4 + i * slotW;
            // Slots at or past the current army cap are drawn dark as locked.
            boolean locked = i >= maxArmy();
            g.setColor(locked ? 0x101420 : 0x1A2448); g.fillRect(sx, trayY, slotW - 2, GameCanvas.smallLineHeight * 2 + 2);
            if (i < armySize) {
                GameCanvas.drawIconScaled(g, armyHeroes[i], sx + 1, trayY + 1, 16);
                // Clipping keeps a long name inside its slot; the full-screen clip is restored
                // right after.
                g.setClip(sx, trayY, slotW - 2, GameCanvas.smallLineHeight * 2 + 2);
                GameCanvas.drawShadowText(g, GameData.heroNames[armyHeroes[i]], sx + 19, trayY + 1, Graphics.LEFT | Graphics.TOP, 0xFFFFFF);
                String starText = ""; for (int s = 0; s < unitStars[i]; s++) starText = starText + "*";
                // Shows one asterisk per star, plus copy progress such as 2/3 below 3 stars.
                GameCanvas.drawShadowText(g, starText + (unitStars[i] < 3 ? " " + unitCounts[i] + "/3" : ""), sx + 19, trayY + 1 + GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP, 0xFFD040);
                g.setClip(0, 0, w, h);
            } else if (locked) { g.setColor(0x404050); GameCanvas.drawText(g, "kh\u00f3a", sx + slotW / 2, trayY + 4, Graphics.HCENTER | Graphics.TOP); }
            if (selectMode == 1 && cursor == i && !battleOn) GameCanvas.drawSelectionGlow(g, sx, trayY, slotW - 2, GameCanvas.smallLineHeight * 2 + 2);
        }
        // shop
        shopX = 4;
        // shopX and shopItemW are set while painting, and onPointer reads them for hit tests.
        shopItemW = (w - 8) / 5;
        for (int i = 0; i < 5; i++) {
            int sx = shopX + i * shopItemW, sy = shopY;
            GameCanvas.fillGradient(g, sx, sy, shopItemW - 2, shopItemH, 0x3C4282, 0x22264A);
            if (offer[i] >= 0) {
                GameCanvas.drawIconScaled(g, offer[i], sx + (shopItemW - 2 - 28) / 2, sy + 2, 28);
                g.setClip(sx, sy, shopItemW - 2, shopItemH);
                GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameData.heroNames[offer[i]], shopItemW - 4), sx + (shopItemW - 2) / 2, sy + 31, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
                GameCanvas.drawShadowText(g, cost(offer[i]) + " v\u00e0ng", sx + (shopItemW - 2) / 2, sy + 31 + GameCanvas.smallLineHeight, Graphics.HCENTER | Graphics.TOP, gold >= cost(offer[i]) ? 0xFFD040 : 0xFF7070);
                g.setClip(0, 0, w, h);
            }
            if (selectMode == 0 && cursor == i && !battleOn) GameCanvas.drawSelectionGlow(g, sx, sy, shopItemW - 2, shopItemH);
        }
        // A message stays visible for 3 seconds after showMsg.
        if (msg != null && now - msgTime < 3000L) {
            Dialog.drawColorBar(g, 0, boardY + boardH / 2 + 4, w, GameCanvas.smallLineHeight + 4, 170);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(msg, w - 8), w / 2, boardY + boardH / 2 + 6, Graphics.HCENTER | Graphics.TOP, 0xFFFFA0);
        }
        Dialog.drawFooter(g, battleDone ? "V\u1ec1 s\u1ea3nh" : (battleOn ? null : "0: \u0110\u00e1nh"), battleDone ? null : "7 l\u00e0m m\u1edbi \u2022 9 b\u00e1n \u2022 Tho\u00e1t");
    }

    static void onKey(int action, int digit) {
        // Once the match is over, the listed keys return to screen 1 and every other key is
        // ignored.
        if (battleDone) { if (action == 5 || action == 6 || action == 7 || digit == 5 || digit == 0) GameCanvas.setScreen(1); return; }
        if (action == 7) { GameCanvas.showYesNoDialog(60, "Tho\u00e1t C\u1edd Li\u00ean Qu\u00e2n? Ti\u1ebfn tr\u00ecnh s\u1ebd m\u1ea5t."); return; }
        if (battleOn) return;
        // Starting needs at least one hero, which startBattle checks and reports.
        if (digit == 0 || action == 6) { startBattle(); return; }
        if (digit == 7) { reroll(true); return; }
        if (digit == 9 && selectMode == 1) { // ban
            int s = cursor; if (s < 0 || s >= armySize) return;
            // Refund: at 1 star it is the price times the copies owned, otherwise the price times
            // stars*2, e.g. price 3 at 2 stars refunds 12.
            gold += cost(armyHeroes[s]) * (unitStars[s] == 1 ? unitCounts[s] : unitStars[s] * 2);
            showMsg("\u0110\u00e3 b\u00e1n " + GameData.heroNames[armyHeroes[s]]);
            // Later slots shift left to keep the army packed, and the cursor is pulled back onto
            // the last slot.
            for (int i = s; i < armySize - 1; i++) { armyHeroes[i] = armyHeroes[i + 1]; unitStars[i] = unitStars[i + 1]; unitCounts[i] = unitCounts[i + 1]; }
            armySize--; if (cursor >= armySize && selectMode == 1) cursor = Math.max(0, armySize - 1);
            return;
        }
        // The cursor ranges over 0..4 in both modes, so in the tray it can rest on an empty slot.
        if (action == 3) cursor = Math.max(0, cursor - 1);
        else if (action == 4) cursor = Math.min(4, cursor + 1);
        else if (action == 1) selectMode = 1;
        else if (action == 2) selectMode = 0;
        else if (action == 5) {
            if (selectMode == 0) buyUnit(cursor);
            else if (cursor < armySize) showMsg(GameData.heroNames[armyHeroes[cursor]] + ": nh\u1ea5n 9 \u0111\u1ec3 b\u00e1n");
            return;
        } else return;
        // The click sound plays only after cursor or mode changes; the other branches have already
        // returned.
        SoundManager.playSound(0);
    }

    /**
     * Taps in the bottom strip start the fight on the left half and ask to quit on the right. A
     * tap on a shop slot selects it first and buys it on a second tap. The hit tests use layout
     * from the last paint.
     */
    static void onPointer(int x, int y) {
        if (battleDone) { GameCanvas.setScreen(1); return; }
        if (battleOn) return;
        if (y > GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4) {
            if (x < GameCanvas.screenWidth / 2) startBattle();
            else GameCanvas.showYesNoDialog(60, "Tho\u00e1t C\u1edd Li\u00ean Qu\u00e2n? Ti\u1ebfn tr\u00ecnh s\u1ebd m\u1ea5t.");
            return;
        }
        for (int i = 0; i < 5; i++) {
            if (GameCanvas.isInside(x, y, shopX + i * shopItemW, shopY, shopItemW, shopItemH)) {
                selectMode = 0;
                if (cursor == i) buyUnit(i); else cursor = i;
                return;
            }
        }
    }
    /**
     * Written in paint before onPointer uses it for shop hit tests.
     */
    private static int shopX;
}
