/*
 * Builds absolute paths for attachment files under the app's external files directory, with one
 * subfolder per category, and creates that subfolder if it is absent. The three wrappers pass a
 * fixed folder name ("SendOut", "ReceiveIn", "Favorite") to buildFileName. getSendOutToken
 * supplies a millisecond-timestamp string for use as a base name.
 */
package com.message.util.tools;

import android.content.Context;

import java.io.File;
import java.util.Date;

public class AttachedFileHelper {
	public static String buildFileName(Context context, String sToken, String sExtension, boolean bThumb, String sAdditionInformation) {
		String sFolerRoot = context.getExternalFilesDir(null) + "/";
		String sTypeDir = "";
		boolean bTypeDirExisted = false;

		// Creating the folder is a side effect of every call, so callers can write to the returned
		// path directly.
		sTypeDir = sFolerRoot + sAdditionInformation;
		File tempDirs = new File(sTypeDir);
		bTypeDirExisted = tempDirs.exists() && tempDirs.isDirectory()? true : false;
		if (!bTypeDirExisted) {
			tempDirs.mkdirs();
		}

		// For example, token "abc", extension "jpg" and bThumb true give "abc_thumb.jpg".
		String sFileName = sToken + (bThumb? "_thumb" : "") + "." + sExtension;
		String sReturnFile = sTypeDir + "/" + sFileName;

		return sReturnFile;
	}

	public static String buildSendOutFileName(Context context, String sToken, String sExtension, boolean bThumb) {
		return buildFileName(context, sToken, sExtension, bThumb, "SendOut");
	}

	public static String buildReceiveFileName(Context context, String sToken, String sExtension, boolean bThumb) {
		return buildFileName(context, sToken, sExtension, bThumb, "ReceiveIn");
	}

	public static String buildFavoriteFileName(Context context, String sToken, String sExtension, boolean bThumb) {
		return buildFileName(context, sToken, sExtension, bThumb, "Favorite");
	}

	/**
	 * Two calls within the same millisecond return equal tokens.
	 */
	public static String getSendOutToken() {
		long msSince1970 = (new Date()).getTime();
		return String.valueOf(msSince1970);
	}
}
