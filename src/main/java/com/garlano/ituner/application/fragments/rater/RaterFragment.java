/*
 * A single fragment class shows either the enjoy question or the rate question, chosen by an int
 * argument set in newInstance and read back whenever a layout or click needs it. Its yes and no
 * views share one click handler that forwards the answer to the hosting activity, which must
 * implement RaterFragmentListener.
 */
package com.garlano.ituner.application.fragments.rater;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlano.itunerlib.R;

public class RaterFragment extends Fragment implements View.OnClickListener {

    public static final int TYPE_ENJOY = 0;
    public static final int TYPE_RATE = 1;
    public static final String ARG_TYPE = "ARG_TYPE";
    public RaterFragmentListener mListener;

    private int getType() {
        // Without arguments, or without the key, the fragment acts as the enjoy question.
        return getArguments() != null ? getArguments().getInt(ARG_TYPE, TYPE_ENJOY) : TYPE_ENJOY;
    }

    public static RaterFragment newInstance(int type) {
        Bundle data = new Bundle();
        data.putInt(ARG_TYPE, type);
        RaterFragment fragment = new RaterFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means a host that cannot receive answers is caught as soon as the
        // fragment attaches.
        if (context instanceof RaterFragmentListener) {
            mListener = (RaterFragmentListener) context;
        } else {
            throw new RuntimeException("Context must be of type RaterFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int type = getType();

        // Any type other than TYPE_ENJOY is treated as the rate question; clicks arriving after
        // onDetach cleared the listener are ignored.
        if ((id == R.id.tv_rater_yes) && (mListener != null)) {
            if (type == TYPE_ENJOY) {
                mListener.onEnjoyResult(true);
            } else {
                mListener.onRateResult(true);
            }
        } else if ((id == R.id.tv_rater_no) && (mListener != null)) {
            if (type == TYPE_ENJOY) {
                mListener.onEnjoyResult(false);
            } else {
                mListener.onRateResult(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getType() == TYPE_ENJOY ? R.layout.fragment_rater_enjoy : R.layout.fragment_rater_rate;

        View view = inflater.inflate(layoutId, container, false);

        View yesBtn = view.findViewById(R.id.tv_rater_yes);
        // Either button may be missing from a layout, in which case it simply gets no listener.
        if (yesBtn != null) {
            yesBtn.setOnClickListener(this);
        }
        View noBtn = view.findViewById(R.id.tv_rater_no);
        if (noBtn != null) {
            noBtn.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface RaterFragmentListener {

        void onEnjoyResult(boolean enjoys);

        void onRateResult(boolean rates);
    }
}
