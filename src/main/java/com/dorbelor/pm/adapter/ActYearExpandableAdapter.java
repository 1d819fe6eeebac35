/*
 * Shows activities in an expandable list grouped by year: each ActYearLabel in yearLabels is a
 * group, and the activities in that label's own list are its children. getChildView decides per
 * row whether the activity belongs to the current user and chooses the status text, colour and
 * icon from that, from clubMode and from the activity's status fields. A tap on a row records its
 * group and child and opens the detail screen for a result, so the host must pass an Activity as
 * the context. The six joined and created lists are read only by removeAct, which deletes an
 * activity from them and from its year group, then refreshes the list.
 */
package com.dorbelor.pm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.ActManageActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActSimpleInfo;
import com.dorbelor.pm.models.ActYearLabel;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;

import java.util.ArrayList;

/**
 * 活动分年显示的Adapter。
 */
public class ActYearExpandableAdapter extends BaseExpandableListAdapter {

    /*
        几个活动ArrayList
         */
    private ArrayList<ActSimpleInfo> joinedNewActs = new ArrayList<>();
    /**
     * Like joinedNewActs above, these lists start empty rather than null, so removeAct can scan
     * them before any setter runs.
     */
    private ArrayList<ActSimpleInfo> joinedNotActs = new ArrayList<>();
    private ArrayList<ActSimpleInfo> joinedOldActs = new ArrayList<>();
    private ArrayList<ActSimpleInfo> createdNewActs = new ArrayList<>();
    private ArrayList<ActSimpleInfo> createdNotActs = new ArrayList<>();
    private ArrayList<ActSimpleInfo> createdOldActs = new ArrayList<>();
    /**
     * Holds the groups; child rows are read from each label's own activity list, not from the six
     * lists above.
     */
    private ArrayList<ActYearLabel> yearLabels;
    /**
     * Stays null when the constructor gets a null context, and both view methods then fail on
     * their first inflate, so a real context is required before the list is shown.
     */
    private LayoutInflater inflater;
    /**
     * Cast to Activity when a row is tapped, so it must be an Activity, not an application
     * context.
     */
    private Context context;
    /**
     * Used only for the network load of an activity picture; the placeholder bitmap is set
     * directly.
     */
    private DisplayImageOptions imageOptions;

    private boolean clubMode; // 协会模式下，状态显示有所不同，所以加了这个变量。

    /**
     * Caches the child row's subviews in the row's tag so that a recycled row skips the
     * findViewById lookups.
     */
    public static class ActViewHolder {
        public RelativeLayout briefLayout;
        public TextView launchDate;
        public ImageView pic;
        public TextView title;
        public TextView launchTime;
        public TextView status;
        public TextView place;
        public TextView description;
        public ImageView statusIcon;
        public TextView type;
    }

    /**
     * Same tag caching for group rows; only year is filled in by getGroupView.
     */
    private class YearViewHolder {
        public TextView sumText;
        public TextView year;
    }

    public void setClubMode(boolean clubmode) {
        clubMode = clubmode;
    }

    /**
     * getChildView overwrites listMode on every child it binds, so a value set here lasts only
     * until the next row is drawn.
     */
    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    /**
     * Stores the caller's list object; call notifyDataSetChanged afterwards for the list to
     * redraw.
     */
    public void setYearLabels(ArrayList<ActYearLabel> yearLabels) {
        this.yearLabels = yearLabels;
    }

    //设置各个ArrayList
    public void setJoinedNewActs(ArrayList<ActSimpleInfo> myJoinNewActs) {
        // These setters keep the caller's list object, so removals made by removeAct show up in
        // the caller's list too.
        this.joinedNewActs = myJoinNewActs;
    }

    public void setJoinedNotActs(ArrayList<ActSimpleInfo> myJoinNotActs) {
        this.joinedNotActs = myJoinNotActs;
    }

    public void setJoinedOldActs(ArrayList<ActSimpleInfo> myJoinOldActs) {
        this.joinedOldActs = myJoinOldActs;
    }

    public void setCreatedNewActs(ArrayList<ActSimpleInfo> myCreateNewActs) {
        this.createdNewActs = myCreateNewActs;
    }

    public void setCreatedNotActs(ArrayList<ActSimpleInfo> myCreateNotActs) {
        this.createdNotActs = myCreateNotActs;
    }

    public void setCreatedOldActs(ArrayList<ActSimpleInfo> myCreateOldActs) {
        this.createdOldActs = myCreateOldActs;
    }

    public ActYearExpandableAdapter(Context context, ArrayList<ActYearLabel> yearLabels) {
        this.context = context;
        this.yearLabels = yearLabels;
        this.imageOptions = ImageOptions.defaultOptions();
        // With a null context no inflater is made; see the inflater field.
        if(null != context){
            inflater = LayoutInflater.from(context);
        }
    }

