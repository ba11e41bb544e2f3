/*
 * Callbacks through which login code shows a success message or an error text.
 */
package com.valvato.wzhouhui.modelPersonal;

public interface LoginListener {
    void showMessage(String msg);

    void showError(String msg);
}
