/*
 * Remembers, in memory only, the ids of investors already referred during the current process run.
 * The single shared instance starts with an empty set, and the set is gone when the process ends.
 */
package com.solnovio.financing.service;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录本次运行中已推荐过项目的投资人
 */
public class ReferedInvestorsService {
    private static ReferedInvestorsService instance;

    /**
     * A HashSet, so adding the same id twice keeps one entry.
     */
    private final Set<Long> referedInvestorIds = new HashSet<Long>();

    public static synchronized ReferedInvestorsService getInstance() {
        if (instance == null) {
            instance = new ReferedInvestorsService();
        }
        return instance;
    }

    public void addReferedInvestorId(Long userId) {
        referedInvestorIds.add(userId);
    }

    public boolean hasReferedInvestorId(Long userId) {
        return referedInvestorIds.contains(userId);
    }
}
