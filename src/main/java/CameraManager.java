import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;

final class CameraManager {

	private static int[] ringLevels = new int[] { 1, 1 };

	static int[] bestTier = new int[2];

	static int[] pairBuffer = new int[2];

	private static int[] entityKinds = new int[28];

	private static int[] milestoneKills = new int[4];

	static int mapWidth;

	static int mapHeight;

	static int lastTick;

	static int mapHeight2;

	static byte[] mapData;

	static boolean compactMode;

	static int[][] laneHistory = new int[3][];

	static int[] baseX = new int[2];

	static int[] baseY = new int[2];

	private static int[] ringOffsetX = new int[2];

	private static int[] ringOffsetY = new int[2];

	static byte[][] frameData;

	private static int frameDataCount;

	static Image bannerImage;

	private static int mode;

	static int heroCount;

	static int teamSize;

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

	/**
	 * Armor values for the training dummy, indexed by elapsedTicks.
	 */
	static final int[] levelBonus = new int[] { 0, 100, 200 };

	static Unit[] units = new Unit[150];
	static int unitCount;

	static Unit[] heroes = new Unit[20];

	static Unit localPlayer;

	static Unit[] heroSlots = new Unit[2];

	static int[] entityX = new int[28];

	static int[] entityY = new int[28];

	static int[] entityType = new int[28];
	static int entityCount;

	static Unit[] deadUnits = new Unit[28];

	static int gameTime;

	static long lastFrameTime;

	private static int spawnAccumulator;

	static boolean gameOver;

	private static int nextWaveTime;

	private static int bonusA;

	private static int bonusB;

	static int endingState = -1;

	static int[] scores = new int[2];

	static int dropDelay;

	static EntityPool lastRecord;

	private static int monsterMagicBonus = GameCanvas.getIntProperty("mmdmg", 117);

	private static int[] classDamageScale = new int[] { 100, 117, 108, 92, 100, 100 };

	private static int cannonPower = GameCanvas.getIntProperty("caepow", 75);

	private static int itemPowerPercent = GameCanvas.getIntProperty("itempow", 100);

	private static int critBonus = GameCanvas.getIntProperty("magehit", 0);

	private static int heroDamageScale = GameCanvas.getIntProperty("herodmg", 144);

	private static byte[] fineTiles;

	private static int fineWidth;

	private static int fineHeight;

	/**
	 * Each row holds x, y, team, lane and position within the lane, and setupPhase filters on the
	 * last three.
	 */
	private static int[][] placementSlots = new int[][] { { 208, 770, 0, 0, 0 }, { 219, 524, 0, 0, 1 }, { 213, 372, 0, 0, 2 }, { 397, 823, 0, 1, 0 }, { 539, 734, 0, 1, 1 }, { 663, 644, 0, 1, 2 }, { 484, 952, 0, 2, 0 }, { 840, 940, 0, 2, 1 }, { 1141, 946, 0, 2, 2 }, { 1092, 171, 1, 0, 0 }, { 728, 178, 1, 0, 1 }, { 480, 178, 1, 0, 2 }, { 1172, 299, 1, 1, 0 }, { 1041, 393, 1, 1, 1 }, { 923, 460, 1, 1, 2 }, { 1368, 372, 1, 2, 0 }, { 1363, 575, 1, 2, 1 }, { 1364, 748, 1, 2, 2 } };

	/**
	 * Flat x,y pair lists, one per lane, with lanes indexed 0 to 2.
	 */
	private static int[][] pathPoints = new int[][] { { 248, 856, 248, 824, 216, 792, 216, 328, 248, 296, 312, 280, 424, 184, 552, 184, 568, 168, 600, 168, 616, 184, 1208, 168, 1240, 200 }, { 312, 872, 360, 824, 392, 824, 440, 760, 504, 760, 536, 728, 600, 712, 664, 648, 696, 648, 824, 520, 856, 520, 920, 456, 952, 456, 984, 424, 1016, 424, 1240, 248 }, { 328, 920, 376, 920, 408, 952, 488, 952, 504, 936, 584, 936, 600, 952, 824, 952, 840, 936, 1080, 952, 1096, 936, 1144, 936, 1144, 952, 1160, 952, 1192, 936, 1336, 808, 1336, 776, 1368, 744, 1368, 328, 1320, 264 } };

