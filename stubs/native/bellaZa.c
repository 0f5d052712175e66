/*
 * Stand-in for libbellaZa, the native sensor library behind
 * com.bellaza.basketball.services.basketball.NativeSupport. It implements every native method of
 * that class with plain rules:
 *
 * Packet contract (ball: 10 little-endian uint16 words w0..w9; net: 3 words w0..w2).
 *   w0 is the event code of NativeSupport.EventType. Each packet becomes one event, handed to
 *   NativeSupport.invokeServiceCallbacks(code, out) with out a double[28] (unset entries 0).
 *   - Ball events that are LogEvents (1 in-air end, 3 catch, 4 discrete dribble, 5 dribble,
 *     6 hands off, 9 shot): out[0] = w1 (device time, ms), out[1] = 1 (dispatching), and w2..w9
 *     go to these entries of the event's layout:
 *       1 in-air end: scoreState[2] inAirEndTime[11] releaseFinishTime[12] angleByForce[13]
 *                     spinAxis[9] sumForceXYZ[7] sumForceZ[3] rotation[10]
 *       3 catch:      scoreState[2] inAirEndTime[11] releaseFinishTime[12] catchType[15]
 *                     revRpm[16] dispatchDelay[14] angleByForce[13] spinAxis[9]
 *       4 discrete dribble: timestamp[2]
 *       5 dribble:    timestamp[2] countInRow[3] countInTotal[4] instantV[5] averageV[6]
 *                     steadiness[9] force[11] consecutiveForce[12]
 *       6 hands off:  rev[2] angle[3] fruTime[4]
 *       9 shot:       scoreState[2] rev[14] angle[15] releaseTime[16] angleByForce[13]
 *                     spinAxis[9] flyingTime[26] splash[27]
 *     Values pass as they are, except the shot's release and flying times: ms in the packet,
 *     seconds in the event. A shot ends its flight at w1: inAirEndTime[11] = w1 and
 *     releaseFinishTime[12] = w1 - flying time. A shot is valid (out[17] = 1) and numbered
 *     (out[18]); while a user print is being made (enableSpecUserGenForUID) it carries the uid
 *     in out[19] (high 32 bits) and out[20] (low), generation type 2 and user type 1 (spec),
 *     else type 1 and 3 (default); out[22] is the number of print blocks loaded.
 *   - Every other code (2, 10..15, 51, ... and all net packets): words 1.. go to out[0..].
 *   Every packet handed in is processed: the services feed packets only while they process.
 *   start/stopProcessingBasketballData set what isProcessingBasketballData and
 *   isProcessingBasketNetData report; between start/stopProcessingBasketballTestData each test
 *   packet is also reported as code 21.
 *   Detect modes let through these action events; non-action events (2, 10..15, ...) always pass:
 *     all: every one; shotOnly: 9; dribbleOnly: 4, 5, 51; shotAndPassOnly: 9 and the pass
 *     events 1, 6; shotAndDribble: 9, 4, 5, 51. The catch (3) is reported in every mode.
 *
 * Scores (plain formulas):
 *   shot angle D = 42 + 1.5 * NativeSupport.getShotDistance_M(); perfect angle = round(D).
 *   ranking of v around centre c with step w: 4 + clamp(round((v - c) / w), -3, 3), i.e. 1..7;
 *     angle c = D, w = 3; rev c = 150, w = 30; spin axis c = 0, w = 5. NoGood: ranking not 3..5.
 *   single shot ranking: 4 - the largest |ranking - 4| of its parts (4 perfect, 3 good, ...).
 *   ranking score sum of an array: the mean of 100 - 25 * |ranking - 4| over the shots.
 *   steadiness score of an array: clamp(100 - 100 * sd / (3 * w), 0, 100).
 *   calculate_Steadiness: 100 * (1 - sd / (|mean| + sd)), 100 when sd is 0; getAverage: the mean.
 *   shot total: 0.7 * mean of the three ranking score sums + 0.3 * mean of the three steadiness
 *     scores; with shot makes (1 made, 0 missed): 0.5 * total + 50 * mean(shotMakes).
 *   dribble BREBs (0..100): power 100 p / (p + 100); v 100 v / (v + 2); steadiness clamp(s).
 *   dribble score(p, s, v): the mean of the three BREBs, taking the 2nd argument as the speed and
 *     the 3rd as steadiness; exp score: p / 10.
 *   release time BREB: 100 * 0.5 / (0.5 + t) (t in s); score(t, s, a): (BREB(t) + s + a) / 3;
 *     exp score(s, b): s * b / 10.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define NS(name) JNICALL Java_com_bellaza_basketball_services_basketball_NativeSupport_##name

#define OUT_LEN 28
#define BIT(code) (1u << (code))
#define DRIBBLES (BIT(4) | BIT(5))
#define ACTIONS (BIT(1) | BIT(4) | BIT(5) | BIT(6) | BIT(9))

static int processing, testProcessing, nonFingerPass = 1;
static unsigned passMask = ACTIONS;
static int specUser, shotCount, printBlocks;
static jlong specUid;

static const signed char SLOTS[10][8] = {
    [1] = {2, 11, 12, 13, 9, 7, 3, 10},
    [3] = {2, 11, 12, 15, 16, 14, 13, 9},
    [4] = {2, -1, -1, -1, -1, -1, -1, -1},
    [5] = {2, 3, 4, 5, 6, 9, 11, 12},
    [6] = {2, 3, 4, -1, -1, -1, -1, -1},
    [9] = {2, 14, 15, 16, 13, 9, 26, 27},
};

static jboolean invoke(JNIEnv *env, jclass cls, int code, const double *out) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "invokeServiceCallbacks", "(I[D)Z");
    jdoubleArray arr = (*env)->NewDoubleArray(env, OUT_LEN);
    (*env)->SetDoubleArrayRegion(env, arr, 0, OUT_LEN, out);
    jboolean r = (*env)->CallStaticBooleanMethod(env, cls, m, code, arr);
    (*env)->DeleteLocalRef(env, arr);
    return r;
}

static int passes(int code) {
    if (code == 51) return nonFingerPass;
    if (code >= 0 && code < 32 && (ACTIONS & BIT(code))) return (passMask & BIT(code)) != 0;
    return 1;
}

static double shotDistance(JNIEnv *env, jclass cls) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getShotDistance_M", "()D");
    return (*env)->CallStaticDoubleMethod(env, cls, m);
}

static void decode(JNIEnv *env, jclass cls, jintArray data, int test) {
    jsize n = (*env)->GetArrayLength(env, data);
    jint w[10] = {0};
    (*env)->GetIntArrayRegion(env, data, 0, n < 10 ? n : 10, w);
    int code = w[0];
    double out[OUT_LEN];
    memset(out, 0, sizeof out);
    if (code > 0 && code < 10 && code != 2 && code != 7 && code != 8) {
        out[0] = w[1];
        out[1] = 1;
        for (int i = 0; i < 8; i++)
            if (SLOTS[code][i] >= 0) out[SLOTS[code][i]] = w[i + 2];
        if (code == 9) {
            out[11] = w[1];
            out[12] = w[1] - w[8];
            out[16] /= 1000;
            out[26] /= 1000;
            out[17] = 1;
            out[18] = ++shotCount;
            out[19] = specUser ? (double) (jint) (specUid >> 32) : 0;
            out[20] = specUser ? (double) (jint) (specUid & 0xffffffff) : 0;
            out[22] = printBlocks;
            out[24] = specUser ? 2 : 1;
            out[25] = specUser ? 1 : 3;
        }
    } else {
        for (int i = 1; i < n && i < 10; i++) out[i - 1] = w[i];
    }
    if (passes(code)) invoke(env, cls, code, out);
    if (test) invoke(env, cls, 21, out);
}

JNIEXPORT void NS(startProcessingBasketballData)(JNIEnv *e, jclass c) { processing = 1; }
JNIEXPORT void NS(stopProcessingBasketballData)(JNIEnv *e, jclass c) { processing = 0; }
JNIEXPORT jboolean NS(isProcessingBasketballData)(JNIEnv *e, jclass c) { return processing; }
JNIEXPORT jboolean NS(isProcessingBasketNetData)(JNIEnv *e, jclass c) { return processing; }
JNIEXPORT void NS(startProcessingBasketballTestData)(JNIEnv *e, jclass c) { testProcessing = 1; }
JNIEXPORT void NS(stopProcessingBasketballTestData)(JNIEnv *e, jclass c) { testProcessing = 0; }

JNIEXPORT void NS(onBasketballDataReceived)(JNIEnv *e, jclass c, jintArray d) {
    decode(e, c, d, 0);
}
JNIEXPORT void NS(onBasketNetDataReceived)(JNIEnv *e, jclass c, jintArray d) {
    decode(e, c, d, 0);
}
JNIEXPORT void NS(onTestBasketballDataReceived)(JNIEnv *e, jclass c, jintArray d) {
    decode(e, c, d, testProcessing);
}

static void mode(unsigned mask, int nonFinger) { passMask = mask; nonFingerPass = nonFinger; }
JNIEXPORT void NS(detectAllActions)(JNIEnv *e, jclass c) { mode(ACTIONS, 1); }
JNIEXPORT void NS(detectShotOnly)(JNIEnv *e, jclass c) { mode(BIT(9), 0); }
JNIEXPORT void NS(detectDribbleOnly)(JNIEnv *e, jclass c) { mode(DRIBBLES, 1); }
JNIEXPORT void NS(detectShotAndPassOnly)(JNIEnv *e, jclass c) { mode(BIT(9) | BIT(1) | BIT(6), 0); }
JNIEXPORT void NS(detectShotAndDribble)(JNIEnv *e, jclass c) { mode(BIT(9) | DRIBBLES, 1); }

JNIEXPORT void NS(resetBasketballService)(JNIEnv *e, jclass c) {
    processing = testProcessing = 0;
    shotCount = 0;
    mode(ACTIONS, 1);
}

JNIEXPORT void NS(enableSpecUserGenForUID)(JNIEnv *e, jclass c, jlong uid) {
    specUser = 1;
    specUid = uid;
}
JNIEXPORT void NS(disableSpecUserGen)(JNIEnv *e, jclass c) { specUser = 0; }
JNIEXPORT void NS(loadBasketballShotPrint)(JNIEnv *e, jclass c, jintArray d) { printBlocks++; }

/* While a user print is being made: saved as code 43 with the uid in [0], [1] and the shots in [13]. */
JNIEXPORT void NS(saveShotPrints)(JNIEnv *e, jclass c) {
    if (!specUser || shotCount == 0) return;
    double out[OUT_LEN] = {0};
    out[0] = (double) (jint) (specUid >> 32);
    out[1] = (double) (jint) (specUid & 0xffffffff);
    out[13] = shotCount;
    invoke(e, c, 43, out);
}

