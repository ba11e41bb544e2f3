/*
 * Keeps one StoreRoute reference, which is null until setRoute runs and is replaced by each later
 * call.
 */
package com.valvato.wzhouhui.model.home.manager;

import com.valvato.wzhouhui.model.store.bean.StoreRoute;

/**
 * The main screen's latest store route (where the store section leads for the current place).
 */
public class RouteManager {

    private StoreRoute route;

    public StoreRoute getRoute() {
        return route;
    }

    public void setRoute(StoreRoute route) {
        this.route = route;
    }
}