	private static int[][] towerSpots = new int[][] { { 385, 559, 1 }, { 768, 303, 2 }, { 802, 817, 2 }, { 1176, 552, 1 }, { 469, 408, 4 }, { 1105, 707, 3 }, { 616, 264, 0 }, { 921, 276, 0 }, { 388, 284, 0 }, { 594, 347, 0 }, { 824, 376, 0 }, { 354, 446, 0 }, { 1160, 456, 0 }, { 674, 479, 0 }, { 1240, 472, 0 }, { 560, 531, 0 }, { 1043, 541, 0 }, { 416, 655, 0 }, { 740, 729, 0 }, { 1240, 728, 0 }, { 1182, 830, 0 }, { 632, 856, 0 }, { 968, 840, 0 } };

	private static int[] typeRemap = new int[] { 2, 3, 3, 2, 0, 1, 4, 5, 6, 7, 9, 10, 4, 5, 6, 7, 7, 4, 9, 10, 6, 5, 4 };

	static byte[][] spriteData = new byte[6][];

	static int[] bfsQueue;

	static int targetX;

	static int targetY;

	static int targetLevel;

	static boolean isBossWave;

	static byte[] tileFlags;

	static short[] tileValues;

	static Image[] icons = new Image[50];

	static int[] iconKeys;

	static Image[] imageCache;

	private static int[] imageCacheUse;

	private static int spawnTick;

	private static int imageCacheClock;

	private static boolean[] slotLocked = new boolean[2];

	private static int cachedTick = -1;

	private static int damageScale = GameCanvas.getIntProperty("abyrew", 100);

	private static boolean infantryUpgraded = GameCanvas.getIntProperty("caeemp", 0) != 0;

	static int reviveCooldown = GameCanvas.getIntProperty("empms", 0);

	private static int[] hpScaleByTier = new int[] { 100, 140, 170, 200 };

	private static int[] armorScaleByTier = new int[] { 100, 150, 190, 240 };

	static int hoverTarget = -1;

	static int enemyCount;

	static int effectCount;

	static long randomSeed;

	static int[] unitRanges = new int[2];

	static int[] unitSpeeds = new int[2];

	static int[] maxScores = new int[2];

	static int[] minScores = new int[2];

	private static int[] scoutedBits = new int[2];

	private static int caesarSide = -1;

	private static int caesarLevel;

	private static String[] laneNames = new String[] { "đường trên", "đường giữa", "đường dưới" };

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

	static int[] lanePositions = new int[64];

	private static int[] projectileSpeed = new int[64];

	private static int[] projectileHitCount = new int[64];

	static int[] projectileOwners = new int[64];

	private static boolean[] projectileContinues = new boolean[64];

	static boolean[] projectileFriendlyFire = new boolean[64];

	private static boolean[] critFlags = new boolean[64];

	private static int[] pendingDamage = new int[64];

	static int[][] projectileStats = new int[64][];

	static Unit[] projectileOwner = new Unit[64];

	static Unit[] projectileTarget = new Unit[64];

	private static Unit[][] projectileHitList = new Unit[64][12];

	static int[] killCounts = new int[20];

	static int[] towerY = new int[20];

	static int[] towerRange = new int[20];

	static int[] assistCounts = new int[20];

	private static int[] slotCounts = new int[20];

	static int[] towerStun = new int[20];

	static int[] towerDelay = new int[20];

	static int[] towerSprite = new int[20];

	private static int[] lastAttackTimes = new int[20];

	static int[] towerColor = new int[20];

	private static int[] towerMaxTimer = new int[20];

	static int[] towerBurstInterval = new int[20];

	static int[] towerDamage = new int[20];

	private static int[] towerBurstTimer = new int[20];

	static int[] towerSplashDamage = new int[20];

	static int[] towerBuff = new int[20];

	static int[] towerTemp = new int[20];

	static boolean[] towerGivesGold = new boolean[20];

	static boolean[] towerPierce = new boolean[20];

	static boolean[] towerPulls = new boolean[20];

	static boolean[] towerStuns = new boolean[20];

