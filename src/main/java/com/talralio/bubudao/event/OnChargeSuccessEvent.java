/*
 * Immutable carrier of one pay outcome; WXPayEntryActivity posts it with 1 when WeChat's errCode
 * is 0, else with 0.
 */
package com.talralio.bubudao.event;

/**
 * 微信支付结果事件，isPay 为 1 表示已支付
 */
public class OnChargeSuccessEvent {
    private int isPay;

    public OnChargeSuccessEvent(int isPay) {
        this.isPay = isPay;
    }

    public int getIsPay() {
        return isPay;
    }
}
