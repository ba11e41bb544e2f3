/*
 * Shows the use-coupon screen: a titled page with an unused-coupon list backed by
 * UnusedCouponAdapter, a coupon number field and an exchange button. initViews binds the views and
 * makes this activity the click listener for both the back area and the button. Back finishes the
 * screen, and the button runs checkCouponNumber.
 */
package com.valvato.wzhouhui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.UnusedCouponAdapter;

public class UseCouponActivity extends BaseActivity implements View.OnClickListener {

	private View leftLayout, loadingLayout, emptyIconView;
	private TextView titleView;

	private EditText couponNumberEdit;
	private Button exchangeButton;
	private UnusedCouponAdapter couponAdapter;
	private ListView couponList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_use_coupon);
		initViews();
	}

	private void initViews() {
		leftLayout = findViewById(R.id.left_layout);
		titleView = (TextView) findViewById(R.id.center_title);
        couponNumberEdit = (EditText) findViewById(R.id.coupon_number_edit);
        exchangeButton = (Button) findViewById(R.id.duihuan_button);
        emptyIconView = findViewById(R.id.empty_icon_coupon);
		loadingLayout = findViewById(R.id.layout_loading);
		couponList = (ListView) findViewById(R.id.listView);

        couponAdapter = new UnusedCouponAdapter(this);
        couponList.setAdapter(couponAdapter);

		titleView.setText(R.string.use_coupon);

		leftLayout.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_layout:
			finish();
			break;
        case R.id.duihuan_button:
            checkCouponNumber();
            break;
		}
	}

    private void checkCouponNumber() {
        // Input made only of spaces counts as empty after trim, and the field's hint text is
        // reused as the toast that prompts for a number.
        if (TextUtils.isEmpty(couponNumberEdit.getText().toString().trim())) {
            Toast.makeText(this, couponNumberEdit.getHint(), Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
