/*
 * A page of Product items plus an int hasnext flag. Both fields are read-only, and getProduct
 * returns the held list itself.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 商品列表
 */
public class GetProductList extends BaseModel {
    private int hasnext;
    private List<Product> product;

    public int getHasnext() {
        return hasnext;
    }

    public List<Product> getProduct() {
        return product;
    }
}
