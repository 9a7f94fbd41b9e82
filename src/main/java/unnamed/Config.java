package unnamed;

public final class Config{
	//调试输出开关；用系统属性 unnamed.debug=true 打开
	public static boolean debug="true".equals(System.getProperty("unnamed.debug"));
}
