/*
 * Builds club list rows showing a name, two counts, a notice line and an icon loaded
 * asynchronously with Universal Image Loader. getView reuses rows through the tagged holder and
 * fills every view from the Circle at that position. When loading yields no bitmap or fails, the
 * icon falls back to the bundled default club image wrapped in a RoundedBitmapDrawable.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.view.RoundedBitmapDrawable;

import java.util.List;

public class SchoolClubAdapter extends GenericListAdapter<Circle> {
    /**
     * 学生社团图片布局
     */
    public DisplayImageOptions imageOptions = ImageOptions.roundedOptions(R.drawable.image_club_clubdefault, true);

    public SchoolClubAdapter(Context context, List<Circle> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false lets the row's root layout params
            // apply, while leaving it to the list to attach the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_club_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置学生社团标题内容
        holder.title_tv.setText(items.get(position).getName());
        // Counts are joined to their unit labels; for example, a checkpass of 12 shows as "12人"
        // and a notice count of 3 shows as "3条展示".
        holder.club_num_tv.setText(items.get(position).getCheckpass() + "人");
        holder.club_tie_num_tv.setText(items.get(position).getNoticecount() + "条展示");
        //设置图片（缓存与读取）
        holder.tv_club_notice.setText("公告: " + items.get(position).getNotice());
        // Captured as a final local so the loading callbacks, which can run after getView returns,
        // set the fallback image on this row's ImageView.
        final ImageView icon = holder.icon_iv;
        ImageLoader.getInstance().displayImage(items.get(position).getIcon(), icon, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // A completed load can still deliver a null bitmap, so the default image is
                // decoded and shown in that case as well as on failure.
                if (loadedImage == null) {
                    Bitmap icondefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_club_clubdefault);
                    icon.setImageDrawable(new RoundedBitmapDrawable(icondefault));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Bitmap icondefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_club_clubdefault);
                icon.setImageDrawable(new RoundedBitmapDrawable(icondefault));
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.tv_club_title) TextView title_tv;
        @Bind(R.id.tv_club_num) TextView club_num_tv;
        @Bind(R.id.tv_club_tienum) TextView club_tie_num_tv;
        @Bind(R.id.iv_club_icon) ImageView icon_iv;
        @Bind(R.id.tv_club_notice) TextView tv_club_notice;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
