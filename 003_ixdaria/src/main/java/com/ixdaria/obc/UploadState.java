/*
 * Empty class used as state and task handles by UploadEnvironment.
 */
package com.ixdaria.obc;

public class UploadState {
}
