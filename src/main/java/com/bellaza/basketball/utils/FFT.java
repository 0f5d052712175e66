package com.bellaza.basketball.utils;

/**
 * Discrete Fourier transform of complex samples given as separate real and imaginary arrays of
 * the same length. ifft divides by the length, so ifft(fft(x)) gives x back.
 */
public class FFT {

	public static void fft(double[] pr, double[] pi, double[] fr, double[] fi) {
		transform(pr, pi, fr, fi, -1, 1);
	}

	public static void ifft(double[] fr, double[] fi, double[] pr, double[] pi) {
		transform(fr, fi, pr, pi, 1, fr.length);
	}

	private static void transform(double[] inR, double[] inI, double[] outR, double[] outI, int sign, int divisor) {
		int n = inR.length;
		for (int k = 0; k < n; k++) {
			double re = 0, im = 0;
			for (int t = 0; t < n; t++) {
				double a = sign * 2 * Math.PI * ((long) k * t % n) / n;
				re += inR[t] * Math.cos(a) - inI[t] * Math.sin(a);
				im += inR[t] * Math.sin(a) + inI[t] * Math.cos(a);
			}
			outR[k] = re / divisor;
			outI[k] = im / divisor;
		}
	}
}
