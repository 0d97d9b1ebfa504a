/*
 * Backs the personal-section lists with CmdModel rows, each a title plus an optional arrow, text
 * or image, and an optional target. The constructor's type argument selects which fixed set of
 * rows goes into mListData: main page, more page, profile fields, or an OTA pass that only queries
 * devices. setViewValue binds each row by view id and, for a non-empty activity string, starts it
 * for a result with para_data copied in as string extras.
 */
package cn.alvatec.airpurifier.activity.person.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.person.fragment.model.CmdModel;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACOTACheckInfo;
import com.accloud.service.ACOTAMgr;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACUserDevice;

import java.util.HashMap;
import java.util.Map;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.VersionUtils;

public class CmdAdapter extends MySimpleAdaper<CmdModel> {
    public final static int TYPE_MAIN_PAGER = 0;
    public final static int TYPE_ACTIVITY_VERIFY = 1;
    public final static int TYPE_PERSON_MORE = 2;
    public final static int TYPE_PERSON_OTA = 3;
    private Activity mActivity;

    /**
     * Dispatches on type: 0 builds main-page rows, 2 the more-page rows and 3 runs initOTA, while
     * 1 (TYPE_ACTIVITY_VERIFY) or any other number falls to initPersonInfo. Rows are added during
     * construction, so the list is full before the adapter is attached.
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
     * For each device known to DeviceManager, calls checkUpdate on the cloud OTA manager under the
     * "aircleaner" name with that device's id; nothing here adds rows to mListData.
     */
    public void initOTA() {
        for (ACUserDevice dev : DeviceManager.get().getDevices()) {


        }
        for (ACUserDevice dev : DeviceManager.get().getDevices()) {
            long deviceId = dev.deviceId;
            int currentVersion = 1;

            ACOTAMgr otaMgr = AC.otaMgr();

            otaMgr.checkUpdate("aircleaner", new ACOTACheckInfo(deviceId, currentVersion), new PayloadCallback<ACOTAUpgradeInfo>() {
                @Override
                public void success(ACOTAUpgradeInfo acotaUpgradeInfo) {
                    if (acotaUpgradeInfo.isUpdate()) {
                    }

                }

                @Override
                public void error(ACException e) {

                }
            });
        }
    }

    /**
     * The version row has an empty activity and isPicText 4, so it shows VersionUtils' version
     * text and cannot be clicked; the other two rows open WebviewActivity with a start URL and a
     * title.
     */
    private void initMore() {
        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "APP版本号";
            cmdModel.showDetailArrow = false;
            cmdModel.activity = "";
            cmdModel.isPicText = 4;
            cmdModel.content = VersionUtils.getVersion(mActivity);

            mListData.add(cmdModel);
        }

        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "隐私政策";
            // This string becomes the Intent action in setViewValue, not a component name, so it
            // only resolves if some activity declares it as an action.
            cmdModel.activity = "yx.com.common.view.MainPager.WebviewActivity";

            // Each key-value pair here is copied into the Intent as a string extra when the row is
            // clicked.
            Map<String, String> map = new HashMap<>(2);
            map.put("Start_URL", "https://www.purifier-app.example/app/privacy/");
            map.put("title", "隐私政策");
            cmdModel.para_data = map;
            cmdModel.isPicText = 0;

