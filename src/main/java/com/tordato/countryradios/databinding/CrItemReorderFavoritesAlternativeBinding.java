package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.tr.R;

/**
 * View binding of cr_item_reorder_favorites_alternative (as the build generates it): a favourite's
 * row in the reorder list.
 */
public final class CrItemReorderFavoritesAlternativeBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final ImageButton delete;
    @NonNull
    public final ImageView dragHandle;

    private CrItemReorderFavoritesAlternativeBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
            @NonNull TextView title, @NonNull TextView subtitle, @NonNull ImageButton delete, @NonNull ImageView dragHandle) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.delete = delete;
        this.dragHandle = dragHandle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CrItemReorderFavoritesAlternativeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params unless attachToParent is set, in which case it
        // must not be null.
        View root = inflater.inflate(R.layout.cr_item_reorder_favorites_alternative, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CrItemReorderFavoritesAlternativeBinding bind(@NonNull View rootView) {
        // The five views are looked up in order, and id keeps the first missing one for the
        // message.
        int id = R.id.icon;
        ImageView icon = rootView.findViewById(id);
        if (icon != null) {
            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title != null) {
                id = R.id.subtitle;
                TextView subtitle = rootView.findViewById(id);
                if (subtitle != null) {
                    id = R.id.delete;
                    ImageButton delete = rootView.findViewById(id);
                    if (delete != null) {
                        // This id is camel case in the layout, unlike the others.
                        id = R.id.dragHandle;
                        ImageView dragHandle = rootView.findViewById(id);
                        if (dragHandle != null) {
                            // The root must be a LinearLayout, or the cast throws
                            // ClassCastException.
                            return new CrItemReorderFavoritesAlternativeBinding((LinearLayout) rootView, icon, title,
                                    subtitle, delete, dragHandle);
                        }
                    }
                }
            }
        }
        // This is reached only after one of the five lookups returned null.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
