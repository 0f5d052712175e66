/*
 * Whole-session shot scores computed by NativeSupport: each method passes the per-shot arrays of
 * angle, rev and spin axis straight through and returns the native result unchanged. getTotalScore
 * combines all three arrays, and getTotalScoreWithShotMakes adds a fourth array of shot makes.
 */
package com.bellaza.basketball.stats;

import com.bellaza.basketball.services.basketball.NativeSupport;

public class ShotStats {
	
	public static double getAngleRankingScoreSum(double[] angle) {
		return NativeSupport.getShot_AngleRankingScoreSum(angle);
	}

	public static double getRevRankingScoreSum(double[] shotRev) {
		return NativeSupport.getShot_RevRankingScoreSum(shotRev);
	}


	public static double getSpinAxisRankingScoreSum(double[] spinAxis) {
		return NativeSupport.getShot_SpinAxisRankingScoreSum(spinAxis);
	}

	public static double getAngleSteadinessScore(double[] angle) {
		return NativeSupport.getShot_AngleSteadinessScore(angle);
	}


	public static double getRevSteadinessScore(double[] rev) {
		return NativeSupport.getShot_RevSteadinessScore(rev);
	}

	public static double getSpinAxisSteadinessScore(double[] spinAxis) {
		return NativeSupport.getShot_SpinAxisSteadinessScore(spinAxis);
	}

	public static double getTotalScore(double[] shotAngle, double[] shotRev,
			double[] spinAxis) {
		return NativeSupport.getShot_TotalScore(shotAngle,shotRev,spinAxis);
	}

	public static double getTotalScoreWithShotMakes(double[] shotAngle, double[] shotRev,
			double[] spinAxis,double[] shotMakes) {
		return NativeSupport.getShot_TotalScoreWithShotMakes(shotAngle,shotRev,spinAxis,shotMakes);
	}

}
