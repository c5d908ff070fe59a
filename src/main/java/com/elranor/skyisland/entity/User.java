/*
 * Wraps one user account on the AVOS cloud backend: it keeps profile fields locally and offers
 * methods that sign up, log in, edit the profile, follow or unfollow, and count or list followers
 * and followees. Every remote call runs in the background, and its outcome goes to an optional
 * listener field, so a caller sets the listener before starting the call. The currentUser field is
 * the state most methods share. login, readUserById and setCurrentUser fill it and copy its values
 * into the local fields, register creates it, and the change and save methods write to it. follow
 * and unfollow act on the SDK's logged-in user instead.
 */
package com.elranor.skyisland.entity;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.elranor.skyisland.util.OnCompleteCallback;

import java.util.List;

public class User {
	//注册登录需要的字段
	private AVFile   userBackground=null;
	/**
	 * Filled only by analysis from the "user_bg" key. changeUserBackground does not update it.
	 */
	private String   userBackgroundUrl="";
	/**
	 * login uses username and password directly. register also stores the username as the account
	 * email.
	 */
	private String   username = null;
	private String   password = null;
	private String   email=null;
	private String   gender=null;
	private String   nickname=null;
	private String   deviceid="";
	private String   badge="";
	private String   intro="";
	private String   address ="";
	/**
	 * Image file uploaded by changeHeadPicture and saveImproveInformation. head_pic_url holds the
	 * resulting URL string, which getHead_pic returns.
	 */
	private AVFile   head_pic=null;
	private String   head_pic_url=null;
	/**
	 * These three counters are written into new accounts at sign-up. The count queries overwrite
	 * followernumber, followeenumber and recordnumber.
	 */
	private int      recordnumber=0;
	private int      followernumber=0;
	private int      followeenumber=0;
	private String facebookAccessToken= "";
	/**
	 * Page size used by readFollower and readFollowee to compute the skip. With the default of 0,
	 * the skip equals startLocation.
	 */
	private int pageCapacity =0;
	/**
	 * The backend record that the change and save methods write to. login, readUserById and
	 * setCurrentUser set it, register creates it, and logout clears it.
	 */
	private AVUser currentUser=null;
	
	/**
	 * Each listener starts as null and is checked before it is called, so leaving one unset just
	 * drops that outcome. Many failures have no listener and are only logged.
	 */
	private OnCompleteCallback onLoginCallback=null;
	private OnLoginFieldCallback onLoginFailedCallback=null;
	private OnCompleteCallback onRegisterCallback=null;
	private OnRegisterFieldCallback onRegisterFailedCallback=null;
	private OnCompleteCallback onChangeInformationCallback=null;
	private OnCompleteCallback onChangeHeadPictureCallback=null;
	private OnCompleteCallback onFollowCallback=null;
	private OnCompleteCallback onFollowFailedCallback=null;
	private OnCompleteCallback onUnfollowCallback=null;
	private OnCompleteCallback onUnfollowFailedCallback=null;
	private OnCompleteCallback onGetUserByIdCallback=null;
	private OnCompleteCallback onGetUserByIdFailedCallback=null;
	private OnCompleteUserListCallback onReadFollowerCallback=null;
	private OnCompleteUserListCallback onReadFolloweeCallback=null;
	private OnCompleteCallback onExistThisNikenameCallback=null;
	private OnCompleteCallback onNotExistNikenameCallback=null;
	private OnCompleteCallback onSaveImproveInformationCallback=null;
	private OnCompleteCallback onReloginCallback=null;
	private OnLoginFieldCallback onReloginFailedCallback=null;
	private OnCompleteCallback onFetchUserData=null;
	private OnCompleteCallback onreadFollowerNumCallback=null;
	private OnCompleteCallback onreadFolloweeNumCallback=null;
	private OnCompleteCallback onChangeUserBackgroundCallback=null;
	private OnCompleteCallback onChangeIntroCallback=null;
	private OnCompleteCallback onReadVoiceNumCallback=null;
	
	public void setOnChangeIntroCallback(OnCompleteCallback onChangeIntroCallback) {
		this.onChangeIntroCallback = onChangeIntroCallback;
	}

