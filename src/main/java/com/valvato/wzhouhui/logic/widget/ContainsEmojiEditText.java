/*
 * Rejects multi-character insertions that contain a character matched by the emoji pattern. A
 * watcher snapshots the text before each change and checks the inserted span after it. On a match
 * it shows a toast, puts the snapshot back and moves the caret to the end. The restoring flag
 * keeps the watcher from reacting to its own setText.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 禁止表情输入EditText
 */
public class ContainsEmojiEditText extends EditText {

	private String textBeforeChange;
	private int cursorBeforeChange;
	private boolean restoring;
	private Context context;

	public ContainsEmojiEditText(Context context) {
		super(context);
		this.context = context;
		addEmojiWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addEmojiWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		addEmojiWatcher();
	}

	private void addEmojiWatcher() {
		// 滤掉输入的表情
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!restoring) {
					// 避免复制粘贴的字符
					try {
						// Single-character changes and deletions (count 0 or 1) are not checked; a
						// character outside the Basic Multilingual Plane arrives as two chars, so
						// its count is 2 and it is checked.
						if (count < 2) {
							// 不是复制粘贴，可按正常方法
						} else {
							// 有粘贴行为，检测粘贴字符
							CharSequence input = s.subSequence(
									start, start
											+ count);
							// The inserted span is read from the start of the change.
							// If that range falls outside the new text, the exception is caught
							// below and the text is kept.
							if (containsEmoji(input.toString())) {
								// Set before setText so the change it triggers skips the snapshot
								// in beforeTextChanged and only clears this flag in onTextChanged.
								restoring = true;
								Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT)
										.show();

								// 恢复成改变前的文本
								setText(textBeforeChange);
								CharSequence text = getText();
								// 光标移到末尾
								if (text instanceof Spannable) {
									Spannable spanText = (Spannable) text;
									Selection.setSelection(spanText,
											text.length());
								}

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					restoring = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!restoring) {
					cursorBeforeChange = getSelectionEnd();
					textBeforeChange = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	// 判断输入是否包含Emoji表情
	public static boolean containsEmoji(String input) {
		if (input == null) {
			return false;
		} else {
			// Compiled on every call; find returns true once any character of the input falls in
			// one of the three ranges.
			Pattern pt = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher m = pt.matcher(input);
			return m.find();
		}
	}

}
