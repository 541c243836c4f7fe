/*
 * Groups one text view and one delete-icon image view for the adapter package.
 */
package com.selvilix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	
	TextView textView;
	ImageView delImage;
}
