package com.rennenia.bubblesbraingames.utils;

import java.util.Set;

/**
 * Stand-in for Google Play in-app billing's inventory: the SKUs the player owns.
 */
public class Inventory {

	private final Set<String> purchases;

	Inventory(Set<String> purchases) {
		this.purchases = purchases;
	}

	public boolean hasPurchase(String sku) {
		return purchases.contains(sku);
	}
}
