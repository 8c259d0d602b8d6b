/*
 * Orders Map elements by the value each holds under a single key; ValueUtil.sortByKeys builds one
 * of these per key.
 */
package com.tormelia.common.util;

import java.util.Comparator;
import java.util.Map;

// Null values sort first; the order is reversed when descending.
@SuppressWarnings("unchecked")
final class MapKeyComparator implements Comparator {
	final String key;
	final boolean descending;

	MapKeyComparator(String key, boolean descending) {
		this.key = key;
		this.descending = descending;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Map m1 = (Map) o1;
		Map m2 = (Map) o2;
		Object obj1 = m1.get(key);
		Object obj2 = m2.get(key);
		int result = 0;
		if (obj1 == null) {
			result = obj2 == null ? 0 : -1;
		} else if (obj2 == null) {
			result = 1;
		} else {
			// Two non-null values must be Comparable with each other, or the cast or compareTo
			// throws ClassCastException.
			Comparable ob1 = (Comparable) obj1;
			result = ob1.compareTo((Comparable) obj2);
		}
		return descending ? result * -1 : result;
	}
}
