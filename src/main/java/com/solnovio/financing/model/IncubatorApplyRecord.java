/*
 * Holds one incubator application: its note, status code, creation time, and the startup in camp.
 * The status takes the STATUS_ codes below.
 */
package com.solnovio.financing.model;

public class IncubatorApplyRecord {
	public long id;
	public String note;
	public int status;
	public Long createdAt;

	public Startup camp;

	//状态分类,包括待处理、有兴趣、同意进入以及不合适
	public static final int STATUS_PENDING = -3;
	public static final int STATUS_REJECTED = -2;
    /**
     * Positive codes run from the incubator's interest to the investor's confirmation; pending and
     * rejected are negative.
     */
    public static final int STATUS_INTEREST = 1;		// 孵化器创业项目审核通过 (接受项目)
    public static final int STATUS_ACCEPTED = 2;		// CEO投资人同意进入
    public static final int STATUS_INVEST_CONFIRM = 3;	// 孵化器发起人确认投资
    public static final int STATUS_INVEST_FINISHED = 4;	// 投资人确认投资
}
