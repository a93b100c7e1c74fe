package com.renribex.sdkcommunication.entity;

/**
 * An order from the game: product name, pay name, the game's order id and the amount.
 */
public class PayParam {
    private String pname;
    private String payname;
    private String cporderid;
    private String amone;

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getCporderid() {
        return cporderid;
    }

    public void setCporderid(String cporderid) {
        this.cporderid = cporderid;
    }

    public String getAmone() {
        return amone;
    }

    public void setAmone(String amone) {
        this.amone = amone;
    }
}
