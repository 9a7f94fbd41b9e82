package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//物品/装备。模板由 /goods.bin 读入（GameCanvas.loadGoods → itemTemplates），背包、装备栏里放的是模板的 copy()。
//id==-1 表示空物品（new Item()、clear()）。
public final class Item{
	public short id=-1;	//模板编号（/goods.bin 的行号）；35 = 金钱
	public String name="";	//列1 名称（空物品为""）
	public String description;	//列2 说明（'^' 换行）
	public short price;	//列3 价格，卖出得 price/10
	public byte type;	//列4 装备类型：4 武器（装备栏0），5、6 防具（装备栏1、2）
	public byte kind;	//列5 石头种类：1 强化石，2 洗点石
	public short level;	//列6 强化等级（0..10）；强化石/洗点石：成功率%
	public byte category;	//列7 0 = 随身商店出售
	public byte iconIndex;	//列8 ui_goods.png 的图标格（0..18）；武器同时是人物武器外观（15..18）
	public short base;	//列9 基础值：装备的攻击/防御，药品的回复量，强化石每次强化增加的值
	public short bonus;	//列10 附加值：强化所得（存档保存）
	public short effectValue;	//列11
	public short count;	//数量：0 = 单件（可卖出），>0 = 叠放的件数（不可卖出）

	private static final int ICON_IMAGE=44;	//ui_goods.png
	private static final int ICON_FRAMES=19;

	public final Item copy(){
		Item item=new Item();
		item.id=this.id;
		item.name=this.name;
		item.description=this.description;
		item.price=this.price;
		item.type=this.type;
		item.kind=this.kind;
		item.level=this.level;
		item.category=this.category;
		item.iconIndex=this.iconIndex;
		item.base=this.base;
		item.bonus=this.bonus;
		item.effectValue=this.effectValue;
		item.count=this.count;
		return item;
	}

	public final void clear(){
		this.id=-1;
		this.name="";
		this.description=null;
		this.price=0;
		this.type=0;
		this.kind=0;
		this.level=0;
		this.category=0;
		this.iconIndex=0;
		this.base=0;
		this.bonus=0;
		this.effectValue=0;
		this.count=0;
	}

	//用强化石 stone 强化：等级+1（最多10），附加值增加 stone.base
	public final void enhance(Item stone){
		if(this.level>=10){
			return;
		}
		this.level++;
		this.bonus+=stone.base;
	}

	//强化失败：等级-1（不低于0），附加值退回 stone.base
	public final void fail(Item stone){
		if(this.level<=0){
			return;
		}
		this.level--;
		this.bonus-=stone.base;
		if(this.bonus<0){
			this.bonus=0;
		}
	}

	//洗点：清除强化等级和强化所得的附加值（总是成功）
	public final void wash(Item stone){
		this.level=0;
		this.bonus=0;
	}

	public static int getIconWidth(){
		Image img=GameCanvas.getImage(ICON_IMAGE);
		return img==null?0:img.getWidth()/ICON_FRAMES;
	}

	public static int getIconHeight(){
		Image img=GameCanvas.getImage(ICON_IMAGE);
		return img==null?0:img.getHeight();
	}

	//在(x,y)（左上角）画图标；showLevel：右下角画“+等级”，showCount：右下角画件数
	public final void draw(Graphics g,int x,int y,boolean showLevel,boolean showCount){
		if(this.id==-1){
			return;
		}
		Image img=GameCanvas.getImage(ICON_IMAGE);
		if(img==null){
			return;
		}
		int w=img.getWidth()/ICON_FRAMES;
		int h=img.getHeight();
		int frame=this.iconIndex;
		if(frame<0||frame>=ICON_FRAMES){
			frame=0;
		}
		g.drawRegion(img,frame*w,0,w,h,0,x,y,Graphics.LEFT|Graphics.TOP);
		String label=null;
		if(showLevel&&this.level>0){
			label=new StringBuffer().append('+').append(this.level).toString();
		}else if(showCount&&this.count>1){
			label=String.valueOf(this.count);
		}
		if(label!=null){
			Font old=g.getFont();
			g.setFont(GameCanvas.font);
			g.setColor(0);
			g.drawString(label,x+w+1,y+h+1,Graphics.RIGHT|Graphics.BOTTOM);
			g.setColor(0xFFFFFF);
			g.drawString(label,x+w,y+h,Graphics.RIGHT|Graphics.BOTTOM);
			g.setFont(old);
		}
	}
}
