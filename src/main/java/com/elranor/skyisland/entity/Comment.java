/*
 * Builds, saves and pages through comment records on a cloud backend through AVObject and AVQuery.
 * Sending is a chain of asynchronous steps: save the new Comment row, fetch the Voice row whose
 * objectId is voiceId and raise its comment counter, then send a Message to target. Each step runs
 * only from the previous step's success callback, so the success callback means every step
 * finished, while a failure in saving the comment, fetching the voice or saving the voice triggers
 * the failure callback. Reading hands one page of a voice's comments to a list callback. Setting
 * an existing AVObject copies its fields into this object's getters.
 */
package com.elranor.skyisland.entity;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.elranor.skyisland.util.OnCompleteCallback;

import java.util.List;

public class Comment {
    private String creator = null;
    private String content = null;
    private String voiceId = null;
    private String nickname = null;
    private String gender = null;
    private String head_pic = null;
    /**
     * Used only as the message recipient in sendComment; it is neither stored on the Comment row
     * nor read back by analysis.
     */
    private String target = null;
    /**
     * Stays 0 until set, in which case the skip in readCommentList is just startLocation.
     */
    private int pageCapacity = 0;

    /**
     * Holds the row just created by sendComment or the one passed to setCurrentComment.
     */
    private AVObject currentComment = null;

    private OnCompleteCallback onSendCommentCallback = null;
    private OnCompleteCallback onSendCommentFailedCallback = null;
    /**
     * The callback type is declared in Voice; it receives the fetched rows.
     */
    private Voice.OnCompleteAVObjectListCallback onReadCommentListCallback = null;
    private OnCompleteCallback onReadCommentListFailedCallback = null;

    /**
     * Preconditions: a user must be logged in, since AVUser.getCurrentUser() is dereferenced
     * without a check, and content, voiceId and target should be set first. The creator, nickname,
     * gender and head_pic fields of this object are ignored here; those values come from the
     * current user instead.
     */
    public void sendComment(){

        // A fresh AVObject each call, so calling again creates another row rather than updating
        // the last one.
        currentComment = new AVObject("Comment");

        currentComment.put("creator", AVUser.getCurrentUser().getObjectId());
        currentComment.put("content", content);
        currentComment.put("voiceid", voiceId);
        currentComment.put("nickname", (String) AVUser.getCurrentUser().get("nickname"));
        currentComment.put("gender", (String) AVUser.getCurrentUser().get("gender"));
        currentComment.put("head_pic", (String) AVUser.getCurrentUser().get("head_pic"));

        currentComment.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {

                    AVQuery<AVObject> query = new AVQuery<>("Voice");


                    // The voice is looked up only after the comment row has been saved.
                    query.whereEqualTo("objectId", voiceId);

                    query.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {

                            if(e == null) {

                                // Bumps the voice's comment count by one; since this follows the
                                // comment save, a failure here leaves a saved comment with an
                                // unchanged count.
                                avObject.increment("comment", 1);
                                avObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {

                                    AVUser user = AVUser.getCurrentUser();

                                    // The message carries empty content and names the voice and
                                    // recipient; the comment's success callback fires only from
                                    // the message's own send callback.
                                    Message message = new Message();

                                    message.setCreator(user.getObjectId());
                                    message.setContent("");
                                    message.setNikename((String) user.get("nickname"));
                                    message.setHead_pic((String) user.get("head_pic"));
                                    message.setType("comment");
                                    message.setTarget(target);
                                    message.setVoice(voiceId);
                                    message.setOnSendMessageCallback(new OnCompleteCallback() {
                                        @Override
                                        public void callback() {
                                            Log.w("*****", "send message success!");
                                            if (onSendCommentCallback != null) {
                                                onSendCommentCallback.callback();
                                            }
                                        }
                                    });
                                    message.sendMessage();

                                } else {
                                    // Reached when saving the updated voice fails; the comment row
                                    // already exists by then.
                                    Log.w("*****", "sendComment error");
                                    if (onSendCommentFailedCallback != null) {
                                        onSendCommentFailedCallback.callback();
                                    }


                                }
                            }
                        });
                    }else{
                                // Reached when the voice lookup fails; the comment row is already
                                // saved.
                                Log.w("*****", "sendComment error");
                                if (onSendCommentFailedCallback != null) {
                                    onSendCommentFailedCallback.callback();
                                }

                            }
                        }
                    });


                } else {
                    // Reached when saving the comment itself fails; no later step runs.
                    Log.w("*****", "sendComment error");
                    if (onSendCommentFailedCallback != null) {
                        onSendCommentFailedCallback.callback();
                    }


                }
            }
        });

    }

    /**
     * The voiceId parameter shadows the field, so the field is neither needed nor changed. Results
     * come newest first, limited to rows whose permission is not false. Example: pageCapacity 10,
     * pageNumber 2, startLocation 3 and count 5 skip 23 rows and return at most the next 5.
     */
    public void readCommentList(String voiceId, int pageNumber, int startLocation, int count){
        AVQuery<AVObject> query = new AVQuery<>("Comment");
        query.whereEqualTo("voiceid", voiceId);
        query.whereNotEqualTo("permission", false);
        query.orderByDescending("createdAt");
        query.limit(count);
        query.skip(getPageCapacity() * pageNumber + startLocation);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // On success the list goes to the list callback; nothing is called when that
                // callback is unset.
                if (e == null) {
                    if (onReadCommentListCallback != null){
                        onReadCommentListCallback.callback(avObjects);
                    }
                }else{
                    if(onReadCommentListFailedCallback != null){
                        onReadCommentListFailedCallback.callback();
                    }
                    Log.w("*****", "readCommentList error");
                }
            }
        });

    }

    /**
     * Copies the row's fields with String casts, so a non-string value in any of them throws
     * ClassCastException; target and pageCapacity are left unchanged.
     */
    private void analysis(){

        creator = (String) currentComment.get("creator");
        content = (String) currentComment.get("content");
        voiceId = (String) currentComment.get("voiceid");
        nickname = (String) currentComment.get("nickname");
        gender = (String) currentComment.get("gender");
        head_pic = (String) currentComment.get("head_pic");

    }

    public AVObject getCurrentComment() {
        return currentComment;
    }

    /**
     * Replaces the held row and immediately refreshes the cached fields from it.
     */
    public void setCurrentComment(AVObject currentComment) {
        this.currentComment = currentComment;
        analysis();
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public int getPageCapacity() {
        return pageCapacity;
    }

    public void setPageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setOnSendCommentCallback(OnCompleteCallback onSendCommentCallback) {
        this.onSendCommentCallback = onSendCommentCallback;
    }

    public void setOnReadCommentListCallback(Voice.OnCompleteAVObjectListCallback onReadCommentListCallback) {
        this.onReadCommentListCallback = onReadCommentListCallback;
    }

    public void setOnReadCommentListFailedCallback(OnCompleteCallback onReadCommentListFailedCallback) {
        this.onReadCommentListFailedCallback = onReadCommentListFailedCallback;
    }

    public void setOnSendCommentFailedCallback(OnCompleteCallback onSendCommentFailedCallback) {
        this.onSendCommentFailedCallback = onSendCommentFailedCallback;
    }
}
