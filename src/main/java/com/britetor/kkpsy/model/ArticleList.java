/*
 * Gson model for one page of articles, read from the article key, with an int hasnext flag.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 文章列表
 */
public class ArticleList extends BaseModel {
    private int hasnext;
    private List<Article> article;

    public int getHasnext() {
        return hasnext;
    }

    public List<Article> getArticle() {
        return article;
    }
}
