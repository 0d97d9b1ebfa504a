/*
 * Lets the user rename the current device in one of two ways: by picking a room name from a wheel,
 * which is joined with a fixed suffix, or by typing a free-form name in a dialog. Both paths end
 * in modifyNickName, which asks the cloud service to update the alias of DeviceManager's current
 * device. On success it broadcasts a NickNameInfo on observer channel 2 and closes the screen. On
 * failure it shows an offline toast and stays open.
 */
package cn.alvatec.airpurifier.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.main.model.NickNameInfo;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.lvfq.pickerview.view.WheelOptions;

import java.util.ArrayList;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.BaseActivity;

public class ModifyNickNameActivity extends BaseActivity {

    private WheelOptions mWheelOptions;

    /**
     * This prefills the custom-name dialog; getStringExtra returns null when the intent has no
     * "nick_name" extra.
     */
    private String mOldName = "";

    private static final String TAG = "ModifyNickNameActivity";

    /**
     * This suffix is appended after the picked room name and is also shown as the wheel's only
     * second-column item.
     */
    private static final String OWER_INFO = "的空气净化器";
    /**
     * The order of this list matters, because the wheel's first-column index is used directly to
     * look up the chosen name in it.
     */
    ArrayList<String> mNickNames = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        init();

    }

    private void init() {
        if (getIntent() != null) {
            mOldName = getIntent().getStringExtra("nick_name");
        }

        setTitle(R.string.title_modify_nickname);
        findViewById(R.id.tv_customize).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        initWheel();
    }

    private void initWheel() {
        //滑轮备注名选择
        View optionspicker = findViewById(R.id.lin_wheels);
        mWheelOptions = new WheelOptions(optionspicker);

        mNickNames.add("客厅");
        mNickNames.add("卧室");
        mNickNames.add("书房");
        mNickNames.add("餐厅");
        mNickNames.add("卫生间");
        mNickNames.add("浴室");
        mNickNames.add("儿童房");
        mNickNames.add("婴儿房");
        mNickNames.add("家庭活动室");
        mNickNames.add("办公室");
        mNickNames.add("休闲室");
        mNickNames.add("工作室");
        mNickNames.add("衣帽间");
        mNickNames.add("地下室");
        mNickNames.add("阁楼");
        mNickNames.add("车载");

        ArrayList<ArrayList<String>> opt2 = new ArrayList<ArrayList<String>>();
        ArrayList<String> item = new ArrayList<String>();
        item.add(OWER_INFO);
        opt2.add(item);
        // The second column holds a single fixed entry, so only the first column's selection
        // varies.
        mWheelOptions.setPicker(mNickNames, opt2, false);
        mWheelOptions.setCyclic(false);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_customize) {
            MsgDlg dlg = new MsgDlg();
            // The callback receives the dialog's EditText as its view, and the typed text is sent
            // as-is, without the suffix.
            dlg.showInputDlg(this, findViewById(R.id.lin_wheels), "自定义备注名", mOldName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyNickName(((EditText) v).getText().toString());
                }
            });
        }
        else if (v.getId() == R.id.btn_ok) {
            // vals[0] is the first-column index; for example, index 1 gives "卧室" followed by the
            // suffix.
            int[] vals = mWheelOptions.getCurrentItems();
            String newName = mNickNames.get(vals[0]) + OWER_INFO;
            modifyNickName(newName);
        } else {
            super.onClick(v);
        }
    }

    private void modifyNickName(final String nickName) {
        ACMsg req = new ACMsg();
        req.setName("deviceAliasUpdate");
        // The device id is read from DeviceManager at send time, so a current device must already
        // be set when this screen sends.
        req.put("deviceId", DeviceManager.getCurDevice().deviceId);
        req.put("alias", nickName);
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                NickNameInfo nickNameInfo = new NickNameInfo();
                nickNameInfo.deviceId = DeviceManager.getCurDevice().deviceId;
                nickNameInfo.newNickName = nickName;
                // Listeners on channel 2 receive the device id and the new name as extData. The id
                // is read from DeviceManager again when the callback runs.
                AppObserverUtils.notifyDataChange(2, null, nickNameInfo);
                ModifyNickNameActivity.this.finish();
            }

            @Override
            public void error(ACException e) {
                // The activity stays open on error, so the user can try again.
                DlgUtils.showToast(ModifyNickNameActivity.this, R.string.err_service_offline);
            }
        });
    }

    private void selectAllNickName(){
        ACMsg req = new ACMsg();
        req.setName("deviceAliasUpdate");
        AC.sendToService("aircleaner", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                ModifyNickNameActivity.this.finish();
            }

            @Override
            public void error(ACException e) {
                DlgUtils.showToast(ModifyNickNameActivity.this, R.string.err_service_offline);
            }
        });

    }

}
