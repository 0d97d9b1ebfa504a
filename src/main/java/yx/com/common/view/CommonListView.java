/*
 * Generic list screen. onCreate sets the shared slide-list layout, then runs the subclass hooks in
 * a fixed order (getAdapter, onInit, getServerData) before attaching the adapter to the list. When
 * item clicks are enabled, a tap opens the class from getItemClick with the tapped model under the
 * "model" extra, then finishes this screen.
 */
package yx.com.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

import yx.com.common.R;
import yx.com.common.model.ModelBase;
import yx.com.common.model.MySimpleAdaper;
import yx.com.common.view.slideview.SilderListView;

public abstract class CommonListView<T extends ModelBase> extends BaseActivity {
    /**
     * Off by default; setItemClickEvent must turn it on before taps do anything.
     */
    private boolean mHasItemClick = false;
    public MySimpleAdaper<T> mAdapter;
    public SilderListView mPtrListView;

    public void setItemClickEvent(boolean want) {
        this.mHasItemClick = want;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_slide_list);
        init();
    }

    public void onInit() {
    }

    private void init() {
        this.mPtrListView = (SilderListView) findViewById(R.id.lsv_common);
        this.mAdapter = getAdapter();
        onInit();
        // Runs before the adapter is attached, so data it loads right away shows after the
        // notifyDataSetChanged call below.
        getServerData();
        this.mPtrListView.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();
        this.mPtrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonListView.this.mHasItemClick) {
                    Intent intent = new Intent(CommonListView.this, CommonListView.this.getItemClick());
                    // The clicked position is lowered by one before indexing mListData, and the
                    // item must be Serializable for the cast to succeed.
                    intent.putExtra("model", (Serializable) CommonListView.this.mAdapter.mListData.get(position - 1));
                    CommonListView.this.startActivity(intent);
                    CommonListView.this.finish();
                }
            }
        });
    }

    /**
     * Default is null; a subclass that enables item clicks supplies its target activity here.
     */
    public Class<?> getItemClick() {
        return null;
    }

    public abstract MySimpleAdaper<T> getAdapter();

    public abstract void getServerData();
}
