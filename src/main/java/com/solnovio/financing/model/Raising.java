/*
 * Holds one funding round: target amount, threshold, the lead investor and their terms, state and
 * audit enums, amounts raised, dates, and the FundRecord entries.
 */
package com.solnovio.financing.model;

import java.util.List;

public class Raising {
	/**
	 * The primitive long and int fields are 0 when absent, while the boxed fields stay null, so
	 * callers must null-check those.
	 */
	public long amount;

	public Long threshold;		// 有效门槛
	public int investors;		// 投资人数
	public Long confirmedRaised;
    public Integer confirmedInvestors;

	public Boolean first;		// 是否第一轮
	public Float gainsharing;	// 领投回成本方式
	public Float equity;		// 股权稀释
	public Float carry;			// 收益分配
	public Integer level;		// 领投分级
	public Float bonus;			// 领投奖励
	public Float commission;	// 领投返佣
	public String tradeClause;
	public String clause;

	public Boolean priority;	// 是否预约领投人
	public Float share;			// 领投股份

	public User leader;			// 领头人

	public Const.FundState state;
	public Const.Audit audit;	// 领头人审核状态
	public Const.Payment payment;
	public Const.RaisingStatus status;

	public long	previousAmount;	// 释放过的总额(已审核且未取消的记录)
	public long raised;			// 预约已完成总额

	public String stage;
	public String purpose;
	public String raisingId;
	public Long	expireAt;

	public Long closeAt;		// 融资达成时间
	public Long value;

	public List<FundRecord> records;
}
