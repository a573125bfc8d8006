/*
 * Shows the image URLs passed in the intent in two linked galleries whose selections mirror each
 * other: a full-screen StepGallery and a strip of small thumbnails. Each adapter's getView loads
 * its image from a local file. When the full-size view finds no file it starts a download,
 * registered in a pool keyed by file name, and the finished task refreshes both adapters. The
 * thumbnail strip and action frame fade out three seconds after the last touch, and a tap on the
 * main image toggles them. onDestroy cancels pending downloads and recycles pooled bitmaps.
 */
package universal.meeting.ppt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

import universal.meeting.R;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.MyLogger;
import universal.meeting.util.Utility;
import universal.meeting.view.MultiImageView;

public class ImageGalleryActivity extends AnayzerActivity implements MultiImageView.OnSingleTap {
    /**
     * Placeholder shown by both adapters while an image is missing or still downloading.
     */
    private static final int mDefaultRes = R.drawable.agenda_ppt_default;

    private static final MyLogger sLogger = MyLogger.getLogger("ImageGalleryActivity");

    /**
     * Download tasks in flight, keyed by the file name from Utility.getFilenameFromUrl. While a
     * key is present both adapters skip that file and show the placeholder. Entries are removed
     * when a task finishes or is cancelled.
     */
    private HashMap<String, PictureDownloadTask> mPicTaskPool = new HashMap<String, PictureDownloadTask>();

    /**
     * Soft references to bitmaps; onDestroy recycles every one still reachable and empties the
     * map.
     */
    private HashMap<String, SoftReference<Bitmap>> mPicPool = new HashMap<String, SoftReference<Bitmap>>();

    HashMap<Integer, MultiImageView> mForumViews = new HashMap<Integer, MultiImageView>();

    int mLastSelectedMainPPT = 0;

    private String[] mPicNameList;

    private int mLog5CTotalCount = 0;

    private int mLog5COkCount = 0;

    private int mStartIndex;

    private long mTimeStartGePPT;

    StepGallery gl_main_show;

    Gallery gl_switcher;

    private MainShowAdapter mMainShowAdapter;

    private ImageAdapter mImageAdapter;

    /**
     * Frame that is hidden and shown together with the thumbnail strip.
     */
    View frame_act;

    Handler mHandler;

    Runnable mRunHidenGallary;

