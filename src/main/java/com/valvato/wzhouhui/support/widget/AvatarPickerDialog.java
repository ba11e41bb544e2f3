/*
 * Builds every chooser in code and shows it through open, which first closes any chooser already
 * on screen. The one open dialog is held in a static field. The row helper makes clickable texts
 * that close the chooser before running their listener, so most buttons close it by themselves.
 * The exception is the interest grid's OK button, which runs its listener directly. The extra
 * showX methods only forward to the two show overloads.
 */
package com.valvato.wzhouhui.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.ArrayWheelAdapter;
import com.valvato.wzhouhui.model.mine.adapter.InterestAdapter;
import com.valvato.wzhouhui.model.mine.bean.CategoryItem;

import java.util.ArrayList;

/**
 * The bottom choosers of the screens, one open at a time: take a photo or pick one from the album, one item
 * of a wheel (sex, reasons, return types…), or the interest categories. {@link #dismiss()} closes the open one.
 */
public class AvatarPickerDialog {

    /**
     * The one chooser on screen. It is null when none is open, so dismiss and open can always
     * check it.
     */
    private static Dialog dialog;

    /** Camera or album: each choice closes the chooser and runs its listener. */
    public static void show(Context context, final View.OnClickListener cameraListener,
                            final View.OnClickListener albumListener, boolean cancelable) {
        LinearLayout content = column(context);
        content.addView(row(context, context.getString(R.string.avatar_picker_camera), cameraListener));
        content.addView(row(context, context.getString(R.string.avatar_picker_album), albumListener));
        // A null listener leaves only the close action, so this row just cancels.
        content.addView(row(context, context.getString(R.string.cancel), null));
        open(context, content, cancelable);
    }

    public static void showPhotoChooser(Context context, View.OnClickListener cameraListener,
                                        View.OnClickListener albumListener, boolean cancelable) {
        show(context, cameraListener, albumListener, cancelable);
    }

    public static void showPhotoDialog(Context context, View.OnClickListener cameraListener,
                                       View.OnClickListener albumListener, boolean cancelable) {
        show(context, cameraListener, albumListener, cancelable);
    }

    /**
     * A wheel of the adapter's items under a bar: the left text closes the chooser, the right one closes it
     * and runs okListener; the wheel tells changeListener each move.
     */
    public static void show(Context context, boolean cancelable, String leftText, String rightText, String title,
                            ArrayWheelAdapter adapter, View.OnClickListener okListener,
                            OnWheelChangedListener changeListener) {
        LinearLayout content = column(context);
        LinearLayout bar = new LinearLayout(context);
        // An empty or null left text falls back to the cancel string.
        bar.addView(row(context, TextUtils.isEmpty(leftText) ? context.getString(R.string.cancel) : leftText, null),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // An empty or null right text falls back to the "sure" string; tapping it closes the
        // chooser before okListener runs.
        bar.addView(row(context, TextUtils.isEmpty(rightText) ? context.getString(R.string.sure) : rightText,
                okListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(bar);
        CustomWheelView wheel = new CustomWheelView(context);
        wheel.setViewAdapter(adapter);
        if (changeListener != null) {
            wheel.addChangingListener(changeListener);
        }
        content.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * context.getResources().getDisplayMetrics().density)));
        open(context, content, cancelable);
    }

    public static void showWheelChooser(Context context, boolean cancelable, String leftText, String rightText,
                                        String title, ArrayWheelAdapter adapter, View.OnClickListener okListener,
                                        OnWheelChangedListener changeListener) {
        show(context, cancelable, leftText, rightText, title, adapter, okListener, changeListener);
    }

    public static void showWheelDialog(Context context, boolean cancelable, String leftText, String rightText,
                                       String title, ArrayWheelAdapter adapter, View.OnClickListener okListener,
                                       OnWheelChangedListener changeListener) {
        show(context, cancelable, leftText, rightText, title, adapter, okListener, changeListener);
    }

    /** The categories in a grid, each checked or not by a tap; the button runs okListener. */
    public static void showInterestChooser(Context context, InterestAdapter adapter, ArrayList<CategoryItem> items,
                                           final View.OnClickListener okListener, boolean cancelable) {
        LinearLayout content = column(context);
        RecyclerView grid = new RecyclerView(context);
        // Three categories per row.
        grid.setLayoutManager(new GridLayoutManager(context, 3));
        // The items are handed to the adapter before it is attached, so the grid's first layout
        // already shows them.
        adapter.setData(items);
        grid.setAdapter(adapter);
        content.addView(grid);
        TextView ok = new TextView(context);
        ok.setText(R.string.sure);
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(0, 30, 0, 30);
        // Unlike the rows, this button does not close the chooser, so okListener must call dismiss
        // when it is done.
        ok.setOnClickListener(okListener);
        content.addView(ok);
        open(context, content, cancelable);
    }

    public static void dismiss() {
        // The isShowing check skips dismissing a dialog that is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the static field does not keep the
        // screen's context.
        dialog = null;
    }

    private static LinearLayout column(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        return content;
    }

    /** A text that closes the chooser and then runs listener (when there is one). */
    private static TextView row(Context context, String text, final View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 30, 0, 30);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing comes first, so a listener that opens another chooser is not closed by
                // this click.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return view;
    }

    private static void open(Context context, View content, boolean cancelable) {
        // Closing the previous chooser is what keeps only one open at a time.
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        // One flag controls both the back key and touches outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        // Pinned to the bottom of the screen at full width, with the height of its content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
