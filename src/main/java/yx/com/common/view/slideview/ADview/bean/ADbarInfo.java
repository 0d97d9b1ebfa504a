/*
 * Serializable ad record whose pic field the banner's click hook passes on.
 */
package yx.com.common.view.slideview.ADview.bean;

import java.io.Serializable;

import yx.com.common.model.ModelBase;

public class ADbarInfo extends ModelBase implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String pic;
	public String title;
	public String link;
}
