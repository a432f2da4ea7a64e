/*
 * Holds a page of balance history by reusing WalletModel.BalanceTransaction, so entries here match
 * the wallet's embedded transaction list field for field.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 余额变化历史
 */
public class RechargeHistoryModel {
    private List<WalletModel.BalanceTransaction> addObj;

    public List<WalletModel.BalanceTransaction> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<WalletModel.BalanceTransaction> addObj) {
        this.addObj = addObj;
    }
}
