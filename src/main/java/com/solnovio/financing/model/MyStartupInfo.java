/*
 * Summary fields for showing one startup in a list, along with its id and an enroll value.
 */
package com.solnovio.financing.model;

/**
 * 用户或创业公司的基本信息，用于列表显示
 */
public class MyStartupInfo {
	public String name;
    public String title;
	public Long cate;

	public String fundStage;	// 融资阶段
	public String residence;    // 所在城市
	public String desc;

	public int enroll;
	public Long startupId;
}
