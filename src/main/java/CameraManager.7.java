final class CameraManager
{
    private static int[] moveSteps;
    static int[] bestTier;
    static int[] pairBuffer;
    private static int[] milestoneKills;
    static int lastTick;
    static int mapWidth;
    static byte[] mapData;
    static int[][] laneHistory;
    static int[] baseY;
    static int heroCount;
    static boolean botMode;
    static boolean allowRespawn;
    static boolean endFlag;
    static int elapsedTicks;
    static int cachedCount;
    static Entity[] units;
    static int unitCount;
    static Entity[] heroes;
    static Entity localPlayer;
    static Entity[] heroSlots;
    static int[] entityX;
    static Entity[] deadUnits;
    static int gameTime;
    private static int bonusA;
    private static int bonusB;
    static int endingState;
    static int[] scores;
    static int dropDelay;
    private static byte[] fineTiles;
    private static int cachedTick;
    private static int damageScale;
    private static boolean infantryUpgraded;
    static int empowerMs;
    private static int[] hpScaleByTier;
    private static int[] armorScaleByTier;
    private static int[] scoutedBits;
    private static int caesarSide;
    private static int caesarLevel;
    private static String[] laneNames;
    static int[] lanePositions;
    private static int[] pendingDamage;
    private static Entity[][] projectileHitList;
    private static int[] slotCounts;
    static String lastMessage;
    
    private static boolean isUnitNearby(final int team, final Entity u) {
        for (int i = 0; i < unitCount; ++i) {
            final Entity other;
            // Checks for a living minion of the given team within 130 units (16900 squared).
            if ((other = units[i]).alive && other.kind == 1 && other.team == team && distanceSquared(other, u) < 16900) {
                return true;
            }
        }
        return false;
    }
    
    private static void assignTargets(final Entity u, final Entity target) {
        for (int i = 0; i < unitCount; ++i) {
            final Entity other;
            // Nearby same-team minions within 110 units (12100 squared) are redirected to the
            // target, but only those the target allows through canAct.
            if ((other = units[i]).alive && other.team == u.team && other.kind == 1 && distanceSquared(other, u) < 12100 && target.canAct(other.team)) {
                other.target = target;
            }
        }
    }
    
    // Handles the death of an entity, crediting the killer or, for heroes, the enemy hero that hit it most recently.
    private static void applyUnitEvent(final Entity defender, final Entity attacker) {
        defender.alive = false;
        defender.attackPower = 0;
        Entity killer;
        // Only a hero attacker is credited directly. A hero killed by a minion, tower or monster
        // is instead credited to the enemy hero whose deathTimes entry is the most recent within
        // the last 10000 ms. If there is no such hero, there is no killer.
        if ((killer = ((attacker != null && attacker.kind == 0) ? attacker : null)) == null && defender.kind == 0) {
            int bestSlot = -1;
            int minTick = gameTime - 10000;
            for (int i = 0; i < heroCount; ++i) {
                if (heroes[i].team != defender.team && defender.deathTimes[i] > minTick) {
                    minTick = defender.deathTimes[i];
                    bestSlot = i;
                }
            }
            if (bestSlot >= 0) {
                killer = heroes[bestSlot];
            }
        }
        switch (defender.kind) {
            case 0: {
                final int killStreak;
                // The streak is captured before it is reset on the next lines, because the
                // shutdown message further down must see the streak the defender had before dying.
                killStreak = defender.streak;
                ++defender.deaths;
                defender.streak = 0;
                // The bounty is a fraction of goldForTime: 50% in mode 6, 80% in mode 2, otherwise
                // 100%. For example, at 200000 ms in mode 2 it is 40000 * 8 / 10 = 32000. Bot mode
                // always uses 4000.
                defender.bounty = ((botMode ? 4000 : goldForTime(gameTime) * ((MatchSettings.gameMode == 6) ? 5 : ((MatchSettings.gameMode == 2) ? 8 : 10)) / 10));
                defender.moveCooldown = 0;
                defender.target = null;
                if (defender.isHuman) {
                    addRecentName("Bạn đã bị hạ gục!", 16736352);
                }
                addEffect(4, defender.tileX(), defender.tileY(), 0, 0, 16, 16728128, 400);
                addEffectFlagged(11, 3, defender.tileX(), defender.tileY() - 10, false, 650);
                if (killer != null) {
                    final boolean first;
                    // This is read before scores is incremented, so it is true only for the first
                    // kill of the match by either team.
                    first = (scores[0] + scores[1] == 0);
                    ++killer.kills;
                    ++killer.streak;
                    // A kill within 10000 ms of the previous one extends the chain, capped at 5;
                    // otherwise the chain restarts at 1. The range 2..5 maps onto indices 0..3 of
                    // the four-name arrays below.
                    killer.multiKills = ((gameTime - killer.lastKillTick < 10000) ? Math.min(5, killer.multiKills + 1) : 1);
                    killer.lastKillTick = gameTime;
                    ++scores[killer.team];
                    // There are 20 extra points per level the defender is above the killer. For
                    // example, defender level 8 and killer level 5 give 200 + 60 = 260.
                    addScore(killer, 200 + Math.min(defender.streak, 0) * 50 + Math.max(0, defender.level - killer.level) * 20);
                    addExp(killer, 60 + defender.level * 15);
                    for (int i = 0; i < heroCount; ++i) {
                        final Entity ally;
                        // An ally assists if it damaged the defender within the last 10000 ms, or
                        // is alive and within 180 units (32400 squared).
                        if ((ally = heroes[i]) != killer && ally.team == killer.team && (
                                defender.deathTimes[i] > gameTime - 10000 ||
                                (ally.alive && distanceSquared(ally, defender) < 32400)
                                )) {
                            ++ally.assists;
                            addScore(ally, 80);
                            addExp(ally, 40 + (defender.level << 3));
                        }
                    }
                    String killMessage;
                    killMessage = killer.displayName + " hạ gục " + defender.displayName;
                    if (killer.streak >= 3) {
                        killMessage = killer.displayName + ((killer.streak >= 5) ? " HỦY DIỆT! " : " LIÊN TIẾP! ") + "(" + killer.streak + ")";
                    }
                    addRecentName(killMessage, (killer.team == 0) ? 8433919 : 16748688);
                    final int multiKills;
                    multiKills = killer.multiKills;
                    final int streak;
                    streak = killer.streak;
                    final boolean localKiller;
                    localKiller = (killer.team == localPlayer.team);
                    if (killer == localPlayer) {
                        Announcer.announce(first ? "Chiến công đầu" : ((multiKills >= 2) ? new String[] { "Giết hai mạng", "Giết ba mạng", "Giết bốn mạng", "Giết năm mạng" }[multiKills - 2] : ((streak >= 3) ? ("Chuỗi " + streak + " mạng") : ("Hạ gục " + defender.displayName))));
                    }
                    else if (defender == localPlayer) {
                        Announcer.announce("Bạn bị hạ bởi " + killer.displayName);
                    }
                    if (first) {
                        setLastMessage("CHIẾN CÔNG ĐẦU!", killer.team);
                        Audio.reset();
                    }
                    else if (multiKills >= 2) {
                        final String[] multiNames = new String[] { "Giết hai mạng", "Giết ba mạng", "Giết bốn mạng", "Giết năm mạng" };
                        setLastMessage(new StringBuffer().append(localKiller ? "" : "Kẻ thù ").append(multiNames[multiKills - 2]).append("!").toString(), killer.team);
                        new StringBuffer().append(localKiller ? "" : "e_").append("multi").append(multiKills);
                        Audio.reset();
                    }
                    else if (killStreak >= 3) {
                        setLastMessage("CHẤM DỨT!", killer.team);
                        Audio.reset();
                    }
                    else if (streak >= 3) {
                        final String[] spreeNames = new String[] { "Cuồng sát", "Bá đạo", "Thống trị", "Tắm máu", "Cỗ máy giết người" };
                        // Streaks 3..7 index spreeNames. Longer streaks use a fixed title that
                        // depends on which side the killer is on.
                        final String spreeName = (streak - 3 < 5) ? spreeNames[streak - 3] : (localKiller ? "Thần thánh" : "Huyền thoại");
                        setLastMessage(new StringBuffer().append(localKiller ? "" : "Kẻ địch ").append(spreeName).append("!").toString(), killer.team);
                        new StringBuffer().append(localKiller ? "" : "e_").append("spree").append(Math.min(8, streak));
                        Audio.reset();
                    }
                    else if (defender == localPlayer) {
                        setLastMessage("Bạn đã bị hạ", killer.team);
                        Audio.reset();
                    }
                    else if (killer == localPlayer) {
                        setLastMessage("Bạn đã hạ một kẻ địch", localPlayer.team);
                        Audio.reset();
                    }
                    else if (defender.team == localPlayer.team) {
                        setLastMessage("Một đồng minh đã bị hạ", killer.team);
                        Audio.reset();
                    }
                    else {
                        setLastMessage("Một kẻ địch đã bị hạ", killer.team);
                        Audio.reset();
                    }
                }
                else {
                    addRecentName(defender.displayName + " đã bị hạ gục", 12632256);
                    if (defender == localPlayer) {
                        setLastMessage("Bạn đã bị hạ", 1 - localPlayer.team);
                        Audio.reset();
                    }
                }
                // Per-slot hit times are cleared so that hits from this life cannot credit a kill
                // or assist on a later death. The 20 slots match the size of heroes.
                for (int i = 0; i < 20; ++i) {
                    defender.deathTimes[i] = -99999;
                }
                { break; }
            }
            case 1: {
                addEffect(7, defender.tileX(), defender.tileY(), (defender.type >= 4) ? (6 + defender.type) : ((defender.type == 3) ? (8 + defender.team) : unitIconIndex(defender)), (defender.direction >= 0 && (defender.direction != 0 || defender.team != 1)) ? 0 : 1, 0, 0, 700);
                final int killReward;
                killReward = ((defender.type == 5) ? 120 : ((defender.type == 4) ? 70 : ((defender.type == 3) ? 60 : ((defender.type == 2) ? 45 : ((defender.type == 1) ? 18 : 22)))));
                if (killer != null) {
                    addScore(killer, killReward);
                    ++killer.hits;
                }
                for (int i = 0; i < heroCount; ++i) {
                    final Entity nearby;
                    // Experience goes to any living enemy hero within 170 units (28900 squared),
                    // whether or not it landed the kill.
                    if ((nearby = heroes[i]).alive && nearby.team != defender.team && distanceSquared(nearby, defender) < 28900) {
                        int exp;
                        exp = ((defender.type >= 3) ? (60 + (defender.type - 3) * 30) : ((defender.type == 2) ? 40 : 22));
                        addExp(nearby, exp);
                        // Nearby heroes other than the killer permanently gain 4 hp and 4 hpBonus
                        // per minion death, except in bot mode.
                        if (nearby != killer && !botMode) {
                            nearby.hp += 4;
                            nearby.hpBonus += 4;
                        }
                    }
                }
                { break; }
            }
            case 2: {
                defender.attackPower = 0;
                addEffect(4, defender.tileX(), defender.tileY() - 8, 0, 0, 26, 16752704, 700);
                for (int i = 0; i < heroCount; ++i) {
                    if (heroes[i].team != defender.team) {
                        addScore(heroes[i], 120);
                    }
                }
                if (killer != null) {
                    addScore(killer, 100);
                    ++killer.towersDestroyed;
                    if (killer == localPlayer) {
                        Announcer.announce("Phá trụ");
                    }
                }
                addRecentName(((defender.team == 0) ? "Trụ xanh" : "Trụ đỏ") + " đã bị phá hủy!", (defender.team == 0) ? 16748688 : 8433919);
                Audio.reset();
                setLastMessage((defender.team == localPlayer.team) ? "Trụ đồng minh bị phá hủy" : "Trụ đối phương bị phá hủy", 1 - defender.team);
                // Resetting to -1 makes the next reader of cachedTick recompute rather than reuse
                // a stale value.
                cachedTick = -1;
                if (canSummon(defender.team)) {
                    addRecentName("Nhà chính " + ((defender.team == 0) ? "xanh" : "đỏ") + " đã lộ diện!", 16769120);
                }
                // Only the first low-stage tower lost in each lane reveals super minions for the
                // enemy. The bit per lane in scoutedBits stops repeat announcements.
                if (defender.stage <= 1 && defender.laneIndex >= 0 && defender.laneIndex < 3 && (scoutedBits[1 - defender.team] & 1 << defender.laneIndex) == 0x0) {
                    scoutedBits[1 - defender.team] |= 1 << defender.laneIndex;
                    addRecentName(((defender.team == 0) ? "Đội đỏ" : "Đội xanh") + " có LÍNH SIÊU CẤP ở " + laneNames[defender.laneIndex] + "!", (defender.team == localPlayer.team) ? 16748688 : 8454016);
                    Audio.playSound(31);
                    return;
                }
                break;
            }
            case 3: {
                addEffect(4, defender.tileX(), defender.tileY(), 0, 0, 40, 16764992, 1500);
                Audio.playSound(4);
                // The winner is the side opposite the destroyed base. endingState stays -1 until
                // then.
                endingState = 1 - defender.team;
                dropDelay = 0;
                return;
            }
            case 4: {
                addEffectFlagged(11, 3, defender.tileX(), defender.tileY() - 10, false, 650);
                final int[] stats;
                stats = MonsterTable.monsterStats[MonsterTable.tierOffset(defender.type, defender.level)];
                // The respawn is scheduled before the killer check, so the monster returns even
                // when no hero gets credit.
                setRespawnTime(defender);
                if (killer != null) {
                    // Type 5 pays its score and exp in its own block further down, so it is
                    // skipped here to avoid paying twice.
                    if (defender.type != 5) {
                        addScore(killer, stats[9]);
                        addExp(killer, stats[10]);
                    }
                    final String teamName;
                    teamName = ((killer.team == 0) ? "Đội xanh" : "Đội đỏ");
                    final int notifColor;
                    notifColor = ((killer.team == localPlayer.team) ? 8454016 : 16748688);
                    if (defender.type == 3 || defender.type == 4) {
                        // The index is team * 2 plus 0 for a dragon or 1 for a baron, within the
                        // four slots.
                        milestoneKills[(killer.team << 1) + defender.type - 3]++;
                    }
                    if (defender.type == 3) {
                        final int dragonLevel;
                        dragonLevel = moveSteps[0];
                        final int killerTeam = killer.team;
                        // The dragon tier can drop only when an empower window is configured
                        // (empowerMs > 0) and the team's previous window, whose end time is held
                        // in pairBuffer, has passed. Otherwise the tier only rises.
                        if ((empowerMs > 0 && gameTime >= pairBuffer[killerTeam]) || dragonLevel > bestTier[killerTeam]) {
                            bestTier[killerTeam] = dragonLevel;
                        }
                        pairBuffer[killerTeam] = gameTime + empowerMs;
                        for (int i = 0; i < unitCount; ++i) {
                            final Entity minion;
                            if ((minion = units[i]).alive && minion.kind == 1 && minion.team == killerTeam && minion.type < 4) {
                                upgradeUnit(minion, bestTier[killerTeam]);
                            }
                        }
                        for (int i = 0; i < heroCount; ++i) {
                            if (heroes[i].team == killerTeam) {
                                // Rewards are scaled by damageScale as a percentage. For example,
                                // dragon level 2 at 100 gives 40 + 60 = 100 score and 60 + 80 =
                                // 140 exp.
                                addScore(heroes[i], (40 + dragonLevel * 30) * damageScale / 100);
                                addExp(heroes[i], (60 + dragonLevel * 40) * damageScale / 100);
                            }
                        }
                        if (killerTeam == localPlayer.team) {
                            Announcer.announce("Hạ Rồng Hắc Ám");
                        }
                        addRecentName(teamName + " hạ RỒNG HẮC ÁM cấp " + dragonLevel + ": lính được cường hóa!", notifColor);
                        setLastMessage("HẠ RỒNG HẮC ÁM!", killerTeam);
                        Audio.playSound(19);
                        addEffect(4, defender.tileX(), defender.tileY(), 0, 0, 34, 16769152, 900);
                        if (killerTeam == localPlayer.team) {
                            Platform.showToast("Lính đồng minh được cường hóa");
                        }
                        // Dragon and baron levels start at 1 and stop at 3, so each later kill is
                        // announced at a higher level until the cap.
                        if (moveSteps[0] < 3) {
                            ++moveSteps[0];
                        }
                    }
                    if (defender.type == 4) {
                        final int baronLevel;
                        baronLevel = moveSteps[1];
                        for (int i = 0; i < heroCount; ++i) {
                            if (heroes[i].team == killer.team) {
                                // For example, baron level 1 gives every hero on the killer's team
                                // a 90000 ms buff.
                                heroes[i].buffTimer = 60000 + baronLevel * 30000;
                                addScore(heroes[i], 40 + baronLevel * 30);
                                addExp(heroes[i], 60 + baronLevel * 40);
                            }
                        }
                        if (infantryUpgraded) {
                            final int killerTeam = killer.team;
                            if (baronLevel > bestTier[killerTeam]) {
                                bestTier[killerTeam] = baronLevel;
                            }
                            for (int i = 0; i < unitCount; ++i) {
                                final Entity minion;
                                if ((minion = units[i]).alive && minion.kind == 1 && minion.team == killerTeam && minion.type < 4) {
                                    upgradeUnit(minion, bestTier[killerTeam]);
                                }
                            }
                        }
                        if (killer.team == localPlayer.team) {
                            Announcer.announce("Hạ Rồng Bạo Chúa");
                        }
                        addRecentName(teamName + " hạ RỒNG BẠO CHÚA cấp " + baronLevel + ": +20% sức mạnh" + (infantryUpgraded ? ", lính được cường hóa" : ""), notifColor);
                        setLastMessage("HẠ RỒNG BẠO CHÚA!", killer.team);
                        Audio.playSound(19);
                        addEffect(4, defender.tileX(), defender.tileY(), 0, 0, 44, 11559167, 1100);
                        if (killer.team == localPlayer.team) {
                            Platform.showToast("Cả đội +20% sức mạnh");
                        }
                        caesarSide = killer.team;
                        caesarLevel = baronLevel;
                        addRecentName(teamName + " có " + ((baronLevel >= 3) ? "LÍNH CAESAR TIÊN PHONG (vĩnh viễn)!" : ("LÍNH CAESAR cấp " + baronLevel + "!")), notifColor);
                        setLastMessage((baronLevel >= 3) ? "Lính Caesar tiên phong xuất trận!" : "Lính Caesar đi cùng đợt lính sau!", killer.team);
                        if (baronLevel >= 3) {
                            // A level 3 baron never respawns. This overrides the time set by
                            // setRespawnTime above.
                            defender.respawnTime = Integer.MAX_VALUE;
                        }
                        if (moveSteps[1] < 3) {
                            ++moveSteps[1];
                        }
                    }
                    if (defender.type == 5) {
                        addScore(killer, stats[9]);
                        addExp(killer, stats[10]);
                        if (killer == localPlayer) {
                            addRecentName(MonsterTable.monsterTitles[3] + ": +" + stats[9] + " vàng", 8446207);
                        }
                    }
                    if (defender.type == 1) {
                        killer.blueBuff = 70000;
                        if (killer == localPlayer) {
                            addRecentName("Nhận BÙA XANH!", 6332671);
                        }
                    }
                    if (defender.type == 2) {
                        killer.redBuff = 70000;
                        if (killer == localPlayer) {
                            addRecentName("Nhận BÙA ĐỎ!", 16736320);
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Bounty base by elapsed match time in ms. For example, 100000 gives 20000 and 500000 gives
     * 70000.
     */
    private static int goldForTime(final int time) {
        return (time < 120000) ? 20000 : ((time < 180000) ? 30000 : ((time < 300000) ? 40000 : ((time < 420000) ? 60000 : ((time < 600000) ? 70000 : 90000))));
    }
    
    static boolean isBeforeLateGame() {
        return gameTime < 240000 && !botMode;
    }
    
    private static void setRespawnTime(final Entity minion) {
        // Respawn is at least 5000 ms away, whatever column 12 of the monster stats holds.
        minion.respawnTime = gameTime + Math.max(5000, MonsterTable.monsterStats[MonsterTable.tierOffset(minion.type, minion.level)][12]);
    }
    
    /**
     * The previous tier's scaling is divided out before the new tier is applied, so multipliers do
     * not compound. For example, going from tier 1 to 2, maxHp 700 becomes 700 * 100 / 140 = 500,
     * then 500 * 170 / 100 = 850. Integer division can lose a little on each step. tier must be in
     * 0..3.
     */
    private static void upgradeUnit(final Entity minion, final int tier) {
        if (minion.tier >= tier) {
            return;
        }
        final int hp;
        hp = hpScaleByTier[tier];
        final int armor;
        armor = armorScaleByTier[tier];
        if (minion.tier > 0) {
            final int prevHp;
            prevHp = hpScaleByTier[minion.tier];
            final int prevArmor;
            prevArmor = armorScaleByTier[minion.tier];
            minion.maxHp = minion.maxHp * 100 / prevHp;
            // Attack power follows the HP table, not the armor table.
            minion.attackPower = minion.attackPower * 100 / prevHp;
            minion.armor = minion.armor * 100 / prevArmor;
        }
        minion.maxHp = minion.maxHp * hp / 100;
        minion.attackPower = minion.attackPower * hp / 100;
        minion.armor = minion.armor * armor / 100;
        // Attack becomes a fixed value per tier rather than a scaled one. Low and high are set
        // equal, so the damage roll no longer varies.
        minion.attackLow = ((minion.type == 3) ? 45 : 10) + tier * 15;
        minion.attackHigh = minion.attackLow;
        minion.attackRange = ((minion.type == 3) ? 27 : 36) + tier * 3;
        minion.tier = tier;
    }
    
    /**
     * This counts the team's towers with positive maxHp that are no longer alive.
     */
    private static int countLiveTowers(final int team) {
        int count;
        int i;
        Entity tower;
        for (i = (count = 0); i < unitCount; ++i) {
            if ((tower = units[i]).kind == 2 && tower.team == team && tower.maxHp > 0 && !tower.alive) {
                ++count;
            }
        }
        return count;
    }
    
    static int unitIconIndex(final Entity minion) {
        // The index is team * 4 plus an offset. Type 0 uses offset 3 once upgraded or if subtype
        // 3, otherwise 0. Other types use their type. For example, team 1 and type 2 give 6.
        return (minion.team << 2) + ((minion.type == 0) ? ((minion.tier > 0 || minion.subtype == 3) ? 3 : 0) : minion.type);
    }
    
    static {
        // Both start at 1, so the first dragon and baron are level 1.
        CameraManager.moveSteps = new int[] { 1, 1 };
        CameraManager.bestTier = new int[2];
        CameraManager.pairBuffer = new int[2];
        CameraManager.milestoneKills = new int[4];
        CameraManager.laneHistory = new int[3][];
        CameraManager.baseY = new int[2];
        CameraManager.allowRespawn = true;
        CameraManager.units = new Entity[150];
        CameraManager.heroes = new Entity[20];
        CameraManager.heroSlots = new Entity[2];
        CameraManager.entityX = new int[28];
        CameraManager.deadUnits = new Entity[28];
        CameraManager.endingState = -1;
        CameraManager.scores = new int[2];
        CameraManager.cachedTick = -1;
        // damageScale is a percentage, defaulting to 100. With empowerMs left at 0, the dragon
        // tier never drops.
        CameraManager.damageScale = Platform.getIntProperty("abyrew", 100);
        CameraManager.infantryUpgraded = (Platform.getIntProperty("caeemp", 0) != 0);
        CameraManager.empowerMs = Platform.getIntProperty("empms", 0);
        CameraManager.hpScaleByTier = new int[] { 100, 140, 170, 200 };
        CameraManager.armorScaleByTier = new int[] { 100, 150, 190, 240 };
        CameraManager.scoutedBits = new int[2];
        CameraManager.caesarSide = -1;
        CameraManager.laneNames = new String[] { "đường trên", "đường giữa", "đường dưới" };
        CameraManager.lanePositions = new int[64];
        CameraManager.pendingDamage = new int[64];
        CameraManager.projectileHitList = new Entity[64][12];
        CameraManager.slotCounts = new int[20];
    }
}
