// Stand-in for com.bigkoo.pickerview.view.OptionsPickerView of Android-PickerView (bigkoo/contrarywind): up to three
// wheels (linked: each wheel's rows depend on the rows chosen before it; or independent) inside the builder's custom
// layout, shown in a Dialog. The wheels are the WheelViews with the ids
// options1..options3 inside the view with id optionspicker of that layout; wheels the layout lacks are added to that
// view (or, without it, to the end of the layout's root).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final PickerOptions options;
    private final FrameLayout rootView;
    private final Dialog dialog;
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    private boolean linked;
    private List<List<T>> linkedItems2;
    private List<List<List<T>>> linkedItems3;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        rootView = new FrameLayout(context);
        View custom = LayoutInflater.from(context).inflate(options.layoutRes, rootView, false);
        rootView.addView(custom);

        WheelView[] wheels = new WheelView[3];
        ViewGroup row = null;
        for (int i = 0; i < 3; i++) {
            int id = idOf(context, "options" + (i + 1));
            View found = id != 0 ? custom.findViewById(id) : null;
            if (found instanceof WheelView) {
                wheels[i] = (WheelView) found;
            } else {
                if (row == null) {
                    row = wheelRow(context, custom);
                }
                wheels[i] = new WheelView(context);
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        wheel1 = wheels[0];
        wheel2 = wheels[1];
        wheel3 = wheels[2];
        wheel1.setOnItemSelectedListener(index -> {
            if (linked) {
                showLinked2(wheel2.getCurrentItem(), wheel3.getCurrentItem());
            }
        });
        wheel2.setOnItemSelectedListener(index -> {
            if (linked) {
                showLinked3(wheel3.getCurrentItem());
            }
        });

        if (options.customListener != null) {
            options.customListener.customLayout(custom);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(options.cancelable);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** One wheel. */
    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /** Linked wheels: options2Items.get(i) are the rows of wheel 2 while row i of wheel 1 is chosen, and so on. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        linked = true;
        linkedItems2 = options2Items;
        linkedItems3 = options3Items;
        wheel1.setItems(texts(options1Items), options.option1);
        showLinked2(options.option2, options.option3);
    }

    /** Independent wheels; a null list leaves its wheel out. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linked = false;
        linkedItems2 = null;
        linkedItems3 = null;
        wheel1.setItems(texts(options1Items), options.option1);
        wheel2.setItems(texts(options2Items), options.option2);
        wheel3.setItems(texts(options3Items), options.option3);
    }

    /** Hands the chosen rows of the three wheels (0 for a wheel not shown) to the select listener. */
    public void returnData() {
        if (options.optionsSelectListener != null) {
            // The view is always null here, where the library passes the view last clicked in the
            // picker.
            options.optionsSelectListener.onOptionsSelect(
                    wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), null);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void showLinked2(int option2, int option3) {
        int first = wheel1.getCurrentItem();
        List<T> rows = linkedItems2 != null && first < linkedItems2.size() ? linkedItems2.get(first) : null;
        wheel2.setItems(texts(rows), option2);
        showLinked3(option3);
    }

    private void showLinked3(int option3) {
        int first = wheel1.getCurrentItem();
        int second = wheel2.getCurrentItem();
        List<T> rows = null;
        if (linkedItems3 != null && first < linkedItems3.size()) {
            List<List<T>> group = linkedItems3.get(first);
            if (group != null && second < group.size()) {
                rows = group.get(second);
            }
        }
        wheel3.setItems(texts(rows), option3);
    }

    private List<String> texts(List<T> items) {
        if (items == null) {
            return null;
        }
        List<String> texts = new ArrayList<>(items.size());
        for (T item : items) {
            texts.add(String.valueOf(item));
        }
        return texts;
    }

    private static int idOf(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The row that takes wheels the layout lacks: the optionspicker view if it is a horizontal LinearLayout. */
    private static ViewGroup wheelRow(Context context, View custom) {
        int id = idOf(context, "optionspicker");
        View found = id != 0 ? custom.findViewById(id) : null;
        if (found instanceof LinearLayout && ((LinearLayout) found).getOrientation() == LinearLayout.HORIZONTAL) {
            return (ViewGroup) found;
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (found instanceof ViewGroup) {
            ((ViewGroup) found).addView(row, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (custom instanceof ViewGroup) {
            ((ViewGroup) custom).addView(row, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }
}
