/*
 * Generic list adapter that keeps its own copy of the items and lets subclasses order them through
 * the sort hook. Most mutators come in pairs: the short form notifies, and the boolean form lets a
 * caller batch changes and notify once. add sorts only when notifying, addAll and clear always
 * sort, and the insert methods place items by position without sorting. MyTripsAdapter depends on
 * these sort calls to rebuild its header sections.
 */
package com.garnebex.bart.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class EntityListAdapter<T> extends BaseAdapter {

	protected final String TAG = getClass().getSimpleName();

	protected ArrayList<T> mList;

	protected Context mContext;

	public EntityListAdapter(Context context, List<T> items) {
		mContext = context;
		if (items == null) {
			mList = new ArrayList<T>();
		} else {
			// The caller's list is copied, so later changes to it don't reach the adapter.
			mList = new ArrayList<T>(items);
		}
		// sort runs here, before any subclass field initialisers have run.
		sort(mList);
		notifyDataSetChanged();
	}

	public EntityListAdapter(Context context) {
		this(context, null);
	}

	public void add(T object) {
		add(object, true);
	}

	/**
	 * Without notify the item is appended unsorted, and the caller must sort and notify later.
	 */
	protected void add(T object, boolean notify) {
		mList.add(object);
		if (notify) {
			sort(mList);
			notifyDataSetChanged();
		}
	}

	public void addAll(Collection<? extends T> collection) {
		addAll(collection, true);
	}

	public void addAll(Collection<? extends T> collection, boolean notify) {
		if (collection != null) {
			for (T object : collection) {
				// An item equal to one reachable through getItem is skipped. contains goes through
				// the overridable getCount and getItem, not mList directly, and a null element
				// throws there.
				if (!contains(object)) {
					add(object, false);
				}
			}
			sort(mList);
			if (notify) {
				notifyDataSetChanged();
			}
		}
	}

	public void clear() {
		clear(true);
	}

	public void clear(boolean notify) {
		mList.clear();
		// Subclasses rebuild what they derive from the list when sorting it.
		sort(mList);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public boolean contains(T o) {
		for (int i = 0; i < getCount(); i++) {
			if (o.equals(getItem(i))) {
				return true;
			}
		}
		return false;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int index) {
		// An index past the end gives null instead of throwing; a negative index still reaches
		// ArrayList.get.
		return mList.size() > index ? mList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<T> getList() {
		// This is the live list, not a copy, so changes made through it skip both sorting and
		// notification.
		return mList;
	}

	public int getPosition(T object) {
		return mList.indexOf(object);
	}

	public void insert(T object, int index) {
		insert(object, index, true);
	}

	public void insert(T object, int index, boolean notify) {
		// An object already in the list is not added again, but observers are still notified.
		if (!mList.contains(object)) {
			mList.add(index, object);
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void insertAll(List<T> objects, int index) {
		for (T object : objects) {
			if (!mList.contains(object)) {
				// index advances only for inserted items, so the batch keeps its own order; for
				// example, inserting [a, b] at 2 puts a at 2 and b at 3.
				insert(object, index++, false);
			}
		}
		notifyDataSetChanged();
	}

	public void remove(T object) {
		remove(object, true);
	}

	public void remove(T object, boolean notify) {
		mList.remove(object);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void replaceAll(Collection<? extends T> collection) {
		replaceAll(collection, true);
	}

	public void replaceAll(Collection<? extends T> collection, boolean notify) {
		// Clearing without notifying lets observers see a single change once the new items are
		// added.
		clear(false);
		addAll(collection, notify);
	}

	protected void sort(List<T> list) {
		// NOTE: override for custom sorting needs
	}

}
