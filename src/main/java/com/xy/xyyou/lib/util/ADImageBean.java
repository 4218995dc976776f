package com.xy.xyyou.lib.util;

/**
 * One stored SDK ad: the image to show and the page its click opens. Parsed by JSONHelper.
 */
public class ADImageBean {
	private String img_url;
	private String link;

	public String getImg_url() {
		return img_url;
	}

	public String getLink() {
		return link;
	}
}
