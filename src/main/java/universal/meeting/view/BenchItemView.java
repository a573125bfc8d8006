/*
 * A grid cell view that inflates one of three item layouts and exposes setters for its title,
 * center image, corner tags and install marker. It reports taps on three of its children to an
 * ItemClickHandler along with its cell coordinates. The layout index also picks the progress
 * widget: index 1 routes progress to a BeamBar, and any other index to a platform ProgressBar.
 * changeTouchModel switches between editable and stable modes by showing or hiding the delete tag
 * and starting or stopping the BeamBar sweep. Child lookups happen in doIntial, so methods that
 * touch child views assume it has run.
 */
package universal.meeting.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import universal.meeting.R;

public class BenchItemView extends FrameLayout implements View.OnClickListener{
	private static final long ANIM_DELAY = 40;
	private static final long ANIM_DURA = 400;
	/**
	 * Alpha of mFadePaint's black: 160 of 255, about 63 percent opacity.
	 */
	private static final int FADE_ALPHA = 160;
	private TextView icon_title;
	private ImageView tag_top_left;
	private ImageView tag_top_right;
	private ImageView tag_bottom_left;
	private ImageView tag_bottom_right;
	private ImageView image_center;
	
	private BeamBar progress_bar;
	private ProgressBar native_progress_bar;
	private ImageView image_install;
	
	/**
	 * Value 0, value 1 or any other value selects the layout in doIntial; 1 is also the test for
	 * which progress widget is in use.
	 */
	private int mCurrLayout = 0;
	
	int mWidth;
	int mHeight;
	
    ItemClickHandler mClickListener = null;
    
    /**
     * Static, so each construction replaces the animation objects shared by every item.
     */
    private static Animation mFlashAnim = null;
    private static Animation mEditAnim = null;
    
    private float mDensity;
    /**
     * Shared by all items; doIntial reapplies the blur filter on each initialization, using that
     * item's display density.
     */
    private static Paint mBlurPaint = new Paint();
    private static Paint sNullPaint = new Paint();
    private static Paint sGlowColorPressedPaint = new Paint();
    
    boolean mCanDelete;
    private DragBench.TOUCH_MODEL mTouchModel;
    
    long timeAnimStart;
    
    /**
     * The center image as inflated, kept so resetCenterIcon can restore it after setCenterImage
     * calls.
     */
    private Drawable rawDraw;
    
    /*
	 * 自定义图层混合
	 */
    private boolean mIsAnim=false;
    Paint   mFlashPaint;
    int[] colorArray;
    private final Paint mPaint;
    private final Paint mFadePaint;

	/**
	 * Inflates nothing: with null attributes the chained constructor skips doIntial, so this
	 * instance has no child views.
	 */
	public BenchItemView(Context context) {
		this(context, (AttributeSet)null);
	}
	
	/**
	 * Chains with null attributes, which skips inflation, then inflates the requested layout
	 * itself, so doIntial runs once.
	 */
	public BenchItemView(Context context, int layoutIndex) {
		this(context, (AttributeSet)null);
		mCurrLayout = layoutIndex;
		doIntial(context, mCurrLayout);
	}
	
	public BenchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public BenchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // 图层混合处理
        mFlashAnim = new AlphaAnimation(0.0f, 1.0f);
        mFlashAnim.setDuration(300);
        // A repeat count of -1 is Animation.INFINITE.
        mFlashAnim.setRepeatCount(-1);
        
        // Moves from the view's own position down by 10 percent of its own height; with REVERSE
        // repeats every 50 ms it shakes up and down.
        mEditAnim = new TranslateAnimation(
        		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
        		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.1f);
        mEditAnim.setDuration(50);
        mEditAnim.setRepeatMode(Animation.REVERSE);
        mEditAnim.setInterpolator(new LinearInterpolator());
        mEditAnim.setRepeatCount(-1);
        