            mListData.add(cmdModel);
        }


        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "关于我们";
            cmdModel.activity = "yx.com.common.view.MainPager.WebviewActivity";
            cmdModel.showDetailArrow = true;

            Map<String, String> map = new HashMap<>(2);
            map.put("Start_URL", "https://www.purifier-app.example/app/about/");
            map.put("title", "关于我们");
            cmdModel.para_data = map;
            cmdModel.isPicText = 0;
            cmdModel.isPicText = 0;

            mListData.add(cmdModel);
        }
    }

    /**
     * Profile rows in fixed order (phone, nickname, gender, birthday, industry); all show text,
     * and only the phone row has no target.
     */
    private void initPersonInfo() {
        //手机号 昵称 性别 出生年月 行业
        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "手机号";
            cmdModel.showDetailArrow = false;
            cmdModel.activity = "";
            cmdModel.isPicText = 4;
            String temp = MainApplication.getUserInfo(mContext).getPhone();
            // Masks the middle of the number: 12345678901 becomes 123******01, keeping three
            // leading and two trailing characters of the first eleven. Characters past the
            // eleventh are dropped, and a null or shorter value is shown unmasked.
            if (temp != null && temp.length() >= 11) {
                temp = temp.substring(0, 3) + "******" + temp.substring(9, 11);
            }
            cmdModel.content = temp;

            mListData.add(cmdModel);
        }

        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "昵称";
            cmdModel.showDetailArrow = true;
            cmdModel.isPicText = 4;
            cmdModel.activity = "cn.alvatec.airpurifier.activity.person.VerifyUserNameActivity";
            cmdModel.content = MainApplication.getUserInfo(mContext).getName();

            mListData.add(cmdModel);
        }

        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "性别";
            cmdModel.showDetailArrow = true;
            cmdModel.isPicText = 4;
            cmdModel.activity = "cn.alvatec.airpurifier.activity.person.VerifyUserGenderActivity";
            cmdModel.content = MainApplication.getUserInfo(mContext).getGender();

            mListData.add(cmdModel);
        }

        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "出生年月";
            cmdModel.showDetailArrow = true;
            cmdModel.isPicText = 4;
            cmdModel.activity = "cn.alvatec.airpurifier.activity.person.VerifyUserBirthdayActivity";
            cmdModel.content = MainApplication.getUserInfo(mContext).getBirthday();

            mListData.add(cmdModel);
        }

        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "行业";
            cmdModel.showDetailArrow = true;
            cmdModel.isPicText = 4;
            cmdModel.activity = "cn.alvatec.airpurifier.activity.person.VerifyIndustryActivity";
            cmdModel.content = MainApplication.getUserInfo(mContext).getIndustray();

            mListData.add(cmdModel);
        }

    }

    /**
     * Main-page rows: after-sales service through WebviewActivity, then feedback and the more
     * page; each shows an arrow and no content.
     */
    private void init() {
        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "售后服务";
            cmdModel.activity = "yx.com.common.view.MainPager.WebviewActivity";

            Map<String, String> map = new HashMap<>(1);
            map.put("Start_URL", "https://www.purifier-app.example/app/service/");
            map.put("title", "售后服务");
            cmdModel.para_data = map;
            cmdModel.showDetailArrow = true;
            cmdModel.isPicText = 0;

            mListData.add(cmdModel);
        }

        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "意见反馈";
            cmdModel.activity = "yx.com.common.activity.person.SuggestionActivity";

            cmdModel.showDetailArrow = true;
            cmdModel.isPicText = 0;

            mListData.add(cmdModel);
        }
        {
            CmdModel cmdModel = new CmdModel();
            cmdModel.title = "更多";
            cmdModel.activity = "cn.alvatec.airpurifier.activity.person.MoreActivity";

            cmdModel.showDetailArrow = true;
            cmdModel.isPicText = 0;

            mListData.add(cmdModel);
        }
    }

    /**
     * Request code for every row launch; the hosting Activity gets it back in onActivityResult to
     * tell these results apart.
     */
    public final static int REQUEST_VERIFY_PERSON = 10000;

    @Override
    public boolean setViewValue(View v, final CmdModel dataSet, int position) {
        if (v.getId() == R.id.tv_title) {
            ((TextView) v).setText(dataSet.title);
        } else if (v.getId() == R.id.rl_root) {
            if (dataSet.showDetailArrow) {
                v.findViewById(R.id.iv_detail).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.iv_detail).setVisibility(View.GONE);
            }

            // isPicText picks the content slot: 0 hides both text and image, 4 shows tv_content,
            // and any other value shows iv_content; 1 and 2 set a picture below, but 3 shows the
            // image view with no picture set here.
            if (dataSet.isPicText == 0) {
                v.findViewById(R.id.tv_content).setVisibility(View.GONE);
                v.findViewById(R.id.iv_content).setVisibility(View.GONE);
            } else if (dataSet.isPicText == 4) {
                v.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
                v.findViewById(R.id.iv_content).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.tv_content).setVisibility(View.GONE);
                v.findViewById(R.id.iv_content).setVisibility(View.VISIBLE);
            }

            // A listener is set only for a non-empty activity; otherwise it is cleared, which also
            // drops one left from an earlier binding of the same view.
            if (!TextUtils.isEmpty(dataSet.activity)) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(dataSet.activity);
                        // para_data must hold String keys and values for the extras below; a null
                        // map just adds no extras.
                        Map<String, String> map = (Map) dataSet.para_data;
                        if (map != null) {
                            for (String key : map.keySet()) {
                                intent.putExtra(key, map.get(key));
                            }
                        }

                        // Started for a result on mActivity, so the result returns to the Activity
                        // passed to the constructor.
                        mActivity.startActivityForResult(intent, REQUEST_VERIFY_PERSON);
                    }
                });
            } else {
                v.setOnClickListener(null);
            }
        } else if (v.getId() == R.id.tv_content) {
            if (dataSet.isPicText == 4) {
                ((TextView) v).setText(dataSet.content);
            }
        } else if (v.getId() == R.id.iv_content) {
            // 2 uses picPressId and 1 uses picNormalId; any other value leaves the image
            // untouched.
            if (dataSet.isPicText == 2) {
                ((ImageView) v).setImageResource(dataSet.picPressId);
            } else if (dataSet.isPicText == 1) {
                ((ImageView) v).setImageResource(dataSet.picNormalId);
            }
        }

        return true;
    }

}
