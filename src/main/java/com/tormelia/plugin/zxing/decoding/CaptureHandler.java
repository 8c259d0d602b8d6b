/*
 * Runs the scan loop on the handler's thread. The constructor sets decode hints, starts the camera
 * preview, draws the viewfinder and asks for one preview frame. Each frame comes back as a DECODE
 * message: a failed decode asks for the next frame, and a success stops the loop and passes the
 * result to the activity. The running flag is cleared on success or by quitSynchronously, and once
 * it is cleared any later frame message does nothing.
 */
package com.tormelia.plugin.zxing.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tormelia.message.CaptureActivity;
import com.tormelia.plugin.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描流程: starts the preview, decodes each preview frame it is handed, asks for the next frame
 * until a code is read, then hands the result to the activity.
 */
public final class CaptureHandler extends Handler {
	private static final int DECODE = 1;
	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean running = true;

	public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Formats are hinted only when the list is non-empty, so a null or empty list leaves the
		// reader trying all of its formats.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		CameraManager.get().startPreview();
		activity.drawViewfinder();
		CameraManager.get().requestPreviewFrame(this, DECODE);
	}

	@Override
	public void handleMessage(Message message) {
		if (!running || message.what != DECODE) {
			return;
		}
		byte[] data = (byte[]) message.obj;
		int width = message.arg1, height = message.arg2;
		Result result = null;
		try {
			// The whole frame is decoded, cropped from (0,0) at full width and height, with no
			// horizontal mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有二维码
		} catch (IllegalArgumentException e) {
			// 帧大小与预览尺寸不符
		} finally {
			// Resetting after every frame, whether or not a code was found, keeps one frame's
			// reader state out of the next.
			reader.reset();
		}
		if (result != null) {
			running = false;
			activity.handleDecode(result, null);
		} else {
			CameraManager.get().requestPreviewFrame(this, DECODE);
		}
	}

	public void quitSynchronously() {
		// Clearing the flag drops frame messages that arrive later, and removeMessages drops those
		// already queued.
		running = false;
		CameraManager.get().stopPreview();
		removeMessages(DECODE);
	}
}
