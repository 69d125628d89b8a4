/*
 * Result of the chat login check that gates opening a feature.
 */
package de.rennemex.mlfbase.access;

public enum ChatAuthState {
    Valid,
    UserNotLogged,
    UserLoggedOtherPersonList
}
