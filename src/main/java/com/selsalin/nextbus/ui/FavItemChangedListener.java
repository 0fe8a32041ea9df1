package com.selsalin.nextbus.ui;

/**
 * Interface to listen to any change in fav stop collection 
 *
 */
public interface FavItemChangedListener {

	/**
	 * Handle any fav item changed
	 */
	void onFavItemChanged();
}
