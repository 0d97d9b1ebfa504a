/*
 * Holds one country row: name, dialing number, sort key and an optional drawable. The constructor
 * derives simpleCountryNumber by dropping hyphens and whitespace, e.g. "+86 10-1" becomes
 * "+86101"; it stays null when the number is null.
 */
package com.galbemex.client.activity.Tools;

import android.graphics.drawable.Drawable;

public class CountryModel {
    
    private static final String EMPTY = "";    
    
    public String countryName;
    
    public String countryNumber;
    
    public String countrySortKey;
    
    public String simpleCountryNumber;
    
    public Drawable contactPhoto;
    
    public CountryModel(String countryName, String countryNumber, String countrySortKey) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;
        if(this.countryNumber != null) {
        	this.simpleCountryNumber = this.countryNumber.replaceAll("\\-|\\s", EMPTY);
        }
    }
    
}
