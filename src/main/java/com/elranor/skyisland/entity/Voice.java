/*
 * Wraps one "Voice" record on the LeanCloud (AVOS) backend together with the client-side steps
 * that create, list, count and download it. Uploads run as a chain of nested background saves: the
 * audio file, the cover, the record itself, and then the current user's worklist relation. The
 * list readers build AVQuery objects and pass the found rows to caller-set listener fields, some
 * of which several readers share. Counter and relation changes and the file download all act on
 * currentVoice, so setCurrentVoice (or a finished sendVoice) must come first. Parcelable support
 * carries the display fields and identifiers, but not the live AVFile or AVObject.
 */
package com.elranor.skyisland.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.elranor.skyisland.util.OnCompleteCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a work's fields for display or upload, plus one listener field per async outcome; each
 * listener may be left null, and every call site checks for null before firing it.
 */
public class Voice implements Parcelable {

	/**
	 * Filled from the record by analysis, stored on upload, and used as the target of the like
	 * message in addLike.
	 */
	private String publisher = null; // Id of User

	private String description = null;

	/**
	 * Must be set before sendVoice, getVoice_file, isVoiceFileExist or writeToParcel, since each
	 * of them calls getUrl or a save on it.
	 */
	private AVFile voice_file = null;

	private int views = 0;

	/**
	 * Local cover file used only when uploading; records read back from the server fill
	 * coverString instead.
	 */
	private AVFile cover = null;

	/**
	 * Cover URL as the record stores it: sendVoice writes cover.getUrl() into the "cover" column,
	 * and analysis reads that column back into this field.
	 */
	private String coverString = null;

	private int comment = 0;

	private int like = 0;

	private int share = 0;

	private int length = 0;

	private String tag = null;

	private boolean permission = false;

	private String nickname = null;

	private String gender = null;

	private String head_pic = null;

	/**
	 * Receives the audio URL on the reading side of a parcel, because the AVFile itself is not
	 * rebuilt there.
	 */
	private String fileUrlForSend = null;

	/**
	 * Receives the record's objectId on the reading side of a parcel, in place of the AVObject.
	 */
	private String voiceIdForSend = null;

	private String lipString = null;

	/**
	 * Travels only through the parcel and its setter; nothing else in the class reads it.
	 */
	private int isLikeForSend = 0;

	/**
	 * Written to the new record by sendVoice; readRecommendVoiceList matches rows whose value is
	 * 1.
	 */
	private int recommend = 0;

	// 正在下载作品文件时为true，防止重复下载
	private boolean isLoadingFile = false;

	/**
	 * Page multiplier for every paged reader: rows skipped = pageCapacity * sample + start. With
	 * the default of 0 only start counts.
	 */
	private int pageCapacity = 0;

	private AVObject currentVoice = null;

	private OnCompleteCallback onSendVoiceCallback = null;

	/**
	 * Shared by readVoiceList, readVoiceById, readMyVoiceList and readVoiceListByUser, so one
	 * listener receives whichever of those requests finishes.
	 */
	private OnCompleteAVObjectListCallback onReadVoiceListCallback = null;

	private OnCompleteCallback onReadVoiceListFailedCallback = null;
	// 读取公共作品数据
	private OnCompleteAVObjectListCallback onReadPublicVoiceListCallback = null;

	/**
	 * Shared by readPublicVoiceList and readSearchByTitleVoiceList, together with the public-list
	 * success listener.
	 */
	private OnCompleteCallback onReadPublicVoiceListFailedCallback = null;
	// 获取作品文件部分
	private OnGetVoicefileProgressCallback onGetVoicefileProgressCallback = null;
	private OnCompleteGetMusicPathCallback onGetVoicefileCallback = null;

	// 读取喜欢的作品
	private OnCompleteAVObjectListCallback onReadLikeVoiceListCallback = null;

	private OnCompleteCallback onGetVoicefileFailedCallback = null;

	private OnCompleteCallback onReadLikeVoiceListFailedCallback = null;
	// 播放、分享和喜欢数值改变后的回调
	private OnCompleteCallback onChangeValueCallback = null;

	// 读取推荐作品数据
	private OnCompleteAVObjectListCallback onReadRecommendVoiceListCallback = null;

