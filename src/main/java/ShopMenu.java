/*
 * Shows a shop screen that lists either heroes or hero skins in a scrolling four-column card grid,
 * filtered by role, and handles buying and equipping them. rebuildItems fills the shared static
 * items array from tab and roleFilter. draw lays out the header, tabs, filter bar and grid, and
 * stores the geometry in static fields. handleKey and handlePointer change the selection, filter
 * or tab; handlePointer hit-tests against the geometry from the last draw. Confirming an item runs
 * dialogAnswer, which opens details, toggles a skin, or raises a yes/no prompt. onDialogAnswer
 * later settles that prompt using pendingHero and pendingSkin, and checks funds again before
 * charging.
 */
import javax.microedition.lcdui.Graphics;

final class ShopMenu {
    /**
     * 0 lists heroes and 1 lists skins; it decides how items entries are decoded, priced and
     * labelled.
     */
    private static int tab;
    /**
     * Position in roleNames, shortRoleNames and roleFilterIds, kept in 0..6 by modulo-7 cycling or
     * by a tap on a filter cell.
     */
    private static int roleFilter;
    /**
     * Index into items; rebuildItems keeps it below itemCount, or at 0 when the list is empty.
     */
    private static int selected;
    /**
     * First grid row on screen; draw moves and clamps it so the selected row stays visible.
     */
    private static int scrollRow;
    private static String[] tabNames = {"T\u01b0\u1edbng", "Trang ph\u1ee5c"};
    private static String[] roleNames = {"T\u1ea5t c\u1ea3", "\u0110\u1ee1 \u0111\u00f2n", "\u0110\u1ea5u s\u0129", "S\u00e1t th\u1ee7", "Ph\u00e1p s\u01b0", "X\u1ea1 th\u1ee7", "H\u1ed7 tr\u1ee3"};
    private static String[] shortRoleNames = {"T\u1ea5t c\u1ea3", "Tank", "\u0110\u1ea5u s\u0129", "S.th\u1ee7", "P.s\u01b0", "X.th\u1ee7", "H.tr\u1ee3"};
    /**
     * Maps a filter position to a GameData.heroRoles value, with -1 accepting every role; for
     * example position 1 keeps heroes whose role is 3.
     */
    private static int[] roleFilterIds = {-1, 3, 0, 4, 2, 1, 5};
    /**
     * Indexed by role value, not by filter position, to colour each card's banner gradient.
     */
    private static int[] roleColors = {6961696, 9071136, 2771594, 6957690, 2120250, 2779754};
    /**
     * On tab 0 each entry is a hero index; on tab 1 it is (hero << 3) + skin. Only the first
     * itemCount entries are current.
     */
    private static int[] items = new int[400];
    private static int itemCount;
    /**
     * Layout fields from here down to contentTop are written by draw and read by handlePointer, so
     * taps use the last drawn layout.
     */
    private static int columns;
    private static int visibleRows;
    private static int cellWidth;
    private static int cellHeight;
    private static int gridX;
    private static int gridY;
    private static int sidebarWidth;
    private static int filterBarY;
    private static int filterBarHeight;
    private static int contentTop;
    /**
     * Screen rectangles of the two tabs, filled in by draw and used by drawTab and handlePointer.
     */
    private static int[] tabX = new int[2];
    private static int[] tabY = new int[2];
    private static int[] tabWidth = new int[2];
    private static int[] tabHeight = new int[2];
    /**
     * Left edge and width of each of the seven filter cells; all cells share filterBarY and
     * filterBarHeight.
     */
    private static int[] filterX = new int[7];
    private static int[] filterWidth = new int[7];
    /**
     * Purchase target saved by dialogAnswer, because the yes/no answer comes back later through
     * onDialogAnswer.
     */
    private static int pendingHero;
    private static int pendingSkin;

    private static int heroGoldPrice(int hero) {
        // Gold price comes from the hero's price tier.
        return GameData.tierPrices[GameData.heroPriceTiers[hero]];
    }

    private static int heroGemPrice(int hero) {
        // Integer division of the tier's gold price, so a price of 12000 costs 300 gems and any
        // price under 40 costs 0.
        return GameData.tierPrices[GameData.heroPriceTiers[hero]] / 40;
    }

    private static boolean isHotHero(int hero) {
        // Hero 19 is always hot; any other hero is hot when its price tier is 4 or higher.
        return hero == 19 || GameData.heroPriceTiers[hero] >= 4;
    }

