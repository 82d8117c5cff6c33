import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Holds the static state of the menu screens and routes key and pointer input by Game.screen.
 */
final class MenuScreen implements CommandListener {

    /** Currently focused menu index. */
    static int selectedIndex = 0;
    /** First visible row of the list. */
    private static int scrollOffset = 0;
    /** Focused hotspot on the world screen. */
    private static int animTicks = 0;

    /** Whether screen 4 is handled by its alternate panel. */
    private static boolean active;
    private static long elapsedTime;

    private static int mode;

    private static Image alternateBackground;
    private static int[] offscreenBuffer;

    private static int[] actionBarRect = {26, 272, 211, 281};
    private static int[][] buttonBounds = {
        {50, 172, 190, 206},
        {50, 210, 190, 242},
        {50, 246, 190, 280},
    };
    private static int[] closeButtonBounds = {88, 193, 232, 212};
    /** Whether the close button is shown. */
    static boolean hasCloseButton = false;
    private static int closeX;
    private static int closeY;
    private static int closeWidth;
    private static int closeHeight;

    /** Hotspot rectangles on the world screen. */
    private static int[] bubbleX = new int[32];
    private static int[] bubbleY = new int[32];
    private static int[] bubbleWidth = new int[32];
    private static int[] bubbleHeight = new int[32];
    private static int avatarX;

    static Image backgroundImage;
    static Image[] animFrames;
    static int rowHeight = 19;
    private static long lastAnimTime;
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
    private static int gridY;
    private static int cellSize;
    private static int columns;
    private static int equipSlot;
    private static int visibleRows;
    static boolean exitPending;
    private static int gridOriginX;
    private static int gridOriginY;
    private static int cellWidth;
    private static int cellHeight;
    private static int columns2;
    private static int actionX;
    private static int actionY;
    private static int actionWidth;
    private static int actionHeight;
    private static int[] achievementRewards;
    private static int[] achievementGems;
    private static int listTop;
    private static int[] achievementGems2;
    private static TextBox nameBox;
    private static int[] newCounts;
    private static int[] eventCounts;
    private static int[] enabledFlags;
    private static String playerName;
    private static int accountLevel;
    private static int currentTeam;
    static Image cachedCardImage;
    private static int buttonX;
    private static int buttonY;
    private static int brightness;
    private static int buttonHeight2;
    private static int activeTeam;
    private static int difficultyLevel;
    private static int lastSaveSlot;
    private static int saveCount;
    private static int autoSaveTimer;
    private static int[] rewardSlots;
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

    // =========================================================
    //  INPUT HANDLING — DISPATCHER
    // =========================================================

