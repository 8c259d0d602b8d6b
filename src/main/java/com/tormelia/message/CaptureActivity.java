/*
 * Drives the camera scan screen. onResume opens the camera at once when the preview surface still
 * exists; otherwise it registers for surface callbacks and surfaceCreated opens it. initCamera
 * then builds the CaptureHandler with this activity and the decode settings that onResume resets.
 * onPause stops that handler and closes the camera driver, and onDestroy shuts the inactivity
 * timer and frees the beep player. handleDecode beeps, vibrates, routes the decoded text and
 * finishes the screen.
 */
package com.tormelia.message;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.discover.nearuser.SpaceNewActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.plugin.zxing.camera.CameraManager;
import com.tormelia.plugin.zxing.decoding.CaptureHandler;
import com.tormelia.plugin.zxing.decoding.InactivityTimer;
import com.tormelia.plugin.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Scans a QR code with the camera and opens the user space or the link it
 * contains.
 */
public final class CaptureActivity extends SwipeBackActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private HeaderLayout header;
	private CaptureHandler captureHandler;
	private ViewfinderView viewfinder;
	/**
	 * Records whether the preview surface is alive, so onResume knows whether to open the camera
	 * now or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_capture_qrcode);
		header = (HeaderLayout) findViewById(R.id.capture_qrcode_header);
		header.showRightText("扫描二维码","");
		header.leftLayout.setOnClickListener(this);

		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn off the beep; vibration still happens because
		// vibrate is set true on every resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// The player is built at most once. If an earlier resume skipped it because of the ringer
		// mode, a later resume can still build it.
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the driver closes, and setting it to null lets initCamera
		// create a new one after the next resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();

	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (beepPlayer != null) {
			beepPlayer.release();
			beepPlayer = null;
		}
		super.onDestroy();
	}

	public void handleDecode(com.google.zxing.Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = rawResult.getText();
		if (resultString.equals("")) {
			Toast.makeText(CaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		} else {
			// A user code needs a colon after the first character and the text user_id. The id is
			// everything after the first colon, so "user_id:42" gives "42".
			boolean isUserCode = resultString.indexOf(":")>0 && resultString.contains("user_id");
			if(isUserCode){
				HashMap<String,Object> confMap = new HashMap<String,Object>();
				String user_id = resultString.substring(resultString.indexOf(":")+1);
				AppLog.debug("CaptureActivity", "user_id="+user_id);
				confMap.put("user_id", user_id);
				SpaceNewActivity.start(this, confMap);
			}
			if(resultString.startsWith("http://")){
				Uri uri = Uri.parse(resultString .toString()) ;   
				Intent it = new Intent(Intent.ACTION_VIEW,uri); 
				startActivity(it );
			} else if (!isUserCode) {
				ToastUtil.showToast(this,"二维码格式不对");
				
			}
		}
		// The screen finishes after every result, including an empty or rejected one.
		CaptureActivity.this.finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera fails to open, no CaptureHandler is created, so the screen shows the toast
		// and stays open without decoding.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			ToastUtil.showToast(this, "Camera could not be opened");
			return;
		} catch (RuntimeException e) {
			ToastUtil.showToast(this, "Camera could not be opened");
			return;
		}
		// onPause sets the handler to null, so each successful open after a resume builds a new
		// one.
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(CaptureActivity.this,
					decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next resume wait for surfaceCreated instead of opening the
		// camera directly.
		hasSurface = false;
	}

	public ViewfinderView getViewfinder() {
		return viewfinder;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinder.drawViewfinder();
	}

	private void initBeepSound() {
		if (playBeep && beepPlayer == null) {
			// Hardware volume keys on this screen adjust the music stream that the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				// On failure the player is dropped, and playBeepAndVibrate then skips the beep.
				beepPlayer = null;
			}
		}
	}

	private static final long VIBRATE_DURATION = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Field initializers run during construction, so this listener already exists when onResume
	 * hands it to the player, even though it is declared further down.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new RewindOnCompletionListener(
			this);

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}
}
