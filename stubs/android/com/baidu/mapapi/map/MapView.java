/*
 * Stand-in for the Baidu map SDK's map view (the SDK is not served by any registry): no tiles, a plain grid on which it draws
 * the markers, route lines and device position given to its BaiduMap. Its children are, as in the SDK, [0] the map surface,
 * [1] a label (here the centre's coordinates and zoom level) and [2] the zoom buttons. A tap on a marker goes to the marker
 * listener, any other tap to the map-click listener with the point under the finger.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.Locale;

public class MapView extends FrameLayout {

	private static final int TILE = 256;
	private final BaiduMap mMap = new BaiduMap(this);
	private final TextView mLabel;
	private final ZoomControls mZoom;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new Surface(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.DKGRAY);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		mZoom = new ZoomControls(context);
		mZoom.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mMap.zoom + 1));
			}
		});
		mZoom.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mMap.zoom - 1));
			}
		});
		// Hidden from the start, whereas the SDK's view shows its zoom buttons until
		// showZoomControls(false).
		mZoom.setVisibility(GONE);
		addView(mZoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		changed();
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoom.setVisibility(show ? VISIBLE : GONE);
	}

	/** Nothing is fetched or cached by the stand-in, so the lifecycle calls have nothing to do. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void changed() {
		mLabel.setText(String.format(Locale.US, "%.5f, %.5f  z%.0f", mMap.center.latitude, mMap.center.longitude, mMap.zoom));
		getChildAt(0).invalidate();
	}

	/** Pixels per degree at the current zoom level (a plain equirectangular projection). */
	private double scale(float zoom) {
		return TILE * Math.pow(2, zoom) / 360.0;
	}

	/** The largest zoom level at which the box fits the view (a tile's size if the view is not laid out yet). */
	float zoomToFit(LatLngBounds b) {
		int size = Math.min(getWidth(), getHeight()) > 0 ? Math.min(getWidth(), getHeight()) : TILE;
		double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
		if (span <= 0) {
			return BaiduMap.MAX_ZOOM;
		}
		double z = Math.floor(Math.log(size * 0.8 * 360.0 / (TILE * span)) / Math.log(2));
		return (float) Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, z));
	}

	private float x(View v, LatLng p) {
		return (float) (v.getWidth() / 2.0 + (p.longitude - mMap.center.longitude) * scale(mMap.zoom));
	}

	private float y(View v, LatLng p) {
		return (float) (v.getHeight() / 2.0 - (p.latitude - mMap.center.latitude) * scale(mMap.zoom));
	}

	private class Surface extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Surface(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xDF));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(1);
			mPaint.setColor(Color.rgb(0xD6, 0xD0, 0xC0));
			for (int i = 0; i < getWidth(); i += TILE / 4) {
				canvas.drawLine(i, 0, i, getHeight(), mPaint);
			}
			for (int i = 0; i < getHeight(); i += TILE / 4) {
				canvas.drawLine(0, i, getWidth(), i, mPaint);
			}
			mPaint.setStrokeWidth(6);
			mPaint.setColor(Color.rgb(0x19, 0x76, 0xD2));
			for (Overlay o : mMap.overlays) {
				if (o instanceof Polyline) {
					Polyline line = (Polyline) o;
					for (int i = 1; i < line.points.size(); i++) {
						canvas.drawLine(x(this, line.points.get(i - 1)), y(this, line.points.get(i - 1)),
								x(this, line.points.get(i)), y(this, line.points.get(i)), mPaint);
					}
				}
			}
			mPaint.setStyle(Paint.Style.FILL);
			for (Overlay o : mMap.overlays) {
				if (o instanceof Marker) {
					Marker m = (Marker) o;
					float x = x(this, m.position), y = y(this, m.position);
					if (m.icon != null) {
						Drawable d = getResources().getDrawable(m.icon.resId);
						int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
						d.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
						d.draw(canvas);
					} else {
						mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
						canvas.drawCircle(x, y, 10, mPaint);
					}
					if (m.title != null) {
						mPaint.setColor(Color.BLACK);
						mPaint.setTextSize(24);
						canvas.drawText(m.title, x + 14, y, mPaint);
					}
				}
			}
			if (mMap.locationEnabled && mMap.location != null) {
				LatLng p = new LatLng(mMap.location.latitude, mMap.location.longitude);
				mPaint.setColor(Color.argb(0x40, 0x19, 0x76, 0xD2));
				canvas.drawCircle(x(this, p), y(this, p), (float) Math.max(12, mMap.location.accuracy / 111000.0 * scale(mMap.zoom)), mPaint);
				mPaint.setColor(Color.rgb(0x19, 0x76, 0xD2));
				canvas.drawCircle(x(this, p), y(this, p), 8, mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// Every finger lift counts as a tap and the map never pans or zooms by gesture,
			// whereas the SDK's view drags and pinches.
			if (e.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			for (Overlay o : mMap.overlays) {
				if (o instanceof Marker && mMap.markerListener != null
						&& Math.hypot(x(this, ((Marker) o).position) - e.getX(), y(this, ((Marker) o).position) - e.getY()) < 24
						&& mMap.markerListener.onMarkerClick((Marker) o)) {
					return true;
				}
			}
			if (mMap.clickListener != null) {
				double s = scale(mMap.zoom);
				mMap.clickListener.onMapClick(new LatLng(mMap.center.latitude - (e.getY() - getHeight() / 2.0) / s,
						mMap.center.longitude + (e.getX() - getWidth() / 2.0) / s));
			}
			return true;
		}
	}
}
