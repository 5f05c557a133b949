/*
 * Holds the reasons and brands string lists; setters store the list passed in and getters return
 * that same list, so changes made through either reference show in both.
 */
package com.dramerix.camadvisor.model;

import java.util.List;

public class CustomerFailReasonOptions {
    private List<String> reasons;
    private List<String> brands;

    public List<String> getBrands() {
        return brands;
    }

    public List<String> getReasons() {
        return reasons;
    }

    public void setBrands(List<String> brands) {
        this.brands = brands;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
    }
}
