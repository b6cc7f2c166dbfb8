/*
 * Lets the user report a problem with an order by choosing an exception type, entering text and
 * optionally attaching one camera photo. initView reads the order id and status from the launching
 * intent and asks ProblemModel for the exception types. All server replies arrive in
 * OnMessageResponse and are told apart by URL suffix: the type list fills the ListView, and a
 * finished declaration shows a toast and closes the screen. On submit, a report without a photo is
 * declared at once. With a photo, FileUploadModel uploads it first, and the upload reply then
 * sends the declaration with the first returned URL.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.pizidea.imagepicker.ImagePresenter;
import com.pizidea.imagepicker.UilImagePresenter;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.ExceptionAdapter;
import com.talralio.bubudao.config.Global;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.FileUploadModel;
import com.talralio.bubudao.model.ProblemModel;
import com.talralio.bubudao.utils.PictureController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{

    //标题相关控件
    private ImageView topBack;
    private TextView topName;
    private TextView setting;
    private String title = "异常申报";
    private Button submit;
    private ListView listView;//异常类型列表
    private EditText content;//输入框
    private String img;//上传的图片地址
    private ImageView ivAdd;//添加图片

    //获取异常数据model
    private ProblemModel problemModel;
    private String orderId;
    private String orderStatus;
    private ExceptionAdapter adapter;
    private String exceptionType;

    private PictureController pictureController;
    private Bitmap bitmap;
    private String picPath;

    /**
     * Request code for the camera intent; onActivityResult only handles results carrying this
     * code.
     */
    private int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Local paths of saved photos, replaced from PictureController after each capture; while
     * empty, submit declares with an empty image string instead of uploading.
     */
    private List<String> imgUrls = new ArrayList<>();

    private FileUploadModel fileUploadModel;
    ImagePresenter presenter = new UilImagePresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);

        initView();
        setListener();

        pictureController = new PictureController(ExceptionActivity.this);
        fileUploadModel = new FileUploadModel(this);
        fileUploadModel.addResponseListener(this);
    }



    public void initView(){

        //标题相关控件
        topName = (TextView) findViewById(R.id.top_name);
        topName.setText(title);

        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);

        setting = (TextView) findViewById(R.id.tv_setting);
        setting.setVisibility(View.VISIBLE);
        setting.setText(getResources().getText(R.string.call));

        listView = (ListView) findViewById(R.id.exception_list);

        submit = (Button) findViewById(R.id.btn_submit);

        content = (EditText) findViewById(R.id.et_feed);

        ivAdd = (ImageView) findViewById(R.id.iv_add);

        // Both extras are passed unchanged to every declareExceptions call, whichever path
        // submission takes.
        orderId = getIntent().getStringExtra("orderId");
        orderStatus = getIntent().getStringExtra("orderStatus");

        problemModel = new ProblemModel(this);
        problemModel.addResponseListener(this);

        // The reply arrives later in OnMessageResponse; until then adapter stays null, so submit
        // finds no type and shows the prompt.
        problemModel.getExceptionsType();//获取异常类型
    }

    public void setListener(){
        setting.setOnClickListener(this);
        submit.setOnClickListener(this);
        topBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // ProblemModel and FileUploadModel both report to this one listener, so the URL suffix
        // decides which step just finished.
        if(url.endsWith(ServerConfig.GET_EXCEPTIONS_TYPE)){
            // When the server returns no types, no adapter is set and submit can never get past
            // the type check.
            if(problemModel.exceptions.size()>0){
                adapter = new ExceptionAdapter(this,problemModel.exceptions);
                listView.setAdapter(adapter);

            }
        } else if (url.endsWith(ServerConfig.DECLARE_EXCEPTIONS)) {
            Toast.makeText(this,"申报成功",Toast.LENGTH_SHORT).show();
            finish();
        } else if(url.endsWith(ServerConfig.UPLOAD)){
            // Second step of a submission with a photo: the text field is read now, at upload
            // completion, and only the first uploaded URL is sent.
            problemModel.declareExceptions(orderId,orderStatus,exceptionType,content.getText().toString(),fileUploadModel.urlList.get(0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_submit:
                // 获取选中异常类型
                if(adapter!=null){
                    // adapter.states is keyed by the row index as a string; every marked row
                    // overwrites exceptionType, so with rows 0 and 2 marked, row 2 is sent.
                    for(int i=0;i<adapter.getCount();i++){
                        if(adapter.states.get(""+i)){
                            exceptionType=(String) adapter.getItem(i);
                        }
                    }
                }
                // Nothing is sent until a type is marked.
                if (exceptionType == null) {
                    Toast.makeText(this, "请选择异常类型", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Empty list means declare directly with an empty image; otherwise the upload runs
                // first and the declaration continues in the UPLOAD branch of OnMessageResponse.
                if(imgUrls.size()==0){
                    problemModel.declareExceptions(orderId,orderStatus,exceptionType,content.getText().toString(),"");
                }else {
                    fileUploadModel.upload(imgUrls);
                }
                break;
            case R.id.iv_add:
                // No output URI is given, so the camera returns a thumbnail bitmap in the "data"
                // extra, which onActivityResult reads.
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(openCameraIntent, PHOTO_REQUEST_CAMERA);
                break;

            case R.id.tv_setting:
                // Global.callAction supplies the intent action; the tel: URI carries the fixed
                // service number.
                Intent intent = new Intent(Global.callAction(this), Uri.parse("tel:"+"4000000000"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures or results without data are ignored, leaving imgUrls as it was.
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {// 拍照
            Bitmap bm = (Bitmap) data.getExtras().get("data");
            // The bitmap is written by PictureController; the whole path list is then taken from
            // it, and its first entry is shown in the add button.
            pictureController.saveImg(bm);
            imgUrls = pictureController.getImgUrls();

            presenter.onPresentImage(ivAdd,imgUrls.get(0),100);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
