/*
 * Shows one picture full screen, started through show() with the picture's Uri as an extra. An
 * http Uri is loaded through a PicPool whose listener sets the image or, on failure, shows a toast
 * and closes the screen. A file Uri is displayed directly. Tapping the image closes the screen, a
 * missing Uri closes it at once, and the pool, when created, is released on destroy.
 */
package universal.meeting.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import universal.meeting.R;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.PicPool;
import universal.meeting.util.ToastManager;
import universal.meeting.view.MultiImageView;

/**
 * 辅助Activity，用于显示图片的完全信息
 */
public class ZoomActivity extends AnayzerActivity {

    /**
     * 图片地址的key
     */
    private static final String KEY = "_k_u";

    /**
     * 展示图片的容器
     */
    private ImageView mImageView;

    /**
     * 图片文件地址
     */
    private Uri mPictureUri;

    /**
     * Loading indicator, hidden once a picture is shown or loading fails.
     */
    private View mProgressBar;

    /**
     * 图片加载池，用于从网络下载图片，下载完成后关闭
     */
    private PicPool mPicPool;

    /**
     * 启动ZoomActivity的方式
     */
    public static void show(Context context, Uri picUri) {
        Intent intent = new Intent(context, ZoomActivity.class);
        intent.putExtra(KEY, picUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_layout);
        mImageView = (MultiImageView) findViewById(R.id.image_content);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomActivity.this.finish();
            }
        });
        mProgressBar = findViewById(R.id.progress_download);

        Intent intent = getIntent();
        Parcelable para;
        // Without an intent or a Uri extra there is nothing to show, so the screen closes before
        // mPictureUri is used.
        if (intent == null || (para = intent.getParcelableExtra(KEY)) == null) {
            finish();
            return;
        }
        mPictureUri = (Uri) para;
        String scheme = mPictureUri.getScheme();
        // Only the http and file schemes lead to an image being set.
        if ("http".equalsIgnoreCase(scheme))
        {
            // 要下载该图片
            mPicPool = new PicPool(this, false);
            mPicPool.setPicLoadListener(new PicPool.PicLoadListener() {
                @Override
                public void onPicLoaded(String btURL, String btLocalDir) {
                    setImageResource();
                }

                @Override
                public void onPicLoadFailed(String btURL) {
                    mProgressBar.setVisibility(View.GONE);
                    ToastManager.getInstance().show(ZoomActivity.this, R.string.toast_fail_download_picture_to_zomm, Toast.LENGTH_SHORT);
                    ZoomActivity.this.finish();
                }
            });
            // Tries the pool at once; onPicLoaded runs setImageResource again when the download
            // finishes.
            setImageResource();
        }
        else if ("file".equalsIgnoreCase(scheme))
        {
            //直接显示，不用设置压缩
            mImageView.setImageURI(mPictureUri);
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * 设置图片内容
     */
    private void setImageResource() {
        // A null bitmap leaves the progress bar showing until the listener triggers another
        // attempt.
        Bitmap pic = mPicPool.loadBitmap(mPictureUri.toString(), 0, 0);
        if (pic != null) {
            mImageView.setImageBitmap(pic);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPicPool exists only for http Uris, hence the null check.
        if (mPicPool != null) {
            mPicPool.release();
        }
    }
}
