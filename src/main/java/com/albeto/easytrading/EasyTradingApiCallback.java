/*
 * Receives an API call's HTTP status, response body and error message.
 */
package com.albeto.easytrading;

public interface EasyTradingApiCallback {
    public void onEasyTradingApiResult(int httpCode, String result, String errorMsg);
}
