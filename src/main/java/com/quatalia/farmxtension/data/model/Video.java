/*
 * A video entry is built step by step: each Builder setter stores one value and returns the same
 * Builder for chaining, and build() copies every current value into a new, unchangeable Video.
 * Setter calls made after build() do not reach Videos that were already built.
 */
package com.quatalia.farmxtension.data.model;

/**
 * A CMS video entry: its title, its YouTube URL and the video id taken from that URL.
 */
public class Video {

    private final String title;
    private final String video_url;
    /**
     * Stored as the builder got it; nothing here derives it from video_url or checks that the two
     * agree.
     */
    private final String video_id;
    private final String date_created;

    /**
     * Private, so a Builder is the only way to make a Video; any field the builder never set stays
     * null.
     */
    private Video(Builder builder) {
        title = builder.title;
        video_url = builder.video_url;
        video_id = builder.video_id;
        date_created = builder.date_created;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String title() {
        return title;
    }

    public String video_url() {
        return video_url;
    }

    public String video_id() {
        return video_id;
    }

    /** Creation time as the CMS sends it (e.g. "2024-03-01T08:00:00"), or null. */
    public String date_created() {
        return date_created;
    }

    public static class Builder {
        private String title;
        private String video_url;
        private String video_id;
        private String date_created;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder video_url(String video_url) {
            this.video_url = video_url;
            return this;
        }

        public Builder video_id(String video_id) {
            this.video_id = video_id;
            return this;
        }

        public Builder date_created(String date_created) {
            this.date_created = date_created;
            return this;
        }

        /**
         * Each call makes a new Video from the builder's current values, so one Builder can build
         * several Videos.
         */
        public Video build() {
            return new Video(this);
        }
    }
}
