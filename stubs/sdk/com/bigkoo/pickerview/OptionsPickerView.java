// Stand-in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView 3.x): a bottom dialog
// with a title bar (cancel, title, submit) and up to three linked wheels; submit reports the
// selected indexes to the listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder b;
    private List<?> items1;
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;
    private NumberPicker[] wheels;
    private Dialog dialog;

    private OptionsPickerView(Builder builder) {
        b = builder;
    }

    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
    }

    public void show() {
        Context c = b.context;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        TextView cancel = button(b.textCancel, b.colorCancel);
        TextView title = button(b.textTitle, Color.BLACK);
        TextView submit = button(b.textSubmit, b.colorSubmit);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout row = new LinearLayout(c);
        wheels = new NumberPicker[items3 != null ? 3 : items2 != null ? 2 : 1];
        for (int i = 0; i < wheels.length; i++) {
            final int next = i + 1;
            NumberPicker np = wheels[i] = new NumberPicker(c);
            np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The builder's text colour and size reach the wheels only on API 29 and later,
            // because NumberPicker has those setters only from then on. Below that they are
            // ignored, whereas the library draws its own wheel view and applies them on every
            // version.
            if (Build.VERSION.SDK_INT >= 29) {
                if (b.textColorCenter != 0) np.setTextColor(b.textColorCenter);
                np.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSizeContent,
                        c.getResources().getDisplayMetrics()));
            }
            np.setOnValueChangedListener((picker, oldVal, newVal) -> fill(next));
            row.addView(np, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        fill(0);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (b.listener != null) b.listener.onOptionsSelect(value(0), value(1), value(2), v);
        });
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView button(String text, int color) {
        TextView tv = new TextView(b.context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        if (color != 0) tv.setTextColor(color);
        int pad = (int) (12 * b.context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private int value(int i) {
        return i < wheels.length ? wheels[i].getValue() : 0;
    }

    /** Fills wheel `from` and the ones after it from the choices of the wheels before it. */
    private void fill(int from) {
        for (int i = from; i < wheels.length; i++) {
            List<?> items = i == 0 ? items1 : i == 1 ? at(items2, value(0)) : at(at(items3, value(0)), value(1));
            String[] names = new String[Math.max(1, items == null ? 0 : items.size())];
            names[0] = "";
            for (int k = 0; items != null && k < items.size(); k++) {
                Object o = items.get(k);
                names[k] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
            }
            NumberPicker np = wheels[i];
            np.setDisplayedValues(null);
            np.setMinValue(0);
            np.setMaxValue(names.length - 1);
            np.setDisplayedValues(names);
            np.setValue(0);
            np.setWrapSelectorWheel(false);
        }
    }

    private static <E> E at(List<? extends E> list, int i) {
        return list != null && i < list.size() ? list.get(i) : null;
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String textCancel = "取消", textSubmit = "确定", textTitle = "";
        private int colorCancel, colorSubmit, textColorCenter;
        private int textSizeContent = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(String text) {
            textCancel = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            textSubmit = text;
            return this;
        }

        public Builder setTitleText(String text) {
            textTitle = text;
            return this;
        }

        /** NumberPicker draws its own selection divider, so the colour is not used. */
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            textSizeContent = sp;
            return this;
        }

        public Builder setCancelColor(int color) {
            colorCancel = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            colorSubmit = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
