/**
 * Runs the computer-controlled heroes. Outside the bot auto-revive branch, updateUnit counts down
 * a think timer, re-runs decideTask when it expires to choose an aiState and goal, and calls
 * executeTask on every call to act on that state. Team-wide state lives in static two-element
 * arrays indexed by team: planArmy writes a group plan into CameraManager arrays that decideTask
 * reads, and findBaseIntruder and isLosingTowers cache their answers per gameTime so repeated
 * calls in one tick reuse them. Difficulty tables indexed by unit.tier (0 to 3) tune reaction
 * time, retreat point, ability use and search range. Movement goes through moveToward, which
 * switches to distance-map following when a unit stops making progress.
 */
final class UnitAi {

    /**
     * Base milliseconds between decisions for tiers 0 to 3. updateUnit adds random jitter, and
     * aiLevel 3 uses two thirds of the tier 3 entry whatever its own tier.
     */
    private static int[] thinkDelays = new int[]{
            800, 480, 320, 190
    };

    /**
     * hpPercent below which decideTask retreats, per tier. Higher tiers retreat sooner, at 35% for
     * tier 3 against 12% for tier 0.
     */
    private static int[] retreatThresholds = new int[]{
            12, 24, 30, 35
    };

    /**
     * Percent chance per tier that useAbilities looks at the skill slots at all. At 100 the gate
     * passes for any nextRandom(100) result below 100.
     */
    private static int[] abilityChances = new int[]{
            22, 55, 85, 100
    };

    /**
     * Search radius handed to pickEnemyHero by decideTask, per tier.
     */
    private static int[] targetRanges = new int[]{
            120, 160, 190, 210
    };

    /**
     * Per-team count of decisions that sent a unit into defend state 8.
     */
    private static int[] defendCounts = new int[2];

    /**
     * gameTime at which cachedIntruders was last computed for each team. The initial -1 makes the
     * first call compute.
     */
    static int[] intruderTurn = new int[]{
            -1, -1
    };

    /**
     * findBaseIntruder's result per team. It is valid only for the gameTime stored in
     * intruderTurn, and may be null.
     */
    static Unit[] cachedIntruders = new Unit[2];

    /**
     * Per-team radius around the main base used for defence. 0 means not yet computed;
     * findBaseIntruder fills it once and reuses it after that.
     */
    static int[] defendRadii = new int[]{
            0, 0
    };

    /**
     * gameTime of the last fresh isLosingTowers evaluation per team, so later calls in the same
     * tick return contestedFlags.
     */
    static int[] contestedTurn = new int[]{
            -1, -1
    };

    private static boolean[] contestedFlags = new boolean[2];

    /**
     * Incremented once per fresh isLosingTowers evaluation that comes out true; cached repeats do
     * not add to it.
     */
    private static int[] pressureCounts = new int[2];

    /**
     * Per-tick entry for one AI hero. The 50 subtracted from thinkTimer and the 50 ms steps of
     * stuckTicks and hideTimer all assume one call per 50 ms of game time. In bot auto-revive mode
     * it only walks toward path point 600 of lane 1 and clears its target, skipping decisions.
     */
    static void updateUnit(Unit unit) {
        int[] point;
        if (CameraManager.botMode && CameraManager.botAutoRevive) {
            point = CameraManager.pointAlongPath(1, 600);
            CameraManager.moveToward(unit, point[0], point[1], 6);
            unit.target = null;
            return;
        }
        unit.thinkTimer -= 50;
        if (unit.thinkTimer <= 0) {
            // Rank 3 ignores tier and waits (190 * 2) / 3 = 126 plus up to 39. Others wait
            // thinkDelays[tier] plus up to 119, e.g. 800 to 919 at tier 0. The timer drops by 50
            // per call.
            unit.thinkTimer = (unit.aiLevel == 3 ? (thinkDelays[3] << 1) / 3 : thinkDelays[unit.tier]) + CameraManager.nextRandom(unit.aiLevel == 3 ? 40 : 120);
            decideTask(unit);
        }
        // Runs on every call, not only after a decision, so movement and attacks continue between
        // the spaced-out decisions.
        executeTask(unit);
    }

    /**
     * Chooses a team-wide objective for an AI team: a camp attack by 2 or 3 heroes, or a lane push
     * by 4 or 5. It is gated by time and chance, skipped while a plan is running, and never runs
     * for aiLevel 0 teams. The result lives only in the CameraManager plan arrays.
     */
    static void planArmy(int team) {
        // planEndTimes holds the end time of the running plan, and no new plan starts before it.
        if (CameraManager.planEndTimes[team] > CameraManager.gameTime) {
            return;
        }
        int aiLevel = MatchDraft.teamAiLevels[team];
        if (aiLevel == 0) {
            return;
        }
        int i;
        int j;
        int squadSize = 0;
        int lane = -1;
        int now = CameraManager.gameTime;
        int campIndex = -1;
        // Pick one living camp of type 3 or 4, choosing randomly among them
        for (i = 0; i < CameraManager.entityCount; i++) {
            int type = CameraManager.entityType[i];
            if (CameraManager.campUnits[i] == null || !CameraManager.campUnits[i].alive || type < 3 || type > 4) continue;
            // Each later qualifying camp replaces the current pick when nextRandom(2) returns 0.
            // With three camps, the last is kept half the time and each of the first two a
            // quarter.
            if (campIndex >= 0 && CameraManager.nextRandom(2) != 0) continue;
            campIndex = i;
        }
        // aiLevel 1 teams only ever plan camp attacks of 2 heroes, after 240000 ms and with a 25%
        // chance per call.
        if (aiLevel == 1 && campIndex >= 0 && now > 240000 && CameraManager.nextRandom(100) < 25) {
            squadSize = 2;
        } else if (aiLevel >= 2) {
            // aiLevel 2 and up try a 3-hero camp attack after 180000 ms at 60%. Failing that,
            // after 480000 ms they try a push at 35%.
            if (campIndex >= 0 && now > 180000 && CameraManager.nextRandom(100) < 60) {
                squadSize = 3;
            } else if (now > 480000 && CameraManager.nextRandom(100) < 35) {
                int fewest = -1;
                // Picks the lane with the fewest living enemy kind 2 units. Only a strictly
                // smaller count replaces the pick, so ties keep the lower lane: counts 2, 1, 1
                // choose lane 1.
                for (int l = 0; l < 3; ++l) {
                    int enemyTowers = 0;
                    for (int j2 = 0; j2 < CameraManager.unitCount; ++j2) {
                        Unit unit = CameraManager.units[j2];
                        if (!unit.alive || unit.type != 2 || unit.team == team || unit.lane != l) continue;
                        ++enemyTowers;
                    }
                    if (fewest >= 0 && enemyTowers >= fewest) continue;
                    fewest = enemyTowers;
                    lane = l;
                }
                // A push uses 4 or 5 heroes. Clearing campIndex makes the goal below come from the
                // lane point, and later tells decideTask that this is a push.
                squadSize = 4 + CameraManager.nextRandom(2);
                campIndex = -1;
            }
        }
        if (squadSize == 0) {
            return;
        }
        // A squadSize set without a camp comes only from the push branch, which also sets lane, so
        // lane is never -1 here. Team 0 aims at path position 600 and team 1 at 400.
        int goalX = campIndex >= 0 ? CameraManager.entityX[campIndex] : CameraManager.pointAlongPath(lane, team == 0 ? 600 : 400)[0];
        int goalY = campIndex >= 0 ? CameraManager.entityY[campIndex] : CameraManager.pointAlongPath(lane, team == 0 ? 600 : 400)[1];
        int assigned = 0;
        // Greedy selection: each round adds the nearest qualifying hero to the goal that is not
        // yet assigned, so the squad is the heroes closest to the target.
        for (j = 0; j < squadSize; ++j) {
            int bestIdx = -1;
            int bestDist = 0x40000000;
            for (i = 0; i < CameraManager.heroCount; ++i) {
                Unit candidate = CameraManager.heroes[i];
                // The slot bit stops a hero from being picked twice. If fewer heroes qualify than
                // squadSize, fewer bits end up set.
                if (candidate.team != team || candidate.isHuman || !candidate.alive || (assigned & 1 << candidate.slotIndex) != 0) continue;
                int dist = CameraManager.distanceSquaredTo(candidate, goalX, goalY);
                if (dist >= bestDist) continue;
                bestDist = dist;
                bestIdx = i;
            }
            // When no hero qualifies the round adds nothing, but the plan is still recorded,
            // possibly with an empty mask that no hero matches.
            if (bestIdx < 0) continue;
            assigned |= 1 << CameraManager.heroes[bestIdx].slotIndex;
        }
        // planHeroMasks holds the slot bitmask of the chosen heroes, planCamps the camp or -1,
        // and planEndTimes the plan's end time: now + 25000 for a camp, now + 35000 for a push.
        // decideTask reads all three.
        CameraManager.planHeroMasks[team] = assigned;
        CameraManager.planCamps[team] = campIndex;
        // Camp plans leave lane at -1, so Math.max stores lane 0 there; decideTask reads planLanes
        // only for pushes.
        CameraManager.planLanes[team] = Math.max(0, lane);
        CameraManager.planEndTimes[team] = now + (campIndex >= 0 ? 25000 : 35000);
    }

