package com.calneria.nordarix.net;

/**
 * Entry point the ui.presenter side and its data sources use; it hands out the same ApiService
 * HttpManager builds (base URL UrlConstants.apiUrl, headers, sign and MyGsonConverterFactory).
 */
public class ApiManage {
    private static ApiManage apiManage;

    private ApiManage() {
    }

    public static ApiManage getInstence() {
        if (apiManage == null) {
            synchronized (ApiManage.class) {
                if (apiManage == null) {
                    apiManage = new ApiManage();
                }
            }
        }
        return apiManage;
    }

    public ApiService getApiService() {
        return HttpManager.getInstance().getApiService();
    }
}
