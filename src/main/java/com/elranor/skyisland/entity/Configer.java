/*
 * Reads display switches from the first row of the backend Config table asynchronously. Each query
 * fetches the table with no filter or ordering and hands a boolean to the caller's Callback,
 * falling back to false when the query fails or returns no rows, so every path calls the callback
 * exactly once. The last value read is also kept in a field.
 */
package com.elranor.skyisland.entity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class Configer {

    private boolean couldAdsShow = false;
    private boolean couldNewsShow = false;

    public Configer(){

    }


    /**
     * The callback must be non-null, because every branch calls it without a check.
     */
    public void ifAdsShow(final Callback callback){


        final AVQuery<AVObject> query = new AVQuery<>("Config");

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null){

                    if(avObjects.size() > 0){
                        AVObject object = avObjects.get(0);
                        couldAdsShow = object.getBoolean("");
                        callback.callback(couldAdsShow);
                    }else{
                        callback.callback(false);
                    }

                }else{
                    callback.callback(false);
                }
            }
        });

    }

    public void canNewsShow(final Configer.Callback callback){

        final AVQuery<AVObject> query = new AVQuery<>("Config");

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null){

                    if(avObjects.size() > 0){
                        AVObject object = avObjects.get(0);
                        // Reads news_cfg from whichever row the backend returned first, since the
                        // query sets no order.
                        couldNewsShow = object.getBoolean("news_cfg");
                        callback.callback(couldNewsShow);
                    }else{
                        callback.callback(false);
                    }

                }else{
                    callback.callback(false);
                }
            }
        });
    }

    public interface Callback{
        void callback(boolean show);
    }

}
