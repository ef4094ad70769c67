/*
 * Spinner adapter for RadioList items. It inflates a new view from one layout both for the closed
 * spinner and for its drop-down rows, and puts each list's name in tv_text. The closed view shows
 * the iv_indicator image and loses its start padding, while drop-down rows hide the indicator.
 * Item ids come from each RadioList's own id.
 */
package com.tordato.countryradios.screens.stations;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.objects.RadioList;
import com.tordato.radios.tr.R;

public class RegionSpinnerAdapter extends ArrayAdapter<RadioList> {

    public final int mLayoutResource;

    public RegionSpinnerAdapter(final Context context, final int layoutResource) {
        super(context, layoutResource);
        mLayoutResource = layoutResource;
    }

    @NonNull
    @Override
    public View getDropDownView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        // convertView is ignored, so every call inflates a new view.
        View view = LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);
        view.findViewById(R.id.iv_indicator).setVisibility(View.GONE);

        RadioList radioList = getItem(position);

        TextView nameTextView = view.findViewById(R.id.tv_text);
        nameTextView.setText(radioList.getName());

        return view;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);
        view.findViewById(R.id.iv_indicator).setVisibility(View.VISIBLE);

        RadioList radioList = getItem(position);

        TextView nameTextView = view.findViewById(R.id.tv_text);
        nameTextView.setText(radioList.getName());

        // Drop the start padding, keep the rest
        view.setPaddingRelative(0, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());

        return view;
    }

    @Override
    public long getItemId(final int position) {
        // Positions at or past the count, as in an empty adapter, log a message and return -1
        // instead of calling getItem.
        if (position < getCount())
            return getItem(position).getId();
        else {
            Log.d(RegionSpinnerAdapter.class.toString(), "calling getItemId() with an empty adapter");
            return -1;
        }
    }

}
