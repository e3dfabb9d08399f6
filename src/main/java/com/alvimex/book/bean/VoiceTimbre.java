/*
 * Describes one voice timbre option: id, name, scene, whether it needs VIP and whether it is
 * currently selected. It is a plain mutable holder without an equals override, so two instances
 * compare equal only when they are the same object.
 */
package com.alvimex.book.bean;

/**
 *备注: 单词音色
 */
public class VoiceTimbre {

    private String id;
    private String name;
    private String scene;
    /**
     * 是否是VIP，VIP是：true
     */
    private boolean vip;
    /**
     * 是否已选中
     */
    private boolean check;

    public VoiceTimbre() {
    }

    /**
     * Sets only id and name; scene stays null, and vip and check stay false.
     */
    public VoiceTimbre(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScene() {
        return scene;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isVip() {
        return vip;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Prints check under the label "selected" and leaves out scene and vip.
        return "VoiceTimbre{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", selected=" + check +
                '}';
    }
}