    // Hot entries are listed first; skin entries pack the hero and skin index as (hero << 3) + skin.
    private static void rebuildItems() {
        itemCount = 0;
        // A value of -1 (filter position 0) makes the role test below pass for every hero.
        int role = roleFilterIds[roleFilter];
        if(tab == 0) {
            // Pass 0 takes only hot heroes and pass 1 only the rest, so hot entries come first.
            // Heroes are walked from 49 down, so higher indices lead within each group.
            for(int pass = 0; pass < 2; pass++) {
                for(int hero = 49; hero >= 0; hero--) {
                    if((role < 0 || GameData.heroRoles[hero] == role) && (pass == 0) == isHotHero(hero)) {
                        items[itemCount++] = hero;
                    }
                }
            }
        } else {
            for(int pass = 0; pass < 2; pass++) {
                for(int hero = 0; hero < 50; hero++) {
                    if(role < 0 || GameData.heroRoles[hero] == role) {
                        // The loop starts at 1, so skin 0 is never listed. Hero 5 with skin 2 is
                        // stored as 42 and decoded as 42 / 8 = 5 and 42 % 8 = 2.
                        for(int skin = 1; skin < HeroSkins.maxLevels[hero]; skin++) {
                            if((pass == 0) == HeroSkins.hotSkins[hero][skin]) {
                                items[itemCount++] = (hero << 3) + skin;
                            }
                        }
                    }
                }
            }
        }

        // Keeps selected a valid index after the list shrinks; an empty list leaves it at 0, and
        // draw and dialogAnswer check itemCount before using it.
        if(selected >= itemCount) {
            selected = Math.max(0, itemCount - 1);
        }

    }

    static void draw(Graphics graphics) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        Dialog.drawBackground(graphics);
        int headerHeight = GameCanvas.mediumLineHeight + 6;
        GameCanvas.fillGradient(graphics, 0, 0, width, headerHeight, 2240602, 922664);
        graphics.setColor(9083592);
        graphics.drawLine(0, headerHeight, width, headerHeight);
        graphics.setColor(14739711);
        // The triangle and bar sit inside the top-left area that handlePointer treats as the back
        // button (above contentTop, x below 30).
        graphics.fillTriangle(5, headerHeight / 2, 11, headerHeight / 2 - 5, 11, headerHeight / 2 + 5);
        graphics.fillRect(10, headerHeight / 2 - 1, 7, 3);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(graphics, "Shop", 22, 3, Graphics.TOP | Graphics.LEFT, 16777215);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        int right = width - 4;
        String gemsText = GameCanvas.formatCompact(GameProgress.gems);
        String goldText = GameCanvas.formatCompact(GameProgress.gold);
        // The extra 22 pixels cover the 16-pixel icon that drawLabelBox draws at x + 2 and the
        // text offset of 19. The gems box is right-aligned, and the gold box sits 4 pixels to its
        // left.
        int gemsWidth = GameCanvas.smallFont.stringWidth(gemsText) + 22;
        int goldWidth = GameCanvas.smallFont.stringWidth(goldText) + 22;
        drawLabelBox(graphics, right - gemsWidth, gemsWidth, headerHeight - 4, 1, gemsText, 16748720);
        drawLabelBox(graphics, right - (gemsWidth + 4) - goldWidth, goldWidth, headerHeight - 4, 0, goldText, 16769152);
        contentTop = headerHeight + 1;
        // Landscape stacks the tabs in a 54-pixel left sidebar with the filter bar beside it.
        // Portrait splits the width between two side-by-side tabs and puts the filter bar below
        // them.
        if(GameCanvas.landscape) {
            sidebarWidth = 54;
            graphics.setColor(791078);
            graphics.fillRect(0, contentTop, sidebarWidth, height - contentTop);

            for(int tabIndex = 0; tabIndex < 2; ++tabIndex) {
                tabX[tabIndex] = 0;
                tabY[tabIndex] = contentTop + 4 + tabIndex * (GameCanvas.smallLineHeight + 14);
                tabWidth[tabIndex] = sidebarWidth;
                tabHeight[tabIndex] = GameCanvas.smallLineHeight + 12;
                drawTab(graphics, tabIndex);
            }

            filterBarY = contentTop;
            gridX = sidebarWidth + 2;
        } else {
            sidebarWidth = 0;
            int halfWidth = width / 2;

            for(int tabIndex = 0; tabIndex < 2; ++tabIndex) {
                tabX[tabIndex] = tabIndex * halfWidth;
                tabY[tabIndex] = contentTop;
                tabWidth[tabIndex] = halfWidth;
                tabHeight[tabIndex] = GameCanvas.smallLineHeight + 8;
                drawTab(graphics, tabIndex);
            }

            filterBarY = contentTop + GameCanvas.smallLineHeight + 9;
            gridX = 2;
        }

