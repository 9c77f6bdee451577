package com.alsatro.ajcenterforstudies.Models;

/**
 * One article of a list. Gson fills the fields from the JSON keys of the same names; image is a
 * site-relative path and created a date such as "05 March 2022".
 */
public class Article {
    public String articleId;
    public String title;
    public String image;
    public String created;
}
