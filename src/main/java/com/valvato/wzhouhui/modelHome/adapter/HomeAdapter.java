/*
 * Feeds a RecyclerView on the home tab: first some header sections, then goods items, then one
 * footer row at the end. setItems flattens a leading BeanHead into separate header beans, counts
 * them in headerCount and flags the first goods item to show its module name. getItemViewType maps
 * each bean class to a view type, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder hands that holder the bean at the same position. The footer is always the last
 * row, and loadingFooter only switches its visibility. Each call to setItems, setLoadingFooter or
 * clearItems refreshes the whole data set.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelHome.HomeTabController;
import com.valvato.wzhouhui.modelHome.bean.BeanHead;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAct;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise1;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise2;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise3;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBanner;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand1;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand2;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadIcons;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme1;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme2;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPromp;
import com.valvato.wzhouhui.modelHome.bean.BeanItemType1;
import com.valvato.wzhouhui.modelHome.bean.BeanItemType2;
import com.valvato.wzhouhui.modelHome.head.AdvertiseOneHolder;
import com.valvato.wzhouhui.modelHome.head.AdvertiseThreeHolder;
import com.valvato.wzhouhui.modelHome.head.AdvertiseTwoHolder;
import com.valvato.wzhouhui.modelHome.head.BannerHolder;
import com.valvato.wzhouhui.modelHome.head.BrandOneHolder;
import com.valvato.wzhouhui.modelHome.head.BrandTwoHolder;
import com.valvato.wzhouhui.modelHome.head.GoodsItemViewHolder;
import com.valvato.wzhouhui.modelHome.head.HeadActHolder;
import com.valvato.wzhouhui.modelHome.head.HeadPromptViewHolder;
import com.valvato.wzhouhui.modelHome.head.IconsHolder;
import com.valvato.wzhouhui.modelHome.head.ProgrammeOneHolder;
import com.valvato.wzhouhui.modelHome.head.ProgrammeTwoHolder;
import com.valvato.wzhouhui.modelOthers.goods.adapter.EmptyViewHolder;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter {

    /**
     * Passed only to the activity and prompt header holders when they are created.
     */
    private HomeTabController callback;

    /**
     * Flat list the adapter shows: header beans first when a BeanHead was given, then goods items.
     * The footer row is not stored here, and the list stays null until setItems is called.
     */
    private ArrayList<Serializable> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * View type ids. typeBlank doubles as the fallback for null or unknown elements, because
     * getItemViewType starts from 0.
     */
    private final int typeBlank = 0;
    private final int typeItem = 1;
    private final int typeFooter = 2;
    private final int typeBanner = 3;
    private final int typeIcons = 4;
    private final int typeAdvertise1 = 5;
    private final int typeAdvertise2 = 6;
    private final int typeAdvertise3 = 7;
    private final int typeAct = 8;
    private final int typePrompt = 9;
    private final int typeBrand1 = 10;
    private final int typeBrand2 = 11;
    private final int typePrograme1 = 12;
    private final int typePrograme2 = 13;

    /**
     * Number of header beans at the front of items, rebuilt on every setItems call. It is zero
     * when the list did not start with a BeanHead.
     */
    private int headerCount;

    /**
     * Whether the footer row shows its loading view; onBindViewHolder reads it when binding the
     * footer holder.
     */
    private boolean loadingFooter;


    /**
     * The inflater is created once from the context and reused for every row.
     */
    public HomeAdapter(HomeTabController callback, Context context) {
        this.callback = callback;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public boolean isLoadingFooter() {
        return loadingFooter;
    }

    /**
     * Refreshes the whole list so the footer holder is rebound with the new visibility.
     */
    public void setLoadingFooter(boolean isLoading) {
        loadingFooter = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list on screen. When items[0] is a BeanHead, its non-null sections go into a
     * new list in a fixed order, followed by items[1..]. Example: a head with only banner and
     * icons plus three goods gives [banner, icons, g1, g2, g3], headerCount 2 and getItemCount 6.
     * Otherwise the given list is kept and only its first element is flagged.
     */
    public void setItems(ArrayList<Serializable> items) {
        // Reset before any branch, so a list without a head, or a null or empty list, keeps no
        // stale header count.
        headerCount = 0;

        if(items!=null && items.size()>0) {

            Serializable serializable = items.get(0);
            if (serializable != null && serializable instanceof BeanHead) {


                ArrayList<Serializable> results = new ArrayList<>();

                BeanHead beanHead = (BeanHead) serializable;

                BeanHeadBanner headBanner = beanHead.getBeanHeadBanner();//tab首页的轮播

                BeanHeadIcons headIcons = beanHead.getBeanHeadIcons();//导航图标

                BeanHeadAct headAct = beanHead.getBeanHeadAct();


                BeanHeadAdvertise1 headAdvertise1 = beanHead.getBeanHeadAdvertise1();
                BeanHeadAdvertise2 headAdvertise2 = beanHead.getBeanHeadAdvertise2();
                BeanHeadAdvertise3 headAdvertise3 = beanHead.getBeanHeadAdvertise3();
                BeanHeadPromp headPromp = beanHead.getBeanHeadPromp();

                BeanHeadBrand1 headBrand1 = beanHead.getBeanHeadBrand1();
                BeanHeadBrand2 headBrand2 = beanHead.getBeanHeadBrand2();

                BeanHeadPrograme1 headPrograme1 = beanHead.getBeanHeadPrograme1();
                BeanHeadPrograme2 headPrograme2 = beanHead.getBeanHeadPrograme2();

                // Each non-null section adds one row and one to headerCount, and null sections are
                // skipped. The order of these checks is the order on screen: banner, icons,
                // advertise3, act, advertise1, advertise2, prompt, brand1, brand2, programe1,
                // programe2.
                if(headBanner!=null){
                    results.add(headBanner);
                    headerCount++;
                }

                if(headIcons!=null) {
                    results.add(headIcons);
                    headerCount++;
                }

                if(headAdvertise3!=null) {
                    results.add(headAdvertise3);
                    headerCount++;
                }

                if(headAct!=null) {
                    results.add(headAct);
                    headerCount++;
                }

                if (headAdvertise1 != null) {
                    results.add(headAdvertise1);
                    headerCount++;
                }
                if (headAdvertise2 != null) {
                    results.add(headAdvertise2);
                    headerCount++;
                }

                if(headPromp!=null) {
                    results.add(headPromp);
                    headerCount++;
                }

                if (headBrand1 != null) {
                    results.add(headBrand1);
                    headerCount++;
                }
                if (headBrand2 != null) {
                    results.add(headBrand2);
                    headerCount++;
                }


                if (headPrograme1 != null) {
                    results.add(headPrograme1);
                    headerCount++;
                }
                if (headPrograme2 != null) {
                    results.add(headPrograme2);
                    headerCount++;
                }

                // Starts at 1 because index 0 held the BeanHead itself, which is not shown as a
                // row.
                for (int i = 1; i < items.size(); i++) {

                    // Only the first goods item after the headers gets its module-name flag set;
                    // an element of any other type at that index is copied unchanged.
                    if (i == 1) {

                        Serializable serializable1 = items.get(i);
                        if (serializable1 instanceof BeanItemType1) {

                            BeanItemType1 beanItemType1 = (BeanItemType1)serializable1;
                            beanItemType1.setShow_moudle_name(true);
                            serializable1 = beanItemType1;

                        } else if (serializable1 instanceof BeanItemType2) {

                            BeanItemType2 beanItemType2 = (BeanItemType2)serializable1;
                            beanItemType2.setShow_moudle_name(true);
                            serializable1 = beanItemType2;

                        }
                        results.add(serializable1);
                    } else {
                        results.add(items.get(i));
                    }
                }

                // Rebinds the parameter so the assignment below stores the expanded list instead
                // of the caller's list.
                items = results;

            } else {
                // With no head, the first row is the first goods item, so it is flagged in place.
                // This changes the caller's list and its bean objects.
                if (serializable != null) {

                    if (serializable instanceof BeanItemType1) {
                        BeanItemType1 beanItemType1 = (BeanItemType1) serializable;
                        beanItemType1.setShow_moudle_name(true);

                        items.set(0, beanItemType1);


                    } else if (serializable instanceof BeanItemType2) {
                        BeanItemType2 beanItemType2 = (BeanItemType2) serializable;
                        beanItemType2.setShow_moudle_name(true);
                        items.set(0, beanItemType2);

                    }
                }
            }

        }

        // Null or empty input is stored as it is; getItemCount then returns 1, and that single row
        // gets the blank type.
        this.items = items;
        notifyDataSetChanged();

    }

    /**
     * Empties the stored list in place, so a caller holding the same list sees it cleared.
     * headerCount is not reset here. The call also hides the footer.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        setLoadingFooter(false);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Null or empty data gives one blank row, so the footer check below is never reached in that
     * case. Example: with three items the count is 4, position 3 is the footer, and positions 0–2
     * are mapped by bean class.
     */
    @Override
    public int getItemViewType(int position) {

        if (items == null || items.size() == 0) {
            return typeBlank;
        }

        // The extra row from getItemCount is the footer. It is checked before getItem so items.get
        // is never asked for an index past the end.
        if (position == getItemCount() - 1) {
            return typeFooter;
        }

        // Stays 0 (typeBlank) for a null element or any class not listed below, and such rows get
        // an empty View.
        int mViewType = 0;

        Serializable item = getItem(position);

        if (item != null) {
            // Both goods bean classes share one holder type.
            if (item instanceof BeanItemType1 || item instanceof BeanItemType2) {
                mViewType = typeItem;
            } else if (item instanceof BeanHeadBanner) {
                mViewType = typeBanner;
            } else if (item instanceof BeanHeadIcons) {
                mViewType = typeIcons;
            } else if (item instanceof BeanHeadAdvertise1) {
                mViewType = typeAdvertise1;
            } else if (item instanceof BeanHeadAdvertise2) {
                mViewType = typeAdvertise2;
            }  else if (item instanceof BeanHeadAdvertise3) {
                mViewType = typeAdvertise3;
            } else if (item instanceof BeanHeadAct) {
                mViewType = typeAct;
            } else if (item instanceof BeanHeadPromp) {
                mViewType = typePrompt;
            } else if (item instanceof BeanHeadBrand1) {
                mViewType = typeBrand1;
            } else if (item instanceof BeanHeadBrand2) {
                mViewType = typeBrand2;
            } else if (item instanceof BeanHeadPrograme1) {
                mViewType = typePrograme1;
            } else if (item instanceof BeanHeadPrograme2) {
                mViewType = typePrograme2;
            }


        }

        return mViewType;
    }


    /**
     * Every header and goods type inflates the same item_home_itemtype layout, and the holder
     * class decides what it shows. The footer uses item_order_list_foot, and blank rows get a bare
     * View.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case typeBlank:
                itemView = new View(context);
                holder = new EmptyViewHolder(itemView);
                break;

            case typeBanner:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new BannerHolder(itemView);
                break;


            case typeIcons:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new IconsHolder(itemView);
                break;

            case typeAdvertise1:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new AdvertiseOneHolder(itemView);
                break;
            case typeAdvertise2:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new AdvertiseTwoHolder(itemView);
                break;
            case typeAdvertise3:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new AdvertiseThreeHolder(itemView);
                break;

            case typeAct:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                // The activity and prompt holders receive the controller callback, while the
                // programme holders receive the context instead.
                holder = new HeadActHolder(itemView, callback);
                break;
            case typePrompt:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new HeadPromptViewHolder(itemView,callback);
                break;
            case typeBrand1:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new BrandOneHolder(itemView);
                break;
            case typeBrand2:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new BrandTwoHolder(itemView);
                break;
            case typePrograme1:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new ProgrammeOneHolder(context, itemView);
                break;
            case typePrograme2:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new ProgrammeTwoHolder(context, itemView);
                break;
            case typeItem:
                itemView = inflater.inflate(R.layout.item_home_itemtype, parent, false);
                holder = new GoodsItemViewHolder(itemView);
                break;
            case typeFooter:
                itemView = inflater.inflate(R.layout.item_order_list_foot, parent, false);
                holder = new FooterViewHolder(context, itemView);
                break;
        }
        return holder;
    }

    /**
     * Chooses the binding by holder class, not by view type, and passes the bean at the same
     * position. Goods holders also get the position and headerCount, footers get loadingFooter,
     * and blank rows are not bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {

        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof IconsHolder) {
            ((IconsHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof AdvertiseOneHolder) {
            ((AdvertiseOneHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof AdvertiseTwoHolder) {
            ((AdvertiseTwoHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof AdvertiseThreeHolder) {
            ((AdvertiseThreeHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof HeadActHolder) {
            ((HeadActHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof HeadPromptViewHolder) {
            ((HeadPromptViewHolder) holder).bind(context, getItem(position));
        } else if (holder instanceof BrandOneHolder) {
            ((BrandOneHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof BrandTwoHolder) {
            ((BrandTwoHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof ProgrammeOneHolder) {
            ((ProgrammeOneHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof ProgrammeTwoHolder) {
            ((ProgrammeTwoHolder) holder).bindData(context, getItem(position));
        } else if (holder instanceof GoodsItemViewHolder) {
            ((GoodsItemViewHolder) holder).bind(context, getItem(position), position, getHeaderCount());
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setItemVisible(isLoadingFooter());
        }
    }

    /**
     * Always one more than the stored items, for the footer row, so a null or empty list still
     * reports 1.
     */
    @Override
    public int getItemCount() {
        int vsize;
        if (items == null) {
            vsize = 0;
        } else {
            vsize = items.size();
        }
        vsize += 1;
        return vsize;
    }


    /**
     * No bounds or null check. Callers must pass an index below items.size(), which excludes the
     * footer position.
     */
    public Serializable getItem(int index) {
        return items.get(index);
    }

    /**
     * Lets the activity header holder release its resources when its view is recycled; no other
     * holder gets a cleanup call.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof HeadActHolder) {
            ((HeadActHolder) holder).recycle();
        }

    }
}
