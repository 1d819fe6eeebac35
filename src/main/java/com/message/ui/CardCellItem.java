package com.message.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class CardCellItem {
	public String mVersion;
	public String mTitle;
	private String  imageUrl;
	public String   mUrl;
	public String   mDes;
	private int     position;
	
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}	
	
	public void setPosition(int position) {
		this.position= position;
	}
	
	public View getView(Context context) {
		return null;
	}
	
	public Bitmap loadImage(Context context) {
		String filename = UIHelper.buildFileName(context, getImageUrl(), "png");
		if (filename == null) 
			return null;
		
		Bitmap image = UIHelper.getBitmapFromFile(context, filename);
		if (image != null)
			return image;	
		return null;
	}
}
