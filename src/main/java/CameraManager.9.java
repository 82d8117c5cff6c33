import javax.microedition.lcdui.Image;

final class CameraManager {
	static int mapWidth;
	static int mapHeight2;

	static int[] baseX = new int[2];
	static int[] baseY = new int[2];

	static int heroCount;
	static boolean botMode;
	static int elapsedTicks;

	static Unit[] units = new Unit[150];
	static int unitCount;

	static Unit[] heroes = new Unit[20];

	private static String[] laneNames = {"đường trên", "đường giữa", "đường dưới"};

	static boolean[] slotFlags = new boolean[64];
	static int[] slotValues = new int[64];

	static Unit[] towerOwners = new Unit[20];
	static int[] killCounts = new int[20];
	static int[] towerY = new int[20];
	static int[] towerRange = new int[20];
	private static int[] assistCounts = new int[20];
	private static int[] towerMaxTimer = new int[20];
	private static int[] lastAttackTimes = new int[20];

	static int[] towerLevel = new int[20]; // time remaining
	static int[] towerStun = new int[20];
	static int[] towerDelay = new int[20];
	static int[] towerSprite = new int[20];
	static int[] towerColor = new int[20];
	static int[] towerBurstInterval = new int[20];  // ms between damage pulses (0 = none)
	private static int[] towerBurstTimer = new int[20]; // accumulator
	static int[] towerDamage = new int[20];          // damage or heal per pulse
	static int[] towerSplashDamage = new int[20];    // AoE blast when the zone expires
	static int[] towerBuff = new int[20];            // buff given to allied heroes in range
	static int[] towerTemp = new int[20];
	static boolean[] towerGivesGold = new boolean[20];
	static boolean[] towerPierce = new boolean[20];
	static boolean[] towerPulls = new boolean[20];   // reels enemies toward the centre
	static boolean[] towerStuns = new boolean[20];   // detonates once when an enemy enters range
	static boolean[] towerIsTrap = new boolean[20];  // owner jumps to the spot when the delay ends
	static int[][] towerFrames = new int[20][];

	static boolean inputUp;
	static boolean inputDown;
	static boolean inputLeft;
	static boolean inputRight;
	static Unit localPlayer;

	static byte[][] spriteData = new byte[6][];
	static byte[] imageBytes;
	static Image[] imageCache;

	static long randomSeed;

	private static Object lock = new Object();

	/**
	 * Claims the first slot of the 20 whose timer (towerLevel) is at or below zero and returns its
	 * index, or -1 when all are busy. Every field is reset here so a reused slot keeps nothing
	 * from its last zone.
	 */
	static int addTower(Unit unit, int x, int y, int range, int duration) {
		int index = -1;
		for (int i = 0; i < 20; i++) {
			if (towerLevel[i] <= 0) {
				index = i;
				break;
			}
		}
		if (index < 0) return -1;
		towerOwners[index] = unit;
		killCounts[index] = x;
		towerY[index] = y;
		towerRange[index] = range;
		towerLevel[index] = duration;
		towerMaxTimer[index] = duration;
		assistCounts[index] = 0;
		towerStun[index] = 0;
		towerDelay[index] = 0;
		towerSprite[index] = 0;
		lastAttackTimes[index] = 0;
		towerGivesGold[index] = false;
		towerPierce[index] = true;
		towerColor[index] = 8405184;
		towerBurstInterval[index] = 0;
		towerDamage[index] = 0;
		towerBurstTimer[index] = 0;
		towerSplashDamage[index] = 0;
		towerBuff[index] = 0;
		towerPulls[index] = false;
		towerStuns[index] = false;
		towerIsTrap[index] = false;
		towerFrames[index] = null;
		towerTemp[index] = 0;
		return index;
	}

	/**
	 * Compares squared distances, so no square root is needed; the unit's radius widens the reach,
	 * so a big unit counts as inside once its edge touches the zone.
	 */
	private static boolean isInRange(Unit unit, int i) {
		int dx = distanceSquared(unit, killCounts[i], towerY[i]);
		return dx <= (towerRange[i] + unit.radius) * (towerRange[i] + unit.radius);
	}

