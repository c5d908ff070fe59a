/*
 * Wraps one record of the AVOS Cloud "Message" class. Setters fill the fields and sendMessage
 * copies them into a new AVObject and saves it in the background. setCurrentMessage takes an
 * existing AVObject and copies its fields back through analysis. readMessageList and
 * readMessageCount query messages whose target is the logged-in user's object id. Their results go
 * to callbacks, which run only when the query succeeds.
 */
package com.elranor.skyisland.entity;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.elranor.skyisland.util.OnCompleteCallback;

import java.util.List;

/**
 * 消息类
 */


public class Message {
	/** 创建者 */
	private String creator = null;
	
	/** 消息内容 */
	private String content = null;
	
	/** 目标objectID */
	private String target = null;
	
	/** 昵称 */
	private String nikename = null;
	
	/** 头像圖片 */
	private String head_pic = null;
	
	/** 語音 */
	private String voice = null;
	
	/** 类别 */
	private String type = null;
	
	/** 分页容量 */
	private int pageCapacity = 0;
	
	/** 当前消息 */
	private AVObject currentMessage = null;
	
	/** 发送消息回調 */
	private OnCompleteCallback onSendMessageCallback = null;
	
	/** 读取消息列表回調 */
	private Voice.OnCompleteAVObjectListCallback onReadMessageListCallback = null;
	
	/** 
     * 发送消息
     */
	public void sendMessage(){
		// Each send builds a fresh object and stores it as currentMessage, replacing any message
		// set earlier. Fields left null are stored as null.
		currentMessage = new AVObject("Message");
		currentMessage.put("creator", creator);
		currentMessage.put("content", content);
		currentMessage.put("nikename", nikename);
		currentMessage.put("head_pic", head_pic);
		currentMessage.put("target", target);
		currentMessage.put("voice", voice);
		currentMessage.put("type", type);
		// On success the send callback runs if one is set. On failure only a warning is logged and
		// no callback runs.
		currentMessage.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null){
					if (onSendMessageCallback != null){
						onSendMessageCallback.callback();
					}
				}
				else {
					Log.w("*****","sendMessage error");
				}
			}
		});
	}
	
	/** 
     * 拉去消息列表
     */
	public void readMessageList(int pageNumber,int startLocation,int count){
		AVQuery<AVObject> query = new AVQuery<AVObject>("Message");
		// Needs a logged-in user: if getCurrentUser() returns null, this line throws a
		// NullPointerException before any query is sent.
		query.whereEqualTo("target", AVUser.getCurrentUser().getObjectId());
		query.orderByDescending("createdAt");
		query.limit(count);
		// Skips pageCapacity × pageNumber + startLocation of the newest messages. For example
		// capacity 10, page 2 and start 3 skip 23, then up to count messages come back. With
		// pageCapacity left at 0, only startLocation counts.
		query.skip(getPageCapacity()*pageNumber+startLocation);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null){
					if (onReadMessageListCallback != null){
						onReadMessageListCallback.callback(list);
					}
				}
				else {
					e.printStackTrace();
					Log.w("*****","readMessageList error");
				}
			}
		});
	}

	/** 
     * 拉去消息数量
     */
	public void readMessageCount(final GetCountCallback getCountCallback){
		AVQuery<AVObject> query = AVQuery.getQuery("Message");
		query.whereEqualTo("target", AVUser.getCurrentUser().getObjectId());
		// Messages the user sent to themselves are left out of the count.
		query.whereNotEqualTo("creator", AVUser.getCurrentUser().getObjectId());
		query.countInBackground(new CountCallback() {
			
			@Override
			public void done(int count, AVException e) {
				// On an error the callback is never called.
				if( e==null ){
					getCountCallback.callback(count);
				}
			}
		});
	}
	
	/** 
     * .解析消息
     */
	public void analysis(){
		// Needs currentMessage to be set. A field holding a non-String value makes its cast throw
		// ClassCastException.
		creator = (String) currentMessage.get("creator");
		content = (String) currentMessage.get("content");
		target = (String) currentMessage.get("target");
		nikename = (String) currentMessage.get("nikename");
		head_pic = (String) currentMessage.get("head_pic");
		voice = (String) currentMessage.get("voice");
		type = (String) currentMessage.get("type");
	}
	
	
	/** 
     * 获得当前消息
     */
	public AVObject getCurrentMessage() {
        return currentMessage;
    }

	/** 
     * 设置当前消息
     */
    public void setCurrentMessage(AVObject currentMessage) {
        this.currentMessage = currentMessage;
        // Setting a message at once overwrites all seven fields with that message's values.
        analysis();
    }

	/** 
     * 获得创建者
     */
	public String getCreator() {
        return creator;
    }



	/** 
     * 设置创建者
     */
    public void setCreator(String creator) {
        this.creator = creator;
    }



	/** 
     * .获得内容
     */
	public String getContent() {
        return content;
    }



	/** 
     * .设置内容
     */
    public void setContent(String content) {
        this.content = content;
    }



	/** 
     * 获得目标objectID
     */
	public String getTarget() {
        return target;
    }



	/** 
     * 设置目标objectID
     */
    public void setTarget(String target) {
        this.target = target;
    }
	/** 
     * 获得页面容量
     */
	public int getPageCapacity() {
		return pageCapacity;
	}

	/** 
     * 设置页面容量
     */
	public void setPageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
	}

	/** 
     * .获得昵称
     */
	public String getNikename() {
		return nikename;
	}

	
	/** 
     * .设置昵称
     */
	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	/** 
     * .获得圖片
     */
	public String getHead_pic() {
		return head_pic;
	}

	/** 
     * .設置圖片
     */
	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	/** 
     * ..获得語音的objectID
     */
	public String getVoice() {
		return voice;
	}

	/** 
     * ...设置語音的objectID 
     */
	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** 
     * ...设置发送消息回調
     */
	
	public void setOnSendMessageCallback(OnCompleteCallback onSendMessageCallback) {
		this.onSendMessageCallback = onSendMessageCallback;
	}

	/** 
     * ....设置读取消息列表回調 
     */
	public void setOnReadMessageListCallback(
			Voice.OnCompleteAVObjectListCallback onReadMessageListCallback) {
		this.onReadMessageListCallback = onReadMessageListCallback;
	}
	
	/**
	 * Receives the count from readMessageCount, and only when the query succeeds.
	 */
	public interface GetCountCallback{
		public abstract void callback(int count);
	}
}
