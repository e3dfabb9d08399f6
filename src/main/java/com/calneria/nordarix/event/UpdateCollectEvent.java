package com.calneria.nordarix.event;

/**
 * The collect state of one item (type names what the id belongs to) changed.
 */
public class UpdateCollectEvent {
    private String type;
    private String id;
    private boolean collect;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }
}
