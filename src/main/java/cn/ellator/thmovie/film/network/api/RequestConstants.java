/*
 * Holds shared timeouts in milliseconds and the result codes listeners compare against; HttpGetApi
 * itself produces -100 when no body was received and -20 when the body is not parseable JSON.
 */
package cn.ellator.thmovie.film.network.api;

/**
 * Http请求常量类
 */
public class RequestConstants {

    /**
     * 默认超时时间
     */
    public static final int DEFAULT_TIMEOUT = 30000;
    /**
     * 短超时时间
     */
    public static final int SHORT_TIMEOUT = 3000;
    /**
     * 请求返回的CODE码：成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 请求返回的CODE码：请求失败
     */
    public static final int CODE_FAILED = -100;
    /**
     * 请求返回的CODE码：解析出错
     */
    public static final int CODE_PARSE_ERROR = -20;
    private final String requestTag = "DyHttpRequest";
}
