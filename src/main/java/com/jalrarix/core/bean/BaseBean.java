package com.jalrarix.core.bean;

import java.io.Serializable;

/**
 * Base of the plain data beans; Serializable so that beans can travel in Intents.
 */
public class BaseBean implements Serializable {

    /**
     * Kept fixed so that serialized beans stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public BaseBean() {
    }
}
