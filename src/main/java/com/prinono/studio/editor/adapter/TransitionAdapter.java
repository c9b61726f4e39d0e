/*
 * Shows transition options in a RecyclerView, each row with an icon, a name, a selection circle
 * and a prime badge. Each bind compares the option's name with the stored selected name to show or
 * hide the circle. A click reports the option to the TransitionFragment, stores its name and
 * rebinds every row so the circle moves to the clicked row. The prime badge shows only for prime
 * options while the default shared preference "is_one_time_pay" is false or absent. setFragment
 * must be called before any row is clicked.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.fragment.TransitionFragment;
import com.prinono.studio.editor.view.BottomDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.MyViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list object, so later changes
     * to that list show once a notify call rebinds rows.
     */
    private List<BottomDialogFragment.Option> options = new ArrayList<>();
    // 选中的Option名
    private String selectedOptionName = new String();
    private Context context;
    private TransitionFragment fragment;

    public TransitionAdapter(Context context, List<BottomDialogFragment.Option> options){
        this.context = context;
        this.options = options;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_transition_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {

        // Matching is by name, so options that share a name all show the circle, and a null
        // selected name hides it on every row.
        if(selectedOptionName != null && selectedOptionName.equals(options.get(i).getOptionName())) {
            myViewHolder.circle.setVisibility(View.VISIBLE);
        }
        else {
            myViewHolder.circle.setVisibility(View.INVISIBLE);
        }

        myViewHolder.icon.setImageResource(options.get(i).getIconResId());
        myViewHolder.name.setText(options.get(i).getOptionName());

        Log.d("123", "onBindViewHolder: i = "+i+"--prime="+options.get(i).isPrime());
        // The preference is read on every bind, so once the flag becomes true the badges disappear
        // as rows are rebound.
        if(options.get(i).isPrime()
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_one_time_pay",false)){
            myViewHolder.prime.setVisibility(View.VISIBLE);
        }
        else {
            myViewHolder.prime.setVisibility(View.GONE);
        }

        // 点击选项，更新选项的选中状态
        myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i is the position captured at bind time; the fragment hears of the choice first,
                // then notifyDataSetChanged rebinds all rows so the old circle hides and the new
                // one shows.
                fragment.onOptionSelected(options.get(i));
                selectedOptionName = options.get(i).getOptionName();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void setFragment(TransitionFragment transitionFragment) {
        fragment = transitionFragment;
    }

    /**
     * No notify is sent here, so the new selection appears only when rows are next bound.
     */
    public void setSelectedOptionName(String transitionName) {
        selectedOptionName = transitionName;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public ImageView circle;
        public ImageView icon;
        public TextView name;
        public ImageView prime;

        public MyViewHolder(View view) {
            super(view);
            itemLayout= (RelativeLayout) view.findViewById(R.id.transition_item_layout);
            circle = (ImageView) view.findViewById(R.id.transition_circle);
            icon = (ImageView) view.findViewById(R.id.transition_icon);
            name = (TextView) view.findViewById(R.id.transition_name);
            prime = (ImageView) view.findViewById(R.id.iv_prime);

        }
    }
}
