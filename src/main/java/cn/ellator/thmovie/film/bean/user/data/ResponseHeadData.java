/*
 * Read-only: with no setters, both fields come only from deserialization and stay null when their
 * key is absent.
 */
package cn.ellator.thmovie.film.bean.user.data;

import java.io.Serializable;

/**
 * 接口返回的head部分，Gson按字段名映射{"errCode":..,"errMsg":..}。
 * errCode按字符串保存，调用方与"0"、"-8079"等比较
 */
public class ResponseHeadData implements Serializable {

	private String errCode;
	private String errMsg;

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
