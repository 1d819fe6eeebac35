/*
 * Binds a list of circle posts (CricleNotice) to list rows and handles each row's actions. getView
 * inflates or recycles a row through ViewHolder. It then fills the avatar, name, sex icon, text,
 * time and praise and comment counts, plus up to six image thumbnails or one video cover,
 * depending on the post type. Row buttons either open other activities or call the server through
 * ApiClient; praising and deleting change the shared notices list and then call
 * notifyDataSetChanged so the rows are bound again. Tapping a video cover downloads the file
 * through DownloadService with one reused callback, then opens the player on the local path.
 */
package com.dorbelor.pm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.activity.CircleNoticeDetail;
import com.dorbelor.pm.activity.ImagePagerActivity;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.activity.PlayVideoActivity;
import com.dorbelor.pm.activity.ReportActivity;
import com.dorbelor.pm.download.DownloadQueue;
import com.dorbelor.pm.download.DownloadService;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ClipboardUtil;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.FileTypeUtils;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态详情列表适配器
 */
public class CircleNoticeAdapter extends BaseAdapter{
	List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Backing list set by the caller through setNotices and kept by reference, so deleteNotice's
	 * removal also changes the caller's list. Null counts as an empty adapter in getCount.
	 */
	private ArrayList<CricleNotice> notices;
	
	private LayoutInflater inflater; 
    /**
     * Must be an Activity: click handlers cast it to Activity to start screens and apply
     * transitions.
     */
    private Context context;
    /**
     * Shared download manager and the single callback that every playVideo call reuses. The
     * callback's user tag holds the local target path of the running download, or an empty string
     * once that download has ended.
     */
    protected DownloadQueue downloadTask;
    protected RequestCallBack<File> downloadCallback;
    
    // 圈子类型
    private int belong; 
    private boolean showHeader; //是否显示校圈标识
    private boolean schoolSocial; // 是否是校圈内的成员
	private DisplayImageOptions loadingOptions;
	
