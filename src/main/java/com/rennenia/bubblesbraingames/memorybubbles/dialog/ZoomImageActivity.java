/*
 * Shows one image full screen with no title bar and closes when either the image or the background
 * behind it is tapped. initLib must run before initializeButtons, because Lib.fitView sizes the
 * image from the screen width that getDisplaySize stores inside the same Lib instance. Background
 * sound starts when the window gains focus and pauses in onPause, unless the "soundOff" preference
 * is set.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.operations.Lib;

public class ZoomImageActivity extends Activity implements OnClickListener{

	private Lib lib;
	private int screenWidth, screenHeight;
	private Resources res;
	public static final String PREF_FILE_NAME = "PrefFile";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.zoom_layout);
		
		initLib();
		initializeButtons();
				
	}
	
	private void initLib(){
	
		lib = new Lib();
		// The two int arguments are still zero at this point and are not read back; only the
		// returned array and the sizes Lib keeps internally are used.
		int[] screenSizeWH = lib.getDisplaySize(this, screenWidth, screenHeight);
		screenWidth = screenSizeWH[0];
		screenHeight = screenSizeWH[1];
		res = getResources();
	
	}
	
	private void initializeButtons(){
		RelativeLayout parentLayout = findViewById(R.id.zoom_layout_parent);
		parentLayout.setOnClickListener(this);
		ImageView zoomedImage = findViewById(R.id.zoomed_image_view);
		zoomedImage.setOnClickListener(this);
		// Example: on a 1080-px-wide screen the target width is (int)(0.78*1080) = 842, so a
		// drawable wider than 842 px is scaled to 842 px with its aspect ratio kept. A narrower
		// drawable keeps its own size.
		lib.fitView(res, zoomedImage, 0.78, R.drawable.help_bg, false, false, false);
	}

	
	@Override
	public void onClick(View v) {
		
		// Both ids fall through to the same case, so a tap on the image or the background closes
		// the screen.
		switch(v.getId()){
			case R.id.zoom_layout_parent:
			case R.id.zoomed_image_view:
				this.finish();
				break;
		}
		
	}
	
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	    	// Sound starts only when focus is gained, not when it is lost. A missing "soundOff"
	    	// key reads as false, so sound plays by default.
	    	if(hasFocus){
	    		SharedPreferences sharedPrefs = getSharedPreferences(
	                    PREF_FILE_NAME, MODE_PRIVATE);
	    		boolean soundOff = sharedPrefs.getBoolean("soundOff", false);
	        	if(!soundOff){
	        		SoundHelper.startPlayer(this);
	        	}
	        	SoundHelper.setDoNotPausePlayer(true);
	    	}
	    }
	    
	    @Override
		protected void onPause() {
	    	super.onPause();
	    	// The flag is cleared here before the optional pause, which reverses what
	    	// onWindowFocusChanged set.
	    	SoundHelper.setDoNotPausePlayer(false);
	    	SharedPreferences sharedPrefs = getSharedPreferences(
                    PREF_FILE_NAME, MODE_PRIVATE);
    		boolean soundOff = sharedPrefs.getBoolean("soundOff", false);
        	if(!soundOff){
        		SoundHelper.pausePlayer();
        	}
		}
	    
	    @Override
		protected void onResume() {
	    	super.onResume();
	    }
	
}
