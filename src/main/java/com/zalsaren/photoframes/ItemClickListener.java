package com.zalsaren.photoframes;

/**
 * Single-method callback that reports a clicked position.
 */
public interface ItemClickListener {

    void onItemClick(int itemPosition);
}
