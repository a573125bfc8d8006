/*
 * Builds one product list entry from a JSON object, reading the id, name, company, picture URL,
 * type and favourite count.
 */
package universal.meeting.exhibition;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItem {
    public String mID = "";
    public String mName = "";
    public String mCompany = "";
    public String mIconUrl = "";
    public String mTypeName = "";
    public int mFavCount = 0;
    
    public ProductItem(JSONObject object) {
        // Fields are read in order and share one catch. Example: if "type" is missing, the id,
        // name, company and picture are set, while the type stays "" and the count stays 0.
        try {
            mID = object.getString("pid");
            mName = object.getString("name");
            mCompany = object.getString("company");
            mIconUrl = object.getString("pic");
            mTypeName = object.getString("type");
            mFavCount = object.getInt("hot");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
