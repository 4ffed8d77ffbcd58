/*
 * Lets an adapter say whether the row at a position may be dismissed.
 */
package com.garnebex.bart.adapter;

public interface SelectiveSwipeDismissAdapter {

	public boolean canDismissItem(int position);

}
