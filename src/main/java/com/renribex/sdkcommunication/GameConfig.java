package com.renribex.sdkcommunication;

/**
 * SDK settings and session values shared as statics. Screen values follow Android's ActivityInfo
 * numbers as Strings: "0" landscape, "1" portrait.
 */
public class GameConfig {
    public static final String SCRREN_LANDSCAPE = "0";
    public static String CRRENT_SCREEN = "1";

    public static String APPID;
    public static String CHANNEL_ID;
    public static String SUB_CHANNEL;
    public static String POST_URL;
    public static String GIFT_URL;
    public static String CONTACT_URL;
    public static String SP_CONFIG;
    public static String SOLE;
    public static String ADVID;
    public static String EXIT_TITLE;
    public static String EXIT_OK;
    public static String EXIT_CANCEL;

    public static boolean HIDETOR;
    public static boolean RELEASE;
    public static boolean HIDEUI;
    public static boolean ANTI;
    public static boolean IS_LOGIN_SUCCESS;

    public static String UID;
    public static String FIND_UID;
    /** Login time of the current user, yyyy-MM-dd HH:mm:ss. */
    public static String CREATE_TIME;
    /** Seconds since the epoch. */
    public static int GAME_STARTTIME;
    public static int GAME_ENDTIME;
}