        filterBarHeight = GameCanvas.smallLineHeight + 6;
        graphics.setColor(1054768);
        graphics.fillRect(gridX, filterBarY, width - gridX, filterBarHeight);
        String[] labels = roleNames;
        int labelsWidth = 0;

        // Measures the full role labels; if they plus 28 pixels do not fit the bar, the short
        // labels are used and measured instead.
        for(int filter = 0; filter < 7; ++filter) {
            labelsWidth += GameCanvas.smallFont.stringWidth(GameCanvas.localize(roleNames[filter]));
        }

        if(labelsWidth + 28 > width - gridX - 2) {
            labels = shortRoleNames;
            labelsWidth = 0;

            for(int filter = 0; filter < 7; ++filter) {
                labelsWidth += GameCanvas.smallFont.stringWidth(GameCanvas.localize(shortRoleNames[filter]));
            }
        }

        // Spreads the spare width evenly over the seven cells: 200 pixels of room for 165 pixels
        // of labels gives 5 pixels each. It never goes below zero.
        int padding = Math.max(0, (width - gridX - 2 - labelsWidth) / 7);
        int filterLeft = gridX;

        for(int filter = 0; filter < 7; ++filter) {
            int labelWidth = GameCanvas.smallFont.stringWidth(GameCanvas.localize(labels[filter])) + padding;
            // The last cell stretches to the right edge and takes the rounding remainder, so the
            // cells cover the whole bar for hit testing.
            if(filter == 6) {
                labelWidth = width - 2 - filterLeft;
            }

            filterX[filter] = filterLeft;
            filterWidth[filter] = labelWidth;
            filterLeft += labelWidth;
            boolean active = filter == roleFilter;
            if(active) {
                graphics.setColor(2767984);
                graphics.fillRect(filterX[filter], filterBarY, labelWidth, filterBarHeight);
                graphics.setColor(16765024);
                graphics.fillRect(filterX[filter] + 2, filterBarY + filterBarHeight - 2, labelWidth - 4, 2);
            }

            // Clips each label to its own cell so long text cannot overlap its neighbours; the
            // clip is reset right after.
            graphics.setClip(filterX[filter], filterBarY, labelWidth, filterBarHeight);
            GameCanvas.drawShadowText(graphics, labels[filter], filterX[filter] + labelWidth / 2, filterBarY + 3, Graphics.HCENTER | Graphics.TOP, active?16777215:10134728);
            graphics.setClip(0, 0, width, height);
        }

        gridY = filterBarY + filterBarHeight + 3;
        int footerHeight = GameCanvas.smallLineHeight + 4;
        columns = 4;
        // Four equal columns. Each row first needs room for a 30-pixel banner, three text lines
        // and 8 pixels. visibleRows is how many such rows fit (at least one), and cellHeight is
        // then widened to share the height evenly. With 200 pixels and 12-pixel lines the minimum
        // is 74, giving 2 rows of 100.
        cellWidth = (width - gridX - 2) / columns;
        cellHeight = 30 + GameCanvas.smallLineHeight * 3 + 8;
        visibleRows = Math.max(1, (height - gridY - footerHeight) / cellHeight);
        cellHeight = (height - gridY - footerHeight) / visibleRows;
        int selectedRow = selected / columns;
        // Ceiling division, so 10 items in 4 columns make 3 rows.
        int rowCount = (itemCount + columns - 1) / columns;
        // Scrolls up or down just enough to show the selected row, then stops scrolling past the
        // last full page. With 2 visible rows and selected 9 (row 2) from scrollRow 0, scrollRow
        // becomes 1.
        if(selectedRow < scrollRow) {
            scrollRow = selectedRow;
        }

        if(selectedRow >= scrollRow + visibleRows) {
            scrollRow = selectedRow - visibleRows + 1;
        }

        if(scrollRow > rowCount - visibleRows) {
            scrollRow = Math.max(0, rowCount - visibleRows);
        }

        // Draws only indices in the visible rows. Each card is inset 1 pixel on both sides and
        // leaves a 3-pixel gap below.
        for(int index = scrollRow * columns; index < itemCount && index < (scrollRow + visibleRows) * columns; ++index) {
            int cellX = gridX + index % columns * cellWidth;
            int cellY = gridY + (index / columns - scrollRow) * cellHeight;
            drawItemCard(graphics, index, cellX + 1, cellY, cellWidth - 2, cellHeight - 3);
        }

