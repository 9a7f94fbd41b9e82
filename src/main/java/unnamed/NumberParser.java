package unnamed;

//整数表达式求值：+ - * / % 、括号、正负号，例如 "5*3*(3+3)/2"。
//公式里的变量（Lv、WeaponLv……）由调用者先用 GraphicsUtil.replaceAll 替换成数字。
//按 int 运算，除法向零截断，同级运算从左到右。
public final class NumberParser{
	private String text;
	private int pos;

	public static int evaluate(String expr){
		NumberParser p=new NumberParser();
		p.text=expr;
		p.pos=0;
		int value=p.parseSum();
		p.skipSpaces();
		if(p.pos<p.text.length()){
			throw new NumberFormatException(expr);
		}
		return value;
	}

	private void skipSpaces(){
		while(pos<text.length()){
			char c=text.charAt(pos);
			if(c!=' '&&c!='\t'&&c!='\r'&&c!='\n'){
				return;
			}
			pos++;
		}
	}

	//加减
	private int parseSum(){
		int value=parseProduct();
		while(true){
			skipSpaces();
			if(pos>=text.length()){
				return value;
			}
			char c=text.charAt(pos);
			if(c=='+'){
				pos++;
				value+=parseProduct();
			}else if(c=='-'){
				pos++;
				value-=parseProduct();
			}else{
				return value;
			}
		}
	}

	//乘除取余
	private int parseProduct(){
		int value=parseFactor();
		while(true){
			skipSpaces();
			if(pos>=text.length()){
				return value;
			}
			char c=text.charAt(pos);
			if(c=='*'){
				pos++;
				value*=parseFactor();
			}else if(c=='/'){
				pos++;
				value/=parseFactor();
			}else if(c=='%'){
				pos++;
				value%=parseFactor();
			}else{
				return value;
			}
		}
	}

	//数字、括号、正负号
	private int parseFactor(){
		skipSpaces();
		if(pos>=text.length()){
			throw new NumberFormatException(text);
		}
		char c=text.charAt(pos);
		if(c=='-'){
			pos++;
			return -parseFactor();
		}
		if(c=='+'){
			pos++;
			return parseFactor();
		}
		if(c=='('){
			pos++;
			int value=parseSum();
			skipSpaces();
			if(pos>=text.length()||text.charAt(pos)!=')'){
				throw new NumberFormatException(text);
			}
			pos++;
			return value;
		}
		int start=pos;
		while(pos<text.length()&&text.charAt(pos)>='0'&&text.charAt(pos)<='9'){
			pos++;
		}
		if(start==pos){
			throw new NumberFormatException(text);
		}
		return Integer.parseInt(text.substring(start,pos));
	}
}
