package com.alsatro.ajcenterforstudies.Models;

/**
 * One slide of the home slider. cateory (spelt so in the data) names the article category and is
 * empty for an event.
 */
public class HomeImageSlider {
    public String articleId;
    public String title;
    public String imageUrl;
    public String cateory;
}
