/*
 * Searches by the typed keyword and shows the results in a SearchResultFragment added at creation.
 * A single action button serves as both cancel and search: a text watcher relabels it from the
 * trimmed input, and both its click and the Enter key lead to search(), which hands the key to the
 * fragment and reloads it. Clicking the left button, or clicking the action button while the input
 * is blank, closes the activity with the right-side transition.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.SearchResultFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.widget.ClearEditText;

/**
 * 按名称搜索活动，结果在 SearchResultFragment 中
 */
public class SearchDialogActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText searchInput;
	private Button actionButton;
	private SearchResultFragment resultFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_qa_search);
		findViewById(R.id.leftButton).setOnClickListener(this);
		searchInput = (ClearEditText) findViewById(R.id.edtTxt_search);
		actionButton = (Button) findViewById(R.id.btn_cancel_search);
		actionButton.setText("取消");
		actionButton.setOnClickListener(this);
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter searches and is consumed; the matching key-up and
				// every other key fall through to default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
					return true;
				}
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty, so the label agrees with the blank checks
				// in search() and onClick().
				actionButton.setText(s.toString().trim().length() > 0 ? "搜索" : "取消");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		resultFragment = new SearchResultFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.flyt_content, resultFragment).commit();
	}

	private void search() {
		String key = searchInput.getText().toString().trim();
		if (key.length() == 0) {
			return;
		}
		KeyboardUtils.hideSoftInput(this);
		resultFragment.setSearchKey(key);
		resultFragment.reload();
	}

	@Override
	public void onClick(View v) {
		// The left button also reaches this handler and always takes the else branch, closing the
		// screen.
		if (v.getId() == R.id.btn_cancel_search && searchInput.getText().toString().trim().length() > 0) {
			search();
		} else {
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		}
	}
}
