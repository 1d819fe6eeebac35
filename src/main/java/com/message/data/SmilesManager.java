/*
 * Loads the emoticon list from smiles/smiles.xml in the app assets and answers index-based
 * questions about it while chat text is parsed. loadAllSmiles must run first, since it sets both
 * the list and the Context used by getIconImage; the other lookups dereference allSmiles without a
 * null check. startWithEmotion turns text into list indexes, and getText, getIconSize,
 * getIconFileName, isLineEmotionId and getIconImage resolve those indexes. The last entry is
 * always a synthetic line-break emoticon, which isLineEmotionId relies on.
 */
package com.message.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.message.util.tools.CGSize;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SmilesManager {
	
	private static SmilesManager instance = null;
	public List<SmileIcon> allSmiles;
	private Context context;
	
	/**
	 * Creates the single instance on first call, without synchronization.
	 */
	public static SmilesManager getInstance() {
		if(instance == null) {
			instance = new SmilesManager();
		}
		
		return instance;
	}
	// 解析XML加载所有表情
	public void loadAllSmiles(Context context) {
		
		this.context = context;
		
		allSmiles = new ArrayList<SmileIcon>();

		// 只解码尺寸的位图选项
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		AssetManager am = context.getResources().getAssets();
		
		try {
			// 加载XML
			InputStream inStream = am.open("smiles/smiles.xml");
			
			// 创建一个解析xml的工厂对象  
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder;
			
			builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);  
	        Element root = dom.getDocumentElement();  
	        // Each item element is one emoticon, with one or more text children and an icon child
	        // whose first occurrence names the image file.
	        NodeList emotionElements = root.getElementsByTagName("item");  
	        
	        // 依次加载表情
	        for (int i = 0; i < emotionElements.getLength(); i++) {
	        	SmileIcon icon = new SmileIcon();
	        	icon.allTexts = new ArrayList<String>();
	        	
	        	Element emotion = (Element)emotionElements.item(i);
	        	
	        	// 加载该表情对应的多个文本标识
	        	NodeList textElements = emotion.getElementsByTagName("text");
	        	for (int j = 0; j < textElements.getLength(); j++) {
	        		Element text = (Element)textElements.item(j);
	        		String s = text.getTextContent();
	        		icon.allTexts.add(s);
	        	}
	        	
	        	// 加载图标对应文件名
	        	NodeList iconElements = emotion.getElementsByTagName("icon");
	        	icon.iconFileName = iconElements.item(0).getTextContent();
	        	
	        	// 加载表情图片
	        	InputStream is = am.open("smiles/" + icon.iconFileName);
	        	Bitmap iconImage = BitmapFactory.decodeStream(is);
	        	// An item whose image does not decode is left out, so list indexes count only
	        	// decoded icons.
	        	if(iconImage != null) {
	        		icon.iconSize = new CGSize(iconImage.getWidth(), iconImage.getHeight());
	        		// Overrides the measured size, so every loaded icon reports 30x30.
	        		icon.iconSize = new CGSize(30, 30);// 调试专用
	        		iconImage.recycle();
	        		
	        		allSmiles.add(icon);
	        	}
	        }
	        
	        // 加入换行
	        SmileIcon icon = new SmileIcon();
	        icon.allTexts = new ArrayList<String>();
	        // "\r\n" is listed before "\r" so a Windows line ending matches as one two-char token
	        // rather than "\r" alone.
	        icon.allTexts.add("\r\n");
	        icon.allTexts.add("\r");
	        icon.allTexts.add("\n");
	        
	        icon.iconFileName = null;
	        icon.iconSize = null;
			
			// Any exception before this point ends loading, keeping the icons added so far.
			allSmiles.add(icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 判断字符串是否以表情开头, startIndex为char单位
	public EmotionResult startWithEmotion(String str, int startIndex) {
		// 依次匹配每一个表情
		if(allSmiles != null) {
			// Icons are tried in list order and texts in their listed order, and the first match
			// wins. For "a\r\nb" at startIndex 1, the line-break entry matches "\r\n" with len 2
			// unless an earlier icon text matches there first.
			for (int i = 0; i < allSmiles.size(); i++) {
				SmileIcon icon = allSmiles.get(i);
				
				// 一个表情可能对应多个文本，逐个检测
				for (int j = 0; j < icon.allTexts.size(); j++) {
					String target = icon.allTexts.get(j);
					if(str.startsWith(target, startIndex)) {
						return new EmotionResult(i, target.length());
					}
				}
			}
			
			return new EmotionResult(-1, 0);
		}else {
			return new EmotionResult(-1, 0);
		}
	}
	
	// 返回表情所对应的文本，暂时为第一个
	public String getText(int index) {
		String text;
		
		// Out-of-range indexes return null; the assert only fires when assertions are enabled.
		if(index >= 0 && index < allSmiles.size()) {
			SmileIcon icon = allSmiles.get(index);
			text = icon.allTexts.get(0);
		}else {
			text = null;
			assert false;
		}
		return text;
	}
	
	// 返回表情图标的大小
	public CGSize getIconSize(int index) {
		CGSize iconSize;
		
		if(index >= 0 && index < allSmiles.size()) {
			SmileIcon icon = allSmiles.get(index);
			iconSize = icon.iconSize;
		}else {
			iconSize = null;
			assert false;
		}
		return iconSize;
	}
	
	// 返回表情文件的名称
	public String getIconFileName(int index) {
		String iconFileName;
		
		if(index >= 0 && index < allSmiles.size()) {
			SmileIcon icon = allSmiles.get(index);
			iconFileName = icon.iconFileName;
		}else {
			iconFileName = null;
			assert false;
		}
		return iconFileName;
	}
	
	// 返回该表情是否为换行
	public boolean isLineEmotionId(int index) {
		boolean isLine = false;
		
		if(index >= 0 && index < allSmiles.size()) {
			// Only the last index counts as a line break, matching the entry appended at the end
			// of loadAllSmiles.
			if(index == allSmiles.size()-1) {
				isLine = true;
			}
		}else {
			assert false;
		}
		return isLine;
	}
	
	public Bitmap getIconImage(int index) {
		Bitmap bitmap;
		if(index >= 0 && index < allSmiles.size()) {
			SmileIcon icon = allSmiles.get(index);
			AssetManager am = context.getResources().getAssets();
			
			try {
				// Decodes the full image from the assets on every call, with nothing cached.
				InputStream is = am.open("smiles/" + icon.iconFileName);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}else {
			bitmap = null;
			assert false;
		}
		
		return bitmap;
	}
	
	/**
	 * index is -1 and len 0 when nothing matches.
	 */
	public class EmotionResult {
		public int index;
		public int len;
		
		public EmotionResult(int indexIn, int lenIn) {
			index = indexIn;
			len = lenIn;
		}
	}
}
