package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//计费点（短信道具）表 /Fee.bin → Catalog.entries[]。
//文件格式（与 goods.bin 等表相同的表头，数字均为大端）：
//  u8  C            列数
//  C × u8           列类型，读出后丢弃
//  u16 R            行数（至少14行：代码直接用 entries[0..13]）
//  R × 行：
//    UTF title        计费点名称（道具商店列表、短信确认提示）
//    UTF successText  购买成功后的提示
//    s16 msgCount     需发送的短信条数
//    s16 unitPrice    每条短信的价格（元）
//    s8  subscription 1 = 包月/订阅类计费
//  index 不在文件里：index = 行号。交给 Bank 的计费点编号是 index+1，Bank 回调的 productIndex-1 就是行号。
public final class Catalog{
	public String title;
	public String successText;
	public int index;
	public int msgCount;
	public int unitPrice;
	public int subscription;
	public static Catalog[] entries;

	public static void load(String path){
		DataInputStream dis=GameCanvas.openResource(path);
		try{
			int columns=dis.readUnsignedByte();
			for(int i=0;i<columns;++i){
				dis.readByte();
			}
			int count=dis.readUnsignedShort();
			entries=new Catalog[count];
			for(int i=0;i<count;++i){
				Catalog entry=new Catalog();
				entry.index=i;
				entry.title=dis.readUTF();
				entry.successText=dis.readUTF();
				entry.msgCount=dis.readShort();
				entry.unitPrice=dis.readShort();
				entry.subscription=dis.readByte();
				entries[i]=entry;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(dis!=null){
					dis.close();
				}
			}catch(IOException e){
			}
		}
	}
}
