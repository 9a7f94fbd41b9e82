package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//文字框（物品说明、技能说明、任务说明）：在 (x,y,width,height) 内按宽度换行（'^' 强制换行）显示；
//行数超出框高时由 update() 每隔一段时间自动上卷一行，卷到底后从头开始。
public final class Effect{
	public int x;
	public int y;
	public int width;
	public int height;
	private Font font;
	private String[] lines;
	private int topLine;
	private int timer;
	private static final int SCROLL_DELAY=20;	//上卷间隔（帧）
	private static final int TEXT_COLOR=5061168;

	public final void setText(String text,int x,int y,int width,int height,Font font){
		this.x=x;
		this.y=y;
		this.width=width;
		this.height=height;
		this.font=font;
		this.lines=GraphicsUtil.wrapText(font,text,width);
		this.topLine=0;
		this.timer=0;
	}

	private int visibleLines(){
		int n=this.height/(this.font.getHeight()+1);
		return n<1?1:n;
	}

	public final void draw(Graphics g){
		if(this.lines==null){
			return;
		}
		int lineHeight=this.font.getHeight()+1;
		Font old=g.getFont();
		g.setFont(this.font);
		g.setClip(this.x,this.y,this.width,this.height);
		g.setColor(TEXT_COLOR);
		for(int i=this.topLine;i<this.lines.length&&(i-this.topLine)*lineHeight<this.height;++i){
			g.drawString(this.lines[i],this.x,this.y+(i-this.topLine)*lineHeight,Graphics.LEFT|Graphics.TOP);
		}
		g.setClip(0,0,360,360);
		g.setFont(old);
	}

	public final void update(){
		if(this.lines==null){
			return;
		}
		int visible=visibleLines();
		if(this.lines.length<=visible){
			this.topLine=0;
			return;
		}
		if(++this.timer<SCROLL_DELAY){
			return;
		}
		this.timer=0;
		this.topLine++;
		if(this.topLine>this.lines.length-visible){
			this.topLine=0;
		}
	}
}
