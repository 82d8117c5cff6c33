/*
 * Runs the menu side of the game: a four-stage splash sequence (logo, loading bar, login choice,
 * tap to start), the lobby with its hotspot regions, and the list, grid and result screens. Each
 * screen is chosen by GameCanvas.screenId. paintScreen draws the current screen, handleMenuKey and
 * handleMenuPointer route input to it, and onStateChanged resets or sets up a screen for its id,
 * including paying match rewards once per battle record. All state is static and shared. The draw
 * methods store the layout rectangles they compute, and the pointer handlers read those same
 * fields back, so a screen's taps match whatever it last painted. The only instance created serves
 * as the CommandListener for the name-entry TextBox.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the static state of the menu screens and routes key and pointer input by GameCanvas.screenId.
 * <p>
 * Holds static state shared by every instance, including the help-line cache, so all dialogs see
 * one copy of the wrapped text.
 */
final class Dialog implements CommandListener {
    /** First visible row of the list. */
    static int scrollOffset = 0;
    /** Focused hotspot on the world screen. */
    private static int focusedRegion = 0;
    /** Currently focused menu index. */
    static int selectedIndex = 0;
    /**
     * Counts the resource groups already loaded during the loading-bar stage, from 0 to 5. Each
     * group counts for 200 of the 1000 progress units, so the bar cannot reach the end before all
     * five groups are loaded.
     */
    private static int progressStep;
    /** Whether screen 4 is the hero shop (ShopMenu) rather than the own-heroes grid. */
    private static boolean heroShopMode;
    /**
     * Random value from 0 to 499, refreshed by updateSearch at most every 3.5 s. drawMainScreen
     * derives both the nickname index and the chat message index from it, so a single number
     * selects the whole chat line.
     */
    private static int chatSeed;
    /**
     * Frame time of the last chatSeed refresh. updateSearch compares the current frame time
     * against it to space refreshes 3500 ms apart.
     */
    private static long lastChatTime;
    /**
     * advanceScreen steps this value up by one. chooseLoginMode also sets it straight to 1 from
     * the login choice. Each value selects which images loadSplashImages keeps loaded and which
     * branch drawSplash and the input handlers take.
     */
    private static int screenState = -2; // -2 logo, -1 loading bar, 0 login choice, 1 tap to start
    /**
     * Index 0..2 of the highlighted login button. It wraps modulo 3 and also indexes
     * loginButtonsPortrait or loginButtonsLandscape.
     */
    private static int loginSelection;
    /**
     * Eased value of the loading bar on a 0..1000 scale. drawSplash turns it into pixels, and
     * updateSplash waits until it reaches 995.
     */
    private static int loadProgress;
    /**
     * Orientation that the current splash images were loaded for. When it stops matching
     * GameCanvas.landscape, loadSplashImages reloads the images, and the button rectangles switch
     * to the twin for that orientation.
     */
    private static boolean splashLandscape;
    /**
     * Background for the login-choice stage (state 0). alternateBackground is the one for the
     * tap-to-start stage (state 1). Both are loaded together and released together in leaveSplash.
     */
    private static Image mainBackground;
    private static Image alternateBackground;
    /**
     * Background of the loading-bar stage. advanceScreen drops it when state 0 begins.
     */
    private static Image loadingImage;
    /**
     * Logo shown in state -2. advanceScreen releases it as soon as the loading stage starts.
     */
    private static Image splashLogo;
    /**
     * Strip of 8 screen-wide rows of one translucent black ARGB value. drawFadeOverlay stamps it
     * down the screen rather than allocating a full-screen array.
     */
    private static int[] overlayBuffer;
    /**
     * Rectangles are {left, top, right, bottom} relative to the centred background. Each portrait
     * array has a landscape twin: loadBarPortrait and loadBarLandscape, loginButtonsPortrait and loginButtonsLandscape,
     * tapPromptPortrait and tapPromptLandscape.
     */
    private static int[] loadBarPortrait = {26, 272, 211, 281};
    private static int[] loadBarLandscape = {90, 204, 229, 211};
    /**
     * Row i is the hit box and highlight frame of login button i, and i is the choice passed to
     * chooseLoginMode.
     */
    private static int[][] loginButtonsPortrait = {{50, 172, 190, 206}, {50, 210, 190, 242}, {50, 246, 190, 280}};
    private static int[][] loginButtonsLandscape = {{18, 181, 102, 202}, {116, 181, 203, 201}, {219, 180, 303, 200}};
    private static int[] tapPromptPortrait = {24, 258, 216, 282};
    private static int[] tapPromptLandscape = {88, 193, 232, 212};
    /**
     * Strip of 4 screen-wide rows of one translucent dark-blue value, used by drawColorBar. Like
     * overlayBuffer, it is refilled only when the alpha changes.
     */
    private static int[] tintBuffer;
    /**
     * Alpha the tintBuffer is currently filled with. -1 means the buffer has not been filled yet
     * and forces a refill.
     */
    private static int lastTintAlpha = -1;
    /** Whether a match search is running; its banner shows a close button. */
    static boolean searching = false;
    /**
     * Frame time when startSearch ran. It is the base for the elapsed mm:ss label and for the
     * completion check in updateSearch.
     */
    private static long searchStartTime;
    /**
     * Random wait in milliseconds before a running search completes, chosen fresh by startSearch.
     */
    private static long searchDelay;
    /**
     * Banner rectangle (with searchBoxY, searchBoxWidth and searchBoxHeight) written by
     * drawSearching each time it paints. handleMenuPointer tests taps against it, so the tap
     * target follows the banner's width as the time label changes.
     */
    private static int searchBoxX;
    private static int searchBoxY;
    private static int searchBoxWidth;
    private static int searchBoxHeight;
    // Layout regions by id: position and size
    private static int[] regionX = new int[32];
    private static int[] regionY = new int[32];
    private static int[] regionWidth = new int[32];
    private static int[] regionHeight = new int[32];
    /**
     * Top-left corner where the 88x92 lobby hero frames are drawn. layoutRegions derives it from
     * heroCenterX and pedestalY.
     */
    private static int avatarX;
    private static int avatarY;
    /**
     * Chat bar placement (with chatBarX and chatBarWidth), computed by layoutRegions from the nav
     * bar or the raised buttons, depending on orientation.
     */
    private static int chatBarY;
    private static int chatBarX;
    private static int chatBarWidth;
    /**
     * Horizontal centre of the lobby hero, its pedestal rings and its name plate.
     */
    private static int heroCenterX;
    /**
     * Vertical line of the pedestal. The hero frame ends 4 px below it, and the name plate starts
     * 3 px below it.
     */
    private static int pedestalY;
    /**
     * Height of the lobby top bar, 24 in landscape and 44 in portrait. The right-hand panels and
     * the lobby search banner are placed from it.
     */
    private static int contentY;
    /**
     * Top of the lobby bottom navigation bar, the screen height minus 30 or 34.
     */
    private static int navBarY;
    /**
     * Lobby background for the orientation recorded in backgroundLandscape. clearCache drops it,
     * and drawProfile reuses it when it is present.
     */
    static Image backgroundImage;
    /**
     * Sheet of 20x20 icon cells in one row. Several screens load it on demand because drawIcon
     * silently skips drawing while it is null.
     */
    private static Image iconSheet;
    private static Image eventImage;
    private static Image startButtonImage;
    /**
     * Orientation backgroundImage was loaded for. A mismatch with GameCanvas.landscape makes
     * loadAssets and drawMainScreen reload it.
     */
    private static boolean backgroundLandscape;
    /**
     * Seven 88x92 frames of the shown hero built by buildHeroFrames. Frames 0 to 3 are the idle
     * loop, and frames 4 to 6 play at the end of each 6-second cycle on the lobby.
     */
    static Image[] animFrames;
    /**
     * Hero shown on the lobby pedestal, kept in 0..49 by the arrow regions and also shown on the
     * profile icon.
     */
    static int shownHeroId = 19; // current hero ID
    /**
     * Hero id the current animFrames were built for. -1 forces the next buildHeroFrames call to
     * rebuild.
     */
    static int cachedHeroId = -1;
    /**
     * Skin to show instead of the saved one when 0 or above. -1 means the equipped skin is used.
     */
    static int skinOverride = -1;
    /**
     * Skin id the current animFrames were built with, compared alongside cachedHeroId to decide
     * whether a rebuild is needed.
     */
    static int cachedSkinLevel = -1;
    /**
     * Frame time of the last focus change on the lobby. For 2.5 s after it, the chat bar shows the
     * focused region's label instead of chat.
     */
    private static long focusTime;
    /**
     * Three lobby tabs drawn in regions 29 to 31. tabSubtitles, tabHeroIds, tabTopColors and
     * tabBottomColors are parallel arrays indexed by the same tab number.
     */
    private static String[] tabLabels = {"Tr\u1ee3 th\u1ee7", "B\u1ea3ng x\u1ebfp h\u1ea1ng", "Gi\u1ea3i \u0111\u1ea5u"};
    private static String[] tabSubtitles = {"S\u1eafp ra m\u1eaft", "H\u00f4m nay", "Li\u00ean Qu\u00e2n m\u00f9a 1"};
    /**
     * Hero icon drawn at the right edge of each tab.
     */
    private static int[] tabHeroIds = {9, 2, 21};
    /**
     * Top colour of each tab gradient. drawTabs also adds 0x202020 to it for the decorative lines.
     */
    private static int[] tabTopColors = {2779738, 8010266, 4860538};
    private static int[] tabBottomColors = {928298, 2757640, 1707572};
    // Team slot icon IDs
    static final int[] friendHeroIds = {3, 12, 27};
    /**
     * Shown in the toast for lobby regions 18 to 20, at index region - 18.
     */
    static final String[] friendNames = {"t\u1edb ch\u1ea5p h\u1ebft", "SaoBang99", "\u0110iR\u1eebngD\u1ea1o"};
    /**
     * One label per region id, 32 in all, so any focusedRegion value can index it. Empty strings
     * belong to ids that are not used.
     */
    private static String[] regionLabels = {"Th\u00e0nh t\u00edch", "N\u1ea1p / s\u1ef1 ki\u1ec7n", "H\u1ed9p th\u01b0",
            "S\u1ef1 ki\u1ec7n", "C\u00e0i \u0111\u1eb7t", "B\u1ea1n b\u00e8", "S\u1ef1 ki\u1ec7n",
            "Tr\u1eadn \u0111\u1ea5u m\u1ed7i ng\u00e0y (nhi\u1ec7m v\u1ee5)",
            "S\u1ed5 s\u1ee9 m\u1ec7nh (th\u00e0nh t\u00edch)", "M\u1edf kh\u00f3a t\u01b0\u1edbng",
            "Shop t\u01b0\u1edbng", "T\u00fai \u0111\u1ed3", "T\u01b0\u1edbng c\u1ee7a t\u00f4i", "Trang b\u1ecb",
            "Nhi\u1ec7m v\u1ee5", "B\u1eaft \u0111\u1ea7u gh\u00e9p tr\u1eadn", "Ch\u1ecdn ch\u1ebf \u0111\u1ed9",
            "H\u01b0\u1edbng d\u1eabn ch\u01a1i", "B\u1ea1n: t\u1edb ch\u1ea5p h\u1ebft", "B\u1ea1n: SaoBang99",
            "B\u1ea1n: \u0110iR\u1eebngD\u1ea1o", "M\u1eddi b\u1ea1n", "", "", "T\u01b0\u1edbng tr\u01b0\u1edbc",
            "T\u01b0\u1edbng sau", "Xem t\u01b0\u1edbng n\u00e0y", "Th\u00e0nh t\u00edch", "Bang h\u1ed9i", "", "", ""};
    /**
     * Fourteen rows of the menu on screen 2. The row index is the case number that
     * activateSelected handles, and getItemCount returns 14 for this screen to match.
     */
    private static String[] mainMenuLabels = {"1. CH\u01a0I NGAY", "2. \u0110\u1ea4U V\u1edaI M\u00c1Y",
            "3. CH\u1eccN CH\u1ebe \u0110\u1ed8", "4. T\u01af\u1edaNG & N\u00c2NG C\u1ea4P", "5. SHOP T\u01af\u1edaNG",
            "6. SHOP TRANG B\u1eca", "7. T\u00daI \u0110\u1ed2", "8. NHI\u1ec6M V\u1ee4", "9. TH\u00c0NH T\u00cdCH",
            "10. C\u00c0I \u0110\u1eb6T", "11. H\u01af\u1edaNG D\u1eaaN", "12. S\u1ef0 KI\u1ec6N",
            "13. H\u1ed2 S\u01a0", "14. THO\u00c1T GAME"};
    /**
     * Four labels indexed by GameProgress.aiDifficulty, which every change keeps in 0..3 with
     * modulo 4.
     */
    private static String[] aiNames;
    /**
     * Tab (0 or 1) shown on the mode-select screen. Mode i is listed when GameData.entryTabs[i]
     * equals it.
     */
    private static int currentFilter;
    /**
     * Drawn row of the mode list that holds the cursor. Both keys and taps read
     * filteredIds[cursorIndex] as the chosen mode.
     */
    private static int cursorIndex;    // index trong filteredIds
    /**
     * First filtered row drawn on the mode list, moved by drawModeSelect so that cursorIndex stays
     * on screen.
     */
    private static int scrollIndex;
    /**
     * Which part of the mode-select screen takes the arrow keys: 0 for the filter tabs, 1 for the
     * mode list.
     */
    private static int focusMode;
    private static int[] filteredIds;   // mode indices matching currentFilter
    private static int filteredCount;       // number of entries in filteredIds
    /**
     * Mode list geometry (listX, listTopY, itemWidth, itemHeight) stored by drawModeSelect. The
     * pointer handler uses it to map taps to rows.
     */
    private static int listX;
    private static int listTopY;
    private static int itemWidth;
    private static int itemHeight;
    /**
     * Filter tab rectangles, two entries each, stored by drawModeSelect for the tap test.
     */
    private static int[] filterTabX;
    private static int[] filterTabY;
    private static int filterTabWidth;
    private static int filterTabHeight;
    /**
     * Start button rectangle on the mode-select screen, stored while painting and hit-tested by
     * handleMenuPointer.
     */
    private static int confirmX;
    private static int confirmY;
    private static int confirmWidth;
    private static int confirmHeight;
    /**
     * Hero grid geometry stored by drawHeroShop and reused by the pointer handler for screen 4.
     */
    private static int gridX;
    private static int gridY;
    private static int cellSize;
    private static int columns;
    /**
     * First grid row drawn on the hero grid. drawHeroShop clamps it to keep the selection visible.
     */
    private static int heroGridScroll;
    /**
     * Number of grid rows drawn: 4 until drawHeroShop computes it, at least 2 in landscape.
     */
    private static int visibleRows;
    /**
     * When set, screen 4 shows the scrolling detail page for selectedIndex instead of the grid or
     * shop, and takes all keys through handleHeroDetailKey.
     */
    static boolean showingHeroDetails;
    /**
     * First detail line shown. The key handler raises it without limit, and paintScreen clamps it
     * to the last full page.
     */
    static int detailScroll;
    /**
     * Wrapped detail lines for detailHeroIndex. null forces buildHeroDetails to run on the next
     * paint.
     */
    static String[] detailLines;
    /**
     * Colour of each detail line, at the same index as detailLines.
     */
    private static int[] detailColors;
    static int pendingTarget;
    /**
     * Hero whose details are in detailLines. paintScreen compares it with selectedIndex to decide
     * whether to rebuild.
     */
    private static int detailHeroIndex;
    /**
     * Lane labels indexed by GameData.heroLanes. laneColors gives each lane's text colour at the
     * same index.
     */
    private static String[] laneNames;
    private static int[] laneColors;
    /**
     * Seven bag cells. itemIconColumns, itemColors and itemIcons are parallel arrays indexed by
     * the same cell number.
     */
    private static String[] itemNames;
    // Column of each item's icon in the icon sheet
    private static int[] itemIconColumns;
    /**
     * Top colour of each bag cell gradient.
     */
    private static int[] itemColors;
    /**
     * Bag grid geometry stored by drawBag, read back by the arrow-key and tap handlers for screen
     * 6.
     */
    private static int bagGridX;
    private static int bagGridY;
    private static int bagCellWidth;
    private static int bagCellHeight;
    private static int bagColumns;
    /**
     * Action button rectangle in the bag info panel. A width of 0 marks that the selected cell has
     * no button.
     */
    private static int bagActionX;
    private static int bagActionY;
    private static int bagActionWidth;
    private static int bagActionHeight;
    /**
     * Cache of 40x40 icons scaled from the sheet, filled on first draw of each cell.
     */
    private static Image[] itemIcons;
    /**
     * Five daily missions. missionTargets, missionGold and missionGems are parallel arrays, and
     * mission i is compared with GameProgress.dailyCounts[i].
     */
    private static String[] missionNames;
    private static int[] missionTargets;
    private static int[] missionGold;
    private static int[] missionGems;
    /**
     * Y of the first row on screens 7, 8 and 12, stored while drawing so handleMenuPointer can
     * convert a tap's y into a row.
     */
    private static int listTop;
    /**
     * Nine achievements. achievementGems holds each reward, and isAchievementDone decides each by
     * index.
     */
    private static String[] achievementNames;
    private static int[] achievementGems;
    static final String[] accentModeLabels;
    /**
     * TextBox currently shown for text entry. commandAction sets it back to null when leaving it.
     */
    private static TextBox nameBox;
    /**
     * Compared by identity in commandAction to tell OK from the cancel command.
     */
    private static Command okCommand;
    private static Command cancelCommand;
    /**
     * Which value the TextBox edits: 0 for the player name (up to 12 chars), 1 for the tournament
     * team name (up to 14).
     */
    private static int inputMode;
    // Help screen: cached wrapped lines, rebuilt only when the screen width changes.
    private static String[] cachedLines;
    /**
     * Screen width the cached help lines were wrapped for.
     */
    private static int cachedLinesWidth;
    /**
     * Three mails. mailTexts, mailGold, mailGoldCards and mailChests are parallel arrays, and bit
     * i of GameProgress.mailClaimed marks mail i as claimed.
     */
    private static String[] mailTitles;
    private static String[] mailTexts;
    private static int[] mailGold;
    private static int[] mailGoldCards;
    private static int[] mailChests;
    /**
     * Last match rewards, with rewardExp, doubleReward, rankChangeText and rewardGems.
     * onStateChanged sets them for screen 26, and paintResult and leaveResultScreen show them.
     */
    private static int rewardGold;
    private static int rewardExp;
    private static boolean doubleReward;
    private static String rankChangeText;
    private static int rewardGems;
    private static int resultView;
    /**
     * Team whose top five cards the MVP view shows. It flips between 0 and 1 on left/right keys or
     * a tap near the top.
     */
    private static int mvpScreenTeam;
    /**
     * Team of the local player in the last record, used for the win/lose label and as the starting
     * team for both result views.
     */
    private static int localTeam;
    /**
     * Performance rating per player slot of the last record, 30 to 150, shown as tenths (87 reads
     * 8.7).
     */
    private static int[] cardRatings;
    /**
     * Portrait scaled 2x for the MVP card, rebuilt when cachedCardHeroId differs. Callers null it
     * whenever the shown team or view changes.
     */
    static Image cachedCardImage;
    private static int cachedCardHeroId;
    /**
     * Continue button rectangle on the MVP view, stored while painting for the tap test.
     */
    private static int continueX;
    private static int continueY;
    private static int continueWidth;
    private static int continueHeight;
    /**
     * Makes the next entry into screen 26 open directly on the battle summary. onStateChanged
     * always clears it.
     */
    static boolean openSummaryFirst;
    /**
     * Team listed in the portrait battle summary. It starts on the local team and flips between 0
     * and 1.
     */
    private static int summaryTeam;
    /**
     * Highlighted summary button: 0 and 1 start a replay (1 in highlight mode), 2 leaves the
     * result screen.
     */
    private static int summarySelection;
    /**
     * Summary button row geometry written by drawBattleSummary. The three buttons share y, width
     * and height and differ only in summaryButtonX.
     */
    private static int summaryButtonY;
    private static int summaryButtonWidth;
    private static int summaryButtonHeight;
    private static int[] summaryButtonX;
    private static String[] summaryButtonLabels;
    /**
     * On the profile screen, switches the panel between the info block and the match history.
     */
    private static boolean showingHistory;
    /**
     * First history row shown. Keys raise it without limit, and drawProfile clamps it to the last
     * full page.
     */
    private static int historyScroll;
    // Vị trí hai nút ở đáy khối thông tin
    private static int renameButtonX;
    private static int renameButtonY;
    private static int renameButtonWidth;
    private static int renameButtonHeight;
    private static int historyButtonX;
    private static int historyButtonY;
    private static int historyButtonWidth;
    private static int historyButtonHeight;

    static {
        String[] modeDescriptions = {"5 \u0111\u1ea5u 5, 3 \u0111\u01b0\u1eddng, r\u1eebng, 2 tr\u1ee5 m\u1ed7i \u0111\u01b0\u1eddng",
                "3 \u0111\u1ea5u 3, b\u1ea3n \u0111\u1ed3 nh\u1ecf, tr\u1eadn ng\u1eafn",
                "1 m\u00ecnh v\u1edbi bot, th\u1eed t\u01b0\u1edbng & k\u1ef9 n\u0103ng"};
        // Difficulty names indexed 0..3, the same range every aiDifficulty change keeps.
        aiNames = new String[]{"D\u1ec4", "TH\u01af\u1edcNG", "KH\u00d3", "C.GIA"};
        // The mode-select screen starts with focus on the mode list rather than the filter tabs.
        focusMode = 1;
        // One slot for each of the 12 mode entries that rebuildFilteredList scans, enough even if
        // every entry matches the filter.
        filteredIds = new int[12];
        filterTabX = new int[2];
        filterTabY = new int[2];
        // Default row count before drawHeroShop first computes it; the grid scroll and tap test
        // read it.
        visibleRows = 4;
        pendingTarget = -1;
        laneNames = new String[]{"\u0110\u01b0\u1eddng Caesar (tr\u00ean)", "\u0110i r\u1eebng",
                "\u0110\u01b0\u1eddng gi\u1eefa", "Tr\u1ee3 th\u1ee7",
                "\u0110\u01b0\u1eddng R\u1ed3ng (d\u01b0\u1edbi)"};
        laneColors = new int[]{6332671, 6348960, 12615935, 9494624, 16740448};
        itemNames = new String[]{"Th\u1ebb x2 v\u00e0ng", "R\u01b0\u01a1ng v\u00e0ng", "\u0110\u1ed5i ng\u1ecdc",
                "T\u01b0\u1edbng", "Ng\u1ecdc", "Trang ph\u1ee5c", "V\u00e0ng"};
        // Cell column in the icon sheet for each bag item. drawBag reads the icon at x = column *
        // 20.
        itemIconColumns = new int[]{19, 22, 18, 8, 18, 21, 17};
        itemColors = new int[]{6961802, 9067034, 2775690, 3828282, 9054794, 8014458, 9075242};
        // Starts empty. drawBag scales and stores each icon the first time its cell is drawn.
        itemIcons = new Image[7];
        missionNames = new String[]{"Ch\u01a1i 1 tr\u1eadn", "Th\u1eafng 1 tr\u1eadn", "H\u1ea1 g\u1ee5c 5 t\u01b0\u1edbng",
                "Ph\u00e1 2 tr\u1ee5", "Ki\u1ebfm 3.000 v\u00e0ng trong tr\u1eadn"};
        // Targets compared with GameProgress.dailyCounts. Count 4 accumulates gold earned per
        // match, hence the 3000 target.
        missionTargets = new int[]{1, 1, 5, 2, 3000};
        // Mission 4 pays no gold. drawDailyMissions shows the gem-and-chest label exactly when the
        // gold value is 0, and the claim adds a chest only for row 4.
        missionGold = new int[]{200, 300, 250, 250, 0};
        missionGems = new int[]{0, 0, 0, 0, 10};
        achievementNames = new String[]{"Chi\u1ebfn th\u1eafng \u0111\u1ea7u ti\u00ean", "Th\u1eafng 10 tr\u1eadn",
                "H\u1ea1 g\u1ee5c 50 t\u01b0\u1edbng", "Ph\u00e1 20 tr\u1ee5", "S\u1edf h\u1eefu 7 t\u01b0\u1edbng",
                "S\u1edf h\u1eefu \u0111\u1ee7 50 t\u01b0\u1edbng", "\u0110\u1ea1t c\u1ea5p 5", "MVP 5 l\u1ea7n",
                "H\u1ea1 10 m\u1ea1ng trong 1 tr\u1eadn"};
        // Gem reward per achievement, shown in each row and added on claim.
        achievementGems = new int[]{20, 50, 50, 50, 30, 200, 30, 50, 40};
        accentModeLabels = new String[]{"T\u1ef1 \u0111\u1ed9ng", "C\u00f3 d\u1ea5u", "Kh\u00f4ng d\u1ea5u"};
        String[] qualityLabels = {"ULTRA (s\u1eafc n\u00e9t nh\u1ea5t)", "V\u1eeaA", "Y\u1ebeU (m\u00e1y c\u0169)"};
        mailTitles = new String[]{"Ch\u00e0o m\u1eebng t\u00e2n th\u1ee7!", "Qu\u00e0 ra m\u1eaft Vi\u1ec7t Nam Arena",
                "M\u1eb9o: b\u1ee5i c\u1ecf & tr\u1ee5"};
        mailTexts = new String[]{"T\u1eb7ng 2.000 v\u00e0ng \u0111\u1ec3 m\u1edf kh\u00f3a t\u01b0\u1edbng \u0111\u1ea7u ti\u00ean.",
                "T\u1eb7ng 1 th\u1ebb x2 v\u00e0ng + 1 r\u01b0\u01a1ng v\u00e0ng.",
                "N\u00fap b\u1ee5i c\u1ecf \u0111\u1ec3 ph\u1ee5c k\u00edch, \u0111\u1eebng \u0111\u00e1nh t\u01b0\u1edbng \u0111\u1ecbch d\u01b0\u1edbi tr\u1ee5 c\u1ee7a h\u1ecd."};
        // Mail 2 carries no gold, cards or chests, so its sum is 0: it shows no new-mail icon or
        // badge and cannot be claimed.
        mailGold = new int[]{2000, 0, 0};
        mailGoldCards = new int[]{0, 1, 0};
        mailChests = new int[]{0, 1, 0};
        // Room for 20 player slots. The temporary slot lists in pickTopCards and drawCardList use
        // the same size.
        cardRatings = new int[20];
        cachedCardHeroId = -1;
        // The summary view opens with the leave button highlighted, so a confirm key with no
        // navigation exits rather than starting a replay.
        summarySelection = 2;
        summaryButtonX = new int[3];
        summaryButtonLabels = new String[]{"Xem l\u1ea1i", "Highlight", "Ti\u1ebfp t\u1ee5c"};
    }

    /**
     * Keeps only the images the current splash stage needs. The logo is loaded once in state -2,
     * and the loading image in state -1. Both login backgrounds load together for states 0 and 1,
     * and each image reloads when the orientation changes.
     */
    private static void loadSplashImages() {
        if (screenState == -2) {
            if (splashLogo == null) {
                splashLogo = GameCanvas.loadImage("/st_logo.png");
            }
            return;
        }
        if (screenState == -1) {
            // Nạp lại ảnh màn tải khi đổi hướng màn hình.
            if (loadingImage == null || splashLandscape != GameCanvas.landscape) {
                splashLandscape = GameCanvas.landscape;
                // Dropping the old reference first means the old image is not held while the
                // replacement loads.
                loadingImage = null;
                loadingImage = GameCanvas.loadImage(splashLandscape ? "/st0l.png"
                        : "/st0p.png");
            }
            return;
        }
        // The two backgrounds serve states 0 and 1 together, so one check covers both. When they
        // exist for the current orientation, nothing is reloaded.
        if (mainBackground != null && splashLandscape == GameCanvas.landscape) {
            return;
        }
        // st1/st2 có bản ngang (l) và dọc (p).
        splashLandscape = GameCanvas.landscape;
        mainBackground = null;
        alternateBackground = null;
        mainBackground = GameCanvas.loadImage(splashLandscape ? "/st1l.png" : "/st1p.png");
        alternateBackground = GameCanvas.loadImage(splashLandscape ? "/st2l.png" : "/st2p.png");
    }

    /**
     * Moves to the next splash stage, restarts the stage timer and frees images the earlier stage
     * used. It then loads the new stage's images straight away so the next frame can draw them.
     */
    private static void advanceScreen() {
        screenState++;
        // Both updateSplash and drawSplash measure their stage's elapsed time from this value.
        GameCanvas.lastActivityTime = GameCanvas.frameTime;
        if (screenState == -1) {
            // The overlay buffer is also dropped here. drawFadeOverlay recreates it when the
            // loading stage fades in.
            splashLogo = null;
            overlayBuffer = null;
        }
        if (screenState == 0) {
            loadingImage = null;
        }
        loadSplashImages();
    }

    /**
     * Advances the timed splash stages. The logo stage ends after 5 s. The loading stage pulls in
     * five resource groups and eases the bar, then ends once both loading and time have finished.
     */
    static void updateSplash() {
        long elapsed = GameCanvas.frameTime - GameCanvas.lastActivityTime;
        loadSplashImages();

        if (screenState == -2) {
            // Matches the drawSplash schedule, whose fade-out ends at 4800 ms, so the switch
            // happens on a fully black frame.
            if (elapsed > 5000) {
                advanceScreen();
            }
            return;
        }
        if (screenState == -1) {
            // Tải tài nguyên từng bước; tiến trình = min(theo-bước, theo-thời-gian).
            if (progressStep < 5 && elapsed > 300 + progressStep * 250) {
                GameCanvas.loadImageGroup(progressStep);
                progressStep++;
            }
            // The bar target is whichever is lower, the loaded groups or the elapsed time. For
            // example, 3 groups after 1100 ms give min(600, 1100*1000/2200 = 500) = 500. The time
            // part alone reaches 1000 only at 2200 ms.
            int target = (int) Math.min(progressStep * 200L, elapsed * 1000 / 2200L);
            if (loadProgress < target) {
                // The bar eases toward the target by a quarter of the remaining gap, but always by
                // at least 1, so it cannot stall just short. The step never exceeds the gap, so
                // loadProgress never passes the target. From 0 toward 500 the first step is 125.
                loadProgress += Math.max(1, (target - loadProgress) / 4);
            }
            // All three conditions must hold: every group loaded, the bar within 5 units of full,
            // and more than 2300 ms in the stage. A quick load still shows the bar for at least
            // that long.
            if (progressStep >= 5 && loadProgress >= 995 && elapsed > 2300) {
                advanceScreen();
            }
        }
    }

