package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//绘图与文字工具：图条单元格、数字图字、描边文字、边框、半透明填充、换行、随机数、公式替换
public final class GraphicsUtil{
	private static final Random random=new Random();
	private static final String DIGITS="0123456789";
	private static Image alphaStrip;
	private static int alphaColor;

	//[lo,hi] 闭区间内的随机整数
	public static int randomInt(int lo,int hi){
		if(hi<=lo){
			return lo;
		}
		return lo+random.nextInt(hi-lo+1);
	}

	//把 text 中所有 key 替换为 value（如 "Lv" → 等级，再交给 NumberParser）
	public static String replaceAll(String key,String value,String text){
		if(text==null||key==null||key.length()==0){
			return text;
		}
		StringBuffer sb=new StringBuffer();
		int from=0;
		int at;
		while((at=text.indexOf(key,from))>=0){
			sb.append(text.substring(from,at)).append(value);
			from=at+key.length();
		}
		sb.append(text.substring(from));
		return sb.toString();
	}

	//按宽度换行；'^' 和 '\n' 强制换行（每行留一个汉字宽的余量）
	public static String[] wrapText(Font font,String text,int width){
		if(text==null){
			return new String[0];
		}
		Vector lines=new Vector();
		int limit=width-font.charWidth('\u6c49');
		StringBuffer line=new StringBuffer();
		for(int i=0;i<text.length();i++){
			char c=text.charAt(i);
			if(c=='^'||c=='\n'){
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			if(c=='\r'){
				continue;
			}
			line.append(c);
			if(font.stringWidth(line.toString())>limit&&line.length()>1){
				line.setLength(line.length()-1);
				lines.addElement(line.toString());
				line.setLength(0);
				line.append(c);
			}
		}
		if(line.length()>0||lines.size()==0){
			lines.addElement(line.toString());
		}
		String[] result=new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	//描边文字：先用 outlineColor 在四周各偏1像素画，再用 textColor 画在中间
	public static void drawOutlinedString(Graphics g,String text,int x,int y,int anchor,int textColor,int outlineColor){
		if(text==null){
			return;
		}
		int old=g.getColor();
		g.setColor(outlineColor);
		g.drawString(text,x-1,y,anchor);
		g.drawString(text,x+1,y,anchor);
		g.drawString(text,x,y-1,anchor);
		g.drawString(text,x,y+1,anchor);
		g.setColor(textColor);
		g.drawString(text,x,y,anchor);
		g.setColor(old);
	}

	//color 色的矩形边框，外框为 (x,y)-(x+w,y+h)，不改变 g 的当前颜色
	public static void drawBox(Graphics g,int x,int y,int w,int h,int color){
		if(w<0||h<0){
			return;
		}
		int old=g.getColor();
		g.setColor(color);
		g.drawRect(x,y,w,h);
		g.setColor(old);
	}

	//画图条 img 的第 index 格：count 格等分，dir 0 横向排列，1 纵向排列；flip 左右镜像
	public static void drawCell(Graphics g,int x,int y,int anchor,Image img,int index,int count,int dir,boolean flip){
		if(img==null||count<=0){
			return;
		}
		int w=dir==0?img.getWidth()/count:img.getWidth();
		int h=dir==0?img.getHeight():img.getHeight()/count;
		drawImageClip(g,x,y,0,0,w,h,anchor,img,index,count,dir,flip);
	}

	//画第 index 格中从 (srcX,srcY) 开始、w×h 的一部分（技能冷却图标的填充部分）
	public static void drawImageClip(Graphics g,int x,int y,int srcX,int srcY,int w,int h,int anchor,Image img,int index,int count,int dir,boolean flip){
		if(img==null||count<=0||w<=0||h<=0){
			return;
		}
		int cellW=dir==0?img.getWidth()/count:img.getWidth();
		int cellH=dir==0?img.getHeight():img.getHeight()/count;
		if(index<0||index>=count||srcX<0||srcY<0||srcX+w>cellW||srcY+h>cellH){
			return;
		}
		int sx=(dir==0?index*cellW:0)+(flip?cellW-srcX-w:srcX);
		int sy=(dir==0?0:index*cellH)+srcY;
		g.drawRegion(img,sx,sy,w,h,flip?Sprite.TRANS_MIRROR:Sprite.TRANS_NONE,x,y,anchor);
	}

	//用10格数字图（0-9横排）画数字串，如伤害值、连击数、等级；其他字符留空一格
	public static void drawIconText(Graphics g,int x,int y,int anchor,Image digits,String text){
		if(digits==null||text==null){
			return;
		}
		int w=digits.getWidth()/10;
		int h=digits.getHeight();
		int total=w*text.length();
		if((anchor&Graphics.HCENTER)!=0){
			x-=total>>1;
		}else if((anchor&Graphics.RIGHT)!=0){
			x-=total;
		}
		if((anchor&Graphics.VCENTER)!=0){
			y-=h>>1;
		}else if((anchor&Graphics.BOTTOM)!=0){
			y-=h;
		}
		for(int i=0;i<text.length();i++){
			int d=DIGITS.indexOf(text.charAt(i));
			if(d>=0){
				g.drawRegion(digits,d*w,0,w,h,Sprite.TRANS_NONE,x+i*w,y,Graphics.TOP|Graphics.LEFT);
			}
		}
	}

	//半透明填充，argb 的高8位是不透明度
	public static void fillAlphaRect(Graphics g,int x,int y,int w,int h,int argb){
		int alpha=argb>>>24;
		if(alpha==0||w<=0||h<=0){
			return;
		}
		if(alpha==255){
			int old=g.getColor();
			g.setColor(argb&0xFFFFFF);
			g.fillRect(x,y,w,h);
			g.setColor(old);
			return;
		}
		if(alphaStrip==null||alphaStrip.getWidth()<w||alphaColor!=argb){
			int[] pixels=new int[w*16];
			for(int i=0;i<pixels.length;i++){
				pixels[i]=argb;
			}
			//半透明图片：drawImage 按 alpha 混合（有的实现的 drawRGB 不混合）
			alphaStrip=Image.createRGBImage(pixels,w,16,true);
			alphaColor=argb;
		}
		int clipX=g.getClipX(),clipY=g.getClipY(),clipW=g.getClipWidth(),clipH=g.getClipHeight();
		g.clipRect(x,y,w,h);
		for(int row=0;row<h;row+=16){
			g.drawImage(alphaStrip,x,y+row,Graphics.TOP|Graphics.LEFT);
		}
		g.setClip(clipX,clipY,clipW,clipH);
	}
}
