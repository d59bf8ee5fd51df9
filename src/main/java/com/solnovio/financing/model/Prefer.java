package com.solnovio.financing.model;

import java.util.List;

/**
 * Holds a user's investment preferences: location, category and stage filters, an amount range,
 * extra text, and string fields that name related investors and founders.
 */
public class Prefer {
	public List<Long> locs;
	public List<Long> cates;
	public List<String> stages;
	public int minAmount;
	public int maxAmount;
	public String extra;

	public String intros;			// 推荐投资人
	public String hides;			// 移除创业者
	public String helloInvestors;	// 隔空喊话投资人
	public String followInvestors;	// 关注的投资人
	public String followStartups;	// 关注的创业者

	/**
	 * True when any filter is set, meaning a positive amount bound, a non-empty list, or non-empty
	 * extra text. The five string fields below do not count.
	 */
	public boolean hasSetMyPrefer() {
		return minAmount > 0 || maxAmount > 0 ||
				(locs != null && locs.size() > 0) || (stages != null && stages.size() > 0) || (cates != null && cates.size() > 0) ||
				(extra != null && extra.length() > 0);
	}
}
