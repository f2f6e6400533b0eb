/*
 * Callback contract for touches on RecyclerView items: a press with its adapter position, one
 * selected holder, or a list of selected holders.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public interface OnItemGestureListener {
	
	public abstract void onItemPressed(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position);

	public abstract void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder holder);
	
	public abstract void onItemsSelected(RecyclerView recyclerView, List<RecyclerView.ViewHolder> holders);

}
