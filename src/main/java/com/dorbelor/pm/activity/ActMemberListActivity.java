/*
 * Shows an activity's members in two lists: registrations still awaiting review and members who
 * have passed. Each list is read from the local database cache first and then refreshed page by
 * page from the server. A captain can select rows to pass, reject, blacklist, or set and cancel
 * vice captains, and can export the list to an email address. The list can be searched by name or
 * by name spelling. onCreate reads the ActDetailInfo extra and picks the starting tab. onResume
 * calls loadInitialList, which calls loadMembers. Server callbacks post to messageHandler, which
 * edits the shared lists and refreshes the two adapters. Nearly every method reads currentTab to
 * choose which list, page counter and selection map to act on, so a response is applied to
 * whichever tab is showing when it arrives.
 */
package com.dorbelor.pm.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import cn.zenlatra.util.ActivityStackManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.CharacterParser;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.QrCodeUtils;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.ActEnterReq;
import com.dorbelor.pm.models.ActMember;
import com.dorbelor.pm.models.JsonResultActMember;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.ClearEditText;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides the click and tab listeners, the activity owns two list adapters, two selection maps and
 * a broadcast receiver that keep its in-memory member lists in step with server results and
 * attention changes.
 */
public class ActMemberListActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	Button leftButton;
	Button rightButton;
	TextView titleView;
	PullToRefreshListView unauditListView;
	PullToRefreshListView passListView;
	
	private View normalTopbar;
	
	/**
	 * Shown instead of normalTopbar when needAudit is true; its radio group switches between the
	 * pending and member tabs, and its own back and export buttons mirror leftButton and
	 * rightButton.
	 */
	private View auditTopbar;//审核状态下的topbar
	Button tabLeftButton;
	Button tabRightButton;

	
	/**
	 * Bottom panel holding the batch action buttons; it is made visible when the current tab
	 * enters selection mode, and the buttons shown in it depend on the tab.
	 */
	LinearLayout auditPanel;
	Button blacklistButton;
	Button unpassButton;
	Button passButton;
	Button cancelViceCaptainButton;
	Button setViceCaptainButton;
	
	/**
	 * Required: onCreate dereferences it right after reading the intent, and row rendering reads
	 * its role and actstatus for every row.
	 */
	ActDetailInfo actDetailInfo;
	

	/**
	 * Values for currentTab; pageTypeAudit selects the pending list, selectedUnauditIds and
	 * unauditPage, while pageTypeMember selects the passed list, selectedPassIds and passPage.
	 */
	final int pageTypeAudit = 1; 
	final int pageTypeMember = 2;
	int currentTab = pageTypeAudit;
	/**
	 * True when the registration check status of the activity equals 1 on the paths where onCreate
	 * tests it; it decides which topbar is shown at start and which one is restored when the
	 * search box loses focus.
	 */
	boolean needAudit = false;
	/**
	 * Selection mode of the pending tab, switched on by a row's review button; while it is set,
	 * rows show check boxes instead of the button, and goBack first switches it off instead of
	 * leaving.
	 */
	boolean auditMode = false;
	/**
	 * Same as auditMode, but for the member tab, where the panel offers reject and vice captain
	 * actions instead of pass.
	 */
	boolean memberAuditMode = false;
	AttentionReceiver attentionReceiver;
	
	/**
	 * The two lists are created once in onCreate and handed to the adapters by reference, so
	 * server pages, cache rows and handler edits added here show up after notifyDataSetChanged.
	 */
	List<ActMember> passedMembers = null;
	List<ActMember> unauditedMembers = null;
	/**
	 * Copy of the latest non-empty search result; role changes and attention broadcasts are
	 * applied to it as well so filtered rows stay current.
	 */
	List<ActMember> filteredMembers = null;
	

	/**
	 * Number of server pages already merged into each list; loadMembers asks for counter + 1, and
	 * a counter of 0 means the next successful response replaces both the cache rows and the list
	 * instead of appending.
	 */
	private int passPage = 0;
	private int unauditPage = 0;
	private final int pageSize = 10;
	long actId;
	
	private ClearEditText searchEditText;
	private Button searchButton;
	private Button searchCancelButton;	
	private LinearLayout searchLayout;
	/**
	 * Last filter string, already lowercased by the TextWatcher; MemberAdapter uses it to
	 * highlight the matching part of each name.
	 */
	private String filterText = "";
	
	MemberAdapter unauditAdapter;
	MemberAdapter passAdapter;
	
	int selectedIndex = 0;
	
	//记录待审核列表和成员列表中选中的成员
	HashMap<String, String> selectedUnauditIds = new HashMap<String, String>();
	HashMap<String, String> selectedPassIds = new HashMap<String, String>();
	/**
	 * Set by showExportDialog and dismissed by its cancel button or after a successful export.
	 */
	Dialog exportDialog = null;
	
	/**
	 * Make loadInitialList read the cache and fetch from the server once per tab for this activity
	 * instance, even though onResume and tab switches call it repeatedly; firstPassLoad also
	 * decides whether a newly passed member is added to passedMembers in messageHandler.
	 */
	boolean firstUnauditLoad = true;
	boolean firstPassLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_member_list);
		normalTopbar = findViewById(R.id.noNeedAuditTopbar);
		leftButton = (Button)this.findViewById(R.id.leftButton);
		rightButton = (Button)this.findViewById(R.id.rightButton);
		titleView = (TextView)this.findViewById(R.id.topbar_title);
		
		unauditListView = (PullToRefreshListView)this.findViewById(R.id.notAuditListView);
		passListView = (PullToRefreshListView)this.findViewById(R.id.passListView);
		
		// The export button starts hidden; updateTopbarButtons makes it visible for a captain
		// after the starting tab has been chosen.
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("导出");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		auditTopbar = findViewById(R.id.needAuditTopbar);
		RadioGroup mTabbar_radiogroup = (RadioGroup)findViewById(R.id.tabbar_radiogroup);
		RadioButton mTabbar_left = (RadioButton)findViewById(R.id.tabbar_left);
		RadioButton mTabbar_center = (RadioButton)findViewById(R.id.tabbar_center);
		RadioButton mTabbar_right = (RadioButton)findViewById(R.id.tabbar_right);
		// The shared tab bar has three radio buttons, and the center one is hidden so that the
		// screen has two tabs: pending on the left and members on the right.
		mTabbar_left.setText("待审核");
		mTabbar_center.setVisibility(View.GONE);
		mTabbar_right.setText("成员列表");
		tabLeftButton = (Button)this.findViewById(R.id.tabbar_leftButton);
		tabRightButton = (Button)this.findViewById(R.id.tabbar_rightButton);
		tabRightButton.setBackgroundDrawable(null);
		tabRightButton.setText("导出");
		tabLeftButton.setVisibility(View.VISIBLE);
		tabRightButton.setVisibility(View.INVISIBLE);
		tabLeftButton.setOnClickListener(this);
		tabRightButton.setOnClickListener(this);
		mTabbar_radiogroup.setOnCheckedChangeListener(this);
		
		searchLayout = (LinearLayout)this.findViewById(R.id.contacts_search_layout);
		searchButton = (Button)this.findViewById(R.id.contacts_search_btn);
		searchEditText =  (ClearEditText)this.findViewById(R.id.contacts_search_edittext);
		searchCancelButton =(Button)this.findViewById(R.id.cancelButton);
		
		auditPanel = (LinearLayout)this.findViewById(R.id.auditLinearLayout);
		blacklistButton = (Button)this.findViewById(R.id.blacklistButton);
		unpassButton = (Button)this.findViewById(R.id.unpassButton);
		passButton = (Button)this.findViewById(R.id.passButton);
		cancelViceCaptainButton = (Button)this.findViewById(R.id.cancelVicecaptainButton);
		setViceCaptainButton = (Button)this.findViewById(R.id.setlVicecaptainButton);

		firstUnauditLoad = true;
		firstPassLoad = true;

		Intent intent = getIntent();
		// When the extra is absent, actDetailInfo stays null and the next statement throws, so
		// callers have to pass an ActDetailInfo under "actDetailInfo".
		if(intent != null && intent.getExtras() != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				actDetailInfo = (ActDetailInfo)bundle.getSerializable("actDetailInfo");
				actId = actDetailInfo.getId();
			}
		}
		// Chooses the starting tab. With vstatus 0 or -1, or with role 2 on the last branch, a
		// regcheckstatus of 1 opens the pending tab with the tab topbar. With actstatus 2, or any
		// other case, the member tab opens with the plain topbar. For example, vstatus 1,
		// actstatus 1 and role 0 gives the member tab, and needAudit stays false.
		if((actDetailInfo.getVstatus() == 0) || (actDetailInfo.getVstatus() == -1)){
			needAudit = ((actDetailInfo.getRegcheckstatus()) == 1);
			if(needAudit){
				auditTopbar.setVisibility(View.VISIBLE);
				normalTopbar.setVisibility(View.GONE);
				currentTab = pageTypeAudit;
			}else{//如果不需要审核，直接进入成员列表页面，并改变布局
				auditTopbar.setVisibility(View.GONE);
				normalTopbar.setVisibility(View.VISIBLE);
				currentTab = pageTypeMember;
			}
		}else if(actDetailInfo.getActstatus() == 2){
			auditTopbar.setVisibility(View.GONE);
			normalTopbar.setVisibility(View.VISIBLE);
			
			currentTab = pageTypeMember;
		}else{
			if(actDetailInfo.getRole() == 2){//队长
				needAudit = ((actDetailInfo.getRegcheckstatus()) == 1);
				if(needAudit){
					auditTopbar.setVisibility(View.VISIBLE);
					normalTopbar.setVisibility(View.GONE);
					currentTab = pageTypeAudit;
				}else{//如果不需要审核，直接进入成员列表页面，并改变布局
					auditTopbar.setVisibility(View.GONE);
					normalTopbar.setVisibility(View.VISIBLE);
					currentTab = pageTypeMember;
				}
			}else{
				auditTopbar.setVisibility(View.GONE);
				normalTopbar.setVisibility(View.VISIBLE);
				currentTab = pageTypeMember;
			}
		}

		// Has to run after currentTab and needAudit are set, because both decide which export
		// button becomes visible.
		updateTopbarButtons();

		// Shows the list and the panel buttons that match the starting tab; the panel itself stays
		// hidden until a row's button turns on selection mode.
		if(currentTab == pageTypeAudit){
			unauditListView.setVisibility(View.VISIBLE);
			passListView.setVisibility(View.GONE);
			unpassButton.setVisibility(View.VISIBLE);
			
			passButton.setVisibility(View.VISIBLE);
			cancelViceCaptainButton.setVisibility(View.GONE);
			setViceCaptainButton.setVisibility(View.GONE);
			
		}else if(currentTab == pageTypeMember){//已通过
			unauditListView.setVisibility(View.GONE);
			passListView.setVisibility(View.VISIBLE);
			unpassButton.setVisibility(View.VISIBLE);
			
			passButton.setVisibility(View.GONE);
			cancelViceCaptainButton.setVisibility(View.VISIBLE);
			setViceCaptainButton.setVisibility(View.VISIBLE);
		}
		
		
		titleView.setText("活动成员");
		
		blacklistButton.setOnClickListener(this);
		unpassButton.setOnClickListener(this);
		passButton.setOnClickListener(this);
		cancelViceCaptainButton.setOnClickListener(this);
		setViceCaptainButton.setOnClickListener(this);
		
		searchButton.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);
		
		// Back is consumed on both key actions, so the activity's onKeyDown does not also call
		// goBack while the box has focus; the box closes on ACTION_UP. Enter only hides the
		// keyboard on ACTION_DOWN and is not consumed.
		searchEditText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event){
				boolean handled = false;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(event.getAction() == KeyEvent.ACTION_UP){	
						hideSearchBox();
					}
					handled = true;
				}else if(keyCode == KeyEvent.KEYCODE_ENTER){
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return handled;
			}
		});

		// While the search box has focus, both topbars are hidden to give the search row the top
		// of the screen; on losing focus, the topbar chosen by needAudit comes back.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v,boolean hasFocus){
				if(hasFocus){
					normalTopbar.setVisibility(View.GONE);
					auditTopbar.setVisibility(View.GONE);
					searchLayout.setBackgroundResource(R.color.tab_text_selected);
				}else{
					if(needAudit){
						auditTopbar.setVisibility(View.VISIBLE);
						normalTopbar.setVisibility(View.GONE);
					}else{
						auditTopbar.setVisibility(View.GONE);
						normalTopbar.setVisibility(View.VISIBLE);
					}
					searchLayout.setBackgroundResource(R.color.item_check);
				}
			}
			
		});
		// Each edit re-filters the current tab with lowercased input, so both the name substring
		// test and the spelling prefix test in filterMembers compare against lowercase text.
		searchEditText.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				com.lidroid.xutils.util.LogUtils.i(s.toString());
				filterMembers(s.toString().toLowerCase());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				com.lidroid.xutils.util.LogUtils.i(s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s){
				com.lidroid.xutils.util.LogUtils.i(s.toString());
				
			}
		});

		
		
		// These lists are created before the adapters because each adapter keeps the list it is
		// given and reads it on every redraw.
		unauditedMembers = new ArrayList<ActMember>();
		passedMembers = new ArrayList<ActMember>();
		filteredMembers = new ArrayList<ActMember>();
		
		unauditAdapter = new MemberAdapter(ActMemberListActivity.this, unauditedMembers);
		passAdapter = new MemberAdapter(ActMemberListActivity.this, passedMembers);
		unauditListView.setAdapter(unauditAdapter);
		passListView.setAdapter(passAdapter);
		
		//上下拉加载、刷新
		unauditListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView){//下拉刷新
				unauditPage = 0;
				loadMembers(true, 0);
			}

		});
		
		// Type 1 asks for the passed list; loadMembers still picks the page counter from
		// currentTab, which matches here because this list is visible only on the member tab.
		passListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView){//下拉刷新
				passPage = 0;
				loadMembers(true, 1);
			}

		});
		
		/************关注状态改变时更新界面*****************/
		attentionReceiver = new AttentionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AttentionUserAction");
    	registerReceiver(attentionReceiver, intentFilter);
    	
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(attentionReceiver);
	}

	@Override
	protected void onResume(){
		super.onResume();
		loadInitialList();
	}
	
	/**
	 * Only a captain (role 2) sees the export button: on the tab topbar it is visible on the
	 * member tab and hidden on the pending tab; on the plain topbar it is made visible and this
	 * method does not hide it again.
	 */
	private void updateTopbarButtons(){
		if ((actDetailInfo != null) && (actDetailInfo.getRole() == 2)){
			if (needAudit){
				if (currentTab == pageTypeMember){
					tabRightButton.setVisibility(View.VISIBLE);
				}else{
					tabRightButton.setVisibility(View.INVISIBLE);
				}
			}else{
				rightButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Setting the text to empty fires the TextWatcher, which calls filterMembers with an empty
	 * string and puts the full list back into the adapter before the box is hidden.
	 */
	private void hideSearchBox(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		searchEditText.setText("");
		searchEditText.clearFocus();
		searchButton.setVisibility(View.VISIBLE);
		searchEditText.setVisibility(View.GONE);
		searchCancelButton.setVisibility(View.GONE);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean right = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			
			goBack();
			right = true;//若return true，不用事件向下传播
		}
		return right;
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.tabbar_left){
			currentTab = pageTypeAudit;
			if(auditMode){
				auditPanel.setVisibility(View.VISIBLE);
				unpassButton.setVisibility(View.VISIBLE);
				passButton.setVisibility(View.VISIBLE);
				cancelViceCaptainButton.setVisibility(View.GONE);
				setViceCaptainButton.setVisibility(View.GONE);
			}else{
				auditPanel.setVisibility(View.GONE);
			}
			unauditListView.setVisibility(View.VISIBLE);
			passListView.setVisibility(View.GONE);
			if(unauditedMembers.size() == 0){
				loadInitialList();
			}
			updateTopbarButtons();
			
		}else if(checkedId == R.id.tabbar_right){
			currentTab = pageTypeMember;
			if(memberAuditMode){
				auditPanel.setVisibility(View.VISIBLE);
				unpassButton.setVisibility(View.VISIBLE);
				passButton.setVisibility(View.GONE);
				cancelViceCaptainButton.setVisibility(View.VISIBLE);
				setViceCaptainButton.setVisibility(View.VISIBLE);
			}else{
				auditPanel.setVisibility(View.GONE);
			}
	
			unauditListView.setVisibility(View.GONE);
			passListView.setVisibility(View.VISIBLE);
			if(passedMembers.size() == 0){
				loadInitialList();
			}
			updateTopbarButtons();
		}
	}
	
	/**
	 * Cache first, then server: rows cached for this actId are shown at once. A fetch then runs
	 * without a loading dialog if the cache had rows, or with one if the cache was empty. For
	 * example, 8 cached passed members are shown immediately, and loadMembers(false, 1) then
	 * replaces them with the server's first page.
	 */
	private void loadInitialList(){
		if(currentTab == pageTypeMember){
			if(firstPassLoad){
				firstPassLoad = false;
				if(passedMembers.size() == 0){
					try{
						// Passed members are the cached rows with reg_check_status 1 for this
						// activity.
						List<ActMember> dba =  MCRPStudentApplication.getUserDb().findAll(Selector.from(ActMember.class).where("reg_check_status", "=", 1).and("actId", "=",actId));
						if (dba != null && dba.size() > 0) {
							passedMembers.addAll(dba);
							passAdapter.notifyDataSetChanged();
							// Ends any pull-to-refresh indicator once cached rows are on screen,
							// before the server fetch starts.
							passListView.onRefreshComplete();
						}
			        	} 
					catch (DbException e) {
			            e.printStackTrace();
			        }
					if (passedMembers.size() > 0){
						loadMembers(false, 1);
					}else{
						loadMembers(true, 1);
					}
				}
			}
		}else if(currentTab == pageTypeAudit){
			if(firstUnauditLoad){
				firstUnauditLoad = false;
				if(unauditedMembers.size() == 0){
					try{
						// The pending tab lists cached rows with reg_check_status 0 or 2 for this
						// activity, which is the same pair that loadMembers and messageHandler
						// delete and rewrite for this tab.
						List<ActMember> dba = MCRPStudentApplication.getUserDb().findAll(Selector.from(ActMember.class).where("reg_check_status", "=", 0).and("actId", "=", actId).or("reg_check_status", "=", 2).and("actId", "=", actId));
						if (dba != null && dba.size() > 0) {
							unauditedMembers.addAll(dba);
							unauditAdapter.notifyDataSetChanged();
							unauditListView.onRefreshComplete();
						}
					}catch (DbException e) {
						e.printStackTrace();
					}
					if (unauditedMembers.size() > 0){
						loadMembers(false, 0);
					}else{
						loadMembers(true, 0);
					}
				}
			}
		}

			

	}

	@Override
	public void onClick(View view){
		if((view == leftButton) || (view == tabLeftButton)){


			goBack();
			
		}else if ((view == rightButton) || (view == tabRightButton)){
			showExportDialog();
			
		}else if((view == rightButton) || (view == tabRightButton)){
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 100);
			
		}else if((view == blacklistButton) || (view == unpassButton)||(view == passButton)
				||(view == cancelViceCaptainButton)||(view == setViceCaptainButton)){
			
			// Joins the selected owner ids with commas. For example, selected ids 12 and 34 build
			// "12,34," and the substring below trims it to "12,34"; the order follows HashMap
			// iteration, not list order.
			String userIds = "";
			HashMap<String, String> tempMap;
			if(currentTab == pageTypeAudit){
				tempMap = selectedUnauditIds;
			}else{
				tempMap = selectedPassIds;
			}
			
			Iterator<Map.Entry<String, String>> iter = tempMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				userIds = userIds + val + ",";
			}
			// With nothing selected, a toast asks for at least one member and no request is sent.
			if(userIds.equals("")){
				Toast.makeText(this, "至少选择一个成员！", Toast.LENGTH_SHORT).show();
			}else{
				userIds = userIds.substring(0, userIds.length()-1);
				// Status codes sent to the server and later interpreted by messageHandler:
				// blacklist sends 2, pass sends 1, and reject sends -1 on the pending tab or 3 on
				// the member tab.
				if(view == blacklistButton){
					auditMembers(actDetailInfo.getId(), userIds, 2);
				}else if(view == unpassButton){
					if(currentTab == pageTypeAudit){
						auditMembers(actDetailInfo.getId(), userIds, -1);
					}else{
						auditMembers(actDetailInfo.getId(), userIds, 3);
					}
				}else if(view == passButton){
					auditMembers(actDetailInfo.getId(), userIds, 1);
				}else{
					if(view == cancelViceCaptainButton){
						setViceCaptains(actDetailInfo.getId(), userIds, 0);
					}else if(view == setViceCaptainButton){
						// Counts current vice captains (role 1) in passedMembers and refuses when
						// that count plus the number of selected ids exceeds 15. For example, 13
						// existing and 3 selected gives 16, so the request is refused, even if
						// some of the selected members are already vice captains.
						int vicecaptainCount = 0;
						for(int i = 0; i < passedMembers.size(); i++){
							if(passedMembers.get(i).getRole() == 1){
								vicecaptainCount = vicecaptainCount + 1;
							}
						}
						if(tempMap.entrySet().size() + vicecaptainCount > 15){
							Toast.makeText(this, "副队长不能超过15个哦！", Toast.LENGTH_SHORT).show();
						}else{
							setViceCaptains(actDetailInfo.getId(), userIds, 1);
						}
					}
					
				}
				
				
			}
			
		}else if(view == searchButton){
			// Swaps the search button for the edit box; requestFocus fires the focus listener,
			// which hides the topbars.
			searchButton.setVisibility(View.GONE);
			searchEditText.setVisibility(View.VISIBLE);
			searchCancelButton.setVisibility(View.VISIBLE);
			searchEditText.requestFocus();
	
			// The keyboard toggle runs on the Timer's own thread 500 ms later, giving the edit box
			// time to become visible and take focus before the soft keyboard is shown.
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				public void run(){
					InputMethodManager inputManager = (InputMethodManager)searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);
		}else if(view == searchCancelButton){
			hideSearchBox();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return with extras is handled; request code 100 is the scan started
		// from CaptureActivity, whose "result" string is parsed by QrCodeUtils before being passed
		// on.
		if(data != null && data.getExtras() != null && resultCode == RESULT_OK){
       		Bundle extras = data.getExtras();
    		String scanResult = extras.getString("result");
    		
    		switch(requestCode){
    		case 100://扫描二维码返回
    			String scanNum = QrCodeUtils.parseQrContent(scanResult);
    			handleScanResult(scanNum);
    				
    				break;
    			}

    		}
	}
	
	/**
	 * Back first leaves selection mode on the current tab and redraws its rows, leaving the
	 * selection map as it is. With no selection mode active, it opens ActDetailActivity with
	 * passedMembers as the "listPassState" extra, finishes this activity and removes it from
	 * ActivityStackManager.
	 */
	public void goBack(){
		if(currentTab == pageTypeAudit){
			if(auditMode){
				auditMode = false;
				auditPanel.setVisibility(View.GONE);
				unauditAdapter.notifyDataSetChanged();
			}else{
				Intent intent = new Intent(ActMemberListActivity.this, ActDetailActivity.class);
				intent.putExtra("page", "ActMemberListActivity");
				intent.putExtra("listPassState", (Serializable)passedMembers);
				startActivity(intent);
				finish();
				ActivityStackManager.getInstance().removeActivity(ActMemberListActivity.this);
			}
		}else{
			if(memberAuditMode){
				memberAuditMode = false;
				auditPanel.setVisibility(View.GONE);
				passAdapter.notifyDataSetChanged();
			}else{
				Intent intent = new Intent(ActMemberListActivity.this, ActDetailActivity.class);
				intent.putExtra("page", "ActMemberListActivity");
				intent.putExtra("listPassState", (Serializable)passedMembers);
				startActivity(intent);
				finish();
				ActivityStackManager.getInstance().removeActivity(ActMemberListActivity.this);
			}
		}
	}
	
	private void handleScanResult(String scanResult){
		
	}

	/**
	 * Fetches the next page for the current tab; isShow decides whether a loading dialog appears,
	 * and type picks the server list (0 pending, 1 passed at the call sites). The page sent is the
	 * current tab's counter + 1 with 10 rows per page. For example, a pull-down on the member tab
	 * sets passPage to 0 and requests page 1; 10 returned rows replace the cache and the list, and
	 * passPage becomes 1.
	 */
	private void loadMembers(boolean isShow, int type){
		int pageid = 0;
		if(currentTab == pageTypeMember){
			pageid = passPage + 1;
		}else if(currentTab == pageTypeAudit){
			pageid = unauditPage + 1;
		}
		ApiClient.getInstance().listActivityUsers(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actId, type, pageid,10,
			  new RequestCallBack<String>(){
				@Override
				public void onStart(){
					super.onStart();
					if(isShow){
						LoadingDialog.show(ActMemberListActivity.this, "正在获取活动成员...");
					}
				}

				@Override
				public void onCancelled() {
				   super.onCancelled();
				   LoadingDialog.dismissDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					LoadingDialog.dismissDialog();
					// Stops the pull indicator of the visible list so it does not keep spinning
					// after a network error.
					if (currentTab == pageTypeMember){
						passListView.onRefreshComplete();
					}else if (currentTab == pageTypeAudit){
						unauditListView.onRefreshComplete();
					}
				
				}
			  
				@Override
				public void onSuccess(ResponseInfo<String> responseinfo){
					com.lidroid.xutils.util.LogUtils.i("getlistActUser : " + responseinfo.result);
					// Status "1" carries a page of members; "2" is handled as no data through
					// message 3; "0" shows the server's message. Any other status only dismisses
					// the dialog.
					if ((responseinfo != null) && (!TextUtils.isEmpty(responseinfo.result))){
						JsonResultActMember jsonResultActMember = JSON.parseObject(responseinfo.result, JsonResultActMember.class);
						if (jsonResultActMember.getStatus().equals("1")){
							List<ActMember> list = jsonResultActMember.getData().getData();

							if (list.size() > 0){
								if (currentTab == pageTypeMember){
									if (passPage == 0){
										// Each row is stamped with actId before saving so the
										// cache queries in loadInitialList, which filter by actId,
										// can find it later.
										for (int i1 = 0; i1 < list.size(); i1 ++){
											list.get(i1).setActId(actId);
										}		
										try{
											// On a first page, the cached passed rows for this
											// activity are deleted and replaced with the new page.
											// A database error is only printed, and the in-memory
											// list is still replaced.
											MCRPStudentApplication.getUserDb().delete(ActMember.class,
													 WhereBuilder.b("reg_check_status", "=", 1).and("actId", "=", actId));
											MCRPStudentApplication.getUserDb().saveAll(list);
										}catch (DbException e){
											e.printStackTrace();
										}
										passedMembers.clear();//清空列表
									}
									passPage = passPage + 1;
									passedMembers.addAll(list);
								}else if (currentTab == pageTypeAudit){
									if (unauditPage == 0){
										for (int i1 = 0; i1 < list.size(); i1 ++){
											list.get(i1).setActId(actId);
										}		
										try{
											// Same replacement for the pending tab, covering both
											// status 0 and status 2 rows so that reviewed and
											// blacklisted rows leave the cache together.
											MCRPStudentApplication.getUserDb().delete(ActMember.class, WhereBuilder.b("reg_check_status", "=", 0).and("actId", "=", actId).or("reg_check_status", "=", 2).and("actId", "=", actId));
											MCRPStudentApplication.getUserDb().saveAll(list);
										}catch (DbException e){
											e.printStackTrace();
										}
										unauditedMembers.clear();//清空列表
									}
									unauditPage = unauditPage + 1;
									unauditedMembers.addAll(list);
								}
								// The adapter refresh and the end of the pull indicator happen in
								// messageHandler case 0 after the list has been changed here.
								messageHandler.sendEmptyMessage(0);
							}else{
								if (currentTab == pageTypeMember){
									// An empty first page means the server has no members of this
									// kind, so the cache rows and the list are cleared; an empty
									// later page leaves the list as it is and shows a "no more
									// data" toast.
									if (passPage == 0){
										try{
											MCRPStudentApplication.getUserDb().delete(ActMember.class,
													 WhereBuilder.b("reg_check_status", "=", 1).and("actId", "=", actId));
										}catch (DbException e){
											e.printStackTrace();
										}
										passedMembers.clear();//清空列表
									}
									passListView.onRefreshComplete();
									// This class does not switch the pull mode back on, so after
									// an empty response the list can no longer be refreshed by
									// pulling.
									passListView.setMode(PullToRefreshBase.Mode.DISABLED);//没有数据时，取消上拉、下拉功能
									if (passPage != 0){
										ToastUtil.showDefaultToast(ActMemberListActivity.this,"没有更多数据了", Toast.LENGTH_SHORT);
									}
								}else if (currentTab == pageTypeAudit){
									if (unauditPage == 0){
										try{
											MCRPStudentApplication.getUserDb().delete(ActMember.class, WhereBuilder.b("reg_check_status", "=", 0).and("actId", "=", actId).or("reg_check_status", "=", 2).and("actId", "=", actId));
										}catch (DbException e){
											e.printStackTrace();
										}
										unauditedMembers.clear();//清空列表
									}
									unauditListView.onRefreshComplete();
									unauditListView.setMode(PullToRefreshBase.Mode.DISABLED);//没有数据时，取消上拉、下拉功能
									if (unauditPage != 0){
										ToastUtil.showDefaultToast(ActMemberListActivity.this,"没有更多数据了", Toast.LENGTH_SHORT);
									}
								}
								messageHandler.sendEmptyMessage(0);
							}

						}else if (jsonResultActMember.getStatus().equals("2")){//无数据
							messageHandler.sendEmptyMessage(3);
						}else if (jsonResultActMember.getStatus().equals("0")){
							ToastUtil.showDefaultToast(ActMemberListActivity.this, jsonResultActMember.getMessage(), Toast.LENGTH_SHORT);
						}
					}
					LoadingDialog.dismissDialog();
				}
		});
	}
	
	/**
	 * Sends the selected ids with a status code; when the server reports success, the code is
	 * posted as message 1 so messageHandler can move or remove the affected rows in both lists and
	 * in the cache. A failure leaves the lists unchanged.
	 */
	private void auditMembers(long actid, String userIds, final int check){
		ApiClient.getInstance().approveActivityUser(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
				actid, userIds, check, new RequestCallBack<String>(){
			
			@Override
			public void onStart(){
				super.onStart();
				LoadingDialog.show(ActMemberListActivity.this, "正在审核成员...");
			}
		
			@Override
			public void onCancelled() {
			   super.onCancelled();
			   LoadingDialog.dismissDialog();
			}
		
			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadingDialog.dismissDialog();
			}
			  
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo){
				com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseinfo.result);
				if ((responseinfo != null) && (!TextUtils.isEmpty(responseinfo.result))){
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					if (jsonStatus.getStatus().equals("1")){
						ToastUtil.showDefaultToast(ActMemberListActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						// check is boxed into msg.obj, and messageHandler reads it back with
						// Integer.parseInt on its string form.
						messageHandler.obtainMessage(1, check).sendToTarget();
					}else{
						ToastUtil.showDefaultToast(ActMemberListActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				LoadingDialog.dismissDialog();
			}
		});
	}
	
	/**
	 * check 1 makes the selected passed members vice captains and 0 cancels it; after the server
	 * succeeds, message 2 updates the roles locally without a reload.
	 */
	private void setViceCaptains(long actid, String userIds, final int check){
		ApiClient.getInstance().setActivityCaptain(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actid, userIds, check,
			  new RequestCallBack<String>(){
				@Override
				public void onStart(){
					super.onStart();
					if(check == 1){
						LoadingDialog.show(ActMemberListActivity.this, "正在设置副队长...");
					}else{
						LoadingDialog.show(ActMemberListActivity.this, "正在取消副队长...");
					}
	
				}

				@Override
				public void onCancelled() {
				   super.onCancelled();
				   LoadingDialog.dismissDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg){
					com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					LoadingDialog.dismissDialog();
				}
			  
				@Override
				public void onSuccess(ResponseInfo<String> responseinfo){
					com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseinfo.result);
					if ((responseinfo != null) && (!TextUtils.isEmpty(responseinfo.result))){
						JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
						if (jsonStatus.getStatus().equals("1")){
							if(check == 1){
								ToastUtil.showDefaultToast(ActMemberListActivity.this, "指定成功，可以让您的\"小秘\"帮忙分担工作哦!", Toast.LENGTH_SHORT);						
							}else{
								ToastUtil.showDefaultToast(ActMemberListActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);	
							}
							
							messageHandler.obtainMessage(2, check).sendToTarget();
						}else{
							
							ToastUtil.showDefaultToast(ActMemberListActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						}
					}
					LoadingDialog.dismissDialog();
				}
		});
	}
	
	/**
	 * 根据输入框中的值，刷新成员列表（按姓名或姓名拼音搜索）
	 * @param filterStr
	 */
	public void filterMembers(String filterStr){
		List<ActMember> filterDateList = new ArrayList<ActMember>();
		
		if (TextUtils.isEmpty(filterStr)){
			if(currentTab == pageTypeAudit){
				unauditAdapter.updateData(unauditedMembers);
				unauditAdapter.notifyDataSetChanged();
			}else{
				passAdapter.updateData(passedMembers);
				passAdapter.notifyDataSetChanged();
			}
		}else{
			filterDateList.clear();
			
			if(currentTab == pageTypeAudit){
				if((unauditedMembers != null) && (unauditedMembers.size() != 0)){
					for (ActMember sortModel : unauditedMembers){
						String name = sortModel.getName();
						if (name.indexOf(filterStr.toString()) != -1 || CharacterParser.getInstance().getSpelling(name).startsWith(filterStr.toString())){
							filterDateList.add(sortModel);
						}
					}
				}
			}else{
				if((passedMembers != null) && (passedMembers.size() != 0)){
					for (ActMember sortModel : passedMembers){
						String name = sortModel.getName();
						if (name.indexOf(filterStr.toString()) != -1 || CharacterParser.getInstance().getSpelling(name).startsWith(filterStr.toString())){
							filterDateList.add(sortModel);
						}
					}
				}
			}
			// filteredMembers gets a copy of the result, while the adapter gets filterDateList
			// itself; both hold the same member objects.
			if (filteredMembers == null){
				filteredMembers = new ArrayList<ActMember>();
			}
			filteredMembers.clear();
			filteredMembers.addAll(filterDateList);
			if(currentTab == pageTypeAudit){
				unauditAdapter.updateData(filterDateList);
				unauditAdapter.notifyDataSetChanged();
			}else{
				passAdapter.updateData(filterDateList);
				passAdapter.notifyDataSetChanged();
			}
		}
		filterText = filterStr;
	}
	
	/**
	 * 填充相关条件
	 * @param holder
	 * @param listActEnterReq
	 * @param mInflater
	 */
	private void fillConditions(ViewHolder holder, final List<ActEnterReq> listActEnterReq, LayoutInflater mInflater){
		// Clearing first matters because recycled row views still hold the previous member's
		// detail lines.
		holder.detailLayout.removeAllViews();
		for (int i = 0; i < listActEnterReq.size(); i++){
			View itemView = mInflater.inflate(R.layout.act_member_item_condition, null);
			TextView conditionKey = (TextView)itemView.findViewById(R.id.conditionKey);
			TextView conditionValue = (TextView)itemView.findViewById(R.id.conditionValue);
			ImageView call_phone = (ImageView)itemView.findViewById(R.id.call_phone);
			if ("手机".equals(listActEnterReq.get(i).getIskey())){
				call_phone.setVisibility(View.VISIBLE);
				final String mobile = listActEnterReq.get(i).getIsvalue();
				call_phone.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						callMobile(mobile);
					}
				});
			}else{
				call_phone.setVisibility(View.GONE);
			}
			conditionKey.setText(listActEnterReq.get(i).getIskey());
			conditionValue.setText(listActEnterReq.get(i).getIsvalue());
			holder.detailLayout.addView(itemView);
		}
	}

	/**
	 * Asks for confirmation in an action sheet, then starts an ACTION_CALL intent for the tel:
	 * URI, which Android allows only when the app holds the CALL_PHONE permission.
	 */
	private void callMobile(final String mobile){
		String tipString = mobile;
		ActionSheetDialog.showConfirmDialog(this, null, tipString, "呼叫", "取消", new ActionSheetDialog.ConfirmListener(){
			@Override
			public void onConfirm(){
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile));
				startActivity(intent);
			}
			
			@Override
			public void onCancel(){
				return;
			}
		});
	}
	
	/**
	 * Shows the loading dialog before the request starts, and every callback except onStart
	 * dismisses it. On success, the dialog held in exportDialog is closed; on a server error, it
	 * stays open with the typed address so the user can try again.
	 */
	private void exportMembers(final Dialog dialog, String email){
		LoadingDialog.show(this, "正在导出...");
		ApiClient.getInstance().exportActivity(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actDetailInfo.getId(), email,
			  new RequestCallBack<String>(){
				@Override
				public void onStart(){
					super.onStart();
				}

				@Override
				public void onCancelled() {
				   super.onCancelled();
				   LoadingDialog.dismissDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg){
					com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					LoadingDialog.dismissDialog();
				}
			  
				@Override
				public void onSuccess(ResponseInfo<String> responseinfo){
					com.lidroid.xutils.util.LogUtils.i("attention : " + responseinfo.result);
					if ((responseinfo != null) && (!TextUtils.isEmpty(responseinfo.result))){
						JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
						if (jsonStatus.getStatus().equals("1")){
							ToastUtil.showDefaultToast(ActMemberListActivity.this, "导出成功", Toast.LENGTH_SHORT);	
							exportDialog.dismiss();
						}else{
							ToastUtil.showDefaultToast(ActMemberListActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						}
					}
					LoadingDialog.dismissDialog();
				}
		});
	}
	
	/**
	 * Applies changes on the main thread: 0 redraws the visible list after a page load, 1 applies
	 * an audit result, 2 applies a vice captain change, 3 reports that there is no data.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
			case 0:
				if (currentTab == pageTypeAudit){
					unauditAdapter.notifyDataSetChanged();
					unauditListView.onRefreshComplete();
				}else{
					passAdapter.notifyDataSetChanged();
					passListView.onRefreshComplete();
				}
				break;
			case 1:
				// msg.obj is the boxed status code posted by auditMembers, read back through its
				// string form.
				int check = Integer.parseInt(msg.obj.toString());
				HashMap<String, String> tempMap;
				// The handler uses the selection map of the tab shown when the response arrives,
				// which is the map onClick read if the user has not switched tabs in the meantime.
				if(currentTab == pageTypeAudit){
					tempMap = selectedUnauditIds;
				}else{
					tempMap = selectedPassIds;
				}
				Iterator<Map.Entry<String, String>> iter = tempMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					// Pass: each matching pending row gets status 1, is removed from the pending
					// list and updated in the cache. It is added to passedMembers only if the
					// member tab has already loaded; otherwise the member tab's first load picks
					// it up from the cache.
					if (check == 1){
						// Loops run backwards so removing index j does not skip the element that
						// moves into its place.
						for (int j = unauditedMembers.size() - 1; j >= 0; j--){
							if (("" + unauditedMembers.get(j).getOwnerid()).equals(val)){
								unauditedMembers.get(j).setReg_check_status(1);
								if(!firstPassLoad){
									passedMembers.add(unauditedMembers.get(j));	
								}
								//更新到本地数据
								try{
									ActMember actMember = (ActMember) MCRPStudentApplication.getUserDb().findFirst(Selector.from(ActMember.class).where("actId", "=", actId).and("ownerid", "=", unauditedMembers.get(j).getOwnerid()));
									if (actMember != null){
										actMember.setReg_check_status(1);
										MCRPStudentApplication.getUserDb().saveOrUpdate(actMember);
									}
								}
								catch (DbException e){
									e.printStackTrace();
								}
								unauditedMembers.remove(j);
							}
	
						}
					}else if ((check == -1)||(check == 3)){
						for (int j = unauditedMembers.size() - 1; j >= 0; j--){
							if (("" + unauditedMembers.get(j).getOwnerid()).equals(val)){
								//更新到本地数据
								try{
									MCRPStudentApplication.getUserDb().delete(ActMember.class, WhereBuilder.b("ownerid", "=", unauditedMembers.get(j).getOwnerid()).and("actId", "=", actId));
								}
								catch (DbException e){
									e.printStackTrace();
								}
								unauditedMembers.remove(j);
							}
	
						}
						for (int j = passedMembers.size() - 1; j >= 0; j--){
							if (("" + passedMembers.get(j).getOwnerid()).equals(val)){
								//更新到本地数据
								try{
									MCRPStudentApplication.getUserDb().delete(ActMember.class, WhereBuilder.b("ownerid", "=", passedMembers.get(j).getOwnerid()).and("actId", "=", actId));
								}catch (DbException e){
									e.printStackTrace();
								}
								passedMembers.remove(j);
							}
	
						}
					}else if(check == 2){
						for (int j = unauditedMembers.size() - 1; j >= 0; j--){
							if (("" + unauditedMembers.get(j).getOwnerid()).equals(val)){
								unauditedMembers.get(j).setReg_check_status(2);
								//更新到本地数据
								try{
									ActMember actMember = (ActMember) MCRPStudentApplication.getUserDb().findFirst(Selector.from(ActMember.class).where("actId", "=", actId).and("ownerid", "=", unauditedMembers.get(j).getOwnerid()));
									if (actMember != null){
										actMember.setReg_check_status(2);
										MCRPStudentApplication.getUserDb().saveOrUpdate(actMember);
									}
								}
								catch (DbException e){
									e.printStackTrace();
								}
							}
	
						}
						for (int j = passedMembers.size() - 1; j >= 0; j--){
							if (("" + passedMembers.get(j).getOwnerid()).equals(val)){
								passedMembers.get(j).setReg_check_status(2);
								unauditedMembers.add(passedMembers.get(j));
								//更新到本地数据
								try{
									ActMember actMember = (ActMember) MCRPStudentApplication.getUserDb().findFirst(Selector.from(ActMember.class).where("actId", "=", actId).and("ownerid", "=", passedMembers.get(j).getOwnerid()));
									if (actMember != null){
										actMember.setReg_check_status(2);
										MCRPStudentApplication.getUserDb().saveOrUpdate(actMember);
									}
								}
								catch (DbException e){
									e.printStackTrace();
								}
								passedMembers.remove(j);
							}
	
						}
					}
					
					
				}
				// When an action empties the pending list, its selection mode ends and its page
				// counter resets. Otherwise, if member selection mode is on and the passed list is
				// now empty, that mode ends and passPage resets.
				if((currentTab == pageTypeAudit)&&(unauditedMembers.size() == 0)){
					if(auditMode){
						auditMode = false;
						auditPanel.setVisibility(View.GONE);
						unauditPage = 0;
					}
				}else if((memberAuditMode)&&(passedMembers.size() == 0)){
					memberAuditMode = false;
					auditPanel.setVisibility(View.GONE);
					passPage = 0;
				}
				// The selection is cleared after it has been applied, so the next batch action
				// starts from an empty selection.
				tempMap.clear();
				
				// Both adapters are refreshed because pass and blacklist move rows between the
				// lists.
				unauditAdapter.notifyDataSetChanged();
				passAdapter.notifyDataSetChanged();
				unauditListView.onRefreshComplete();
				passListView.onRefreshComplete();
				break;
			case 2:
				int check2 = Integer.parseInt(msg.obj.toString());
				HashMap<String, String> tempMap2;
				if(currentTab == pageTypeAudit){
					tempMap2 = selectedUnauditIds;
				}else{
					tempMap2 = selectedPassIds;
				}
				Iterator<Map.Entry<String, String>> iter2 = tempMap2.entrySet().iterator();
				while (iter2.hasNext()) {
					Map.Entry<String, String> entry = iter2.next();
					Object key = entry.getKey();
					Object val = entry.getValue();
					
					// Both lists are updated because, with a search active, the adapter shows the
					// filtered copy while the main list stays the source for later filters and for
					// the vice captain count in onClick.
					for (int i = 0; i < filteredMembers.size(); i++){
						if (("" + filteredMembers.get(i).getOwnerid()).equals("" + val.toString())){
							if (check2 == 1){
								filteredMembers.get(i).setRole(1);
							}else{
								filteredMembers.get(i).setRole(0);
							}
						}
					}
					for (int i = 0; i < passedMembers.size(); i++){
						if (("" + passedMembers.get(i).getOwnerid()).equals("" + val.toString())){
							if (check2 == 1){
								passedMembers.get(i).setRole(1);
							}else{
								passedMembers.get(i).setRole(0);
							}
						}
					}
					
				}
				tempMap2.clear();
				
				passAdapter.notifyDataSetChanged();
				break;
			// Sent for server status "2"; ends the pull indicator of the visible list and shows a
			// "no more data" toast.
			case 3://没有更多数据
				Toast.makeText(ActMemberListActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
				if (currentTab == pageTypeAudit){
					unauditListView.onRefreshComplete();
				}else{
					passListView.onRefreshComplete();
				}
				break;
			}
	
		}
	
	};
	
	/**
	 * Renders one member row for either tab and switches its controls by role, tab and selection
	 * mode. It reads the activity's state (currentTab, selection maps, filterText) directly, so a
	 * redraw after any of these changes updates all rows.
	 */
	class MemberAdapter extends BaseAdapter{
		List<ActMember> members;
		private LayoutInflater inflater;
		
		private Context context;
	
		public MemberAdapter(Context context, List<ActMember> list){
			this.context = context;
			// Keeps a reference to the given list, not a copy, so changes made through the
			// activity's list are visible after notifyDataSetChanged.
			members = list;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		/**
		 * Swaps in a different list without notifying; callers in filterMembers call
		 * notifyDataSetChanged right after.
		 */
		public void updateData(List<ActMember> list){
			
			members = list;
		}
	
		@Override
		public int getCount(){
			return members.size();
		}
	
		@Override
		public Object getItem(int arg0){
			return null;
		}
	
		@Override
		public long getItemId(int arg0){
			return 0;
		}
	
		/**
		 * Reuses row views through ViewHolder tags and rebinds every field and listener on each
		 * call, because a recycled view still carries the state of the member it showed before.
		 */
		@Override
		public View getView(int position, View view, ViewGroup arg2){
			final ActMember actMember = members.get(position);
			ViewHolder holder;
			// The member's registration details are stored as a JSON string and parsed again on
			// every bind; the parsed list is captured by the row click listener for expanding.
			final List<ActEnterReq> listActEnterReq = JSON.parseArray(actMember.getActUserReq(), ActEnterReq.class);
			if (view == null){
				view = inflater.inflate(R.layout.act_member_item, null);
				holder = new ViewHolder();
				
				holder.itemLayout = (LinearLayout)view.findViewById(R.id.itemLinearLayout); 
				holder.auditLayout = (LinearLayout)view.findViewById(R.id.auditLinearLayout);
				holder.auditCheck = (ImageView)view.findViewById(R.id.auditCheckImageView);
				
				holder.iconView = (ImageView)view.findViewById(R.id.icon);
				holder.nameText = (TextView)view.findViewById(R.id.name);
				holder.blacklistText = (TextView)view.findViewById(R.id.blacklist);
				holder.roleText = (TextView)view.findViewById(R.id.role);
				holder.sexImage = (ImageView)view.findViewById(R.id.sexImage);
				holder.auditButton = (Button)view.findViewById(R.id.audit_button);
				holder.regTimeText = (TextView)view.findViewById(R.id.regtimeText);
				holder.detailLayout = (LinearLayout)view.findViewById(R.id.detailLinearLayout);
				holder.detailLine = view.findViewById(R.id.detailLine);
				holder.normalLine = view.findViewById(R.id.normallLine);
	
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			
			String name = actMember.getName();
			if (!TextUtils.isEmpty(name)){
				// Highlights the first occurrence of filterText in the name in blue. For example,
				// name "Lian" with filter "an" gives index 2, and characters 2 to 4 are colored; a
				// name that matched only through its spelling gets no highlight.
				if(KeyboardUtils.isHighlightEnabled()){
					SpannableString spanString = new SpannableString(name);
					int index = name.indexOf(filterText);
					if (!TextUtils.isEmpty(filterText) && (index != -1)){
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
						spanString.setSpan(span, index, index + filterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.nameText.setText(spanString);
				}else{
					holder.nameText.setText(name);
				}
			}else{
				holder.nameText.setText("");
			}
			
			holder.regTimeText.setText(actMember.getRegtime());
			
			if (!TextUtils.isEmpty(actMember.getIcon())){
				// On success, the loaded bitmap becomes the view's background and the image source
				// is cleared; on failure, the default head image is set as the background.
				ImageLoader.getInstance().displayImage(actMember.getIcon(), holder.iconView, ImageOptions.layoutOptions(R.drawable.ic_default_userhead),
						new SimpleImageLoadingListener(){
	
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
								BitmapDrawable drawable = new BitmapDrawable(loadedImage);
								view.setBackgroundDrawable(drawable);
								((ImageView)view).setImageBitmap(null);
							}
	
							@Override
							public void onLoadingFailed(String url, View container, FailReason arg2){
								container.setBackgroundResource(R.drawable.ic_default_userhead);
							}
	
				});
			}
			
			// Role 1 is labelled "副队长" (vice captain) and role 2 "队长" (captain); any other value
			// hides the label.
			if (actMember.getRole() == 1){
				holder.roleText.setText("副队长");
				holder.roleText.setVisibility(View.VISIBLE);
			}else if (actMember.getRole() == 2){
				holder.roleText.setText("队长");
				holder.roleText.setVisibility(View.VISIBLE);
			}else{
				
				holder.roleText.setVisibility(View.GONE);
			}
			
			
			if (actMember.getSex() == 1){
				holder.sexImage.setVisibility(View.VISIBLE);
				holder.sexImage.setBackgroundResource(R.drawable.ic_member_male);
			}else if (actMember.getSex() == 0){
				holder.sexImage.setVisibility(View.VISIBLE);
				holder.sexImage.setBackgroundResource(R.drawable.ic_member_female);
			}else{
				holder.sexImage.setVisibility(View.INVISIBLE);
	
			}
			
			if(actMember.getReg_check_status() == 2){
				holder.blacklistText.setVisibility(View.VISIBLE);
			}else{
				holder.blacklistText.setVisibility(View.GONE);
			}

			// With actstatus 2, the row has no review controls at all. Otherwise a captain sees a
			// check box in selection mode or a button ("审核" on the pending tab, "管理" on the member
			// tab); other roles see neither.
			if (actDetailInfo.getActstatus() == 2){
				holder.auditCheck.setVisibility(View.GONE);
				holder.auditButton.setVisibility(View.GONE);
			}else if (actDetailInfo.getRole() == 2){//队长显示审核/管理按钮
				if(currentTab == pageTypeAudit){
					if(auditMode){
						holder.auditCheck.setVisibility(View.VISIBLE);
						holder.auditButton.setVisibility(View.GONE);
					}else{
						holder.auditButton.setText("审核");
						holder.auditCheck.setVisibility(View.GONE);
						holder.auditButton.setVisibility(View.VISIBLE);
					}
					

				}else{
					if(memberAuditMode){
						holder.auditCheck.setVisibility(View.VISIBLE);
						holder.auditButton.setVisibility(View.GONE);
					}else{
						holder.auditButton.setText("管理");
						holder.auditCheck.setVisibility(View.GONE);
						holder.auditButton.setVisibility(View.VISIBLE);
					}

				}	
			}else{
				holder.auditCheck.setVisibility(View.GONE);
				holder.auditButton.setVisibility(View.GONE);
			}
			
			// The check box image is set from the tab's selection map on each bind, so a recycled
			// row shows the state of the member it now displays.
			if(currentTab == pageTypeAudit){
				if (selectedUnauditIds.get("" + actMember.getOwnerid()) == null){
					holder.auditCheck.setBackgroundResource(R.drawable.btn_unselect);
				}else{
					holder.auditCheck.setBackgroundResource(R.drawable.btn_select);
				}
			}else{
				if (selectedPassIds.get("" + actMember.getOwnerid()) == null){
					holder.auditCheck.setBackgroundResource(R.drawable.btn_unselect);
				}else{
					holder.auditCheck.setBackgroundResource(R.drawable.btn_select);
				}
			}
			
			
			// The expanded state belongs to the recycled view, not the member, so an expanded view
			// is refilled with the current member's details.
			if (holder.detailLayout.getVisibility() == View.VISIBLE){
				fillConditions(holder, listActEnterReq, inflater);
			}
	
			holder.iconView.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v){
					long userId = actMember.getOwnerid();
					// Opens a screen by custom action string with the member's owner id as the
					// "id" extra.
					Intent intent = new Intent("android.intent.action.ActTrackActivity");
			 		intent.putExtra("id", userId);
					context.startActivity(intent);
				}
	
			});
			
			// A final copy of the holder is needed because the anonymous listeners below capture
			// it.
			final ViewHolder itemHolder = holder;
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Only a captain (role 2 on the activity) can expand a row; expanding also
					// swaps the divider line and fills the details.
					if (actDetailInfo.getRole() == 2){//队长可展开报名信息
						
						if (itemHolder.detailLayout.getVisibility() == View.GONE){
							itemHolder.detailLayout.setVisibility(View.VISIBLE);
							itemHolder.detailLine.setVisibility(View.VISIBLE);
							itemHolder.normalLine.setVisibility(View.GONE);
							fillConditions(itemHolder, listActEnterReq, inflater);
						}else{
							itemHolder.detailLayout.setVisibility(View.GONE);
							itemHolder.detailLine.setVisibility(View.GONE);
							itemHolder.normalLine.setVisibility(View.VISIBLE);
						}
					}			
				}
				
			});
			
			holder.auditLayout.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View arg0){
					// Selecting works only while the check box is visible, which happens in
					// selection mode; tapping toggles the owner id in the current tab's map and
					// updates the image at once, without a full redraw.
					if (itemHolder.auditCheck.getVisibility() == View.VISIBLE){
						if(currentTab == pageTypeAudit){
							if (selectedUnauditIds.get("" + actMember.getOwnerid()) == null){
								selectedUnauditIds.put("" + actMember.getOwnerid(), "" + actMember.getOwnerid());
								itemHolder.auditCheck.setBackgroundResource(R.drawable.btn_select);
								
							}else{
								selectedUnauditIds.remove("" + actMember.getOwnerid());
								itemHolder.auditCheck.setBackgroundResource(R.drawable.btn_unselect);
								
							}
						}else{
							if (selectedPassIds.get("" + actMember.getOwnerid()) == null){
								selectedPassIds.put("" + actMember.getOwnerid(), "" + actMember.getOwnerid());
								itemHolder.auditCheck.setBackgroundResource(R.drawable.btn_select);
								
							}else{
								selectedPassIds.remove("" + actMember.getOwnerid());
								itemHolder.auditCheck.setBackgroundResource(R.drawable.btn_unselect);
								
							}
						}
						
					}
				}
	
			});
			// The row's button turns on selection mode for the current tab, shows the matching
			// panel buttons and redraws every row so check boxes replace the buttons.
			holder.auditButton.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View arg0){
					if(currentTab == pageTypeAudit){
						auditMode = true;
						auditPanel.setVisibility(View.VISIBLE);
						unpassButton.setVisibility(View.VISIBLE);
						passButton.setVisibility(View.VISIBLE);
						cancelViceCaptainButton.setVisibility(View.GONE);
						setViceCaptainButton.setVisibility(View.GONE);
						notifyDataSetChanged();
					}else{
						memberAuditMode = true;
						auditPanel.setVisibility(View.VISIBLE);
						unpassButton.setVisibility(View.VISIBLE);
						passButton.setVisibility(View.GONE);
						cancelViceCaptainButton.setVisibility(View.VISIBLE);
						setViceCaptainButton.setVisibility(View.VISIBLE);
						notifyDataSetChanged();
					}
	
				}
	
			});
		
			return view;
			
		}
	
	}
	
	private class ViewHolder{
		LinearLayout itemLayout;
		LinearLayout auditLayout;
		ImageView auditCheck;

		ImageView iconView;
		TextView nameText;
		TextView blacklistText;
		TextView roleText;
		ImageView sexImage;
		Button auditButton;
		TextView regTimeText;
		LinearLayout detailLayout;
		View detailLine;
		View normalLine;
				
	}
	/**
	 * 监听是否成功关注他人,并刷新列表
	 */
	private class AttentionReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			boolean equals = intent.getAction().equals("AttentionUserAction");
			try{
				if(equals){
					long userId;
					int attentionShe;
					userId = intent.getLongExtra("userId", 0);
					attentionShe = intent.getIntExtra("attentionShe", 0);
					for(int i = 0; i < passedMembers.size(); i ++){
						if(passedMembers.get(i).getOwnerid() == userId){
							passedMembers.get(i).setFlagatten(attentionShe);
							if(attentionShe == 1){
								passedMembers.get(i).setAttensum(passedMembers.get(i).getAttensum() + 1);
							}else{
								passedMembers.get(i).setAttensum(passedMembers.get(i).getAttensum() -1);
							}
							break;
						}
					}
					for(int i = 0; i < unauditedMembers.size(); i ++){
						if(unauditedMembers.get(i).getOwnerid() == userId){
							unauditedMembers.get(i).setFlagatten(attentionShe);
							if(attentionShe == 1){
								unauditedMembers.get(i).setAttensum(unauditedMembers.get(i).getAttensum() + 1);
							}else{
								unauditedMembers.get(i).setAttensum(unauditedMembers.get(i).getAttensum() -1);
							}
							break;
						}
					}
					for(int i = 0; i < filteredMembers.size(); i ++){
						if(filteredMembers.get(i).getOwnerid() == userId){
							filteredMembers.get(i).setFlagatten(attentionShe);
							if(attentionShe == 1){
								filteredMembers.get(i).setAttensum(filteredMembers.get(i).getAttensum() + 1);
							}else{
								filteredMembers.get(i).setAttensum(filteredMembers.get(i).getAttensum() -1);
							}
							break;
						}
					}
					unauditAdapter.notifyDataSetChanged();
					passAdapter.notifyDataSetChanged();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public boolean isValidEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
		Pattern p = Pattern.compile(str);  
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * Inflates the export form, wires its buttons and shows it through ActionSheetDialog. The
	 * click listeners read the exportDialog field at click time, so assigning it on the last line
	 * still gives them the shown dialog. Confirm checks that the address is not empty and matches
	 * isValidEmail before calling exportMembers; otherwise a toast explains the problem and the
	 * dialog stays open.
	 */
	private void showExportDialog() {
		final ActMemberListActivity activity = this;
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.act_member_export_dialog, null);
		
		dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0){
				exportDialog.dismiss();
			}
			
		});
		
		dialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0){
				EditText emailEditText = (EditText)dialogView.findViewById(R.id.emailEditText);
				String email = emailEditText.getText().toString();
				if (TextUtils.isEmpty(email)){
					Toast.makeText(activity, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
				}else{
					if (isValidEmail(email)){
						exportMembers(exportDialog, email);
					}else{
						Toast.makeText(activity, "邮箱地址格式不正确", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		exportDialog = ActionSheetDialog.showViewDialog(this, dialogView, 0);
		
	}
}
