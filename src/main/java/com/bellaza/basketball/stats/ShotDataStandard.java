/*
 * Shot thresholds and rankings backed by NativeSupport: the five angle band boundaries are built
 * in Java around a shot angle read from NativeSupport, while every ranking, perfect-angle and
 * no-good check is passed straight to NativeSupport. The Ranking codes name the possible ranking
 * values, with PERFECT at 4 in the middle of 1 to 7.
 */
package com.bellaza.basketball.stats;

import com.bellaza.basketball.services.basketball.NativeSupport;

public class ShotDataStandard {

	final static double angleStep = 6;

	public static int[] getAngleStandards_5() {
		
		int shotAngle = (int) getShotAngle();
		// The native angle is truncated, then raised by one to give the centre; e.g. 49.7 gives
		// centre 50 and boundaries {41, 47, 50, 53, 59}.
		return buildStandards(shotAngle+1, angleStep, spanDivisor);

	}

	private final static double spanDivisor = 3;

	private static int[] buildStandards(int standardShotAngle, double angleStep,
			double spanDivisor) {
		// Outer boundaries lie spanDivisor * angleStep / 2 from the centre and inner ones
		// angleStep / 2, each truncated toward zero; the parameters shadow the static fields of
		// the same names.
		return new int[] {
				(int) (standardShotAngle - spanDivisor * angleStep/2),
				(int) (standardShotAngle - angleStep/2),
				standardShotAngle,
				(int) (standardShotAngle + angleStep/2),
				(int) (standardShotAngle + spanDivisor * angleStep/2) };
	}

	/**
	 * Ranking codes ordered from too low (1) through PERFECT (4) to too high (7).
	 */
	public class Ranking {
		public static final int NOT_ENOUGH = 1;
		public static final int ENOUGH = 2;
		public static final int GOOD_L = 3;
		public static final int PERFECT = 4;
		public static final int GOOD_G = 5;
		public static final int MUCH = 6;
		public static final int TOO_MUCH = 7;
	}

	public static int getAngleRanking(int shotAngle) {
		return NativeSupport.getShot_AngleRanking(shotAngle);
	}

	
	public static int getRevRanking(int rev) {
		return NativeSupport.getShot_RevRanking(rev);
	}

	
	public static int getSpinAxisRanking(int spinAxis) {
		return NativeSupport.getShot_SpinAxisRanking(spinAxis);
	}

	
	public static int getPerfectShotAngle(){
		return NativeSupport.getShot_PerfectShotAngle();
	}
	
	private static double getShotAngle(){
		return NativeSupport.getShot_ShotAngle_D();
	}
	
	public static int getSingleShotRanking(int shotAngle, int rev, 
			int spinAxis)
	{
		return NativeSupport.getShot_SingleShotRanking(shotAngle, rev, spinAxis);
	}

	public static int getSingleShotRanking(int rev, int spinAxis)
	{
		return NativeSupport.getShot_SingleShotRanking_(rev,spinAxis);
	}
	
	public static boolean isAngleNoGood(int shotAngle)
	{
		return NativeSupport.isShot_AngleNoGood(shotAngle);
	}
	public static boolean isRevNoGood(int rev)
	{
		return NativeSupport.isShot_RevNoGood(rev);
	}
	
	public static boolean isSpinAxisNoGood(int spinAxis)
	{
		return NativeSupport.isShot_SpinAxisNoGood(spinAxis);
	}

}
