final class CameraManager {

    private static int[] ringLevels = {1, 1};
    static int[] bestTier = new int[2];
    static int[] pairBuffer = new int[2];
    private static int[] bulletCounters = new int[4];
    static int mapWidth;
    static int mapHeight;
    static int mapWidth2;
    static int mapHeight2;
    static int[] baseY = new int[2];
    static int heroCount;
    static boolean botMode;
    static boolean allowRespawn = true;
    static boolean botAutoRevive = true;
    static boolean matchStarted;
    static Unit focusUnit;
    static int effectCount;
    static Unit[] units = new Unit[150];
    static int unitCount;
    static Unit[] heroes = new Unit[20];
    static Unit localPlayer;
    static Unit[] teamCores = new Unit[2];
    static int[] statCounters = new int[28];
    static int gameTime;
    static long lastFrameTime;
    private static int spawnAccumulator;
    static boolean gameOver;
    private static int nextWaveTime;
    private static int bonusA;
    private static int bonusB;
    static int endingState = -1;
    static int[] teamScores = new int[2];
    static int dropDelay;
    private static int itemPowerPercent = App.getIntProperty("itempow", 100);
    private static int cachedTick = -1;
    static int lastTick;
    static int[] maxScores = new int[2];
    static int[] minScores = new int[2];
    private static int[] scoutedBits = new int[2];
    private static int caesarSide = -1;
    private static int caesarLevel;
    static boolean[] attackedFlags = new boolean[64];
    static int[] lanePositions = new int[64];
    static int[] respawnTimers = new int[20];
    static int[] assistCounts = new int[20];
    static int[] effectTimers = new int[40];
    static int[] messageTimers = new int[14];
    static int gameState;
    static int nextUnitId;
    static int resultCode;
    static boolean matchOver;
    static int cameraTileX;
    static int cameraTileY;
    private static int[] slotX = new int[64];
    private static int[] slotY = new int[64];

    private static void resetBattle() {
        Synergy.ringRadius[0] = Synergy.ringRadius[1] = 0;
        Synergy.bestTierTypes[0] = Synergy.bestTierTypes[1] = -1;
        Synergy.bestTierSlots[0] = Synergy.bestTierSlots[1] = -1;
        Synergy.bestTierUnits[0] = Synergy.bestTierUnits[1] = null;
        cachedTick = -1;
        gameTime = 0; spawnAccumulator = 0; lastFrameTime = 0L; gameOver = false;
        // Bot matches schedule the first wave sooner.
        nextWaveTime = botMode ? 8000 : 10000;
        maxScores[0] = maxScores[1] = 0;
        minScores[0] = minScores[1] = 0;
        scoutedBits[0] = scoutedBits[1] = 0;
        caesarSide = -1;
        caesarLevel = 0;
        bonusB = bonusA = 0;
        endingState = -1;
        teamScores[0] = teamScores[1] = 0;
        bulletCounters[0] = bulletCounters[1] = bulletCounters[2] = bulletCounters[3] = 0;
        // Ring levels restart at 1, not 0.
        ringLevels[0] = ringLevels[1] = 1;
        bestTier[0] = bestTier[1] = 0;
        pairBuffer[0] = pairBuffer[1] = 0;
        dropDelay = 0;
        for (int i = 0; i < 64; i++) attackedFlags[i] = false;
        for (int i = 0; i < 20; i++) assistCounts[i] = 0;
        for (int i = 0; i < 40; i++) effectTimers[i] = 0;
        for (int i = 0; i < 14; i++) messageTimers[i] = 0;
        gameState = 0;
        nextUnitId = 0;
        resultCode = 0;
        matchOver = false;
        Overlay.current = null;
        focusUnit = null;
        resetCaches();
        allowRespawn = true;
        botAutoRevive = true;
    }

    static void showIntro() {
        // Sets the frame clock to now so the first frame does not count time spent before the
        // intro.
        lastFrameTime = System.currentTimeMillis();
        spawnAccumulator = 0;
        gameOver = false;
        if (localPlayer != null) {
            // Positions carry four extra low bits, and shifting right by 4 gives the coordinate
            // used for the camera and effects.
            cameraTileX = localPlayer.posX >> 4;
            cameraTileY = localPlayer.posY >> 4;
        }
        addRecentName("Chào mừng đến Việt Nam Arena!", 0xFFE080);
        if (botMode) addRecentName("Luyện tập: phím mềm trái để hồi máu / đặt lại", 0xA0D0FF);
        if (HeroData.loadError != null && !Settings.hideErrors) addRecentName("Lỗi dữ liệu: " + HeroData.loadError, 0xFF8080);
    }

