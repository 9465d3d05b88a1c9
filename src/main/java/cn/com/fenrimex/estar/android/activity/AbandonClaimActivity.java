/*
 * Shows the abandon-claim screen. Ticking the checkbox turns the signature row blue, shows its
 * underline and makes it open the electronic-signature screen, and unticking reverses all three.
 * Back finishes with a cancelled result.
 */
package cn.com.fenrimex.estar.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;

import com.fenrimex.cmp.R;

public class AbandonClaimActivity extends BaseActivity  {

	 private  CheckBox checkBox;
	 private  LinearLayout ll_szqm;
	 private TextView tv_qm;
	 private View v_line;
		// 注意第一个与第二个数组长度问题
	private int list1[] = new int[] { 1, 2, 3, 4, 5, 6, 7 };

	private int list2[] = new int[] { 3, 5, 1, 0, 0, 0, 0 };

	private int list3[] = new int[] {};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zzck_abandon_claim);
		
		checkBox=(CheckBox) findViewById(R.id.checkBox);
		ll_szqm=(LinearLayout) findViewById(R.id.ll_szqm);
		tv_qm=(TextView) findViewById(R.id.tv_qm);
		v_line=findViewById(R.id.v_line);
		TextView title = (TextView) findViewById(R.id.title);
		// Runs before any listener is set up, and only prints to standard output.
		bijiao();
		title.setText("放弃索赔");
		LinearLayout tvBack = (LinearLayout) findViewById(R.id.back_layout);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports a cancel, so a caller that started this screen for a result sees
				// RESULT_CANCELED.
				AbandonClaimActivity.this.setResult(RESULT_CANCELED);
				AbandonClaimActivity.this.finish();
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tv_qm.setTextColor(Color.parseColor("#2E8AFE"));
					v_line.setVisibility(View.VISIBLE);
					// A new listener is attached on each tick, replacing the one before it.
					ll_szqm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mStartActivity(null, ElectronicSignatureActivity.class);
						}
					});
				}else{
					tv_qm.setTextColor(Color.parseColor("#CCCCCC"));
					v_line.setVisibility(View.GONE);
					// Removing the listener means taps on the signature row do nothing while the
					// box is unticked.
					ll_szqm.setOnClickListener(null);
				}
				
			}
		});
	}
	
	/**
	 * Compares list1 and list2 at the same index i. With the arrays as declared, no position
	 * matches (3 vs 1, 5 vs 2, 1 vs 3, 0 vs 4 to 7), so nothing is written to list3 and the second
	 * loop prints nothing.
	 */
	public void bijiao() {

		for (int i = 0; i < list1.length; i++) {

			for (int j = 0; j < list2.length; j++) {

				if (list2[i] == list1[i]) {

					list3[i] = list1[i];

					System.out.println("------------------------------");

				}

			}

		}

		for (int i = 0; i < list3.length; i++) {

			System.out.println(list3[i] + "------------------------------");

		}

	}
	}
