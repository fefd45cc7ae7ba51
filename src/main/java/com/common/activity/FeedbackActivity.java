/*
 * Collects feedback text, a contact and an optional picked image, then posts them as JSON, with
 * the submit button locked while a request is in flight. With an image, the upload runs on a
 * background thread and the post always follows on the UI thread, whether the upload succeeded or
 * not. The static showing flag and the submitted flag carry state from creation to onDestroy,
 * where the outcome is logged.
 */
package com.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.BizStringRequest;
import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.common.common.PayConstantReader;
import com.common.common.utils.UriUtils;
import com.common.route.oss.OSSProvider;
import com.wordpuzzle.chengyu.R;

import org.json.JSONObject;

import java.io.File;

import app.feedback.FeedbackHelper;
import sdk.bridge.FeedbackBridge;
import sdk.bridge.GameLogBridge;
import sdk.bridge.OssUploadBridge;
import sdk.bridge.ShortcutBridge;

/**
 * 意见反馈页：填写内容与联系方式（支持图片反馈时可附一张图片），提交到反馈服务器。
 * 从桌面快捷方式打开时带有 ShortcutAction 与 LauncherType，打开与提交都会上报。
 */
public class FeedbackActivity extends Activity {
    private static final String URL = "https://api.example:8632/feedback/v1/submit";
    /**
     * Request code that lets onActivityResult tell the image picker's result from others.
     */
    private static final int RC_PICK_IMAGE = 7001;
    /**
     * True between onCreate and onDestroy, read through isShowing.
     */
    private static boolean showing;

    /**
     * Empty means no image was picked, which sends submit straight to post.
     */
    private String imagePath = "";
    /**
     * Set only on a successful server response; decides whether onDestroy logs submit or close.
     */
    private boolean submitted;

    public static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        showing = true;
        // The image button appears only when this constant is true; it defaults to false.
        boolean supportImage = PayConstantReader.getBooleanConstant("isFeedbackSupportImage", false);
        View add = findViewById(R.id.feedback_image_add);
        add.setVisibility(supportImage ? View.VISIBLE : View.GONE);
        add.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), RC_PICK_IMAGE));
        findViewById(R.id.feedback_submit).setOnClickListener(v -> submit());
        ShortcutBridge.reportShortcutFeedback(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        // A cancelled pick, another request code or a result without a URI is ignored and keeps
        // any earlier image.
        if (requestCode != RC_PICK_IMAGE || resultCode != RESULT_OK || uri == null) {
            return;
        }
        imagePath = FeedbackHelper.copyImageToFeedback(UriUtils.getPathFromUri(this, uri), 0, this);
        // The side length comes from scaleToScreen with 72 and bounds both dimensions of the
        // decoded thumbnail.
        int side = FeedbackHelper.scaleToScreen(this, 72);
        Bitmap thumb = FeedbackHelper.decodeSampledBitmap(imagePath, side, side);
        ImageView image = findViewById(R.id.feedback_image);
        image.setImageBitmap(thumb);
        // A null bitmap hides the preview, though imagePath still holds the copied file.
        image.setVisibility(thumb == null ? View.GONE : View.VISIBLE);
    }

    private void submit() {
        String content = ((EditText) findViewById(R.id.feedback_content)).getText().toString().trim();
        // Content is trimmed first, so whitespace-only text counts as empty and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so repeated taps cannot send duplicate reports; only the error path of post
        // turns it back on.
        findViewById(R.id.feedback_submit).setEnabled(false);
        final JSONObject json = new JSONObject();
        FeedbackHelper.putCommonParams(json, this);
        // A put that throws skips the fields after it, yet the submit still goes ahead.
        try {
            json.put("content", content);
            json.put("contact", ((EditText) findViewById(R.id.feedback_contact)).getText().toString().trim());
            json.put("gameinfo", FeedbackBridge.getGameInfo());
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(imagePath)) {
            post(json);
            return;
        }
        // 图片先传到 OSS 的 feedback 桶，再在 fileNames 里带上对象名
        final String name = new File(imagePath).getName();
        // The upload runs off the UI thread; both callbacks return to it through runOnUiThread
        // because post shows toasts and touches views.
        new Thread(() -> OssUploadBridge.uploadFile("feedback", "", name, imagePath, false, new OSSProvider.OnUploadListener() {
            @Override
            public void onSuccess() {
                try {
                    json.put("fileNames", name);
                } catch (Exception ignored) {
                }
                runOnUiThread(() -> post(json));
            }

            @Override
            public void onFailed(Exception e) {
                // A failed upload still sends the text feedback, just without fileNames.
                runOnUiThread(() -> post(json));
            }
        }), "feedback-image").start();
    }

    private void post(JSONObject json) {
        Request<String> request = new BizStringRequest(URL, json.toString(), response -> {
            submitted = true;
            // getStringExtra returns null when the intent has no LauncherType extra.
            ShortcutBridge.reportShortcutSubmit(getIntent(), getIntent().getStringExtra("LauncherType"));
            FeedbackHelper.clearFeedbackCache(this);
            Toast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
            finish();
        }, error -> {
            findViewById(R.id.feedback_submit).setEnabled(true);
            Toast.makeText(this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
        });
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showing = false;
        // Logged on every close, so leaving without a successful post reports close.
        GameLogBridge.onFeedbackOver(submitted ? "submit" : "close");
    }
}
