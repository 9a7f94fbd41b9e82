/*
 * Loads a binary table of unit records into the static all array, using the same header skip and
 * record count as SkillInfo. Each record holds seven formula strings kept as text, followed by
 * drop data. The drop data is a count and four fixed item, action and chance triples, all read
 * regardless of dropCount's value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class UnitInfo {
    public String maxHpFormula;
    public String attackFormula;
    public String defenseFormula;
    public String hitRateFormula;
    public String dodgeFormula;
    public String critRateFormula;
    public String expRewardFormula;
    public short dropCount;
    public short firstDropItem;
    public short firstDropAction;
    public short firstDropChance;
    public short secondDropItem;
    public short secondDropAction;
    public short secondDropChance;
    public short thirdDropItem;
    public short thirdDropAction;
    public short thirdDropChance;
    public short fourthDropItem;
    public short fourthDropAction;
    public short fourthDropChance;
    public static UnitInfo[] all;

    public static void load(String path) {
        DataInputStream dis = GameCanvas.openResource(path);
        try {
            int fieldCount = dis.readUnsignedByte();
            for (int i = 0; i < fieldCount; i++) {
                dis.readByte();
            }
            int count = dis.readUnsignedShort();
            all = new UnitInfo[count];
            for (int i = 0; i < count; i++) {
                UnitInfo info = new UnitInfo();
                // A leading string in each record is read and discarded.
                dis.readUTF();
                info.maxHpFormula = dis.readUTF();
                info.attackFormula = dis.readUTF();
                info.defenseFormula = dis.readUTF();
                info.hitRateFormula = dis.readUTF();
                info.dodgeFormula = dis.readUTF();
                info.critRateFormula = dis.readUTF();
                info.expRewardFormula = dis.readUTF();
                // A skipped short, short and byte sit between the formulas and the drop data.
                dis.readShort();
                dis.readShort();
                dis.readByte();
                info.dropCount = dis.readShort();
                // Fixed layout: all four triples are read unconditionally, so the stream position
                // never depends on dropCount.
                info.firstDropItem = dis.readShort();
                info.firstDropAction = dis.readShort();
                info.firstDropChance = dis.readShort();
                info.secondDropItem = dis.readShort();
                info.secondDropAction = dis.readShort();
                info.secondDropChance = dis.readShort();
                info.thirdDropItem = dis.readShort();
                info.thirdDropAction = dis.readShort();
                info.thirdDropChance = dis.readShort();
                info.fourthDropItem = dis.readShort();
                info.fourthDropAction = dis.readShort();
                info.fourthDropChance = dis.readShort();
                all[i] = info;
            }
        } catch (Exception e) {
            // A failure only prints the trace; records already read stay in all, and later slots
            // remain null.
            e.printStackTrace();
        } finally {
            // Closing in finally runs on both success and failure.
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e2) {
            }
        }
    }
}