	static boolean[] towerIsTrap = new boolean[20];

	static int[][] towerFrames = new int[20][];

	static Unit[] towerOwners = new Unit[20];

	static int[] effectKinds = new int[40];

	static int[] effectX = new int[40];

	static int[] effectY = new int[40];

	static int[] effectParamA = new int[40];

	static int[] effectParamB = new int[40];

	static int[] effectParamC = new int[40];

	static int[] effectParamD = new int[40];

	static int[] effectTimers = new int[40];

	static int[] effectDurations = new int[40];

	static int[] messageKinds = new int[14];
	static int[] messageRemaining = new int[14];
	static int[] messageTimers = new int[14];

	static int[] messageValues = new int[14];
	static String[] labels = new String[14];
	private static int messageHead;

	static String lastMessage;

	static int lastMessageArg;

	static long lastMessageTime;

	private static int lastHeroWarnTick;

	private static int lastBossWarnTick;

	static String playerName;

	private static int bannerTimer;

	static String[] recentNames = new String[3];
	static int[] recentValues = new int[3];
	static int[] recentExpires = new int[3];

	static int gameState;

	static int nextUnitId;

	static int resultCode;

	static boolean matchOver;

	static int cameraTileX;

	static int cameraTileY;

	static Random random = new Random();

	static EntityPool menuTarget;

	static boolean inputLeft;
	static boolean inputRight;
	static boolean inputUp;
	static boolean inputFire;

	private static Object eventLock = new Object();

	private static int[] queuedEventTypes = new int[64];
	private static int[] queuedEventA = new int[64];
	private static int[] queuedEventB = new int[64];
	private static int queuedEventCount;
	private static int[] drainedEventTypes = new int[64];
	private static int[] drainedEventA = new int[64];
	private static int[] drainedEventB = new int[64];

	/** Places a training dummy in front of the local player, or removes the existing one. */
	static void toggleSpotter() {
		if (focusUnit != null && focusUnit.alive) {
			focusUnit.alive = false;
			focusUnit = null;
			addRecentName("Đã cất bù nhìn", 0xa0a0a0);
			return;
		}
		Unit f;
		// The dummy is spawned on the opposing team, 50 units ahead of the player toward the enemy
		// side. Nothing happens if no entity can be allocated.
		if ((f = allocEntity(1, 1 - localPlayer.team, (localPlayer.pixelX >> 4) + (localPlayer.team == 0 ? 50 : -50), localPlayer.pixelY >> 4)) == null)
			return;
		f.unitKind = 6;
		f.lane = 1;
		f.maxHp = 1000000;
		f.baseMaxHp = 1000000;
		f.attackPower = 0;
		f.attackSpeed = 0;
		f.attackRange = 999999;
		f.moveSpeed = 0;
		f.range = 8;
		// elapsedTicks indexes levelBonus, so it must stay in 0..2. The same value is reported as
		// the dummy's armor.
		f.radiusX = f.radiusY = levelBonus[elapsedTicks];
		focusUnit = f;
		// The damage counters are cleared so measurement starts with the new dummy.
		resetDamageTracking();
		addRecentName(new StringBuffer()
				.append("Bù nhìn đã đặt: đánh để đo sát thương (giáp ")
				.append(levelBonus[elapsedTicks])
				.append(")").toString(), 0x80ff80);
	}

	/**
	 * A firstHitTime of -1 means no hit has been recorded since the reset.
	 */
	static void resetDamageTracking() {
		lastDamage = 0;
		cachedCount = 0;
		totalDamage = 0;
		firstHitTime = -1;
	}

