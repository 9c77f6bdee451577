package com.alsatro.ajcenterforstudies.Models;

/**
 * One event of a list. imageUrl is site-relative; createdDate is a date such as "05 March 2022".
 */
public class Event {
    public String eventId;
    public String name;
    public String imageUrl;
    public String createdDate;
}
