/*
 * Holds one image URL parsed from a news item's img array.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

/**
 * @des 图片item
 */
public class NewsImage {

	private String url;

	public NewsImage() {
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
