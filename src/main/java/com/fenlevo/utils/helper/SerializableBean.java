/*
 * Empty Serializable base class with only a public no-argument constructor.
 */
package com.fenlevo.utils.helper;

import java.io.Serializable;

public class SerializableBean implements Serializable {

    public SerializableBean() {
        super();
    }
}