    /**
     * Reports whether a team is down to its last kind 2 unit in every lane that started with more
     * than one, computed once per gameTime. Example: lane totals 3, 3, 0 with 1, 0, 0 alive gives
     * true, but 2 alive in any counted lane gives false.
     */
    private static boolean isLosingTowers(int team) {
        if (contestedTurn[team] == CameraManager.gameTime) {
            return contestedFlags[team];
        }
        contestedTurn[team] = CameraManager.gameTime;
        int[] total = new int[3];
        int[] alive = new int[3];
        for (int i = 0; i < CameraManager.unitCount; ++i) {
            Unit unit = CameraManager.units[i];
            // Dead kind 2 units still count toward total, so total keeps the lane's original
            // count. Units with a lane outside 0 to 2 are ignored.
            if (unit.type != 2 || unit.team != team || unit.lane < 0 || unit.lane >= 3) continue;
            ++total[unit.lane];
            if (!unit.alive) continue;
            ++alive[unit.lane];
        }
        boolean multiLane = false;
        boolean allLow = true;
        for (int i = 0; i < 3; ++i) {
            // Lanes with at most one kind 2 unit ever are skipped. If no lane has more, multiLane
            // stays false and the result is false.
            if (total[i] <= 1) continue;
            multiLane = true;
            if (alive[i] <= 1) continue;
            allLow = false;
        }
        contestedFlags[team] = multiLane && allLow;
        if (contestedFlags[team]) {
            ++pressureCounts[team];
        }
        return contestedFlags[team];
    }

    /**
     * Returns the nearest living enemy kind 1 unit (not dummyUnit) strictly inside defendRadii of
     * the team's main base, but only while the base counts as threatened. The answer is cached per
     * gameTime. It is null when the base is missing or dead, when there is no threat, or when
     * nothing is inside the radius.
     */
    private static Unit findBaseIntruder(int team) {
        Unit base;
        if (intruderTurn[team] == CameraManager.gameTime) {
            return cachedIntruders[team];
        }
        // The cache is stamped and cleared before the base check, so a missing or dead base also
        // yields the cached null for the rest of the tick.
        intruderTurn[team] = CameraManager.gameTime;
        cachedIntruders[team] = null;
        if ((base = CameraManager.mainBases[team]) == null || !base.alive) {
            return null;
        }
        int i;
        boolean defend = CameraManager.isBaseExposed(team);
        if (!defend) {
            int alive = 0;
            int total = 0;
            for (i = 0; i < CameraManager.unitCount; ++i) {
                Unit unit = CameraManager.units[i];
                if (unit.type != 2 || unit.team != team) continue;
                ++total;
                if (!unit.alive) continue;
                ++alive;
            }
            // Without isBaseExposed, defence also starts when more than 3 kind 2 units existed and at
            // most 2 survive.
            defend = total > 3 && alive <= 2;
        }
        // isLosingTowers is evaluated only when the other tests did not already trigger defence,
        // because || short-circuits.
        if (defend || UnitAi.isLosingTowers(team)) {
            int radius;
            // Starts at 200 and, for each lane, takes the distance from the base to its nearest
            // kind 2 unit, alive or dead. The radius becomes the largest of these plus 140.
            // Nearest distances 150, 260 and 230 give 260 + 140 = 400. A lane with no kind 2 unit
            // leaves nearest at -1 and changes nothing.
            if (defendRadii[team] == 0) {
                radius = 200;
                for (i = 0; i < 3; ++i) {
                    int nearest = -1;
                    for (int j = 0; j < CameraManager.unitCount; ++j) {
                        Unit candidate = CameraManager.units[j];
                        if (candidate.type != 2 || candidate.team != team || candidate.lane != i) continue;
                        // pixelX and pixelY carry 4 extra bits. After >> 4 they are in the
                        // coordinate scale where a tile spans 16, the scale used by hypot,
                        // moveToward and the hide point.
                        int dist = CameraManager.hypot((candidate.pixelX >> 4) - (base.pixelX >> 4), (candidate.pixelY >> 4) - (base.pixelY >> 4));
                        if (nearest >= 0 && dist >= nearest) continue;
                        nearest = dist;
                    }
                    if (nearest <= radius) continue;
                    radius = nearest;
                }
                defendRadii[team] = radius + 140;
            }
            radius = defendRadii[team];
            // Starting bestDist at radius squared means only units strictly inside the radius can
            // be chosen.
            int bestDist = radius * radius;
            for (i = 0; i < CameraManager.unitCount; ++i) {
                Unit candidate = CameraManager.units[i];
                if (!candidate.alive || candidate.team == team || candidate.type != 1 || candidate == CameraManager.dummyUnit) continue;
                int dist = CameraManager.distanceSquared(candidate, base);
                if (dist >= bestDist) continue;
                bestDist = dist;
                cachedIntruders[team] = candidate;
            }
            return cachedIntruders[team];
        }
        return null;
    }

