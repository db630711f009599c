/*
 * Stand-in for Glide's Transition: the stand-in runs no transitions and passes null.
 */
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
