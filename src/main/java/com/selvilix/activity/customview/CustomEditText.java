/*
 * Replaces the system input method for this EditText with an on-screen keyboard from the
 * androidtvwidget library, shown in a PopupWindow along the bottom of the window. The constructor
 * reads one styled boolean, records screen metrics, wires the focus and click listeners and builds
 * the popup. onAttachedToWindow then captures the Activity's decor and content views, which
 * showKeyboard needs to place the popup and to scroll the content clear of it. Key presses on the
 * popup come back through the SoftKeyBoardListener callbacks, which edit the text at the cursor.
 */
package com.selvilix.activity.customview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selvilix.ledongym.R;
import com.open.androidtvwidget.keyboard.KeyRow;
import com.open.androidtvwidget.keyboard.SkbContainer;
import com.open.androidtvwidget.keyboard.SoftKey;
import com.open.androidtvwidget.keyboard.SoftKeyBoardListener;

import java.util.List;

public class CustomEditText extends EditText implements SoftKeyBoardListener {

	// ===========================================================
	// Fields
	// ===========================================================

	public static int screenWidth = -1;
	/**
	 * These static metrics are shared by every instance and rewritten each time one is
	 * constructed; -1 means no instance has measured them yet.
	 */
	public static int screenHeight = -1;
	public static int screenHeightNoNavBar = -1;
	public static int screenContentHeight = -1;
	public static float density = 1f;
	public static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

	/**
	 * 软键盘容器类。
	 */
	private SkbContainer keyboard;
	/**
	 * 弹出窗体。
	 */
	private PopupWindow popupWindow;
	/**
	 * 窗体。
	 */
	private Window window;
	/**
	 * 视图的根控件。
	 */
	private View decorView;
	/**
	 * 内容视图。
	 */
	private View contentView;
	/**
	 * 滚动位移。
	 */
	private int scrollOffset = 0;

	private boolean cursorPosition;

	public boolean isupper = false;  
	// ===========================================================
	// Constructors
	// ===========================================================

	public CustomEditText(final Context context) {
		this(context, null);
	}

