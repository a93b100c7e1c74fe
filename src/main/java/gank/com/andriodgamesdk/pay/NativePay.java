/*
 * Mutable order bean whose fields are all Strings that start null and are set and read through
 * plain accessors; nothing in it checks or converts a value.
 */
package gank.com.andriodgamesdk.pay;

/**
 * One order from the game for the Google pay path: amount, the game's order id, the player's
 * uid and role, the product name and the Google Play product id.
 */
public class NativePay {
    /**
     * Kept as text; no arithmetic happens here, so its format is whatever the caller sets.
     */
    private String amount;
    private String orderid;
    private String uid;
    private String payname;
    private String userdata;
    private String level;
    private String serverid;
    private String roleid;
    private String pname;
    private String wareid;
    /**
     * GooglePayManager.purchase sends this as the only id in its product lookup; an id that Play
     * does not know ends in payError instead of a billing flow.
     */
    private String googleProductid;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getWareid() {
        return wareid;
    }

    public void setWareid(String wareid) {
        this.wareid = wareid;
    }

    public String getGoogleProductid() {
        return googleProductid;
    }

    public void setGoogleProductid(String googleProductid) {
        this.googleProductid = googleProductid;
    }
}
