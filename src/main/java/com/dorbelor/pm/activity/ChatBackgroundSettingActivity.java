/*
 * Lets the user set a chat background for every contact or for one contact, chosen by the kid and
 * contactGroupId extras. The wallpaper option opens another settings screen with the same extras.
 * The gallery option (request 6) and the camera option (request 5) return here. Each image is
 * compressed into a newly named file in the current user's directory, and that file's path is
 * saved in preferences under either the global background key or the contact's own key.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.ChatSessionStore;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageCompressor;

import java.io.File;

/**
 * 设置界面里的聊天背景设置界面
 */
public class ChatBackgroundSettingActivity extends BaseActivity implements View.OnClickListener
{
	private TextView titleView;
	private Button backButton;
	// 从壁纸中选择
	LinearLayout chooseWallpaperLayout;
	// 从图库中选择
	LinearLayout choosePhotoLayout;
	// 拍照
	LinearLayout takePhotoLayout;

	// 联系人的群ID
	private int contactGroupId;
	// 联系人的接口账号
	private String kid;
	/**
	 * App-wide preferences where the chosen background file paths are stored.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatbackground_setting);
		preferences = MCRPStudentApplication.getInstance().getPreferences();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// Without extras, kid stays null and the group id stays 0, which onActivityResult
			// treats as the all-contacts case.
			contactGroupId = bundle.getInt("contactGroupId", 0);
			kid = bundle.getString("kid");
		}
		titleView = (TextView) findViewById(R.id.topbar_title);
		backButton = (Button) findViewById(R.id.leftButton);
		titleView.setText(R.string.setting_chatbackground);
		chooseWallpaperLayout = (LinearLayout) findViewById(R.id.setting_chat_background_choose_wallpaper_layout);
		choosePhotoLayout = (LinearLayout) findViewById(R.id.setting_chat_background_choose_photo_layout);
		takePhotoLayout = (LinearLayout) findViewById(R.id.setting_chat_background_take_photo_layout);
		backButton.setOnClickListener(this);
		chooseWallpaperLayout.setOnClickListener(this);
		choosePhotoLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		}
		else if (v == chooseWallpaperLayout)
		{
			Intent chatbackgroundIntent = new Intent(this,
					SettingDetailMoreActivity.class);
			chatbackgroundIntent.putExtra("setting_index", 10);
			// Passes the same contact scope on, so a wallpaper picked there applies to the same
			// contact or to all contacts.
			chatbackgroundIntent.putExtra("contactGroupId", contactGroupId);
			chatbackgroundIntent.putExtra("kid", kid);
			startActivity(chatbackgroundIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(this);
		}
		else if (v == choosePhotoLayout)
		{
			// 选择从图库照片
			Intent intent = new Intent("android.intent.action.PICK", null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 6 is handled as the gallery result in onActivityResult.
			startActivityForResult(intent, 6);
		}
		else if (v == takePhotoLayout)
		{
			// The camera writes to this fixed file, and case 5 reads it back from the same path;
			// the folder is created first so the capture has somewhere to write.
			String path = Environment.getExternalStorageDirectory()+"/KMsg/temp/";
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			Intent intentCapture = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, 
					"image.jpg")));
			startActivityForResult(intentCapture, 5);
		}

	}

	@Override
	/* 接收活动结果 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture saves nothing.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 5:
			{
				// 选择拍照后
				String filePathString = FileUtils
						.getUserDir(MCRPStudentApplication.getCurrentUserId())
						+ "/"
						+ FileUtils.generateFileName();

				// Same fixed path the capture intent was given as its output.
				File file = new File(Environment.getExternalStorageDirectory() + "/KMsg/temp/image.jpg");

				ImageCompressor.compressToSize(file.getPath(), filePathString, 200);

				// Empty kid together with group 0 means the screen was opened for all contacts.
				if (TextUtils.isEmpty(kid) && contactGroupId == 0)
				{
					// 所有联系人的
					ChatSessionStore.getInstance().clearBackgrounds();
					preferences
							.edit()
							.remove(ChatSessionStore.getInstance()
									.getPublicFlagKey(
											MCRPStudentApplication.getInstance()
													.getCurrentUserId())).commit();
					preferences
							.edit()
							.putString(
									ChatSessionStore.getInstance().getBackgroundKey(
													MCRPStudentApplication.getInstance()
															.getCurrentUserId()),
									filePathString).commit();
				}
				else
				{
					// 当前Session联系人的背景图片
					ChatSessionStore.getInstance().rememberBackground(
							MCRPStudentApplication.getInstance().getCurrentUserId(),
							kid, contactGroupId);
					// The contact is recorded in the store, then the path is saved under that
					// contact's own key.
					preferences
							.edit()
							.putString(
									ChatSessionStore.getInstance()
											.getContactBackgroundKey(
													MCRPStudentApplication
															.getInstance().getCurrentUserId(),
													kid, contactGroupId),
									filePathString).commit();
				}

			}
				break;
			case 6:
			{

				try
				{	
					getContentResolver();
					Uri originalUri = data.getData();
					// The URI's encoded path is first tried as a file path; when no such file
					// exists, the real path is read from the MediaStore DATA column of the first
					// row.
					String path = originalUri.getEncodedPath();
					File file = new File(path);
					if (!file.exists()) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(originalUri, proj,
								null, null, null); 
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						path = actualimagecursor
								.getString(actual_image_column_index);
						file = new File(path);
						if(!file.exists()){
							// This break leaves the switch, so a path that still does not exist
							// saves nothing.
							break;
						}
					}
					String filePathString = FileUtils
							.getUserDir(MCRPStudentApplication.getCurrentUserId())
							+ "/"
							+ FileUtils.generateFileName();
					ImageCompressor.compressToSize(path, filePathString, 200);
					// Unlike the camera branch, the all-contacts gallery branch only writes the
					// global key and leaves per-contact backgrounds and the public flag unchanged.
					if (TextUtils.isEmpty(kid) && contactGroupId == 0)
					{
						// 所有联系人的
						preferences.edit().putString(ChatSessionStore.getInstance().getBackgroundKey(MCRPStudentApplication.getInstance().getCurrentUserId()),filePathString).commit();
					}
					else
					{
						// 当前Session联系人的背景图片
						ChatSessionStore.getInstance().rememberBackground(MCRPStudentApplication.getInstance().getCurrentUserId(),kid, contactGroupId);
						preferences.edit().putString(ChatSessionStore.getInstance().getContactBackgroundKey(MCRPStudentApplication.getInstance().getCurrentUserId(),kid,contactGroupId),filePathString).commit();
						
					}
				}
				catch (Exception e)
				{
					// Any exception in the gallery handling is only printed; whatever was saved
					// before the failure stays saved.
					e.printStackTrace();
				}
			}
				break;

			default:
				break;
			}
		}
	}

}
