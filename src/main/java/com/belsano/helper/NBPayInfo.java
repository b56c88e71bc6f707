/*
 * Holds one order's game-side values, which default to empty strings and zero. NB.pay sends them
 * as cp_order_id, goods_id and order_amount; toString is for logs.
 */
package com.belsano.helper;

/**
 * 支付信息，金额单位为分
 */
public class NBPayInfo {

    private String cpOrderId = "";
    private String goodsId = "";
    /**
     * In fen, e.g. 600 is 6.00 yuan.
     */
    private int orderAmount;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
    }

    @Override
    public String toString() {
        return "NBPayInfo{cpOrderId='" + cpOrderId + "', goodsId='" + goodsId + "', orderAmount=" + orderAmount + "}";
    }
}
