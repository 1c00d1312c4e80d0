/*
 * Read-only holder of the fields a WeChat pay request needs, filled by a JSON parser, plus the
 * order id they pay for.
 */
package com.lanrefen.gusilu.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server-signed WeChat pay fields and the order they pay for.
 */
public class Wxinfo {

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key is the Java keyword package, so the field takes another name and Gson maps it
     * back through this annotation.
     */
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    private int timestamp;
    private String sign;
    private String order_id;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOrder_id() {
        return order_id;
    }
}
