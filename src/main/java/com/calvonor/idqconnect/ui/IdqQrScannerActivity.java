package com.calvonor.idqconnect.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.belsavia.idqaccess.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import lib.scan.capture.ScannerHelper;

public class IdqQrScannerActivity extends BaseActivity {

	public ScannerHelper scannerHelper;
	public DecoratedBarcodeView barcodeView;


	/**
	 * Scanning resumes only once the engine is ready, and onPause pauses it again.
	 */
	@Override
	public void onEngineReady() {
		scannerHelper.resume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idq_scanner);

		barcodeView = findViewById(R.id.zxing_barcode_scanner);
		scannerHelper = new ScannerHelper(this, barcodeView);

		scannerHelper.initialize(getIntent(), savedInstanceState);

		// decode a single barcode, reporting to the helper's callback
		scannerHelper.barcodeView.decodeSingle(scannerHelper.callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is set and the timer and handler are cleared, so no queued work runs after
		// destroy.
		scannerHelper.destroyed = true;
		scannerHelper.timer.cancel();
		scannerHelper.handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		scannerHelper.pause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back through savedInstanceState in scannerHelper.initialize.
		outState.putInt("SAVED_ORIENTATION_LOCK", scannerHelper.orientationLock);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The barcode view handles keys first; unhandled keys fall through to the default.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
