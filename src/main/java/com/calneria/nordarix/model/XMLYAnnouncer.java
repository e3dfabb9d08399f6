package com.calneria.nordarix.model;

/**
 * Host ("announcer") of a Ximalaya track, kept on XMLYTrack as received; nothing reads its fields.
 */
public class XMLYAnnouncer {
}
