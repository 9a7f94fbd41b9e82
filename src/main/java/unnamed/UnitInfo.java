package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class UnitInfo {
    public String name;
    public String title;
    public String defenseFormula;
    public String portrait;
    public String sound;
    public String script;
    public String expRewardFormula;
    public short hp;
    public short firstDropItem;
    public short firstDropAction;
    public short speed;
    public short level;
    public short cost;
    public short range;
    public short thirdDropItem;
    public short thirdDropAction;
    public short dodge;
    public short exp;
    public short gold;
    public short weight;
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
                dis.readUTF();
                info.name = dis.readUTF();
                info.title = dis.readUTF();
                info.defenseFormula = dis.readUTF();
                info.portrait = dis.readUTF();
                info.sound = dis.readUTF();
                info.script = dis.readUTF();
                info.expRewardFormula = dis.readUTF();
                dis.readShort();
                dis.readShort();
                dis.readByte();
                info.hp = dis.readShort();
                info.firstDropItem = dis.readShort();
                info.firstDropAction = dis.readShort();
                info.speed = dis.readShort();
                info.level = dis.readShort();
                info.cost = dis.readShort();
                info.range = dis.readShort();
                info.thirdDropItem = dis.readShort();
                info.thirdDropAction = dis.readShort();
                info.dodge = dis.readShort();
                info.exp = dis.readShort();
                info.gold = dis.readShort();
                info.weight = dis.readShort();
                all[i] = info;
            }
        } catch (Exception e) {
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

    public static UnitInfo getById(int id) {
        return all[id];
    }
}
