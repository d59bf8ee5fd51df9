package com.solnovio.financing.model;

public class Education {
	public long id;     // 学历ID
	public long userId; // 所属用户
    /**
     * Degree has only Master, Bachelor and Doctor; any other degree has no constant.
     */
    public Const.Degree degree; // degree = bachelor / master
	public long collegeId;      // 对应的大学辅助数据ID
	public Tag college;         // 大学辅助类型
	public String major;        // 专业
	public long startAt;        // 起始时间
	public long endAt;          // 结束时间
}
