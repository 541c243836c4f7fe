/*
 * Extends AlertDialog.Builder so that a missing button label falls back to a default word, while
 * the listener is passed on unchanged.
 */
package com.selvilix.activity.customview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认对话框: 消息与确定/取消按钮; 按钮文字为空时显示"确定"/"取消".
 */
public class ConfirmDialog extends AlertDialog.Builder {

	public ConfirmDialog(Activity activity) {
		super(activity);
	}

	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// TextUtils.isEmpty treats null and zero length alike.
		return super.setPositiveButton(TextUtils.isEmpty(text) ? "确定" : text, listener);
	}

	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		return super.setNegativeButton(TextUtils.isEmpty(text) ? "取消" : text, listener);
	}
}
