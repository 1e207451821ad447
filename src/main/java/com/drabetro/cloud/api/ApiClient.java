/*
 * Sends the app's GET requests to the news server and turns each text answer into a typed entity.
 * Each public method chooses a path and a query (pageParams for the paged lists), then hands off
 * to request. request parses the body with FastJsonTools into the given Type and answers the
 * NewsApiCallbacks callback with either onSuccess or onFailure. One AsyncHttpClient, shared
 * through the single instance, sends every request, and each method returns its RequestHandle so
 * the caller can cancel it.
 */
package com.drabetro.cloud.api;

import android.content.Context;

import com.ahxmt.ahjwjc.R;
import com.alibaba.fastjson.TypeReference;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.VersionEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * The news API. The server's address is the setting R.string.api_server; every answer is JSON
 * that becomes the callback's entity.
 */
public class ApiClient {
    /**
     * Created eagerly; every caller shares it and the client below.
     */
    private static final ApiClient instance = new ApiClient();
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static ApiClient getInstance() {
        return instance;
    }

    public RequestHandle requestMenuList(Context context, String menuId, int page, int size,
                                         MenuChildEntity entity, NewsApiCallbacks.MenuListCallback callback) {
        // menuId, page and size go out as the query fields menuid, page and pagesize.
        return request(context, "menu/list", pageParams(menuId, page, size), MenuListEntity.class, callback);
    }

    /**
     * The local news of city, or of the city nearest to (lng, lat) when city is empty.
     */
    public RequestHandle requestLocationMenuList(Context context, String menuId, int page, int size,
                                                 MenuChildEntity entity, NewsApiCallbacks.MenuListCallback callback,
                                                 String city, String lng, String lat) {
        RequestParams params = pageParams(menuId, page, size);
        params.put("city", city);
        params.put("lng", lng);
        params.put("lat", lat);
        // The same path also serves requestCityMenuList, which passes lng and lat as null.
        return request(context, "local/list", params, MenuListEntity.class, callback);
    }

    public RequestHandle requestCityMenuList(Context context, String menuId, int page, int size,
                                             MenuChildEntity entity, NewsApiCallbacks.MenuListCallback callback,
                                             String city) {
        // Uses the same local/list endpoint with no coordinates, so only the city is sent to
        // choose the news.
        return requestLocationMenuList(context, menuId, page, size, entity, callback, city, null, null);
    }

    public RequestHandle searchNews(Context context, int page, int size, String keyword,
                                    NewsApiCallbacks.NewsCallback callback) {
        // Search has no menu id, so menuid is put as null.
        RequestParams params = pageParams(null, page, size);
        params.put("keyword", keyword);
        return request(context, "search", params, NewsItemEntity.class, callback);
    }

    public RequestHandle getImportantNews(Context context, NewsApiCallbacks.ImportantNewsCallback callback) {
        return request(context, "important", null, ImportantNewsEntity.class, callback);
    }

    public RequestHandle requestConsultStartData(Context context, NewsApiCallbacks.ConsultStartCallback callback) {
        return request(context, "consult/start", null, ConsultStartDataEntity.class, callback);
    }

    public RequestHandle requestConsultMenuList(Context context, NewsApiCallbacks.ConsultMenuListCallback callback) {
        // An anonymous TypeReference subclass keeps the generic List<MenuChildEntity> type, which
        // a class literal cannot express, so the answer parses into a list.
        return request(context, "consult/menus", null, new TypeReference<List<MenuChildEntity>>() {
        }.getType(), callback);
    }

    public RequestHandle requestCityList(Context context, NewsApiCallbacks.Callback<CityEntity> callback) {
        return request(context, "cities", null, CityEntity.class, callback);
    }

    public RequestHandle requestVersion(Context context, NewsApiCallbacks.Callback<VersionEntity> callback) {
        return request(context, "version", null, VersionEntity.class, callback);
    }

    /**
     * GETs path under the server's address; a failed request, an error status or an answer that
     * is not the expected JSON reaches onFailure.
     */
    public <T> RequestHandle request(Context context, String path, RequestParams params, final Type type,
                                     final NewsApiCallbacks.Callback<T> callback) {
        // Plain concatenation: the server setting must end with a slash for the path to join onto
        // it.
        String url = context.getString(R.string.api_server) + path;
        return client.get(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                T entity;
                try {
                    // The parsed value is taken as T unchecked, so the Type the caller passes must
                    // match the callback's type argument.
                    entity = FastJsonTools.createJsonBean(responseString, type);
                } catch (RuntimeException e) {
                    // Bad JSON becomes onFailure with the exception's message, and the return
                    // keeps onSuccess from also running.
                    callback.onFailure(e.getMessage());
                    return;
                }
                callback.onSuccess(entity);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Prefers the server's body text. Without one it uses the throwable's string form,
                // which is "null" if that is missing too.
                callback.onFailure(responseString != null ? responseString : String.valueOf(throwable));
            }
        });
    }

    /**
     * The shared query of the paged lists: menu id, page number and page size.
     */
    private static RequestParams pageParams(String menuId, int page, int size) {
        RequestParams params = new RequestParams();
        params.put("menuid", menuId);
        params.put("page", page);
        params.put("pagesize", size);
        return params;
    }
}