        mFlashPaint=new Paint();
        colorArray=new int[]{Color.argb(255,255,255,255),Color.argb(80, 255, 255, 255), 
			Color.argb(0, 255, 255, 255)};	
        // 动画因子
        mPaint = new Paint();
        // A multiply of 0 clears every color channel and the add sets red to full, so anything
        // drawn with this paint comes out solid red with its alpha kept.
        mPaint.setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFF0000));
        mFadePaint = new Paint();
        mFadePaint.setDither(true);
        mFadePaint.setARGB(FADE_ALPHA, 0, 0, 0);//设置Paint透明度
        
        // Only the attribute path inflates here, using the layout index read from the styled
        // attributes.
        if(attrs == null){
        	mCurrLayout = 0;
        }else{
        	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridBench);
        	mCurrLayout = a.getInt(12, 0);
        	doIntial(context, mCurrLayout);
        }
    }

    private void doIntial(Context context, int layoutIndex){
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any index other than 0 or 1 falls through to the author layout.
        if(layoutIndex==0){
        	// 简洁样式
            inflater.inflate(R.layout.desktop_dragable_item_jean, this, true);
        }else if(layoutIndex==1){
        	// 进度样式
            inflater.inflate(R.layout.desktop_dragable_item_art, this, true);
        }else {
        	// 作者+名称样式
            inflater.inflate(R.layout.desktop_dragable_item_author, this, true);
        }
        
        // Looked up within the just-inflated children; an id missing from the chosen layout comes
        // back null, which startBeam and stopBeam check for progress_bar.
        tag_top_left = (ImageView)this.findViewById(R.id.tag_top_left);
        tag_top_right = (ImageView)this.findViewById(R.id.tag_top_right);
        tag_bottom_right = (ImageView)this.findViewById(R.id.tag_bottom_right);
        tag_bottom_left = (ImageView)this.findViewById(R.id.tag_bottom_left);
        image_center = (ImageView)this.findViewById(R.id.image_center);
        // Captured before any setter runs, so it is the layout's own image.
        rawDraw = image_center.getDrawable();
        icon_title = (TextView)this.findViewById(R.id.icon_title);
        progress_bar = (BeamBar)findViewById(R.id.progress_bar);
        native_progress_bar = (ProgressBar)findViewById(R.id.native_progress_bar);
        image_install = (ImageView)this.findViewById(R.id.image_install);
        
        // Every freshly initialized item starts in stable mode.
        mTouchModel = DragBench.TOUCH_MODEL.STABLE;
        
        // Only these three children report clicks; onClick tells them apart by view id.
        tag_top_left.setClickable(true);
        tag_top_left.setOnClickListener(this);
        tag_top_right.setClickable(true);
        tag_top_right.setOnClickListener(this);
        image_center.setClickable(true);
        image_center.setOnClickListener(this);
        
        timeAnimStart = 0;
        
        // 根据dpi获取基础缩放值
		Resources res = this.getResources();
        mDensity = res.getDisplayMetrics().density;
        
        // Blur radius scales with screen density, e.g. 6 pixels at density 2.
        mBlurPaint.setMaskFilter(new BlurMaskFilter(3*mDensity, BlurMaskFilter.Blur.NORMAL));
        sGlowColorPressedPaint.setColor(0xFF69B2DC);
        sGlowColorPressedPaint.setMaskFilter(new BlurMaskFilter(3*mDensity, BlurMaskFilter.Blur.NORMAL));
        
        mCanDelete = true;
    }
    
    // 设置点击事件监听器
    public void setClickHandler(ItemClickHandler tClickListener){
    	this.mClickListener = tClickListener;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	mWidth = w;
    	mHeight = h;
    }
    
    public interface ItemClickHandler{
    	void onItemClick(BenchItemView tTarget, int tViewId, int tCellX, int tCellY);
    }
    
    public void resetCenterIcon(){
    	image_center.setImageDrawable(rawDraw);
    }
    
    // 设置头标题 使用
    public void setTitleText(String tMess){
    	icon_title.setText(tMess);
    }
    
    public void setInstallVisibility(int visibility){
    	image_install.setVisibility(visibility);
    }
    
    // 复原各项状态
    public void changeTouchModel(DragBench.TOUCH_MODEL tNewModel){
    	// Editable mode shows the delete tag only when the item is deletable and starts the sweep;
    	// any other mode hides the tag and stops it. setDeletable alone does not change the tag
    	// until this runs again.
    	if (tNewModel == DragBench.TOUCH_MODEL.EDITABLE) {
			if (mCanDelete) {
				// 显示删除标记
				tag_top_right.setVisibility(VISIBLE);
			}
			startBeam();
		} else {
			tag_top_right.setVisibility(View.INVISIBLE);
			stopBeam();
		}
    	// 后向赋值 关于编辑模式的判断可以在特征类中获得
    	mTouchModel = tNewModel;
    }
    
	@Override
	public void onClick(View v) {
		if(mClickListener!=null){
			// Requires the parent to have given this view DragBenchItemParams, which supply the
			// cell coordinates; any other layout params make the cast fail.
			DragBenchItemParams dbip = (DragBenchItemParams)this.getLayoutParams();
			mClickListener.onItemClick(this, v.getId(), dbip.cellX, dbip.cellY);
		}
	}

    /**
     * 设置中心图标 适用于使用程序图标更改中间图标的情景
     * @param resID
     */
    public void setCenterImageResource(int resID){
    	image_center.setImageResource(resID);
    }
    
    public void setCenterImageBitmap(Bitmap bt){
    	image_center.setImageBitmap(bt);
    }
    
    public Drawable getCenterImageDrawable(){
    	return image_center.getDrawable();
    }
    
    /**
     * 布局文件索引
     * @return
     */
    public int getLayoutID(){
    	return mCurrLayout;
    }
    
    /**
     * 获取中间图的PandingTop
     * @return
     */
    public int getCenterPadingTop(){
    	// Returns the center image's top edge relative to its parent, not a padding value.
    	return image_center.getTop();
    }
    
    /**
     * 获取中间图的PandingLeft
     * @return
     */
    public int getCenterPadingLeft(){
    	return image_center.getLeft();
    }
    
    /**
     * 显示进度条
     * @param tShow
     */
	public void showProgressBar(boolean tShow) {
		// Layout 1 shows progress on the BeamBar, so the platform bar is only toggled for other
		// layouts.
		if (mCurrLayout != 1) {
			if (tShow) {
				native_progress_bar.setVisibility(VISIBLE);
			} else {
				native_progress_bar.setVisibility(GONE);
			}
		}
	}
	
	public void updateProgressBar(int tProgress) {
		// BeamBar ignores values outside 0 to 100, while ProgressBar clamps them to its range.
		if (mCurrLayout == 1) {
			progress_bar.updateProgress(tProgress);
		} else {
			native_progress_bar.setProgress(tProgress);
		}
	}
	
	/**
	 * 获取当前进度条进度
	 * @return
	 */
	public int getProgress(){
		if(mCurrLayout==1){
			return progress_bar.getProgress();
		}
		return native_progress_bar.getProgress();
	}
    
    public void setTitleText(int resID){
    	icon_title.setText(resID);
    }
    
    /**
     * 设置左上角自定义标识
     * @param resID
     */
    public void setRemarkTagImage(int resID){
    	// -1 means hide the tag instead of loading an image.
    	if(resID == -1){
    		tag_top_left.setVisibility(GONE);
    	}else {
    		tag_top_left.setVisibility(VISIBLE);
        	tag_top_left.setImageResource(resID);
		}
    }
    
    /**
     * 设置左上角自定义标识
     * @param tDrawable
     */
    public void setRemarkTagImage(Drawable tDrawable){
    	// Null hides the tag, matching the -1 case of the resource overload.
    	if(tDrawable == null){
    		tag_top_left.setVisibility(GONE);
    	}else {
    		tag_top_left.setVisibility(VISIBLE);
        	tag_top_left.setImageDrawable(tDrawable);
		}
    }
    
    /**
     * 启动流水灯
     */
	public void startBeam(){
		// Null when the inflated layout has no view with this id, in which case nothing happens.
		if (progress_bar != null) {
			progress_bar.startGleam(0);
		}
	}
	
	/**
	 * 停止流水灯
	 */
	public void stopBeam(){
		if (progress_bar != null) {
			progress_bar.stopGleam();
		}
	}
	
	public boolean getDeletable(){
		return mCanDelete;
	}
	public void setDeletable(boolean canDelete){
		mCanDelete = canDelete;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
}
