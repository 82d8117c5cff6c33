/**
 * Resolves hero skills and passives during a match. useSkill checks that a cast is allowed, aims
 * it and dispatches on the skill row's type to area hits, dashes, projectiles, zones, shields,
 * heals, buffs and links, then charges mana and sets the cooldown. Area and dash hits apply damage
 * through CameraManager and then applySkillEffects. The passive hooks read the unit's
 * ChampionConfig.passiveStats row and share the per-unit charge, phase and rage counters:
 * triggerPassive runs on auto-attacks, triggerOnSkillHit on skill hits, updateHpTrigger on damage
 * taken, and updateSkillCharge and onSkillUsed before and after a cast. updateStatusTimers takes
 * 50 ms off every timer per call, applies mark and poison damage, keeps linked units on their
 * host, and fires pulse, wave and periodic passive effects.
 */
final class SkillSystem {
   /**
    * Indexed by the skill row's type value and incremented once at the end of each successful
    * cast.
    */
   private static int[] skillUseCounts = new int[24];
   /**
    * Indexed by the passive type in passive[0] and incremented each time rollPassiveDamage fires.
    */
   private static int[] passiveTriggerCounts = new int[40];
   // Debug switches taken from the "skoff" system property ("knock" disables push-back, "pas" disables passives).
   static String debugFlags = readSystemProperty("skoff");
   /**
    * Starting far in the past means the 1500 ms throttle never blocks the first cooldown hint of a
    * match.
    */
   private static int lastHintTime = -99999;
   /**
    * Return channel for the passive hooks: triggerPassive clears it, rollPassiveDamage sets it
    * from passive[6], and callers read it right after the call.
    */
   static boolean passiveIsMagic;

   /**
    * Returns an empty string both for a missing property and for any Throwable, so debugFlags
    * always holds a string for the indexOf checks.
    */
   private static String readSystemProperty(String key) {
      try {
         String value;
         if ((value = System.getProperty(key)) == null) {
            return "";
         } else {
            return value;
         }
      } catch (Throwable e) {
         return "";
      }
   }

   /**
    * The bonus percent is bonusPct plus attackStacks times passive[10]. The passive row is only
    * read when stacks exist. Example: attackPower 80, bonusPct 20 and 2 stacks of 5 give bonus 30,
    * so 80 * 130 / 100 = 104. A zero bonus returns the base without rounding.
    */
   static int scaledAttackPower(Unit unit) {
      int bonus;
      if ((bonus = unit.bonusPct + (unit.attackStacks > 0 ? unit.attackStacks * ChampionConfig.passiveStats[unit.classIndex][10] : 0)) == 0) {
         return unit.attackPower;
      } else {
         return unit.attackPower * (bonus + 100) / 100;
      }
   }

   /**
    * statType 1 scales from abilityPower, 2 from maxHp, and any other value from
    * scaledAttackPower. ratio is a percent, and integer division truncates. Example: base 100,
    * ratio 60 and abilityPower 150 give 100 + 90 = 190.
    */
   static int scaleValue(Unit unit, int base, int ratio, int statType) {
      return base + ratio * (statType == 1 ? unit.abilityPower : (statType == 2 ? unit.maxHp : scaledAttackPower(unit))) / 100;
   }

   /**
    * Units with a negative classIndex, which are not heroes, get 16777215 (0xFFFFFF, white).
    */
   private static int getColor(Unit unit) {
      if (unit.classIndex >= 0) {
         return ChampionConfig.colors[unit.classIndex];
      } else {
         return 16777215;
      }
   }

   /**
    * Towers and bases (types 2 and 3) take no stun, slow, armor break, mark or push-back.
    */
   static boolean isMobile(Unit unit) {
      return unit.type != 2 && unit.type != 3;
   }

   /**
    * A hero is only a target while the source's team can see it or it is not invisible.
    */
   private static boolean canTarget(Unit source, Unit other) {
      // Invisibility only matters for type 0. Other unit types need only be alive, on another team
      // and accepted by CameraManager.canAttack.
      return other.alive && other.team != source.team && CameraManager.canAttack(source, other) && (other.type != 0 || other.isVisibleTo(source.team) || other.invisibleTime <= 0);
   }

   /**
    * Positions are stored in sixteenths of a pixel, so the shift by 4 converts between stored and
    * pixel coordinates. Does nothing when the "knock" debug flag is set, when distance is not
    * positive, or for towers and bases.
    */
   static void pushBack(Unit unit, int fromX, int fromY, int distance) {
      // This flag is checked before any other condition, so it turns push-back off for every
      // caller.
      if (debugFlags.indexOf("knock") >= 0) {
         return;
      }

      // Monsters of kind 3 or 4 cannot be pushed.
      if (distance > 0 && isMobile(unit) && (unit.type != 4 || unit.subType < 3 || unit.subType > 4)) {
         // The vector points from the push origin to the unit, so the unit moves away from the
         // origin. length is clamped to 1, so a unit standing exactly on the origin gets a zero
         // step and keeps its position.
         int dx = (unit.pixelX >> 4) - fromX;
         int dy = (unit.pixelY >> 4) - fromY;
         int length = Math.max(1, CameraManager.hypot(dx, dy));

         // Try the full distance first, then shorter steps until a free tile is found.
         for(; distance > 0; distance -= 3) {
            // Example: dx 3, dy 4 (length 5) and distance 10 move the unit 6 pixels in x and 8 in
            // y.
            int newX = (unit.pixelX >> 4) + dx * distance / length;
            int newY = (unit.pixelY >> 4) + dy * distance / length;
            if (!CameraManager.isBlocked(newX, newY, 5)) {
               unit.pixelX = newX << 4;
               unit.pixelY = newY << 4;
               return;
            }
         }
      }
   }

   /**
    * Applies slow, stun, armor break, mark, push-back and lifesteal after a hit. Dead victims get
    * nothing; push-back and lifesteal still apply to towers and bases.
    */
   private static void applySkillEffects(Unit caster, Unit victim, int[] skill, int damageDealt, int originX, int originY) {
      if (!victim.alive) {
         return;
      } else {
         if (isMobile(victim)) {
            // A type 12 skill passes skill[8] on to its zone's slow percent instead of slowing on
            // the hit.
            if (skill[8] > 0 && skill[0] != 12) {
               // Both the slow strength and its duration take the larger of the old and new
               // values, so a weak slow never shortens a strong one. The default duration is 1500
               // ms.
               victim.slowPercent = Math.max(victim.slowPercent, skill[8]);
               victim.slowTime = Math.max(victim.slowTime, skill[12] > 0 ? skill[12] : 1500);
            }

            if (skill[9] > 0) {
               // Stuns keep the longer remaining time. The effect is drawn for the full skill[9]
               // duration, even when an existing stun outlasts it.
               victim.stunTimer = Math.max(victim.stunTimer, skill[9]);
               CameraManager.addEffect(0, victim.pixelX >> 4, victim.pixelY >> 4, 0, 0, 9, 16777056, skill[9]);
            }

            if (skill[36] > 0) {
               // Armor break overwrites rather than taking the max, so a later, weaker break
               // replaces a stronger one. Without skill[37] it lasts 3000 ms.
               victim.armorBreak = skill[36];
               victim.armorBreakTimer = skill[37] > 0 ? skill[37] : 3000;
            }

            if (skill[42] > 0) {
               // A new mark replaces the timer, damage and source of any previous mark. The damage
               // scales by skill[44] percent of the caster's abilityPower, and updateStatusTimers
               // deals it once per 1000 ms.
               victim.markTimer = skill[42];
               victim.markDamage = scaleValue(caster, skill[43], skill[44], 1);
               victim.markSource = caster;
            }
         }

         if (skill[17] > 0) {
            // The origin comes from the caller: the area center for area hits, the caster's
            // position for chain hits and the current dash step for dashes.
            pushBack(victim, originX, originY, skill[17]);
         }

         // Lifesteal only counts damage dealt to heroes and never heals past maxHp.
         if (skill[19] > 0 && victim.type == 0 && damageDealt > 0) {
            // Example: 200 damage dealt and skill[19] = 15 heal the caster for 30.
            caster.hp = Math.min(caster.maxHp, caster.hp + damageDealt * skill[19] / 100);
         }

      }
   }

   /**
    * A unit counts as hit when its circle overlaps the area, that is when its center is within
    * radius plus its own radius. Repeated hits stop once the victim dies. Returns how many units
    * were hit.
    */
   static int applyAreaSkill(Unit caster, int[] skill, int centerX, int centerY, int radius, int damage, int hits) {
      int hitUnits = 0;
      boolean magicDamage = skill[5] == 1;

      for(int i = 0; i < CameraManager.unitCount; ++i) {
         Unit victim = CameraManager.units[i];
         if (canTarget(caster, victim) && CameraManager.distanceSquaredTo(victim, centerX, centerY) <= (radius + victim.radius) * (radius + victim.radius)) {
            // Damage dealt is hpBefore minus hp floored at 0, so overkill below zero is not
            // counted toward lifesteal.
            int hpBefore = victim.hp;

            for(int hit = 0; hit < hits && victim.alive; ++hit) {
               CameraManager.applyDamage(caster, victim, damage, magicDamage, false, true);
            }

            applySkillEffects(caster, victim, skill, hpBefore - Math.max(0, victim.hp), centerX, centerY);
            ++hitUnits;
         }
      }

      return hitUnits;
   }

