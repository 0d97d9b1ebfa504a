/*
 * Shows the personal page: a header with the user's nick name and device count, shortcut entries,
 * an update badge and a list of command rows supplied by CmdAdapter. The root view is inflated
 * once and wired in initView. Each onResume then redraws the header from DeviceManager and the
 * stored user info, and asks the cloud service whether any updates exist, setting the badge from
 * the reply. Taps on header and shortcut views go through onClick, which starts the matching
 * activity, while taps on list rows are handled inside the adapter.
 */
package com.galbemex.client.activity.person.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.MainApplication;
import com.galbemex.client.R;
import com.galbemex.client.activity.person.OTAmanagerActivity;
import com.galbemex.client.activity.person.PersonInfoActivity;
import com.galbemex.client.activity.person.adapter.OTAdapter;
import com.galbemex.client.activity.person.fragment.adapter.CmdAdapter;
import com.google.gson.Gson;

import yx.com.common.activity.sharedevice.ShareDevcieListActivity;
import yx.com.common.manager.DeviceManager;
import yx.com.common.view.MainPager.WebviewActivity;

public class PersonFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PersonFragment";
    private ListView mListView;
    /**
     * Adapter for the command list, built with getActivity(), so results of row launches return to
     * the host activity's onActivityResult rather than to this fragment.
     */
    private CmdAdapter mCmd;
    /**
     * Cached root view. onResume, refreshHeader and the cloud callback all look up children in it,
     * so it must exist before the fragment resumes.
     */
    View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime, so initView runs only once. The
        // device count and nick name are filled in each onResume instead.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_person, null);
            initView();
        }
        return mRootView;
    }

    private void initView() {
        // The detail arrow and the avatar lead to the same screen; see onClick.
        mRootView.findViewById(R.id.iv_detail).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_head).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_share).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_ota).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_buy_filter).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_integral_buy).setOnClickListener(this);
        mListView = (ListView) mRootView.findViewById(R.id.lsv_cmd);
        // CmdAdapter.TYPE_MAIN_PAGER fills the list with the after-sales,
        // feedback and more rows.
        mCmd = new CmdAdapter(getActivity(),CmdAdapter.TYPE_MAIN_PAGER);
        mListView.setAdapter(mCmd);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is redrawn before the network call, so the count and name reflect changes
        // made on screens opened from here without waiting for the reply.
        refreshHeader();
        ACMsg msg = new ACMsg();
        msg.setName("checkUpdateAll");

        // Sends a message named checkUpdateAll and handles the reply asynchronously. The reply's
        // toString() is parsed as JSON into OTAdapter.OTAmodelBean: a data list with two entries
        // makes iv_update_warn visible, while a null bean, a null list or an empty list hides it.
        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                Gson gson = new Gson();
                Log.d(TAG, acMsg.toString());
                OTAdapter.OTAmodelBean OTAmodel = gson.fromJson(acMsg.toString(), OTAdapter.OTAmodelBean.class);
                if (OTAmodel != null && OTAmodel.data != null && OTAmodel.data.size() > 0) {
                    mRootView.findViewById(R.id.iv_update_warn).setVisibility(View.VISIBLE);
                } else {
                    mRootView.findViewById(R.id.iv_update_warn).setVisibility(View.GONE);
                }
            }

            @Override
            public void error(ACException e) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_detail:
            case R.id.iv_head:
                // The detail arrow and the avatar share this branch. The intent variable declared
                // here is reused by the later cases because a switch body shares one scope.
                Intent intent = new Intent(getContext(), PersonInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_share:
                intent = new Intent(getContext(), ShareDevcieListActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_ota:
                checkOTA();
                break;
            case R.id.tv_buy_filter:
                intent = new Intent(getContext(), WebviewActivity.class);
                // The filter purchase and points redemption entries open the same page and differ
                // only in the title extra passed to WebviewActivity.
                intent.putExtra("Start_URL", "https://h5.youzan.com/v2/feature/zuzqnr6p");
                intent.putExtra("title", getString(R.string.bug_filter));
                getActivity().startActivity(intent);
                break;
            case R.id.tv_integral_buy:
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("Start_URL", "https://h5.youzan.com/v2/feature/zuzqnr6p");
                intent.putExtra("title", getString(R.string.redeem));
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the device label followed by the number of devices DeviceManager currently holds, e.g.
     * the label plus 3 for three devices. The nick name falls back to the phone number when the
     * stored name is null or empty.
     */
    private void refreshHeader() {
        ((TextView) mRootView.findViewById(R.id.tv_device_num)).setText(getString(R.string.device_thing) + DeviceManager.get().getDevices().size());
        if (TextUtils.isEmpty(MainApplication.getUserInfo(getContext()).getName()))
            ((TextView) mRootView.findViewById(R.id.tv_nick_name)).setText(MainApplication.getUserInfo(getContext()).getPhone());
        else
            ((TextView) mRootView.findViewById(R.id.tv_nick_name)).setText(MainApplication.getUserInfo(getContext()).getName());
    }

    /**
     * Opens the update manager with a boolean list extra set to true.
     */
    private void checkOTA() {
        Intent intent = new Intent(getContext(), OTAmanagerActivity.class);
        intent.putExtra("list", true);
        startActivity(intent);
    }


}
