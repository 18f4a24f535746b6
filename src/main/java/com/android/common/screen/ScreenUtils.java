/*
 * Reads the screen size in pixels from the default display and converts between dp and pixels
 * using the display density.
 */
package com.android.common.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtils {
	
	public final static int getScreenWidth(final Context context){
		// A null context gives 0 instead of throwing.
		if (context == null) {
			
			return 0;
		}
		
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		return metrics.widthPixels;
	}
	public final static int getScreenHeight(final Context context){
		if (context == null) {
			
			return 0;
		}
			
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		return metrics.heightPixels;
	}
	
	
	/**
	 * Rounds to nearest by adding 0.5 before truncating: at density 2.625, 10 dp is 26.25, plus
	 * 0.5 is 26.75, so 26; a null context throws here since it is not checked.
	 */
	public final static int dpToPx(final Context context, int dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	public final static int pxToDp(final Context context, int px){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}
	
}
