package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.KMessage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.message.data.HtmlMessage;
import com.message.service.Contact;
import com.message.ui.CardCellItem;
import com.message.util.tools.SortedList;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ContactDisplayer;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.EmojiUtils;
import com.dorbelor.pm.util.PreferenceHelper;
import com.dorbelor.pm.util.RelativeTimeFormatter;
import com.dorbelor.pm.util.UrlUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.NotificationMsg;
import com.dorbelor.pm.models.SchoolMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

//消息界面的logo显示时间 等
public class MessageListAdapter extends BaseAdapter implements Filterable {
	
	private Context context;
	private LayoutInflater inflater;    
	private final ContactComparator<Contact> contactComparator = new ContactComparator<Contact>();
	
	// 所有的联系人
	private final List<Contact> allContacts = new SortedList<Contact>(
			new LinkedList<Contact>(), contactComparator);
	// 根据联系人出现时间的顺序排序过的联系人
	private final List<Contact> sortedContacts = new SortedList<Contact>(
			new LinkedList<Contact>(), contactComparator);
	
	private final Filter contactFilter = new ContactFilter();
	private HashMap<String, View> viewCache = new HashMap<String, View>();
	// 需要在ListView中显示的联系人列表
	private List<Contact> visibleContacts = sortedContacts;
	
	private View schoolNoticeView;
	private SchoolMessage schoolMessage;
	
    public MessageListAdapter(Context context) {
        this.context = context;
        this.viewCache.clear();
        this.inflater = (LayoutInflater)this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        de.greenrobot.event.EventBus.getDefault().register(this);
    }
    
    
    
    @Override
	public int getCount() {
		int count = 0;
		if (visibleContacts != null && visibleContacts.size() > 0) {
			count += visibleContacts.size();
		}
		count ++;
		return count;
	}



	@Override
	public Object getItem(int position) {
		if (visibleContacts == null || visibleContacts.size() <= 0) {
			return null;
		} else {
			return visibleContacts.get(position);
		}
	}



	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    com.lidroid.xutils.util.LogUtils.i("getView:" + position);
	    
	    View cellView = null;
	    final ViewHolder viewHolder;
	    
