package com.fenvetor.helpush.model.conditions;

/**
 * Weather condition: its group (such as "Clouds"), a description and an icon code (such as "10d").
 */
public class DescriptionModel {

    private String main;
    private String description;
    private String icon;

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
