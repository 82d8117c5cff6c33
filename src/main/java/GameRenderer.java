/*
 * Draws each match frame from static state held in CameraManager, GameCanvas and GameProgress,
 * with renderScene as the entry point that calls every other draw helper. It first fixes the
 * camera offset and clips drawing to the map view above a 46 px bottom bar. Inside that clip it
 * paints terrain, zones, depth-sorted units, projectiles, effects and floating labels in that
 * order. It then lifts the clip for the HUD, cards, touch controls, guide arrow, banners and
 * overlay screens. Layout fields written while drawing are read back by hitTestPauseMenu and
 * handleTouch, so touch hits follow the last drawn frame. Several sprite sheets load lazily on
 * first use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds only static members, so camera, layout and lazily loaded images persist from frame to
 * frame and are shared by every caller.
 */
final class GameRenderer {
    /**
     * Top-left map pixel shown at the view's origin. Every world position becomes a screen
     * position by subtracting these, so renderScene must set them before any world helper runs.
     */
    private static int cameraX, cameraY;
    /**
     * Height of the map view above the bottom bar. renderScene sets it each frame to screenHeight
     * minus 46, and the HUD, cards, banners and touch geometry all place themselves relative to
     * it.
     */
    static int viewHeight;
    private static int bottomBarHeight;
    /**
     * Scratch list of unit indexes that pass culling, rebuilt by drawUnitsLayer every frame. It
     * holds at most 150 entries, so a 151st visible unit would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] visibleUnitIndexes = new int[150];
    /**
     * Number of valid entries at the front of visibleUnitIndexes; entries past it are stale from
     * earlier frames.
     */
    private static int visibleUnitCount;
    /**
     * Twelve flat colours for the low-detail tile path, one per tile type 0 to 11.
     */
    private static int[] terrainColors = {
            4164154, 3966264, 13218954, 6186096, 2050594, 3050042,
            3116976, 9080732, 3832552, 14694970, 3814466, 10786918
    };
    /**
     * Per-projectile scratch values. drawProjectiles sets both for each projectile before drawing
     * it and reads them only within that same iteration.
     */
    private static int spriteTransform;
    private static boolean isDiagonal;
    /**
     * Pause menu geometry written by drawPauseMenu and read by hitTestPauseMenu. Until the menu
     * has been drawn once, menuRowHeight is 0.
     */
    private static int menuX, menuY, menuWidth, menuRowHeight, menuTopY;
    /**
     * Item grid column count. It starts at 2 and is replaced by drawEquipmentScreen with a value
     * of at least 1 each time the shop is drawn.
     */
    static int columnCount = 2;
    /**
     * Equipment screen layout, recorded while drawing so handleTouch can map a tap back onto the
     * same categories, slots and item cells.
     */
    private static int leftPanelWidth, categoryListY, categoryRowHeight;
    private static int listLeftX, inventoryY, columnWidth, itemRowHeight, visibleRowCount;
    private static int slotStartX, slotY;

    /**
     * Sheets loaded lazily the first time a unit or effect needs them. While a field is null, the
     * load is tried again at the next use.
     */
    static Image towerImage, nexusImage, barracksImage, soldierImage;
    /**
     * Cannon (40 px cells) and catapult (60 px cells) sheets. drawUnitBody loads them, and the
     * sinking effect in drawEffects reuses them.
     */
    private static Image cannonImage, catapultImage;

    // Position of the last drawn buy prompt
    static int buyPromptSlot, buyPromptY;

