package com.alsatro.ajcenterforstudies.Models;

/**
 * A playlist of the home video panel. thumbnailImage is site-relative; playlistUrl opens in the
 * browser.
 */
public class YoutubePlaylist {
    public String name;
    public String thumbnailImage;
    public String createdDate;
    public String playlistUrl;
}
