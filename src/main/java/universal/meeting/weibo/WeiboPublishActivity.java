/*
 * Lets the user write a post of at most 140 characters, attach one picture from a chooser or the
 * camera, and submit it to the server. For a picked picture, the path and orientation come from
 * the media provider. A worker thread then shrinks, rotates and saves the picture as a JPEG in the
 * app's private files directory, and the preview appears only after that save. The saved file and
 * the preview's visibility are the shared state: publishWeibo attaches the file only while the
 * preview is visible, and the context-menu delete hides the preview and removes the file.
 * PublishTask posts the data and closes the screen on success.
 */
package universal.meeting.weibo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import universal.meeting.R;
import universal.meeting.util.AnayzerActivity;
import universal.meeting.util.ToastManager;
import universal.meeting.util.URLHandler;

public class WeiboPublishActivity extends AnayzerActivity {

	/**
	 * Character limit shown in the counter hint and enforced by the text watcher, which cuts off
	 * any excess.
	 */
	private static final int MAX_INPUT_LENGTH = 140;
	
	/**
	 * Upper bounds for an attached picture: zipPicture resizes whenever the width exceeds 1024,
	 * the height exceeds 768 or the image size exceeds 204800 (200 × 1024).
	 */
	private static final int MAX_IMAGE_WIDTH = 1024;
	
	private static final int MAX_IMAGE_HEIGHT = 768;
	
	private static final int MAX_IMAGE_SIZE = 200 * 1024;
	
	/**
	 * Name of the single processed picture in getFilesDir(). saveToFile overwrites it,
	 * deletePicture removes it and publishWeibo uploads it.
	 */
	private static final String WEIBO_UPLOAD_PICTURE_PATH = "weibo_camera_upload.jpg";
	
	/**
	 * 图片选择的request code
	 */
	private static final int ACTIVITY_CODE_PICTURE = 100;
	
	/**
	 * 照相机拍照request code
	 */
    private static final int ACTIVITY_CODE_CAMERA = 101;
	
	private EditText mViewWeiboContent;
	
	private TextView mViewInputHint;
	
	private Button mPublishButton;
	
	private View mProgressView;
	
	private ImageView mPicturePreview;
	
	/**
	 * Context-menu item id for removing the attached picture. It is only compared inside the menu
	 * listener, so sharing the value 100 with ACTIVITY_CODE_PICTURE does not clash.
	 */
	private final int MENU_ID_DELETE_PICTURE = 100;
	
