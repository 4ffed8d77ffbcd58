package com.garnebex.bart.util;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.bart.R;

public class WidgetUtils {
	
	/*---------------------------------------------------------------------------
	 * Static Methods
	 */

	public static View getEmptyView(Context context, int id) {
		return getEmptyView(context, context.getString(id));
	}
	
	public static View getEmptyView(Context context, String emptyString) {
		// Inflated without a parent, so the layout's root must be a TextView for this cast.
		TextView emptyView = (TextView) View.inflate(context, R.layout.view_empty_footer, null);
		emptyView.setText(emptyString);
		return emptyView;
	}
	
	/**
	 * Returns true if a {@link ListView} has hit the bottom and is displaying all the content
	 * inside the view or if the last index of the group adapter is close to the bottom of
	 * the list. Returns false if the list holds only header and footer views.
	 * @param view - the {@link ListView} looking for the bottom of its scroll capability.
	 * @param firstVisibleItem - the first visible item in the ListView.
	 * @param visibleItemCount - number of items showing in the ListView.
	 * @param totalItemCount - the total number of items in the ListView.
	 * @return true if the ListView is at the last item.
	 */
	public static boolean hasListHitBottom(ListView view, 
			 							   int firstVisibleItem, 
			 							   int visibleItemCount, 
			 							   int totalItemCount) {
		
		int extraItems = view.getHeaderViewsCount() + view.getFooterViewsCount();
		
		// A list holding only header and footer views never counts as at the bottom.
		if ((totalItemCount - extraItems) <= 0) return false; 
		
		return hasListHitBottom(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * Returns true if a list has hit the bottom, i.e. not all items are visible and the
	 * last visible item is within two items of the end of the list.
	 * @param firstVisibleItem - the first visible item in the list.
	 * @param visibleItemCount - number of items showing in the list.
	 * @param totalItemCount - the total number of items in the list.
	 * @return true if the list is near the last item.
	 */
	public static boolean hasListHitBottom(int firstVisibleItem, 
			 							   int visibleItemCount, 
			 							   int totalItemCount) {
		// Example: 20 items with 8 visible gives true once the first visible index reaches 10 (10
		// + 8 = 18). This is always false when every item fits on screen.
		return (visibleItemCount < totalItemCount && 
				(firstVisibleItem + visibleItemCount) >= totalItemCount - 2);
	}
}
