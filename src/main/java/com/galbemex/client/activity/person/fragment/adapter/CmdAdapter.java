/*
 * Builds and binds the rows of a settings-style list. Each row is a CmdModel holding a title, an
 * optional detail text or picture, an arrow flag, and an intent action with optional string
 * extras. The constructor's type argument picks which fixed row set goes into mListData: main page
 * entries, the more screen, the personal info fields, or a per-device update check. setViewValue
 * fills a row's views by id. For rows that carry an action, it installs a click listener that
 * starts that action for a result on the owning activity with REQUEST_VERIFY_PERSON.
 */
package com.galbemex.client.activity.person.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACOTACheckInfo;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACUserDevice;
import com.galbemex.MainApplication;
import com.galbemex.client.R;
import com.galbemex.client.activity.person.fragment.model.CmdModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.VersionUtils;

public class CmdAdapter extends MySimpleAdaper<CmdModel> {

    /**
     * Request code used for every row launch, so the owning activity can tell these results apart
     * in onActivityResult.
     */
    public final static int REQUEST_VERIFY_PERSON = 10000;
    private Activity mActivity;
    /**
     * Row-set selectors for the constructor. TYPE_ACTIVITY_VERIFY has no branch of its own, so it
     * selects the personal info rows, as does any other unlisted value.
     */
    public final static int TYPE_MAIN_PAGER = 0;
    public final static int TYPE_ACTIVITY_VERIFY = 1;
    public final static int TYPE_PERSON_MORE = 2;
    public final static int TYPE_PERSON_OTA = 3;

    /**
     * mActivity keeps the activity for startActivityForResult. Rows are built here in the
     * constructor, so the list is complete when the adapter is handed to a ListView.
     */
    public CmdAdapter(Activity context, int type) {
        super(context, R.layout.item_person_cmd);
        mActivity = context;
        if (type == TYPE_MAIN_PAGER) {
            init();
        } else if (type == TYPE_PERSON_MORE) {
            initMore();
        } else if (type == TYPE_PERSON_OTA) {
            initOTA();
        } else {
            initPersonInfo();
        }
    }

    /**
     * Issues one cloud update check per device in DeviceManager, identified by its deviceId with a
     * fixed 1 in ACOTACheckInfo, under the name aircleaner. No rows are added to mListData here.
     */
    public void initOTA(){
        List<ACUserDevice>  list = DeviceManager.get().getDevices();

        for(ACUserDevice info:list){


        }

        for(ACUserDevice dev:list) {
            long id = dev.deviceId;
            AC.otaMgr().checkUpdate("aircleaner", new ACOTACheckInfo(id, 1), new PayloadCallback<ACOTAUpgradeInfo>() {
                @Override
                public void success(ACOTAUpgradeInfo acDeviceUpgradeInfo) {
                    acDeviceUpgradeInfo.isUpdate();

                }

                @Override
                public void error(ACException e) {

                }
            });
        }

    }

    /**
     * Rows for the more screen, in order: the app version as plain text with no arrow and an empty
     * action, so it is not clickable; the privacy policy; and about us, opened in the web view
     * with URL and title extras.
     */
    private void initMore(){

        CmdModel cmd;

        cmd = new CmdModel();
        cmd.title = mContext.getString(R.string.app_version_num);
        cmd.showDetailArrow=false;
        cmd.activity = "";
        cmd.isPicText = CmdModel.SHOW_DETIAL_TEXT;
        cmd.content=VersionUtils.getVersion(mActivity);
        mListData.add(cmd);

        cmd = new CmdModel();
        cmd.title = mContext.getString(R.string.privacy_policy);
        // The privacy row leaves showDetailArrow at whatever value CmdModel starts with.
        cmd.activity = "com.galbemex.client.activity.person.ActivityPrivacy"; //隐私
        cmd.isPicText = CmdModel.SHOW_DETIAL_NONE;
        mListData.add(cmd);

        cmd = new CmdModel();
        cmd.title = mContext.getString(R.string.about_us);
        cmd.activity = "yx.com.common.view.MainPager.WebviewActivity"; //关于
        cmd.showDetailArrow = true;
        // The keys Start_URL and title match the extras PersonFragment passes to WebviewActivity
        // directly.
        Map<String, String> map = new HashMap<>(2);
        map.put("Start_URL", "https://www.vendor.example/app/about/");
        map.put("title", mContext.getString(R.string.about_us));
        cmd.para_data = map;
        cmd.isPicText = CmdModel.SHOW_DETIAL_NONE;
        cmd.isPicText = CmdModel.SHOW_DETIAL_NONE;
        mListData.add(cmd);
    }

