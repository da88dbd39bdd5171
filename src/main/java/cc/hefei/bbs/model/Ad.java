package cc.hefei.bbs.model;

/**
 * Payload type of GetSlideThreadTask.CallBack; no member is read.
 */
public class Ad {
}
