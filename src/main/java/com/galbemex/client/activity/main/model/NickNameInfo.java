/*
 * Data holder pairing a new nickname with a numeric device ID.
 */
package com.galbemex.client.activity.main.model;

import yx.com.common.model.ModelBase;

public class NickNameInfo extends ModelBase {
    public String newNickName;
    public long deviceId;
}
