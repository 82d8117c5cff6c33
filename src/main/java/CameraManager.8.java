import java.util.Random;
import javax.microedition.lcdui.Image;

final class CameraManager {

    static int[] pairBuffer = new int[2];
    static int mapWidth;
    static int[][] laneHistory = new int[3][];
    static byte[][] frameData;
    private static int slotCount;
    static int heroCount;
    static int elapsedTicks;
    static int cachedCount;
    static Unit[] units = new Unit[150];
    static int unitCount;
    static Unit[] heroes = new Unit[20];
    static Unit localPlayer;
    static int[] entityX = new int[28];
    static int gameTime;
    static Image[] icons = new Image[50];
    static boolean[] attackedFlags = new boolean[64];
    static int[] projectileX = new int[64];
    static int[] projectileY = new int[64];
    static int[] projectileVelX = new int[64];
    static int[] projectileVelY = new int[64];
    private static int[] projectileDamage = new int[64];
    static int[] projectileLifeTime = new int[64];
    static int[] projectileType = new int[64];
    static int[] projectileStunTime = new int[64];
    static int[] projectileStunPower = new int[64];
    static int[] projectileBurnTime = new int[64];
    static int[] projectileSplashRadius = new int[64];
    private static int[] projectileSpeed = new int[64];
    private static int[] projectileHitCount = new int[64];
    static int[] projectileColor = new int[64];
    private static boolean[] projectileFriendlyFire = new boolean[64];
    static boolean[] projectileContinues = new boolean[64];
    private static boolean[] critFlags = new boolean[64];
    private static int[] pendingDamage = new int[64];
    static int[][] projectileStats = new int[64][];
    static Unit[] projectileOwner = new Unit[64];
    static Unit[] projectileTarget = new Unit[64];
    private static Unit[][] projectileHitList = new Unit[64][12];
    static String[] labels = new String[14];
    static Random random = new Random();

