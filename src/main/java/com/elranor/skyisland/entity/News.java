/*
 * Asks the AVOS Cloud "News" class for its most recently updated entry. It reports through
 * NewsCallback whether an entry exists, with its name and content.
 */
package com.elranor.skyisland.entity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class News {
	private boolean isNewsHave = false;
	private String newsName = "";
	private String newsContent = "";
	public interface NewsCallback{
		public abstract void callback(boolean isHave,String name,String content);
	}
	
	public void ifNewsHave(final NewsCallback callback){
		AVQuery<AVObject> query = new AVQuery<AVObject>("News");
		// Newest first, so list.get(0) is the most recently updated entry.
		query.orderByDescending("updatedAt");
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> list, AVException e) {
				if( e==null ){
					if (list.size()>0){
						// The fields keep the last entry found, even if a later call finds none.
						isNewsHave = true;
						AVObject news = list.get(0);
						newsName = news.getString("news_name");
						newsContent = news.getString("news_content");
						callback.callback(isNewsHave,newsName,newsContent);
					}
					else {
						// An empty result and a query error both report false with empty strings.
						callback.callback(false,"","");
					}
				}
				else {
					callback.callback(false,"","");
				}
			}
		});
	}
}
