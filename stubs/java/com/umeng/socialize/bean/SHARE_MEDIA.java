/*
 * Stand-in for the Umeng social share service's SHARE_MEDIA: the share platforms the app
 * offers; nothing is attached to them.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT, QQ, QZONE
}
