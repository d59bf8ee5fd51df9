/*
 * Integer codes for an investor's funding record. The S_ codes are states: negative for cancelled,
 * rejected or breached, and 0 to 3 from pending to paid. The A_ codes are actions.
 */
package com.solnovio.financing.model;

public class FundStates {
	public static final int S_CANCELLED = -3;	// 已取消
    public static final int S_REJECTED = -2;	// 已拒绝
    public static final int S_BREACHED = -1;	// 已违约
    public static final int S_PENDING = 0;		// 待确认
    public static final int S_ACCEPTED = 1;		// 已确认
    public static final int S_CHECKING = 2;		// 待到账
    public static final int S_PAID = 3;			// 已支付

    /**
     * Action codes 1 to 3 have the same values as S_ACCEPTED to S_PAID, so a single field must not
     * hold both kinds.
     */
    public static final int A_CANCEL = 1;			// 取消认领
    public static final int A_REJECT = 2;			// 拒绝投资
    public static final int A_ACCEPT = 3;			// 同意投资 -- 募款表中当前投资人的状态
    public static final int A_APPLY_CHECK = 4;		// 申请打款确认
    public static final int A_PAY = 5;				// 确认支付
    public static final int A_BREACH = 6;			// 违约支付

	/**
	 * Maps a state code to investor-facing text. Accepted, checking and paid share one message,
	 * and any code outside -3 to 3 gives an empty string.
	 */
	public static String getStateDescForInvestor(int status){
		switch (status) {
			case FundStates.S_PENDING: return "你已提交了认领请求，等待创业者确认";
			case FundStates.S_REJECTED: return "创业者拒绝了你的认领请求，你可重新调整认领份额";
			case FundStates.S_ACCEPTED:
			case FundStates.S_CHECKING:
			case FundStates.S_PAID: return "创业者已确认你的投资";
			case FundStates.S_BREACHED: return "你已逾期支付投资款项";
			case FundStates.S_CANCELLED: return "你已取消了认领";
			default: return "";
		}
	}
}
