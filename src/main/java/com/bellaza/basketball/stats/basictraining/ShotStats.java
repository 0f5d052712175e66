/*
 * Scores a basic-training session from parallel per-shot arrays of angle, rev and spin axis. For
 * each measure, the score averages a ranking score, taken from the ShotDataStandard bands, with a
 * steadiness score, taken from the Stats mean absolute deviation. getTotalScore weights those
 * three and adds a streak-based consistency score. The weights sum to 1, so PERFECT, perfectly
 * steady shots score 100.
 */
package com.bellaza.basketball.stats.basictraining;

import com.bellaza.basketball.stats.Stats;

public class ShotStats {

	private final static double maxScore = 100;
	private final static double angleWeight = 0.47;
	private final static double revWeight = 0.19;
	private final static double spinAxisWeight = 0.19;
	private final static double consistencyWeight = 0.15;
	/**
	 * Taken from the angle array length; getConsistencyScore also uses it to index the rev and
	 * spin axis arrays.
	 */
	private int shotAttemps;
	private double[] shotAngle;
	private double[] shotRev;
	private double[] spinAxis;

	// all data should have the same length.
	public ShotStats(double[][] allShotData) {

		// The three rows are kept by reference, so later changes to the caller's arrays show up in
		// every score.
		shotAngle = allShotData[0];
		shotRev = allShotData[1];
		spinAxis = allShotData[2];
		shotAttemps = shotAngle.length;

	}

	public double getAngleSteadiness() {
		return Stats.getSteadiness(shotAngle);

	}

	public double getRevSteadiness() {
		return Stats.getSteadiness(shotRev);

	}

	public double getSpinAxisSteadiness() {
		return Stats.getSteadiness(spinAxis);

	}

	public double getAngleMax() {
		return Stats.getMax(shotAngle);
	}

	public double getRevMax() {
		return Stats.getMax(shotRev);
	}

	public double getSpinAxisMax() {
		return Stats.getMax(spinAxis);
	}

	public double getAngleMin() {
		return Stats.getMin(shotAngle);
	}

	public double getRevMin() {
		return Stats.getMin(shotRev);
	}

	public double getSpinAxisMin() {
		return Stats.getMin(spinAxis);
	}

	public double getAngleAverage() {
		return Stats.getAverage(shotAngle);
	}

	public double getRevAverage() {
		return Stats.getAverage(shotRev);
	}

	public double getSpinAxisAverage() {
		return Stats.getAverage(spinAxis);
	}

	public double getAngleRankingScoreSum() {
		double res = 0;
		for (double d : shotAngle) {

			// Values are truncated to int before ranking, so 56.9 ranks as 56; each shot adds at
			// most 100 / n, so the sum runs from 25 to 100.
			res += getAngleRankingScore(ShotDataStandard
					.getAngleRanking((int) d), shotAngle.length);

		}
		return res;
	}

	public double getRevRankingScoreSum() {
		double res = 0;
		for (double d : shotRev) {
			res += getAngleRankingScore(ShotDataStandard.getRevRanking((int) d), shotRev.length);
		}
		return res;

	}

	public double getSpinAxisRankingScoreSum() {
		double res = 0;
		for (double d : spinAxis) {
			res += getAngleRankingScore(ShotDataStandard
					.getSpinAxisRanking((int) d), spinAxis.length);
		}
		return res;

	}

	public double getAngleSteadinessScore() {
		// The deviation limit is twice the band step: 12 for angle, 60 for rev and 20 for spin
		// axis.
		return this.getSteadinessScore(this.getAngleSteadiness(), 2 * ShotDataStandard.angleStep);
	}

	public double getRevSteadinessScore() {
		return this.getSteadinessScore(this.getRevSteadiness(), 2 * ShotDataStandard.revStep);

	}
	public double getSpinAxisSteadinessScore() {
		return this.getSteadinessScore(this.getSpinAxisSteadiness(),
				2 * ShotDataStandard.spinAxisStep);

	}


	// share of maxScore earned by one shot's ranking, spread over shotAttemps shots
	private static double getAngleRankingScore(int ranking, int shotAttemps) {
		// Each shot earns (4 - |4 - ranking|) / 4 of its share: PERFECT earns 100/n, one band off
		// 75/n, two off 50/n and three off 25/n; the % leaves a distance of at most 3 unchanged.
		return (ShotDataStandard.Ranking.PERFECT - Math
				.abs(ShotDataStandard.Ranking.PERFECT - ranking)
				% ShotDataStandard.Ranking.PERFECT) * (maxScore / shotAttemps)/ShotDataStandard.Ranking.PERFECT;
	}

	private double getSteadinessScore(double steadiness, double standardSteadiness) { 
		// Linear from 100 at zero deviation down to 0 at the limit, and 0 beyond it; e.g. an angle
		// deviation of 3 against 12 gives 75.
		if (steadiness > standardSteadiness)
			return 0;
		else
			return (standardSteadiness - steadiness) / standardSteadiness * 100;
	}

	private double getConsistencyScore() {
		double consistentGoodCount = 0;
		double consistentGoodSum = 0;
		double consistentTightCount = 0;
		double consistentTightSum = 0;
		double currentScore = 0;
		for (int i = 0; i < shotAttemps; i++) {
			// Per-shot score with a share of one shot, so it reaches at most 85 (100 times the
			// three weights).
			currentScore = getAngleRankingScore(ShotDataStandard
							.getAngleRanking((int) shotAngle[i]), 1) * angleWeight
					+ getAngleRankingScore(ShotDataStandard
							.getRevRanking((int) shotRev[i]), 1) * revWeight
					+ getAngleRankingScore(ShotDataStandard
							.getSpinAxisRanking((int) spinAxis[i]), 1) * spinAxisWeight;
			// streaks of good shots grow by 0.5 per shot and reset on a miss
			if (currentScore > maxScore
					* (angleWeight + revWeight + spinAxisWeight) * 0.7) {
				consistentGoodCount += 0.5;
			} else {
				consistentGoodCount = 0;
			}
			consistentGoodSum += consistentGoodCount;
			// Tight streaks use the 90% threshold (76.5); any shot above it also extends the good
			// streak, whose threshold is 59.5.
			if (currentScore > maxScore
					* (angleWeight + revWeight + spinAxisWeight) * 0.9) {
				consistentTightCount += 0.5;
			} else {
				consistentTightCount = 0;
			}
			consistentTightSum += consistentTightCount;

		}
		// Divides by n(n+1)/2 in int arithmetic, which is exact because n(n+1) is even; it equals
		// the total of one full streak sum, e.g. 4 tight shots give (5 + 5) / 10 * 100 = 100, and
		// with no shots the result is NaN.
		return (consistentGoodSum + consistentTightSum)
				/ ((shotAttemps + 1) * shotAttemps / 2) * maxScore;
	}

	public double getTotalScore() {

		// The ranking sum and the steadiness score both run from 0 to 100, so their mean times the
		// weight caps the three measures at 47, 19 and 19 points.
		double angleScore = (this.getAngleRankingScoreSum() + this
				.getAngleSteadinessScore()) / 2 * angleWeight;
		double revScore = (this.getRevRankingScoreSum() + this
				.getRevSteadinessScore()) / 2 * revWeight 	;
		double spinAxisScore = (this.getSpinAxisRankingScoreSum() + this
				.getSpinAxisSteadinessScore())/ 2 * spinAxisWeight;
		double consistencyScore = this.getConsistencyScore()* consistencyWeight;
		return angleScore + revScore + spinAxisScore+consistencyScore; 
	}

}
