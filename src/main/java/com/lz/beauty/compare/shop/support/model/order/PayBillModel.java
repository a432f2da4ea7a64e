/*
 * Holds a bill to be paid as one order, with its line items and address, alongside the list of
 * payment methods offered for it. The outer class exposes both through plain getters and setters,
 * while every nested field is public and read directly.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 支付订单
 */
public class PayBillModel {
    private Order order;
    private List<PaymentMethod> payment_methods;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public List<PaymentMethod> getPayment_methods() {
        return payment_methods;
    }

    public void setPayment_methods(List<PaymentMethod> payment_methods) {
        this.payment_methods = payment_methods;
    }

    /**
     * Order is a non-static inner class, so each instance needs an enclosing PayBillModel
     * (outer.new Order()); amounts are kept as Strings, so any arithmetic needs parsing first.
     */
    public class Order {
        public String order_id;
        public String original_total;
        public String price_reduction_amount;
        public String price_reduction_discount_amount;
        public String subtotal;
        public String total;
        public String line_items_count;
        public String table_name;
        public String shipping_fee;
        public String package_total;
        public String credit_total;

        public boolean total_updated;
        public String total_updated_diff;
        public String alipay_out_trade_no;
        public CustomerAddress customer_address;
        public List<LineItem> line_items;

        /**
         * LineItem and CustomerAddress are inner classes of Order, so creating one needs an Order
         * instance; quantity is the only numeric field, an int that defaults to 0.
         */
        public class LineItem {
            public String product_name;
            public String price;
            public String product_sku_name;
            public int quantity;
            public boolean attend_credit;
            public boolean attend_shipping_start_amount;
        }

        public class CustomerAddress {
            public String address_id;
            public String contact_name;
            public String phone;
            public String address_name;
            public String address;
            public String latitude;
            public String longitude;
            public String shop_id;
            public boolean in_shop_scope;
            public boolean is_default;
            public String community_id;
            public String community_name;
        }
    }

    /**
     * PaymentMethod is also an inner class of PayBillModel; payment_method_id is an int that reads
     * 0 when never set.
     */
    public class PaymentMethod {
        public String name;
        public String notify_url;
        public String request_url;
        public int payment_method_id;
    }
}
