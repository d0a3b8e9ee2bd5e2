/*
 * Stand-in for the Umeng social share service's WeiXinShareContent: the WeChat friend share content; only what
 * BaseShareContent holds, sent nowhere.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
