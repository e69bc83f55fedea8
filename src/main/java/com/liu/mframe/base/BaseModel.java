package com.liu.mframe.base;

import java.io.Serializable;

/**
 * Base of the models parsed from the server's JSON, Serializable so they can travel in Intents.
 */
public class BaseModel implements Serializable {
}
