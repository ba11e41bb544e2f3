package com.valvato.wzhouhui;

/**
 * The screens' name for the app, {@link MainApplication}: its context is reached as
 * BaseApplication.getContext().
 */
public class BaseApplication extends MainApplication {
}
