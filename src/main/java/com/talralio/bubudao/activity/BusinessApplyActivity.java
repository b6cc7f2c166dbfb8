/*
 * Collects a merchant identity application made of applicant details, an emergency contact and
 * four images, then uploads the images and submits the application. Tapping an image slot sets
 * picNum and a slot-specific request code and opens ImagesGridActivity. The chosen path comes back
 * through onActivityResult or the picker listener callbacks and is stored in one of the four local
 * path fields. Submit validates the form in a fixed order and hands the four paths to
 * fileUploadModel. The upload response maps the returned URLs onto four remote fields and calls
 * applyModel; the apply response opens ProcessBusinessActivity, whose return posts an update event
 * and closes this screen.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.talralio.bubudao.event.OnUpdateDataEvent;
import com.talralio.bubudao.model.ApplyModel;
import com.talralio.bubudao.model.FileUploadModel;
import com.talralio.bubudao.utils.RegularExpression;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click handler, as the response sink for both models, and as the target of the
 * image picker's pick and camera callbacks.
 */
public class BusinessApplyActivity extends BaseActivity implements View.OnClickListener,BusinessResponse, AndroidImagePicker.OnImagePickCompleteListener,AndroidImagePicker.OnPictureTakeCompleteListener{

    private Context context;
    private ImageView topBack,businessPicWithCard,businessCaseOne,businessCaseTwo,businessCaseThree;
    private TextView topName,tvAgreement,tvOne,tvTwo,tvThree,tvFour;
    private Button submit;
    private EditText editName,editNum,editPhone,editAddress,inputUrgentName,inputUrgentPhone;
    private CheckBox cbAgree;
    /**
     * picWhitCard, oneCard, twoCard and threeCard hold URLs from the upload response. name, num,
     * phone and address are captured at submit and read again later in OnMessageResponse, so they
     * carry the values from the submit that started the upload.
     */
    private String picWhitCard = "", oneCard = "", twoCard = "", threeCard = "", name = "", num = "", phone = "", address = "";
    private ApplyModel applyModel;
    private FileUploadModel fileUploadModel;
    private List<String> allImge = new ArrayList<>();
    /**
     * Local file paths of the four chosen images, in slot order. An empty string means the slot
     * has no image yet, and submit checks for exactly that.
     */
    private String imgeOne="",imgetwo="",imgethree="",imgefour="";
    /**
     * Base request code. Slots 1 to 4 use REQ_IMAGE through REQ_IMAGE+3, so the third slot
     * launches with 1435.
     */
    private final int REQ_IMAGE = 1433;
    /**
     * Set to 1 to 4 when a slot is tapped, before the picker opens. The listener callbacks use it
     * to pick which slot to fill, and at 0 they change nothing.
     */
    private int picNum = 0;//哪张图片
    ImagePresenter presenter = new UilImagePresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_apply);
        // Stored before assignViews because both models are built with it there.
        context = this;
        assignViews();
        // Must follow assignViews, which fills the view fields this dereferences.
        registerOnClick();

    }

    private void registerOnClick() {
        topBack.setOnClickListener(this);
        businessPicWithCard.setOnClickListener(this);
        businessCaseOne.setOnClickListener(this);
        businessCaseTwo.setOnClickListener(this);
        businessCaseThree.setOnClickListener(this);
        submit.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    private void assignViews() {
        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("商家身份验证");
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        editName = (EditText) findViewById(R.id.edit_name);
        editNum = (EditText) findViewById(R.id.edit_num);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editAddress = (EditText) findViewById(R.id.edit_address);
        businessPicWithCard = (ImageView) findViewById(R.id.edit_img_one);
        businessCaseOne = (ImageView) findViewById(R.id.edit_img_two);
        businessCaseTwo = (ImageView) findViewById(R.id.edit_img_three);
        businessCaseThree = (ImageView) findViewById(R.id.edit_img_four);
        cbAgree = (CheckBox) findViewById(R.id.cb_agree);
        submit = (Button) findViewById(R.id.edit_submit);
        tvOne = (TextView) findViewById(R.id.tv_one);
        tvTwo = (TextView) findViewById(R.id.tv_two);
        tvThree = (TextView) findViewById(R.id.tv_three);
        tvFour = (TextView) findViewById(R.id.tv_four);
        inputUrgentName = (EditText) findViewById(R.id.input_name_urgent);
        inputUrgentPhone = (EditText) findViewById(R.id.input_phone_urgent);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);

        // Both models report to OnMessageResponse, which tells them apart by URL suffix.
        applyModel = new ApplyModel(context);
        applyModel.addResponseListener(this);
        fileUploadModel = new FileUploadModel(context);
        fileUploadModel.addResponseListener(this);
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Each index of urlList fills one slot, following the order allImge was built in submit: 0
        // is the card photo and 1 to 3 are the case images. Any index past 3 is ignored. For
        // example, a list of three URLs leaves threeCard empty, which leads to the toast instead
        // of the application.
        if (url.endsWith(ServerConfig.UPLOAD)) {
            //上传图片成功
            if (fileUploadModel.urlList.size() > 0) {
                for (int i = 0; i < fileUploadModel.urlList.size(); i++) {
                    switch (i) {
                        case 0:
                            picWhitCard = fileUploadModel.urlList.get(i);
                            break;
                        case 1:
                            oneCard = fileUploadModel.urlList.get(i);
                            break;
                        case 2:
                            twoCard = fileUploadModel.urlList.get(i);
                            break;
                        case 3:
                            threeCard = fileUploadModel.urlList.get(i);
                            break;
                        default:
                            break;
                    }
                }
                // Sends the application only when all four URLs are non-empty. The emergency
                // contact values are read fresh from their EditTexts, while the other fields come
                // from the submit-time copies.
                if ("".equals(picWhitCard)||"".equals(oneCard)||"".equals(twoCard)||"".equals(threeCard)){
                    Toast.makeText(this,"请选择上传图片",Toast.LENGTH_SHORT).show();
                }else {
                    applyModel.applyForBusiness(name,phone,num,address,picWhitCard,oneCard,twoCard,threeCard,inputUrgentName.getText().toString(),inputUrgentPhone.getText().toString());
                }
            }
        }
        // Request code 111 is what onActivityResult watches for when this screen returns.
        if (url.endsWith(ServerConfig.APPLY_FOR)) {
            //申请成功
            startActivityForResult(new Intent(this,ProcessBusinessActivity.class),111);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case; only the image slots give it a target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this, AgreementActivity.class).putExtra("type","business"));
                break;
            case R.id.edit_img_one:
                // Each slot repeats the same setup on the shared picker singleton (select mode 0,
                // camera shown) before launching the grid, so earlier settings made elsewhere do
                // not carry over.
                picNum = 1;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(this, ImagesGridActivity.class);
                startActivityForResult(intent, REQ_IMAGE);
                break;
            case R.id.edit_img_two:
                picNum = 2;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(this, ImagesGridActivity.class);
                startActivityForResult(intent, REQ_IMAGE+1);
                break;
            case R.id.edit_img_three:
                picNum = 3;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(this, ImagesGridActivity.class);
                startActivityForResult(intent, REQ_IMAGE+2);
                break;
            case R.id.edit_img_four:
                picNum = 4;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(this, ImagesGridActivity.class);
                startActivityForResult(intent, REQ_IMAGE+3);
                break;
            case R.id.edit_submit:
                // Cleared first so a repeated submit does not append to the previous four paths.
                allImge.clear();
                name = editName.getText().toString();
                phone = editPhone.getText().toString();
                num = editNum.getText().toString();
                address = editAddress.getText().toString();
                // Checks run in order, and the first failure shows its own toast and stops: name
                // non-empty, ID number via checkIdCard, phone via isMobile, address non-empty,
                // emergency name non-empty, emergency phone via isMobile, emergency phone unequal
                // to the applicant phone (exact string compare), agreement checked, then all four
                // images.
                if (!name.isEmpty()){
                    if (RegularExpression.checkIdCard(num)){
                        if (RegularExpression.isMobile(phone)){
                            if (!address.isEmpty()){
                                if (!inputUrgentName.getText().toString().isEmpty()){
                                    if (RegularExpression.isMobile(inputUrgentPhone.getText().toString())){
                                        if (!inputUrgentPhone.getText().toString().equals(phone)){
                                            if (cbAgree.isChecked()){
                                                // The order of these adds fixes the index-to-slot
                                                // mapping used in OnMessageResponse.
                                                allImge.add(imgeOne);
                                                allImge.add(imgetwo);
                                                allImge.add(imgethree);
                                                allImge.add(imgefour);
                                                if (!imgeOne.isEmpty()&&!imgetwo.isEmpty()&&!imgethree.isEmpty()&&!imgefour.isEmpty()){
                                                    // The upload finishes asynchronously, and its
                                                    // response in OnMessageResponse submits the
                                                    // application.
                                                    fileUploadModel.upload(allImge);
                                                }else {
                                                    Toast.makeText(this,"请上传所有图片",Toast.LENGTH_SHORT).show();
                                                }
                                            }else {
                                                Toast.makeText(this,"请先同意《步步到商家注册协议》",Toast.LENGTH_SHORT).show();
                                            }
                                        }else {
                                            Toast.makeText(this,"紧急联络人不能填自己的号码",Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        Toast.makeText(this,"请输入正确的紧急联络人号码",Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(this,"请输入紧急联络人姓名",Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(this,"请输入地址",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this,"请输入正确的身份证号码",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,"请输入姓名",Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image results count only on RESULT_OK. The path is taken from the picker singleton's
        // selected list, first item, not from the returned Intent.
        if (resultCode == RESULT_OK) {
            //一定要判断result
            if (requestCode == REQ_IMAGE) {
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                    // The same slot may also be written by onImagePickComplete, and whichever call
                    // runs later sets the final path.
                    imgeOne = images.get(0).path;
                presenter.onPresentImage(businessPicWithCard, imgeOne, 500);
                    tvOne.setVisibility(View.GONE);
            } else if (requestCode == REQ_IMAGE + 1) {
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                    imgetwo = images.get(0).path;
                presenter.onPresentImage(businessCaseOne, imgetwo, 500);
                    tvTwo.setVisibility(View.GONE);
            } else if (requestCode == REQ_IMAGE + 2) {
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                    imgethree = images.get(0).path;
                presenter.onPresentImage(businessCaseTwo, imgethree, 500);
                    tvThree.setVisibility(View.GONE);
            } else if (requestCode == REQ_IMAGE + 3) {
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                    imgefour = images.get(0).path;
                presenter.onPresentImage(businessCaseThree, imgefour, 500);
                    tvFour.setVisibility(View.GONE);
            }
        }else if (requestCode == 111){
            EventBus.getDefault().post(new OnUpdateDataEvent());
            setResult(111);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        // Removes this activity from the picker singleton's listeners, undoing the registration
        // made in onResume.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
        super.onDestroy();
    }

    /**
     * 图片选择库图片
     */

    @Override
    protected void onResume() {
        // Re-registered on every resume, so picker callbacks reach this activity whenever it
        // returns to the foreground.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        super.onResume();
    }

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // Fills the slot named by picNum with the first picked item, updates its ImageView and
        // hides that slot's hint text. For example, picNum 3 sets imgethree and draws into
        // businessCaseTwo.
        if (picNum == 1) {
            imgeOne = items.get(0).path;
            presenter.onPresentImage(businessPicWithCard, imgeOne, 500);
            tvOne.setVisibility(View.GONE);
        } else if (picNum == 2) {
            imgetwo = items.get(0).path;
            presenter.onPresentImage(businessCaseOne, imgetwo, 500);
            tvTwo.setVisibility(View.GONE);
        } else if (picNum == 3) {
            imgethree = items.get(0).path;
            presenter.onPresentImage(businessCaseTwo, imgethree, 500);
            tvThree.setVisibility(View.GONE);
        }else if (picNum == 4) {
            imgefour = items.get(0).path;
            presenter.onPresentImage(businessCaseThree, imgefour, 500);
            tvFour.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        // A camera capture fills the slot named by picNum in the same way, using the returned file
        // path directly.
        if (picNum == 1) {
            imgeOne = picturePath;
            presenter.onPresentImage(businessPicWithCard, picturePath, 500);
            tvOne.setVisibility(View.GONE);
        } else if (picNum == 2) {
            imgetwo = picturePath;
            presenter.onPresentImage(businessCaseOne, picturePath, 500);
            tvTwo.setVisibility(View.GONE);
        } else if (picNum == 3) {
            imgethree = picturePath;
            presenter.onPresentImage(businessCaseTwo, picturePath, 500);
            tvThree.setVisibility(View.GONE);
        }else if (picNum == 4) {
            imgefour = picturePath;
            presenter.onPresentImage(businessCaseThree, picturePath, 500);
            tvFour.setVisibility(View.GONE);
        }
    }
}
