package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.tr.R;

/**
 * View binding of cr_include_list_format_alternative (as the build generates it for a merge
 * layout): the list and grid buttons, bound on the view they were merged into.
 */
public final class CrIncludeListFormatAlternativeBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageButton ibListingTypeGrid;
    @NonNull
    public final ImageButton ibListingTypeList;

    private CrIncludeListFormatAlternativeBinding(@NonNull View rootView, @NonNull ImageButton ibListingTypeGrid,
                                                  @NonNull ImageButton ibListingTypeList) {
        this.rootView = rootView;
        this.ibListingTypeGrid = ibListingTypeGrid;
        this.ibListingTypeList = ibListingTypeList;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CrIncludeListFormatAlternativeBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Here the buttons are added straight to parent.
        inflater.inflate(R.layout.cr_include_list_format_alternative, parent);
        // Binding on parent makes parent the root, and the buttons are found among its children.
        return bind(parent);
    }

    @NonNull
    public static CrIncludeListFormatAlternativeBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so a missing list button is named and not the grid
        // one.
        int id = R.id.ib_listing_type_grid;
        ImageButton ibListingTypeGrid = rootView.findViewById(id);
        if (ibListingTypeGrid != null) {
            id = R.id.ib_listing_type_list;
            ImageButton ibListingTypeList = rootView.findViewById(id);
            if (ibListingTypeList != null) {
                return new CrIncludeListFormatAlternativeBinding(rootView, ibListingTypeGrid, ibListingTypeList);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
