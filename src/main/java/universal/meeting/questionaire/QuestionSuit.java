/*
 * Models a questionnaire: an id, a title and its list of Question objects, read from and written
 * to JSON. getAllQuestionSuit turns a response holding an array of questionnaires into a list. It
 * calls fromJson for each questionnaire, and fromJson calls Question.fromJson for every question.
 * The questions come from the "url" key, which fromJson expects to be a string containing a JSON
 * array.
 */
package universal.meeting.questionaire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.util.MyLogger;

public class QuestionSuit {
    
    private static MyLogger logger = MyLogger.getLogger("QuestionaireInfo");
    
    /** state codes */
    public static final int QUESTION_STATE_INVALID = -1;
    public static final int QUESTION_AVAILABLE = 0x01;
    public static final int QUESTION_SERVER_EMPTY = 0x02;
    public static final int QUESTION_ALREADY_DONE = 0x03;
    
    public static final String KEY_QUESTIONAIRE_JSON_STRING = "oms.creative.hotpot.activity.Questionaire2Activity.KEY_QUESTIONAIRE_JSON_STRING";
    public static final String KEY_FINISH_QUESTIONAIRE_ID = "oms.creative.hotpot.activity.Questionaire2Activity.KEY_FINISH_QUESTIONAIRE_ID";
    public static final int MIN_OPTIONS = 2;
    public static final int MAX_OPTIONS = 5;

    
    public int id;
    public String title;
    public List<Question> questionsList;
    public String suitJsonString;
    
    //constructor
    private QuestionSuit() {
        id = -1;
        title = "";
        questionsList = new ArrayList<Question>();
        suitJsonString = "";
        
    }
    
    /**
     * Returns null when the input is null, is not a JSON array, is an empty array, or holds a
     * non-object element. Otherwise it returns a list without the questionnaires fromJson
     * rejected, so the list is empty if all of them were rejected.
     */
    public static List<QuestionSuit> getAllQuestionSuit(String result) {
        
        // Parse JSON to object
        try {
            
            if (result != null) {
                JSONArray jQuestionSuitGroup = new JSONArray(result);
                List<QuestionSuit> list = new ArrayList<QuestionSuit>();
                
                int len = jQuestionSuitGroup.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        
                        JSONObject jSuit = jQuestionSuitGroup.getJSONObject(i);
                        QuestionSuit info = QuestionSuit.fromJson(jSuit);
                        if (info != null) {
                            logger.v("get questionaire info: " + info);
                            list.add(info);
                        }
                        
                    }
                    
                    return list;
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static QuestionSuit fromJson(JSONObject object) {
        QuestionSuit questionaireInfo = new QuestionSuit();
        
        try {
            if (object.has("id")) {
                questionaireInfo.id = object.getInt("id");
            }
            
            if (object.has("title")) {
                questionaireInfo.title = object.getString("title");
            }
            
            if (object.has("url")) {
                // The value is itself JSON text, so it is parsed a second time to get the question
                // array.
                String questionsJsonString = object.getString("url");
                
                JSONArray questionsArray = new JSONArray(questionsJsonString);
                
                for (int i = 0; i < questionsArray.length(); i++) {
                    JSONObject obj = questionsArray.getJSONObject(i);
                    Question question = Question.fromJson(obj);
                    // One unparseable question rejects the whole questionnaire, unlike
                    // Question.fromJson, which only drops bad blanks.
                    if (question == null) {
                        return null;
                    }
                    questionaireInfo.questionsList.add(question);
                }
            }
            
            // suitJsonString keeps the source object as text, including the questions in their
            // original string form.
            questionaireInfo.suitJsonString = object.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
            questionaireInfo = null;
        }
        
        return questionaireInfo;
    }
    
    public static String toJsonString(QuestionSuit questionaireInfo) {
        
        JSONObject object = new JSONObject();
        
        try {
            // The id is written as a string, and the questions go under "url" as a JSONArray
            // object rather than as text.
            object.put("id", String.valueOf(questionaireInfo.id));
            object.put("title", questionaireInfo.title);
            
            //transfer to array
            JSONArray questionsArray = new JSONArray();
            for (int i = 0; i < questionaireInfo.questionsList.size(); i++) {
                Question info = questionaireInfo.questionsList.get(i);
                questionsArray.put(Question.toJsonObject(info));
            }
            
            object.put("url", questionsArray);
            
            logger.e("GroupInfo.generate jsonString: " + object.toString());
            
            return object.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // If building the JSON fails, the method returns an empty string.
        return "";
    }
}
