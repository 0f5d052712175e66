/*
 * Descriptive statistics over number arrays: mean, mean absolute deviation (called steadiness
 * here), max and min. The double[] and float[] paths return 0 for a null array. The Double[] and
 * ArrayList paths unbox every element and do not check for null. An empty array gives NaN for
 * averages and deviations.
 */
package com.bellaza.basketball.stats;

import java.util.ArrayList;

public class Stats {

	public static double getSteadiness(final double[] arrayDouble) {
		return Stats.calculate_AVEDEV(arrayDouble);

	}

	/**
	 * The raw list is copied into a Double[], so every element must be a Double; any other type
	 * makes toArray throw ArrayStoreException, and a null element fails on unboxing.
	 */
	public static double getSteadiness(final ArrayList arrayListDouble) {
		final Double[] arrayDouble = new Double[arrayListDouble.size()];
		arrayListDouble.toArray(arrayDouble);
		return Stats.calculate_AVEDEV(arrayDouble);

	}

	public static double getSteadiness(final Double[] arrayDouble) {
		return Stats.calculate_AVEDEV(arrayDouble);

	}

	/**
	 * Mean of |x - mean|; e.g. {1, 2, 6} has mean 3 and deviations 2, 1 and 3, which gives 6 / 3 =
	 * 2.
	 */
	public static double calculate_AVEDEV(final Double[] arrayDouble) {
		double sum = 0;

		final double ave = Stats.average(arrayDouble);
		for (int i = 0; i < arrayDouble.length; i++) {
			sum += Math.abs(arrayDouble[i] - ave);
		}
		return sum / arrayDouble.length;
	}

	public static double calculate_AVEDEV(final double[] arrayDouble) {
		double sum = 0;

		// A null array yields 0 instead of throwing; an empty one gives 0 / 0, which is NaN.
		if (arrayDouble != null) {
			final double ave = Stats.average(arrayDouble);
			for (int i = 0; i < arrayDouble.length; i++) {
				sum += Math.abs(arrayDouble[i] - ave);
			}
			sum = sum / arrayDouble.length;
		}

		return sum;
	}

	public static double getAverage(final double[] arrayDouble) {
		return Stats.average(arrayDouble);
	}

	public static float getAverage(final float[] arrayFloat) {
		return Stats.average(arrayFloat);
	}

	public static double getAverage(final Double[] arrayDouble) {
		return Stats.average(arrayDouble);
	}

	public static double getAverage(final ArrayList arrayListDouble) {
		final Double[] arrayDouble = new Double[arrayListDouble.size()];
		arrayListDouble.toArray(arrayDouble);
		return Stats.average(arrayDouble);
	}

	private static double average(final Double[] arrayDouble) {
		double sum;
		sum = 0;
		for (int i = 0; i < arrayDouble.length; i++) {
			sum += arrayDouble[i];
		}
		return sum / arrayDouble.length;
	}

	private static double average(final double[] arrayDouble) {
		double sum = 0;
		if (arrayDouble != null) {
			for (int i = 0; i < arrayDouble.length; i++) {
				sum += arrayDouble[i];
			}

			sum = sum / arrayDouble.length;
		}
		return sum;
	}

	private static float average(final float[] arrayFloat) {

		// Sums in float, so long arrays lose more precision than the double overloads.
		float sum = 0;

		if (arrayFloat != null) {
			for (int i = 0; i < arrayFloat.length; i++) {
				sum += arrayFloat[i];
			}

			sum = sum / arrayFloat.length;
		}
		return sum;
	}

	public static double getMax(final double[] arrayDouble) {
		double res;
		// A null array gives 0, but an empty non-null array fails at arrayDouble[0] with
		// ArrayIndexOutOfBoundsException; the length-1 branch gives the same result the loop
		// would.
		if (arrayDouble == null) {
			res = 0;
		} else if (arrayDouble.length == 1) {
			res = arrayDouble[0];
		} else {
			res = arrayDouble[0];
			for (int i = 1; i < arrayDouble.length; i++) {
				if (res < arrayDouble[i]) {
					res = arrayDouble[i];
				}
			}

		}
		return res;
	}

	public static double getMin(final double[] arrayDouble) {
		double res;
		if (arrayDouble == null) {
			res = 0;
		} else if (arrayDouble.length == 1) {
			res = arrayDouble[0];
		} else {
			res = arrayDouble[0];
			for (int i = 1; i < arrayDouble.length; i++) {
				if (res > arrayDouble[i]) {
					res = arrayDouble[i];
				}
			}

		}
		return res;
	}

}
