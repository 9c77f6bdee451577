package com.alsatro.ajcenterforstudies.Models;

/**
 * The full event. body is HTML; imageUrl is site-relative.
 */
public class EventDetail {
    public String name;
    public String createdDate;
    public String imageUrl;
    public String mediaCaption;
    public String body;
    public String eventUrl;
}
