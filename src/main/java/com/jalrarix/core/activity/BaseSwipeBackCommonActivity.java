package com.jalrarix.core.activity;

/**
 * Base of the secondary screens; it behaves as BaseCommonActivity.
 */
public abstract class BaseSwipeBackCommonActivity extends BaseCommonActivity {
}
