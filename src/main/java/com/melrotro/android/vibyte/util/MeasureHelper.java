/*
 * Keeps two 15-slot ring buffers of heart-rate and stride samples in static fields, shared by
 * every caller. From them it derives an averaged heart rate, a calorie figure and speed with pace.
 * reset clears both buffers, their indexes and the last speed and pace. The buffers start as
 * zeros, and those zeros take part in the averages.
 */
package com.melrotro.android.vibyte.util;

import android.util.Log;

public class MeasureHelper {

	private static MeasureHelper instance = null;
	static int[] heartSamples = new int[15];
	static int nHeartIndex = 0;
	static float[] speedSamples = new float[15];
	static int nSpeedIndex = 0;
	float speed, pace;
	static int nSamplePoint = 0;

	public static MeasureHelper getInstance() {
		if (instance == null) {
			instance = new MeasureHelper();
		}
		return instance;
	}

	public void reset() {
		speed = pace = 0;
		heartSamples = new int[15];
		nHeartIndex = 0;
		speedSamples = new float[15];
		nSpeedIndex = 0;
		nSamplePoint = 0;
	}
	
	/**
	 * 计算心率
	 * 
	 * @param heartRate
	 * @return
	 */
	public int pushHeartRate(int heartRate) {
		// The index advances before the write, so after reset the first sample lands in slot 1 and
		// slot 0 is first written by the 15th push.
		nHeartIndex++;
		nHeartIndex = nHeartIndex >= 15 ? 0 : nHeartIndex;
		heartSamples[nHeartIndex] = heartRate;
		int sum = 0;
		int num = 0;

		for (int i = 0; i < 15; i++) {
			// Only slots below 6 are averaged, unfilled zeros included, and the mean is scaled by
			// 60 with integer division; e.g. after reset, pushing 2 gives 2 * 60 / 15 = 8.
			if (heartSamples[i] < 6) {
				sum += heartSamples[i];
				num++;
			}
		}
		return num == 0 ? 0 : sum * 60 / num;
	}
	
	/**
	 * 计算卡路里
	 * 
	 * @param calories
	 * @param weight
	 * @param inteval
	 * @param currentHeartRate
	 * @return
	 */
	public float computeCalories(float calories, int weight, int inteval, int currentHeartRate) {
		float v1;
		// The weight bands are up to 140, 141 to 166, and above 166. For example, weight 70 gives
		// v1 = (70 - 70/7/3*2)/2 ≈ 31.67, so the two hourly rates are about 0.317 and 0.417, and
		// factor ≈ 0.00128.
		if (weight <= 140)
			v1 = (weight - weight / 7.0f / 3.0f * 2.0f) / 2.0f;
		else if (140 < weight && weight <= 166)
			v1 = (weight - weight / 7.0f / 2.0f) / 2.0f;
		else
			v1 = (weight - weight / 7.0f / 3.0f * 1.0f) / 2.0f;

		float mCaloriePerHour60 = v1 / 100;
		float mCaloriePerHour80 = (v1 + 10) / 100;
		float factor = (mCaloriePerHour80 - mCaloriePerHour60) / 78;
		if (currentHeartRate != 0) {
			// A starting value of at most 0.01 is replaced by a rate interpolated between heart
			// rates 120 and 198. A larger value is kept unless the heart rate is below 120. Either
			// way, the result is then multiplied by inteval.
			if (calories <= 0.01) {
				if (currentHeartRate < 120)
					calories = mCaloriePerHour60;
				else if (currentHeartRate > 198)
					calories = mCaloriePerHour80;
				else
					calories = mCaloriePerHour60 + (currentHeartRate - 120.0f) * factor;
			} else {
				if (currentHeartRate < 120)
					calories = mCaloriePerHour60;
			}
		} else {
			calories = 0;
		}
		calories = calories * inteval;
		return calories;
	}

	public float[] computeSpeedAndPace(int currentHeartRate, float finalStride) {
		nSpeedIndex++;
		nSpeedIndex = nSpeedIndex >= 15 ? 0 : nSpeedIndex;
		speedSamples[nSpeedIndex] = finalStride;

		float sum = 0;
		int num = 0;
		for (int i = 0; i < 15; i++) {
			// The test is on currentHeartRate, not on a slot, so either all 15 slots are summed or
			// none. With none, speed is 0 and pace 60 before the clamps below.
			if (currentHeartRate < 6) {
				sum += speedSamples[i];
				num++;
			}
		}
		if (num != 0) {
			// The mean stride times 3600 gives speed, and pace is 60000 divided by that speed.
			speed = sum * 60 * 60 / num;
			pace = 60000 / speed;
		} else {
			speed = 0;
			pace = 60;
		}

		if (speed < 3000) {
			speed = 0;
		}
		if (pace > 20) {
			pace = 0;
		}
		if (pace > 60) {
			pace = 60;
		}
		Log.e("MeasureHelper", "---------------->   配速 :" + pace + "       速度 :" + speed);
		return new float[] { speed, pace };
	}

}