    /**
     * Picks the visible living enemy hero within range (inclusive) with the lowest score: dist /
     * 16 plus hpPercent times 8, or times 30 at tier 3 and up. At tier 0, a hero at distance 100
     * with 50% hp scores 625 + 400 = 1025 and beats one at 150 with 10% (1406 + 80 = 1486). At
     * tier 3 these become 2125 and 1706, so the weaker hero wins.
     */
    private static Unit pickEnemyHero(Unit unit, int range) {
        Unit bestTarget = null;
        int bestScore = 0x40000000;
        for (int i = 0; i < CameraManager.heroCount; ++i) {
            Unit candidate = CameraManager.heroes[i];
            if (!candidate.alive || candidate.team == unit.team || !candidate.isVisibleTo(unit.team)) continue;
            int dist = CameraManager.distanceSquared(unit, candidate);
            if (dist > range * range) continue;
            int score = dist / 16 + candidate.hpPercent() * (unit.tier >= 3 ? 30 : 8);
            if (score >= bestScore) continue;
            bestScore = score;
            bestTarget = candidate;
        }
        return bestTarget;
    }

    /**
     * Returns the first living kind 2 or 3 unit not on the unit's team that reaches target with
     * its attackRange plus 10. It is the first in unit order, not the nearest; null if none.
     */
    private static Unit findCoveringTower(Unit unit, Unit target) {
        for (int i = 0; i < CameraManager.unitCount; ++i) {
            Unit building = CameraManager.units[i];
            if (!building.alive || building.type != 2 && building.type != 3 || building.team == unit.team || !CameraManager.isInRange(building, target, building.attackRange + 10)) continue;
            return building;
        }
        return null;
    }

    /**
     * True when any living kind 1 unit of the unit's team is strictly within radius of target.
     */
    private static boolean hasAlliedMinionNear(Unit unit, Unit target, int radius) {
        for (int i = 0; i < CameraManager.unitCount; ++i) {
            Unit ally = CameraManager.units[i];
            if (!ally.alive || ally.type != 1 || ally.team != unit.team || CameraManager.distanceSquared(ally, target) >= radius * radius) continue;
            return true;
        }
        return false;
    }

    /**
     * Decides whether to fight other. Tier 0 checks only distance under 110 (12100 squared) and
     * own hp above 40. Higher tiers refuse covered targets with the exceptions below, take a
     * shortcut for low-hp targets, and otherwise compare an advantage score against a threshold.
     */
    private static boolean shouldEngage(Unit unit, Unit other) {
        int i;
        int myHp = unit.hpPercent();
        int otherHp = other.hpPercent();
        int dist = CameraManager.distanceSquared(unit, other);
        if (unit.tier == 0) {
            return dist < 12100 && myHp > 40;
        }
        Unit building = findCoveringTower(unit, other);
        // A target covered by such a building is refused. Only tier 2 and up may engage when the
        // building is shooting a minion. Tier 3 may also engage when the target is below 15% and the
        // unit above 60%.
        if (building != null && (!(building.attackTarget != null && building.attackTarget.type == 1) || unit.tier < 2) && (otherHp >= 15 || myHp <= 60 || unit.tier < 3)) {
            return false;
        }
        // myAllies counts other living heroes of the unit's team within 220. theirAllies counts
        // visible living enemy heroes within 200 of other, and other itself is counted because its
        // distance is 0; the -1 below offsets that.
        int myAllies = 0;
        int theirAllies = 0;
        for (i = 0; i < CameraManager.heroCount; ++i) {
            Unit hero = CameraManager.heroes[i];
            if (!hero.alive) continue;
            if (hero.team == unit.team && hero != unit && CameraManager.distanceSquared(hero, unit) < 48400) {
                ++myAllies;
            }
            if (hero.team == unit.team || !hero.isVisibleTo(unit.team) || CameraManager.distanceSquared(hero, other) >= 40000) continue;
            ++theirAllies;
        }
        if (otherHp < 30 && myHp > 35) {
            return true;
        }
        // Example: myHp 70, one ally, level 6 gives 70 + 25 + 24 = 119. other at 60%, counted
        // alone, level 7 gives 60 + 0 + 28 = 88, so the advantage is 31. With aiLevel 0 at tier 1,
        // the threshold is 20 - 15 = 5, so the unit engages.
        int advantage = myHp + myAllies * 25 + (unit.level << 2) - (otherHp + (theirAllies - 1) * 25 + (other.level << 2));
        int threshold = unit.aiLevel == 0 ? 20 : (unit.aiLevel >= 2 ? -10 : 0);
        return advantage >= threshold - (unit.tier >= 3 ? 0 : 15);
    }

    /**
     * Gated once by the tier's abilityChances. It then tries slots 0 to 2 in order and casts the
     * first one whose case condition holds and that useSlot accepts, so each call casts at most
     * one skill.
     */
    private static void useAbilities(Unit unit, Unit other) {
        if (CameraManager.nextRandom(100) >= abilityChances[unit.tier]) {
            return;
        }
        // dist is the target distance in the >> 4 coordinate scale and is compared below with
        // columns of the skill row; reach is the unit's attack reach in the same scale.
        int dist = CameraManager.hypot((unit.pixelX >> 4) - (other.pixelX >> 4), (unit.pixelY >> 4) - (other.pixelY >> 4));
        for (int i = 0; i < 3; ++i) {
            int[] skill;
            boolean ready;
            // Skips slots that are on cooldown or whose skill[2] exceeds mana. Slot 2, unless
            // its id is 20, is held back two times in three at tiers 0 and 1, and at tier 2 and up
            // while the target is above 75% and the unit above 50%.
            if (unit.skillCooldowns[i] > 0 || unit.mana < (skill = GameData.skillRows[unit.classIndex * 3 + i])[2] || i == 2 && skill[0] != 20 && (unit.tier <= 1 && CameraManager.nextRandom(3) != 0 || unit.tier >= 2 && other.hpPercent() > 75 && unit.hpPercent() > 50)) continue;
            int reach = CameraManager.attackReach(unit);
            // skill[0] selects the rule. Case 2 with skill[3] 0 fires only beyond attack reach:
            // reach 40 and skill[6] 100 allow distances 41 to 139. Case 0 uses 60% of skill[6]
            // plus skill[7], so 100 and 20 give 80.
            switch (skill[0]) {
                case 2: {
                    if (skill[3] == 0) {
                        ready = dist > reach && dist < skill[6] + reach;
                        break;
                    }
                    ready = dist <= skill[6] + 10 && (unit.tier == 0 || findCoveringTower(unit, other) == null || other.hpPercent() < 20);
                    break;
                }
                case 1: {
                    ready = dist <= skill[7] + 6;
                    break;
                }
                case 0: {
                    ready = dist <= skill[6] * 6 / 10 + skill[7];
                    break;
                }
                case 17: 
                case 6: {
                    ready = dist < 120 && (unit.hpPercent() < 75 || skill[7] > 0 && UnitAi.hasWoundedAllyNear(unit, skill[7]));
                    break;
                }
                case 5: {
                    if (skill[46] == 1) {
                        ready = dist <= skill[7];
                        break;
                    }
                    if (skill[47] == 1) {
                        ready = dist <= skill[6] * 6 / 10 + skill[7];
                        break;
                    }
                    ready = dist <= skill[6] + skill[7] / 2;
                    break;
                }
                case 7: {
                    ready = unit.hpPercent() < 70 || UnitAi.hasWoundedAllyNear(unit, skill[7]);
                    break;
                }
                case 3: 
                case 4: 
                case 10: 
                case 13: 
                case 14: 
                case 19: {
                    ready = dist <= skill[6];
                    break;
                }
                case 9: {
                    ready = dist <= 220;
                    break;
                }
                case 8: 
                case 18: {
                    ready = dist <= reach + 50;
                    break;
                }
                case 15: {
                    ready = unit.hpPercent() < 55;
                    break;
                }
                case 11: {
                    if (skill[3] > 0) {
                        ready = dist <= skill[6] + skill[7];
                        break;
                    }
                    ready = dist > reach && dist < skill[6] + reach || unit.hpPercent() < 35;
                    break;
                }
                case 12: {
                    if (skill[58] == 1) {
                        ready = unit.hpPercent() < 65 || UnitAi.hasWoundedAllyNear(unit, skill[7]);
                        break;
                    }
                    ready = skill[6] == 0 ? dist <= skill[7] : dist <= Math.max(skill[6], skill[7]);
                    break;
                }
                case 16: {
                    ready = dist <= reach + 20;
                    break;
                }
                // Ready only when linkHost is null and at least one other living hero of the same
                // team is strictly within skill[6].
                case 20: {
                    int nearbyAllies;
                    nearbyAllies = 0;
                    if (unit.linkHost == null) {
                        int range = skill[6];
                        int count = 0;
                        for (int h = 0; h < CameraManager.heroCount; ++h) {
                            Unit hero = CameraManager.heroes[h];
                            if (hero == unit || !hero.alive || hero.team != unit.team || CameraManager.distanceSquared(hero, unit) >= range * range) continue;
                            ++count;
                        }
                        if (count > 0) {
                            nearbyAllies = 1;
                        }
                    }
                    ready = nearbyAllies != 0;
                    break;
                }
                // Skill ids with no case are never cast by this method.
                default: {
                    ready = false;
                }
            }
            // When useSlot returns false, the next slot is still tried. The method returns after
            // the first accepted cast.
            if (!ready || !CameraManager.useSlot(unit, i)) continue;
            return;
        }
    }

