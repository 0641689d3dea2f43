package com.rz.livetv.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

	private Context context = null;
	private String tag = this.getClass().getSimpleName();
	private static DisplayUtils instance = null;
	
	public DisplayUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * The context given on the first call is kept for the life of the process; later contexts are
	 * ignored.
	 */
	public static DisplayUtils getInstance(Context ctx) {
		if(instance == null) {
			instance = new DisplayUtils(ctx);
		}
		return instance;
	}
	
	public Point getScreenSize() {
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    // getting screen width and height
		Display display = wm.getDefaultDisplay();

	    Point size = new Point();
	    display.getSize(size);
	    
	    return size;
	}
	
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // Scales by the logical density, e.g. 10 dp at density 2 (320 dpi) gives 20 px.
	    int px = Math.round(dp*displayMetrics.density);       
	    return px;
	}
	
	public int pxToDp(int px) {
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // Inverse of dpToPx with the same density scale; 20 px at density 2 gives 10 dp.
	    int dp = Math.round(px/displayMetrics.density);       
	    return dp;
	}
}
