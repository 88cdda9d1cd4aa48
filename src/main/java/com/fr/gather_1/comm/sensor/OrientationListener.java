/*
 * Converts sensor readings into one of four screen rotations, 0, 90, 180 or 270. When the device
 * is tilted enough, it sends the rotation as arg1 of message 2184 to the given handler. When the
 * device lies closer to flat, nothing is sent.
 */
package com.fr.gather_1.comm.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public class OrientationListener implements SensorEventListener {

	private Handler handler;

	public OrientationListener(Handler handler) {
		this.handler = handler;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float x = -values[0];
		float y = -values[1];
		float z = -values[2];

		// Tilt test: it passes when the squared x-y magnitude is at least a quarter of z squared,
		// meaning the x-y magnitude is at least half of |z|.
		float horizontal = (x * x + y * y) * 4;
		float vertical = z * z;
		if (horizontal >= vertical) {
			// 57.29578 converts radians to degrees. For example, values (0, 9.8, 0) give
			// atan2(9.8, 0) = 90°, so direction is 0 and the rotation is 0. Values (9.8, 0, 0)
			// give atan2(0, -9.8) = 180°, so direction is -90, which wraps to 270.
			int direction = 90 - Math.round(57.29578F * (float) Math.atan2(-y, x));
			//将水平角度定义为数字罗盘上的度数
			while (direction >= 360) direction -= 360;
			while (direction < 0) direction += 360;
			//将水平角度离散成我们的四个
			//方向
			int screenOrientation = 0;
			// Exact boundaries fall to the lower bucket; for example, 45 stays 0 and 135 gives 90.
			// Anything above 315 falls back to 0.
			if (direction > 45 && direction <= 135) screenOrientation = 90;
			if (direction > 135 && direction <= 225) screenOrientation = 180;
			if (direction > 225 && direction <= 315) screenOrientation = 270;
			handler.obtainMessage(2184, screenOrientation, 0).sendToTarget();
		}
	}

}
