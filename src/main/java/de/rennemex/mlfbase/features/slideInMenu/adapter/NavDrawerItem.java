package de.rennemex.mlfbase.features.slideInMenu.adapter;

/**
 * An entry of the slide-in menu: the module's name and its title.
 */
public class NavDrawerItem {
    private final String name;
    private final String title;

    public NavDrawerItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() { return name; }
    public String getTitle() { return title; }
}
