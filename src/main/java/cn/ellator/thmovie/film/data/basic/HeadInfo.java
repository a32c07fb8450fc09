/*
 * Shared base for replies whose JSON has a "head" object; Gson fills the private field, and
 * subclasses add their own body.
 */
package cn.ellator.thmovie.film.data.basic;

import cn.ellator.thmovie.film.bean.user.data.ResponseHeadData;

import java.io.Serializable;

public class HeadInfo implements Serializable {
	
	private ResponseHeadData head;

	public ResponseHeadData getHeadInfo() {
		return head;
	}
}
