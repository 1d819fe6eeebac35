/*
 * Shows one media item full screen, chosen by the msg_type extra: 2 an image, 5 a map marker, 4 a
 * video. Each branch shows one of the thumbnail, map or video views and hides the other two. An
 * image first shows a Base64 thumbnail, then replaces it with a bitmap decoded from a local file
 * or downloaded with ImageLoader. The two bitmap fields hold what was decoded and are recycled in
 * onDestroy.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.zenlatra.media.Base64ImageUtil;
import cn.zenlatra.media.GeoCodeHelper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class MediaZoom extends BaseActivity implements View.OnClickListener{
	MapView mapView;
	BaiduMap baiduMap;
	ProgressBar loadingBar;
	
	/**
	 * Decoded from the thumbData extra in showImage; recycled in onDestroy.
	 */
	Bitmap thumbBitmap;
	/**
	 * Set only by the local-file branch of showImage; recycled in onDestroy.
	 */
	Bitmap fullBitmap;
	private Button backButton;
    private Button rightButton;
	private TextView titleView;
	private ImageView thumbView = null;
	private ImageView fullImageView = null;
	private VideoView videoView = null;
	protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mediazoom);
	    
	    titleView =  (TextView) findViewById(R.id.topbar_title);
		backButton=(Button)findViewById(R.id.leftButton);
	    rightButton=(Button)findViewById(R.id.rightButton);
	    thumbView = (ImageView) findViewById(R.id.imageView1);
	    fullImageView = (ImageView) findViewById(R.id.imageView2);
	    mapView= (MapView) findViewById(R.id.bmapView);
	   baiduMap=mapView.getMap();
	    videoView = (VideoView) findViewById(R.id.videoView1);
	    loadingBar = (ProgressBar) findViewById(R.id.loading);
		titleView.setText("");
		backButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);
	    
	    Intent intent=getIntent();
	    if(intent.getExtras()!=null){
	    	Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
			
				// Any other msg_type, or a missing one (read as 0), leaves the layout's default
				// visibility and loads no content.
				int msg_type = bundle.getInt("msg_type");
				if(msg_type==2){//image
					String localPath=bundle.getString("localPath");
					String url= bundle.getString("url");
					String thumbData= bundle.getString("thumbData");
					int send_type=bundle.getInt("send_type");
					
					mapView.setVisibility(View.GONE);
					
					thumbView.setVisibility(View.VISIBLE);
					
					videoView.setVisibility(View.GONE);
					showImage(localPath,url,thumbData,send_type);
				}
				
				if(msg_type==5){//地图
					
					double lat= bundle.getDouble("lat");
					double lng= bundle.getDouble("lng");
					
					mapView.setVisibility(View.VISIBLE);
					
					thumbView.setVisibility(View.GONE);
					
					videoView.setVisibility(View.GONE);
					
					showLocation(lat,lng);
					
				}
				
				if(msg_type==4){//视频
					String path= bundle.getString("path");
					
					
					mapView.setVisibility(View.GONE);
					
					thumbView.setVisibility(View.GONE);
					
					videoView.setVisibility(View.VISIBLE);
					
					playVideo(path);
					
					
				}
			}
	    }
	}
	/** 
	 * 在地图上显示指定位置
	 */  
	public void showLocation(double lat,double lng){

		LatLng sourceLatLng = new LatLng(lat, lng);
		// The incoming point is converted with GeoCodeHelper.toBaiduCoordinate first, so marker
		// and camera both use the converted LatLng.
		LatLng latlng= GeoCodeHelper.toBaiduCoordinate(sourceLatLng);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
			    .fromResource(R.drawable.icon_marka);
		OverlayOptions option = new MarkerOptions()
			    .position(latlng)
			    .icon(bitmap);
		//在地图上添加Marker，并显示
		baiduMap.addOverlay(option);
		// Zoom is animated to level 16, then the map is centred on the marker.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0F);
		baiduMap.animateMapStatus(u);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
	}
	
	public void showImage(String localPath,String url,String thumbData,int send_type){
		Base64ImageUtil imageBase64Util = new Base64ImageUtil();
		// The thumbnail is shown first in every case and stays visible until a full image replaces
		// it.
		thumbBitmap = imageBase64Util.base64ToBitmap(thumbData);
		thumbView.setImageBitmap(thumbBitmap);
		thumbView.setVisibility(View.VISIBLE);
		fullImageView.setVisibility(View.GONE);
		// send_type 1 downloads from url; any other value reads localPath.
		if(send_type==1){
			LogUtils.i("path="+url);
			LogUtils.i("thumbData="+thumbData);
			String imageUrl=url;
			if (url != null && !url.equals("")
					&& !url.startsWith("http://"))
				imageUrl = "http://" + url;

			loadingBar.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageUrl, fullImageView,
					MCRPStudentApplication.getInstance().getHeadBgOptions(),
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
							BitmapDrawable colorDrawable = new BitmapDrawable(loadedImage);
							// On success the thumbnail view is swapped for fullImageView and the
							// progress bar hidden; on failure the thumbnail stays and only the
							// progress bar goes.
							fullImageView.setImageBitmap(loadedImage);
							thumbView.setVisibility(View.GONE);
							fullImageView.setVisibility(View.VISIBLE);
							loadingBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String url, View container,
								com.nostra13.universalimageloader.core.assist.FailReason failReason) {
							thumbView.setVisibility(View.VISIBLE);
							fullImageView.setVisibility(View.GONE);
							loadingBar.setVisibility(View.GONE);
						}
					});
		}else{
			
			try {
				File file = new File(localPath);
				if(file.exists()){
					long flength=file.length();
					// Files of 4194304 bytes or more are not decoded, leaving the thumbnail on
					// screen.
					if(flength<4*1024*1024){//大于4M时图片太大
						// The sample size grows with file length: a 2,000,000-byte file gives
						// 2000000/838860 = 2, plus 1, so inSampleSize 3, and any file under 838860
						// bytes gives 1. The decoded bitmap goes into thumbView in place of the
						// thumbnail.
						int multiple = (int)(flength/838860L)+1;
						InputStream is = new FileInputStream(localPath);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inSampleSize = multiple;
						fullBitmap = BitmapFactory.decodeStream(is, null, options);
						thumbView.setImageBitmap(fullBitmap);
					}
				}else{
					// A missing local file falls back to the download path by calling this method
					// again with send_type 1.
					showImage(localPath,url,thumbData,1);
				}
				
			} catch (Exception e) {
				// An exception while opening or decoding is only printed, and the thumbnail
				// remains shown.
				e.printStackTrace();
			}
			
		}
		
	}
	
	public void playVideo(String path){
		Uri uri=Uri.parse(path);
		// Attaches a MediaController so the user gets on-screen playback controls; the path string
		// is handed to the VideoView directly.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(path);
		videoView.requestFocus();
		
	}
	   @Override  
	    protected void onDestroy() {  
	        super.onDestroy();  
	        try {  
	            // Each bitmap is recycled only if present and not yet recycled, then nulled;
	            // System.gc only asks the VM to collect.
	            if (fullBitmap != null && !fullBitmap.isRecycled()) {  
	            	fullBitmap.recycle();  
	            	fullBitmap = null;  
	            } 
	            if (thumbBitmap != null && !thumbBitmap.isRecycled()) {  
	            	thumbBitmap.recycle();  
	            	thumbBitmap = null;  
	            }  
	            System.gc();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        
	    }  
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v == backButton){
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		}
		
	}
}
