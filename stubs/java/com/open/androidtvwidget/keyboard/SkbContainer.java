/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The on-screen keyboard: draws the keys of its layout with the selected key highlighted. The
 * remote's arrows move the selection, OK/Enter or a tap commits the key to the listener
 * (onCommitText), the delete key calls onDelete and back calls onBack.
 * <p>
 * A layout is read once per XML id and kept, so changes made to its keys (e.g. a case toggle)
 * stay, with the selection, when the same layout is set again. With setCursorPosition(true) the
 * selection also stays on the last key when the keyboard is shown again (attached to a window);
 * otherwise each showing starts on the first key.
 */
public class SkbContainer extends View {
	private final SparseArray<SoftKeyboard> keyboards = new SparseArray<SoftKeyboard>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SoftKeyboard softKeyboard;
	private SoftKeyBoardListener listener;
	private boolean cursorPosition;
	private int selectedRow;
	private int selectedKey;

	public SkbContainer(Context context) {
		this(context, null);
	}

	public SkbContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkbContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setFocusable(true);
	}

	public void setSkbLayout(int xmlId) {
		SoftKeyboard keyboard = keyboards.get(xmlId);
		if (keyboard == null) {
			keyboard = new SoftKeyboard(getContext(), xmlId);
			keyboards.put(xmlId, keyboard);
		}
		if (keyboard != softKeyboard) {
			softKeyboard = keyboard;
			selectedRow = 0;
			selectedKey = 0;
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!cursorPosition) {
			selectedRow = 0;
			selectedKey = 0;
		}
	}

	public SoftKeyboard getSoftKeyboard() {
		return softKeyboard;
	}

	public void setCursorPosition(boolean position) {
		cursorPosition = position;
	}

	public void setOnSoftKeyBoardListener(SoftKeyBoardListener listener) {
		this.listener = listener;
	}

	/** The key the selection is on, or null without a layout. */
	public SoftKey getSelectKey() {
		return validSelection() ? softKeyboard.getKeyRows().get(selectedRow).getSoftKeys().get(selectedKey) : null;
	}

	private boolean validSelection() {
		if (softKeyboard == null || selectedRow >= softKeyboard.getKeyRows().size())
			return false;
		return selectedKey < softKeyboard.getKeyRows().get(selectedRow).getSoftKeys().size();
	}

	/** Handles a remote key; true when the keyboard used it. */
	public boolean onSoftKeyDown(int keyCode, KeyEvent event) {
		if (softKeyboard == null)
			return false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveInRow(-1);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveInRow(1);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			moveRow(-1);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			moveRow(1);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			commit(getSelectKey());
			return true;
		case KeyEvent.KEYCODE_DEL:
			if (listener != null)
				listener.onDelete(getSelectKey());
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (listener != null)
				listener.onBack(getSelectKey());
			return true;
		default:
			return false;
		}
	}

	/** The release of a key handled by onSoftKeyDown is used too. */
	public boolean onSoftKeyUp(int keyCode, KeyEvent event) {
		if (softKeyboard == null)
			return false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return false;
		}
	}

	private void commit(SoftKey key) {
		if (key != null && listener != null)
			listener.onCommitText(key);
		invalidate();
	}

	private void moveInRow(int step) {
		int n = softKeyboard.getKeyRows().get(selectedRow).getSoftKeys().size();
		selectedKey = (selectedKey + step + n) % n;
		invalidate();
	}

	private void moveRow(int step) {
		List<KeyRow> rows = softKeyboard.getKeyRows();
		float x = centers(rows.get(selectedRow))[selectedKey];
		selectedRow = (selectedRow + step + rows.size()) % rows.size();
		// 选中新行中水平位置最近的键
		float[] c = centers(rows.get(selectedRow));
		float best = Float.MAX_VALUE;
		for (int i = 0; i < c.length; i++) {
			float d = Math.abs(c[i] - x);
			if (d < best) {
				best = d;
				selectedKey = i;
			}
		}
		invalidate();
	}

	/** The keys' horizontal centres as shares (0..1) of the row's width. */
	private static float[] centers(KeyRow row) {
		List<SoftKey> keys = row.getSoftKeys();
		float sum = 0;
		for (SoftKey key : keys)
			sum += key.weight;
		float[] c = new float[keys.size()];
		float x = 0;
		for (int i = 0; i < c.length; i++) {
			c[i] = (x + keys.get(i).weight / 2) / sum;
			x += keys.get(i).weight;
		}
		return c;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (softKeyboard == null)
			return false;
		layoutKeys();
		List<KeyRow> rows = softKeyboard.getKeyRows();
		for (int r = 0; r < rows.size(); r++) {
			List<SoftKey> keys = rows.get(r).getSoftKeys();
			for (int k = 0; k < keys.size(); k++) {
				if (keys.get(k).rect.contains(event.getX(), event.getY())) {
					selectedRow = r;
					selectedKey = k;
					if (event.getAction() == MotionEvent.ACTION_UP)
						commit(keys.get(k));
					invalidate();
					return true;
				}
			}
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutKeys();
	}

	/** Places the keys: rows of equal height, keys sharing their row by weight. */
	private void layoutKeys() {
		if (softKeyboard == null)
			return;
		List<KeyRow> rows = softKeyboard.getKeyRows();
		float rowHeight = (float) getHeight() / Math.max(1, rows.size());
		for (int r = 0; r < rows.size(); r++) {
			List<SoftKey> keys = rows.get(r).getSoftKeys();
			float sum = 0;
			for (SoftKey key : keys)
				sum += key.weight;
			float x = 0;
			for (SoftKey key : keys) {
				float w = getWidth() * key.weight / sum;
				key.rect.set(x, r * rowHeight, x + w, (r + 1) * rowHeight);
				x += w;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0x22, 0x26, 0x2e));
		if (softKeyboard == null)
			return;
		layoutKeys();
		SoftKey selected = getSelectKey();
		float gap = Math.max(2f, getWidth() / 200f);
		for (KeyRow row : softKeyboard.getKeyRows()) {
			for (SoftKey key : row.getSoftKeys()) {
				RectF r = new RectF(key.rect.left + gap, key.rect.top + gap, key.rect.right - gap,
						key.rect.bottom - gap);
				paint.setColor(key == selected ? Color.rgb(0x2e, 0x9b, 0xf0) : Color.rgb(0x44, 0x4a, 0x55));
				canvas.drawRoundRect(r, gap * 2, gap * 2, paint);
				if (key.getKeyLabel() != null) {
					paint.setColor(Color.WHITE);
					paint.setTextSize(r.height() * 0.45f);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(key.getKeyLabel(), r.centerX(), r.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
				}
			}
		}
	}
}
