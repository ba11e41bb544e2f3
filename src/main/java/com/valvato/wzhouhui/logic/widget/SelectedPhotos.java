package com.valvato.wzhouhui.logic.widget;

import android.net.Uri;

import java.util.ArrayList;

public class SelectedPhotos {
    /**
     * Never null; clearSelectedUris empties the list but keeps the same instance.
     */
    private static ArrayList<Uri> selectedUris = new ArrayList<>();

    public static ArrayList<Uri> getSelectedUris() {
        return selectedUris;
    }
    public static void clearSelectedUris(){
        if(selectedUris !=null){
            selectedUris.clear();
        }
    }
}