	/**
	 * Phases are meant to run in order. Phase 1 sets frameDataCount, phases 2 and 3 depend on it,
	 * and phase 4 reads the lane distance maps of phase 3 only indirectly through units.
	 */
	static void setupPhase(int phase) {
		switch (phase) {
		case 0:
			ChampionConfig.load();
			generateMap();
			return;

		case 1:
			unitCount = 0;
			for (int i = 0; i < 150; i++)
				units[i] = new Unit();
			for (int i = 0; i < 150; i++) {
				Unit u;
				(u = units[i]).reset();
				u.alive = false;
				u.group = -1;
				u.maxHp = 0;
				u.baseMaxHp = 0;
				u.spawnDelay = 0;
				u.rallyIndex = -1;
			}
			if (compactMode) {
				for (int g = 0; g < 2; g++)
					for (int l = 0; l < 3; l++) {
						Unit prev = null;
						// Units are placed from position 2 down to 0, and each one links to the
						// previously placed unit of the same team and lane. The position 0 unit
						// ends up at the head of the chain, pointing toward 1 and then 2.
						for (int p = 2; p >= 0; p--)
							for (int i = 0; i < 18; i++) {
								int[] sp;
								if ((sp = placementSlots[i])[2] != g || sp[3] != l || sp[4] != p)
									continue;
								Unit m;
								setupEntity(m = allocEntity(2, g, sp[0], sp[1]), p);
								m.lane = l;
								m.linkPrev = prev;
								prev = m;
							}
					}
			}
			int[] minionOffsets = compactMode ? new int[0] : (mode == 0 ? new int[] { 170, 360 } : new int[] { 280 });
			for (int l = 0; l < 3 && minionOffsets.length > 0; l++) {
				Unit blue = null;
				Unit red = null;
				// Iterating from the last offset down means each minion's linkPrev is the one
				// placed farther along its own side.
				for (int j = minionOffsets.length - 1; j >= 0; j--) {
					int[] bp = pointAlongPath(l, minionOffsets[j]);
					// Red is mirrored along the same lane, so an offset of 170 puts blue at 170
					// and red at 830.
					int[] rp = pointAlongPath(l, 1000 - minionOffsets[j]);
					Unit blueMinion;
					setupEntity(blueMinion = allocEntity(2, 0, bp[0], bp[1]), j);
					Unit redMinion;
					setupEntity(redMinion = allocEntity(2, 1, rp[0], rp[1]), j);
					redMinion.lane = l;
					blueMinion.lane = l;
					blueMinion.linkPrev = blue;
					redMinion.linkPrev = red;
					blue = blueMinion;
					red = redMinion;
				}
			}
			for (int g = 0; g < 2; g++) {
				Unit r = allocEntity(3, g, ringOffsetX[g], ringOffsetY[g]);
				Unit fr = r;
				fr.baseMaxHp = fr.maxHp = mode == 0 ? 13500 : 9750;
				fr.attackPower = 650;
				fr.attackSpeed = 115;
				fr.attackRange = 1000;
				fr.radiusX = 60;
				fr.radiusY = 60;
				fr.range = compactMode ? 26 : 14;
				if (compactMode)
					fr.attackSpeed = 130;
				if (MatchDraft.gameMode == 6)
					fr.baseMaxHp = fr.maxHp = fr.baseMaxHp * 6 / 10;
				heroSlots[g] = fr;
			}
			for (int i = 0; i < entityCount; i++) {
				spawnRingEntity(i);
				int ent;
				int sp2;
				// A ring entity with a positive value in column 11 of its stats starts dead and
				// waits that many ticks before appearing.
				if ((sp2 = ChampionConfig.monsterStats[ChampionConfig
						.tierOffset(ent = entityType[i], 1)][11]) > 0
						// in bot mode the ring entities of type 3 and 4 keep their state
						&& !(botMode && ent >= 3 && ent <= 4)) {
					Unit lu;
					(lu = deadUnits[i]).alive = false;
					lu.spawnDelay = sp2;
				}
			}
			// There are two fixed maps plus one per ring entity. Phases 2 and 3 fill them.
			frameData = new byte[frameDataCount = 2 + entityCount][];
			return;

		case 2:
			computeDistanceMaps(0, 2);
			return;

		case 3:
			// This relies on frameDataCount set in phase 1. Phase 2 already computed maps 0 and 1,
			// so this phase continues from 2.
			computeDistanceMaps(2, frameDataCount);
			// Breadth-first tile distance from each lane end point, capped at 254.
			for (int g = 0; g < 2; g++)
				for (int l = 0; l < 3; l++) {
					// Team 0 measures from the point at 220 along the lane and team 1 from 780.
					// Pixel coordinates are shifted down by 4 to get tile coordinates.
					int[] ep = pointAlongPath(l, g == 0 ? 220 : 780);
					int startX = ep[0] >> 4;
					int startY = ep[1] >> 4;
					// Each cell is enqueued at most once, so one slot per map cell is enough. The
					// queue is only reallocated when the map has grown.
					if (bfsQueue == null || bfsQueue.length < mapWidth * mapHeight)
						bfsQueue = new int[mapWidth * mapHeight];
					byte[] dist = new byte[mapWidth * mapHeight];
					for (int k = 0; k < dist.length; k++)
						dist[k] = -1;
					if (startX >= 0 && startY >= 0 && startX < mapWidth && startY < mapHeight) {
						int head = 0;
						int tail = 0;
						dist[startY * mapWidth + startX] = 0;
						bfsQueue[tail++] = startY * mapWidth + startX;
						while (head < tail) {
							int cell = bfsQueue[head++];
							int cx = cell % mapWidth;
							int cy = cell / mapWidth;
							int d;
							// Distances are stored in bytes, and 255 (a -1 byte) marks an
							// unvisited cell. Expansion therefore stops at 254, so a reached cell
							// can never be mistaken for an unreached one.
							if ((d = dist[cell] & 0xff) < 254) {
								for (int dir = 0; dir < 4; dir++) {
									int nx = cx + (dir == 0 ? 1 : dir == 1 ? -1 : 0);
									int ny = cy + (dir == 2 ? 1 : dir == 3 ? -1 : 0);
									if (nx >= 0 && ny >= 0 && nx < mapWidth && ny < mapHeight && !isSolidTile(nx, ny)) {
										int next = ny * mapWidth + nx;
										if ((dist[next] & 0xff) == 255) {
											dist[next] = (byte) (d + 1);
											bfsQueue[tail++] = next;
										}
									}
								}
							}
						}
					}
					// Team 0 maps go to indexes 0..2 and team 1 to 3..5, one per lane, which fills
					// all six slots of spriteData.
					spriteData[g * 3 + l] = dist;
				}
			return;

		case 4:
			heroCount = MatchDraft.slotCount;
			teamSize = MatchDraft.teamSize;
			int[] assignedLanes = assignLanes();
			for (int i = 0; i < heroCount; i++) {
				Unit h;
				(h = allocEntity(0, MatchDraft.slotTeam[i], baseX[MatchDraft.slotTeam[i]], baseY[MatchDraft.slotTeam[i]]))
					.classIndex = MatchDraft.slotChampion[i] >= 0 ? MatchDraft.slotChampion[i] : 0;
				h.heroIndex = i;
				h.playerName = MatchDraft.playerNames[i];
				h.isHuman = MatchDraft.slotHuman[i];
				h.spellId = MatchDraft.slotSpell[i];
				h.slotLevel = MatchDraft.slotLevel[i];
				h.skinValue = HeroSkins.getSlotValue(h.classIndex, h.slotLevel);
				h.level = 1;
				h.exp = 0;
				h.cooldowns[2] = h.cooldowns[1] = h.cooldowns[0] = 0;
				h.hp = botMode ? 6000 : (MatchDraft.gameMode == 5 ? 4000 : 300);
				h.stunTimer = h.burnTimer = h.slowTimer = h.poisonTimer = h.silenceTimer = h.freezeTimer = 0;
				h.comboCount = 0;
				h.lastHitTimes = new int[20];
				for (int k = 0; k < 20; k++)
					h.lastHitTimes[k] = -99999;
				for (int k = 0; k < 4; k++)
					h.skillLevels[k] = 0;
				h.skillCount = 0;
				h.range = 7;
				h.startRank = h.isHuman ? (int) GameProgress.stageRanks[h.classIndex]
					: Math.min(10, (MatchDraft.slotTier[i] << 1) + randomBelow(3));
				h.teamIndex = MatchDraft.teamLanes[MatchDraft.slotTeam[i] == 0 ? 0 : 1];
				h.tier = h.teamIndex == 3 && !h.isHuman ? 3 : MatchDraft.slotTier[i];
				h.role = assignedLanes[i];
				h.isSpecial = assignedLanes[i] == 3;
				h.moveTicks = 0;
				h.spawnJitter = randomBelow(400);
				// The shift binds looser than the subtraction, so the offset is (r-10)<<4. That is
				// -10..10 in the unit seen after >>4.
				h.pixelX += randomBelow(21) - 10 << 4;
				h.pixelY += randomBelow(21) - 10 << 4;
				recalcStats(h, true);
				h.armor = h.baseArmor;
				heroes[i] = h;
				unlockSkills(h, false);
				// game mode 5 starts every hero at level 8
				if (MatchDraft.gameMode == 5) {
					while (h.level < 8)
						levelUp(h);
					// Leveling up may change current values, so health and armor are reset to
					// their base values after reaching level 8.
					h.maxHp = h.baseMaxHp;
					h.armor = h.baseArmor;
				}
				if (h.isHuman)
					localPlayer = h;
			}
			// With endFlag set, no hero is human-controlled and the camera follows heroes[0].
			if (endFlag) {
				for (int i = 0; i < heroCount; i++)
					heroes[i].isHuman = false;
				localPlayer = heroes[0];
				SpectatorMenu.resetCamera();
			}
			isBossWave = !botMode && !endFlag && localPlayer != null
				&& GameProgress.hasOption(4);
			hoverTarget = -1;
			lastMessage = null;
			lastBossWarnTick = lastHeroWarnTick = -99999;
			SoundManager.playSound(30);
			targetX = -1;
			if (localPlayer != null) {
				// saved lane when suggestions are on, otherwise derived from the hero's role
				targetLevel = MatchDraft.canSuggest && MatchDraft.slotLane[localPlayer.heroIndex] >= 0
					? MatchDraft.slotLane[localPlayer.heroIndex] : localPlayer.role == 3 ? 1 : localPlayer.role << 1;
			}
			// An optional "/dbg.txt" resource holding "x y" moves the local player there,
			// converted to the <<4 fixed-point scale. Any read or parse error is ignored.
			try {
				InputStream s;
				if ((s = new Unit().getClass().getResourceAsStream("/dbg.txt")) != null
						&& localPlayer != null) {
					StringBuffer sb = new StringBuffer();
					int ch;
					while ((ch = s.read()) >= 0)
						sb.append((char) ch);
					s.close();
					String str;
					int sp = (str = sb.toString().trim()).indexOf(' ');
					localPlayer.pixelX = Integer.parseInt(str.substring(0, sp).trim()) << 4;
					localPlayer.pixelY = Integer.parseInt(str.substring(sp + 1).trim()) << 4;
				}
			} catch (Throwable ex) {
			}
			return;

		case 5:
			loadMapImage();
			loadTiles();
			resetBattle();
			break;

		default:
			break;
		}
	}

