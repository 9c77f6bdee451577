package com.alsatro.ajcenterforstudies.Models;

/**
 * A home banner. The last path segment of url is the article id it opens.
 */
public class Banner {
    public String name;
    public String url;
}
