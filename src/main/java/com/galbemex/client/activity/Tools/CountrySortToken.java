/*
 * Spellings that search matches against; all of them start as empty strings, never null.
 */
package com.galbemex.client.activity.Tools;

public class CountrySortToken {
    
    public String simpleSpell;
    
    public String wholeSpell;
    
    public String chName;
    
    public CountrySortToken() {
        simpleSpell = "";
        wholeSpell = "";
        chName = "";
    }
    
}
