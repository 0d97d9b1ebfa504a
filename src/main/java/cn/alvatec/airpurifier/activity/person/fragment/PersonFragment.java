/*
 * Builds the personal page: a header with nickname and device count, shortcut buttons, and a
 * CmdAdapter list of main-page entries. onCreateView inflates the layout once and runs initView,
 * which wires the clickable views to onClick and fills the header. onClick then routes each view
 * id to an activity: profile details, device sharing, OTA checking, or a WebviewActivity given a
 * start URL and a title.
 */
package cn.alvatec.airpurifier.activity.person.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.person.OTAmanagerActivity;
import cn.alvatec.airpurifier.activity.person.PersonInfoActivity;
import cn.alvatec.airpurifier.activity.person.fragment.adapter.CmdAdapter;

import yx.com.common.activity.sharedevice.ShareDevcieListActivity;
import yx.com.common.manager.DeviceManager;
import yx.com.common.view.MainPager.WebviewActivity;

public class PersonFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PersonFragment";
    private CmdAdapter mCmd;
    private ListView mListView;

    /**
     * Cached root view, reused on later onCreateView calls instead of being inflated again.
     */
    View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because inflation and initView run only while mRootView is null, the device count and
        // nickname are filled once per fragment instance and keep those values whenever the view
        // is handed back again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_person, null);
            initView();
        }
        return mRootView;
    }

    private void initView() {
        mRootView.findViewById(R.id.iv_detail).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_head).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_share).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_ota).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_buy_filter).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_integral_buy).setOnClickListener(this);

        mListView = (ListView) mRootView.findViewById(R.id.lsv_cmd);
        // TYPE_MAIN_PAGER makes the adapter build its after-sales, feedback and more rows.
        mCmd = new CmdAdapter(getActivity(), CmdAdapter.TYPE_MAIN_PAGER);
        mListView.setAdapter(mCmd);

        ((TextView) mRootView.findViewById(R.id.tv_device_num)).setText("设备：" + DeviceManager.get().getDevices().size());

        // The nickname label falls back to the phone number when the user's name is null or empty.
        if (TextUtils.isEmpty(MainApplication.getUserInfo(getContext()).getName())) {
            ((TextView) mRootView.findViewById(R.id.tv_nick_name)).setText(MainApplication.getUserInfo(getContext()).getPhone());
        } else {
            ((TextView) mRootView.findViewById(R.id.tv_nick_name)).setText(MainApplication.getUserInfo(getContext()).getName());
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // iv_head falls through to iv_detail, so both open PersonInfoActivity.
            case R.id.iv_head:
            case R.id.iv_detail:
                Intent intent = new Intent(getContext(), PersonInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_share:
                Intent intent2 = new Intent(getContext(), ShareDevcieListActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_ota:
                checkOTA();
                break;
            case R.id.tv_buy_filter:
                Intent intent1 = new Intent(getContext(), WebviewActivity.class);
                // Start_URL and title are the same extra keys that CmdAdapter copies from its
                // para_data maps when launching WebviewActivity.
                intent1
                        .putExtra("Start_URL",
                                "https://h5.youzan.com/v2/feature/zuzqnr6p");
                intent1.putExtra("title", "滤网购买");
                getActivity().startActivity(intent1);
                break;
            case R.id.tv_integral_buy:
                Intent intent3 = new Intent(getContext(), WebviewActivity.class);
                intent3
                        .putExtra("Start_URL",
                                "https://h5.youzan.com/v2/feature/zuzqnr6p");
                // This entry loads the same start URL as the filter button and differs only in its
                // title.
                intent3.putExtra("title", "积分兑换");
                getActivity().startActivity(intent3);
                break;
            default:
                break;
        }
    }

    /**
     * Opens OTAmanagerActivity with the list flag set to true, unlike OTAdapter, which starts it
     * with version, device and is_update extras.
     */
    private void checkOTA() {
        Intent intent = new Intent(getContext(), OTAmanagerActivity.class);
        intent.putExtra("list", true);
        startActivity(intent);
    }
}
