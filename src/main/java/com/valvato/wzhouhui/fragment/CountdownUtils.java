/*
 * Shows one seckill sale as a list of its goods under a countdown line. A Runnable posted on a
 * Handler redraws the countdown every second. It uses the first goods' seconds to start and to
 * end, less SeckillGoods.getElapsedTime(). The loop runs from onCreateView until onDestroyView
 * removes it. Tapping a goods opens GoodsDetailsActivity with its goods_id.
 */
package com.valvato.wzhouhui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.SeckillGoods;
import com.valvato.wzhouhui.bean.MiaoShaBean;
import com.valvato.wzhouhui.bean.MiaoShaTimeBean;
import com.valvato.wzhouhui.bean.MiaoShaTimeListBean;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * One seckill sale of SeckillGoods: its goods and a countdown to the sale's start, or to its end
 * while it runs. The seconds left come from the answer and count from the time the page loaded.
 */
@SuppressLint("ValidFragment")
public class CountdownUtils extends Fragment {
	/**
	 * Taken from the list once at construction; the fragment never reloads it.
	 */
	private MiaoShaTimeBean sale;
	private TextView countdownText;
	/**
	 * Bound to the Looper of the thread that constructs the fragment, which is the main thread
	 * when fragments are made there.
	 */
	private Handler handler = new Handler();
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			updateCountdown();
			// Re-posts itself, so the loop lasts until its callbacks are removed; updateCountdown
			// runs first, so the line is correct at once.
			handler.postDelayed(this, 1000);
		}
	};

	public CountdownUtils(MiaoShaTimeListBean timeList, int index) {
		// Throws if sales is null or index is past its end, so the caller must pass a valid index.
		this.sale = timeList.getSales().get(index);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_seckill_sale, container, false);
		countdownText = (TextView) view.findViewById(R.id.tv_countdown);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		// An absent goods list shows as an empty list, and the click listener reads the same list
		// the adapter shows.
		final List<MiaoShaBean> goods = sale.getData() == null ? new ArrayList<MiaoShaBean>() : sale.getData();
		listView.setAdapter(new GoodsAdapter(inflater, goods));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
				intent.putExtra("goodsId", goods.get(position).getGoods_id());
				startActivity(intent);
			}
		});
		// Starts ticking at once; only the removal in onDestroyView ends the loop.
		handler.post(ticker);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the pending tick ends the loop, since only run() re-posts it.
		handler.removeCallbacks(ticker);
	}

	private void updateCountdown() {
		// With no goods there are no times, so the sale's name is shown instead.
		if (sale.getData() == null || sale.getData().isEmpty()) {
			countdownText.setText(sale.getName());
			return;
		}
		// Only the first goods' times drive the countdown; the other goods' times are not read.
		MiaoShaBean first = sale.getData().get(0);
		long elapsed = SeckillGoods.getElapsedTime();
		// Converts seconds to milliseconds, less the time since loading. Example: sy_start_time
		// "90" with 30000 ms elapsed gives toStart = 90000 - 30000 = 60000 ms.
		long toStart = seconds(first.getSy_start_time()) * 1000 - elapsed;
		long toEnd = seconds(first.getSy_end_time()) * 1000 - elapsed;
		// Before the start it counts down to the start, once started it counts down to the end,
		// and when both are 0 or less the sale is over. A "0" or unreadable time gives a negative
		// value, which counts as passed.
		if (toStart > 0) {
			countdownText.setText("距开始 " + CommonUtils.formatDuration(toStart));
		} else if (toEnd > 0) {
			countdownText.setText("距结束 " + CommonUtils.formatDuration(toEnd));
		} else {
			countdownText.setText("已结束");
		}
	}

	/**
	 * Any failure, including null or non-numeric text, gives 0, which reads as already passed.
	 */
	private static long seconds(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * An inner class, so getString can be called on the fragment.
	 */
	private class GoodsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<MiaoShaBean> goods;

		GoodsAdapter(LayoutInflater inflater, List<MiaoShaBean> goods) {
			this.inflater = inflater;
			this.goods = goods;
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and every field is set again below, so no value from an earlier row
			// stays.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_seckill_goods, parent, false);
			}
			MiaoShaBean bean = goods.get(position);
			((DraweeView) convertView.findViewById(R.id.iv_icon)).setImage(bean.getGoods_img());
			((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getGoods_name());
			((TextView) convertView.findViewById(R.id.tv_price)).setText(getString(R.string.rmb) + bean.getShop_price());
			((TextView) convertView.findViewById(R.id.tv_oriprice)).setText(getString(R.string.rmb) + bean.getMarket_price());
			return convertView;
		}
	}
}
