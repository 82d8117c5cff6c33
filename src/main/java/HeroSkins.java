/*
 * Generates and draws hero skins. A static initializer gives each of 50 heroes six distinct color
 * themes for skin levels 1 to 6, and each level has a rank that sets its bonus, label and border.
 * The lookup methods map a hero and a skin level to a name, rank or bonus, with level 0 or below
 * meaning the default look. tintPixels recolors ARGB pixels toward the level's theme; tintImage
 * applies it to whole images, and getIconImage applies it to 32x32 icons cut from
 * GameCanvas.hpImage, which it caches for drawIcon.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class HeroSkins
{

	/**
	 * The theme tables are parallel: index i of skinNames, baseColors, accentColors and
	 * tintStrengths describes one theme, so all four must keep 20 entries in the same order.
	 */
	private static String[] skinNames =
	{
		"Hỏa Ngục", "Băng Giá", "Hoàng Kim", "Bóng Đêm", "Thiên Sứ",
		"Rừng Xanh", "Tinh Vân", "Long Vương", "Hải Dương", "Kẹo Ngọt",
		"Cơ Giáp", "Hắc Long", "Hoa Anh Đào", "Sấm Sét", "Ma Cà Rồng",
		"Thủy Tinh", "Học Viện", "Hải Tặc", "Samurai", "Ngân Hà"
	};

	private static int[] baseColors =
	{
		0x4A0800, 0x0A2050, 0x4A3000, 0x100820, 0x5A5A78,
		0x0A3010, 0x200A40, 0x400010, 0x002838, 0x803060,
		0x202830, 0x000000, 0x602040, 0x101850, 0x200008,
		0x304060, 0x203060, 0x302010, 0x401010, 0x080830
	};

	private static int[] accentColors =
	{
		0xFFB040, 0xD0F4FF, 0xFFF0A0, 0x9070D0, 0xFFFFFF,
		0xA0FF90, 0xFF80FF, 0xFF5050, 0x60FFE0, 0xFFD0F0,
		0xB0D0E8, 0x70FF90, 0xFFB0D0, 0xFFF060, 0xC02040,
		0xE0F0FF, 0xFFE0A0, 0xE0C080, 0xF0E0D0, 0x80C0FF
	};

	private static int[] tintStrengths =
	{
		170, 170, 180, 190, 150, 160, 170, 170, 170, 150,
		170, 185, 150, 170, 180, 140, 120, 140, 130, 180
	};


	static final int[] rankBonuses =
	{
		3, 4, 5, 6, 8, 10
	};

	static final int[] rankGoldPrices =
	{
		2888, 4888, 8888, 12888, 18888, 0
	};

	static final int[] rankGemPrices =
	{
		60, 90, 150, 250, 400, 650
	};


	static int[] maxLevels = new int[50];


	/**
	 * Rows are indexed by hero and columns by skin level. Column 0 is never filled, because every
	 * lookup handles level 0 and below before it reaches the array.
	 */
	private static int[][] skinThemes = new int[50][7];

	private static int[][] skinRanks = new int[50][7];

	static boolean[][] hotSkins = new boolean[50][7];


	static Hashtable imageCache;

	static
	{

		// The fixed seed and linear congruential step give the same themes on every run. Int
		// overflow wraps, as Java defines, and adding h * 7919 gives each hero a different
		// sequence.
		int seed = 20261012;
		for (int h = 0; h < 50; h++)
		{
			seed = seed * 1103515245 + 12345 + h * 7919;
			maxLevels[h] = 7; // every hero: 7 skin slots (Lv 0-6)
			int usedMask = 0;
			for (int lv = 1; lv <= 6; lv++)
			{
				int idx;
				do
				{
					seed = seed * 1103515245 + 12345;
					// The unsigned shift keeps the value non-negative, so idx is 0 to 19. A theme
					// already set in usedMask is drawn again, so a hero's six levels get six
					// different themes; the loop ends because only 6 of the 20 are taken.
					idx = (seed >>> 16) % skinNames.length;
				}
				while ((usedMask & (1 << idx)) != 0);
				usedMask |= 1 << idx;
				skinThemes[h][lv] = idx;
				seed = seed * 1103515245 + 12345;
				// Rank rises with the slot: level 1 is rank 0 and level 6 is rank 5, which indexes
				// rankBonuses and rankGoldPrices.
				skinRanks[h][lv] = lv - 1;
				// Ranks 4 and 5 (levels 5 and 6) are always hot. Lower ranks are hot when the
				// shifted seed is a multiple of 9.
				hotSkins[h][lv] = (skinRanks[h][lv] >= 4) || (seed >>> 8) % 9 == 0;
			}
		}
		imageCache = new Hashtable();
	}

	static String describeSkin(int hero, int skinLevel)
	{
		if (skinLevel <= 0)
		{
			return "Mặc định";
		}
		// Levels that reach the array must be 1..6 and the hero 0..49, the bounds of skinThemes.
		return new StringBuffer().append(skinNames[skinThemes[hero][skinLevel]]).append(" ").append(GameData.heroNames[hero]).toString();
	}

	static String skinName(int hero, int skinLevel)
	{
		if (skinLevel <= 0)
		{
			return "Mặc định";
		}
		return skinNames[skinThemes[hero][skinLevel]];
	}

	static int getSkinRank(int hero, int skinLevel)
	{
		if (skinLevel <= 0)
		{
			return -1;
		}
		return skinRanks[hero][skinLevel];
	}

	static int getSkinBonus(int hero, int skinLevel)
	{
		if (skinLevel <= 0 || hero < 0)
		{
			return 0;
		}
		// Example: skin level 3 has rank 2, which gives a 5% skill damage bonus.
		return rankBonuses[skinRanks[hero][skinLevel]];
	}

	static void drawLabel(Graphics g, int hero, int skinLevel, int x, int y)
	{
		int rank = getSkinRank(hero, skinLevel);
		if (rank < 0)
		{
			return;
		}
		String name = GameData.rankNames[rank];
		// The badge is the text width plus 6 px. A black rect 2 px larger frames the rank-colored
		// fill, and the text is centered on the fill.
		int tw = GameCanvas.smallFont.stringWidth(name) + 6;
		g.setColor(0x000000);
		g.fillRect(x, y, tw + 2, GameCanvas.smallLineHeight + 1);
		g.setColor(GameData.rankColors[rank]);
		g.fillRect(x + 1, y + 1, tw, GameCanvas.smallLineHeight - 1);
		GameCanvas.setCurrentFont(GameCanvas.smallFont);
		g.setColor(0x000000);
		GameCanvas.drawText(g, name, x + 1 + tw / 2, y + 1, Graphics.HCENTER | Graphics.TOP);
	}

	private static void tintPixels(int[] rgb, int hero, int level, int width, int height, boolean withRankBorder)
	{
		if (level <= 0)
		{
			return;
		}
		int idx = skinThemes[hero][level];
		int base = baseColors[idx];
		int hi = accentColors[idx];
		int strength = tintStrengths[idx];
		int baseR = (base >> 16) & 0xFF, baseG = (base >> 8) & 0xFF, baseB = base & 0xFF;
		int hiR = (hi >> 16) & 0xFF, hiG = (hi >> 8) & 0xFF, hiB = hi & 0xFF;

		for (int i = 0; i < rgb.length; i++)
		{
			int px = rgb[i];
			if ((px >>> 24) < 16) continue;
			int r = (px >> 16) & 0xFF, g = (px >> 8) & 0xFF, b = px & 0xFF;
			// Integer luminance with weights 77, 150 and 29, which sum to 256, approximating the
			// Rec. 601 weights.
			int lum = (r * 77 + g * 150 + b * 29) >> 8;
			int s = strength;
			// Warm, skin-like tones (red > green > blue) get only a light recolor;
			// everything else takes the full skin tint.
			if (r > 150 && r > g && g > b && (r - b) > 25 && (r - b) < 120) s = strength >> 2;
			// This check comes after the warm-tone one, so a bright warm pixel gets strength / 3,
			// not strength >> 2.
			if (lum > 235) s = strength / 3; // keep highlights bright
			// The target runs from the theme's base color at luminance 0 to its accent at 255, and
			// the pixel moves s/256 of the way there. Example with base red 74, accent red 255, a
			// gray 128 pixel and s = 170: lum = 128, nr = 74 + 181*128/255 = 164, and r = 128 +
			// (36*170 >> 8) = 151.
			int nr = baseR + (hiR - baseR) * lum / 255;
			int ng = baseG + (hiG - baseG) * lum / 255;
			int nb = baseB + (hiB - baseB) * lum / 255;
			r += ((nr - r) * s) >> 8;
			g += ((ng - g) * s) >> 8;
			b += ((nb - b) * s) >> 8;
			rgb[i] = (px & 0xFF000000) | (r << 16) | (g << 8) | b;
		}
		int rank = skinRanks[hero][level];

		if (withRankBorder && rank >= 2)
		{
			int borderColor = 0xFF000000 | GameData.rankColors[rank];
			// opaque is a snapshot taken before the border is drawn, so new border pixels do not
			// count as opaque and the outline stays one pixel wide, just outside the sprite's
			// shape.
			boolean[] opaque = new boolean[rgb.length];
			for (int i = 0; i < rgb.length; i++)
				opaque[i] = (rgb[i] >>> 24) >= 128;
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					int i = y * width + x;
					if (opaque[i]) continue;
					if ((x > 0 && opaque[i - 1]) || (x < width - 1 && opaque[i + 1])
							|| (y > 0 && opaque[i - width]) || (y < height - 1 && opaque[i + width]))
					{
						rgb[i] = borderColor;
					}
				}
			}
		}
	}

	static Image tintImage(Image src, int hero, int level)
	{
		// Returns src itself for the default look, a negative hero, a level at or past maxLevels,
		// or any failure while reading or building the pixels.
		if (src == null || level <= 0 || hero < 0 || level >= maxLevels[hero])
		{
			return src;
		}
		try
		{
			int w = src.getWidth(), h = src.getHeight();
			int[] rgb = new int[w * h];
			src.getRGB(rgb, 0, w, 0, 0, w, h);
			tintPixels(rgb, hero, level, w, h, true);
			return Image.createRGBImage(rgb, w, h, true);
		}
		catch (Throwable t)
		{
			return src;
		}
	}

	private static Image getIconImage(int hero, int level)
	{
		if (level <= 0 || GameCanvas.hpImage == null)
		{
			return null;
		}
		// Levels are below 8, so they fit in the low 3 bits and each hero and level pair gets its
		// own key. For example, hero 2 at level 5 gives 21.
		Integer key = new Integer((hero << 3) + level);
		Image cached = (Image) imageCache.get(key);
		if (cached != null)
		{
			return cached;
		}
		if (imageCache.size() > 28)
		{
			imageCache = new Hashtable();
		}
		try
		{
			int[] rgb = new int[32 * 32];
			GameCanvas.hpImage.getRGB(rgb, 0, 32, hero << 5, 0, 32, 32);
			tintPixels(rgb, hero, level, 32, 32, false);
			int rank = skinRanks[hero][level];
			if (rank >= 2)
			{
				int borderColor = 0xFF000000 | GameData.rankColors[rank];
				// For rank 2 and up, the icon's outer ring takes the rank color. Indices i and 992
				// + i are the top and bottom rows (992 = 31 * 32); i << 5 and (i << 5) + 31 are
				// the left and right columns.
				for (int i = 0; i < 32; i++)
				{
					rgb[i] = borderColor;
					rgb[992 + i] = borderColor;
					rgb[i << 5] = borderColor;
					rgb[(i << 5) + 31] = borderColor;
				}
			}
			Image out = Image.createRGBImage(rgb, 32, 32, false);
			imageCache.put(key, out);
			return out;
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	static void drawIcon(Graphics g, int hero, int level, int x, int y, int size)
	{
		Image img = getIconImage(hero, level);
		if (img == null)
		{
			GameCanvas.drawIconScaled(g, hero, x, y, size);
			return;
		}
		if (size >= 32)
		{
			g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			int offset = (32 - size) / 2;
			// Sizes below 32 are cropped, not scaled: the method takes a size-by-size square from
			// the icon's center, raised by 3 px and clamped at 0. Size 24 gives offset 4 and
			// source corner (4, 1).
			g.drawRegion(img, offset, Math.max(0, offset - 3), size, size, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
