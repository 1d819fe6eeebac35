/*
 * Backs the contacts list. With an empty filter it shows three fixed entries, then the Group rows,
 * then the Friend rows. With a non-empty filter the fixed entries drop out and groups start at
 * position 0. setFriends gives each friend a pinyin sort string and sorts the list.
 * refreshSections turns that order into section starts and labels for SectionIndexer, while
 * getHeaderId and getHeaderView drive the sticky headers. After friends, groups or the filter
 * change, callers must call refreshSections so the index matches the rows.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.util.KeyboardUtils;
import com.message.util.tools.AppUtils;
import com.dorbelor.pm.widget.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private final Context context;
    /**
     * Starts as an empty list, and setGroups ignores null, so groups is never null; later code
     * depends on this when it calls groups.size() without a check.
     */
    private List<Group> groups = new ArrayList<Group>();
    private List<Friend> friends;
    /**
     * The three fixed entries at positions 0 to 2, present only while the filter is empty.
     */
    private final int fixedRowCount = 3;
    /**
     * Labels parallel to sectionStarts, one per section.
     */
    private String[] sectionLabels;
    /**
     * Indices into friends, not adapter positions, where each section begins. The array is null
     * until refreshSections runs, and the SectionIndexer methods dereference it.
     */
    private int[] sectionStarts;
    
    /**
     * Empty means unfiltered; the value decides whether the fixed rows and the 我的好友 section exist.
     */
    private String filter = "";

    public ContactsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setFriends(List<Friend> FriendList) {
        friends = FriendList;
        // Sort strings must be filled before sorting because the comparator and the section code
        // both read getSortLetter. The caller's list is sorted in place, and its Friend objects
        // are updated.
        if (friends != null && friends.size() > 0) {
            fillSortLetters(FriendList);
            Collections.sort(FriendList, new PinyinComparator());
        }
    }
    
    public void setGroups(List<Group> Grouplist){
    	// A null list is ignored, so the previous groups stay.
    	if(Grouplist != null){
    		this.groups = Grouplist;
    	}
    }

    private int[] computeSectionIndices() {
    	
    	
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        
        // Each fixed section starts at 0: one for the groups block when there are groups, and one
        // for 我的好友 when unfiltered.
        if(groups != null && groups.size() > 0){
        	sectionIndices.add(0);
        }
        
        if(TextUtils.isEmpty(filter)){
            sectionIndices.add(0);
        }

        // one section per distinct first sort letter
        if(TextUtils.isEmpty(filter)){
            if(friends != null && friends.size() > 0){
                // Scans the sorted friends and records each index where the first character of the
                // sort string changes. Every sort string must be non-empty. E.g. ANNA, AO, BEN,
                // CHEN give 0, 2, 3, so with groups and no filter the result is [0, 0, 0, 2, 3].
                char current = friends.get(0).getSortLetter().charAt(0);
                sectionIndices.add(0);
                for (int i = 1; friends != null && i < friends.size(); i++) {
                    if (friends.get(i).getSortLetter().charAt(0) != current) {
                        current = friends.get(i).getSortLetter().charAt(0);
                        sectionIndices.add(i);
                    }
                }
            }
        }else{
            // Same scan as above; only the leading fixed entries added earlier differ.
            if(friends != null && friends.size() > 0){
                char current = friends.get(0).getSortLetter().charAt(0);
                sectionIndices.add(0);
                for (int i = 1; friends != null && i < friends.size(); i++) {
                    if (friends.get(i).getSortLetter().charAt(0) != current) {
                        current = friends.get(i).getSortLetter().charAt(0);
                        sectionIndices.add(i);
                    }
                }
            }
        }


        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }

        return sections;
    }

    private String[] computeSectionNames() {
        String[] sections = null;
        
        if (sectionStarts != null) {
            sections = new String[sectionStarts.length];
            // fixOffset counts the leading fixed labels so friend labels line up with
            // sectionStarts. Continuing the example, [0, 0, 0, 2, 3] gives 我的班级, 我的好友, A, B, C,
            // each letter being the first character of the friend at that start.
            int fixOffset = 0;

            if(groups != null && groups.size() > 0){
            	sections[fixOffset] = "我的班级";
            	fixOffset++;
            }
            
            if(TextUtils.isEmpty(filter)){
                sections[fixOffset] = "我的好友";
                fixOffset++;
            }
            
            for (int i = 0; friends != null && i < (sectionStarts.length-fixOffset); i++) {
                sections[i+fixOffset] = String.valueOf(friends.get((sectionStarts[i+fixOffset])).getSortLetter().charAt(0));
            }
        }
        return sections;
    }
    
    /**
     * Rows with equal ids share one sticky header. The three fixed rows return the code of 我,
     * group rows return the code of 班, and friend rows return the code of the first character of
     * their sort string.
     */
    @Override
    public long getHeaderId(int position) {
    	
    	    int friendsPosition = 0;
            if(TextUtils.isEmpty(filter)){
            	if(position == 0) {
            		return "我的好友".subSequence(0, 1).charAt(0);
                }
            	else if(position == 1) {
            		return "我的好友".subSequence(0, 1).charAt(0);
                }
            	else if(position == 2) {
            		return "我的好友".subSequence(0, 1).charAt(0);
                }
            	else if (groups != null && groups.size() != 0 && position - 3 < groups.size()) {
            		return "班级".subSequence(0,1).charAt(0);
                }
            	else
                {
            		// Friend index is the position minus the groups and the three fixed rows; e.g.
            		// with 2 groups, position 7 is friends.get(2).
            		friendsPosition = position - groups.size() - 3;
                }
            	
            	// When the friend cannot be read, the index itself becomes the id.
            	if(friends == null || friendsPosition>=friends.size() || friends.get(friendsPosition).getSortLetter()==null || friends.get(friendsPosition).getSortLetter().subSequence(0, 1)==null)
                {
                	return friendsPosition;
                }
            	
            	return friends.get(friendsPosition).getSortLetter().subSequence(0, 1).charAt(0);
        	}
        	else
        	{
            	if (groups != null && groups.size() != 0 && position < groups.size()) {
            		return "班级".subSequence(0,1).charAt(0);
                }
            	else{
                    // The filtered layout has no fixed rows, so only the groups are subtracted.
                    friendsPosition = position - groups.size();
                }
            	
            	if(friends == null || friendsPosition>=friends.size() || friends.get(friendsPosition).getSortLetter()==null ||friends.get(friendsPosition).getSortLetter().subSequence(0, 1)==null)
                {
                	return friendsPosition;
                }

            	return friends.get(friendsPosition).getSortLetter().subSequence(0, 1).charAt(0);
        	}
    }
    
    @Override
    public int getCount() {
        int size = 0;
        
        // E.g. unfiltered with 2 groups and 4 friends gives 3 + 2 + 4 = 9 rows; with a filter it
        // gives 6.
        if(TextUtils.isEmpty(filter)){
            size = fixedRowCount;
        }
        
        if(groups != null){
            size += groups.size();
        }

        return (friends != null && friends.size()>0) ? (size + friends.size()) : size;            
        
    }

    @Override
    public Object getItem(int position) {
    	
    	// Returns a String label for a fixed row, a Group for a group row and a Friend otherwise,
    	// so callers must check the type. The friend branches return null when there are no
    	// friends.
    	if(TextUtils.isEmpty(filter)){
            if(position == 0) return "新的朋友";
            else if(position == 1) return "我的群聊";
            else if(position == 2) return "活动群聊";
            else if(groups != null && groups.size() != 0 && position - 3 < groups.size()) return groups.get(position - 3);
            else return (friends == null || friends.size()<=0) ? null : friends.get(position-groups.size()-(TextUtils.isEmpty(filter)?3:0));
        }else{
            if(groups != null && groups.size() != 0 && position < groups.size()) return groups.get(position);
            else return (friends == null || friends.size()<=0) ? null : friends.get(position-groups.size());
        }
    	
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Read only for the 新的朋友 row while unfiltered; setting it does not redraw, so it applies at
     * the next bind.
     */
    private boolean showNewFriendNotice = false;

    public void setNewFriendNotice(boolean isNotice) {
        this.showNewFriendNotice = isNotice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        com.lidroid.xutils.util.LogUtils.e("position : " + position);

        ContactViewHolder holder;
        // Every row kind shares one layout and holder, so a recycled view may carry another kind's
        // text, icon or badge.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.fragment_conacts_list_item_layout, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.contacts_userinfo_headIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.contacts_userinfo_name);
            holder.notifyBadgeView = (ImageView) convertView.findViewById(R.id.new_friend_notice);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Hidden on every bind so a recycled 新的朋友 row does not carry its badge onto other rows.
        holder.notifyBadgeView.setVisibility(View.GONE);

        //三个特殊情况
        if(TextUtils.isEmpty(filter)){
            if (position == 0) {
                holder.nameView.setText("新的朋友");
                holder.iconView.setImageResource(R.drawable.ic_new_friends);

                if (showNewFriendNotice) {
                    holder.notifyBadgeView.setVisibility(View.VISIBLE);
                }
            } else if (position == 1) {
                holder.nameView.setText("我的群聊");
                holder.iconView.setImageResource(R.drawable.ic_group_chat);
            } else if (position == 2) {
                holder.nameView.setText("活动群聊");
                holder.iconView.setImageResource(R.drawable.ic_activity_group_chat);
            } else if (groups != null && groups.size() != 0 && position - 3 < groups.size()) {
                holder.nameView.setText(groups.get(position - 3).getName());
                holder.iconView.setImageResource(R.drawable.ic_my_class);
            } else {
                // The offset here is always 3, because this branch runs only with an empty filter.
                bindFriendView(position - groups.size() - (TextUtils.isEmpty(filter)?3:0), holder);
            }
        }else{
            if (groups != null && groups.size() != 0 && position < groups.size()) {
                String name = groups.get(position).getName();

                if (!TextUtils.isEmpty(name)) {
                    // Group names are highlighted only in filtered mode. Only the first occurrence
                    // of the filter is coloured.
                    if (KeyboardUtils.isHighlightEnabled()) {
                        SpannableString spanString = new SpannableString(name);
                        int startIndex = name.indexOf(filter);

                        if (!TextUtils.isEmpty(filter) && startIndex != -1) {
                            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
                            spanString.setSpan(span, startIndex, startIndex + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        holder.nameView.setText(spanString);
                    } else {
                        holder.nameView.setText(name);
                    }
                }
                holder.iconView.setImageResource(R.drawable.ic_my_class);
            } else {
                bindFriendView(position - groups.size(), holder);
            }
        }

        return convertView;
    }

    /**
     * position is already an index into friends; the caller has removed the fixed and group rows.
     */
    private void bindFriendView(int position, ContactViewHolder holder) {
        Friend mFriend = friends.get(position);
        if (mFriend != null) {

            // Null names and icons become empty strings, and an empty name clears the recycled
            // text.
            String name = TextUtils.isEmpty(mFriend.getName()) ? "" :mFriend.getName();
            String iconurl = TextUtils.isEmpty(mFriend.getIcon()) ? "" :mFriend.getIcon();

            if (!TextUtils.isEmpty(name)) {
                if (KeyboardUtils.isHighlightEnabled()) {
                    SpannableString spanString = new SpannableString(name);
                    int startIndex = name.indexOf(filter);

                    if (!TextUtils.isEmpty(filter) && startIndex != -1) {
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
                        spanString.setSpan(span, startIndex, startIndex + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.nameView.setText(spanString);

                } else {
                    holder.nameView.setText(name);
                }
            } else {
                holder.nameView.setText("");
            }
            
            String mImgURL = iconurl;
            if(!AppUtils.isNullOrEmpty(mImgURL)) {
            }
            
            // The shared ImageLoader uses the application's head image options; an empty URL is
            // passed through unchanged.
            ImageLoader.getInstance().displayImage(mImgURL,holder.iconView, MCRPStudentApplication.getInstance().getHeadBgOptions());
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call, and convertView is not reused.
        ContactHeaderHolder holder = new ContactHeaderHolder();
        convertView = inflater.inflate(R.layout.section_header, parent, false);
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        
        //三个特殊情况
        if(TextUtils.isEmpty(filter)){
            // For each of the three fixed rows an empty View replaces the inflated one, so those
            // rows show no visible header.
            if (position == 0) {
                holder.titleView.setText("我的好友");
                convertView.setVisibility(View.GONE);
                convertView = new View(context);
            } else if (position == 1) {
                holder.titleView.setText("我的好友");
                convertView.setVisibility(View.GONE);
                convertView = new View(context);
            } else if (position == 2) {
                holder.titleView.setText("我的好友");
                convertView.setVisibility(View.GONE);
                convertView = new View(context);
            } else if (groups != null && groups.size() != 0 && position - 3 < groups.size()) {
                holder.titleView.setText("我的班级");
                convertView.setVisibility(View.VISIBLE);
            } else {
                // Same friend index as getHeaderId; the title is the first character of the
                // friend's sort string.
                int tmpPosition = position - groups.size() - (TextUtils.isEmpty(filter)?3:0);
                CharSequence text = friends.get(tmpPosition).getSortLetter().subSequence(0, 1);
                holder.titleView.setText(text);
            }
        }else{
            if (groups != null && groups.size() != 0 && position < groups.size()) {
                holder.titleView.setText("我的班级");
                convertView.setVisibility(View.VISIBLE);
            } else {
                int tmpPosition = position - groups.size();
                CharSequence text = friends.get(tmpPosition).getSortLetter().subSequence(0, 1);
                holder.titleView.setText(text);
            }
        }

        
        return convertView;
    }

    class ContactHeaderHolder {
        TextView titleView;
    }

    @Override
    public int getPositionForSection(int section) {
        // sectionStarts must be built by refreshSections first; an empty array maps every section
        // to position 0.
        if (sectionStarts.length == 0) {
            return 0;
        }

        int fixOffset = 0;

        // Sections out of range are clamped to the first or last section.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }

        // Unfiltered, a fixed 4 is added to the stored friend index whatever the number of groups;
        // e.g. sectionStarts[3] = 2 returns 6.
        if(TextUtils.isEmpty(filter)) {
            fixOffset = 4;
        }
        return sectionStarts[section] + fixOffset;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Compares position directly with the stored friend indices and returns the section before
        // the first start that exceeds it. E.g. with [0, 0, 0, 2, 3], position 2 returns 3.
        // Positions at or past the last start return the last section.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) return i - 1;
        }
        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Null until refreshSections has run.
        return sectionLabels;
    }

    /**
     * Labels are derived from the starts, so the starts must be computed first.
     */
    public void refreshSections() {
        sectionStarts = computeSectionIndices();
        sectionLabels = computeSectionNames();
        notifyDataSetChanged();
    }

    //=====================================PinyinComparator================================================
    private void fillSortLetters(List<Friend> FriendList) {
        if (FriendList != null) {
            for (Friend friend : FriendList) {
                // Only friends without a sort string get one, so values set earlier, such as @,
                // keep their place in the comparator.
                if (TextUtils.isEmpty(friend.getSortLetter())) {
                    // E.g. 张三 becomes ZHANGSAN, whose first character is a letter, so the whole
                    // string is the sort string. A name that is null, empty or starts with a digit
                    // or symbol gets #.
                    String pinyin = friend.getName() == null ? "" : getPinyinInitials(friend.getName());
                    if (TextUtils.isEmpty(pinyin)) {
                        friend.setSortLetter("#");
                    } else if (pinyin.subSequence(0, 1).toString().matches("[A-Z]")) {
                        friend.setSortLetter(pinyin.toUpperCase());
                    } else {
                        friend.setSortLetter("#");
                    }
                }
            }
        }
    }

    /**
     * Builds an uppercase string by replacing each CJK character in U+4E00 to U+9FA5 with its
     * first toneless pinyin reading (ü written as v) and copying other characters. src must be
     * non-null because toCharArray runs outside the try. Any exception inside the loop yields an
     * empty string.
     */
    public static String getPinyinInitials(String src){
        char[] t1= src.toCharArray();

        String[] t2 = new String[t1.length];

        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat t3 = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        t3.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        t3.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        t3.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        String t4="";
        int t0 = t1.length;
        try {
            for (int i = 0; i < t0; i++) {
                // 判断是否为汉字字符
                if (Character.toString(t1[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    t2 = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(t1[i],t3);
                    if(t2==null || t2.equals("")){
                        t4 = "";
                    } else {
                        t4 +=t2[0];
                    }
                } else
                    t4+=Character.toString(t1[i]);
            }
            return t4.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Orders sort strings so @ comes first, # comes last and the rest compare lexicographically
     * over the whole string; e.g. # vs ABC returns 1, ABC vs # returns -1, ZHANG vs ZHAO is
     * negative.
     */
    private class PinyinComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            Friend fridend1 = (Friend) o1;
            Friend fridend2 = (Friend) o2;
            return compareSortLetter(fridend1, fridend2);
        }

        public int compareSortLetter(Friend fridend1, Friend fridend2) {
            // Equal strings return early, which also covers two # or two @ values.
            if (fridend1.getSortLetter().equals(fridend2.getSortLetter())) {
                return 0;
            }
            if (!fridend1.getSortLetter().equals("@") && !fridend2.getSortLetter().equals("#")) {
                if (!fridend1.getSortLetter().equals("#") && !fridend2.getSortLetter().equals("@")) {
                    return fridend1.getSortLetter().compareTo(fridend2.getSortLetter());
                } else {
                    return 1;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * Sections are not recomputed here; call refreshSections afterwards so section starts, labels
     * and the fixed rows agree.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    //=====================view holder===================
    class ContactViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView notifyBadgeView;
    }
}