    // True if another living hero of the same team below half health is within the radius
    private static boolean hasWoundedAllyNear(Unit unit, int radius) {
        for (int i = 0; i < CameraManager.heroCount; ++i) {
            Unit hero = CameraManager.heroes[i];
            if (hero == unit || !hero.alive || hero.team != unit.team || hero.hpPercent() >= 50 || CameraManager.distanceSquared(hero, unit) >= radius * radius) continue;
            return true;
        }
        return false;
    }

    private static void buyItems(Unit unit) {
        int i;
        if (unit.tier == 0 && CameraManager.nextRandom(2) == 0) {
            return;
        }
        for (i = 0; i < 3; ++i) {
            int item;
            // Buys up to three items per call. It stops at the first item that cannot be chosen or
            // paid for with unit.gold, or once 7 items are held.
            if ((item = CameraManager.nextBuildItem(unit)) < 0 || unit.gold < GameData.itemStats[item][1] || unit.itemCount >= 7) {
                return;
            }
            CameraManager.buyItem(unit, item);
        }
    }

    /**
     * Re-chooses aiState and goal in fixed priority order, and the first rule that applies
     * returns. The order is: heal at base (4), wait out a recall, use slot 3, retreat (hide 7 or
     * flee 2), defend the base when losing towers (8), help an own tower hitting a kind 0 unit
     * (1), defend the base against an intruder (8), fight a hero (1), join a camp fight (3 or 1),
     * follow the team plan, pick a jungle camp (3), and finally walk the lane (0).
     */
    private static void decideTask(Unit unit) {
        int i;
        int myHp = unit.hpPercent();
        if (CameraManager.isNearOwnBase(unit)) {
            UnitAi.buyItems(unit);
            // The unit stays in state 4 until hpPercent reaches 92 and mana reaches 70% of
            // maxMana, e.g. 700 of 1000.
            if (myHp < 92 || unit.mana < unit.maxMana * 7 / 10) {
                unit.aiState = 4;
                return;
            }
            // Leaving healing or fleeing returns to lane state. waypointIndex -1 makes executeTask
            // re-anchor to the nearest waypoint.
            if (unit.aiState == 4 || unit.aiState == 2) {
                unit.aiState = 0;
                unit.waypointIndex = -1;
            }
        }
        // While recallTimer runs, every later decision is skipped, retreat included.
        if (unit.recallTimer > 0) return;
        // A unit that was near base and recovered reaches this second buyItems call, so one
        // decision can buy up to six items.
        UnitAi.buyItems(unit);
        Unit target = UnitAi.pickEnemyHero(unit, targetRanges[unit.tier]);
        // Slot 3 use depends on spellId. Id 8 is used only while stunned or slowed. Other ids of 4
        // and up need an enemy hero within 130, and id 5 needs it within 70 (4900 squared).
        if (unit.skillCooldowns[3] <= 0 && unit.tier > 0 && unit.spellId >= 4) {
            Unit nearbyHero = CameraManager.findNearestHero(unit, 130);
            if (unit.spellId == 8) {
                if (unit.stunTimer > 0 || unit.slowTime > 0) {
                    CameraManager.useSlot(unit, 3);
                }
            } else {
                if (nearbyHero != null && (unit.spellId != 5 || CameraManager.distanceSquared(unit, nearbyHero) < 4900)) {
                    CameraManager.useSlot(unit, 3);
                }
            }
        }
        // The 65% rule for units already in state 2 keeps a fleeing unit from turning back as soon
        // as it crosses its tier threshold. At tier 1, a unit fleeing at 40% keeps fleeing.
        boolean needsRetreat = myHp < retreatThresholds[unit.tier] || (unit.aiState == 2 && myHp < 65);
        if (unit.tier >= 2 && unit.mana < 40 && myHp < 45 && target != null) {
            needsRetreat = true;
        }
        if (needsRetreat) {
            Unit enemy = CameraManager.findNearestHero(unit, 230);
            // Hiding is tried only for aiLevel above 0, with an enemy hero within 230 but farther
            // than 90 (8100 squared), and with hp above 15. Otherwise the unit flees in state 2.
            if (unit.aiLevel > 0 && enemy != null && myHp > 15 && CameraManager.distanceSquared(unit, enemy) > 8100) {
                // Look for the nearest tile of type 5 within five tiles to hide on
                int ux = unit.pixelX >> 4 >> 4;
                int uy = unit.pixelY >> 4 >> 4;
                int bestDist = 0x40000000;
                for (int y = uy - 5; y <= uy + 5; ++y) {
                    for (int x = ux - 5; x <= ux + 5; ++x) {
                        int dist;
                        if (x < 0 || y < 0 || x >= CameraManager.mapWidth || y >= CameraManager.mapHeight || CameraManager.getTile(x, y) != 5 || (dist = (x - ux) * (x - ux) + (y - uy) * (y - uy)) >= bestDist) continue;
                        bestDist = dist;
                        unit.hideX = (x << 4) + 8;
                        unit.hideY = (y << 4) + 8;
                    }
                }
                if (bestDist < 0x40000000) {
                    unit.aiState = 7;
                    unit.hideTimer = 2500;
                    unit.target = null;
                    return;
                }
            }
            unit.aiState = 2;
            unit.target = null;
            // With an enemy near, the fleeing unit may cast slot 3 by spellId and then, above tier
            // 0, slots 0 and 1 whose ids are in the list below. It returns without starting a
            // recall.
            if (enemy != null) {
                if (unit.skillCooldowns[3] <= 0 && unit.spellId == 1 && myHp < 30) {
                    CameraManager.useSlot(unit, 3);
                } else if (unit.skillCooldowns[3] <= 0 && unit.spellId == 3) {
                    CameraManager.useSlot(unit, 3);
                } else if (unit.skillCooldowns[3] <= 0 && unit.spellId == 0 && unit.tier >= 2 && myHp < 20 && CameraManager.distanceSquared(unit, enemy) < 8100) {
                    CameraManager.useSlot(unit, 3);
                }
                i = 0;
                while (i < 2) {
                    int id = GameData.skillRows[unit.classIndex * 3 + i][0];
                    int[] skill = GameData.skillRows[unit.classIndex * 3 + i];
                    if (id == 11 || id == 16 || id == 9 || id == 6 || id == 7 || id == 17 || id == 2 && skill[3] == 0 || id == 12 && (skill[58] == 1 || skill[8] >= 50)) {
                        if (unit.tier > 0) {
                            CameraManager.useSlot(unit, i);
                        }
                    }
                    ++i;
                }
                return;
            }
            // Far from its own base (script value above 10) the unit starts a 4000 ms recall.
            if (unit.tier > 0 && CameraManager.distanceMapValue(unit, unit.team) > 10 && unit.recallTimer <= 0) {
                unit.recallTimer = 4000;
            }
            return;
        }
        Unit enemy;
        // This check comes before all fight rules, so once a team is losing towers every available
        // unit defends whenever an intruder is present.
        if (UnitAi.isLosingTowers(unit.team) && (enemy = UnitAi.findBaseIntruder(unit.team)) != null) {
            unit.aiState = 8;
            unit.goal = enemy;
            ++defendCounts[unit.team];
            return;
        }
        // Applies to tier 1 non-junglers and to every tier 2 and up unit. It looks for an own kind
        // 2 or 3 unit within 320 (102400 squared) that is attacking a visible kind 0 unit, and
        // joins that attack.
        if (unit.tier > 0 && !unit.isJungler || unit.tier >= 2) {
            Unit tower = null;
            for (i = 0; i < CameraManager.unitCount; ++i) {
                Unit candidate = CameraManager.units[i];
                if (!candidate.alive || candidate.team != unit.team || candidate.type != 2 && candidate.type != 3 || CameraManager.distanceSquared(unit, candidate) > 102400 || candidate.attackTarget == null || candidate.attackTarget.type != 0 || !candidate.attackTarget.isVisibleTo(unit.team)) continue;
                tower = candidate;
                break;
            }
            if (tower != null && tower.attackTarget != null && tower.attackTarget.type == 0) {
                unit.aiState = 1;
                unit.goal = tower.attackTarget;
                return;
            }
        }
        // Defence needs hp above 30 and, at tier 0, the intruder within 260 (67600 squared). A
        // hero target within 110 that shouldEngage accepts takes precedence.
        if ((enemy = UnitAi.findBaseIntruder(unit.team)) != null && myHp > 30 && (unit.tier > 0 || CameraManager.distanceSquared(unit, enemy) < 67600)) {
            if (target == null || CameraManager.distanceSquared(unit, target) >= 12100 || !UnitAi.shouldEngage(unit, target)) {
                unit.aiState = 8;
                unit.goal = enemy;
                ++defendCounts[unit.team];
                return;
            }
        }
        if (target != null && UnitAi.shouldEngage(unit, target)) {
            unit.aiState = 1;
            unit.goal = target;
            return;
        }
        // Requires hp above 45, aiLevel above 0, and tier above 0 or aiLevel 2 or up.
        if ((unit.tier > 0 || unit.aiLevel >= 2) && myHp > 45 && unit.aiLevel > 0) {
            for (i = 0; i < CameraManager.entityCount; ++i) {
                int type;
                Unit monster;
                // Camp i uses distance map i + 2; maps 0 and 1 belong to the teams. A camp counts
                // if it is of type 3 or 4, alive and fighting a living unit, and its map value is
                // at most 24 (34 at tier 2 and up).
                if ((type = CameraManager.entityType[i]) < 3 || type > 4 || (monster = CameraManager.campUnits[i]) == null || !monster.alive || monster.target == null || !monster.target.alive || CameraManager.distanceMapValue(unit, i + 2) > (unit.tier >= 2 ? 34 : 24)) continue;
                // A camp fighting an ally is joined at any qualifying tier. Attacking the enemy
                // that a camp is fighting needs tier 2 or aiLevel 2 and a visible target.
                if (monster.target.team == unit.team) {
                    unit.aiState = 3;
                    unit.targetCamp = i;
                    return;
                }
                if (!monster.target.isVisibleTo(unit.team) || unit.tier < 2 && unit.aiLevel < 2) continue;
                unit.aiState = 1;
                unit.goal = monster.target;
                return;
            }
        }
        // Plan members (slot bit set in the running plan) with hp above 40 follow it.
        if (CameraManager.planEndTimes[unit.team] > CameraManager.gameTime && (CameraManager.planHeroMasks[unit.team] & 1 << unit.slotIndex) != 0 && myHp > 40) {
            if (CameraManager.planCamps[unit.team] < 0) {
                // assignedLane is swapped in only for the call so assignMoveTarget walks the
                // planned lane, and unit.lane keeps that lane afterwards. Its late-game lane-1
                // override cannot apply, because a plan is running.
                int savedLane = unit.assignedLane;
                unit.assignedLane = CameraManager.planLanes[unit.team];
                unit.aiState = 0;
                UnitAi.assignMoveTarget(unit);
                unit.assignedLane = savedLane;
                return;
            }
            Unit camp = CameraManager.campUnits[CameraManager.planCamps[unit.team]];
            // A dead planned camp falls through to the jungle and lane rules.
            if (camp != null && camp.alive) {
                unit.aiState = 3;
                unit.targetCamp = CameraManager.planCamps[unit.team];
                return;
            }
        }
        // Junglers pick the living camp with the lowest cost: its distance-map value plus side and
        // difficulty adjustments. Lane state is the fallback when no camp qualifies.
        if (unit.isJungler) {
            int bestCamp = -1;
            int bestCost = 0x40000000;
            for (i = 0; i < CameraManager.entityCount; ++i) {
                Unit monster = CameraManager.campUnits[i];
                if (monster == null || !monster.alive) continue;
                int type = CameraManager.entityType[i];
                // aiLevel 0 skips camp types 3 and up. Type 3 needs level 4 and type 4 needs level
                // 5, and neither is taken at tier 0.
                if (unit.aiLevel == 0 && type >= 3 || type == 3 && (unit.level < 4 || unit.tier == 0) || type == 4 && (unit.level < 5 || unit.tier == 0)) continue;
                int cost = CameraManager.distanceMapValue(unit, i + 2);
                // toOwnBase and toEnemyBase are the squared distances from the camp to the unit's own base and to
                // the enemy base.
                int toOwnBase = (CameraManager.entityX[i] - CameraManager.baseX[unit.team]) * (CameraManager.entityX[i] - CameraManager.baseX[unit.team]) + (CameraManager.entityY[i] - CameraManager.baseY[unit.team]) * (CameraManager.entityY[i] - CameraManager.baseY[unit.team]);
                int toEnemyBase = (CameraManager.entityX[i] - CameraManager.baseX[1 - unit.team]) * (CameraManager.entityX[i] - CameraManager.baseX[1 - unit.team]) + (CameraManager.entityY[i] - CameraManager.baseY[1 - unit.team]) * (CameraManager.entityY[i] - CameraManager.baseY[1 - unit.team]);
                // Camps not clearly on our side of the map cost more
                if (toOwnBase * 10 >= toEnemyBase * 9) {
                    // The penalty is 0 for types 1 and 2 at aiLevel 2 and up, 4 for tier 2 and up
                    // at level 4 and up, and 18 otherwise.
                    cost += unit.aiLevel >= 2 && (type == 1 || type == 2) ? 0 : (unit.tier >= 2 && unit.level >= 4 ? 4 : 18);
                }
                // The condition holds for every type from 1 up, so at aiLevel 2 and up only type 0
                // camps miss the 8-point discount.
                if (unit.aiLevel >= 2 && (type == 1 || type == 2 || type >= 3)) {
                    cost -= 8;
                }
                if (cost >= bestCost) continue;
                bestCost = cost;
                bestCamp = i;
            }
            if (bestCamp >= 0) {
                unit.aiState = 3;
                unit.targetCamp = bestCamp;
            } else {
                unit.aiState = 0;
                UnitAi.assignMoveTarget(unit);
            }
        } else {
            unit.aiState = 0;
            UnitAi.assignMoveTarget(unit);
        }
    }

