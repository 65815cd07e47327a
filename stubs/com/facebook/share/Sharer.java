package com.facebook.share;

/** Stand-in for the Facebook SDK's Sharer: holds the Result of a share (not the real SDK). */
public interface Sharer {

    /** A finished share: the post id from the result's CallbackManager.EXTRA_POST_ID, or null. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + postId + "}";
        }
    }
}
