/*
 * Shows a full-screen confirmation dialog with a submit area and a cancel text, and forwards taps
 * to an optional ClickListenerInterface. onCreate inflates the layout and attaches one click
 * handler class to both views, and the handler tells them apart by view id.
 */
package cn.com.fenrimex.estar.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrimex.cmp.R;

public class SubmitDialog extends Dialog {
	private LinearLayout submitPibtn;

	private TextView cancel;

	private int position;

	private ClickListenerInterface clickListenerInterface;
	private Context context;

	public SubmitDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.zzck_submit_dialog, null);
		this.setContentView(view);
		submitPibtn = (LinearLayout) findViewById(R.id.submitPibtn);
		cancel = (TextView) findViewById(R.id.cancel);
		submitPibtn.setOnClickListener(new clickListener());
		cancel.setOnClickListener(new clickListener());

	}

	/**
	 * The listener is read at click time, so it can be set after show; a later call replaces the
	 * earlier listener.
	 */
	public void ClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Submit only notifies the listener, when one is set, and leaves the dialog open, so
			// closing it is up to the caller.
			if (id == R.id.submitPibtn && clickListenerInterface != null) {
				clickListenerInterface.sumbitBtnResult();
			}
			// Cancel notifies the listener first, if one is set, and then always dismisses, so the
			// dialog closes even with no listener.
			if (id == R.id.cancel) {
				if (clickListenerInterface != null) {
					clickListenerInterface.skipBtnResult();
				}
				SubmitDialog.this.dismiss();
			}
		}
	}

	public interface ClickListenerInterface {
		public void skipBtnResult();

		public void sumbitBtnResult();
	}

}
