/*
 * Lists identity records with a trailing footer row that is always present but only shown while
 * showFooter is true. The host pages the data through setShowFooter and updateData: turning the
 * footer on before the next page makes updateData append, otherwise it replaces the list. Edit and
 * delete taps go to the IdCardActionListener given at construction.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.bean.IdCardPerson;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;

import java.util.ArrayList;

/**
 * 实名认证列表：每行一条身份信息（姓名、身份证号、编辑、删除），最后一行是加载更多
 */
public class IdCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface IdCardActionListener {
        void onDeleteClick(String id, int position);

        void onEditClick(IdCardPerson person);
    }

    private final int itemViewType = 1;
    private final int footerViewType = 2;

    private Context context;
    private LayoutInflater inflater;
    private IdCardActionListener listener;
    private ArrayList<IdCardPerson> data = new ArrayList<>();
    /**
     * Also decides, in updateData, whether a page is appended or replaces the list.
     */
    private boolean showFooter;

    public IdCardListAdapter(Context context, IdCardActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public ArrayList<IdCardPerson> getData() {
        return data;
    }

    /**
     * Page 1 replaces the rows, a later page is appended; the footer goes away once the page is in.
     */
    public void updateData(ArrayList<IdCardPerson> page) {
        // For example, with 10 rows shown, setShowFooter(true) followed by updateData with 5
        // records gives 15 rows. Without the footer turned on, updateData with 5 records leaves 5
        // rows.
        if (!showFooter) {
            data.clear();
        }
        data.addAll(page);
        // Nothing is redrawn here; the rows redraw on the next setShowFooter call or other refresh
        // of the adapter.
        showFooter = false;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == footerViewType) {
            return new FooterViewHolder(context, inflater.inflate(R.layout.item_order_list_foot, parent, false));
        }
        return new IdCardHolder(inflater.inflate(R.layout.item_idcard_check, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setItemVisible(showFooter);
            return;
        }
        final IdCardPerson person = data.get(position);
        // The position is captured at bind time and passed to onDeleteClick together with the
        // record's id.
        final int index = position;
        IdCardHolder h = (IdCardHolder) holder;
        h.nameText.setText(person.name);
        h.cardText.setText(person.displayCardId);
        h.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditClick(person);
            }
        });
        h.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(person.id, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the number of records, to make room for the footer, so an empty list still
        // has one row.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index equal to data.size() is the footer, so with 3 records the footer is row
        // 3.
        return position == data.size() ? footerViewType : itemViewType;
    }

    static class IdCardHolder extends RecyclerView.ViewHolder {
        TextView nameText, cardText, editText, deleteText;

        IdCardHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_idcard_name);
            cardText = (TextView) itemView.findViewById(R.id.tv_idcard_number);
            editText = (TextView) itemView.findViewById(R.id.tv_idcard_edit);
            deleteText = (TextView) itemView.findViewById(R.id.tv_idcard_delete);
        }
    }
}
