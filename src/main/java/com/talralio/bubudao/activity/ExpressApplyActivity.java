/*
 * Runs the courier identity verification form: name, ID number, phone, vehicle, an emergency
 * contact and three ID photos. The vehicle list is fetched at start. Photos come either from the
 * picker listeners, with picNum choosing the slot, or from onActivityResult with a per-slot
 * request code. Submit validates the fields in a fixed order, then uploads the three local paths.
 * The upload reply maps the returned URLs by position to the three picture fields and calls
 * applyForCourier. A successful application posts OnUpdateDataEvent and opens ProcessActivity, and
 * a non-OK return from it closes this screen with result 111.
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
import com.talralio.bubudao.dialog.SelectVehicleDialog;
import com.talralio.bubudao.event.OnUpdateDataEvent;
import com.talralio.bubudao.model.ApplyModel;
import com.talralio.bubudao.model.FileUploadModel;
import com.talralio.bubudao.utils.PictureController;
import com.talralio.bubudao.utils.RegularExpression;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressApplyActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,AndroidImagePicker.OnImagePickCompleteListener,AndroidImagePicker.OnPictureTakeCompleteListener {

    private ImageView topBack,userPicWithCard,userReverseCard,userPositiveCard;
    private TextView topName,tvAgreement,tvOne,tvTwo,tvThree;
    private TextView inputTraffic;
    private EditText inputName,inputNum,inputPhone,inputUrgentName,inputUrgentPhone;
    private Button submit;
    private CheckBox cbAgree;

    private Context context;

    //交通方式
    private String traffic="",phone,urgentPhone,name,num,urgentName;
    /**
     * Remote URLs filled from the upload reply; an empty value means no URL was received for that
     * slot, which blocks the application.
     */
    private String picWhitCard="",postivCard="",reverseCard="";
    /**
     * Rebuilt on every submit in slot order one, two, three; the upload callback relies on this
     * order to map URL index 0, 1, 2 to the three picture fields.
     */
    private List<String> allImge = new ArrayList<>();
    private ApplyModel applyModel;
    private FileUploadModel fileUploadModel;
    /**
     * Replaced by the model's list when GET_VEHICLE_LIST returns; a dialog opened before that gets
     * the initial empty list.
     */
    private ArrayList<String> vehicle =new ArrayList<>();

    //对话框
    private SelectVehicleDialog selectVehicleDialog;
    private PictureController pictureController;


    /**
     * Local paths of the three photos, empty until chosen; submit uploads only when all three are
     * non-empty.
     */
    private String imgeOne = "";
    private String imgetwo = "";
    private String imgethree = "";
    /**
     * Slot (1, 2 or 3) that the next picker callback writes to; it stays 0 until an image view is
     * tapped, and callbacks then change nothing.
     */
    private int picNum = 0;

    ImagePresenter presenter = new UilImagePresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_apply);
        context = this;
        assignViews();
        registerOnClick();
    }

    private void registerOnClick() {
        topBack.setOnClickListener(this);
        submit.setOnClickListener(this);
        userPicWithCard.setOnClickListener(this);
        userReverseCard.setOnClickListener(this);
        userPositiveCard.setOnClickListener(this);
        inputTraffic.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    private void assignViews() {
        topName = (TextView)findViewById(R.id.top_name);
        topName.setText("配送员身份验证");
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        inputName = (EditText) findViewById(R.id.input_name);
        inputNum = (EditText) findViewById(R.id.input_number);
        inputPhone = (EditText) findViewById(R.id.input_phone);
        inputTraffic = (TextView) findViewById(R.id.input_traffic);
        userPicWithCard = (ImageView) findViewById(R.id.input_one_img);
        userReverseCard = (ImageView) findViewById(R.id.input_two_img);
        userPositiveCard = (ImageView) findViewById(R.id.input_three_img);
        inputUrgentName = (EditText) findViewById(R.id.input_name_urgent);
        inputUrgentPhone = (EditText) findViewById(R.id.input_phone_urgent);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        tvOne = (TextView)findViewById(R.id.tv_one);
        tvTwo = (TextView)findViewById(R.id.tv_two);
        tvThree = (TextView)findViewById(R.id.tv_three);
        cbAgree = (CheckBox)findViewById(R.id.cb_agree);

        submit = (Button) findViewById(R.id.submit);

        pictureController = new PictureController(this);

        applyModel = new ApplyModel(context);
        applyModel.addResponseListener(this);

        fileUploadModel = new FileUploadModel(context);
        fileUploadModel.addResponseListener(this);

        // The reply lands in OnMessageResponse, where vehicle is set.
        applyModel.getVehicleList();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Example: returned URLs [a, b, c] set picWhitCard=a, reverseCard=b, postivCard=c; indices
        // past 2 are ignored. If only two come back on a first submit, postivCard stays empty and
        // the toast shows instead of applying.
        if (url.endsWith(ServerConfig.UPLOAD)) {
            if(fileUploadModel.urlList.size()>0){
                for (int i = 0; i < fileUploadModel.urlList.size(); i++) {
                    switch (i) {
                        case 0:
                            picWhitCard = fileUploadModel.urlList.get(i);
                            break;
                        case 1:
                            reverseCard = fileUploadModel.urlList.get(i);
                            break;
                        case 2:
                            postivCard = fileUploadModel.urlList.get(i);
                            break;
                    }
                }
                if("".equals(picWhitCard)||"".equals(reverseCard)||"".equals(postivCard)){
                    Toast.makeText(this, "请选择上传图片", Toast.LENGTH_SHORT).show();
                }else {
                    // Uses the values captured at submit time, not the views' current text.
                    applyModel.applyForCourier(name,phone,num,traffic,urgentName,urgentPhone,picWhitCard,reverseCard,postivCard);
                }
            }
        }

        // The event lets other EventBus subscribers refresh. ProcessActivity is started with
        // request code 111, which onActivityResult checks.
        if (url.endsWith(ServerConfig.APPLY_FOR)) {
            EventBus.getDefault().post(new OnUpdateDataEvent());
            startActivityForResult(new Intent(this,ProcessActivity.class),111);
        }

        if (url.endsWith(ServerConfig.GET_VEHICLE_LIST)) {
            // Keeps the model's list itself, so later changes the model makes to it are seen by
            // the next dialog.
            vehicle = applyModel.vehicles;
        }
    }

    @Override
    public void onClick(View v) {

        // One Intent for all branches; only the three image cases give it a target class.
        Intent intent=new Intent();

        switch (v.getId()) {
            case R.id.tv_agreement:
                startActivity(new Intent(this,AgreementActivity.class).putExtra("type","express"));
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.input_traffic:
                // The anonymous subclass only copies the chosen item into inputTraffic; submit
                // reads the vehicle back from that text.
                selectVehicleDialog = new SelectVehicleDialog(context,vehicle,R.style.customer_dialog) {
                    @Override
                    public void getResult(String item) {
                        super.getResult(item);
                        inputTraffic.setText(item);
                    }
                };
                selectVehicleDialog.show();
                break;
            case R.id.input_one_img:
                picNum = 1;
                // picNum is set before the picker opens so that the picker callbacks know which
                // slot to fill.
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(this, ImagesGridActivity.class);
                // Each slot has its own request code (1111, 2222, 3333), matched in
                // onActivityResult.
                startActivityForResult(intent,1111);

                break;
            case R.id.input_two_img:
                picNum = 2;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(this, ImagesGridActivity.class);
                startActivityForResult(intent,2222);
                break;
            case R.id.input_three_img:
                picNum = 3;
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                intent.setClass(this, ImagesGridActivity.class);
                startActivityForResult(intent,3333);

                break;
            case R.id.submit:
                // Cleared so that repeated submit taps don't add the paths again.
                allImge.clear();

                name = inputName.getText().toString();
                num = inputNum.getText().toString();
                phone = inputPhone.getText().toString();
                traffic = inputTraffic.getText().toString();
                urgentName = inputUrgentName.getText().toString();
                urgentPhone = inputUrgentPhone.getText().toString();

                // Checks run in order and the first failure shows its toast and stops: name, ID
                // via checkIdCard, phone via isMobile, vehicle, emergency name, emergency phone
                // present, different from own phone, valid mobile, agreement ticked, three photos.
                // Example: all valid but the emergency phone equals the own phone gives only the
                // "own number" toast.
                if(!name.isEmpty()){
                    if(RegularExpression.checkIdCard(num)){
                        if(RegularExpression.isMobile(phone)){
                            if(!traffic.isEmpty()){
                                if(!urgentName.isEmpty()){
                                    if(!urgentPhone.isEmpty()){

                                        // Exact string comparison, so the same number typed with
                                        // extra characters counts as different.
                                        if(!phone.equals(urgentPhone)){
                                            if(RegularExpression.isMobile(urgentPhone)){

                                                if(cbAgree.isChecked()){
                                                    // All three paths are added before the empty check,
                                                    // so the list always holds three entries in slot
                                                    // order.
                                                    allImge.add(imgeOne);
                                                    allImge.add(imgetwo);
                                                    allImge.add(imgethree);
                                                    if(!imgeOne.isEmpty()&&!imgetwo.isEmpty()&&!imgethree.isEmpty()){

                                                        System.out.println(allImge);
                                                        // Continues in the UPLOAD branch of
                                                        // OnMessageResponse.
                                                        fileUploadModel.upload(allImge);
                                                    }else {
                                                        Toast.makeText(this, "请上传所有图片", Toast.LENGTH_SHORT).show();
                                                    }
                                                }else {
                                                    Toast.makeText(this, "请先同意《步步到配送员注册协议》", Toast.LENGTH_SHORT).show();
                                                }
                                            }else {
                                                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                                            }
                                        }else {
                                            Toast.makeText(this, "紧急联系人不能填自己的号码", Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        Toast.makeText(this, "请输入紧急联络人手机号码", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(this, "请输入紧急联络人姓名", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(this, "选择交通方式", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Successful picker results read the first selected image from the picker singleton into
        // the slot matching the request code. This writes the same fields as the listener
        // callbacks, so whichever runs last decides the path.
        if(resultCode ==RESULT_OK){
            if(requestCode == 1111){
                List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
                //用UIL显示这张照片
                imgeOne = imageList.get(0).path;
                presenter.onPresentImage(userPicWithCard,imgeOne,1);

                tvOne.setVisibility(View.GONE);
            } else if (requestCode == 2222) {
                List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
                //用UIL显示这张照片
                imgetwo = imageList.get(0).path;
                presenter.onPresentImage(userReverseCard,imgetwo,1);

                tvTwo.setVisibility(View.GONE);
            }else if (requestCode == 3333) {
                List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
                //用UIL显示这张照片
                imgethree = imageList.get(0).path;
                presenter.onPresentImage(userPositiveCard,imgethree,1);

                tvThree.setVisibility(View.GONE);
            }
        }else if(requestCode ==111){
            setResult(111);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Listeners are registered again on each onResume and removed here, so the singleton holds
        // no reference after this screen is destroyed.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        super.onResume();
    }

    /**
     * The first picked item goes into the slot picNum names, its view shows it, and the slot's
     * hint text is hidden.
     */
    @Override public void onImagePickComplete(List<ImageItem> items) {
        if(picNum == 1){
            imgeOne = items.get(0).path;
            presenter.onPresentImage(userPicWithCard,imgeOne,500);
            tvOne.setVisibility(View.GONE);
        }else if(picNum == 2){
            imgetwo = items.get(0).path;
            presenter.onPresentImage(userReverseCard,imgetwo,500);
            tvTwo.setVisibility(View.GONE);
        }else if(picNum == 3){
            imgethree = items.get(0).path;
            presenter.onPresentImage(userPositiveCard,imgethree,500);
            tvThree.setVisibility(View.GONE);
        }
    }

    /**
     * Camera path of the same routing: the captured file path fills the slot picNum names.
     */
    @Override public void onPictureTakeComplete(String picturePath) {
        if(picNum == 1){
            imgeOne = picturePath;
            presenter.onPresentImage(userPicWithCard,imgeOne,500);
            tvOne.setVisibility(View.GONE);
        }else if(picNum == 2){
            imgetwo = picturePath;
            presenter.onPresentImage(userReverseCard,imgetwo,500);
            tvTwo.setVisibility(View.GONE);
        }else if(picNum == 3){
            imgethree = picturePath;
            presenter.onPresentImage(userPositiveCard,imgethree,500);
            tvThree.setVisibility(View.GONE);
        }
    }


}
