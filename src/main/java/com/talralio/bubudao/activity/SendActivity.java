/*
 * Collects sender and receiver details for a delivery order on one form and hands them to
 * SendDetailActivity. Names and phones are typed in or picked from the phone's contacts. Addresses
 * and their coordinates come back from SearchActivity, and the pickup time comes from a
 * TimePickerDialog. onCreate restores the last sender name and phone from the "senderInfo"
 * preferences, and submit writes them back. onActivityResult routes each returned screen by its
 * request code: 777 and 888 for contacts, 666 and 555 for addresses, and 111 for the detail
 * screen, whose 111 result closes this screen too.
 */
package com.talralio.bubudao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.dialog.TimePickerDialog;
import com.talralio.bubudao.dialog.TimePickerDialog.ClickListener;
import com.talralio.bubudao.entity.CITY;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.utils.RegularExpression;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends Activity implements
        android.view.View.OnClickListener, BusinessResponse {

    /**
     * Holds this activity; the time picker dialog is constructed with it from inside an anonymous
     * listener.
     */
    private Context context;
    private ImageView ivContacts, ivGetContacts;
    private EditText tvSendName, tvSendNumber;
    private EditText etSendAddress, etGetName, etGetNumber, etGetAddress;
    private Button btnNext;
    private ImageView topBack;
    private TextView topName;
    private TextView tvAttention;
    private List<CITY> cities = new ArrayList<CITY>();
    /**
     * submit validates and proceeds only while this is 1, its initial value.
     */
    private int type = 1;
    private OrderModel orderModel;
    private UserInfoModel userInfoModel;
    private LinearLayout llGetTime;
    private TextView tvGetTime;
    private LinearLayout selectorSudiyi, selectorFace;
    private TimePickerDialog timePickerDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Backs the "senderInfo" preferences: read in onCreate to prefill the sender, written through
     * editor in submit after a successful validation.
     */
    private SharedPreferences shared;
    private Editor editor;
    private double senderLat;// 寄件人纬度
    private double senderLng;// 寄件人经度
    private double receiverLat;// 收件人纬度
    private double receiverLng;// 收件人经度
    private String receiverName;// 收件人名字
    private String senderName;// 发件人名字
    private String receiverLocationDetail;// 收货地址
    private String senderLocationDetail;// 寄件人
    private String senderPhone;// 发件人电话号码
    private String receiverPhone;// 收件人电话号码
    /**
     * Pickup time as epoch milliseconds written in decimal, passed as a string extra; it is set to
     * the moment onCreate runs and replaced when a time is chosen in the dialog.
     */
    private String receivingGoodsTime;// 取货时间

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout;
     * it also shows the back button and the tv_setting link and sets the title text.
     */
    private void assignViews() {
        ivContacts = (ImageView) findViewById(R.id.iv_contacts);
        ivGetContacts = (ImageView) findViewById(R.id.iv_get_contacts);
        tvSendName = (EditText) findViewById(R.id.tv_send_name);
        tvSendNumber = (EditText) findViewById(R.id.tv_send_number);
        etSendAddress = (EditText) findViewById(R.id.et_send_address);
        etGetName = (EditText) findViewById(R.id.et_get_name);
        etGetNumber = (EditText) findViewById(R.id.et_get_number);
        etGetAddress = (EditText) findViewById(R.id.et_get_address);
        btnNext = (Button) findViewById(R.id.btn_next);
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("发单");
        tvAttention = (TextView) findViewById(R.id.tv_setting);
        tvAttention.setVisibility(View.VISIBLE);
        llGetTime = (LinearLayout) findViewById(R.id.ll_get_time);
        tvGetTime = (TextView) findViewById(R.id.tv_get_time);
        selectorSudiyi = (LinearLayout) findViewById(R.id.sender_selector_suduiyi);
        selectorFace = (LinearLayout) findViewById(R.id.sender_selector_face);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        context = this;
        assignViews();
        // register must follow assignViews, since it attaches listeners to the fields assigned
        // there.
        register();
        shared = getSharedPreferences("senderInfo", Activity.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("userLocation",
                Activity.MODE_PRIVATE);
        editor = shared.edit();

        // Both default to "", so a first launch leaves the sender fields blank.
        String name = shared.getString("name", "");
        String phone = shared.getString("phone", "");
        // Default pickup time, used if the user never opens the time picker.
        receivingGoodsTime = String.valueOf(new Date().getTime());
        if (name != "") {
            tvSendName.setText(name);
        }
        if (phone != "") {
            tvSendNumber.setText(phone);
        }
        orderModel = new OrderModel(this);
        // Registers this activity as the model's response listener, so replies arrive in
        // OnMessageResponse.
        orderModel.addResponseListener(this);
        userInfoModel = new UserInfoModel(this);
        // submit later reads userInfoModel.user.userName, so the model is created and its cache
        // read here, before any click.
        userInfoModel.readHomeDataCache();

    }

    private void register() {
        btnNext.setOnClickListener(this);
        ivContacts.setOnClickListener(this);
        ivGetContacts.setOnClickListener(this);
        etSendAddress.setOnClickListener(this);
        etGetAddress.setOnClickListener(this);
        llGetTime.setOnClickListener(this);
        topBack.setOnClickListener(this);
        tvAttention.setOnClickListener(this);
    }

    /**
     * Reads all six fields, checks them, and only when every check passes packs them with the
     * coordinates and pickup time into an Intent for SendDetailActivity.
     */
    private void submit() {
        // validate
        if (type == 1) {
            Intent intent = new Intent(SendActivity.this,
                    SendDetailActivity.class);
            senderName = tvSendName.getText().toString();
            receiverName = etGetName.getText().toString();
            receiverLocationDetail = etGetAddress.getText().toString();
            senderLocationDetail = etSendAddress.getText().toString();
            senderPhone = tvSendNumber.getText().toString();

            receiverPhone = etGetNumber.getText().toString();
            boolean isNameEmpty = senderName.isEmpty();
            boolean isNameGetEmpty = receiverName.isEmpty();
            // These flags are true when the number fails RegularExpression.isMobile, despite the
            // "Empty" in their names.
            boolean isPhoneEmpty = !RegularExpression.isMobile(receiverPhone);
            boolean isSenderPhoneEmpty = !RegularExpression
                    .isMobile(senderPhone);
            boolean isLocationGetEmpty = receiverLocationDetail.isEmpty();
            boolean isLocationEmpty = senderLocationDetail.isEmpty();
            // True when the receiver number equals the logged-in user's userName, which is treated
            // as a phone number here.
            boolean isPhoneSame = userInfoModel.user.userName
                    .equals(receiverPhone);
            if (!isNameEmpty && !isNameGetEmpty && !isPhoneEmpty
                    && !isSenderPhoneEmpty && !isLocationGetEmpty
                    && !isLocationEmpty && !isPhoneSame) {// 验证
                // Address and phone equality are checked only after every field is known to be
                // filled and valid.
                if (etSendAddress.getText().toString()
                        .equals(etGetAddress.getText().toString())) {
                    Toast.makeText(this, "发件地址和收件地址不能相同",
                            Toast.LENGTH_SHORT).show();
                } else if (senderPhone.equals(receiverPhone)) {// 发件人号码和收件人号码不能相同
                    Toast.makeText(this, "发件人和收件人不能相同",
                            Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("senderLat", senderLat);// 寄件人纬度
                    intent.putExtra("senderLng", senderLng);// 寄件人经度
                    intent.putExtra("receiverLat", receiverLat);// 收件人纬度
                    intent.putExtra("receiverLng", receiverLng);// 收件人经度
                    intent.putExtra("receiverName", receiverName);// 收件人名字
                    intent.putExtra("senderName", senderName);// 发件人名字
                    intent.putExtra("receiverLocationDetail",
                            receiverLocationDetail);// 收货地址
                    intent.putExtra("senderLocationDetail", senderLocationDetail);// 寄件地址
                    intent.putExtra("senderPhone", senderPhone);// 发件人电话号码
                    intent.putExtra("receiverPhone", receiverPhone);// 收件人电话号码
                    intent.putExtra("receivingGoodsTime", receivingGoodsTime);// 取货时间
                    // Only a submission that reaches the detail screen is remembered as the next
                    // default sender.
                    editor.putString("name", senderName);
                    editor.putString("phone", senderPhone);
                    editor.commit();
                    // Request code 111 pairs with the branch in onActivityResult that closes this
                    // screen when the detail screen returns 111.
                    startActivityForResult(intent, 111);
                }
            } else if (isNameEmpty) {
                Toast.makeText(this, "请输入送货人姓名", Toast.LENGTH_SHORT)
                        .show();
            } else if (isSenderPhoneEmpty) {
                Toast.makeText(this, "请输入正确的送货人电话", Toast.LENGTH_SHORT)
                        .show();
            } else if (isLocationEmpty) {
                Toast.makeText(this, "请输入送货人地址", Toast.LENGTH_SHORT).show();
            } else if (isNameGetEmpty) {
                Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT)
                        .show();
            } else if (isPhoneEmpty) {
                Toast.makeText(this, "请输入正确的收货人电话", Toast.LENGTH_SHORT)
                        .show();
            } else if (isLocationGetEmpty) {
                Toast.makeText(this, "请输入收货人地址", Toast.LENGTH_SHORT).show();
            } else if (isPhoneSame) {
                Toast.makeText(this, "快递员和收货人的电话号码不能相同",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;
        case R.id.tv_setting:
            startActivity(new Intent(SendActivity.this, AgreementActivity.class).putExtra("type", "attention"));
            break;
        case R.id.iv_contacts:
            // Opens the system picker limited to phone-number entries; the chosen row's URI comes
            // back under request code 777.
            Intent pickSenderIntent = new Intent(Intent.ACTION_PICK);
            pickSenderIntent.setType(Phone.CONTENT_TYPE);
            startActivityForResult(pickSenderIntent, 777);
            break;
        // The "sender" extra tells SearchActivity which side is being searched; the reply is
        // accepted under request code 666 only when its result code is 888.
        case R.id.et_send_address:
            startActivityForResult(new Intent(SendActivity.this,
                    SearchActivity.class).putExtra("sender", "sender"), 666);
            break;
        // Same picker as for the sender, but request code 888 routes the result to the receiver
        // fields.
        case R.id.iv_get_contacts:
            Intent pickReceiverIntent = new Intent(Intent.ACTION_PICK);
            pickReceiverIntent.setType(Phone.CONTENT_TYPE);
            startActivityForResult(pickReceiverIntent, 888);
            break;
        case R.id.et_get_address:
            startActivityForResult(new Intent(SendActivity.this,
                    SearchActivity.class).putExtra("sender", "reciver"), 555);
            break;
        case R.id.ll_get_time:
            // A new dialog is built on every tap; the listener dismisses it only when a time is
            // accepted.
            timePickerDialog = new TimePickerDialog(context,
                    new ClickListener() {

                        @Override
                        public void onCommitBtnClick(String day, String hour,
                                String minute) {
                            // Immediate pickup is stored as now plus 30*60*1000 ms, which is
                            // 1,800,000 ms, or thirty minutes.
                            if(hour.endsWith("立即取货")){
                                tvGetTime.setText(hour);
                                receivingGoodsTime = String.valueOf(new Date().getTime() + 30*60*1000);
                                timePickerDialog.dismiss();
                            }else{
                            // Takes the current date in GMT+8 to build the year, month and day
                            // part of the chosen time.
                            Time time = new Time("GMT+8");
                            Date pickedDate = null;
                            time.setToNow();
                            String y = null;
                            String m = null, d = null;
                            int year = time.year;
                            int month = time.month;
                            int monthDay = time.monthDay;
                            // Time.month counts from 0, so one is added before padding: month 8
                            // gives "09", and month 9 gives "10".
                            if (month < 9) {
                                m = "0" + (month + 1);
                            } else {
                                m = (month + 1) + "";
                            }
                            // Only "今天" (today) is matched exactly; the other two day labels are
                            // matched by suffix.
                            if (day.equals("今天")) {
                                y = year + "年";
                                if (monthDay < 10) {
                                    d = "0" + monthDay;
                                } else {
                                    d = monthDay + "";
                                }
                                // The pattern expects the 时 and 分 marks, so the parse matches only
                                // when hour already ends with 时 and minute with 分, with the
                                // seconds fixed at "00秒".
                                SimpleDateFormat myFmt = new SimpleDateFormat(
                                        "yyyy年MM月dd日 HH时mm分ss秒");
                                try {
                                    // For example, year y, month "09", day "05", hour "14时" and
                                    // minute "30分" build "y年09月05日 14时30分00秒".
                                    pickedDate = myFmt.parse(y + m + "月" + d + "日"
                                            + " " + hour + minute + "00秒");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // A time for today must be at least thirty minutes ahead; for
                                // example, at 14:10 a choice of 14:30 is rejected and the dialog
                                // stays open for another pick.
                                if (pickedDate.getTime() < new Date().getTime() + 30 * 60 * 1000) {
                                    Toast.makeText(SendActivity.this,
                                            "你选择的时间不能低于当前时间半个小时",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    receivingGoodsTime = pickedDate.getTime()+"";
                                    tvGetTime.setText(day + " " + hour + " "
                                            + minute);
                                    timePickerDialog.dismiss();
                                }
                            } else if (day.endsWith("明天")) {
                                y = year + "年";
                                // Pads tomorrow's day number. The condition monthDay < 9 keeps monthDay +
                                // 1 at 9 or less, so 8 becomes "09".
                                if (monthDay < 9) {
                                    d = "0" + (monthDay + 1);
                                } else {
                                    d = (monthDay + 1) + "";
                                }
                                SimpleDateFormat myFmt = new SimpleDateFormat(
                                        "yyyy年MM月dd日 HH时mm分ss秒");

                                try {
                                    pickedDate = myFmt.parse(y + m + "月" + d + "日"
                                            + " " + hour + minute + "00秒");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                receivingGoodsTime = pickedDate.getTime()+"";
                                tvGetTime.setText(day + " " + hour + " "
                                        + minute);
                                timePickerDialog.dismiss();
                            } else if (day.endsWith("后天")) {
                                // Builds the date exactly as for tomorrow, with the day number
                                // increased by two.
                                y = year + "年";
                                // Pads the day after tomorrow. The condition monthDay < 8 keeps monthDay +
                                // 2 at 9 or less, so 7 becomes "09".
                                if (monthDay < 8) {
                                    d = "0" + (monthDay + 2);
                                } else {
                                    d = (monthDay + 2) + "";
                                }
                                SimpleDateFormat myFmt = new SimpleDateFormat(
                                        "yyyy年MM月dd日 HH时mm分ss秒");
                                try {
                                    pickedDate = myFmt.parse(y + m + "月" + d + "日"
                                            + " " + hour + minute + "00秒");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // As with tomorrow, the time is accepted without the thirty-minute
                                // check.
                                receivingGoodsTime = pickedDate.getTime()+"";
                                tvGetTime.setText(day + " " + hour + " "
                                        + minute);
                                timePickerDialog.dismiss();
                            }
                            }
                        }
                    });
            timePickerDialog.show();
            break;
        case R.id.btn_next:
            submit();
            break;
        default:
            break;
        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Receiver contact pick; a cancelled picker returns null data and leaves the fields
        // unchanged.
        if (requestCode == 888) {
            if (data == null) {
                return;
            }
            // 得到联系人URI
            Uri result = data.getData();
            // 得到联系人ID
            String contactId = result.getLastPathSegment();
            // 查询联系人姓名和电话号码
            String[] projection = new String[] { Phone.DISPLAY_NAME,
                    Phone.NUMBER };
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                    projection, Phone._ID + "=?", new String[] { contactId }, null);
            // Only the first matching row is read; the cursor is closed whether or not a row was
            // found.
            if (cursor.moveToFirst()) {
                // 获取姓名索引
                int nameIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                // 获取电话号码
                int phoneIdx = cursor.getColumnIndex(Phone.NUMBER);
                // 显示姓名
                String name = cursor.getString(nameIdx);
                // 显示电话号码
                String phone = cursor.getString(phoneIdx);
                etGetName.setText(name);
                etGetNumber.setText(phone);
            }

            cursor.close();
        } else if (requestCode == 777) {
            if (data == null) {
                return;
            }

            // 得到联系人URI
            Uri result = data.getData();
            // 得到联系人ID
            String contactId = result.getLastPathSegment();
            // 查询联系人姓名和电话号码
            String[] projection = new String[] { Phone.DISPLAY_NAME,
                    Phone.NUMBER };
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                    projection, Phone._ID + "=?", new String[] { contactId }, null);
            if (cursor.moveToFirst()) {
                // 获取姓名索引
                int nameIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                // 获取电话号码
                int phoneIdx = cursor.getColumnIndex(Phone.NUMBER);
                // 显示姓名
                String name = cursor.getString(nameIdx);
                // 显示电话号码
                String phone = cursor.getString(phoneIdx);
                tvSendName.setText(name);
                tvSendNumber.setText(phone);
            }

            cursor.close();
        } else if (requestCode == 666 && resultCode == 888) {
            // The address text arrives in the "result" extra; 103 and 36 are used only when lat or
            // lng is absent from the reply.
            etSendAddress.setText(data.getStringExtra("result"));
            senderLat = data.getDoubleExtra("lat", 103);
            senderLng = data.getDoubleExtra("lng", 36);
        } else if (requestCode == 555 && resultCode == 888) {
            // Same handling as the sender address, filling the receiver field and coordinates.
            etGetAddress.setText(data.getStringExtra("result"));
            receiverLat = data.getDoubleExtra("lat", 103);
            receiverLng = data.getDoubleExtra("lng", 36);

        } else if (requestCode == 111 && resultCode == 111) {
            setResult(111);
            finish();
        }
        // Called after every branch, except the early returns taken when a contact pick comes back
        // with no data.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
