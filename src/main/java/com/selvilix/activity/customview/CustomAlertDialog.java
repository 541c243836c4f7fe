/*
 * The Builder adds nothing to AlertDialog.Builder, so what it creates are plain AlertDialogs, not
 * this subclass.
 */
package com.selvilix.activity.customview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框: 标题、消息与确定/取消按钮, 由 Builder 生成.
 */
public class CustomAlertDialog extends AlertDialog {

	protected CustomAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
