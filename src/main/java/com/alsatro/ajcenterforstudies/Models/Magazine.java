package com.alsatro.ajcenterforstudies.Models;

/**
 * A magazine issue. image is site-relative; publicationUrl is what the reader opens.
 */
public class Magazine {
    public String magazineId;
    public String name;
    public String description;
    public String image;
    public String year;
    public String publicationUrl;
}
