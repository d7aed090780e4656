package com.velrotor.reader.model.content;

/**
 * An ad in an edition; its target is the address it links to.
 */
public class Ad {

    private final int id;
    private final String target;
    private final AdTypes type;

    public Ad(int id, String target, AdTypes type) {
        this.id = id;
        this.target = target;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getTarget() {
        return target;
    }

    public AdTypes getType() {
        return type;
    }
}
