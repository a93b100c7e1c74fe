/*
 * Exit dialog result as a success/fail pair with no arguments.
 */
package gank.com.andriodgamesdk.mvp.view;

public interface ExitView extends BaseView {
    void exitSccuess();

    void exitFail();
}
