/*
 * Turns order pushes into a single popup dialog per minute. PushDemoReceiver sends each orderPush
 * payload as a local "BroadcastShowOrderDialog" broadcast, which MyBroadcast picks up. Every
 * message is appended to orderMess. Only the first message in a quiet period vibrates, plays a
 * tone, starts a 60-second OrderTimeCount and tries to show DialogActivty. When the countdown
 * finishes it reopens the gate and clears the list. The receiver is registered in onCreate and
 * unregistered in onDestroy, so messages reach the service only while it is running.
 */
package com.talralio.bubudao.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.talralio.bubudao.activity.DialogActivty;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.config.Global;
import com.talralio.bubudao.entity.CASEDETAIL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowOrderDialogService extends Service {
    private MyBroadcast receiver;
    private List<String> orderMess;
    /**
     * True while a 60-second window is open; messages arriving then are only stored, not shown.
     */
    private boolean isNotReceiver;
    private Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();
        orderMess=new ArrayList<>();
        mContext=this;
        receiver=new MyBroadcast();
        IntentFilter filter=new IntentFilter("BroadcastShowOrderDialog");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private void showBox(Context context,CASEDETAIL caseDetail) {
        // The dialog appears only if parsing produced a case and the shared needPop flag is set.
        // Clearing the flag blocks further popups until other code sets it again, even after the
        // window ends.
        if (caseDetail!=null && AccountInfo.getNeedPop()) {
            AccountInfo.setNeedPop(false);
            Intent intent=new Intent();
            // NEW_TASK is required because the activity is started from a Service context rather
            // than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, DialogActivty.class);
            intent.putExtra("content",caseDetail);
            mContext.startActivity(intent);
        }
    }
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    private class OrderTimeCount extends CountDownTimer {

        public OrderTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Ends the suppression window, so the next order message alerts and may pop the dialog
            // again.
            isNotReceiver=false;
            if(orderMess!=null){
                orderMess.clear();
            }
        }
    }
    private class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message=intent.getStringExtra("content");
            if(message!=null && orderMess!=null){
                try {
                    orderMess.add(message);
                    // Example: a message at t=0 alerts and starts a 60000 ms timer; one at t=10 s
                    // is only appended; after t=60 s the flag resets and the list empties. The
                    // alert and timer start before the JSON is parsed, so a malformed first
                    // message still opens the window without showing a dialog.
                    if(isNotReceiver==false) {
                        Global.viberateAndPlayTone(mContext,2);
                        isNotReceiver=true;
                        new OrderTimeCount(60000,1000).start();
                        JSONObject json=new JSONObject(message);
                        System.out.println("is orderPush  message........"+json.toString());
                        // The case details sit under the "content" key of the pushed JSON;
                        // optJSONObject yields null when that key is missing or not an object.
                        CASEDETAIL caseDetail = CASEDETAIL.fromJson(json.optJSONObject("content"));
                        showBox(mContext,caseDetail);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