	/**
	 * 主线程Handler，用于执行主线程的任务
	 */
	private Handler mMainHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weibo_publish);
		setBackButton(findViewById(R.id.nav_back_btn));
		mProgressView = findViewById(R.id.include_layout_loading);
        ((TextView)mProgressView.findViewById(R.id.hint_text)).setText(R.string.str_progress_publish_weibo);
		mViewWeiboContent = (EditText) findViewById(R.id.et_weibo_content);
		mViewInputHint = (TextView) findViewById(R.id.tv_input_hint);
		// The counter starts at 0 of 140; the format string takes the typed count, then the limit.
		mViewInputHint.setText(String.format(getString(R.string.weibo_hint_how_many_more_you_can_input), 0, MAX_INPUT_LENGTH));
		
		// 第一次进来，让mViewWeiboContent获取焦点，以便用户输入
		mViewWeiboContent.requestFocus();
		mViewWeiboContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int inputed = s.length();
				int inputMore = MAX_INPUT_LENGTH - inputed;
				// Example: pasting text that makes 150 characters gives inputMore -10, so the last
				// branch deletes characters 140 to 149 and writes the 140 back. That setText fires
				// this watcher again with inputMore 0, which only refreshes the hint.
				if (inputMore > 0) {
					String hint = String.format(getString(R.string.weibo_hint_how_many_more_you_can_input), inputed, MAX_INPUT_LENGTH);
					mViewInputHint.setText(hint);
				} else if (inputMore == 0) {
					mViewInputHint.setText(String.format(getString(R.string.weibo_hint_how_many_more_you_can_input), MAX_INPUT_LENGTH, MAX_INPUT_LENGTH));
				} else {
					mViewInputHint.setText(String.format(getString(R.string.weibo_hint_how_many_more_you_can_input), MAX_INPUT_LENGTH, MAX_INPUT_LENGTH));
					s.delete(MAX_INPUT_LENGTH, s.length());
					mViewWeiboContent.setText(s);
					// setText moves the cursor, so it is put back after the last character.
					mViewWeiboContent.setSelection(mViewWeiboContent.getText().length());
				}
			}
		});
		
		mPublishButton = (Button) findViewById(R.id.btn_publish);
		mPublishButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publishWeibo();
			}
		});
		
		findViewById(R.id.btn_select_pic).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectPicture();
			}
		});
		
		findViewById(R.id.btn_select_camera).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera is only launched when an external storage directory is reported;
				// otherwise a toast tells the user.
				if (Environment.getExternalStorageDirectory() != null) 
				{
					selectCamera();
				} 
				else 
				{
					ToastManager.getInstance().show(WeiboPublishActivity.this, R.string.toast_no_sdcard_when_use_weibo, Toast.LENGTH_SHORT);
				}
			}
		});

        mPicturePreview = (ImageView) findViewById(R.id.iv_weibo_picture);
        mPicturePreview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The long-press menu on the preview has one item, which detaches the picture.
                MenuItem item = menu.add(Menu.NONE, MENU_ID_DELETE_PICTURE, 0, R.string.menu_delete_weibo_picture);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result = false;
                        switch (item.getItemId())
                        {
                            case MENU_ID_DELETE_PICTURE:
                                // Hiding the preview alone already stops publishWeibo from
                                // attaching the file; deletePicture also removes it from storage.
                                if (mPicturePreview.getVisibility() == View.VISIBLE) {
                                    mPicturePreview.setVisibility(View.GONE);
                                    deletePicture();
                                }
                                result = true;
                                break;
                            default:break;
                        }
                        return result;
                    }
                });
            }
        });

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Removes the processed picture if present. It is called before each save and when the user
	 * deletes the attachment.
	 */
	private void deletePicture() {
        File picFile = new File(getFilesDir(), WEIBO_UPLOAD_PICTURE_PATH);
        if (picFile.exists()) {
            picFile.delete();
        }
    }
	
	/**
	 * 启动图片选择器
	 */
	private void selectPicture(){
		// 在界面跳转时，隐藏软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mViewInputHint.getWindowToken(), 0);
		// Intent就是我们想要启动的新的Activity的一个描述，
		//通过设置一个Action和一个可以匹配的数据URI，来告诉系统我们想要打开的内容
		//ACTION_GET_CONTENT允许用户选择特定类型的数据并返回；
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); 
		
		innerIntent.setType("image/*"); //设置类型，任意后缀的图片都可以这样写。
		
		//由于我们需要的是返回数据，所以使用startActivityForResult(Intent, int)，
		//这个int参数叫requestCode，一般来区别请求端与响应端的，这种方法启动的Activity内可以不返回数据。 
		Intent wrapperIntent = Intent.createChooser(innerIntent, null); 
		// The result arrives in onActivityResult under ACTIVITY_CODE_PICTURE, where data.getData()
		// gives the chosen image's Uri.
		startActivityForResult(wrapperIntent, ACTIVITY_CODE_PICTURE); 
	}
	
	/**
	 * 启动照相机拍照
	 */
	private void selectCamera(){
		// 在界面跳转时，隐藏软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mViewInputHint.getWindowToken(), 0);
		// No output Uri is passed, so onActivityResult looks up the newest image in the media
		// store instead of reading a file it chose.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
		startActivityForResult(intent, ACTIVITY_CODE_CAMERA);
	}
	
	@Override
	/**
	 *  重写onActivityResult()方法来处理返回的数据，会在startActivityForResult返回时被调用，
	 *  requsetCode与我们传入startActivityForResult的一致，
	 *  resultCode可能是RESULT_OK RESULT_CANCELED，如果开启的Activity遇到失败的情况，可以回传RESULT_CANCELED
	 */
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed chooser or camera run leaves the current attachment unchanged.
		if (resultCode != RESULT_OK) 
		{
			return;
		}
		Uri contentUri = null;

		if (requestCode == ACTIVITY_CODE_PICTURE)
		{
			// 从相册选择图片返回
			if (data == null) {
				return;
			}
			contentUri = data.getData();

		}
		else if (requestCode == ACTIVITY_CODE_CAMERA)
		{
			// 照相机拍好照返回
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Uri picFileUri = null;
		int rotateXDegrees = 0;
		Cursor cursor = null;  
		try 
		{
			String[] largeFileProjection = {  
				BaseColumns._ID, MediaColumns.DATA, ImageColumns.ORIENTATION  
			};
			// Sorting by _ID descending puts the newest row first. In the camera case the whole
			// external images table is queried, and that first row is taken as the photo just
			// taken; a picked Uri yields its own row.
			String largeFileSort = BaseColumns._ID + " DESC";
			cursor = getContentResolver().query(contentUri, largeFileProjection, null, null, largeFileSort);
			cursor.moveToFirst();  
			String largeImagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
			picFileUri = Uri.fromFile(new File(largeImagePath));
			// ORIENTATION is a rotation in degrees (0, 90, 180 or 270) that is handed to
			// rotatePicture.
			rotateXDegrees = cursor.getInt(cursor.getColumnIndexOrThrow(ImageColumns.ORIENTATION));
		} 
		catch (Exception e) 
		{
			// A failure here, such as a null or empty cursor, can leave picFileUri null.
			// zipPicture then returns null and the worker shows the failure toast.
			e.printStackTrace();
		} 
		finally 
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}  
		
		final Uri fPicUri = picFileUri;
		final int fDegree = rotateXDegrees;
		// Decoding, scaling and writing a large image run off the main thread. Views are touched
		// only through mMainHandler, which was created on the main thread.
		new Thread() {
			public void run() {
				// 先压缩
				Bitmap srcBitmap = zipPicture(fPicUri);
				
				// 再旋转
				 Bitmap destBitmap =  rotatePicture(srcBitmap, fDegree);
				 
				// Null means zipPicture or rotatePicture produced no bitmap.
				if (destBitmap == null) {
					Log.e("XXX", "Fail to get rotated bitmap");
					// 告诉用户，处理失败了
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastManager.getInstance().show(WeiboPublishActivity.this, R.string.toast_can_not_deal_with_picture, Toast.LENGTH_SHORT);
							mPicturePreview.setImageResource(0);
							mPicturePreview.setVisibility(View.GONE);
						}
					});
				} else {
					// 保存起来
					saveToFile(destBitmap);
					
					// Once saved, this bitmap is no longer needed; the preview decodes the file
					// again.
					destBitmap.recycle();
					// 然后显示给用户
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							// 照片明显来源于文件的，用文件形式压缩显示
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inPurgeable = true;
							// The preview decodes the saved file at a quarter of each side, e.g. a
							// 1024 × 768 JPEG gives a 256 × 192 bitmap.
							option.inSampleSize = 4;
							File f = new File(getFilesDir(), WEIBO_UPLOAD_PICTURE_PATH);
							Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), option);
							mPicturePreview.setImageResource(0);
							mPicturePreview.setImageBitmap(bitmap);
							// Making the preview visible is what marks the picture as attached for
							// publishWeibo.
							mPicturePreview.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Returns a bitmap within the limits. Oversized images go through UriImage.getResizedImageData
	 * and others are decoded unchanged. Returns null for a null Uri, a failed resize or a stream
	 * that cannot be opened.
	 */
	private Bitmap zipPicture(Uri picUri) {
		if (picUri == null) {
			return null;
		}
		
		UriImage uriImage = new UriImage(this, picUri);
		
		int width = uriImage.getWidth();
		int height = uriImage.getHeight();
		Bitmap result = null;
		// Exceeding any one limit is enough. Example: a 1600 × 1200 photo takes the resize branch,
		// while an 800 × 600 image of 150 KB is decoded directly.
		if (width > MAX_IMAGE_WIDTH || height > MAX_IMAGE_HEIGHT || uriImage.getSizeOfImage() > MAX_IMAGE_SIZE)
		{
			byte[] imageData = uriImage.getResizedImageData(MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT, MAX_IMAGE_SIZE);
			if (imageData  == null) {
				Log.e("XXX", "Fail to zip picture, the original size is " + width + " * " + height);
			} else {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inPurgeable = true;
				result = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, option);
			}
		}
		else
		{
			try {
				result = BitmapFactory.decodeStream(getContentResolver().openInputStream(picUri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns srcBitmap itself when the angle is 0. Otherwise it returns a new rotated bitmap and
	 * recycles srcBitmap, so callers must use only the returned bitmap. A 90 degree turn of 1024 ×
	 * 768 gives 768 × 1024.
	 */
	private Bitmap rotatePicture(Bitmap srcBitmap, int rotateXDegrees) {
		if (srcBitmap == null) {
			return null;
		}
		Bitmap result = srcBitmap;
		// Getting width & height of the given image.  
		if (rotateXDegrees != 0) {
			int w = srcBitmap.getWidth();  
			int h = srcBitmap.getHeight();  
			srcBitmap.isMutable();  
			Matrix mtx = new Matrix();   
			mtx.postRotate(rotateXDegrees);  
			// Rotating Bitmap  
			result = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, mtx, false);  
			srcBitmap.recycle();
		}
		return result;
	}
	
	private void saveToFile(Bitmap bitmap) {
		// openFileOutput writes into the same getFilesDir() location that deletePicture and
		// publishWeibo read, here as a JPEG at quality 100.
		deletePicture();
		try {
			FileOutputStream fos = openFileOutput(WEIBO_UPLOAD_PICTURE_PATH, Context.MODE_PRIVATE);
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();  
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}
	
	/**
	 * 发布微博
	 */
	private void publishWeibo() {
		String weiboContent = mViewWeiboContent.getEditableText().toString();
		// Newlines become spaces before trimming, so "a\n\nb\n" is sent as "a  b".
		weiboContent = weiboContent.replaceAll("\n", " ");
		weiboContent = weiboContent.trim();
		
		File picFile = null;
		// The file counts as attached only while the preview is visible; a leftover file from a
		// deleted or failed attachment is ignored.
		if (mPicturePreview.getVisibility() == View.VISIBLE) {
			File f = new File(getFilesDir(), WEIBO_UPLOAD_PICTURE_PATH);
			if (f.exists()) {
				picFile = f;
			}
		}
		
		// The post is rejected only when both text and picture are missing, so a picture alone may
		// be posted.
		if (TextUtils.isEmpty(weiboContent) && picFile == null) {
			ToastManager.getInstance().show(this, getString(R.string.toast_weibo_can_not_empty), Toast.LENGTH_SHORT);
		} else {
			mViewWeiboContent.clearFocus();
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mViewWeiboContent.getWindowToken(), 0);
			
			// The enabled check stops a second task while one is running. Only onFail enables the
			// button again, because success closes the screen.
			if (mPublishButton.isEnabled()) {
				this.mProgressView.setVisibility(View.VISIBLE);
                PublishTask task = new PublishTask(this, weiboContent, picFile);
                task.execute(URLHandler.getReqeust("weibopublish"));
                mPublishButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Ties the upload task to this screen: it locks the inputs while posting and decides the
	 * outcome from the server reply.
	 */
	private class PublishTask extends WeiboPublishTask {
		public PublishTask(Context context, String weiboText, File weiboPic) {
			super(context, weiboText, weiboPic);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPublishButton.setEnabled(false);
			mViewWeiboContent.setEnabled(false);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mProgressView.setVisibility(View.GONE);
			mViewWeiboContent.setEnabled(true);
			if (result == null) {
				onFail();
			} else {
				try {
					// The reply must be JSON with the booleans "succ" and "audit". A missing key
					// or malformed text throws and counts as failure, as does a null body.
					JSONObject obj = new JSONObject(result);
					boolean isOk = obj.getBoolean("succ");
					boolean isAuditing = obj.getBoolean("audit");
					if (isOk) {
						onSuccess(isAuditing);
					} else {
						onFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFail();
				}
			}
		}
		
		private void onSuccess(boolean auditing) {
			if (auditing) {
				ToastManager.getInstance().show(WeiboPublishActivity.this, 
						WeiboPublishActivity.this.getString(R.string.weibo_published_but_audit_is_open),
						Toast.LENGTH_SHORT);
			} else {
				ToastManager.getInstance().show(WeiboPublishActivity.this, 
						WeiboPublishActivity.this.getString(R.string.toast_publish_weibo_success),
						Toast.LENGTH_SHORT);
			}
			// 为了让用户多显示一下toast，延迟退出
			final boolean fAuditing = auditing;
			// Waiting 800 ms before finishing leaves the toast on screen. The result is RESULT_OK
			// for a post shown at once and 0, the value of RESULT_CANCELED, for a post awaiting
			// audit.
			mProgressView.postDelayed(new Runnable() {
				@Override
				public void run() {
					WeiboPublishActivity.this.setResult(fAuditing ? 0 : RESULT_OK); 
					WeiboPublishActivity.this.finish();
				}
			}, 800);
		}
		
		private void onFail() {
			// Only the button needs enabling here; onPostExecute has already hidden the progress
			// view and enabled the text field.
			mPublishButton.setEnabled(true);
			ToastManager.getInstance().show(WeiboPublishActivity.this, 
					WeiboPublishActivity.this.getString(R.string.toast_publish_weibo_fail),
					Toast.LENGTH_SHORT);
		}
	}
}
