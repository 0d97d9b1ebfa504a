/*
 * Shows the device's PNG and JPEG images in a grid, with a camera tile first, and returns the
 * chosen file URIs to the caller. onCreate builds the adapter with the cap from the pic_num extra.
 * A worker thread then reads the media store and hands the list to a handler, which appends it on
 * the main thread. The finish button returns the checked paths in the files extra. A photo taken
 * from the camera tile returns its single path under the same key instead.
 */
package yx.com.common.activity.person;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.R;
import yx.com.common.activity.person.adapter.SelectPicAdapter;
import yx.com.common.activity.person.model.PicInfo;
import yx.com.common.utils.FileUtils;
import yx.com.common.view.BaseActivity;

/**
 * 图库选择界面
 */
public class SelectPicActivity extends BaseActivity {
	private final static String TAG = "SelectPicActivity";

	private GridView mGridView;
	private MyThread mThread;
	private SelectPicAdapter mAdapter;
	/**
	 * Built while the activity is constructed on the main thread, so it uses that thread's looper.
	 * Messages from the worker thread are therefore handled where the adapter may be changed.
	 */
	private Handler mMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				mAdapter.mListData.addAll((List<PicInfo>) msg.obj);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		init();
	}

	private void init() {
		setTitle(getString(R.string.choose_pic));
		setBackBtnName(R.string.back);
		showEdit(R.string.finish);
		Intent intent = getIntent();
		// Cap on how many pictures may be checked, or 3 when the caller passes no pic_num.
		// SuggestionActivity passes 4 minus its list size.
		int numall = intent.getIntExtra("pic_num", 3);
		findViewById(R.id.tv_common_edit).setOnClickListener(this);

		mAdapter = new SelectPicAdapter(this, numall);
		mGridView = (GridView) findViewById(R.id.gv_common);
		mGridView.setAdapter(mAdapter);
		getAllPic();
	}

	private void getAllPic() {
		mThread = new MyThread();
		mThread.start();
	}

	class MyThread extends Thread{
		@Override
		public void run() {
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Rows are sorted by DATE_MODIFIED with no direction given, so the oldest come first.
			// They are appended after the camera tile at index 0, on the UI thread.
			List<PicInfo> pics = new ArrayList<>();
			Cursor mCursor = getContentResolver().query(
					mImageUri,
					null,
					MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/png", "image/jpeg" },
					MediaStore.Images.Media.DATE_MODIFIED);

			if (mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					String path = mCursor
							.getString(mCursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.d(TAG, "file://" + path);
					pics.add(new PicInfo("file://" + path));
				}
				mCursor.close();
			}

			// Message 10 is the only one the handler acts on. It is sent once all rows are read,
			// so the grid gets the rows and refreshes once.
			mMyHandler.obtainMessage(10, pics).sendToTarget();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 0 comes from the camera tile in SelectPicAdapter, which told the camera app
		// to write camera.jpg under FileUtils.getPicPath(). The same path is rebuilt here and
		// returned as a one-item files array, without looking at the grid's checked entries.
		case 0:
		{
			if (resultCode == RESULT_OK) {
				Intent mIntent = new Intent();
				String mPath = FileUtils.getPicPath() + "/camera.jpg";
                mIntent.putExtra("files", new String[] {"file://" + mPath});

                setResult(RESULT_OK, mIntent);
				finish();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_common_edit) {
			Intent intent = new Intent();
			List<String> list = new ArrayList<>();
			// Walks every entry, including the camera tile at index 0, whose checkbox is hidden.
			// If nothing is checked, the tap does nothing and the screen stays open.
			for (int i=0;i<mAdapter.getCount();i++)
			{
				if (mAdapter.mListData.get(i).check)
					list.add(mAdapter.mListData.get(i).path);
			}
			if (list.size() > 0) {
				String[] items = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					items[i] = list.get(i);
				}
				intent.putExtra("files", items);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else
			super.onClick(v);
	}
}
