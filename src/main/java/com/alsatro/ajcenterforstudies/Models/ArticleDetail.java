package com.alsatro.ajcenterforstudies.Models;

/**
 * The full article. authorIds holds one id or several separated by commas; documents is the
 * site-relative path of the downloadable file, or empty when there is none.
 */
public class ArticleDetail {
    public String title;
    public String summary;
    public String image;
    public String mediaCaption;
    public String created;
    public String bodyHTML;
    public String authorIds;
    public String references;
    public String documents;
    public String articleUrl;
}
