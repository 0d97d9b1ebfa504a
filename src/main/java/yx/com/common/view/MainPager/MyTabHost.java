/*
 * A FragmentTabHost that passes both standard constructors straight through, so it can be built in
 * code or inflated from XML layouts.
 */
package yx.com.common.view.MainPager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

public class MyTabHost extends FragmentTabHost {

    public MyTabHost(Context context) {
        super(context);
    }

    public MyTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
