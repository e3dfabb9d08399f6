/*
 * On each broadcast after the first, when the network is available and a user is stored, reads
 * that user's study histories from the local database, serialises them to JSON with Gson and
 * uploads them, logging the server's reply or the error message.
 */
package com.calneria.nordarix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 网络恢复后上传本地学习记录
 */

public class NetWorkChangReceiver extends BroadcastReceiver {
    /**
     * Per receiver instance; the first onReceive never uploads, since this flag is read before it
     * is cleared at the end of that call.
     */
    private boolean isFirst = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context) && !isFirst && UserManager.getInstance().hasUser()) {
            //本地有没有用户
            UserBean currentUser = UserManager.getInstance().getCurrentUser();
            List<StudyHistoryModel> histories = TextbookDao.getInstance(SPUtils.getApp())
                    .getStudyHistories(currentUser.getUserId());
            // A null or empty history list sends no request.
            if (histories != null && !histories.isEmpty()) {
                String json = new Gson().toJson(histories);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                // The upload runs on the io scheduler and its callbacks on the main thread; both
                // outcomes are only logged.
                Disposable disposable = BookRepository2.getInstance(SPUtils.getApp()).uploadStudyHistory(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> LogUtils.e("CHAI", s), e -> LogUtils.e("CHAI", e.getMessage()));
                CompositeDisposable compositeDisposable = new CompositeDisposable();
                compositeDisposable.add(disposable);
            }
        }
        // Cleared on every call, whether or not the network was available.
        isFirst = false;
    }
}
