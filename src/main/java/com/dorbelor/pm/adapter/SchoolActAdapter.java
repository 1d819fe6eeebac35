/*
 * Fills each recycled list row from an ActDetailInfo item: the name with the search key
 * highlighted, the reformatted start time, place, description and type, a default picture replaced
 * by a network image, and a status label with its colour and icon. The ViewHolder is created once
 * per inflated row and kept in the view's tag for reuse. setSearchKey only changes the stored key,
 * so it shows up in rows built by later getView calls.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.ImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The adapter of schoolAct listItem
 */
public class SchoolActAdapter extends GenericListAdapter<ActDetailInfo> {

    /**
     * Passed to every network displayImage call below, so reassigning it affects only loads
     * started afterwards.
     */
    public DisplayImageOptions imageOptions = ImageOptions.defaultOptions();
    /**
     * Null or empty means names are shown without highlighting.
     */
    private String searchKey;

    public SchoolActAdapter(Context context, List<ActDetailInfo> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ActDetailInfo actDetailInfo = items.get(position);
        // Recycled rows arrive as convertView with their holder in the tag, so ButterKnife binding
        // happens only when a row is first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_school_act_listitem, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Appending "" turns a null name into the text "null", so contains never receives a null
        // receiver.
        String actName = actDetailInfo.getActname() + "";
        if (TextUtils.isEmpty(searchKey) || !actName.contains(searchKey)) {
            holder.actName.setText(actName);
        } else {
            // replace wraps every occurrence, not just the first: with key "ab", the name "xabyab"
            // becomes "x<font color='red'>ab</font>y<font color='red'>ab</font>".
            String tempName = actName.replace(searchKey, "<font color='red'>" + searchKey + "</font>");
            holder.actName.setText(Html.fromHtml(tempName));
        }


        String time = actDetailInfo.getActstarttime();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        try {
            // Expects dash-separated date with seconds; the second pattern drops the seconds and
            // uses slashes instead of dashes.
            date1 = sf.parse(time);
        } catch (ParseException e) {
            Log.e("日期不对活动id", actDetailInfo.getId() + "");
            e.printStackTrace();
        }
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        if (date1 != null) {
            holder.actStartTime.setText(sf2.format(date1));
        } else {
            // If parsing failed, the raw server string is shown unchanged.
            holder.actStartTime.setText(time);
        }
        holder.actPlace.setText(actDetailInfo.getActplace());
        holder.actDes.setText("描述:" + actDetailInfo.getActdetails());

        //设置活动类型显示
        holder.actType.setText(ActTypeFormatter.getTypeName(actDetailInfo.getActtype()));

        //先显示一张默认图，再从网络加载图片
        final Bitmap actDefault = ImageLoader.getInstance().loadImageSync("assets://ic_act_default_big.png", new com.nostra13.universalimageloader.core.assist.ImageSize(150, 150));
        // A recycled ImageView may still have a load pending from its earlier row; cancelling it
        // stops that image from landing here later, and the default is set right after.
        ImageLoader.getInstance().cancelDisplayTask(holder.actPic);
        holder.actPic.setImageBitmap(actDefault);
        // Only items with type 1 load a network picture; all others keep the default image.
        if (actDetailInfo.getType() == 1) {
            String imgURL = actDetailInfo.getActpic();
            if (!TextUtils.isEmpty(imgURL)) {
                // actpic holds comma-separated URLs; only the first is displayed.
                String imageUrl = actDetailInfo.getActpic().split(",")[0];
                ImageLoader.getInstance().displayImage(imageUrl, holder.actPic, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A completed load with no bitmap falls back to the default picture.
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(loadedImage);
                        } else {
                            ((ImageView) view).setImageBitmap(actDefault);
                        }
                    }

                    // A failed load also restores the default instead of leaving the view blank.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        ((ImageView) view).setImageBitmap(actDefault);
                    }
                });
            }
        }

        //设置活动状态显示   未开始、进行中、已结束
        if (actDetailInfo.getActstatus() == 0) {
            // Only statuses 0, 1 and 2 are handled; any other value leaves the text, colour and
            // icon that the recycled row last had.
            holder.actStatus.setText("未开始");
            holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
            holder.iv_act_status.setImageResource(R.drawable.ic_activity_status_pending);
        } else if (actDetailInfo.getActstatus() == 1) {
            holder.actStatus.setText("进行中");
            holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
            holder.iv_act_status.setImageResource(R.drawable.ic_activity_status_doing);
        } else if (actDetailInfo.getActstatus() == 2) {
            holder.actStatus.setText("已结束");
            holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
            holder.iv_act_status.setImageResource(R.drawable.ic_activity_status_over);
        }

        return convertView;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    static class ViewHolder {
        @Bind(R.id.iv_act_status) public ImageView iv_act_status; //活动状态
        @Bind(R.id.ll_brief_act_detail) public LinearLayout llBriefActDetail;
        @Bind(R.id.act_pic) public ImageView actPic;
        @Bind(R.id.act_title) public TextView actName;
        @Bind(R.id.act_launch_time) public TextView actStartTime;
        @Bind(R.id.act_launch_place) public TextView actPlace;
        @Bind(R.id.act_status) public TextView actStatus;
        @Bind(R.id.act_des) public TextView actDes;
        @Bind(R.id.act_type) public TextView actType;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }


}
