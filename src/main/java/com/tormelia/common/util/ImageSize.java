/*
 * Global image width and height in static fields, shared process-wide until reset to zero.
 */
package com.tormelia.common.util;

public class ImageSize {

	
	public static int width=0;
	public static int height=0;
	public static void setSize(int t_width, int t_height )
	{
		width=t_width;
		height=t_height;
	}
	
	public static void reset()
	{
		width=0;
		height =0;
	}
}
