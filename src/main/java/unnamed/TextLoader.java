package unnamed;

//帮助/关于页面的文字。loadTexts()[0] = 帮助（状态6），[1] = 关于（状态5）。
//行之间用 "\r\n" 分隔，与关于页面的写法相同。
public final class TextLoader{
	private static final String NL="\r\n";
	//按键 与 作用，一一对应
	private static final String[] KEYS={
		"方向键/2、4、6、8","5键/确认键","7键","9键","3键","*键","#键","0键","左软键","右软键"
	};
	private static final String[] ACTIONS={
		"移动人物（可斜向移动），在菜单中移动光标。",
		"普通攻击，连续按可打出五连击；与人物对话、翻页、确认选择。",
		"技能一，发出剑气波。",
		"技能二，召唤灵魂束缚周围的敌人。",
		"施放技能二时按住可保持架势。",
		"技能三，按住蓄力冲刺，撞开敌人。",
		"技能四，护盾，吸收受到的伤害。",
		"召唤战魂，持续期间每次攻击都附带剑气，结束后需冷却才能再次召唤，不消耗怒气。",
		"游戏中打开人物菜单（状态、装备、技能、任务、随身商店）；菜单中确认。",
		"游戏中打开系统菜单（返回游戏、道具商店、保存、声音、帮助、返回主菜单）；菜单中返回；跳过剧情。"
	};
	//游戏说明，每条一段
	private static final String[] TIPS={
		"攻击命中敌人可积累怒气，施放技能需要消耗怒气，技能使用后需要冷却。",
		"击败敌人获得经验、金钱和物品；经验满后等级提升，生命全满。",
		"击败敌人还能提升对应技能的等级，技能最高9级。",
		"生命低于四成时会自动服用背包中的回复药。",
		"装备可使用强化石强化（最高+10），洗点石可清除强化等级。",
		"在系统菜单中选择“保存”可保存进度，共两个存档位置。"
	};

	public static String[] loadTexts(){
		StringBuffer help=new StringBuffer();
		help.append("【按键说明】").append(NL);
		for(int i=0;i<KEYS.length;i++){
			help.append(KEYS[i]).append("：").append(ACTIONS[i]).append(NL);
		}
		help.append(NL).append("【游戏说明】").append(NL);
		for(int i=0;i<TIPS.length;i++){
			help.append(i+1).append("．").append(TIPS[i]);
			if(i<TIPS.length-1){
				help.append(NL);
			}
		}
		StringBuffer about=new StringBuffer();
		about.append("游戏名称：三国奇侠之赵云传").append(NL);
		about.append("发行商：星河工作室").append(NL);
		about.append("客服电话：000-12345678").append(NL);
		about.append("客服信箱：service@publisher.example");
		return new String[]{help.toString(),about.toString()};
	}
}
