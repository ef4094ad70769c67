/*
 * Holds the title, description and image URL for the service notification, stored exactly as
 * passed. MediaServiceNotificationManager always uses the title and falls back to the description
 * when there is no music metadata text.
 */
package com.garlano.ituner.media.service2.notification;

/**
 * Object with minimal fields for MediaService
 * foreground notification
 */
public class NotificationPlayableMetadata {
    public CharSequence title;
    public CharSequence description;
    public CharSequence imageUrl;

    public NotificationPlayableMetadata(CharSequence title, CharSequence description, CharSequence imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public CharSequence getDescription() {
        return description;
    }

    public CharSequence getImageUrl() {
        return imageUrl;
    }

    public CharSequence getTitle() {
        return title;
    }
}
