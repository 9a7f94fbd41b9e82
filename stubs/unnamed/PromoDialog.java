package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//STAND-IN for the publisher's promo ("more games") dialog (the real SDK cannot be had).
//A plain Canvas that shows, per entry, the image (or the name), the text and the link it was
//given through the static setters, lets the player move between entries (UP/DOWN), and hands
//control back through the game's ArClosure: FIRE / left soft key → closure.select(entry),
//right soft key → closure.close(). It downloads nothing itself.
public final class PromoDialog extends Canvas{
	private static String[] texts;
	private static String[] descs;
	private static Image[] images;
	private static String[] names;
	private ArClosure closure;
	private int width;
	private int height;
	private int page;
	private boolean wrap;
	private int selected;
	private int first;
	private Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	public static void setTexts(String[] t){
		texts=t;
	}

	public static void setDescs(String[] d){
		descs=d;
	}

	//entries are shown with images; replaces names given before
	public static void setImages(Image[] i){
		images=i;
		names=null;
	}

	//entries are shown with names; replaces images given before
	public static void setNames(String[] n){
		names=n;
		images=null;
	}

	public PromoDialog(Display display,Displayable owner,int width,int height,int page,boolean fullScreen,boolean wrap,ArClosure closure){
		this.width=width;
		this.height=height;
		this.page=page;
		this.wrap=wrap;
		this.closure=closure;
		this.selected=0;
		setFullScreenMode(fullScreen);
		display.setCurrent(this);
	}

	private int count(){
		return texts==null?0:texts.length;
	}

	protected final void paint(Graphics g){
		//the page fits the size it was given, within the canvas that the host gives it
		int width=Math.min(this.width,getWidth()),height=Math.min(this.height,getHeight());
		g.setClip(0,0,width,height);
		g.setColor(0);
		g.fillRect(0,0,width,height);
		g.setFont(this.font);
		int fh=this.font.getHeight();
		g.setColor(0xFFFFFF);
		g.drawString(this.page==0?"更多游戏":"推荐游戏",width>>1,4,Graphics.TOP|Graphics.HCENTER);
		int y=fh+10;
		if(this.selected<this.first){
			this.first=this.selected;
		}
		for(int i=this.first;i<count();++i){
			int top=y;
			if(images!=null&&i<images.length&&images[i]!=null){
				g.drawImage(images[i],8,y,Graphics.LEFT|Graphics.TOP);
				y+=images[i].getHeight()+2;
			}else if(names!=null&&i<names.length&&names[i]!=null){
				g.setColor(0xFFFF00);
				g.drawString(names[i],8,y,Graphics.LEFT|Graphics.TOP);
				y+=fh+2;
			}
			g.setColor(0xFFFFFF);
			String[] lines=GraphicsUtil.wrapText(this.font,texts[i],width-16);
			for(int k=0;k<lines.length;++k){
				g.drawString(lines[k],8,y,Graphics.LEFT|Graphics.TOP);
				y+=fh;
			}
			if(descs!=null&&i<descs.length&&descs[i]!=null){
				g.setColor(0x808080);
				g.drawString(descs[i],8,y,Graphics.LEFT|Graphics.TOP);
				y+=fh;
			}
			if(i==this.selected){
				g.setColor(0xFF0000);
				g.drawRect(4,top-2,width-9,y-top+3);
				if(y>height-fh-4&&this.first<this.selected){
					//the selected entry does not fit: the list scrolls up by one
					this.first++;
					repaint();
				}
			}
			y+=6;
		}
		g.setColor(0xFFFFFF);
		g.drawString("下载",4,height-2,Graphics.LEFT|Graphics.BOTTOM);
		g.drawString("返回",width-4,height-2,Graphics.RIGHT|Graphics.BOTTOM);
	}

	protected final void keyPressed(int key){
		if(key==-7||key==-21){
			this.closure.close();
			return;
		}
		if(key==-6||key==-22||key==-5||key==-20){
			select();
			return;
		}
		switch(getGameAction(key)){
			case UP:
				move(-1);
				break;
			case DOWN:
				move(1);
				break;
			case FIRE:
				select();
				break;
			default:
				break;
		}
	}

	private void move(int d){
		int n=count();
		if(n==0){
			return;
		}
		int s=this.selected+d;
		if(s<0){
			s=this.wrap?n-1:0;
		}else if(s>=n){
			s=this.wrap?0:n-1;
		}
		this.selected=s;
		repaint();
	}

	private void select(){
		if(count()>0){
			this.closure.select(this.selected);
		}else{
			this.closure.close();
		}
	}
}
