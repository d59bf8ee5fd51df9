/*
 * Carries the title, description, image and url fields for sharing.
 */
package com.solnovio.financing.model;

/**
 * 服务器动态分享的信息
 */
public class ShareInfo {
	public String shareTitle;
	public String shareDesc;
	public String shareTI;
	public String shareImg;
	public String url;
}
