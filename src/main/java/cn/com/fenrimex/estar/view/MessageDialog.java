/*
 * Shows a dialog with a title, a body, a submit button and an exit button, all set up from
 * constructor arguments that onCreate applies after inflating its layout. initViews fills in the
 * texts, shrinks the dialog to a single centered submit button when indexSize is 0, and
 * left-aligns the body when gravity was given. btnOnClick then connects both buttons to the
 * optional callbacks. Submit dismisses only when isDissmiss is true, while exit always dismisses
 * after its callback. The constructors that take isDissmiss skip setCancelable(false), so those
 * dialogs keep the default back-button behaviour.
 */
package cn.com.fenrimex.estar.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrimex.cmp.R;

/**
 * 
 * <p>
 * Title: MessageDialog
 * </p>
 * <p>
 * Description: Dialog对话框
 * </p>
 */
public class MessageDialog extends Dialog {

	private Button submitBtn;
	
	private Button exit_Btn;
	
	private TextView messageBodyTV;
	
	private TextView titleHendTV;
	
	private View lineView;
	private Spanned titleSp;
	
	
	
	private SubmitOnClick submitOnClick;
	

	private CancelOnClick cancelOnClick;
	
	private String titleStr = "";
	
	private String messageBodyStr = "";
	
	private String submitStr = "";
	
	private String exitStr = "";
	
	/**
	 * This selects the button count: 0 hides the exit button and its divider, and any other value
	 * keeps both buttons.
	 */
	private int indexSize=1;
	
	/**
	 * -1 means unset. Any other value left-aligns the body at 15sp; the value itself is not
	 * applied.
	 */
	private int gravity = -1;
	
	/**
	 * When false, tapping submit runs the callback but leaves the dialog showing; exit still
	 * dismisses.
	 */
	private boolean isDissmiss = true;
	
	private boolean flagLeft = false;
	
	
	/**
	 * The theme argument is ignored; every constructor passes the GlobalProgressDialog style to
	 * super.
	 */
	public MessageDialog(Context context, int theme, SubmitOnClick submitOnClick, String titleStr, String messageBodyStr, String submitStr,String exitStr) {
		super(context, R.style.GlobalProgressDialog);
		this.submitOnClick = submitOnClick;
		this.titleStr =  titleStr;
		this.messageBodyStr = messageBodyStr;
		this.submitStr = submitStr;
		this.exitStr = exitStr;
		this.setCancelable(false);
	}
	
	public MessageDialog(Context context, int theme, SubmitOnClick submitOnClick, String titleStr, String messageBodyStr, String submitStr,String exitStr,int indexSize) {
		super(context, R.style.GlobalProgressDialog);
		this.submitOnClick = submitOnClick;
		this.titleStr =  titleStr;
		this.messageBodyStr = messageBodyStr;
		this.submitStr = submitStr;
		this.exitStr = exitStr;
		this.indexSize = indexSize;
		this.setCancelable(false);
	}
	
	public MessageDialog(Context context, SubmitOnClick submitOnClick, String titleStr, String messageBodyStr, String submitStr,String exitStr,int indexSize,int gravity,CancelOnClick cancleOnclick,boolean isDissmiss) {
		super(context, R.style.GlobalProgressDialog);
		this.submitOnClick = submitOnClick;
		this.titleStr =  titleStr;
		this.messageBodyStr = messageBodyStr;
		this.submitStr = submitStr;
		this.exitStr = exitStr;
		this.indexSize = indexSize;
		this.gravity = gravity;
		this.cancelOnClick=cancleOnclick;
		this.isDissmiss = isDissmiss;
	}
	public MessageDialog(Context context, SubmitOnClick submitOnClick, String titleStr, String messageBodyStr, String submitStr,String exitStr,int indexSize,boolean isDissmiss) {
		super(context, R.style.GlobalProgressDialog);
		this.submitOnClick = submitOnClick;
		this.titleStr =  titleStr;
		this.messageBodyStr = messageBodyStr;
		this.submitStr = submitStr;
		this.exitStr = exitStr;
		this.indexSize = indexSize;
		this.isDissmiss = isDissmiss;
		
	}
	
	public MessageDialog(Context context, SubmitOnClick submitOnClick, String titleStr, String messageBodyStr, String submitStr,String exitStr,CancelOnClick cancelOnClick) {
		super(context, R.style.GlobalProgressDialog);
		this.submitOnClick = submitOnClick;
		this.titleStr =  titleStr;
		this.messageBodyStr = messageBodyStr;
		this.submitStr = submitStr;
		this.exitStr = exitStr;
		this.cancelOnClick = cancelOnClick;
		this.setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zzck_dialog_message_dialog);
		initViews();
		btnOnClick();
	}

	public void initViews() {
		messageBodyTV = (TextView) findViewById(R.id.message_body);
		titleHendTV = (TextView) findViewById(R.id.title_hend);
		submitBtn = (Button) findViewById(R.id.submit);
		exit_Btn = (Button) findViewById(R.id.exit_);
		lineView = findViewById(R.id.line_view);
		if(flagLeft){
			messageBodyTV.setTextSize(15);
		}
		// A null or empty body falls back to the titleSp span.
		if(messageBodyStr!=null&&!"".equals(messageBodyStr)){
			messageBodyTV.setText(messageBodyStr);
		}else{
			messageBodyTV.setText(titleSp);
		}
		titleHendTV.setText(titleStr);
		submitBtn.setText(submitStr);
		exit_Btn.setText(exitStr);
		if(indexSize==0){
			exit_Btn.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			// With the exit button gone, submit gets the background meant for a lone centered
			// button.
			submitBtn.setBackgroundResource(R.drawable.zzck_message_dialog_center_btn);
		}
		
		// Only the -1 sentinel is tested: for example, gravity 17 (CENTER) still gives left
		// alignment at 15sp.
		if ( gravity != -1 ){
			messageBodyTV.setGravity(Gravity.LEFT);
			messageBodyTV.setTextSize(15);
		}
	}

	/**
	 * Call this after initViews, because it uses the button references that initViews looks up.
	 */
	public void btnOnClick() {
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it sees the dialog still showing.
				if ( submitOnClick != null ){
					submitOnClick.onSubmitOnClick();
				}
					if(isDissmiss)
				    	dismiss();
			}
		});
		exit_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only two constructors set cancelOnClick; when it is null, exit just dismisses.
				if ( cancelOnClick != null ){
					cancelOnClick.onCancelOnClick();
				}
				dismiss();
			}
		});

	}
	
	/**
	 * Fired on submit taps; it takes no arguments, so callers must keep their own state.
	 */
	public interface SubmitOnClick{
		public void onSubmitOnClick();
	}
	
	/**
	 * Fired on exit taps, before the dialog dismisses.
	 */
	public interface CancelOnClick{
		public void onCancelOnClick();
	}

}
