/*
 * Callback contract for billing results: a notice that billing is supported, plus success and
 * failure methods for purchase, inventory query and consume, each passing one string.
 */
package com.drarotra;

public interface GCIAPCallback {
    public void billing_supported();
    public void purchase_succeeded(String json_iap_purchase);
    public void purchase_failed(String purchase_error);
    public void query_inventory_succeeded(String json_iap_query);
    public void query_inventory_failed(String query_inventory_error);
    public void consume_purchase_failed(String purchase_id);
    public void consume_purchase_succeeded(String purchase_id);
}
