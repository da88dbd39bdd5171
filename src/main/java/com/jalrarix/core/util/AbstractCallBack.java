package com.jalrarix.core.util;

/**
 * A piece of work handed to a helper to run later.
 */
public abstract class AbstractCallBack {

    public abstract void doCallBack();
}
