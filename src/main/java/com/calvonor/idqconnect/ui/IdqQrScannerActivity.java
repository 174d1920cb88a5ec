/*
 * Runs a single-barcode scan screen by linking a DecoratedBarcodeView to a CaptureManager.
 * onCreate sets the manager up from the launching intent and saved state, and each lifecycle event
 * is then passed on to it. The manager's onResume is called from onEngineReady.
 */
package com.calvonor.idqconnect.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.belsavia.idqaccess.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class IdqQrScannerActivity extends BaseActivity {

	public CaptureManager scannerHelper;
	public DecoratedBarcodeView barcodeView;


	@Override
	public void onEngineReady() {
		scannerHelper.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idq_scanner);

		barcodeView = findViewById(R.id.zxing_barcode_scanner);
		scannerHelper = new CaptureManager(this, barcodeView);

		scannerHelper.initializeFromIntent(getIntent(), savedInstanceState);

		// decode a single barcode, reporting to the helper's callback
		scannerHelper.decode();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		scannerHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		scannerHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back through savedInstanceState in scannerHelper.initializeFromIntent.
		scannerHelper.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The barcode view gets each key first; super handles the key only when the view does not
		// consume it.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
