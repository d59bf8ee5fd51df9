/*
 * Holds one investment case with its id, name, logo and description. It exposes getters only, with
 * no setters, so whoever builds an instance must fill in the values.
 */
package com.solnovio.financing.model;

/**
 * 投资案例（/static/invest_cases.json中"date"数组的一项），id为对应项目的id
 */
public class InvestCase {
    private Long id;
    private String name;
    private String logo;
    private String caseDesc;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getCaseDesc() {
        return caseDesc;
    }
}