    /**
     * Handles a key press (key code and game action) on the current screen.
     */
    static void handleKeyPress2(int key, int action) {
        switch (Game.screen) {
            case 1: {
                int k = key;
                if (key == 6) {
                    Sound.play(0);
                    Game.setScreen(2);
                } else if (k == 7) {
                    // While the close button is shown, key 7 cancels the search instead of asking
                    // to exit.
                    if (hasCloseButton) {
                        cancelSearch();
                    } else {
                        Game.showDialog(1, "Thoát game?"); // Exit Game?
                    }
                } else if (k == 5) {
                    Sound.play(0);
                    // Key 5 activates the focused hotspot, passing its index as the command.
                    // Actions 0, 1 and 3 map to commands 15, 24 and 25.
                    handleCommand(animTicks);
                } else if (action == 0) {
                    handleCommand(15);
                } else if (action == 1) {
                    handleCommand(24);
                } else if (action == 3) {
                    handleCommand(25);
                } else {
                    // Directional buttons
                    int dx = 0, dy = 0;
                    if (k == 1) {
                        dy = -1; // Up
                    } else if (k == 2) {
                        dy = 1; // Down
                    } else if (k == 3) {
                        dx = -1; // Left
                    } else if (k == 4) {
                        dx = 1; // Right
                    } else {
                        // Unrecognised keys leave the focus unchanged.
                        break;
                    }

                    // Find the nearest hotspot in the pressed direction
                    int cx = bubbleX[animTicks] + bubbleWidth[animTicks] / 2;
                    int cy = bubbleY[animTicks] + bubbleHeight[animTicks] / 2;
                    // The sentinel 1073741824 (2^30) is above any real score, so the first
                    // eligible hotspot always wins the first comparison. A score is the distance
                    // along the pressed axis plus twice the offset across it. For example, a
                    // hotspot 40 px to the right and 10 px off-line scores 40 + 20 = 60.
                    int bestIdx = -1, bestScore = 1073741824;

                    for (int i = 0; i < 32; i++) {
                        // A width of zero or less marks an unused hotspot slot. The focused
                        // hotspot itself is also skipped.
                        if (i == animTicks || bubbleWidth[i] <= 0) {
                            continue;
                        }
                        int dx2 = bubbleX[i] + bubbleWidth[i] / 2 - cx;
                        int dy2 = bubbleY[i] + bubbleHeight[i] / 2 - cy;
                        int primary = dx != 0 ? dx2 * dx : dy2 * dy;
                        int secondary = dx != 0 ? Math.abs(dy2) : Math.abs(dx2);
                        // Only hotspots whose centre lies more than 2 px in the pressed direction
                        // are candidates. This stops a neighbour that is level with the focus on
                        // the pressed axis from being picked.
                        if (primary > 2) {
                            int score = primary + (secondary << 1);
                            if (score < bestScore) {
                                bestScore = score;
                                bestIdx = i;
                            }
                        }
                    }
                    // If nothing lies in that direction, the focus stays put and no sound plays.
                    if (bestIdx >= 0) {
                        animTicks = bestIdx;
                        lastAnimTime = Game.now;
                        Sound.play(0);
                    }
                }
                break;
            }
            case 26:
                // Screen 26 has two stages, accountLevel 0 and 1. Both need Session.current.
                // Without a session, keys 5, 6 and 7 return to the world screen.
                if (accountLevel == 0 && Session.current != null) {
                    if (key == 3 || key == 4) {
                        // 1 - x toggles only while the value is 0 or 1.
                        currentTeam = 1 - currentTeam;
                        // The cached card image is dropped on every state change here.
                        cachedCardImage = null;
                        Sound.play(0);
                    } else if (key == 5 || key == 6 || key == 7) {
                        accountLevel = 1;
                        cachedCardImage = null;
                        Sound.play(0);
                    }
                    break;
                }
                if (accountLevel == 1 && Session.current != null) {
                    handleInput(key, action);
                    break;
                }
                if (key == 5 || key == 6 || key == 7) {
                    Sound.play(0);
                    Game.setScreen(1);
                }
                break;
            default:
                if (Game.screen == 11) {
                    Screen11.keyPressed(key, action);
                    break;
                }
                if (Game.screen == 5) {
                    ItemScreen.keyPressed(key, action);
                    break;
                }
                if (Game.screen == 15) {
                    Screen15.keyPressed(key, action);
                    break;
                }
                if (Game.screen == 17) {
                    Screen17.keyPressed(key);
                    break;
                }
                if (Game.screen == 16) {
                    Screen16.keyPressed(key, action);
                    break;
                }
                // Only arrow keys are handled here. Other keys on screen 6 fall through to the
                // generic back and activate handling below.
                if (Game.screen == 6 && (key == 3 || key == 4 || key == 1 || key == 2)) {
                    int cols = columns2;
                    if (key == 3) {
                        // The seven cells wrap left and right. (0 + 7 - 1) % 7 gives 6.
                        selectedIndex = (selectedIndex + 7 - 1) % 7;
                    } else if (key == 4) {
                        selectedIndex = (selectedIndex + 1) % 7;
                    } else if (key == 1) {
                        if (selectedIndex >= cols) {
                            selectedIndex -= cols;
                        }
                    } else if (selectedIndex + cols < 7) {
                        selectedIndex += cols;
                    } else {
                        selectedIndex = 6;
                    }
                    Sound.play(0);
                    break;
                }
                if (Game.screen == 9) {
                    Screen9.keyPressed(key, action);
                    break;
                }
                if (Game.screen == 3) {
                    int k = key;
                    if (key == 7) {
                        Sound.play(0);
                        goBack();
                    } else {
                        if (action == 1) {
                            // Adding 3 modulo 4 steps back by one. For example, 0 goes to 3.
                            Player.optionIndex = (Player.optionIndex + 3) % 4;
                            Player.save();
                        } else if (action == 3) {
                            Player.optionIndex = (Player.optionIndex + 1) % 4;
                            Player.save();
                        } else {
                            if (action == 0 || k == 6) {
                                // This requires cursorIndex to index filteredIds. Every filter
                                // change resets the cursor to 0 for that reason.
                                Player.selectedId = filteredIds[cursorIndex];
                                Player.save();
                                selectMenuEntry();
                                break;
                            }
                            if (focusMode == 0) {
                                if (k == 1 || k == 2) {
                                    // The filter toggles between 0 and 1. The list is rebuilt and
                                    // the cursor and scroll are reset, because the old position
                                    // may not exist in the new list.
                                    currentFilter = 1 - currentFilter;
                                    rebuildFilteredList();
                                    cursorIndex = 0;
                                    scrollIndex = 0;
                                } else if (k == 4 || k == 5) {
                                    focusMode = 1;
                                } else {
                                    break;
                                }
                            } else if (k == 1) {
                                if (cursorIndex > 0) {
                                    cursorIndex--;
                                } else if (!Game.touchMode) {
                                    focusMode = 0;
                                }
                            } else if (k == 2) {
                                // The cursor is bounded by coinCount - 1.
                                if (cursorIndex < coinCount - 1) {
                                    cursorIndex++;
                                }
                            } else if (k == 3) {
                                if (Game.touchMode) {
                                    focusMode = 0;
                                } else {
                                    currentFilter = 1 - currentFilter;
                                    rebuildFilteredList();
                                    cursorIndex = 0;
                                    scrollIndex = 0;
                                }
                            } else if (k == 4) {
                                if (!Game.touchMode) {
                                    currentFilter = 1 - currentFilter;
                                    rebuildFilteredList();
                                    cursorIndex = 0;
                                    scrollIndex = 0;
                                } else {
                                    break;
                                }
                            } else if (k == 5) {
                                int itemId = filteredIds[cursorIndex];
                                // Pressing 5 on the entry already chosen opens it. A first press
                                // on a different entry only chooses and saves it.
                                if (Player.selectedId == itemId) {
                                    selectMenuEntry();
                                    break;
                                }
                                Player.selectedId = itemId;
                                Player.save();
                                Game.showToast("Đã chọn: " + GameData.entryNames[itemId]
                                        + " • nhấn 5 lần nữa để bắt đầu");
                            } else {
                                break;
                            }
                        }
                        // Only branches that did not break reach this sound.
                        Sound.play(0);
                    }
                    break;
                }
                if (Game.screen == 13) {
                    int k = key;
                    if (key == 7) {
                        Sound.play(0);
                        if (inTextEdit) {
                            inTextEdit = false;
                        } else {
                            goBack();
                        }
                    } else if (action == 1 && !inTextEdit) {
                        showNameInput();
                    } else if (action == 3 || k == 5) {
                        inTextEdit = !inTextEdit;
                        // Toggling edit mode resets extraValueA. Down raises it without limit, and
                        // Up stops at 0.
                        extraValueA = 0;
                        Sound.play(0);
                    } else if (inTextEdit && k == 2) {
                        extraValueA++;
                    } else if (inTextEdit && k == 1 && extraValueA > 0) {
                        extraValueA--;
                    }
                    break;
                }
                if (Game.screen == 14) {
                    Screen14.keyPressed(key, action);
                    break;
                }
                // The pending-exit state on screen 4 takes every key, including 7, before the
                // generic back handling.
                if (Game.screen == 4 && exitPending) {
                    handleKey(key, action);
                    break;
                }
                if (key == 7) {
                    Sound.play(0);
                    goBack();
                    break;
                }
                int itemCount = getItemCount();
                if (Game.screen == 4) {
                    if (active) {
                        Screen4Panel.keyPressed(key, action);
                        break;
                    }
                    int k = key;
                    if (key == 3) {
                        // The 50 shop cells wrap left and right. Up and down move by a full row of
                        // columns and clamp to 0 and 49.
                        selectedIndex = (selectedIndex + 50 - 1) % 50;
                    } else if (k == 4) {
                        selectedIndex = (selectedIndex + 1) % 50;
                    } else if (k == 1) {
                        selectedIndex = Math.max(0, selectedIndex - columns);
                    } else if (k == 2) {
                        selectedIndex = Math.min(49, selectedIndex + columns);
                    } else if (k == 5 || k == 6) {
                        confirmPurchase();
                        break;
                    } else {
                        break;
                    }
                    Sound.play(0);
                    break;
                }
                // The modulo wrap is guarded by itemCount > 0, because % 0 would throw
                // ArithmeticException on screens with no rows.
                if (key == 1) { // Up
                    if (itemCount > 0) {
                        // Adding itemCount before subtracting keeps the operand non-negative, so
                        // row 0 wraps to the last row.
                        selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
                    }
                    Sound.play(0);
                } else if (key == 2) { // Down
                    if (itemCount > 0) {
                        selectedIndex = (selectedIndex + 1) % itemCount;
                    }
                    Sound.play(0);
                } else if (key == 5 || key == 6) {
                    Sound.play(0);
                    activateSelected();
                } else if (action == 0 && Game.screen == 5) {
                    sellItem();
                }
                break;
        }
    }

