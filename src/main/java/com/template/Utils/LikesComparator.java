/*
 * Orders posts by like count in descending order, swapping arguments to Double.compare.
 */
package com.template.Utils;

import com.template.Model.Post;

import java.util.Comparator;

public class LikesComparator implements Comparator<Post>
{
    @Override
    public int compare(Post p1, Post p2) {
        return Double.compare (p2.getLikes(), p1.getLikes ());
    }
}
