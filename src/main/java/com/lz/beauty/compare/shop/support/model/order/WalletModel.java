/*
 * Holds the user's wallet: a string balance, a payment notify URL, readiness flags for the two
 * payment channels, and a list of balance transactions. The BalanceTransaction type defined here
 * is also used by RechargeHistoryModel for its paged history.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 我的钱包
 */
public class WalletModel {
    /**
     * Balance is a string, so it must be parsed, ideally as a decimal, before any arithmetic.
     */
    private String balance;
    private String alipay_notify_url;
    private boolean alipay_ready;
    private boolean wxpay_ready;
    private List<BalanceTransaction> balance_transactions;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAlipay_notify_url() {
        return alipay_notify_url;
    }

    public void setAlipay_notify_url(String alipay_notify_url) {
        this.alipay_notify_url = alipay_notify_url;
    }

    /**
     * The boolean accessors use the is prefix with the snake_case name, so they are isAlipay_ready
     * and isWxpay_ready; both read false until set.
     */
    public boolean isAlipay_ready() {
        return alipay_ready;
    }

    public void setAlipay_ready(boolean alipay_ready) {
        this.alipay_ready = alipay_ready;
    }

    public boolean isWxpay_ready() {
        return wxpay_ready;
    }

    public void setWxpay_ready(boolean wxpay_ready) {
        this.wxpay_ready = wxpay_ready;
    }

    public List<BalanceTransaction> getBalance_transactions() {
        return balance_transactions;
    }

    public void setBalance_transactions(List<BalanceTransaction> balance_transactions) {
        this.balance_transactions = balance_transactions;
    }

    /**
     * Amount and date are strings; parse the amount before summing and the date before sorting.
     */
    public class BalanceTransaction {
        public String transaction_id;
        public String transaction_amount;
        public String transaction_date;
        public String transaction_description;
    }
}