	public User(){
	};
	
	
	/**
	 * Signs in with the username and password fields. It branches on the returned user rather than
	 * on the exception. On success, setCurrentUser copies the account's values into this object
	 * before onLoginCallback runs.
	 */
	public void login()
	{
		AVUser.logInInBackground(username, password, new LogInCallback<AVUser>() {
			@Override
			public void done(AVUser avUser, AVException e) {
				if(avUser!=null)
				{
					setCurrentUser(avUser);
					if(onLoginCallback!=null)
					onLoginCallback.callback();
				}
				else
				{
					// The failure listener receives the SDK exception so the caller can inspect
					// it.
					if(onLoginFailedCallback!=null)
						onLoginFailedCallback.callback(e);						
				}
			}
		});
	}
	
	/**
	 * Needs a logged-in SDK user, because it reads that user's objectId at once. It reloads that
	 * user's record from the server and installs it as the SDK's current user. It does not touch
	 * this object's currentUser or local fields. A failure is only logged.
	 */
	public void fetchUserData(){
		AVQuery<AVUser> query = AVUser.getQuery();
		query.whereEqualTo("objectId", AVUser.getCurrentUser().getObjectId());
		query.getFirstInBackground(new GetCallback<AVUser>(){

			@Override
			public void done(AVUser avUser, AVException e) {
				if(e == null){
					AVUser.changeCurrentUser(avUser,false);
					if(onFetchUserData!=null){
						onFetchUserData.callback();
					}
				}else{
					e.printStackTrace();
					Log.w("*****", "fetchUserData error");
				}
			}
			
		});
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public void logout()
	{
		AVUser.logOut(); 
		currentUser = null;
	}
	
	/**
	 * Sign-up happens in two steps. First the account is created, then a "UserVariable" row is
	 * saved with the same three counters. onRegisterCallback fires only after both saves succeed.
	 * If the second save fails, only a log line is written.
	 */
	public void register()
	{
		currentUser=new AVUser();// 新建 AVUser 对象实例
		currentUser.setUsername(username);  // 设置用户名
		currentUser.setPassword(password);  // 设置密码
		// The username doubles as the email address here.
		currentUser.setEmail(username);	  	// 设置邮箱
		currentUser.put("recordnumber", recordnumber);
		currentUser.put("followernumber", followernumber);
		currentUser.put("followeenumber", followeenumber);
		currentUser.signUpInBackground(new SignUpCallback() {
		    public void done(AVException e) {
		        if (e == null) {			        	
	        		AVObject userClass = new AVObject("UserVariable");
	        		// The objectId exists only once sign-up has succeeded, so this row can only be
	        		// built inside the callback.
	        		userClass.put("userid", currentUser.getObjectId());
	        		userClass.put("recordnumber", recordnumber);
	        		userClass.put("followeenumber", followeenumber);
	        		userClass.put("followernumber", followernumber);
	        		userClass.saveInBackground(new SaveCallback(){
						@Override
						public void done(AVException e) {
							if(e==null){
								if (onRegisterCallback!=null) {
									onRegisterCallback.callback();				
								} 
							}
							else
								Log.w("*****", "register error 1");
						}	        			
	        		});			        	
		        } else {
		            if (onRegisterFailedCallback!=null) {
		            	onRegisterFailedCallback.callback(e);
						} 
		        }
		    }
		});
	}
	
	/**
	 * Same two-step sign-up as register, except that no email is set on the account.
	 */
	public void registerFacebook(){
		currentUser=new AVUser();// 新建 AVUser 对象实例
		currentUser.setUsername(username);  // 设置用户名
		currentUser.setPassword(password);  // 设置密码
		currentUser.put("recordnumber", recordnumber);
		currentUser.put("followernumber", followernumber);
		currentUser.put("followeenumber", followeenumber);
		currentUser.signUpInBackground(new SignUpCallback() {
		    public void done(AVException e) {
		        if (e == null) {			        	
	        		AVObject userClass = new AVObject("UserVariable");
	        		userClass.put("userid", currentUser.getObjectId());
	        		userClass.put("recordnumber", recordnumber);
	        		userClass.put("followeenumber", followeenumber);
	        		userClass.put("followernumber", followernumber);
	        		userClass.saveInBackground(new SaveCallback(){
						@Override
						public void done(AVException e) {
							if(e==null){
								if (onRegisterCallback!=null) {
									onRegisterCallback.callback();				
								} 
							}
							else
								Log.w("*****", "register error 1");
						}	        			
	        		});			        	
		        } else {
		            if (onRegisterFailedCallback!=null) {
		            	onRegisterFailedCallback.callback(e);
						} 
		        }
		    }
		});
	}
	
	/**
	 * Needs currentUser to be set. The save result is ignored, so a failure is silent.
	 */
	public void saveFacebookAccessToken(String token){
		currentUser.put("facebook_access_token", token);
		currentUser.saveInBackground(new SaveCallback(){

			@Override
			public void done(AVException e) {
			}
			
		});
	}
	
	/**
	 * Stores the token and the id on currentUser in one save. As with saveFacebookAccessToken, the
	 * result is ignored.
	 */
	public void saveFacebookAccessTokenAndId(String token, String id){
		currentUser.put("facebook_access_token", token);
		currentUser.put("facebook_id", id);
		currentUser.saveInBackground(new SaveCallback(){

			@Override
			public void done(AVException e) {
			}
			
		});
	}
	
	/**
	 * Writes head_pic_url straight to "head_pic" as a string, with no upload. changeHeadPicture
	 * differs: it uploads a file first.
	 */
	public void changeFacebookInformation(){
		currentUser.put("head_pic", head_pic_url);
		currentUser.put("gender", gender);
		currentUser.put("nickname", nickname);
		currentUser.saveInBackground(new SaveCallback(){
			@Override
			public void done(AVException e) {
				if(e==null){
					if(onChangeInformationCallback !=null){
						onChangeInformationCallback.callback();
					}
				}else{
					Log.w("*****", "ChangeInformation error");
				}
			}
		});
	}
	
	/**
	 * Pushes the local email, gender and nickname fields to currentUser. Set them first, since
	 * they are sent exactly as they are held here.
	 */
	public void changeInformation()
	{
		currentUser.put("email", email);
		currentUser.put("gender", gender);
		currentUser.put("nickname", nickname);
		currentUser.saveInBackground(new SaveCallback(){
			@Override
			public void done(AVException e) {
				if(e==null){
					if(onChangeInformationCallback !=null){
						onChangeInformationCallback.callback();
					}
				}else{
					Log.w("*****", "ChangeInformation error");
				}
			}
		});
	}
	
	/**
	 * Saves only the local intro value. A failure logs the exception message.
	 */
	public void changeIntro(){
		currentUser.put("intro", intro);
		currentUser.saveInBackground(new SaveCallback(){
			@Override
			public void done(AVException e) {
				if(e==null){
					if(onChangeIntroCallback!=null){
						onChangeIntroCallback.callback();
					}
				}else{
					Log.e("introerror", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * The file must be uploaded first, because its URL exists only after the upload succeeds. For
	 * that reason the profile save is nested in the upload callback.
	 */
	public void changeUserBackground(){
		userBackground.saveInBackground(new SaveCallback(){
			@Override
			public void done(AVException e) {
				if(e==null){
					// Only the remote "user_bg" key changes here. The local userBackgroundUrl
					// keeps its old value until analysis runs again.
					currentUser.put("user_bg", userBackground.getUrl());
					currentUser.saveInBackground(new SaveCallback(){
						@Override
						public void done(AVException e) {
							if(e==null){
								if(onChangeUserBackgroundCallback!=null){
									onChangeUserBackgroundCallback.callback();
								}
							}else{
								Log.e("userUpLoadError", e.getMessage());
							}
						}			
					});					
				}else{
					Log.e("userBackgroundError", e.getMessage());
				}
			}
			
		});
	}
	
	
	public String getUserBackgroundUrl(){
		return userBackgroundUrl;
	}
	
	public void setUserBackground(AVFile userBackground){
		this.userBackground=userBackground;
	}
	
	/**
	 * Two saves run in sequence, upload first and then profile, for the same reason as in
	 * changeUserBackground.
	 */
	public void changeHeadPicture()
	{
		head_pic.saveInBackground(new SaveCallback(){
			@Override
			public void done(AVException e) {
				if(e==null){
					currentUser.put("head_pic", head_pic.getUrl());					
					currentUser.saveInBackground(new SaveCallback(){      
						@Override
						public void done(AVException e) {
							if(e==null){
								// Updating the local URL only after the profile save succeeds
								// keeps getHead_pic in line with what the server holds.
								setHead_pic_url(head_pic.getUrl());
								if (onChangeHeadPictureCallback!=null) {
									onChangeHeadPictureCallback.callback();
								}
							}
							else
							{
								Log.w("*****", "changeHeadPicture error");
							}
						}
					});					
				}else{
					Log.w("*****", "changeHeadPicture error");
				}
			}
			
		});
	}
	
	/**
	 * Uploads head_pic, then writes seven profile fields from local state in a single save.
	 * head_pic must be set even if only the text fields changed, or the method fails before saving
	 * anything.
	 */
	public void saveImproveInformation()
	{
		head_pic.saveInBackground(new SaveCallback(){
			@Override
			public void done(AVException e) {
				if(e==null){
					currentUser.put("head_pic", head_pic.getUrl());	
					currentUser.put("nickname", nickname);
					currentUser.put("gender", gender);
					currentUser.put("intro", intro);
					currentUser.put("address", address);
					currentUser.put("deviceid", deviceid);
					currentUser.put("badge", badge);
					
					currentUser.saveInBackground(new SaveCallback(){      
						@Override
						public void done(AVException e) {
							if(e==null){
								if (onSaveImproveInformationCallback!=null) {
									onSaveImproveInformationCallback.callback();
								}
							}
							else
							{
								Log.w("*****", "saveImproveInformation error2");
							}
						}
					});					
				}else{
					Log.w("*****", "saveImproveInformation error1");
				}
			}
			
		});
	}
	
	/**
	 * Copies profile values from a generic AVObject. The username comes from its "name" key.
	 * currentUser, the counters, the background URL and the token are left as they were.
	 */
	public void setAVObjectUser(AVObject currentUser)
	{
		username=(String) currentUser.get("name");
		email=(String) currentUser.get("email");
		nickname=(String) currentUser.get("nickname");
		head_pic_url=(String) currentUser.get("head_pic");
		
		gender=(String) currentUser.get("gender");
		address=(String) currentUser.get("address");
		intro=(String) currentUser.get("intro");
		deviceid=(String) currentUser.get("deviceid");
		badge=(String) currentUser.get("badge");
	}
	
	/**
	 * Refreshes every local field from currentUser, so currentUser must be non-null.
	 */
	private void analysis()	{
		username=currentUser.getUsername();
		email=currentUser.getEmail();
		nickname=(String) currentUser.get("nickname");
		head_pic_url=(String) currentUser.get("head_pic");
		
		gender=(String) currentUser.get("gender");
		address=(String) currentUser.get("address");
		intro=(String) currentUser.get("intro");
		deviceid=(String) currentUser.get("deviceid");
		badge=(String) currentUser.get("badge");
		// Read through Number so the value converts whatever numeric type the backend returns. For
		// example, a stored 3 yields 3.
		recordnumber=((Number) currentUser.get("recordnumber")).intValue();
		userBackgroundUrl=(String) currentUser.get("user_bg");
		facebookAccessToken=(String) currentUser.get("facebook_access_token");
	}
	
	/**
	 * Follows the target with the SDK's logged-in user. On success it looks up the target, fires
	 * onFollowCallback, and then creates a "follow" Message unless one from this creator to this
	 * target already exists.
	 */
	public void follow(final String userObjectId)
	{
		AVUser.getCurrentUser().followInBackground(userObjectId, new FollowCallback(){

			@Override
			public void done(AVObject object, AVException e) {
				
				if(e==null)
				{
					 // If this lookup of the target fails, the failure listener fires even though
					 // the follow itself went through.
					 AVQuery<AVUser> query = AVUser.getQuery();
				     query.whereEqualTo("objectId", userObjectId);
				     query.getFirstInBackground(new GetCallback<AVUser>(){
						@Override
						public void done(AVUser avObject, AVException e) {
							if(e == null){
								if (onFollowCallback!=null) {							
									onFollowCallback.callback();						
								} 
								//保存到服务器
								
								AVQuery<AVObject> query = new AVQuery<AVObject>("Message");
					            // A follow Message from this creator to this target stops a new one
					            // being sent, so following the same user again does not add a
					            // second message.
					            query.whereEqualTo("creator", AVUser.getCurrentUser().getObjectId());
					            query.whereEqualTo("target", userObjectId);
					            query.whereEqualTo("type", "follow");
					            query.getFirstInBackground(new GetCallback<AVObject>(){

									@Override
									public void done(AVObject avObject, AVException e) {
										if(e == null){
											// A new message is sent only when the query returns no
											// error and no object.
											if(avObject == null){
												AVUser user = AVUser.getCurrentUser();
										        Message message = new Message();
										        message.setCreator(user.getObjectId());
										        message.setContent("评论内容");
										        message.setNikename((String)user.get("nickname"));
										        message.setHead_pic((String)user.get("head_pic"));
										        message.setType("follow");
										        message.setTarget(userObjectId);
										        message.setVoice("");
										        // The send listener only logs, so a failed send
										        // stays unnoticed here.
										        message.setOnSendMessageCallback(new OnCompleteCallback(){

													@Override
													public void callback() {
														Log.w("*****", "send message success!");
													}
										        	
										        });
										        message.sendMessage();
											}
											else
												Log.w("*******", "message exist");
										}
										else{
											e.printStackTrace();
											Log.w("*******", "addLike error3");
										}
									}
					            });
							}
							else{
								if(onFollowFailedCallback!=null)
									onFollowFailedCallback.callback();
								e.printStackTrace();
								Log.w(this.toString(), "follow_error");
							}
						}		
				     });
				}
				else if(e.getCode() == 137)
				{
					// A follow error with code 137 counts as success. It skips the target lookup
					// and the message step.
					if(onFollowCallback!=null)
						onFollowCallback.callback();	
				}
				else
				{
					if(onFollowFailedCallback!=null)
						onFollowFailedCallback.callback();	
					e.printStackTrace();
					Log.w(this.toString(),"follow");
				}			
			}			
		});
	}
	
	/**
	 * Unfollows with the SDK's logged-in user. Any existing follow Message is left in place.
	 */
	public void unfollow(final String userObjectId)
	{
		AVUser.getCurrentUser().unfollowInBackground(userObjectId, new FollowCallback(){

			@Override
			public void done(AVObject object, AVException e) {
				if(e==null){
					if(e==null)
					{
						if (onUnfollowCallback!=null) {
							onUnfollowCallback.callback();
						} 
					}
					else
					{
						if(onUnfollowFailedCallback!=null)
							onUnfollowFailedCallback.callback();
						e.printStackTrace();
						Log.w(this.toString(),"unfollow_error");
					}
				}
				else{
					if(onUnfollowFailedCallback!=null)
						onUnfollowFailedCallback.callback();
					e.printStackTrace();
					Log.w(this.toString(), "unfollow");
				}
			}
			
		});
	}
	
	
	/**
	 * Pages through the users who follow userObjectId. The skip is
	 * pageCapacity*pageNumber+startLocation. For example, with a capacity of 20, page 2, start 5
	 * and count 10, it skips 45 records and returns up to 10.
	 */
	public void readFollower(final String userObjectId,final int pageNumber,final int startLocation,final int count){
		AVQuery<AVUser> followerQuery = AVUser.followerQuery(userObjectId, AVUser.class);
		followerQuery.include("follower");
		followerQuery.setLimit(count);
		followerQuery.setSkip(getPageCapacity()*pageNumber+startLocation);
		followerQuery.findInBackground(new FindCallback<AVUser>(){

			@Override
			public void done(List<AVUser> parseObjects, AVException parseException) {
				if(parseException==null){
					if(onReadFollowerCallback!=null)
						onReadFollowerCallback.callback(parseObjects);
				}else{
					// On failure no listener fires, so a caller waiting for a list gets nothing.
					Log.w(this.toString(), "readfollower");
				}
			}
			
		});
	}
	
	/**
	 * Same paging as readFollower, over the users that userObjectId follows. Results go to
	 * onReadFolloweeCallback, which isFollowee shares, so a caller must tell the two apart itself.
	 */
	public void readFollowee(final String userObjectId,final int pageNumber,final int startLocation,final int count){
		AVQuery<AVUser> followeeQuery = AVUser.followeeQuery(userObjectId, AVUser.class);
		followeeQuery.include("followee");
		followeeQuery.setLimit(count);
		followeeQuery.setSkip(getPageCapacity()*pageNumber+startLocation);
		followeeQuery.findInBackground(new FindCallback<AVUser>(){

			@Override
			public void done(List<AVUser> parseObjects, AVException parseException) {
				if(parseException==null){
					if(onReadFolloweeCallback!=null)
						onReadFolloweeCallback.callback(parseObjects);
				}else{
					Log.w(this.toString(), "readfollowee");
				}
			}
			
		});
	}
	
	/**
	 * Stores the count in followernumber before notifying, so the listener can read it through
	 * getFollowernumber.
	 */
	public void readFollowerNum(String userObjectId){
		AVQuery<AVUser> followerQuery = AVUser.followerQuery(userObjectId, AVUser.class);
		followerQuery.include("follower");
		followerQuery.countInBackground(new CountCallback(){
			@Override
			public void done(int count, AVException e) {
				if(e == null){
					followernumber = count;
					if(onreadFollowerNumCallback!=null){
						onreadFollowerNumCallback.callback();
					}
				}else{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Stores the count in followeenumber before notifying, so the listener can read it through
	 * getFolloweenumber.
	 */
	public void readFolloweeNum(String userObjectId){
		AVQuery<AVUser> followeeQuery = AVUser.followeeQuery(userObjectId, AVUser.class);
		followeeQuery.include("followee");
		followeeQuery.countInBackground(new CountCallback(){
			@Override
			public void done(int count, AVException e) {
				if(e==null){
					followeenumber = count;
					if(onreadFolloweeNumCallback!=null){
						onreadFolloweeNumCallback.callback();
					}
				}else{
					e.printStackTrace();
				}
			}	
		});
	}
	
	/**
	 * Counts the "worklist" entries of the given user that have "permission" set to true. The
	 * given user must hold a non-null currentUser. The count goes into this object's recordnumber,
	 * not the passed user's.
	 */
	public void readVoiceNumByUser(User user){
		AVRelation<AVObject> relation = user.getCurrentUser().getRelation("worklist");  
	    AVQuery<AVObject> query = relation.getQuery();
	    query.whereEqualTo("permission", true);
	    query.orderByDescending("createdAt");
	    query.countInBackground(new CountCallback(){
			@Override
			public void done(int count, AVException e) {
				if(e==null){
					recordnumber = count;
					if(onReadVoiceNumCallback!=null){
						onReadVoiceNumCallback.callback();
					}
				}else{
					Log.w("*****","readVoiceListByUser error");
				}
			}  	
	    });
	}
	
	public void setOnChangeUserBackgroundCallback(
			OnCompleteCallback onCompleteCallback) {
		this.onChangeUserBackgroundCallback=onCompleteCallback;
	}
	
	/**
	 * Fetches the followee list of userObjectId with no paging and hands it to
	 * onReadFolloweeCallback. The caller has to check the list for the user it cares about.
	 */
	public void isFollowee(String userObjectId)
	{
		AVQuery<AVUser> followeeQuery = AVUser.followeeQuery(userObjectId, AVUser.class);
		followeeQuery.include("followee");
		followeeQuery.findInBackground(new FindCallback<AVUser>(){

			@Override
			public void done(List<AVUser> parseObjects, AVException e) {
				if(e==null){
					if(onReadFolloweeCallback!=null)
						onReadFolloweeCallback.callback(parseObjects);					
				}else{
					Log.w(this.toString(), "readfollowee");
				}
			}
			
		});
	}
	
	/**
	 * On success this object switches to the fetched user through setCurrentUser. Later change and
	 * save calls then write to that user's record.
	 */
	public void readUserById(String objectId)
	{
		AVQuery<AVUser> query = AVUser.getQuery();
		query.whereEqualTo("objectId", objectId);
		query.getFirstInBackground(new GetCallback<AVUser>(){
			@Override
			public void done(AVUser avObject, AVException e) {
				if(e==null){
					setCurrentUser(avObject);
					if (onGetUserByIdCallback!=null) {
						onGetUserByIdCallback.callback();
					} 
				}
				else{
					if(onGetUserByIdFailedCallback!=null)
						onGetUserByIdFailedCallback.callback();
					Log.w(this.toString(), "getAUserById_error");
				}
			}		
		});
	}
	
	/**
	 * A null result means no user has this nickname and an object means one exists. Query errors
	 * only log, so neither listener fires.
	 */
	public void readNikeName(String nikename)
	{
		AVQuery<AVUser> query = AVUser.getQuery();
		query.whereEqualTo("nickname", nikename);
		query.getFirstInBackground(new GetCallback<AVUser>(){
			@Override
			public void done(AVUser avObject, AVException e) {
				if(e==null){
					if(avObject==null)
					{
						if(onNotExistNikenameCallback!=null)
							onNotExistNikenameCallback.callback();
					}
					else
					{
						if(onExistThisNikenameCallback!=null)
							onExistThisNikenameCallback.callback();
					}
				}
				else{
					Log.w(this.toString(), "readNikeName_error");
				}
			}		
		});
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	public String getPassword() 
	{
		return password;
	}
	public void setPassword(String password) 
	{
		this.password = password;
	}
	public String getEmail() 
	{
		return email;
	}
	public void setEmail(String email) 
	{
		this.email = email;
	}
	
	public String getGender() 
	{
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the URL string, whereas setHead_pic takes an upload file.
	 */
	public String getHead_pic() {
		return head_pic_url;
	}

	public void setHead_pic(AVFile head_pic) {
		this.head_pic = head_pic;
	}

	public AVUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * Calls analysis at once, so a null argument is not allowed. The local fields are overwritten
	 * with the account's values.
	 */
	public void setCurrentUser(AVUser currentUser) {
		this.currentUser = currentUser;
		analysis();
	}
	

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setHead_pic_url(String head_pic_url) {
		this.head_pic_url = head_pic_url;
	}
	
	/**
	 * Page size read by readFollower and readFollowee when they compute the skip.
	 */
	public int getPageCapacity() {
		return pageCapacity;
	}

	public void setPageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
	}

	public int getRecordnumber() {
		return recordnumber;
	}

	public void setRecordnumber(int recordnumber) {
		this.recordnumber = recordnumber;
	}

	public int getFollowernumber() {
		return followernumber;
	}

	public void setFollowernumber(int followernumber) {
		this.followernumber = followernumber;
	}

	public int getFolloweenumber() {
		return followeenumber;
	}

	public void setFolloweenumber(int followeenumber) {
		this.followeenumber = followeenumber;
	}
	
	public void setOnLoginCallback(OnCompleteCallback onLoginCallback) {
		this.onLoginCallback = onLoginCallback;
	}

	public void setOnRegisterCallback(OnCompleteCallback onRegisterCallback) {
		this.onRegisterCallback = onRegisterCallback;
	}

	public void setOnChangeInformationCallback(
			OnCompleteCallback onChangeInformationCallback) {
		this.onChangeInformationCallback = onChangeInformationCallback;
	}

	public void setOnChangeHeadPictureCallback(
			OnCompleteCallback onChangeHeadPictureCallback) {
		this.onChangeHeadPictureCallback = onChangeHeadPictureCallback;
	}

	public void setOnFollowCallback(OnCompleteCallback onFollowCallback) {
		this.onFollowCallback = onFollowCallback;
	}

	public void setOnUnfollowCallback(OnCompleteCallback onUnfollowCallback) {
		this.onUnfollowCallback = onUnfollowCallback;
	}
	
	
	public void setOnFollowFailedCallback(OnCompleteCallback onFollowFailedCallback) {
		this.onFollowFailedCallback = onFollowFailedCallback;
	}

	public void setOnUnfollowFailedCallback(
			OnCompleteCallback onUnfollowFailedCallback) {
		this.onUnfollowFailedCallback = onUnfollowFailedCallback;
	}

	public void setOnReadFollowerCallback(
			OnCompleteUserListCallback onReadFollowerCallback) {
		this.onReadFollowerCallback = onReadFollowerCallback;
	}

	public void setOnReadFolloweeCallback(
			OnCompleteUserListCallback onReadFolloweeCallback) {
		this.onReadFolloweeCallback = onReadFolloweeCallback;
	}

	public void setOnGetUserByIdCallback(OnCompleteCallback onGetUserByIdCallback) {
		this.onGetUserByIdCallback = onGetUserByIdCallback;
	}

	public void setOnGetUserByIdFailedCallback(
			OnCompleteCallback onGetUserByIdFailedCallback) {
		this.onGetUserByIdFailedCallback = onGetUserByIdFailedCallback;
	}

	public void setOnRegisterFailedCallback(
			OnRegisterFieldCallback onRegisterFailedCallback) {
		this.onRegisterFailedCallback = onRegisterFailedCallback;
	}

	public void setOnLoginFailedCallback(OnLoginFieldCallback onLoginFailedCallback) {
		this.onLoginFailedCallback = onLoginFailedCallback;
	}

	public void setOnExistThisNikenameCallback(
			OnCompleteCallback onExistThisNikenameCallback) {
		this.onExistThisNikenameCallback = onExistThisNikenameCallback;
	}

	public void setOnNotExistNikenameCallback(
			OnCompleteCallback onNotExistNikenameCallback) {
		this.onNotExistNikenameCallback = onNotExistNikenameCallback;
	}
	
	public void setOnSaveImproveInformationCallback(
			OnCompleteCallback onSaveImproveInformationCallback) {
		this.onSaveImproveInformationCallback = onSaveImproveInformationCallback;
	}
	
	public void setOnReloginCallback(OnCompleteCallback onReloginCallback) {
		this.onReloginCallback = onReloginCallback;
	}

	public void setOnReloginFailedCallback(OnLoginFieldCallback onReloginFailedCallback) {
		this.onReloginFailedCallback = onReloginFailedCallback;
	}
	
	public void setOnFetchUserData(OnCompleteCallback onFetchUserData) {
		this.onFetchUserData = onFetchUserData;
	}

	public void setOnReadFolloweeNumCallback(
			OnCompleteCallback onreadFolloweeNumCallback) {
		this.onreadFolloweeNumCallback = onreadFolloweeNumCallback;
	}

	public void setOnReadFollowerNumCallback(
			OnCompleteCallback onreadFollowerNumCallback) {
		this.onreadFollowerNumCallback = onreadFollowerNumCallback;
	}	
	
	public void setOnReadVoiceNumCallback(
			OnCompleteCallback onReadVoiceNumCallback) {
		this.onReadVoiceNumCallback = onReadVoiceNumCallback;
	}	

	/**
	 * Failure listener for register and registerFacebook. It receives the SDK exception.
	 */
	public interface OnRegisterFieldCallback{  
		public void callback(AVException parseException);   
	}
	/**
	 * Failure listener for login. It receives the SDK exception.
	 */
	public interface OnLoginFieldCallback{  
		public void callback(AVException parseException);   
	}
	/**
	 * Receives the user list from readFollower, readFollowee or isFollowee.
	 */
	public interface OnCompleteUserListCallback{  
		public void callback(List<AVUser> parseObject);    
	}
}
