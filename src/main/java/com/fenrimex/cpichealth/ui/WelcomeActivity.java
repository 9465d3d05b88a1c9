package com.fenrimex.cpichealth.ui;

import android.content.Intent;

import com.fenrimex.cpichealth.MainActivity;

/**
 * 欢迎界面: the welcome guide of the first run (GuideActivity), which goes on to MainActivity
 * when it finishes.
 */
public class WelcomeActivity extends GuideActivity {
	@Override
	public void finish() {
		if (!isFinishing()) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
	}
}
