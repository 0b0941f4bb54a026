package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.Login;

/**
 * {@link Login} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class LoginImpl extends RootImpl implements Login {
}
