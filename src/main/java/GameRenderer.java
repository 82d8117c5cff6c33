import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameRenderer {
    private static int cameraX, cameraY;
    static int viewHeight;
    private static int bottomBarHeight;
    private static int[] visibleUnitIndexes = new int[150];
    private static int visibleUnitCount;
    private static int[] terrainColors = {
            4164154, 3966264, 13218954, 6186096, 2050594, 3050042,
            3116976, 9080732, 3832552, 14694970, 3814466, 10786918
    };
    private static int spriteDirection;
    private static boolean isDiagonal;
    private static int menuX, menuY, menuWidth, menuRowHeight, menuTopY;
    static int columnCount = 2;
    private static int leftPanelWidth, slotRowY, listRowHeight;
    private static int listLeftX, inventoryY, columnWidth, itemRowHeight, visibleRowCount;
    private static int iconStartX, iconY;

    static Image towerImage, nexusImage, barracksImage, soldierImage;
    private static Image cannonImage, catapultImage;

    // Position of the last drawn buy prompt
    static int buyPromptSlot, buyPromptY;

    // ---------- Scene ----------
    static void renderScene(Graphics g) {
        // Screen size is read once per frame, so the layout follows any size change on the next
        // paint.
        int screenWidth = MainCanvas.screenWidth, screenHeight = MainCanvas.screenHeight;
        Unit self = GameState.selectedUnit;
        // Without a selected unit or a loaded map nothing below has state to draw, so the screen
        // is only cleared to black.
        if (self == null || GameState.mapTiles == null) { g.setColor(0x000000); g.fillRect(0, 0, screenWidth, screenHeight); return; }

        // The bottom bar height must be set before viewHeight, because the camera, the clip and
        // every HUD element below are placed from viewHeight.
        bottomBarHeight = 46; viewHeight = screenHeight - bottomBarHeight;
        // The camera centres on the focus point within the map view and sits 6 px higher than
        // centre. For example, a 240 px screen with focusX 500 gives cameraX 380.
        cameraX = GameState.focusX - screenWidth / 2;
        cameraY = GameState.focusY - viewHeight / 2 - 6;
        // The lower clamps run before the upper clamps. On a map narrower or shorter than the
        // view, the upper clamp wins and the camera ends up negative, so the map is drawn offset
        // into the view instead of being pinned to the left or top edge.
        if (cameraX < 0) cameraX = 0;
        if (cameraY < 0) cameraY = 0;
        if (cameraX > GameState.mapPixelWidth  - screenWidth) cameraX = GameState.mapPixelWidth  - screenWidth;
        if (cameraY > GameState.mapPixelHeight - viewHeight)  cameraY = GameState.mapPixelHeight - viewHeight;

        // World drawing is clipped to the area above the bottom bar. The clip is widened back to
        // the full screen before the HUD is drawn.
        g.setClip(0, 0, screenWidth, viewHeight);
        if (GameState.overviewMode) {
            int mapWidthTiles = GameState.mapWidthTiles, mapHeightTiles = GameState.mapHeightTiles;
            // Overview mode falls back to one solid colour per 16 px tile on the lowest detail
            // level, or when there is no tile set. The loops stop at the map edge because
            // tileColors has exactly mapWidthTiles * mapHeightTiles entries.
            if (Settings.detailLevel == 2 || GameState.tileSet == null) {
                // Solid per-tile colours.
                int[] ts = GameState.tileColors;
                for (int row = cameraY >> 4; row <= (cameraY + viewHeight) >> 4 && row < mapHeightTiles; row++)
                    for (int col = cameraX >> 4; col <= (cameraX + screenWidth) >> 4 && col < mapWidthTiles; col++) {
                        // Only the low 24 bits are used as the RGB colour. Any alpha or flag bits
                        // stored in the entry are dropped.
                        g.setColor(ts[row * mapWidthTiles + col] & 0xFFFFFF);
                        g.fillRect((col << 4) - cameraX, (row << 4) - cameraY, 16, 16);
                    }
            } else {
                // Overview tile images are 128 px squares (>> 7). The "- 1" keeps a camera edge
                // that falls exactly on a tile boundary from pulling in one more column or row.
                for (int row = cameraY >> 7; row <= (cameraY + viewHeight - 1) >> 7; row++)
                    for (int col = cameraX >> 7; col <= (cameraX + screenWidth - 1) >> 7; col++) {
                        Image ti = GameState.tileImageAt(col, row);
                        // Anchor 20 is TOP | LEFT. A missing tile image is painted as a flat 128
                        // px block so no gap shows through.
                        if (ti != null) g.drawImage(ti, (col << 7) - cameraX, (row << 7) - cameraY, 20);
                        else { g.setColor(3824170); g.fillRect((col << 7) - cameraX, (row << 7) - cameraY, 128, 128); }
                    }
            }
            if (Settings.detailLevel == 0) {
                // Tiles of type 6 twinkle with a faint glint.
                byte[] tmx = GameState.mapTiles;
                // The twinkle phase advances every 140 ms of frameTime. Only about one tile in 29
                // of type 6 lights up at any moment, chosen by the position hash.
                int tt = (int) (MainCanvas.frameTime / 140L);
                g.setColor(13169919);
                for (int row = cameraY >> 4; row <= (cameraY + viewHeight) >> 4 && row < mapHeightTiles; row++)
                    for (int col = cameraX >> 4; col <= (cameraX + screenWidth) >> 4 && col < mapWidthTiles; col++)
                        if (tmx[row * mapWidthTiles + col] == 6 && ((col * 7 + row * 13 + tt) % 29) == 0) {
                            // The masks & 11 and & 9 scatter the glint inside the 16 px tile
                            // without shifting it outside: the offset is at most 11 px in x and 9
                            // px in y.
                            int sx = (col << 4) - cameraX + ((col * 5 + tt) & 11);
                            int sy2 = (row << 4) - cameraY + ((row * 3 + tt) & 9);
                            // Two rectangles form a small 3-by-3 plus sign.
                            g.fillRect(sx, sy2, 2, 1); g.fillRect(sx + 1, sy2 - 1, 1, 3);
                        }
                for (int i = 0; i < GameState.structureCount; i++)
                    if ((GameState.structureTypes[i] == 3 || GameState.structureTypes[i] == 4) && GameState.structures[i] != null && GameState.structures[i].alive) {
                        int spx = GameState.structureX[i] - cameraX, spy = GameState.structureY[i] - cameraY;
                        // Structures more than 60 px outside the view horizontally, or 40 px
                        // outside vertically, are culled. The margin lets a ring that is partly
                        // visible still be drawn.
                        if (spx < -60 || spy < -40 || spx > screenWidth + 60 || spy > viewHeight + 40) continue;
                        // The radius cycles from 34 to 39, stepping every 120 ms.
                        int sr = 34 + (int) (MainCanvas.frameTime / 120L % 6);
                        g.setColor(GameState.structureTypes[i] == 3 ? 9457888 : 14725184);
                        g.drawArc(spx - sr, spy - sr / 2, sr << 1, sr, 0, 360);
                    }
            }
        } else {
            // Regular view: 16 px tiles. The end tiles are inclusive and can go past the map, so
            // each row and column is bounds-checked below.
            int startTileX = cameraX >> 4, startTileY = cameraY >> 4;
            int endTileX   = (cameraX + screenWidth) >> 4, endTileY   = (cameraY + viewHeight) >> 4;
            // The flat colour path is used when low graphics is on or when the tile sheet or frame
            // table is missing. Either way drawRegion has nothing valid to read.
            boolean flat = (Settings.lowGraphics || MainCanvas.tlImage == null || GameState.tileFrames == null);
            byte[] tmx = GameState.mapTiles;
            int mapWidthTiles = GameState.mapWidthTiles;
            Image tlImg = MainCanvas.tlImage;
            boolean normal = (Settings.detailLevel == 0);
            // Glint frame 0 to 3, changing every 280 ms. It is only animated at detail level 0.
            int glint = normal ? (int) (MainCanvas.frameTime / 280L % 4) : 0;

            for (int tileY = startTileY; tileY <= endTileY; tileY++) {
                if (tileY < 0 || tileY >= GameState.mapHeightTiles) continue;
                int ry = (tileY << 4) - cameraY;
                for (int tileX = startTileX; tileX <= endTileX; tileX++) {
                    if (tileX < 0 || tileX >= mapWidthTiles) continue;
                    int i = tileY * mapWidthTiles + tileX, tt = tmx[i];
                    int rx = (tileX << 4) - cameraX;
                    if (flat) {
                        // The tile type indexes terrainColors directly, so every value in mapTiles
                        // must be between 0 and 11.
                        g.setColor(terrainColors[tt]);
                        g.fillRect(rx, ry, 16, 16);
                        // Types 3 and 4 get a round blob on top of their flat colour, so they stay
                        // recognisable in flat mode.
                        if (tt == 4 || tt == 3) { g.setColor(tt == 4 ? 3111472 : 8028300); g.fillArc(rx + 2, ry + 1, 12, 12, 0, 360); }
                    } else {
                        int tileFrame = GameState.tileFrames[i];
                        // Frame 10 is the first of four animated frames. Adding glint (0 to 3)
                        // steps through frames 10 to 13 on the first row of the tile sheet.
                        if (tileFrame == 10) tileFrame += glint;          // animated tile frames
                        g.drawRegion(tlImg, tileFrame << 4, 0, 16, 16, 0, rx, ry, 20);
                        // tileFlags is a bitmask of overlays taken from row 2 (y 16) of the tile
                        // sheet. Bits 0 to 3 map to columns 2 to 5, bits 4 to 7 to columns 6 to 9,
                        // bits 10 to 13 to columns 11 to 14, and bits 8 and 9 to columns 0 and 1.
                        short cliffs = GameState.tileFlags[i];
                        if (cliffs != 0) {
                            // The directional overlays are only drawn at detail level 0. Bits 8
                            // and 9 below are drawn at every detail level.
                            if (normal) {
                                for (int dir = 0; dir < 4; dir++) {
                                    if ((cliffs & (1 << dir)) != 0)        g.drawRegion(tlImg, (dir + 2) << 4, 16, 16, 16, 0, rx, ry, 20);
                                    if ((cliffs & (1 << (dir + 4))) != 0)  g.drawRegion(tlImg, (dir + 6) << 4, 16, 16, 16, 0, rx, ry, 20);
                                    if ((cliffs & (1 << (dir + 10))) != 0) g.drawRegion(tlImg, (dir + 11) << 4, 16, 16, 16, 0, rx, ry, 20);
                                }
                            }
                            if ((cliffs & 0x100) != 0) g.drawRegion(tlImg,  0, 16, 16, 16, 0, rx, ry, 20);
                            if ((cliffs & 0x200) != 0) g.drawRegion(tlImg, 16, 16, 16, 16, 0, rx, ry, 20);
                        }
                    }
                }
            }
            if (normal) {
                // Cores pulse.
                for (int i = 0; i < GameState.structureCount; i++)
                    if (GameState.structureTypes[i] >= 3) {
                        int spx = GameState.structureX[i] - cameraX, spy = GameState.structureY[i] - cameraY;
                        if (spx < -60 || spy < -40 || spx > screenWidth + 60 || spy > viewHeight + 40) continue;
                        // cr runs from 0 to 11. Each step rotates the open 300° arc by 30°, so the
                        // arc makes one full turn every 1.8 s.
                        int cr = (int) (MainCanvas.frameTime / 150L % 12);
                        g.setColor(GameState.structureTypes[i] == 3 ? 8405200 : 13652000);
                        g.drawArc(spx - 42, spy - 22, 84, 44, cr * 30, 300);
                        g.drawArc(spx - 40, spy - 21, 80, 42, 0, 360);
                    }
            }
            // Each side's base gets a fixed 56 px ring: side 0 in blue, side 1 in red.
            for (int side = 0; side < 2; side++) {
                int spx = GameState.baseX[side] - cameraX, spy = GameState.baseY[side] - cameraY;
                g.setColor(side == 0 ? 3832552 : 14694970);
                g.drawArc(spx - 56, spy - 56, 112, 112, 0, 360);
            }
        }

        // The layer order sets what overlaps what: range rings under units, units under
        // projectiles, effects, then floating labels.
        drawUnitRanges(g);
        drawUnitsLayer(g, screenWidth, viewHeight);
        drawProjectiles(g);
        drawEffects(g);

        // There are 14 floating label slots. Each is drawn twice, first black offset by 1 px as a
        // shadow, then in its own colour. Anchor 33 is BOTTOM | HCENTER.
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        for (int i = 0; i < 14; i++)
            if (GameState.labelTimer[i] > 0 && GameState.labelTexts[i] != null) {
                int lx = GameState.labelX[i] - cameraX, ly = GameState.labelY[i] - cameraY;
                g.setColor(0x000000);
                MainCanvas.drawText(g, GameState.labelTexts[i], lx + 1, ly + 1, 33);
                g.setColor(GameState.labelColors[i]);
                MainCanvas.drawText(g, GameState.labelTexts[i], lx, ly, 33);
            }
        drawRespawnTimers(g, screenWidth, viewHeight);

        // The clip is restored to the full screen so the HUD can draw into the bottom bar.
        g.setClip(0, 0, screenWidth, screenHeight);
        drawHud(g, self);
        drawSelectedUnitCard(g, self);
        if (MainCanvas.pointerSupported && Settings.touchControls) drawRadialMenu(g);
        // The direction hint is hidden while an overlay is open and once the match has a winner.
        if (GameState.showDirectionHint && GameState.overlayMode == 0 && GameState.winningTeam < 0) drawOffscreenArrow(g, self);
        if (GameState.overlayMode == 0) drawWaveBanner(g, self, screenWidth);
        // While paused, none of the overlay screens is drawn, even if overlayMode is set.
        if (!Overlay.paused) switch (GameState.overlayMode) {
            case 1: drawPauseMenu(g); break;
            case 2: drawEquipmentScreen(g); break;
            case 3: drawScoreboard(g); break;
        }
        if (GameState.winningTeam >= 0) drawDefeatBanner(g);
        // viewHeight is passed so the spectator header lines up with the current view area.
        if (GameState.revealAll && GameState.winningTeam < 0 && !Overlay.paused) SpectatorMenu.paintHeader(g, viewHeight);
        if (GameState.trainingMode && GameState.hoverUnit != null) drawWaveStats(g, screenWidth);
    }

    // ---------- Range circles ----------
    private static void drawUnitRanges(Graphics g) {
        boolean showBars = !Settings.lowGraphics;
        // There are 20 range slots. A slot whose timer is zero or less is inactive.
        for (int i = 0; i < 20; i++) {
            if (GameState.rangeTimer[i] <= 0) continue;
            int sx = GameState.rangeX[i] - cameraX, sy = GameState.rangeY[i] - cameraY;
            int ringR = GameState.rangeRadius[i], colour = GameState.rangeColor[i];
            g.setColor(colour);
            // Ring with HP: the outer ellipse is the full range, and the inner white ellipse
            // shrinks with the HP share. If max HP is unset, 650 is assumed, and the max(1, …)
            // guards against division by zero. For example, 325 HP of 650 gives 50%, so innerR is
            // half of ringR.
            if (GameState.rangeHp[i] > 0) {
                int maxHp = Math.max(1, GameState.rangeMaxHp[i] > 0 ? GameState.rangeMaxHp[i] : 650);
                int hpPct = GameState.rangeHp[i] * 100 / maxHp, innerR = ringR * hpPct / 100;
                g.drawArc(sx - ringR, sy - ringR / 2, ringR << 1, ringR, 0, 360);
                g.setColor(0xFFFFFF);
                g.drawArc(sx - innerR, sy - innerR / 2, innerR << 1, innerR, 0, 360);
                if (showBars && !GameState.rangeHideBar[i]) {
                    // The marker rises above the centre by up to 45 px at full HP. At 50% it sits
                    // 8 + 22 px above.
                    int ty = sy - 8 - hpPct * 45 / 100;
                    g.setColor(colour);
                    g.fillArc(sx - 4, ty - 4, 8, 8, 0, 360);
                    g.drawLine(sx, ty - 4, sx + 3, ty - 16);
                    g.setColor(0xFFFFFF); g.fillRect(sx - 1, ty - 1, 2, 2);
                }
            } else if (GameState.rangeTargeted[i]) {
                // A targeted ring only blinks (300 ms on, 300 ms off) for rings owned by the
                // viewer's team. rangeOwner and selectedUnit must both be non-null here.
                if (GameState.rangeOwner[i].team == GameState.selectedUnit.team && (MainCanvas.frameTime / 300L % 2) == 0) {
                    g.drawArc(sx - ringR / 2, sy - ringR / 4, ringR, ringR / 2, 0, 360);
                    g.fillRect(sx - 1, sy - 1, 3, 3);
                }
            } else {
                g.drawArc(sx - ringR, sy - ringR / 2, ringR << 1, ringR, 0, 360);
                if (showBars) {
                    int phase = (int) (MainCanvas.frameTime / 60L % 360L);
                    // Swirl: 8 dots move inward from the rim towards the centre over a 100-step
                    // cycle, each turning by 3° per step. The y offset is halved so the dots
                    // follow the flattened ellipse.
                    if (GameState.rangeSwirl[i]) {
                        for (int k = 0; k < 8; k++) {
                            int t2 = (int) ((MainCanvas.frameTime / 20L + k * 37) % 100L);
                            int spokeDist = ringR * (100 - t2) / 100, ang = k * 45 + t2 * 3;
                            g.fillRect(sx + (int) (Math.cos(Math.toRadians(ang)) * spokeDist) - 1, sy + (int) (Math.sin(Math.toRadians(ang)) * spokeDist / 2.0) - 1, 2, 2);
                        }
                        g.setColor(1050648); g.fillArc(sx - 4, sy - 2, 8, 4, 0, 360);
                    } else if (GameState.rangeSparks[i]) {
                        g.setColor(6356864);
                        for (int k = 0; k < 5; k++) {
                            int t2 = (int) ((MainCanvas.frameTime / 25L + k * 41) % 100L);
                            // Sparks: 5 points rise from below the centre. The x position spreads
                            // across the ring width and wraps with % (2 * ringR), which needs
                            // ringR > 0.
                            int sx2 = sx + (k * 53) % (ringR << 1) - ringR + 2;
                            int sy2 = sy + ringR / 4 - t2 * ringR / 140;
                            g.drawLine(sx2 - 1, sy2, sx2 + 1, sy2); g.drawLine(sx2, sy2 - 1, sx2, sy2 + 1);
                        }
                    } else {
                        // Default: 6 dots orbit at 60% of the radius, and an inner ellipse
                        // breathes between 60% and 99% of the ring.
                        for (int k = 0; k < 6; k++) {
                            int ang = k * 60 + (phase << 1);
                            g.fillRect(sx + (int) (Math.cos(Math.toRadians(ang)) * ringR * 6.0 / 10.0) - 1, sy + (int) (Math.sin(Math.toRadians(ang)) * ringR * 3.0 / 10.0) - 1, 3, 3);
                        }
                        int coreR = ringR * (60 + (int) (MainCanvas.frameTime / 40L % 40L)) / 100;
                        g.drawArc(sx - coreR, sy - coreR / 2, coreR << 1, coreR, 0, 360);
                    }
                }
            }
        }
    }

    /**
     * Uses bits 8 and 9 of pixelX as a cheap per-unit value from 0 to 3. It is used to offset
     * animation phases, not as a real facing.
     */
    private static int getFacing(Unit u) { return (u.pixelX >> 8) & 3; }

    /**
     * Ring radius is the unit's sight range plus the viewer's ring radius, falling back to 7 with
     * no selected unit. A unit linked to the viewer is drawn in the brighter colour and always
     * gets a double line.
     */
    private static void drawUnitSelectionRing(Graphics g, Unit u, int x, int y) {
        int rad = u.sightRange + (GameState.selectedUnit != null ? GameState.selectedUnit.ringRadius : 7);
        boolean lockOn = u.linkedUnit == GameState.selectedUnit;
        g.setColor(lockOn ? 16719904 : 12603472);
        g.drawArc(x - rad, y - rad, rad << 1, rad << 1, 0, 360);
        if (lockOn || Settings.detailLevel == 0) g.drawArc(x - rad + 1, y - rad + 1, (rad << 1) - 2, (rad << 1) - 2, 0, 360);
    }

    // ---------- Unit bodies ----------
    private static void drawUnitsLayer(Graphics g, int screenWidth, int viewHeight) {
        Unit you = GameState.selectedUnit;
        // The viewer's own ring is drawn only for unowned units whose sight range is above 45. It
        // is brighter while both hpFlag and mana are positive.
        if (you != null && you.alive && you.sightRange > 45 && you.owner == null) {
            // Unit positions are in 1/16 pixel, so >> 4 converts them to screen pixels.
            int sx = (you.pixelX >> 4) - cameraX, sy = (you.pixelY >> 4) - cameraY;
            int rr = GameState.unitRadius(you) + you.ringRadius;
            boolean charged = you.hpFlag > 0 && you.mana > 0;
            g.setColor(charged ? 16764992 : 8438015);
            g.drawArc(sx - rr, sy - rr, rr << 1, rr << 1, 0, 360);
            if (charged || Settings.detailLevel == 0) g.drawArc(sx - rr + 1, sy - rr + 1, (rr << 1) - 2, (rr << 1) - 2, 0, 360);
        }
        // Collects the indexes of units to draw. The buffer holds 150 entries, so the number of
        // visible units in one frame must not exceed that.
        visibleUnitCount = 0;
        int myTeam = GameState.selectedUnit.team;
        for (int i = 0; i < GameState.unitCount; i++) {
            Unit u = GameState.units[i];
            // Type 2 units that have a max health keep being drawn after death, using their dead
            // frame. Every other dead unit is skipped.
            boolean deadHero = u.type == 2 && u.maxHealth > 0 && !u.alive;
            if (!u.alive && !deadHero) continue;
            if (u.type == 0 && u.classIndex < 0) continue;
            int ux = (u.pixelX >> 4) - cameraX, uy = (u.pixelY >> 4) - cameraY;
            // The cull margin is wider below the view than above it, because sprites extend upward
            // from the unit's feet.
            if (ux < -40 || uy < -10 || ux > screenWidth + 40 || uy > viewHeight + 60) continue;
            // Opposing heroes are only listed when they can be seen.
            if (u.type == 0 && u.team != myTeam && !u.canAct(myTeam) && !GameState.revealAll) continue;
            visibleUnitIndexes[visibleUnitCount++] = i;
        }
        // Insertion sort by pixelY gives back-to-front drawing, so units lower on screen overlap
        // the ones behind them. The sort is stable for equal y, and nearly sorted lists from frame
        // to frame make it cheap.
        for (int i = 1; i < visibleUnitCount; i++) {                       // insertion sort by pixelY
            int idx = visibleUnitIndexes[i];
            int key = GameState.units[idx].pixelY;
            int j2 = i - 1;
            while (j2 >= 0 && GameState.units[visibleUnitIndexes[j2]].pixelY > key) {
                visibleUnitIndexes[j2 + 1] = visibleUnitIndexes[j2]; j2--;
            }
            visibleUnitIndexes[j2 + 1] = idx;
        }
        for (int i = 0; i < visibleUnitCount; i++) drawUnitBody(g, GameState.units[visibleUnitIndexes[i]], myTeam);
    }

    private static void drawUnitBody(Graphics g, Unit u, int myTeam) {
        int x = u.tileX() - cameraX, y = u.tileY() - cameraY;
        int teamColour = u.team == 0 ? 3836671 : (u.team == 1 ? 16728128 : 12632224);
        switch (u.type) {
            case 0: {
                // During invulnerability the unit is skipped on every other 100 ms to make it
                // blink. This does not apply while it is in its death ticks.
                if (u.invulnTicks > 0 && u.deathTicks <= 0 && (MainCanvas.frameTime / 100L % 2) == 0) break;
                // An owned type 0 unit is drawn only as a bobbing portrait with a team marker. The
                // bob offset runs 0, 1, 2, 1.
                if (u.owner != null) {
                    int fr = (int) (MainCanvas.frameTime / 200L % 4L);
                    if (fr == 3) fr = 1;
                    Portraits.draw(g, u.classIndex, u.skinIndex, x + 8, y - 44 - fr, 14);
                    MainCanvas.drawMarker(g, x + 7, y - 45 - fr, 16, 16, u.team == myTeam ? 6356896 : 16744576);
                    return;
                }
                g.setColor(1718810); g.fillArc(x - 7, y - 3, 14, 6, 0, 360);
                g.setColor(u == GameState.selectedUnit ? 6356832 : teamColour);
                g.drawArc(x - 9, y - 4, 18, 8, 0, 360);
                int frame;
                // Attack frames 12 to 15 advance every 65 ticks as attackTicks counts down from
                // 260. Spin frames 4 to 11 are used while spinning. Otherwise the idle frames
                // ping-pong 0, 1, 2, 3, 2, 1.
                if (u.attackTicks > 0) frame = 12 + Math.min(3, Math.max(0, (260 - u.attackTicks) / 65));
                else if (u.spinning)   frame = 4 + (u.animTicks / 75) % 8;
                else { frame = (int) ((MainCanvas.frameTime / 260L + u.animOffset) % 6L); if (frame >= 4) frame = 6 - frame; }
                boolean flip = u.facing < 0;
                Image img = GameState.classImages[u.classIndex];
                // Hero sheets use 44 by 46 cells. Transform 2 is TRANS_MIRROR, which is used when
                // the unit faces left.
                if (img != null) g.drawRegion(img, frame * 44, 0, 44, 46, flip ? 2 : 0, x - 22, y - 46 + 3, 20);
                else { g.setColor(teamColour); g.fillRect(x - 5, y - 18, 10, 16); }
                // The sweep effect plays only in the last 170 ticks of an attack, and only for
                // classes whose letter in letterSequence is 'b'.
                if (u.attackTicks > 0 && u.attackTicks <= 170
                        && GameData.letterSequence.charAt(u.classIndex) == 'b' && !Settings.lowGraphics)
                    drawStunEffect(g, u, x, y, flip);
                if (u.shieldTicks > 0) { g.setColor(14737663); g.drawArc(x - 14, y - 34, 28, 36, 0, 360); }
                if (u.rageTicks > 0 || u.calmTicks > 0) {
                    g.setColor(u.calmTicks > 0 ? 0xFFFFFF : 11559167);
                    for (int k = 0; k < 3; k++) {
                        // Three dots orbit 120° apart, turning 1° every 8 ms.
                        int a2 = (int) ((MainCanvas.frameTime / 8L + k * 120) % 360L);
                        g.fillRect(x + (int) (Math.cos(Math.toRadians(a2)) * 11.0) - 1, y - 10 + (int) (Math.sin(Math.toRadians(a2)) * 5.0) - 1, 2, 2);
                    }
                }
                if (u.blessTicks > 0) {
                    g.setColor(16777056); int sw = (int) (MainCanvas.frameTime / 60L % 12L);
                    g.fillRect(x - 6 + sw, y - 39, 2, 2); g.fillRect(x + 6 - sw, y - 38, 2, 2);
                }
                if (u.moveCooldown > 0) {
                    g.setColor(6340863); int mr = 6 + (int) (MainCanvas.frameTime / 80L % 10L);
                    g.drawArc(x - mr, y - mr / 2 - 2, mr << 1, mr, 0, 360);
                    g.drawLine(x - 3, y - 28 + mr, x - 3, y - 34 + mr);
                    g.drawLine(x + 4, y - 22 + mr, x + 4, y - 27 + mr);
                }
                if (u.hasMark) {
                    g.setColor(3115594);
                    for (int k = -8; k <= 8; k += 3) g.drawLine(x + k, y + 1, x + k + (k & 2) - 1, y - 7 - (k & 4));
                    g.setColor(5816432); g.drawLine(x - 6, y - 4, x - 5, y - 8); g.drawLine(x + 5, y - 3, x + 6, y - 8);
                    if (u.team == myTeam) { g.setColor(8454016); g.drawLine(x - 4, y - 38, x + 4, y - 38); }
                }
                int barX = x - 12, barY = y - 46;
                g.setColor(0x000000); g.fillRect(barX - 1, barY - 1, 26, 6);
                MainCanvas.drawProgressBar(g, barX, barY, 24, 3, u.curHealth, u.maxHealth,
                        u == GameState.selectedUnit ? 4251712 : (u.team == myTeam ? 4231423 : 16724016), 4198416);
                if (u.shieldTicks > 0) {
                    // The white shield overlay is scaled against max health and capped at the 24
                    // px bar width.
                    int sw2 = Math.min(24, 24 * u.shieldTicks / Math.max(1, u.maxHealth));
                    g.setColor(0xFFFFFF); g.fillRect(barX, barY, sw2, 1);
                }
                MainCanvas.drawProgressBar(g, barX, barY + 3, 24, 1, u.curMana, u.maxMana, 6332671, 1052720);
                g.setColor(1052688); g.fillRect(barX - 9, barY - 2, 9, 8);
                MainCanvas.setCurrentFont(MainCanvas.smallFont);
                // Anchor 17 is TOP | HCENTER. The level sits centred in the dark box to the left
                // of the bars.
                g.setColor(16769152); MainCanvas.drawText(g, Integer.toString(u.level), barX - 5, barY - 3, 17);
                break;
            }
            case 1: {
                // Frames used below: 5 and 6 are attack frames (the first is shown while
                // attackTicks is over 120), 7 is long idle, 1 to 4 cycle while spinning, and 0 is
                // standing.
                int frame = u.attackTicks > 0 ? (u.attackTicks > 120 ? 5 : 6)
                          : (u.idleTicks > 60 ? 7 : (u.spinning ? 1 + (u.animTicks / 130) % 4 : 0));
                g.setColor(1718810); g.fillArc(x - 6, y - 2, 12, 5, 0, 360);
                if (u.stackCount > 0) {
                    // Stack rings grow with stackCount. The brightest colours and a second ring
                    // show at 3 stacks.
                    int sr = 8 + (int) ((MainCanvas.frameTime / 150L + getFacing(u)) % 3L);
                    g.setColor(u.stackCount == 3 ? 6969888 : 4866080); g.fillArc(x - 9, y - 4, 18, 8, 0, 360);
                    g.setColor(u.stackCount == 3 ? 16773280 : 14729312); g.drawArc(x - sr, y - sr / 2 - 1, sr << 1, sr, 0, 360);
                    if (u.stackCount >= 2) g.drawArc(x - sr - 2, y - sr / 2 - 2, (sr << 1) + 4, sr + 2, 0, 360);
                    if (!Settings.lowGraphics) for (int k = 0; k < u.stackCount; k++) {
                        int sy2 = (int) ((MainCanvas.frameTime / 40L + k * 23 + getFacing(u) * 7) % 24L);
                        g.setColor(16773296); g.fillRect(x - 6 + k * 6, y - 4 - sy2, 2, 2);
                    }
                }
                // With no facing set, team 1 is mirrored by default so each side faces the other.
                boolean flip = (u.facing != 0) ? (u.facing < 0) : (u.team == 1);
                // Sub-type 6 is drawn entirely from primitives and has no sprite.
                if (u.subType == 6) {
                    g.setColor(1718810); g.fillArc(x - 9, y - 3, 18, 6, 0, 360);
                    g.setColor(6963232); g.fillRect(x - 2, y - 30, 4, 30);
                    g.fillRect(x - 11, y - 24, 22, 3);
                    g.setColor(14200928); g.fillArc(x - 8, y - 24, 16, 18, 0, 360);
                    g.fillArc(x - 5, y - 36, 10, 11, 0, 360);
                    g.setColor(12591136); g.drawArc(x - 5, y - 20, 10, 10, 0, 360);
                    g.fillArc(x - 2, y - 17, 4, 4, 0, 360);
                    if (u.idleTicks > 60) { g.setColor(0xFFFFFF); g.drawArc(x - 9, y - 25, 18, 20, 0, 360); }
                    break;
                }
                if (u.subType >= 4) {
                    // Sub-type 5 uses a 60 px sheet and sub-type 4 a 40 px sheet. Both load lazily
                    // on first draw. A failed load is retried on each frame and the unit falls
                    // back to a rectangle.
                    boolean cata = u.subType == 5; int sz = cata ? 60 : 40;
                    if (cata && catapultImage == null) catapultImage = MainCanvas.loadImage("/cv.png");
                    if (!cata && cannonImage == null) cannonImage = MainCanvas.loadImage("/cm.png");
                    Image img = cata ? catapultImage : cannonImage;
                    g.setColor(u.team == myTeam ? 2121920 : 12591136);
                    g.drawArc(x - (cata ? 13 : 9), y - 3, cata ? 26 : 18, 7, 0, 360);
                    g.setColor(1708080); g.fillArc(x - (cata ? 11 : 7), y - 2, cata ? 22 : 14, 5, 0, 360);
                    if (img != null) g.drawRegion(img, frame * sz, 0, sz, sz, flip ? 2 : 0, x - sz / 2, y - sz + 3, 20);
                    else { g.setColor(8405184); g.fillRect(x - 5, y - 12, 10, 12); }
                    MainCanvas.drawProgressBar(g, x - (cata ? 13 : 9), y - sz + (cata ? 6 : 8), cata ? 26 : 18, 3,
                            u.curHealth, u.maxHealth, u.team == myTeam ? 4231423 : 16724016, 3145728);
                    break;
                }
                if (u.subType == 3) {
                    if (soldierImage == null) soldierImage = MainCanvas.loadImage("/sm.png");
                    g.setColor(1056784); g.fillArc(x - 10, y - 3, 20, 7, 0, 360);
                    // The soldier sheet has one 48 px row per team, so team must be 0 or 1 here.
                    if (soldierImage != null) g.drawRegion(soldierImage, frame * 48, u.team * 48, 48, 48, flip ? 2 : 0, x - 24, y - 45, 20);
                    else { g.setColor(teamColour); g.fillRect(x - 6, y - 14, 12, 14); }
                    MainCanvas.drawProgressBar(g, x - 11, y - 44, 22, 3, u.curHealth, u.maxHealth, u.team == myTeam ? 4231423 : 16724016, 3145728);
                    break;
                }
                int iconRow = GameState.iconRow(u);
                // The general sheet is a grid of 32 px cells: the column is the frame and the row
                // comes from iconRow.
                if (MainCanvas.mnImage != null) g.drawRegion(MainCanvas.mnImage, frame << 5, iconRow << 5, 32, 32, flip ? 2 : 0, x - 16, y - 30, 20);
                else { g.setColor(teamColour); g.fillRect(x - 4, y - 8, 8, 8); }
                if (u.curHealth < u.maxHealth)
                    MainCanvas.drawProgressBar(g, x - 7, y - (u.subType == 2 ? 31 : 28), 14, 2, u.curHealth, u.maxHealth,
                            u.team == myTeam ? 4231423 : 16724016, 3145728);
                break;
            }
            case 2: {
                // Tower frames: column 0 or 1 by team, column 2 once destroyed. The sheet is
                // therefore assumed to be three frames wide.
                int frame = !u.alive ? 2 : u.team;
                g.setColor(1718810); g.fillArc(x - 14, y - 5, 28, 10, 0, 360);
                Image towerSheet = MainCanvas.twImage;
                // Overview mode at detail 0 swaps in a larger tower sheet. The frame size is
                // derived from whichever sheet is used.
                if (GameState.overviewMode && Settings.detailLevel == 0) {
                    if (towerImage == null) towerImage = MainCanvas.loadImage("/tw3.png");
                    if (towerImage != null) towerSheet = towerImage;
                }
                int fw = towerSheet != null ? towerSheet.getWidth() / 3 : 24, fh = towerSheet != null ? towerSheet.getHeight() : 40;
                if (towerSheet != null) g.drawRegion(towerSheet, frame * fw, 0, fw, fh, 0, x - fw / 2, y - fh + 6, 20);
                if (u.alive) {
                    // A 2 px sparkle appears on one 180 ms step out of every 10, with the phase
                    // offset by pulseOffset.
                    if ((MainCanvas.frameTime / 180L + u.pulseOffset * 3) % 10L == 0) { g.setColor(0xFFFFFF); g.fillRect(x - 1, y - fh + 14, 2, 2); }
                    boolean fighting = u.attackTarget != null && u.attackTarget.alive;
                    int barY = y - fh + 1;
                    MainCanvas.drawProgressBar(g, x - 14, barY, 28, 3, u.curHealth, u.maxHealth, u.team == myTeam ? 4231423 : 16724016, 3145728);
                    if (fighting) { g.setColor(16769120); g.drawRect(x - 15, barY - 1, 29, 4); }
                    if (GameState.isPointerVisible()) drawScrollArrow(g, x, barY - 13);
                    // Enemy towers show their attack-range ring once the viewer is within sight
                    // range + 50 px. Squared distances are compared to avoid a square root.
                    if (u.team != myTeam && GameState.distanceSquared(u, GameState.selectedUnit) < (u.sightRange + 50) * (u.sightRange + 50)) drawUnitSelectionRing(g, u, x, y);
                }
                break;
            }
            case 3: {
                if (u.alive && u.team != myTeam && GameState.distanceSquared(u, GameState.selectedUnit) < (u.sightRange + 60) * (u.sightRange + 60)) drawUnitSelectionRing(g, u, x, y);
                if (GameState.overviewMode) {
                    if (Settings.detailLevel != 2) {
                        g.setColor(u.team == 0 ? 6336767 : 16736352);
                        int hr = 40 + (int) (MainCanvas.frameTime / 200L % 4L);
                        g.drawArc(x - hr, y - hr / 2 - 10, hr << 1, hr, 0, 360);
                    }
                    // The detail-0 image is loaded lazily. If it is missing, drawing falls through
                    // to the barracks art below.
                    if (Settings.detailLevel == 0 && nexusImage == null) nexusImage = MainCanvas.loadImage("/nx3.png");
                    if (u.alive && Settings.detailLevel == 0 && nexusImage != null) {
                        g.drawRegion(nexusImage, u.team * 96, 0, 96, 96, 0, x - 48, y - 78, 20);
                        MainCanvas.drawProgressBar(g, x - 30, y - 86, 60, 4, u.curHealth, u.maxHealth, u.team == myTeam ? 4231423 : 16724016, 3145728);
                        if (!GameState.isBaseAlive(u.team)) { g.setColor(16769120); g.drawRect(x - 31, y - 87, 61, 5); }
                        break;
                    }
                    if (barracksImage == null) barracksImage = MainCanvas.loadImage("/bs2.png");
                    if (u.alive && barracksImage != null) {
                        // The upper part bobs 0, 2, 4, 2 px over four 300 ms steps while the base
                        // stays fixed.
                        int fr = (int) (MainCanvas.frameTime / 300L % 4L), aw = fr == 3 ? 2 : fr << 1;
                        g.drawRegion(barracksImage, u.team * 88, 68, 88, 28, 0, x - 44, y - 14, 20);
                        g.drawRegion(barracksImage, u.team * 88, 0,  88, 68, 0, x - 44, y - 72 - aw, 20);
                    }
                    MainCanvas.drawProgressBar(g, x - 30, y - 76, 60, 4, u.curHealth, u.maxHealth, u.team == myTeam ? 4231423 : 16724016, 3145728);
                    if (!GameState.isBaseAlive(u.team)) { g.setColor(16769120); g.drawRect(x - 31, y - 77, 61, 5); }
                    break;
                }
                // Regular view uses the smaller sheet: a 34 px top and a 14 px base, with the top
                // bobbing 0, 1, 2, 1.
                int fr = (int) (MainCanvas.frameTime / 300L % 4L), aw = fr == 3 ? 1 : fr;
                if (MainCanvas.bsImage != null) {
                    g.drawRegion(MainCanvas.bsImage, u.team * 44, 34, 44, 14, 0, x - 22, y - 6, 20);
                    g.drawRegion(MainCanvas.bsImage, u.team * 44, 0,  44, 34, 0, x - 22, y - 40 - aw, 20);
                }
                MainCanvas.drawProgressBar(g, x - 20, y - 48, 40, 3, u.curHealth, u.maxHealth, u.team == myTeam ? 4231423 : 16724016, 3145728);
                if (!GameState.isBaseAlive(u.team)) { g.setColor(16769120); g.drawRect(x - 21, y - 49, 41, 4); }
                break;
            }
            case 4: {
                Image monImg = null;
                // The icon index is range-checked against the icons array before use. With no icon
                // image, the sub-type branches below draw from fixed sheets.
                if (u.iconIndex >= 0 && u.iconIndex < MainCanvas.icons.length) monImg = MainCanvas.icons[u.iconIndex];
                if (monImg != null) {
                    int fw = monImg.getWidth() / 5, fh = monImg.getHeight();
                    // An icon sheet has 5 frames. Frame 4 is used while animTicks is positive,
                    // otherwise frames 0 to 3 loop, offset per icon.
                    int digOffset = u.animTicks > 0 ? 4 : (int) ((MainCanvas.frameTime / 160L + (u.iconIndex << 1)) % 4L);
                    boolean canyon = (u.subType == 3 || u.subType == 4);
                    g.setColor(1318938); g.fillArc(x - fw / 3, y - 3, (fw << 1) / 3, 7, 0, 360);
                    if (u.idleTicks > 0 && Settings.detailLevel == 0) { g.setColor(0xFFFFFF); g.drawArc(x - fw / 2, y - fh + 2, fw, fh, 0, 360); }
                    g.drawRegion(monImg, digOffset * fw, 0, fw, fh, u.facing < 0 ? 2 : 0, x - fw / 2, y - fh + 4, 20);
                    if (canyon) {
                        // Sub-types 3 and 4 map to level 0 and 1 for their colours and titles.
                        int wantedLevel = u.subType - 3;
                        MainCanvas.drawProgressBar(g, x - 24, y - fh - 2, 48, 3, u.curHealth, u.maxHealth,
                                wantedLevel == 0 ? 16767072 : 11559167, 3145728);
                        MainCanvas.setCurrentFont(MainCanvas.smallFont);
                        MainCanvas.drawShadowText(g, new StringBuffer().append(wantedLevel == 0 ? "Rồng Hắc Ám" : "Rồng Bạo Chúa").append(" Lv").append(u.level).toString(),
                                x, y - fh - 4 - MainCanvas.smallLineHeight, 17, wantedLevel == 0 ? 16773312 : 14201087);
                    } else if (u.curHealth < u.maxHealth)
                        MainCanvas.drawProgressBar(g, x - 12, y - fh, 24, 2, u.curHealth, u.maxHealth, 16760896, 3145728);
                } else if (u.subType >= 3) {                                      // rồng (dragon)
                    int wantedLevel = u.subType - 3;
                    // Two idle frames alternate every 320 ms, and frame 2 is used while animTicks
                    // is positive. Each level takes 3 cells of 60 px in the dragon sheet.
                    int interval = u.animTicks > 0 ? 2 : (int) (MainCanvas.frameTime / 320L % 2L);
                    g.setColor(1314842); g.fillArc(x - 24, y - 6, 48, 12, 0, 360);     // giant ellipse shadow
                    if (MainCanvas.drImage != null) {
                        g.drawRegion(MainCanvas.drImage, (wantedLevel * 3 + interval) * 60, 0, 60, 50, u.facing < 0 ? 2 : 0, x - 30, y - 46, 20);
                    } else {
                        g.setColor(wantedLevel == 0 ? 6961818 : 10103322);
                        g.fillArc(x - 18, y - 24, 36, 26, 0, 360);
                    }
                    MainCanvas.drawProgressBar(g, x - 22, y - 52, 44, 3, u.curHealth, u.maxHealth, wantedLevel == 0 ? 11559167 : 16740400, 3145728);
                    MainCanvas.setCurrentFont(MainCanvas.smallFont);
                    MainCanvas.drawShadowText(g, wantedLevel == 0 ? "Rồng Hắc Ám" : "Rồng Bạo Chúa", x, y - 54 - MainCanvas.smallLineHeight,
                            17, wantedLevel == 0 ? 14201087 : 16756864);
                } else {
                    g.setColor(1718810); g.fillArc(x - 10, y - 3, 20, 6, 0, 360);
                    // The small monster sheet has one 28 by 24 cell per sub-type.
                    if (MainCanvas.moImage != null) g.drawRegion(MainCanvas.moImage, u.subType * 28, 0, 28, 24, u.facing < 0 ? 2 : 0, x - 14, y - 18, 20);
                    if (u.curHealth < u.maxHealth)
                        MainCanvas.drawProgressBar(g, x - 12, y - 22, 24, 2, u.curHealth, u.maxHealth, 16760896, 3145728);
                }
                break;
            }
        }
    }

    // Sweeping arc drawn from the unit's feet towards the facing side while the attack plays.
    private static void drawStunEffect(Graphics g, Unit u, int x, int y, boolean flip) {
        // Progress is 0 at attackTicks 150 and reaches 100 when attackTicks is 0. Because this is
        // only called with attackTicks up to 170, progress can start slightly negative (−13 at
        // 170), which gives a shorter opening sweep.
        int progress = (150 - u.attackTicks) * 100 / 150;
        // The sweep widens from 40° to 170°. With flip the sweep angle is positive, otherwise
        // negative, so the arc always opens towards the facing side.
        int spread = 40 + progress * 130 / 100;
        int cx = x + (flip ? -6 : 6), cy = y - 16;
        int startAng = flip ? 70 : 110, sweep = flip ? spread : -spread;
        // three nested ellipse arcs for a beam thicker than a single line
        int[] xr = {17, 15, 13};
        int[] colors = {0xFFFFFF, (u.team == 0 ? 10541311 : 16756896), (u.team == 0 ? 4227327 : 16732224)};
        for (int k = 0; k < 3; k++) {
            g.setColor(colors[k]);
            int rx = xr[k];
            g.drawArc(cx - rx, cy - rx * 3 / 4, rx << 1, rx * 3 / 2, startAng, sweep);
        }
        // bright tip where the sweep ends
        double tipAng = Math.toRadians(startAng + sweep);
        // The screen y axis points down, so the sine term is subtracted to match drawArc's
        // counter-clockwise angles.
        int tx = cx + (int) (Math.cos(tipAng) * 17.0), ty = cy - (int) (Math.sin(tipAng) * 13.0);
        g.setColor(0xFFFFFF); g.fillRect(tx - 1, ty - 1, 3, 3);
    }

    private static void drawProjectiles(Graphics g) {
        // There are 64 projectile slots. Positions are in 1/16 pixel.
        for (int i = 0; i < 64; i++) {
            if (!GameState.projectileActive[i]) continue;
            int px = (GameState.projX[i] >> 4) - cameraX, py = (GameState.projY[i] >> 4) - cameraY;
            g.setColor(GameState.projColors[i]);
            Unit owner = GameState.projOwners[i];
            int dx = GameState.projDx[i], dy = GameState.projDy[i];
            // A homing projectile takes its direction from the current vector to the target (in
            // 1/16 px) rather than its stored velocity. Only the direction is used, so the units
            // do not matter.
            if (GameState.projTargets[i] != null) {                         // homing: aim at the target
                dx = GameState.projTargets[i].pixelX - GameState.projX[i];
                dy = GameState.projTargets[i].pixelY - GameState.projY[i];
            }
            // Pick the sprite transform for the flight direction.
            int adx = Math.abs(dx), ady = Math.abs(dy);
            // The flight counts as diagonal when each axis is at least 2/5 of the other, that is
            // when the ratio lies between 0.4 and 2.5. spriteDirection holds MIDP Sprite
            // transforms: 0 none, 2 mirror, 3 rotate 180°, 5 rotate 90°, 6 rotate 270°.
            isDiagonal = (adx * 5 > (ady << 1)) && (ady * 5 > (adx << 1));
            if (isDiagonal) spriteDirection = dx > 0 ? (dy > 0 ? 0 : 6) : (dy > 0 ? 5 : 3);
            else if (adx >= ady) spriteDirection = dx >= 0 ? 0 : 2;
            else spriteDirection = dy > 0 ? 5 : 6;
            if (owner != null && (owner.type == 1 || (owner.type == 0 && owner.classIndex >= 0 && GameState.projKinds[i] != 1)) && !Settings.lowGraphics) {
                // Trailing dots are placed 7 and 12 px behind along the normalised direction. The
                // max(1, …) avoids division by zero for a projectile that has not moved.
                int dist = Math.max(1, GameState.approxDistance(dx, dy));
                g.setColor(GameState.projColors[i]);
                g.fillRect(px - dx * 7 / dist, py - dy * 7 / dist, 2, 2);
                g.fillRect(px - dx * 12 / dist, py - dy * 12 / dist, 1, 1);
            }
            if (owner != null && owner.type == 1 && owner.subType >= 4) {
                // Drawn bolt with a tail along the travel vector
                int dist = Math.max(1, GameState.approxDistance(dx, dy));
                // The direction is scaled to a length of about 100 so the integer math keeps
                // precision. Every offset below divides by 100 again.
                int unitX = dx * 100 / dist, unitY = dy * 100 / dist;
                int trail = owner.subType == 5 ? 14 : 10;
                g.setColor(6955152);
                // The outer tail is twice the trail length: 20 px, or 28 px for sub-type 5.
                g.drawLine(px - (unitX * trail << 1) / 100, py - (unitY * trail << 1) / 100, px, py);
                g.setColor(14708991);
                g.drawLine(px - unitX * trail / 100, py - unitY * trail / 100, px, py);
                g.drawLine(px - unitX * trail / 100, py - unitY * trail / 100 + 1, px, py + 1);
                g.setColor(0xFFFFFF); g.fillRect(px - 1, py - 1, 3, 3);
                g.setColor(15769855);
                // Two short fins are drawn back from the head using the perpendicular vector
                // (−unitY, unitX).
                g.drawLine(px, py, px - (unitX << 2) / 100 - unitY * 3 / 100, py - (unitY << 2) / 100 + unitX * 3 / 100);
                g.drawLine(px, py, px - (unitX << 2) / 100 + unitY * 3 / 100, py - (unitY << 2) / 100 - unitX * 3 / 100);
                if (MainCanvas.frameTime / 60L % 2 == 0) { g.setColor(16765183); g.fillRect(px - unitX * trail * 3 / 200, py - unitY * trail * 3 / 200 - 1, 2, 2); }
            } else if (owner != null && owner.type == 1 && MainCanvas.fxImage != null) {
                // Fx sheet cells are 24 px. The pair used (5 and 15, or 2 and 14) depends on
                // sub-type 2 and on whether the flight is diagonal. Anchor 3 centres the sprite on
                // the projectile.
                int proj = owner.subType == 2 ? (isDiagonal ? 15 : 5) : (isDiagonal ? 14 : 2);
                g.drawRegion(MainCanvas.fxImage, proj * 24, 0, 24, 24, spriteDirection, px, py, 3);
            } else if (owner != null && owner.type == 0 && owner.classIndex >= 0 && MainCanvas.heroProjectileImage != null && GameState.projKinds[i] != 1) {
                // Hero projectile cells are 22 px, with one row per class. Column pairs split by
                // kind and then by diagonal.
                int cell = (GameState.projKinds[i] == 0 ? 0 : 2) + (isDiagonal ? 1 : 0);
                g.drawRegion(MainCanvas.heroProjectileImage, cell * 22, owner.classIndex * 22, 22, 22, spriteDirection, px, py, 3);
            } else if (GameState.projKinds[i] == 1) {
                g.fillArc(px - 3, py - 3, 6, 6, 0, 360); g.setColor(0xFFFFFF); g.fillRect(px - 1, py - 1, 2, 2);
            } else if (GameState.projKinds[i] == 0) {
                g.fillRect(px - 1, py - 1, 3, 3);
            } else {
                g.fillArc(px - 3, py - 3, 7, 7, 0, 360);
                int dist = Math.max(1, GameState.approxDistance(dx, dy));
                g.drawLine(px, py, px - (dx << 3) / dist, py - (dy << 3) / dist);
            }
        }
    }

    private static void drawEffects(Graphics g) {
        // There are 40 effect slots. effectDuration must be non-zero for cases 0, 3 and 4, which
        // divide by it unguarded.
        for (int i = 0; i < 40; i++) {
            if (GameState.effectTimer[i] <= 0) continue;
            int sx = GameState.effectX[i] - cameraX, sy = GameState.effectY[i] - cameraY;
            int size2 = GameState.effectSize[i], total = GameState.effectDuration[i];
            g.setColor(GameState.effectColor[i]);
            switch (GameState.effectType[i]) {
                case 0: {
                    // An expanding ring grows from 3 px to size + 3 px as the timer runs down.
                    int ringR = size2 * (total - GameState.effectTimer[i]) / total + 3;
                    g.drawArc(sx - ringR, sy - ringR / 2, ringR << 1, ringR, 0, 360);
                    break;
                }
                case 1: {
                    int dirX = GameState.effectTargetX[i], dirY = GameState.effectTargetY[i];
                    int dist = Math.max(1, GameState.approxDistance(dirX, dirY));
                    // A line perpendicular to the stored direction, size px to each side of the
                    // centre. A second line is offset 3 px along the direction to thicken the
                    // slash.
                    int perpX = -dirY * size2 / dist, perpY = dirX * size2 / dist;
                    g.drawLine(sx - perpX, sy - perpY - 4, sx + perpX, sy + perpY - 4);
                    g.drawLine(sx - perpX + dirX * 3 / dist, sy - perpY - 3 + dirY * 3 / dist, sx + perpX + dirX * 3 / dist, sy + perpY - 3 + dirY * 3 / dist);
                    break;
                }
                case 2: {
                    g.drawLine(sx, sy - 6, GameState.effectTargetX[i] - cameraX, GameState.effectTargetY[i] - cameraY - 6);
                    g.drawLine(sx, sy - 5, GameState.effectTargetX[i] - cameraX, GameState.effectTargetY[i] - cameraY - 5);
                    break;
                }
                case 3: {
                    // A shrinking dot runs from size + 1 down to 1.
                    int dotR = size2 * GameState.effectTimer[i] / total + 1;
                    g.fillArc(sx - dotR, sy - dotR, dotR << 1, dotR << 1, 0, 360);
                    break;
                }
                case 4: {
                    int slamR = size2 * (total - GameState.effectTimer[i]) / total + 4;
                    g.drawArc(sx - slamR, sy - slamR / 2, slamR << 1, slamR, 0, 360);
                    if (!Settings.lowGraphics) { g.setColor(0xFFFF80); g.fillArc(sx - slamR / 3, sy - slamR / 3 - 4, (slamR << 1) / 3, (slamR << 1) / 3, 0, 360); }
                    break;
                }
                case 5: { // lightning
                    int tx2 = GameState.effectTargetX[i] - cameraX, ty2 = GameState.effectTargetY[i] - cameraY;
                    // The kink point jitters by up to ±4 px on every frame, so the bolt flickers.
                    int mx = (sx + tx2) / 2 + MainCanvas.randomInt(9) - 4, my = (sy + ty2) / 2 + MainCanvas.randomInt(9) - 4;
                    g.drawLine(sx, sy - 6, mx, my - 6); g.drawLine(mx, my - 6, tx2, ty2);
                    break;
                }
                case 6: { if (MainCanvas.fxImage == null) break;
                    // The sprite frame advances as the timer runs down.
                    int maxFrame = Math.max(1, size2);
                    int progFrame = Math.min(maxFrame - 1, (total - GameState.effectTimer[i]) * maxFrame / Math.max(1, total));
                    // A single-frame effect blinks during its last 60 ticks.
                    if (maxFrame == 1 && GameState.effectTimer[i] < 60 && MainCanvas.frameTime / 40L % 2 == 0) break;
                    g.drawRegion(MainCanvas.fxImage, (GameState.effectTargetX[i] + progFrame) * 24, 0, 24, 24, GameState.effectTargetY[i] == 1 ? 2 : 0, sx - 12, sy - 12, 20);
                    break;
                }
                case 7: { // unit sinking out of view
                    // effectTargetX 10 and 11 select the sinking sheets: 11 uses the 60 px sheet
                    // and 10 the 40 px one. These images are only loaded by drawUnitBody, so the
                    // sprite is skipped if they were never loaded.
                    if (GameState.effectTargetX[i] >= 10) {
                        boolean cata = GameState.effectTargetX[i] == 11; int sz = cata ? 60 : 40;
                        Image img = cata ? catapultImage : cannonImage;
                        if (GameState.effectTimer[i] < 160 && MainCanvas.frameTime / 50L % 2 == 0) break;
                        // The sprite sinks by up to a third of its size over the effect's life.
                        int drop = (total - GameState.effectTimer[i]) * sz / 3 / Math.max(1, total);
                        if (img != null) {
                            // clipRect only narrows the clip, so the current clip is saved and
                            // restored. Otherwise later effects would be cut to this box.
                            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
                            g.clipRect(sx - sz / 2, sy - sz - 10, sz, sz + 6);
                            g.drawRegion(img, sz * 7, 0, sz, sz, GameState.effectTargetY[i] == 1 ? 2 : 0, sx - sz / 2, sy - sz + 3 + drop, 20);
                            g.setClip(cx, cy, cw, ch);
                        }
                        g.setColor(11559167); int rr = (total - GameState.effectTimer[i]) * 20 / Math.max(1, total) + 4;
                        g.drawArc(sx - rr, sy - rr / 2 - 4, rr << 1, rr, 0, 360); break;
                    }
                    // effectTargetX 8 and 9 select the soldier team row (value − 8). Column 336 is
                    // cell 7 of the 48 px sheet.
                    if (GameState.effectTargetX[i] >= 8) {
                        if (soldierImage == null) soldierImage = MainCanvas.loadImage("/sm.png");
                        if (GameState.effectTimer[i] < 160 && MainCanvas.frameTime / 50L % 2 == 0) break;
                        int drop = (total - GameState.effectTimer[i]) * 20 / Math.max(1, total);
                        if (soldierImage != null) {
                            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
                            g.clipRect(sx - 24, sy - 60, 48, 60);
                            g.drawRegion(soldierImage, 336, (GameState.effectTargetX[i] - 8) * 48, 48, 48, GameState.effectTargetY[i] == 1 ? 2 : 0, sx - 24, sy - 45 + drop, 20);
                            g.setClip(cx, cy, cw, ch);
                        }
                        if (GameState.effectTimer[i] < 300 && MainCanvas.fxImage != null)
                            g.drawRegion(MainCanvas.fxImage, 192, 0, 24, 24, 0, sx - 12, sy - 22, 20);
                        break;
                    }
                    if (MainCanvas.mnImage == null) break;
                    // All other values pick a row of the 32 px sheet. Frames 8 to 10 are used,
                    // capped at 2 so the frame stops before the end of the life.
                    int fr = Math.min(2, (total - GameState.effectTimer[i]) * 4 / Math.max(1, total));
                    if (GameState.effectTimer[i] < 160 && MainCanvas.frameTime / 50L % 2 == 0) break;
                    g.drawRegion(MainCanvas.mnImage, ((fr + 8) << 5), GameState.effectTargetX[i] << 5, 32, 32, GameState.effectTargetY[i] == 1 ? 2 : 0, sx - 16, sy - 30, 20);
                    if (GameState.effectTimer[i] < 260 && MainCanvas.fxImage != null)
                        g.drawRegion(MainCanvas.fxImage, 192, 0, 24, 24, 0, sx - 12, sy - 18, 20);
                    break;
                }
            }
        }
    }

    private static void drawWaveBanner(Graphics g, Unit self, int screenWidth) {
        // The banner lives for 1.8 s after bannerStart.
        long showFor = MainCanvas.frameTime - GameState.bannerStart;
        if (GameState.bannerText == null || showFor >= 1800) return;
        // The medium font is used only if the localised text plus 30 px padding fits within the
        // screen width minus 8 px.
        boolean large = MainCanvas.mediumFont.stringWidth(MainCanvas.localize(GameState.bannerText)) + 30 <= screenWidth - 8;
        MainCanvas.setCurrentFont(large ? MainCanvas.mediumFont : MainCanvas.smallFont);
        int drawW = Math.min(screenWidth - 4, (large ? MainCanvas.mediumFont : MainCanvas.smallFont).stringWidth(MainCanvas.localize(GameState.bannerText)) + 30);
        int lineH = (large ? MainCanvas.mediumLineHeight : MainCanvas.smallLineHeight) + 10;
        int y = viewHeight / 3 - lineH / 2;
        // The box widens from 0 to full over the first 150 ms. Text appears only at full width and
        // blinks every 80 ms after 1.5 s.
        int expand = showFor < 150 ? (int) (showFor * 100 / 150) : 100;
        int shownW = drawW * expand / 100;
        boolean mine = GameState.focusTeam == self.team;
        g.setColor(mine ? 1059434 : 6950928); g.fillRect((screenWidth - shownW) / 2, y, shownW, lineH);
        g.setColor(16764992); g.drawLine((screenWidth - shownW) / 2, y, (screenWidth + shownW) / 2, y); g.drawLine((screenWidth - shownW) / 2, y + lineH - 1, (screenWidth + shownW) / 2, y + lineH - 1);
        if (expand == 100 && (showFor <= 1500 || MainCanvas.frameTime / 80L % 2 == 0))
            MainCanvas.drawShadowText(g, GameState.bannerText, screenWidth / 2, y + 5, 17, mine ? 0xFFFFFF : 16765136);
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
    }

    private static void drawSelectedUnitCard(Graphics g, Unit self) {
        int screenWidth = MainCanvas.screenWidth;
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        // The target card needs option 1, a living viewer and a living target with a max health.
        if (Settings.isOptionOn(1) && self.alive && self.target != null && self.target.alive && self.target.maxHealth > 0) {
            Unit tg = self.target;
            // The title is picked in this order: the training dummy first, then by type, then by
            // sub-type for lane units.
            String title = tg == GameState.hoverUnit ? "Bù nhìn" : tg.type == 0 ? GameData.removeDiacritics(GameData.heroNames[tg.classIndex]) : tg.type == 2 ? "Trụ" : tg.type == 3 ? "Nhà chính" : tg.type == 4 ? GameData.removeDiacritics(Monsters.monsterTitles[Monsters.tierOffset(tg.subType, tg.level)]) : tg.subType == 3 ? "Lính siêu cấp" : tg.subType == 4 ? "Lính Caesar" : tg.subType == 5 ? "Caesar tiên phong" : "Lính";
            String info = new StringBuffer().append(tg.curHealth).append("/").append(tg.maxHealth).append("  Giáp ").append(tg.armor).append("  KP ").append(tg.magicResist).toString();
            int boxW = Math.max(MainCanvas.smallFont.stringWidth(MainCanvas.localize(title)), MainCanvas.smallFont.stringWidth(MainCanvas.localize(info))) + 10, boxH = (MainCanvas.smallLineHeight << 1) + 8;
            int boxX = (screenWidth - boxW) / 2, boxY = viewHeight - boxH - 4;
            g.setColor(659232); g.fillRect(boxX, boxY, boxW, boxH);
            g.setColor(tg.team == self.team ? 4231423 : 12599360); g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
            MainCanvas.drawShadowText(g, title, boxX + 5, boxY + 2, 20, 0xFFFFFF);
            MainCanvas.drawProgressBar(g, boxX + 5, boxY + MainCanvas.smallLineHeight + 3, boxW - 10, 2, tg.curHealth, tg.maxHealth, tg.team == self.team ? 4231423 : 16724016, 3145728);
            MainCanvas.drawShadowText(g, info, boxX + 5, boxY + MainCanvas.smallLineHeight + 6, 20, 12634336);
        }
        if (Settings.isOptionOn(32)) {
            String fpsLabel = new StringBuffer().append(MainCanvas.fps).append(" FPS").toString();
            g.setColor(0x000000); g.fillRect(screenWidth / 2 - 22, 0, 44, MainCanvas.smallLineHeight + 2);
            MainCanvas.drawShadowText(g, fpsLabel, screenWidth / 2, 1, 17, MainCanvas.fps >= 24 ? 8454016 : (MainCanvas.fps >= 15 ? 16769120 : 16744576));
        }
        long popupAge = MainCanvas.frameTime - GameState.popupStart;
        // The pickup popup lasts 1.1 s. It slides 60 px in over the first 200 ms and out over the
        // last 200 ms, from the left for the viewer's team and from the right otherwise.
        if (Settings.isOptionOn(16) && GameState.popupUnitType >= 0 && popupAge < 1100) {
            int popY = viewHeight / 2 - 30;
            int popX = (popupAge < 200) ? (int) ((200 - popupAge) * 60 / 200) : (popupAge > 900 ? (int) ((popupAge - 900) * 60 / 200) : 0);
            boolean mine = GameState.popupTeam == self.team;
            // itemNames uses three entries per unit type. The third entry (offset 2) is shown
            // here.
            String eqName = GameData.removeDiacritics(GameData.itemNames[GameState.popupUnitType * 3 + 2]);
            int boxW = 50 + MainCanvas.smallFont.stringWidth(MainCanvas.localize(eqName)) + 8, boxX = mine ? 4 - popX : screenWidth - 4 - boxW + popX;
            g.setColor(mine ? 1058906 : 5902352); g.fillRect(boxX, popY, boxW, 44);
            g.setColor(mine ? 6988031 : 16740464); g.drawRect(boxX, popY, boxW - 1, 43);
            Portraits.draw(g, GameState.popupUnitType, GameState.popupLevel, boxX + 2, popY + 2, 40);
            MainCanvas.drawShadowText(g, GameData.removeDiacritics(GameData.heroNames[GameState.popupUnitType]), boxX + 40 + 6, popY + 4, 20, 0xFFFFFF);
            MainCanvas.drawShadowText(g, eqName, boxX + 40 + 6, popY + 6 + MainCanvas.smallLineHeight, 20, 16769152);
        }
    }

    private static void drawHud(Graphics g, Unit self) {
        int screenWidth = MainCanvas.screenWidth, screenHeight = MainCanvas.screenHeight;
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        // The top panel is two small text rows high, 128 px wide, with a rounded frame starting
        // above the screen so its top corners are hidden.
        int topH = (MainCanvas.smallLineHeight << 1) + 7;
        MainCanvas.fillGradient(g, 0, 0, 128, topH, 1581124, 527390);
        g.setColor(4872856); g.drawRoundRect(0, -4, 127, topH + 3, 8, 8);

        // ── Top panel: timer, team scores, K/D/A and gold ──
        int rowTop = MainCanvas.smallLineHeight + 5;                      // second text row
        int rowIcon = 2 + MainCanvas.smallLineHeight / 2;                 // centre of the first row
        int rowLabel = rowTop + MainCanvas.smallLineHeight / 2;           // centre of the second row
        // clock | timer
        g.setColor(14739711); g.drawArc(4, rowIcon - 4, 8, 8, 0, 360);
        g.drawLine(8, rowIcon, 8, rowIcon - 3); g.drawLine(8, rowIcon, 10, rowIcon);
        MainCanvas.drawShadowText(g, MainCanvas.formatTime((long) GameState.elapsedTicks), 15, 2, 20, 0xFFFFFF);
        // scores
        String scoreUs = Integer.toString(GameState.teamKills[0]), scoreThem = Integer.toString(GameState.teamKills[1]);
        MainCanvas.drawShadowText(g, "vs", 92, 2, 17, 10528968);
        MainCanvas.setCurrentFont(MainCanvas.mediumFont);
        // Anchor 24 is TOP | RIGHT, so the two scores sit flush against either side of "vs".
        MainCanvas.drawShadowText(g, scoreUs, 82, 1, 24, 6334719);
        MainCanvas.drawShadowText(g, scoreThem, 102, 1, 20, 16736352);
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        g.setColor(2765926); g.drawLine(4, rowTop - 2, 123, rowTop - 2);
        // kills icon
        g.setColor(15782016);
        g.drawLine(4, rowLabel + 3, 11, rowLabel - 4); g.drawLine(4, rowLabel - 4, 11, rowLabel + 3);
        g.setColor(11567168);
        g.drawLine(4, rowLabel + 1, 6, rowLabel + 3); g.drawLine(9, rowLabel + 3, 11, rowLabel + 1);
        MainCanvas.drawShadowText(g, Integer.toString(self.kills), 14, rowTop, 20, 0xFFFFFF);
        // deaths icon
        g.setColor(15263984); g.fillArc(28, rowLabel - 4, 8, 7, 0, 360);
        g.fillRect(30, rowLabel + 2, 4, 2); g.setColor(1052704); g.fillRect(30, rowLabel - 2, 1, 2); g.fillRect(33, rowLabel - 2, 1, 2);
        MainCanvas.drawShadowText(g, Integer.toString(self.deaths), 38, rowTop, 20, 0xFFFFFF);
        // assists icon
        g.setColor(8442111); g.fillRect(53, rowLabel - 4, 6, 5);
        g.fillTriangle(53, rowLabel + 1, 59, rowLabel + 1, 56, rowLabel + 4);
        g.setColor(0xFFFFFF); g.drawLine(56, rowLabel - 3, 56, rowLabel + 1);
        MainCanvas.drawShadowText(g, Integer.toString(self.assists), 62, rowTop, 20, 0xFFFFFF);
        // gold
        MainCanvas.drawIcon16(g, 0, 74, rowTop - 3);
        // The gold figure shows self.hp.
        MainCanvas.drawShadowText(g, MainCanvas.formatCompact(self.hp), 89, rowTop, 20, 16769152);
        int infoY = topH + 2;                                 // timed labels listed under the top panel
        for (int i = 0; i < 3; i++)
            if (GameState.extraLabels[i] != null && GameState.extraLabelTimes[i] >= GameState.elapsedTicks) {
                MainCanvas.drawShadowText(g, GameState.extraLabels[i], 3, infoY, 20, GameState.extraLabelColors[i]);
                infoY += MainCanvas.smallLineHeight;
            }
        drawMinimap(g, self);

        // Status badges are laid out left to right from x 132, each advancing badgeX by the width
        // of the badge it drew.
        int badgeX = 132;
        if (self.blueBuffTicks > 0) { g.setColor(4890879); g.fillArc(132, 3, 8, 8, 0, 360); badgeX += 10; }
        if (self.cursed > 0) { g.setColor(16734778); g.fillArc(badgeX, 3, 8, 8, 0, 360); badgeX += 10; }
        if (self.hpFlag > 0) { g.setColor(16769120); g.fillArc(badgeX, 3, 8, 8, 0, 360); badgeX += 10; }
        if (self.silenced > 0) { g.setColor(16752672); g.fillRect(badgeX, 3, 9, 9); g.setColor(0xFFFFFF); g.drawLine(badgeX + 2, 9, badgeX + 7, 4); badgeX += 11; }
        // The team badge shows while the team has a buff, and either no buff timer is running or
        // elapsed time is still below the team limit.
        if (GameState.teamBuffs[self.team] > 0 && (GameState.buffTimer <= 0 || GameState.elapsedTicks < GameState.teamLimits[self.team])) {
            g.setColor(16767072); g.fillArc(badgeX, 3, 9, 9, 0, 360); g.setColor(4202496); g.fillRect(badgeX + 3, 6, 3, 3); badgeX += 11;
        }
        if (self.rageTicks > 0) { g.setColor(11559167); g.fillArc(badgeX, 3, 9, 9, 0, 360); g.setColor(0xFFFFFF); g.drawArc(badgeX, 3, 8, 8, 0, 360); badgeX += 11; }
        if (self.blinded > 0) { g.setColor(8446207); g.drawArc(badgeX, 3, 8, 8, 0, 360); }

        // ── bottom action bar ──
        int barTop = viewHeight;
        MainCanvas.fillGradient(g, 0, barTop, screenWidth, bottomBarHeight, 1712192, 395282);
        g.setColor(12623936); g.drawLine(0, barTop, screenWidth, barTop);
        int faction = self.classIndex;
        // hero portrait
        Portraits.draw(g, faction, self.skinIndex, 3, barTop + 4, 24);
        g.setColor(14725184); g.drawRect(2, barTop + 3, 25, 25);
        g.setColor(1052688); g.fillRect(2, barTop + 29, 26, MainCanvas.smallLineHeight);
        MainCanvas.drawShadowText(g, new StringBuffer("Lv").append(self.level).toString(), 15, barTop + 29, 17, 16769152);
        // HP, mana and exp bars fill the space between the 32 px portrait column and the 126 px
        // skill block on the right.
        int barWidth = screenWidth - 32 - 126 - 6;
        // HP, mana, exp bars
        MainCanvas.drawProgressBar(g, 32, barTop + 5, barWidth, 7, self.curHealth, self.maxHealth, 3194944, 4198416);
        if (self.shieldTicks > 0) { g.setColor(0xFFFFFF); g.fillRect(32, barTop + 5, Math.min(barWidth, barWidth * self.shieldTicks / Math.max(1, self.maxHealth)), 2); }
        MainCanvas.drawShadowText(g, new StringBuffer().append(self.curHealth).append("/").append(self.maxHealth).toString(), 32 + barWidth / 2, barTop + 3, 17, 0xFFFFFF);
        MainCanvas.drawProgressBar(g, 32, barTop + 14, barWidth, 4, self.curMana, self.maxMana, 4227327, 1052720);
        MainCanvas.drawProgressBar(g, 32, barTop + 19, barWidth, 2, self.exp, GameState.expForLevel(self.level), 14729280, 2105376);
        // equipment row
        int eqX = 32;
        for (int i = 0; i < 7; i++) {
            // When the next 16 px slot would pass the bar width, a "+N" count of the remaining
            // skills replaces the rest.
            if (eqX + 16 > barWidth + 32) {                    // overflow counter
                if (i < self.skillCount) MainCanvas.drawShadowText(g, new StringBuffer("+").append(self.skillCount - i).toString(), eqX - 1, barTop + 25, 20, 16769152);
                break;
            }
            g.setColor(659232); g.fillRect(eqX, barTop + 23, 16, 16);
            if (i < self.skillCount) MainCanvas.drawIconByIndex(g, self.skillIds[i], eqX, barTop + 23);
            eqX += 17;
        }
        // skill buttons
        int skillX = screenWidth - 126 - 2;
        // The labels are the keypad keys that trigger each button.
        String[] keyNames = {"1", "3", "7", "9"};
        for (int b = 0; b < 4; b++) {
            int bx = skillX + b * 25, by = barTop + 6;
            g.setColor(659232); g.fillRect(bx, by, 22, 22);
            // Buttons 0 to 2 are the class skills. heroStats rows are indexed class * 3 + button:
            // column 0 is the icon item, column 1 the cooldown maximum and column 2 the mana cost.
            if (b < 3) MainCanvas.drawIcon14(g, GameData.itemSlots[GameData.heroStats[faction * 3 + b][0]], bx + 4, by + 4);
            else MainCanvas.drawIcon14Alt(g, self.itemIcon, bx + 4, by + 4);
            boolean noCharge = (b < 3) && self.skillCharges[b] <= 0;
            boolean broke    = (b < 3) && self.curMana < GameData.heroStats[faction * 3 + b][2];
            if (noCharge) {
                g.setColor(0x000000);
                for (int k = 0; k < 22; k += 2) g.drawLine(bx, by + k, bx + 21, by + k);
                MainCanvas.drawIcon16(g, 13, bx + 3, by + 1);
                MainCanvas.drawShadowText(g, new StringBuffer("Lv").append(GameState.skillLevel(self, b)).toString(), bx + 11, by + 22 - MainCanvas.smallLineHeight + 2, 17, 16765024);
            } else if (self.skillCooldowns[b] > 0) {
                // The cooldown shade covers the part of the button that is still recharging. For
                // example, 1500 ms left of a 3000 ms cooldown shades 11 of the 22 px.
                int cdMax = (b < 3) ? GameData.heroStats[faction * 3 + b][1] : GameData.statusPrices[self.itemIcon];
                int wipe = 22 * self.skillCooldowns[b] / Math.max(1, cdMax);
                g.setColor(0x000000);
                for (int k = 0; k < wipe; k += 2) g.drawLine(bx, by + 22 - wipe + k, bx + 21, by + 22 - wipe + k);
                // With option 8, cooldowns under 10 s show tenths: 2350 ms shows "2.3". Otherwise
                // whole seconds are rounded up: 2001 ms shows "3".
                MainCanvas.drawShadowText(g, Settings.isOptionOn(8) && self.skillCooldowns[b] < 10000
                        ? new StringBuffer().append(self.skillCooldowns[b] / 1000).append(".").append((self.skillCooldowns[b] % 1000) / 100).toString()
                        : Integer.toString((self.skillCooldowns[b] + 999) / 1000), bx + 11, by + 5, 17, 0xFFFFFF);
            } else if (broke) { g.setColor(2113696); g.drawRect(bx + 1, by + 1, 19, 19); }
            g.setColor(b == 2 ? 16752704 : (b == 3 ? 6340863 : 12623936));
            g.drawRect(bx, by, 21, 21);
            if (b < 3 && !noCharge) {                        // stock pips
                // Button 2 has 3 wide pips and the others have 6 narrow ones.
                int charges = (b == 2) ? 3 : 6, pipW = (b == 2) ? 5 : 2;
                for (int k = 0; k < charges; k++) {
                    g.setColor(k < self.skillCharges[b] ? 16769120 : 3158080);
                    g.fillRect(bx + 2 + k * (pipW + 1), by - 3, pipW, 2);
                }
            }
            MainCanvas.drawShadowText(g, keyNames[b], bx + 11, by + 23, 17, 16769152);
        }
        int magicX = skillX + 100, magicY = barTop + 4;     // round "5" button
        g.setColor(GameState.altButtonActive ? 9060368 : 5909008); g.fillArc(magicX, magicY, 24, 24, 0, 360);
        g.setColor(16760928); g.drawArc(magicX, magicY, 23, 23, 0, 360);
        MainCanvas.drawIcon14(g, 19, magicX + 5, magicY + 5);
        MainCanvas.drawShadowText(g, "5", magicX + 12, magicY + 25, 17, 16769152);
        // return-to-base progress
        if (self.moveCooldown > 0) {
            // The return-to-base bar fills as moveCooldown counts down from 4000.
            int md = 4000 - self.moveCooldown; int bx2 = (screenWidth - 100) / 2, by2 = viewHeight - 22;
            g.setColor(659232); g.fillRect(bx2 - 2, by2 - 2, 104, 12);
            MainCanvas.drawProgressBar(g, bx2, by2, 100, 8, md, 4000, 6340863, 2105408);
            MainCanvas.drawShadowText(g, "Về căn cứ", screenWidth / 2, by2 - MainCanvas.smallLineHeight - 1, 17, 10539263);
        }
        // buy prompt
        GameState.flushPending();
        int promptSlot;
        // The prompt is shown only when a slot is buyable and its price (itemStats column 1) is
        // covered by self.hp.
        if (self.alive && !GameState.trainingMode && (promptSlot = GameState.buyableSlot(self)) >= 0 && self.hp >= GameData.itemStats[promptSlot][1]) {
            int promptY = viewHeight - 44;
            g.setColor(658978); g.fillRoundRect(4, promptY, 26, 26, 6, 6);
            g.setColor(MainCanvas.frameTime / 300L % 2 == 0 ? 16769120 : 8454016);
            g.drawRoundRect(4, promptY, 25, 25, 6, 6); g.drawRoundRect(5, promptY + 1, 23, 23, 6, 6);
            MainCanvas.drawIconByIndex(g, promptSlot, 9, promptY + 5);
            MainCanvas.drawOutlinedText(g, new StringBuffer("# Mua ").append(GameData.equipmentNames[promptSlot]).toString(), 34, promptY + 7, 20, 8454016);
            // The last drawn prompt is recorded for input handling.
            buyPromptSlot = 4; buyPromptY = promptY;
        }
        // respawn countdown
        if (!self.alive && GameState.winningTeam < 0) {
            MainCanvas.setCurrentFont(MainCanvas.mediumFont);
            // +999 rounds the remaining milliseconds up to whole seconds.
            MainCanvas.drawOutlinedText(g, new StringBuffer("HỒI SINH SAU ").append((self.respawnMs + 999) / 1000).append("s").toString(), screenWidth / 2, viewHeight / 2 - 10, 17, 16744576);
            MainCanvas.setCurrentFont(MainCanvas.smallFont);
            MainCanvas.drawShadowText(g, "# mua trang bị • * bảng thông tin", screenWidth / 2, viewHeight / 2 + MainCanvas.mediumLineHeight - 8, 17, 14737632);
            MainCanvas.drawShadowText(g, "Phím điều hướng: xem bản đồ", screenWidth / 2, viewHeight / 2 + MainCanvas.mediumLineHeight - 6 + MainCanvas.smallLineHeight, 17, 10539263);
        }
        if (GameState.trainingMode && GameState.overlayMode == 0)
            MainCanvas.drawShadowText(g, "LUYỆN TẬP • phím mềm trái: menu", screenWidth / 2, viewHeight - MainCanvas.smallLineHeight - 2 - (self.moveCooldown > 0 ? 30 : 0), 17, 10539263);
        if (MainCanvas.errorMessage == null && Settings.lowGraphics)
            MainCanvas.drawShadowText(g, new StringBuffer().append(MainCanvas.fps).append("fps").toString(), screenWidth - 2, viewHeight - MainCanvas.smallLineHeight - 1, 24, 8421504);
    }

    // Training dummy damage summary
    private static void drawWaveStats(Graphics g, int screenWidth) {
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        int boxW = 108, boxH = (MainCanvas.smallLineHeight << 2) + 6;
        // The stats box is placed just below the minimap, whose height equals mapHeightTiles
        // pixels.
        int boxX = screenWidth - boxW - 2, boxY = GameState.mapHeightTiles + 6;
        g.setColor(659232); g.fillRoundRect(boxX, boxY, boxW, boxH, 6, 6);
        g.setColor(12619840); g.drawRoundRect(boxX, boxY, boxW - 1, boxH - 1, 6, 6);
        // Elapsed time is at least 1000 ms, so the per-second figure never divides by less than
        // one second. It is 0 before the first wave starts.
        int elapsed = GameState.waveStart < 0 ? 0 : Math.max(1000, GameState.waveEnd - GameState.waveStart + 1000);
        MainCanvas.drawShadowText(g, new StringBuffer("BÙ NHÌN • giáp ").append(GameState.dummyLabels[GameState.dummyLevel]).toString(), boxX + 4, boxY + 2, 20, 16769152);
        MainCanvas.drawShadowText(g, new StringBuffer("Tổng: ").append(MainCanvas.formatThousands(GameState.totalValue)).append(" (").append(GameState.hitCount).append(" đòn)").toString(), boxX + 4, boxY + 2 + MainCanvas.smallLineHeight, 20, 0xFFFFFF);
        // The total is widened to long before multiplying by 1000, to avoid int overflow.
        MainCanvas.drawShadowText(g, new StringBuffer("Mỗi giây: ").append(elapsed > 0 ? MainCanvas.formatThousands((int) ((long) GameState.totalValue * 1000L / elapsed)) : "0").toString(), boxX + 4, boxY + 2 + (MainCanvas.smallLineHeight << 1), 20, 8454016);
        MainCanvas.drawShadowText(g, new StringBuffer("Đòn cuối: ").append(GameState.finalHits).toString(), boxX + 4, boxY + 2 + MainCanvas.smallLineHeight * 3, 20, 16760928);
    }

    // ---------- Minimap + lane banner + arrow ----------
    private static void drawMinimap(Graphics g, Unit self) {
        int mapWidthTiles = GameState.mapWidthTiles, mapHeightTiles = GameState.mapHeightTiles;
        int screenWidth = MainCanvas.screenWidth;
        // The minimap is one pixel per tile, anchored at the top-right corner.
        int ox = screenWidth - mapWidthTiles - 2, oy = 2;
        g.setColor(12623936); g.drawRect(ox - 1, oy - 1, mapWidthTiles + 1, mapHeightTiles + 1);
        if (GameState.minimapImage != null) g.drawImage(GameState.minimapImage, ox, oy, 20);
        else { g.setColor(1718810); g.fillRect(ox, oy, mapWidthTiles, mapHeightTiles); }
        int myTeam = self.team;
        if (GameState.showDirectionHint && GameState.pingX >= 0 && MainCanvas.frameTime / 300L % 2 == 0) {
            g.setColor(16777024); g.drawRect(ox + (GameState.pingX >> 4) - 3, oy + (GameState.pingY >> 4) - 3, 6, 6);
        }
        for (int i = 0; i < GameState.unitCount; i++) {
            Unit u = GameState.units[i];
            if (!u.alive) continue;
            // Unit position to minimap: >> 4 gives pixels and a further >> 4 gives 16 px tiles.
            int ux = ox + (u.pixelX >> 4 >> 4), uy = oy + (u.pixelY >> 4 >> 4);
            int teamColour = u.team == 0 ? 6332671 : (u.team == 1 ? 16732240 : 16764992);
            switch (u.type) {
                case 0: {
                    // Enemy heroes appear on the minimap only when visible to the viewer or when
                    // revealAll is on, matching the rule used for the main view.
                    if (u.team != myTeam && !u.canAct(myTeam) && !GameState.revealAll) break;
                    g.setColor(u == self ? 0xFFFFFF : teamColour);
                    g.fillRect(ux - 1, uy - 1, 4, 4);
                    if (u == self) { g.setColor(0x000000); g.drawRect(ux - 2, uy - 2, 5, 5); }
                    break;
                }
                case 1: if (Settings.lowGraphics) break; g.setColor(teamColour); g.fillRect(ux, uy, 1, 1); break;
                case 2: case 3: {
                    g.setColor(teamColour); g.fillRect(ux - 1, uy - 1, 3, 3);
                    g.setColor(0xFFFFFF); g.drawRect(ux - 2, uy - 2, 4, 4);
                    break;
                }
                case 4: {
                    if (u.subType == 5) { g.setColor(8446207); g.fillRect(ux - 1, uy - 1, 3, 3); break; }
                    if (u.subType >= 3) {                                   // dragon camps
                        g.setColor(u.subType == 3 ? 12611839 : 16760896); g.fillRect(ux - 2, uy - 2, 5, 5);
                        g.setColor(0x000000); g.drawRect(ux - 2, uy - 2, 4, 4);
                        break;
                    }
                    g.setColor(16764992); g.fillRect(ux, uy, 2, 2);
                    break;
                }
            }
        }
        g.setColor(0xFFFFFF);
        // Option 2 draws the camera rectangle in tile units, capped at the map size.
        if (Settings.isOptionOn(2)) g.drawRect(ox + (cameraX >> 4), oy + (cameraY >> 4), Math.min(mapWidthTiles - 1, screenWidth >> 4), Math.min(mapHeightTiles - 1, viewHeight >> 4));
    }

    // ---------- Touch controls ----------
    private static void drawRadialMenu(Graphics g) {
        int screenWidth = MainCanvas.screenWidth;
        // Drawing also sets the touch geometry in MenuController, so touch hit tests use the
        // positions from the last drawn frame.
        MenuController.touchRadius = 26; MenuController.pressX = 34; MenuController.pressY = viewHeight - 36;
        g.setColor(8429760);
        g.drawArc(MenuController.pressX - MenuController.touchRadius, MenuController.pressY - MenuController.touchRadius, MenuController.touchRadius << 1, MenuController.touchRadius << 1, 0, 360);
        g.drawArc(MenuController.pressX - 8, MenuController.pressY - 8, 16, 16, 0, 360);
        MenuController.centerRadius = 22; MenuController.centerX = screenWidth - 30; MenuController.centerY = viewHeight - 32;
        g.setColor(16760928);
        g.drawArc(MenuController.centerX - MenuController.centerRadius, MenuController.centerY - MenuController.centerRadius, MenuController.centerRadius << 1, MenuController.centerRadius << 1, 0, 360);
        MainCanvas.drawShadowText(g, "ĐÁNH", MenuController.centerX, MenuController.centerY - MainCanvas.smallLineHeight / 2, 17, 16769152);
        MenuController.slotRadius = 13;
        // Offsets of the four skill buttons from the attack button, in the same order as the
        // keypad labels.
        int[][] arcPos = {{-50, 4}, {-42, -30}, {-14, -48}, {-74, -18}};
        String[] arcLabels = {"1", "3", "7", "9"};
        for (int i = 0; i < 4; i++) {
            MenuController.slotX[i] = MenuController.centerX + arcPos[i][0]; MenuController.slotY[i] = MenuController.centerY + arcPos[i][1];
            g.setColor(12623936);
            g.drawArc(MenuController.slotX[i] - MenuController.slotRadius, MenuController.slotY[i] - MenuController.slotRadius, MenuController.slotRadius << 1, MenuController.slotRadius << 1, 0, 360);
            boolean noCharge = (i < 3) && GameState.selectedUnit.skillCharges[i] <= 0;
            MainCanvas.drawShadowText(g, noCharge ? new StringBuffer("Lv").append(GameState.skillLevel(GameState.selectedUnit, i)).toString() : arcLabels[i],
                    MenuController.slotX[i], MenuController.slotY[i] - MainCanvas.smallLineHeight / 2, 17, noCharge ? 9474192 : 0xFFFFFF);
        }
    }

    // ---------- Pause / equipment / scoreboard ----------
    private static void drawPauseMenu(Graphics g) {
        String[] items = MenuController.buildMenuItems();
        int screenWidth = MainCanvas.screenWidth, screenHeight = MainCanvas.screenHeight;
        // The menu geometry is stored in fields so hitTestPauseMenu can read it. It depends on
        // drawPauseMenu having run first.
        menuRowHeight = MainCanvas.smallLineHeight + 6;
        menuWidth = Math.min(screenWidth - 20, 200);
        int menuHeight = items.length * menuRowHeight + MainCanvas.mediumLineHeight + 12;
        menuX = (screenWidth - menuWidth) / 2; menuY = (screenHeight - menuHeight) / 2;
        MainCanvas.drawPanel(g, menuX, menuY, menuWidth, menuHeight, 1054768);
        MainCanvas.setCurrentFont(MainCanvas.mediumFont);
        MainCanvas.drawShadowText(g, "TẠM DỪNG", screenWidth / 2, menuY + 4, 17, 16769152);
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        menuTopY = menuY + MainCanvas.mediumLineHeight + 8;
        for (int i = 0; i < items.length; i++) {
            int rowY = menuTopY + i * menuRowHeight;
            if (i == GameState.selectedMenuIndex) { g.setColor(2767480); g.fillRect(menuX + 6, rowY, menuWidth - 12, menuRowHeight - 2); g.setColor(16769120); g.drawRect(menuX + 6, rowY, menuWidth - 13, menuRowHeight - 3); }
            MainCanvas.drawShadowText(g, items[i], menuX + 12, rowY + 3, 20, i == GameState.selectedMenuIndex ? 0xFFFFFF : 12634336);
        }
    }
    /**
     * Returns the menu row under the point, or −1 if outside. Only the left, right and top edges
     * are checked, and the row count caps the bottom.
     */
    static int hitTestPauseMenu(int x, int y) {
        if (x < menuX || x > menuX + menuWidth || y < menuTopY) return -1;
        int index = (y - menuTopY) / menuRowHeight;
        if (index >= MenuController.buildMenuItems().length) return -1;
        return index;
    }

    private static void drawEquipmentScreen(Graphics g) {
        int screenWidth = MainCanvas.screenWidth, screenHeight = MainCanvas.screenHeight;
        Unit self = GameState.selectedUnit;

        // Full backdrop + header gradient band
        MainCanvas.fillGradient(g, 0, 0, screenWidth, screenHeight, 1713232, 527392);
        int headerH = MainCanvas.mediumLineHeight + 4;
        MainCanvas.fillGradient(g, 0, 0, screenWidth, headerH, 2765936, 1317440);
        g.setColor(12623936); g.drawLine(0, headerH, screenWidth, headerH);
        MainCanvas.setCurrentFont(MainCanvas.mediumFont);
        MainCanvas.drawShadowText(g, "TRANG BỊ", 6, 2, 20, 16771248);
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        String goldLabel = MainCanvas.formatThousands(self.hp);
        MainCanvas.drawIcon16(g, 0, screenWidth - MainCanvas.smallFont.stringWidth(goldLabel) - 24, (headerH - 16) / 2);
        MainCanvas.drawShadowText(g, goldLabel, screenWidth - 6, (headerH - MainCanvas.smallLineHeight) / 2, 24, 16769152);

        // LEFT COLUMN — hero portrait, equipped slots, category list
        leftPanelWidth = MainCanvas.landscape ? 66 : 54;
        int curY = headerH + 4;
        Portraits.draw(g, self.classIndex, self.skinIndex, 4, curY, 22);
        g.setColor(14725184); g.drawRect(3, curY - 1, 23, 23);

        iconStartX = leftPanelWidth + 4; iconY = curY;
        // Seven slots share the width right of the column, each at most 24 px.
        int slotW = Math.min(24, (screenWidth - iconStartX - 4) / 7 - 2);
        for (int i = 0; i < 7; i++) {
            int bx = iconStartX + i * (slotW + 2);
            g.setColor(659236); g.fillRect(bx, curY, slotW, slotW);
            boolean sel = MenuController.subMenuState == 2 && MenuController.skillCursor == i;
            g.setColor(sel ? 16769120 : 6969898); g.drawRect(bx, curY, slotW - 1, slotW - 1);
            if (i < self.skillCount) MainCanvas.drawIconByIndex(g, self.skillIds[i], bx + (slotW - 16) / 2, curY + (slotW - 16) / 2);
            if (sel) { g.setColor(16769120); g.drawRect(bx - 1, curY - 1, slotW + 1, slotW + 1); }
        }

        slotRowY = curY + slotW + 6; listRowHeight = MainCanvas.smallLineHeight + 8;
        for (int i = 0; i < 7; i++) {
            int my = slotRowY + i * listRowHeight;
            boolean sel = i == MenuController.category;
            if (sel) { g.setColor(2767488); g.fillRect(0, my, leftPanelWidth, listRowHeight - 1); g.setColor(16760896); g.fillRect(leftPanelWidth - 3, my, 3, listRowHeight - 1); }
            MainCanvas.drawShadowText(g, MainCanvas.truncateText(MenuController.categoryLabels[i], leftPanelWidth - 8), 5, my + 4, 20, sel ? 0xFFFFFF : 11055312);
            if (sel && MenuController.subMenuState == 0) { g.setColor(16769120); g.drawRect(0, my, leftPanelWidth - 1, listRowHeight - 2); }
        }
        g.setColor(3820160); g.drawLine(leftPanelWidth, slotRowY, leftPanelWidth, screenHeight - 1);

        // RIGHT COLUMN — available items
        int[] list = MenuController.findPath(MenuController.category);
        int itemCount = list.length;
        listLeftX = leftPanelWidth + 4; inventoryY = slotRowY;
        int listRegionW = screenWidth - listLeftX - 3;
        // Columns are at least 88 px wide, with at least one column.
        columnCount = Math.max(1, listRegionW / 88); columnWidth = listRegionW / columnCount;
        itemRowHeight = (MainCanvas.smallLineHeight << 1) + 6;
        int descH = MainCanvas.smallLineHeight * 3 + 8, hintH = MainCanvas.smallLineHeight + 2;
        int listRegionH = screenHeight - inventoryY - descH - hintH - 2;
        visibleRowCount = Math.max(1, listRegionH / itemRowHeight);
        // Scrolls the grid so the selected row stays within the visible rows.
        int selRow = GameState.shopCursor / columnCount;
        if (selRow < MenuController.itemCursor) MenuController.itemCursor = selRow;
        if (selRow >= MenuController.itemCursor + visibleRowCount) MenuController.itemCursor = selRow - visibleRowCount + 1;
        // Only rows from itemCursor to itemCursor + visibleRowCount − 1 are drawn, stopping at the
        // last item.
        for (int i = MenuController.itemCursor * columnCount; i < itemCount && i < (MenuController.itemCursor + visibleRowCount) * columnCount; i++) {
            int item = list[i];
            int row = i / columnCount - MenuController.itemCursor, col = i % columnCount;
            int bx = listLeftX + col * columnWidth, by = inventoryY + row * itemRowHeight;
            boolean sel = MenuController.subMenuState == 1 && i == GameState.shopCursor;
            boolean owned = false; for (int k = 0; k < self.skillCount; k++) if (self.skillIds[k] == item) { owned = true; break; }
            boolean canAfford = self.hp >= GameData.itemStats[item][1];
            g.setColor(sel ? 2767488 : 1186364); g.fillRect(bx, by, columnWidth - 3, itemRowHeight - 3);
            g.setColor(sel ? 16769120 : 2765920); g.drawRect(bx, by, columnWidth - 4, itemRowHeight - 4);
            MainCanvas.drawIconByIndex(g, item, bx + 3, by + (itemRowHeight - 3 - 16) / 2);

            // The text is clipped to the cell so long names cannot spill into the next column. The
            // full-screen clip is restored after each item.
            g.setClip(bx + 22, by, columnWidth - 26, itemRowHeight);
            MainCanvas.drawShadowText(g, MainCanvas.truncateText(GameData.equipmentNames[item], columnWidth - 28), bx + 22, by + 2, 20, 0xFFFFFF);
            MainCanvas.drawShadowText(g, Integer.toString(GameData.itemStats[item][1]), bx + 22, by + 2 + MainCanvas.smallLineHeight, 20, canAfford ? 16764992 : 16740448);
            int duplicate = 0; for (int k = 0; k < self.skillCount; k++) if (self.skillIds[k] == item) duplicate++;
            // Owned items show how many copies the unit has and the stat percentage a further copy
            // would give.
            if (owned) MainCanvas.drawShadowText(g, new StringBuffer("x").append(duplicate).append("→").append(GameState.buyPercent(self, item)).append("%").toString(), bx + columnWidth - 6, by + 2 + MainCanvas.smallLineHeight, 24, 6356864);
            else       MainCanvas.drawShadowText(g, MainCanvas.truncateText(GameData.equipmentEffects[item], columnWidth - 60), bx + columnWidth - 6, by + 2 + MainCanvas.smallLineHeight, 24, 8425664);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        if (MenuController.itemCursor > 0)
            MainCanvas.drawShadowText(g, "▲", listLeftX + listRegionW / 2, inventoryY - MainCanvas.smallLineHeight + 2, 17, 16769120);
        if ((MenuController.itemCursor + visibleRowCount) * columnCount < itemCount)
            MainCanvas.drawShadowText(g, "▼", listLeftX + listRegionW / 2, inventoryY + visibleRowCount * itemRowHeight - 4, 17, 16769120);

        // RIGHT COLUMN — item description panel
        int panelY = screenHeight - descH - hintH;
        g.setColor(659236); g.fillRect(listLeftX, panelY, listRegionW, descH - 2);
        g.setColor(6969898); g.drawRect(listLeftX, panelY, listRegionW - 1, descH - 3);
        int featured = -1;
        // In slot mode an empty slot shows "Ô trống". In list mode the shopCursor item is
        // featured.
        if (MenuController.subMenuState == 2) featured = MenuController.skillCursor < self.skillCount ? self.skillIds[MenuController.skillCursor] : -1;
        else if (GameState.shopCursor < itemCount) featured = list[GameState.shopCursor];
        if (featured >= 0) {
            MainCanvas.setCurrentFont(MainCanvas.mediumFont);
            MainCanvas.drawShadowText(g, MainCanvas.truncateText(GameData.equipmentNames[featured], listRegionW - 60), listLeftX + 4, panelY + 2, 20, 16771248);
            MainCanvas.setCurrentFont(MainCanvas.smallFont);
            // The sell price is 60% of the cost, rounded down: 1000 gives 600.
            MainCanvas.drawShadowText(g, MenuController.subMenuState == 2 ? new StringBuffer("Bán: ").append(GameData.itemStats[featured][1] * 6 / 10).toString() : Integer.toString(GameData.itemStats[featured][1]), listLeftX + listRegionW - 4, panelY + 2, 24, 16764992);
            MainCanvas.drawShadowText(g, MainCanvas.truncateText(ItemInfo.itemHint(featured), listRegionW - 8), listLeftX + 4, panelY + 3 + MainCanvas.smallLineHeight, 20, 13160688);
            int effectId = GameData.itemStats[featured][17];
            // Below 100%, the duplicate rule takes the line. The passive is named only when the
            // item is not a duplicate.
            int restrict = MenuController.subMenuState == 2 ? GameState.sellPercent(self, MenuController.skillCursor) : GameState.buyPercent(self, featured);
            MainCanvas.drawShadowText(g, MainCanvas.truncateText(restrict < 100
                            ? new StringBuffer("Trùng: nhận ").append(restrict).append("% chỉ số").append(effectId > 0 ? ", không nội tại" : "").toString()
                            : (effectId > 0 ? new StringBuffer("Nội tại: ").append(GameData.passiveNames[effectId]).toString() : ""), listRegionW - 8),
                    listLeftX + 4, panelY + 4 + (MainCanvas.smallLineHeight << 1), 20, restrict < 100 ? 16756832 : 9494688);
        } else MainCanvas.drawShadowText(g, "Ô trống", listLeftX + 4, panelY + 4, 20, 8425664);

        MainCanvas.drawShadowText(g, MainCanvas.truncateText(MenuController.subMenuState == 2
                ? "5: bán (60%) • ↓ về danh sách • #: đóng" : MenuController.subMenuState == 0
                ? "↑↓ đổi nhóm • → chọn đồ • #: đóng" : "5: mua • ←: nhóm • ↑: ô đồ • phím trái: mua nhanh • #: đóng",
                screenWidth - 8), screenWidth / 2, screenHeight - MainCanvas.smallLineHeight - 1, 17, 16769152);
    }

    // Touch: the hint line closes, the left column picks a category, the slot row and item grid select (a second tap activates)
    static void handleTouch(int x, int y) {
        // A tap on the bottom hint line closes the screen.
        if (y > MainCanvas.screenHeight - MainCanvas.smallLineHeight - 4) { GameState.overlayMode = 0; return; }
        // Choosing a category resets the cursor and scroll and moves focus to the item list.
        if (x < leftPanelWidth && y >= slotRowY) { int i = (y - slotRowY) / listRowHeight; if (i < 7) { MenuController.category = i; GameState.shopCursor = 0; MenuController.itemCursor = 0; MenuController.subMenuState = 1; } return; }
        if (y >= iconY && y < slotRowY - 4 && x >= iconStartX) {                // equipment slot
            int i = (x - iconStartX) / 26; if (i < 6) { if (MenuController.subMenuState == 2 && MenuController.skillCursor == i) { MenuController.handleMenuInput(5, -1); return; } MenuController.subMenuState = 2; MenuController.skillCursor = i; } return;
        }
        if (x >= listLeftX && y >= inventoryY && y < inventoryY + visibleRowCount * itemRowHeight) {
            int i = (y - inventoryY) / itemRowHeight + MenuController.itemCursor, col = Math.min(columnCount - 1, (x - listLeftX) / Math.max(1, columnWidth));
            i = i * columnCount + col;
            if (i < MenuController.findPath(MenuController.category).length) { if (MenuController.subMenuState == 1 && GameState.shopCursor == i) { MenuController.handleMenuInput(5, -1); return; } MenuController.subMenuState = 1; GameState.shopCursor = i; }
        }
    }

    private static void drawScoreboard(Graphics g) {
        int screenWidth = MainCanvas.screenWidth, screenHeight = MainCanvas.screenHeight;
        // With more than 10 heroes the teams are shown side by side with shorter rows.
        boolean twoColumns = GameState.heroCount > 10;
        int rowCount = twoColumns ? GameState.maxTeamSize + 1 : GameState.heroCount + 2;
        // The row height shrinks when needed so all rows fit under the title.
        int rowHeight = Math.min(MainCanvas.smallLineHeight + 3, (screenHeight - MainCanvas.mediumLineHeight - 24) / rowCount);
        int panelHeight = rowCount * rowHeight + MainCanvas.mediumLineHeight + 18;
        int panelY = Math.max(2, (screenHeight - panelHeight) / 2);
        MainCanvas.drawPanel(g, 2, panelY, screenWidth - 4, Math.min(screenHeight - 4, panelHeight), 922664);
        MainCanvas.setCurrentFont(MainCanvas.mediumFont);
        MainCanvas.drawShadowText(g, new StringBuffer("BẢNG THÔNG TIN  ").append(MainCanvas.formatTime((long) GameState.elapsedTicks)).toString(), screenWidth / 2,
                panelY + 4, 17, 16769152);
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        int listTop = panelY + MainCanvas.mediumLineHeight + 8;
        int rowY = listTop;
        int teamWidth = twoColumns ? (screenWidth - 12) / 2 : screenWidth - 12;
        for (int team = 0; team < 2; team++) {
            int left = twoColumns ? 6 + team * teamWidth : 6;
            if (twoColumns) rowY = listTop;
            g.setColor(team == 0 ? 1716320 : 5249562);
            g.fillRect(left, rowY, teamWidth - 1, rowHeight - 1);
            MainCanvas.drawShadowText(g, new StringBuffer().append(team == 0 ? "XANH " : "ĐỎ ").append(GameState.teamKills[team]).toString(),
                    left + 4, rowY + 1, 20, team == 0 ? 8433919 : 16748688);
            MainCanvas.drawShadowText(g, twoColumns ? "K/D/A" : "Lv  K/D/A  Lính", left + teamWidth - 5, rowY + 1, 24, 12632256);
            rowY += rowHeight;
            for (int k = 0; k < GameState.heroCount; k++) {
                Unit hero = GameState.heroes[k];
                if (hero.team == team) {
                    if (hero.isPlayer) {
                        g.setColor(3814416);
                        g.fillRect(left, rowY, teamWidth - 1, rowHeight - 1);
                    }
                    Portraits.draw(g, hero.classIndex, hero.skinIndex, left + 2, rowY, Math.min(rowHeight - 1, 14));
                    int nameX = left + 20;
                    // The name is clipped before the stats column so long names cannot overlap it.
                    g.setClip(nameX, rowY, teamWidth - 20 - (twoColumns ? 44 : 100), rowHeight);
                    MainCanvas.drawShadowText(g,
                            new StringBuffer().append(hero.name)
                            .append(hero.alive ? ""
                            : new StringBuffer(" (").append((hero.respawnMs + 999) / 1000).append("s)").toString()).toString(),
                            nameX, rowY + 1, 20, hero.isPlayer ? 16777088 : hero.alive ? 0xFFFFFF : 8421504);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    MainCanvas.drawShadowText(g,
                            twoColumns
                            ? new StringBuffer().append(hero.kills).append("/").append(hero.deaths).append("/").append(hero.assists).toString()
                            : new StringBuffer().append(hero.level).append("  ").append(hero.kills).append("/").append(hero.deaths)
                            .append("/").append(hero.assists).append("  ").append(hero.creepScore).toString(), left + teamWidth - 5, rowY + 1, 24,
                            14737632);
                    rowY += rowHeight;
                }
            }
        }
    }

    private static void drawScrollArrow(Graphics g, int cx, int ny) {
        int pose = (int) (MainCanvas.frameTime / 250L % 2);          // flick between 2 poses
        g.setColor(1056832); g.fillRect(cx - 6, ny - 1, 13, 8); g.fillTriangle(cx - 6, ny + 7, cx + 7, ny + 7, cx, ny + 13);
        g.setColor(pose == 0 ? 6340863 : 9494783); g.fillRect(cx - 5, ny, 11, 7); g.fillTriangle(cx - 5, ny + 7, cx + 6, ny + 7, cx, ny + 12);
        g.setColor(0xFFFFFF); g.drawLine(cx, ny + 1, cx, ny + 9); g.drawLine(cx - 3, ny + 3, cx + 3, ny + 3);
    }

    private static void drawRespawnTimers(Graphics g, int screenWidth, int viewHeight) {
        if (GameState.trainingMode) return;
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        for (int i = 0; i < GameState.structureCount; i++) {
            if (GameState.structureTypes[i] != 3 && GameState.structureTypes[i] != 4) continue;   // camps only
            Unit camp = GameState.structures[i];
            // Only camps that are down and still waiting to respawn are listed.
            if (camp == null || camp.alive || camp.respawnAt <= GameState.elapsedTicks) continue;
            int sx = GameState.structureX[i] - cameraX, sy = GameState.structureY[i] - cameraY;
            if (sx < -60 || sx > screenWidth + 60 || sy < -20 || sy > viewHeight + 20) continue;
            int labelC = (GameState.structureTypes[i] == 3) ? 16771232 : 12615935;
            MainCanvas.drawOutlinedText(g, GameState.structureTypes[i] == 3 ? "Rồng Hắc Ám" : "Rồng Bạo Chúa", sx, sy - MainCanvas.smallLineHeight - 2, 17, labelC);
            // A respawnAt at or above Integer.MAX_VALUE marks a camp that never returns.
            if (camp.respawnAt >= Integer.MAX_VALUE)
                MainCanvas.drawOutlinedText(g, "đã bị hạ vĩnh viễn", sx, sy, 17, 12632256);
            else
                MainCanvas.drawOutlinedText(g, new StringBuffer("xuất hiện sau ").append(MainCanvas.formatTime((long) (camp.respawnAt - GameState.elapsedTicks))).toString(), sx, sy, 17, 0xFFFFFF);
        }
    }

    private static void drawOffscreenArrow(Graphics g, Unit self) {
        int screenWidth = MainCanvas.screenWidth, pingX, pingY, laneIndex, tx, ty;
        // The ping is computed lazily the first time it is needed.
        if (GameState.pingX < 0) GameState.computeMinimapPing();
        pingX = GameState.pingX; pingY = GameState.pingY; laneIndex = GameState.pingLane < 0 ? 2 : GameState.pingLane;
        int laneColor = Lanes.laneColors[laneIndex] | 0x404040;
        int distance = GameState.approxDistance((self.pixelX >> 4) - pingX, (self.pixelY >> 4) - pingY);
        // The hint ends once the viewer is within 110 px of the ping or after 150000 ticks. Either
        // way it shows a toast once and clears the flag.
        if (distance < 110 || GameState.elapsedTicks > 150000) {          // arrived (or hint expired)
            GameState.showDirectionHint = false;
            MainCanvas.showToast(new StringBuffer("Đã tới vị trí: ").append(Lanes.laneShortNames[laneIndex]).toString());
            return;
        }
        // Big hint banner early in the match
        if (GameState.elapsedTicks < 7000) {
            int barY = viewHeight / 2 - 50, barH = MainCanvas.mediumLineHeight + MainCanvas.smallLineHeight + 8;
            MainCanvas.fillGradient(g, 0, barY, screenWidth, barH, 1056832, 395800);
            g.setColor(laneColor); g.drawLine(0, barY, screenWidth, barY); g.drawLine(0, barY + barH - 1, screenWidth, barY + barH - 1);
            MainCanvas.setCurrentFont(MainCanvas.mediumFont);
            MainCanvas.drawOutlinedText(g, new StringBuffer("BẠN ĐI: ").append(Lanes.laneLongNames[laneIndex]).toString(), screenWidth / 2, barY + 3, 17, laneColor);
            MainCanvas.setCurrentFont(MainCanvas.smallFont);
            MainCanvas.drawShadowText(g, laneIndex == 1 ? "Theo mũi tên tới bãi quái đầu tiên" : "Theo mũi tên tới trụ ngoài của đường", screenWidth / 2, barY + 5 + MainCanvas.mediumLineHeight, 17, 0xFFFFFF);
        }
        int arrowX = pingX - cameraX, arrowY = pingY - cameraY;
        int bob = (int) (MainCanvas.frameTime / 120L % 6L); if (bob > 3) bob = 6 - bob;         // float bob
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        // The on-screen arrow is used only if the marker lies inside the view, clear of the edges
        // and below the top panel.
        if (arrowX > 8 && arrowX < screenWidth - 8 && arrowY > (MainCanvas.smallLineHeight << 1) + 8 && arrowY < viewHeight - 8) {
            ty = arrowY - 26 - bob;                                                   // on-screen: point down onto the marker
            g.setColor(0x000000); g.fillTriangle(arrowX - 8, ty - 1, arrowX + 8, ty - 1, arrowX, ty + 11);
            g.setColor(laneColor); g.fillTriangle(arrowX - 6, ty, arrowX + 6, ty, arrowX, ty + 9);
            MainCanvas.drawOutlinedText(g, Lanes.laneShortNames[laneIndex], arrowX, ty - MainCanvas.smallLineHeight - 1, 17, laneColor);
            return;
        }
        int centreX = screenWidth / 2, centreY = viewHeight / 2;
        double vx = arrowX - centreX, vy = arrowY - centreY, vlen = Math.sqrt(vx * vx + vy * vy);
        if (vlen < 1) return;
        vx /= vlen; vy /= vlen;
        int maxX = screenWidth / 2 - 18, maxY = viewHeight / 2 - 18 - MainCanvas.smallLineHeight;
        // The arrow is projected from the centre to the edge of an inset rectangle: the smaller
        // ratio picks the side hit first. For example, with direction (1, 0) and maxX 102, the tip
        // lands 102 px right of centre. Near-zero components are treated as infinite.
        double lx = Math.abs(vx) > 0.001 ? maxX / Math.abs(vx) : 1e9, ly = Math.abs(vy) > 0.001 ? maxY / Math.abs(vy) : 1e9;
        double scale = Math.min(lx, ly);
        tx = centreX + (int) (vx * (scale - bob)); ty = centreY + (int) (vy * (scale - bob));
        // The triangle tip points along v, and its two back corners sit 6 px behind and 9 px to
        // each side.
        int p1x = tx + (int) (vx * 12), p1y = ty + (int) (vy * 12), p2x = tx - (int) (vx * 6 - vy * 9), p2y = ty - (int) (vy * 6 + vx * 9), p3x = tx - (int) (vx * 6 + vy * 9), p3y2 = ty - (int) (vy * 6 - vx * 9);
        g.setColor(0x000000); g.fillTriangle(p1x + 1, p1y + 1, p2x + 1, p2y + 1, p3x + 1, p3y2 + 1);
        g.setColor(laneColor); g.fillTriangle(p1x, p1y, p2x, p2y, p3x, p3y2);
        g.setColor(0xFFFFFF); g.drawLine(p1x, p1y, p2x, p2y); g.drawLine(p1x, p1y, p3x, p3y2);
        tx = tx - (int) (vx * 16); ty = ty - (int) (vy * 16) - MainCanvas.smallLineHeight / 2;
        MainCanvas.drawOutlinedText(g, Lanes.laneShortNames[laneIndex], tx, ty, 17, laneColor);
    }

    private static void drawDefeatBanner(Graphics g) {
        // win is 1 when the winning team is the viewer's team.
        int screenWidth = MainCanvas.screenWidth, win = GameState.winningTeam == GameState.selectedUnit.team ? 1 : 0;
        int barY = viewHeight / 2 - 30;
        MainCanvas.fillGradient(g, 0, barY, screenWidth, 56, win != 0 ? 6967312 : 5246992, 1052704);
        g.setColor(win != 0 ? 16764992 : 16732240); g.drawLine(0, barY, screenWidth, barY); g.drawLine(0, barY + 55, screenWidth, barY + 55);
        MainCanvas.setCurrentFont(MainCanvas.largeFont);
        MainCanvas.drawOutlinedText(g, win != 0 ? "CHIẾN THẮNG" : "THẤT BẠI", screenWidth / 2, barY + 8, 17, win != 0 ? 16769120 : 16736352);
        MainCanvas.setCurrentFont(MainCanvas.smallFont);
        MainCanvas.drawShadowText(g, win != 0 ? "Nhà chính đối thủ đã bị phá hủy!" : "Nhà chính của bạn đã bị phá hủy!", screenWidth / 2, barY + 12 + MainCanvas.largeLineHeight, 17, 0xFFFFFF);
    }
}
