// Stand-in for AndroidPopupActivity of Aliyun mobile push (com.aliyun.ams:alicloud-android-push), which no registry
// serves: a plain Activity that, when opened from a system notice (extra MessageReceiver.EXTRA_TYPE =
// "onSysNoticeOpened", with the extras "title", "summary" and "extraMap" of MessageReceiver), tells onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && "onSysNoticeOpened".equals(intent.getStringExtra(MessageReceiver.EXTRA_TYPE))) {
            onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    MessageReceiver.toMap(intent.getStringExtra("extraMap")));
        }
    }
}
