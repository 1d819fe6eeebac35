/*
 * Wraps an xUtils request callback and forwards each event to it, screening successful responses
 * before they reach it. onSuccess parses the body as a JsonStatus. A parse failure becomes an
 * onFailure call, and any status other than "1" is re-serialized into a fresh ResponseInfo. A
 * status of "1" passes the original response through. onFailure forwards the error first, then
 * shows a toast chosen by network availability and the error's cause, while onSuccess may log the
 * app's cumulative traffic afterwards.
 */
package com.dorbelor.pm.util;

import android.net.TrafficStats;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.widget.time.DateFormatChecker;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 封装网络回调的类
 * 基于XUtils
 */
public class CallbackWrapper<T> extends com.lidroid.xutils.http.callback.RequestCallBack<T> {
    /**
     * May be null; every forwarding method except the 403 branch checks it, so a null delegate
     * turns those events into no-ops.
     */
    private com.lidroid.xutils.http.callback.RequestCallBack<T> delegate;

    public CallbackWrapper(com.lidroid.xutils.http.callback.RequestCallBack<T> baseCallBack) {
        this.delegate = baseCallBack;
    }

    @Override
    public void setUserTag(Object userTag) {
        if (delegate != null) {
            delegate.setUserTag(userTag);
        }
    }

    @Override
    public Object getUserTag() {
        return delegate == null ? null : delegate.getUserTag();
    }

    @Override
    public void onStart() {
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onCancelled() {

        if (delegate != null) {
            delegate.onCancelled();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (delegate != null) {
            delegate.onLoading(total, current, isUploading);
        }
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<T> responseInfo) {

        // Logs the raw body before any parsing, so malformed responses still appear in the log.
        com.lidroid.xutils.util.LogUtils.d("后台返回数据 : " + (responseInfo == null ? null : responseInfo.result));

        // A null response, a null result or empty text skips parsing and reaches the delegate
        // unchanged, for example an empty body "" is passed through as is.
        if (responseInfo != null && responseInfo.result != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
            JsonStatus status = null;
            // 将后台发送的返回的JSON包含的data项实体类
            try {
                // Malformed JSON throws here and is handled by the catch below.
                status = com.alibaba.fastjson.JSON.parseObject(responseInfo.result.toString(), JsonStatus.class);
            } catch (Exception e) {
                e.printStackTrace();
                if (delegate != null) {
                    // A parse error is reported as a failure with a new HttpException and the
                    // parser's message; the return also skips the traffic logging.
                    delegate.onFailure(new com.lidroid.xutils.exception.HttpException(), e.getMessage());
                }
                return;
            }
            if (status != null) {
                // Status "403" is checked before the generic branch, and its result is the same
                // re-serialized envelope.
                if (status.getStatus().equals("403")) {
                    delegate.onSuccess(new com.lidroid.xutils.http.ResponseInfo(null, com.alibaba.fastjson.JSON.toJSONString(status), false));
                    return;
                }
            }

            // For a status such as "0", the delegate receives the JsonStatus re-serialized by
            // fastjson instead of the raw body, so only fields JsonStatus maps survive.
            if (status != null && !status.getStatus().equals("1")) {
                if (delegate != null) {
                    com.lidroid.xutils.util.LogUtils.d("防止后台传的data不是解析的类型报错，重新构造JsonStatus输出,后台返回失败数据 : \n" + responseInfo.result.toString());
                    delegate.onSuccess(new com.lidroid.xutils.http.ResponseInfo(null, com.alibaba.fastjson.JSON.toJSONString(status), false));
                }
            } else {
                // 调转到对应回调
                if (delegate != null) {
                    // Reached for status "1" and also when parsing returned a null status.
                    delegate.onSuccess(responseInfo);
                }
            }
        } else {
            if (delegate != null) {
                delegate.onSuccess(responseInfo);
            }
        }

        // The byte counts are totals for the app's UID, not the size of this response.
        if (com.lidroid.xutils.util.LogUtils.allowI) {
            int mUid = android.os.Process.myUid();
            long initRecvBytes = TrafficStats.getUidRxBytes(mUid);
            long initSendBytes = TrafficStats.getUidTxBytes(mUid);

            String info = "UID = " + mUid + " ;"
                    + "总收到的字节数  = " + DateFormatChecker.formatBytes(initRecvBytes) + " ;"
                    + "总发送的字节数  = " + DateFormatChecker.formatBytes(initSendBytes);
            com.lidroid.xutils.util.LogUtils.i(info);
        }

    }

    @Override
    public void onFailure(com.lidroid.xutils.exception.HttpException error, String message) {

        if (delegate != null) {

            com.lidroid.xutils.util.LogUtils.e("ExceptionCode : " + error.getExceptionCode() + ";Exception : " + message);
            // The delegate is told about the failure before any toast is shown.
            delegate.onFailure(error, message);
            // 判断网络是否开启
            if (!NetworkUtils.isNetworkAvailable(MCRPStudentApplication.getInstance())) {
                Toast.makeText(MCRPStudentApplication.getInstance(), "网络连接中断，请检查网络设置！", Toast.LENGTH_SHORT).show();
            } else {

                if (error.getCause() instanceof HttpHostConnectException) {
                   Toast.makeText(MCRPStudentApplication.getInstance(), "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                } else if (error.getCause() instanceof ConnectTimeoutException) {
                    com.lidroid.xutils.util.LogUtils.e(Thread.currentThread().getName());
                    Toast.makeText(MCRPStudentApplication.getInstance(), "网络连接超时，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }
}
