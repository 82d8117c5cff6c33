import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Dialog implements CommandListener {
  static int selectedIndex;
  private static int scrollOffset;
  private static int mode;
  private static Image alternateBackground;
  private static int[] offscreenBuffer;
  private static int[] actionBarRect = { 26, 272, 211, 281 };
  private static int[][] buttonBounds = { { 50, 172, 190, 206 }, { 50, 210, 190, 242 },
    { 50, 246, 190, 280 } };
  private static int[][] buttonRectsB = { { 18, 181, 102, 202 }, { 116, 181, 203, 201 },
    { 219, 180, 303, 200 } };

  // Layout regions by id: position and size
  private static int[] bubbleX = new int[32];
  private static int[] bubbleY = new int[32];
  private static int[] bubbleWidth = new int[32];
  private static int[] bubbleHeight = new int[32];

  private static int avatarX;
  private static int avatarY;
  private static int barY;
  private static int barX;
  private static int barWidth;
  private static int centerX;
  private static int bottomY;
  private static int topOffset;
  private static int bottomRowY;

  private static void setRegion(int id, int x, int y, int w, int h) {
    bubbleX[id] = x;
    bubbleY[id] = y;
    bubbleWidth[id] = w;
    bubbleHeight[id] = h;
  }

  static void handleMenuAction(int action, boolean enabled) {
    if (!enabled)
      return;
    switch (action) {
    case 1:
      Game.midlet.exit();
      return;
    case 2: {
      int index = selectedIndex;
      if (Profile.isHeroOwned(index)) {
        Game.showToast("\u0110\u00c3 S\u1ede H\u1eeeU");
        return;
      }
      int price = Heroes.tierPrices[Heroes.tiers[index]];
      // Gold is deducted and the unlock bit set before saving, so both are persisted together.
      if (Profile.gold >= price) {
        Profile.gold -= price;
        // Ownership is one bit per hero in a long, so hero indexes must stay below 64.
        Profile.ownedHeroes |= (1L << index);
        Profile.save();
        Sound.play(9);
        Game.showDialog(0,
            "\u0110\u00e3 m\u1edf kh\u00f3a " + Heroes.names[index]
                + "! T\u01b0\u1edbng n\u00e0y \u0111\u00e3 "
                + "c\u00f3 trong danh s\u00e1ch ch\u1ecdn t\u01b0\u1edbng.");
      } else {
        Game.showToast("Kh\u00f4ng \u0111\u1ee7 v\u00e0ng");
      }
      return;
    }
    }
    switch (action) {
    case 40:
    case 41:
    case 42:
    case 43:
      Shop.confirm(action);
      return;
    case 3:
      Profile.clearData();
      Game.resetState();
      Game.showToast("\u0110\u00e3 x\u00f3a d\u1eef li\u1ec7u");
      return;
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
      Quests.confirm(action);
      return;
    case 60:
      Game.openScreen(1);
      return;
    }
  }

  static Image backgroundImage;
  private static Image iconFrame;
  private static Image badgeImage;
  private static Image arrowImage;
  private static boolean isDirty;
  static Image[] animFrames;
  static int rowHeight = 19;
  static int cachedHeroId = -1;
  static int cachedLayoutId = -1;
  static int cachedFrameId = -1;

  private static void loadAssets() {
    cachedLayoutId = -1;
    if (iconFrame == null) {
      iconFrame = Game.loadImage("/lb_ic.png");
      badgeImage = Game.loadImage("/lb_ev.png");
      arrowImage = Game.loadImage("/lb_st.png");
    }
    // isDirty records the orientation the background was loaded for, so rotating the screen swaps
    // in the matching background.
    if (backgroundImage == null || isDirty != Game.isLandscape) {
      isDirty = Game.isLandscape;
      // Dropping the old reference first means both backgrounds are never held while the new one
      // loads.
      backgroundImage = null;
      backgroundImage = Game.loadImage(Game.isLandscape ? "/lb_bg_l.png" : "/lb_bg_p.png");
    }
    buildHeroFrames();
  }

  static void buildHeroFrames() {
    // A non-negative cachedLayoutId overrides the profile skin. loadAssets resets it to -1 so the
    // saved skin applies again.
    int frameId = (cachedLayoutId >= 0) ? cachedLayoutId : Profile.getSkin(rowHeight);
    // Frames are rebuilt only when the hero id (rowHeight) or the skin changes, or when the frames
    // were cleared.
    if (cachedHeroId == rowHeight && cachedFrameId == frameId && animFrames != null) {
      return;
    }
    animFrames = null;
    // The cache keys are set before loading. If the image fails to load, animFrames stays null,
    // and the next call tries again.
    cachedHeroId = rowHeight;
    cachedFrameId = frameId;
    Image heroImg = Game.loadImage(
        "/h" + rowHeight + ".png");
    heroImg = Skins
        .apply(heroImg, rowHeight, frameId);
    if (heroImg == null)
      return;
    int sourceWidth = 44;
    int spriteHeight = 46;
    int[] frameOffset = { 0, 1, 2, 3, 12, 13, 14 };
    int width = 44;
    int height = spriteHeight;
    int[] pixels = new int[(width + 2) * height];
    int[] scaled = new int[width * 2 * height * 2];
    Image[] frames = new Image[frameOffset.length];
    for (int i = 0; i < frameOffset.length; i++) {
      int sourceX = frameOffset[i] * sourceWidth;
      // A cell past the image's right edge reuses frame 0. If frame 0 itself is out of range, it
      // stays null and every fallback copies that null.
      if (sourceX + sourceWidth > heroImg.getWidth()) {
        frames[i] = frames[0];
        continue;
      }
      // Each frame is a 44x46 cell in a horizontal strip, read starting at x = cell index * 44.
      // Offsets 0-3 and 12-14 pick seven cells, so the source must be at least 15 cells wide to
      // supply all of them.
      heroImg.getRGB(pixels, 0, width, sourceX, 0, width, height);
      int destWidth = width * 2;
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          int pixel = pixels[y * width + x];
          // Pixel doubling writes each source pixel to a 2x2 block, so 44x46 becomes 88x92. For
          // x=1, y=1: idx = 1*2*88 + 2 = 178, filling 178, 179, 266 and 267.
          int idx = (y * 2 * destWidth) + x * 2;
          scaled[idx] = pixel;
          scaled[idx + 1] = pixel;
          scaled[idx + destWidth] = pixel;
          scaled[idx + destWidth + 1] = pixel;
        }
      }
      frames[i] = Image.createRGBImage(scaled, destWidth, height * 2, true);
    }
    animFrames = frames;
  }

  static void clearCache() {
    backgroundImage = null;
    animFrames = null;
    cachedHeroId = -1;
  }

  private static void drawIcon(Graphics g, int index, int x, int y) {
    if (iconFrame == null)
      return;
    // iconFrame is a row of 20x20 cells, and index selects the cell at x = index * 20.
    g.drawRegion(iconFrame, index * 20, 0, 20, 20, 0, x, y,
        Graphics.TOP | Graphics.LEFT);
  }

  static void layoutRegions() {
    int width = Game.screenWidth;
    int height = Game.screenHeight;
    boolean horizontal = Game.isLandscape;
    // Every region is zeroed first, so ids not placed in this orientation have zero size. For
    // example, sidebar 18-21 is zero in portrait and list slots 29-31 are zero when none fit.
    // drawTabs skips zero-width slots.
    for (int i = 0; i < 32; i++) {
      setRegion(i, 0, 0, 0, 0);
    }
    topOffset = horizontal ? 24 : 44;
    int navHeight = horizontal ? 30 : 34;
    bottomRowY = height - navHeight;
    setRegion(0, 2, 1, horizontal ? 22 : 30, horizontal ? 22 : 30);

    int iconStart = width - 76 - 2;
    setRegion(5, iconStart, 2, 18, 18);
    setRegion(2, iconStart + 19, 2, 18, 18);
    setRegion(4, iconStart + 38, 2, 18, 18);
    int titleWidth = 64;
    int titleLeft = (horizontal ? 84 : 36) + titleWidth + 2;
    setRegion(1, titleLeft + 50 + 2, (horizontal ? 4 : 26) - 1, 18, 18);
    int panelWidth = horizontal ? 96 : 98;
    int panelLeft = width - panelWidth - 2;
    setRegion(6, panelLeft, topOffset + 3, panelWidth, 30);
    setRegion(7, panelLeft, topOffset + 36, panelWidth, 22);
    setRegion(8, panelLeft, topOffset + 61, panelWidth, 22);
    setRegion(15, width - 101, height - 46, 100, 45);
    int iconSize = horizontal ? 26 : 28;
    setRegion(17, width - 101 - iconSize - 6, height - 46 + 4, iconSize,
        iconSize);
    setRegion(16, width - 101 - 2 * iconSize - 18, height - 46 + 4, iconSize,
        iconSize);

    // The strip ends just left of region 16, so region 16 must be placed before this. The last
    // segment absorbs the remainder. For example, 203 px gives four 40 px segments and a 43 px
    // one.
    int stripWidth = bubbleX[16] - 4;
    int segment = stripWidth / 5;
    int[] segmentIds = { 10, 11, 12, 13, 14 };
    for (int i = 0; i < segmentIds.length; i++) {
      int w = (i == segmentIds.length - 1) ? (stripWidth - i * segment)
          : segment;
      setRegion(segmentIds[i], i * segment, bottomRowY, w, navHeight);
    }
    // Portrait spreads the five nav segments over the full width and lifts regions 15-17 above the
    // nav row.
    if (!horizontal) {
      int portraitSegment = width / 5;
      for (int i = 0; i < segmentIds.length; i++) {
        int w = (i == segmentIds.length - 1) ? (width - i * portraitSegment)
            : portraitSegment;
        setRegion(segmentIds[i], i * portraitSegment, bottomRowY, w, navHeight);
      }
      int spriteY = bottomRowY - 46 - 1;
      setRegion(15, width - 101, spriteY, 100, 45);
      setRegion(17, width - 101 - iconSize - 6, spriteY + 6, iconSize, iconSize);
      setRegion(16, width - 101 - 2 * iconSize - 18, spriteY + 6, iconSize,
          iconSize);
    }

    int sidebarWidth = 0;
    if (horizontal) {
      sidebarWidth = 28;
      for (int i = 0; i < 4; i++) {
        setRegion(i + 18, 3, topOffset + 5 + i * 27, 22, 22);
      }
    }

    centerX = horizontal ? 128 : 70;
    bottomY = horizontal ? 175 : 196;
    avatarX = centerX - 44;
    avatarY = bottomY + 4 - 92;
    setRegion(26, centerX - 30, avatarY + 20, 60, bottomY - avatarY - 20);
    setRegion(24, centerX - 64, bottomY - 52, 14, 22);
    setRegion(25, centerX + 50, bottomY - 52, 14, 22);

    barX = sidebarWidth + 2;
    // In portrait this reads the lifted region 16, so it must come after the portrait block.
    barY = horizontal ? (bottomRowY - 15) : (bubbleY[16] - 16);
    barWidth = (horizontal ? bubbleX[16] : width) - 4 - barX;

    setRegion(3, 0, 0, 0, 0);

    int listTop = topOffset + 86;
    int listBottom = (horizontal ? bubbleY[15] : barY) - 3;
    // Each list row needs at least 26 px, with at most 3 rows. Slots are capped at 34 px with 3 px
    // gaps. For example, 80 px gives 3 rows of (80 - 6) / 3 = 24 px.
    int rowCount = Math.min(3, Math.max(0, (listBottom - listTop) / 26));
    if (rowCount > 0) {
      int slotHeight = Math.min(34, (listBottom - listTop - (rowCount - 1) * 3)
          / rowCount);
      for (int i = 0; i < rowCount; i++) {
        setRegion(29 + i, panelLeft, listTop + i * (slotHeight + 3),
            panelWidth, slotHeight);
      }
    }
  }

  // ===================== Tab Helpers =====================

  private static String[] tabLabels = { "Tr\u1ee3 th\u1ee7",
      "B\u1ea3ng x\u1ebfp h\u1ea1ng", "Gi\u1ea3i \u0111\u1ea5u" };
  private static String[] eventLabels = { "S\u1eafp ra m\u1eaft", "H\u00f4m nay",
      "Li\u00ean Qu\u00e2n m\u00f9a 1" };
  private static int[] eventDays = { 9, 2, 21 };
  private static int[] eventColors = { 0x2A6A5A, 0x7A3A1A, 0x4A2A7A };
  private static int[] accentColors = { 0x0E2A2A, 0x2A1408, 0x1A0E34 };

  private static void drawTabs(Graphics g) {
    for (int i = 0; i < 3; i++) {
      int id = 29 + i;
      if (bubbleWidth[id] <= 0)
        continue;
      int tx = bubbleX[id];
      int ty = bubbleY[id];
      int tw = bubbleWidth[id];
      int th = bubbleHeight[id];
      drawPanel(g, tx, ty, tw, th, eventColors[i], accentColors[i]);

      // Decorative diagonal lines
      g.setColor(eventColors[i] + 0x202020);
      for (int j = 0; j < 4; j++) {
        g.drawLine(tx + tw - 18, ty + th / 2, tx + tw - 40 + j * 14, ty + 2);
      }

      // Framed icon at the right edge
      int iconSize = Math.min(th - 4, 30);
      Game.drawHeroIcon(g, eventDays[i], tx + tw - iconSize - 3, ty + (th - iconSize) / 2, iconSize);
      g.setColor(0xD0B060);
      g.drawRect(tx + tw - iconSize - 4, ty + (th - iconSize) / 2 - 1,
          iconSize + 1, iconSize + 1);

      // Tab title and subtitle
      g.setClip(tx + 2, ty, tw - iconSize - 8, th);
      Game.drawTextBold(g, tabLabels[i], tx + 5, ty + 2, 20, 0xFFFFFF);
      // The subtitle is drawn only when two text lines fit in the slot.
      if (th >= (Game.fontHeight << 1) + 2) {
        Game.drawText(g, eventLabels[i], tx + 5, ty + 2 + Game.fontHeight,
            20, (i == 1) ? 0xFFD060 : 0xA0E0D0);
      }
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

      // Notification badges
      boolean eventAlert = (i == 2) && (Tournament.state == 0
          || (Tournament.state == 1
              || (Tournament.state == 2 || Tournament.state == 3) && Tournament.nextMatch() >= 0));
      if (eventAlert) {
        drawBadge(g, tx + tw - 4, ty + 3);
      }
      if (i == 0) {
        g.setColor(0xE04040);
        g.fillRect(tx, ty, 3, 3);
      }
    }
  }

  // ===================== Badge Helpers =====================

  private static boolean hasNewUnlock() {
    for (int i = 0; i < 5; i++) {
      if (isGoalReached(i) && (Profile.seenGoalFlags & (1 << i)) == 0)
        return true;
    }
    return false;
  }

  private static boolean hasNewEvent() {
    for (int i = 0; i < 3; i++) {
      // newCounts, eventCounts and enabledFlags must be assigned before this runs. Bit i of the
      // seen flags marks item i as already seen.
      int total = newCounts[i] + eventCounts[i] + enabledFlags[i];
      if (total > 0 && (Profile.seenEventFlags & (1 << i)) == 0)
        return true;
    }
    return false;
  }

  private static boolean needsRefresh() {
    if (Profile.seenStamp != Profile.currentStamp() || Quests.hasPending())
      return true;
    return false;
  }

  private static boolean hasNewHero() {
    for (int i = 0; i < 9; i++) {
      if (isAchievementDone(i) && (Profile.seenHeroFlags & (1 << i)) == 0)
        return true;
    }
    return false;
  }

  private static void drawBadge(Graphics g, int x, int y) {
    g.setColor(0xFF2020);
    // The badge is a 7 px dot centered on (x, y).
    g.fillArc(x - 3, y - 3, 7, 7, 0, 360);
    g.setColor(0xFFFFFF);
    g.drawArc(x - 3, y - 3, 6, 6, 0, 360);
  }

  // ===================== Drawing Helpers =====================

  private static void drawCross(Graphics g, int x, int y, int color) {
    g.setColor(color);
    g.drawLine(x, y - 3, x + 3, y);
    g.drawLine(x + 3, y, x, y + 3);
    g.drawLine(x + 1, y - 3, x + 4, y);
    g.drawLine(x + 4, y, x + 1, y + 3);
  }

  private static void drawPanel(Graphics g, int x, int y, int width,
      int height, int colorTop, int colorBottom) {
    Game.fillGradient(g, x, y, width, height, colorTop, colorBottom);
    g.setColor(0xB08848);
    // drawRect covers width+1 pixels, hence the -1. The light outer edge and dark inner edge form
    // a 2 px border.
    g.drawRect(x, y, width - 1, height - 1);
    g.setColor(0x4A3A28);
    g.drawRect(x + 1, y + 1, width - 3, height - 3);
  }

  private static void drawTabButton(Graphics g, int x, int y, int width,
      int iconIndex, String label, int color) {
    g.setColor(0x0A0E22);
    g.fillRoundRect(x, y, width, 16, 6, 6);
    g.setColor(0x3A4478);
    g.drawRoundRect(x, y, width - 1, 15, 6, 6);
    drawIcon(g, iconIndex, x - 2, y - 2);
    Game.drawText(g, label, x + 17, y + (16 - Game.fontHeight) / 2 + 1,
        20, color);
  }

  // ===================== Event Tab State =====================

  private static int[] newCounts;
  private static int[] eventCounts;
  private static int[] enabledFlags;
  static boolean exitPending;
}
