/*
 * Holds one picture, made from either a path string or an int rid, plus a check flag; each
 * constructor sets only one of the two sources.
 */
package yx.com.common.activity.person.model;

import yx.com.common.model.ModelBase;

public class PicInfo extends ModelBase {

    public int rid;
    public String path;
    public boolean check;

    public PicInfo(String path) {
        this.path = path;
    }

    public PicInfo(int rid) {
        this.rid = rid;
    }
}
