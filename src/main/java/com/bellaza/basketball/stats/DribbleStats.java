/*
 * Dribble scoring helpers: each static method passes its arguments unchanged to the matching
 * NativeSupport function and returns that result, so the formulas are computed natively and this
 * class keeps no state of its own.
 */
package com.bellaza.basketball.stats;

import com.bellaza.basketball.services.basketball.NativeSupport;

public class DribbleStats {

	public static double getScore(double power, double frequency,
			double steadiness) {
		return NativeSupport.getDribble_Score(power,frequency,steadiness);
	}

	public static double getExpScore(double score){
		return NativeSupport.getDribble_ExpScore(score);
	}
	
	public static double getDribblePowerBREB(double power) {
		return NativeSupport.getDribble_PowerBREB(power);
	}

	public static double getDribbleVBREB(double frequency) {
		return NativeSupport.getDribble_VBREB(frequency);
	}

	public static double getDribbleSteadinessBREB(double steadiness) {
		return NativeSupport.getDribble_SteadinessBREB(steadiness);
	}
}