    /**
     * Carries out the current aiState every tick. States 8, 4, 7, 5, 3, 1 and 2 are handled in the
     * switch and each returns. State 0 and any other value fall through to attacking unit.goal or
     * walking the lane.
     */
    private static void executeTask(Unit unit) {
        switch (unit.aiState) {
            case 8: {
                int i;
                Unit intruder = unit.goal;
                if (intruder == null || !intruder.alive) {
                    intruder = UnitAi.findBaseIntruder(unit.team);
                    unit.goal = intruder;
                }
                // Setting thinkTimer to 0 makes the next updateUnit call run decideTask instead of
                // waiting out the delay.
                if (intruder == null) {
                    unit.aiState = 0;
                    unit.thinkTimer = 0;
                    return;
                }
                Unit nearestMinion = null;
                // A nearer kind 1 enemy within 200 replaces the goal only if it stands within the
                // defend radius of the unit's own base.
                int bestDist = 40000;
                for (i = 0; i < CameraManager.unitCount; ++i) {
                    int dist;
                    Unit candidate = CameraManager.units[i];
                    if (!candidate.alive || candidate.team == unit.team || candidate.type != 1 || candidate == CameraManager.dummyUnit || (dist = CameraManager.distanceSquared(unit, candidate)) >= bestDist) continue;
                    bestDist = dist;
                    nearestMinion = candidate;
                }
                if (nearestMinion != null && CameraManager.distanceSquared(nearestMinion, CameraManager.mainBases[unit.team]) <= defendRadii[unit.team] * defendRadii[unit.team]) {
                    intruder = nearestMinion;
                }
                // When the target is more than 220 away and the unit is outside the defend radius,
                // the unit follows the script toward its own team instead of chasing.
                if (CameraManager.distanceSquared(unit, intruder) > 48400 && CameraManager.distanceSquared(unit, CameraManager.mainBases[unit.team]) > defendRadii[unit.team] * defendRadii[unit.team]) {
                    unit.target = null;
                    CameraManager.followDistanceMap(unit, unit.team);
                    return;
                }
                unit.target = intruder;
                // Abilities are tried on about 20% of ticks and only above a third of max mana,
                // and useAbilities applies its own tier chance on top.
                if (unit.mana > unit.maxMana / 3 && CameraManager.nextRandom(100) < 20) {
                    UnitAi.useAbilities(unit, intruder);
                }
                // No movement is needed while in attack reach; unit.target, set just above,
                // already points at the intruder.
                if (CameraManager.isInRange(unit, intruder, CameraManager.attackReach(unit))) return;
                // Aiming 4 short of attack reach makes the unit stop inside range rather than
                // exactly at its edge.
                UnitAi.moveToward(unit, intruder.pixelX >> 4, intruder.pixelY >> 4, CameraManager.attackReach(unit) - 4);
                return;
            }
            case 4: {
                unit.target = null;
                return;
            }
            case 7: {
                Unit other;
                unit.target = null;
                unit.hideTimer -= 50;
                // The hide timer keeps running while the unit walks to the hiding point.
                if (CameraManager.distanceSquaredTo(unit, unit.hideX, unit.hideY) > 36) {
                    UnitAi.moveToward(unit, unit.hideX, unit.hideY, 3);
                } else if ((other = UnitAi.pickEnemyHero(unit, 80)) != null && other.hpPercent() < unit.hpPercent() && unit.hpPercent() > 25) {
                    unit.aiState = 1;
                    unit.goal = other;
                    return;
                }
                if (unit.hideTimer > 0) return;
                // When the hide timer runs out, the unit falls back to fleeing, and thinkTimer 0
                // forces a fresh decision next tick.
                unit.aiState = 2;
                unit.thinkTimer = 0;
                return;
            }
            case 5: {
                unit.target = null;
                UnitAi.moveToward(unit, unit.moveX, unit.moveY, 6);
                return;
            }
            case 3: {
                // targetCamp below 0 means no camp, which is treated like a dead one.
                Unit monster = unit.targetCamp >= 0 ? CameraManager.campUnits[unit.targetCamp] : null;
                if (monster == null || !monster.alive) {
                    unit.thinkTimer = 0;
                    unit.aiState = 0;
                    return;
                }
                if (CameraManager.isInRange(unit, monster, CameraManager.attackReach(unit))) {
                    unit.target = monster;
                    // Slot 3 needs monster hp of at most 520 + 40 * level, e.g. 720 at level
                    // 5.
                    if (unit.spellId == 2 && unit.skillCooldowns[3] <= 0 && monster.hp <= 520 + unit.level * 40 && unit.tier > 0) {
                        CameraManager.useSlot(unit, 3);
                    }
                    // At tier 1 and up, about 6% of in-range ticks fire slots 0 and 1 back to
                    // back.
                    if (unit.tier > 0 && CameraManager.nextRandom(100) < 6) {
                        for (int i = 0; i < 2; ++i) {
                            CameraManager.useSlot(unit, i);
                        }
                        return;
                    }
                } else {
                    // Beyond 70 (4900 squared) the unit follows the camp's distance map; closer
                    // in, it moves straight at the monster.
                    if (CameraManager.distanceSquared(unit, monster) > 4900) {
                        CameraManager.followDistanceMap(unit, unit.targetCamp + 2);
                        return;
                    }
                    CameraManager.moveToward(unit, monster.pixelX >> 4, monster.pixelY >> 4, CameraManager.attackReach(unit) - 4);
                }
                return;
            }
            case 1: {
                int range;
                Unit target = unit.goal;
                // The goal is dropped when dead, invisible or beyond 330 (108900 squared), and a
                // new decision is forced.
                if (target == null || !target.alive || !target.isVisibleTo(unit.team) || CameraManager.distanceSquared(unit, target) > 108900) {
                    unit.aiState = 0;
                    unit.thinkTimer = 0;
                    return;
                }
                UnitAi.useAbilities(unit, target);
                unit.target = target;
                if (!CameraManager.isInRange(unit, target, range = CameraManager.attackReach(unit))) {
                    if (unit.skillCooldowns[3] <= 0 && unit.spellId == 3 && unit.tier > 0) {
                        CameraManager.useSlot(unit, 3);
                    }
                    UnitAi.moveToward(unit, target.pixelX >> 4, target.pixelY >> 4, range - 6);
                } else if (unit.tier >= 3 && unit.attackRange > 60 && target.attackRange < 40 && CameraManager.distanceSquared(unit, target) < (range /= 2) * range) {
                    // Step away from a short-ranged target that came too close
                    int dx = (unit.pixelX >> 4) - (target.pixelX >> 4);
                    int dy = (unit.pixelY >> 4) - (target.pixelY >> 4);
                    // The target point mirrors the target's position through the unit, so the step
                    // leads directly away from it.
                    CameraManager.moveToward(unit, (unit.pixelX >> 4) + dx, (unit.pixelY >> 4) + dy, 0);
                }
                if (unit.skillCooldowns[3] <= 0 && unit.spellId == 1 && unit.hpPercent() < 30) {
                    CameraManager.useSlot(unit, 3);
                }
                return;
            }
            case 2: {
                unit.target = null;
                // During a recall the unit stands still and does not walk home.
                if (unit.recallTimer > 0) return;
                CameraManager.followDistanceMap(unit, unit.team);
                return;
            }
        }
        // Default lane behaviour: chase an attackable goal first. Otherwise walk the lane route,
        // holding back behind allied minions or towers.
        Unit goal = unit.goal;
        if (goal != null && goal.alive && CameraManager.canAttack(unit, goal)) {
            unit.target = goal;
            if (CameraManager.isInRange(unit, goal, CameraManager.attackReach(unit))) return;
            UnitAi.moveToward(unit, goal.pixelX >> 4, goal.pixelY >> 4, CameraManager.attackReach(unit) - 4);
            return;
        }
        unit.target = null;
        int lane = unit.lane;
        byte[] grid = CameraManager.laneDistanceMaps[unit.team * 3 + lane];
        int baseDist = CameraManager.distanceMapValue(unit, unit.team);
        // Near its own base (distance-map value below 12) and off the lane (gradient above 3), the
        // unit steps down the lane map first and drops its waypoint so it re-anchors on arrival.
        if (baseDist < 12 && CameraManager.gradientValue(unit, grid) > 3) {
            CameraManager.stepDownGradient(unit, grid);
            unit.waypointIndex = -1;
            return;
        }
        // Each route stores x, y pairs, so waypoint k is at entries 2k and 2k + 1.
        int[] route = CameraManager.lanePaths[lane];
        int waypointCount = route.length / 2;
        int nearestWp = 0;
        int bestDist = 0x40000000;
        for (int i2 = 0; i2 < waypointCount; ++i2) {
            int dist = CameraManager.distanceSquaredTo(unit, route[i2 << 1], route[(i2 << 1) + 1]);
            if (dist >= bestDist) continue;
            bestDist = dist;
            nearestWp = i2;
        }
        // The unit re-anchors to the nearest waypoint when its index is invalid or the nearest
        // waypoint is farther than 140 (19600 squared).
        if (unit.waypointIndex < 0 || unit.waypointIndex >= waypointCount || bestDist > 19600) {
            unit.waypointIndex = nearestWp;
        }
        // Stay behind the frontmost allied minion of this lane
        baseDist = CameraManager.distanceMapValue(unit, 1 - unit.team);
        int minMinionDist = 255;
        boolean minionInLane = false;
        for (int i3 = 0; i3 < CameraManager.unitCount; ++i3) {
            Unit ally = CameraManager.units[i3];
            if (!ally.alive || ally.type != 1 || ally.team != unit.team || ally.lane != lane) continue;
            int score;
            if ((score = CameraManager.distanceMapValue(ally, 1 - unit.team)) < minMinionDist) {
                minMinionDist = score;
            }
            minionInLane = true;
        }
        // The unit waits when its score toward the enemy team is more than 2 below the lowest
        // score of any allied minion in its lane.
        if (minionInLane && baseDist < minMinionDist - 2) {
            unit.idle = false;
            return;
        }
        if (!minionInLane) {
            Unit frontTower = null;
            int bestScore = 0x40000000;
            for (int i4 = 0; i4 < CameraManager.unitCount; ++i4) {
                int score;
                Unit ally = CameraManager.units[i4];
                if (!ally.alive || ally.type != 2 || ally.team != unit.team || ally.lane != lane || (score = CameraManager.distanceMapValue(ally, 1 - unit.team)) >= bestScore) continue;
                bestScore = score;
                frontTower = ally;
            }
            // With no allied minion in the lane, the unit waits when its score is at most 1 above
            // the lowest score of its own kind 2 units in the lane.
            if (frontTower != null && baseDist <= bestScore + 1) {
                unit.idle = false;
                return;
            }
        }
        int nx = route[unit.waypointIndex << 1];
        int ny = route[(unit.waypointIndex << 1) + 1];
        // Within 14 of the waypoint (196 squared), team 0 advances up the route and team 1 down
        // it. At the route's end the index stays put and the unit keeps heading to the last point.
        if (CameraManager.distanceSquaredTo(unit, nx, ny) < 196) {
            if (unit.team == 0 && unit.waypointIndex < waypointCount - 1) {
                ++unit.waypointIndex;
            } else if (unit.team == 1 && unit.waypointIndex > 0) {
                --unit.waypointIndex;
            }
            nx = route[unit.waypointIndex << 1];
            ny = route[(unit.waypointIndex << 1) + 1];
        }
        UnitAi.moveToward(unit, nx, ny, 4);
    }