    static void triggerWave() {
        queueEvent(6, 0, 0);
    }

    // Repeated copies of the same item give a reduced share of its stats.
    static int duplicateBonus(Unit unit, int index) {
        if (isSpecialType(unit.items[index])) return 100;
        int duplicateIndex = 0;
        for (int i = 0; i < index; i++) {
            if (unit.items[i] == unit.items[index]) ++duplicateIndex;
        }
        return duplicateIndex == 0 ? 100 : duplicateIndex == 1 ? 40 : 20;
    }

    private static boolean isSpecialType(int i) {
        return i == 0 || i == 5 || i == 25 || i == 28;
    }

    /**
     * Counts every copy already owned, so this is the share a newly added copy would get. With two
     * copies owned, a third gets 20.
     */
    static int typeDuplicateBonus(Unit unit, int itemId) {
        if (isSpecialType(itemId)) return 100;
        int c = 0;
        for (int i = 0; i < unit.itemCount; i++) if (unit.items[i] == itemId) ++c;
        return c == 0 ? 100 : c == 1 ? 40 : 20;
    }

    private static void updateUnit(Unit unit) {
        // Cooldowns tick down by 50 per call even for dead units, so they keep running while the
        // unit waits to respawn.
        if (unit.shieldCooldown > 0) unit.shieldCooldown -= 50;
        if (unit.passiveCooldown2 > 0) unit.passiveCooldown2 -= 50;
        if (unit.passiveCooldown3 > 0) unit.passiveCooldown3 -= 50;
        if (unit.passiveCooldown4 > 0) unit.passiveCooldown4 -= 50;
        if (unit.passiveCooldown5 > 0) unit.passiveCooldown5 -= 50;
        if (unit.passiveCooldown6 > 0) unit.passiveCooldown6 -= 50;
        if (unit.synergyCooldown > 0) unit.synergyCooldown -= 50;
        if (unit.itemCooldown > 0) unit.itemCooldown -= 50;
        if (unit.assistCooldown > 0) unit.assistCooldown -= 50;
        if (!unit.alive) return;
        // Stacks cap at 16. One stack needs 30000 / 50 = 600 live calls, and stats are rebuilt at
        // once so the new stack counts.
        if (unit.growthStacks < 16 && getSkillBonus(unit) > 0) {
            unit.growthTimer += 50;
            if (unit.growthTimer >= 30000) { unit.growthTimer = 0; ++unit.growthStacks; recalcStats(unit, false); }
        }
        if (hasFlag(unit, 17) && unit.shieldCooldown <= 0) {
            // Max keeps a larger existing shield. At level 10 this grants 300 + 500 = 800.
            unit.shield = Math.max(unit.shield, 300 + 50 * unit.level);
            unit.shieldTime = Math.max(unit.shieldTime, 4000);
            unit.shieldCooldown = 18000;
        }
        // Pulses only when gameTime is an exact multiple of 1000, so gameTime must advance in
        // steps that land on it. The 3600 squared distance is a radius of 60. Kinds 2 and 3 are
        // skipped, and any kind other than 0 takes double damage.
        if ((gameTime % 1000) == 0 && hasFlag(unit, 16)) {
            for (int i = 0; i < unitCount; ++i) {
                Unit other = units[i];
                if (other.alive && other.team != unit.team && canAttack(unit, other) && distanceSquared(other, unit) < 3600 && other.kind != 2 && other.kind != 3)
                    applyDamage(unit, other, (100 + 4 * unit.level) * (other.kind == 0 ? 1 : 2), true, false, false);
            }
        }
        // The else-if chain lets one unit fire at most one synergy per check. Flag 20 takes
        // precedence over 21, and so on down.
        if (unit.synergyCooldown <= 0 && (gameTime % 250) == 0) {
            Unit owner = unit;
            int level = unit.level;
            if (hasFlag(owner, 20)) {
                boolean triggered = false;
                for (int i = 0; i < heroCount; ++i) {
                    Unit ally;
                    // 40000 is a squared radius of 200.
                    if ((ally = heroes[i]).alive && ally.team == owner.team && distanceSquared(ally, owner) < 40000 && ally.hpPercent() < 45 && hasEnemyNear(ally, 220)) triggered = true;
                }
                if (triggered) {
                    for (int i = 0; i < heroCount; ++i) {
                        Unit ally = heroes[i];
                        if (ally.alive && ally.team == owner.team && distanceSquared(ally, owner) < 40000) {
                            ally.shield = Math.max(ally.shield, 880 + 80 * (level - 1));
                            ally.shieldTime = Math.max(ally.shieldTime, 2000);
                            addEffect(0, ally.posX >> 4, ally.posY >> 4, 0, 0, 14, 0xFFE060, 400);
                        }
                    }
                    owner.synergyCooldown = 60000;
                    showUnitMessage(owner, "Thần Khiên");
                }
            } else if (hasFlag(owner, 21)) {
                boolean triggered = false;
                for (int i = 0; i < heroCount; ++i) {
                    Unit ally;
                    // && binds tighter than ||, so a stun over 300 triggers this alone. Low HP
                    // counts only with an enemy near.
                    if ((ally = heroes[i]).alive && ally.team == owner.team && distanceSquared(ally, owner) < 40000 && (ally.stunTime > 300 || ally.hpPercent() < 35 && hasEnemyNear(ally, 220))) triggered = true;
                }
                if (triggered) {
                    for (int i = 0; i < heroCount; ++i) {
                        Unit ally = heroes[i];
                        if (ally.alive && ally.team == owner.team && distanceSquared(ally, owner) < 40000) {
                            ally.stunTime = 0; ally.slowTime = 0; ally.slowPercent = 0;
                            ally.hp = Math.min(ally.maxHp, ally.hp + 550 + 50 * (level - 1));
                            addEffect(0, ally.posX >> 4, ally.posY >> 4, 0, 0, 14, 0x80FF80, 400);
                        }
                    }
                    owner.synergyCooldown = 90000;
                    showUnitMessage(owner, "Mở Trói");
                }
            } else if (hasFlag(owner, 22)) {
                if (hasEnemyNear(owner, 260)) {
                    for (int i = 0; i < heroCount; ++i) {
                        Unit ally;
                        if ((ally = heroes[i]).alive && ally.team == owner.team && distanceSquared(ally, owner) < 40000) {
                            ally.eyeBuffPercent = Math.max(ally.eyeBuffPercent, 40);
                            ally.eyeBuffTime = Math.max(ally.eyeBuffTime, 2000);
                            ally.blindTime = 0;
                        }
                    }
                    for (int i = 0; i < heroCount; ++i) {
                        Unit enemy;
                        // 67600 is a squared radius of 260, wider than the 200 used for allies.
                        if ((enemy = heroes[i]).alive && enemy.team != owner.team && distanceSquared(enemy, owner) < 67600)
                            enemy.blindTime = Math.max(enemy.blindTime, 4000);
                    }
                    owner.synergyCooldown = 45000;
                    showUnitMessage(owner, "Ma Nhãn");
                }
            } else if (hasFlag(owner, 23)) {
                Unit target = null;
                for (int i = 0; i < heroCount; ++i) {
                    Unit candidate;
                    // Picks the lowest-HP enemy hero that the owner's team can see, within radius
                    // 230 (52900 squared). Damage is a tenth of that target's max HP.
                    if ((candidate = heroes[i]).alive && candidate.team != owner.team && candidate.isVisibleTo(owner.team) && distanceSquared(candidate, owner) < 52900 && (target == null || candidate.hp < target.hp))
                        target = candidate;
                }
                if (target != null) {
                    addEffect(5, owner.posX >> 4, (owner.posY >> 4) - 10, target.posX >> 4, (target.posY >> 4) - 8, 0, 0xFF8040, 300);
                    applyDamage(owner, target, target.maxHp / 10, true, true, false);
                    target.slowPercent = Math.max(target.slowPercent, 30);
                    target.slowTime = Math.max(target.slowTime, 1000);
                    owner.synergyCooldown = 45000;
                    showUnitMessage(owner, "Hủy Diệt");
                }
            } else if (hasFlag(owner, 24) && hasEnemyNear(owner, 230)) {
                for (int i = 0; i < heroCount; ++i) {
                    Unit ally;
                    if ((ally = heroes[i]).alive && ally.team == owner.team && distanceSquared(ally, owner) < 40000) {
                        ally.powerBuffPercent = Math.max(ally.powerBuffPercent, 22 + 2 * (level - 1));
                        ally.powerBuffTime = Math.max(ally.powerBuffTime, 5000);
                        addEffect(0, ally.posX >> 4, ally.posY >> 4, 0, 0, 14, 0xC0C0FF, 400);
                    }
                }
                owner.synergyCooldown = 45000;
                showUnitMessage(owner, "Nguyên Lực");
            }
        }
        // Bots only. Triggers when the followed unit is below 55% HP with an enemy hero within
        // 220.
        if (!unit.humanControlled && unit.followTarget != null && unit.assistCooldown <= 0 && unit.followTarget.hpPercent() < 55 && hasEnemyNear(unit.followTarget, 220))
            BotAI.helpAlly(unit);
    }

