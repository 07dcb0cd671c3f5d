package com.zalsaren.photoframes;

/**
 * Single-method callback that reports a clicked item; ImagesAdapter passes its resource id.
 */
public interface ItemClickListener {

    void onItemClick(int itemId);
}
