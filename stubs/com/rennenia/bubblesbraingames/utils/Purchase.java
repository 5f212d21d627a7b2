package com.rennenia.bubblesbraingames.utils;

/**
 * Stand-in for Google Play in-app billing's purchase record.
 */
public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
