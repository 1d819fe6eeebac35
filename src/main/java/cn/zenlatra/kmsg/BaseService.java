/*
 * Runs as an Android background service that owns one native-backed network connection, a
 * NetAdapter held statically and shared across service instances, and routes its events to client
 * apps that connect through the binder. A client calls createConnection, which records an
 * AppConnectItem in appConnects keyed by app id, possibly under a second id as well, and asks the
 * NetAdapter to certify the app. Most network callbacks look the app up by id and forward to its
 * KMsgConnectionAdapter. Messages or states that no adapter accepts are written to KMsgDataStorage
 * and replayed after certification or login succeeds. onCreate wires up storage, background
 * loading of pending data, a connectivity receiver and a repeating heartbeat alarm, and onDestroy
 * tears these down. Messages for apps with no live connection raise a system notification built
 * from stored per-app settings.
 */
package cn.zenlatra.kmsg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.zenlatra.kmsg.data.AppConnectItem;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.netcall.ControlPackage;
import cn.zenlatra.kmsg.netcall.MessageProgress;
import cn.zenlatra.kmsg.netcall.NDKNotifyPackage;
import cn.zenlatra.kmsg.netcall.NetAdapter;
import cn.zenlatra.kmsg.service.AppConnectFacade;
import cn.zenlatra.kmsg.service.GroupMsgList;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.KMessageState;
import cn.zenlatra.kmsg.service.KMsgConnectionAdapter;
import cn.zenlatra.kmsg.service.RegServiceObject;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.kmsg.service.aidl.IAppConnectFacade;
import cn.zenlatra.kmsg.service.aidl.IKMsgConnectionListener;
import cn.zenlatra.kmsg.storage.AppDescItem;
import cn.zenlatra.kmsg.storage.KMsgDataStorage;
import cn.zenlatra.kmsg.storage.MessgeComeItem;
import cn.zenlatra.kmsg.utils.KMsgUtils;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.kmsg.KMsgState;
import com.message.service.KMsgSetting;
import com.message.util.tools.DataCollectionUtil;
import com.message.util.tools.FileUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class BaseService extends Service
{
	/**
	 * Process-wide flag that is touched only through the two static accessors below; nothing else
	 * in this class reads it.
	 */
	public static boolean networkChanged = false;
	public static boolean isNetworkChanged() {
		return networkChanged;
	}
	public static void setNetworkChanged(boolean isNetWorkChange) {
		networkChanged = isNetWorkChange;
	}
    /**
     * Inserts the command package into the command table and writes the new row id back into
     * p.storeRowId, so deleteCmdRecord can later remove that exact row. Nothing is stored when
     * storage is still null (before onCreate has run) or when p is null.
     */
    public void saveCmdRecord(NDKNotifyPackage p){
        if(storage!=null&&p!=null){
        	int rowId = storage.inserCmdIdTable(p);
        	p.storeRowId = rowId;
        }
    }
    
    public void deleteCmdRecord(int rowid){
        if(storage!=null){
        	storage.deleteCmdTableItem(rowid);
        }
    }
    
	/**
	 * Created when the field is initialised, with this service as its owner, and handed to the
	 * NetAdapter constructor in initNetAdapter.
	 */
	private MessageProgress messageProgress = new MessageProgress(this);

    /**
     * Static so the connection outlives one service instance and so the static sendHeartBeat can
     * reach it; onDestroy sets it back to null, and initNetAdapter builds a new one only when it
     * is null.
     */
    private static NetAdapter netAdapter = null;
    
    private NotificationManager            notificationManager;
    /**
     * Maps an app id to its connection item. One item can sit under both its mAppId4 and its
     * mConnectAppId, so enumerating the values visits that item once per key.
     */
    Hashtable<Integer,AppConnectItem> appConnects = new Hashtable<Integer,AppConnectItem>();

    KMsgDataStorage storage;
    private IAppConnectFacade.Stub binder;

    /**
     * Stays null until the background thread in loadPendingData fills it, and until then the name
     * lookups below return null.
     */
    Hashtable<Integer,AppDescItem> appDescs = null;
    
    ZLog logger;	

    private LoginServiceBroadcastReceiver loginReceiver = new LoginServiceBroadcastReceiver();
    

    static{
    	System.out.println("_________________________________Loading_________\n");
    	// Loads the native library when the class is first loaded, which happens before any
    	// service instance or NetAdapter is built.
    	System.loadLibrary("kmsg");
    }
    public Handler getHandler(){
    	return handler;
    }
    
    /**
     * The switch has no cases, so every message delivered to this handler is ignored.
     */
    Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			}
		}
	};
	
	/**
	 * Reads the app descriptions and the unfinished command records on a new thread to keep disk
	 * work off the main thread, then passes any records to netAdapter.dealUndoNotifyAndState. It
	 * needs storage and netAdapter set, which is why onCreate calls it only after both are
	 * initialised.
	 */
	public void loadPendingData(){
        new Thread()
    	{
    		public void run()
    		{
    			appDescs = storage.getAllAppDescItem();
    			List<NDKNotifyPackage> list = storage.readAllCmdTable(); 
    	        if(list!=null){
    	        	netAdapter.dealUndoNotifyAndState(list);
    	        }
    		}
    	}.start();
	}
    public NetAdapter getNetAdapter(){
    	return netAdapter;
    }
    /**
     * Builds the shared adapter with this service's private ndkdata directory and starts its
     * connection. A later onCreate reuses an adapter that already exists instead of opening a
     * second one.
     */
    private void initNetAdapter(){
        if(netAdapter==null){
            netAdapter = new NetAdapter(messageProgress, this , getNdkDataPath());
            netAdapter.InitConnect();
        }        
    }
    /**
     * Also assigns the logger field, which many callbacks check for null, so their file logging is
     * skipped until the first bind. The binder it returns is created at the end of onCreate.
     */
    public IBinder onBind( Intent intent ) 
    {
    	logger = ZLog.getDefaultLog( null );
        logger.writeLog( "BaseService", "ONBIND() " + intent );		
        Log.d( "BaseService", "ONBIND() " + intent );	
        return binder;
    }

    /**
     * Stops the service when a client unbinds. Returning true asks the system to call onRebind
     * rather than onBind when a client binds again later.
     */
    @Override
    public boolean onUnbind( Intent intent ) {
    	ZLog zLog = ZLog.getDefaultLog( null );
        zLog.writeLog( "BaseService", "ONUNBIND() " + intent );		
        Log.d( "BaseService", "ONUNBIND() " + intent );	
    	this.stopSelf();
        return true;
    }

    /**
     * getDir with MODE_PRIVATE already creates the directory when it is missing, and mkdirs is a
     * second attempt. The absolute path is returned whether or not either check succeeds.
     */
    public String getNdkDataPath(){
    	boolean isOk = false;
    	File tempDirs = this.getDir("ndkdata",MODE_PRIVATE);
    	if (tempDirs.exists() && tempDirs.isDirectory()) {
    		isOk = true;
    	}
    	if(isOk==false){
    		if(tempDirs.mkdirs()){
    			isOk = true;
    		}
    	}
    	return tempDirs.getAbsolutePath();
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	ZLog.getDefaultLog( null ).writeLog( "BaseService", "onCreate() BaseService " );
    	// The adapter comes first and storage second; loadPendingData needs both, so it must stay
    	// after these lines.
    	initNetAdapter();    	
    	storage = KMsgDataStorage.getInstance(this);
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        loadPendingData();
    	// One receiver handles both connectivity changes and the "KMsgHeartBeat" action, and
    	// onDestroy unregisters it.
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		intentFilter.addAction("KMsgHeartBeat");
		registerReceiver(loginReceiver, intentFilter);
		// This intent targets the receiver class, but scheduleHeartBeat builds its own intent
		// aimed at HeartBeatReceiver, so this field plays no part in the alarm.
		heartBeatIntent = new Intent(this,LoginServiceBroadcastReceiver.class);
		heartBeatIntent.setAction( "KMsgHeartBeat" );
		
		// 2*60*1000 = 120000 ms, so a heartbeat alarm fires every two minutes after a first run
		// five seconds from now.
		scheduleHeartBeat(2*60*1000);
    	binder =  new AppConnectFacade(this);
        Log.d( "BaseService", "Create BaseService" );
    }
    Intent heartBeatIntent;
    /**
     * The alarm first fires 5 seconds after the call and then repeats every time milliseconds,
     * using RTC_WAKEUP so it can wake the device. The same component, action and request code 0
     * yield an equal PendingIntent, so AlarmManager replaces any earlier heartbeat alarm rather
     * than adding a second one.
     */
    public void scheduleHeartBeat(int time){
    	Intent intent = new Intent();
        intent.setAction( "KMsgHeartBeat" );        
        intent.setClass( this, HeartBeatReceiver.class );
        PendingIntent sender = PendingIntent.getBroadcast( this, 0, intent, 0 );
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( System.currentTimeMillis() );
        calendar.add( Calendar.SECOND, 5 );

        AlarmManager alarm = (AlarmManager)getSystemService( ALARM_SERVICE );
        alarm.setRepeating( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                time, sender );
    }
    
    /**
     * Sequence number for heartbeats. sendHeartBeat post-increments it, so the first heartbeat
     * carries 0.
     */
    static int heartBeatSeq = 0;
    public void cancelHeartBeat(){
		// Component, action and request code must all match scheduleHeartBeat so that getBroadcast
		// returns an equal PendingIntent for alarm.cancel to match.
		Intent intent = new Intent( this, HeartBeatReceiver.class );
		// must match the action used in scheduleHeartBeat, otherwise the alarm is not found
		intent.setAction( "KMsgHeartBeat" );

		PendingIntent sender = PendingIntent.getBroadcast( this, 0, intent, 0 );
		AlarmManager alarm = (AlarmManager)getSystemService( ALARM_SERVICE );
		alarm.cancel(sender);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZLog.getDefaultLog( null ).writeLog( "BaseService", "Stopping the service BaseService" );
        netAdapter.stopNDK();
        cancelHeartBeat();
        unregisterReceiver(loginReceiver);
        netAdapter = null;
        Log.i("BaseService", "Stopping the service BaseService" );
    } 
    @Override
    public void onStart(Intent intent, int startId) 
    {
        super.onStart(intent, startId);
        Log.d( "BaseService", "onStart" );
        ZLog.getDefaultLog( null ).writeLog( "BaseService", "onStart" );
    	onStartCheck() ;
    }
	/**
	 * Only the adapter that currently owns the app's entry may log it out, and the check compares
	 * references, not equality. User certification is cleared before the server logout is sent.
	 * The result is false when the app is unknown, the caller is not the owner or no NetAdapter
	 * exists.
	 */
	public boolean logoutApp(KMsgConnectionAdapter adpter,int appId4,String kid){
		boolean bRet = false;
		AppConnectItem app = appConnects.get(appId4);
		if(app!=null){
			if(app.getAdapter()==adpter){
				if(logger!=null) logger.writeLog("BaseService","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@logout  "+appId4);
				app.setUserCertify(false);
				if(netAdapter!=null){
					bRet = netAdapter.logout(kid);
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Uses the same reference-equality ownership check as logoutApp. Returns true only when the
	 * settings were passed to updateAppNotifySetting.
	 */
	public boolean applyAppSetting(KMsgConnectionAdapter adpter,KMsgSetting setting){
		boolean bRet = false;
		AppConnectItem app = appConnects.get(setting.getAppId4());
		if(app!=null){
			if(app.getAdapter()==adpter){
				this.updateAppNotifySetting(app,setting.getNotifyFlags(),
				setting.getNotifyDefaults(),
				setting.getSmallIconId(),
				setting.getNotifyStr(),
				setting.getRingtone());
				bRet = true;
			}
		}
		return bRet;
	}
	
    /**
     * For an app already registered, a new adapter replaces the old one on the existing item, and
     * certification is requested again only when the item is not yet certified. For a new app, an
     * item is built, its receive type is set, it is stored in appConnects and certification is
     * always requested when an adapter exists. Either way the returned adapter carries the
     * caller's listener.
     */
    public KMsgConnectionAdapter createConnection( RegServiceObject obj ,IKMsgConnectionListener  l ) 
    		throws RemoteException 
    {
    	if(this.logger!=null){
    		this.logger.writeLog("BaseService", "createConnection  "+obj.toString());
    	}
        AppConnectItem app = appConnects.get( obj.getAppId4());
        KMsgConnectionAdapter adpter;
        if ( app != null ) {
                adpter = app.getAdapter();
                adpter = new KMsgConnectionAdapter( obj, this , app);
                adpter.addConnectionListener(l);
                app.setAdapter(adpter);
                // Settings are written only when at least one field differs from its empty value.
                // For example, flags 0, defaults 0, an empty text and an empty ringtone skip the
                // update and keep the stored settings.
                if(obj.getNotifyFlags()!=0||obj.getNotifyDefaults()!=0||!obj.getNotifyStr().equals("")
                		||!obj.getRingtone().equals("")){
                 this.updateAppNotifySetting(app,obj.getNotifyFlags(),
                		obj.getNotifyDefaults(),
                		obj.getSmallIconId(),
                		obj.getNotifyStr(),
                		obj.getRingtone());
                }
                if(!app.isCertified()&&netAdapter!=null){
				   netAdapter.CertifyApp( obj );
			    }
                if(this.logger!=null){
        			this.logger.writeLog("BaseService", "createConnection app!=null "+app.getMsgReciveType());
        		}

        }
        else {
                AppConnectItem app1 = new AppConnectItem( obj );
                if(this.logger!=null){
        			this.logger.writeLog("BaseService", "createConnection app==null "+obj.isMsgNeedCheckUser());
        		}
                // receive types: 2 = push library, 1 = needs user check, 0 = no check
                if(obj.isUsePushLib()){
                	 app1.setMsgReciveType(2);
                }else{
                	app1.setMsgReciveType(obj.isMsgNeedCheckUser()? 1:0);
                }
                // For a new item the settings are applied only when it already has a description,
                // so a fresh item without one keeps no custom settings from this call.
                if(app1.mAppDesc!=null && (obj.getNotifyFlags()!=0||obj.getNotifyDefaults()!=0||!obj.getNotifyStr().equals("")
                		||!obj.getRingtone().equals(""))){
                    this.updateAppNotifySetting(app1,obj.getNotifyFlags(),
                    		obj.getNotifyDefaults(),
                    		obj.getSmallIconId(),
                    		obj.getNotifyStr(),
                    		obj.getRingtone());
                }
                adpter = new KMsgConnectionAdapter( obj, this ,app1);
                adpter.addConnectionListener(l);
                app1.setAdapter(adpter);
                // Storing the item under both ids lets callbacks addressed by either id find it;
                // dealMsgCome then rewrites the KID to the primary id.
                appConnects.put(app1.mAppId4,app1);               
                if(app1.mConnectAppId!=0){
                	appConnects.put(app1.mConnectAppId,app1);   
                }
                if(netAdapter!=null){
                   netAdapter.CertifyApp( obj );
                }
        }
        return adpter;
    }
    
    public void certifyApp(RegServiceObject obj){
    	if(netAdapter!=null){
           netAdapter.CertifyApp( obj );
        }
    }


    /**
     * Resolves the activity class by name through reflection. Any failure, such as an unknown
     * class name, is swallowed and yields null, and showAppNotification then shows nothing.
     * NEW_TASK is required because a service has no task of its own. With request code 0 and
     * FLAG_UPDATE_CURRENT, repeated calls for the same class share one PendingIntent.
     */
    private PendingIntent buildLaunchIntent(String activityClassName){
    	PendingIntent contentIntent = null;
    	try{
    	    Class<?> clazz = Class.forName(activityClassName);
    	    if(clazz!=null){
    	    	Intent chatIntent = new Intent(this,clazz);
    	      chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	      contentIntent = PendingIntent.getActivity(this, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
    	    }
    	}catch(Exception e){
    		
    	}
    	return contentIntent;
    }
    /**
     * The defaults and flags passed in replace whatever the builder set, and the LED blinks blue
     * one second on and one second off. A null sound falls back to the system default notification
     * URI. Posting again under the same id replaces the earlier notification.
     */
    public void showNotification(int id,Notification notif,
    		int NotfiyFlags,int NotfiyDefaults,String notifySound){
    	    notif.defaults = NotfiyDefaults;
            notif.ledARGB = Color.BLUE; 
            notif.ledOnMS = 1000;
            notif.ledOffMS = 1000; 
            notif.flags = NotfiyFlags;
            String ringtoneStr = notifySound==null?Settings.System.DEFAULT_NOTIFICATION_URI.toString():notifySound;
            try{
               notif.sound = Uri.parse(ringtoneStr);
            }catch(Exception e){}
            notificationManager.notify(id, notif);
    }

    /**
     * Nothing is shown when the activity name is null or the launch intent cannot be built. The
     * notification id is the target package name's hashCode, so each package has at most one
     * visible notification, and a new message replaces the previous one.
     */
    private void showAppNotification(PackageInfo packageInfo,String desc,int count,
    		String startAppActivityName,int Notfiyflags,int NotifyDefaults
    ,int smallIconId,String notifySound){
    	if(startAppActivityName!=null){
    	    PendingIntent contentIntent = null;
     	    Notification notif;
    	    contentIntent = this.buildLaunchIntent(startAppActivityName);
    	    if(contentIntent!=null){
    		     NotificationCompat.Builder notifyCompat = new NotificationCompat.Builder(this);
    	         Drawable icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                 if (icon!=null) 
                 {
                     Bitmap largeIcon = ((BitmapDrawable)icon).getBitmap();
                     notifyCompat.setLargeIcon(largeIcon);
                 }
    	        //设定客户定制的Notification小Icon
        	    notifyCompat.setSmallIcon(smallIconId);
	   	        notifyCompat.setNumber(count);
	   	        notifyCompat.setContentText( desc );
	   	        notifyCompat.setContentIntent(contentIntent);
	   	        notifyCompat.setAutoCancel(true).setWhen(System.currentTimeMillis());
	   	        notif = notifyCompat.getNotification();
        	    showNotification(packageInfo.packageName.hashCode(),notif,Notfiyflags,NotifyDefaults,notifySound);
   	      }
        }
    }
    
    /**
     * Returns false when the app's activity or package name is unknown or the package is not
     * installed, and true otherwise, even if showAppNotification ends up showing nothing. Settings
     * are taken from the live item's description, then from the cached appDescs entry, and
     * otherwise from the built-in default text, flags 7, defaults 16 and a system icon.
     */
    private boolean dealMsgNotify(long msgId,KID kid){
    	boolean bRet = true;
    	// On a cache miss these lookups also ask the NetAdapter to find the package name, so a
    	// later message for the same app may succeed where this one fails.
    	String activeName = this.getAppActivityName(kid.getAppId4());
    	if(activeName!=null){
    	    String packageName = this.getAppPackageName(kid.getAppId4());
    	    if(packageName!=null){
    	        PackageInfo packageInfo = this.getPackageInfo(packageName);
        
                if(packageInfo!=null){	        
            	    AppConnectItem app = appConnects.get(kid.getAppId4());
		            if(app!=null){
		                if(app.mAppDesc !=null){
		                   this.showAppNotification(packageInfo,app.mAppDesc.getNotifyStr(),1,
		    			   app.mAppDesc.getNotfiyActivityName(),app.mAppDesc.getNotifyFlags(),app.mAppDesc.getNotifyDefaults(),
		    			   app.mAppDesc.getSmallIconId(),app.mAppDesc.getRingtone());
		                }else{
		                	this.showAppNotification(packageInfo,"接收到消息",1,
			    			   activeName,7,16,
			    			   android.R.drawable.alert_light_frame,null);
		                }
		            }else{
		            	AppDescItem item = appDescs.get(kid.getAppId4());
		            	if(item!=null){
		            		// A stored description without an activity falls back to the activity
		            		// name found by getAppActivityName.
		            		String activity = item.getNotfiyActivityName();
		            		if(activity == null){
		            			activity = activeName;
		            		}
		            	    this.showAppNotification(packageInfo,item.getNotifyStr(),1,
		    	    			   activity,item.getNotifyFlags(),item.getNotifyDefaults(),
		    	    			   item.getSmallIconId(),item.getRingtone());
		            	}else{
		            	   this.showAppNotification(packageInfo,"接收到消息",1,
		    				activeName,7,16,
		    				android.R.drawable.alert_light_frame,null);
		    		    }
		            }	
                }else{
                    this.handleMissingPackage(packageName);
                    bRet = false;
                }
    	    }else{
    	    	bRet = false;
    	    }
    	}else{
    		bRet = false;
    	}
    	return bRet;
    }
    private void handleMissingPackage(String packageName){
    	
    }
    /**
     * Returns null when the package is not installed on the device; callers treat null as a
     * missing package.
     */
    public PackageInfo getPackageInfo(String packageName){
    	PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if(packageInfo != null){
            
        }
        else{
        	packageInfo = null;
        }

    	return packageInfo;
    }
    
	/**
	 * Reads only the in-memory description cache. On a miss it starts a lookup through the
	 * NetAdapter and still returns null for this call, and it also returns null while appDescs has
	 * not been loaded yet.
	 */
	public String getAppPackageName(int appId4){
		String pName = null;
		if(appDescs!=null){
			AppDescItem item = appDescs.get(appId4);
			if(item!=null){
				pName = item.getPackageName();
			}else{
				netAdapter.findAppPackageName(appId4);
			}
		}
		return pName;
	}
	/**
	 * Same cache lookup as getAppPackageName, and a miss triggers the same package lookup, because
	 * both names come from one description.
	 */
	public String getAppActivityName(int appId4){
		String pName = null;
		if(appDescs!=null){
			AppDescItem item = appDescs.get(appId4);
			if(item!=null){
				pName = item.getNotfiyActivityName();
			}else{
				netAdapter.findAppPackageName(appId4);
			}
		}
		return pName;
	}

    
    private void saveMsgState(int uiId,int state,int appId4){
    	storage.updateMsgState(uiId,state,appId4);
    }
    
    /**
     * Returns the row id from the message table; dealCertifyResult and dealLoginResult later read
     * these rows back by app id and replay them.
     */
    private long saveMsgCome(long msgId,KID kid){
    	return storage.inserMsgComeTable(msgId, kid);
    }
    
    /**
     * Routes one incoming message by the state of the target app. If the app is message-certified,
     * the message is offered to its adapter: when accepted it is deleted on the server, and when
     * refused it is stored and reported as MSG_CLIENT. If the app is only app-certified, system
     * messages (user id 0) take the same path, while user messages are stored until login. If the
     * app is not certified, the message is stored. If there is no app, a notification is tried and
     * the message is stored either way.
     */
    public void dealMsgCome(long msgId,String kidStr){
        KID kid = new KID(kidStr);
        int appId4 = kid.getAppId4();
        System.out.println("----------------单对单离线");
        AppConnectItem app = appConnects.get(kid.getAppId4());
        if ( app != null ) {
        	// A message addressed through the item's connect id is rebuilt with the primary id.
        	// For example, with mConnectAppId 7 and mAppId4 3, a KID for app 7 becomes (3, same
        	// user, same extend), so storage and the adapter see id 3.
        	if (appId4 != app.mAppId4) {
        		kid = new KID(app.mAppId4, kid.getUserId(),
        				kid.getExtend());
        	}
        	if(app.isMessageCerified()){
				if(!app.getAdapter().NewMessageCome(msgId, kid)){
				   	this.saveMsgCome(msgId, kid);
			    	netAdapter.sendMessageState(msgId, KMessageState.MSG_CLIENT, app.mAppId4);
				}else{
					netAdapter.DeleteMsgById(msgId);
				}        		
        	}else if(app.isCertified()){
        		if(kid.getUserId()==0){
	         		if(this.logger!=null){
		            	logger.writeLog("BaseService", "dealMsgComeNoftify System msg come");
		            }
		       		if(!app.getAdapter().NewMessageCome(msgId, kid)){
		       		   	this.saveMsgCome(msgId, kid);
		    		    netAdapter.sendMessageState(msgId, KMessageState.MSG_CLIENT, app.mAppId4);
		    		}else{
		    			netAdapter.DeleteMsgById(msgId);
		    		}        		            		
        		}else{
		            if(this.logger!=null){
		            	logger.writeLog("BaseService", "dealMsgComeNoftify isMessageCerified ==false");
		            }
		            Log.d("BaseService", "dealMsgComeNoftify isMessageCerified ==false");
        	        this.saveMsgCome(msgId, kid);
		    	    // The state report uses the app id taken from the incoming KID, not the item's
		    	    // primary id.
		    	    netAdapter.sendMessageState(msgId, KMessageState.MSG_CLIENT, appId4);        			
        	     }
        	}else{
	            if(this.logger!=null){
	            	logger.writeLog("BaseService", "dealMsgComeNoftify isMessageCerified ==false");
	            }
	            Log.d("BaseService", "dealMsgComeNoftify isMessageCerified ==false");
    	        this.saveMsgCome(msgId, kid);
	    	    netAdapter.sendMessageState(msgId, KMessageState.MSG_CLIENT, appId4);        			
        	}
        }else{
            if(this.logger!=null){
            	logger.writeLog("BaseService", "dealMsgComeNoftify find app"+kid.debugString());
            }
            Log.d("BaseService", "dealMsgComeNoftify find app"+kid.debugString());
            // MSG_NO_APP is reported when no notification route exists. The message is saved after
            // the report in both cases, so it can be replayed if the app registers later.
            if(!this.dealMsgNotify(msgId,kid)){
        	    netAdapter.sendMessageState(msgId, KMessageState.MSG_NO_APP, appId4);
            }
            else{
        	    netAdapter.sendMessageState(msgId, KMessageState.MSG_CLIENT, appId4);        			
            }
        	this.saveMsgCome(msgId, kid);
        }
     }
   
    /**
     * Calls every adapter found in appConnects; an item stored under two ids receives the call
     * twice.
     */
    public void notifyConnectState(int state,int param,String error){
    	Enumeration<AppConnectItem> appEnum = appConnects.elements();
    	while(appEnum.hasMoreElements()){
    		AppConnectItem app = appEnum.nextElement();
    		KMsgConnectionAdapter adapter = app.getAdapter();
    	    if(adapter!=null){
    		    adapter.ConnectStateChange(state, param, error);
    	    }
    	}
    }
    
    public void notifyUpgrade(int upgradeType,String url,String UpgradeNotes){
    	Enumeration<AppConnectItem> appEnum = appConnects.elements();
    	while(appEnum.hasMoreElements()){
    		AppConnectItem app = appEnum.nextElement();
    		KMsgConnectionAdapter adapter = app.getAdapter();
    	    if(adapter!=null){
    		    adapter.KMsgUpgrade(upgradeType,url,UpgradeNotes);
    	    }
    	}
    }
      
    /**
     * The app id comes from the control package's first parameter, so a null package leaves the
     * app null and nothing happens. Verify 0 reports an app verification error and removes the
     * entry under that id. A negative Verify reports a user verification error and keeps the
     * entry. A positive Verify marks the app certified and reports success with Verify as the
     * parameter.
     */
    public void dealCertifyResult(int Verify,String packageName,ControlPackage p){
    	AppConnectItem app = null;
    	int appId4 = 0;
    	if(p!=null){
    		appId4 = p.getCmdParamValue1();
       	    app = appConnects.get(appId4);
    	}
    	if(Verify<=0){
    		if(app!=null){
        		KMsgConnectionAdapter adapter = app.getAdapter();
    		    if(adapter!=null){
    			   if(Verify==0){
    			       adapter.ConnectStateChange(KMsgState.CONNECT_ERROR_APP_VERIFY , 0, null);
    			       // Removal happens only when the item also has an adapter, and only the key
    			       // taken from the package is removed.
    			       appConnects.remove(appId4);
    			   }else{
     		           adapter.ConnectStateChange(KMsgState.CONNECT_ERROR_USER_VERIFY , 0, null);
    			   }
    		    }   			
    		}
    	}else{
    		if(app!=null){
    			app.setCertified(true);
    			app.mPackageString = packageName;
    			// Receive types 0 and 2 need no user login, so every message stored for the app
    			// (null KID) is replayed now. The rows are deleted only after dealMsgCome has been
    			// handed the list; reversing the two steps would drop the messages.
    			if(app.getMsgReciveType()==0||app.getMsgReciveType() ==2){
        		    if(storage!=null){
    			       List<MessgeComeItem> msgIds = storage.findMsgComeByAppId(appId4,null);
    			       if(msgIds!=null){
    			          netAdapter.dealMsgCome(appId4,msgIds);
    		   	        }
    			       storage.deleteMsgComeByAppId(appId4, null);
    		        } 
    			}
    			KMsgConnectionAdapter adapter = app.getAdapter();
    		     if(adapter!=null ){
    		    	  adapter.ConnectStateChange(KMsgState.STATE_APP_SUCCESS , Verify , null);
    		     }
    		 }
    	}
    }
    /**
     * Reports a network error to every connection, with the error code as the state parameter.
     */
    public void notifyError( int errorCode , String Msg )
    {	    	
        notifyConnectState(KMsgState.CONNECT_NET_ERROR,errorCode,Msg);
    }
    /**
     * Expects appId4 to be registered in appConnects, because the item is used without a null
     * check.
     */
    public void bindMsgId(int uiId,long msgId,int appId4,long time,int groupSubid){
    	AppConnectItem app = appConnects.get(appId4);
        app.BindMsgId(uiId, msgId,time,groupSubid);
    }
    
    /**
     * Allocates two arrays of groupCount entries for the NetAdapter to fill, and forwards them
     * only when it reports exactly groupCount entries filled. For example, with groupCount 3 the
     * adapter is called only if the return value is 3, and a count of 0 or less skips the call
     * entirely.
     */
    public void dealGroupLeaveMsgCount(int appId4,int pacakgeId,int groupCount){
        AppConnectItem app = appConnects.get(appId4);
    	if(app!=null){
    		KMsgConnectionAdapter adapter = app.getAdapter();
    	    if(adapter!=null){
    	    	if(groupCount>0){
    	    		int groupIds[] = new int[groupCount];
    	    		int counts[] = new int[groupCount];
    	    		if(netAdapter.getGroupLeaveMsgCount(pacakgeId,groupCount, groupIds, counts)==groupCount){
        		        adapter.GroupLeaveMsgCountIn(groupIds,counts);
    	    		}
    	    	}

    	    }
    	}
    }
    
    /**
     * When isNew is true the list is reversed by inserting each element at index 0, so [a, b, c]
     * becomes [c, b, a]. Otherwise the messages are passed in the order the NetAdapter returned
     * them.
     */
    public void dealGroupLeaveMsg(boolean isNew,int appId4,int GroupId,int serverId,boolean isPush,int unreadCount){
        AppConnectItem app = appConnects.get(appId4);
    	if(app!=null){
    		KMsgConnectionAdapter adapter = app.getAdapter();
    	    if(adapter!=null){
    	        if(isNew){
    	        	Vector<KMessage> msgs = netAdapter.getGroupLeaveMsg(serverId,GroupId);
    	        	Vector<KMessage> msgsTemp = new Vector<KMessage>(); 
    	        	for(int i=0;i<msgs.size();i++){
    	        		msgsTemp.add(0,msgs.get(i));
    	        	}   	        	
    	        	GroupMsgList gmsg = new GroupMsgList(msgsTemp,GroupId);
    		        adapter.GroupLeaveMsgIn(gmsg,isPush,unreadCount);
    	        }else{
    	        	Vector<KMessage> msgs = netAdapter.getGroupLeaveMsg(serverId,GroupId);
    	        	GroupMsgList gmsg = new GroupMsgList(msgs,GroupId);
    		        adapter.GroupLeaveMsgIn(gmsg,isPush,unreadCount);
    	        }
    	    }
    	}else{
    		if(this.logger!=null){
    			this.logger.writeLog("BaseService", "dealGroupLeaveMsgCome app == null");
    		}
    	}

    }
    
    /**
     * The log line runs before the null check, so an unknown app id is logged as "null".
     */
    public void dealUpLoadResp(int appId4,int uiid,int version,String UpUrl,String Crypt){
        AppConnectItem app = appConnects.get(appId4);
        if(this.logger!=null){
        	logger.writeLog("BaseService", "dealUpLoadRespCome "+app+" uiid = "+uiid+" version = "+version+" "+UpUrl);
        }
    	if(app!=null){
    		KMsgConnectionAdapter adapter = app.getAdapter();
    	    if(adapter!=null){
    	    	      adapter.AttachUpLoad(uiid,version,UpUrl,Crypt);
    	     }
    	}
    }
    
    public void dealDataCollectionResult(int appId4,String recvKid,int result, String note){
        AppConnectItem app = appConnects.get(appId4);
    	if(app!=null){
    		KMsgConnectionAdapter adapter = app.getAdapter();
    	    if(adapter!=null){
    	    	 adapter.DataCollectionResultCome(recvKid,result, note);
    	     }
    	}
    	
    }
    
    /**
     * The command is read from the message body: 1 selects the classification path, and every
     * other value is delivered as raw data.
     */
    public void dealDataCollection(ServerMessage kmsg,int appId4,String recvKid,int result, String content){
    	
    	int cmd = DataCollectionUtil.getCmd(kmsg.getMsgBody());
    	switch(cmd){
    	case 1:
    		this.dealDataClassification(appId4,recvKid,result, content);
    		break;
    	default:
    		this.dealDataCome(appId4,recvKid,result, content);
    		break;
    	}
    	
    }
    
    /**
     * On result 0 the formatted JSON is cached in a file, so the same content is formatted once
     * per app version. If the version code cannot be read, the key is the bare checksum. A null or
     * empty cached string counts as a miss, and the freshly formatted JSON is saved and used. Any
     * other result passes the raw content to the adapter unchanged.
     */
    public void dealDataClassification(int appId4,String recvKid,int result, String content){
        AppConnectItem app = appConnects.get(appId4);
     	if(app!=null){
     		KMsgConnectionAdapter adapter = app.getAdapter();
     	    if(adapter!=null){
     	    	if(0==result){     	    		
     	    		// cached result is keyed by the content hash plus this app's version code
     	    		String md5 = FileUtil.Md5sum(content.getBytes());
     	    		try{
     	    			PackageManager manager = this.getPackageManager();
     	    			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
     	    			int version = info.versionCode;
     	    			// For example, version code 12 gives the key "<checksum>_12", so an app
     	    			// update forces the JSON to be formatted again.
     	    			md5 += "_"+version;
     	    		}catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
     	    		}
     	    		String localJson = FileUtil.getJsonFileString(md5);
     	    		if(null==localJson || localJson.equals("")){
     	    			
     		    		DataCollectionUtil dataCollectionUtil = new DataCollectionUtil();
		     	    	localJson = dataCollectionUtil.ClassificationFormat(this, content);

         	    		FileUtil.SaveJsonFile(md5,localJson);
     	    		}
     	    		adapter.DataCollectionClassificationCome(recvKid,result, localJson);
     	    	}else{
     	    		adapter.DataCollectionClassificationCome(recvKid,result, content);
     	    	}
     	     }
     	}
    	
    }
    
    public void dealDataCome(int appId4,String recvKid,int result, String content){
        AppConnectItem app = appConnects.get(appId4);
     	if(app!=null){
     		KMsgConnectionAdapter adapter = app.getAdapter();
     	    if(adapter!=null){
     	    	if(this.logger!=null){
     	    		logger.writeLog("BaseService", "DataCollectionDataCome ========================================"+content);
     	    	}
	     	    adapter.DataCollectionDataCome(recvKid,result, content);
     	     }
     	}
    	
    }
    
    /**
     * Certification is cleared and the server logout is sent for the KID (appId4, uid, extend 0)
     * even when the app has no adapter; only the client callback needs one.
     */
    public void dealForcedOffline(int appId4,int uid){
        AppConnectItem app = appConnects.get(appId4);
     	if(app!=null){
     	    app.setUserCertify(false);
    		if(netAdapter!=null){
    	   	    netAdapter.LogOut(new KID(appId4,uid,(short)0).toString(), appId4);
    		}
     		KMsgConnectionAdapter adapter = app.getAdapter();
     	    if(adapter!=null){
     	    	if(this.logger!=null){
     	    		logger.writeLog("BaseService", "dealForcedOfflineCome ========================================"+uid);
     	    	}
	     	    adapter.ForcedOfflineCome(appId4,uid);
     	     }
     	}
    }
    
    public void dealDelGroupMember(int appId4,int groupId,long createUid,long noticeUid ){
        AppConnectItem app = appConnects.get(appId4);
        if(app!=null){
        	KMsgConnectionAdapter adapter = app.getAdapter();
     	    if(adapter!=null){
     	    	if(this.logger!=null){
     	    		logger.writeLog("BaseService", "dealDelGroupMemberCome ="+groupId+",createUid="+createUid+",noticeUid="+noticeUid);
     	    	}
     	    	adapter.DelGroupMemberCome(appId4, groupId, createUid, noticeUid);
     	    }
        }
    }
    
    /**
     * A result of 0 clears user certification, but only when the app has an adapter, because the
     * check sits inside the adapter branch.
     */
    public void dealLogOutResult(int appId4,String kid,int result){
        AppConnectItem app = appConnects.get(appId4);
     	if(app!=null){
     		KMsgConnectionAdapter adapter = app.getAdapter();
     	     if(adapter!=null){
    	    	if(this.logger!=null){
    	    		logger.writeLog("BaseService", "dealLogOutResultCome kid="+kid+",result="+result);
    	    	}
                if(result==0){
                	app.setUserCertify(false);
                }
 	            adapter.LogOutResultCome(appId4,kid,result);
    	     }
     	}
    }
    
    public void onMsgCount(int msgCount){
    	
    }
    
    /**
     * myuserId doubles as the verification code: a positive value means success, -1 means the
     * session timed out, and any other value means an authentication failure. The KID is built
     * from it in every case.
     */
    public void dealLoginResult(int appId4,long myuserId,String uName,String auth,String typeAndRUid){
    	int Verify = (int)myuserId;
    	String kid = new KID(appId4,myuserId,(short)0).toString();
    	String type = "1";
    	long ruid = 0;
    	// typeAndRUid is "ruid,type"
    	if(typeAndRUid!=null){
            int index = typeAndRUid.indexOf(",");
    		if(index>0){
    	        type = typeAndRUid.substring(index+1);
    		    try{
                    ruid = Long.parseLong(typeAndRUid.substring(0, index));
    		    }catch(Exception e){
    			
    		    }
    		}
    	}

        AppConnectItem app = appConnects.get(appId4);
     	if(app!=null){
     		if(Verify>0){
     			app.setCertified(true);
     			app.setLogin(kid, auth);
     		}
     		app.setUserCertify(Verify>0);
     		if(Verify>0){	
     			// Only receive type 1 apps wait for a user login, so only they get login callbacks
     			// and the replay of messages stored for this KID. The replay comes before the
     			// delete so that no stored message is lost.
     			if(app.getMsgReciveType() ==1){
     			    KMsgConnectionAdapter adapter = app.getAdapter();
                    if(adapter!=null ){
                    	// A null auth reports plain success, and a non-null auth reports success
                    	// with a session.
                    	if(auth==null){
                            adapter.LoginEnd(KMsgState.LOGIN_RETURN_SUCCESS,uName,kid,auth,type,ruid);
                    	}else{
                    		adapter.LoginEnd(KMsgState.LOGIN_RETURN_SUCCESS_WITH_SECTION,uName,kid,auth,type,ruid);
                    	}    	     	  
    		   	        adapter.ConnectStateChange(KMsgState.STATE_USER_VERIFY_SUCCESS, 0, kid);
                    }
                    if(storage!=null){
                        List<MessgeComeItem> msgIds = storage.findMsgComeByAppId(appId4,kid);
                        if(msgIds!=null){
                            netAdapter.dealMsgCome(appId4,msgIds);
                        }
                        storage.deleteMsgComeByAppId(appId4, kid);
                    }
     		    } 
     		}else{
     			if( app.getMsgReciveType() ==1){
                    KMsgConnectionAdapter adapter = app.getAdapter();
                    if(adapter!=null){
                        if(Verify==-1){
                            adapter.LoginEnd(KMsgState.LOGIN_RETURN_ERROR_SECTION_TIMEOUT,uName,kid,auth,type,ruid);
                        }else{
                            adapter.LoginEnd(KMsgState.LOGIN_RETURN_ERROR_AUTH,uName,kid,auth,type,ruid);
                        }
                    }
     	    	}
     		}
    		
    	}    	
    }
    
    /**
     * Reorders the arguments into dispatchMsgState's (msgId, uiId, state, appId4) order; swapping
     * uiMsgId and state here would store wrong rows.
     */
    public void updateMsgState(long msgId , int state , int appId4 , int uiMsgId )
    {
    	dispatchMsgState(msgId , uiMsgId , state , appId4 );
    }
    /**
     * The adapter's MsgStateChange result decides whether the state is delivered, and an unknown
     * app or a missing adapter counts as not delivered.
     */
    private void dispatchMsgState(long msgId,int uiId,int state,int appId4){
    	AppConnectItem app = appConnects.get(appId4);
        boolean bRet = false;
        if(app!=null){
        	KMsgConnectionAdapter adapter = app.getAdapter();
		     if(adapter!=null){
		    	  bRet = adapter.MsgStateChange( msgId, uiId , state);
		     }
        }
        // no listener took the state, keep it for later
        if(!bRet){
        	this.saveMsgState(uiId, state, appId4);
        }
    }
    
    /**
     * An inner class, so it reads the service's logger and calls dealNetworkState directly on this
     * instance.
     */
    public class LoginServiceBroadcastReceiver extends BroadcastReceiver {

        
        @Override
        public void onReceive(Context context, Intent intent) {
        	String intentAction = intent.getAction(); 
            if (intentAction.equals("KMessageConnectionClosed")) {
                Log.d("BaseService", "KMsgBroadcastReceiver.KMSG_CONNECTION_CLOSED--");
                logger.writeLog("BaseService", "KMsgBroadcastReceiver.KMSG_CONNECTION_CLOSED--");
                intent.getExtras().getBoolean( "normally" );
                
            }else if(intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                Log.d("BaseService", "ConnectivityManager.CONNECTIVITY_ACTION--");
                logger.writeLog("BaseService", "KMsgBroadcastReceiver.CONNECTIVITY_ACTION--");
            	// A missing EXTRA_NO_CONNECTIVITY extra defaults to false, so the broadcast is
            	// treated as network available.
            	boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                dealNetworkState(!noConnectivity);
            }
        }
        
    }
    private synchronized void onStartCheck() {
    	
    }
    
    /**
     * Non-null while a reconnect is pending, which keeps scheduleReconnect from queuing a second
     * one.
     */
    TimerTask reconnectTask = null;
    /**
     * Schedules a reconnect only when none is pending and the device reports a connection. Each
     * call that schedules creates its own Timer thread. The task clears reconnectTask after
     * onReconnect returns, so a later call can schedule again, and onReconnect has an empty body
     * in this class.
     */
    public void scheduleReconnect(int time){
    	boolean bRet = (this.reconnectTask==null);
    	if(bRet){
        	bRet = KMsgUtils.isNetworkConnected(this);
    	}
    	if(bRet){
    		Timer timer = new Timer();
    		reconnectTask = new TimerTask(){
				public void run()
				{
					Log.d( "BaseService", "onReceive LoginService  ReConnect" );
                    onReconnect();
                    this.cancel();
                    reconnectTask = null;
				}
    		};
    		timer.schedule(reconnectTask, time);
    	}
    }
    /**
     * With a network, the NetAdapter is asked to reconnect. Without one, it disconnects and
     * "KMessageConnectionDisconnect" is broadcast to other receivers. Both steps are skipped when
     * no NetAdapter exists.
     */
    private void dealNetworkState(boolean bHasNetwork){
    	if(bHasNetwork){
       	    if(netAdapter!=null){	
       	    	Set<Integer> keys = appConnects.keySet();
       	    	Iterator<Integer> it = keys.iterator();  
       	    	while(it.hasNext()){  
       	    		int i = it.next();  
       	    		AppConnectItem app = appConnects.get( i);
       	    		if(app!=null){
       	    		    if(app.isUserCertifid()){
       	    		    	break;
       	    		    }
       	    		}
       	    	}  
       	    	netAdapter.TryToConnectToService();
       	    }	
       	}else{
       		if(netAdapter!=null){
       		   netAdapter.DisconnectToService();
       		   Intent i = new Intent( "KMessageConnectionDisconnect" );
       		   sendBroadcast(i);
       		}
       	} 
    }
    
    public void onHeartBeat(int seg,boolean bSuccess){
        Log.d( "BaseService", "HeartBeatCome " + seg+" "+bSuccess );       
    }
    /**
     * Static so it can run without a service reference. It sends only while a service instance
     * holds the shared adapter, and the sequence advances only when a heartbeat is actually sent.
     */
    public static void sendHeartBeat(){
    	ZLog _zlog = ZLog.getDefaultLog( null );
    	if(netAdapter!=null){
    		if(_zlog!=null){
                _zlog.writeLog( "BaseService", "SendHeartBeat "+" mNetAdapter != null");
            }
        	netAdapter.sendHeartbeat(heartBeatSeq++);
    	}else{
    		if(_zlog!=null){
                _zlog.writeLog( "BaseService", "SendHeartBeat "+" mNetAdapter == null");
            }
    	}
    }
    /**
     * Like the other group result handlers below, it forwards to the adapter of the app with id
     * recvId and silently drops the result when the app or its adapter is missing.
     */
    public void dealCreateGroupResult(int recvId,String recvKid,int groupId,String info){
 	   AppConnectItem app = appConnects.get(recvId);
 	   if ( app != null ) {
		   KMsgConnectionAdapter adapter = app.getAdapter();
		   if(adapter!=null){
			   if(this.logger!=null){
				   logger.writeLog("BaseService", "CreateGroupResultCome ========================================"+groupId);
			   }
			   adapter.CreateGroupResultCome(recvId, recvKid,groupId, info);
		   }
 	   }	   
   }
   
    /**
     * Drops the result when the app is not registered or has no adapter.
     */
    public void dealUpdateGroupResult(int recvId,String recvKid,int groupId,String info){
 	   AppConnectItem app = appConnects.get(recvId);
 	   if ( app != null ) {
		   KMsgConnectionAdapter adapter = app.getAdapter();
		   if(adapter!=null){
			   if(this.logger!=null){
				   logger.writeLog("BaseService", "dealUpdateGroupResultCome ========================================"+groupId);
			   }
			   adapter.UpdateGroupResultCome(recvId, recvKid,groupId, info);
		   }
 	   }	   
   }
   
    /**
     * Only a registered app with an adapter receives the result; there is no retry or storage
     * path.
     */
    public void dealAddGroupMemberResult(int recvId,String recvKid,int groupId,String info){
 	   AppConnectItem app = appConnects.get(recvId);
 	   if ( app != null ) {
		   KMsgConnectionAdapter adapter = app.getAdapter();
		   if(adapter!=null){
			   if(this.logger!=null){
				   logger.writeLog("BaseService", "dealAddGroupMemberResultCome ========================================"+groupId);
			   }
			   adapter.AddGroupMemberResultCome(recvId, recvKid,groupId, info);
		   }
 	   }	   
   }
   
    public void dealDeleteGroupMemberResult(int recvId,String recvKid,int groupId,String info){
 	   AppConnectItem app = appConnects.get(recvId);
 	   if ( app != null ) {
		   KMsgConnectionAdapter adapter = app.getAdapter();
		   if(adapter!=null){
			   if(this.logger!=null){
				   logger.writeLog("BaseService", "dealDeleteGroupMemberResultCome ========================================"+groupId);
			   }
			   adapter.DeleteGroupMemberResultCome(recvId, recvKid,groupId, info);
		   }
 	   }	   
   }
   
    /**
     * The result code and the raw result string are passed through unchanged.
     */
    public void dealGetGroupMember(int recvId,String recvKid,int result,String resultString){
 	   AppConnectItem app = appConnects.get(recvId);
 	   if ( app != null ) {
		   KMsgConnectionAdapter adapter = app.getAdapter();
		   if(adapter!=null){
			   if(this.logger!=null){
				   logger.writeLog("BaseService", "dealGetGroupMemberCome ========================================"+result);
			   }
			   adapter.GetGroupMemberCome(recvId, recvKid,result, resultString);
		   }
 	   }	   
   }
    /**
     * The result code and string are passed through unparsed.
     */
    public void dealExitGroupMemberResult(int recvId,String recvKid,int result,String resultString){
   	   AppConnectItem app = appConnects.get(recvId);
   	   if ( app != null ) {
   		   KMsgConnectionAdapter adapter = app.getAdapter();
   		   if(adapter!=null){
   			   if(this.logger!=null){
   				   logger.writeLog("BaseService", "dealExitGroupMemberResultCome ========================================"+result);
   			   }
   			   adapter.ExitGroupMemberResultCome(recvId, recvKid,result, resultString);
   		   }
   	   }	   
    }
    
    /**
     * Forwarded only when the app and its adapter exist, like the other group handlers.
     */
    public void dealDeleteGroupResult(int recvId,String recvKid,int groupId,String info){
 	   AppConnectItem app = appConnects.get(recvId);
 	   if ( app != null ) {
		   KMsgConnectionAdapter adapter = app.getAdapter();
		   if(adapter!=null){
			   if(this.logger!=null){
				   logger.writeLog("BaseService", "dealDeleteGroupResultCome ========================================"+groupId);
			   }
			   adapter.DeleteGroupResultCome(recvId, recvKid,groupId, info);
		   }
 	   }	   
   }
    
    /**
     * Forwarded to the app's adapter; otherwise the result is dropped.
     */
    public void dealAgentRequestResult(int recvId,String recvKid,int result,String info){
 	   AppConnectItem app = appConnects.get(recvId);
 	   if ( app != null ) {
		   KMsgConnectionAdapter adapter = app.getAdapter();
		   if(adapter!=null){
			   if(this.logger!=null){
				   logger.writeLog("BaseService", "AgentRequestResultCome ========================================"+result);
			   }
			   adapter.AgentRequestResultCome(recvId, recvKid,result, info);
		   }
 	   }	   
    }
    
    /**
     * Every connection gets state 18, with parameter 0 on error and 1 on success; on success Msg
     * is also passed to notifyUpgrade as the upgrade URL. The calling thread then sleeps two
     * seconds, and an interrupt only cuts the pause short.
     */
    public void dealUpgradeResult(boolean bError,boolean bCancel,int upgradeType,String Msg){
    	if(bError){
    		this.notifyConnectState(18, 0, Msg);
    	}else{
    		 this.notifyConnectState(18, 1, Msg);
    		 this.notifyUpgrade(upgradeType, Msg,null);
		    }
		try {
			Thread.sleep( 2000 );
		} catch ( Exception e ) {
			
		}
    }
    public void onReconnect(){}
    public void onRegistered(boolean success,String did){
    	
    }
    
    /**
     * Returns 0 when no NetAdapter exists, for example between onDestroy and the next onCreate.
     */
    public long getRegDid(){
    	if(netAdapter!=null){
    		return netAdapter.getRegDid();
    	}else{
    		return 0;
    	}
    }
    
    /**
     * addr must contain a comma. For example, "pkg,act,more" gives package "pkg" and activity
     * "act", and "pkg,act" gives "act" as everything after the comma. Nothing is stored unless
     * package1 is positive. Storage is updated first, then the live item's description or else the
     * cached appDescs entry.
     */
    public void updateAppPackage(int package1 , long appid , String addr)
    {    
    	String pName = null;
    	String activityName = null;
    	// addr holds "package,activity[,...]"
		if(addr!=null){
	        int index = addr.indexOf(',');
		    pName = addr.substring(0, index);
		    int index1 = addr.indexOf(',', index+1);
		    if(index1>0){
		        activityName = addr.substring(index+1,index1);
		    }else{
		    	activityName = addr.substring(index+1);
		    }
		}
        if(package1 > 0){
        	storage.updateAppTableItem((int)appid, package1, pName, activityName);
    	    AppConnectItem app1 = appConnects.get((int)appid);
    	    if(app1!=null){
    	    	app1.mAppDesc.setPackage(pName, activityName, package1);
    	    	app1.mPackageString = pName;
    	    	app1.mVersion = package1;
    	    }
    	    else{
		       AppDescItem item = appDescs.get((int)appid);	
		       if(item!=null){
			      item.setPackage(pName, activityName, package1);
		       }
    	    }
        }
    }
    
    /**
     * Persists the settings first, passing null for the activity name, and then updates the
     * in-memory description. When the item has none, a new description is built from the item's
     * id, version and package with no activity and attached to the item.
     */
    public int updateAppNotifySetting(AppConnectItem appItem,int NotifyFlags,int NotfiyDefaults,int smallIconId,String ringtone,String notfiyStr){
    	storage.updateAppTableItemNotify( appItem.mAppId4, appItem.mVersion, NotifyFlags, NotfiyDefaults, smallIconId, null, notfiyStr,ringtone );
    	if(appItem.mAppDesc!=null){
    		appItem.mAppDesc.setNotifySetting(NotifyFlags, NotfiyDefaults, smallIconId, ringtone, notfiyStr);
    	}else{
    		AppDescItem appDescItem = new AppDescItem(appItem.mAppId4,appItem.mVersion,appItem.mPackageString,null);
    		appDescItem.setNotifySetting(NotifyFlags, NotfiyDefaults, smallIconId, ringtone, notfiyStr);
    		appItem.mAppDesc = appDescItem;
    	}
    	return 5;
    }

    
}
