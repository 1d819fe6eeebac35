/*
 * Defines one parsed content URI constant. This class has no provider behaviour of its own.
 */
package com.message.providers;

import android.net.Uri;

/**
 * 联系人头像的地址：CONTENT_URI/<avatarId>；未注册提供者，读取时按没有头像处理
 */
public class AvatarProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.message.providers.avatarprovider");
}
