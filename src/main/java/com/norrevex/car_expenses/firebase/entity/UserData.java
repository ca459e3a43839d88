/*
 * Holds a user's preference codes and donation flag as plain data. The constructor fixes the three
 * code strings, the setters can change them later, and the donation flag starts at false.
 */
package com.norrevex.car_expenses.firebase.entity;

public class UserData {

    public UserData(String currencyCode, String distanseCode, String volumeCode) {
        this.currencyCode = currencyCode;
        this.distanseCode = distanseCode;
        this.volumeCode = volumeCode;
    }

    /**
     * A boxed Boolean that starts at false, so a new instance reports false until setDonate is
     * called.
     */
    Boolean isDonate = false;
    String currencyCode;
    String distanseCode;
    String volumeCode;

    public Boolean getDonate() {
        return isDonate;
    }

    public void setDonate(Boolean donate) {
        isDonate = donate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDistanseCode() {
        return distanseCode;
    }

    public void setDistanseCode(String distanseCode) {
        this.distanseCode = distanseCode;
    }

    public String getVolumeCode() {
        return volumeCode;
    }

    public void setVolumeCode(String volumeCode) {
        this.volumeCode = volumeCode;
    }
}
