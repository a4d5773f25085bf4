/*
 * Describes one visual theme: an id, a name, six color values kept as strings, an icon pack number
 * and a selection flag. Every field has a plain getter and setter, and no value is parsed or
 * checked, so a color string is stored exactly as given. The full constructor covers all fields
 * except isSelected, which starts false and must be set separately.
 */
package com.fenvetor.helpush.model;

public class ThemeModel {

    private int id;
    private String name;
    private String bodyBackgroundColor;
    private String footerBackgroundColor;
    private String bodyTextColorMain;
    private String bodyTextColorSecondary;
    private String footerTextColor;
    private String dividerColor;
    private int iconsPack;
    /**
     * Not part of either constructor, so it is false until setSelected is called.
     */
    private boolean isSelected;

    /**
     * Leaves every String null and id and iconsPack at 0, so callers must use the setters before
     * reading colors.
     */
    public ThemeModel() {
    }

    /**
     * Six consecutive String parameters share one type, so passing two colors in the wrong order
     * still compiles; the order is body background, footer background, main text, secondary text,
     * footer text, then divider.
     */
    public ThemeModel(int id, String name, String bodyBackgroundColor, String footerBackgroundColor, String bodyTextColorMain, String bodyTextColorSecondary,
                      String footerTextColor, String dividerColor, int iconsPack) {
        this.id = id;
        this.name = name;
        this.bodyBackgroundColor = bodyBackgroundColor;
        this.footerBackgroundColor = footerBackgroundColor;
        this.bodyTextColorMain = bodyTextColorMain;
        this.bodyTextColorSecondary = bodyTextColorSecondary;
        this.footerTextColor = footerTextColor;
        this.dividerColor = dividerColor;
        this.iconsPack = iconsPack;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBodyBackgroundColor() {
        return bodyBackgroundColor;
    }

    public void setBodyBackgroundColor(String bodyBackgroundColor) {
        this.bodyBackgroundColor = bodyBackgroundColor;
    }

    public String getFooterBackgroundColor() {
        return footerBackgroundColor;
    }

    public void setFooterBackgroundColor(String footerBackgroundColor) {
        this.footerBackgroundColor = footerBackgroundColor;
    }

    public String getBodyTextColorMain() {
        return bodyTextColorMain;
    }

    public void setBodyTextColorMain(String bodyTextColorMain) {
        this.bodyTextColorMain = bodyTextColorMain;
    }

    public String getBodyTextColorSecondary() {
        return bodyTextColorSecondary;
    }

    public void setBodyTextColorSecondary(String bodyTextColorSecondary) {
        this.bodyTextColorSecondary = bodyTextColorSecondary;
    }

    public String getFooterTextColor() {
        return footerTextColor;
    }

    public void setFooterTextColor(String footerTextColor) {
        this.footerTextColor = footerTextColor;
    }

    public int getIconsPack() {
        return iconsPack;
    }

    public void setIconsPack(int iconsPack) {
        this.iconsPack = iconsPack;
    }

    public String getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(String dividerColor) {
        this.dividerColor = dividerColor;
    }

    /**
     * Boolean accessor pair follows the is/set naming convention, giving isSelected() and
     * setSelected() rather than getSelected().
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
