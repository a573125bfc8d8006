/*
 * Shows one exhibition product, fetched by the id passed in the launching Intent, as a swipeable
 * image gallery with page dots, up to three optional text sections, and company phone and mail
 * contacts. onCreate wires the views and calls refresh, whose GetProductDetailTask hands the
 * response to onGetProductDetail; that method parses the JSON, fills the views and only then
 * reveals the content. Gallery images load lazily: ImageAdapter starts one GetImgaesTask per URL
 * and keeps the results in mProcuctImagesBuffer, shared by both classes. The favourite button
 * sends a request whose result is shown as a toast and, on success, reloads the details.
 */
package universal.meeting.exhibition;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.auth.AuthManager_new;
import universal.meeting.http.HttpGetTask;
import universal.meeting.http.PictureDownloadTask;
import universal.meeting.ppt.ImageGalleryActivity;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ErrorCodec;
import universal.meeting.util.MyLogger;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;
import universal.meeting.util.Utility;

public class ProductDetailActivity extends AnayzerActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener{

    private final static MyLogger sLogger = MyLogger.getLogger("ProductDetailActivity");
    private static final int REQUEST_LOGIN_CODE = 100;
   
    /**
     * The call, sms and mail buttons act on mCompanyTel and mCompanyMail, so they do nothing until
     * a detail response has filled those fields.
     */
    View mCallBtn;
    View mMailBtn;
    View mFavBtn;
    View mSmsBtn;
    Gallery mImageGallery;
    ImageAdapter mImageAdapter;
    View mGalleryContainerLayout;
    
    View mProudctLayout;
    
    View detailtv1title,detailtv2title,detailtv3title;
    
    private TextView mNameTv;
    
    private TextView mDetailTv1;
    private TextView mDetailTv2;
    private TextView mDetailTv3;
    
    private TextView mLoadingTextView;
    
    View mEmailLayout;
    View mMobileLayout;
    
    TextView mEmailTv;
    TextView mMobilePhoneTv;
    
    View mTotalView;
    private TextView mCompanyNameTv;

    LinearLayout mGalleryIndexLayout;
    
    View mLoadingView;
    View mLoadFailedView;
    
    /**
     * Image URLs in server order; a gallery position, a page dot index and an index into this list
     * all name the same image.
     */
    private ArrayList<String> mProductImagesUrl = new ArrayList<String>();
    private String mProductID = "";
    private String mCompanyTel = "";
    private String mCompanyMail = "";
    /**
     * Decoded images keyed by URL. A key mapped to null means a download has started or gave no
     * image, and the adapter then shows the default picture. A key that is present is never
     * downloaded again.
     */
    private HashMap<String, Drawable> mProcuctImagesBuffer = new HashMap<String, Drawable>();
    
