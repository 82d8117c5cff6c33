/*
 * Runs a two-side lane battle from setup to result. Ordered setup phases build or load a tile map,
 * then place towers, bases, camps and heroes. tickFrame then advances everything in fixed 50 ms
 * steps through stepSimulation. All state sits in static fields and parallel arrays shared with
 * the renderer, the AI and the skill code, with fixed pools for units (150), projectiles (64),
 * zones (20), effects (40) and floating texts (14); each pool is reused by taking a free slot.
 * Input is queued under a lock, drained once per frame and passed to Replay. Every source of harm
 * ends in applyDamage, which calls killUnit for rewards, respawns, objectives and the winning
 * side.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CameraManager {

	/**
	 * Spawn level of the two epic camps: index 0 for camp kind 3 and index 1 for kind 4.
	 * spawnCampMonster reads it when a camp appears. Each kill of that kind raises it by one, up
	 * to 3. generateMap and resetBattle put both back to 1.
	 */
	private static int[] dragonBaronLevels = new int[] { 1, 1 };

	/**
	 * Per side, the gameTime at which the side's dragon upgrade of new creeps lapses. This only
	 * matters when empowerMs is positive. Each dragon kill sets it to gameTime + empowerMs for the
	 * killing side.
	 */
	static int[] empowerEndTime = new int[2];

	/**
	 * Icon number per camp slot, filled by addEntity from the camp kind. On the loaded map it is
	 * replaced from spotIcons. spawnCampMonster copies it into the spawned monster's iconIndex.
	 */
	private static int[] entityIcons = new int[28];

	/**
	 * Epic kills per side and kind, stored at team * 2 + (kind - 3), so side 1's kind-4 kills sit
	 * at index 3. finishMatch adds the local side's two entries into the record.
	 */
	private static int[] dragonBaronKills = new int[4];

	/**
	 * Map size in 16-pixel tiles. Generated maps are square, 64 or 46 tiles. The loaded map takes
	 * its size from the two header bytes of its resource.
	 */
	static int mapWidth;

	static int mapHeight;

	/**
	 * Row-major tile codes, one byte per tile, indexed y * mapWidth + x. Codes 3 and 4 are solid,
	 * 5 counts as cover in updateVisibility, and 2, 6 and up are reserved by the generator.
	 */
	static byte[] tileGrid;

	/**
	 * Chooses between the fixed layout (placementSlots, pathPoints, campSpots, fine collision
	 * bits) and the generated one in every later setup step, and changes tower and base sizes.
	 */
	static boolean loadedMap;

	/**
	 * Fountain points in pixels, per side. Heroes start and respawn here, recall lands here, and
	 * distance maps 0 and 1 spread from here. A hero within 56 pixels of one is healed or burned
	 * by it.
	 */
	static int[] baseX = new int[2];

	static int[] baseY = new int[2];

	/**
	 * Main base building positions in pixels, per side. setupPhase places the bases here, and
	 * updateTarget measures own lane towers from here to find the farthest one.
	 */
	private static int[] startX = new int[2];

	private static int[] startY = new int[2];

	/**
	 * Breadth-first tile distance fields. Entries 0 and 1 grow from each side's fountain, and
	 * entry 2 + i grows from camp slot i. The value 255 marks tiles that were not reached.
	 * finishMatch drops the arrays.
	 */
	static byte[][] distanceMaps;

	/**
	 * Number of entries in distanceMaps, 2 plus the camp count. Set in setup phase 1, and checked
	 * before any camp map is indexed.
	 */
	private static int distanceMapCount;

	/**
	 * Whole-map picture. On the generated map it has one pixel per tile in palette colours. On the
	 * loaded map it is the /m5s.png image.
	 */
	static Image mapImage;

	/**
	 * Copied from MatchDraft.matchMode in generateMap. Value 0 picks the larger generated map, two
	 * towers per lane, stronger bases and longer wave gaps. Value 2 spawns waves only in the
	 * middle lane.
	 */
	private static int matchMode;

	static int heroCount;

	static int teamSize;

	/**
	 * Practice mode: matchMode 2 outside game modes 8, 9 and 10. It skips timed AI plans and
	 * passive gold, refills the local gold, and lets bots refill their HP instead of dying.
	 */
	static boolean botMode;

	/**
	 * Practice-only switch. While false, no waves spawn, and nextWaveTime keeps moving ahead.
	 */
	static boolean botWavesOn = true;

	/**
	 * Practice-only switch. While true, a bot hero that drops to 0 HP is refilled instead of being
	 * killed.
	 */
	static boolean botAutoRevive = true;

	/**
	 * Set for game mode 10. Nobody is human-controlled, heroes[0] stands in as localPlayer for the
	 * camera, and keys go to SpectatorMenu.
	 */
	static boolean spectating;

	/**
	 * The practice training dummy, or null. applyDamage refills it after every hit and records the
	 * local player's hits into the totals below.
	 */
	static Unit dummyUnit;

	/**
	 * Index into dummyArmorLevels, cycled 0, 1, 2 by the practice menu.
	 */
	static int dummyArmorIndex;

	/**
	 * Measurement totals against the dummy. They count only hits whose source is localPlayer, and
	 * count damage after shields.
	 */
	static int totalDamage;

	static int dummyHitCount;

	static int lastDamage;

	/**
	 * -1 until the first recorded hit on the dummy. After that it holds the gameTime of that hit,
	 * so a rate can be taken over the elapsed time.
	 */
	static int firstHitTime = -1;

	static int lastHitTick;

	/**
	 * Armor values for the training dummy, indexed by dummyArmorIndex.
	 */
	static final int[] dummyArmorLevels = new int[] { 0, 100, 200 };

	/**
	 * The whole unit pool: heroes, creeps, towers, bases and monsters. Setup phase 1 fills all 150
	 * slots with fresh objects. unitCount is one past the highest slot ever handed out and never
	 * shrinks, so loops stop there rather than at 150.
	 */
	static Unit[] units = new Unit[150];
	static int unitCount;

	/**
	 * Heroes by draft slot, indexes 0 to heroCount - 1. The same objects also sit in units, and
	 * their slotIndex matches this index and the lastHitTimes index.
	 */
	static Unit[] heroes = new Unit[20];

	/**
	 * The hero the match is played as. It is the last human slot, or heroes[0] while spectating.
	 * Messages, sounds, the camera and the result record all refer to it.
	 */
	static Unit localPlayer;

	/**
	 * Each side's base building. updateHero uses it as the damage source when a hero stands inside
	 * the enemy fountain.
	 */
	static Unit[] mainBases = new Unit[2];

	/**
	 * Camp slots: the pixel position and kind of up to 28 camps, with entityCount of them in use.
	 * Kinds 3 and 4 are the two epic camps.
	 */
	static int[] entityX = new int[28];

	static int[] entityY = new int[28];

	static int[] entityType = new int[28];
	static int entityCount;

	/**
	 * The latest monster spawned for each camp slot. spawnCampMonster overwrites the entry on
	 * every respawn.
	 */
	static Unit[] campUnits = new Unit[28];

	/**
	 * Simulation clock in ms. It rises by exactly 50 per step, so tests such as gameTime % 1000 ==
	 * 0 pass on one step in twenty and % 500 on one in ten.
	 */
	static int gameTime;

	/**
	 * Value of GameCanvas.frameTime at the previous frame. 0 makes tickFrame start the clock on
	 * the next frame with a zero-length step.
	 */
	static long lastFrameTime;

	/**
	 * Real time not yet turned into 50 ms steps, already multiplied by the spectator speed.
	 */
	private static int stepAccumulator;

	/**
	 * While true, tickFrame runs no steps. It is set by event 6, and cleared by Continue or by
	 * picking the equipment or scoreboard rows.
	 */
	static boolean paused;

	/**
	 * gameTime at which the next minion wave spawns. It starts at 8 or 10 seconds and is then
	 * moved ahead 25 or 30 seconds per wave.
	 */
	private static int nextWaveTime;

	/**
	 * Waves spawned so far. Every third is a boss wave, and 0 keeps the local countdown messages
	 * running.
	 */
	private static int wavesSpawned;

	/**
	 * Next gameTime for the game-mode-4 gold grant to every hero.
	 */
	private static int nextGoldGrantTime;

	/**
	 * -1 while the match runs, otherwise the side that destroyed the other base. Once set, steps
	 * only age effects and input is mostly ignored.
	 */
	static int winningTeam = -1;

	/**
	 * Hero kills per side. The first kill of the match is found by both being 0.
	 */
	static int[] scores = new int[2];

	/**
	 * Real ms since the win, summed per frame. After 3000 ms on screen 25 the match is finished.
	 */
	static int winDelay;

	/**
	 * Result of the last finished match, built in finishMatch.
	 */
	static EntityPool lastRecord;

	/**
	 * Replaces classDamageScale for heroes of role 1 in applyDamage. It defaults to 117 and can be
	 * changed through the mmdmg property.
	 */
	private static int marksmanDamageScale = GameCanvas.getIntProperty("mmdmg", 117);

	/**
	 * Outgoing hero damage percent by role (GameData.heroRoles). For example, role 2 deals 108%
	 * and role 3 deals 92%.
	 */
	private static int[] classDamageScale = new int[] { 100, 117, 108, 92, 100, 100 };

	private static int caesarPower = GameCanvas.getIntProperty("caepow", 75);

	/**
	 * Scales only the attack and ability power that come from items in recalcStats, not the base
	 * or level values.
	 */
	private static int itemPowerPercent = GameCanvas.getIntProperty("itempow", 100);

	/**
	 * Share, in percent, of item ability power that heroes flagged apCaster add to each basic
	 * attack. The default 0 turns it off.
	 */
	private static int mageHitPercent = GameCanvas.getIntProperty("magehit", 0);

	/**
	 * First multiplier on every hit whose source is a hero, before class, defense and buffs. At
	 * the default 144, a 100-damage hit becomes 144.
	 */
	private static int heroDamageScale = GameCanvas.getIntProperty("herodmg", 144);

	/**
	 * Size of the optional fine collision grid in 8-pixel cells, read from /m5c.bin.
	 */
	private static int fineWidth;

	private static int fineHeight;

	/**
	 * Tower slots of the loaded map, one per row: x, y in pixels, side, lane and stage. There are
	 * 18 rows, three stages for each of two sides and three lanes.
	 */
	private static int[][] placementSlots = new int[][] { { 208, 770, 0, 0, 0 }, { 219, 524, 0, 0, 1 }, { 213, 372, 0, 0, 2 }, { 397, 823, 0, 1, 0 }, { 539, 734, 0, 1, 1 }, { 663, 644, 0, 1, 2 }, { 484, 952, 0, 2, 0 }, { 840, 940, 0, 2, 1 }, { 1141, 946, 0, 2, 2 }, { 1092, 171, 1, 0, 0 }, { 728, 178, 1, 0, 1 }, { 480, 178, 1, 0, 2 }, { 1172, 299, 1, 1, 0 }, { 1041, 393, 1, 1, 1 }, { 923, 460, 1, 1, 2 }, { 1368, 372, 1, 2, 0 }, { 1363, 575, 1, 2, 1 }, { 1364, 748, 1, 2, 2 } };

	/**
	 * Lane polylines of the loaded map as x, y pixel pairs. Each runs from side 0's end to side
	 * 1's end, and loadMapResources densifies them into lanePaths.
	 */
	private static int[][] pathPoints = new int[][] { { 248, 856, 248, 824, 216, 792, 216, 328, 248, 296, 312, 280, 424, 184, 552, 184, 568, 168, 600, 168, 616, 184, 1208, 168, 1240, 200 }, { 312, 872, 360, 824, 392, 824, 440, 760, 504, 760, 536, 728, 600, 712, 664, 648, 696, 648, 824, 520, 856, 520, 920, 456, 952, 456, 984, 424, 1016, 424, 1240, 248 }, { 328, 920, 376, 920, 408, 952, 488, 952, 504, 936, 584, 936, 600, 952, 824, 952, 840, 936, 1080, 952, 1096, 936, 1144, 936, 1144, 952, 1160, 952, 1192, 936, 1336, 808, 1336, 776, 1368, 744, 1368, 328, 1320, 264 } };

	/**
	 * Camp spots of the loaded map: x, y in pixels and camp kind. The row index becomes the camp
	 * slot and distance map 2 + index.
	 */
	private static int[][] campSpots = new int[][] { { 385, 559, 1 }, { 768, 303, 2 }, { 802, 817, 2 }, { 1176, 552, 1 }, { 469, 408, 4 }, { 1105, 707, 3 }, { 616, 264, 0 }, { 921, 276, 0 }, { 388, 284, 0 }, { 594, 347, 0 }, { 824, 376, 0 }, { 354, 446, 0 }, { 1160, 456, 0 }, { 674, 479, 0 }, { 1240, 472, 0 }, { 560, 531, 0 }, { 1043, 541, 0 }, { 416, 655, 0 }, { 740, 729, 0 }, { 1240, 728, 0 }, { 1182, 830, 0 }, { 632, 856, 0 }, { 968, 840, 0 } };

	/**
	 * Icon per campSpots row. It overrides the icon that addEntity derives from the kind.
	 */
	private static int[] spotIcons = new int[] { 2, 3, 3, 2, 0, 1, 4, 5, 6, 7, 9, 10, 4, 5, 6, 7, 7, 4, 9, 10, 6, 5, 4 };

	/**
	 * Tile distances from each lane's rally point, at index side * 3 + lane, filled in setup phase
	 * 3.
	 */
	static byte[][] laneDistanceMaps = new byte[6][];

	/**
	 * Shared breadth-first queue of tile indexes. It is grown to the tile count when needed, so
	 * each tile can be queued once per search.
	 */
	static int[] bfsQueue;

	/**
	 * Pixel point the lane guide points at, set by updateTarget.
	 */
	static int targetX;

	static int targetY;

	static int targetLane;

	/**
	 * Whether the lane guide is shown. It is only on with a local player outside practice and
	 * spectating, and when display flag 4 is set.
	 */
	static boolean laneGuideOn;

	/**
	 * Per-tile sprite number for the generated map, chosen once in loadTiles. It is null on the
	 * loaded map, which draws cached blocks instead.
	 */
	static byte[] tileSprites;

	static short[] tileEdgeMasks;

	/**
	 * Hero images by class index, tinted per slot level. Reloaded for the drafted heroes in
	 * loadTiles.
	 */
	static Image[] icons = new Image[50];

	/**
	 * Colour per tile for the loaded map, read from /m5s.png or filled from a palette by tile
	 * code.
	 */
	static int[] pixelBuffer;

	/**
	 * Background blocks of 8x8 tiles for the loaded map, loaded on demand by getTileImage and
	 * evicted least-recently-used.
	 */
	static Image[] imageCache;

	/**
	 * The imageCacheClock value at each block's last use, used to pick which block to evict.
	 */
	private static int[] imageCacheUse;

	private static int loadedBlockCount;

	private static int imageCacheClock;

	/**
	 * Cached isBaseExposed results per side. cachedTick says which gameTime they belong to.
	 */
	private static boolean[] teamBaseExposed = new boolean[2];

	/**
	 * gameTime of the cached base exposure. -1 forces a recount, and is set after a tower dies and
	 * by resetBattle.
	 */
	private static int cachedTick = -1;

	// dragonRewardScale is a percentage, defaulting to 100. With empowerMs left at 0, the dragon
	// tier never drops.
	private static int dragonRewardScale = GameCanvas.getIntProperty("abyrew", 100);

	/**
	 * When the caeemp property is nonzero, a kind-4 kill also raises the killing side's creep
	 * tier, as a dragon kill does.
	 */
	private static boolean baronUpgradesCreeps = GameCanvas.getIntProperty("caeemp", 0) != 0;

	/**
	 * Length in ms of a dragon upgrade window. At the default 0, a side's tier never expires and
	 * only rises.
	 */
	static int empowerMs = GameCanvas.getIntProperty("empms", 0);

	/**
	 * HP and attack percent for creep tiers 0 to 3, applied by upgradeUnit. Tier 2, for example,
	 * gives 170%.
	 */
	private static int[] hpScaleByTier = new int[] { 100, 140, 170, 200 };

	/**
	 * Percent applied to a creep's baseDefense at each tier.
	 */
	private static int[] armorScaleByTier = new int[] { 100, 150, 190, 240 };

	static int hoverTarget = -1;

	static int enemyCount;

	static int effectCount;

	static long randomSeed;

	static int[] planCamps = new int[2];

	static int[] planLanes = new int[2];

	static int[] planEndTimes = new int[2];

	static int[] planHeroMasks = new int[2];

	/**
	 * One bit per lane for each side. Once a bit is set, every later wave in that lane for that
	 * side is five type-3 units.
	 */
	private static int[] superMinionLanes = new int[2];

	/**
	 * Side that last killed the kind-4 camp, or -1. That side's waves carry two extra strong
	 * units.
	 */
	private static int caesarSide = -1;

	/**
	 * Level of that kill. From 2, the extra units are stronger; from 3, they become type 5.
	 */
	private static int caesarLevel;

	/**
	 * Lane names for announcements, indexed by lane 0, 1, 2.
	 */
	private static String[] laneNames = new String[] { "đường trên", "đường giữa", "đường dưới" };

	/**
	 * Projectile pool: 64 slots of parallel arrays, with projectileActive marking a slot in use.
	 * Positions are in 1/16 pixels.
	 */
	static boolean[] projectileActive = new boolean[64];

	static int[] projectileX = new int[64];

	static int[] projectileY = new int[64];

	/**
	 * Velocity of a free-flying shot in 1/16 pixels per second. It is added as vel * 50 / 1000
	 * each step and left unset for homing shots.
	 */
	static int[] projectileVelX = new int[64];

	static int[] projectileVelY = new int[64];

	private static int[] projectileDamage = new int[64];

	/**
	 * Remaining travel of a free-flying shot in pixels. It starts at 2500 and drops by speed * 50
	 * / 1000 each step.
	 */
	static int[] projectileLifeTime = new int[64];

	/**
	 * Type 1 marks tower and basic-attack shots, which deal true damage to heroes on arrival.
	 * Types 2 and up count as spells, and type 3 flies through walls.
	 */
	static int[] projectileType = new int[64];

	/**
	 * Slow and stun carried by a skill shot, applied in applyProjectileHit to mobile victims.
	 */
	static int[] projectileSlowTime = new int[64];

	static int[] projectileSlowPercent = new int[64];

	static int[] projectileStunTime = new int[64];

	/**
	 * Nonzero makes a free-flying shot explode on its first hit or at the end of its flight,
	 * hitting everything within this many pixels.
	 */
	static int[] projectileSplashRadius = new int[64];

	private static int[] projectileSpeed = new int[64];

	private static int[] projectileHitCount = new int[64];

	/**
	 * Colour for the hit flash, chosen in spawnProjectile from the type and the owner's side.
	 */
	static int[] projectileColor = new int[64];

	/**
	 * When true, a free-flying shot goes on after a hit and collects victims in projectileHitList.
	 */
	static boolean[] projectileContinues = new boolean[64];

	static boolean[] projectileMagic = new boolean[64];

	/**
	 * Bonus part of a ranged basic attack, dealt on arrival after the main damage if the target
	 * still lives. attackUnit fills these two.
	 */
	private static boolean[] pendingMagic = new boolean[64];

	private static int[] pendingDamage = new int[64];

	/**
	 * Skill row of a skill shot, or null. Its columns 15, 16, 17, 36, 37 and 50 set the hit limit,
	 * per-hit falloff, push, armor break and extra hit radius.
	 */
	static int[][] projectileStats = new int[64][];

	/**
	 * Who fired the shot, and the unit a homing shot chases (null for free-flying shots).
	 */
	static Unit[] projectileOwner = new Unit[64];

	static Unit[] projectileTarget = new Unit[64];

	// One slot per unit (units holds 150), so a piercing shot records every victim it hits.
	private static Unit[][] projectileHitList = new Unit[64][150];

	/**
	 * Zone pool: 20 slots of parallel arrays. A slot is in use while zoneTimeLeft is above 0, and
	 * positions and radius are in pixels.
	 */
	static int[] zoneX = new int[20];

	static int[] zoneY = new int[20];

	/**
	 * Reach in pixels. isInZone adds each unit's radius to it.
	 */
	static int[] zoneRadius = new int[20];

	/**
	 * Per-zone counter, cleared by addZone and resetBattle.
	 */
	static int[] assistCounts = new int[20];

	static int[] zoneSlowPercent = new int[20];

	/**
	 * Countdown in ms to a delayed blast. While positive, the zone does nothing but count down.
	 */
	static int[] zoneDelay = new int[20];

	/**
	 * Power passed to SkillSystem.applyAreaSkill when a delayed zone or a mine goes off.
	 */
	static int[] zonePower = new int[20];

	static int[] zoneColor = new int[20];

	private static int[] zoneDuration = new int[20];

	/**
	 * Full length of the delay, kept beside the countdown, which is set by the skill code.
	 */
	static int[] zoneDelayTotal = new int[20];

	/**
	 * Set for healing zones: each pulse heals allied heroes, and the enemy damage pulse is
	 * skipped.
	 */
	static boolean[] zoneHeals = new boolean[20];

	static boolean[] zoneMagic = new boolean[20];

	/**
	 * Optional stat row per zone. When null, the owner's hero row in GameData.skillRows is used.
	 */
	static int[][] zoneStats = new int[20][];

	static Unit[] zoneOwners = new Unit[20];

	/**
	 * Effect pool: 40 slots of parallel arrays, with a slot free once fxTimeLeft is at or below 0.
	 */
	static int[] fxImageIndex = new int[40];

	static int[] fxX = new int[40];

	static int[] fxY = new int[40];

	static int[] fxSubType = new int[40];

	static int[] fxFlag = new int[40];

	static int[] fxParam = new int[40];

	static int[] fxFrame = new int[40];

	/**
	 * Remaining life of the effect in ms, lowered by 50 per step in tickEffects.
	 */
	static int[] fxTimeLeft = new int[40];

	static int[] fxDuration = new int[40];

	/**
	 * Floating text ring of 14 slots. Each text rises one pixel per step while messageTimer is
	 * positive.
	 */
	static int[] messageX = new int[14];
	static int[] messageY = new int[14];
	static int[] messageTimer = new int[14];

	static int[] messageColor = new int[14];
	static String[] messageText = new String[14];
	/**
	 * Next slot to write. It wraps at 14, so the oldest text is overwritten.
	 */
	private static int messageHead;

	/**
	 * Large banner text, the side it belongs to and the frame time it was set, filled by
	 * setLastMessage.
	 */
	static String lastMessage;

	static int lastMessageKind;

	static long lastMessageTime;

	// Ultimate pop-up (SkillSystem.useSkill): caster class, team and skin level, and when it was cast.
	static int hintClass = -1, hintSide, hintSkin;
	static long hintTime;

	// In-match overlay: 0 none, 1 pause menu, 2 equipment, 3 scoreboard; its row and item cursors;
	// the round "5" button lit. Set by the match input.
	static int overlayMode, selectedMenuIndex, shopCursor;
	static boolean attackHeld;

	/**
	 * gameTime of the last warning about an own tower or an epic camp under attack. Starting at
	 * -99999 lets the first warning show at once.
	 */
	private static int lastTowerWarnTick;

	private static int lastBossWarnTick;

	static String playerName;

	/**
	 * Set to 3000 by addNewsLine and lowered 50 per step, so it runs for 3 s after the latest news
	 * line.
	 */
	private static int stateCounter;

	/**
	 * The three news lines, newest first, with their colours and the gameTime at which each
	 * expires.
	 */
	static String[] newsTexts = new String[3];
	static int[] newsColors = new int[3];
	static int[] newsDeadlines = new int[3];

	static int nextUnitId;

	static boolean matchOver;

	/**
	 * Camera centre in pixels. It follows the local hero, or is panned by the arrows while dead or
	 * in the free spectator camera.
	 */
	static int cameraCenterX;

	static int cameraCenterY;

	/**
	 * Source behind nextRandom, used for every random choice in the match.
	 */
	static Random random = new Random();

	static EntityPool menuTarget;

	/**
	 * Held directions from keys, set by handleCommand. The simulation reads them for movement,
	 * blinking and camera panning.
	 */
	static boolean inputLeft;
	static boolean inputRight;
	static boolean inputUp;
	static boolean inputDown;

	// Equipment screen: the category row, the focus (0 categories, 1 item grid, 2 equipped
	// slots), the equipped-slot cursor and the first item row shown.
	static int category, shopFocus = 1, equippedCursor, itemScrollRow;
	// Row 0 lists every item (its index is the item id); rows 1..6 are the item categories.
	static String[] categoryLabels = { "Tất cả", GameData.equipmentCategories[0], GameData.equipmentCategories[1],
			GameData.equipmentCategories[2], GameData.equipmentCategories[3], GameData.equipmentCategories[4],
			GameData.equipmentCategories[5] };
	// Touch joystick: held, and its direction scaled to length 100.
	static boolean dragging;
	static int dragDirX, dragDirY;
	// Touch controls where GameRenderer.drawRadialMenu last drew them: the joystick, the attack
	// button and (slotX, slotY) the four skill buttons.
	static int joystickRadius, joystickX, joystickY, attackButtonRadius, attackButtonX, attackButtonY, slotRadius;
	static int[] slotX = new int[4], slotY = new int[4];

	/**
	 * Guards the queued event arrays shared by the producers (addEvent, resetInput) and
	 * drainEvents.
	 */
	private static Object eventLock = new Object();

	/**
	 * Events waiting for the next frame, at most 64. Any more are dropped.
	 */
	private static int[] queuedEventTypes = new int[64];
	private static int[] queuedEventA = new int[64];
	private static int[] queuedEventB = new int[64];
	private static int queuedEventCount;
	/**
	 * The events drained this frame, copied out so the queue can take new ones while these are
	 * played.
	 */
	private static int[] activeEventTypes = new int[64];
	private static int[] activeEventA = new int[64];
	private static int[] activeEventB = new int[64];

	/** Places a training dummy in front of the local player, or removes the existing one. */
	static void toggleDummy() {
		// A live dummy is removed instead of adding a second one. Its slot goes back to the pool
		// because alive is false.
		if (dummyUnit != null && dummyUnit.alive) {
			dummyUnit.alive = false;
			dummyUnit = null;
			addNewsLine("Đã cất bù nhìn", 0xa0a0a0);
			return;
		}
		Unit f;
		// Spawns a type-1 unit on the enemy side, so the local hero can attack it, 50 pixels ahead
		// in the direction of the enemy base: +x for side 0, -x for side 1. allocEntity takes
		// pixels, hence >> 4. With the pool full, nothing happens.
		if ((f = allocEntity(1, 1 - localPlayer.team, (localPlayer.pixelX >> 4) + (localPlayer.team == 0 ? 50 : -50), localPlayer.pixelY >> 4)) == null)
			return;
		f.subType = 6;
		f.lane = 1;
		f.hp = 1000000;
		f.maxHp = 1000000;
		f.attackPower = 0;
		f.attackRange = 0;
		// Zero attack and range with a huge interval keep the dummy passive. stepSimulation also
		// skips updateLaneCreep for it, so it never walks.
		f.attackInterval = 999999;
		f.moveSpeed = 0;
		f.radius = 8;
		// dummyArmorIndex indexes dummyArmorLevels, so it must stay in 0..2. The same value is reported as
		// the dummy's armor.
		f.armor = f.magicResist = dummyArmorLevels[dummyArmorIndex];
		dummyUnit = f;
		resetDamageTracking();
		addNewsLine(new StringBuffer()
				.append("Bù nhìn đã đặt: đánh để đo sát thương (giáp ")
				.append(dummyArmorLevels[dummyArmorIndex])
				.append(")").toString(), 0x80ff80);
	}

	static void resetDamageTracking() {
		// firstHitTime -1 tells applyDamage that the next local hit starts a new measurement.
		// lastHitTick is left as it was.
		lastDamage = 0;
		dummyHitCount = 0;
		totalDamage = 0;
		firstHitTime = -1;
	}

	/**
	 * Phases are meant to run in order. Phase 1 sets distanceMapCount, phases 2 and 3 depend on it,
	 * and phase 4 reads the lane distance maps of phase 3 only indirectly through units.
	 */
	static void setupPhase(int phase) {
		switch (phase) {
		case 0:
			// Phase 0 loads the config and builds or loads the map. generateMap also sets
			// matchMode, botMode and spectating, which every later phase reads.
			ChampionConfig.load();
			generateMap();
			return;

		case 1:
			// Fresh Unit objects for all 150 slots mean no state from a previous match survives.
			// unitCount starts over at 0.
			unitCount = 0;
			for (int i = 0; i < 150; i++)
				units[i] = new Unit();
			for (int i = 0; i < 150; i++) {
				Unit u;
				(u = units[i]).reset();
				// Every slot is marked dead, laneless and empty before anything is placed, so
				// allocEntity can hand out slots from the start.
				u.alive = false;
				u.lane = -1;
				u.hp = 0;
				u.maxHp = 0;
				u.spawnDelay = 0;
				u.waypointIndex = -1;
			}
			// Loaded map: for each side and lane, towers are placed from stage 2 down to 0 and
			// each takes the previous one as its guard. Stage 2 has no guard, stage 1 is guarded
			// by stage 2, and stage 0 by stage 1. canAttack refuses a tower whose guard still
			// lives.
			if (loadedMap) {
				for (int g = 0; g < 2; g++)
					for (int l = 0; l < 3; l++) {
						Unit prev = null;
						for (int p = 2; p >= 0; p--)
							for (int i = 0; i < 18; i++) {
								int[] sp;
								if ((sp = placementSlots[i])[2] != g || sp[3] != l || sp[4] != p)
									continue;
								Unit m;
								setupLaneTower(m = allocEntity(2, g, sp[0], sp[1]), p);
								m.lane = l;
								m.guard = prev;
								prev = m;
							}
					}
			}
			// Generated map: towers sit at permille offsets along each lane's path, two per side
			// in matchMode 0 (170 and 360) and one otherwise (280). Side 1 mirrors them from the
			// far end, so 170 becomes 830.
			int[] towerOffsets = loadedMap ? new int[0] : (matchMode == 0 ? new int[] { 170, 360 } : new int[] { 280 });
			for (int l = 0; l < 3 && towerOffsets.length > 0; l++) {
				Unit blue = null;
				Unit red = null;
				// Iterating from the last offset down means each tower's guard is the one
				// placed farther along its own side.
				for (int j = towerOffsets.length - 1; j >= 0; j--) {
					// Tower positions come from pointAlongPath in pixels, measured along the
					// densified lane from side 0's end.
					int[] bp = pointAlongPath(l, towerOffsets[j]);
					int[] rp = pointAlongPath(l, 1000 - towerOffsets[j]);
					Unit blueTower;
					setupLaneTower(blueTower = allocEntity(2, 0, bp[0], bp[1]), j);
					Unit redTower;
					setupLaneTower(redTower = allocEntity(2, 1, rp[0], rp[1]), j);
					redTower.lane = l;
					blueTower.lane = l;
					blueTower.guard = blue;
					redTower.guard = red;
					blue = blueTower;
					red = redTower;
				}
			}
			// One base per side at startX/startY. A base can only be hit once isBaseExposed finds
			// a lane without a live tower of its side.
			for (int g = 0; g < 2; g++) {
				Unit base = allocEntity(3, g, startX[g], startY[g]);
				// Base HP is 13500 in matchMode 0 and 9750 otherwise. Game mode 6 lowers it to
				// 60%, for example 13500 to 8100.
				base.maxHp = base.hp = matchMode == 0 ? 13500 : 9750;
				base.attackPower = 650;
				base.attackRange = 115;
				base.attackInterval = 1000;
				base.armor = 60;
				base.magicResist = 60;
				// The loaded map's larger art needs a larger hit radius, 26 pixels, and a longer
				// range of 130.
				base.radius = loadedMap ? 26 : 14;
				if (loadedMap)
					base.attackRange = 130;
				if (MatchDraft.gameMode == 6)
					base.maxHp = base.hp = base.maxHp * 6 / 10;
				mainBases[g] = base;
			}
			// Each camp slot gets its first monster here, whose stats use the gameTime set by
			// resetBeforeSetup.
			for (int i = 0; i < entityCount; i++) {
				spawnCampMonster(i);
				int kind;
				int startDelay;
				// A camp with a positive value in column 11 of its stats starts dead, keeping the value in
				// spawnDelay; nothing counts that down for a dead unit and no respawnAt is set.
				if ((startDelay = ChampionConfig.monsterStats[ChampionConfig
						.monsterRow(kind = entityType[i], 1)][11]) > 0
						// in bot mode the camps of type 3 and 4 keep their state
						&& !(botMode && kind >= 3 && kind <= 4)) {
					Unit camp;
					(camp = campUnits[i]).alive = false;
					camp.spawnDelay = startDelay;
				}
			}
			// There are two fixed maps plus one per camp. Phases 2 and 3 fill them.
			distanceMaps = new byte[distanceMapCount = 2 + entityCount][];
			return;

		case 2:
			// Phase 2 builds distance maps 0 and 1, spreading from each side's fountain.
			computeDistanceMaps(0, 2);
			return;

		case 3:
			// This relies on distanceMapCount set in phase 1. Phase 2 already computed maps 0 and 1,
			// so this phase continues from 2.
			computeDistanceMaps(2, distanceMapCount);
			// Breadth-first tile distance from each lane end point, capped at 254.
			for (int g = 0; g < 2; g++)
				for (int l = 0; l < 3; l++) {
					// Rally points at 22% along the lane for side 0 and 78% for side 1, both
					// measured from side 0's end, converted from pixels to tiles.
					int[] ep = pointAlongPath(l, g == 0 ? 220 : 780);
					int startX = ep[0] >> 4;
					int startY = ep[1] >> 4;
					// One queue slot per tile is enough, because a tile is queued only when it is
					// first reached.
					if (bfsQueue == null || bfsQueue.length < mapWidth * mapHeight)
						bfsQueue = new int[mapWidth * mapHeight];
					byte[] dist = new byte[mapWidth * mapHeight];
					// -1 is 255 once masked with & 0xff, the unvisited marker tested below. A
					// start point off the map leaves the whole field at 255.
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
							// Tiles already at 254 do not spread, so stored distances never reach
							// the 255 marker. Tiles beyond that stay unreached.
							if ((d = dist[cell] & 0xff) < 254) {
								for (int dir = 0; dir < 4; dir++) {
									int nx = cx + (dir == 0 ? 1 : dir == 1 ? -1 : 0);
									int ny = cy + (dir == 2 ? 1 : dir == 3 ? -1 : 0);
									// Only the four straight neighbours are visited, and solid
									// tiles (3 and 4) are skipped, so distances count steps around
									// walls.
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
					// all six slots of laneDistanceMaps.
					laneDistanceMaps[g * 3 + l] = dist;
				}
			return;

		case 4:
			// Phase 4 creates one hero per draft slot. heroCount and teamSize are copied first,
			// because assignLanes and the AI read them.
			heroCount = MatchDraft.slotCount;
			teamSize = MatchDraft.teamSize;
			// One lane per slot: 0 to 2 are the lanes and 3 means jungle.
			int[] assignedLanes = assignLanes();
			for (int i = 0; i < heroCount; i++) {
				// Each hero starts at its side's fountain. A slot with no champion chosen
				// (negative) plays class 0.
				Unit h;
				(h = allocEntity(0, MatchDraft.slotTeam[i], baseX[MatchDraft.slotTeam[i]], baseY[MatchDraft.slotTeam[i]]))
					.classIndex = MatchDraft.slotChampion[i] >= 0 ? MatchDraft.slotChampion[i] : 0;
				h.slotIndex = i;
				h.playerName = MatchDraft.playerNames[i];
				h.isHuman = MatchDraft.slotHuman[i];
				h.spellId = MatchDraft.slotSpell[i];
				h.slotLevel = MatchDraft.slotLevel[i];
				h.skinValue = HeroSkins.getSkinBonus(h.classIndex, h.slotLevel);
				h.level = 1;
				h.exp = 0;
				h.skillCooldowns[2] = h.skillCooldowns[1] = h.skillCooldowns[0] = 0;
				// Starting gold is 6000 in practice, 4000 in game mode 5 and 300 otherwise.
				h.gold = botMode ? 6000 : (MatchDraft.gameMode == 5 ? 4000 : 300);
				h.stunTimer = h.burnTimer = h.slowTime = h.poisonTimer = h.invisibleTime = h.rootTimer = 0;
				h.comboCount = 0;
				// Time of the last hit by each hero slot. -99999 means long ago, so no stale
				// assist or kill credit applies.
				h.lastHitTimes = new int[20];
				for (int k = 0; k < 20; k++)
					h.lastHitTimes[k] = -99999;
				for (int k = 0; k < 4; k++)
					h.skillRanks[k] = 0;
				h.itemCount = 0;
				h.radius = 7;
				// Humans start from their saved upgrade level. Bots get 2 x slot tier + 0..2,
				// capped at 10, so tier 3 gives 6 to 8. recalcStats adds 2% per point to HP,
				// attack and ability power.
				h.startRank = h.isHuman ? GameProgress.heroUpgrades[h.classIndex]
					: Math.min(10, (MatchDraft.slotTier[i] << 1) + nextRandom(3));
				h.aiLevel = MatchDraft.teamAiLevels[MatchDraft.slotTeam[i] == 0 ? 0 : 1];
				// Bots at AI level 3 always play tier 3. Everyone else keeps the draft tier.
				h.tier = h.aiLevel == 3 && !h.isHuman ? 3 : MatchDraft.slotTier[i];
				h.assignedLane = assignedLanes[i];
				h.isJungler = assignedLanes[i] == 3;
				h.moveTicks = 0;
				// jitter (0 to 399) spreads the timing of per-hero work.
				h.jitter = nextRandom(400);
				// A random offset of -10 to 10 pixels per axis keeps the heroes from stacking on
				// the same point.
				h.pixelX += nextRandom(21) - 10 << 4;
				h.pixelY += nextRandom(21) - 10 << 4;
				// fullHeal sets hp to the new max. Mana is filled on the next line, because
				// recalcStats only caps it.
				recalcStats(h, true);
				h.mana = h.maxMana;
				heroes[i] = h;
				// At level 1 this gives skill 1 its first rank, without announcements.
				unlockSkills(h, false);
				// game mode 5 starts every hero at level 8
				if (MatchDraft.gameMode == 5) {
					// levelUp only heals 10% per level, so HP and mana are refilled after reaching
					// level 8.
					while (h.level < 8)
						levelUp(h);
					h.hp = h.maxHp;
					h.mana = h.maxMana;
				}
				// When several slots are human, the last one becomes localPlayer.
				if (h.isHuman)
					localPlayer = h;
			}
			// With spectating set, no hero is human-controlled and the camera follows heroes[0].
			if (spectating) {
				for (int i = 0; i < heroCount; i++)
					heroes[i].isHuman = false;
				localPlayer = heroes[0];
				SpectatorMenu.resetCamera();
			}
			// The lane guide needs a real local player and display flag 4.
			laneGuideOn = !botMode && !spectating && localPlayer != null
				&& GameProgress.isDisplayFlagOn(4);
			hoverTarget = -1;
			lastMessage = null;
			// Starting far in the past lets the first tower and epic warnings show as soon as they
			// happen.
			lastBossWarnTick = lastTowerWarnTick = -99999;
			SoundManager.playSound(30);
			targetX = -1;
			if (localPlayer != null) {
				// saved lane when suggestions are on, otherwise derived from the hero's role
				targetLane = MatchDraft.canSuggest && MatchDraft.slotLane[localPlayer.slotIndex] >= 0
					? MatchDraft.slotLane[localPlayer.slotIndex] : localPlayer.assignedLane == 3 ? 1 : localPlayer.assignedLane << 1;
			}
			// An optional /dbg.txt resource holding "x y" in pixels moves the local hero there.
			// Any read or parse error leaves the hero where it was.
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
					// Coordinates are stored in 1/16 pixels, hence << 4.
					localPlayer.pixelX = Integer.parseInt(str.substring(0, sp).trim()) << 4;
					localPlayer.pixelY = Integer.parseInt(str.substring(sp + 1).trim()) << 4;
				}
			} catch (Throwable ex) {
			}
			return;

		case 5:
			// Phase 5 builds the map picture and the tile art, then clears the battle state for a
			// new match.
			loadMapImage();
			loadTiles();
			resetBattle();
			break;

		default:
			break;
		}
	}

	/**
	 * Outside the map, the answer is tile 3, so the edge acts as solid for pathing, collision and
	 * lake margins.
	 */
	static int getTile(int x, int y) {
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight)
			return 3;
		return tileGrid[y * mapWidth + x];
	}

	/**
	 * Tiles 3 and 4 block walking, breadth-first searches and diagonal steps in stepDownGradient.
	 */
	private static boolean isSolidTile(int cx, int cy) {
		int tile;
		return (tile = getTile(cx, cy)) == 3 || tile == 4;
	}
	/**
	 * Lanes (2), the diagonal band (6), base discs and markers (7 to 9), centre discs (10) and
	 * paths (11) are reserved: the map generator keeps lakes off them.
	 */
	private static boolean isReserved(int x, int y) {
		int tile;
		return (tile = getTile(x, y)) == 2 || tile >= 6;
	}

	/**
	 * Takes pixel coordinates. With fine bits loaded, each 8-pixel cell is one bit packed high bit
	 * first, and cells outside the fine grid are blocked. For example, pixel (20, 9) is cell (2,
	 * 1), bit fineWidth + 2. Without fine bits, the 16-pixel tile decides.
	 */
	private static boolean isPixelBlocked(int x, int y) {
		if (loadedMap && fineTiles != null) {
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
	 * Writes outside the map are ignored, so the painters can run over the edge.
	 */
	private static void setTile(int x, int y, int t) {
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight)
			return;
		tileGrid[y * mapWidth + x] = (byte) t;
	}

	static int mapPixelWidth, mapPixelHeight;

	private static byte[] fineTiles;	// 1 bit per fine cell; null = none

	static long nextRandom;

	/**
	 * Squared distance up to r*r + r rounds the disc outward. With r = 3, cells up to squared
	 * distance 12 are painted.
	 */
	private static void paintDisc(int cx, int cy, int r, int t) {
		for (int y = cy - r; y <= cy + r; y++) {
			for (int x = cx - r; x <= cx + r; x++) {
				if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r + r) setTile(x, y, t);
			}
		}
	}

	/**
	 * Walks n + 1 evenly spaced points along the longer axis and stamps a 3x3 block at each, so
	 * painted lines are three tiles wide. Math.max(1, n) avoids division by zero when both ends
	 * are the same cell.
	 */
	private static void paintLine(int x0, int y0, int x1, int y1, int t) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int s = 0; s <= n; s++) {
			int x = x0 + (x1 - x0) * s / Math.max(1, n);
			int y = y0 + (y1 - y0) * s / Math.max(1, n);
			for (int dy = -1; dy <= 1; dy++)
				for (int dx = -1; dx <= 1; dx++) setTile(x + dx, y + dy, t);
		}
	}

	private static void generateMap() {
		// Mode flags are set before the map source is chosen, because setup and simulation read
		// them either way.
		matchMode = MatchDraft.matchMode;
		botMode = matchMode == 2 && MatchDraft.gameMode != 8
			&& MatchDraft.gameMode != 9 && MatchDraft.gameMode != 10;
		spectating = MatchDraft.gameMode == 10;
		loadedMap = false;
		dragonBaronLevels[0] = dragonBaronLevels[1] = 1;
		// A map resource replaces the whole generator. loadMapResources sets positions, lanes and
		// camps itself.
		if (loadMapResources()) return;
		// The generated map is 64 tiles square in matchMode 0 and 46 otherwise. mapPixelWidth is
		// 16 pixels per tile.
		mapWidth = mapHeight = (matchMode == 0) ? 64 : 46;
		mapPixelWidth = mapPixelHeight = mapWidth << 4;

		tileGrid = new byte[mapWidth * mapWidth];
		int n = mapWidth;
		for (int i = 0; i < n * n; i++) tileGrid[i] = 0;
		// ns and we are the row and column 7 tiles in from the far edge. Side 0 lives at the
		// bottom-left and side 1 at the top-right, and the start points below use them.
		int ns = n - 7, we = n - 7;
		startX[0] = 13 * 8;
		startY[0] = ns * 16 + 8;
		startX[1] = we * 16 + 8;
		startY[1] = 13 * 8;

		// Lane waypoints as tile x, y pairs from side 0's corner to side 1's. Lane 0 goes up the
		// left edge and along the top, lane 1 goes straight along the diagonal, and lane 2 runs
		// along the bottom and up the right edge.
		int[][] lanes = {
			{6, ns, 5, n - 13, 5, 7, 7, 5, n - 13, 5, we, 6},
			{6, ns, we, 6},
			{6, ns, 12, n - 1 - 5, n - 3 - 5, n - 1 - 5, n - 1 - 5, n - 3 - 5, n - 1 - 5, 12, we, 6}
		};

		// diagonal band, then the lanes
		paintLine(2, 2, n - 3, n - 3, 6);
		for (int l = 0; l < 3; l++) {
			for (int i = 0; i + 3 < lanes[l].length; i += 2) {
				paintLine(lanes[l][i], lanes[l][i + 1], lanes[l][i + 2], lanes[l][i + 3], 2);
			}
		}
		// Two clearing centres below the diagonal, as fractions of n. With n = 64 they are (15,
		// 33) and (30, 49). Their mirrored copies form the other half of the map.
		int[][] bases = {{n * 24 / 100, n * 52 / 100}, {n * 47 / 100, n * 77 / 100}};
		// Two centre points on the diagonal at (px, px) and (py, py). With n = 64 these are 19 and
		// 44; with n = 46, 17 and 28.
		int px = n * (matchMode == 0 ? 31 : 37) / 100;
		int py = n - 1 - px;
		paintDisc(px, px, 3, 10);
		paintDisc(py, py, 3, 10);
		// Tile 7 discs cover each side's start area, which the ring and lake steps must leave
		// open.
		paintDisc(6, ns, 5, 7);
		paintDisc(we, 6, 5, 7);
		// Fountain points sit 3.5 tiles in from each side's corner, in pixels.
		baseX[0] = (56); baseY[0] = ((n - 4) << 4) + 8;
		baseX[1] = ((n - 4) << 4) + 8; baseY[1] = 56;
		paintDisc(3, n - 4, 2, 7);
		paintDisc(n - 4, 3, 2, 7);
		// Tiles 8 and 9 mark the two fountains. The mirror step later swaps them, so each side
		// keeps its own code.
		setTile(3, n - 4, 8);
		setTile(n - 4, 3, 9);

		for (int i = 0; i < 2; i++) {	// clearing around each base
			int ax = bases[i][0], ay = bases[i][1];
			for (int y = ay - 4; y <= ay + 4; y++) {
				for (int x = ax - 4; x <= ax + 4; x++) {
					// Only empty cells within squared distance 13 of the clearing centre become
					// tile 1. Paths drawn next can still cross them, because drawPath only writes
					// over tile 0.
					if ((x - ax) * (x - ax) + (y - ay) * (y - ay) <= 13 && getTile(x, y) == 0) {
						setTile(x, y, 1);
					}
				}
			}
			// Each clearing gets a path to its nearest lane edge, one toward the diagonal, and the
			// two clearings and the centre area are linked.
			if (i == 0) drawPath(ax, ay, 5, ay);
			else drawPath(ax, ay, ax, n - 1 - 5);
			drawPath(ax, ay, ax + 7, ay - 7);
		}
		drawPath(bases[0][0], bases[0][1], bases[1][0], bases[1][1]);
		drawPath(bases[0][0] + 2, bases[0][1] + 6, n / 2 - 3, n / 2 + 3);

		for (int i = 0; i < 2; i++) { // ring around each base
			int ax = bases[i][0], ay = bases[i][1];
			for (int y = ay - 7; y <= ay + 7; y++) {
				for (int x = ax - 7; x <= ax + 7; x++) {
					int d = (x - ax) * (x - ax) + (y - ay) * (y - ay);
					// Walls go only on empty cells between squared distances 25 and 47, a ring
					// about 5 to 7 tiles out.
					if (d < 25 || d > 47 || getTile(x, y) != 0) continue;
					if (y - x < 3) continue; // only the half below the diagonal; it is mirrored later
					boolean nearWater = false; // skip cells beside paths, lanes and landmarks
					for (int yy = y - 1; yy <= y + 1 && !nearWater; yy++)
						for (int xx = x - 1; xx <= x + 1 && !nearWater; xx++) {
							int t = getTile(xx, yy);
							if (t == 11 || t == 2 || t == 6
								|| t == 7) nearWater = true;
						}
					if (nearWater) continue;
					setTile(x, y, 3);
				}
			}
		}

		for (int cityIdx = 0; cityIdx < 2; cityIdx++) {	// rings around both centre points
			int cx = (cityIdx == 0) ? px : py;
			for (int y = cx - 8; y <= cx + 8; y++) {
				for (int x = cx - 8; x <= cx + 8; x++) {
					int d = (x - cx) * (x - cx) + (y - cx) * (y - cx);
					int fort = (matchMode == 0) ? 56 : 40;
					// Walls fill squared distances 31 up to 56 (40 on the small map), but not
					// where |dx| and |dy| differ by 2 or less. That leaves four diagonal gaps into
					// each centre.
					if (d >= 31 && d <= fort && getTile(x, y) == 0
						&& Math.abs(Math.abs(x - cx) - Math.abs(y - cx)) > 2) {
						setTile(x, y, 3);
					}
				}
			}
		}

		// cells that lakes and ragged edges must leave free
		boolean[] nearBase = new boolean[n * n];
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				boolean conflict = false;
				for (int yy = y - 2; yy <= y + 2 && !conflict; yy++)
					for (int xx = x - 2; xx <= x + 2 && !conflict; xx++) {
						int t = getTile(xx, yy);
						if (t == 2 || t == 6 || t == 7 || t == 10 || t == 8
							|| t == 9) conflict = true;
						else if (t == 11 && Math.abs(xx - x) + Math.abs(yy - y) <= 2) conflict = true;
					}
				for (int i = 0; i < 2 && !conflict; i++)
					if ((x - bases[i][0]) * (x - bases[i][0]) + (y - bases[i][1]) * (y - bases[i][1]) <= 20) conflict = true;
				int cc = (x - px) * (x - px) + (y - px) * (y - px);
				int cd = (x - py) * (x - py) + (y - py) * (y - py);
				if (cc <= 30 || cd <= 30) conflict = true; // keep the centre areas clear
				nearBase[y * mapWidth + x] = conflict;
			}
		}
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				// Distance to the nearest map edge. The outer two rings are always solid, and the
				// third ring is solid on a fixed pattern except on nearBase cells. Whether a solid
				// cell is code 3 or 4 comes from another fixed pattern.
				int edge = Math.min(Math.min(x, y), Math.min(n - 1 - x, n - 1 - y));
				// hard map boundary
				if (edge <= 1 || (edge == 2 && !nearBase[y * n + x] && (x * 5 + y * 3) % 4 != 0))
					setTile(x, y, ((x * 7 + y * 11) % 4 == 0) ? 3 : 4);
			}
		}
		// lakes are placed after the lanes and paths
		int water = (matchMode == 0) ? 70 : 32;
		int watered = 0;
		int[] wx = new int[64], wy = new int[64];
		// Up to 9000 tries, stopping once water lakes are placed: 70 on the big map, 32 on the
		// small one. Only the first 2500 tries may draw the larger sizes.
		for (int attempt = 0; attempt < 9000 && watered < water; attempt++) {
			boolean big = attempt < 2500; // larger lakes first, then smaller ones
			int lx = 4 + nextRandom(n - 8), ly = 4 + nextRandom(n - 8);
			int maj = 2 + nextRandom(big ? 3 : 2), min = 1 + nextRandom(big ? 3 : 2);
			int ox = nextRandom(5) - 2, oy = nextRandom(3) - 1;
			int count = 0;
			boolean ok = true;
			b: for (int y = ly - 4; y <= ly + 4; y++) {
				for (int x = lx - 5; x <= lx + 5; x++) {
					// Each lake is the union of two ellipse-like shapes tested at doubled scale,
					// so maj = 4 reaches about 2 tiles. The second shape is shifted by (ox, oy).
					boolean inLake = ((x - lx) * (x - lx) << 2) + ((y - ly) * (y - ly) << 2) <= maj * maj + maj
						|| ((x - lx - ox) * (x - lx - ox) << 2) + ((y - ly - oy) * (y - ly - oy) << 2)
							<= min * min + min;
					if (!inLake) continue;
					// A lake must lie fully at least 4 rows below the diagonal, on empty tiles off
					// nearBase, and within the 64-cell buffers. One bad cell drops the whole try.
					if (y - x < 4 || nearBase[y * mapWidth + x] || getTile(x, y) != 0 || count >= 64) {
						ok = false;
						break b;
					}
					wx[count] = x; wy[count] = y; count++;
				}
			}
			// Tries that fail, or cover fewer than 3 cells, are skipped.
			if (!ok || count < 3) continue;
			// lakes must keep a clear margin from reserved cells
			for (int i = 0; i < count && ok; i++)
				for (int y = wy[i] - 2; y <= wy[i] + 2 && ok; y++)
					for (int x = wx[i] - 2; x <= wx[i] + 2 && ok; x++)
						if (isReserved(x, y)) ok = false;
			if (!ok) continue;
			// About one lake cell in four, chosen at random, becomes tile 4 instead of 3.
			for (int i = 0; i < count; i++) setTile(wx[i], wy[i], nextRandom(4) == 0 ? 4 : 3);
			watered++;
		}
		// 3x2 blocks at fixed spots
		int[][] camps = {
			{7, n / 2 + 2}, {3, n / 4 + 6}, {(n / 2 - 4), n / 2 + 1},
			{n / 2 + 2, n - 5 + 1}, {n * 3 / 4 - 2, n - 5 - 2},
			{n / 3, n / 3 + 3}, {n / 2 + 5, n / 2 + 3},
			{n * 36 / 100, n * 64 / 100}, {n * 18 / 100, n * 40 / 100},
			{n * 30 / 100, n * 85 / 100}};
		// Each camp block only turns empty cells into tile 5, which updateVisibility treats as
		// cover (inBush).
		for (int i = 0; i < camps.length; i++) {
			int cx = camps[i][0], cy = camps[i][1];
			for (int y = 0; y < 2; y++)
				for (int x = 0; x < 3; x++)
					if (getTile(cx + x, cy + y) == 0) setTile(cx + x, cy + y, 5);
		}
		// scatter tile 1 over empty cells
		for (int i = 0; i < n * n; i++) {
			// The tile-1 scatter uses fixed arithmetic patterns on the cell index, with the second
			// only away from nearBase, so it is the same on every map of a size.
			if (tileGrid[i] == 0 && (i * 13 % 7 == 0 || (!nearBase[i] && i * 7 % 5 == 0))) {
				tileGrid[i] = 1;
			}
		}
		// mirror the lower half across the diagonal, swapping tiles 8 and 9
		for (int y = 1; y < n; y++) {
			for (int x = 0; x < y; x++) {
				int t = tileGrid[y * n + x];
				if (t == 8) t = 9;
				else if (t == 9) t = 8;
				// Each lower cell (x, y) is written to (y, x), so the upper half becomes an exact
				// mirror. This is why the ring and lake steps only touch cells below the diagonal.
				tileGrid[x * n + y] = (byte) t;
			}
		}
		// densify the lane waypoints in pixel coordinates
		for (int l = 0; l < 3; l++) {
			int[] pts = new int[400];
			int count = 0;
			for (int i = 0; i + 3 < lanes[l].length; i += 2) {
				int sx = (lanes[l][i]) * 16 + 8, sy = (lanes[l][i + 1]) * 16 + 8;
				int ex = (lanes[l][i + 2]) * 16 + 8, ey = (lanes[l][i + 3]) * 16 + 8;
				// Each segment is cut into pieces of about 40 pixels. A 100-pixel leg gives (100 +
				// 39) / 40 = 3 pieces, starting at 0, 33 and 66 pixels.
				int n2 = Math.max(1, (hypot(ex - sx, ey - sy) + 39) / 40);
				// Stopping at 396 leaves room in the 400-int buffer for the final point pair added
				// below.
				for (int s = 0; s < n2 && count < 396; s++) {
					pts[count++] = sx + (ex - sx) * s / n2;
					pts[count++] = sy + (ey - sy) * s / n2;
				}
			}
			// The loop emits each segment's start but not its end, so the last waypoint is added
			// here.
			pts[count++] = lanes[l][lanes[l].length - 2] * 16 + 8;
			pts[count++] = lanes[l][lanes[l].length - 1] * 16 + 8;
			int[] exact = new int[count];
			System.arraycopy(pts, 0, exact, 0, count);
			lanePaths[l] = exact;
		}

		entityCount = 0;
		// one entity beside each base, plus one more per base in mode 0
		for (int i = 0; i < 2; i++) {
			int cx = bases[i][0], cy = bases[i][1];
			// The clearing on side 0's half gets a kind-1 camp and side 1's gets kind 2. In
			// matchMode 0 each also gets a kind-0 camp.
			addEntity((cx - 2) * 16 + 8, (cy - 1) * 16 + 8, i == 0 ? 1 : 2);
			if (matchMode == 0) {
				addEntity((cx + 2) * 16 + 8, (cy + 2) * 16 + 8, 0);
			}
		}
		// mirrored copies with x and y swapped
		int placed = entityCount;
		for (int i = 0; i < placed; i++) {
			// Swapping x and y mirrors every camp across the diagonal, as the tiles were. The copy
			// keeps the kind.
			addEntity(entityY[i], entityX[i], entityType[i]);
		}
		// one entity at each centre point
		addEntity(px * 16 + 8, px * 16 + 8, 3);
		addEntity(py * 16 + 8, py * 16 + 8, 4);
	}

	/**
	 * Like paintLine, but one tile wide and writing tile 11 only over empty cells. Every third
	 * step also marks the cell to the right, which thickens the path in places.
	 */
	private static void drawPath(int x0, int y0, int x1, int y1) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int s = 0; s <= n; s++) {
			int x = x0 + (x1 - x0) * s / Math.max(1, n);
			int y = y0 + (y1 - y0) * s / Math.max(1, n);
			if (getTile(x, y) == 0) setTile(x, y, 11);
			if (s % 3 == 1 && getTile(x + 1, y) == 0) {
				setTile(x + 1, y, 11);
			}
		}
	}

	/**
	 * Appends a camp at entityCount. The 28-slot arrays hold the 23 fixed spots or the at most 10
	 * generated camps.
	 */
	private static void addEntity(int x, int y, int t) {
		entityX[entityCount] = x;
		entityY[entityCount] = y;
		entityType[entityCount] = t;
		// Icon by kind: 3 gives 1, 4 gives 0, 1 gives 2, 2 gives 3 and 5 gives 8. Any other kind
		// cycles 4 to 7 by slot number.
		entityIcons[entityCount] = (t == 3) ? 1
			: (t == 4) ? 0 : (t == 1) ? 2
			: (t == 2) ? 3 : (t == 5) ? 8 : 4 + (entityCount % 4);
		entityCount++;
	}

	private static boolean loadMapResources() {
		// /m5.bin format: w, h (bytes), then w*h tile bytes
		InputStream is = null;
		try {
			is = new Unit().getClass().getResourceAsStream("/m5.bin");
			if (is == null) return false;
			DataInputStream in = new DataInputStream(is);
			int w = in.readUnsignedByte(), h = in.readUnsignedByte();
			byte[] tiles = new byte[w * h];
			in.readFully(tiles);
			// The globals are only assigned after the whole tile block was read, so a short or
			// broken file leaves them untouched before false is returned.
			mapWidth = w; mapHeight = h;
			mapPixelWidth = w << 4;
			mapPixelHeight = h << 4;
			tileGrid = tiles;
		} catch (Throwable t) {
			// Any read failure falls back to the generator.
			return false;
		} finally {
			try { if (is != null) is.close(); } catch (Throwable x) {}
		}
		// fine cell bits (optional; a nonzero nofine setting disables them)
		fineTiles = null;
		try {
			is = (GameCanvas.getIntProperty("nofine", 0) == 0)
				? new Unit().getClass().getResourceAsStream("/m5c.bin") : null;
			if (is != null) {
				DataInputStream in = new DataInputStream(is);
				int fw = in.readUnsignedByte(), fh = in.readUnsignedByte();
				// Bits are packed eight per byte and rounded up. For example, a 200 x 150 fine
				// grid takes 3750 bytes.
				byte[] bits = new byte[(fw * fh + 7) / 8];
				in.readFully(bits);
				fineWidth = fw; fineHeight = fh; fineTiles = bits;
			}
		} catch (Throwable t) {
			// Without fine bits, isPixelBlocked falls back to the 16-pixel tiles.
			fineTiles = null;
		} finally {
			try { if (is != null) is.close(); } catch (Throwable x) {}
		}
		// fixed start and spawn positions for the loaded map
		startX[0] = 266; startY[0] = 914;
		startX[1] = 1300; startY[1] = 212;
		baseX[0] = 165; baseY[0] = 975;
		baseX[1] = 1412; baseY[1] = 145;
		// densify the fixed lane waypoints
		for (int l = 0; l < 3; l++) {
			int[] src = pathPoints[l];
			int[] pts = new int[400];
			int count = 0;
			for (int i = 0; i + 3 < src.length; i += 2) {
				int sx = src[i], sy = src[i + 1], ex = src[i + 2], ey = src[i + 3];
				int n = Math.max(1, (hypot(ex - sx, ey - sy) + 39) / 40);
				for (int s = 0; s < n && count < 396; s++) {
					pts[count++] = sx + (ex - sx) * s / n;
					pts[count++] = sy + (ey - sy) * s / n;
				}
			}
			pts[count++] = src[src.length - 2];
			pts[count++] = src[src.length - 1];
			int[] exact = new int[count];
			System.arraycopy(pts, 0, exact, 0, count);
			lanePaths[l] = exact;
		}
		entityCount = 0;
		// The 23 spots keep campSpots order, so spot i is camp slot i and distance map 2 + i.
		for (int i = 0; i < 23; i++) {
			addEntity(campSpots[i][0], campSpots[i][1], campSpots[i][2]);
			// This overrides the slot value addEntity derived from the type, using the spot's
			// index. spotIcons has one entry per spot.
			entityIcons[entityCount - 1] = spotIcons[i];
		}
		// set only when the map came from the resource files
		loadedMap = true;
		return true;
	}

	// point on a lane at permille (0-1000) from its start, returns {x, y, segment}
	static int[] pointAlongPath(int lane, int permille) {
		// Walks the densified polyline twice: first for the total length, then to the leg that
		// holds the target distance, interpolating inside it. With legs of 30 and 50 and permille
		// 500, the target is 40, which lands 10 pixels into the second leg (segment 1).
		int[] pts = lanePaths[lane];
		int total = 0;
		for (int i = 0; i + 3 < pts.length; i += 2) {
			total += hypot(pts[i + 2] - pts[i], pts[i + 3] - pts[i + 1]);
		}
		// Leg lengths are truncated hypot values, so positions can differ by a pixel from the true
		// length.
		int target = total * permille / 1000;
		int walked = 0;
		for (int i = 0; i + 3 < pts.length; i += 2) {
			int leg = hypot(pts[i + 2] - pts[i], pts[i + 3] - pts[i + 1]);
			if (walked + leg >= target) {
				int left = target - walked;
				return new int[]{pts[i] + (pts[i + 2] - pts[i]) * left / Math.max(1, leg),
					pts[i + 1] + (pts[i + 3] - pts[i + 1]) * left / Math.max(1, leg), i / 2};
			}
			walked += leg;
		}
		// Only reached when rounding leaves the target past every leg. The answer is then the last
		// point.
		return new int[]{pts[pts.length - 2], pts[pts.length - 1], pts.length / 2 - 1};
	}

	private static void setupLaneTower(Unit u,int position){
		u.stage=position;
		// Later lines override earlier ones: matchMode, then loaded map, then the game-mode-6
		// scaling. For example, 5700 becomes 3420 under mode 6.
		u.maxHp=u.hp=position==0?5700:4950;
		if(matchMode!=0){u.hp=4950;u.maxHp=4950;}
		// On the loaded map, HP depends on the stage: 5700 for stage 0, 5100 for stage 1 and 4500
		// for stage 2.
		if(loadedMap)u.maxHp=u.hp=(position==2)?4500:(position==1)?5100:5700;
		if(MatchDraft.gameMode==6)u.maxHp=u.hp=u.maxHp*6/10;
		u.attackPower=450;
		// The loaded map's towers reach 115 pixels and have radius 12. Generated ones reach 105
		// with radius 9.
		u.attackRange=loadedMap?115:105;
		u.attackInterval=1100;u.armor=60;u.magicResist=60;
		u.radius=loadedMap?12:9;
	}

	private static void spawnCampMonster(int ce){
		int kind=entityType[ce];
		// Team 2 is neutral. Lane creeps skip it as a target, and its kills are handled in the
		// kind-4 branch of killUnit.
		Unit u=allocEntity(4,2,entityX[ce],entityY[ce]);
		u.subType=kind;u.homeCamp=ce;u.homeX=entityX[ce];u.homeY=entityY[ce];
		u.iconIndex=entityIcons[ce];
		// Only kinds 3 and 4 take their level from dragonBaronLevels. Every other kind uses tier 1.
		int tier=(kind>=3&&kind<=4)?dragonBaronLevels[kind-3]:1;u.level=tier;
		// Stats come from ChampionConfig.monsterStats at monsterRow(kind, tier). Column 1 is HP
		// growth per minute, 2 and 3 are defense, 5 to 8 are combat values, and 9 and 10 are the
		// gold and exp rewards.
		int[] st=ChampionConfig.monsterStats[ChampionConfig.monsterRow(kind,tier)];
		// stats grow with every full minute of game time
		int grow=(gameTime/60000)*st[1];
		u.maxHp=u.hp=st[0]+grow;u.attackPower=st[5];
		// Attack interval is at least 300 ms and range at least 10 pixels, whatever the table
		// says. A kill bounty later uses columns 9 and 10 of the same row.
		u.attackInterval=Math.max(300,st[6]);u.attackRange=Math.max(10,st[7]);u.moveSpeed=st[8];
		u.armor=st[2];u.magicResist=st[3];u.radius=9;
		// Kind 5 is announced only when it appears after the start and there is a local player to
		// tell.
		if(kind==5){u.radius=8;if(gameTime>0&&localPlayer!=null)addNewsLine(ChampionConfig.monsterTitles[3]+" đã xuất hiện",0x80E0FF);}
		if(kind>=3&&kind<=4){
			u.radius=(kind==3)?14:16;
			if(gameTime>0){addNewsLine(ChampionConfig.monsterTitles[ChampionConfig.monsterRow(kind,tier)]+" (" + (kind==3?"Rồng Hắc Ám":"Rồng Bạch Chúa")+" cấp "+tier+") đã xuất hiện!",0xD080FF);SoundManager.playSound(18);}
		}
		// campUnits is indexed by entity slot, so each slot tracks its latest spawned unit.
		campUnits[ce]=u;
	}

	// takes the first free slot of the unit pool and resets it
	private static Unit allocEntity(int type, int team, int x, int y) {
		for (int i = 0; i < 150; i++) {
			Unit e;
			// A slot is busy if alive, if it held a tower (a dead tower keeps maxHp > 0, so
			// countLostTowers and finishMatch still see it), if it is a hero with a class, or if
			// it is a dead monster waiting to respawn.
			if ((e = units[i]).alive
				|| (e.type == 2 && e.maxHp > 0)
				|| (e.type == 0 && e.classIndex >= 0)
				|| (e.type == 4 && e.respawnAt > 0)) continue;
			e.reset();
			e.type = type; e.team = team;
			// Callers pass pixels, and units store 1/16 pixels.
			e.pixelX = x << 4; e.pixelY = y << 4;
			e.subType = 0; e.respawnAt = 0; e.homeCamp = -1;
			e.hp = e.maxHp = 1; e.radius = 6;
			e.magicResist = e.armor = 0; e.ammo = 0; e.moveSpeed = 0; e.level=1;
			// unitCount only grows, so every loop up to it covers each slot ever used.
			if (i >= unitCount) unitCount = i + 1;
			return e;
		}
		// null when all 150 slots are busy. Some callers test for it.
		return null;
	}

	// moves the unit toward the neighbouring tile with the lowest distance value
	static void stepDownGradient(Unit e, byte[] gradient) {
		if (gradient == null) return;
		// Shifting twice turns 1/16 pixels into pixels and pixels into 16-pixel tiles.
		int tileX = e.pixelX >> 4 >> 4, tileY = e.pixelY >> 4 >> 4;
		if (tileX < 0 || tileY < 0 || tileX >= mapWidth || tileY >= mapHeight) return;
		int best = gradient[tileY * mapWidth + tileX] & 0xFF, bx = tileX, by = tileY;
		// cur is 1 when the unit stands on an unreached tile (255). The corner test is then
		// skipped, so it can step diagonally back onto reachable ground.
		int cur = best == 255 ? 1 : 0;
		for (int d = 0; d < 8; d++) {
			// Directions 0 to 3 are right, left, down and up; 4 to 7 are down-right, up-right,
			// down-left and up-left.
			int nx = tileX + (d == 0 || d == 4 || d == 5 ? 1 : d == 1 || d == 6 || d == 7 ? -1 : 0);
			int ny = tileY + (d == 2 || d == 4 || d == 6 ? 1 : d == 3 || d == 5 || d == 7 ? -1 : 0);
			if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) continue;
			int v = gradient[ny * mapWidth + nx] & 0xFF;
			if (v >= best) continue;
			// diagonal steps may not cut a blocked corner
			if (d >= 4 && cur == 0 && (isSolidTile(nx, tileY) || isSolidTile(tileX, ny))) continue;
			best = v; bx = nx; by = ny;
		}
		// Heads for the centre of the best tile. With no lower neighbour, that is the unit's own
		// tile centre, so it settles there.
		moveToward(e, (bx << 4) + 8, (by << 4) + 8, 0);
	}

	static int gradientValue(Unit e, byte[] gradient) {
		// A missing map or an off-map unit reads as 255, the unreached value.
		if (gradient == null) return 255;
		int tileX = e.pixelX >> 4 >> 4, tileY = e.pixelY >> 4 >> 4;
		if (tileX < 0 || tileY < 0 || tileX >= mapWidth || tileY >= mapHeight) return 255;
		int v = gradient[tileY * mapWidth + tileX] & 0xFF;
		// On an unreached tile, the best neighbour plus one is returned instead. A neighbour at 7
		// gives 8, and 255 stays when none is reachable.
		if (v != 255) return v;
		for (int d = 0; d < 8; d++) {
			int nx = tileX + (d == 0 || d == 4 || d == 5 ? 1 : d == 1 || d == 6 || d == 7 ? -1 : 0);
			int ny = tileY + (d == 2 || d == 4 || d == 6 ? 1 : d == 3 || d == 5 || d == 7 ? -1 : 0);
			if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) continue;
			int g = (gradient[ny * mapWidth + nx] & 0xFF) + 1;
			if (g < v) v = g;
		}
		return v;
	}

	// breadth-first distance fields from each spawn point and entity slot
	private static void computeDistanceMaps(int from, int to) {
		// The queue is shared with the lane maps and sized to the whole map.
		if (bfsQueue == null || bfsQueue.length < mapWidth * mapHeight) bfsQueue = new int[mapWidth * mapHeight];
		for (; from < to; from++) {
			byte[] g = new byte[mapWidth * mapHeight];
			for (int k = 0; k < g.length; k++) g[k] = (byte) 0xFF;
			int sx, sy;
			// Sources 0 and 1 are the fountains, and source 2 + i is camp slot i. Pixel positions
			// become tiles with >> 4.
			if (from < 2) { sx = baseX[from] >> 4; sy = baseY[from] >> 4; }
			else { sx = entityX[from - 2] >> 4; sy = entityY[from - 2] >> 4; }
			int head = 0, tail = 0; g[sy * mapWidth + sx] = 0; bfsQueue[tail++] = sy * mapWidth + sx;
			while (head < tail) {
				int cur = bfsQueue[head++], cx = cur % mapWidth, cy = cur / mapWidth, vu = g[cur] & 0xFF;
				// Tiles at 254 or more stop spreading, so no distance reaches the 255 marker.
				if (vu >= 254) continue;
				for (int d = 0; d < 4; d++) {
					int nx = cx + (d == 0 ? 1 : d == 1 ? -1 : 0), ny = cy + (d == 2 ? 1 : d == 3 ? -1 : 0);
					if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) continue;
					if (isSolidTile(nx, ny)) continue;
					int ni = ny * mapWidth + nx;
					if ((g[ni] & 0xFF) == 255) { g[ni] = (byte)(vu + 1); bfsQueue[tail++] = ni; }
				}
			}
			// Each map is a fresh array, so earlier maps are not changed by later searches.
			distanceMaps[from] = g;
		}
	}

	static void updateTarget() {
		Unit pl = localPlayer;
		int best = -1, bx = 0, by = 0;
		// A laning hero aims at its own tower in that lane standing farthest from its base. best
		// starts at -1, so any tower beats it.
		if (pl.assignedLane >= 0 && pl.assignedLane < 3) {
			for (int i = 0; i < unitCount; i++) {
				Unit tower;
				if ((tower = units[i]).type != 2 || !tower.alive || tower.team != pl.team || tower.lane != pl.assignedLane) continue;
				// Distances are in pixels from the side's base building.
				int dist = hypot((tower.pixelX >> 4) - startX[pl.team], (tower.pixelY >> 4) - startY[pl.team]);
				if (dist > best) { best = dist; bx = tower.pixelX >> 4; by = tower.pixelY >> 4; }
			}
			// With no own tower in the lane, the target falls back to a fixed distance along the
			// lane path, which differs per side.
			if (best < 0) { int[] pt = pointAlongPath(pl.assignedLane, pl.team == 0 ? 300 : 700); bx = pt[0]; by = pt[1]; }
		} else {
			// Junglers and unassigned heroes aim at the kind-1 or kind-2 camp nearest their
			// fountain.
			for (int i = 0; i < entityCount; i++) {
				if (entityType[i] != 1 && entityType[i] != 2) continue;
				int dist = hypot(entityX[i] - baseX[pl.team], entityY[i] - baseY[pl.team]);
				if (best < 0 || dist < best) { best = dist; bx = entityX[i]; by = entityY[i]; }
			}
			// With no such camp, the target is the map centre.
			if (best < 0) { bx = mapPixelWidth / 2; by = mapPixelHeight / 2; }
		}
		targetX = bx; targetY = by;
	}

	private static int[] assignLanes() {
		// Indexed by draft slot. Each team fills its own slots start to end.
		int[] lanes = new int[20];
		if (MatchDraft.canSuggest) {
			for (int i = 0; i < MatchDraft.slotCount; i++)
				lanes[i] = MatchDraft.slotLane[i] >= 0 ? MatchDraft.laneTypes[MatchDraft.slotLane[i]] : 1;
			return lanes;
		}
		for (int team = 0; team < 2; team++) {
			int start = team * MatchDraft.teamSize, end = start + MatchDraft.teamSize;
			boolean[] taken = new boolean[4];
			for (int i = start; i < end; i++) lanes[i] = -1;
			// A single hero per side goes middle. With three per side, side 0 takes lanes 1, 0, 2
			// in slot order and side 1 takes 0, 1, 2.
			if (MatchDraft.teamSize == 1) lanes[start] = 1;
			else if (MatchDraft.teamSize == 3) {
				int k = 0; int[] ord = team == 0 ? new int[]{1, 0, 2} : new int[]{0, 1, 2};
				for (int i = start; i < end; i++) lanes[i] = ord[k++];
			} else {
				// Preferred lane by hero role: roles 0 and 3 top (0), role 1 and 5 bottom (2),
				// role 2 middle (1), and role 4 the jungle (3).
				int[] lanePref = {0, 2, 1, 0, 3, 2};
				// first pass: preferred lane by hero style; second pass: any free lane
				for (int pass = 0; pass < 2; pass++)
					for (int i = start; i < end; i++) {
						if (lanes[i] >= 0) continue;
						// Pass 0 lets each hero, in slot order, claim its role's lane if still
						// free. Pass 1 gives the rest the first free of the four.
						int role = GameData.heroRoles[MatchDraft.slotChampion [i] >= 0 ? MatchDraft.slotChampion[i] : 0], lane = lanePref[role];
						if (pass == 0 && !taken[lane]) { lanes[i] = lane; taken[lane] = true; }
						else if (pass == 1) {
							int free = -1;
							for (int j = 0; j < 4; j++) if (!taken[j]) { free = j; break; }
							// When all four are taken, role 5 goes to lane 2 and any other role to
							// a random lane 0 to 2, so a lane can hold two heroes.
							if (free < 0) free = (role == 5 ? 2 : nextRandom(3));
							lanes[i] = free; if (free >= 0 && free < 4) taken[free] = true;
						}
					}
			}
		}
		return lanes;
	}

	private static boolean isWallType(int type) {
		// The same codes as isSolidTile, tested by value rather than position. The
		// non-short-circuit | gives the same result here.
		return type == 4 | type == 3;
	}

	private static void loadTiles() {
		// Shared icons are loaded once and kept across matches. Only missing entries are loaded.
		for (int i = 0; i < GameCanvas.icons.length; i++)
			if (GameCanvas.icons[i] == null) GameCanvas.icons[i] = GameCanvas.loadImage("/q" + i + ".png");
		if (loadedMap) {
			tileSprites = null; tileEdgeMasks = null;
			// On the loaded map, the background is drawn from blocks of 8x8 tiles loaded on demand
			// by getTileImage.
			int bw = mapWidth / 8, bh = mapHeight / 8;
			// One cache entry per 8x8-tile block, all empty until getTileImage asks for them.
			imageCache = new Image[bw * bh]; imageCacheUse = new int[imageCache.length];
			loadedBlockCount = 0; imageCacheClock = 0;
			// Hero icons are cleared and reloaded only for the drafted classes, each tinted by the
			// first slot level seen for that class.
			for (int i = 0; i < 50; i++) icons[i] = null;
			for (int i = 0; i < MatchDraft.slotCount; i++) {
				int idx = MatchDraft.slotChampion[i] >= 0 ? MatchDraft.slotChampion[i] : 0;
				if (icons[idx] == null) icons[idx] = HeroSkins.tintImage(GameCanvas.loadImage("/h" + idx + ".png"), idx, MatchDraft.slotLevel[i]);
			}
			return;
		}
		imageCache = null;
		// One sprite and one edge mask per tile of the square generated map.
		tileSprites = new byte[mapWidth * mapWidth]; tileEdgeMasks = new short[mapWidth * mapWidth];
		// Neighbour offsets for edge bits 0 to 3: up, down, left and right.
		int[] dx = {0, 0, -1, 1}, dy = {-1, 1, 0, 0};
		// picks a sprite per tile and a bit mask of edges to draw against its neighbours
		for (int row = 0; row < mapWidth; row++) {
			for (int col = 0; col < mapWidth; col++) {
				int index = row * mapWidth + col; byte tile = tileGrid[index];
				// A hash of the position picks among sprite variants, so each tile always draws
				// the same variant.
				int hash = (col * 73856093 ^ row * 19349663) >>> 3;
				int tileTopType = getTile(col, row - 1), tileBottomType = getTile(col, row + 1), mask = 0, sprite;
				switch (tile) {
					case 0: case 1: {
						int spriteBase, spriteOffset;
						// Ground under a wall gets a shadowed variant (sprites 4 and 5).
						if (isWallType(tileTopType)) { spriteBase = 4; spriteOffset = hash % 2; }
						else { spriteBase = 0; if (tile == 1) spriteOffset = 2 + hash % 2; else spriteOffset = hash % 2; }
						sprite = spriteBase + spriteOffset; break;
					}
					case 2:
						sprite = isWallType(tileTopType) ? 9 : 6 + hash % 3; break;
					case 3:
						sprite = isWallType(tileBottomType) ? 17 + hash % 2 : 31 + hash % 2; break;
					case 4:
						sprite = isWallType(tileBottomType) ? 14 + hash % 3 : 27 + hash % 2; break;
					case 5:
						sprite = 19 + hash % 2; break;
					case 6: sprite = 10; break;
					case 7: sprite = row > col ? 21 : 22; break;
					case 8: sprite = 23; break;
					case 9: sprite = 24; break;
					case 10: sprite = hash % 5 == 0 ? 26 : 25; break;
					case 11: sprite = 29 + hash % 2; break;
					default: sprite = 0;
				}
				// Lanes and paths get bits 0 to 3 where they meet ground, cover or walls. The
				// diagonal band gets bits 4 to 7 toward anything outside the lane family. Base
				// areas get bits 10 to 13 toward anything other than 7, 8 or 9.
				for (int d = 0; d < 4; d++) {
					int neighbor = getTile(col + dx[d], row + dy[d]);
					if (tile == 2 | tile == 11)
						if (neighbor == 0 | neighbor == 1 | neighbor == 5 | neighbor == 4 | neighbor == 3) mask |= 1 << d;
					if (tile == 6 && neighbor != 6 && neighbor != 2 && neighbor != 10 && neighbor != 11) mask |= 1 << (d + 4);
					if (tile == 7 && neighbor != 7 && neighbor != 8 && neighbor != 9) mask |= 1 << (d + 10);
				}
				// Bits 256 and 512 mark a non-wall tile with a wall of code 4 or 3 directly below
				// it.
				if (!isWallType(tile) && tileBottomType == 4) mask |= 256;
				if (!isWallType(tile) && tileBottomType == 3) mask |= 512;
				tileSprites[index] = (byte)sprite; tileEdgeMasks[index] = (short)mask;
			}
		}
		for (int i = 0; i < 50; i++) icons[i] = null;
		for (int i = 0; i < MatchDraft.slotCount; i++) {
			int idx = MatchDraft.slotChampion[i] >= 0 ? MatchDraft.slotChampion[i] : 0;
			if (icons[idx] == null) icons[idx] = HeroSkins.tintImage(GameCanvas.loadImage("/h" + idx + ".png"), idx, MatchDraft.slotLevel[i]);
		}
	}

	// returns a background block image, loading it on demand and evicting the least recently used one
	static Image getTileImage(int tx, int ty) {
		// Out-of-range blocks and the generated map (null cache) give null.
		if (imageCache == null || tx < 0 || ty < 0 || tx >= mapWidth / 8 || ty >= mapHeight / 8) return null;
		// The clock rises on every request, and the stamp stored below makes the least recently
		// drawn block the oldest.
		int index = ty * (mapWidth / 8) + tx; imageCacheClock++;
		if (imageCache[index] == null) {
			// At most 24 blocks stay loaded at quality 0 and 14 otherwise. The oldest are evicted
			// until there is room.
			int limit = GameProgress.quality == 0 ? 24 : 14;
			while (loadedBlockCount >= limit) {
				int evict = -1, oldest = 1073741824;
				for (int k = 0; k < imageCache.length; k++)
					if (imageCache[k] != null && imageCacheUse[k] < oldest) { oldest = imageCacheUse[k]; evict = k; }
				// Nothing loaded means nothing to evict, which ends the loop.
				if (evict < 0) break;
				imageCache[evict] = null; loadedBlockCount--;
			}
			// Blocks are named /b/x_y.png by block column and row.
			imageCache[index] = GameCanvas.loadImage("/b/" + tx + "_" + ty + ".png");
			// A failed load stays null and uncounted, so it is tried again on the next request.
			if (imageCache[index] != null) loadedBlockCount++;
		}
		imageCacheUse[index] = imageCacheClock; return imageCache[index];
	}

	private static void loadMapImage() {
		if (loadedMap) {
			// The loaded map uses one colour per tile in pixelBuffer, so the image must be exactly
			// mapWidth by mapHeight.
			mapImage = GameCanvas.loadImage("/m5s.png"); pixelBuffer = new int[mapWidth * mapHeight];
			try {
				if (mapImage == null) throw new RuntimeException();
				// getRGB throws when the image is smaller than the map, which also leads to the
				// palette fallback.
				mapImage.getRGB(pixelBuffer, 0, mapWidth, 0, 0, mapWidth, mapHeight); return;
			} catch (Throwable ex) {
				// fall back to flat colours per tile type
				int[] palette = {0x6E9B3D, 0x6A973A, 0xB49A6A, 0x4A5652, 0x2A5A2A, 0x3A7A3A,
					0x2F8FA0, 0x9A9A98, 0x3A7AE8, 0xE03A3A, 0x4A3A5A, 0xA49866};
				// The palette is indexed by tile code 0 to 11.
				for (int i = 0; i < pixelBuffer.length; i++) pixelBuffer[i] = palette[tileGrid[i]];
			}
			return;
		}
		try {
			// The generated map's image has one pixel per tile. A failure leaves mapImage null.
			mapImage = Image.createImage(mapWidth, mapWidth); Graphics g = mapImage.getGraphics();
			int[] palette = {0x3F8A3A, 0x3C8538, 0xC9B48A, 0x5E6470, 0x1F4A22, 0x2E8A3A,
				0x2F8FB0, 0x8A8F9C, 0x3A7AE8, 0xE03A3A, 0x4A3A5A, 0xA49866};
			for (int row = 0; row < mapWidth; row++)
				for (int col = 0; col < mapWidth; col++) { g.setColor(palette[tileGrid[row * mapWidth + col]]); g.fillRect(col, row, 1, 1); }
		} catch (Throwable ex) { mapImage = null; }
	}

    static int[] statCounters = new int[28];
    static int[] respawnTimers = new int[20];

    private static void resetBattle() {
        // Clears the AI's per-side defence caches, so the new match starts with no intruders
        // remembered.
        UnitAi.defendRadii[0] = UnitAi.defendRadii[1] = 0;
        UnitAi.intruderTurn[0] = UnitAi.intruderTurn[1] = -1;
        UnitAi.contestedTurn[0] = UnitAi.contestedTurn[1] = -1;
        UnitAi.cachedIntruders[0] = UnitAi.cachedIntruders[1] = null;
        // -1 makes the next isBaseExposed call count towers again.
        cachedTick = -1;
        gameTime = 0; stepAccumulator = 0; lastFrameTime = 0L; paused = false;
        // The first wave comes at 8 s in practice and 10 s otherwise, matching the countdown
        // messages at 1, 5 and 7 s in updateHero.
        nextWaveTime = botMode ? 8000 : 10000;
        planEndTimes[0] = planEndTimes[1] = 0;
        planHeroMasks[0] = planHeroMasks[1] = 0;
        superMinionLanes[0] = superMinionLanes[1] = 0;
        caesarSide = -1;
        caesarLevel = 0;
        nextGoldGrantTime = wavesSpawned = 0;
        winningTeam = -1;
        scores[0] = scores[1] = 0;
        dragonBaronKills[0] = dragonBaronKills[1] = dragonBaronKills[2] = dragonBaronKills[3] = 0;
        // Dragon and baron levels restart at 1, not 0.
        dragonBaronLevels[0] = dragonBaronLevels[1] = 1;
        // Creep tiers and dragon windows start over, so no side keeps an old upgrade.
        bestTier[0] = bestTier[1] = 0;
        empowerEndTime[0] = empowerEndTime[1] = 0;
        winDelay = 0;
        // Freeing every pool slot means no shot, zone counter, effect or floating text from the
        // last match is drawn or simulated.
        for (int i = 0; i < 64; i++) projectileActive[i] = false;
        for (int i = 0; i < 20; i++) assistCounts[i] = 0;
        for (int i = 0; i < 40; i++) fxTimeLeft[i] = 0;
        for (int i = 0; i < 14; i++) messageTimer[i] = 0;
        // The news lines keep game-time deadlines, which the last match's would outlive.
        for (int i = 0; i < 3; i++) newsTexts[i] = null;
        overlayMode = 0;
        nextUnitId = 0;
        selectedMenuIndex = 0;
        matchOver = false;
        menuTarget = null;
        dummyUnit = null;
        resetDamageTracking();
        botWavesOn = true;
        botAutoRevive = true;
    }

    /**
     * Runs before a match is set up (MatchDraft, after the seed is set): the camps spawned in
     * phase 1 grow with gameTime, which still holds the last match's, and keys or a drag still
     * held when the last match ended would move the hero of this one.
     */
    static void resetBeforeSetup() {
        gameTime = 0;
        resetInput();
    }

    static void beginMatch() {
        // Starts the frame clock from the system time. tickFrame measures its first step from this
        // value.
        lastFrameTime = System.currentTimeMillis();
        stepAccumulator = 0;
        paused = false;
        if (localPlayer != null) {
            // The camera starts on the local hero instead of panning there.
            cameraCenterX = localPlayer.pixelX >> 4;
            cameraCenterY = localPlayer.pixelY >> 4;
        }
        addNewsLine("Chào mừng đến Việt Nam Arena!", 0xFFE080);
        if (botMode) addNewsLine("Luyện tập: phím mềm trái để hồi máu / đặt lại", 0xA0D0FF);
        if (ChampionConfig.loadError != null && GameProgress.isDisplayFlagOn(32)) addNewsLine("Lỗi dữ liệu: " + ChampionConfig.loadError, 0xFF8080);
    }

    static void requestPause() {
        // Goes through the event queue as type 6, so handleCommand sets the pause in frame order
        // like any other input.
        addEvent(6, 0, 0);
    }

    // Repeated copies of the same item give a reduced share of its stats.
    static int duplicateBonus(Unit unit, int index) {
        // Four item ids always give their full stats, however many copies are held.
        if (ignoresDuplicates(unit.items[index])) return 100;
        int duplicateIndex = 0;
        for (int i = 0; i < index; i++) {
            if (unit.items[i] == unit.items[index]) ++duplicateIndex;
        }
        // For items [A, B, A, A], the copies at slots 2 and 3 give 40% and 20% of A's stats.
        return duplicateIndex == 0 ? 100 : duplicateIndex == 1 ? 40 : 20;
    }

    private static boolean ignoresDuplicates(int itemId) {
        return itemId == 0 || itemId == 5 || itemId == 25 || itemId == 28;
    }

    static int typeDuplicateBonus(Unit unit, int itemId) {
        // The share the next copy of itemId would give, counting the copies already held: none
        // 100, one 40, two or more 20.
        if (ignoresDuplicates(itemId)) return 100;
        int c = 0;
        for (int i = 0; i < unit.itemCount; i++) if (unit.items[i] == itemId) ++c;
        return c == 0 ? 100 : c == 1 ? 40 : 20;
    }

    private static void updateItemPassives(Unit unit) {
        // Runs every hero step, so 50 ms is added each time. A growth item gains a stack every 30
        // s, up to 16. recalcStats turns the stacks into HP, ability power or attack.
        if (unit.growthStacks < 16 && growthKind(unit) > 0) {
            unit.growthTimer += 50;
            if (unit.growthTimer >= 30000) { unit.growthTimer = 0; ++unit.growthStacks; recalcStats(unit, false); }
        }
        // Flag 17 gives a shield of 300 + 50 per level for at least 4 s, then waits 18 s.
        if (hasFlag(unit, 17) && unit.shieldCooldown <= 0) {
            unit.shield = Math.max(unit.shield, 300 + 50 * unit.level);
            unit.shieldTime = Math.max(unit.shieldTime, 4000);
            unit.shieldCooldown = 18000;
        }
        // Flag 16, once per second: enemies other than towers and bases within 60 pixels take (100
        // + 4 x level) true-flagged magic damage, doubled against non-heroes. At level 10 that is
        // 140 to heroes and 280 to creeps.
        if ((gameTime % 1000) == 0 && hasFlag(unit, 16)) {
            for (int i = 0; i < unitCount; ++i) {
                Unit other = units[i];
                if (other.alive && other.team != unit.team && canAttack(unit, other) && distanceSquared(other, unit) < 3600 && other.type != 2 && other.type != 3)
                    applyDamage(unit, other, (100 + 4 * unit.level) * (other.type == 0 ? 1 : 2), true, false, false);
            }
        }
        // Team passives are checked every 250 ms. Only the first of flags 20 to 24 that the hero
        // holds is tried, because the branches are chained.
        if (unit.synergyCooldown <= 0 && (gameTime % 250) == 0) {
            int level = unit.level;
            // Flag 20: if any ally within 200 pixels is under 45% HP with an enemy hero within
            // 220, every ally within 200 gets a shield of 880 + 80 per level above 1. Cooldown 60
            // s.
            if (hasFlag(unit, 20)) {
                boolean triggered = false;
                for (int i = 0; i < heroCount; ++i) {
                    Unit ally;
                    if ((ally = heroes[i]).alive && ally.team == unit.team && distanceSquared(ally, unit) < 40000 && ally.hpPercent() < 45 && hasEnemyNear(ally, 220)) triggered = true;
                }
                if (triggered) {
                    for (int i = 0; i < heroCount; ++i) {
                        Unit ally = heroes[i];
                        if (ally.alive && ally.team == unit.team && distanceSquared(ally, unit) < 40000) {
                            ally.shield = Math.max(ally.shield, 880 + 80 * (level - 1));
                            ally.shieldTime = Math.max(ally.shieldTime, 2000);
                            addEffect(0, ally.pixelX >> 4, ally.pixelY >> 4, 0, 0, 14, 0xFFE060, 400);
                        }
                    }
                    unit.synergyCooldown = 60000;
                    showUnitMessage(unit, "Thần Khiên");
                }
            } else if (hasFlag(unit, 21)) {
                // Flag 21: triggers on an ally within 200 pixels stunned for over 300 ms, or under
                // 35% HP with an enemy near. Allies in range lose stun and slow and heal 550 + 50
                // per level above 1. Cooldown 90 s.
                boolean triggered = false;
                for (int i = 0; i < heroCount; ++i) {
                    Unit ally;
                    if ((ally = heroes[i]).alive && ally.team == unit.team && distanceSquared(ally, unit) < 40000 && (ally.stunTimer > 300 || ally.hpPercent() < 35 && hasEnemyNear(ally, 220))) triggered = true;
                }
                if (triggered) {
                    for (int i = 0; i < heroCount; ++i) {
                        Unit ally = heroes[i];
                        if (ally.alive && ally.team == unit.team && distanceSquared(ally, unit) < 40000) {
                            ally.stunTimer = 0; ally.slowTime = 0; ally.slowPercent = 0;
                            ally.hp = Math.min(ally.maxHp, ally.hp + 550 + 50 * (level - 1));
                            addEffect(0, ally.pixelX >> 4, ally.pixelY >> 4, 0, 0, 14, 0x80FF80, 400);
                        }
                    }
                    unit.synergyCooldown = 90000;
                    showUnitMessage(unit, "Mở Trói");
                }
            } else if (hasFlag(unit, 22)) {
                // Flag 22: with an enemy hero within 260, allies within 200 get a 40% eye buff and
                // lose blindness, and enemies within 260 are blinded for 4 s.
                if (hasEnemyNear(unit, 260)) {
                    for (int i = 0; i < heroCount; ++i) {
                        Unit ally;
                        if ((ally = heroes[i]).alive && ally.team == unit.team && distanceSquared(ally, unit) < 40000) {
                            ally.eyeBuffPercent = Math.max(ally.eyeBuffPercent, 40);
                            ally.eyeBuffTime = Math.max(ally.eyeBuffTime, 2000);
                            ally.blindTime = 0;
                        }
                    }
                    for (int i = 0; i < heroCount; ++i) {
                        Unit enemy;
                        if ((enemy = heroes[i]).alive && enemy.team != unit.team && distanceSquared(enemy, unit) < 67600)
                            enemy.blindTime = Math.max(enemy.blindTime, 4000);
                    }
                    unit.synergyCooldown = 45000;
                    showUnitMessage(unit, "Ma Nhãn");
                }
            } else if (hasFlag(unit, 23)) {
                Unit target = null;
                for (int i = 0; i < heroCount; ++i) {
                    Unit candidate;
                    // Picks the lowest-HP enemy hero that the unit's team can see, within radius
                    // 230 (52900 squared). Damage is a tenth of that target's max HP.
                    if ((candidate = heroes[i]).alive && candidate.team != unit.team && candidate.isVisibleTo(unit.team) && distanceSquared(candidate, unit) < 52900 && (target == null || candidate.hp < target.hp))
                        target = candidate;
                }
                if (target != null) {
                    addEffect(5, unit.pixelX >> 4, (unit.pixelY >> 4) - 10, target.pixelX >> 4, (target.pixelY >> 4) - 8, 0, 0xFF8040, 300);
                    applyDamage(unit, target, target.maxHp / 10, true, true, false);
                    target.slowPercent = Math.max(target.slowPercent, 30);
                    target.slowTime = Math.max(target.slowTime, 1000);
                    unit.synergyCooldown = 45000;
                    showUnitMessage(unit, "Hủy Diệt");
                }
            } else if (hasFlag(unit, 24) && hasEnemyNear(unit, 230)) {
                // Flag 24: with an enemy hero within 230, allies within 200 get 22% power plus 2
                // per level above 1, for 5 s.
                for (int i = 0; i < heroCount; ++i) {
                    Unit ally;
                    if ((ally = heroes[i]).alive && ally.team == unit.team && distanceSquared(ally, unit) < 40000) {
                        ally.powerBuffPercent = Math.max(ally.powerBuffPercent, 22 + 2 * (level - 1));
                        ally.powerBuffTime = Math.max(ally.powerBuffTime, 5000);
                        addEffect(0, ally.pixelX >> 4, ally.pixelY >> 4, 0, 0, 14, 0xC0C0FF, 400);
                    }
                }
                unit.synergyCooldown = 45000;
                showUnitMessage(unit, "Nguyên Lực");
            }
        }
        // A bot hero with a followTarget helps it when that ally drops below 55% HP with an enemy
        // hero within 220 pixels.
        if (!unit.isHuman && unit.followTarget != null && unit.assistCooldown <= 0 && unit.followTarget.hpPercent() < 55 && hasEnemyNear(unit.followTarget, 220))
            UnitAi.helpAlly(unit);
    }

    private static void showUnitMessage(Unit unit, String s) {
        // Team-passive callouts reach the news only from the local hero or an ally within 220
        // pixels of it.
        if (unit == localPlayer || (localPlayer != null && unit.team == localPlayer.team && distanceSquared(unit, localPlayer) < 48400))
            addNewsLine(GameData.removeDiacritics(GameData.heroNames[unit.classIndex]) + ": " + s, 0xFFE080);
    }

    private static boolean hasEnemyNear(Unit unit, int range) {
        // Counts only living enemy heroes. Creeps, towers and monsters never make this true.
        for (int i = 0; i < heroCount; ++i) {
            Unit other;
            if ((other = heroes[i]).alive && other.team != unit.team && distanceSquared(other, unit) < range * range) return true;
        }
        return false;
    }

    private static int growthKind(Unit unit) {
        // The first held item with a nonzero column 18 decides the growth kind: 1 for HP, 2 for
        // ability power, 3 for attack.
        for (int i = 0; i < unit.itemCount; ++i) {
            int n;
            if ((n = GameData.itemStats[unit.items[i]][18]) > 0) return n;
        }
        return 0;
    }

    /**
     * Bits are set in recalcStats from each item's column 17, so a flag holds while any such item
     * is held.
     */
    static boolean hasFlag(Unit unit, int flag) { return (unit.passiveFlags & (1 << flag)) != 0; }

    static void recalcStats(Unit unit, boolean fullHeal) {
        // Stats are rebuilt from scratch each time, so calling this again after any change never
        // stacks bonuses.
        int levelIndex = unit.level - 1;
        int oldMax = unit.maxHp, oldCur = unit.hp;
        int[] base = ChampionConfig.heroStats[unit.classIndex];
        int[] scale = ChampionConfig.growth;
        // Base stats grow linearly by a percent per level above 1. Base HP 600 with growth 10 at
        // level 5 gives 600 x 140 / 100 = 840.
        int hp = base[0] * (100 + scale[0] * levelIndex) / 100;
        int mana = base[1] * (100 + scale[1] * levelIndex) / 100;
        int attack = base[2] * (100 + scale[2] * levelIndex) / 100;
        // Ability power also gets a flat 8 per level above 1.
        int abilityPower = base[3] * (100 + scale[3] * levelIndex) / 100 + (levelIndex << 3);
        int armor = base[4] * (100 + scale[4] * levelIndex) / 100;
        int magicResist = base[5] * (100 + scale[5] * levelIndex) / 100;
        int attackSpeed = 0, crit = 0, moveSpeed = 0, lifeSteal = 0, cooldown = 0;
        int penetration = 0, hpRegen = 0, manaRegen = 0;
        int itemAttack = 0, itemAbilityPower = 0;
        int passiveFlags = 0;
        for (int i = 0; i < unit.itemCount; ++i) {
            // Item columns: 1 price, 2 HP, 3 mana, 4 attack, 5 ability power, 6 armor, 7 magic
            // resist, 8 attack speed, 9 crit, 10 move speed, 11 lifesteal, 12 cooldown, 13
            // category, 14 penetration, 15 and 16 regen, 17 passive flag, 18 growth kind. Each is
            // scaled by the copy share from duplicateBonus.
            int[] stats = GameData.itemStats[unit.items[i]];
            int dupBonus = duplicateBonus(unit, i);
            hp += stats[2] * dupBonus / 100; mana += stats[3] * dupBonus / 100; itemAttack += stats[4] * dupBonus / 100; itemAbilityPower += stats[5] * dupBonus / 100;
            armor += stats[6] * dupBonus / 100; magicResist += stats[7] * dupBonus / 100; attackSpeed += stats[8] * dupBonus / 100; crit += stats[9] * dupBonus / 100;
            moveSpeed += stats[10] * dupBonus / 100; lifeSteal += stats[11] * dupBonus / 100; cooldown += stats[12] * dupBonus / 100; penetration += stats[14] * dupBonus / 100;
            hpRegen += stats[15] * dupBonus / 100; manaRegen += stats[16] * dupBonus / 100;
            if (stats[17] > 0) passiveFlags |= 1 << stats[17];
        }
        // itemPowerPercent scales only the item part, before it is added to the base.
        itemAttack = itemAttack * itemPowerPercent / 100;
        itemAbilityPower = itemAbilityPower * itemPowerPercent / 100;
        attack += itemAttack;
        abilityPower += itemAbilityPower;
        unit.itemAbilityPower = itemAbilityPower;
        // Growth stacks add 60 HP, 5 ability power or 3 attack each, depending on the kind.
        int growthKind = growthKind(unit);
        if (growthKind == 1) hp += unit.growthStacks * 60;
        else if (growthKind == 2) abilityPower += unit.growthStacks * 5;
        else if (growthKind == 3) attack += unit.growthStacks * 3;
        // Flag 10 raises ability power by 35%, after the item and growth parts are in.
        if ((passiveFlags & 1024) != 0) abilityPower = abilityPower * 135 / 100;
        if (ChampionConfig.hpBalance[unit.classIndex] != 100) hp = hp * ChampionConfig.hpBalance[unit.classIndex] / 100;
        // Penetration caps at 75%, and it is applied to the target's defense in applyDamage.
        unit.armorPenetration = Math.min(penetration, 75);
        unit.hpRegen = hpRegen;
        unit.manaRegen = manaRegen;
        unit.passiveFlags = passiveFlags;
        // Bots at AI level 3 get 12% more HP, attack and ability power.
        if (unit.aiLevel == 3 && !unit.isHuman && unit.classIndex >= 0) { hp = hp * 112 / 100; attack = attack * 112 / 100; abilityPower = abilityPower * 112 / 100; }
        if (unit.startRank > 0) {
            // Each upgrade level of the hero adds 2%, so level 5 gives 110%.
            hp = hp * (100 + (unit.startRank << 1)) / 100;
            attack = attack * (100 + (unit.startRank << 1)) / 100;
            abilityPower = abilityPower * (100 + (unit.startRank << 1)) / 100;
        }
        // bonusMaxHp is added after every percent scaling, so it is never multiplied.
        hp += unit.bonusMaxHp;
        unit.maxHp = hp; unit.maxMana = mana; unit.attackPower = attack; unit.abilityPower = abilityPower; unit.armor = armor; unit.magicResist = magicResist;
        // Caps: attack speed 150, crit 40, lifesteal 60, cooldown 40.
        unit.attackSpeedBonus = Math.min(attackSpeed, 150); unit.critChance = Math.min(crit, 40);
        unit.moveSpeedBonus = moveSpeed; unit.lifeSteal = Math.min(lifeSteal, 60); unit.cooldownReduction = Math.min(cooldown, 40);
        // Range, attack interval and move speed always come from the class row. Items change speed
        // only through moveSpeedBonus.
        unit.attackRange = base[8]; unit.attackInterval = base[7]; unit.moveSpeed = base[6];
        // Without fullHeal, current HP moves by the change in max, limited to 1 up to the new max.
        // 800/1000 going to a max of 1200 gives 1000, and going to 700 gives 500.
        if (fullHeal) unit.hp = hp;
        else if (oldMax > 0) { unit.hp = Math.max(1, oldCur + (hp - oldMax)); if (unit.hp > hp) unit.hp = hp; }
        // Mana is only capped, never raised, so callers fill it themselves.
        if (unit.mana > mana) unit.mana = mana;
    }

    /**
     * Exp to pass a level: 135 at level 1, 180 at level 2, 90 + 45 x level in general.
     */
    static int xpForLevel(int n) { return 90 + n * 45; }

    private static void addExp(Unit unit, int amount) {
        // Level 15 is the cap. Exp beyond it is thrown away.
        if (unit.level >= 15) return;
        // Game mode 6 gives 80% more exp.
        if (MatchDraft.gameMode == 6) amount = amount * 18 / 10;
        unit.exp += amount;
        // Exp left over carries on, so one large gain can give several levels.
        while (unit.level < 15 && unit.exp >= xpForLevel(unit.level)) {
            unit.exp -= xpForLevel(unit.level);
            levelUp(unit);
        }
    }

    static void levelUp(Unit unit) {
        if (unit.level >= 15) return;
        // Level first, so recalcStats and unlockSkills see the new level.
        int level = ++unit.level;
        recalcStats(unit, false);
        // A level-up heals 10% of the new max HP, for example 200 at a max of 2000.
        unit.hp += unit.maxHp / 10;
        if (unit.hp > unit.maxHp) unit.hp = unit.maxHp;
        if (unit == localPlayer) {
            addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 22, 0xFFE060, 500);
            addNewsLine("Lên cấp " + level + "!", 0xFFE060);
            if (gameTime > 1000) SoundManager.playSound(14);
        }
        // Announces new ranks only for the local player.
        unlockSkills(unit, true);
    }

    private static boolean canUnlockSkill(Unit unit, int slot) {
        // Ultimate ranks come at levels 4, 8 and 12 (at most 3). Skill 1 ranks come at 1, 3, 5,
        // ..., 11 and skill 2 at 2, 4, ..., 12 (at most 6 each).
        int rank = unit.skillRanks[slot];
        if (slot == 2) return rank < 3 && unit.level >= 4 * (rank + 1);
        if (rank >= 6) return false;
        if (slot == 0) return unit.level >= 2 * rank + 1;
        return unit.level >= 2 * rank + 2;
    }

    static void unlockSkills(Unit unit, boolean announce) {
        // Spends points while the level exceeds the ranks of slots 0 to 2, trying the ultimate,
        // then skill 1, then skill 2. By level 4 that gives skill 1 rank 2, skill 2 rank 1 and the
        // ultimate rank 1.
        while (unit.level - unit.skillRanks[0] - unit.skillRanks[1] - unit.skillRanks[2] > 0) {
            int slot = -1;
            if (canUnlockSkill(unit, 2)) slot = 2;
            else if (canUnlockSkill(unit, 0)) slot = 0;
            else if (canUnlockSkill(unit, 1)) slot = 1;
            if (slot < 0) break;
            ++unit.skillRanks[slot];
            if (announce && unit == localPlayer) {
                String skillName = (slot == 2) ? "Chiêu cuối" : ("Kỹ năng " + (slot + 1));
                addNewsLine(unit.skillRanks[slot] == 1
                        ? "MỞ KHÓA " + skillName.toUpperCase() + "!"
                        : "Nâng " + skillName + " lên bậc " + unit.skillRanks[slot],
                        unit.skillRanks[slot] == 1 ? 0x80FF80 : 0xA0E0FF);
                if (unit.skillRanks[slot] == 1) {
                    addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 30, 0x80FF80, 600);
                    GameCanvas.showToast("Mở khóa " + skillName + "!");
                }
            }
        }
    }

    static int nextRankLevel(Unit unit, int slot) {
        // The same thresholds as canUnlockSkill, without the caps. The level needed for the next
        // rank.
        if (slot == 2) return 4 * (unit.skillRanks[2] + 1);
        if (slot == 0) return 2 * unit.skillRanks[0] + 1;
        return 2 * unit.skillRanks[1] + 2;
    }

    static int getSkillScale(Unit unit, int slot) {
        // Rank 0 counts as rank 1. The ultimate adds 35% per rank above 1 and other skills 15%, so
        // skill rank 3 gives 130.
        int max = Math.max(1, unit.skillRanks[slot]);
        if (slot == 2) return 100 + 35 * (max - 1);
        return 100 + 15 * (max - 1);
    }

    private static void addGold(Unit unit, int amount) {
        // Every reward through here is raised by 40%, then doubled in game mode 4 or raised 80% in
        // mode 6. 200 becomes 280, or 560 in mode 4.
        int n = amount * 14 / 10;
        if (MatchDraft.gameMode == 4) n <<= 1;
        else if (MatchDraft.gameMode == 6) n = n * 18 / 10;
        unit.gold += n;
        unit.goldEarned += n;
        // Floating gold text appears only for the local player and only for amounts of 15 or more.
        if (unit == localPlayer && n >= 15)
            addMessage(unit.pixelX >> 4, (unit.pixelY >> 4) - 18, "+" + n, 0xFFD040);
    }

    /**
     * Indexed by side. A nonzero tier upgrades that side's new creeps, until empowerEndTime[side] when
     * empowerMs is positive.
     */
    static int[] bestTier = new int[2];
    /**
     * Densified lane waypoints as x, y pixel pairs, from side 0's end to side 1's end, about 40
     * pixels apart. Creeps walk them by index, and pointAlongPath measures along them.
     */
    static int[][] lanePaths = new int[3][];
    private static int rewardPool;
    private static int rewardTimer;

    static void tickFrame() {
        // While a replay fast-forwards to its next highlight, the replay runs the steps itself.
        if (Replay.overlayOnly) {
            Replay.update();
            return;
        }

        // Frame time comes from GameCanvas, so simulation pacing follows the canvas clock.
        long nowMs = GameCanvas.frameTime;
        // After a reset (0), the first frame takes the current time as its start and simulates
        // nothing.
        if (lastFrameTime == 0L) lastFrameTime = nowMs;
        int dtMs = (int) (nowMs - lastFrameTime);
        lastFrameTime = nowMs;
        // A long gap, such as a system pause, counts as only 250 ms.
        if (dtMs > 250) { dtMs = 250; } // cap the step after a long pause

        // Apply queued events.
        int evtN = drainEvents();
        // Events are played every frame, before the pause check, so menu and unpause input still
        // work while paused.
        for (int ei = 0; ei < evtN; ei++) {
            Replay.playEvent(activeEventTypes[ei], activeEventA[ei], activeEventB[ei]);
        }

        // The pause menu (overlay 1) stops the simulation as well as the paused flag. The shop and
        // scoreboard overlays do not.
        if (!paused && overlayMode != 1) {

            // Spectators pick a speed from SpectatorMenu.speedOptions. Playing always runs at 1x.
            int mul = spectating ? SpectatorMenu.speedOptions[SpectatorMenu.speedLevel - 1] : 1;

            // Fixed 50 ms game ticks, scaled by the spectate speed; at most
            // 5 × mul ticks per frame, the rest is dropped.
            stepAccumulator += dtMs * mul;
            int bursts = 0;
            while (stepAccumulator >= 50 && bursts < 5 * mul) {
                stepSimulation();
                stepAccumulator -= 50;
                bursts++;
            }
            if (bursts == 5 * mul) {
                stepAccumulator = 0;
            }

            // Spectator free camera: arrows pan at 35 pixels per second, limited to the map.
            if (spectating && SpectatorMenu.freeCamera) {
                // Left and right drive cameraCenterX, up and down drive cameraCenterY.
                int cdy = (inputDown ? 1 : 0) - (inputUp ? 1 : 0);
                int cdx = (inputRight ? 1 : 0) - (inputLeft ? 1 : 0);
                // Free camera speed scales with frame time. For example, 50 ms gives 17 pixels, and
                // the 250 ms cap gives 87.
                int spd = dtMs * 35 / 100;
                cameraCenterX += cdx * spd;
                cameraCenterY += cdy * spd;
                if (cameraCenterX < 0) cameraCenterX = 0;
                if (cameraCenterY < 0) cameraCenterY = 0;
                if (cameraCenterX > mapPixelWidth) cameraCenterX = mapPixelWidth;
                if (cameraCenterY > mapPixelHeight) cameraCenterY = mapPixelHeight;
            } else if (localPlayer != null && !localPlayer.alive && winningTeam < 0 && !spectating) {
                int cdy = (inputDown ? 1 : 0) - (inputUp ? 1 : 0);
                int cdx = (inputRight ? 1 : 0) - (inputLeft ? 1 : 0);
                // A dead local player can pan more slowly: 50 ms gives 15 pixels.
                int spd = dtMs * 3 / 10;
                cameraCenterX += cdx * spd;
                cameraCenterY += cdy * spd;
                if (cameraCenterX < 0) cameraCenterX = 0;
                if (cameraCenterY < 0) cameraCenterY = 0;
                if (cameraCenterX > mapPixelWidth) cameraCenterX = mapPixelWidth;
                if (cameraCenterY > mapPixelHeight) cameraCenterY = mapPixelHeight;
            } else if (localPlayer != null) {
                // Unit positions are kept in 1/16-pixel steps, so >> 4 gives pixels.
                int tgX = localPlayer.pixelX >> 4;
                int tgY = localPlayer.pixelY >> 4;
                // Closes half the gap each frame, then snaps when within 2 pixels so it does not
                // creep toward the target forever.
                cameraCenterX += (tgX - cameraCenterX) / 2;
                cameraCenterY += (tgY - cameraCenterY) / 2;
                if (Math.abs(tgX - cameraCenterX) < 2) cameraCenterX = tgX;
                if (Math.abs(tgY - cameraCenterY) < 2) cameraCenterY = tgY;
            }
            // winDelay is never reset here, so once it passes 3000 ms, finishMatch(false) is
            // called on every later frame while on screen 25.
            if (winningTeam >= 0) {
                winDelay += dtMs;
                if (winDelay > 3000 && GameCanvas.screenId == 25) {
                    finishMatch(false);
                }
            }
            // Replay.update runs once per running frame, after the steps.
            Replay.update();
        } else {
            // A stopped match still drops stale touch state and closes overlays after a win.
            clearState();
        }
    }

    static void stepSimulation() {
        // Replay.step runs before the clock advances, so it sees the step number about to run.
        Replay.step();
        // The clock rises first, so every per-step test below sees the new value.
        gameTime += 50;
        clearState();
        // After a win, only effects and texts keep aging. Units, shots and zones freeze.
        if (winningTeam >= 0) {
            tickEffects();
            return;
        }

        // Outside practice, both sides' armies are replanned every 15 s of game time.
        if (gameTime > 0 && gameTime % 15000 == 0 && !botMode) {
            UnitAi.planArmy(0);
            UnitAi.planArmy(1);
        }

        // wavesSpawned counts waves, so every third wave adds one type-2 unit per lane.
        if (gameTime >= nextWaveTime && (!botMode || botWavesOn)) {
            wavesSpawned++;

            // Count live units of state 1.
            int alive = 0;
            for (int ai = 0; ai < unitCount; ai++) {
                if (units[ai].alive && units[ai].type == 1) {
                    alive++;
                }
            }

            // every third wave is a boss wave
            boolean bossWave = (wavesSpawned % 3 == 0);

            // After ten minutes one side gets a boosted wave when the tower counts differ.
            int catchUpSide = -1;
            if (gameTime >= 600000) {
                int redTowersLost = countLostTowers(1);
                int blueTowersLost = countLostTowers(0);
                // Side 0 is boosted when countLostTowers(1) is higher, and side 1 when
                // countLostTowers(0) is higher. A tie boosts no one.
                catchUpSide = redTowersLost > blueTowersLost ? 0 : (blueTowersLost > redTowersLost ? 1 : -1);
            }

            spawnLoop:
            {
                // both sides
                for (int s = 0; s < 2; s++) {
                    // three lanes
                    for (int lane = 0; lane < 3; lane++) {
                        // mode 2 uses the middle lane only
                        if (matchMode == 2 && lane != 1) {
                            continue;
                        }

                        // superMinionLanes holds one bit per lane for each side. A set bit, or the
                        // catch-up side, replaces the normal pattern with five type-3 units.
                        boolean superWave = (superMinionLanes[s] & (1 << lane)) != 0
                                || catchUpSide == s;
                        // The normal wave is three melee (type 0) and two ranged (type 1), cut to
                        // 0, 0, 1 in low detail. A super lane sends five type 3.
                        int[] pattern = superWave
                                ? new int[]{3, 3, 3, 3, 3}
                                : GameProgress.lowDetail
                                ? new int[]{0, 0, 1}
                                : new int[]{0, 0, 0, 1, 1};
                        // The side that last killed the kind-4 camp sends two extra units per
                        // lane.
                        int extraCount = caesarSide == s ? 2 : 0;
                        // With a boss wave and that bonus, a normal lane spawns 5 + 1 + 2 = 8
                        // units.
                        int spawnCount = pattern.length + (bossWave ? 1 : 0) + extraCount;

                        for (int ui = 0; ui < spawnCount; ui++) {
                            if (alive >= 96) {
                                break spawnLoop;
                            }

                            // pick the unit type
                            int uType;
                            // Slots past the pattern are the boss (type 2) first, then extra units
                            // of type 4, or type 5 once caesarLevel is 3.
                            if (ui < pattern.length) {
                                uType = pattern[ui];
                            } else if (bossWave && ui == pattern.length) {
                                uType = 2;
                            } else if (caesarLevel >= 3) {
                                uType = 5;
                            } else {
                                uType = 4;
                            }

                            int[] path = lanePaths[lane];
                            // Side 0 spawns at the path's first point and side 1 at its last.
                            int spawnX = s == 0 ? path[0] : path[path.length - 2];
                            int spawnY = s == 0 ? path[1] : path[path.length - 1];
                            // Units line up behind the spawn point along the diagonal, 3 pixels
                            // apart (7 for type 3), with ±4 pixels of noise. Types 4 and up stop
                            // moving back after the sixth row.
                            int rowGap = (uType == 3) ? 7 : 3;
                            int rowIdx = (uType >= 4) ? Math.min(ui, 5) : ui;
                            int uX = spawnX + nextRandom(9) - 4
                                    - (s == 0 ? rowIdx * rowGap : -rowIdx * rowGap);
                            int uY = spawnY + nextRandom(9) - 4
                                    + (s == 0 ? rowIdx * rowGap : -rowIdx * rowGap);
                            Unit u;
                            if ((u = allocEntity(1, s, uX, uY)) == null) {
                                break spawnLoop;
                            }
                            alive++;

                            u.subType = uType;
                            u.lane = lane;
                            // Creeps start walking toward the second waypoint from their own end,
                            // so they do not turn back to the spawn point.
                            u.waypointIndex = s == 0 ? 1 : path.length / 2 - 2;
                            // A jitter of -6 to 6 is added to each waypoint, which spreads creeps
                            // off the centre line.
                            u.jitter = nextRandom(13) - 6;

                            int statMul = 100 + ((gameTime / 60000) << 2); // +4% per minute
                            if (uType == 0) {
                                u.maxHp = 1200;
                                u.attackPower = 80;
                                u.attackRange = 20;
                                u.attackInterval = 1000;
                            } else if (uType == 1) {
                                u.maxHp = 870;
                                u.attackPower = 105;
                                u.attackRange = 72;
                                u.attackInterval = 1200;
                            } else if (uType == 3) {
                                u.maxHp = 4800;
                                u.attackPower = 190;
                                u.attackRange = 24;
                                u.attackInterval = 1300;
                            } else if (uType == 4) {
                                u.maxHp = caesarLevel >= 2 ? 4300 : 3100;
                                u.attackPower = caesarLevel >= 2 ? 210 : 160;
                                u.attackRange = 70;
                                u.attackInterval = caesarLevel >= 2 ? 800 : 1200;
                            } else if (uType == 5) {
                                u.maxHp = 9500;
                                u.attackPower = 330;
                                u.attackRange = 80;
                                u.attackInterval = 615;
                            } else {
                                u.maxHp = 2270;
                                u.attackPower = 170;
                                u.attackRange = 90;
                                u.attackInterval = 1500;
                            }
                            // HP is 75% and attack 140% of the listed value after the time
                            // scaling. Type 0 at minute 5 (statMul 120) gets 1200 x 120 x 75 /
                            // 10000 = 1080 HP and 80 x 120 x 140 / 10000 = 134 attack.
                            u.maxHp = u.maxHp * statMul * 75 / 10000;
                            u.hp = u.maxHp;
                            u.attackPower = u.attackPower * statMul * 140 / 10000;

                            u.moveSpeed = 36;
                            u.armor = 10;
                            u.magicResist = 10;
                            u.radius = 5;
                            // Spawn delays grow by 100 ms per unit in the row. tickTimers counts
                            // them down.
                            u.spawnDelay = ui * 100;
                            u.tier = 0;

                            if (uType == 3) {
                                u.moveSpeed = 27;
                                u.armor = 45;
                                u.magicResist = 45;
                                u.radius = 7;
                            }

                            // caesarPower (default 75%) is applied on top of the time scaling, and
                            // only to types 4 and 5.
                            if (uType >= 4) {
                                u.maxHp = u.maxHp * caesarPower / 100;
                                u.hp = u.maxHp;
                                u.attackPower = u.attackPower * caesarPower / 100;
                            }
                            if (uType == 4) {
                                u.moveSpeed = 34;
                                u.armor = caesarLevel >= 2 ? 45 : 30;
                                u.magicResist = u.armor;
                                u.radius = 6;
                            }
                            if (uType == 5) {
                                u.moveSpeed = 34;
                                u.armor = 70;
                                u.magicResist = 70;
                                u.radius = 9;
                            }

                            // The second melee of a wave carries ability 3. Every other unit has
                            // none.
                            u.abilityId = (uType == 0) ? (ui == 1 ? 3 : 0) : 0;

                            if (uType < 4) {
                                // empowerMs <= 0 means a side's tier never expires.
                                if (bestTier[s] > 0 && (empowerMs <= 0 || gameTime < empowerEndTime[s])) {
                                    upgradeUnit(u, bestTier[s]);
                                }
                            }
                        }
                    }
                }

                // The wave horn plays on the first wave, or when the local hero is within 400
                // pixels of its own base.
                if (localPlayer != null && GameCanvas.screenId == 25) {
                    if (wavesSpawned == 1
                            || distanceSquaredTo(localPlayer, startX[localPlayer.team], startY[localPlayer.team])
                            < 160000) {
                        SoundManager.playSound(3);
                    }
                }
                // first spawn wave of the game
                if (wavesSpawned == 1 && localPlayer != null) {
                    setLastMessage("Lính đã xuất chiến!", localPlayer.team);
                }
            }

            // next wave time──────────────────────────────────────────────────────
            nextWaveTime = gameTime
                    + (matchMode == 0 ? 30000 : 25000)
                    * (MatchDraft.gameMode == 6 ? 7 : 10) / 10;
        }

        if (MatchDraft.gameMode == 4 && gameTime >= nextGoldGrantTime) {
            // Every 60 s all live heroes get a gold grant that grows with match time.
            nextGoldGrantTime = gameTime + 60000;
            // The grant grows by 25 per full minute. The first one paid, at 60050 ms, is 125. It
            // bypasses addGold's multiplier.
            int grant = 100 + 25 * (gameTime / 60000);
            // The check at the very start of the match only sets the next time and pays nothing.
            if (gameTime > 1000) {
                for (int i = 0; i < heroCount; i++) {
                    if (heroes[i].alive) {
                        heroes[i].gold += grant;
                        heroes[i].goldEarned += grant;
                    }
                }
                addNewsLine("Thần Tài ban lộc: +" + grant + " vàng cho mọi tướng!", 0xFFD040);
            }
        } else if (botMode && !botWavesOn && gameTime >= nextWaveTime) {
            // While practice waves are off, the next wave keeps moving 25 s ahead, so turning them
            // back on waits at most 25 s.
            nextWaveTime = gameTime + 25000;
        }

        // Visibility is recomputed every 4 steps (200 ms).
        if (gameTime / 50 % 4 == 0) {
            updateVisibility();
        }
        // Alternate the iteration direction every tick.
        boolean reverse = (gameTime / 50 & 1) != 0;
        for (int ui = 0; ui < unitCount; ui++) {
            Unit u;
            // State 0 with a slot is the hero path. updateHero also handles dead heroes, so
            // aliveness is not checked here.
            if ((u = units[reverse ? unitCount - 1 - ui : ui]).type == 0 && u.slotIndex >= 0) {
                updateHero(u);
            } else if (u.type == 4 && !u.alive && u.respawnAt > 0 && gameTime >= u.respawnAt
                    && u.homeCamp >= 0) {
                // The camp slot to respawn comes from the dead unit, and spawnCampMonster may
                // reuse this same slot.
                int ce = u.homeCamp;
                // The rebuild fields are cleared before spawnCampMonster() so this branch cannot fire twice
                // for the same unit.
                u.respawnAt = 0;
                u.homeCamp = -1;
                spawnCampMonster(ce);
            } else if (u.alive) {
                // Every live non-hero unit has its timers lowered first. Heroes do this inside
                // updateHero.
                tickTimers(u);
                switch (u.type) {
                    case 1:
                        if (u != dummyUnit) {
                            updateLaneCreep(u);
                        }
                        break;
                    case 2:
                    case 3:
                        updateTower(u);
                        break;
                    case 4:
                        updateNeutralCreep(u);
                        break;
                    default:
                        break;
                }
            }
        }
        updateProjectiles();
        updateZones();
        tickEffects();
        // In bot mode the local player's gold is topped back up to 99999 whenever it drops below
        // 90000.
        if (botMode && localPlayer != null && localPlayer.gold < 90000) {
            localPlayer.gold = 99999;
        }

        // Outside practice, each live hero gets 3 gold per second, added directly and without
        // addGold's multiplier.
        if (gameTime % 1000 == 0 && !botMode) {
            for (int i = 0; i < heroCount; i++) {
                if (heroes[i].alive) {
                    heroes[i].gold += 3;
                    heroes[i].goldEarned += 3;
                }
            }
        }
    }

    private static void tickTimers(Unit u) {
        // Each timer drops by the step length only while positive, so it can end slightly at or
        // below zero. Readers test > 0.
        if (u.spawnDelay > 0) {
            u.spawnDelay -= 50;
        }
        if (u.slowTime > 0) {
            u.slowTime -= 50;
            if (u.slowTime <= 0) {
                u.slowPercent = 0;
            }
        }
        if (u.stunTimer > 0) {
            u.stunTimer -= 50;
        }
        if (u.debuffTimer > 0) {
            u.debuffTimer -= 50;
            if (u.debuffTimer <= 0) {
                u.debuffAmount = 0;
            }
        }
        if (u.rootTimer > 0) {
            u.rootTimer -= 50;
        }
        if (u.shieldTime > 0) {
            u.shieldTime -= 50;
        }
        if (u.hasteTimer > 0) {
            u.hasteTimer -= 50;
        }
        if (u.skillCooldown > 0) {
            u.skillCooldown -= 50;
        }
        if (u.itemCooldown > 0) {
            u.itemCooldown -= 50;
        }
        if (u.formTimer > 0) {
            u.formTimer -= 50;
            if (u.formTimer <= 0) {
                u.lifestealBonus = 0;
                u.buffDamageBonus = 0;
                u.buffRange = 0;
                u.formSpeed = 0;
                u.formAttackSpeed = 0;
            }
        }
        if (u.blueBuff > 0) {
            u.blueBuff -= 50;
        }
        if (u.flashTimer > 0) {
            u.flashTimer -= 50;
        }
        if (u.invulnerableTimer > 0) {
            u.invulnerableTimer -= 50;
        }
        if (u.attackCooldown > 0) {
            u.attackCooldown -= 50;
        }
        if (u.attackTicks > 0) {
            u.attackTicks -= 50;
        }
        if (u.invisibleTime > 0) {
            u.invisibleTime -= 50;
        }
        if (u.revealTimer > 0) {
            u.revealTimer -= 50;
        }
        if (u.deathFxTimer > 0) {
            u.deathFxTimer -= 50;
        }
        // The baron buff, the red buff, the power spell, the blindness, the armor of a boost and
        // the boost cooldown of a linked hero, and a bot's path-following spell after it got stuck
        // are timed too.
        if (u.buffTimer > 0) u.buffTimer -= 50;
        if (u.defenseBuffTimer > 0) u.defenseBuffTimer -= 50;
        if (u.redBuff > 0) u.redBuff -= 50;
        if (u.powerTime > 0) u.powerTime -= 50;
        if (u.blindTime > 0) u.blindTime -= 50;
        if (u.boostCooldown > 0) u.boostCooldown -= 50;
        if (u.detourTimer > 0) u.detourTimer -= 50;
        // SkillSystem lowers its own status timers in the same step.
        SkillSystem.updateStatusTimers(u);
    }

    static int effectiveMoveSpeed(Unit u) {
        int pct;
        // The speed percent sums every bonus and slow, with a floor of 30. moveSpeed 36 with a 50%
        // slow gives 18, and a 90% slow is held at 30%, giving 10.
        if ((pct = 100 + u.speedBonus + (u.formTimer > 0 ? u.formSpeed : 0) + (u.hasteTimer > 0 ? 50 : 0)
                + u.moveSpeedBonus - u.slowPercent) < 30) {
            pct = 30;
        }
        return u.moveSpeed * pct / 100;
    }

    static boolean isNearOwnBase(Unit u) {
        int dx = (u.pixelX >> 4) - baseX[u.team];
        int dy = (u.pixelY >> 4) - baseY[u.team];
        // 3136 is 56 pixels squared, the same base radius used in updateHero.
        if (dx * dx + dy * dy < 3136) {
            return true;
        }
        return false;
    }

    private static void updateHero(Unit u) {
        // Hero-only cooldowns, lowered even while the hero is dead.
        if (u.shieldCooldown > 0) u.shieldCooldown -= 50;
        if (u.abilityCooldown > 0) u.abilityCooldown -= 50;
        if (u.regenCooldown > 0) u.regenCooldown -= 50;
        if (u.lowHpCooldown > 0) u.lowHpCooldown -= 50;
        if (u.reviveCooldown > 0) u.reviveCooldown -= 50;
        if (u.invulnCooldown > 0) u.invulnCooldown -= 50;
        if (u.synergyCooldown > 0) u.synergyCooldown -= 50;
        if (u.assistCooldown > 0) u.assistCooldown -= 50;
        // Dead heroes count down to respawn only while nobody has won. Bots still run their AI
        // while dead.
        if (!u.alive) {
            if (winningTeam < 0) {
                u.respawnTimer -= 50;
                if (u.respawnTimer <= 0) {
                    respawn(u);
                    return;
                }
                if (!u.isHuman) {
                    UnitAi.tick(u);
                }
            }
            return;
        }
        // Only living heroes get their general timers lowered, after the death check.
        tickTimers(u);
        for (int i = 0; i < 4; i++) {
            if (u.skillCooldowns[i] > 0) {
                u.skillCooldowns[i] -= 50;
            }
        }
        if (u.potionTimer > 0) {
            u.potionTimer -= 50;
        }
        if (u.stanceTimer > 0) {
            u.stanceTimer -= 50;
        }
        updateItemPassives(u);
        // Countdown before the first wave.
        if (u == localPlayer && wavesSpawned == 0 && !botMode) {
            if (gameTime == 1000) {
                setLastMessage("Chuẩn bị! Lính xuất chiến trong mười giây.", localPlayer.team);
                SoundManager.playBeep();
            } else if (gameTime == 5000) {
                setLastMessage("Chuẩn bị! Lính xuất chiến trong năm giây.", localPlayer.team);
                SoundManager.playBeep();
            } else if (gameTime == 7000) {
                setLastMessage("Lính sẽ xuất hiện sau 3 giây.", localPlayer.team);
                SoundManager.playBeep();
            }
        }
        // Low-health warning for the local player.
        if (u == localPlayer && u.alive) {
            if (u.lowHpAlertCooldown > 0) {
                u.lowHpAlertCooldown -= 50;
            }
            // Below a quarter of max HP, the warning sound repeats at most every 2.5 s.
            if (u.hp < u.maxHp / 4 && u.lowHpAlertCooldown <= 0) {
                SoundManager.playSound(27);
                u.lowHpAlertCooldown = 2500;
            }
        }
        if (gameTime % 1000 == 0) {
            // Once per second: 0.4% of max HP plus regenBonus plus 3 x item regen. With 2500 max
            // and item regen 5, that is 10 + 15 = 25, plus any bonus.
            int regen = u.maxHp / 250 + u.regenBonus + u.hpRegen * 3;
            // Aura: heal nearby allied heroes by 1% of their max HP.
            if ((u.passiveFlags & 0x80) != 0) {
                for (int i = 0; i < heroCount; i++) {
                    Unit ally;
                    if ((ally = heroes[i]) != u && ally.alive && ally.team == u.team
                            && distanceSquared(ally, u) < 22500) {
                        ally.hp = Math.min(ally.maxHp, ally.hp + ally.maxHp / 100);
                    }
                }
            }
            u.hp = Math.min(u.maxHp, u.hp + regen);
            // Mana regen is 5 per second plus regenBonus, with 20 more under the blue buff.
            u.mana = Math.min(u.maxMana, u.mana + 5 + u.regenBonus + (u.blueBuff > 0 ? 20 : 0));
        }
        // Near a base: the own one heals, the enemy one deals damage.
        if (gameTime % 500 == 0) {
            for (int side = 0; side < 2; side++) {
                int dx = (u.pixelX >> 4) - baseX[side];
                int dy = (u.pixelY >> 4) - baseY[side];
                if (dx * dx + dy * dy < 3136) {
                    if (u.team == side) {
                        // Every 500 ms the own base gives back 5% HP and mana. The enemy base
                        // deals 700 through applyDamage.
                        u.hp = Math.min(u.maxHp, u.hp + u.maxHp / 20);
                        u.mana = Math.min(u.maxMana, u.mana + u.maxMana / 20);
                    } else {
                        // The enemy base is the source. Being true damage, it skips defense and
                        // canAttack.
                        applyDamage(mainBases[side], u, 700, false, true, true);
                    }
                }
            }
        }
        // Recall: teleport to the own base when the timer runs out.
        if (u.recallTimer > 0) {
            // Recall takes 4 s. Moving, attacking or being hit clears recallTimer before it ends.
            u.recallTimer -= 50;
            if (u.recallTimer <= 0) {
                u.recallTimer = 0;
                u.pixelX = baseX[u.team] << 4;
                u.pixelY = baseY[u.team] << 4;
                addEffect(0, u.pixelX >> 4, u.pixelY >> 4, 0, 0, 24, 6340863, 500);
                if (u.isHuman) {
                    cameraCenterX = u.pixelX >> 4;
                    cameraCenterY = u.pixelY >> 4;
                }
                if (u == localPlayer) {
                    SoundManager.playSound(17);
                }
            }
        }
        // A stunned hero neither moves nor attacks this step.
        if (u.stunTimer > 0) {
            return;
        }
        // Humans move from the input flags. Bots are driven by UnitAi.
        if (u.isHuman) {
            updateUnitMovement(u);
        } else {
            UnitAi.updateUnit(u);
        }
        // Targets that died, joined the hero's side or became hidden to its team are dropped.
        if (u.target != null
                && (!u.target.alive || u.target.team == u.team
                || (u.target.type == 0 && !u.target.isVisibleTo(u.team)))) {
            u.target = null;
        }
        // attackReach gives attack range plus any buffed range, and is used here as the reach.
        if (u.target != null && isInRange(u, u.target, attackReach(u))) {
            attackUnit(u, u.target);
        }
        u.aliveTime += 50;
    }

    static void respawn(Unit u) {
        // Respawn refills HP and mana and clears every crowd-control timer, so the hero comes back
        // clean.
        u.alive = true;
        u.hp = u.maxHp;
        u.mana = u.maxMana;
        u.recallTimer = 0;
        u.target = null;
        u.formTimer = 0;
        u.rootTimer = 0;
        u.debuffTimer = 0;
        u.stunTimer = 0;
        u.slowTime = 0;
        u.slowPercent = 0;
        u.debuffAmount = 0;
        // + binds tighter than <<, so the random offset is in pixels before the whole value is
        // scaled to 1/16-pixel steps.
        u.pixelX = baseX[u.team] + nextRandom(17) - 8 << 4;
        u.pixelY = baseY[u.team] + nextRandom(17) - 8 << 4;
        u.comboCount = 0;
        // -1 makes the AI pick its path again.
        u.waypointIndex = -1;
        if (u.isHuman) {
            cameraCenterX = u.pixelX >> 4;
            cameraCenterY = u.pixelY >> 4;
            addNewsLine("Bạn đã hồi sinh", 8454016);
        }
    }

    static int attackReach(Unit u) {
        // Range grows by buffRange only while formTimer runs.
        return u.attackRange + (u.formTimer > 0 ? u.buffRange : 0);
    }

    static boolean isInRange(Unit u, Unit other, int range) {
        int dx = (u.pixelX >> 4) - (other.pixelX >> 4);
        int dy = (u.pixelY >> 4) - (other.pixelY >> 4);
        // Reach is measured to the edge of the other unit. A range of 100 against radius 7 reaches
        // centres 107 pixels away.
        int reach = range + other.radius;
        if (dx * dx + dy * dy <= reach * reach) {
            return true;
        }
        return false;
    }

    static int distanceSquared(Unit u, Unit other) {
        int dx = (u.pixelX >> 4) - (other.pixelX >> 4);
        int dy = (u.pixelY >> 4) - (other.pixelY >> 4);
        return dx * dx + dy * dy;
    }

    static int distanceSquaredTo(Unit u, int x, int y) {
        int dx = (u.pixelX >> 4) - x;
        int dy = (u.pixelY >> 4) - y;
        return dx * dx + dy * dy;
    }

    static int hypot(int x, int y) {
        // The result is truncated toward zero, so (3, 4) gives 5 but (1, 1) gives 1.
        return (int) Math.sqrt((double) x * x + (double) y * y);
    }

    static boolean moveToward(Unit u, int targetX, int targetY, int stopRadius) {
        int dx = targetX - (u.pixelX >> 4);
        int dy = targetY - (u.pixelY >> 4);
        int dist;
        // Returns true on arrival, within stopRadius pixels, and stops the walk animation.
        if ((dist = hypot(dx, dy)) <= stopRadius) {
            u.moving = false;
            return true;
        }

        // Movement per 50 ms step, in 1/16-pixel steps. For example, a value of 36 gives
        // 36*50*16/1000 = 28.
        int step = (effectiveMoveSpeed(u) * 50 << 4) / 1000;
        int moveX = dx * step / dist;
        int moveY = dy * step / dist;
        // When the last step would overshoot, it lands exactly on the target instead.
        if (dist << 4 < step) {
            moveX = dx << 4;
            moveY = dy << 4;
        }

        moveUnit(u, moveX, moveY);
        return false;
    }

   /** Di chuyển đơn vị theo (dx, dy), có kiểm tra va chạm với địa hình và giới hạn bản đồ. */
   static void moveUnit(Unit u, int dx, int dy) {
      // A unit riding another one (linkHost set) does not move on its own.
      if (u.linkHost != null) return;
      // Any attempted movement cancels recall.
      if (u.recallTimer > 0 && (dx != 0 || dy != 0)) { u.recallTimer = 0; if (u.isHuman) addNewsLine("Hủy về căn cứ", 16748688); }
      // Collision half-size is 5 pixels for heroes and 4 for everything else.
      int radius = u.type == 0 ? 5 : 4;
      int ox = u.pixelX;
      int oy = u.pixelY;
      // The axes are tried separately, so a unit blocked on one axis still slides along the wall
      // on the other.
      if (!isBlocked((u.pixelX + dx) >> 4, u.pixelY >> 4, radius)) u.pixelX += dx;
      if (!isBlocked(u.pixelX >> 4, (u.pixelY + dy) >> 4, radius)) u.pixelY += dy;
      // Nếu không đi được theo cả 2 trục, thử đi từng trục riêng
      // để người chơi vẫn di chuyển được khi bị vướng.
      if (u.pixelX == ox && u.pixelY == oy && (dx != 0 || dy != 0)) {
         int ax = Math.abs(dx), ay = Math.abs(dy);
         int max = Math.max(ax, ay);
         // The fallback steps the full larger component on one axis. A blocked (20, -5) move tries
         // +20 on x, then -20 on y.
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
      // `moving` is set before the map clamp, so a clamp alone does not count as movement.
      u.moving = u.pixelX != ox || u.pixelY != oy;
      // Facing keeps the last requested direction, even when the move was blocked.
      if (dx != 0 || dy != 0) { u.facingX = dx; u.facingY = dy; }
      // Positions are in 1/16 pixels, so 256 keeps units 16 pixels from each edge.
      if (u.pixelX < 256) u.pixelX = 256;
      if (u.pixelY < 256) u.pixelY = 256;
      if (u.pixelX > (mapPixelWidth - 16) << 4) u.pixelX = (mapPixelWidth - 16) << 4;
      if (u.pixelY > (mapPixelHeight - 16) << 4) u.pixelY = (mapPixelHeight - 16) << 4;
   }

   static boolean isBlocked(int tx, int ty, int radius) {
      // Takes pixel coordinates and tests the four corners of a square of half-size radius.
      return isPixelBlocked(tx - radius, ty - radius) || isPixelBlocked(tx + radius, ty - radius)
              || isPixelBlocked(tx - radius, ty + radius) || isPixelBlocked(tx + radius, ty + radius);
   }

   static void followDistanceMap(Unit u, int mapIndex) {
      // Steps down the camp or fountain distance field with that index.
      stepDownGradient(u, distanceMaps[mapIndex]);
   }

   static int distanceMapValue(Unit u, int mapIndex) {
      return gradientValue(u, distanceMaps[mapIndex]);
   }

   static boolean canAttack(Unit from, Unit target) {
      // Targets riding another unit, allies and dead units can never be attacked.
      if (target != null && target.alive && target.team != from.team && target.linkHost == null) {
         // A tower with a living guard cannot be hit. See the guard chains built in setupPhase.
         if (target.type == 2 && target.guard != null && target.guard.alive) {
            return false;
         }

         // A base stays safe until its side has a lane with no live tower.
         if (target.type == 3 && !isBaseExposed(target.team)) {
            return false;
         }

         return true;
      }
      return false;
   }

   static boolean isBaseExposed(int team) {
      // Counted at most once per step. killUnit resets cachedTick when a tower falls, so the
      // change shows in the same step.
      if (cachedTick != gameTime) {
         cachedTick = gameTime;
         teamBaseExposed[0] = hasOpenLane(0);
         teamBaseExposed[1] = hasOpenLane(1);
      }

      return teamBaseExposed[team];
   }

   private static boolean hasOpenLane(int team) {
      // True when any of the three lanes has no live tower of the team. A lane that never had
      // towers counts as open.
      for (int lane = 0; lane < 3; lane++) {
         boolean guarded = false;

         for (int i = 0; i < unitCount; i++) {
            Unit u;
            if ((u = units[i]).type == 2 && u.team == team && u.lane == lane && u.alive) {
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
      // Attacks wait for the cooldown and never happen while stunned.
      if (from.attackCooldown > 0 || from.stunTimer > 0) return;
      if (!canAttack(from, target)) return;
      // Speed percent: 100 + item speed + any form bonus.
      int attackSpeedPercent = 100 + from.attackSpeedBonus + (from.formTimer > 0 ? from.formAttackSpeed : 0);
      // Stack bonus: each attack stack adds the class's column 10 from passiveStats.
      int bonusSpeed = (from.attackStacks > 0 && from.classIndex >= 0) ? from.attackStacks * ChampionConfig.passiveStats[from.classIndex][10] : 0;
      // Example: `attackInterval` 1000, `attackSpeedBonus` 20 and 2 stacks at 15 give 1000*100/150 =
      // 666.
      from.attackCooldown = from.attackInterval * 100 / (attackSpeedPercent + bonusSpeed);
      // Heroes and creeps play a 240 ms swing animation.
      if (from.type == 0 || from.type == 1) from.attackTicks = 240;
      from.facingX = target.pixelX - from.pixelX;
      from.facingY = target.pixelY - from.pixelY;
      // Attacking cancels recall, breaks invisibility and reveals the attacker for 1.2 s.
      from.recallTimer = 0;
      if (from.invisibleTime > 0) from.invisibleTime = 0;
      from.revealTimer = 1200;
      // Heroes hit with SkillSystem.scaledAttackPower + bonusDamage, plus a share of item ability
      // power for classes flagged apCaster. Others use attackPower.
      int attackDamage = from.type == 0 ? SkillSystem.scaledAttackPower(from) + from.bonusDamage
              + (ChampionConfig.apCaster[from.classIndex] ? from.itemAbilityPower * mageHitPercent / 100 : 0) : from.attackPower;
      // Empowered attacks add 40 + 8 per level.
      if (from.empowered > 0) attackDamage += 40 + (from.level << 3);
      if (from.type == 0 && from.critChance > 0 && nextRandom(100) < from.critChance) {
         // Crits double the damage, or give 250% with trait 64. Only heroes can crit.
         attackDamage = attackDamage * ((from.traits & 64) != 0 ? 250 : 200) / 100;
         if (from == localPlayer || target == localPlayer) addMessage(target.pixelX >> 4, (target.pixelY >> 4) - 26, "CHÍ MẠNG", 16752672);
      }
      // `triggerPassive` must run before `SkillSystem.passiveIsMagic` is read on the next line,
      // because the flag is taken from that call.
      int bonusAttackDamage = from.type == 0 ? SkillSystem.triggerPassive(from, target, attackDamage) : 0;
      boolean hasSpecialEffect = SkillSystem.passiveIsMagic;
      if (from.type == 0) {
         // Flag 11 adds 8% of the target's current HP, capped at 300 against monsters and never
         // used on towers or bases.
         if (hasFlag(from, 11) && target.type != 2 && target.type != 3)
            attackDamage += Math.min(target.hp * 8 / 100, target.type == 4 ? 300 : 100000);
         int bonusDamage = 0;
         // Flag 13 with a stored charge adds 30% attack and 80% ability power once, then starts a
         // 2 s skill cooldown.
         if (from.skillCharge > 0 && hasFlag(from, 13)) {
            bonusDamage += SkillSystem.scaledAttackPower(from) * 30 / 100 + from.abilityPower * 80 / 100;
            from.skillCharge = 0;
            from.skillCooldown = 2000;
         }
         // Flag 19 adds 102 + 7 per level at most once every 4 s.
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
         // of `attackInterval`.
         if (hasFlag(target, 15)) from.attackCooldown += from.attackInterval * 30 / 100;
      }
      // When `attackRange` is above 40, the main damage rides on the projectile. The passive and
      // bonus part is parked in `pendingDamage` and `pendingMagic` under the returned slot. If
      // `spawnProjectile` returns a negative value, only the bonus part is dealt now.
      if (from.attackRange > 40) {
         boolean isTowerShot = from.type == 2 || from.type == 3;
         if (from.type == 1) addEffect(3, 1, (from.pixelX >> 4) + (from.facingX < 0 ? -10 : 10), (from.pixelY >> 4) - 8, from.facingX < 0, 200);
         // Tower and base shots fly at 230 pixels per second, others at 200.
         int shotSpeed = from.type == 2 || from.type == 3 ? 230 : 200;
         int slot = spawnProjectile(from, target, from.pixelX >> 4, (from.pixelY >> 4) - 10, 0, 0, shotSpeed, attackDamage, false, isTowerShot ? 1 : 0);
         if (slot >= 0) {
            pendingDamage[slot] = bonusAttackDamage;
            pendingMagic[slot] = hasSpecialEffect;
         } else if (bonusAttackDamage > 0) {
            applyDamage(from, target, bonusAttackDamage, hasSpecialEffect, false, false);
         }

         // Heroes with ranged attacks also get a muzzle flash beside them.
         if (from.type == 0) addEffect(9, 1, (from.pixelX >> 4) + (from.facingX < 0 ? -12 : 12), (from.pixelY >> 4) - 14, false, 110);
      } else {
         // Melee hits land at once, main damage first. The bonus part lands only if the target
         // survives.
         applyDamage(from, target, attackDamage, false, false, false);
         if (bonusAttackDamage > 0 && target.alive) applyDamage(from, target, bonusAttackDamage, hasSpecialEffect, false, false);
         // Splash hits attackable enemies within 26 pixels of the target for splashPercent of the
         // main damage.
         if (from.splashPercent > 0) {
            for (int t = 0; t < unitCount; t++) {
               Unit other;
               if ((other = units[t]) != target && other.alive && other.team != from.team && canAttack(from, other) && distanceSquared(other, target) < 676) {
                  applyDamage(from, other, attackDamage * from.splashPercent / 100, false, false, false);
               }
            }
         }

         // An empowered melee hit also slows the target by 20% for 1 s.
         if (from.empowered > 0 && target.alive) {
            target.slowPercent = Math.max(target.slowPercent, 20);
            target.slowTime = 1000;
         }

         if (from.type == 1) {
            addEffect(from.team == 0 ? 1 : 0, 1, (target.pixelX >> 4) - (from.facingX < 0 ? 4 : -4), (target.pixelY >> 4) - 8, from.facingX < 0, 160);
         } else if (from.type == 0) {
            // The hero's letter in GameData.attackLetters picks the hit effect; 'f' draws a larger
            // burst.
            int eff = GameData.attackLetters.charAt(from.classIndex);
            if (eff == 'f') {
               addEffect(6, 1, target.pixelX >> 4, (target.pixelY >> 4) - 10, false, 160);
               addEffect(0, target.pixelX >> 4, (target.pixelY >> 4) - 6, 0, 0, 12, 16769184, 200);
            } else {
               addEffect(9, 1, target.pixelX >> 4, (target.pixelY >> 4) - 10, false, 120);
            }
         }
      }

      if (from.type == 0 && (from == localPlayer || target == localPlayer)) SoundManager.playSound(from.attackRange > 40 ? 10 : 1);
   }

   static void applyDamage(Unit source, Unit target, int damage, boolean isMagic, boolean trueDamage, boolean isSpell) {
      // Dead targets, null targets and non-positive damage are ignored.
      if (target == null || !target.alive || damage <= 0) return;
      // Invulnerability blocks everything, true damage included.
      if (target.invulnerableTimer > 0) return;
      // Without true damage, canAttack only stops hits on units other than heroes, creeps and
      // monsters, such as a guarded tower or a hidden base.
      if (source != null && !trueDamage && !canAttack(source, target) && target.type != 0 && target.type != 1 && target.type != 4) {
         return;
      }
      // Hero hits are scaled first by heroDamageScale, then by role. At the defaults, 100 becomes
      // 144, and 168 for role 1.
      if (source != null && source.type == 0) {
         damage = damage * heroDamageScale / 100;
         if (source.classIndex >= 0) damage = damage * (GameData.heroRoles[source.classIndex] == 1 ? marksmanDamageScale : classDamageScale[GameData.heroRoles[source.classIndex]]) / 100;
      }
      if (!trueDamage) {
         // With `isMagic` set, `magicResist` replaces `armor`, `bonusArmor` and the armor stacks. In
         // that case `armorBreak` is not applied.
         int defense = target.baseDefense + (target.defenseBuffTimer > 0 ? 30 : 0) + (isMagic ? target.magicResist : target.armor + target.bonusArmor + (target.armorStacks > 0 && target.classIndex >= 0 ? target.armorStacks * ChampionConfig.passiveStats[target.classIndex][12] : 0));
         if (target.armorBreak > 0 && !isMagic) defense = defense * (100 - target.armorBreak) / 100;
         if (source != null && source.type == 0) defense = defense * (100 - source.armorPenetration) / 100;
         if (defense < 0) defense = 0;
         // Damage is multiplied by 100 / (defense + 100). 60 armor cuts 300 to 187.
         damage = damage * 100 / (defense + 100);
      }
      if (source != null) {
         if (source.formTimer > 0 && source.buffDamageBonus > 0) damage = damage * (100 + source.buffDamageBonus) / 100;
         if (source.buffTimer > 0) damage = damage * 120 / 100;
         if (source.powerTime > 0) damage = damage * 125 / 100;
         if (source.debuffTimer > 0) damage = damage * 60 / 100;
         if (target.type == 2 || target.type == 3) {
            // After 12 minutes, hits on towers and bases rise by 1% per 6 s, up to 150. At 18
            // minutes that is 60.
            int bonus = gameTime > 720000 ? Math.min(150, (gameTime - 720000) / 6000) : 0;
            // Creeps deal 40% to structures, 80% for type 2, raised by the late bonus.
            if (source.type == 1) damage = damage * (source.subType == 2 ? 80 : 40) * (bonus + 100) / 10000;
            if (source.type == 0) {
               damage = damage * (100 + bonus / 2) / 100;
               // Heroes get half the late bonus, but deal half damage to a structure with no
               // allied creep within 130 pixels.
               if (!isUnitNearby(source.team, target)) damage /= 2;
            }
         }

         // Creep hits on heroes are cut to 60%.
         if (source.type == 1 && target.type == 0) damage = damage * 60 / 100;
         // Tower and base hits on creeps ignore everything above: 45% of the creep's max HP, or
         // 20% for type 2. Later steps still apply.
         if ((source.type == 2 || source.type == 3) && target.type == 1) damage = target.maxHp * (target.subType == 2 ? 20 : 45) / 100;
         // Hero spells deal half damage to towers and bases.
         if (source.type == 0 && (target.type == 2 || target.type == 3) && isSpell) damage /= 2;
      }
      if (source != null && source.type == 0) {
         // monsterDamageBonus and spellDamageBonus are extra percents. Flag 9 adds 30% against
         // heroes below half HP, and flag 1 adds 10% to everything.
         if (target.type == 4 && source.monsterDamageBonus > 0) damage = damage * (100 + source.monsterDamageBonus) / 100;
         if (isSpell && source.spellDamageBonus > 0) damage = damage * (100 + source.spellDamageBonus) / 100;
         if (hasFlag(source, 9) && target.hp < target.maxHp / 2 && target.type == 0) damage = damage * 130 / 100;
         if (hasFlag(source, 1)) damage = damage * 110 / 100;
         if (hasFlag(source, 14) && target.type == 0) {
            target.armorBreak = Math.max(target.armorBreak, 20);
            target.armorBreakTimer = Math.max(target.armorBreakTimer, 3000);
         }

         if (isSpell && hasFlag(source, 12) && source.abilityCooldown <= 0 && target.type != 2 && target.type != 3) {
            source.abilityCooldown = 5000;
            addEffect(4, target.posX(), target.posY(), 0, 0, 22, 8429823, 400);
            applyAreaEffect(source, target.posX(), target.posY(), 40, 50 + source.abilityPower / 2, 0, 0);
         }

         if (isSpell && (source.traits & 32) != 0 && target.type != 2 && target.type != 3) damage += target.maxHp * 4 / 100;
      }
      // A camp monster takes only column 4 percent of its table row.
      if (target.type == 4 && target.homeCamp >= 0) damage = damage * ChampionConfig.monsterStats[ChampionConfig.monsterRow(target.subType, target.level)][4] / 100;
      if (target.damageReduction > 0) damage = damage * (100 - target.damageReduction) / 100;
      if (source != null && source.type == 0 && source.classIndex >= 0 && ChampionConfig.damageBalance[source.classIndex] != 100) damage = damage * ChampionConfig.damageBalance[source.classIndex] / 100;
      // Before 4 minutes (outside practice), towers take half damage.
      if (target.type == 2 && isBeforeLateGame()) damage /= 2;
      // Every hit that gets this far deals at least 1.
      if (damage <= 0) damage = 1;
      // Shields soak damage first. A shield emptied here also ends its timer.
      if (target.shield > 0) {
         int absorbed = Math.min(target.shield, damage);
         target.shield -= absorbed;
         damage -= absorbed;
         if (target.shield <= 0) target.shieldTime = 0;
      }
      target.hp -= damage;
      target.flashTimer = 120;
      // `dummyUnit` never loses hp, because it is refilled right after the hit. Only hits from
      // `localPlayer` are recorded, and `lastDamage` excludes the part absorbed by a shield.
      if (target == dummyUnit) {
         if (source == localPlayer) {
            if (firstHitTime < 0) firstHitTime = gameTime;
            totalDamage += damage;
            dummyHitCount++;
            lastDamage = damage;
            lastHitTick = gameTime;
         }
         target.hp = target.maxHp;
      }

      // Warnings of the local side's towers under attack repeat at most every 25 s.
      if (target.type == 2 && localPlayer != null && target.team == localPlayer.team && source != null && source.team != localPlayer.team && gameTime - lastTowerWarnTick > 25000) {
         lastTowerWarnTick = gameTime;
         setLastMessage("Trụ phe ta đang bị tấn công", 1 - localPlayer.team);
         SoundManager.reset();
      }
      if (target.type == 4 && (target.subType == 3 || target.subType == 4) && localPlayer != null && source != null && source.type == 0 && source.team != localPlayer.team && gameTime - lastBossWarnTick > 45000) {
         lastBossWarnTick = gameTime;
         setLastMessage(target.subType == 3 ? "Kẻ địch đang tiến đến Rồng" : "Kẻ địch đang đánh Tà Thần", 1 - localPlayer.team);
         SoundManager.reset();
      }
      // Flag 18: a hero hit by a hero heals 8% of max HP, at most once every 10 s.
      if (target.type == 0 && target.regenCooldown <= 0 && hasFlag(target, 18) && source != null && source.type == 0 && target.hp > 0) {
         target.regenCooldown = 10000;
         target.hp = Math.min(target.maxHp, target.hp + (target.maxHp << 3) / 100);
      }

      if (target.type == 0) SkillSystem.updateHpTrigger(target, damage);
      if (isSpell && source != null && source.type == 0 && source.team != target.team && source != target) SkillSystem.triggerOnSkillHit(source, target);
      if (source != null && source.type == 0 && target.alive) {
         if ((source.traits & 8) != 0 && (target.type == 0 || target.type == 1)) {
            target.slowPercent = Math.max(target.slowPercent, 25);
            target.slowTime = Math.max(target.slowTime, 1000);
         }
         if (isMagic && (source.traits & 256) != 0) source.hp = Math.min(source.maxHp, source.hp + damage * 15 / 100);
      }
      // The reflected hit is sent back as true damage, so it passes the `!trueDamage` guard on
      // re-entry and cannot bounce again. It deals 15% of the damage taken after shields, and it
      // is flagged `isMagic`, so the attacker gets no lifesteal from it.
      if (target.type == 0 && source != null && source.type == 0 && !trueDamage && (target.traits & 4) != 0 && source.alive) applyDamage(target, source, damage * 15 / 100, true, true, false);
      // Trait 16: dropping below 40% HP gives a shield of 15% max HP for 3 s, at most once a
      // minute.
      if (target.type == 0 && target.hp > 0 && target.hp < target.maxHp * 40 / 100 && (target.traits & 16) != 0 && target.lowHpCooldown <= 0) {
         target.shield = Math.max(target.shield, target.maxHp * 15 / 100);
         target.shieldTime = 3000;
         target.lowHpCooldown = 60000;
         addEffect(0, target.posX(), target.posY(), 0, 0, 14, 14741759, 500);
      }
      // Any hit on a hero cancels its recall.
      if (target.type == 0 && target.recallTimer > 0) {
         target.recallTimer = 0;
         if (target == localPlayer) addNewsLine("Bị tấn công: hủy về căn cứ", 16748688);
      }
      if (source != null && source.type == 0) {
         // Lifesteal, including the form bonus, works only on non-magic hits.
         int total = source.lifeSteal + (source.formTimer > 0 ? source.lifestealBonus : 0);
         if (total > 0 && !isMagic) source.hp = Math.min(source.maxHp, source.hp + damage * total / 100);

         if (target.type == 0) {
            // Hero-on-hero hits record the attacker slot's time for assists and kill credit, and
            // send nearby allied creeps after the attacker.
            target.lastHitTimes[source.slotIndex] = gameTime;
            source.lastAttackTime = gameTime;
            target.lastHitTime = gameTime;
            assignTargets(target, source);
         }
         
         if (target.type == 4 && target.target == null) target.target = source;
      }
      // A monster always turns on the last hero that hit it.
      if (target.type == 4 && source != null && source.type == 0) target.target = source;
      // Damage numbers show for hits by or on the local hero, and for every hero hit in practice.
      // Own damage taken, magic, true and physical hits get different colours.
      if (source == localPlayer || target == localPlayer || botMode && source != null && source.type == 0) addMessage(target.posX() + nextRandom(9) - 4, target.posY() - 16, Integer.toString(damage), target == localPlayer ? 16732240 : (isMagic ? 12615935 : (trueDamage ? 0xFFFFFF : 16760896)));
      // Order on death: the resurrect timer wins over the trait-2 revive, which is skipped in
      // `botMode`. Then comes the bot refill, and only then `killUnit`.
      if (target.hp <= 0 && target.type == 0 && target.resurrectTimer <= 0 && (target.traits & 2) != 0 && target.reviveCooldown <= 0 && !botMode) {
         target.reviveCooldown = 150000;
         target.hp = target.maxHp * 30 / 100;
         target.invulnerableTimer = 1500;
         addEffect(0, target.posX(), target.posY(), 0, 0, 26, 16773280, 800);
         if (target == localPlayer || distanceSquared(target, localPlayer) < 40000) addNewsLine(target.playerName + " hồi sinh nhờ Giáp phục sinh!", 16773280);
      } else if (target.hp <= 0 && target.type == 0 && target.resurrectTimer > 0) {
         target.resurrectTimer = 0;
         target.hp = target.maxHp / 4;
         target.invulnerableTimer = 1200;
         addEffect(0, target.posX(), target.posY(), 0, 0, 30, 11559167, 700);
         addEffect(3, target.posX(), target.posY() - 8, 0, 0, 14, 13672703, 300);
         if (target == localPlayer || distanceSquared(target, localPlayer) < 40000) addNewsLine(target.playerName + ": Quyền Năng Hắc Ám cứu mạng!", 13672703);
      } else if (target.hp <= 0) {
         if (botMode && target.type == 0 && !target.isHuman && botAutoRevive) {
            target.hp = target.maxHp;
            addNewsLine("Bot luyện tập hồi đầy máu", 10539263);
         } else {
            killUnit(target, source);
         }
      }
   }

    private static boolean isUnitNearby(final int team, final Unit u) {
        for (int i = 0; i < unitCount; ++i) {
            final Unit other;
            // Allied creeps within 130 pixels of the structure count as support.
            if ((other = units[i]).alive && other.type == 1 && other.team == team && distanceSquared(other, u) < 16900) {
                return true;
            }
        }
        return false;
    }
    
    private static void assignTargets(final Unit u, final Unit target) {
        for (int i = 0; i < unitCount; ++i) {
            final Unit other;
            // Nearby same-team minions within 110 units (12100 squared) are redirected to the
            // target, but only those the target is visible to.
            if ((other = units[i]).alive && other.team == u.team && other.type == 1 && distanceSquared(other, u) < 12100 && target.isVisibleTo(other.team)) {
                other.target = target;
            }
        }
    }
    
    // Handles the death of an entity, crediting the killer or, for heroes, the enemy hero that hit it most recently.
    private static void killUnit(final Unit defender, final Unit attacker) {
        // attackPower is zeroed at death, so nothing fired or started before can use it as a live
        // value.
        defender.alive = false;
        defender.attackPower = 0;
        Unit killer;
        // Only a hero attacker is credited directly. A hero killed by a minion, tower or monster
        // is instead credited to the enemy hero whose lastHitTimes entry is the most recent within
        // the last 10000 ms. If there is no such hero, there is no killer.
        if ((killer = ((attacker != null && attacker.type == 0) ? attacker : null)) == null && defender.type == 0) {
            int bestSlot = -1;
            int minTick = gameTime - 10000;
            for (int i = 0; i < heroCount; ++i) {
                if (heroes[i].team != defender.team && defender.lastHitTimes[i] > minTick) {
                    minTick = defender.lastHitTimes[i];
                    bestSlot = i;
                }
            }
            if (bestSlot >= 0) {
                killer = heroes[bestSlot];
            }
        }
        switch (defender.type) {
            case 0: {
                final int killStreak;
                // The streak is saved before the reset, for the shutdown banner below.
                killStreak = defender.streak;
                ++defender.deaths;
                defender.streak = 0;
                // The respawn time is a fraction of respawnTimeAt: 50% in mode 6, 80% in mode 2, otherwise
                // 100%. For example, at 200000 ms in mode 2 it is 40000 * 8 / 10 = 32000. Bot mode
                // always uses 4000.
                defender.respawnTimer = ((botMode ? 4000 : respawnTimeAt(gameTime) * ((MatchDraft.gameMode == 6) ? 5 : ((MatchDraft.gameMode == 2) ? 8 : 10)) / 10));
                defender.recallTimer = 0;
                defender.target = null;
                if (defender.isHuman) {
                    addNewsLine("Bạn đã bị hạ gục!", 16736352);
                }
                addEffect(4, defender.posX(), defender.posY(), 0, 0, 16, 16728128, 400);
                addEffect(11, 3, defender.posX(), defender.posY() - 10, false, 650);
                if (killer != null) {
                    final boolean first;
                    // First blood is when neither side has scored yet.
                    first = (scores[0] + scores[1] == 0);
                    ++killer.kills;
                    ++killer.streak;
                    // Kills within 10 s of the previous one chain, up to 5. Otherwise the count
                    // starts over at 1.
                    killer.multiKills = ((gameTime - killer.lastKillTick < 10000) ? Math.min(5, killer.multiKills + 1) : 1);
                    killer.lastKillTick = gameTime;
                    // Team score counts hero kills only.
                    ++scores[killer.team];
                    // Each level the victim has over the killer adds 20 to the 200 bounty, before
                    // addGold's multipliers.
                    addGold(killer, 200 + Math.min(defender.streak, 0) * 50 + Math.max(0, defender.level - killer.level) * 20);
                    // Kill exp is 60 + 15 per victim level.
                    addExp(killer, 60 + defender.level * 15);
                    for (int i = 0; i < heroCount; ++i) {
                        final Unit ally;
                        // Assists go to allies of the killer who hit the victim in the last 10 s
                        // or stand alive within 180 pixels.
                        if ((ally = heroes[i]) != killer && ally.team == killer.team && (
                                defender.lastHitTimes[i] > gameTime - 10000 ||
                                (ally.alive && distanceSquared(ally, defender) < 32400)
                                )) {
                            ++ally.assists;
                            addGold(ally, 80);
                            addExp(ally, 40 + (defender.level << 3));
                        }
                    }
                    String killMessage;
                    killMessage = killer.playerName + " hạ gục " + defender.playerName;
                    // From 3 kills in a row the news line shows the streak, with a stronger
                    // wording from 5.
                    if (killer.streak >= 3) {
                        killMessage = killer.playerName + ((killer.streak >= 5) ? " HỦY DIỆT! " : " LIÊN TIẾP! ") + "(" + killer.streak + ")";
                    }
                    addNewsLine(killMessage, (killer.team == 0) ? 8433919 : 16748688);
                    final int multiKills;
                    multiKills = killer.multiKills;
                    final int streak;
                    streak = killer.streak;
                    final boolean localKiller;
                    // localKiller means the killer is on the local side, which changes the wording
                    // of the banner.
                    localKiller = (killer.team == localPlayer.team);
                    if (killer == localPlayer) {
                        addNewsLine(first ? "Chiến công đầu" : ((multiKills >= 2) ? new String[] { "Giết hai mạng", "Giết ba mạng", "Giết bốn mạng", "Giết năm mạng" }[multiKills - 2] : ((streak >= 3) ? ("Chuỗi " + streak + " mạng") : ("Hạ gục " + defender.playerName))), 0xFFE080);
                    }
                    else if (defender == localPlayer) {
                        addNewsLine("Bạn bị hạ bởi " + killer.playerName, 0xFFE080);
                    }
                    // Only one banner is shown, in this order: first blood, multikill, shutdown of
                    // a streak of 3 or more, killing spree, then plain kill messages.
                    if (first) {
                        setLastMessage("CHIẾN CÔNG ĐẦU!", killer.team);
                        SoundManager.reset();
                    }
                    else if (multiKills >= 2) {
                        final String[] multiNames = new String[] { "Giết hai mạng", "Giết ba mạng", "Giết bốn mạng", "Giết năm mạng" };
                        setLastMessage(new StringBuffer().append(localKiller ? "" : "Kẻ thù ").append(multiNames[multiKills - 2]).append("!").toString(), killer.team);
                        new StringBuffer().append(localKiller ? "" : "e_").append("multi").append(multiKills);
                        SoundManager.reset();
                    }
                    else if (killStreak >= 3) {
                        setLastMessage("CHẤM DỨT!", killer.team);
                        SoundManager.reset();
                    }
                    else if (streak >= 3) {
                        final String[] spreeNames = new String[] { "Cuồng sát", "Bá đạo", "Thống trị", "Tắm máu", "Cỗ máy giết người" };
                        // Streaks 3 to 7 have their own names. Past that, the name depends on the
                        // side.
                        final String spreeName = (streak - 3 < 5) ? spreeNames[streak - 3] : (localKiller ? "Thần thánh" : "Huyền thoại");
                        setLastMessage(new StringBuffer().append(localKiller ? "" : "Kẻ địch ").append(spreeName).append("!").toString(), killer.team);
                        new StringBuffer().append(localKiller ? "" : "e_").append("spree").append(Math.min(8, streak));
                        SoundManager.reset();
                    }
                    else if (defender == localPlayer) {
                        setLastMessage("Bạn đã bị hạ", killer.team);
                        SoundManager.reset();
                    }
                    else if (killer == localPlayer) {
                        setLastMessage("Bạn đã hạ một kẻ địch", localPlayer.team);
                        SoundManager.reset();
                    }
                    else if (defender.team == localPlayer.team) {
                        setLastMessage("Một đồng minh đã bị hạ", killer.team);
                        SoundManager.reset();
                    }
                    else {
                        setLastMessage("Một kẻ địch đã bị hạ", killer.team);
                        SoundManager.reset();
                    }
                }
                else {
                    addNewsLine(defender.playerName + " đã bị hạ gục", 12632256);
                    if (defender == localPlayer) {
                        setLastMessage("Bạn đã bị hạ", 1 - localPlayer.team);
                        SoundManager.reset();
                    }
                }
                // Old hit times are cleared, so no stale assist credit carries into the next
                // death.
                for (int i = 0; i < 20; ++i) {
                    defender.lastHitTimes[i] = -99999;
                }
                { break; }
            }
            case 1: {
                // Death effect: image 7 with the creep's icon, mirrored by the side it faced.
                addEffect(7, defender.posX(), defender.posY(), (defender.subType >= 4) ? (6 + defender.subType) : ((defender.subType == 3) ? (8 + defender.team) : unitIconIndex(defender)), (defender.facingX >= 0 && (defender.facingX != 0 || defender.team != 1)) ? 0 : 1, 0, 0, 700);
                final int killReward;
                // Bounty by creep type: 22 for type 0, 18 for 1, 45 for 2, 60 for 3, 70 for 4, 120
                // for 5.
                killReward = ((defender.subType == 5) ? 120 : ((defender.subType == 4) ? 70 : ((defender.subType == 3) ? 60 : ((defender.subType == 2) ? 45 : ((defender.subType == 1) ? 18 : 22)))));
                if (killer != null) {
                    addGold(killer, killReward);
                    ++killer.creepScore;
                }
                for (int i = 0; i < heroCount; ++i) {
                    final Unit nearby;
                    // Enemy heroes within 170 pixels share the exp, each getting the full amount.
                    if ((nearby = heroes[i]).alive && nearby.team != defender.team && distanceSquared(nearby, defender) < 28900) {
                        int exp;
                        // Exp is 22 for types 0 and 1, 40 for type 2, and 60, 90 and 120 for types
                        // 3 to 5.
                        exp = ((defender.subType >= 3) ? (60 + (defender.subType - 3) * 30) : ((defender.subType == 2) ? 40 : 22));
                        addExp(nearby, exp);
                        // Nearby heroes other than the killer get 4 gold (also counted as earned)
                        // per minion death, except in bot mode.
                        if (nearby != killer && !botMode) {
                            nearby.gold += 4;
                            nearby.goldEarned += 4;
                        }
                    }
                }
                { break; }
            }
            case 2: {
                defender.attackPower = 0;
                addEffect(4, defender.posX(), defender.posY() - 8, 0, 0, 26, 16752704, 700);
                // Every enemy hero gets 120 for a tower, and the killer 100 more.
                for (int i = 0; i < heroCount; ++i) {
                    if (heroes[i].team != defender.team) {
                        addGold(heroes[i], 120);
                    }
                }
                // The killer's tower count feeds the result record and the MVP score.
                if (killer != null) {
                    addGold(killer, 100);
                    ++killer.towersDestroyed;
                    if (killer == localPlayer) {
                        addNewsLine("Phá trụ", 0xFFE080);
                    }
                }
                addNewsLine(((defender.team == 0) ? "Trụ xanh" : "Trụ đỏ") + " đã bị phá hủy!", (defender.team == 0) ? 16748688 : 8433919);
                SoundManager.reset();
                setLastMessage((defender.team == localPlayer.team) ? "Trụ đồng minh bị phá hủy" : "Trụ đối phương bị phá hủy", 1 - defender.team);
                // The cache is reset, so the next check sees the lost tower in this same step.
                cachedTick = -1;
                if (isBaseExposed(defender.team)) {
                    addNewsLine("Nhà chính " + ((defender.team == 0) ? "xanh" : "đỏ") + " đã lộ diện!", 16769120);
                }
                // Only the first low-stage tower lost in each lane reveals super minions for the
                // enemy. The bit per lane in superMinionLanes stops repeat announcements.
                if (defender.stage <= 1 && defender.lane >= 0 && defender.lane < 3 && (superMinionLanes[1 - defender.team] & 1 << defender.lane) == 0x0) {
                    superMinionLanes[1 - defender.team] |= 1 << defender.lane;
                    addNewsLine(((defender.team == 0) ? "Đội đỏ" : "Đội xanh") + " có LÍNH SIÊU CẤP ở " + laneNames[defender.lane] + "!", (defender.team == localPlayer.team) ? 16748688 : 8454016);
                    SoundManager.playSound(31);
                    return;
                }
                break;
            }
            case 3: {
                // The base's fall decides the match.
                addEffect(4, defender.posX(), defender.posY(), 0, 0, 40, 16764992, 1500);
                SoundManager.playSound(4);
                // The winner is the side opposite the destroyed base. winningTeam stays -1 until
                // then.
                winningTeam = 1 - defender.team;
                winDelay = 0;
                return;
            }
            case 4: {
                addEffect(11, 3, defender.posX(), defender.posY() - 10, false, 650);
                final int[] stats;
                // Row of the dead monster's kind and level, for its rewards.
                stats = ChampionConfig.monsterStats[ChampionConfig.monsterRow(defender.subType, defender.level)];
                // The respawn time is set before the rewards, whoever killed it.
                setRespawnTime(defender);
                if (killer != null) {
                    // Kind 5 pays only in its own branch below.
                    if (defender.subType != 5) {
                        addGold(killer, stats[9]);
                        addExp(killer, stats[10]);
                    }
                    final String teamName;
                    teamName = ((killer.team == 0) ? "Đội xanh" : "Đội đỏ");
                    final int notifColor;
                    notifColor = ((killer.team == localPlayer.team) ? 8454016 : 16748688);
                    if (defender.subType == 3 || defender.subType == 4) {
                        dragonBaronKills[(killer.team << 1) + defender.subType - 3]++;
                    }
                    if (defender.subType == 3) {
                        final int dragonLevel;
                        // Rewards use the level that just died. The level rises at the end.
                        dragonLevel = dragonBaronLevels[0];
                        final int killerTeam = killer.team;
                        // The dragon tier can drop only when an empower window is configured
                        // (empowerMs > 0) and the team's previous window, whose end time is held
                        // in empowerEndTime, has passed. Otherwise the tier only rises.
                        if ((empowerMs > 0 && gameTime >= empowerEndTime[killerTeam]) || dragonLevel > bestTier[killerTeam]) {
                            bestTier[killerTeam] = dragonLevel;
                        }
                        // A new window starts on every dragon kill.
                        empowerEndTime[killerTeam] = gameTime + empowerMs;
                        // Creeps already on the map are upgraded too. Types 4 and 5 are left as
                        // they are.
                        for (int i = 0; i < unitCount; ++i) {
                            final Unit minion;
                            if ((minion = units[i]).alive && minion.type == 1 && minion.team == killerTeam && minion.subType < 4) {
                                upgradeUnit(minion, bestTier[killerTeam]);
                            }
                        }
                        for (int i = 0; i < heroCount; ++i) {
                            if (heroes[i].team == killerTeam) {
                                // Rewards are scaled by dragonRewardScale as a percentage. For example,
                                // dragon level 2 at 100 gives 40 + 60 = 100 score and 60 + 80 =
                                // 140 exp.
                                addGold(heroes[i], (40 + dragonLevel * 30) * dragonRewardScale / 100);
                                addExp(heroes[i], (60 + dragonLevel * 40) * dragonRewardScale / 100);
                            }
                        }
                        if (killerTeam == localPlayer.team) {
                            addNewsLine("Hạ Rồng Hắc Ám", 0xFFE080);
                        }
                        addNewsLine(teamName + " hạ RỒNG HẮC ÁM cấp " + dragonLevel + ": lính được cường hóa!", notifColor);
                        setLastMessage("HẠ RỒNG HẮC ÁM!", killerTeam);
                        SoundManager.playSound(19);
                        addEffect(4, defender.posX(), defender.posY(), 0, 0, 34, 16769152, 900);
                        if (killerTeam == localPlayer.team) {
                            GameCanvas.showToast("Lính đồng minh được cường hóa");
                        }
                        // The next dragon comes one level higher, up to 3.
                        if (dragonBaronLevels[0] < 3) {
                            ++dragonBaronLevels[0];
                        }
                    }
                    if (defender.subType == 4) {
                        final int baronLevel;
                        baronLevel = dragonBaronLevels[1];
                        for (int i = 0; i < heroCount; ++i) {
                            if (heroes[i].team == killer.team) {
                                // The baron buff lasts 60 s + 30 s per level, 90 s at level 1. It
                                // adds 20% damage in applyDamage.
                                heroes[i].buffTimer = 60000 + baronLevel * 30000;
                                addGold(heroes[i], 40 + baronLevel * 30);
                                addExp(heroes[i], 60 + baronLevel * 40);
                            }
                        }
                        if (baronUpgradesCreeps) {
                            final int killerTeam = killer.team;
                            // The tier only rises, so a lower baron level never undoes a dragon
                            // tier.
                            if (baronLevel > bestTier[killerTeam]) {
                                bestTier[killerTeam] = baronLevel;
                            }
                            for (int i = 0; i < unitCount; ++i) {
                                final Unit minion;
                                if ((minion = units[i]).alive && minion.type == 1 && minion.team == killerTeam && minion.subType < 4) {
                                    upgradeUnit(minion, bestTier[killerTeam]);
                                }
                            }
                        }
                        if (killer.team == localPlayer.team) {
                            addNewsLine("Hạ Rồng Bạo Chúa", 0xFFE080);
                        }
                        addNewsLine(teamName + " hạ RỒNG BẠO CHÚA cấp " + baronLevel + ": +20% sức mạnh" + (baronUpgradesCreeps ? ", lính được cường hóa" : ""), notifColor);
                        setLastMessage("HẠ RỒNG BẠO CHÚA!", killer.team);
                        SoundManager.playSound(19);
                        addEffect(4, defender.posX(), defender.posY(), 0, 0, 44, 11559167, 1100);
                        if (killer.team == localPlayer.team) {
                            GameCanvas.showToast("Cả đội +20% sức mạnh");
                        }
                        // The killing side sends extra units with the next waves.
                        caesarSide = killer.team;
                        caesarLevel = baronLevel;
                        addNewsLine(teamName + " có " + ((baronLevel >= 3) ? "LÍNH CAESAR TIÊN PHONG (vĩnh viễn)!" : ("LÍNH CAESAR cấp " + baronLevel + "!")), notifColor);
                        setLastMessage((baronLevel >= 3) ? "Lính Caesar tiên phong xuất trận!" : "Lính Caesar đi cùng đợt lính sau!", killer.team);
                        // A level-3 kill leaves no later respawn time, so the camp never returns.
                        if (baronLevel >= 3) {
                            defender.respawnAt = Integer.MAX_VALUE;
                        }
                        if (dragonBaronLevels[1] < 3) {
                            ++dragonBaronLevels[1];
                        }
                    }
                    if (defender.subType == 5) {
                        addGold(killer, stats[9]);
                        addExp(killer, stats[10]);
                        if (killer == localPlayer) {
                            addNewsLine(ChampionConfig.monsterTitles[3] + ": +" + stats[9] + " vàng", 8446207);
                        }
                    }
                    if (defender.subType == 1) {
                        // Blue and red buffs last 70 s. Blue adds mana regen; red lets hero shots
                        // slow on hit.
                        killer.blueBuff = 70000;
                        if (killer == localPlayer) {
                            addNewsLine("Nhận BÙA XANH!", 6332671);
                        }
                    }
                    if (defender.subType == 2) {
                        killer.redBuff = 70000;
                        if (killer == localPlayer) {
                            addNewsLine("Nhận BÙA ĐỎ!", 16736320);
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Hero respawn time by elapsed match time in ms. For example, 100000 gives 20000 and 500000 gives
     * 70000.
     */
    private static int respawnTimeAt(final int time) {
        return (time < 120000) ? 20000 : ((time < 180000) ? 30000 : ((time < 300000) ? 40000 : ((time < 420000) ? 60000 : ((time < 600000) ? 70000 : 90000))));
    }
    
    static boolean isBeforeLateGame() {
        return gameTime < 240000 && !botMode;
    }
    
    private static void setRespawnTime(final Unit minion) {
        // Monsters wait at least 5 s, or longer if column 12 of their row says so.
        minion.respawnAt = gameTime + Math.max(5000, ChampionConfig.monsterStats[ChampionConfig.monsterRow(minion.subType, minion.level)][12]);
    }
    
    private static void upgradeUnit(final Unit minion, final int tier) {
        // Tiers only rise. A same or lower tier does nothing.
        if (minion.tier >= tier) {
            return;
        }
        final int hp;
        hp = hpScaleByTier[tier];
        final int armor;
        armor = armorScaleByTier[tier];
        // The previous tier's scaling is undone first, so tiers do not stack. 1400 max HP at tier
        // 1 (140%) goes back to 1000, then tier 2 makes it 1700.
        if (minion.tier > 0) {
            final int prevHp;
            prevHp = hpScaleByTier[minion.tier];
            final int prevArmor;
            prevArmor = armorScaleByTier[minion.tier];
            minion.maxHp = minion.maxHp * 100 / prevHp;
            minion.attackPower = minion.attackPower * 100 / prevHp;
            minion.baseDefense = minion.baseDefense * 100 / prevArmor;
        }
        // Current hp is not touched, only maxHp, attack and baseDefense.
        minion.maxHp = minion.maxHp * hp / 100;
        minion.attackPower = minion.attackPower * hp / 100;
        minion.baseDefense = minion.baseDefense * armor / 100;
        // Armor becomes a fixed value per tier rather than a scaled one, and magic resist is
        // set equal to it.
        minion.armor = ((minion.subType == 3) ? 45 : 10) + tier * 15;
        minion.magicResist = minion.armor;
        // Speed rises by 3 per tier.
        minion.moveSpeed = ((minion.subType == 3) ? 27 : 36) + tier * 3;
        minion.tier = tier;
    }
    
    private static int countLostTowers(final int team) {
        int count;
        int i;
        Unit tower;
        for (i = (count = 0); i < unitCount; ++i) {
            // A dead tower keeps maxHp > 0 (allocEntity skips its slot), which is how lost towers
            // are told from empty slots.
            if ((tower = units[i]).type == 2 && tower.team == team && tower.maxHp > 0 && !tower.alive) {
                ++count;
            }
        }
        return count;
    }
    
    static int unitIconIndex(final Unit minion) {
        // team x 4 + type. Type 0 uses icon 3 once upgraded. Side 1 type 1 gives 5.
        return (minion.team << 2) + ((minion.subType == 0) ? ((minion.tier > 0 || minion.subType == 3) ? 3 : 0) : minion.subType);
    }
    
    // Lane creep: pick a target, fight it or walk the lane, then keep apart from allied creeps.
    private static void updateLaneCreep(Unit u) {
        if (u.stunTimer > 0) {
            return;
        }
        // Targets that die, become unattackable or move beyond 140 pixels are dropped.
        if (u.target != null && (!u.target.alive || !canAttack(u, u.target) || distanceSquared(u, u.target) > 19600)) {
            u.target = null;
        }
        // Ticks are 50 ms apart, so this is true one tick in six, staggered across units by
        // jitter. A creep with no target also retries every third tick.
        if ((gameTime + u.jitter * 50) % 300 < 50 || u.target == null && gameTime % 150 < 50) {
            // Candidates lie within 85 pixels. Neutral monsters and hidden heroes are skipped.
            Unit best = null;
            // bestScore starts above every priority, so the first valid candidate is always taken.
            int bestDist = 7225;
            int bestScore = 9;
            for (int i = 0; i < unitCount; i++) {
                Unit candidate = units[i];
                int dist;
                if (candidate.alive && candidate.team != u.team && candidate.team != 2 && (candidate.type != 0 || candidate.isVisibleTo(u.team))
                        && ((dist = distanceSquared(u, candidate)) <= bestDist || dist <= 7225) && dist <= 7225 && canAttack(u, candidate)) {
                    // Priority: creeps 0, towers and bases 1, heroes 2. A lower priority wins,
                    // then the shorter distance.
                    int priority = candidate.type == 1 ? 0 : candidate.type != 2 && candidate.type != 3 ? 2 : 1;
                    // A hero already targeted within 100 pixels is kept, as soon as any valid
                    // candidate is seen.
                    if (u.target != null && u.target.type == 0 && u.target.alive && distanceSquared(u, u.target) < 10000) {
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
                u.moving = false;
            } else {
                moveToward(u, u.target.pixelX >> 4, u.target.pixelY >> 4, u.attackRange);
            }
        } else {
            // With no target, the creep walks its lane's waypoints, clamped to the path.
            int[] path = lanePaths[u.lane];
            int maxWp = path.length / 2 - 1;
            if (u.waypointIndex < 0) {
                u.waypointIndex = 0;
            }
            if (u.waypointIndex > maxWp) {
                u.waypointIndex = maxWp;
            }
            // Team 0 walks the x,y pairs forward and team 1 walks them backward. jitter shifts
            // both coordinates, so creeps spread off the centre line.
            if (moveToward(u, path[u.waypointIndex << 1] + u.jitter, path[(u.waypointIndex << 1) + 1] + u.jitter, 8)) {
                if (u.team == 0 && u.waypointIndex < maxWp) {
                    ++u.waypointIndex;
                } else if (u.team == 1 && u.waypointIndex > 0) {
                    --u.waypointIndex;
                }
            }
        }
        // Separation from allied creeps within 14 pixels (224 in 1/16 pixels). Each neighbour
        // pushes (224 - dist) / 6, so one 8 pixels away pushes 16. The total is clamped to ±40 per
        // axis.
        int pushX = 0;
        int pushY = 0;
        for (int i = 0; i < unitCount; i++) {
            Unit other = units[i];
            if (other != u && other.alive && other.type == 1 && other.team == u.team) {
                int diffX = u.pixelX - other.pixelX;
                int diffY = u.pixelY - other.pixelY;
                int dist;
                if (diffX <= 224 && diffX >= -224 && diffY <= 224 && diffY >= -224 && (dist = hypot(diffX, diffY)) < 224) {
                    // Creeps on the same spot are pushed diagonally by slot number, which avoids a
                    // division by zero.
                    if (dist == 0) {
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
    private static void updateTower(Unit u) {
        // The last target is kept between steps, so the damage stacks below follow one target.
        Unit target = u.attackTarget;
        Unit priorityHero = null;
        for (int i = 0; i < heroCount; i++) {
            Unit hero = heroes[i];
            if (hero.alive && hero.team != u.team && isInRange(u, hero, u.attackRange)) {
                // An enemy hero in range who attacked in the last 2 s, and who hit an allied hero
                // that is in range + 40, is shot first.
                if (gameTime - hero.lastAttackTime < 2000) {
                    for (int j = 0; j < heroCount; j++) {
                        Unit ally = heroes[j];
                        if (ally.team == u.team && ally.alive && ally.lastHitTimes[hero.slotIndex] > gameTime - 2000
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
                // A hero target is dropped as soon as any enemy creep is in range, so creeps draw
                // tower fire.
                if (target.type == 0) {
                    for (int k = 0; k < unitCount; k++) {
                        Unit threat = units[k];
                        if (threat.alive && threat.type == 1 && threat.team != u.team && isInRange(u, threat, u.attackRange)) {
                            keepTarget = false;
                            break;
                        }
                    }
                }
            }
            if (!keepTarget) {
                target = null;
                // Any creep in range beats every hero. Within the chosen group, the nearest wins.
                int bestDist = 0x40000000;
                boolean foundMinion = false;
                for (int i = 0; i < unitCount; i++) {
                    Unit enemy = units[i];
                    if (enemy.alive && enemy.team != u.team && enemy.team != 2 && enemy.linkHost == null
                            && (enemy.type == 1 || enemy.type == 0) && isInRange(u, enemy, u.attackRange)) {
                        boolean isMinion = enemy.type == 1;
                        if (!foundMinion || isMinion) {
                            int dist = distanceSquared(u, enemy);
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
        // Switching targets resets the damage stacks.
        if (target != u.attackTarget) {
            u.bonusStacks = 0;
        }
        u.attackTarget = target;
        if (target != null && u.attackCooldown <= 0) {
            u.attackCooldown = u.attackInterval;
            // Tower damage rises by 6 per full minute of match time.
            int scaledDamage = u.attackPower + gameTime / 60000 * 6;
            if (target.type == 0) {
                // Each shot at the same hero adds 30%, up to 4 stacks: 100, 130, 160, 190, then
                // 220%.
                scaledDamage = scaledDamage * (100 + u.bonusStacks * 30) / 100;
                if (u.bonusStacks < 4) {
                    ++u.bonusStacks;
                }
            }
            // Shots start 24 pixels above a tower, or 20 for a base, and use type 1, which deals
            // true damage to heroes.
            spawnProjectile(u, target, u.pixelX >> 4, (u.pixelY >> 4) - (u.type == 3 ? 20 : 24), 0, 0, 230, scaledDamage, false, 1);
            if (target == localPlayer) {
                SoundManager.playSound(1);
            }
        }
    }

    // Neutral creep: guards its home spot and returns there when its target leaves.
    private static void updateNeutralCreep(Unit u) {
        // animTimer here is a count-down for the attack pose.
        if (u.animTimer > 0) {
            u.animTimer -= 50;
        }
        if (u.stunTimer > 0) {
            return;
        }
        if (u.subType == 5) {
            // subType 5 never fights; it only returns to within 16 pixels of home.
            if (distanceSquaredTo(u, u.homeX, u.homeY) > 256) {
                moveToward(u, u.homeX, u.homeY, 2);
            }
            return;
        }
        Unit target = u.target;
        // Leash: the target is dropped when the monster is more than 120 pixels from home or the
        // target is beyond 160 pixels.
        int distFromHome = distanceSquaredTo(u, u.homeX, u.homeY);
        // The leash check runs before the attack, so a kiting hero resets the camp.
        if (target != null && (!target.alive || distFromHome > 14400 || distanceSquared(u, target) > 25600)) {
            u.target = null;
            target = null;
        }
        if (target == null) {
            // More than 28 pixels from home, the monster follows its camp's distance map around
            // walls. Closer than that, it walks straight back.
            if (distFromHome > 784 && u.homeCamp >= 0 && distanceMaps != null && 2 + u.homeCamp < distanceMapCount && distanceMaps[2 + u.homeCamp] != null) {
                followDistanceMap(u, 2 + u.homeCamp);
            } else if (distFromHome > 16) {
                moveToward(u, u.homeX, u.homeY, 2);
            }
            // While idle, the monster heals an eighth of its max HP every 500 ms.
            if (gameTime % 500 == 0 && u.hp < u.maxHp) {
                u.hp = Math.min(u.maxHp, u.hp + u.maxHp / 8);
            }
            return;
        }
        if (isInRange(u, target, u.attackRange)) {
            if (u.attackCooldown <= 0) {
                u.attackCooldown = u.attackInterval;
                u.pushDx = target.pixelX - u.pixelX;
                // Camp damage rises per full minute by 10 for epic kinds 3 and 4 and by 4 for
                // others.
                int scaledDamage = u.attackPower + gameTime / 60000 * (u.subType >= 3 ? 10 : 4);
                if (u.subType == 4) {
                    // subType 4 hits every living hero within 56 pixels of the target, of either
                    // team.
                    for (int i = 0; i < heroCount; ++i) {
                        Unit hero = heroes[i];
                        if (hero.alive && distanceSquared(hero, target) < 3136) {
                            applyDamage(u, hero, scaledDamage, true, false, false);
                        }
                    }
                    addEffect(4, target.pixelX >> 4, target.pixelY >> 4, 0, 0, 30, 16740400, 450);
                } else if (u.subType == 3) {
                    applyDamage(u, target, scaledDamage, true, false, false);
                    addEffect(3, target.pixelX >> 4, (target.pixelY >> 4) - 6, 0, 0, 10, 11559167, 250);
                } else {
                    applyDamage(u, target, scaledDamage, false, false, false);
                    addEffect(1, target.pixelX >> 4, target.pixelY >> 4, u.pushDx, 0, 10, 16761024, 150);
                }
                u.animTimer = 400;
                return;
            }
        } else {
            moveToward(u, target.pixelX >> 4, target.pixelY >> 4, u.attackRange);
        }
    }

    private static void updateVisibility() {
        // Run every 200 ms. Between updates, the last values stand.
        for (int i = 0; i < unitCount; ++i) {
            Unit unit = units[i];
            if (unit.alive) {
                // The position is shifted down by 4 bits twice before the getTile lookup.
                unit.inBush = getTile(unit.pixelX >> 4 >> 4, unit.pixelY >> 4 >> 4) == 5;
                if (unit.type != 0) {
                    unit.visibleToRed = true;
                    unit.visibleToBlue = true;
                } else {
                    // Non-heroes are always visible. Heroes are visible to their own side and to
                    // sides that see them through isSeenBy.
                    unit.visibleToBlue = unit.team == 0 || isSeenBy(unit, 0);
                    unit.visibleToRed = unit.team == 1 || isSeenBy(unit, 1);
                }
            }
        }
    }

    private static boolean isSeenBy(Unit unit, int team) {
        // An invisible unit that has not attacked lately is seen only by kind 2 or 3 units within 110
        // pixels.
        if (unit.invisibleTime > 0 && unit.revealTimer <= 0) {
            for (int i = 0; i < unitCount; ++i) {
                Unit u = units[i];
                if (u.alive && u.team == team && (u.type == 2 || u.type == 3) && distanceSquared(u, unit) < 12100) {
                    return true;
                }
            }
            return false;
        }
        boolean bridgeBonus = unit.inBush && unit.revealTimer <= 0;
        for (int i = 0; i < unitCount; ++i) {
            Unit u = units[i];
            if (u.alive && u.team == team) {
                // Ranges are 150 for kind 0, 160 for kinds 2 and 3, and 100 for others. On a
                // bridge, with no recent attack, every range drops to 34.
                int range = u.type == 0 ? 150 : (u.type != 2 && u.type != 3 ? 100 : 160);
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

    static int spawnProjectile(Unit attacker, Unit target, int px, int py, int speedX, int speedY, int speed, int damage, boolean isMagic, int type) {
        // The first free slot is used, so low slots are reused first.
        int slot = -1;
        for (int i = 0; i < 64; ++i) {
            if (!projectileActive[i]) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            // No free slot: the hit lands at once.
            if (target != null) {
                applyDamage(attacker, target, damage, isMagic, type == 1, false);
            }
            return -1;
        }
        // Every field is reset, so a reused slot keeps nothing from its last shot.
        projectileActive[slot] = true;
        projectileOwner[slot] = attacker;
        projectileTarget[slot] = target;
        projectileX[slot] = px << 4;
        projectileY[slot] = py << 4;
        projectileDamage[slot] = damage;
        projectileMagic[slot] = isMagic;
        projectileType[slot] = type;
        projectileSpeed[slot] = speed;
        projectileSplashRadius[slot] = 0;
        projectileStunTime[slot] = 0;
        projectileSlowPercent[slot] = 0;
        projectileSlowTime[slot] = 0;
        projectileContinues[slot] = false;
        projectileHitCount[slot] = 0;
        // Free-flying shots end after 2500 pixels of travel unless they hit first.
        projectileLifeTime[slot] = 2500;
        pendingDamage[slot] = 0;
        pendingMagic[slot] = false;
        projectileStats[slot] = null;
        projectileColor[slot] = type == 1 ? (attacker.team == 0 ? 6340863 : 16736352) : (attacker.team == 0 ? 12640511 : 16760992);
        // Only free-flying shots need a velocity: (speedX, speedY) normalised, scaled by speed and
        // by 16 to 1/16 pixels per second.
        if (target == null) {
            int len = Math.max(1, hypot(speedX, speedY));
            projectileVelX[slot] = (speedX * speed << 4) / len;
            projectileVelY[slot] = (speedY * speed << 4) / len;
        }
        return slot;
    }

    private static void updateProjectiles() {
        // Alternating the order each step keeps low slots from always acting first.
        boolean reverseOrder = (gameTime / 50 & 1) != 0;
        for (int j = 0; j < 64; ++j) {
            int pi = reverseOrder ? 63 - j : j;
            if (!projectileActive[pi]) continue;
            Unit owner = projectileOwner[pi];
            if (projectileTarget[pi] != null) {
                // Homing projectile
                Unit t = projectileTarget[pi];
                // A homing shot whose target died vanishes without effect.
                if (!t.alive) {
                    projectileActive[pi] = false;
                    continue;
                }
                int dx = t.pixelX - projectileX[pi];
                // Homing shots aim 6 pixels (96 in 1/16) above the target's foot.
                int dy = t.pixelY - 96 - projectileY[pi];
                int dist = hypot(dx >> 4, dy >> 4);
                // Pixels flown per step: 230 pixels per second gives 11.
                int moveDist = projectileSpeed[pi] * 50 / 1000;
                // It hits when the target is within one step plus 4 pixels.
                if (dist <= moveDist + 4) {
                    projectileActive[pi] = false;
                    boolean onUnit = projectileType[pi] == 1;
                    // Type-1 shots deal true damage only to heroes. Types 2 and up count as
                    // spells.
                    applyDamage(owner, t, projectileDamage[pi], projectileMagic[pi], onUnit && t.type == 0, projectileType[pi] >= 2);
                    if (pendingDamage[pi] > 0 && t.alive) {
                        applyDamage(owner, t, pendingDamage[pi], pendingMagic[pi], false, false);
                    }
                    // Under the red buff, a hero's shot slows its target.
                    if (owner.redBuff > 0 && t.alive && owner.type == 0) {
                        t.slowTime = Math.max(t.slowTime, 20);
                        t.slowPercent = 1000;
                    }
                    if (onUnit) {
                        addEffect(3, t.pixelX >> 4, (t.pixelY >> 4) - 4, 0, 0, 6, projectileColor[pi], 150);
                    } else {
                        addEffect(owner.type == 1 ? 7 : 6, 1, t.pixelX >> 4, (t.pixelY >> 4) - 8, false, 130);
                    }
                } else {
                    projectileX[pi] += dx * moveDist / Math.max(1, dist);
                    projectileY[pi] += dy * moveDist / Math.max(1, dist);
                }
                continue;
            }
            // Free-flying projectile
            projectileX[pi] += projectileVelX[pi] * 50 / 1000;
            projectileY[pi] += projectileVelY[pi] * 50 / 1000;
            // Lifetime drops by the distance flown.
            projectileLifeTime[pi] -= projectileSpeed[pi] * 50 / 1000;
            int tx = projectileX[pi] >> 4;
            int ty = projectileY[pi] >> 4;
            // Walls end all shots except type 3.
            boolean finished = projectileLifeTime[pi] <= 0 || isPixelBlocked(tx, ty) && projectileType[pi] != 3;
            if (!finished) {
                for (int k = 0; k < unitCount; ++k) {
                    Unit victim = units[k];
                    if (victim.alive && victim.team != owner.team && canAttack(owner, victim)
                            && (victim.type != 0 || victim.isVisibleTo(owner.team) || victim.invisibleTime <= 0)) {
                        int dx = (victim.pixelX >> 4) - tx;
                        int dy = (victim.pixelY >> 4) - 4 - ty;
                        // Hit radius is the victim's radius + 7 + half of stats column 50.
                        int radius = victim.radius + 7 + (projectileStats[pi] != null ? projectileStats[pi][50] / 2 : 0);
                        if (dx * dx + dy * dy <= radius * radius) {
                            boolean already = false;
                            // A piercing shot skips victims already in its hit list.
                            for (int h = 0; h < projectileHitCount[pi]; ++h) {
                                if (projectileHitList[pi][h] == victim) {
                                    already = true;
                                }
                            }
                            if (!already) {
                                if (projectileHitCount[pi] < projectileHitList[pi].length) {
                                    projectileHitList[pi][projectileHitCount[pi]++] = victim;
                                }
                                // An exploding shot detonates on the first new victim and ends.
                                if (projectileSplashRadius[pi] > 0) {
                                    splashProjectile(pi, tx, ty);
                                    finished = true;
                                    break;
                                }
                                applyProjectileHit(pi, victim);
                                // A non-piercing shot ends on its first hit.
                                if (!projectileContinues[pi]) {
                                    finished = true;
                                    break;
                                }
                                if (projectileStats[pi] != null) {
                                    int[] st = projectileStats[pi];
                                    // Column 15 caps the hits; column 16 cuts damage per hit. 20
                                    // gives 100, then 80, then 64.
                                    if (st[15] > 0 && projectileHitCount[pi] >= st[15]) {
                                        finished = true;
                                        break;
                                    }
                                    if (st[16] > 0) {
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
                projectileActive[pi] = false;
            }
        }
    }

    private static void applyProjectileHit(int pi, Unit u) {
        // Every projectile hit is dealt as a spell.
        applyDamage(projectileOwner[pi], u, projectileDamage[pi], projectileMagic[pi], false, true);
        if (u.alive) {
            // projectileSlowTime and projectileSlowPercent feed slowTime and slowPercent, while
            // projectileStunTime feeds stunTimer. The longer or stronger value is kept.
            if (projectileSlowTime[pi] > 0 && SkillSystem.isMobile(u)) {
                u.slowTime = Math.max(u.slowTime, projectileSlowTime[pi]);
                u.slowPercent = Math.max(u.slowPercent, projectileSlowPercent[pi]);
            }
            if (projectileStunTime[pi] > 0 && SkillSystem.isMobile(u)) {
                u.stunTimer = Math.max(u.stunTimer, projectileStunTime[pi]);
                addEffect(0, u.pixelX >> 4, u.pixelY >> 4, 0, 0, 9, 16777056, projectileStunTime[pi]);
            }
            if (projectileStats[pi] != null) {
                int[] st = projectileStats[pi];
                if (st[17] > 0) {
                    // The push comes from a point one step behind the shot, so victims are driven
                    // along its flight.
                    SkillSystem.pushBack(u, (projectileX[pi] >> 4) - projectileVelX[pi] / 16, (projectileY[pi] >> 4) - projectileVelY[pi] / 16, st[17]);
                }
                // Columns 36 and 37 set armor break percent and duration.
                if (st[36] > 0) {
                    u.armorBreak = st[36];
                    u.armorBreakTimer = st[37];
                }
            }
        }
        addEffect(3, u.pixelX >> 4, (u.pixelY >> 4) - 4, 0, 0, 8, projectileColor[pi], 180);
        addEffect(9, 1, u.pixelX >> 4, (u.pixelY >> 4) - 8, false, 120);
    }

    private static void splashProjectile(int pi, int px, int py) {
        // The blast is centred where the shot ended and hits every attackable enemy whose edge is
        // within the radius.
        int splashRadius = projectileSplashRadius[pi];
        addEffect(4, px, py, 0, 0, splashRadius, 16752704, 350);
        for (int k = 0; k < unitCount; ++k) {
            Unit u = units[k];
            if (u.alive && u.team != projectileOwner[pi].team && canAttack(projectileOwner[pi], u)
                    && distanceSquaredTo(u, px, py) <= (splashRadius + u.radius) * (splashRadius + u.radius)) {
                applyProjectileHit(pi, u);
            }
        }
    }

	static boolean[] slotFlags = new boolean[64];
	static int[] slotValues = new int[64];

	static int[] zoneTimeLeft = new int[20]; // time remaining
	static int[] zonePulseInterval = new int[20];  // ms between damage pulses (0 = none)
	private static int[] zonePulseTimer = new int[20]; // accumulator
	static int[] zonePulseAmount = new int[20];          // damage or heal per pulse
	static int[] zoneEndPower = new int[20];    // AoE blast when the zone expires
	static int[] zoneSpeedBuff = new int[20];            // buff given to allied heroes in range
	static boolean[] zonePulls = new boolean[20];   // reels enemies toward the centre
	static boolean[] zoneIsMine = new boolean[20];   // detonates once when an enemy enters range
	static boolean[] zoneIsLeap = new boolean[20];  // owner jumps to the spot when the delay ends

	private static Object lock = new Object();

	/**
	 * Claims the first slot of the 20 whose timer (zoneTimeLeft) is at or below zero and returns its
	 * index, or -1 when all are busy. Every field is reset here so a reused slot keeps nothing
	 * from its last zone.
	 */
	static int addZone(Unit unit, int x, int y, int range, int duration) {
		// Slots are taken first-free. With all 20 busy, -1 is returned and the skill gets no zone.
		int index = -1;
		for (int i = 0; i < 20; i++) {
			if (zoneTimeLeft[i] <= 0) {
				index = i;
				break;
			}
		}
		if (index < 0) return -1;
		zoneOwners[index] = unit;
		zoneX[index] = x;
		zoneY[index] = y;
		zoneRadius[index] = range;
		zoneTimeLeft[index] = duration;
		zoneDuration[index] = duration;
		assistCounts[index] = 0;
		zoneSlowPercent[index] = 0;
		zoneDelay[index] = 0;
		zonePower[index] = 0;
		zoneHeals[index] = false;
		zoneMagic[index] = true;
		zoneColor[index] = 8405184;
		zonePulseInterval[index] = 0;
		zonePulseAmount[index] = 0;
		zonePulseTimer[index] = 0;
		zoneEndPower[index] = 0;
		zoneSpeedBuff[index] = 0;
		zonePulls[index] = false;
		zoneIsMine[index] = false;
		zoneIsLeap[index] = false;
		zoneStats[index] = null;
		zoneDelayTotal[index] = 0;
		return index;
	}

	private static boolean isInZone(Unit unit, int i) {
		// Units count as inside when their edge touches the radius.
		int distSq = distanceSquaredTo(unit, zoneX[i], zoneY[i]);
		return distSq <= (zoneRadius[i] + unit.radius) * (zoneRadius[i] + unit.radius);
	}

	/**
	 * Runs once per 50 ms tick. A slot whose timer is at or below zero is skipped, which frees it
	 * for addZone.
	 */
	private static void updateZones() {
		for (int i = 0; i < 20; i++) {
			if (zoneTimeLeft[i] <= 0) continue;
			Unit owner = zoneOwners[i];
			int[][] stats = zoneStats[i] != null ? zoneStats : GameData.skillRows;
			// A slot with its own frame row reads zoneStats[i]; otherwise the owner's hero row
			// classIndex * 3 is used, or row 0 when classIndex is negative.
			int statIndex = zoneStats[i] != null ? i : (owner.classIndex >= 0 ? owner.classIndex * 3 : 0);
			int[] heroBase = stats[statIndex];

			// Delayed explosion
			if (zoneDelay[i] > 0) {
				// A delayed zone only counts down. When the delay ends, it blasts once.
				zoneDelay[i] -= 50;
				if (zoneDelay[i] <= 0) {
					// Leap: move the owner to the blast point
					if (zoneIsLeap[i] && SkillSystem.debugFlags.indexOf("leap") < 0 && owner.alive
						&& !isBlocked(zoneX[i], zoneY[i], 5)) {
						owner.pixelX = zoneX[i] << 4;
						owner.pixelY = zoneY[i] << 4;
						owner.pathIndex = 0;
					}
					addEffect(4, zoneX[i], zoneY[i], 0, 0, zoneRadius[i], zoneColor[i], 450);
					addEffect(0, zoneX[i], zoneY[i], 0, 0, zoneRadius[i], 16777215, 300);
					if (owner.alive || owner.type != 0) {
						SkillSystem.applyAreaSkill(owner, heroBase, zoneX[i], zoneY[i], zoneRadius[i], zonePower[i], 1);
					}
					// With column 56 set, the zone lingers that long after the blast and pulses
					// every second for an amount scaled from columns 54 and 55.
					if (heroBase[56] > 0) {
						zoneTimeLeft[i] = heroBase[56];
						zoneDuration[i] = zoneTimeLeft[i];
						zonePulseInterval[i] = 1000;
						zonePulseTimer[i] = 0;
						zonePulseAmount[i] = SkillSystem.scaleValue(owner, heroBase[54], heroBase[55], 1);
					} else {
						zoneTimeLeft[i] = 0;
					}
				}
				continue;
			}
			if (zoneIsMine[i]) {
				// Detonates the first time an enemy enters range
				zoneTimeLeft[i] -= 50;
				// A mine goes off on the first enemy in range that is neither a tower nor a base,
				// blasts, slows every mobile enemy inside, and ends.
				for (int hi = 0; hi < unitCount; hi++) {
					Unit u = units[hi];
					if (!u.alive || u.team == owner.team || !canAttack(owner, u) || u.type == 2 || u.type == 3) continue;
					if (!isInZone(u, i)) continue;
					addEffect(4, zoneX[i], zoneY[i], 0, 0, zoneRadius[i], zoneColor[i], 400);
					SkillSystem.applyAreaSkill(owner, heroBase, zoneX[i], zoneY[i], zoneRadius[i], zonePower[i], 1);
					for (int ui = 0; ui < unitCount; ui++) {
						Unit target = units[ui];
						if (!target.alive || target.team == owner.team || !SkillSystem.isMobile(target)) continue;
						if (!isInZone(target, i)) continue;
						target.slowPercent = Math.max(target.slowPercent, zoneSlowPercent[i]);
						target.slowTime = Math.max(target.slowTime, heroBase[12] > 0 ? heroBase[12] : 1500);
					}
					// Zeroing the timer frees the slot at once.
					zoneTimeLeft[i] = 0;
					break;
				}
				continue;
			}

			// Ordinary zones lose 50 ms per step.
			zoneTimeLeft[i] -= 50;

			// Burst summons pulse at a steady rate
			boolean doDamage = false;
			// Pulses come from an accumulator. An interval of 1000 fires on every 20th step.
			if (zonePulseInterval[i] > 0) {
				zonePulseTimer[i] += 50;
				if (zonePulseTimer[i] >= zonePulseInterval[i]) {
					zonePulseTimer[i] -= zonePulseInterval[i];
					doDamage = true;
				}
			}
			boolean stunTick = (zoneTimeLeft[i] % 250) < 50; // pulse the stun ~every 250ms

			for (int hi = 0; hi < unitCount; hi++) {
				Unit u = units[hi];
				if (!u.alive || !isInZone(u, i)) continue;

				// Allies are never damaged. Allied heroes are healed by healing zones and sped up
				// by speed zones.
				if (u.team == owner.team) {
					// Allied heroes get healed and buffed
					if (u.type == 0) {
						// When zoneHeals is set, the pulse heals allies by zonePulseAmount, and
						// the enemy damage below is skipped.
						if (zoneHeals[i] && doDamage) {
							u.hp = Math.min(u.maxHp, u.hp + zonePulseAmount[i]);
							if (u == localPlayer) {
								addMessage(u.pixelX >> 4, (u.pixelY >> 4) - 18, new StringBuffer("+").append(zonePulseAmount[i]).toString(), 6356864);
							}
							SkillSystem.tickCharge(owner);
						}
						if (zoneSpeedBuff[i] > 0) {
							u.speedBonus = Math.max(u.speedBonus, zoneSpeedBuff[i]);
							u.speedBonusTime = Math.max(u.speedBonusTime, 300);
						}
					}
					continue;
				}
				// Enemies the owner may not attack, such as guarded towers, are skipped.
				if (!canAttack(owner, u)) continue;

				if (doDamage && !zoneHeals[i] && zonePulseAmount[i] > 0) {
					applyDamage(owner, u, zonePulseAmount[i], zoneMagic[i], false, true);
					addEffect(9, 1, u.pixelX >> 4, (u.pixelY >> 4) - 8, false, 120);
				}
				// Slows and pulls apply only to mobile survivors.
				if (!u.alive || !SkillSystem.isMobile(u)) continue;
				if (zoneSlowPercent[i] > 0 && stunTick) {
					u.slowPercent = Math.max(u.slowPercent, zoneSlowPercent[i]);
					u.slowTime = Math.max(u.slowTime, 600);
				}
				// Kind 4 units with subType 3 or 4 are never pulled.
				if (zonePulls[i] && SkillSystem.debugFlags.indexOf("pull") < 0 && (u.type != 4 || u.subType < 3 || u.subType > 4)) {
					int px = zoneX[i] - (u.pixelX >> 4);
					int py = zoneY[i] - (u.pixelY >> 4);
					int pd = hypot(px, py);
					if (pd > 3) {
						// Pulls move units 2 pixels per step toward the centre, stopping 3 pixels
						// from it and never into a wall.
						int step = Math.min(pd - 2, 2);
						int nx = (u.pixelX >> 4) + (px * step) / pd;
						int ny = (u.pixelY >> 4) + (py * step) / pd;
						if (!isBlocked(nx, ny, 5)) {
							u.pixelX = nx << 4; u.pixelY = ny << 4;
						}
					}
				}
			}

			// Final blast when the zone expires
			if (zoneTimeLeft[i] <= 0 && zoneEndPower[i] > 0) {
				addEffect(4, zoneX[i], zoneY[i], 0, 0, zoneRadius[i], zoneColor[i], 500);
				addEffect(3, zoneX[i], zoneY[i] - 6, 0, 0, zoneRadius[i] / 2, 16777215, 250);
				SkillSystem.applyAreaSkill(owner, heroBase, zoneX[i], zoneY[i], zoneRadius[i], zoneEndPower[i], 1);
			}
		}
	}

	static boolean useSlot(Unit unit, int slot) {
		// Skill slots 0 to 3 are handled by SkillSystem.
		return SkillSystem.useSkill(unit, slot);
	}

	static boolean castSpell(Unit unit) {
		// Spells by spellId. Those that need a target return false without a cooldown when none is
		// found.
		switch (unit.spellId) {
			case 0: {
				// Blink along the movement or input direction; retreating bots blink home
				int dirX = unit.facingX;
				int dirY = unit.facingY;
				if (unit.isHuman && (inputUp || inputDown || inputLeft || inputRight)) {
					dirX = ((inputRight ? 1 : 0) - (inputLeft ? 1 : 0)) * 100;
					dirY = ((inputDown ? 1 : 0) - (inputUp ? 1 : 0)) * 100;
				}
				// A bot in AI state 2 blinks toward its fountain.
				if (!unit.isHuman && unit.aiState == 2) {
					dirX = baseX[unit.team] - (unit.pixelX >> 4);
					dirY = baseY[unit.team] - (unit.pixelY >> 4);
				}
				// The direction is normalised to length 100, so dashUnit's 85 is a distance in
				// pixels.
				int length = Math.max(1, hypot(dirX, dirY));
				int stepX = dirX * 100 / length;
				int stepY = dirY * 100 / length;
				int startX = unit.pixelX >> 4;
				int startY = unit.pixelY >> 4;
				// Blink travels up to 85 pixels, shortened in steps of 4 until a free spot is
				// found.
				dashUnit(unit, stepX, stepY, 85);
				addEffect(2, startX, startY, unit.pixelX >> 4, unit.pixelY >> 4, 0, 16777088, 250);
				addEffect(3, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 10, 16777088, 200);
				break;
			}
			case 1:
				// Heal allied heroes nearby
				for (int i = 0; i < heroCount; i++) {
					Unit ally = heroes[i];
					if (ally.alive && ally.team == unit.team && distanceSquared(ally, unit) < 10000) {
						// Heal gives the caster 18% of its max HP and allies within 100 pixels
						// 10%. A partner gets at least 80% of 18% of the caster's max.
						int amount = ally.maxHp * (ally == unit ? 18 : 10) / 100;
						if (unit.partner == ally) {
							amount = Math.max(amount, unit.maxHp * 18 / 100 * 80 / 100);
						}
						ally.hp = Math.min(ally.maxHp, ally.hp + amount);
						addEffect(0, ally.pixelX >> 4, ally.pixelY >> 4, 0, 0, 12, 6356864, 400);
					}
				}
				break;
			case 2: {
				// Strike the closest enemy creep or monster
				Unit target = null;
				// Smite hits the nearest creep or monster within 90 pixels for 900 + 60 per level
				// true damage.
				int bestDistance = 8100;
				for (int i = 0; i < unitCount; i++) {
					Unit candidate = units[i];
					int distance;
					if (candidate.alive && (candidate.type == 4 || candidate.type == 1) && candidate.team != unit.team
							&& (distance = distanceSquared(unit, candidate)) < bestDistance) {
						bestDistance = distance;
						target = candidate;
					}
				}
				if (target == null) {
					if (unit == localPlayer && unit.isHuman) {
						addNewsLine("Không có quái/lính trong tầm", 10526880);
					}
					return false;
				}
				addEffect(5, target.pixelX >> 4, (target.pixelY >> 4) - 40, target.pixelX >> 4, target.pixelY >> 4, 0, 16769120, 300);
				applyDamage(unit, target, 900 + unit.level * 60, false, true, false);
				break;
			}
			case 3:
				// Haste adds 50% move speed in effectiveMoveSpeed for 4 s.
				unit.hasteTimer = 4000;
				addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 12, 8454143, 400);
				break;
			case 4:
				// Power adds 25% to damage dealt for 6 s.
				unit.powerTime = 6000;
				addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 14, 16748592, 500);
				break;
			case 5:
				// Spell 5 is an area hit of 80 pixels around the caster for 90 + 14 per level,
				// slowing 55% for 2 s.
				applyAreaEffect(unit, unit.pixelX >> 4, unit.pixelY >> 4, 80, 90 + unit.level * 14, 55, 2000);
				addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 20, 16760928, 500);
				break;
			case 6:
			case 7: {
				// Target the closest visible enemy hero
				Unit target;
				if ((target = findNearestHero(unit, 130)) == null) {
					if (unit == localPlayer && unit.isHuman) {
						addNewsLine("Không có tướng địch trong tầm", 10526880);
					}
					return false;
				}
				// Spell 6 sets debuffTimer, under which the target deals 60% damage, and slows it
				// 25% for 2 s. Spell 7 stuns for 1.5 s.
				if (unit.spellId == 6) {
					target.debuffTimer = 4000;
					target.slowPercent = Math.max(target.slowPercent, 25);
					target.slowTime = Math.max(target.slowTime, 2000);
					addEffect(0, target.pixelX >> 4, target.pixelY >> 4, 0, 0, 12, 11563263, 500);
					break;
				}
				target.stunTimer = Math.max(target.stunTimer, 1500);
				addEffect(0, target.pixelX >> 4, target.pixelY >> 4, 0, 0, 12, 16777056, 500);
				break;
			}
			case 8:
				// Cleanse
				unit.stunTimer = 0;
				unit.slowTime = 0;
				unit.slowPercent = 0;
				unit.hasteTimer = 1500;
				addEffect(0, unit.pixelX >> 4, unit.pixelY >> 4, 0, 0, 12, 10551200, 400);
				break;
			default:
				break;
		}
		// The cooldown starts only after a successful cast.
		unit.skillCooldowns[3] = GameData.spellCooldowns[unit.spellId];
		if (unit == localPlayer) {
			SoundManager.playSound(2);
		}
		return true;
	}

	private static void applyAreaEffect(Unit caster, int x, int y, int range, int damage, int slowPercent, int slowDuration) {
		for (int i = 0; i < unitCount; i++) {
			Unit target = units[i];
			// Guarded towers, hidden bases and allies are skipped, and so are invisible heroes the
			// caster's side cannot see.
			if (!target.alive || target.team == caster.team || !canAttack(caster, target)) continue;
			if (target.type == 0 && !target.isVisibleTo(caster.team) && target.invisibleTime > 0) continue;
			int distSq = distanceSquaredTo(target, x, y);
			if (distSq > (range + target.radius) * (range + target.radius)) continue;
			applyDamage(caster, target, damage, true, false, true);
			// Kinds 2 and 3 take damage but are never slowed.
			if (!target.alive || target.type == 2 || target.type == 3) continue;
			if (slowPercent > 0) {
				target.slowPercent = Math.max(target.slowPercent, slowPercent);
				target.slowTime = Math.max(target.slowTime, slowDuration > 0 ? slowDuration : 1500);
			}
		}
	}

	static void dashUnit(Unit unit, int nx, int ny, int dashDistance) {
		int sx = unit.pixelX >> 4;
		int sy = unit.pixelY >> 4;
		// Tries the full distance, then 4 pixels less each time, down to 0. The first free spot at
		// least 16 pixels from the map edge wins; if none is free, the unit stays.
		for (int tries = dashDistance; tries >= 0; tries -= 4) {
			int px = sx + (nx * tries / 100);
			int py = sy + (ny * tries / 100);
			if (isBlocked(px, py, 5) || px <= 16 || py <= 16 || px >= mapPixelWidth - 16 || py >= mapPixelHeight - 16) continue;
			unit.pixelX = px << 4;
			unit.pixelY = py << 4;
			break;
		}
		// pathIndex is cleared, so path following starts over from the new spot.
		unit.pathIndex = 0;
	}

	// Closest visible enemy in range; heroes come first when preferHero is set
	static Unit findNearestEnemy(Unit unit, int maxDistance, boolean preferHero) {
		Unit best = null;
		// Squared reach is limit + 2 x radius², which gives large units some slack.
		int limit = maxDistance * maxDistance;
		int bestScore = 1 << 30;
		for (int i = 0; i < unitCount; i++) {
			Unit u = units[i];
			if (!u.alive || u.team == unit.team || !canAttack(unit, u)) continue;
			// Skip enemy heroes this team cannot see
			if (u.type == 0 && !u.isVisibleTo(unit.team)) continue;
			int distSq = distanceSquared(unit, u);
			if (distSq > limit + (u.radius * u.radius << 1)) continue;
			// Non-heroes get 2^20 added when heroes are preferred. That outweighs any squared
			// distance under 1024 pixels, so a visible hero in reach always wins.
			int score = distSq + (u.type != 0 || !preferHero ? 1 << 20 : 0);
			if (score < bestScore) {
				bestScore = score;
				best = u;
			}
		}
		return best;
	}

	static Unit findNearestHero(Unit unit, int radius) {
		Unit best = null;
		// The limit shrinks to each hit, so the nearest visible enemy hero strictly inside the
		// radius wins.
		int limit = radius * radius;
		for (int i = 0; i < heroCount; i++) {
			Unit h = heroes[i];
			if (!h.alive || h.team == unit.team || !h.isVisibleTo(unit.team)) continue;
			int distSq = distanceSquared(unit, h);
			if (distSq < limit) {
				limit = distSq;
				best = h;
			}
		}
		return best;
	}

	static boolean isReady() {
		return true;
	}

	static boolean buyItem(Unit unit, int itemId) {
		// Column 1 of the item row is the price.
		int price = GameData.itemStats[itemId][1];
		if (unit.gold < price) {
			if (unit == localPlayer && unit.isHuman) addNewsLine(new StringBuffer("Không đủ vàng (").append(price).append(")").toString(), 16748688);
			return false;
		}
		// Seven item slots at most.
		if (unit.itemCount >= 7) {
			if (unit == localPlayer && unit.isHuman) addNewsLine("Đã đủ 7 ô trang bị", 16748688);
			return false;
		}
		unit.gold -= price;
		unit.items[unit.itemCount++] = itemId;
		// Stats are rebuilt; current HP moves with the change in max HP.
		recalcStats(unit, false);
		if (unit == localPlayer) {
			addNewsLine(new StringBuffer("Đã mua ").append(GameData.equipmentNames[itemId]).toString(), 8454016);
			SoundManager.playSound(13);
		}
		return true;
	}

	static void sellItem(Unit unit, int slot) {
		// Slot numbers outside the held items do nothing.
		if (slot < 0 || slot >= unit.itemCount) return;
		int itemId = unit.items[slot];
		// Selling gives back 60% of the price, for example 1200 for 2000.
		unit.gold += GameData.itemStats[itemId][1] * 6 / 10; // 60% sell value
		// Later items shift down. Their order decides the copy shares in duplicateBonus.
		for (int i = slot; i < unit.itemCount - 1; i++) unit.items[i] = unit.items[i + 1];
		unit.itemCount--;
		recalcStats(unit, false);
		if (unit == localPlayer && unit.isHuman) {
			addNewsLine(new StringBuffer("Đã bán ").append(GameData.equipmentNames[itemId]).toString(), 16769152);
		}
	}

	static int nextBuildItem(Unit unit) {
		// Build by role: the alternate or default list.
		int[] style = unit.alternateBuild ? GameData.alternateBuilds[GameData.heroRoles[unit.classIndex]] : GameData.defaultBuilds[GameData.heroRoles[unit.classIndex]];
		// Human-controlled units follow the rune picked for the hero; bots pick one by their slot
		if (unit.isHuman) {
			style = GameData.getHeroBuild(unit.classIndex, GameProgress.buildChoices[unit.classIndex], unit.alternateBuild);
		} else if (!botMode && MatchDraft.randomBuyChance == 0) {
			style = GameData.getHeroBuild(unit.classIndex, unit.slotIndex % 3, unit.alternateBuild);
		}

		// With shop randomness on, bots sometimes buy a random item of the same group
		// costing at most 1300, so they don't always follow the ideal build.
		if (!unit.isHuman && MatchDraft.randomBuyChance > 0 && unit.itemCount < 6 && nextRandom(100) < MatchDraft.randomBuyChance) {
			// The random pick uses the category (column 13) of the build's next item, or of item 6
			// once 6 are held.
			int desired = style[Math.min(5, unit.itemCount)];
			int desiredTier = GameData.itemStats[desired][13];
			int best = -1;
			int found = 0;
			for (int i = 0; i < 98; i++) {
				if (GameData.itemStats[i][13] != desiredTier || GameData.itemStats[i][1] > 1300) continue;
				found++;
				// Each matching item replaces the pick with chance 1 / found, so all are equally
				// likely.
				if (nextRandom(found) == 0) best = i;
			}
			if (best >= 0) return best;
		}

		// Rune 3 with a manual build: follow the player's own buy order
		boolean useDraft = unit.isHuman && GameProgress.buildChoices[unit.classIndex] == 3 && GameProgress.customBuild[0] >= 0;
		for (int buy = 0; buy < 6; buy++) {
			int itemId = useDraft ? GameProgress.customBuild[buy] : style[buy];
			if (itemId < 0) break;               // rest of the list is empty
			int need = 0;
			// Copies are counted, so a build [A, B, A] with one A held returns B, then A again.
			for (int i = 0; i <= buy; i++) if ((useDraft ? GameProgress.customBuild[i] : style[i]) == itemId) need++;
			int have = 0;
			for (int i = 0; i < unit.itemCount; i++) if (unit.items[i] == itemId) have++;
			if (have < need) return itemId;
		}
		// A bot past its build keeps buying its last item until all 7 slots are full. Humans get
		// -1.
		if (!unit.isHuman && unit.itemCount < 7) return style[5];
		return -1;
	}

    static int totalUnits;
    static int[] gameLanes = new int[64];
    static boolean[] isLaneMoving = new boolean[64];

    static void finishMatch(boolean surrendered) {
        // Ending a replay stops it. No record is made.
        if (Replay.replaying) {
            Replay.stopReplay();
        } else {
            Replay.finishRecording();
            // Prints the state summary to standard output.
            System.out.println("REC " + getStateSummary());
            EntityPool record = new EntityPool();
            // Random record id from 1 to 2000000000.
            record.id = 1 + GameCanvas.randomInt(2000000000);
            record.modeEntry = MatchDraft.modeListIndex;
            record.mode = MatchDraft.gameMode;
            record.practice = botMode;
            record.surrendered = surrendered;
            record.durationMs = gameTime;
            record.playerCount = heroCount;
            // With spectating set, side 0 counts as the local side instead of the local player's
            // team.
            record.won = !surrendered && winningTeam == (spectating ? 0 : localPlayer.team);
            int mvpIdx = -1;
            int mvpScore = -1073741824;
            for (int i = 0; i < heroCount; ++i) {
                Unit p = heroes[i];
                record.teams[i] = p.team;
                record.heroIds[i] = p.classIndex;
                record.kills[i] = p.kills;
                record.deaths[i] = p.deaths;
                record.assists[i] = p.assists;
                record.goldEarned[i] = p.goldEarned;
                record.names[i] = p.playerName;
                record.isLocal[i] = p.isHuman;
                record.skinLevels[i] = p.slotLevel;
                record.towers[i] = p.towersDestroyed;
                record.gold[i] = p.gold;
                record.levels[i] = p.level;
                record.itemCounts[i] = p.itemCount;
                for (int j = 0; j < 7; ++j) {
                    // Rows always get 7 entries, padded with -1 past itemCount.
                    record.items[i][j] = (j < p.itemCount) ? p.items[j] : -1;
                }
                // Worked example: kills 10, assists 5, deaths 4, towers 2, 1600 gold earned and
                // 250 gold left score 30 + 10 - 8 + 6 + 2 + 25 = 65.
                int score = p.kills * 3 + (p.assists << 1) - (p.deaths << 1) + p.towersDestroyed * 3 + (p.goldEarned / 800) + (p.gold / 10);
                // MVP is the best score on the winning side, or of all heroes when nobody won.
                if ((winningTeam < 0 || p.team == winningTeam) && score > mvpScore) {
                    mvpScore = score;
                    mvpIdx = i;
                }
            }
            // enemyTowersDown[team] is set when every tower (type 2) of the opposing side is down
            for (int team = 0; team < 2; ++team) {
                int enemies = 0;
                int dead = 0;
                for (int i = 0; i < unitCount; ++i) {
                    Unit o = units[i];
                    if (o.type == 2 && o.team == 1 - team && o.maxHp > 0) {
                        ++enemies;
                        if (!o.alive) {
                            ++dead;
                        }
                    }
                }
                // True only when the enemy had towers and every one is down.
                record.enemyTowersDown[team] = enemies > 0 && dead == enemies;
            }
            // A surrender has no MVP.
            record.mvpIndex = surrendered ? -1 : mvpIdx;
            // Set only when the local player is MVP and botMode is false.
            record.mvp = !surrendered && mvpIdx == localPlayer.slotIndex && !botMode;
            record.killCount = localPlayer.kills;
            record.deathCount = localPlayer.deaths;
            record.assistCount = localPlayer.assists;
            record.towerCount = localPlayer.towersDestroyed;
            record.minionCount = localPlayer.creepScore;
            record.myGoldEarned = localPlayer.goldEarned;
            record.myGold = localPlayer.gold;
            record.hero = localPlayer.classIndex;
            record.dragons = dragonBaronKills[localPlayer.team << 1] + dragonBaronKills[(localPlayer.team << 1) + 1];
            // Clamped at 0. Example: kills 10, assists 5, deaths 4, towers 2, gold 250 and a win
            // give 300 + 75 - 40 + 80 + 250 + 100 = 765.
            record.score = Math.max(0, localPlayer.kills * 30 + localPlayer.assists * 15 - localPlayer.deaths * 10 + localPlayer.towersDestroyed * 40 + localPlayer.gold + (record.won ? 100 : 0));
            lastRecord = record;
            // Large match buffers are dropped.
            distanceMaps = null;
            bfsQueue = null;
            mapImage = null;
            GameCanvas.setScreen(26);
        }
    }

    static void addEffect(int type, int param, int x, int y, boolean dir, int durMs) {
        // Short form: effect image 6 with type as its subtype and the direction flag as 0 or 1.
        addEffect(6, x, y, type, dir ? 1 : 0, param, 0, durMs);
    }

    static void addEffect(int imgIdx, int x, int y, int subType, int flag, int param, int frame, int durMs) {
        // Low detail skips images 1 and 3.
        if (GameProgress.lowDetail && (imgIdx == 1 || imgIdx == 3)) {
            return;
        }
        // Take a free slot, or else overwrite the one closest to expiring
        int slot = -1;
        int oldest = 0;
        for (int i = 0; i < 40; ++i) {
            if (fxTimeLeft[i] <= 0) {
                slot = i;
                break;
            }
            if (fxTimeLeft[i] < fxTimeLeft[oldest]) {
                oldest = i;
            }
        }
        // With every slot busy, the effect closest to expiring is overwritten.
        if (slot < 0) {
            slot = oldest;
        }
        fxImageIndex[slot] = imgIdx;
        fxX[slot] = x;
        fxY[slot] = y;
        fxSubType[slot] = subType;
        fxFlag[slot] = flag;
        fxParam[slot] = param;
        fxFrame[slot] = frame;
        // fxTimeLeft counts down; fxDuration keeps the starting value.
        fxTimeLeft[slot] = durMs;
        fxDuration[slot] = durMs;
    }

    private static void tickEffects() {
        for (int i = 0; i < 40; ++i) {
            // Effects age by 50 ms per step, and only during steps.
            if (fxTimeLeft[i] > 0) {
                fxTimeLeft[i] -= 50;
            }
        }
        for (int i = 0; i < 14; ++i) {
            // Floating texts rise one pixel per step: 16 pixels over their 800 ms.
            if (messageTimer[i] > 0) {
                messageTimer[i] -= 50;
                --messageY[i];
            }
        }
        if (stateCounter > 0) {
            stateCounter -= 50;
        }
    }

    private static void setLastMessage(String text, int kind) {
        // kind is the side the banner is for. Callers pass the local side or the enemy side.
        lastMessage = text;
        lastMessageKind = kind;
        lastMessageTime = GameCanvas.frameTime;
    }

    static void addMessage(int x, int y, String text, int color) {
        // Writes at the head and moves it on, so a 15th text replaces the oldest.
        int i = messageHead;
        messageHead = (messageHead + 1) % 14;
        messageX[i] = x;
        messageY[i] = y;
        messageText[i] = text;
        messageColor[i] = color;
        messageTimer[i] = 800;
    }

    static void addNewsLine(String text, int color) {
        // Shifting down drops the oldest of the three lines.
        for (int i = 2; i > 0; --i) {
            newsTexts[i] = newsTexts[i - 1];
            newsColors[i] = newsColors[i - 1];
            newsDeadlines[i] = newsDeadlines[i - 1];
        }
        newsTexts[0] = text;
        newsColors[0] = color;
        // News lines expire 3.5 s of game time after they appear.
        newsDeadlines[0] = gameTime + 3500;
        stateCounter = 3000;
    }

    static int nextRandom(int bound) {
        // Bounds of 0 or less give 0.
        if (bound <= 0) {
            return 0;
        }
        // >>> 1 clears the sign bit, so the remainder is never negative.
        return (random.nextInt() >>> 1) % bound;
    }

    private static void setInputFlag(int direction, boolean held) {
        // Direction codes 1 to 4 are up, down, left and right. Other codes change nothing.
        if (direction == 1) inputUp = held;
        else if (direction == 2) inputDown = held;
        else if (direction == 3) inputLeft = held;
        else if (direction == 4) inputRight = held;
    }

    static void handleCommand(int type, int a, int b) {
        // Event types: 0 key press, 1 key release, 2 to 4 touch press, release and drag, 6 pause.
        switch(type) {
            case 0:
                setInputFlag(a, true);
                pressKey(a, b);
                break;
            case 1:
                setInputFlag(a, false);
                releaseKey(a, b);
                break;
            case 2:
            case 3:
            case 4:
                handleTouch(a, b, type - 2);
                break;
            case 6:
                // Pausing drops all held directions, so the hero does not walk on afterwards.
                inputDown = inputUp = inputRight = inputLeft = false;
                // The pause menu opens only on screen 25 while no team has won.
                if(GameCanvas.screenId == 25 && overlayMode == 0 && winningTeam < 0) {
                    overlayMode = 1;
                    selectedMenuIndex = 0;
                }

                // Once a team has won nothing pauses (no key is taken any more), so the result
                // screen still follows.
                if (winningTeam < 0) paused = true;
                break;
        }
    }

    // Moves the queued events into the active buffers and returns how many were taken
    private static int drainEvents() {
        int count;
        // Copying under the lock lets new events queue while this frame plays the copied ones.
        synchronized(eventLock) {
            count = queuedEventCount;
            System.arraycopy(queuedEventTypes, 0, activeEventTypes, 0, count);
            System.arraycopy(queuedEventA, 0, activeEventA, 0, count);
            System.arraycopy(queuedEventB, 0, activeEventB, 0, count);
            queuedEventCount = 0;
        }
        return count;
    }

    static void processEvents() {
        int count = drainEvents();

        for(int i = 0; i < count; i++) {
            // Touch events go to Replay.playDelayed with their touch type. Others go to playEvent.
            if(activeEventTypes[i] >= 2 && activeEventTypes[i] <= 4) {
                Replay.playDelayed(activeEventA[i], activeEventB[i], activeEventTypes[i] - 2);
            } else {
                Replay.playEvent(activeEventTypes[i], activeEventA[i], activeEventB[i]);
            }
        }
    }

    static String getStateSummary() {
        // A simple hash of hero positions, ids, gold, kills and item counts plus live unit ids.
        // Two runs in step give the same string.
        long sum = gameTime;
        int aliveCount = 0;
        for (int i = 0; i < heroCount; ++i) {
            Unit e = heroes[i];
            sum = sum * 31 + e.pixelX;
            sum = sum * 31 + e.pixelY;
            sum = sum * 31 + e.id;
            sum = sum * 31 + e.goldEarned;
            sum = sum * 31 + (e.kills * 7 + e.deaths);
            sum = sum * 31 + e.itemCount;
        }
        for (int i = 0; i < unitCount; ++i) {
            if (units[i].alive) {
                ++aliveCount;
                // Only live units add to the hash, in slot order.
                sum = sum * 17 + units[i].id;
            }
        }
        return "gt=" + gameTime + " alive=" + aliveCount + " hash=" + sum;
    }

    static void onDialogResult(int type, boolean accepted) {
        // Dialog answers are sent on to the match menu handler.
        onMenuDialog(type, accepted);
    }

    static void resetInput() {
        // Queued events from the last match are dropped, under the same lock as the producers.
        synchronized(eventLock) {
            queuedEventCount = 0;
        }
        inputDown = inputUp = inputRight = inputLeft = false;
        dragging = attackHeld = false;
        // Equipment screen cursors start over: category 0, item grid focus, first rows.
        category = (dragDirY = (dragDirX = 0));
        shopFocus = 1;
        equippedCursor = (itemScrollRow = (shopCursor = 0));
    }

    /**
     * A key pressed in the match (a: 1..4 up/down/left/right, 5 fire, 6/7 left/right soft key,
     * 8 '*', 9 '#'; b: the digit or -1). handleCommand has already set the held direction.
     * Overlays take the keys first; on the map 1/3/7/9 cast, 0 recalls, 5 attacks, # opens the
     * shop at the item the build wants next, * the scoreboard and the left soft key the pause menu.
     */
    static void pressKey(int a, int b) {
        // After a win, keys do nothing in the match.
        if (winningTeam >= 0) return;
        // An overlay keeps the arrows to itself.
        if (overlayMode != 0 && a >= 1 && a <= 4) setInputFlag(a, false);
        // After a system pause any key brings the pause menu back first (a spectator unpauses
        // with 5).
        if (paused && overlayMode != 1 && !spectating) {
            overlayMode = 1;
            selectedMenuIndex = 0;
            return;
        }
        if (overlayMode == 1) {
            // Up and down wrap around the menu rows.
            int n = buildMenuItems().length;
            if (a == 1) selectedMenuIndex = (selectedMenuIndex + n - 1) % n;
            else if (a == 2) selectedMenuIndex = (selectedMenuIndex + 1) % n;
            else if (a == 5 || a == 6) chooseMenuItem(selectedMenuIndex);
            else if (a == 7) chooseMenuItem(0);
            return;
        }
        if (overlayMode == 2) {
            shopKey(a);
            return;
        }
        if (overlayMode == 3) {
            // Fire, a soft key or * or # closes the scoreboard.
            if (a >= 5) overlayMode = 0;
            return;
        }
        // On the map: the left soft key opens the pause menu, * the scoreboard, and # the shop.
        if (a == 6) {
            overlayMode = 1;
            selectedMenuIndex = 0;
        } else if (a == 8) {
            overlayMode = 3;
        } else if (spectating) {
            SpectatorMenu.handleCommand(a, b);
        } else if (a == 9) {
            overlayMode = 2;
            shopFocus = 1;
            int next;
            // Row 0 lists every item by id, so the cursor can sit on the wanted item.
            if (localPlayer != null && (next = nextBuildItem(localPlayer)) >= 0) {
                category = 0;
                shopCursor = next;
            }
        } else if (localPlayer != null && localPlayer.alive) {
            // Digits 1, 3, 7 and 9 cast skill slots 0 to 3.
            if (b == 1) useSlot(localPlayer, 0);
            else if (b == 3) useSlot(localPlayer, 1);
            else if (b == 7) useSlot(localPlayer, 2);
            else if (b == 9) useSlot(localPlayer, 3);
            else if (b == 0) {
                // A hero riding an ally (Aya) gives it the boost instead of recalling.
                if (localPlayer.linkHost != null) SkillSystem.boostHost(localPlayer);
                else if (localPlayer.recallTimer <= 0) {
                    localPlayer.recallTimer = 4000;
                    localPlayer.target = null;
                }
            } else if (a == 5) {
                attackHeld = true;
                attackNearest(localPlayer);
            }
        }
    }

    static void releaseKey(int a, int b) {
        // Releasing fire stops attack-hold; other releases need nothing here.
        if (a == 5) attackHeld = false;
    }

    /** Equipment screen keys, by focus: categories, item grid or equipped slots. */
    private static void shopKey(int a) {
        // The item list of the current row, rebuilt on every key.
        int[] list = categoryItems(category);
        int columns = GameRenderer.columnCount;
        if (a == 9 || a == 7) {
            overlayMode = 0;
        } else if (shopFocus == 0) {
            if (a == 1 || a == 2) {
                // Up and down cycle through the categories, wrapping, and reset the grid cursor.
                category = (category + (a == 1 ? categoryLabels.length - 1 : 1)) % categoryLabels.length;
                shopCursor = itemScrollRow = 0;
            } else if (a == 4 || a == 5) {
                shopFocus = 1;
            }
        } else if (shopFocus == 1) {
            if (a == 5) {
                // Fire buys the item under the cursor, if there is one.
                if (shopCursor < list.length) buyItem(localPlayer, list[shopCursor]);
            } else if (a == 6) {
                // Quick buy: the next item of the hero's build.
                int next = nextBuildItem(localPlayer);
                if (next >= 0) buyItem(localPlayer, next);
            } else if (a == 3) {
                // Left at the first column moves to the category list.
                if (shopCursor % columns == 0) shopFocus = 0;
                else shopCursor--;
            } else if (a == 4) {
                if (shopCursor + 1 < list.length) shopCursor++;
            } else if (a == 1) {
                // Up from the top row moves to the equipped slots.
                if (shopCursor < columns) shopFocus = 2;
                else shopCursor -= columns;
            } else if (a == 2) {
                if (shopCursor + columns < list.length) shopCursor += columns;
            }
        } else {
            // Equipped slots wrap over 7. Fire sells the selected one.
            if (a == 3) equippedCursor = (equippedCursor + 6) % 7;
            else if (a == 4) equippedCursor = (equippedCursor + 1) % 7;
            else if (a == 2) shopFocus = 1;
            else if (a == 5) sellItem(localPlayer, equippedCursor);
        }
    }

    /** Item ids of an equipment-screen row: row 0 all items, row c the items of category c - 1. */
    static int[] categoryItems(int row) {
        // An array as large as the item table is filled, then trimmed to the count.
        int[] found = new int[GameData.itemStats.length];
        int n = 0;
        for (int i = 0; i < GameData.itemStats.length; i++) {
            // Row 0 takes every item, and row c takes items whose column 13 is c - 1.
            if (row == 0 || GameData.itemStats[i][13] == row - 1) found[n++] = i;
        }
        int[] items = new int[n];
        System.arraycopy(found, 0, items, 0, n);
        return items;
    }

    /** The pause menu rows; chooseMenuItem acts on the same order. */
    static String[] buildMenuItems() {
        // The rows differ by mode. chooseMenuItem handles each list by row index.
        if (spectating) return new String[] { "Tiếp tục", "Bảng thông tin", "Thoát" };
        if (botMode) return new String[] { "Tiếp tục", dummyUnit != null && dummyUnit.alive ? "Cất bù nhìn" : "Đặt bù nhìn",
                "Giáp bù nhìn: " + dummyArmorLevels[dummyArmorIndex], "Xóa số đo", "Hồi máu / đặt lại", "Thoát" };
        return new String[] { "Tiếp tục", "Trang bị", "Bảng thông tin", "Đầu hàng" };
    }

    private static void chooseMenuItem(int row) {
        boolean leave = false;
        if (row == 0) {
            // Continue; the frame clock restarts so the pause is not simulated.
            overlayMode = 0;
            paused = false;
            lastFrameTime = GameCanvas.frameTime;
        } else if (spectating) {
            if (row == 1) overlayMode = 3;
            else leave = true;
        } else if (botMode) {
            if (row == 1) {
                // Placing or removing the dummy also resumes play.
                toggleDummy();
                chooseMenuItem(0);
            } else if (row == 2) {
                // Cycles dummy armor 0, 100, 200 and applies it to a dummy on the map.
                dummyArmorIndex = (dummyArmorIndex + 1) % 3;
                if (dummyUnit != null) dummyUnit.armor = dummyUnit.magicResist = dummyArmorLevels[dummyArmorIndex];
            } else if (row == 3) {
                resetDamageTracking();
            } else if (row == 4) {
                // The practice refill restores HP, mana and all four cooldowns, then resumes play.
                localPlayer.hp = localPlayer.maxHp;
                localPlayer.mana = localPlayer.maxMana;
                for (int i = 0; i < 4; i++) localPlayer.skillCooldowns[i] = 0;
                chooseMenuItem(0);
            } else {
                leave = true;
            }
        } else if (row == 1 || row == 2) {
            // Row 1 opens equipment and row 2 the scoreboard, both with play running.
            overlayMode = row == 1 ? 2 : 3;
            paused = false;
            lastFrameTime = GameCanvas.frameTime;
        } else {
            leave = true;
        }
        // A replay plays the pause menu unseen and asks nothing.
        if (leave && !Replay.replaying) GameCanvas.showYesNoDialog(300, spectating || botMode ? "Thoát trận?" : "Đầu hàng? Trận này tính là thua.");
    }

    /** Dialog answers of the match (types 300 and up): 300 leaves the match. */
    private static void onMenuDialog(int type, boolean accepted) {
        // Only dialog 300 with a yes answer ends the match as a surrender.
        if (type == 300 && accepted) finishMatch(true);
    }

    /**
     * A touch in the match (type 0 press, 1 release, 2 drag). Overlays take presses first; on the
     * map the joystick steers, the attack button attacks, the four buttons cast and the buy
     * prompt buys.
     */
    static void handleTouch(int x, int y, int type) {
        // Release stops steering and attack-hold wherever it happens.
        if (type == 1) {
            dragging = false;
            dragDirX = dragDirY = 0;
            attackHeld = false;
            return;
        }
        // Drags only steer once a press started on the joystick.
        if (type == 2) {
            if (dragging) aimJoystick(x, y);
            return;
        }
        // After a win, presses do nothing.
        if (winningTeam >= 0) return;
        // Pause menu touches pick a row and act on it at once.
        if (overlayMode == 1) {
            int row = GameRenderer.hitTestPauseMenu(x, y);
            if (row >= 0) {
                selectedMenuIndex = row;
                chooseMenuItem(row);
            }
            return;
        }
        if (overlayMode == 2) {
            GameRenderer.handleTouch(x, y);
            return;
        }
        // With the scoreboard up or the match paused, a press acts like the right soft key.
        if (overlayMode == 3 || paused) {
            pressKey(7, -1);
            return;
        }
        Unit p = localPlayer;
        if (spectating || p == null || !p.alive) return;
        int next;
        // The buy prompt is drawn under the same condition, over the joystick, so it is tried first.
        if (x >= GameRenderer.buyPromptSlot && x < GameRenderer.buyPromptSlot + 26 && y >= GameRenderer.buyPromptY && y < GameRenderer.buyPromptY + 26
                && !botMode && (next = nextBuildItem(p)) >= 0 && p.gold >= GameData.itemStats[next][1]) {
            buyItem(p, next);
            return;
        }
        // A press inside the joystick starts steering.
        if ((x - joystickX) * (x - joystickX) + (y - joystickY) * (y - joystickY) <= joystickRadius * joystickRadius) {
            dragging = true;
            aimJoystick(x, y);
            return;
        }
        // The attack button targets the nearest enemy and holds attack.
        if ((x - attackButtonX) * (x - attackButtonX) + (y - attackButtonY) * (y - attackButtonY) <= attackButtonRadius * attackButtonRadius) {
            attackHeld = true;
            attackNearest(p);
            return;
        }
        // The four skill buttons cast slots 0 to 3.
        for (int i = 0; i < 4; i++) {
            if ((x - slotX[i]) * (x - slotX[i]) + (y - slotY[i]) * (y - slotY[i]) <= slotRadius * slotRadius) {
                useSlot(p, i);
                return;
            }
        }
    }

    private static void aimJoystick(int x, int y) {
        // Length is in screen pixels from the joystick centre.
        int dx = x - joystickX, dy = y - joystickY, length = hypot(dx, dy);
        // A small dead zone around the centre stops the hero.
        if (length < 6) {
            dragDirX = dragDirY = 0;
            return;
        }
        // Direction scaled to length 100: an offset of (30, 40) gives (60, 80).
        dragDirX = dx * 100 / length;
        dragDirY = dy * 100 / length;
    }

    /** Attacks the nearest visible enemy within reach + 60, heroes first. */
    private static void attackNearest(Unit u) {
        // Search reach is the attack reach plus 60 pixels. With no enemy found, the current target
        // stays.
        Unit t = findNearestEnemy(u, attackReach(u) + 60, true);
        if (t != null) u.target = t;
    }

    /**
     * Each step of the human hero: it walks the held direction (keys or joystick), which drops its
     * target; otherwise it closes in on its target, and while attack is held it takes the next one.
     */
    private static void updateUnitMovement(Unit u) {
        // The joystick overrides the keys while dragged. Two held keys give (100, 100), which is
        // normalised below.
        int dx = dragging ? dragDirX : ((inputRight ? 100 : 0) - (inputLeft ? 100 : 0));
        int dy = dragging ? dragDirY : ((inputDown ? 100 : 0) - (inputUp ? 100 : 0));
        if (dx != 0 || dy != 0) {
            u.target = null;
            // Dividing by the length keeps diagonal speed equal to straight speed.
            int length = Math.max(1, hypot(dx, dy));
            // The same step as moveToward: move speed per 50 ms in 1/16-pixel steps.
            int step = (effectiveMoveSpeed(u) * 50 << 4) / 1000;
            moveUnit(u, dx * step / length, dy * step / length);
            return;
        }
        // While attack is held, a dead or missing target is replaced at once.
        if (attackHeld && (u.target == null || !u.target.alive)) attackNearest(u);
        if (u.target != null && u.target.alive && !isInRange(u, u.target, attackReach(u))) {
            // The hero stops 4 pixels inside its reach, so the next attack lands.
            moveToward(u, u.target.pixelX >> 4, u.target.pixelY >> 4, attackReach(u) - 4);
        } else {
            u.moving = false;
        }
    }

    /**
     * Runs every step, and every frame while the match stands still: drops the touch controls once
     * the local hero is down and closes the overlays once a team has won.
     */
    private static void clearState() {
        // A dead or missing local hero cannot keep steering or attacking.
        if (localPlayer == null || !localPlayer.alive) {
            dragging = false;
            dragDirX = dragDirY = 0;
            attackHeld = false;
        }
        // A win closes any overlay so the result shows.
        if (winningTeam >= 0) overlayMode = 0;
    }

    private static void addEvent(int type, int a, int b) {
        synchronized(eventLock) {
            // Events past 64 in one frame are dropped.
            if(queuedEventCount < 64) {
                queuedEventTypes[queuedEventCount] = type;
                queuedEventA[queuedEventCount] = a;
                queuedEventB[queuedEventCount] = b;
                queuedEventCount++;
            }
        }
    }

    static void queueKeyPress(int a, int b) {
        // Key press and release are queued as events 0 and 1, which handleCommand receives in
        // frame order.
        addEvent(0, a, b);
    }

    static void queueKeyRelease(int a, int b) {
        addEvent(1, a, b);
    }

    static void queueTouch(int x, int y, int type) {
        // Touch type 0..2 becomes event 2..4, which processEvents sends to playDelayed; any other value
        // falls through to playEvent.
        addEvent(type + 2, x, y);
    }

    static void render(Graphics graphics) {
        // While a replay only shows its overlay, the scene is not drawn.
        if (Replay.replaying && Replay.overlayOnly) {
            Replay.paint(graphics);
            return;
        }
        // The scene is drawn first, and a replay paints its controls over it.
        GameRenderer.renderScene(graphics);
        if (Replay.replaying) {
            Replay.paint(graphics);
        }
    }
}
