/*
 * One timeline event tied to an entity, with a time, text, link and an integer type code.
 */
package com.solnovio.financing.model;

public class Milestone {
    /**
     * These codes fill the Integer type field, which is not an enum.
     */
    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_MONEY = 2;
    public static final int TYPE_DATA = 3;
    public static final int TYPE_MEMBER = 4;
    public static final int TYPE_OTHER = 5;

    public Long id;
    public Long time;
    public String event;
    public String link;
    public Integer type;        // 1-项目进展 (项目进度) 2-资金进展 (融资轮次) 3-数据进展 (融资案例) 4-成员进展 (加入数据) 5-其它
    public Long entityId;
}
