package com.quatalia.farmxtension.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A CMS entry (news item or manual) as the screens show it. Passed to the news detail screen, so
 * it is Parcelable.
 */
public class News implements Parcelable {

    private final String id;
    private final String title;
    private final String date;
    private final String content;
    private final String image;

    private News(String id, String title, String date, String content, String image) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.content = content;
        this.image = image;
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public String date() {
        return date;
    }

    /** Body text of a news item; the document URL of a manual. */
    public String content() {
        return content;
    }

    /** Image URL, or null when the entry has none. */
    public String image() {
        return image;
    }

    public static class Builder {

        /**
         * Reads the "attributes" object of one CMS "data" item. A field is either a plain value or
         * an object holding it under "value" (e.g. {"title":{"value":"..."}}); missing fields stay
         * null.
         */
        public static News fromJson(JsonObject attributes) {
            return new News(text(attributes, "id"), text(attributes, "title"), text(attributes, "date"),
                    text(attributes, "content"), text(attributes, "image"));
        }

        private static String text(JsonObject attributes, String key) {
            JsonElement element = attributes.get(key);
            if (element != null && element.isJsonObject()) {
                element = element.getAsJsonObject().get("value");
            }
            if (element == null || !element.isJsonPrimitive()) {
                return null;
            }
            return element.getAsString();
        }
    }

    protected News(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(content);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
