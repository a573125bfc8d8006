/*
 * Stand-in for the barcode scanner screen that answers action universal.meeting.barcode.SCAN (the ZXing Barcode Scanner's
 * CaptureActivity): a camera is a device, so the code is typed in. "Scan" returns RESULT_OK with the text as the String
 * extra SCAN_RESULT; leaving the screen returns RESULT_CANCELED with no data, as the scanner does.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView hint = new TextView(this);
		hint.setText("Type the code shown on the QR sign:");
		root.addView(hint);
		final EditText code = new EditText(this);
		code.setId(android.R.id.edit);
		code.setSingleLine(true);
		root.addView(code);
		Button scan = new Button(this);
		scan.setId(android.R.id.button1);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ZXing scanner also returns the barcode format as the extra
				// SCAN_RESULT_FORMAT; this stub returns only the typed text as SCAN_RESULT.
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
				finish();
			}
		});
		root.addView(scan);
		setContentView(root);
	}
}
