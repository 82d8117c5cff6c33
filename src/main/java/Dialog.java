import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

final class Dialog implements CommandListener {
    static int scrollOffset;
    private static int animTicks;
    private static int selectedIndex;
    private static int progressStep;
    private static boolean active;
    private static int nextRandomDelay;
    private static long elapsedTime;
    private static int screenState = -2; // -2 logo, -1 loading bar, 0 login choice, 1 tap to start
    private static int menuSelection;
    /**
     * During the loading state this holds bar progress in thousandths.
     */
    private static int mode;
    private static boolean isAltTheme;
    private static Image mainBackground;
    private static Image alternateBackground;
    private static Image logoImage;
    private static Image splashLogo;
    private static int[] offscreenBuffer;
    /**
     * Rectangles are {left, top, right, bottom} relative to the centred background. Each portrait
     * array has a landscape twin: actionBarRect and infoBarRect, buttonBounds and buttonRectsB,
     * cursorRectA and closeButtonBounds.
     */
    private static int[] actionBarRect = {26, 272, 211, 281};
    private static int[] infoBarRect = {90, 204, 229, 211};
    private static int[][] buttonBounds = {{50, 172, 190, 206}, {50, 210, 190, 242}, {50, 246, 190, 280}};
    private static int[][] buttonRectsB = {{18, 181, 102, 202}, {116, 181, 203, 201}, {219, 180, 303, 200}};
    private static int[] cursorRectA = {24, 258, 216, 282};
    private static int[] closeButtonBounds = {88, 193, 232, 212};
    private static int[] fadeBuffer;
    /**
     * -1 matches no alpha, so the first call always fills the buffer.
     */
    private static int lastFadeAlpha = -1;
    static boolean hasCloseButton;
    private static long lastActionTime;
    private static long animClock;
    private static int closeX;
    private static int closeY;
    private static int closeWidth;
    private static int closeHeight;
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
    private static int contentY;
    private static int bottomRowY;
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
    private static long lastAnimTime;
    private static String[] tabLabels = {"Tr\u1ee3 th\u1ee7", "B\u1ea3ng x\u1ebfp h\u1ea1ng", "Gi\u1ea3i \u0111\u1ea5u"};
    private static String[] eventLabels = {"S\u1eafp ra m\u1eaft", "H\u00f4m nay", "Li\u00ean Qu\u00e2n m\u00f9a 1"};
    private static int[] eventDays = {9, 2, 21};
    private static int[] eventColors = {2779738, 8010266, 4860538};
    private static int[] accentColors = {928298, 2757640, 1707572};
    static final int[] iconIds = {3, 12, 27};
    static final String[] creditLabels = {"t\u1edb ch\u1ea5p h\u1ebft", "SaoBang99", "\u0110iR\u1eebngD\u1ea1o"};
    private static String[] menuItemLabels = {"Th\u00e0nh t\u00edch", "N\u1ea1p / s\u1ef1 ki\u1ec7n", "H\u1ed9p th\u01b0",
            "S\u1ef1 ki\u1ec7n", "C\u00e0i \u0111\u1eb7t", "B\u1ea1n b\u00e8", "S\u1ef1 ki\u1ec7n",
            "Tr\u1eadn \u0111\u1ea5u m\u1ed7i ng\u00e0y (nhi\u1ec7m v\u1ee5)",
            "S\u1ed5 s\u1ee9 m\u1ec7nh (th\u00e0nh t\u00edch)", "M\u1edf kh\u00f3a t\u01b0\u1edbng",
            "Shop t\u01b0\u1edbng", "T\u00fai \u0111\u1ed3", "T\u01b0\u1edbng c\u1ee7a t\u00f4i", "Trang b\u1ecb",
            "Nhi\u1ec7m v\u1ee5", "B\u1eaft \u0111\u1ea7u gh\u00e9p tr\u1eadn", "Ch\u1ecdn ch\u1ebf \u0111\u1ed9",
            "H\u01b0\u1edbng d\u1eabn ch\u01a1i", "B\u1ea1n: t\u1edb ch\u1ea5p h\u1ebft", "B\u1ea1n: SaoBang99",
            "B\u1ea1n: \u0110iR\u1eebngD\u1ea1o", "M\u1eddi b\u1ea1n", "", "", "T\u01b0\u1edbng tr\u01b0\u1edbc",
            "T\u01b0\u1edbng sau", "Xem t\u01b0\u1edbng n\u00e0y", "Th\u00e0nh t\u00edch", "Bang h\u1ed9i", "", "", ""};
    private static String[] mainMenuLabels = {"1. CH\u01a0I NGAY", "2. \u0110\u1ea4U V\u1edaI M\u00c1Y",
            "3. CH\u1eccN CH\u1ebe \u0110\u1ed8", "4. T\u01af\u1edaNG & N\u00c2NG C\u1ea4P", "5. SHOP T\u01af\u1edaNG",
            "6. SHOP TRANG B\u1eca", "7. T\u00daI \u0110\u1ed2", "8. NHI\u1ec6M V\u1ee4", "9. TH\u00c0NH T\u00cdCH",
            "10. C\u00c0I \u0110\u1eb6T", "11. H\u01af\u1edaNG D\u1eaaN", "12. S\u1ef0 KI\u1ec6N",
            "13. H\u1ed2 S\u01a0", "14. THO\u00c1T GAME"};
    private static String[] aiNames;
    private static int currentFilter;
    private static int cursorIndex;
    private static int scrollIndex;
    private static int focusMode;
    private static int[] filteredIds;
    private static int coinCount;
    private static int listX;
    private static int listTopY;
    private static int itemWidth;
    private static int itemHeight;
    private static int[] buttonX2;
    private static int[] buttonY2;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int confirmX;
    private static int confirmY;
    private static int confirmWidth;
    private static int confirmHeight;
    private static int gridX;
    private static int rowGap;
    private static int cellSize;
    private static int columns;
    private static int equipSlot;
    private static int visibleRows;
    static boolean exitPending;
    static int exitCode;
    static String[] detailLines;
    private static int[] detailColors;
    private static int pendingTarget;
    private static int detailHeroIndex;
    private static String[] laneNames;
    private static int[] laneColors;
    private static String[] itemNames;
    private static int[] iconRows;
    private static int[] itemColors;
    private static int gridOriginX;
    private static int gridOriginY;
    private static int cellWidth;
    private static int cellHeight;
    private static int columns2;
    private static int actionX;
    private static int actionY;
    private static int actionWidth;
    private static int actionHeight;
    private static Image[] heroImages;
    private static String[] achievementNames;
    private static int[] achievementTargets;
    private static int[] achievementRewards;
    private static int[] achievementGems;
    private static int listTop;
    private static String[] achievementNames2;
    private static int[] achievementGems2;
    static final String[] autoModeLabels;
    private static TextBox nameBox;
    private static Command okCommand;
    private static Command cancelCommand;
    private static int inputMode;
    private static String[] cachedLines;
    private static int cachedKey;
    private static String[] buttonTitles;
    private static String[] buttonDescriptions;
    private static int[] newCounts;
    private static int[] eventCounts;
    private static int[] enabledFlags;
    private static int connectState;
    private static int pendingExp;
    private static boolean doubleReward;
    private static String playerName;
    private static int pendingGems;
    private static int accountLevel;
    private static int currentTeam;
    private static int bestRankIndex;
    private static int[] cardRatings;
    static Image cachedCardImage;
    private static int cachedCardIndex;
    private static int buttonX;
    private static int buttonY;
    private static int brightness;
    private static int buttonHeight2;
    static boolean isFullscreen;
    private static int activeTeam;
    private static int difficultyLevel;
    private static int lastSaveSlot;
    private static int saveCount;
    private static int autoSaveTimer;
    private static int[] rewardSlots;
    private static String[] helpOptions;
    private static boolean inTextEdit;
    private static int extraValueA;
    private static int editX;
    private static int editY;
    private static int editWidth;
    private static int editHeight;
    private static int extraValueF;
    private static int extraValueG;
    private static int extraValueH;
    private static int extraValueI;

