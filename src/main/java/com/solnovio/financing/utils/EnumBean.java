/*
 * Pairs a constant's code (key) with its display name (value) in two public, mutable fields.
 */
package com.solnovio.financing.utils;

/**
 * 枚举常量的代码与显示名称
 */
public class EnumBean {
    public String key;
    public String value;

    public EnumBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
