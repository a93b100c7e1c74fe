package gank.com.andriodgamesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

    /**
     * Request sign: lower-case hex MD5 of subject + appid + channel + time, in this order, UTF-8.
     * subject is the uid, user name or phone the request is about.
     */
    public static String md5Sdk(String subject, String appid, String channel, String time) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((subject + appid + channel + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
