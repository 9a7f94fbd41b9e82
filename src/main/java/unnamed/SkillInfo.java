/*
 * Reads a binary table into the static all array: a header byte count, that many skipped bytes, a
 * record count, then one record per skill.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillInfo {
    public String name;
    public String description;
    public short attackPercent;
    public short rageCost;
    public short cooldown;
    public String usageHint;
    public static SkillInfo[] all;

    public static void load(String path) {
        DataInputStream dis = GameCanvas.openResource(path);
        try {
            for (int fieldCount = dis.readUnsignedByte(), i = 0; i < fieldCount; i++) {
                dis.readByte();
            }
            int count = dis.readUnsignedShort();
            all = new SkillInfo[count];
            for (int i = 0; i < count; i++) {
                SkillInfo info = new SkillInfo();
                info.name = dis.readUTF();
                info.description = dis.readUTF();
                info.attackPercent = dis.readShort();
                // The skipped short and byte keep the stream aligned with the record layout.
                dis.readShort();
                dis.readByte();
                info.rageCost = dis.readShort();
                info.cooldown = dis.readShort();
                info.usageHint = dis.readUTF();
                all[i] = info;
            }
        } catch (Exception e) {
            // Errors are only printed. A truncated stream leaves all allocated with null entries
            // past the last full record, and the finally block still closes the stream.
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e2) {
            }
        }
    }
}