    /**
     * Sets unit.lane and picks a lane goal. It prefers the nearest enemy kind 1 or 4 unit within
     * 175, then the nearest attackable enemy kind 2 or 3 unit within 230 (52900 squared), and
     * otherwise clears the goal. It may instead send the unit to wait in state 5 outside a
     * building's range.
     */
    private static void assignMoveTarget(Unit unit) {
        int targetLane;
        Unit best;
        boolean feasible;
        targetLane = unit.assignedLane;
        // Lane 3 and negative lanes are mapped to lane 1.
        if (targetLane == 3 || targetLane < 0) {
            targetLane = 1;
        }
        // After 420000 ms, tier 2 and up non-jungler AI heroes with no team plan running gather in
        // lane 1.
        if (unit.aiLevel > 0 && unit.tier >= 2 && CameraManager.gameTime > 420000 && !unit.isJungler && CameraManager.planEndTimes[unit.team] <= CameraManager.gameTime) {
            targetLane = 1;
        }
        unit.lane = targetLane;
        best = null;
        int bestDist = 0x40000000;
        int i2 = 0;
        while (i2 < CameraManager.unitCount) {
            int dist;
            Unit candidate = CameraManager.units[i2];
            // Candidates lie within 175 (30625): kind 1 units, or kind 4 units that have a target
            // (any kind 4 unit for the jungler).
            if (!candidate.alive || candidate.team == unit.team || candidate.type != 1 && candidate.type != 4 || candidate.type == 4 && candidate.target == null && !unit.isJungler || (dist = CameraManager.distanceSquared(unit, candidate)) > 30625) {
                ++i2;
                continue;
            }
            // Above tier 0, candidates covered by an enemy building are skipped unless an allied
            // kind 1 unit stands within 120 of them.
            if (unit.tier > 0 && UnitAi.findCoveringTower(unit, candidate) != null && !UnitAi.hasAlliedMinionNear(unit, candidate, 120)) {
                ++i2;
                continue;
            }
            int score = dist;
            if (unit.tier >= 2 && candidate.hp <= unit.attackPower * 11 / 10) {
                // The bonus 0x100000 is larger than any allowed squared distance (at most 30625).
                // Every candidate whose hp is at most 110% of attack power therefore beats every
                // candidate without the bonus, and distance only decides within each group.
                score -= 0x100000;
            }
            if (score >= bestDist) {
                ++i2;
                continue;
            }
            bestDist = score;
            best = candidate;
            ++i2;
        }
        if (best != null) {
            unit.goal = best;
            // With a goal found, there is a 12% chance to open with slot 0 when mana is above 60%
            // and slot 0's skill id is in the list below.
            if (unit.tier > 0 && unit.mana > unit.maxMana * 6 / 10 && CameraManager.nextRandom(100) < 12) {
                int id = GameData.skillRows[unit.classIndex * 3][0];
                feasible = id == 1 || id == 0 || id == 4 || id == 3 || id == 13;
                if (feasible) {
                    CameraManager.useSlot(unit, 0);
                }
            }
            return;
        }
        Unit enemyBuilding = null;
        bestDist = 52900;
        int i3 = 0;
        while (i3 < CameraManager.unitCount) {
            int dist;
            Unit candidate = CameraManager.units[i3];
            if (!candidate.alive || candidate.team == unit.team || candidate.type != 2 && candidate.type != 3 || !CameraManager.canAttack(unit, candidate) || (dist = CameraManager.distanceSquared(unit, candidate)) >= bestDist) {
                ++i3;
                continue;
            }
            bestDist = dist;
            enemyBuilding = candidate;
            ++i3;
        }
        if (enemyBuilding != null) {
            // An unguarded, strong building is not attacked; wait just outside its range instead
            if (!(feasible = UnitAi.hasAlliedMinionNear(unit, enemyBuilding, enemyBuilding.attackRange) || enemyBuilding.attackTarget != null && enemyBuilding.attackTarget.type == 1) && unit.tier != 0 && enemyBuilding.hp >= unit.attackPower << 1) {
                int dx = (unit.pixelX >> 4) - (enemyBuilding.pixelX >> 4);
                int dy = (unit.pixelY >> 4) - (enemyBuilding.pixelY >> 4);
                // Math.max keeps the divisor at least 1 when the unit stands on the building's
                // centre.
                int dist = Math.max(1, CameraManager.hypot(dx, dy));
                // The waiting point lies on the line from the building through the unit,
                // attackRange + 30 from the building. Example: building at (100, 100) with range
                // 80 and unit at (100, 160) give dx 0, dy 60, dist 60, so moveY = 100 + 60 * 110 /
                // 60 = 210.
                unit.moveX = (enemyBuilding.pixelX >> 4) + dx * (enemyBuilding.attackRange + 30) / dist;
                unit.moveY = (enemyBuilding.pixelY >> 4) + dy * (enemyBuilding.attackRange + 30) / dist;
                unit.goal = null;
                unit.aiState = 5;
                return;
            }
            unit.goal = enemyBuilding;
            return;
        }
        unit.goal = null;
    }

