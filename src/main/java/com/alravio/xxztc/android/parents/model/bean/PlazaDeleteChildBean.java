/*
 * Response for deleting a child. BaseBean supplies the common response fields, and data holds the
 * child now selected together with the children that remain.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 删除孩子返回
 */
public class PlazaDeleteChildBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless the response supplied a data object, so check it before reading stuId or
     * stuList.
     */
    private PlazaDeleteChildData data;

    public PlazaDeleteChildData getData() {
        return data;
    }

    /**
     * 删除后的当前孩子及剩余孩子列表
     */
    public static class PlazaDeleteChildData implements Serializable {

        private static final long serialVersionUID = 1L;

        private long stuId;
        private List<StudentBean> stuList;

        public long getStuId() {
            return stuId;
        }

        public List<StudentBean> getStuList() {
            return stuList;
        }
    }
}
