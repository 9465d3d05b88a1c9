/*
 * Three-page guide that advances on its own. Each time a page is selected, a 2-second timer is
 * restarted; when it fires, the handler moves to the next page or, on the last page, closes the
 * activity. A left swipe on the last page closes it at once. toPosition is shared by the listener,
 * the timer task and the handler, and holds the page the timer acts on.
 */
package com.fenrimex.cpichealth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.fenrimex.cpichealth.MyApplication;
import com.fenrimex.cpichealth.util.L;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 新功能引导界面
 */
@SuppressLint("HandlerLeak")
public class GuideActivity extends Activity{
	private WelcomGallery  gallery;
	
	private RadioGroup group ;
	private Timer timer;
	private int [] ids;

	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.fenrimex.cpicjkglapp.R.layout.welcome_layout);
		timer = new Timer();
		ids = new int[]{com.fenrimex.cpicjkglapp.R.drawable.welcome_1,com.fenrimex.cpicjkglapp.R.drawable.welcome_2,com.fenrimex.cpicjkglapp.R.drawable.welcome_3};
		gallery = (WelcomGallery) findViewById(com.fenrimex.cpicjkglapp.R.id.gallery);
		gallery.setAdapter(new GalleryAdapter(this));
		group = (RadioGroup) findViewById(com.fenrimex.cpicjkglapp.R.id.group_radio);
		gallery.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				toPosition = position;
				group.getChildAt(position).performClick();
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(toPosition<2){
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
					}
				},2000);
				currntPosition = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
				
			}
		});
		gallery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only on the last page (index 2): a finger that ends left of where it went down,
				// e.g. down at x = 600 and up at x = 200, finishes the activity. Returning false
				// lets the gallery handle the touch as well.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(currntPosition==2){
						xStart = event.getX();
						L.e("======= MotionEvent.ACTION_MOVE==xStart======="+xStart);
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(currntPosition==2){
						xEnd = event.getX();
						//向左滑动
						L.e("=======111111===xStart=="+xStart);
						L.e("=======2222222222222=====xEnd=="+xEnd);
						if(xStart - xEnd > 0)
						{
							L.e("======finish======");
							GuideActivity.this.finish();
						}
					}
				}
				return false;
			}
		});
		((MyApplication) getApplication()).addCpicActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Stops any pending timer so no message is posted after the activity is gone.
		super.onDestroy();
		timer.cancel();
	}
	
	public class GalleryAdapter extends BaseAdapter {
        private Context mContext;
        public GalleryAdapter (Context context){
                mContext = context;
        }
        @Override
        public int getCount(){
                // Fixed at 3, the length of ids. Each getView call builds a fresh ImageView with
                // that page's drawable as its background.
                return 3;//图片的个数
        }
        @Override
        public Object getItem(int position){
                return position;
        }
        @Override
        public long getItemId(int position){
                return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
              ImageView imageView = new ImageView(mContext);
              imageView.setBackgroundResource(ids[position]);
              return imageView;
        }

 }

	float xStart = 0, xEnd = 0;
	int nowPosition = 0, toPosition = 0;
	private int currntPosition = 0;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

            switch (msg.what) {
			case 0:
				// The pre-increment moves the selection one page on with animation, e.g. from 0 to
				// 1, and updates toPosition before onItemSelected sets it again.
				gallery.setSelection(++toPosition,true);
				break;
			case 1:
				// Finishes only if the target is still the last page; System.gc merely asks the
				// runtime to collect.
				if(toPosition==2){
					GuideActivity.this.finish();
					System.gc();
				}
				break;
				
			default:
				break;
			}
		
			
		}	
			
	};
}
