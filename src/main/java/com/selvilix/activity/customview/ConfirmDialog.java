/*
 * Builds an AlertDialog subclass through a fluent builder that only records title, message and
 * button settings, then applies them to a fresh dialog in create.
 */
package com.selvilix.activity.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框: 标题、消息与确定/取消按钮, 由 DialogBuilder 生成.
 */
public class ConfirmDialog extends AlertDialog {

	public ConfirmDialog(Context context) {
		super(context);
	}

	public static class DialogBuilder {
		/**
		 * Used only when create runs, to construct the dialog.
		 */
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public ConfirmDialog create() {
			// Each call makes a new dialog, so one builder can create several dialogs with the
			// same settings.
			ConfirmDialog dialog = new ConfirmDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			// A button appears only when its text is non-null, so a listener given with null text
			// is dropped.
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			return dialog;
		}
	}
}