    static {
        String[] modeDescriptions = {"5 \u0111\u1ea5u 5, 3 \u0111\u01b0\u1eddng, r\u1eebng, 2 tr\u1ee5 m\u1ed7i \u0111\u01b0\u1eddng",
                "3 \u0111\u1ea5u 3, b\u1ea3n \u0111\u1ed3 nh\u1ecf, tr\u1eadn ng\u1eafn",
                "1 m\u00ecnh v\u1edbi bot, th\u1eed t\u01b0\u1edbng & k\u1ef9 n\u0103ng"};
        aiNames = new String[]{"D\u1ec4", "TH\u01af\u1edcNG", "KH\u00d3", "C.GIA"};
        focusMode = 1;
        filteredIds = new int[12];
        buttonX2 = new int[2];
        buttonY2 = new int[2];
        visibleRows = 4;
        pendingTarget = -1;
        laneNames = new String[]{"\u0110\u01b0\u1eddng Caesar (tr\u00ean)", "\u0110i r\u1eebng",
                "\u0110\u01b0\u1eddng gi\u1eefa", "Tr\u1ee3 th\u1ee7",
                "\u0110\u01b0\u1eddng R\u1ed3ng (d\u01b0\u1edbi)"};
        laneColors = new int[]{6332671, 6348960, 12615935, 9494624, 16740448};
        itemNames = new String[]{"Th\u1ebb x2 v\u00e0ng", "R\u01b0\u01a1ng v\u00e0ng", "\u0110\u1ed5i ng\u1ecdc",
                "T\u01b0\u1edbng", "Ng\u1ecdc", "Trang ph\u1ee5c", "V\u00e0ng"};
        iconRows = new int[]{19, 22, 18, 8, 18, 21, 17};
        itemColors = new int[]{6961802, 9067034, 2775690, 3828282, 9054794, 8014458, 9075242};
        heroImages = new Image[7];
        achievementNames = new String[]{"Ch\u01a1i 1 tr\u1eadn", "Th\u1eafng 1 tr\u1eadn", "H\u1ea1 g\u1ee5c 5 t\u01b0\u1edbng",
                "Ph\u00e1 2 tr\u1ee5", "Ki\u1ebfm 3.000 v\u00e0ng trong tr\u1eadn"};
        achievementTargets = new int[]{1, 1, 5, 2, 3000};
        achievementRewards = new int[]{200, 300, 250, 250, 0};
        achievementGems = new int[]{0, 0, 0, 0, 10};
        achievementNames2 = new String[]{"Chi\u1ebfn th\u1eafng \u0111\u1ea7u ti\u00ean", "Th\u1eafng 10 tr\u1eadn",
                "H\u1ea1 g\u1ee5c 50 t\u01b0\u1edbng", "Ph\u00e1 20 tr\u1ee5", "S\u1edf h\u1eefu 7 t\u01b0\u1edbng",
                "S\u1edf h\u1eefu \u0111\u1ee7 50 t\u01b0\u1edbng", "\u0110\u1ea1t c\u1ea5p 5", "MVP 5 l\u1ea7n",
                "H\u1ea1 10 m\u1ea1ng trong 1 tr\u1eadn"};
        achievementGems2 = new int[]{20, 50, 50, 50, 30, 200, 30, 50, 40};
        autoModeLabels = new String[]{"T\u1ef1 \u0111\u1ed9ng", "C\u00f3 d\u1ea5u", "Kh\u00f4ng d\u1ea5u"};
        String[] qualityLabels = {"ULTRA (s\u1eafc n\u00e9t nh\u1ea5t)", "V\u1eeaA", "Y\u1ebeU (m\u00e1y c\u0169)"};
        buttonTitles = new String[]{"Ch\u00e0o m\u1eebng t\u00e2n th\u1ee7!", "Qu\u00e0 ra m\u1eaft Vi\u1ec7t Nam Arena",
                "M\u1eb9o: b\u1ee5i c\u1ecf & tr\u1ee5"};
        buttonDescriptions = new String[]{"T\u1eb7ng 2.000 v\u00e0ng \u0111\u1ec3 m\u1edf kh\u00f3a t\u01b0\u1edbng \u0111\u1ea7u ti\u00ean.",
                "T\u1eb7ng 1 th\u1ebb x2 v\u00e0ng + 1 r\u01b0\u01a1ng v\u00e0ng.",
                "N\u00fap b\u1ee5i c\u1ecf \u0111\u1ec3 ph\u1ee5c k\u00edch, \u0111\u1eebng \u0111\u00e1nh t\u01b0\u1edbng \u0111\u1ecbch d\u01b0\u1edbi tr\u1ee5 c\u1ee7a h\u1ecd."};
        newCounts = new int[]{2000, 0, 0};
        eventCounts = new int[]{0, 1, 0};
        enabledFlags = new int[]{0, 1, 0};
        cardRatings = new int[20];
        cachedCardIndex = -1;
        difficultyLevel = 2;
        rewardSlots = new int[3];
        helpOptions = new String[]{"Xem l\u1ea1i", "Highlight", "Ti\u1ebfp t\u1ee5c"};
    }

