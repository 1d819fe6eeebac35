/*
 * Backs a sticky-header contact picker that lists an optional block of groups first and then
 * friends sorted by a first-letter key, and feeds a side index bar through SectionIndexer. When a
 * list is passed to setFriends, each friend gets a sort letter from toSortLetter: the uppercase
 * pinyin initial of the first character, an ASCII letter folded to uppercase, or "#". The list is
 * then sorted in place with "#" last. Section start indices and titles are cached in
 * sectionPositions and sectionTitles, and only the two-argument constructor and refresh() rebuild
 * them, so callers must call refresh() after setFriends or setGroups. Rows, headers and header ids
 * all map a position below groups.size() to a group, and any other position to the friend at
 * position minus groups.size().
 */
package com.dorbelor.pm.adapter;

import android.annotation.SuppressLint;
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
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.util.UrlUtils;
import com.dorbelor.pm.widget.stickylistheaders.StickyListHeadersAdapter;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactsSectionAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter{

	/**
	 * Groups occupy the first groups.size() adapter positions; null means there is no group block.
	 */
	private List<Group> groups;
	private List<Friend> friends;
	private LayoutInflater inflater;
	/**
	 * Ids the user has picked. Lookups pass a boxed long owner id, so only Long keys can match.
	 */
	private HashMap<Object, String> selectedUserIds; 
	/**
	 * Ids already in the group. A friend whose owner id is a key here is drawn selected, just like
	 * a picked one.
	 */
	private HashMap<Long, String> alreadyGroupUserIds;
	/**
	 * Start of each section: entry 0 stands for the group block when groups exist, and the
	 * remaining entries are indices into friends, not adapter positions, where the first sort
	 * character changes.
	 */
	private int[] sectionPositions;
    /**
     * One title per entry of sectionPositions, returned as-is by getSections().
     */
    private String[] sectionTitles;
	public ContactsSectionAdapter(Context Context) {
		inflater = LayoutInflater.from(Context);
	}
	
	/**
	 * Sections are computed here from the friends alone, because groups is still null at this
	 * point; setting groups later needs refresh() to add the group section.
	 */
	public ContactsSectionAdapter(Context Context,List<Friend> FriendList){
		this(Context);
		setFriends(FriendList);
		sectionPositions = getSectionIndices();
	    sectionTitles = buildSectionTitles();
	}
	
	/**
	 * Keeps a reference to the caller's list, overwrites each friend's sort letter and sorts the
	 * list in place. A null or empty list is stored unsorted, and section data is not rebuilt
	 * here.
	 */
	public void setFriends(List<Friend> FriendList) {
		friends = FriendList;
		if(FriendList != null && FriendList.size() > 0){
			assignSortLetters(FriendList);
			Collections.sort(FriendList, new SortLetterComparator());
		}
	}
	
	public void setGroups(List<Group> GroupList){
		groups = GroupList;
	}
	
	public void setAlreadyGroupUserIds(HashMap<Long, String> alreadyGroupUserTxIdMap){
		this.alreadyGroupUserIds = alreadyGroupUserTxIdMap;
	}
	
	public void setSelectedUserIds(HashMap<Object, String> groupUserTxIdMap){
		this.selectedUserIds = groupUserTxIdMap;
	}
	 /**
     * 获取所有首字母相同的区域(section)在list中的位置
     */
	private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        // A single 0 entry stands for the whole group section.
        if (groups != null && groups.size() > 0) {
            sectionIndices.add(0);
        }
        if (friends != null && friends.size() > 0){
	        // Relies on friends being sorted already, so that equal first letters are contiguous.
	        char lastFirstChar = friends.get(0).getSortLetter().charAt(0);
	        sectionIndices.add(0);
	        // For example, sort letters A, A, B, # give indices 0, 2, 3, or 0, 0, 2, 3 when groups
	        // exist.
	        for (int i = 1; (friends != null) && (i < friends.size()); i++) {
				if (friends.get(i).getSortLetter().charAt(0) != lastFirstChar) {
					lastFirstChar = friends.get(i).getSortLetter().charAt(0);
					sectionIndices.add(i);
				}
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }
    /**
     * 获取每个section的标题，如sectionTitles[0]="A"
     */
	private String[] buildSectionTitles() {
		String[] ss = null; 
		// Stays null when sectionPositions has not been computed, and getSections() then returns
		// null.
		if(sectionPositions != null){
			int index = 0;
			ss = new String[sectionPositions.length];
			if (groups != null && groups.size() > 0) {
	            // Fixed label for the group section, the same text getHeaderView shows.
	            ss[0] = "活动联系人";
	            index = 1;
	        }
	        // index skips the group slot, so each friend title is read from the friend at that
	        // section's start index. For example, positions 0, 0, 2 with groups give the label,
	        // then friend 0's letter, then friend 2's letter.
	        for (int i = 0; (friends != null) && (i < sectionPositions.length - index); i++) {
	            ss[i + index] = String.valueOf(friends.get(sectionPositions[i+ index])
                		.getSortLetter().charAt(0));
	        }
		}
        return ss;
    }

	@Override
	public int getCount() {
		// Rows are groups plus friends; sticky headers are not counted as rows.
		int mCount = 0;
		if(groups != null){
			mCount = groups.size();
		}
		if (friends!=null&&friends.size()>0){
			mCount += friends.size();
		}
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		// Positions below groups.size() are groups, and later ones are shifted down by the group
		// count to index friends. Returns null when the matching list is absent or empty.
		if(groups != null && position < groups.size()){
			o = groups.get(position);
		}else if(groups != null){
			if (friends != null && friends.size() > 0) {
				o = friends.get(position - groups.size());
			}
		}else if(friends != null && friends.size() > 0) {			
			o = friends.get(position);
		}
		
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder = null;
			// A recycled row keeps its old holder, so every branch below sets the name, icon and
			// select-icon state again.
			if (convertView == null) {
				holder = new ContactViewHolder();
				convertView = inflater.inflate(R.layout.activity_create_chat_list_item_layout, parent, false);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.btn_select_friends);
				holder.headIcon = (ImageView) convertView.findViewById(R.id.contacts_userinfo_headIcon);
				
				holder.name = (TextView) convertView.findViewById(R.id.contacts_userinfo_name);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}
			if(groups != null && position < groups.size()){
				Group mGroup;
				mGroup = groups.get(position);
				String mGroupName = mGroup.getName();
				if(!TextUtils.isEmpty(mGroupName)){
					// Only the first occurrence of searchKey is coloured. For example, name "Alice
					// Wong" with key "Wong" gives index 6, and the span covers characters 6 to 9.
					if(KeyboardUtils.isHighlightEnabled()){
						SpannableString spanString = new SpannableString(mGroupName);
						int index = mGroupName.indexOf(searchKey);
						if(!TextUtils.isEmpty(searchKey) && index != -1){
							ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
							spanString.setSpan(span, index, index+searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.name.setText(spanString);
					}else{
						holder.name.setText(mGroupName);
					}
				}else{
					holder.name.setText("");
				}
				// Group rows can't be selected, so the select icon is hidden; bindFriendView shows
				// it again for friend rows.
				holder.selectIcon.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(mGroup.getIcon(), holder.headIcon,
						ImageOptions.layoutOptions(R.drawable.ic_working_group));
			}else if(groups != null){
				bindFriendView(position - groups.size(), holder);
			}else{
				bindFriendView(position, holder);
			}
		
		return convertView;
	}

	/**
	 * The default disables highlighting, because the TextUtils.isEmpty check skips the span.
	 */
	private String searchKey = "";
	/**
	 * position is an index into friends, already shifted past the groups by getView.
	 */
	private void bindFriendView(int position, ContactViewHolder holder) {
		holder.selectIcon.setVisibility(View.VISIBLE);
		Friend mFriend;
		mFriend = friends.get(position);
		if(mFriend != null){	
			String name,iconString;
			
			name = TextUtils.isEmpty(mFriend.getName()) ? "" : mFriend.getName();
			iconString = TextUtils.isEmpty(mFriend.getIcon())? "" : mFriend.getIcon();
				
			if(!TextUtils.isEmpty(name)){
				if(KeyboardUtils.isHighlightEnabled()){
					SpannableString spanString = new SpannableString(name);
					int index = name.indexOf(searchKey);
					if(!TextUtils.isEmpty(searchKey) && index != -1){
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
						spanString.setSpan(span, index, index+searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.name.setText(spanString);
				}else{
					holder.name.setText(name);
				}
			}else{
				holder.name.setText("");
			}
			String imgURL = iconString;
			// Relative icon paths are prefixed with ApiClient.getBaseUrl() before the image loader
			// fetches them.
			if(!UrlUtils.isAbsoluteUrl(imgURL)){
				imgURL = ApiClient.getBaseUrl() + imgURL;
			}
			ImageLoader.getInstance().displayImage(imgURL,holder.headIcon,
					MCRPStudentApplication.getInstance().getHeadBgOptions());
		}
				
		// An owner id of 0 is never drawn as selected. Any other id found in selectedUserIds or
		// alreadyGroupUserIds gets the selected icon.
		long userTxId = friends.get(position).getOwnerid();
		if((selectedUserIds != null&& userTxId != 0 && selectedUserIds.containsKey(userTxId)) || (alreadyGroupUserIds != null && userTxId != 0 &&alreadyGroupUserIds.containsKey(userTxId))){
			holder.selectIcon.setImageResource(R.drawable.btn_select);
		}else {
			holder.selectIcon.setImageResource(R.drawable.btn_unselect);
		}
	}

	@Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.section_header, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as first char in name
        if(groups != null && position < groups.size()){
        	// All group rows share the one group label header. Friend rows use the first character
        	// of their sort letter, which therefore must be non-empty.
        	holder.title.setText("活动联系人");
        }else if(groups != null){
        	int i = position - groups.size(); 
        	CharSequence headerChar = friends.get(i).getSortLetter().subSequence(0,1);
        	holder.title.setText(headerChar);
        }else{
	        CharSequence headerChar = friends.get(position).getSortLetter().subSequence(0, 1);
	        holder.title.setText(headerChar);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
    	
        //return the first character of the sort letter as ID because this is what headers are based upon
    	long l;
		// Header ids decide which adjacent rows share a sticky header. Group rows get the char
		// code of the label's first character, and friends get the char code of their sort
		// letter's first character, e.g. 'A' gives 65. A missing sort letter or an out-of-range
		// position falls back to the position itself.
		if(groups != null && position < groups.size()){
			l = "活动联系人".subSequence(0, 1).charAt(0);
		}else {
			if(groups != null){
				 position = position- groups.size();
				 if(friends != null && position < friends.size()){
			        if(friends.get(position).getSortLetter()!= null&&friends.get(position).getSortLetter().subSequence(0,1)!=null){
			        	l = friends.get(position).getSortLetter().subSequence(0,1).charAt(0);
			        }else{
			        	l=position;
			        }
				 }else{
					 l=position;
				 }
			}else{ 
				 if(friends != null && position < friends.size()){
				  	   if(friends.get(position).getSortLetter()!= null&&friends.get(position).getSortLetter().subSequence(0,1)!=null){
				        	l = friends.get(position).getSortLetter().subSequence(0,1).charAt(0);
				      }else{
				        	l=position;
				      }
			    }else{
				       l=position;
			    }
			}
		}
    	return l;
    }

    /**
     * 根据section找到首项位置
     * @param section （首字母所在区域）
     */
	@Override
	public int getPositionForSection(int section) {
		// An empty index returns 0, and out-of-range sections are clamped to the first or last
		// section.
		if (sectionPositions.length == 0) {
			return 0;
		}
		if (section>=sectionPositions.length) {
			section = sectionPositions.length - 1;
		}else if(section<0){
			section = 0;
		}
		// Whenever groups is non-null, the stored index is shifted by groups.size() to form an
		// adapter position.
		return (groups != null) ? groups.size() + sectionPositions[section]
				: sectionPositions[section];
	}
	
	/**
     * 查找索引条的字母所在位置
     */
	@Override
	public int getSectionForPosition(int position) {
		// Linear scan for the first section start beyond position; the answer is the section
		// before it, and a position past every start falls into the last section.
		for (int i = 0; i < sectionPositions.length; i++) {
			if (position < sectionPositions[i]) {
				return i - 1;
			}
	  }
	  
		return sectionPositions.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}
	
	/**
	 * Recomputes section data from the current lists and redraws. Needed after setFriends or
	 * setGroups.
	 */
	public void refresh() {
		this.sectionPositions = getSectionIndices();
	    this.sectionTitles = buildSectionTitles();
	    notifyDataSetChanged();
	}
	
	  /**
     * assign sort letter property for friend items
     * @param FriendList
     */
	private void assignSortLetters(List<Friend> FriendList) {
		// Only a single uppercase letter is kept; anything else from toSortLetter becomes "#".
		for (Friend friend : FriendList) {
			String pinyin = toSortLetter(friend.getName());
			if (pinyin.matches("[A-Z]")) {
				friend.setSortLetter(pinyin.toUpperCase());

			} else {
				friend.setSortLetter("#");

			}

		}
	}
	
    /**
     * 把首个汉字转换为排序用的大写拼音首字母
     * @param hanzi
     * @return 大写首字母，无法识别时为#
     */
	  @SuppressLint("DefaultLocale")
	public String toSortLetter(String hanzi) {
	  	String first = "";
	  	if(TextUtils.isEmpty(hanzi)){
	  		first = "#";
	  	}else {
	  		char h = hanzi.charAt(0);
	  		// Pinyin4j returns null for characters it has no reading for, and those fall back to
	  		// ASCII letter handling.
	  		String[] print = PinyinHelper.toHanyuPinyinStringArray(h);
			if (print == null) {
				// Folds lowercase ASCII to uppercase by subtracting 32, e.g. 'b' (98) becomes 'B'
				// (66). Digits and symbols end up as "#".
				if( h >=97 && h <=122){
					h-=32;
				}
				if( h >=65 && h <=90){
					first = String.valueOf(h); // 小写转大写
				}else {
					first = "#";
				}
			} else {
				// Takes the first letter of the first reading, which pinyin4j gives in lowercase,
				// and shifts it to uppercase, e.g. a reading starting with 'z' yields 'Z'.
				first = String.valueOf((char) (print[0].charAt(0) + 'A' - 'a'));// 大写
			}
			
			if (first == null) {
				first = "?";
			}
	  	}
	  
		return first;
	}
	  
	/**
     * 
     * 根据拼音来排列ListView里面的数据类
     */
    @SuppressWarnings("rawtypes")
	private class SortLetterComparator implements Comparator {

		/**
		 * Casts both arguments to Friend, so the sorted list must hold only friends that already
		 * have sort letters.
		 */
		public int compare(Object o1, Object o2) {
			return compareSortLetters((Friend)o1, (Friend)o2);
		}

        public int compareSortLetters(Friend o1, Friend o2) {
			// Equal letters tie, "@" sorts before everything, "#" sorts after everything, and the
			// rest compare as strings, so A to Z come out alphabetically with "#" last.
			if(o1.getSortLetter().equals(o2.getSortLetter())){
				return 0;
			}else if(o1.getSortLetter().equals("@")|| o2.getSortLetter().equals("#")){
				return -1;
			}else if(o1.getSortLetter().equals("#")|| o2.getSortLetter().equals("@")){
				return 1;
			}else{
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}
	}
	
	public void setSearchKey(String key){
		this.searchKey = key;
	}
	/**
	 * Cached in each row view's tag, so findViewById runs only when a row is inflated.
	 */
	class ContactViewHolder {
        ImageView selectIcon;
        ImageView headIcon;
        TextView name;
    }
	
	
    class HeaderViewHolder {
        TextView title;

    }
}
