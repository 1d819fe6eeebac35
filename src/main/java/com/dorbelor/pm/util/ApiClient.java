/*
 * Builds JSON requests for a remote backend, posts them by HTTP, and records per-call sync status
 * in the local user database. Each public method fills a fresh JSONObject, usually with the
 * caller's id as ownerid and a session key, then hands it to a helper that picks the URL path
 * segment. sendRequest and sendOtherRequest tag the callback with a status key, put the JSON into
 * the single form field para, and postToServer or postToOtherServer send it by POST with a
 * 30-second timeout. serverUrl and otherUrl are shared static state that the posting methods read
 * directly, so getBaseUrl (or a direct assignment) must run before any request. saveStatus and
 * getLastTimeStamp write and read JsonStatus rows keyed by that same callback tag, and some list
 * calls send the stored time back as timestamp.
 */
package com.dorbelor.pm.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.BaseAppTool;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.LostFind;
import com.dorbelor.pm.models.Question;
import com.dorbelor.pm.models.Theme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiClient {


    /**
     * The single shared client, created on first use by getInstance; the class keeps no
     * per-request state of its own apart from the two static URLs.
     */
    private static ApiClient instance = null;
    /**
     * Base address of the main backend. A module name such as user or group is appended with no
     * separator, so any slash the server needs must already end this value.
     */
    public static String serverUrl = "";
    /**
     * Base address of the second backend used by sendOtherRequest, where the method name itself is
     * appended, e.g. otherUrl + getInitInfo. In this class it is filled only inside getBaseUrl,
     * together with serverUrl.
     */
    public static String otherUrl = "";

    /**
     * The outer null test avoids taking the class lock once the client exists; the inner test,
     * made while holding the lock, stops two threads that both saw null from each creating a
     * client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) instance = new ApiClient();
            }
        }
        return instance;
    }

    public static String getBaseUrl() {
        // Loads both addresses from config only while serverUrl is empty; after that the cached
        // serverUrl is returned without rereading. otherUrl is set only on this branch, so it is
        // not reloaded on its own once serverUrl is non-empty.
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = AppInitializer.getConfigValue("Http_Server_API");
            otherUrl = AppInitializer.getConfigValue("Http_Other_API");
        }
        return serverUrl;
    }

    /**
     * 更新状态
     */
    public void saveStatus(Object object, String status, String message, long time) {
        try {
            // The status key comes either from a callback's user tag, as set by sendRequest or
            // sendOtherRequest, or from a plain string; any other argument type keeps the initial
            // value and the row is looked up under it.
            String method = "";
            if (object instanceof RequestCallBack) {
                // For suffixed calls the tag already carries the suffix, e.g. getListGroup_2, so
                // status and time are stored per list type or per group rather than per method
                // name.
                method = (String) ((RequestCallBack) object).getUserTag();
            } else if (object instanceof String) {
                method = (String) object;
            }
            com.lidroid.xutils.util.LogUtils.e("updateStatus ： " + method);
            // Upsert by cmd: find the row with this key or create one, then overwrite status, time
            // and message and call saveOrUpdate, so each key keeps one row holding only the latest
            // outcome and time.
            JsonStatus mDBJsonStatus = (JsonStatus) MCRPStudentApplication.getUserDb().findFirst(Selector.from(JsonStatus.class)
                    .where("cmd", "=", method));
            if (mDBJsonStatus == null) {
                mDBJsonStatus = new JsonStatus();
                mDBJsonStatus.setCmd(method);
            }
            mDBJsonStatus.setStatus(status);
            mDBJsonStatus.setTimeStamp(time);
            mDBJsonStatus.setMessage(message);
            MCRPStudentApplication.getUserDb().saveOrUpdate(mDBJsonStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result callback for uploadFilesWithSession. onUploadSuccess receives the paths from the
     * server reply joined by commas, e.g. a.jpg,b.jpg; onUploadFailed fires on lost network, HTTP
     * failure or a reply that is empty, has a status other than 1, or lacks data.
     */
    public interface UploadListener {
        public void onUploadSuccess(String picvalue);

        public void onUploadFailed();
    }

    /**
     * 获取上次更新时间
     */
    private long getLastTimeStamp(String method) {
        // Reads back the timeStamp that saveStatus stored under the same key. When there is no
        // row, or the lookup throws, it returns 0, so the first request for a key sends timestamp
        // 0.
        try {
            JsonStatus mDBJsonStatus = (JsonStatus) MCRPStudentApplication.getUserDb().findFirst(Selector.from(JsonStatus.class)
                    .where("cmd", "=", method));
            if (mDBJsonStatus != null) {
                return mDBJsonStatus.getTimeStamp();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * These six wrappers differ only in the path segment appended to serverUrl: user, group,
     * activity, circle, dept or vote. The JSON, server method name and callback pass through
     * unchanged.
     */
    private <T> HttpHandler<T> sendUserRequest(String method, JSONObject jsonObject, RequestCallBack<T> requestCallBack) {
        return sendRequest("user", method, jsonObject, requestCallBack);
    }

    private <T> HttpHandler<T> sendGroupRequest(String method, JSONObject jsonObject, RequestCallBack<T> requestCallBack) {
        return sendRequest("group", method, jsonObject, requestCallBack);
    }

    private <T> HttpHandler<T> sendActivityRequest(String method, JSONObject jsonObject, RequestCallBack<T> requestCallBack) {
        return sendRequest("activity", method, jsonObject, requestCallBack);
    }

    private <T> HttpHandler<T> sendCircleRequest(String method, JSONObject jsonObject, RequestCallBack<T> requestCallBack) {
        return sendRequest("circle", method, jsonObject, requestCallBack);
    }

    private <T> HttpHandler<T> sendDeptRequest(String method, JSONObject jsonObject, RequestCallBack<T> requestCallBack) {
        return sendRequest("dept", method, jsonObject, requestCallBack);
    }

    private <T> HttpHandler<T> sendVoteRequest(String method, JSONObject jsonObject, RequestCallBack<T> requestCallBack) {
        return sendRequest("vote", method, jsonObject, requestCallBack);
    }

    private <T> HttpHandler<T> sendRequest(String requestType, String requestMethod, JSONObject jsonObject, RequestCallBack<T> requestCallBack) {
        // method is the local status key and may gain a suffix below; requestMethod stays
        // unchanged and is the name the server receives in the query string.
        String method = requestMethod;
        // 部分接口附带上次保存的时间戳
        if (method.equals("getListGroupUser")) {
            // The group id is appended to the status key, e.g. groupid 42 gives
            // getListGroupUser_42, and the time stored under that key is sent as timestamp. If
            // groupid is absent, Java string concatenation puts the text null into the key.
            method = method + "_" + jsonObject.get("groupid");
            // fluentPut writes into the caller's JSONObject, so the timestamp becomes part of the
            // para body built a few lines below.
            jsonObject.fluentPut("timestamp", getLastTimeStamp(method));
        } else if (method.equals("getListGroup")) {
            // Same scheme keyed by the list type, e.g. type 1 gives getListGroup_1, so each list
            // type keeps its own last-sync time in the JsonStatus table.
            method = method + "_" + jsonObject.get("type");
            jsonObject.fluentPut("timestamp", getLastTimeStamp(method));
        } else if (method.equals("getVoteCommList")) {
            // This key has no suffix: it is the bare method name, so one stored time is shared by
            // every voteid passed to getVoteComments.
            jsonObject.fluentPut("timestamp", getLastTimeStamp(method));
        }
        // Tagging happens before the send so that saveStatus, when handed this callback, rebuilds
        // the same key the timestamp was just read from; other calls get their plain method name
        // as tag.
        requestCallBack.setUserTag(method);
        RequestParams params = new RequestParams();
        // Form-encoded UTF-8 body. The server method goes in the query string and the whole JSON
        // as the single field para, e.g. POST serverUrl+user?method=getMyInfo with para holding
        // session and ownerid.
        params.setContentType("application/x-www-form-urlencoded; charset=utf-8");
        params.addQueryStringParameter("method", requestMethod);
        params.addBodyParameter("para", jsonObject.toJSONString());
        // Logging only; nothing reads this string, and it uses serverUrl as it stands at this
        // moment.
        com.lidroid.xutils.util.LogUtils.e(serverUrl + requestType + "?method=" + requestMethod);
        return postToServer(requestType, params, requestCallBack);
    }

    private <T> HttpHandler<T> postToServer(String requestType, RequestParams params, RequestCallBack<T> requestCallBack) {
        // A new HttpUtils is built for every request with a 30000 ms (30-second) timeout. The
        // caller's callback is passed inside a CallbackWrapper, and the handler that send returns
        // is handed back through every public method.
        HttpUtils http = new HttpUtils();
        http.configTimeout(30000);
        return http.send(HttpRequest.HttpMethod.POST, serverUrl + requestType, params, new CallbackWrapper<T>(requestCallBack));
    }

    public HttpHandler<String> uploadFiles(final Context context, ArrayList<File> uploadFileList, final ApiClient.UploadListener uploadFileListener) {
        // Reads the current user id and session key from the application object at call time, then
        // delegates with the same context, list and listener.
        return uploadFilesWithSession(context, MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), uploadFileList, uploadFileListener);
    }

    public HttpHandler<String> uploadFilesWithSession(final Context context, long userid, String sessionKey, ArrayList<File> uploadFileList, final ApiClient.UploadListener uploadFileListener) {
        HttpHandler<String> handler = null;
        // A null or empty list does nothing at all: no request is made, the listener is not
        // called, and null is returned.
        if (uploadFileList != null && uploadFileList.size() > 0) {
            // Without a network the user sees a long toast and onUploadFailed fires at once; no
            // request is made and the return value is still null.
            if (NetworkUtils.isNetworkAvailable(context)) {
                // This inner callback turns the raw server reply into UploadListener calls;
                // onStart and onLoading only log.
                handler = uploadFile(userid, sessionKey, uploadFileList, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        com.lidroid.xutils.util.LogUtils.e("onStart");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // isUploading separates the upload phase from reading the reply; both log
                        // progress as current/total bytes.
                        if (isUploading)
                            com.lidroid.xutils.util.LogUtils.e("upload: " + current + "/" + total);
                        else
                            com.lidroid.xutils.util.LogUtils.e("reply: " + current + "/" + total);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // HTTP failure: the loading dialog is hidden, a short retry toast is
                        // shown, and the listener is told the upload failed.
                        LoadingDialog.dismissDialog();
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        ToastUtil.showDefaultToast(context, "上传失败,请重新提交...", Toast.LENGTH_SHORT);
                        uploadFileListener.onUploadFailed();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.e("upload: " + responseInfo.result);
                        // Success needs a non-empty body whose status string equals 1
                        // (case-insensitive) and a data array; any other reply falls through to
                        // the failure lines at the end of this method.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JSONObject jsonObject = (JSONObject) JSON.parse(responseInfo.result);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                String content = "";
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        // Each entry gets a leading comma and the first comma is
                                        // cut off afterwards, e.g. data [a.jpg, b.jpg] builds
                                        // ,a.jpg,b.jpg and then a.jpg,b.jpg.
                                        content += "," + jsonArray.getString(i);
                                    }
                                    content = content.substring(1);
                                    uploadFileListener.onUploadSuccess(content);
                                    // Returning here skips the dialog dismissal and failure report
                                    // that follow.
                                    return;
                                }
                            }
                        }
                        // Reached when the body is empty, status is not 1, or data is missing: the
                        // dialog is hidden and failure is reported without a toast.
                        LoadingDialog.dismissDialog();
                        uploadFileListener.onUploadFailed();
                    }
                });
            } else {
                ToastUtil.showDefaultToast(context, "网络连接中断", Toast.LENGTH_LONG);
                uploadFileListener.onUploadFailed();
            }
        }
        return handler;
    }

    public <T> HttpHandler<T> uploadFile(long userid, String sessionKey, List<File> files, RequestCallBack<T> requestCallBack) {
        // Only userId and session go into para; this call uses the key userId where every other
        // call uses ownerid.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("userId", userid);
        jsonObject.fluentPut("session", sessionKey);
        RequestParams params = new RequestParams();
        params.getEntity();
        // The query method is fixed to upload and the path segment is upload as well, so the
        // request goes to serverUrl + upload.
        params.addQueryStringParameter("method", "upload");
        params.addBodyParameter("para", jsonObject.toJSONString());
        // Files become body parts named file0, file1 and so on in list order; a null list sends
        // none. Unlike sendRequest, no form content type is set and no user tag is put on the
        // callback.
        for (int i = 0; files != null && i < files.size(); i++) {
            params.addBodyParameter("file" + i, files.get(i));
        }
        return postToServer("upload", params, requestCallBack);
    }

    /**
     * Group calls identify the acting user as ownerid. userIds is passed through as a single
     * string under userid, with no splitting or checks here.
     */
    public <T> HttpHandler<T> createGroup(long userid, String sessionKey, String groupName, String userIds, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("name", groupName);
        jsonObject.fluentPut("userid", userIds);
        return sendGroupRequest("createGroup", jsonObject, requestCallBack);
    }

    /**
     * The server method is updateGroupName, yet the body also carries synopsis alongside the new
     * name and groupid.
     */
    public <T> HttpHandler<T> updateGroupName(long userid, String sessionKey, long groupId, String newgroupname, String synopsis, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("name", newgroupname);
        jsonObject.fluentPut("synopsis", synopsis);
        jsonObject.fluentPut("groupid", groupId);
        return sendGroupRequest("updateGroupName", jsonObject, requestCallBack);
    }

    /**
     * Sent under the server method delGroup with only ownerid, session and groupid.
     */
    public <T> HttpHandler<T> deleteGroup(long userid, String sessionKey, long groupId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("groupid", groupId);
        return sendGroupRequest("delGroup", jsonObject, requestCallBack);
    }

    /**
     * Removes one member: targetUserId is sent as userid, while ownerid names the acting user.
     */
    public <T> HttpHandler<T> deleteGroupUser(long userid, String sessionKey, long groupId, long targetUserId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("groupid", groupId);
        jsonObject.fluentPut("userid", targetUserId);
        return sendGroupRequest("delGroupUser", jsonObject, requestCallBack);
    }

    /**
     * userIds is a single string sent as userid, the same key that deleteGroupUser fills with one
     * long.
     */
    public <T> HttpHandler<T> addGroupUser(long userid, String sessionKey, long groupId, String userIds, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("groupid", groupId);
        jsonObject.fluentPut("userid", userIds);
        return sendGroupRequest("addGroupUser", jsonObject, requestCallBack);
    }

    /**
     * Sent under closeGroup with ownerid, session and groupid only.
     */
    public <T> HttpHandler<T> closeGroup(long userid, String sessionKey, long groupId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("groupid", groupId);
        return sendGroupRequest("closeGroup", jsonObject, requestCallBack);
    }

    /**
     * Routed through getListGroup, so sendRequest appends type to the status key and adds the time
     * last stored for that type as timestamp.
     */
    public <T> HttpHandler<T> getGroupList(long userid, String sessionKey, int type, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("type", type);
        return sendGroupRequest("getListGroup", jsonObject, requestCallBack);
    }

    /**
     * Routed through getListGroupUser, so sendRequest adds the time last stored for this groupid
     * as timestamp and tags the callback with the suffixed key.
     */
    public <T> HttpHandler<T> getGroupUserList(long userid, String sessionKey, long groupId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("groupid", groupId);
        return sendGroupRequest("getListGroupUser", jsonObject, requestCallBack);
    }

    /**
     * Plain lookup by groupid with no timestamp; the status key is the bare name getGroupInfo.
     */
    public <T> HttpHandler<T> getGroupInfo(long userid, String sessionKey, long groupId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("groupid", groupId);
        return sendGroupRequest("getGroupInfo", jsonObject, requestCallBack);
    }

    /**
     * Sends only the mobile number, with no user id or session key, unlike most calls in this
     * class.
     */
    public <T> HttpHandler<T> requestPassCode(String mobile, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("mobile", mobile);
        return sendUserRequest("getPassCode", jsonObject, requestCallBack);
    }

    /**
     * The code the user received goes under sendcode, and the new password under password; no
     * session key is sent, and the server method is forgetPassSetup.
     */
    public <T> HttpHandler<T> resetPassword(String mobile, String passcode, String newPassword, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("mobile", mobile);
        jsonObject.fluentPut("sendcode", passcode);
        jsonObject.fluentPut("password", newPassword);
        return sendUserRequest("forgetPassSetup", jsonObject, requestCallBack);
    }

    /**
     * Server method vercode, with mobile and sendcode only and no session.
     */
    public <T> HttpHandler<T> verifyCode(String mobile, String sendcode, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("mobile", mobile);
        jsonObject.fluentPut("sendcode", sendcode);
        return sendUserRequest("vercode", jsonObject, requestCallBack);
    }

    /**
     * Server method repass; the old and new passwords both travel in the para JSON of the form
     * body.
     */
    public <T> HttpHandler<T> changePassword(long userid, String sessionKey, String oldPassword, String newPassword, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("oldpassword", oldPassword);
        jsonObject.fluentPut("password", newPassword);
        return sendUserRequest("repass", jsonObject, requestCallBack);
    }

    /**
     * targetUserId is sent as userid, while ownerid names the user asking.
     */
    public <T> HttpHandler<T> getUserSimpleInfo(long userid, String sessionKey, long targetUserId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("userid", targetUserId);
        return sendUserRequest("getSimpleInfo", jsonObject, requestCallBack);
    }

    /**
     * Only session and ownerid are sent, so the reply concerns the calling user.
     */
    public <T> HttpHandler<T> getMyInfo(long userid, String sessionKey, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("ownerid", userid);
        return sendUserRequest("getMyInfo", jsonObject, requestCallBack);
    }

    /**
     * putAll runs after ownerid and session are set, so an entry in params with either key
     * replaces them; all other entries are sent as given.
     */
    public <T> HttpHandler<T> updateMyInfo(long userid, String sessionKey, Map<String, String> params, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.putAll(params);
        return sendUserRequest("updateMyInfo", jsonObject, requestCallBack);
    }

    /**
     * txid is passed unchanged, and this call goes through the user module even though its name
     * mentions a department.
     */
    public <T> HttpHandler<T> getDeptInfo(long userid, String sessionKey, long txid, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("txid", txid);
        return sendUserRequest("getDeptInfo", jsonObject, requestCallBack);
    }

    /**
     * type is passed unchanged with the mobile number under the server method getCode.
     */
    public <T> HttpHandler<T> getVerifyCode(long userid, String sessionKey, String mobile, int type, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("mobile", mobile);
        jsonObject.fluentPut("type", type);
        return sendUserRequest("getCode", jsonObject, requestCallBack);
    }

    /**
     * The code from getVerifyCode goes under sendcode together with the mobile to bind.
     */
    public <T> HttpHandler<T> bindMobile(long userid, String sessionKey, String mobile, String sendcode, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("mobile", mobile);
        jsonObject.fluentPut("sendcode", sendcode);
        return sendUserRequest("bindMobile", jsonObject, requestCallBack);
    }

    /**
     * Sends the mobile number to detach, with ownerid and session.
     */
    public <T> HttpHandler<T> unbindMobile(long userid, String sessionKey, String mobile, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("mobile", mobile);
        return sendUserRequest("unbindMobile", jsonObject, requestCallBack);
    }

    /**
     * targetUserId goes as userid and attentionStatus as isattention, both passed unchanged under
     * the server method attention.
     */
    public <T> HttpHandler<T> setAttention(long userid, String sessionKey, long targetUserId, long attentionStatus, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("userid", targetUserId);
        jsonObject.fluentPut("isattention", attentionStatus);
        return sendUserRequest("attention", jsonObject, requestCallBack);
    }

    /**
     * Adds timestamp itself from the row keyed getListFriendUser, since sendRequest has no branch
     * for this method; the callback tag is that same plain key, so saveStatus updates the matching
     * row.
     */
    public <T> HttpHandler<T> getFriendList(long userid, String sessionKey, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("timestamp", getLastTimeStamp("getListFriendUser"));
        return sendUserRequest("getListFriendUser", jsonObject, requestCallBack);
    }

    /**
     * The search text goes under name with no trimming or checks here.
     */
    public <T> HttpHandler<T> searchUserByName(long userid, String sessionKey, String userName, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("name", userName);
        return sendUserRequest("getListUserByName", jsonObject, requestCallBack);
    }

    /**
     * page and number are passed unchanged; this class does no range checks on paging values.
     */
    public <T> HttpHandler<T> getBlackList(long userid, String sessionKey, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendUserRequest("getListBlackUser", jsonObject, requestCallBack);
    }


    /**
     * Starts from the parsed jsonString, then sets ownerid, session, dcode and circleid, so those
     * four values overwrite any same-named keys that jsonString carried.
     */
    public <T> HttpHandler<T> createActivity(long userid, String sessionKey, String dcode, long circleid, String jsonString, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("dcode", dcode);
        jsonObject.fluentPut("circleid", circleid);
        return sendActivityRequest("createActivity", jsonObject, requestCallBack);
    }

    /**
     * Same overlay as createActivity, with the activity id sent as actid instead of a circle id.
     */
    public <T> HttpHandler<T> updateActivity(long userid, String sessionKey, String dcode, long id, String jsonString, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("dcode", dcode);
        jsonObject.fluentPut("actid", id);
        return sendActivityRequest("updateActivity", jsonObject, requestCallBack);
    }

    /**
     * Server method delActivity with ownerid, session and actid.
     */
    public <T> HttpHandler<T> deleteActivity(long userid, String sessionKey, long id, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        return sendActivityRequest("delActivity", jsonObject, requestCallBack);
    }

    /**
     * Server method getActInfo with ownerid, session and actid.
     */
    public <T> HttpHandler<T> getActivityInfo(long userid, String sessionKey, long id, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        return sendActivityRequest("getActInfo", jsonObject, requestCallBack);
    }

    /**
     * Server method startAct with ownerid, session and actid.
     */
    public <T> HttpHandler<T> startActivity(long userid, String sessionKey, long id, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        return sendActivityRequest("startAct", jsonObject, requestCallBack);
    }

    /**
     * check is passed unchanged under the server method localSetupAct.
     */
    public <T> HttpHandler<T> setActivityLocal(long userid, String sessionKey, long id, int check, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("check", check);
        return sendActivityRequest("localSetupAct", jsonObject, requestCallBack);
    }

    /**
     * Server method endAct with ownerid, session and actid.
     */
    public <T> HttpHandler<T> endActivity(long userid, String sessionKey, long id, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        return sendActivityRequest("endAct", jsonObject, requestCallBack);
    }

    /**
     * Server method enterAct; the body holds ownerid, session and actid.
     */
    public <T> HttpHandler<T> enterActivity(long userid, String sessionKey, long id, String fillcontent, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        return sendActivityRequest("enterAct", jsonObject, requestCallBack);
    }

    /**
     * The server method has the same name as this Java method, exitActivity.
     */
    public <T> HttpHandler<T> exitActivity(long userid, String sessionKey, long id, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        return sendActivityRequest("exitActivity", jsonObject, requestCallBack);
    }

    /**
     * nhvaid is passed as given, with actid, under signInAct.
     */
    public <T> HttpHandler<T> signInActivity(long userid, String sessionKey, long id, String nhvaid, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("nhvaid", nhvaid);
        return sendActivityRequest("signInAct", jsonObject, requestCallBack);
    }

    /**
     * Mirrors signInActivity with the server method signOutAct.
     */
    public <T> HttpHandler<T> signOutActivity(long userid, String sessionKey, long id, String nhvaid, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("nhvaid", nhvaid);
        return sendActivityRequest("signOutAct", jsonObject, requestCallBack);
    }

    /**
     * score and content are passed unchanged under createActScore.
     */
    public <T> HttpHandler<T> createActivityScore(long userid, String sessionKey, long id, int score, String content, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("score", score);
        jsonObject.fluentPut("content", content);
        return sendActivityRequest("createActScore", jsonObject, requestCallBack);
    }

    /**
     * targetUserId is a string here, unlike the long used by group calls; check is passed
     * unchanged under the server method throughPerson.
     */
    public <T> HttpHandler<T> approveActivityUser(long userid, String sessionKey, long id, String targetUserId, int check, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("userid", targetUserId);
        jsonObject.fluentPut("check", check);
        return sendActivityRequest("throughPerson", jsonObject, requestCallBack);
    }

    /**
     * Server method kickActUser with the target as a string under userid.
     */
    public <T> HttpHandler<T> kickActivityUser(long userid, String sessionKey, long id, String targetUserId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("userid", targetUserId);
        return sendActivityRequest("kickActUser", jsonObject, requestCallBack);
    }

    /**
     * setup is passed unchanged under setActManage, with the target as userid.
     */
    public <T> HttpHandler<T> setActivityManage(long userid, String sessionKey, long id, String targetUserId, int setup, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("userid", targetUserId);
        jsonObject.fluentPut("setup", setup);
        return sendActivityRequest("setActManage", jsonObject, requestCallBack);
    }

    /**
     * type, page and number are passed unchanged under listActUser.
     */
    public <T> HttpHandler<T> listActivityUsers(long userid, String sessionKey, long id, int type, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendActivityRequest("listActUser", jsonObject, requestCallBack);
    }

    /**
     * Same fields as setActivityManage, sent under setCaptain.
     */
    public <T> HttpHandler<T> setActivityCaptain(long userid, String sessionKey, long id, String targetUserId, int setup, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", id);
        jsonObject.fluentPut("userid", targetUserId);
        jsonObject.fluentPut("setup", setup);
        return sendActivityRequest("setCaptain", jsonObject, requestCallBack);
    }

    /**
     * type, page and number are passed unchanged under listMycreateActivity.
     */
    public <T> HttpHandler<T> listMyCreatedActivities(long userid, String sessionKey, int type, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendActivityRequest("listMycreateActivity", jsonObject, requestCallBack);
    }

    /**
     * sheid is sent in addition to the paging fields under listMyJoinActivity.
     */
    public <T> HttpHandler<T> listMyJoinedActivities(long userid, String sessionKey, long sheid, int type, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("sheid", sheid);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendActivityRequest("listMyJoinActivity", jsonObject, requestCallBack);
    }

    /**
     * The search text goes under name, together with dcode and paging, under getActListByName.
     */
    public <T> HttpHandler<T> searchActivityByName(long userid, String sessionKey, String dcode, String name, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("name", name);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        jsonObject.fluentPut("dcode", dcode);
        return sendActivityRequest("getActListByName", jsonObject, requestCallBack);
    }

    /**
     * dcode, type, time and the paging values are all passed unchanged under listHotTimeActivity.
     */
    public <T> HttpHandler<T> listHotActivities(long userid, String sessionKey, String dcode, int type, int time, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("dcode", dcode);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("time", time);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendActivityRequest("listHotTimeActivity", jsonObject, requestCallBack);
    }

    /**
     * Paged notices for one activity, with actid, page and number sent unchanged.
     */
    public <T> HttpHandler<T> listActivityNotices(long userid, String sessionKey, long actid, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", actid);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendActivityRequest("listActNotice", jsonObject, requestCallBack);
    }

    /**
     * The parameter order puts actid before userid; actid is still sent as actid and userid as
     * ownerid, with flag unchanged.
     */
    public <T> HttpHandler<T> praiseActivity(long actid, long userid, String sessionKey, int flag, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("actid", actid);
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("flag", flag);
        return sendActivityRequest("actPraise", jsonObject, requestCallBack);
    }

    /**
     * Same fields and parameter order as praiseActivity, sent under actAtten.
     */
    public <T> HttpHandler<T> followActivity(long actid, long userid, String sessionKey, int flag, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("actid", actid);
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("flag", flag);
        return sendActivityRequest("actAtten", jsonObject, requestCallBack);
    }

    /**
     * activeid is sent as actid; type and content are passed unchanged under createActReport.
     */
    public <T> HttpHandler<T> createActivityReport(long userid, String sessionKey, long activeid, long type, String content, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", activeid);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("content", content);
        return sendActivityRequest("createActReport", jsonObject, requestCallBack);
    }

    /**
     * Circle calls take sessionkey in lower case but send it under the same session key; lng and
     * lat are floats written as JSON numbers.
     */
    public <T> HttpHandler<T> createCircle(long userid, String sessionkey, String name, int type, String icon, String notice, String local, float lng, float lat, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("name", name);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("icon", icon);
        jsonObject.fluentPut("notice", notice);
        jsonObject.fluentPut("local", local);
        jsonObject.fluentPut("lng", lng);
        jsonObject.fluentPut("lat", lat);
        return sendCircleRequest("createCircle", jsonObject, requestCallBack);
    }

    /**
     * joinStatus goes as joinstatus; unlike createCircle there is no local field in this body.
     */
    public <T> HttpHandler<T> updateCircle(long userid, String sessionkey, long circleid, String name, int type, String icon, String notice, int joinStatus, float lng, float lat, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("name", name);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("icon", icon);
        jsonObject.fluentPut("notice", notice);
        jsonObject.fluentPut("joinstatus", joinStatus);
        jsonObject.fluentPut("lng", lng);
        jsonObject.fluentPut("lat", lat);
        return sendCircleRequest("updateCircle", jsonObject, requestCallBack);
    }

    /**
     * targetId is sent as circleid under the server method userAddCircle.
     */
    public <T> HttpHandler<T> joinCircle(long userid, String sessionkey, long targetId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", targetId);
        return sendCircleRequest("userAddCircle", jsonObject, requestCallBack);
    }

    /**
     * type is a String here, unlike the int in listCirclesByCreateTime; it is passed unchanged
     * with name, paging and dcode.
     */
    public <T> HttpHandler<T> searchCircleByName(long userid, String sessionkey, String dcode, String type, String name, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("name", name);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        jsonObject.fluentPut("dcode", dcode);
        return sendCircleRequest("getCircleByName", jsonObject, requestCallBack);
    }

    /**
     * Server method getCircleDetail with ownerid, session and circleid.
     */
    public <T> HttpHandler<T> getCircleDetail(long userid, String sessionkey, long circleid, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        return sendCircleRequest("getCircleDetail", jsonObject, requestCallBack);
    }

    /**
     * Only ownerid and session, so the reply concerns the calling user's circles.
     */
    public <T> HttpHandler<T> getMyJoinedCircles(long userid, String sessionkey, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        return sendCircleRequest("getMyJoinCircle", jsonObject, requestCallBack);
    }

    /**
     * page comes before type in the parameter list; all four values go under their own keys under
     * getCircleByCreateTime.
     */
    public <T> HttpHandler<T> listCirclesByCreateTime(long userid, String sessionkey, String dcode, int page, int type, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("number", number);
        jsonObject.fluentPut("dcode", dcode);
        return sendCircleRequest("getCircleByCreateTime", jsonObject, requestCallBack);
    }

    /**
     * Paged members of one circle under getCircleUser.
     */
    public <T> HttpHandler<T> getCircleUsers(long userid, String sessionkey, long circleid, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendCircleRequest("getCircleUser", jsonObject, requestCallBack);
    }

    /**
     * Same fields as getCircleUsers, sent under getPreCircleUser.
     */
    public <T> HttpHandler<T> getPreCircleUsers(long userid, String sessionkey, long circleid, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendCircleRequest("getPreCircleUser", jsonObject, requestCallBack);
    }

    /**
     * Paged activities of one circle under getCircleActivityList.
     */
    public <T> HttpHandler<T> getCircleActivities(long userid, String sessionkey, long circleid, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendCircleRequest("getCircleActivityList", jsonObject, requestCallBack);
    }

    /**
     * circleid is typed Object and is written by fastjson in whatever form the passed value takes,
     * e.g. a number or a string.
     */
    public <T> HttpHandler<T> createCircleNotice(long userid, String sessionkey, Object circleid, int type, int status, String content, String explain, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("status", status);
        jsonObject.fluentPut("content", content);
        jsonObject.fluentPut("explain", explain);
        return sendCircleRequest("createCircleNotice", jsonObject, requestCallBack);
    }

    /**
     * Goes to the dept module rather than circle; moduleid is typed Object and passed unchanged
     * with dcode.
     */
    public <T> HttpHandler<T> createSocialNotice(long userid, String sessionkey, String dcode, Object moduleid, int type, int status, String content, String explain, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("dcode", dcode);
        jsonObject.fluentPut("moduleid", moduleid);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("status", status);
        jsonObject.fluentPut("content", content);
        jsonObject.fluentPut("explain", explain);
        return sendDeptRequest("createSocialNotice", jsonObject, requestCallBack);
    }

    /**
     * Only ownerid and session are sent, under the dept module.
     */
    public <T> HttpHandler<T> getOutsideNotices(long userid, String sessionkey, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        return sendDeptRequest("getOutsideNoticeList", jsonObject, requestCallBack);
    }

    /**
     * targetId is a string sent as userid; setup is passed unchanged.
     */
    public <T> HttpHandler<T> setCircleManage(long userid, String sessionkey, long circleid, String targetId, int setup, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("userid", targetId);
        jsonObject.fluentPut("setup", setup);
        return sendCircleRequest("setCircleManage", jsonObject, requestCallBack);
    }

    /**
     * targetId is a string sent as userid under deleteCircleUser.
     */
    public <T> HttpHandler<T> deleteCircleUser(long userid, String sessionkey, long circleid, String targetId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("userid", targetId);
        return sendCircleRequest("deleteCircleUser", jsonObject, requestCallBack);
    }

    /**
     * targetId and setup are passed unchanged under checkCircleUserList.
     */
    public <T> HttpHandler<T> checkCircleUsers(long userid, String sessionkey, long circleid, String targetId, int setup, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("userid", targetId);
        jsonObject.fluentPut("setup", setup);
        return sendCircleRequest("checkCircleUserList", jsonObject, requestCallBack);
    }

    /**
     * searchCircleUserKey is sent as name, with circleid and paging.
     */
    public <T> HttpHandler<T> searchCircleUserByName(long userid, String sessionkey, long circleid, String searchCircleUserKey, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleid);
        jsonObject.fluentPut("name", searchCircleUserKey);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendCircleRequest("getCircleUserByName", jsonObject, requestCallBack);
    }

    /**
     * Fetches one notice by noticeid under getCircleNotice.
     */
    public <T> HttpHandler<T> getCircleNotice(long userid, String sessionkey, long noticeid, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("noticeid", noticeid);
        return sendCircleRequest("getCircleNotice", jsonObject, requestCallBack);
    }

    /**
     * Paged notices for one circle under getCircleNoticeList.
     */
    public <T> HttpHandler<T> getCircleNotices(long userid, String sessionkey, long circleId, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("circleid", circleId);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendCircleRequest("getCircleNoticeList", jsonObject, requestCallBack);
    }

    /**
     * Goes to the dept module; moduleid is an int here, while createSocialNotice takes an Object.
     */
    public <T> HttpHandler<T> getSocialNotices(long userid, String sessionkey, String dcode, int moduleid, int page, int number, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("dcode", dcode);
        jsonObject.fluentPut("moduleid", moduleid);
        jsonObject.fluentPut("page", page);
        jsonObject.fluentPut("number", number);
        return sendDeptRequest("getSocialNoticeList", jsonObject, requestCallBack);
    }

    /**
     * commentContent is sent as content under createCircleNoticeComments.
     */
    public <T> HttpHandler<T> commentCircleNotice(long userid, String sessionkey, long noticeid, String commentContent, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("noticeid", noticeid);
        jsonObject.fluentPut("content", commentContent);
        return sendCircleRequest("createCircleNoticeComments", jsonObject, requestCallBack);
    }


    /**
     * Server method delCircleNotice with ownerid, session and noticeid.
     */
    public <T> HttpHandler<T> deleteCircleNotice(long userid, String sessionkey, long noticeid, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("noticeid", noticeid);
        return sendCircleRequest("delCircleNotice", jsonObject, requestCallBack);
    }

    /**
     * type and content are passed unchanged under createCircleNoticeReport.
     */
    public <T> HttpHandler<T> reportCircleNotice(long userid, String sessionkey, long noticeid, long type, String content, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("noticeid", noticeid);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("content", content);
        return sendCircleRequest("createCircleNoticeReport", jsonObject, requestCallBack);
    }

    /**
     * isPraised is sent under the key check, unchanged, under createCircleNoticePraise.
     */
    public <T> HttpHandler<T> praiseCircleNotice(long userid, String sessionkey, long noticeid, int isPraised, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("noticeid", noticeid);
        jsonObject.fluentPut("check", isPraised);
        return sendCircleRequest("createCircleNoticePraise", jsonObject, requestCallBack);
    }

    /**
     * Reports a user: targetid goes as userid, with type and content, through the user module.
     */
    public <T> HttpHandler<T> sendReport(long userid, String sessionkey, long targetid, long type, String content, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userid", targetid);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("content", content);
        return sendUserRequest("sendReport", jsonObject, requestCallBack);
    }

    /**
     * appId, appType and appVersion go as appid, type and version, unchanged.
     */
    public <T> HttpHandler<T> getApp(long userid, String sessionkey, int appId, int appType, int appVersion, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("appid", appId);
        jsonObject.fluentPut("type", appType);
        jsonObject.fluentPut("version", appVersion);
        return sendUserRequest("getApp", jsonObject, requestCallBack);
    }

    /**
     * voteId goes as voteid and reportType as type under createVoteReport.
     */
    public <T> HttpHandler<T> createVoteReport(long userid, String sessionkey, long voteId, long reportType, String content, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("voteid", voteId);
        jsonObject.fluentPut("type", reportType);
        jsonObject.fluentPut("content", content);
        return sendVoteRequest("createVoteReport", jsonObject, requestCallBack);
    }

    /**
     * flag is passed unchanged under consoleVotePraise.
     */
    public <T> HttpHandler<T> praiseVote(long userid, String sessionKey, long voteId, int flag, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("voteid", voteId);
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("flag", flag);
        return sendVoteRequest("consoleVotePraise", jsonObject, requestCallBack);
    }

    /**
     * Server method delVote with voteid, ownerid and session.
     */
    public <T> HttpHandler<T> deleteVote(long userid, String sessionKey, long voteId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("voteid", voteId);
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        return sendVoteRequest("delVote", jsonObject, requestCallBack);
    }

    /**
     * The comment text is sent as content under createVoteComm.
     */
    public <T> HttpHandler<T> createVoteComment(long userid, String sessionKey, long voteId, String comment, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("voteid", voteId);
        jsonObject.fluentPut("content", comment);
        return sendVoteRequest("createVoteComm", jsonObject, requestCallBack);
    }

    /**
     * 发布投票：主题及其选项
     */
    public <T> HttpHandler<T> createVote(long userid, String sessionKey, Theme theme, RequestCallBack<T> requestCallBack) {
        // The whole Theme object is wrapped in a one-element JSONArray that fastjson writes out
        // when para is built; its name is also copied to the top-level name key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("name", theme.getName());
        jsonObject.fluentPut("theme", new JSONArray().fluentAdd(theme));
        return sendVoteRequest("createVote", jsonObject, requestCallBack);
    }

    /**
     * Server method getVoteInfo with ownerid, session and voteid.
     */
    public <T> HttpHandler<T> getVoteInfo(long userid, String sessionKey, long voteId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("voteid", voteId);
        return sendVoteRequest("getVoteInfo", jsonObject, requestCallBack);
    }

    /**
     * Routed through getVoteCommList, so sendRequest adds the time stored under that shared key as
     * timestamp.
     */
    public <T> HttpHandler<T> getVoteComments(long userid, String sessionKey, long voteId, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("voteid", voteId);
        return sendVoteRequest("getVoteCommList", jsonObject, requestCallBack);
    }

    /**
     * 投票
     *
     * @param optionIds 逗号分隔的所选选项id
     */
    public <T> HttpHandler<T> castVote(long userid, String sessionKey, long voteId, String optionIds, RequestCallBack<T> requestCallBack) {
        // optionIds goes as one string under optionid, e.g. 3,5 for two chosen options; no
        // splitting happens here.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("voteid", voteId);
        jsonObject.fluentPut("optionid", optionIds);
        return sendVoteRequest("castVote", jsonObject, requestCallBack);
    }


    /**
     * The email address is passed unchanged with actid under the server method export.
     */
    public <T> HttpHandler<T> exportActivity(long userid, String sessionKey, long actid, String email, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", userid);
        jsonObject.fluentPut("session", sessionKey);
        jsonObject.fluentPut("actid", actid);
        jsonObject.fluentPut("email", email);
        return sendActivityRequest("export", jsonObject, requestCallBack);
    }

    /**
     * Only dcode is sent, with no user id or session, under the dept module.
     */
    public <T> HttpHandler<T> getSchoolList(String dcode, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("dcode", dcode);
        return sendDeptRequest("getSchoolList", jsonObject, requestCallBack);
    }

    /**
     * Same as postToServer but against otherUrl, where the path segment is the method name itself
     * rather than a module name.
     */
    private <T> HttpHandler<T> postToOtherServer(String requestType, RequestParams params, RequestCallBack<T> requestCallBack) {
        HttpUtils http = new HttpUtils();
        http.configTimeout(30000);
        return http.send(HttpRequest.HttpMethod.POST, otherUrl + requestType, params, new CallbackWrapper<T>(requestCallBack));
    }

    private <T> HttpHandler<T> sendOtherRequest(String method, JSONObject jsonObject, RequestCallBack<T> requestCallBack) {
        // The tag is the bare method name with no suffix, and no method query parameter is added
        // because the path already names the call.
        requestCallBack.setUserTag(method);
        RequestParams params = new RequestParams();
        params.setContentType("application/x-www-form-urlencoded; charset=utf-8");
        params.addBodyParameter("para", jsonObject.toJSONString());
        com.lidroid.xutils.util.LogUtils.e(otherUrl + method);
        return postToOtherServer(method, params, requestCallBack);
    }

    /**
     * 分页获取日常动态
     */
    public <T> HttpHandler<T> getDailyActions(long owerid, String sessionkey, int year, int pageNo, int pageSize, RequestCallBack<T> requestCallBack) {
        // userType is fixed at 0 here, while the lost-and-found and question calls take it as a
        // parameter; year and paging are passed unchanged.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", 0);
        jsonObject.fluentPut("year", year);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        return sendOtherRequest("getDailyActionByPage", jsonObject, requestCallBack);
    }

    /**
     * 获取初始化信息
     */
    public <T> HttpHandler<T> getInitInfo(long owerid, String sessionkey, RequestCallBack<T> requestCallBack) {
        // Sends ownerid, session and userType 0 under getInitInfo.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", 0);
        return sendOtherRequest("getInitInfo", jsonObject, requestCallBack);
    }

    /**
     * 分页获取新闻信息
     */
    public <T> HttpHandler<T> getNewsList(long owerid, String sessionkey, long schoolId, int pageNo, int pageSize, RequestCallBack<T> requestCallBack) {
        // schoolId, pageNo and pageSize are passed unchanged with userType 0.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", 0);
        jsonObject.fluentPut("schoolId", schoolId);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        return sendOtherRequest("getNewsByPage", jsonObject, requestCallBack);
    }


    /**
     * 获取信息列表
     */
    public <T> HttpHandler<T> getMessageList(long owerid, String sessionkey, long schoolId, int pageNo, int pageSize, RequestCallBack<T> requestCallBack) {
        // Same fields as getNewsList, sent under getMessageByPage.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", 0);
        jsonObject.fluentPut("schoolId", schoolId);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        return sendOtherRequest("getMessageByPage", jsonObject, requestCallBack);
    }

    public <T> HttpHandler<T> getMessageById(long owerid, String sessionkey, long id, RequestCallBack<T> requestCallBack) {
        // Sends type 0 rather than the userType key the neighbouring calls use, plus the message
        // id.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("type", 0);
        jsonObject.fluentPut("id", id);
        return sendOtherRequest("getMessageById", jsonObject, requestCallBack);
    }

    /**
     * 修改应用工具
     */
    public <T> HttpHandler<T> updateAppTools(int userType, long owerid, String sessionkey, List<BaseAppTool> tools, RequestCallBack<T> requestCallBack) {
        // The tools are copied into a JSONArray and written out by fastjson as objects when para
        // is built.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        JSONArray list = new JSONArray();
        list.addAll(tools);
        jsonObject.fluentPut("tools", list);
        return sendOtherRequest("updateAppToolsByUserId", jsonObject, requestCallBack);
    }

    /**
     * 增加失物招领
     *
     * @param urls 逗号分隔的图片路径
     */
    public <T> HttpHandler<T> addLostFind(long owerid, String sessionkey, int userType, int type, long schoolId, String title, String content, int lfStatu, int itemStatu, String urls, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("schoolId", schoolId);
        jsonObject.fluentPut("title", title);
        jsonObject.fluentPut("content", content);
        jsonObject.fluentPut("lfStatu", lfStatu);
        jsonObject.fluentPut("itemStatu", itemStatu);
        // Fills imgPath1 to imgPath6, given paths first and blanks after, e.g. a.png,b.png gives
        // imgPath1 a.png, imgPath2 b.png and imgPath3 to imgPath6 empty. A null urls gives six
        // empty keys; more than six entries yields keys beyond imgPath6 because the first loop has
        // no cap.
        if (urls != null) {
            String[] url = urls.split(",");
            if (url != null && url.length > 0) {
                int i = 0;
                for (; i < url.length; i++) {
                    jsonObject.fluentPut("imgPath" + (i + 1), url[i]);
                }
                // i continues from the first loop, so only the slots left after the given paths
                // are blanked.
                for (; i < 6; i++) {
                    jsonObject.fluentPut("imgPath" + (i + 1), "");
                }
            }
        } else {
            for (int i = 0; i < 6; i++) {
                jsonObject.fluentPut("imgPath" + (i + 1), "");
            }
        }
        return sendOtherRequest("addLostFind", jsonObject, requestCallBack);
    }

    /**
     * 删除失物信息
     */
    public <T> HttpHandler<T> deleteLostFind(long owerid, String sessionkey, int userType, long lostFindId, RequestCallBack<T> requestCallBack) {
        // lostFindId is sent as id together with userType.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("id", lostFindId);
        return sendOtherRequest("deleteLostFind", jsonObject, requestCallBack);
    }

    /**
     * 获取 LostFind和Comment
     */
    public <T> HttpHandler<T> getLostFindAndComments(long owerid, String sessionkey, int userType, long id, int pageSize, RequestCallBack<T> requestCallBack) {
        // id and pageSize are passed unchanged under getLostFindAndCommet.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("id", id);
        jsonObject.fluentPut("pageSize", pageSize);
        return sendOtherRequest("getLostFindAndCommet", jsonObject, requestCallBack);
    }


    /**
     * 修改状态
     */
    public <T> HttpHandler<T> updateLostFindStatus(long owerid, String sessionkey, int userType, long id, int status, RequestCallBack<T> requestCallBack) {
        // status is sent under the key itemStatu.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("id", id);
        jsonObject.fluentPut("itemStatu", status);
        return sendOtherRequest("updateLostFindStatu", jsonObject, requestCallBack);
    }

    /**
     * 修改失物招领：名称、描述和图片
     */
    public <T> HttpHandler<T> updateLostFind(long owerid, String sessionkey, int userType, LostFind lostFind, RequestCallBack<T> requestCallBack) {
        // All six image paths are taken from the model as they are, so this call does not pad or
        // split them the way addLostFind does.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("id", lostFind.getId());
        jsonObject.fluentPut("title", lostFind.getTitle());
        jsonObject.fluentPut("content", lostFind.getContent());
        jsonObject.fluentPut("imgPath1", lostFind.getImgPath1());
        jsonObject.fluentPut("imgPath2", lostFind.getImgPath2());
        jsonObject.fluentPut("imgPath3", lostFind.getImgPath3());
        jsonObject.fluentPut("imgPath4", lostFind.getImgPath4());
        jsonObject.fluentPut("imgPath5", lostFind.getImgPath5());
        jsonObject.fluentPut("imgPath6", lostFind.getImgPath6());
        return sendOtherRequest("updateLostFind", jsonObject, requestCallBack);
    }

    /**
     * 获取学校失物招领
     */
    public <T> HttpHandler<T> getSchoolLostFinds(long owerid, String sessionkey, int userType, int pageNo, int pageSize, long schoolId, String search, RequestCallBack<T> requestCallBack) {
        // Paging, schoolId and search are passed unchanged under getSchoolLostFindByPage.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        jsonObject.fluentPut("schoolId", schoolId);
        jsonObject.fluentPut("search", search);
        return sendOtherRequest("getSchoolLostFindByPage", jsonObject, requestCallBack);
    }

    /**
     * 获取我的失物招领
     */
    public <T> HttpHandler<T> getMineLostFinds(long owerid, String sessionkey, int userType, int pageNo, int pageSize, RequestCallBack<T> requestCallBack) {
        // Only paging values beyond the usual ownerid, session and userType.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        return sendOtherRequest("getMineLostFindByPage", jsonObject, requestCallBack);
    }

    /**
     * 增加失物招领评论
     */
    public <T> HttpHandler<T> addLostFindComment(long owerid, String sessionkey, int userType, String content, long lostFindId, RequestCallBack<T> requestCallBack) {
        // lostFindId is sent as lfId with the comment text as content.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("content", content);
        jsonObject.fluentPut("lfId", lostFindId);
        return sendOtherRequest("addLostFindComent", jsonObject, requestCallBack);
    }

    /**
     * 分页获取失物招领评论
     */
    public <T> HttpHandler<T> getLostFindComments(long owerid, String sessionkey, int userType, long lostFindId, int pageNo, int pageSize, RequestCallBack<T> requestCallBack) {
        // lostFindId is sent as lfId together with the paging values.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("lfId", lostFindId);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        return sendOtherRequest("getLostFindComentByPage", jsonObject, requestCallBack);
    }

    /**
     * 新增问题
     *
     * @param urls 逗号分隔的图片路径
     */
    public <T> HttpHandler<T> addQuestion(long owerid, String sessionkey, int userType, int type, long schoolId, String content, long teacherId, String urls, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("schoolId", schoolId);
        jsonObject.fluentPut("content", content);
        jsonObject.fluentPut("teacherId", teacherId);
        // Same six-slot image padding as addLostFind, e.g. one path fills imgPath1 and blanks
        // imgPath2 to imgPath6.
        if (urls != null) {
            String[] url = urls.split(",");
            if (url != null && url.length > 0) {
                int i = 0;
                for (; i < url.length; i++) {
                    jsonObject.fluentPut("imgPath" + (i + 1), url[i]);
                }
                for (; i < 6; i++) {
                    jsonObject.fluentPut("imgPath" + (i + 1), "");
                }
            }
        } else {
            for (int i = 0; i < 6; i++) {
                jsonObject.fluentPut("imgPath" + (i + 1), "");
            }
        }
        return sendOtherRequest("addQuestion", jsonObject, requestCallBack);
    }

    /**
     * 删除问题区Item
     */
    public <T> HttpHandler<T> deleteQuestion(long owerid, String sessionkey, int userType, long id, RequestCallBack<T> requestCallBack) {
        // The question id is sent as id together with userType.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("id", id);
        return sendOtherRequest("deleteQuestion", jsonObject, requestCallBack);
    }

    /**
     * 修改问题区Item状态
     */
    public <T> HttpHandler<T> updateQuestionStatus(long owerid, String sessionkey, int userType, long id, int statu, RequestCallBack<T> requestCallBack) {
        // statu is passed unchanged under updateQuestionStatu.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("id", id);
        jsonObject.fluentPut("statu", statu);
        return sendOtherRequest("updateQuestionStatu", jsonObject, requestCallBack);
    }

    /**
     * 修改问题区Item：内容和图片
     */
    public <T> HttpHandler<T> updateQuestion(long owerid, String sessionkey, int userType, Question question, RequestCallBack<T> requestCallBack) {
        // content and all six image paths are taken from the model as they are, without padding.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("id", question.getId());
        jsonObject.fluentPut("content", question.getContent());
        jsonObject.fluentPut("imgPath1", question.getImgPath1());
        jsonObject.fluentPut("imgPath2", question.getImgPath2());
        jsonObject.fluentPut("imgPath3", question.getImgPath3());
        jsonObject.fluentPut("imgPath4", question.getImgPath4());
        jsonObject.fluentPut("imgPath5", question.getImgPath5());
        jsonObject.fluentPut("imgPath6", question.getImgPath6());
        return sendOtherRequest("updateQuestion", jsonObject, requestCallBack);
    }

    /**
     * 获取问题详情
     */
    public <T> HttpHandler<T> getQuestionAndAnswers(long owerid, String sessionkey, int userType, long id, int pageSize, RequestCallBack<T> requestCallBack) {
        // id and pageSize are passed unchanged under getQuestionAndAnswer.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("id", id);
        jsonObject.fluentPut("pageSize", pageSize);
        return sendOtherRequest("getQuestionAndAnswer", jsonObject, requestCallBack);
    }

    /**
     * 获取本校问题集合
     */
    public <T> HttpHandler<T> getSchoolQuestionByPage(long owerid, String sessionkey, int userType, int pageNo, int pageSize, long schoolId, int statu, String search, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        jsonObject.fluentPut("schoolId", schoolId);
        // statu is put into para only when it equals 0; any other value leaves the key out of the
        // request.
        if (statu == 0) {
            jsonObject.fluentPut("statu", statu);
        }
        jsonObject.fluentPut("search", search);
        return sendOtherRequest("getSchoolQuestionByPage", jsonObject, requestCallBack);
    }

    /**
     * 个人问答
     */
    public <T> HttpHandler<T> getMineQuestionByPage(long owerid, String sessionkey, int userType, int pageNo, int pageSize, int statu, String search, RequestCallBack<T> requestCallBack) {
        // Paging and search are passed unchanged under getMineQuestionByPage.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        jsonObject.fluentPut("search", search);
        return sendOtherRequest("getMineQuestionByPage", jsonObject, requestCallBack);
    }

    /**
     * 增加问答评论
     *
     * @param urls 逗号分隔的图片路径
     */
    public <T> HttpHandler<T> addAnswer(long owerid, String sessionkey, int userType, int type, long questionId, String content, String urls, RequestCallBack<T> requestCallBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("type", type);
        jsonObject.fluentPut("questionId", questionId);
        jsonObject.fluentPut("content", content);
        // Same six-slot image padding as addLostFind and addQuestion.
        if (urls != null) {
            String[] url = urls.split(",");
            if (url != null && url.length > 0) {
                int i = 0;
                for (; i < url.length; i++) {
                    jsonObject.fluentPut("imgPath" + (i + 1), url[i]);
                }
                for (; i < 6; i++) {
                    jsonObject.fluentPut("imgPath" + (i + 1), "");
                }
            }
        } else {
            for (int i = 0; i < 6; i++) {
                jsonObject.fluentPut("imgPath" + (i + 1), "");
            }
        }
        return sendOtherRequest("addAnswer", jsonObject, requestCallBack);
    }

    /**
     * 获取评论集合
     */
    public <T> HttpHandler<T> getAnswers(long owerid, String sessionkey, int userType, long questionId, int pageNo, int pageSize, RequestCallBack<T> requestCallBack) {
        // questionId and paging are passed unchanged under getAnswerByPage.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("userType", userType);
        jsonObject.fluentPut("questionId", questionId);
        jsonObject.fluentPut("pageNo", pageNo);
        jsonObject.fluentPut("pageSize", pageSize);
        return sendOtherRequest("getAnswerByPage", jsonObject, requestCallBack);
    }

    /**
     * 获取广告
     */
    public <T> HttpHandler<T> getAds(long owerid, String sessionkey, long schoolId, long padding, RequestCallBack<T> requestCallBack) {
        // Goes to the main server's user module, not the second server, with schoolId and padding
        // passed unchanged.
        JSONObject jsonObject = new JSONObject();
        jsonObject.fluentPut("ownerid", owerid);
        jsonObject.fluentPut("session", sessionkey);
        jsonObject.fluentPut("schoolId", schoolId);
        jsonObject.fluentPut("padding", padding);
        return sendUserRequest("getAds", jsonObject, requestCallBack);
    }

}