        if(itemCount == 0) {
            // Centred over the grid area rather than the whole screen, because of the gridX / 2
            // offset.
            GameCanvas.drawShadowText(graphics, "Kh\u00f4ng c\u00f3 m\u1ee5c n\u00e0o", width / 2 + gridX / 2, gridY + 20, Graphics.HCENTER | Graphics.TOP, 10133696);
        }

        if(scrollRow > 0) {
            GameCanvas.drawShadowText(graphics, "\u25b2", width - 8, gridY - 2, Graphics.TOP | Graphics.LEFT, 16769152);
        }

        // Shows the lower marker when items remain beyond the last visible row.
        if((scrollRow + visibleRows) * columns < itemCount) {
            GameCanvas.drawShadowText(graphics, "\u25bc", width - 8, gridY + visibleRows * cellHeight - GameCanvas.smallLineHeight - 2, Graphics.TOP | Graphics.LEFT, 16769152);
        }

        int footerY = height - GameCanvas.smallLineHeight - 2;
        graphics.setColor(657940);
        graphics.fillRect(0, footerY - 1, width, GameCanvas.smallLineHeight + 3);
        String actionLabel = null;
        // Chooses the footer action with the same tests dialogAnswer uses. On tab 0 it depends on
        // whether the hero is unlocked. On tab 1 it depends on whether the skin is owned and, if
        // so, whether it is the equipped one.
        if(itemCount > 0) {
            int item = items[selected];
            actionLabel = tab == 0?(GameProgress.isUnlocked(item)?"Xem":"Mua"):(GameProgress.ownsSkin(item / 8, item % 8)?(GameProgress.getEquippedSkin(item / 8) == item % 8?"B\u1ecf d\u00f9ng":"Trang b\u1ecb"):"Mua");
        }

        if(actionLabel != null) {
            GameCanvas.drawShadowText(graphics, actionLabel, 3, footerY, Graphics.TOP | Graphics.LEFT, 16769152);
        }