	/**
	 * Runs once per 50 ms tick. A slot whose timer is at or below zero is skipped, which frees it
	 * for addTower.
	 */
	private static void updateTowers() {
		for (int i = 0; i < 20; i++) {
			if (towerLevel[i] <= 0) continue;
			Unit owner = towerOwners[i];
			int[][] stats = towerFrames[i] != null ? towerFrames : GameData.heroStats;
			// A slot with its own frame row reads towerFrames[i]; otherwise the owner's hero row
			// heroId * 3 is used, or row 0 when heroId is negative.
			int statIndex = towerFrames[i] != null ? i : (owner.heroId >= 0 ? owner.heroId * 3 : 0);
			int[] heroBase = stats[statIndex];

			// Delayed explosion
			if (towerDelay[i] > 0) {
				towerDelay[i] -= 50;
				if (towerDelay[i] <= 0) {
					// Leap: move the owner to the blast point
					if (towerIsTrap[i] && SkillSystem.debugFlags.indexOf("leap") < 0 && owner.alive
						&& !isBlocked(killCounts[i], towerY[i], 5)) {
						owner.posX = killCounts[i] << 4;
						owner.posY = towerY[i] << 4;
						owner.pathIndex = 0;
					}
					addEffect(4, killCounts[i], towerY[i], 0, 0, towerRange[i], towerColor[i], 450);
					addEffect(0, killCounts[i], towerY[i], 0, 0, towerRange[i], 16777215, 300);
					if (owner.alive || owner.kind != 0) {
						SkillSystem.applyAreaSkill(owner, heroBase, killCounts[i], towerY[i], towerRange[i], towerSprite[i], 1);
					}
					// A positive heroBase[56] keeps the slot alive as a lingering zone pulsing
					// every 1000 ms, i.e. every 20 ticks.
					if (heroBase[56] > 0) {
						towerLevel[i] = heroBase[56];
						towerMaxTimer[i] = towerLevel[i];
						towerBurstInterval[i] = 1000;
						towerBurstTimer[i] = 0;
						towerDamage[i] = SkillSystem.scaleValue(owner, heroBase[54], heroBase[55], 1);
					} else {
						towerLevel[i] = 0;
					}
				}
				// While the delay runs, the zone does nothing else: no timer drain, pulses or
				// pull.
				continue;
			}
			// The timer still drains, so a zone no enemy enters runs out without any blast.
			if (towerStuns[i]) {
				// Detonates the first time an enemy enters range
				towerLevel[i] -= 50;
				for (int hi = 0; hi < unitCount; hi++) {
					Unit u = units[hi];
					if (!u.alive || u.team == owner.team || !canAttack(owner, u) || u.kind == 2 || u.kind == 3) continue;
					if (!isInRange(u, i)) continue;
					addEffect(4, killCounts[i], towerY[i], 0, 0, towerRange[i], towerColor[i], 400);
					SkillSystem.applyAreaSkill(owner, heroBase, killCounts[i], towerY[i], towerRange[i], towerSprite[i], 1);
					for (int ui = 0; ui < unitCount; ui++) {
						Unit target = units[ui];
						if (!target.alive || target.team == owner.team || !SkillSystem.isActive(target)) continue;
						if (!isInRange(target, i)) continue;
						target.slowPercent = Math.max(target.slowPercent, towerStun[i]);
						target.slowTime = Math.max(target.slowTime, heroBase[12] > 0 ? heroBase[12] : 1500);
					}
					towerLevel[i] = 0;
					break;
				}
				continue;
			}

			towerLevel[i] -= 50;

			// Burst summons pulse at a steady rate
			boolean doDamage = false;
			if (towerBurstInterval[i] > 0) {
				towerBurstTimer[i] += 50;
				if (towerBurstTimer[i] >= towerBurstInterval[i]) {
					// Subtracting the interval rather than zeroing keeps the cadence steady when
					// the interval is not a multiple of 50.
					towerBurstTimer[i] -= towerBurstInterval[i];
					doDamage = true;
				}
			}
			// The timer drops 50 per tick, so this is true about one tick in five, e.g. 1000 yes,
			// then 950 to 800 no, then 750 yes.
			boolean stunTick = (towerLevel[i] % 250) < 50; // pulse the stun ~every 250ms

			for (int hi = 0; hi < unitCount; hi++) {
				Unit u = units[hi];
				if (!u.alive || !isInRange(u, i)) continue;

				if (u.team == owner.team) {
					// Allied heroes get healed and buffed
					if (u.kind == 0) {
						// When towerGivesGold is set, the pulse heals allies by towerDamage, and
						// the enemy damage below is skipped.
						if (towerGivesGold[i] && doDamage) {
							u.hp = Math.min(u.maxHp, u.hp + towerDamage[i]);
							if (u == localPlayer) {
								addMessage(u.posX >> 4, (u.posY >> 4) - 18, new StringBuffer("+").append(towerDamage[i]).toString(), 6356864);
							}
							SkillSystem.tickCharge(owner);
						}
						if (towerBuff[i] > 0) {
							u.buffAmount = Math.max(u.buffAmount, towerBuff[i]);
							// 300 ms outlasts one tick, so the buff holds as long as the hero
							// stays inside.
							u.buffTime = Math.max(u.buffTime, 300);
						}
					}
					continue;
				}
				if (!canAttack(owner, u)) continue;

				if (doDamage && !towerGivesGold[i] && towerDamage[i] > 0) {
					applyDamage(owner, u, towerDamage[i], towerPierce[i], false, true);
					addEffectFlagged(9, 1, u.posX >> 4, (u.posY >> 4) - 8, false, 120);
				}
				if (!u.alive || !SkillSystem.isActive(u)) continue;
				if (towerStun[i] > 0 && stunTick) {
					u.slowPercent = Math.max(u.slowPercent, towerStun[i]);
					u.slowTime = Math.max(u.slowTime, 600);
				}
				// Kind 4 units with subKind 3 or 4 are never pulled.
				if (towerPulls[i] && SkillSystem.debugFlags.indexOf("pull") < 0 && (u.kind != 4 || u.subKind < 3 || u.subKind > 4)) {
					int px = killCounts[i] - (u.posX >> 4);
					int py = towerY[i] - (u.posY >> 4);
					int pd = hypot(px, py);
					if (pd > 3) {
						// Positions are stored shifted left by 4. The pull moves at most 2 pixels
						// a tick and stops within 3 pixels of the centre. With px = 6, py = 8, pd
						// = 10 and step 2, the unit moves by (1, 1).
						int step = Math.min(pd - 2, 2);
						int nx = (u.posX >> 4) + (px * step) / pd;
						int ny = (u.posY >> 4) + (py * step) / pd;
						if (!isBlocked(nx, ny, 5)) {
							u.posX = nx << 4; u.posY = ny << 4;
						}
					}
				}
			}

			// Final blast when the zone expires
			if (towerLevel[i] <= 0 && towerSplashDamage[i] > 0) {
				addEffect(4, killCounts[i], towerY[i], 0, 0, towerRange[i], towerColor[i], 500);
				addEffect(3, killCounts[i], towerY[i] - 6, 0, 0, towerRange[i] / 2, 16777215, 250);
				SkillSystem.applyAreaSkill(owner, heroBase, killCounts[i], towerY[i], towerRange[i], towerSplashDamage[i], 1);
			}
		}
	}

