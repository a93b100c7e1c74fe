/*
 * Holds the endpoint addresses the presenters send requests to. BindPrensterImpl uses
 * PHONE_SENDCODE, PHONE_BIND_FIND and CHECK_REG; CertificationPrensterImpl uses
 * CHECK_CERTIFICATION and UPDATE_CERTIFICATION; SwitchAccontImpl uses GOOGLE_LOGIN. Several
 * constants are built from GAMESERVER_URL when the class initializes, so changing that base moves
 * all of them together.
 */
package gank.com.andriodgamesdk.config;

public class GameApi {

    //网络请求地址
    public static final String HOST = "https://mobile-api.example/androidSdk";
    public static final String PORT = "";
    /**
     * GOOGLE_LOGIN, CERTIFICATION_PAYGOOGLE, TRANS_ORDER and CREATE_ORDER append their paths to
     * this base.
     */
    public static final String GAMESERVER_URL = "https://mobile-api.example/androidSdk";
    /**
     * Unlike the other addresses, GMIM and PAY are instance fields, so reading them needs a
     * GameApi object.
     */
    public final String GMIM = "https://mobile-api.example/androidSdk/gmim";
    public final String PAY = "https://mobile-api.example/androidSdk/pay";

    //找回密码 修改（手机注册）
    public static final String PHONE_BIND_FIND = "https://mobile-api.example/androidSdk/login/update.php";
    //发送验证码
    public static final String PHONE_SENDCODE = "https://mobile-api.example/androidSdk/login/sendCode.php";

    /**
     * Read by CertificationPrensterImpl.checkCertification to ask whether an ID number can still
     * be used.
     */
    public static final String CHECK_CERTIFICATION = "https://verify.portal.example/androidSdk/login/checkCardId.php";

    //实名认证
    public static final String UPDATE_CERTIFICATION = "https://verify.portal.example/androidSdk/login/update.php";
    //google登入
    public static final String GOOGLE_LOGIN = GAMESERVER_URL+"/login/login.php";
    //支付
    public static final String CERTIFICATION_PAYGOOGLE = GAMESERVER_URL+ "/pay/AppleSendOrder.php";
    //google 支付
    public static final String TRANS_ORDER = GAMESERVER_URL + "/pay/GooglePay.php";
    public static final String CREATE_ORDER = GAMESERVER_URL + "/pay/andriodPay.php";

    //注册
    public static final String REG = "https://mobile-api.example/androidSdk/login/?type=register";
    //检测注册
    public static final String CHECK_REG = "https://mobile-api.example/androidSdk/login/?type=checkId";
    //检测充值
    public static final String CHECK_CHARGE = "https://verify.portal.example/androidSdk/pay/rechargemount.php";
    //获取游戏赛事
    public static final String GAME_POST = "https://content.portal.example/game/newList.php?";
    //游戏礼包
    public static final String GAME_GIFT = "https://content.portal.example/game/gift.php?";
    //游戏异常上报
    public static final String REPORT = "https://mobile-api.example/androidSdk/report/androidReport.php";
}
