/*
 * Lists the country entries read from the country.property asset and returns the picked one to the
 * caller. initView loads the properties and builds one CountrySortModel per key, keeping only the
 * digits of its value as the number. It sets each model's sort letters, sorts with
 * CountryComparator and binds the list to a CountrySortAdapter. Tapping a row puts the model's
 * countryName and countryNumber into the result Intent with RESULT_OK and finishes the activity.
 */
package com.galbemex.client.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbemex.client.R;
import com.galbemex.client.activity.Tools.CountryComparator;
import com.galbemex.client.activity.Tools.CountrySortAdapter;
import com.galbemex.client.activity.Tools.CountrySortModel;
import com.galbemex.client.activity.Tools.GetCountryNameSort;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import yx.com.common.view.BaseActivity;

public class CountrySelectActivity extends BaseActivity {

    private ListView lvSelect;
    private CountrySortAdapter adapter;
    private List<CountrySortModel> data;
    private Properties prop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        initView();
    }

    /**
     * Builds the list from the asset country.property, where each property key becomes a
     * CountrySortModel paired with its value.
     */
    private void initView() {
        setBackBtnName("");
        setTitle(getResources().getString(R.string.country_code));
        showEdit(getResources().getString(R.string.save321));
        lvSelect = (ListView) findViewById(R.id.lv_select_country);
        data = new ArrayList<>();
        prop = new Properties();
        InputStream in = null;
        BufferedReader bf = null;
        try {
            //获取country.property文件中的信息
            in = getResources().getAssets().open("country.property");
            //转码
            bf = new BufferedReader(new InputStreamReader(in));
            //通过流获取属性文件信息
            prop.load(bf);
        } catch (IOException e) {
            // If the asset cannot be opened or read, the error is only printed and the list is
            // built from whatever prop holds, possibly nothing.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Set<String> set = prop.stringPropertyNames();
        for (String key : set) {
            String value = prop.getProperty(key);
            // replaceAll("\\D", "") strips every non-digit, so a value such as +86 becomes 86; the
            // key is passed as both the first and the third argument.
            CountrySortModel m = new CountrySortModel(key, value.replaceAll("\\D", ""), key);
            m.sortLetters = new GetCountryNameSort().getSortLetter(key);
            data.add(m);
        }
        // Sorting must come after the loop, because position in the sorted data is what
        // onItemClick later reads back.
        Collections.sort(data, new CountryComparator());
        adapter = new CountrySortAdapter(this, data);
        lvSelect.setAdapter(adapter);
        lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the same sorted list handed to the adapter, so it maps straight
                // to the tapped row.
                CountrySortModel m = data.get(position);
                setResult(RESULT_OK, new Intent().putExtra("countryName", m.countryName).putExtra("countryNumber", m.countryNumber));
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

        }
    }
}
