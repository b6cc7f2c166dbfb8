/*
 * A screen that only shows the activity_sudiyi_detail layout on top of the framework BaseActivity.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;

import com.BeeFramework.activity.BaseActivity;
import com.talralio.bubudao.R;

public class SuDiDetailActvity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudiyi_detail);
    }
}
