/*
 * Read-only pay request: with no setters and no constructor arguments, its fields can only be
 * filled by reflection, as a JSON parser does, so field names must match the script's keys; price
 * stays text.
 */
package com.renribex.sdkproxy.entity;

/**
 * A pay request from the game script (JSON through "gamePay").
 */
public class PayRes {
    private String orderId;
    private String price;
    private String productId;
    private String productName;
    private String extend_info;

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtend_info() {
        return extend_info;
    }
}