	private OnCompleteCallback onReadRecommendVoiceListFailedCallback = null;

	private OnCompleteCallback onSendVoiceFailedCallback = null;

	// -------------------------------------------发
	public void sendVoice() {

		// Step one of four. The audio file must be set and a user must be logged in, because the
		// later steps read AVUser.getCurrentUser(). Each failed step fires
		// onSendVoiceFailedCallback once and stops the chain; saves that already succeeded stay on
		// the server.
		voice_file.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {

					Log.w("UploadVoice", "文件保存成功");
					// 封面保存好后，完成上传作品的步骤
					cover.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								currentVoice = new AVObject("Voice");

								currentVoice.put("publisher", publisher);
								currentVoice.put("description", description); // Description
								currentVoice.put("voice_file", voice_file); // Voice
								currentVoice.put("cover", cover.getUrl()); // Cover
								currentVoice.put("length", length);
								currentVoice.put("views", views); // Views
								currentVoice.put("like", like); // Like
								currentVoice.put("comment", comment); // Comment
								currentVoice.put("share", share); // Share
								currentVoice.put("tag", tag);
								currentVoice.put("permission", permission); // Permission
								// The author's nickname, gender and avatar are copied into the
								// record at upload time, so lists can show them without a user
								// lookup.
								currentVoice
										.put("nickname",
												(String) AVUser.getCurrentUser().get(
														"nickname"));
								currentVoice.put("gender", (String) AVUser
										.getCurrentUser().get("gender"));

								currentVoice.put("head_pic", (String) AVUser
										.getCurrentUser().get("head_pic"));
								currentVoice.put("recommend", recommend); // 推荐
								currentVoice.put("lipstring", lipString); // lip像

								currentVoice.saveInBackground(new SaveCallback() {
									@Override
									public void done(AVException e) {
										if (e == null) {
											// Final step: link the new record into the user's
											// worklist and raise their recordnumber by 1 in one
											// user save.
											final AVUser thisUser = AVUser
													.getCurrentUser();
											AVRelation<AVObject> workList = thisUser
													.getRelation("worklist");
											workList.add(currentVoice);
											thisUser.increment("recordnumber",
													1);
											thisUser.saveInBackground(
													new SaveCallback() {
														@Override
														public void done(
																AVException e) {
															// An error whose code is 206 takes the success
															// branch, the same as no error at all.
															if (e != null
																	&& (e
																			.getCode() != 206)) {
																if (onSendVoiceFailedCallback != null) {
																	onSendVoiceFailedCallback
																			.callback();
																}
																e.printStackTrace();
																Log.w("*****",
																		"sendVoice 4 error  "
																				+ e.getCode());
															} else {
																if (onSendVoiceCallback != null) {
																	onSendVoiceCallback
																			.callback();
																}
															}
														}
													});
										} else {
											if (onSendVoiceFailedCallback != null) {
												onSendVoiceFailedCallback
														.callback();
											}
											Log.w("*****", "sendVoice 3 error");
										}
									}
								});
							} else {
								if (onSendVoiceFailedCallback != null) {
									onSendVoiceFailedCallback.callback();
								}
								Log.w("*****", "sendVoice 2 error");
							}
						}
					});
				} else {
					if (onSendVoiceFailedCallback != null) {
						onSendVoiceFailedCallback.callback();
					}
					Log.w("*****", "sendVoice 1 error");
				}
			}
		});
	}

	// -------------------------------------------搜索
	public void readVoiceList(int samples, int start, int capacity) {
		// Rows visible to the current user: public rows, or private rows whose publisher equals
		// the current user's objectId. This needs a logged-in user.
		AVQuery<AVObject> publicQuery = new AVQuery<AVObject>("Voice");
		publicQuery.whereEqualTo("permission", true);
		AVQuery<AVObject> privateQuery = new AVQuery<AVObject>("Voice");
		privateQuery.whereEqualTo("permission", false);
		privateQuery.whereEqualTo("publisher", AVUser.getCurrentUser()
				.getObjectId());

		List<AVQuery<AVObject>> queries = new ArrayList<AVQuery<AVObject>>();
		queries.add(publicQuery);
		queries.add(privateQuery);

		AVQuery<AVObject> query = AVQuery.or(queries);
		query.orderByDescending("createdAt");
		query.limit(capacity);
		// Paging example: pageCapacity 10, samples 2, start 3 gives skip 23, and then up to
		// capacity rows in newest-first order.
		query.skip(getPageCapacity() * samples + start);
		query.include("cover");

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(final List<AVObject> avObjects, AVException e) {
				if (e == null) {
					// 看得见/自己的private作品
					if (onReadVoiceListCallback != null) {
						// An empty result also arrives here as a list, not as an error.
						onReadVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadVoiceListFailedCallback != null) {
						onReadVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readVoiceList error");
				}
			}
		});
	}

	// 读取公共作品
	public void readPublicVoiceList(int sample, int start, int capacity) {

		AVQuery<AVObject> query = new AVQuery<AVObject>("Voice");
		// Only public rows are listed, newest first, with the same skip formula as the other paged
		// readers.
		query.whereEqualTo("permission", true);
		query.orderByDescending("createdAt"); // 按照时间降序
		query.limit(capacity);
		query.skip(getPageCapacity() * sample + start);

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(final List<AVObject> avObjects, AVException e) {
				if (e == null) {
					// 看得见的public作品

					if (onReadPublicVoiceListCallback != null) {
						onReadPublicVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadPublicVoiceListFailedCallback != null) {
						onReadPublicVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readVoiceList error");
				}
			}
		});
	}

	public void readSearchByTitleVoiceList(String name, int sample, int start,
			int capacity) {

		AVQuery<AVObject> query = new AVQuery<AVObject>("Voice");
		query.whereEqualTo("permission", true);
		// whereContains makes this a substring match on the description column; results go to the
		// same listeners as readPublicVoiceList.
		query.whereContains("description", name);
		query.orderByDescending("createdAt"); // 按照时间降序
		query.limit(capacity);
		query.skip(getPageCapacity() * sample + start);

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(final List<AVObject> avObjects, AVException e) {
				if (e == null) {
					// 看得见的public作品

					if (onReadPublicVoiceListCallback != null) {
						onReadPublicVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadPublicVoiceListFailedCallback != null) {
						onReadPublicVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readVoiceList error");
				}
			}
		});
	}

	// 读取推荐的作品
	public void readRecommendVoiceList(int sample, int start, int capacity) {

		AVQuery<AVObject> query = new AVQuery<AVObject>("Voice");
		query.whereEqualTo("permission", true);
		// Only public rows with recommend equal to 1 are listed, sorted by updatedAt rather than
		// createdAt, so an edited row moves to the front.
		query.whereEqualTo("recommend", 1);
		query.orderByDescending("updatedAt"); // 按照更新时间降序
		query.limit(capacity);
		query.skip(getPageCapacity() * sample + start);

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(final List<AVObject> avObjects, AVException e) {
				if (e == null) {
					// 看得见的public recommend作品

					if (onReadRecommendVoiceListCallback != null) {
						onReadRecommendVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadRecommendVoiceListFailedCallback != null) {
						onReadRecommendVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readVoiceList error" + e.getMessage());
				}
			}
		});
	}

	public void readVoiceById(String voiceId) {

		AVQuery<AVObject> query = new AVQuery<AVObject>("Voice");
		// Matching on objectId gives a list of zero or one row, delivered through the shared list
		// listener like a normal page.
		query.whereEqualTo("objectId", voiceId);

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(final List<AVObject> avObjects, AVException e) {
				if (e == null) {
					if (onReadVoiceListCallback != null) {
						onReadVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadVoiceListFailedCallback != null) {
						onReadVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readVoiceList error");
				}
			}
		});
	}

	public void readLikeVoiceList(int sample, int start, int capacity) {

		final AVUser thisUser = AVUser.getCurrentUser();

		// Pages through the current user's likelist relation, the one that addLike adds to and
		// decLike removes from. It applies no permission filter.
		AVRelation<AVObject> likeList = thisUser.getRelation("likelist");
		AVQuery<AVObject> query = likeList.getQuery();
		query.limit(capacity);
		query.skip(getPageCapacity() * sample + start);
		query.orderByDescending("createdAt"); // 按照时间降序

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					if (onReadLikeVoiceListCallback != null) {
						onReadLikeVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadLikeVoiceListFailedCallback != null) {
						onReadLikeVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readLikeVoiceList error");
				}
			}
		});
	}

	public void readMyVoiceList(int sample, int start, int capacity) {

		final AVUser thisUser = AVUser.getCurrentUser();

		// The current user's own worklist, filled by sendVoice. Private works are included because
		// no permission filter is set.
		AVRelation<AVObject> worklist = thisUser.getRelation("worklist");
		AVQuery<AVObject> query = worklist.getQuery();
		query.limit(capacity);
		query.skip(getPageCapacity() * sample + start);
		query.orderByDescending("createdAt"); // 按照时间降序

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					if (onReadVoiceListCallback != null) {
						onReadVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadVoiceListFailedCallback != null) {
						onReadVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readMyVoiceList error");
				}
			}
		});
	}

	public void readVoiceListByUser(User user, int sample, int start,
			int capacity) {

		// Adds a permission == true filter to the worklist relation query, so only public works
		// are returned.
		AVRelation<AVObject> worklist = user.getCurrentUser().getRelation(
				"worklist");
		AVQuery<AVObject> query = worklist.getQuery();
		query.whereEqualTo("permission", true);
		query.limit(capacity);
		query.skip(getPageCapacity() * sample + start);
		query.orderByDescending("createdAt"); // 按照时间降序

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					if (onReadVoiceListCallback != null) {
						onReadVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadVoiceListFailedCallback != null) {
						onReadVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readVoiceListByUser error");
				}
			}
		});
	}

	public void readLikeVoiceList() {

		// Unpaged variant: no limit or skip is set, so the query returns whatever the server's
		// default result limit allows.
		AVRelation<AVObject> likelist = AVUser.getCurrentUser().getRelation(
				"likelist");
		AVQuery<AVObject> query = likelist.getQuery();
		query.orderByDescending("createdAt"); // 按照时间降序

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					if (onReadLikeVoiceListCallback != null) {
						onReadLikeVoiceListCallback.callback(avObjects);
					}
				} else {
					if (onReadLikeVoiceListFailedCallback != null) {
						onReadLikeVoiceListFailedCallback.callback();
					}
					Log.w("*****", "readLikeVoiceList error");
				}
			}
		});
	}

	// ----------------------------------增加
	public void addViews() {
		// When a user is logged in, the view is also recorded in their viewlist relation, and the
		// listener fires only after that user save. When no one is logged in, only the counter is
		// saved and the listener fires after that save.
		if (AVUser.getCurrentUser() != null) {
			// increment sends a relative change, so concurrent viewers add up on the server
			// instead of overwriting each other's totals.
			currentVoice.increment("views", 1);
			currentVoice.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (e == null) {
						AVUser thisUser = AVUser.getCurrentUser();
						AVRelation<AVObject> viewlist = thisUser
								.getRelation("viewlist");
						viewlist.add(currentVoice);
						thisUser.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {
								if (e == null) {
									if (onChangeValueCallback != null) {
										onChangeValueCallback.callback();
									}
								} else {
									Log.w("*****", "addViews error2");
								}
							}
						});

					} else {
						Log.w("*****", "addViews error");
					}
				}
			});
		} else {
			currentVoice.increment("views", 1);
			currentVoice.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (e == null) {
						if (onChangeValueCallback != null) {
							onChangeValueCallback.callback();
						}
					} else {
						Log.w("*****", "addViews error");
					}
				}
			});
		}

	}

	public void addLike() {
		// Chain: raise the like counter, save the record, add it to the user's likelist, save the
		// user, then look for an existing like message. A failure at any step only logs, and
		// onChangeValueCallback is not fired.
		currentVoice.increment("like", 1);
		currentVoice.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					AVUser thisUser = AVUser.getCurrentUser();
					AVRelation<AVObject> likelist = thisUser
							.getRelation("likelist");
					likelist.add(currentVoice);
					thisUser.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {

								// Send Message to Target
								AVQuery<AVObject> msg = new AVQuery<AVObject>(
										"Message");
								// A like message is sent only when no like Message by this user
								// for this work exists yet. onChangeValueCallback fires only after a
								// new message is sent. The found and error cases end with a log
								// line.
								msg.whereEqualTo("creator", AVUser
										.getCurrentUser().getObjectId());
								msg.whereEqualTo("voice",
										currentVoice.getObjectId());
								msg.whereEqualTo("type", "like");

								msg.getFirstInBackground(new GetCallback<AVObject>() {
									@Override
									public void done(AVObject avObject,
											AVException e) {
										if (e == null) {
											if (avObject == null) {

												AVUser user = AVUser
														.getCurrentUser();
												// The message goes to publisher, which analysis
												// filled from the record; the content text is fixed,
												// and the message is tied to this work by its
												// objectId.
												Message thisMessage = new Message();
												thisMessage.setCreator(user
														.getObjectId());
												thisMessage.setContent("评论内容");
												thisMessage.setNikename((String) user
														.get("nickname"));
												thisMessage.setHead_pic((String) user
														.get("head_pic"));
												thisMessage.setType("like");
												thisMessage.setTarget(publisher);
												thisMessage
														.setVoice(currentVoice
																.getObjectId());

												thisMessage
														.setOnSendMessageCallback(new OnCompleteCallback() {
															@Override
															public void callback() {
																Log.w("*****",
																		"send message success!");
																if (onChangeValueCallback != null) {
																	onChangeValueCallback
																			.callback();
																}
															}
														});

												thisMessage.sendMessage();
											} else {
												Log.w("*******",
														"message exist");
											}
										} else {
											Log.w("*******", "addLike error3");
										}
									}
								});

							} else {
								Log.w("*****", "addLike error2");
							}
						}
					});
				} else {
					Log.w("*****", "addLike error");
				}
			}
		});
	}

	public void addShare() {
		// Same two-save pattern as addLike, using the share counter and the sharelist relation,
		// but no message is sent.
		currentVoice.increment("share", 1);
		currentVoice.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					AVUser thisUser = AVUser.getCurrentUser();
					AVRelation<AVObject> sharelist = thisUser
							.getRelation("sharelist");
					sharelist.add(currentVoice);
					thisUser.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								if (onChangeValueCallback != null) {
									onChangeValueCallback.callback();
								}
							} else {
								Log.w("*****", "addShare error2");
							}
						}
					});
				} else {
					Log.w("*****", "addShare error");
				}
			}
		});
	}

	// ----------------------------------删除
	public void decViews() {
		// Reverses addViews for a logged-in user: lowers the counter by 1 and then removes the
		// record from viewlist. Unlike addViews, it needs a current user.
		currentVoice.increment("views", -1);
		currentVoice.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					AVUser thisUser = AVUser.getCurrentUser();
					AVRelation<AVObject> viewlist = thisUser
							.getRelation("viewlist");
					viewlist.remove(currentVoice);
					thisUser.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								if (onChangeValueCallback != null) {
									onChangeValueCallback.callback();
								}
							} else {
								Log.w("*****", "decViews error2");
							}
						}
					});
				} else {
					Log.w("*****", "decViews error");
				}
			}
		});
	}

	/**
	 * Reverses addLike's counter and relation change. A like message already sent is left in
	 * place.
	 */
	public void decLike() {
		currentVoice.increment("like", -1);
		currentVoice.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					AVUser thisUser = AVUser.getCurrentUser();
					AVRelation<AVObject> likelist = thisUser
							.getRelation("likelist");
					likelist.remove(currentVoice);
					thisUser.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								if (onChangeValueCallback != null) {
									onChangeValueCallback.callback();
								}
							} else {
								Log.w("*****", "decLike error2");
							}
						}
					});
				} else {
					Log.w("*****", "decLike error");
				}
			}
		});
	}

	/**
	 * Reverses addShare: lowers the share counter by 1, then removes the record from sharelist.
	 */
	public void decShare() {
		currentVoice.increment("share", -1);
		currentVoice.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					AVUser thisUser = AVUser.getCurrentUser();
					AVRelation<AVObject> sharelist = thisUser
							.getRelation("sharelist");
					sharelist.remove(currentVoice);
					thisUser.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								if (onChangeValueCallback != null) {
									onChangeValueCallback.callback();
								}
							} else {
								Log.w("*****", "decShare error2");
							}
						}
					});
				} else {
					Log.w("*****", "decShare error");
				}
			}
		});
	}

	// --------------------------------分析AVObject
	private void analysis() {
		// Copies the record's columns into the fields. Numeric columns are read through Number
		// because the SDK may return any numeric subtype. A missing numeric column or permission
		// value is null, and unboxing it throws NullPointerException.
		publisher = (String) currentVoice.get("publisher"); // Id of User
		description = (String) currentVoice.get("description"); // Description
		voice_file = (AVFile) (currentVoice.get("voice_file")); // Voice
		views = ((Number) currentVoice.get("views")).intValue(); // Views
		// Only the URL string is read here; the cover AVFile field keeps whatever value it had.
		coverString = (String) currentVoice.get("cover"); // Cover
		like = ((Number) currentVoice.get("like")).intValue(); // Like
		share = ((Number) currentVoice.get("share")).intValue(); // Share
		length = ((Number) currentVoice.get("length")).intValue(); // Length
		tag = (String) currentVoice.get("tag"); // Tag
		permission = (Boolean) currentVoice.get("permission");
		nickname = (String) currentVoice.get("nickname");
		gender = (String) currentVoice.get("gender");
		head_pic = (String) currentVoice.get("head_pic");
		comment = ((Number) currentVoice.get("comment")).intValue();
		// A missing lipstring becomes an empty string, so the lip data passed to LipService later
		// is never null.
		if (currentVoice.get("lipstring") == null) {
			lipString = "";
		} else {
			lipString = (String) currentVoice.get("lipstring");
		}
	}

	// ---------------------------------Get & Set
	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	// 获取作品文件
	public void getVoice_file() {
		// Despite its name this returns nothing: the local path arrives through
		// onGetVoicefileCallback. The isLoadingFile flag makes calls ignored while a download is
		// pending, and every exit path clears it.
		if (!isLoadingFile) {
			isLoadingFile = true;
			// 判断文件是否存在
			String fileUrl = voice_file.getUrl().substring(
					voice_file.getUrl().lastIndexOf("/") + 1);
			final String localFilePath = Configuration.downloadPath + "/"
					+ fileUrl;
			File dowmloadFile = new File(localFilePath);
			// If the file is already on disk, the lip data is loaded and the success listener
			// fires on this thread, before the method returns.
			if (dowmloadFile.exists()) {
				// 直接把lip读入
				LipService.getInstance().setlipRealArray(lipString);
				isLoadingFile = false;
				if (onGetVoicefileCallback != null) {
					onGetVoicefileCallback.callback(localFilePath);
				}

			} else {
				voice_file.getDataInBackground(new GetDataCallback() {
					@Override
					public void done(byte[] data, AVException e) {
						Log.w("GETVOICEFILE", " Got callback");
						if (e == null) {
							// The path is rebuilt from the same rule, because the outer local
							// variables are not in scope for the decision made here.
							String fileUrl = voice_file.getUrl().substring(
									voice_file.getUrl().lastIndexOf("/") + 1);
							final String localFilePath = Configuration.downloadPath
									+ "/" + fileUrl;
							File dowmloadFile = new File(localFilePath);
							try {
								Log.w("GETVOICEFILE", " Write File Start");
								FileOutputStream out = new FileOutputStream(
										dowmloadFile);
								Log.w("GETVOICEFILE",
										" Write File Bytes: " + data.length);
								// The finally block closes the stream even when write or flush
								// throws; the outer catch then deletes the partial file so that a
								// later existence check doesn't treat it as a finished download.
								try {
									out.write(data);
									out.flush();
								} finally {
									out.close();
								}

								Log.w("GETVOICEFILE", " Write File Over");

								// The lip data is loaded only after the bytes are fully written,
								// just before the success listener gets the path.
								LipService.getInstance().setlipRealArray(
										lipString);
							} catch (Exception err) {
								Log.w("GETVOICEFILE", " Write File Failed");
								err.printStackTrace();
								dowmloadFile.delete();
								isLoadingFile = false;
								if (onGetVoicefileFailedCallback != null) {
									onGetVoicefileFailedCallback.callback();
								}
								return;
							}
							isLoadingFile = false;
							// 回调

							if (onGetVoicefileCallback != null) {
								onGetVoicefileCallback
										.callback(localFilePath);
							}

						} else {
							isLoadingFile = false;
							if (onGetVoicefileFailedCallback != null) {
								onGetVoicefileFailedCallback.callback();
							}
							e.printStackTrace();
						}
					}
				}, new ProgressCallback() {
					@Override
					public void done(Integer percentage) {
						// The SDK's percentage is passed on unchanged to the progress listener.
						Log.w("GETVOICEFILE", "get" + percentage);
						if (onGetVoicefileProgressCallback != null) {
							onGetVoicefileProgressCallback.callback(percentage);
						}
					}
				});
			}
		}
	}

	// 本地判断文件是否存在
	public boolean isVoiceFileExist() {
		// 判断文件是否存在
		String fileUrl = voice_file.getUrl().substring(
				voice_file.getUrl().lastIndexOf("/") + 1);
		final String localFilePath = Configuration.downloadPath + "/" + fileUrl;
		File f = new File(localFilePath);

		return f.exists();
	}

	public void setVoice_file(AVFile voice_file) {
		this.voice_file = voice_file;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	/**
	 * Returns the stored URL string, not the uploaded AVFile that getCoverFile returns.
	 */
	public String getCover() {
		return coverString;
	}

	public AVFile getCoverFile() {
		return cover;
	}

	public void setCover(AVFile cover) {
		this.cover = cover;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isPermission() {
		return permission;
	}

	public void setPermission(boolean permission) {
		this.permission = permission;
	}

	public AVObject getCurrentVoice() {
		return currentVoice;
	}

	/**
	 * Runs analysis at once, so the record must carry every numeric column as well as permission,
	 * or this call throws.
	 */
	public void setCurrentVoice(AVObject currentVoice) {
		this.currentVoice = currentVoice;
		analysis();
	}

	public void setCoverString(String coverString) {
		this.coverString = coverString;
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

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public String getLipString() {
		return lipString;
	}

	public void setLipString(String lipString) {
		this.lipString = lipString;
	}

	public void setOnSendVoiceCallback(OnCompleteCallback onSendVoiceCallback) {
		this.onSendVoiceCallback = onSendVoiceCallback;
	}

	public void setOnReadVoiceListCallback(
			OnCompleteAVObjectListCallback onReadVoiceListCallback) {
		this.onReadVoiceListCallback = onReadVoiceListCallback;
	}

	public void setOnGetVoicefileCallback(
			OnCompleteGetMusicPathCallback onGetVoicefileCallback) {
		this.onGetVoicefileCallback = onGetVoicefileCallback;
	}

	public void setOnChangeValueCallback(
			OnCompleteCallback onChangeValueCallback) {
		this.onChangeValueCallback = onChangeValueCallback;
	}

	public void setOnReadLikeVoiceListCallback(
			OnCompleteAVObjectListCallback onReadLikeVoiceListCallback) {
		this.onReadLikeVoiceListCallback = onReadLikeVoiceListCallback;
	}

	public void setOnReadPublicVoiceListCallback(
			OnCompleteAVObjectListCallback onReadPublicVoiceListCallback) {
		this.onReadPublicVoiceListCallback = onReadPublicVoiceListCallback;
	}

	public void setOnReadRecommendVoiceListCallback(
			OnCompleteAVObjectListCallback onReadRecommendVoiceListCallback) {
		this.onReadRecommendVoiceListCallback = onReadRecommendVoiceListCallback;
	}

	public void setOnReadLikeVoiceListFailedCallback(
			OnCompleteCallback onReadLikeVoiceListFailedCallback) {
		this.onReadLikeVoiceListFailedCallback = onReadLikeVoiceListFailedCallback;
	}

	public void setOnReadPublicVoiceListFailedCallback(
			OnCompleteCallback onReadPublicVoiceListFailedCallback) {
		this.onReadPublicVoiceListFailedCallback = onReadPublicVoiceListFailedCallback;
	}

	public void setOnReadRecommendVoiceListFailedCallback(
			OnCompleteCallback onReadRecommendVoiceListFailedCallback) {
		this.onReadRecommendVoiceListFailedCallback = onReadRecommendVoiceListFailedCallback;
	}

	public void setOnReadVoiceListFailedCallback(
			OnCompleteCallback onReadVoiceListFailedCallback) {
		this.onReadVoiceListFailedCallback = onReadVoiceListFailedCallback;
	}

	public void setOnGetVoicefileProgressCallback(
			OnGetVoicefileProgressCallback onGetVoicefileProgressCallback) {
		this.onGetVoicefileProgressCallback = onGetVoicefileProgressCallback;
	}

	public void setOnGetVoicefileFailedCallback(
			OnCompleteCallback onGetVoicefileFailedCallback) {
		this.onGetVoicefileFailedCallback = onGetVoicefileFailedCallback;
	}

	public void setOnSendVoiceFailedCallback(
			OnCompleteCallback onSendVoiceFailedCallback) {
		this.onSendVoiceFailedCallback = onSendVoiceFailedCallback;
	}

	// ------------------------------------------------------------------------------interface
	// 读取成功

	public interface OnCompleteAVObjectListCallback {
		public void callback(List<AVObject> list);
	}

	// 接收音乐文件路径

	public interface OnCompleteGetMusicPathCallback {
		public void callback(String path);
	}

	// 音乐文件接收进度

	public interface OnGetVoicefileProgressCallback {
		public void callback(int progress);
	}

	// ------------------------------------------------------------------------------parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly. voice_file and currentVoice must be
		// non-null. Permission, recommend, the two file objects and all listeners are not written,
		// so they come back at their defaults.
		dest.writeString(publisher);
		dest.writeString(description);
		dest.writeString(voice_file.getUrl());
		dest.writeInt(views);
		dest.writeString(coverString);
		dest.writeInt(comment);
		dest.writeInt(like);
		dest.writeInt(share);
		dest.writeInt(length);
		dest.writeString(tag);
		dest.writeString(nickname);
		dest.writeString(gender);
		dest.writeString(head_pic);
		// The objectId stands in for the record; the reading side keeps it in voiceIdForSend.
		dest.writeString(getCurrentVoice().getObjectId());
		dest.writeInt(isLikeForSend);
		dest.writeString(lipString);
	}

	public static final Parcelable.Creator<Voice> CREATOR = new Creator<Voice>() {
		// 重写的方法，用来从Parcel(包裹)中取出数据
		@Override
		public Voice createFromParcel(Parcel source) {
			// 读出的顺序必须和写入的顺序一样
			Voice voice = new Voice();
			voice.setPublisher(source.readString());
			voice.setDescription(source.readString());
			// The audio URL written from voice_file.getUrl() lands in fileUrlForSend, because
			// voice_file is not rebuilt.
			voice.setFileUrlForSend(source.readString());
			voice.setViews(source.readInt());
			voice.setCoverString(source.readString());
			voice.setComment(source.readInt());
			voice.setLike(source.readInt());
			voice.setShare(source.readInt());
			voice.setLength(source.readInt());
			voice.setTag(source.readString());
			voice.setNickname(source.readString());
			voice.setGender(source.readString());
			voice.setHead_pic(source.readString());
			voice.setVoiceIdForSend(source.readString());
			voice.setIsLikeForSend(source.readInt());
			voice.setLipString(source.readString());
			return voice;
		}

		// 重写的方法，创建一个长度为size的数组，供外部类反序列化本类用
		@Override
		public Voice[] newArray(int size) {
			return new Voice[size];
		}
	};

	public void setFileUrlForSend(String fileUrlForSend) {
		this.fileUrlForSend = fileUrlForSend;
	}

	public String getFileUrlForSend() {
		return fileUrlForSend;
	}

	public void setVoiceIdForSend(String voiceIdForSend) {
		this.voiceIdForSend = voiceIdForSend;
	}

	public String getVoiceIdForSend() {
		return voiceIdForSend;
	}

	public void setIsLikeForSend(int isLikeForSend) {
		this.isLikeForSend = isLikeForSend;
	}

	public int getIsLikeForSend() {
		return isLikeForSend;
	}
}
