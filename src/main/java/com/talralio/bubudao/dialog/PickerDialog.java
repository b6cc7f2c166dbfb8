/*
 * A list dialog whose rows come from a PickerAdapter, with each selection reported through the
 * adapter's ItemSelectListener.
 */
package com.talralio.bubudao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.PickerAdapter;

public class PickerDialog extends Dialog{
    private PickerAdapter.ItemSelectListener listener;
    private View dialogView;
    private ListView lvSelect;
    private PickerAdapter pickerAdapter;

    public PickerDialog(Context context,PickerAdapter.ItemSelectListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_picker, null);
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
        dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        // The content is set here in the constructor rather than in onCreate. This lets the list
        // view be found and its adapter attached before the dialog is ever shown.
        setContentView(dialogView);
        lvSelect = ((ListView) findViewById(R.id.lv_select));
        // The adapter receives both the caller's listener and this dialog itself.
        pickerAdapter = new PickerAdapter(getContext(), this.listener,PickerDialog.this);
        lvSelect.setAdapter(pickerAdapter);
    }


}
