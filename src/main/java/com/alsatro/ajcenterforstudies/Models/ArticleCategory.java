package com.alsatro.ajcenterforstudies.Models;

/**
 * An article category. categoryId is the tid the article lists are asked for.
 */
public class ArticleCategory {
    public String categoryId;
    public String name;
}