    private static void loadSplashImages() {
        // The logo state needs only the splash logo.
        if (screenState == -2) {
            if (splashLogo == null) {
                splashLogo = Engine.loadImage("/st_logo.png");
            }
            return;
        }
        if (screenState == -1) {
            // Nạp lại ảnh màn tải khi đổi hướng màn hình.
            if (logoImage == null || isAltTheme != Engine.landscape) {
                isAltTheme = Engine.landscape;
                // The old image is cleared before the new one loads, so both are never referenced
                // at the same time.
                logoImage = null;
                logoImage = Engine.loadImage(isAltTheme ? "/st0l.png"
                        : "/st0p.png");
            }
            return;
        }
        // States 0 and 1 reload their backgrounds only when they are missing or the orientation
        // has changed.
        if (mainBackground != null && isAltTheme == Engine.landscape) {
            return;
        }
        // st1/st2 có bản ngang (l) và dọc (p).
        isAltTheme = Engine.landscape;
        mainBackground = null;
        alternateBackground = null;
        mainBackground = Engine.loadImage(isAltTheme ? "/st1l.png" : "/st1p.png");
        alternateBackground = Engine.loadImage(isAltTheme ? "/st2l.png" : "/st2p.png");
    }

    /**
     * Resetting lastActivityTime restarts the elapsed timers used by updateSplash and drawSplash
     * for each state.
     */
    private static void advanceScreen() {
        screenState++;
        Engine.lastActivityTime = Engine.frameTime;
        if (screenState == -1) {
            // Images of the state just left are dropped. The fade buffer is rebuilt when the
            // loading screen fades in.
            splashLogo = null;
            offscreenBuffer = null;
        }
        if (screenState == 0) {
            logoImage = null;
        }
        loadSplashImages();
    }

