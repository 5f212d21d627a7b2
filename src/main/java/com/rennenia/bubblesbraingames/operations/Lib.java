package com.rennenia.bubblesbraingames.operations;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Keeps the display size from the last getDisplaySize call. fitView uses it, so call
 * getDisplaySize on the same instance first, or screenWidth stays 0.
 */
public class Lib {
	
	private int screenWidth, screenHeight;
	public Lib(){}
	
	// returns screen width and height
	public int[] getDisplaySize(Activity a, int screenWidth, int screenHeight){
		// The int parameters are ignored. The result and the fields come only from the display
		// metrics.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		int[] result = new int[2];
		a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		this.screenWidth = displaymetrics.widthPixels;
		this.screenHeight = displaymetrics.heightPixels;
		Log.d("SLEEP_SHEEP", "width: " +  width);
		Log.d("SLEEP_SHEEP", "height: " + height);
		
		result[0] = width;
		result[1] = height;
		return result;
	}
	
	
	// fit the size of given view to the size of given drawable, scaled to ptg of the screen's width
	// ptg - percentage of screen's width (e.g. 0.75 is 75%)
	// widthOnly keeps the drawable's own height, heightOnly uses the full screen width
	// the drawable's own size is kept if it already fits, unless customPTG is set
	// drawableID - ID of drawable from which size will be taken
	public int fitView(Resources res, View v, double ptg, int drawableId, boolean heightOnly, boolean customPTG, boolean widthOnly){
		ViewGroup.LayoutParams params = v.getLayoutParams();
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the drawable's bounds are read into outWidth and outHeight; no bitmap is kept.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, drawableId, opt);
		int width = opt.outWidth;		
		int height = opt.outHeight;
		// Example: screen 1080, ptg 0.78, drawable 600x400 gives newWidth 842, aspect 1.404 and
		// newHeight 561.
		double aspect = (screenWidth*ptg) / width;		
		int newHeight = widthOnly ? height : (int) (aspect*height);
		int newWidth = heightOnly ? screenWidth: (int) (ptg*screenWidth);
			// Scaling applies only if the drawable is wider than the target or customPTG is set.
			// In the example above, 600 is not over 842, so the view stays 600x400.
			if(opt.outWidth > newWidth || customPTG){
				params.height = newHeight;
				params.width = newWidth;				
				v.setLayoutParams(params);
			}else{
				params.height = opt.outHeight;
				params.width = opt.outWidth;
				v.setLayoutParams(params);
			}
			// Returns the computed target width even when the drawable's own size was applied.
			return newWidth;
	}

    /**
     * Passing -1 leaves that margin unchanged. The view's params must be
     * RelativeLayout.LayoutParams, or the cast throws.
     */
    public void addMargins(View v, int left, int top, int right, int bottom){
    	
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
    	if(bottom != -1)
        lp.bottomMargin = bottom;
    	
    	if(top != -1)
    	lp.topMargin = top;
    	
    	if(left != -1)
    	lp.leftMargin = left;
    	
    	if(right != -1)
    	lp.rightMargin = right;
    	
    	v.setLayoutParams(lp);
    	
    	
    }	
	
	
}
