/*
 * Describes a subtitle track through an immutable value class filled by a Builder. The URL is
 * passed to the Builder constructor, while label, language and MIME type are optional chained
 * setters. build copies the builder's current fields through static accessors into final fields,
 * so later builder changes do not touch built instances. Equality and hashing use only URL and
 * MIME type, null-safely. Two tracks that differ only in label or language therefore compare equal
 * and hash alike.
 */
package com.efs.universal.EFSConnectsdk.core;

public class SubtitleInfo {
    private final String label;
    private final String language;
    private final String mimeType;
    private final String url;

    /**
     * Private, so build is the only way to create an instance.
     */
    private SubtitleInfo(Builder builder) {
        this.url = Builder.urlOf(builder);
        this.mimeType = Builder.mimeTypeOf(builder);
        this.label = Builder.labelOf(builder);
        this.language = Builder.languageOf(builder);
    }

    public String getLabel() {
        return this.label;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getUrl() {
        return this.url;
    }

    public static class Builder {
        private String label;
        private String language;
        private String mimeType;
        private String url;

        static String labelOf(Builder builder) {
            return builder.label;
        }

        static String languageOf(Builder builder) {
            return builder.language;
        }

        static String mimeTypeOf(Builder builder) {
            return builder.mimeType;
        }

        static String urlOf(Builder builder) {
            return builder.url;
        }

        /**
         * The URL is not checked, so null is accepted; equals and hashCode treat null as a
         * distinct value.
         */
        public Builder(String url) {
            this.url = url;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current state, so one builder can
         * produce several variants.
         */
        public SubtitleInfo build() {
            return new SubtitleInfo(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // SubtitleInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SubtitleInfo that = (SubtitleInfo) o;
        // Two null URLs count as equal. Then the MIME types decide, with two null MIME types also
        // counting as equal.
        if (getUrl() != null) {
            if (!getUrl().equals(that.getUrl())) {
                return false;
            }
        } else if (that.getUrl() != null) {
            return false;
        }
        if (getMimeType() != null) {
            return getMimeType().equals(that.getMimeType());
        }
        return that.getMimeType() == null;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0. For example, a null URL with MIME type "a" gives 0 * 31 + 97 =
        // 97.
        int result = getUrl() != null ? getUrl().hashCode() : 0;
        return (result * 31) + (getMimeType() != null ? getMimeType().hashCode() : 0);
    }
}
