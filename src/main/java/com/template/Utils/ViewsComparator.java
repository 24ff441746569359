/*
 * Orders posts by view count in descending order, swapping arguments to Double.compare.
 */
package com.template.Utils;

import com.template.Model.Post;

import java.util.Comparator;

public class ViewsComparator implements Comparator<Post>
{
    @Override
    public int compare(Post p1, Post p2) {

        return Double.compare (p2.getViews (), p1.getViews ());
    }
}
