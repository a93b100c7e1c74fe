/*
 * A single shared facade the game calls to drive sign-in, payment, exit, the floating assistant
 * menu and age checks, each shown as a dialog or activity. sdkInit must come first: it writes the
 * settings both through MvUtil and into GameConfig's static fields and reports an activation
 * point, and later calls read those back. Several methods decode the JSON saved under
 * "currentlogin" into a User to decide what to show. Listeners are parked in Delegate's static
 * fields so started activities can reach them. The dialogs kept in fields let onActivityResult,
 * the upload-file accessors and onDestory reach the live instance.
 */
package gank.com.andriodgamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.entity.PayParam;
import com.renribex.sdkcommunication.entity.PointUpLoad;
import com.renribex.sdkcommunication.entity.SdkConfig;
import com.renribex.sdkcommunication.entity.User;
import com.renribex.sdkcommunication.listener.SdkCertificationListener;
import com.renribex.sdkcommunication.listener.SdkExitListener;
import com.renribex.sdkcommunication.listener.SdkInitListener;
import com.renribex.sdkcommunication.listener.SdkLoginListener;
import com.renribex.sdkcommunication.listener.SdkMenuListener;
import com.renribex.sdkcommunication.listener.SdkPayListener;
import com.renribex.sdkcommunication.listener.SdkSplashListener;
import com.google.gson.Gson;

import gank.com.andriodgamesdk.callback.OnSideMenuClickLister;
import gank.com.andriodgamesdk.enumcommon.StateCertification;
import gank.com.andriodgamesdk.pay.NativePay;
import gank.com.andriodgamesdk.service.RecordPointService;
import gank.com.andriodgamesdk.ui.PayActivity;
import gank.com.andriodgamesdk.ui.PhoneBindActivity;
import gank.com.andriodgamesdk.ui.SdkExitActivity;
import gank.com.andriodgamesdk.ui.widget.AssitantFloatAlert;
import gank.com.andriodgamesdk.ui.widget.CertificationAlert;
import gank.com.andriodgamesdk.ui.widget.GameExitAlert;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;
import gank.com.andriodgamesdk.ui.widget.PayGoogleAlert;
import gank.com.andriodgamesdk.ui.widget.PostAlert;
import gank.com.andriodgamesdk.ui.widget.SplashAlert;
import gank.com.andriodgamesdk.ui.widget.SwitchAccontAlert;
import gank.com.andriodgamesdk.ui.widget.UserInfoAlert;
import gank.com.andriodgamesdk.utils.DialogUtil;
import gank.com.andriodgamesdk.utils.GsonUtil;
import gank.com.andriodgamesdk.utils.LogUtil;

public class GankSdk {
	/**
	 * These are loginType values for sdkGameLoginDialog. LOGINTYPE_LOGOUT makes it open a fresh
	 * LoginAlert as LOGINTYPE_NORMAL even when a saved login exists.
	 */
	public static final int LOGINTYPE_NORMAL = 0;
	public static final int LOGINTYPE_LOGOUT = 4;

	/**
	 * volatile, together with the double-checked lock in getInstance, keeps another thread from
	 * seeing a half-built instance.
	 */
	private volatile static GankSdk mInstance;
	/**
	 * Each dialog field below holds the most recent dialog of its kind, so onActivityResult and
	 * the upload-file accessors reach the one created last.
	 */
	SwitchAccontAlert switchAccontAlert;
	LoginAlert loginAlert;
	PostAlert contact;
	SplashAlert splashAlert;
	AssitantFloatAlert mBaseFloatDailog;
	private HandlerThread mHandlerThread;
	private PayGoogleAlert payGoogleAlert;
	private boolean isSideShow = false;
	private SdkConfig mConfig;
	/**
	 * 请求位置权限
	 */
	private static final int REQUEST_LOCATION = 1;
	private boolean isAbouve23;

