/*
 * Holds one fill-in blank of a question and converts it to and from a JSON object with keys rID,
 * qTxt, qAns and rrID; Question builds and writes its blank list through fromJson and toJson.
 */
package universal.meeting.questionaire;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankItem {
    public int optionRelatedID;
    public String blankText;
    public String blankAnswer;
    public String jsonString;
    private int serverQuestionID;
    
    //constructor
    private BlankItem() {
        jsonString = "";
        optionRelatedID = -1;
        blankText = "";
        blankAnswer = "";
        serverQuestionID = -1;
    }

    /**
     * Missing keys keep the constructor defaults, -1 for ids and empty strings for text. Any
     * exception, such as a non-numeric rID, makes the method return null, and Question.fromJson
     * skips such blanks.
     */
    public static BlankItem fromJson(JSONObject object) {
        BlankItem item = new BlankItem();
        
        try {
            if (object.has("rID")) {
                item.optionRelatedID = object.getInt("rID");
            }
            
            if (object.has("qTxt")) {
                item.blankText = object.getString("qTxt");
            }
            
            if (object.has("qAns")) {
                item.blankAnswer = object.getString("qAns");
            }
            
            if(object.has("rrID")) {
                item.serverQuestionID = object.getInt("rrID");
            }
            
            // jsonString keeps the source object as text; toJson later overwrites it.
            item.jsonString = object.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        
        return item;
    }
    
    /**
     * Writes all four keys, defaults included, and also replaces the item's jsonString with the
     * written text.
     */
    public static JSONObject toJson(BlankItem bi) {
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("rID", bi.optionRelatedID);
            jsonObject.put("qTxt", bi.blankText);
            jsonObject.put("qAns", bi.blankAnswer);
            jsonObject.put("rrID", bi.serverQuestionID);
            bi.jsonString = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObject;
    }
}
