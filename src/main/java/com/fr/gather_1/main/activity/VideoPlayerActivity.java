/*
 * Plays the video at the intent's file path, locking the screen to portrait or landscape from the
 * orientation extra. Once the VideoView is prepared, the seek bar and time labels are set from the
 * duration. A 500 ms timer then posts message 1 to PlayerHandler, which hides the loading view and
 * starts playback. While playing, a progress timer posts message 2 each interval, and the handler
 * advances the seek bar by that many milliseconds. The bar therefore estimates the position and
 * does not read it from the player. Timers run on background threads, so their UI work goes
 * through the handler.
 */
package com.fr.gather_1.main.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.util.NumberFormatUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends BaseActivity {
	private ViewGroup loadingLayout;
	private VideoView videoView;
	private ViewGroup controlPanel;
	private Button backButton;
	private Button playButton;
	private Button pauseButton;
	private SeekBar seekBar;
	private TextView nowPlayTime;
	private TextView totalPlayTime;

	private String filePath;
	private int orientation;
	/**
	 * Blocks a second fade from starting while one is running.
	 */
	private boolean controlsAnimating;
	
	private Timer startDelayTimer;
	/**
	 * Non-null only while playback ticks are being scheduled; stopProgressTimer resets it to null.
	 */
	private Timer progressTimer;
	
	private Handler playerHandler = new PlayerHandler(this);
	
	private static class PlayerHandler extends Handler {
		private final WeakReference<VideoPlayerActivity> activityRef;
		
		public PlayerHandler(VideoPlayerActivity activity) {
			activityRef = new WeakReference<VideoPlayerActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final VideoPlayerActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 1:
					// The tap listener is added only once playback has started, so taps during
					// loading cannot toggle the controls.
					activity.loadingLayout.setVisibility(View.GONE);
					activity.startPlayback(true);
					((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.toggleControls();
						}
					});
					break;
				case 2:
					// setProgress fires onProgressChanged with fromUser false, so the time label
					// updates without seeking the video.
					activity.seekBar.setProgress(activity.seekBar.getProgress() + msg.arg1);
					break;
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 读取Intent数据
		readIntent();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 0 or 180 degrees gives portrait, while 90 or 270 gives landscape; for example, 90 % 180
		// = 90 selects landscape.
		if (orientation % 180 == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		this.setContentView(R.layout.video_player_activity);
		initViews();
		setListeners();
	}
	
	private void readIntent() {
		Intent intent = this.getIntent();
		filePath = intent.getStringExtra("filePath");
		orientation = intent.getIntExtra("orientation", 0);
	}
	
	private void initViews() {
		loadingLayout = (ViewGroup) this.findViewById(R.id.layoutLoading);
		videoView = (VideoView) this.findViewById(R.id.videoView);
		controlPanel = (ViewGroup) this.findViewById(R.id.panel);
		seekBar = (SeekBar) this.findViewById(R.id.seekBar);
		nowPlayTime = (TextView) this.findViewById(R.id.txtNowPlayTime);
		totalPlayTime = (TextView) this.findViewById(R.id.txtTotalPlayTime);

		backButton = (Button) this.findViewById(R.id.btnBack);
		playButton = (Button) this.findViewById(R.id.btnPlay);
		pauseButton = (Button) this.findViewById(R.id.btnPause);
	}
	
	private void setListeners() {
		// The long side of the video fills the screen: the width in portrait, the height in
		// landscape.
		if (orientation % 180 == 0) {
			videoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// 初始化进度条
				int duration = videoView.getDuration();
				// The bar's maximum equals the duration in milliseconds, so progress values can go
				// straight to seekTo.
				seekBar.setMax(duration);
				nowPlayTime.setText(formatTime(0));
				totalPlayTime.setText(formatTime(duration));
				
				// 0.5秒后开始播放，隐藏Loading
				if (startDelayTimer != null) {
					// If preparation is reported again, the earlier pending start is dropped, so
					// playback is not started twice.
					startDelayTimer.cancel();
				}
				startDelayTimer = new Timer();
				startDelayTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						playerHandler.sendMessage(message);

					}
				}, 500);
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stops the ticks and shows the play button again, then rewinds so the next play
				// starts from the beginning.
				stopProgressTimer(true);
				videoView.seekTo(0);
				seekBar.setProgress(0);
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Remembers whether the video was playing when the drag began, so playback resumes
			// only in that case.
			private boolean wasPlaying;
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				wasPlaying = videoView.isPlaying();
				if (wasPlaying) {
					// Passing false keeps the pause button showing during the drag.
					pausePlayback(false);
				}
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (wasPlaying) {
					startPlayback(false);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				nowPlayTime.setText(formatTime(progress));
				
				if (fromUser) {
					// Only drags seek; timer ticks also change the progress but must not move the
					// video.
					videoView.seekTo(progress);
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayback(true);
			}
		});
		
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pausePlayback(true);
			}
		});
		
		// The file is loaded only after every listener is in place.
		videoView.setVideoPath(filePath);
	}
	
	private void startPlayback(boolean updateButtons) {
		videoView.start();
		progressTimer = new Timer();
		
		// The tick interval is 1% of the duration, capped at 1 s and at least 1 ms. A 30 s clip
		// ticks every 300 ms, a 5 min clip every 1000 ms, and a clip under 100 ms every 1 ms.
		final int interval = Math.max(Math.min(videoView.getDuration() / 100, 1000), 1);
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Prevents posting once the timer has been stopped, since stopProgressTimer nulls
				// this field.
				if (progressTimer != null) {
					Message message = new Message();
					message.what = 2;
					message.arg1 = interval;
					playerHandler.sendMessage(message);
				}
			}
		}, interval, interval);
		
		if (updateButtons) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void pausePlayback(boolean updateButtons) {
		videoView.pause();
		stopProgressTimer(updateButtons);
	}
	
	private void stopProgressTimer(boolean updateButtons) {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		
		if (updateButtons) {
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void toggleControls() {
		// The panel fades in by default; the values are swapped when it is showing, so it fades
		// out instead.
		float startAlpha = 0, endAlpha = 1;
		if (!controlsAnimating) {
			if (controlPanel.getVisibility() != View.GONE) {
				startAlpha = 1;
				endAlpha = 0;
			}
			
			ObjectAnimator animator = ObjectAnimator.ofFloat(controlPanel, "alpha", startAlpha, endAlpha).setDuration(200);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			final float finalAlpha = endAlpha;
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					controlsAnimating = true;
					// Making the panel visible at the start lets a fade-in be seen from alpha 0.
					controlPanel.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (finalAlpha == 0) {
						// GONE after a fade-out lets the next toggle detect the hidden panel and
						// fade it back in.
						controlPanel.setVisibility(View.GONE);
					}
					
					controlsAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}
				
			});
			
			animator.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// 离开播放器时，停止播放
		if (!isFinishing() && loadingLayout.getVisibility() == View.GONE) {
			pausePlayback(true);
			videoView.seekTo(0);
			seekBar.setProgress(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (startDelayTimer != null) {
			startDelayTimer.cancel();
		}
		
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		
		if (videoView != null) {
			// Runs after both timers are cancelled, so no further ticks are scheduled for the
			// view.
			videoView.suspend();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Converts milliseconds to minutes and seconds, each padded to two digits; for example, 125000
	 * ms gives 125 s, minute 2 and second 5.
	 */
	private String formatTime(int duration) {
		duration /= 1000;
		int minute = duration / 60;
		int second = duration % 60;
		return NumberFormatUtils.padZero(minute, 2) + ":" + NumberFormatUtils.padZero(second, 2);
	}
}
