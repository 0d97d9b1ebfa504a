package com.galbemex.client.activity.Tools;

import java.util.Comparator;

/**
 * Orders by sortLetters with "@" forced first and "#" last. The o1 checks win, so two "@" entries
 * compare as -1 in both directions.
 */
public class CountryComparator implements Comparator<CountrySortModel> {

    @Override
    public int compare(CountrySortModel o1, CountrySortModel o2) {
        // "@"排在最前,"#"排在最后
        if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#")) {
            return -1;
        } else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@")) {
            return 1;
        } else {
            return o1.sortLetters.compareTo(o2.sortLetters);
        }
    }
}