/* ---- scores ---- */

static double clamp(double v, double lo, double hi) { return v < lo ? lo : v > hi ? hi : v; }

static double angleD(JNIEnv *e, jclass c) { return 42 + 1.5 * shotDistance(e, c); }

static int ranking(double v, double centre, double step) { return 4 + (int) clamp(round((v - centre) / step), -3, 3); }

static double mean(const double *v, int n) {
    double s = 0;
    for (int i = 0; i < n; i++) s += v[i];
    return n ? s / n : 0;
}

static double sd(const double *v, int n) {
    double m = mean(v, n), s = 0;
    for (int i = 0; i < n; i++) s += (v[i] - m) * (v[i] - m);
    return n ? sqrt(s / n) : 0;
}

/* Copies a Java double[] into buf (at most 1024 values) and returns its length. */
static int get(JNIEnv *e, jdoubleArray a, double *buf) {
    if (!a) return 0;
    int n = (*e)->GetArrayLength(e, a);
    if (n > 1024) n = 1024;
    (*e)->GetDoubleArrayRegion(e, a, 0, n, buf);
    return n;
}

static double rankSum(JNIEnv *e, jdoubleArray a, double centre, double step) {
    double v[1024];
    int n = get(e, a, v);
    double s = 0;
    for (int i = 0; i < n; i++) s += 100 - 25 * abs(ranking(v[i], centre, step) - 4);
    return n ? s / n : 0;
}

