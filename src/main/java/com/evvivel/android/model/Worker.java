package com.evvivel.android.model;

/**
 * An interface representing any assignable Time Entry worker (STAFF or CONTRACTOR).
 */
public interface Worker {

    /**
     * Returned by getType() to tell apart the two kinds of assignable worker.
     */
    public enum WorkerType {
        STAFF,
        CONTRACTOR
    }

    /**
     * Returns the {@link Integer} ID of the worker
     *
     * @return {@link Integer}
     */
    public Integer getId();

    /**
     * Returns the {@link Integer} ID of the worker that owns the one being represented
     *
     * @return {@link Integer}
     */
    public Integer getOwnerId();

    /**
     * Returns the {@link String} representing the name of the Worker
     */
    public String getDisplayName();

    /**
     * Returns the {@link com.evvivel.android.model.Worker.WorkerType} of the worker
     */
    public WorkerType getType();
}
