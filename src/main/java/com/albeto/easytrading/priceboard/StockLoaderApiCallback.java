/*
 * Receives price-board results: status, two JSON payloads with modes, and marketId.
 */
package com.albeto.easytrading.priceboard;

public interface StockLoaderApiCallback {
    void onApiResult(int responseCode, String vcbsJsonDataTL, int modeTL, String vcbsJsonDataMK, int modeMK, String errorMessage, int marketId);
}
