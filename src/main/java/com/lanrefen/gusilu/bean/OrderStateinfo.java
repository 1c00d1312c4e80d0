/*
 * Holds one order record as plain fields, each with a getter and setter and no logic between them.
 * Ids, prices, status and timestamps are Strings, while uid, product_id, number and order_type are
 * ints, and openid is an Object.
 */
package com.lanrefen.gusilu.bean;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so Java derives one from the class's members.
 * Adding, removing or retyping a field makes earlier serialized instances fail to read back.
 */
public class OrderStateinfo implements Serializable {

    private String id;

    /**
     * The int fields default to 0 when never set, so a 0 in uid, product_id, number or order_type
     * cannot be told apart from a missing value.
     */
    private int uid;
    private String center_order_id;
    private String mobile;
    /**
     * Prices are Strings, so no arithmetic or rounding happens here. Callers must parse them
     * before comparing or summing.
     */
    private String price;
    private String price_pay;
    private String transaction_id;
    /**
     * Declared as Object, so it accepts any value type, including null. Callers must check the
     * runtime type before using it.
     */
    private Object openid;
    private int product_id;
    private String product_type;
    private int number;
    /**
     * status and product_type are free strings; no fixed set of values is checked here.
     */
    private String status;
    /**
     * The five time fields are unparsed strings in whatever format was stored. Ordering them as
     * strings works only if that format sorts lexically.
     */
    private String start_at;
    private String end_at;
    private String paid_at;
    private String created_at;
    private String updated_at;
    private String title;
    private int order_type;

    public String getId() {
        return id;
    }


    public int getUid() {
        return uid;
    }


    public String getCenter_order_id() {
        return center_order_id;
    }


    public String getMobile() {
        return mobile;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_pay() {
        return price_pay;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public Object getOpenid() {
        return openid;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public int getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public String getPaid_at() {
        return paid_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setCenter_order_id(String center_order_id) {
        this.center_order_id = center_order_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_pay(String price_pay) {
        this.price_pay = price_pay;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setOpenid(Object openid) {
        this.openid = openid;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public void setPaid_at(String paid_at) {
        this.paid_at = paid_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }
}
