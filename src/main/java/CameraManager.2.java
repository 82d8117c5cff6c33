import java.io.DataInputStream;
import java.io.InputStream;

final class CameraManager {

	private static int[] moveSteps = {1, 1};
	static int[] pairBuffer = new int[2];

	private static int[] laneSlotCounts = new int[28];

	static int mapWidth, mapHeight;
	static int mapPixelWidth, mapPixelHeight;
	static byte[] tileGrid;
	static boolean isTutorial;

	static int[][] laneWaypoints = new int[3][];
	static int[] spawnX = new int[2];
	static int[] spawnY = new int[2];
	private static int[] startX = new int[2];
	private static int[] startY = new int[2];
	private static int difficulty;

	static int heroCount;
	static boolean isBossMode, isCampaign;
	static Unit[] heroes = new Unit[20];

	static int[] entityX = new int[28];
	static int[] entityY = new int[28];
	static int[] entityType = new int[28];
	static int entityCount;

	private static byte[] fineTiles;	// 1 bit per fine cell; null = none
	private static int fineWidth, fineHeight;

	private static int[] typeRemap =
		{2, 3, 3, 2, 0, 1, 4, 5, 6, 7, 9, 10, 4, 5, 6, 7, 7, 4, 9, 10, 6, 5, 4};

	static long nextRandom;
	static int[] lanePositions = new int[4 * 16];