    // Lane creep: pick a target, fight it or walk the lane, then keep apart from allied creeps.
    private static void updateMovement(Unit u) {
        if (u.stunTimer > 0) {
            return;
        }
        // Squared distances: 19600 is 140², 7225 is 85², and 10000 is 100².
        if (u.target != null && (!u.target.alive || !canAttack(u, u.target) || distanceSquared(u, u.target) > 19600)) {
            u.target = null;
        }
        // Ticks are 50 ms apart, so this is true one tick in six, staggered across units by
        // laneOffset. A creep with no target also retries every third tick.
        if ((gameTime + u.laneOffset * 50) % 300 < 50 || u.target == null && gameTime % 150 < 50) {
            Unit best = null;
            int bestDist = 7225;
            // Lower score wins: kind 1 scores 0, kinds 2 and 3 score 1, everything else scores 2.
            // The start value of 9 lets any candidate win.
            int bestScore = 9;
            for (int i = 0; i < unitCount; i++) {
                Unit candidate = units[i];
                int dist;
                if (candidate.alive && candidate.team != u.team && candidate.team != 2 && (candidate.kind != 0 || candidate.canAct(u.team))
                        && ((dist = distanceSquared(u, candidate)) <= bestDist || dist <= 7225) && dist <= 7225 && canAttack(u, candidate)) {
                    int priority = candidate.kind == 1 ? 0 : candidate.kind != 2 && candidate.kind != 3 ? 2 : 1;
                    // A kind 0 target that is still alive and within 100 pixels is kept, but only
                    // once some valid candidate has been found this scan.
                    if (u.target != null && u.target.kind == 0 && u.target.alive && distanceSquared(u, u.target) < 10000) {
                        best = u.target;
                        break;
                    }
                    if (priority < bestScore || priority == bestScore && dist < bestDist) {
                        bestScore = priority;
                        bestDist = dist;
                        best = candidate;
                    }
                }
            }
            if (best != null) {
                u.target = best;
            }
        }
        if (u.target != null) {
            if (isInRange(u, u.target, u.attackRange)) {
                attackUnit(u, u.target);
                u.attacking = false;
            } else {
                moveToward(u, u.target.pixelX >> 4, u.target.pixelY >> 4, u.attackRange);
            }
        } else {
            int[] path = laneHistory[u.laneIndex];
            int maxWp = path.length / 2 - 1;
            if (u.waypointIndex < 0) {
                u.waypointIndex = 0;
            }
            if (u.waypointIndex > maxWp) {
                u.waypointIndex = maxWp;
            }
            // Team 0 walks the x,y pairs forward and team 1 walks them backward. laneOffset shifts
            // both coordinates, so creeps spread off the centre line.
            if (moveToward(u, path[u.waypointIndex << 1] + u.laneOffset, path[(u.waypointIndex << 1) + 1] + u.laneOffset, 8)) {
                if (u.team == 0 && u.waypointIndex < maxWp) {
                    ++u.waypointIndex;
                } else if (u.team == 1 && u.waypointIndex > 0) {
                    --u.waypointIndex;
                }
            }
        }
        int pushX = 0;
        int pushY = 0;
        for (int i = 0; i < unitCount; i++) {
            Unit other = units[i];
            if (other != u && other.alive && other.kind == 1 && other.team == u.team) {
                int diffX = u.pixelX - other.pixelX;
                int diffY = u.pixelY - other.pixelY;
                int dist;
                // Separation applies only between allied kind 1 units closer than 224 sub-pixels,
                // or 14 pixels. At a distance of 112 the force is (224 - 112) / 6 = 18.
                if (diffX <= 224 && diffX >= -224 && diffY <= 224 && diffY >= -224 && (dist = hypot(diffX, diffY)) < 224) {
                    if (dist == 0) {
                        // Units stacked on the same spot get a diagonal push chosen by their index
                        // bits, which avoids a zero divide and keeps them from moving in step.
                        diffX = (i & 1) == 0 ? 16 : -16;
                        diffY = (i & 2) == 0 ? 16 : -16;
                        dist = hypot(diffX, diffY);
                    }
                    int force = (224 - dist) / 6;
                    pushX += diffX * force / dist;
                    pushY += diffY * force / dist;
                }
            }
        }
        if (pushX != 0 || pushY != 0) {
            // The summed push is clamped to 40 sub-pixels per axis. Each axis is then tested on
            // its own, so a unit can slide along a wall.
            pushX = pushX > 40 ? 40 : (pushX < -40 ? -40 : pushX);
            pushY = pushY > 40 ? 40 : (pushY < -40 ? -40 : pushY);
            if (!isBlocked(u.pixelX + pushX >> 4, u.pixelY >> 4, 4)) {
                u.pixelX += pushX;
            }
            if (!isBlocked(u.pixelX >> 4, u.pixelY + pushY >> 4, 4)) {
                u.pixelY += pushY;
            }
        }
        u.animTimer += 50;
    }

