package unnamed;

import javax.microedition.lcdui.Graphics;

//提示框：居中显示一段文字（'^' 换行），按确认键/左右软键关闭（从 dialogStack 上移除自己）。
public final class Message implements Panel{
	private String[] lines;
	private int x;
	private int y;
	private int width;
	private int height;
	private int lineHeight;

	public Message(String text){
		this.width=240;
		this.lines=GraphicsUtil.wrapText(GameCanvas.font,text,this.width-20);
		this.lineHeight=GameCanvas.font.getHeight()+2;
		this.height=this.lines.length*this.lineHeight+20;
		this.x=(360-this.width)>>1;
		this.y=(360-this.height)>>1;
	}

	public final void draw(Graphics g){
		GameCanvas.drawFrame(g,this.x,this.y,this.width,this.height);
		g.setFont(GameCanvas.font);
		g.setColor(5061168);
		for(int i=0;i<this.lines.length;++i){
			g.drawString(this.lines[i],this.x+(this.width>>1),this.y+10+i*this.lineHeight+1,Graphics.TOP|Graphics.HCENTER);
		}
	}

	public final void update(){
		if(GameCanvas.isPressed(16)||GameCanvas.isPressed(32)||GameCanvas.isPressed(64)){
			GameCanvas.dialogStack.removeElement(this);
		}
	}
}