    /**
     * Rows for the personal info screen, each showing a stored user value as text. Every row
     * except the phone row opens an editing screen.
     */
    private void initPersonInfo() {
        CmdModel cmd;

        cmd = new CmdModel();
        cmd.title = mContext.getString(R.string.phone_num);
        // The action is empty, so the phone number is display-only and setViewValue removes any
        // click listener from this row.
        cmd.showDetailArrow=false;
        cmd.activity = "";
        cmd.isPicText = CmdModel.SHOW_DETIAL_TEXT;
        String phone=MainApplication.getUserInfo(mContext).getPhone();
        // mask the middle digits of the phone number
        if(phone!=null&&phone.length()>=11){
            // Keeps characters 0 to 2 and 9 to 10 around six stars, e.g. 12345678901 becomes
            // 123******01. Characters past the eleventh are dropped, and a null or shorter value
            // is shown unchanged.
            phone=phone.substring(0,3)+"******"+phone.substring(9,11);
        }
        cmd.content=phone;
        mListData.add(cmd);

        cmd = new CmdModel();
        cmd.title = mContext.getString(R.string.nick_name);
        cmd.showDetailArrow = true;
        cmd.isPicText = CmdModel.SHOW_DETIAL_TEXT;
        cmd.activity = "com.galbemex.client.activity.person.VerifyUserNameActivity";
        cmd.content=MainApplication.getUserInfo(mContext).getName();
        mListData.add(cmd);

        cmd = new CmdModel();
        cmd.title =  mContext.getString(R.string.sex);
        cmd.showDetailArrow = true;
        cmd.isPicText = CmdModel.SHOW_DETIAL_TEXT;
        cmd.activity = "com.galbemex.client.activity.person.VerifyUserGenderActivity";
        cmd.content=MainApplication.getUserInfo(mContext).getGender();
        mListData.add(cmd);

        cmd = new CmdModel();
        cmd.title =  mContext.getString(R.string.date_of_birth);
        cmd.showDetailArrow = true;
        cmd.isPicText = CmdModel.SHOW_DETIAL_TEXT;
        cmd.activity = "com.galbemex.client.activity.person.VerifyUserBirthdayActivity";
        cmd.content=MainApplication.getUserInfo(mContext).getBirthday();
        mListData.add(cmd);

        cmd = new CmdModel();
        cmd.title =  mContext.getString(R.string.industry);
        cmd.showDetailArrow = true;
        cmd.isPicText = CmdModel.SHOW_DETIAL_TEXT;
        cmd.activity = "com.galbemex.client.activity.person.VerifyIndustryActivity";
        cmd.content=MainApplication.getUserInfo(mContext).getIndustray();
        mListData.add(cmd);


    }

