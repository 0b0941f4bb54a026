package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.ServerContext;

/**
 * {@link ServerContext} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ServerContextImpl extends ServerComponentImpl implements ServerContext {
}
