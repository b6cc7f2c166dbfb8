/*
 * Stand-in for the Umeng share SDK (served by no registry): the share channels.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SMS, SINA
}
