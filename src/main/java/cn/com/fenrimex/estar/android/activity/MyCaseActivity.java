/*
 * Shows the photos stored for one case in a swipeable pager, with a caption and a row of page
 * dots. onCreate has to call the init methods in a fixed order: initData uses the dot views that
 * initView looks up, and intiViewPager uses the images and prompt_text that initData fills. The
 * task passed in the intent selects the database rows. Each row's picture type picks its caption,
 * and its zip path feeds the adapter. The shared current index links the pager callbacks to the
 * dots: the shown page's dot is disabled and the rest are enabled.
 */
package cn.com.fenrimex.estar.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.adapter.MyCaseAdapter;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import java.util.ArrayList;
import java.util.List;

public class MyCaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	private List<View> views;
	private Button backbtn;
	private MyCaseAdapter adapter;
	public List<SavePicVO> images;
	public String[] prompt_text;
	/**
	 * Indexed by picture type minus one, so type "1" maps to the first caption and type "7" to the
	 * last.
	 */
	public String[] all_prompt_text={"全车照片左前方","全车照片右后方","碰撞物体","损失部位","驾驶证","行驶证","车架号"};
	private TextView hintTitle1;
	
	private ImageView[] dots;
	private int width, height;
	private int current; // 当前显示图片所在下标
	SharedPreferencesUtil spu;
	private NewDBhelp db;
	private ReturnNewTaskVO returnNewTask;
	/**
	 * The layout holds seven dots, and initData makes the first images.size() of them visible.
	 */
	private ImageView dot_1,dot_2,dot_3,dot_4,dot_5,dot_6,dot_7;
	private LinearLayout ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzck_activity_mycase);
		initView();
		initData();
		intiViewPager();
		initClick();
		displayBriefMemory("进入我的案件界面后");
		
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		backbtn = (Button)findViewById(R.id.backbtn);
		hintTitle1 = (TextView)findViewById(R.id.hintTitle1);
		
		dot_1 = (ImageView) findViewById(R.id.dot_1);
		dot_2 = (ImageView) findViewById(R.id.dot_2);
		dot_3 = (ImageView) findViewById(R.id.dot_3);
		dot_4 = (ImageView) findViewById(R.id.dot_4);
		dot_5 = (ImageView) findViewById(R.id.dot_5);
		dot_6 = (ImageView) findViewById(R.id.dot_6);
		dot_7 = (ImageView) findViewById(R.id.dot_7);

		
	}
	
	private void initData() {
		db = new NewDBhelp(this);
		spu = new SharedPreferencesUtil(this);
		Bundle mBundle = getIntent().getExtras(); 
		// The caller must put a ReturnNewTaskVO in the extras under "returnNewTask"; its serial
		// and case numbers select the photos.
		returnNewTask  = (ReturnNewTaskVO) mBundle.getSerializable("returnNewTask");
		//查询数据库中可展示的照片地址
		images=db.queryAllPicPath(returnNewTask.getTaskSerialNo(), returnNewTask.getCaseNo(), "1");
		//照片类型从1开始，对应提示文字的下标
		prompt_text=new String[images.size()];
		for(int i=0;i<images.size();i++){
			String pictype=images.get(i).getPicType();
			// Integer.parseInt throws on a non-numeric type. As an example, type "3" gives index
			// 2, the third caption.
			int picNumber=Integer.parseInt(pictype)-1;
			prompt_text[i]=all_prompt_text[picNumber];
		}
		
	//按照片数量显示对应个数的小点
	int length=	images.size()-1;
	if(length == 0){
		dot_1.setVisibility(View.VISIBLE);
	}else if(length == 1){
		dot_1.setVisibility(View.VISIBLE);
		dot_2.setVisibility(View.VISIBLE);
	}else if(length == 2){
		dot_1.setVisibility(View.VISIBLE);
		dot_2.setVisibility(View.VISIBLE);
		dot_3.setVisibility(View.VISIBLE);
	}else if(length == 3){
		dot_1.setVisibility(View.VISIBLE);
		dot_2.setVisibility(View.VISIBLE);
		dot_3.setVisibility(View.VISIBLE);
		dot_4.setVisibility(View.VISIBLE);
	}else if(length == 4){
		dot_1.setVisibility(View.VISIBLE);
		dot_2.setVisibility(View.VISIBLE);
		dot_3.setVisibility(View.VISIBLE);
		dot_4.setVisibility(View.VISIBLE);
		dot_5.setVisibility(View.VISIBLE);
	}else if(length == 5){
		dot_1.setVisibility(View.VISIBLE);
		dot_2.setVisibility(View.VISIBLE);
		dot_3.setVisibility(View.VISIBLE);
		dot_4.setVisibility(View.VISIBLE);
		dot_5.setVisibility(View.VISIBLE);
		dot_6.setVisibility(View.VISIBLE);
	}else if(length==6){
		
		dot_1.setVisibility(View.VISIBLE);
		dot_2.setVisibility(View.VISIBLE);
		dot_3.setVisibility(View.VISIBLE);
		dot_4.setVisibility(View.VISIBLE);
		dot_5.setVisibility(View.VISIBLE);
		dot_6.setVisibility(View.VISIBLE);
		dot_7.setVisibility(View.VISIBLE);
	}
	
	}

	private void intiViewPager() {
		// Paths are added in query order, so pager page i matches prompt_text[i] and dots[i].
		List<String> imgDatas=new ArrayList();
		for(int i=0;i<images.size();i++){
			imgDatas.add(i, images.get(i).getZipPath());
		}
		MyCaseAdapter madapter = new MyCaseAdapter(imgDatas, MyCaseActivity.this);
		viewPager.setAdapter(madapter);
		// Sends page selections to onPageSelected, which keeps the caption and dots in step.
		viewPager.setOnPageChangeListener(this);
		hintTitle1.setText(prompt_text[0]);
		ll = (LinearLayout) findViewById(R.id.ll);
		
		
		dots = new ImageView[images.size()];

		// 循环取得小点图片
		for (int i = 0; i < images.size(); i++) {
			// Relies on the children of ll being in dot order, because the child at position i
			// becomes the dot for page i.
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setTag(i);
		}

		current = 0;
		// A disabled dot marks the page now shown.
		dots[current].setEnabled(false);// 标记当前页
		
	}

	private void initClick() {
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only asks the runtime to collect garbage before the screen closes.
				System.gc(); 
				MyCaseActivity.this.finish();
			}
		});
		
	}


	/**
	 * Left empty because only page selection matters here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		set(position);
	}
	private void set(int position) {
		// Skips out-of-range positions and reselection of the current page, so the dot swap runs
		// only on a real change. For example, with current 0, selecting 2 disables dot 2, enables
		// dot 0 and sets current to 2.
		if (position < 0 || position > images.size() - 1 || current == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[current].setEnabled(true);
		
		current = position;
		hintTitle1.setText(prompt_text[position]);
		displayBriefMemory("每次滑动");
	}

}
