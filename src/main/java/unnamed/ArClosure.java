package unnamed;

import javax.microedition.lcdui.Display;

//推广页（PromoDialog，状态99）的回调。select：打开所选游戏的下载地址；close：离开推广页。
//之后把屏幕交还游戏：第0页（主菜单右软键“更多游戏”）回到主菜单，第1页（确认退出之后）退出游戏；
//平台要求先退出才能打开链接时也退出。
public final class ArClosure{
	private GameCanvas canvas;
	private int page;

	public ArClosure(GameCanvas canvas,int page){
		this.canvas=canvas;
		this.page=page;
	}

	//选中第 index 项（第0页：promoUrls[index]，第1页只有一项：promoUrls[3]）
	public final void select(int index){
		String[] urls=GameCanvas.getPromoUrls(this.canvas);
		int k=this.page==0?index:3;
		boolean mustExit=false;
		if(urls!=null&&k>=0&&k<urls.length&&urls[k]!=null){
			try{
				mustExit=GameCanvas.game.platformRequest(urls[k]);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		finish(mustExit);
	}

	public final void close(){
		finish(false);
	}

	private void finish(boolean exit){
		this.canvas.releaseResources();
		if(exit||this.page!=0){
			GameCanvas.exitRequested=true;
			return;
		}
		Display.getDisplay(GameCanvas.game).setCurrent(this.canvas);
		this.canvas.showHomeMenu(this.canvas.menuCursor);
	}
}
