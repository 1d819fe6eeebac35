/*
 * Mutable pair of integer width and height; the second constructor copies another instance.
 */
package com.message.util.tools;

public class CGSize {
	public int width;
	public int height;
	
	public CGSize(int nWidth, int nHeight) {
		width = nWidth;
		height = nHeight;
	}
	
	public CGSize(CGSize size) {
		width = size.width;
		height = size.height;
	}
}
