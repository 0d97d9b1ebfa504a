/*
 * Base for list models, carrying an error message that callers may set and read.
 */
package yx.com.common.model;

public abstract class ModelBase {
    private String mErrInfoString;

    public String getErrInfo() {
        return mErrInfoString;
    }

    public void setErrInfo(String errMsg) {
        mErrInfoString = errMsg;
    }
}
