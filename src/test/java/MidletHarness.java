/*
 * Each test gets a fresh MicroEmulator run and waits for its menu. It reaches into the MIDlet's
 * private fields by reflection to read and set game state. Keys go in either as direct keyPressed
 * calls or as GameCanvas key-state changes that the game loop polls. Tests usually chain record,
 * load, press and the ints and items getters, and stopGame ends the game thread afterwards so no
 * loop carries over into the next test.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.Before;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet xiaoyi in MicroEmulator's headless host, presses keys the way the device
 * does and reads the game's state. Every test class extends it.
 */
public abstract class MidletHarness {

    protected xiaoyi midlet;

    @Before
    public final void startMidlet() {
        System.setProperty("java.awt.headless", "true");
        // With the system class loader, the MIDlet's classes are the same ones the tests compile
        // against, so the casts to xiaoyi, MenuCanvas and GameScreen hold.
        Headless.main(new String[] {"--appclassloader", "system", "xiaoyi"});
        midlet = xiaoyi.instance;
        waitFor("menu", 5000, () -> current() instanceof MenuCanvas);
    }

    /** Ends the game thread, so that the next test's MIDlet runs alone. */
    @After
    public final void stopGame() {
        if (xiaoyi.instance != null && current() instanceof GameScreen) {
            stop(game());
        }
    }

    /** Ends the thread of a game, also one whose MIDlet has quit. */
    protected static void stop(GameScreen game) {
        game.gameThread = null;
        set(game, "running", Boolean.FALSE);
        set(game, "battleActive", Boolean.FALSE);
    }

    protected final Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    protected final MenuCanvas menu() {
        return (MenuCanvas) current();
    }

    protected final GameScreen game() {
        return (GameScreen) current();
    }

    /** A key event on the menu with the canvas's own key code for the game action. */
    protected final void action(int gameAction) {
        // Key codes differ between devices, so the canvas maps the game action to its own code;
        // the call runs on the test thread.
        menu().keyPressed(menu().getKeyCode(gameAction));
    }

    /** The left (-6) or right (-7) soft key. */
    protected final void softKey(int keyCode) {
        game().keyPressed(keyCode);
        // No flag is awaited here; the fixed 150 ms pause gives the game time to react.
        sleep(150);
    }

    /** Presses and releases a polled key, then waits until the game has read it and acted. */
    protected final void press(int gameAction) {
        final GameScreen game = game();
        GameCanvasKeyAccess keys = MIDletBridge.getGameCanvasKeyAccess(game);
        // GameCanvas latches a press until the game reads its key state, so pressing and releasing
        // at once still counts once; latchedKeyState back at 0 shows the read.
        keys.recordKeyPressed(game, gameAction);
        keys.recordKeyReleased(game, gameAction);
        waitFor("key read", 10000, () -> ((Integer) get(game, GameCanvas.class, "latchedKeyState")) == 0);
        sleep(60);
        // Then waits until the game sets inputReady again before the next key is sent.
        waitFor("input ready", 10000, () -> (Boolean) get(game, "inputReady"));
    }

    protected final void press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            press(gameAction);
        }
    }

    /** Picks entry 1..4 of the menu with FIRE, coming from the logo screen or the menu. */
    protected final void menuEntry(int entry) {
        if ((Integer) get(menu(), "selected") == 0) {
            action(Canvas.FIRE);
        }
        // DOWN steps one entry at a time; from 1 it reaches 4 in three presses.
        while ((Integer) get(menu(), "selected") != entry) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    /** A record as a new game's values would save it, at the given progress. */
    protected static SaveData record(int[] progress) {
        SaveData data = new SaveData();
        // Six lists of ten [name, count] rows, named item<list><row> such as "item41". Only row 0
        // of lists 4 and 5, the power and divine lists, holds 5; every other count is 0.
        String[][][] lists = new String[6][10][];
        for (int l = 0; l < 6; l++) {
            for (int i = 0; i < 10; i++) {
                lists[l][i] = new String[] {"item" + l + i, l >= 4 && i == 0 ? "5" : "0"};
            }
        }
        data.helmetItems = lists[0];
        data.weaponItems = lists[1];
        data.armorItems = lists[2];
        data.bootItems = lists[3];
        data.powerItems = lists[4];
        data.divineItems = lists[5];
        data.playerStats = new int[] {1, 100, 100, 50, 20, 0, 500, 0};
        data.maxStats = new int[] {100, 100, 10, 100, 41, 8, 10, 7};
        data.progress = progress;
        data.equipIndex = new int[4];
        return data;
    }

    /** Writes the record through SaveStore, as 写入史册 does. */
    protected static void store(SaveData data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // These are the exact bytes SaveData.write produces; an IOException becomes a test
            // failure.
            data.write(new DataOutputStream(bytes));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        SaveStore store = new SaveStore("xiaoyi");
        store.writeRecord(bytes.toByteArray());
        store.close();
    }

    /** Stores the record, loads it with the menu's 载入游戏 and waits for the map. */
    protected final GameScreen load(SaveData data) {
        store(data);
        menuEntry(2);
        waitFor("game screen", 10000, () -> current() instanceof GameScreen);
        final GameScreen game = game();
        // Scene 0 with running true is the map loop under way.
        waitFor("map built", 20000, () -> ((Byte) get(game, "scene")) == 0 && (Boolean) get(game, "running"));
        set(game, "random", new java.util.Random() {
            public int nextInt() {
                return 0; // no random monster unless a test asks for one
            }
        });
        // The Random is swapped only once the map is built, and this pause gives the game time
        // before the first key.
        sleep(300);
        return game;
    }

    protected final int[] ints(String field) {
        return (int[]) get(game(), field);
    }

    protected final String[][] items(String field) {
        return (String[][]) get(game(), field);
    }

    protected final int heroX() {
        return ((javax.microedition.lcdui.game.Sprite) get(game(), "player")).getX();
    }

    protected final int heroY() {
        return ((javax.microedition.lcdui.game.Sprite) get(game(), "player")).getY();
    }

    /** The pixel that the game last drew at x, y, as 0xRRGGBB. */
    protected final int pixel(int x, int y) {
        // A private field of GameCanvas, read through that class.
        Image screen = (Image) get(game(), GameCanvas.class, "offscreenBuffer");
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte.
        return rgb[0] & 0xFFFFFF;
    }

    protected static Object get(Object target, String name) {
        // getDeclaredField sees only the fields a class itself declares, so fields of a superclass
        // such as GameCanvas need the three-argument form.
        return get(target, target.getClass(), name);
    }

    protected static Object get(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void set(Object target, String name, Object value) {
        try {
            // Only fields declared by the object's own runtime class can be set this way.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected interface Condition {
        boolean holds();
    }

    protected static void waitFor(String what, long millis, Condition condition) {
        // The condition is checked first, so one already true returns at once. Otherwise it is
        // polled every 20 ms until the deadline, when the test fails with a message naming what it
        // waited for.
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
