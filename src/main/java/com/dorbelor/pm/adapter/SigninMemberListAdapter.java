/*
 * Binds Friend entries to sign-in rows with an icon, the name, the getBirth value in the time
 * field, and a fixed status label. The context and items fields come from GenericListAdapter, and
 * a row is inflated only when no recycled view is given.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.util.ImageOptions;

import java.util.List;

public class SigninMemberListAdapter extends GenericListAdapter<Friend>
{

    public SigninMemberListAdapter(Context c, List<Friend> list)
    {
        super(c, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_signinmemberlist_listview_item, parent, false);
        }
        // The four child views are looked up through ViewFinder on every bind, not cached in a
        // holder.
        ImageView image = (ImageView) ViewFinder.get(convertView, R.id.iv_signin_image);
        TextView name = (TextView) ViewFinder.get(convertView, R.id.tv_signin_name);
        TextView status = (TextView) ViewFinder.get(convertView, R.id.tv_signin_status);
        TextView time = (TextView) ViewFinder.get(convertView, R.id.tv_signin_time);
        // A new layoutOptions set is requested on each bind rather than kept in a field.
        ImageLoader.getInstance().displayImage(items.get(position).getIcon(), image, ImageOptions.layoutOptions(R.drawable.ic_empty));
        name.setText(items.get(position).getName());
        time.setText(items.get(position).getBirth());
        // Every row gets the same fixed label, whatever the Friend's data.
        status.setText("未到");
        return convertView;
    }

}
