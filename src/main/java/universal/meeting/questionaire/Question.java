/*
 * Models one questionnaire question: a title, an optional OptionItem of choices, a list of
 * BlankItem fill-ins and an open flag. fromJson and toJsonObject convert it to and from JSON, hand
 * the nested parts to OptionItem and BlankItem, and store the resulting text in jsonString.
 * isFinished decides whether the answers given so far complete the question. It does this by
 * pairing the chosen option id with the blank whose rID matches it.
 */
package universal.meeting.questionaire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import universal.meeting.util.MyLogger;

public class Question {
    
    private static MyLogger logger = MyLogger.getLogger("Question");
    
    public String questionTitle;
    public boolean isOpen;
    public OptionItem optionItem;
    public List<BlankItem> blankItemList;
    public String jsonString;
    private int questionId;
    
    //constructor
    private Question() {
        questionTitle = "";
        optionItem = null;
        blankItemList = new ArrayList<BlankItem>();
        jsonString = "";
        isOpen = false;
        this.questionId = -1;
    }

    /**
     * Keys q, oi, open, topicID and bi are read when present. A blank that fails to parse is
     * dropped, while an exception at this level makes the whole question null; a non-object under
     * "oi" or a non-boolean under "open" are examples.
     */
    public static Question fromJson(JSONObject object) {
        Question question = new Question();
        
        try {
            if (object.has("q")) {
                question.questionTitle = object.getString("q");
            }
            
            if (object.has("oi")) {
                question.optionItem = OptionItem
                        .fromJson(object.getJSONObject("oi"));
            }
            
            if (object.has("open")) {
                question.isOpen = object.getBoolean("open");
            }
            
            if(object.has("topicID")){
                question.questionId = object.getInt("topicID");
            }
            
            if (object.has("bi")) {
                JSONArray blankArray = object.getJSONArray("bi");
                
                for (int i = 0; i < blankArray.length(); i++) {
                    
                    BlankItem bi = BlankItem.fromJson(blankArray.getJSONObject(i));
                    if (bi != null) {
                        question.blankItemList.add(bi);
                    }
                }
            }
            
            question.jsonString = object.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
            question = null;
        }
        
        return question;
        
    }

    public static JSONObject toJsonObject(Question qi) {
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("q", qi.questionTitle);
            jsonObject.put("open", qi.isOpen);
            jsonObject.put("topicID", qi.questionId);
            
            // The oi key is left out when there is no option part, matching fromJson, which leaves
            // optionItem null when oi is absent.
            if (qi.optionItem != null) {
                JSONObject oiObject = OptionItem.toJsonObject(qi.optionItem);
                jsonObject.put("oi", oiObject);
            }
            
            //blank list
            JSONArray biArray = new JSONArray();
            
            // Each BlankItem.toJson call also refreshes that blank's jsonString.
            for (int i = 0; i < qi.blankItemList.size(); i++) {
                BlankItem bi = qi.blankItemList.get(i);
                JSONObject json = BlankItem.toJson(bi);
                biArray.put(json);
            }
            
            jsonObject.put("bi", biArray);
            qi.jsonString = jsonObject.toString();
            logger.e("QuestionInfo.generate jsonString: " + qi.jsonString);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObject;
    }
    
    /**
     * With options but none selected, the question is complete only if it has blanks, none of them
     * tied to an option (every rID is -1), and each has an answer that is not empty after
     * trimming.
     */
    public boolean isFinished() {
        boolean isOptionEmpty = false;
        
        if (this.optionItem != null) {
            if (this.optionItem.selectedOptionItemId == null
                    || this.optionItem.selectedOptionItemId.length() <= 0) {
                
                // Any blank tied to an option needs a chosen option, so without a selection the
                // question is not finished.
                if (blankItemList != null && blankItemList.size() > 0) {
                    Iterator<BlankItem> iterator = blankItemList.iterator();
                    while (iterator.hasNext()) {
                        
                        BlankItem blankItem = iterator.next();
                        if (blankItem.optionRelatedID == -1) {
                            continue;
                        }
                        
                        return false;
                        
                    }
                    
                    // This second pass is reached only when every blank is independent of the
                    // options; each blank must have a non-whitespace answer.
                    iterator = blankItemList.iterator();
                    while (iterator.hasNext()) {
                        BlankItem blankItem = iterator.next();
                        if (blankItem.blankAnswer == null || blankItem.blankAnswer.trim().length() <= 0) {
                            
                            return false;
                        }
                    }
                } else {
                    // no option selected and no blanks to fill
                    return false;
                }
                
            } else {
                
                // The selected id must be a decimal integer string; otherwise Integer.valueOf
                // throws NumberFormatException, and the exception leaves this method.
                int optionKey = Integer.valueOf(optionItem.selectedOptionItemId);
                
                if (optionKey == -1) {
                    //has choice item but no selected
                    return false;
                } else {
                    // Only the first blank whose rID equals the chosen key decides the result, and
                    // if none matches, the method returns true. For example, key "2" with blanks
                    // {rID 1, answer ""} and {rID 2, answer "x"} skips the first blank and returns
                    // true from the second.
                    Iterator<BlankItem> iterator = blankItemList.iterator();
                    while (iterator.hasNext()) {
                        
                        BlankItem blankItem = iterator.next();
                        
                        if (blankItem.optionRelatedID == optionKey && blankItem.optionRelatedID != -1) {
                            
                            return (blankItem.blankAnswer != null
                                    && blankItem.blankAnswer.trim().length() > 0 ? true : false);
                            
                        } else {
                            logger.v("continue");
                            continue;
                        }
                        
                    }
                }
                
            }
            
        } else {
            // Without options, every blank needs a non-whitespace answer; the first empty one sets
            // isOptionEmpty and ends the loop.
            if (blankItemList != null && blankItemList.size() > 0) {
                Iterator<BlankItem> iterator = blankItemList.iterator();
                while (iterator.hasNext()) {
                    
                    BlankItem blankItem = iterator.next();
                    if (blankItem.blankAnswer != null && blankItem.blankAnswer.trim().length() > 0) {
                        continue;
                    } else {
                        isOptionEmpty = true;
                        break;
                    }
                    
                }
            } else {
                // A question with neither options nor blanks falls through with isOptionEmpty
                // false and is reported as finished.
                logger.v("empty question, invalid !!!!");
            }
            
        }
        
        if (isOptionEmpty == true) {
            return false;
        } else {
            return true;
        }
        
    }
}
