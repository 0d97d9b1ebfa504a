// Replacement for the wheel picker library com.lvfq.pickerview (no registry serves it): only the members this project calls.
package com.lvfq.pickerview;

public class TimePickerView {
    public enum Type {
        HOURS_MINS, YEAR_MONTH
    }
}
