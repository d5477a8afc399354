/*
 * Holds one save record and turns it into and from a DataOutput or DataInput byte stream: six
 * string-row item lists, then four int arrays, each preceded by an int count. No field names or
 * markers are written. read therefore only works if it takes the values back in exactly the order
 * write put them, and a change to either must be made to both.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 存档数据类: 写入史册 writes it, 载入进度 and the menu's 载入游戏 read it back
 */
public final class SaveData {

    public String[][] helmetItems, weaponItems, armorItems;//[名称, 数量]
    public String[][] bootItems, powerItems, divineItems;
    public int[] playerStats, maxStats, progress, equipIndex;

    /**
     * 写入存档: the six item lists, then the four int arrays, each after its length
     */
    public final void write(DataOutputStream out) throws IOException {
        writeItems(out, helmetItems);
        writeItems(out, weaponItems);
        writeItems(out, armorItems);
        writeItems(out, bootItems);
        writeItems(out, powerItems);
        writeItems(out, divineItems);
        writeInts(out, playerStats);
        writeInts(out, maxStats);
        writeInts(out, progress);
        writeInts(out, equipIndex);
    }

    //读取存档, in the order write put it
    public final void read(DataInputStream in) throws IOException {
        helmetItems = readItems(in);
        weaponItems = readItems(in);
        armorItems = readItems(in);
        bootItems = readItems(in);
        powerItems = readItems(in);
        divineItems = readItems(in);
        playerStats = readInts(in);
        maxStats = readInts(in);
        progress = readInts(in);
        equipIndex = readInts(in);
    }

    private static void writeItems(DataOutputStream out, String[][] items) throws IOException {
        // Each row is written with its own length, so rows of different lengths survive a round
        // trip; for example {{"a", "5"}} becomes the ints 1 and 2, then two UTF strings.
        out.writeInt(items.length);
        for (int i = 0; i < items.length; i++) {
            out.writeInt(items[i].length);
            for (int j = 0; j < items[i].length; j++) {
                out.writeUTF(items[i][j]);
            }
        }
    }

    private static String[][] readItems(DataInputStream in) throws IOException {
        // Sizes come from the stream: a negative count gives NegativeArraySizeException, a huge
        // one a huge allocation, and a cut-off stream ends in EOFException.
        String[][] items = new String[in.readInt()][];
        for (int i = 0; i < items.length; i++) {
            items[i] = new String[in.readInt()];
            for (int j = 0; j < items[i].length; j++) {
                items[i][j] = in.readUTF();
            }
        }
        return items;
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        // Writes an int count and then the values, 4 + 4n bytes in all; {3, 4} takes 12.
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
