/*
 * Checks the static rules in ShotDataStandard and the scoring in ShotStats against fixed inputs.
 * The angle standards read shared global state: the shot distance in GlobalConfig and the current
 * user's height in Users. Tests that use them therefore set both first, since the order in which
 * tests run is not fixed. The rev and spin-axis bands are checked without that setup.
 */
package com.bellaza.basketball.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellaza.basketball.stats.basictraining.ShotDataStandard;
import com.bellaza.basketball.stats.basictraining.ShotStats;
import com.bellaza.basketball.usermanager.Users;
import com.bellaza.basketball.utils.configuration.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shot standards, rankings and scores that every shooting screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class ShotRulesTest {

    @Test
    public void angleStandardsFollowTheUsersHeight() {
        GlobalConfig.getGlobalConfig().setShotDistance_M(4.23);
        Users.initUsers(RuntimeEnvironment.getApplication());
        Users.getUsers().getCurrentUser().setHeight_CM(170);
        // At 170 cm and 4.23 m the six bounds are 47..65. 56 lies between 55 and 57, giving
        // PERFECT. 54 lies between 53 and 55, giving GOOD_L, which does not count as no good. 50
        // lies between 47 and 53 and does count as no good.
        assertArrayEquals(new int[]{47, 53, 55, 57, 59, 65}, ShotDataStandard.getAngleStandards_6());
        assertEquals(ShotDataStandard.Ranking.PERFECT, ShotDataStandard.getAngleRanking(56));
        assertEquals(ShotDataStandard.Ranking.GOOD_L, ShotDataStandard.getAngleRanking(54));
        assertFalse(ShotDataStandard.isAngleNoGood(54));
        assertTrue(ShotDataStandard.isAngleNoGood(50));

        // A taller user lowers the perfect angle to 52, so the same 56 that ranked PERFECT at 170
        // cm now ranks MUCH.
        Users.getUsers().getCurrentUser().setHeight_CM(200);
        assertEquals(52, ShotDataStandard.getPerfectShotAngle());
        assertEquals(ShotDataStandard.Ranking.MUCH, ShotDataStandard.getAngleRanking(56));
    }

    @Test
    public void revAndSpinAxisBands() {
        assertEquals(ShotDataStandard.Ranking.PERFECT, ShotDataStandard.getRevRanking(135));
        assertTrue(ShotDataStandard.isRevNoGood(100));
        assertEquals(ShotDataStandard.Ranking.GOOD_L, ShotDataStandard.getSpinAxisRanking(-3));
        assertFalse(ShotDataStandard.isSpinAxisNoGood(7));
        assertTrue(ShotDataStandard.isSpinAxisNoGood(12));
    }

    @Test
    public void totalScoreWeighsRankingSteadinessAndStreaks() {
        GlobalConfig.getGlobalConfig().setShotDistance_M(4.23);
        Users.initUsers(RuntimeEnvironment.getApplication());
        Users.getUsers().getCurrentUser().setHeight_CM(170);
        // Rows are angles, revs and spin axes, one column per shot; three identical perfect shots
        // score the full 100.
        double[][] perfect = {{56, 56, 56}, {135, 135, 135}, {3, 3, 3}};
        assertEquals(100, new ShotStats(perfect).getTotalScore(), 1e-9);
        // One low angle: ranking 75 and steadiness 75 on the angle, streaks 2 of 3.
        double[][] oneLow = {{56, 50}, {135, 135}, {3, 3}};
        assertEquals(83.25, new ShotStats(oneLow).getTotalScore(), 1e-9);
        assertEquals(2, Stats.getSteadiness(new double[]{1, 2, 6}), 1e-9);
    }
}
