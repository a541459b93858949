package com.torlavan.diyanet.namazvakit.settings;

/**
 * One background theme for ThemeAdapter: its name and preview image.
 */
public class ThemeModel {

    private String name;
    private int imageRes;

    public ThemeModel(String name, int imageRes) {
        this.name = name;
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }
}
