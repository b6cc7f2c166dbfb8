/*
 * A list dialog that shows vehicle names and reports the one tapped. The three-argument
 * constructor stores the context and the list and inflates the layout. onCreate installs the
 * layout and builds a VehicleAdapter over the same list. On an item tap it hands that name to
 * getResult and then dismisses the dialog.
 */
package com.talralio.bubudao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.VehicleAdapter;

import java.util.ArrayList;

public class SelectVehicleDialog extends Dialog {
    private ListView listView;
    private LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<String> vehicles;
    private VehicleAdapter adapter;
    private View dialogView;
    private String name = "";

    public SelectVehicleDialog(Context context) {
        super(context);
    }

    public SelectVehicleDialog(Context context, ArrayList<String> vehicles, int theme) {
        super(context, theme);
        this.context = context;
        this.vehicles = vehicles;
        layoutInflater = LayoutInflater.from(context);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_vehicle, null);
        // The minimum width is 70% of the visible frame, so a 720 px frame gives 504 px.
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
        dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Receives the tapped vehicle name just before the dialog closes.
     */
    public void getResult(String name) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        listView = (ListView) findViewById(R.id.lv_house_renovation);
        adapter = new VehicleAdapter(context, vehicles);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into vehicles, the same list the adapter
                // was built from.
                getResult(vehicles.get(position));
                dismiss();
            }
        });
        listView.setAdapter(adapter);
    }

}
