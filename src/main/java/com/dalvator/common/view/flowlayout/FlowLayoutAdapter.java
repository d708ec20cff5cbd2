package com.dalvator.common.view.flowlayout;

import android.view.View;

/**
 * Supplies the items of a FlowLayout.
 */
public abstract class FlowLayoutAdapter {

    public abstract int getCount();

    /**
     * This is called once for each position every time setAdapter runs. The returned view is added
     * to parent.
     */
    public abstract View getView(FlowLayout parent, int position);
}
