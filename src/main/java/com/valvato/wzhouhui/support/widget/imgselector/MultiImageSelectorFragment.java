/*
 * Shows a three-column grid of image file paths taken from the media store, with an optional
 * camera cell at position 0. Settings come from the fragment arguments, read in onCreateView.
 * onAttach wires in the host activity if it implements the callback interface or is the selector
 * activity. Each tap goes through onCellClick, which turns the grid position into an image index.
 * Depending on the mode, it then asks for cropping or updates the selected list and tells the
 * callback. Finally it redraws the grid so that selected cells show their highlight.
 */
package com.valvato.wzhouhui.support.widget.imgselector;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.logic.util.BitmapUtils;

import java.util.ArrayList;

/**
 * The grid of the phone's pictures, newest first, with a camera cell first when asked. In single mode
 * (select_count_mode 0) a picked picture goes to the crop page; in multi mode a tap selects or unselects
 * it, up to max_select_count.
 */
public class MultiImageSelectorFragment extends Fragment {

    /** Told of the picks in the grid. */
    public interface SelectionCallback {
        void openCropPage(String path);

        void addSelectedImage(String path);

        void removeSelectedImage(String path);
    }

    /**
     * Set in onAttach. If the host does not implement SelectionCallback this stays null, and a
     * pick only changes the highlight.
     */
    public SelectionCallback callback;
    /**
     * Receives taps on the camera cell; null unless the host is the selector activity.
     */
    public MultiImageSelectorActivity cameraCallback;

    private final ArrayList<String> images = new ArrayList<String>();
    /**
     * Holds the selected paths. onCreateView replaces it with a copy of default_result, so changes
     * here leave the caller's list untouched.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private int mode;
    private boolean showCamera;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SelectionCallback) {
            callback = (SelectionCallback) context;
        }
        if (context instanceof MultiImageSelectorActivity) {
            cameraCallback = (MultiImageSelectorActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to an empty bundle, which gives the defaults below: one
        // pick, single mode, camera shown.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        maxCount = args.getInt("max_select_count", 1);
        mode = args.getInt("select_count_mode", 0);
        showCamera = args.getBoolean("show_camera", true);
        ArrayList<String> preselected = args.getStringArrayList("default_result");
        if (preselected != null) {
            selected = new ArrayList<String>(preselected);
        }
        // The media store query runs on the main thread every time the view is created.
        loadImages();

        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(new GridAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position, parent);
            }
        });
        return grid;
    }

    private void loadImages() {
        images.clear();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty; the grid then shows only the camera cell, if that
        // is enabled.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void onCellClick(int position, AdapterView<?> parent) {
        // With the camera cell shown, each grid position is one more than its image index.
        // Position 0 is the camera and position 3 is images[2].
        if (showCamera) {
            if (position == 0) {
                if (cameraCallback != null) {
                    cameraCallback.openCamera();
                }
                return;
            }
            position--;
        }
        String path = images.get(position);
        // Single mode never touches the selected list; the path goes straight to the crop page.
        if (mode == 0) {
            if (callback != null) {
                callback.openCropPage(path);
            }
        } else if (selected.contains(path)) {
            selected.remove(path);
            if (callback != null) {
                callback.removeSelectedImage(path);
            }
        } else if (selected.size() < maxCount) {
            selected.add(path);
            if (callback != null) {
                callback.addSelectedImage(path);
            }
        }
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The camera adds one cell, so 5 images give 6 cells.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell's side is a third of the grid width. Before layout the width is 0, so
            // 240px is used instead.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            if (showCamera && position == 0) {
                TextView camera = new TextView(getActivity());
                camera.setText("拍照");
                camera.setGravity(android.view.Gravity.CENTER);
                camera.setBackgroundColor(Color.DKGRAY);
                camera.setTextColor(Color.WHITE);
                camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                return camera;
            }
            // Uses the same offset as onCellClick: with the camera shown, position 1 shows
            // images[0].
            String path = images.get(showCamera ? position - 1 : position);
            // A new view is built on every call; convertView is not reused.
            ImageView image = new ImageView(getActivity());
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(BitmapUtils.decodeBitmap(path, size));
            // Selected pictures show a red frame through the 4px padding around the bitmap; the
            // others show light grey.
            image.setBackgroundColor(selected.contains(path) ? Color.parseColor("#E4393C") : Color.LTGRAY);
            image.setPadding(4, 4, 4, 4);
            return image;
        }
    }
}
