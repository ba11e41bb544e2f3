/*
 * Pairs a withdrawal sum with its time, both as unparsed Strings. Formatting and arithmetic are
 * left to callers, and both fields are null until set.
 */
package com.valvato.wzhouhui.bean;

public class PriceDetail {
	private String withdrawal_sum;
	private String withdrawal_time;

	public String getWithdrawal_sum() {
		return withdrawal_sum;
	}

	public void setWithdrawal_sum(String withdrawal_sum) {
		this.withdrawal_sum = withdrawal_sum;
	}

	public String getWithdrawal_time() {
		return withdrawal_time;
	}

	public void setWithdrawal_time(String withdrawal_time) {
		this.withdrawal_time = withdrawal_time;
	}

}
