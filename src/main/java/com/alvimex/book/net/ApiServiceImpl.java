/*
 * Lazily creates one ApiService proxy from the shared RetrofitHelper and hands it out through a
 * singleton.
 */
package com.alvimex.book.net;

public class ApiServiceImpl {
    private final ApiService apiService;
    private static ApiServiceImpl instance;

    private ApiServiceImpl() {
        // The proxy stays bound to the Retrofit instance that exists at this moment, even after a
        // RetrofitHelper reset.
        apiService = RetrofitHelper.getInstance().create(ApiService.class);
    }

    public static ApiServiceImpl getInstance() {
        if (instance == null) {
            instance = new ApiServiceImpl();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
