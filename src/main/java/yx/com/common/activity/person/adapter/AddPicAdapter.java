/*
 * Feeds the feedback screen's picture grid. Every entry but the last is a chosen picture with a
 * delete button, and the last is the add tile placed by the constructor. Tapping the add tile
 * checks storage read permission, requests it when missing, and opens SelectPicActivity directly
 * when it is held. Permission and picker results both go to the hosting activity under request
 * code 1.
 */
package yx.com.common.activity.person.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;

import yx.com.common.R;
import yx.com.common.activity.person.SelectPicActivity;
import yx.com.common.activity.person.model.PicInfo;
import yx.com.common.model.MySimpleAdaper;

/**
 * 意见反馈照片添加适配器
 */
public class AddPicAdapter extends MySimpleAdaper<PicInfo> {
    public final static int REQUEST_CODE_REFRESH = 1;
    private Activity mActivity;

	public AddPicAdapter(Activity activity) {
		super(activity, R.layout.item_add_pic);
        mActivity = activity;
		// The add tile has a drawable id and no path. SuggestionActivity inserts pictures before
		// it, so it stays at the end.
		mListData.add(new PicInfo(R.drawable.ic_add_pic));
	}

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
	public boolean setViewValue(View view, PicInfo dataSet, final int position) {
		if (view.getId() == R.id.iv_add_pic) {
			 // Only the last position, the add tile, gets the click that starts the permission
			 // check.
			 if(position==mListData.size()-1){
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        getPermission();
					}
			    });}
			// Position 3 is reached only when three pictures sit before the add tile. Hiding the
			// tile there stops further adding, which caps the grid at three pictures.
			if (position != 3) {
				showPic(dataSet, (ImageView) view);
			} else
				view.setVisibility(View.GONE);
		} else if (view.getId() == R.id.iv_del) {
			// The delete button shows on pictures but not on the add tile. Removing by position
			// and refreshing shifts later entries down, and the tile remains last.
			if (position != mListData.size() - 1) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListData.remove(position);
						notifyDataSetChanged();
					}
				});
			} else
				view.setVisibility(View.GONE);
		}
		return true;
	}
    /**
     * Request code 1 must match SuggestionActivity.REQUEST_CODE_REFRESH, whose
     * onRequestPermissionsResult opens the picker after a grant. Choosing cancel on the
     * explanation dialog does nothing, so the user has to tap the tile again.
     */
    private void getPermission() {
        //checkSelfPermission 是检查自己有没有当前权限。在低于23的版本中，默认是有权限的，低于23的版本时不需要动态获取权限的
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //判断是否需要 向用户解释为什么需要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(mActivity).setTitle("title").setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //请求权限
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_REFRESH);
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            } else {
                //请求权限
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_REFRESH);
            }
        } else {
            showSelectPicActivity();
        }
    }
    /** 进入图库选择界面 */
    private void showSelectPicActivity()
    {
        Intent intent = new Intent(mActivity, SelectPicActivity.class);
        // 4 minus the list size, add tile included, is the number still allowed; a grid holding
        // only the add tile gives 3.
        intent.putExtra("pic_num", 4 - mListData.size());
        mActivity.startActivityForResult(intent, REQUEST_CODE_REFRESH);
    }

	/**
	 * 普通显示图片
	 */
	private void showPic(PicInfo dataSet, ImageView view) {
        if(!TextUtils.isEmpty(dataSet.path))
            Glide.with(mActivity).load(dataSet.path).into(view);
        else
            Glide.with(mActivity).load(dataSet.rid).into(view);

	}
}