    Runnable mRunShowGallary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibition_product_detail_show_ppt);

        // 布局里面默认的进度条不显示
        findViewById(R.id.include_layout_loading).setVisibility(View.GONE);

        mHandler = new Handler();

        // Hides the thumbnail strip and action frame with a fade-out; posted with a delay from
        // onCreate and dispatchTouchEvent.
        mRunHidenGallary = new Runnable() {

            @Override
            public void run() {
                gl_switcher.setVisibility(View.GONE);
                gl_switcher.startAnimation(AnimationUtils.loadAnimation(ImageGalleryActivity.this, R.anim.fade_out));

                frame_act.setVisibility(View.GONE);
                frame_act.startAnimation(AnimationUtils.loadAnimation(ImageGalleryActivity.this, R.anim.fade_out));
            }
        };

        // Brings the strip back with the flip-in animation and the frame with a fade-in; run only
        // when the main image is tapped while the strip is hidden.
        mRunShowGallary = new Runnable() {

            @Override
            public void run() {
                gl_switcher.setVisibility(View.VISIBLE);
                gl_switcher.startAnimation(AnimationUtils.loadAnimation(ImageGalleryActivity.this, R.anim.flip_in));

                frame_act.setVisibility(View.VISIBLE);
                frame_act.startAnimation(AnimationUtils.loadAnimation(ImageGalleryActivity.this, R.anim.fade_in));
            }
        };

        gl_main_show = (StepGallery) findViewById(R.id.gl_main_show);
        mMainShowAdapter = new MainShowAdapter(this);
        gl_main_show.setAdapter(mMainShowAdapter);
        // Keeps the thumbnail strip on the same position as the main gallery; the listener on
        // gl_switcher does the reverse.
        gl_main_show.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gl_switcher.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gl_main_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the main image toggles the strip: if it is visible it hides at once,
                // otherwise it is shown.
                if (gl_switcher.getVisibility() == View.VISIBLE)
                    mRunHidenGallary.run();

                else
                    mRunShowGallary.run();
            }
        });

        gl_switcher = (Gallery) findViewById(R.id.gl_switcher);
        mImageAdapter = new ImageAdapter(this);
        gl_switcher.setAdapter(mImageAdapter);
        gl_switcher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gl_main_show.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 设置图片列表，并尽量显示
        mPicNameList = getIntent().getStringArrayExtra("image_urls");
        // The "image_urls" extra above is required, since its length is logged on the next line
        // without a null check; the start index defaults to the first image.
        mStartIndex = getIntent().getIntExtra("start_index", 0);

        sLogger.d("---mPicNameList size:" + mPicNameList.length);
        sLogger.d("---mStartIndex:" + mStartIndex);

        gl_main_show.setSelection(mStartIndex);
        gl_switcher.setSelection(mStartIndex);

        // last and next button
        frame_act = findViewById(R.id.frame_act);
        findViewById(R.id.bt_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous moves one step back; at position 0 it shows a toast rather than
                // wrapping.
                int iTarget = gl_main_show.getSelectedItemPosition();
                if (iTarget > 0) {
                    gl_main_show.setSelection(iTarget - 1);
                } else {
                    Toast.makeText(ImageGalleryActivity.this, R.string.ppt_gallery_first, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iTarget = gl_main_show.getSelectedItemPosition();
                // Next stops at the last index: with five images, position 4 fails 4 < 4 and shows
                // the last-image toast.
                if (iTarget < gl_main_show.getCount() - 1) {
                    gl_main_show.setSelection(iTarget + 1);
                } else {
                    Toast.makeText(ImageGalleryActivity.this, R.string.ppt_gallery_last, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mMainShowAdapter.notifyDataSetChanged();
        mImageAdapter.notifyDataSetChanged();

        // First auto-hide, three seconds after the screen opens; each touch restarts this delay.
        mHandler.postDelayed(mRunHidenGallary, 3000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels each pending download; their onCancelled callbacks then drop them from the pool.
        Iterator<PictureDownloadTask> itTask = mPicTaskPool.values().iterator();
        while (itTask.hasNext()) {
            itTask.next().cancel(true);
        }

        Iterator<SoftReference<Bitmap>> itPic = mPicPool.values().iterator();
        SoftReference<Bitmap> refTemp;
        // Each bitmap still reachable is recycled and its reference cleared before the map is
        // emptied.
        while (itPic.hasNext()) {
            refTemp = itPic.next();
            sLogger.i("Delete ref bitmap:" + String.valueOf(refTemp.get()));
            if (refTemp.get() != null)
                refTemp.get().recycle();
            refTemp.clear();
        }
        mPicPool.clear();

        System.gc();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere in the activity removes the pending hide and reposts it, so the
        // strip disappears three seconds after the last touch rather than the first.
        mHandler.removeCallbacks(mRunHidenGallary);
        mHandler.postDelayed(mRunHidenGallary, 3000L);


        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSingleTap() {
    }

    /**
     * 异步加载图片
     */
    private class GetPPTPicTask extends PictureDownloadTask {

        /**
         * URL this task downloads; its file name is the pool key removed when the task ends.
         */
        String mPicUrl;

        public GetPPTPicTask(Context context, String tPicUrl) {
            super(context, "GetPPTTask");
            mPicUrl = tPicUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Removal uses the same key as requestPPTPic, which lets getView try the local file
            // again on the next refresh.
            String fileName = Utility.getFilenameFromUrl(mPicUrl);
            mPicTaskPool.remove(fileName);

            // Only an HTTP 200 refreshes the adapters. On any other code the entry is still
            // dropped, so the next main getView for that position starts a new request.
            if (getResponseCode() != 200) {
                sLogger.d("GetPPTPicTask Fail:" + mPicUrl);
            } else {
                mMainShowAdapter.notifyDataSetChanged();
                mImageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mPicTaskPool.remove(Utility.getFilenameFromUrl(mPicUrl));
        }
    }// end of class GetPPTPicTask

    /**
     * 请求PPT图片
     */
    private void requestPPTPic(String picURL) {
        // The task enters the pool before execute, so getView calls made during the download see
        // the key and start no duplicate; a second request for the same file name would replace
        // the stored task.
        String fileName = Utility.getFilenameFromUrl(picURL);

        GetPPTPicTask gppt = new GetPPTPicTask(this, picURL);
        mPicTaskPool.put(fileName, gppt);
        gppt.execute(picURL);
    }// end of requestPPTPic()

    // ////////////////// adapter区域

    public class MainShowAdapter extends BaseAdapter {
        public MainShowAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mPicNameList != null ? mPicNameList.length : 0;
        }

        public Object getItem(int position) {
            return mPicNameList != null ? mPicNameList[position] : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            // 复用已有的视图
            if (convertView != null) {
                // Recycled views are reused as they are. Only new views are created as
                // MultiImageView and wired to gl_main_show for zoom and to this activity for taps.
                imageView = (ImageView) convertView;
            } else {
                MultiImageView mv = new MultiImageView(mContext);
                mv.setZoomNotifier(gl_main_show);
                mv.setTapListener(ImageGalleryActivity.this);
                imageView = mv;
            }

            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Bitmap bt = null;

            String picURL = mPicNameList[position];
            String fileName = Utility.getFilenameFromUrl(picURL);
            // An empty file name or a pending download skips the lookup and shows the placeholder.
            // Otherwise the image is decoded at full size (0, 0), and a miss starts a download.
            // This is the only place a download starts; the thumbnail adapter picks the image up
            // when the task refreshes both adapters.
            if (!TextUtils.isEmpty(fileName) && !mPicTaskPool.containsKey(fileName)) {
                bt = Utility.getBitmapFromFile(ImageGalleryActivity.this, picURL, 0, 0);
                if (bt == null) {
                    requestPPTPic(picURL);
                }
            }

            if (bt != null) {
                imageView.setImageBitmap(bt);
            } else {
                imageView.setImageResource(mDefaultRes);
            }

            return imageView;
        }// end of getView()

        private Context mContext;
    }

    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {
            mContext = c;
            // Thumbnail cell size is converted once from 60 by 50 dip to pixels and reused both
            // for the layout and for decoding.
            mImageW = Utility.dip2px(mContext, 60.0f);
            mImageH = Utility.dip2px(mContext, 50.0f);
        }

        public int getCount() {
            return mPicNameList != null ? mPicNameList.length : 0;
        }

        public Object getItem(int position) {
            return mPicNameList != null ? mPicNameList[position] : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            // 复用已有的视图
            if (convertView != null) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(ImageGalleryActivity.this);
            }

            imageView.setLayoutParams(new Gallery.LayoutParams(mImageW, mImageH));
            imageView.setPadding(8, 8, 8, 8);

            Bitmap bt = null;
            String picURL = mPicNameList[position];
            String fileName = Utility.getFilenameFromUrl(picURL);
            // Decodes at thumbnail size; on a miss it only shows the placeholder and relies on the
            // main adapter to request the file.
            if (!TextUtils.isEmpty(fileName) && !mPicTaskPool.containsKey(fileName)) {
                bt = Utility.getBitmapFromFile(ImageGalleryActivity.this, picURL, mImageW, mImageH);
            }

            if (bt != null) {
                imageView.setImageBitmap(bt);
            } else {
                imageView.setImageResource(mDefaultRes);
            }

            return imageView;
        }// end of getView()

        private Context mContext;

        private int mImageW;

        private int mImageH;

    }


}
