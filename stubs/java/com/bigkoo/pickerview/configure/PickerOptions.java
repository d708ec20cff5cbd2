// Stand-in for com.bigkoo.pickerview.configure.PickerOptions of Android-PickerView (bigkoo/contrarywind): the settings
// an OptionsPickerBuilder collects for the OptionsPickerView it builds.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public int option1;
    public int option2;
    public int option3;
    public boolean cancelable = true;
}
