/*
 * Collects an invoice picture and up to three goods pictures for an order, uploads them, and then
 * confirms delivery with a password. Tapping one of four image views opens the picker and sets
 * picNum. The chosen path reaches the matching field through onActivityResult by request code, or
 * through the picker's pick and take listeners, which are attached in onResume and removed in
 * onDestroy. The confirm button uploads the filled paths through FileUploadModel, and
 * OnMessageResponse then chains uploadGoodsPic, a password dialog and courierArrive before opening
 * the completed-order screen.
 */
package com.talralio.bubudao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.ImagePresenter;
import com.pizidea.imagepicker.UilImagePresenter;
import com.pizidea.imagepicker.bean.ImageItem;
import com.talralio.bubudao.ImagePicker.ImagesGridActivity;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.dialog.PwdDialog;
import com.talralio.bubudao.model.FileUploadModel;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.utils.TimeCountUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认收货
 */
public class ConfirmActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, AndroidImagePicker.OnImagePickCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener {
    private TextView topName;
    private ImageView topBack;
    private ImageView ivInvoice, ivOne, ivTwo, ivThree;
    private Button btnConfirm;
    /**
     * Local paths of the chosen pictures: the invoice, then the goods slots shown in ivOne, ivTwo
     * and ivThree. An empty string means the slot has no picture yet; these fields feed
     * goodsPicList on confirm.
     */
    private String imgeOne = "", imgetwo = "", imgethree = "", imgefour = "";
    ImagePresenter presenter = new UilImagePresenter();
    /**
     * Slot the picker was last opened for (1 invoice, 2 to 4 goods). The pick and take listeners
     * get no request code, so they use this value to route the path. It stays 0 until a view is
     * tapped.
     */
    private int picNum = 0;
    /**
     * Rebuilt on each confirm tap: the invoice path first, then the filled goods paths in slot
     * order.
     */
    private List<String> goodsPicList = new ArrayList<>();
    private OrderModel orderModel;
    private String orderId;
    private String receiverPhone;
    private FileUploadModel fileUploadModel;//文件上传实例
    /**
     * URLs returned by the file upload, joined with commas before being sent with uploadGoodsPic.
     */
    private List<String> urlList = new ArrayList<>();
    private TextView tvSetting;

    private void assignViews() {
        ivInvoice = (ImageView) findViewById(R.id.iv_invoice);
        ivOne = (ImageView) findViewById(R.id.iv_one);
        ivTwo = (ImageView) findViewById(R.id.iv_two);
        ivThree = (ImageView) findViewById(R.id.iv_three);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("确认收货");
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvSetting.setVisibility(View.VISIBLE);
        tvSetting.setText("说明");
    }

    private void registerListener() {
        topBack.setOnClickListener(this);
        ivInvoice.setOnClickListener(this);
        ivOne.setOnClickListener(this);
        ivTwo.setOnClickListener(this);
        ivThree.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_confirm);
        assignViews();
        registerListener();
        orderModel = new OrderModel(ConfirmActivity.this);
        orderModel.addResponseListener(this);

        fileUploadModel = new FileUploadModel(ConfirmActivity.this);
        fileUploadModel.addResponseListener(this);
        // Both extras are read once here. orderId goes into each order request below, and
        // receiverPhone goes into the password dialog.
        orderId = getIntent().getStringExtra("orderId");
        receiverPhone = getIntent().getStringExtra("receiverPhone");


    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Each image case sets picNum and a request code (1111 to 4444) for the same slot, so
            // either result path fills the right field and preview.
            case R.id.iv_invoice:
                picNum = 1;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(ConfirmActivity.this, ImagesGridActivity.class);
                startActivityForResult(intent, 1111);
                break;
            case R.id.iv_one:
                picNum = 2;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(ConfirmActivity.this, ImagesGridActivity.class);
                startActivityForResult(intent, 2222);
                break;
            case R.id.iv_two:
                picNum = 3;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(ConfirmActivity.this, ImagesGridActivity.class);
                startActivityForResult(intent, 3333);
                break;
            case R.id.iv_three:
                picNum = 4;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(ConfirmActivity.this, ImagesGridActivity.class);
                startActivityForResult(intent, 4444);
                break;
            case R.id.btn_confirm:


