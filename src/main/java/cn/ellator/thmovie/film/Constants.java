package cn.ellator.thmovie.film;

/**
 * 全局常量
 */
public class Constants {

    /**
     * 支付页(PayXwalkViewActivity)关闭时的resultCode，打开它的页面据此处理支付返回
     */
    public static final int PAY_REQUEST_CODE = 100;

    /**
     * 影片排期页的pagePath：打开这些页面时记下其地址，取消订单后回到该页
     */
    public static final String[] FILM_PATHS = {"film/scheduling", "cinema/scheduling"};
}
