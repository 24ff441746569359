package com.template.Model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.template.Data.net.dao.PostNetDAO;
import com.template.Utils.Utilities;

import io.realm.Realm;

/**
 * A photo post with its likes and views. A like is kept in Realm as the liked post itself.
 */
public class Post implements Parcelable {
    private String id;
    private String title;
    private String type;
    private String image;
    private String pubdate;
    private String timestamp;
    private String description;
    private double likes;
    private double views;

    public Post(String id, String title, String type, String image, String pubdate, String timestamp,
                String description, double likes, double views) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.image = image;
        this.pubdate = pubdate;
        this.timestamp = timestamp;
        this.description = description;
        this.likes = likes;
        this.views = views;
    }

    protected Post(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readDouble(), in.readDouble());
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(image);
        dest.writeString(pubdate);
        dest.writeString(timestamp);
        dest.writeString(description);
        dest.writeDouble(likes);
        dest.writeDouble(views);
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public double getLikes() {
        return likes;
    }

    public double getViews() {
        return views;
    }

    /**
     * Likes and views as the grid shows them.
     */
    public String getStats() {
        return "\u2665 " + Utilities.formatStat(likes) + "   \u25C9 " + Utilities.formatStat(views);
    }

    public void incrView() {
        views++;
    }

    public void incrLike() {
        likes++;
    }

    /**
     * The like stored for this post, or null when the user has not liked it.
     */
    public Post isLiked(Realm realm) {
        return realm.where(Post.class).equalTo("id", id).findFirst();
    }

    /**
     * Stores the like, or removes the stored one, and tells the backend.
     */
    public void like(Context context, Realm realm) {
        boolean liked = isLiked(realm) != null;
        realm.beginTransaction();
        if (liked) {
            realm.where(Post.class).equalTo("id", id).findAll().deleteAllFromRealm();
        } else {
            realm.copyToRealm(this);
        }
        realm.commitTransaction();
        new PostNetDAO(context).sendLike(id, !liked);
    }

    /**
     * Tells the backend that this post was viewed.
     */
    public void view(Context context) {
        new PostNetDAO(context).sendView(id);
    }
}
