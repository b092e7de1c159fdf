/*
 * Empty class with no members; it declares nothing and holds no state.
 */
package com.zenlerel.mfdq;

public class DataBindingTriggerClass {}
