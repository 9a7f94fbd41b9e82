package unnamed;

//STAND-IN for the SMS billing SDK's channel query (the real SDK cannot be had).
//getType() tells which fee-code table the game uses in startPurchase (0 = the first table).
//The stand-in detects nothing: it reports the value of `type`, 0 unless a test sets it.
public final class Channel{
	public static int type;

	public static int getType(){
		return type;
	}
}
