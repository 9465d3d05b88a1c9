/*
 * Grid picker over the device's images. onCreate reads the limit, loads every image path once,
 * then wires the grid and the done button. Each tap goes through toggle, which adds or removes a
 * path in selected, keeps the limit and refreshes both the check boxes and the count label.
 * selected keeps tap order and is handed back in that order when done is pressed. Thumbnails are
 * decoded from the file on every getView call, scaled down by a sample size.
 */
package belletec.plugins.m.cordova.picture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出设备上的图片，最多选 maxdcim 张（至少 1），完成时以 RESULT_OK 返回所选路径（EXTRA_PATHS），
 * 一张未选时返回 RESULT_CANCELED。
 */
public class MPictureAlbumActivity extends Activity {
	public static final String EXTRA_PATHS = "paths";

	private int maxdcim = 1;
	private final List<String> pictures = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private BaseAdapter adapter;
	private TextView totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.fenrimex.cpicjkglapp.R.layout.m_picture_album);
		// A missing extra gives 1, and zero or negative values are raised to 1, so at least one
		// picture can always be chosen.
		maxdcim = Math.max(1, getIntent().getIntExtra("maxdcim", 1));
		// Runs before the adapter is created, so the grid starts with the full list. The list is
		// not reloaded while the screen lives.
		loadPictures();

		totalCount = (TextView) findViewById(com.fenrimex.cpicjkglapp.R.id.id_total_count);
		GridView gridView = (GridView) findViewById(com.fenrimex.cpicjkglapp.R.id.id_gridView);
		adapter = new PictureAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions are indices into pictures because the adapter maps each position
				// straight to that list.
				toggle(pictures.get(position));
			}
		});
		findViewById(com.fenrimex.cpicjkglapp.R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.isEmpty()) {
					setResult(RESULT_CANCELED);
				} else {
					setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PATHS, selected));
				}
				finish();
			}
		});
		updateCount();
	}

	/** 设备图片，最新的在前 */
	private void loadPictures() {
		// Asks the media store for file paths only, newest modification first; a null cursor
		// leaves the list empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows whose path is null or no longer a file are dropped, so the grid only shows
			// files that existed at load time.
			if (path != null && new File(path).isFile()) {
				pictures.add(path);
			}
		}
		cursor.close();
	}

	private void toggle(String path) {
		// Tapping a selected picture always deselects it, even at the limit. With maxdcim 3 and
		// three chosen, a tap on a new picture only shows the toast.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() < maxdcim) {
			selected.add(path);
		} else {
			Toast.makeText(this, "最多选择" + maxdcim + "张图片", Toast.LENGTH_SHORT).show();
		}
		// Redraws the grid so getView sets each check box again from selected.
		adapter.notifyDataSetChanged();
		updateCount();
	}

	private void updateCount() {
		// Shows chosen over limit, for example 2/5.
		totalCount.setText(selected.size() + "/" + maxdcim);
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: a view is inflated only when the grid has none to reuse, so
				// every field below has to be set again each time.
				convertView = View.inflate(MPictureAlbumActivity.this, com.fenrimex.cpicjkglapp.R.layout.m_picture_grid_item, null);
			}
			String path = pictures.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The first pass reads only the bounds. The sample size is the long side divided by
			// 200, at least 1: a 4000x3000 photo gives 20, and a file that cannot be read (bounds
			// -1) gives 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
			options.inJustDecodeBounds = false;
			((ImageView) convertView.findViewById(com.fenrimex.cpicjkglapp.R.id.id_item_image))
					.setImageBitmap(BitmapFactory.decodeFile(path, options));
			((CheckBox) convertView.findViewById(com.fenrimex.cpicjkglapp.R.id.id_item_select)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
