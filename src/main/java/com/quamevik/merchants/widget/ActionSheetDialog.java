/*
 * Builds a bottom sheet dialog in code: an optional grey title row, a column of option rows and a
 * cancel row, in a full-width window anchored to the bottom of the screen. builder() creates the
 * views and the dialog, and it must run before any other method because they all use the fields it
 * sets. addSheetItem appends options; each one reports its position to its own listener and then
 * closes the dialog. show() displays the sheet.
 */
package com.quamevik.merchants.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevik.merchants.R;

/**
 * 底部弹出的选择菜单：标题（可选）、选项、取消
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    /**
     * Holds only the option rows, so a row's child index is also its option index.
     */
    private LinearLayout lLayoutContent;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);

        txtTitle = createItem("", Color.GRAY);
        // The title row stays hidden until setTitle gives it text.
        txtTitle.setVisibility(View.GONE);
        view.addView(txtTitle);

        lLayoutContent = new LinearLayout(context);
        lLayoutContent.setOrientation(LinearLayout.VERTICAL);
        view.addView(lLayoutContent);

        TextView txtCancel = createItem("取消", Color.DKGRAY);
        txtCancel.setBackgroundColor(Color.parseColor("#EEEEEE"));
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet without calling any item listener.
                dialog.dismiss();
            }
        });
        view.addView(txtCancel);

        dialog = new Dialog(context, R.style.MOptionSelectDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Read before the row is added, so the first option gets 0, the second 1, and so on; this
        // is the value passed to the listener.
        final int index = lLayoutContent.getChildCount();
        TextView textView = createItem(strItem, Color.parseColor(color.getName()));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes.
                listener.onClick(index);
                dialog.dismiss();
            }
        });
        lLayoutContent.addView(textView);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView createItem(String text, int textColor) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        // Converts 48 dp to pixels; at density 2.0 a row is 96 px tall, and the cast drops any
        // fraction.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return textView;
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        /**
         * The color is kept as a hex string and parsed with Color.parseColor when an item is
         * added.
         */
        Blue("#037BFF");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
