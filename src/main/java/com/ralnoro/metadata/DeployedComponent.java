package com.ralnoro.metadata;

/**
 * A deployed server component.
 */
public interface DeployedComponent extends Root {

}
