/*
 * Walks the pause menu with the soft keys and FIRE: the task and character panels, using a helmet
 * and potions from the bag, resuming, and quitting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

public class PauseMenuTest extends MidletHarness {

    private int panel() {
        // menuState[0] is the open panel, 0 for the menu list itself; menuState[3] is the bag's
        // slot cursor.
        return ((int[]) get(game(), "menuState"))[0];
    }

    /** Opens the bag, picks slot 1..6 and uses the item in the given row of its list. */
    private void useFromBag(int slot, int row) {
        press(GameCanvas.FIRE);
        // From the slot under the cursor, DOWN steps on until slot is reached; i % 6 + 1 wraps 6
        // back to 1.
        for (int i = ((int[]) get(game(), "menuState"))[3]; i != slot; i = i % 6 + 1) {
            press(GameCanvas.DOWN);
        }
        press(GameCanvas.FIRE);
        press(GameCanvas.DOWN, row);
        press(GameCanvas.FIRE);
        softKey(-7);
    }

    @Test
    public void panelsEquipmentPotionsAndQuit() {
        SaveData data = record(new int[] {1, 0, 0, 0, 0, 98, 425});
        data.helmetItems[2][1] = "1";
        data.divineItems[1][1] = "1";
        data.playerStats[1] = 10;
        data.playerStats[2] = 20;
        load(data);
        // The left soft key (-6) opens the pause menu; the right one (-7) steps back out of a
        // panel.
        softKey(-6);
        press(GameCanvas.FIRE);
        assertEquals(1, panel()); // 当前任务
        softKey(-7);
        assertEquals(0, panel());
        press(GameCanvas.DOWN);
        press(GameCanvas.FIRE);
        assertEquals(2, panel()); // 人物属性
        assertNotNull(get(game(), "portrait"));
        softKey(-7);
        press(GameCanvas.DOWN);

        useFromBag(1, 0); // 物品栏目: the helmet goes on, the worn one back to the bag
        // The helmet in row 2 is now worn: equipIndex[0] is 2 and its count drops to 0. Row 0's
        // count goes to 1, maxStats[4] rises from 41 to 51, and maxStats[6] from 10 to 14.
        assertEquals(2, ints("equipIndex")[0]);
        assertEquals("0", items("helmetItems")[2][1]);
        assertEquals("1", items("helmetItems")[0][1]);
        assertEquals(51, ints("maxStats")[4]);
        assertEquals(14, ints("maxStats")[6]);
        useFromBag(5, 0); // an HP potion: 10 + 100, held at the maximum
        assertEquals(100, ints("playerStats")[1]);
        assertEquals("4", items("powerItems")[0][1]);
        useFromBag(6, 0); // an MP potion: 20 + 50
        assertEquals(70, ints("playerStats")[2]);
        assertEquals("4", items("divineItems")[0][1]);
        ints("playerStats")[2] = 0;
        useFromBag(6, 1); // the last one of the second row: 0 + 100, as the cursor goes to row 0
        assertEquals(100, ints("playerStats")[2]);
        assertEquals("0", items("divineItems")[1][1]);

        softKey(-7);
        // The right soft key on the menu list resumes play.
        assertFalse((Boolean) get(game(), "paused"));
        softKey(-6);
        press(GameCanvas.UP); // wraps to 退出游戏
        press(GameCanvas.FIRE);
        waitFor("quit", 5000, () -> xiaoyi.instance == null);
        assertNull(xiaoyi.instance);
    }
}
