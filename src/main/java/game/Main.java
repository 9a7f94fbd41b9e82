package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

//MIDlet：创建并显示 GameCanvas；GameCanvas.getInstance() 返回 Main.canvas。
//应用属性 GameCenterUrl、Term 由游戏通过 getAppProperty 读取。
public final class Main extends MIDlet{
	public static GameCanvas canvas;

	protected final void startApp(){
		if(canvas==null){
			canvas=new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	//暂停：游戏画面在前时进入暂停画面并停止声音（与 hideNotify 相同）；推广页在前时不动
	protected final void pauseApp(){
		if(canvas!=null&&Display.getDisplay(this).getCurrent()==canvas){
			canvas.hideNotify();
		}
	}

	//结束主循环；循环结束后会调用 quit()
	protected final void destroyApp(boolean unconditional){
		GameCanvas.exitRequested=true;
	}

	//由主循环在 exitRequested 后调用：结束 MIDlet
	public final void quit(){
		destroyApp(true);
		notifyDestroyed();
	}
}
