/*
 * Subclasses add their data field. A response without code reads as 0, the success value.
 */
package cn.ellator.thmovie.film.network.msg;

/**
 * GET接口返回的公共部分，Gson按字段名映射{"code":0,"msg":""}
 */
public class ResponseBaseMsg {

    /**
     * 业务状态码，0为成功
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