static double steadiness(JNIEnv *e, jdoubleArray a, double step) {
    double v[1024];
    int n = get(e, a, v);
    return clamp(100 - 100 * sd(v, n) / (3 * step), 0, 100);
}

JNIEXPORT jdouble NS(getShot_1ShotAngle_1D)(JNIEnv *e, jclass c) { return angleD(e, c); }
JNIEXPORT jint NS(getShot_1PerfectShotAngle)(JNIEnv *e, jclass c) { return (jint) round(angleD(e, c)); }
JNIEXPORT jint NS(getShot_1AngleRanking)(JNIEnv *e, jclass c, jint v) { return ranking(v, angleD(e, c), 3); }
JNIEXPORT jint NS(getShot_1RevRanking)(JNIEnv *e, jclass c, jint v) { return ranking(v, 150, 30); }
JNIEXPORT jint NS(getShot_1SpinAxisRanking)(JNIEnv *e, jclass c, jint v) { return ranking(v, 0, 5); }
JNIEXPORT jboolean NS(isShot_1AngleNoGood)(JNIEnv *e, jclass c, jint v) { return abs(ranking(v, angleD(e, c), 3) - 4) > 1; }
JNIEXPORT jboolean NS(isShot_1RevNoGood)(JNIEnv *e, jclass c, jint v) { return abs(ranking(v, 150, 30) - 4) > 1; }
JNIEXPORT jboolean NS(isShot_1SpinAxisNoGood)(JNIEnv *e, jclass c, jint v) { return abs(ranking(v, 0, 5) - 4) > 1; }

