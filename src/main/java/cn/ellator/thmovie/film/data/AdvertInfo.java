/*
 * Holds a parsed advert-sync reply: a response head plus a body with a sync time and a list of ad
 * images. AdvertTask fills it with Gson, so field names must match the reply's JSON keys.
 */
package cn.ellator.thmovie.film.data;

import cn.ellator.thmovie.film.bean.user.data.ResponseHeadData;

import java.util.ArrayList;
import java.util.List;

public class AdvertInfo {
	private ResponseHeadData head;
	/**
	 * Filled from the reply's "body" key; stays null when that key is absent.
	 */
	private AdsDataBody body;
	
	public ResponseHeadData getHeadInfo() {
		return head;
	}
	
	public AdsDataBody getBody() {
		return body;
	}

	public class AdsDataBody {
		private String syncTime;
		/**
		 * Starts as an empty list when built by its constructor; Gson assigns the parsed "images"
		 * array when present.
		 */
		private List<AdsImages> images = new ArrayList<AdsImages>();
		
		public String getSyncTime() {
			return syncTime;
		}
		public void setSyncTime(String syncTime) {
			this.syncTime = syncTime;
		}
		public List<AdsImages> getImages() {
			return images;
		}
		public void setImages(List<AdsImages> images) {
			this.images = images;
		}
	}
}
