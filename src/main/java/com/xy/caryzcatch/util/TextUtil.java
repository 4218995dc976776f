/*
 * Static helpers for views and text: null-tolerant emptiness, equality and text reads for EditText
 * and TextView, unit conversions between dp, sp and px, and scaling from a design size to the
 * screen through AutoLayoutConifg. It also reads a stream into a string, totals file sizes and
 * looks values up in arrays. It finds the status-bar height by reflection and colours the digit
 * runs in a string. Most view helpers return "", -1 or false instead of throwing when given null.
 */
package com.xy.caryzcatch.util;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.widget.ShadowTextView;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

public class TextUtil {

    /**
     * Unlike the CharSequence overload, this does not treat the text "null" as empty.
     */
    public static boolean isEmpty(EditText editText) {
        if (editText != null && editText.getText() != null
                && editText.getText().length() != 0) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isEmpty(TextView textView) {
        return textView == null || isEmpty(textView.getText());
    }

    public static boolean isEmpty(CharSequence charSequence) {
        // "null".equals matches only when the argument is a String, so an Editable or Spannable
        // spelling null counts as non-empty.
        return charSequence == null || charSequence.length() == 0 || "null".equals(charSequence);
    }

    public static boolean isSame(EditText first, EditText second) {
        if (first != null && second != null) {
            String firstText = first.getText().toString();
            String secondText = second.getText().toString();
            // Either side being empty or whitespace-only gives false. The final comparison uses
            // the untrimmed text, so "a " and "a" differ.
            return firstText.trim().length() != 0 && secondText.trim().length() != 0 && firstText.equals(secondText);
        }
        return false;
    }

    public static boolean isSame(EditText editText, String text) {
        boolean isSame;
        if (editText != null && text != null) {
            String content = editText.getText().toString();
            isSame = content.equals(text);
        } else {
            isSame = false;
        }

        return isSame;
    }

    public static String getText(EditText editText) {
        if (editText == null) {
            return "";
        } else {
            return editText.getText() == null ? "" : editText.getText().toString();
        }
    }


    public static String getText(TextView textView) {
        if (textView == null) {
            return "";
        } else {
            return textView.getText() == null ? "" : textView.getText().toString();
        }
    }

    public static String getText(ShadowTextView st) {
        if (st == null) {
            return "";
        } else {
            return st.getText() == null ? "" : st.getText().toString();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getLength(EditText editText) {
        // Returns -1 for a null view or null text, so callers can tell a missing view from empty
        // text, which gives 0.
        int length = -1;
        if (editText != null) {
            Editable text = editText.getText();
            if (text != null) {
                length = text.toString().length();
            }
        }
        return length;
    }

    public enum Orientation {
        Width, Height
    }

    public static int getPx(float value, Orientation orientation) {
        int ret = 0;
        if (orientation == Orientation.Width) {
            float length = AutoLayoutConifg.getInstance().getScreenWidth();
            float designLength = AutoLayoutConifg.getInstance().getDesignWidth();
            // Scales a length from the design size to the real screen, truncating the result. For
            // example, value 100 with design width 720 on a 1080-wide screen gives 150. An
            // orientation of null leaves the result at 0.
            ret = (int) (length * value / designLength);
        } else if (orientation == Orientation.Height) {
            float length = AutoLayoutConifg.getInstance().getScreenHeight();
            float designLength = AutoLayoutConifg.getInstance().getDesignHeight();
            ret = (int) (length * value / designLength);
        }
        return ret;
    }

    public static String streamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops each line terminator and a "\n" is added back after every line,
                // including the last. The result therefore always ends with a newline when the
                // input has text.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed even after a read error, and whatever was read before the
                // error is still returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    public static int searchByArray(String[] arrs, String item) {
        int pos = -1;
        if (arrs == null || item == null) {
            return pos;
        }
        if (arrs.length == 0) {
            return pos;
        }
        for (int i = 0; i < arrs.length; i++) {
            // Every element must be non-null, since equals is called on the array element. The
            // first match wins.
            if (arrs[i].equals(item)) {
                return i;
            }
        }
        return pos;
    }

    public static boolean hasNull(String[] strs) {
        // A null array counts as containing a null and returns true. An empty array returns false.
        boolean hasNull = true;
        if (strs == null) {
            return hasNull;
        }
        for (String str : strs) {
            if (str == null) {
                return hasNull;
            }
        }
        return !hasNull;
    }

    public static int getLength(TextView tv) {
        if (tv == null) {
            return -1;
        }
        String textStr =tv.getText().toString();
        return textStr.length();
    }

    public static int getFileSize(String path) {
        return path == null ? 0 : getFileSize(new File(path));
    }

    public static int getFileSize(File file) {
        int size = 0;
        // A missing file or null counts as 0 bytes.
        if (file != null && file.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
                // available() on a freshly opened FileInputStream reports the bytes left to read,
                // so it gives the file length as an int.
                size += fis.available();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static int getFileSize(File[] files) {
        int size = 0;
        if (files != null && files.length != 0) {
            for (File file : files) {
                size += getFileSize(file);
            }
        }
        return size;
    }

    public static int getFileSize(List<File> files) {
        int size = 0;
        if (files != null && files.size() != 0)
            for (int i = 0; i < files.size(); i++) {
                size += getFileSize(files.get(i));
            }
        return size;
    }

    public static int indexOf(int[] arr, final int key) {
        int result = -1;
        // Returns the first matching index, or -1. A null array throws.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == key) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 获取系统状态栏高度
     * @return 高度
     */
    public static int getStatusBarHeight() {
        // 60 px is the fallback returned when any step of the reflective lookup fails.
        int result = 60;
        try {
            // Reads the id of the platform's internal status_bar_height dimension by reflection,
            // then resolves it to pixels through the app's resources.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightId = Integer.parseInt(field.get(o).toString());
            result = BaseApp.getBaseApp().getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(float sp) {
        // scaledDensity includes the user's font-size setting, so the same sp value grows when the
        // system font is enlarged.
        final float scale = BaseApp.getBaseApp().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static SpannableStringBuilder getColorSpan(String str,int color){
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        String number = "0123456789";
        boolean before = false;
        int start = 0;
        for (int i=0;i<builder.length();i++){
            // Marks the start of a run of ASCII digits. The second check closes the run at the
            // first non-digit, so each maximal run gets one span. For example, "Win 25 coins"
            // colours indices 4 to 6, which is "25".
            if (!before && number.contains(String.valueOf(builder.charAt(i)))){
                start = i;
                before = true;
            }
            if (before && !number.contains(String.valueOf(builder.charAt(i)))){
                builder.setSpan(new ForegroundColorSpan(color),start,i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                before = false;
            }
        }
        // a digit run that reaches the end of the text
        if (before){
            builder.setSpan(new ForegroundColorSpan(color),start,builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

}
