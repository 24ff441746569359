package com.template.Model;

/**
 * Another app of the same maker, with its store link and icon.
 */
public class Promotion {
    private String id;
    private String title;
    private String link;
    private String icon;

    public Promotion(String id, String title, String link, String icon) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return icon;
    }
}