    static void updateSplash() {
        long elapsed = Engine.frameTime - Engine.lastActivityTime;
        loadSplashImages();

        if (screenState == -2) {
            // The logo shows for 5000 ms unless a key or tap skips it.
            if (elapsed > 5000) {
                advanceScreen();
            }
            return;
        }
        if (screenState == -1) {
            // Tải tài nguyên từng bước; tiến trình = min(theo-bước, theo-thời-gian).
            if (progressStep < 5 && elapsed > 300 + progressStep * 250) {
                Engine.loadImageGroup(progressStep);
                progressStep++;
            }
            // Loading progress runs from 0 to 1000 and is the lower of two limits. Each finished
            // step allows 200, and elapsed time allows 1000 by 2200 ms. At 1100 ms with 3 steps
            // done the target is min(600, 500) = 500.
            int target = (int) Math.min(progressStep * 200L, elapsed * 1000 / 2200L);
            if (mode < target) {
                // The bar eases toward the target by a quarter of the remaining gap, but always by
                // at least 1, so it cannot stall just short. The step never exceeds the gap, so
                // mode never passes the target. From 0 toward 500 the first step is 125.
                mode += Math.max(1, (target - mode) / 4);
            }
            // Leaving the loading bar needs all five groups loaded, the bar at 995 or more, and at
            // least 2300 ms on this screen.
            if (progressStep >= 5 && mode >= 995 && elapsed > 2300) {
                advanceScreen();
            }
        }
    }