                // Confirm needs the invoice picture and at least one goods picture; otherwise a
                // toast is shown and nothing is sent.
                if (imgeOne == "") {
                    Toast.makeText(ConfirmActivity.this, "请上传发票图片", Toast.LENGTH_SHORT).show();
                } else {
                    if (imgetwo == "" && imgethree == "" && imgefour == "") {
                        Toast.makeText(ConfirmActivity.this, "请至少上传一张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // Cleared first so a repeated tap does not resend older entries. Example:
                        // with the invoice and only the third goods slot filled, the list is
                        // [invoice, imgefour].
                        goodsPicList.clear();
                        goodsPicList.add(imgeOne);
                        if (imgetwo != "") {
                            goodsPicList.add(imgetwo);
                        }
                        if (imgethree != "") {
                            goodsPicList.add(imgethree);
                        }
                        if (imgefour != "") {
                            goodsPicList.add(imgefour);
                        }
                        // The upload answer comes back to OnMessageResponse under
                        // ServerConfig.UPLOAD, which starts the next step.
                        fileUploadModel.upload(goodsPicList);
                    }


                }

                break;
            case R.id.top_back:
                this.finish();
                break;

            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return is handled. The first selected image's path is stored in the
        // field for that request code and previewed in its view.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1111) {

                List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
                imgeOne = imageList.get(0).path;

                presenter.onPresentImage(ivInvoice, imgeOne, 500);
            } else if (requestCode == 2222) {
                List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
                imgetwo = imageList.get(0).path;

                presenter.onPresentImage(ivOne, imgetwo, 500);
            } else if (requestCode == 3333) {
                List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
                imgethree = imageList.get(0).path;

                presenter.onPresentImage(ivTwo, imgethree, 500);
            } else if (requestCode == 4444) {
                List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
                imgefour = imageList.get(0).path;
                presenter.onPresentImage(ivThree, imgefour, 500);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // 在你结束这个选图界面的时候，记得释放监听器
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
        // If the BuBudao folder in external storage does not exist, it is created. Otherwise each
        // entry listed directly inside it is deleted.
        File file = new File(Environment.getExternalStorageDirectory(), "BuBudao");
        if (file.exists() == false && file.isDirectory() == false) {
            file.mkdir();
        } else {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        super.onDestroy();
    }

    /**
     * The listeners are set on each resume and removed in onDestroy, so the shared picker instance
     * reports picks and photos back to this screen.
     */
    @Override
    protected void onResume() {
        // 设置拍照结束监听
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        // 设置选择择图片结束监听
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);

        super.onResume();
    }


    /**
     * 接收数据
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Responses are told apart by the end of the request URL. The branches run as upload, then
        // uploadGoodsPic, then courierArrive, each started by the answer to the step before.
        if (url.endsWith(ServerConfig.UPLOAD_GOODS_PIC)) {
            //上传成功
            PwdDialog pwdDialog = new PwdDialog(ConfirmActivity.this, receiverPhone, new PwdDialog.BtnOnClikListener() {
                @Override
                public void onCommitBtnClick(String password) {
                    // The entered password goes with the order id to courierArrive, whose answer
                    // opens the completed-order screen.
                    orderModel.courierArrive(orderId, password);
                }

                @Override
                public void onCancleBtnClick(Button button) {
                    // The dialog's cancel button asks for the password again. A TimeCountUtil
                    // built with 60000 ms, 1000 ms and that button is started, then
                    // receiverGetPassword is sent.
                    TimeCountUtil timeCountUtil = new TimeCountUtil(ConfirmActivity.this, 60000L, 1000L, button);
                    timeCountUtil.start();
                    orderModel.receiverGetPassword(orderId);

                }
            });
            pwdDialog.show();


        } else if (url.endsWith(ServerConfig.UPLOAD)) {
            // The model's URLs are joined with commas, with none after the last. Example: [a, b,
            // c] gives a,b,c, and an empty list gives an empty string.
            urlList = fileUploadModel.urlList;
            String goods = "";
            for (int i = 0; i < urlList.size(); i++) {
                if (i != urlList.size() - 1) {
                    goods = goods + urlList.get(i) + ",";
                } else {
                    goods = goods + urlList.get(i);
                }
            }
            orderModel.uploadGoodsPic(orderId, goods, 1);
        } else if (url.endsWith(ServerConfig.COURIER_ARRIVE)) {
            Intent intent = new Intent(ConfirmActivity.this, CompeleteDetail.class);
            intent.putExtra("orderId", orderId);
            // noback is passed as true to CompeleteDetail. This screen then finishes, so going
            // back from the next screen does not return here.
            intent.putExtra("noback", true);
            startActivity(intent);
            finish();

        }

    }

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // Listener path for a picked image. picNum, set when the view was tapped, chooses the
        // field and the view, and only the first item is used.
        if (picNum == 1) {
            imgeOne = items.get(0).path;
            presenter.onPresentImage(ivInvoice, imgeOne, 500);
        } else if (picNum == 2) {
            imgetwo = items.get(0).path;
            presenter.onPresentImage(ivOne, imgetwo, 500);
        } else if (picNum == 3) {
            imgethree = items.get(0).path;
            presenter.onPresentImage(ivTwo, imgethree, 500);
        } else if (picNum == 4) {
            imgefour = items.get(0).path;
            presenter.onPresentImage(ivThree, imgefour, 500);
        }
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        // Same routing for a photo taken with the camera, which arrives as a single path.
        if (picNum == 1) {
            imgeOne = picturePath;
            presenter.onPresentImage(ivInvoice, picturePath, 500);
        } else if (picNum == 2) {
            imgetwo = picturePath;
            presenter.onPresentImage(ivOne, picturePath, 500);
        } else if (picNum == 3) {
            imgethree = picturePath;
            presenter.onPresentImage(ivTwo, picturePath, 500);
        } else if (picNum == 4) {
            imgefour = picturePath;
            presenter.onPresentImage(ivThree, picturePath, 500);
        }

    }

}
