/*
 * Stand-in for the Umeng social share service's TencentWbShareContent: the Tencent Weibo share content; only what
 * BaseShareContent holds, sent nowhere.
 */
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
