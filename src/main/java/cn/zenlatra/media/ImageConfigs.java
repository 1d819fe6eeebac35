package cn.zenlatra.media;

import android.content.Context;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;

import java.util.HashMap;

public class ImageConfigs {
    private static HashMap<String, c_2> optionsCache = new HashMap<String, c_2>();

    public static void init(Context context) {
        d_2.a().a(
                getLoaderConfig(context));
    }

    public static e_2 getLoaderConfig(Context context) {
        return createConfig(context, false);
    }

    public static e_2 createConfig(Context context, boolean isWriteLog) {
        e_2.a_2 builder = newConfigBuilder(context);
        if (isWriteLog) {
            builder.b();
        }
        e_2 config = builder.c();
        return config;
    }

    public static e_2.a_2 newConfigBuilder(Context context) {
        e_2.a_2 builder = new e_2.a_2(context)
                .a(3).a(com.d.a.b.a.g.FIFO)
                .a().b(50 * 1024 * 1024)
                .a(new com.d.a.a.a.b.c());
        return builder;
    }


    public static c_2 getDisplayOptions(int layoutId) {
        return getDisplayOptions(layoutId, true);
    }

    public static c_2 getDisplayOptions(int layoutId, boolean isReusable) {
        return getDisplayOptions(layoutId, layoutId, layoutId,
                isReusable);
    }

    public static c_2 getDisplayOptions(int loadingLayoutId, int emptyLayoutId,
                                                   int failLayoutId, boolean isReusable) {
        c_2 options = null;
        if (!optionsCache.containsKey(loadingLayoutId + "_" + emptyLayoutId
                + "_" + failLayoutId)) {
            options = new c_2.a_2()
                    .a(loadingLayoutId).b(emptyLayoutId).c(failLayoutId).b(true)
                    .c(true).d(true).a();
            if (isReusable)
                optionsCache.put(loadingLayoutId + "_" + emptyLayoutId + "_"
                        + failLayoutId, options);
        } else {
            options = optionsCache.get(loadingLayoutId + "_" + emptyLayoutId
                    + "_" + failLayoutId);
        }
        return options;
    }

}
