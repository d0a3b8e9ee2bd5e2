/*
 * Stand-in for the Umeng social share service's UMSocialService: takes the content to share
 * and "posts" it; the stand-in behind it (UMServiceFactory) sends nothing anywhere.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

public interface UMSocialService {

	void setShareMedia(BaseShareContent content);

	void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener);
}
