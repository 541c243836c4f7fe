/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.bridge;

/** The effect for RecyclerView items: frame image around the selected item, no shadow. */
public class RecyclerViewBridge extends EffectNoDrawBridge {
}
