/*
 * Feedback screen with six selectable items and a submit view, driven by a D-pad. onKeyDown walks
 * an if-chain to find the first focusable view, then moves the focusable flag to the neighbour
 * chosen by the key. onFocusChange swaps each item's highlight background when focus changes.
 * itemChoose toggles an item's chosen state, kept in the view's tag, by changing its first child's
 * background. suggestionSubmit only shows a thank-you toast.
 */
package com.selvilix.option;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilix.ledongym.R;

public class SuggestionActivity extends Activity implements android.view.View.OnFocusChangeListener {

    private TextView suggestionupload;
    private RelativeLayout sItemO, sItemT, sItemTh, sItemF, sItemFi, sItemS;
    private RelativeLayout rLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initView();
        // This sets the starting position for onKeyDown, whose chain checks sItemO first.
        sItemO.setFocusable(true);
    }

    private void initView() {
        sItemO = (RelativeLayout) findViewById(R.id.sItemO);
        sItemO.setOnFocusChangeListener(this);
        sItemT = (RelativeLayout) findViewById(R.id.sItemT);
        sItemT.setOnFocusChangeListener(this);
        sItemTh = (RelativeLayout) findViewById(R.id.sItemTh);
        sItemTh.setOnFocusChangeListener(this);
        sItemF = (RelativeLayout) findViewById(R.id.sItemF);
        sItemF.setOnFocusChangeListener(this);
        sItemFi = (RelativeLayout) findViewById(R.id.sItemFi);
        sItemFi.setOnFocusChangeListener(this);
        sItemS = (RelativeLayout) findViewById(R.id.sItemS);
        sItemS.setOnFocusChangeListener(this);
        suggestionupload = (TextView) findViewById(R.id.suggestionupload);
    }

    public void suggestionSubmit(View v) {
        Toast.makeText(SuggestionActivity.this, "谢谢您的及时反馈，我们会努力改善这些不足的方面", Toast.LENGTH_LONG).show();
    }

    public void itemChoose(View v) {
        if (v instanceof RelativeLayout) {
            // The child recoloured belongs to rLayout, and rLayout is only updated when v is a
            // RelativeLayout.
            rLayout = (RelativeLayout) this.findViewById(v.getId());
        }
        // The tag holds the toggle state: null means not chosen. The first click sets tag 1 and
        // the chosen drawable. The next click clears the tag and restores grey.
        if (v.getTag() != null) {
            rLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#BBBBBB"));
            v.setTag(null);
        } else {
            rLayout.getChildAt(0).setBackgroundResource(R.drawable.suggestionitemchoosed);
            v.setTag(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The moves form a grid: sItemO, sItemT, sItemTh on top and sItemF, sItemFi, sItemS below.
        // Right from sItemTh wraps to sItemF, and left from sItemF wraps back. Down from any
        // bottom item goes to suggestionupload, whose only move is up, to sItemFi. Keys with no
        // listed move leave the flags unchanged.
        if (sItemO.isFocusable()) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                sItemO.setFocusable(false);
                sItemT.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                sItemO.setFocusable(false);
                sItemF.setFocusable(true);
            }
        } else if (sItemT.isFocusable()) {
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                sItemT.setFocusable(false);
                sItemO.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                sItemT.setFocusable(false);
                sItemTh.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                sItemT.setFocusable(false);
                sItemFi.setFocusable(true);
            }
        } else if (sItemTh.isFocusable()) {
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                sItemTh.setFocusable(false);
                sItemT.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                sItemTh.setFocusable(false);
                sItemF.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                sItemTh.setFocusable(false);
                sItemS.setFocusable(true);
            }
        } else if (sItemF.isFocusable()) {
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                sItemF.setFocusable(false);
                sItemTh.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                sItemF.setFocusable(false);
                sItemFi.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                sItemF.setFocusable(false);
                sItemO.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                sItemF.setFocusable(false);
                suggestionupload.setFocusable(true);
            }
        } else if (sItemFi.isFocusable()) {
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                sItemFi.setFocusable(false);
                sItemF.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                sItemFi.setFocusable(false);
                sItemS.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                sItemFi.setFocusable(false);
                sItemT.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                sItemFi.setFocusable(false);
                suggestionupload.setFocusable(true);
            }
        } else if (sItemS.isFocusable()) {
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                sItemS.setFocusable(false);
                sItemFi.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                sItemS.setFocusable(false);
                sItemTh.setFocusable(true);
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                sItemS.setFocusable(false);
                suggestionupload.setFocusable(true);
            }
        } else if (suggestionupload.isFocusable()) {
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                suggestionupload.setFocusable(false);
                sItemFi.setFocusable(true);
            }
        }
        // Default handling runs after every key, whether or not a flag moved.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This listener is registered only on the six items, not on suggestionupload.
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.suggestionitemfocus);
        } else {
            // Resource id 0 removes the background.
            v.setBackgroundResource(0);
        }

    }

}