	public CustomEditText(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomEditText(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomEditText);
		// Index 0 is the first attribute of the CustomEditText styleable, false when absent; the
		// array must not be read after recycle.
		cursorPosition = typedArray.getBoolean(0, false);
		typedArray.recycle();
		initView(context);
		initKeyboard(context, cursorPosition);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	/**
	 * 获得软键盘的高度。
	 */
	private int getPopupHeight(Context context) {
		int ret = 0;
		// Reads the dimension as text and keeps the part before "px", so a value rendered as
		// "400.0px" yields 400; a value in any other unit keeps its suffix and parseFloat throws
		// NumberFormatException.
		String val = context.getString(R.dimen.y400);
		String[] strVal = val.split("px");
		if (strVal == null || strVal.length <= 0)
			return ret;
		float tmp = Float.parseFloat(strVal[0]);
		ret = (int) tmp;
		return ret;
	}

	/**
	 * 去掉系统的编辑浮动条。
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableSelectionActionMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Returning false from onCreateActionMode cancels the selection action mode, so no
			// copy and paste bar opens over the popup keyboard.
			setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}
			});
		}
	}

	/**
	 * 获得键盘。
	 */
	private void initKeyboard(Context context, boolean position) {
		logMessage("initKeyboard_xml");
		keyboard = (SkbContainer) LayoutInflater.from(context).inflate(
				R.layout.my_keyboard_view, null);
		keyboard.setCursorPosition(position);
		/**
		 * 设置键盘布局
		 */
		keyboard.setSkbLayout(R.xml.sbd_qwerty);
		
		keyboard.setFocusable(true);
		keyboard.setOnSoftKeyBoardListener(this);
		popupWindow = new PopupWindow(keyboard, ViewGroup.LayoutParams.MATCH_PARENT,
				getPopupHeight(context));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the scroll from showKeyboard whatever closed the popup; scrollOffset is
				// cleared before scrolling so a second dismissal cannot scroll again.
				if (scrollOffset > 0) {
					int offset = scrollOffset;
					scrollOffset = 0;
					if (contentView != null) {
						contentView.scrollBy(0, -offset);
					}
				}
			}
		});
	}

	/**
	 * 检查是否是字母。
	 */
	private boolean isLetter(String k) {
		// Substring match after lower-casing, so one letter passes in either case, e.g. "Q"
		// becomes "q", found at index 16.
		if ("abcdefghijklmnopqrstuvwxyz".indexOf(k.toLowerCase()) > -1)
			return true;
		return false;
	}

	private void showKeyboard() {
        
		// Skipped while the popup is already showing, so repeated taps do not add to scrollOffset.
		if (popupWindow != null && !popupWindow.isShowing()) {
			keyboard.setSkbLayout(R.xml.sbd_qwerty);
			// 把软键盘显示到屏幕的底部。
			keyboard.requestFocus();
			popupWindow.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
			popupWindow.update();
			if (decorView != null && contentView != null) {
				// 移动消息的视图面板。
				int[] locations = new int[2];
				this.getLocationOnScreen(locations);

				// 软键盘顶部在内容区域中的位置。
				float keyboardTop = screenContentHeight -
						getPopupHeight(getContext());
				int[] locations2 = new int[2];
				decorView.getLocationOnScreen(locations2);
				Rect src = new Rect();
				decorView.getWindowVisibleDisplayFrame(src);
				// 计算出需要上移的高度。
				scrollOffset = (int) (locations[1] + this.getMeasuredHeight()
						- src.top - keyboardTop);
				if (scrollOffset > 0) {
					contentView.scrollBy(0, scrollOffset);
				}
			}
		}
	}

	private void initView(Context context) {
		// 屏幕大小。
		initScreenMetrics(context);
		// Without long-click and with the extract UI flag, neither text selection nor a
		// full-screen system editor opens over the popup.
		this.setLongClickable(false);
		// 不显示输入法的大图。
		this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		disableSelectionActionMode();
		if (this.getText() != null) {
			this.setSelection(this.getText().length());
		}
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard();
				}
			}
		});
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logMessage("showKeyboardFromClick");
				showKeyboard();
			}
		});
	}

	private void logMessage(String message) {
		Log.i(this.getClass().toString(), message);
	}

	private void hideKeyboard() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void initScreenMetrics(Context context) {
		// 获取屏幕的密度等信息。
		DisplayMetrics pMetrics = new DisplayMetrics();
		Display pDisplay = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		pDisplay.getMetrics(pMetrics);
		screenWidth = pMetrics.widthPixels;
		screenHeight = pMetrics.heightPixels;
		density = pMetrics.density;
		densityDpi = pMetrics.densityDpi;
		// 获取屏幕的实际分辨率。
		screenHeightNoNavBar = screenHeight;
		// API 13 uses getRealHeight and later versions getRawHeight, both found by reflection; any
		// exception is swallowed and the metrics height from above stays.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				screenHeightNoNavBar = (Integer) pDisplay.getClass()
						.getMethod("getRealHeight").invoke(pDisplay);
			} catch (Exception e) {
			}
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				screenHeightNoNavBar = (Integer) pDisplay.getClass()
						.getMethod("getRawHeight").invoke(pDisplay);
			} catch (Exception e) {
			}
		}
		screenContentHeight = screenHeightNoNavBar;
	}

	private void hideSystemInput() {
		if (this.getWindowToken() == null)
			return;
		InputMethodManager imm = (InputMethodManager) (this.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void toggleCase() {
		List<KeyRow> keyRows = keyboard.getSoftKeyboard().getKeyRows();
		// Flips isupper and then rewrites every labelled letter key; ASCII upper case sits 32
		// below lower case, so 'A' (65) becomes 'a' (97) by adding 32, and the reverse subtracts
		// 32.
		if (isupper) {//如果是大写
			isupper=false;
		for (KeyRow keyRow : keyRows) {
			List<SoftKey> softKeys = keyRow.getSoftKeys();
			for (SoftKey softKey : softKeys) {
				if (null != softKey.getKeyLabel()
						&& isLetter(softKey.getKeyLabel().toString())) {
					softKey.setKeyLabel(softKey.getKeyLabel().toString()
							.toLowerCase());
					softKey.setKeyCode(softKey.getKeyCode() + 32);
				}
			}
		}
		}else{//如果是小写
			isupper=true;
			for (KeyRow keyRow : keyRows) {
				List<SoftKey> softKeys = keyRow.getSoftKeys();
				for (SoftKey softKey : softKeys) {
					if (null != softKey.getKeyLabel() && isLetter(softKey.getKeyLabel().toString())) {
					softKey.setKeyLabel(softKey.getKeyLabel().toString().toUpperCase());
					softKey.setKeyCode(softKey.getKeyCode() - 32);
					}
				}
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 视图已经加载。
		window = ((Activity) this.getContext()).getWindow();
		decorView = window.getDecorView();
		contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
		hideSystemInput();
	}

	@Override
	public void onBack(SoftKey softKey) {
		// 隐藏虚拟键盘。
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onCommitText(SoftKey sKey) {
		Editable editable = this.getText();
		int start = this.getSelectionStart();
		int keyCode = sKey.getKeyCode();
		String label = sKey.getKeyLabel();
		if (label != null && label.length() == 1 && isLetter(label))
			keyCode = 0; // 字母键的键码是 ASCII（'C' 67、'Z' 90），不当作删除/大小写键
		// Delete and back are tested first, then space (32) and the case key (90); any other
		// labelled key falls through to inserting its label at the cursor.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (editable != null && editable.length() > 0 && start > 0) {
				editable.delete(start - 1, start);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.hideKeyboard();
		} else if (keyCode == 32) {
			editable.insert(start, " ");
		} else if (keyCode == 90) {
			// 大小写切换键。
			toggleCase();
			keyboard.setSkbLayout(R.xml.sbd_qwerty);
		} else if (!TextUtils.isEmpty(label)) {
			editable.insert(start, label);
		}
	}

	@Override
	public void onDelete(SoftKey sKey) {
		Editable editable = this.getText();
		int start = this.getSelectionStart();
		if (editable != null && editable.length() > 0 && start > 0) {
			editable.delete(start - 1, start);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hideKeyboard();
		// Dropping these references releases the popup and the Activity's views; the null checks
		// on popupWindow in showKeyboard, hideKeyboard and the key handlers keep later calls from
		// reaching them.
		popupWindow = null;
		keyboard = null;
		decorView = null;
		contentView = null;
		window = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the popup is showing, keys go to the keyboard container first, and only keys it
		// does not consume reach the normal EditText handling.
		if (popupWindow != null && popupWindow.isShowing()
				&& keyboard.onSoftKeyDown(keyCode, event)) {
			this.logMessage("skbContainer.onSoftKeyDown");
			return true;
		} else {
			this.logMessage("ce.onKeyDown");
			// 其他处理。
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (popupWindow != null && popupWindow.isShowing()
				&& keyboard.onSoftKeyUp(keyCode, event)) {
			this.logMessage("skbContainer.onSoftKeyUp");
			return true;
		} else {
			this.logMessage("ce.onKeyUp");
			// 其他处理。
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        
		// The base handler still runs, but true is always returned so the event is consumed; every
		// touch event requests focus, hides the system input and shows the popup.
		super.onTouchEvent(event);
		requestFocus();
		requestFocusFromTouch();
		this.logMessage("hideSysInputFromTouch");
		this.hideSystemInput();
		this.showKeyboard();
		return true;
	}

	public void setCursorPosition(boolean position) {
		// The cursor setting reaches the container only inside initKeyboard, so the keyboard is
		// rebuilt, and the old popup is dismissed first so it is not left on screen.
		hideKeyboard();
		this.popupWindow = null;
		this.keyboard = null;
		this.cursorPosition = position;
		initKeyboard(this.getContext(), position);
	}
}
