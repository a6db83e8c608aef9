/*
 * Saves and restores game progress in MIDP record stores. Each slot is a store named by the prefix
 * plus the slot number, holding one record: a used-slot marker byte, then clock, hero and script
 * values packed as single bytes and little-endian ints. saveGame and loadGame must agree field by
 * field on that order, since nothing in the record labels a field. A separate store named Type
 * holds a small block of hero and dialog state that is not tied to any slot. Bag contents are
 * saved by BagStore under the same slot index after the main record.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import com.se.game.goods.BagStore;

public final class SaveManager {
    GameCanvas game;
    /**
     * Store names are this prefix followed by the slot index, so slot 3 is kept in "cat23".
     */
    String recordPrefix = "cat2";

    public SaveManager(GameCanvas game) {
        this.game = game;
    }

    /**
     * Restores a slot in the order saveGame wrote it, then loads the bag and runs the map-loading
     * script. A missing record makes readRecord throw before any field is assigned, so the error
     * is printed and the method returns without touching the bag.
     */
    public final void loadGame(int index) {
        try {
            byte[] data = readRecord(recordPrefix + index);

            int i = 0;
            // The first byte is always 1 for a slot written by saveGame, and readTimestamp sets 0
            // here for an empty slot.
            GameUtils.timeSlot = data[i++];
            GameUtils.day = data[i++];
            GameUtils.hour = data[i++];
            GameUtils.minute = data[i++];
            // saveGame writes 1 for frozen and 2 otherwise, and any value other than 1 reads back
            // as not frozen.
            byte frozenFlag = data[i++];
            if (frozenFlag == 1) {
                game.hero.frozen = true;
            } else {
                game.hero.frozen = false;
            }
            game.plotStep = data[i++];
            game.mapId = data[i++];
            // The start position is in tiles, because saveGame stores the pixel position divided
            // by 16; a hero at pixel 80 comes back as tile 5.
            game.startX = data[i++];
            game.startY = data[i++];
            game.hero.weapon = data[i++];
            game.hero.maxWeapon = data[i++];
            game.hero.weaponLevels[0] = data[i++];
            game.hero.weaponLevels[1] = data[i++];
            game.hero.weaponLevels[2] = data[i++];
            game.hero.weaponLevels[3] = data[i++];
            game.hero.weaponLevels[4] = data[i++];
            game.hero.weaponLevels[5] = data[i++];
            game.hero.level = data[i++];
            game.hero.lastLevel = data[i++];
            game.hero.lootCount = data[i++];
            // Each int takes four bytes, low byte first; Java evaluates the arguments left to
            // right, so the i++ reads consume the bytes in order.
            game.hero.money = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.hp = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.mp = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.exp = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.maxHp = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.maxMp = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.nextLevelExp = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.baseDefense = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.defense = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            game.hero.experience = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            // The count comes before that many ints; a count of zero leaves the previous values
            // array and sfxPending as they were.
            game.script.count = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            if (game.script.count > 0) {
                game.sfxPending = true;
                game.script.values = new int[game.script.count];
                for (int j = 0; j < game.script.count; j++) {
                    game.script.values[j] = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
                }
                // Each of the first four script values that is zero sets one stage flag: 56, 57,
                // 58 and 60 in turn.
                if (game.script.values[0] == 0) {
                    game.stageFlags[56] = 1;
                }
                if (game.script.values[1] == 0) {
                    game.stageFlags[57] = 1;
                }
                if (game.script.values[2] == 0) {
                    game.stageFlags[58] = 1;
                }
                if (game.script.values[3] == 0) {
                    game.stageFlags[60] = 1;
                }
            }
            // 加载背包数据
            BagStore.loadBag(index);
            BagStore.loadSlots(index);

            try {
                game.script.engine.addScript("loding");
                game.script.engine.runScriptImmediately("lodmap");

                game.script.engine.removeScript("loding");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Packs four single-byte fields and the money int into exactly 8 bytes in the Type store,
     * overwriting what the last call wrote; loadType reads the same layout.
     */
    public final void saveType() {
        byte[] data = new byte[8];
        int i = 0;
        i = writeByte(data, i, game.reviveLeft);
        i = writeByte(data, i, game.dialogFlag);
        i = writeByte(data, i, game.hero.mode);
        i = writeByte(data, i, game.hero.facing);
        i = writeInt(data, i, game.hero.money);
        writeRecord("Type", data, data.length);
        System.out.println("！！！！！！！！！！！！！！！！！！！" + game.hero.money);
    }

    /**
     * Reads the Type record in the order saveType wrote it; if the store has no record yet,
     * readRecord throws first and every field keeps its current value.
     */
    public final void loadType() {
        try {
            byte[] data = readRecord("Type");

            int i = 0;
            game.reviveLeft = data[i++];
            game.dialogFlag = data[i++];
            game.hero.mode = data[i++];
            game.hero.facing = data[i++];
            game.hero.money = bytesToInt(data[i++], data[i++], data[i++], data[i++]);
            System.out.println("！！！！！！！！！！！！！！！！！！！" + game.hero.money);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Sets new-game defaults: level 1, 10000 money, level 3 in the last of the six weapon slots
     * and zero in the others; the clock, start position and weapon choice are left unchanged.
     */
    public final void resetState() {
        game.plotStep = 0;
        game.mapId = 0;
        game.hero.weaponLevels[0] = 0;
        game.hero.weaponLevels[1] = 0;
        game.hero.weaponLevels[2] = 0;
        game.hero.weaponLevels[3] = 0;
        game.hero.weaponLevels[4] = 0;
        game.hero.weaponLevels[5] = 3;
        game.hero.level = 1;
        game.hero.lastLevel = 0;
        game.hero.lootCount = 0;
        game.hero.money = 10000;
        game.hero.hp = 0;
        game.hero.mp = 0;
        game.hero.exp = 0;
        game.hero.maxHp = 0;
        game.hero.maxMp = 0;
        game.hero.nextLevelExp = 0;
        game.hero.baseDefense = 0;
        game.hero.defense = 0;
        game.hero.experience = 0;
    }

    public final void saveGame(int index) {
        int scriptSize = game.script.count;
        // The fixed part is 21 single bytes plus 11 ints of 4 bytes each, 21 + 44 = 65, and each
        // script value adds 4; with 3 values the buffer is 77 bytes. Adding a field means changing
        // this size and loadGame together.
        int bufferSize = 65 + scriptSize * 4;
        byte[] data = new byte[bufferSize];

        int i = 0;
        // The used-slot marker that loadGame and readTimestamp read back as timeSlot.
        i = writeByte(data, i, 1);
        // The clock is brought up to date first so the stored day, hour and minute match the
        // moment of saving.
        GameUtils.updateClock();
        i = writeByte(data, i, GameUtils.day);
        i = writeByte(data, i, GameUtils.hour);
        i = writeByte(data, i, GameUtils.minute);
        if (game.hero.frozen) {
            i = writeByte(data, i, 1);
        } else {
            i = writeByte(data, i, 2);
        }
        i = writeByte(data, i, game.plotStep);
        i = writeByte(data, i, game.mapId);
        // Pixel positions are divided by 16 into tiles, then cut to one byte by writeByte.
        i = writeByte(data, i, game.hero.getPosX(0) / 16);
        i = writeByte(data, i, game.hero.getPosY(0) / 16);
        i = writeByte(data, i, game.hero.weapon);
        i = writeByte(data, i, game.hero.maxWeapon);
        i = writeByte(data, i, game.hero.weaponLevels[0]);
        i = writeByte(data, i, game.hero.weaponLevels[1]);
        i = writeByte(data, i, game.hero.weaponLevels[2]);
        i = writeByte(data, i, game.hero.weaponLevels[3]);
        i = writeByte(data, i, game.hero.weaponLevels[4]);
        i = writeByte(data, i, game.hero.weaponLevels[5]);
        i = writeByte(data, i, game.hero.level);
        i = writeByte(data, i, game.hero.lastLevel);
        i = writeByte(data, i, game.hero.lootCount);
        i = writeInt(data, i, game.hero.money);
        i = writeInt(data, i, game.hero.hp);
        i = writeInt(data, i, game.hero.mp);
        i = writeInt(data, i, game.hero.exp);
        i = writeInt(data, i, game.hero.maxHp);
        i = writeInt(data, i, game.hero.maxMp);
        i = writeInt(data, i, game.hero.nextLevelExp);
        i = writeInt(data, i, game.hero.baseDefense);
        i = writeInt(data, i, game.hero.defense);
        i = writeInt(data, i, game.hero.experience);
        i = writeInt(data, i, scriptSize);
        if (scriptSize > 0) {
            for (int j = 0; j < scriptSize; j++) {
                i = writeInt(data, i, game.script.values[j]);
                System.out.println("===save===" + game.script.values[j]);
            }
        }
        // If the main record cannot be stored, the bag is left unsaved and no toast is shown.
        if (!writeRecord(recordPrefix + index, data, data.length))
            return;

        System.out.println(GameUtils.timeSlot + "记录" + GameUtils.day + "日" + GameUtils.hour + "时" + GameUtils.minute + "分" + "钱：" + game.hero.money);

        // 保存背包数据
        try {
            // The main record is already written at this point, so a failure here leaves the slot
            // with the new progress but the old bag, and skips the toast.
            BagStore.saveBag(index);
            BagStore.saveSlots(index);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 显示保存成功提示
        game.saveToast = 10;
    }

    /**
     * Writes value low byte first and returns the next free position; 10000 (0x2710) becomes 0x10,
     * 0x27, 0, 0.
     */
    public final int writeInt(byte[] buf, int pos, int value) {
        buf[pos++] = (byte) (value & 0xFF);
        buf[pos++] = (byte) ((value >> 8) & 0xFF);
        buf[pos++] = (byte) ((value >> 16) & 0xFF);
        buf[pos++] = (byte) ((value >> 24) & 0xFF);
        return pos;
    }

    /**
     * Keeps only the low 8 bits, so 300 is stored as 44, and a stored value above 127 reads back
     * negative from the byte array.
     */
    public final int writeByte(byte[] buf, int pos, int value) {
        buf[pos++] = (byte) (value & 0xFF);
        return pos;
    }

    /**
     * Rebuilds a little-endian int; each byte is masked because Java bytes are signed, so 0x10 and
     * 0x27 give 16 + 9984 = 10000, and a byte of 0x90 adds 0x90 rather than a sign-extended
     * negative value.
     */
    public static final int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF) | ((b1 << 8) & 0xFF00) | ((b2 << 16) & 0xFF0000) | ((b3 << 24) & 0xFF000000);
    }

    /**
     * Opens the store, creating it if absent, and returns record 1; on a store with no records
     * getRecord throws a RecordStoreException, which callers treat as an empty slot. The store is
     * closed whether or not the read succeeds.
     */
    static final byte[] readRecord(String recordStoreName) throws RecordStoreException {
        byte[] data = null;
        RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
        try {
            data = rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
        return data;
    }

    // false when nothing could be stored
    static final boolean writeRecord(String recordStoreName, byte[] data, int dataLength) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
            try {
                // A new store has no record yet, so one is added first; the first record added to
                // a store gets ID 1.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, dataLength);
                }
                // For an existing store this overwrites record 1; right after an add it writes the
                // same bytes again.
                rs.setRecord(1, data, 0, dataLength);
            } finally {
                rs.closeRecordStore();
            }
            return true;
        } catch (RecordStoreException _ex) {
            _ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads only the first four bytes of slot i into the shared clock fields, leaving hero and
     * game state untouched.
     */
    public final void readTimestamp(int i) {
        try {
            byte[] data = readRecord(recordPrefix + i);
            int pos = 0;
            GameUtils.timeSlot = data[pos++];
            GameUtils.day = data[pos++];
            GameUtils.hour = data[pos++];
            GameUtils.minute = data[pos++];
        } catch (RecordStoreException e) {
            // an empty slot: no record to show
            GameUtils.timeSlot = 0;
            // Opening with create set leaves an empty store under this slot name; any failure is
            // printed and ignored, with timeSlot already 0.
            try {
                RecordStore.openRecordStore(recordPrefix + i, true).closeRecordStore();
            } catch (RecordStoreFullException e2) {
                e2.printStackTrace();
                return;
            } catch (RecordStoreNotFoundException e3) {
                e3.printStackTrace();
                return;
            } catch (RecordStoreException e4) {
                e4.printStackTrace();
                return;
            }
        }
    }
}
