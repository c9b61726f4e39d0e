/*
 * Lists the shared OPTIONS in a horizontal strip. onOptionSelected forwards a choice to the host,
 * and the confirm button calls onTransitionConfirmed. The listener is the host context, cast in
 * onAttach, so every callback needs the fragment to be attached. OPTIONS is static, so every
 * instance shows the same Option objects.
 */
package com.prinono.studio.editor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.filter.more.filter.FilterType;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.adapter.TransitionAdapter;
import com.prinono.studio.editor.view.BottomDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The transition panel: the transitions to play where a clip ends and the next begins. Each is
 * named by the FilterType that draws it over the cut; the first, None, takes a transition away.
 * The host activity must implement OnTransitionSelectedListener.
 */
public class TransitionFragment extends Fragment {

    /**
     * Filled once by the static block and shared by every instance, so a change to an Option is
     * seen by every panel.
     */
    public static final List<BottomDialogFragment.Option> OPTIONS = new ArrayList<>();

    static {
        OPTIONS.add(new BottomDialogFragment.Option(R.drawable.ic_no_animation, "None", false));
        // The third argument is true only for HOTLINE and BADTV3 (i > 1).
        FilterType[] types = {FilterType.PIXEL, FilterType.CIRCLES1, FilterType.HOTLINE, FilterType.BADTV3};
        for (int i = 0; i < types.length; i++) {
            OPTIONS.add(new BottomDialogFragment.Option(R.drawable.editor_effect_option, types[i].name(), i > 1));
        }
        // Runs after all adds, so each index equals the list position: None 0, PIXEL 1, and so on
        // up to BADTV3 4.
        for (int i = 0; i < OPTIONS.size(); i++) {
            OPTIONS.get(i).setIndex(i);
        }
    }

    public interface OnTransitionSelectedListener {
        void onTransitionSelected(BottomDialogFragment.Option option);

        void onTransitionConfirmed();
    }

    private OnTransitionSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the interface.
        listener = (OnTransitionSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transition, container, false);
        RecyclerView list = view.findViewById(R.id.rv_transition);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        TransitionAdapter adapter = new TransitionAdapter(getContext(), OPTIONS);
        // The adapter is handed this fragment, whose public onOptionSelected passes a choice on to
        // the host.
        adapter.setFragment(this);
        list.setAdapter(adapter);
        view.findViewById(R.id.iv_transition_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is set in onAttach, which comes before onCreateView.
                listener.onTransitionConfirmed();
            }
        });
        return view;
    }

    public void onOptionSelected(BottomDialogFragment.Option option) {
        listener.onTransitionSelected(option);
    }
}
