package cn.ellator.thmovie.film.data.basic;

import cn.ellator.thmovie.film.bean.user.data.ResponseHeadData;

/**
 * Base for responses carrying a "head" key. Subclasses add their own body.
 */
public class HeadInfo {
	
	private ResponseHeadData head;

	public ResponseHeadData getHeadInfo() {
		return head;
	}
}
