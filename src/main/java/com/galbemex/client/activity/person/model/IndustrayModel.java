/*
 * Holds a title and a check flag that the constructor always starts as false.
 */
package com.galbemex.client.activity.person.model;

import yx.com.common.model.ModelBase;

public class IndustrayModel extends ModelBase {
    public boolean isCheck;
    public String title;

    public IndustrayModel(String title) {
        this.title = title;
        isCheck = false;
    }

}
