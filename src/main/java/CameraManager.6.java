import javax.microedition.lcdui.Image;

final class CameraManager {
   static int[] pairBuffer = new int[2];    static int lastTick;
   static int mapWidth;
   static int mapHeight2;
   static byte[] mapData;
   static int[][] laneHistory = new int[3][];
   static int[] baseX = new int[2];
   static byte[][] frameData;
   static Image bannerImage;
   private static int mode;
   static int heroCount;
   static boolean botMode;
   static boolean allowRespawn = true;
   static boolean botAutoRevive = true;
   static boolean endFlag;
   static Unit focusUnit;
   static int elapsedTicks;
   static int totalDamage;
   static int cachedCount;
   static int lastDamage;
   static int firstHitTime = -1;
   static int lastHitTick;
   static Unit[] units = new Unit[150];    static int unitCount;
   static Unit localPlayer;
   static int[] entityX = new int[28];
   static Unit[] deadUnits = new Unit[28];
   static int gameTime;
   private static int spawnAccumulator;
   private static int nextWaveTime;
   private static int monsterMagicBonus = Config.getIntProperty("mmdmg", 117);
   private static int[] classDamageScale = new int[]{100, 117, 108, 92, 100, 100};
   private static int critBonus = Config.getIntProperty("magehit", 0);
   private static int heroDamageScale = Config.getIntProperty("herodmg", 144);
   private static int fineWidth;
   private static int fineHeight;
   static short[] shortTable;
   static Image[] icons = new Image[50];
   private static int reserveTick;
   private static int imageCacheClock;
   private static boolean[] teamCanSummon = new boolean[2];
   private static int cachedTick = -1;
   static int effectCount;
   static long randomSeed;
   static boolean[] attackedFlags = new boolean[64];
   static int[] lanePositions = new int[64];
   private static boolean[] critFlags = new boolean[64];
   private static int[] pendingDamage = new int[64];
   private static Unit[][] projectileHitList = new Unit[64][12];
   static String[] labels = new String[14];
   static String lastMessage;
   private static int lastHeroWarnTick;
   private static int lastBossWarnTick;
   private static int[] queuedEventB = new int[64];
   private static int[] drainedEventA = new int[64];

   /** Di chuyển đơn vị theo (dx, dy), có kiểm tra va chạm với địa hình và giới hạn bản đồ. */
   static void moveUnit(Unit u, int dx, int dy) {
      if (u.owner != null) return;
      // Any nonzero move cancels a pending recall; only a player sees the message.
      if (u.moveCooldown > 0 && (dx != 0 || dy != 0)) { u.moveCooldown = 0; if (u.isPlayer) addRecentName("Hủy về căn cứ", 16748688); }
      int radius = u.kind == 0 ? 5 : 4;
      int ox = u.pixelX;
      int oy = u.pixelY;
      // X is applied first and Y is checked from the new X, which lets a unit slide along walls.
      if (!isBlocked((u.pixelX + dx) >> 4, u.pixelY >> 4, radius)) u.pixelX += dx;
      if (!isBlocked(u.pixelX >> 4, (u.pixelY + dy) >> 4, radius)) u.pixelY += dy;
      // Nếu không đi được theo cả 2 trục, thử đi từng trục riêng
      // để người chơi vẫn di chuyển được khi bị vướng.
      if (u.pixelX == ox && u.pixelY == oy && (dx != 0 || dy != 0)) {
         int ax = Math.abs(dx), ay = Math.abs(dy);
         int max = Math.max(ax, ay);
         int stepX = dx > 0 ? max : (dx < 0 ? -max : 0);
         int stepY = dy > 0 ? max : (dy < 0 ? -max : 0);
         // Ưu tiên bước theo trục có độ lệch lớn hơn trước.
         boolean preferX = ax >= ay;
         for (int attempt = 0; attempt < 2 && u.pixelX == ox && u.pixelY == oy; attempt++) {
            boolean tryX = attempt == 0 ? preferX : !preferX;
            if (tryX && stepX != 0 && !isBlocked((u.pixelX + stepX) >> 4, u.pixelY >> 4, radius)) {
               u.pixelX += stepX;
            } else if (!tryX && stepY != 0 && !isBlocked(u.pixelX >> 4, (u.pixelY + stepY) >> 4, radius)) {
               u.pixelY += stepY;
            }
         }
      }
      // `moved` is set before the map clamp, so a clamp alone does not count as movement.
      u.moved = u.pixelX != ox || u.pixelY != oy;
      // With no input the last facing is kept.
      if (dx != 0 || dy != 0) { u.dirX = dx; u.dirY = dy; }
      // Positions are pixels at 16 per tile, so 256 keeps units 16 tiles from each edge.
      if (u.pixelX < 256) u.pixelX = 256;
      if (u.pixelY < 256) u.pixelY = 256;
      if (u.pixelX > (mapWidth - 16) << 4) u.pixelX = (mapWidth - 16) << 4;
      if (u.pixelY > (mapHeight2 - 16) << 4) u.pixelY = (mapHeight2 - 16) << 4;
   }

