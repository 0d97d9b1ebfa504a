/*
 * Holds a title and content string pair, with no behaviour.
 */
package com.galbemex.client.activity.person.model;

import yx.com.common.model.ModelBase;

public class DeviceInfo extends ModelBase {

    public String title;
    public String content;
}
