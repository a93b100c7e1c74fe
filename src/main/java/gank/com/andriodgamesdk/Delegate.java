/*
 * Static slots that hand listeners between the SDK's entry points and the dialogs and activities
 * they open. GankSdk fills four of them and clears six in sdkDestory; upLoadLoginListener and
 * upLoadRegListener are left as they are there.
 */
package gank.com.andriodgamesdk;

import com.renribex.sdkcommunication.listener.SdkErrorListener;
import com.renribex.sdkcommunication.listener.SdkExitListener;
import com.renribex.sdkcommunication.listener.SdkInitListener;
import com.renribex.sdkcommunication.listener.SdkLoginListener;
import com.renribex.sdkcommunication.listener.SdkMenuListener;
import com.renribex.sdkcommunication.listener.SdkPayListener;

import gank.com.andriodgamesdk.service.UpLoadLoginListener;
import gank.com.andriodgamesdk.service.UpLoadRegListener;

public class Delegate {

	public static SdkInitListener sdkInitListener;
 	public static SdkLoginListener sdkLoginListener;
	public static SdkMenuListener sdkMenuListener;
	public static SdkExitListener sdkExitListener;
	public static SdkPayListener sdkPayListener;
	public static SdkErrorListener sdkErrorListener;
	public static UpLoadLoginListener upLoadLoginListener;
	public static UpLoadRegListener upLoadRegListener;
	
}
