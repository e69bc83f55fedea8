/*
 * Gson model for search results, read from the plural articles key rather than ArticleList's
 * article, with an int hasnext flag.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 文章搜索结果
 */
public class ArticleSearchList extends BaseModel {
    private List<Article> articles;
    private int hasnext;

    public List<Article> getArticles() {
        return articles;
    }

    public int getHasnext() {
        return hasnext;
    }
}
