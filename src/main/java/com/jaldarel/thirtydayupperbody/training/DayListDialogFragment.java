/*
 * Shows one day's exercise list in a frameless, wide dialog. newInstance packs the exercise names,
 * preview ids and counts into the fragment's argument Bundle. onCreate reads them back, and
 * onCreateView hands all three to an ExerciseListAdapter in a vertical RecyclerView, with an OK
 * button that closes the dialog.
 */
package com.jaldarel.thirtydayupperbody.training;

import adapter.ExerciseListAdapter;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.thirtydayupperbody.R;

import java.util.ArrayList;

public class DayListDialogFragment extends DialogFragment {

    /**
     * Filled only in onCreate from the arguments, so they are ready before onCreateView builds the
     * adapter.
     */
    private ArrayList exerciseNames;
    private ArrayList previews;
    private ArrayList counts;
    /**
     * The three lists are meant to line up by index. Passing them through setArguments instead of
     * setting fields lets the framework restore them when the fragment is recreated.
     */
    static DayListDialogFragment newInstance(ArrayList names, ArrayList previews, ArrayList counts) {
        DayListDialogFragment f = new DayListDialogFragment();

        Bundle args = new Bundle();
        args.putStringArrayList("names", names);
        args.putIntegerArrayList("previews", previews);
        args.putIntegerArrayList("counts", counts);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exerciseNames = getArguments().getStringArrayList("names");
        previews = getArguments().getIntegerArrayList("previews");
        counts = getArguments().getIntegerArrayList("counts");
        // Must run in onCreate, before the dialog is built, for the frameless style and the
        // WideDialog theme to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WideDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exercise_list_dialog, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.day_exercise_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ExerciseListAdapter(getActivity(), exerciseNames, previews, counts));
        Button okBtn = v.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

}
