/*
 * Ranking thresholds for basic-training shots: boundary arrays are built around ideal values, with
 * the shot angle first corrected for the current user's release height and the configured shot
 * distance. A measured value's ranking is the 1-based index of the first boundary it falls below,
 * or TOO_MUCH past the last. The single-shot and no-good checks then judge how far each ranking
 * sits from PERFECT.
 */
package com.bellaza.basketball.stats.basictraining;

import com.bellaza.basketball.usermanager.Users;
import com.bellaza.basketball.utils.configuration.GlobalConfig;

public class ShotDataStandard {

	/**
	 * Band widths; ShotStats also doubles them to get the deviation limits for its steadiness
	 * scores.
	 */
	final static double angleStep = 6;
	final static double revStep = 30;
	final static double spinAxisStep = 10;
	private final static double spanDivisor = 3;

	/**
	 * Sine of perfectAngle taken in degrees, about 0.695 for 44.
	 */
	public static double getPerfectAngleInBasketOdds() {
		return Math.sin(perfectAngle / degreesPerRadian);
	}

	private final static double perfectAngle = 44;
	private final static double perfectRev = 135;
	private final static double zeroOffset = 0;

	// shot angle corrected for the user's release height and the shot distance
	private static double adjustAngleForHeight(double angle) {
		Users users = Users.getUsers();
		// Without a Users instance the result is -1, so callers then centre their bands on 0,
		// because (int) -1 + 1 is 0.
		if (users == null) {
			return -1;
		}
		double groundShotHeight = users.getCurrentUser().getGroundShotHeight_M();

		double ballBingHeight = 3.05;
		double shotDistance =GlobalConfig.getGlobalConfig().getShotDistance_M();
		// theta = atan(2 * (ballBingHeight - h) / shotDistance + tan(angle)) in degrees; e.g. h =
		// 2.05, distance 4 and angle 44 give atan(0.5 + 0.966), about 55.7.
		double theta = Math.atan(2 * (ballBingHeight - groundShotHeight)
				/ shotDistance
				+ Math.tan(angle / degreesPerRadian))
				* degreesPerRadian;

		return theta;
	}

	public static int[] getAngleStandards_6() {

		int shotAngle = (int) adjustAngleForHeight(perfectAngle);

		// Truncation then +1 sets the centre; for 55.7 the centre is 56 and the boundaries are
		// {47, 53, 55, 57, 59, 65}, so PERFECT covers angles 55 and 56.
		return buildStandardsWithGap(shotAngle + 1, angleStep, spanDivisor);

	}

	public static int[] getAngleStandards_5() {

		int shotAngle = (int) adjustAngleForHeight(perfectAngle);

		// Five boundaries, with the centre itself in place of the narrow PERFECT gap; for centre
		// 56 these are {47, 53, 56, 59, 65}.
		return buildStandards(shotAngle + 1, angleStep, spanDivisor);

	}

	private static double degreesPerRadian = 180.0 / Math.PI;

	public static int[] getRevStandards() {

		// With perfectRev 135 and step 30 the boundaries are {90, 120, 130, 140, 150, 180}, so
		// revs 130 to 139 rank PERFECT.
		return buildStandardsWithGap((int) perfectRev, revStep,
				spanDivisor);
	}

	private static int[] buildStandardsWithGap(int standardShotAngle,
			double angleStep, double gapDivisor) {
		// The outer offsets use the static spanDivisor rather than the gapDivisor argument, and
		// the inner pair sits angleStep / gapDivisor / 2 either side of the centre; the six
		// boundaries give rankings 1 to 7.
		return new int[] { (int) (standardShotAngle - spanDivisor * angleStep
				/ 2), (int) (standardShotAngle - angleStep / 2),
				(int) (standardShotAngle - angleStep / gapDivisor / 2),
				(int) (standardShotAngle + angleStep / gapDivisor / 2),
				(int) (standardShotAngle + angleStep / 2),
				(int) (standardShotAngle + spanDivisor * angleStep / 2) };

	}

	private static int[] buildStandards(int standardShotAngle, double angleStep,
			double spanDivisor) {
		return new int[] { (int) (standardShotAngle - spanDivisor * angleStep
				/ 2), (int) (standardShotAngle - angleStep / 2),
				standardShotAngle,
				(int) (standardShotAngle + angleStep / 2),
				(int) (standardShotAngle + spanDivisor * angleStep / 2) };

	}

	public static int[] getSpinAxisStandards() {
		// Only four boundaries, offset by getSpinAxisRanking to start at GOOD_L: below 0 ranks 3,
		// 0 to 4 ranks PERFECT, 5 to 9 ranks 5, 10 to 19 ranks 6, and 20 or more ranks TOO_MUCH.
		return new int[] { 0, 5, 10, 20 };
	}

