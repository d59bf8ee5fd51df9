package com.solnovio.financing.model;

public class FundRecord {
	/**
	 * Boxed fields are null when absent; unboxing status or amount then throws
	 * NullPointerException.
	 */
	public Long id;

	public User user;			// 跟投人
	public Integer status;		// 跟投状态

	public Long value;			// 估值
	public Long amount;			// 跟投金额
	public Float share;			// 单次领投股权比例
	public Float overallShare;	// 跟投股权比例

	public Long createdAt;		// 毫秒单位
	public Long updatedAt;		// 毫秒单位

	public Boolean acceptAny;	// 是否同意非领投跟投
	public String note;			// 股份备注说明
	public String auditNote;	// 审核备注说明
}
