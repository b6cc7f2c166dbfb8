/*
 * Receives Getui push broadcasts and routes them by action code. For 10001 it acknowledges the
 * task and message ids, decodes the payload to a string and dispatches on its JSON "type":
 * personMessage alerts and posts OnReceiveNewsEvent, exitLogin posts OnExitEven, and sdyPush and
 * orderPush are re-sent as local broadcasts, the latter to ShowOrderDialogService. For 10002 it
 * forwards the client id as a local "BroadcastAddCid" broadcast. Other actions are ignored.
 */
package getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Bundle;
import android.util.Log;

import android.support.v4.content.LocalBroadcastManager;

import com.igexin.sdk.PushManager;
import com.talralio.bubudao.config.Global;
import com.talralio.bubudao.event.OnExitEven;
import com.talralio.bubudao.event.OnReceiveNewsEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收个推的广播：透传消息与 ClientID
 */
public class PushDemoReceiver extends BroadcastReceiver {
	
	/**
	 * Static log of every payload received in this process, one per line. It only grows, and
	 * payloads are added even when JSON parsing fails.
	 */
	public static StringBuilder payloadData = new StringBuilder();
	private Ringtone ringtone=null;
	private  List<String>  orderMess= new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		System.out.println("is getui......."+bundle.getString("clientid"));
		switch (bundle.getInt("action")) {
		case 10001:

			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			// Task and message ids come from the push extras and are echoed back in the receipt
			// below.
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);
				System.out.println("data is....."+data);
				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				try {
					JSONObject json=new JSONObject(data);
					// getString throws if "type" is missing, which the catch below handles.
					// Unrecognised types fall through with no dispatch.
					if("personMessage".equals(json.getString("type"))) {
						Global.viberateAndPlayTone(context,1);
						EventBus.getDefault().post(new OnReceiveNewsEvent(json));
					}else if("exitLogin".equals(json.getString("type"))){
						EventBus.getDefault().post(new OnExitEven());
					}else if("sdyPush".equals(json.getString("type"))){
						Intent sdyIntent=new Intent("BroadcastAboutSuDiYi");
						// The whole raw payload is sent under the "type" extra, not just the type
						// value.
						sdyIntent.putExtra("type",data);
						sdyIntent.setPackage(context.getPackageName());
						LocalBroadcastManager.getInstance(context).sendBroadcast(sdyIntent);
					}else if("orderPush".equals(json.getString("type"))){
                        Intent orderIntent=new Intent("BroadcastShowOrderDialog");
                        // The raw payload goes under "content", which ShowOrderDialogService
                        // parses again.
                        orderIntent.putExtra("content",data);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(orderIntent);
                    }
				}catch (JSONException e){
					e.printStackTrace();
				}
				payloadData.append(data);
				payloadData.append("\n");
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String _cid=bundle.getString("clientid");
			// Forwarded only when the client id is present, under the "action" extra.
			if(_cid!=null) {
				Intent cidIntent=new Intent("BroadcastAddCid");
				cidIntent.putExtra("action",_cid);
				cidIntent.setPackage(context.getPackageName());
				LocalBroadcastManager.getInstance(context).sendBroadcast(cidIntent);
			}
			break;

		default:
			break;
		}
	}
}