    private static void showUnitMessage(Unit unit, String s) {
        // 48400 is a squared radius of 220. Teammates outside it do not see the message.
        if (unit == localPlayer || (localPlayer != null && unit.team == localPlayer.team && distanceSquared(unit, localPlayer) < 48400))
            addRecentName(GameData.removeDiacritics(GameData.heroNames[unit.heroId]) + ": " + s, 0xFFE080);
    }

    /**
     * Only heroes are checked, not other units. The range is squared to match distanceSquared.
     */
    private static boolean hasEnemyNear(Unit unit, int range) {
        for (int i = 0; i < heroCount; ++i) {
            Unit other;
            if ((other = heroes[i]).alive && other.team != unit.team && distanceSquared(other, unit) < range * range) return true;
        }
        return false;
    }

    /**
     * The first item with a positive value in column 18 decides the bonus. Later items are
     * ignored.
     */
    private static int getSkillBonus(Unit unit) {
        for (int i = 0; i < unit.itemCount; ++i) {
            int n;
            if ((n = GameData.itemStats[unit.items[i]][18]) > 0) return n;
        }
        return 0;
    }

    /**
     * Bits come from item column 17 and must stay within 0..31 to fit the int.
     */
    static boolean hasFlag(Unit unit, int flag) { return (unit.passiveFlags & (1 << flag)) != 0; }

