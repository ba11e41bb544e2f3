/*
 * Feeds a RecyclerView grid of photos in which, when showCamera is set, position 0 is a camera
 * tile and every photo sits one position later. getItemViewType, getItemCount and getPhoto all
 * apply that same one-slot offset, so they must change together. Selection lives in
 * selectedPhotos: toggleSelection flips a photo and redraws, and bindGridItem reads the list to
 * draw the checkmark and mask. The square cell size is computed once from the screen width and
 * passed to Glide, and clicks reach the listener with the adapter position, camera slot included.
 */
package com.valvato.wzhouhui.modelZone.photo.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelZone.photo.model.ZonePhoto;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_CAMERA = 0;//第一个item为拍照
    private static final int ITEM_TYPE_PHOTO = 1;//照片

    //是否显示拍照
    private boolean showCamera = true;

    //是否显示选择指示器
    private boolean showCheckmark = true;

    //全部照片数据源
    public List<ZonePhoto> photos = new ArrayList<>();
    //用户已选择的照片数据源
    private List<ZonePhoto> selectedPhotos = new ArrayList<>();
    private List<Uri> selectedUris = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private int imageSize;

    public PhotoGridAdapter(Context context, boolean showCamera, int colNum) {
        this.context = context;
        Glide.get(this.context).clearMemory();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        // Display.getSize exists only from API 13, so older devices fall back to the deprecated
        // getWidth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = wm.getDefaultDisplay().getWidth();
        } else {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        }
        // Cell edge in pixels; width / colNum is integer division, so 1080 px over 4 columns gives
        // 270 and over 7 gives 154, and a colNum of zero throws ArithmeticException.
        imageSize = (int) (width / colNum + 0.5f);
    }

    /**
     * 是否显示选择指示器
     */
    public void setShowCheckmark(boolean showChexkmark) {
        this.showCheckmark = showChexkmark;
    }

    /**
     * Changes the item count and position mapping without notifying the RecyclerView, so the
     * caller must refresh it afterwards.
     */
    public void setShowCamera(boolean b) {
        if (showCamera == b)
            return;
        showCamera = b;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * 选择某个图片，改变选择状态
     */
    public void toggleSelection(ZonePhoto photo) {
        // Membership uses ZonePhoto.equals, and a photo is added only when absent, so the list
        // holds no duplicates; notifyDataSetChanged rebinds every cell so checkmarks follow.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
        notifyDataSetChanged();
    }


    /**
     * Matches paths against the current photos list, so it must run after setPhotos, which clears
     * the selection; unmatched paths are skipped and no refresh is triggered.
     */
    public void restoreSelection(ArrayList<String> paths){
        for (String p : paths) {
            ZonePhoto photo = findPhotoByPath(p);
            if (photo != null) {
                selectedPhotos.add(photo);
            }
        }
    }

    /**
     * Linear scan comparing paths case-insensitively; returns the first match, or null for an
     * empty list or no match.
     */
    private ZonePhoto findPhotoByPath(String path) {
        if (photos != null && photos.size() > 0) {
            for (ZonePhoto photo : photos) {
                if (photo.path.equalsIgnoreCase(path)) {
                    return photo;
                }
            }
        }
        return null;
    }

    public void setPhotos(List<ZonePhoto> photos) {
        selectedPhotos.clear();

        if (photos != null && photos.size() > 0) {
            // A non-empty list is kept by reference; a null or empty one instead empties the list
            // currently held, which may be one a caller passed earlier, and nothing is refreshed
            // here.
            this.photos = photos;
        } else {
            this.photos.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The camera tile has no views to bind, so it gets a bare anonymous holder.
        if (isShowCamera() && viewType == 0) {
            View view = inflater.inflate(R.layout.item_zone_photo_grid_camera, parent, false);
            holder = new RecyclerView.ViewHolder(view) {
            };
        } else if (viewType == ITEM_TYPE_PHOTO) {
            View view = inflater.inflate(R.layout.item_zone_photo_grid_normal, parent, false);
            holder = new GridViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {

            if (holder instanceof GridViewHolder) {
                bindGridItem((GridViewHolder) holder, getPhoto(position));
            }

            // Clicks are wired only when a listener is already set, so cells bound before
            // setOnItemClickListener get none until rebound.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);//统计事件
                        // Read at click time so a recycled holder reports where it is now; the
                        // value counts the camera slot, so resolving it to a photo should go
                        // through getPhoto.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                        NBSEventTraceEngine.onClickEventExit();//统计事件
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (showCamera && position == 0) ? ITEM_TYPE_CAMERA : ITEM_TYPE_PHOTO;
    }

    /**
     * With the camera shown, position 3 maps to photos.get(2) and position 0 to null; without it
     * positions map directly.
     */
    public ZonePhoto getPhoto(int position) {
        if (showCamera) {
            if (position == 0) {
                return null;
            }
            return photos.get(position - 1);
        }
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the camera: 10 photos give 11 items.
        return showCamera ? photos.size() + 1 : photos.size();
    }

    /**
     * 显示选择指示器
     */
    public void bindGridItem(GridViewHolder grid, final ZonePhoto photo) {
        if (photo == null) {
            return;
        }

        if (showCheckmark) {
            grid.checkmark.setVisibility(View.VISIBLE);
            // Selected photos get the filled checkmark plus the mask overlay; others get the empty
            // checkmark and no mask.
            if (selectedPhotos.contains(photo)) {
                grid.checkmark.setImageResource(R.drawable.btn_selected);
                grid.mask.setVisibility(View.VISIBLE);
            } else {
                grid.checkmark.setImageResource(R.drawable.btn_unselected);
                grid.mask.setVisibility(View.GONE);
            }
        } else {
            grid.checkmark.setVisibility(View.GONE);
        }

        // Decodes at the cell size, center-cropped to a square, with an error drawable on failure.
        Glide.with(context)
                .load(photo.path)
                .override(imageSize, imageSize)
                .error(R.drawable.default_error)
                .centerCrop().crossFade()
                .into(grid.image);
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView checkmark;
        View mask;

        public GridViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            checkmark = (ImageView) itemView.findViewById(R.id.checkmark);
            mask = itemView.findViewById(R.id.mask);
            itemView.setTag(this);
        }
    }

}
