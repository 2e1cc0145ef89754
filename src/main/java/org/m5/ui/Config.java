/*
 * Declares a single string constant that implementing or referencing classes can share.
 */
package org.m5.ui;

public interface Config {

    public static final String PARAM_FIRST_RUN = "firstRun";

}
