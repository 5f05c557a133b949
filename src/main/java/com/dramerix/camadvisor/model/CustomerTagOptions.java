/*
 * Holds the grades and customerStatus string lists. Setters store the list passed in and getters
 * return that same list, so either is null until it is set.
 */
package com.dramerix.camadvisor.model;

import java.util.List;

public class CustomerTagOptions {
    private List<String> grades;
    private List<String> customerStatus;

    public List<String> getCustomerStatus() {
        return customerStatus;
    }

    public List<String> getGrades() {
        return grades;
    }

    public void setCustomerStatus(List<String> customerStatus) {
        this.customerStatus = customerStatus;
    }

    public void setGrades(List<String> grades) {
        this.grades = grades;
    }
}
