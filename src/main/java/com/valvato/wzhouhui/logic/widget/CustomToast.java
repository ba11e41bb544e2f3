/*
 * makeText builds a plain Toast, not an instance of this class, whose view is inflated from a
 * custom layout with the text put into its info text view. Duration is passed through unchanged.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;

public class CustomToast extends Toast {
	
	 public static Toast makeText(Context context, CharSequence text, int duration) {
		 Toast resu = new Toast(context);
		 
		 LayoutInflater inflater = (LayoutInflater) context
		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // A toast view has no parent, so the layout is inflated with a null root.
		 View layout = inflater.inflate(R.layout.view_my_toast, null);
		 TextView textView = (TextView) layout.findViewById(R.id.textViewInfo);
		 textView.setText(text);
		 resu.setView(layout);
		 resu.setDuration(duration);		
		 return resu;
     }

	protected CustomToast() {
		super(null);
	}
}
