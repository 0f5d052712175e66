/*
 * Release-time scoring helpers that forward each call unchanged to NativeSupport; getScore
 * combines release time with backspin revolutions and angle, and getExpScore also takes the number
 * of shot attempts.
 */
package com.bellaza.basketball.stats;

import com.bellaza.basketball.services.basketball.NativeSupport;

public class ReleaseTimeStats {

	public static double getScore(double relTime, double backSpinRev,
			double backSpinAngle) {
		return NativeSupport.getReleaseTime_Score(relTime,backSpinRev,backSpinAngle);
	}
	
	public static double getExpScore(double score, int shotAttempts){
		return NativeSupport.getReleaseTime_ExpScore(score,shotAttempts);
	}

	public static double getRelTimeBREB(double relTime) {
		return NativeSupport.getReleaseTime_BREB(relTime);
	}

}
