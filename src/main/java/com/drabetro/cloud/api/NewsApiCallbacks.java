/*
 * Declares the callback shapes that ApiClient reports to. One generic Callback<T> receives either
 * a failure message or a parsed entity. The named subinterfaces fix T for each kind of request, so
 * call sites can implement them without type arguments.
 */
package com.drabetro.cloud.api;

import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewsItemEntity;

import java.util.List;

/**
 * The answers of ApiClient, delivered on the thread that asked.
 */
public interface NewsApiCallbacks {
    interface Callback<T> {
        /**
         * As ApiClient builds it, errorStr is the server's body, a parse exception's message, or a
         * throwable's text.
         */
        void onFailure(String errorStr);

        void onSuccess(T entity);
    }

    interface MenuListCallback extends Callback<MenuListEntity> {
    }

    interface ConsultMenuListCallback extends Callback<List<MenuChildEntity>> {
    }

    interface NewsCallback extends Callback<NewsItemEntity> {
    }

    interface ImportantNewsCallback extends Callback<ImportantNewsEntity> {
    }

    interface ConsultStartCallback extends Callback<ConsultStartDataEntity> {
    }
}
