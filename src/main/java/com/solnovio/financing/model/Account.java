/*
 * Holds one user login account: its type, identifier, country code and status flags.
 */
package com.solnovio.financing.model;

public class Account {
	public Const.AccountType type;
	public String account; //如果是微信号，则此处为微信用户unionid
	public long userId;
	public String countryCode;
	public boolean enabled;
	public boolean verified;
}
