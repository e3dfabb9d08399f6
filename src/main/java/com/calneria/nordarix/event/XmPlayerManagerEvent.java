/*
 * Event object holding a command code from What plus two untyped arguments. Only the code is set
 * by the constructor; any arguments are attached afterwards through the setters, and readers must
 * cast them themselves.
 */
package com.calneria.nordarix.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class XmPlayerManagerEvent {
    private int what;
    private Object args1;
    private Object args2;

    /**
     * Kept only in source, so it marks which int codes the constructor expects but checks nothing
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface What {
        int START = 0;//开始
        int PAUSE = 1;//暂停
        int RELEASE = 2;//释放资源
    }


    public XmPlayerManagerEvent(@What int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getArgs1() {
        return args1;
    }

    public void setArgs1(Object args1) {
        this.args1 = args1;
    }

    public Object getArgs2() {
        return args2;
    }

    public void setArgs2(Object args2) {
        this.args2 = args2;
    }
}
