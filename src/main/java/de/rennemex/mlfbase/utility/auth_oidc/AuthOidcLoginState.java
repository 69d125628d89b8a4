/*
 * Enum of the three states an OIDC login or access check can end in.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

public enum AuthOidcLoginState {
    AccessAllowed,
    AccessForbidden,
    NeedLogin
}