    private View mLoadFailedRetryBtnView;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibition_product_detail_layout);
        mTotalView = findViewById(R.id.totalview);
        // Content stays hidden until a detail response parses fully, so half-filled views are
        // never shown on the first load.
        mTotalView.setVisibility(View.GONE);
        
        mMobileLayout = findViewById(R.id.mobile_layout);
        mMobilePhoneTv = (TextView)findViewById(R.id.mobile_num_text);
        
        mEmailLayout =findViewById(R.id.mail_layout);
        mEmailTv = (TextView)findViewById(R.id.email_address_text);

        
        mGalleryContainerLayout =findViewById(R.id.gallery_container);
        mImageGallery = (Gallery)findViewById(R.id.product_img_gallery);
        mImageAdapter  = new ImageAdapter(this);
        mImageGallery.setAdapter(mImageAdapter);
        mImageGallery.setOnItemClickListener(this);
        mImageGallery.setOnItemSelectedListener(this);
        mGalleryIndexLayout =(LinearLayout)findViewById(R.id.gallery_index_layout);
        
        mLoadingView =findViewById(R.id.include_layout_loading);
        mLoadFailedView = findViewById(R.id.include_layout_loading_failed);
        View vRetry = mLoadFailedView.findViewById(R.id.public_btn_loading_failed_retry);
        if (vRetry != null) {
        	vRetry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
        }
        
        mLoadingTextView = (TextView)findViewById(R.id.hint_text);
        
        mNameTv =(TextView)findViewById(R.id.product_name);
        
        mDetailTv1 = (TextView)findViewById(R.id.product_detail_tv1);
        mDetailTv2 = (TextView)findViewById(R.id.product_detail_tv2);
        mDetailTv3 = (TextView)findViewById(R.id.product_detail_tv3);
        
        detailtv1title = findViewById(R.id.product_detail_tv1_title);
        detailtv2title = findViewById(R.id.product_detail_tv2_title);
        detailtv3title = findViewById(R.id.product_detail_tv3_title);
        
        mCompanyNameTv = (TextView)findViewById(R.id.company_name);
        mCallBtn = findViewById(R.id.call_btn);
        mSmsBtn = findViewById(R.id.sms_btn);
        mMailBtn =findViewById(R.id.mail_btn);
        mFavBtn = findViewById(R.id.product_hot_btn);
        // Hidden until a detail response parses, so a favourite request cannot be sent before the
        // product has loaded.
        mFavBtn.setVisibility(View.GONE);
        
        mCallBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                requestCall();
            }});
        
        mSmsBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestSMS();
            }
        });
        mMailBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               requestMail();
            }
        });
        mFavBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestFav();
            }
        });
        
        
        mLoadFailedRetryBtnView = findViewById(R.id.public_btn_loading_failed_retry);
        mLoadFailedRetryBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        
        Button navbackbtn = (Button)findViewById(R.id.nav_back_btn);
        setBackButton(navbackbtn);
        
        // The activity must be started with a "pid" string extra. With no extras at all,
        // getExtras() returns null and this line throws.
        mProductID = getIntent().getExtras().getString("pid");
        
        refresh();
    }
    /**
     * Asks any earlier detail task to cancel before starting a new one. Retry, the first load and
     * a successful favourite all come through here, so repeated taps start one request each.
     */
    private void refresh() {
        if (mGetProductDetailTask!= null) {
            mGetProductDetailTask.cancel(true);
        }
        mGetProductDetailTask = new GetProductDetailTask();
        String url = URLHandler.getReqeust("productdetail","pid",mProductID);
        sLogger.d("--refresh---"+url);
        mGetProductDetailTask.execute(new String[]{url});
        
    }
    private void onGetProductDetail(int responsecode, String result) {
        sLogger.d("--onGetProductDetail---responsecode:"+responsecode+", result:"+result);
        // Cleared first so that, on success, no failure view from an earlier attempt is left
        // showing.
        mLoadFailedView.setVisibility(View.GONE);
        // A non-empty return means the request failed. The failure view is passed in so the helper
        // can deal with it; this branch only hides the spinner.
        String errorcode = ErrorCodec.checkAndHandleRequestError(mLoadFailedView, "15", "productdetail", null, responsecode);
        if (!TextUtils.isEmpty(errorcode) ) {
            sLogger.i("Error Happened:"+errorcode);
            mLoadingView.setVisibility(View.GONE);
        }else {
            try {
                JSONObject object = new JSONObject(result);
                // "pics" is required: a missing field throws and goes to the catch below. The list
                // is cleared only after the array is read, so a failed parse keeps the old URLs.
                JSONArray images = object.getJSONArray("pics");
                mProductImagesUrl.clear();
                for (int i=0;i<images.length();i++) {
                    mProductImagesUrl.add(images.getString(i));
                }
                
                // These three fields are optional and default to "". An empty one hides both its
                // heading and its text, so no heading is shown without a body.
                String detail1 = object.optString("detail", "");
                String detail2 = object.optString("para", "");
                String detail3 = object.optString("other", "");
                
                if(detail1.length()>0){
                    detailtv1title.setVisibility(View.VISIBLE);
                    mDetailTv1.setVisibility(View.VISIBLE);
                    mDetailTv1.setText(detail1);
                }else{
                    detailtv1title.setVisibility(View.GONE);
                    mDetailTv1.setVisibility(View.GONE);
                }
                
                if(detail2.length()>0){
                    detailtv2title.setVisibility(View.VISIBLE);
                    mDetailTv2.setVisibility(View.VISIBLE);
                    mDetailTv2.setText(detail2);
                }else{
                    detailtv2title.setVisibility(View.GONE);
                    mDetailTv2.setVisibility(View.GONE);
                }
                
                if(detail3.length()>0){
                    detailtv3title.setVisibility(View.VISIBLE);
                    mDetailTv3.setVisibility(View.VISIBLE);
                    mDetailTv3.setText(detail3);
                }else{
                    detailtv3title.setVisibility(View.GONE);
                    mDetailTv3.setVisibility(View.GONE);
                }
                
                // tele, mail, company and name are required; any missing one throws JSONException
                // and goes to the failure branch before the content is shown.
                mCompanyTel = object.getString("tele");
                mCompanyMail = object.getString("mail");
                mCompanyNameTv.setText(object.getString("company"));
                mNameTv.setText(object.getString("name"));
                // The value is not kept, but the call still requires a numeric "hot" field.
                // Without it, the parse fails the same way as a missing required field.
                object.getInt("hot");

                mFavBtn.setVisibility(View.VISIBLE);
                
                if (mCompanyTel!=null && mCompanyTel.length()>0) {
                    mMobileLayout.setVisibility(View.VISIBLE);
                    mMobilePhoneTv.setText(getString(R.string.tele)+mCompanyTel);
                }else {
                    mMobileLayout.setVisibility(View.GONE);
                }
                
                if (mCompanyMail!=null && mCompanyMail.length()>0) {
                    mEmailLayout.setVisibility(View.VISIBLE);
                    mEmailTv.setText(getString(R.string.email)+mCompanyMail);
                }else {
                    mEmailLayout.setVisibility(View.GONE);
                }


                mLoadingView.setVisibility(View.GONE);
                mLoadFailedView.setVisibility(View.GONE);
                mTotalView.setVisibility(View.VISIBLE);
                // The adapter is told about the new URL list before the dots are rebuilt, so the
                // setSelection(0) in updateGalleryIndexLayout points into the new data.
                mImageAdapter.notifyDataSetChanged();
                updateGalleryIndexLayout();
               
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadingView.setVisibility(View.GONE);
                // Same helper, now given a separate code so a response that arrived but would not
                // parse is reported apart from a failed request.
                ErrorCodec.checkAndHandleRequestError(mLoadFailedView, "15", "productdetail", "002", responsecode);
            }
        }
    }
    
    /**
     * Builds one dot per image, with the first marked selected to match setSelection(0). Example:
     * 3 URLs give dots selected, normal, normal. With no URLs, the whole gallery area is hidden
     * instead.
     */
    private void updateGalleryIndexLayout() {
        mGalleryIndexLayout.removeAllViews();
        int size = mProductImagesUrl.size();
        if (size > 0) {
            mGalleryContainerLayout.setVisibility(View.VISIBLE);
            for (int i=0;i<size;i++) {
                ImageView image = new ImageView(this);
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                image.setPadding(3, 0, 3, 0);
                if (i==0) {
                    image.setImageResource(R.drawable.gallery_guide_point_selected);
                }else {
                    image.setImageResource(R.drawable.gallery_guide_point_normal);
                }
                mGalleryIndexLayout.addView(image);
            }
            mImageGallery.setSelection(0);
        }else {
            mGalleryContainerLayout.setVisibility(View.GONE);
        }
    }
    RequestFavTask mRequestFavTask;
    /**
     * Only one favourite request is kept: a new tap cancels the previous task. The URL carries the
     * logged-in user's id and the product id.
     */
    private void requestFav() {
        if (mRequestFavTask != null) {
            mRequestFavTask.cancel(true);
        }
        mRequestFavTask = new RequestFavTask();
        String url = URLHandler.getReqeust("productup", 
                "uid",AuthManager_new.getInstance(this).getLoginUser().mUID,
                "pid",mProductID);
        mRequestFavTask.execute(new String[]{url});
    }
    private void requestSMS() {
        // With an empty number nothing happens. Any failure to start a messaging app is caught, so
        // a device without one only logs the exception.
        if (mCompanyTel!= null && mCompanyTel.length()>0) {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:"+mCompanyTel));
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            smsIntent.putExtra("sms_body", "");
            try{
            startActivity(smsIntent);
            }catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
    }
    private void requestCall() {
        if (mCompanyTel!= null && mCompanyTel.length()>0) {
            try{
            // ACTION_CALL dials at once instead of opening the dialer. Unlike the sms and mail
            // paths, any exception here is dropped without logging.
            Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ mCompanyTel)); 
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            startActivity(callIntent);
            }catch(Exception e)
            {//有的设备没有call
            	
            }
        }
    }
    private void requestMail() {
        // Opens a mail composer addressed to the company through a mailto URI; an empty address
        // does nothing.
        if (mCompanyMail!= null && mCompanyMail.length()>0) {
            try{
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, 
                    Uri.parse("mailto:"+mCompanyMail));
            mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            startActivity(mailIntent);
            }catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
    }
    /**
     * There are four outcomes: a null result or unparsable JSON gives the generic failure toast,
     * submit true gives the success toast and reloads, and submit false shows the server's
     * "reason" text. The spinner is hidden first in every case.
     */
    private void onFavResult(int responsecode, String result) {
        
        mLoadingView.setVisibility(View.GONE);
        if (result == null) {
            //failed
            ToastManager.getInstance().show(this, R.string.exhibition_product_fav_failed, Toast.LENGTH_SHORT);
        }else { 
            try {
                JSONObject object = new JSONObject(result);
                boolean submit = object.getBoolean("submit");
                if (submit) {
                    //success
                    ToastManager.getInstance().show(this, R.string.exhibition_product_fav_ok, Toast.LENGTH_SHORT);
                    // Reloads the product so the page reflects the new favourite state; this also
                    // shows the detail spinner again.
                    refresh();
                }else {
                    //failed
                    String errorstr = object.getString("reason");
                    ToastManager.getInstance().show(this, errorstr, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                //failed
                ToastManager.getInstance().show(this, R.string.exhibition_product_fav_failed, Toast.LENGTH_SHORT);
            }
        }
    }
    
    GetProductDetailTask mGetProductDetailTask;
    /**
     * 获取产品详情
     */
    class GetProductDetailTask extends HttpGetTask {
        /**
         * Set to the start time in milliseconds before the request; after the result is handled it
         * holds the elapsed time.
         */
        long costtime;
        
        protected void onCancelled() {
            super.onCancelled();
        }
        protected void onPostExecute(String result) {
            
            // Runs on the UI thread with the HTTP status and the body, so onGetProductDetail may
            // touch views directly.
            onGetProductDetail(getResponseCode(), result);
            costtime = System.currentTimeMillis()-costtime;
        };

        protected void onPreExecute() {
            super.onPreExecute();
            costtime = System.currentTimeMillis();
            // The detail and favourite tasks share the loading view, so each sets its own hint
            // text before showing it.
            mLoadingTextView.setText(R.string.exhibition_product_detail_loading);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadFailedView.setVisibility(View.GONE);
        };
        
        protected void onProgressUpdate(Integer[]... values) {
            super.onProgressUpdate(values);
        };
    }
    
    class RequestFavTask extends HttpGetTask {
        long costtime;
        
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled favourite request still hides the spinner, because onFavResult will not
            // run to hide it.
            mLoadingView.setVisibility(View.GONE);
        }
        protected void onPostExecute(String result) {
            
            onFavResult(getResponseCode(), result);
            costtime = System.currentTimeMillis()-costtime;
        };

        protected void onPreExecute() {
            super.onPreExecute();
            costtime = System.currentTimeMillis();
            mLoadingTextView.setText(R.string.exhibition_product_fav_loading);
            mLoadingView.setVisibility(View.VISIBLE);
        };
        
        protected void onProgressUpdate(Integer[]... values) {
            super.onProgressUpdate(values);
        };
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
                i.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Display display=getWindowManager().getDefaultDisplay();
                // Each page is as wide as the screen and 30 px shorter than the gallery container.
                // Example: a 400 px container gives 370 px pages, and the 30/15 padding insets the
                // picture inside that.
                i.setLayoutParams(new Gallery.LayoutParams(display.getWidth(), mGalleryContainerLayout.getHeight()-30));
                i.setPadding(30, 15, 30, 15);

            }else {
                i =(ImageView) convertView;
            }
            String urlstr = mProductImagesUrl.get(position);
            if (mProcuctImagesBuffer.containsKey(urlstr)) {
                Drawable drawable = mProcuctImagesBuffer.get(urlstr);
                if (drawable!=null) {
                    i.setImageDrawable(drawable);
                }else {
                    i.setImageResource(R.drawable.agenda_ppt_default);
                }
            }else {
                // The null entry is stored before the download starts, so later getView calls for
                // this URL show the placeholder and do not start a second task.
                mProcuctImagesBuffer.put(urlstr, null);
                // The view is returned before the download finishes; the task's onPostExecute
                // stores the image and refreshes the adapter so it is drawn then.
                new GetImgaesTask(mContext,urlstr).execute(new String[]{urlstr});
            }
            return i;
        }
    }
    private class GetImgaesTask extends PictureDownloadTask{
        public String mUrl;
        public Context mContext;
        public GetImgaesTask(Context context,String urlstr) {
            super(context, "");
            mUrl = urlstr;
            mContext = context;
        }
        @Override
        protected void onPostExecute(String result) {
            // Reads the file the download step saved under a name derived from the URL. The
            // result, null or not, replaces the placeholder entry, and notifyDataSetChanged makes
            // the gallery call getView again.
            Drawable drawable = Utility.getDrawableFromFile(mContext, Utility.getFilenameFromUrl(mUrl));
            mProcuctImagesBuffer.put(mUrl, drawable);
            mImageAdapter.notifyDataSetChanged();
        }
        
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        sLogger.d("-----onItemClick-----"+position);
        // The array is sized exactly, so toArray fills it rather than allocating a new one. The
        // viewer gets every URL and starts at the tapped one.
        String[] imageurls = new String[mProductImagesUrl.size()];
        
        Intent intent = new Intent(this, ImageGalleryActivity.class);
        intent.putExtra("start_index", position);
        intent.putExtra("image_urls", mProductImagesUrl.toArray(imageurls));
        startActivity(intent);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
        // Marks only the dot whose index equals the gallery position. Example: with 3 dots and
        // position 1, dot 1 is selected and dots 0 and 2 are normal.
        int size = mGalleryIndexLayout.getChildCount();
        for (int i=0;i<size;i++) {
            ImageView image = (ImageView)mGalleryIndexLayout.getChildAt(i);
            if (i== position) {
                image.setImageResource(R.drawable.gallery_guide_point_selected);
            }else {
                image.setImageResource(R.drawable.gallery_guide_point_normal);
            }
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }
    
    
}
