/*
 * Lists resource paths in a fixed order, and an entry's position is its number: IntroScene's image
 * numbers match, so 11 is /name_diao.png and 27 is /t_cao_n.png. Inserting or removing an entry
 * shifts every later number.
 */
package unnamed;

public final class ResourcePaths {
	/**
	 * Position 39 (/t_zuo_n.png) sits among the ui_ entries, so the numbers do not follow the
	 * grouping by name.
	 */
	public static final String[] paths = new String[] {"/cg1.png", "/cg3.png",
			"/cg2.png", "/g9.png", "/hit_num.png", "/hit_str.png",
			"/light.png", "/hurtNum1.png", "/hurtNum0.png", "/icon.png",
			"/name_cao.png", "/name_diao.png", "/mian_menu_str.png",
			"/name_liu.png", "/name_lv.png", "/name_zuo.png", "/num_level.png",
			"/p002.png", "/p005.png", "/p001.png", "/name_zhao.png",
			"/p006.png", "/qq_logo.png", "/skill_icon.png", "/skill_name.png",
			"/system_str.png", "/suduxian.png", "/t_cao_n.png", "/sign.png",
			"/t_diao_n.png", "/t_liu_n.png", "/t_lv_n.png", "/t_zhao_n.png",
			"/ui_blood.png", "/ui_enemy_point.png", "/ui_boss_point.png",
			"/ui_equip_words.png", "/ui_gold_frame.png", "/ui_corner.png",
			"/t_zuo_n.png", "/ui_frame.png", "/ui_num.png", "/ui_pointer.png",
			"/ui_gold_num.png", "/ui_goods.png", "/ui_head.png",
			"/ui_rect.png", "/ui_scrol_down.png", "/ui_property_worlds.png",
			"/ui_skill.png", "/ui_skill_num.png", "/ui_select.png",
			"/ui_select_item.png", "/ui_scrol_up.png", "/weapon_07.png",
			"/weapon_06.png", "/weapen.png", "/ui_skill_point.png",
			"/zhuda.png", "/weapon_08.png", "/back_image_0.png",
			"/back_image_1.png", "/vssver2.scc", "/mainmenu_back.png"};

}
