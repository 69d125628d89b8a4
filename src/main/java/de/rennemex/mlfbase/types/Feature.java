package de.rennemex.mlfbase.types;

/**
 * The module types of the config. A module's "Type" names one of these.
 */
public enum Feature {
    App,
    Dashboard,
    SlideInMenu,
    Settings,
    GoogleAnalytics,
    AuthOidc,
    Chat,
    Email,
    Branches,
    Agenda,
    WebApp
}
