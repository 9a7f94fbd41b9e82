package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//帮助/关于页面（状态6/5）：可上下滚动的文字页。上/下键滚一行，左/右键翻一页；
//closable 时右软键回到打开前的界面（GameCanvas.returnState），并重新请求该界面的音乐。
public final class Dialog{
	private int x;
	private int y;
	private int width;
	private int height;
	private Font font;
	private String[] lines;
	private int color;
	private boolean scrollBar;
	private boolean closable;
	private int topLine;
	private int lineHeight;
	private static final int BAR_WIDTH=6;

	public final void setup(int x,int y,int width,int height,Font font,String text,int color,boolean scrollBar,boolean closable){
		this.x=x;
		this.y=y;
		this.width=width;
		this.height=height;
		this.font=font;
		this.color=color;
		this.scrollBar=scrollBar;
		this.closable=closable;
		this.lineHeight=font.getHeight()+2;
		this.lines=GraphicsUtil.wrapText(font,text,width-4-(scrollBar?BAR_WIDTH+2:0));
		this.topLine=0;
	}

	private int visibleLines(){
		int n=(this.height-4)/this.lineHeight;
		return n<1?1:n;
	}

	private void scroll(int delta){
		int max=this.lines.length-visibleLines();
		this.topLine+=delta;
		if(this.topLine>max){
			this.topLine=max;
		}
		if(this.topLine<0){
			this.topLine=0;
		}
	}

	public final void paint(Graphics g){
		if(this.lines==null){
			return;
		}
		int visible=visibleLines();
		g.setClip(this.x,this.y,this.width,this.height);
		g.setFont(this.font);
		g.setColor(this.color);
		for(int i=0;i<visible&&this.topLine+i<this.lines.length;++i){
			g.drawString(this.lines[this.topLine+i],this.x+2,this.y+2+i*this.lineHeight,Graphics.LEFT|Graphics.TOP);
		}
		if(this.scrollBar&&this.lines.length>visible){
			int barX=this.x+this.width-BAR_WIDTH;
			g.drawRect(barX,this.y,BAR_WIDTH-1,this.height-1);
			int thumbH=(this.height-4)*visible/this.lines.length;
			int thumbY=this.y+2+(this.height-4)*this.topLine/this.lines.length;
			g.fillRect(barX+2,thumbY,BAR_WIDTH-4,thumbH<2?2:thumbH);
		}
		g.setClip(0,0,360,360);
	}

	public final void update(){
		if(this.lines==null){
			return;
		}
		if(GameCanvas.isPressed(4)){
			scroll(-1);
		}else if(GameCanvas.isPressed(8)){
			scroll(1);
		}else if(GameCanvas.isPressed(1)){
			scroll(-visibleLines());
		}else if(GameCanvas.isPressed(2)){
			scroll(visibleLines());
		}else if(this.closable&&GameCanvas.isPressed(64)){
			GameCanvas.screenState=GameCanvas.getInstance().returnState;
			GameCanvas.musicChanged=true;
		}
	}
}
