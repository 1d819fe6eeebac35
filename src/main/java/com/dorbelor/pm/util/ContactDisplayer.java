/*
 * Fills a name TextView and an icon ImageView for a user, a group, a group member or an
 * announcement account. It looks first in the local ContactCache table and falls back to a remote
 * ApiClient call. Every load ends by posting a Message to ContactHandler, which runs on the main
 * looper and writes into whichever views the instance holds at that moment. A static loadingKeys
 * map, shared by all instances, lets only the first caller for a key start a remote request while
 * a placeholder is shown; the handler or the failure callback clears the key. Images go through
 * loadImage, which keeps a static per-URL drawable cache and a list of views waiting on each URL,
 * while the two static lookups read the table synchronously and return null on a miss.
 */
package com.dorbelor.pm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenlatra.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ContactCache;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.JsonResultFriend;
import com.dorbelor.pm.models.JsonResultGroup;
import com.dorbelor.pm.models.JsonResultTeam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactDisplayer {
	/**
	 * Keys of remote loads in flight: the kid string for users, members and announcement accounts,
	 * or the group id as decimal text for groups. It is static, so two displayers binding the same
	 * kid share one request; a value counts as loading when it is non-null and non-empty.
	 */
	private static HashMap<String,String> loadingKeys = null;
	/**
	 * Each bind method overwrites these targets, and the handler reads them only when a message is
	 * handled, so rebinding before then redirects the pending update to the new views.
	 */
	TextView nameView;
	ImageView iconView;
	/**
	 * Set only by the group branches of bindWithViews and bindNameView; loadGroup and
	 * loadMemberInfo put this field under "groupId" in their local-load messages.
	 */
	int currentGroupId;
	/**
	 * Created per instance; its constructor ties it to the main looper, so messages posted from
	 * network callbacks are applied on the UI thread.
	 */
	Handler handler = new ContactHandler();

	/**
	 * Creates the shared map on first construction; the instance load methods depend on it, while
	 * the static lookups do not touch it.
	 */
	public ContactDisplayer() {
		if (loadingKeys == null)
			loadingKeys = new HashMap<String, String>();
	}
	
	/**
	 * 直接查询数据库获得联系人名称，如果获得就会返回
	 * 不继续再去远程加载
	 */
	public static String getContactName(Context context, String kid, int groupId) {
		// Reads only the local table and never starts a network call. With groupId 0 the kid's
		// user id picks the row type: above 20000000 a type 3 row, otherwise type 1; a non-zero
		// groupId reads a type 2 row by that id. A database error is printed and the method falls
		// through to null.
		try {
			if (groupId == 0) {
				KID contactKID = new KID(kid);
				if (contactKID.getUserId() > 20000000) {
					ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
							.where("id", "=", contactKID.getUserId())
							.and("type", "=", 3));
					if (contactCache != null) return contactCache.getName();
					// On a type 3 miss, createSystemContact returns a built-in name for a few
					// fixed ids and stores the row, so the next call finds it in the table; for
					// any other id it returns null and so does this method.
					contactCache = createSystemContact(context, contactKID.getUserId());//创建系统联系人
					if (contactCache != null) return contactCache.getName();
				} else {
					ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
							.where("id", "=", contactKID.getUserId())
							.and("type", "=", 1));
					if (contactCache != null) return contactCache.getName();
				}
			} else {
				ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
						.where("id", "=", groupId)
						.and("type", "=", 2));
				if (contactCache != null) return contactCache.getName();
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 直接查询数据库获得联系人图标，如果获得就会返回
	 * 不继续在远程下载
	 * return : 可能返回null
	 */
	public static String getContactIcon(Context context, String kid, int groupId) {
		// Same lookup as getContactName but returns the icon field, and for groupId 0 reads only
		// type 1 rows, so an id above 20000000 yields null unless a type 1 row exists for it.
		try {
			if (groupId == 0) {
				KID contactKID = new KID(kid);				
				ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
						.where("id", "=", contactKID.getUserId())
						.and("type", "=", 1));
				if (contactCache != null) return contactCache.getIcon();
			} else {
				ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
						.where("id", "=", groupId)
						.and("type", "=", 2));
				if (contactCache != null) return contactCache.getIcon();
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sets both views and dispatches by id: groupId 0 with a user id of 20000000 or more goes to
	 * loadTeam, below that to loadUser, and a non-zero groupId to loadGroup. Example: groupId 0
	 * and user id 20201641 takes loadTeam.
	 */
	public void bindWithViews(String kid, int groupId, TextView nameText, ImageView iconImage) {
		nameView = nameText;
		iconView = iconImage;
		if (groupId == 0) {
			KID k = new KID(kid);
			if (k.getUserId() >= 20000000)
				loadTeam(kid);
			else
				loadUser(kid);
		}
		else {
			currentGroupId = groupId;
			loadGroup(groupId);
		}
	}
	
	/**
	 * 绑定名称View
	 */
	public void bindNameView(String kid, int groupId, TextView nameText) {
		// Like bindWithViews but leaves iconView as a previous bind set it, so an icon view bound
		// earlier on this instance still receives the update.
		nameView = nameText;
		if (groupId == 0) {
			KID k = new KID(kid);
			if (k.getUserId() >= 20000000)
				loadTeam(kid);
			else
				loadUser(kid);
		}
		else {
			currentGroupId = groupId;
			loadGroup(groupId);
		}
	}

	/**
	 * 绑定图片和名称View
	 */
	public void bindIconAndName(String kid, int groupId, ImageView iconImage, TextView nameText) {
		iconView = iconImage;
		nameView = nameText;
		// A positive groupId means the kid is shown as a member through its own user row; a
		// negative groupId falls to the else branch and is handled like 0. currentGroupId is not
		// updated on this path.
		if (groupId > 0)
			loadMemberInfo(groupId, kid);
		else {
			KID k = new KID(kid);
			if (k.getUserId() >= 20000000)
				loadTeam(kid);
			else
				loadUser(kid);
		}
	}
	
	/**
	 * Always treats the kid as a plain user, whatever its id range, and keeps whatever nameView
	 * was set earlier.
	 */
	public void bindIcon(String kid, ImageView iconImage) {
		iconView = iconImage;
		loadUser(kid);
	}

	/**
	 * A cache hit posts message 2 and returns without touching loadingKeys. On a miss, only the
	 * first caller for this kid posts placeholder 4 and requests the user; a later caller on
	 * another instance gets neither a placeholder nor an update, so its views keep what they
	 * showed.
	 */
	public void loadUser(final String userkid) {
		KID kid = new KID(userkid);
		try {
			ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
					.where("id", "=", kid.getUserId())
					.and("type", "=", 1));
			if (contactCache != null) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("kid", userkid);
				data.putSerializable("ContactCache", contactCache);
				msg.setData(data);
				msg.what = 2;//直接在本地加载
				msg.sendToTarget();
				return;
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		String isLoading = loadingKeys.get(userkid);
		if (isLoading == null || isLoading.equals("")) {
			// The kid is marked before the request so a second bind for it while this one is
			// pending is skipped.
			loadingKeys.put(userkid, userkid);

			// The placeholder is queued before the request, so on the same looper it is handled
			// ahead of the success message that overwrites it.
			Message msg = handler.obtainMessage();
			msg.what = 4;//未知账号
			msg.sendToTarget();

			ApiClient.getInstance().getUserSimpleInfo(MCRPStudentApplication.getCurrentUserId(),
					MCRPStudentApplication.getInstance().getSessionKey(),
					kid.getUserId(),
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException t, String strMsg) {
							// Clearing the key on failure lets the next bind retry; the views keep
							// the placeholder.
							loadingKeys.remove(userkid);
						}
						
						@Override
						public void onSuccess(final com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
							if (responseinfo == null || TextUtils.isEmpty(responseinfo.result))
								return;
							// Parsed here only to decide whether to post; the raw string is sent
							// and parsed again in the handler, which also stores the result.
							JsonResultFriend results = JSON.parseObject(responseinfo.result, JsonResultFriend.class);
							if (results.getStatus().equals("1") && results.getData() != null) {
								Message msg = handler.obtainMessage();
								Bundle data = new Bundle();
								data.putString("kid", userkid);
								data.putString("resultString", responseinfo.result);
								msg.setData(data);
								msg.what = 0;//成功加载
								msg.sendToTarget();
							}
						}
			});
		}
	}
	
	/**
	 * Same cache, placeholder and request pattern as loadUser, for type 2 rows, keyed in
	 * loadingKeys by the id as text, so 42 becomes "42".
	 */
	public void loadGroup(int groupid) {
		try {
			ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
					.where("id", "=", groupid)
					.and("type", "=", 2));
			if (contactCache != null) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("groupId", currentGroupId);
				data.putSerializable("ContactCache", contactCache);
				msg.setData(data);
				msg.what = 3;//直接在本地加载
				msg.sendToTarget();
				return;
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		String isLoading = loadingKeys.get(""+groupid);
		if (isLoading == null || isLoading.equals("")) {
			loadingKeys.put(""+groupid, ""+groupid);

			Message msg = handler.obtainMessage();
			msg.what = 5;//未知账号
			msg.sendToTarget();

			ApiClient.getInstance().getGroupInfo(MCRPStudentApplication.getInstance().getCurrentUserId(),
					MCRPStudentApplication.getInstance().getSessionKey(),
					groupid,
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
							loadingKeys.remove(""+groupid);
						}
						
						@Override
						public void onSuccess(final com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
							if (responseinfo == null || TextUtils.isEmpty(responseinfo.result))
								return;
							JsonResultGroup results = JSON.parseObject(responseinfo.result, JsonResultGroup.class);
							if (results.getStatus().equals("1") && results.getData() != null) {
								Message msg = handler.obtainMessage();
								Bundle data = new Bundle();
								// The key "groupid" is what case 1 reads back to clear the
								// matching loadingKeys entry.
								data.putInt("groupid", groupid);
								data.putString("resultString", responseinfo.result);
								msg.setData(data);
								msg.what = 1;//成功加载
								msg.sendToTarget();
							}
						}
					});
		}
	}

	/**
	 * 加载组成员信息
	 */
	public void loadMemberInfo(int groupid, final String kid) {
		// The lookup uses only the kid's user id against type 1 rows. Unlike loadUser, the success
		// callback posts message 7 without checking the response; the handler does the empty and
		// status checks.
		try {
			ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
					.where("id", "=", new KID(kid).getUserId())
					.and("type", "=", 1));
			if (contactCache != null) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("groupId", currentGroupId);
				data.putSerializable("ContactCache", contactCache);
				msg.setData(data);
				msg.what = 6;//直接在本地加载
				msg.sendToTarget();
				return;
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		String isLoading = loadingKeys.get(kid);
		if (isLoading == null || isLoading.equals("")) {
			loadingKeys.put(kid, kid);

			Message msg = handler.obtainMessage();
			msg.what = 4;//未知账号
			msg.sendToTarget();

			ApiClient.getInstance().getUserSimpleInfo(MCRPStudentApplication.getCurrentUserId(),
					MCRPStudentApplication.getInstance().getSessionKey(),
					new KID(kid).getUserId(),
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
							loadingKeys.remove(kid);
						}
						
						@Override
						public void onSuccess(final com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
							Message msg = handler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("resultString", responseinfo.result);
							data.putString("kid", kid);
							msg.setData(data);
							msg.what = 7;//成功加载
							msg.sendToTarget();
						}
			});
		}
	}

	/**
	 * Announcement-account variant: type 3 rows, placeholder 8 and a request through getDeptInfo.
	 * A local hit supplies only the name, since every announcement case sets the icon from a fixed
	 * drawable.
	 */
	public void loadTeam(final String userkid) {
		KID kid = new KID(userkid);
		try {
			ContactCache contactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
					.where("id", "=", kid.getUserId())
					.and("type", "=", 3));
			if (contactCache != null) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("kid", userkid);
				data.putSerializable("ContactCache", contactCache);
				msg.setData(data);
				msg.what = 9;//直接在本地加载
				msg.sendToTarget();
				return;
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		String isLoading = loadingKeys.get(userkid);
		if (isLoading == null || isLoading.equals("")) {
			loadingKeys.put(userkid, userkid);

			Message msg = handler.obtainMessage();
			msg.what = 8;//公告账号
			msg.sendToTarget();

			ApiClient.getInstance().getDeptInfo(MCRPStudentApplication.getCurrentUserId(),
					MCRPStudentApplication.getInstance().getSessionKey(),
					kid.getUserId(),
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException t, String strMsg) {
							com.lidroid.xutils.util.LogUtils.e("公告信息"+strMsg);
							loadingKeys.remove(userkid);
						}
						
						@Override
						public void onSuccess(final com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
							if (TextUtils.isEmpty(responseinfo.result))
								return;
							JsonResultTeam jsonTeam = JSON.parseObject(responseinfo.result, JsonResultTeam.class);
							// Only the status is checked here; message 10 checks getData for null
							// before saving.
							if (jsonTeam.getStatus().equals("1")) {
								Message msg = handler.obtainMessage();
								Bundle data = new Bundle();
								data.putString("kid", userkid);
								data.putSerializable("resultString", responseinfo.result);
								msg.setData(data);
								msg.what = 10;//成功加载
								msg.sendToTarget();
							}
						}
			});
		}
	}
	
	//处理联系人信息加载的消息
	class ContactHandler extends android.os.Handler {
		// 更新界面，在 IM 线程中创建时也运行于主线程
		ContactHandler() {
			super(android.os.Looper.getMainLooper());
		}

		/**
		 * Dispatches on msg.what: 0, 1, 7 and 10 carry raw JSON from a remote success, 2, 3, 6 and
		 * 9 carry a ContactCache row, and 4, 5 and 8 set fixed placeholder text and background.
		 * Only the remote cases remove a loadingKeys entry, as only those paths added one.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://成功加载联系人信息
				Bundle data0 = msg.getData();
				String kid0 = data0.getString("kid");
				String resultString0 = data0.getString("resultString");

				try {
					JsonResultFriend results = JSON.parseObject(resultString0, JsonResultFriend.class);
					if (results.getStatus().equalsIgnoreCase("1")) {
						ContactStore.saveFriend(results.getData());
						String userName = results.getData().getName();
						String userImage = results.getData().getIcon();
						if (nameView != null)
							nameView.setText(userName);
						if (iconView != null) {
							String imgURL = userImage;

							loadImage(imgURL, iconView);
						}		
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing or the status check fails, because the catch above
				// swallows the error; this frees the kid for a later retry.
				loadingKeys.remove(kid0);

				break;
			case 1://成功加载组信息
				Bundle data1 = msg.getData();
				String resultString1 = data1.getString("resultString");
				int groupid1 = data1.getInt("groupid", 0);
				JsonResultGroup jsonResultGroup1 = JSON.parseObject(resultString1, JsonResultGroup.class);
				if (jsonResultGroup1.getStatus().equalsIgnoreCase("1")){
					String userName = jsonResultGroup1.getData().getName();
					if (nameView != null)
						nameView.setText(userName);
					ContactStore.saveGroup(jsonResultGroup1.getData());

					if (jsonResultGroup1 != null && jsonResultGroup1.getStatus().equals("1")) {
						Group group = jsonResultGroup1.getData();
						if (group != null) {
							try {
								// Copies the local _id of an existing row with the same id onto
								// the fetched group so saveOrUpdate updates that row instead of
								// inserting a second one.
								Group mDBGroup = (Group) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(Group.class).where("id", "=", group.getId()));
								if (mDBGroup != null)
									group.set_id(mDBGroup.get_id());
								MCRPStudentApplication.getUserDb().saveOrUpdate(group);
							} catch (com.lidroid.xutils.exception.DbException e) {
								e.printStackTrace();
							}
						}
					}				
				}
				loadingKeys.remove(""+groupid1);
				break;
				
			case 2://在本地加载用户信息
				Bundle data2 = msg.getData();
				ContactCache cacontactCache2 = (ContactCache) data2.getSerializable("ContactCache");
				String kid2 = data2.getString("kid");
				String userName2 = cacontactCache2.getName();
				String userImage2 = cacontactCache2.getIcon();
				if (nameView != null)
					nameView.setText(userName2);
				if (iconView != null) {
					String imgURL = userImage2;
					// Only this case resolves relative icon paths: "/img/a.png" becomes the base
					// URL followed by "/img/a.png". Cases 0, 6 and 7 pass the icon through
					// unchanged.
					if (!UrlUtils.isAbsoluteUrl(imgURL))
						imgURL = ApiClient.getBaseUrl() + imgURL;

					loadImage(imgURL, iconView);
				}
				break;
			
			case 3://在本地加载组信息
				Bundle data3 = msg.getData();
				ContactCache cacontactCache3 = (ContactCache) data3.getSerializable("ContactCache");
				int groupId3 = data3.getInt("groupId");
				// Only the name is shown for a cached group; the icon view is left as it was.
				if (cacontactCache3 != null){
					String name3 = cacontactCache3.getName();
					if (nameView != null)
						nameView.setText(name3);
				}
				break;
				
			case 4:
				if (nameView != null)
					nameView.setText("未知账号");
				if (iconView != null)
					iconView.setBackgroundResource(R.drawable.ic_default_userhead);
				break;
				
			case 5:
				if (nameView != null)
					nameView.setText("未知账号");
				if (iconView != null)
					iconView.setBackgroundResource(R.drawable.group);
				break;
				
			case 6://在本地加载组成员信息
				Bundle data6 = msg.getData();
				ContactCache cacontactCache6 = (ContactCache) data6.getSerializable("ContactCache");
				String userName6 = cacontactCache6.getName();
				String userImage6 = cacontactCache6.getIcon();
				if (nameView != null)
					nameView.setText(userName6);
				if (iconView != null) {
					String imgURL = userImage6;
					loadImage(imgURL, iconView);
				}
				break;
								
			case 7://成功加载组成员信息
				Bundle data7 = msg.getData();
				String resultString7 = data7.getString("resultString");
				String kid7 = data7.getString("kid");
				if (TextUtils.isEmpty(resultString7))
					return;
				// Parsed and checked here rather than in the callback, since loadMemberInfo posts
				// every success unchecked.
				JsonResultFriend results7 = JSON.parseObject(resultString7,JsonResultFriend.class);
				if (results7.getStatus().equals("1") && results7.getData() != null){
					ContactStore.saveFriend(results7.getData());
					String userName = results7.getData().getName();
					String userImage = results7.getData().getIcon();
					if (nameView != null)
						nameView.setText(userName);
					if (iconView != null)
						loadImage(userImage, iconView);
				}
				loadingKeys.remove(kid7);
				break;
				
			case 8:
				if (nameView != null)
					nameView.setText("公告信息");
				if (iconView != null)
					iconView.setBackgroundResource(R.drawable.ic_announcement);
				break;
				
			case 9://在本地加载公告账号消息
				Bundle data21 = msg.getData();
				ContactCache cacontactCache21 = (ContactCache) data21.getSerializable("ContactCache");
				String kid21 = data21.getString("kid");
				String userName21 = cacontactCache21.getName();
				if (nameView != null)
					nameView.setText(userName21);
				// The row's icon field is not read; announcement accounts show the fixed drawable.
				if (iconView != null)
					iconView.setBackgroundResource(R.drawable.ic_announcement);
				break;
			
			case 10://成功加载公告账号消息
				Bundle data22 = msg.getData();
				String userkid22 = data22.getString("kid");
				String resultString22 = data22.getString("resultString");
				JsonResultTeam jsonTeam22 = JSON.parseObject(resultString22, JsonResultTeam.class);
				if (jsonTeam22.getStatus().equals("1") && jsonTeam22.getData() != null){
					ContactStore.saveTeam(jsonTeam22.getData());
					String userName22 = jsonTeam22.getData().getName();
					if (nameView != null)
						nameView.setText(userName22);
					if (iconView != null)
						iconView.setBackgroundResource(R.drawable.ic_announcement);
				}
				loadingKeys.remove(userkid22);
				break;

			default:
				break;
			}
		}
	}
	
	//创建新的用户信息
	//structTxId 系统账号的通信号码
	public static ContactCache createSystemContact(Context context, long structTxId) {
		// Builds a type 3 row with notifications on for a fixed set of five ids, each with a
		// built-in name; any other id returns null before touching the database. The row is
		// inserted only when no type 3 row with that id exists, but the new object is returned
		// either way, so a caller gets the built-in name even if the stored row holds another.
		String name = null;
		
		if (structTxId == 20201630) {
			name = "示例机构";
		} else if (structTxId == 20100001) {
			name = "新闻";
		} else if (structTxId == 20201642) {
			name = "动态";
		} else if (structTxId == 20201641) {
			name = "通知";
		} else if (structTxId == 20201643) {
			name = "活动动态";
		} else {
			return null;
		}
		
		ContactCache contactCache = new ContactCache();
		contactCache.setName(name);
		contactCache.setId(structTxId);
		contactCache.setMsgNotice(true);
		contactCache.setType(3);
		
		try {
			ContactCache mDBContactCache = (ContactCache) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
					.where("id", "=", structTxId)
					.and("type", "=", 3));
			if (mDBContactCache == null) {
				MCRPStudentApplication.getUserDb().saveBindingId(contactCache);
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		return contactCache;
	}
	
	
	/**
	 * Drawables keyed by URL, static and never cleared, so every displayer reuses a head image
	 * once any one of them has loaded it.
	 */
	private static HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
	/**
	 * Views waiting on each URL; a request for a URL already in flight adds its view here, and all
	 * queued views are filled when a load completes.
	 */
	private static HashMap<String, List<ImageView>> pendingViews = new HashMap<String, List<ImageView>>();
	/**
	 * Empty URLs are ignored, leaving the view as it was. A cache hit sets the background at once;
	 * otherwise the view is queued and ImageLoader is asked to load the URL into it, once per
	 * call, even when the URL is already pending.
	 */
	private void loadImage(final String imgURL, ImageView imageview) {
		if (TextUtils.isEmpty(imgURL))
			return;
		Drawable userheadImage = drawableCache.get(imgURL);
		
		if (userheadImage != null) {
			imageview.setBackgroundDrawable(userheadImage);
		} else {
			List<ImageView> list = pendingViews.get(imgURL);
			
			if (list == null) {
				list = new ArrayList<ImageView>();
				list.add(imageview);
				pendingViews.put(imgURL, list);
			} else {
				list.add(imageview);
			}

			ImageLoader.getInstance().displayImage(imgURL, imageview, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {}

				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					// Dropping the list on failure or cancel leaves those views with their
					// placeholder, and a later call starts a fresh list.
					pendingViews.remove(imgURL);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// One drawable is shared by all waiting views and cached before the list is
					// drained, so a call arriving next hits the cache.
					BitmapDrawable drawable = new BitmapDrawable(loadedImage);
					
					drawableCache.put(imgURL, drawable);
					List<ImageView> list = pendingViews.get(imgURL);
					
					if (list != null) {
						// Walking from the end makes each remove(i) drop the last element without
						// shifting the rest; the emptied list stays in the map.
						for (int i = list.size()-1; i >= 0; i--) {
							list.get(i).setBackgroundDrawable(drawable);
							list.remove(i);
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					pendingViews.remove(imgURL);
				}
			});
		}
	}
}
