/*
 * Holds one emoticon's asset file name, its matching texts and its size.
 */
package com.message.data;

import com.message.util.tools.CGSize;

import java.util.List;

//----------------------------- 单个表情class
public class SmileIcon {
	
	String iconFileName;		// 表情文件名
	public List<String> allTexts;		// 表情对应的多个文本，最前面的表示显示用文字
	CGSize iconSize;			// 表情尺寸
}
