/*
 * Collects goods photos for an order, uploads them, and then records their URLs against that
 * order. Selection goes through the AndroidImagePicker singleton: onResume registers this screen
 * as its pick and camera listener, onDestroy removes it, and the chosen images land in imageList,
 * which SelectAdapter shows in the grid. Confirming starts a two-step chain through
 * OnMessageResponse. FileUploadModel uploads the local paths, and its reply makes
 * OrderModel.uploadGoodsPic send the returned URLs joined by commas. That second reply opens
 * GetGoodsActivity and sets success, so the back button then reports the order id to the caller.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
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
import com.talralio.bubudao.model.FileUploadModel;
import com.talralio.bubudao.model.OrderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePickerActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImagePickCompleteListener, AndroidImagePicker.OnPictureTakeCompleteListener, BusinessResponse {


    /**
     * Request code for the picker grid; onActivityResult reads the selection only for this code
     * with RESULT_OK.
     */
    private final int REQ_IMAGE = 1433;
    SelectAdapter mAdapter;
    private TextView topName;
    private ImageView topBack;
    private ImageView ivAddPic;
    private GridView gvPic;
    private Button btnSure;
    /**
     * Set only after the order call succeeds; it decides whether back returns a result to the
     * caller or closes silently.
     */
    private boolean success = false;
    private String orderId;
    private OrderModel orderModel;
    private FileUploadModel fileUploadModel;
    private String receiverPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        assignViews();
        register();
        mAdapter = new SelectAdapter(this);
        gvPic.setAdapter(mAdapter);
        orderModel = new OrderModel(this);
        orderModel.addResponseListener(this);
        fileUploadModel = new FileUploadModel(this);
        fileUploadModel.addResponseListener(this);
        orderId = getIntent().getStringExtra("orderId");
        receiverPhone = getIntent().getStringExtra("receiverPhone");
        // Clears any selection left in the shared picker by an earlier screen, so the grid and the
        // picker start out empty together.
        AndroidImagePicker.getInstance().clearSelectedImages();
    }

    private void assignViews() {
        topName = (TextView) findViewById(R.id.top_name);
        topName.setText("上传照片");
        topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setVisibility(View.VISIBLE);
        ivAddPic = (ImageView) findViewById(R.id.iv_add_pic);
        gvPic = (GridView) findViewById(R.id.gv_pic);
        btnSure = (Button) findViewById(R.id.btn_sure);
    }

    private void register() {
        topBack.setOnClickListener(this);
        ivAddPic.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // An empty grid shows a toast and sends nothing.
                if (imageList.size() == 0) {
                    Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show();
                } else {
                    // Cleared first, so another tap sends only the pictures shown now, not the
                    // last tap's paths or URLs.
                    goodsPicList.clear();
                    for (int i = 0; i < imageList.size(); i++) {//获取图片路径
                        goodsPicList.add(imageList.get(i).path);
                    }
                    fileUploadModel.upload(goodsPicList);
                }
                break;
            case R.id.top_back:
                if (success) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("orderId", orderId);
                    // Result code 999 with the order id tells the caller which order got its
                    // photos; before success the screen closes without setting a result.
                    setResult(999, resultIntent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.iv_add_pic:
                AndroidImagePicker.getInstance().setSelectMode(1);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);            // 显示拍照按钮
                Intent intent = new Intent();
                intent.setClass(ImagePickerActivity.this, ImagesGridActivity.class);
                // The grid activity returns here, and onActivityResult then takes the picker's
                // selected list as the new imageList.
                startActivityForResult(intent, REQ_IMAGE);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the thumbnail for each grid cell from the image's local path.
     */
    private ImagePresenter presenter = new UilImagePresenter();
    /**
     * Backs the grid; it is replaced by the picker's selected list after a pick and grows by one
     * for each camera shot.
     */
    private List<ImageItem> imageList = new ArrayList<ImageItem>();
    /**
     * Holds local file paths before the upload, and afterwards the URL list taken from
     * FileUploadModel.
     */
    private List<String> goodsPicList = new ArrayList<>();

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // imageList now holds what the picker returns as its selection, and is then emptied and
        // refilled with items so that the grid shows exactly the latest pick.
        imageList = AndroidImagePicker.getInstance().getSelectedImages();
        // 可以回显在view上了imageList
        imageList.clear();
        imageList.addAll(items);
        mAdapter.notifyDataSetChanged();// 执行刷新view的操作
    }

    @Override
    public void onPictureTakeComplete(String picturePath) {
        ImageItem item = new ImageItem(picturePath, "", 0);
        // Camera shots are added only while fewer than 4 images are shown; a fifth shot is dropped
        // with a toast, and the grid is refreshed in both cases.
        if (imageList.size() < 4) {
            imageList.add(item);
        } else {
            Toast.makeText(this, "最多只能上传4张图片", Toast.LENGTH_SHORT).show();

        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQ_IMAGE) {
            imageList = AndroidImagePicker.getInstance().getSelectedImages();
            mAdapter.notifyDataSetChanged();// 执行刷新view的操作
        }
    }

    class SelectAdapter extends BaseAdapter {
        public SelectAdapter(Context ctx) {
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageItem item = (ImageItem) getItem(position);
            // A fresh row is inflated on every call and convertView is never reused, so each row's
            // cancel listener holds the position it was built for.
            convertView = getLayoutInflater().inflate(R.layout.item_select_pic, null);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
            ImageView ivCancle = (ImageView) convertView.findViewById(R.id.iv_cancel);
            ivCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("select position" + position);
                    System.out.println("imageList.size() " + imageList.size());
                    // After the removal, notifyDataSetChanged rebuilds every row, so the positions
                    // held by the listeners line up with the shorter list again.
                    imageList.remove(position);
                    notifyDataSetChanged();
                }
            });

            presenter.onPresentImage(imageView, item.path, 100);
            return convertView;
        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Second step of the chain: the order call succeeded, so GetGoodsActivity opens with the
        // receiver phone, and this screen stays underneath it.
        if (url.endsWith(ServerConfig.UPLOAD_GOODS_PIC)) {//上传
            Intent intent = new Intent(this, GetGoodsActivity.class);
            intent.putExtra("receiverPhone", receiverPhone);
            startActivity(intent);
            success = true;
        } else if (url.endsWith(ServerConfig.UPLOAD)) {//上传图片数组
            // Plain assignment shares the model's list object, so the next confirm tap clears that
            // same list before filling in local paths.
            goodsPicList = fileUploadModel.urlList;
            String goods = "";
            // Joins the URLs with commas and no trailing comma, so ["a","b","c"] becomes "a,b,c"
            // and an empty list gives "".
            for (int i = 0; i < goodsPicList.size(); i++) {
                if (i != goodsPicList.size() - 1) {
                    goods += goodsPicList.get(i) + ",";
                } else {
                    goods += goodsPicList.get(i);
                }
            }
            orderModel.uploadGoodsPic(orderId, goods, 1);
        }
    }

    @Override
    protected void onResume() {
        // Registering on every resume puts this screen back as the singleton's listener after
        // other screens have run, and onDestroy removes it again.
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(this);
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        AndroidImagePicker.getInstance().deleteOnPictureTakeCompleteListener(this);
        // On exit, the BuBudao folder on external storage is created if it is missing; otherwise
        // every file directly inside it is deleted, so its contents do not carry over to later
        // visits.
        File dir = new File(Environment.getExternalStorageDirectory(), "BuBudao");
        if (!dir.exists() && !dir.isDirectory()) {

            dir.mkdir();
        } else {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

        super.onDestroy();
    }
}
