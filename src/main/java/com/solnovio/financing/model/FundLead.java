package com.solnovio.financing.model;

public class FundLead {
	/**
	 * Boxed fields stay null when the data leaves them out, so check for null before unboxing
	 * them.
	 */
	public Long id;

	public String raisingId;

	public Long userId;
	public Long startupId;

	public Long followAmount;	// 投资意向金额
	public Long leadAmount;		// 实际跟投金额

	public Float bonus;			// 奖励金
	public Float carry;			// 超额收益比例

	public Boolean priority;	// 是否优先审核
	public String clause;		// 跟投条款

	public Boolean valid;		// 有效
	public Const.Audit audit;	// 跟投审核状态
	public String note;			// 跟投备注

	public Long createdAt;		// 毫秒单位
	public Long updatedAt;		// 毫秒单位
}
