/*
 * Fills list rows with a campus contact name and one tappable line per phone number. getView
 * reuses a recycled row through the ViewHolder kept in its tag, writes the name, then rebuilds the
 * number container from scratch. Tapping a number opens a confirm dialog, and confirming starts a
 * call intent for that number with its dashes removed.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.CampusTel;
import cn.zenlatra.media.DisplayUtils;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.util.List;

public class CampusTelAdapter extends GenericListAdapter<CampusTel> {

    public CampusTelAdapter(Context context, List<CampusTel> items) {
        super(context, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // holder bound once and stored as the tag; otherwise the tag already holds the bound
        // views.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_campus_tel_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.telName.setText(items.get(position).getName());

        // A recycled row still holds the number views of the item it showed before, which is why
        // the container is emptied before new views are added; an empty list leaves it empty and
        // the row shows only the name.
        List<String> telList = items.get(position).getTelList();
        // 清理telNumList控件
        holder.telNumList.removeAllViews();

        //将所有的号码都显示出来
        if (telList.size() > 0) {
            TextView tv = null;

            for (int i = 0; i < telList.size(); i++) {
                tv = new TextView(context);
                tv.setPadding(0, DisplayUtils.dpToPx(context, 3), 0, DisplayUtils.dpToPx(context, 3));
                tv.setCompoundDrawablesWithIntrinsicBounds(
                        context.getResources().getDrawable(R.drawable.ic_life_call), null, null, null);
                tv.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 5));
                // Held in a final local so each click listener keeps the number of its own line,
                // not the one from a later iteration.
                final String telnum = telList.get(i);
                tv.setText(telnum);
                tv.setTextSize(14.0f);
                tv.setTextColor(Color.parseColor("#2BA6E6"));
                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionSheetDialog.showConfirmDialog(context, "提示", "拨打电话" + telnum, null, null, new ActionSheetDialog.ConfirmListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                // ACTION_CALL places the call without a dialer screen, so the
                                // confirm dialog is the only step between the tap and the call.
                                intent.setAction(Intent.ACTION_CALL);
                                // Only dashes are stripped: a stored "010-1234" becomes
                                // "tel:0101234", while spaces or other separators pass through
                                // unchanged.
                                intent.setData(Uri.parse("tel:" + telnum.replace("-", "")));
                                context.startActivity(intent);
                            }
                        });
                    }
                });

                holder.telNumList.addView(tv);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.tel_name) TextView telName;
        @Bind(R.id.tel_num_list) LinearLayout telNumList;

        ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }
    }
}