    // Tower: prefers an enemy hero that recently hit an allied hero, otherwise creeps before heroes.
    private static void updateTargeting(Unit u) {
        Unit target = u.focus;
        Unit priorityHero = null;
        for (int i = 0; i < heroCount; i++) {
            Unit hero = heroes[i];
            if (hero.alive && hero.team != u.team && isInRange(u, hero, u.attackRange)) {
                // An enemy hero that hit something within the last 2000 ms takes priority. This
                // needs an allied hero that recorded it within 2000 ms and stands within range +
                // 40.
                if (gameTime - hero.lastHitTick < 2000) {
                    for (int j = 0; j < heroCount; j++) {
                        Unit ally = heroes[j];
                        if (ally.team == u.team && ally.alive && ally.lastSeen[hero.slotIndex] > gameTime - 2000
                                && isInRange(u, ally, u.attackRange + 40)) {
                            priorityHero = hero;
                            break;
                        }
                    }
                }
                if (priorityHero != null) {
                    break;
                }
            }
        }
        if (priorityHero != null) {
            target = priorityHero;
        } else {
            boolean keepTarget = false;
            if (target != null && target.alive && isInRange(u, target, u.attackRange)) {
                keepTarget = true;
                // A kind 0 target is dropped as soon as an enemy kind 1 unit is in range.
                if (target.kind == 0) {
                    for (int k = 0; k < unitCount; k++) {
                        Unit threat = units[k];
                        if (threat.alive && threat.kind == 1 && threat.team != u.team && isInRange(u, threat, u.attackRange)) {
                            keepTarget = false;
                            break;
                        }
                    }
                }
            }
            if (!keepTarget) {
                target = null;
                int bestDist = 0x40000000;
                boolean foundMinion = false;
                for (int i = 0; i < unitCount; i++) {
                    Unit enemy = units[i];
                    if (enemy.alive && enemy.team != u.team && enemy.team != 2 && enemy.owner == null
                            && (enemy.kind == 1 || enemy.kind == 0) && isInRange(u, enemy, u.attackRange)) {
                        boolean isMinion = enemy.kind == 1;
                        if (!foundMinion || isMinion) {
                            int dist = distanceSquared(u, enemy);
                            // The first minion found replaces any non-minion regardless of
                            // distance. After that, only closer minions replace it.
                            if (isMinion && !foundMinion || dist < bestDist) {
                                bestDist = dist;
                                target = enemy;
                                if (isMinion) {
                                    foundMinion = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (target != u.focus) {
            u.bonusStacks = 0;
        }
        u.focus = target;
        if (target != null && u.attackCooldown <= 0) {
            u.attackCooldown = u.attackDelay;
            // Damage grows by 6 per full minute of game time.
            int scaledDamage = u.baseDamage + gameTime / 60000 * 6;
            if (target.kind == 0) {
                // Consecutive shots at kind 0 deal 100, 130, 160, 190, then 220 percent, and stay
                // there. Any change of target resets the count.
                scaledDamage = scaledDamage * (100 + u.bonusStacks * 30) / 100;
                if (u.bonusStacks < 4) {
                    ++u.bonusStacks;
                }
            }
            spawnProjectile(u, target, u.pixelX >> 4, (u.pixelY >> 4) - (u.kind == 3 ? 20 : 24), 0, 0, 230, scaledDamage, false, 1);
            if (target == localPlayer) {
                SoundPlayer.playSound(1);
            }
        }
    }

    // Neutral creep: guards its home spot and returns there when its target leaves.
    private static void updateAttack(Unit u) {
        if (u.animTimer > 0) {
            u.animTimer -= 50;
        }
        if (u.stunTimer > 0) {
            return;
        }
        if (u.spawnType == 5) {
            // spawnType 5 never fights; it only returns to within 16 pixels of home.
            if (distanceSquaredTo(u, u.homeX, u.homeY) > 256) {
                moveToward(u, u.homeX, u.homeY, 2);
            }
            return;
        }
        Unit target = u.target;
        int distFromHome = distanceSquaredTo(u, u.homeX, u.homeY);
        // The target is dropped if its holder is more than 120 pixels from home or the target is
        // more than 160 pixels away.
        if (target != null && (!target.alive || distFromHome > 14400 || distanceSquared(u, target) > 25600)) {
            u.target = null;
            target = null;
        }
        if (target == null) {
            // More than 28 pixels from home, the creep follows the stored path for its tier when
            // that slot exists; otherwise it walks straight back.
            if (distFromHome > 784 && u.tierIndex >= 0 && frameData != null && 2 + u.tierIndex < slotCount && frameData[2 + u.tierIndex] != null) {
                moveAlongPath(u, 2 + u.tierIndex);
            } else if (distFromHome > 16) {
                moveToward(u, u.homeX, u.homeY, 2);
            }
            // Regeneration of maxHp / 8, capped at maxHp, happens on ticks where gameTime is a
            // multiple of 500.
            if (gameTime % 500 == 0 && u.hp < u.maxHp) {
                u.hp = Math.min(u.maxHp, u.hp + u.maxHp / 8);
            }
            return;
        }
        if (isInRange(u, target, u.attackRange)) {
            if (u.attackCooldown <= 0) {
                u.attackCooldown = u.attackDelay;
                u.pushDx = target.pixelX - u.pixelX;
                int scaledDamage = u.baseDamage + gameTime / 60000 * (u.spawnType >= 3 ? 10 : 4);
                if (u.spawnType == 4) {
                    // spawnType 4 hits every living hero within 56 pixels of the target, of either
                    // team.
                    for (int i = 0; i < heroCount; ++i) {
                        Unit hero = heroes[i];
                        if (hero.alive && distanceSquared(hero, target) < 3136) {
                            applyDamage(u, hero, scaledDamage, true, false, false);
                        }
                    }
                    addEffect(4, target.pixelX >> 4, target.pixelY >> 4, 0, 0, 30, 16740400, 450);
                } else if (u.spawnType == 3) {
                    applyDamage(u, target, scaledDamage, true, false, false);
                    addEffect(3, target.pixelX >> 4, (target.pixelY >> 4) - 6, 0, 0, 10, 11559167, 250);
                } else {
                    applyDamage(u, target, scaledDamage, false, false, false);
                    addEffect(1, target.pixelX >> 4, target.pixelY >> 4, u.pushDx, 0, 10, 16761024, 150);
                }
                // animTimer counts down 50 per tick, so 400 lasts 8 ticks.
                u.animTimer = 400;
                return;
            }
        } else {
            moveToward(u, target.pixelX >> 4, target.pixelY >> 4, u.attackRange);
        }
    }

    private static void updateUnitFlags() {
        for (int i = 0; i < unitCount; ++i) {
            Unit unit = units[i];
            if (unit.alive) {
                // The position is shifted down by 4 bits twice before the isSpecialType lookup.
                unit.onBridge = isSpecialType(unit.pixelX >> 4 >> 4, unit.pixelY >> 4 >> 4) == 5;
                // Only kind 0 units depend on proximity. All other kinds get both flags set.
                if (unit.kind != 0) {
                    unit.canReachB = true;
                    unit.canReachA = true;
                } else {
                    unit.canReachA = unit.team == 0 || isThreatened(unit, 0);
                    unit.canReachB = unit.team == 1 || isThreatened(unit, 1);
                }
            }
        }
    }

    private static boolean isThreatened(Unit unit, int team) {
        // A silenced unit that is not invisible is flagged only by kind 2 or 3 units within 110
        // pixels.
        if (unit.silenceTimer > 0 && unit.invisTimer <= 0) {
            for (int i = 0; i < unitCount; ++i) {
                Unit u = units[i];
                if (u.alive && u.team == team && (u.kind == 2 || u.kind == 3) && distanceSquared(u, unit) < 12100) {
                    return true;
                }
            }
            return false;
        }
        boolean bridgeBonus = unit.onBridge && unit.invisTimer <= 0;
        for (int i = 0; i < unitCount; ++i) {
            Unit u = units[i];
            if (u.alive && u.team == team) {
                // Ranges are 150 for kind 0, 160 for kinds 2 and 3, and 100 for others. On a
                // bridge, without invisibility, every range drops to 34.
                int range = u.kind == 0 ? 150 : (u.kind != 2 && u.kind != 3 ? 100 : 160);
                if (bridgeBonus) {
                    range = 34;
                }
                if (distanceSquared(u, unit) < range * range) {
                    return true;
                }
            }
        }
        return false;
    }

    static int spawnProjectile(Unit attacker, Unit target, int px, int py, int speedX, int speedY, int speed, int damage, boolean friendlyFire, int type) {
        int slot = -1;
        for (int i = 0; i < 64; ++i) {
            if (!attackedFlags[i]) {
                slot = i;
                break;
            }
        }
        // With all 64 slots busy the hit is applied at once, and -1 tells the caller that no slot
        // exists to decorate.
        if (slot < 0) {
            // No free slot: the hit lands at once.
            if (target != null) {
                applyDamage(attacker, target, damage, friendlyFire, type == 1, false);
            }
            return -1;
        }
        attackedFlags[slot] = true;
        projectileOwner[slot] = attacker;
        projectileTarget[slot] = target;
        projectileX[slot] = px << 4;
        projectileY[slot] = py << 4;
        projectileDamage[slot] = damage;
        projectileFriendlyFire[slot] = friendlyFire;
        projectileType[slot] = type;
        projectileSpeed[slot] = speed;
        projectileSplashRadius[slot] = 0;
        projectileBurnTime[slot] = 0;
        projectileStunPower[slot] = 0;
        projectileStunTime[slot] = 0;
        projectileContinues[slot] = false;
        projectileHitCount[slot] = 0;
        // Lifetime is a distance budget in pixels. Each free-flying tick subtracts the pixels
        // moved, so the range is about 2500 pixels at any speed.
        projectileLifeTime[slot] = 2500;
        pendingDamage[slot] = 0;
        critFlags[slot] = false;
        projectileStats[slot] = null;
        projectileColor[slot] = type == 1 ? (attacker.team == 0 ? 6340863 : 16736352) : (attacker.team == 0 ? 12640511 : 16760992);
        if (target == null) {
            // Direction (speedX, speedY) is scaled to length speed, in sixteenths of a pixel per
            // second. For example, (3, 4) at speed 100 has length 5, so velX = 3 * 100 * 16 / 5 =
            // 960. The max(1, ...) keeps a zero vector from dividing by zero.
            int len = Math.max(1, hypot(speedX, speedY));
            projectileVelX[slot] = (speedX * speed << 4) / len;
            projectileVelY[slot] = (speedY * speed << 4) / len;
        }
        return slot;
    }

    private static void updateProjectiles() {
        // The scan direction flips every tick, so low-numbered slots do not always resolve first
        // when two projectiles land on the same tick.
        boolean reverseOrder = (gameTime / 50 & 1) != 0;
        for (int j = 0; j < 64; ++j) {
            int pi = reverseOrder ? 63 - j : j;
            if (!attackedFlags[pi]) continue;
            Unit owner = projectileOwner[pi];
            if (projectileTarget[pi] != null) {
                // Homing projectile
                Unit t = projectileTarget[pi];
                // If the target dies first, the shot vanishes with no damage and no splash.
                if (!t.alive) {
                    attackedFlags[pi] = false;
                    continue;
                }
                int dx = t.pixelX - projectileX[pi];
                // A homing shot aims 96 sub-pixels, or 6 pixels, above the target's position.
                int dy = t.pixelY - 96 - projectileY[pi];
                int dist = hypot(dx >> 4, dy >> 4);
                int moveDist = projectileSpeed[pi] * 50 / 1000;
                // The hit lands when the remaining gap fits in this tick's step plus 4 pixels, so
                // fast shots cannot overshoot.
                if (dist <= moveDist + 4) {
                    attackedFlags[pi] = false;
                    boolean onUnit = projectileType[pi] == 1;
                    applyDamage(owner, t, projectileDamage[pi], projectileFriendlyFire[pi], onUnit && t.kind == 0, projectileType[pi] >= 2);
                    if (pendingDamage[pi] > 0 && t.alive) {
                        applyDamage(owner, t, pendingDamage[pi], critFlags[pi], false, false);
                    }
                    if (owner.markTimer > 0 && t.alive && owner.kind == 0) {
                        t.slowTimer = Math.max(t.slowTimer, 20);
                        t.slowAmount = 1000;
                    }
                    if (onUnit) {
                        addEffect(3, t.pixelX >> 4, (t.pixelY >> 4) - 4, 0, 0, 6, projectileColor[pi], 150);
                    } else {
                        addEffectFlagged(owner.kind == 1 ? 7 : 6, 1, t.pixelX >> 4, (t.pixelY >> 4) - 8, false, 130);
                    }
                } else {
                    // dx is in sub-pixels and dist is in pixels, so this advances exactly moveDist
                    // pixels along the line.
                    projectileX[pi] += dx * moveDist / Math.max(1, dist);
                    projectileY[pi] += dy * moveDist / Math.max(1, dist);
                }
                continue;
            }
            // Free-flying projectile
            projectileX[pi] += projectileVelX[pi] * 50 / 1000;
            projectileY[pi] += projectileVelY[pi] * 50 / 1000;
            projectileLifeTime[pi] -= projectileSpeed[pi] * 50 / 1000;
            int tx = projectileX[pi] >> 4;
            int ty = projectileY[pi] >> 4;
            // Type 3 ignores blocked tiles. Other free shots end on the first blocked tile.
            boolean finished = projectileLifeTime[pi] <= 0 || isTileBlocked(tx, ty) && projectileType[pi] != 3;
            if (!finished) {
                for (int k = 0; k < unitCount; ++k) {
                    Unit victim = units[k];
                    if (victim.alive && victim.team != owner.team && canAttack(owner, victim)
                            && (victim.kind != 0 || victim.canAct(owner.team) || victim.silenceTimer <= 0)) {
                        int dx = (victim.pixelX >> 4) - tx;
                        int dy = (victim.pixelY >> 4) - 4 - ty;
                        // projectileStats[pi][50] widens the hit radius by half its value.
                        int radius = victim.size + 7 + (projectileStats[pi] != null ? projectileStats[pi][50] / 2 : 0);
                        if (dx * dx + dy * dy <= radius * radius) {
                            boolean already = false;
                            for (int h = 0; h < projectileHitCount[pi]; ++h) {
                                if (projectileHitList[pi][h] == victim) {
                                    already = true;
                                }
                            }
                            if (!already) {
                                if (projectileHitCount[pi] < 12) {
                                    projectileHitList[pi][projectileHitCount[pi]++] = victim;
                                }
                                // A splash shot detonates at its own position on first contact,
                                // and the splash hits every enemy in the radius, including this
                                // one.
                                if (projectileSplashRadius[pi] > 0) {
                                    splashProjectile(pi, tx, ty);
                                    finished = true;
                                    break;
                                }
                                applyProjectileHit(pi, victim);
                                if (!projectileContinues[pi]) {
                                    finished = true;
                                    break;
                                }
                                if (projectileStats[pi] != null) {
                                    int[] st = projectileStats[pi];
                                    // st[15] caps the number of recorded victims before a piercing
                                    // shot stops.
                                    if (st[15] > 0 && projectileHitCount[pi] >= st[15]) {
                                        finished = true;
                                        break;
                                    }
                                    if (st[16] > 0) {
                                        // st[16] is a percent lost per pierce. At 20, the damage
                                        // runs 100, 80, 64, and so on.
                                        projectileDamage[pi] = projectileDamage[pi] * (100 - st[16]) / 100;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (projectileSplashRadius[pi] > 0) {
                splashProjectile(pi, tx, ty);
            }
            if (finished) {
                attackedFlags[pi] = false;
            }
        }
    }

    private static void applyProjectileHit(int pi, Unit u) {
        applyDamage(projectileOwner[pi], u, projectileDamage[pi], projectileFriendlyFire[pi], false, true);
        if (u.alive) {
            // projectileStunTime and projectileStunPower feed slowTimer and slowAmount, while
            // projectileBurnTime feeds stunTimer. The longer or stronger value is kept.
            if (projectileStunTime[pi] > 0 && StatusEffects.isActive(u)) {
                u.slowTimer = Math.max(u.slowTimer, projectileStunTime[pi]);
                u.slowAmount = Math.max(u.slowAmount, projectileStunPower[pi]);
            }
            if (projectileBurnTime[pi] > 0 && StatusEffects.isActive(u)) {
                u.stunTimer = Math.max(u.stunTimer, projectileBurnTime[pi]);
                addEffect(0, u.pixelX >> 4, u.pixelY >> 4, 0, 0, 9, 16777056, projectileBurnTime[pi]);
            }
            if (projectileStats[pi] != null) {
                int[] st = projectileStats[pi];
                if (st[17] > 0) {
                    // Knockback comes from one second back along the flight path, because velocity
                    // / 16 is pixels per second.
                    StatusEffects.pushBack(u, (projectileX[pi] >> 4) - projectileVelX[pi] / 16, (projectileY[pi] >> 4) - projectileVelY[pi] / 16, st[17]);
                }
                if (st[36] > 0) {
                    u.buffTimer = st[36];
                    u.buffValue = st[37];
                }
            }
        }
        // The hit effects play even when the victim died from this hit.
        addEffect(3, u.pixelX >> 4, (u.pixelY >> 4) - 4, 0, 0, 8, projectileColor[pi], 180);
        addEffectFlagged(9, 1, u.pixelX >> 4, (u.pixelY >> 4) - 8, false, 120);
    }

    private static void splashProjectile(int pi, int px, int py) {
        int splashRadius = projectileSplashRadius[pi];
        addEffect(4, px, py, 0, 0, splashRadius, 16752704, 350);
        for (int k = 0; k < unitCount; ++k) {
            Unit u = units[k];
            if (u.alive && u.team != projectileOwner[pi].team && canAttack(projectileOwner[pi], u)
                    && distanceSquaredTo(u, px, py) <= (splashRadius + u.size) * (splashRadius + u.size)) {
                applyProjectileHit(pi, u);
            }
        }
    }
}
