/*
 * Holds a product type's ID and name, read from the "ptid" and "name" keys of a JSON object.
 */
package universal.meeting.exhibition;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductTypeItem {
    public String mTypeID, mTypeName;

    public ProductTypeItem() {

    }

    public ProductTypeItem(JSONObject jobj) {
        // If "ptid" is missing, both fields stay null; if only "name" is missing, the ID is kept
        // and the name stays null.
        try {
            mTypeID = jobj.getString("ptid");
            mTypeName = jobj.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
