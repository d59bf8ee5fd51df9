/*
 * User profile as returned by WeChat, identified by openid and unionid. errcode is filled when the
 * reply is an error.
 */
package com.solnovio.financing.model;

public class WeChatUser {
    public String openid;
    public String nickname;
    public Integer sex;
    public String province;
    public String headimgurl;
    public String unionid;
    public String city;
    public String country;

    public Integer errcode;
}
