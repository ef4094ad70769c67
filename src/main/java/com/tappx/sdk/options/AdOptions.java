package com.tappx.sdk.options;

import android.os.Parcel;
import android.os.Parcelable;

import com.tappx.core.ad.config.AdExtras;
import com.tappx.core.ad.config.AdPosition;

/**
 * Ad properties that can be written to and read from a {@link Parcel}.
 */
public class AdOptions implements Parcelable {

    public int id;
    public boolean enabled;
    /**
     * Defaults to NONE, and setPosition maps null back to NONE.
     */
    public AdPosition position = AdPosition.NONE;
    public int width;
    public int height;
    public boolean fullScreen;
    public boolean skippable;
    public AdExtras extra;

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdPosition getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public AdExtras getExtra() {
        return extra;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly. Booleans are written as one
     * byte each (1 or 0), and position and extra go as strings through their toValue/fromValue
     * converters. Adding a field means adding it in the same place in both methods.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeByte((byte) (enabled ? 1 : 0));
        out.writeString(AdPosition.toValue(position));
        out.writeInt(width);
        out.writeInt(height);
        out.writeByte((byte) (fullScreen ? 1 : 0));
        out.writeByte((byte) (skippable ? 1 : 0));
        out.writeString(AdExtras.toValue(extra));
    }

    public static final Creator<AdOptions> CREATOR = new Creator() {
        public AdOptions createFromParcel(Parcel in) {
            return new AdOptions(in);
        }

        public AdOptions[] newArray(int size) {
            return new AdOptions[size];
        }
    };

    /**
     * Reads fields in the same order that writeToParcel writes them; any mismatch shifts every
     * later field.
     */
    private AdOptions(Parcel in) {
        id = in.readInt();
        enabled = (in.readByte() != 0);
        // position comes from fromValue, so whether it can end up null depends on AdPosition, not
        // on this class.
        position = AdPosition.fromValue(in.readString());
        width = in.readInt();
        height = in.readInt();
        fullScreen = (in.readByte() != 0);
        skippable = (in.readByte() != 0);
        extra = AdExtras.fromValue(in.readString());
    }

    public AdOptions() {

    }

    // --------------------------------------------------------------
    // Methods Setters
    // --------------------------------------------------------------

    /**
     * Sets the id of the ad.
     * @param id the ad id.
     */
    public AdOptions setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * Sets the width of the ad.
     * @param width the ad width.
     */
    public AdOptions setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * Sets the height of the ad.
     * @param height the ad height.
     */
    public AdOptions setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * Indicates if the ad is enabled.
     * @param enabled the ad status.
     */
    public AdOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Enables fullscreen mode.
     * @param fullScreen fullscreen enabled.
     */
    public AdOptions setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * Enables skipping the ad.
     * @param skippable  skippable enabled.
     */
    public AdOptions setSkippable(boolean skippable) {
        this.skippable = skippable;
        return this;
    }

    /**
     * Indicates the position of the advertisement on the screen; null means NONE.
     *
     * @param position The position to be displayed.
     */
    public AdOptions setPosition(AdPosition position) {
        // Null is stored as NONE, so position never becomes null through this setter.
        this.position = ((position == null) ? AdPosition.NONE : position);
        return this;
    }

    /**
     * Sets additional options.
     * @param extra additional options.
     */
    public AdOptions setExtra(AdExtras extra) {
        this.extra = extra;
        return this;
    }

}
