package com.bralevex.tcbox.flashdrawer.mainpage;

/**
 * One menu entry: a title, an image resource, and either the activity it opens or, in the pay-way
 * list, the wallet it stands for.
 */
public class MainItem {
    private final String title;
    private final int image;
    public final Class clazz;
    private final int wallet;

    public MainItem(String title, int image, Class clazz) {
        this.title = title;
        this.image = image;
        this.clazz = clazz;
        this.wallet = 0;
    }

    public MainItem(String title, int image, int wallet) {
        this.title = title;
        this.image = image;
        this.clazz = null;
        this.wallet = wallet;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public Class getClazz() {
        return clazz;
    }

    public int getWallet() {
        return wallet;
    }
}
