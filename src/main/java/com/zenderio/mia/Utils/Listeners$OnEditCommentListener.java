package com.zenderio.mia.Utils;

import com.zenderio.mia.Models.ObjectModelComment;
import com.zenderio.mia.UI.Elements.CommentViewHolder;
import com.zenderio.mia.UI.Elements.CommentsInputHolder;
import com.zenderio.toolkit.kotlin.GlobalListItemListener;

/**
 * Callback to edit comment routine
 */

public interface Listeners$OnEditCommentListener extends GlobalListItemListener<CommentViewHolder> {

    /**
     * Callback when a comment was deleted
     *
     * @param model - holder of the deleted comment.
     */

    void onCommentDeleted(CommentViewHolder model);

    /**
     * Callback when a comment was added
     */

    void onCommentAdded(ObjectModelComment comment);

    /**
     * Gets the comment input
     *
     * @returns the commentsInputHolder.
     */

    CommentsInputHolder commentInput();
}
