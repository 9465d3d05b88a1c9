/*
 * Signature screen reached from the abandon-claim page. Submitting returns to CpicClaimActivity,
 * and the back row finishes with a cancelled result.
 */
package cn.com.fenrimex.estar.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;

import com.fenrimex.cmp.R;

public class ElectronicSignatureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zzck_activity_electronic_signature);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("电子签名");
		LinearLayout tvBack = (LinearLayout) findViewById(R.id.back_layout);
		LinearLayout ll_sub = (LinearLayout) findViewById(R.id.ll_sub);
		ll_sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the claim screen below, which keeps its case, then finishes so Back does
				// not return to the signature page.
				Intent intent = new Intent(ElectronicSignatureActivity.this, CpicClaimActivity.class);
				// With CLEAR_TOP, activities above an existing CpicClaimActivity are removed, and
				// SINGLE_TOP makes that instance take the intent through onNewIntent instead of
				// being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A caller that started this screen for a result sees RESULT_CANCELED when the
				// user goes back.
				ElectronicSignatureActivity.this.setResult(RESULT_CANCELED);
				ElectronicSignatureActivity.this.finish();
			}
		});
		
	}
}
