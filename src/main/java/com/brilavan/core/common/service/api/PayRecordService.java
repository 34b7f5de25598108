package com.brilavan.core.common.service.api;

/**
 * Keeps the month's paid total for the pay limit.
 */
public interface PayRecordService {
    /**
     * The month's paid total, in the same units addPrice takes.
     */
    int getMonthPrice();

    /**
     * Adds one payment to the month's total.
     */
    void addPrice(int price);
}
