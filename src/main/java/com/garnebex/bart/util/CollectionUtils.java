package com.garnebex.bart.util;

import java.util.Collection;

/**
 * Null-safe collection checks: a null collection counts as empty.
 */
public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	public static boolean contains(Collection<?> collection, Object object) {
		return collection != null && collection.contains(object);
	}
}
