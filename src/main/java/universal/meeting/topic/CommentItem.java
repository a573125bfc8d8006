/*
 * Holds one comment parsed from a server JSON object. It is serializable so it can travel as an
 * Intent extra, as SubmitCommentsActivity does when replying to a comment. getFromJSON copies each
 * known key only when it is present, so absent fields keep their Java defaults (0, null or false).
 */
package universal.meeting.topic;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论信息类
 * 
 * 
 */
public class CommentItem implements Serializable
{
    private static final long serialVersionUID = 7049359676540541616L;
    /** 评论 ID **/
    public int mId ;
    public int mTeid ;
    public int mType ;
    /** 评论信息 **/
    public String mEva ;
    /** 用户名 **/
    public String mName ;
    /** 评论时间 **/
    public String mTime ;
    /** 有用数 **/
    public int mUpCount ;
    /** 是否是用户自己发的评论 **/
    public boolean mIsMine ;

    /**
     * The caller's type is stored as given and is not read from the JSON. If a present key holds a
     * value of the wrong type, the JSONException is printed and the partly filled object is still
     * returned. The result is never null here, because the object is created before the first
     * read.
     */
    public static CommentItem getFromJSON( JSONObject json , int type )
    {
        CommentItem comment = null ;
        try
        {
            comment = new CommentItem() ;
            if( json.has( "seid" ) )
            {
                comment.mId = json.getInt( "seid" ) ;
            }

            if( json.has( "teid" ) )
            {
                comment.mTeid = json.getInt( "teid" ) ;
            }

            comment.mType = type ;

            if( json.has( "eva" ) )
            {
                comment.mEva = json.getString( "eva" ) ;
            }

            if( json.has( "name" ) )
            {
                comment.mName = json.getString( "name" ) ;
            }

            if( json.has( "time" ) )
            {
                comment.mTime = json.getString( "time" ) ;
            }

            if( json.has( "upcount" ) )
            {
                comment.mUpCount = json.getInt( "upcount" ) ;
            }

            if( json.has( "mine" ) )
            {
                comment.mIsMine = json.getBoolean( "mine" ) ;
            }
        }
        catch( JSONException e )
        {
            e.printStackTrace() ;
        }

        return comment ;
    }
}
