/*
 * Holds four text values for a notification dialog entry: title, image reference, item subtitle
 * and subtitle. Setters return the same object, so several can be chained in one expression.
 */
package org.landerix;

public class NotifyDialogBean {

    private String title, image, itemSubtitle, subTitle;

    /**
     * Argument order is image, itemSubtitle, subTitle, title; all are strings, so a swapped pair
     * still compiles.
     */
    public NotifyDialogBean(String image, String itemSubtitle, String subTitle, String title) {
        this.image = image;
        this.itemSubtitle = itemSubtitle;
        this.subTitle = subTitle;
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public NotifyDialogBean setImage(String image) {
        this.image = image;
        return this;
    }

    public String getItemSubtitle() {
        return itemSubtitle;
    }

    public NotifyDialogBean setItemSubtitle(String itemSubtitle) {
        this.itemSubtitle = itemSubtitle;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public NotifyDialogBean setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public NotifyDialogBean setTitle(String title) {
        this.title = title;
        return this;
    }
}
