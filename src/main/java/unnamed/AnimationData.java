package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//动画定义（/a.bin 的一个条目 = 一种单位类型）。Animation.animationData 指向它。
//条目格式（u16 长度之后）：
//u8 flags ; u8 nImg ; nImg×u16 图片id ; u8 nFrame ; nFrame×帧 ; u8 nAct ; nAct×动作
//帧  = u8 nMod ; nMod×{u8 slot ; s16 srcX,srcY,w,h,dx,dy ; u8 transform} ; s16 攻击框[4] ; s16 身体框[4]
//动作 = u8 mask ; s8 vx,vy,vz,az ; u8 nStep ; nStep×{u8 帧 ; u8 帧数}
public final class AnimationData{
	//bit1 逻辑单位（无图） bit2 实体 bit4 敌方 bit8 可被击中 bit16 不与单位碰撞
	public int flags;
	//使用的图片id（/ai.bin 条目，Resources.imageNames 下标）
	public short[] imageIds;
	//每个动作5字节：mask,vx,vy,vz,az
	public byte[] moveTable;
	//每帧的模块：每模块8个short(slot,srcX,srcY,w,h,dx,dy,transform)
	private short[][] modules;
	//每帧8个short：攻击框 x1,y1,x2,y2 ; 身体框 x1,y1,x2,y2
	private short[] boxes;
	//每个动作的步骤：(帧,帧数)成对
	private short[][] steps;
	//水平/垂直翻转后对应的 Sprite 变换
	private static final int[] MIRROR_H={2,3,0,1,5,4,7,6};
	private static final int[] MIRROR_V={1,0,3,2,6,7,4,5};

	public final void load(DataInputStream in) throws IOException{
		flags=in.readUnsignedByte();
		int n=in.readUnsignedByte();
		imageIds=new short[n];
		for(int i=0;i<n;++i){
			imageIds[i]=(short)in.readUnsignedShort();
		}
		int frameCount=in.readUnsignedByte();
		modules=new short[frameCount][];
		boxes=new short[frameCount*8];
		for(int f=0;f<frameCount;++f){
			int m=in.readUnsignedByte();
			short[] mod=new short[m*8];
			for(int k=0;k<m;++k){
				int p=k*8;
				mod[p]=(short)in.readUnsignedByte();
				for(int j=1;j<7;++j){
					mod[p+j]=in.readShort();
				}
				mod[p+7]=(short)(in.readUnsignedByte()&7);
			}
			modules[f]=mod;
			for(int j=0;j<8;++j){
				boxes[f*8+j]=in.readShort();
			}
		}
		int actCount=in.readUnsignedByte();
		moveTable=new byte[actCount*5];
		steps=new short[actCount][];
		for(int a=0;a<actCount;++a){
			moveTable[a*5]=(byte)in.readUnsignedByte();
			for(int j=1;j<5;++j){
				moveTable[a*5+j]=in.readByte();
			}
			int s=in.readUnsignedByte();
			short[] seq=new short[s*2];
			for(int k=0;k<s;++k){
				seq[k*2]=(short)in.readUnsignedByte();
				int ticks=in.readUnsignedByte();
				seq[k*2+1]=(short)(ticks<1?1:ticks);
			}
			steps[a]=seq;
		}
	}

	//动作 action 第 step 步的帧号
	public final int getFrame(int action,int step){
		if(action<0||action>=steps.length){
			return 0;
		}
		short[] seq=steps[action];
		if(seq.length==0){
			return 0;
		}
		int count=seq.length>>1;
		if(step<0){
			step=0;
		}else if(step>=count){
			step=count-1;
		}
		return seq[step*2];
	}

	//state={帧,动作,步,计时}；推进一帧，动作播完的那一帧返回 true
	//循环动作从头再来；不循环的停在最后一步并一直返回 true
	public final boolean advance(int[] state,boolean loop){
		int action=state[1];
		if(action<0||action>=steps.length||steps[action].length==0){
			state[0]=0;
			return true;
		}
		short[] seq=steps[action];
		int count=seq.length>>1;
		if(state[2]>=count){
			state[2]=count-1;
		}
		boolean done=false;
		if(++state[3]>=seq[state[2]*2+1]){
			if(state[2]+1<count){
				state[2]++;
				state[3]=0;
			}else if(loop){
				state[2]=0;
				state[3]=0;
				done=true;
			}else{
				state[3]=seq[state[2]*2+1];
				done=true;
			}
		}
		state[0]=seq[state[2]*2];
		return done;
	}

	//把帧 frame 的所有模块画在 (x,y)，图片取自单位自己的 imgs[slot]（武器可替换）
	public final void drawFrames(Graphics g,Image[] imgs,int x,int y,int frame,boolean flipH,boolean flipV){
		if((flags&1)!=0||imgs==null||frame<0||frame>=modules.length){
			return;
		}
		short[] mod=modules[frame];
		for(int p=0;p<mod.length;p+=8){
			int slot=mod[p];
			Image img;
			if(slot>=imgs.length||(img=imgs[slot])==null){
				continue;
			}
			int sx=mod[p+1],sy=mod[p+2],w=mod[p+3],h=mod[p+4];
			if(w<=0||h<=0||sx<0||sy<0||sx+w>img.getWidth()||sy+h>img.getHeight()){
				continue;
			}
			int t=mod[p+7];
			int dw=(t&4)!=0?h:w;
			int dh=(t&4)!=0?w:h;
			int dx=mod[p+5],dy=mod[p+6];
			if(flipH){
				dx=-dx-dw;
				t=MIRROR_H[t];
			}
			if(flipV){
				dy=-dy-dh;
				t=MIRROR_V[t];
			}
			g.drawRegion(img,sx,sy,w,h,t,x+dx,y+dy,Graphics.TOP|Graphics.LEFT);
		}
	}

	//攻击框第 i 个坐标(0..3 = x1,y1,x2,y2)，flip 时左右镜像
	public final int getAttackBoxValue(int frame,int i,boolean flip){
		return boxValue(frame,i,flip,0);
	}

	//身体框第 i 个坐标
	public final int getBodyBoxValue(int frame,int i,boolean flip){
		return boxValue(frame,i,flip,4);
	}

	private int boxValue(int frame,int i,boolean flip,int base){
		if(frame<0||frame>=modules.length){
			return 0;
		}
		int p=frame*8+base;
		if(flip){
			switch(i){
				case 0:
					return -boxes[p+2];
				case 2:
					return -boxes[p];
				default:
					break;
			}
		}
		return boxes[p+i];
	}
}
