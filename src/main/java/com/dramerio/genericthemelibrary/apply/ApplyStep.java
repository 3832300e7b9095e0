package com.dramerio.genericthemelibrary.apply;

import android.content.Context;

import com.dramerio.genericthemelibrary.listeners.StepListener;

/**
 * Base of one apply step. Each instance gets its index from a static counter, so steps built in
 * one process get distinct indexes in creation order.
 */
public abstract class ApplyStep {

    protected Context context;
    protected AppTarget target;
    protected StepListener listener;
    private int index;
    private Object tag;
    private Object extra;
    private static int instanceCount = 0;

    public ApplyStep(Context context, AppTarget target, StepListener listener) {
        index = instanceCount;
        instanceCount++;
        this.context = context;
        this.target = target;
        this.listener = listener;
    }

    /**
     * Executes the step
     */
    public abstract void execute();

    /**
     * Equality looks only at the index. Two steps with the same target and type still differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ApplyStep) {
            return ((ApplyStep) obj).getIndex() == getIndex();
        }
        return false;
    }

    public int getIndex() {
        return index;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setExtra(Object o) {
        extra = o;
    }

    public Object getExtra() {
        return extra;
    }

    public AppTarget getTarget() {
        return target;
    }

    /**
     * @return the type of the step
     */
    public abstract int getType();

    /**
     * @return the string resource of the step's label
     */
    public abstract int getLabelRes();

    /**
     * @return 2 if the step has to be completed
     * 1 if needs user action
     * 0 if complete
     */
    public abstract int getStage();

    /**
     * Notifies the listener that the step is complete
     */
    public void notifyComplete() {
        // Nothing is reported when no listener was given.
        if (listener != null) {
            listener.onStepComplete(this);
        }
    }
}
