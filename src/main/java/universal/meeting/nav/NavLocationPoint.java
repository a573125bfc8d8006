/*
 * Mutable holder for one map point: display title, city, address, latitude and longitude in
 * degrees, a location type and optional map location data. Constructors fill different subsets,
 * and the text fields start as empty strings.
 */
package universal.meeting.nav;

import com.baidu.mapapi.map.MyLocationData;

/*
 * 本地坐标对象
 */
public class NavLocationPoint {
	public String mCityname = "";
	public String mAddress = "";
	public String mTitle = "";
	public MyLocationData locData = null;
	public double mLatitute;
	public double mLongtitute;
	public int mLocationType;

	public NavLocationPoint() {

	}

	public NavLocationPoint(String title) {
		mTitle = title;
	}

	public NavLocationPoint(String title, String city, String address,
			double mlat, double mlong) {
		this.mTitle = title;
		this.mCityname = city;
		this.mAddress = address;
		this.mLatitute = mlat;
		this.mLongtitute = mlong;
	}

	public void setMyLocationData(MyLocationData myLocationData) {
		this.locData = myLocationData;
	}
}
