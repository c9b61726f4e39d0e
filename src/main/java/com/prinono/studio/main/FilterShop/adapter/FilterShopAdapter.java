/*
 * Drives the filter-shop list, where each row is a filter group from FilterShopModel showing a
 * cover, labels and one of three looks: normal (free icon), downloading (animated
 * RecyclingTransitionView) or applied (apply icon). appliedFlags is read from the default
 * SharedPreferences in the constructor, and together with each FilterGroupInfo's pending and
 * downloadConfirmed flags it decides the look while binding. Tapping a pending group applies it.
 * Tapping any other group that is not already downloading records it in downloadingGroups and
 * calls onDownloadRequested. The host later calls onDownloadFinished with the group's
 * localDirectory to switch it to the applied look.
 */
package com.prinono.studio.main.FilterShop.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.utils.LogUtil;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.FilterShop.FilterGroupInfo;
import com.prinono.studio.main.FilterShop.FilterShopModel;
import com.prinono.studio.main.FilterShop.RecyclingTransitionView;
import com.prinono.studio.main.FilterShop.json.JsonFilterData;

import java.util.ArrayList;

public class FilterShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int bannerViewType = 0; // 标记banner的 viewType
    private static int groupViewType = 1;  // 标记group的 viewType

    private final int bannerCount; // banner数量
    /**
     * Fixed at construction and returned by getItemCount, so groups added to the model list later
     * are not shown by this adapter.
     */
    private final int itemCount; // 列表项 总数

    private Context context;
    private FilterShopModel model;
    private ArrayList<JsonFilterData> filterDataList;//保留的ArrayList，其实一个itemData所对应的原始数据
    /**
     * This is the same list object the model holds, so changes made here to pending and
     * downloadConfirmed can also be seen through the model.
     */
    private ArrayList<FilterGroupInfo> filterGroupInfos;//过滤器数据
    /**
     * Holds the groups whose download was started from a cover tap and has not been reported
     * finished. onViewAttachedToWindow returns early when this list is empty.
     */
    private ArrayList<FilterGroupInfo> downloadingGroups;

    // 保存 字体路径
    private String fontPath = "google_font/Roboto-Regular.ttf";
    /**
     * Loaded once from assets and set on the three labels of every FilterGroupViewHolder.
     */
    private Typeface typeface;

    // 图片资源
    private int[] groupCoverResIds = {
            R.drawable.filter_store_portrait_b,
            R.drawable.filter_store_portrait_beauty,
            R.drawable.filter_store_seaside_a,
            R.drawable.filter_store_foodie_a,
            R.drawable.filter_store_stillife_c,
            R.drawable.filter_store_architecture_m,
            R.drawable.filter_store_outside_v,
            R.drawable.filter_store_outside_season
    };

    // 滤镜已经下载并 应用了
    private int[] appliedFlags = new int[groupCoverResIds.length];

    // 滤镜 是否开启 下载动画
    private boolean downloadAnimationEnabled = true;//是否继续下载动画

    /**
     * Optional. Every call site checks it for null, so with no listener a tap only changes the
     * row's look or sends broadcasts.
     */
    private onItemClickListener itemClickListener;

    public FilterShopAdapter(Context context, FilterShopModel model) {
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        this.model = model;

        filterDataList = this.model.filterDataList;
        filterGroupInfos = this.model.filterGroupInfos;

        bannerCount = this.model.getFilterGroupClassTotalAmount();
        itemCount = this.model.getFilterGroupTotalAmount();

        downloadingGroups = new ArrayList<>();

        // Slot i takes a preference int, where 1 means applied, and pairs that key with list
        // position i. The same index selects the cover in groupCoverResIds and the group in
        // filterGroupInfos.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // 初始化的时候 给标记数组赋值
        appliedFlags[0] = settings.getInt("portrait_b", 0);
        appliedFlags[1] = settings.getInt("portrait_m", 0);
        appliedFlags[2] = settings.getInt("seaside_a", 0);
        appliedFlags[3] = settings.getInt("foodie_a", 0);
        appliedFlags[4] = settings.getInt("stilllife_c", 0);
        appliedFlags[5] = settings.getInt("architecture_m", 0);
        appliedFlags[6] = settings.getInt("outside_v", 0);
        appliedFlags[7] = settings.getInt("season", 0);

        // Groups already marked applied in preferences start as pending, which both the binding
        // code and the cover tap treat as ready to apply.
        for (int i = 0; i < itemCount; i++) {
            if (appliedFlags[i] == 1) {
                filterGroupInfos.get(i).pending = true;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;

        if (viewType == bannerViewType) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_shop_banner, parent, false);
            return new BannerViewHolder(rootView);
        } else {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_shop_group, parent, false);
            return new FilterGroupViewHolder(rootView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The view type comes from the same getItemViewType that onCreateViewHolder received, so
        // the holder casts below match the holder that was created.
        int viewType = getItemViewType(position);

        if (viewType == bannerViewType) {
            bindBannerItem((BannerViewHolder) holder, position);
        } else if (viewType == groupViewType) {
            bindGroupItem((FilterGroupViewHolder) holder, position);
        }
    }

    private void bindGroupItem(final FilterGroupViewHolder viewHolder, final int position) {
        // With no group data, nothing is bound and no click listeners are attached.
        if (filterGroupInfos == null || filterGroupInfos.size() == 0) {
            LogUtil.debug("FilterShopAdapter", "filterGroupInfos = null || filterGroupInfos.size() = 0");
        } else {
            final FilterGroupInfo group = filterGroupInfos.get(position);
            LogUtil.debug("FilterShopAdapter", "绑定数据 position: " + position);
            // The row position travels with the RecyclingTransitionView that onDownloadRequested
            // hands to the host.
            viewHolder.downloadView.setTag(position);


            // Position i takes the i-th cover drawable, so covers follow the order of the model's
            // groups.
            viewHolder.backgroundView.setImageResource(groupCoverResIds[position]);

            viewHolder.classLabel.setText(group.filterClass);
            viewHolder.nameLabel.setText(group.filterGroupSubclass);

            // The size is wrapped in parentheses; for example, a size of 12 is shown as "(12)".
            viewHolder.sizeLabel.setText("(" + group.size + ")");

            viewHolder.freeIcon.setImageResource(R.drawable.selector_filter_store_free);

            // This first pass comes from the stored flags. The block below always calls one of the
            // three show methods, so the group's own flags decide the final look.
            if (appliedFlags[position] == 1) {
                showAppliedState(viewHolder);
            } else {
                showNormalState(viewHolder);
            }

            // 如果需要下载实现动画
            if (group.downloadConfirmed && downloadAnimationEnabled) {
                LogUtil.debug("FilterShopAdapter", "开启下载动画 position: " + position);
                // 显示 下载中...正在进行 动画
                showDownloadingState(viewHolder);
            } else if (group.pending) {
                showAppliedState(viewHolder);
            } else {
                // 既没有 下载动画，也没有 下载图标
                showNormalState(viewHolder);
            }

            // The apply icon is visible only in the applied look. When the "main_filter_more"
            // preference is true, the tap broadcasts a filter action chosen by position and then a
            // finish broadcast for the shop screen. Otherwise it records an analytics event and
            // hands the group's directory to onFilterSelected.
            viewHolder.applyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean is_video = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("main_filter_more", false);
                    if (is_video) {
                        // Cases cover positions 0 to 7. A larger position matches none of them, so
                        // only the finish broadcast below is sent.
                        switch (position) {
                            case 0:
                                context.sendBroadcast(new Intent("click_filter_blonde"));
                                break;
                            case 1:
                                context.sendBroadcast(new Intent("click_filter_mellow"));
                                break;
                            case 2:
                                context.sendBroadcast(new Intent("click_filter_seaside"));
                                break;
                            case 3:
                                context.sendBroadcast(new Intent("click_filter_foodie"));
                                break;
                            case 4:
                                context.sendBroadcast(new Intent("click_filter_chromatic"));
                                break;
                            case 5:
                                context.sendBroadcast(new Intent("click_filter_minimumism"));
                                break;
                            case 6:
                                context.sendBroadcast(new Intent("click_filter_vibrant"));
                                break;
                            case 7:
                                context.sendBroadcast(new Intent("click_filter_season"));
                                break;
                        }
                        context.sendBroadcast(new Intent("finish_filtershop_activity"));
                    } else {
                        // The analytics value is 1-based; for example, position 2 is reported as
                        // "3".
                        MobclickAgent.onEvent(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                        if (itemClickListener != null) {
                            itemClickListener.onFilterSelected(group.localDirectory);
                        }
                    }

                }
            });


            // Handles a cover tap in three steps: a pending group is applied exactly as the apply
            // icon does, a group flagged as downloading is ignored, and any other group starts a
            // download.
            viewHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (group.pending) {
                        boolean is_video = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("main_filter_more", false);
                        if (is_video) {
                            switch (position) {
                                case 0:
                                    context.sendBroadcast(new Intent("click_filter_blonde"));
                                    break;
                                case 1:
                                    context.sendBroadcast(new Intent("click_filter_mellow"));
                                    break;
                                case 2:
                                    context.sendBroadcast(new Intent("click_filter_seaside"));
                                    break;
                                case 3:
                                    context.sendBroadcast(new Intent("click_filter_foodie"));
                                    break;
                                case 4:
                                    context.sendBroadcast(new Intent("click_filter_chromatic"));
                                    break;
                                case 5:
                                    context.sendBroadcast(new Intent("click_filter_minimumism"));
                                    break;
                                case 6:
                                    context.sendBroadcast(new Intent("click_filter_vibrant"));
                                    break;
                                case 7:
                                    context.sendBroadcast(new Intent("click_filter_season"));
                                    break;
                            }
                            context.sendBroadcast(new Intent("finish_filtershop_activity"));
                        } else {
                            MobclickAgent.onEvent(context, "main_click_livestore_apply_para", String.valueOf(position + 1));
                            if (itemClickListener != null) {
                                itemClickListener.onFilterSelected(group.localDirectory);
                            }
                        }
                        // Returning here stops a pending group from being queued for download
                        // again.
                        return;
                    }

                    // Only a group whose downloadConfirmed flag is already set counts as in
                    // progress here; this adapter itself only ever clears that flag.
                    if (group.downloadConfirmed) {
                        LogUtil.debug("FilterShopAdapter", group.localDirectory + " 已经在下载了");
                        return;
                    }

                    MobclickAgent.onEvent(context, "filter_store_download_para", group.filterClass + '-' + group.filterGroupSubclass);
                    // Recorded before the callback, so onViewAttachedToWindow sees a download in
                    // progress. onDownloadFinished removes the group again.
                    downloadingGroups.add(group);
                    // The downloading look is shown at once on the tap, before the listener runs.
                    showDownloadingState(viewHolder);

                    if (itemClickListener != null) {
                        // The host receives this row's indicator view. Holders are recycled, so
                        // the same view can later be rebound to another position.
                        itemClickListener.onDownloadRequested(viewHolder.downloadView, group);
                    }
                }
            });

        }
    }

    private void bindBannerItem(final BannerViewHolder viewHolder, final int position) {

    }

    /**
     * 回调函数
     * 当见一个列表项 绑定到对应的窗口的时候 回调
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (downloadingGroups.size() == 0) {
            LogUtil.debug("FilterShopAdapter", "onViewAttachedToWindow() 没有正在下载的滤镜");
            return;
        }

        // The adapter position is used directly as an index into filterGroupInfos, as in
        // bindGroupItem.
        int position = holder.getAdapterPosition();
        LogUtil.debug("FilterShopAdapter", "onViewAttachedToWindow() adapterPosition: " + position);
        FilterGroupInfo group = filterGroupInfos.get(position);
        if (group == null) return;

        FilterGroupViewHolder viewHolder = (FilterGroupViewHolder) holder;

        if (viewHolder != null) {
            // This only switches the animation on. A row that is not downloading keeps the look
            // bindGroupItem gave it.
            if (group.downloadConfirmed && downloadAnimationEnabled) {
                LogUtil.debug("FilterShopAdapter", "onViewAttachedToWindow 开启动画");
                // 显示 下载中...正在进行 动画
                showDownloadingState(viewHolder);
            }
        }

    }

    /**
     * 获取列表项类型
     */
    @Override
    public int getItemViewType(int position) {
        // 默认组的列表项类型
        int result = groupViewType;

        return result;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Each of the three show methods sets the free icon, the indicator and the apply icon, so
     * exactly one look is visible at a time. The indicator's animation is stopped before it is
     * hidden.
     */
    private void showNormalState(FilterGroupViewHolder viewHolder) {
        viewHolder.freeIcon.setVisibility(View.VISIBLE);
        viewHolder.downloadView.stopAnimations();
        viewHolder.applyIcon.setVisibility(View.GONE);
        viewHolder.downloadView.setVisibility(View.GONE);
    }

    // 开启下载动画
    private void showDownloadingState(FilterGroupViewHolder viewHolder) {
        viewHolder.freeIcon.setVisibility(View.GONE);
        viewHolder.downloadView.setVisibility(View.VISIBLE);
        viewHolder.downloadView.startAnimations();
        viewHolder.applyIcon.setVisibility(View.GONE);
    }

    private void showAppliedState(FilterGroupViewHolder viewHolder) {
        viewHolder.freeIcon.setVisibility(View.GONE);
        viewHolder.downloadView.stopAnimations();
        viewHolder.downloadView.setVisibility(View.GONE);
        viewHolder.applyIcon.setVisibility(View.VISIBLE);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Finds the first group whose localDirectory equals the given path. It marks that group
     * pending, clears its downloading flag, sets its appliedFlags slot to 1 and drops it from
     * downloadingGroups. For example, a path matching group 3 makes that row show the applied look
     * on rebind. A null path throws on the equals call.
     */
    public void onDownloadFinished(String downloadGroupDirectory) {
        for (int i = 0; i < filterGroupInfos.size(); i++) {
            FilterGroupInfo group = filterGroupInfos.get(i);
            if (group == null) {
                continue;
            }

            if (downloadGroupDirectory.equals(group.localDirectory)) {
                group.downloadConfirmed = false;
                group.pending = true;
                appliedFlags[i] = 1;
                downloadingGroups.remove(group);
                break;
            }
        }

        // Rebinds every row even when no group matched the path.
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so visible rows keep their current look until they are bound or
     * attached again.
     */
    public void enableDownloadAnimation() {
        downloadAnimationEnabled = true;
    }

    /**
     * Rebinds all rows so downloading rows immediately drop to the pending or normal look.
     */
    public void disableDownloadAnimation() {
        downloadAnimationEnabled = false;
        notifyDataSetChanged();
    }

    /**
     * Forgets every started download. After the rebind, rows return to the applied or normal look
     * depending on pending.
     */
    public void clearDownloadingState() {
        downloadingGroups.clear();
        for (FilterGroupInfo group : filterGroupInfos) {
            group.downloadConfirmed = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Caches one row's views and sets the shared typeface once when the holder is created.
     */
    private class FilterGroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundView;
        public TextView classLabel;
        public TextView nameLabel;
        public TextView sizeLabel;
        public RecyclingTransitionView downloadView;
        public ImageView freeIcon;
        public ImageView applyIcon;

        public FilterGroupViewHolder(View itemView) {
            super(itemView);

            backgroundView = (ImageView) itemView.findViewById(R.id.background);
            classLabel = (TextView) itemView.findViewById(R.id.tv_filter_group_class);
            nameLabel = (TextView) itemView.findViewById(R.id.tv_filter_group_name);
            sizeLabel = (TextView) itemView.findViewById(R.id.tv_filter_group_size);
            downloadView = (RecyclingTransitionView) itemView.findViewById(R.id.download);
            freeIcon = (ImageView) itemView.findViewById(R.id.free);
            applyIcon = (ImageView) itemView.findViewById(R.id.apply);

            classLabel.setTypeface(typeface);
            nameLabel.setTypeface(typeface);
            sizeLabel.setTypeface(typeface);
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;
        TextView groupClassLabel;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.banner);
            groupClassLabel = (TextView) itemView.findViewById(R.id.group_class);
        }
    }

    /**
     * onDownloadRequested fires when a cover tap starts a download. onFilterSelected receives the
     * group's localDirectory when an applied group is chosen and the broadcast mode is off.
     */
    public interface onItemClickListener {
        void onDownloadRequested(RecyclingTransitionView transitionView, FilterGroupInfo filterGroupInfo);

        void onFilterSelected(String localFilterDirectory);
    }

}
