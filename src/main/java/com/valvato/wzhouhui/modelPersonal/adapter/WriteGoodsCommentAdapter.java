/*
 * Backs a list in which each row lets the user review one purchased goods item: a title and icon,
 * an editable comment, a star rating, up to three photos loaded from local files, and an add-photo
 * button. setComments installs the list of BeanWriteGoodsComment beans, and getView binds each row
 * through a CommentItemHolder that is stored as the row view's tag. Text and rating edits are
 * written straight back into the bound bean, so getComments returns the edited data. Clicks on a
 * photo slot or on the add button are passed to the ItemChangeListener with the row position.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelPersonal.ItemChangeListener;
import com.valvato.wzhouhui.modelPersonal.bean.BeanWriteGoodsComment;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows are inflated from item_write_goods_reviews and reused through the view tag, so each bind
 * must fully reset a holder's views and listeners.
 */
public class WriteGoodsCommentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BeanWriteGoodsComment> comments;
    private LayoutInflater inflater;
    /*界面元素改变监听器*/
    private ItemChangeListener listener;

    public WriteGoodsCommentAdapter(Context context, ItemChangeListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept by reference, not copied, so bean edits made by the rows are visible to
     * whoever passed the list in.
     */
    public void setComments(ArrayList<BeanWriteGoodsComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public ArrayList<BeanWriteGoodsComment> getComments() {
        return comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and getComment is not reached
        // before setComments has been called.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    /**
     * Throws if the list is null or the position is out of range; it is safe only for positions
     * below getCount.
     */
    public BeanWriteGoodsComment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItemHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the root layout parameters from the row layout
            // are not applied by this call.
            convertView = inflater.inflate(R.layout.item_write_goods_reviews, null);
            holder = new CommentItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentItemHolder) convertView.getTag();
        }

        holder.bind(position, getComment(position));
        return convertView;
    }

    /**
     * Holds the row's views and the current TextWatcher, so the watcher can be detached when the
     * recycled row is bound to another bean.
     */
    private class CommentItemHolder {
        private DraweeView icon;
        private TextView title;
        private EditText commentEdit;
        private RatingBar ratingBar;
        private View addButton;

        private View iconLayout1;
        private DraweeView icon1;
        private View iconLayout2;
        private DraweeView icon2;
        private View iconLayout3;
        private DraweeView icon3;

        /**
         * The watcher added by the last bind; it is kept so the next bind can remove it before
         * calling setText.
         */
        private TextWatcher commentWatcher;

        private CommentItemHolder(View itemView) {
            icon = (DraweeView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            commentEdit = (EditText) itemView.findViewById(R.id.edittext);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar);
            addButton = itemView.findViewById(R.id.v_add);

            iconLayout1 = itemView.findViewById(R.id.layout_icon1);
            iconLayout2 = itemView.findViewById(R.id.layout_icon2);
            iconLayout3 = itemView.findViewById(R.id.layout_icon3);
            icon1 = (DraweeView) itemView.findViewById(R.id.iv_icon1);
            icon2 = (DraweeView) itemView.findViewById(R.id.iv_icon2);
            icon3 = (DraweeView) itemView.findViewById(R.id.iv_icon3);
        }

        private void bind(final int position, final BeanWriteGoodsComment comment) {
            // An empty or null goods title is shown as an empty string.
            title.setText(TextUtils.isEmpty(comment.getGoodsTitle()) ? "" : comment.getGoodsTitle());
            icon.setImage(comment.getIconUrl());
            // Detach the listeners of the item this view showed before, so rebinding does not overwrite that item's data
            ratingBar.setOnRatingBarChangeListener(null);
            ratingBar.setRating(comment.getRate());
            if (commentWatcher != null) {
                commentEdit.removeTextChangedListener(commentWatcher);
            }
            commentEdit.setText(comment.getComment());

            // The number of photo paths decides the layout: 0 shows only the add button, 1 or 2
            // show that many slots plus the add button, and 3 fill every slot and hide the add
            // button.
            ArrayList<String> icons = comment.getIcons();
            if (icons == null || icons.size() == 0) {
                iconLayout1.setVisibility(View.GONE);
                iconLayout2.setVisibility(View.GONE);
                iconLayout3.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                if (icons.size() == 1) {
                    iconLayout1.setVisibility(View.VISIBLE);
                    iconLayout2.setVisibility(View.GONE);
                    iconLayout3.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);

                    // Each entry is treated as a local file path, and the empty_photo drawable is
                    // shown if Glide cannot load it.
                    Glide.with(context).load(new File(icons.get(0))).error(R.drawable.empty_photo).into(icon1);
                } else if (icons.size() == 2) {
                    iconLayout1.setVisibility(View.VISIBLE);
                    iconLayout2.setVisibility(View.VISIBLE);
                    iconLayout3.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);

                    Glide.with(context).load(new File(icons.get(0))).error(R.drawable.empty_photo).into(icon1);
                    Glide.with(context).load(new File(icons.get(1))).error(R.drawable.empty_photo).into(icon2);
                } else if (icons.size() == 3) {
                    iconLayout1.setVisibility(View.VISIBLE);
                    iconLayout2.setVisibility(View.VISIBLE);
                    iconLayout3.setVisibility(View.VISIBLE);
                    // Three photos is the cap, so the add button is hidden and no further photos
                    // can be requested from this row.
                    addButton.setVisibility(View.GONE);

                    Glide.with(context).load(new File(icons.get(0))).error(R.drawable.empty_photo).into(icon1);
                    Glide.with(context).load(new File(icons.get(1))).error(R.drawable.empty_photo).into(icon2);
                    Glide.with(context).load(new File(icons.get(2))).error(R.drawable.empty_photo).into(icon3);
                }
            }


            // One listener serves all four clickable views, tells them apart by view id, and
            // captures the position from this bind.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.layout_icon1:
                            if (listener != null) {
                                // Photo slots are reported as indexes 0, 1 and 2, matching
                                // icons.get(0) through icons.get(2) above.
                                listener.onRangeChanged(position, 0);
                            }
                            break;
                        case R.id.layout_icon2:
                            if (listener != null) {
                                listener.onRangeChanged(position, 1);
                            }
                            break;
                        case R.id.layout_icon3:
                            if (listener != null) {
                                listener.onRangeChanged(position, 2);
                            }
                            break;
                        case R.id.v_add:
                            if (listener != null) {
                                // The add button reports only the row position, with no slot
                                // index.
                                listener.onItemChanged(position);
                            }
                            break;
                    }


                }
            };

            iconLayout1.setOnClickListener(onClickListener);
            iconLayout2.setOnClickListener(onClickListener);
            iconLayout3.setOnClickListener(onClickListener);
            addButton.setOnClickListener(onClickListener);
            // A new watcher is made on each bind so it captures the current bean; storing it in
            // the field lets the next bind detach it.
            commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit replaces the bean's whole comment with the current text of the
                    // field.
                    comment.setComment(s.toString());
                }
            };
            // The watcher is attached only after setText has run, so filling the field for this
            // bean does not trigger a write back.
            commentEdit.addTextChangedListener(commentWatcher);

            // Attached after setRating, so only later changes, including user taps, are stored
            // into this bean.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    comment.setRate(rating);
                }
            });
        }
    }
}
