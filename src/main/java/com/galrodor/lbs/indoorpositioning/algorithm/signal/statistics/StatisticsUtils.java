package com.galrodor.lbs.indoorpositioning.algorithm.signal.statistics;

import java.util.List;

/**
 * Statistics over plain lists of samples, as used by the positioning algorithms.
 */
public class StatisticsUtils {

	/**
	 * Arithmetic mean of the values; an empty list gives 0.0.
	 */
	public static double mean(List<Double> values) {
		double sum = 0.0;
		if (values.isEmpty()) {
			return sum;
		}
		for (double value : values) {
			sum += value;
		}
		return sum / values.size();
	}
}
