package com.mellenor.snakemerge.verify;

/**
 * One-shot hook that hands a single value, such as an ad tag, back.
 */
public interface ActionCallback<T> {
    void onAction(T obj);
}
