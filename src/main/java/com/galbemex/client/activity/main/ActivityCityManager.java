/*
 * Shows a three-level drill-down of FragmentCityManager screens in R.id.fragmentCitys, each pushed
 * on the back stack so Back returns one level at a time. Each level gets a copy of the launching
 * intent's extras with "city_level" set to 0, 1 or 2. Levels 1 and 2 also merge in the bundle
 * handed to the previous level's item listener. Each level's listener is set right after its
 * transaction is committed and builds the next level, so the chain exists only for fragments that
 * initView created in this activity instance.
 */
package com.galbemex.client.activity.main;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.FragmentCityManager;

import yx.com.common.view.BaseActivity;

public class ActivityCityManager extends BaseActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_city_manager);

        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its levels back without their click listeners, so it starts
        // again at level 0.
        if (savedInstanceState != null) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        initView();
    }

    /**
     * Level 0 is added under the back-stack name "Province", then "City" and "Zone" for the deeper
     * levels, so each level is its own back-stack entry that Back pops one at a time.
     */
    private void initView() {
        setTitle(getString(R.string.address));

        FragmentCityManager fragCityManager = new FragmentCityManager();
        Bundle bundle = getIntent().getExtras();
        bundle.putInt("city_level", 0);
        fragCityManager.setArguments(bundle);

        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        fTransaction.replace(R.id.fragmentCitys, fragCityManager);
        fTransaction.addToBackStack("Province");
        fTransaction.commit();

        fragCityManager.setItemClickListener(new FragmentCityManager.ItemClickListener() {
            @Override
            public void onItemClicked(Bundle b) {
                FragmentCityManager fragCityManager = new FragmentCityManager();
                Bundle bundle = getIntent().getExtras();
                bundle.putInt("city_level", 1);
                // putAll runs after "city_level" is set, so a "city_level" key inside b would
                // replace the 1 written just above.
                bundle.putAll(b);
                fragCityManager.setArguments(bundle);

                FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                fTransaction.replace(R.id.fragmentCitys, fragCityManager);
                fTransaction.addToBackStack("City");
                fTransaction.commit();

                fragCityManager.setItemClickListener(new FragmentCityManager.ItemClickListener() {
                    @Override
                    public void onItemClicked(Bundle b) {
                        FragmentCityManager fragCityManager = new FragmentCityManager();
                        Bundle bundle = getIntent().getExtras();
                        bundle.putInt("city_level", 2);
                        fragCityManager.setArguments(bundle);
                        bundle.putAll(b);

                        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                        fTransaction.replace(R.id.fragmentCitys, fragCityManager);
                        fTransaction.addToBackStack("Zone");
                        fTransaction.commit();
                    }
                });
            }
        });
    }
}