    /**
     * CameraManager calls this when the ally a bot follows is under 55% HP with an enemy hero
     * within 220: the bot attacks the enemy hero nearest that ally, and waits 3 s before helping
     * again.
     */
    static void helpAlly(Unit unit) {
        Unit enemy = CameraManager.findNearestHero(unit.followTarget, 220);
        unit.assistCooldown = 3000;
        if (enemy != null) {
            unit.aiState = 1;
            unit.goal = enemy;
        }
    }

    /**
     * Buys only on ticks where gameTime is an exact multiple of 1000; buyItems still applies its
     * own tier 0 coin flip.
     */
    static void tick(Unit unit) {
        if (CameraManager.gameTime % 1000 == 0) {
            UnitAi.buyItems(unit);
        }
    }

    /**
     * Moves toward (tx, ty) and watches progress. While detourTimer is positive it follows
     * distance maps instead; after enough calls without progress it sets detourTimer to 900.
     */
    private static void moveToward(Unit unit, int tx, int ty, int reach) {
        if (unit.detourTimer > 0) {
            // While detourTimer runs, state 0 follows its lane gradient. Other states follow the
            // script toward the enemy team, or toward the unit's own team in states 2 and 4.
            if (unit.aiState == 0 && unit.lane >= 0 && unit.lane < 3) {
                CameraManager.stepDownGradient(unit, CameraManager.laneDistanceMaps[unit.team * 3 + unit.lane]);
            } else {
                CameraManager.followDistanceMap(unit, unit.aiState != 2 && unit.aiState != 4 ? 1 - unit.team : unit.team);
            }
            return;
        }
        int before = CameraManager.distanceSquaredTo(unit, tx, ty);
        CameraManager.moveToward(unit, tx, ty, reach);
        int after = CameraManager.distanceSquaredTo(unit, tx, ty);
        // Count time spent without getting closer; once stuck too long, fall back to path following
        if (before > (reach + 4) * (reach + 4) && after >= before - 6) {
            unit.stuckTicks += 50;
            if (unit.stuckTicks > 600) {
                unit.stuckTicks = 0;
                unit.detourTimer = 900;
            }
        } else {
            // Any real progress, or arriving near the target, clears the stuck count.
            unit.stuckTicks = 0;
        }
    }

    /**
     * Private constructor; every member is static, so no instance is needed.
     */
    private UnitAi() {
    }
}
