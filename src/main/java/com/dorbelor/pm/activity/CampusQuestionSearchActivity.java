/*
 * Runs a question search screen: a text input and one action button sit over a
 * QuestionListFragment that is put into search mode and added when the screen is created. The
 * Enter key, or the button while it reads "搜索", sends the current input text to the fragment's
 * search. Emptying the input hides the button, relabels it "取消" and turns off pull refresh on the
 * list. When the screen becomes visible again, a pending edited question in AppCache is applied to
 * the list and cleared, and a delete result from a child screen removes that question from the
 * list.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.fragment.QuestionListFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.widget.ClearEditText;

public class CampusQuestionSearchActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Last text sent to a search; it is reset to an empty string when the input is cleared.
	 */
	private String keyword;
	
	private ClearEditText searchInput;
	private Button actionButton;
	
	/**
	 * Created at the end of onCreate, after the listeners above are registered, so a listener can
	 * run while this is still null.
	 */
	private QuestionListFragment resultFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_qa_search);
		
		findViewById(R.id.leftButton).setOnClickListener(this);
		
		searchInput = (ClearEditText)findViewById(R.id.edtTxt_search);
		actionButton = (Button)findViewById(R.id.btn_cancel_search);
		
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		
		searchInput.setOnKeyListener(new View.OnKeyListener() 
        {   

            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {   

                // Only the key-down half of Enter triggers a search, so one press starts one
                // search even though onKey also fires for key-up.
                if (keyCode == KeyEvent.KEYCODE_ENTER  && event.getAction() == KeyEvent.ACTION_DOWN)   
                {   
                	InputMethodManager   imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
                	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                	
                	keyword = searchInput.getText().toString();
                	resultFragment.search(keyword);
                }   
                
                // Returning false lets the input's normal key handling still run after the search.
                return false;  
            }   
        });  
		
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button label doubles as state: onClick reads it to choose between searching
				// and leaving the screen.
				if (s.length()>0) {
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setText("搜索");
				} else {
					actionButton.setVisibility(View.GONE);
					actionButton.setText("取消");
					keyword="";
					// The null check covers text changes that arrive before the fragment is
					// created further down in onCreate.
					if (resultFragment!=null) {
						resultFragment.disablePullRefresh();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		actionButton.setOnClickListener(this);
		
		// Toggles the soft keyboard 500 ms after creation, so the keyboard opens for the focused
		// input without a tap.
		new Handler().postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().  
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }  
        }, 500);
		
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        resultFragment = new QuestionListFragment();
        // The fragment is marked as a search list before it is added to the content container.
        resultFragment.setSearch(true);
        ft.add(R.id.flyt_content, resultFragment);
		ft.commit();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Both the id and the question must be set; clearing them afterwards makes each cached
		// edit apply only once.
		if (AppCache.updatedQuestionId!=0&&AppCache.updatedQuestion!=null) {
			resultFragment.replaceQuestion(AppCache.updatedQuestionId, AppCache.updatedQuestion);
			AppCache.updatedQuestionId = 0;
			AppCache.updatedQuestion = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			break;
		case R.id.btn_cancel_search:
			InputMethodManager   imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        	// Compares against the exact labels set in onTextChanged; any other label only hides
        	// the keyboard. For example, a non-empty input makes the label "搜索" and runs a search,
        	// while an empty input makes it "取消" and closes the screen.
        	if (actionButton.getText().equals("搜索")) {
				keyword = searchInput.getText().toString();
				resultFragment.search(keyword);
			} else if (actionButton.getText().equals("取消")) {
				finish();
				MCRPStudentApplication.getInstance().applyRightTransition(this);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results with no data are ignored; a missing question id falls back
		// to 0.
		if (resultCode == Activity.RESULT_OK&&data!=null) {
			String delType = data.getStringExtra("Del_Type");
			if ("Del_Question".equals(delType)) {
				resultFragment.removeQuestion(data.getLongExtra("Question_Id", 0));
			}
		}
	}
}