   /**
    * Only the four corners of the square of half-width `radius` are tested, in tile units.
    */
   static boolean isBlocked(int tx, int ty, int radius) {
      return isTileBlocked(tx - radius, ty - radius) || isTileBlocked(tx + radius, ty - radius)
              || isTileBlocked(tx - radius, ty + radius) || isTileBlocked(tx + radius, ty + radius);
   }

   static void applyUnitScript(Unit u, int scriptId) {
      stepDownGradient(u, frameData[scriptId]);
   }

   static int runUnitScript(Unit u, int scriptId) {
      return gradientValue(u, frameData[scriptId]);
   }

   static boolean canAttack(Unit from, Unit target) {
      if (target != null && target.alive && target.team != from.team && target.owner == null) {
         // A kind-2 unit cannot be hit while its `guard` is alive.
         if (target.kind == 2 && target.guard != null && target.guard.alive) {
            return false;
         }

         if (target.kind == 3 && !canSummon(target.team)) {
            return false;
         }

         return true;
      }
      return false;
   }

   static boolean canSummon(int team) {
      // The result is cached once per `gameTime` for both teams. `cachedTick` starts at -1, so the
      // first call always computes.
      if (cachedTick != gameTime) {
         cachedTick = gameTime;
         teamCanSummon[0] = checkTeamSlots(0);
         teamCanSummon[1] = checkTeamSlots(1);
      }

      return teamCanSummon[team];
   }

   /**
    * Returns true when at least one of the 3 lanes has no living kind-2 unit of this team.
    */
   private static boolean checkTeamSlots(int team) {
      for (int lane = 0; lane < 3; lane++) {
         boolean guarded = false;

         for (int i = 0; i < unitCount; i++) {
            Unit u;
            if ((u = units[i]).kind == 2 && u.team == team && u.lane == lane && u.alive) {
               guarded = true;
               break;
            }
         }

         if (!guarded) {
            return true;
         }
      }

      return false;
   }

