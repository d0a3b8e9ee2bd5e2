/*
 * Stand-in for the Umeng social share service's QQShareContent: the QQ share content; only what
 * BaseShareContent holds, sent nowhere.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
