/*
 * Shows a three-button dialog that inflates its layout in onCreate, fills in the title and body
 * given to the constructor, and sends every button tap through one shared listener. The center and
 * right buttons dismiss the dialog before the callback runs. The left button leaves the dialog
 * showing, so the callback must close it if needed. The callback receives the tapped View, so
 * callers tell the buttons apart by view id.
 */
package cn.com.fenrimex.estar.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrimex.cmp.R;

public class ItemDialog extends Dialog {

	private Button centerBtm;
	
	private Button leftBtn;
	
	private Button rightBtn;
	
	private TextView messageBodyTV;
	
	private TextView titleHendTV;
	
	private DialogOnItemOnClick onItemOnClick;
	
	private String titleStr;
	
	private String bodyStr;
	
	
	/**
	 * This constructor leaves the callback and both strings null, so taps reach no callback and
	 * the text views get null text.
	 */
	public ItemDialog(Context context) {
		super(context, R.style.GlobalProgressDialog);
		
	}
	
	public ItemDialog(Context context, DialogOnItemOnClick onItemOnClick, String titleStr, String bodyStr){
	    super(context, R.style.GlobalProgressDialog);
	    this.onItemOnClick = onItemOnClick;
	    this.titleStr = titleStr;
	    this.bodyStr =  bodyStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzck_estar_item_dialog);
		initViews();
	}

	/**
	 * This needs the inflated layout, which is why onCreate calls it right after setContentView.
	 */
	public void initViews() {
	    messageBodyTV =(TextView) findViewById(R.id.message_body);
	    titleHendTV =  (TextView) findViewById(R.id.title_hend);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		centerBtm = (Button) findViewById(R.id.centerBtn);
		rightBtn = (Button)findViewById(R.id.rightBtn);
		
		leftBtn.setOnClickListener(itemOnClick);
		centerBtm.setOnClickListener(itemOnClick);
		rightBtn.setOnClickListener(itemOnClick);
		titleHendTV.setText(titleStr);
		messageBodyTV.setText(bodyStr);
		
	}
	
	public View.OnClickListener itemOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		
			if (v.getId() != R.id.leftBtn) {
				dismiss();
			}
			
			if ( onItemOnClick != null ){
				onItemOnClick.onItemOnClick(v);
			}
		}
	};
	
	/**
	 * Callers implement this to react to a tap; v is the button that was pressed.
	 */
	public interface DialogOnItemOnClick{
		public void onItemOnClick(View v);
	}
}
