/*
 * Drives a five-step progress strip of text labels, icons and the four connector lines between
 * them, all found by id under one root view. Callers get a holder per key from getInstance and
 * call bind with the strip's root. They then either call setTexts followed by setState, or call
 * setOrderStates with a list of step records. setTexts decides how many steps are shown, setState
 * colors and marks the steps up to a current index, and setStyle changes the colors and icons that
 * setState uses. Every view field stays null until bind gets a non-null root, and rootView is the
 * only one that setTexts, setState and hide check.
 */
package com.valvato.wzhouhui.logic.widget;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.bean.AfterOrderStateInfo;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class OrderStateViewHolder {
    /**
     * Holders are shared per key. An entry goes once its key is no longer used elsewhere.
     */
    private static WeakHashMap<Object, OrderStateViewHolder> instances = new WeakHashMap<Object, OrderStateViewHolder>();

    /**
     * Set only by bind. It gates setTexts, setState and hide, which do nothing to the views (or
     * only hide the root) while it is null.
     */
    private View rootView;
    /**
     * Label, icon and line fields are numbered by step: label and icon k belong to step k, and
     * line k joins step k to step k+1.
     */
    private TextView stateText1;
    private TextView stateText2;
    private TextView stateText3;
    private TextView stateText4;
    private TextView stateText5;
    private ImageView stateIcon1;
    private ImageView stateIcon2;
    private ImageView stateIcon3;
    private ImageView stateIcon4;
    private ImageView stateIcon5;
    private View stateLine1;
    private View stateLine2;
    private View stateLine3;
    private View stateLine4;

    /**
     * Both colors are kept as strings and run through Color.parseColor on every setState call. Any
     * value passed to setStyle must therefore be a string that method accepts, such as "#rrggbb",
     * or setState throws IllegalArgumentException when it runs.
     */
    private String defaultColor = "#cbc4c6";//灰色
    private String highlightColor = "#e61773";//红色
    /**
     * In setState, redIcon marks passed steps and positionIcon marks the current step.
     * setOrderStates uses only positionIcon and draws passed steps with its own drawable.
     */
    private int redIcon = R.drawable.red_role_icon;
    private int positionIcon = R.drawable.after_state_position;

    /**
     * Holders are created only through getInstance, so each one is reached through its key in the
     * map.
     */
    private OrderStateViewHolder() {
    }

    /**
     * Synchronized because WeakHashMap does no locking of its own. Lookup goes through the key's
     * equals and hashCode, so two keys that are equal share one holder. A holder, with the views
     * it has bound, stays in the map for as long as its key stays reachable.
     */
    public static synchronized OrderStateViewHolder getInstance(Object key) {
        // Entries are looked up by the key itself, so each key gets its own holder.
        OrderStateViewHolder holder = instances.get(key);
        // A fresh holder has no views yet, so the caller must call bind before any method that
        // touches the strip.
        if (holder == null) {
            holder = new OrderStateViewHolder();
            instances.put(key, holder);
        }
        return holder;
    }

    /**
     * Caches the strip's child views once so the other methods skip repeated lookups. A null root
     * leaves the previous binding untouched, and a later call with another root replaces every
     * reference.
     */
    public void bind(View orderStateRoot) {
        if (orderStateRoot != null) {
            rootView = orderStateRoot;
            stateText1 = (TextView) orderStateRoot.findViewById(R.id.txt_state_1);
            stateText2 = (TextView) orderStateRoot.findViewById(R.id.txt_state_2);
            stateText3 = (TextView) orderStateRoot.findViewById(R.id.txt_state_3);
            stateText4 = (TextView) orderStateRoot.findViewById(R.id.txt_state_4);
            stateText5 = (TextView) orderStateRoot.findViewById(R.id.txt_state_5);
            stateIcon1 = (ImageView) orderStateRoot.findViewById(R.id.img_state_1);
            stateIcon2 = (ImageView) orderStateRoot.findViewById(R.id.img_state_2);
            stateIcon3 = (ImageView) orderStateRoot.findViewById(R.id.img_state_3);
            stateIcon4 = (ImageView) orderStateRoot.findViewById(R.id.img_state_4);
            stateIcon5 = (ImageView) orderStateRoot.findViewById(R.id.img_state_5);
            stateLine1 = orderStateRoot.findViewById(R.id.line_state_1);
            stateLine2 = orderStateRoot.findViewById(R.id.line_state_2);
            stateLine3 = orderStateRoot.findViewById(R.id.line_state_3);
            stateLine4 = orderStateRoot.findViewById(R.id.line_state_4);
        }
    }

    /**
     * Hides only the root. Label texts, colors and icons stay as they were, so a later setTexts
     * shows the strip again with that styling.
     */
    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * The new values take effect on the next setState call; views already colored are not
     * repainted here.
     */
    public void setStyle(String defaultTextAndLineColor, String highlightTextAndLineColor, int redRoleIconId, int positionIconId) {
        defaultColor = defaultTextAndLineColor;
        highlightColor = highlightTextAndLineColor;
        redIcon = redRoleIconId;
        positionIcon = positionIconId;
    }

    public boolean setTexts(String[] stateTexts) {
        if (rootView != null && stateTexts != null && stateTexts.length != 0) {
            rootView.setVisibility(View.VISIBLE);
            switch (stateTexts.length) {
                case 1:
                    stateText1.setVisibility(View.VISIBLE);
                    stateText2.setVisibility(View.GONE);
                    stateText3.setVisibility(View.GONE);
                    stateText4.setVisibility(View.GONE);
                    stateText5.setVisibility(View.GONE);
                    stateIcon1.setVisibility(View.VISIBLE);
                    stateIcon2.setVisibility(View.GONE);
                    stateIcon3.setVisibility(View.GONE);
                    stateIcon4.setVisibility(View.GONE);
                    stateIcon5.setVisibility(View.GONE);
                    stateLine1.setVisibility(View.GONE);
                    stateLine2.setVisibility(View.GONE);
                    stateLine3.setVisibility(View.GONE);
                    stateLine4.setVisibility(View.GONE);
                    // Text is written only for shown steps, so hidden labels keep whatever text
                    // they had before.
                    stateText1.setText(stateTexts[0]);
                    break;
                case 2:
                    stateText1.setVisibility(View.VISIBLE);
                    stateText2.setVisibility(View.VISIBLE);
                    stateText3.setVisibility(View.GONE);
                    stateText4.setVisibility(View.GONE);
                    stateText5.setVisibility(View.GONE);
                    stateIcon1.setVisibility(View.VISIBLE);
                    stateIcon2.setVisibility(View.VISIBLE);
                    stateIcon3.setVisibility(View.GONE);
                    stateIcon4.setVisibility(View.GONE);
                    stateIcon5.setVisibility(View.GONE);
                    stateLine1.setVisibility(View.VISIBLE);
                    stateLine2.setVisibility(View.GONE);
                    stateLine3.setVisibility(View.GONE);
                    stateLine4.setVisibility(View.GONE);
                    stateText1.setText(stateTexts[0]);
                    stateText2.setText(stateTexts[1]);
                    break;
                case 3:
                    stateText1.setVisibility(View.VISIBLE);
                    stateText2.setVisibility(View.VISIBLE);
                    stateText3.setVisibility(View.VISIBLE);
                    stateText4.setVisibility(View.GONE);
                    stateText5.setVisibility(View.GONE);
                    stateIcon1.setVisibility(View.VISIBLE);
                    stateIcon2.setVisibility(View.VISIBLE);
                    stateIcon3.setVisibility(View.VISIBLE);
                    stateIcon4.setVisibility(View.GONE);
                    stateIcon5.setVisibility(View.GONE);
                    stateLine1.setVisibility(View.VISIBLE);
                    stateLine2.setVisibility(View.VISIBLE);
                    stateLine3.setVisibility(View.GONE);
                    stateLine4.setVisibility(View.GONE);
                    stateText1.setText(stateTexts[0]);
                    stateText2.setText(stateTexts[1]);
                    stateText3.setText(stateTexts[2]);
                    break;
                case 4:
                    stateText1.setVisibility(View.VISIBLE);
                    stateText2.setVisibility(View.VISIBLE);
                    stateText3.setVisibility(View.VISIBLE);
                    stateText4.setVisibility(View.VISIBLE);
                    stateText5.setVisibility(View.GONE);
                    stateIcon1.setVisibility(View.VISIBLE);
                    stateIcon2.setVisibility(View.VISIBLE);
                    stateIcon3.setVisibility(View.VISIBLE);
                    stateIcon4.setVisibility(View.VISIBLE);
                    stateIcon5.setVisibility(View.GONE);
                    stateLine1.setVisibility(View.VISIBLE);
                    stateLine2.setVisibility(View.VISIBLE);
                    stateLine3.setVisibility(View.VISIBLE);
                    stateLine4.setVisibility(View.GONE);
                    stateText1.setText(stateTexts[0]);
                    stateText2.setText(stateTexts[1]);
                    stateText3.setText(stateTexts[2]);
                    stateText4.setText(stateTexts[3]);
                    break;
                // Any length of five or more lands here; entries past index 4 are ignored.
                default:
                    stateText1.setVisibility(View.VISIBLE);
                    stateText2.setVisibility(View.VISIBLE);
                    stateText3.setVisibility(View.VISIBLE);
                    stateText4.setVisibility(View.VISIBLE);
                    stateText5.setVisibility(View.VISIBLE);
                    stateIcon1.setVisibility(View.VISIBLE);
                    stateIcon2.setVisibility(View.VISIBLE);
                    stateIcon3.setVisibility(View.VISIBLE);
                    stateIcon4.setVisibility(View.VISIBLE);
                    stateIcon5.setVisibility(View.VISIBLE);
                    stateLine1.setVisibility(View.VISIBLE);
                    stateLine2.setVisibility(View.VISIBLE);
                    stateLine3.setVisibility(View.VISIBLE);
                    stateLine4.setVisibility(View.VISIBLE);
                    stateText1.setText(stateTexts[0]);
                    stateText2.setText(stateTexts[1]);
                    stateText3.setText(stateTexts[2]);
                    stateText4.setText(stateTexts[3]);
                    stateText5.setText(stateTexts[4]);
                    break;
            }
        } else {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            return false;
        }
        return true;
    }

    public void setState(int state) {
        if (rootView != null) {
            switch (state) {
                case 0://step1
                    stateText1.setTextColor(Color.parseColor(highlightColor));
                    stateText2.setTextColor(Color.parseColor(defaultColor));
                    stateText3.setTextColor(Color.parseColor(defaultColor));
                    stateText4.setTextColor(Color.parseColor(defaultColor));
                    stateText5.setTextColor(Color.parseColor(defaultColor));
                    // No step is passed yet at state 0, so the first icon is the only one that is
                    // not a dot.
                    stateIcon1.setImageResource(positionIcon);
                    stateIcon2.setImageResource(R.drawable.dot);
                    stateIcon3.setImageResource(R.drawable.dot);
                    stateIcon4.setImageResource(R.drawable.dot);
                    stateIcon5.setImageResource(R.drawable.dot);
                    stateLine1.setBackgroundColor(Color.parseColor(defaultColor));
                    stateLine2.setBackgroundColor(Color.parseColor(defaultColor));
                    stateLine3.setBackgroundColor(Color.parseColor(defaultColor));
                    stateLine4.setBackgroundColor(Color.parseColor(defaultColor));
                    break;
                case 1://step2
                    stateText1.setTextColor(Color.parseColor(highlightColor));
                    stateText2.setTextColor(Color.parseColor(highlightColor));
                    stateText3.setTextColor(Color.parseColor(defaultColor));
                    stateText4.setTextColor(Color.parseColor(defaultColor));
                    stateText5.setTextColor(Color.parseColor(defaultColor));
                    stateIcon1.setImageResource(redIcon);
                    stateIcon2.setImageResource(positionIcon);
                    stateIcon3.setImageResource(R.drawable.dot);
                    stateIcon4.setImageResource(R.drawable.dot);
                    stateIcon5.setImageResource(R.drawable.dot);
                    stateLine1.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine2.setBackgroundColor(Color.parseColor(defaultColor));
                    stateLine3.setBackgroundColor(Color.parseColor(defaultColor));
                    stateLine4.setBackgroundColor(Color.parseColor(defaultColor));
                    break;
                case 2://step3
                    stateText1.setTextColor(Color.parseColor(highlightColor));
                    stateText2.setTextColor(Color.parseColor(highlightColor));
                    stateText3.setTextColor(Color.parseColor(highlightColor));
                    stateText4.setTextColor(Color.parseColor(defaultColor));
                    stateText5.setTextColor(Color.parseColor(defaultColor));
                    stateIcon1.setImageResource(redIcon);
                    stateIcon2.setImageResource(redIcon);
                    stateIcon3.setImageResource(positionIcon);
                    stateIcon4.setImageResource(R.drawable.dot);
                    stateIcon5.setImageResource(R.drawable.dot);
                    stateLine1.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine2.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine3.setBackgroundColor(Color.parseColor(defaultColor));
                    stateLine4.setBackgroundColor(Color.parseColor(defaultColor));
                    break;
                case 3://step4
                    stateText1.setTextColor(Color.parseColor(highlightColor));
                    stateText2.setTextColor(Color.parseColor(highlightColor));
                    stateText3.setTextColor(Color.parseColor(highlightColor));
                    stateText4.setTextColor(Color.parseColor(highlightColor));
                    stateText5.setTextColor(Color.parseColor(defaultColor));
                    stateIcon1.setImageResource(redIcon);
                    stateIcon2.setImageResource(redIcon);
                    stateIcon3.setImageResource(redIcon);
                    stateIcon4.setImageResource(positionIcon);
                    stateIcon5.setImageResource(R.drawable.dot);
                    stateLine1.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine2.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine3.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine4.setBackgroundColor(Color.parseColor(defaultColor));
                    break;
                case 4://step5
                    stateText1.setTextColor(Color.parseColor(highlightColor));
                    stateText2.setTextColor(Color.parseColor(highlightColor));
                    stateText3.setTextColor(Color.parseColor(highlightColor));
                    stateText4.setTextColor(Color.parseColor(highlightColor));
                    stateText5.setTextColor(Color.parseColor(highlightColor));
                    stateIcon1.setImageResource(redIcon);
                    stateIcon2.setImageResource(redIcon);
                    stateIcon3.setImageResource(redIcon);
                    stateIcon4.setImageResource(redIcon);
                    stateIcon5.setImageResource(positionIcon);
                    stateLine1.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine2.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine3.setBackgroundColor(Color.parseColor(highlightColor));
                    stateLine4.setBackgroundColor(Color.parseColor(highlightColor));
                    break;
                // Any other value, negatives included, resets every label and icon. The four lines
                // keep whatever color the last call gave them.
                default:
                    stateText1.setTextColor(Color.parseColor(defaultColor));
                    stateText2.setTextColor(Color.parseColor(defaultColor));
                    stateText3.setTextColor(Color.parseColor(defaultColor));
                    stateText4.setTextColor(Color.parseColor(defaultColor));
                    stateText5.setTextColor(Color.parseColor(defaultColor));
                    stateIcon1.setImageResource(R.drawable.dot);
                    stateIcon2.setImageResource(R.drawable.dot);
                    stateIcon3.setImageResource(R.drawable.dot);
                    stateIcon4.setImageResource(R.drawable.dot);
                    stateIcon5.setImageResource(R.drawable.dot);
                    break;
            }
        }
    }

    /**
     * Works from AfterOrderStateInfo records instead of setTexts and setState. Labels come from
     * getSta_text, and the current step is the last entry whose getCheck() returns 1. It does not
     * check rootView, changes visibility only for steps 3 to 5, and never disables labels or
     * resets icons. Anything not set here keeps what the layout or an earlier call left.
     */
    public void setOrderStates(ArrayList<AfterOrderStateInfo> states) {
        // Stays -1 when no entry is checked. The final else branch below takes -1 the same way it
        // takes an index of 4 or more.
        int accessState = -1;
        for (int i = 0; i < states.size(); i++) {
            //得到某一个状态是否是可访问的
            if (states.get(i).getCheck() == 1) {
                // A later checked entry overwrites an earlier one, so with checks on entries 1 and
                // 3 the current step is 3.
                accessState = i;
            }

            //显示块状
            if (i == 0) {
                stateText1.setText(states.get(i).getSta_text());
            }
            if (i == 1) {
                stateText2.setText(states.get(i).getSta_text());
            }
            // From the third entry on, each step is made visible together with its icon and the
            // line leading into it. The first two steps keep their existing visibility.
            if (i == 2) {
                stateText3.setText(states.get(i).getSta_text());
                stateText3.setVisibility(View.VISIBLE);
                stateIcon3.setVisibility(View.VISIBLE);
                stateLine2.setVisibility(View.VISIBLE);
            }
            if (i == 3) {
                stateText4.setText(states.get(i).getSta_text());
                stateText4.setVisibility(View.VISIBLE);
                stateIcon4.setVisibility(View.VISIBLE);
                stateLine3.setVisibility(View.VISIBLE);
            }
            // An entry past index 4 sets no label but can still move accessState.
            if (i == 4) {
                stateText5.setText(states.get(i).getSta_text());
                stateText5.setVisibility(View.VISIBLE);
                stateIcon5.setVisibility(View.VISIBLE);
                stateLine4.setVisibility(View.VISIBLE);
            }
        }

        if (accessState == 0) {
            stateText1.setEnabled(true);
        } else if (accessState == 1) {
            stateIcon1.setImageResource(R.drawable.process_dot_red);
            stateIcon2.setImageResource(positionIcon);
            stateText1.setEnabled(true);
            stateText2.setEnabled(true);
            stateLine1.setBackgroundResource(R.color.colorAccent);
        } else if (accessState == 2) {
            stateIcon1.setImageResource(R.drawable.process_dot_red);
            stateIcon2.setImageResource(R.drawable.process_dot_red);
            stateIcon3.setImageResource(positionIcon);
            stateLine1.setBackgroundResource(R.color.colorAccent);
            stateLine2.setBackgroundResource(R.color.colorAccent);
            stateText1.setEnabled(true);
            stateText2.setEnabled(true);
            stateText3.setEnabled(true);
        } else if (accessState == 3) {
            stateIcon1.setImageResource(R.drawable.process_dot_red);
            stateIcon2.setImageResource(R.drawable.process_dot_red);
            stateIcon3.setImageResource(R.drawable.process_dot_red);
            stateIcon4.setImageResource(positionIcon);
            stateLine1.setBackgroundResource(R.color.colorAccent);
            stateLine2.setBackgroundResource(R.color.colorAccent);
            stateLine3.setBackgroundResource(R.color.colorAccent);
            stateText1.setEnabled(true);
            stateText2.setEnabled(true);
            stateText3.setEnabled(true);
            stateText4.setEnabled(true);
        } else {
            // Reached for -1, 4 and anything larger. All five steps are drawn as passed, with
            // positionIcon on the last one and every label enabled.
            stateIcon1.setImageResource(R.drawable.process_dot_red);
            stateIcon2.setImageResource(R.drawable.process_dot_red);
            stateIcon3.setImageResource(R.drawable.process_dot_red);
            stateIcon4.setImageResource(R.drawable.process_dot_red);
            stateIcon5.setImageResource(positionIcon);
            stateLine1.setBackgroundResource(R.color.colorAccent);
            stateLine2.setBackgroundResource(R.color.colorAccent);
            stateLine3.setBackgroundResource(R.color.colorAccent);
            stateLine4.setBackgroundResource(R.color.colorAccent);
            stateText1.setEnabled(true);
            stateText2.setEnabled(true);
            stateText3.setEnabled(true);
            stateText4.setEnabled(true);
            stateText5.setEnabled(true);
        }

    }

}
