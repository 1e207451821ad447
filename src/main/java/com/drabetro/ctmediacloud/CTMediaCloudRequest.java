/*
 * A stateless shared entry point for news API requests. It builds loopj RequestParams and passes
 * them to ApiClient's request, with the subscriber serving as both context source and callback.
 */
package com.drabetro.ctmediacloud;

import com.drabetro.cloud.api.ApiClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * Requests to the same news API as ApiClient.
 */
public class CTMediaCloudRequest {
    private static final CTMediaCloudRequest instance = new CTMediaCloudRequest();

    public static CTMediaCloudRequest getInstance() {
        return instance;
    }

    /**
     * A page of the news of menuId related to contentId.
     */
    public <T> RequestHandle seeMore(String contentId, String menuId, int page, int size, Class<T> type,
                                     CmsSubscriber<T> subscriber) {
        // These parameter names are the ones the API reads; page and pagesize are sent as ints.
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("menuid", menuId);
        params.put("page", page);
        params.put("pagesize", size);
        // The context comes from the subscriber. The returned handle lets the caller cancel the
        // request.
        return ApiClient.getInstance().request(subscriber.context, "seemore", params, type, subscriber);
    }
}
