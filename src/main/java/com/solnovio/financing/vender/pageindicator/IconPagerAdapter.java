package com.solnovio.financing.vender.pageindicator;

/**
 * Implemented by pager adapters that supply one icon resource per page.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