   // Đánh thường: đặt hồi chiêu, tính sát thương rồi bắn đạn (tầm xa) hoặc gây sát thương trực tiếp.
   private static void attackUnit(Unit from, Unit target) {
      if (from.attackCooldown > 0 || from.stunTimer > 0) return;
      if (!canAttack(from, target)) return;
      int attackStats = 100 + from.baseDefenseBonus + (from.armorBuffTimer > 0 ? from.armorBuffAmount : 0);
      int bonusSpeed = (from.attackStacks > 0 && from.classIndex >= 0) ? from.attackStacks * GameTables.passiveStats[from.classIndex][10] : 0;
      // Example: `baseAttack` 1000, `baseDefenseBonus` 20 and 2 stacks at 15 give 1000*100/150 =
      // 666.
      from.attackCooldown = from.baseAttack * 100 / (attackStats + bonusSpeed);
      if (from.kind == 0 || from.kind == 1) from.attackFrames = 240;
      from.dirX = target.pixelX - from.pixelX;
      from.dirY = target.pixelY - from.pixelY;
      from.moveCooldown = 0;
      if (from.buffTimer > 0) from.buffTimer = 0;
      from.recoverTimer = 1200;
      int attackDamage = from.kind == 0 ? Skills.getScaledStat(from) + from.bonusDamage
              + (GameTables.multiSkill[from.classIndex] ? from.spellPower * critBonus / 100 : 0) : from.power;
      if (from.empowered > 0) attackDamage += 40 + (from.level << 3);
      if (from.kind == 0 && from.critChance > 0 && randomBelow(100) < from.critChance) {
         attackDamage = attackDamage * ((from.traits & 64) != 0 ? 250 : 200) / 100;
         if (from == localPlayer || target == localPlayer) addMessage(target.pixelX >> 4, (target.pixelY >> 4) - 26, "CHÍ MẠNG", 16752672);
      }
      // `triggerPassive` must run before `Skills.hasSpecialEffect` is read on the next line,
      // because the flag is taken from that call.
      int bonusAttackDamage = from.kind == 0 ? Skills.triggerPassive(from, target, attackDamage) : 0;
      boolean hasSpecialEffect = Skills.hasSpecialEffect;
      if (from.kind == 0) {
         if (hasFlag(from, 11) && target.kind != 2 && target.kind != 3)
            attackDamage += Math.min(target.hp * 8 / 100, target.kind == 4 ? 300 : 100000);
         int bonusDamage = 0;
         if (from.skillCharge > 0 && hasFlag(from, 13)) {
            bonusDamage += Skills.getScaledStat(from) * 30 / 100 + from.attackStat * 80 / 100;
            from.skillCharge = 0;
            from.skillCooldown = 2000;
         }
         if (hasFlag(from, 19) && from.procCooldown <= 0) {
            bonusDamage += 102 + 7 * from.level;
            from.procCooldown = 4000;
            addEffect(5, from.pixelX >> 4, (from.pixelY >> 4) - 12, target.pixelX >> 4, (target.pixelY >> 4) - 8, 0, 8446207, 200);
         }
         if (bonusDamage > 0) {
            bonusAttackDamage += bonusDamage;
            hasSpecialEffect = true;
         }
         // This is added after the cooldown is set, so it lengthens this swing's cooldown by 30%
         // of `baseAttack`.
         if (hasFlag(target, 15)) from.attackCooldown += from.baseAttack * 30 / 100;
      }
      // When `attackTimer` is above 40, the main damage rides on the projectile. The passive and
      // bonus part is parked in `pendingDamage` and `critFlags` under the returned slot. If
      // `spawnProjectile` returns a negative value, only the bonus part is dealt now.
      if (from.attackTimer > 40) {
         boolean isVertical = from.kind == 2 || from.kind == 3;
         if (from.kind == 1) addEffectFlagged(3, 1, (from.pixelX >> 4) + (from.dirX < 0 ? -10 : 10), (from.pixelY >> 4) - 8, from.dirX < 0, 200);
         int projectileType = from.kind == 2 || from.kind == 3 ? 230 : 200;
         int type = spawnProjectile(from, target, from.pixelX >> 4, (from.pixelY >> 4) - 10, 0, 0, projectileType, attackDamage, false, isVertical ? 1 : 0);
         if (type >= 0) {
            pendingDamage[type] = bonusAttackDamage;
            critFlags[type] = hasSpecialEffect;
         } else if (bonusAttackDamage > 0) {
            applyDamage(from, target, bonusAttackDamage, hasSpecialEffect, false, false);
         }

         if (from.kind == 0) addEffectFlagged(9, 1, (from.pixelX >> 4) + (from.dirX < 0 ? -12 : 12), (from.pixelY >> 4) - 14, false, 110);
      } else {
         // The main hit lands first, and the bonus is dealt only if the target survived it.
         applyDamage(from, target, attackDamage, false, false, false);
         if (bonusAttackDamage > 0 && target.alive) applyDamage(from, target, bonusAttackDamage, hasSpecialEffect, false, false);
         // Splash is centered on the target, uses the main damage only and skips units `canAttack`
         // rejects.
         if (from.splashPercent > 0) {
            for (int t = 0; t < unitCount; t++) {
               Unit other;
               if ((other = units[t]) != target && other.alive && other.team != from.team && canAttack(from, other) && distanceSquared(other, target) < 676) {
                  applyDamage(from, other, attackDamage * from.splashPercent / 100, false, false, false);
               }
            }
         }

         if (from.empowered > 0 && target.alive) {
            target.stunFrames = Math.max(target.stunFrames, 20);
            target.stunDuration = 1000;
         }

         if (from.kind == 1) {
            addEffectFlagged(from.team == 0 ? 1 : 0, 1, (target.pixelX >> 4) - (from.dirX < 0 ? 4 : -4), (target.pixelY >> 4) - 8, from.dirX < 0, 160);
         } else if (from.kind == 0) {
            int eff = HeroTypes.letterSequence.charAt(from.classIndex);
            if (eff == 'f') {
               addEffectFlagged(6, 1, target.pixelX >> 4, (target.pixelY >> 4) - 10, false, 160);
               addEffect(0, target.pixelX >> 4, (target.pixelY >> 4) - 6, 0, 0, 12, 16769184, 200);
            } else {
               addEffectFlagged(9, 1, target.pixelX >> 4, (target.pixelY >> 4) - 10, false, 120);
            }
         }
      }

      if (from.kind == 0 && (from == localPlayer || target == localPlayer)) Sound.playSound(from.attackTimer > 40 ? 10 : 1);
   }

