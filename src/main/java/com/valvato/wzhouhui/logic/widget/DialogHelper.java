/*
 * Static helpers that build and show the app's dialogs and track at most one of them in
 * currentDialog. The alert variants turn resource ids or texts into a call to buildAlertDialog.
 * That method fills a shared layout, hides any title, message or button whose text is empty, and
 * makes each button dismiss the tracked dialog before calling the caller's listener. The wheel
 * picker and photo picker are shown as bottom-anchored, full-width windows; the upgrade prompt
 * picks a forced or optional layout. dismissDialog closes and clears the tracked dialog. The two
 * pickers assign currentDialog without calling dismissDialog first.
 */
package com.valvato.wzhouhui.logic.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.solnedex.wheelView.wheelcity.OnWheelChangedListener;
import com.solnedex.wheelView.wheelcity.WheelView;
import com.solnedex.wheelView.wheelcity.adapters.AbstractWheelTextAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class DialogHelper {
    /**
     * Holds a single reference. Button handlers call dismissDialog, which closes whichever dialog
     * is tracked at click time.
     */
    private static Dialog currentDialog;

    /**
     * 创建标准Builder
     */
    public static AlertDialog.Builder createAlertBuilder(Context context) {
        // Returns a builder themed with the app alert style; the dialog it creates is not tracked
        // in currentDialog.
        return new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
    }

    public static Dialog showAlertWithResIds(Context context, int titleResId, int messageResId, int leftButtonTextResId, int centerButtonTextResId, int rightButtonTextResId, final View.OnClickListener leftButtonClickListener, final View.OnClickListener centerButtonClickListener, final View.OnClickListener rightButtonClickListener) {
        // A resource id of 0 means "no text": it maps to null, and buildAlertDialog then hides
        // that element. For example, titleResId 0 gives a null title and a gone title layout.
        String titleText=titleResId==0?null:context.getString(titleResId);
        String message=messageResId==0?null:context.getString(messageResId);
        String leftButtonText=leftButtonTextResId==0?null:context.getString(leftButtonTextResId);
        String centerButtonText=centerButtonTextResId==0?null:context.getString(centerButtonTextResId);
        String rightButtonText=rightButtonTextResId==0?null:context.getString(rightButtonTextResId);
        return showAlertWithTexts(context, titleText, message, leftButtonText, centerButtonText, rightButtonText, leftButtonClickListener, centerButtonClickListener, rightButtonClickListener);
    }

    public static Dialog showAlertWithTexts(Context context, String titleText, String message, String leftButtonText,String centerButtonText,  String rightButtonText, final View.OnClickListener leftButtonClickListener, final View.OnClickListener centerButtonClickListener, final View.OnClickListener rightButtonClickListener) {
        // A null contentView makes buildAlertDialog show the message text instead.
        return buildAlertDialog(context, null, titleText, message, leftButtonText, centerButtonText, rightButtonText, leftButtonClickListener, centerButtonClickListener,rightButtonClickListener);
    }

    public static Dialog showAlertWithView(Context context, View contentView, String titleText, String leftButtonText, String rightButtonText, final View.OnClickListener leftButtonClickListener, final View.OnClickListener rightButtonClickListener) {

        // This variant passes no message and no center button; contentView replaces the content
        // layout's children.
        return buildAlertDialog(context, contentView, titleText, null, leftButtonText, null,rightButtonText, leftButtonClickListener, null,rightButtonClickListener);
    }

    private static Dialog buildAlertDialog(Context context, View contentView, String titleText, String messageText, String leftButtonText,String centerButtonText, String rightButtonText, final View.OnClickListener leftButtonClickListener, final View.OnClickListener centerButtonClickListener,final View.OnClickListener rightButtonClickListener) {
        // Closes any tracked dialog first, so only the newest alert stays open and tracked.
        dismissDialog();
        currentDialog = new Dialog(context, R.style.customDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_alert, null);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.tv_title);
        View titleLayout = dialogView.findViewById(R.id.layout_title);
        View messageLayout = dialogView.findViewById(R.id.layout_message);
        LinearLayout contentLayout = (LinearLayout) dialogView.findViewById(R.id.layout_contentview);
        TextView leftButton = (TextView) dialogView.findViewById(R.id.tv_left_button);
        TextView rightButton = (TextView) dialogView.findViewById(R.id.tv_right_button);
        TextView centerButton=(TextView)dialogView.findViewById(R.id.tv_center_button);
        View rightButtonSeparator=dialogView.findViewById(R.id.v_right_button);
        View centerButtonSeparator=dialogView.findViewById(R.id.v_center_button);

        // TextUtils.isEmpty treats null and "" the same, so either one hides the title.
        if (TextUtils.isEmpty(titleText)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleTextView.setText(titleText);
            titleLayout.setVisibility(View.VISIBLE);
        }
        // With a custom view, the message layout keeps whatever visibility the layout file gives
        // it.
        if (contentView!=null){
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
        }else{
            TextView messageTextView = (TextView) dialogView.findViewById(R.id.tv_msg);
            if (TextUtils.isEmpty(messageText)) {
                messageLayout.setVisibility(View.GONE);
            } else {
                messageTextView.setText(messageText);
                messageLayout.setVisibility(View.VISIBLE);
            }
        }

        // Only the right and center buttons have separators to toggle; the left button is shown or
        // hidden on its own.
        if (TextUtils.isEmpty(leftButtonText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftButtonText);
            leftButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(rightButtonText)) {
            rightButton.setVisibility(View.GONE);
            rightButtonSeparator.setVisibility(View.GONE);
        } else {
            rightButton.setText(rightButtonText);
            rightButton.setVisibility(View.VISIBLE);
            rightButtonSeparator.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(centerButtonText)) {
            centerButton.setVisibility(View.GONE);
            centerButtonSeparator.setVisibility(View.GONE);
        } else {
            centerButton.setText(centerButtonText);
            centerButton.setVisibility(View.VISIBLE);
            centerButtonSeparator.setVisibility(View.VISIBLE);
        }

        // Dismissing before the callback means a listener that opens another dialog through this
        // helper is not closed straight after.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                if (leftButtonClickListener != null) {
                    leftButtonClickListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                if (centerButtonClickListener != null) {
                    centerButtonClickListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                if (rightButtonClickListener != null) {
                    rightButtonClickListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        currentDialog.setContentView(dialogView);
        // show() can throw, for example a BadTokenException when the activity's window is gone; it
        // is logged and the dialog is still returned.
        try {
            currentDialog.show();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return currentDialog;
    }

    /**
     * Bottom sheet with a five-row wheel driven by the caller's adapter. The two labels keep their
     * layout defaults unless non-empty texts are given.
     */
    public static void showWheelDialog(Context context, boolean cancelable,String thinkText,String completeText,AbstractWheelTextAdapter adapter,final View.OnClickListener completeListener,OnWheelChangedListener onWheelChangedListener){
        View v = LayoutInflater.from(context).inflate(R.layout.view_wheel_order_cancel_reasons, null);
        TextView txt_think = (TextView) v.findViewById(R.id.txt_think);
        if(!TextUtils.isEmpty(thinkText)) {
            txt_think.setText(thinkText);
        }
        TextView txt_complete = (TextView) v.findViewById(R.id.txt_complete);
        if(!TextUtils.isEmpty(completeText)){
            txt_complete.setText(completeText);
        }
        WheelView mWheel = (WheelView) v.findViewById(R.id.wv_reasons);
        mWheel.setVisibleItems(5);
        mWheel.setViewAdapter(adapter);
        mWheel.addChangingListener(onWheelChangedListener);

        // The cancel label only closes the dialog and calls no listener.
        txt_think.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                DialogHelper.dismissDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        txt_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                DialogHelper.dismissDialog();
                if (completeListener!=null){
                    completeListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Here the previous tracked dialog is not dismissed; only the reference is replaced.
        currentDialog = new Dialog(context, R.style.customDialog);
        currentDialog.setCancelable(cancelable);
        currentDialog.setCanceledOnTouchOutside(cancelable);
        currentDialog.setContentView(v);
        Window dialogWindow = currentDialog.getWindow();
        // The width is read from the default display's metrics so the bottom-anchored dialog spans
        // the whole screen.
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int scrWidth = dm.widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.customDialogAnimation);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = scrWidth; //设置宽度

        dialogWindow.setAttributes(lp);

        currentDialog.show();
    }

    /**
     * Bottom sheet with three actions: the take and choose actions each dismiss and then call
     * their own listener, and cancel only dismisses.
     */
    public static void showModifyPhotoDialog(Context context,final View.OnClickListener takePhotoClickListener,final View.OnClickListener choosePhotoClickListener,boolean cancelable){
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_modify_photo, null);
        TextView txt_paizhao = (TextView) v.findViewById(R.id.txt_paizhao);
        TextView txt_xiangce = (TextView) v.findViewById(R.id.txt_xiangce);
        TextView txt_cancel = (TextView) v.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                DialogHelper.dismissDialog();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        txt_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                DialogHelper.dismissDialog();
                if (takePhotoClickListener!=null){
                    takePhotoClickListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        txt_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                DialogHelper.dismissDialog();
                if (choosePhotoClickListener!=null){
                    choosePhotoClickListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        currentDialog = new Dialog(context, R.style.customDialog);
        currentDialog.setCancelable(cancelable);
        currentDialog.setCanceledOnTouchOutside(cancelable);
        currentDialog.setContentView(v);
        Window dialogWindow = currentDialog.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int scrWidth = dm.widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.customDialogAnimation);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = scrWidth; //设置宽度

        dialogWindow.setAttributes(lp);

        currentDialog.show();
    }


    /**
     * mustUpgrade selects the forced layout. The confirm view calls confirmClickListener; the
     * close view and, when present, the quit view both call cancelClickListener.
     */
    public static Dialog showUpgradeDialog(Context context, String messageText, final View.OnClickListener confirmClickListener, final View.OnClickListener cancelClickListener, boolean mustUpgrade) {
        dismissDialog();
        currentDialog = new Dialog(context, R.style.customDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate((mustUpgrade? R.layout.dialog_upgrade_tips_force:R.layout.dialog_upgrade_tips), null);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.tv_msg);
        View confirmView=dialogView.findViewById(R.id.v_sure);
        View closeView=dialogView.findViewById(R.id.v_close);
        View quitView=dialogView.findViewById(R.id.v_quit);

        messageTextView.setText(messageText);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismissDialog();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // findViewById returns null when the chosen layout has no quit view, so it is wired only
        // when present.
        if(quitView!=null){
            quitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dismissDialog();
                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(v);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        // Back cannot cancel this dialog; it closes only through its views.
        currentDialog.setCancelable(false);
        currentDialog.setContentView(dialogView);
        try {
            currentDialog.show();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return currentDialog;
    }
    /**
     * Can be called when nothing is tracked. The finally block clears the reference even if
     * dismiss throws.
     */
    public static void dismissDialog() {
        try {
            if (currentDialog != null) currentDialog.dismiss();
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            currentDialog = null;
        }
    }
}
