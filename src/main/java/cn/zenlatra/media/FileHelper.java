/*
 * Deletes an account's saved password file, using PasswordStore.fileName so the name matches what
 * savePassword wrote; null or empty accounts are skipped before fileName could fail on them.
 */
package cn.zenlatra.media;

import android.content.Context;

public class FileHelper {
    /** 删除为该账号保存的登录密码 */
    public static void clear(Context context, String account) {
        if (account != null && account.length() > 0) {
            context.deleteFile(PasswordStore.fileName(account));
        }
    }
}
