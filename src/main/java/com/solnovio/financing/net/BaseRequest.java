/*
 * Base for every request: subclasses override getUrl to append a path to the configured root, and
 * override getMethod and getParams to describe the call. EVCRequest reads these through IRequest
 * and adds the token from fillAccessTokenParams.
 */
package com.solnovio.financing.net;

import com.android.volley.Request.Method;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ConfigUtil;

import java.util.Map;

/**
 * 所有请求的父类。getUrl()返回配置serverUrl（API根地址，末尾无"/"），子类在其后拼接路径。
 * 默认GET、无参数、校验通过。
 */
public abstract class BaseRequest implements IRequest {

    private int method = Method.GET;

    @Override
    public String getUrl() {
        return ConfigUtil.getStringConfig("serverUrl", null);
    }

    @Override
    public int getMethod() {
        return method;
    }

    @Override
    public void setMethod(int opMethod) {
        this.method = opMethod;
    }

    /**
     * @return 不能发送的原因，null表示可以发送
     */
    @Override
    public String validate() {
        return null;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    /**
     * 已登录时把access_token加入参数。
     */
    public static void fillAccessTokenParams(Map<String, Object> params) {
        // An empty or null token adds nothing, and a present token overwrites any access_token the
        // caller already put in the map.
        String token = AccountService.getInstance().getAccessToken();
        if (token != null && token.length() > 0) {
            params.put("access_token", token);
        }
    }
}
