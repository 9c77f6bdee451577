package com.alsatro.ajcenterforstudies.Models;

/**
 * An e-book. image is site-relative; publicationUrl is what the reader opens, url the page shared.
 */
public class Ebook {
    public String ebookId;
    public String name;
    public String description;
    public String image;
    public String publicationUrl;
    public String url;
}