	static boolean useSlot(Unit unit, int slot) {
		return SkillSystem.useSkill(unit, slot);
	}

	static boolean castAbility(Unit unit) {
		switch (unit.spellId) {
			case 0: {
				// Blink along the movement or input direction; retreating bots blink home
				int dirX = unit.moveDirX;
				int dirY = unit.moveDirY;
				if (unit.humanControlled && (inputUp || inputDown || inputLeft || inputRight)) {
					// Arrow input overrides the movement direction for a human player. A
					// retreating bot (aiState 2) instead aims at its own base.
					dirX = ((inputRight ? 1 : 0) - (inputLeft ? 1 : 0)) * 100;
					dirY = ((inputDown ? 1 : 0) - (inputUp ? 1 : 0)) * 100;
				}
				if (!unit.humanControlled && unit.aiState == 2) {
					dirX = baseX[unit.team] - (unit.posX >> 4);
					dirY = baseY[unit.team] - (unit.posY >> 4);
				}
				// Normalised to length 100 so the dash covers up to 85 pixels in any direction.
				// Diagonal (100, 100) gives about 141, so step (70, 70). The max with 1 avoids
				// division by zero when standing still.
				int length = Math.max(1, hypot(dirX, dirY));
				int stepX = dirX * 100 / length;
				int stepY = dirY * 100 / length;
				int startX = unit.posX >> 4;
				int startY = unit.posY >> 4;
				dashUnit(unit, stepX, stepY, 85);
				addEffect(2, startX, startY, unit.posX >> 4, unit.posY >> 4, 0, 16777088, 250);
				addEffect(3, unit.posX >> 4, unit.posY >> 4, 0, 0, 10, 16777088, 200);
				break;
			}
			case 1:
				// Heal allied heroes nearby
				for (int i = 0; i < heroCount; i++) {
					Unit ally = heroes[i];
					// A squared distance of 10000 means within 100 pixels.
					if (ally.alive && ally.team == unit.team && distanceSquared(ally, unit) < 10000) {
						int amount = ally.maxHp * (ally == unit ? 18 : 10) / 100;
						if (unit.partner == ally) {
							// The partner gets at least 80% of 18% of the caster's max HP. For a
							// caster with 2000 max HP that is 360 * 80 / 100 = 288.
							amount = Math.max(amount, unit.maxHp * 18 / 100 * 80 / 100);
						}
						ally.hp = Math.min(ally.maxHp, ally.hp + amount);
						addEffect(0, ally.posX >> 4, ally.posY >> 4, 0, 0, 12, 6356864, 400);
					}
				}
				break;
			case 2: {
				// Strike the closest enemy creep or monster
				Unit target = null;
				// 8100 is 90 pixels squared.
				int bestDistance = 8100;
				for (int i = 0; i < unitCount; i++) {
					Unit candidate = units[i];
					int distance;
					if (candidate.alive && (candidate.kind == 4 || candidate.kind == 1) && candidate.team != unit.team
							&& (distance = distanceSquared(unit, candidate)) < bestDistance) {
						bestDistance = distance;
						target = candidate;
					}
				}
				if (target == null) {
					if (unit == localPlayer && unit.humanControlled) {
						addRecentName("Không có quái/lính trong tầm", 10526880);
					}
					// Failing casts return before the cooldown is set and before the sound plays;
					// unknown spell ids still go on cooldown.
					return false;
				}
				addEffect(5, target.posX >> 4, (target.posY >> 4) - 40, target.posX >> 4, target.posY >> 4, 0, 16769120, 300);
				applyDamage(unit, target, 900 + unit.level * 60, false, true, false);
				break;
			}
			case 3:
				unit.boostTime = 4000;
				addEffect(0, unit.posX >> 4, unit.posY >> 4, 0, 0, 12, 8454143, 400);
				break;
			case 4:
				unit.powerTime = 6000;
				addEffect(0, unit.posX >> 4, unit.posY >> 4, 0, 0, 14, 16748592, 500);
				break;
			case 5:
				applyAreaEffect(unit, unit.posX >> 4, unit.posY >> 4, 80, 90 + unit.level * 14, 55, 2000);
				addEffect(0, unit.posX >> 4, unit.posY >> 4, 0, 0, 20, 16760928, 500);
				break;
			case 6:
			case 7: {
				// Target the closest visible enemy hero
				Unit target;
				if ((target = findNearestHero(unit, 130)) == null) {
					if (unit == localPlayer && unit.humanControlled) {
						addRecentName("Không có tướng địch trong tầm", 10526880);
					}
					return false;
				}
				if (unit.spellId == 6) {
					target.debuffTime = 4000;
					target.slowPercent = Math.max(target.slowPercent, 25);
					target.slowTime = Math.max(target.slowTime, 2000);
					addEffect(0, target.posX >> 4, target.posY >> 4, 0, 0, 12, 11563263, 500);
					break;
				}
				target.stunTime = Math.max(target.stunTime, 1500);
				addEffect(0, target.posX >> 4, target.posY >> 4, 0, 0, 12, 16777056, 500);
				break;
			}
			case 8:
				// Cleanse
				unit.stunTime = 0;
				unit.slowTime = 0;
				unit.slowPercent = 0;
				unit.boostTime = 1500;
				addEffect(0, unit.posX >> 4, unit.posY >> 4, 0, 0, 12, 10551200, 400);
				break;
			default:
				break;
		}
		unit.cooldowns[3] = GameData.spellCooldowns[unit.spellId];
		if (unit == localPlayer) {
			SoundManager.playSound(2);
		}
		return true;
	}

