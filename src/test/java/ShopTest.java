/*
 * Checks both shops by walking the hero into a shopkeeper from a loaded record and pressing keys.
 * It reads back uiMode, which is 2 inside a shop and 1 after leaving, gold from playerStats[6],
 * and item counts, which are stored as strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

public class ShopTest extends MidletHarness {

    private int uiMode() {
        return (Integer) get(game(), "uiMode");
    }

    private int gold() {
        return ints("playerStats")[6];
    }

    @Test
    public void gearShopBuysRefusesAndSells() {
        load(record(new int[] {1, 0, 0, 0, 0, 96, 270}));
        press(GameCanvas.LEFT, 2); // into the shopkeeper west of x 230
        assertEquals(2, uiMode());
        assertTrue((Boolean) get(game(), "shopMainPage"));

        press(GameCanvas.FIRE); // 头盔类
        press(GameCanvas.FIRE); // 购买
        press(GameCanvas.FIRE); // the first helmet, 250
        // Gold starts at 500, so the first helmet leaves 250, which is too little for the 500 one
        // below.
        assertEquals(250, gold());
        assertEquals("1", items("helmetItems")[0][1]);
        press(GameCanvas.DOWN);
        press(GameCanvas.FIRE); // the second one costs 500: 您的余额不足
        assertEquals(250, gold());
        assertEquals("0", items("helmetItems")[1][1]);

        softKey(-7); // back to the categories
        press(GameCanvas.FIRE);
        press(GameCanvas.RIGHT); // 出售
        press(GameCanvas.FIRE);
        press(GameCanvas.FIRE); // sold for half its price
        // Selling gives back half of 250, so 250 + 125 = 375, and the helmet count drops back to
        // 0.
        assertEquals(375, gold());
        assertEquals("0", items("helmetItems")[0][1]);

        softKey(-7);
        assertEquals(1, uiMode());
    }

    @Test
    public void potionShopEastOfTheVillage() {
        load(record(new int[] {1, 0, 0, 0, 0, 340, 280}));
        press(GameCanvas.UP, 3);
        assertEquals(2, uiMode());
        // This shop opens past the category page, so the first FIRE picks an item straight away.
        assertFalse((Boolean) get(game(), "shopMainPage"));
        press(GameCanvas.FIRE); // 精力恢复剂
        press(GameCanvas.FIRE); // 购买
        press(GameCanvas.FIRE);
        // 500 - 450 shows the potion cost 50.
        assertEquals(450, gold());
        assertEquals("6", items("powerItems")[0][1]);
        softKey(-7);
        press(GameCanvas.UP); // 离开商店, the last of three rows
        press(GameCanvas.FIRE);
        assertEquals(1, uiMode());
    }
}
