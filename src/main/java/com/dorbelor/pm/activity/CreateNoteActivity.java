/*
 * Lets the user write or edit a note of up to 1000 characters, tag it with one of two marks
 * through a radio group, attach up to six images, and save it to the user database. An existing
 * note arrives as a serialized extra and its image paths seed the list; otherwise a new note
 * starts with the first mark. Images reach the shared imagePaths list by three routes: a local
 * broadcast from the media chooser, the camera result and a picked-file result. Each route calls
 * notifyDataSetChanged so the image strip is rebuilt. Saving copies the list into the note's six
 * path fields, stamps the time and opens the note list.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImagePaths;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Note;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.linearlistview.LinearListView;
import com.dorbelor.pm.widget.mediachooser.MediaChooserActivity;
import com.dorbelor.pm.widget.mediachooser.MediaChooserConfig;
import com.dorbelor.pm.widget.time.DateFormatChecker;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 添加笔记界面
 */
public class CreateNoteActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private TextView sizeTextView;
	private EditText contentEditText;
	private LinearListView imageListView;
	private Note note;
	/**
	 * Ordered paths of attached image files. The adapter shows one tile per entry, plus an add
	 * tile while there are fewer than six, and saveNote maps indexes 0 to 5 onto imgPath1 to
	 * imgPath6.
	 */
	private List<String> imagePaths = new ArrayList<String>();

	/**
	 * Target file of a capture started from the action sheet. It is kept in the saved state and
	 * restored in onCreate because the activity can be recreated while the camera app is in front,
	 * and request 9163 reads this field.
	 */
	private Uri photoUri;
	/**
	 * Character limit for the content. The counter shows what remains, e.g. 240 typed characters
	 * give 1000 - 240 = 760.
	 */
	private int maxContentLength = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}
		this.setContentView(R.layout.activity_createnote);
		Button leftButton = (Button) this.findViewById(R.id.leftButton);
		Button rightButton = (Button) this.findViewById(R.id.rightButton);
		TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
		rightButton.setVisibility(View.VISIBLE);
		topbar_title.setText("记笔记");
		rightButton.setText("完成");
		rightButton.setBackgroundResource(android.R.color.transparent);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		RadioGroup mCreateNoteRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_createnote);
		mCreateNoteRadioGroup.setOnCheckedChangeListener(this);
		sizeTextView = (TextView) findViewById(R.id.tv_note_size);
		contentEditText = (EditText) findViewById(R.id.et_note_content);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			note = (Note) bundle.getSerializable("Note_Key");
			// Only non-empty paths are kept, so the list is compact and its indexes match the tile
			// positions.
			imagePaths = (ArrayList<String>) ImagePaths.collectNonEmptyPaths(note.getImgPath1(),note.getImgPath2(),note.getImgPath3(),note.getImgPath4(),note.getImgPath5(),note.getImgPath6());
		} else {
			note = new Note();
			note.setMark("课堂");
		}
		contentEditText.setText(note.getContent());
		sizeTextView.setText(String.valueOf((maxContentLength - note.getContent().length())));
		imageListView = (LinearListView) findViewById(R.id.llistview_createnote_add);
		imageListView.setAdapter(imageAdapter);
		imageListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view, final int position, long id) {
				// A position equal to imagePaths.size() is the add tile. With six images getCount
				// is 6, so every position indexes an image.
				if (position >= imagePaths.size()) {
					ActionSheetDialog.showActionSheet(CreateNoteActivity.this, "提示", new String[] { "从相册选择", "拍照" }, new ActionSheetDialog.ActionSheetListener() {
						@Override
						public void onItemClick(String result, int which) {
							switch (which) {
							case 0:
								/**
								 * 选择图片
								 */
								MediaChooserConfig.setSelectionLimit(6 - (imageAdapter.getCount() - 1));
								MediaChooserConfig.setCallingFrom(0);
								Intent intent = new Intent(CreateNoteActivity.this, MediaChooserActivity.class);
								startActivity(intent);
								MCRPStudentApplication.getInstance().applyLeftTransition(CreateNoteActivity.this);
								break;
							case 1:
								/**
								 * 拍摄照片
								 */
								Date date = new Date();
								// A timestamp down to milliseconds gives each capture its own file
								// name.
								SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
								String time = format.format(date);
								photoUri = Uri.fromFile(new File(FileUtils.getImageFilePath(time)));
								CameraHelper.takePhoto(CreateNoteActivity.this, photoUri);
								break;
							}
						}

						@Override
						public void onCancel() {

						}

					});
				} else {
					ActionSheetDialog.showActionSheet(CreateNoteActivity.this, "提示", new String[] { "查看", "删除" }, new ActionSheetDialog.ActionSheetListener() {

						@Override
						public void onItemClick(String result, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(CreateNoteActivity.this, ImagePagerActivity.class);
								intent.putStringArrayListExtra("friendinfo_listImage", (ArrayList<String>) imagePaths);
								intent.putExtra("friendinfo_listImage_Position", position);
								intent.putExtra("Show_Note_Big_Image", true);
								startActivity(intent);
								break;
							case 1:
								ActionSheetDialog.showConfirmDialog(CreateNoteActivity.this, null, "删除此图片文件!", null, null, new ActionSheetDialog.ConfirmListener() {
									@Override
									public void onConfirm() {
										// position is the tile index captured when the tile was
										// clicked. Removing it shifts later images down one place,
										// and the redraw rebuilds every tile.
										imagePaths.remove(position);
										imageAdapter.notifyDataSetChanged();
									}

									@Override
									public void onCancel() {

									}

								});
								break;
							}
						}

						@Override
						public void onCancel() {

						}

					});
				}
			}
		});
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the text goes over the limit, only the first 1000 characters are kept.
				// setText fires this watcher again, and that second call takes the else branch and
				// updates the counter.
				Editable editable = contentEditText.getText();
				int len = editable.length();
				if (len > maxContentLength) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					String newStr = str.substring(0, maxContentLength);
					contentEditText.setText(newStr);
					editable = contentEditText.getText();
					int newLen = editable.length();
					// The cursor goes back to its old end, clamped to the new length. For example,
					// a paste that leaves it at 1020 puts it at 1000.
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
				} else {
					sizeTextView.setText(String.valueOf((maxContentLength - len)));
				}
			}
		});
		contentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting the gesture while the finger is down, so the
				// text box can scroll its own content. The lock is released on ACTION_UP.
				// Returning false lets the EditText still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		// Checking a radio button fires onCheckedChanged, which writes the same mark back to the
		// note.
		if (note.getMark().equals("课堂")) {
			mCreateNoteRadioGroup.check(R.id.radio_createnote_left);
		} else if (note.getMark().equals("事务")) {
			mCreateNoteRadioGroup.check(R.id.radio_createnote_right);
		}
		IntentFilter imageIntentFilter = new IntentFilter("kmsg_imageSelectedAction");
		// Registered here and unregistered in onDestroy, so the receiver keeps listening while the
		// media chooser is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(imageSelectedReceiver, imageIntentFilter);
	}

	BroadcastReceiver imageSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Appends without checking the count. The six-image cap rests on the selection limit
			// set before the chooser opens.
			imagePaths.addAll(intent.getStringArrayListExtra("list"));
			imageAdapter.notifyDataSetChanged();
		};
	};

	// Image Adapter
	private BaseAdapter imageAdapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			if ((imagePaths != null) && (position < imagePaths.size())) { return imagePaths.get(position); }
			return null;
		}

		@Override
		public int getCount() {
			// The add tile takes one extra slot. For example, 4 images give 5 tiles, while 6
			// images give exactly 6.
			return ((imagePaths != null) && (imagePaths.size() < 6)) ? imagePaths.size() + 1 : 6;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new square ImageView of item_height minus 30 pixels is built on every call.
			// convertView is not reused.
			AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.item_height) - 30,
					getResources().getDimensionPixelSize(R.dimen.item_height) - 30);
			convertView = new ImageView(CreateNoteActivity.this);
			if ((position == imagePaths.size()) && imagePaths.size() < 6) {
				convertView.setBackgroundResource(R.drawable.btn_add_image);
			} else {
				String note = imagePaths.get(position);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage("file://" + note, ((ImageView) convertView));
			}

			convertView.setLayoutParams(itemParams);
			return convertView;
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (resultCode == Activity.RESULT_OK) {
			// 6709 reads the camera helper's temp URI, 9162 reads the URI carried in the result
			// data, and 9163 reads photoUri. Only RESULT_OK results get this far.
			switch (requestCode) {
			case 6709:
				handleCameraResult(resultCode, result);
				break;
			case 9162:
				addImageFromUri(result.getData());
				break;
			case 9163:
				addImageFromUri(photoUri);
				break;

			default:
				break;
			}
		}
	}

	private void addImageFromUri(Uri source) {
		Uri imageUri = source;
		LogUtils.e(imageUri.toString());
		try {
			// File(URI) accepts only absolute file: URIs. Any other scheme throws, the exception
			// is caught and printed, and no image is added.
			File file = new File(new URI(imageUri.toString()));
			if (file.exists()) {
				imagePaths.add(file.getPath());
				imageAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleCameraResult(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			// The image location comes from CameraHelper's temp URI, not from the result intent.
			Uri imageUri = CameraHelper.getTempImageUri();
			LogUtils.e(imageUri.toString());
			imagePaths.add(imageUri.getPath());
			imageAdapter.notifyDataSetChanged();
		} else if (resultCode == 404) {
			Toast.makeText(this, CameraHelper.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio_createnote_left) {
			note.setMark("课堂");
		} else if (checkedId == R.id.radio_createnote_right) {
			note.setMark("事务");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(imageSelectedReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			this.finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			break;
		case R.id.rightButton:
			// The note is saved before NoteActivity starts and this screen finishes.
			saveNote();
			Intent intent = new Intent(CreateNoteActivity.this, NoteActivity.class);
			startActivity(intent);
			this.finish();
			MCRPStudentApplication.getInstance().applyLeftTransition(this);
			break;
		}
	}

	private void saveNote() {
		if (imagePaths != null) {
			// All six fields are cleared first, so images removed while editing do not stay on the
			// note. The fields are then filled in list order; for example, 2 images set imgPath1
			// and imgPath2 and leave the other four empty.
			note.setImgPath1("");
			note.setImgPath2("");
			note.setImgPath3("");
			note.setImgPath4("");
			note.setImgPath5("");
			note.setImgPath6("");
			if (imagePaths.size() > 0) {
				note.setImgPath1(imagePaths.get(0));
			}
			if (imagePaths.size() > 1) {
				note.setImgPath2(imagePaths.get(1));
			}
			if (imagePaths.size() > 2) {
				note.setImgPath3(imagePaths.get(2));
			}
			if (imagePaths.size() > 3) {
				note.setImgPath4(imagePaths.get(3));
			}
			if (imagePaths.size() > 4) {
				note.setImgPath5(imagePaths.get(4));
			}
			if (imagePaths.size() > 5) {
				note.setImgPath6(imagePaths.get(5));
			}
		}
		String content = contentEditText.getText().toString();
		note.setContent(content);
		// The publish time is reset on every save, including edits of an existing note.
		String publishTime = DateFormatChecker.getCurrentTime();
		note.setPublishTime(publishTime);
		try {
			// saveOrUpdate inserts a new note or updates the one that was loaded. A failure is
			// only printed, and the screen still moves on to the note list.
			MCRPStudentApplication.getUserDb().saveOrUpdate(note);
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
	}
}
