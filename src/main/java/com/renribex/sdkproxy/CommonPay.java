/*
 * An order from the game, with every field a String. GameApi.sdkPayPrice copies subject, desc,
 * txid and price into a PayParam as pname, payname, cporderid and amone.
 */
package com.renribex.sdkproxy;

/**
 * A pay order from the game: txid is the game's order id, wid the product id.
 */
public class CommonPay {
    private String txid;
    /**
     * The price stays a String and is passed on unchanged as the amount.
     */
    private String price;
    private String wid;
    private String subject;
    private String desc;
    private String userdata;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }
}
