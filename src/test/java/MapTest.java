/*
 * Checks the map scene in two ways. In the running game it presses keys and reads the hero, the
 * NPC sprites, the view and the layer list. Offline it builds every region with new GameMap
 * objects and tests SpriteFactory's exit placement against their obstacle walls. That test walks
 * every in-map position at class 0 and class 3 and groups them by exit code. Every exit code must
 * have at least one position clear of the wall whose entry spot on the target map is clear as
 * well.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

public class MapTest extends MidletHarness {

    private GameMap map() {
        return (GameMap) get(game(), "gameMap");
    }

    private int viewX() {
        // The view origin is a private field of LayerManager, so it is read through that class.
        return (Integer) get(map(), LayerManager.class, "viewX");
    }

    private Sprite npc(int i) {
        return ((Sprite[]) get(game(), "npcSprites"))[i];
    }

    private boolean holds(Object layer) {
        for (int i = 0; i < map().getSize(); i++) {
            if (map().getLayerAt(i) == layer) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walkingStepsTwelvePixelsAndStopsAtBuildingsAndBorders() {
        load(record(new int[] {1, 0, 0, 0, 0, 230, 300}));
        assertEquals(80, npc(1).getX()); // the village head of the west set
        press(GameCanvas.RIGHT);
        // One step is 12 px: 230 to 242.
        assertEquals(242, heroX());
        assertEquals(186, viewX());
        assertEquals(422, npc(1).getX()); // the view crossed x 180: the east set
        press(GameCanvas.RIGHT);
        assertEquals(250, heroX()); // the building at 272 stops him
        press(GameCanvas.LEFT, 2);
        assertEquals(226, heroX());
        assertEquals(80, npc(1).getX());
        press(GameCanvas.UP);
        assertEquals(288, heroY());
        press(GameCanvas.DOWN);
        assertEquals(300, heroY());
        // 17 steps from 300 would reach 504; the border holds him at 480.
        press(GameCanvas.DOWN, 17);
        assertEquals(480, heroY()); // the bottom border, just east of the exit
        assertEquals(0, ints("progress")[3]);
    }

    @Test
    public void villageHeadGivesTheNextTaskAndHealerHeals() {
        SaveData data = record(new int[] {1, 1, 0, 0, 0, 98, 425});
        data.playerStats[1] = 50;
        data.playerStats[2] = 20;
        load(data);
        // A step into the village head at task 1, part 1 hands out task 2, part 0.
        press(GameCanvas.UP);
        assertEquals(2, ints("progress")[0]);
        assertEquals(0, ints("progress")[1]);
        assertEquals(425, heroY()); // stepped back off the village head

        press(GameCanvas.RIGHT, 2);
        // Up beside the healer's walk, then left into the healer.
        for (int i = 0; i < 40 && ints("playerStats")[1] < 100; i++) {
            press(heroY() > 89 ? GameCanvas.UP : GameCanvas.LEFT);
        }
        assertEquals(100, ints("playerStats")[1]);
        assertEquals(100, ints("playerStats")[2]);
    }

    @Test
    public void exitsLeadToTheRegionsAndBackHome() {
        // Map 2, region 1, at (49, 390).
        load(record(new int[] {1, 0, 1, 2, 0, 49, 390}));
        press(GameCanvas.DOWN); // map 2's way home comes out beside NPC 3
        assertArrayEquals(new int[] {0, 0, 169, 25},
                new int[] {ints("progress")[3], ints("progress")[2], heroX(), heroY()});
        press(GameCanvas.DOWN);
        assertEquals(37, heroY()); // and walks on
        Object home = map().homeLayer;
        press(GameCanvas.LEFT, 3); // west of the building, down to the bottom exit
        // Capped at 45 steps, so a blocked path fails the assertions instead of hanging.
        for (int i = 0; i < 45 && ints("progress")[3] == 0; i++) {
            press(GameCanvas.DOWN);
        }
        assertArrayEquals(new int[] {1, 1}, new int[] {ints("progress")[3], ints("progress")[2]});
        // A region holds 7 layers and the home map 8; the difference is homeLayer.
        assertEquals(7, map().getSize());
        assertFalse(holds(home));
        press(GameCanvas.LEFT, 3);
        assertEquals(12, heroX()); // the border of region 1

        // One step right, then two up, lead from region 1 back home.
        press(GameCanvas.RIGHT);
        press(GameCanvas.UP, 2);
        assertEquals(0, ints("progress")[3]);
        assertEquals(0, ints("progress")[2]);
        assertEquals(8, map().getSize());
        assertTrue(holds(map().homeLayer));

        press(GameCanvas.DOWN, 2);
        assertEquals(1, ints("progress")[2]);
        // Right through region 1's right edge into map 1, region 2.
        for (int i = 0; i < 30 && ints("progress")[2] == 1; i++) {
            press(GameCanvas.RIGHT);
        }
        assertEquals(1, ints("progress")[3]);
        assertEquals(2, ints("progress")[2]);
    }

    private static boolean free(Sprite hero, int mapId, int regionId, int x, int y) {
        // A fresh GameMap holds only what loadMap appended, the obstacle layer first, so layer 0
        // is the wall; the check below is pixel-exact.
        GameMap map = new GameMap();
        map.loadMap(mapId, regionId);
        hero.setPosition(x, y);
        return !hero.collidesWith((TiledLayer) map.getLayerAt(0), true);
    }

    @Test
    public void everyExitHasAnOpeningAndEveryEntryIsFree() {
        SpriteFactory factory = new SpriteFactory();
        Sprite hero = factory.createHeroSprite(0, 0, 0);
        Sprite entry = factory.createHeroSprite(0, 0, 0);
        int[] regions = {0, 6, 7, 5, 5};
        for (int mapId = 0; mapId <= 4; mapId++) {
            // Home is region 0 only; maps 1 to 4 count regions from 1 up to their value in
            // regions.
            for (int regionId = Math.min(mapId, 1); regionId <= regions[mapId]; regionId++) {
                GameMap map = new GameMap();
                map.loadMap(mapId, regionId);
                TiledLayer wall = (TiledLayer) map.getLayerAt(0);
                Set<Integer> exits = new HashSet<Integer>();
                Set<Integer> open = new HashSet<Integer>();
                // Every place the whole hero stands inside the map, at class 0 and class 3.
                for (int mode = 0; mode <= 3; mode += 3) {
                    for (int x = 0; x <= wall.getWidth() - 26; x++) {
                        for (int y = 0; y <= wall.getHeight() - 39; y++) {
                            // entry is moved to where the exit puts the hero, while hero, a second
                            // sprite, keeps the tested position.
                            int exit = factory.positionSpriteByRegion(entry, mapId, regionId, x, y, mode);
                            // The key exit * 8 + mode stays distinct because mode is 0 or 3; for
                            // example, exit 5 at class 3 is 43. Codes 2 and 8 are left out, and a
                            // code already shown open is not tested again.
                            if (exit == 2 || exit == 8 || !exits.add(exit * 8 + mode) && open.contains(exit * 8 + mode)) {
                                continue;
                            }
                            hero.setPosition(x, y);
                            if (!hero.collidesWith(wall, true)) {
                                open.add(exit * 8 + mode);
                                // Where an exit leads: code 7 goes home to map 0, region 0. Codes
                                // 3 and above go to map code - 2, region 1, so 4 goes to map 2.
                                // Codes 0 and 1 stay on the map, one region down or up.
                                int toMap = exit == 7 ? 0 : exit > 2 ? exit - 2 : mapId;
                                int toRegion = exit == 7 ? 0 : exit > 2 ? 1 : regionId + exit * 2 - 1;
                                assertTrue(mapId + "/" + regionId + " exit " + exit + " entry",
                                        free(hero, toMap, toRegion, entry.getX(), entry.getY()));
                            }
                        }
                    }
                }
                // Every exit code met must have had a position clear of the wall.
                assertEquals(mapId + "/" + regionId, exits, open);
            }
        }
    }
}
