/*
 * Stand-in for the Umeng social share service's SinaShareContent: the Sina Weibo share content; only what
 * BaseShareContent holds, sent nowhere.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
