/*
 * Full-screen viewer for a list of product image URLs, opened at a given index, with a row of page
 * dots that follows the gallery selection. Images are fetched lazily by ImageAdapter through
 * GetImgaesTask and cached by URL in mProcuctImagesBuffer, where a null value means the download
 * has started but no image is ready.
 */
package universal.meeting.exhibition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import universal.meeting.R;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.Utility;

public class ProductImageGalleryActivity extends AnayzerActivity implements
        AdapterView.OnItemSelectedListener {

    Gallery mImageGallery;

    ImageAdapter mImageAdapter;

    LinearLayout mGalleryIndexLayout;

    private ArrayList<String> mProductImagesUrl = new ArrayList<String>();

    private HashMap<String, Drawable> mProcuctImagesBuffer = new HashMap<String, Drawable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibition_product_gallery_layout);

        mImageGallery = (Gallery) findViewById(R.id.product_img_gallery);
        mImageGallery.setOnItemSelectedListener(this);

        mGalleryIndexLayout = (LinearLayout) findViewById(R.id.gallery_index_layout);

        // Requires an "images" string list and a "position" int in the extras. A missing position
        // reads as 0, which opens at the first image.
        mProductImagesUrl = getIntent().getExtras().getStringArrayList(
                "images");
        int position = getIntent().getExtras().getInt("position");

        // Dots are built before the adapter and selection are set, so the selection callback finds
        // a dot for every position.
        updateGalleryIndexLayout();
        mImageAdapter = new ImageAdapter(this);
        mImageGallery.setAdapter(mImageAdapter);
        mImageGallery.setSelection(position);
       

    }

    private void updateGalleryIndexLayout() {
        mGalleryIndexLayout.removeAllViews();
        int size = mProductImagesUrl.size();
        for (int i = 0; i < size; i++) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setPadding(3, 0, 3, 0);
            // All dots start unselected; onItemSelected marks the current one once the gallery
            // reports its selection.
            image.setImageResource(R.drawable.gallery_guide_point_normal);
            mGalleryIndexLayout.addView(image);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        int size = mGalleryIndexLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            ImageView image = (ImageView) mGalleryIndexLayout.getChildAt(i);
            if (i == position) {
                image.setImageResource(R.drawable.gallery_guide_point_selected);
            } else {
                image.setImageResource(R.drawable.gallery_guide_point_normal);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public class ImageAdapter extends BaseAdapter {
        Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mProductImagesUrl.size();
        }

        public Object getItem(int position) {
            return mProcuctImagesBuffer.get(mProductImagesUrl.get(position));
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i;
            if (convertView == null) {
                i = new ImageView(mContext);
                // FIT_XY stretches each picture to fill a page that matches the gallery's size, so
                // the aspect ratio is not kept.
                i.setScaleType(ImageView.ScaleType.FIT_XY);
                i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                i.setPadding(8, 8, 8, 8);

            } else {
                i = (ImageView) convertView;
            }
            String urlstr = mProductImagesUrl.get(position);
            if (mProcuctImagesBuffer.containsKey(urlstr)) {
                Drawable drawable = mProcuctImagesBuffer.get(urlstr);
                if (drawable != null) {
                    i.setImageDrawable(drawable);
                } else {
                    i.setImageResource(R.drawable.agenda_ppt_default);
                }
            } else {
                // The placeholder key blocks a second download of the same URL while this one
                // runs; the default picture is shown for it until then.
                mProcuctImagesBuffer.put(urlstr, null);
                new GetImgaesTask(mContext, urlstr).execute(new String[] { urlstr });
            }
            return i;
        }
    }

    private class GetImgaesTask extends PictureDownloadTask {
        public String mUrl;
        public Context mContext;

        public GetImgaesTask(Context context, String urlstr) {
            super(context, "");
            mUrl = urlstr;
            mContext = context;
        }

        @Override
        protected void onPostExecute(String result) {
            Drawable drawable = Utility.getDrawableFromFile(mContext, Utility
                    .getFilenameFromUrl(mUrl));
            // Replaces the placeholder with the decoded file and redraws; a null drawable leaves
            // the default picture showing.
            mProcuctImagesBuffer.put(mUrl, drawable);
            mImageAdapter.notifyDataSetChanged();
        }

    }
}
