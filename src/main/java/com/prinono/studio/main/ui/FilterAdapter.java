/*
 * Shows filters in a RecyclerView: the built-in list given to the constructor, then each
 * downloaded pack whose preference flag equals 1, appended in a fixed pack order. reloadFilters
 * rebuilds that list, records where each pack starts and gathers the packs' LUT and thumbnail file
 * paths into two parallel lists in the same order; the constructor calls it, and it must run again
 * after the flags change. Binding picks the store icon, a thumbnail file or a helper thumbnail for
 * each entry and tints the selected name. Clicks move the selection and report to the listener,
 * and the getters map packs and indices to list entries and LUT files.
 */
package com.prinono.studio.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.s9.camera.R;
import com.prinono.studio.main.FilterShop.FilterShop;
import com.prinono.studio.main.filter.helper.FilterResourceHelper;
import com.prinono.studio.main.filter.helper.FilterType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class FilterAdapter extends RecyclerView.Adapter {
    /**
     * LUT file paths of downloaded filters only, in pack order; index 0 is the first LUT of the
     * first enabled pack, not displayList entry 0.
     */
    private List<String> lutPaths;
    /**
     * Thumbnail paths parallel to lutPaths; reloadFilters throws if the two lists end up with
     * different sizes.
     */
    private ArrayList<String> thumbPaths;

    /**
     * The displayList index whose name is drawn in the primary color; it starts at 2, and
     * resetSelection returns it there.
     */
    private int selectedPosition = 2;

    // start positions of the downloaded filter packs
    private int portraitBStart;
    private int portraitMStart;
    private int seasideAStart;
    private int foodieAStart;
    private int stillLifeCStart;
    private int architectureMStart;
    private int outsideVStart;
    private int seasonStart;
    private int reserved1;
    private int reserved2;
    private int randomStart;
    private int reserved3;

    /**
     * Entries actually shown: filterSource copied first, then the enabled packs; RecyclerView
     * positions are indices into this list.
     */
    private List<FilterType> displayList;
    /**
     * The built-in list is kept by reference and re-read on every reloadFilters, so changes to it
     * show up after the next reload.
     */
    private List<FilterType> filterSource;
    private Context context;
    private OnFilterChangeListener listener;

    private Random random = new Random();

    /**
     * Builds displayList and the path lists at once, so the adapter can bind before any other
     * call.
     */
    public FilterAdapter(Context context, List<FilterType> data) {
        this.filterSource = data;
        this.context = context;

        reloadFilters();
        randomStart = random.nextInt(2);
    }

    /**
     * used for create viewHolder
     */
    public FilterHolder createFilterHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to its parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent, false);

        FilterHolder vh = new FilterHolder(v);
        // The four child views are looked up once per holder and cached; the bind code tolerates
        // any of them being null.
        vh.thumbImage = (ImageView) v.findViewById(R.id.filter_thumb_image);
        vh.nameText = (TextView) v.findViewById(R.id.filter_thumb_name);
        vh.rootLayout = (FrameLayout) v.findViewById(R.id.filter_root);
        vh.primeIcon = (ImageView) v.findViewById(R.id.prime_icon);
        return vh;
    }

    /**
     * used for bind viewHolder
     */
    public void bindFilterHolder(final FilterHolder holder, final int position) {
        // bind thumb image
        FilterType currentType = displayList.get(position);
        // The store entry shows only the store icon: its name is hidden with INVISIBLE, which
        // keeps the layout space, and the prime icon is removed.
        if (currentType == FilterType.STORE) {
            if (holder.thumbImage != null) {
                holder.thumbImage.setImageResource(R.drawable.ic_filter_store_free);
            }
            if (holder.nameText != null) {
                holder.nameText.setVisibility(View.INVISIBLE);
            }
            if (holder.primeIcon != null) {
                holder.primeIcon.setVisibility(View.GONE);
            }
        } else {
            if (holder.primeIcon != null) {
                holder.primeIcon.setVisibility(View.GONE);
            }
            if (holder.thumbImage != null) {
                // Downloaded entries read a file from thumbPaths at position minus 95: position 97
                // reads thumbPaths index 2, the third downloaded thumbnail.
                if (FilterResourceHelper.isDownloadedFilter(currentType)) {
                    // thumbnails of downloaded filters are indexed after the first 95 entries
                    String currentThumb = thumbPaths.get(position - 95);
                    holder.thumbImage.setImageBitmap(BitmapFactory.decodeFile(currentThumb));
                } else {
                    holder.thumbImage.setImageBitmap(FilterResourceHelper.getFilterThumbnail(context, currentType));
                }
            }
            if (holder.nameText != null) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(FilterResourceHelper.getFilterName(currentType));
            }

            // for the selected item, change the text color
            if (position == selectedPosition) {
                if (holder.nameText != null) {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.primary_color));
                }
            } else {
                if (holder.nameText != null) {
                    holder.nameText.setTextColor(0xFFFFFFFF);
                }
            }
        }

        // make root layout clickable
        if (holder.rootLayout != null) {
            // The listener captures the position of this bind; notifyDataSetChanged rebinds every
            // item, so the captured positions are refreshed after each selection.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 never becomes the selection, though the listener is still told
                    // about the click.
                    if (position != 0) {
                        selectedPosition = position;
                        // Rebinds all items so the previous selection loses its highlight and the
                        // new one gains it.
                        notifyDataSetChanged();
                    }
                    if (listener != null) {
                        // Both overloads fire on each click, the typed one first.
                        listener.onFilterChanged(position, displayList.get(position));
                        listener.onFilterChanged(position);
                    }
                }
            });
        }
    }

    /**
     * Receives every item click with the clicked index; the two-argument form also carries the
     * entry's type.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(int index);

        void onFilterChanged(int index, FilterType type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterHolder((FilterHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Zero until displayList exists; after construction it is the built-in count plus the
        // sizes of the enabled packs.
        return displayList == null ? 0 : displayList.size();
    }

    /**
     * Holds the cached child views of one filter item; the fields are filled in
     * createFilterHolder, not in the constructor.
     */
    class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView nameText;
        FrameLayout rootLayout;
        ImageView primeIcon;

        public FilterHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    public void resetSelection() {
        selectedPosition = 2;
        notifyDataSetChanged();
    }

    /**
     * Unlike a click, this can also select position 0; everything is rebound so the highlight
     * moves.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    // rebuilds the filter list, adding the downloaded filter packs
    public void reloadFilters() {
        // The list object is reused and cleared, and the built-in entries always come first.
        if (displayList == null) {
            displayList = new ArrayList<>();
        } else {
            displayList.clear();
        }
        displayList.addAll(filterSource);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A pack counts as installed only when its stored value is exactly 1; a missing key reads
        // as 0.
        int portraitBCount = sp.getInt("portrait_b", 0);
        int portraitMCount = sp.getInt("portrait_m", 0);
        int seasideACount = sp.getInt("seaside_a", 0);
        int foodieACount = sp.getInt("foodie_a", 0);
        int stillLifeCCount = sp.getInt("stilllife_c", 0);
        int architectureMCount = sp.getInt("architecture_m", 0);
        int outsideVCount = sp.getInt("outside_v", 0);
        int seasonCount = sp.getInt("season", 0);

        ArrayList<FilterType> portraitBFilters = portraitBCount == 1 ? FilterResourceHelper.getPackFilters("portrait_b") : null;
        ArrayList<FilterType> portraitMFilters = portraitMCount == 1 ? FilterResourceHelper.getPackFilters("portrait_m") : null;
        ArrayList<FilterType> seasideAFilters = seasideACount == 1 ? FilterResourceHelper.getPackFilters("seaside_a") : null;
        ArrayList<FilterType> foodieAFilters = foodieACount == 1 ? FilterResourceHelper.getPackFilters("foodie_a") : null;
        ArrayList<FilterType> stillLifeCFilters = stillLifeCCount == 1 ? FilterResourceHelper.getPackFilters("stilllife_c") : null;
        ArrayList<FilterType> architectureMFilters = architectureMCount == 1 ? FilterResourceHelper.getPackFilters("architecture_m") : null;
        ArrayList<FilterType> outsideVFilters = outsideVCount == 1 ? FilterResourceHelper.getPackFilters("outside_v") : null;
        ArrayList<FilterType> seasonFilters = seasonCount == 1 ? FilterResourceHelper.getPackFilters("season") : null;

        // Each start is the list size just before that pack is appended. Example: with 95 built-in
        // filters and a 4-filter portrait_b plus seaside_a enabled, portraitBStart is 95 and
        // seasideAStart is 99. Starts of packs not appended this time keep their earlier values.
        if (portraitBFilters != null) {
            portraitBStart = displayList.size();
            displayList.addAll(portraitBFilters);
        }
        if (portraitMFilters != null) {
            portraitMStart = displayList.size();
            displayList.addAll(portraitMFilters);
        }
        if (seasideAFilters != null) {
            seasideAStart = displayList.size();
            displayList.addAll(seasideAFilters);
        }
        if (foodieAFilters != null) {
            foodieAStart = displayList.size();
            displayList.addAll(foodieAFilters);
        }
        if (stillLifeCFilters != null) {
            stillLifeCStart = displayList.size();
            displayList.addAll(stillLifeCFilters);
        }
        if (architectureMFilters != null) {
            architectureMStart = displayList.size();
            displayList.addAll(architectureMFilters);
        }
        if (outsideVFilters != null) {
            outsideVStart = displayList.size();
            displayList.addAll(outsideVFilters);
        }
        if (seasonFilters != null) {
            seasonStart = displayList.size();
            displayList.addAll(seasonFilters);
        }

        // bind lut files
        lutPaths = new ArrayList<>();
        thumbPaths = new ArrayList<>();
        File filesDir = context.getFilesDir();
        String[] portraitBLuts = null;
        String[] portraitBThumbs = null;
        String[] portraitMLuts = null;
        String[] portraitMThumbs = null;
        String[] seasideALuts = null;
        String[] seasideAThumbs = null;
        String[] foodieALuts = null;
        String[] foodieAThumbs = null;
        String[] stillLifeCLuts = null;
        String[] stillLifeCThumbs = null;
        String[] architectureMLuts = null;
        String[] architectureMThumbs = null;
        String[] outsideVLuts = null;
        String[] outsideVThumbs = null;
        String[] seasonLuts = null;
        String[] seasonThumbs = null;

        // Paths are looked up under the app's internal files directory, using the same flags as
        // the filter lists above.
        if (portraitBCount == 1) {
            portraitBLuts = FilterShop.getLutFilePaths(filesDir.getAbsolutePath(), "portrait_b");
            portraitBThumbs = FilterShop.getThumbFilePaths(filesDir.getAbsolutePath(), "portrait_b");
        }
        if (portraitMCount == 1) {
            portraitMLuts = FilterShop.getLutFilePaths(filesDir.getAbsolutePath(), "portrait_m");
            portraitMThumbs = FilterShop.getThumbFilePaths(filesDir.getAbsolutePath(), "portrait_m");
        }
        if (seasideACount == 1) {
            seasideALuts = FilterShop.getLutFilePaths(filesDir.getAbsolutePath(), "seaside_a");
            seasideAThumbs = FilterShop.getThumbFilePaths(filesDir.getAbsolutePath(), "seaside_a");
        }
        if (foodieACount == 1) {
            foodieALuts = FilterShop.getLutFilePaths(filesDir.getAbsolutePath(), "foodie_a");
            foodieAThumbs = FilterShop.getThumbFilePaths(filesDir.getAbsolutePath(), "foodie_a");
        }
        if (stillLifeCCount == 1) {
            stillLifeCLuts = FilterShop.getLutFilePaths(filesDir.getAbsolutePath(), "stilllife_c");
            stillLifeCThumbs = FilterShop.getThumbFilePaths(filesDir.getAbsolutePath(), "stilllife_c");
        }
        if (architectureMCount == 1) {
            architectureMLuts = FilterShop.getLutFilePaths(filesDir.getAbsolutePath(), "architecture_m");
            architectureMThumbs = FilterShop.getThumbFilePaths(filesDir.getAbsolutePath(), "architecture_m");
        }
        if (outsideVCount == 1) {
            outsideVLuts = FilterShop.getLutFilePaths(filesDir.getAbsolutePath(), "outside_v");
            outsideVThumbs = FilterShop.getThumbFilePaths(filesDir.getAbsolutePath(), "outside_v");
        }
        if (seasonCount == 1) {
            seasonLuts = FilterShop.getLutFilePaths(filesDir.getAbsolutePath(), "season");
            seasonThumbs = FilterShop.getThumbFilePaths(filesDir.getAbsolutePath(), "season");
        }

        // A pack contributes paths only when its LUT array is non-null; its thumbnails are added
        // alongside it.
        if (portraitBLuts != null) {
            Collections.addAll(lutPaths, portraitBLuts);
            Collections.addAll(thumbPaths, portraitBThumbs);
        }

        if (portraitMLuts != null) {
            Collections.addAll(lutPaths, portraitMLuts);
            Collections.addAll(thumbPaths, portraitMThumbs);
        }

        if (seasideALuts != null) {
            Collections.addAll(lutPaths, seasideALuts);
            Collections.addAll(thumbPaths, seasideAThumbs);
        }

        if (foodieALuts != null) {
            Collections.addAll(lutPaths, foodieALuts);
            Collections.addAll(thumbPaths, foodieAThumbs);
        }

        if (stillLifeCLuts != null) {
            Collections.addAll(lutPaths, stillLifeCLuts);
            Collections.addAll(thumbPaths, stillLifeCThumbs);
        }

        if (architectureMLuts != null) {
            Collections.addAll(lutPaths, architectureMLuts);
            Collections.addAll(thumbPaths, architectureMThumbs);
        }

        if (outsideVLuts != null) {
            Collections.addAll(lutPaths, outsideVLuts);
            Collections.addAll(thumbPaths, outsideVThumbs);
        }

        if (seasonLuts != null) {
            Collections.addAll(lutPaths, seasonLuts);
            Collections.addAll(thumbPaths, seasonThumbs);
        }

        // Guards the parallel lists: unequal LUT and thumbnail totals abort the reload with a
        // RuntimeException.
        if (lutPaths.size() != thumbPaths.size()) {
            throw new RuntimeException("Lut filter count exception!");
        }
    }

    /**
     * Returns the displayList index where the named pack begins; unknown names give 0, as does a
     * pack that has never been loaded.
     */
    public int getCategoryOffset(String category) {
        if ("portrait_b".equals(category)) {
            return portraitBStart;
        } else if ("portrait_m".equals(category)) {
            return portraitMStart;
        } else if ("seaside_a".equals(category)) {
            return seasideAStart;
        } else if ("foodie_a".equals(category)) {
            return foodieAStart;
        } else if ("stilllife_c".equals(category)) {
            return stillLifeCStart;
        } else if ("architecture_m".equals(category)) {
            return architectureMStart;
        } else if ("outside_v".equals(category)) {
            return outsideVStart;
        } else if ("season".equals(category)) {
            return seasonStart;
        } else {
            return 0;
        }
    }

    /**
     * offset indexes lutPaths, which holds downloaded LUTs only; getLutPath(0) is the first LUT of
     * the first enabled pack.
     */
    public String getLutPath(int offset) {
        return lutPaths.get(offset);
    }

    /**
     * Unlike getLutPath, offset here is a displayList index that counts the built-in entries too.
     */
    public FilterType getFilterType(int offset) {
        return displayList.get(offset);
    }
}
