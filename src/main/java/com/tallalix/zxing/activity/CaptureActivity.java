/*
 * Scans a QR code from the camera preview. onCreate shows a SurfaceView, onResume opens the camera
 * and starts the preview with this activity as frame callback, and onPause releases it. Each frame
 * is decoded with zxing until one succeeds. The first text is reported to StartQRCodeBridge and
 * returned as the result, and the finished flag stops later frames.
 */
package com.tallalix.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tallalix.zxing.bridge.StartQRCodeBridge;

/**
 * 扫描二维码：摄像头预览帧交给 zxing 解码，解码成功后以 "result" 返回文本
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean finished;
	private SurfaceHolder surfaceHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			// After a pause the surface may still exist, and surfaceCreated then will not fire
			// again, so the display is attached here directly.
			if (surfaceHolder.getSurface().isValid()) {
				surfaceCreated(surfaceHolder);
			}
			camera.startPreview();
		} catch (RuntimeException e) { // 摄像头不可用
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The frame callback is cleared before release, so no frame is delivered for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// camera is null when the surface appears after opening failed or while paused;
			// onResume attaches the display later in that case.
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** 预览帧为 NV21，前 width*height 字节即亮度 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (finished || data == null) {
			return;
		}
		// The size is read for each frame, so decode gets dimensions that match data.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			// Set before reporting, so frames still queued before finish cannot report a second
			// result.
			finished = true;
			StartQRCodeBridge.ScanSuccess(true, text);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private String decode(byte[] data, int width, int height) {
		// The crop area is the whole frame, with no horizontal mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		} finally {
			// The reader's state is cleared after every attempt, found or not, before the next
			// frame is decoded.
			reader.reset();
		}
	}
}
