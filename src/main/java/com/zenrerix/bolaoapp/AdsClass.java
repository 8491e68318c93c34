/*
 * Plain holder for one advertisement: publisher name, address, logo URL, ad image URL, text, link
 * and a numeric id, read and written only through getters and setters.
 */
package com.zenrerix.bolaoapp;

public class AdsClass {

    private int adsId;
    private String pubTitle;
    private String pubAddress;
    private String pubLogo;
    private String adsImage;
    private String adsText;
    private String adsUrl;

    public AdsClass(int adsId) {
        this.adsId = adsId;
    }

    /**
     * adsId starts at 0 here; AdsActivity's parsing uses this constructor and sets only title,
     * address, logo, image and link, leaving adsId 0 and adsText null.
     */
    public AdsClass() {
        this.adsId = 0;
    }

    public int getAdsId() {
        return adsId;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public String getPubTitle() {
        return pubTitle;
    }

    public void setPubTitle(String pubTitle) {
        this.pubTitle = pubTitle;
    }

    public String getPubAddress() {
        return pubAddress;
    }

    public void setPubAddress(String pubAddress) {
        this.pubAddress = pubAddress;
    }

    public String getPubLogo() {
        return pubLogo;
    }

    public void setPubLogo(String pubLogo) {
        this.pubLogo = pubLogo;
    }

    public String getAdsImage() {
        return adsImage;
    }

    public void setAdsImage(String adsImage) {
        this.adsImage = adsImage;
    }

    public String getAdsText() {
        return adsText;
    }

    public void setAdsText(String adsText) {
        this.adsText = adsText;
    }

    /**
     * Link the card opens when tapped; stored as received and later passed to Uri.parse.
     */
    public String getAdsUrl() {
        return adsUrl;
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }
}