    /**
     * Darkens the whole screen with black at the given alpha. Alpha 0 or below draws nothing, and
     * 255 or above fills with opaque black without the buffer.
     */
    static void drawFadeOverlay(Graphics graphics, int alpha) {
        if (alpha <= 0) {
            return;
        }
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        if (alpha >= 255) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            return;
        }
        // width << 3 is 8 rows of the current width. A width change, such as a rotation,
        // reallocates the strip.
        if (overlayBuffer == null || overlayBuffer.length != width << 3) {
            overlayBuffer = new int[width << 3];
        }
        int color = alpha << 24;
        // Every pixel holds the same value, so checking the first pixel shows whether the strip
        // already holds this alpha. The colour is black, so the ARGB word is the alpha in the top
        // byte alone.
        if (overlayBuffer[0] != color) {
            for (int i = 0; i < overlayBuffer.length; i++) {
                overlayBuffer[i] = color;
            }
        }
        for (int y = 0; y < height; y += 8) {
            // The last strip is cut to the rows left. For example, height 250 ends with a strip of
            // 2 rows at y 248.
            graphics.drawRGB(overlayBuffer, 0, width, 0, y, width, Math.min(8, height - y), true);
        }
    }

    /**
     * Fills a rectangle with a translucent dark blue at the given alpha by stamping the 4-row tint
     * strip down it. Empty or negative sizes draw nothing.
     */
    static void drawColorBar(Graphics graphics, int x, int y, int width, int height, int alpha) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // This tint buffer holds 4 rows at screen width. It only grows, and lastTintAlpha is reset
        // so a new buffer is always filled.
        int bufferLen = GameCanvas.screenWidth << 2;
        if (tintBuffer == null || tintBuffer.length < bufferLen) {
            tintBuffer = new int[bufferLen];
            lastTintAlpha = -1;
        }
        if (lastTintAlpha != alpha) {
            // Alpha goes into the top byte above the fixed dark-blue RGB. For example, alpha 160
            // gives 0xA0060A16.
            int color = (alpha << 24) | 0x060A16;
            for (int i = 0; i < tintBuffer.length; i++) {
                tintBuffer[i] = color;
            }
            lastTintAlpha = alpha;
        }
        // Each strip row holds only screenWidth pixels, and the drawRGB call reads width pixels
        // per row. Clamping keeps the read inside the buffer.
        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        for (int i = 0; i < height; i += 4) {
            graphics.drawRGB(tintBuffer, 0, width, x, y + i, width, Math.min(4, height - i), true);
        }
    }

    /**
     * Left offset that centres an image horizontally. A null image counts as screen-wide and
     * yields 0. For example, screen 320 and image 240 give 40.
     */
    private static int getCenteredX(Image image) {
        return (GameCanvas.screenWidth - (image != null ? image.getWidth() : GameCanvas.screenWidth)) / 2;
    }

    /**
     * Vertical counterpart of getCenteredX, also 0 for a null image.
     */
    private static int getCenteredY(Image image) {
        return (GameCanvas.screenHeight - (image != null ? image.getHeight() : GameCanvas.screenHeight)) / 2;
    }

    /**
     * The logo stage is skipped by any key. The loading stage ignores keys. State 0 moves between
     * and picks login buttons, and state 1 leaves the splash on digit 5 or action 5.
     */
    static void handleSplashKey(int action, int digit) {
        if (screenState == -2) {
            advanceScreen();
            return;
        }
        if (screenState < 0) {
            return;
        }
        if (screenState == 0) {
            if (action == 3 || action == 1) {
                // Adding 2 modulo 3 steps back one without going negative: 0 becomes 2.
                loginSelection = (loginSelection + 2) % 3;
                SoundManager.playSound(0);
            } else if (action == 4 || action == 2) {
                loginSelection = (loginSelection + 1) % 3;
                SoundManager.playSound(0);
            } else if (action == 5) {
                chooseLoginMode(loginSelection);
            }
        } else if (digit == 5 || action == 5) {
            leaveSplash();
        }
    }

    /**
     * Only choice 0 moves on to the tap-to-start stage. Choices 1 and 2 show an informational
     * message (dialog code 199) that names the choice and leave the login choice on screen.
     */
    private static void chooseLoginMode(int choice) {
        loginSelection = choice;
        if (choice == 0) {
            SoundManager.playSound(0);
            screenState = 1;
            // The stage timer restarts here as in advanceScreen. No images need loading because
            // state 1 uses alternateBackground, which was loaded together with mainBackground.
            GameCanvas.lastActivityTime = GameCanvas.frameTime;
        } else {
            GameCanvas.showMessageDialog(199, new StringBuffer().append(choice == 1 ? "Garena"
                    : "Facebook").append(": L\u00e0m cho vui th\u00f4i! H\u00e3y ch\u1ecdn Kh\u00e1ch nh\u00e9.").toString());
        }
    }

    /**
     * The logo stage is skipped by any tap, and the tap-to-start stage is left by any tap. On the
     * login stage the tap is converted into the centred background's coordinates and tested
     * against the three button rectangles.
     */
    static void handleSplashPointer(int x, int y) {
        if (screenState == -2) {
            advanceScreen();
            return;
        }
        if (screenState < 0) {
            return;
        }
        if (screenState == 1) {
            leaveSplash();
            return;
        }
        int[][] button = splashLandscape ? loginButtonsLandscape : loginButtonsPortrait;
        int imageX = getCenteredX(mainBackground);
        int imageY = getCenteredY(mainBackground);
        for (int i = 0; i < 3; i++) {
            // Right and bottom edges are exclusive, so adjacent buttons never both match one tap.
            if (x >= imageX + button[i][0] && x < imageX + button[i][2]
                    && y >= imageY + button[i][1] && y < imageY + button[i][3]) {
                chooseLoginMode(i);
                return;
            }
        }
    }

    /**
     * Releases every splash image and buffer before moving to screen 1, so none of them stay in
     * memory during play. The daily state is refreshed on the way.
     */
    private static void leaveSplash() {
        splashLogo = null;
        loadingImage = null;
        alternateBackground = null;
        mainBackground = null;
        overlayBuffer = null;
        GameProgress.refreshDaily();
        GameCanvas.setScreen(1);
    }

    /**
     * Draws the current splash stage on a black clear. The logo fades in and out on a fixed
     * timeline. The loading stage draws the bar over its background, and the last two stages pulse
     * the selected login button or the tap prompt.
     */
    static void drawSplash(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        long elapsed = GameCanvas.frameTime - GameCanvas.lastActivityTime;

        if (screenState == -2) {
            if (splashLogo != null) {
                graphics.drawImage(splashLogo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // The fade overlay alpha is 255 until 400 ms, falls linearly to 0 by 1900 ms, stays 0
            // until 3400 ms and rises back to 255 by 4800 ms. For example, 1150 ms gives 255 -
            // 255*750/1500 = 128.
            int alpha;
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
            // With the loading image missing, the offsets are 0, and the bar is still drawn
            // relative to the screen's top-left corner.
            int x = getCenteredX(loadingImage);
            int y = getCenteredY(loadingImage);
            if (loadingImage != null) {
                graphics.drawImage(loadingImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
            int[] bar = splashLandscape ? loadBarLandscape : loadBarPortrait;
            int barWidth = bar[2] - bar[0];
            // The bar width scales with progress. A 185-pixel bar at loadProgress 500 fills 92 pixels.
            int progress = barWidth * Math.min(1000, loadProgress) / 1000;
            if (progress > 0) {
                int barX = x + bar[0];
                int barYPos = y + bar[1];
                int barH = bar[3] - bar[1];
                graphics.setColor(0x0A6FD8);
                graphics.fillRect(barX, barYPos, progress, barH);
                graphics.setColor(0x30B8FF);
                // A lighter band over the upper half of the bar, at least 1 pixel high even for
                // very thin bars.
                graphics.fillRect(barX, barYPos + 1, progress, Math.max(1, barH / 2));
                graphics.setColor(0xC0F4FF);
                // A 3-pixel bright cap marks the bar's leading edge.
                graphics.fillRect(barX + progress - 3, barYPos, 3, barH);
            }
            // The stage fades in from black over its first 500 ms. At 250 ms the overlay alpha is
            // 255 - 250*255/500 = 128.
            if (elapsed < 500) {
                drawFadeOverlay(graphics, (int) (255 - elapsed * 255 / 500L));
            }
            return;
        }

        // State 0 uses the login background, and state 1 the tap-to-start background.
        Image bg = (screenState == 0) ? mainBackground : alternateBackground;
        int x = getCenteredX(bg);
        int y = getCenteredY(bg);
        if (bg != null) {
            graphics.drawImage(bg, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // Without a background image, a large outlined title is drawn a third of the way down
            // instead, so the stage is never blank.
            GameCanvas.setCurrentFont(GameCanvas.largeFont);
            GameCanvas.drawOutlinedText(graphics, "VI\u1ec6T NAM ARENA", width / 2, height / 3, Graphics.HCENTER | Graphics.TOP, 0xFFD040);
        }

        // t counts 0..9 in 90 ms steps, and pulse rises 0..4 then falls back (t = 7 gives 3), one
        // full cycle every 900 ms.
        int t = (int) ((GameCanvas.frameTime / 90) % 10);
        int pulse = (t < 5) ? t : 10 - t;
        if (screenState == 0) {
            int[][] buttons = splashLandscape ? loginButtonsLandscape : loginButtonsPortrait;
            int[] button = buttons[loginSelection];
            // The colour darkens as pulse rises. Pulse 4 subtracts 0x202000 from the base yellow.
            graphics.setColor(0xFFE070 - pulse * 0x080800);
            graphics.drawRect(x + button[0] - 2, y + button[1] - 2,
                    button[2] - button[0] + 3, button[3] - button[1] + 3);
            graphics.drawRect(x + button[0] - 3, y + button[1] - 3,
                    button[2] - button[0] + 5, button[3] - button[1] + 5);
            // The pointer sits left of the button and drifts further left by pulse / 2 pixels as
            // the pulse grows.
            int arrowX = x + button[0] - 6 - pulse / 2;
            int arrowY = y + (button[1] + button[3]) / 2;
            // Four vertical lines of growing half-height form a small triangle whose tip is at
            // arrowX, pointing at the button.
            for (int i = 0; i < 4; i++) {
                graphics.drawLine(arrowX - i, arrowY - i, arrowX - i, arrowY + i);
            }
        } else {
            int[] prompt = splashLandscape ? tapPromptLandscape : tapPromptPortrait;
            // The prompt frame appears only while pulse is 2 or more, so it blinks, and it is
            // brighter while pulse is above 3.
            if (pulse > 1) {
                graphics.setColor(pulse > 3 ? 0xFFF0A0 : 0xD0A040);
                graphics.drawRect(x + prompt[0] - 1, y + prompt[1] - 1,
                        prompt[2] - prompt[0] + 1, prompt[3] - prompt[1] + 1);
            }
        }
    }

    /**
     * Detail lines that fit between the info block and the footer, computed by paintScreen each
     * frame. The detail page clamps detailScroll with it.
     */
    private static int detailVisibleLines;

    /**
     * Runs the per-screen setup for a screen id. Every screen starts with selection and scroll at
     * 0. Specific ids load assets, rebuild lists, choose the starting selection or, for screen 26,
     * rate players and apply the match rewards once per record.
     */
    static void onStateChanged(int screenId) {
        selectedIndex = 0;
        scrollOffset = 0;

        if (screenId == 1) {
            GameProgress.refreshDaily();
            // The lobby needs its images, hero frames and region rectangles before painting or
            // hit-testing. Focus starts on region 15, the start button.
            loadAssets();
            layoutRegions();
            focusedRegion = 15;
        }
        // heroShopMode is read here, so it must already hold the intended view when this runs for
        // screen 4. activateRegion and activateSelected assign it before switching.
        if (screenId == 4 && heroShopMode) {
            ShopMenu.open();
        }
        if (screenId == 11) {
            EventScreen.closePopup();
        }
        if (screenId == 9) {
            OptionsMenu.resetSelection();
        }
        if (screenId == 3) {
            // The list opens on the tab that contains the saved mode entry.
            currentFilter = GameData.entryTabs[GameProgress.modeEntry];
            rebuildFilteredList();
            cursorIndex = 0;
            // Only the first filteredCount entries of filteredIds are scanned. The cursor lands on the
            // last entry equal to the chosen mode (GameProgress.modeEntry), or stays at 0.
            for (int i = 0; i < filteredCount; i++) {
                if (filteredIds[i] == GameProgress.modeEntry) {
                    cursorIndex = i;
                }
            }
            // Focus returns to the list and its scroll to the top each time the screen is entered.
            focusMode = 1;
            scrollIndex = 0;
            // The filter tab icons are drawn from this sheet through drawIcon, which skips drawing
            // while the sheet is missing.
            if (iconSheet == null) {
                iconSheet = GameCanvas.loadImage("/lb_ic.png");
            }
        }
        if (screenId == 5) {
            FormationScreen.init();
        }
        if (screenId == 15) {
            LeaderboardScreen.reset();
        }
        if (screenId == 17) {
            SpectatorMenu.resetSelection();
        }
        if (screenId == 16) {
            Tournament.loadTour();
            // The tournament screen also loads the lobby assets, including the background and hero
            // frames.
            loadAssets();
        }
        // State 4 was also handled above to open ShopMenu; this part only sets the initial
        // selection.
        if (screenId == 4) {
            if (heroShopMode) {
                // First hero not yet owned, or 0 when all are owned
                int i = 0;
                while (i < 50) {
                    if (!GameProgress.isUnlocked(i)) {
                        selectedIndex = i;
                        break;
                    }
                    i++;
                }
            } else {
                // The own-heroes grid opens on the player's main hero.
                selectedIndex = GameProgress.mainHero;
            }
            // Entering screen 4 always starts on the grid or shop, never on a detail page left
            // open earlier.
            showingHeroDetails = false;
        }
        if (screenId == 26) {
            // resultView selects the result view: 0 is the result screen, 1 is the battle
            // summary, 2 (no record) is paintResult.
            resultView = 0;
            // A new record can have a different MVP hero, so the scaled portrait cache is reset.
            cachedCardImage = null;
            cachedCardHeroId = -1;
            EntityPool lastRecord = CameraManager.lastRecord;
            if (lastRecord == null) {
                resultView = 2;
            } else {
                localTeam = 0;
                // localTeam ends as the team of the last local entry, or 0 when no entry is
                // local.
                for (int i = 0; i < lastRecord.playerCount; i++) {
                    if (lastRecord.isLocal[i]) {
                        localTeam = lastRecord.teams[i];
                    }
                }
                // Performance rating per player, clamped to 30..150
                for (int i = 0; i < lastRecord.playerCount; i++) {
                    // Java compares left to right, so this is (same team as the local player) ==
                    // won. It is true for a player on the local team when won is set, or on the
                    // other team when it is clear. It is never true while practice or surrendered
                    // is set.
                    boolean onWinningTeam = !lastRecord.practice && !lastRecord.surrendered && lastRecord.teams[i] == localTeam == lastRecord.won;
                    // The shifts weight kills by 8 and assists by 4. For example, 2 kills, 3
                    // assists, 4 deaths, 0 towers, 3000 gold earned, 200 gold and not winning gives
                    // 30+16+12-24+0+6+25 = 65. The result is clamped to 30..150.
                    cardRatings[i] = Math.max(30, Math.min(150, 30 + (lastRecord.kills[i] << 3) + (lastRecord.assists[i] << 2) - lastRecord.deaths[i] * 6 + lastRecord.towers[i] * 5 + lastRecord.goldEarned[i] / 500 + lastRecord.gold[i] / 8 + (onWinningTeam ? 8 : 0)));
                }
                // The portrait battle summary starts on the local player's team.
                summaryTeam = localTeam;
            }
            lastRecord = CameraManager.lastRecord;
            // Rewards are paid once per record: GameProgress.lastRecordId remembers the paid
            // record, so entering screen 26 again for the same record skips this whole block.
            if (lastRecord != null && GameProgress.lastRecordId != lastRecord.id) {
                GameProgress.lastRecordId = lastRecord.id;
                // Mode 10 records pay nothing and clear every reward field. The save still runs,
                // which records lastRecordId.
                if (lastRecord.mode == 10) {
                    rewardGold = 0;
                    rewardGems = 0;
                    rewardExp = 0;
                    doubleReward = false;
                    rankChangeText = null;
                    GameProgress.saveGame();
                } else {
                    // Whole minutes, truncated. For example, 119999 ms counts as 1 minute.
                    int minutes = (int) (lastRecord.durationMs / 60000L);
                    // For example, won, 25 minutes (capped at 20), 6 kills, 4 assists and 2
                    // towers gives 250+240+90+24+50 = 654. When practice is set the score is a flat
                    // 50.
                    int score = (lastRecord.practice ? 50 : ((lastRecord.won ? 250 : 120) + Math.min(20, minutes) * 12 + lastRecord.killCount * 15 + lastRecord.assistCount * 6 + lastRecord.towerCount * 25));
                    if (lastRecord.surrendered) {
                        // surrendered overrides the score computed above: 0 if practice,
                        // otherwise 40.
                        score = (lastRecord.practice ? 0 : 40);
                    }
                    doubleReward = false;
                    // One doubling charge is spent only when practice is clear, and it also doubles
                    // the 40 of the surrendered case.
                    if (GameProgress.doubleGoldMatches > 0 && !lastRecord.practice) {
                        score <<= 1;
                        GameProgress.doubleGoldMatches--;
                        doubleReward = true;
                    }
                    rewardGold = score;
                    // Experience ignores surrender and doubling: practice gives 10, a win 80,
                    // otherwise 45.
                    rewardExp = (lastRecord.practice ? 10 : (lastRecord.won ? 80 : 45));
                    // The addition sits inside the else branch, so gems are 0 when practice or
                    // surrendered, otherwise 8 or 4 plus 4 for mvp.
                    rewardGems = (lastRecord.practice || lastRecord.surrendered ? 0 : (lastRecord.won ? 8 : 4) + (lastRecord.mvp ? 4 : 0));
                    // Gold receives the score, including any doubling applied above.
                    GameProgress.gold += score;
                    GameProgress.gems += rewardGems;
                    GameProgress.addExp(rewardExp);
                    // Practice matches skip history, rank, career totals, events and the daily
                    // counters. Only the rewards above are applied.
                    if (!lastRecord.practice) {
                        // best ends as the last local entry's index, or 0 when no entry is local.
                        // Its hero and rating go into the history record.
                        int best = 0;
                        for (int i = 0; i < lastRecord.playerCount; i++) {
                            if (lastRecord.isLocal[i]) {
                                best = i;
                            }
                        }
                        // Bit 2 is surrendered, otherwise bit 1 is won, and bit 4 is mvp.
                        // surrendered and won never appear together.
                        int resultFlags = ((lastRecord.surrendered ? 2 : (lastRecord.won ? 1 : 0)) | (lastRecord.mvp ? 4 : 0));
                        // The history record stores the entry mode, the local hero, the result
                        // flags, the team K/D/A totals and the local rating.
                        GameProgress.pushHistory(lastRecord.modeEntry, lastRecord.heroIds[best], resultFlags, lastRecord.killCount, lastRecord.deathCount, lastRecord.assistCount, cardRatings[best]);
                        if (lastRecord.mode == 1 && !lastRecord.surrendered) {
                            int oldRank = GameProgress.tierOf(GameProgress.rankPoints);
                            // Only mode 1 matches that were not surrendered change rank points: +20
                            // (+25 with mvp) or -15, never below 0.
                            GameProgress.rankPoints = Math.max(0, GameProgress.rankPoints + (lastRecord.won ? 20 + (lastRecord.mvp ? 5 : 0) : -15));
                            if (GameProgress.rankPoints > GameProgress.bestRankPoints) {
                                GameProgress.bestRankPoints = GameProgress.rankPoints;
                            }
                            // rankChangeText carries the rank-change line shown on the result screen
                            // and is null when there is none.
                            rankChangeText = "" + (lastRecord.won ? "+" + (20 + (lastRecord.mvp ? 5 : 0)) : "-15") + " điểm rank";
                            int newRank;
                            if ((newRank = GameProgress.tierOf(GameProgress.rankPoints)) != oldRank) {
                                // When the tier changes, the new tier's name is appended,
                                // upper-cased for a rise and as-is for a drop.
                                rankChangeText += (newRank > oldRank ? " • LÊN " + GameProgress.TIER_NAMES[newRank].toUpperCase() + "!" : " • xuống " + GameProgress.TIER_NAMES[newRank]);
                            }
                        } else {
                            // Any other mode, or a surrendered mode 1 match, leaves no rank line
                            // for the result screen or the toast.
                            rankChangeText = null;
                        }
                        GameProgress.matchesPlayed++;
                        if (lastRecord.won) {
                            GameProgress.matchesWon++;
                        }
                        // Event counters mirror the lifetime match and win counts, and EventScreen
                        // is told about the record.
                        GameProgress.eventMatches++;
                        if (lastRecord.won) {
                            GameProgress.eventWins++;
                        }
                        EventScreen.open(lastRecord);
                        if (lastRecord.mode == 9) {
                            // Mode 9 records are also passed to the tournament. leaveResultScreen
                            // returns mode 9 to screen 16.
                            Tournament.onMatchFinished(lastRecord);
                        }
                        GameProgress.careerKills += lastRecord.killCount;
                        GameProgress.careerDeaths += lastRecord.deathCount;
                        GameProgress.careerAssists += lastRecord.assistCount;
                        GameProgress.careerTowers += lastRecord.towerCount;
                        if (lastRecord.mvp) {
                            GameProgress.mvpCount++;
                        }
                        if (lastRecord.killCount > GameProgress.mostKills) {
                            GameProgress.mostKills = lastRecord.killCount;
                        }
                        GameProgress.careerMinions += lastRecord.minionCount;
                        // The daily state is refreshed first, and only then does this match add to
                        // the counters.
                        GameProgress.refreshDaily();
                        // The counter indices follow missionTargets: 0 matches played, 1 wins, 2
                        // kills, 3 towers, 4 gold earned.
                        GameProgress.dailyCounts[0]++;
                        if (lastRecord.won) {
                            GameProgress.dailyCounts[1]++;
                        }
                        GameProgress.dailyCounts[2] += lastRecord.killCount;
                        GameProgress.dailyCounts[3] += lastRecord.towerCount;
                        GameProgress.dailyCounts[4] += lastRecord.myGoldEarned;
                        // Each daily counter is capped at 30000 after the additions.
                        for (int i = 0; i < 5; i++) {
                            if (GameProgress.dailyCounts[i] > 30000) {
                                GameProgress.dailyCounts[i] = 30000;
                            }
                        }
                    }
                    // One save covers rewards, counters and lastRecordId together.
                    GameProgress.saveGame();
                    SoundManager.playSound(lastRecord.won ? 6 : 7);
                }
            }
            // When openSummaryFirst was set, the summary view is chosen instead. The flag is then
            // cleared, so this happens once.
            if (openSummaryFirst && CameraManager.lastRecord != null) {
                resultView = 1;
            }
            openSummaryFirst = false;
            // The MVP view opens on the local player's team.
            mvpScreenTeam = localTeam;
        }
        if (screenId == 13) {
            // The profile screen always opens on the info view with the history scrolled to the
            // top.
            showingHistory = false;
            historyScroll = 0;
            loadAssets();
        }
    }

    static void updateSearch() {
        // A new chat seed is picked at most every 3.5 s, and only on screen 1.
        if (GameCanvas.screenId == 1 && GameCanvas.frameTime - lastChatTime > 3500L) {
            lastChatTime = GameCanvas.frameTime;
            chatSeed = GameCanvas.randomInt(500);
        }
        // The search completes once its random delay has passed, but not while a message dialog is
        // showing, so completion waits for the dialog to close. Lobby caches are freed before
        // switching to screen 21.
        if (searching && GameCanvas.frameTime - searchStartTime >= searchDelay && GameCanvas.dialogMessage == null) {
            searching = false;
            clearCache();
            GameCanvas.setScreen(21);
        }
    }

    /**
     * Starts a match search: it records the start time, picks the delay and shows the lobby with
     * focus on the start button, where key 5 cancels the search again.
     */
    static void startSearch() {
        searching = true;
        searchStartTime = GameCanvas.frameTime;
        // The delay is 3000 ms plus GameCanvas.randomInt(5001), set fresh on each search.
        searchDelay = 3000 + GameCanvas.randomInt(5000 + 1);
        if (GameCanvas.screenId != 1) {
            GameCanvas.setScreen(1);
        }
        // Region 15 is the start button. selectMenuEntry cancels a running search, so focus here
        // makes the next key 5 a cancel.
        focusedRegion = 15;
    }

    /**
     * Stops the search with a sound and a toast. Nothing else is reset, so a new startSearch picks
     * a fresh time and delay.
     */
    private static void cancelSearch() {
        searching = false;
        SoundManager.playSound(0);
        GameCanvas.showToast("Đã hủy tìm trận");
    }

    /**
     * Draws the search banner: a spinner, the elapsed mm:ss and a close cross. It stores the
     * banner rectangle on every call so the tap test matches the drawn size.
     */
    static void drawSearching(Graphics g) {
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        long elapsedSeconds = (GameCanvas.frameTime - searchStartTime) / 1000L;
        // Minutes and seconds are each zero-padded to two digits. For example, 75 s gives "01:15".
        String timeLabel = "Đang tìm trận " + (elapsedSeconds / 60L < 10L ? "0" : "") + elapsedSeconds / 60L + ":" + (elapsedSeconds % 60L < 10L ? "0" : "") + elapsedSeconds % 60L;
        // The banner is 50 px wider than the localised label, leaving room for the spinner on the
        // left and the cross on the right.
        searchBoxWidth = GameCanvas.smallFont.stringWidth(GameCanvas.localize(timeLabel)) + 50;
        searchBoxHeight = 22;
        searchBoxX = (GameCanvas.screenWidth - searchBoxWidth) / 2;
        // On the lobby the banner sits just below the top bar, and elsewhere 2 px from the top.
        searchBoxY = (GameCanvas.screenId == 1 ? contentY + 2 : 2);
        g.setColor(395804);
        g.fillRoundRect(searchBoxX, searchBoxY, searchBoxWidth, searchBoxHeight, 12, 12);
        g.setColor(14725184);
        g.drawRoundRect(searchBoxX, searchBoxY, searchBoxWidth - 1, searchBoxHeight - 1, 12, 12);
        int spinnerCX = searchBoxX + 12;
        int spinnerCY = searchBoxY + 11;
        // The sweep angle advances one degree every 4 ms, a full turn every 1440 ms.
        int rotation = (int) (GameCanvas.frameTime / 4L % 360L);
        g.setColor(2771610);
        g.drawArc(spinnerCX - 8, spinnerCY - 8, 16, 16, 0, 360);
        g.setColor(8442111);
        // A 70-degree arc at the moving angle, then a filled disc in the banner colour, leaves a
        // spinning segment on a ring.
        g.fillArc(spinnerCX - 8, spinnerCY - 8, 16, 16, rotation, 70);
        g.setColor(395804);
        g.fillArc(spinnerCX - 6, spinnerCY - 6, 12, 12, 0, 360);
        g.setColor(10150143);
        // Two triangles meet at the spinner's centre line to form a small diamond.
        g.fillTriangle(spinnerCX, spinnerCY - 5, spinnerCX - 3, spinnerCY, spinnerCX + 3, spinnerCY);
        g.setColor(3838176);
        g.fillTriangle(spinnerCX - 3, spinnerCY, spinnerCX + 3, spinnerCY, spinnerCX, spinnerCY + 5);
        GameCanvas.drawShadowText(g, timeLabel, searchBoxX + 24, searchBoxY + (searchBoxHeight - GameCanvas.smallLineHeight) / 2 + 1, Graphics.TOP | Graphics.LEFT, 16769152);
        // The close cross is drawn 16 px from the right edge. The tap handler treats the whole
        // banner as the cancel target.
        int btnX = searchBoxX + searchBoxWidth - 16;
        int btnY = searchBoxY + 5;
        g.setColor(9054762);
        g.fillArc(btnX - 1, btnY - 1, 13, 13, 0, 360);
        g.setColor(16777215);
        g.drawLine(btnX + 3, btnY + 3, btnX + 8, btnY + 8);
        g.drawLine(btnX + 8, btnY + 3, btnX + 3, btnY + 8);
    }

    /**
     * Draws the current screen by id. Most ids delegate to a dedicated draw method or another
     * screen class, while the main menu list and the hero detail page are drawn inline here.
     */
    static void paintScreen(Graphics g) {
        switch (GameCanvas.screenId) {
            case 1:
                drawMainScreen(g);
                return;
            case 2: {
                String[] menuItems = mainMenuLabels;
                int startY = drawHeader(g, "MENU CHÍNH");
                int itemHeight = GameCanvas.smallLineHeight + 6;
                // Rows that fit between the header and the footer. Each row is one small line plus
                // 6 px.
                int visibleCount = (GameCanvas.screenHeight - startY - GameCanvas.smallLineHeight - 6) / itemHeight;
                // The scroll follows the selection. With 6 visible rows and selection 8, the
                // offset becomes 8 - 6 + 1 = 3.
                if (selectedIndex < scrollOffset) {
                    scrollOffset = selectedIndex;
                }
                if (selectedIndex >= scrollOffset + visibleCount) {
                    scrollOffset = selectedIndex - visibleCount + 1;
                }
                int barWidth = GameCanvas.screenWidth - 16;
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
                for (int i = scrollOffset; i < menuItems.length && i < scrollOffset + visibleCount; i++) {
                    int itemY = startY + 2 + (i - scrollOffset) * itemHeight;
                    boolean isSelected = i == selectedIndex;
                    g.setColor(isSelected ? 2767480 : 1317428);
                    g.fillRect(8, itemY, barWidth, itemHeight - 2);
                    g.setColor(isSelected ? 16769120 : 3818608);
                    g.drawRect(8, itemY, barWidth - 1, itemHeight - 3);
                    GameCanvas.drawShadowText(g, menuItems[i], 16, itemY + 2, Graphics.TOP | Graphics.LEFT, isSelected ? 16777215 : 13685992);
                }
                // Up and down triangles show that rows exist above or below the visible window.
                if (scrollOffset > 0) {
                    g.setColor(14725184);
                    g.fillTriangle(GameCanvas.screenWidth / 2 - 5, startY + 1, GameCanvas.screenWidth / 2 + 5, startY + 1, GameCanvas.screenWidth / 2, startY - 4);
                }
                if (scrollOffset + visibleCount < menuItems.length) {
                    int arrowY = startY + visibleCount * itemHeight + 2;
                    g.setColor(14725184);
                    g.fillTriangle(GameCanvas.screenWidth / 2 - 5, arrowY, GameCanvas.screenWidth / 2 + 5, arrowY, GameCanvas.screenWidth / 2, arrowY + 5);
                }
                drawFooter(g, "Chọn", "Quay lại");
                return;
            }
            case 3:
                drawModeSelect(g);
                return;
            case 4:
                if (showingHeroDetails) {
                    int heroIdx = selectedIndex;
                    // Details are rebuilt when missing or built for another hero, so browsing
                    // heroes on this page rebuilds them.
                    if (detailLines == null || detailHeroIndex != heroIdx) {
                        buildHeroDetails(heroIdx);
                    }
                    int headerBottom = drawHeader(g, "THÔNG TIN TƯỚNG");
                    GameCanvas.setCurrentFont(GameCanvas.smallFont);
                    // Gems are shown in the header because upgrades on this page are paid in gems.
                    GameCanvas.drawIcon16(g, 1, 4, (headerBottom - 18) / 2);
                    GameCanvas.drawShadowText(g, Integer.toString(GameProgress.gems), 21, (headerBottom - 2 - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.LEFT, 16748720);
                    int infoY = headerBottom + 2;
                    HeroSkins.drawIcon(g, heroIdx, GameProgress.getEquippedSkin(heroIdx), 6, infoY, 32);
                    GameCanvas.drawFrame(g, 5, infoY - 1, 34, 34, 9071136);
                    // The sprite is loaded on first use and cached in CameraManager.icons. If
                    // loading yields null, drawing is skipped and loading is tried again next
                    // frame.
                    if (CameraManager.icons[heroIdx] == null) {
                        CameraManager.icons[heroIdx] = GameCanvas.loadImage("/h" + heroIdx + ".png");
                    }
                    if (CameraManager.icons[heroIdx] != null) {
                        // The sprite cycles sheet frames 4 to 11, one every 90 ms, each 44 px
                        // wide. Frame 4 is read from x = 176.
                        int animFrame = (int) (4 + GameCanvas.frameTime / 90L % 8L);
                        g.drawRegion(CameraManager.icons[heroIdx], animFrame * 44, 0, 44, 46, Sprite.TRANS_NONE, 38, infoY - 6, Graphics.TOP | Graphics.LEFT);
                    }
                    GameCanvas.setCurrentFont(GameCanvas.mediumFont);
                    GameCanvas.drawShadowText(g, GameData.heroNames[heroIdx], 88, infoY, Graphics.TOP | Graphics.LEFT, 16777215);
                    int nameWidth = GameCanvas.mediumFont.stringWidth(GameCanvas.localize(GameData.heroNames[heroIdx]));
                    GameCanvas.setCurrentFont(GameCanvas.smallFont);
                    HeroSkins.drawLabel(g, heroIdx, GameProgress.getEquippedSkin(heroIdx), nameWidth + 4 + 88, infoY + 1);
                    infoY += GameCanvas.mediumLineHeight;
                    boolean owned = GameProgress.isUnlocked(heroIdx);
                    // Owned heroes show a main-hero suffix when the hero is the main one. Heroes
                    // not owned show a not-owned suffix in a warning colour.
                    GameCanvas.drawShadowText(g, "" + GameData.roleNames[GameData.heroRoles[heroIdx]] + (owned ? heroIdx == GameProgress.mainHero ? " • Tướng chính" : "" : " • Chưa sở hữu"), 88, infoY, Graphics.TOP | Graphics.LEFT, owned ? 10535167 : 16748688);
                    infoY += GameCanvas.smallLineHeight;
                    byte heroLevel = GameProgress.heroUpgrades[heroIdx];
                    // Ten pips, lit up to the hero's upgrade level.
                    for (int i = 0; i < 10; i++) {
                        g.setColor(i < heroLevel ? 16764992 : 3160136);
                        g.fillRect(88 + (i << 3), infoY + 2, 6, 6);
                    }
                    GameCanvas.drawShadowText(g, "Cấp " + heroLevel + "/10", 172, infoY - 2, Graphics.TOP | Graphics.LEFT, 16769152);
                    infoY += GameCanvas.smallLineHeight - 2;
                    // Each level adds 2%. For example, level 3 reads +6%, and level 0 explains the
                    // per-level bonus instead.
                    String statusText = heroLevel > 0 ? ("Máu & sát thương +" + (heroLevel << 1) + "%") : "Nâng cấp: +2% máu & sát thương/cấp";
                    GameCanvas.drawShadowText(g, statusText, 88, infoY, Graphics.TOP | Graphics.LEFT, 8454016);
                    // The detail list starts below the stats and at least 40 px below the header,
                    // leaving room for the 32-px icon.
                    infoY = Math.max(infoY + GameCanvas.smallLineHeight + 2, headerBottom + 40);
                    g.setColor(12623936);
                    g.drawLine(4, infoY - 1, GameCanvas.screenWidth - 5, infoY - 1);
                    int listY = infoY;
                    int listBottom = GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4;
                    // At least one line is always counted as visible, even on a very short screen.
                    detailVisibleLines = Math.max(1, (listBottom - listY) / GameCanvas.smallLineHeight);
                    // The key handler raises detailScroll without limit, so it is pulled back here
                    // to the last full page. For example, 30 lines with 10 visible cap it at 20.
                    if (detailScroll > detailLines.length - detailVisibleLines) {
                        detailScroll = Math.max(0, detailLines.length - detailVisibleLines);
                    }
                    for (int i = 0; i < detailVisibleLines && detailScroll + i < detailLines.length; i++) {
                        GameCanvas.drawShadowText(g, detailLines[detailScroll + i], 6, listY + i * GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, detailColors[detailScroll + i]);
                    }
                    if (detailScroll > 0) {
                        GameCanvas.drawShadowText(g, "▲", GameCanvas.screenWidth - 8, listY, Graphics.HCENTER | Graphics.TOP, 16769152);
                    }
                    if (detailScroll + detailVisibleLines < detailLines.length) {
                        GameCanvas.drawShadowText(g, "▼", GameCanvas.screenWidth - 8, listBottom - GameCanvas.smallLineHeight, Graphics.HCENTER | Graphics.TOP, 16769152);
                    }
                    // The upgrade cost is 10 + 10 per level, for example 40 gems at level 3. There
                    // is no left button at level 10, or for an unowned hero when heroShopMode is clear.
                    String leftBtn = !owned ? (heroShopMode ? "Mua" : null) : (heroLevel >= 10 ? null : "Nâng cấp (" + (10 + heroLevel * 10) + " ngọc)");
                    drawFooter(g, leftBtn, "Quay lại");
                    return;
                } else if (heroShopMode) {
                    ShopMenu.draw(g);
                    return;
                }
                // With the detail page closed and heroShopMode clear, screen 4 shows the
                // own-heroes grid.
                drawHeroShop(g);
                return;
            case 5:
                FormationScreen.drawScreen(g);
                return;
            case 6:
                drawBag(g);
                return;
            case 7:
                drawDailyMissions(g);
                return;
            case 8:
                drawAchievements(g);
                return;
            case 9:
                OptionsMenu.paint(g);
                return;
            case 10:
                drawHelp(g);
                return;
            case 11:
                EventScreen.drawEventScreen(g);
                return;
            case 12:
                drawMailbox(g);
                return;
            case 13:
                drawProfile(g);
                return;
            case 14:
                BattleScreen.paint(g);
                return;
            case 15:
                LeaderboardScreen.paint(g);
                return;
            case 16:
                Tournament.paint(g);
                return;
            case 17:
                SpectatorMenu.paintMenu(g);
                return;
            case 26:
                // With no battle record, both views fall through to paintResult.
                if (resultView == 0 && CameraManager.lastRecord != null) {
                    drawResultScreen(g);
                    return;
                } else if (resultView == 1 && CameraManager.lastRecord != null) {
                    drawBattleSummary(g);
                    return;
                } else {
                    paintResult(g);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Common menu backdrop: a vertical gradient plus 18 small dots. Their positions come from
     * fixed arithmetic modulo the screen size, so they stay put from frame to frame.
     */
    static void drawBackground(Graphics g) {
        GameCanvas.fillGradient(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 1712976, 461082);
        g.setColor(2766192);
        for (int i = 0; i < 18; i++) {
            g.fillRect((i * 73 + 11) % GameCanvas.screenWidth, (i * 41 + 7) % GameCanvas.screenHeight, 1 + (i % 2), 1 + (i % 2));
        }
    }

    /**
     * Draws the backdrop, a title bar and the player's gold at the top right. It returns the first
     * free y below the bar, which callers use as their content top.
     */
    static int drawHeader(Graphics g, String title) {
        drawBackground(g);
        int headerH = GameCanvas.mediumLineHeight + 8;
        GameCanvas.fillGradient(g, 0, 0, GameCanvas.screenWidth, headerH, 3811848, 1708548);
        g.setColor(14725184);
        g.drawLine(0, headerH, GameCanvas.screenWidth, headerH);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, title, GameCanvas.screenWidth / 2, 4, Graphics.HCENTER | Graphics.TOP, 16769152);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawIcon16(g, 0, GameCanvas.screenWidth - 64, (headerH - 16) / 2);
        GameCanvas.drawShadowText(g, GameCanvas.formatCompact(GameProgress.gold), GameCanvas.screenWidth - 46, (headerH - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.LEFT, 16769152);
        return headerH + 2;
    }

    /**
     * Draws the softkey strip at the bottom. A null label leaves that side empty, which is how
     * screens hide an unavailable action.
     */
    static void drawFooter(Graphics g, String leftLabel, String rightLabel) {
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        int footerY = GameCanvas.screenHeight - GameCanvas.smallLineHeight - 2;
        g.setColor(657940);
        g.fillRect(0, footerY - 1, GameCanvas.screenWidth, GameCanvas.smallLineHeight + 3);
        if (leftLabel != null) {
            GameCanvas.drawShadowText(g, leftLabel, 3, footerY, Graphics.TOP | Graphics.LEFT, 16769152);
        }
        if (rightLabel != null) {
            GameCanvas.drawShadowText(g, rightLabel, GameCanvas.screenWidth - 3, footerY, Graphics.RIGHT | Graphics.TOP, 16769152);
        }
    }

  /**
   * Stores one region's rectangle. layoutRegions uses it to zero and place all 32 ids.
   */
  private static void setRegion(int id, int x, int y, int w, int h) {
    regionX[id] = x;
    regionY[id] = y;
    regionWidth[id] = w;
    regionHeight[id] = h;
  }

  /**
   * Acts on the answer to a yes/no or message dialog by its code. A declined answer does nothing.
   * Codes 1 and 2 are handled in the first switch, and the remaining codes are forwarded to other
   * screens or handled in the second.
   */
  static void onDialogAnswer(int dialogType, boolean accepted) {
    if (!accepted)
      return;
    switch (dialogType) {
    case 1:
      // Code 1 is the exit question asked from the lobby and from the menu's last row.
      GameCanvas.midlet.quit();
      return;
    // Code 2 is the hero purchase asked by confirmPurchase for selectedIndex. The selection is
    // read again here, when the answer arrives.
    case 2: {
      int index = selectedIndex;
      // The hero may have become owned since the question was asked, so ownership is checked again
      // before charging.
      if (GameProgress.isUnlocked(index)) {
        GameCanvas.showToast("\u0110\u00c3 S\u1ede H\u1eeeU");
        return;
      }
      // The price is looked up again here and compared with the current gold, so a gold change
      // after the question cannot overdraw it.
      int price = GameData.tierPrices[GameData.heroPriceTiers[index]];
      if (GameProgress.gold >= price) {
        GameProgress.gold -= price;
        // Each hero has one bit in the 64-bit unlockFlags mask, keyed by hero id.
        GameProgress.unlockFlags |= (1L << index);
        GameProgress.saveGame();
        SoundManager.playSound(9);
        GameCanvas.showMessageDialog(0,
            "\u0110\u00e3 m\u1edf kh\u00f3a " + GameData.heroNames[index]
                + "! T\u01b0\u1edbng n\u00e0y \u0111\u00e3 "
                + "c\u00f3 trong danh s\u00e1ch ch\u1ecdn t\u01b0\u1edbng.");
      } else {
        GameCanvas.showToast("Kh\u00f4ng \u0111\u1ee7 v\u00e0ng");
      }
      return;
    }
    }
    switch (dialogType) {
    case 40:
    case 41:
    case 42:
    case 43:
      // Codes 40 to 43 belong to ShopMenu.
      ShopMenu.onDialogAnswer(dialogType);
      return;
    case 3:
      GameProgress.eraseSave();
      // After the save is erased, the fonts are set up again and a toast confirms the erase.
      GameCanvas.initFonts();
      GameCanvas.showToast("\u0110\u00e3 x\u00f3a d\u1eef li\u1ec7u");
      return;
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
      // Codes 50 to 54 belong to EventScreen.
      EventScreen.onDialogResult(dialogType);
      return;
    case 60:
      // Code 60 returns to the lobby.
      GameCanvas.setScreen(1);
      return;
    }
  }

  /**
   * Prepares the lobby: it clears any skin override, loads the icon, event and start images, loads
   * the background for the current orientation and builds the hero frames.
   */
  private static void loadAssets() {
    skinOverride = -1;
    // The three images load together under one guard on iconSheet alone. The drawing code treats a
    // missing event or start image as absent and draws a fallback or nothing.
    if (iconSheet == null) {
      iconSheet = GameCanvas.loadImage("/lb_ic.png");
      eventImage = GameCanvas.loadImage("/lb_ev.png");
      startButtonImage = GameCanvas.loadImage("/lb_st.png");
    }
    // backgroundLandscape records the orientation the background was loaded for, so rotating the screen swaps
    // in the matching background.
    if (backgroundImage == null || backgroundLandscape != GameCanvas.landscape) {
      backgroundLandscape = GameCanvas.landscape;
      backgroundImage = null;
      backgroundImage = GameCanvas.loadImage(GameCanvas.landscape ? "/lb_bg_l.png" : "/lb_bg_p.png");
    }
    // Runs after skinOverride was cleared, so the frames show the hero's equipped skin.
    buildHeroFrames();
  }

  /**
   * Builds the lobby animation for shownHeroId. It cuts seven 44x46 cells from the hero sheet at
   * column offsets 0, 1, 2, 3, 12, 13 and 14, doubles each to 88x92, and caches the result until
   * the hero or skin changes.
   */
  static void buildHeroFrames() {
    // A non-negative skinOverride overrides the profile skin. loadAssets resets it to -1 so the
    // saved skin applies again.
    int frameId = (skinOverride >= 0) ? skinOverride : GameProgress.getEquippedSkin(shownHeroId);
    // Frames are rebuilt only when the hero id (shownHeroId) or the skin changes, or when the frames
    // were cleared.
    if (cachedHeroId == shownHeroId && cachedSkinLevel == frameId && animFrames != null) {
      return;
    }
    animFrames = null;
    cachedHeroId = shownHeroId;
    cachedSkinLevel = frameId;
    // The sheet is loaded and then tinted for the chosen skin. If either step yields null, no
    // frames are built.
    Image heroImg = GameCanvas.loadImage(
        "/h" + shownHeroId + ".png");
    heroImg = HeroSkins
        .tintImage(heroImg, shownHeroId, frameId);
    // cachedHeroId and cachedSkinLevel are already updated at this point, but the cache check also
    // requires animFrames to be non-null, so the next call tries again.
    if (heroImg == null)
      return;
    int sourceWidth = 44;
    int spriteHeight = 46;
    // Frames 0 to 3 form the idle loop, and 4 to 6 the end-of-cycle move that drawMainScreen
    // plays.
    int[] frameOffset = { 0, 1, 2, 3, 12, 13, 14 };
    int width = 44;
    int height = spriteHeight;
    int[] pixels = new int[(width + 2) * height];
    // One 88x92 scaling buffer is reused for all frames.
    int[] scaled = new int[width * 2 * height * 2];
    Image[] frames = new Image[frameOffset.length];
    for (int i = 0; i < frameOffset.length; i++) {
      int sourceX = frameOffset[i] * sourceWidth;
      // A cell past the sheet's right edge reuses frame 0. A 176-px-wide sheet holds 4 cells, so
      // frames 4 to 6, at x 528 and beyond, copy frame 0.
      if (sourceX + sourceWidth > heroImg.getWidth()) {
        frames[i] = frames[0];
        continue;
      }
      heroImg.getRGB(pixels, 0, width, sourceX, 0, width, height);
      int destWidth = width * 2;
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          int pixel = pixels[y * width + x];
          // Each source pixel fills a 2x2 block whose top-left index is 2y rows of 88 plus 2x. For
          // example, x 3, y 2 gives 2*2*88 + 6 = 358.
          int idx = (y * 2 * destWidth) + x * 2;
          scaled[idx] = pixel;
          scaled[idx + 1] = pixel;
          scaled[idx + destWidth] = pixel;
          scaled[idx + destWidth + 1] = pixel;
        }
      }
      // Alpha processing is on so transparent sheet pixels stay transparent.
      frames[i] = Image.createRGBImage(scaled, destWidth, height * 2, true);
    }
    // The array is published only after every frame is filled, so drawing never sees a partly
    // built set.
    animFrames = frames;
  }

  /**
   * Frees the lobby background and hero frames and forces a frame rebuild. It runs before searches
   * finish and before a direct battle start. The lobby reloads both when next drawn.
   */
  static void clearCache() {
    backgroundImage = null;
    animFrames = null;
    cachedHeroId = -1;
  }

  private static void drawIcon(Graphics g, int index, int x, int y) {
    if (iconSheet == null)
      return;
    // iconSheet is a row of 20x20 cells, and index selects the cell at x = index * 20.
    g.drawRegion(iconSheet, index * 20, 0, 20, 20, Sprite.TRANS_NONE, x, y,
        Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Computes the lobby hotspot rectangles for the current screen size and orientation. The top bar
   * icons, the right-hand panels, the start and round buttons, the nav strip, the landscape team
   * slots, the hero arrows and the tabs all come from fixed offsets.
   */
  static void layoutRegions() {
    int width = GameCanvas.screenWidth;
    int height = GameCanvas.screenHeight;
    boolean horizontal = GameCanvas.landscape;
    for (int i = 0; i < 32; i++) {
      setRegion(i, 0, 0, 0, 0);
    }
    contentY = horizontal ? 24 : 44;
    int navHeight = horizontal ? 30 : 34;
    navBarY = height - navHeight;
    // Region 0 is the player's avatar in the top-left corner, 22 px in landscape and 30 px in
    // portrait.
    setRegion(0, 2, 1, horizontal ? 22 : 30, horizontal ? 22 : 30);

    // Three 18-px icons, 19 px apart, start 78 px from the right edge. Width 320 puts them at x
    // 242, 261 and 280.
    int iconStart = width - 76 - 2;
    setRegion(5, iconStart, 2, 18, 18);
    setRegion(2, iconStart + 19, 2, 18, 18);
    setRegion(4, iconStart + 38, 2, 18, 18);
    int titleWidth = 64;
    // This follows drawMainScreen's gold and gems buttons at bx and bx + 66. Region 1 lands at bx
    // + 118, 2 px past the 50-px gems button.
    int titleLeft = (horizontal ? 84 : 36) + titleWidth + 2;
    // The y matches the button row drawn at 4 or 26, less 1 px.
    setRegion(1, titleLeft + 50 + 2, (horizontal ? 4 : 26) - 1, 18, 18);
    // Right-hand column for the event bar (region 6) and the two quest cards (7 and 8), stacked 33
    // and 25 px apart.
    int panelWidth = horizontal ? 96 : 98;
    int panelLeft = width - panelWidth - 2;
    setRegion(6, panelLeft, contentY + 3, panelWidth, 30);
    setRegion(7, panelLeft, contentY + 36, panelWidth, 22);
    setRegion(8, panelLeft, contentY + 61, panelWidth, 22);
    // Landscape places the 100x45 start button in the bottom-right corner. Portrait moves it and
    // the two round buttons above the nav bar further down.
    setRegion(15, width - 101, height - 46, 100, 45);
    int iconSize = horizontal ? 26 : 28;
    // The guide (17) and mode (16) round buttons sit left of the start button, 4 px below its top.
    setRegion(17, width - 101 - iconSize - 6, height - 46 + 4, iconSize,
        iconSize);
    setRegion(16, width - 101 - 2 * iconSize - 18, height - 46 + 4, iconSize,
        iconSize);

    // In landscape, the nav strip runs from x 0 to 4 px before region 16, split into five segments
    // with the last taking the remainder. Width 320 puts region 16 at x 149, giving a 145-px strip
    // of five 29-px segments.
    int stripWidth = regionX[16] - 4;
    int segment = stripWidth / 5;
    int[] segmentIds = { 10, 11, 12, 13, 14 };
    for (int i = 0; i < segmentIds.length; i++) {
      int w = (i == segmentIds.length - 1) ? (stripWidth - i * segment)
          : segment;
      setRegion(segmentIds[i], i * segment, navBarY, w, navHeight);
    }
    // Portrait spreads the five nav segments over the full width and raises the start button and
    // round buttons to sit 47 px above the nav bar.
    if (!horizontal) {
      int portraitSegment = width / 5;
      for (int i = 0; i < segmentIds.length; i++) {
        int w = (i == segmentIds.length - 1) ? (width - i * portraitSegment)
            : portraitSegment;
        setRegion(segmentIds[i], i * portraitSegment, navBarY, w, navHeight);
      }
      int spriteY = navBarY - 46 - 1;
      setRegion(15, width - 101, spriteY, 100, 45);
      setRegion(17, width - 101 - iconSize - 6, spriteY + 6, iconSize, iconSize);
      setRegion(16, width - 101 - 2 * iconSize - 18, spriteY + 6, iconSize,
          iconSize);
    }

    int sidebarWidth = 0;
    if (horizontal) {
      // Landscape adds a 28-px sidebar with four 22-px team slots, 27 px apart, starting 5 px
      // below the top bar.
      sidebarWidth = 28;
      for (int i = 0; i < 4; i++) {
        setRegion(i + 18, 3, contentY + 5 + i * 27, 22, 22);
      }
    }

    heroCenterX = horizontal ? 128 : 70;
    pedestalY = horizontal ? 175 : 196;
    avatarX = heroCenterX - 44;
    // The 92-px frame ends 4 px below the pedestal line. For landscape, pedestal 175 gives avatarY
    // 87.
    avatarY = pedestalY + 4 - 92;
    // Region 26 covers the hero's body, from 20 px below the frame top down to the pedestal. A tap
    // there opens that hero on screen 4.
    setRegion(26, heroCenterX - 30, avatarY + 20, 60, pedestalY - avatarY - 20);
    // Previous and next arrows, 14x22, sit 64 px left and 50 px right of the hero centre.
    setRegion(24, heroCenterX - 64, pedestalY - 52, 14, 22);
    setRegion(25, heroCenterX + 50, pedestalY - 52, 14, 22);

    chatBarX = sidebarWidth + 2;
    // The chat bar sits just above the nav bar in landscape, or just above the raised round
    // buttons in portrait.
    chatBarY = horizontal ? (navBarY - 15) : (regionY[16] - 16);
    chatBarWidth = (horizontal ? regionX[16] : width) - 4 - chatBarX;

    // Region 3 stays empty, so neither focus nor taps can reach it, even though activateRegion
    // maps it.
    setRegion(3, 0, 0, 0, 0);

    // The tabs start below the second quest card, which ends at contentY + 83.
    int listTop = contentY + 86;
    int listBottom = (horizontal ? regionY[15] : chatBarY) - 3;
    // Up to three tab rows, one per 26 px available. Landscape at 320x240 has 110..191, which fits
    // 3 rows.
    int rowCount = Math.min(3, Math.max(0, (listBottom - listTop) / 26));
    if (rowCount > 0) {
      // Tab height is shared out with 3-px gaps and capped at 34. In the landscape example, (81 -
      // 6) / 3 = 25 px per tab.
      int slotHeight = Math.min(34, (listBottom - listTop - (rowCount - 1) * 3)
          / rowCount);
      for (int i = 0; i < rowCount; i++) {
        setRegion(29 + i, panelLeft, listTop + i * (slotHeight + 3),
            panelWidth, slotHeight);
      }
    }
  }

  // ===================== Tab Helpers =====================
  private static void drawTabs(Graphics g) {
    // Draws up to three tabs in regions 29 to 31. A tab that layoutRegions left empty for lack of
    // space is skipped.
    for (int i = 0; i < 3; i++) {
      int id = 29 + i;
      if (regionWidth[id] <= 0)
        continue;
      int tx = regionX[id];
      int ty = regionY[id];
      int tw = regionWidth[id];
      int th = regionHeight[id];
      drawPanel(g, tx, ty, tw, th, tabTopColors[i], tabBottomColors[i]);

      // Decorative diagonal lines
      g.setColor(tabTopColors[i] + 0x202020);
      for (int j = 0; j < 4; j++) {
        // Four lines fan from a point near the right edge to the tab's top edge.
        g.drawLine(tx + tw - 18, ty + th / 2, tx + tw - 40 + j * 14, ty + 2);
      }

      // Framed icon at the right edge
      int iconSize = Math.min(th - 4, 30);
      GameCanvas.drawIconScaled(g, tabHeroIds[i], tx + tw - iconSize - 3, ty + (th - iconSize) / 2, iconSize);
      g.setColor(0xD0B060);
      g.drawRect(tx + tw - iconSize - 4, ty + (th - iconSize) / 2 - 1,
          iconSize + 1, iconSize + 1);

      // Tab title and subtitle
      g.setClip(tx + 2, ty, tw - iconSize - 8, th);
      GameCanvas.setCurrentFont(GameCanvas.mediumFont);
      GameCanvas.drawShadowText(g, tabLabels[i], tx + 5, ty + 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
      GameCanvas.setCurrentFont(GameCanvas.smallFont);
      // The subtitle is drawn only when the tab can hold two small lines.
      if (th >= (GameCanvas.smallLineHeight << 1) + 2) {
        GameCanvas.drawShadowText(g, tabSubtitles[i], tx + 5, ty + 2 + GameCanvas.smallLineHeight,
            Graphics.TOP | Graphics.LEFT, (i == 1) ? 0xFFD060 : 0xA0E0D0);
      }
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

      // Notification badges
      boolean eventAlert = (i == 2) && (Tournament.stage == 0
          || (Tournament.stage == 1
              || (Tournament.stage == 2 || Tournament.stage == 3) && Tournament.findPlayerOpponent() >= 0));
      if (eventAlert) {
        drawBadge(g, tx + tw - 4, ty + 3);
      }
      // The first tab always carries a small red corner mark.
      if (i == 0) {
        g.setColor(0xE04040);
        g.fillRect(tx, ty, 3, 3);
      }
    }
  }

  // ===================== Badge Helpers =====================

  private static boolean hasUnclaimedMission() {
    // True when any of the five missions has reached its target and its bit in
    // GameProgress.dailyClaimed is still clear.
    for (int i = 0; i < 5; i++) {
      if (isMissionDone(i) && (GameProgress.dailyClaimed & (1 << i)) == 0)
        return true;
    }
    return false;
  }

  private static boolean hasUnclaimedMail() {
    for (int i = 0; i < 3; i++) {
      // mailGold, mailGoldCards and mailChests must be assigned before this runs. Bit i of the
      // seen flags marks item i as already seen.
      int total = mailGold[i] + mailGoldCards[i] + mailChests[i];
      if (total > 0 && (GameProgress.mailClaimed & (1 << i)) == 0)
        return true;
    }
    return false;
  }

  private static boolean hasDailyNotice() {
    // The daily notice shows when today's sign-in is not yet claimed or EventScreen reports
    // pending updates.
    if (GameProgress.signInDay != GameProgress.currentDay() || EventScreen.hasPendingUpdates())
      return true;
    return false;
  }

  private static boolean hasUnclaimedAchievement() {
    // True when any of the nine achievements is reached but not yet claimed.
    for (int i = 0; i < 9; i++) {
      if (isAchievementDone(i) && (GameProgress.achievementsClaimed & (1 << i)) == 0)
        return true;
    }
    return false;
  }

  /**
   * A red dot about 7 px across, centred on (x, y), with a white outline.
   */
  private static void drawBadge(Graphics g, int x, int y) {
    g.setColor(0xFF2020);
    g.fillArc(x - 3, y - 3, 7, 7, 0, 360);
    g.setColor(0xFFFFFF);
    g.drawArc(x - 3, y - 3, 6, 6, 0, 360);
  }

  // ===================== Drawing Helpers =====================

  private static void drawChevron(Graphics g, int x, int y, int color) {
    // Two stacked '>' strokes 1 px apart make a bold chevron 7 px tall, centred vertically on y.
    g.setColor(color);
    g.drawLine(x, y - 3, x + 3, y);
    g.drawLine(x + 3, y, x, y + 3);
    g.drawLine(x + 1, y - 3, x + 4, y);
    g.drawLine(x + 4, y, x + 1, y + 3);
  }

  /**
   * Gradient fill with a light outer border and a dark inner border, the frame style of the lobby
   * panels and tabs.
   */
  private static void drawPanel(Graphics g, int x, int y, int width,
      int height, int colorTop, int colorBottom) {
    GameCanvas.fillGradient(g, x, y, width, height, colorTop, colorBottom);
    g.setColor(0xB08848);
    g.drawRect(x, y, width - 1, height - 1);
    g.setColor(0x4A3A28);
    g.drawRect(x + 1, y + 1, width - 3, height - 3);
  }

  /**
   * A 16-px-high rounded pill. The icon overlaps its left edge by 2 px, and the label starts 17 px
   * in, vertically centred.
   */
  private static void drawTabButton(Graphics g, int x, int y, int width,
      int iconIndex, String label, int color) {
    g.setColor(0x0A0E22);
    g.fillRoundRect(x, y, width, 16, 6, 6);
    g.setColor(0x3A4478);
    g.drawRoundRect(x, y, width - 1, 15, 6, 6);
    drawIcon(g, iconIndex, x - 2, y - 2);
    GameCanvas.drawShadowText(g, label, x + 17, y + (16 - GameCanvas.smallLineHeight) / 2 + 1,
        Graphics.TOP | Graphics.LEFT, color);
  }

    /**
     * Paints the lobby in layers: the background, the pedestal and hero animation, the top bar
     * with the profile and currencies, the right panels and tabs, the chat bar, the nav bar, the
     * start and round buttons, and finally the focus glow over the focused region.
     */
    private static void drawMainScreen(Graphics g) {
        int sw = GameCanvas.screenWidth;
        int sh = GameCanvas.screenHeight;
        boolean ls = GameCanvas.landscape;

        // Assets reload when an image is missing or when backgroundLandscape no longer matches the current
        // orientation flag.
        if (iconSheet == null || backgroundImage == null || backgroundLandscape != GameCanvas.landscape) {
            loadAssets();
        }

        g.setColor(0x0E1228);
        g.fillRect(0, 0, sw, sh);

        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // Pulsing pedestal under the hero
        long t = GameCanvas.frameTime;
        // bob rises 0..4 and falls back every 960 ms. The pedestal ring and the hero arrows both
        // follow it.
        int phase = (int) (t / 120L % 8L);
        int bob = phase < 4 ? phase : 8 - phase;
        g.setColor(0x3070D0);
        // The outer ring widens by bob on each side, so its width pulses between 52 and 60 px.
        g.drawArc(heroCenterX - 26 - bob, pedestalY - 6, 52 + (bob << 1), 12, 0, 360);
        g.setColor(0x60B0FF);
        g.drawArc(heroCenterX - 20, pedestalY - 4, 40, 8, 0, 360);

        if (animFrames != null) {
            // Each 6000 ms cycle spends 5100 ms in the idle loop 0,1,2,3,2,1 (250 ms per step),
            // then plays frames 4, 5 and 6 for 300 ms each. cyc 5500 shows frame 5.
            int cyc = (int) (t % 6000L);
            int frame;
            if (cyc > 5100) {
                frame = 4 + (int) Math.min(2L, (cyc - 5100) / 300L);
            } else {
                frame = new int[]{0, 1, 2, 3, 2, 1}[(int) (t / 250L % 6L)];
            }
            // Frames past the sheet's width may be copies of frame 0, so a frame is drawn only
            // when it exists.
            if (animFrames[frame] != null) {
                g.drawImage(animFrames[frame], avatarX, avatarY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Previous/next hero arrows, bobbing with the pedestal
        drawIcon(g, 24, regionX[24] - 3, regionY[24] + 1 + (bob > 2 ? -1 : 0));
        drawIcon(g, 25, regionX[25] - 3, regionY[25] + 1 + (bob > 2 ? -1 : 0));

        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        int ny = pedestalY + 3;
        String name = GameData.heroNames[shownHeroId];
        // The name plate is 16 px wider than the localised name and centred on the hero.
        int nw = GameCanvas.mediumFont.stringWidth(GameCanvas.localize(name)) + 16;
        g.setColor(0x0C1028);
        g.fillRoundRect(heroCenterX - nw / 2, ny, nw, GameCanvas.mediumLineHeight + 1, 6, 6);
        GameCanvas.drawOutlinedText(g, name, heroCenterX, ny, Graphics.HCENTER | Graphics.TOP, 0xFFD860);

        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // The line under the name is drawn only when it ends above the chat bar.
        if (ny + GameCanvas.mediumLineHeight + GameCanvas.smallLineHeight < chatBarY) {
            GameCanvas.drawShadowText(g, GameProgress.isUnlocked(shownHeroId) ? "Tướng nổi bật" : "Chưa sở hữu", heroCenterX, ny + GameCanvas.mediumLineHeight, Graphics.HCENTER | Graphics.TOP,
                    0xD0D8FF);
        }

        // The top bar is painted after the hero so it covers anything reaching above contentY.
        GameCanvas.fillGradient(g, 0, 0, sw, contentY, 0x161C40, 0x0C1028);
        g.setColor(0xB08848);
        g.drawLine(0, contentY - 1, sw, contentY - 1);

        // Avatar size comes from region 0, which differs by orientation.
        int bs = regionWidth[0];
        GameCanvas.drawIconScaled(g, GameProgress.mainHero, 3, 2, bs - 2);
        GameCanvas.drawFrame(g, 2, 1, bs, bs, 0xE0B040);

        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        int tx = bs + 6;
        GameCanvas.drawShadowText(g, GameProgress.playerName, tx, ls ? 0 : 1, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);

        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        int ly = ls ? 12 : 15;
        GameCanvas.drawShadowText(g, new StringBuffer().append("Lv ").append(GameProgress.level).toString(), tx, ly, Graphics.TOP | Graphics.LEFT, 0xFFE080);

        // The experience bar starts 4 px after the level text.
        int expBarX = tx + GameCanvas.smallFont.stringWidth(new StringBuffer().append("Lv ").append(GameProgress.level).toString()) + 4;
        int expBarW = ls ? 26 : 40;
        g.setColor(0x0A0E22);
        g.fillRect(expBarX, ly + GameCanvas.smallLineHeight / 2 - 1, expBarW, 4);
        // expMax is at least 1, so the division below cannot be by zero. exp is clamped to 0..expMax, so
        // the fill stays within expBarW. For example, expBarW 40, exp 30 and expMax 120 fill 10 px.
        int expMax = Math.max(1, GameProgress.expForNextLevel());
        g.setColor(0xE0B040);
        g.fillRect(expBarX, ly + GameCanvas.smallLineHeight / 2 - 1, expBarW * Math.min(expMax, Math.max(0, GameProgress.exp)) / expMax, 4);
        // In portrait an extra icon follows the experience bar.
        if (!ls) {
            drawIcon(g, 27, expBarX + expBarW + 4, 2);
        }

        // These positions must match the region 1 calculation in layoutRegions, which places its
        // icon just past the gems button.
        int bx = ls ? 84 : 36;
        int by = ls ? 4 : 26;
        drawTabButton(g, bx, by, 64, 17, GameCanvas.formatThousands(GameProgress.gold), 0xFFE080);
        String gemsText = GameCanvas.formatThousands(GameProgress.gems);
        int gemsButtonW = 50;
        drawTabButton(g, bx + 66, by, gemsButtonW, 18, gemsText, 0xFF9AD0);

        g.setColor(0x1A3A90);
        // Region 1's icon sits on a filled square. Its badge uses the same unclaimed-mission test
        // as the event bar.
        g.fillRect(regionX[1], regionY[1] + 1, 16, 16);
        drawIcon(g, 20, regionX[1] - 2, regionY[1] - 1);
        if (hasUnclaimedMission()) {
            drawBadge(g, regionX[1] + 15, regionY[1] + 2);
        }

        // Regions 5, 2 and 4 carry icons 13, 14 and 15. Region 4 also draws icon 16 one cell to
        // its right.
        drawIcon(g, 13, regionX[5] - 1, regionY[5] - 1);
        drawIcon(g, 14, regionX[2] - 1, regionY[2] - 1);

        if (hasUnclaimedMail()) {
            drawBadge(g, regionX[2] + 15, regionY[2] + 2);
        }

        drawIcon(g, 15, regionX[4] - 1, regionY[4] - 1);
        drawIcon(g, 16, regionX[4] + 18, regionY[4] - 1);

        // Team slots (landscape only)
        if (ls && regionWidth[18] > 0) {
            // A backing panel spans from above slot 18 to below slot 21.
            int teamPanelY = regionY[18] - 3;
            drawPanel(g, 0, teamPanelY, 28, regionY[21] + regionHeight[21] + 3 - teamPanelY, 0x161E44, 0x0C1028);
            for (int i = 0; i < 4; i++) {
                int si = i + 18;
                // Slots 18..20 show the friendHeroIds heroes with a green dot, and slot 21 is an empty
                // slot with a plus-style icon.
                if (i < 3) {
                    GameCanvas.drawIconScaled(g, friendHeroIds[i], regionX[si], regionY[si], 22);
                    g.setColor(0x6A5A2A);
                    g.drawRect(regionX[si] - 1, regionY[si] - 1, 23, 23);
                    g.setColor(0x30D040);
                    g.fillArc(regionX[si] + 16, regionY[si] + 16, 6, 6, 0, 360);
                } else {
                    g.setColor(0x1A2450);
                    g.fillRect(regionX[si], regionY[si], 22, 22);
                    g.setColor(0x5A6AA8);
                    g.drawRect(regionX[si], regionY[si], 21, 21);
                    drawIcon(g, 13, regionX[si] + 1, regionY[si] + 1);
                }
            }
        }

        // Event bar (slot 6)
        drawPanel(g, regionX[6], regionY[6], regionWidth[6], regionHeight[6], 0x2A3A8A, 0x141C48);
        // The event picture is vertically centred at the panel's left edge when it loaded.
        if (eventImage != null) {
            g.drawImage(eventImage, regionX[6] + 2, regionY[6] + (regionHeight[6] - eventImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        GameCanvas.drawShadowText(g, "Sự kiện", regionX[6] + regionWidth[6] - 10, regionY[6] + regionHeight[6] - GameCanvas.smallLineHeight - 3, Graphics.RIGHT | Graphics.TOP,
                0xFFFFFF);
        drawChevron(g, regionX[6] + regionWidth[6] - 8, regionY[6] + regionHeight[6] / 2, 0xFFFFFF);
        // The event bar's badge uses the same unclaimed-mission test as region 1.
        if (hasUnclaimedMission()) {
            drawBadge(g, regionX[6] + regionWidth[6] - 4, regionY[6] + 3);
        }

        // Quest cards (slots 7 and 8)
        String[] questTitles = {"Trận đấu mỗi ngày", "Sổ sứ mệnh"};
        int[] questIcons = {21, 22};
        for (int qi = 0; qi < 2; qi++) {
            int si = qi + 7;
            drawPanel(g, regionX[si], regionY[si], regionWidth[si], regionHeight[si], 0x2A2236, 0x161424);
            drawIcon(g, questIcons[qi], regionX[si] + 1, regionY[si] + (regionHeight[si] - 20) / 2);
            // The clip keeps the title clear of the 9 px the chevron uses.
            g.setClip(regionX[si], regionY[si], regionWidth[si] - 9, regionHeight[si]);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(questTitles[qi], regionWidth[si] - 31), regionX[si] + 22, regionY[si] +
                    (regionHeight[si] - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
            g.setClip(0, 0, sw, sh);
            drawChevron(g, regionX[si] + regionWidth[si] - 8, regionY[si] + regionHeight[si] / 2, 0xE0C080);
            // The first quest card badges on the daily notice, and the second on an unclaimed
            // achievement.
            boolean hasBadge = qi == 0 ? hasDailyNotice() : hasUnclaimedAchievement();
            if (hasBadge) {
                drawBadge(g, regionX[si] + regionWidth[si] - 4, regionY[si] + 3);
            }
        }

        drawTabs(g);

        // Chat bar
        g.setColor(0x0A0E22);
        // The chat bar is one small line plus 3 px high, and its text is clipped to the area right
        // of the icon.
        g.fillRect(chatBarX, chatBarY, chatBarWidth, GameCanvas.smallLineHeight + 3);
        g.setColor(0x2A3466);
        g.drawRect(chatBarX, chatBarY, chatBarWidth - 1, GameCanvas.smallLineHeight + 2);
        drawIcon(g, 26, chatBarX - 2, chatBarY + (GameCanvas.smallLineHeight + 3 - 20) / 2);
        g.setClip(chatBarX + 16, chatBarY, chatBarWidth - 18, GameCanvas.smallLineHeight + 3);
        // For 2500 ms after focusTime the bar shows the highlighted entry's label, and after
        // that a chat line. The player-name and message indices stay within 0..234 and 0..9.
        if (GameCanvas.frameTime - focusTime < 2500) {
            GameCanvas.drawShadowText(g, new StringBuffer().append("▶ ").append(regionLabels[focusedRegion]).toString(), chatBarX + 17, chatBarY + 2, Graphics.TOP | Graphics.LEFT, 0xFFFFA0);
        } else {
            // The nickname index is chatSeed / 7 modulo 235, and the message index chatSeed modulo
            // 10. chatSeed 300 gives nickname 42 and message 0.
            GameCanvas.drawShadowText(g, new StringBuffer().append(GameData.playerNicknames[chatSeed / 7 % 235]).append(": ")
                    .append(GameData.chatMessages[chatSeed % 10]).toString(), chatBarX + 17, chatBarY + 2, Graphics.TOP | Graphics.LEFT, 0x80C8FF);
        }
        g.setClip(0, 0, sw, sh);

        // Bottom nav bar (5 slots: Shop, Bag, Heroes, Gear, Quests)
        int navW = ls ? regionX[14] + regionWidth[14] : sw;
        GameCanvas.fillGradient(g, 0, navBarY, navW, sh - navBarY, 0x161C40, 0x080A18);
        g.setColor(0xB08848);
        g.drawLine(0, navBarY, navW, navBarY);

        int[] navSlots = {10, 11, 12, 13, 14};
        int[] navIcons = {6, 7, 8, 9, 11};
        String[] navLabels = ls ? new String[]{"Shop", "Túi", "Tướng", "Đồ", "N.vụ"}
                : new String[]{"Shop", "Túi đồ", "Tướng", "Trang bị", "Nhiệm vụ"};
        for (int ni = 0; ni < 5; ni++) {
            int si = navSlots[ni];
            // A divider is drawn before every segment except the first.
            if (ni > 0) {
                g.setColor(0x2A3060);
                g.drawLine(regionX[si], navBarY + 6, regionX[si], sh - 6);
            }
            drawIcon(g, navIcons[ni], regionX[si] + (regionWidth[si] - 20) / 2, navBarY + 1);
            g.setClip(regionX[si], navBarY, regionWidth[si], sh - navBarY);
            GameCanvas.drawShadowText(g, navLabels[ni], regionX[si] + regionWidth[si] / 2, sh - GameCanvas.smallLineHeight - 2, Graphics.HCENTER | Graphics.TOP, 0xF0F0FF);
            g.setClip(0, 0, sw, sh);
            // The quests slot shows the daily-notice badge.
            if (si == 14 && hasDailyNotice()) {
                drawBadge(g, regionX[si] + regionWidth[si] / 2 + 9, navBarY + 4);
            }
        }

        // START button
        int sx = regionX[15];
        int sy = regionY[15];
        // With the start image present, a dark strip is drawn first, and the mode label printed
        // afterwards sits on it. Without the image, a gradient box with a large title replaces it.
        if (startButtonImage != null) {
            g.setColor(0x12162C);
            g.fillRect(sx + 34, sy + 33, 32, 8);
            g.drawImage(startButtonImage, sx, sy, Graphics.TOP | Graphics.LEFT);
        } else {
            GameCanvas.fillGradient(g, sx, sy, 100, 40, 0xFFD890, 0xC07020);
            GameCanvas.setCurrentFont(GameCanvas.largeFont);
            GameCanvas.drawOutlinedText(g, "START", sx + 50, sy + 8, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
        }
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // The label under the start button shows the cancel text while a search runs, otherwise
        // the short name of the chosen mode.
        GameCanvas.drawShadowText(g, searching ? "Hủy tìm" : GameData.gameModeShortNames[GameProgress.modeEntry], sx + 50, sy + 32, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);

        // Modes/Guide buttons (slots 16, 17)
        drawIconLabel(g, 16, 27, "Chế độ");
        drawIconLabel(g, 17, 4, "H.dẫn");

        // focusedRegion doubles as the highlighted slot index, so it must stay within the 32 layout
        // slots.
        GameCanvas.drawSelectionGlow(g, regionX[focusedRegion], regionY[focusedRegion], regionWidth[focusedRegion], regionHeight[focusedRegion]);
    }

    /**
     * Draws a round button for a region: a dark disc, a gradient face, a double gold ring, the
     * icon centred and an outlined label starting 2 px above the bottom edge.
     */
    private static void drawIconLabel(Graphics g, int regionId, int iconId, String label) {
        int x = regionX[regionId];
        int y = regionY[regionId];
        int bs = regionWidth[regionId];
        g.setColor(0x0A0E22);
        g.fillArc(x - 1, y - 1, bs + 2, bs + 2, 0, 360);
        GameCanvas.fillGradient(g, x + 3, y + 3, bs - 6, bs - 6, 0x3A4A9A, 0x161C48);
        g.setColor(0xD0A850);
        g.drawArc(x, y, bs - 1, bs - 1, 0, 360);
        g.drawArc(x + 1, y + 1, bs - 3, bs - 3, 0, 360);
        drawIcon(g, iconId, x + (bs - 20) / 2, y + (bs - 20) / 2);
        GameCanvas.drawOutlinedText(g, label, x + bs / 2, y + bs - 2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
    }

    /**
     * Returns the first hero from id 10 to 49 that is not owned and costs no more than the current
     * gold, or -1 when there is none. Ids below 10 are not considered.
     */
    private static int findAffordableHero() {
        for (int i = 10; i < 50; i++) {
            if (!GameProgress.isUnlocked(i) && GameProgress.gold >= GameData.tierPrices[GameData.heroPriceTiers[i]]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Performs the action of a lobby region id: most ids open a screen, some show a toast or
     * message, the arrows cycle the shown hero, and region 15 starts or cancels a search.
     */
    private static void activateRegion(int region) {
        switch (region) {
            case 0:
                GameCanvas.setScreen(13);
                break;

            case 1:
            case 3:
            case 6:
                GameCanvas.setScreen(11);
                break;

            case 2:
                GameCanvas.setScreen(12);
                break;

            case 4:
                GameCanvas.setScreen(9);
                break;

            case 5:
                GameCanvas.showToast("Game offline: chưa có bạn bè");
                break;

            case 7:
            case 14:
                GameCanvas.setScreen(7);
                break;

            case 8:
            case 27:
                GameCanvas.setScreen(8);
                break;

            case 9:
            case 10:
                // Regions 9 and 10 both open the hero shop. Only region 9 then moves the selection
                // to an affordable hero, and it does so after the screen switch, so it takes
                // effect last.
                heroShopMode = true;
                GameCanvas.setScreen(4);
                int idx = findAffordableHero();
                if (idx >= 0 && region == 9) {
                    selectedIndex = idx;
                }
                break;

            case 11:
                GameCanvas.setScreen(6);
                break;

            case 12:
                // Region 12 opens the own-heroes grid rather than the shop.
                heroShopMode = false;
                GameCanvas.setScreen(4);
                break;

            case 13:
                GameCanvas.setScreen(5);
                break;

            case 15:
                // The start button starts a match, or cancels a running search.
                selectMenuEntry();
                break;

            case 16:
                GameCanvas.setScreen(3);
                break;

            case 17:
                GameCanvas.setScreen(10);
                break;

            case 18:
            case 19:
            case 20:
                // region is 18..20 here, so region - 18 indexes friendNames at 0..2.
                GameCanvas.showToast(new StringBuffer().append(friendNames[region - 18]).append(" đang online — mời vào đội khi bấm START")
                        .toString());
                break;
            case 21:
                GameCanvas.showToast("Mời bạn: game offline, đồng đội là máy");
                break;
            case 24:
                // Adding 50 - 1 before the modulo keeps the result non-negative, so hero 0 wraps
                // to 49 instead of -1. Both arrow cases keep shownHeroId in 0..49.
                shownHeroId = (shownHeroId + 50 - 1) % 50;
                // Clearing the override makes the newly shown hero appear in its equipped skin.
                skinOverride = -1;
                buildHeroFrames();
                SoundManager.playSound(0);
                break;
            case 25:
                shownHeroId = (shownHeroId + 1) % 50;
                skinOverride = -1;
                buildHeroFrames();
                SoundManager.playSound(0);
                break;
            case 26:
                // Tapping the hero opens screen 4 with that hero selected: the shop view if the
                // hero is not owned, otherwise the own-heroes grid.
                heroShopMode = !GameProgress.isUnlocked(shownHeroId);
                GameCanvas.setScreen(4);
                selectedIndex = shownHeroId;
                break;
            case 28:
                GameCanvas.showToast("Bang hội: sắp ra mắt");
                break;
            case 29:
                GameCanvas.showMessageDialog(0, "TRỢ THỦ\n\nSắp ra mắt! Trợ thủ đi cùng tướng, tự động hỗ trợ trong trận.");
                break;
            case 30:
                GameCanvas.setScreen(15);
                break;
            case 31:
                GameCanvas.setScreen(16);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds filteredIds from the 12 mode entries on the current tab and pulls cursorIndex back
     * inside the new count.
     */
    private static void rebuildFilteredList() {
        int count = 0;
        // Matches are collected in ascending mode order, and filteredIds needs room for all 12.
        // With no match, filteredCount is 0 and cursorIndex ends at -1.
        for (int i = 0; i < 12; i++) {
            if (GameData.entryTabs[i] == currentFilter) {
                filteredIds[count++] = i;
            }
        }
        filteredCount = count;
        // Only an overflowing cursor is pulled back. Callers that switch tabs also set it to 0
        // themselves.
        if (cursorIndex >= filteredCount) {
            cursorIndex = filteredCount - 1;
        }
    }

    /**
     * Starts the chosen mode, or cancels a search that is already running. The saved entry selects
     * the mode and match size, and modes 7 and 10 take their own routes.
     */
    private static void selectMenuEntry() {
        SoundManager.playSound(0);
        if (searching) {
            cancelSearch();
            return;
        }
        // A modeEntry outside 0..11 falls back to entry 0, because it indexes entryGameModes and entryMatchSizes.
        int s = GameProgress.modeEntry >= 0 && GameProgress.modeEntry < 12 ? GameProgress.modeEntry : 0;
        MatchDraft.modeListIndex = s;
        int mode = GameData.entryGameModes[s];
        MatchDraft.gameMode = mode;
        // Mode 7 frees lobby caches and starts BattleScreen directly. Mode 10 opens screen 17.
        // Every other mode goes through MatchDraft.initMatch with the entry's match size and the
        // saved AI difficulty.
        if (mode == 7) {
            clearCache();
            BattleScreen.start(GameProgress.aiDifficulty);
            return;
        }
        if (MatchDraft.gameMode == 10) {
            GameCanvas.setScreen(17);
            return;
        }
        MatchDraft.initMatch(GameData.entryMatchSizes[s], GameProgress.aiDifficulty);
    }

    /**
     * Draws the mode-select screen. In landscape the filter tabs are stacked on the left, the mode
     * list is in the middle and the hero and description are on the right. In portrait the tabs
     * are on top, the list is below them and the description and button are at the bottom. It
     * stores every rectangle the pointer handler needs.
     */
    private static void drawModeSelect(Graphics g) {
		int sw = GameCanvas.screenWidth, sh = GameCanvas.screenHeight;
		boolean landscape = GameCanvas.landscape;
		GameCanvas.fillGradient(g, 0, 0, sw, sh, 2763866, 1054260);
		// Header accent lines
		g.setColor(3422314);
		// Six diagonal accent lines across the right part of the screen.
		for (int i = 0; i < 6; i++) g.drawLine(sw*3/5 + i*18, 0, sw-40 + i*30, sh);

		int hh = GameCanvas.mediumLineHeight + 8;
		g.setColor(15777888);
		// A left-pointing arrow made of a triangle and a bar. The pointer handler treats taps in
		// the header left of x 60 as back.
		g.fillTriangle(6, hh/2, 13, hh/2-5, 13, hh/2+5);
		g.fillRect(12, hh/2-1, 8, 3);
		GameCanvas.setCurrentFont(GameCanvas.mediumFont);
		GameCanvas.drawShadowText(g, "Ch\u1ecdn", 26, 4, Graphics.TOP | Graphics.LEFT, 16777215);
		GameCanvas.setCurrentFont(GameCanvas.smallFont);
		// The right side of the header shows the AI level and the digit keys that change it.
		GameCanvas.drawShadowText(g, new StringBuffer().append("AI: ").append(aiNames[GameProgress.aiDifficulty]).append(" [1][3]").toString(), sw-4, (hh-GameCanvas.smallLineHeight)/2, Graphics.RIGHT | Graphics.TOP, 12634367);
		// Assumes cursorIndex points at a valid entry of filteredIds. The description below is
		// taken from this mode.
		int idx = filteredIds[cursorIndex];
		// ── Filter tabs (PVP / giải trí) ──
		String[] tabNames = {"PVP", "Ch\u1ebf \u0111\u1ed9 gi\u1ea3i tr\u00ed"};
		// Icon cell for each filter tab, drawn from the icon sheet.
		int[] tabIcons = {2, 21};
		// Landscape: tabs xếp dọc bên trái; portrait: 2 tabs ngang
		int listLeft;        // x bắt đầu panel modelist
		int listWidth;       // chiều rộng list
		int descColumnX;      // x bắt đầu vùng mô tả bên phải (landscape) hoặc -1
		if (landscape) {
			filterTabWidth  = 58;
			filterTabHeight  = 50;
			for (int ti = 0; ti < 2; ti++) {
				filterTabX[ti] = 2;
				// Tabs are 58x50 and 8 px apart. A header height of 24 puts them at y 34 and 92.
				filterTabY[ti] = hh + 10 + ti * (filterTabHeight + 8);
				boolean isCurrentFilter = (ti == currentFilter);
				if (isCurrentFilter) {
					g.setColor(3817080);
					g.fillRect(filterTabX[ti], filterTabY[ti], filterTabWidth, filterTabHeight);
					g.setColor(15777888);
					g.fillRect(filterTabX[ti], filterTabY[ti], 2, filterTabHeight);
				}
				drawIcon(g, tabIcons[ti], filterTabX[ti] + (filterTabWidth - 20) / 2, filterTabY[ti] + 3);
				g.setClip(filterTabX[ti], filterTabY[ti], filterTabWidth, filterTabHeight);
				// The tab name is wrapped to the tab width and at most two lines are drawn.
				String[] nameLines = GameCanvas.wrapText(GameCanvas.localize(tabNames[ti]), filterTabWidth - 4);
				for (int k = 0; k < nameLines.length && k < 2; k++) {
					g.setColor(isCurrentFilter ? 16769168 : 10528976);
					GameCanvas.drawText(g, nameLines[k], filterTabX[ti] + filterTabWidth / 2, filterTabY[ti] + 24 + k * GameCanvas.smallLineHeight, Graphics.HCENTER | Graphics.TOP);
				}
				g.setClip(0, 0, sw, sh);
				// The glow marks the current tab only while focus is on the tabs.
				if (focusMode == 0 && isCurrentFilter) GameCanvas.drawSelectionGlow(g, filterTabX[ti], filterTabY[ti], filterTabWidth, filterTabHeight);
			}

			listLeft   = 64;
			listWidth  = sw * 52 / 100 - 4;
			// The description column starts 6 px right of the list, e.g. sw 320: listWidth =
			// 320*52/100 - 4 = 162, so descColumnX = 64 + 162 + 6 = 232.
			descColumnX = listLeft + listWidth + 6;
		} else {
			// In portrait the two tabs split the width, each drawn 2 px narrower to leave a gap.
			filterTabWidth  = (sw - 8) / 2;
			filterTabHeight  = GameCanvas.smallLineHeight + 10;
			for (int ti = 0; ti < 2; ti++) {
				filterTabX[ti] = 4 + ti * filterTabWidth;
				filterTabY[ti] = hh + 2;
				boolean isCurrentFilter = (ti == currentFilter);
				g.setColor(isCurrentFilter ? 3817080 : 1843272);
				g.fillRect(filterTabX[ti], filterTabY[ti], filterTabWidth - 2, filterTabHeight);
				if (isCurrentFilter) { g.setColor(15777888); g.fillRect(filterTabX[ti], filterTabY[ti] + filterTabHeight - 2, filterTabWidth - 2, 2); }
				GameCanvas.drawShadowText(g, GameCanvas.truncateText(tabNames[ti], filterTabWidth - 6), filterTabX[ti] + filterTabWidth/2, filterTabY[ti] + 5, Graphics.HCENTER | Graphics.TOP, isCurrentFilter ? 16769168 : 10528976);
				if (focusMode == 0 && isCurrentFilter) GameCanvas.drawSelectionGlow(g, filterTabX[ti], filterTabY[ti], filterTabWidth - 2, filterTabHeight);
			}

			listLeft   = 6;          // list chiếm toàn bộ bên dưới
			listWidth  = sw - 12;
			descColumnX = -1;
		}

		listX = listLeft;
		// In landscape the list starts just under the header. In portrait it starts below the
		// tabs.
		listTopY = landscape ? hh + 8 : hh + filterTabHeight + 8;
		itemWidth = listWidth;

		// Each card holds a medium title line and a small duration line.
		itemHeight = GameCanvas.smallLineHeight * 2 + 10;
		// Portrait reserves room at the bottom for the three-line description and the start
		// button.
		int listEndY = landscape ? sh - 6 : sh - (GameCanvas.smallLineHeight * 3 + GameCanvas.mediumLineHeight + 26);
		// At least one card is treated as visible so the cursor-follow scroll below stays defined.
		int visibleCount = Math.max(1, (listEndY - listTopY) / (itemHeight + 4));
		// The scroll follows the cursor in both directions, as in the main menu list.
		if (cursorIndex < scrollIndex) scrollIndex = cursorIndex;
		if (cursorIndex >= scrollIndex + visibleCount) scrollIndex = cursorIndex - visibleCount + 1;
		// Vẽ item + focus
		for (int i2 = scrollIndex; i2 < filteredCount && i2 < scrollIndex + visibleCount; i2++) {
			int gi = filteredIds[i2];
			int iy = listTopY + (i2 - scrollIndex) * (itemHeight + 4);
			boolean sel = (i2 == cursorIndex);
			// The card whose mode index equals GameProgress.modeEntry gets the highlighted border and the
			// dot, independent of the cursor.
			boolean cur = (gi == GameProgress.modeEntry);

			GameCanvas.fillGradient(g, listX, iy, itemWidth, itemHeight, sel ? 5923504 : 3949186, sel ? 4212364 : 2895976);
			g.setColor(cur ? 15777888 : 6976192);
			g.drawRect(listX, iy, itemWidth - 1, itemHeight - 1);

			GameCanvas.setCurrentFont(GameCanvas.mediumFont);
			GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameData.gameModes[gi], itemWidth - 12), listX + 8, iy + 3, Graphics.TOP | Graphics.LEFT, 16777215);
			GameCanvas.setCurrentFont(GameCanvas.smallFont);
			GameCanvas.drawShadowText(g, GameData.gameModeDurations[gi], listX + 8, iy + 3 + GameCanvas.mediumLineHeight, Graphics.TOP | Graphics.LEFT, 10528976);

			if (cur) {
				g.setColor(15777888);
				g.fillArc(listX + itemWidth - 12, iy + itemHeight/2 - 3, 6, 6, 0, 360);
			}
			// The cursor glow shows only while focus is on the list.
			if (sel && focusMode == 1) {
				GameCanvas.drawSelectionGlow(g, listX, iy, itemWidth, itemHeight);
			}
		}
		// Scroll arrows list
		if (scrollIndex > 0) {
			g.setColor(15777888);
			g.fillTriangle(listX + itemWidth/2 - 5, listTopY - 1, listX + itemWidth/2 + 5, listTopY - 1, listX + itemWidth/2, listTopY - 6);
		}
		if (scrollIndex + visibleCount < filteredCount) {
			int ay = listTopY + visibleCount * (itemHeight + 4) - 2;
			g.setColor(15777888);
			g.fillTriangle(listX + itemWidth/2 - 5, ay, listX + itemWidth/2 + 5, ay, listX + itemWidth/2, ay + 5);
		}
		int descX, descY, descW;
		if (landscape) {
			// Landscape shows the lobby hero's animation in the description column, so its frames
			// are built here if needed.
			buildHeroFrames();
			// The sheet may still be missing after buildHeroFrames(), so the image is only drawn
			// when frame 0 exists.
			if (animFrames != null && animFrames[0] != null) {
				// Cycles frames 0 to 3, one every 220 ms of GameCanvas.frameTime. The sheet needs at least
				// four frames.
				g.drawImage(animFrames[(int) (GameCanvas.frameTime / 220L % 4L)], descColumnX + (sw - descColumnX) / 2, sh - GameCanvas.mediumLineHeight - 70, Graphics.HCENTER | Graphics.BOTTOM);
			}
			descX = descColumnX;
			descY = hh + 8;
			descW = sw - descColumnX - 4;
		} else {
			// Portrait: mo ta nam duoi danh sach
			descX = 6;
			descY = listEndY + 4;
			descW = sw - 12;
		}
		// Draw description text with color
		String[] descLines = GameCanvas.wrapText(GameCanvas.localize(GameData.gameModeDescriptions[idx]), descW);
		drawFadeOverlay(g, 0);
		for (int dl = 0; dl < descLines.length && dl < 3; dl++) {
			GameCanvas.drawShadowText(g, descLines[dl], descX, descY + dl * GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 14738687);
		}
		{
			// In landscape the start button is at most 100 px wide and fits inside the description
			// column. In portrait it is 110 px.
			int btnW = landscape ? Math.min(100, sw - descColumnX - 8) : 110;
			confirmWidth = btnW; confirmHeight = GameCanvas.mediumLineHeight + 10;
			confirmX = sw - confirmWidth - 6; confirmY = sh - confirmHeight - 6;
			g.setColor(2764368); g.fillRect(confirmX, confirmY, confirmWidth, confirmHeight);
			g.setColor(15777888); g.drawRect(confirmX, confirmY, confirmWidth - 1, confirmHeight - 1);
			GameCanvas.setCurrentFont(GameCanvas.mediumFont);
			GameCanvas.drawShadowText(g, "B\u1eaft \u0111\u1ea7u", confirmX + confirmWidth / 2, confirmY + 5, Graphics.HCENTER | Graphics.TOP, 16777215);
			GameCanvas.setCurrentFont(GameCanvas.smallFont);
			// In portrait the name of the saved mode is shown left of the start button.
			if (!landscape) {
				GameCanvas.drawShadowText(g, GameData.gameModes[GameProgress.modeEntry], 6, confirmY + 6, Graphics.TOP | Graphics.LEFT, 15777888);
			}
		}
	}
    /**
     * Draws the hero grid, for the shop or for the player's own heroes, with a details panel for
     * the selected hero. It stores the grid geometry and scroll for the key and tap handlers.
     */
    private static void drawHeroShop(Graphics g) {
		int top = drawHeader(g, heroShopMode ? "SHOP T\u01af\u1edaNG" : "T\u01af\u1edaNG C\u1ee6A T\u00d4I");
		columns = GameCanvas.landscape ? 5 : 5;
		cellSize = GameCanvas.landscape ? 34 : 38;
		gridX = GameCanvas.landscape ? 4 : (GameCanvas.screenWidth - columns * cellSize) / 2;
		gridY = top + 2;
		// In landscape the rows fill the height, with a minimum of 2. Portrait uses 4 rows and
		// leaves space below for the details panel.
		visibleRows = GameCanvas.landscape ? Math.max(2, (GameCanvas.screenHeight - gridY - GameCanvas.smallLineHeight - 6) / cellSize) : 4;
		// Scroll grid to keep cursor visible
		int totalRows = (50 + columns - 1) / columns;
		int cursorRow = selectedIndex / columns;
		// The scroll keeps the selected row visible and never runs past the last full page. For
		// example, hero 37 is on row 7, so with 4 visible rows the scroll moves from 0 to 4.
		if (cursorRow < heroGridScroll) heroGridScroll = cursorRow;
		if (cursorRow >= heroGridScroll + visibleRows) heroGridScroll = cursorRow - visibleRows + 1;
		if (heroGridScroll > totalRows - visibleRows) heroGridScroll = Math.max(0, totalRows - visibleRows);
		// Draw grid
		for (int i = heroGridScroll * columns; i < 50 && i < (heroGridScroll + visibleRows) * columns; i++) {
			int cx = gridX + (i % columns) * cellSize;
			int cy = gridY + (i / columns - heroGridScroll) * cellSize;
			GameCanvas.drawIcon32(g, i, cx + 1, cy + 1);
			g.setColor(4872832);
			g.drawRect(cx, cy, 33, 33);
			if (!GameProgress.isUnlocked(i)) {
				g.setColor(0);
				// Heroes not owned are darkened with every other scanline and marked with a lock
				// icon.
				for (int k = 0; k < 32; k += 2) g.drawLine(cx + 1, cy + 1 + k, cx + 32, cy + 1 + k);
				GameCanvas.drawIcon16(g, 13, cx + 9, cy + 9);
			}
			// The GameProgress.mainHero marker appears only in the own-heroes view, not in the shop.
			if (!heroShopMode && i == GameProgress.mainHero) GameCanvas.drawIcon16(g, 23, cx + 18, cy);
			GameCanvas.setCurrentFont(GameCanvas.smallFont);
			// A skin label is shown only for heroes with a non-default skin equipped.
			if (GameProgress.getEquippedSkin(i) > 0)
				HeroSkins.drawLabel(g, i, GameProgress.getEquippedSkin(i), cx + 1, cy + 33 - GameCanvas.smallLineHeight);
			if (i == selectedIndex) GameCanvas.drawSelectionGlow(g, cx, cy, 34, 34);
		}
		GameCanvas.setCurrentFont(GameCanvas.smallFont);
		// Arrows mark rows above or below the visible window.
		if (heroGridScroll > 0) GameCanvas.drawShadowText(g, "\u25b2", gridX + columns * cellSize - 6, gridY - 2, Graphics.HCENTER | Graphics.TOP, 16769152);
		if ((heroGridScroll + visibleRows) * columns < 50) GameCanvas.drawShadowText(g, "\u25bc", gridX + columns * cellSize - 6, gridY + visibleRows * cellSize - GameCanvas.smallLineHeight + 2, Graphics.HCENTER | Graphics.TOP, 16769152);
		int dy, dh, dw, dx;
		// The details panel sits right of the grid in landscape and below it in portrait, and
		// stops above the footer.
		if (GameCanvas.landscape) {
			dx = gridX + columns * cellSize + 4;
			dy = top + 2;
			dw = GameCanvas.screenWidth - dx - 3;
			dh = GameCanvas.screenHeight - dy - GameCanvas.smallLineHeight - 6;
		} else {
			dx = 4;
			dy = gridY + visibleRows * cellSize + 4;
			dw = GameCanvas.screenWidth - 8;
			dh = GameCanvas.screenHeight - dy - GameCanvas.smallLineHeight - 6;
		}
		GameCanvas.drawPanel(g, dx, dy, dw, dh, 1054768);
		int idx = selectedIndex;
		int innerH = dh - 6;
		int innerW = dw - 10;
		int innerY = dy + 4;
		int innerX = dx + 5;
		// All detail text is clipped to the panel, and the clip is reset after the weakness line.
		g.setClip(innerX, innerY, innerW, innerH);
		int y = innerY;
		GameCanvas.setCurrentFont(GameCanvas.mediumFont);
		GameCanvas.drawShadowText(g, GameData.heroNames[idx], innerX, y, Graphics.TOP | Graphics.LEFT, 16777215);
		int nmW = GameCanvas.mediumFont.stringWidth(GameCanvas.localize(GameData.heroNames[idx])) + 4;
		GameCanvas.setCurrentFont(GameCanvas.smallFont);
		HeroSkins.drawLabel(g, idx, GameProgress.getEquippedSkin(idx), innerX + nmW, y + 1);
		y += GameCanvas.mediumLineHeight;
		// The price comes from tierPrices via heroPriceTiers. confirmPurchase uses the same
		// lookup, so the shown and charged prices match.
		String priceStr = GameProgress.isUnlocked(idx) ? "\u0110\u00c3 S\u1ede H\u1eeeU" : (GameData.isFree(idx) ? "MI\u1ec4N PH\u00cd" : new StringBuffer().append(GameCanvas.formatThousands(GameData.tierPrices[GameData.heroPriceTiers[idx]])).append(" v\u00e0ng").toString());
		GameCanvas.drawShadowText(g, new StringBuffer().append(GameData.roleNames[GameData.heroRoles[idx]]).append(" \u2022 ").append(priceStr).toString(), innerX, y, Graphics.TOP | Graphics.LEFT, GameProgress.isUnlocked(idx) ? 8454016 : 16769152);
		y += GameCanvas.smallLineHeight + 1;
		// One line per skill slot, 15 px each: the icon, the slot's key label, the name and the
		// cooldown. The third slot is drawn in a highlight colour.
		for (int s = 0; s < 3; s++) {
			// skillRows holds three rows per hero, at hero*3 + s. st[1] is shown in seconds by
			// integer division, e.g. 2500 becomes 2s.
			int[] st = GameData.skillRows[idx * 3 + s];
			GameCanvas.drawIcon14(g, GameData.skillIcons[st[0]], innerX, y);
			String key = (s == 0 ? "[1]" : (s == 1 ? "[3]" : "[7]"));
			GameCanvas.drawShadowText(g, new StringBuffer().append(key).append(" ").append(skillName(idx * 3 + s)).append("  ").append(st[1] / 1000).append("s").toString(), innerX + 17, y + (14 - GameCanvas.smallLineHeight) / 2 + 1, Graphics.TOP | Graphics.LEFT, s == 2 ? 16760928 : 14737648);
			y += 15;
		}
		if (ChampionConfig.passiveNames[idx] != null) {
			GameCanvas.drawShadowText(g, new StringBuffer("N\u1ed9i t\u1ea1i: ").append(ChampionConfig.passiveNames[idx]).toString(), innerX, y, Graphics.TOP | Graphics.LEFT, 10539263);
			y += GameCanvas.smallLineHeight;
		}
		// The panel ends with the weaknesses summary built from the hero's stats and skills.
		GameCanvas.drawShadowText(g, new StringBuffer("Y\u1ebfu: ").append(weaknesses(idx)).toString(), innerX, y, Graphics.TOP | Graphics.LEFT, 16748688);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// In the shop, the left softkey offers a purchase only for heroes not owned. In the
		// own-heroes view, it offers setting the main hero when owned and a purchase otherwise.
		String leftLabel  = heroShopMode ? (GameProgress.isUnlocked(selectedIndex) ? null : "Mua") : (GameProgress.isUnlocked(selectedIndex) ? "\u0110\u1eb7t t\u01b0\u1edbng ch\u00ednh" : "Mua");
		drawFooter(g, leftLabel, "Quay l\u1ea1i");
	}
    /**
     * In the shop, a hero not owned leads to the yes/no purchase (code 2) when affordable, or to a
     * message giving the missing amount. In any other case it opens the detail page with a fresh
     * scroll and forces the detail lines to be rebuilt.
     */
    private static void confirmPurchase() {
		if (heroShopMode && !GameProgress.isUnlocked(selectedIndex)) {
			int cost = GameData.tierPrices[GameData.heroPriceTiers[selectedIndex]];
			if (GameProgress.gold >= cost) {
				GameCanvas.showYesNoDialog(2, new StringBuffer("Mua ").append(GameData.heroNames[selectedIndex]).append(" v\u1edbi gi\u00e1 ").append(GameCanvas.formatThousands(cost)).append(" v\u00e0ng?").toString());
			} else {
				GameCanvas.showMessageDialog(0, new StringBuffer("Kh\u00f4ng \u0111\u1ee7 v\u00e0ng! C\u1ea7n ").append(GameCanvas.formatThousands(cost)).append(" v\u00e0ng, b\u1ea1n c\u00f3 ").append(GameCanvas.formatThousands(GameProgress.gold)).append(".").toString());
			}
		} else {
			showingHeroDetails = true; detailScroll = 0;
			detailLines = null;
			SoundManager.playSound(0);
		}
	}
    /**
     * Both branches read ChampionConfig.skillNames at the same index, so a missing name stays
     * null.
     */
    static String skillName(int skillIdx) {
        return ChampionConfig.skillNames[skillIdx] != null ? ChampionConfig.skillNames[skillIdx] : ChampionConfig.skillNames[skillIdx];
    }
    /**
     * Builds a comma-separated list of strong points from the three skill rows and the hero's base
     * stats. It checks fixed skill ids and row fields for each trait, and falls back to a single
     * default phrase when nothing matches.
     */
    private static String strengths(int hero) {
		StringBuffer sb = new StringBuffer();
		boolean hasAoe = false, hasMobility = false, hasArea = false, hasHeal = false, hasShield = false, hasDps = false;
		for (int i = 0; i < 3; i++) {
			int id = GameData.skillRows[hero * 3 + i][0];
			int[] sk = GameData.skillRows[hero * 3 + i];
			// A skill counts for the first trait when field 9 or 20 is positive or field 8 is at
			// least 30. Any one of the three skills sets each flag.
			if (sk[9] > 0 || sk[20] > 0 || sk[8] >= 30) hasAoe = true;
			if (id == 2 || id == 11 || id == 16 || sk[29] == 1) hasMobility = true;
			if (id == 12 || id == 1 || id == 5 || id == 0) { if (sk[3] > 0 && sk[7] >= 27) hasArea = true; }
			if (id == 7 || sk[58] == 1) hasHeal = true;
			if (id == 6 || id == 17 || sk[32] > 0) hasShield = true;
			if (id == 3 || id == 4) { if (sk[6] >= 85) hasDps = true; }
		}
		// Base stat row. Fields 0, 2 and 3 are compared with the fixed thresholds below.
		int[] b = ChampionConfig.heroStats[hero];
		if (hasAoe) sb.append("Kh\u1ed1ng ch\u1ebf, ");
		if (hasMobility) sb.append("C\u01a1 \u0111\u1ed9ng, ");
		if (hasArea) sb.append("S\u00e1t th\u01b0\u01a1ng di\u1ec7n r\u1ed9ng, ");
		if (hasDps) sb.append("C\u1ea5u r\u1ec9a t\u1ea7m xa, ");
		if (hasHeal) sb.append("H\u1ed3i m\u00e1u \u0111\u1ed3ng \u0111\u1ed9i, ");
		if (hasShield) sb.append("Khi\u00ean / gi\u1ea3m s\u00e1t th\u01b0\u01a1ng, ");
		if (b[0] >= 4000) sb.append("Tr\u00e2u b\u00f2, ");
		if (b[2] >= 215) sb.append("C\u00f4ng v\u1eadt l\u00fd cao, ");
		if (b[3] >= 195) sb.append("S\u1ee9c m\u1ea1nh ph\u00e9p cao, ");
		if (sb.length() == 0) sb.append("C\u00e2n b\u1eb1ng, ");
		// Every phrase ends in ", " and the fallback guarantees at least one, so removing 2
		// characters leaves a clean list and never a negative length.
		sb.setLength(sb.length() - 2);
		return sb.toString();
	}

    /**
     * Builds a comma-separated list of weak points from the same stat row and the same mobility
     * test as strengths, with a default phrase when none apply.
     */
    private static String weaknesses(int hero) {
		int b[] = ChampionConfig.heroStats[hero];
		boolean hasMobility = false;
		for (int i = 0; i < 3; i++) {
			int id = GameData.skillRows[hero * 3 + i][0];
			if (id == 2 || id == 11 || id == 16 || GameData.skillRows[hero * 3 + i][29] == 1)
				hasMobility = true;
		}
		StringBuffer sb = new StringBuffer();
		if (b[0] <= 3000) sb.append("M\u00e1u gi\u1ea5y, ");
		if (!hasMobility) sb.append("Thi\u1ebfu k\u1ef9 n\u0103ng di chuy\u1ec3n, ");
		// Uses the same b[8] < 40 threshold that buildHeroDetails uses to label a hero melee rather
		// than ranged.
		if (b[8] < 40) sb.append("Ph\u1ea3i \u00e1p s\u00e1t m\u1edbi \u0111\u00e1nh \u0111\u01b0\u1ee3c, ");
		// Only roles 3 and 5 can get the low-damage phrase, and only when both attack stats are
		// under their thresholds.
		if ((GameData.heroRoles[hero] == 3 || GameData.heroRoles[hero] == 5) && b[2] < 190 && b[3] < 180)
			sb.append("S\u00e1t th\u01b0\u01a1ng th\u1ea5p, ");
		if (sb.length() == 0) sb.append("D\u1ec5 b\u1ecb kh\u1ed1ng ch\u1ebf khi lao v\u00e0o, ");
		// The same trailing-separator trim as in strengths, safe because at least one phrase is
		// always present.
		sb.setLength(sb.length() - 2);
		return sb.toString();
	}

    /**
     * Builds two parallel lists: detailColors[i] is the color of detailLines[i]. addWrappedLines must
     * add one color per line it adds.
     */
    private static void buildHeroDetails(int hero) {
		Vector lines = new Vector();
		Vector colors = new Vector();
		// Lines wrap 12 px narrower than the screen, matching the 6-px left margin used when the
		// page is drawn.
		int mw = GameCanvas.screenWidth - 12;
		int b[] = ChampionConfig.heroStats[hero];

		// Title
		if (ChampionConfig.titles[hero] != null) addWrappedLines(lines, colors, ChampionConfig.titles[hero], mw, 16769152);

		// Role + difficulty
		addWrappedLines(lines, colors, new StringBuffer("Vai tr\u00f2: ").append(ChampionConfig.roles[hero] != null ? ChampionConfig.roles[hero] : GameData.roleNames[GameData.heroRoles[hero]]).append(" \u2022 \u0110\u1ed9 kh\u00f3 ").append(ChampionConfig.difficulties[hero]).append("/5").toString(), mw, 12634367);

		// Lane + quick stats
		addWrappedLines(lines, colors, new StringBuffer("\u0110\u01b0\u1eddng ch\u1ee7 \u0111\u1ea1o: ").append(laneNames[GameData.heroLanes[hero]]).toString(), mw, laneColors[GameData.heroLanes[hero]]);
		// The base stats line ends with a melee or ranged label, decided by field 8 below 40, the
		// same test weaknesses uses.
		addWrappedLines(lines, colors, new StringBuffer("C\u1ea5p 1: M\u00e1u ").append(b[0]).append(" \u2022 N\u0103ng l\u01b0\u1ee3ng ").append(b[1]).append(" \u2022 C\u00f4ng ").append(b[2]).append(" \u2022 Ph\u00e9p ").append(b[3]).append(" \u2022 Gi\u00e1p ").append(b[4]).append(" \u2022 Kh\u00e1ng ph\u00e9p ").append(b[5]).append(" \u2022 ").append(b[8] < 40 ? "C\u1eadn chi\u1ebfn" : "T\u1ea7m xa").toString(), mw, 13684960);

		// Power rating
		addWrappedLines(lines, colors, new StringBuffer("S\u1ee9c m\u1ea1nh: ").append(strengths(hero)).toString(), mw, 8454016);

		// Weakness
		addWrappedLines(lines, colors, new StringBuffer("\u0110i\u1ec3m y\u1ebfu: ").append(weaknesses(hero)).toString(), mw, 16748688);

		// Passive
		if (ChampionConfig.passiveNames[hero] != null)
			addWrappedLines(lines, colors, new StringBuffer("N\u1ed9i t\u1ea1i \u2014 ").append(ChampionConfig.passiveNames[hero]).append(": ").append(ChampionConfig.passiveDescs[hero] != null ? ChampionConfig.passiveDescs[hero] : "").toString(), mw, 10539263);

		// 3 skills with details
		String[] keys = {"[1] ", "[3] ", "[7] "};
		for (int i = 0; i < 3; i++) {
			int[] sk = GameData.skillRows[hero * 3 + i];
			// Each skill line shows its key, name, cost (field 2) and cooldown (field 1 in
			// milliseconds, shown in whole seconds). The third skill also notes the level at which
			// it opens.
			addWrappedLines(lines, colors, new StringBuffer().append(keys[i]).append(skillName(hero * 3 + i)).append(" \u2022 ").append(sk[2]).append(" n\u0103ng l\u01b0\u1ee3ng \u2022 h\u1ed3i ").append(sk[1] / 1000).append("s").append(i == 2 ? " (m\u1edf \u1edf c\u1ea5p 4)" : "").toString(), mw, i == 2 ? 16760928 : 16777215);
			if (ChampionConfig.skillDescs[hero * 3 + i] != null)
				addWrappedLines(lines, colors, ChampionConfig.skillDescs[hero * 3 + i], mw, 13158616);
		}

		// Combo + form
		if (ChampionConfig.combos[hero] != null) addWrappedLines(lines, colors, new StringBuffer("Combo: ").append(ChampionConfig.combos[hero]).toString(), mw, 16765056);
		if (ChampionConfig.looks[hero] != null) addWrappedLines(lines, colors, new StringBuffer("Ngo\u1ea1i h\u00ecnh: ").append(ChampionConfig.looks[hero]).toString(), mw, 10526904);

		// Backstory
		addWrappedLines(lines, colors, "", mw, 0);
		addWrappedLines(lines, colors, "C\u1ed0T TRUY\u1ec6N", mw, 16769152);
		addWrappedLines(lines, colors, GameData.heroDescriptions[hero], mw, 13684960);

		// The Vector contents are copied into plain arrays, which are what paintScreen indexes
		// each frame.
		detailLines = new String[lines.size()];
		lines.copyInto(detailLines);
		detailColors = new int[colors.size()];
		for (int i = 0; i < detailColors.length; i++) detailColors[i] = ((Integer) colors.elementAt(i)).intValue();

		// Set last so that paintScreen sees a matching hero only once both arrays are complete.
		detailHeroIndex = hero;
	}

    private static void addWrappedLines(Vector lines, Vector lineColors, String text, int maxW, int color) {
        // An empty text would not be guaranteed a line from wrapping, so it is added directly as
        // one blank line with its colour, keeping the two lists the same length.
        if (text.length() == 0) {
            lines.addElement("");
            lineColors.addElement(new Integer(color));
            return;
        }
        String[] parts = GameCanvas.wrapText(GameCanvas.localize(text), maxW);
        for (int i = 0; i < parts.length; i++) {
            lines.addElement(parts[i]);
            lineColors.addElement(new Integer(color));
        }
    }

    // Hero detail page: back, scroll the page, browse heroes, set the main hero or upgrade.
    private static void handleHeroDetailKey(int action, int digit) {
        if (action == 7) {
            showingHeroDetails = false;
            SoundManager.playSound(0);
            return;
        }
        // detailScroll works as the page scroll here. It never drops below 0 on this path and is reset
        // to 0 whenever the hero changes.
        if (action == 1) {
            if (detailScroll > 0)
                detailScroll--;
            return;
        }
        if (action == 2) {
            // No upper bound is applied here. paintScreen clamps detailScroll to the last page on
            // the next paint.
            detailScroll++;
            return;
        }
        // Keys other than left and right: digit 1 makes an owned hero the main hero and saves.
        // Actions 5 and 6 try an upgrade, and any other key is ignored.
        if (action != 3 && action != 4) {
            if (digit == 1 && GameProgress.isUnlocked(selectedIndex)) {
                GameProgress.mainHero = selectedIndex;
                GameProgress.saveGame();
                GameCanvas.showToast("Tướng chính: " + GameData.heroNames[selectedIndex]);
                return;
            }
            if (action == 5 || action == 6) {
                upgradeChampion();
            }
            return;
        }
        // Step through the 50 heroes, wrapping around
        selectedIndex = (selectedIndex + (action == 4 ? 1 : 49)) % 50;
        detailScroll = 0;
        SoundManager.playSound(0);
    }

    /**
     * Upgrades the selected hero by one level for gems. A hero not owned goes to the purchase path
     * in the shop, and is refused with a toast otherwise. Level 10 is the cap.
     */
    private static void upgradeChampion() {
        int hero = selectedIndex;
        if (!GameProgress.isUnlocked(hero)) {
            // An unowned hero goes to the purchase confirmation only while heroShopMode is set;
            // otherwise just a message is shown.
            if (heroShopMode) {
                showingHeroDetails = false;
                confirmPurchase();
            } else GameCanvas.showToast("Cần sở hữu tướng trước");
            return;
        }
        byte lvl = GameProgress.heroUpgrades[hero];
        if (lvl >= 10) {
            GameCanvas.showToast("Đã đạt cấp tối đa");
            return;
        }
        // The cost grows by 10 per level: 10 gems at level 0, 100 at level 9, 550 in all for
        // levels 1 to 10.
        int cost = 10 + lvl * 10;
        if (GameProgress.gems < cost) {
            GameCanvas.showMessageDialog(0, "Không đủ ngọc! Cần " + cost + " ngọc, bạn có " + GameProgress.gems + ". Nhận ngọc từ nhiệm vụ, thành tích và lên cấp tài khoản.");
            return;
        }
        GameProgress.gems -= cost;
        // The level goes up to at most 10, which fits the byte array.
        GameProgress.heroUpgrades[hero] = (byte)(lvl + 1);
        GameProgress.saveGame();
        SoundManager.playSound(8);
        GameCanvas.showToast(GameData.heroNames[hero] + " lên cấp " + (lvl + 1) + "!");
    }

    /**
     * Lists the item's non-zero stats from columns 2 to 16, skipping column 13, as "+value name"
     * joined by commas. An item with none gives an empty string.
     */
    static String describeStats(int itemId) {
        StringBuffer sb = new StringBuffer();
        for (int i = 2; i < 17; i++) {
            if (i == 13) continue;
            if (GameData.itemStats[itemId][i] == 0) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append('+').append(GameData.itemStats[itemId][i]).append(' ').append(GameData.statNames[i]);
        }
        return sb.toString();
    }

    /**
     * Clears the highest filled slot of the six-item custom build and saves. With every slot empty
     * it does nothing and shows no toast.
     */
    private static void removeLastEquipment() {
        for (int i = 5; i >= 0; i--) {
            if (GameProgress.customBuild[i] >= 0) {
                GameProgress.customBuild[i] = -1;
                GameProgress.saveGame();
                GameCanvas.showToast("Đã bỏ 1 món");
                return;
            }
        }
    }

    /**
     * Draws the seven bag cells in a grid with count badges and an info panel for the selected
     * cell, which has an action button for some cells. It stores the grid and button geometry for
     * the key and tap handlers.
     */
    private static void drawBag(Graphics g) {
        int header = drawHeader(g, "TÚI ĐỒ");
        if (iconSheet == null) iconSheet = GameCanvas.loadImage("/lb_ic.png");
        int sw = GameCanvas.screenWidth;
        int sh = GameCanvas.screenHeight;
        int count = 7;
        // Four columns in landscape and three in portrait. The arrow-key handler reads the same
        // count back from bagColumns.
        int cols = GameCanvas.landscape ? 4 : 3;
        bagColumns = cols;
        bagCellWidth = (sw - 12) / cols;
        bagCellHeight = GameCanvas.landscape ? 62 : 70;
        // This centres the few pixels lost to integer division. With sw = 176 and 3 columns,
        // bagCellWidth is 54, the grid is 162 wide, and the origin moves from 6 to 7.
        bagGridX = 6 + (sw - 12 - cols * bagCellWidth) / 2;
        bagGridY = header + 2;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        for (int i = 0; i < count; i++) {
            int col = i % cols;
            int row = i / cols;
            int cx = bagGridX + col * bagCellWidth;
            int cy = bagGridY + row * bagCellHeight;
            int cw = bagCellWidth - 4;
            int ch = bagCellHeight - 4;
            boolean sel = i == selectedIndex;
            // Each cell fades from its own item colour to a shared dark colour.
            GameCanvas.fillGradient(g, cx, cy, cw, ch, itemColors[i], 1053740);
            g.setColor(sel ? 16769120 : 5923472);
            g.drawRect(cx, cy, cw - 1, ch - 1);
            Image icon = itemIcons[i];
            if (icon == null && iconSheet != null) {
                int[] src = new int[400];
                int[] dst = new int[1600];
                // Icons sit side by side in 20-pixel steps along the top row of the sheet, so the
                // source x is itemIconColumns[i] * 20; for example, column 3 is read from x = 60.
                iconSheet.getRGB(src, 0, 20, itemIconColumns[i] * 20, 0, 20, 20);
                // Scale the 20x20 icon up to 40x40
                for (int y = 0; y < 40; y++)
                    for (int x = 0; x < 40; x++)
                        dst[y * 40 + x] = src[(y >> 1) * 20 + (x >> 1)];
                // Alpha is kept so transparent icon pixels stay transparent, and the result is
                // cached in itemIcons, so the scaling runs only on the first draw of each cell.
                icon = Image.createRGBImage(dst, 40, 40, true);
                itemIcons[i] = icon;
            }
            if (icon != null) g.drawImage(icon, cx + (cw / 2), cy + 2, Graphics.HCENTER | Graphics.TOP);
            String badge;
            // The corner tag shows a live count for most cells. Cell 2 shows a fixed exchange
            // rate.
            switch (i) {
                case 0: badge = "x" + GameProgress.goldCards; break;
                case 1: badge = "x" + GameProgress.chests; break;
                case 2: badge = "10→600"; break;
                case 3: badge = countOwnedHeroes() + "/50"; break;
                case 4: badge = GameCanvas.formatThousands(GameProgress.gems); break;
                case 5: badge = countOwnedSkins() + ""; break;
                default: badge = GameCanvas.formatThousands(GameProgress.gold); break;
            }

            // The tag is sized to the localised badge text plus 6 px and sits at the cell's
            // top-right corner.
            int tagW = GameCanvas.smallFont.stringWidth(GameCanvas.localize(badge)) + 6;
            g.setColor(658978);
            g.fillRect(cx + cw - tagW - 1, cy + 1, tagW, GameCanvas.smallLineHeight + 1);
            GameCanvas.drawShadowText(g, badge, cx + cw - 4, cy + 1, Graphics.RIGHT | Graphics.TOP, 16769152);
            g.setClip(cx + 1, cy, cw - 2, ch);
            GameCanvas.drawShadowText(g, itemNames[i], cx + cw / 2, cy + ch - GameCanvas.smallLineHeight - 2, Graphics.HCENTER | Graphics.TOP, 16777215);
            g.setClip(0, 0, sw, sh);
            // The red dot shows when there are gold cards or chests to use.
            if ((i == 0 && GameProgress.goldCards > 0) || (i == 1 && GameProgress.chests > 0)) drawBadge(g, cx + 4, cy + 4);
            if (sel) GameCanvas.drawSelectionGlow(g, cx, cy, cw, ch);
        }

        // Rows are rounded up. Seven items in 3 columns make 3 rows.
        int rows = (count + cols - 1) / cols;
        int infoY1 = bagGridY + rows * bagCellHeight + 2;
        int infoH = sh - GameCanvas.smallLineHeight - 6 - infoY1;
        // The info panel is drawn only when it is taller than two small lines.
        if (infoH > GameCanvas.smallLineHeight << 1) {
            g.setColor(1054254);
            g.fillRect(6, infoY1, sw - 12, infoH);
            g.setColor(4872864);
            g.drawRect(6, infoY1, sw - 13, infoH - 1);

            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawShadowText(g, itemNames[selectedIndex], 12, infoY1 + 3, Graphics.TOP | Graphics.LEFT, 16769152);

            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            int act = selectedIndex;
            // Only cells 0, 1, 2, 3 and 5 get an action button. Cells 4 and 6 have none.
            String actLabel = act == 0 ? "Dùng"
                    : act == 1 ? "Mở"
                      : act == 2 ? "Đổi"
                        : act != 3 && act != 5 ? null : "Xem";

            String desc;
            switch (selectedIndex) {
                case 0: desc = "Nhân đôi vàng thưởng 3 trận tới." + (GameProgress.doubleGoldMatches > 0 ? " Đang dùng: còn " + GameProgress.doubleGoldMatches + " trận." : ""); break;
                case 1: desc = "Mở để nhận 300 - 1.500 vàng."; break;
                case 2: desc = "Đổi 10 ngọc lấy 600 vàng. Bạn có " + GameProgress.gems + " ngọc."; break;
                case 3: desc = "Tướng đã sở hữu. Mở danh sách tướng."; break;
                case 4: desc = "Nhận từ nhiệm vụ, thành tích, sự kiện, lên cấp."; break;
                case 5: desc = "Trang phục đã sở hữu. Đổi trong Tướng của tôi."; break;
                default: desc = "Vàng: mua tướng, rương trong Sự kiện."; break;
            }

            // The description wraps 60 px narrower when the button takes the right side of the
            // panel.
            int textW = sw - 24 - (actLabel != null ? 60 : 0);
            String[] lines = GameCanvas.wrapText(GameCanvas.localize(desc), textW);
            // Description lines stop before they would run past the panel's bottom.
            for (int i = 0; i < lines.length && infoY1 + 3 + GameCanvas.mediumLineHeight + (i + 1) * GameCanvas.smallLineHeight < infoY1 + infoH; i++) GameCanvas.drawShadowText(g, lines[i], 12, infoY1 + 3 + GameCanvas.mediumLineHeight + i * GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 13685992);

            if (actLabel != null) {
                int bw = 54, bh = GameCanvas.mediumLineHeight + 8;
                bagActionWidth = bw; bagActionHeight = bh;
                bagActionX = sw - 12 - bw;
                bagActionY = infoY1 + (infoH - bh) / 2;
                GameCanvas.fillGradient(g, bagActionX, bagActionY, bw, bh, 14725200, 10119712);
                g.setColor(16769184);
                g.drawRect(bagActionX, bagActionY, bw - 1, bh - 1);
                GameCanvas.setCurrentFont(GameCanvas.mediumFont);
                GameCanvas.drawShadowText(g, actLabel, bagActionX + bw / 2, bagActionY + 4, Graphics.HCENTER | Graphics.TOP, 16777215);
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
            } else {
                // A zero width hides the button and tells the tap handler that there is none.
                bagActionWidth = 0;
            }
        }

        drawFooter(g, "Chọn", "Quay lại");
    }

    /**
     * A mission is done once its daily counter reaches the target. This ignores whether it was
     * already claimed.
     */
    private static boolean isMissionDone(int i) {
        if (GameProgress.dailyCounts[i] >= missionTargets[i]) return true;
        return false;
    }

    /**
     * Draws the five daily missions with reward, progress bar, count and claim status. It stores
     * listTop so that taps map to rows.
     */
    private static void drawDailyMissions(Graphics g) {
        int y = drawHeader(g, "NHIỆM VỤ NGÀY");
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, "Làm mới mỗi ngày lúc 0 giờ", 6, y,
                Graphics.TOP | Graphics.LEFT, 10133696);
        listTop = y + GameCanvas.smallLineHeight + 2;
        int rowY = listTop;
        // Each row holds two small lines plus 6 px.
        int rowH = (GameCanvas.smallLineHeight << 1) + 6;
        for (int i = 0; i < 5; i++) {
            int py = rowY + 2 + i * rowH;
            boolean sel = i == selectedIndex;
            boolean reached = isMissionDone(i);
            // Bit i of GameProgress.dailyClaimed marks daily mission i as claimed.
            boolean claimed = (GameProgress.dailyClaimed & (1 << i)) != 0;
            g.setColor(sel ? 2767480 : 1317428);
            g.fillRect(6, py, GameCanvas.screenWidth - 12, rowH - 2);
            g.setColor(sel ? 16769120 : 3818608);
            g.drawRect(6, py, GameCanvas.screenWidth - 13, rowH - 3);
            // Missions with gold show the gold amount. The one without gold shows its gem amount
            // and the extra chest.
            String rewardStr = missionGold[i] > 0 ? "+" + missionGold[i] + " vàng" : "+" + missionGems[i] + " ngọc +1 rương";
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(missionNames[i], GameCanvas.screenWidth - 30 - GameCanvas.smallFont.stringWidth(rewardStr)), 12, py + 2, Graphics.TOP|Graphics.LEFT, 16777215);
            GameCanvas.drawShadowText(g, rewardStr, GameCanvas.screenWidth - 10, py + 2, Graphics.RIGHT | Graphics.TOP, 16769152);
            // Progress is capped at the target, so an overshoot still shows a full bar and, for
            // example, 5/5.
            GameCanvas.drawProgressBar(g, 12, py + GameCanvas.smallLineHeight + 5, GameCanvas.screenWidth / 2, 4, Math.min(GameProgress.dailyCounts[i], missionTargets[i]), missionTargets[i], 4243552, 2107448);
            GameCanvas.drawShadowText(g, Math.min(GameProgress.dailyCounts[i], missionTargets[i]) + "/" + missionTargets[i], GameCanvas.screenWidth / 2 + 18, py + GameCanvas.smallLineHeight + 1, Graphics.TOP | Graphics.LEFT, 12632272);
            // The status reads claimed, claimable, or stays empty before the target is reached.
            GameCanvas.drawShadowText(g, claimed ? "ĐÃ NHẬN" : (reached ? "NHẬN" : ""), GameCanvas.screenWidth - 10, py + GameCanvas.smallLineHeight + 1, Graphics.RIGHT | Graphics.TOP, claimed ? 8421504 : 6356832);
        }
        drawFooter(g, "Nhận thưởng", "Quay lại");
    }

    /**
     * Decides achievement id 0..8 from lifetime stats. It counts owned heroes on every call, and
     * unknown ids report false.
     */
    private static boolean isAchievementDone(int id) {
        int owned = 0;
        for (int i = 0; i < 50; i++) if (GameProgress.isUnlocked(i)) owned++;
        switch (id) {
            case 0: return GameProgress.matchesWon > 0;
            case 1: return GameProgress.matchesWon >= 10;
            case 2: return GameProgress.careerKills >= 50;
            case 3: return GameProgress.careerTowers >= 20;
            case 4: return owned >= 7;
            case 5: return owned >= 50;
            case 6: return GameProgress.level >= 5;
            case 7: return GameProgress.mvpCount >= 5;
            case 8: return GameProgress.mostKills >= 10;
            default: return false;
        }
    }

    /**
     * Draws the achievements list under two summary lines and an experience bar, keeping the
     * selection in view.
     */
    private static void drawAchievements(Graphics g) {
        int y = drawHeader(g, "THÀNH TÍCH");
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // Win rate is a whole percentage: 7 wins in 9 matches give 77. With no matches it shows 0.
        int winRate = GameProgress.matchesPlayed > 0 ? GameProgress.matchesWon * 100 / GameProgress.matchesPlayed : 0;
        GameCanvas.drawShadowText(g, GameProgress.playerName + " • Lv " + GameProgress.level + " • Trận "
                + GameProgress.matchesPlayed + " • Thắng " + winRate + "%",
                6, y, Graphics.TOP | Graphics.LEFT, 16777215);
        GameCanvas.drawShadowText(g, "K/D/A tổng: " + GameProgress.careerKills + "/" + GameProgress.careerDeaths + "/" + GameProgress.careerAssists + " • Trụ " + GameProgress.careerTowers + " • MVP " + GameProgress.mvpCount,
                6, y + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 12634336);
        GameCanvas.drawProgressBar(g, 6, y + 2 * GameCanvas.smallLineHeight + 2, GameCanvas.screenWidth - 12, 4, GameProgress.exp, GameProgress.expForNextLevel(), 4235519, 2107448);
        listTop = y + 2 * GameCanvas.smallLineHeight + 8;
        int rowH = (GameCanvas.smallLineHeight << 1) + 6;
        // The number of rows that fit above the footer decides the scroll window.
        int visible = (GameCanvas.screenHeight - listTop - GameCanvas.smallLineHeight - 6) / rowH;
        if (selectedIndex < scrollOffset) scrollOffset = selectedIndex;
        if (selectedIndex >= scrollOffset + visible) scrollOffset = selectedIndex - visible + 1;
        for (int i = scrollOffset; i < 9 && i < scrollOffset + visible; i++) {
            int py = listTop + 2 + (i - scrollOffset) * rowH;
            boolean sel = i == selectedIndex;
            boolean done = isAchievementDone(i);
            // Bit i of GameProgress.achievementsClaimed marks achievement i as claimed.
            boolean claimed = (GameProgress.achievementsClaimed & (1 << i)) != 0;
            g.setColor(sel ? 2767480 : 1317428);
            g.fillRect(6, py, GameCanvas.screenWidth - 12, rowH - 2);
            g.setColor(sel ? 16769120 : 3818608);
            g.drawRect(6, py, GameCanvas.screenWidth - 13, rowH - 3);
            GameCanvas.drawIcon16(g, done ? 6 : 13, 10, py + (rowH - 16) / 2);
            GameCanvas.drawShadowText(g, achievementNames[i], 30, py + 2, Graphics.TOP | Graphics.LEFT, done ? 16777215 : 9474208);
            GameCanvas.drawShadowText(g, "+" + achievementGems[i] + " ngọc", 30, py + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 16751312);
            GameCanvas.drawShadowText(g, claimed ? "ĐÃ NHẬN" : (done ? "NHẬN" : "Chưa đạt"), GameCanvas.screenWidth - 10, py + 2 + GameCanvas.smallLineHeight / 2, Graphics.RIGHT | Graphics.TOP, claimed ? 8421504 : done ? 6356832 : 7368832);
        }
        drawFooter(g, "Nhận thưởng", "Quay lại");
    }

    /**
     * Opens a TextBox of up to 14 characters for the tournament team name. inputMode 1 tells
     * commandAction where to store the result.
     */
    static void showTextInput(String title, String initial) {
        inputMode = 1;
        try {
            nameBox = new TextBox(GameCanvas.localize(title), initial, 14, TextField.ANY);
            okCommand = new Command("OK", Command.OK, 1);
            cancelCommand = new Command(GameCanvas.localize("Hủy"), Command.BACK, 2);
            nameBox.addCommand(okCommand);
            nameBox.addCommand(cancelCommand);
            // commandAction uses only static fields, so a fresh instance serves as the listener.
            nameBox.setCommandListener(new Dialog());
            Display.getDisplay(GameCanvas.midlet).setCurrent(nameBox);
        } catch (Throwable ex) {
            GameCanvas.showToast("Máy không hỗ trợ nhập chữ");
        }
    }

    /**
     * Opens a TextBox of up to 12 characters, prefilled with the current player name. inputMode 0
     * makes commandAction store it as the player name.
     */
    static void showNameInput() {
        inputMode = 0;
        try {
            nameBox = new TextBox(GameCanvas.localize("Tên người chơi"), GameProgress.playerName, 12, TextField.ANY);
            okCommand = new Command("OK", Command.OK, 1);
            cancelCommand = new Command(GameCanvas.localize("Hủy"), Command.BACK, 2);
            nameBox.addCommand(okCommand);
            nameBox.addCommand(cancelCommand);
            nameBox.setCommandListener(new Dialog());
            Display.getDisplay(GameCanvas.midlet).setCurrent(nameBox);
        } catch (Throwable ex) {
            GameCanvas.showToast("Máy không hỗ trợ nhập tên");
        }
    }

    /**
     * Handles both TextBox commands. OK stores the trimmed text if its length fits the mode's
     * limit. Any command then returns the display to the game canvas and drops the box.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // An empty or too long entry falls through without change, so the old name stays.
        if (command == okCommand && nameBox != null) {
            String value = nameBox.getString().trim();
            if (inputMode == 1) {
                if (value.length() > 0 && value.length() <= 14) {
                    Tournament.playerTeamName = value;
                    GameProgress.saveGame();
                }
            } else if (value.length() > 0 && value.length() <= 12) {
                GameProgress.playerName = value;
                GameProgress.saveGame();
            }
        }
        // Runs for cancel as well as OK, so leaving the box always restores the game canvas.
        Display.getDisplay(GameCanvas.midlet).setCurrent(GameCanvas.instance);
        nameBox = null;
    }

    /**
     * Returns the help text wrapped to the current width. It is rebuilt only when the cache is
     * empty or the width changed.
     */
    private static String[] getHelpLines() {
        if (cachedLines == null || cachedLinesWidth != GameCanvas.screenWidth) {
            cachedLinesWidth = GameCanvas.screenWidth;
            String body =
                    "\u25a0 M\u1ee4C TI\u00caU TR\u1eacN \u0110\u1ea4U\n"
                    + "Ph\u00e1 NH\u00c0 CH\u00cdNH c\u1ee7a \u0111\u1ed1i th\u1ee7. Nh\u00e0 ch\u00ednh ch\u1ec9 b\u1ecb \u0111\u00e1nh khi \u0111\u00e3 ph\u00e1 h\u1ebft 3 tr\u1ee5 c\u1ee7a \u00edt nh\u1ea5t m\u1ed9t \u0111\u01b0\u1eddng. Tr\u1ee5 ph\u1ea3i ph\u00e1 l\u1ea7n l\u01b0\u1ee3t: tr\u1ee5 ngo\u00e0i \u2192 tr\u1ee5 gi\u1eefa \u2192 tr\u1ee5 trong (tr\u1ee5 ph\u00eda sau \u0111\u01b0\u1ee3c tr\u1ee5 ph\u00eda tr\u01b0\u1edbc b\u1ea3o v\u1ec7, c\u00f3 vi\u1ec1n v\u00e0ng).\n\n"
                    + "\u25a0 \u0110I\u1ec0U KHI\u1ec2N\n"
                    + "2/4/6/8 ho\u1eb7c ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng: di chuy\u1ec3n (gi\u1eef 2 ph\u00edm \u0111\u1ec3 \u0111i ch\u00e9o).\n"
                    + "5: \u0111\u00e1nh th\u01b0\u1eddng. 1: chi\u00eau 1. 3: chi\u00eau 2. 7: chi\u00eau cu\u1ed1i. 9: ph\u00e9p b\u1ed5 tr\u1ee3.\n"
                    + "0: v\u1ec1 c\u0103n c\u1ee9 (\u0111\u1ee9ng y\u00ean 4 gi\u00e2y). Aya \u0111ang ng\u1ed3i tr\u00ean \u0111\u1ed3ng \u0111\u1ed9i: 0 = ti\u1ebfp s\u1ee9c (khi\u00ean + gi\u00e1p + h\u1ed3i m\u00e1u).\n"
                    + "*: b\u1ea3ng th\u00f4ng tin. #: c\u1eeda h\u00e0ng. Ph\u00edm m\u1ec1m tr\u00e1i: menu t\u1ea1m d\u1eebng.\n"
                    + "M\u00e1y b\u00e0n ph\u00edm ch\u1eef (E63, E71...): b\u1ea5m th\u1eb3ng R T Y / F G H / V B N / M = 1 2 3 / 4 5 6 / 7 8 9 / 0, U = *, J = # (kh\u00f4ng c\u1ea7n Fn).\n\n"
                    + "\u25a0 C\u00c1C M\u1ed0C TH\u1edcI GIAN QUAN TR\u1eccNG\n"
                    + "0:00 \u2013 V\u00e0o tr\u1eadn. Qu\u00e1i r\u1eebng nh\u1ecf, B\u00f9a xanh, B\u00f9a \u0111\u1ecf c\u00f3 s\u1eb5n.\n"
                    + "0:01 / 0:05 / 0:07 \u2013 Th\u00f4ng b\u00e1o \u0111\u1ebfm ng\u01b0\u1ee3c l\u00ednh.\n"
                    + "0:10 \u2013 \u0110\u1ee2T L\u00cdNH \u0110\u1ea6U TI\u00caN ra c\u1ea3 3 \u0111\u01b0\u1eddng.\n"
                    + "Sau \u0111\u00f3 c\u1ee9 30 gi\u00e2y m\u1ed9t \u0111\u1ee3t (3v3 v\u00e0 c\u00e1c ch\u1ebf \u0111\u1ed9 kh\u00e1c: 25 gi\u00e2y; \u0110\u1ea5u tr\u01b0\u1eddng si\u00eau t\u1ed1c nhanh h\u01a1n 30%).\n"
                    + "1:00 \u2013 R\u1ed3ng H\u1eafc \u00c1m v\u00e0 R\u1ed3ng B\u1ea1o Ch\u00faa (Caesar) xu\u1ea5t hi\u1ec7n l\u1ea7n \u0111\u1ea7u.\n"
                    + "0:00\u20134:00 \u2013 Tr\u1ee5 \u0111\u01b0\u1ee3c KHI\u00caN B\u1ea2O V\u1ec6: ch\u1ec9 nh\u1eadn m\u1ed9t n\u1eeda s\u00e1t th\u01b0\u01a1ng (bi\u1ec3u t\u01b0\u1ee3ng khi\u00ean tr\u00ean \u0111\u1ea7u tr\u1ee5).\n"
                    + "10:00 \u2013 \u0110\u1ed9i \u0111\u00e3 ph\u00e1 NHI\u1ec0U TR\u1ee4 H\u01a0N c\u00f3 l\u00ednh si\u00eau c\u1ea5p \u1edf c\u1ea3 3 \u0111\u01b0\u1eddng.\n\n"
                    + "\u25a0 L\u00cdNH\n"
                    + "M\u1ed7i \u0111\u1ee3t: 3 l\u00ednh ki\u1ebfm + 2 l\u00ednh ph\u00e1p. C\u1ee9 3 \u0111\u1ee3t th\u00eam 1 xe ph\u00e1o (m\u00e1u tr\u00e2u, b\u1eafn xa).\n"
                    + "L\u00ednh \u0111i theo \u0111\u01b0\u1eddng, \u0111\u00e1nh l\u00ednh \u2192 tr\u1ee5 \u2192 t\u01b0\u1edbng \u1edf g\u1ea7n. H\u1ea1 l\u00ednh (\u0111\u00f2n cu\u1ed1i) \u0111\u01b0\u1ee3c v\u00e0ng v\u00e0 kinh nghi\u1ec7m.\n"
                    + "L\u00ednh \u0111\u01b0\u1ee3c c\u01b0\u1eddng h\u00f3a (v\u00f2ng v\u00e0ng) sau khi \u0111\u1ed9i b\u1ea1n h\u1ea1 R\u1ed3ng H\u1eafc \u00c1m (r\u1ed3ng tr\u1eafng): th\u00eam m\u00e1u, s\u00e1t th\u01b0\u01a1ng, gi\u00e1p \u2013 gi\u1eef \u0111\u1ebfn h\u1ebft tr\u1eadn, c\u1ea5p r\u1ed3ng c\u00e0ng cao l\u00ednh c\u00e0ng m\u1ea1nh.\n\n"
                    + "\u25a0 L\u00cdNH SI\u00caU C\u1ea4P\n"
                    + "Hi\u1ec7p s\u0129 c\u1ea7m ch\u00f9y v\u00e0 khi\u00ean: m\u00e1u g\u1ea5p 4 l\u00ednh ki\u1ebfm, \u0111\u00e1nh m\u1ea1nh g\u1ea5p ~2,4 l\u1ea7n, gi\u00e1p d\u00e0y nh\u01b0ng \u0111i ch\u1eadm h\u01a1n 25%.\n"
                    + "Xu\u1ea5t hi\u1ec7n khi: ph\u00e1 TR\u1ee4 GI\u1eeeA ho\u1eb7c TR\u1ee4 TRONG c\u1ee7a m\u1ed9t \u0111\u01b0\u1eddng \u0111\u1ed1i th\u1ee7 \u2192 \u0111\u1ed9i b\u1ea1n c\u00f3 l\u00ednh si\u00eau c\u1ea5p \u1edf \u0111\u01b0\u1eddng \u0111\u00f3 \u0111\u1ebfn h\u1ebft tr\u1eadn.\n"
                    + "Sau ph\u00fat 10: \u0111\u1ed9i ph\u00e1 nhi\u1ec1u tr\u1ee5 h\u01a1n c\u00f3 l\u00ednh si\u00eau c\u1ea5p \u1edf c\u1ea3 3 \u0111\u01b0\u1eddng.\n"
                    + "L\u00ednh si\u00eau c\u1ea5p \u0111i C\u1ea2 \u0110O\u00c0N: m\u1ed7i \u0111\u1ee3t \u1edf \u0111\u01b0\u1eddng \u0111\u00f3 l\u00e0 5 l\u00ednh si\u00eau c\u1ea5p (thay cho \u0111\u1ee3t l\u00ednh th\u01b0\u1eddng).\n\n"
                    + "\u25a0 L\u00cdNH CAESAR\n"
                    + "H\u1ea1 R\u1ed3ng B\u1ea1o Ch\u00faa (Caesar) c\u1ea5p 1 ho\u1eb7c 2: t\u1eeb \u0111\u1ee3t l\u00ednh sau, \u0111\u1ed9i h\u1ea1 \u0111\u01b0\u1ee3c c\u00f3 th\u00eam 2 L\u00cdNH CAESAR (n\u1ecf t\u00edm, b\u1eafn xa, \u0111i sau h\u00e0ng l\u00ednh th\u01b0\u1eddng) \u1edf m\u1ed7i \u0111\u01b0\u1eddng trong m\u1ecdi \u0111\u1ee3t. Caesar c\u1ea5p 2 cho l\u00ednh Caesar m\u00e1u, s\u00e1t th\u01b0\u01a1ng cao h\u01a1n v\u00e0 b\u1eafn nhanh h\u01a1n 50%. Ti\u00ean phong b\u1eafn nhanh h\u01a1n l\u00ednh c\u1ea5p 2 th\u00eam 30%.\n"
                    + "L\u00ednh Caesar \u0111\u1ed5i phe: n\u1ebfu \u0111\u1ed9i kia h\u1ea1 con Caesar k\u1ebf ti\u1ebfp, l\u00ednh Caesar sinh b\u00ean \u0111\u1ed9i \u0111\u00f3.\n"
                    + "H\u1ea1 Caesar c\u1ea5p 3 (c\u1ea5p cu\u1ed1i): \u0111\u1ed9i \u0111\u00f3 c\u00f3 L\u00cdNH CAESAR TI\u00caN PHONG (to g\u1ea5p 1,5 l\u1ea7n, r\u1ea5t tr\u00e2u, b\u1eafn r\u1ea5t \u0111au) \u1edf m\u1ed7i \u0111\u01b0\u1eddng \u0111\u1ebfn h\u1ebft tr\u1eadn, v\u00e0 R\u1ed3ng B\u1ea1o Ch\u00faa kh\u00f4ng xu\u1ea5t hi\u1ec7n n\u1eefa.\n\n"
                    + "\u25a0 QU\u00c1I R\u1eeaNG V\u00c0 B\u00d9A\n"
                    + "Qu\u00e1i nh\u1ecf (ch\u1ea5m v\u00e0ng tr\u00ean b\u1ea3n \u0111\u1ed3): c\u00f3 t\u1eeb \u0111\u1ea7u, h\u1ed3i sinh sau 2 ph\u00fat.\n"
                    + "B\u00f9a xanh: h\u1ed3i n\u0103ng l\u01b0\u1ee3ng nhanh, gi\u1ea3m h\u1ed3i chi\u00eau. B\u00f9a \u0111\u1ecf: \u0111\u00f2n \u0111\u00e1nh g\u00e2y th\u00eam s\u00e1t th\u01b0\u01a1ng v\u00e0 l\u00e0m ch\u1eadm. M\u1ed7i b\u00f9a gi\u1eef 70 gi\u00e2y, h\u1ed3i sinh sau 2 ph\u00fat. M\u1ed7i phe c\u00f3 1 b\u00f9a xanh + 1 b\u00f9a \u0111\u1ecf.\n"
                    + "Ph\u00e9p Tr\u1eebng tr\u1ecb (9) g\u00e2y th\u00eam s\u00e1t th\u01b0\u01a1ng l\u00ean qu\u00e1i \u2013 d\u00f9ng \u0111\u1ec3 \u0111i r\u1eebng v\u00e0 c\u01b0\u1edbp r\u1ed3ng.\n\n"
                    + "\u25a0 R\u1ed2NG\n"
                    + "R\u1ed3ng H\u1eafc \u00c1m (r\u1ed3ng tr\u1eafng v\u00e0ng, hang tr\u1eafng, ph\u00eda d\u01b0\u1edbi ph\u1ea3i): ra l\u00fac 1:00, h\u1ed3i sinh 2 ph\u00fat sau khi b\u1ecb h\u1ea1. C\u1ea5p 1 R\u1ed3ng ti\u1ec3u lam \u2192 c\u1ea5p 2 R\u1ed3ng th\u01b0\u1eddng \u2192 c\u1ea5p 3 R\u1ed3ng \u00c1nh S\u00e1ng. H\u1ea1 \u0111\u01b0\u1ee3c: c\u1ea3 \u0111\u1ed9i nh\u1eadn v\u00e0ng + kinh nghi\u1ec7m, L\u00cdNH \u0110\u01af\u1ee2C C\u01af\u1edcNG H\u00d3A v\u0129nh vi\u1ec5n.\n"
                    + "R\u1ed3ng B\u1ea1o Ch\u00faa \u2013 Caesar (r\u1ed3ng t\u00edm, hang t\u00edm, ph\u00eda tr\u00ean tr\u00e1i): ra l\u00fac 1:00, h\u1ed3i sinh 2 ph\u00fat. C\u1ea5p 1 Caesar ti\u00ean phong \u2192 Caesar b\u00f3ng t\u1ed1i \u2192 Caesar b\u1ea1o ch\u00faa. H\u1ea1 \u0111\u01b0\u1ee3c: c\u1ea3 \u0111\u1ed9i +20% s\u1ee9c m\u1ea1nh trong 1,5\u20132,5 ph\u00fat, v\u00e0ng + kinh nghi\u1ec7m, v\u00e0 L\u00cdNH CAESAR \u0111i c\u00f9ng m\u1ed7i \u0111\u1ee3t l\u00ednh (xem m\u1ee5c L\u00ednh Caesar).\n"
                    + "M\u1ed7i l\u1ea7n b\u1ecb h\u1ea1, r\u1ed3ng l\u00ean 1 c\u1ea5p (t\u1ed1i \u0111a 3): m\u00e1u v\u00e0 s\u00e1t th\u01b0\u01a1ng l\u1edbn h\u01a1n, ph\u1ea7n th\u01b0\u1edfng l\u1edbn h\u01a1n.\n\n"
                    + "\u25a0 H\u1ed2I SINH\n"
                    + "Th\u1eddi gian ch\u1edd h\u1ed3i sinh t\u0103ng theo tr\u1eadn: d\u01b0\u1edbi 2:00 \u2013 20 gi\u00e2y; 2\u20133 ph\u00fat \u2013 30 gi\u00e2y; 3\u20135 ph\u00fat \u2013 40 gi\u00e2y; 5\u20137 ph\u00fat \u2013 60 gi\u00e2y; 7\u201310 ph\u00fat \u2013 70 gi\u00e2y; sau 10:00 \u2013 90 gi\u00e2y.\n"
                    + "B\u1ec7 \u0111\u00e1 trong c\u0103n c\u1ee9 h\u1ed3i m\u00e1u v\u00e0 n\u0103ng l\u01b0\u1ee3ng r\u1ea5t nhanh, b\u1eafn ch\u1ebft t\u01b0\u1edbng \u0111\u1ecbch \u0111\u1ee9ng tr\u00ean \u0111\u00f3.\n\n"
                    + "\u25a0 H\u1ea0 G\u1ee4C V\u00c0 CHU\u1ed6I\n"
                    + "Chi\u1ebfn c\u00f4ng \u0111\u1ea7u: m\u1ea1ng \u0111\u1ea7u ti\u00ean c\u1ee7a tr\u1eadn. H\u1ea1 li\u00ean ti\u1ebfp trong 10 gi\u00e2y: Gi\u1ebft hai / ba / b\u1ed1n / n\u0103m m\u1ea1ng.\n"
                    + "Chu\u1ed7i kh\u00f4ng ch\u1ebft: Cu\u1ed3ng s\u00e1t (3) \u2192 B\u00e1 \u0111\u1ea1o \u2192 Th\u1ed1ng tr\u1ecb \u2192 T\u1eafm m\u00e1u \u2192 C\u1ed7 m\u00e1y gi\u1ebft ng\u01b0\u1eddi \u2192 Th\u1ea7n th\u00e1nh. H\u1ea1 t\u01b0\u1edbng \u0111ang c\u00f3 chu\u1ed7i: CH\u1ea4M D\u1ee8T.\n\n"
                    + "\u25a0 V\u00c0NG, C\u1ea4P V\u00c0 TRANG B\u1eca\n"
                    + "V\u00e0ng trong tr\u1eadn: h\u1ea1 l\u00ednh, h\u1ea1 t\u01b0\u1edbng, h\u1ed7 tr\u1ee3, ph\u00e1 tr\u1ee5 (c\u1ea3 \u0111\u1ed9i +120), qu\u00e1i r\u1eebng, r\u1ed3ng. C\u1ea5p t\u1ed1i \u0111a 15, chi\u00eau cu\u1ed1i m\u1edf \u1edf c\u1ea5p 4.\n"
                    + "Mua \u0111\u1ed3 \u1edf b\u1ea5t k\u1ef3 \u0111\u00e2u (#). T\u1ed1i \u0111a 7 \u00f4. Mua 2 m\u00f3n gi\u1ed1ng nhau: m\u00f3n sau ch\u1ec9 c\u00f2n 40% ch\u1ec9 s\u1ed1, tr\u1eeb Ki\u1ebfm ng\u1eafn, Ki\u1ebfm d\u00e0i, S\u00e1ch ph\u00e9p, S\u00e1ch c\u1ed5 (mua bao nhi\u00eau c\u0169ng \u0111\u1ee7 100%). \u0110\u00e1nh th\u01b0\u1eddng d\u00f9ng c\u00f4ng v\u1eadt l\u00fd; chi\u00eau ph\u00e9p t\u0103ng theo s\u1ee9c m\u1ea1nh ph\u00e9p. S\u00e1t th\u01b0\u01a1ng theo vai tr\u00f2: x\u1ea1 th\u1ee7 v\u00e0 ph\u00e1p s\u01b0 m\u1ea1nh nh\u1ea5t, \u0111\u1ea5u s\u0129 / s\u00e1t th\u1ee7 / tr\u1ee3 th\u1ee7 v\u1eeba, \u0111\u1ee1 \u0111\u00f2n nh\u1eb9. M\u00f3n k\u1ebf ti\u1ebfp trong combo \u0111\u00e3 ch\u1ecdn hi\u1ec7n \u1edf g\u00f3c tr\u00e1i khi \u0111\u1ee7 v\u00e0ng (ch\u1ea1m \u0111\u1ec3 mua), c\u1eeda h\u00e0ng m\u1edf s\u1eb5n \u1edf m\u00f3n \u0111\u00f3.\n"
                    + "Menu Trang b\u1ecb: m\u1ed7i t\u01b0\u1edbng c\u00f3 3 combo \u0111\u1ec1 xu\u1ea5t (ph\u00edm 7 \u0111\u1ed5i) ho\u1eb7c t\u1ef1 x\u1ebfp (5 th\u00eam m\u00f3n, 0 b\u1ecf m\u00f3n cu\u1ed1i). \u0110\u1ed3 ph\u1ee5 tr\u1ee3 (b\u1ea3o th\u1ea1ch) m\u1ed7i 30 gi\u00e2y th\u00eam 1 m\u1ea3nh nguy\u00ean t\u1ed1.\n\n"
                    + "\u25a0 KI\u1ec2U CH\u01a0I C\u1ee6A M\u00c1Y (C\u00e0i \u0111\u1eb7t > M\u00e1y)\n"
                    + "Lo farm: ch\u1ee7 y\u1ebfu \u0103n l\u00ednh, h\u1ea7u nh\u01b0 kh\u00f4ng \u0111\u00e1nh r\u1ed3ng, \u0111i l\u1ebb t\u1ebb, \u00edt giao tranh.\n"
                    + "C\u00e2n b\u1eb1ng: th\u1ec9nh tho\u1ea3ng 2 m\u00e1y r\u1ee7 nhau \u0111\u00e1nh r\u1ed3ng, bi\u1ebft lao v\u00e0o khi c\u00f3 l\u1ee3i, bi\u1ebft n\u00fap b\u1ee5i khi th\u1ea5p m\u00e1u, hay \u0111i nh\u00f3m 2\u20133.\n"
                    + "Cao th\u1ee7: ch\u1edbp th\u1eddi c\u01a1, \u01b0u ti\u00ean r\u1ed3ng, b\u00f9a (c\u1ea3 c\u01b0\u1edbp b\u00f9a \u0111\u1ed1i ph\u01b0\u01a1ng), \u0103n l\u00ednh \u0111\u1ec1u; c\u00f3 l\u00fac c\u1ea3 4\u20135 m\u00e1y t\u1ee5 l\u1ea1i \u0111\u1ea9y m\u1ed9t \u0111\u01b0\u1eddng ph\u00e1 tr\u1ee5.\n"
                    + "Th\u00e1ch \u0111\u1ea5u (m\u1edbi): ki\u1ec3u cao nh\u1ea5t \u2013 ph\u1ea3n \u1ee9ng nhanh h\u01a1n, \u0111\u1ed9 kh\u00f3 t\u1ed1i \u0111a, ch\u1ec9 s\u1ed1 nh\u1ec9nh h\u01a1n 12%, giao tranh v\u00e0 l\u1ea5y m\u1ee5c ti\u00eau nh\u01b0 Cao th\u1ee7 nh\u01b0ng s\u1eafc b\u00e9n h\u01a1n. R\u1ea5t kh\u00f3 th\u1eafng.\n"
                    + "M\u1ecdi ki\u1ec3u: khi \u0111\u1ed9i ch\u1ec9 c\u00f2n 1\u20132 tr\u1ee5 (ho\u1eb7c nh\u00e0 ch\u00ednh \u0111\u00e3 b\u1ecb \u0111\u00e1nh \u0111\u01b0\u1ee3c), m\u00e1y lui v\u1ec1 d\u1ecdn l\u00ednh quanh nh\u00e0 ch\u00ednh. Khi c\u1ea3 3 \u0111\u01b0\u1eddng ch\u1ec9 c\u00f2n 1 tr\u1ee5: d\u1ecdn l\u00ednh l\u00e0 \u01b0u ti\u00ean s\u1ed1 1 (ch\u1ec9 r\u00fat khi m\u00e1u qu\u00e1 th\u1ea5p).\n"
                    + "Ch\u1ecdn ri\u00eang cho \u0111\u1ed3ng \u0111\u1ed9i v\u00e0 \u0111\u1ed1i th\u1ee7.\n\n"
                    + "\u25a0 \u0110\u1ea4U X\u1ebeP H\u1ea0NG\n"
                    + "Th\u1eafng +20 \u0111i\u1ec3m (MVP +5), thua \u221215. B\u1eadc: \u0110\u1ed3ng \u2192 B\u1ea1c \u2192 V\u00e0ng \u2192 B\u1ea1ch Kim \u2192 Kim C\u01b0\u01a1ng \u2192 Tinh Anh \u2192 Cao Th\u1ee7 \u2192 Th\u00e1ch \u0110\u1ea5u.\n"
                    + "Rank c\u00e0ng cao, m\u00e1y c\u00e0ng gi\u1ecfi: \u0110\u1ed3ng\u2013B\u1ea1c ch\u01a1i ki\u1ec3u Lo farm, V\u00e0ng\u2013B\u1ea1ch Kim ki\u1ec3u C\u00e2n b\u1eb1ng, Kim C\u01b0\u01a1ng\u2013Tinh Anh ki\u1ec3u Cao th\u1ee7, t\u1eeb Cao Th\u1ee7 tr\u1edf l\u00ean g\u1eb7p ki\u1ec3u Th\u00e1ch \u0111\u1ea5u; \u0111\u1ed9 kh\u00f3 v\u00e0 c\u00e1ch l\u00ean \u0111\u1ed3 c\u1ee7a m\u00e1y c\u0169ng t\u1ed1t d\u1ea7n (rank th\u1ea5p m\u00e1y hay mua \u0111\u1ed3 lung tung).\n\n"
                    + "\u25a0 SOLO 1V1\n"
                    + "Ch\u1ecdn ch\u1ebf \u0111\u1ed9 \u2192 PVP \u2192 Solo 1v1: b\u1ea1n \u0111\u1ea5u 1 m\u00e1y \u1edf \u0111\u01b0\u1eddng gi\u1eefa b\u1ea3n \u0111\u1ed3 nh\u1ecf, c\u00f3 l\u00ednh, tr\u1ee5, qu\u00e1i r\u1eebng v\u00e0 r\u1ed3ng. Ph\u00e1 nh\u00e0 ch\u00ednh \u0111\u1ed1i th\u1ee7 \u0111\u1ec3 th\u1eafng.\n\n"
                    + "\u25a0 CH\u1ebe \u0110\u1ed8 KH\u00c1N GI\u1ea2\n"
                    + "Ch\u1ecdn ch\u1ebf \u0111\u1ed9 \u2192 Kh\u00e1n gi\u1ea3: ch\u1ecdn b\u1ea3n \u0111\u1ed3 (1v1 / 3v3 / 5v5), ki\u1ec3u ch\u01a1i v\u00e0 \u0111\u1ed9 kh\u00f3 cho \u0111\u1ed9i xanh v\u00e0 \u0111\u1ed9i \u0111\u1ecf, r\u1ed3i xem hai \u0111\u1ed9i m\u00e1y t\u1ef1 \u0111\u1ea5u. Ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng: camera t\u1ef1 do \u0111i kh\u1eafp b\u1ea3n \u0111\u1ed3. 1/3: v\u00e0o g\u00f3c nh\u00ecn t\u01b0\u1edbng tr\u01b0\u1edbc/sau (th\u1ea5y m\u00e1u, \u0111\u1ed3, chi\u00eau c\u1ee7a t\u01b0\u1edbng \u0111\u00f3). 0: b\u00e1m theo t\u01b0\u1edbng / camera t\u1ef1 do. 5: d\u1eebng. 7/9: t\u1ed1c \u0111\u1ed9 1x\u20132x\u20134x. *: b\u1ea3ng th\u00f4ng tin. Kh\u00f4ng nh\u1eadn th\u01b0\u1edfng.\n\n"
                    + "\u25a0 LUY\u1ec6N T\u1eacP\n"
                    + "Lu\u00f4n c\u00f3 99.999 v\u00e0ng \u0111\u1ec3 th\u1eed m\u1ecdi m\u00f3n \u0111\u1ed3. Menu (ph\u00edm m\u1ec1m tr\u00e1i): B\u00f9 nh\u00ecn \u0111o s\u00e1t th\u01b0\u01a1ng (c\u1ecdc g\u1ed7 c\u1ea1nh b\u1ea1n, kh\u00f4ng bao gi\u1edd ch\u1ebft, hi\u1ec7n t\u1ed5ng s\u00e1t th\u01b0\u01a1ng, s\u00e1t th\u01b0\u01a1ng m\u1ed7i gi\u00e2y, \u0111\u00f2n cu\u1ed1i), Gi\u00e1p b\u00f9 nh\u00ecn 0/100/200, X\u00f3a s\u1ed1 \u0111o.\n\n"
                    + "\u25a0 B\u1ea2NG X\u1ebeP H\u1ea0NG (\u00f4 \u1edf s\u1ea3nh)\n"
                    + "100 ng\u01b0\u1eddi ch\u01a1i kh\u00e1c c\u00e0y \u0111i\u1ec3m trong ng\u00e0y c\u00f9ng b\u1ea1n. \u0110i\u1ec3m \u0111\u1ec9nh cao m\u1ed7i tr\u1eadn: th\u1eafng 30, thua 8, MVP +10, \u0111\u1ea5u x\u1ebfp h\u1ea1ng x1,5. H\u1ebft ng\u00e0y (0 gi\u1edd) c\u1ea3 b\u1ea3ng l\u00e0m l\u1ea1i t\u1eeb 0. Ph\u00edm 0: t\u1edbi h\u00e0ng c\u1ee7a b\u1ea1n.\n\n"
                    + "\u25a0 GI\u1ea2I \u0110\u1ea4U LI\u00caN QU\u00c2N (\u00f4 \u1edf s\u1ea3nh)\n"
                    + "Ch\u1ecdn th\u1ec3 th\u1ee9c (Ch\u01a1i \u0111\u01a1n / \u0110\u1ed9i 3 / \u0110\u1ed9i 5) \u2192 L\u1eadp \u0111\u1ed9i (t\u00ean, bi\u1ec3u t\u01b0\u1ee3ng, \u0111\u1ed3ng \u0111\u1ed9i c\u1ed1 \u0111\u1ecbnh c\u1ea3 m\u00f9a) \u2192 Tham gia \u2192 T\u1ea1o gi\u1ea3i: 15 \u0111\u1ed9i chia 3 b\u1ea3ng, m\u1ed7i b\u1ea3ng 5 \u0111\u1ed9i \u0111\u00e1 v\u00f2ng tr\u00f2n 1 l\u01b0\u1ee3t. 2 \u0111\u1ed9i \u0111\u1ea7u m\u1ed7i b\u1ea3ng v\u00e0o b\u1ea3ng chung k\u1ebft 6 \u0111\u1ed9i, \u0111\u00e1 v\u00f2ng tr\u00f2n 1 l\u01b0\u1ee3t n\u1eefa.\n"
                    + "\u0110i\u1ec3m: th\u1eafng 2; ph\u00e1 h\u1ebft tr\u1ee5 \u0111\u1ed1i th\u1ee7 +1; th\u1eafng tr\u01b0\u1edbc 10 ph\u00fat +1; thua nh\u01b0ng ph\u00e1 h\u1ebft tr\u1ee5 +1.\n"
                    + "Th\u01b0\u1edfng: h\u1ea1ng 1 100.000 v\u00e0ng + 100.000 ng\u1ecdc; h\u1ea1ng 2 50.000 + 50.000; h\u1ea1ng 3 10.000 + 10.000; h\u1ea1ng 4 5.000 + 5.000; h\u1ea1ng 5\u20136 1.000 + 1.000.\n"
                    + "Tr\u1eadn c\u1ee7a b\u1ea1n l\u00e0 tr\u1eadn 5v5 th\u1eadt, \u0111\u1ed9i c\u00e0ng nhi\u1ec1u sao ch\u01a1i c\u00e0ng gi\u1ecfi; c\u00e1c tr\u1eadn kh\u00e1c trong l\u01b0\u1ee3t \u0111\u01b0\u1ee3c t\u00ednh t\u1ef1 \u0111\u1ed9ng.\n\n"
                    + "\u25a0 GH\u00c9P TR\u1eacN, XEM L\u1ea0I V\u00c0 HIGHLIGHT\n"
                    + "Nh\u1ea5n START: bi\u1ec3u t\u01b0\u1ee3ng \u0111ang t\u00ecm tr\u1eadn hi\u1ec7n \u1edf gi\u1eefa ph\u00eda tr\u00ean, gh\u00e9p xong sau 3\u20138 gi\u00e2y. Nh\u1ea5n START l\u1ea7n n\u1eefa ho\u1eb7c ch\u1ea1m d\u1ea5u X \u0111\u1ec3 h\u1ee7y ngay.\n"
                    + "Sau tr\u1eadn: m\u00e0n MVP \u2192 b\u1ea3ng th\u1ed1ng k\u00ea 2 \u0111\u1ed9i (trang b\u1ecb, K/D/A, \u0111i\u1ec3m). Xem l\u1ea1i: ph\u00e1t l\u1ea1i c\u1ea3 tr\u1eadn (1/3 t\u1ed1c \u0111\u1ed9 1x\u20138x, 5 d\u1eebng, \u2190\u2192 \u0111\u1ed5i t\u01b0\u1edbng theo d\u00f5i, # tua 15 gi\u00e2y, 0 b\u1eadt camera t\u1ef1 do: ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng ho\u1eb7c k\u00e9o tay \u0111\u1ec3 \u0111i kh\u1eafp b\u1ea3n \u0111\u1ed3, ch\u1ea1m b\u1ea3n \u0111\u1ed3 nh\u1ecf \u0111\u1ec3 nh\u1ea3y t\u1edbi). Highlight: t\u1ef1 c\u1eaft c\u00e1c kho\u1ea3nh kh\u1eafc c\u1ee7a b\u1ea1n (h\u1ea1 g\u1ee5c, chu\u1ed7i, ph\u00e1 tr\u1ee5, r\u1ed3ng). Ch\u1ec9 gi\u1eef tr\u1eadn v\u1eeba \u0111\u1ea5u.\n\n"
                    + "\u25a0 B\u1eacC T\u01af\u1edaNG V\u00c0 TRANG PH\u1ee4C\n"
                    + "T\u01b0\u1edbng kh\u00f4ng c\u00f3 b\u1eadc. Trang ph\u1ee5c c\u00f3 b\u1eadc A < B < S < S+ < SS < SSS: b\u1eadc c\u00e0ng cao chi\u00eau c\u00e0ng m\u1ea1nh th\u00eam m\u1ed9t ch\u00fat.";
            // Wrapped 16 px narrower than the screen to match the 8-px margin drawHelp uses.
            cachedLines = GameCanvas.wrapText(GameCanvas.localize(body),
                    GameCanvas.screenWidth - 16);
        }
        return cachedLines;
    }

    /**
     * Wrapped text depends on the font, so after a font change the help lines and the hero detail
     * lines are rebuilt on their next use.
     */
    static void onFontChanged() {
        cachedLines = null;
        detailLines = null;
    }

    /**
     * Draws the help text as a scrolling page. Here selectedIndex is the first visible line rather
     * than a selection.
     */
    private static void drawHelp(Graphics g) {
        int top = drawHeader(g, "HƯỚNG DẪN CHƠI");
        String[] lines = getHelpLines();
        int visible = (GameCanvas.screenHeight - top - GameCanvas.smallLineHeight - 6) / GameCanvas.smallLineHeight;
        int maxScroll = Math.max(0, lines.length - visible);
        // Up and down wrap selectedIndex through every line, so it is pulled back here so the last
        // page stays full.
        if (selectedIndex > maxScroll) selectedIndex = maxScroll;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        for (int i = selectedIndex; i < lines.length && i < selectedIndex + visible; i++) {
            // Lines starting with the section marker are drawn in the heading colour.
            boolean isHeader = lines[i].startsWith("\u25A0");
            g.setColor(isHeader ? 0xFFE080 : 0xE0E0F0);
            GameCanvas.drawText(g, lines[i], 8, top + (i - selectedIndex) * GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP);
        }
        drawFooter(g, "\u25B2\u25BC cu\u1ED9n", "Quay l\u1EA1i");
    }

    static void claimDailyReward() {
        // signInDay holds the day of the last claim, so a second claim on the same day only shows
        // a toast.
        if (GameProgress.signInDay == GameProgress.currentDay()) {
            GameCanvas.showToast("H\u00F4m nay \u0111\u00E3 nh\u1EADn, quay l\u1EA1i ng\u00E0y mai!");
            return;
        }
        // The reward repeats every seven claims. Claims 1 to 6 give 200 + cycle*100 gold, from 200
        // up to 700. The seventh gives 50 gems and one more chest.
        int cycle = GameProgress.signInCount % 7;
        if (cycle == 6) {
            GameProgress.gems += 50;
            GameProgress.chests += 1;
        } else {
            GameProgress.gold += 200 + cycle * 100;
        }
        GameProgress.signInCount++;
        GameProgress.signInDay = GameProgress.currentDay();
        GameProgress.saveGame();
        SoundManager.playSound(5);
        GameCanvas.showToast("\u0110\u00E3 nh\u1EADn qu\u00E0 ng\u00E0y " + (cycle + 1) + "!");
        // selectedIndex is left on the claimed day's cycle index, 0 to 6.
        selectedIndex = cycle;
    }

    /**
     * Draws the three mails with a new-mail icon, a clipped preview and the full text of the
     * selected mail below. The claim softkey appears only when the selection has unclaimed
     * rewards.
     */
    private static void drawMailbox(Graphics g) {
        // The header's returned y is kept in listTop so the pointer handler maps taps to these
        // rows.
        listTop = drawHeader(g, "H\u1ED8P TH\u01AF");
        int y = listTop;
        int slotHeight = GameCanvas.smallLineHeight * 2 + 6;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        for (int i = 0; i < 3; i++) {
            int slotY = y + 2 + i * slotHeight;
            boolean selected = (i == selectedIndex);
            // A slot shows icon 7 only if it has any count above zero and its bit in GameProgress.mailClaimed
            // is still clear.
            boolean hasNew = (mailGold[i] + mailGoldCards[i] + mailChests[i]) > 0;
            boolean opened = (GameProgress.mailClaimed & (1 << i)) != 0;
            g.setColor(selected ? 0x2A3A78 : 0x141A34);
            g.fillRect(6, slotY, GameCanvas.screenWidth - 12, slotHeight - 2);
            g.setColor(selected ? 0xFFE060 : 0x3A4470);
            g.drawRect(6, slotY, GameCanvas.screenWidth - 13, slotHeight - 3);
            int icon = (hasNew && !opened) ? 7 : 4;
            GameCanvas.drawIcon16(g, icon, 10, slotY + (slotHeight - 16) / 2);
            GameCanvas.drawShadowText(g, mailTitles[i], 30, slotY + 2, Graphics.LEFT | Graphics.TOP, 0xFFFFFF);
            // The preview is clipped to the row so long texts do not spill over the next mail.
            g.setClip(30, slotY, GameCanvas.screenWidth - 40, slotHeight);
            GameCanvas.drawShadowText(g, mailTexts[i], 30, slotY + 2 + GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP, 0x9AA0C0);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // The selected mail's text is wrapped in full below the three rows.
        int infoY = y + 2 + 3 * slotHeight + 2;
        String[] detail = GameCanvas.wrapText(GameCanvas.localize(mailTexts[selectedIndex]), GameCanvas.screenWidth - 20);
        for (int i = 0; i < detail.length; i++) {
            g.setColor(0xE0E0F0);
            GameCanvas.drawText(g, detail[i], 10, infoY + i * GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP);
        }
        boolean hasMail = (mailGoldCards[selectedIndex] + mailGold[selectedIndex] + mailChests[selectedIndex]) > 0;
        boolean opened = (GameProgress.mailClaimed & (1 << selectedIndex)) != 0;
        drawFooter(g, hasMail && !opened ? "Nh\u1EADn qu\u00E0" : null, "Quay l\u1EA1i");
    }

    // Top five of a team by rating, best in the middle and the rest alternating left and right.
    private static int[] pickTopCards(EntityPool pool, int team) {
        // Slot lists have room for 20 entries, matching cardRatings.
        int[] temp = new int[20];
        int count = 0;
        for (int s = 0; s < pool.playerCount; s++) {
            if (pool.teams[s] == team) temp[count++] = s;
        }
        // A swap sort in descending rating order, so temp starts with the team's best player.
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (cardRatings[temp[j]] > cardRatings[temp[i]]) {
                    int t = temp[i];
                    temp[i] = temp[j];
                    temp[j] = t;
                }
            }
        }
        int shown = count > 5 ? 5 : count;
        int[] result = new int[shown];
        int mid = shown / 2;
        for (int k = 0; k < shown; k++) {
            // Rank k goes to offset 0, -1, +1, -2, +2 from the middle. With five cards, the ranks
            // land at positions 2, 1, 3, 0, 4.
            int offset = (k + 1) / 2 * (k % 2 == 1 ? -1 : 1);
            result[mid + offset] = temp[k];
        }
        return result;
    }

    /**
     * Draws the MVP view: a title, a team and result line, then up to five cards for mvpScreenTeam
     * with the best in the middle and larger. A Continue button follows, and its rectangle is
     * stored for taps.
     */
    private static void drawResultScreen(Graphics g) {
        EntityPool pool = CameraManager.lastRecord;
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        GameCanvas.fillGradient(g, 0, 0, w, h, 0x1A2A50, 0x060914);
        g.setColor(0x24365E);
        // Seven rays fan from a point a third of the way down to the bottom edge.
        for (int i = -3; i <= 3; i++) {
            g.drawLine(w / 2, h / 3, w / 2 + i * w / 5, h);
        }
        // A win or loss is shown only when the record is not practice. It depends on whether the
        // shown team equals localTeam, matched against won.
        boolean win = !pool.practice && (mvpScreenTeam == localTeam) == pool.won;
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        GameCanvas.drawOutlinedText(g, "MVP", w / 2, 2, Graphics.HCENTER | Graphics.TOP, 0xFFD040);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        String subtitle = (mvpScreenTeam == 0 ? "\u0110\u1ED8I XANH" : "\u0110\u1ED8I \u0110\u1ECE") + (pool.practice ? "" : (win ? " \u2022 TH\u1EAENG" : " \u2022 THUA")) + " \u2022 " + GameCanvas.formatTime(pool.durationMs);
        GameCanvas.drawShadowText(g, subtitle, w / 2, 4 + GameCanvas.largeLineHeight, Graphics.HCENTER | Graphics.TOP,
                mvpScreenTeam == 0 ? 0x80B0FF : 0xFF9090);
        int[] shown = pickTopCards(pool, mvpScreenTeam);
        int count = shown.length;
        // A team with no entries leaves the view without cards, and no Continue button is drawn
        // this frame.
        if (count == 0) return;
        int topY = 8 + GameCanvas.largeLineHeight + GameCanvas.smallLineHeight;
        int bottomY = h - GameCanvas.mediumLineHeight - 14;
        int cardH = bottomY - topY - 4;
        int areaW = w - 8;
        int inner = areaW - (count - 1) * 3;
        // Side cards get 10 parts and the MVP card 14. For width 320 and five cards, inner is 300,
        // side cards are 55 px and the MVP card gets the remaining 80.
        int normalW = (count > 1) ? inner * 10 / (count * 10 + 4) : inner;
        int bigW = inner - (count - 1) * normalW;
        int mid = count / 2;
        int x = 4;
        for (int k = 0; k < count; k++) {
            int slot = shown[k];
            // The middle card is the MVP because pickTopCards places the best rating there.
            boolean isMvp = (k == mid);
            int cardW = isMvp ? bigW : normalW;
            // Side cards sit 8 px lower and are 8 px shorter than the MVP card.
            int cy = isMvp ? topY : topY + 8;
            int ch = isMvp ? cardH : cardH - 8;
            drawCard(g, pool, slot, x, cy, cardW, ch, isMvp);
            x += cardW + 3;
        }
        // The button rectangle is stored for the tap test on this view.
        continueHeight = GameCanvas.mediumLineHeight + 8;
        continueWidth = 100;
        continueX = (w - continueWidth) / 2;
        continueY = bottomY + 2;
        GameCanvas.drawButton(g, continueX, continueY, continueWidth, continueHeight, "Tiếp tục", true, 0xA07020);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        if (GameCanvas.landscape) GameCanvas.drawShadowText(g, "Trái/Phải: đội kia", 4, bottomY + 6, Graphics.LEFT | Graphics.TOP, 0x8090B0);
    }

    /**
     * Draws one player card. The gradient is gold for the MVP, otherwise the team colour, and the
     * local player gets an extra outline. It shows the portrait, skin label, rank or MVP mark,
     * hero and player name, rating, K/D/A and, when it fits, gold.
     */
    private static void drawCard(Graphics g, EntityPool pool, int slot, int x, int y, int w, int h, boolean mvp) {
        boolean blue = pool.teams[slot] == 0;
        GameCanvas.fillGradient(g, x, y, w, h, mvp ? 0x6A5020 : (blue ? 0x2A4A8A : 0x7A2A3A),
                mvp ? 0x2A1A08 : (blue ? 0x0E1A38 : 0x2A0E14));
        g.setColor(mvp ? 0xFFD860 : 0x6A7AB0);
        g.drawRect(x, y, w - 1, h - 1);
        if (mvp) {
            g.setColor(0xFFF0A0);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
        }
        if (pool.isLocal[slot]) {
            g.setColor(0xFFFF60);
            g.drawRect(x - 1, y - 1, w + 1, h + 1);
        }

        int heroId = pool.heroIds[slot];
        int skinLevel = pool.skinLevels[slot];
        // Portraits come from the CameraManager.icons cache. Without one, the skin icon is drawn
        // instead.
        Image img = heroId >= 0 ? CameraManager.icons[heroId] : null;
        int imgY = y + 4 + (mvp ? GameCanvas.smallLineHeight + 2 : 0);
        // The MVP portrait is the 2x image, 92 px tall. The others use the 46-px sheet cell.
        int imgH = mvp ? 92 : 46;
        if (img != null) {
            if (mvp) {
                if (cachedCardImage == null || cachedCardHeroId != heroId) {
                    // Scale the 44x46 portrait up 2x into an 88x92 image.
                    int[] src = new int[44 * 46];
                    int[] dst = new int[88 * 92];
                    img.getRGB(src, 0, 44, 0, 0, 44, 46);
                    for (int py = 0; py < 46; py++) {
                        for (int px = 0; px < 44; px++) {
                            int c = src[py * 44 + px];
                            // py << 2 times 44 equals 2 * py rows of 88 pixels, and px << 1 is the
                            // doubled column, so each pixel fills a 2x2 block. py 1, px 3 gives
                            // index 182.
                            int dy2 = py << 2;
                            int dx2 = px << 1;
                            dst[dy2 * 44 + dx2] = c;
                            dst[dy2 * 44 + dx2 + 1] = c;
                            dst[dy2 * 44 + dx2 + 88] = c;
                            dst[dy2 * 44 + dx2 + 88 + 1] = c;
                        }
                    }
                    // Cached by hero id. Callers clear it when the shown team or view changes.
                    cachedCardImage = Image.createRGBImage(dst, 88, 92, true);
                    cachedCardHeroId = heroId;
                }
                g.setClip(x + 2, y + 2, w - 4, h - 4);
                g.drawImage(cachedCardImage, x + w / 2, imgY, Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            } else {
                // Side cards draw the first 44x46 cell unscaled, centred and clipped to the card.
                g.setClip(x + 1, y + 1, w - 2, h - 2);
                g.drawRegion(img, 0, 0, 44, 46, Sprite.TRANS_NONE, x + (w - 44) / 2, imgY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        } else if (heroId >= 0) {
            HeroSkins.drawIcon(g, heroId, skinLevel, x + (w - 28) / 2, imgY, 28);
        }
        if (skinLevel > 0 && heroId >= 0) {
            HeroSkins.drawLabel(g, heroId, skinLevel, x + 2, y + 2);
        }

        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        if (mvp) {
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawOutlinedText(g, "MVP", x + w / 2, y + 2, Graphics.HCENTER | Graphics.TOP, 0xFFE060);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
        } else {
            // Side cards show their rank within their own team.
            GameCanvas.drawShadowText(g, "#" + rankOf(pool, slot), x + w - 3, y + 2,
                    Graphics.RIGHT | Graphics.TOP, 0xC0C8E0);
        }

        int textY = imgY + imgH + 2;
        g.setClip(x + 1, y, w - 2, h);
        String heroName = heroId >= 0 ? GameData.heroNames[heroId] : "?";
        GameCanvas.drawShadowText(g, GameCanvas.truncateText(heroName, w - 4), x + w / 2, textY,
                Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
        textY += GameCanvas.smallLineHeight;
        // A local entry shows a fixed label in yellow instead of its name.
        GameCanvas.drawShadowText(g, GameCanvas.truncateText(pool.isLocal[slot] ? "B\u1EA0N" : pool.names[slot], w - 4),
                x + w / 2, textY, Graphics.HCENTER | Graphics.TOP,
                pool.isLocal[slot] ? 0xFFFF80 : (blue ? 0x9AC0FF : 0xFFA0A0));
        textY += GameCanvas.smallLineHeight + 2;
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        int rating = cardRatings[slot];
        // Ratings are tenths, so 87 prints as 8.7. Ratings of 100 and above get a warmer colour.
        GameCanvas.drawOutlinedText(g, (rating / 10) + "." + (rating % 10), x + w / 2, textY, Graphics.HCENTER | Graphics.TOP,
                mvp ? 0xFFE060 : (rating >= 100 ? 0xFF9A40 : 0xE0E8FF));
        textY += GameCanvas.mediumLineHeight;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, pool.kills[slot] + "/" + pool.deaths[slot] + "/" + pool.assists[slot],
                x + w / 2, textY, Graphics.HCENTER | Graphics.TOP, 0xD0D0E0);
        textY += GameCanvas.smallLineHeight;
        // The gold line is drawn only when it fits above the card's bottom.
        if (textY + GameCanvas.smallLineHeight < y + h) {
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameCanvas.formatCompact(pool.goldEarned[slot]) + " v\u00E0ng", w - 4),
                    x + w / 2, textY, Graphics.HCENTER | Graphics.TOP, 0xFFD060);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * A player's rank is 1 plus the number of teammates with a higher rating. Ties go to the lower
     * slot. With team ratings 90, 120 and 90 in slots 0, 1 and 2, slot 2 ranks 3.
     */
    private static int rankOf(EntityPool pool, int slot) {
        int rank = 1;
        for (int i = 0; i < pool.playerCount; i++) {
            if (pool.teams[i] != pool.teams[slot] || i == slot) continue;
            if (cardRatings[i] > cardRatings[slot] || cardRatings[i] == cardRatings[slot] && i < slot) rank++;
        }
        return rank;
    }

    /**
     * Draws the battle summary: the result title, both teams' kill totals and the duration, the
     * player lists (both teams side by side in landscape, one team with a switch header in
     * portrait), and the three buttons whose rectangles are stored for taps.
     */
    private static void drawBattleSummary(Graphics g) {
        EntityPool pool = CameraManager.lastRecord;
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        boolean lands = GameCanvas.landscape;
        GameCanvas.fillGradient(g, 0, 0, w, h, 0x2A3466, 0x121838);
        int team0Count = 0;
        int team1Count = 0;
        // Each side's header total is the sum of kills over that team's entries.
        for (int s = 0; s < pool.playerCount; s++) {
            if (pool.teams[s] == 0) team0Count += pool.kills[s];
            else team1Count += pool.kills[s];
        }
        int headerBottom = GameCanvas.largeLineHeight + 4;
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        // Mode 10 records show surrender first, then which side won. Other records show practice,
        // surrender, then win or loss. The title colour follows won in every case.
        String result = pool.mode == 10
                ? (pool.surrendered ? "D\u1EEANG XEM" : (pool.won ? "XANH TH\u1EAENG" : "\u0110\u1ECE TH\u1EAENG"))
                : (pool.practice ? "LUY\u1EC6N T\u1EACP" : (pool.surrendered ? "\u0110\u1EA6U H\u00C0NG" : (pool.won ? "VICTORY" : "DEFEAT")));
        GameCanvas.drawOutlinedText(g, result, w / 2, 1, Graphics.HCENTER | Graphics.TOP,
                pool.won ? 0xFFD040 : 0xFF6060);
        // Each team's kill total sits 80 px (landscape) or 70 px (portrait) either side of the
        // centre.
        GameCanvas.drawOutlinedText(g, String.valueOf(team0Count), w / 2 - (lands ? 80 : 70), 1, Graphics.HCENTER | Graphics.TOP, 0x60A0FF);
        GameCanvas.drawOutlinedText(g, String.valueOf(team1Count), w / 2 + (lands ? 80 : 70), 1, Graphics.HCENTER | Graphics.TOP, 0xFF6060);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, GameCanvas.formatTime(pool.durationMs), w - 3, 2, Graphics.RIGHT | Graphics.TOP, 0xA0A8D0);
        int listY = headerBottom + 2;
        summaryButtonHeight = GameCanvas.mediumLineHeight + 6;
        // summaryButtonY holds the top of the button row. The lists stop 3 pixels above it.
        int listBottom = (summaryButtonY = h - summaryButtonHeight - 3) - 3;
        // Landscape gives each team half the width. Portrait shows summaryTeam under a header that
        // the up and down keys and taps flip.
        if (lands) {
            int col = (w - 6) / 2;
            for (int side = 0; side < 2; side++) {
                drawCardList(g, pool, side, 2 + side * (col + 2), listY, col, listBottom - listY);
            }
        } else {
            g.setColor(summaryTeam == 0 ? 0x2A50A0 : 0x8A2A2A);
            g.fillRect(2, listY, w - 4, GameCanvas.smallLineHeight + 2);
            GameCanvas.drawShadowText(g, "< " + (summaryTeam == 0 ? "\u0110\u1ED8I XANH" : "\u0110\u1ED8I \u0110\u1ECE") + " >", w / 2, listY + 1,
                    Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            drawCardList(g, pool, summaryTeam, 2, listY + GameCanvas.smallLineHeight + 4, w - 4,
                    listBottom - listY - GameCanvas.smallLineHeight - 4);
        }
        // Three equal buttons across the width, 4 px apart. Width 240 gives 74-px buttons at x 4,
        // 82 and 160.
        int slotW = (summaryButtonWidth = (w - 16) / 3);
        for (int i = 0; i < 3; i++) {
            int slotX = 4 + i * (slotW + 4);
            summaryButtonX[i] = slotX;
            // Buttons 0 and 1 are greyed whenever Replay.available is false. Button 1 is also
            // greyed when highlightCount is 0. Button 2 is never greyed.
            boolean locked = i < 2 && (!Replay.available || (i == 1 && Replay.highlightCount == 0));
            GameCanvas.fillGradient(g, slotX, summaryButtonY, slotW, summaryButtonHeight,
                    locked ? 0x3A3A4A : (i == 2 ? 0xE0B050 : 0x4A6AD0),
                    locked ? 0x22222A : (i == 2 ? 0x9A6A20 : 0x24347A));
            g.setColor(summarySelection == i ? 0xFFFFFF : 0x8090C0);
            g.drawRect(slotX, summaryButtonY, slotW - 1, summaryButtonHeight - 1);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            // The second button's label carries the highlight count when there is at least one.
            String label = summaryButtonLabels[i] + (i == 1 && Replay.highlightCount > 0 ? " " + Replay.highlightCount : "");
            GameCanvas.drawShadowText(g, label, slotX + slotW / 2, summaryButtonY + 3, Graphics.HCENTER | Graphics.TOP,
                    locked ? 0x808080 : 0xFFFFFF);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            if (summarySelection == i) {
                GameCanvas.drawSelectionGlow(g, slotX, summaryButtonY, slotW, summaryButtonHeight);
            }
        }
    }

    /**
     * Lists up to five players of one team, best rated first, but always including the local
     * player, then draws them in slot order. Each row shows the icon, level, name, K/D/A, up to
     * seven item icons and a rating box.
     */
    private static void drawCardList(Graphics g, EntityPool pool, int team, int x, int y, int w, int h) {
        g.setColor(team == 0 ? 0x2050B0 : 0xB02A2A);
        g.fillRect(x, y, w, 2);
        y += 3;
        h -= 3;
        int[] temp = new int[20];
        int count = 0;
        for (int s = 0; s < pool.playerCount; s++) {
            if (pool.teams[s] == team) temp[count++] = s;
        }
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (cardRatings[temp[j]] > cardRatings[temp[i]]) {
                    int t = temp[i];
                    temp[i] = temp[j];
                    temp[j] = t;
                }
            }
        }
        int shown = count > 5 ? 5 : count;
        // Rows share the height, capped at 42 px. An empty team divides by 1 and draws no rows.
        int rowH = h / Math.max(1, shown);
        if (rowH > 42) rowH = 42;
        // Keep the player's own entry visible even when it ranks below the top five.
        if (count > 5) {
            boolean localShown = false;
            for (int k = 0; k < 5; k++) {
                if (pool.isLocal[temp[k]]) localShown = true;
            }
            if (!localShown) {
                for (int k = 5; k < count; k++) {
                    // The last local entry past the top five replaces the fifth-best. This
                    // happens only when none of the top five is local.
                    if (pool.isLocal[temp[k]]) temp[4] = temp[k];
                }
            }
        }
        // After choosing who is shown, the rows are re-sorted by slot index so they keep the
        // record's order.
        for (int i = 0; i < shown; i++) {
            for (int j = i + 1; j < shown; j++) {
                if (temp[j] < temp[i]) {
                    int t = temp[i];
                    temp[i] = temp[j];
                    temp[j] = t;
                }
            }
        }
        for (int row = 0; row < shown; row++) {
            int slot = temp[row];
            int dy = y + row * rowH;
            // The local player's row is tinted, and other rows alternate two shades.
            g.setColor(pool.isLocal[slot] ? 0x4A4A20 : ((row & 1) == 0 ? 0x1E2652 : 0x182046));
            g.fillRect(x, dy, w, rowH - 2);
            int slotH = rowH - 6;
            if (slotH > 26) slotH = 26;
            GameCanvas.drawIconScaled(g, pool.heroIds[slot], x + 3, dy + 2, slotH);
            g.setColor(team == 0 ? 0x4080FF : 0xFF5050);
            g.drawRect(x + 2, dy + 1, slotH + 1, slotH + 1);
            g.setColor(0x000000);
            // A small black box at the icon's bottom-left holds the player's level.
            g.fillRect(x + 2, dy + slotH - 6, 10, 8);
            GameCanvas.drawShadowText(g, "" + pool.levels[slot], x + 7, dy + slotH - 7,
                    Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            int rankW = 28;
            int rankX = x + w - rankW - 2;
            // The MVP text follows rankOf within the team and is hidden for practice. The box's
            // gold frame follows pool.mvpIndex.
            boolean isMvp = !pool.practice && rankOf(pool, slot) == 1;
            g.setColor(pool.mvpIndex == slot ? 0x8A6A10 : 0x2A3266);
            g.fillRect(rankX, dy + 2, rankW, rowH - 6);
            g.setColor(pool.mvpIndex == slot ? 0xFFD040 : 0x5A64A0);
            g.drawRect(rankX, dy + 2, rankW - 1, rowH - 7);
            int rating = cardRatings[slot];
            if (isMvp) {
                GameCanvas.drawShadowText(g, "MVP", rankX + rankW / 2, dy + 2, Graphics.HCENTER | Graphics.TOP, 0xFFE080);
            }
            GameCanvas.drawShadowText(g, (rating / 10) + "." + (rating % 10), rankX + rankW / 2,
                    dy + rowH - GameCanvas.smallLineHeight - 4, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            int textX = x + slotH + 7;
            int textWidth = rankX - textX - 2;
            g.setClip(textX, dy, textWidth, rowH);
            // The name is truncated 40 px short of the text area so it clears the right-aligned
            // K/D/A.
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(pool.names[slot], textWidth - 40), textX, dy + 1,
                    Graphics.LEFT | Graphics.TOP, pool.isLocal[slot] ? 0xFFFF80 : 0xFFFFFF);
            GameCanvas.drawShadowText(g, pool.kills[slot] + "/" + pool.deaths[slot] + "/" + pool.assists[slot],
                    textX + textWidth - 1, dy + 1, Graphics.RIGHT | Graphics.TOP, 0xD0D8F0);
            int statY = dy + GameCanvas.smallLineHeight + 2;
            // Item icons share a seventh of the text width each, at most 17 px apart.
            int pitch = textWidth / 7;
            if (pitch > 17) pitch = 17;
            // At most seven icons are drawn, bounded by itemCounts. Negative entries leave a gap, and
            // the spacing never exceeds 17 pixels.
            for (int e = 0; e < 7 && e < pool.itemCounts[slot]; e++) {
                if (pool.items[slot][e] >= 0) {
                    GameCanvas.drawItemIcon(g, pool.items[slot][e], textX + e * pitch, statY);
                }
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * Leaves screen 26 and shows one toast: the tournament's pending message when there is one,
     * otherwise the reward summary.
     */
    private static void leaveResultScreen() {
        EntityPool pool = CameraManager.lastRecord;
        // Records with mode 9 return to screen 16, and everything else returns to screen 1.
        GameCanvas.setScreen(pool != null && pool.mode == 9 ? 16 : 1);
        // The tournament message replaces the reward toast and is cleared, so it shows only once.
        if (pool != null && pool.mode == 9 && Tournament.lastMatchMessage != null) {
            GameCanvas.showToast(Tournament.lastMatchMessage);
            Tournament.lastMatchMessage = null;
            return;
        }
        // The reward toast appears only for a finished record whose mode is not 10.
        if (pool != null && !pool.practice && pool.mode != 10) {
            GameCanvas.showToast("+" + GameCanvas.formatThousands(rewardGold) + " v\u00E0ng"
                    + (doubleReward ? " (x2)" : "")
                    + (rewardGems > 0 ? "  +" + rewardGems + " ng\u1ECDc" : "")
                    + "  +" + rewardExp + " KN"
                    + (rankChangeText != null ? "  " + rankChangeText : ""));
        }
    }

    /**
     * Keys on the battle summary. Left and right cycle the three buttons, up and down switch the
     * listed team, and digits 1 and 3 or keys 5 and 6 confirm. Key 7 leaves, and the leave button
     * exits. The replay buttons start Replay when data exists.
     */
    private static void handleSummaryKey(int action, int digit) {
        if (action == 3 || action == 4) {
            // Xoay vòng qua ba nút: 3 lùi, 4 tiến
            summarySelection = (summarySelection + (action == 3 ? 2 : 1)) % 3;
            SoundManager.playSound(0);
            return;
        }
        if (action == 1 || action == 2) {
            // summaryTeam only ever flips between 0 and 1.
            summaryTeam = 1 - summaryTeam;
            SoundManager.playSound(0);
            return;
        }
        // Digit 1 picks slot 0 and digit 3 picks slot 1, then both fall through to confirm
        // at once. Keys 5 and 6 confirm the current slot, key 7 goes straight back, and every
        // other key is ignored.
        if (digit == 1) {
            summarySelection = 0;
        } else if (digit == 3) {
            summarySelection = 1;
        } else if (action != 5 && action != 6) {
            if (action == 7) {
                SoundManager.playSound(0);
                leaveResultScreen();
            }
            return;
        }
        SoundManager.playSound(0);
        // Nút 2 về sảnh, nút 0 và 1 mở bản xem lại
        if (summarySelection == 2) {
            leaveResultScreen();
            return;
        }
        // A greyed button (no record, or no highlight for button 1) starts nothing.
        if (!Replay.available || (summarySelection == 1 && Replay.highlightCount == 0)) {
            GameCanvas.showToast("Không có dữ liệu xem lại cho trận này");
            return;
        }
        // The MVP portrait cache is dropped before a replay starts.
        cachedCardImage = null;
        // The second button starts the replay in highlight mode, the first plays it all.
        Replay.start(summarySelection == 1);
    }

    /**
     * Fallback result page: the title, mode, duration, both teams' rows with K/D/A and gold, the
     * local totals, the reward line and any rank change. With no record it draws only the
     * backdrop.
     */
    private static void paintResult(Graphics g) {
        EntityPool r = CameraManager.lastRecord;
        drawBackground(g);
        if (r == null) {
            return;
        }
        int W = GameCanvas.screenWidth;
        int titleColor = r.won ? 0xFFD040 : 0xFF5050;
        GameCanvas.fillGradient(g, 0, 0, W, GameCanvas.largeLineHeight + 10, r.won ? 0x5A4010 : 0x501010, 0x101020);
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        GameCanvas.drawShadowText(g, r.practice ? "KẾT THÚC LUYỆN TẬP" : r.won ? "CHIẾN THẮNG" : "THẤT BẠI", W / 2, 4, Graphics.HCENTER | Graphics.TOP, titleColor);
        int y = GameCanvas.largeLineHeight + 12;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, GameData.gameModes[r.modeEntry] + " • " + GameCanvas.formatTime(r.durationMs) + (r.surrendered ? " • Đầu hàng" : ""),
                W / 2, y, Graphics.HCENTER | Graphics.TOP, 0xC0C8E0);
        y += GameCanvas.smallLineHeight + 2;
        int rowH = GameCanvas.smallLineHeight + 1;
        for (int team = 0; team < 2; team++) {
            // The team labels are relative to team 0: team 0 shows as the winner exactly when won
            // is set.
            boolean teamWon = (team == 0) == r.won;
            g.setColor(team == 0 ? 0x1A3060 : 0x501A1A);
            g.fillRect(4, y, W - 8, rowH);
            GameCanvas.drawShadowText(g, (team == 0 ? "ĐỘI XANH" : "ĐỘI ĐỎ") + (r.practice ? "" : teamWon ? " - THẮNG" : " - THUA"),
                    8, y, Graphics.TOP | Graphics.LEFT, team == 0 ? 0x80B0FF : 0xFF9090);
            GameCanvas.drawShadowText(g, "K/D/A   Vàng", W - 8, y, Graphics.RIGHT | Graphics.TOP, 0xC0C0C0);
            y += rowH;
            int shown = 0;
            for (int i = 0; i < r.playerCount; i++) {
                // Đội quá 5 người thì chỉ hiện bản thân và vài người có điểm từ 60 trở lên
                if (r.teams[i] == team && (r.playerCount / 2 <= 5 || r.isLocal[i] || shown < 4 && cardRatings[i] >= 60)) {
                    shown++;
                    if (r.isLocal[i]) {
                        g.setColor(0x4A4010);
                        g.fillRect(4, y, W - 8, rowH);
                    }
                    GameCanvas.drawIconScaled(g, r.heroIds[i], 6, y, Math.min(rowH, 14));
                    // Names are clipped so they stop 110 px short of the right edge, clear of the
                    // K/D/A and gold column.
                    g.setClip(24, y, W - 110, rowH);
                    GameCanvas.drawShadowText(g, r.names[i] + (r.mvpIndex == i ? " ★MVP" : ""), 24, y, Graphics.TOP | Graphics.LEFT, r.isLocal[i] ? 0xFFFF80 : 0xFFFFFF);
                    g.setClip(0, 0, W, GameCanvas.screenHeight);
                    GameCanvas.drawShadowText(g, r.kills[i] + "/" + r.deaths[i] + "/" + r.assists[i] + "  " + GameCanvas.formatCompact(r.goldEarned[i]),
                            W - 8, y, Graphics.RIGHT | Graphics.TOP, 0xE0E0E0);
                    y += rowH;
                }
            }
            y += 2;
        }
        y += 2;
        GameCanvas.drawPanel(g, 4, y, W - 8, GameCanvas.screenHeight - y - GameCanvas.smallLineHeight - 6, 0x141830);
        y += 4;
        GameCanvas.drawShadowText(g, "Hạ gục " + r.killCount + " • Chết " + r.deathCount + " • Hỗ trợ " + r.assistCount + " • Trụ " + r.towerCount,
                10, y, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        y += GameCanvas.smallLineHeight;
        GameCanvas.drawShadowText(g, "Vàng trong trận: " + GameCanvas.formatThousands(r.myGoldEarned) + " • Điểm: " + r.score, 10, y, Graphics.TOP | Graphics.LEFT, 0xC0C8E0);
        y += GameCanvas.smallLineHeight;
        GameCanvas.drawIcon16(g, 0, 8, y);
        // The reward line is truncated to fit beside the gold icon.
        GameCanvas.drawShadowText(g, GameCanvas.truncateText("Thưởng: +" + GameCanvas.formatThousands(rewardGold) + " vàng" + (doubleReward ? " (x2)" : "")
                + (rewardGems > 0 ? "  +" + rewardGems + " ngọc" : "") + "  +" + rewardExp + " KN", GameCanvas.screenWidth - 30),
                26, y + 1, Graphics.TOP | Graphics.LEFT, 0xFFE080);
        if (rankChangeText != null) {
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(rankChangeText, W - 20), 10, y + GameCanvas.smallLineHeight + 2, Graphics.TOP | Graphics.LEFT, 0x80FFFF);
        }
        // This page only offers a left softkey.
        drawFooter(g, "Về sảnh", null);
    }

    /**
     * Counts owned heroes among ids 0 to 49.
     */
    private static int countOwnedHeroes() {
        int n = 0;
        for (int i = 0; i < 50; i++) if (GameProgress.isUnlocked(i)) n++;
        return n;
    }

    /**
     * Counts owned skins from level 1 up to each hero's maximum, so the default level 0 is never
     * counted.
     */
    private static int countOwnedSkins() {
        int n = 0;
        for (int h = 0; h < 50; h++)
            for (int s = 1; s < HeroSkins.maxLevels[h]; s++)
                if (GameProgress.ownsSkin(h, s)) n++;
        return n;
    }

    /**
     * Draws the profile: a header with a back arrow and an info panel showing the avatar, rank
     * badge, stats grid, career totals and the rename and history buttons, or, in history mode,
     * the match history list. Landscape adds the hero animation on the right.
     */
    private static void drawProfile(Graphics g) {
        int W = GameCanvas.screenWidth, H = GameCanvas.screenHeight;
        boolean wide = GameCanvas.landscape;
        // The lobby background is reused when loaded. onStateChanged loads the lobby assets for
        // this screen.
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            GameCanvas.fillGradient(g, 0, 0, W, H, 0x2A2C5A, 0x101634);
        }
        int headerH = GameCanvas.mediumLineHeight + 8;
        // The header is a translucent tint over the background rather than an opaque bar.
        drawColorBar(g, 0, 0, W, headerH, 160);
        g.setColor(0xF0C060);
        // Nút mũi tên: vẽ hình tam giác, mũi trỏ trái
        g.fillTriangle(6, headerH / 2, 13, headerH / 2 - 5, 13, headerH / 2 + 5);
        g.fillRect(12, headerH / 2 - 1, 8, 3);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, showingHistory ? "Lịch sử trận đấu" : "Thông tin kiện tướng", 26, 4, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // Hướng ngang: khối chiếm 60% bên trái, hero đứng ở cột phải
        int boxW = wide ? W * 60 / 100 : W - 8;
        int by = headerH + 4;
        if (wide) {
            // Builds the lobby hero's frames if needed for the animation in the right column.
            buildHeroFrames();
            if (animFrames != null && animFrames[0] != null) {
                // Cycles frames 0 to 3, one every 220 ms. For example, 1000 ms gives 1000/220 = 4,
                // and 4%4 = 0. animFrames must hold at least four frames.
                g.drawImage(animFrames[(int) (GameCanvas.frameTime / 220L % 4L)], boxW + 4 + (W - 4 - boxW) / 2, H - 20, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        if (!showingHistory) {
            // The info panel reaches 6 px above the bottom of the screen.
            int bh = H - by - 6;
            drawColorBar(g, 4, by, boxW, bh, 170);
            g.setColor(0xC89A3A);
            g.drawRect(4, by, boxW - 1, bh - 1);
            int py = by + 6;
            g.setColor(0xC89A3A);
            // A gold square frames the 32-px hero icon.
            g.fillRect(8, py - 2, 36, 36);
            HeroSkins.drawIcon(g, shownHeroId, GameProgress.getEquippedSkin(shownHeroId), 10, py, 32);
            GameCanvas.drawShadowText(g, "Lv." + GameProgress.level, 10, py + 35, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
            // A 32-px experience bar sits under the level text.
            GameCanvas.drawProgressBar(g, 10, py + 36 + GameCanvas.smallLineHeight, 32, 3, GameProgress.exp, GameProgress.expForNextLevel(), 0xF0C060, 0x303040);
            // Current and best tiers are derived from the points each time the profile is drawn.
            int rk = GameProgress.tierOf(GameProgress.rankPoints);
            int best = GameProgress.tierOf(GameProgress.bestRankPoints);
            // Huy hiệu hạng
            int ry = py - 2;
            int rankColor = GameProgress.TIER_COLORS[rk];
            g.setColor(0x1A1030);
            // The badge is built from a dark top triangle, a rectangle in the tier colour, a lower
            // point and a lighter inner triangle.
            g.fillTriangle(63, ry, 52, ry + 7, 74, ry + 7);
            g.setColor(rankColor);
            g.fillRect(54, ry + 7, 18, 11);
            g.fillTriangle(54, ry + 7 + 11, 72, ry + 7 + 11, 63, ry + 22);
            g.setColor(GameCanvas.brighten(rankColor));
            g.fillTriangle(63, ry + 2, 56, ry + 7, 70, ry + 7);
            g.setColor(0x000000);
            g.drawRect(54, ry + 7, 17, 10);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            // The tier number printed on the badge is 1-based.
            GameCanvas.drawShadowText(g, Integer.toString(rk + 1), 63, ry + 7 + 1, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            // The name is truncated to fit between the badge and the panel's right side.
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameProgress.playerName, boxW - 48 - 34), 78, py, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            GameCanvas.drawShadowText(g, GameProgress.TIER_NAMES[rk] + " • " + GameProgress.rankPoints + " điểm", 78, py + GameCanvas.mediumLineHeight, Graphics.TOP | Graphics.LEFT, GameProgress.TIER_COLORS[rk]);
            GameCanvas.drawShadowText(g, "Cao nhất: " + GameProgress.TIER_NAMES[best], 52, py + 24, Graphics.TOP | Graphics.LEFT, 0xC0C8E0);
            // 5 ô thống kê: Trận | Tỷ lệ thắng | MVP | Tướng | Trang phục
            int cy0 = py + 48 + GameCanvas.smallLineHeight;
            // The five stat columns share the panel width equally.
            int cw = (boxW - 8) / 5;
            g.setColor(0x5A5E90);
            g.drawLine(8, cy0 - 4, boxW + 4 - 5, cy0 - 4);
            // Tỷ lệ thắng tính theo phần nghìn để in một chữ số thập phân
            int rate = GameProgress.matchesPlayed > 0 ? GameProgress.matchesWon * 1000 / GameProgress.matchesPlayed : 0;
            // Thousandths become one decimal with a comma: 7 wins in 9 matches give 777, shown as
            // 77,7%.
            String[] statValues = { Integer.toString(GameProgress.matchesPlayed), (rate / 10) + "," + (rate % 10) + "%",
                              Integer.toString(GameProgress.mvpCount), Integer.toString(countOwnedHeroes()), Integer.toString(countOwnedSkins()) };
            String[] statLabels = { "Trận", "Tỷ lệ thắng", "MVP", "Tướng", "Tr.phục" };
            for (int i = 0; i < 5; i++) {
                int cx = 8 + i * cw + cw / 2;
                GameCanvas.setCurrentFont(GameCanvas.mediumFont);
                GameCanvas.drawShadowText(g, statValues[i], cx, cy0, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
                // Each label is clipped to its own column so long labels cannot overlap their
                // neighbours.
                g.setClip(8 + i * cw, cy0, cw, 40);
                GameCanvas.drawShadowText(g, statLabels[i], cx, cy0 + GameCanvas.mediumLineHeight, Graphics.HCENTER | Graphics.TOP, 0xA0A8D0);
                g.setClip(0, 0, W, H);
            }
            int ky0 = cy0 + GameCanvas.mediumLineHeight + GameCanvas.smallLineHeight + 6;
            GameCanvas.drawShadowText(g, "Hạ gục " + GameProgress.careerKills + " • Chết " + GameProgress.careerDeaths + " • Hỗ trợ " + GameProgress.careerAssists,
                    10, ky0, Graphics.TOP | Graphics.LEFT, 0xD0D4E8);
            GameCanvas.drawShadowText(g, "Phá trụ " + GameProgress.careerTowers + " • Nhiều mạng nhất 1 trận: " + GameProgress.mostKills,
                    10, ky0 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0xD0D4E8);
            // 2 nút cạnh nhau ở đáy khối
            renameButtonWidth = (boxW - 18) / 2;
            renameButtonHeight = GameCanvas.smallLineHeight + 10;
            renameButtonX = 10;
            // Both buttons sit 6 px above the panel's bottom. Their rectangles are stored for the
            // tap test.
            renameButtonY = by + bh - renameButtonHeight - 6;
            historyButtonX = renameButtonX + renameButtonWidth + 6;
            historyButtonY = renameButtonY;
            historyButtonWidth = renameButtonWidth;
            historyButtonHeight = renameButtonHeight;
            GameCanvas.fillGradient(g, renameButtonX, renameButtonY, renameButtonWidth, renameButtonHeight, 0xF08A6A, 0xC04A3A);
            g.setColor(0xFFD0A0);
            g.drawRect(renameButtonX, renameButtonY, renameButtonWidth - 1, renameButtonHeight - 1);
            GameCanvas.drawShadowText(g, "[1] Đổi tên", renameButtonX + renameButtonWidth / 2, renameButtonY + 5, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            GameCanvas.fillGradient(g, historyButtonX, historyButtonY, historyButtonWidth, historyButtonHeight, 0xF08A6A, 0xC04A3A);
            g.setColor(0xFFD0A0);
            g.drawRect(historyButtonX, historyButtonY, historyButtonWidth - 1, historyButtonHeight - 1);
            GameCanvas.drawShadowText(g, "[3] Lịch sử trận", historyButtonX + historyButtonWidth / 2, historyButtonY + 5, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            return;
        }
        // --- Màn Lịch sử trận ---
        int bh = H - by - GameCanvas.smallLineHeight - 6;
        drawColorBar(g, 4, by, boxW, bh, 170);
        g.setColor(0xC89A3A);
        g.drawRect(4, by, boxW - 1, bh - 1);
        if (GameProgress.historyCount == 0) {
            GameCanvas.drawShadowText(g, "Chưa có trận nào. Vào trận đi!", 4 + boxW / 2, by + 20, Graphics.HCENTER | Graphics.TOP, 0xC0C8E0);
        }
        // Each history row takes 30 px, and at least one row is always shown.
        int vis = Math.max(1, (bh - 4) / 30);
        // Down raises historyScroll without limit, so it is clamped here to the last full page.
        if (historyScroll > Math.max(0, GameProgress.historyCount - vis)) historyScroll = Math.max(0, GameProgress.historyCount - vis);
        for (int i = historyScroll; i < GameProgress.historyCount && i < historyScroll + vis; i++) {
            int y = by + 3 + (i - historyScroll) * 30;
            // The low two bits hold the result (1 won, 2 surrendered, 0 lost) and bit 4 marks MVP,
            // matching the flags onStateChanged passes to pushHistory.
            int result = GameProgress.histFlags[i] & 3;
            boolean mvp = (GameProgress.histFlags[i] & 4) != 0;
            g.setColor(result == 1 ? 0x1E3A6A : 0x4A1E28);
            g.fillRect(7, y, boxW - 6, 27);
            g.setColor(result == 1 ? 0x60A0FF : 0xFF6070);
            g.fillRect(7, y, 3, 27);                     // Vạch màu bên trái theo kết quả trận
            GameCanvas.drawIconScaled(g, GameProgress.histHero[i], 13, y + 1, 24);
            GameCanvas.drawShadowText(g, result == 1 ? "THẮNG" : (result == 2 ? "ĐẦU HÀNG" : "THUA"), 42, y + 1, Graphics.TOP | Graphics.LEFT, result == 1 ? 0x80C0FF : 0xFF9090);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameData.gameModes[GameProgress.histMode[i]] + " • " + GameData.heroNames[GameProgress.histHero[i]], boxW - 120),
                    42, y + 1 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0xC0C8E0);
            // Ratings are stored as tenths and printed with a comma.
            byte rating = GameProgress.histRating[i];
            GameCanvas.drawShadowText(g, GameProgress.histKills[i] + "/" + GameProgress.histDeaths[i] + "/" + GameProgress.histAssists[i],
                    boxW + 4 - 8, y + 1, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF);
            GameCanvas.drawShadowText(g, (mvp ? "MVP " : "") + (rating / 10) + "," + (rating % 10),
                    boxW + 4 - 8, y + 1 + GameCanvas.smallLineHeight, Graphics.RIGHT | Graphics.TOP, mvp ? 0xFFD040 : 0xA0A8D0);
        }
        drawFooter(g, "[3] Thông tin", "Quay lại");
    }

    // =========================================================
    //  INPUT HANDLING — DISPATCHER
    // =========================================================

    /**
     * Handles a key press (action code and pressed digit) on the current screen.
     */
    static void handleMenuKey(int action, int digit) {
        switch (GameCanvas.screenId) {
            case 1: {
                // On the lobby, action 6 opens the menu on screen 2.
                if (action == 6) {
                    SoundManager.playSound(0);
                    GameCanvas.setScreen(2);
                } else if (action == 7) {
                    // While a search is running, key 7 cancels it instead of asking
                    // to exit.
                    if (searching) {
                        cancelSearch();
                    } else {
                        GameCanvas.showYesNoDialog(1, "Thoát game?"); // Exit Game?
                    }
                } else if (action == 5) {
                    SoundManager.playSound(0);
                    // Key 5 activates the focused hotspot, passing its index as the command.
                    // Digits 0, 1 and 3 map to commands 15, 24 and 25.
                    activateRegion(focusedRegion);
                } else if (digit == 0) {
                    activateRegion(15);
                } else if (digit == 1) {
                    activateRegion(24);
                } else if (digit == 3) {
                    activateRegion(25);
                } else {
                    // Directional buttons
                    int dx = 0, dy = 0;
                    if (action == 1) {
                        dy = -1; // Up
                    } else if (action == 2) {
                        dy = 1; // Down
                    } else if (action == 3) {
                        dx = -1; // Left
                    } else if (action == 4) {
                        dx = 1; // Right
                    } else {
                        break;
                    }

                    // Find the nearest hotspot in the pressed direction
                    int cx = regionX[focusedRegion] + regionWidth[focusedRegion] / 2;
                    int cy = regionY[focusedRegion] + regionHeight[focusedRegion] / 2;
                    // The start value, 2 to the power 30, is larger than any real score, so the
                    // first candidate ahead of the focus always wins it.
                    int bestIdx = -1, bestScore = 1073741824;

                    for (int i = 0; i < 32; i++) {
                        if (i == focusedRegion || regionWidth[i] <= 0) {
                            continue;
                        }
                        int dx2 = regionX[i] + regionWidth[i] / 2 - cx;
                        int dy2 = regionY[i] + regionHeight[i] / 2 - cy;
                        // primary is the distance ahead along the pressed direction and must
                        // exceed 2 px. secondary is the sideways offset, weighted double. Pressing
                        // right, a region 60 px ahead and 20 px off scores 100 and beats one 30 px
                        // ahead and 60 px off, which scores 150.
                        int primary = dx != 0 ? dx2 * dx : dy2 * dy;
                        int secondary = dx != 0 ? Math.abs(dy2) : Math.abs(dx2);
                        if (primary > 2) {
                            int score = primary + (secondary << 1);
                            if (score < bestScore) {
                                bestScore = score;
                                bestIdx = i;
                            }
                        }
                    }
                    if (bestIdx >= 0) {
                        focusedRegion = bestIdx;
                        // Recording the focus time makes the chat bar show the newly focused
                        // region's label for 2.5 s.
                        focusTime = GameCanvas.frameTime;
                        SoundManager.playSound(0);
                    }
                }
                break;
            }
            case 26:
                // Screen 26 has two stages, resultView 0 and 1. Both need CameraManager.lastRecord.
                // Without a session, keys 5, 6 and 7 return to the world screen.
                if (resultView == 0 && CameraManager.lastRecord != null) {
                    if (action == 3 || action == 4) {
                        // Left or right flips the MVP view to the other team and drops the cached
                        // portrait.
                        mvpScreenTeam = 1 - mvpScreenTeam;
                        cachedCardImage = null;
                        SoundManager.playSound(0);
                    } else if (action == 5 || action == 6 || action == 7) {
                        // Keys 5, 6 and 7 all move on from the MVP view to the summary.
                        resultView = 1;
                        cachedCardImage = null;
                        SoundManager.playSound(0);
                    }
                    break;
                }
                if (resultView == 1 && CameraManager.lastRecord != null) {
                    handleSummaryKey(action, digit);
                    break;
                }
                // Without a record, keys 5, 6 and 7 return to the lobby.
                if (action == 5 || action == 6 || action == 7) {
                    SoundManager.playSound(0);
                    GameCanvas.setScreen(1);
                }
                break;
            default:
                if (GameCanvas.screenId == 11) {
                    EventScreen.handleKey(action, digit);
                    break;
                }
                if (GameCanvas.screenId == 5) {
                    FormationScreen.handleKey(action, digit);
                    break;
                }
                if (GameCanvas.screenId == 15) {
                    LeaderboardScreen.handleKey(action, digit);
                    break;
                }
                if (GameCanvas.screenId == 17) {
                    SpectatorMenu.handleKey(action);
                    break;
                }
                if (GameCanvas.screenId == 16) {
                    Tournament.keyPressed(action, digit);
                    break;
                }
                // Bag arrows: left and right wrap through the 7 cells. Up moves one row when there
                // is one. Down moves one row, or jumps to the last cell when that row is shorter.
                // With 3 columns, cell 5 down goes to 6.
                if (GameCanvas.screenId == 6 && (action == 3 || action == 4 || action == 1 || action == 2)) {
                    int cols = bagColumns;
                    if (action == 3) {
                        selectedIndex = (selectedIndex + 7 - 1) % 7;
                    } else if (action == 4) {
                        selectedIndex = (selectedIndex + 1) % 7;
                    } else if (action == 1) {
                        if (selectedIndex >= cols) {
                            selectedIndex -= cols;
                        }
                    } else if (selectedIndex + cols < 7) {
                        selectedIndex += cols;
                    } else {
                        selectedIndex = 6;
                    }
                    SoundManager.playSound(0);
                    break;
                }
                if (GameCanvas.screenId == 9) {
                    OptionsMenu.onKey(action, digit);
                    break;
                }
                if (GameCanvas.screenId == 3) {
                    if (action == 7) {
                        SoundManager.playSound(0);
                        goBack();
                    } else {
                        if (digit == 1) {
                            // Adding 3 modulo 4 steps the difficulty back one: 0 becomes 3.
                            GameProgress.aiDifficulty = (GameProgress.aiDifficulty + 3) % 4;
                            GameProgress.saveGame();
                        } else if (digit == 3) {
                            GameProgress.aiDifficulty = (GameProgress.aiDifficulty + 1) % 4;
                            GameProgress.saveGame();
                        } else {
                            // Digit 0 or action 6 saves the cursor's mode and starts it at once.
                            if (digit == 0 || action == 6) {
                                GameProgress.modeEntry = filteredIds[cursorIndex];
                                GameProgress.saveGame();
                                selectMenuEntry();
                                break;
                            }
                            // With focus on the tabs, up and down switch the tab, and right or key
                            // 5 moves focus to the list.
                            if (focusMode == 0) {
                                if (action == 1 || action == 2) {
                                    currentFilter = 1 - currentFilter;
                                    rebuildFilteredList();
                                    cursorIndex = 0;
                                    scrollIndex = 0;
                                } else if (action == 4 || action == 5) {
                                    focusMode = 1;
                                } else {
                                    break;
                                }
                            } else if (action == 1) {
                                // In portrait, up from the first card moves focus to the tabs
                                // above the list. In landscape it stays on the list.
                                if (cursorIndex > 0) {
                                    cursorIndex--;
                                } else if (!GameCanvas.landscape) {
                                    focusMode = 0;
                                }
                            } else if (action == 2) {
                                // The cursor is bounded by filteredCount - 1.
                                if (cursorIndex < filteredCount - 1) {
                                    cursorIndex++;
                                }
                            } else if (action == 3) {
                                // Left moves focus to the landscape tabs on the left side. In
                                // portrait it switches the tab directly.
                                if (GameCanvas.landscape) {
                                    focusMode = 0;
                                } else {
                                    currentFilter = 1 - currentFilter;
                                    rebuildFilteredList();
                                    cursorIndex = 0;
                                    scrollIndex = 0;
                                }
                            } else if (action == 4) {
                                // Right switches the tab in portrait. In landscape it does nothing
                                // and plays no sound.
                                if (!GameCanvas.landscape) {
                                    currentFilter = 1 - currentFilter;
                                    rebuildFilteredList();
                                    cursorIndex = 0;
                                    scrollIndex = 0;
                                } else {
                                    break;
                                }
                            } else if (action == 5) {
                                int itemId = filteredIds[cursorIndex];
                                if (GameProgress.modeEntry == itemId) {
                                    selectMenuEntry();
                                    break;
                                }
                                GameProgress.modeEntry = itemId;
                                GameProgress.saveGame();
                                GameCanvas.showToast("Đã chọn: " + GameData.gameModes[itemId]
                                        + " • nhấn 5 lần nữa để bắt đầu");
                            } else {
                                break;
                            }
                        }
                        // The sound plays only for keys handled above. Ignored keys break out
                        // earlier.
                        SoundManager.playSound(0);
                    }
                    break;
                }
                if (GameCanvas.screenId == 13) {
                    if (action == 7) {
                        SoundManager.playSound(0);
                        if (showingHistory) {
                            showingHistory = false;
                        } else {
                            goBack();
                        }
                    } else if (digit == 1 && !showingHistory) {
                        // Renaming is offered only from the info view.
                        showNameInput();
                    } else if (digit == 3 || action == 5) {
                        showingHistory = !showingHistory;
                        // Toggling the history view resets historyScroll. Down raises it without limit, and
                        // Up stops at 0.
                        historyScroll = 0;
                        SoundManager.playSound(0);
                    } else if (showingHistory && action == 2) {
                        historyScroll++;
                    } else if (showingHistory && action == 1 && historyScroll > 0) {
                        historyScroll--;
                    }
                    break;
                }
                if (GameCanvas.screenId == 14) {
                    BattleScreen.onKey(action, digit);
                    break;
                }
                // The hero detail page on screen 4 takes every key, including 7, before the
                // generic back handling.
                if (GameCanvas.screenId == 4 && showingHeroDetails) {
                    handleHeroDetailKey(action, digit);
                    break;
                }
                // All remaining screens share key 7 as back.
                if (action == 7) {
                    SoundManager.playSound(0);
                    goBack();
                    break;
                }
                int itemCount = getItemCount();
                // Own-heroes grid: left and right wrap through all 50 heroes, up and down move a
                // row, clamped to 0 and 49. With 5 columns, 47 down goes to 49.
                if (GameCanvas.screenId == 4) {
                    if (heroShopMode) {
                        ShopMenu.handleKey(action, digit);
                        break;
                    }
                    if (action == 3) {
                        selectedIndex = (selectedIndex + 50 - 1) % 50;
                    } else if (action == 4) {
                        selectedIndex = (selectedIndex + 1) % 50;
                    } else if (action == 1) {
                        selectedIndex = Math.max(0, selectedIndex - columns);
                    } else if (action == 2) {
                        selectedIndex = Math.min(49, selectedIndex + columns);
                    } else if (action == 5 || action == 6) {
                        confirmPurchase();
                        break;
                    } else {
                        break;
                    }
                    SoundManager.playSound(0);
                    break;
                }
                // Generic list screens wrap up and down through getItemCount rows. With 5 rows, up
                // from 0 goes to 4. A count of 0 leaves the selection alone.
                if (action == 1) { // Up
                    if (itemCount > 0) {
                        selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
                    }
                    SoundManager.playSound(0);
                } else if (action == 2) { // Down
                    if (itemCount > 0) {
                        selectedIndex = (selectedIndex + 1) % itemCount;
                    }
                    SoundManager.playSound(0);
                } else if (action == 5 || action == 6) {
                    SoundManager.playSound(0);
                    activateSelected();
                } else if (digit == 0 && GameCanvas.screenId == 5) {
                    removeLastEquipment();
                }
                break;
        }
    }

    /**
     * Returns to the main menu or to the world screen.
     */
    static void goBack() {
        // Goes back to the menu on screen 2 when the previous screen was the menu and the current
        // one is not. Otherwise it goes to the lobby.
        GameCanvas.setScreen(GameCanvas.screenId != 2 && GameCanvas.previousScreenId == 2 ? 2 : 1);
    }

    // =========================================================
    //  SELECTION ACTIONS
    // =========================================================

    /**
     * Get item count per menu type.
     */
    private static int getItemCount() {
        switch (GameCanvas.screenId) {
            case 2:
                return 14; // 13 entries + exit
            case 3:
                return 8;
            case 5: {
                return 99; // items + clear
            }
            case 6:
                return 7;
            case 7:
                return 5;
            case 8:
                return 9;
            case 10:
                // On the help screen the count is the number of wrapped lines, so up and down wrap
                // the scroll position through all of them.
                return getHelpLines().length;
            case 11:
                return 7;
            case 12:
                return 3;
            default:
                // Screens without a list return 0, which turns off the generic up and down wrap.
                return 0;
        }
    }

    // ---- Pointer handling ----
    static void handleMenuPointer(int x, int y) {
        // Close button hit test
        if (searching && GameCanvas.isInside(x, y, searchBoxX - 2, searchBoxY - 2, searchBoxWidth + 4, searchBoxHeight + 4)) {
            // Any tap in the banner plus a 2-px margin cancels the search, not only on the drawn
            // cross. The check runs before any per-screen handling.
            cancelSearch();
            return;
        }

        if (GameCanvas.screenId == 1) {
            // Lobby taps test regions in id order with a 2-px margin. The first hit takes focus,
            // starts the chat-bar label timer and runs the region's action.
            for (int i = 0; i < 32; i++) {
                if (regionWidth[i] > 0
                        && GameCanvas.isInside(x, y, regionX[i] - 2, regionY[i] - 2,
                                regionWidth[i] + 4, regionHeight[i] + 4)) {
                    focusedRegion = i;
                    focusTime = GameCanvas.frameTime;
                    SoundManager.playSound(0);
                    activateRegion(i);
                    return;
                }
            }
        } else if (GameCanvas.screenId == 26) {
            if (resultView == 0 && CameraManager.lastRecord != null) {
                // On the MVP view, the Continue button moves to the summary, and a tap in the top
                // fifth of the screen flips the team.
                if (GameCanvas.isInside(x, y, continueX, continueY, continueWidth, continueHeight)) {
                    resultView = 1;
                    cachedCardImage = null;
                } else if (y < GameCanvas.screenHeight / 5) {
                    mvpScreenTeam = 1 - mvpScreenTeam;
                    cachedCardImage = null;
                }
            } else if (resultView == 1 && CameraManager.lastRecord != null) {
                for (int i = 0; i < 3; i++) {
                    // The three reward slots share one y and one size and differ only in x. A tap
                    // sets summarySelection, then replays key 5 with no digit.
                    if (GameCanvas.isInside(x, y, summaryButtonX[i], summaryButtonY, summaryButtonWidth, summaryButtonHeight)) {
                        summarySelection = i;
                        handleSummaryKey(5, -1);
                        return;
                    }
                }
                // A tap above the slot row toggles summaryTeam, but only in portrait.
                if (!GameCanvas.landscape
                        && y < GameCanvas.screenHeight - summaryButtonHeight - 8) {
                    summaryTeam = 1 - summaryTeam;
                    SoundManager.playSound(0);
                }
            } else {
                // Without a record, any tap on screen 26 returns to the lobby.
                GameCanvas.setScreen(1);
            }
        } else if (GameCanvas.screenId == 11) {
            EventScreen.handlePointer(x, y);
        } else if (GameCanvas.screenId == 5) {
            FormationScreen.handlePointer(x, y);
        } else if (GameCanvas.screenId == 15) {
            LeaderboardScreen.handlePointer(x, y);
        } else if (GameCanvas.screenId == 17) {
            SpectatorMenu.handlePointer(x, y);
        } else if (GameCanvas.screenId == 16) {
            Tournament.pointerPressed(x, y);
        } else if (GameCanvas.screenId == 6 && y < GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4) {
            for (int i = 0; i < 7; i++) {
                int col = i % bagColumns;
                int row = i / bagColumns;
                if (GameCanvas.isInside(x, y, bagGridX + col * bagCellWidth,
                        bagGridY + row * bagCellHeight, bagCellWidth, bagCellHeight)) {
                    if (selectedIndex == i) {
                        activateSelected();
                    } else {
                        selectedIndex = i;
                    }
                    SoundManager.playSound(0);
                    return;
                }
            }
            // The info panel's action button activates the selected cell. Its width is 0 when the
            // panel shows no button.
            if (GameCanvas.isInside(x, y, bagActionX, bagActionY, bagActionWidth, bagActionHeight)) {
                activateSelected();
            }
        } else if (GameCanvas.screenId == 9) {
            OptionsMenu.onPointer(x, y);
        } else if (GameCanvas.screenId == 13) {
            // The header's top-left corner is the back arrow. From history it returns to the info
            // view, otherwise it leaves the screen.
            if (y < GameCanvas.mediumLineHeight + 8 && x < 60) {
                if (showingHistory) {
                    showingHistory = false;
                } else {
                    goBack();
                }
            } else if (!showingHistory && GameCanvas.isInside(x, y, renameButtonX, renameButtonY, renameButtonWidth, renameButtonHeight)) {
                showNameInput();
            } else if (!showingHistory && GameCanvas.isInside(x, y, historyButtonX, historyButtonY, historyButtonWidth, historyButtonHeight)) {
                showingHistory = true;
            } else if (showingHistory && y > GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4) {
                showingHistory = false;
            }
        } else if (GameCanvas.screenId == 14) {
            BattleScreen.onPointer(x, y);
        } else if (y > GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4 && !(GameCanvas.screenId == 4 && showingHeroDetails)) {
            // Bottom bar softkey zones; the hero detail page handles its own bar below
            if (x > GameCanvas.screenWidth / 2) {
                goBack();
            } else {
                activateSelected();
            }
        } else if (GameCanvas.screenId == 4 && showingHeroDetails) {
            int zone;
            // On the detail page, the footer's left half upgrades and its right half acts as key 7
            // (back). Elsewhere the left and right thirds browse heroes, and the middle's upper
            // and lower halves scroll up and down.
            if (y > GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4) {
                if (x <= GameCanvas.screenWidth / 2) {
                    upgradeChampion();
                    return;
                }
                zone = 7;
            } else {
                zone = x < GameCanvas.screenWidth / 3 ? 3
                        : x > (GameCanvas.screenWidth << 1) / 3 ? 4
                        : y < GameCanvas.screenHeight / 2 ? 1 : 2;
            }
            // Passing -1 as the digit means the tap carries no digit, only the zone key.
            handleHeroDetailKey(zone, -1);
        } else if (GameCanvas.screenId == 4) {
            if (heroShopMode) {
                ShopMenu.handlePointer(x, y);
                return;
            }
            // Only cells in the visible rows are hit-tested. These start at row heroGridScroll and span
            // visibleRows rows, capped at cell 49, with each cell 34 px square.
            for (int i = heroGridScroll * columns;
                    i < 50 && i < (heroGridScroll + visibleRows) * columns;
                    i++) {
                int col = i % columns;
                int row = i / columns - heroGridScroll;
                if (GameCanvas.isInside(x, y, gridX + col * cellSize,
                        gridY + row * cellSize, 34, 34)) {
                    if (selectedIndex == i) {
                        // A second tap on the selected cell confirms, exactly as the confirm key
                        // does.
                        confirmPurchase();
                    } else {
                        selectedIndex = i;
                    }
                    SoundManager.playSound(0);
                    return;
                }
            }
        } else if (GameCanvas.screenId == 3) {
            // The header's top-left corner is the back arrow.
            if (y < GameCanvas.mediumLineHeight + 8 && x < 60) {
                goBack();
                return;
            }
            // Tapping a tab switches to it with the list reset to the top. Tapping the current tab
            // does nothing.
            for (int i = 0; i < 2; i++) {
                if (GameCanvas.isInside(x, y, filterTabX[i], filterTabY[i],
                        filterTabWidth, filterTabHeight)) {
                    if (currentFilter != i) {
                        currentFilter = i;
                        rebuildFilteredList();
                        cursorIndex = 0;
                        scrollIndex = 0;
                        SoundManager.playSound(0);
                    }
                    return;
                }
            }
            // The start button saves the cursor's mode and starts it.
            if (GameCanvas.isInside(x, y, confirmX, confirmY, confirmWidth, confirmHeight)) {
                GameProgress.modeEntry = filteredIds[cursorIndex];
                GameProgress.saveGame();
                selectMenuEntry();
                return;
            }
            // A tap on a card runs the key 5 path, so the first tap on a mode chooses it and the
            // next starts it.
            for (int i = scrollIndex; i < filteredCount; i++) {
                int rowY = listTopY + (i - scrollIndex)
                        * (itemHeight + 4);
                if (GameCanvas.isInside(x, y, listX, rowY, itemWidth, itemHeight)) {
                    cursorIndex = i;
                    focusMode = 1;
                    handleMenuKey(5, -1);
                    return;
                }
            }
            // A tap on the right half of the header cycles GameProgress.aiDifficulty forward through 0 to 3.
            if (y < GameCanvas.mediumLineHeight + 8 && x > GameCanvas.screenWidth / 2) {
                GameProgress.aiDifficulty = (GameProgress.aiDifficulty + 1) % 4;
                GameProgress.saveGame();
                SoundManager.playSound(0);
            }
        } else {
            // Screens 5, 6, 7, 8 and 12 use two-line rows. With smallLineHeight 16, a step is 38 px
            // instead of 22. Screen 11 overrides the step to smallLineHeight + 8.
            boolean twoRow = GameCanvas.screenId == 6 || GameCanvas.screenId == 7
                    || GameCanvas.screenId == 8 || GameCanvas.screenId == 12
                    || GameCanvas.screenId == 5;
            // The list top is 0 for screen 5, the stored listTop for screens 7, 8, 11 and 12, and
            // one header below the top otherwise.
            int top = GameCanvas.screenId == 5 ? 0
                    : GameCanvas.screenId == 7 || GameCanvas.screenId == 8
                    || GameCanvas.screenId == 11 || GameCanvas.screenId == 12
                            ? listTop
                            : GameCanvas.mediumLineHeight + 10;
            int rowStep = twoRow
                    ? (GameCanvas.smallLineHeight << 1) + 6
                    : GameCanvas.smallLineHeight + 6;
            if (GameCanvas.screenId == 11) {
                rowStep = GameCanvas.smallLineHeight + 8;
            }
            // The row is the scroll offset plus the tap's distance from the list top, in whole
            // steps. Top 40, step 38 and y 120 give row 2. Java truncates toward zero, so y just
            // below top + 2 still maps to row 0.
            int row = scrollOffset
                    + (y - top - 2) / rowStep;
            if (y >= top && row >= 0 && row < getItemCount()) {
                // A tap on the selected row activates it, and a tap on any other row selects it.
                if (row == selectedIndex) {
                    activateSelected();
                } else {
                    selectedIndex = row;
                }
                SoundManager.playSound(0);
            }
        }
    }

    /**
     * Carries out the confirm action for the selected entry on the current screen: menu rows open
     * screens, the hero view buys or shows details, the bag uses items, and the mission,
     * achievement, sign-in and mail screens pay rewards.
     */
    private static void activateSelected() {
        switch (GameCanvas.screenId) {
            case 2:
                switch (selectedIndex) {
                    case 0:
                        selectMenuEntry();
                        break;
                    case 1:
                        GameCanvas.setScreen(3);
                        // With GameProgress.aiDifficulty in 0 to 3, this gives 3 to 6.
                        selectedIndex = 3 + GameProgress.aiDifficulty;
                        break;
                    case 2:
                        GameCanvas.setScreen(3);
                        break;
                    case 3:
                        // The heroShopMode flag must be set before entering screen 4, because it chooses
                        // which panel handles that screen.
                        heroShopMode = false;
                        GameCanvas.setScreen(4);
                        break;
                    case 4:
                        heroShopMode = true;
                        GameCanvas.setScreen(4);
                        break;
                    case 5:
                        GameCanvas.setScreen(5);
                        break;
                    case 6:
                        GameCanvas.setScreen(6);
                        break;
                    case 7:
                        GameCanvas.setScreen(7);
                        break;
                    case 8:
                        GameCanvas.setScreen(8);
                        break;
                    case 9:
                        GameCanvas.setScreen(9);
                        break;
                    case 10:
                        GameCanvas.setScreen(10);
                        break;
                    case 11:
                        GameCanvas.setScreen(11);
                        break;
                    case 12:
                        GameCanvas.setScreen(13);
                        break;
                    case 13:
                        GameCanvas.showYesNoDialog(1, "Thoát game?");
                        break;
                }
                break;
            case 3:
                break;

            case 4:
                if (heroShopMode) {
                    // In the shop view, confirm goes to ShopMenu instead of the purchase path.
                    ShopMenu.dialogAnswer();
                    return;
                }
                confirmPurchase();
                break;

            case 5: {
                // On the equipment screen, entry 98 clears all six build slots. Any other entry
                // fills the first empty slot, and a full build is refused with a toast.
                int index = selectedIndex;
                if (index == 98) {
                    for (int i = 0; i < 6; i++) {
                        GameProgress.customBuild[i] = -1;
                    }
                    GameProgress.saveGame();
                    GameCanvas.showToast("Đã xóa bảng trang bị");
                    return;
                }
                for (int i = 0; i < 6; i++) {
                    if (GameProgress.customBuild[i] < 0) {
                        // The equipment index is stored as a byte in the build slot.
                        GameProgress.customBuild[i] = (byte) index;
                        GameProgress.saveGame();
                        GameCanvas.showToast("Đã thêm " + GameData.equipmentNames[index]);
                        return;
                    }
                }
                GameCanvas.showToast("Bảng đã đủ 6 món");
                break;
            }

            case 6:
                switch (selectedIndex) {
                    case 0:
                        if (GameProgress.goldCards <= 0) {
                            GameCanvas.showToast("Không có thẻ");
                            return;
                        }
                        GameProgress.goldCards--;
                        // One card gives three doubled matches. onStateChanged uses one each time
                        // it pays a non-practice match.
                        GameProgress.doubleGoldMatches += 3;
                        GameProgress.saveGame();
                        GameCanvas.showToast("x2 vàng cho 3 trận tới!");
                        break;
                    case 1: {
                        if (GameProgress.chests <= 0) {
                            GameCanvas.showToast("Không có rương");
                            return;
                        }
                        GameProgress.chests--;
                        // The gold is 300 plus 100 per unit of GameCanvas.randomInt(13). For example, 4
                        // gives 700.
                        int gold = 300 + GameCanvas.randomInt(13) * 100;
                        GameProgress.gold += gold;
                        GameProgress.saveGame();
                        SoundManager.playSound(5);
                        GameCanvas.showMessageDialog(0, "Mở rương nhận được " + GameCanvas.formatThousands(gold) + " vàng!");
                        return;
                    }
                    case 2:
                        if (GameProgress.gems < 10) {
                            GameCanvas.showToast("Không đủ ngọc");
                            return;
                        }
                        // Exchanges 10 gems for 600 gold, the rate the bag cell shows.
                        GameProgress.gems -= 10;
                        GameProgress.gold += 600;
                        GameProgress.saveGame();
                        GameCanvas.showToast("+600 vàng");
                        break;
                    // Cells 3 and 5 open the own-heroes grid. Cells 4 and 6 have no action.
                    case 3:
                    case 5:
                        heroShopMode = false;
                        GameCanvas.setScreen(4);
                        break;
                }
                break;

            case 7: {
                int index = selectedIndex;
                // Each quest has one bit in GameProgress.dailyClaimed. The claimed bit is tested before the
                // goal, so a claimed quest always reports already claimed. Row 4 also grants a
                // chest.
                if ((GameProgress.dailyClaimed & (1 << index)) != 0) {
                    GameCanvas.showToast("Đã nhận rồi");
                    return;
                }
                if (!isMissionDone(index)) {
                    GameCanvas.showToast("Chưa hoàn thành");
                    return;
                }
                GameProgress.dailyClaimed |= (1 << index);
                // Mission 4 pays no gold but gives gems and an extra chest.
                GameProgress.gold += missionGold[index];
                GameProgress.gems += missionGems[index];
                if (index == 4) {
                    GameProgress.chests++;
                }
                GameProgress.saveGame();
                SoundManager.playSound(5);
                GameCanvas.showToast("Đã nhận thưởng!");
                break;
            }

            case 8: {
                // Each achievement row (0 to 8) has one bit in GameProgress.achievementsClaimed.
                if ((GameProgress.achievementsClaimed & (1 << selectedIndex)) != 0) {
                    GameCanvas.showToast("Đã nhận rồi");
                    return;
                }
                if (!isAchievementDone(selectedIndex)) {
                    GameCanvas.showToast("Chưa đạt");
                    return;
                }
                GameProgress.achievementsClaimed |= (1 << selectedIndex);
                GameProgress.gems += achievementGems[selectedIndex];
                GameProgress.saveGame();
                SoundManager.playSound(5);
                GameCanvas.showToast("+" + achievementGems[selectedIndex] + " ngọc");
                break;
            }

            case 11:
                claimDailyReward();
                break;

            case 12: {
                int index = selectedIndex;
                // A mail with no rewards cannot be claimed, and confirming it does nothing without
                // a toast.
                boolean canClaim = mailGold[index]
                        + mailGoldCards[index]
                        + mailChests[index] > 0;
                if (canClaim) {
                    if ((GameProgress.mailClaimed & (1 << index)) != 0) {
                        GameCanvas.showToast("Đã nhận rồi");
                        return;
                    }
                    // The claimed bit is set in the same step as the rewards are added, and both
                    // are saved together.
                    GameProgress.mailClaimed |= (1 << index);
                    GameProgress.gold += mailGold[index];
                    GameProgress.goldCards += mailGoldCards[index];
                    GameProgress.chests += mailChests[index];
                    GameProgress.saveGame();
                    SoundManager.playSound(5);
                    GameCanvas.showToast("Đã nhận quà!");
                }
                break;
            }
        }
    }
}
