/*
 * Saves and reads one password file per account in app-private storage, holding the password as
 * Base64 of its UTF-8 bytes. fileName is the only link between an account and its file, so
 * savePassword, getPassword and FileHelper.clear all go through it.
 */
package cn.zenlatra.media;

import android.content.Context;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** 按账号把登录密码存在应用私有文件里(文件名取自账号) */
public class PasswordStore {
    /**
     * URL-safe Base64 without padding keeps the name free of slashes, which app-private file names
     * cannot contain; for example account ab becomes pwd_YWI.
     */
    static String fileName(String account) {
        return "pwd_" + Base64.encodeToString(account.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static void savePassword(Context context, String account, String password) {
        if (account == null || account.length() == 0) {
            return;
        }
        try {
            // MODE_PRIVATE replaces any earlier password for the same account; a null password is
            // stored as empty.
            FileOutputStream out = context.openFileOutput(fileName(account), Context.MODE_PRIVATE);
            try {
                out.write(Base64.encode((password == null ? "" : password).getBytes("UTF-8"), Base64.NO_WRAP));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 没有保存过时返回空串 */
    public static String getPassword(Context context, String account) {
        if (account == null || account.length() == 0) {
            return "";
        }
        try {
            FileInputStream in = context.openFileInput(fileName(account));
            try {
                // Sizes the buffer from the file length and loops because read may return fewer
                // bytes than asked for.
                byte[] data = new byte[(int) in.getChannel().size()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
