/*
 * Stand-in for the Umeng social share service's UMServiceFactory: returns a share service that
 * reaches no platform. postShare calls onStart(), then onComplete with 200 when a share content
 * with text was set, else with 40000; the content goes nowhere.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new StandInSocialService();
	}

	private static class StandInSocialService implements UMSocialService {

		private BaseShareContent content;

		@Override
		public void setShareMedia(BaseShareContent content) {
			this.content = content;
		}

		@Override
		public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
			listener.onStart();
			boolean hasText = content != null && content.getShareContent() != null
					&& content.getShareContent().length() > 0;
			listener.onComplete(platform, hasText ? 200 : 40000, new SocializeEntity());
		}
	}
}
