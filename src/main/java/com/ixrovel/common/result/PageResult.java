/*
 * Carries one page of rows together with the total match count and the page number and size that
 * were asked for, and of fills all four fields in one call.
 */
package com.ixrovel.common.result;

import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PageResult<T> {

    /**
     * 当前页数据
     */
    private List<T> rows;
    /**
     * 总记录数
     */
    private long total;
    /**
     * 页码（从 1 开始）
     */
    private int page;
    /**
     * 每页条数
     */
    private int size;

    /**
     * Stores the list as given, so total can exceed rows.size() when more pages follow, and
     * nothing here checks the four values against each other.
     */
    public static <T> PageResult<T> of(List<T> rows, long total, int page, int size) {
        PageResult<T> result = new PageResult<>();
        result.setRows(rows);
        result.setTotal(total);
        result.setPage(page);
        result.setSize(size);
        return result;
    }
}
