package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//面板（EquipUpgradePanel）用的文字绘制：换行、描边文字、单元格边框。
public final class TextDraw{
	//按宽度换行，'^'/'\n' 强制换行；text 为 null 时返回空数组
	public static String[] wrapText(Font font,String text,int width){
		return GraphicsUtil.wrapText(font,text,width);
	}

	//带描边的彩色文字：color 文字色，border 描边色
	public static void drawColoredText(Graphics g,String text,int x,int y,int anchor,int color,int border){
		GraphicsUtil.drawOutlinedString(g,text,x,y,anchor,color,border);
	}

	//color 色的矩形边框
	public static void drawBox(Graphics g,int x,int y,int w,int h,int color){
		GraphicsUtil.drawBox(g,x,y,w,h,color);
	}
}