	private static void applyAreaEffect(Unit caster, int x, int y, int range, int damage, int stunDuration, int slowDuration) {
		for (int i = 0; i < unitCount; i++) {
			Unit target = units[i];
			if (!target.alive || target.team == caster.team || !canAttack(caster, target)) continue;
			// Enemy heroes the caster cannot see are spared only while their invisibility timer
			// runs.
			if (target.kind == 0 && !target.isVisibleTo(caster.team) && target.invisibleTime > 0) continue;
			int dx = distanceSquared(target, x, y);
			if (dx > (range + target.radius) * (range + target.radius)) continue;
			applyDamage(caster, target, damage, true, false, true);
			// The stunDuration argument becomes the slow percent. Kinds 2 and 3 take damage but
			// are never slowed.
			if (!target.alive || target.kind == 2 || target.kind == 3) continue;
			if (stunDuration > 0) {
				target.slowPercent = Math.max(target.slowPercent, stunDuration);
				target.slowTime = Math.max(target.slowTime, slowDuration > 0 ? slowDuration : 1500);
			}
		}
	}

	static void dashUnit(Unit unit, int nx, int ny, int dashDistance) {
		int sx = unit.posX >> 4;
		int sy = unit.posY >> 4;
		// Tries the full distance first, then 4 less each time, until a point is unblocked and
		// more than 16 pixels inside the map edge. If none fits, the unit stays put.
		for (int tries = dashDistance; tries >= 0; tries -= 4) {
			int px = sx + (nx * tries / 100);
			int py = sy + (ny * tries / 100);
			if (isBlocked(px, py, 5) || px <= 16 || py <= 16 || px >= mapWidth - 16 || py >= mapHeight2 - 16) continue;
			unit.posX = px << 4;
			unit.posY = py << 4;
			break;
		}
		unit.pathIndex = 0;
	}

