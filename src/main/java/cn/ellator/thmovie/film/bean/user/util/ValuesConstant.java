/*
 * Holds the logged-in user's id, name and sign as mutable static fields, plus the connect timeout.
 */
package cn.ellator.thmovie.film.bean.user.util;

public class ValuesConstant {

    /**
     * 登录成功.USER_ID
     */
    public static int user_id = 0;
    /**
     * 登录成功.USERNAME
     */
    public static String username;
    /**
     * 登录成功.SIGN
     */
    public static String sign;

    /**
     * Milliseconds; HttpRequest passes it to setConnectTimeout.
     */
    public static final int CONNECTION_TIME_OUT = 30000;
}
