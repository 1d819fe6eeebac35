/*
 * Lets the user compose or edit a vote: a title, a list of option rows, a single- or multi-choice
 * switch, a description and a deadline date. An incoming Theme under the "Vote_Theme" extra
 * pre-fills the title, type, other flag and option rows; otherwise two empty rows are shown. The
 * title, option and description fields each carry a watcher that cuts input back to its limit and
 * keeps the caret in range. Tapping finish runs submitVote, which validates the form, writes
 * title, type, other flag and options into a Theme and returns it under the same extra with
 * RESULT_OK.
 */
package com.dorbelor.pm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.util.LogUtils;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Option;
import com.dorbelor.pm.models.Theme;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.time.DateFormatChecker;
import com.dorbelor.pm.util.DisplayUtils;
import com.dorbelor.pm.widget.time.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AddVoteThemeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Toggled by the selection switch in onClick; the switch shows btn_close for 0 and btn_open
	 * otherwise, and submitVote copies the value into the Theme.
	 */
	private int type = 0;//0单选；1多选
	/**
	 * Copied from an incoming Theme and passed back unchanged in submitVote; no control on this
	 * screen changes it.
	 */
	private int other = 0;
	/**
	 * Null unless the launching intent supplied one; submitVote fills this object when present and
	 * creates a new Theme otherwise.
	 */
	private Theme voteTheme;
	private TextView topbarTitle;
	private Button rightButton;
	private EditText themeEditText;
	private Button addOptionButton;
	private LinearLayout addOptionLayout;
	private LinearLayout optionLayout;
	private ImageView selectionSwitch;
	private EditText descriptionEditText;
	private LinearLayout deadlineLayout;
	private TextView deadlineText;
	/**
	 * Rebuilt on every call to showDeadlinePicker and read by that dialog's confirm button.
	 */
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addvotetheme_layout);		
		topbarTitle = (TextView) findViewById(R.id.topbar_title);

		rightButton = (Button) findViewById(R.id.rightButton);
		// The shared top bar's right button becomes a transparent text button labelled finish,
		// wired to submitVote through onClick.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setText(R.string.finish);

		topbarTitle.setText("发布投票");
		
		themeEditText = (EditText) findViewById(R.id.postvote_theme_edittext);
		addOptionButton = (Button) findViewById(R.id.postvote_add_option);
		addOptionLayout = (LinearLayout) findViewById(R.id.postvote_add_option_layout);
		optionLayout = (LinearLayout) findViewById(R.id.postvote_option_layout);
		selectionSwitch = (ImageView) findViewById(R.id.postvote_selection_switch);
		descriptionEditText = (EditText) findViewById(R.id.postvote_description_edittext);
		deadlineLayout = (LinearLayout) findViewById(R.id.postvote_deadline_layout);
		deadlineText = (TextView) findViewById(R.id.deadline);
		
		deadlineLayout.setOnClickListener(this);
		// Defaults the deadline to today's date text; submitVote later requires
		// DateUtils.compareDate of this text against today's date to be positive.
		deadlineText.setText(DateFormatChecker.getCurrentDate());
		
		descriptionEditText.addTextChangedListener(new TextWatcher() {
			private int maxLength = 200;
			@Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                // Reads the field again rather than using s, because setText below replaces the
                // content and re-enters this watcher; that second pass sees exactly 200 characters
                // and does nothing.
                Editable editable = descriptionEditText.getText();  
                int len = editable.length();  
  
                if(len > maxLength){  
                    int selEndIndex = Selection.getSelectionEnd(editable);  
                    String str = editable.toString();  
                    // Keeps the first 200 characters, so text pasted into the middle pushes the
                    // tail off rather than the new text. Example: 205 characters with the caret at
                    // 205 become 200 characters, and the caret is clamped to 200.
                    String newStr = str.substring(0,maxLength);  
                    descriptionEditText.setText(newStr);  
                    editable = descriptionEditText.getText();
  
                    int newLen = editable.length();  
                    if(selEndIndex > newLen) {  
                        selEndIndex = editable.length();  
                    }  
                    Selection.setSelection(editable, selEndIndex);  
  
                    ToastUtil.showDefaultToast(AddVoteThemeActivity.this, "投票描述不能超过"+maxLength+"个字！", Toast.LENGTH_SHORT);  
                }  
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
            @Override  
            public void afterTextChanged(Editable s) {  
            }  
		});
		addOptionButton.setOnClickListener(this);//添加按钮
		addOptionLayout.setOnClickListener(this);//添加整个view
		
		rightButton.setOnClickListener(this);
		selectionSwitch.setOnClickListener(this);
		this.findViewById(R.id.leftButton).setOnClickListener(this);
		
		// Extras may be absent, in which case voteTheme stays null and a fresh form is built.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			voteTheme = (Theme) bundle.get("Vote_Theme");
		}
		
		if(voteTheme != null) {
			type = voteTheme.getType();
			other = voteTheme.getOther();
			themeEditText.setText(voteTheme.getName());
			ArrayList<Option> options = voteTheme.getOptions();
			if (options != null) {
				// The count 2 is ignored here; addOptionItems replaces it with options.size(), so
				// one row is built per stored option.
				addOptionItems(2, options);
			}
		} else {
			// A new vote starts with the minimum of two empty option rows.
			addOptionItems(2,null);
		}	
		
		// Sets the switch image to match type, which may have come from the incoming Theme.
		if(type == 0) {
			selectionSwitch.setImageResource(R.drawable.btn_close);
		} else {
			selectionSwitch.setImageResource(R.drawable.btn_open);
		}
		
		themeEditText.addTextChangedListener(new TextWatcher() {
			private int maxLength = 20;
			@Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                // Same truncation as the description watcher with a 20-character title limit; the
                // re-entry caused by setText sees 20 characters and stops.
                Editable editable = themeEditText.getText();  
                int len = editable.length();  
  
                if(len > maxLength){  
                    int selEndIndex = Selection.getSelectionEnd(editable);  
                    String str = editable.toString();  
                    String newStr = str.substring(0,maxLength);  
                    themeEditText.setText(newStr);  
                    editable = themeEditText.getText();
  
                    int newLen = editable.length();  
                    if(selEndIndex > newLen) {  
                        selEndIndex = editable.length();  
                    }  
                    Selection.setSelection(editable, selEndIndex);  
  
                    ToastUtil.showDefaultToast(AddVoteThemeActivity.this, "投票主题不能超过"+maxLength+"个字！", Toast.LENGTH_SHORT);  
                }  
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
            @Override  
            public void afterTextChanged(Editable s) {  
            }  
		});
	}
	
	/**
	 * Appends option rows to optionLayout: number empty rows, or one row per entry of options,
	 * each filled with that entry's content. The 30-row limit is checked once against the current
	 * child count before any row is added; a null optionLayout also shows the limit toast and adds
	 * nothing.
	 */
	private void addOptionItems(int number, ArrayList<Option> options) {
		if ((optionLayout == null) || (optionLayout.getChildCount() >= 30)) {
			ToastUtil.showDefaultToast(this, "最多能设置30个投票选项！", Toast.LENGTH_SHORT);
			return;
		}
		if(options != null){
			number = options.size();
		}
		
		for(int i = 0; i<number; i++){
			// Inflated with attachToRoot false so it gets optionLayout's layout params, but is
			// added only at the end of this iteration.
			View optionItemLayout = LayoutInflater.from(this).inflate(R.layout.item_postvote_option_layout, optionLayout, false);
			ImageView optionDelete= (ImageView) optionItemLayout.findViewById(R.id.postvote_option_delete);
			final EditText optionItemEditText = (EditText) optionItemLayout.findViewById(R.id.postvote_option_edittext);
			
			optionItemEditText.addTextChangedListener(new TextWatcher() {
				private int maxLength = 20;
				@Override  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {  
	                // Each row's watcher captures its own EditText, so a 20-character cut trims
	                // only that row.
	                Editable editable = optionItemEditText.getText();  
	                int len = editable.length();  
	                if(len > maxLength){  
	                    int selEndIndex = Selection.getSelectionEnd(editable);  
	                    String str = editable.toString();  
	                    String newStr = str.substring(0,maxLength);  
	                    optionItemEditText.setText(newStr);  
	                    editable = optionItemEditText.getText();
	  
	                    int newLen = editable.length();  
	                    if(selEndIndex > newLen) {  
	                        selEndIndex = editable.length();  
	                    }  
	                    Selection.setSelection(editable, selEndIndex);  
	                    ToastUtil.showDefaultToast(AddVoteThemeActivity.this, "投票选项不能超过"+maxLength+"个字！", Toast.LENGTH_SHORT);  
	                }  
	            }  
	            @Override  
	            public void beforeTextChanged(CharSequence s, int start, int count,  
	                    int after) {  
	            }  
	            @Override  
	            public void afterTextChanged(Editable s) {  
	            }  
			});
			
			if(options != null) {
				optionItemEditText.setText(options.get(i).getContent());
			}
			// The delete icon carries its own row as tag, so a click removes the right row even
			// after earlier rows were removed and positions shifted.
			optionDelete.setTag(optionItemLayout);
			optionDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Refuses to drop below two rows; with exactly two, deleting shows a toast and
					// nothing is removed.
					if (optionLayout == null || optionLayout.getChildCount() <= 2) {
						ToastUtil.showDefaultToast(AddVoteThemeActivity.this, "投票选项不能少于两个！", Toast.LENGTH_SHORT);
						return;
					}
					optionLayout.removeView((View)v.getTag());
				}
			});
			optionLayout.addView(optionItemLayout);
		}
	}

	@Override
	public void onClick(View v) {
		
		// One handler serves the back, finish, add-option, deadline and type-switch views,
		// dispatched by view id.
		int id = v.getId();
		
		if (id == R.id.leftButton) {
			// Closes the soft keyboard, then finishes without setting a result, so the caller
			// receives the default cancelled result.
			KeyboardUtils.hideSoftInput(this);
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		} else if (id == R.id.rightButton) {
			submitVote();
		} else if (id == R.id.postvote_add_option_layout || id == R.id.postvote_add_option) {
			// Either the button or its surrounding layout adds one empty row, subject to the
			// 30-row limit.
			addOptionItems(1, null);
		} else if (id == R.id.postvote_deadline_layout) {
			// Opens the picker preset to whatever deadline text is currently shown.
			showDeadlinePicker(deadlineText.getText().toString());
		} else if (id == R.id.postvote_selection_switch) {
			if (type == 0) {
				type = 1;
				selectionSwitch.setImageResource(R.drawable.btn_open);
			} else {
				type = 0;
				selectionSwitch.setImageResource(R.drawable.btn_close);
			}
		}
	}
	
	/**
	 * Validates in this order and stops at the first failure with a toast: deadline after today,
	 * non-empty title, at least two rows, then every row non-empty while building the options. The
	 * result intent is set and the screen finished only after all of these pass.
	 */
	private void submitVote() {
		
		String endtime = deadlineText.getText().toString();
		String description = descriptionEditText.getEditableText().toString();
		int num = DateUtils.compareDate(endtime, DateFormatChecker.getCurrentDate());
		
		if(num <= 0) {
			ToastUtil.showDefaultToast(AddVoteThemeActivity.this, "投票截止时间不能少于当前时间！", Toast.LENGTH_SHORT);
			return;
		}
		
		String theme = themeEditText.getEditableText().toString();
		LogUtils.e("theme : "+theme);
		// Checks the untrimmed text; trim() is applied only when the name is stored.
		if (TextUtils.isEmpty(theme)) {
			ToastUtil.showDefaultToast(this, "投票主题不能为空！", Toast.LENGTH_SHORT);
			return;
		}
		
		// Rows restored from an incoming Theme can number fewer than two, since the delete guard
		// applies only to removals; this catches that case.
		if (optionLayout.getChildCount() < 2) {
			ToastUtil.showDefaultToast(this, "投票选项不能少于两个！", Toast.LENGTH_SHORT);
			return;
		}
		
		KeyboardUtils.hideSoftInput(this);

		if (voteTheme == null) {
			voteTheme = new Theme();
		}
		voteTheme.setName(theme.trim());
		voteTheme.setType(type);
		voteTheme.setOther(other);
		
		ArrayList<Option> mOptions = new ArrayList<Option>();
		// Walks rows in display order, so sort is the 1-based position: the third row on screen
		// gets sort 3.
		for (int i = 0; i < optionLayout.getChildCount(); i++) {
			EditText optionItemEditText = (EditText) optionLayout.getChildAt(i)
					.findViewById(R.id.postvote_option_edittext);
			String optionContent = optionItemEditText.getEditableText()
					.toString();
			if (TextUtils.isEmpty(optionContent)) {
				ToastUtil.showDefaultToast(this, "投票选项不能为空！", Toast.LENGTH_SHORT);
				return;
			}
			Option mOption = new Option();
			mOption.setContent(optionContent.trim());
			mOption.setSort(i + 1);
			mOptions.add(mOption);
		}
			
		voteTheme.setOptions(mOptions);
		
		// Returns the Theme under the same Vote_Theme key used for input, so the caller reads it
		// back from the result intent.
		Intent intent = new Intent();
		intent.putExtra("Vote_Theme", voteTheme);
		setResult(RESULT_OK, intent);
		finish();
		MCRPStudentApplication.getInstance().applyRightTransition(this);
	}
	
	/**
	 * Shows a bottom-sheet date picker preset to time when it is a valid yyyy-MM-dd date,
	 * otherwise to today; confirming writes the picker's text into deadlineText.
	 */
	private void showDeadlinePicker(String time) {
		Calendar c = Calendar.getInstance();
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);


		timePicker = new TimePicker(timepickerview);

		if(DateFormatChecker.isValidDate(time,"yyyy-MM-dd")){
			try {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				c.setTime(format.parse(time));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}

		timePicker.screenHeight = DisplayUtils.getScreenHeight(this);
		// Calendar.MONTH is 0-based and is passed to setDateTime unchanged; hour and minute are
		// fixed at 0.
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		timePicker.setDateTime(year, month, day, 0, 0);
		// Held in a final local so the confirm listener below can dismiss it.
		final Dialog dialog = ActionSheetDialog.showViewDialog(this, timepickerview, Gravity.BOTTOM);
		timepickerview.findViewById(R.id.timePicker_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				LogUtils.i(timePicker.getTime());
				deadlineText.setText(timePicker.getTime());	
				
			}
		});	
	}
}
