/*
 * Builds the layers of one home map or region inside this LayerManager in a fixed order:
 * obstacles, then the village buildings on the home map only, then the ground. The obstacle layer
 * therefore lies above the others, and in a fresh GameMap it is layer 0, the one MapTest checks
 * collisions against. That layer is a wall of tile 1 around the whole grid, with an empty gap for
 * every EXITS row of the map and region. Obstacle and ground layers are new on every call, while
 * the home layer is built once and reused until homeTiles becomes null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * 地图类: the home village (map 0) and the regions of the four outer maps, in 16 px tiles
 */
public final class GameMap extends LayerManager {

    /**
     * Pixel size of every tile, and also the divisor that turns the hero coordinates in EXITS into
     * cells.
     */
    private static final int TILE = 16;
    /**
     * The exits of positionSpriteByRegion: {map, region, edge (0 top, 1 bottom, 2 left, 3 right),
     * first and last hero coordinate along that edge}. The border has a gap there.
     */
    private static final int[][] EXITS = {
        {0, 0, 1, 0, 220}, {0, 0, 0, 100, 250}, {0, 0, 3, 0, 200}, {0, 0, 3, 200, 400},
        {1, 1, 3, 0, 96}, {1, 1, 0, 0, 64}, {1, 2, 1, 140, 210}, {1, 2, 2, 0, 96},
        {1, 3, 3, 320, 420}, {1, 3, 0, 140, 210}, {1, 4, 0, 44, 96}, {1, 4, 2, 320, 420},
        {1, 5, 1, 200, 288}, {1, 5, 1, 44, 96}, {1, 6, 0, 200, 288},
        {2, 1, 1, 170, 256}, {2, 1, 1, 0, 96}, {2, 2, 2, 0, 96}, {2, 2, 0, 140, 256},
        {2, 3, 1, 0, 96}, {2, 3, 3, 0, 96}, {2, 4, 3, 170, 256}, {2, 4, 0, 0, 96},
        {2, 5, 1, 200, 288}, {2, 5, 2, 170, 256}, {2, 6, 1, 100, 192}, {2, 6, 0, 200, 288},
        {2, 7, 0, 100, 192},
        {3, 1, 2, 300, 384}, {3, 1, 2, 0, 100}, {3, 2, 0, 200, 288}, {3, 2, 3, 300, 384},
        {3, 3, 1, 10, 96}, {3, 3, 1, 200, 288}, {3, 4, 1, 0, 96}, {3, 4, 0, 70, 128},
        {3, 5, 0, 0, 96},
        {4, 1, 1, 230, 320}, {4, 1, 2, 140, 224}, {4, 2, 2, 140, 224}, {4, 2, 0, 230, 320},
        {4, 3, 0, 40, 120}, {4, 3, 3, 140, 224}, {4, 4, 0, 100, 220}, {4, 4, 1, 40, 120},
        {4, 5, 1, 100, 220}
    };
    /**
     * The village buildings, {column, row, columns, rows}, clear of the NPCs, the hero's start and
     * the places the game puts him.
     */
    private static final int[][] HOUSES = {{10, 10, 3, 3}, {17, 20, 4, 4}, {28, 14, 3, 3}};

    public TiledLayer groundLayer, obstacleLayer, homeLayer;
    /**
     * Also marks whether homeLayer is built: while it is non-null a home load reuses homeLayer and
     * homeImages, and null makes the next one reload the image and fill a new layer.
     */
    public int[][] homeTiles;//村庄建筑 {列, 行, 列数, 行数}
    public Image homeImages;//建筑图块

    /**
     * Replaces the layers with those of the map: obstacles, the village buildings on map 0, then
     * the ground. The home map is 544x528, each region 352x448.
     */
    public final void loadMap(int mapId, int regionId) {
        // A home layer left from an earlier home map goes, whether GameScreen removed it or not.
        if (homeLayer != null) {
            remove(homeLayer);
        }
        int cols = mapId == 0 ? 34 : 22;
        int rows = mapId == 0 ? 33 : 28;

        obstacleLayer = new TiledLayer(cols, rows, loadImage("/map/obstacle.png"), TILE, TILE);
        // Tile 1 goes on the top row, then the bottom row, the left column and the right column,
        // so the four corners are written twice.
        obstacleLayer.fillCells(0, 0, cols, 1, 1);
        obstacleLayer.fillCells(0, rows - 1, cols, 1, 1);
        obstacleLayer.fillCells(0, 0, 1, rows, 1);
        obstacleLayer.fillCells(cols - 1, 0, 1, rows, 1);
        for (int i = 0; i < EXITS.length; i++) {
            if (EXITS[i][0] == mapId && EXITS[i][1] == regionId) {
                // The gap lets the hero's collision box through only where the exit catches him.
                int first = (EXITS[i][3] + 28 + TILE - 1) / TILE;
                // Worked example, home exit {0, 0, 1, 0, 220}: first = (0 + 43) / 16 = 2 and last
                // = 239 / 16 = 14, so columns 2 to 13 of the bottom row are cleared, which is
                // pixels 32 to 223.
                int last = (EXITS[i][4] + 19) / TILE;
                // Tile 0 is empty, so each case clears last - first cells on its edge: row 0, row
                // rows - 1, column 0 or column cols - 1.
                switch (EXITS[i][2]) {
                    case 0: obstacleLayer.fillCells(first, 0, last - first, 1, 0); break;
                    case 1: obstacleLayer.fillCells(first, rows - 1, last - first, 1, 0); break;
                    case 2: obstacleLayer.fillCells(0, first, 1, last - first, 0); break;
                    case 3: obstacleLayer.fillCells(cols - 1, first, 1, last - first, 0); break;
                }
            }
        }
        append(obstacleLayer);

        if (mapId == 0) {
            // Built again after GameScreen dropped the tiles on leaving home.
            if (homeTiles == null) {
                homeTiles = HOUSES;
                homeImages = loadImage("/map/home.png");
                homeLayer = new TiledLayer(cols, rows, homeImages, TILE, TILE);
                for (int i = 0; i < homeTiles.length; i++) {
                    // Fills each rectangle with tile 1 of home.png; {17, 20, 4, 4} covers pixels
                    // 272 to 335 across and 320 to 383 down.
                    homeLayer.fillCells(homeTiles[i][0], homeTiles[i][1], homeTiles[i][2], homeTiles[i][3], 1);
                }
            }
            // Appended on every home load; LayerManager.append first takes out a layer it already
            // holds, so the home layer is never in it twice.
            append(homeLayer);
        }

        groundLayer = new TiledLayer(cols, rows, loadImage("/map/ground.png"), TILE, TILE);
        groundLayer.fillCells(0, 0, cols, rows, 1);
        append(groundLayer);
    }

    private static Image loadImage(String name) {
        try {
            // Takes an absolute resource path; on IOException the error is printed and null goes
            // back to the layer constructor.
            return Image.createImage(name);
        }
        catch (IOException e) {
            System.out.println(e.toString());
            return null;
        }
    }
}
