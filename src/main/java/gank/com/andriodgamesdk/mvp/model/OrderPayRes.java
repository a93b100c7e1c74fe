package gank.com.andriodgamesdk.mvp.model;

/**
 * Order state: "1" paid, "2" no order id, "3" order not found, "4" error.
 */
public class OrderPayRes {
    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
