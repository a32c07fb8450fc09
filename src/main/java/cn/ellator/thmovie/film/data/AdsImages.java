/*
 * Fixed after construction: the constructor sets all three fields, but only the image and link
 * have getters.
 */
package cn.ellator.thmovie.film.data;

/**
 * 开屏广告，用Gson存为"AdsUrls"列表，字段名即JSON键
 */
public class AdsImages {
	/** 图片地址 */
	private String image;
	/** 点击跳转地址 */
	private String url;
	/** 展示时长(毫秒) */
	private String time;

	public AdsImages(String image, String url, String time) {
		this.image = image;
		this.url = url;
		this.time = time;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
