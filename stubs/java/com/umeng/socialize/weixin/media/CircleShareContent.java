/*
 * Stand-in for the Umeng social share service's CircleShareContent: the WeChat moments share content; only what
 * BaseShareContent holds, sent nowhere.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