    /**
     * Rows for the main page: after-sales in the web view with URL and title extras, then
     * feedback, then more.
     */
    private void init() {
        CmdModel cmd;
        cmd = new CmdModel();
        cmd.title = mContext.getString(R.string.after_sales_service);
        cmd.activity = "yx.com.common.view.MainPager.WebviewActivity"; //售后服务
        Map<String, String> map = new HashMap<>(1);
        map.put("Start_URL", "https://www.vendor.example/app/service/");
        map.put("title", mContext.getString(R.string.after_sales_service));
        cmd.para_data = map;
        cmd.showDetailArrow = true;
        cmd.isPicText = CmdModel.SHOW_DETIAL_NONE;
        mListData.add(cmd);

        cmd = new CmdModel();
        cmd.title = mContext.getString(R.string.feedback);
        cmd.activity = "yx.com.common.activity.person.SuggestionActivity"; //意见反馈
        cmd.showDetailArrow = true;
        cmd.isPicText = CmdModel.SHOW_DETIAL_NONE;
        mListData.add(cmd);

        cmd = new CmdModel();
        cmd.title = mContext.getString(R.string.more);
        cmd.activity = "com.galbemex.client.activity.person.MoreActivity"; //更多
        cmd.showDetailArrow = true;
        cmd.isPicText = CmdModel.SHOW_DETIAL_NONE;
        mListData.add(cmd);

    }

    /**
     * Binds the given view according to its id and returns true in every case. Views with other
     * ids are left untouched.
     */
    @Override
    public boolean setViewValue(View v, CmdModel dataSet, int position) {
        if (v.getId() == R.id.tv_title) {
            ((TextView) v).setText(dataSet.title);
        } else if (v.getId() == R.id.rl_root) {
            // The root branch sets the visibility of the arrow and of the two content slots;
            // tv_content and iv_content are filled in their own branches. Any isPicText value
            // other than none or text shows the picture slot.
            if (dataSet.showDetailArrow) {
                v.findViewById(R.id.iv_detail).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.iv_detail).setVisibility(View.GONE);
            }
            if (dataSet.isPicText == CmdModel.SHOW_DETIAL_NONE) {
                v.findViewById(R.id.tv_content).setVisibility(View.GONE);
                v.findViewById(R.id.iv_content).setVisibility(View.GONE);
            } else if (dataSet.isPicText == CmdModel.SHOW_DETIAL_TEXT) {
                v.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
                v.findViewById(R.id.iv_content).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.tv_content).setVisibility(View.GONE);
                v.findViewById(R.id.iv_content).setVisibility(View.VISIBLE);
            }
            // A listener is set or removed on every bind, so a reused row view does not keep the
            // listener of an entry it showed before.
            if (!TextUtils.isEmpty(dataSet.activity)) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored string is the intent action, so the launch reaches whichever
                        // activity declares that action. Every para_data entry is copied in as a
                        // string extra.
                        Intent intent = new Intent(dataSet.activity);
                        Map<String, String> map = (Map<String, String>) dataSet.para_data;
                        if (map != null) {
                            for (String s : map.keySet()) {
                                intent.putExtra(s, map.get(s));
                            }
                        }
                        // Launched on the owning activity, so the result goes to that activity's
                        // onActivityResult with REQUEST_VERIFY_PERSON even when the list sits in a
                        // fragment.
                        mActivity.startActivityForResult(intent, REQUEST_VERIFY_PERSON);
                    }
                });
            } else {
                v.setOnClickListener(null);
            }
        } else if (v.getId() == R.id.tv_content) {
            // Text is written only for text rows; for other rows the root branch has already
            // hidden this view.
            if (dataSet.isPicText == CmdModel.SHOW_DETIAL_TEXT) {
                ((TextView) v).setText(dataSet.content);
            }
        } else if (v.getId() == R.id.iv_content) {
            // The pressable and normal picture modes use picPressId and picNormalId respectively.
            // Other modes leave the image unchanged.
            if (dataSet.isPicText == CmdModel.SHOW_PIC_CAN_PRESS) {
                ((ImageView) v).setImageResource(dataSet.picPressId);
            } else if (dataSet.isPicText == CmdModel.SHOW_PIC_NORMAL) {
                ((ImageView) v).setImageResource(dataSet.picNormalId);
            }
        }
        return true;
    }


}
