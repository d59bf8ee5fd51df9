/*
 * Describes one media item: its kind, scope, link, note, display order in seq, and cover flag.
 */
package com.solnovio.financing.model;

public class Media {
	public Long id;
	public Long startupId;
	public Const.MediaType type;
	public Const.MediaScope scope;
	public String relId;
	public String link;
	public String note;
	public Integer seq;

	public Boolean cover;		//是否封面图片

	public Long createdAt;		// 毫秒单位
	public Long updatedAt;		// 毫秒单位
}
