package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//背景音乐（MIDP media API）。曲目 id 对应 jar 根目录的 /music<id>.mid：
//1 片头，2 主菜单，其余由关卡脚本（指令16）指定。文件不存在或设备不能播放时静默跳过。
public final class AudioManager{
	//设备不支持 MIDI 播放时为真，此时不再尝试播放音乐
	private static final String TYPE="audio/midi";
	public static boolean muted=!isSupported(TYPE);
	private static Player player;
	private static int currentMusic=-1;

	private static boolean isSupported(String type){
		try{
			String[] types=Manager.getSupportedContentTypes(null);
			if(types==null||types.length==0){
				return true;//不报告类型的设备照常尝试
			}
			for(int i=0;i<types.length;i++){
				if(type.equals(types[i])){
					return true;
				}
			}
			return false;
		}catch(Throwable e){
			return true;
		}
	}

	//进入有音乐的画面：播放曲目 music，loopCount 为循环次数（-1 无限循环）。
	//若正在（或暂停在）同一首则继续播放，不从头开始。
	public static void playMusic(int music,int loopCount){
		if(muted||music<0){
			return;
		}
		if(player!=null&&music==currentMusic){
			if(player.getState()!=Player.STARTED){
				try{
					player.start();
				}catch(Exception e){
					stopMusic();
				}
			}
			return;
		}
		stopMusic();
		InputStream in=AudioManager.class.getResourceAsStream("/music"+music+".mid");
		if(in==null){
			return;
		}
		try{
			player=Manager.createPlayer(in,TYPE);
			player.realize();
			player.prefetch();
			player.setLoopCount(loopCount==0?1:loopCount);
			player.start();
			currentMusic=music;
		}catch(Exception e){
			stopMusic();
			try{
				in.close();
			}catch(Exception ignored){
			}
		}
	}

	//暂停（切换状态、程序被挂起时），同一首再 playMusic 时从原处继续
	public static void pauseMusic(){
		if(player!=null&&player.getState()==Player.STARTED){
			try{
				player.stop();
			}catch(Exception e){
				stopMusic();
			}
		}
	}

	//停止并释放音乐（关闭声音、画面没有音乐、脚本换曲）
	public static void stopMusic(){
		Player p=player;
		player=null;
		currentMusic=-1;
		if(p!=null){
			try{
				p.stop();
			}catch(Exception ignored){
			}
			p.close();
		}
	}
}
