/*
 * Shows a list of strings in a RecyclerView for a picker dialog, with one inflated row per entry.
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to createHolder and
 * bindHolder. The row count is the list size. The list reference is stored as given, so changes
 * the caller makes to it show once the adapter is notified.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.ArrayList;

/**
 * Адаптер списка строк для выбора в окне диалога.
 */

class StringPickerAdapter extends RecyclerView.Adapter {

    /**
     * Контекст.
     */
    private Context context;

    /**
     * Текстовые данные для списка.
     */
    private ArrayList<String> items;
    /**
     * Тип выбора.
     */
    private int pickerType = 0;
    /**
     * Fixed for each adapter; in MOD043_MODE_SELECTION, rows are cut to one line that ends with an
     * ellipsis.
     */
    private StringPickerDialog.PickerMode selectionMode;

    public StringPickerAdapter(Context context, ArrayList<String> items, int pickerType, StringPickerDialog.PickerMode selectionMode) {
        this.context = context;
        this.items = items;
        this.pickerType = pickerType;
        this.selectionMode = selectionMode;
    }

    /**
     * Создание {@link StringViewHolder} ячейки селектора
     *
     * @param viewGroup группа.
     * @return {@link StringViewHolder}.
     */
    public StringViewHolder createHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.list_string_item_picker, viewGroup, false);
        return new StringViewHolder(v);
    }

    public void bindHolder(StringViewHolder viewHolder, final int position) {

        viewHolder.textView.setText(items.get(position));
        // Recycled rows keep these settings. That stays consistent only because the mode never
        // changes during the adapter's lifetime.
        if (selectionMode == StringPickerDialog.PickerMode.MOD043_MODE_SELECTION) {
            viewHolder.textView.setSingleLine(true);
            viewHolder.textView.setMaxLines(1);
            viewHolder.textView.setEllipsize(TextUtils.TruncateAt.END);
        }

    }

    /**
     * View holder item of recycler view.
     */
    class StringViewHolder extends RecyclerView.ViewHolder {
        /**
         * Текстовое представление ячейки.
         */
        private AppCompatTextView textView;

        StringViewHolder(View itemView) {
            super(itemView);
            // The tv_data view in the row layout must be an AppCompatTextView, or this cast
            // throws.
            textView = (AppCompatTextView) itemView.findViewById(R.id.tv_data);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns a StringViewHolder.
        bindHolder((StringViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType arrives in createHolder's position parameter, which createHolder does not read.
        return createHolder(parent, viewType);
    }

}
