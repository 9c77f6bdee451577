package com.alsatro.ajcenterforstudies.Models;

/**
 * An author. imageUrl is site-relative; url is the author's page.
 */
public class Author {
    public String name;
    public String imageUrl;
    public String description;
    public String url;
}