    static void recalcStats(Unit unit, boolean fullHeal) {
        int levelIndex = unit.level - 1;
        int oldMax = unit.maxHp, oldCur = unit.hp;
        int[] base = HeroData.baseStats[unit.heroId];
        int[] scale = HeroData.growthPercents;
        // Each point of the growth percent adds that share of base per level above 1. Base 1000 at
        // 8% and level 5 gives 1000 * 132 / 100 = 1320.
        int hp = base[0] * (100 + scale[0] * levelIndex) / 100;
        int mana = base[1] * (100 + scale[1] * levelIndex) / 100;
        int attack = base[2] * (100 + scale[2] * levelIndex) / 100;
        // Ability power also gains a flat 8 per level above 1.
        int abilityPower = base[3] * (100 + scale[3] * levelIndex) / 100 + (levelIndex << 3);
        int armor = base[4] * (100 + scale[4] * levelIndex) / 100;
        int magicResist = base[5] * (100 + scale[5] * levelIndex) / 100;
        int attackSpeed = 0, crit = 0, moveSpeed = 0, lifeSteal = 0, cooldown = 0;
        int penetration = 0, hpRegen = 0, manaRegen = 0;
        int itemAttack = 0, itemAbilityPower = 0;
        int passiveFlags = 0;
        for (int i = 0; i < unit.itemCount; ++i) {
            int[] stats = GameData.itemStats[unit.items[i]];
            int dupBonus = duplicateBonus(unit, i);
            hp += stats[2] * dupBonus / 100; mana += stats[3] * dupBonus / 100; itemAttack += stats[4] * dupBonus / 100; itemAbilityPower += stats[5] * dupBonus / 100;
            armor += stats[6] * dupBonus / 100; magicResist += stats[7] * dupBonus / 100; attackSpeed += stats[8] * dupBonus / 100; crit += stats[9] * dupBonus / 100;
            moveSpeed += stats[10] * dupBonus / 100; lifeSteal += stats[11] * dupBonus / 100; cooldown += stats[12] * dupBonus / 100; penetration += stats[14] * dupBonus / 100;
            hpRegen += stats[15] * dupBonus / 100; manaRegen += stats[16] * dupBonus / 100;
            // A value of 0 in column 17 means no passive, so bit 0 can never be set.
            if (stats[17] > 0) passiveFlags |= 1 << stats[17];
        }
        // Only the item share of attack and ability power is scaled by the itempow property. Base
        // stats are left as they are.
        itemAttack = itemAttack * itemPowerPercent / 100;
        itemAbilityPower = itemAbilityPower * itemPowerPercent / 100;
        attack += itemAttack;
        abilityPower += itemAbilityPower;
        unit.itemAbilityPower = itemAbilityPower;
        int skillBonus = getSkillBonus(unit);
        if (skillBonus == 1) hp += unit.growthStacks * 60;
        else if (skillBonus == 2) abilityPower += unit.growthStacks * 5;
        else if (skillBonus == 3) attack += unit.growthStacks * 3;
        // Bit 10 is the flag passive that raises ability power by 35%.
        if ((passiveFlags & 1024) != 0) abilityPower = abilityPower * 135 / 100;
        if (HeroData.hpPercents[unit.heroId] != 100) hp = hp * HeroData.hpPercents[unit.heroId] / 100;
        unit.penetration = Math.min(penetration, 75);
        unit.hpRegen = hpRegen;
        unit.manaRegen = manaRegen;
        unit.passiveFlags = passiveFlags;
        // Level-3 bots get 12% more HP, attack and ability power. Every percentage step truncates
        // on its own.
        if (unit.aiLevel == 3 && !unit.humanControlled && unit.heroId >= 0) { hp = hp * 112 / 100; attack = attack * 112 / 100; abilityPower = abilityPower * 112 / 100; }
        if (unit.empowerStacks > 0) {
            // Each empower stack adds 2%, so 5 stacks give 110%.
            hp = hp * (100 + (unit.empowerStacks << 1)) / 100;
            attack = attack * (100 + (unit.empowerStacks << 1)) / 100;
            abilityPower = abilityPower * (100 + (unit.empowerStacks << 1)) / 100;
        }
        // Flat bonus HP is added after all percentages, so none of them scale it.
        hp += unit.bonusMaxHp;
        unit.maxHp = hp; unit.maxMana = mana; unit.attack = attack; unit.abilityPower = abilityPower; unit.armor = armor; unit.magicResist = magicResist;
        unit.attackSpeedBonus = Math.min(attackSpeed, 150); unit.critChance = Math.min(crit, 40);
        unit.moveSpeedBonus = moveSpeed; unit.lifeSteal = Math.min(lifeSteal, 60); unit.cooldownReduction = Math.min(cooldown, 40);
        unit.attackRange = base[8]; unit.moveSpeed = base[7]; unit.attackCooldown = base[6];
        // Without a full heal, missing HP is kept constant. At 600/1000 with a new max of 1200, HP
        // becomes 800. The result is never below 1, so a recalculation never kills. When oldMax is
        // 0, HP is left untouched.
        if (fullHeal) unit.hp = hp;
        else if (oldMax > 0) { unit.hp = Math.max(1, oldCur + (hp - oldMax)); if (unit.hp > hp) unit.hp = hp; }
        // Mana is only clamped down and never raised to the new max.
        if (unit.mana > mana) unit.mana = mana;
    }

