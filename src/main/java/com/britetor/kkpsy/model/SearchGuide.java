package com.britetor.kkpsy.model;

/**
 * 攻略搜索结果。searchArticle的结果在别处按ArticleSearchList强转，在这里按SearchGuide强转，
 * 所以它是ArticleSearchList的子类，两种强转都成立。
 */
public class SearchGuide extends ArticleSearchList {
}
