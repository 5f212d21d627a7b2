/*
 * Provides the transparent drawing surface for the game and owns the thread that draws on it. The
 * surface callbacks drive the thread: a size change passes on the new dimensions, creation lifts
 * the suspension and starts the thread the first time, and destruction suspends it. The activity
 * gets the thread through getThread and sets it up before the surface exists.
 */
package com.rennenia.bubblesbraingames.memorybubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MemoryBubblesView extends SurfaceView implements SurfaceHolder.Callback {
	
    private Context appContext;
    private MemoryBubblesThread appThread;
    private SurfaceHolder viewHolder;   
    private boolean firstPlay = true;
    private int displayHeight;
	
    public MemoryBubblesView(Context context, AttributeSet attr) {
		super(context, attr);
		appContext = context;	
		viewHolder = getHolder();
		viewHolder.setFormat(PixelFormat.TRANSPARENT);
		viewHolder.addCallback(this);	
		// displayHeight is always 0 here, since nothing has set it yet.
		Log.d("MEMORY_BUBBLES", "MemoryBubblesView display height = " + displayHeight);
		// The thread is built in the constructor, so it exists as soon as the layout is inflated
		// and the activity can fetch it straight after findViewById.
		appThread = new MemoryBubblesThread(appContext, viewHolder, new Handler() {}); // thread
	}
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
            appThread.setSurfaceSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.d("MEMORY_BUBBLES", "surfaceCreated");
    	appThread.setThreadSuspended(false);
    	// A Thread can be started only once. The firstPlay and isAlive checks guard the start
    	// call, so when the surface is created again only the suspension is cleared.
    	if(!appThread.isAlive() && firstPlay){
    		appThread.start();
    		firstPlay = false;
    	}            
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.d("MEMORY_BUBBLES", "surfaceDestroyed");
            appThread.setThreadSuspended(true);
    }

    public MemoryBubblesThread getThread(){
            return appThread;
    }    
    public int getDisplayHeight() {
		return displayHeight;
	}
	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
}
