/*
 * Sends a PUT to "/me" with the user's profile fields. getParams puts every field into the map
 * under the same name, so one call carries the whole profile.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ReqPutMe extends BaseRequest {

    /**
     * The numeric fields are boxed, so an unset one is put as null rather than 0; unset strings
     * likewise stay null.
     */
    public String name;
    public Const.Gender gender;
    public String photo;
    public String cover;
    public String description;
    public String intro;
    public Integer residence;
    public String address;
    public String homePage;
    public String linkedin;
    public String weibo;
    public String wechat;
    public String concept;
    public Integer minInvestAmount;
    public Integer maxInvetAmount;
    public Integer dealsYr;
    public String achievement;
    public Float minCommission;
    public Float maxCommission;
    public Long minBackAmount;  //后返最低金额
    public String backClause;
    public String idCardNo;
    public String idCardPic;
    public String nameCardPic;
    public String company;
    public String title;

    @Override
    public int getMethod() {
        return Method.PUT;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/me";
    }

    @Override
    public Map<String, Object> getParams() {
        // All 26 fields are put, null or not. Each map key equals its field name, so renaming a
        // field means changing its key here as well.
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        // gender is put as the enum value itself; how it is written out depends on whatever
        // serializes this map.
        params.put("gender", gender);
        params.put("photo", photo);
        params.put("cover", cover);
        params.put("description", description);
        params.put("intro", intro);
        params.put("residence", residence);
        params.put("address", address);
        params.put("homePage", homePage);
        params.put("linkedin", linkedin);
        params.put("weibo", weibo);
        params.put("wechat", wechat);
        params.put("concept", concept);
        params.put("minInvestAmount", minInvestAmount);
        params.put("maxInvetAmount", maxInvetAmount);
        params.put("dealsYr", dealsYr);
        params.put("achievement", achievement);
        params.put("minCommission", minCommission);
        params.put("maxCommission", maxCommission);
        params.put("minBackAmount", minBackAmount);
        params.put("backClause", backClause);
        params.put("idCardNo", idCardNo);
        params.put("idCardPic", idCardPic);
        params.put("nameCardPic", nameCardPic);
        params.put("company", company);
        params.put("title", title);

        return params;
    }
}
