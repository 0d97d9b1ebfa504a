/*
 * Shows a three-level drill-down picker (levels 0, 1 and 2) inside the single container
 * R.id.fragmentCitys. Each level is a FragmentCityManager that replaces the previous one and is
 * pushed on the back stack, so Back returns to the level before. Every level receives the intent
 * extras with "city_level" set to its depth. From level 1 on, the bundle the clicked item hands
 * back is merged in, so the next level knows the choice made above it. The click listeners are
 * chained: level 0's listener builds level 1 and installs a listener that builds level 2, and no
 * listener is set on level 2 here.
 */
package cn.alvatec.airpurifier.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.FragmentCityManager;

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

    private void initView() {
        setTitle("地址");
        // Level 0 gets only the intent extras plus city_level 0, because there is no earlier
        // choice to merge.
        FragmentCityManager fragmentProvince = new FragmentCityManager();
        Bundle bundle = getIntent().getExtras();
        bundle.putInt("city_level", 0);
        fragmentProvince.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentCitys, fragmentProvince);
        fragmentTransaction.addToBackStack("Province");
        fragmentTransaction.commit();
        // The listener is attached right after commit; this works because the fragment only calls
        // it when an item is clicked, long after the transaction has run.
        fragmentProvince.setItemClickListener(new FragmentCityManager.ItemClickListener() {
            @Override
            public void onItemClicked(Bundle b) {
                FragmentCityManager fragmentCity = new FragmentCityManager();
                Bundle bundle = getIntent().getExtras();
                bundle.putInt("city_level", 1);
                // putAll runs after city_level is set, so if the clicked item's bundle also held
                // "city_level" it would override the value 1.
                bundle.putAll(b);
                fragmentCity.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentCitys, fragmentCity);
                fragmentTransaction.addToBackStack("City");
                fragmentTransaction.commit();
                // This nested listener is what makes level 1 clicks open level 2; without it the
                // drill-down would stop at level 1.
                fragmentCity.setItemClickListener(new FragmentCityManager.ItemClickListener() {
                    @Override
                    public void onItemClicked(Bundle b) {
                        FragmentCityManager fragmentZone = new FragmentCityManager();
                        Bundle bundle = getIntent().getExtras();
                        bundle.putInt("city_level", 2);
                        // Unlike level 1, the arguments are set before the chosen item's keys are
                        // merged into the same bundle object.
                        fragmentZone.setArguments(bundle);
                        bundle.putAll(b);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragmentCitys, fragmentZone);
                        fragmentTransaction.addToBackStack("Zone");
                        fragmentTransaction.commit();
                    }
                });
            }
        });
    }

}
