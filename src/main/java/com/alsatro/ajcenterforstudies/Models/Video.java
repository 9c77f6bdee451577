package com.alsatro.ajcenterforstudies.Models;

/**
 * An entry of the videos list. The home screen parses and keeps the list but reads no field of
 * it, so the class declares none.
 */
public class Video {
}
