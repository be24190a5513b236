/*
 * Declares a component that is initialised with an integer type and then set.
 */
package com.renronor.m3d.android.pipelineComponent;

public abstract class PipelineComponent {


    public abstract void init(int type);

    public abstract void set();


}
