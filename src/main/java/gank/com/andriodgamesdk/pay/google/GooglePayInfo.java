/*
 * Write-mostly bean of String fields filled through setters; only product_id can be read back, so
 * whatever turns it into the server's JSON reads the fields directly, and renaming a field changes
 * its key.
 */
package gank.com.andriodgamesdk.pay.google;

/**
 * A paid Google order as the pay server reads it; the field names are the JSON keys it expects.
 */
public class GooglePayInfo {
    private String money;
    private String order_id;
    /**
     * packageName is the only camel-case field; keep its spelling as it is, since it is a key too.
     */
    private String packageName;
    private String pay_time;
    private String product_id;
    private String product_name;
    private String who;
    private String level;
    private String serverid;
    /**
     * Token of a Play purchase, the same kind of value that GooglePayManager hands to transPay.
     */
    private String purchaseToken;

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