	    if (position == 0) {
	    	if (schoolNoticeView == null) {
				viewHolder = new ViewHolder();
				schoolNoticeView = inflater.inflate(R.layout.fragment_tab_message_item, parent, false);
				viewHolder.iconImage = (ImageView) schoolNoticeView.findViewById(R.id.titleImage);
				viewHolder.nameText = (TextView) schoolNoticeView.findViewById(R.id.contactname);
				viewHolder.lastMsgText = (TextView) schoolNoticeView.findViewById(R.id.lastmsg);
				viewHolder.dateText = (TextView) schoolNoticeView.findViewById(R.id.lastmessagedate);
				viewHolder.unreadCountText = (TextView) schoolNoticeView.findViewById(R.id.unreadmsg);
				viewHolder.unreadButton = (Button) schoolNoticeView.findViewById(R.id.chat_message_unread);
				viewHolder.topButton = (Button) schoolNoticeView.findViewById(R.id.chat_message_top_chat);
				viewHolder.deleteButton = (Button) schoolNoticeView.findViewById(R.id.chat_message_delete);
				schoolNoticeView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) schoolNoticeView.getTag();
			}
	    	viewHolder.unreadCountText.setVisibility(View.GONE);
	    	viewHolder.iconImage.setImageResource(R.drawable.ic_message_school_notice);
	    	viewHolder.nameText.setText("校园通知");
	    	viewHolder.dateText.setText(null);
	    	viewHolder.lastMsgText.setText(null);
	    	if (schoolMessage != null) {
    			boolean isNew = PreferenceHelper.loadBoolean(context, "is_new_notice" + MCRPStudentApplication.getCurrentUserId());
	    		viewHolder.unreadCountText.setVisibility(isNew ? View.VISIBLE : View.GONE);
	    		viewHolder.lastMsgText.setText(schoolMessage.getTitle());
	    		viewHolder.dateText.setText(new RelativeTimeFormatter(DateUtils.parseDate(schoolMessage.getPublishTime())).format());
	    	}
	    	cellView = schoolNoticeView;
	    } else {
		    String position_key;
		    if (visibleContacts.get(position - 1).getGroupId() > 0) {
		    	position_key = "" + visibleContacts.get(position - 1).getGroupId();
		    } else {
		    	position_key =visibleContacts.get(position - 1).getName();
		    }
		    
		    cellView = viewCache.get(position_key);
		    if (cellView == null) {
		        // 该联系人还没有缓存的视图，新建一个并找到需要的控件
		    	viewHolder = new ViewHolder();
		        cellView = inflater.inflate(R.layout.fragment_tab_message_item, parent, false);
		        viewHolder.iconImage = (ImageView) cellView.findViewById(R.id.titleImage);
		        viewHolder.nameText = (TextView) cellView.findViewById(R.id.contactname);
		        viewHolder.lastMsgText = (TextView) cellView.findViewById(R.id.lastmsg);
		        viewHolder.dateText = (TextView) cellView.findViewById(R.id.lastmessagedate);
		        viewHolder.unreadCountText = (TextView) cellView.findViewById(R.id.unreadmsg);
		        viewHolder.unreadButton = (Button) cellView.findViewById(R.id.chat_message_unread);
		    	viewHolder.topButton = (Button) cellView.findViewById(R.id.chat_message_top_chat);
		    	viewHolder.deleteButton = (Button) cellView.findViewById(R.id.chat_message_delete);
		        cellView.setTag(viewHolder);
		        viewCache.put(position_key, cellView);
		    } else {
		        // 否则复用缓存视图的标签
		    	viewHolder = (ViewHolder) cellView.getTag();
		    }
		    
		    
		    if (visibleContacts != null && visibleContacts.size() > (position - 1)) {
		        // 获得当前的联系人
		        final Contact contact = visibleContacts.get(position - 1);
		        bindContact(viewHolder, contact);
		        //设置未读、置顶按钮文字
		        if (contact.getUnreadMsg() > 0) {
		        	viewHolder.unreadButton.setText(R.string.chat_message_readed);
				} else {
					viewHolder.unreadButton.setText(R.string.chat_message_unread);
				}
		        
		        if (contact.isTop()) {
					viewHolder.topButton.setText(R.string.chat_message_cancel_top);
			    } else {
					viewHolder.topButton.setText(R.string.chat_message_top_chat);
				}
		        //设置历史记录未读、删除、置顶等操作
		        viewHolder.unreadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("viewHolder.unread","setOnClickListener");
						if (contact.getUnreadMsg() == 0) {
							contact.setUnreadMsg(1);
							updateContact(contact);
						} else {
							contact.setUnreadMsg(0);
							updateContact(contact);
						}
					}
				});
		        
		        viewHolder.topButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("viewHolder.topchat","setOnClickListener");
						MCRPStudentApplication.getInstance().getChatMessageStorage().updateLastMsgTop(MCRPStudentApplication.getInstance().getStoreKid(), 
								contact.getKID(), contact.getGroupId(), !contact.isTop());
						contact.setTop(!contact.isTop());
						updateContact(contact);
					}
				});
		        
		        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("viewHolder.delete","setOnClickListener");
						MCRPStudentApplication.getInstance().getChatMessageStorage().deleteLastMessage(MCRPStudentApplication.getInstance().getStoreKid(), 
								contact.getKID(), contact.getGroupId());
						MCRPStudentApplication.getInstance().getChatMessageStorage().updateUnreadCount(MCRPStudentApplication.getInstance().getStoreKid(),
								contact.getKID(), contact.getGroupId(), 0);
						removeContact(contact);
					}
				});
		    }
		}
	    return cellView;
	}
	
	private void bindContact(ViewHolder viewHolder, final Contact curContact) {
	    if (curContact != null) {
	    	final int groupId = curContact.getGroupId();
	        if (groupId > 0) {
	        	viewHolder.nameText.setText("未知群组");     
	        } else if (new KID(curContact.getKID()).getUserId() > 20000000) {
	        	viewHolder.nameText.setText("公告信息");
	        } else {
	        	viewHolder.nameText.setText("未知账号");
	        }
	        String contactKid = null;
	        if(groupId > 0) {
	        	viewHolder.iconImage.setBackgroundResource(R.drawable.group);
	        	contactKid = (new StringBuilder().append(groupId).append("")).toString();
	        } else {
	        	viewHolder.iconImage.setBackgroundResource(R.drawable.ic_default_userhead);
	        	contactKid = curContact.getKID();
	        }
	        
	        String userNameString = ContactDisplayer.getContactName(context, contactKid, groupId);
            if(TextUtils.isEmpty(userNameString)){
            	ContactDisplayer kidGetUserInfoUtil = new ContactDisplayer();
            	try {
            		kidGetUserInfoUtil.bindWithViews(curContact.getName(),
                        	groupId, viewHolder.nameText, viewHolder.iconImage);
            	}catch(Exception e) {
            		e.printStackTrace();
            	}
            }else{
            	try {
            		viewHolder.nameText.setText(userNameString);
            	}catch(Exception e) {
            		e.printStackTrace();
            	}
            }
            
            if (new KID(curContact.getKID()).getUserId() == 20100001) {
            	viewHolder.iconImage.setBackgroundResource(R.drawable.ic_news);
			} else if (new KID(curContact.getKID()).getUserId() == 20201642) {
				viewHolder.iconImage.setBackgroundResource(R.drawable.ic_dynamic);
			} else if (new KID(curContact.getKID()).getUserId() == 20201641) {
				viewHolder.iconImage.setBackgroundResource(R.drawable.ic_notification);
			} else if (new KID(curContact.getKID()).getUserId() > 20000000) {
				viewHolder.iconImage.setBackgroundResource(R.drawable.ic_announcement);
			} else {
				String userImage = ContactDisplayer.getContactIcon(context, curContact.getKID(), curContact.getGroupId());
				if(userImage != null)
	        	{
	            	if(userImage.equals("")){}
	            	else
	            	{
	            		String imgURL = userImage;
	            		
	            		if(!UrlUtils.isAbsoluteUrl(imgURL))
	            		{
	            				imgURL = ApiClient.getBaseUrl() + imgURL;
	            		}
	            		ImageLoader.getInstance().displayImage(imgURL,
					             viewHolder.iconImage, MCRPStudentApplication.getInstance().getHeadBgOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					
					         @Override
					         public void onLoadingComplete(String arg0, View container, Bitmap loadedImage) {
					        	 BitmapDrawable drawable = new BitmapDrawable(loadedImage);
					        	 ((ImageView)container).setBackgroundDrawable(drawable);
					        	 ((ImageView)container).setImageBitmap(null);
					         }
					
					        @Override
					         public void onLoadingFailed(String arg0,
							         View container, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
					        	if(container != null && curContact.isGroup())
					        		container.setBackgroundResource(R.drawable.group);
					        	else if(container != null)
					        		container.setBackgroundResource(R.drawable.ic_default_userhead);
					         }
					     });
	            	}
	        	}
			}

	        if (curContact.getLastMsgType() == 1) {
	        	long msgUserId = new KID(curContact.getKID()).getUserId();
	        	if(msgUserId == 20201642 || msgUserId == 20201641 || msgUserId == 20201643){
	        		NotificationMsg notificationMsg = new NotificationMsg(curContact.getLastMsg());
	        		viewHolder.lastMsgText.setText(notificationMsg.getContent());
	        	} else {
	        		try {
	        			SpannableString spannableString = EmojiUtils.buildEmojiSpannable(context, curContact.getLastMsg());
	        			viewHolder.lastMsgText.setText(spannableString);
	        		}catch(Exception e) {
	        			e.printStackTrace();
	        		}
	        	}
	        } else if (curContact.getLastMsgType() == 16) {
	        	viewHolder.lastMsgText.setText(curContact.getLastMsg());
	        } else if (curContact.getLastMsgType() == 8) {
	        	KMessage msg = KMessage.createKMsg(8);
	        	msg.setMsgBody(curContact.getLastMsg());
	        	HtmlMessage html = new HtmlMessage();
	        	html.parseKMessage(msg);
	        	ArrayList<CardCellItem> mStacks = html.mStacks;
	        	if (mStacks == null || mStacks.size() == 0) {
	        		viewHolder.lastMsgText.setText(KMessage.getMessageTypeDesString(curContact.getLastMsgType()));
	        	} else {
	        		//显示第一张卡片
	        		CardCellItem cardCellItem = mStacks.get(0);
	        		viewHolder.lastMsgText.setText(cardCellItem.mTitle);
	        	}
	        } else {
	        	viewHolder.lastMsgText.setText(KMessage.getMessageTypeDesString(curContact.getLastMsgType()));
	        }
	        viewHolder.lastMsgText.setVisibility(View.VISIBLE);
	        // 显示最后一条消息的时间
	        if (curContact.getLastMsgDate() > 0) {
	        	RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(curContact.getLastMsgDate());
	            viewHolder.dateText.setText(timerUtil.format());
	        }
	        viewHolder.dateText.setVisibility(View.VISIBLE);
	
	        final int unreadCount = curContact.getUnreadMsg();
	        if (unreadCount > 0) {
	            // 如果联系人有新消息提示的话就显示并且把这个提示显示成未读消息个数
	        	viewHolder.unreadCountText.setVisibility(View.VISIBLE);
	        	if(unreadCount > 99)
	        	{
	        		viewHolder.unreadCountText.setText("99+");
	        	} 
	        	else 
	        	{
	        		viewHolder.unreadCountText.setText(String.valueOf(unreadCount));
	        	}
	        }
	        else 
	        {
	        	viewHolder.unreadCountText.setVisibility(View.GONE);
	        }
	    }
	}



	    public void updateContact(Contact contact) {
	        // 把这个联系人保存到列表中用于保存所有的联系人
	    	putContact(contact, this.allContacts);
	    	contact.getLastMsg();
	        // 把联系人放在可以用于显示的列表中去
	        putContact(contact, this.sortedContacts);
	        this.notifyDataSetChanged();
	    }

	    public void removeContact(Contact contact) {
	        this.allContacts.remove(contact);
	        this.sortedContacts.remove(contact);
	        this.notifyDataSetChanged();
	    }
	    public void clearContacts() {
	    	this.allContacts.clear();
	        this.sortedContacts.clear();
	        this.notifyDataSetChanged();
	    }

		public void removeContactsNotIn(List<KMessage> lastMsgs) {
			try {
				if ( lastMsgs == null) {
					for (int i = visibleContacts.size() - 1; i >= 0; --i) {
						removeContact(visibleContacts.get(i));
					}
				} else {
					for (int i = visibleContacts.size() - 1; i >= 0; --i) {
						Contact selectedContact = visibleContacts.get(i);
						boolean has = false;
						for (int j = 0; j < lastMsgs.size(); j++) {
							if (selectedContact.isGroup()) {
								if (selectedContact.getGroupId() == lastMsgs
										.get(j).getGroupId()) {
									has = true;
									break;
								}
							} else {
								if (lastMsgs.get(j).m_bSendOut) {
									if (selectedContact.getKID() != null
											&& selectedContact.getKID().equals(
													lastMsgs.get(j).m_DesKid1)) {
										has = true;
										break;
									}
								} else {
									if (selectedContact.getKID() != null
											&& selectedContact.getKID().equals(
													lastMsgs.get(j)
															.getSrcKid())) {
										has = true;
										break;
									}
								}
							}
							if (!has && j == lastMsgs.size() - 1) {
								removeContact(visibleContacts.get(i));
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	    
	    
		@Override
		public Filter getFilter() {
			return contactFilter;
		}

	
	
	/**
	 * 把联系人更新到新列表中
	 * 
	 * @param contact
	 * @param list
	 */
	private void putContact(Contact contact, List<Contact> list) {
		final int idx = list.indexOf(contact);
		if (idx >= 0) {
			final Contact existingContact = list.get(idx);
			final String existingLastMsg = existingContact.getLastMsg();
			final long existingTimestamp = existingContact.getLastMsgDate();
			final long receivedTimestamp = contact.getLastMsgDate();
			if (receivedTimestamp < existingTimestamp) { // 只更新较新消息
				contact.setLastMsgDate(existingTimestamp);
				contact.setLastMsg(existingLastMsg);
				// 最后消息不比原来的新
				contact.setUnreadMsg(contact.getUnreadMsg());
			 }
		}
		// 删除列表中现有的消息，添加新收到的消息到列表中最后一个
		list.remove(contact);
		list.add(contact);
	}
	
	
	private static class ViewHolder {
		ImageView iconImage;
	   	TextView nameText;
	   	TextView lastMsgText;
	   	TextView dateText;
	   	TextView unreadCountText;
	   	Button unreadButton;
	   	Button topButton;
	   	Button deleteButton;
	}
	
	
	private static class ContactComparator<T> implements Comparator<T> {
		
		@Override
		public int compare(T lhs, T rhs) {
			final Contact c1 = (Contact) lhs;
			final Contact c2 = (Contact) rhs;
			int newness = -1;
			if(c1.isTop() && !c2.isTop())
			{
				newness = -1;
			}
			else if(!c1.isTop() && c2.isTop())
			{
				newness = 1;
			}
			else if (c1.getLastMsgDate() < c2.getLastMsgDate()) {
				newness = 1;
			} else if (c1.getLastMsgDate() == c2.getLastMsgDate()) {
				if (c1.getGroupId() != 0 && c2.getGroupId() != 0) {
				    // 按名称排序
				    newness = c1.getName().compareToIgnoreCase(c2.getName());
				} else {
					 newness = c1.getGroupId() - c2.getGroupId();
				}
			} 
			return newness;
		}
		
	}
	
	private class ContactFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
		    com.lidroid.xutils.util.LogUtils.d("performFiltering");
		    List<Contact> result = visibleContacts;
		    if (constraint.length() > 0) {
		        result = new LinkedList<Contact>();
		        for (Contact contact : visibleContacts) {
		            if (contact.getKID().contains(constraint)) {
		                result.add(contact);
		            }
		        }
		    }
	
		    FilterResults fr = new FilterResults();
		    fr.values = result;
		    fr.count = result.size();
	
		    return fr;
		}
	
	
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			com.lidroid.xutils.util.LogUtils.d("publishResults");
			List<Contact> contacts = (List<Contact>) results.values;
			visibleContacts = contacts;
			notifyDataSetChanged();
		}
	}

	public void onEventMainThread(SchoolMessage msg) {
		boolean isNew = PreferenceHelper.loadBoolean(context, "is_new_notice" + MCRPStudentApplication.getCurrentUserId());
		this.schoolMessage = msg;
		if (schoolNoticeView != null) {
			TextView lastMsgText = (TextView) schoolNoticeView.findViewById(R.id.lastmsg);
			TextView dateText = (TextView) schoolNoticeView.findViewById(R.id.lastmessagedate);
			TextView unreadCountText = (TextView) schoolNoticeView.findViewById(R.id.unreadmsg);
			unreadCountText.setVisibility(isNew ? View.VISIBLE : View.GONE);
			lastMsgText.setText(msg.getTitle());
    		dateText.setText(new RelativeTimeFormatter(DateUtils.parseDate(msg.getPublishTime())).format());
		}
	}
	
}
