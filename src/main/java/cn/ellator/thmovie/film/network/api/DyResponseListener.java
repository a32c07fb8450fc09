package cn.ellator.thmovie.film.network.api;

import cn.ellator.thmovie.film.network.msg.ResponseBaseMsg;

/**
 * 响应请求回调
 */
public interface DyResponseListener<T> {

    /**
     * <p>
     * 请求结果回调方法
     * </p>
     *
     * @param code     业务处理状态码(0为请求成功；其它则为失败)
     * @param requestId 请求ID
     * @param responseMsg 返回处理的结果
     * @param msg         失败原因
     */
    void onResponse(int requestId, int code, ResponseBaseMsg responseMsg,
                    String msg);

}
