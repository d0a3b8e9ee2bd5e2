/*
 * Stand-in for the Umeng social share service's share content base: keeps the text of a share,
 * which is all the stand-in share service looks at; the target url and the image go nowhere.
 * The platform contents extend it and add nothing.
 */
package com.umeng.socialize.media;

public class BaseShareContent {

	private String shareContent;

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareMedia(UMImage shareMedia) {
	}
}
