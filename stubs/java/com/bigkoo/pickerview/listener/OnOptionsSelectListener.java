// Stand-in for com.bigkoo.pickerview.listener.OnOptionsSelectListener of Android-PickerView (bigkoo/contrarywind):
// told the wheel positions when the picker returns its data.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
