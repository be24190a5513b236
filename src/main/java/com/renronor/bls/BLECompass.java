/*
 * Reads the accelerometer and magnetic field sensors, turns the latest pair of readings into a
 * rotation matrix and azimuth, and hands the angle measured from a stored north reference to the
 * subclass through onDirectionChange. start() registers one shared listener on whichever of the
 * two sensors exist, and stop() unregisters it. Each sensor event updates its own array and then
 * recomputes from both arrays. correct() arms a one-shot capture so that the next usable azimuth
 * becomes northRadius, the reference getCorrectYAngel subtracts from.
 */
package com.renronor.bls;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * 蓝牙指南针
 * <p>
 * 1. 启动加速度传感器（加速度值，用于获取手机的倾斜角度）和地磁传感器获取（地磁场的周围值，用于计算手机的旋转角度）
 * <p>
 * 2. 根据加速度传感器和地磁传感器的数更新各自的数值
 * 
 * @ClassName: BLECompass
 * 
 */
public abstract class BLECompass {

	private SensorManager sensorManager;

	private Sensor accSensor;

	private Sensor magSensor;

	private SensorEventListener sensorEventListener;

	float[] accValues = new float[3];

	float[] magValues = new float[3];

	/**
	 * Reference azimuth in radians; it starts at 0, so until correct() or setNorthRadius changes
	 * it, results are measured from azimuth zero.
	 */
	private double northRadius;

	/**
	 * Set by correct() and cleared after a single capture in udpateAngle.
	 */
	private boolean shouldRecord;

	/**
	 * 
	 * @param context
	 *            上下文环境
	 */
	public BLECompass(Context context) {
		// 获取传感器管理器
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		// 获取加速度传感器
		accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// 获取地磁场传感器
		magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// 创建传感器事件监听器实例
		sensorEventListener = new SensorEventListener() {
			private final static String TAG = "Compass";

			private final static boolean DEBUG = false;

			// 传感器精度变化
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}

			// 传感器事件变化，事件值变化
			public void onSensorChanged(SensorEvent event) {
				// 获取事件值
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					magValues = event.values;
				}
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					accValues = event.values;
				}

				calculateOrientation();
			}

			private void log(String msg) {
				if (DEBUG) {
					Log.d(TAG, msg);
				}
			}

			private void calculateOrientation() {
				float[] values = new float[3];
				float[] R = new float[9];

				// 加速度传感器加速度数组 磁场加速度数组
				SensorManager.getRotationMatrix(R, null, accValues, magValues);
				// 水平面上 手机X轴偏离北方的弧度
				SensorManager.getOrientation(R, values);
				float azimuth = values[0];
				// An azimuth strictly between -0.001 and 0.001 rad is dropped, with no
				// onDirectionChange call and no north capture.
				if (Float.compare(azimuth, -0.001F) > 0
						&& Float.compare(azimuth, 0.001F) < 0) {
					return;
				}
				// udpateAngle receives radians; the conversion to degrees below only feeds the log
				// branches.
				udpateAngle(azimuth);
				azimuth = (float) Math.toDegrees(azimuth);
				log("" + azimuth);
				// Ranges in degrees, for example 90 falls in the 85 to 95 band; log writes only
				// when DEBUG is true.
				if (azimuth >= -5 && azimuth < 5) {
					log("正北");
				} else if (azimuth >= 5 && azimuth < 85) {
					log("东北");
				} else if (azimuth >= 85 && azimuth <= 95) {
					log("正东");
				} else if (azimuth >= 95 && azimuth < 175) {
					log("东南");
				} else if (azimuth >= 175 && azimuth <= 180
						|| azimuth >= -180 && azimuth < -175) {
					log("正南");
				} else if (azimuth >= -175 && azimuth < -95) {
					log("西南");
				} else if (azimuth >= -95 && azimuth < -85) {
					log("正西");
				} else if (azimuth >= -85 && azimuth < -5) {
					log("西北");
				}
			}

			private void udpateAngle(float northAngle) {
				// NaN readings are skipped entirely.
				if (Double.isNaN(northAngle)) {
					return;
				}
				// The reading that fulfils a correct() request is still reported against the old
				// reference, because the capture happens after this call.
				onDirectionChange(getCorrectYAngel(northAngle));
				if (shouldRecord) {
					northRadius = northAngle;
					shouldRecord = false;
				}
			}

		};
	}

	/**
	 * 设置北方向弧度
	 * 
	 * @param northRadius
	 *            北方向弧度
	 */
	public void setNorthRadius(float northRadius) {
		this.northRadius = northRadius;
	}

	/**
	 * 获取计算后的角度，以北方向为起始点,返回的是以北方向为0度起始的弧度
	 * 
	 * @param yAngel
	 *            Y轴角度（与北方向的角度）
	 * @return
	 */
	public double getCorrectYAngel(double yAngel) {
		// Adding 2π keeps the dividend non-negative for inputs in the -π to π range, so the result
		// lies in [0, 2π); for example northRadius 0.5 and yAngel 1.0 give (0.5 - 1.0 + 6.283) %
		// 6.283 = 5.783.
		return (northRadius - yAngel + 2 * Math.PI) % (2 * Math.PI);

	}
	
	public void start() {
		// A sensor missing on the device is skipped; both sensors deliver to the same listener.
		if (accSensor != null) {
			sensorManager.registerListener(sensorEventListener, accSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}

		if (magSensor != null) {
			sensorManager.registerListener(sensorEventListener, magSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void stop() {
		// unregisterListener without a sensor argument removes the listener from every sensor it
		// was registered on.
		if (accSensor != null || magSensor != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	/**
	 * Takes effect on the next azimuth that is not NaN and lies outside the ±0.001 dead zone.
	 */
	public void correct() {
		shouldRecord = true;
	}
	
	
	/**
	 * Called from the sensor callback with the value of getCorrectYAngel, in radians.
	 */
	protected abstract void onDirectionChange(double newDir);
	
}