        GameCanvas.drawShadowText(graphics, "Quay l\u1ea1i", width - 3, footerY, Graphics.TOP | Graphics.RIGHT, 16769152);
        // Truncated to leave room for the left and right footer labels; it names the other tab,
        // which digit 0 switches to.
        GameCanvas.drawShadowText(graphics, GameCanvas.truncateText("1/3: lo\u1ea1i \u2022 0: " + (tab == 0?"Trang ph\u1ee5c":"T\u01b0\u1edbng"), width - 110), width / 2, footerY, Graphics.HCENTER | Graphics.TOP, 8425648);
    }

    private static void drawLabelBox(Graphics graphics, int x, int width, int height, int icon, String text, int color) {
        graphics.setColor(395800);
        graphics.fillRect(x, 2, width, height);
        graphics.setColor(3820154);
        graphics.drawRect(x, 2, width - 1, height - 1);
        // The 16-pixel icon and the text are both centred vertically in a box that starts at y =
        // 2.
        GameCanvas.drawIcon16(graphics, icon, x + 2, 2 + (height - 16) / 2);
        GameCanvas.drawShadowText(graphics, text, x + 19, 2 + (height - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.LEFT, color);
    }

    private static void drawTab(Graphics graphics, int tabIndex) {
        // Draws from the rectangle draw stored for this tab; the active tab gets a gradient and a
        // bright border.
        boolean active = tabIndex == tab;
        int x = tabX[tabIndex];
        int y = tabY[tabIndex];
        int width = tabWidth[tabIndex];
        int height = tabHeight[tabIndex];
        if(active) {
            GameCanvas.fillGradient(graphics, x, y, width, height, 9071144, 4862992);
            graphics.setColor(16769168);
            graphics.drawRect(x, y, width - 1, height - 1);
        } else {
            graphics.setColor(1317940);
            graphics.fillRect(x, y, width, height);
            graphics.setColor(2765912);
            graphics.drawRect(x, y, width - 1, height - 1);
        }

        GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(tabNames[tabIndex], width - 4), x + width / 2, y + (height - GameCanvas.smallLineHeight) / 2, Graphics.HCENTER | Graphics.TOP, active?16777215:10528968);
    }

    private static void drawItemCard(Graphics graphics, int index, int x, int y, int width, int height) {
        int item = items[index];
        // Decodes the packed entry; on tab 0 the skin is always 0.
        int hero = tab == 0?item:item / 8;
        int skin = tab == 0?0:item % 8;
        boolean focused = index == selected;
        graphics.setColor(923184);
        graphics.fillRect(x, y, width, height);
        // Skin cards need an extra line for the owning hero's name under the skin name.
        int textLines = tab == 1?3:2;
        // The banner takes the height left after the text lines, clamped to 22..30. A 97-pixel
        // card with 12-pixel lines and 3 lines gives 97 - 36 - 12 - 8 = 41, which is clamped to
        // 30.
        int bannerHeight = Math.max(22, Math.min(30, height - textLines * GameCanvas.smallLineHeight - GameCanvas.smallLineHeight - 8));
        GameCanvas.fillGradient(graphics, x + 1, y + 1, width - 2, bannerHeight, GameCanvas.brighten(roleColors[GameData.heroRoles[hero]]), roleColors[GameData.heroRoles[hero]]);
        // The portrait is at most 28 pixels and 2 pixels shorter than the banner, centred
        // horizontally.
        int portraitSize = Math.min(28, bannerHeight - 2);
        HeroSkins.drawIcon(graphics, hero, skin, x + (width - portraitSize) / 2, y + 2, portraitSize);
        boolean hot = tab == 0?isHotHero(hero):HeroSkins.hotSkins[hero][skin];
        if(hot) {
            graphics.setColor(14715424);
            // The badge background is sized to the width of "Hot" even when hero 19 on tab 0 shows
            // different text.
            graphics.fillRect(x + 1, y + 1, GameCanvas.smallFont.stringWidth("Hot") + 4, GameCanvas.smallLineHeight);
            GameCanvas.drawShadowText(graphics, hero == 19 && tab == 0?"M\u1edbi":"Hot", x + 3, y + 1, Graphics.TOP | Graphics.LEFT, 16777215);
        }

        if(skin > 0) {
            // Right-aligns the rank label, using the rank name's width plus a 9-pixel margin.
            HeroSkins.drawLabel(graphics, hero, skin, x + width - GameCanvas.smallFont.stringWidth(GameData.rankNames[HeroSkins.getSkinRank(hero, skin)]) - 9, y + 1);
        }

        int nameY = y + bannerHeight + 2;
        // Clips the name lines to the card; the clip is reset after the price row.
        graphics.setClip(x, y, width, height);
        GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(tab == 0?GameData.heroNames[hero]:HeroSkins.skinName(hero, skin), width - 2), x + width / 2, nameY, Graphics.HCENTER | Graphics.TOP, 16777215);
        nameY += GameCanvas.smallLineHeight;
        if(tab == 1) {
            GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(GameData.heroNames[hero], width - 2), x + width / 2, nameY, Graphics.HCENTER | Graphics.TOP, 10134728);
        }

        // The price row sits two lines above the card bottom, just above the action button.
        int priceY = y + height - (GameCanvas.smallLineHeight << 1) - 5;
        boolean owned = tab == 0?GameProgress.isUnlocked(hero):GameProgress.ownsSkin(hero, skin);
        String text;
        if(owned) {
            // Owned skins show their bonus percentage. Owned heroes show a label only when
            // GameData.isFree is true, otherwise an empty string.
            text = tab == 1?"+" + HeroSkins.getSkinBonus(hero, skin) + "% KN":(GameData.isFree(hero)?"Mi\u1ec5n ph\u00ed":"");
            GameCanvas.drawShadowText(graphics, text, x + width / 2, priceY, Graphics.HCENTER | Graphics.TOP, 8454016);
        } else {
            int goldPrice = tab == 0?heroGoldPrice(hero):HeroSkins.rankGoldPrices[HeroSkins.getSkinRank(hero, skin)];
            int gemPrice = tab == 0?heroGemPrice(hero):HeroSkins.rankGemPrices[HeroSkins.getSkinRank(hero, skin)];
            // A gold price of 0 drops the coin part and shows only the gem price. totalWidth
            // centres both parts with a 3-pixel gap: gold text 20 wide and gem text 10 wide give 3
            // + 27 + 17 = 47.
            String goldText = goldPrice > 0?GameCanvas.formatCompact(goldPrice):null;
            text = Integer.toString(gemPrice);
            int goldWidth = goldText != null?GameCanvas.smallFont.stringWidth(goldText) + 7:0;
            int gemWidth = GameCanvas.smallFont.stringWidth(text) + 7;
            int totalWidth = (goldText != null?3:0) + goldWidth + gemWidth;
            int priceX = x + (width - totalWidth) / 2;
            int centerY = priceY + GameCanvas.smallLineHeight / 2;
            int tipX;
            if(goldText != null) {
                graphics.setColor(16760864);
                graphics.fillArc(priceX, centerY - 3, 6, 6, 0, 360);
                graphics.setColor(9067008);
                graphics.drawArc(priceX, centerY - 3, 5, 5, 0, 360);
                GameCanvas.drawShadowText(graphics, goldText, priceX + 7, priceY, Graphics.TOP | Graphics.LEFT, 16769152);
                priceX += goldWidth + 3;
            }

            // Two triangles sharing the centre line form the gem shape before the gem price.
            graphics.setColor(16732304);
            tipX = priceX + 3;
            graphics.fillTriangle(tipX, centerY - 4, priceX, centerY, priceX + 6, centerY);
            graphics.fillTriangle(priceX, centerY, priceX + 6, centerY, tipX, centerY + 3);
            GameCanvas.drawShadowText(graphics, text, priceX + 7, priceY, Graphics.TOP | Graphics.LEFT, 16751296);
        }

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int buttonY = y + height - GameCanvas.smallLineHeight - 4;
        int buttonHeight = GameCanvas.smallLineHeight + 3;
        String label;
        int color;
        // On tab 0 the button shows owned or buy. On tab 1 it shows equipped or equip for an owned
        // skin, buy when the hero is unlocked, and otherwise that the hero is needed.
        if(tab == 0) {
            label = owned?"\u0110\u00e3 s\u1edf h\u1eefu":"Mua";
            color = owned?2764864:1989258;
        } else if(GameProgress.isUnlocked(hero) || owned) {
            if(owned) {
                label = GameProgress.getEquippedSkin(hero) == skin?"\u0110ang d\u00f9ng":"Trang b\u1ecb";
                color = GameProgress.getEquippedSkin(hero) == skin?2775594:5917210;
            } else {
                label = "Mua";
                color = 1989258;
            }
        } else {
            label = "C\u1ea7n t\u01b0\u1edbng";
            color = 3811882;
        }

        GameCanvas.fillGradient(graphics, x + 2, buttonY, width - 4, buttonHeight, GameCanvas.brighten(color), color);
        graphics.setColor(6982336);
        graphics.drawRect(x + 2, buttonY, width - 5, buttonHeight - 1);
        graphics.setClip(x, buttonY, width, buttonHeight);
        GameCanvas.drawShadowText(graphics, GameCanvas.truncateText(label, width - 6), x + width / 2, buttonY + 1, Graphics.HCENTER | Graphics.TOP, 16777215);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // A focused card gets a bright border and a glow; other cards get a dim border.
        graphics.setColor(focused?16764992:2765912);
        graphics.drawRect(x, y, width - 1, height - 1);
        if(focused) {
            GameCanvas.drawSelectionGlow(graphics, x, y, width, height);
        }

    }

    static void handleKey(int key, int digit) {
        // Keys 3 and 4 move one step through the flat list, crossing row ends, and stop at either
        // end.
        if(key == 3) {
            if(selected > 0) {
                --selected;
            }
        } else if(key == 4) {
            if(selected < itemCount - 1) {
                ++selected;
            }
        } else if(key == 1) {
            // Keys 1 and 2 move by a whole row. If no item sits directly below but a later row
            // exists, key 2 lands on the last item. With 10 items, selected 7 goes to 9; selected
            // 5 goes to 9 directly.
            if(selected >= columns) {
                selected -= columns;
            }
        } else if(key == 2) {
            if(selected + columns < itemCount) {
                selected += columns;
            } else if(selected / columns < (itemCount - 1) / columns) {
                selected = itemCount - 1;
            }
        } else {
            // Keys 5 and 6 confirm and return before the shared click sound; dialogAnswer plays
            // its own sounds where it needs them.
            if(key == 5 || key == 6) {
                dialogAnswer();
                return;
            }

            if(digit == 1) {
                // Adding 6 modulo 7 steps back one position with wraparound, so 0 becomes 6. A
                // filter or tab change resets selection and scroll before rebuilding.
                roleFilter = (roleFilter + 6) % 7;
                selected = 0;
                scrollRow = 0;
                rebuildItems();
            } else if(digit == 3) {
                roleFilter = (roleFilter + 1) % 7;
                selected = 0;
                scrollRow = 0;
                rebuildItems();
            } else {
                // Other digits return silently. Movement keys reach the click sound even when the
                // selection did not change.
                if(digit != 0) {
                    return;
                }

                tab = 1 - tab;
                selected = 0;
                scrollRow = 0;
                rebuildItems();
            }
        }

        SoundManager.playSound(0);
    }

    static void handlePointer(int pointerX, int pointerY) {
        // Works only against geometry stored by the last draw. Checks run in order: back area,
        // then tabs, then filter cells, then visible cards.
        if(pointerY < contentTop && pointerX < 30) {
            Dialog.goBack();
        } else {
            int index;
            for(index = 0; index < 2; ++index) {
                if(GameCanvas.isInside(pointerX, pointerY, tabX[index], tabY[index], tabWidth[index], tabHeight[index])) {
                    // Tapping the tab that is already active uses up the tap without resetting
                    // anything.
                    if(tab != index) {
                        tab = index;
                        selected = 0;
                        scrollRow = 0;
                        rebuildItems();
                        SoundManager.playSound(0);
                    }

                    return;
                }
            }

            for(index = 0; index < 7; ++index) {
                if(GameCanvas.isInside(pointerX, pointerY, filterX[index], filterBarY, filterWidth[index], filterBarHeight)) {
                    if(roleFilter != index) {
                        roleFilter = index;
                        selected = 0;
                        scrollRow = 0;
                        rebuildItems();
                        SoundManager.playSound(0);
                    }

                    return;
                }
            }

            // Hit-tests each card's full cell, including the inset gaps. The first tap selects a
            // card, and a second tap on the selected card confirms it.
            for(index = scrollRow * columns; index < itemCount && index < (scrollRow + visibleRows) * columns; ++index) {
                int cellX = gridX + index % columns * cellWidth;
                int cellY = gridY + (index / columns - scrollRow) * cellHeight;
                if(GameCanvas.isInside(pointerX, pointerY, cellX, cellY, cellWidth, cellHeight)) {
                    if(selected == index) {
                        dialogAnswer();
                    } else {
                        selected = index;
                        SoundManager.playSound(0);
                    }

                    return;
                }
            }

        }
    }

    static void dialogAnswer() {
        // Does nothing on an empty list, so items[selected] is read only when at least one entry
        // exists.
        if(itemCount != 0) {
            int item = items[selected];
            if(tab == 0) {
                // An unlocked hero opens its details in Dialog, clearing the detail scroll and
                // cached lines so they are built again for this hero.
                if(GameProgress.isUnlocked(item)) {
                    Dialog.selectedIndex = item;
                    Dialog.showingHeroDetails = true;
                    Dialog.detailScroll = 0;
                    Dialog.detailLines = null;
                    SoundManager.playSound(0);
                    return;
                }

                pendingHero = item;
                pendingSkin = 0;
                int goldPrice = heroGoldPrice(item);
                int gemPrice = heroGemPrice(item);
                // Gold is offered first. The gem prompt appears only when gold falls short, and
                // the message appears when both do. The prompt id tells onDialogAnswer which
                // currency to charge.
                if(GameProgress.gold >= goldPrice) {
                    GameCanvas.showYesNoDialog(40, "Mua t\u01b0\u1edbng " + GameData.heroNames[item] + " v\u1edbi gi\u00e1 " + GameCanvas.formatThousands(goldPrice) + " v\u00e0ng?");
                } else if(GameProgress.gems >= gemPrice) {
                    GameCanvas.showYesNoDialog(41, "Kh\u00f4ng \u0111\u1ee7 v\u00e0ng (" + GameCanvas.formatThousands(goldPrice) + "). Mua " + GameData.heroNames[item] + " b\u1eb1ng " + gemPrice + " ng\u1ecdc?");
                } else {
                    GameCanvas.showMessageDialog(0, "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n! C\u1ea7n " + GameCanvas.formatThousands(goldPrice) + " v\u00e0ng ho\u1eb7c " + gemPrice + " ng\u1ecdc.");
                }
            } else {
                int hero = item / 8;
                int skin = item % 8;
                if(GameProgress.ownsSkin(hero, skin)) {
                    // An owned skin cannot be toggled while its hero is locked.
                    if(!GameProgress.isUnlocked(hero)) {
                        GameCanvas.showToast("C\u1ea7n s\u1edf h\u1eefu " + GameData.heroNames[hero] + " \u0111\u1ec3 d\u00f9ng");
                        return;
                    }

                    // Selecting the equipped skin resets the hero to skin 0; any other owned skin
                    // becomes equipped. cachedSkinLevel is set to -1 after saving so Dialog does
                    // not reuse a stale skin value.
                    GameProgress.equippedSkins[hero] = (byte)(GameProgress.getEquippedSkin(hero) == skin?0:skin);
                    GameProgress.saveGame();
                    SoundManager.playSound(9);
                    GameCanvas.showToast(GameProgress.equippedSkins[hero] == 0?GameData.heroNames[hero] + ": d\u00f9ng trang ph\u1ee5c m\u1eb7c \u0111\u1ecbnh":"\u0110\u00e3 trang b\u1ecb " + HeroSkins.describeSkin(hero, skin));
                    Dialog.cachedSkinLevel = -1;
                } else if(!GameProgress.isUnlocked(hero)) {
                    GameCanvas.showMessageDialog(0, "C\u1ea7n s\u1edf h\u1eefu t\u01b0\u1edbng " + GameData.heroNames[hero] + " tr\u01b0\u1edbc khi mua trang ph\u1ee5c n\u00e0y.");
                } else {
                    pendingHero = hero;
                    pendingSkin = skin;
                    int rank = HeroSkins.getSkinRank(hero, skin);
                    int goldPrice = HeroSkins.rankGoldPrices[rank];
                    int gemPrice = HeroSkins.rankGemPrices[rank];
                    String description = HeroSkins.describeSkin(hero, skin) + " (b\u1eadc " + GameData.rankNames[rank] + ", +" + HeroSkins.rankBonuses[rank] + "% s\u00e1t th\u01b0\u01a1ng k\u1ef9 n\u0103ng)";
                    // A gold prompt requires a nonzero gold price, so gem-only ranks go straight
                    // to the gem check.
                    if(goldPrice > 0 && GameProgress.gold >= goldPrice) {
                        GameCanvas.showYesNoDialog(42, "Mua " + description + " v\u1edbi gi\u00e1 " + GameCanvas.formatThousands(goldPrice) + " v\u00e0ng?");
                    } else if(GameProgress.gems >= gemPrice) {
                        GameCanvas.showYesNoDialog(43, "Mua " + description + " v\u1edbi gi\u00e1 " + gemPrice + " ng\u1ecdc?");
                    } else {
                        GameCanvas.showMessageDialog(0, "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n! C\u1ea7n " + (goldPrice > 0?GameCanvas.formatThousands(goldPrice) + " v\u00e0ng ho\u1eb7c ":"") + gemPrice + " ng\u1ecdc.");
                    }
                }
            }
        }
    }

    static void onDialogAnswer(int dialogId) {
        int hero = pendingHero;
        int skin = pendingSkin;
        int rank;
        switch(dialogId) {
        // Ids other than 40 to 43 are ignored. 40 and 42 charge gold, and 41 and 43 charge gems,
        // matching the prompts raised in dialogAnswer.
        default:
            return;
        case 40:
        case 41:
            // Ownership and funds are checked again because state may have changed while the
            // prompt was open. A failed check returns without charging and without any message.
            if(GameProgress.isUnlocked(hero)) {
                return;
            }

            if(dialogId == 40) {
                if(GameProgress.gold < heroGoldPrice(hero)) {
                    return;
                }

                GameProgress.gold -= heroGoldPrice(hero);
            } else {
                if(GameProgress.gems < heroGemPrice(hero)) {
                    return;
                }

                GameProgress.gems -= heroGemPrice(hero);
            }

            // Sets the hero's bit in a long mask, so hero 5 adds 32. The 1L keeps shifts up to 49
            // inside the 64-bit value.
            GameProgress.unlockFlags |= 1L << hero;
            GameProgress.saveGame();
            SoundManager.playSound(9);
            GameCanvas.showMessageDialog(0, "\u0110\u00e3 m\u1edf kh\u00f3a " + GameData.heroNames[hero] + "! T\u01b0\u1edbng \u0111\u00e3 c\u00f3 trong danh s\u00e1ch ch\u1ecdn t\u01b0\u1edbng.");
            return;
        case 42:
        case 43:
            if(GameProgress.ownsSkin(hero, skin)) {
                return;
            }

            rank = HeroSkins.getSkinRank(hero, skin);
            if(dialogId == 42) {
                if(GameProgress.gold < HeroSkins.rankGoldPrices[rank]) {
                    return;
                }

                GameProgress.gold -= HeroSkins.rankGoldPrices[rank];
            } else {
                if(GameProgress.gems < HeroSkins.rankGemPrices[rank]) {
                    return;
                }

                GameProgress.gems -= HeroSkins.rankGemPrices[rank];
            }

            // Sets the skin's bit in the hero's byte mask (skin 2 adds 4), equips the new skin at
            // once, and clears the cached skin level.
            GameProgress.ownedSkins[hero] |= (byte)(1 << skin);
            GameProgress.equippedSkins[hero] = (byte)skin;
            GameProgress.saveGame();
            SoundManager.playSound(9);
            Dialog.cachedSkinLevel = -1;
            GameCanvas.showMessageDialog(0, "\u0110\u00e3 mua v\u00e0 trang b\u1ecb " + HeroSkins.describeSkin(hero, skin) + "!");
        }

    }

    static void open() {
        // Resets selection and scroll and rebuilds the list from the current tab and filter, so
        // items is filled before the first draw or input.
        selected = 0;
        scrollRow = 0;
        rebuildItems();
    }
}