   /**
    * Returns true when a skill fired or a link was released, and false when the cast was refused.
    * Checks run in this order: link release, link block, cooldown hint, then alive, stun and
    * cooldown, rank and mana.
    */
   static boolean useSkill(Unit unit, int slot) {
      // A linked unit recasting its link skill detaches instead.
      if (unit.alive && unit.linkHost != null && unit.isHuman && slot < 3 && GameData.skillRows[unit.classIndex * 3 + slot][0] == 20) {
         releaseLink(unit);
         return true;
      }

      // A dead human or an AI unit that is still linked cannot cast its link skill again while
      // attached.
      if (unit.linkHost != null && slot < 3 && GameData.skillRows[unit.classIndex * 3 + slot][0] == 20) {
         return false;
      }

      // Only the local human player sees this hint, at most once per 1500 ms across all slots. The
      // cast then still fails at the next check because the cooldown is above zero.
      if (unit.alive && unit == CameraManager.localPlayer && unit.isHuman && unit.skillCooldowns[slot] > 0 && CameraManager.gameTime - lastHintTime > 1500) {
         lastHintTime = CameraManager.gameTime;
         CameraManager.addNewsLine(slot == 3
               ? (unit.spellId == 0 ? "Tốc biến chưa hồi." : "Phép bổ trợ chưa hồi.")
               : (slot == 2 ? "Chiêu cuối chưa hồi." : (slot == 1 ? "Chiêu hai chưa hồi." : "Chiêu một chưa hồi.")),
               16752800);
         SoundManager.reset();
      }

      // Slot 3 is the summoner spell. It is handed entirely to castSpell, which skips the rank,
      // mana and cooldown bookkeeping below.
      if (unit.alive && unit.stunTimer <= 0 && unit.skillCooldowns[slot] <= 0) {
         if (slot == 3) {
            return CameraManager.castSpell(unit);
         }

         // Each class owns three consecutive skill rows, and skill[0] holds the behavior type used
         // by the switch below.
         int[] skill = GameData.skillRows[unit.classIndex * 3 + slot];
         if (unit.skillRanks[slot] <= 0) {
            if (unit == CameraManager.localPlayer && unit.isHuman) {
               CameraManager.addNewsLine((slot == 2 ? "Chiêu cuối" : "Kỹ năng " + (slot + 1)) + " mở ở cấp " + CameraManager.nextRankLevel(unit, slot), 10526880);
            }

            return false;
         }

         // The full skill[2] cost is required here, even in game mode 3 where only half of it is
         // charged later.
         if (unit.mana < skill[2]) {
            if (unit == CameraManager.localPlayer && unit.isHuman) {
               CameraManager.addNewsLine("Không đủ năng lượng", 8429823);
            }

            return false;
         }

         int damageMult = CameraManager.getSkillScale(unit, slot);
         int skillType = skill[0];
         int color = getColor(unit);
         // Example: base 100, ratio 50 on abilityPower 100 gives 150, and a skill scale of 120
         // turns that into 180.
         int power = scaleValue(unit, skill[3], skill[4], skill[13]) * damageMult / 100;
         boolean magicDamage = skill[5] == 1;
         int range = skill[6];
         // Passive type 13 lengthens the projectile skill types 3 and 4 once the caster has stood
         // still for passive[2] ms (idleTicks grows by 50 per idle tick). Example: range 200 with
         // passive[10] = 25 becomes 250.
         if (ChampionConfig.passiveStats[unit.classIndex][0] == 13 && unit.idleTicks >= ChampionConfig.passiveStats[unit.classIndex][2] && (skillType == 3 || skillType == 4)) {
            range = range * (100 + ChampionConfig.passiveStats[unit.classIndex][10]) / 100;
         }

         Unit target;
         int rawDx;
         int rawDy;
         // Auto-aim searches 30 pixels beyond the larger of range and radius. With no enemy found,
         // the cast follows the last facing direction.
         if ((target = CameraManager.findNearestEnemy(unit, Math.max(range, skill[7]) + 30, true)) != null) {
            rawDx = target.posX() - unit.posX();
            rawDy = target.posY() - unit.posY();
         } else {
            rawDx = unit.facingX;
            rawDy = unit.facingY;
         }

         // A zero vector falls back to the team's side: team 0 aims toward +x, the other team
         // toward -x.
         if (rawDx == 0 && rawDy == 0) {
            rawDx = unit.team == 0 ? 1 : -1;
         }

         int targetDist = Math.max(1, CameraManager.hypot(rawDx, rawDy));
         // Direction normalized to a length of 100.
         int dirX = rawDx * 100 / targetDist;
         int dirY = rawDy * 100 / targetDist;
         unit.facingX = dirX;
         unit.facingY = dirY;
         // Casting any skill cancels a recall in progress.
         unit.recallTimer = 0;
         // This runs before the switch so that passive types 9 and 20 can move from phase 0 to 1.
         // onSkillUsed then moves phase 1 to 2 after the cast, and the next cast returns phase 2
         // to 0.
         updateSkillCharge(unit);
         // Other skills reveal the caster and end its stealth; buff, heal, form, dash and link
         // skills set this false to keep it.
         boolean breaksStealth = true;
         int hits = Math.max(1, skill[14]);
         switch (skillType) {
            case 0: {
               // dirX is scaled to 100, so * range * 6 / 1000 places the center at 60% of range.
               // Example: range 100, dirX 100 gives 60 pixels.
               int centerX = unit.posX() + dirX * range * 6 / 1000;
               int centerY = unit.posY() + dirY * range * 6 / 1000;
               // Every skill type that uses skill[7] as a radius enforces its own minimum, here 14
               // pixels.
               int radius = Math.max(14, skill[7]);
               applyAreaSkill(unit, skill, centerX, centerY, radius, power, hits);

               for(int k = 0; k < Math.min(hits, 3); ++k) {
                  // Extra slashes are offset sideways along the perpendicular (dirY, -dirX), 3
                  // pixels apart.
                  CameraManager.addEffect(1, centerX + dirY * k * 3 / 100, centerY - dirX * k * 3 / 100, dirX, dirY, radius, k == 0 ? 16777215 : color, 220 + k * 70);
               }

               CameraManager.addEffect(0, centerX, centerY, 0, 0, radius, color, 260);
               break;
            }
            case 1: {
               int radius = Math.max(14, skill[7]);
               // The area is centered on the caster.
               applyAreaSkill(unit, skill, unit.posX(), unit.posY(), radius, power, hits);

               for(int k = 0; k < Math.min(hits, 3); ++k) {
                  // Up to three rings, each 5 pixels smaller than the last and drawn 120 ms
                  // longer.
                  CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, radius - k * 5, k == 0 ? color : 16777215, 330 + k * 120);
               }

               if (skill[9] > 0) {
                  CameraManager.addEffect(4, unit.posX(), unit.posY(), 0, 0, radius, color, 400);
               }

               break;
            }
            case 2: {
               int dashDist = range;
               // skill[38] == 1 requires a locked target inside range and dashes 14 pixels past it.
               if (skill[38] == 1) {
                  // The locked target must be within range measured from the caster.
                  Unit locked = target != null && CameraManager.distanceSquared(unit, target) <= range * range ? target : null;
                  if (locked == null) {
                     if (unit == CameraManager.localPlayer && unit.isHuman) {
                        CameraManager.addNewsLine("Không có mục tiêu trong tầm", 10526880);
                     }

                     return false;
                  }

                  // Example: a target 50 pixels away produces a 64-pixel dash.
                  dashDist = CameraManager.hypot(locked.posX() - unit.posX(), locked.posY() - unit.posY()) + 14;
                  unit.lockTimer = Math.max(unit.lockTimer, 350);
               } else if (target != null && skill[3] > 0) {
                  // Damaging dashes stop 8 pixels past the target instead of overshooting to full
                  // range.
                  dashDist = Math.min(dashDist, targetDist + 8);
               }

               int startX = unit.posX();
               int startY = unit.posY();
               // dashStrike returns the number of distinct enemies hit. When any were hit, slot
               // 0's cooldown drops by skill[35], never below 0. If this dash sits in slot 0
               // itself, the cooldown set after the switch replaces the reduction.
               if (dashStrike(unit, skill, dirX, dirY, dashDist, Math.max(10, skill[7]), power, hits) > 0 && skill[35] > 0) {
                  unit.skillCooldowns[0] = Math.max(0, unit.skillCooldowns[0] - skill[35]);
               }

               int zone;
               // The trail zone is centered on the midpoint of the path the caster actually
               // traveled, with a radius of half that length (at least 14), and lasts skill[41]
               // ms.
               if (skill[41] > 0 && (zone = CameraManager.addZone(unit, (startX + unit.posX()) / 2, (startY + unit.posY()) / 2, Math.max(14, CameraManager.hypot(unit.posX() - startX, unit.posY() - startY) / 2), skill[41])) >= 0) {
                  CameraManager.zoneSlowPercent[zone] = skill[8];
                  CameraManager.zoneColor[zone] = color;
               }

               if (skill[22] > 0) {
                  // The speed bonus overwrites any current bonus instead of taking the larger one.
                  // Without skill[23] it lasts 1500 ms.
                  unit.speedBonus = skill[22];
                  unit.speedBonusTime = skill[23] > 0 ? skill[23] : 1500;
               }

               break;
            }
            case 3: {
               int projectile;
               // The shot starts 6 pixels above the caster at speed 210 in mode 2. A negative
               // index means no projectile was created, and then no fields are set. range is
               // stored as the projectile's lifetime.
               if ((projectile = CameraManager.spawnProjectile(unit, null, unit.posX(), unit.posY() - 6, dirX, dirY, 210, power, magicDamage, 2)) >= 0) {
                  CameraManager.projectileLifeTime[projectile] = range;
                  CameraManager.projectileSlowPercent[projectile] = skill[8];
                  CameraManager.projectileSlowTime[projectile] = skill[12] > 0 ? skill[12] : 1500;
                  CameraManager.projectileStunTime[projectile] = skill[9];
                  CameraManager.projectileSplashRadius[projectile] = skill[59];
                  CameraManager.projectileColor[projectile] = color;
                  CameraManager.projectileStats[projectile] = skill;
               }

               break;
            }
            case 4: {
               int projectile;
               // Speed 255 and mode 3. This type sets no splash radius and marks the projectile as
               // continuing.
               if ((projectile = CameraManager.spawnProjectile(unit, null, unit.posX(), unit.posY() - 6, dirX, dirY, 255, power, magicDamage, 3)) >= 0) {
                  CameraManager.projectileLifeTime[projectile] = range;
                  CameraManager.projectileContinues[projectile] = true;
                  CameraManager.projectileColor[projectile] = color;
                  CameraManager.projectileStats[projectile] = skill;
                  CameraManager.projectileStunTime[projectile] = skill[9];
                  CameraManager.projectileSlowPercent[projectile] = skill[8];
                  CameraManager.projectileSlowTime[projectile] = skill[12] > 0 ? skill[12] : 1500;
               }

               break;
            }
            case 5: {
               int zoneX;
               int zoneY;
               // skill[46] places the zone on the caster and skill[47] at 60% of range along the
               // aim. Otherwise it goes on the target, or at 70% of range when there is no target.
               if (skill[46] == 1) {
                  zoneX = unit.posX();
                  zoneY = unit.posY();
               } else if (skill[47] == 1) {
                  zoneX = unit.posX() + dirX * range * 6 / 1000;
                  zoneY = unit.posY() + dirY * range * 6 / 1000;
               } else {
                  zoneX = target != null ? target.posX() : unit.posX() + dirX * range * 7 / 1000;
                  zoneY = target != null ? target.posY() : unit.posY() + dirY * range * 7 / 1000;
                  // A target outside range is ignored and the zone moves to full range along the
                  // aim. Example: range 100 puts it 100 pixels out.
                  if (CameraManager.distanceSquaredTo(unit, zoneX, zoneY) > range * range) {
                     zoneX = unit.posX() + dirX * range / 100;
                     zoneY = unit.posY() + dirY * range / 100;
                  }
               }

               int zone;
               if ((zone = CameraManager.addZone(unit, zoneX, zoneY, Math.max(12, skill[7]), 1000)) >= 0) {
                  // The delay is at least 50 ms and defaults to 650. zoneDelayTotal keeps the
                  // starting value while zoneDelay counts down.
                  CameraManager.zoneDelay[zone] = Math.max(50, skill[18] > 0 ? skill[18] : 650);
                  CameraManager.zonePower[zone] = power;
                  CameraManager.zoneMagic[zone] = magicDamage;
                  CameraManager.zoneColor[zone] = color;
                  CameraManager.zoneStats[zone] = skill;
                  CameraManager.zoneIsLeap[zone] = skill[29] == 1;
                  CameraManager.zoneDelayTotal[zone] = CameraManager.zoneDelay[zone];
               }

               // Leap zones lock the caster for 200 ms and draw an arc from the caster to the zone
               // for at least 200 ms.
               if (skill[29] == 1) {
                  unit.lockTimer = Math.max(unit.lockTimer, 200);
                  CameraManager.addEffect(2, unit.posX(), unit.posY(), zoneX, zoneY, 0, color, Math.max(200, skill[18]));
               }

               break;
            }
            case 6: {
               // Example: base 100 plus 40% of 50 abilityPower gives 120. Adding skill[34] = 5% of
               // 1000 maxHp gives 170, and a scale of 100 keeps 170.
               int shieldAmount = (scaleValue(unit, skill[3], skill[4], 1) + skill[34] * unit.maxHp / 100) * damageMult / 100;
               if (skill[21] > 0) {
                  unit.damageReduction = skill[21];
                  unit.damageReductionTimer = skill[10];
               }

               if (skill[57] == 1) {
                  // In this mode the weakest ally in range gets the full shield, and the caster
                  // gets half when the ally is someone else.
                  Unit ally = findWeakestAlly(unit, Math.max(30, skill[7]));
                  applyShield(ally, shieldAmount, skill[10]);
                  if (ally != unit) {
                     applyShield(unit, shieldAmount / 2, skill[10]);
                  }
               } else {
                  applyShield(unit, shieldAmount, skill[10]);
                  // Allies within skill[7] get 70% of the caster's shield. Example: 170 becomes
                  // 119.
                  if (skill[7] > 0) {
                     for(int k = 0; k < CameraManager.unitCount; ++k) {
                        Unit ally;
                        if ((ally = CameraManager.units[k]) != unit && ally.alive && ally.team == unit.team && CameraManager.distanceSquared(ally, unit) <= skill[7] * skill[7]) {
                           applyShield(ally, shieldAmount * 7 / 10, skill[10]);
                        }
                     }
                  }
               }

               if (skill[53] > 0) {
                  // This slows the caster, not an enemy, for skill[10] ms.
                  unit.slowPercent = Math.max(unit.slowPercent, skill[53]);
                  unit.slowTime = Math.max(unit.slowTime, skill[10]);
               }

               breaksStealth = false;
               break;
            }
            case 7: {
               // takeHealBonus uses up any stored passive charge once per cast, even when the heal
               // reaches several allies.
               int healAmount = power + takeHealBonus(unit);
               if (skill[57] == 1) {
                  healAlly(unit, findWeakestAlly(unit, Math.max(30, skill[7])), healAmount);
               } else {
                  for(int k = 0; k < CameraManager.unitCount; ++k) {
                     Unit ally;
                     // The caster passes this test too, at distance 0. With skill[7] = 0 only
                     // units at distance 0, such as the caster, are healed.
                     if ((ally = CameraManager.units[k]).alive && ally.team == unit.team && CameraManager.distanceSquared(ally, unit) <= skill[7] * skill[7]) {
                        healAlly(unit, ally, healAmount);
                     }
                  }
               }

               CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, Math.max(14, skill[7] / 2), 6356864, 400);
               breaksStealth = false;
               break;
            }
            case 8:
               // The form lasts at least 50 ms. Each field is overwritten, so casting again
               // replaces every part of the current form.
               unit.formTimer = Math.max(50, skill[10]);
               unit.formSpeed = skill[22];
               unit.buffRange = skill[6];
               unit.formAttackSpeed = skill[60];
               unit.buffDamageBonus = skill[61];
               unit.lifestealBonus = skill[19];
               unit.bonusPct = skill[24];
               unit.bonusDamage = skill[25];
               unit.splashPercent = skill[52];
               CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, 16, color, 500);
               CameraManager.addEffect(3, unit.posX(), unit.posY() - 10, 0, 0, 12, color, 300);
               breaksStealth = false;
               break;
            case 9: {
               unit.invisibleTime = skill[10];
               unit.revealTimer = 0;
               // The zone uses a fixed color and lasts as long as the invisibility.
               unit.disabledDuration = 1200;
               int zone;
               if (skill[7] > 0 && (zone = CameraManager.addZone(unit, unit.posX(), unit.posY(), skill[7], skill[10])) >= 0) {
                  CameraManager.zoneColor[zone] = 7368832;
               }

               CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, 14, color, 400);
               breaksStealth = false;
               break;
            }
            case 10: {
               // Uses the auto-aim target when it is within range, otherwise the nearest enemy
               // within range.
               Unit current = target != null && CameraManager.distanceSquared(unit, target) <= range * range ? target : CameraManager.findNearestEnemy(unit, range, false);
               if (current == null) {
                  if (unit == CameraManager.localPlayer && unit.isHuman) {
                     CameraManager.addNewsLine("Không có mục tiêu", 10526880);
                  }

                  return false;
               }

               // Chain lightning: each jump picks the nearest unvisited enemy within max(20,
               // skill[7]). Damage falls 10% per jump when skill[39] is 0.
               int maxJumps = Math.max(1, skill[11]);
               // Only the first 12 struck units are recorded, so longer chains can strike a unit
               // that was already hit.
               Unit[] visited = new Unit[12];
               int visitedCount = 0;
               int fromX = unit.posX();
               int fromY = unit.posY();
               int jumpDamage = power;
               int jump = 0;
               Unit next;

               for(; jump < maxJumps && current != null; current = next, ++jump) {
                  // skill[40] = 1 draws effect 2 instead of 5 and also moves the caster to the
                  // last struck unit after the loop.
                  CameraManager.addEffect(skill[40] == 1 ? 2 : 5, fromX, fromY, current.posX(), current.posY() - 6, 0, color, 300);
                  if (visitedCount < 12) {
                     visited[visitedCount++] = current;
                  }

                  fromX = current.posX();
                  fromY = current.posY();
                  int hpBefore = current.hp;
                  CameraManager.applyDamage(unit, current, jumpDamage, magicDamage, false, true);
                  applySkillEffects(unit, current, skill, hpBefore - Math.max(0, current.hp), unit.posX(), unit.posY());
                  CameraManager.addEffect(6, 1, fromX, fromY - 10, false, 160);
                  if (skill[39] == 0) {
                     // Example: power 100 gives 100, then 90, then 81 over the first three jumps.
                     jumpDamage = jumpDamage * 90 / 100;
                  }

                  // Jump to the closest enemy not hit yet.
                  next = null;
                  // The comparison is strict, so an enemy at exactly the jump radius is not
                  // picked.
                  int bestDist = Math.max(20, skill[7]) * Math.max(20, skill[7]);

                  for(int k = 0; k < CameraManager.unitCount; ++k) {
                     Unit candidate = CameraManager.units[k];
                     if (canTarget(unit, candidate)) {
                        boolean seen = false;

                        for(int v = 0; v < visitedCount; ++v) {
                           if (visited[v] == candidate) {
                              seen = true;
                           }
                        }

                        int dist;
                        if (!seen && (dist = CameraManager.distanceSquaredTo(candidate, fromX, fromY)) < bestDist) {
                           bestDist = dist;
                           next = candidate;
                        }
                     }
                  }

                  // With skill[39] = 1 and no fresh enemy, the chain keeps striking the same
                  // living unit at full damage until maxJumps is used up.
                  if (next == null && skill[39] == 1 && current.alive) {
                     next = current;
                  }
               }

               // The caster only moves if the last struck position is not blocked.
               if (skill[40] == 1 && !CameraManager.isBlocked(fromX, fromY, 5)) {
                  unit.pixelX = fromX << 4;
                  unit.pixelY = fromY << 4;
               }
               break;
            }
            case 11:
            case 16: {
               int moveX = dirX;
               int moveY = dirY;
               // A human holding direction keys dashes along the keys instead of the aim. keyX *
               // 10000 over the length of (keyX * 100, keyY * 100) scales that to 100. Example:
               // right plus down gives length about 141 and moveX = moveY = 70.
               if (unit.isHuman && (CameraManager.inputUp || CameraManager.inputDown || CameraManager.inputLeft || CameraManager.inputRight)) {
                  int keyX = (CameraManager.inputRight ? 1 : 0) - (CameraManager.inputLeft ? 1 : 0);
                  int keyY = (CameraManager.inputDown ? 1 : 0) - (CameraManager.inputUp ? 1 : 0);
                  int length = Math.max(1, CameraManager.hypot(keyX * 100, keyY * 100));
                  moveX = keyX * 10000 / length;
                  moveY = keyY * 10000 / length;
               } else if (!unit.isHuman && unit.aiState == 2) {
                  int toX = CameraManager.baseX[unit.team] - unit.posX();
                  int toY = CameraManager.baseY[unit.team] - unit.posY();
                  int length = Math.max(1, CameraManager.hypot(toX, toY));
                  moveX = toX * 100 / length;
                  moveY = toY * 100 / length;
               }

               int startX = unit.posX();
               int startY = unit.posY();
               // The dash covers at least 20 pixels.
               CameraManager.dashUnit(unit, moveX, moveY, Math.max(20, range));
               CameraManager.addEffect(2, startX, startY, unit.posX(), unit.posY(), 0, color, 260);
               CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, 12, color, 300);
               if (skill[3] > 0) {
                  // skill[48] = 1 strikes where the dash started, otherwise where it landed.
                  // Either way the area deals one hit.
                  int hitX = skill[48] == 1 ? startX : unit.posX();
                  int hitY = skill[48] == 1 ? startY : unit.posY();
                  applyAreaSkill(unit, skill, hitX, hitY, Math.max(12, skill[7]), power, 1);
                  CameraManager.addEffect(4, hitX, hitY, 0, 0, Math.max(12, skill[7]), color, 350);
               }

               if (skill[32] > 0) {
                  // The shield uses skill[32] plus skill[33] percent of abilityPower, times the
                  // skill scale, and lasts at least 1000 ms.
                  applyShield(unit, scaleValue(unit, skill[32], skill[33], 1) * damageMult / 100, Math.max(1000, skill[10]));
               }

               if (skill[45] > 0) {
                  unit.invisibleTime = skill[45];
                  unit.revealTimer = 0;
               }

               breaksStealth = false;
               break;
            }
            case 12: {
               int zoneX = unit.posX();
               int zoneY = unit.posY();
               // With range 0 the zone stays on the caster. Otherwise it goes on a target in
               // range, or 70% of range along the aim.
               if (range > 0) {
                  if (target != null && CameraManager.distanceSquared(unit, target) <= range * range) {
                     zoneX = target.posX();
                     zoneY = target.posY();
                  } else {
                     zoneX += dirX * range * 7 / 1000;
                     zoneY += dirY * range * 7 / 1000;
                  }
               }

               int radius = Math.max(12, skill[7]);
               // skill[30] = 1 also deals one instant area hit when the zone appears.
               if (skill[30] == 1 && power > 0) {
                  applyAreaSkill(unit, skill, zoneX, zoneY, radius, power, 1);
               }

               // The zone lasts at least 50 ms.
               int duration = Math.max(50, skill[10]);
               int zone;
               if ((zone = CameraManager.addZone(unit, zoneX, zoneY, radius, duration)) >= 0) {
                  int ticks = skill[26];
                  CameraManager.zoneStats[zone] = skill;
                  CameraManager.zoneMagic[zone] = magicDamage;
                  CameraManager.zoneSlowPercent[zone] = skill[8];
                  CameraManager.zoneColor[zone] = color;
                  CameraManager.zoneHeals[zone] = skill[58] == 1;
                  CameraManager.zonePulls[zone] = skill[20] == 1;
                  CameraManager.zoneIsMine[zone] = skill[31] == 1;
                  CameraManager.zoneSpeedBuff[zone] = skill[49];
                  // Zone damage mode: skill[28] blasts power when the zone ends, periodic ticks
                  // split or repeat power, or skill[31] uses flat power.
                  if (skill[28] == 1) {
                     CameraManager.zoneEndPower[zone] = power;
                  } else if (ticks > 0 && skill[30] == 0) {
                     // Example: duration 3000 and 6 ticks pulse every 500 ms. With skill[27] = 1
                     // each pulse deals power / 6, otherwise full power.
                     CameraManager.zonePulseInterval[zone] = Math.max(50, duration / ticks);
                     CameraManager.zonePulseAmount[zone] = skill[27] == 1 ? power / ticks : power;
                  } else if (skill[31] == 1) {
                     CameraManager.zonePower[zone] = power;
                  }
               }

               if (skill[22] > 0) {
                  unit.speedBonus = skill[22];
                  // Without skill[23], the speed bonus lasts as long as the zone.
                  unit.speedBonusTime = skill[23] > 0 ? skill[23] : duration;
               }

               break;
            }
            case 13:
            case 14: {
               // At least one shot is fired.
               int count = Math.max(1, skill[11]);

               for(int k = 0; k < count; ++k) {
                  int shotX = dirX;
                  int shotY = dirY;
                  int speed = 225;
                  if (skillType == 13) {
                     // Fan of shots spread 9 degrees apart around the aim direction.
                     double angle = Math.toRadians((k - (count - 1) / 2.0) * 9.0);
                     shotX = (int)(dirX * Math.cos(angle) - dirY * Math.sin(angle));
                     shotY = (int)(dirX * Math.sin(angle) + dirY * Math.cos(angle));
                  } else {
                     // Type 14 fires all shots straight along the aim, 30 slower each: 240, 210,
                     // 180, and so on.
                     speed = 240 - k * 30;
                  }

                  int projectile;
                  if ((projectile = CameraManager.spawnProjectile(unit, null, unit.posX(), unit.posY() - 6, shotX, shotY, speed, power, magicDamage, 2)) >= 0) {
                     CameraManager.projectileLifeTime[projectile] = range;
                     CameraManager.projectileColor[projectile] = color;
                     CameraManager.projectileSplashRadius[projectile] = skill[59];
                     CameraManager.projectileStats[projectile] = skill;
                     CameraManager.projectileSlowPercent[projectile] = skill[8];
                     CameraManager.projectileSlowTime[projectile] = skill[12] > 0 ? skill[12] : 1500;
                  }
               }

               break;
            }
            case 15:
               // This heals skill[11] percent of missing hp. Example: maxHp 1000, hp 400 and 50
               // heal 300, giving 700. breaksStealth stays true for this type.
               unit.hp = Math.min(unit.maxHp, unit.hp + (unit.maxHp - unit.hp) * skill[11] / 100);
               unit.buffDamageBonus = skill[3];
               unit.lifestealBonus = skill[8];
               unit.formAttackSpeed = 20;
               unit.formSpeed = 10;
               unit.buffRange = 0;
               unit.formTimer = skill[10];
               CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, 16, 16724000, 500);
               break;
            case 17:
               // skill[21] and skill[10] overwrite any running reduction.
               unit.damageReduction = skill[21];
               unit.damageReductionTimer = skill[10];
               CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, 13, color, skill[10]);
               CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, 17, 16777215, 400);
               breaksStealth = false;
               break;
            case 18:
               // Once pulseTimer runs out, updateStatusTimers deals one area hit using the class's
               // slot 2 row. bonusPct holds until then.
               unit.pulseTimer = Math.max(50, skill[10]);
               unit.pulseDamage = power;
               unit.pulseRadius = Math.max(14, skill[7]);
               unit.bonusPct = skill[24];
               unit.formTimer = unit.pulseTimer;
               unit.formSpeed = 0;
               unit.formAttackSpeed = 0;
               unit.buffDamageBonus = 0;
               unit.lifestealBonus = 0;
               unit.buffRange = 0;
               CameraManager.addEffect(4, unit.posX(), unit.posY(), 0, 0, 22, color, 600);
               break;
            case 19:
               // updateStatusTimers fires the first bolts 200 ms after the cast. After that it
               // fires every waveInterval (at least 300 ms) for skill[10] ms, one bolt per wave
               // count each time.
               unit.waveCount = Math.max(1, skill[11]);
               unit.waveTimer = skill[10];
               unit.waveDamage = power;
               unit.waveInterval = Math.max(300, skill[51]);
               unit.waveCountdown = 200;
               unit.waveRange = Math.max(30, range);
               CameraManager.addEffect(0, unit.posX(), unit.posY(), 0, 0, 20, color, 500);
               break;
            case 20: {
               // Attach to the nearby ally with the best distance/health score.
               Unit host = null;
               // 1073741824 (2^30) is a starting score that any real ally beats.
               int bestScore = 1073741824;
               int reach = Math.max(40, range);

               for(int k = 0; k < CameraManager.unitCount; ++k) {
                  Unit ally;
                  int dist;
                  int score;
                  // Score is squared distance plus 4 times hp percent, so close, low-health allies
                  // win. Linked units and allies already carrying one (bond hp) are skipped.
                  if ((ally = CameraManager.units[k]) != unit && ally.alive && ally.team == unit.team && ally.linkHost == null && ally.bonusMaxHp == 0 && (dist = CameraManager.distanceSquared(ally, unit)) <= reach * reach && (score = dist + (ally.hpPercent() << 2)) < bestScore) {
                     bestScore = score;
                     host = ally;
                  }
               }

               if (host == null) {
                  if (unit == CameraManager.localPlayer && unit.isHuman) {
                     CameraManager.addNewsLine("Không có đồng minh trong tầm", 10526880);
                  }

                  return false;
               }

               unit.linkHost = host;
               // A skill[10] of 0 makes the link effectively permanent. Otherwise it lasts at
               // least 1000 ms.
               unit.linkTimer = skill[10] > 0 ? Math.max(1000, skill[10]) : 1073741824;
               unit.linkTickTimer = 600;
               unit.linkHeal = power;
               unit.target = null;
               unit.invisibleTime = 0;
               unit.pixelX = host.pixelX;
               unit.pixelY = host.pixelY;
               unit.lockTimer = Math.max(unit.lockTimer, 200);
               // The bond adds 250 + 50 per caster level to both maxHp and hp. releaseLink later
               // removes the same amount from maxHp.
               host.bondTimer = 30 + (unit.level << 1);
               host.bonusMaxHp = 250 + unit.level * 50;
               host.maxHp += host.bonusMaxHp;
               host.hp += host.bonusMaxHp;
               // The host's shield uses skill[32] plus skill[33] percent of abilityPower, scaled,
               // for 3000 ms.
               applyShield(host, scaleValue(unit, skill[32], skill[33], 1) * damageMult / 100, 3000);
               host.speedBonus = Math.max(host.speedBonus, skill[22]);
               host.speedBonusTime = Math.max(host.speedBonusTime, 300);
               CameraManager.addEffect(0, host.posX(), host.posY(), 0, 0, 16, color, 500);
               CameraManager.addEffect(3, host.posX(), host.posY() - 14, 0, 0, 12, 16777215, 300);
               if (host == CameraManager.localPlayer || unit == CameraManager.localPlayer) {
                  CameraManager.addNewsLine(ChampionConfig.titles[unit.classIndex] == null ? "Bám đồng minh" : GameData.heroNames[unit.classIndex] + " đang bám lên " + GameData.heroNames[host.classIndex], 10551232);
               }

               breaksStealth = false;
               break;
            }
            default:
               break;
         }

         // Game mode 3 charges half the mana cost.
         unit.mana -= MatchDraft.gameMode == 3 ? skill[2] / 2 : skill[2];
         int cooldownReduction = unit.cooldownReduction + (unit.blueBuff > 0 ? 10 : 0);
         // Each rank above 1 cuts 10% from the ultimate and 4% from other slots ((rank - 1) << 2).
         // Example: a 10000 ms basic at rank 3 is cut 8% to 9200, and 20 cooldown reduction brings
         // it to 7360.
         int levelReduction = slot == 2 ? (unit.skillRanks[2] - 1) * 10 : unit.skillRanks[slot] - 1 << 2;
         // Cooldown reduction and the blue buff together cut the cooldown by at most 45%.
         unit.skillCooldowns[slot] = skill[1] * (100 - levelReduction) / 100 * (100 - Math.min(cooldownReduction, 45)) / 100;
         if (MatchDraft.gameMode == 3) {
            // Game mode 3 then keeps 20% of an ultimate's cooldown and 60% of the others.
            unit.skillCooldowns[slot] = unit.skillCooldowns[slot] * (slot == 2 ? 20 : 60) / 100;
         }

         if (CameraManager.hasFlag(unit, 13) && unit.invulnCooldown <= 0) {
            // Units with flag 13 become invulnerable for 3000 ms on any cast while invulnCooldown
            // is not running.
            unit.invulnerableTimer = 3000;
         }

         // Ultimate hint shows if the caster is the player or within 260 pixels of them (67600 =
         // 260 squared).
         if (slot == 2 && unit.type == 0 && unit.classIndex >= 0 && CameraManager.localPlayer != null && (unit == CameraManager.localPlayer || CameraManager.distanceSquared(unit, CameraManager.localPlayer) < 67600)) {
            CameraManager.hintClass = unit.classIndex;
            CameraManager.hintSide = unit.team;
            CameraManager.hintSkin = unit.hintPos;
            CameraManager.hintTime = GameCanvas.frameTime;
         }

         if (skillType == 20) {
            // A link skill's cooldown stays 0 while attached, so recasting it detaches at once.
            // releaseLink sets the real cooldown.
            unit.skillCooldowns[slot] = 0;
         }

         // The caster cannot auto-attack for 260 ms after a cast.
         unit.attackTicks = 260;
         if (breaksStealth) {
            unit.revealTimer = 1000;
            // Type 9 has just made the caster invisible, so that is kept.
            if (skillType != 9) {
               unit.invisibleTime = 0;
            }
         }

         // This runs after the cooldown is set, so passive phase changes apply to the next attack
         // or hit.
         onSkillUsed(unit, skillType);
         ++skillUseCounts[skillType];
         // Sound plays for the local player's own casts or for casts within 140 pixels (19600 =
         // 140 squared). Ultimates use sound 12, magic skills sound 11 and the others sound 2.
         if (unit == CameraManager.localPlayer || CameraManager.distanceSquared(unit, CameraManager.localPlayer) < 19600) {
            SoundManager.playSound(slot == 2 ? 12 : (GameData.skillRows[unit.classIndex * 3 + slot][5] == 1 ? 11 : 2));
         }

         return true;
      }

      return false;
   }

   /**
    * Only works for a unit linked to a living host, and then waits out a 12-second cooldown.
    * Shields the host, gives it 8% of maxHp, and 30 armor for 4 s.
    */
   static boolean boostHost(Unit unit) {
      Unit host;
      if ((host = unit.linkHost) != null && host.alive) {
         if (unit.boostCooldown > 0) {
            if (unit == CameraManager.localPlayer && unit.isHuman) {
               // Rounds the remaining time up to whole seconds. Example: 2500 ms shows 3.
               CameraManager.addNewsLine("Tiếp sức hồi sau " + ((unit.boostCooldown + 999) / 1000) + " giây", 10526880);
            }

            return false;
         } else {
            // The shield only raises an existing one. Example: level 10 with abilityPower 100
            // gives 250 + 400 + 30 = 680.
            host.shield = Math.max(host.shield, 250 + 40 * unit.level + unit.abilityPower * 30 / 100);
            host.shieldTime = Math.max(host.shieldTime, 4000);
            host.defenseBuffTimer = 4000;
            // (maxHp << 3) / 100 is 8%. Example: maxHp 2000 heals 160.
            host.hp = Math.min(host.maxHp, host.hp + (host.maxHp << 3) / 100);
            unit.boostCooldown = 12000;
            CameraManager.addEffect(0, host.pixelX >> 4, host.pixelY >> 4, 0, 0, 18, 8454096, 600);
            CameraManager.addEffect(0, host.pixelX >> 4, host.pixelY >> 4, 0, 0, 12, 16777215, 400);
            if (unit == CameraManager.localPlayer || host == CameraManager.localPlayer) {
               CameraManager.addNewsLine("Aya tiếp sức: khiên + giáp cho " + GameData.removeDiacritics(GameData.heroNames[host.classIndex]), 10551232);
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Order matters: linkHost is cleared first so the caller's link checks stop, then bond hp is
    * removed and hp clamped to the lower maxHp.
    */
   private static void releaseLink(Unit unit) {
      if (unit.linkHost == null) {
         return;
      }

      Unit host = unit.linkHost;
      unit.linkHost = null;
      unit.linkTimer = 0;
      // Only removes bonus hp that is recorded on the host, so a host without a bond keeps its
      // maxHp.
      if (host != null && host.bonusMaxHp > 0) {
         host.maxHp -= host.bonusMaxHp;
         if (host.hp > host.maxHp) {
            host.hp = host.maxHp;
         }

         host.bonusMaxHp = 0;
         host.bondTimer = 0;
      }

      if (host != null) {
         // Places the unit 5 pixels (80 sixteenths) beside the host, or on the host if that spot is
         // blocked.
         unit.pixelX = host.pixelX + 80;
         unit.pixelY = host.pixelY;
         if (CameraManager.isBlocked(unit.pixelX >> 4, unit.pixelY >> 4, 5)) {
            unit.pixelX = host.pixelX;
            unit.pixelY = host.pixelY;
         }
      }

      // Locks the unit for at least 400 ms after detaching.
      unit.lockTimer = Math.max(unit.lockTimer, 400);
      CameraManager.addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 14, getColor(unit), 400);
      int slot;
      if ((slot = findLinkSkillSlot(unit.classIndex)) < 0) {
         return;
      }

      int[] skill = GameData.skillRows[unit.classIndex * 3 + slot];
      // Math.max(1, ...) keeps rank 0 from giving a negative reduction. Unlike useSkill, game mode
      // 3 scaling does not apply here.
      int levelReduction = slot == 2 ? (Math.max(1, unit.skillRanks[2]) - 1) * 10 : Math.max(1, unit.skillRanks[slot]) - 1 << 2;
      int cooldownReduction = unit.cooldownReduction;
      int blueBuffBonus = unit.blueBuff > 0 ? 10 : 0;
      unit.skillCooldowns[slot] = skill[1] * (100 - levelReduction) / 100 * (100 - Math.min(cooldownReduction + blueBuffBonus, 45)) / 100;
   }

   /**
    * Returns the first of the three slots whose type is 20, or -1 for a class without a link skill
    * or a negative classIndex.
    */
   private static int findLinkSkillSlot(int classIndex) {
      if (classIndex < 0) {
         return -1;
      } else {
         for(int slot = 0; slot < 3; ++slot) {
            if (GameData.skillRows[classIndex * 3 + slot][0] == 20) {
               return slot;
            }
         }

         return -1;
      }
   }

   /**
    * Moves the unit along the dash one step at a time and returns the number of distinct enemies
    * struck, at most 16.
    */
   private static int dashStrike(Unit unit, int[] skill, int dirX, int dirY, int distance, int radius, int damage, int hits) {
      int startX = unit.pixelX >> 4;
      int startY = unit.pixelY >> 4;
      Unit[] hitUnits = new Unit[16];
      int hitCount = 0;
      // One step per 8 pixels of distance, at least one.
      int steps = Math.max(1, distance / 8);
      boolean magicDamage = skill[5] == 1;

      // Dash forward step by step, striking each enemy once on the way.
      for(int step = 1; step <= steps; ++step) {
         // Each step is measured from the start point, so rounding does not build up. dirX is
         // scaled by 100, hence the final / 100.
         int stepX = startX + dirX * distance * step / steps / 100;
         int stepY = startY + dirY * distance * step / steps / 100;
         // The dash stops at the first blocked step and leaves the unit on the last free one.
         // Nothing further along the path is struck.
         if (CameraManager.isBlocked(stepX, stepY, 5)) {
            break;
         }

         unit.pixelX = stepX << 4;
         unit.pixelY = stepY << 4;
         if (damage > 0) {
            // The 16-unit list caps the hits. Once it is full, no more enemies are struck on later
            // steps.
            for(int k = 0; k < CameraManager.unitCount && hitCount < 16; ++k) {
               Unit enemy = CameraManager.units[k];
               if (canTarget(unit, enemy)) {
                  boolean seen = false;

                  for(int v = 0; v < hitCount; ++v) {
                     if (hitUnits[v] == enemy) {
                        seen = true;
                     }
                  }

                  if (!seen && CameraManager.distanceSquared(unit, enemy) <= (radius + enemy.radius) * (radius + enemy.radius)) {
                     hitUnits[hitCount++] = enemy;
                     int hpBefore = enemy.hp;

                     for(int hit = 0; hit < hits && enemy.alive; ++hit) {
                        CameraManager.applyDamage(unit, enemy, damage, magicDamage, false, true);
                        CameraManager.addEffect(1, (enemy.pixelX >> 4) + hit % 2 * 3, (enemy.pixelY >> 4) - (hit << 1), dirX, dirY, 10, hit == 0 ? 16777215 : getColor(unit), 200 + hit * 60);
                     }

                     // Push-back starts from the caster's current step, which pushes victims away
                     // from the dash position at that moment.
                     applySkillEffects(unit, enemy, skill, hpBefore - Math.max(0, enemy.hp), unit.pixelX >> 4, unit.pixelY >> 4);
                  }
               }
            }
         }
      }

      // Clears any recall and draws the trail from start to finish.
      CameraManager.addEffect(2, startX, startY, unit.pixelX >> 4, unit.pixelY >> 4, 0, getColor(unit), 260);
      unit.recallTimer = 0;
      return hitCount;
   }

   /**
    * Ignores null, dead units and non-positive amounts. The larger shield wins, but the duration
    * is replaced, at least 1000 ms, even when the old shield is kept.
    */
   private static void applyShield(Unit unit, int amount, int duration) {
      if (unit != null && unit.alive && amount > 0) {
         unit.shield = Math.max(unit.shield, amount);
         unit.shieldTime = Math.max(duration, 1000);
         CameraManager.addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 12, 14737663, 500);
         if (unit == CameraManager.localPlayer) {
            SoundManager.playSound(29);
         }

      }
   }

   /**
    * Caps hp at maxHp. The number shown above the local player is the requested amount, not the hp
    * actually gained. Sound plays only for heals of at least 5% of maxHp.
    */
   private static void healAlly(Unit healer, Unit ally, int amount) {
      if (ally != null && ally.alive && amount > 0) {
         ally.hp = Math.min(ally.maxHp, ally.hp + amount);
         CameraManager.addEffect(0, ally.pixelX >> 4, ally.pixelY >> 4, 0, 0, 10, 6356864, 400);
         if (ally == CameraManager.localPlayer) {
            CameraManager.addMessage(ally.pixelX >> 4, (ally.pixelY >> 4) - 18, "+" + amount, 6356864);
            if (amount >= ally.maxHp / 20) {
               SoundManager.playSound(28);
            }
         }

         // Each heal that lands adds passive charge to the healer through tickCharge.
         tickCharge(healer);
      }
   }

   // Returns the ally in range with the lowest health percentage, or the unit itself.
   private static Unit findWeakestAlly(Unit unit, int range) {
      Unit best = unit;
      int lowest = unit.hpPercent();

      for(int k = 0; k < CameraManager.unitCount; ++k) {
         Unit ally;
         // The comparison is strict, so an ally tied with the current best never replaces it, and
         // the caster wins ties.
         if ((ally = CameraManager.units[k]).alive && ally.team == unit.team && ally != unit && CameraManager.distanceSquared(ally, unit) <= range * range && ally.hpPercent() < lowest) {
            lowest = ally.hpPercent();
            best = ally;
         }
      }

      return best;
   }

   /**
    * Callers must pass a unit with a class index of 0 or more, since the index is used directly.
    */
   private static int[] getPassive(Unit unit) {
      return ChampionConfig.passiveStats[unit.classIndex];
   }

   /**
    * Returns extra damage from the attacker's passive for an auto-attack, and sets
    * passiveIsMagic for the caller. Only for heroes with a class and only if the "pas" flag is
    * absent.
    */
   static int triggerPassive(Unit attacker, Unit victim, int damage) {
      passiveIsMagic = false;
      if (debugFlags.indexOf("pas") >= 0) {
         return 0;
      } else if (attacker.type == 0 && attacker.classIndex >= 0) {
         int[] passive = getPassive(attacker);
         int bonus = 0;
         switch(passive[0]) {
         case 1:
            // Per-victim combo: consecutive hits by the same attacker inside the passive[2] window
            // add up. Example: passive[1] = 3 procs on the third hit and resets the count.
            if (victim.comboAttacker == attacker && victim.comboTimer > 0) {
               ++victim.hitCount;
            } else {
               victim.comboAttacker = attacker;
               victim.hitCount = 1;
            }

            victim.comboTimer = passive[2];
            if (victim.hitCount >= passive[1]) {
               victim.hitCount = 0;
               bonus = rollPassiveDamage(attacker, victim, passive);
            }
            break;
         case 3:
            // The proc needs the charge to exceed passive[1]. Example: passive[1] = 3 fires on the
            // fourth attack.
            ++attacker.charge;
            if (attacker.charge > passive[1]) {
               attacker.charge = 0;
               bonus = rollPassiveDamage(attacker, victim, passive);
            }
            break;
         case 5:
            // Spends all charge for passive[12] per stack. When passive[19] is set, it waits until
            // the charge reaches passive[16]. triggerOnSkillHit builds the charge.
            if (attacker.charge > 0 && (passive[19] == 0 || attacker.charge >= passive[16])) {
               bonus = passive[12] * attacker.charge;
               attacker.charge = 0;
               CameraManager.addEffect(3, victim.pixelX >> 4, (victim.pixelY >> 4) - 8, 0, 0, 9, getColor(attacker), 200);
            }
            break;
         case 6:
            // updateHpTrigger fills rage from damage taken. This proc gives flat passive[3] damage
            // and does not go through rollPassiveDamage, so passiveIsMagic stays false.
            if (attacker.rage >= 100) {
               attacker.rage = 0;
               bonus = passive[3];
               applyShield(attacker, passive[17], passive[2]);
               CameraManager.addEffect(4, victim.pixelX >> 4, victim.pixelY >> 4, 0, 0, 14, getColor(attacker), 300);
            }
            break;
         case 7:
            // Charge comes from skill hits and from attacks that did not proc.
            if (attacker.charge >= passive[1]) {
               attacker.charge = 0;
               bonus = rollPassiveDamage(attacker, victim, passive);
               break;
            }

            ++attacker.charge;
            break;
         case 11:
         case 17:
         case 32:
            // onSkillUsed or updateSkillCharge sets phase 1, and the next auto-attack uses it up.
            if (attacker.phase == 1) {
               attacker.phase = 0;
               bonus = rollPassiveDamage(attacker, victim, passive);
            }
            break;
         case 12:
            // Only adds burn stacks and refreshes their timer. No damage is returned here.
            attacker.burnStacks = Math.min(passive[16], attacker.burnStacks + 1);
            attacker.burnTimer = passive[2];
            break;
         case 16:
            // The case 16 branch of updateStatusTimers fills rage from distance moved.
            if (attacker.rage >= ChampionConfig.scale15(passive[12])) {
               attacker.rage = 0;
               bonus = rollPassiveDamage(attacker, victim, passive);
            }
            break;
         case 27:
            // Bonus for hitting a hero whose target is not the attacker. Example: passive[10] = 20
            // on 100 damage adds 20.
            if (victim.type == 0 && victim.target != attacker) {
               bonus = damage * passive[10] / 100;
            }
            break;
         case 30:
            // The stacks feed scaledAttackPower until atkStackTimer runs out.
            attacker.attackStacks = Math.min(passive[16], attacker.attackStacks + 1);
            attacker.atkStackTimer = passive[2];
            break;
         case 31:
            // Procs only after a gap of at least passive[2] ms since the last attack and since the
            // last proc.
            if (CameraManager.gameTime - attacker.lastAttackTime >= passive[2] && CameraManager.gameTime - attacker.lastProcTime >= passive[2]) {
               attacker.lastProcTime = CameraManager.gameTime;
               bonus = damage * passive[10] / 100;
            }
            break;
         default:
            break;
         }

         return bonus;
      } else {
         return 0;
      }
   }

   /**
    * Counts the trigger, applies any slow, and returns the scaled passive damage. Also sets
    * passiveIsMagic, which callers use as the magic-damage flag.
    */
   private static int rollPassiveDamage(Unit attacker, Unit victim, int[] passive) {
      // passive[0] is used as an index, so passive types must stay below 40.
      ++passiveTriggerCounts[passive[0]];
      passiveIsMagic = passive[6] == 1;
      // Applies the passive slow, 1000 ms by default, to living units that are not towers or
      // bases.
      if (passive[7] > 0 && victim.alive && isMobile(victim)) {
         victim.slowPercent = Math.max(victim.slowPercent, passive[7]);
         victim.slowTime = Math.max(victim.slowTime, passive[8] > 0 ? passive[8] : 1000);
      }

      CameraManager.addEffect(3, victim.pixelX >> 4, (victim.pixelY >> 4) - 8, 0, 0, 10, getColor(attacker), 220);
      CameraManager.addEffect(0, victim.pixelX >> 4, (victim.pixelY >> 4) - 4, 0, 0, 10, getColor(attacker), 300);
      return scaleValue(attacker, passive[3], passive[4], passive[5]);
   }

   private static void updateSkillCharge(Unit unit) {
      int[] passive;
      // Runs before every non-spell cast.
      switch((passive = getPassive(unit))[0]) {
      case 9:
      case 20:
         // Full charge starts phase 1 and empties the charge. A unit already in phase 2 returns to
         // phase 0.
         if (unit.phase == 0 && unit.charge >= passive[1]) {
            unit.phase = 1;
            unit.charge = 0;
            return;
         } else if (unit.phase == 2) {
            unit.phase = 0;
            return;
         }
         break;
      case 15:
         // Charge built by tickCharge from heals becomes a shield.
         if (unit.charge >= passive[1]) {
            unit.charge = 0;
            applyShield(unit, scaleValue(unit, passive[3], passive[4], passive[5]), passive[2]);
         }
         break;
      default:
         break;
      }

   }

   private static void onSkillUsed(Unit unit, int skillType) {
      int[] passive;
      switch((passive = getPassive(unit))[0]) {
      case 9:
         if (unit.phase == 1) {
            unit.phase = 2;
         }
         break;
      case 11:
         // Type 11 only arms phase 1 on the dash skill types 2, 11 and 16.
         if (skillType != 2 && skillType != 11 && skillType != 16) {
            break;
         }

         unit.phase = 1;
         return;
      case 17:
         unit.phase = 1;
         return;
      case 19:
         for(int k = 0; k < CameraManager.unitCount; ++k) {
            Unit ally;
            // The caster counts among the allies within passive[18], and each of them gets armor
            // passive[12] for passive[2] ms.
            if ((ally = CameraManager.units[k]).alive && ally.team == unit.team && CameraManager.distanceSquared(ally, unit) <= passive[18] * passive[18]) {
               ally.bonusArmor = passive[12];
               ally.bonusArmorTimer = passive[2];
            }
         }

         return;
      case 20:
         if (unit.phase == 1) {
            unit.phase = 2;
         }

         // When passive[21] is set, a type 11 dash fills the charge at once. Otherwise, with
         // passive[20] at 0, each cast adds one charge, and with passive[20] at 1,
         // triggerOnSkillHit builds the charge.
         if (passive[21] == 1) {
            if (skillType == 11) {
               unit.charge = passive[1];
               return;
            }

            break;
         }

         if (passive[20] == 0) {
            ++unit.charge;
            return;
         }
         break;
      case 32:
         // Every passive[1] casts, the next auto-attack is empowered.
         ++unit.charge;
         if (unit.charge >= passive[1]) {
            unit.charge = 0;
            unit.phase = 1;
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Passive effects of a skill hit. The hit time only updates when ready, so rapid hits inside 400 ms
    * neither stack nor reset the window.
    */
   static void triggerOnSkillHit(Unit attacker, Unit victim) {
      if (debugFlags.indexOf("pas") >= 0) {
         return;
      }

      // Dead victims only count if they are heroes.
      if (attacker.classIndex >= 0 && (victim.alive || victim.type == 0)) {
         int[] passive = getPassive(attacker);
         // Stack-building passives only count hits spaced more than 400 ms apart.
         boolean ready = CameraManager.gameTime - attacker.lastHitTime > 400;
         switch(passive[0]) {
         case 2:
            // A per-victim throttle: after a proc the victim is immune until nextTriggerTime
            // (passive[9] ms later), and the same attacker's hits less than 400 ms apart do not
            // count.
            if (victim.type == 0 && CameraManager.gameTime >= victim.nextTriggerTime && (CameraManager.gameTime - victim.lastTriggerTime >= 400 || victim.comboAttacker != attacker)) {
               victim.lastTriggerTime = CameraManager.gameTime;
               if (victim.comboAttacker == attacker && victim.comboTimer > 0) {
                  ++victim.hitCount;
               } else {
                  victim.comboAttacker = attacker;
                  victim.hitCount = 1;
               }

               victim.comboTimer = passive[2];
               if (victim.hitCount >= passive[1]) {
                  victim.hitCount = 0;
                  victim.nextTriggerTime = CameraManager.gameTime + passive[9];
                  int bonus;
                  if ((bonus = rollPassiveDamage(attacker, victim, passive)) > 0) {
                     // This damage is applied directly here, unlike triggerPassive, which returns
                     // its bonus to the caller.
                     CameraManager.applyDamage(attacker, victim, bonus, passiveIsMagic, false, false);
                  }
               }
            }
            break;
         case 5:
            if (ready) {
               attacker.charge = Math.min(passive[16], attacker.charge + 1);
            }
            break;
         case 7:
            if (ready) {
               attacker.charge = Math.min(passive[1], attacker.charge + 1);
            }
            break;
         case 8:
            if (victim.alive && isMobile(victim)) {
               victim.markTimer = passive[2];
               victim.markDamage = scaleValue(attacker, passive[3], passive[4], passive[5]);
               victim.markSource = attacker;
            }
            break;
         case 9:
            // Phase 1 or 2 comes from casting with full charge. During it skill hits slow the
            // victim, otherwise they build charge.
            if (attacker.phase != 1 && attacker.phase != 2) {
               if (ready) {
                  ++attacker.charge;
               }
               break;
            }

            if (victim.alive && isMobile(victim)) {
               victim.slowPercent = Math.max(victim.slowPercent, passive[7]);
               victim.slowTime = Math.max(victim.slowTime, passive[8]);
            }
            break;
         case 18: {
            int zone;
            // Leaves a magic zone under the victim that pulses every 1000 ms.
            if (ready && (zone = CameraManager.addZone(attacker, victim.pixelX >> 4, victim.pixelY >> 4, Math.max(12, passive[18]), passive[2])) >= 0) {
               CameraManager.zoneColor[zone] = getColor(attacker);
               CameraManager.zoneMagic[zone] = true;
               CameraManager.zonePulseInterval[zone] = 1000;
               CameraManager.zonePulseAmount[zone] = scaleValue(attacker, passive[3], passive[4], passive[5]);
            }
            break;
         }
         case 20: {
            // An armed phase is only spent on a ready hit, which resets it to 0 and deals bonus
            // damage.
            if (attacker.phase != 1 && attacker.phase != 2 || !ready) {
               if (passive[20] == 1 && ready) {
                  attacker.charge = Math.min(passive[1], attacker.charge + 1);
               }
               break;
            }

            attacker.phase = 0;
            int bonus;
            if ((bonus = rollPassiveDamage(attacker, victim, passive)) > 0 && victim.alive) {
               CameraManager.applyDamage(attacker, victim, bonus, passiveIsMagic, false, false);
            }
            break;
         }
         case 25:
            if (ready) {
               ++attacker.charge;
               // Every passive[1] ready hits, a homing magic projectile is fired at the nearest
               // enemy within 70 pixels. With no enemy in range the charge is still spent.
               if (attacker.charge >= passive[1]) {
                  attacker.charge = 0;
                  Unit target;
                  int projectile;
                  if ((target = CameraManager.findNearestEnemy(attacker, 70, true)) != null && (projectile = CameraManager.spawnProjectile(attacker, target, attacker.pixelX >> 4, (attacker.pixelY >> 4) - 14, 0, 0, 230, scaleValue(attacker, passive[3], passive[4], passive[5]), true, 2)) >= 0) {
                     CameraManager.projectileColor[projectile] = getColor(attacker);
                  }
               }
            }
            break;
         case 28:
            if (victim.alive && isMobile(victim)) {
               // Poison deals nothing now. updateStatusTimers deals poisonDamage once when the
               // timer runs out.
               victim.poisonTimer = passive[2];
               victim.poisonSource = attacker;
               victim.poisonDamage = scaleValue(attacker, passive[3], passive[4], passive[5]);
            }
            break;
         case 29:
            if (ready) {
               ++attacker.charge;
               if (attacker.charge >= passive[1]) {
                  attacker.charge = 0;
                  applyShield(attacker, scaleValue(attacker, passive[3], passive[4], passive[5]), passive[2]);
               }
            }
            break;
         default:
            break;
         }

         // Updated after the switch so that every case above sees the old hit time.
         if (ready) {
            attacker.lastHitTime = CameraManager.gameTime;
         }

      }
   }

   /**
    * Called when the unit takes damage; always resets undamagedTime, so out-of-combat passives such
    * as type 14 restart their wait.
    */
   static void updateHpTrigger(Unit unit, int damage) {
      unit.undamagedTime = 0;
      if (unit.classIndex < 0) {
         return;
      }

      int[] passive;
      switch((passive = getPassive(unit))[0]) {
      case 4:
         // Fires when hp drops below passive[11] percent of maxHp. Example: maxHp 1000 and
         // passive[11] = 30 triggers at hp 299, since 29900 < 30000. procCooldown then blocks it
         // for passive[9] ms.
         if (unit.procCooldown <= 0 && unit.hp > 0 && unit.hp * 100 < unit.maxHp * passive[11]) {
            unit.procCooldown = passive[9];
            applyShield(unit, scaleValue(unit, passive[3], passive[4], passive[5]) + unit.maxHp * passive[15] / 100, passive[2]);
            CameraManager.addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 18, getColor(unit), 600);
            return;
         }
         break;
      case 6:
         // Example: 250 damage with passive[12] = 10 adds 25 rage, capped at 100.
         unit.rage = Math.min(100, unit.rage + damage / Math.max(1, passive[12]));
         return;
      case 10:
         unit.armorStacks = Math.min(passive[16], unit.armorStacks + 1);
         unit.armorStackTimer = passive[2];
         return;
      case 22:
         // Uses the same low-hp test as type 4, but grants passive[10] percent of base armor
         // instead of a shield.
         if (unit.procCooldown <= 0 && unit.hp > 0 && unit.hp * 100 < unit.maxHp * passive[11]) {
            unit.procCooldown = passive[9];
            unit.bonusArmor = unit.armor * passive[10] / 100;
            unit.bonusArmorTimer = passive[2];
            CameraManager.addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 16, getColor(unit), 600);
         }
         break;
      default:
         break;
      }
   }

   static void tickCharge(Unit unit) {
      if (unit != null && unit.classIndex >= 0) {
         int passiveType;
         // Only passive types 15 and 33 store charge this way, capped at passive[1].
         if ((passiveType = getPassive(unit)[0]) == 15 || passiveType == 33) {
            unit.charge = Math.min(getPassive(unit)[1], unit.charge + 1);
            return;
         }
      }

   }

   private static int takeHealBonus(Unit unit) {
      int[] passive;
      // Spends a full charge on extra healing and returns 0 otherwise.
      if ((passive = getPassive(unit))[0] == 33 && unit.charge >= passive[1]) {
         unit.charge = 0;
         return scaleValue(unit, passive[3], passive[4], passive[5]);
      } else {
         return 0;
      }
   }

   // Called every 50 ms tick.
   static void updateStatusTimers(Unit unit) {
      // Each timer loses 50 per call. Its effect is cleared on the call that reaches 0 or below.
      if (unit.comboTimer > 0 && (unit.comboTimer -= 50) <= 0) {
         unit.hitCount = 0;
      }

      if (unit.armorBreakTimer > 0 && (unit.armorBreakTimer -= 50) <= 0) {
         unit.armorBreak = 0;
      }

      if (unit.damageReductionTimer > 0 && (unit.damageReductionTimer -= 50) <= 0) {
         unit.damageReduction = 0;
      }

      if (unit.bonusArmorTimer > 0 && (unit.bonusArmorTimer -= 50) <= 0) {
         unit.bonusArmor = 0;
      }

      if (unit.armorStackTimer > 0 && (unit.armorStackTimer -= 50) <= 0) {
         unit.armorStacks = 0;
      }

      if (unit.burnTimer > 0 && (unit.burnTimer -= 50) <= 0) {
         unit.burnStacks = 0;
      }

      if (unit.atkStackTimer > 0 && (unit.atkStackTimer -= 50) <= 0) {
         unit.attackStacks = 0;
      }

      if (unit.speedBonusTime > 0 && (unit.speedBonusTime -= 50) <= 0) {
         unit.speedBonus = 0;
      }

      // Example: a 3000 ms mark deals markDamage three times, at 1000, 2000 and 3000 ms.
      if (unit.markTimer > 0) {
         unit.markTimer -= 50;
         unit.markTick += 50;
         if (unit.markTick >= 1000) {
            unit.markTick = 0;
            if (unit.markSource != null) {
               CameraManager.applyDamage(unit.markSource, unit, unit.markDamage, true, false, false);
            }
         }

         if (unit.markTimer <= 0) {
            unit.markTick = 0;
         }
      }

      // Poison does damage once, on the call where its timer expires, and only while the victim
      // lives.
      if (unit.poisonTimer > 0 && (unit.poisonTimer -= 50) <= 0 && unit.alive && unit.poisonSource != null) {
         CameraManager.addEffect(4, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 14, getColor(unit.poisonSource), 400);
         CameraManager.applyDamage(unit.poisonSource, unit, unit.poisonDamage, true, false, false);
      }

      // Checked before the link block below, so a released unit is not snapped back to its host on
      // this call.
      if (unit.linkHost != null && (!unit.alive || !unit.linkHost.alive || unit.linkTimer <= 0)) {
         releaseLink(unit);
      }

      if (unit.type == 0 && unit.classIndex >= 0 && unit.alive) {
         if (unit.linkHost != null) {
            Unit host = unit.linkHost;
            unit.linkTimer -= 50;
            unit.pixelX = host.pixelX;
            unit.pixelY = host.pixelY;
            unit.lockTimer = Math.max(unit.lockTimer, 150);
            unit.target = null;
            unit.recallTimer = 0;
            // A negative slot falls back to slot 0 for the speed lookup.
            int[] skill = GameData.skillRows[unit.classIndex * 3 + Math.max(0, findLinkSkillSlot(unit.classIndex))];
            host.speedBonusTime = Math.max(host.speedBonusTime, 300);
            host.speedBonus = Math.max(host.speedBonus, skill[22]);
            unit.linkTickTimer -= 50;
            // The first heal comes 600 ms after linking and later heals every 1000 ms.
            if (unit.linkTickTimer <= 0) {
               unit.linkTickTimer = 1000;
               healAlly(unit, host, unit.linkHeal + takeHealBonus(unit));
            }
         }

         if (unit.procCooldown > 0) {
            unit.procCooldown -= 50;
         }

         unit.undamagedTime += 50;
         // Manhattan distance in pixels since the last call. Any movement resets idleTicks, which
         // passive type 13 reads.
         int movedX = (unit.pixelX >> 4) - unit.lastX;
         int movedY = (unit.pixelY >> 4) - unit.lastY;
         int moved = Math.abs(movedX) + Math.abs(movedY);
         unit.lastX = unit.pixelX >> 4;
         unit.lastY = unit.pixelY >> 4;
         if (moved > 0) {
            unit.idleTicks = 0;
         } else {
            unit.idleTicks += 50;
         }

         // Form bonuses are cleared whenever neither a form nor a pulse is running.
         if (unit.formTimer <= 0 && unit.pulseTimer <= 0) {
            unit.bonusPct = 0;
            unit.bonusDamage = 0;
            unit.splashPercent = 0;
         }

         if (unit.pulseTimer > 0 && (unit.pulseTimer -= 50) <= 0) {
            CameraManager.addEffect(4, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, unit.pulseRadius, getColor(unit), 600);
            // The pulse uses the class's slot 2 row for its on-hit effects.
            applyAreaSkill(unit, GameData.skillRows[unit.classIndex * 3 + 2], unit.pixelX >> 4, unit.pixelY >> 4, unit.pulseRadius, unit.pulseDamage, 1);
            unit.bonusPct = 0;
         }

         if (unit.waveTimer > 0) {
            unit.waveTimer -= 50;
            unit.waveCountdown -= 50;
            if (unit.waveCountdown <= 0) {
               unit.waveCountdown = unit.waveInterval;

               for(int bolt = 0; bolt < unit.waveCount; ++bolt) {
                  spawnLightningBolt(unit, unit.waveRange, unit.waveDamage, bolt);
               }
            }
         }

         int[] passive;
         switch((passive = getPassive(unit))[0]) {
         case 14:
            // After passive[2] ms without taking damage, the unit gets a 60-second shield and the
            // wait starts over.
            if (unit.undamagedTime >= passive[2]) {
               unit.undamagedTime = 0;
               applyShield(unit, passive[3] + unit.maxHp * passive[15] / 100, 60000);
               return;
            }
            break;
         case 16:
            // Rage from movement, capped at the scaled threshold that triggerPassive type 16
            // spends.
            unit.rage = Math.min(ChampionConfig.scale15(passive[12]), unit.rage + moved);
            return;
         case 21:
            unit.pulseCountdown -= 50;
            if (unit.pulseCountdown <= 0) {
               // Fires a bolt at the nearest enemy every passive[13] ms (at least 300). The bolt
               // reaches at least 30 pixels.
               unit.pulseCountdown = Math.max(300, passive[13]);
               spawnLightningBolt(unit, Math.max(30, passive[14]), scaleValue(unit, passive[3], passive[4], passive[5]), 0);
               return;
            }
            break;
         case 23:
            // Only runs on calls where gameTime is an exact multiple of 1000. Example: maxHp 2000
            // with passive[22] = 5 heals 10.
            if (unit.fury && unit.undamagedTime >= passive[2] && CameraManager.gameTime % 1000 == 0) {
               unit.hp = Math.min(unit.maxHp, unit.hp + unit.maxHp * passive[22] / 1000);
               return;
            }
            break;
         case 24: {
            boolean woundedEnemyNear = false;

            for(int k = 0; k < CameraManager.unitCount && !woundedEnemyNear; ++k) {
               Unit other;
               // Only enemies within 150 (22500 squared) count.
               if ((other = CameraManager.units[k]).alive && other.team != unit.team && other.isVisibleTo(unit.team) && other.hpPercent() < passive[11] && CameraManager.distanceSquared(unit, other) < 22500) {
                  woundedEnemyNear = true;
               }
            }

            if (woundedEnemyNear) {
               // A visible enemy below passive[11] percent hp keeps the speed bonus topped up 200
               // ms at a time.
               unit.speedBonus = Math.max(unit.speedBonus, passive[10]);
               unit.speedBonusTime = Math.max(unit.speedBonusTime, 200);
               return;
            }
            break;
         }
         case 26:
            // Distance moved builds rage. At the threshold, rage resets and grants a speed burst
            // for passive[2] ms.
            unit.rage += moved;
            if (unit.rage >= ChampionConfig.scale15(passive[12])) {
               unit.rage = 0;
               unit.speedBonus = Math.max(unit.speedBonus, passive[10]);
               unit.speedBonusTime = passive[2];
               CameraManager.addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 10, getColor(unit), 300);
            }
            break;
         default:
            break;
         }

      }
   }

   /**
    * Strikes the single closest enemy in range with magic damage and draws a bolt to it. index
    * only shifts where the bolt starts.
    */
   private static void spawnLightningBolt(Unit unit, int range, int damage, int index) {
      Unit closest = null;
      int bestDist = range * range;

      for(int k = 0; k < CameraManager.unitCount; ++k) {
         Unit enemy = CameraManager.units[k];
         int dist;
         // Picks the closest valid mobile enemy strictly inside range. With none, nothing fires.
         if (canTarget(unit, enemy) && enemy.type != 2 && enemy.type != 3 && (dist = CameraManager.distanceSquared(unit, enemy)) < bestDist) {
            bestDist = dist;
            closest = enemy;
         }
      }

      if (closest != null) {
         // Bolt origins are spread 8 pixels apart and raised by index, so several bolts do not
         // overlap.
         CameraManager.addEffect(2, (unit.pixelX >> 4) + (index - 1 << 3), (unit.pixelY >> 4) - 4 - index * 3, closest.pixelX >> 4, (closest.pixelY >> 4) - 6, 0, getColor(unit), 200);
         CameraManager.addEffect(9, 1, closest.pixelX >> 4, (closest.pixelY >> 4) - 10, false, 150);
         CameraManager.applyDamage(unit, closest, damage, true, false, false);
      }
   }
}