    /**
     * Returns to the main menu or to the world screen.
     */
    static void goBack() {
        int screen = Game.screen;
        // The player returns to the menu (screen 2) only when they came from it and are not
        // already on it. Otherwise they return to the world screen (1).
        Game.setScreen(Game.screen != 2 && Game.previousScreen == 2 ? 2 : 1);
    }

    // =========================================================
    //  SELECTION ACTIONS
    // =========================================================

    /**
     * Get item count per menu type.
     */
    private static int getItemCount() {
        switch (Game.screen) {
            case 2:
                // Rows 0 to 12 are entries and row 13 opens the exit dialog.
                return 14; // 13 entries + exit
            case 3:
                return 8;
            case 5: {
                int[][] itemTable = GameData.itemTable;
                // Row 98 clears the equipment board, so rows 0 to 97 are items.
                return 99; // items + clear
            }
            case 6:
                return 7;
            case 7:
                return 5;
            case 8:
                return 9;
            case 10:
                return getHelpLines().length;
            case 11:
                return 7;
            case 12:
                return 3;
            default:
                return 0;
        }
    }

    // ---- Pointer handling ----
    static void handlePointerPressed(int x, int y) {
        // Close button hit test
        if (hasCloseButton && Game.inRect(x, y, closeX - 2, closeY - 2, closeWidth + 4, closeHeight + 4)) {
            cancelSearch();
            return;
        }

        if (Game.screen == 1) {
            for (int i = 0; i < 32; i++) {
                // Hotspots also get a 2 px margin. Where they overlap, the lowest index wins.
                if (bubbleWidth[i] > 0
                        && Game.inRect(x, y, bubbleX[i] - 2, bubbleY[i] - 2,
                                bubbleWidth[i] + 4, bubbleHeight[i] + 4)) {
                    animTicks = i;
                    lastAnimTime = Game.now;
                    Sound.play(0);
                    handleCommand(i);
                    return;
                }
            }
        } else if (Game.screen == 26) {
            if (accountLevel == 0 && Session.current != null) {
                if (Game.inRect(x, y, buttonX, buttonY, brightness, buttonHeight2)) {
                    accountLevel = 1;
                    cachedCardImage = null;
                } else if (y < Game.height / 5) {
                    currentTeam = 1 - currentTeam;
                    cachedCardImage = null;
                }
            } else if (accountLevel == 1 && Session.current != null) {
                for (int i = 0; i < 3; i++) {
                    // The three reward slots share one y and one size and differ only in x. A tap
                    // sets difficultyLevel, then replays key 5 with no game action.
                    if (Game.inRect(x, y, rewardSlots[i], lastSaveSlot, saveCount, autoSaveTimer)) {
                        difficultyLevel = i;
                        handleInput(5, -1);
                        return;
                    }
                }
                // A tap above the slot row toggles activeTeam, but only when not in touch mode.
                if (!Game.touchMode
                        && y < Game.height - autoSaveTimer - 8) {
                    activeTeam = 1 - activeTeam;
                    Sound.play(0);
                }
            } else {
                Game.setScreen(1);
            }
        } else if (Game.screen == 11) {
            Screen11.pointerPressed(x, y);
        } else if (Game.screen == 5) {
            ItemScreen.pointerPressed(x, y);
        } else if (Game.screen == 15) {
            Screen15.pointerPressed(x, y);
        } else if (Game.screen == 17) {
            Screen17.pointerPressed(x, y);
        } else if (Game.screen == 16) {
            Screen16.pointerPressed(x, y);
        } else if (Game.screen == 6 && y < Game.height - Game.fontHeight - 4) {
            for (int i = 0; i < 7; i++) {
                int col = i % columns2;
                int row = i / columns2;
                if (Game.inRect(x, y, gridOriginX + col * cellWidth,
                        gridOriginY + row * cellHeight, cellWidth, cellHeight)) {
                    if (selectedIndex == i) {
                        activateSelected();
                    } else {
                        selectedIndex = i;
                    }
                    Sound.play(0);
                    return;
                }
            }
            if (Game.inRect(x, y, actionX, actionY, actionWidth, actionHeight)) {
                activateSelected();
            }
        } else if (Game.screen == 9) {
            Screen9.pointerPressed(x, y);
        } else if (Game.screen == 13) {
            if (y < Game.headerHeight + 8 && x < 60) {
                if (inTextEdit) {
                    inTextEdit = false;
                } else {
                    goBack();
                }
            } else if (!inTextEdit && Game.inRect(x, y, editX, editY, editWidth, editHeight)) {
                showNameInput();
            } else if (!inTextEdit && Game.inRect(x, y, extraValueF, extraValueG, extraValueH, extraValueI)) {
                inTextEdit = true;
            } else if (inTextEdit && y > Game.height - Game.fontHeight - 4) {
                inTextEdit = false;
            }
        } else if (Game.screen == 14) {
            Screen14.pointerPressed(x, y);
        } else if (y > Game.height - Game.fontHeight - 4) {
            // Bottom bar softkey zones
            if (x > Game.width / 2) {
                goBack();
            } else {
                activateSelected();
            }
        } else if (Game.screen == 4 && exitPending) {
            int zone;
            if (y > Game.height - Game.fontHeight - 4) {
                if (x <= Game.width / 2) {
                    handleLeftSoftKey();
                    return;
                }
                zone = 7;
            } else {
                // Taps are split into key-like zones. The left third acts as 3 and the right third
                // as 4. The middle third acts as 1 in the upper half and as 2 in the lower half.
                // For example, at width 240, x < 80 is left and x > 160 is right.
                zone = x < Game.width / 3 ? 3
                        : x > (Game.width << 1) / 3 ? 4
                        : y < Game.height / 2 ? 1 : 2;
            }
            // Passing -1 as the action means the tap carries no game action, only the zone key.
            handleKey(zone, -1);
        } else if (Game.screen == 4) {
            if (active) {
                Screen4Panel.pointerPressed(x, y);
                return;
            }
            // Only cells in the visible rows are hit-tested. These start at row equipSlot and span
            // visibleRows rows, capped at cell 49, with each cell 34 px square.
            for (int i = equipSlot * columns;
                    i < 50 && i < (equipSlot + visibleRows) * columns;
                    i++) {
                int col = i % columns;
                // The row is counted from the first visible row, not from the top of the grid.
                int row = i / columns - equipSlot;
                if (Game.inRect(x, y, gridX + col * cellSize,
                        gridY + row * cellSize, 34, 34)) {
                    // The first tap on a cell selects it and a second tap on the same cell
                    // confirms. Screen 6 uses the same two-tap pattern.
                    if (selectedIndex == i) {
                        confirmPurchase();
                    } else {
                        selectedIndex = i;
                    }
                    Sound.play(0);
                    return;
                }
            }
        } else if (Game.screen == 3) {
            if (y < Game.headerHeight + 8 && x < 60) {
                goBack();
                return;
            }
            for (int i = 0; i < 2; i++) {
                if (Game.inRect(x, y, buttonX2[i], buttonY2[i],
                        buttonWidth, buttonHeight)) {
                    if (currentFilter != i) {
                        currentFilter = i;
                        rebuildFilteredList();
                        cursorIndex = 0;
                        scrollIndex = 0;
                        Sound.play(0);
                    }
                    return;
                }
            }
            if (Game.inRect(x, y, confirmX, confirmY, confirmWidth, confirmHeight)) {
                Player.selectedId = filteredIds[cursorIndex];
                Player.save();
                selectMenuEntry();
                return;
            }
            // Rows are spaced itemHeight + 4 apart. Tapping a row focuses the list and replays key
            // 5, so the first tap chooses the entry and a second tap opens it.
            for (int i = scrollIndex; i < coinCount; i++) {
                int rowY = listTopY + (i - scrollIndex)
                        * (itemHeight + 4);
                if (Game.inRect(x, y, listX, rowY, itemWidth, itemHeight)) {
                    cursorIndex = i;
                    focusMode = 1;
                    handleKeyPress2(5, -1);
                    return;
                }
            }
            // A tap on the right half of the header cycles optionIndex forward through 0 to 3.
            if (y < Game.headerHeight + 8 && x > Game.width / 2) {
                Player.optionIndex = (Player.optionIndex + 1) % 4;
                Player.save();
                Sound.play(0);
            }
        } else {
            // Screens 5, 6, 7, 8 and 12 use two-line rows. With fontHeight 16, a step is 38 px
            // instead of 22. Screen 11 overrides the step to fontHeight + 8.
            boolean twoRow = Game.screen == 6 || Game.screen == 7
                    || Game.screen == 8 || Game.screen == 12
                    || Game.screen == 5;
            int top = Game.screen == 5 ? 0
                    : Game.screen == 7 || Game.screen == 8
                    || Game.screen == 11 || Game.screen == 12
                            ? listTop
                            : Game.headerHeight + 10;
            int rowStep = twoRow
                    ? (Game.fontHeight << 1) + 6
                    : Game.fontHeight + 6;
            if (Game.screen == 11) {
                rowStep = Game.fontHeight + 8;
            }
            // Taps are mapped to rows by integer division. For example, with top 40, rowStep 22
            // and y 90, the result is (90 - 40 - 2) / 22 = 2, so the row is scrollOffset + 2.
            int row = scrollOffset
                    + (y - top - 2) / rowStep;
            // The y >= top check is needed because division truncates toward zero. Without it,
            // taps up to one row above the list would map to row 0.
            if (y >= top && row >= 0 && row < getItemCount()) {
                if (row == selectedIndex) {
                    activateSelected();
                } else {
                    selectedIndex = row;
                }
                Sound.play(0);
            }
        }
    }

