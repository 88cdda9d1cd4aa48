/*
 * Reports shakes by comparing each sensor reading with the one before it. The first reading is
 * only stored. After that, if any axis moves by more than 1 between consecutive events, an empty
 * message 2184 goes to the handler.
 */
package com.fr.gather_1.comm.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * 摇一摇监听
 */
public class ShakeDetector implements SensorEventListener {

	/**
	 * 记录上一次感应值
	 */
	private float lastX, lastY, lastZ;
	/**
	 * 摇一摇意图发送
	 */
	private Handler handler;
	private boolean hasLastReading;

	public ShakeDetector(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!hasLastReading) { // 第一次赋值
			lastX = x;
			lastY = y;
			lastZ = z;
			hasLastReading = true;
			return;
		}
		float deltaX = Math.abs(x - lastX);
		float deltaY = Math.abs(y - lastY);
		float deltaZ = Math.abs(z - lastZ);

		if (deltaX > 1f || deltaY > 1f || deltaZ > 1f) {
			handler.obtainMessage(2184).sendToTarget();
		}

		// The baseline moves on every event, so only change between consecutive readings counts,
		// and continuous shaking sends one message per event.
		lastX = x;
		lastY = y;
		lastZ = z;
	}

}
