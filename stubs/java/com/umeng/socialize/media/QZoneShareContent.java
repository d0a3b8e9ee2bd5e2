/*
 * Stand-in for the Umeng social share service's QZoneShareContent: the QQ zone share content; only what
 * BaseShareContent holds, sent nowhere.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
