/*
 * Stand-in for the Umeng social share service's SocializeEntity: an empty bean handed to the
 * share listener; it carries nothing.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
