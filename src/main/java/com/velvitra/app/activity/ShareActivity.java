/*
 * Plays a recorded video or shows a photo from a file path, offers a share chooser for it and, on
 * leaving, tells its caller whether the share button was pressed. The intent extras decide the
 * mode and the path, and the finish override is the one place the result is set.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.camera.bear.sticker.R;
import com.velvitra.analytics.Analytics;

import java.io.File;

/** Shows the video (ext_from 0) or photo (1) and shares it; "result" tells MainActivity whether it was shared. */
public class ShareActivity extends BaseActivity {

    private boolean shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        String path = getIntent().getStringExtra("video_play_path");
        // A missing ext_from reads as 0, so video is the default mode; any other value shows a
        // photo.
        boolean video = getIntent().getIntExtra("ext_from", 0) == 0;
        String sticker = getIntent().getStringExtra("ext_sticker");
        if (video) {
            VideoView videoView = findViewById(R.id.share_video);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            ImageView photo = findViewById(R.id.share_photo);
            photo.setVisibility(View.VISIBLE);
            photo.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.share_send).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType(video ? "video/mp4" : "image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            startActivity(Intent.createChooser(send, getString(R.string.share_chooser)));
            // Set when the chooser opens, not when a target app finishes, so a true "result" means
            // only that the user pressed share.
            shared = true;
            Analytics.logEvent("Operation", video ? "Action_Share_Video" : "Action_Share_Photo", sticker);
        });
        findViewById(R.id.share_back).setOnClickListener(v -> finish());
    }

    // The back key ends here too; MainActivity reads the data without a null check.
    @Override
    public void finish() {
        // Set before super.finish so the result is attached when the activity closes.
        setResult(1001, new Intent().putExtra("result", shared));
        super.finish();
    }
}
