/*
 * Fetches one page of topic records asynchronously and reports the outcome through DataListener.
 * reqTechTopic builds a Gson-backed Retrofit client on InterfaceManager.baseURL, creates
 * TopicIndexReq and enqueues an App.Topic.Index call. The callback maps a body whose data.status
 * is 1 to state 1 with the list; any other outcome, including a transport failure, maps to state 0
 * with null.
 */
package com.sun.hydraulics.module.technology.viewmodel;

import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.technology.model.TopicIndexModel;
import com.sun.hydraulics.module.technology.model.TopicIndexReq;
import com.sun.hydraulics.module.technology.model.TopicIndexResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TechViewModel {

    public void reqTechTopic(int page, String uid, int pagesize, String lang, final DataListener listener) {
        // A new Retrofit instance is built on every call, and nothing is kept between requests.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(InterfaceManager.baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TopicIndexReq req = retrofit.create(TopicIndexReq.class);
        req.get("App.Topic.Index", uid, page, pagesize, lang)
                .enqueue(new Callback<TopicIndexResp>() {
                    @Override
                    public void onResponse(Call<TopicIndexResp> call, Response<TopicIndexResp> response) {
                        // With a null listener the response is simply dropped.
                        if (listener == null) return;
                        
                        // Only a non-null body whose data.status equals 1 yields state 1; an HTTP
                        // error leaves body() null and falls through to state 0.
                        if (response != null && response.body() != null && response.body().data.status == 1) {
                            listener.techTopicBack(1, response.body().data.data); 
                        } else {
                            listener.techTopicBack(0, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<TopicIndexResp> call, Throwable t) {
                        t.printStackTrace();
                        if (listener == null) return;
                        listener.techTopicBack(0, null);
                    }
                });

    }

    public interface DataListener {
        
        void techTopicBack(int state, List<TopicIndexModel> data);
    }
}
