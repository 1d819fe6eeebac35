/*
 * Feeds a ListView with question rows, filling each row's avatar, name, post date and time, solved
 * status, text and up to six thumbnails. getCount and getQuestion read the question list handed to
 * the constructor, and getView binds one question to a recycled or newly inflated row through a
 * ViewHolder. Since rows are reused, getView first hides or resets the parts that vary before
 * showing the ones the current question needs. Taps on the avatar open the owner's profile, and
 * taps on a thumbnail open a pager over all of that question's images.
 */
package com.dorbelor.pm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ImagePagerActivity;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Question;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.ImagePaths;

import java.util.ArrayList;
import java.util.List;

//问题列表的适配器
public class QuestionListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Holds the caller's list itself, so getCount and getView read whatever the caller has put in
     * it.
     */
    private ArrayList<Question> questions;

    private Context context;
    private String searchKey;
    private List<ImageView> imageViews = new ArrayList<ImageView>();//问题图片集合

    /**
     * The list must really be an ArrayList, or the cast throws ClassCastException. The context is
     * also used to start activities and read colours.
     */
    public QuestionListAdapter(Context mContext, List<Question> mNoticeList) {
        this.context = mContext;
        this.questions = (ArrayList<Question>) mNoticeList;
        this.inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSearchKey(String mSearchKey) {
        searchKey = mSearchKey;
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0 rows.
        if (null != questions && questions.size() > 0) {
            return questions.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return getQuestion(position);
    }

    public Question getQuestion(int position) {
        // Positions at or past the end give null instead of throwing.
        if (null != questions && position < questions.size()) {
            return questions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Unlike getQuestion, this indexes the list directly, so position must be in range.
        final Question itemData = questions.get(position);
        ViewHolder viewHolder = null;
        // Finding the child views once per inflated row and keeping them in the tag lets reused
        // rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_qa_notice_listview_item, parent, false);

            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.iv_head_icon);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.ellipsis = (TextView) convertView.findViewById(R.id.tv_ellipsis);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_question_status);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);//发布时间
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.gridLayout = (GridLayout) convertView.findViewById(R.id.gridlayout);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.imageView2);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.imageView3);
            viewHolder.image4 = (ImageView) convertView.findViewById(R.id.imageView4);
            viewHolder.image5 = (ImageView) convertView.findViewById(R.id.imageView5);
            viewHolder.image6 = (ImageView) convertView.findViewById(R.id.imageView6);
            viewHolder.replyNum = (TextView) convertView.findViewById(R.id.tv_reply_num);
            viewHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.llyt_qa_detail_reply);//回复按钮
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind so a recycled row never shows the reply button.
        viewHolder.replyLayout.setVisibility(View.GONE);
        //头像获取
        ImageLoader.getInstance().displayImage(itemData.getIcon(), viewHolder.icon, MCRPStudentApplication.getInstance().getHeadBgOptions());
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyBasicInfoActivity.class);
                intent.putExtra("User_Id", itemData.getOwnerid());
                context.startActivity(intent);
                // Casts the context to Activity, so the adapter must be built with an Activity
                // context for this tap to work.
                MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
            }
        });
        // The nickname is preferred; a blank or whitespace-only one falls back to the plain name.
        // Names longer than 10 trimmed characters also show the separate ellipsis view.
        if (!TextUtils.isEmpty(itemData.getNickName().trim())) {
            viewHolder.name.setText(itemData.getNickName());
            if (itemData.getNickName().trim().length() > 10) {
                viewHolder.ellipsis.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ellipsis.setVisibility(View.GONE);
            }
        } else {
            viewHolder.name.setText(itemData.getName());
        }

        viewHolder.date.setText(DateUtils.formatDate(itemData.getCreateTime()));
        viewHolder.time.setText(DateUtils.formatTime(itemData.getCreateTime()));
        // A status of 1 is labelled solved in gray; any other value is labelled unsolved in red.
        if (itemData.getStatu() == 1) {
            viewHolder.status.setText("已解决");
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            viewHolder.status.setText("未解决");
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.red));
        }
        if (!TextUtils.isEmpty(itemData.getContent())) {
            viewHolder.content.setVisibility(View.VISIBLE);
            String content = itemData.getContent();
            viewHolder.content.setText(content);
            final TextView tvContent = viewHolder.content;
            // Deferred with post so the TextView has laid out the text and getLineCount and
            // getLayout are valid.
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    // Cuts text to two lines: getLineEnd(1) is the offset where the second line
                    // ends. If that is 58, characters 0 to 54 are kept and "..." is appended,
                    // giving 58 characters. Math.max stops a very short second line from going
                    // negative.
                    if (tvContent.getLineCount() > 2) {
                        int lineEndIndex = tvContent.getLayout().getLineEnd(1);
                        String text = tvContent.getText().subSequence(0, Math.max(0, lineEndIndex - 3)) + "...";
                        tvContent.setText(text);
                    }

                }
            });
        } else {
            viewHolder.content.setVisibility(View.GONE);
        }


        // All six slots are hidden first so a reused row does not keep images from the previous
        // question.
        viewHolder.image1.setVisibility(View.GONE);
        viewHolder.image2.setVisibility(View.GONE);
        viewHolder.image3.setVisibility(View.GONE);
        viewHolder.image4.setVisibility(View.GONE);
        viewHolder.image5.setVisibility(View.GONE);
        viewHolder.image6.setVisibility(View.GONE);
        // Builds one list from the six image path fields; it must be an ArrayList for
        // putStringArrayListExtra in the click handler.
        final ArrayList<String> imgPathList = (ArrayList<String>) ImagePaths.collectNonEmptyPaths(itemData.getImgPath1(), itemData.getImgPath2(), itemData.getImgPath3(), itemData.getImgPath4(), itemData.getImgPath5(), itemData.getImgPath6());
        if (imgPathList != null && imgPathList.size() > 0) {

            viewHolder.gridLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgPathList.size(); i++) {
                ImageView iv = null;
                // Slot index follows list order, so the first non-empty path goes to image1, the
                // second to image2, and so on.
                switch (i) {

                    case 0:

                        viewHolder.image1.setVisibility(View.VISIBLE);
                        iv = viewHolder.image1;
                        break;
                    case 1:
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        iv = viewHolder.image2;
                        break;
                    case 2:

                        viewHolder.image3.setVisibility(View.VISIBLE);
                        iv = viewHolder.image3;
                        break;
                    case 3:

                        viewHolder.image4.setVisibility(View.VISIBLE);
                        iv = viewHolder.image4;
                        break;
                    case 4:

                        viewHolder.image5.setVisibility(View.VISIBLE);
                        iv = viewHolder.image5;
                        break;
                    case 5:

                        viewHolder.image6.setVisibility(View.VISIBLE);
                        iv = viewHolder.image6;
                        break;

                }
                // Copied into final locals so the anonymous listeners below capture this
                // iteration's index and view.
                final int imgpos = i;
                final ImageView finalIv = iv;
                ImageLoader.getInstance().displayImage(imgPathList.get(i), finalIv, ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg),
                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // When loading finishes, the bitmap is shown center-cropped. A
                                // null bitmap or a failed load leaves the default picture as the
                                // background.
                                finalIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if (bitmap != null) {
                                    finalIv.setImageBitmap(bitmap);
                                } else {
                                    finalIv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                finalIv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
                            }
                        }
                );
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole path list and the tapped index, so the pager opens on
                        // the image that was touched.
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("friendinfo_listImage", imgPathList);
                        intent.putExtra("friendinfo_listImage_Position", imgpos);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            viewHolder.gridLayout.setVisibility(View.GONE);
        }


        // Concatenating with an empty string turns the count into text. If the count is an int,
        // this keeps setText(int) from reading it as a resource id.
        viewHolder.replyNum.setText("" + itemData.getCounts());
        return convertView;
    }

    /**
     * Caches one row's child views, set as the row's tag when it is inflated and read back on
     * reuse.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView ellipsis;
        TextView status;
        TextView date;
        TextView time;
        TextView content;
        GridLayout gridLayout;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView image5;
        ImageView image6;
        TextView replyNum;
        LinearLayout replyLayout;

    }
}
