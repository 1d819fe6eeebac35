/*
 * Keeps an account's password file but empties it, so getPassword then returns an empty string
 * just as if nothing were saved.
 */
package cn.zenlatra.util;

import android.content.Context;

import cn.zenlatra.media.PasswordStore;

public class AccountUtil {
    /** 记住账号但不再保存其密码(如修改密码后需用新密码重新登录) */
    public static void saveAccount(Context context, String account) {
        PasswordStore.savePassword(context, account, "");
    }
}
