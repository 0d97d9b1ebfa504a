package yx.com.common.model;

import java.util.List;

//扩展list用，放置标题用
public abstract class ParentModelBase<T extends ModelBase> {
    public abstract String getTitle();

    /**
     * May be null; the expand adapter then reports no children for the group.
     */
    public List<T> childs;
}
