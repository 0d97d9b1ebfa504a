/*
 * Derives the group letter for country rows and filters a row list by keyword. Names go through
 * CharacterParserUtil.getSelling before their first letter is taken, while sort keys are used
 * directly. search returns matching rows in list order.
 */
package com.galbemex.client.activity.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetCountryNameSort {
	
	CharacterParserUtil characterParser = CharacterParserUtil.getInstance();  
	
	String chReg = "[\\u4E00-\\u9FA5]+";; 
    public String getSortLetter(String name) {  
        // Null names, and any first character outside A–Z, get "#", which CountryComparator sorts
        // last.
        String letter = "#";  
        if (name == null) {  
            return letter;  
        }  
        // 汉字转换成拼音  
        String pinyin = characterParser.getSelling(name);  
        // Assumes getSelling returns at least one character; e.g. a result starting with "zh"
        // gives "Z".
        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);  

        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {  
            letter = sortString.toUpperCase(Locale.CHINESE);  
        }
        return letter;  
    } 
    
    public String getSortLetterBySortKey(String sortKey) {  
        if (sortKey == null || "".equals(sortKey.trim())) {  
            // A null or blank key gives null here, unlike getSortLetter, which gives "#".
            return null;  
        }  
        String letter = "#";  
        String sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);  
        if (sortString.matches("[A-Z]")) {  
            letter = sortString.toUpperCase(Locale.CHINESE);  
        }  
        return letter;  
    }
    
    static final String REGEX = "^([0-9]|[/+]).*";
    
    /**
     * The keyword must be non-null. An empty keyword takes the text branch and matches every row
     * that has both a number and a name.
     */
    public List<CountrySortModel> search(String keyword,List<CountrySortModel> mSortList) {  
        List<CountrySortModel> result = new ArrayList<CountrySortModel>();
        // Number mode applies when the keyword starts with a digit, '/' or '+'. The keyword
        // without hyphens and spaces is matched against simpleCountryNumber, and the raw keyword
        // against the name; e.g. "+86 1" looks for "+861".
        if (keyword.matches(REGEX)) {
        	String keywordNumber = keyword.replaceAll("\\-|\\s", "");
            for (CountrySortModel model : mSortList) {
                if (model.countryNumber == null) continue;
                if (model.countryName == null) continue;
                if (model.simpleCountryNumber.contains(keywordNumber) == false && (model.countryName).contains(keyword) == false) {
                    continue;
                }
                // CountryModel does not override equals, so this only drops the same object listed
                // twice.
                if (!result.contains(model)) {
                    result.add(model);
                }
            }
        } else {
            for (CountrySortModel model : mSortList) {
                if (model.countryNumber == null) continue;
                if (model.countryName == null) continue;
                // Case-insensitive match on the name, the sort key without spaces, the simple
                // spell or the whole spell; any one of them keeps the row. countrySortKey must be
                // non-null here.
                if ((model.countryName.toLowerCase(Locale.CHINESE)).contains(keyword.toLowerCase(Locale.CHINESE)) == false && model.countrySortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(keyword.toLowerCase(Locale.CHINESE)) == false && model.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE)) == false && model.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE)) == false) {
                	continue;
                }
                if (!result.contains(model)) {
                    result.add(model);
                }
            }
        }
        return result;  
    }
  
}
