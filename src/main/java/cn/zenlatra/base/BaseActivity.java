package cn.zenlatra.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.zenlatra.util.ActivityStackManager;
import cn.zenlatra.util.AppStateUtils;

public class BaseActivity extends FragmentActivity {
	
	private ActionForcedOfflineComeReceiver forcedOfflineReceiver;
	
	public BaseActivity() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ActivityStackManager.getInstance().addActivity(this);
		
		forcedOfflineReceiver = new ActionForcedOfflineComeReceiver();		
        IntentFilter filter = new IntentFilter();
        filter.addAction("ForcedOfflineCome");
        filter.addAction("DelGroupMemberCome");
        registerReceiver(forcedOfflineReceiver, filter);
	}

	protected void onForcedOffline() {
		
	}
	
	protected void showNotice(String noteString) {
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.d("BaseActivity", this.getClass().getName());
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		Log.d("BaseActivity", this.getClass().getName());
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.d("BaseActivity",this.getClass().getName());
		ActivityStackManager.getInstance().removeActivity(this);
		unregisterReceiver(forcedOfflineReceiver);
	}
	
    public class ActionForcedOfflineComeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(AppStateUtils.isAppOnForeground(BaseActivity.this)) {
	        	if ("ForcedOfflineCome".equals(intent.getAction())) {
	                Log.d("BaseActivity", "ConstantUtil2.ActionForcedOfflineCome");
	        		onForcedOffline();
	        	}
	        	else if("DelGroupMemberCome".equals(intent.getAction())) {
	        		String groupName = null;
	        		Bundle bundle = intent.getExtras();
	        		if(bundle != null) {
	        			groupName = bundle.getString("groupName");
	        		}
	        		String noteString = "你已经被踢出群组:" + groupName;
	        		showNotice(noteString);
	        	}
        	}
        }
    }

}
