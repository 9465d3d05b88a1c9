/*
 * Entry screen where the user types an access token. Tapping 进入 reads and trims the text and
 * starts LoadingActivity with it in the extras under the key "accessToken", and the back row
 * closes the screen.
 */
package cn.com.fenrimex.estar.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;

import com.fenrimex.cmp.R;

public class Demo extends BaseActivity  {
	
	private EditText et_accessToken;
	private LinearLayout back_layout;
	private TextView title;
	private Button btn_Login;
	private String accessToken;
	
	private String trimmedAccessToken;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzck_demo);
		// initView must run first, because initData reads the EditText that initView looks up.
		initView();
		initData();
		initClick();
	}

	private void initView() {
		et_accessToken = (EditText)findViewById(R.id.accessToken);
		back_layout=(LinearLayout)findViewById(R.id.back_layout);
		title=(TextView)findViewById(R.id.title);
		title.setText("中太主页");
		btn_Login=(Button)findViewById(R.id.et_login);
		btn_Login.setText("进入");
	}

	private void initData() {
		// Read again on each 进入 tap (initClick), so the typed token is the one sent.
		accessToken = et_accessToken.getText().toString();
		// String.trim drops leading and trailing characters at or below a space, so "  abc \n"
		// becomes "abc".
		trimmedAccessToken = accessToken.trim();
		
		
	}
	
	private static String trim(String value) {  
        int len = value.length();  
        int st = 0;  
        int off = 0;  
        char[] val = value.toCharArray();  
    
        while ((st < len) && (val[off + st] <= ' ')) {  
            st++;  
        }  
        while ((st < len) && (val[off + len - 1] <= ' ')) {  
            len--;  
        }  
        return ((st > 0) || (len < value.length())) ? value.substring(st, len): value;  
    }  

	private void initClick() {
		btn_Login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initData();
				Bundle bundle = new Bundle();  
			   // A token field left empty is still sent, as an empty string.
			   bundle.putString("accessToken", trimmedAccessToken);
				final Intent intent=new Intent();
				intent.putExtras(bundle);
				intent.setClass(Demo.this, LoadingActivity.class);
				startActivity(intent);
			}
		});
		
		back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes without setting a result.
				Demo.this.finish();
			}
		});
	}
}
