/*
 * Collects a feedback text and up to three pictures and submits them to the cloud service. A text
 * watcher keeps a length counter. The grid's add tile asks for storage permission through
 * AddPicAdapter, and a granted result here opens SelectPicActivity, whose returned paths are
 * inserted ahead of the add tile. Submitting reads each picture, downsizes it by file size and
 * attaches it as JPEG. Once the feedback is stored, it asks a named cloud service to send the
 * feedback email before closing.
 */
package yx.com.common.activity.person;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACFeedback;
import com.accloud.service.ACMsg;
import com.accloud.utils.PreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import yx.com.common.R;
import yx.com.common.activity.person.adapter.AddPicAdapter;
import yx.com.common.activity.person.model.PicInfo;
import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class SuggestionActivity extends BaseActivity
{
    /**
     * AddPicAdapter uses the same value 1 both for the storage permission request and for starting
     * SelectPicActivity, so both results arrive at the handlers below.
     */
    public final static int REQUEST_CODE_REFRESH = 1;
    private static final String TAG = "SuggestionActivity";

    private GridView mGridView;
    private AddPicAdapter mAdapter;
    private EditText mEtSuggestion;
    private TextView mTvTextNum;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_add);
        init();
    }

    private void init()
    {
        setTitle(R.string.title_suggestion);
        setBackBtnName(R.string.back);
        mEtSuggestion = (EditText) findViewById(R.id.et_suggestion);
        mTvTextNum = (TextView) findViewById(R.id.tv_text_num);
        showEdit(R.string.submit, mEtSuggestion);
        findViewById(R.id.tv_common_edit).setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.gv_common);
        mAdapter = new AddPicAdapter(this);
        mGridView.setAdapter(mAdapter);

        initSuggestion();
    }

    /**
     * 意见反馈文本编辑框
     */
    private void initSuggestion()
    {
        mEtSuggestion.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only displays the count against 200; nothing here stops input beyond that
                // length.
                mTvTextNum.setText(s.length() + "/200");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_REFRESH)
        {
            // Opens the picker only when the first requested permission, READ_EXTERNAL_STORAGE
            // from AddPicAdapter, was granted. A denial or an empty result array just shows a
            // toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, " user Permission", Toast.LENGTH_SHORT).show();
            else
            {
                Toast.makeText(this, " no Permission", Toast.LENGTH_SHORT).show();
                return;
            }
            showSelectPicActivity();
        }
    }

    /** 进入图库选择界面 */
    private void showSelectPicActivity()
    {
        Intent intent = new Intent(this, SelectPicActivity.class);
        // The list also holds the add tile, so its size is pictures plus one, and 4 minus it
        // leaves room for three pictures in total. Example: one picture chosen gives size 2, so at
        // most 2 more can be checked.
        intent.putExtra("pic_num", 4 - mAdapter.mListData.size());
        startActivityForResult(intent, REQUEST_CODE_REFRESH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case REQUEST_CODE_REFRESH: /* 图库选择返回的界面 */
        {
            if (resultCode == RESULT_OK) /* 有选择照片 */
            {
                String[] list = data.getStringArrayExtra("files");
                for (int i = 0; list != null && i < list.length; i++)
                {
                    // Inserting at getCount() - 1 puts each new picture just before the add tile,
                    // so the tile stays last. AddPicAdapter relies on that to attach the add click
                    // and hide the delete button. A null files array adds nothing but still
                    // refreshes.
                    mAdapter.mListData.add(mAdapter.getCount() - 1, new PicInfo(list[i]));
                }
                mAdapter.notifyDataSetChanged();
            }
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tv_common_edit)
        {
            commitSuggestion();
        }
        else
            super.onClick(v);
    }

    /**
     * Decodes at half width and height, re-encodes as JPEG at full quality and writes the bytes to
     * fileTarget. Write errors are printed and otherwise ignored.
     */
    public static void compressBitmap(String path, File fileTarget)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try
        {
            FileOutputStream fos = new FileOutputStream(fileTarget);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private int getSampleSize(String path)
    {
        File file = new File(path);
        // Picks the decode divisor from the file length: above 10 MB gives 3, above 1 MB gives 2,
        // otherwise 1. Example: a 4 MB photo returns 2, so it is decoded at half width and half
        // height. A missing file reports length 0 and gives 1.
        if (file.length() > 10 * 1024 * 1024)
            return 3;
        else if (file.length() > 1 * 1024 * 1024)
            return 2;
        else
            return 1;
    }

    /** 意见反馈提交 */
    private void commitSuggestion()
    {
        String text = mEtSuggestion.getText().toString();
        ACFeedback feedback = new ACFeedback();
        feedback.addFeedback("description", text);
        // The phone number comes from the my_phone preference rather than from this form.
        feedback.addFeedback("telephoneNumber", PreferencesUtils.getString(this, "my_phone"));

        for (int i = 0; i < mAdapter.getCount(); i++)
        {
            PicInfo info = mAdapter.mListData.get(i);
            // Only entries with a path are attached. The add tile carries a drawable id instead,
            // and AddPicAdapter.showPic uses the same test to tell the two apart.
            if (!TextUtils.isEmpty(info.path))
            {
                try
                {
                    // strip the "file://" prefix
                    int number = getSampleSize(info.path.substring(7));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = number;
                    // If the file cannot be decoded, decodeFile returns null and the compress call
                    // throws. The catch below then drops just that picture, and the rest are still
                    // added.
                    Bitmap bmp = BitmapFactory.decodeFile(info.path.substring(7), options);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 70 together with the sample size keeps uploads small. Every picture
                    // is added under the same pictures key.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    feedback.addFeedbackPicture("pictures", baos.toByteArray());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Two calls run in order. The feedback is stored first, and only on success is the
        // sendFeedbackEmail message sent to the cloud service. The screen closes only when that
        // second call succeeds, so a failure at either step leaves the form filled for another
        // try.
        AC.feedbackMgr().submitFeedback(feedback, new VoidCallback()
        {

            @Override
            public void success()
            {
                ACMsg msg = new ACMsg();
                msg.setName("sendFeedbackEmail");
                AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>()
                {

                    @Override
                    public void error(ACException e)
                    {
                        DlgUtils.showToastMessage(SuggestionActivity.this,
                                getString(R.string.sending_feedback_wrong) + e.getDescription());
                    }

                    @Override
                    public void success(ACMsg msg)
                    {
                        DlgUtils.showToastMessage(SuggestionActivity.this,
                                getString(R.string.send_feedback_successfully));
                        finish();
                    }
                });
            }

            @Override
            public void error(ACException e)
            {
				Log.e(TAG, e.toString());
                DlgUtils.showToastMessage(SuggestionActivity.this,
                        getString(R.string.sending_feedback_wrong) + e.getDescription());
            }
        });
    }

}