	public CircleNoticeAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		if (loadingOptions == null)
			loadingOptions = ImageOptions.layoutOptions(R.drawable.image_big_loding);
	}
	
	public void setNotices(ArrayList<CricleNotice> items) {
		this.notices = items;
	}
	
	public ArrayList<CricleNotice> getNotices() {
		return this.notices;
	}
	
	public void setBelong(int belong) {
		this.belong = belong;
	}
	
	public int getBelong() {
		return this.belong;
	}
	
	/**
	 * Controls the schoolSpan header on every row, not on one row only.
	 */
	public void setShowHeader(boolean isHeaderItem) {
		this.showHeader = isHeaderItem;
	}
	
	/**
	 * 设置是否是校圈内的成员
	 * @param isSchoolSocial
	 */
	public void setSchoolSocial(boolean isSchoolSocial) {
		// When true, avatar taps add Hide_Name to the profile intent.
		this.schoolSocial = isSchoolSocial;
	}

	@Override
	public int getCount() {
		return notices == null?0:notices.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the position is past the end or no list is set.
		return notices != null && position < notices.size()?notices.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and look up child views only for a new row. A recycled row gets the holder from
        // its tag, so the findViewById calls run once per row view.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_club_detail_item, parent, false);
            viewHolder.headImage = (ImageView)convertView.findViewById(R.id.cardview_headImage);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.cardview_name);
            viewHolder.gridLayout = (GridLayout)convertView.findViewById(R.id.gridlayout);
            viewHolder.explainText = (TextView)convertView.findViewById(R.id.cardview_explain);
            viewHolder.createTimeText = (TextView)convertView.findViewById(R.id.cardview_createtime);
            viewHolder.sexIcon = (ImageView)convertView.findViewById(R.id.cardview_sex);
            viewHolder.praiseLayout = (LinearLayout)convertView.findViewById(R.id.cardview_praiseLinearLayout);
            viewHolder.commentLayout = (LinearLayout)convertView.findViewById(R.id.cardview_commentLinearLayout);
            viewHolder.praiseButton = (ImageButton)convertView.findViewById(R.id.cardview_praise);
            viewHolder.praiseCount = (TextView)convertView.findViewById(R.id.cardview_praisenum);
            viewHolder.commentButton = (ImageButton)convertView.findViewById(R.id.cardview_comment);
            viewHolder.commentCount = (TextView)convertView.findViewById(R.id.cardview_commentnum);
            viewHolder.shareButton = (ImageButton)convertView.findViewById(R.id.cardview_share);
            viewHolder.moreButton = (ImageButton)convertView.findViewById(R.id.cardview_more);
            viewHolder.schoolSpan= (View)convertView.findViewById(R.id.school_in_span);
            
            viewHolder.image1 = (ImageView)convertView.findViewById(R.id.imageView1);
			viewHolder.image2 = (ImageView)convertView.findViewById(R.id.imageView2);
			viewHolder.image3 = (ImageView)convertView.findViewById(R.id.imageView3);
			viewHolder.image4 = (ImageView)convertView.findViewById(R.id.imageView4);
			viewHolder.image5 = (ImageView)convertView.findViewById(R.id.imageView5);
			viewHolder.image6 = (ImageView)convertView.findViewById(R.id.imageView6);
			
			viewHolder.ellipsisText = (TextView)convertView.findViewById(R.id.ellipsis);
            convertView.setTag(viewHolder);
        }else {
        	viewHolder = (ViewHolder) convertView.getTag();
        } 
        
        // Every view state below is set in both branches of each condition, because a recycled
        // view still shows the previous post's values until they are overwritten.
        final CricleNotice mCricleNotice = notices.get(position);
        
        ImageLoader.getInstance().displayImage(mCricleNotice.getIcon(), viewHolder.headImage, MCRPStudentApplication.getInstance().getHeadBgOptions());
		
		// 点击头像跳转到好友信息页
		viewHolder.headImage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent infoIntent = new Intent(context, MyBasicInfoActivity.class);
				infoIntent.putExtra("User_Id", mCricleNotice.getOwnerid());
				if (schoolSocial)
					infoIntent.putExtra("Hide_Name", true);
				context.startActivity(infoIntent);
				// applyLeftTransition needs an Activity, so this cast fails if the adapter was
				// built with another Context.
				MCRPStudentApplication.getInstance().applyLeftTransition((Activity)context);
				
			}
		});
        
		// 仅显示校内同学圈动态的标识
        if(showHeader) {
        	viewHolder.schoolSpan.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.schoolSpan.setVisibility(View.GONE);
        }
        
        String name = "";
        // 未设置昵称
        if(TextUtils.isEmpty(mCricleNotice.getNickname().trim())) {
        	name = mCricleNotice.getName();
        	viewHolder.nameText.setText(name);
        } else { // 已经设置过昵称
        	name = mCricleNotice.getNickname();
        	viewHolder.nameText.setText(name);
        }
        
        // Names longer than ten characters also show the separate ellipsis view. For example, an
        // eleven-character name gives 11 > 10, so the view is VISIBLE.
        if(name.length() > 10) {
        	viewHolder.ellipsisText.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.ellipsisText.setVisibility(View.GONE);
        }
        
        viewHolder.praiseCount.setText("(" + mCricleNotice.getPraisesum() + ")");
        viewHolder.commentCount.setText("(" + mCricleNotice.getCommsum() + ")");
        
        // Sex 1 shows the male icon and 0 the female icon. Any other value uses INVISIBLE rather
        // than GONE, so the icon's space stays in the layout.
        if(mCricleNotice.getSex() == 1) {
        	viewHolder.sexIcon.setVisibility(View.VISIBLE);
        	viewHolder.sexIcon.setImageResource(R.drawable.ic_member_male);
        } else if (mCricleNotice.getSex() == 0) {
        	viewHolder.sexIcon.setVisibility(View.VISIBLE);
        	viewHolder.sexIcon.setImageResource(R.drawable.ic_member_female);
        } else {
        	viewHolder.sexIcon.setVisibility(View.INVISIBLE);
        }
        
        if(TextUtils.isEmpty(mCricleNotice.getExplain())) {
        	viewHolder.explainText.setVisibility(View.GONE);
        } else {
        	viewHolder.explainText.setVisibility(View.VISIBLE);
        	viewHolder.explainText.setText(mCricleNotice.getExplain());
        }
        
        // Reformats the stored timestamp from full date-time to month/day and hour:minute for
        // display.
        viewHolder.createTimeText.setText(DateUtils.convertFormat(mCricleNotice.getCreatetime(), 
        		"yyyy-MM-dd HH:mm:ss", "MM/dd HH:mm"));
        // A flag of 1 means the current user has already praised this post, and it picks the
        // filled icon.
        if (mCricleNotice.getFlagpraise() == 1) {
        	viewHolder.praiseButton.setImageResource(R.drawable.parse_after);
        } else {
        	viewHolder.praiseButton.setImageResource(R.drawable.parse_before);
        }
        
        //点赞按钮的操作
        viewHolder.praiseButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				com.lidroid.xutils.util.LogUtils.e("点赞");
				
				// 已点过赞则取消(0)，否则点赞(1)
				int praise =  (mCricleNotice.getFlagpraise()==1?0:1);
				// The icon and count change only after the server confirms, inside setPraise's
				// success callback.
				setPraise(mCricleNotice, praise);
			}
		});
        
        viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.lidroid.xutils.util.LogUtils.e("评论");
				// The activity is started for a result with request code 300, so the host
				// activity's onActivityResult receives what the detail screen returns.
				Intent infoIntent = new Intent(context, CircleNoticeDetail.class);
				infoIntent.putExtra("Notice_Id", mCricleNotice.getId());
				infoIntent.putExtra("Notice_Belong", belong);
				((Activity)context).startActivityForResult(infoIntent, 300);
				
				MCRPStudentApplication.getInstance().applyLeftTransition((Activity)context);
			}
		});
        
        
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.lidroid.xutils.util.LogUtils.e("分享");
				// The first comma-separated entry of content is taken as the preview image URL; it
				// stays null when content is empty.
				String noticImageUrl = null;
				if(TextUtils.isEmpty(mCricleNotice.getContent())){				
				}else{
					String[] contentList = mCricleNotice.getContent().split(",");				
				    noticImageUrl  = contentList[0];				
				}
				JSONObject json = new JSONObject();
				json.put("type", "notice");
				json.put("id", mCricleNotice.getId());
				json.put("name", mCricleNotice.getExplain());
				json.put("imageUrl", noticImageUrl);
				if(mCricleNotice.getType() == 3 ){
					json.put("isvideo", (boolean)true);
				}else{
					json.put("isvideo", (boolean)false);
				}
			}
		});
        
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.lidroid.xutils.util.LogUtils.e("更多");
				showNoticeMenu(mCricleNotice);				
			}
		});
		
		String content = mCricleNotice.getContent();
		
		// All six slots are hidden first, so a recycled row never keeps thumbnails from the post
		// it showed before.
		viewHolder.image1.setVisibility(View.GONE);
		viewHolder.image2.setVisibility(View.GONE);
		viewHolder.image3.setVisibility(View.GONE);
		viewHolder.image4.setVisibility(View.GONE);
		viewHolder.image5.setVisibility(View.GONE);
		viewHolder.image6.setVisibility(View.GONE);
		
		// Type 1 is a text-only post, 2 is images and 3 is video; content is a comma-separated
		// list of URLs.
		if (mCricleNotice.getType() == 1) {// 没有图片的时候
			if (viewHolder.gridLayout != null) {
				viewHolder.gridLayout.setVisibility(View.GONE);
			}//如果没有图片就隐藏gridlayout
		} else if(mCricleNotice.getType() == 2 && !TextUtils.isEmpty(content)) {	// 有图片的情况	
			String[] contentList = content.split(",");
			com.lidroid.xutils.util.LogUtils.i(JSON.toJSONString(contentList, true));
			
			viewHolder.gridLayout.setVisibility(View.VISIBLE);
			
			List list = Arrays.asList(contentList);
			
			// mImages keeps every URL, including those past the sixth. So the pager can page
			// through all of them even though only six thumbnails fit. For example, with 8 URLs,
			// indices 6 and 7 hit the default branch and are skipped, but the pager list still has
			// 8 entries.
			final ArrayList<String> mImages = new ArrayList<String>(); 
			mImages.addAll(list);
			
			// 按顺序显示图片
			for (int i = 0; i < contentList.length; i++) {
				ImageView tempImageView = null;
				switch (i) {
				case 0:
					viewHolder.image1.setVisibility(View.VISIBLE);
					tempImageView = viewHolder.image1;
					break;
				case 1:
					viewHolder.image2.setVisibility(View.VISIBLE);
					tempImageView = viewHolder.image2;
					break;
				case 2:
					viewHolder.image3.setVisibility(View.VISIBLE);
					tempImageView = viewHolder.image3;
					break;
				case 3:
					viewHolder.image4.setVisibility(View.VISIBLE);
					tempImageView = viewHolder.image4;
					break;
				case 4:
					viewHolder.image5.setVisibility(View.VISIBLE);
					tempImageView = viewHolder.image5;
					break;
				case 5:
					viewHolder.image6.setVisibility(View.VISIBLE);
					tempImageView = viewHolder.image6;
					break;
				default:
					continue;
				}
				// Copied to final locals so the anonymous listeners below capture this iteration's
				// slot and index.
				final int imgpos = i;
				final ImageView iv = tempImageView;
				// On success the thumbnail is center-cropped and set to the bitmap. A null bitmap
				// or a failed load sets the default background instead.
				ImageLoader.getInstance().displayImage(contentList[i], iv, ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String requestURL, View loadImageView, Bitmap responseBitmap) {
						iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
						if (responseBitmap != null) {
							iv.setImageBitmap(responseBitmap);	
						} else {
							iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
					}
				});
				// Opens the image pager on the full URL list, starting at this thumbnail's index.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImagePagerActivity.class);
		                intent.putStringArrayListExtra("friendinfo_listImage", mImages);
		                intent.putExtra("friendinfo_listImage_Position", imgpos);
		                context.startActivity(intent);
					}
				});
			}
		}else if(mCricleNotice.getType() == 3 && !TextUtils.isEmpty(content)) {//视频
			String[] contentList = content.split(",");
			com.lidroid.xutils.util.LogUtils.i(JSON.toJSONString(contentList, true));
			
			viewHolder.gridLayout.setVisibility(View.VISIBLE);
			// A two-element array is used so the click listener can capture it as final. The loop
			// overwrites the default cover URI and the empty video URL with the last entries that
			// FileTypeUtils classifies as image and as video.
			final String[] videoUrl = {"drawable://2130838318",""}; //第一个参数存image，第二个参数存video
			
			for(int i = 0;i < contentList.length;i++){
				if(FileTypeUtils.isImage(contentList[i])){//区分视频的图片的url
					videoUrl[0] = contentList[i];
				}
				if(FileTypeUtils.isVideo(contentList[i])){//区分视频的url
					videoUrl[1] = contentList[i];
				}
			}
			viewHolder.image1.setVisibility(View.VISIBLE);
			final ImageView iv = viewHolder.image1;
			// With no cover image found, the drawable URI is displayed directly. Otherwise the
			// downloaded cover becomes the background and video_bg is drawn over it as the
			// foreground image.
			if(videoUrl[0].startsWith("drawable")){
				ImageLoader.getInstance().displayImage(videoUrl[0],iv, ImageOptions.layoutOptions(R.drawable.video_bg));
			}else{
				ImageLoader.getInstance().loadImage(videoUrl[0], 
						ImageOptions.layoutOptions(R.drawable.video_bg), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						iv.setBackgroundDrawable(new BitmapDrawable(loadedImage));
						iv.setImageResource(R.drawable.video_bg);
					}
				});
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					// videoUrl[1] is still the empty string when no content entry was classified
					// as a video.
					playVideo(videoUrl[1]);
				}
			});
		}
        return convertView;
	}
	/**
	 * 提交点赞或取消点赞
	 * @param mCricleNotice
	 */
	private void setPraise(final CricleNotice mCricleNotice,final int praise) {
		
		// praise is 1 to praise and 0 to cancel. The loading dialog shows in onStart and is
		// dismissed on failure or at the end of onSuccess.
		ApiClient.getInstance().praiseCircleNotice(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), mCricleNotice.getId(), praise, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LoadingDialog.show(context, "正在提交...");
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.dismissDialog();
				com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				ToastUtil.showDefaultToast(context, "点赞/取消点赞操作失败，请重试...", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
				// An empty response body leaves the post unchanged but still reaches the dialog
				// dismissal below.
				if(responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
					// Status "1" means success. On any other status only the server's message is
					// shown, and the flag and count stay as they were.
					if(jsonStatus!= null && jsonStatus.getStatus().equals("1")) {	
						ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						// For example, flag 0, count 5 and praise 1 become flag 1 and count 6;
						// cancelling from there returns flag 0 and count 5.
						mCricleNotice.setFlagpraise(praise);
						// 操作成功后，在原来的基础上加1或减1
						mCricleNotice.setPraisesum(mCricleNotice.getPraisesum() + (praise==1?1:-1));
						notifyDataSetChanged();
					} else {
						ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				LoadingDialog.dismissDialog();
			}
		});	
	}
	
	
	/**
	 * Shows the dialog before the request, asks the server to delete the post, and on status "1"
	 * removes it from the adapter's list and refreshes. The dialog is dismissed on cancel, on
	 * failure and at the end of onSuccess.
	 */
	private void deleteNotice(final CricleNotice cricleNotice) {
		LoadingDialog.show(context, "正在删除...");
		ApiClient.getInstance().deleteCircleNotice(MCRPStudentApplication.getCurrentUserId(), 
				MCRPStudentApplication.getInstance().getSessionKey(), cricleNotice.getId(), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadingDialog.dismissDialog();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadingDialog.dismissDialog();
				ToastUtil.showDefaultToast(context, "删除帖子失败，请重新操作", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				com.lidroid.xutils.util.LogUtils.i("delCircleNotice : " + responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					if(jsonStatus != null) {
						ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						if (jsonStatus.getStatus().equals("1")) {
							ArrayList<CricleNotice> mCricleNoticeList = getNotices();
							if(mCricleNoticeList != null && mCricleNoticeList.size() > 0) {
								// remove(Object) drops the first list element equal to this post,
								// the same object the row was bound to.
								mCricleNoticeList.remove(cricleNotice);
								notifyDataSetChanged();
							}
						} else {
							ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						}
					} else {
						ToastUtil.showDefaultToast(context, "删除帖子失败，请重新操作", Toast.LENGTH_SHORT);
					}
				}
				LoadingDialog.dismissDialog();
			}
		});
	}
	
	/**
	 * Builds the post's action sheet. It offers copy, delete and report when belong is 1 or 2 or
	 * the current user owns the post, otherwise only copy and report.
	 */
	private void showNoticeMenu(final CricleNotice cricleNotice) {
		String[] items = new String[]{"复制","删除","举报"};
		if(belong == 1 ||belong == 2 || cricleNotice.getOwnerid() == MCRPStudentApplication.getCurrentUserId()){
			
		}else{
			items = new String[]{"复制","举报"};
		}
		
		ActionSheetDialog.showActionSheet(context, context.getString(R.string.dialog_tips), items, new ActionSheetDialog.ActionSheetListener() {
			@Override
			public void onItemClick(String temp, int which) {
				
				// Index 0 is copy in both menus. The other items are matched by label, because
				// report sits at index 2 in the three-item menu but at index 1 in the two-item
				// menu.
				if (which == 0) {
					ClipboardUtil.copyText(context, cricleNotice.getExplain());
					ToastUtil.showDefaultToast(context, "内容已复制到剪贴板！", Toast.LENGTH_SHORT);
				} else {
					if(temp.equalsIgnoreCase("删除")){// 删除
						deleteNotice(cricleNotice);
					} else if(temp.equalsIgnoreCase("举报")){// 举报
						
						Intent intent = new Intent(context, ReportActivity.class);
						// Report_Type 1 tells ReportActivity that the id passed is a post id.
						intent.putExtra("Report_Type", 1);
						intent.putExtra("Notice_Id", cricleNotice.getId());
						context.startActivity(intent);						
						MCRPStudentApplication.getInstance().applyLeftTransition((Activity)context);
					}
				}
			}
			
			@Override
			public void onCancel() {
	
				
			}
		});
	}
	
	
	/**
	 * Builds the shared download callback. Its user tag carries the target path set by playVideo,
	 * and each terminal callback (cancel, success, failure) resets it to an empty string so that a
	 * later tap on the same video can start again.
	 */
	private RequestCallBack<File> createDownloadCallback(final Context context) {
		RequestCallBack<File> downloadCallback = new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				com.lidroid.xutils.util.LogUtils.e("getDownloadRequestCallBack onStart");
				LoadingDialog.show(context, "正在加载...");
			}
			
			@Override
			public void onCancelled() {
				super.onCancelled();
				setUserTag((Object)"");
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				com.lidroid.xutils.util.LogUtils.e("getDownloadRequestCallBack onLoading");
				if(isUploading){
					com.lidroid.xutils.util.LogUtils.e("upload: " + current +"/"+total);
				}else{
					// Progress is computed as a percentage in long arithmetic. For example, 300 of
					// 1200 bytes gives 100*300/1200 = 25.
					com.lidroid.xutils.util.LogUtils.e("reply: " + 100l*current/total);
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseinfo) {
				LoadingDialog.dismissDialog();
				setUserTag((Object)"");
				com.lidroid.xutils.util.LogUtils.e(responseinfo.result.toString());
				Intent intent = new Intent(context,PlayVideoActivity.class);
				// The downloaded File's path is handed to PlayVideoActivity as the path extra.
				intent.putExtra("path", responseinfo.result.toString());
				context.startActivity(intent);
			}
			
			@Override
			public void onFailure(HttpException error, String message) {
				com.lidroid.xutils.util.LogUtils.e("error = "+error.getExceptionCode()+" ;message = "+message);
				LoadingDialog.dismissDialog();
				
				// The target path is read from the tag before the tag is cleared, because both
				// branches below need it.
				String path = (String) getUserTag();
				setUserTag((Object)"");
				// On HTTP status 416 the file already at the target path is played anyway. Any
				// other error deletes whatever was written there and shows a retry toast.
				if(error.getExceptionCode() == 416){
					Intent intent = new Intent(context,PlayVideoActivity.class);
					intent.putExtra("path", path);
					context.startActivity(intent);
				}else{
					if(!TextUtils.isEmpty(path)){
						File file = new File(path); 
						if(file.exists()){
							file.delete();
						}
					}
					ToastUtil.showDefaultToast(context,
							"加载视频失败，请重试！",Toast.LENGTH_SHORT);
				}
				
			}
		};
		return downloadCallback;
	}
	//圈子视频播放
	private void playVideo(String videoUrl){
		try {
			// The target is the current user's directory plus the file name from the URL. If the
			// shared callback already carries this same target, that file's download is running,
			// and the call returns without queuing it again.
			final String target = FileUtils.getUserDir(MCRPStudentApplication.getCurrentUserId()) + "/" + FileUtils.getFileName(videoUrl);
			if(downloadCallback==null){
				downloadCallback = createDownloadCallback(context);
			}else if(downloadCallback.getUserTag().equals(target)){
				return;
			}
			// The tag must be set before addDownload, because the callback's failure path reads it
			// to find the file to play or delete.
			downloadCallback.setUserTag((Object)target);
			
			downloadTask = DownloadService.getDownloadManager(MCRPStudentApplication.getInstance());
			downloadTask.addDownload(videoUrl, FileUtils.getFileName(videoUrl), target, true, false, downloadCallback);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}
    
    /**
     * Caches a row's child views and is stored in the row's tag, so getView skips findViewById on
     * recycled rows. image1 to image6 are the fixed thumbnail slots, which limits a row to six
     * visible images.
     */
    private class ViewHolder {
    	public ImageView headImage;
    	public TextView nameText;
    	public GridLayout gridLayout;
    	public TextView explainText;
    	public TextView createTimeText;
    	public ImageView sexIcon;
    	public LinearLayout praiseLayout;
    	public LinearLayout commentLayout;
    	public ImageButton praiseButton;
    	public TextView praiseCount;
    	public ImageButton commentButton;
    	public TextView commentCount;
    	public ImageButton shareButton;
    	public ImageButton moreButton;
        public View schoolSpan; // 仅在校圈显示的头部
        
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		ImageView image6;
		
		TextView ellipsisText;
    	
    }
	
}