	/**
	 * Ranking codes ordered from too low (1) through PERFECT (4) to too high (7); a ranking is a
	 * boundary index plus one, so these codes line up with six-boundary arrays.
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
		// The standards are rebuilt on every call, so the result follows the current user and the
		// configured shot distance.
		int[] angleStandards = getAngleStandards_6();

		for (int i = 0; i < angleStandards.length; i++) {
			if (shotAngle < angleStandards[i]) {
				return i + 1;
			}
		}
		return Ranking.TOO_MUCH;
	}

	public static int getRevRanking(int rev) {
		int[] revStandards = getRevStandards();
		for (int i = 0; i < revStandards.length; i++) {
			if (rev < revStandards[i]) {
				return i + 1;
			}
		}
		return Ranking.TOO_MUCH; // RANKING STARTS FROM 1
	}

	public static int getSpinAxisRanking(int spinAxis) {
		int[] spinAxisStandards = getSpinAxisStandards();

		for (int i = 0; i < spinAxisStandards.length; i++) {
			if (spinAxis < spinAxisStandards[i]) {
				// spin axis rankings start at GOOD_L
				return i + Ranking.GOOD_L;
			}
		}
		return Ranking.TOO_MUCH;

	}
	
	/**
	 * get the perfect shot angle 
	 * @return int
	 */
	public static int getPerfectShotAngle(){
		// Matches the centre used by getAngleStandards_6, e.g. 56 for an adjusted angle of 55.7.
		return (int)adjustAngleForHeight(perfectAngle)+1;

	}
	
	/**
	 * Ranks a single shot by the distance of its angle, rev and spin axis
	 * rankings from PERFECT: returns PERFECT, GOOD_L or 1.
	 */
	
	public static int getSingleShotRanking(int shotAngle, int rev, 
			int spinAxis)
	{
		int res = 0; 
		// Each value is a ranking's distance from PERFECT, where 0 means inside the PERFECT band.
		int angleRanking = Math.abs(Ranking.PERFECT - getAngleRanking(shotAngle));
		int revRanking = Math.abs(Ranking.PERFECT - getRevRanking(rev));
		int spinAxisRanking = Math.abs(Ranking.PERFECT - getSpinAxisRanking(spinAxis));
		// PERFECT needs the angle exactly in band, rev and spin axis at most one step off, and at
		// least one of those two exactly PERFECT (product 0); e.g. distances 0, 1, 0 give PERFECT,
		// but 0, 1, 1 give GOOD_L.
		if((angleRanking == 0) 
				&& (revRanking <= 1) 
				&& (spinAxisRanking <= 1) 
				&& (revRanking*spinAxisRanking == 0)
			)
		{
			res = Ranking.PERFECT;
		}
		else if ((angleRanking <= 1) 
				&& (revRanking <= 1) 
				&& (spinAxisRanking <= 1)
			)
		{
			res = Ranking.GOOD_L;
		}
		else
		{
			res = Ranking.NOT_ENOUGH;
		}
		return res;
		
	}

	public static int getSingleShotRanking(int rev, int spinAxis)
	{
		int res = 0; 
		int revRanking = Math.abs(Ranking.PERFECT - getRevRanking(rev));
		int spinAxisRanking = Math.abs(Ranking.PERFECT - getSpinAxisRanking(spinAxis));
		
		// Without an angle, both rev and spin axis must be exactly PERFECT for a PERFECT result.
		if((revRanking+spinAxisRanking) == 0)
		    res = Ranking.PERFECT;
		else if (revRanking <= 1 && spinAxisRanking <= 1)
		    res = Ranking.GOOD_L;
		else
		    res = Ranking.NOT_ENOUGH;
		
		return res;
	}
	
	public static boolean isAngleNoGood(int shotAngle)
	{
		// True for rankings 1, 2, 6 and 7, meaning more than one band away from PERFECT.
		if (Math.abs(Ranking.PERFECT - getAngleRanking(shotAngle)) > 1)
			return true;
		else
			return false;
	}
	public static boolean isRevNoGood(int rev)
	{
		if (Math.abs(Ranking.PERFECT - getRevRanking(rev)) > 1)
			return true;
		else
			return false;
	}
	
	public static boolean isSpinAxisNoGood(int spinAxis)
	{
		// Spin axis rankings start at 3, so only rankings 6 and 7 (an axis of 10 or more) count as
		// no good.
		if (Math.abs(Ranking.PERFECT - getSpinAxisRanking(spinAxis)) > 1)
			return true;
		else
			return false;		
	}
}
