/*
 * Static lookup tables of resource file names and per-row tile values; nothing is loaded here.
 */
package unnamed;

public final class Resources {
    /**
     * 67 image file names, 66 PNG and one GIF. Entries are addressed by position, so inserting or
     * reordering one shifts every later index.
     */
    public static final String[] imageNames = {
        "lei.png", "hurtNum0.png", "hurtNum1.png", "baojiwenzi.png", "shanbiwenzi.png", 
        "yingzi.png", "tree4.png", "tree3.png", "tree2.png", "ditu_wuqi.png", 
        "ditu_lubiao.png", "npc_other.png", "mogu.png", "hua.png", "cao2.png", 
        "cao.png", "jiguang.png", "huozhu.png", "guangdan.png", "tx_luoshi.png", 
        "jian.png", "jiantou.png", "chukou.png", "diaoluo.png", "biaoqing.png", 
        "npc_normal.png", "npc_shu.png", "npc_zuoci.png", "Wells.png", "Table.png", 
        "tree.png", "building_03.png", "building_02.png", "building_01.png", "Buckets.png", 
        "jingle.png", "barracks.png", "Arms_frame.png", "obstacles_wetland_02.png", "obstacles_wetland_01.png", 
        "tree_wetland.png", "dr_caocao.png", "lvbu.png", "jilei.png", "huolong.png", 
        "bingyu.png", "obstacles_grassland_02.png", "obstacles_grassland_01.png", "tree_grassland.png", "jinyan.png", 
        "gongyong.png", "weapon_03.png", "enemy_01.png", "head.png", "enemy_02.png", 
        "weapon_05.png", "weapon_02.png", "dr_toushiche.png", "tower.png", "weapon_04.png", 
        "weapon_01.png", "douqi.png", "wushuangdaoguang.png", "player.png", "player_effect.png", 
        "weapen.png", "waker.gif"
    };
    /**
     * Three tileset image names.
     */
    public static final String[] tileNames = {"grassland_til.png", "city_til.png", "Wetland_til.png"};
    /**
     * 41 single-element rows, each holding 0, 1 or 2, the same range as the indices of tileNames.
     */
    public static final int[][] tileTypes = {{1}, {0}, {0}, {0}, {1}, {0}, {2}, {2}, {2}, {0}, {0}, {0}, {0}, {0}, {0}, {1}, {0}, {0}, {0}, {2}, {2}, {2}, {2}, {1}, {2}, {0}, {0}, {2}, {2}, {2}, {2}, {2}, {0}, {0}, {0}, {0}, {2}, {2}, {2}, {1}, {0}};
}