    private static void activateSelected() {
        switch (Game.screen) {
            case 2:
                switch (selectedIndex) {
                    case 0:
                        selectMenuEntry();
                        break;
                    case 1:
                        Game.setScreen(3);
                        // With optionIndex in 0 to 3, this gives 3 to 6.
                        selectedIndex = 3 + Player.optionIndex;
                        break;
                    case 2:
                        Game.setScreen(3);
                        break;
                    case 3:
                        // The active flag must be set before entering screen 4, because it chooses
                        // which panel handles that screen.
                        active = false;
                        Game.setScreen(4);
                        break;
                    case 4:
                        active = true;
                        Game.setScreen(4);
                        break;
                    case 5:
                        Game.setScreen(5);
                        break;
                    case 6:
                        Game.setScreen(6);
                        break;
                    case 7:
                        Game.setScreen(7);
                        break;
                    case 8:
                        Game.setScreen(8);
                        break;
                    case 9:
                        Game.setScreen(9);
                        break;
                    case 10:
                        Game.setScreen(10);
                        break;
                    case 11:
                        Game.setScreen(11);
                        break;
                    case 12:
                        Game.setScreen(13);
                        break;
                    case 13:
                        Game.showDialog(1, "Thoát game?");
                        break;
                }
                break;
            case 3:
                // Confirming on screen 3 is handled in the key and pointer code, so activation
                // does nothing here.
                break;

            case 4:
                if (active) {
                    Screen4Panel.activate();
                    return;
                }
                confirmPurchase();
                break;

            case 5: {
                int index = selectedIndex;
                int[][] itemTable = GameData.itemTable;
                // Row 98 empties all six slots. A value of -1 marks an empty slot.
                if (index == 98) {
                    for (int i = 0; i < 6; i++) {
                        Player.equipSlots[i] = -1;
                    }
                    Player.save();
                    Game.showToast("Đã xóa bảng trang bị");
                    return;
                }
                // An item goes into the first empty slot. The same item may be added more than
                // once. Indexes up to 97 fit the byte cast.
                for (int i = 0; i < 6; i++) {
                    if (Player.equipSlots[i] < 0) {
                        Player.equipSlots[i] = (byte) index;
                        Player.save();
                        Game.showToast("Đã thêm " + GameData.itemNames[index]);
                        return;
                    }
                }
                Game.showToast("Bảng đã đủ 6 món");
                break;
            }

            case 6:
                switch (selectedIndex) {
                    case 0:
                        // The count is checked before the decrement, so it never goes below zero
                        // here. Chests and gems are checked the same way.
                        if (Player.cards <= 0) {
                            Game.showToast("Không có thẻ");
                            return;
                        }
                        Player.cards--;
                        Player.doubleGoldMatches += 3;
                        Player.save();
                        Game.showToast("x2 vàng cho 3 trận tới!");
                        break;
                    case 1: {
                        if (Player.chests <= 0) {
                            Game.showToast("Không có rương");
                            return;
                        }
                        Player.chests--;
                        // The gold is 300 plus 100 per unit of Game.random(13). For example, 4
                        // gives 700.
                        int gold = 300 + Game.random(13) * 100;
                        Player.gold += gold;
                        Player.save();
                        Sound.play(5);
                        Game.showMessage(0, "Mở rương nhận được " + Game.formatNumber(gold) + " vàng!");
                        // This returns rather than breaks and reports through a message instead of
                        // a toast.
                        return;
                    }
                    case 2:
                        if (Player.gems < 10) {
                            Game.showToast("Không đủ ngọc");
                            return;
                        }
                        Player.gems -= 10;
                        Player.gold += 600;
                        Player.save();
                        Game.showToast("+600 vàng");
                        break;
                    // Rows 3 and 5 open the shop grid. Rows 4 and 6 do nothing.
                    case 3:
                    case 5:
                        active = false;
                        Game.setScreen(4);
                        break;
                }
                break;

            case 7: {
                int index = selectedIndex;
                // Each quest has one bit in questClaims. The claimed bit is tested before the
                // goal, so a claimed quest always reports already claimed. Row 4 also grants a
                // chest.
                if ((Player.questClaims & (1 << index)) != 0) {
                    Game.showToast("Đã nhận rồi");
                    return;
                }
                if (!isGoalReached(index)) {
                    Game.showToast("Chưa hoàn thành");
                    return;
                }
                // The bit and the rewards are set together before a single save.
                Player.questClaims |= (1 << index);
                Player.gold += achievementRewards[index];
                Player.gems += achievementGems[index];
                if (index == 4) {
                    Player.chests++;
                }
                Player.save();
                Sound.play(5);
                Game.showToast("Đã nhận thưởng!");
                break;
            }

            case 8: {
                // Each achievement row (0 to 8) has one bit in achievementClaims.
                if ((Player.achievementClaims & (1 << selectedIndex)) != 0) {
                    Game.showToast("Đã nhận rồi");
                    return;
                }
                if (!isAchievementDone(selectedIndex)) {
                    Game.showToast("Chưa đạt");
                    return;
                }
                Player.achievementClaims |= (1 << selectedIndex);
                Player.gems += achievementGems2[selectedIndex];
                Player.save();
                Sound.play(5);
                Game.showToast("+" + achievementGems2[selectedIndex] + " ngọc");
                break;
            }

            case 11:
                claimDailyReward();
                break;

            case 12: {
                int index = selectedIndex;
                // A gift row with all three amounts at zero is silently ignored.
                boolean canClaim = newCounts[index]
                        + eventCounts[index]
                        + enabledFlags[index] > 0;
                if (canClaim) {
                    if ((Player.giftClaims & (1 << index)) != 0) {
                        Game.showToast("Đã nhận rồi");
                        return;
                    }
                    Player.giftClaims |= (1 << index);
                    Player.gold += newCounts[index];
                    Player.cards += eventCounts[index];
                    Player.chests += enabledFlags[index];
                    Player.save();
                    Sound.play(5);
                    Game.showToast("Đã nhận quà!");
                }
                break;
            }
        }
    }
}
