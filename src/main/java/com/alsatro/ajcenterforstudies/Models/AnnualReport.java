package com.alsatro.ajcenterforstudies.Models;

/**
 * An annual report. pictureUrl is site-relative; reportUrl is the publication the reader opens.
 */
public class AnnualReport {
    public String reportId;
    public String title;
    public String annualYear;
    public String pictureUrl;
    public String reportUrl;
}