	// Closest visible enemy in range; heroes come first when preferHero is set
	static Unit findNearestEnemy(Unit unit, int maxDistance, boolean preferHero) {
		Unit best = null;
		int limit = maxDistance * maxDistance;
		int bestScore = 1 << 30;
		for (int i = 0; i < unitCount; i++) {
			Unit u = units[i];
			if (!u.alive || u.team == unit.team || !canAttack(unit, u)) continue;
			// Skip enemy heroes this team cannot see
			if (u.kind == 0 && !u.isVisibleTo(unit.team)) continue;
			int dx = distanceSquared(unit, u);
			if (dx > limit + (u.radius * u.radius << 1)) continue;
			// The 1 << 20 penalty ranks any hero in range ahead of other units as long as squared
			// distances stay under it, i.e. within about 1024 pixels.
			int score = dx + (u.kind != 0 || !preferHero ? 1 << 20 : 0);
			if (score < bestScore) {
				bestScore = score;
				best = u;
			}
		}
		return best;
	}

	static Unit findNearestHero(Unit unit, int radius) {
		Unit best = null;
		int limit = radius * radius;
		for (int i = 0; i < heroCount; i++) {
			Unit h = heroes[i];
			if (!h.alive || h.team == unit.team || !h.isVisibleTo(unit.team)) continue;
			int dx = distanceSquared(unit, h);
			// The limit shrinks to the best distance found, so only strictly closer heroes replace
			// it.
			if (dx < limit) {
				limit = dx;
				best = h;
			}
		}
		return best;
	}

	static boolean isReady() {
		return true;
	}

