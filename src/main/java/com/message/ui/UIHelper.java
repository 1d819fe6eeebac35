package com.message.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.text.format.DateFormat;

import com.message.util.tools.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UIHelper {
	
	//获取字体高度(包括行间距)
	public static int getFontHeight(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();
        return (int) (fm.descent - fm.top + 1);
    }
	
	
	private static String getElementText(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        String content = "";
        int parserDepth = parser.getDepth();

        while (!(parser.next() == XmlPullParser.END_TAG && parser
                .getDepth() == parserDepth)) {
            content = content + parser.getText();
        }
        return content;
	}
	
	private static void parseItem(XmlPullParser parser,
            CardCellItem item) throws XmlPullParserException, IOException {
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {

                String elementName = parser.getName();
                if (elementName.equals("Title")) {
                   String mTitle = getElementText(parser);
                   item.mTitle = mTitle;
                } else if (elementName.equals("Image")) {
                    String imageUrl = getElementText(parser);
                    item.setImageUrl(imageUrl);
                } else if (elementName.equals("Des")){
                    String des = getElementText(parser);
                    item.mDes= des;
                } else if ((elementName.equals("URL"))){
                    String url= getElementText(parser);
                    item.mUrl= url;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("Item")) {
                    done = true;
                }
            }
        }
	}
	
	public static String getTitleString(byte[] input) {
		ArrayList<CardCellItem> array = new ArrayList<CardCellItem >();
		
		 try {
		        ByteArrayInputStream bIn =	new ByteArrayInputStream(input);
		        InputStreamReader inReader = new InputStreamReader(bIn);
	        
		        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        factory.setNamespaceAware(true);
		        XmlPullParser xpp = factory.newPullParser();		        
		        xpp.setInput(inReader);
		     
		        int eventType = xpp.getEventType();

		        while (eventType != XmlPullParser.END_DOCUMENT) {
		        	if(eventType == XmlPullParser.START_DOCUMENT) {
		        		//doNothing!!
		        	} else if(eventType == XmlPullParser.START_TAG) {		        		
		        		if (xpp.getName().equals("Item")) {
		        			CardCellItem nowItem = new CardCellItem();
		        			parseItem(xpp,nowItem);
		        			array.add(nowItem);
		        		}
		        	}
		        	eventType = xpp.next();
		        }		        
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
		 	if (array == null) {
		 		return null;
		 	}
		 	
		 	if (array.size() == 0) {
		 		return null;
		 	}
		 	CardCellItem item = array.get(0);
		 	return item.mDes;
	}
	
	//get bitmap from file
	public static Bitmap getBitmapFromFile(Context context, String filename)
	{
		Bitmap bm = null;
	    try
	    {
	       FileInputStream  is = new FileInputStream(filename);
	       try {
	           bm = BitmapFactory.decodeStream(is);
	       } finally {
	           is.close();
	       }
	    }   
	    catch(Exception e) {
	       
	    }
		return bm;
	}
	
	public static Bitmap bitmapScale(Bitmap bitmapOrg, int width1, int height1) {
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		float scaleWidth = ((float) width1) / width;
		float scaleHeight = ((float) height1) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix,
			true);
	}
	
	public static String buildFileName(Context context, final String url, final String type) {
		String token = null;
		String name =  null;
		token = getFileHash(url);
		name = token + "." + type;

		File dir = context.getExternalFilesDir(null);
		String dirName = dir + "/imagecache";
		File tempDirs = null;
		boolean b_exist = false;
		tempDirs = new File(dirName);
		if (tempDirs.exists() && tempDirs.isDirectory())
			b_exist = true;
		if (b_exist == false) {
			tempDirs.mkdirs();
		}

		String filename = dirName + "/" + name;
		return filename;
	}
	
	public static String getFileHash(String str) {
		String rc = null;
		if (str == null)
			return rc;

		byte[] data = str.getBytes();
		if (data == null)
			return rc;

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return rc;
		}
		md.update(data);
		byte[] hashCode = md.digest();
		rc = StringUtils.encodeHex(hashCode);
		return rc;
	}
	
	public static String getStringByDuration(int nDuration) {
		DecimalFormat numberFormat = new DecimalFormat("00");
		String  str1 = numberFormat.format(nDuration/60);
		String  str2 = numberFormat.format(nDuration%60);
		String str = str1 + ":" + str2;
		return str;
	}
	
	public static CharSequence getStringByDate(Date date) {
		return DateFormat.format("yyyy-MM-dd kk:mm",date).toString();
	}
	
	public static boolean writeDataToFile (Context context, String fileName, byte[] data) {
		boolean result=false;
		
		try {
			FileOutputStream os = new FileOutputStream(fileName);
			try {
				os.write(data);
			} finally {
				os.close();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
