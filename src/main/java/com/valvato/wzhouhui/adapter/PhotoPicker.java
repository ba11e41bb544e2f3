/*
 * Shows the caller's bitmap list plus one add cell while it holds fewer than three. The camera or
 * gallery is launched through the fragment when one is given, otherwise through the activity, so
 * the result reaches that component's onActivityResult. Tapping a picture removes it from the
 * caller's own list, redraws, and passes the adapter, the list and type to the listener, so one
 * listener can serve several pickers. New pictures are added by the caller, which then refreshes
 * the adapter.
 */
package com.valvato.wzhouhui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the pictures chosen for an after-sale request, with an "add" cell while fewer than three
 * are chosen. The add cell offers the camera (request 2, the shot saved as my_photo.jpg) or the
 * album (request 1); the screen's onActivityResult crops the result and adds it to the list. Without
 * the storage permission it is asked for first, under request 60000 (camera) or 60001 (album).
 * Tapping a picture removes it and tells the listener.
 */
public class PhotoPicker extends BaseAdapter {
    private static final int MAX_PICTURES = 3;
    private Activity activity;
    private ArrayList<Bitmap> pictures;
    private Fragment fragment;
    /**
     * Never read here; it is only passed back to the listener so the caller can tell which picker
     * changed.
     */
    private int type;
    private Listener listener;

    public PhotoPicker(Activity activity, ArrayList<Bitmap> pictures, Fragment fragment, int type) {
        this.activity = activity;
        this.pictures = pictures;
        this.fragment = fragment;
        this.type = type;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Example: 2 pictures give 3 cells, the last being the add cell. 3 pictures give 3 cells
        // and no add cell.
        return pictures.size() < MAX_PICTURES ? pictures.size() + 1 : pictures.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item and returns null.
        return position < pictures.size() ? pictures.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_photo_picker, parent, false);
        }
        ImageView pictureView = (ImageView) convertView.findViewById(R.id.iv_picture);
        View addView = convertView.findViewById(R.id.tv_pic_add);
        View deleteView = convertView.findViewById(R.id.iv_pic_delete);
        // Positions below the size are pictures; only the last position can be the add cell.
        if (position < pictures.size()) {
            pictureView.setImageBitmap(pictures.get(position));
            // Visibilities are set both ways because a recycled cell may have been the other kind.
            addView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by index, using the position captured at bind. That index stays
                    // right because notifyDataSetChanged rebinds every cell after each removal.
                    pictures.remove(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onPicChanged(PhotoPicker.this, pictures, type);
                    }
                }
            });
        } else {
            pictureView.setImageResource(R.drawable.photo_picker_add);
            addView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoices();
                }
            });
        }
        return convertView;
    }

    private void showChoices() {
        new AlertDialog.Builder(activity).setItems(R.array.photo_picker_choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice 0 is the camera and every other choice is the album, so the order of
                // photo_picker_choices decides which is which.
                if (which == 0) {
                    takePhoto();
                } else {
                    pickPhoto();
                }
            }
        }).show();
    }

    public void takePhoto() {
        // Without permission this only requests it and returns. Nothing in this class retries, so
        // takePhoto must be called again after the grant.
        if (!AppUtils.hasPermissions(activity)) {
            AppUtils.requestPermissions(activity, true, 60000);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is fixed, so each shot replaces the previous my_photo.jpg.
        File file = new File(Environment.getExternalStorageDirectory() + "/my_photo.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(intent, 2);
    }

    public void pickPhoto() {
        if (!AppUtils.hasPermissions(activity)) {
            AppUtils.requestPermissions(activity, true, 60001);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, 1);
    }

    private void start(Intent intent, int requestCode) {
        // The fragment is preferred, so the request code arrives in the fragment's
        // onActivityResult rather than the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public interface Listener {
        void onPicChanged(BaseAdapter adapter, ArrayList<Bitmap> list, int type);
    }
}
