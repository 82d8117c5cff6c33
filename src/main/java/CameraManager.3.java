import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CameraManager {
	static int mapWidth, mapHeight, mapWidth2, mapHeight2;
	static byte[] tileGrid; static boolean isTutorial;
	static int[][] laneWaypoints = new int[3][];
	static int[] spawnX = new int[2], spawnY = new int[2];
	private static int[] startX = new int[2], startY = new int[2];
	static byte[][] distanceMaps; static Image mapImage;
	private static int difficulty;
	static int heroCount;
	static int elapsedTicks;
	static int firstHitTime = -1, lastHitTick;
	static Unit[] units = new Unit[150]; static int unitCount;
	static Unit[] heroes = new Unit[20]; static Unit localPlayer;
	static int[] entityX = new int[28], entityY = new int[28], entityType = new int[28];
	private static int[] entityKinds = new int[28];
	static int entityCount; static Unit[] deadUnits = new Unit[28];
	static int gameTime; static int[] bfsQueue; static int targetX, targetY;
	static byte[] imageBytes; static short[] shortTable;
	static Image[] icons = new Image[50]; static int[] pixelBuffer;
	static Image[] imageCache; private static int[] imageCacheUse;
	private static int cachedCount, imageCacheClock;
	static long randomSeed; static int[] lanePositions = new int[64];

	private static void setupEntity(Unit u,int ln){
		u.lane=ln;
		// Later lines override earlier ones: difficulty, then tutorial, then the game-mode-6
		// scaling. For example, 5700 becomes 3420 under mode 6.
		u.health=u.maxHealth=ln==0?5700:4950;
		if(difficulty!=0){u.maxHealth=4950;u.health=4950;}
		if(isTutorial)u.health=u.maxHealth=(ln==2)?4500:(ln==1)?5100:5700;
		if(MatchDraft.gameMode==6)u.health=u.maxHealth=u.health*6/10;
		u.attackRange=450;
		u.speed=isTutorial?115:105;
		u.cooldown=1100;u.hitWidth=60;u.hitHeight=60;
		u.animSpeed=isTutorial?12:9;
	}

	private static void spawnRingEntity(int ce){
		int kind=entityType[ce];
		Unit u=allocEntity(4,2,entityX[ce],entityY[ce]);
		u.unitKind=kind;u.slot=ce;u.homeX=entityX[ce];u.homeY=entityY[ce];
		u.kind=entityKinds[ce];
		// Only kinds 3 and 4 take their level from ringLevels. Every other kind uses tier 1.
		int tier=(kind>=3&&kind<=4)?ringLevels[kind-3]:1;u.level=tier;
		int[] st=ChampionConfig.monsterStats[ChampionConfig.tierOffset(kind,tier)];
		// stats grow with every full minute of game time
		int grow=(gameTime/60000)*st[1];
		u.health=u.maxHealth=st[0]+grow;u.attackRange=st[5];
		// Floors keep cooldown at 300 or more and speed at 10 or more, whatever the table holds.
		u.cooldown=Math.max(300,st[6]);u.speed=Math.max(10,st[7]);u.skillId=st[8];
		u.hitWidth=st[2];u.hitHeight=st[3];u.animSpeed=9;
		if(kind==5){u.animSpeed=8;if(gameTime>0&&localPlayer!=null)addRecentName(ChampionConfig.monsterTitles[3]+" đã xuất hiện",0x80E0FF);}
		if(kind>=3&&kind<=4){
			u.animSpeed=(kind==3)?14:16;
			if(gameTime>0){addRecentName(ChampionConfig.monsterTitles[ChampionConfig.tierOffset(kind,tier)]+" (" + (kind==3?"Rồng Hắc Ám":"Rồng Bạch Chúa")+" cấp "+tier+") đã xuất hiện!",0xD080FF);SoundManager.playSound(18);}
		}
		// deadUnits is indexed by entity slot, so each slot tracks its latest spawned unit.
		deadUnits[ce]=u;
	}

	// takes the first free slot of the unit pool and resets it
	private static Unit allocEntity(int state, int side, int tileX, int tileY) {
		for (int i = 0; i < 150; i++) {
			Unit e;
			// A slot stays taken while alive, dying with health left, queued with a class, or
			// still on a life timer.
			if ((e = units[i]).alive
				|| (e.state == 2 && e.health > 0)
				|| (e.state == 0 && e.classIndex >= 0)
				|| (e.state == 4 && e.lifeTimer > 0)) continue;
			e.reset();
			e.state = state; e.side = side;
			e.pixelX = tileX << 4; e.pixelY = tileY << 4;
			e.unitKind = 0; e.lifeTimer = 0; e.slot = -1;
			e.maxHealth = e.health = 1; e.animSpeed = 6;
			e.hitHeight = e.hitWidth = 0; e.ammo = 0; e.skillId = 0; e.level=1;
			// unitCount is a high-water mark over the pool, so loops over units stop there. The
			// method returns null when all 150 slots are busy.
			if (i >= unitCount) unitCount = i + 1;
			return e;
		}
		return null;
	}

	// moves the unit toward the neighbouring tile with the lowest distance value
	static void stepDownGradient(Unit e, byte[] gradient) {
		if (gradient == null) return;
		// pixelX carries four extra fraction bits over pixels, and a tile is 16 pixels, hence two
		// shifts.
		int UtX = e.pixelX >> 4 >> 4, UtY = e.pixelY >> 4 >> 4;
		if (UtX < 0 || UtY < 0 || UtX >= mapWidth || UtY >= mapHeight) return;
		int best = gradient[UtY * mapWidth + UtX] & 0xFF, bx = UtX, by = UtY;
		// A unit standing on an unreachable cell (255) skips the corner check below, so it can
		// still step out of a blocked spot.
		int cur = best == 255 ? 1 : 0;
		for (int d = 0; d < 8; d++) {
			int nx = UtX + (d == 0 || d == 4 || d == 5 ? 1 : d == 1 || d == 6 || d == 7 ? -1 : 0);
			int ny = UtY + (d == 2 || d == 4 || d == 6 ? 1 : d == 3 || d == 5 || d == 7 ? -1 : 0);
			if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) continue;
			int v = gradient[ny * mapWidth + nx] & 0xFF;
			// Only a strictly lower value moves the unit. If no neighbour is lower, it is steered
			// back to the centre of its own tile.
			if (v >= best) continue;
			// diagonal steps may not cut a blocked corner
			if (d >= 4 && cur == 0 && (isWalkBlocked(nx, UtY) || isWalkBlocked(UtX, ny))) continue;
			best = v; bx = nx; by = ny;
		}
		// Converts back to pixels at the tile centre; tile 3 gives 3*16+8 = 56.
		moveToward(e, (bx << 4) + 8, (by << 4) + 8, 0);
	}

	static int gradientValue(Unit e, byte[] gradient) {
		if (gradient == null) return 255;
		int UtX = e.pixelX >> 4 >> 4, UtY = e.pixelY >> 4 >> 4;
		if (UtX < 0 || UtY < 0 || UtX >= mapWidth || UtY >= mapHeight) return 255;
		int v = gradient[UtY * mapWidth + UtX] & 0xFF;
		// Off the field, take the best neighbour plus one. The result stays 255 when all
		// neighbours are unreached.
		if (v != 255) return v;
		for (int d = 0; d < 8; d++) {
			int nx = UtX + (d == 0 || d == 4 || d == 5 ? 1 : d == 1 || d == 6 || d == 7 ? -1 : 0);
			int ny = UtY + (d == 2 || d == 4 || d == 6 ? 1 : d == 3 || d == 5 || d == 7 ? -1 : 0);
			if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) continue;
			int g = (gradient[ny * mapWidth + nx] & 0xFF) + 1;
			if (g < v) v = g;
		}
		return v;
	}

	// breadth-first distance fields from each spawn point and entity slot
	private static void computeDistanceMaps(int from, int to) {
		// Each cell is queued at most once, so one slot per cell is enough.
		if (bfsQueue == null || bfsQueue.length < mapWidth * mapHeight) bfsQueue = new int[mapWidth * mapHeight];
		for (; from < to; from++) {
			byte[] g = new byte[mapWidth * mapHeight];
			for (int k = 0; k < g.length; k++) g[k] = (byte) 0xFF;
			int sx, sy;
			// Maps 0 and 1 start at the spawns. Map n from 2 starts at entity slot n-2, and both
			// positions are in pixels.
			if (from < 2) { sx = spawnX[from] >> 4; sy = spawnY[from] >> 4; }
			else { sx = entityX[from - 2] >> 4; sy = entityY[from - 2] >> 4; }
			int head = 0, tail = 0; g[sy * mapWidth + sx] = 0; bfsQueue[tail++] = sy * mapWidth + sx;
			while (head < tail) {
				int cur = bfsQueue[head++], cx = cur % mapWidth, cy = cur / mapWidth, vu = g[cur] & 0xFF;
				// Cells at 254 do not expand, so stored distances never exceed 254 and 255 always
				// means "not reached".
				if (vu >= 254) continue;
				for (int d = 0; d < 4; d++) {
					int nx = cx + (d == 0 ? 1 : d == 1 ? -1 : 0), ny = cy + (d == 2 ? 1 : d == 3 ? -1 : 0);
					if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) continue;
					if (isWalkBlocked(nx, ny)) continue;
					int ni = ny * mapWidth + nx;
					if ((g[ni] & 0xFF) == 255) { g[ni] = (byte)(vu + 1); bfsQueue[tail++] = ni; }
				}
			}
			distanceMaps[from] = g;
		}
	}

	static void updateTarget() {
		Unit pl = localPlayer;
		int best = -1, bx = 0, by = 0;
		if (pl.team >= 0 && pl.team < 3) {
			for (int i = 0; i < unitCount; i++) {
				Unit ou;
				if ((ou = units[i]).state != 2 || !ou.alive || ou.side != pl.side || ou.group != pl.team) continue;
				int dM = hypot((ou.pixelX >> 4) - startX[pl.side], (ou.pixelY >> 4) - startY[pl.side]);
				if (dM > best) { best = dM; bx = ou.pixelX >> 4; by = ou.pixelY >> 4; }
			}
			// With no own unit in the lane, the target falls back to a fixed distance along the
			// lane path, which differs per side.
			if (best < 0) { int[] pt = pointAlongPath(pl.team, pl.side == 0 ? 300 : 700); bx = pt[0]; by = pt[1]; }
		} else {
			for (int i = 0; i < entityCount; i++) {
				if (entityType[i] != 1 && entityType[i] != 2) continue;
				int dM = hypot(entityX[i] - spawnX[pl.side], entityY[i] - spawnY[pl.side]);
				if (best < 0 || dM < best) { best = dM; bx = entityX[i]; by = entityY[i]; }
			}
			// With no entity of type 1 or 2, the target is the map centre.
			if (best < 0) { bx = mapWidth2 / 2; by = mapHeight2 / 2; }
		}
		targetX = bx; targetY = by;
	}

	private static int[] assignLanes() {
		int[] lanes = new int[20];
		if (MatchDraft.canSuggest) {
			for (int i = 0; i < MatchDraft.slotCount; i++)
				lanes[i] = MatchDraft.slotLane[i] >= 0 ? MatchDraft.laneDifficulty[MatchDraft.slotLane[i]] : 1;
			return lanes;
		}
		for (int team = 0; team < 2; team++) {
			int start = team * MatchDraft.teamSize, end = start + MatchDraft.teamSize;
			boolean[] taken = new boolean[4];
			for (int i = start; i < end; i++) lanes[i] = -1;
			if (MatchDraft.teamSize == 1) lanes[start] = 1;
			else if (MatchDraft.teamSize == 3) {
				int k = 0; int[] ord = team == 0 ? new int[]{1, 0, 2} : new int[]{0, 1, 2};
				for (int i = start; i < end; i++) lanes[i] = ord[k++];
			} else {
				int[] lanePref = {0, 2, 1, 0, 3, 2};
				// first pass: preferred lane by hero style; second pass: any free lane
				for (int pass = 0; pass < 2; pass++)
					for (int i = start; i < end; i++) {
						if (lanes[i] >= 0) continue;
						int role = GameData.heroStyleIndices[MatchDraft.slotChampion [i] >= 0 ? MatchDraft.slotChampion[i] : 0], lane = lanePref[role];
						if (pass == 0 && !taken[lane]) { lanes[i] = lane; taken[lane] = true; }
						else if (pass == 1) {
							int free = -1;
							for (int j = 0; j < 4; j++) if (!taken[j]) { free = j; break; }
							// If all four lanes are taken, role 5 goes to lane 2 and others go to
							// a random lane from 0 to 2.
							if (free < 0) free = (role == 5 ? 2 : randomBelow(3));
							lanes[i] = free; if (free >= 0 && free < 4) taken[free] = true;
						}
					}
			}
		}
		return lanes;
	}

	private static boolean isWallType(int type) {
		return type == 4 | type == 3;
	}

	private static void loadTiles() {
		for (int i = 0; i < GameCanvas.icons.length; i++)
			if (GameCanvas.icons[i] == null) GameCanvas.icons[i] = GameCanvas.loadImage("/q" + i + ".png");
		if (isTutorial) {
			imageBytes = null; shortTable = null;
			// In the tutorial, the background is drawn from blocks of 8x8 tiles loaded on demand
			// by getTileImage.
			int bw = mapWidth / 8, bh = mapHeight / 8;
			imageCache = new Image[bw * bh]; imageCacheUse = new int[imageCache.length];
			cachedCount = 0; imageCacheClock = 0;
			for (int i = 0; i < 50; i++) icons[i] = null;
			for (int i = 0; i < MatchDraft.slotCount; i++) {
				int idx = MatchDraft.slotChampion[i] >= 0 ? MatchDraft.slotChampion[i] : 0;
				if (icons[idx] == null) icons[idx] = HeroSkins.tintImage(GameCanvas.loadImage("/h" + idx + ".png"), idx, MatchDraft.slotLevel[i]);
			}
			return;
		}
		imageCache = null;
		// The tile tables are built for a square map, and mapWidth is used for both sides.
		imageBytes = new byte[mapWidth * mapWidth]; shortTable = new short[mapWidth * mapWidth];
		// The order is up, down, left, right, which sets mask bits 0 to 3 in that order.
		int[] dx = {0, 0, -1, 1}, dy = {-1, 1, 0, 0};
		// picks a sprite per tile and a bit mask of edges to draw against its neighbours
		for (int row = 0; row < mapWidth; row++) {
			for (int col = 0; col < mapWidth; col++) {
				int index = row * mapWidth + col; byte tile = tileGrid[index];
				// This gives a position-fixed hash, so sprite variants stay the same on every
				// load.
				int hash = (col * 73856093 ^ row * 19349663) >>> 3;
				int tileTopType = tileAt(col, row - 1), tileBottomType = tileAt(col, row + 1), mask = 0, sprite;
				switch (tile) {
					case 0: case 1: {
						int spriteBase, spriteOffset;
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
				for (int d = 0; d < 4; d++) {
					int neighbor = tileAt(col + dx[d], row + dy[d]);
					if (tile == 2 | tile == 11)
						if (neighbor == 0 | neighbor == 1 | neighbor == 5 | neighbor == 4 | neighbor == 3) mask |= 1 << d;
					// Bits 4 to 7 mark edges of type 6, and bits 10 to 13 below mark edges of type
					// 7.
					if (tile == 6 && neighbor != 6 && neighbor != 2 && neighbor != 10 && neighbor != 11) mask |= 1 << (d + 4);
					if (tile == 7 && neighbor != 7 && neighbor != 8 && neighbor != 9) mask |= 1 << (d + 10);
				}
				// Bits 256 and 512 mark a wall of type 4 or 3 directly below.
				if (!isWallType(tile) && tileBottomType == 4) mask |= 256;
				if (!isWallType(tile) && tileBottomType == 3) mask |= 512;
				imageBytes[index] = (byte)sprite; shortTable[index] = (short)mask;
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
		if (imageCache == null || tx < 0 || ty < 0 || tx >= mapWidth / 8 || ty >= mapHeight / 8) return null;
		int index = ty * (mapWidth / 8) + tx; imageCacheClock++;
		if (imageCache[index] == null) {
			// At quality 0, up to 24 blocks stay loaded; otherwise up to 14.
			int limit = GameProgress.quality == 0 ? 24 : 14;
			while (cachedCount >= limit) {
				int evict = -1, oldest = 1073741824;
				for (int k = 0; k < imageCache.length; k++)
					if (imageCache[k] != null && imageCacheUse[k] < oldest) { oldest = imageCacheUse[k]; evict = k; }
				if (evict < 0) break;
				imageCache[evict] = null; cachedCount--;
			}
			imageCache[index] = GameCanvas.loadImage("/b/" + tx + "_" + ty + ".png");
			// A failed load is not counted and is tried again on the next request.
			if (imageCache[index] != null) cachedCount++;
		}
		imageCacheUse[index] = imageCacheClock; return imageCache[index];
	}

	private static void loadMapImage() {
		if (isTutorial) {
			mapImage = GameCanvas.loadImage("/m5s.png"); pixelBuffer = new int[mapWidth * mapHeight];
			try {
				if (mapImage == null) throw new RuntimeException();
				mapImage.getRGB(pixelBuffer, 0, mapWidth, 0, 0, mapWidth, mapHeight); return;
			} catch (Throwable ex) {
				// fall back to flat colours per tile type
				int[] palette = {0x6E9B3D, 0x6A973A, 0xB49A6A, 0x4A5652, 0x2A5A2A, 0x3A7A3A,
					0x2F8FA0, 0x9A9A98, 0x3A7AE8, 0xE03A3A, 0x4A3A5A, 0xA49866};
				// There is one colour per tile type 0 to 11, and one pixel per tile.
				for (int i = 0; i < pixelBuffer.length; i++) pixelBuffer[i] = palette[tileGrid[i]];
			}
			return;
		}
		try {
			mapImage = Image.createImage(mapWidth, mapWidth); Graphics g = mapImage.getGraphics();
			int[] palette = {0x3F8A3A, 0x3C8538, 0xC9B48A, 0x5E6470, 0x1F4A22, 0x2E8A3A,
				0x2F8FB0, 0x8A8F9C, 0x3A7AE8, 0xE03A3A, 0x4A3A5A, 0xA49866};
			for (int row = 0; row < mapWidth; row++)
				for (int col = 0; col < mapWidth; col++) { g.setColor(palette[tileGrid[row * mapWidth + col]]); g.fillRect(col, row, 1, 1); }
		} catch (Throwable ex) { mapImage = null; }
	}

	private static int[] ringLevels = new int[]{1, 1};
	static int[] pairBuffer = new int[2];
}
