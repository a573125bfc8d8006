/*
 * Loads the meal schedule from the "meals" request and turns it into a list of MealInfo, each
 * carrying the MealGroupInfo tables whose meal id matches. startLoadData runs a LoaderTask. Its
 * onPostExecute either reports a failure with the response code or passes the body to
 * onGetMealGroupListResponse, which rebuilds mDataList and sets mIsDataReady. Progress goes to a
 * Callbacks listener held only weakly, so the model does not keep it alive, and notices are
 * skipped once the listener is gone or clear has run.
 */
package universal.meeting.meal;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import universal.meeting.http.HttpGetTask;
import universal.meeting.util.MyLogger;
import universal.meeting.util.URLHandler;

public class MealGroupModel {

    private static final MyLogger sLogger = MyLogger.getLogger("MealGroupModel");

    private Context mCtx = null;
    private WeakReference<Callbacks> mCallbacks = null;

    private boolean mIsDataReady = false;
    /**
     * getGroupList returns this object directly, so callers see later reloads and clear() in the
     * same list.
     */
    private ArrayList<MealInfo> mDataList = null;

    public MealGroupModel(Context ctx, Callbacks callbacks) {
        mCtx = ctx;
        mDataList = new ArrayList<MealInfo>();
        mIsDataReady = false;
        mCallbacks = new WeakReference<Callbacks>(callbacks);
    }

    /**
     * Drops the list contents, the context and the listener; getCallBack then returns null, so any
     * task still running reports to no one.
     */
    public void clear() {
        mDataList.clear();
        mIsDataReady = false;
        mCallbacks = null;
        mCtx = null;
    }

    public boolean isDataReady() {
        return this.mIsDataReady;
    }

    public ArrayList<MealInfo> getGroupList() {
        return this.mDataList;
    }

    public void startLoadData() {
        String url = URLHandler.getReqeust("meals");
        LoaderTask task = new LoaderTask();
        task.setTaskName("MealInfo LoaderTask");
        task.execute(url);
        sLogger.d("execute LoaderTask : " + url);

        // The task is already started before loadDataStarted is called, so the start notice
        // arrives after the request is under way.
        Callbacks callBack = getCallBack();
        if (callBack != null) {
            callBack.loadDataStarted();
        }
    }

    /**
     * Returns null both when no reference is held and when the listener has been collected; every
     * caller checks for that.
     */
    private Callbacks getCallBack() {
        if (this.mCallbacks != null) {
            Callbacks callBack = this.mCallbacks.get();
            if (callBack != null) {
                return callBack;
            }
        }
        return null;
    }

    private class LoaderTask extends HttpGetTask {
        @Override
        protected void onPostExecute(final String result) {
            sLogger.v("MealGroupModel Loader onPostExecute() ---> Enter");
            sLogger.d("result: " + result);
            // Only a null body counts as failure here and is reported with the task's response
            // code; any non-null body goes on to parsing whatever its status.
            if (result == null) {
                Callbacks callBack = getCallBack();
                if (callBack != null) {
                    int responseCode = getResponseCode();
                    callBack.loadDataFailed(responseCode);
                }
            } else {
                onGetMealGroupListResponse(result);
            }

            sLogger.v("MealGroupModel Loader onPostExecute() ---> Exit");
        }
    };

    private void onGetMealGroupListResponse(final String result) {

        sLogger.v("onGetMealGroupListResponse() ---> Enter");

        try {

            // The list is cleared before parsing, so a JSON error in the steps below leaves it
            // empty while mIsDataReady keeps its earlier value.
            mDataList.clear();

            JSONObject root = new JSONObject(result);

            // Meals
            JSONArray mealArray = root.getJSONArray("meals");
            final int NUM_MEAL = mealArray.length();

            // Table groups
            JSONArray grpArray = root.getJSONArray("tables");
            final int NUM_GRP = grpArray.length();

            // Temp group list, in order to maintain the order of the groups
            ArrayList<MealGroupInfo> grpList = new ArrayList<MealGroupInfo>();
            for (int i = 0; i < NUM_GRP; ++i) {
                MealGroupInfo newGrp = MealGroupInfo.getFromJSON((JSONObject) grpArray.get(i));

                if (newGrp.mMemberString != null) {
                    // Splits on commas with no trimming: "Ann,Bob" gives two names, and an empty
                    // string gives one empty name.
                    String[] memberNameArray = newGrp.mMemberString.split(",");
                    newGrp.mMembers.clear();
                    for (int k = 0; k < memberNameArray.length; ++k) {
                        newGrp.mMembers.add(memberNameArray[k]);
                    }
                }
                grpList.add(newGrp);
            }

            // Each meal takes every group with an equal mMealId, in "tables" order. A group
            // matching no meal is dropped, and a meal with no match keeps an empty group list.
            for (int i = 0; i < NUM_MEAL; ++i) {
                MealInfo meal = MealInfo.getFromJSON((JSONObject) mealArray.get(i));
                for (int k = 0; k < grpList.size(); ++k) {
                    MealGroupInfo grp = grpList.get(k);
                    if (meal.mMealId == grp.mMealId) {
                        meal.mGroups.add(grp);
                    }
                }

                mDataList.add(meal);
            }

            mIsDataReady = true;
            Callbacks callBack = getCallBack();
            if (callBack != null) {
                callBack.loadDataCompleted();
            }

        } catch (JSONException e) {
            sLogger.e("Parse Meal list JSON response error", e);

            Callbacks callBack = getCallBack();
            if (callBack != null) {
                // Parse failures report the fixed code 2 rather than an HTTP response code.
                callBack.loadDataFailed(2);
            }
            return;
        }

        sLogger.v("onGetMealGroupListResponse() ---> Exit");
    }

    public interface Callbacks {

        public void loadDataStarted();

        public void loadDataCompleted();

        public void loadDataFailed(int errCode);
    }
}
