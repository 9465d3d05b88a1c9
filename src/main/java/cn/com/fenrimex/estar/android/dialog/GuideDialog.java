/*
 * Shows a full-screen guide overlay with one of two panels, chosen by the position given to the
 * constructor, and reports user actions to optional callbacks. onCreate inflates the layout and
 * wires the touch and click handlers. A horizontal fling on the pager panel closes the dialog and
 * passes a page step to the onFlingChange callback. The skip text closes the dialog, while the
 * graph button only notifies the ClickListenerInterface. Both callbacks are plain fields set
 * through setters and are checked for null only when used, so they can be set before or after
 * show.
 */
package cn.com.fenrimex.estar.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrimex.cmp.R;

public class GuideDialog extends Dialog {
	private Button graphbtn_guid;
	private TextView cancel;
	private View guide_viewpager;
	private View guide_graph;

	/**
	 * Read only in initView, so it must be set before onCreate runs; 1 shows the graph panel and
	 * its button, 2 shows the pager panel, and any other value keeps the visibilities from the
	 * layout.
	 */
	private int position;
	private GestureDetector detector;
	private Context context;

	private onFlingChange flingChage;
	private ClickListenerInterface clickListenerInterface;
	public GuideDialog(Context context, int position) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
 
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.zzck_guide_dialog, null);
		this.setContentView(view);
		detector = new GestureDetector(getContext(), new OnGestureListen());
		guide_graph = findViewById(R.id.guide_graph);
		guide_viewpager = findViewById(R.id.guide_viewpager);
		// Returning the detector's result, which is true for the down event because onDown returns
		// true, keeps the pager view receiving the rest of the gesture, so onFling can fire.
		guide_viewpager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		graphbtn_guid = (Button) findViewById(R.id.graphbtn_guid);
		cancel = (TextView) findViewById(R.id.cancel);
		graphbtn_guid.setOnClickListener(new clickListener());
		cancel.setOnClickListener(new clickListener());
		if (position == 1) {
			guide_graph.setVisibility(View.VISIBLE);
			graphbtn_guid.setVisibility(View.VISIBLE);
			guide_viewpager.setVisibility(View.GONE);
		} else if (position == 2) {
			guide_graph.setVisibility(View.GONE);
			graphbtn_guid.setVisibility(View.GONE);
			guide_viewpager.setVisibility(View.VISIBLE);
		}

	}

	public void setOnFlingChange(onFlingChange flingChange) {
		this.flingChage = flingChange;
	}

	/**
	 * The listener is read at click time, so a later call replaces the earlier one, even while the
	 * dialog is showing.
	 */
	public void ClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
	
	class OnGestureListen extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * A horizontal move of more than 20 px in either direction, with any nonzero horizontal
		 * velocity, closes the dialog and reports the page step: 1 for a left fling (next page), -1
		 * for a right one. With no onFlingChange set, a fling does nothing.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// e1.getX()>e2.getX()向左滑动 e2.getX()>e1.getX()向右边滑动
			if(e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0) {
				if (flingChage != null) {
					// The dialog is dismissed before the callback runs, so the callback already
					// sees it closed.
					GuideDialog.this.dismiss();
					flingChage.onChangePage(1);
				}
			} else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 0) {
				if (flingChage != null) {
					GuideDialog.this.dismiss();
					flingChage.onChangePage(-1);
				}
			}
			return false;
		}
	}

	public interface onFlingChange {
		public void onChangePage(int position);
	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The graph button leaves the dialog open and only notifies the listener, if one is set.
			if (v.getId() == R.id.graphbtn_guid && clickListenerInterface != null) {
				clickListenerInterface.graphBtnResult();
			}

			if (v.getId() == R.id.cancel) {
				if (clickListenerInterface!=null) {
					clickListenerInterface.skipBtnResult();
				}
				GuideDialog.this.dismiss();
			}
		}
	}

	public interface ClickListenerInterface {
		public void skipBtnResult();
		public void graphBtnResult();
	}

}