    // ---------- Scene ----------
    static void renderScene(Graphics g) {
        int screenWidth = GameCanvas.screenWidth, screenHeight = GameCanvas.screenHeight;
        Unit self = CameraManager.localPlayer;
        // Without a local player or tile grid the whole screen is blacked out and nothing else is
        // drawn, not even the HUD. Every later step relies on both being non-null.
        if (self == null || CameraManager.tileGrid == null) { g.setColor(0x000000); g.fillRect(0, 0, screenWidth, screenHeight); return; }

        // The bottom bar height is fixed at 46 px. viewHeight is set here first because every
        // helper below reads it.
        bottomBarHeight = 46; viewHeight = screenHeight - bottomBarHeight;
        // The camera centres on the focus point within the map view and sits 6 px higher than
        // centre. For example, a 240 px screen with cameraTileX 500 gives cameraX 380.
        cameraX = CameraManager.cameraCenterX - screenWidth / 2;
        // Vertical example: screenHeight 320 gives viewHeight 274, so cameraCenterY 400 yields 400
        // - 137 - 6 = 257.
        cameraY = CameraManager.cameraCenterY - viewHeight / 2 - 6;
        // The minimum clamps run before the maximum clamps, so on a map smaller than the view the
        // second clamp wins and the offset goes negative. A 200 px wide map on a 240 px screen
        // gives cameraX -40, which pins the map's right edge to the screen's right edge.
        if (cameraX < 0) cameraX = 0;
        if (cameraY < 0) cameraY = 0;
        if (cameraX > CameraManager.mapPixelWidth  - screenWidth) cameraX = CameraManager.mapPixelWidth  - screenWidth;
        if (cameraY > CameraManager.mapPixelHeight - viewHeight)  cameraY = CameraManager.mapPixelHeight - viewHeight;

        // Clips world drawing to the map view so terrain, units and labels never paint over the
        // bottom bar. The clip is widened again before the HUD.
        g.setClip(0, 0, screenWidth, viewHeight);
        // There are two terrain paths. A loaded map draws from a per-tile colour buffer or 128 px
        // image chunks, while the built-in map draws 16 px cells from tlImage, one per tile.
        if (CameraManager.loadedMap) {
            int mapWidthTiles = CameraManager.mapWidth, mapHeightTiles = CameraManager.mapHeight;
            // Overview mode falls back to one solid colour per 16 px tile on the lowest detail
            // level, or when there is no tile set. The loops start and stop at the map edges because
            // tileColors has exactly mapWidthTiles * mapHeightTiles entries.
            if (GameProgress.quality == 2 || CameraManager.imageCache == null) {
                // Solid per-tile colours.
                int[] tileColors = CameraManager.pixelBuffer;
                // Rows run from the tile under cameraY to the tile under the view's bottom edge
                // inclusive, so a partly visible last row is covered. For cameraY 257 and
                // viewHeight 274 that is rows 16 to 33. Math.max guards against a negative camera
                // offset.
                for (int row = Math.max(0, cameraY >> 4); row <= (cameraY + viewHeight) >> 4 && row < mapHeightTiles; row++)
                    for (int col = Math.max(0, cameraX >> 4); col <= (cameraX + screenWidth) >> 4 && col < mapWidthTiles; col++) {
                        // The mask keeps the low 24 colour bits and drops the top byte of the
                        // buffer entry.
                        g.setColor(tileColors[row * mapWidthTiles + col] & 0xFFFFFF);
                        // col << 4 and row << 4 turn tile indexes back into map pixels before the
                        // camera offset is subtracted.
                        g.fillRect((col << 4) - cameraX, (row << 4) - cameraY, 16, 16);
                    }
            } else {
                // Chunks are 128 px, so >> 7 divides by 128. The - 1 keeps a view ending exactly
                // on a chunk border from asking for one more chunk. With cameraX 380 and a 240 px
                // screen, columns 2 to 4 are fetched.
                for (int row = cameraY >> 7; row <= (cameraY + viewHeight - 1) >> 7; row++)
                    for (int col = cameraX >> 7; col <= (cameraX + screenWidth - 1) >> 7; col++) {
                        Image tileImage = CameraManager.getTileImage(col, row);
                        // A missing tile image is painted as a flat 128
                        // px block so no gap shows through.
                        if (tileImage != null) g.drawImage(tileImage, (col << 7) - cameraX, (row << 7) - cameraY, Graphics.TOP | Graphics.LEFT);
                        else { g.setColor(3824170); g.fillRect((col << 7) - cameraX, (row << 7) - cameraY, 128, 128); }
                    }
            }
            // The decorations below are drawn only at quality 0: glints on type-6 tiles and
            // pulsing rings on live camps.
            if (GameProgress.quality == 0) {
                // Tiles of type 6 twinkle with a faint glint.
                byte[] tileTypes = CameraManager.tileGrid;
                // twinklePhase advances by one every 140 ms and drives both which tiles glint and
                // where the glint sits.
                int twinklePhase = (int) (GameCanvas.frameTime / 140L);
                g.setColor(13169919);
                for (int row = Math.max(0, cameraY >> 4); row <= (cameraY + viewHeight) >> 4 && row < mapHeightTiles; row++)
                    for (int col = Math.max(0, cameraX >> 4); col <= (cameraX + screenWidth) >> 4 && col < mapWidthTiles; col++)
                        if (tileTypes[row * mapWidthTiles + col] == 6 && ((col * 7 + row * 13 + twinklePhase) % 29) == 0) {
                            // About one type-6 tile in 29 glints at a time, chosen by (col*7 +
                            // row*13 + phase) mod 29, so the lit set shifts each phase. The & 11
                            // mask keeps the x offset in {0,1,2,3,8,9,10,11} and the & 9 mask
                            // keeps the y offset in {0,1,8,9}. For example, col 10 at phase 0
                            // gives 50 & 11 = 2 px across.
                            int glintX = (col << 4) - cameraX + ((col * 5 + twinklePhase) & 11);
                            int glintY = (row << 4) - cameraY + ((row * 3 + twinklePhase) & 9);
                            // A 2 by 1 and a 1 by 3 rectangle overlap into a small plus-shaped
                            // glint.
                            g.fillRect(glintX, glintY, 2, 1); g.fillRect(glintX + 1, glintY - 1, 1, 3);
                        }
                // Only entities of type 3 or 4 whose camp unit exists and is alive get a ring. The
                // radius cycles from 34 to 39 every 120 ms, and the ellipse is half as tall as it
                // is wide.
                for (int i = 0; i < CameraManager.entityCount; i++)
                    if ((CameraManager.entityType[i] == 3 || CameraManager.entityType[i] == 4) && CameraManager.campUnits[i] != null && CameraManager.campUnits[i].alive) {
                        int spx = CameraManager.entityX[i] - cameraX, spy = CameraManager.entityY[i] - cameraY;
                        // Camps more than 60 px beyond either side, or more than 40 px beyond the
                        // top or bottom of the view, are skipped; the wider side margin leaves
                        // room for the ring's width.
                        if (spx < -60 || spy < -40 || spx > screenWidth + 60 || spy > viewHeight + 40) continue;
                        int ringRadius = 34 + (int) (GameCanvas.frameTime / 120L % 6);
                        g.setColor(CameraManager.entityType[i] == 3 ? 9457888 : 14725184);
                        g.drawArc(spx - ringRadius, spy - ringRadius / 2, ringRadius << 1, ringRadius, 0, 360);
                    }
            }
        } else {
            // The tile range is not clamped here. Instead, each row and column is bounds-checked
            // inside the loops.
            int startTileX = cameraX >> 4, startTileY = cameraY >> 4;
            int endTileX   = (cameraX + screenWidth) >> 4, endTileY   = (cameraY + viewHeight) >> 4;
            // Flat mode paints solid colours when low detail is set or when either the tile sheet
            // or the per-tile sprite indexes are missing.
            boolean flat = (GameProgress.lowDetail || GameCanvas.tlImage == null || CameraManager.tileSprites == null);
            byte[] tileTypes = CameraManager.tileGrid;
            int mapWidthTiles = CameraManager.mapWidth;
            Image tlImg = GameCanvas.tlImage;
            boolean normal = (GameProgress.quality == 0);
            // At quality 0, glint cycles 0 to 3 every 280 ms, animating tile frame 10 through
            // frames 10 to 13. Otherwise it stays 0.
            int glint = normal ? (int) (GameCanvas.frameTime / 280L % 4) : 0;

            for (int tileY = startTileY; tileY <= endTileY; tileY++) {
                if (tileY < 0 || tileY >= CameraManager.mapHeight) continue;
                int ry = (tileY << 4) - cameraY;
                for (int tileX = startTileX; tileX <= endTileX; tileX++) {
                    if (tileX < 0 || tileX >= mapWidthTiles) continue;
                    // i indexes tileTypes, tileSprites and tileEdgeMasks alike, since all are laid
                    // out row by row with mapWidthTiles entries per row.
                    int i = tileY * mapWidthTiles + tileX, tileType = tileTypes[i];
                    int rx = (tileX << 4) - cameraX;
                    if (flat) {
                        // The tile type indexes terrainColors directly, so every value in tileTypes
                        // must be between 0 and 11.
                        g.setColor(terrainColors[tileType]);
                        g.fillRect(rx, ry, 16, 16);
                        // Types 4 and 3 get a 12 px disc on top of the base colour, each in its
                        // own shade.
                        if (tileType == 4 || tileType == 3) { g.setColor(tileType == 4 ? 3111472 : 8028300); g.fillArc(rx + 2, ry + 1, 12, 12, 0, 360); }
                    } else {
                        int tileFrame = CameraManager.tileSprites[i];
                        if (tileFrame == 10) tileFrame += glint;          // animated tile frames
                        // Tile frames sit in row 0 of the sheet, 16 px apart, so frame f starts at
                        // x = f << 4.
                        g.drawRegion(tlImg, tileFrame << 4, 0, 16, 16, Sprite.TRANS_NONE, rx, ry, Graphics.TOP | Graphics.LEFT);
                        // cliffs is a bitmask of overlays taken from row 2 (y 16) of the tile
                        // sheet. Bits 0 to 3 map to columns 2 to 5, bits 4 to 7 to columns 6 to 9,
                        // bits 10 to 13 to columns 11 to 14, and bits 8 and 9 to columns 0 and 1.
                        short cliffs = CameraManager.tileEdgeMasks[i];
                        // When quality is not 0 the twelve direction overlays are skipped, but the
                        // bit 8 and bit 9 overlays are still drawn.
                        if (cliffs != 0) {
                            if (normal) {
                                for (int dir = 0; dir < 4; dir++) {
                                    if ((cliffs & (1 << dir)) != 0)        g.drawRegion(tlImg, (dir + 2) << 4, 16, 16, 16, Sprite.TRANS_NONE, rx, ry, Graphics.TOP | Graphics.LEFT);
                                    if ((cliffs & (1 << (dir + 4))) != 0)  g.drawRegion(tlImg, (dir + 6) << 4, 16, 16, 16, Sprite.TRANS_NONE, rx, ry, Graphics.TOP | Graphics.LEFT);
                                    if ((cliffs & (1 << (dir + 10))) != 0) g.drawRegion(tlImg, (dir + 11) << 4, 16, 16, 16, Sprite.TRANS_NONE, rx, ry, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            if ((cliffs & 0x100) != 0) g.drawRegion(tlImg,  0, 16, 16, 16, Sprite.TRANS_NONE, rx, ry, Graphics.TOP | Graphics.LEFT);
                            if ((cliffs & 0x200) != 0) g.drawRegion(tlImg, 16, 16, 16, 16, Sprite.TRANS_NONE, rx, ry, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
            if (normal) {
                // Cores pulse.
                for (int i = 0; i < CameraManager.entityCount; i++)
                    if (CameraManager.entityType[i] >= 3) {
                        // Uses the same culling margins as the camp rings: 60 px sideways and 40
                        // px vertically.
                        int spx = CameraManager.entityX[i] - cameraX, spy = CameraManager.entityY[i] - cameraY;
                        if (spx < -60 || spy < -40 || spx > screenWidth + 60 || spy > viewHeight + 40) continue;
                        // arcStep runs from 0 to 11. Each step rotates the open 300° arc by 30°, so the
                        // arc makes one full turn every 1.8 s.
                        int arcStep = (int) (GameCanvas.frameTime / 150L % 12);
                        g.setColor(CameraManager.entityType[i] == 3 ? 8405200 : 13652000);
                        g.drawArc(spx - 42, spy - 22, 84, 44, arcStep * 30, 300);
                        // A fixed full ellipse sits just inside the rotating open arc.
                        g.drawArc(spx - 40, spy - 21, 80, 42, 0, 360);
                    }
            }
            // Both base rings are drawn every frame with no culling; the clip hides any part
            // outside the view.
            for (int side = 0; side < 2; side++) {
                int spx = CameraManager.baseX[side] - cameraX, spy = CameraManager.baseY[side] - cameraY;
                g.setColor(side == 0 ? 3832552 : 14694970);
                g.drawArc(spx - 56, spy - 56, 112, 112, 0, 360);
            }
        }

        // World layers are drawn back to front: zones under units, then units sorted by depth,
        // then projectiles and effects on top.
        drawUnitRanges(g);
        drawUnitsLayer(g, screenWidth, viewHeight);
        drawProjectiles(g);
        drawEffects(g);

        // There are 14 floating label slots. Each is drawn twice, first black offset by 1 px as a
        // shadow, then in its own colour.
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // A label slot is shown only while its timer is positive and it has text.
        for (int i = 0; i < 14; i++)
            if (CameraManager.messageTimer[i] > 0 && CameraManager.messageText[i] != null) {
                // Label positions are map pixels, so only the camera offset is subtracted.
                int lx = CameraManager.messageX[i] - cameraX, ly = CameraManager.messageY[i] - cameraY;
                g.setColor(0x000000);
                GameCanvas.drawText(g, CameraManager.messageText[i], lx + 1, ly + 1, Graphics.HCENTER | Graphics.BOTTOM);
                g.setColor(CameraManager.messageColor[i]);
                GameCanvas.drawText(g, CameraManager.messageText[i], lx, ly, Graphics.HCENTER | Graphics.BOTTOM);
            }
        // Camp respawn labels are still drawn inside the map clip.
        drawRespawnTimers(g, screenWidth, viewHeight);

        // Restores the full-screen clip so the HUD can paint into the bottom bar.
        g.setClip(0, 0, screenWidth, screenHeight);
        // drawHud also draws the minimap and status badges. The card, touch controls, guide arrow
        // and banners are drawn after it so they sit on top.
        drawHud(g, self);
        drawSelectedUnitCard(g, self);
        if (GameCanvas.pointerSupported && GameProgress.touchButtons) drawTouchControls(g);
        // drawOffscreenArrow may itself turn laneGuideOn off once the player arrives.
        if (CameraManager.laneGuideOn && CameraManager.overlayMode == 0 && CameraManager.winningTeam < 0) drawOffscreenArrow(g, self);
        if (CameraManager.overlayMode == 0) drawMessageBanner(g, self, screenWidth);
        // During a replay none of the overlay screens is drawn, even if the replayed keys set
        // overlayMode.
        if (!Replay.replaying) switch (CameraManager.overlayMode) {
            case 1: drawPauseMenu(g); break;
            case 2: drawEquipmentScreen(g); break;
            case 3: drawScoreboard(g); break;
        }
        // The win or loss banner is drawn after the overlay screens, so it stays visible over
        // them.
        if (CameraManager.winningTeam >= 0) drawResultBanner(g);
        // Spectators get the spectator header only while the match is still running and no replay
        // is playing.
        if (CameraManager.spectating && CameraManager.winningTeam < 0 && !Replay.replaying) SpectatorMenu.paintHeader(g, viewHeight);
        // The dummy summary box needs bot mode and an existing dummy unit.
        if (CameraManager.botMode && CameraManager.dummyUnit != null) drawDummyStats(g, screenWidth);
    }

    // ---------- Range circles ----------
    private static void drawUnitRanges(Graphics g) {
        // In low detail the animated details inside the rings are dropped, leaving only the
        // outlines.
        boolean showBars = !GameProgress.lowDetail;
        // There are twenty zone slots, and a slot is live while its zoneTimeLeft is positive.
        for (int i = 0; i < 20; i++) {
            if (CameraManager.zoneTimeLeft[i] <= 0) continue;
            int sx = CameraManager.zoneX[i] - cameraX, sy = CameraManager.zoneY[i] - cameraY;
            int ringR = CameraManager.zoneRadius[i], colour = CameraManager.zoneColor[i];
            g.setColor(colour);
            // A zone whose zoneDelay is still running shows how much delay remains. zoneDelayTotal
            // falls back to 650 when not positive, and Math.max keeps the divisor at least 1.
            if (CameraManager.zoneDelay[i] > 0) {
                int maxHp = Math.max(1, CameraManager.zoneDelayTotal[i] > 0 ? CameraManager.zoneDelayTotal[i] : 650);
                // The inner ring shrinks with the remaining delay. For example, delay 325 of 650
                // gives hpPct 50, so a zone with ringR 40 draws an inner radius of 20.
                int hpPct = CameraManager.zoneDelay[i] * 100 / maxHp, innerR = ringR * hpPct / 100;
                g.drawArc(sx - ringR, sy - ringR / 2, ringR << 1, ringR, 0, 360);
                g.setColor(0xFFFFFF);
                g.drawArc(sx - innerR, sy - innerR / 2, innerR << 1, innerR, 0, 360);
                // Zones flagged by zoneIsLeap skip the marker.
                if (showBars && !CameraManager.zoneIsLeap[i]) {
                    // The marker's height follows hpPct. At 100 it sits 53 px above the centre,
                    // and it moves down to 8 px above as the delay runs out.
                    int ty = sy - 8 - hpPct * 45 / 100;
                    g.setColor(colour);
                    g.fillArc(sx - 4, ty - 4, 8, 8, 0, 360);
                    g.drawLine(sx, ty - 4, sx + 3, ty - 16);
                    g.setColor(0xFFFFFF); g.fillRect(sx - 1, ty - 1, 2, 2);
                }
            } else if (CameraManager.zoneIsMine[i]) {
                // A targeted ring only blinks (300 ms on, 300 ms off) for rings owned by the
                // viewer's team. towerOwners and localPlayer must both be non-null here.
                if (CameraManager.zoneOwners[i].team == CameraManager.localPlayer.team && (GameCanvas.frameTime / 300L % 2) == 0) {
                    g.drawArc(sx - ringR / 2, sy - ringR / 4, ringR, ringR / 2, 0, 360);
                    g.fillRect(sx - 1, sy - 1, 3, 3);
                }
            } else {
                g.drawArc(sx - ringR, sy - ringR / 2, ringR << 1, ringR, 0, 360);
                if (showBars) {
                    // phase steps every 60 ms. Doubled below, it turns the six dots one full
                    // circle in 180 steps, about 10.8 s.
                    int phase = (int) (GameCanvas.frameTime / 60L % 360L);
                    if (CameraManager.zonePulls[i]) {
                        // In pulling zones, eight dots spiral inward. Each moves from the rim to
                        // the centre over 100 steps of 20 ms while turning 3 degrees per step, and
                        // k * 37 staggers them. The vertical offset is halved to follow the
                        // flattened ellipse.
                        for (int k = 0; k < 8; k++) {
                            int cyclePos = (int) ((GameCanvas.frameTime / 20L + k * 37) % 100L);
                            int spokeDist = ringR * (100 - cyclePos) / 100, ang = k * 45 + cyclePos * 3;
                            g.fillRect(sx + (int) (Math.cos(Math.toRadians(ang)) * spokeDist) - 1, sy + (int) (Math.sin(Math.toRadians(ang)) * spokeDist / 2.0) - 1, 2, 2);
                        }
                        g.setColor(1050648); g.fillArc(sx - 4, sy - 2, 8, 4, 0, 360);
                    } else if (CameraManager.zoneHeals[i]) {
                        g.setColor(6356864);
                        // In healing zones, five small crosses rise from a quarter radius below
                        // the centre, spread across the ring by (k * 53) mod 2*ringR. That modulo
                        // needs zoneRadius above 0.
                        for (int k = 0; k < 5; k++) {
                            int cyclePos = (int) ((GameCanvas.frameTime / 25L + k * 41) % 100L);
                            int sparkX = sx + (k * 53) % (ringR << 1) - ringR + 2;
                            int sparkY = sy + ringR / 4 - cyclePos * ringR / 140;
                            g.drawLine(sparkX - 1, sparkY, sparkX + 1, sparkY); g.drawLine(sparkX, sparkY - 1, sparkX, sparkY + 1);
                        }
                    } else {
                        // All other zones get six dots at 60 degree spacing on an inner ellipse
                        // 0.6 by 0.3 of the radius.
                        for (int k = 0; k < 6; k++) {
                            int ang = k * 60 + (phase << 1);
                            g.fillRect(sx + (int) (Math.cos(Math.toRadians(ang)) * ringR * 6.0 / 10.0) - 1, sy + (int) (Math.sin(Math.toRadians(ang)) * ringR * 3.0 / 10.0) - 1, 3, 3);
                        }
                        // A core ellipse pulses from 60% to 99% of the radius, repeating every 1.6
                        // s.
                        int coreR = ringR * (60 + (int) (GameCanvas.frameTime / 40L % 40L)) / 100;
                        g.drawArc(sx - coreR, sy - coreR / 2, coreR << 1, coreR, 0, 360);
                    }
                }
            }
        }
    }

    /**
     * Returns a per-unit value from 0 to 3, taken from bits 8 and 9 of pixelX, to stagger
     * animations; pixelX 1000 gives 3. The value changes as the unit moves, not over time.
     */
    private static int phaseOffset(Unit u) { return (u.pixelX >> 8) & 3; }

    /**
     * Ring radius is the unit's attack range plus the viewer's ring radius, falling back to 7 with
     * no local player. A unit that targets the viewer is drawn in the brighter colour and always
     * gets a double line.
     */
    private static void drawAttackRangeRing(Graphics g, Unit u, int x, int y) {
        int radius = u.attackRange + (CameraManager.localPlayer != null ? CameraManager.localPlayer.radius : 7);
        boolean targetsViewer = u.target == CameraManager.localPlayer;
        g.setColor(targetsViewer ? 16719904 : 12603472);
        // Unlike zone rings, this range is a full circle with equal width and height.
        g.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
        // The second circle, 1 px smaller, thickens the line.
        if (targetsViewer || GameProgress.quality == 0) g.drawArc(x - radius + 1, y - radius + 1, (radius << 1) - 2, (radius << 1) - 2, 0, 360);
    }

    // ---------- Unit bodies ----------
    private static void drawUnitsLayer(Graphics g, int screenWidth, int viewHeight) {
        Unit you = CameraManager.localPlayer;
        // The viewer's own ring is drawn only for unowned units whose attack range is above 45. It
        // is brighter while both buffTimer and mana are positive.
        if (you != null && you.alive && you.attackRange > 45 && you.linkHost == null) {
            // pixelX and pixelY hold 16 units per map pixel, so >> 4 gives map pixels.
            int sx = (you.pixelX >> 4) - cameraX, sy = (you.pixelY >> 4) - cameraY;
            // This ring uses attackReach plus the body radius, whereas rings around other units
            // use attackRange.
            int ringRadius = CameraManager.attackReach(you) + you.radius;
            boolean charged = you.buffTimer > 0 && you.mana > 0;
            g.setColor(charged ? 16764992 : 8438015);
            g.drawArc(sx - ringRadius, sy - ringRadius, ringRadius << 1, ringRadius << 1, 0, 360);
            if (charged || GameProgress.quality == 0) g.drawArc(sx - ringRadius + 1, sy - ringRadius + 1, (ringRadius << 1) - 2, (ringRadius << 1) - 2, 0, 360);
        }
        // The visible list is rebuilt from scratch every frame.
        visibleUnitCount = 0;
        // renderScene has already returned when localPlayer is null, so it is non-null here.
        int myTeam = CameraManager.localPlayer.team;
        for (int i = 0; i < CameraManager.unitCount; i++) {
            Unit u = CameraManager.units[i];
            // Dead towers with a positive maxHp stay in the list so their ruined frame is drawn.
            // Every other dead unit is skipped.
            boolean deadTower = u.type == 2 && u.maxHp > 0 && !u.alive;
            if (!u.alive && !deadTower) continue;
            // Heroes with a negative classIndex are never drawn.
            if (u.type == 0 && u.classIndex < 0) continue;
            int ux = (u.pixelX >> 4) - cameraX, uy = (u.pixelY >> 4) - cameraY;
            // Culling is asymmetric because sprites rise above the feet. A unit up to 60 px below
            // the view still shows its upper body, while one more than 10 px above the view would
            // be drawn entirely off screen.
            if (ux < -40 || uy < -10 || ux > screenWidth + 40 || uy > viewHeight + 60) continue;
            // Opposing heroes are only listed when they can be seen.
            if (u.type == 0 && u.team != myTeam && !u.isVisibleTo(myTeam) && !CameraManager.spectating) continue;
            visibleUnitIndexes[visibleUnitCount++] = i;
        }
        // Sorting by pixelY makes units lower on screen draw later, so they overlap the units
        // behind them. The strict > keeps units at equal depth in index order.
        for (int i = 1; i < visibleUnitCount; i++) {                       // insertion sort by pixelY
            int idx = visibleUnitIndexes[i];
            int key = CameraManager.units[idx].pixelY;
            int j = i - 1;
            while (j >= 0 && CameraManager.units[visibleUnitIndexes[j]].pixelY > key) {
                visibleUnitIndexes[j + 1] = visibleUnitIndexes[j]; j--;
            }
            visibleUnitIndexes[j + 1] = idx;
        }
        for (int i = 0; i < visibleUnitCount; i++) drawUnitBody(g, CameraManager.units[visibleUnitIndexes[i]], myTeam);
    }

    private static void drawUnitBody(Graphics g, Unit u, int myTeam) {
        // x and y are the unit's feet on screen, and every sprite, bar and ring below is offset
        // from this point.
        int x = u.posX() - cameraX, y = u.posY() - cameraY;
        // Team 0, team 1 and any other team value each get their own colour.
        int teamColour = u.team == 0 ? 3836671 : (u.team == 1 ? 16728128 : 12632224);
        switch (u.type) {
            case 0: {
                // While invulnerable, the hero vanishes entirely, bars included, on every other
                // 100 ms step. A running death effect suppresses the blink.
                if (u.invulnerableTimer > 0 && u.deathFxTimer <= 0 && (GameCanvas.frameTime / 100L % 2) == 0) break;
                // A hero linked to a host is shown only as a small framed icon floating above,
                // bobbing through offsets 0, 1, 2, 1. Everything else is skipped.
                if (u.linkHost != null) {
                    int bob = (int) (GameCanvas.frameTime / 200L % 4L);
                    if (bob == 3) bob = 1;
                    HeroSkins.drawIcon(g, u.classIndex, u.slotLevel, x + 8, y - 44 - bob, 14);
                    GameCanvas.drawFrame(g, x + 7, y - 45 - bob, 16, 16, u.team == myTeam ? 6356896 : 16744576);
                    return;
                }
                g.setColor(1718810); g.fillArc(x - 7, y - 3, 14, 6, 0, 360);
                g.setColor(u == CameraManager.localPlayer ? 6356832 : teamColour);
                g.drawArc(x - 9, y - 4, 18, 8, 0, 360);
                // Attack example: attackTicks 200 gives (260 - 200) / 65 = 0, which is frame 12,
                // and attackTicks 100 gives 2, which is frame 14. A walking hero with animTimer
                // 500 gets 4 + 6 = frame 10.
                int frame;
                // Attack frames 12 to 15 advance every 65 ticks as attackTicks counts down from
                // 260. Walk frames 4 to 11 are used while moving. Otherwise the idle frames
                // ping-pong 0, 1, 2, 3, 2, 1.
                if (u.attackTicks > 0) frame = 12 + Math.min(3, Math.max(0, (260 - u.attackTicks) / 65));
                else if (u.moving)   frame = 4 + (u.animTimer / 75) % 8;
                else { frame = (int) ((GameCanvas.frameTime / 260L + u.jitter) % 6L); if (frame >= 4) frame = 6 - frame; }
                boolean flip = u.facingX < 0;
                // icons holds one hero sheet per classIndex.
                Image img = CameraManager.icons[u.classIndex];
                // Hero sheets use 44 by 46 cells. TRANS_MIRROR is used when
                // the unit faces left.
                if (img != null) g.drawRegion(img, frame * 44, 0, 44, 46, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - 22, y - 46 + 3, Graphics.TOP | Graphics.LEFT);
                else { g.setColor(teamColour); g.fillRect(x - 5, y - 18, 10, 16); }
                // The sweep effect plays only in the last 170 ticks of an attack, and only for
                // classes whose letter in attackLetters is 'b'.
                if (u.attackTicks > 0 && u.attackTicks <= 170
                        && GameData.attackLetters.charAt(u.classIndex) == 'b' && !GameProgress.lowDetail)
                    drawSweepEffect(g, u, x, y, flip);
                // A positive shield adds an ellipse around the body and a white strip on the HP
                // bar further down.
                if (u.shield > 0) { g.setColor(14737663); g.drawArc(x - 14, y - 34, 28, 36, 0, 360); }
                // Three dots 120 degrees apart circle the hero at 1 degree per 8 ms. They are
                // white while calmTicks runs and use the damage-reduction colour otherwise.
                if (u.damageReductionTimer > 0 || u.calmTicks > 0) {
                    g.setColor(u.calmTicks > 0 ? 0xFFFFFF : 11559167);
                    for (int k = 0; k < 3; k++) {
                        int angle = (int) ((GameCanvas.frameTime / 8L + k * 120) % 360L);
                        g.fillRect(x + (int) (Math.cos(Math.toRadians(angle)) * 11.0) - 1, y - 10 + (int) (Math.sin(Math.toRadians(angle)) * 5.0) - 1, 2, 2);
                    }
                }
                if (u.blessTicks > 0) {
                    // Two sparkles slide across the head in opposite directions over 12 steps of
                    // 60 ms.
                    g.setColor(16777056); int sparkleShift = (int) (GameCanvas.frameTime / 60L % 12L);
                    g.fillRect(x - 6 + sparkleShift, y - 39, 2, 2); g.fillRect(x + 6 - sparkleShift, y - 38, 2, 2);
                }
                if (u.recallTimer > 0) {
                    // The recall ring grows from 6 to 15 px, one step every 80 ms, and the two
                    // streaks move with it.
                    g.setColor(6340863); int recallRadius = 6 + (int) (GameCanvas.frameTime / 80L % 10L);
                    g.drawArc(x - recallRadius, y - recallRadius / 2 - 2, recallRadius << 1, recallRadius, 0, 360);
                    g.drawLine(x - 3, y - 28 + recallRadius, x - 3, y - 34 + recallRadius);
                    g.drawLine(x + 4, y - 22 + recallRadius, x + 4, y - 27 + recallRadius);
                }
                if (u.inBush) {
                    g.setColor(3115594);
                    // This draws six grass blades, at k = -8, -5, -2, 1, 4 and 7. The terms (k &
                    // 2) and (k & 4) vary each blade's lean and height.
                    for (int k = -8; k <= 8; k += 3) g.drawLine(x + k, y + 1, x + k + (k & 2) - 1, y - 7 - (k & 4));
                    g.setColor(5816432); g.drawLine(x - 6, y - 4, x - 5, y - 8); g.drawLine(x + 5, y - 3, x + 6, y - 8);
                    // Only allies see the marker above a hero standing in a bush.
                    if (u.team == myTeam) { g.setColor(8454016); g.drawLine(x - 4, y - 38, x + 4, y - 38); }
                }
                // The 24 px HP bar sits 46 px above the feet inside a 26 by 6 black frame, with
                // the 1 px mana bar directly under it.
                int barX = x - 12, barY = y - 46;
                g.setColor(0x000000); g.fillRect(barX - 1, barY - 1, 26, 6);
                GameCanvas.drawProgressBar(g, barX, barY, 24, 3, u.hp, u.maxHp,
                        u == CameraManager.localPlayer ? 4251712 : (u.team == myTeam ? 4231423 : 16724016), 4198416);
                if (u.shield > 0) {
                    // Shield width is scaled to maxHp and capped at 24. For example, shield 300 on
                    // maxHp 1200 gives 6 px.
                    int shieldWidth = Math.min(24, 24 * u.shield / Math.max(1, u.maxHp));
                    g.setColor(0xFFFFFF); g.fillRect(barX, barY, shieldWidth, 1);
                }
                GameCanvas.drawProgressBar(g, barX, barY + 3, 24, 1, u.mana, u.maxMana, 6332671, 1052720);
                // Dark box to the left of the bars that holds the level number.
                g.setColor(1052688); g.fillRect(barX - 9, barY - 2, 9, 8);
                GameCanvas.setCurrentFont(GameCanvas.smallFont);
                // The level sits centred in the dark box to the left
                // of the bars.
                g.setColor(16769152); GameCanvas.drawText(g, Integer.toString(u.level), barX - 5, barY - 3, Graphics.HCENTER | Graphics.TOP);
                break;
            }
            case 1: {
                // Frames used below: 5 and 6 are attack frames (the first is shown while
                // attackTicks is over 120), 7 is long idle, 1 to 4 cycle while moving, and 0 is
                // standing.
                int frame = u.attackTicks > 0 ? (u.attackTicks > 120 ? 5 : 6)
                          : (u.idleTicks > 60 ? 7 : (u.moving ? 1 + (u.animTimer / 130) % 4 : 0));
                g.setColor(1718810); g.fillArc(x - 6, y - 2, 12, 5, 0, 360);
                if (u.tier > 0) {
                    // The ring pulses between 8 and 10 px. Tier 3 gets the brightest colours, tier 2 and
                    // up a second ring, and each tier adds one rising spark.
                    int ringRadius = 8 + (int) ((GameCanvas.frameTime / 150L + phaseOffset(u)) % 3L);
                    g.setColor(u.tier == 3 ? 6969888 : 4866080); g.fillArc(x - 9, y - 4, 18, 8, 0, 360);
                    g.setColor(u.tier == 3 ? 16773280 : 14729312); g.drawArc(x - ringRadius, y - ringRadius / 2 - 1, ringRadius << 1, ringRadius, 0, 360);
                    if (u.tier >= 2) g.drawArc(x - ringRadius - 2, y - ringRadius / 2 - 2, (ringRadius << 1) + 4, ringRadius + 2, 0, 360);
                    // Each tier adds a spark, spaced 6 px apart, and each spark rises over 24
                    // steps of 40 ms. phaseOffset staggers neighbouring minions so their rings and
                    // sparks do not move in step.
                    if (!GameProgress.lowDetail) for (int k = 0; k < u.tier; k++) {
                        int rise = (int) ((GameCanvas.frameTime / 40L + k * 23 + phaseOffset(u) * 7) % 24L);
                        g.setColor(16773296); g.fillRect(x - 6 + k * 6, y - 4 - rise, 2, 2);
                    }
                }
                // A minion not facing either way falls back to its team, so team 1 faces left.
                boolean flip = (u.facingX != 0) ? (u.facingX < 0) : (u.team == 1);
                // Sub-type 6 is drawn from shapes alone and then leaves the switch without any HP
                // bar.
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
                // Sub-type 5 uses the 60 px sheet. Sub-type 4, and any sub-type above it other
                // than 5 and 6, uses the 40 px sheet.
                if (u.subType >= 4) {
                    boolean cata = u.subType == 5; int sz = cata ? 60 : 40;
                    // Sheets load on first use. While the result is null, the load is tried again
                    // on each draw.
                    if (cata && catapultImage == null) catapultImage = GameCanvas.loadImage("/cv.png");
                    if (!cata && cannonImage == null) cannonImage = GameCanvas.loadImage("/cm.png");
                    Image img = cata ? catapultImage : cannonImage;
                    g.setColor(u.team == myTeam ? 2121920 : 12591136);
                    g.drawArc(x - (cata ? 13 : 9), y - 3, cata ? 26 : 18, 7, 0, 360);
                    g.setColor(1708080); g.fillArc(x - (cata ? 11 : 7), y - 2, cata ? 22 : 14, 5, 0, 360);
                    // Frame f is the cell at x = f * sz in a one-row sheet, mirrored when the unit
                    // faces left.
                    if (img != null) g.drawRegion(img, frame * sz, 0, sz, sz, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - sz / 2, y - sz + 3, Graphics.TOP | Graphics.LEFT);
                    else { g.setColor(8405184); g.fillRect(x - 5, y - 12, 10, 12); }
                    // The HP bar is always shown for these sub-types, even at full health.
                    GameCanvas.drawProgressBar(g, x - (cata ? 13 : 9), y - sz + (cata ? 6 : 8), cata ? 26 : 18, 3,
                            u.hp, u.maxHp, u.team == myTeam ? 4231423 : 16724016, 3145728);
                    break;
                }
                if (u.subType == 3) {
                    // The soldier sheet has one 48 px row per team, picked by u.team * 48.
                    if (soldierImage == null) soldierImage = GameCanvas.loadImage("/sm.png");
                    g.setColor(1056784); g.fillArc(x - 10, y - 3, 20, 7, 0, 360);
                    if (soldierImage != null) g.drawRegion(soldierImage, frame * 48, u.team * 48, 48, 48, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - 24, y - 45, Graphics.TOP | Graphics.LEFT);
                    else { g.setColor(teamColour); g.fillRect(x - 6, y - 14, 12, 14); }
                    GameCanvas.drawProgressBar(g, x - 11, y - 44, 22, 3, u.hp, u.maxHp, u.team == myTeam ? 4231423 : 16724016, 3145728);
                    break;
                }
                // Other minions use 32 px cells, with unitIconIndex picking the row and frame << 5
                // the column.
                int iconRow = CameraManager.unitIconIndex(u);
                if (GameCanvas.mnImage != null) g.drawRegion(GameCanvas.mnImage, frame << 5, iconRow << 5, 32, 32, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - 16, y - 30, Graphics.TOP | Graphics.LEFT);
                else { g.setColor(teamColour); g.fillRect(x - 4, y - 8, 8, 8); }
                // These small minions show a bar only when damaged, and sub-type 2 has it 3 px
                // higher.
                if (u.hp < u.maxHp)
                    GameCanvas.drawProgressBar(g, x - 7, y - (u.subType == 2 ? 31 : 28), 14, 2, u.hp, u.maxHp,
                            u.team == myTeam ? 4231423 : 16724016, 3145728);
                break;
            }
            case 2: {
                // Frames 0 and 1 are the two teams' towers and frame 2 is a destroyed one, so a
                // dead tower always shows frame 2.
                int frame = !u.alive ? 2 : u.team;
                g.setColor(1718810); g.fillArc(x - 14, y - 5, 28, 10, 0, 360);
                Image towerSheet = GameCanvas.twImage;
                // The tw3 sheet replaces twImage only on a loaded map at quality 0, and only once
                // it has loaded.
                if (CameraManager.loadedMap && GameProgress.quality == 0) {
                    if (towerImage == null) towerImage = GameCanvas.loadImage("/tw3.png");
                    if (towerImage != null) towerSheet = towerImage;
                }
                // Each sheet holds three frames side by side. The 24 by 40 fallback is never
                // drawn; it only positions the sparkle and the bar.
                int fw = towerSheet != null ? towerSheet.getWidth() / 3 : 24, fh = towerSheet != null ? towerSheet.getHeight() : 40;
                if (towerSheet != null) g.drawRegion(towerSheet, frame * fw, 0, fw, fh, Sprite.TRANS_NONE, x - fw / 2, y - fh + 6, Graphics.TOP | Graphics.LEFT);
                if (u.alive) {
                    // A 2 px sparkle appears on one 180 ms step out of every 10, with the phase
                    // offset by jitter.
                    if ((GameCanvas.frameTime / 180L + u.jitter * 3) % 10L == 0) { g.setColor(0xFFFFFF); g.fillRect(x - 1, y - fh + 14, 2, 2); }
                    // fighting adds a highlight frame around the bar while the tower's attack
                    // target is alive.
                    boolean fighting = u.attackTarget != null && u.attackTarget.alive;
                    int barY = y - fh + 1;
                    GameCanvas.drawProgressBar(g, x - 14, barY, 28, 3, u.hp, u.maxHp, u.team == myTeam ? 4231423 : 16724016, 3145728);
                    if (fighting) { g.setColor(16769120); g.drawRect(x - 15, barY - 1, 29, 4); }
                    // A scroll arrow hovers over each live tower before the late game.
                    if (CameraManager.isBeforeLateGame()) drawScrollArrow(g, x, barY - 13);
                    // Enemy towers show their attack-range ring once the viewer is within attack
                    // range + 50 px. Squared distances are compared to avoid a square root.
                    if (u.team != myTeam && CameraManager.distanceSquared(u, CameraManager.localPlayer) < (u.attackRange + 50) * (u.attackRange + 50)) drawAttackRangeRing(g, u, x, y);
                }
                break;
            }
            case 3: {
                // Bases show their range ring to enemies within attack range plus 60 px, comparing
                // squared distances as towers do.
                if (u.alive && u.team != myTeam && CameraManager.distanceSquared(u, CameraManager.localPlayer) < (u.attackRange + 60) * (u.attackRange + 60)) drawAttackRangeRing(g, u, x, y);
                if (CameraManager.loadedMap) {
                    // The halo is skipped only at quality 2.
                    if (GameProgress.quality != 2) {
                        g.setColor(u.team == 0 ? 6336767 : 16736352);
                        int haloRadius = 40 + (int) (GameCanvas.frameTime / 200L % 4L);
                        g.drawArc(x - haloRadius, y - haloRadius / 2 - 10, haloRadius << 1, haloRadius, 0, 360);
                    }
                    if (GameProgress.quality == 0 && nexusImage == null) nexusImage = GameCanvas.loadImage("/nx3.png");
                    // At quality 0 with the nexus sheet loaded, a 96 px cell per team replaces the
                    // barracks art and the bar sits higher. The break skips the barracks drawing.
                    if (u.alive && GameProgress.quality == 0 && nexusImage != null) {
                        g.drawRegion(nexusImage, u.team * 96, 0, 96, 96, Sprite.TRANS_NONE, x - 48, y - 78, Graphics.TOP | Graphics.LEFT);
                        GameCanvas.drawProgressBar(g, x - 30, y - 86, 60, 4, u.hp, u.maxHp, u.team == myTeam ? 4231423 : 16724016, 3145728);
                        if (CameraManager.isBaseExposed(u.team)) { g.setColor(16769120); g.drawRect(x - 31, y - 87, 61, 5); }
                        break;
                    }
                    // Otherwise the barracks sheet is drawn in two parts: the 28 px base strip
                    // taken from y 68 stays put while the 68 px upper part lifts.
                    if (barracksImage == null) barracksImage = GameCanvas.loadImage("/bs2.png");
                    if (u.alive && barracksImage != null) {
                        // bobStep 0 to 3 maps to lifts of 0, 2, 4 and 2 px, so the top rises and
                        // falls in 300 ms steps.
                        int bobStep = (int) (GameCanvas.frameTime / 300L % 4L), lift = bobStep == 3 ? 2 : bobStep << 1;
                        g.drawRegion(barracksImage, u.team * 88, 68, 88, 28, Sprite.TRANS_NONE, x - 44, y - 14, Graphics.TOP | Graphics.LEFT);
                        g.drawRegion(barracksImage, u.team * 88, 0,  88, 68, Sprite.TRANS_NONE, x - 44, y - 72 - lift, Graphics.TOP | Graphics.LEFT);
                    }
                    // The HP bar and the exposed-base outline are drawn even when the base is dead
                    // or its sheet is missing.
                    GameCanvas.drawProgressBar(g, x - 30, y - 76, 60, 4, u.hp, u.maxHp, u.team == myTeam ? 4231423 : 16724016, 3145728);
                    if (CameraManager.isBaseExposed(u.team)) { g.setColor(16769120); g.drawRect(x - 31, y - 77, 61, 5); }
                    break;
                }
                // On the built-in map the smaller sheet is used the same way, with lifts of 0, 1,
                // 2 and 1.
                int bobStep = (int) (GameCanvas.frameTime / 300L % 4L), lift = bobStep == 3 ? 1 : bobStep;
                if (GameCanvas.bsImage != null) {
                    g.drawRegion(GameCanvas.bsImage, u.team * 44, 34, 44, 14, Sprite.TRANS_NONE, x - 22, y - 6, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(GameCanvas.bsImage, u.team * 44, 0,  44, 34, Sprite.TRANS_NONE, x - 22, y - 40 - lift, Graphics.TOP | Graphics.LEFT);
                }
                GameCanvas.drawProgressBar(g, x - 20, y - 48, 40, 3, u.hp, u.maxHp, u.team == myTeam ? 4231423 : 16724016, 3145728);
                // When isBaseExposed is true for this team, its bar gets an outline.
                if (CameraManager.isBaseExposed(u.team)) { g.setColor(16769120); g.drawRect(x - 21, y - 49, 41, 4); }
                break;
            }
            case 4: {
                Image monImg = null;
                // iconIndex is range-checked against GameCanvas.icons before use, and an index out
                // of range falls through to the other branches.
                if (u.iconIndex >= 0 && u.iconIndex < GameCanvas.icons.length) monImg = GameCanvas.icons[u.iconIndex];
                if (monImg != null) {
                    int fw = monImg.getWidth() / 5, fh = monImg.getHeight();
                    // An icon sheet has 5 frames. Frame 4 is used while animTimer is positive,
                    // otherwise frames 0 to 3 loop, offset per icon.
                    int frame = u.animTimer > 0 ? 4 : (int) ((GameCanvas.frameTime / 160L + (u.iconIndex << 1)) % 4L);
                    // Sub-types 3 and 4 with an icon sheet are the dragons, which get a wide bar
                    // and a level label.
                    boolean isDragon = (u.subType == 3 || u.subType == 4);
                    // The shadow is two thirds of the frame width.
                    g.setColor(1318938); g.fillArc(x - fw / 3, y - 3, (fw << 1) / 3, 7, 0, 360);
                    // At quality 0, a positive idleTicks adds a white outline around the sprite.
                    if (u.idleTicks > 0 && GameProgress.quality == 0) { g.setColor(0xFFFFFF); g.drawArc(x - fw / 2, y - fh + 2, fw, fh, 0, 360); }
                    g.drawRegion(monImg, frame * fw, 0, fw, fh, u.facingX < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - fw / 2, y - fh + 4, Graphics.TOP | Graphics.LEFT);
                    if (isDragon) {
                        // dragonLevel 0 or 1 (sub-type 3 or 4) selects the name and the colours.
                        int dragonLevel = u.subType - 3;
                        GameCanvas.drawProgressBar(g, x - 24, y - fh - 2, 48, 3, u.hp, u.maxHp,
                                dragonLevel == 0 ? 16767072 : 11559167, 3145728);
                        GameCanvas.setCurrentFont(GameCanvas.smallFont);
                        GameCanvas.drawShadowText(g, new StringBuffer().append(dragonLevel == 0 ? "Rồng Hắc Ám" : "Rồng Bạo Chúa").append(" Lv").append(u.level).toString(),
                                x, y - fh - 4 - GameCanvas.smallLineHeight, Graphics.HCENTER | Graphics.TOP, dragonLevel == 0 ? 16773312 : 14201087);
                    } else if (u.hp < u.maxHp)
                        GameCanvas.drawProgressBar(g, x - 12, y - fh, 24, 2, u.hp, u.maxHp, 16760896, 3145728);
                } else if (u.subType >= 3) {                                      // rồng (dragon)
                    // Without an icon sheet, sub-types 3 and up use the dragon sheet, which has
                    // three 60 by 50 cells per level.
                    int dragonLevel = u.subType - 3;
                    // Two idle frames alternate every 320 ms, and frame 2 is used while animTimer
                    // is positive. Each level takes 3 cells of 60 px in the dragon sheet.
                    int dragonFrame = u.animTimer > 0 ? 2 : (int) (GameCanvas.frameTime / 320L % 2L);
                    g.setColor(1314842); g.fillArc(x - 24, y - 6, 48, 12, 0, 360);     // giant ellipse shadow
                    if (GameCanvas.drImage != null) {
                        // Example: level 1, frame 2 starts at x = (3 + 2) * 60 = 300.
                        g.drawRegion(GameCanvas.drImage, (dragonLevel * 3 + dragonFrame) * 60, 0, 60, 50, u.facingX < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - 30, y - 46, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(dragonLevel == 0 ? 6961818 : 10103322);
                        g.fillArc(x - 18, y - 24, 36, 26, 0, 360);
                    }
                    GameCanvas.drawProgressBar(g, x - 22, y - 52, 44, 3, u.hp, u.maxHp, dragonLevel == 0 ? 11559167 : 16740400, 3145728);
                    GameCanvas.setCurrentFont(GameCanvas.smallFont);
                    GameCanvas.drawShadowText(g, dragonLevel == 0 ? "Rồng Hắc Ám" : "Rồng Bạo Chúa", x, y - 54 - GameCanvas.smallLineHeight,
                            Graphics.HCENTER | Graphics.TOP, dragonLevel == 0 ? 14201087 : 16756864);
                } else {
                    // Ordinary monsters take one 28 by 24 cell per sub-type from moImage and show
                    // a bar only when damaged.
                    g.setColor(1718810); g.fillArc(x - 10, y - 3, 20, 6, 0, 360);
                    if (GameCanvas.moImage != null) g.drawRegion(GameCanvas.moImage, u.subType * 28, 0, 28, 24, u.facingX < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - 14, y - 18, Graphics.TOP | Graphics.LEFT);
                    if (u.hp < u.maxHp)
                        GameCanvas.drawProgressBar(g, x - 12, y - 22, 24, 2, u.hp, u.maxHp, 16760896, 3145728);
                }
                break;
            }
        }
    }

    // Sweeping arc drawn from the unit's feet towards the facing side while the attack plays.
    private static void drawSweepEffect(Graphics g, Unit u, int x, int y, boolean flip) {
        // progress rises as attackTicks counts down past 150. Callers pass values up to 170, which
        // make it slightly negative. attackTicks 75 gives progress 50 and a spread of 40 + 65 =
        // 105 degrees, while attackTicks 170 gives -13 and 24 degrees.
        int progress = (150 - u.attackTicks) * 100 / 150;
        int spread = 40 + progress * 130 / 100;
        int cx = x + (flip ? -6 : 6), cy = y - 16;
        // MIDP arc angles run counter-clockwise from 3 o'clock, so a negative sweep turns
        // clockwise. Facing right, the arc starts at 110 degrees and sweeps clockwise; facing
        // left, it mirrors this from 70 degrees.
        int startAng = flip ? 70 : 110, sweep = flip ? spread : -spread;
        // three nested ellipse arcs for a beam thicker than a single line
        int[] xr = {17, 15, 13};
        int[] colors = {0xFFFFFF, (u.team == 0 ? 10541311 : 16756896), (u.team == 0 ? 4227327 : 16732224)};
        for (int k = 0; k < 3; k++) {
            g.setColor(colors[k]);
            int rx = xr[k];
            // Each arc's height is three quarters of its width; for example, rx 17 gives a 34 by
            // 25 box.
            g.drawArc(cx - rx, cy - rx * 3 / 4, rx << 1, rx * 3 / 2, startAng, sweep);
        }
        // bright tip where the sweep ends
        double tipAng = Math.toRadians(startAng + sweep);
        // Screen y grows downward, so the sine term is subtracted. The factors 17 and 13
        // approximate the outer arc's half-width and half-height.
        int tx = cx + (int) (Math.cos(tipAng) * 17.0), ty = cy - (int) (Math.sin(tipAng) * 13.0);
        g.setColor(0xFFFFFF); g.fillRect(tx - 1, ty - 1, 3, 3);
    }

    private static void drawProjectiles(Graphics g) {
        // There are sixty-four projectile slots, and each is skipped unless active.
        for (int i = 0; i < 64; i++) {
            if (!CameraManager.projectileActive[i]) continue;
            // Projectile positions use the same 16-per-pixel units as Unit.pixelX.
            int px = (CameraManager.projectileX[i] >> 4) - cameraX, py = (CameraManager.projectileY[i] >> 4) - cameraY;
            g.setColor(CameraManager.projectileColor[i]);
            Unit owner = CameraManager.projectileOwner[i];
            int dx = CameraManager.projectileVelX[i], dy = CameraManager.projectileVelY[i];
            // A homing projectile takes its heading from itself to its target rather than from its
            // stored velocity. Only the direction matters below.
            if (CameraManager.projectileTarget[i] != null) {                         // homing: aim at the target
                dx = CameraManager.projectileTarget[i].pixelX - CameraManager.projectileX[i];
                dy = CameraManager.projectileTarget[i].pixelY - CameraManager.projectileY[i];
            }
            // Pick the sprite transform for the flight direction.
            int adx = Math.abs(dx), ady = Math.abs(dy);
            // The flight counts as diagonal when each axis is at least 2/5 of the other, that is
            // when the ratio lies between 0.4 and 2.5. spriteTransform holds MIDP Sprite
            // transforms: 0 none, 2 mirror, 3 rotate 180°, 5 rotate 90°, 6 rotate 270°.
            isDiagonal = (adx * 5 > (ady << 1)) && (ady * 5 > (adx << 1));
            // Diagonal flights use one rotation per quadrant: dx 10, dy 10 gives TRANS_NONE, and
            // dx -10, dy -10 gives TRANS_ROT180. Straight flights mirror for leftward travel or
            // rotate for vertical travel.
            if (isDiagonal) spriteTransform = dx > 0 ? (dy > 0 ? Sprite.TRANS_NONE : Sprite.TRANS_ROT270) : (dy > 0 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT180);
            else if (adx >= ady) spriteTransform = dx >= 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;
            else spriteTransform = dy > 0 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270;
            // Minion shots, and hero shots other than type 1, leave two trailing dots 7 and 12 px
            // behind along the heading, unless low detail is on.
            if (owner != null && (owner.type == 1 || (owner.type == 0 && owner.classIndex >= 0 && CameraManager.projectileType[i] != 1)) && !GameProgress.lowDetail) {
                // Math.max keeps the divisor at least 1 when the heading is zero.
                int dist = Math.max(1, CameraManager.hypot(dx, dy));
                g.setColor(CameraManager.projectileColor[i]);
                g.fillRect(px - dx * 7 / dist, py - dy * 7 / dist, 2, 2);
                g.fillRect(px - dx * 12 / dist, py - dy * 12 / dist, 1, 1);
            }
            if (owner != null && owner.type == 1 && owner.subType >= 4) {
                // Drawn bolt with a tail along the travel vector
                int dist = Math.max(1, CameraManager.hypot(dx, dy));
                // The heading is scaled to length 100 for integer maths. For example, dx 30, dy 40
                // gives dist 50 and a unit vector of (60, 80); with trail 10, the dark tail starts
                // 12 px left of and 16 px above the head.
                int unitX = dx * 100 / dist, unitY = dy * 100 / dist;
                int trail = owner.subType == 5 ? 14 : 10;
                g.setColor(6955152);
                g.drawLine(px - (unitX * trail << 1) / 100, py - (unitY * trail << 1) / 100, px, py);
                g.setColor(14708991);
                g.drawLine(px - unitX * trail / 100, py - unitY * trail / 100, px, py);
                g.drawLine(px - unitX * trail / 100, py - unitY * trail / 100 + 1, px, py + 1);
                g.setColor(0xFFFFFF); g.fillRect(px - 1, py - 1, 3, 3);
                g.setColor(15769855);
                // These two lines form arrowhead barbs 4 px behind the tip and 3 px to each side,
                // using (-unitY, unitX) as the perpendicular.
                g.drawLine(px, py, px - (unitX << 2) / 100 - unitY * 3 / 100, py - (unitY << 2) / 100 + unitX * 3 / 100);
                g.drawLine(px, py, px - (unitX << 2) / 100 + unitY * 3 / 100, py - (unitY << 2) / 100 - unitX * 3 / 100);
                // A spark blinks every 60 ms, 1.5 trail lengths behind the head.
                if (GameCanvas.frameTime / 60L % 2 == 0) { g.setColor(16765183); g.fillRect(px - unitX * trail * 3 / 200, py - unitY * trail * 3 / 200 - 1, 2, 2); }
            } else if (owner != null && owner.type == 1 && GameCanvas.fxImage != null) {
                // Fx sheet cells are 24 px. The pair used (5 and 15, or 2 and 14) depends on
                // sub-type 2 and on whether the flight is diagonal. The sprite is centred on
                // the projectile.
                int fxCell = owner.subType == 2 ? (isDiagonal ? 15 : 5) : (isDiagonal ? 14 : 2);
                g.drawRegion(GameCanvas.fxImage, fxCell * 24, 0, 24, 24, spriteTransform, px, py, Graphics.HCENTER | Graphics.VCENTER);
            } else if (owner != null && owner.type == 0 && owner.classIndex >= 0 && GameCanvas.hbImage != null && CameraManager.projectileType[i] != 1) {
                // hbImage has one 22 px row per hero class. Projectile type 0 uses cells 0 and 1
                // and other types use cells 2 and 3, with the odd cell used for diagonal flight.
                int cell = (CameraManager.projectileType[i] == 0 ? 0 : 2) + (isDiagonal ? 1 : 0);
                g.drawRegion(GameCanvas.hbImage, cell * 22, owner.classIndex * 22, 22, 22, spriteTransform, px, py, Graphics.HCENTER | Graphics.VCENTER);
            } else if (CameraManager.projectileType[i] == 1) {
                g.fillArc(px - 3, py - 3, 6, 6, 0, 360); g.setColor(0xFFFFFF); g.fillRect(px - 1, py - 1, 2, 2);
            } else if (CameraManager.projectileType[i] == 0) {
                g.fillRect(px - 1, py - 1, 3, 3);
            } else {
                g.fillArc(px - 3, py - 3, 7, 7, 0, 360);
                int dist = Math.max(1, CameraManager.hypot(dx, dy));
                g.drawLine(px, py, px - (dx << 3) / dist, py - (dy << 3) / dist);
            }
        }
    }

    private static void drawEffects(Graphics g) {
        // There are 40 effect slots. fx_duration must be non-zero for cases 0, 3 and 4, which
        // divide by it unguarded.
        for (int i = 0; i < 40; i++) {
            if (CameraManager.fxTimeLeft[i] <= 0) continue;
            int sx = CameraManager.fxX[i] - cameraX, sy = CameraManager.fxY[i] - cameraY;
            // Slot fields are reused differently per case. fxFrame is the colour and fxParam a
            // size or frame count, while fxSubType and fxFlag serve as a direction, a target
            // point, a sheet column or a mirror flag.
            int size = CameraManager.fxParam[i], total = CameraManager.fxDuration[i];
            g.setColor(CameraManager.fxFrame[i]);
            switch (CameraManager.fxImageIndex[i]) {
                case 0: {
                    // Expanding ring that grows from 3 px to size + 3. For example, size 30 and
                    // total 600 with 300 left gives 18.
                    int ringR = size * (total - CameraManager.fxTimeLeft[i]) / total + 3;
                    g.drawArc(sx - ringR, sy - ringR / 2, ringR << 1, ringR, 0, 360);
                    break;
                }
                case 1: {
                    // Two short parallel strokes across the direction (fxSubType, fxFlag), each
                    // reaching size px either side of the centre, with the second 3 px further
                    // along the direction.
                    int dirX = CameraManager.fxSubType[i], dirY = CameraManager.fxFlag[i];
                    int dist = Math.max(1, CameraManager.hypot(dirX, dirY));
                    int perpX = -dirY * size / dist, perpY = dirX * size / dist;
                    g.drawLine(sx - perpX, sy - perpY - 4, sx + perpX, sy + perpY - 4);
                    g.drawLine(sx - perpX + dirX * 3 / dist, sy - perpY - 3 + dirY * 3 / dist, sx + perpX + dirX * 3 / dist, sy + perpY - 3 + dirY * 3 / dist);
                    break;
                }
                case 2: {
                    // A line from the effect point to the map point (fxSubType, fxFlag), doubled 1
                    // px apart for thickness.
                    g.drawLine(sx, sy - 6, CameraManager.fxSubType[i] - cameraX, CameraManager.fxFlag[i] - cameraY - 6);
                    g.drawLine(sx, sy - 5, CameraManager.fxSubType[i] - cameraX, CameraManager.fxFlag[i] - cameraY - 5);
                    break;
                }
                case 3: {
                    // A disc that shrinks from size + 1 to 1 as the timer runs out.
                    int dotR = size * CameraManager.fxTimeLeft[i] / total + 1;
                    g.fillArc(sx - dotR, sy - dotR, dotR << 1, dotR << 1, 0, 360);
                    break;
                }
                case 4: {
                    // An expanding ring starting at 4 px, plus, unless low detail is on, a filled
                    // disc a third of its radius.
                    int slamR = size * (total - CameraManager.fxTimeLeft[i]) / total + 4;
                    g.drawArc(sx - slamR, sy - slamR / 2, slamR << 1, slamR, 0, 360);
                    if (!GameProgress.lowDetail) { g.setColor(0xFFFF80); g.fillArc(sx - slamR / 3, sy - slamR / 3 - 4, (slamR << 1) / 3, (slamR << 1) / 3, 0, 360); }
                    break;
                }
                case 5: { // lightning
                    int targetX = CameraManager.fxSubType[i] - cameraX, targetY = CameraManager.fxFlag[i] - cameraY;
                    // The bolt bends at a midpoint that is moved by randomInt(9) - 4 on each axis
                    // every frame, so it flickers.
                    int mx = (sx + targetX) / 2 + GameCanvas.randomInt(9) - 4, my = (sy + targetY) / 2 + GameCanvas.randomInt(9) - 4;
                    g.drawLine(sx, sy - 6, mx, my - 6); g.drawLine(mx, my - 6, targetX, targetY);
                    break;
                }
                case 6: { if (GameCanvas.fxImage == null) break;
                    // The sprite frame advances as the timer runs down.
                    int maxFrame = Math.max(1, size);
                    // size is the frame count, starting at column fxSubType. For example, size 4
                    // and total 400 with 100 left gives (300 * 4) / 400 = 3, the last frame.
                    int progFrame = Math.min(maxFrame - 1, (total - CameraManager.fxTimeLeft[i]) * maxFrame / Math.max(1, total));
                    // Single-frame effects blink every 40 ms during their last 60 ms.
                    if (maxFrame == 1 && CameraManager.fxTimeLeft[i] < 60 && GameCanvas.frameTime / 40L % 2 == 0) break;
                    g.drawRegion(GameCanvas.fxImage, (CameraManager.fxSubType[i] + progFrame) * 24, 0, 24, 24, CameraManager.fxFlag[i] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, sx - 12, sy - 12, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 7: { // unit sinking out of view
                    // fx_subType 10 and 11 select the sinking sheets: 11 uses the 60 px sheet
                    // and 10 the 40 px one. These images are only loaded by drawUnitBody, so the
                    // sprite is skipped if they were never loaded.
                    if (CameraManager.fxSubType[i] >= 10) {
                        boolean cata = CameraManager.fxSubType[i] == 11; int sz = cata ? 60 : 40;
                        Image img = cata ? catapultImage : cannonImage;
                        // Sinking units blink every 50 ms during the last 160 ms.
                        if (CameraManager.fxTimeLeft[i] < 160 && GameCanvas.frameTime / 50L % 2 == 0) break;
                        // drop grows to a third of the cell height. For example, sz 60 and total
                        // 900 with 450 left gives 10 px.
                        int drop = (total - CameraManager.fxTimeLeft[i]) * sz / 3 / Math.max(1, total);
                        if (img != null) {
                            // The clip is saved, then narrowed to a box ending 4 px above the feet
                            // so the sprite disappears downward as it drops, and finally restored.
                            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
                            g.clipRect(sx - sz / 2, sy - sz - 10, sz, sz + 6);
                            // This draws cell 7 of the sheet, at x = sz * 7.
                            g.drawRegion(img, sz * 7, 0, sz, sz, CameraManager.fxFlag[i] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, sx - sz / 2, sy - sz + 3 + drop, Graphics.TOP | Graphics.LEFT);
                            g.setClip(cx, cy, cw, ch);
                        }
                        // An expanding ring from 4 to 24 px marks the spot.
                        g.setColor(11559167); int ringRadius = (total - CameraManager.fxTimeLeft[i]) * 20 / Math.max(1, total) + 4;
                        g.drawArc(sx - ringRadius, sy - ringRadius / 2 - 4, ringRadius << 1, ringRadius, 0, 360); break;
                    }
                    // fx_subType 8 and 9 select the soldier team row (value − 8). Column 336 is
                    // cell 7 of the 48 px sheet.
                    if (CameraManager.fxSubType[i] >= 8) {
                        // The soldier sheet may also be loaded here if no soldier has been drawn
                        // yet.
                        if (soldierImage == null) soldierImage = GameCanvas.loadImage("/sm.png");
                        if (CameraManager.fxTimeLeft[i] < 160 && GameCanvas.frameTime / 50L % 2 == 0) break;
                        // Soldiers sink up to 20 px, with the clip ending at the feet.
                        int drop = (total - CameraManager.fxTimeLeft[i]) * 20 / Math.max(1, total);
                        if (soldierImage != null) {
                            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
                            g.clipRect(sx - 24, sy - 60, 48, 60);
                            g.drawRegion(soldierImage, 336, (CameraManager.fxSubType[i] - 8) * 48, 48, 48, CameraManager.fxFlag[i] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, sx - 24, sy - 45 + drop, Graphics.TOP | Graphics.LEFT);
                            g.setClip(cx, cy, cw, ch);
                        }
                        // x 192 is cell 8 of the 24 px fx sheet, shown during the last 300 ms.
                        if (CameraManager.fxTimeLeft[i] < 300 && GameCanvas.fxImage != null)
                            g.drawRegion(GameCanvas.fxImage, 192, 0, 24, 24, Sprite.TRANS_NONE, sx - 12, sy - 22, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    // The remaining sinking effects use the minion sheet, with row fxSubType and
                    // frames 8 to 10.
                    if (GameCanvas.mnImage == null) break;
                    // The frame is progress times 4, capped at 2. A quarter elapsed gives frame 1,
                    // and half or more gives frame 2.
                    int frame = Math.min(2, (total - CameraManager.fxTimeLeft[i]) * 4 / Math.max(1, total));
                    if (CameraManager.fxTimeLeft[i] < 160 && GameCanvas.frameTime / 50L % 2 == 0) break;
                    g.drawRegion(GameCanvas.mnImage, ((frame + 8) << 5), CameraManager.fxSubType[i] << 5, 32, 32, CameraManager.fxFlag[i] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, sx - 16, sy - 30, Graphics.TOP | Graphics.LEFT);
                    if (CameraManager.fxTimeLeft[i] < 260 && GameCanvas.fxImage != null)
                        g.drawRegion(GameCanvas.fxImage, 192, 0, 24, 24, Sprite.TRANS_NONE, sx - 12, sy - 18, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
    }

    private static void drawMessageBanner(Graphics g, Unit self, int screenWidth) {
        // The banner lives for 1.8 s after lastMessageTime.
        long age = GameCanvas.frameTime - CameraManager.lastMessageTime;
        if (CameraManager.lastMessage == null || age >= 1800) return;
        // The medium font is chosen when the text plus 30 px of padding fits within screenWidth -
        // 8. Otherwise the small font is used.
        boolean large = GameCanvas.mediumFont.stringWidth(GameCanvas.localize(CameraManager.lastMessage)) + 30 <= screenWidth - 8;
        GameCanvas.setCurrentFont(large ? GameCanvas.mediumFont : GameCanvas.smallFont);
        // The box width is capped 4 px inside the screen width.
        int drawW = Math.min(screenWidth - 4, (large ? GameCanvas.mediumFont : GameCanvas.smallFont).stringWidth(GameCanvas.localize(CameraManager.lastMessage)) + 30);
        int lineH = (large ? GameCanvas.mediumLineHeight : GameCanvas.smallLineHeight) + 10;
        // The box is centred on a line one third of the way down the map view.
        int y = viewHeight / 3 - lineH / 2;
        // The box opens from the centre over 150 ms; at age 75 it is at 50% width.
        int expand = age < 150 ? (int) (age * 100 / 150) : 100;
        int shownW = drawW * expand / 100;
        // Matching lastMessageKind against the viewer's team picks the friendly or the hostile
        // colours.
        boolean mine = CameraManager.lastMessageKind == self.team;
        g.setColor(mine ? 1059434 : 6950928); g.fillRect((screenWidth - shownW) / 2, y, shownW, lineH);
        g.setColor(16764992); g.drawLine((screenWidth - shownW) / 2, y, (screenWidth + shownW) / 2, y); g.drawLine((screenWidth - shownW) / 2, y + lineH - 1, (screenWidth + shownW) / 2, y + lineH - 1);
        // Text appears only once the box is fully open. After 1500 ms it blinks every 80 ms until
        // the banner expires.
        if (expand == 100 && (age <= 1500 || GameCanvas.frameTime / 80L % 2 == 0))
            GameCanvas.drawShadowText(g, CameraManager.lastMessage, screenWidth / 2, y + 5, Graphics.HCENTER | Graphics.TOP, mine ? 0xFFFFFF : 16765136);
        // Leaves the small font selected for the drawing that follows.
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
    }

    private static void drawSelectedUnitCard(Graphics g, Unit self) {
        int screenWidth = GameCanvas.screenWidth;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // Display flag 1 enables the card. It also needs a live viewer with a live target whose
        // maxHp is positive.
        if (GameProgress.isDisplayFlagOn(1) && self.alive && self.target != null && self.target.alive && self.target.maxHp > 0) {
            Unit target = self.target;
            // The dummy check comes first, then the unit type. Monsters look up monsterTitles
            // through monsterRow(subType, level), and minions pick their title by subType.
            String title = target == CameraManager.dummyUnit ? "Bù nhìn" : target.type == 0 ? GameData.removeDiacritics(GameData.heroNames[target.classIndex]) : target.type == 2 ? "Trụ" : target.type == 3 ? "Nhà chính" : target.type == 4 ? GameData.removeDiacritics(ChampionConfig.monsterTitles[ChampionConfig.monsterRow(target.subType, target.level)]) : target.subType == 3 ? "Lính siêu cấp" : target.subType == 4 ? "Lính Caesar" : target.subType == 5 ? "Caesar tiên phong" : "Lính";
            String info = new StringBuffer().append(target.hp).append("/").append(target.maxHp).append("  Giáp ").append(target.armor).append("  KP ").append(target.magicResist).toString();
            // The width fits the wider of the two lines plus 10 px, and the height is two small
            // lines plus 8 px.
            int boxW = Math.max(GameCanvas.smallFont.stringWidth(GameCanvas.localize(title)), GameCanvas.smallFont.stringWidth(GameCanvas.localize(info))) + 10, boxH = (GameCanvas.smallLineHeight << 1) + 8;
            // The card is centred horizontally, 4 px above the bottom bar.
            int boxX = (screenWidth - boxW) / 2, boxY = viewHeight - boxH - 4;
            g.setColor(659232); g.fillRect(boxX, boxY, boxW, boxH);
            g.setColor(target.team == self.team ? 4231423 : 12599360); g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
            GameCanvas.drawShadowText(g, title, boxX + 5, boxY + 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
            GameCanvas.drawProgressBar(g, boxX + 5, boxY + GameCanvas.smallLineHeight + 3, boxW - 10, 2, target.hp, target.maxHp, target.team == self.team ? 4231423 : 16724016, 3145728);
            GameCanvas.drawShadowText(g, info, boxX + 5, boxY + GameCanvas.smallLineHeight + 6, Graphics.TOP | Graphics.LEFT, 12634336);
        }
        // Display flag 32 adds an FPS readout, coloured by the thresholds 24 and 15.
        if (GameProgress.isDisplayFlagOn(32)) {
            String fpsLabel = new StringBuffer().append(GameCanvas.fps).append(" FPS").toString();
            g.setColor(0x000000); g.fillRect(screenWidth / 2 - 22, 0, 44, GameCanvas.smallLineHeight + 2);
            GameCanvas.drawShadowText(g, fpsLabel, screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP, GameCanvas.fps >= 24 ? 8454016 : (GameCanvas.fps >= 15 ? 16769120 : 16744576));
        }
        long popupAge = GameCanvas.frameTime - CameraManager.hintTime;
        // Display flag 16 shows a hint popup for 1100 ms after hintTime, as long as hintClass is
        // set.
        if (GameProgress.isDisplayFlagOn(16) && CameraManager.hintClass >= 0 && popupAge < 1100) {
            int popY = viewHeight / 2 - 30;
            // popX slides 60 px in over the first 200 ms and back out after 900 ms; ages 100 and
            // 1000 both give 30. Friendly popups come from the left edge and others from the
            // right.
            int popX = (popupAge < 200) ? (int) ((200 - popupAge) * 60 / 200) : (popupAge > 900 ? (int) ((popupAge - 900) * 60 / 200) : 0);
            boolean mine = CameraManager.hintSide == self.team;
            // skillNames uses three entries per unit type. The third entry (offset 2) is shown
            // here.
            String skillName = GameData.removeDiacritics(ChampionConfig.skillNames[CameraManager.hintClass * 3 + 2]);
            // The 50 px covers the 40 px icon and its gaps, and the 8 px pads the text.
            int boxW = 50 + GameCanvas.smallFont.stringWidth(GameCanvas.localize(skillName)) + 8, boxX = mine ? 4 - popX : screenWidth - 4 - boxW + popX;
            g.setColor(mine ? 1058906 : 5902352); g.fillRect(boxX, popY, boxW, 44);
            g.setColor(mine ? 6988031 : 16740464); g.drawRect(boxX, popY, boxW - 1, 43);
            HeroSkins.drawIcon(g, CameraManager.hintClass, CameraManager.hintSkin, boxX + 2, popY + 2, 40);
            GameCanvas.drawShadowText(g, GameData.removeDiacritics(GameData.heroNames[CameraManager.hintClass]), boxX + 40 + 6, popY + 4, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
            GameCanvas.drawShadowText(g, skillName, boxX + 40 + 6, popY + 6 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 16769152);
        }
    }

    private static void drawHud(Graphics g, Unit self) {
        int screenWidth = GameCanvas.screenWidth, screenHeight = GameCanvas.screenHeight;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // The top panel is two small-font rows tall plus 7 px.
        int topH = (GameCanvas.smallLineHeight << 1) + 7;
        GameCanvas.fillGradient(g, 0, 0, 128, topH, 1581124, 527390);
        // Drawing the rounded rectangle from y -4 hides its top corners above the screen.
        g.setColor(4872856); g.drawRoundRect(0, -4, 127, topH + 3, 8, 8);

        // ── Top panel: timer, team scores, K/D/A and gold ──
        int secondRowY = GameCanvas.smallLineHeight + 5;                      // second text row
        int firstRowMid = 2 + GameCanvas.smallLineHeight / 2;                 // centre of the first row
        int secondRowMid = secondRowY + GameCanvas.smallLineHeight / 2;           // centre of the second row
        // clock | timer
        g.setColor(14739711); g.drawArc(4, firstRowMid - 4, 8, 8, 0, 360);
        g.drawLine(8, firstRowMid, 8, firstRowMid - 3); g.drawLine(8, firstRowMid, 10, firstRowMid);
        GameCanvas.drawShadowText(g, GameCanvas.formatTime(CameraManager.gameTime), 15, 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        // scores
        String scoreUs = Integer.toString(CameraManager.scores[0]), scoreThem = Integer.toString(CameraManager.scores[1]);
        // scores[0] is always drawn left of vs and scores[1] right of it, whichever team the
        // viewer is on.
        GameCanvas.drawShadowText(g, "vs", 92, 2, Graphics.HCENTER | Graphics.TOP, 10528968);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        // The two scores sit flush against either side of "vs".
        GameCanvas.drawShadowText(g, scoreUs, 82, 1, Graphics.TOP | Graphics.RIGHT, 6334719);
        GameCanvas.drawShadowText(g, scoreThem, 102, 1, Graphics.TOP | Graphics.LEFT, 16736352);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        g.setColor(2765926); g.drawLine(4, secondRowY - 2, 123, secondRowY - 2);
        // kills icon
        g.setColor(15782016);
        g.drawLine(4, secondRowMid + 3, 11, secondRowMid - 4); g.drawLine(4, secondRowMid - 4, 11, secondRowMid + 3);
        g.setColor(11567168);
        g.drawLine(4, secondRowMid + 1, 6, secondRowMid + 3); g.drawLine(9, secondRowMid + 3, 11, secondRowMid + 1);
        GameCanvas.drawShadowText(g, Integer.toString(self.kills), 14, secondRowY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        // deaths icon
        g.setColor(15263984); g.fillArc(28, secondRowMid - 4, 8, 7, 0, 360);
        g.fillRect(30, secondRowMid + 2, 4, 2); g.setColor(1052704); g.fillRect(30, secondRowMid - 2, 1, 2); g.fillRect(33, secondRowMid - 2, 1, 2);
        GameCanvas.drawShadowText(g, Integer.toString(self.deaths), 38, secondRowY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        // assists icon
        g.setColor(8442111); g.fillRect(53, secondRowMid - 4, 6, 5);
        g.fillTriangle(53, secondRowMid + 1, 59, secondRowMid + 1, 56, secondRowMid + 4);
        g.setColor(0xFFFFFF); g.drawLine(56, secondRowMid - 3, 56, secondRowMid + 1);
        GameCanvas.drawShadowText(g, Integer.toString(self.assists), 62, secondRowY, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        // gold
        GameCanvas.drawIcon16(g, 0, 74, secondRowY - 3);
        // The gold figure shows self.gold.
        GameCanvas.drawShadowText(g, GameCanvas.formatCompact(self.gold), 89, secondRowY, Graphics.TOP | Graphics.LEFT, 16769152);
        int infoY = topH + 2;                                 // timed labels listed under the top panel
        // Up to three timed labels stack under the panel, each shown while its deadline has not
        // passed.
        for (int i = 0; i < 3; i++)
            if (CameraManager.newsTexts[i] != null && CameraManager.newsDeadlines[i] >= CameraManager.gameTime) {
                GameCanvas.drawShadowText(g, CameraManager.newsTexts[i], 3, infoY, Graphics.TOP | Graphics.LEFT, CameraManager.newsColors[i]);
                infoY += GameCanvas.smallLineHeight;
            }
        // The minimap is drawn after the panel, in the top-right corner.
        drawMinimap(g, self);

        // Badges start at x 132, just right of the 128 px panel. Each badge present moves the next
        // one along, so they pack without gaps.
        int badgeX = 132;
        if (self.blueBuff > 0) { g.setColor(4890879); g.fillArc(132, 3, 8, 8, 0, 360); badgeX += 10; }
        if (self.redBuff > 0) { g.setColor(16734778); g.fillArc(badgeX, 3, 8, 8, 0, 360); badgeX += 10; }
        if (self.buffTimer > 0) { g.setColor(16769120); g.fillArc(badgeX, 3, 8, 8, 0, 360); badgeX += 10; }
        if (self.powerTime > 0) { g.setColor(16752672); g.fillRect(badgeX, 3, 9, 9); g.setColor(0xFFFFFF); g.drawLine(badgeX + 2, 9, badgeX + 7, 4); badgeX += 11; }
        // The tier badge shows while the team has a tier and either empowerMs is not positive or
        // the team's end time has not passed.
        if (CameraManager.bestTier[self.team] > 0 && (CameraManager.empowerMs <= 0 || CameraManager.gameTime < CameraManager.empowerEndTime[self.team])) {
            g.setColor(16767072); g.fillArc(badgeX, 3, 9, 9, 0, 360); g.setColor(4202496); g.fillRect(badgeX + 3, 6, 3, 3); badgeX += 11;
        }
        if (self.damageReductionTimer > 0) { g.setColor(11559167); g.fillArc(badgeX, 3, 9, 9, 0, 360); g.setColor(0xFFFFFF); g.drawArc(badgeX, 3, 8, 8, 0, 360); badgeX += 11; }
        if (self.blindTime > 0) { g.setColor(8446207); g.drawArc(badgeX, 3, 8, 8, 0, 360); }

        // ── bottom action bar ──
        int barTop = viewHeight;
        // The bottom bar fills from viewHeight down to the bottom of the screen.
        GameCanvas.fillGradient(g, 0, barTop, screenWidth, bottomBarHeight, 1712192, 395282);
        g.setColor(12623936); g.drawLine(0, barTop, screenWidth, barTop);
        int heroClass = self.classIndex;
        // hero portrait
        HeroSkins.drawIcon(g, heroClass, self.slotLevel, 3, barTop + 4, 24);
        g.setColor(14725184); g.drawRect(2, barTop + 3, 25, 25);
        g.setColor(1052688); g.fillRect(2, barTop + 29, 26, GameCanvas.smallLineHeight);
        GameCanvas.drawShadowText(g, new StringBuffer("Lv").append(self.level).toString(), 15, barTop + 29, Graphics.HCENTER | Graphics.TOP, 16769152);
        // The bars take the width left between the 32 px portrait column and the 126 px button
        // block plus 6 px; a 240 px screen gives 76.
        int barWidth = screenWidth - 32 - 126 - 6;
        // HP, mana, exp bars
        GameCanvas.drawProgressBar(g, 32, barTop + 5, barWidth, 7, self.hp, self.maxHp, 3194944, 4198416);
        // A 2 px shield strip runs over the top of the HP bar, capped at the bar's width.
        if (self.shield > 0) { g.setColor(0xFFFFFF); g.fillRect(32, barTop + 5, Math.min(barWidth, barWidth * self.shield / Math.max(1, self.maxHp)), 2); }
        GameCanvas.drawShadowText(g, new StringBuffer().append(self.hp).append("/").append(self.maxHp).toString(), 32 + barWidth / 2, barTop + 3, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
        GameCanvas.drawProgressBar(g, 32, barTop + 14, barWidth, 4, self.mana, self.maxMana, 4227327, 1052720);
        // The experience bar fills toward xpForLevel of the current level.
        GameCanvas.drawProgressBar(g, 32, barTop + 19, barWidth, 2, self.exp, CameraManager.xpForLevel(self.level), 14729280, 2105376);
        // equipment row
        int eqX = 32;
        // Seven 16 px item slots sit at a 17 px stride. With barWidth 76 the limit is x 108, so
        // slots at 32, 49, 66 and 83 fit and the fifth overflows; six items would then show +2.
        for (int i = 0; i < 7; i++) {
            // When the next 16 px slot would pass the bar width, a "+N" count of the remaining
            // items replaces the rest.
            if (eqX + 16 > barWidth + 32) {                    // overflow counter
                if (i < self.itemCount) GameCanvas.drawShadowText(g, new StringBuffer("+").append(self.itemCount - i).toString(), eqX - 1, barTop + 25, Graphics.TOP | Graphics.LEFT, 16769152);
                break;
            }
            g.setColor(659232); g.fillRect(eqX, barTop + 23, 16, 16);
            if (i < self.itemCount) GameCanvas.drawItemIcon(g, self.items[i], eqX, barTop + 23);
            eqX += 17;
        }
        // skill buttons
        int skillX = screenWidth - 126 - 2;
        // Key labels for buttons 0 to 3.
        String[] keyNames = {"1", "3", "7", "9"};
        // Four 22 px buttons at a 25 px stride fill 100 px, and the round button follows at +100,
        // keeping the whole block within 126 px.
        for (int b = 0; b < 4; b++) {
            int bx = skillX + b * 25, by = barTop + 6;
            g.setColor(659232); g.fillRect(bx, by, 22, 22);
            // Buttons 0 to 2 are the class skills. skillRows are indexed class * 3 + button:
            // column 0 is the icon item, column 1 the cooldown maximum and column 2 the mana cost.
            if (b < 3) GameCanvas.drawIcon14(g, GameData.skillIcons[GameData.skillRows[heroClass * 3 + b][0]], bx + 4, by + 4);
            else GameCanvas.drawSpellIcon14(g, self.spellId, bx + 4, by + 4);
            // Only the three class skills can be unlearned or short of mana. Button 3 shows
            // spellId.
            boolean notLearned = (b < 3) && self.skillRanks[b] <= 0;
            boolean lowMana    = (b < 3) && self.mana < GameData.skillRows[heroClass * 3 + b][2];
            if (notLearned) {
                g.setColor(0x000000);
                // The hatching is a black line on every other row.
                for (int k = 0; k < 22; k += 2) g.drawLine(bx, by + k, bx + 21, by + k);
                GameCanvas.drawIcon16(g, 13, bx + 3, by + 1);
                GameCanvas.drawShadowText(g, new StringBuffer("Lv").append(CameraManager.nextRankLevel(self, b)).toString(), bx + 11, by + 22 - GameCanvas.smallLineHeight + 2, Graphics.HCENTER | Graphics.TOP, 16765024);
            } else if (self.skillCooldowns[b] > 0) {
                int cdMax = (b < 3) ? GameData.skillRows[heroClass * 3 + b][1] : GameData.spellCooldowns[self.spellId];
                // The dark wipe is proportional to the remaining cooldown; 3000 ms left of 6000
                // gives 11 px.
                int wipe = 22 * self.skillCooldowns[b] / Math.max(1, cdMax);
                g.setColor(0x000000);
                for (int k = 0; k < wipe; k += 2) g.drawLine(bx, by + 22 - wipe + k, bx + 21, by + 22 - wipe + k);
                // With display flag 8 and under 10 s left, tenths are shown, so 2350 ms reads 2.3.
                // Otherwise whole seconds round up, so 2350 ms reads 3.
                GameCanvas.drawShadowText(g, GameProgress.isDisplayFlagOn(8) && self.skillCooldowns[b] < 10000
                        ? new StringBuffer().append(self.skillCooldowns[b] / 1000).append(".").append((self.skillCooldowns[b] % 1000) / 100).toString()
                        : Integer.toString((self.skillCooldowns[b] + 999) / 1000), bx + 11, by + 5, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            } else if (lowMana) { g.setColor(2113696); g.drawRect(bx + 1, by + 1, 19, 19); }
            // Buttons 2 and 3 each get their own outline colour.
            g.setColor(b == 2 ? 16752704 : (b == 3 ? 6340863 : 12623936));
            g.drawRect(bx, by, 21, 21);
            // Pips show the skill rank: button 2 has three 5 px pips, and the other skill buttons
            // have six 2 px pips.
            if (b < 3 && !notLearned) {                        // stock pips
                int pipCount = (b == 2) ? 3 : 6, pipW = (b == 2) ? 5 : 2;
                for (int k = 0; k < pipCount; k++) {
                    g.setColor(k < self.skillRanks[b] ? 16769120 : 3158080);
                    g.fillRect(bx + 2 + k * (pipW + 1), by - 3, pipW, 2);
                }
            }
            GameCanvas.drawShadowText(g, keyNames[b], bx + 11, by + 23, Graphics.HCENTER | Graphics.TOP, 16769152);
        }
        // magicX is skillX + 100, right after the four skill buttons. Its fill colour changes
        // while attackHeld is set.
        int magicX = skillX + 100, magicY = barTop + 4;     // round "5" button
        g.setColor(CameraManager.attackHeld ? 9060368 : 5909008); g.fillArc(magicX, magicY, 24, 24, 0, 360);
        g.setColor(16760928); g.drawArc(magicX, magicY, 23, 23, 0, 360);
        GameCanvas.drawIcon14(g, 19, magicX + 5, magicY + 5);
        GameCanvas.drawShadowText(g, "5", magicX + 12, magicY + 25, Graphics.HCENTER | Graphics.TOP, 16769152);
        // return-to-base progress
        if (self.recallTimer > 0) {
            // The return-to-base bar fills as recallTimer counts down from 4000.
            int recallElapsed = 4000 - self.recallTimer; int recallBarX = (screenWidth - 100) / 2, recallBarY = viewHeight - 22;
            // The recall bar is 100 px wide, centred, and sits 22 px above the bottom bar.
            g.setColor(659232); g.fillRect(recallBarX - 2, recallBarY - 2, 104, 12);
            GameCanvas.drawProgressBar(g, recallBarX, recallBarY, 100, 8, recallElapsed, 4000, 6340863, 2105408);
            GameCanvas.drawShadowText(g, "Về căn cứ", screenWidth / 2, recallBarY - GameCanvas.smallLineHeight - 1, Graphics.HCENTER | Graphics.TOP, 10539263);
        }
        // buy prompt
        int promptItem;
        // The prompt is shown only when a slot is buyable and its price (itemStats column 1) is
        // covered by self.gold.
        if (self.alive && !CameraManager.botMode && (promptItem = CameraManager.nextBuildItem(self)) >= 0 && self.gold >= GameData.itemStats[promptItem][1]) {
            // The prompt sits at the left edge, 44 px above the bottom bar.
            int promptY = viewHeight - 44;
            g.setColor(658978); g.fillRoundRect(4, promptY, 26, 26, 6, 6);
            g.setColor(GameCanvas.frameTime / 300L % 2 == 0 ? 16769120 : 8454016);
            g.drawRoundRect(4, promptY, 25, 25, 6, 6); g.drawRoundRect(5, promptY + 1, 23, 23, 6, 6);
            GameCanvas.drawItemIcon(g, promptItem, 9, promptY + 5);
            GameCanvas.drawOutlinedText(g, new StringBuffer("# Mua ").append(GameData.equipmentNames[promptItem]).toString(), 34, promptY + 7, Graphics.TOP | Graphics.LEFT, 8454016);
            // Package-visible record of the prompt's slot and y. Both keep their last values on
            // frames where the prompt is not drawn.
            buyPromptSlot = 4; buyPromptY = promptY;
        }
        // respawn countdown
        if (!self.alive && CameraManager.winningTeam < 0) {
            // Seconds round up, so 4001 ms shows 5 s and 1 ms shows 1 s.
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawOutlinedText(g, new StringBuffer("HỒI SINH SAU ").append((self.respawnTimer + 999) / 1000).append("s").toString(), screenWidth / 2, viewHeight / 2 - 10, Graphics.HCENTER | Graphics.TOP, 16744576);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            GameCanvas.drawShadowText(g, "# mua trang bị • * bảng thông tin", screenWidth / 2, viewHeight / 2 + GameCanvas.mediumLineHeight - 8, Graphics.HCENTER | Graphics.TOP, 14737632);
            GameCanvas.drawShadowText(g, "Phím điều hướng: xem bản đồ", screenWidth / 2, viewHeight / 2 + GameCanvas.mediumLineHeight - 6 + GameCanvas.smallLineHeight, Graphics.HCENTER | Graphics.TOP, 10539263);
        }
        // The practice hint moves up 30 px while the recall bar is showing.
        if (CameraManager.botMode && CameraManager.overlayMode == 0)
            GameCanvas.drawShadowText(g, "LUYỆN TẬP • phím mềm trái: menu", screenWidth / 2, viewHeight - GameCanvas.smallLineHeight - 2 - (self.recallTimer > 0 ? 30 : 0), Graphics.HCENTER | Graphics.TOP, 10539263);
        // In low detail a small FPS figure appears, unless an error message is set.
        if (GameCanvas.errorMessage == null && GameProgress.lowDetail)
            GameCanvas.drawShadowText(g, new StringBuffer().append(GameCanvas.fps).append("fps").toString(), screenWidth - 2, viewHeight - GameCanvas.smallLineHeight - 1, Graphics.TOP | Graphics.RIGHT, 8421504);
    }

    // Training dummy damage summary
    private static void drawDummyStats(Graphics g, int screenWidth) {
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // The box is four small lines tall plus 6 px.
        int boxW = 108, boxH = (GameCanvas.smallLineHeight << 2) + 6;
        // boxY uses mapHeight, which is also the minimap's height in pixels at one pixel per tile,
        // so the box sits just under the minimap.
        int boxX = screenWidth - boxW - 2, boxY = CameraManager.mapHeight + 6;
        g.setColor(659232); g.fillRoundRect(boxX, boxY, boxW, boxH, 6, 6);
        g.setColor(12619840); g.drawRoundRect(boxX, boxY, boxW - 1, boxH - 1, 6, 6);
        // elapsed is 0 before the first hit. Otherwise it is the span from the first hit to the
        // last plus 1000 ms, never below 1000; hits at 2000 and 5000 give 4000.
        int elapsed = CameraManager.firstHitTime < 0 ? 0 : Math.max(1000, CameraManager.lastHitTick - CameraManager.firstHitTime + 1000);
        GameCanvas.drawShadowText(g, new StringBuffer("BÙ NHÌN • giáp ").append(CameraManager.dummyArmorLevels[CameraManager.dummyArmorIndex]).toString(), boxX + 4, boxY + 2, Graphics.TOP | Graphics.LEFT, 16769152);
        GameCanvas.drawShadowText(g, new StringBuffer("Tổng: ").append(GameCanvas.formatThousands(CameraManager.totalDamage)).append(" (").append(CameraManager.dummyHitCount).append(" đòn)").toString(), boxX + 4, boxY + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
        // The multiplication is done in long so that large totals do not overflow; 12000 damage
        // over 4000 ms reads 3000.
        GameCanvas.drawShadowText(g, new StringBuffer("Mỗi giây: ").append(elapsed > 0 ? GameCanvas.formatThousands((int) ((long) CameraManager.totalDamage * 1000L / elapsed)) : "0").toString(), boxX + 4, boxY + 2 + (GameCanvas.smallLineHeight << 1), Graphics.TOP | Graphics.LEFT, 8454016);
        GameCanvas.drawShadowText(g, new StringBuffer("Đòn cuối: ").append(CameraManager.lastDamage).toString(), boxX + 4, boxY + 2 + GameCanvas.smallLineHeight * 3, Graphics.TOP | Graphics.LEFT, 16760928);
    }

    // ---------- Minimap + lane banner + arrow ----------
    private static void drawMinimap(Graphics g, Unit self) {
        int mapWidthTiles = CameraManager.mapWidth, mapHeightTiles = CameraManager.mapHeight;
        int screenWidth = GameCanvas.screenWidth;
        // The minimap uses one pixel per tile and is anchored 2 px from the top-right corner.
        int ox = screenWidth - mapWidthTiles - 2, oy = 2;
        g.setColor(12623936); g.drawRect(ox - 1, oy - 1, mapWidthTiles + 1, mapHeightTiles + 1);
        if (CameraManager.mapImage != null) g.drawImage(CameraManager.mapImage, ox, oy, Graphics.TOP | Graphics.LEFT);
        else { g.setColor(1718810); g.fillRect(ox, oy, mapWidthTiles, mapHeightTiles); }
        int myTeam = self.team;
        // The guide target blinks every 300 ms as a 6 px square. targetX and targetY are map
        // pixels, so >> 4 gives tiles.
        if (CameraManager.laneGuideOn && CameraManager.targetX >= 0 && GameCanvas.frameTime / 300L % 2 == 0) {
            g.setColor(16777024); g.drawRect(ox + (CameraManager.targetX >> 4) - 3, oy + (CameraManager.targetY >> 4) - 3, 6, 6);
        }
        for (int i = 0; i < CameraManager.unitCount; i++) {
            Unit u = CameraManager.units[i];
            if (!u.alive) continue;
            // pixelX >> 4 gives map pixels, and a further >> 4 gives the 16 px tile, which is one
            // minimap pixel.
            int ux = ox + (u.pixelX >> 4 >> 4), uy = oy + (u.pixelY >> 4 >> 4);
            int teamColour = u.team == 0 ? 6332671 : (u.team == 1 ? 16732240 : 16764992);
            switch (u.type) {
                case 0: {
                    // Enemy heroes appear on the minimap only when visible to the viewer or when
                    // endFlag is on, matching the rule used for the main view.
                    if (u.team != myTeam && !u.isVisibleTo(myTeam) && !CameraManager.spectating) break;
                    g.setColor(u == self ? 0xFFFFFF : teamColour);
                    g.fillRect(ux - 1, uy - 1, 4, 4);
                    if (u == self) { g.setColor(0x000000); g.drawRect(ux - 2, uy - 2, 5, 5); }
                    break;
                }
                // Minions are single pixels and are hidden in low detail.
                case 1: if (GameProgress.lowDetail) break; g.setColor(teamColour); g.fillRect(ux, uy, 1, 1); break;
                case 2: case 3: {
                    g.setColor(teamColour); g.fillRect(ux - 1, uy - 1, 3, 3);
                    g.setColor(0xFFFFFF); g.drawRect(ux - 2, uy - 2, 4, 4);
                    break;
                }
                case 4: {
                    // Sub-type 5 monsters get a 3 px square, sub-types 3 and 4 get a framed 5 px
                    // square, and all others get a 2 px dot.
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
        // Display flag 2 outlines the camera view in tiles, capped at one less than the map size.
        if (GameProgress.isDisplayFlagOn(2)) g.drawRect(ox + (cameraX >> 4), oy + (cameraY >> 4), Math.min(mapWidthTiles - 1, screenWidth >> 4), Math.min(mapHeightTiles - 1, viewHeight >> 4));
    }

    // ---------- Touch controls ----------
    private static void drawTouchControls(Graphics g) {
        int screenWidth = GameCanvas.screenWidth;
        // Drawing also sets the touch geometry in CameraManager, so touch hit tests use the
        // positions from the last drawn frame.
        CameraManager.joystickRadius = 26; CameraManager.joystickX = 34; CameraManager.joystickY = viewHeight - 36;
        g.setColor(8429760);
        g.drawArc(CameraManager.joystickX - CameraManager.joystickRadius, CameraManager.joystickY - CameraManager.joystickRadius, CameraManager.joystickRadius << 1, CameraManager.joystickRadius << 1, 0, 360);
        g.drawArc(CameraManager.joystickX - 8, CameraManager.joystickY - 8, 16, 16, 0, 360);
        CameraManager.attackButtonRadius = 22; CameraManager.attackButtonX = screenWidth - 30; CameraManager.attackButtonY = viewHeight - 32;
        g.setColor(16760928);
        g.drawArc(CameraManager.attackButtonX - CameraManager.attackButtonRadius, CameraManager.attackButtonY - CameraManager.attackButtonRadius, CameraManager.attackButtonRadius << 1, CameraManager.attackButtonRadius << 1, 0, 360);
        GameCanvas.drawShadowText(g, "ĐÁNH", CameraManager.attackButtonX, CameraManager.attackButtonY - GameCanvas.smallLineHeight / 2, Graphics.HCENTER | Graphics.TOP, 16769152);
        CameraManager.slotRadius = 13;
        // Offsets from the attack button centre for skill slots 0 to 3, which place the slots in
        // an arc to its left and above it.
        int[][] arcPos = {{-50, 4}, {-42, -30}, {-14, -48}, {-74, -18}};
        String[] arcLabels = {"1", "3", "7", "9"};
        for (int i = 0; i < 4; i++) {
            CameraManager.slotX[i] = CameraManager.attackButtonX + arcPos[i][0]; CameraManager.slotY[i] = CameraManager.attackButtonY + arcPos[i][1];
            g.setColor(12623936);
            g.drawArc(CameraManager.slotX[i] - CameraManager.slotRadius, CameraManager.slotY[i] - CameraManager.slotRadius, CameraManager.slotRadius << 1, CameraManager.slotRadius << 1, 0, 360);
            // An unlearned class skill shows the level at which it unlocks instead of its key.
            boolean notLearned = (i < 3) && CameraManager.localPlayer.skillRanks[i] <= 0;
            GameCanvas.drawShadowText(g, notLearned ? new StringBuffer("Lv").append(CameraManager.nextRankLevel(CameraManager.localPlayer, i)).toString() : arcLabels[i],
                    CameraManager.slotX[i], CameraManager.slotY[i] - GameCanvas.smallLineHeight / 2, Graphics.HCENTER | Graphics.TOP, notLearned ? 9474192 : 0xFFFFFF);
        }
    }

    // ---------- Pause / equipment / scoreboard ----------
    private static void drawPauseMenu(Graphics g) {
        // hitTestPauseMenu also calls buildMenuItems, and both must see the same list length for
        // the rows to line up.
        String[] items = CameraManager.buildMenuItems();
        int screenWidth = GameCanvas.screenWidth, screenHeight = GameCanvas.screenHeight;
        menuRowHeight = GameCanvas.smallLineHeight + 6;
        menuWidth = Math.min(screenWidth - 20, 200);
        // The menu is one row per item tall, plus the title line and 12 px.
        int menuHeight = items.length * menuRowHeight + GameCanvas.mediumLineHeight + 12;
        menuX = (screenWidth - menuWidth) / 2; menuY = (screenHeight - menuHeight) / 2;
        GameCanvas.drawPanel(g, menuX, menuY, menuWidth, menuHeight, 1054768);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, "TẠM DỪNG", screenWidth / 2, menuY + 4, Graphics.HCENTER | Graphics.TOP, 16769152);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // Rows start below the title, and hitTestPauseMenu measures from this point.
        menuTopY = menuY + GameCanvas.mediumLineHeight + 8;
        for (int i = 0; i < items.length; i++) {
            int rowY = menuTopY + i * menuRowHeight;
            // The selected row gets a fill and an outline, and its text is drawn brighter.
            if (i == CameraManager.selectedMenuIndex) { g.setColor(2767480); g.fillRect(menuX + 6, rowY, menuWidth - 12, menuRowHeight - 2); g.setColor(16769120); g.drawRect(menuX + 6, rowY, menuWidth - 13, menuRowHeight - 3); }
            GameCanvas.drawShadowText(g, items[i], menuX + 12, rowY + 3, Graphics.TOP | Graphics.LEFT, i == CameraManager.selectedMenuIndex ? 0xFFFFFF : 12634336);
        }
    }
    /**
     * Maps a tap to a menu row using the geometry from the last drawPauseMenu; with menuTopY 100
     * and 18 px rows, y 140 gives row 2. A tap left of, right of or above the menu, or below the
     * last row, gives -1. The division needs the menu to have been drawn once so that
     * menuRowHeight is not 0.
     */
    static int hitTestPauseMenu(int x, int y) {
        if (x < menuX || x > menuX + menuWidth || y < menuTopY) return -1;
        int index = (y - menuTopY) / menuRowHeight;
        if (index >= CameraManager.buildMenuItems().length) return -1;
        return index;
    }

    private static void drawEquipmentScreen(Graphics g) {
        int screenWidth = GameCanvas.screenWidth, screenHeight = GameCanvas.screenHeight;
        // localPlayer is non-null here because renderScene would have returned earlier otherwise.
        Unit self = CameraManager.localPlayer;

        // Full backdrop + header gradient band
        GameCanvas.fillGradient(g, 0, 0, screenWidth, screenHeight, 1713232, 527392);
        int headerH = GameCanvas.mediumLineHeight + 4;
        GameCanvas.fillGradient(g, 0, 0, screenWidth, headerH, 2765936, 1317440);
        g.setColor(12623936); g.drawLine(0, headerH, screenWidth, headerH);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, "TRANG BỊ", 6, 2, Graphics.TOP | Graphics.LEFT, 16771248);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        String goldLabel = GameCanvas.formatThousands(self.gold);
        // The coin icon sits left of the right-aligned gold text, at the text width plus 24 px
        // from the right edge.
        GameCanvas.drawIcon16(g, 0, screenWidth - GameCanvas.smallFont.stringWidth(goldLabel) - 24, (headerH - 16) / 2);
        GameCanvas.drawShadowText(g, goldLabel, screenWidth - 6, (headerH - GameCanvas.smallLineHeight) / 2, Graphics.TOP | Graphics.RIGHT, 16769152);

        // LEFT COLUMN — hero portrait, equipped slots, category list
        leftPanelWidth = GameCanvas.landscape ? 66 : 54;
        int curY = headerH + 4;
        HeroSkins.drawIcon(g, self.classIndex, self.slotLevel, 4, curY, 22);
        g.setColor(14725184); g.drawRect(3, curY - 1, 23, 23);

        slotStartX = leftPanelWidth + 4; slotY = curY;
        // The left column is 66 px wide in landscape and 54 px otherwise. Seven square slots share
        // the width beside it, capped at 24 px; a 240 px portrait screen gives (240 - 58 - 4) / 7
        // - 2 = 23.
        int slotW = Math.min(24, (screenWidth - slotStartX - 4) / 7 - 2);
        for (int i = 0; i < 7; i++) {
            int bx = slotStartX + i * (slotW + 2);
            g.setColor(659236); g.fillRect(bx, curY, slotW, slotW);
            // Focus 2 means the cursor is on the equipped row.
            boolean sel = CameraManager.shopFocus == 2 && CameraManager.equippedCursor == i;
            g.setColor(sel ? 16769120 : 6969898); g.drawRect(bx, curY, slotW - 1, slotW - 1);
            if (i < self.itemCount) GameCanvas.drawItemIcon(g, self.items[i], bx + (slotW - 16) / 2, curY + (slotW - 16) / 2);
            if (sel) { g.setColor(16769120); g.drawRect(bx - 1, curY - 1, slotW + 1, slotW + 1); }
        }

        // The category list starts 6 px below the slots, and handleTouch uses that gap to recover
        // the slot stride.
        categoryListY = curY + slotW + 6; categoryRowHeight = GameCanvas.smallLineHeight + 8;
        for (int i = 0; i < 7; i++) {
            int rowY = categoryListY + i * categoryRowHeight;
            boolean sel = i == CameraManager.category;
            // The selected category gets a fill and a side accent, and with focus 0 it also gets
            // an outline.
            if (sel) { g.setColor(2767488); g.fillRect(0, rowY, leftPanelWidth, categoryRowHeight - 1); g.setColor(16760896); g.fillRect(leftPanelWidth - 3, rowY, 3, categoryRowHeight - 1); }
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(CameraManager.categoryLabels[i], leftPanelWidth - 8), 5, rowY + 4, Graphics.TOP | Graphics.LEFT, sel ? 0xFFFFFF : 11055312);
            if (sel && CameraManager.shopFocus == 0) { g.setColor(16769120); g.drawRect(0, rowY, leftPanelWidth - 1, categoryRowHeight - 2); }
        }
        g.setColor(3820160); g.drawLine(leftPanelWidth, categoryListY, leftPanelWidth, screenHeight - 1);

        // RIGHT COLUMN — available items
        int[] list = CameraManager.categoryItems(CameraManager.category);
        int itemCount = list.length;
        listLeftX = leftPanelWidth + 4; inventoryY = categoryListY;
        int listRegionW = screenWidth - listLeftX - 3;
        // Each column gets at least 88 px; a 179 px region gives 2 columns of 89 px.
        columnCount = Math.max(1, listRegionW / 88); columnWidth = listRegionW / columnCount;
        itemRowHeight = (GameCanvas.smallLineHeight << 1) + 6;
        int descH = GameCanvas.smallLineHeight * 3 + 8, hintH = GameCanvas.smallLineHeight + 2;
        int listRegionH = screenHeight - inventoryY - descH - hintH - 2;
        // At least one row is always visible.
        visibleRowCount = Math.max(1, listRegionH / itemRowHeight);
        // The scroll moves only as far as needed to keep the cursor's row on screen. For example,
        // cursor row 5 with 3 visible rows and scroll 0 gives scroll 3.
        int selRow = CameraManager.shopCursor / columnCount;
        if (selRow < CameraManager.itemScrollRow) CameraManager.itemScrollRow = selRow;
        if (selRow >= CameraManager.itemScrollRow + visibleRowCount) CameraManager.itemScrollRow = selRow - visibleRowCount + 1;
        // Only rows from itemScrollRow to itemScrollRow + visibleRowCount − 1 are drawn, stopping at the
        // last item.
        for (int i = CameraManager.itemScrollRow * columnCount; i < itemCount && i < (CameraManager.itemScrollRow + visibleRowCount) * columnCount; i++) {
            int item = list[i];
            int row = i / columnCount - CameraManager.itemScrollRow, col = i % columnCount;
            int bx = listLeftX + col * columnWidth, by = inventoryY + row * itemRowHeight;
            boolean sel = CameraManager.shopFocus == 1 && i == CameraManager.shopCursor;
            // An item counts as owned if any equipped slot holds it.
            boolean owned = false; for (int k = 0; k < self.itemCount; k++) if (self.items[k] == item) { owned = true; break; }
            boolean canAfford = self.gold >= GameData.itemStats[item][1];
            g.setColor(sel ? 2767488 : 1186364); g.fillRect(bx, by, columnWidth - 3, itemRowHeight - 3);
            g.setColor(sel ? 16769120 : 2765920); g.drawRect(bx, by, columnWidth - 4, itemRowHeight - 4);
            GameCanvas.drawItemIcon(g, item, bx + 3, by + (itemRowHeight - 3 - 16) / 2);

            // Text is clipped to the cell right of the icon so long labels cannot spill into the
            // next column. The clip is reset to the full screen afterwards.
            g.setClip(bx + 22, by, columnWidth - 26, itemRowHeight);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameData.equipmentNames[item], columnWidth - 28), bx + 22, by + 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF);
            GameCanvas.drawShadowText(g, Integer.toString(GameData.itemStats[item][1]), bx + 22, by + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, canAfford ? 16764992 : 16740448);
            int copies = 0; for (int k = 0; k < self.itemCount; k++) if (self.items[k] == item) copies++;
            // Owned items show their copy count and the typeDuplicateBonus percentage; items not
            // owned show their effect text.
            if (owned) GameCanvas.drawShadowText(g, new StringBuffer("x").append(copies).append("→").append(CameraManager.typeDuplicateBonus(self, item)).append("%").toString(), bx + columnWidth - 6, by + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.RIGHT, 6356864);
            else       GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameData.equipmentEffects[item], columnWidth - 60), bx + columnWidth - 6, by + 2 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.RIGHT, 8425664);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        // Arrows mark rows scrolled off above and items still left below.
        if (CameraManager.itemScrollRow > 0)
            GameCanvas.drawShadowText(g, "▲", listLeftX + listRegionW / 2, inventoryY - GameCanvas.smallLineHeight + 2, Graphics.HCENTER | Graphics.TOP, 16769120);
        if ((CameraManager.itemScrollRow + visibleRowCount) * columnCount < itemCount)
            GameCanvas.drawShadowText(g, "▼", listLeftX + listRegionW / 2, inventoryY + visibleRowCount * itemRowHeight - 4, Graphics.HCENTER | Graphics.TOP, 16769120);

        // RIGHT COLUMN — item description panel
        int panelY = screenHeight - descH - hintH;
        g.setColor(659236); g.fillRect(listLeftX, panelY, listRegionW, descH - 2);
        g.setColor(6969898); g.drawRect(listLeftX, panelY, listRegionW - 1, descH - 3);
        int featured = -1;
        // In focus 2 the featured item is the equipped slot under the cursor, or none if that slot
        // is empty. Otherwise it is the list item under the cursor, if the cursor is in range.
        if (CameraManager.shopFocus == 2) featured = CameraManager.equippedCursor < self.itemCount ? self.items[CameraManager.equippedCursor] : -1;
        else if (CameraManager.shopCursor < itemCount) featured = list[CameraManager.shopCursor];
        if (featured >= 0) {
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(GameData.equipmentNames[featured], listRegionW - 60), listLeftX + 4, panelY + 2, Graphics.TOP | Graphics.LEFT, 16771248);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            // In focus 2 the sell price is 60% of the cost, rounded down, so an item costing 1250
            // sells for 750.
            GameCanvas.drawShadowText(g, CameraManager.shopFocus == 2 ? new StringBuffer("Bán: ").append(GameData.itemStats[featured][1] * 6 / 10).toString() : Integer.toString(GameData.itemStats[featured][1]), listLeftX + listRegionW - 4, panelY + 2, Graphics.TOP | Graphics.RIGHT, 16764992);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(Dialog.describeStats(featured), listRegionW - 8), listLeftX + 4, panelY + 3 + GameCanvas.smallLineHeight, Graphics.TOP | Graphics.LEFT, 13160688);
            // Column 17 holds the passive id, and a positive id has a name in passiveNames.
            int effectId = GameData.itemStats[featured][17];
            // A share under 100% marks a duplicate, and the text says the passive does not apply.
            // At 100% the passive name is shown, or nothing if the item has none.
            int statShare = CameraManager.shopFocus == 2 ? CameraManager.duplicateBonus(self, CameraManager.equippedCursor) : CameraManager.typeDuplicateBonus(self, featured);
            GameCanvas.drawShadowText(g, GameCanvas.truncateText(statShare < 100
                            ? new StringBuffer("Trùng: nhận ").append(statShare).append("% chỉ số").append(effectId > 0 ? ", không nội tại" : "").toString()
                            : (effectId > 0 ? new StringBuffer("Nội tại: ").append(GameData.passiveNames[effectId]).toString() : ""), listRegionW - 8),
                    listLeftX + 4, panelY + 4 + (GameCanvas.smallLineHeight << 1), Graphics.TOP | Graphics.LEFT, statShare < 100 ? 16756832 : 9494688);
        } else GameCanvas.drawShadowText(g, "Ô trống", listLeftX + 4, panelY + 4, Graphics.TOP | Graphics.LEFT, 8425664);

        // The bottom hint follows the focus: the equipped row, the category list, or the item
        // grid.
        GameCanvas.drawShadowText(g, GameCanvas.truncateText(CameraManager.shopFocus == 2
                ? "5: bán (60%) • ↓ về danh sách • #: đóng" : CameraManager.shopFocus == 0
                ? "↑↓ đổi nhóm • → chọn đồ • #: đóng" : "5: mua • ←: nhóm • ↑: ô đồ • phím trái: mua nhanh • #: đóng",
                screenWidth - 8), screenWidth / 2, screenHeight - GameCanvas.smallLineHeight - 1, Graphics.HCENTER | Graphics.TOP, 16769152);
    }

    // Touch: the hint line closes, the left column picks a category, the slot row and item grid select (a second tap activates)
    static void handleTouch(int x, int y) {
        // A tap on the bottom hint line closes the shop. All regions below come from the last
        // drawEquipmentScreen, so it must have run at least once for the row heights to be
        // non-zero.
        if (y > GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4) { CameraManager.overlayMode = 0; return; }
        // A tap in the left column picks one of the seven categories, resets the cursor and
        // scroll, and moves focus to the item grid. Taps below the seventh row do nothing.
        if (x < leftPanelWidth && y >= categoryListY) { int i = (y - categoryListY) / categoryRowHeight; if (i < 7) { CameraManager.category = i; CameraManager.shopCursor = 0; CameraManager.itemScrollRow = 0; CameraManager.shopFocus = 1; } return; }
        // Equipment slots: categoryListY is slotY + slotW + 6, so a slot and its gap span slotW + 2.
        if (y >= slotY && y < categoryListY - 4 && x >= slotStartX) {
            // Slot example: slotW 23 gives a 25 px stride, so a tap 60 px right of slotStartX hits
            // slot 2. A second tap on the focused slot sends key 5, as if that key were pressed.
            int i = (x - slotStartX) / (categoryListY - slotY - 4); if (i < 7) { if (CameraManager.shopFocus == 2 && CameraManager.equippedCursor == i) { CameraManager.pressKey(5, -1); return; } CameraManager.shopFocus = 2; CameraManager.equippedCursor = i; } return;
        }
        if (x >= listLeftX && y >= inventoryY && y < inventoryY + visibleRowCount * itemRowHeight) {
            // The row comes from y plus the scroll, and the column is clamped to the last one so
            // taps in the right margin still hit it. With 2 columns and scroll 1, a tap in the
            // second column of the first visible row gives index 1 * 2 + 1 = 3.
            int i = (y - inventoryY) / itemRowHeight + CameraManager.itemScrollRow, col = Math.min(columnCount - 1, (x - listLeftX) / Math.max(1, columnWidth));
            i = i * columnCount + col;
            // Indexes past the end of the category's items are ignored. A second tap on the
            // selected item sends key 5.
            if (i < CameraManager.categoryItems(CameraManager.category).length) { if (CameraManager.shopFocus == 1 && CameraManager.shopCursor == i) { CameraManager.pressKey(5, -1); return; } CameraManager.shopFocus = 1; CameraManager.shopCursor = i; }
        }
    }

    private static void drawScoreboard(Graphics g) {
        int screenWidth = GameCanvas.screenWidth, screenHeight = GameCanvas.screenHeight;
        // More than ten heroes switches to two team columns side by side; otherwise the teams are
        // stacked in one column.
        boolean twoColumns = CameraManager.heroCount > 10;
        // In two columns the row count is the team size plus a header; stacked, it is every hero
        // plus two headers.
        int rowCount = twoColumns ? CameraManager.teamSize + 1 : CameraManager.heroCount + 2;
        // Row height shrinks to fit. With screenHeight 320, mediumLineHeight 16 and 12 rows this
        // gives (320 - 16 - 24) / 12 = 23, used only if below smallLineHeight + 3.
        int rowHeight = Math.min(GameCanvas.smallLineHeight + 3, (screenHeight - GameCanvas.mediumLineHeight - 24) / rowCount);
        int panelHeight = rowCount * rowHeight + GameCanvas.mediumLineHeight + 18;
        int panelY = Math.max(2, (screenHeight - panelHeight) / 2);
        // The panel height is capped at the screen height minus 4.
        GameCanvas.drawPanel(g, 2, panelY, screenWidth - 4, Math.min(screenHeight - 4, panelHeight), 922664);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g, new StringBuffer("BẢNG THÔNG TIN  ").append(GameCanvas.formatTime(CameraManager.gameTime)).toString(), screenWidth / 2,
                panelY + 4, Graphics.HCENTER | Graphics.TOP, 16769152);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        int listTop = panelY + GameCanvas.mediumLineHeight + 8;
        int rowY = listTop;
        int teamWidth = twoColumns ? (screenWidth - 12) / 2 : screenWidth - 12;
        for (int team = 0; team < 2; team++) {
            int left = twoColumns ? 6 + team * teamWidth : 6;
            // Side-by-side columns restart at the top, while stacked teams continue below.
            if (twoColumns) rowY = listTop;
            g.setColor(team == 0 ? 1716320 : 5249562);
            g.fillRect(left, rowY, teamWidth - 1, rowHeight - 1);
            GameCanvas.drawShadowText(g, new StringBuffer().append(team == 0 ? "XANH " : "ĐỎ ").append(CameraManager.scores[team]).toString(),
                    left + 4, rowY + 1, Graphics.TOP | Graphics.LEFT, team == 0 ? 8433919 : 16748688);
            GameCanvas.drawShadowText(g, twoColumns ? "K/D/A" : "Lv  K/D/A  Lính", left + teamWidth - 5, rowY + 1, Graphics.TOP | Graphics.RIGHT, 12632256);
            rowY += rowHeight;
            // Heroes are listed in heroes order, filtered by team.
            for (int k = 0; k < CameraManager.heroCount; k++) {
                Unit hero = CameraManager.heroes[k];
                if (hero.team == team) {
                    // Rows of human players get a highlight fill.
                    if (hero.isHuman) {
                        g.setColor(3814416);
                        g.fillRect(left, rowY, teamWidth - 1, rowHeight - 1);
                    }
                    HeroSkins.drawIcon(g, hero.classIndex, hero.slotLevel, left + 2, rowY, Math.min(rowHeight - 1, 14));
                    int nameX = left + 20;
                    // The name is clipped to leave 44 or 100 px for the stats on the right.
                    g.setClip(nameX, rowY, teamWidth - 20 - (twoColumns ? 44 : 100), rowHeight);
                    // A dead hero gets its respawn time, in seconds rounded up, after the name.
                    GameCanvas.drawShadowText(g,
                            new StringBuffer().append(hero.playerName)
                            .append(hero.alive ? ""
                            : new StringBuffer(" (").append((hero.respawnTimer + 999) / 1000).append("s)").toString()).toString(),
                            nameX, rowY + 1, Graphics.TOP | Graphics.LEFT, hero.isHuman ? 16777088 : hero.alive ? 0xFFFFFF : 8421504);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    GameCanvas.drawShadowText(g,
                            twoColumns
                            ? new StringBuffer().append(hero.kills).append("/").append(hero.deaths).append("/").append(hero.assists).toString()
                            : new StringBuffer().append(hero.level).append("  ").append(hero.kills).append("/").append(hero.deaths)
                            .append("/").append(hero.assists).append("  ").append(hero.creepScore).toString(), left + teamWidth - 5, rowY + 1, Graphics.TOP | Graphics.RIGHT,
                            14737632);
                    rowY += rowHeight;
                }
            }
        }
    }

    private static void drawScrollArrow(Graphics g, int cx, int topY) {
        int pose = (int) (GameCanvas.frameTime / 250L % 2);          // flick between 2 poses
        // A dark arrow one pixel larger is drawn first as the outline, then the coloured arrow and
        // a white plus on top.
        g.setColor(1056832); g.fillRect(cx - 6, topY - 1, 13, 8); g.fillTriangle(cx - 6, topY + 7, cx + 7, topY + 7, cx, topY + 13);
        g.setColor(pose == 0 ? 6340863 : 9494783); g.fillRect(cx - 5, topY, 11, 7); g.fillTriangle(cx - 5, topY + 7, cx + 6, topY + 7, cx, topY + 12);
        g.setColor(0xFFFFFF); g.drawLine(cx, topY + 1, cx, topY + 9); g.drawLine(cx - 3, topY + 3, cx + 3, topY + 3);
    }

    private static void drawRespawnTimers(Graphics g, int screenWidth, int viewHeight) {
        // Nothing is drawn in bot mode.
        if (CameraManager.botMode) return;
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        for (int i = 0; i < CameraManager.entityCount; i++) {
            if (CameraManager.entityType[i] != 3 && CameraManager.entityType[i] != 4) continue;   // camps only
            Unit camp = CameraManager.campUnits[i];
            // Only dead camps whose respawnAt is still ahead of gameTime are labelled.
            if (camp == null || camp.alive || camp.respawnAt <= CameraManager.gameTime) continue;
            int sx = CameraManager.entityX[i] - cameraX, sy = CameraManager.entityY[i] - cameraY;
            // Culls with 60 px margins at the sides and 20 px at the top and bottom.
            if (sx < -60 || sx > screenWidth + 60 || sy < -20 || sy > viewHeight + 20) continue;
            int labelColor = (CameraManager.entityType[i] == 3) ? 16771232 : 12615935;
            GameCanvas.drawOutlinedText(g, CameraManager.entityType[i] == 3 ? "Rồng Hắc Ám" : "Rồng Bạo Chúa", sx, sy - GameCanvas.smallLineHeight - 2, Graphics.HCENTER | Graphics.TOP, labelColor);
            // respawnAt equal to Integer.MAX_VALUE marks a camp that does not return. Otherwise
            // the remaining time is shown through formatTime.
            if (camp.respawnAt >= Integer.MAX_VALUE)
                GameCanvas.drawOutlinedText(g, "đã bị hạ vĩnh viễn", sx, sy, Graphics.HCENTER | Graphics.TOP, 12632256);
            else
                GameCanvas.drawOutlinedText(g, new StringBuffer("xuất hiện sau ").append(GameCanvas.formatTime(camp.respawnAt - CameraManager.gameTime)).toString(), sx, sy, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
        }
    }

    private static void drawOffscreenArrow(Graphics g, Unit self) {
        int screenWidth = GameCanvas.screenWidth, pingX, pingY, laneIndex, tx, ty;
        // The target is computed on demand when targetX is negative.
        if (CameraManager.targetX < 0) CameraManager.updateTarget();
        // A negative targetLane falls back to entry 2.
        pingX = CameraManager.targetX; pingY = CameraManager.targetY; laneIndex = CameraManager.targetLane < 0 ? 2 : CameraManager.targetLane;
        // OR-ing with 0x404040 sets bit 6 in each channel, raising every channel to at least 64.
        int laneColor = MatchDraft.laneColors[laneIndex] | 0x404040;
        // Distance in map pixels from the player to the target.
        int distance = CameraManager.hypot((self.pixelX >> 4) - pingX, (self.pixelY >> 4) - pingY);
        // Within 110 px of the target, or after 150 s of game time, the guide switches off and a
        // toast names the lane. No arrow is drawn that frame.
        if (distance < 110 || CameraManager.gameTime > 150000) {          // arrived (or hint expired)
            CameraManager.laneGuideOn = false;
            GameCanvas.showToast(new StringBuffer("Đã tới vị trí: ").append(MatchDraft.laneShortNames[laneIndex]).toString());
            return;
        }
        // Big hint banner early in the match
        if (CameraManager.gameTime < 7000) {
            // For the first 7 s of game time, a banner across the view names the lane.
            int barY = viewHeight / 2 - 50, barH = GameCanvas.mediumLineHeight + GameCanvas.smallLineHeight + 8;
            GameCanvas.fillGradient(g, 0, barY, screenWidth, barH, 1056832, 395800);
            g.setColor(laneColor); g.drawLine(0, barY, screenWidth, barY); g.drawLine(0, barY + barH - 1, screenWidth, barY + barH - 1);
            GameCanvas.setCurrentFont(GameCanvas.mediumFont);
            GameCanvas.drawOutlinedText(g, new StringBuffer("BẠN ĐI: ").append(MatchDraft.laneLongNames[laneIndex]).toString(), screenWidth / 2, barY + 3, Graphics.HCENTER | Graphics.TOP, laneColor);
            GameCanvas.setCurrentFont(GameCanvas.smallFont);
            // Lane 1 gets a different instruction line from the other lanes.
            GameCanvas.drawShadowText(g, laneIndex == 1 ? "Theo mũi tên tới bãi quái đầu tiên" : "Theo mũi tên tới trụ ngoài của đường", screenWidth / 2, barY + 5 + GameCanvas.mediumLineHeight, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
        }
        int arrowX = pingX - cameraX, arrowY = pingY - cameraY;
        int bob = (int) (GameCanvas.frameTime / 120L % 6L); if (bob > 3) bob = 6 - bob;         // float bob
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // The target counts as on screen when it is inside 8 px margins and below the top panel
        // height of two small lines plus 8 px.
        if (arrowX > 8 && arrowX < screenWidth - 8 && arrowY > (GameCanvas.smallLineHeight << 1) + 8 && arrowY < viewHeight - 8) {
            ty = arrowY - 26 - bob;                                                   // on-screen: point down onto the marker
            g.setColor(0x000000); g.fillTriangle(arrowX - 8, ty - 1, arrowX + 8, ty - 1, arrowX, ty + 11);
            g.setColor(laneColor); g.fillTriangle(arrowX - 6, ty, arrowX + 6, ty, arrowX, ty + 9);
            GameCanvas.drawOutlinedText(g, MatchDraft.laneShortNames[laneIndex], arrowX, ty - GameCanvas.smallLineHeight - 1, Graphics.HCENTER | Graphics.TOP, laneColor);
            return;
        }
        // Off screen, the arrow sits on a box around the view centre and points toward the target.
        int centreX = screenWidth / 2, centreY = viewHeight / 2;
        double vx = arrowX - centreX, vy = arrowY - centreY, vlen = Math.sqrt(vx * vx + vy * vy);
        // A zero-length direction draws nothing.
        if (vlen < 1) return;
        vx /= vlen; vy /= vlen;
        int maxX = screenWidth / 2 - 18, maxY = viewHeight / 2 - 18 - GameCanvas.smallLineHeight;
        // lx and ly are the distances along the unit direction to the box's side edge and to its
        // top or bottom edge; a near-zero component gives 1e9 so the other edge wins. With maxX
        // 102 and maxY 107, a target straight to the right gives scale 102, placing the arrow at
        // centreX + 102 - bob.
        double lx = Math.abs(vx) > 0.001 ? maxX / Math.abs(vx) : 1e9, ly = Math.abs(vy) > 0.001 ? maxY / Math.abs(vy) : 1e9;
        double scale = Math.min(lx, ly);
        tx = centreX + (int) (vx * (scale - bob)); ty = centreY + (int) (vy * (scale - bob));
        // The tip is 12 px ahead, and the base corners are 6 px behind and 9 px to each side along
        // (-vy, vx).
        int p1x = tx + (int) (vx * 12), p1y = ty + (int) (vy * 12), p2x = tx - (int) (vx * 6 - vy * 9), p2y = ty - (int) (vy * 6 + vx * 9), p3x = tx - (int) (vx * 6 + vy * 9), p3y = ty - (int) (vy * 6 - vx * 9);
        // A shadow triangle offset by 1 px comes first, then the fill and the white edges.
        g.setColor(0x000000); g.fillTriangle(p1x + 1, p1y + 1, p2x + 1, p2y + 1, p3x + 1, p3y + 1);
        g.setColor(laneColor); g.fillTriangle(p1x, p1y, p2x, p2y, p3x, p3y);
        g.setColor(0xFFFFFF); g.drawLine(p1x, p1y, p2x, p2y); g.drawLine(p1x, p1y, p3x, p3y);
        // The label sits 16 px behind the tip, vertically centred on it.
        tx = tx - (int) (vx * 16); ty = ty - (int) (vy * 16) - GameCanvas.smallLineHeight / 2;
        GameCanvas.drawOutlinedText(g, MatchDraft.laneShortNames[laneIndex], tx, ty, Graphics.HCENTER | Graphics.TOP, laneColor);
    }

    private static void drawResultBanner(Graphics g) {
        // win is 1 when winningTeam matches the viewer's team.
        int screenWidth = GameCanvas.screenWidth, win = CameraManager.winningTeam == CameraManager.localPlayer.team ? 1 : 0;
        // The banner is a 56 px band centred 2 px above the middle of the view.
        int barY = viewHeight / 2 - 30;
        GameCanvas.fillGradient(g, 0, barY, screenWidth, 56, win != 0 ? 6967312 : 5246992, 1052704);
        g.setColor(win != 0 ? 16764992 : 16732240); g.drawLine(0, barY, screenWidth, barY); g.drawLine(0, barY + 55, screenWidth, barY + 55);
        GameCanvas.setCurrentFont(GameCanvas.largeFont);
        GameCanvas.drawOutlinedText(g, win != 0 ? "CHIẾN THẮNG" : "THẤT BẠI", screenWidth / 2, barY + 8, Graphics.HCENTER | Graphics.TOP, win != 0 ? 16769120 : 16736352);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        GameCanvas.drawShadowText(g, win != 0 ? "Nhà chính đối thủ đã bị phá hủy!" : "Nhà chính của bạn đã bị phá hủy!", screenWidth / 2, barY + 12 + GameCanvas.largeLineHeight, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
    }
}
