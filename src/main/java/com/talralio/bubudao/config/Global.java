/*
 * Runs device-side effects for the app: it picks the intent action used for phone calls and plays
 * the alert for an incoming event. The alert path checks the ringer mode first, then the vibrate
 * and voice switches stored by AccountInfo. It plays one of two bundled asset sounds through a
 * MediaPlayer that is created for each call and released on every exit path.
 */
package com.talralio.bubudao.config;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;

public class Global {
	private static Ringtone ringtone = null;

	/**
	 * The action of the call rows: ACTION_CALL places the call directly once CALL_PHONE is
	 * granted; without it ACTION_DIAL opens the dialer with the number filled in.
	 */
	public static String callAction(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
	}

	/**
	 * Nothing happens in silent mode; otherwise vibration and sound are gated separately, so
	 * either can run without the other.
	 */
	public static void viberateAndPlayTone(Context context, int type) {
		MediaPlayer mMediaPlayer = new MediaPlayer();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		try {
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				mMediaPlayer.release();
				return;
			}

			if (AccountInfo.getVibrateNeedPush(context)) {
				// Starts at once, vibrates 180 ms, pauses 80 ms, vibrates 120 ms; the -1 index
				// means the pattern does not repeat.
				long[] pattern = { 0, 180, 80, 120 };
				vibrator.vibrate(pattern, -1);
			}
			if (AccountInfo.getVoiceNeedPush(context)) {
				AssetFileDescriptor fileDescriptor = null;
				// type 1 selects "aa.mp3"; every other value selects "bb.mp3".
				if (type == 1) {
                  fileDescriptor = context.getAssets().openFd("aa.mp3");
				} else {
					fileDescriptor = context.getAssets().openFd("bb.mp3");
				}
				if (!(mMediaPlayer.isPlaying())) {
					String vendor = Build.MANUFACTURER;
					// Offset and length are needed because openFd gives a slice of the packaged
					// file, not a file of its own.
					mMediaPlayer.setDataSource(fileDescriptor
							.getFileDescriptor(),
							fileDescriptor.getStartOffset(),
							fileDescriptor.getLength());
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							// Frees the player when playback ends normally.
							mp.release();
						}
					});
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					if (vendor != null
							&& vendor.toLowerCase().contains("samsung")) {
						// stop playback after 3 seconds on Samsung devices
						Thread ctlThread = new Thread() {
							public void run() {
								try {
									// The playback check here runs on a background thread three
									// seconds after start.
									Thread.sleep(3000);
									if (mMediaPlayer.isPlaying()) {
										mMediaPlayer.stop();
										mMediaPlayer.release();
									}
								} catch (Exception e) {
								}
							}
						};
						ctlThread.start();
					}
				}
			} else {
				// With the voice switch off, the unused player is freed at once.
				mMediaPlayer.release();
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset, frees the player and only prints the error.
			mMediaPlayer.release();
			e.printStackTrace();
		}
	}

}
