/*
 * Keeps one byte array in step with the first record of a named MIDP record store, with helpers to
 * view the array as ints. Callers pair fromIntArray with save, or load with toIntArray. load, save
 * and delete all go through runOperation, which swallows any Exception, so a failed load leaves
 * data as it was.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PersistentData {
    private String storeName;
    private byte[] data;

    public PersistentData(String name) {
        this.storeName = name;
    }

    /**
     * Builds the value from the last byte down. Only the first byte read is left unmasked; for
     * count 4 its sign-extension bits are shifted out, so {0x78,0x56,0x34,0x12} gives 0x12345678.
     */
    private static int readLittleEndianInt(byte[] bytes, int offset, int count) {
        int result = 0;
        for (int k = count - 1; k >= 0; k--) {
            int shifted = result << 8;
            if (k == count - 1) {
                result = shifted | bytes[k + offset];
            } else {
                result = shifted | (bytes[k + offset] & 255);
            }
        }
        return result;
    }

    public final int[] toIntArray() {
        if (this.data == null) {
            // Nothing has been loaded or set yet, for instance when the store had no record at
            // load time.
            return null;
        }
        int[] result = new int[this.data.length / 4];
        for (int i = 0; i < this.data.length; i += 4) {
            result[i / 4] = readLittleEndianInt(this.data, i, 4);
        }
        return result;
    }

    public final void fromIntArray(int[] ints) {
        this.data = new byte[ints.length * 4];
        for (int i = 0; i < this.data.length; i += 4) {
            // Writes the low byte first, matching readLittleEndianInt.
            this.data[i] = (byte) (ints[i / 4] & 255);
            this.data[i + 1] = (byte) ((ints[i / 4] >>> 8) & 255);
            this.data[i + 2] = (byte) ((ints[i / 4] >>> 16) & 255);
            this.data[i + 3] = (byte) ((ints[i / 4] >>> 24) & 255);
        }
    }

    public final void load() {
        runOperation(0);
    }

    public final void save() {
        runOperation(1);
    }

    public final void delete() {
        runOperation(3);
    }

    // 0 = load, 1 = save, 2 = clear and save, 3 = delete
    private void runOperation(int operation) {
        try {
            if (operation == 2) {
                int i = 0;
                while (i < this.data.length) {
                    this.data[i] = 0;
                    i++;
                }
                operation = 1;
            }
            // Opening with true creates the store when it is missing; only its first enumerated
            // record is ever read, replaced or deleted.
            RecordStore recordStore = RecordStore.openRecordStore(this.storeName, true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                int id = re.nextRecordId();
                if (operation == 0) {
                    this.data = recordStore.getRecord(id);
                } else if (operation == 1) {
                    // Save replaces the record by deleting and re-adding it rather than calling
                    // setRecord, so the stored record gets a new id.
                    recordStore.deleteRecord(id);
                    recordStore.addRecord(this.data, 0, this.data.length);
                } else if (operation == 3) {
                    recordStore.deleteRecord(id);
                }
            } else if (operation == 1) {
                recordStore.addRecord(this.data, 0, this.data.length);
            }
            re.destroy();
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
