// Plain stand-in for the Umeng social share SDK (a share service, not rebuilt): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
