/*
 * Loads the system messages once when its view is created, through UserInfoModel, and lists them
 * when the model reports back to OnMessageResponse. The placeholder image is hidden once any
 * message arrives.
 */
package com.talralio.bubudao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.MessageAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.SYSTEMMESSAGE;
import com.talralio.bubudao.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemNewsFragment extends Fragment implements BusinessResponse {
    private List<SYSTEMMESSAGE> systemmessages = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private ListView lvSystemMsg;
    private ImageView ivMessage;
    private UserInfoModel userInfoModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.system_fragment, null);
        lvSystemMsg = (ListView) view.findViewById(R.id.lv_system_message);
        ivMessage = (ImageView) view.findViewById(R.id.iv_null);
        userInfoModel = new UserInfoModel(getActivity());
        userInfoModel.addResponseListener(this);
        userInfoModel.getSystemMessage();
        return view;
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ServerConfig.GET_SYSTEM_MESSAGE)) {
            // This shares the model's list object instead of copying it, so the adapter shows
            // whatever that list holds.
            systemmessages = userInfoModel.systemmessages;
            // The placeholder is only ever hidden here; with no messages it keeps the visibility
            // the layout gives it.
            if (systemmessages.size() > 0) {
                ivMessage.setVisibility(View.GONE);
            }
            // A fresh adapter is built for each response, so a repeated response replaces the
            // shown list rather than adding to it.
            messageAdapter = new MessageAdapter(getActivity(), systemmessages);
            lvSystemMsg.setAdapter(messageAdapter);
        }
    }
}
