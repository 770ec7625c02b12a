package com.mivador.hqcamerapro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About screen; its buttons end it with a result code MainActivity.onActivityResult() acts on.
 */
public class AboutActivity extends Activity {

	/**
	 * About screen only; the result code set by each button, not an extra, tells MainActivity what
	 * to do next.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		TextView appNameLabel = (TextView) findViewById(R.id.appNameLabel);
		// The version name is empty when the package lookup fails, which leaves a trailing space
		// after the app name.
		appNameLabel.setText(getString(R.string.app_name) + " " + Tools.getAppVersion(this));
	}

	public void tutorialButtonPressed(View view) {
		// setResult() must come before finish() for the code to reach MainActivity.
		setResult(1); // show the tutorial
		finish();
	}

	public void feedbackButtonPressed(View view) {
		setResult(2); // send feedback
		finish();
	}
}
