/*
 * Only reflection, as a JSON parser does, can set order_id, since the class has no setter or
 * constructor.
 */
package com.lanrefen.gusilu.bean;

/**
 * The id of a created order.
 */
public class Dingdannum {

    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