	public int getSdkFileCode() {
		return PostAlert.FILECHOOSER_CHOOSERFILE;
	}

	private GankSdk() {
	}

	public static GankSdk getInstance() {
		if (mInstance == null) {
			synchronized (GankSdk.class) {
				if (mInstance == null) {
					mInstance = new GankSdk();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Saves config, starts Facebook app events, then calls onSucceed on the calling thread.
	 * config.getExitTitle() must be non-null, because loadConfig reads three values from it.
	 */
	public void sdkInit(Context context, SdkInitListener sdkInitListener,
	                    long timeOut, SdkConfig config) {
		mConfig = config;
		loadConfig(context, config);
		FacebookSdk.sdkInitialize(context.getApplicationContext());
		AppEventsLogger.activateApp(context.getApplicationContext());

		sdkInitListener.onSucceed(context);
	}

	/**
	 * Each setting is written twice: through MvUtil, for getConfig to restore later, and into
	 * GameConfig for code running now. The "active" point upload goes out on every init.
	 */
	private void loadConfig(Context context, SdkConfig config) {
		MvUtil.putString(context, "appid", config.getAppid());
		MvUtil.putString(context, "channelid", config.getChannelid());
		MvUtil.putString(context, "post", config.getPost_url());
		MvUtil.putString(context, "gift", config.getGift_url());
		MvUtil.putString(context, "contact", config.getContact_url());
		MvUtil.putString(context, "sp_config", config.getSp_config());
		MvUtil.putString(context, "sub_channelid", config.getSub_channelid());
		MvUtil.putString(context, "soleid", config.getSole());
		MvUtil.putString(context, "advId", config.getAdvId());
		MvUtil.putBoolean(context, "hidetor", config.isHidetor());
		MvUtil.putBoolean(context, "release", config.isRelease());
		MvUtil.putBoolean(context, "hideui", config.isHideui());
		MvUtil.putString(context, "exittitle", config.getExitTitle().getTitle());
		MvUtil.putString(context, "exitok", config.getExitTitle().getExit());
		MvUtil.putString(context, "exitcancel", config.getExitTitle().getCancel());
		MvUtil.putBoolean(context, "anti", config.isIsanti());

		GameConfig.APPID = config.getAppid();
		GameConfig.CHANNEL_ID = config.getChannelid();
		GameConfig.POST_URL = config.getPost_url();
		GameConfig.GIFT_URL = config.getGift_url();
		GameConfig.CONTACT_URL = config.getContact_url();
		GameConfig.SP_CONFIG = config.getSp_config();
		GameConfig.SUB_CHANNEL = config.getSub_channelid();
		GameConfig.SOLE = config.getSole();
		GameConfig.ADVID = config.getAdvId();
		GameConfig.CRRENT_SCREEN = config.getScreenOrentation();
		GameConfig.HIDETOR = config.isHidetor();
		GameConfig.RELEASE = config.isRelease();
		GameConfig.HIDEUI = config.isHideui();
		GameConfig.EXIT_TITLE = config.getExitTitle().getTitle();
		GameConfig.EXIT_OK = config.getExitTitle().getExit();
		GameConfig.EXIT_CANCEL = config.getExitTitle().getCancel();
		GameConfig.ANTI = config.isIsanti();
		PointUpLoad pointUpLoad = new PointUpLoad("active");
		pointUpLoad.setSole(config.getSole());
		RecordPointService.startUpLoad(context, pointUpLoad);
	}


	public void sdkSplashDialog(Context context, SdkSplashListener sdkSplashListener) {
		splashAlert = new SplashAlert(context, sdkSplashListener);
		splashAlert.show();

	}

	public SplashAlert getSplashDialog() {
		return splashAlert;
	}

	/**
	 * Picks the dialog from the saved login and loginType. With a saved login and type 0 the
	 * account switcher opens. Type 4 skips it, since 4 > 0, and opens LoginAlert as type 0. With
	 * no saved login and type 0, LoginAlert(0) opens.
	 */
	public void sdkGameLoginDialog(Context context,  SdkLoginListener sdkLoginListener, Activity activity, int loginType) {
		Delegate.sdkLoginListener = sdkLoginListener;
		LogUtil.i("SdkLogic Login");

		// Restores the string settings into GameConfig before the dialogs read them.
		getConfig(context);
		String userObj = MvUtil.getString(context, "currentlogin", "");
		User user = GsonUtil.getInstance().fromJson(userObj, User.class);
		// With HIDETOR on, a saved user whose usertype is "2" counts as no saved login, so the
		// flow goes to a LoginAlert instead of the switcher.
		userObj = (user != null && GameConfig.HIDETOR && user.getUsertype().equals("2")) ? "" : userObj;

		if (!TextUtils.isEmpty(userObj) && loginType <= 0) {
			switchAccontAlert = new SwitchAccontAlert(context, activity, sdkLoginListener);
			switchAccontAlert.show();
			// An earlier login dialog is closed: results now go to this dialog's one.
			loginAlert = null;
		} else if (loginType == LOGINTYPE_LOGOUT) {
			loginAlert = new LoginAlert(context, LOGINTYPE_NORMAL, activity, sdkLoginListener);
			loginAlert.show();
			// Clearing these flags lets the dialog's window take focus and interact with the input
			// method. STATE_HIDDEN keeps the keyboard hidden when the window first gains focus.
			loginAlert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			loginAlert.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


		} else {
			loginAlert = new LoginAlert(context, loginType, activity, sdkLoginListener);
			loginAlert.show();
			loginAlert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			loginAlert.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		}
	}

	/**
	 * Shows whatever User the saved "currentlogin" JSON decodes to, and the dialog receives it
	 * unchecked.
	 */
	public void sdkUserInfoDialog(Context context) {
		String userObj = MvUtil.getString(context, "currentlogin", "");
		User user = GsonUtil.getInstance().fromJson(userObj, User.class);
		UserInfoAlert userInfoAlert = new UserInfoAlert(context, user);
		userInfoAlert.show();
	}

	public void sdkGameExitDialog(Context context, SdkExitListener sdkExitListener, Activity activity) {
		hideSideShow();
		GameExitAlert gameExitAlert = new GameExitAlert(context);
		gameExitAlert.setSdkExitListener(sdkExitListener);
		gameExitAlert.setBaseFloat(mBaseFloatDailog);
		gameExitAlert.show();
	}

	/**
	 * Restores only the nine string settings. HIDETOR, RELEASE, HIDEUI, ANTI, the exit texts and
	 * the screen orientation keep whatever loadConfig put in GameConfig during this process.
	 */
	private void getConfig(Context context) {
		String appid = MvUtil.getString(context, "appid");
		String channelid = MvUtil.getString(context, "channelid");
		String post = MvUtil.getString(context, "post");
		String gift = MvUtil.getString(context, "gift");
		String contact = MvUtil.getString(context, "contact");
		String sp_config = MvUtil.getString(context, "sp_config");
		String sub_channelid = MvUtil.getString(context, "sub_channelid");
		String soleid = MvUtil.getString(context, "soleid");
		String advId = MvUtil.getString(context, "advId");

		GameConfig.APPID = appid;
		GameConfig.CHANNEL_ID = channelid;
		GameConfig.POST_URL = post;
		GameConfig.GIFT_URL = gift;
		GameConfig.CONTACT_URL = contact;
		GameConfig.SP_CONFIG = sp_config;
		GameConfig.SUB_CHANNEL = sub_channelid;
		GameConfig.SOLE = soleid;
		GameConfig.ADVID = advId;

	}

	/**
	 * The listener goes through Delegate because the exit screen is a separate activity started by
	 * an Intent.
	 */
	public void sdkGameExit(Context context,
	                        SdkExitListener sdkExitListener) {

		Delegate.sdkExitListener = sdkExitListener;
		Intent intent = new Intent(context,SdkExitActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The floating menu is dismissed first, then six Delegate listeners are cleared;
	 * upLoadLoginListener and upLoadRegListener are untouched.
	 */
	public void sdkDestory() {
		hideSideShow();
		Delegate.sdkInitListener = null;
		Delegate.sdkLoginListener = null;
		Delegate.sdkMenuListener = null;
		Delegate.sdkExitListener = null;
		Delegate.sdkPayListener = null;
		Delegate.sdkErrorListener = null;
		DialogUtil.getInstance().exit();

	}

	/**
	 * Shows the floating assistant and wires its two menu items to the user-info and contact
	 * dialogs, which use the context and activity captured from this call.
	 */
	public void sideShow(final Context context, final Activity activity, SdkMenuListener sdkMenuListener) {
		Delegate.sdkMenuListener = sdkMenuListener;
		mBaseFloatDailog = AssitantFloatAlert.getInstance(activity);
		mBaseFloatDailog.setOnSideMenuClickLister(new OnSideMenuClickLister() {

			@Override
			public void clickUser() {
				sdkUserInfoDialog(context);
			}

			@Override
			public void clickContact() {
				showContact(context, activity);
			}
		});
		mBaseFloatDailog.show();
		isSideShow = true;
	}


	/**
	 * Each call builds a new PostAlert and replaces contact, so the upload-file accessors then act
	 * on this newest one. setCancelable(false) means back or an outside tap won't close it.
	 * ADJUST_PAN pans the window so a focused field stays visible above the keyboard.
	 */
	private void showContact(Context context, Activity activity) {
		contact = new PostAlert(context);
		contact.setActivity(activity);
		contact.setUrl(GameConfig.CONTACT_URL);
		contact.show();
		contact.setCancelable(false);
		contact.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		contact.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Does nothing when no menu is showing. Otherwise it dismisses the menu and drops the
	 * reference, so a repeat call does nothing.
	 */
	public void hideSideShow() {
		if (mBaseFloatDailog != null) {
			mBaseFloatDailog.dismiss();
			mBaseFloatDailog = null;
		}

	}

	public PostAlert getPostAlert() {
		if (contact != null) {
			return contact;
		}
		return null;

	}

	/**
	 * These four accessors read contact directly, so showContact must have run at least once
	 * before any of them is called.
	 */
	public ValueCallback<Uri> getSdkUploadFile() {
		return contact.getUploadFile();
	}

	public ValueCallback<Uri[]> getSdkUploadFiles() {
		return contact.getUploadFiles();
	}

	public void setSdkUploadFile(ValueCallback<Uri> valueCallback) {
		contact.setUploadFile(valueCallback);
	}

	public void setSdkUploadFiles(ValueCallback<Uri[]> valueCallback) {
		contact.setUploadFiles(valueCallback);
	}


	/**
	 * Users with a phone number go to PayActivity, carrying payObj under "payParam". Without one
	 * they go to PhoneBindActivity, and payObj isn't passed on.
	 */
	public void sdkGamePay(Context context, String payObj, SdkPayListener sdkPayListenr) {
		Delegate.sdkPayListener = sdkPayListenr;
		String userConfig = MvUtil.getString(context, "currentlogin", "");
		Intent intent;
		User user = GsonUtil.getInstance().parserGsonToObject(userConfig, User.class);
		String phone = user.getPhone();
		if (!TextUtils.isEmpty(phone)) {
			intent = new Intent(context, PayActivity.class);
			intent.putExtra("payParam", payObj);
		} else {
			intent = new Intent(context, PhoneBindActivity.class);
		}
		context.startActivity(intent);
	}

	/**
	 * Keeps the PayGoogleAlert in payGoogleAlert so that onDestory can reach its billing manager.
	 */
	public void sdkGamePayAlertGoogle(Activity activity, Context context, NativePay nativePay, SdkPayListener sdkPayListenr) {
		String userConfig = MvUtil.getString(context, "currentlogin", "");
		User user = GsonUtil.getInstance().parserGsonToObject(userConfig, User.class);
		payGoogleAlert = PayGoogleAlert.getInstance(context, sdkPayListenr);
		payGoogleAlert.pay(activity, nativePay);
	}


	/**
	 * Any parse failure is logged and turned into null, so a caller has to null-check the result.
	 */
	private PayParam parsePayObj(String payObj) {
		try {
			Gson gson = new Gson();
			return gson.fromJson(payObj, PayParam.class);
		} catch (Exception e) {
			LogUtil.e("res", e.getMessage());
			return null;
		}
	}

	/**
	 * Only runs when ANTI was set at init. Otherwise nothing is shown and the listener is never
	 * called.
	 */
	public void sdkGameCertificationAlert(Context context, SdkCertificationListener sdkCertificationListner) {
		if (GameConfig.ANTI) {
			String userConfig = MvUtil.getString(context, "currentlogin", "");
			User user = GsonUtil.getInstance().parserGsonToObject(userConfig, User.class);
			CertificationAlert certificationAlert = new CertificationAlert(context, user, sdkCertificationListner);
			certificationAlert.show();
		}
	}

	/**
	 * Maps the saved user to a state. isverify "0" gives UNCERT; otherwise userage decides, so
	 * "17" gives TEEN and "18" gives ADULT. A null user gives UNCERT, and a non-numeric age makes
	 * parseInt throw NumberFormatException.
	 */
	public StateCertification getGameSdkCertification(Context context) {
		String userConfig = MvUtil.getString(context, "currentlogin", "");
		User user = GsonUtil.getInstance().parserGsonToObject(userConfig, User.class);
		if (user != null) {
			if (user.getIsverify().equals("0")) {
				return StateCertification.UNCERT;
			} else {
				if (Integer.parseInt(user.getUserage()) < 18) {
					return StateCertification.TEEN;
				} else {
					return StateCertification.ADULT;
				}
			}
		}

		return StateCertification.UNCERT;

	}


	/**
	 * Routes GOOGLE_SIGN_IN results to Google handling and every other request code to Facebook's.
	 * With no LoginAlert of its own, it takes the one inside the account switcher and keeps it, so
	 * later results go there too.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LoginAlert.GOOGLE_SIGN_IN) {
			Log.e("gank", "onActivityResult");
			if (null != loginAlert) {
				loginAlert.handleResultGoogle(data);
			} else {
				loginAlert = switchAccontAlert.getLoginAlert();
				loginAlert.handleResultGoogle(data);
			}
		} else {
			if (null != loginAlert) {
				loginAlert.facebookHandlerResult(requestCode, resultCode, data);
			} else {
				loginAlert = switchAccontAlert.getLoginAlert();
				loginAlert.facebookHandlerResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Saves the uid and sends a "login" point carrying the uid, the soleid saved at init, the role
	 * id, the level and the server id.
	 */
	public void setRoleInfo(Context context, User user, String roleid, String roleLv, String serverId) {
		MvUtil.putString(context, "uid", user.getUid());
		PointUpLoad pointUpLoad = new PointUpLoad("login");
		pointUpLoad.setUid(user.getUid());
		pointUpLoad.setSole(MvUtil.getString(context, "soleid", ""));
		pointUpLoad.setRoleId(roleid);
		pointUpLoad.setLevel(roleLv);
		pointUpLoad.setServerid(serverId);
		RecordPointService.startUpLoad(context, pointUpLoad);
	}

	public void onDestory() {
		// Does nothing unless Google billing was set up: the third-party pay page creates no manager.
		if (payGoogleAlert != null && payGoogleAlert.getGooglePayManager() != null) {
			payGoogleAlert.getGooglePayManager().destroy();
		}
	}
}
