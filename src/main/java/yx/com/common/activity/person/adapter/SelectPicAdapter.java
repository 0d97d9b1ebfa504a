/*
 * Feeds the picker grid of SelectPicActivity. Index 0 is a camera tile added by the constructor,
 * and each later entry is a gallery picture with a checkbox. Tapping the camera tile starts the
 * camera app, after a CAMERA permission check on API 23 and up. The photo is written to camera.jpg
 * under request code 0, which SelectPicActivity handles. Checkbox changes write into each
 * PicInfo's check flag and are refused once mMaxPic entries are checked; SelectPicActivity later
 * reads those flags.
 */
package yx.com.common.activity.person.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;

import yx.com.common.R;
import yx.com.common.activity.person.model.PicInfo;
import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.DensityUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.FileUtils;

public class SelectPicAdapter extends MySimpleAdaper<PicInfo>
{
    private Activity mActivity;
    /**
     * Most pictures that may be checked at once, taken from the pic_num extra.
     */
    private int mMaxPic;

    public SelectPicAdapter(Activity activity, int maxPic)
    {
        super(activity, R.layout.item_select_pic);
        mActivity = activity;
        mMaxPic = maxPic;
        // The camera tile is added first; gallery rows arrive later from SelectPicActivity's
        // handler and are appended after it.
        mListData.add(new PicInfo("drawable://" + R.drawable.ic_camera));
    }

    @Override
    public boolean setViewValue(View view, PicInfo dataSet, int position)
    {
        if (view.getId() == R.id.iv_pic)
        {
            if (position == 0)
            {
                // The camera tile gets a fixed 48 by 38 dp icon, while picture cells fill their
                // cell. The layout params are set on every bind because grid cells are reused for
                // other positions.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dip2px(mContext, 48),
                        DensityUtils.dip2px(mContext, 38));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(params);
                Glide.with(mActivity).load(R.drawable.ic_camera).into((ImageView) view);

                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if (Build.VERSION.SDK_INT >= 23)
                            {
                                // If CAMERA is not granted, it only requests it with code 222 and
                                // returns, so the user must tap the tile again after granting.
                                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                                {
                                    ActivityCompat.requestPermissions(mActivity,
                                            new String[] { Manifest.permission.CAMERA }, 222);
                                    return;
                                }
                                else
                                {
                                    Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera app writes the photo to this file.
                                    // SelectPicActivity rebuilds the same path when request code 0
                                    // comes back.
                                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(FileUtils.getPicPath(), "/camera.jpg")));
                                    mActivity.startActivityForResult(mIntent, 0);
                                }
                            }
                            else
                            {
                                Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(FileUtils.getPicPath(), "/camera.jpg")));
                                mActivity.startActivityForResult(mIntent, 0);
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(params);
                // A reused cell may still carry the camera tile's click listener, so it is cleared
                // here.
                view.setOnClickListener(null);
                view.setClickable(false);
                showPic(dataSet.path, (ImageView) view);
            }
        }
        else if (view.getId() == R.id.rbtn_select)
        {
            if (position == 0)
            {
                view.setVisibility(View.GONE);
                return true;
            }
            view.setVisibility(View.VISIBLE);
            final CheckBox rbtn = (CheckBox) view;
            // Clearing the listener before setChecked keeps a recycled cell's old listener from
            // firing and writing this row's state into another PicInfo.
            rbtn.setOnCheckedChangeListener(null);
            rbtn.setChecked(dataSet.check);
            rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        // Counts checked entries across the whole list, not yet including this
                        // row. Example: mMaxPic 3 with three already checked gives count 3, so the
                        // fourth tick is undone with a toast.
                        int count = 0;
                        for (PicInfo info : mListData)
                        {
                            if (info.check)
                                count++;
                        }
                        if (count >= mMaxPic)
                        {
                            DlgUtils.showToastMessage(mContext, "最多可以选择" + mMaxPic + "张照片！");
                            // Unchecking here fires this listener again with isChecked false,
                            // which leaves dataSet.check false.
                            rbtn.setChecked(false);
                        }
                        else
                            dataSet.check = true;
                    }
                    else
                        dataSet.check = false;
                }
            });
        }
        return true;
    }

    /**
     * 显示选择的照片
     */
    private void showPic(String path, ImageView view)
    {
        Glide.with(mActivity).load(path).into(view);
    }
}
