/*
 * Holds the views of one order row: initHolder looks them up once from the row's view, and setInfo
 * then fills them with text.
 */
package com.talralio.bubudao.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralio.bubudao.R;

import java.text.DecimalFormat;

public class OrderViewHolder {
    private TextView weight,init,dest,distance,comment,price,time;
    /**
     * Public so the caller can set this icon itself; setInfo leaves it alone.
     */
    public ImageView ivSdy;

    public void initHolder(View view) {
        weight= (TextView) view.findViewById(R.id.order_weight);
        init= (TextView) view.findViewById(R.id.order_init);
        dest= (TextView) view.findViewById(R.id.order_dest);
        distance= (TextView) view.findViewById(R.id.order_distance);
        comment= (TextView) view.findViewById(R.id.order_comment);
        time= (TextView) view.findViewById(R.id.order_time);
        price= (TextView) view.findViewById(R.id.order_price);
        ivSdy= (ImageView) view.findViewById(R.id.iv_sdy);
    }

    public void setInfo(String weight, String init, String dest, String comment, String time, String price, String distance) {
        this.weight.setText(weight);
        this.init.setText(init);
        this.dest.setText(dest);
        // The distance string must parse as a number, or Double.valueOf throws. The "#.##" pattern
        // keeps at most two decimals and drops trailing zeros: "3.14159" becomes "3.14公里" and
        // "2.0" becomes "2公里".
        double distanceKm =Double.valueOf(distance);
        DecimalFormat df = new DecimalFormat("#.##");
        this.distance.setText(df.format(distanceKm)+"公里");
        this.comment.setText(comment);
        this.time.setText(time);
        this.price.setText(price+"元");
    }
    
}