    static void drawFadeOverlay(Graphics graphics, int alpha) {
        if (alpha <= 0) {
            return;
        }
        int width = Engine.screenWidth;
        int height = Engine.screenHeight;
        if (alpha >= 255) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            return;
        }
        // This buffer holds 8 rows at screen width. It is reallocated when the width changes, for
        // example after rotation.
        if (offscreenBuffer == null || offscreenBuffer.length != width << 3) {
            offscreenBuffer = new int[width << 3];
        }
        // Alpha goes in the top byte over black.
        int color = alpha << 24;
        // The first pixel tells which alpha is already stored, so the buffer is refilled only when
        // alpha changes. A new buffer is all zeros, and alpha 0 and 255 return early, so any alpha
        // drawn here forces a fill.
        if (offscreenBuffer[0] != color) {
            for (int i = 0; i < offscreenBuffer.length; i++) {
                offscreenBuffer[i] = color;
            }
        }
        for (int y = 0; y < height; y += 8) {
            // The overlay is drawn in 8-row strips, and the last strip is cut to the rows that are
            // left.
            graphics.drawRGB(offscreenBuffer, 0, width, 0, y, width, Math.min(8, height - y), true);
        }
    }

    static void drawColorBar(Graphics graphics, int x, int y, int width, int height, int alpha) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // This tint buffer holds 4 rows at screen width. It only grows, and lastFadeAlpha is reset
        // so a new buffer is always filled.
        int bufferLen = Engine.screenWidth << 2;
        if (fadeBuffer == null || fadeBuffer.length < bufferLen) {
            fadeBuffer = new int[bufferLen];
            lastFadeAlpha = -1;
        }
        if (lastFadeAlpha != alpha) {
            int color = (alpha << 24) | 0x060A16;
            for (int i = 0; i < fadeBuffer.length; i++) {
                fadeBuffer[i] = color;
            }
            lastFadeAlpha = alpha;
        }
        // Each row is read with a scan length equal to width. Capping width at the screen width
        // keeps 4 rows inside the buffer.
        if (width > Engine.screenWidth) {
            width = Engine.screenWidth;
        }
        // The height is drawn in 4-row strips, and the last strip is cut to the rows that are
        // left.
        for (int i = 0; i < height; i += 4) {
            graphics.drawRGB(fadeBuffer, 0, width, x, y + i, width, Math.min(4, height - i), true);
        }
    }

    private static int getCenteredX(Image image) {
        // A null image counts as screen-sized, which gives an offset of 0.
        return (Engine.screenWidth - (image != null ? image.getWidth() : Engine.screenWidth)) / 2;
    }

    private static int getCenteredY(Image image) {
        return (Engine.screenHeight - (image != null ? image.getHeight() : Engine.screenHeight)) / 2;
    }

    static void handleKeyPress(int key, int action) {
        if (screenState == -2) {
            advanceScreen();
            return;
        }
        if (screenState < 0) {
            return;
        }
        if (screenState == 0) {
            if (key == 3 || key == 1) {
                // Adding 2 modulo 3 steps back one place with wraparound and avoids a negative
                // remainder.
                menuSelection = (menuSelection + 2) % 3;
                Sound.playSound(0);
            } else if (key == 4 || key == 2) {
                menuSelection = (menuSelection + 1) % 3;
                Sound.playSound(0);
            } else if (key == 5) {
                chooseLoginMode(menuSelection);
            }
        } else if (action == 5 || key == 5) {
            resetScreenImages();
        }
    }

    private static void chooseLoginMode(int choice) {
        menuSelection = choice;
        if (choice == 0) {
            Sound.playSound(0);
            screenState = 1;
            Engine.lastActivityTime = Engine.frameTime;
        } else {
            // Choices 1 and 2 only show a message and stay on state 0. Only choice 0 moves on to
            // state 1.
            Engine.showConfirmDialog(199, new StringBuffer().append(choice == 1 ? "Garena"
                    : "Facebook").append(": L\u00e0m cho vui th\u00f4i! H\u00e3y ch\u1ecdn Kh\u00e1ch nh\u00e9.").toString());
        }
    }

    static void handlePointerPress(int x, int y) {
        if (screenState == -2) {
            advanceScreen();
            return;
        }
        if (screenState < 0) {
            return;
        }
        // In state 1 any tap leaves the splash.
        if (screenState == 1) {
            resetScreenImages();
            return;
        }
        // Hit rectangles are relative to the background's top-left corner. Right and bottom edges
        // are exclusive.
        int[][] button = isAltTheme ? buttonRectsB : buttonBounds;
        int imageX = getCenteredX(mainBackground);
        int imageY = getCenteredY(mainBackground);
        for (int i = 0; i < 3; i++) {
            if (x >= imageX + button[i][0] && x < imageX + button[i][2]
                    && y >= imageY + button[i][1] && y < imageY + button[i][3]) {
                chooseLoginMode(i);
                return;
            }
        }
    }

    /**
     * Splash images are dropped before the screen change, and the daily refresh runs before
     * setScreen(1).
     */
    private static void resetScreenImages() {
        splashLogo = null;
        logoImage = null;
        alternateBackground = null;
        mainBackground = null;
        offscreenBuffer = null;
        PlayerData.refreshDaily();
        Engine.setScreen(1);
    }

    static void drawSplash(Graphics graphics) {
        int width = Engine.screenWidth;
        int height = Engine.screenHeight;
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        long elapsed = Engine.frameTime - Engine.lastActivityTime;

        if (screenState == -2) {
            if (splashLogo != null) {
                graphics.drawImage(splashLogo, width / 2, height / 2, 3);
            }
            int alpha;
            // The logo starts fully covered for 400 ms and fades in over 1500 ms. It holds clear
            // until 3400 ms, then fades back to black by 4800 ms. At 1150 ms alpha is 255 -
            // 255*750/1500 = 128.
            if (elapsed < 400) {
                alpha = 255;
            } else if (elapsed < 1900) {
                alpha = (int) (255 - (255 * (elapsed - 400)) / 1500L);
            } else if (elapsed < 3400) {
                alpha = 0;
            } else if (elapsed < 4800) {
                alpha = (int) (255 * (elapsed - 3400) / 1400L);
            } else {
                alpha = 255;
            }
            drawFadeOverlay(graphics, alpha);
            return;
        }

        if (screenState == -1) {
            int x = getCenteredX(logoImage);
            int y = getCenteredY(logoImage);
            if (logoImage != null) {
                graphics.drawImage(logoImage, x, y, 20);
            }
            int[] bar = isAltTheme ? infoBarRect : actionBarRect;
            int barWidth = bar[2] - bar[0];
            // The bar width scales with progress. A 185-pixel bar at mode 500 fills 92 pixels.
            int progress = barWidth * Math.min(1000, mode) / 1000;
            if (progress > 0) {
                int barX = x + bar[0];
                int barYPos = y + bar[1];
                int barH = bar[3] - bar[1];
                graphics.setColor(0x0A6FD8);
                graphics.fillRect(barX, barYPos, progress, barH);
                graphics.setColor(0x30B8FF);
                graphics.fillRect(barX, barYPos + 1, progress, Math.max(1, barH / 2));
                graphics.setColor(0xC0F4FF);
                // A bright 3-pixel mark sits at the leading edge of the fill.
                graphics.fillRect(barX + progress - 3, barYPos, 3, barH);
            }
            if (elapsed < 500) {
                // The loading screen fades in from black over its first 500 ms.
                drawFadeOverlay(graphics, (int) (255 - elapsed * 255 / 500L));
            }
            return;
        }

        // State 0 uses the main background and state 1 the alternate one. Without an image, a text
        // title is drawn instead.
        Image bg = (screenState == 0) ? mainBackground : alternateBackground;
        int x = getCenteredX(bg);
        int y = getCenteredY(bg);
        if (bg != null) {
            graphics.drawImage(bg, x, y, 20);
        } else {
            Engine.setCurrentFont(Engine.largeFont);
            Engine.drawOutlinedText(graphics, "VI\u1ec6T NAM ARENA", width / 2, height / 3, 17, 0xFFD040);
        }

        // t cycles 0 to 9 every 90 ms. pulse rises 0 to 4 and falls back, giving a 900 ms cycle.
        int t = (int) ((Engine.frameTime / 90) % 10);
        int pulse = (t < 5) ? t : 10 - t;
        if (screenState == 0) {
            int[][] acc = isAltTheme ? buttonRectsB : buttonBounds;
            int[] triangle = acc[menuSelection];
            // Subtracting pulse*0x080800 dims the red and green parts together.
            graphics.setColor(0xFFE070 - pulse * 0x080800);
            graphics.drawRect(x + triangle[0] - 2, y + triangle[1] - 2,
                    triangle[2] - triangle[0] + 3, triangle[3] - triangle[1] + 3);
            graphics.drawRect(x + triangle[0] - 3, y + triangle[1] - 3,
                    triangle[2] - triangle[0] + 5, triangle[3] - triangle[1] + 5);
            // The arrow left of the selected button moves with the pulse.
            int arrowX = x + triangle[0] - 6 - pulse / 2;
            int arrowY = y + (triangle[1] + triangle[3]) / 2;
            for (int i = 0; i < 4; i++) {
                graphics.drawLine(arrowX - i, arrowY - i, arrowX - i, arrowY + i);
            }
        } else {
            int[] acc = isAltTheme ? closeButtonBounds : cursorRectA;
            // The outline shows only while pulse is above 1, so it blinks.
            if (pulse > 1) {
                graphics.setColor(pulse > 3 ? 0xFFF0A0 : 0xD0A040);
                graphics.drawRect(x + acc[0] - 1, y + acc[1] - 1,
                        acc[2] - acc[0] + 1, acc[3] - acc[1] + 1);
            }
        }
    }
}
