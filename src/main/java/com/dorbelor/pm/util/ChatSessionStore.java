/*
 * Keeps two pieces of chat state: a list of messages queued for forwarding, and a
 * shared-preferences record of which contacts have a custom chat background. Background keys are
 * built from user id, contact id and chat type. rememberBackground adds a contact key to a string
 * set stored per user, isBackgroundUnset looks the key up in that set, and clearBackgrounds
 * removes the preference entries named in the current user's set.
 */
package com.dorbelor.pm.util;

import cn.zenlatra.media.PreferenceHelper;
import com.message.data.BaseMessage;
import com.dorbelor.pm.main.MCRPStudentApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatSessionStore {

	/**
	 * Created lazily by the synchronized getInstance; the constructor is public, so other
	 * instances with their own forward list can also be made.
	 */
	static ChatSessionStore instance;
	
	private List<BaseMessage> forwardMessages;
	
	public ChatSessionStore()
	{
		forwardMessages = new ArrayList<BaseMessage>();
	}
	
	public static synchronized ChatSessionStore getInstance() {
		if (instance == null) {
			instance = new ChatSessionStore();
		}
		return instance;
	}
	
	/**
	 * Returns the stored list itself rather than a copy, so changes made by one caller are seen by
	 * every holder of the singleton.
	 */
	public List<BaseMessage> getForwardMessages() {
		return forwardMessages;
	}

	public void setForwardMessages(List<BaseMessage> messageForward) {
		this.forwardMessages = messageForward;
	}

	public String getContactBackgroundKey(final long uid, final String chatKid, final long chatType)
	{
		// Example: uid 7, chatKid "abc" and chatType 1 give "ChatBackground_7_abc_1", which is the
		// member stored in the per-user set.
		return  "ChatBackground_" + uid +"_" + chatKid + "_" + chatType;
	}
	
	public String getBackgroundKey(final long uid){
		return  "ChatBackground_" + uid;
	}
	
	public String getPublicFlagKey(final long uid)
	{
		return  "ChatBackgroundIsPublic_" + uid;
	}

	/**
	 * 判断该联系人是否被用户设置过聊天背景
	 * @param uid
	 * @param chatKid
	 * @param chatType
	 * @return
	 */
	public boolean isBackgroundUnset(final long uid, final String chatKid, final long chatType)
	{
		Set<String> keyset = PreferenceHelper.getStringSet(MCRPStudentApplication.getInstance().getPreferences(),
				getPublicFlagKey(uid), null);
		// With no stored set, every contact counts as having no background.
		if(keyset != null)
		{
			return !keyset.contains(getContactBackgroundKey(uid, chatKid, chatType));
		}
		return true;
	}
	
	public void clearBackgrounds()
	{
		Set<String> keyset = PreferenceHelper.getStringSet(MCRPStudentApplication.getInstance().getPreferences(), 
				getPublicFlagKey(MCRPStudentApplication.getCurrentUserId()), null);
		if(keyset != null)
		{
			// Each listed key is removed with its own commit; the set stored under the flag key is
			// left as it is.
			for (String key : keyset) {
				MCRPStudentApplication.getInstance().getPreferences().edit().remove(key).commit();
			}
		}
	}
	
	public void rememberBackground(final long uid, final String chatKid, final int chatType)
	{
		Set<String> keyset = PreferenceHelper.getStringSet(MCRPStudentApplication.getInstance().getPreferences(), 
				getPublicFlagKey(uid), null);

		if(keyset == null)
		{
			keyset = new HashSet<String>();
		}
		// Duplicate keys collapse in the set, so remembering the same contact twice stores it
		// once.
		keyset.add(getContactBackgroundKey(uid, chatKid, chatType));
		PreferenceHelper.putStringSet(MCRPStudentApplication.getInstance().getPreferences().edit(), 
				getPublicFlagKey(uid), keyset).commit();

	}
}
