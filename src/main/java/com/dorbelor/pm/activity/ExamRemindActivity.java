/*
 * Lists the current user's reminders stored in the SQLite user database and lets the user open,
 * create or delete them. onCreate binds ExamRemindService, binds the views, fills reminders once
 * from the database and builds the adapter. The adapter wraps the reminders list itself, so every
 * later change edits that list in place and then notifies the adapter. Opening or creating a
 * reminder starts RemindCreateActivity for a result, and a RESULT_OK return re-reads the database.
 * Deleting removes the entry from the list, the database and the service.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dorbelor.pm.adapter.SchoolExamRemindAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ExamRemind;
import com.dorbelor.pm.service.ExamRemindService;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.CircleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学校考试提醒和用户自定义提醒
 */
public class ExamRemindActivity extends BaseActivity implements View.OnClickListener{

    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;
    @Bind(R.id.rightButton)
    Button rightButton;
    @Bind(R.id.pull_refresh_listview)
    PullToRefreshListView listView;
	
    @Bind(R.id.exam_create)
    CircleButton exam_create;
    
	private  SchoolExamRemindAdapter                adapter;
	/**
	 * The adapter holds this same instance; it is only cleared and refilled, never reassigned, so
	 * the adapter keeps seeing current data.
	 */
	private  List<ExamRemind>                       reminders = new ArrayList<ExamRemind>();
	/**
	 * Stays null until onServiceConnected delivers the binder; the delete path calls into it.
	 */
	private  ExamRemindService                      service;
	/** 绑定到提醒服务 */
	private  ServiceConnection                      serviceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ExamRemindService.ExamRemindBinder binder = (ExamRemindService.ExamRemindBinder)service;
            // The binder is cast to the service's own binder type to reach the running service
            // instance directly.
            ExamRemindActivity.this.service = binder.getService();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_exam);
        
        Intent intent = new Intent(this, ExamRemindService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the matching unbindService is
        // in onDestroy.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		
		ButterKnife.bind(this);
		topbarTitle.setText("事务提醒");
		leftButton.setOnClickListener(this);
		exam_create.setOnClickListener(this);
		
		// loadReminders runs before refreshList so the adapter's first render already has the
		// rows, and both come after ButterKnife.bind because refreshList uses listView.
		loadReminders();
		refreshList();
		
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // 刷新时候的回调处理
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                
                // Only re-renders the in-memory list without querying the database;
                // onRefreshComplete then ends the pull indicator.
                refreshList();
                
                listView.onRefreshComplete();
            }
            
        });
        
    }

    // 获取事务提醒数据，从SQLITE获取
	private void loadReminders() {
		// Loads only when the list is empty, so a second call does not append duplicates.
		if (reminders.size() == 0) {
			try {
				// Selects rows whose ownerid equals the current user id, ordered by id with the
				// true flag; a DbException is printed and leaves the list as it was.
				List<ExamRemind> list = MCRPStudentApplication.getUserDb()
				    .findAll(Selector.from(ExamRemind.class)
					.where("ownerid", "=", MCRPStudentApplication
					.getCurrentUserId()).orderBy("id", true));
				if (list != null && list.size() > 0) {
					reminders.addAll(list);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

    //重新获取SQLITE中最新数据
    private void reloadReminders() {
        try {
            List<ExamRemind> list = MCRPStudentApplication.getUserDb().findAll(Selector.from(ExamRemind.class).where("ownerid","=", MCRPStudentApplication.getCurrentUserId()).orderBy("id",true));
            // A null or empty result leaves the old contents on screen: if the query now returns
            // zero rows, the previously shown reminders stay listed.
            if(list != null && list.size() > 0){
                reminders.clear();
                reminders.addAll(list);
                
                refreshList();
            }
        } catch (DbException e) {e.printStackTrace();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is treated alike, so both 1 from editing an item and 2 from creating
        // one reload when the result is RESULT_OK.
        if(resultCode == Activity.RESULT_OK){
            
            reloadReminders();
            
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void refreshList() {
        
        // The first call builds the adapter and attaches both listeners; later calls only notify,
        // so the listeners are set once.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SchoolExamRemindAdapter(this, reminders);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    System.out.println(position);
                    Intent intent = new Intent(ExamRemindActivity.this, RemindCreateActivity.class);
                    // List positions include the header views, so the header count is subtracted;
                    // with one header, tapping position 1 opens reminders.get(0). The reminder
                    // travels as a Serializable extra under "remind".
                    intent.putExtra("remind", (Serializable)reminders.get(position - listView.getRefreshableView().getHeaderViewsCount()));
                    startActivityForResult(intent, 1);
                    MCRPStudentApplication.getInstance().applyLeftTransition(ExamRemindActivity.this);
                }
            });
            
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final ExamRemind remind = reminders.get(position - listView.getRefreshableView().getHeaderViewsCount());
                    ActionSheetDialog.showConfirmDialog(ExamRemindActivity.this, "提示", "确定要删除吗?", null, null, new ActionSheetDialog.ConfirmListener() {
                        
                        @Override
                        public void onConfirm() {
                            // Removal order is the in-memory list, then the database row by id,
                            // then the adapter refresh, then the service, all using the object
                            // captured at long-press time.
                            reminders.remove(remind);
                            try {
                                MCRPStudentApplication.getUserDb().deleteById(ExamRemind.class, remind.id);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();
                            service.removeRemind(remind);
                        }
                        
                        @Override
                        public void onCancel() {
                        }
                    });
                    // Returning true consumes the long press so the normal item click does not
                    // also fire.
                    return true;
                }
            });
        }
        
    }
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftButton:
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
            break;
       
        case R.id.exam_create:
            Intent intent = new Intent(this, RemindCreateActivity.class);
            startActivityForResult(intent, 2);
            MCRPStudentApplication.getInstance().applyLeftTransition(this);
            break;

        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        System.out.println("ExamRemindActivity:onDestroy");
    }
    
}
