/*
 * Plays whole battles in the running game. A save is loaded on a region map and GameScreen's
 * Random is swapped so that the next step starts a fight. The tests then write the monster's life,
 * the hero's values and sprite positions straight into private fields to force a hit, a win or a
 * loss. They check diagonal moves, blows and skills, the rewards and the level and class steps
 * after a win, what a defeat costs, a tie on the last frame, and task progress up to the end of
 * the game. Each battle ends in a wait for scene 0 with running set before the next step is
 * pressed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class BattleTest extends MidletHarness {

    /**
     * The sprite inside the battle scene, not the map's "player" sprite.
     */
    private Sprite hero() {
        return (Sprite) get(game(), "battleHero");
    }

    private Sprite monster() {
        return (Sprite) get(game(), "monster");
    }

    /** One step on a region map with the random roll at 499: a monster attacks. */
    private void fight() {
        final GameScreen game = game();
        set(game, "random", new Random() {
            public int nextInt() {
                return 499;
            }
        });
        press(GameCanvas.DOWN);
        awaitBattle(game, 10000);
        set(game, "random", new Random() {
            public int nextInt() {
                // Back to 0 once the battle is up, so the walk after it starts no second fight.
                return 0;
            }
        });
    }

    /** Waits until the monster stands in the arena and the intro is over. */
    private static void awaitBattle(final GameScreen game, long millis) {
        // Scene 1 is the battle; three layers in battleLayers is the cue that the monster is
        // placed.
        waitFor("battle", millis, () -> (Byte) get(game, "scene") == 1
                && ((LayerManager) get(game, "battleLayers")).getSize() == 3);
        sleep(800); // the rest of the intro
    }

    private void monsterBesideHero() {
        // 20 px to the right on the same row, close enough that FIRE and the monster's blows reach
        // in these tests.
        monster().setPosition(hero().getX() + 20, hero().getY());
    }

    /** Kills the monster with one blow and waits for the map. */
    private void win() {
        final GameScreen game = game();
        ints("battleStats")[0] = 1;
        monsterBesideHero();
        press(GameCanvas.FIRE);
        // Scene 0 with running true again means the map loop has resumed.
        waitFor("map", 15000, () -> (Byte) get(game, "scene") == 0 && (Boolean) get(game, "running"));
    }

    @Test
    public void heroWalksDiagonallyAttacksAndIsHit() {
        // Map 1, region 3, class 0, with the hero at (100, 200).
        SaveData data = record(new int[] {1, 1, 3, 1, 0, 100, 200});
        data.playerStats[1] = 10000; // outlives the monster's blows
        load(data);
        fight();
        // The monster gets a life far above any blow, so it outlasts the moves below, and it
        // stands off at (230, 140), out of the way.
        ints("battleStats")[0] = 100000;
        monster().setPosition(230, 140);
        // Each diagonal key moves the battle hero 12 px on both axes: B up-right, A up-left, C
        // down-left, as the asserted positions show.
        press(GameCanvas.GAME_D);
        assertArrayEquals(new int[] {77, 35}, new int[] {hero().getX(), hero().getY()});
        press(GameCanvas.GAME_B);
        assertArrayEquals(new int[] {89, 23}, new int[] {hero().getX(), hero().getY()});
        press(GameCanvas.GAME_A); // the 53 px shift makes up for the mirror's
        assertArrayEquals(new int[] {77, 11}, new int[] {hero().getX(), hero().getY()});
        press(GameCanvas.GAME_C);
        assertArrayEquals(new int[] {65, 23}, new int[] {hero().getX(), hero().getY()});

        monsterBesideHero();
        press(GameCanvas.FIRE);
        assertTrue(ints("battleStats")[0] < 100000);
        int monsterLife = ints("battleStats")[0];
        // 25 px right and 20 px down, so a 12 px down-right step runs into it.
        monster().setPosition(hero().getX() + 25, hero().getY() + 20);
        press(GameCanvas.GAME_D); // walking into the monster strikes it
        assertTrue(ints("battleStats")[0] < monsterLife);
        // LEFT's skill takes 40 MP, from 100 to 60, and RIGHT's takes 60, from 60 to 0.
        press(GameCanvas.LEFT);
        assertEquals(60, ints("playerStats")[2]);
        press(GameCanvas.RIGHT);
        assertEquals(0, ints("playerStats")[2]);
        press(GameCanvas.LEFT); // not enough MP left: the skills are refused
        press(GameCanvas.RIGHT);
        assertEquals(0, ints("playerStats")[2]);
        // The refused skills started no transition.
        assertEquals(0, (byte) get(game(), "transitionState"));

        monsterBesideHero();
        // Blows keep coming against a hero of 10000 HP; any lower value proves a hit.
        waitFor("monster's blow", 15000, () -> ints("playerStats")[1] < 10000);
    }

    @Test
    public void victoryRewardsRaisesTheLevelAndThenTheClass() {
        SaveData data = record(new int[] {1, 1, 3, 1, 0, 100, 200});
        data.playerStats[5] = 5;
        load(data);
        fight();
        int[] reward = ints("battleStats").clone();
        win();
        // One win raised the level from 1 to 2. It spends 10 experience from playerStats[5],
        // raises maxStats[2] from 10 to 15 and maxStats[0] from 100 to 125. Reward indexes 4, 5
        // and 6 add to playerStats 5, 6 and 7.
        assertEquals(2, ints("playerStats")[0]);
        assertEquals(5 + reward[4] - 10, ints("playerStats")[5]);
        assertEquals(500 + reward[5], ints("playerStats")[6]);
        assertEquals(reward[6], ints("playerStats")[7]);
        assertEquals(15, ints("maxStats")[2]);
        assertEquals(125, ints("maxStats")[0]);

        // One short of 360, so any positive reward[6] crosses it: the win sets progress[4], the
        // class, to 1 and keeps what is left above 360.
        ints("playerStats")[7] = 359;
        fight();
        reward = ints("battleStats").clone();
        win();
        assertEquals(1, ints("progress")[4]);
        assertEquals(359 + reward[6] - 360, ints("playerStats")[7]);
        assertEquals(2, ints("playerStats")[0]); // a class step takes the place of a level
    }

    @Test
    public void defeatCostsASixthOfHonour() {
        SaveData data = record(new int[] {1, 1, 3, 1, 0, 100, 200});
        data.playerStats[7] = 300;
        data.playerStats[2] = 30;
        load(data);
        fight();
        // With HP at 1 and the monster next to him, the monster's next blow ends the battle.
        ints("playerStats")[1] = 1;
        monsterBesideHero();
        final GameScreen game = game();
        waitFor("map", 20000, () -> (Byte) get(game, "scene") == 0 && (Boolean) get(game, "running"));
        // Defeat refills HP and MP to 100 and takes 300 / 6 = 50 from playerStats[7]; the region
        // stays 3.
        assertArrayEquals(new int[] {100, 100, 250},
                new int[] {ints("playerStats")[1], ints("playerStats")[2], ints("playerStats")[7]});
        assertEquals(3, ints("progress")[2]);
    }

    @Test
    public void theHerosStrikeOnTheFrameOfTheLosingBlowWinsNothing() {
        SaveData data = record(new int[] {1, 1, 3, 1, 0, 100, 200});
        data.playerStats[7] = 300;
        load(data);
        fight();
        final GameScreen game = game();
        ints("battleStats")[0] = 1;
        ints("playerStats")[1] = 1;
        ints("maxStats")[6] = -1; // no dodge: the monster's blow lands
        monsterBesideHero();
        // Between two ticks, both sequences one frame before their blows: the hero's strike at
        // index 4 and the monster's at index 4.
        waitFor("tick over", 5000, () -> game.gameThread.getState() == Thread.State.TIMED_WAITING);
        set(game, "inputReady", Boolean.FALSE);
        set(game, "blocked", Boolean.TRUE);
        set(game, "monsterChasing", Boolean.FALSE);
        set(game, "frameDelay", 100);
        set(game, "transitionState", (byte) 1);
        // The wait for TIMED_WAITING put all these writes between two ticks, so the next tick sees
        // them together.
        hero().setFrameSequence(new int[] {1, 12, 13, 14, 15});
        hero().setFrame(3);
        monster().setFrameSequence(new int[] {0, 1, 1, 2, 2});
        monster().setFrame(3);
        waitFor("map", 20000, () -> (Byte) get(game, "scene") == 0 && (Boolean) get(game, "running"));
        sleep(3000); // long enough for a reward and the next battle's start
        assertEquals(0, (byte) get(game, "scene"));
        // The outcome is the defeat's: HP back to 100 and 300 less a sixth, 250, with no reward.
        assertArrayEquals(new int[] {100, 250}, new int[] {ints("playerStats")[1], ints("playerStats")[7]});
    }

    @Test
    public void taskOneIsDoneByAFightInRegionTwo() {
        load(record(new int[] {1, 0, 2, 1, 0, 100, 200}));
        // A drop takes the place of the task item, so the fight is repeated until none falls.
        for (int i = 0; i < 10 && ints("progress")[2] == 2; i++) {
            fight();
            win();
        }
        // Task 1 moves to part 1 and the hero is back on map 0, region 0.
        assertArrayEquals(new int[] {1, 1, 0, 0}, new int[] {ints("progress")[0], ints("progress")[1],
                ints("progress")[2], ints("progress")[3]});
        assertArrayEquals(new int[] {240, 260}, new int[] {heroX(), heroY()});
        // Row 1 of the weapon list now holds one item, the task item.
        assertEquals("1", items("weaponItems")[1][1]);
    }

    @Test
    public void guardWalksUpTalksAndTaskTwelvesBossEndsTheGame() {
        // Class 3 on map 4 region 5, below guard 2, with HP that outlives the boss's blows.
        SaveData data = record(new int[] {12, 0, 5, 4, 3, 160, 100});
        data.playerStats[1] = 10000;
        load(data);
        ints("progress")[1] = 1; // the first part of task 12 is done
        final GameScreen game = game();
        Sprite guard = ((Sprite[]) get(game, "npcSprites"))[2];
        press(GameCanvas.DOWN);
        // Waits for progress[1] to reach 3, then for the battle the talk leads to.
        waitFor("talk", 15000, () -> ints("progress")[1] == 3);
        assertEquals(100, guard.getY()); // walked down from 60 to the hero
        awaitBattle(game, 20000);
        win(); // the boss falls, the hero goes home and the game ends
        waitFor("quit", 5000, () -> xiaoyi.instance == null);
        int[] progress = (int[]) get(game, "progress");
        // The game thread is ended by hand, since the MIDlet has quit and stopGame finds no
        // GameScreen to stop.
        stop(game);
        // Task 13, part 1, back on map 0, region 0.
        assertArrayEquals(new int[] {13, 1, 0, 0}, new int[] {progress[0], progress[1], progress[2], progress[3]});
        assertEquals(60, ((Sprite) get(game, "player")).getHeight()); // the class 3 sheet
    }
}