	static boolean buyItem(Unit unit, int itemId) {
		int price = GameData.itemStats[itemId][1];
		// Gold is checked before free slots, so a poor player with a full bag hears about gold.
		if (unit.gold < price) {
			if (unit == localPlayer && unit.humanControlled) addRecentName(new StringBuffer("Không đủ vàng (").append(price).append(")").toString(), 16748688);
			return false;
		}
		if (unit.itemCount >= 7) {
			if (unit == localPlayer && unit.humanControlled) addRecentName("Đã đủ 7 ô trang bị", 16748688);
			return false;
		}
		unit.gold -= price;
		unit.items[unit.itemCount++] = itemId;
		recalcStats(unit, false);
		if (unit == localPlayer) {
			addRecentName(new StringBuffer("Đã mua ").append(GameData.equipmentNames[itemId]).toString(), 8454016);
			SoundManager.playSound(13);
		}
		return true;
	}

	static void sellItem(Unit unit, int slot) {
		if (slot < 0 || slot >= unit.itemCount) return;
		int itemId = unit.items[slot];
		// Integer division, so a price of 1250 returns 750.
		unit.gold += GameData.itemStats[itemId][1] * 6 / 10; // 60% sell value
		// Shifts later items left so the bag keeps its order with no gaps.
		for (int i = slot; i < unit.itemCount - 1; i++) unit.items[i] = unit.items[i + 1];
		unit.itemCount--;
		recalcStats(unit, false);
		if (unit == localPlayer && unit.humanControlled) {
			addRecentName(new StringBuffer("Đã bán ").append(GameData.equipmentNames[itemId]).toString(), 16769152);
		}
	}

	static int chooseItem(Unit unit) {
		int[] style = unit.alternateBuild ? GameData.baseStats[GameData.heroStyleIndices[unit.heroId]] : GameData.itemBuildSets[GameData.heroStyleIndices[unit.heroId]];
		// Human-controlled units follow the rune picked for the hero; bots pick one by their slot
		if (unit.humanControlled) {
			style = GameData.getHeroStats(unit.heroId, PlayerProfile.runeChoice[unit.heroId], unit.alternateBuild);
		} else if (!botMode && GameSettings.shopRandomness == 0) {
			style = GameData.getHeroStats(unit.heroId, unit.slotIndex % 3, unit.alternateBuild);
		}

		// With shop randomness on, bots sometimes buy a random item of the same group
		// costing at most 1300, so they don't always follow the ideal build.
		if (!unit.humanControlled && GameSettings.shopRandomness > 0 && unit.itemCount < 6 && randomBelow(100) < GameSettings.shopRandomness) {
			int desired = style[Math.min(5, unit.itemCount)];
			int desiredTier = GameData.itemStats[desired][13];
			int best = -1;
			int found = 0;
			for (int i = 0; i < 98; i++) {
				if (GameData.itemStats[i][13] != desiredTier || GameData.itemStats[i][1] > 1300) continue;
				found++;
				// Reservoir sampling: the k-th matching item replaces the pick with chance 1/k, so
				// every match is equally likely.
				if (randomBelow(found) == 0) best = i;
			}
			if (best >= 0) return best;
		}

		// Rune 3 with a manual build: follow the player's own buy order
		boolean useDraft = unit.humanControlled && PlayerProfile.runeChoice[unit.heroId] == 3 && PlayerProfile.manualBuild[0] >= 0;
		for (int buy = 0; buy < 6; buy++) {
			int itemId = useDraft ? (int) PlayerProfile.manualBuild[buy] : style[buy];
			if (itemId < 0) break;               // rest of the list is empty
			int need = 0;
			// Counting earlier copies in the list lets an item appear twice. The second entry asks
			// for two owned copies.
			for (int i = 0; i <= buy; i++) if ((useDraft ? (int) PlayerProfile.manualBuild[i] : style[i]) == itemId) need++;
			int have = 0;
			for (int i = 0; i < unit.itemCount; i++) if (unit.items[i] == itemId) have++;
			if (have < need) return itemId;
		}
		// Once the list is satisfied, bots with a free slot keep buying the last item of the
		// build.
		if (!unit.humanControlled && unit.itemCount < 7) return style[5];
		return -1;
	}

}
