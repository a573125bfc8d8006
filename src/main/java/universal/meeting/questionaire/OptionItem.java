/*
 * Holds the choice part of a question: the option texts under "op" and the chosen option id under
 * "kID". fromJson and toJsonObject convert it for Question. Question.isFinished reads
 * selectedOptionItemId as an integer and matches it against each blank's rID.
 */
package universal.meeting.questionaire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionItem {
    
    public List<String> optionCellList;
    public String selectedOptionItemId;
    public String jsonString;
 
    
    //constructor
    private OptionItem() {
        optionCellList = new ArrayList<String>();
        selectedOptionItemId = null;
        jsonString = "";
    }
    
    /**
     * A missing kID leaves selectedOptionItemId null, meaning nothing is chosen. Any exception
     * returns null, which Question.fromJson stores as an absent option part.
     */
    public static OptionItem fromJson(JSONObject object) {
        OptionItem item = new OptionItem();
        
        try {
            if (object.has("kID")) {
                item.selectedOptionItemId = object.getString("kID");
            }
            
            
            if (object.has("op")) {
                JSONArray ansArray = object.getJSONArray("op");
                
                for (int j = 0 ; j < ansArray.length(); j ++) {
                    
                    String op = ansArray.getString(j);
                    if (op != null) {
                        item.optionCellList.add(op);
                    }
                }
            }
            
            
            item.jsonString = object.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }
    
    public static JSONObject toJsonObject(OptionItem opItem) {
        JSONObject jsonObject = new JSONObject();
        
        try {
            // With org.json, putting a null value removes the key, so an unselected item is
            // written without kID and reads back as null.
            jsonObject.put("kID", opItem.selectedOptionItemId);
            
            JSONArray ansArray = new JSONArray();
            
            Iterator<String> iterator = opItem.optionCellList.iterator();
            
            while (iterator.hasNext()) {
                
                String kid = iterator.next();
                ansArray.put(kid);
            }
            
            jsonObject.put("op", ansArray);
            // Like the other converters, this refreshes jsonString with the text just built.
            opItem.jsonString = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObject;
    }
}
