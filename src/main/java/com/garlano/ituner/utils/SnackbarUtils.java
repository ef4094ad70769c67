/*
 * Shows a Snackbar that stays up until dismissed, whose built-in content is replaced by an
 * inflated layout holding a message, a close button and a horizontal row of item images. The
 * nested adapter copies the items, binds each image through Picasso with one shared placeholder,
 * and reports row clicks to a listener. showListSnackbar wraps the caller's listener so that every
 * item click first dismisses the Snackbar. After the first layout pass, swipe-to-dismiss is turned
 * off once, but only when the Snackbar sits in a CoordinatorLayout.
 */
package com.garlano.ituner.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SnackbarUtils {

    public static void showListSnackbar(@NonNull Context context, @NonNull View parentView, final String message, final @ColorInt int backgroundColor,
                                        final @ColorInt int textColor, final List<? extends NavigationEntityItem> items, final ListSnackbarAdapter.OnItemClickListener onItemClickListener) {
        if (parentView == null) {
            return;
        }
        // LENGTH_INDEFINITE keeps the bar up until the close button or an item click calls
        // dismiss().
        final Snackbar snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_INDEFINITE);
        final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(backgroundColor);
        // Clearing the Snackbar's own text and action views leaves only the layout added later.
        // Zero padding lets that layout fill the colored bar edge to edge.
        snackbarLayout.removeAllViews();
        snackbarLayout.setPadding(0, 0, 0, 0);
        // Disable swipe-to-close
        snackbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The parameters are read in the layout callback because only then do they come
                // from the parent the Snackbar was added to. They are CoordinatorLayout parameters
                // only when that parent is a CoordinatorLayout.
                ViewGroup.LayoutParams layoutParams = snackbarLayout.getLayoutParams();
                if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                    CoordinatorLayout.LayoutParams coLayoutParams = (CoordinatorLayout.LayoutParams) layoutParams;
                    // This behavior refuses every swipe, so the bar can only be closed through the
                    // buttons.
                    SwipeDismissBehavior behavior = new SwipeDismissBehavior() {
                        @Override
                        public boolean canSwipeDismissView(View child) {
                            return false;
                        }
                    };
                    coLayoutParams.setBehavior(behavior);
                    snackbarLayout.setLayoutParams(coLayoutParams);
                }
                // The listener removes itself whether or not the parameters matched, so the
                // behavior is set at most once.
                snackbarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The layout is inflated with attachToRoot false so it gets the Snackbar layout's
        // parameters. It is attached later by addView, after its children are set up.
        View snackBarView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.list_snackbar_layout, snackbarLayout, false);
        TextView tvMessage = (TextView) snackBarView.findViewById(R.id.tv_message);
        tvMessage.setTextColor(textColor);
        tvMessage.setText(message);
        ImageButton btnClose = (ImageButton) snackBarView.findViewById(R.id.btn_close);
        // The close icon is tinted with the text color so it matches the message on the custom
        // background.
        btnClose.setColorFilter(textColor);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        RecyclerView rvItems = (RecyclerView) snackBarView.findViewById(R.id.rv_items);
        rvItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The wrapper dismisses the Snackbar before forwarding the clicked item to the caller's
        // listener.
        ListSnackbarAdapter adapter = new ListSnackbarAdapter(context, items, new ListSnackbarAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(NavigationEntityItem item) {
                snackbar.dismiss();
                onItemClickListener.onItemClicked(item);
            }
        });
        rvItems.setAdapter(adapter);
        snackbarLayout.addView(snackBarView);
        snackbar.show();
    }

    public static class ListSnackbarAdapter extends RecyclerView.Adapter<ListSnackbarAdapter.EntityItemViewHolder> {

        /**
         * This weak reference is used only to get an inflater when rows are created.
         */
        public final WeakReference<Context> mContext;

        public final List<NavigationEntityItem> mItems;
        public final Drawable mPlaceholder;
        public final ListSnackbarAdapter.OnItemClickListener mOnItemClickListener;

        @SuppressLint("RestrictedApi")
        public ListSnackbarAdapter(Context mContext, List<? extends NavigationEntityItem> items, OnItemClickListener onItemClickListener) {
            // Items are copied into a list the adapter owns, so later changes to the caller's list
            // do not change it. A null list gives an empty adapter.
            this.mItems = new ArrayList<>();
            this.mContext = new WeakReference<>(mContext);
            if (items != null) {
                this.mItems.addAll(items);
            }
            this.mOnItemClickListener = onItemClickListener;
            // One drawable is shared as both placeholder and error image for every row.
            mPlaceholder = AppCompatDrawableManager.get().getDrawable(mContext, R.drawable.mytuner_vec_placeholder_stations);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull EntityItemViewHolder holder, int position) {
            // Picasso shows the placeholder while the URL loads and keeps it if loading fails.
            Picasso.get().load(mItems.get(position).getImageURL(true)).placeholder(mPlaceholder).error(mPlaceholder).into(holder.mIvIcon);
        }

        @NonNull
        @Override
        public EntityItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext.get()).inflate(R.layout.list_snackbar_item_layout, parent, false);
            return new EntityItemViewHolder(view);
        }

        public interface OnItemClickListener {
            void onItemClicked(NavigationEntityItem item);
        }

        /**
         * This class is an inner, non-static class so each holder can reach the adapter's item
         * list and click listener.
         */
        public class EntityItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final ImageView mIvIcon;

            public EntityItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition maps the clicked holder to its current index in mItems.
                mOnItemClickListener.onItemClicked(mItems.get(getAdapterPosition()));
            }
        }
    }

}
