/*
 * The two answers a yes/no dialog can report back to its caller.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

public enum DialogResult {
    YES,
    NO
}