    public ActSimpleInfo getActInfo(int groupPosition, int childPosition) {
        // Only the outer list and the group's child list are checked for emptiness; the positions
        // themselves are not range-checked, so callers must pass valid indexes.
        if (null != yearLabels && yearLabels.size() > 0) {
            if (null != yearLabels.get(groupPosition) && null != yearLabels.get(groupPosition).getActInfoList() && yearLabels.get(groupPosition).getActInfoList().size() > 0) {
                return (ActSimpleInfo) yearLabels.get(groupPosition).getActInfoList().get(childPosition);
            }
        }
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getActInfo(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which hasStableIds returning false allows.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getActInfo this checks the group index, but it assumes a non-null label has a
        // non-null activity list.
        if (null != yearLabels && groupPosition < yearLabels.size() && null != yearLabels.get(groupPosition)) {
            return yearLabels.get(groupPosition).getActInfoList().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getYearLabel(groupPosition);
    }
    public ActYearLabel getYearLabel(int groupPosition){
        if (null != yearLabels && yearLabels.size() > 0) {
            // A non-empty list with an out-of-range position throws instead of returning null.
            return yearLabels.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        if (null != yearLabels && yearLabels.size() > 0) {
            return yearLabels.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) { //组id
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A null label yields a null view.
        final ActYearLabel itemData = yearLabels.get(groupPosition);
        View itemView = null;
        if (itemData != null) {
            final YearViewHolder viewHolder;

            // The view is inflated only when the list has no recycled view to reuse; otherwise the
            // holder comes back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.year_label_item, null);
                viewHolder = new YearViewHolder();
                viewHolder.year = (TextView) convertView.findViewById(R.id.year);
                viewHolder.sumText = (TextView) convertView.findViewById(R.id.sum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (YearViewHolder) convertView.getTag();
            }

            // Appending an empty string turns the year value into text.
            viewHolder.year.setText(yearLabels.get(groupPosition).getYear() + "");

            itemView = convertView;
        }
        return itemView;
    }

    private int listMode = 0;

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView = null;
        // Reads the row straight from the group's list, without the null checks of getActInfo.
        final ActSimpleInfo itemData = (ActSimpleInfo) yearLabels.get(groupPosition).getActInfoList().get(childPosition);
        if (itemData == null) {
            return itemView;
        }

        // Marks the row as created (1) when the owner id matches the current user and as joined
        // (0) otherwise; this also leaves listMode set for removeAct, which acts on whichever row
        // was bound last.
        if(MCRPStudentApplication.getCurrentUserId() == itemData.getOwnerid()){
            listMode = 1;
        }else{
            listMode = 0;
        }
        // The click handler runs later, after other rows may have changed listMode, so it captures
        // this row's value here.
        final int rowMode = listMode;

        final ActViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_info_item, null);
            viewHolder = new ActViewHolder();
            viewHolder.launchDate = (TextView) convertView.findViewById(R.id.act_launch_date);
            viewHolder.briefLayout = (RelativeLayout) convertView.findViewById(R.id.ll_brief_act_detail);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.act_pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.act_title);
            viewHolder.launchTime = (TextView) convertView.findViewById(R.id.act_launch_time);
            viewHolder.status = (TextView) convertView.findViewById(R.id.act_status);
            viewHolder.place = (TextView) convertView.findViewById(R.id.act_launch_place);
            viewHolder.description = (TextView) convertView.findViewById(R.id.act_des);
            viewHolder.statusIcon=(ImageView) convertView.findViewById(R.id.iv_act_status);
            viewHolder.type=(TextView) convertView.findViewById(R.id.act_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActViewHolder) convertView.getTag();
        }

        // A new listener is attached on every bind because the row may be a recycled view that
        // still holds the previous item's listener.
        viewHolder.briefLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActManageActivity.isDetailOpened=true;
                // Records which row opened the detail screen; read back through getSelectedGroup
                // and getSelectedChild.
                selectedGroup=groupPosition;
                selectedChild=childPosition;
                // Rows of others' activities open the detail screen with request code 1; only type
                // 1 opens anything, and type 2 does nothing.
                if (rowMode == 0) {
                    if (itemData.getType() == 1) {
                        Intent intent = new Intent(context, ActDetailActivity.class);
                        int actdetail_id = 1;
                        intent.putExtra("from", actdetail_id);
                        intent.putExtra("actid", itemData.getId());
                        ((Activity) context).startActivityForResult(intent, 1);
                    } else if (itemData.getType() == 2) {

                    }
                }
                // The user's own activities use request code 2, so the result handler can tell the
                // two kinds of row apart.
                if (rowMode == 1) {
                    if (itemData.getType() == 1) {
                        Intent intent = new Intent(context, ActDetailActivity.class);
                        int actdetail_id = 1;
                        intent.putExtra("from", actdetail_id);
                        intent.putExtra("actid", itemData.getId());
                        ((Activity) context).startActivityForResult(intent, 2);
                    } else if (itemData.getType() == 2) {

                    }
                }
                // Runs for every tap, including type 2 rows that started no activity.
                MCRPStudentApplication.getInstance().applyLeftTransition(((Activity) context));

            }
        });

        viewHolder.title.setText(itemData.getActname());
        viewHolder.type.setText(ActTypeFormatter.getTypeName(itemData.getActtype()));
        String createdate=itemData.getCreatetime();
        // When the creation time is empty the date view is not updated.
        if (!TextUtils.isEmpty(createdate)&& createdate != null && createdate != "") {
            DateUtils.parseDate(createdate);
            // The text is expected as "yyyy-MM-dd HH:mm:ss": the part before the space gives
            // "yyyy-MM-dd", dropping the first five characters leaves "MM-dd", and the dashes
            // become dots, giving "MM.dd".
            String datetime=createdate.split(" ")[0];
            String date=datetime.substring(5);
            String data_str=date.replace('-','.');
            viewHolder.launchDate.setText(data_str);
        }
        // Turns a "yyyy-MM-dd HH:mm:ss" start time into "yyyy/MM/dd HH:mm" for display.
        viewHolder.launchTime.setText(DateUtils.convertFormat(itemData.getActstarttime(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
        viewHolder.place.setText(itemData.getActplace());

        viewHolder.description.setText("描述:" + itemData.getActdetails());
        /*********************
         * 显示活动图片
         **********************/
        Bitmap emptyDefaultPic = ImageLoader.getInstance().loadImageSync("assets://ic_act_default_big.png",
                new ImageSize(150, 150));
        // Cancels any image load still pending for this recycled view, so a late download for an
        // earlier row cannot replace this row's picture.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.pic);
        // The default picture, loaded synchronously from assets at 150 by 150, is shown first and
        // stays if no URL is loaded.
        viewHolder.pic.setImageBitmap(emptyDefaultPic);

        // Only type 1 activities with a non-empty picture field load a picture from the network.
        if (itemData.getType() == 1) {
            String imgURL = itemData.getActpic();
            if (!TextUtils.isEmpty(imgURL)) {
                // The picture field can list several comma-separated URLs; only the first one is
                // displayed.
                String[] array = itemData.getActpic().split(",");
                String activityPicURL = array[0];
                int actType = itemData.getActtype();
                ActTypeFormatter.getDefaultImageRes(actType);
                ImageLoader.getInstance().displayImage(activityPicURL,
                        viewHolder.pic, imageOptions);
            }
        }
        // In club mode the status comes from actstatus alone: 0 not started, 1 ongoing, 2 ended.
        if (clubMode) {
            if (itemData.getActstatus() == 0) {
                viewHolder.status.setText("未开始");
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
                viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_pending);
            } else if (itemData.getActstatus() == 1) {
                viewHolder.status.setText("进行中");
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
                viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_doing);
            } else if (itemData.getActstatus() == 2) {
                viewHolder.status.setText("已结束");
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
                viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_over);
            }
        } else {
            // For the user's own activities the checks run in order: ended wins first, then review
            // state vstatus (0 waiting, -1 rejected), then not started or ongoing; an activity
            // with actstatus 2 and vstatus 0 therefore shows as ended.
            if (listMode==1) { //创建的活动
                if (itemData.getActstatus() == 2) {
                    viewHolder.status.setText("已结束");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_over);
                }else if(itemData.getVstatus()==0){
                    viewHolder.status.setText("待审核");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_wait_audit));
                    viewHolder.statusIcon.setImageResource(R.drawable.image_activity_waiting);
                }else if(itemData.getVstatus()==-1){
                    viewHolder.status.setText("不通过");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_audit_no_pass));
                    viewHolder.statusIcon.setImageResource(R.drawable.image_activity_fail);
                } else if (itemData.getActstatus() == 0) {
                    viewHolder.status.setText("未开始");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_pending);
                } else if (itemData.getActstatus() == 1) {
                    viewHolder.status.setText("进行中");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_doing);
                }

            } else if (listMode==0) {
                //参加的活动有黑名单
                if (itemData.getType() == 1) {
                    // For joined type 1 activities, ended wins first, then the registration state:
                    // -1 rejected, 0 waiting, 2 blacklisted, and 1 falls back to actstatus.
                    if (itemData.getActstatus() == 2) {
                        viewHolder.status.setText("已结束");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_over);
                    }else if(itemData.getReg_pass_status()==-1){
                        viewHolder.status.setText("不通过");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_audit_no_pass));
                        viewHolder.statusIcon.setImageResource(R.drawable.image_activity_fail);
                    }else if(itemData.getReg_pass_status()==0){
                        viewHolder.status.setText("待审核");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_wait_audit));
                        viewHolder.statusIcon.setImageResource(R.drawable.image_activity_waiting);
                    }else if (itemData.getReg_pass_status() == 2) {
                        // The blacklisted case sets only text and colour; the icon is left
                        // unchanged.
                        viewHolder.status.setText("黑名单");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_has_cancel));
                    } else if (itemData.getReg_pass_status()== 1) {
                        if (itemData.getActstatus() == 0) {
                            viewHolder.status.setText("未开始");
                            viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_pending);
                        } else if (itemData.getActstatus() == 1) {
                            viewHolder.status.setText("进行中");
                            viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_doing);
                        } else if (itemData.getActstatus() == 2) {
                            viewHolder.status.setText("已结束");
                            viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_over);
                        }
                    }
                } else if (itemData.getType() == 2) {

                    // Joined type 2 activities have no registration state, so only actstatus
                    // decides.
                    if (itemData.getActstatus() == 0) {
                        viewHolder.status.setText("未开始");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_pending);
                    } else if (itemData.getActstatus() == 1) {
                        viewHolder.status.setText("进行中");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_doing);
                    } else if (itemData.getActstatus() == 2) {
                        viewHolder.status.setText("已结束");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_over);
                    }
                }
            } else {
                if (itemData.getActstatus() == 0) {
                    viewHolder.status.setText("未开始");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_pending);
                } else if (itemData.getActstatus() == 1) {
                    viewHolder.status.setText("进行中");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_doing);
                } else if (itemData.getActstatus() == 2) {
                    viewHolder.status.setText("已结束");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_activity_status_over);
                }
            }
        }

        itemView = convertView;

        return itemView;
    }

    /**
     * Deletes the activity with this id from the three joined lists when listMode is 0, or from
     * the three created lists when it is 1; in each list only the first match is removed.
     */
    public void removeAct(long actid,int groupPosed,int childPosed){
        if(listMode==0) {
            if (null != joinedNewActs && joinedNewActs.size() > 0) {
                for (int i = 0; i < joinedNewActs.size(); i++) {
                    if(actid==joinedNewActs.get(i).getId()) {
                        joinedNewActs.remove(i);
                        break;
                    }
                }
            }
            if (null != joinedNotActs && joinedNotActs.size() > 0) {
                for (int i = 0; i < joinedNotActs.size(); i++) {
                    if(actid==joinedNotActs.get(i).getId()) {
                        joinedNotActs.remove(i);
                        break;
                    }
                }
            }
            if (null != joinedOldActs && joinedOldActs.size() > 0) {
                for (int i = 0; i < joinedOldActs.size(); i++) {
                    if(actid==joinedOldActs.get(i).getId()) {
                        joinedOldActs.remove(i);
                        break;
                    }
                }
            }
        }else if(listMode==1){
            if (null != createdNewActs && createdNewActs.size() > 0) {
                for (int i = 0; i < createdNewActs.size(); i++) {
                    if(actid==createdNewActs.get(i).getId()) {
                        createdNewActs.remove(i);
                        break;
                    }
                }
            }
            if (null !=createdNotActs && createdNotActs.size() > 0) {
                for (int i = 0; i <createdNotActs .size(); i++) {
                    if(actid==createdNotActs .get(i).getId()) {
                        createdNotActs .remove(i);
                        break;
                    }
                }
            }
            if (null != createdOldActs && createdOldActs.size() > 0) {
                for (int i = 0; i < createdOldActs.size(); i++) {
                    if(actid==createdOldActs.get(i).getId()) {
                        createdOldActs.remove(i);
                        break;
                    }
                }
            }
        }
        // The visible row is removed by position, not by id, so groupPosed and childPosed must
        // point at the same activity as actid.
        yearLabels.get(groupPosed).getActInfoList().remove(childPosed);
        // Triggers a redraw so the group counts and rows reflect the removal.
        notifyDataSetChanged();
    }

    /**
     * Set by the row click listener; both stay 0 until some row is tapped.
     */
    int selectedGroup;
    int selectedChild;
    public int getSelectedGroup(){
        return selectedGroup;
    }
    public int getSelectedChild(){
        return selectedChild;
    }

}
