package unnamed;

public final class MathUtil{
	//整数平方根（向下取整），用于距离；负数返回0
	public static int sqrt(int n){
		if(n<=0){
			return 0;
		}
		int x=n;
		int y=(x+1)>>>1;
		while(y<x){
			x=y;
			y=(x+n/x)>>>1;
		}
		return x;
	}
}
