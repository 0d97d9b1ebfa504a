/*
 * Country row with the group letter used for sorting and headers, plus spellings for search; the
 * constructor sets neither.
 */
package com.galbemex.client.activity.Tools;

public class CountrySortModel extends CountryModel {
    
    public CountrySortToken sortToken = new CountrySortToken();
    
    public String sortLetters;
    
    public CountrySortModel(String countryName, String countryNumber, String countrySortKey) {
        super(countryName, countryNumber, countrySortKey);
    }
}
