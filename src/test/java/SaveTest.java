/*
 * Drives the game through the emulator to check saving and loading. Each test loads a SaveData
 * made by record, whose seven ints become the progress array with the hero's x and y last. It then
 * steers the pause menu with key presses and reads game fields back. The last test swaps the
 * emulator's record store manager so that the store cannot be opened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

public class SaveTest extends MidletHarness {

    /** Picks row 1..6 of the pause menu. */
    private void pauseMenu(int row) {
        // Row 1 is taken as selected when the menu opens, so row 4 takes three DOWN presses before
        // FIRE.
        softKey(-6);
        press(GameCanvas.DOWN, row - 1);
        press(GameCanvas.FIRE);
    }

    @Test
    public void savedGameComesBackWhole() {
        load(record(new int[] {1, 0, 0, 0, 0, 98, 425}));
        pauseMenu(4); // 写入史册
        final GameScreen game = game();
        // The test waits until paused clears, so the save has ended before any stats are changed.
        waitFor("saved", 5000, () -> !(Boolean) get(game, "paused"));

        // Loading must undo these changes and the five DOWN presses, which move the game to
        // progress[2] == 1.
        ints("playerStats")[6] = 1;
        ints("playerStats")[1] = 7;
        items("powerItems")[0][1] = "9";
        press(GameCanvas.DOWN, 5);
        assertEquals(1, ints("progress")[2]);

        pauseMenu(5); // 载入进度
        waitFor("home again", 10000, () -> ints("progress")[2] == 0 && (Boolean) get(game, "running"));
        // Gold comes back as 500, the saved value, not the 1 set above, and the power item count
        // is 5, not 9.
        assertArrayEquals(new int[] {1, 100, 100, 50, 20, 0, 500, 0}, ints("playerStats"));
        assertEquals("5", items("powerItems")[0][1]);
        assertArrayEquals(new int[] {98, 425}, new int[] {heroX(), heroY()});
        assertEquals(8, ((GameMap) get(game, "gameMap")).getSize());
    }

    @Test
    public void menuLoadStartsTheGameFromTheRecord() {
        SaveData data = record(new int[] {4, 0, 0, 0, 1, 300, 150});
        data.playerStats[6] = 1234;
        data.weaponItems[3][1] = "2";
        data.equipIndex[1] = 3;
        load(data);
        assertArrayEquals(new int[] {4, 0, 0, 0, 1, 300, 150}, ints("progress"));
        assertEquals(1234, ints("playerStats")[6]);
        assertEquals("2", items("weaponItems")[3][1]);
        assertEquals(3, ints("equipIndex")[1]);
        assertArrayEquals(new int[] {300, 150}, new int[] {heroX(), heroY()});
    }

    @Test
    public void withoutARecordNothingIsLoadedAndAFailedSaveSaysSo() throws Exception {
        menuEntry(2);
        sleep(300);
        assertTrue(current() instanceof MenuCanvas);
        assertEquals(2, get(menu(), "selected"));

        load(record(new int[] {1, 0, 0, 0, 0, 98, 425}));
        // With the record store removed, loading has nothing to read, so menuState[0], paused and
        // the gold of 1 all stay as they were.
        RecordStore.deleteRecordStore("xiaoyi");
        ints("playerStats")[6] = 1;
        pauseMenu(5);
        sleep(300);
        assertEquals(0, ((int[]) get(game(), "menuState"))[0]); // back on the pause menu
        assertTrue((Boolean) get(game(), "paused"));
        assertEquals(1, ints("playerStats")[6]);

        // A full device: the store cannot be opened, so 写入史册 fails and the pause menu stays.
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        final RecordStoreManager stores = emulator.getRecordStoreManager();
        // The proxy throws RecordStoreFullException on every openRecordStore call and passes all
        // other calls to the original manager through reflection.
        emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(
                RecordStoreManager.class.getClassLoader(), new Class<?>[] {RecordStoreManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("openRecordStore")) {
                        throw new RecordStoreFullException();
                    }
                    return method.invoke(stores, args);
                }));
        press(GameCanvas.UP); // 写入史册
        press(GameCanvas.FIRE);
        sleep(300);
        assertEquals(0, ((int[]) get(game(), "menuState"))[0]);
        assertTrue((Boolean) get(game(), "paused"));
    }
}
