/*
 * Static pass-through to the AreaManager singleton. store hands a non-null answer text to load,
 * and hasAddress checks that load left a non-empty list.
 */
package com.valvato.wzhouhui.model.cart.helper;

import com.valvato.wzhouhui.model.cart.manager.AreaManager;

/**
 * The address screens' copy of the region tree: the text of an "address.tree" answer goes to
 * {@link AreaManager}, where the editor's wheels read it.
 */
public class AddressCache {

    public static void store(String addressTree) {
        // A null text is ignored, and any tree already loaded stays.
        if (addressTree != null) {
            AreaManager.getInstance().load(addressTree);
        }
    }

    /** A tree with at least one province is loaded. */
    public static boolean hasAddress() {
        return AreaManager.getInstance().getAreas() != null && !AreaManager.getInstance().getAreas().isEmpty();
    }
}