	/**
	 * Anything outside the map reads as tile 3, which isSolidTile treats as solid, so map edges
	 * always block.
	 */
	static int getTile(int x, int y) {
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight)
			return 3;
		return mapData[y * mapWidth + x];
	}

	private static boolean isSolidTile(int cx, int cy) {
		int tile;
		return (tile = getTile(cx, cy)) == 3 || tile == 4;
	}

	/**
	 * In compact mode a fine grid of 8-pixel cells is used, packed one bit per cell with the first
	 * cell in the top bit. For example, x=20, y=10 gives cell (2,1), bit index fineWidth+2, byte
	 * index (fineWidth+2)>>3, mask 128>>((fineWidth+2)&7). Cells outside the fine grid count as
	 * blocked. Otherwise the check falls back to 16-pixel tiles.
	 */
	private static boolean isPixelBlocked(int x, int y) {
		if (compactMode && fineTiles != null) {
			int cx;
			int cy;
			if ((cx = x >> 3) < 0 || (cy = y >> 3) < 0 || cx >= fineWidth || cy >= fineHeight)
				return true;
			int bt = cy * fineWidth + cx;
			return (fineTiles[bt >> 3] & 128 >> (bt & 7)) != 0;
		}
		return isSolidTile(x >> 4, y >> 4);
	}

	/**
	 * Writes outside the map are ignored rather than failing.
	 */
	private static void setTile(int x, int y, int t) {
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight)
			return;
		mapData[y * mapWidth + x] = (byte) t;
	}
}
