/*
 * Builds a question-and-answers list. Position 0 is a header bound to the Question, and each later
 * position n shows answers[n-1], so the row count is one more than the answer count.
 * getItemViewType and getViewTypeCount split the rows into two layouts, so a recycled view always
 * carries the holder of its own kind. Both kinds show avatar, name, date, time, text and the image
 * paths gathered by ImagePaths. An avatar click opens MyBasicInfoActivity and an image click opens
 * ImagePagerActivity at that image's index. The header builds fresh ImageViews for its grid on
 * each bind, while answer rows reuse six fixed slots.
 */
package com.dorbelor.pm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ImagePagerActivity;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Answer;
import com.dorbelor.pm.models.Question;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.ImagePaths;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class QaNoticeDetailAdapter extends BaseAdapter {
	
	/**
	 * View type values must lie in 0..getViewTypeCount()-1, which is why these are 0 and 1.
	 */
	private final int TYPE_HEAD = 0;
	private final int TYPE_ITEM = 1;

	private Context context;
	private ArrayList<Answer> answers;
	private Question question;
	private LayoutInflater inflater;
	
	private List<ImageView> imageViews = new ArrayList<>();
	
	/**current position*/
	private int currentPosition = 0;

	/**
	 * The answer list is stored by reference. The context starts activities and is cast to
	 * Activity for transitions, so it must be an Activity.
	 */
	public QaNoticeDetailAdapter(Context mContext, Question question, ArrayList<Answer> mNoticeCommentList) {
		this.context = mContext;
		this.answers = mNoticeCommentList;
		this.question = question;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The header shows the new question only after the list rebinds position 0, for example after
	 * notifyDataSetChanged.
	 */
	public void setQuestion(Question mQuestion){
		this.question = mQuestion;
	}
	@Override
	public int getCount() {
		// A null or empty list gives a count of 1, the header only, while three answers give 4.
		int count = (answers != null && answers.size() > 0) ? answers.size() : 0;
		return count + 1;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (position == 0) {
			obj = this.question;
		} else {
			// getItem also records the mapped answer index in currentPosition, the same field
			// getView writes.
			currentPosition = position -1;
			obj = (answers != null && currentPosition < answers.size()) ? answers.get(currentPosition) : null;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? TYPE_HEAD : TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		// One type for the header and one for answer rows, so the ListView keeps separate recycle
		// pools.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_HEAD) {
			HeadViewHolder headViewHolder;
			if (convertView == null) {
				headViewHolder = new HeadViewHolder();
				convertView = this.inflater.inflate(R.layout.activity_qa_notice_detail_listview_header, parent, false);
				headViewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_head_icon);
				headViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				headViewHolder.ellipsisView = (TextView) convertView.findViewById(R.id.tv_ellipsis); 
				headViewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
				headViewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				headViewHolder.statusView = (TextView)convertView.findViewById(R.id.tv_question_status);
				headViewHolder.contentView = (TextView)convertView.findViewById(R.id.tv_content);
				headViewHolder.imageGrid = (GridLayout) convertView.findViewById(R.id.gridlayout);
				headViewHolder.answerNumView = (TextView)convertView.findViewById(R.id.tv_answer_num);
				
				convertView.setTag(headViewHolder);
			} else {
				headViewHolder = (HeadViewHolder) convertView.getTag();
			}
			// With no question, the header is inflated but left unbound.
			if (this.question == null) {
				return convertView;
			}
			
			ImageLoader.getInstance().displayImage(question.getIcon(),headViewHolder.avatar,
					MCRPStudentApplication.getInstance().getHeadFilletOptions());
			headViewHolder.avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					   Intent intentDateil = new Intent(context, MyBasicInfoActivity.class);
					   intentDateil.putExtra("User_Id", question.getOwnerid());
					   context.startActivity(intentDateil);
					   // This cast requires the adapter's context to be an Activity.
					   MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
				}
			});
			// The nickname is trimmed first, so a whitespace-only nickname falls back to the real
			// name; a non-null nickname is expected. The ellipsis marker shows when the trimmed
			// length exceeds 10, e.g. an 11-character nickname.
			if (!TextUtils.isEmpty(question.getNickName().trim())) {
				headViewHolder.nameView.setText(question.getNickName());
				if (question.getNickName().trim().length() > 10) {
					headViewHolder.ellipsisView.setVisibility(View.VISIBLE);
				} else {
					headViewHolder.ellipsisView.setVisibility(View.GONE);
				}
			} else {
				headViewHolder.nameView.setText(question.getName());
			}
			
			/**问题时间*/
			String createTime=question.getCreateTime();
			// Date and time are both formatted from the same createTime string through DateUtils.
			headViewHolder.dateView.setText(DateUtils.formatDate(createTime));
			headViewHolder.timeView.setText(DateUtils.formatTime(createTime));
			
			/**提问状态*/
			if(question.getStatu()==0){
				// Status 0 marks the question unresolved in red and status 1 marks it resolved in
				// grey. Any other value leaves the text and color the recycled view already had.
				headViewHolder.statusView.setText(R.string.unresolved);
				headViewHolder.statusView.setTextColor(Color.parseColor("#F46C6C"));
			}else if(question.getStatu()==1){
				headViewHolder.statusView.setText(R.string.has_resolved);
				headViewHolder.statusView.setTextColor(Color.parseColor("#898989"));
			}
			
			headViewHolder.contentView.setText(question.getContent());
		
			/**提问图片*/

			/**Show Images*/
			
			List<ImageView> actImageList = new ArrayList<ImageView>();
			
			// The cast is needed because putStringArrayListExtra takes an ArrayList, and every
			// image's click listener shares this same list.
			final ArrayList<String> imgPathList = (ArrayList<String>) ImagePaths.collectNonEmptyPaths(question.getImgPath1(), question.getImgPath2(), question.getImgPath3(), question.getImgPath4(), question.getImgPath5(), question.getImgPath6());
			if (imgPathList != null  && imgPathList.size() > 0) {
				headViewHolder.imageGrid.setVisibility(View.VISIBLE);
				for (int i = 0; i < imgPathList.size(); i ++) {
					// Captured per image so the pager opens at it, e.g. clicking the second image
					// passes 1 with the whole list.
					final int imgpos = i;

					// A new ImageView is created for every path on each bind of the header, so its
					// grid is rebuilt every time position 0 is drawn.
					final ImageView iv = new ImageView(context);
					
					ImageLoader.getInstance().displayImage(imgPathList.get(i), iv, ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg), new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// A null bitmap, like a failed load below, leaves the default picture
							// background in place of the image.
							if(loadedImage != null){
								iv.setImageBitmap(loadedImage);
							}else{
								iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

							iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
						}
					});
					
					iv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putStringArrayListExtra("friendinfo_listImage", imgPathList);
							intent.putExtra("friendinfo_listImage_Position", imgpos);
							context.startActivity(intent);
						}
					});

					actImageList.add(iv);
				}
				// The freshly built views are handed to ActTypeFormatter.addImagesToGrid together
				// with the header's grid.
				ActTypeFormatter.addImagesToGrid(headViewHolder.imageGrid, actImageList);

			} else {
				headViewHolder.imageGrid.setVisibility(View.GONE);
			}
			
			// Concatenating "" makes the count a String, because setText with an int would treat
			// the number as a string resource id.
			headViewHolder.answerNumView.setText(question.getCounts()+"");
		} else {
			currentPosition = position -1;
			// Position 1 maps to answers[0]. A row can only be reached when answers is non-empty,
			// because getCount is 1 otherwise. A null answer yields no view at all.
			final Answer itemData = answers.get(currentPosition);
			if(itemData ==null){
				return null;
			}
			AnswerItemHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new AnswerItemHolder();
				convertView = this.inflater.inflate(R.layout.activity_qa_notice_detail_listview_item, parent, false);
				
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_head_icon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.ellipsisView = (TextView) convertView.findViewById(R.id.tv_ellipsis); 
				viewHolder.sexView = (ImageView) convertView.findViewById(R.id.iv_sex);
				viewHolder.contentView=(TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
				viewHolder.imageGrid = (GridLayout) convertView.findViewById(R.id.gridlayout);
				viewHolder.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.image2 = (ImageView) convertView.findViewById(R.id.imageView2);
				viewHolder.image3 = (ImageView) convertView.findViewById(R.id.imageView3);
				viewHolder.image4 = (ImageView) convertView.findViewById(R.id.imageView4);
				viewHolder.image5 = (ImageView) convertView.findViewById(R.id.imageView5);
				viewHolder.image6 = (ImageView) convertView.findViewById(R.id.imageView6);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AnswerItemHolder) convertView.getTag();
			}
			
			ImageLoader.getInstance().displayImage(itemData.getIcon(),viewHolder.avatar,
					MCRPStudentApplication.getInstance().getHeadFilletOptions());
			viewHolder.avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent intentDateil = new Intent(context, MyBasicInfoActivity.class);
					 intentDateil.putExtra("User_Id", itemData.getOwnerid());
					 context.startActivity(intentDateil);
					 MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
				}
			});
			if (!TextUtils.isEmpty(itemData.getNickName().trim())) {
				viewHolder.nameView.setText(itemData.getNickName());
				if (itemData.getNickName().trim().length() > 10) {
					viewHolder.ellipsisView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ellipsisView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.nameView.setText(itemData.getName());
			}
			
			// Sex 0 shows the female icon and 1 the male icon; any other value keeps the icon
			// already on the recycled row.
			if(itemData.getSex() == 0){
				viewHolder.sexView.setImageResource(R.drawable.ic_member_female);
		    } else if(itemData.getSex() == 1){
		    	viewHolder.sexView.setImageResource(R.drawable.ic_member_male);
		    }
			viewHolder.dateView.setText(DateUtils.formatDate(itemData
					.getCreateTime()));
			viewHolder.timeView.setText(DateUtils.formatTime(itemData
					.getCreateTime()));
			viewHolder.contentView.setText(itemData.getContent());
			
			/**Show Images*/
			
			viewHolder.image1.setVisibility(View.GONE);
			// All six slots are hidden first so a recycled row from an answer with more images
			// doesn't keep its extra slots visible.
			viewHolder.image2.setVisibility(View.GONE);
			viewHolder.image3.setVisibility(View.GONE);
			viewHolder.image4.setVisibility(View.GONE);
			viewHolder.image5.setVisibility(View.GONE);
			viewHolder.image6.setVisibility(View.GONE);
			
			final ArrayList<String> imgPathList = (ArrayList<String>) ImagePaths.collectNonEmptyPaths(itemData.getImgPath1(), itemData.getImgPath2(), itemData.getImgPath3(), itemData.getImgPath4(), itemData.getImgPath5(), itemData.getImgPath6());
			if (imgPathList != null  && imgPathList.size() > 0) {
				viewHolder.imageGrid.setVisibility(View.VISIBLE);
				for (int i = 0; i < imgPathList.size(); i ++) {
					final int imgpos = i;
					
					ImageView tempImageView = null;
					// Image index i fills slot i+1, e.g. i = 2 fills image3. Indexes of 6 or more
					// match no slot.
					switch (i) {
					case 0:
						tempImageView = viewHolder.image1;
						tempImageView.setVisibility(View.VISIBLE);
						break;
					case 1:
						tempImageView = viewHolder.image2;
						tempImageView.setVisibility(View.VISIBLE);
						break;
					case 2:
						tempImageView = viewHolder.image3;
						tempImageView.setVisibility(View.VISIBLE);
						break;
					case 3:
						tempImageView = viewHolder.image4;
						tempImageView.setVisibility(View.VISIBLE);
						break;
					case 4:
						tempImageView = viewHolder.image5;
						tempImageView.setVisibility(View.VISIBLE);
						break;
					case 5:
						tempImageView = viewHolder.image6;
						tempImageView.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
					final ImageView iv = tempImageView;
					
					// Loading, null-bitmap and failure handling match the header's images.
					ImageLoader.getInstance().displayImage(imgPathList.get(i), iv, ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg), new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							if(loadedImage != null){
								iv.setImageBitmap(loadedImage);
							}else{
								iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

							iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
						}
					});
					
					iv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putStringArrayListExtra("friendinfo_listImage", imgPathList);
							intent.putExtra("friendinfo_listImage_Position", imgpos);
							context.startActivity(intent);
						}
					});
				}

			} else {
				// An answer without images hides its grid entirely.
				viewHolder.imageGrid.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Holds the answer row's views, including six fixed image slots filled by index in getView.
	 */
	static class AnswerItemHolder {
		ImageView avatar;
		TextView nameView;
		TextView ellipsisView;
		ImageView sexView;
		TextView dateView;
		TextView timeView;
		TextView contentView;
		GridLayout imageGrid;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		ImageView image6;
	}

	/**
	 * Holds the header row's views. Its grid is filled with ImageViews created on each bind rather
	 * than fixed slots.
	 */
	static class HeadViewHolder {
		ImageView avatar;
		TextView nameView;
		TextView ellipsisView;
		TextView dateView;
		TextView timeView;
		TextView statusView;
		TextView contentView;
		GridLayout imageGrid;
		TextView answerNumView;

	}
}