   static void applyDamage(Unit source, Unit target, int damage, boolean isCrit, boolean trueDamage, boolean isSpell) {
      if (target == null || !target.alive || damage <= 0) return;
      if (target.invulnerableTimer > 0) return;
      // A failed `canAttack` blocks damage only for targets that are not kind 0, 1 or 4.
      if (source != null && !trueDamage && !canAttack(source, target) && target.kind != 0 && target.kind != 1 && target.kind != 4) {
         return;
      }
      if (source != null && source.kind == 0) {
         damage = damage * heroDamageScale / 100;
         // Example: with `heroDamageScale` 144 and style 1 (117), a base of 100 becomes 144 and
         // then 168.
         if (source.classIndex >= 0) damage = damage * (HeroTypes.heroStyleIndices[source.classIndex] == 1 ? monsterMagicBonus : classDamageScale[HeroTypes.heroStyleIndices[source.classIndex]]) / 100;
      }
      if (!trueDamage) {
         // With `isCrit` set, `magicArmor` replaces `armor`, `bonusArmor` and the armor stacks. In
         // that case `armorBreak` is not applied.
         int defense = target.baseDefense + (target.defenseBuffTimer > 0 ? 30 : 0) + (isCrit ? target.magicArmor : target.armor + target.bonusArmor + (target.armorStacks > 0 && target.classIndex >= 0 ? target.armorStacks * GameTables.passiveStats[target.classIndex][12] : 0));
         if (target.armorBreak > 0 && !isCrit) defense = defense * (100 - target.armorBreak) / 100;
         if (source != null && source.kind == 0) defense = defense * (100 - source.armorPenetration) / 100;
         if (defense < 0) defense = 0;
         // Armor reduces damage hyperbolically: defense 50 turns 100 damage into 100*100/150 = 66.
         // Defense is floored at 0 first, so damage is never raised here.
         damage = damage * 100 / (defense + 100);
      }
      if (source != null) {
         if (source.armorBuffTimer > 0 && source.buffDamageBonus > 0) damage = damage * (100 + source.buffDamageBonus) / 100;
         if (source.vulnerableTimer > 0) damage = damage * 120 / 100;
         if (source.focusTimer > 0) damage = damage * 125 / 100;
         if (source.blockTimer > 0) damage = damage * 60 / 100;
         if (target.kind == 2 || target.kind == 3) {
            // After gameTime 720000, structure damage grows by 1% per 6000 ticks, capped at 150.
            // At 1020000 the bonus is 50.
            int bonus = gameTime > 720000 ? Math.min(150, (gameTime - 720000) / 6000) : 0;
            // A kind 1 source deals 40% to structures, or 80% for subtype 2, scaled by the bonus.
            // 100 damage with bonus 50 gives 100*40*150/10000 = 60.
            if (source.kind == 1) damage = damage * (source.subtype == 2 ? 80 : 40) * (bonus + 100) / 10000;
            if (source.kind == 0) {
               damage = damage * (100 + bonus / 2) / 100;
               if (!isUnitNearby(source.team, target)) damage /= 2;
            }
         }

         if (source.kind == 1 && target.kind == 0) damage = damage * 60 / 100;
         // A kind 2 or 3 source ignores the computed damage against kind 1 and deals a fixed share
         // of max health: 45%, or 20% for subtype 2. That is 3 hits, or 5 hits, to kill.
         if ((source.kind == 2 || source.kind == 3) && target.kind == 1) damage = target.maxHealth * (target.subtype == 2 ? 20 : 45) / 100;
         if (source.kind == 0 && (target.kind == 2 || target.kind == 3) && isSpell) damage /= 2;
      }
      if (source != null && source.kind == 0) {
         if (target.kind == 4 && source.monsterDamageBonus > 0) damage = damage * (100 + source.monsterDamageBonus) / 100;
         if (isSpell && source.spellDamageBonus > 0) damage = damage * (100 + source.spellDamageBonus) / 100;
         if (hasFlag(source, 9) && target.hp < target.maxHealth / 2 && target.kind == 0) damage = damage * 130 / 100;
         if (hasFlag(source, 1)) damage = damage * 110 / 100;
         if (hasFlag(source, 14) && target.kind == 0) {
            target.armorBreak = Math.max(target.armorBreak, 20);
            target.armorBreakTimer = Math.max(target.armorBreakTimer, 3000);
         }

         if (isSpell && hasFlag(source, 12) && source.abilityCooldown <= 0 && target.kind != 2 && target.kind != 3) {
            source.abilityCooldown = 5000;
            addEffect(4, target.tileX(), target.tileY(), 0, 0, 22, 8429823, 400);
            applyAreaEffect(source, target.tileX(), target.tileY(), 40, 50 + source.attackStat / 2, 0, 0);
         }

         if (isSpell && (source.traits & 32) != 0 && target.kind != 2 && target.kind != 3) damage += target.maxHealth * 4 / 100;
      }
      if (target.kind == 4 && target.monsterType >= 0) damage = damage * GameTables.monsterStats[GameTables.tierOffset(target.subtype, target.level)][4] / 100;
      if (target.damageReduction > 0) damage = damage * (100 - target.damageReduction) / 100;
      if (source != null && source.kind == 0 && source.classIndex >= 0 && GameTables.damageBalance[source.classIndex] != 100) damage = damage * GameTables.damageBalance[source.classIndex] / 100;
      if (target.kind == 2 && isBeforeLateGame()) damage /= 2;
      // The floor of 1 applies before the shield, so a hit fully absorbed by a shield still leaves
      // 0 hp loss.
      if (damage <= 0) damage = 1;
      if (target.shield > 0) {
         int absorbed = Math.min(target.shield, damage);
         target.shield -= absorbed;
         damage -= absorbed;
         if (target.shield <= 0) target.shieldTimer = 0;
      }
      target.hp -= damage;
      target.flashTimer = 120;
      // `focusUnit` never loses hp, because it is refilled right after the hit. Only hits from
      // `localPlayer` are recorded, and `lastDamage` excludes the part absorbed by a shield.
      if (target == focusUnit) {
         if (source == localPlayer) {
            if (firstHitTime < 0) firstHitTime = gameTime;
            totalDamage += damage;
            cachedCount++;
            lastDamage = damage;
            lastHitTick = gameTime;
         }
         target.hp = target.maxHealth;
      }

      // Warnings are throttled: 25000 ticks for towers and 45000 for bosses.
      if (target.kind == 2 && localPlayer != null && target.team == localPlayer.team && source != null && source.team != localPlayer.team && gameTime - lastHeroWarnTick > 25000) {
         lastHeroWarnTick = gameTime;
         setLastMessage("Trụ phe ta đang bị tấn công", 1 - localPlayer.team);
         Sound.reset();
      }
      if (target.kind == 4 && (target.subtype == 3 || target.subtype == 4) && localPlayer != null && source != null && source.kind == 0 && source.team != localPlayer.team && gameTime - lastBossWarnTick > 45000) {
         lastBossWarnTick = gameTime;
         setLastMessage(target.subtype == 3 ? "Kẻ địch đang tiến đến Rồng" : "Kẻ địch đang đánh Tà Thần", 1 - localPlayer.team);
         Sound.reset();
      }
      if (target.kind == 0 && target.regenCooldown <= 0 && hasFlag(target, 18) && source != null && source.kind == 0 && target.hp > 0) {
         target.regenCooldown = 10000;
         target.hp = Math.min(target.maxHealth, target.hp + (target.maxHealth << 3) / 100);
      }

      if (target.kind == 0) Skills.updateHpTrigger(target, damage);
      if (isSpell && source != null && source.kind == 0 && source.team != target.team && source != target) Skills.triggerOnAttack(source, target);
      if (source != null && source.kind == 0 && target.alive) {
         if ((source.traits & 8) != 0 && (target.kind == 0 || target.kind == 1)) {
            target.stunFrames = Math.max(target.stunFrames, 25);
            target.stunDuration = Math.max(target.stunDuration, 1000);
         }
         if (isCrit && (source.traits & 256) != 0) source.hp = Math.min(source.maxHealth, source.hp + damage * 15 / 100);
      }
      // The reflected hit is sent back as true damage, so it passes the `!trueDamage` guard on
      // re-entry and cannot bounce again. It deals 15% of the damage taken after shields, and it
      // is flagged `isCrit`, so the attacker gets no lifesteal from it.
      if (target.kind == 0 && source != null && source.kind == 0 && !trueDamage && (target.traits & 4) != 0 && source.alive) applyDamage(target, source, damage * 15 / 100, true, true, false);
      // Below 40% hp, grants a shield of 15% max health, at most once per 60000 ticks.
      if (target.kind == 0 && target.hp > 0 && target.hp < target.maxHealth * 40 / 100 && (target.traits & 16) != 0 && target.lowHpCooldown <= 0) {
         target.shield = Math.max(target.shield, target.maxHealth * 15 / 100);
         target.shieldTimer = 3000;
         target.lowHpCooldown = 60000;
         addEffect(0, target.tileX(), target.tileY(), 0, 0, 14, 14741759, 500);
      }
      if (target.kind == 0 && target.moveCooldown > 0) {
         target.moveCooldown = 0;
         if (target == localPlayer) addRecentName("Bị tấn công: hủy về căn cứ", 16748688);
      }
      if (source != null && source.kind == 0) {
         int total = source.lifesteal + (source.armorBuffTimer > 0 ? source.lifestealBonus : 0);
         if (total > 0 && !isCrit) source.hp = Math.min(source.maxHealth, source.hp + damage * total / 100);

         if (target.kind == 0) {
            target.hitTimes[source.slotIndex] = gameTime;
            source.lastAttackTime = gameTime;
            target.lastHitTime = gameTime;
            assignTargets(target, source);
         }
         
         if (target.kind == 4 && target.target == null) target.target = source;
      }
      // This runs after the previous check, so a monster always switches to its latest hero
      // attacker.
      if (target.kind == 4 && source != null && source.kind == 0) target.target = source;
      if (source == localPlayer || target == localPlayer || botMode && source != null && source.kind == 0) addMessage(target.tileX() + randomBelow(9) - 4, target.tileY() - 16, Integer.toString(damage), target == localPlayer ? 16732240 : (isCrit ? 12615935 : (trueDamage ? 0xFFFFFF : 16760896)));
      // Order on death: the resurrect timer wins over the trait-2 revive, which is skipped in
      // `botMode`. Then comes the bot refill, and only then `applyUnitEvent`.
      if (target.hp <= 0 && target.kind == 0 && target.resurrectTimer <= 0 && (target.traits & 2) != 0 && target.reviveCooldown <= 0 && !botMode) {
         target.reviveCooldown = 150000;
         target.hp = target.maxHealth * 30 / 100;
         target.invulnerableTimer = 1500;
         addEffect(0, target.tileX(), target.tileY(), 0, 0, 26, 16773280, 800);
         if (target == localPlayer || distanceSquared(target, localPlayer) < 40000) addRecentName(target.displayName + " hồi sinh nhờ Giáp phục sinh!", 16773280);
      } else if (target.hp <= 0 && target.kind == 0 && target.resurrectTimer > 0) {
         target.resurrectTimer = 0;
         target.hp = target.maxHealth / 4;
         target.invulnerableTimer = 1200;
         addEffect(0, target.tileX(), target.tileY(), 0, 0, 30, 11559167, 700);
         addEffect(3, target.tileX(), target.tileY() - 8, 0, 0, 14, 13672703, 300);
         if (target == localPlayer || distanceSquared(target, localPlayer) < 40000) addRecentName(target.displayName + ": Quyền Năng Hắc Ám cứu mạng!", 13672703);
      } else if (target.hp <= 0) {
         if (botMode && target.kind == 0 && !target.isPlayer && botAutoRevive) {
            target.hp = target.maxHealth;
            addRecentName("Bot luyện tập hồi đầy máu", 10539263);
         } else {
            applyUnitEvent(target, source);
         }
      }
   }
}