	private static void paintDisc(int cx, int cy, int r, int t) {
		for (int y = cy - r; y <= cy + r; y++) {
			for (int x = cx - r; x <= cx + r; x++) {
				// The + r rounds the disc edge outward. For r = 3 the limit is 12, so offset (3,
				// 1) with 10 is painted and (3, 2) with 13 is not.
				if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r + r) setTile(x, y, t);
			}
		}
	}

	private static void paintLine(int x0, int y0, int x1, int y1, int t) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int s = 0; s <= n; s++) {
			// Math.max(1, n) keeps equal endpoints from dividing by zero and paints just the 3x3
			// block around that point.
			int x = x0 + (x1 - x0) * s / Math.max(1, n);
			int y = y0 + (y1 - y0) * s / Math.max(1, n);
			for (int dy = -1; dy <= 1; dy++)
				for (int dx = -1; dx <= 1; dx++) setTile(x + dx, y + dy, t);
		}
	}

	private static void generateMap() {
		difficulty = MatchDraft.matchMode;
		isBossMode = difficulty == 2 && MatchDraft.gameMode != 8
			&& MatchDraft.gameMode != 9 && MatchDraft.gameMode != 10;
		isCampaign = MatchDraft.gameMode == 10;
		isTutorial = false;
		moveSteps[0] = moveSteps[1] = 1;
		// A map loaded from resources replaces generation entirely.
		if (loadMapResources()) return;
		mapWidth = mapHeight = (difficulty == 0) ? 64 : 46;
		// Tiles are 16 px, so 64 tiles give 1024 px. The grid is always square here.
		mapPixelWidth = mapPixelHeight = mapWidth << 4;

		tileGrid = new byte[mapWidth * mapWidth];
		int n = mapWidth;
		for (int i = 0; i < n * n; i++) tileGrid[i] = 0;
		int ns = n - 7, we = n - 7;
		startX[0] = 13 * 8;
		startY[0] = ns * 16 + 8;
		startX[1] = we * 16 + 8;
		startY[1] = 13 * 8;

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
		// For n = 64 the bases are at (15, 33) and (30, 49), both below the diagonal.
		int[][] bases = {{n * 24 / 100, n * 52 / 100}, {n * 47 / 100, n * 77 / 100}};
		int px = n * (difficulty == 0 ? 31 : 37) / 100;
		int py = n - 1 - px;
		paintDisc(px, px, 3, 10);
		paintDisc(py, py, 3, 10);
		paintDisc(6, ns, 5, 7);
		paintDisc(we, 6, 5, 7);
		// 56 = 3 * 16 + 8, so each spawn is the pixel centre of the tile holding marker 8 or 9.
		spawnX[0] = (56); spawnY[0] = ((n - 4) << 4) + 8;
		spawnX[1] = ((n - 4) << 4) + 8; spawnY[1] = 56;
		paintDisc(3, n - 4, 2, 7);
		paintDisc(n - 4, 3, 2, 7);
		setTile(3, n - 4, 8);
		setTile(n - 4, 3, 9);

		for (int i = 0; i < 2; i++) {	// clearing around each base
			int ax = bases[i][0], ay = bases[i][1];
			for (int y = ay - 4; y <= ay + 4; y++) {
				for (int x = ax - 4; x <= ax + 4; x++) {
					if ((x - ax) * (x - ax) + (y - ay) * (y - ay) <= 13 && tileAt(x, y) == 0) {
						setTile(x, y, 1);
					}
				}
			}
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
					if (d < 25 || d > 47 || tileAt(x, y) != 0) continue;
					if (y - x < 3) continue; // only the half below the diagonal; it is mirrored later
					boolean nearWater = false; // skip cells beside paths, lanes and landmarks
					for (int yy = y - 1; yy <= y + 1 && !nearWater; yy++)
						for (int xx = x - 1; xx <= x + 1 && !nearWater; xx++) {
							int t = tileAt(xx, yy);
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
					int fort = (difficulty == 0) ? 56 : 40;
					if (d >= 31 && d <= fort && tileAt(x, y) == 0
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
						int t = tileAt(xx, yy);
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
				int edge = Math.min(Math.min(x, y), Math.min(n - 1 - x, n - 1 - y));
				// hard map boundary
				if (edge <= 1 || (edge == 2 && !nearBase[y * n + x] && (x * 5 + y * 3) % 4 != 0))
					setTile(x, y, ((x * 7 + y * 11) % 4 == 0) ? 3 : 4);
			}
		}
		// lakes are placed after the lanes and paths
		int water = (difficulty == 0) ? 70 : 32;
		int watered = 0;
		int[] wx = new int[64], wy = new int[64];
		// The attempt cap ends the loop even when fewer than the wanted number of lakes fit.
		for (int attempt = 0; attempt < 9000 && watered < water; attempt++) {
			boolean big = attempt < 2500; // larger lakes first, then smaller ones
			int lx = 4 + randomBelow(n - 8), ly = 4 + randomBelow(n - 8);
			int maj = 2 + randomBelow(big ? 3 : 2), min = 1 + randomBelow(big ? 3 : 2);
			int ox = randomBelow(5) - 2, oy = randomBelow(3) - 1;
			int count = 0;
			boolean ok = true;
			b: for (int y = ly - 4; y <= ly + 4; y++) {
				for (int x = lx - 5; x <= lx + 5; x++) {
					// Offsets are shifted left by 2, which halves the radius in tiles. With maj =
					// 2 the test is 4*d <= 6, so only the centre and its four neighbours pass.
					boolean inLake = ((x - lx) * (x - lx) << 2) + ((y - ly) * (y - ly) << 2) <= maj * maj + maj
						|| ((x - lx - ox) * (x - lx - ox) << 2) + ((y - ly - oy) * (y - ly - oy) << 2)
							<= min * min + min;
					if (!inLake) continue;
					// y - x < 4 keeps lakes strictly below the diagonal so the mirror copies them.
					// count >= 64 stops writes past the end of wx and wy, which hold 64 cells.
					if (y - x < 4 || nearBase[y * mapWidth + x] || tileAt(x, y) != 0 || count >= 64) {
						ok = false;
						break b;
					}
					wx[count] = x; wy[count] = y; count++;
				}
			}
			if (!ok || count < 3) continue;
			// lakes must keep a clear margin from reserved cells
			for (int i = 0; i < count && ok; i++)
				for (int y = wy[i] - 2; y <= wy[i] + 2 && ok; y++)
					for (int x = wx[i] - 2; x <= wx[i] + 2 && ok; x++)
						if (isReserved(x, y)) ok = false;
			if (!ok) continue;
			for (int i = 0; i < count; i++) setTile(wx[i], wy[i], randomBelow(4) == 0 ? 4 : 3);
			watered++;
		}
		// 3x2 blocks at fixed spots
		int[][] camps = {
			{7, n / 2 + 2}, {3, n / 4 + 6}, {(n / 2 - 4), n / 2 + 1},
			{n / 2 + 2, n - 5 + 1}, {n * 3 / 4 - 2, n - 5 - 2},
			{n / 3, n / 3 + 3}, {n / 2 + 5, n / 2 + 3},
			{n * 36 / 100, n * 64 / 100}, {n * 18 / 100, n * 40 / 100},
			{n * 30 / 100, n * 85 / 100}};
		for (int i = 0; i < camps.length; i++) {
			int cx = camps[i][0], cy = camps[i][1];
			for (int y = 0; y < 2; y++)
				for (int x = 0; x < 3; x++)
					if (tileAt(cx + x, cy + y) == 0) setTile(cx + x, cy + y, 5);
		}
		// scatter tile 1 over empty cells
		for (int i = 0; i < n * n; i++) {
			// The pattern is a fixed function of the cell index, so the scatter is the same on
			// every run.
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
				// Each leg is split into steps of at most about 40 px. A 10-tile leg is 160 px,
				// giving (160 + 39) / 40 = 4 steps of 40 px.
				int n2 = Math.max(1, (hypot(ex - sx, ey - sy) + 39) / 40);
				// Stopping at 396 leaves room in the 400-slot array for the final endpoint pair
				// added below. The loop excludes each leg's end, which is the next leg's start.
				for (int s = 0; s < n2 && count < 396; s++) {
					pts[count++] = sx + (ex - sx) * s / n2;
					pts[count++] = sy + (ey - sy) * s / n2;
				}
			}
			pts[count++] = lanes[l][lanes[l].length - 2] * 16 + 8;
			pts[count++] = lanes[l][lanes[l].length - 1] * 16 + 8;
			int[] exact = new int[count];
			System.arraycopy(pts, 0, exact, 0, count);
			laneWaypoints[l] = exact;
		}

		entityCount = 0;
		// one entity beside each base, plus one more per base in mode 0
		for (int i = 0; i < 2; i++) {
			int cx = bases[i][0], cy = bases[i][1];
			addEntity((cx - 2) * 16 + 8, (cy - 1) * 16 + 8, i == 0 ? 1 : 2);
			if (difficulty == 0) {
				addEntity((cx + 2) * 16 + 8, (cy + 2) * 16 + 8, 0);
			}
		}
		// mirrored copies with x and y swapped
		int placed = entityCount;
		for (int i = 0; i < placed; i++) {
			addEntity(entityY[i], entityX[i], entityType[i]);
		}
		// one entity at each centre point
		addEntity(px * 16 + 8, px * 16 + 8, 3);
		addEntity(py * 16 + 8, py * 16 + 8, 4);
	}

	private static void drawPath(int x0, int y0, int x1, int y1) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int s = 0; s <= n; s++) {
			int x = x0 + (x1 - x0) * s / Math.max(1, n);
			int y = y0 + (y1 - y0) * s / Math.max(1, n);
			if (tileAt(x, y) == 0) setTile(x, y, 11);
			if (s % 3 == 1 && tileAt(x + 1, y) == 0) {
				setTile(x + 1, y, 11);
			}
		}
	}

	/**
	 * There is no bound check. Arrays hold 28 entries; the generated map adds 10 in mode 0 (2 per
	 * base, doubled by mirroring, plus 2) and the loaded map adds 23.
	 */
	private static void addEntity(int x, int y, int t) {
		entityX[entityCount] = x;
		entityY[entityCount] = y;
		entityType[entityCount] = t;
		laneSlotCounts[entityCount] = (t == 3) ? 1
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
			// Map fields are assigned only after readFully succeeds, so a short or failed read
			// leaves the earlier map in place and the generator runs instead.
			mapWidth = w; mapHeight = h;
			mapPixelWidth = w << 4;
			mapPixelHeight = h << 4;
			tileGrid = tiles;
		} catch (Throwable t) {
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
				// Bits are rounded up to whole bytes; 100 x 100 cells need 10000 bits, so 1250
				// bytes.
				byte[] bits = new byte[(fw * fh + 7) / 8];
				in.readFully(bits);
				fineWidth = fw; fineHeight = fh; fineTiles = bits;
			}
		} catch (Throwable t) {
			fineTiles = null;
		} finally {
			try { if (is != null) is.close(); } catch (Throwable x) {}
		}
		// fixed start and spawn positions for the loaded map
		startX[0] = 266; startY[0] = 914;
		startX[1] = 1300; startY[1] = 212;
		spawnX[0] = 165; spawnY[0] = 975;
		spawnX[1] = 1412; spawnY[1] = 145;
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
			laneWaypoints[l] = exact;
		}
		entityCount = 0;
		for (int i = 0; i < 23; i++) {
			addEntity(towerSpots[i][0], towerSpots[i][1], towerSpots[i][2]);
			// This overrides the slot value addEntity derived from the type, using the spot's
			// index. typeRemap has one entry per spot.
			laneSlotCounts[entityCount - 1] = typeRemap[i];
		}
		// set only when the map came from the resource files
		isTutorial = true;
		return true;
	}

	// point on a lane at permille (0-1000) from its start, returns {x, y, segment}
	static int[] pointAlongPath(int lane, int permille) {
		int[] pts = laneWaypoints[lane];
		int total = 0;
		for (int i = 0; i + 3 < pts.length; i += 2) {
			total += hypot(pts[i + 2] - pts[i], pts[i + 3] - pts[i + 1]);
		}
		// Integer math truncates. With a total of 1000 px and permille 250, the target is 250 px.
		int target = total * permille / 1000;
		int walked = 0;
		for (int i = 0; i + 3 < pts.length; i += 2) {
			int leg = hypot(pts[i + 2] - pts[i], pts[i + 3] - pts[i + 1]);
			if (walked + leg >= target) {
				int left = target - walked;
				// Math.max(1, leg) avoids dividing by zero on repeated points.
				return new int[]{pts[i] + (pts[i + 2] - pts[i]) * left / Math.max(1, leg),
					pts[i + 1] + (pts[i + 3] - pts[i + 1]) * left / Math.max(1, leg), i / 2};
			}
			walked += leg;
		}
		// This is reached when the target lies beyond the summed length. It returns the final
		// point, with that point's index as the segment.
		return new int[]{pts[pts.length - 2], pts[pts.length - 1], pts.length / 2 - 1};
	}

}
