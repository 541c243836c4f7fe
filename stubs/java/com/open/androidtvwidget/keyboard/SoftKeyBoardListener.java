/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.keyboard;

/** Told of the keyboard's actions: a key pressed, the delete key of the remote, back. */
public interface SoftKeyBoardListener {
	void onCommitText(SoftKey softKey);

	void onDelete(SoftKey softKey);

	void onBack(SoftKey softKey);
}
