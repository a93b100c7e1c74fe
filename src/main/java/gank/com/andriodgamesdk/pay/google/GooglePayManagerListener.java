package gank.com.andriodgamesdk.pay.google;

/**
 * Results of one Google purchase. createOrder comes before the billing flow opens; a paid purchase
 * gives transPay with its token and then paySucess.
 */
public interface GooglePayManagerListener {
    void payCancel();

    void payError(String msg);

    void transPay(String token);

    void paySucess();

    void createOrder();
}