static int worst(int a, int b) { return abs(a - 4) > abs(b - 4) ? a : b; }
JNIEXPORT jint NS(getShot_1SingleShotRanking)(JNIEnv *e, jclass c, jint angle, jint rev, jint spin) {
    int w = worst(worst(ranking(angle, angleD(e, c), 3), ranking(rev, 150, 30)), ranking(spin, 0, 5));
    return 4 - abs(w - 4);
}
JNIEXPORT jint NS(getShot_1SingleShotRanking_1)(JNIEnv *e, jclass c, jint rev, jint spin) {
    return 4 - abs(worst(ranking(rev, 150, 30), ranking(spin, 0, 5)) - 4);
}

JNIEXPORT jdouble NS(getShot_1AngleRankingScoreSum)(JNIEnv *e, jclass c, jdoubleArray a) { return rankSum(e, a, angleD(e, c), 3); }
JNIEXPORT jdouble NS(getShot_1RevRankingScoreSum)(JNIEnv *e, jclass c, jdoubleArray a) { return rankSum(e, a, 150, 30); }
JNIEXPORT jdouble NS(getShot_1SpinAxisRankingScoreSum)(JNIEnv *e, jclass c, jdoubleArray a) { return rankSum(e, a, 0, 5); }
JNIEXPORT jdouble NS(getShot_1AngleSteadinessScore)(JNIEnv *e, jclass c, jdoubleArray a) { return steadiness(e, a, 3); }
JNIEXPORT jdouble NS(getShot_1RevSteadinessScore)(JNIEnv *e, jclass c, jdoubleArray a) { return steadiness(e, a, 30); }
JNIEXPORT jdouble NS(getShot_1SpinAxisSteadinessScore)(JNIEnv *e, jclass c, jdoubleArray a) { return steadiness(e, a, 5); }

static double total(JNIEnv *e, jclass c, jdoubleArray revs, jdoubleArray angles, jdoubleArray spins) {
    double d = angleD(e, c);
    double quality = (rankSum(e, angles, d, 3) + rankSum(e, revs, 150, 30) + rankSum(e, spins, 0, 5)) / 3;
    double steady = (steadiness(e, angles, 3) + steadiness(e, revs, 30) + steadiness(e, spins, 5)) / 3;
    return 0.7 * quality + 0.3 * steady;
}
JNIEXPORT jdouble NS(getShot_1TotalScore)(JNIEnv *e, jclass c, jdoubleArray r, jdoubleArray a, jdoubleArray s) { return total(e, c, r, a, s); }
JNIEXPORT jdouble NS(getShot_1TotalScoreWithShotMakes)(JNIEnv *e, jclass c, jdoubleArray r, jdoubleArray a, jdoubleArray s, jdoubleArray m) {
    double v[1024];
    int n = get(e, m, v);
    return 0.5 * total(e, c, r, a, s) + 50 * mean(v, n);
}

JNIEXPORT jdouble NS(calculate_1Steadiness)(JNIEnv *e, jclass c, jdoubleArray a) {
    double v[1024];
    int n = get(e, a, v);
    double s = sd(v, n);
    return s == 0 ? 100 : 100 * (1 - s / (fabs(mean(v, n)) + s));
}
JNIEXPORT jdouble NS(getAverage)(JNIEnv *e, jclass c, jdoubleArray a) {
    double v[1024];
    int n = get(e, a, v);
    return mean(v, n);
}

static double powerBreb(double p) { return p <= 0 ? 0 : 100 * p / (p + 100); }
static double vBreb(double v) { return v <= 0 ? 0 : 100 * v / (v + 2); }
static double releaseBreb(double t) { return t < 0 ? 0 : 100 * 0.5 / (0.5 + t); }
JNIEXPORT jdouble NS(getDribble_1PowerBREB)(JNIEnv *e, jclass c, jdouble p) { return powerBreb(p); }
JNIEXPORT jdouble NS(getDribble_1VBREB)(JNIEnv *e, jclass c, jdouble v) { return vBreb(v); }
JNIEXPORT jdouble NS(getDribble_1SteadinessBREB)(JNIEnv *e, jclass c, jdouble s) { return clamp(s, 0, 100); }
JNIEXPORT jdouble NS(getDribble_1Score)(JNIEnv *e, jclass c, jdouble p, jdouble v, jdouble s) {
    return (powerBreb(p) + vBreb(v) + clamp(s, 0, 100)) / 3;
}
JNIEXPORT jdouble NS(getDribble_1ExpScore)(JNIEnv *e, jclass c, jdouble p) { return p / 10; }
JNIEXPORT jdouble NS(getReleaseTime_1BREB)(JNIEnv *e, jclass c, jdouble t) { return releaseBreb(t); }
JNIEXPORT jdouble NS(getReleaseTime_1Score)(JNIEnv *e, jclass c, jdouble t, jdouble s, jdouble a) {
    return (releaseBreb(t) + s + a) / 3;
}
JNIEXPORT jdouble NS(getReleaseTime_1ExpScore)(JNIEnv *e, jclass c, jdouble s, jint b) { return s * b / 10; }
