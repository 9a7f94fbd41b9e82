package unnamed;

import game.Main;

//STAND-IN for the SMS billing SDK's order object (the real SDK cannot be had).
//It takes no payment and sends nothing:
//- every product answers "not paid" (isPurchased false) unless a test calls markPaid(product);
//- orderSms() accepts the order, and dispatch() reports it back through the game's
//  GameCanvas.onStateChanged(Bank) as cancelled (state 4, not paid). Only a product a test has
//  marked paid comes back as state 3 (success).
//Product numbers are Catalog index+1 (the game passes entry.index+1); productIndex carries it back.
public final class Bank{
	public static final int STATE_SUCCESS=3;
	public static final int STATE_CANCEL=4;
	//(state 5 = activation, i.e. already paid earlier, is never produced by this stand-in)

	public int state;	//result of the last dispatched order
	public int productIndex;	//product of the current / last order
	public String prompt;	//confirmation text of the last order (the real SDK shows it)
	public int msgCount;	//SMS count of the last order
	public boolean subscription;
	public int[] confirmations=new int[64];	//confirmOrder calls per product (recorded only)
	private boolean[] paid=new boolean[64];
	private Main midlet;
	private GameCanvas canvas;
	private String storeName;
	private int width;
	private int height;

	public Bank(Main midlet,GameCanvas canvas,String storeName,int width,int height){
		this.midlet=midlet;
		this.canvas=canvas;
		this.storeName=storeName;
		this.width=width;
		this.height=height;
	}

	//test hook: declare product paid; nothing in the game calls this
	public final void markPaid(int product){
		if(product>=0&&product<this.paid.length){
			this.paid[product]=true;
		}
	}

	//has the product been paid for (game: activation, permanent unlocks, shop open, revive offer)
	public final boolean isPurchased(int product,int msgCount){
		return product>=0&&product<this.paid.length&&this.paid[product];
	}

	//can the product be ordered over SMS at all (the stand-in's channel always can; paying is another matter)
	public final boolean isAvailable(int product,int msgCount){
		return product>=0&&product<this.paid.length;
	}

	//may the game offer the product for purchase (appraisal top-up)
	public final boolean canAfford(int product,int msgCount){
		return this.isAvailable(product,msgCount);
	}

	//may the game offer the product for purchase (revive); the payment itself comes through orderSms
	public final boolean withdraw(int product,int msgCount){
		return this.isAvailable(product,msgCount);
	}

	//place an order; the result comes back through dispatch(). Returns true: order accepted.
	public final boolean orderSms(int product,String prompt,int msgCount,int sent,int retry,boolean subscription,boolean showResult,int feeCode,int smsCode){
		this.productIndex=product;
		this.prompt=prompt;
		this.msgCount=msgCount;
		this.subscription=subscription;
		this.state=0;
		System.out.println(new StringBuffer().append("[Bank stub] order product ").append(product).append(" (").append(msgCount).append(" SMS, fee ").append(feeCode).append("/").append(smsCode).append("): ").append(prompt).toString());
		return true;
	}

	//report the order's result to the game
	public final void dispatch(Bank order){
		order.state=order.isPurchased(order.productIndex,order.msgCount)?STATE_SUCCESS:STATE_CANCEL;
		System.out.println(new StringBuffer().append("[Bank stub] product ").append(order.productIndex).append(order.state==STATE_SUCCESS?" paid (marked by test)":" not paid").toString());
		order.canvas.onStateChanged(order);
	}

	//the game confirms an order of a bundle; recorded only, it does not mark anything paid
	public final void confirmOrder(int product,int msgCount){
		if(product>=0&&product<this.confirmations.length){
			this.confirmations[product]++;
		}
	}
}
