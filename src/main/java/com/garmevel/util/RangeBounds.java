/*
 * Mutable pair of int limits, minValue and maxValue, with nothing enforcing their order.
 */
package com.garmevel.util;

final class RangeBounds {
	public int minValue;
	public int maxValue;
}
