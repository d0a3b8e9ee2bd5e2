/*
 * Stand-in for the Umeng social share service's share content base: holds the target url, the
 * text and the image of a share; the platform contents extend it and add nothing.
 */
package com.umeng.socialize.media;

public class BaseShareContent {

	private String targetUrl;
	private String shareContent;
	private UMImage shareMedia;

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareMedia(UMImage shareMedia) {
		this.shareMedia = shareMedia;
	}

	public UMImage getShareMedia() {
		return shareMedia;
	}
}
