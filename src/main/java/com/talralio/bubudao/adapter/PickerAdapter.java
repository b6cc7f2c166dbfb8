/*
 * Builds the rows of a selection dialog entirely from an ItemSelectListener, which supplies the
 * row count and each row's text. Tapping a row's text reports its position to the listener and
 * then dismisses the dialog passed in at construction.
 */
package com.talralio.bubudao.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralio.bubudao.R;

public class PickerAdapter extends BaseAdapter {

    public Context context;
    private ItemSelectListener listener;
    private Dialog dialog;

    /**
     * The host owns the data: it gives the row count and the text for each position, and it
     * receives the chosen position.
     */
    public interface ItemSelectListener {
        void onItemSelected(int position);

        int getCount();

        String getText(int position);
    }

    public PickerAdapter(Context context, ItemSelectListener listener, Dialog dialog) {
        this.context = context;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return listener.getCount();
    }

    /**
     * Items exist only in the listener, so no item object is returned.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            if (position != getCount() - 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select, null);
                holder = new ViewHolder();
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_select_content);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select, null);
                holder = new ViewHolder();
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_select_content);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvContent.setText(listener.getText(position));
        // The listener is replaced on every bind so a recycled row reports its current position;
        // the selection is reported before the dialog closes.
        holder.tvContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.getText(position);
                listener.onItemSelected(position);
                dialog.dismiss();
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView tvContent;
    }
}
