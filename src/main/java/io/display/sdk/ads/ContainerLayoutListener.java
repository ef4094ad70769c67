package io.display.sdk.ads;

import android.view.View;
import android.view.ViewTreeObserver;

import io.display.sdk.ads.components.Container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This listener will be attached to the root container of the HtmlAd.
 * When the layout global event is called, we assume that the view was placed and its measures are accessible.
 * We send a sizeChanged and an exposureChanged event with information about the placed container.
 */
public class ContainerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LayoutHolder holder;
    public ContainerLayoutListener(LayoutHolder layoutHolder) {
        this.holder = layoutHolder;
    }
    @Override
    public void onGlobalLayout() {
        View view = holder.owner.container.view;
        if (view == null) return;
        // The listener removes itself on the first layout pass, so the size and exposure events go
        // out once per attach; a later relayout sends nothing.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        JSONArray args = new JSONArray();
        int ww = holder.owner.container.getDpFromPx(holder.owner.container.view.getWidth());
        int hh = holder.owner.container.getDpFromPx(holder.owner.container.view.getHeight());
        args.put(ww);
        args.put(hh);
        holder.owner.triggerEvent("sizeChange", args);

        JSONArray exposureArgs = new JSONArray();
        // Exposure is always reported as 100 percent, followed by a rect in dp built from the
        // view's left, top and the size sent above.
        exposureArgs.put(100); // default
        try {
            JSONObject exposureRect = new JSONObject();
            int xx = holder.owner.container.getDpFromPx(holder.owner.container.view.getLeft());
            int yy = holder.owner.container.getDpFromPx(holder.owner.container.view.getTop());
            exposureRect.put("x", xx);
            exposureRect.put("y", yy);
            exposureRect.put("width", ww);
            exposureRect.put("height", hh);
            exposureArgs.put(exposureRect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.owner.triggerEvent("exposureChange", exposureArgs);
    }
}