    /**
     * Level 1 needs 135 and level 14 needs 720.
     */
    static int xpForLevel(int n) { return 90 + n * 45; }

    private static void addExp(Unit unit, int amount) {
        if (unit.level >= 15) return;
        if (MatchConfig.mode == 6) amount = amount * 18 / 10;
        unit.experience += amount;
        // The loop allows several levels from one large gain. Leftover experience carries over,
        // and gains stop at level 15.
        while (unit.level < 15 && unit.experience >= xpForLevel(unit.level)) {
            unit.experience -= xpForLevel(unit.level);
            levelUp(unit);
        }
    }

    static void levelUp(Unit unit) {
        if (unit.level >= 15) return;
        int level = ++unit.level;
        // Stats are rebuilt first so the 10% heal uses the new max HP.
        recalcStats(unit, false);
        unit.hp += unit.maxHp / 10;
        if (unit.hp > unit.maxHp) unit.hp = unit.maxHp;
        if (unit == localPlayer) {
            addEffect(0, unit.posX >> 4, unit.posY >> 4, 0, 0, 22, 0xFFE060, 500);
            addRecentName("Lên cấp " + level + "!", 0xFFE060);
            // The sound is skipped during the first second, when starting levels are granted.
            if (gameTime > 1000) Audio.play(14);
        }
        unlockSkills(unit, true);
    }

