/*
 * Holds the mutable state of one bubble: two drawables, a resource id, a run number and five
 * boolean flags. Each is read and written through a plain getter and setter with no checks or side
 * effects. With no constructor declared, a new instance starts with null drawables, zero numbers
 * and every flag false.
 */
package com.rennenia.bubblesbraingames.memorybubbles.bubble;

import android.graphics.drawable.Drawable;

public class Bubble {
	
	private Drawable background;
	private Drawable flag;
	/**
	 * Not initialized explicitly, but as a boolean field it also starts false.
	 */
	private boolean wasClicked;
	private boolean swingRight = false;
	private boolean wasTriggered = false;
	private int runNumber;
	private boolean wasRepeated = false;
	private boolean toBeRemoved = false;
	private int resId;
	
	public Drawable getBackground() {
		return background;
	}
	
	public void setBackground(Drawable background) {
		this.background = background;
	}
	
	public boolean isWasClicked() {
		return wasClicked;
	}
	
	public void setWasClicked(boolean wasClicked) {
		this.wasClicked = wasClicked;
	}
	
	public boolean isSwingRight() {
		return swingRight;
	}
	
	public void setSwingRight(boolean swingRight) {
		this.swingRight = swingRight;
	}
	
	/**
	 * The wasTriggered and wasRepeated getters drop the is prefix, so callers use the field names
	 * as method names.
	 */
	public boolean wasTriggered() {
		return wasTriggered;
	}
	
	public void setWasTriggered(boolean wasTriggered) {
		this.wasTriggered = wasTriggered;
	}
	
	public int getRunNumber() {
		return runNumber;
	}
	
	public void setRunNumber(int runNumber) {
		this.runNumber = runNumber;
	}
	
	public boolean wasRepeated() {
		return wasRepeated;
	}
	
	public void setWasRepeated(boolean wasRepeated) {
		this.wasRepeated = wasRepeated;
	}

	public Drawable getFlag() {
		return flag;
	}

	public void setFlag(Drawable flag) {
		this.flag = flag;
	}

	public boolean isToBeRemoved() {
		return toBeRemoved;
	}

	public void setToBeRemoved(boolean toBeRemoved) {
		this.toBeRemoved = toBeRemoved;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
