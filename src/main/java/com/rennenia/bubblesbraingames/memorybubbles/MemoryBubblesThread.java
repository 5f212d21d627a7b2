/*
 * Runs the frame loop of a memory game in which bubbles rise from the bottom of a SurfaceView and
 * some reappear later as repeats that the player must tap. run() waits on pauseLock while
 * suspended; otherwise each frame locks the canvas, lets triggerBubble release the next bubble
 * when the trigger countdown reaches its scheduled second, and draws the scene through doDraw. Two
 * CountDownTimers lower timeSeconds and triggerTimeSeconds, and validateClickedBubble turns taps
 * into score, time penalties and level completion. setSurfaceSize must run before any bubble is
 * placed, because it sets the drawable size and the swing arrays. invalidate rebuilds the
 * per-level state between levels.
 */
package com.rennenia.bubblesbraingames.memorybubbles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.rennenia.bubblesbraingames.BillingConfiguration;
import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.memorybubbles.bubble.Bubble;
import com.rennenia.bubblesbraingames.memorybubbles.interfaces.onNotifiedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class MemoryBubblesThread extends Thread {   
	private Context appContext;
	private SurfaceHolder surfaceHolder;
	
	private Bitmap backgroundImage;
	private Bitmap topImage;
	
	/**
	 * The 23 base bubbles, built once by loadBubbles; invalidate clears their flags so they can be
	 * reused in every level.
	 */
	private ArrayList<Bubble> bubbles;
	/**
	 * Red variants made on demand by getRandomBubble after the first level; invalidate empties
	 * this list, and the green list too.
	 */
	private ArrayList<Bubble> bubblesRed;
	private ArrayList<Bubble> bubblesGreen;
	/**
	 * Bubbles released in the current level, in release order; drawBubbles moves only these.
	 */
	private ArrayList<Bubble> bubblesToBeDrawn;
	/**
	 * Copies shown as repeats; only taps on these earn points.
	 */
	private ArrayList<Bubble> bubblesToRepeat;
	
	/**
	 * Vertical pixels per frame, indexed by the on-screen counter in drawBubbles rather than by a
	 * fixed bubble.
	 */
	private int[] speeds;
	private int[] swingRanges;
	/**
	 * Remaining sideways travel for each slot before its bubble turns; it is refilled from
	 * swingRanges.
	 */
	private int[] swingTemps;
	private int[] swingSpeeds;
	private boolean[] swingRight;
	
	private CountDownTimer timer = null;
	private CountDownTimer triggerTimer = null;

	private int positionX;
	/**
	 * Top edge for newly placed bubbles; doStart sets it to the canvas height, so bubbles begin
	 * just below the visible area.
	 */
	private int positionY;
	
	/**
	 * Image indices below 20 taken from the previous level's non-repeated bubbles; filled by
	 * invalidate and used up one by one when red or green variants are made.
	 */
	private List<Integer> positions;
	
	private int totalScore = 0;
	private int levelScore = 0;
	/**
	 * timeSeconds is the countdown shown on screen. triggerTimeSeconds drives the release
	 * schedule, so it should start from the same value as timeLimit.
	 */
	private int timeLimit = 40;
	private int timeSeconds = 40;
	private int triggerTimeSeconds = 40;
	private int levelNumber = 1;
	private int maxLevelNumber = 10;
	
	private long timePaused = 0;
	private long timeUnpaused = 0;
	
	private long bias = 0;
	
	private ImageHelper helper;
	
	private long start;
	private long currentTime;
	
	private String scoreLabel;
	private String timeLabel;
	private String levelLabel;
	
	private String bubblesPoppedLabel;
	
	private boolean pause;
	private boolean isLevelComplete;
	private boolean isLevelFailed;
	private boolean boundsSetForTheFirstTime;
	private boolean finalizeGame;
	/**
	 * Loop flag shared by getRandomBubble and getRandomRepeatedBubble; each resets it to true on
	 * entry.
	 */
	private boolean repeat;
	/**
	 * Set once a tap has been penalized, so the second scan in validateClickedBubble does not
	 * charge that same tap again; cleared at the end of that scan.
	 */
	private boolean decreased;
	private boolean stopDrawing;
	private boolean getStartTime;
	/**
	 * Read by run() outside any lock, hence volatile; it is written under pauseLock so the waiting
	 * loop sees the change.
	 */
	private volatile boolean threadSuspended;
	
	private boolean trainingMode;
	
	/**
	 * Count of base bubbles, size of every per-bubble array, and the most bubbles released in one
	 * level.
	 */
	private final int bubbleAmount = 23;
	/**
	 * Run numbers (values of bubbleLimit) at which a repeat is released, one per repeat slot; the
	 * values are distinct.
	 */
	private int[] repeatShowTimes;
	/**
	 * Seconds between releases; delays[0] is the offset of the first bubble from timeLimit.
	 */
	private int[] delays;
	
	/**
	 * Red and green variants made this level; getRandomBubble makes no more once a call is passed
	 * 5 or more.
	 */
	private int alternateLimit;
	/**
	 * Bubbles released so far this level, also used as the run number of the next one.
	 */
	private int bubbleLimit = 0;
	
	private int repeatBubblesLimit = 1;
	private int repeatedBubblesNumberPositive = 0;
	
	/**
	 * Total of the delays used so far; the next bubble is released when triggerTimeSeconds equals
	 * timeLimit minus this.
	 */
	private int sum = 0;
	
	private int bubblesPopped = 0;
	
	private volatile boolean gameStarted = false;
	
	private Paint paint = new Paint();
	private Paint paintScore = new Paint();
	private Paint paintBubbleCount = new Paint();
		
	private Typeface typeface;
	
	private int drawableWidth;
	private int drawableHeight;
	
	private int canvasWidth;
	private int canvasHeight;
	private int displayHeight;
	
	/**
	 * Monitor for suspending and resuming run(); setThreadSuspended and setGameStarted notify on
	 * it.
	 */
	private Object pauseLock;
	
	private onNotifiedListener onNotified;

	/**
	 * Only the per-bubble data that does not depend on screen size is prepared here; drawable size
	 * and swing arrays wait for setSurfaceSize.
	 */
	public MemoryBubblesThread(Context context, SurfaceHolder surfaceHolder, Handler handler) {
		this.appContext = context;
		this.surfaceHolder = surfaceHolder;
		
		this.displayHeight = BillingConfiguration.getDisplayHeight();
							
		this.bubbles = new ArrayList<>();
		this.bubblesRed = new ArrayList<>();
		this.bubblesGreen = new ArrayList<>();
		this.bubblesToBeDrawn = new ArrayList<>();
		this.bubblesToRepeat = new ArrayList<>();
								
		this.pause = false;
		this.boundsSetForTheFirstTime = true;
		// The initializer of intervalCount further down runs before this constructor body, so this
		// assignment sees it already at 0.
		this.intervalCount = 0;
		this.repeat = true;
		this.decreased = false;
		this.finalizeGame = false;
		this.isLevelComplete = false;
		this.isLevelFailed = false;
		this.stopDrawing = false;

		this.start = 0;
		this.currentTime = 0;
		this.getStartTime = true;
			
		this.threadSuspended = false;		
		
		this.trainingMode = false;
		
		this.backgroundImage = null;
		this.topImage = null;
		
		this.pauseLock = new Object();
	
		this.helper = new ImageHelper();		//get image IDs
		
		loadBubbles(appContext);
		chooseRepeatShowTimes();
		chooseMovingSpeed();
		chooseSwingSpeed();
		chooseBubblesDelays();
		
	}

	/**
	 * Text size is 6% of the canvas width, so on a 1080-pixel-wide canvas it is (int) 64.8 = 64
	 * pixels.
	 */
	private void setPaints() {

		paint.setColor(Color.WHITE);
		paintScore.setColor(Color.YELLOW);
		paintBubbleCount.setColor(Color.parseColor("#046a04"));

		paint.setTextSize((int) (canvasWidth * 0.06));
		paint.setTypeface(typeface);
		paintScore.setTextSize((int) (canvasWidth * 0.06));
		paintScore.setTypeface(typeface);
		paintBubbleCount.setTextSize((int) (canvasWidth * 0.06));
		paintBubbleCount.setTypeface(typeface);

	}
	
	/**
	 * On the first frame after a reset, paints are built and every base, red and green bubble gets
	 * a fresh start position. Nothing is drawn until setBitmaps has supplied both the background
	 * and the top image.
	 */
	public void doDraw(Canvas canvas) {
		
		// Runs even when the canvas is null, because setStartBubbleBounds only places the bubbles
		// when it gets no canvas.
		if(this.boundsSetForTheFirstTime) {
			setPaints();
			
			for(Bubble b : bubbles) {			
				setStartBubbleBounds(b, canvas);
			}
			
			for(Bubble b : bubblesGreen) {			
				setStartBubbleBounds(b, canvas);
			}
			
			for(Bubble b : bubblesRed) {			
				setStartBubbleBounds(b, canvas);
			}
			
			this.boundsSetForTheFirstTime = false;
		}
	
		if(backgroundImage != null) {

			if(canvas != null) {
	
				canvas.drawBitmap(backgroundImage, 0, 0, null);
	
				drawBubbles(canvas);
	
				// The top image is drawn over the bubbles so they pass beneath it; the labels are
				// then drawn on top at fixed fractions of the canvas size.
				canvas.drawBitmap(topImage, 0, 0, null);
				canvas.drawText(this.levelLabel + " " + this.levelNumber, (int) (canvasWidth * 0.05),(int) (canvasHeight * 0.06), paint);
				if(!trainingMode) {
					canvas.drawText(this.scoreLabel,(int) (canvasWidth * 0.32), (int) (canvasHeight * 0.06), paint);
					// Shows the banked total plus the running level score; training mode hides the
					// score.
					canvas.drawText(" " + (this.totalScore + this.levelScore), (int) (canvasWidth * 0.489), (int) (canvasHeight * 0.06), paintScore);
				}
				canvas.drawText(this.timeLabel + " " + this.timeSeconds,(int) (canvasWidth * 0.72), (int) (canvasHeight * 0.06), paint);
				// The target shown after the slash is levelNumber, not repeatBubblesLimit.
				canvas.drawText(this.bubblesPoppedLabel + " " + repeatedBubblesNumberPositive + " / " + levelNumber,(int) (canvasWidth * 0.05), (int) (canvasHeight * 0.11), paintBubbleCount);
				
			}
		}
	}
	
	/**
	 * Index of the last delay added into sum, capped at 22, the last index of delays.
	 */
	private int intervalCount = 0;
	/**
	 * Releases at most one bubble per matching second: once it fires, sum grows at once, so later
	 * frames in that same second no longer match. With delays {1,3,2,...} and timeLimit 40,
	 * bubbles come out at trigger seconds 39, 36, 34 and so on.
	 */
	private void triggerBubble(Canvas canvas) {
		if((!this.finalizeGame && this.timeSeconds > 0) && this.bubbleLimit < bubbleAmount) {
			if(this.triggerTimeSeconds == this.timeLimit - sum) {
				// Incremented before use, so delays[1] is the first delay added after the initial
				// offset.
				if(intervalCount < 22) {
					intervalCount++;
				}
				sum += delays[intervalCount];
				
				if(this.bubbleLimit < bubbleAmount) {
					boolean check = true;
					for(int j = 0; j < this.repeatBubblesLimit; j++) {
						// A slot whose run number matches the bubble being released turns this
						// release into a repeat of an earlier bubble.
						if(repeatShowTimes[j] == this.bubbleLimit) {
							// If no earlier bubble qualifies, a fresh bubble is used instead and
							// this repeat slot moves to the next free run from getAlternativePosition.
							Bubble r = getRandomRepeatedBubble(bubbleLimit);
							if(r != null) {
								setStartBubbleBounds(r, canvas);
								r.setWasRepeated(true);
								r.setWasClicked(false);
								bubblesToRepeat.add(r);
								bubblesToBeDrawn.add(r);
								check = false;
								Log.d("MEMORY_BUBBLES", "REPEATED:" + bubbleLimit);	
								break;
							} else {
								Log.d("MEMORY_BUBBLES", "REPEATED TABLE NOT BIG ENOUGH:" + bubbleLimit);
								Bubble tmp = getRandomBubble(alternateLimit);
								bubblesToBeDrawn.add(tmp);	
								tmp.setRunNumber(bubbleLimit);
								tmp.setWasTriggered(true);
								tmp.setWasRepeated(false);
								tmp.setWasClicked(false);
								setStartBubbleBounds(tmp, canvas);
								check = false;
								// The slot moves to the smallest run number above the current one
								// that no slot already holds, so the repeat is tried again on a
								// later release.
								repeatShowTimes[j] = getAlternativePosition(repeatShowTimes[j]);
							}
						}
					}
					
					if(check) {
						Bubble tmp = getRandomBubble(alternateLimit);
						tmp.setRunNumber(bubbleLimit);
						tmp.setWasClicked(false);
						tmp.setWasRepeated(false);
						tmp.setWasTriggered(true);
						setStartBubbleBounds(tmp, canvas);
						bubblesToBeDrawn.add(tmp);
																			
						Log.d("MEMORY_BUBBLES", "REGULAR" + bubbleLimit);	
					}

					// Counts every release, whether repeat or fresh, so run numbers stay in step
					// with the slots.
					bubbleLimit++;
				}
			}
		} else if(repeatedBubblesNumberPositive < repeatBubblesLimit && !isLevelComplete) {
				if(onNotified != null)
					onNotified.onNotified(appContext);
			}
		
	}
	
	public void setBitmaps(Bitmap background, Bitmap top) {
		this.backgroundImage = background;
		this.topImage = top;
	}
	
	/**
	 * Draws random indices until a usable bubble turns up. In level 1, and whenever the argument
	 * is 5 or more or positions is empty, only untriggered base bubbles qualify. Otherwise one of
	 * three branches is chosen: a base bubble, or a new green or red variant whose image is read
	 * at offset 23 or 46 past a previous-level index from positions. The argument is read, but the
	 * field of the same name is the one incremented.
	 */
	private Bubble getRandomBubble(int alternateLimit) {
		Bubble b = null;
		repeat = true;
		Random one = null;
		Random two = null;
		while(repeat) {
			one = new Random();
			two = new Random();
			
			int index = one.nextInt(bubbleAmount);			
			int collection = two.nextInt(3);
			if(this.levelNumber == 1)
			{		
					if(!bubbles.get(index).wasTriggered()) {
						b = bubbles.get(index);
						bubbles.get(index).setWasTriggered(true);
						repeat = false;
					} 
					
			} else if(alternateLimit < 5 && positions.size() > 0) {

				switch(collection) {
				case 0:
					if(!bubbles.get(index).wasTriggered()) {
						b = bubbles.get(index);
						bubbles.get(index).setWasTriggered(true);
						repeat = false;
					} 								
					break;
							
				case 1:
					Bubble bb = new Bubble();
					Collections.shuffle(positions);
					int greenPosition = positions.remove(0);
					bb.setBackground(appContext.getResources().getDrawable(helper.imageArray[23 + greenPosition]));
					bb.setResId(helper.imageArray[23 + greenPosition]);
					bb.setWasTriggered(true);
					bubblesGreen.add(bb);
					b = bb;
					this.alternateLimit++;
					repeat = false;
					
					break;
					
				case 2:
					Bubble r = new Bubble();
					Collections.shuffle(positions);
					int redPosition = positions.remove(0);
					r.setBackground(appContext.getResources().getDrawable(helper.imageArray[46 + redPosition]));
					r.setWasTriggered(true);
					r.setResId(helper.imageArray[46 + redPosition]);
					bubblesRed.add(r);
					b = r;
					this.alternateLimit++;
					repeat = false;
					
					break;
					
				}
			} else {
					if(!bubbles.get(index).wasTriggered()) {
						b = bubbles.get(index);
						bubbles.get(index).setWasTriggered(true);
						repeat = false;
					} 
			}
		}		
		return b;
	}

	/**
	 * Tries random indices below bubbleLimit in bubblesToBeDrawn and gives up with null after as
	 * many failed draws as that list holds, so a candidate can be missed by chance. A candidate
	 * must have been triggered, not yet repeated, not tapped, and released more than two runs
	 * earlier: run 9 can repeat runs 0 to 6. The original is marked repeated so it is never copied
	 * twice, and a new Bubble with the same image is returned.
	 */
	private Bubble getRandomRepeatedBubble(int bubbleLimit) {
		Bubble b = null;
		repeat = true;
		Random one = null;
		int counter = 0;
		while(repeat) {
				one = new Random();		
				int index = one.nextInt(bubbleLimit);			
				if(counter >= bubblesToBeDrawn.size()) {
					b = null;						
					break;
				}
				if(bubblesToBeDrawn.get(index).wasTriggered() && !bubblesToBeDrawn.get(index).wasRepeated() && !bubblesToBeDrawn.get(index).isWasClicked()
						&& bubbleLimit - bubblesToBeDrawn.get(index).getRunNumber() > 2) {
					bubblesToBeDrawn.get(index).setWasRepeated(true);
					b = new Bubble();
					b.setBackground(appContext.getResources().getDrawable(bubblesToBeDrawn.get(index).getResId()));
					b.setResId(bubblesToBeDrawn.get(index).getResId());
					repeat = false;
				} else {						
					counter++;
				}				
			}	
		return b;
	}

	/**
	 * Both return paths take the first element of the list, so the result is the smallest value
	 * from pos up to 22 that no slot holds. For slots {7, 8} and pos 7, both values are removed
	 * and 9 is returned.
	 */
	public int getAlternativePosition(int pos) {		
		List<Integer> list = new LinkedList<Integer>();
		
		for(int i = pos; i < bubbleAmount; i++) {
			list.add(i);
		}
		
		for(int i = 0; i < list.size(); i++) {
			for(int p : repeatShowTimes) {
				if(p == list.get(i)) {
					Log.d("MEMORY_BUBBLES", "removing position: " + String.valueOf(list.get(i)));
					// Steps back one index after the removal so the element that shifts into this
					// place is still checked.
					list.remove(i--);
					break;
				}
			}		
		}
		int t = 1;
		int h = pos + 1;
		while(h < repeatShowTimes.length) {
			if(repeatShowTimes[pos] + t == repeatShowTimes[h]) {
				t++;
				h++;
			} else {
				return list.remove(0);
			}
		}
		return list.remove(0);
	}
	
	/**
	 * Resets positionY to the canvas height, so later placements start just below the visible
	 * area.
	 */
	public void doStart(boolean isLevelComplete) {
		this.setLevelComplete(isLevelComplete);
		this.gameStarted = true;
		positionY = canvasHeight;
	}

	/**
	 * Called with the surface size; the drawable size and the swing arrays depend on it, so it has
	 * to come before the first frame places bubbles.
	 */
	public void setSurfaceSize(int canvasW, int canvasH) {
		synchronized(surfaceHolder) {
			this.canvasWidth = canvasW;
			this.canvasHeight = canvasH;

			fillSwingRanges();
			doStart(false);
		}
	}
	
	@Override
	public void run() {
	    // The outer loop parks on pauseLock while suspended; the inner loop draws frames until
	    // suspension or the end of the game. An interrupt only logs and waits again.
	    while(gameStarted) {
	    	synchronized(pauseLock) {
	    		
	    		while(threadSuspended && gameStarted) {
	    			try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
	    	}
	    	while(!threadSuspended && gameStarted) {
	        Canvas c = null;
	        try {
	            // lockCanvas may return null; doDraw then only places bubbles, and the canvas is
	            // unlocked only when one was obtained.
	            c = surfaceHolder.lockCanvas(null);
	            synchronized (surfaceHolder) {
	            	// Releases stop when the countdown reaches zero or the game is paused, while
	            	// drawing goes on.
	            	if(this.timeSeconds > 0 && !pause) {
	            		triggerBubble(c);
	            	}
	            	if(!stopDrawing) 
	            		doDraw(c);
	            }
	        } finally {
	            if (c != null) {
	                surfaceHolder.unlockCanvasAndPost(c);
	            }
	        }
	    	}
	    }
	}
	
	/**
	 * x is drawn from [0, canvasWidth - drawableWidth), so the bubble fits the width: 1080 - 324
	 * gives 0 to 755.
	 */
	private void setStartBubbleBounds(Bubble b, Canvas canvas) {
		synchronized(surfaceHolder) {
			Random r = new Random();		
			int positionX = r.nextInt(canvasWidth - drawableWidth);
			b.getBackground().setBounds(positionX, this.positionY, positionX + drawableWidth, this.positionY + drawableHeight);
	
			if(canvas != null)
				b.getBackground().draw(canvas);		
		}
	}
	
	/**
	 * Moves every bubble whose bottom is still above the top edge, and draws it. current counts
	 * only such bubbles, so once earlier bubbles leave, the speed and swing slot of a later bubble
	 * shift down.
	 */
	public void drawBubbles(Canvas canvas) {
		synchronized(surfaceHolder) {
			if(!stopDrawing && bubblesToBeDrawn.size() > 0) {
				int current = 0;
	
				for(Bubble b : bubblesToBeDrawn) {
	
					Rect r = b.getBackground().getBounds();
	
					if(r.bottom > 0) {
	
	                    // Tapped bubbles carry an overlay: a wrong tap keeps rising under the
	                    // wrong mark, and a correct tap on a repeat moves downward under the ok
	                    // mark.
	                    if(b.isWasClicked()) {
	
	                        if(!b.isSwingRight()) {
	
	                            if(!b.wasRepeated()) {
	                                b.getBackground().setBounds(r.left - swingSpeeds[current], r.top - speeds[current], r.right - swingSpeeds[current], r.bottom - speeds[current]);
	                                b.getBackground().draw(canvas);
	
	                                b.setFlag(appContext.getResources().getDrawable(R.drawable.bubble_wrong));
	                                b.getFlag().setBounds(b.getBackground().getBounds());
	                                b.getFlag().draw(canvas);
	                            } else {
	                                b.getBackground().setBounds(r.left - swingSpeeds[current], r.top + speeds[current], r.right - swingSpeeds[current], r.bottom + speeds[current]);
	                                b.getBackground().draw(canvas);
	
	                                b.setFlag(appContext.getResources().getDrawable(R.drawable.bubble_ok));
	                                b.getFlag().setBounds(b.getBackground().getBounds());
	                                b.getFlag().draw(canvas);
	                            }
	
	                            // Each frame uses up sideways travel; the bubble turns right when
	                            // its range runs out or it touches the left edge.
	                            swingTemps[current] = swingTemps[current] - swingSpeeds[current];
	                            if(swingTemps[current] <= 0 || r.left <= 0) {
	                                swingTemps[current] = swingRanges[current];
	                                b.setSwingRight(true);
	                            }
	
	                            current++;
	
	                        } else {
	
	                            if(!b.wasRepeated()) {
	                                b.getBackground().setBounds(r.left + swingSpeeds[current], r.top - speeds[current], r.right + swingSpeeds[current], r.bottom - speeds[current]);
	                                b.getBackground().draw(canvas);
	
	                                b.setFlag(appContext.getResources().getDrawable(R.drawable.bubble_wrong));
	                                b.getFlag().setBounds(b.getBackground().getBounds());
	                                b.getFlag().draw(canvas);
	                            } else {
	                                b.getBackground().setBounds(r.left + swingSpeeds[current], r.top + speeds[current], r.right + swingSpeeds[current], r.bottom + speeds[current]);
	                                b.getBackground().draw(canvas);
	
	                                b.setFlag(appContext.getResources().getDrawable(R.drawable.bubble_ok));
	                                b.getFlag().setBounds(b.getBackground().getBounds());
	                                b.getFlag().draw(canvas);
	                            }
	
	                            swingTemps[current] = swingTemps[current] - swingSpeeds[current];
	                            // The mirror case: the bubble turns left when its range runs out
	                            // or it reaches the right edge.
	                            if(swingTemps[current] <= 0 || r.right >= canvasWidth) {
	                                swingTemps[current] = swingRanges[current];
	                                b.setSwingRight(false);
	                            }
	
	                            current++;
	                        }
	                    } else {
	
	                        if(!b.isSwingRight()) {
	                            b.getBackground().setBounds(r.left - swingSpeeds[current], r.top - speeds[current], r.right - swingSpeeds[current], r.bottom - speeds[current]);
	                            b.getBackground().draw(canvas);
	                            swingTemps[current] = swingTemps[current] - swingSpeeds[current];
	
	                            if(swingTemps[current] <= 0 || r.left <= 0) {
	                                swingTemps[current] = swingRanges[current];
	                                b.setSwingRight(true);
	                            }
	                            current++;
	
	                        } else {
	                            b.getBackground().setBounds(r.left + swingSpeeds[current], r.top - speeds[current], r.right + swingSpeeds[current], r.bottom - speeds[current]);
	                            b.getBackground().draw(canvas);
	                            swingTemps[current] = swingTemps[current] - swingSpeeds[current];
	
	                            if(swingTemps[current] <= 0 || r.right >= canvasWidth) {
	                                swingTemps[current] = swingRanges[current];
	                                b.setSwingRight(false);
	                            }
	                            current++;
	                        }
	                    }
	                }
				}
			}
		}
	}
	
	
	/**
	 * Decodes only the image header and scales the bubble to 30% of the canvas width, keeping its
	 * aspect: a 200 by 240 image on a 1080 canvas becomes 324 by 388.
	 */
	private void getDrawableBounds() {
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(appContext.getResources(), R.drawable.bubble1, opt);							
		double aspect = (canvasWidth * 0.3) / opt.outWidth; 

		drawableWidth = (int) (opt.outWidth * aspect);
		drawableHeight = (int) (opt.outHeight * aspect);
	}

	/**
	 * Base bubble i uses image i, so the first 23 entries of the image array are the base images.
	 */
	public void loadBubbles(Context context) {
		synchronized(surfaceHolder) {
			for(int i = 0; i < bubbleAmount; i++) {
	
				Bubble b = new Bubble();
	
				b.setBackground(context.getResources().getDrawable(helper.imageArray[i]));
				b.setResId(helper.imageArray[i]);
				bubbles.add(b);
			}
		}
	}
	
	/**
	 * The first delay is 1 second. The rest are dealt from a shuffled pair, {2, 3} on displays up
	 * to 960 pixels tall and {3, 4} on taller ones, refilled when empty, so delays 1 and 2, 3 and
	 * 4, and so on each hold both values. sum is reset to the first offset.
	 */
	private void chooseBubblesDelays() {
		synchronized(surfaceHolder) {
			delays = new int[this.bubbleAmount];
			List<Integer> list = new LinkedList<>();

			Log.d("MEMORY_BUBBLES", "Canvas HEIGHT = " + displayHeight);
			
			if(displayHeight <= 960) {			
				for(int j = 2; j <= 3; j++) {
					list.add(j);
				}
			} else {
				for(int j = 3; j <= 4; j++) {
					list.add(j);
				} 
			}
							
			for(int i = 0; i < delays.length; i++) {
				
				if(i == 0) {
					delays[i] = 1;
					Log.d("MEMORY_BUBBLES", "delay no: " + i + " is: " + delays[i]);
				} else {
					if(list.size() <= 0) {
						
						if(displayHeight <= 960) {			
							for(int j = 2; j <= 3; j++) {
								list.add(j);
							}
						} else {
							for(int j = 3; j <= 4; j++) {
								list.add(j);
							} 
						}			
					}
	
					Collections.shuffle(list);	
					delays[i] = list.remove(0);
					Log.d("MEMORY_BUBBLES", "delay no: " + i + " is: " + delays[i]);
				}
			}
			sum = delays[0];
		}
	}
	
	/**
	 * Builds two lists of run numbers of opposite parity, depending on whether the level is below
	 * 4; level 1 gives {6, 8} and {5, 7, 9}. A coin flip picks which list supplies the first slot,
	 * and every later slot comes from the other list. Removing each value as it is picked keeps
	 * the slots distinct.
	 */
	private void chooseRepeatShowTimes() {
		synchronized(surfaceHolder) {
			repeatShowTimes = new int[this.repeatBubblesLimit];
			
			int counter = 0;
			List<Integer> l = new ArrayList<Integer>();
			List<Integer> k = new ArrayList<Integer>();
			
			if(this.levelNumber < 4) {
				for(int i = 6; i <= this.levelNumber + 8; i+=2) {
					l.add(i);
				}
				for(int i = 5; i <= this.levelNumber + 9; i+=2) {
					k.add(i);
				}
			} else {
				for(int i = 5; i <= this.levelNumber + 12; i+=2) {
					l.add(i);
				}
				for(int i = 6; i <= this.levelNumber + 12; i+=2) {
					k.add(i);
				}
			} 
	
			boolean check = true, firstCol = false, secCol = false;
	
			Random r = new Random();
			
			//choose collection 
			int which = r.nextInt(2); 
			
			for(int i = 0; i < this.repeatBubblesLimit; i++) {
	
				if(check) {
					if(which == 0) {
						firstCol = true;
					} else {
						secCol = true;
					}
					check = false;
				}
				
				// After the first pick both flags are cleared, so later slots take the else branch
				// of the chosen case.
				if(counter == 1) {
					secCol = false;
					firstCol = false;
				}
	
				switch(which) {
				case 0:
					if(firstCol) {
						if(counter < 1) {
							Collections.shuffle(l);
							repeatShowTimes[i] = l.remove(0);
							counter++;
							break;
						}
					} else {
						Collections.shuffle(k);
						repeatShowTimes[i] = k.remove(0);
						break;
					}
					// intentional fall through to the second collection handling
		
				case 1:
					if(secCol) {
						if(counter < 1) {
							Collections.shuffle(k);
							repeatShowTimes[i] = k.remove(0);
							counter++;
						} else {
							break;
						}
					} else {
						Collections.shuffle(l);
						repeatShowTimes[i] = l.remove(0);
					}
				}	
			}
		}		
	}

	/**
	 * Pixels per frame are 2 or 3 on displays up to 960 pixels tall and 4 or 5 on taller ones,
	 * scaled by the dips aspect and truncated: with an aspect of 1.5, 3 becomes 4.
	 */
	private void chooseMovingSpeed() {
		speeds = new int[this.bubbleAmount];
		Random s;
		Log.d("MEMORY_BUBBLES", "dips aspect: " + BillingConfiguration.getDipsAspect());

		if(displayHeight <= 960) {
			for(int i = 0; i < speeds.length; i++) {
				s = new Random();
				speeds[i] = (int) ((s.nextInt(2) + 2) * BillingConfiguration.getDipsAspect());
				Log.d("MEMORY_BUBBLES", "speed no:" + i + " : " + speeds[i]);
			}
		} else {
			for(int i = 0; i < speeds.length; i++) {
				s = new Random();
				speeds[i] = (int) ((s.nextInt(2) + 4) * BillingConfiguration.getDipsAspect());
				Log.d("MEMORY_BUBBLES", "speed no:" + i + " : " + speeds[i]);
			}
		}
	}

	private void chooseSwingSpeed() {
		swingSpeeds = new int[this.bubbleAmount];
		Random s;
		for(int i = 0; i < swingSpeeds.length; i++) {
			s = new Random();
			// nextInt(1) always returns 0, so every swing speed is 1 pixel per frame.
			swingSpeeds[i] = s.nextInt(1) + 1;
		}
	}

	/**
	 * The swing range is half the bubble width, so with a 324-pixel bubble and speed 1 a bubble
	 * turns every 162 frames.
	 */
	private void fillSwingRanges() {
		getDrawableBounds();
		swingRanges = new int[this.bubbleAmount];
		swingTemps = new int[this.bubbleAmount];
		swingRight = new boolean[this.bubbleAmount];
		for(int i = 0; i < swingRanges.length; i++) {
			swingRanges[i] = this.drawableWidth / 2;
			swingTemps[i] = this.drawableWidth / 2;
			swingRight[i] = false;
		}
	}
	
	public void setPause(boolean p) {
		synchronized(surfaceHolder) {
			this.pause = p;		
		}
	}
	
	public boolean isPaused() {
		synchronized(surfaceHolder) {
			return pause;		
		}
	}
	
	public void setGameStarted(boolean state) {
		synchronized(surfaceHolder) {
			this.gameStarted = state;
		}
		// Wakes a suspended thread so that it sees the game has ended.
		synchronized(pauseLock) {
			pauseLock.notifyAll();
		}
	}
	
	public boolean isGameStarted() {
		synchronized(surfaceHolder) {
		 return this.gameStarted;
		}
	}
	
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	/**
	 * Replaces any running trigger timer. Ticks stop lowering the count once the level is
	 * finalized, and the finish forces it to 0.
	 */
	public void triggerCountdown(long time) {
		if(triggerTimer != null) {
			triggerTimer.cancel();
		}
		
		triggerTimer = new CountDownTimer(time, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				if(!finalizeGame) {
					triggerTimeSeconds--;	
				}
			}
			
			@Override
			public void onFinish() {
				triggerTimeSeconds = 0;		
			}
		}.start();
	}


	/**
	 * Also restarts with a shorter time after a penalty: 25 seconds left drop to 15, and a new
	 * 15000 ms timer replaces the old one.
	 */
	public void countdown(long time) {
		if(timer != null) {
			timer.cancel();
		}	
		
		timer = new CountDownTimer(time, 1000) {	
			
			@Override
			public void onTick(long millisUntilFinished) {
				if(!finalizeGame) {					
					timeSeconds--;
				}
			}
	
			@Override
			public void onFinish() {

				Log.d("MEMORY_BUBBLES", "total_Score: " + totalScore);
				// When time runs out before all repeats are found, the listener hears of it before
				// the count is set to 0.
				if(repeatedBubblesNumberPositive < repeatBubblesLimit && !isLevelComplete) {
					if(onNotified != null)
						onNotified.onNotified(appContext);
				}
				timeSeconds = 0;
			}
		}.start();
	}
	
	/**
	 * Returns 0 when the tap hits an untapped repeat, 1 when it hits another bubble while time is
	 * left, which costs 50 points and 10 seconds, and -1 otherwise. Repeats are checked first, and
	 * a tap that scores is never penalized.
	 */
	public int validateClickedBubble(float x, float y) {
		int i = 0;
		int result = -1;
		boolean check = false;
		// With no repeats shown yet, any hit bubble is penalized here, and decreased makes the
		// later scan skip the same tap.
		if(bubblesToRepeat.size() == 0) {
			
			if(!decreased) {
				for(Bubble b : bubbles) {
					Rect r = b.getBackground().getBounds();
					
					if(( x > r.left && x < r.right) && ( y > r.top && y < r.bottom)) {					
							if(timeSeconds > 0) {
								levelScore -= 50;
								timeSeconds -= 10;
								countdown(timeSeconds*1000);
								decreased = true;
								b.setWasClicked(true);
								result = 1;
								break;
	
							}
	
					}
				}

				if(!decreased)
				for(Bubble b : bubblesRed) {
					Rect r = b.getBackground().getBounds();
					
					if(( x > r.left && x < r.right) && ( y > r.top && y < r.bottom)) {					
							if(timeSeconds > 0) {
								levelScore -= 50;
								timeSeconds -= 10;
								countdown(timeSeconds*1000);
								decreased = true;
								b.setWasClicked(true);
								result = 1;
								break;
							}
	
					}
				}
	
				if(!decreased)
				for(Bubble b : bubblesGreen) {
					Rect r = b.getBackground().getBounds();
					
					if(( x > r.left && x < r.right) && ( y > r.top && y < r.bottom)) {					
							if(timeSeconds > 0) {
								levelScore -= 50;
								timeSeconds -= 10;
								countdown(timeSeconds*1000);
								decreased = true;
								b.setWasClicked(true);
								result = 1;
								break;
							}
	
					}
				}
			}
	
		} else {
			// The loop does not stop at the first hit, so overlapping repeats under one tap each
			// count.
			for(Bubble b : bubblesToRepeat) {
				Rect r = b.getBackground().getBounds();
				
				if(( x > r.left && x < r.right) && (y > r.top && y < r.bottom)) {
	
					if(!b.isWasClicked()) {
						repeatedBubblesNumberPositive++;	
						
						result = 0;
	
						levelScore += 100;
	
						if(repeatedBubblesNumberPositive == this.repeatBubblesLimit) {
	
							if(repeatedBubblesNumberPositive == this.maxLevelNumber) {
	
							}
	
							// Banks the level: with levelScore 150 and 12 seconds left, the total
							// rises by 150 + 2000 + 120 = 2270, after which the level score and
							// the time are cleared.
							totalScore += (levelScore + 2000 + (timeSeconds * 10));
	
							levelScore = 0;
							timeSeconds = 0;
							finalizeGame = true;
							setLevelComplete(true);
						}
						
						b.setWasClicked(true);
						check = true;
						
					} 
				} 
				i++;
			}
		}

		// Reached when no untapped repeat was hit; base, red and green bubbles are scanned in that
		// order and only the first hit is charged.
		if(!check) {
		
			if(!decreased) {
				for(Bubble b : bubbles) {
					Rect r = b.getBackground().getBounds();
					if(( x > r.left && x < r.right) && ( y > r.top && y < r.bottom)) {
						
							if(timeSeconds > 0) {
								levelScore -= 50;
								timeSeconds -= 10;
								countdown(timeSeconds*1000);
								decreased = true;
								b.setWasClicked(true);
								result = 1;
								break;
							}
															
					}
				}
			}
			
			if(!decreased) {
				for(Bubble b : bubblesRed) {
					Rect r = b.getBackground().getBounds();
					if(( x > r.left && x < r.right) && ( y > r.top && y < r.bottom)) {
						
							if(timeSeconds > 0) {
								levelScore -= 50;
								timeSeconds -= 10;
								countdown(timeSeconds*1000);
								decreased = true;
								b.setWasClicked(true);
								result = 1;
								break;
							}
															
					}
				}
			}
	
			if(!decreased) {
				for(Bubble b : bubblesGreen) {
					Rect r = b.getBackground().getBounds();
					if(( x > r.left && x < r.right) && ( y > r.top && y < r.bottom)) {
	
							if(timeSeconds > 0) {
								levelScore -= 50;
								timeSeconds -= 10;
								countdown(timeSeconds*1000);
								decreased = true;
								b.setWasClicked(true);
								result = 1;
								break;
							}
															
					
					}
				}
			}
	
			// Re-arms the penalty for the next tap.
			decreased = false;
		}
		
		return result;
		
	}
	
	public boolean isFinalizeGame() {
		return this.finalizeGame;	
	}

	public CountDownTimer getTimer() {
		return this.timer;
	}
	
	public CountDownTimer getTriggerTimer() {
		return triggerTimer;
	}
	
	public boolean isLevelComplete() {
		return this.isLevelComplete;
	}

	public void setLevelComplete(boolean isLevelComplete) {
		this.isLevelComplete = isLevelComplete;
	}

	public boolean isLevelFailed() {
		return this.isLevelFailed;
	}

	public void setLevelFailed(boolean isLevelFailed) {
		this.isLevelFailed = isLevelFailed;
	}

	public int getTimeLimit() {
		return this.timeLimit;
	}
	
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}
	
	public int getTimeSeconds() {
		return this.timeSeconds;
	}

	public void setTimeSeconds(int timeSeconds) {
		this.timeSeconds = timeSeconds;
	}

	public int getRepeatedBubblesNumberPositive() {
		return this.repeatedBubblesNumberPositive;
	}
	
	public int getBubbleLimit() {
		return this.bubbleLimit;
	}
	
	public void setBubbleLimit(int bubbleLimit) {
		this.bubbleLimit = bubbleLimit;
	}

	public int getIntervalCounter() {
		return this.intervalCount;
	}
	
	public void setIntervalCounter(int intervalCounter) {
		this.intervalCount = intervalCounter;
	}

	public int getRepeatBubblesLimit() {
		return this.repeatBubblesLimit;
	}
	
	public void setRepeatBubblesLimit(int repeatBubblesLimit) {
		this.repeatBubblesLimit = repeatBubblesLimit;
	}
	
	public void resetBubblesPositions() {
		boundsSetForTheFirstTime = true;
	}

	public int getLevelNumber() {
		return levelNumber;
	}

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}
	
	public void setStopDrawing(boolean stop) {
		this.stopDrawing = stop;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	/**
	 * Prepares the next level. pause and stopDrawing keep the frame loop from releasing or drawing
	 * while the lists are rebuilt. Base bubble flags, repeat slots, delays, speeds and swing data
	 * are chosen again. bubbleLimit, intervalCount, timeSeconds, triggerTimeSeconds, levelNumber
	 * and the scores are left as they are and have their own setters.
	 */
	public void invalidate() {
		this.pause = true;
		this.stopDrawing = true;
		this.positions = new ArrayList<>();
		bubblesRed.removeAll(bubblesRed);
		bubblesGreen.removeAll(bubblesGreen);
		
		// Records which base images were shown, not counting repeats, as material for the red and
		// green variants of the next level.
		for(Bubble b : bubblesToBeDrawn) {
			if(!b.wasRepeated()) {
				for(int i = 0; i < 20; i++) {
					if(b.getResId() == helper.imageArray[i]) {
						positions.add(i);
					}
				}
			}
		}		
		bubblesToRepeat.removeAll(bubblesToRepeat);
		bubblesToBeDrawn = new ArrayList<Bubble>();

		for(Bubble b : bubbles) {
			if(b.isWasClicked()) b.setWasClicked(false);
			if(b.wasTriggered()) b.setWasTriggered(false);
			if(b.wasRepeated()) b.setWasRepeated(false);
		}
		
		chooseRepeatShowTimes();
		chooseBubblesDelays();
		chooseMovingSpeed();
		chooseSwingSpeed();
		fillSwingRanges();
		repeatedBubblesNumberPositive = 0;
		alternateLimit = 0;
		pause = false;
		stopDrawing = false;
		finalizeGame = false;
		setLevelComplete(false);
		getStartTime = true;
		boundsSetForTheFirstTime = true;
		
	}
	
	/**
	 * Both countdowns start together; the release schedule lines up only when triggerTimeSeconds
	 * and timeLimit hold the same value here.
	 */
	public void startCountdown() {
		countdown(this.timeLimit * 1000);
		triggerCountdown(this.triggerTimeSeconds * 1000);
	}

	public int getLevelScore() {
		return levelScore;
	}

	public void setLevelScore(int levelScore) {
		this.levelScore = levelScore;
	}

	public String getScoreLabel() {
		return scoreLabel;
	}

	public void setScoreLabel(String scoreLabel) {
		this.scoreLabel = scoreLabel;
	}

	public String getTimeLabel() {
		return timeLabel;
	}

	public void setTimeLabel(String timeLabel) {
		this.timeLabel = timeLabel;
	}

	public String getLevelLabel() {
		return levelLabel;
	}

	public void setLevelLabel(String levelLabel) {
		this.levelLabel = levelLabel;
	}

	public int getMaxLevelNumber() {
		return maxLevelNumber;
	}

	public void setMaxLevelNumber(int maxLevelNumber) {
		this.maxLevelNumber = maxLevelNumber;
	}

	public long getTimePaused() {
		return timePaused;
	}

	public void setTimePaused(long timePaused) {
		this.timePaused = timePaused;
	}

	public long getTimeUnpaused() {
		return timeUnpaused;
	}

	public void setTimeUnpaused(long timeUnpaused) {
		this.timeUnpaused = timeUnpaused;
	}

	public long getBias() {
		return bias;
	}

	public void setBias(long bias) {
		this.bias = bias;
	}
	
	public void incrementBias(long b) {
		this.bias += b;
	}

	/**
	 * Suspending only sets the flag: the current frame finishes, then run() waits on pauseLock
	 * until a resume notifies it.
	 */
	public void setThreadSuspended(boolean state) {

		if(state) {
			synchronized(pauseLock) {
				threadSuspended = true;
			}
		} else {
			synchronized(pauseLock) {
				threadSuspended = false;
				pauseLock.notifyAll();
			}
		}
		
	}

	public void setTrainingMode(boolean trainingMode) {
		this.trainingMode = trainingMode;
	}

	public void setBoundsSetForTheFirstTime(boolean state) {
		this.boundsSetForTheFirstTime = state;
	}

	public void setTriggerTimeSeconds(int triggerTimeSeconds) {
		this.triggerTimeSeconds = triggerTimeSeconds;
	}

	public String getBubblesPoppedLabel() {
		return bubblesPoppedLabel;
	}

	public void setBubblesPoppedLabel(String bubblesPoppedLabel) {
		this.bubblesPoppedLabel = bubblesPoppedLabel;
	}

	public void setOnNotified(onNotifiedListener listener) {
		this.onNotified = listener;
	}

	public onNotifiedListener getOnNotified() {
		return this.onNotified;
	}
	
}
