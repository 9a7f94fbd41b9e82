package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//物品格子面板：玩家背包（GameCanvas.playerBag，8×4可见，共48格）和商店（8×6）。
//继承 PageGrid：cursor = 选中格，topExitCode = 光标从第一行再往上时写入 exitCode 的值（背包1、随身商店2），
//调用者读 exitCode 后把它置回 -1。空格放的是 id==-1 的 Item。
public final class Bag extends PageGrid{
	public Item[] items;
	public boolean focused;
	public boolean showBorder=true;
	public int width;
	public int height;
	private int mode;	//0 = 玩家背包（选中弹出物品菜单），1 = 商店（选中即购买）
	private int cellWidth;
	private int cellHeight;
	private static final int PAD=2;

	//mode 0 背包/1 商店；capacity 格数；cols 列数；rows 可见行数；iconWidth/iconHeight 图标大小
	public final void init(int mode,int capacity,int cols,int rows,int iconWidth,int iconHeight){
		this.mode=mode;
		configure(0,capacity,cols,rows);
		this.items=new Item[capacity];
		for(int i=0;i<capacity;++i){
			this.items[i]=new Item();
		}
		this.cellWidth=iconWidth+PAD*2;
		this.cellHeight=iconHeight+PAD*2;
		this.width=cols*(this.cellWidth+this.spacing)+this.spacing;
		this.height=rows*(this.cellHeight+this.spacing)+this.spacing;
		this.exitCode=-1;
		this.focused=false;
	}

	public final Item getSelected(){
		return this.items[this.cursor];
	}

	//取出选中格的整件物品（装备用），格子变空
	public final Item takeSelected(){
		Item item=this.items[this.cursor];
		this.items[this.cursor]=new Item();
		return item;
	}

	//选中格减少一件
	public final void removeSelected(){
		removeAt(this.cursor);
	}

	//去掉一件 id 物品
	public final void removeItem(int id){
		int i=indexOf(id);
		if(i>=0){
			removeAt(i);
		}
	}

	//取出一件 id 物品（自动服药），没有则返回 null
	public final Item takeItem(int id){
		int i=indexOf(id);
		if(i<0){
			return null;
		}
		Item item=this.items[i].copy();
		item.count=1;
		removeAt(i);
		return item;
	}

	public final boolean hasItem(int id){
		return indexOf(id)>=0;
	}

	//id 物品的件数（单件算1）
	public final int countOf(int id){
		int n=0;
		for(int i=0;i<this.items.length;++i){
			if(this.items[i].id==id){
				n+=this.items[i].count>0?this.items[i].count:1;
			}
		}
		return n;
	}

	//放入物品（放的是副本）；同 id 的非装备叠放到原格。返回 true = 背包已满，没有放入
	public final boolean addFails(Item item){
		if(item==null||item.id==-1){
			return false;
		}
		int i=findSlot(item);
		if(i<0){
			return true;
		}
		if(this.items[i].id==-1){
			this.items[i]=item.copy();
		}else{
			Item stack=this.items[i];
			stack.count=(short)((stack.count>0?stack.count:1)+(item.count>0?item.count:1));
		}
		return false;
	}

	//放入一件模板 id 的物品。返回 true = 背包已满
	public final boolean addFails(int id){
		return addFails(GameCanvas.itemTemplates[id]);
	}

	//能否放入（不放入）
	public final boolean hasRoom(Item item){
		return findSlot(item)>=0;
	}

	private int findSlot(Item item){
		if(item.type<4||item.type>6){
			int i=indexOf(item.id);
			if(i>=0){
				return i;
			}
		}
		return indexOf(-1);
	}

	private int indexOf(int id){
		for(int i=0;i<this.items.length;++i){
			if(this.items[i].id==id){
				return i;
			}
		}
		return -1;
	}

	private void removeAt(int i){
		if(this.items[i].count>1){
			this.items[i].count--;
		}else{
			this.items[i]=new Item();
		}
	}

	public final void update(){
		if(!this.focused){
			return;
		}
		if(GameCanvas.isPressed(4)){
			move(4);
		}else if(GameCanvas.isPressed(8)){
			move(8);
		}else if(GameCanvas.isPressed(1)){
			move(1);
		}else if(GameCanvas.isPressed(2)){
			move(2);
		}else if(GameCanvas.isPressed(16)||GameCanvas.isPressed(32)){
			select();
		}
	}

	private void select(){
		Item item=this.items[this.cursor];
		if(item.id==-1){
			return;
		}
		if(this.mode==1){
			buy(item);
			return;
		}
		if(item.type>=4&&item.type<=6){
			GameCanvas.openEquipmentMenuDialog();
		}else if(item.kind==1){
			GameCanvas.openEnhanceStoneMenuDialog();
		}else if(item.kind==2){
			GameCanvas.openWashStoneMenuDialog();
		}else{
			GameCanvas.openItemMenuDialog();
		}
	}

	//商店：按价格买一件放进玩家背包
	private void buy(Item item){
		if(GameCanvas.coins<item.price){
			GameCanvas.dialogStack.push(new Message("您的银两不足！"));
			return;
		}
		if(GameCanvas.playerBag.addFails(item)){
			GameCanvas.dialogStack.push(new Message("物品栏已满。"));
			return;
		}
		GameCanvas.coins-=item.price;
		GameCanvas.dialogStack.push(new Message(new StringBuffer().append("获得：").append(item.name).append("x1").toString()));
	}

	public final void draw(Graphics g,int x,int y){
		g.setClip(x,y,this.width,this.height);
		if(this.showBorder){
			g.setColor(10975288);
			g.fillRect(x,y,this.width,this.height);
		}
		Image cursorImg=GameCanvas.getImage(51);
		for(int row=0;row<this.visibleRows;++row){
			for(int col=0;col<this.visibleCols;++col){
				int index=(row+this.scrollTop)*this.visibleCols+col;
				if(index>=this.items.length){
					continue;
				}
				int cx=x+this.spacing+col*(this.cellWidth+this.spacing);
				int cy=y+this.spacing+row*(this.cellHeight+this.spacing);
				g.setColor(15120485);
				g.fillRect(cx,cy,this.cellWidth,this.cellHeight);
				if(this.showBorder){
					g.setColor(16767884);
					g.drawRect(cx,cy,this.cellWidth-1,this.cellHeight-1);
				}
				this.items[index].draw(g,cx+PAD,cy+PAD,false,true);
				if(this.focused&&index==this.cursor){
					if(cursorImg!=null){
						g.drawImage(cursorImg,cx+(this.cellWidth>>1),cy+(this.cellHeight>>1),Graphics.HCENTER|Graphics.VCENTER);
					}else{
						g.setColor(16711680);
						g.drawRect(cx,cy,this.cellWidth-1,this.cellHeight-1);
					}
				}
			}
		}
		if(this.rows>this.visibleRows){
			int barH=this.height*this.visibleRows/this.rows;
			int barY=y+this.height*this.scrollTop/this.rows;
			g.setColor(16445705);
			g.fillRect(x+this.width-2,barY,2,barH);
		}
		g.setClip(0,0,360,360);
	}
}