    private static boolean canUnlockSkill(Unit unit, int slot) {
        int rank = unit.skillRanks[slot];
        // The ultimate ranks at levels 4, 8 and 12, with a maximum of 3. Slot 0 ranks at odd
        // levels 1 to 11 and slot 1 at even levels 2 to 12, six ranks each.
        if (slot == 2) return rank < 3 && unit.level >= 4 * (rank + 1);
        if (rank >= 6) return false;
        if (slot == 0) return unit.level >= 2 * rank + 1;
        return unit.level >= 2 * rank + 2;
    }

    static void unlockSkills(Unit unit, boolean announce) {
        // Spends one point per level not yet covered by ranks, in priority order: ultimate, then
        // slot 0, then slot 1. The break stops the loop when no slot qualifies. At level 15 the 3
        // + 6 + 6 ranks use every point.
        while (unit.level - unit.skillRanks[0] - unit.skillRanks[1] - unit.skillRanks[2] > 0) {
            int slot = -1;
            if (canUnlockSkill(unit, 2)) slot = 2;
            else if (canUnlockSkill(unit, 0)) slot = 0;
            else if (canUnlockSkill(unit, 1)) slot = 1;
            if (slot < 0) break;
            ++unit.skillRanks[slot];
            if (announce && unit == localPlayer) {
                String skillName = (slot == 2) ? "Chiêu cuối" : ("Kỹ năng " + (slot + 1));
                addRecentName(unit.skillRanks[slot] == 1
                        ? "MỞ KHÓA " + skillName.toUpperCase() + "!"
                        : "Nâng " + skillName + " lên bậc " + unit.skillRanks[slot],
                        unit.skillRanks[slot] == 1 ? 0x80FF80 : 0xA0E0FF);
                if (unit.skillRanks[slot] == 1) {
                    addEffect(0, unit.posX >> 4, unit.posY >> 4, 0, 0, 30, 0x80FF80, 600);
                    App.showToast("Mở khóa " + skillName + "!");
                }
            }
        }
    }

    static int getSkillValue(Unit unit, int slot) {
        // Returns the level at which the next rank unlocks, using the same formulas as
        // canUnlockSkill.
        if (slot == 2) return 4 * (unit.skillRanks[2] + 1);
        if (slot == 0) return 2 * unit.skillRanks[0] + 1;
        return 2 * unit.skillRanks[1] + 2;
    }

    static int getSkillScale(Unit unit, int slot) {
        // Rank 0 is treated as rank 1. The ultimate reaches 170 at rank 3, and the other slots
        // reach 175 at rank 6.
        int max = Math.max(1, unit.skillRanks[slot]);
        if (slot == 2) return 100 + 35 * (max - 1);
        return 100 + 15 * (max - 1);
    }

    private static void addScore(Unit unit, int amount) {
        // Base multiplier is 1.4, so 10 gives 14. Mode 4 doubles it and mode 6 multiplies it by
        // 1.8 again.
        int n = amount * 14 / 10;
        if (MatchConfig.mode == 4) n <<= 1;
        else if (MatchConfig.mode == 6) n = n * 18 / 10;
        unit.score += n;
        unit.totalScore += n;
        // Floating text appears only for the local player and only for gains of at least 15.
        if (unit == localPlayer && n >= 15)
            addMessage(unit.posX >> 4, (unit.posY >> 4) - 18, "+" + n, 0xFFD040);
    }

}
